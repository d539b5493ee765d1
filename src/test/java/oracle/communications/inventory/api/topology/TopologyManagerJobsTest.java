package oracle.communications.inventory.api.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the topology manager, run as a caller runs them. */
class TopologyManagerJobsTest extends JobTestSupport {

    private final TopologyManager manager = PersistenceHelper.makeTopologyManager();

    private TopologyNode createNode(String id) throws Exception {
        TopologyNode node = manager.makeTopologyNode();
        node.setId(id);
        node.setName("Node " + id);
        node.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
        List<TopologyNode> nodes = manager.createTopologyNode(Collections.<TopologyObject>singletonList(node));
        assertNoErrors();
        return nodes.get(0);
    }

    @Test
    void createsATopologyNodeAndGetsIt() throws Exception {
        TopologyNode node = manager.makeTopologyNode();
        node.setId("TM-N1");
        node.setName("TM node 1");
        List<TopologyNode> nodes = manager.createTopologyNode(Collections.<TopologyObject>singletonList(node));
        assertNoErrors();
        assertEquals(1, nodes.size());
        commitAndBegin();
        assertEquals("TM node 1", manager.getTopologyNode("TM-N1").getName());
    }

    @Test
    void createsATopologyEdgeBetweenTwoNodes() throws Exception {
        TopologyNode from = createNode("TM-E1-A");
        TopologyNode to = createNode("TM-E1-Z");
        TopologyEdge edge = manager.makeTopologyEdge();
        edge.setId("TM-E1");
        edge.setName("TM edge 1");
        edge.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
        edge.setFromNode(from);
        edge.setToNode(to);
        List<TopologyEdge> edges = manager.createTopologyEdge(Collections.<TopologyObject>singletonList(edge));
        assertNoErrors();
        assertEquals(1, edges.size());
        commitAndBegin();
        assertEquals("TM-E1-Z", manager.getTopologyEdge("TM-E1").getToNode().getId());
    }

    @Test
    void updatesATopologyNode() throws Exception {
        TopologyNode node = createNode("TM-U1");
        commitAndBegin();
        node.setName("TM renamed");
        manager.updateTopologyNode(node);
        assertNoErrors();
        commitAndBegin();
        assertEquals("TM renamed", manager.getTopologyNode("TM-U1").getName());
    }

    @Test
    void deletesATopologyNode() throws Exception {
        TopologyNode node = createNode("TM-D1");
        commitAndBegin();
        manager.deleteTopologyNode(Collections.<TopologyObject>singletonList(node));
        assertNoErrors();
        commitAndBegin();
        assertNull(manager.getTopologyNode("TM-D1"));
    }

    @Test
    void findsTopologyNodesByName() throws Exception {
        createNode("TM-F1");
        commitAndBegin();
        TopologyNodeSearchCriteria criteria = manager.makeTopologyNodeSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("Node TM-F1");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        assertEquals(1, manager.findNodes(criteria).size());
    }

    @Test
    void findsTheContainmentEdgesFromANode() throws Exception {
        TopologyNode device = createNode("TM-X1");
        for (String place : new String[] {"TM-X1-P1", "TM-X1-P2"}) {
            TopologyEdge edge = manager.makeTopologyEdge();
            edge.setId(place + "-E");
            edge.setEdgeType(EdgeType.CONTAINMENT);
            edge.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
            edge.setFromNode(device);
            edge.setToNode(createNode(place));
            manager.createTopologyEdge(Collections.<TopologyObject>singletonList(edge));
        }
        commitAndBegin();
        Set<String> edges = new TreeSet<>();
        for (TopologyObject edge : manager.findTopologyEdgeFromNode(manager.getTopologyNode("TM-X1"))) {
            edges.add(edge.getId());
        }
        assertEquals(Set.of("TM-X1-P1-E", "TM-X1-P2-E"), edges);
    }

    @Test
    void getsTheDefaultMapSettings() throws Exception {
        assertEquals(false, manager.getDefaultMapSettings() == null);
        assertNoErrors();
    }
}
