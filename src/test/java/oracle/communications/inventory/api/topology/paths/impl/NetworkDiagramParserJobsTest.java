/*
 * Runs the network diagram parser as a user runs it, with user.dir pointed at the folder that
 * holds a sample .tsa file, and checks the nodes and edges parsed from that file. A second test
 * writes a small nested topology XML file, runs the sample loader, and checks that the outer node
 * keeps its own name and flags. Both tests undo their changes to the system property and to the
 * file system in finally blocks.
 */
package oracle.communications.inventory.api.topology.paths.impl;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** NetworkDiagramParser run as a user runs it, in the directory that holds the user's .tsa file. */
class NetworkDiagramParserJobsTest extends JobTestSupport {

    @Test
    void parsesTheUsersTsaFile() throws Exception {
        String userDir = System.getProperty("user.dir");
        // The .tsa resource's folder becomes the working directory, so the bare file name passed
        // below resolves there.
        System.setProperty("user.dir", new File(getClass().getResource("/tsa/1176.2601_Revised.tsa").toURI()).getParent());
        try {
            NetworkDiagramParser.main(new String[0]);
            HashMap nodesAndEdges = new NetworkDiagramParser().parseTSANetworkGraph("1176.2601_Revised.tsa", true);
            HashMap<Long, GenericNode> nodes = (HashMap<Long, GenericNode>) nodesAndEdges.get(NetworkDiagramParser.ALL_NODES);
            HashMap<Long, GenericEdge> edges = (HashMap<Long, GenericEdge>) nodesAndEdges.get(NetworkDiagramParser.ALL_EDGES);
            // Three nodes, keyed 100, 200 and 300. Edge 1000 ends at node 200, edge 2000 ends at
            // node 300, and edge 3000 has no second node.
            assertEquals(new HashSet<Long>(Arrays.asList(100L, 200L, 300L)), nodes.keySet());
            assertEquals(Long.valueOf(200), edges.get(1000L).getSecondNodeName());
            assertEquals(Long.valueOf(300), edges.get(2000L).getSecondNodeName());
            assertNull(edges.get(3000L).getSecondNodeName());
            // A file name that does not exist yields an empty map, not an exception.
            assertTrue(new NetworkDiagramParser().parseTSANetworkGraph("missing.tsa", true).isEmpty());
        } finally {
            System.setProperty("user.dir", userDir);
        }
    }

    /** The sample topology loader, given a node that holds a node of its own. */
    @Test
    void loadsANodeWithItsOwnNameAndFlagsNotThoseOfTheNodeItHolds() throws Exception {
        // In this sample, node NDP-2 sits inside NDP-1 and carries the opposite flags. If the
        // loader took the inner node's values, NDP-1 would show the wrong name or flags.
        File sample = new File("C:/SampleTopologyData.xml").getAbsoluteFile();
        // mkdirs reports whether it created the folder. The folder is deleted afterwards only in
        // that case.
        boolean madeDirectory = sample.getParentFile().mkdirs();
        Files.writeString(sample.toPath(), "<topology><node id='NDP-1'><name value='Rack'/><topLevelNode value='true'/>"
                + "<placeNode value='false'/><node id='NDP-2'><name value='Shelf'/><topLevelNode value='false'/>"
                + "<placeNode value='true'/></node></node></topology>");
        try {
            // The name is fully qualified because this package has its own NetworkDiagramParser,
            // the one called unqualified above.
            new oracle.communications.inventory.api.topology.impl.NetworkDiagramParser().loadTopologyNodes();
        } finally {
            sample.delete();
            if (madeDirectory) {
                sample.getParentFile().delete();
            }
        }
        TopologyNode rack = PersistenceHelper.makeTopologyManager().getTopologyNode("NDP-1");
        assertEquals("Rack", rack.getName());
        assertTrue(rack.getIsTopLevelNode());
        assertFalse(rack.getPlaceNode());
        assertEquals("Shelf", PersistenceHelper.makeTopologyManager().getTopologyNode("NDP-2").getName());
    }
}
