package oracle.communications.inventory.api.topology;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The topology mapper's rebuild of the topology from the inventory (X.17). */
class TopologyRebuildJobsTest extends JobTestSupport {

    @Test
    void aRebuildDropsTheTopologyNoInventoryObjectBacks() throws Exception {
        TopologyManager manager = PersistenceHelper.makeTopologyManager();
        TopologyNode node = manager.makeTopologyNode();
        node.setId("TRB-1");
        node.setName("Stale node");
        node.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
        manager.createTopologyNode(Collections.<TopologyObject>singletonList(node));
        commitAndBegin();
        assertNotNull(manager.getTopologyNode("TRB-1"));

        PersistenceHelper.makeTopologyMapper().reBuildTopology(0);
        assertNoErrors();
        commitAndBegin();
        assertNull(manager.getTopologyNode("TRB-1"));
    }
}
