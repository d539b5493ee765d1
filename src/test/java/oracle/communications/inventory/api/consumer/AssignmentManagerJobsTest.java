package oracle.communications.inventory.api.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectAssignment;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of AssignmentManager, run as a caller runs them: custom objects assigned to services. */
class AssignmentManagerJobsTest extends JobTestSupport {

    private final AssignmentManager manager = PersistenceHelper.makeAssignmentManager();

    /** A custom object, created installed and active as assignments need. */
    private CustomObject createResource(String id) throws Exception {
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObject object = objects.makeCustomObject();
        object.setId(id);
        object.setName(id);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "ASJ-spec-" + id));
        objects.createCustomObjects(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    private Service createService(String id) throws Exception {
        Service service = PersistenceHelper.makeEntity(Service.class);
        service.setId(id);
        service.setName(id);
        service.setSpecification(createSpecification(ServiceSpecification.class, "ASJ-spec-" + id));
        return PersistenceHelper.makePersistenceManager().createEntity(service);
    }

    private Assignment assign(Service service, CustomObject object) throws Exception {
        Assignment assignment = manager.assignResource(service, object, null, null, CustomObjectAssignment.class);
        assertNoErrors();
        assertNotNull(assignment);
        return assignment;
    }

    private Collection<Assignment> findFor(CustomObject object) throws Exception {
        AssignmentSearchCrteria criteria = manager.makeAssignmentSearchCrteria();
        criteria.setResource(object);
        return manager.findAssignment(criteria);
    }

    @Test
    void assignsResourcesToConsumers() throws Exception {
        CustomObject object = createResource("ASJ-A1");
        Assignment assignment = assign(createService("ASJ-S1"), object);
        assertEquals(object, assignment.getResource());
        assertEquals(Arrays.asList(assignment), new ArrayList<Assignment>(findFor(object)));
    }

    @Test
    void unassignsResources() throws Exception {
        CustomObject object = createResource("ASJ-U1");
        Service service = createService("ASJ-S2");
        assign(service, object);
        manager.unassignResource(service, object);
        assertNoErrors();
        assertTrue(manager.getConsumersOfConsumableResource(object).isEmpty());
    }

    @Test
    void findsAssignmentsAndTellsWhetherOneHasEnded() throws Exception {
        CustomObject object = createResource("ASJ-F1");
        Assignment assignment = assign(createService("ASJ-S3"), object);
        Collection<Assignment> found = findFor(object);
        assertEquals(Arrays.asList(assignment), new ArrayList<Assignment>(found));
        assertFalse(manager.endDateSet(found.iterator().next().getValidFor().getEndDate()));
    }

    @Test
    void findsTheConsumersOfAResource() throws Exception {
        CustomObject object = createResource("ASJ-C1");
        Service service = createService("ASJ-S4");
        assign(service, object);
        assertEquals(Arrays.asList(service), new ArrayList<Object>(manager.getConsumersOfConsumableResource(object)));
    }

    @Test
    void completesPendingCreateUpdateAndDeleteOfAnAssignment() throws Exception {
        Assignment assignment = assign(createService("ASJ-S5"), createResource("ASJ-B1"));
        manager.completeCreate(assignment);
        manager.completeUpdate(assignment);
        manager.completeDelete(assignment);
        assertNoErrors();
    }
}
