/*
 * Runs the inventory group manager's jobs the way a caller would. The jobs covered are create,
 * find, update and delete, adding entities to groups, references for objects and a party, groups
 * attached to a place, and parent and child links between groups. The helpers create dated groups,
 * each with its own specification, along with custom objects, sites and party roles, and they find
 * groups by exact name. The tests call commitAndBegin between a change and the check that reads it
 * back. Refusals by the manager are detected through FeedbackProviderImpl.hasErrors rather than
 * through exceptions.
 */
package oracle.communications.inventory.api.group;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InvGroupRel;
import oracle.communications.inventory.api.entity.InvRoleSpecification;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartySpecification;
import oracle.communications.inventory.api.entity.PlaceInventoryGroupRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.group.impl.InventoryGroupManagerImpl;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.inventory.api.role.RoleManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the inventory group manager, run as a caller runs them.
 */
class InventoryGroupManagerJobsTest extends JobTestSupport {

    /**
     * The field is made once for each test instance and is shared by the helpers and the test
     * methods.
     */
    private final InventoryGroupManager manager = PersistenceHelper.makeInventoryGroupManager();

    private InventoryGroup createGroup(String name) throws Exception {
        InventoryGroup group = manager.makeInventoryGroup();
        group.setName(name);
        // The start date is set one minute (60,000 ms) in the past, so the group is already valid
        // when it is created.
        group.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        // Each group gets its own specification, named after the group, so the tests that look
        // groups up by specification find exactly one group.
        group.setSpecification(createSpecification(InventoryGroupSpecification.class, "GroupSpec-" + name));
        InventoryGroup created = manager.createInventoryGroup(group);
        // Errors are checked right after creation, so a failed create is reported here and not
        // later by an unrelated assertion.
        assertNoErrors();
        return created;
    }

    private List<InventoryGroup> findByName(String name) {
        InventoryGroupSearchCriteria criteria = manager.makeInventoryGroupSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        // EQUALS makes the match exact, so the name "GroupJobCreate" does not also match
        // "GroupJobCreate2".
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        return manager.findInventoryGroup(criteria);
    }

    private CustomObject createCustomObject(String id) throws Exception {
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setId(id);
        object.setName("Object " + id);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "GroupObjectSpec-" + id));
        // createCustomObjects takes a list and returns the created objects; the single object's
        // result is taken from index 0.
        return PersistenceHelper.makeCustomObjectManager().createCustomObjects(Arrays.asList(object)).get(0);
    }

    @Test
    void createsInventoryGroups() throws Exception {
        InventoryGroup group = createGroup("GroupJobCreate");
        createGroup("GroupJobCreate2");
        commitAndBegin();
        // The search finds one group, not two, even though the name "GroupJobCreate2" shares the
        // prefix, because the match is exact.
        assertEquals(1, findByName("GroupJobCreate").size());
        assertTrue(manager.getAllInventoryGroupSpecs().contains(group.getSpecification()));
        InventoryGroupSearchCriteria byName = manager.makeInventoryGroupSearchCriteria();
        byName.setName(byName.makeCriteriaItem());
        byName.getName().setValue("GroupJobCreate");
        // The criteria here carry only a value and no operator, and the group they name must still
        // be returned.
        assertEquals("GroupJobCreate", manager.validateExistingInventoryGroupName(byName).getName());
        // A group needs a start date.
        InventoryGroup undated = manager.makeInventoryGroup();
        undated.setName("GroupJobUndated");
        // The undated group has no specification either; the test accepts any exception, so it
        // does not fix which missing field is reported.
        assertThrows(Exception.class, () -> manager.createInventoryGroup(undated));
    }

    @Test
    void findsInventoryGroupsBySpecification() throws Exception {
        createGroup("GroupJobFind");
        commitAndBegin();
        List<InventoryGroup> found = manager.getInventoryGroupsForInventoryGroupSpec(
                findByName("GroupJobFind").get(0).getSpecification(), true);
        assertEquals(1, found.size());
        assertEquals("GroupJobFind", found.get(0).getName());
    }

    @Test
    void updatesInventoryGroups() throws Exception {
        createGroup("GroupJobUpdate");
        commitAndBegin();
        // The group is read back after the commit, so the update works on the saved copy.
        InventoryGroup group = findByName("GroupJobUpdate").get(0);
        group.setDescription("Updated group");
        manager.updateInventoryGroup(group);
        assertNoErrors();
        commitAndBegin();
        // Reading the group again after a further commit shows that the description was stored,
        // not just set on the object in memory.
        assertEquals("Updated group", findByName("GroupJobUpdate").get(0).getDescription());
    }



    @Test
    void addsAnEntityToAGroup() throws Exception {
        InventoryGroup group = createGroup("GroupJobAdd");
        CustomObject object = createCustomObject("GRP-A1");
        manager.associatePersistentToInventoryGroup(group, object);
        assertNoErrors();
        commitAndBegin();
        // Looking up the object's groups checks the association from the member's side.
        List<InventoryGroup> groups = manager.getInventoryGroupsForResource(object);
        assertEquals(1, groups.size());
        assertEquals("GroupJobAdd", groups.get(0).getName());
    }

    @Test
    void findsTheMembersOfAGroup() throws Exception {
        InventoryGroup group = createGroup("GroupJobMembers");
        CustomObject object = createCustomObject("GRP-M1");
        manager.associatePersistentToInventoryGroup(group, object);
        assertNoErrors();
        commitAndBegin();
        InventoryGroupEntitySearchCriteria criteria = manager.makeInventoryGroupEntitySearchCriteria();
        criteria.setInventoryGroup(findByName("GroupJobMembers").get(0));
        criteria.setEntityClass(CustomObject.class);
        // The range of 0 to 10 leaves room for the single member.
        criteria.setRange(0, 10);
        List<? extends GroupEnabled> members = manager.findEntitiesForInventoryGroup(criteria);
        assertEquals(1, members.size());
        assertEquals("GRP-M1", ((CustomObject) members.get(0)).getId());
        // Limiting the search to a list that holds the member must still find that member.
        criteria.setEntities(Arrays.<GroupEnabled>asList(object));
        assertEquals(1, manager.findEntitiesForInventoryGroup(criteria).size());
        // A name filter that no member matches leaves none.
        criteria.setEntities(null);
        CriteriaItem nameFilter = criteria.makeCriteriaItem();
        nameFilter.setName("name");
        nameFilter.setValue("No such object");
        nameFilter.setOperator(CriteriaOperator.EQUALS);
        criteria.setNameFilter(nameFilter);
        assertTrue(manager.findEntitiesForInventoryGroup(criteria).isEmpty());
    }

    private GeographicSite createSite(String id) throws Exception {
        PlaceManager places = PersistenceHelper.makePlaceManager();
        GeographicSite site = places.makeGeographicPlace(GeographicSite.class);
        site.setId(id);
        site.setName("Site " + id);
        site.setSpecification(createSpecification(PlaceSpecification.class, "GroupPlaceSpec-" + id));
        // The site passed in is returned, not a value returned by the manager.
        places.createGeographicPlace(Collections.singletonList(site));
        assertNoErrors();
        return site;
    }

    /** A role of the party, of a new party role specification. */
    private static InventoryRole createPartyRole(Party party, String name) throws Exception {
        RoleManager roles = PersistenceHelper.makeRoleManager();
        InvRoleSpecification spec = roles.makeRoleSpecification();
        spec.setName(name);
        // The role specification is marked as a party role, so its roles can be held by a party.
        spec.setIsPartyRole(true);
        spec.setInstanceType("instanceType.oracle.communications.platform.entity.impl.InventoryRoleDAO");
        spec.getValidFor().setStartDate(Utils.getCurrentDate());
        PersistenceHelper.makeSpecManager().createSpecification(spec);
        InventoryRole role = roles.makeInventoryRole(party);
        role.setSpecification(spec);
        // The role is created for the party before its oid is used as the party's role in a group
        // reference.
        roles.createInventoryRole(party, Arrays.asList(role));
        assertNoErrors();
        return role;
    }

    private static List<String> names(Collection<InventoryGroup> groups) {
        List<String> names = new ArrayList<String>();
        for (InventoryGroup group : groups) {
            names.add(group.getName());
        }
        // Sorting with null uses natural order, so the comparisons do not depend on the order the
        // query returns the groups in.
        names.sort(null);
        return names;
    }

    @Test
    void findsTheGroupsOfAPlace() throws Exception {
        GeographicSite site = createSite("GRP-S1");
        AttachmentManager attachments = PersistenceHelper.makeAttachmentManager();
        for (String name : new String[] {"GroupJobPlace1", "GroupJobPlace2"}) {
            // Each link is a PlaceInventoryGroupRel running from the site to a newly created
            // group.
            Involvement rel = attachments.makeRel(PlaceInventoryGroupRel.class);
            rel.setFromEntity(site);
            rel.setToEntity(createGroup(name));
            attachments.createRel(rel);
        }
        // The third group is not linked to the site, so it must not appear in the site's groups.
        createGroup("GroupJobPlace3");
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("GroupJobPlace1", "GroupJobPlace2"), names(manager.getInventoryGroupsForPlace(site)));
    }

    @Test
    void deletesAnInventoryGroupThatHasNoMembers() throws Exception {
        createGroup("GroupJobDelete");
        InventoryGroup kept = createGroup("GroupJobKept");
        // The kept group is given a member, so its deletion will be refused.
        manager.associatePersistentToInventoryGroup(kept, createCustomObject("GRP-D1"));
        assertNoErrors();
        commitAndBegin();
        // The empty group is deleted without errors.
        manager.deleteInventoryGroup(findByName("GroupJobDelete").get(0));
        assertNoErrors();
        // A group with members is kept.
        manager.deleteInventoryGroup(findByName("GroupJobKept").get(0));
        // A refusal is recorded as a feedback error and not thrown, so the test goes on to check
        // what was stored.
        assertTrue(FeedbackProviderImpl.hasErrors());
        commitAndBegin();
        assertTrue(findByName("GroupJobDelete").isEmpty());
        // After the commit the empty group is gone and the group with a member remains.
        assertEquals(1, findByName("GroupJobKept").size());
    }

    @Test
    void addsAnEntityToGroupsAndRemovesItAgain() throws Exception {
        InventoryGroup first = createGroup("GroupJobRef1");
        InventoryGroup second = createGroup("GroupJobRef2");
        CustomObject object = createCustomObject("GRP-R1");
        // A single call links the object to both groups.
        manager.associateInventoryGroupsToPersistent(object, first, second);
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("GroupJobRef1", "GroupJobRef2"), names(manager.getInventoryGroupsForResource(object)));
        // The reference between the object and the first group is fetched and deleted, which
        // leaves only the second group.
        manager.deleteInvGroupRef(manager.getInvGroupRef(object, findByName("GroupJobRef1").get(0)));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("GroupJobRef2"), names(manager.getInventoryGroupsForResource(object)));
    }

    @Test
    void findsTheReferencesOfAGroupAndOfAParty() throws Exception {
        InventoryGroup group = createGroup("GroupJobRefs");
        CustomObject first = createCustomObject("GRP-F1");
        CustomObject second = createCustomObject("GRP-F2");
        manager.associatePersistentToInventoryGroup(group, first, second);
        Party party = PersistenceHelper.makeEntity(Party.class);
        party.setId("GRP-P1");
        party.setName("GRP-P1");
        party.setSpecification(createSpecification(PartySpecification.class, "GroupPartySpec-P1"));
        party = PersistenceHelper.makePartyManager().createParties(Arrays.asList(party)).get(0);
        // The oid of the party's role identifies the capacity in which the party is tied to the
        // group.
        String owner = createPartyRole(party, "GroupJobOwner").getOid();
        ((InventoryGroupManagerImpl) manager).associatePartyToInventoryGroup(group, owner, party);
        assertNoErrors();
        commitAndBegin();
        group = findByName("GroupJobRefs").get(0);
        InventoryGroupEntitySearchCriteria criteria = manager.makeInventoryGroupEntitySearchCriteria();
        criteria.setInventoryGroup(group);
        criteria.setRange(0, 10);
        // The two objects and the party.
        assertEquals(3, manager.findInvGroupRefsForInventoryGroup(criteria).size());
        // The count is limited to CustomObject, so the party's reference is left out, which leaves
        // 2.
        assertEquals(2, ((InventoryGroupManagerImpl) manager).countInvGroupRefsForInventoryGroup(group, CustomObject.class));
        criteria.setEntities(Arrays.<GroupEnabled>asList(second, party));
        // Limiting the search to the second object and the party leaves their two references.
        assertEquals(2, manager.findInvGroupRefsForInventoryGroup(criteria).size());
        assertEquals(first, manager.getInvGroupRef(first, group).getEntity());
        assertEquals(party, manager.getInvGroupRef(party, owner, group).getParty());
        // The same party under a different role has no reference to the group, so null is
        // returned.
        assertEquals(null, manager.getInvGroupRef(party, createPartyRole(party, "GroupJobUser").getOid(), group));
        // The party has exactly one reference, the one created with the owner role.
        assertEquals(1, manager.getInvGroupRefsForParty(party).size());
    }

    @Test
    void relatesGroupsAsParentAndChild() throws Exception {
        createGroup("GroupJobParent");
        createGroup("GroupJobChild");
        commitAndBegin();
        manager.createRelatedGroups(findByName("GroupJobParent").get(0), false, true, findByName("GroupJobChild").get(0));
        assertNoErrors();
        commitAndBegin();
        // The children are read from the parent and the parents from the child, so the link must
        // be visible from both sides.
        List<InvGroupRel> children = manager.getChildrenForInventoryGroup(findByName("GroupJobParent").get(0));
        assertEquals("GroupJobChild", children.get(0).getChildInvGroup().getName());
        assertEquals("GroupJobParent", manager.getParentsForInventoryGroup(findByName("GroupJobChild").get(0)).get(0).getParentInvGroup().getName());
        // Deleting the relation object removes the link, so the parent has no children after the
        // commit.
        manager.deleteInvGroupRel(children.get(0));
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getChildrenForInventoryGroup(findByName("GroupJobParent").get(0)).isEmpty());
        // A group cannot be related to itself.
        manager.createRelatedGroups(findByName("GroupJobParent").get(0), true, false, findByName("GroupJobParent").get(0));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }
}
