/*
 * Drives the static helpers of TopologyMsgHandler over devices made by
 * TopologyMapperJobsTest.createDevices. The first test deletes and recreates nodes, renames one,
 * adds containment edges from one device to two others, and removes one edge. The second test
 * turns synchronous processing off so the edge add is queued, then inspects the posted messages.
 * Changes are committed with commitAndBegin before they are checked.
 */
package oracle.communications.inventory.api.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;
import java.util.Set;


import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.utils.TopologyMessage;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import org.junit.jupiter.api.Test;

/** The static helpers that keep the topology in step with changed objects. */
class TopologyMsgHandlerJobsTest extends JobTestSupport {

    private final TopologyManager topology = PersistenceHelper.makeTopologyManager();

    /**
     * Counts the edges the retriever finds for the object's topology node; this is how the
     * containment edges below are measured.
     */
    private int edgesOf(TopologyObject object) throws Exception {
        return new TopologyRetriever().findTopologyEdgesForTopologyNode(topology.findTopologyNode(object)).size();
    }

    @Test
    void createsUpdatesAndDeletesTopologyAndContainmentEdges() throws Exception {
        List<TopologyObject> devices = new ArrayList<TopologyObject>(TopologyMapperJobsTest.createDevices("TMH-1", "TMH-2", "TMH-3"));
        commitAndBegin();
        // subList(1, 3) selects the second and third devices. Their nodes are removed and then
        // recreated from the same objects.
        TopologyMsgHandler.deleteTopology(devices.subList(1, 3));
        commitAndBegin();
        assertNull(topology.findTopologyNode(devices.get(1)));
        TopologyMsgHandler.createTopology(devices.subList(1, 3));
        commitAndBegin();
        assertEquals("Device TMH-2", topology.findTopologyNode(devices.get(1)).getName());

        LogicalDevice renamed = (LogicalDevice) devices.get(2);
        renamed.setName("Renamed TMH-3");
        TopologyMsgHandler.updateTopology(devices.subList(2, 3));
        commitAndBegin();
        assertEquals("Renamed TMH-3", topology.findTopologyNode(renamed).getName());

        // The first device becomes the container of the other two, which gives its node two edges.
        TopologyMsgHandler.addContainmentEdges(devices.get(0), devices.subList(1, 3), (Persistent) devices.get(1), (Persistent) devices.get(2));
        commitAndBegin();
        assertEquals(2, edgesOf(devices.get(0)));
        // After one edge is removed, the container keeps one edge and the removed child's node has
        // none.
        TopologyMsgHandler.removeContainmentEdge(devices.get(0), devices.get(1));
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, edgesOf(devices.get(0)));
        assertEquals(0, edgesOf(devices.get(1)));
    }

    /** Queued, each involvement of a containment edge is posted in a message of its own. */
    @Test
    void queuesOneMessagePerInvolvementOfAContainmentEdge() throws Exception {
        List<TopologyObject> devices = new ArrayList<TopologyObject>(TopologyMapperJobsTest.createDevices("TMH-Q1", "TMH-Q2", "TMH-Q3"));
        commitAndBegin();
        Properties settings = SystemConfig.getInstance().getConfig();
        // setProperty returns the previous value. The finally block puts it back so later tests
        // see the original setting.
        Object synchronous = settings.setProperty("processSynchronous", "false");
        try {
            TopologyMsgHandler.addContainmentEdge(devices.get(0), devices.get(1), (Persistent) devices.get(1), (Persistent) devices.get(2));
        } finally {
            settings.put("processSynchronous", synchronous);
        }
        Set<String> oids = Set.of(devices.get(1).getOid(), devices.get(2).getOid());
        List<Set<String>> posted = new ArrayList<Set<String>>();
        for (TopologyMessage message : postedTopologyMessages()) {
            // Only RELADD messages whose keys all belong to the two involved oids are counted, so
            // messages from other work are ignored.
            if ("RELADD".equals(message.getAction()) && oids.containsAll(message.getidType().keySet())) {
                posted.add(message.getidType().keySet());
            }
        }
        // Exactly two messages, in order, each keyed by one oid: one message per involvement
        // rather than one for both.
        assertEquals(List.of(Set.of(devices.get(1).getOid()), Set.of(devices.get(2).getOid())), posted);
    }
}
