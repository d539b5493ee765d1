package oracle.communications.inventory.api.topology.mapper;

import java.util.Collection;

import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.TopologyProfile;
import oracle.communications.inventory.api.entity.TopologyProfileEdge;
import oracle.communications.inventory.api.entity.TopologyProfileNode;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Interface for all related Topology Profile implementations.
 *
 */
public interface TopologyProfileMapper {

	/**
	 * Call is responsible for refreshing topology for a specified ServiceConfigurationVersion.
	 * 
	 * @param sv
	 * @return
	 * @throws ValidationException
	 */
	public TopologyProfile refreshServiceTopology(ServiceConfigurationVersion sv) throws ValidationException;
	
	/**
	 * Call is responsible for creating a topology profile for the specified ServiceConfigurationVersion.
	 * 
	 * @param sv
	 * @return
	 * @throws ValidationException
	 */
	public TopologyProfile createTopologyProfile(ServiceConfigurationVersion sv) throws ValidationException;
	
	/**
	 * This extension point is responsible for allowing structured changes to the topology for the specified ServiceConfigurationVersion based on a provided TopologyProfile.
	 * 
	 * @param svc
	 * @param profile
	 * @throws ValidationException
	 */
	public void processTopologyProfileExtension(ServiceConfigurationVersion svc, TopologyProfile profile) throws ValidationException;
	
	/**
	 * Constructs a specified TopologyEdge.
	 * 
	 * @param name
	 * @param source
	 * @param target
	 * @param fromNodeData
	 * @param toNodeData
	 * @param typeId
	 * @param referenceId
	 * @return
	 * @throws ValidationException
	 */
	public TopologyEdge buildCustomEdge(String name, TopologyNode source, TopologyNode target, String fromNodeData, String toNodeData, long typeId, long referenceId) throws ValidationException;
	
	/**
	 * Constructs a specified TopologyEdge.
	 * 
	 * @param name
	 * @param source
	 * @param target
	 * @return
	 * @throws ValidationException
	 */
	public TopologyEdge buildCustomEdgeNoReference(String name, TopologyNode source, TopologyNode target) throws ValidationException;
	
	/**
	 * Provides a specified TopologyNode based on the supplied name and entity id.
	 * 
	 * @param name
	 * @param entityId
	 * @return
	 * @throws ValidationException
	 */
	public TopologyNode buildCustomNode(String name, long entityId) throws ValidationException;
	
	/**
	 * Obtains the network location TopologyNode representation for a PipePipeTPRel based on the supplied PropertyLocation of the associated Pipe for the assignment.
	 * 
	 * @param pipe
	 * @param tp
	 * @return
	 * @throws ValidationException
	 */
	public TopologyNode getTerminationNode(Pipe pipe, PipePipeTPRel tp) throws ValidationException;
	
	/**
	 * Provides a TopologyProfileEdge associated with a ServiceConfigurationItem based on the naming convention employed by the system.
	 * The default naming convention is "pipe.name|serviceConfigurationItem.name".
	 * 
	 * @param edges
	 * @param item
	 * @return
	 * @throws ValidationException
	 */
	public TopologyProfileEdge getTopologyProfileEdgeForItem(Collection<TopologyProfileEdge> edges, ServiceConfigurationItem item) throws ValidationException;
	
	/**
	 * Provides a TopologyProfileNode associated with a specified name.
	 * 
	 * @param name
	 * @param nodes
	 * @return
	 * @throws ValidationException
	 */
	public TopologyProfileNode findCustomNodeByName(String name, Collection<TopologyProfileNode> nodes) throws ValidationException;
	
	/**
	 * Provides a TopologyProfileEdge associated with a specified name.
	 * 
	 * @param name
	 * @param edges
	 * @return
	 * @throws ValidationException
	 */
	public TopologyProfileEdge findCustomEdgeByName(String name, Collection<TopologyProfileEdge> edges) throws ValidationException;
}
