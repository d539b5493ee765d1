package oracle.communications.inventory.api.topology;

import java.util.Collection;
import java.util.List;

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

/**
 * TopologyManager API interface should be used to get all the topology services.
 */
public interface TopologyManager {

	/**
	 * Makes a new TopEdgeAvailableCapacity object for the TopologyEdge.
	 * @return TopEdgeAvailableCapacity
	 */

	TopEdgeAvailableCapacity makeTopEdgeAvailableCapacity();

	/**
	 * Makes a new TopologyNode
	 * @return TopologyNode
	 */
	TopologyNode makeTopologyNode();

	/**
	 * Makes a new TopologyEdge
	 * @return TopologyEdge
	 */
	TopologyEdge makeTopologyEdge(); 

	/**
	 * Makes a new TopEdgeAssociation
	 * @return TopEdgeAssociation
	 */
	TopEdgeAssociation makeTopEdgeAssociation(); 

	/**
	 * Makes a new TopNodeAssociation
	 * @return TopNodeAssociation
	 */
	TopNodeAssociation makeTopNodeAssociation(); 

	/**
	 * Makes a new TopologyNodeSearchCriteria
	 * @return TopologyNodeSearchCriteria
	 */
	TopologyNodeSearchCriteria makeTopologyNodeSearchCriteria(); 

	/**
	 * Makes a new TopologyEdgeSearchCriteria
	 * @return TopologyEdgeSearchCriteria
	 */
	TopologyEdgeSearchCriteria makeTopologyEdgeSearchCriteria(); 

	/**
	 * 
	 * Creates topology nodes for the given objects. Provide a valid place object
	 * in the href object.
	 * 
	 * @param inHrefPlaceObjects
	 * @return List<TopologyNode>
	 * @throws ValidationException
	 */


	List<TopologyNode> createTopologyNode (Collection<TopologyObject>  inHrefPlaceObjects) throws ValidationException;

	/**
	 * Creates topology edges for the given capacity objects.
	 * 
	 * @param inCapacityTopoObjects
	 * @return List<TopologyEdge>
	 * @throws ValidationException
	 */


	List<TopologyEdge> createTopologyEdge (Collection<TopologyObject>  inCapacityTopoObjects) throws ValidationException ;


	/**
	 * Update a TopologyNode based on the object passed in
	 * @param inRestManNode
	 * @throws ValidationException
	 */

	void updateTopologyNode (TopologyNode inRestManNode) throws ValidationException;

	/**
	 * Update the topologyEdge based on the input information
	 * Used to update information about the capacity within the edge.
	 * @param inCapacityTopoObjects
	 * @throws ValidationException
	 */
	void updateTopologyEdge (Collection<TopologyObject>  inCapacityTopoObjects) throws ValidationException;

	/**
	 * 
	 * Delete Collection of topology node.
	 * @param inNodes
	 * @throws ValidationException
	 */

	void deleteTopologyNode (Collection<TopologyObject> inNodes) throws ValidationException;

	/**
	 * 
	 * Delete Collection of topology edge.
	 * @param inEdges
	 * @throws ValidationException
	 */

	<E extends TopologyObject> void deleteTopologyEdge (Collection<E> inEdges) throws ValidationException;

	/**
	 * Find edges based on the search criteria
	 * @param inCriteria
	 * @return Collection<TopologyEdge>
	 * @throws ValidationException
	 */

	Collection<TopologyEdge> findEdges (TopologyEdgeSearchCriteria inCriteria) throws ValidationException;

	/**
	 * get the base map names available
	 * @return list of base map names
	 * @throws ValidationException
	 */
	List<String> findBaseMaps() throws ValidationException;

	/**
	 * get default map zoom, latitude and longitude
	 * @return list of default map settings
	 * @throws ValidationException
	 */

	List<String> getDefaultMapSettings() throws ValidationException;

	/**
	 * based on input object return what would be the center 
	 * point in the map to use when using this feature in a map
	 * 
	 * @param inRestMan
	 * @return List<Double>
	 * @throws ValidationException
	 */

	List<Double> getMapCenterCoordinates (TopologyObject inRestMan) throws ValidationException;

	/**
	 * Find nodes based on the search criteria
	 * @param inSearchCriteria
	 * @return Collection<TopologyNode>
	 * @throws ValidationException
	 */

	Collection<TopologyNode> findNodes (TopologyNodeSearchCriteria inSearchCriteria) throws ValidationException;

	/**
	 * Find topology edge based on internal Id or external id
	 * 
	 * @param inTop
	 * @return TopologyEdge
	 * @throws ValidationException
	 */

	TopologyEdge findTopologyEdge (TopologyObject inTop) throws ValidationException;

	/**
	 * 
	 * Find topology node based on internal Id or external id
	 * @param inTop
	 * @return TopologyNode
	 * @throws ValidationException
	 */
	TopologyNode findTopologyNode(TopologyObject inTop) throws ValidationException;

	/**
	 * Start from a node and show all the TopologyObject in place of the topology
	 * @param inNode
	 * @return List<TopologyObject>
	 * @throws ValidationException
	 */

	List<TopologyObject> findTopologyEdgeFromNode(TopologyNode inNode) throws ValidationException;

	/**
	 * Find TopologyNode based on the referenced object id and its type
	 * @param inId
	 * @param inType
	 * @return TopologyNode
	 * @throws ValidationException
	 */

	TopologyNode findTopologyNodeByReference(long inId, long inType) throws ValidationException;

	/**
	 * Find the highest place nodes
	 * @return list place nodes
	 */
	List<TopologyNode> findHighestPlaceTopologyNodes() throws ValidationException;

	/**
	 * Find all direct child locations for the given input location
	 * @return list child nodes
	 */
	List<TopologyNode> findChildNodes(String inId) throws ValidationException;

	/**
	 * Find all parent heirarchy locations for the given input location
	 * @param inId
	 * @return list parent nodes
	 */
	List<TopologyNode> findParentNodes(String inId) throws ValidationException;
	
	/**
	 * Find topology edges that match a JPQL filter on the edge "o" (for example
	 * "o.fromNode = :pNode"), with the filter's parameter names and their values in the same order.
	 * 
	 * @param params the parameter names of the filter
	 * @param values the parameter values, such as nodes
	 * @param filterStr the filter
	 * @return List<TopologyEdge>
	 */
	List<TopologyEdge> findTopologyEdge(List<String> params, List<Object> values, StringBuilder filterStr);
	
	/**
	 * get all top level edges
	 * @return list TopologyEdge
	 * @throws ValidationException
	 */
	List<TopologyEdge> getTopLevelEdges() throws ValidationException;

	/**
	 * get all edges for an expanded node
	 * @return list TopologyEdge
	 * @throws ValidationException
	 */
	List<TopologyEdge> getEdgesForExpandedNode(String inNodeTopId, List<String> inChildPlaceIds) throws ValidationException;
	
	/**
	 * get all edges for a collapsed node
	 * @return list TopologyEdge
	 * @throws ValidationException
	 */
	List<TopologyEdge> getEdgesForCollapsedNode(String inNodeTopId, List<String> inChildIds) throws ValidationException;
	
	/**
	 * get all hierarchy of places
	 * @return list of TopologyNodes that represent place
	 * @throws ValidationException
	 */
	List<TopologyNode> getPlaceHeirarchyUp(String inTopId) throws ValidationException;
	
	/**
	 * get the topology nodes used to expand the given place node
	 * @return list of TopologyNode
	 * @throws ValidationException
	 */
	List<TopologyNode> getTopologyNodesForExpansion (String inPlaceTopNodeId) throws ValidationException;

	/**
	 * get TopologyNode by id.
	 *
	 * @return TopologyNode
	 * @throws ValidationException
	 */
	TopologyNode getTopologyNode(String inId) throws ValidationException;

	/**
	 * get TopologyEdge by id.
	 *
	 * @return TopologyEdge
	 * @throws ValidationException
	 */
	TopologyEdge getTopologyEdge(String inId) throws ValidationException;
	
	/**
	 * 
	 * Delete Collection of topology profile node.
	 * @param inTopologyProfileNodes
	 * @throws ValidationException
	 */

	void deleteTopologyProfileNodes(
			Collection<TopologyProfileNode> inTopologyProfileNodes) throws ValidationException;
	
	/**
	 * 
	 * Delete Collection of topology profile edge.
	 * @param inTopologyProfileEdge
	 * @throws ValidationException
	 */

	void deleteTopologyProfileEdges(
			Collection<TopologyProfileEdge> inTopologyProfileEdge) throws ValidationException;
	
	/**
	 * 
	 * Update Collection of topology profile node.
	 * @param inTopologyProfileNodes
	 * @throws ValidationException
	 */

	List<TopologyProfileNode> updateTopologyProfileNodes(
			Collection<TopologyProfileNode> inTopologyProfileNodes) throws ValidationException;
	
	/**
	 * Makes a new TopologyProfileNode
	 * @return TopologyProfileNode
	 */
	TopologyProfileNode makeTopologyProfileNode(); 
	
	/**
	 * Makes a new TopologyProfileEdge
	 * @return TopologyProfileEdge
	 */
	TopologyProfileEdge makeTopologyProfileEdge(); 
	
	/**
	 * Makes a new TopologyProfile
	 * @return TopologyProfile
	 */
	TopologyProfile makeTopologyProfile(); 
	
	/**
	 * get the TopologyProfile for the given configuration id.
	 */
	TopologyProfile getTopologyProfileForConfiguration(long inID) throws ValidationException;
	
	/**
	 * Delete the TopologyProfile with the given id.
	 */
	void deleteTopologyProfile(Long inId) throws ValidationException;
	
	/**
	 * Determines if pipe spec has create edge option not none.
	 *
	 * @return true or false
	 * @throws ValidationException
	 */
	boolean isCreateEdgeTrue(PipeSpecification inPipeSpec) throws ValidationException;

}
