package oracle.communications.inventory.api.group;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the inventory group manager, run as a caller runs them.
 */
class InventoryGroupManagerJobsTest extends JobTestSupport {

    private final InventoryGroupManager manager = PersistenceHelper.makeInventoryGroupManager();

    private InventoryGroup createGroup(String name) throws Exception {
        InventoryGroup group = manager.makeInventoryGroup();
        group.setName(name);
        group.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        group.setSpecification(createSpecification(InventoryGroupSpecification.class, "GroupSpec-" + name));
        InventoryGroup created = manager.createInventoryGroup(group);
        assertNoErrors();
        return created;
    }

    private List<InventoryGroup> findByName(String name) {
        InventoryGroupSearchCriteria criteria = manager.makeInventoryGroupSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        return manager.findInventoryGroup(criteria);
    }

    private CustomObject createCustomObject(String id) throws Exception {
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setId(id);
        object.setName("Object " + id);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "GroupObjectSpec-" + id));
        return PersistenceHelper.makeCustomObjectManager().createCustomObjects(Arrays.asList(object)).get(0);
    }

    @Test
    void createsInventoryGroups() throws Exception {
        createGroup("GroupJobCreate");
        commitAndBegin();
        assertEquals(1, findByName("GroupJobCreate").size());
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
        InventoryGroup group = findByName("GroupJobUpdate").get(0);
        group.setDescription("Updated group");
        manager.updateInventoryGroup(group);
        assertNoErrors();
        commitAndBegin();
        assertEquals("Updated group", findByName("GroupJobUpdate").get(0).getDescription());
    }



    @Test
    void addsAnEntityToAGroup() throws Exception {
        InventoryGroup group = createGroup("GroupJobAdd");
        CustomObject object = createCustomObject("GRP-A1");
        manager.associatePersistentToInventoryGroup(group, object);
        assertNoErrors();
        commitAndBegin();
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
        criteria.setRange(0, 10);
        List<? extends GroupEnabled> members = manager.findEntitiesForInventoryGroup(criteria);
        assertEquals(1, members.size());
        assertEquals("GRP-M1", ((CustomObject) members.get(0)).getId());
    }
}
