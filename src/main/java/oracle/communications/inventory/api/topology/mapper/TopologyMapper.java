package oracle.communications.inventory.api.topology.mapper;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeDirectionality;
import oracle.communications.inventory.api.entity.PipeDirectionalityPipePipeTPRelRel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.topology.container.BusinessObjectData;
import oracle.communications.inventory.api.topology.utils.TopologyMessage;

/**
 * This mapper class is the main external interface for managing Topology. It will be responsible for a lot of the utility and maintenance of topology data. 
 * 
 *
 */
public interface TopologyMapper {

	/**
	 * Call responsible for handling an event for specified object.
	 *	
	 * @param allObjects
	 * @param action
	 */
	public void handleEvent(Collection<TopologyObject> allObjects, String action) throws ValidationException;
	
	/**
	 * Call reponsible for creating a topology representation for a specified object.
	 * 
	 * @param o
	 * 
	 * @throws ValidationException
	 */
	public void createTopology(TopologyObject o, Boolean commit) throws ValidationException;
	
	/**
	 * Call reponsible for updating a topology representation for a specified object.
	 * 
	 * @param o
	 * 
	 * @throws ValidationException
	 */
	public void updateTopology(TopologyObject o, Boolean commit) throws ValidationException;

	/**
	 * Call reponsible for deleting (soft) a topology represenation for a specified object.
	 * 
	 * @param o
	 * @throws Exception
	 */
	public void deleteTopology(TopologyObject o, Boolean commit) throws Exception;
	
	/**
	 * This is a utility method to get a BusinessObjectData that is useful in conveying topology relevant data.
	 * 
	 * @param entityId
	 * @param typeId
	 * @return
	 */
	public BusinessObjectData getBusinessObject(long entityId, long typeId);
	
	/**
	 * Rebuilds the complete topology modeling for the system with specified batch size.
	 * 
	 * @param batchSize
	 * @throws ValidationException
	 */
	public void reBuildTopology(int batchSize) throws ValidationException;
	
	/**
	 * This is a utility method to facilitate retrieving objects for topology relevant processing.
	 * 
	 * @param id
	 * @param isTopologyNode
	 * @return
	 */
	public TopologyObject getBusinessObject(String id, boolean isTopologyNode) throws ValidationException;
	
	/**
	 * Deletes the top graph data for the object. This method will be used to clean out the top graph data in support of rebuilding the data.
	 * It is generally not recommended to use this method except for specific cases where the data needs to be purged for an object.
	 */
	public void deleteTopology() throws ValidationException;
	
	/**
	 * Process the Collection of supplied object to maintain modeling for network edges in the topology graph.
	 * 
	 * @param allObjects
	 * @throws ValidationException
	 */
	@Deprecated
	public void updateNetworkEdgeGeometry(Collection<TopologyObject> allObjects) throws ValidationException;
	
	/**
	 * This is a utility method in support of the cleanup logic for rebuilding top graph data.
	 */
	public void setRebuildTopology(boolean flag);
	
	/**
	 * Call reponsible for creating a containment edge between two specified objects.
	 * 
	 * @param parent
	 * @param child
	 * @throws ValidationException
	 */
	public void addContainmentEdge(TopologyObject parent, TopologyObject child) throws ValidationException;
	
	/**
	 * Call responsible for removing a containment edge between two specified objects.
	 * 
	 * @param parent
	 * @param child
	 * @throws ValidationException
	 */
	public void removeContainmentEdge(TopologyObject parent, TopologyObject child) throws ValidationException;
	
	/**
	 * Call responsible for creating an edge for the supplied ConsumableResource and PipeTerminationPoint. This call keys off the directionality of the pipe.
	 * 
	 * @param cr
	 * @param tp
	 * @throws ValidationException
	 */
	public void addConsumerTerminationPoint(ConsumableResource cr, PipeTerminationPoint tp) throws ValidationException;	
	
	/**
	 * Call responsible for removing the edge for the supplied ConsumableResource and the PipeTerminationPoint.
	 * 
	 * @param cr
	 * @param tp
	 * @throws ValidationException
	 */
	public void removeConsumerTerminationPoint(ConsumableResource cr, PipeTerminationPoint tp) throws ValidationException;
	
	/**
	 * This call is responsible for updating the flow direction for network edges in the top graph based on communication with the directionality of cable pairs in a cable.
	 * 
	 * @param pd
	 * @throws ValidationException
	 */
	public void updatePipeDirection(HashSet<PipeDirectionalityPipePipeTPRelRel> pd) throws ValidationException;
	
	/**
	 * Call supports deleting of PipeDirectionality metadata in an Async processing capacity.
	 * 
	 * @param cablePair
	 * @param dir
	 * @throws ValidationException
	 */
	public void deletePipeDirection(Pipe cablePair, List<PipeDirectionality> dir) throws ValidationException;

	/**
	 * This method supports creating network edges for a PipeSpecification. This method is called specifically when assigning a PipeSpecification to a
	 * Pipe. Edges will be created based on certain specific scenarios. 
	 * 
	 * @param spec
	 * @throws ValidationException 
	 */	
	public boolean createEnabledByPipesTopologyEdge(PipeSpecification spec) throws ValidationException;
	
	/**
	 * This method is responsible for creating a network edge between two network nodes that have network terminations supporting a Trail Pipe.
	 * 
	 * @param p
	 * @param anA
	 * @param aZ
	 * @param buildReverse
	 * @throws ValidationException
	 */
	public void processTrailPipeEdge(Pipe p, List<PipeTerminationPoint> anA, List<PipeTerminationPoint> aZ, boolean buildReverse) throws ValidationException;
	
	/**
	 * This method is responsible for creating a network edge between two network nodes that have network terminations supporting a Trail Pipe.
	 * This method will force the creation of an edge
	 * 
	 * @param p
	 * @param anA
	 * @param aZ
	 * @param buildReverse
	 * @throws ValidationException
	 */
	public void processTrailPipeEdge(Pipe p, List<PipeTerminationPoint> anA, List<PipeTerminationPoint> aZ, boolean buildReverse, TrailPath tPath) throws ValidationException;
	
	
	
	/**
	 * This method builds or removes Top_Edge_AvailableCapacity numeric metadata entries for the supplied cable.
	 * 
	 * @param cable
	 * @throws ValidationException
	 */
	public void updateEdgeCapacity(List<Pipe> cable) throws ValidationException;
	
	/**
	 * This method builds or removes Top_Edge_AvailableCapacity numeric metadata entries for the supplied cable.
	 * 
	 * @param cable
	 * @throws ValidationException
	 */
	public void updateEdgeCapacityForCablePairs(List<Pipe> cable) throws ValidationException;
	
	/**
	 * This call will check to see if Termination Point assignments on a Trail Pipe should complete the configuration of the trail pipe.
	 * 
	 * @param pipe
	 * @param configurationVersion
	 * @param createEdge
	 * @throws ValidationException
	 */
	public void completeTrailPipeConfiguration(Pipe pipe, PipeConfigurationVersion configurationVersion, boolean createEdge, List<Pipe> relevantPipes) throws ValidationException;
	
	/**
	 * This utility method will provide the calling context with values for Top_Edge_AvailableCapacity for the specified pipe and UOM.
	 * 
	 * @param pipe
	 * @param u
	 * @param fromSource
	 * @return
	 * @throws ValidationException
	 */
	public List<TopEdgeAvailableCapacity> getPipeCapacity(Pipe pipe, UnitOfMeasure u, boolean fromSource) throws ValidationException;
	
	/**
	 * This method is a utility method that will process topology relevant messages in a standard way for purposes of incoming messages.
	 * 
	 * @param allMessages
	 */
	public void processTopoObjects(ArrayList<TopologyMessage> allMessages);
	
	/**
	 * Utlity method to obtain relevant node information for the supplied PipeTerminationPoint. 
	 * 
	 * @param tp
	 * @return
	 * @throws ValidationException
	 */
	public TopologyNode getNodeInformation(PipeTerminationPoint tp) throws ValidationException;
	
	/**
	 * This method supports deleting network node data for CablePairs that were present in a Cable that is being deleted.
	 * 
	 * @param nodes
	 * @param toNodes
	 * @param cables
	 */
	public void deleteTopologyForCablePairs(List<TopologyObject> nodes, List<TopologyObject> toNodes, List<TopologyObject> cables);
}
