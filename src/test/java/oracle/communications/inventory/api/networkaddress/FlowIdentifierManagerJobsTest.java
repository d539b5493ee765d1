package oracle.communications.inventory.api.networkaddress;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of FlowIdentifierManager, each run as a caller runs it. */
class FlowIdentifierManagerJobsTest extends JobTestSupport {

    private final FlowIdentifierManager manager = PersistenceHelper.makeFlowIdentifierManager();

    private List<FlowIdentifier> create(String specName, int from, int to) throws Exception {
        FlowIdentifierSpecification spec = createSpecification(FlowIdentifierSpecification.class, specName);
        spec.setMinIdentifierValue(1);
        spec.setMaxIdentifierValue(4094);
        FlowIdentifier template = manager.makeFlowIdentifier();
        template.setSpecification(spec);
        FlowIdentifierRange range = new FlowIdentifierRange();
        range.setRangeFrom(from);
        range.setRangeTo(to);
        return manager.createFlowIdentifier(template, range, null);
    }

    private List<FlowIdentifier> findBySpec(String specName) throws Exception {
        FlowIdentifierSearchCriteria criteria = manager.makeFlowIdentifierSearchCriteria();
        criteria.setFlowIdentifierSpecification(
                PersistenceHelper.makeSpecManager().findSpecification(FlowIdentifierSpecification.class, specName));
        return manager.findFlowIdentifier(criteria);
    }

    @Test
    void createsFlowIdentifiersFromARange() throws Exception {
        List<FlowIdentifier> created = create("FI create", 100, 102);
        assertNoErrors();
        assertEquals(3, created.size());
    }

    @Test
    void findsFlowIdentifiers() throws Exception {
        create("FI find", 200, 201);
        commitAndBegin();
        List<FlowIdentifier> found = findBySpec("FI find");
        assertNoErrors();
        assertEquals(2, found.size());
    }

    @Test
    void activatesAndDeactivatesFlowIdentifiers() throws Exception {
        List<FlowIdentifier> created = create("FI activate", 300, 301);
        assertEquals(InventoryState.INSTALLED, created.get(0).getAdminState());
        manager.deactivateFlowIdentifier(created);
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.UNAVAILABLE, findBySpec("FI activate").get(0).getAdminState());
        manager.activateFlowIdentifier(findBySpec("FI activate"));
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.INSTALLED, findBySpec("FI activate").get(0).getAdminState());
    }
}
