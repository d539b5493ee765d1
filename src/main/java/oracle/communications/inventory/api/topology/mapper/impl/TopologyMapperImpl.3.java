package oracle.communications.inventory.api.topology.mapper.impl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DirectionalityType;
import oracle.communications.inventory.api.entity.EdgeDirection;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeDirection;
import oracle.communications.inventory.api.entity.PipeDirectionality;
import oracle.communications.inventory.api.entity.PipeDirectionalityPipePipeTPRelRel;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TopEdgeAssociation;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.TypeOfTPDirectionality;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Maps inventory pipes onto topology edges, creating new edges or refreshing existing ones, with
 * their end nodes, direction and available capacity.
 */
public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {

	/**
	 * Class-level logger.
	 */
	protected static Log log;
	/**
	 * Read once per instance from the static log, so log must be assigned before any instance is
	 * constructed or construction throws a NullPointerException.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	private TopologyManager manager = null;
	private UnitOfMeasure baseUom = null;	
	private HashMap<String, TopologyObject> newObjects=null;
	/**
	 * Static, so this flag and rebuildTopology are shared by every instance of the mapper.
	 */
	private static boolean skipChildren;
	private static boolean rebuildTopology;
	
	/**
	 * processPipe(Pipe, boolean)
	 * Maps the incoming pipe to Topology Edge
	 *  
	 * @param pipe
	 * @param isForUpdate
	 * @return TopologyEdge
	 * @throws ValidationException 
	 */
	protected TopologyEdge processPipe(Pipe pipe, boolean isForUpdate) throws ValidationException {
		if(debugEnabled) {
			log.debug("", 
					"Executing processPipe");
		}
		// The finally block runs the request policy check on every exit, including the early null
		// returns and thrown exceptions.
		try {
			/*	
			 * If this pipe should be skipped, skip. skipping here at the top to prevent processing,
			 * logging etc. through the system and return
			 */ 
			if (pipe.getGapPipe() || pipe instanceof ConnectivityGap || pipe instanceof InterConnection) {
				return null;
			}
		
			PipeManager pipeManager = PersistenceHelper.makePipeManager();
			boolean isTDMFacility=false;
			if (pipe instanceof TDMFacility) {
				isTDMFacility=true;
			}
			
			boolean cablePair = false;
			PipeRel rel = pipe.getParentPipe();
			if (rel != null) { //this is a child pipe
				if (skipChildren) { // cable pairs are not modeled when skipChildren is set
					return null;
				} 
				// A child pipe whose parent already provides capacity gets no edge of its own;
				// only a child of a parent without capacity is treated as a standalone cable pair.
				if (!Utils.isEmpty(rel.getParentPipe().getCapacityProvided())) {
					//parent is modeled already, so skip
					return null;
				}
				//otherwise this is a standalone cable pair
				cablePair = true;
			}

			if (baseUom == null) {
				setBaseUnitOfMeasure();
			}
						
			//pipe tp rel - used for end points
			//pipe pipe direction - rel where direction is user defined
			//pipe tp direction - designates origination and receiver ends and type fo tp direction
			//get pipe termination point rel - set of two
			List<PipePipeTPRel> rels = new ArrayList<PipePipeTPRel>();
			rels = pipe.getPipeTerminationPoints();
			TypeOfTPDirectionality nodeADirection=null;
			TypeOfTPDirectionality nodeBDirection=null;
			TopologyNode nodeA=null;
			TopologyNode nodeB=null;
			PipeTerminationPoint nodeATP=null, nodeBTP=null;

			boolean parentPipe =false;
			// Nodes are resolved only when there are exactly two termination points; any other
			// count leaves both nodes null, so no edge is built further down.
			if (rels.size() == 2) {
				for (PipePipeTPRel pipePipeRel : rels) {
					TypeOfTPDirectionality typeOfTPDirectionality = null;
					Set<PipeDirectionalityPipePipeTPRelRel> pipeDTPRelRels = new HashSet<PipeDirectionalityPipePipeTPRelRel>();
					pipeDTPRelRels = pipePipeRel.getPipeDirectionalities();
					//for each relationship loop through the tp directionality relationships
					//get the type of tp directionality at pipe tp from pipe tp relationship
					if (pipeDTPRelRels!= null && pipeDTPRelRels.size() > 0) {
						// If several live uni-directional routing directionalities exist, the last
						// one iterated wins.
						for (PipeDirectionalityPipePipeTPRelRel pipeDTPRelRel : pipeDTPRelRels) {
							PipeDirectionality pipeDirectionality = pipeDTPRelRel.getPipeDirectionality();
							//check directionality "isDeleted"
							if (!pipeDirectionality.isDeleted()) {
								//check the directionality type is "Routing"
								if (pipeDirectionality.getDirectionalityType().equals(DirectionalityType.ROUTING)) {
									//check the directionality direction is "uni-directional"
									if(pipeDirectionality.getPipeDirection().equals(PipeDirection.UNI_DIRECTIONAL)) {
										//Get the directionality of the tp
										typeOfTPDirectionality = pipeDTPRelRel.getTypeOfTPDirectionality();
									}
								}
							}
						}
					}
					PipeTerminationPoint tp = pipePipeRel.getPipeTerminationPoint();
					// If a termination point resolves to no node, an enabling termination is
					// tried; if that also fails, the whole pipe yields no edge.
					TopologyNode node = processTerminationPoint(tp, true);
					if (node == null) {
						//to allow partial connections
						//find and use an enabling by tp, if there is one
						node=getEnabledByPipeTerminationNode(pipeManager, pipe, nodeA, nodeB);
						if (node == null) {
							return null;
						}
					}

					// SOURCE goes to end A and SINK to end B; any other directionality value
					// assigns neither end. Without a directionality, the first termination point
					// becomes A and the second becomes B.
					if (typeOfTPDirectionality != null){
						if (TypeOfTPDirectionality.SOURCE.equals(typeOfTPDirectionality)) {
							nodeA = node;
							nodeATP = tp;
							nodeADirection = typeOfTPDirectionality;
						} else if (TypeOfTPDirectionality.SINK.equals(typeOfTPDirectionality)) {
							nodeB = node;
							nodeBTP = tp;
							nodeBDirection = typeOfTPDirectionality;
						}
					} else { //if there is no directionality
						if (nodeA == null) {
							nodeA = node;
							nodeATP = tp;
							nodeADirection = typeOfTPDirectionality;
						} else {
							nodeB = node;
							nodeBTP = tp;
							nodeBDirection = typeOfTPDirectionality;
						}
					}
				}
			}
			//if the pipe has a parent, use the parent terminations as the start and end of the edge
			//otherwise build as other pipes
			Pipe edgePipe = null;
			Pipe parentP = pipeManager.getParentPipe(pipe);
			long pipeJdoId;
			if (parentP != null){
				edgePipe = parentP;
				pipeJdoId = parentP.getEntityId();
				parentPipe = true;
			} else {
				edgePipe = pipe;
				pipeJdoId = pipe.getEntityId();
			}

			String tpA = null, tpB = null;
			
			// A child pipe takes its edge endpoints from the parent's termination points, unless
			// it is a standalone cable pair, which keeps its own.
			if (parentPipe && !cablePair) {
				tpA=getParentTerminationPoint(nodeATP);
				tpB=getParentTerminationPoint(nodeBTP);
			} else {
				if (nodeATP != null) {
					tpA = nodeATP.getOid();
				}
				if (nodeBTP != null) {
					tpB = nodeBTP.getOid();
				}
			}
			
			
			//if the nodes are null (neither or one isn't a network device), don't process the pipe yet
			if (nodeA == null || nodeB == null) {
				return null;
			}
			
			String name = edgePipe.getName();
			int businessObjectType = BusinessObjectType.PipeDao.getValue();
			
			boolean isConnectivity=false;
			if (pipe instanceof NetworkConnectivity) {
				isConnectivity=true;
			}
			
			// Connectivities are named by their connectivity identifier and typed as TDM or
			// packet. Other pipes keep PipeDao and the pipe name, and fall back to the id when the
			// name is null.
			if (isConnectivity) {
				//use the connectivity id as the name
				name=((NetworkConnectivity)edgePipe).getConnectivityIdentifier();
				if (pipe instanceof TDMFacility) {
					businessObjectType = BusinessObjectType.TDMFacilityDao.getValue();
				} else {
					businessObjectType = BusinessObjectType.PacketConnectivityDao.getValue();
				}
			}

			if (name == null){
				//use the Id, if no better name can be found
				name=edgePipe.getId();
			}
			TopologyEdge newEdge = null;
			
			if (!cablePair) {
				//try to find a viable edge
				TopologyEdge existingEdge = findEdge(edgePipe);
				// In create mode an existing edge means the pipe is skipped. In update mode the
				// existing edge is reused and its name and both endpoints are overwritten.
				if (!isForUpdate) {
					if (existingEdge != null) {
						//already exists, skip
						return null;
					} else {
						newEdge = buildEdgeGeneral(name, EdgeType.COMMUNICATION, nodeA, nodeB, tpA, tpB, businessObjectType, pipeJdoId);
					}
				} else {
					//for update if edge doesn't already exist, just create a new one
					if (existingEdge == null) {
						newEdge = buildEdgeGeneral(name, EdgeType.COMMUNICATION, nodeA, nodeB, tpA, tpB, businessObjectType, pipeJdoId);
					} else {
						newEdge = existingEdge;
						newEdge.setName(name);
						newEdge.setFromNode(nodeA);
						newEdge.setFromNodeData(tpA);
						newEdge.setToNode(nodeB);
						newEdge.setToNodeData(tpB);
					}
				}
				// TDM facilities never get the interface-terminated flag set.
				if (!isTDMFacility) {
					//add the attribute only when it is not a TDM facility
					boolean isPipeInterfaceTerminated = PipeHelper.isPipeTerminatedOnNetworkDevice(edgePipe);
					newEdge.setIsPipeInterfaceTerminated(isPipeInterfaceTerminated);
				}

			} else {
				//try to find an edge to update for cable pair, but allow it to
				//add a new one if not found
				TopologyRetriever topologyRetriever = new TopologyRetriever();
				List<TopologyEdge> existingEdges = topologyRetriever.findTopologyEdgeByReference(edgePipe.getEntityId(), Long.valueOf(BusinessObjectType.PipeDao.getValue()));
				//is it going to one of the same nodes
				TopologyEdge existingEdge = null;
				if (!isForUpdate) {
					// In this branch cablePair is true, so create mode always builds a new edge,
					// even when edges already reference the pipe.
					if (existingEdges != null && existingEdges.size() > 0 && !cablePair ) {
						//already exists, skip
						return null;
					} else {
						newEdge = buildEdgeGeneral(name, EdgeType.COMMUNICATION, nodeA, nodeB, tpA, tpB, BusinessObjectType.PipeDao.getValue(), pipeJdoId);
					}
				} else if (existingEdges == null || existingEdges.size() == 0 ) {
					newEdge = buildEdgeGeneral(name, EdgeType.COMMUNICATION, nodeA, nodeB, tpA, tpB, BusinessObjectType.PipeDao.getValue(), pipeJdoId);
				} else {
					//update
					for (TopologyEdge edge : existingEdges ) {
						if (nodeA.equals(edge.getFromNode()) && nodeB.equals(edge.getToNode())) {
							existingEdge = edge;
							break;
						} else if (nodeA.equals(edge.getToNode()) && nodeB.equals(edge.getFromNode())) {
							existingEdge = edge;
							break;
						}
					}
					newEdge = existingEdge;
					if (newEdge != null) {
						newEdge.setName(name);
						newEdge.setFromNode(nodeA);
						newEdge.setFromNodeData(tpA);
						newEdge.setToNode(nodeB);
						newEdge.setToNodeData(tpB);
					} else {
						//create a new edge to the different place
						newEdge = buildEdgeGeneral(name, EdgeType.COMMUNICATION, nodeA, nodeB, tpA, tpB, BusinessObjectType.PipeDao.getValue(), pipeJdoId);
					}
					
				}
			}

			// The edge is directed only when both ends carry a directionality; otherwise it is
			// bidirectional.
			if (nodeADirection != null && nodeBDirection!= null) {
				//if it is directed, use those originating and receiving directions
				newEdge.setEdgeDirection(getPipeDirection(nodeADirection, nodeBDirection));
			} else {
				//if not directed, then not
				newEdge.setEdgeDirection(EdgeDirection.BIDIRECTIONAL);
			}

			//get capacity for pipe. a cable pair uses its own capacity, otherwise the edge pipe's
			/*For cable pair, use BaseUnitOfMeasure */
			ArrayList<TopEdgeAvailableCapacity> capacities=null;
			if (cablePair) {
				// getPipeCapacity must return an ArrayList, or this cast throws
				// ClassCastException.
				capacities=(ArrayList<TopEdgeAvailableCapacity>)getPipeCapacity(pipe, baseUom, true);
			} else {
				capacities=(ArrayList<TopEdgeAvailableCapacity>)getPipeCapacity(edgePipe, baseUom, true);
			}
			// A non-empty list replaces the edge's capacity, an empty list leaves it unchanged,
			// and null clears it.
			if (capacities != null && capacities.size() > 0) {
				for (TopEdgeAvailableCapacity capacity : capacities) {
					capacity.setTopologyEdge(newEdge); //set the parent edge into the capacities
				}
				newEdge.setAvailableCapacity(capacities); //set the capacity into the edge
			}

			if (capacities== null) { //no capacity, clear it on the edge
				newEdge.setAvailableCapacity(null);
			}

			if (isTDMFacility) {
				addEdgeGeometry(newEdge);
			}
			// Outside a rebuild, newObjects must be non-null. It is keyed by the edge pipe's oid,
			// so children of the same parent overwrite each other's entry.
			if (!rebuildTopology) {
				newObjects.put(edgePipe.getOid(),newEdge);
			}
			
			//that should be all.  hand back the new edge
			return newEdge;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Builds an edge from two nodes and a reference to an entity
	 * 
	 * @param name - String
	 * @param edgeType - EdgeType enum	
	 * @param fromNode - TopologyNode
	 * @param toNode - TopologyNode
	 * @param fromNodeData - String
	 * @param toNodeData - String
	 * @param typeId - long
	 * @param refId - long
	 * @return TopologyEdge
	 */
	protected TopologyEdge buildEdgeGeneral (String name, EdgeType edgeType, TopologyNode fromNode,
			TopologyNode toNode, String fromNodeData, String toNodeData, long typeId, long refId) {
		
		// Edge ids are drawn from the sequence named for TopologyNode.
		TopologyEdge edge = manager.makeTopologyEdge();
		edge.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next
						(SequenceHelper.getSequenceName(TopologyNode.class))));
		edge.setName(name);
		edge.setEdgeType(edgeType);
		edge.setFromNode(fromNode);
		edge.setFromNodeData(fromNodeData);
		edge.setToNode(toNode);
		edge.setToNodeData(toNodeData);
		edge.setBusinessObjectTypeId(typeId);
		// The association ties the edge back to its inventory entity through refId and the same
		// business object type id as the edge.
		TopEdgeAssociation rel = manager.makeTopEdgeAssociation();
		rel.setTopologyEdge(edge);
		rel.setReferenceId(refId);
		rel.setBusinessObjectTypeId(typeId);
		edge.setBusinessObject(rel);
		
		return edge;
	}
	
}
