package oracle.communications.inventory.api.topology.mapper.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DirectionalityType;
import oracle.communications.inventory.api.entity.EdgeDirection;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeDirection;
import oracle.communications.inventory.api.entity.PipeDirectionality;
import oracle.communications.inventory.api.entity.PipeDirectionalityPipePipeTPRelRel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TypeOfTPDirectionality;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.place.PlaceHelper;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Keeps topology edges in step with pipe changes. The trail-pipe fields below hold state between
 * calls, so one instance carries that state across steps rather than per call.
 */
public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper{

	/**
	 * Logger instance
	 */
	protected static Log log;

	/**
	 * The debug level is read once when the instance is built, so later changes to the log level
	 * are not seen by this instance.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();

	private TopologyManager manager = null;
	/**
	 * Default Base Unit of measure
	 */
	private UnitOfMeasure baseUom=null;
	
	/**
	 * List of Topology Edges
	 */
	private List<TopologyObject> newEdgeList = null;
	
	/**
	 * Used to save origination PipeTP for processing the enabled by edge.
	 */
	private PipeTerminationPoint trailPipeOrigTP = null;
	/**
	 * Used to save terminating PipeTP for processing the enabled by edge.
	 */
	private PipeTerminationPoint trailPipeTermTP = null;
	/**
	 * Internal flag set when processing the Enabled By Edge.
	 */
	private boolean createTrailPipeEdge = false;

	/**
	 * Static join point part passed, with the join point, to the spec based argument extension
	 * advice in createEnabledByPipesTopologyEdge.
	 */
	private static JoinPoint.StaticPart ajc$tjp_0;

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.topology.mapper.TopologyMapper#deletePipeDirection(oracle.communications.inventory.api.entity.Pipe, java.util.List)
	 */
	@Override
	public void deletePipeDirection(Pipe pipe, List<PipeDirectionality> pipeDirections) throws ValidationException{
		if (debugEnabled)log.debug("", "Executing deletePipeDirection");
		for(PipeDirectionality direction : pipeDirections){
			// Only ROUTING directionality is tied to the edge direction. Removing it sets the edge
			// back to BIDIRECTIONAL. Each ROUTING entry looks up and saves the same edge again.
			if (direction.getDirectionalityType().equals(DirectionalityType.ROUTING)){
				TopologyEdge topEdge = findEdge(pipe);
				if(topEdge!=null){
					topEdge.setEdgeDirection(EdgeDirection.BIDIRECTIONAL);
					List<TopologyObject> edges= new ArrayList<TopologyObject>();
					edges.add(topEdge);
				    manager.updateTopologyEdge(edges);
				}
			}
		}
	}	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.topology.mapper.TopologyMapper#updatePipeDirection(java.util.HashSet)
	 */
	@Override
	public void updatePipeDirection(HashSet<PipeDirectionalityPipePipeTPRelRel> pipeTPRels) throws ValidationException {
		if(debugEnabled)log.debug("","Executing updatePipeDirection");
		PipeTerminationPoint nodeATP = null;
		PipeTerminationPoint nodeBTP = null;
		TypeOfTPDirectionality nodeADirection = null;
		TypeOfTPDirectionality nodeBDirection = null;
		Pipe pipe = null;
		boolean uniDirectional =false;
		boolean biDirectional = false;
		boolean signalType = false;
		
		// HashSet order is undefined. Every entry is taken to belong to one pipe, since the pipe
		// from the last entry visited is used. If several entries have the same SOURCE or SINK
		// role, an arbitrary one wins.
		for(PipeDirectionalityPipePipeTPRelRel pipeTPRel : pipeTPRels){
			PipeDirectionality pipeDirectionality= pipeTPRel.getPipeDirectionality();
			pipe = pipeTPRel.getPipeDirectionality().getPipe();
			
			TypeOfTPDirectionality typeOfTPDirectionality = pipeTPRel.getTypeOfTPDirectionality();
			if(pipeDirectionality.getDirectionalityType().equals(DirectionalityType.ROUTING)){
				if(pipeDirectionality.getPipeDirection().equals(PipeDirection.UNI_DIRECTIONAL)){
					uniDirectional = true;
	
					if(TypeOfTPDirectionality.SOURCE.equals(typeOfTPDirectionality)){
						
						nodeADirection = pipeTPRel.getTypeOfTPDirectionality();
						nodeATP = pipeTPRel.getPipePipeTPRel().getPipeTerminationPoint();
					}
					else if(TypeOfTPDirectionality.SINK.equals(typeOfTPDirectionality)){
					
						nodeBDirection = pipeTPRel.getTypeOfTPDirectionality();
						nodeBTP =  pipeTPRel.getPipePipeTPRel().getPipeTerminationPoint();
					}
				}else{
					biDirectional = true;
				}
				
			}else{
				signalType = true;
			}
			
			
		}
		if(pipe!=null){
			TopologyEdge topEdge  = findEdge(pipe);
			if(topEdge==null){
				return;
			}
			// A bidirectional routing entry overrides any unidirectional ones in the same set.
			if(biDirectional){
				topEdge.setEdgeDirection(EdgeDirection.BIDIRECTIONAL);
			}else if(uniDirectional){
					//Need to check if the edge direction is opposte to the direction set in model
					//Logic is like if fromNodeData of topEdge matches with nodeA TP then we we can set 
					//the direction directly otherwise we need to set the opposite direciton.
					if(nodeATP!=null && topEdge.getFromNodeData().equals(nodeATP.getOid())){
						// Here the A terminal is the edge's from-node, so SOURCE then SINK gives
						// FROMNODETONODE. In the else branch the arguments are swapped, so the
						// same SOURCE/SINK gives TONODEFROMNODE. The swap also runs when no SOURCE
						// terminal was found.
						topEdge.setEdgeDirection(getPipeDirection(nodeADirection, nodeBDirection));
					}else{
						topEdge.setEdgeDirection(getPipeDirection(nodeBDirection, nodeADirection));
					}
			}else{
				// Empty sets and sets with only non-routing entries leave the edge untouched.
				return;
			}
	
			List<TopologyObject> edges= new ArrayList<TopologyObject>();
			edges.add(topEdge);
		    manager.updateTopologyEdge(edges);
	    
		}
	}
	/**
	 * Get pipe direction
	 */
	private EdgeDirection getPipeDirection(TypeOfTPDirectionality nodeADirection, TypeOfTPDirectionality nodeBDirection){
		
	if(debugEnabled)log.debug("","Executing getPipeDirection");
		// A missing side, or two ends with the same role such as SOURCE/SOURCE, has no single
		// direction and falls back to BIDIRECTIONAL.
		if(nodeADirection!=null && nodeBDirection!=null){
			if(nodeADirection.equals(TypeOfTPDirectionality.SOURCE) && nodeBDirection.equals(TypeOfTPDirectionality.SINK) ){
				return EdgeDirection.FROMNODETONODE;
			}else if(nodeADirection.equals(TypeOfTPDirectionality.SINK) && nodeBDirection.equals(TypeOfTPDirectionality.SOURCE)){
				return EdgeDirection.TONODEFROMNODE;
			}else{
				return EdgeDirection.BIDIRECTIONAL;
			}
		}else{
			return EdgeDirection.BIDIRECTIONAL;
		}
	}
	/**
	 * Get Topology node for given GeoLocation and Top Node
	 * @param geo GeographicPlace
	 * @param node  TopNode
	 * @return TopNode
	 * @throws ValidationException ValidationException
	 */
	private TopologyNode buildNewHeirarchy(TopologyObject geo, TopologyNode node) throws ValidationException{
		
		ArrayList<TopologyObject> edges= new ArrayList<TopologyObject>();
		Stack<GeographicPlace> heirarchy = PlaceHelper.getPlaceHierarchy((GeographicPlace)geo);
		List<TopologyObject> newNodes = buildPlaceHeirarchy(heirarchy,node);
		// newEdgeList is read only after buildPlaceHeirarchy has run and must be non-null here, or
		// addAll throws.
		edges.addAll(newEdgeList);
		createEdges(edges);
		
		for(TopologyObject topNode : newNodes){
			TopologyNode newTopNode = (TopologyNode)topNode;
		   if(newTopNode.getBusinessObject().getReferenceId()==geo.getEntityId()){
			  return newTopNode;
		   }
		}
		
		// Reached when none of the new nodes references the given place.
		return null;
	}

	/**
	 * Complete the trail pipe configuration.
	 * This completes the enabled by edge and enabled by pipes Edges and updates the capacity.
	 * @param pipe Pipe
	 * @param pcvversion PipeConfigurationVersion
	 * @param isEnabledByEdge boolean
	 * @param pipelist List<Pipe> pipeList
	 */
	@Override
	public void completeTrailPipeConfiguration(Pipe pipe, PipeConfigurationVersion pcvversion, boolean isEnabledByEdge, List<Pipe> pipelist) throws ValidationException {
		
		if (debugEnabled) {
			log.debug("", "Entering TopologyMapper.completeTrailPipeConfiguration");
		}
		List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
		if(isEnabledByEdge){
			createTrailPipeEdge = true;
			PipeConfigurationManager manager = PersistenceHelper.makePipeConfigurationManager();
			List<PipeTerminationPoint> tps  = new ArrayList<PipeTerminationPoint>();
			tps.addAll(manager.getEnabledByPipeTPsForConfig(pcvversion));
			
			// At least two enabled-by TPs are needed. The first two become origin and termination,
			// and any more are ignored. The flag and the saved TPs are set before processUpdates
			// so that call works on the trail pipe's ends.
			if(tps!=null && tps.size()>1){
				trailPipeOrigTP = tps.get(0);
				trailPipeTermTP = tps.get(1);				
				topObjects.add(pipe);
				processUpdates(topObjects);
			}
			createTrailPipeEdge = false;
		}
		if(pipelist!=null && pipelist.size()>0){
			 PipeManager pipeManager = PersistenceHelper.makePipeManager();
			 List<Pipe> cablePairs = new ArrayList<Pipe>();
			 List<Pipe> cables = new ArrayList<Pipe>();

			  // Gaps and interconnections carry no capacity edge and are skipped. A cable is
			  // expanded to the channel pipes it provides to this trail. Other pipes are updated
			  // directly.
			  for(Pipe enabledPipe : pipelist){
				    if(enabledPipe instanceof ConnectivityGap){
				    	continue;
				    }
				    if(enabledPipe instanceof InterConnection){
				    	continue;
				    }
				    if(PipeHelper.isCable(enabledPipe)){
					   cablePairs.addAll(pipeManager.getEnabledByChannelPipes(pipe,enabledPipe));
				   }else{
					  cables.add(enabledPipe);
				    }
			  }
			  // Each non-empty group is saved in its own batch update.
			  if (!Utils.isEmpty(cablePairs)){	
			   this.updateEdgeCapacity(cablePairs);
			  }
			  if (!Utils.isEmpty(cables)){
			   this.updateEdgeCapacity(cables);
			  }
		}
	}
	
    /**
     * Process the Trail Edge
     * @param pipe Pipe
     * @param originatingTPs Originating PipeTerminationPoint from the Trailpipe
     * @param terminatingTPs Terminating PipeTerminationPoint from the Trailpipe
     * @param isEnabledByEdge boolean
     */
	@Override
	public void processTrailPipeEdge(Pipe pipe, List<PipeTerminationPoint> originatingTPs, List<PipeTerminationPoint> terminatingTPs, boolean isEnabledByEdge) throws ValidationException {
		processTrailPipeEdge(pipe, originatingTPs, terminatingTPs, isEnabledByEdge, null);
	}
	
    /**
     * Process the Trail Edge
     * @param pipe Pipe
     * @param originatingTPs Originating PipeTerminationPoint
     * @param terminatingTPs Terminating PipeTerminationPoint 
     * @param isEnabledByEdge boolean
     * @param trailPath TrailPath
     */
	@Override
	public void processTrailPipeEdge(Pipe pipe, List<PipeTerminationPoint> originatingTPs, List<PipeTerminationPoint> terminatingTPs, boolean isEnabledByEdge, TrailPath trailPath) throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Entering TopologyMapper.addTrailPipeEdge");
		}
		 List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
		 PipeManager pipeManager = null;
		 pipeManager = PersistenceHelper.makePipeManager();
		 if(isEnabledByEdge){
			// With no terminals on either side, the edge keeps existing but is detached from both
			// nodes.
			if((originatingTPs==null) && (terminatingTPs==null)){
				TopologyEdge topEdge  = findEdge(pipe);
				if(topEdge==null){
					return;
				}
				//Just set the fromNode and toNode to null
				topEdge.setFromNode(null);
				topEdge.setFromNodeData(null);
				topEdge.setToNode(null);
				topEdge.setToNodeData(null);
				topObjects.add(topEdge);
				manager.updateTopologyEdge(topObjects);
				
			}else if(originatingTPs!=null && originatingTPs.size()>0){
				// Only the first TP of each list is used. terminatingTPs must be non-empty
				// whenever originatingTPs is.
				createTrailPipeEdge = true;
				trailPipeOrigTP =originatingTPs.get(0);
				trailPipeTermTP =terminatingTPs.get(0);
				topObjects.add(pipe);
				processUpdates(topObjects);
				createTrailPipeEdge = false;
			}
		  }
		 
		  List<Pipe> pipelist=  new ArrayList<Pipe>();
		  // With a trail path, only child pipes and channels on that path are considered.
		  if(trailPath==null){
			  pipelist=pipeManager.getEnabledByChildPipes(pipe);
		  }else{
			  pipelist=pipeManager.getEnabledByChildPipes(pipe, trailPath);
		  }
		  if(pipelist!=null && pipelist.size()>0){

			  List<Pipe> cablePairs = new ArrayList<Pipe>();
			  List<Pipe> cables = new ArrayList<Pipe>();

			  for(Pipe enabledPipe : pipelist){
				    if(enabledPipe instanceof ConnectivityGap){
				    	continue;
				    }
				    if(enabledPipe instanceof InterConnection){
				    	continue;
				    }
				    if(PipeHelper.isCable(enabledPipe)){
					    if(trailPath==null){
					       cablePairs.addAll(pipeManager.getEnabledByChannelPipes(pipe,enabledPipe));
					    }else{
					       cablePairs.addAll(pipeManager.getEnabledByChannelPipes(pipe,enabledPipe, trailPath));
					    }
				   }else{
					  cables.add(enabledPipe);
				    }
			  }
			  if (!Utils.isEmpty(cablePairs)){	
			   this.updateEdgeCapacity(cablePairs);
			  }
			  if (!Utils.isEmpty(cables)){
			   this.updateEdgeCapacity(cables);
			  }
		  }
		  
		  
	}

    /* 
     * @see oracle.communications.inventory.api.topology.mapper.TopologyMapper#createEnabledByPipesTopologyEdge(oracle.communications.inventory.api.entity.PipeSpecification)
     */
	@Override
	public boolean createEnabledByPipesTopologyEdge(	PipeSpecification pipeSpecification)	throws ValidationException {
		PipeSpecification specification = pipeSpecification;
		// Runs the body through the spec based argument extension advice
		JoinPoint point = Factory.makeJP(ajc$tjp_0, this, this, specification);
		// The body runs inside the extension advice, and its Object result is unboxed to a
		// boolean.
		return Conversions.booleanValue(createEnabledByPipesTopologyEdge_aroundBody1$advice(this, specification, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, ajc$tjp_0));
	}
	
	/**
	 * Update the Maximum Capacity of the Topology edge Using the UnitOfMeasure to perform unit Conversion.
	 * @param pipesWithCapacity
	 * @throws ValidationException ValidationException
	 */
	@Override
	public void updateEdgeCapacity(List<Pipe> pipesWithCapacity) throws ValidationException {
		 List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
		 PipeManager pipeManager = null;
		 pipeManager = PersistenceHelper.makePipeManager();
		  
		  TopologyMapper topMapper = PersistenceHelper.makeTopologyMapper();
		  // The base unit is loaded lazily once per instance and reused for every later capacity
		  // conversion.
		  if (baseUom == null) 
		   setBaseUnitOfMeasure();
		 	
		  for (Pipe pipeWithCapacity : pipesWithCapacity){
			  TopologyEdge topEdge = null;
			  if (topEdge == null){
			    
			    if (PipeHelper.isCablePair(pipeWithCapacity)){
			     // A cable pair's edge is owned by its grandparent cable. The pair must have a
			     // parent with a parent of its own, and the matching edge is then picked from the
			     // cable's edges.
			     Pipe cable = pipeWithCapacity.getParentPipe().getParentPipe();
			   
			     TopologyRetriever retriever = new TopologyRetriever();
			     List<TopologyEdge> topEdges = retriever.findTopologyEdgeByReference(cable.getEntityId(),Long.valueOf(BusinessObjectType.PipeDao.getValue()));
			     topEdge = findTopologyEdgeMatchingCablePair(pipeWithCapacity, topEdges ,null);
			    }else{
			    	topEdge = findEdge(pipeWithCapacity);
			    	refresh(topEdge);
			    }
			    
			  }
			  if (topEdge != null){
				  // Capacities are converted to the base unit and each one is linked back to the
				  // edge before being attached. An empty or null result clears the edge's
				  // capacity.
				  ArrayList<TopEdgeAvailableCapacity> capacities = (ArrayList<TopEdgeAvailableCapacity>)topMapper.getPipeCapacity(pipeWithCapacity, baseUom, true);
				  if(!Utils.isEmpty(capacities)){
					for(TopEdgeAvailableCapacity capacity : capacities){
						capacity.setTopologyEdge(topEdge);
					}
				    topEdge.setAvailableCapacity(capacities);
				  }else{
					  topEdge.setAvailableCapacity(null);
				  }
				  topObjects.add(topEdge);
				  
			  }
		  }
		  // All found edges are written in one update, and nothing is written when no edge was
		  // found.
		  if(topObjects.size()>0 ){		  
			manager.updateTopologyEdge(topObjects);
		  }
	  }
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.topology.mapper.TopologyMapper#updateEdgeCapacityForCablePairs(java.util.List)
	 */
	@Override
	public void updateEdgeCapacityForCablePairs(List<Pipe> pipesWithCapacity) throws ValidationException {
		
		if (debugEnabled) {
			log.debug("", "start of updateEdgeCapacityForCablePairs"+System.currentTimeMillis());
		}
		
		List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
		 PipeManager pipeManager = null;
		 pipeManager = PersistenceHelper.makePipeManager();
		  if (baseUom == null) 
		   setBaseUnitOfMeasure();
		 	
		  for (Pipe pipeWithCapacity : pipesWithCapacity){
			  TopologyEdge topEdge = null;
			  if (topEdge == null){
			    
			    if (PipeHelper.isCablePair(pipeWithCapacity)){
			     Pipe cable = pipeWithCapacity.getParentPipe().getParentPipe();
			   
			     TopologyRetriever retriever = new TopologyRetriever();
			     List<TopologyEdge> topEdges = retriever.findTopologyEdgeByReference(cable.getEntityId(),Long.valueOf(BusinessObjectType.PipeDao.getValue()));
			     
			     // Only the cable's first edge and its first capacity entry are used. Each cable
			     // pair adds 1 to maxBandwidth. For example, 4 plus three pairs of the same cable
			     // gives 7, and a null value starts at 1.
			     if (topEdges != null && topEdges.size() > 0){
			    	 topEdge = topEdges.get(0);
			    	 ArrayList<TopEdgeAvailableCapacity> capacities = (ArrayList<TopEdgeAvailableCapacity>)topEdge.getAvailableCapacity();
			    	 
			    	 if (capacities != null && capacities.size() > 0){
			    		 TopEdgeAvailableCapacity  capacity = capacities.iterator().next();
			    		 if(capacity.getMaxBandwidth() != null)
			    			 capacity.setMaxBandwidth(capacity.getMaxBandwidth().add(BigDecimal.valueOf(1L)));
			    		 else
			    			 capacity.setMaxBandwidth(BigDecimal.valueOf(1L));
			    		 // Any pair added marks the edge as having capacity.
			    		 capacity.setIsCapacityAvailable(true);
			    	 }
			    	 
			    	 topEdge.setAvailableCapacity(capacities);
			    	 
			     }
			    }else{
			    	topEdge = findEdge(pipeWithCapacity);
			    }
			    
			  }
			  if (topEdge != null){
				  topObjects.add(topEdge);
				  topEdge =null;
			  }
		  }
		  if(topObjects.size()>0 ){		  
			manager.updateTopologyEdge(topObjects);
		  }
		  
		  if (debugEnabled) {
				log.debug("", "end of updateEdgeCapacityForCablePairs"+System.currentTimeMillis());
			}
	}

}
