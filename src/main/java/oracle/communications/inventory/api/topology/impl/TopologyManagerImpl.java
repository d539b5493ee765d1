package oracle.communications.inventory.api.topology.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.TopEdgeAssociation;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopNodeAssociation;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.TopologyProfile;
import oracle.communications.inventory.api.entity.TopologyProfileEdge;
import oracle.communications.inventory.api.entity.TopologyProfileNode;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyEdgeSearchCriteria;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.TopologyNodeSearchCriteria;
import oracle.communications.inventory.api.topology.utils.TopologyUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Class to implement the TopologyManager
 *
 */
public class TopologyManagerImpl extends BaseInvManager implements
		TopologyManager {

	protected static Log log = LogFactory.getLog(TopologyManager.class);
	/**
	 * The debug level is read once, when this manager is built, so a later change to the log level
	 * does not switch the debug messages below on or off.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	
	/**
	 * Creates TopEdgeAvailableCapacity
	 * @return TopEdgeAvailableCapacity
	 */
	@Override
	public TopEdgeAvailableCapacity makeTopEdgeAvailableCapacity() {
		if (debugEnabled) {
			log.debug("", new Object[] { "Executing makeTopEdgeAvailableCapacity" });
		}
		return makeEntity(TopEdgeAvailableCapacity.class);
	}

	
	/**
	 * Creates TopologyNode
	 * @return TopologyNode
	 */
	@Override
	public TopologyNode makeTopologyNode() {
		if (debugEnabled) {
			log.debug("", new Object[] { "Executing makeTopologyNode" });
		}
		return makeEntity(TopologyNode.class);
	}

	/**
	 * Creates TopologyEdge
	 * @return TopologyEdge
	 */
	@Override
	public TopologyEdge makeTopologyEdge() {
		if (debugEnabled) {
			log.debug("", new Object[] { "Executing makeTopologyEdge" });
		}
		return makeEntity(TopologyEdge.class);
	}

	
	/**
	 * Creates TopEdgeAssociation
	 * @return TopEdgeAssociation
	 */
	@Override
	public TopEdgeAssociation makeTopEdgeAssociation() {
		if (debugEnabled) {
			log.debug("", new Object[] { "Executing makeTopEdgeAssociation" });
		}
		return makeEntity(TopEdgeAssociation.class);
	}
	
	/**
	 * Creates TopNodeAssociation
	 * @return TopNodeAssociation
	 */
	@Override
	public TopNodeAssociation makeTopNodeAssociation() {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing makeTopNodeAssociation"});
		}
		return makeEntity(TopNodeAssociation.class);
	}
	
	/**
	 * Creates TopologyNodeSearchCriteria
	 * @return TopologyNodeSearchCriteria
	 */
	@Override
	public TopologyNodeSearchCriteria makeTopologyNodeSearchCriteria() {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing makeTopologyNodeSearchCriteria"});
		}
		return new TopologyNodeSearchCriteriaImpl();
	}
	
	/**
	 * Creates TopologyEdgeSearchCriteria
	 * @return TopologyEdgeSearchCriteria
	 */
	@Override
	public TopologyEdgeSearchCriteria makeTopologyEdgeSearchCriteria() {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing makeTopologyEdgeSearchCriteria"});
		}
		return new TopologyEdgeSearchCriteriaImpl();
	}
	
	/**
	 * Creates specified list of TopologyNode
	 * 
	 * @param nodes List of TopologyObject
	 * @return List of TopologyNode
	 * @exception ValidationException if validation failed
	 */
	@Override
	public List<TopologyNode> createTopologyNode(Collection<TopologyObject> nodes) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing createTopologyNode"});
		}
		try {
			// A null or empty collection is reported as a validation error before any node is
			// looked up or created.
			if (nodes == null || nodes.isEmpty())
				log.validationException("topology.topologyObjectListIsNull",new IllegalArgumentException());
			
			List<TopologyNode> returnList = new ArrayList<TopologyNode>();
			for (TopologyObject resource : nodes) {
				// Every element must be a TopologyNode; any other TopologyObject in the collection
				// makes this cast throw ClassCastException.
				TopologyNode node = (TopologyNode)resource;
				returnList.add(createTopologyNodeGeneric(node,resource.getEntityId()));
			}
			return returnList;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * create TopologyNode 
	 * @param topologyNode
	 * @param refId resource id
	 * @return Created TopologyNode
	 * @throws ValidationException whenever validation fails
	 */
	private TopologyNode createTopologyNodeGeneric(TopologyNode topologyNode,long refId) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing createTopologyNodeGeneric"});
		}
		try{
			// A node that already exists for this object is returned as is, so passing the same
			// object twice yields one stored node rather than two.
			TopologyNode findNode = findTopologyNode(topologyNode);
			if(findNode != null)
				return findNode;
			else {
				// A caller-supplied id is kept; only a node without one gets the next value of the
				// TopologyNode sequence, stored as its decimal string.
				if (topologyNode.getId() == null) {
					topologyNode.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(TopologyNode.class))));
				}
				topologyNode = createEntity(topologyNode, false);
			}
			
			return topologyNode;
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Creates TopologyEdge.
	 * 
	 * @param edges list of TopologyObjects
	 * @return List of TopologyEdges
	 * @throws ValidationException Whenever validation fails
	 */
	@Override
	public List<TopologyEdge> createTopologyEdge(Collection<TopologyObject> edges) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing createTopologyEdge"});
		}
		try {
			// A null or empty collection is reported as a validation error before any edge is
			// looked up or created.
			if (edges == null || edges.isEmpty())
				log.validationException("topology.topologyObjectListIsNull",new IllegalArgumentException());  
			
			List<TopologyEdge> returnList = new ArrayList<TopologyEdge>();
			for (TopologyObject resource : edges) {
				// Elements that are not TopologyEdge are passed over and do not appear in the
				// returned list.
				if(resource instanceof TopologyEdge){
					TopologyEdge findEdge = findTopologyEdge(resource);
					// An edge that is already stored is returned in place of a new one, keeping
					// the result one entry per matched input.
					if(findEdge != null){
						returnList.add(findEdge);
						continue;
					}else{
						TopologyEdge edge = (TopologyEdge)resource;
						TopologyEdge existingEdge = null;
						// The type of the from node decides which existing edge may be reused: a
						// logical device's edge to a network location or NEC, or a physical
						// device's or equipment's edge to a property location. For any other type
						// no lookup is made and a new edge is always created.
						if(edge.getFromNode().getBusinessObjectTypeId() ==  BusinessObjectType.LogicalDeviceDao.getValue()){
							existingEdge = TopologyUtils.findEdgeToNetworkLocationOrNEC(edge);
						}
						if(edge.getFromNode().getBusinessObjectTypeId() ==  BusinessObjectType.PhysicalDeviceDao.getValue()){
							existingEdge = TopologyUtils.findEdgeToPropertyLocation(edge);
						}
						if(edge.getFromNode().getBusinessObjectTypeId() ==  BusinessObjectType.EquipmentDao.getValue()){
							existingEdge = TopologyUtils.findEdgeToPropertyLocation(edge);
						}
						// A matching edge is moved to the new to node and given the new name, then
						// updated in place instead of a second edge being created.
						if(existingEdge != null){
							existingEdge.setToNode(edge.getToNode());
							existingEdge.setName(edge.getName());
							returnList.add(updateEntity(existingEdge));
							continue;
						}
							
						if (edge.getId() == null) {
							edge.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(TopologyEdge.class))));
						}
						// An edge without a name takes its id, so an edge created here always has
						// a name; for example, an edge given sequence value 1042 is named "1042".
						if (edge.getName() == null) {
							edge.setName(edge.getId());
						}
						createEntity(edge, false);
						returnList.add(edge);
					}
				}
			}
			return returnList;
		} finally {
			// The policy check runs in finally, so it happens on every exit, including when
			// validation or persistence throws.
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Updates parent node 
	 * 
	 * @param edge TopologyEdge
	 * @param childAddStatus
	 * @throws ValidationException whenever validation fails
	 */
	private void updateParentNode(TopologyEdge edge, boolean childAddStatus)
			throws ValidationException {

		try {
			TopologyNode parentNode = edge.getToNode();
			if (parentNode != null) {
				// Adding a child raises the parent's child count by one; removing one lowers it
				// only while it is above zero, so the count never goes negative.
				if (childAddStatus) {
					int childCount = parentNode.getChildCount();
					parentNode.setChildCount(childCount + 1);

					updateTopologyNode(parentNode);
					attach(parentNode);
				} else {
					int childCount = parentNode.getChildCount();
					if (childCount > 0) {
						parentNode.setChildCount(childCount - 1);

						updateTopologyNode(parentNode);
						attach(parentNode);
					}

				}
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Updates TopologyNode
	 * @param topNode
	 */
	@Override
	public void updateTopologyNode(TopologyNode topNode) {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing updateTopologyNode"});
		}
		if(topNode != null){
			// A detached node is attached first, and the attached instance is the one updated.
			if(isDetached(topNode)){
				topNode = attach(topNode);
			}
			updateEntity(topNode,false);
		}
	}
	
	/**
	 * Updates edge
	 * @param edges List of edges
	 * @exception ValidationException whenever validation fails
	 */
	@Override
	public void updateTopologyEdge(Collection<TopologyObject> edges) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing updateTopologyEdge"});
		}
		try{
			if(edges == null || edges.isEmpty())
				log.validationException("topology.topologyListIsNull", new IllegalArgumentException());
			
			for(TopologyObject edge:edges){
				// Every element must be a TopologyEdge; any other TopologyObject makes this cast
				// throw ClassCastException.
				TopologyEdge topEdge = (TopologyEdge)edge;
				if(isDetached(topEdge)){
					topEdge = attach(topEdge);
				}
				updateEntity(topEdge,false);
			}
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	

	/**
	 * Deletes TopologyNode
	 * @param nodes List of TopologyObject
	 * @exception ValidationException whenever validation fails
	 */
	@Override
	public void deleteTopologyNode(Collection<TopologyObject> nodes)
			throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing deleteTopologyNode"});
		}
		// The finder is made before the try so the finally block can always close it.
		Finder finder = PersistenceHelper.makeFinder();
		try {
			if (nodes == null || nodes.isEmpty()) {
				log.validationException("topology.topologyListIsNull", new IllegalArgumentException());
			}
			for (TopologyObject resource : nodes) {
				if(resource instanceof TopologyNode){
					// Each node is reloaded by id, so the id must match a stored node; with no
					// match, next() throws NoSuchElementException.
					TopologyNode node = finder.findById(TopologyNode.class, resource.getId()).iterator().next();
					// Nodes already deleted are skipped, so a node listed twice is deleted only
					// once.
					if (!isDeleted(node)) {
						// Profile nodes pointing at this node are unlinked before it is deleted,
						// so none is left referring to a removed node.
						clearTopologyProfileNode(node);
						deleteEntity(node);
					}
				} else{
					// Any object that is not a TopologyNode is treated as the owner of a node;
					// that node and all of its edges are removed.
					deleteNodeForDevice(resource);
				}
			}
		} finally {
			if (finder != null) {
				finder.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
	}


	/**
	 * delete associated TopologyNode for a device, together with its edges
	 * @param topObject
	 * @throws ValidationException whenever validation fails
	 */
	private void deleteNodeForDevice(TopologyObject topObject)
			throws ValidationException {
		try{
			TopologyNode node = findTopologyNode(topObject);
			if (node != null) {
				TopologyRetriever topologyRetriever = new TopologyRetriever();
				List<TopologyEdge> topEdges = topologyRetriever.findTopologyEdgesForTopologyNode(node);
				if (topEdges != null) {
					// All edges of the node are deleted before the node itself, each first
					// unlinked from the profile edges that refer to it.
					for (TopologyEdge topEdge : topEdges) {
						clearTopologyProfileEdge(topEdge);
						deleteEntity(topEdge);
					}
				}
				if (!isDeleted(node)) {
					clearTopologyProfileNode(node);
					deleteEntity(node);
				}
			}
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Find Edges based on TopologyEdgeSearchCriteria
	 * @param criteria TopologyEdgeSearchCriteria
	 * @return List of TopologyEdge
	 * @throws ValidationException when validation fails
	 */
	@Override
	public Collection<TopologyEdge> findEdges(TopologyEdgeSearchCriteria criteria)
			throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findEdges"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.findEdges(criteria);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	
	
	/**
	 * Find Base maps
	 * @return List of base maps
	 * @throws ValidationException when validation fails
	 */
	@Override
	public List<String> findBaseMaps() throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findBaseMaps"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.findBaseMaps();
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Get the map center coordinates, computed as the centroid of the parent node
	 * @param parentObject
	 * @return List of center coordinates as Double, or null if no node is found
	 * @throws ValidationException when validation fails
	 */
	@Override
	public List<Double> getMapCenterCoordinates(TopologyObject parentObject) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing getMapCenterCoordinates"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			TopologyNode parentNode = topologyRetriever.findTopologyNode(parentObject);
			// When the object has no topology node, null is returned rather than an empty list.
			if(parentNode == null)
				return null;
			List<Double> centerCoords = new ArrayList<Double>();
			TopologyUtils topUtils = new TopologyUtils();
			centerCoords = topUtils.computeParentCentroid(parentNode);
			return centerCoords;
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * get default map settings
	 * @return List of map settings
	 * @throws ValidationException 
	 */
	@Override
	public List<String> getDefaultMapSettings() throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing getDefaultMapSettings"});
		}
		try{
		TopologyRetriever topologyRetriever = new TopologyRetriever();
		return topologyRetriever.getDefaultMapSettings();
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Find TopologyNodes based on TopologyNodeSearchCriteria
	 * @param criteria TopologyNodeSearchCriteria
	 * @return List of TopologyNode
	 * @exception ValidationException whenever validation fails
	 */
	@Override
	public Collection<TopologyNode> findNodes(TopologyNodeSearchCriteria criteria)
			throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findNodes"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.findNodes(criteria);
		}finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	

	/**
	 * finds TopologyEdge
	 * @param edge
	 * @return TopologyEdge
	 * @exception ValidationException whenever validation fails
	 */
	@Override
	public TopologyEdge findTopologyEdge(TopologyObject edge) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findTopologyEdge"});
		}
		try{
			if(edge == null)
				log.validationException("topologyEdge.topologyObjectIsNull", new IllegalArgumentException());
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.findTopologyEdge(edge);
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	

	/**
	 * Deletes the given edges
	 * 
	 * @param edges List of TopologyObject
	 */
	@Override
	public <E extends TopologyObject> void deleteTopologyEdge(Collection<E> edges)
			throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing deleteTopologyEdge"});
		}
		Finder finder = PersistenceHelper.makeFinder();
		try {
			// A null or empty collection is reported as a validation error before any edge is
			// looked up.
			if (edges == null || edges.isEmpty()) {
				log.validationException("topology.topologyObjectListIsNull", new IllegalArgumentException());
			}
			
			for (TopologyObject resource : edges) {
				if(resource instanceof TopologyEdge){
					// A TopologyEdge is reloaded by id; any other object is mapped to its edge
					// through findTopologyEdge.
					Iterator<?> found = finder.findById(TopologyEdge.class, resource.getId()).iterator();
					TopologyEdge edge = found.hasNext() ? (TopologyEdge) found.next() : null;
					// Edges that are missing or already deleted are skipped, so a repeated entry
					// is deleted only once.
					if (edge != null && !isDeleted(edge)) {
						clearTopologyProfileEdge(edge);
						deleteEntity(edge);
					}
				} else{
					TopologyEdge edge = findTopologyEdge(resource);
					if (edge != null && !isDeleted(edge)) {
						clearTopologyProfileEdge(edge);
						deleteEntity(edge);
					}
				}
			}
		} finally {
			if (finder != null) {
				finder.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
	}
	


	/**
	 * find TopologyNode
	 * @param node
	 * @return TopologyNode
	 * @exception ValidationException whenever validation fails
	 */
	@Override
	public TopologyNode findTopologyNode(TopologyObject node) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findTopologyNode"});
		}
		try{
			if(node == null)
				log.validationException("topologyNode.topologyObjectIsNull",new IllegalArgumentException());
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.findTopologyNode(node);
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Get all the parent place nodes for the specified node Id
	 * @param childNodeId
	 * @return List of parent nodes
	 * @exception ValidationException if validation fails
	 */
	@Override
	public List<TopologyNode> getPlaceHeirarchyUp(String childNodeId) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing getPlaceHeirarchyUp"});
		}
		try{
			List<TopologyNode> heirarchy = new ArrayList<TopologyNode>();
			List<TopologyNode> parents = findParentNodes(childNodeId);
			TopologyNode lastParent = null;
			// The walk climbs one level per pass, following only the first place node among each
			// level's parents. For example, if C has parents [D (not a place), B (place)] and B
			// has parent A (place) with no parents of its own, the result is [B, A], nearest
			// first.
			while (parents.size() > 0) {
				lastParent = null;
				for (TopologyNode parent : parents) {
					if (parent.getPlaceNode()) {
						heirarchy.add(parent);
						lastParent = parent;
						break;
					}
				}
				// stop when no place node is found among the parents
				if (lastParent == null) {
					break;
				}
				parents = findParentNodes(lastParent.getId());
			}
			return heirarchy;
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * find topology node by resourceid and type
	 * @param referenceId resource id
	 * @param typeId generic type id
	 * @return TopologyNode
	 */
	@Override
	public TopologyNode findTopologyNodeByReference(long referenceId,long typeId) {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findTopologyNodeByReference"});
		}
		TopologyRetriever topologyRetriever = new TopologyRetriever();
		return topologyRetriever.findTopologyNodeByReference(referenceId, typeId);
	}
	
	/**find Topology edges matching the given filter
	 * @param params parameters
	 * @param values values
	 * @param filterStr filter
	 * @return List of TopologyEdge
	 */
	@Override
	public List<TopologyEdge> findTopologyEdge(List<String> params, List<Object> values, StringBuilder filterStr) {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findTopologyEdge"});
		}
		TopologyRetriever topologyRetriever = new TopologyRetriever();
		return topologyRetriever.findTopologyEdge(params, values, filterStr);
	}
	
	/**
	 * Find topology edges for the specified from node
	 * 
	 * @param fromNode TopologyNode
	 * @return List of TopologyEdge
	 * @exception ValidationException whenver validation fails
	 */
	@Override
	public List<TopologyObject> findTopologyEdgeFromNode(TopologyNode fromNode) throws ValidationException{
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findTopologyEdgeFromNode"});
		}
		TopologyRetriever topologyRetriever = new TopologyRetriever();
		List<TopologyObject> topologyEdges = new ArrayList<TopologyObject>();
		// The edges are copied into a new list only to return them typed as TopologyObject.
		topologyEdges.addAll(topologyRetriever.getEdges(fromNode, null));
		return topologyEdges;
	}
	
	
	/**
	 * Finds highest place topology nodes
	 * @return List of place topology nodes
	 * @throws ValidationException 
	 */
	@Override
	public List<TopologyNode> findHighestPlaceTopologyNodes() throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findHighestPlaceTopologyNodes"});
		}
		TopologyRetriever topologyRetriever = new TopologyRetriever();
		return topologyRetriever.findHighestPlaceTopologyNodes();
	}
	
	/**
	 * finds parent nodes for given child node
	 * @param childNodeId
	 * @return List of TopologyNode
	 * @throws ValidationException 
	 */
	@Override
	public List<TopologyNode> findParentNodes(String childNodeId) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findParentNodes"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.findParentNodes(childNodeId);
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * find child nodes for given node
	 * @param topNodeId
	 * @return List of TopologyNode
	 * @throws ValidationException
	 */
	@Override
	public List<TopologyNode> findChildNodes(String topNodeId)throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing findChildNodes"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.findChildNodes(topNodeId);
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
		
	}
	

	/**
	 * Get the top level edges.
	 * @return List of TopologyEdge
	 * @exception ValidationException whenever validation fails
	 */
	@Override
	public List<TopologyEdge> getTopLevelEdges() throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing getTopLevelEdges"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.getTopLevelEdges();
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	
	/**
	 * Gets all edges for specified expanded node.
	 * @param expandedNodeId
	 * @param nonExpandedNodeIds
	 * @return List of TopologyEdge
	 * @throws ValidationException whenever validation fails
	 */
	@Override
	public List<TopologyEdge> getEdgesForExpandedNode(String expandedNodeId, List<String> nonExpandedNodeIds)throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing getEdgesForExpandedNode"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.getEdgesForExpandedNode(expandedNodeId, nonExpandedNodeIds);
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Gets all edges for specified collapsed node.
	 * @param collapsedNodeId
	 * @param nonExpandedNodeIds
	 * @return List of TopologyEdge
	 * @throws ValidationException whenever validation fails
	 */
	@Override
	public List<TopologyEdge> getEdgesForCollapsedNode( String collapsedNodeId,List<String> nonExpandedNodeIds) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing getEdgesForExpandedNode"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.getEdgesForCollapsedNode(collapsedNodeId, nonExpandedNodeIds);
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Gets all TopologyNode for expansion
	 * @param topNodeId
	 * @return List of TopologyNode
	 * @throws ValidationException whenever validation fails 
	 */
	@Override
	public List<TopologyNode> getTopologyNodesForExpansion(String topNodeId) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing getTopologyNodesForExpansion"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.getTopologyNodesForExpansion(topNodeId);
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Gets the TopologyNode for the given topology node id
	 * @param id
	 * @return TopologyNode
	 * @throws ValidationException
	 */
	@Override
	public TopologyNode getTopologyNode( String id )throws ValidationException{
		if(debugEnabled){
			log.debug("", new Object[]{"Executing getTopologyNode"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.getTopologyNode(id);
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Gets the TopologyEdge for the given topology edge id
	 * @param id
	 * @return TopologyEdge
	 * @throws ValidationException
	 */
	@Override
	public TopologyEdge getTopologyEdge( String id ) throws ValidationException{
		if(debugEnabled){
			log.debug("", new Object[]{"Executing getTopologyEdge"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.getTopologyEdge(id);
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Creates TopologyProfileNode
	 * @return TopologyProfileNode
	 */
	@Override
	public TopologyProfileNode makeTopologyProfileNode() {
		if (debugEnabled) {
			log.debug("", new Object[] { "Executing makeTopologyProfileNode" });
		}
		return makeEntity(TopologyProfileNode.class);
	}
	
	/**
	 * Creates TopologyProfileEdge
	 * @return TopologyProfileEdge
	 */
	@Override
	public TopologyProfileEdge makeTopologyProfileEdge() {
		if (debugEnabled) {
			log.debug("", new Object[] { "Executing makeTopologyProfileEdge" });
		}
		return makeEntity(TopologyProfileEdge.class);
	}
	
	/**
	 * Creates TopologyProfile
	 * @return TopologyProfile
	 */
	@Override
	public TopologyProfile makeTopologyProfile() {
		if (debugEnabled) {
			log.debug("", new Object[] { "Executing makeTopologyProfile" });
		}
		return makeEntity(TopologyProfile.class);
	}
	
	/**
	 * Deletes TopologyProfileNodes
	 * @param nodes Collection of TopologyProfileNodes
	 */
	@Override
	public void deleteTopologyProfileNodes(Collection<TopologyProfileNode> nodes)throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing deleteTopologyProfileNodes"});
		}
		// Each profile node is refreshed and deleted on its own; a failure is logged and the loop
		// goes on, so one bad node does not stop the rest, and no error reaches the caller.
		for (TopologyProfileNode tpNode : nodes) {
			try {
				tpNode = refresh(tpNode);
				deleteEntity(tpNode);
				
			} catch (Exception e) {
				log.error("topology.deleteNodeError", tpNode.getName());
			}
		}
	}
	
	/**
	 * Deletes TopologyProfileEdges
	 * @param edges Collection of TopologyProfileEdges
	 */
	@Override
	public void deleteTopologyProfileEdges(Collection<TopologyProfileEdge> edges) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing deleteTopologyProfileEdges"});
		}
		// Each profile edge is refreshed and deleted on its own; a failure is logged and the loop
		// goes on, and no error reaches the caller.
		for (TopologyProfileEdge edge : edges) {
			try {
				edge = refresh(edge);
				deleteEntity(edge);
			} catch (Exception e) {
				log.error("topology.deleteEdgeError", e, edge.getName());
			}
		}
	}
	
	
	/**
	 * Updates the given TopologyProfileNodes
	 */
	@Override
	public List<TopologyProfileNode> updateTopologyProfileNodes(Collection<TopologyProfileNode> topologyProfileNodes) throws ValidationException {
		if(debugEnabled){
			log.debug("", new Object[]{"Executing updateNetworkNodes"});
		}
		// Only nodes that were updated without error are returned; for example, if 3 nodes are
		// passed and 1 fails, the list holds 2, and the failed node is only logged.
		List<TopologyProfileNode> results = new ArrayList<TopologyProfileNode>();
		for(TopologyProfileNode node:topologyProfileNodes){
			try{
				node = updateEntity(node);
				results.add(node);
				
			}catch(Exception e){
				log.error("topology.updateError", e, new Object[]{ " Error updating :".concat(node.getName())});
			}
		}
		
		return results;
	}
	
	/**
	 * Gets TopologyProfile for specified configuration.
	 * @param jdoid configuration id
	 * @return TopologyProfile
	 * @exception ValidationException whenever validation fails
	 */
	@Override
	public TopologyProfile getTopologyProfileForConfiguration( long jdoid )throws ValidationException{
		if(debugEnabled){
			log.debug("", new Object[]{"Executing getTopologyProfileForConfiguration"});
		}
		try{
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			return topologyRetriever.getTopologyProfileForConfiguration(jdoid);
		}finally{
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Clear the topology profile nodes' reference with this topology node
	 *  
	 * @param node topology node
	 */
	public void clearTopologyProfileNode(TopologyNode node) {
		// A null node does nothing. Any error while unlinking is logged and not thrown, so a
		// caller that goes on to delete the node does so even if unlinking failed.
		Finder finder = null;
        try {
        	if(node != null){
        		finder = PersistenceHelper.makeFinder();
           		finder.setResultClass(TopologyProfileNode.class);
                // The node is bound as a query parameter, so every profile node that refers to it
                // is found and unlinked.
                finder.setJPQLFilter("o.topologyNode = :pTopoNode");
                finder.setParameters(new String[] { "pTopoNode" }, new Object[] { node });
                Collection<TopologyProfileNode> profileNodes = finder.findMatches();
                // Unlinking sets each profile node's reference to null and updates it; the profile
                // nodes themselves are kept.
                if(!Utils.isEmpty(profileNodes)){
                	for(TopologyProfileNode pNode : profileNodes){
                		pNode.setTopologyNode(null);
                		updateEntity(pNode);
                	}
                }
        	}
        }
        catch(Exception ve){
        	log.error("", ve.getMessage());
        }
        finally {
            if(finder != null){
            	finder.close();
            }
        }
	}

	/**
	 * Clear the topology profile edges' reference with this topology edge
	 *  
	 * @param edge topology edge
	 */
	public void clearTopologyProfileEdge(TopologyEdge edge) {
		// A null edge does nothing. Any error while unlinking is logged and not thrown, so the
		// caller's delete still goes ahead.
		Finder finder = null;
        try {
            if(edge != null){
            	finder = PersistenceHelper.makeFinder();
                finder.setResultClass(TopologyProfileEdge.class);
                finder.setJPQLFilter("o.topologyEdge = :pTopoEdge");
                finder.setParameters(new String[] { "pTopoEdge" }, new Object[] { edge });
                Collection<TopologyProfileEdge> profileEdges = finder.findMatches();
                // Each matching profile edge is unlinked and updated, not deleted.
                if(!Utils.isEmpty(profileEdges)){
                	for(TopologyProfileEdge pEdge : profileEdges){
                		pEdge.setTopologyEdge(null);
                		updateEntity(pEdge);
                	}
                }
            }
        }
        catch(Exception ve){
        	log.error("", ve.getMessage());
        }
        finally {
            if(finder != null){
            	finder.close();
            }
        }
	}
	
	@Override
	public void deleteTopologyProfile(Long scvEntityId) throws ValidationException{
		// When the configuration has no topology profile, nothing is deleted.
		TopologyProfile topologyProfile = getTopologyProfileForConfiguration(scvEntityId);
		if(topologyProfile != null){
			deleteEntity(topologyProfile);
		}
	}
	
	
	@Override
	public boolean isCreateEdgeTrue(PipeSpecification pipeSpec) throws ValidationException {
		// Whether an edge is created for a pipe specification is decided by the topology mapper,
		// not by this manager.
		return PersistenceHelper.makeTopologyMapper().createEnabledByPipesTopologyEdge(pipeSpec);
	}
}
