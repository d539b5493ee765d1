/*
 * Reads a graph from an XML file into name-keyed maps of GenericNode and GenericEdge, returned
 * together under the ALL_NODES and ALL_EDGES keys. Nodes are read first so the id-to-name map
 * exists when edges, which name their endpoints by id, are read; every edge gets weight 1, so a
 * path's weight equals its hop count.
 */
package oracle.communications.inventory.api.topology.paths.impl;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import oracle.communications.inventory.api.util.DOMUtils;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

public class NetworkDiagramParser {

    public static final String ALL_NODES = "ALL_NODES";

    public static final String ALL_EDGES = "ALL_EDGES";

    private HashMap<Long, GenericNode> allNodes = null;

    private HashMap<Long, GenericEdge> allEdges = null;

    /**
     * Links each node element's id attribute to its name value; an edge whose source or target id
     * is missing here gets a null endpoint.
     */
    private HashMap<Long, Long> nodeIdAndNameMapping = null;

    private HashMap<String, HashMap> nodesAndEdges = null;

    /**
     * This method is used to parse the .tsa file.
     * 
     */
    public HashMap parseTSANetworkGraph(String fileName, boolean isBiDirectional) {

        // A fresh result map for each call; the file path is resolved against the user.dir system
        // property, the working directory.
        nodesAndEdges = new HashMap<String, HashMap>();

        // Checked parse and I/O errors are caught and printed, and the map then comes back without
        // either entry, since both are stored only after every element is read; a malformed number
        // makes Long.decode throw NumberFormatException, which is not caught.
        try {

            DocumentBuilder docBuilder = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
            File file = new File(System.getProperty("user.dir") + File.separator + fileName);

            Document doc = docBuilder.parse(file);

            // normalize text representation
            doc.getDocumentElement().normalize();

            NodeList allNodes = doc.getElementsByTagName("node");
            NodeList allEdges = doc.getElementsByTagName("edge");

            int nodesCount = allNodes.getLength();
            int edgesCount = allEdges.getLength();

            this.allNodes = new HashMap<Long, GenericNode>(nodesCount);
            this.allEdges = new HashMap<Long, GenericEdge>(edgesCount);
            this.nodeIdAndNameMapping = new HashMap<Long, Long>(nodesCount);

            for (int i = 0; i < nodesCount; i++) {
                Element node = (Element) allNodes.item(i);

                // Get the value of the ID attribute.
                Long nodeId = Long.decode(node.getAttribute("id"));
                Long nodeName = null;

                NodeList propertyNodes = node.getElementsByTagName("name");

                // Each name element under the node overwrites the last, so the final one wins;
                // with none, the node is keyed by null. Long.decode also accepts hex and
                // leading-zero octal forms.
                for (int j = 0; j < propertyNodes.getLength(); j++) {

                    Element propertyNode = (Element) propertyNodes.item(j);
                    String propertyValue = propertyNode.getAttribute("value");
                    nodeName = Long.decode(propertyValue);

                }

                GenericNode genericNode = new GenericNode(nodeName);
                genericNode.setNodeId(nodeId);
                this.allNodes.put(nodeName, genericNode);
                this.nodeIdAndNameMapping.put(nodeId, nodeName);
            }

            for (int i = 0; i < edgesCount; i++) {

                Element link = (Element) allEdges.item(i);
                // Get the value of the ID attribute.
                Long linkId = Long.decode(link.getAttribute("id"));

                Long firstNodeId = Long.decode(link.getAttribute("source"));
                Long firstNodeName = this.nodeIdAndNameMapping.get(firstNodeId);

                Long secondNodeId = Long.decode(link.getAttribute("target"));
                Long secondNodeName = this.nodeIdAndNameMapping.get(secondNodeId);

                Long edgeName = null;

                NodeList propertyNodes = link.getElementsByTagName("name");

                for (int j = 0; j < propertyNodes.getLength(); j++) {

                    Element propertyNode = (Element) propertyNodes.item(j);
                    String propertyValue = propertyNode.getAttribute("value");
                    edgeName = Long.decode(propertyValue);

                }

                GenericEdge genericEdge = new GenericEdge(edgeName, firstNodeName, secondNodeName);

                // Fixed weight of 1 for every edge; a repeated edge name replaces the earlier
                // edge.
                genericEdge.setWeight(new Double(1));
                genericEdge.setLinkId(linkId);
                genericEdge.setBiDirectional(isBiDirectional);
                this.allEdges.put(edgeName, genericEdge);
            }

            this.nodesAndEdges.put(ALL_NODES, this.allNodes);
            this.nodesAndEdges.put(ALL_EDGES, this.allEdges);

        }

        catch (ParserConfigurationException ex) {
            ex.printStackTrace();
        }

        catch (SAXException ex) {
            ex.printStackTrace();
        }

        catch (IOException ex) {
            ex.printStackTrace();
        }
        return this.nodesAndEdges;
    }

    public static void main(String[] args) {
        // Parses a fixed file as a bidirectional graph and discards the result.
        NetworkDiagramParser parser = new NetworkDiagramParser();
        parser.parseTSANetworkGraph("1176.2601_Revised.tsa", true);
    }
}
