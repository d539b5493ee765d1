/*
 * Exercises an AttachmentManager against the persistence layer. createObject makes an installed,
 * active custom object, each with its own specification. involve links one object to others
 * through custom involvements, all under one specification named after the source, and then
 * commits. involvedWith searches involvements by their source and returns the sorted target ids,
 * which the tests compare after creating, updating and deleting involvements. The last test
 * relates a geographic site to an object, updates the relationship and then removes it.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.PlaceCustomObjectRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of AttachmentManager, run as a caller runs them: custom objects involved with each other. */
class AttachmentManagerJobsTest extends JobTestSupport {

    private final AttachmentManager manager = PersistenceHelper.makeAttachmentManager();

    private CustomObject createObject(String id) throws Exception {
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObject object = objects.makeCustomObject();
        object.setId(id);
        object.setName(id);
        // The specification name is built from the object's id, so each object gets a distinct
        // specification.
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "AMJ-spec-" + id));
        object.setAdminState(InventoryState.INSTALLED);
        object.setObjectState(ObjectState.ACTIVE);
        // The returned list is not kept, so the helper returns the object it passed in.
        objects.createCustomObjects(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    @Test
    void createsACustomInvolvementOfTwoResources() throws Exception {
        CustomInvolvementSpecification spec = createSpecification(CustomInvolvementSpecification.class, "AMJ feeds");
        // The new specification is listed right away, before any commit.
        assertTrue(manager.getAllCustomInvolvementSpecifications().contains(spec));
        CustomInvolvement involvement = manager.makeCustomInvolvement();
        involvement.setFromEntity(createObject("AMJ-C1"));
        involvement.setToEntity(createObject("AMJ-C2"));
        ((Attachment) involvement).setCustomInvolvementSpecification(spec);
        List<CustomInvolvement> created = manager.createCustomInvolvement(Arrays.asList(involvement));
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, created.size());
        // The created involvement leads to the second object.
        assertEquals("AMJ-C2", ((CustomObject) created.get(0).getToEntity()).getId());
    }

    /** Involves the object A with each of the others, as feeds. */
    private List<CustomInvolvement> involve(CustomObject from, CustomObject... to) throws Exception {
        // One specification per source id, so a search by specification name can tell the groups
        // of involvements apart.
        CustomInvolvementSpecification spec = createSpecification(CustomInvolvementSpecification.class, "AMJ feeds of " + from.getId());
        List<CustomInvolvement> involvements = new ArrayList<>();
        for (CustomObject object : to) {
            CustomInvolvement involvement = manager.makeCustomInvolvement();
            involvement.setFromEntity(from);
            involvement.setToEntity(object);
            ((Attachment) involvement).setCustomInvolvementSpecification(spec);
            involvements.add(involvement);
        }
        // All the involvements are created in one call and committed together.
        List<CustomInvolvement> created = manager.createCustomInvolvement(involvements);
        assertNoErrors();
        commitAndBegin();
        return created;
    }

    /** The ids of the objects that the object's involvements lead to. */
    private List<String> involvedWith(CustomObject from) throws Exception {
        CustomInvolvementSearchCriteria criteria = manager.makeCustomInvolvementSearchCriteria();
        // The source is reconnected because the objects were last used before involve committed.
        criteria.setFromEntity((CustomObject) from.connect());
        List<String> ids = new ArrayList<>();
        for (CustomInvolvement involvement : manager.findCustomInvolvement(criteria)) {
            ids.add(((CustomObject) involvement.getToEntity()).getId());
        }
        // Sorting with a null comparator uses the natural order of the ids, so the result does not
        // depend on the order the search returns.
        ids.sort(null);
        return ids;
    }

    @Test
    void findsTheInvolvementsOfAnObject() throws Exception {
        CustomObject from = createObject("AMJ-F1");
        involve(from, createObject("AMJ-F2"), createObject("AMJ-F3"));
        involve(createObject("AMJ-F4"), createObject("AMJ-F5"));
        // The involvement from F4 to F5 has a different source, so it is left out.
        assertEquals(Arrays.asList("AMJ-F2", "AMJ-F3"), involvedWith(from));
    }

    @Test
    void findsTheInvolvementsOfEitherOfTwoSpecifications() throws Exception {
        involve(createObject("AMJ-S1"), createObject("AMJ-S2"));
        involve(createObject("AMJ-S3"), createObject("AMJ-S4"));
        CustomInvolvementSearchCriteria criteria = manager.makeCustomInvolvementSearchCriteria();
        // Either name matches. Each of the two specifications has one involvement, so the search
        // finds 2.
        criteria.setCISpecName("AMJ feeds of AMJ-S1", "AMJ feeds of AMJ-S3");
        assertEquals(2, manager.findCustomInvolvement(criteria).size());
        assertNoErrors();
    }

    @Test
    void updatesWhatAnInvolvementLeadsTo() throws Exception {
        CustomObject from = createObject("AMJ-U1");
        CustomInvolvement involvement = involve(from, createObject("AMJ-U2")).get(0);
        // The involvement is reconnected after the commit inside involve, so the update works on a
        // current entity.
        involvement = (CustomInvolvement) involvement.connect();
        involvement.setToEntity(createObject("AMJ-U3"));
        manager.updateCustomInvolvement(Arrays.asList(involvement));
        assertNoErrors();
        commitAndBegin();
        // U3 replaced U2 as the target, so U3 is the only id left.
        assertEquals(Arrays.asList("AMJ-U3"), involvedWith(from));
    }

    @Test
    void deletesAnInvolvement() throws Exception {
        CustomObject from = createObject("AMJ-D1");
        List<CustomInvolvement> involvements = involve(from, createObject("AMJ-D2"), createObject("AMJ-D3"));
        // One of the two involvements is deleted, so one target remains.
        manager.deleteCustomInvolvement(Arrays.asList((CustomInvolvement) involvements.get(0).connect()));
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, involvedWith(from).size());
    }

    @Test
    void relatesAPlaceToAnObjectAndRemovesTheRelationship() throws Exception {
        PlaceManager places = PersistenceHelper.makePlaceManager();
        GeographicSite site = places.makeGeographicPlace(GeographicSite.class);
        site.setId("AMJ-site");
        site.setName("AMJ-site");
        site.setSpecification(createSpecification(PlaceSpecification.class, "AMJ site spec"));
        site = (GeographicSite) places.createGeographicPlace(Arrays.asList(site)).get(0);
        CustomObject object = createObject("AMJ-R1");
        // makeRel creates an empty relationship of the given class, and its two ends are set next.
        Involvement rel = manager.makeRel(PlaceCustomObjectRel.class);
        rel.setFromEntity(site);
        rel.setToEntity(object);
        rel = manager.createRel(rel);
        assertNoErrors();
        commitAndBegin();
        rel = (Involvement) rel.connect();
        // updateRel returns a list equal to the one it was given.
        assertEquals(Arrays.asList(rel), manager.updateRel(Arrays.asList(rel)));
        assertEquals(object, rel.getToEntity());
        manager.deleteRel(Arrays.asList(rel));
        assertNoErrors();
        commitAndBegin();
        // After the delete and the commit, looking up the relationship's oid returns null.
        assertNull(PersistenceHelper.makePersistenceManager().getObjectById(rel.getOid()));
    }
}
