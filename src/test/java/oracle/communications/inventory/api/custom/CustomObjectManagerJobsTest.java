/*
 * Drives custom objects through CustomObjectManager: creation, update, search, deletion,
 * parent-child links, state changes and the completion checks. Every object a test creates shares
 * one specification, made on the first create call and kept in spec, and findBySpec reads objects
 * back by it. Parent links are read through a Finder query on the relation entity. A delete of
 * objects tied by a custom involvement first asks for confirmation; resetting the feedback
 * provider lets the same call go through. Outcomes are checked with assertNoErrors or with
 * FeedbackProviderImpl's static flags.
 */
package oracle.communications.inventory.api.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectCustomObjectRel;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of CustomObjectManager, run as a caller runs them. */
class CustomObjectManagerJobsTest extends JobTestSupport {

    private final CustomObjectManager manager = PersistenceHelper.makeCustomObjectManager();

    /**
     * Null until the first create in a test, named after that first id (for example
     * COJ-spec-COJ-K1), then reused by later creates.
     */
    private CustomObjectSpecification spec;

    private CustomObject create(String id) throws Exception {
        if (spec == null) {
            spec = createSpecification(CustomObjectSpecification.class, "COJ-spec-" + id);
        }
        CustomObject object = manager.makeCustomObject();
        object.setId(id);
        object.setName(id);
        object.setSpecification(spec);
        manager.createCustomObjects(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    private List<CustomObject> findBySpec() throws Exception {
        CustomObjectSearchCriteria criteria = manager.makeCustomObjectSearchCriteria();
        criteria.setCustomObjectSpecification(spec);
        return manager.findCustomObjects(criteria);
    }

    private List<CustomObject> parentsOf(CustomObject child) {
        List<CustomObject> parents = new ArrayList<CustomObject>();
        Finder finder = PersistenceHelper.makeFinder();
        // Relations whose to side is the child are collected by their from side, giving the
        // child's parents.
        for (Object rel : finder.find(CustomObjectCustomObjectRel.class, "o.toCustomObject = :child", new String[] {"child"}, new Object[] {child})) {
            parents.add(((CustomObjectCustomObjectRel) rel).getFromCustomObject());
        }
        // Closed once the parents have been copied out of the results.
        finder.close();
        return parents;
    }

    @Test
    void createsCustomObjects() throws Exception {
        CustomObject object = create("COJ-C1");
        // The specification made by create must be among all the known specifications.
        assertTrue(manager.getAllCustomObjectSpecifications().contains(spec));
        assertEquals(Arrays.asList(object), findBySpec());
    }

    @Test
    void updatesCustomObjects() throws Exception {
        create("COJ-U1");
        commitAndBegin();
        CustomObject stored = findBySpec().get(0);
        stored.setDescription("updated");
        manager.updateCustomObjects(Arrays.asList(stored));
        assertNoErrors();
        commitAndBegin();
        assertEquals("updated", findBySpec().get(0).getDescription());
    }

    @Test
    void findsCustomObjectsByName() throws Exception {
        CustomObject object = create("COJ-F1");
        create("COJ-F2");
        CustomObjectSearchCriteria criteria = manager.makeCustomObjectSearchCriteria();
        // Only a value is set on the name item, with no operator; only COJ-F1 may come back.
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue("COJ-F1");
        assertEquals(Arrays.asList(object), manager.findCustomObjects(criteria));
    }

    @Test
    void deletesCustomObjects() throws Exception {
        CustomObject object = create("COJ-D1");
        manager.deleteCustomObjects(Arrays.asList(object));
        assertNoErrors();
        // Read back in the same transaction as the delete, with no commitAndBegin between them.
        assertTrue(findBySpec().isEmpty());
    }

    @Test
    void asksBeforeDeletingInvolvedCustomObjects() throws Exception {
        List<CustomObject> objects = Arrays.asList(create("COJ-I1"), create("COJ-I2"));
        AttachmentManager attachments = PersistenceHelper.makeAttachmentManager();
        CustomInvolvement involvement = attachments.makeCustomInvolvement();
        involvement.setFromEntity(objects.get(0));
        involvement.setToEntity(objects.get(1));
        ((Attachment) involvement).setCustomInvolvementSpecification(createSpecification(CustomInvolvementSpecification.class, "COJ-feeds"));
        ((Attachment) involvement).setAttachmentType(AttachmentType.PRECONFIGURED);
        // An involvement from I1 to I2 is committed before the delete, so the delete sees a stored
        // involvement.
        attachments.createCustomInvolvement(Arrays.asList(involvement));
        commitAndBegin();
        manager.deleteCustomObjects(objects);
        // The first delete asks for confirmation instead of deleting, and both objects remain.
        assertTrue(FeedbackProviderImpl.hasConfirmations());
        assertEquals(2, findBySpec().size());
        // The caller confirms and asks again.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // With the feedback reset, the same delete reports no errors and leaves no objects under
        // the specification.
        manager.deleteCustomObjects(objects);
        assertNoErrors();
        assertTrue(findBySpec().isEmpty());
    }

    @Test
    void addsAndRemovesChildCustomObjects() throws Exception {
        CustomObject parent = create("COJ-P1");
        CustomObject child = create("COJ-P2");
        manager.addCustomObjectsToCustomObject(parent, Arrays.asList(child));
        assertNoErrors();
        assertEquals(Arrays.asList(parent), parentsOf(child));
        // Removal runs in the same transaction as the add, with no commitAndBegin between them.
        manager.removeCustomObjectsFromCustomObject(parent, Arrays.asList(child));
        assertNoErrors();
        assertTrue(parentsOf(child).isEmpty());
    }

    @Test
    void activatesAndDeactivatesCustomObjects() throws Exception {
        CustomObject object = create("COJ-A1");
        // create sets neither state, yet a new object reads INSTALLED and ACTIVE; deactivating
        // gives UNAVAILABLE and INACTIVE, and activating returns the admin state to INSTALLED.
        assertEquals(InventoryState.INSTALLED, object.getAdminState());
        assertEquals(ObjectState.ACTIVE, object.getObjectState());
        manager.deActivateCustomObjects(Arrays.asList(object));
        assertNoErrors();
        assertEquals(InventoryState.UNAVAILABLE, findBySpec().get(0).getAdminState());
        assertEquals(ObjectState.INACTIVE, findBySpec().get(0).getObjectState());
        manager.activateCustomObjects(Arrays.asList(object));
        assertNoErrors();
        assertEquals(InventoryState.INSTALLED, findBySpec().get(0).getAdminState());
        // An installed object cannot be activated again.
        manager.activateCustomObjects(Arrays.asList(object));
        assertTrue(FeedbackProviderImpl.hasErrors());
        // The refused activation leaves the admin state as it was.
        assertEquals(InventoryState.INSTALLED, findBySpec().get(0).getAdminState());
    }

    @Test
    void findsTheChildrenOfACustomObject() throws Exception {
        CustomObject parent = create("COJ-K1");
        CustomObject first = create("COJ-K2");
        CustomObject second = create("COJ-K3");
        create("COJ-K4");
        manager.addCustomObjectsToCustomObject(parent, Arrays.asList(first, second));
        assertNoErrors();
        commitAndBegin();
        CustomObjectSearchCriteria criteria = manager.makeCustomObjectSearchCriteria();
        // Searching by parent returns only the linked children K2 and K3, not K4 and not the
        // parent; the ids are sorted so the order does not matter.
        criteria.setParentCustomObject(parent);
        List<String> ids = new ArrayList<String>();
        for (CustomObject found : manager.findCustomObjects(criteria)) {
            ids.add(found.getId());
        }
        ids.sort(null);
        assertEquals(Arrays.asList("COJ-K2", "COJ-K3"), ids);
    }

    @Test
    void deletesAChildThatAParentHolds() throws Exception {
        CustomObject parent = create("COJ-H1");
        CustomObject child = create("COJ-H2");
        manager.addCustomObjectsToCustomObject(parent, Arrays.asList(child));
        assertNoErrors();
        commitAndBegin();
        manager.deleteCustomObjects(Arrays.asList(child));
        assertNoErrors();
        commitAndBegin();
        List<CustomObject> left = findBySpec();
        // Only the parent is left, and its list of to-side objects is empty, so the link went with
        // the deleted child.
        assertEquals(1, left.size());
        assertTrue(left.get(0).getToCustomObjects().isEmpty());
    }

    @Test
    void checksAPendingCreateUpdateAndDeleteOnCompletion() throws Exception {
        CustomObject object = create("COJ-B1");
        commitAndBegin();
        object = findBySpec().get(0);
        // All three completion checks pass on the stored object while it is unchanged.
        manager.completeCreate(object);
        manager.completeUpdate(object);
        manager.completeDelete(object);
        assertNoErrors();
        // A specification changed under the business interaction is refused when it completes.
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "COJ-spec-B2"));
        manager.completeUpdate(object);
        assertTrue(FeedbackProviderImpl.hasErrors());
    }
}
