/*
 * Tests ConditionManager end to end on custom objects: a block condition is created, found by
 * resource and by reason, updated and deleted. Each condition starts a minute in the future and is
 * committed before it is searched for. A helper builds the search by resource that the later tests
 * share, and the delete test uses a second blocked object to show that only the given conditions
 * are removed.
 */
package oracle.communications.inventory.api.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectCondition;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of ConditionManager, run as a caller runs them: a block on a custom object. */
class ConditionManagerJobsTest extends JobTestSupport {

    private final ConditionManager manager = PersistenceHelper.makeConditionManager();

    private CustomObject createResource(String id) throws Exception {
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObject object = objects.makeCustomObject();
        object.setId(id);
        object.setName(id);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "CMJ-spec-" + id));
        // Created installed and active before any condition is placed on it.
        object.setAdminState(InventoryState.INSTALLED);
        object.setObjectState(ObjectState.ACTIVE);
        objects.createCustomObjects(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    @Test
    void findsConditionsByResourceAndAcrossAllResourceKinds() throws Exception {
        CustomObject object = createResource("CMJ-F1");
        // Asks the manager for a condition fitting this resource, then sets its resource, type and
        // reason explicitly.
        Condition block = manager.makeCondition(object);
        block.setResource(object);
        block.setType(ConditionType.BLOCKED);
        block.setReason("CMJ-F1 under repair");
        // Starts 60000 ms, one minute, from now, so the block lies in the future when it is
        // created.
        block.getValidFor().setStartDate(new Date(System.currentTimeMillis() + 60000));
        // Passed as a mutable list holding the one condition.
        manager.createConditions(new ArrayList<Condition>(Arrays.asList(block)));
        assertNoErrors();
        // Commits so the searches below read the stored condition.
        commitAndBegin();

        ConditionSearchCriteria byResource = manager.makeConditionSearchCriteria();
        CriteriaItem resource = byResource.makeCriteriaItem();
        // The criteria value is the entity itself, matched with EQUALS.
        resource.setValue(object);
        resource.setOperator(CriteriaOperator.EQUALS);
        byResource.setResource(resource);
        Collection<? extends Condition> found = manager.findConditions(byResource);
        assertEquals(1, found.size());
        Condition condition = found.iterator().next();
        // A condition made for a custom object comes back as its custom-object subtype.
        assertTrue(condition instanceof CustomObjectCondition);
        assertEquals("CMJ-F1 under repair", condition.getReason());

        ConditionSearchCriteria byReason = manager.makeConditionSearchCriteria();
        CriteriaItem reason = byReason.makeCriteriaItem();
        reason.setValue("CMJ-F1 under repair");
        reason.setOperator(CriteriaOperator.EQUALS);
        byReason.setReason(reason);
        // A search by the reason text alone finds that same single condition.
        assertEquals(Arrays.asList(condition), new ArrayList<Condition>(manager.findConditions(byReason)));
        assertNoErrors();
    }

    /** Blocks the resource from a minute on, for the reason, and commits. */
    private void block(CustomObject object, String reason) throws Exception {
        Condition block = manager.makeCondition(object);
        block.setResource(object);
        block.setType(ConditionType.BLOCKED);
        block.setReason(reason);
        // Same one-minute lead as the first test, followed by a commit so callers can search right
        // away.
        block.getValidFor().setStartDate(new Date(System.currentTimeMillis() + 60000));
        manager.createConditions(new ArrayList<Condition>(Arrays.asList(block)));
        assertNoErrors();
        commitAndBegin();
    }

    private List<Condition> conditionsOf(CustomObject object) throws Exception {
        ConditionSearchCriteria criteria = manager.makeConditionSearchCriteria();
        CriteriaItem resource = criteria.makeCriteriaItem();
        resource.setValue(object);
        resource.setOperator(CriteriaOperator.EQUALS);
        criteria.setResource(resource);
        // Copies the results into a list so callers can index them and compare them.
        return new ArrayList<Condition>(manager.findConditions(criteria));
    }

    @Test
    void updatesConditions() throws Exception {
        CustomObject object = createResource("CMJ-U1");
        block(object, "CMJ-U1 under repair");
        // The resource holds just the one block made above, so the first entry is it.
        Condition condition = conditionsOf(object).get(0);
        condition.setReason("CMJ-U1 waits for parts");
        manager.updateConditions(Arrays.asList(condition));
        assertNoErrors();
        commitAndBegin();
        // Read again after commit, the condition shows the new reason.
        assertEquals("CMJ-U1 waits for parts", conditionsOf(object).get(0).getReason());
    }

    @Test
    void deletesConditions() throws Exception {
        CustomObject object = createResource("CMJ-D1");
        CustomObject other = createResource("CMJ-D2");
        block(object, "CMJ-D1 under repair");
        block(other, "CMJ-D2 under repair");
        // Deletes only the first object's conditions; the second object's block should remain.
        manager.deleteConditions(conditionsOf(object));
        assertNoErrors();
        commitAndBegin();
        assertTrue(conditionsOf(object).isEmpty());
        // The other object still has exactly its one block.
        assertEquals(1, conditionsOf(other).size());
    }
}
