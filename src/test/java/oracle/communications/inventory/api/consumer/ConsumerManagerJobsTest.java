/*
 * Tests ConsumerManager's availability check and consumer lookup against custom objects. Each test
 * makes its resources with createResource. It turns one of them into a consumed resource with
 * useAndBlock, which assigns the object to a new service, adds a BLOCKED condition on it and calls
 * commitAndBegin. Results are read two ways: from return values, and from the static error flag of
 * FeedbackProviderImpl after calls that report through feedback.
 */
package oracle.communications.inventory.api.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectAssignment;
import oracle.communications.inventory.api.entity.CustomObjectCondition;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of ConsumerManager, run as a caller runs them: custom objects in use or free. */
class ConsumerManagerJobsTest extends JobTestSupport {

    private final ConsumerManager manager = PersistenceHelper.makeConsumerManager();

    /**
     * Stores one custom object whose id and name are both the given id, under a specification
     * named "CNJ-spec-" plus that id, so each resource gets a specification of its own. It returns
     * the object without calling commitAndBegin.
     */
    private CustomObject createResource(String id) throws Exception {
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObject object = objects.makeCustomObject();
        object.setId(id);
        object.setName(id);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "CNJ-spec-" + id));
        // The single object is wrapped in a list because createCustomObjects takes a list; the
        // next line checks the feedback for errors from this create.
        objects.createCustomObjects(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    /** Assigns the object to a new service and blocks it from now on. */
    private void useAndBlock(CustomObject object) throws Exception {
        Service service = PersistenceHelper.makeEntity(Service.class);
        // The service's names derive from the object's id: for example, object CNJ-A2 gives
        // service CNJ-S-CNJ-A2 with specification CNJ-spec-CNJ-S-CNJ-A2.
        service.setId("CNJ-S-" + object.getId());
        service.setName(service.getId());
        service.setSpecification(createSpecification(ServiceSpecification.class, "CNJ-spec-" + service.getId()));
        // The instance that createEntity returns replaces the local one, and that returned
        // instance is the one assigned below.
        service = PersistenceHelper.makePersistenceManager().createEntity(service);
        // The CustomObjectAssignment this call is asked for is one of the two consumers that
        // findsTheConsumersOfAResource later expects on the object.
        PersistenceHelper.makeAssignmentManager().assignResource(service, object, null, null, CustomObjectAssignment.class);
        ConditionManager conditions = PersistenceHelper.makeConditionManager();
        Condition block = conditions.makeCondition(object);
        block.setResource(object);
        block.setType(ConditionType.BLOCKED);
        block.setReason("CNJ blocked");
        // The block starts 60000 ms (one minute) after now, so when the tests run their checks it
        // is a condition that has not yet begun.
        block.getValidFor().setStartDate(new Date(System.currentTimeMillis() + 60000));
        // createConditions gets a resizable ArrayList copy rather than the fixed-size list that
        // Arrays.asList returns.
        conditions.createConditions(new ArrayList<Condition>(Arrays.asList(block)));
        assertNoErrors();
        commitAndBegin();
    }

    @Test
    void checksThatResourcesAreFreeToConsume() throws Exception {
        CustomObject free = createResource("CNJ-A1");
        CustomObject used = createResource("CNJ-A2");
        useAndBlock(used);
        // A free object passes the check with no errors; the used object makes the five-argument
        // form return false; a list mixing both raises errors, so one consumed resource is enough
        // to fail the whole list.
        manager.checkAvailability(Arrays.asList(free), Service.class);
        assertNoErrors();
        assertFalse(manager.checkAvailability(Arrays.asList(used), Service.class, null, null, false));
        manager.checkAvailability(Arrays.asList(free, used), Service.class);
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void findsTheConsumersOfAResource() throws Exception {
        CustomObject used = createResource("CNJ-C1");
        useAndBlock(used);
        List<String> kinds = new ArrayList<String>();
        // The used object has two consumers, its assignment and its condition; only their class
        // simple names are compared.
        for (Consumer consumer : manager.getConsumers(used)) {
            kinds.add(consumer.getClass().getSimpleName());
        }
        // Sorting with null uses the natural String order (CustomObjectAssignment before
        // CustomObjectCondition), so the assertion does not depend on the order getConsumers
        // returns.
        kinds.sort(null);
        assertEquals(Arrays.asList(CustomObjectAssignment.class.getSimpleName(), CustomObjectCondition.class.getSimpleName()), kinds);
        // A fresh object that was never assigned or blocked yields an empty collection, not null.
        assertTrue(manager.getConsumers(createResource("CNJ-C2")).isEmpty());
    }
}
