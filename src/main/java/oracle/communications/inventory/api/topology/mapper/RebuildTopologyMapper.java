package oracle.communications.inventory.api.topology.mapper;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.platform.persistence.Persistent;

/**
 * Interface for the RebuildTopologyMapper class to implement. This Mapper class is responsible for rebuilding the topology modeling data.
 *
 */
public interface RebuildTopologyMapper extends TopologyMapper {

	/**
	 * Orders supplied topology objects in a shallowest to deepest order for the purposes of rebuilding a topology.
	 * 
	 * @param entities
	 * @return
	 */
	public Collection<TopologyObject> orderTopologyEntities(Collection<TopologyObject> entities);
	
	/**
	 * Orders supplied TopologyEdge objects in a shallowest to deepest order for the purposes of rebuilding a topology.
	 * 
	 * @param relEntities
	 * @return
	 */
	public Collection<Persistent> orderTopologyRelEntities(Collection<Persistent> relEntities);
		
	/**
	 * The implementation of this method is responsible for rebuilding the top graph modeling data in its entirety. It will clean up data that is currently in the
	 * store and build in nodes and edges based on the configuration of the current inventory.
	 * 
	 * @throws ValidationException
	 */
	public void reBuildTopology() throws ValidationException;
	
	/**
	 * Builds the top graph data for a class of objects that it specifies. Graphs will be built out for the supplied class names and data will be checked to see if
	 * it is modeled correctly. Any inconsistencies will be corrected. 
	 */
	public void buildTopologyForEntity(Class cls) throws ValidationException;
	
	/**
	 * Utility method to build graph edges for specific supplied entity classes.
	 * 
	 * @throws ValidationException
	 */
	public void buildTopologyRelForEntities(Class entityClass) throws ValidationException;
	
	/**
	 * This is a utility method to facilitate rebuilding of top graph data. It is responsible for iterating through supplied collections of objects and adding data
	 * updates to the topology store that will be consumed by the publisher. 
	 * 
	 * @param entities
	 * @throws ValidationException
	 */
	public void processRebuildAdds(Collection<Persistent> entities, Class cls) throws ValidationException;
	
	/**
	 * This is a utility method for providing the actual mechanism that will be used by the publisher to write out the rebuilt topology with the proper
	 * information maintained by the system.
	 * 
	 * @param entities
	 * @throws ValidationException
	 */
	public void rebuildTopologyEdge(List<Persistent> entities, String entityType) throws ValidationException;
}
