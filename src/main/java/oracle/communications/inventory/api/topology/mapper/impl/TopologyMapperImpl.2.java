package oracle.communications.inventory.api.topology.mapper.impl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PlacePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.platform.persistence.PersistenceHelper;

public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {
	protected static Log log;
	/**
	 * Evaluated once per instance from the static log, so log must be assigned before any instance
	 * is created or construction fails.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	private TopologyManager manager = null;
	/**
	 * Entities are keyed by their oid, and fictional edges by their generated name.
	 */
	private HashMap<String, TopologyObject> newObjects = null;
	/**
	 * Static, so one setting applies to every instance; when true, the doProcess methods skip all
	 * parent and containment work and newObjects is left untouched.
	 */
	private static boolean rebuildTopology;

	
	protected void doProcessLogicalDevice(TopologyNode topologyNode, LogicalDevice logicalDevice) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing doProcessLogicalDevice");
		LogicalDeviceLogicalDeviceRel parent = logicalDevice.getParentLogicalDevice();
		boolean checkDelete = false;
		// A missing parent relationship or a deleted one both mean that stale containment edges to
		// parent nodes get removed.
		if (parent == null) checkDelete = true;
		else if (parent.isDeleted()) {
			checkDelete = true;
		}
		LogicalDevice parentLogicalDevice = null;
		if (parent != null)
			parentLogicalDevice = parent.getParentLogicalDevice();
		// While a rebuild is in progress, the logical device is neither linked to its parent nor
		// to its location.
		if(!rebuildTopology){
		   doProcessTopologyNode(topologyNode, parentLogicalDevice,checkDelete);
		   if (logicalDevice.getNetworkEntityCode() != null)
			 addContainmentEdge(logicalDevice.getNetworkEntityCode(), topologyNode);
		   else if (logicalDevice.getPropertyLocation() != null) {
			 addContainmentEdge(logicalDevice.getPropertyLocation(), topologyNode);
		   }
		}
	}
	
	//Called by doProcessLogicalDevice, doProcessEquipment and doProcessPhysicalDevice
	private void doProcessTopologyNode(TopologyNode topologyNode, TopologyObject parentDevice, boolean checkDelete) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing doProcessTopologyNode");
		TopologyNode parentNode = null;
		TopologyEdge newEdge = null;
		List<TopologyObject> newNodes = new ArrayList<TopologyObject>(); 
		List<TopologyEdge> existingEdges = null;
		TopologyNode existingParentNode = null;
		TopologyRetriever retriever = new TopologyRetriever();
		newNodes.add(topologyNode);
		if (parentDevice != null) {
			//find if parent also exists
			TopologyNode findNode = findNode(parentDevice);
			if (findNode == null) {
				String parentName = parentDevice.getName();
				if (parentName == null)
					parentName = parentDevice.getId();
				// The parent node takes the child's business object type rather than its own,
				// which is what lets the same-type check in the delete path match it later.
				parentNode = buildNodeGeneral(parentName, topologyNode.getBusinessObjectTypeId(), 
						parentDevice.getEntityId());
						
				if (parentDevice instanceof LogicalDevice)
					parentNode = setLogicalDeviceDetail(parentNode,(LogicalDevice)parentDevice);
				else if (parentDevice instanceof PhysicalDevice) {
					parentNode = setPhysicalDeviceDetail(parentNode,(PhysicalDevice)parentDevice);
				}
				else if (parentDevice instanceof Equipment) {
					parentNode = setEquipmentDetail(parentNode,(Equipment)parentDevice);
				}
				
				newNodes.add(parentNode);
			} else {
				existingParentNode = findNode;
			}
		}
        else {
        	//no parent found
        	
        	//create new top node
        	createNode(newNodes);
        	
        	//make sure it is saved
        	flushTransaction();
        }
		
		if (checkDelete) {
			//the parent relationship is missing or deleted
			List<TopologyNode> nodes = retriever.findParentNodes(topologyNode.getId());
			// Returning here also skips the communication edge refresh and the policy check.
			if (nodes == null)
				return;
			
			for (TopologyNode node : nodes) {
				//only parents of the same business object type are handled
				if (node.getBusinessObjectTypeId() == topologyNode.getBusinessObjectTypeId()) {
					existingEdges = retriever.getContainmentEdges(topologyNode, node);
					if (existingEdges != null) {
						//if the edge(s) exists then delete
						manager.deleteTopologyEdge(existingEdges);
					}
				}
			}
			handleTopologyofRelatedCommunicationEdges(topologyNode,retriever);
			// The delete path ends here, so the policy check at the end runs only when a parent
			// relationship exists.
			return;
		}
		else {
			//try to see if there is edge 
			if (existingParentNode != null)
				existingEdges = retriever.getContainmentEdges(topologyNode,existingParentNode);
			boolean addEdge = false;
			if (existingEdges == null)
				addEdge = true;
			else if (existingEdges.size() == 0)
				addEdge = true;
			
			if (addEdge) {
				//no containment edge found
				//add new edge
				if(parentNode != null){
					// A parent node built just above takes precedence over a parent node found in
					// storage.
					existingParentNode = parentNode;
				}
				newEdge = addFictionalEdge(topologyNode,existingParentNode,EdgeType.CONTAINMENT);
				List<TopologyObject> edges = new ArrayList<TopologyObject>();
				((List) edges).add(newEdge);
				manager.createTopologyEdge(edges);
			}
			BusinessInteraction bi = null;
			bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
			//now save
			if (bi == null && topologyNode.getBusinessObjectTypeId() == BusinessObjectType.EquipmentDao.getValue()) {
				flushTransaction();
			}
		}
		handleTopologyofRelatedCommunicationEdges(topologyNode,retriever);
		RequestPolicyHelper.checkPolicy();
	}


	private void handleTopologyofRelatedCommunicationEdges(
			TopologyNode topologyNode, TopologyRetriever topologyRetriever) throws ValidationException {
		List<TopologyEdge> topologyEdges = topologyRetriever.getCommunicationEdgesForNode(topologyNode);
		for(TopologyEdge topEdge: topologyEdges){
			 // Each communication edge's own business object is run through updateTopology again,
			 // so those edges follow the containment that just changed.
			 TopologyObject topObj = getBusinessObject(topEdge.getBusinessObject().getReferenceId(), topEdge.getBusinessObjectTypeId())
					  .getBusinessObject(); 
			 updateTopology(topObj, false);
		}
	}

	
	protected void doProcessEquipment(TopologyNode topologyNode, Equipment equipment) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing doProcessEquipment");
		Equipment parentEquipment = null;
		if (equipment.getParentEquipment() != null)
			parentEquipment = equipment.getParentEquipment().getParentEquipment();	
		else if(equipment.getParentEquipmentHolders() !=null && equipment.getParentEquipmentHolders().size()>0){
			
				// Only the first holder relationship is used. When there are several, the set's
				// iteration order decides which parent is chosen.
				if (equipment.getParentEquipmentHolders().iterator().hasNext())
				{
					EquipmentHolder eqh =
							((EquipmentHolderEquipmentRel) equipment.getParentEquipmentHolders().iterator().next()).getEquipmentHolder();
					if (eqh != null)
						parentEquipment = eqh.getEquipment();
				}
		}	
		// No parent equipment, whether found directly or through the first holder, or a deleted
		// one, leads to removal of the existing containment edges.
		boolean checkDelete = false;
		if (parentEquipment == null)
			checkDelete = true;
		else if (parentEquipment.isDeleted()) {
			checkDelete = true;
		}
		if(!rebuildTopology){
		  doProcessTopologyNode(topologyNode,parentEquipment,checkDelete);
		  if (equipment.getPropertyLocation() != null)
			 addContainmentEdge(equipment.getPropertyLocation(), topologyNode);
		}
			
	}
	
	protected TopologyNode processNetwork(Network network) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing processNetwork");
		//find if it already exists
		TopologyNode node = findNode(network);
		// An existing network node is returned unchanged, whereas processNetworkNode returns null
		// in the same case.
		if (node != null)
			 return node; //do not update
		String name = network.getName();
		if (name == null)
			name = network.getId();
		TopologyNode topologyNode = buildNodeGeneral (
					name, 
					BusinessObjectType.NetworkDao.getValue(), 
					network.getEntityId());
		topologyNode = setNetworkDetail(topologyNode, network);
		//create node
		List<TopologyObject> nodes = new ArrayList<TopologyObject>();
		nodes.add(topologyNode);
		List<TopologyNode> nodeList = createNode(nodes);
		if(!rebuildTopology)
		   newObjects.put(network.getOid(),topologyNode);
		RequestPolicyHelper.checkPolicy();
		// createNode is given exactly one node, so the first element is the node that was created.
		return nodeList.get(0);
		
	}
	
	protected TopologyNode processNetworkNode(NetworkNode networkNode) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing processNetworkNode");
		//find if it already exists
		TopologyNode node = findNode(networkNode);
		// Callers get null, not the stored node, when the node already exists.
		if (node != null)
			 return null; //do not update
		String name = networkNode.getName();
		if (name == null)
			name = networkNode.getId();
		TopologyNode topologyNode = buildNodeGeneral (
					name, 
					BusinessObjectType.NetworkNodeDao.getValue(), 
					networkNode.getEntityId());
		topologyNode = setNetworkNodeDetail(topologyNode, networkNode);

		//create node
		List<TopologyObject> nodes = new ArrayList<TopologyObject>();
		nodes.add(topologyNode);
		List<TopologyNode> newNodes = createNode(nodes);
		if(!rebuildTopology)
			newObjects.put(networkNode.getOid(), topologyNode);
		RequestPolicyHelper.checkPolicy();
		return newNodes.get(0);
	}

	private void processPhysicalDeviceUpdate(PhysicalDevice physicalDevice)  throws ValidationException {
		if (debugEnabled)
  	      log.debug("", "Executing processPhysicalDeviceUpdate");
		//search for corresponding node
		TopologyNode topologyNode = findNode(physicalDevice);
		if (topologyNode == null) {
			log.validationError("topology.topologyNodeNotFound");
			return;
		}
		//has been added to place
		Set<PlacePhysicalDeviceRel> places = physicalDevice.getPlace();
		// A device that sits in a place or has a parent device is not top level. The place set is
		// expected to be non-null, even when it is empty.
		if (places.size() > 0  || physicalDevice.getParentPhysicalDevice() != null) {
			topologyNode.setIsTopLevelNode(false);
		} else {
			topologyNode.setIsTopLevelNode(true);
		}
		
		doProcessPhysicalDevice(topologyNode,physicalDevice);	
		RequestPolicyHelper.checkPolicy();
	}
	
	//create new node
	protected void processPhysicalDevice(PhysicalDevice physicalDevice)  throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing processPhysicalDevice");

		TopologyNode node = findNode(physicalDevice);
		if (node != null)
			 return; //do not update
		String name = physicalDevice.getName();
		if (name == null)
			name = physicalDevice.getId();
		TopologyNode topologyNode = buildNodeGeneral (
					name, 
					BusinessObjectType.PhysicalDeviceDao.getValue(), 
					physicalDevice.getEntityId());
		topologyNode = setPhysicalDeviceDetail(topologyNode, physicalDevice);
		doProcessPhysicalDevice(topologyNode,physicalDevice);		
		if(!rebuildTopology)
		  newObjects.put(physicalDevice.getOid(),topologyNode);
		RequestPolicyHelper.checkPolicy();
	}
	
	protected void doProcessPhysicalDevice(TopologyNode topologyNode, PhysicalDevice physicalDevice) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing doProcessPhysicalDevice");
		// Find parent physical device
		PhysicalDevicePhysicalDeviceRel parent = physicalDevice.getParentPhysicalDevice();
		//if parent exists, then create a mapping between this node and parent node
		boolean checkDelete = false;
		// A missing parent relationship or a deleted one both send doProcessTopologyNode down the
		// edge-removal path.
		if (parent == null) checkDelete = true; //do the delete check
		else if (parent.isDeleted()) {
			checkDelete = true;
		}
		PhysicalDevice parentPhysicalDevice = null;
		if (parent != null)
			parentPhysicalDevice = parent.getParentPhysicalDevice();
		if(!rebuildTopology){
		    doProcessTopologyNode(topologyNode, parentPhysicalDevice,checkDelete);	
		    //now check if the node is in a place
		    if (physicalDevice.getPropertyLocation() != null)
			  addContainmentEdge(physicalDevice.getPropertyLocation(), topologyNode);
		}
	}
	
	
	
	
	/**
	 * Despite their names, the arguments are nodes. The edge runs from the child to the parent and
	 * is typed TopologyOnly.
	 */
	public TopologyEdge addFictionalEdge(TopologyNode fromChildNodeId, TopologyNode toParentNodeId, EdgeType edgeType) {
		if (debugEnabled)
			log.debug("", "Executing addFictionalEdge");
		TopologyEdge edge = manager.makeTopologyEdge();
		edge.setEdgeType(edgeType);
		edge.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
		edge.setToNode(toParentNodeId);
		edge.setFromNode(fromChildNodeId);
		String fromName = fromChildNodeId.getName();
		if (fromName == null)
			fromName = fromChildNodeId.getId();
		String toName = toParentNodeId.getName();
		if (toName == null)
			toName = toParentNodeId.getId();
		// For example, a child named "R1" under a parent named "Shelf1" gives "R1-Shelf1". Because
		// newObjects is keyed by this name, a later edge between nodes with the same names
		// replaces the earlier entry.
		edge.setName(fromName + '-' + toName);
		if(!rebuildTopology)
		   ((HashMap) newObjects).put(edge.getName(),edge);
		return edge;
	}


	protected TopologyEdge processNetworkEdge(NetworkEdge nEdge) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing processNetworkEdge");
		//this is a comm edge
		// for network edges we have to get end node references from a different entity
		Set<NetNodeNetEdgeRel> nodes = nEdge.getNetworkNodes();
		TopologyNode nodeA = null;
		TopologyNode nodeB = null;

		// With one related node, nodeB stays null and no edge is built. With more than two, nodeB
		// ends up as the last node in iteration order.
		for (NetNodeNetEdgeRel nodeRel : nodes) {
			NetworkNode node = nodeRel.getNetworkNode();
			TopologyNode topNode = manager.findTopologyNodeByReference(node.getEntityId(), BusinessObjectType.NetworkNodeDao.getValue());
			if (topNode == null) {
				// This runs only when no stored node exists, so processNetworkNode does not hit
				// its already-exists null return here.
				topNode = processNetworkNode(node);
			}
			if (nodeA == null)	{
				nodeA = topNode;
			} else {
				nodeB = topNode;
			}
		}
		//now create an edge
		TopologyEdge edge = null;
		
		//only if both sides are found
		if (nodeA != null && nodeB != null) {
			String name = nEdge.getName();
			if (name == null)
				name = nEdge.getId();
			edge = buildEdgeGeneral (name, EdgeType.COMMUNICATION, nodeA, nodeB, null, null, BusinessObjectType.NetworkEdgeDao.getValue(), nEdge.getEntityId());
		}
		// A capacity record is made in every case, but it is attached only when an edge exists.
		TopEdgeAvailableCapacity capacity = PersistenceHelper.makeTopologyManager().makeTopEdgeAvailableCapacity();
		//set capacity
		capacity.setIsCapacityAvailable(true);
		capacity.setTopologyEdge(edge);
		
		ArrayList<TopEdgeAvailableCapacity> capacities = new ArrayList<TopEdgeAvailableCapacity>();
		capacities.add(capacity);
		if (edge != null)
			edge.setAvailableCapacity(capacities);
		edge = addEdgeGeometry(edge);
		if(!rebuildTopology)
		   ((HashMap) newObjects).put(nEdge.getOid(),edge);
		RequestPolicyHelper.checkPolicy();
		
		return edge;
	}
}
