package oracle.communications.inventory.api.topology.impl;

import java.io.File;
import java.io.IOException;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.ParserConfigurationException;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.util.DOMUtils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * 
 * The NetworkDiagramParser class reads the sample topology data in the XML format 
 * and loads topology nodes and edge entities data into the database.
 *
 */
public class NetworkDiagramParser extends BaseInvManager {

	/**
	 * This method parses the sample topology data in the XML format and loads
	 * topology node entities data into database
	 */
	public void loadTopologyNodes() throws Exception {
		NodeList allNodes = null;
		TopologyManager manager = null;

		try {
			DocumentBuilder docBuilder = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
			Document doc = docBuilder.parse(new File("C:/SampleTopologyData.xml"));
			// Puts the DOM in normal form before any elements or attributes are read from it.
			doc.getDocumentElement().normalize();
			// This matches "node" elements at any depth of the document, in document order, so
			// nested nodes are loaded too.
			allNodes = doc.getElementsByTagName("node");
			manager = PersistenceHelper.makeTopologyManager();

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw e;
		} catch (SAXException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		}

		for (int i = 0; i < allNodes.getLength(); i++) {

			Element node = (Element) allNodes.item(i);
			String nodeId = node.getAttribute("id");

			String nodeName = null;
			// This searches all descendants, so elements of nested nodes are skipped and only the
			// node's own children count. If several name elements exist, the last one wins; with
			// none, the name stays null.
			NodeList lstNames = node.getElementsByTagName("name");
			for (int j = 0; j < lstNames.getLength(); j++) {
				Element nameNode = (Element) lstNames.item(j);
				if (nameNode.getParentNode() != node) {
					continue;
				}
				String nameNodeValue = nameNode.getAttribute("value");
				nodeName = nameNodeValue;
			}

			boolean topLevelNode = false;
			// Only an exact, case-sensitive "true" or "false" changes the flag. Other values leave
			// it as it was, and the node's last matching child element decides. If the element is
			// absent, the flag is false.
			NodeList lstTopLevelNode = node.getElementsByTagName("topLevelNode");
			for (int j = 0; j < lstTopLevelNode.getLength(); j++) {
				Element topLevelPlaceNode = (Element) lstTopLevelNode.item(j);
				if (topLevelPlaceNode.getParentNode() != node) {
					continue;
				}
				String topLevelValue = topLevelPlaceNode.getAttribute("value");
				if (topLevelValue.equals("true")) {
					topLevelNode = true;
				}
				if (topLevelValue.equals("false")) {
					topLevelNode = false;
				}
			}

			boolean placeNode = false;
			NodeList lstPlaceNode = node.getElementsByTagName("placeNode");
			for (int j = 0; j < lstPlaceNode.getLength(); j++) {
				Element nodePlace = (Element) lstPlaceNode.item(j);
				if (nodePlace.getParentNode() != node) {
					continue;
				}
				String nodePlaceValue = nodePlace.getAttribute("value");
				if (nodePlaceValue.equals("true")) {
					placeNode = true;
				}
				if (nodePlaceValue.equals("false")) {
					placeNode = false;
				}
			}

			// Each node is built and persisted at once, one createEntity call per element. Its id
			// comes straight from the XML id attribute.
			TopologyNode topNode = manager.makeTopologyNode();
			topNode.setId(nodeId);
			topNode.setName(nodeName);
			topNode.setIsTopLevelNode(topLevelNode);
			topNode.setPlaceNode(placeNode);
			createEntity(topNode);
		}
	}

	/**
	 * This method parses the sample topology data in the XML format and loads
	 * topology edge entities data into database. This  method should be run 
	 * once loadTopologyNodes() method is executed 
	 */
	public void loadTopologyEdges() throws Exception {
		NodeList allEdges = null;
		TopologyManager manager = null;
		Finder finder = null;

		try {
			DocumentBuilder docBuilder = DOMUtils.getDocumentBuilderFactoryInstance().newDocumentBuilder();
			// Edges point to nodes by id, so the nodes named in source and target must already be
			// stored by loadTopologyNodes.
			Document doc = docBuilder.parse(new File("C:/SampleTopologyData.xml"));
			doc.getDocumentElement().normalize();
			allEdges = doc.getElementsByTagName("edge");
			manager = PersistenceHelper.makeTopologyManager();

			for (int i = 0; i < allEdges.getLength(); i++) {
				// A new finder is made for each edge and closed once that edge is created.
				finder = PersistenceHelper.makeFinder();
				Element edge = (Element) allEdges.item(i);

				String edgeId = edge.getAttribute("id");
				String edgeSource = edge.getAttribute("source");
				String edgeTarget = edge.getAttribute("target");

				// The first match for each id is used. If no node is stored under the id, next()
				// throws NoSuchElementException, and the catch below prints and rethrows it.
				TopologyNode fromNode = finder.findById(TopologyNode.class, edgeSource).iterator().next();
				TopologyNode toNode = finder.findById(TopologyNode.class, edgeTarget).iterator().next();

				String edgeName = null;
				NodeList lstNames = edge.getElementsByTagName("name");
				for (int j = 0; j < lstNames.getLength(); j++) {
					Element nameNode = (Element) lstNames.item(j);
					String nameValue = nameNode.getAttribute("value");
					edgeName = nameValue;
				}

				// Matching is exact and case-sensitive. An unknown value leaves the type
				// unchanged, and a missing element leaves it null.
				EdgeType edgeType = null;
				NodeList lstEdgeTypes = edge.getElementsByTagName("edgeType");
				for (int j = 0; j < lstEdgeTypes.getLength(); j++) {
					Element edgeTypeNode = (Element) lstEdgeTypes.item(j);
					String edgeTypeValue = edgeTypeNode.getAttribute("value");

					if (edgeTypeValue.equals("CONTAINMENT")) {
						edgeType = EdgeType.CONTAINMENT;
					}
					if (edgeTypeValue.equals("COMMUNICATION")) {
						edgeType = EdgeType.COMMUNICATION;
					}
					if (edgeTypeValue.equals("FLYING")) {
						edgeType = EdgeType.FLYING;
					}
				}

				TopologyEdge topEdge = manager.makeTopologyEdge();
				topEdge.setId(edgeId);
				topEdge.setFromNode(fromNode);
				topEdge.setToNode(toNode);
				topEdge.setName(edgeName);
				topEdge.setEdgeType(edgeType);
				createEntity(topEdge);
				if (finder != null) {
					finder.close();
					finder = null;
				}
			}

		} catch (ParserConfigurationException e) {
			e.printStackTrace();
			throw e;
		} catch (SAXException e) {
			e.printStackTrace();
			throw e;
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			throw e;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
	}
}
