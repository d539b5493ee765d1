package oracle.communications.inventory.api.topology.mapper.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Stack;
import oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.place.PlaceHelper;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {

  protected static Log log;
  /**
   * Read once when the instance is built, so the static log must already be assigned. Later
   * changes to the debug level are not seen by this instance.
   */
  private final boolean debugEnabled = log.isDebugEnabled();
  
  private TopologyManager manager = null;
  
  /**
   * Static, so the flag is shared by every mapper instance, and setting it on one changes all of
   * them.
   */
  private static boolean rebuildTopology = false;
  
  private PipeTerminationPoint trailPipeOrigTP = null;
  private PipeTerminationPoint trailPipeTermTP = null;
  private boolean createTrailPipeEdge = false;
  
  /**
   * This method returns the <code>TopologyNode</code> for the "enabled by" termination point for a pipe.
   * @param pipeManager - Pipe manager.
   * @param pipe - Trail pipe.
   * @param nodeA - If null this method will search for the "from" TopologyNode otherwise it will search for the "to" TopologyNode.
   * @return The requested TopologyNode.
   * @throws ValidationException - If an error occurs.
   */
  protected TopologyNode getEnabledByPipeTerminationNode(PipeManager pipeManager, Pipe pipe, TopologyNode nodeA, TopologyNode nodeB) throws ValidationException {
    // Never assigned, so the method returns null when no node is resolved.
    TopologyNode aNode = null;
    List<PipeTerminationPoint> tps = null;
    PipeTerminationPoint trailOrigTP = null;
    PipeTerminationPoint trailTermTP = null;
    boolean createEdge = false;
    TopologyManager topoMgr = PersistenceHelper.makeTopologyManager();
    if(rebuildTopology) {
      createEdge = topoMgr.isCreateEdgeTrue(pipe.getSpecification());
      if(pipe.getVersioned()) {
        // use the latest version, if it is completed
        PipeConfigurationVersion pcv = null;
        int tempVersionNumber = 0;
        // pcv keeps the last completed version that was the highest number seen so far; it is not
        // cleared when a higher, uncompleted version comes later. Versions numbered 0 or below are
        // never picked, because the running maximum starts at 0.
        for(PipeConfigurationVersion pipeConfVersion : pipe.getConfigurations()) {
          int versionNumber = pipeConfVersion.getVersionNumber();
          if(versionNumber > tempVersionNumber) {
            tempVersionNumber = versionNumber;
            if(ConfigurationStatus.COMPLETED.equals(pipeConfVersion.getConfigState())){
              pcv = pipeConfVersion;
            }
          }
        }
        PipeConfigurationManager manager = PersistenceHelper.makePipeConfigurationManager();
        tps = new ArrayList<PipeTerminationPoint>();
        if(pcv != null) {
          tps.addAll(manager.getEnabledByPipeTPsForConfig(pcv));
        }
        // At least two termination points are needed. The first is taken as origin and the second
        // as termination, and any extra ones are ignored.
        if(tps != null && tps.size() > 1) {
          trailOrigTP = tps.get(0);
          trailTermTP = tps.get(1);
        }
      }
      else {
        tps = new ArrayList<PipeTerminationPoint>();
        tps.addAll(pipeManager.getEnabledByPipeTerminationPoints(pipe));
        if(tps != null && tps.size() > 1) {
          trailOrigTP = tps.get(0);
          trailTermTP = tps.get(1);
        }
      }
    } else {
      // When not rebuilding, the cached trail pipe termination points and flag are used as stored
      // in these fields.
      trailOrigTP = trailPipeOrigTP;
      trailTermTP = trailPipeTermTP;
      createEdge = createTrailPipeEdge;
    }
    // Even when no flag was set earlier, the pipe specification can still turn edge creation on.
    if(!createEdge) {
      createEdge = topoMgr.isCreateEdgeTrue(pipe.getSpecification());
    }
    if(createEdge) {
      // This fallback is used only when it yields exactly two termination points: the first is the
      // origin and the second is the termination.
      tps = pipeManager.getFirstEnabledByPipeTPs(pipe);
      // A null nodeA selects the origin side, and any other value selects the termination side.
      // nodeB is never read.
      if(nodeA == null) { 
        if (trailOrigTP != null) {
          return getTopologyNodeForPipeTP(pipeManager, trailOrigTP);
        }
        else if(tps != null && tps.size() == 2){
          PipeTerminationPoint origTP = tps.get(0);
          return getTopologyNodeForPipeTP(pipeManager, origTP);
        }
      }
      else {
        if(trailTermTP != null) {
          return getTopologyNodeForPipeTP(pipeManager, trailTermTP);
        }
        else if(tps != null && tps.size() == 2){
          PipeTerminationPoint termTP = tps.get(1);
          return getTopologyNodeForPipeTP(pipeManager, termTP);
        }
      }
    }
    return aNode;
  }
  /**
   * This method returns the <code>TopologyNode</code> for the pipe termination point.
   * @param pipeManager - Pipe manager.
   * @param pipeTP - Pipe termination point.
   * @return The requested TopologyNode or null.
   * @throws ValidationException - If an error occurs.
   */
  private TopologyNode getTopologyNodeForPipeTP(PipeManager pipeManager, PipeTerminationPoint pipeTP) throws ValidationException {
    TopologyNode origNode = processTerminationPoint(pipeTP, true);
    PipeTerminationPoint tp = pipeTP;
    PipeTerminationPoint tpTempVar = pipeTP;
    // Walks up through mapped parent termination points. Where there is no parent, it steps down
    // into the first ENABLED child. It stops once a node is found, or returns null when neither
    // exists.
    while(origNode == null && tp != null) {
      tp = pipeManager.getMappedParentTerminationPoint(tpTempVar);
      if(tp == null) {
        List<PipeTerminationPoint> childTPs = getChildPipeTerminationPoints(pipeManager, tpTempVar, PipeTPRelType.ENABLED);
        if(Utils.isEmpty(childTPs)) {
          return origNode;
        }
        else {
          tp = childTPs.get(0);
        }
      }
      else {
        origNode = processTerminationPoint(tp, true);
        if(origNode == null) {
          List<PipeTerminationPoint> childTPs = getChildPipeTerminationPoints(pipeManager, tp, PipeTPRelType.ENABLED);
          if(!Utils.isEmpty(childTPs)) {
            tp = childTPs.get(0);
          }
        }
      }
      // Runs on every pass, so the child chosen above is also tested before the next step.
      origNode = processTerminationPoint(tp, true);
      tpTempVar = tp;
    }
    return origNode;
  }
  /**
   * Returns child termination points of a termination point
   * @param pipeManager - Pipe manager.
   * @param parentPipeTP - The parent termination point.
   * @param relType - The type of relationship.
   * @return The requested termination points or an empty list.
   * @throws ValidationException - If an error occurs.
   */
  private List<PipeTerminationPoint> getChildPipeTerminationPoints(PipeManager pipeManager, PipeTerminationPoint parentPipeTP, PipeTPRelType relType) throws ValidationException {
    // Always returns a list, empty when there are no matching relations, and holds only the child
    // side of each relation.
    List<PipeTerminationPoint> childPipeTPs = new ArrayList<PipeTerminationPoint>();
    List<PipeTPPipeTPRel> pipeTPRels = null;
    ChildPipeTerminationPointSearchCriteria criteria = pipeManager.makeChildPipeTerminationPointSearchCriteria();
    criteria.setParentPipeTerminationPoint(parentPipeTP);
    criteria.setPipeTPRelType(relType);
    pipeTPRels = pipeManager.findChildPipeTerminationPoints(criteria);
    if(pipeTPRels != null && pipeTPRels.size() > 0)
    {
      for(PipeTPPipeTPRel rel:pipeTPRels)
      {
        PipeTerminationPoint childPipeTP = rel.getChildPipeTerminationPoint();
        childPipeTPs.add(childPipeTP);
      }
    }
    return childPipeTPs;	  
  }
  /**
   * Sets if we should rebuild the topology object for a trail pipe.
   */
  @Override
  public void setRebuildTopology(boolean rebuildTopology) {
    // Writes the shared static flag, not a per-instance field.
    TopologyMapperImpl.rebuildTopology = rebuildTopology;
  }
  /**
   * Updates the Geometry for existing Topology Edges
   * @param edges - Collection of Topology Edges.
   * @deprecated
   * @throws ValidationException - If an error occurs.
   */
  @Override
  @Deprecated
  public void updateNetworkEdgeGeometry(Collection<TopologyObject> edges) throws ValidationException
  {
    TopologyRetriever retriever = new TopologyRetriever();
    for(TopologyObject edge : edges)
    {
      // Edges with no matching topology edge are skipped.
      TopologyEdge topEdge = retriever.findTopologyEdge(edge);
      if(topEdge != null)
       addEdgeGeometry(topEdge);
    }
  }
  /**
   * Adds a containment edge between two Topology Objects.
   * @param parentObject - The parent Topology Object.
   * @param childObject - The child Topology Object.
   * @throws ValidationException - If an error occurs.
   * 
   * If neither node exists and both objects are places, nothing is created.
   */
  @Override
  public void addContainmentEdge(TopologyObject parentObject, TopologyObject childObject) throws ValidationException
  {
    if (debugEnabled) {
      log.debug("", new Object[]{"Executing addContainmentEdge"});
    }   
    List<TopologyObject> edges = new ArrayList<TopologyObject>();
    boolean isParentPlace = false;
    boolean isChildPlace = false;
    boolean edgeCreated = false;
    //Pipes are not supported here as parent, test to make sure it is not.	 
    if(!((parentObject instanceof Pipe) || (childObject instanceof Pipe)))
    {
      // validate that CustomObjects are not being used as parent / child for containment edges.
      if(!((parentObject instanceof CustomObject) || (childObject instanceof CustomObject) ))
      {
        if(parentObject instanceof GeographicPlace) isParentPlace = true;
        if(childObject instanceof GeographicPlace) isChildPlace = true;
        // If it is a Node that has created get it from the create first.
        TopologyNode fromChildNode = null;
        if(childObject instanceof TopologyNode)
          fromChildNode = (TopologyNode)childObject;
        else
          fromChildNode = manager.findTopologyNode(childObject);
        TopologyNode toParentNode = null;
        if(parentObject instanceof TopologyNode)
          toParentNode = (TopologyNode)parentObject;
        else
          toParentNode = manager.findTopologyNode(parentObject);
        List<TopologyObject> newList = new ArrayList<TopologyObject>();
        // A property location node is flushed as soon as it is created, unlike the network entity
        // code nodes below. All new nodes are then passed to createNode together.
        if(parentObject instanceof PropertyLocation){
          if(toParentNode == null){               
            toParentNode = createPropertyLocation((PropertyLocation)parentObject);
          flushTransaction();
          newList.add(toParentNode);
          }
        }        
        if(childObject instanceof NetworkEntityCode){
          if(fromChildNode == null){
            fromChildNode = createNetworkEntityCode((NetworkEntityCode)childObject);
            newList.add(fromChildNode);
          }
        }
        if(parentObject instanceof NetworkEntityCode){
          if(toParentNode == null){
            toParentNode = createNetworkEntityCode((NetworkEntityCode)parentObject);
            newList.add(toParentNode);
          }
        }           
        //create required nodes
        if(newList.size() > 0){
          createNode(newList);
        }

        // Neither node exists and both are places: nothing to do
        if((fromChildNode == null) && (toParentNode == null) && (isParentPlace) && (isChildPlace))
        {
          return;
        }
        if(fromChildNode == null)
        {
          // A missing child node can only be built for a place
          if(!isChildPlace)
          {
            log.validationError("topology.topologyNodeFindError", new Object[]{});
            RequestPolicyHelper.checkPolicy();
            return;
          }
          if(isParentPlace)
          {
            // When both objects are places, the child node is built from the place. It is replaced
            // by the persisted node when createNode returns one.
            fromChildNode = processPlace((GeographicPlace)childObject); 
            List<TopologyObject> nodeList = new ArrayList<TopologyObject>();
            nodeList.add(fromChildNode);
            List<TopologyNode> returnNodeList = new ArrayList<TopologyNode>();
            returnNodeList = createNode(nodeList);
            fromChildNode = !Utils.isEmpty(returnNodeList) ? returnNodeList.get(0) : fromChildNode;
          }
          else
          {
            // buildNewHeirarchy also creates the edge, so edgeCreated stops a second containment
            // edge from being added below.
            fromChildNode = buildNewHeirarchy(childObject, toParentNode);
            edgeCreated = true;
          }
        }
        if(toParentNode == null)
        {
          if(!isParentPlace)
          {
            log.validationError("topology.topologyNodeFindError", new Object[]{});
            RequestPolicyHelper.checkPolicy();
            return;
          }
          toParentNode = buildNewHeirarchy(parentObject, fromChildNode);
          edgeCreated = true;	
        }            
        // If both are places we must build the entire heirarchy.
        if(isParentPlace && isChildPlace)
        {
          Stack<GeographicPlace> heirarchy = PlaceHelper.getPlaceHierarchy((GeographicPlace)parentObject);
          buildPlaceHeirarchy(heirarchy, fromChildNode);
        }        
        // While rebuilding, a place node that contains a non-place child is marked top-level only
        // when its place has no ancestors (hierarchy size 1) and a node already exists for that
        // place.
        if(rebuildTopology && isParentPlace && !isChildPlace && toParentNode.getPlaceNode()){
          Stack<GeographicPlace> heirarchy = PlaceHelper.getPlaceHierarchy((GeographicPlace)parentObject);
          if(heirarchy != null && heirarchy.size() == 1) {
            GeographicPlace geoPlace = heirarchy.get(0);
            TopologyNode placeNode = findNode(geoPlace);
            if(placeNode != null) {
              toParentNode.setIsTopLevelNode(true);
              manager.updateTopologyNode(toParentNode);
            }
          }
        }
        // If edge has not been already created create it now.
        if(!edgeCreated)
        {
          TopologyEdge newEdge = addFictionalEdge(fromChildNode, toParentNode, EdgeType.CONTAINMENT);
          edges.add(newEdge);
          createEdges(edges);        	
        }
        //create location hierarchy
        if(parentObject instanceof NetworkEntityCode){
          NetworkEntityCode nec = (NetworkEntityCode)parentObject;
          buildLocationHeirarchy(nec.getPropertyLocation(), toParentNode);
        }
        if(isParentPlace){
          // A parent at 0.0/0.0 is treated as having no geometry. The first address child place
          // with a latitude is used instead, and if none is found the child gets 0.0/0.0.
          double latitude=0.0;
          double longitude=0.0;
          if(!((toParentNode.getLatitude() == 0.0) && (toParentNode.getLongitude() == 0.0))){//get geometry from existing node
            latitude = toParentNode.getLatitude();
            longitude = toParentNode.getLongitude();
          }else{//find child place geometry and set
            GeographicPlace place = (GeographicPlace)parentObject;
          Set<PlaceRel> childRels = place.getChildPlaces();
          for(PlaceRel placeRel : childRels){
            GeographicPlace childPlace = placeRel.getChild();
            if (childPlace instanceof GeographicAddress) {
              if (childPlace.getLatitude() != null) {
                // parseDouble throws NumberFormatException when the stored text is not a number.
                latitude = Double.parseDouble(childPlace.getLatitude());
                longitude = Double.parseDouble(childPlace.getLongitude());
                break;
              }
            }
          }
        }
          processNodeGeometry(fromChildNode, latitude, longitude, false);
          manager.updateTopologyNode(fromChildNode);
        }
      }
    }   
  }
  
  /**
   * This method removes a containment edge between two Topology Objects.
   * @param parentObject - The parent Topology Object.
   * @param childObject - The child Topology Object.
   * @throws ValidationException - If an error occurs.
   */  
  @Override
  public void removeContainmentEdge(TopologyObject parentObject, TopologyObject childObject) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[]{"Executing removeContainmentEdge"});
    }   
    boolean isParentPlace = false;
    boolean isChildPlace = false;
    if(parentObject instanceof GeographicPlace){
      isParentPlace = true;
    }
    if(childObject instanceof GeographicPlace){
      isChildPlace = true;
    }
    TopologyNode fromChildNode = manager.findTopologyNode(childObject);
    // A missing child node is a silent no-op, but a missing parent node is reported as a
    // validation error.
    if (fromChildNode == null) return;
    TopologyNode toParentNode = manager.findTopologyNode(parentObject);
    if(toParentNode == null){
      log.validationError("topology.topologyNodeFindError", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    // find containment edge
    TopologyRetriever retriever = new TopologyRetriever();
    List<TopologyEdge> edges = retriever.getContainmentEdges(fromChildNode, toParentNode);
    if(edges != null && edges.size() > 0) {
      manager.deleteTopologyEdge(edges);
    }
    // Detaching from a place makes a child that is not a network node the top of its own
    // hierarchy. A child that is not a place also loses the geometry it got from the place.
    if(isParentPlace){
      if(!(childObject instanceof NetworkNode)){
        //set childnode as isTopLevel - make hierarchy top node
        fromChildNode.setIsTopLevelNode(true);
        manager.updateTopologyNode(fromChildNode);
      }
      if(!isChildPlace) {
        // clear the geometry taken from the parent place
        processNodeGeometry(fromChildNode, null, null, false);
        manager.updateTopologyNode(fromChildNode);
      }
    }
  }
  
  /**
   * This method adds a consumer and its termination point consumes the capacity of the pipe that contains it.
   * @param resource - Provide child pipe or placeholder.
   * @param tp - Consumer pipe termination point.
   * @throws ValidationException - If an error occurs.
   */
  @Override
  public void addConsumerTerminationPoint(ConsumableResource resource, PipeTerminationPoint tp) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[]{"Executing addConsumerTerminationPoint"});
    }
    PipeManager pipeMgr = PersistenceHelper.makePipeManager();    
    // Every pipe that uses this termination point gets its consumer recorded.
    HashSet<Pipe> edgePipes = pipeMgr.getPipes(tp);
    createPipeConsumer(edgePipes);
  }
  
  /**
   * This method removes a consumer and its termination point from consuming the capacity of the pipe that contains it.
   * @param resource - Provide child pipe or placeholder.
   * @param tp - Consumer pipe termination point.
   * @throws ValidationException - If an error occurs.
   * 
   * identify which edge to remove the consumers from
   * remove consuming terminations
   */
  @Override
  public void removeConsumerTerminationPoint(ConsumableResource resource, PipeTerminationPoint tp) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[]{"Executing removeConsumerTerminationPoint"});
    }
    PipeManager pipeMgr = PersistenceHelper.makePipeManager();
    HashSet<Pipe> edgePipes = pipeMgr.getPipes(tp);    
    for(Pipe pipe : edgePipes) {
      TopologyEdge topEdge = null;
      if(PipeHelper.isCablePair(pipe)) {
        // A cable pair has no edge of its own. Its edge is found through the pipe two levels up,
        // its cable, by the cable's entity id.
        Pipe cable = pipe.getParentPipe().getParentPipe();
        TopologyRetriever retriever = new TopologyRetriever();
        List<TopologyEdge> topoEdges = retriever.findTopologyEdgeByReference(cable.getEntityId(), Long.valueOf(BusinessObjectType.PipeDao.getValue()));
        topEdge = findTopologyEdgeMatchingCablePair(pipe, topoEdges, resource);
      }
      else {
        topEdge = findEdge(pipe);
      }
      if(topEdge != null) {
        if(PipeHelper.isCablePair(pipe)) {
          List<TopEdgeAvailableCapacity> capacities = topEdge.getAvailableCapacity();
          if(!Utils.isEmpty(capacities)) {
            // Only the first capacity entry is adjusted. The clear() below cuts the list down to
            // that single entry.
            TopEdgeAvailableCapacity capacity = capacities.iterator().next();
            // Each removed consumer takes one unit off maxBandwidth on the cable edge. For
            // example, 1 becomes 0, and the edge is then either deleted or marked without
            // capacity.
            capacity.setMaxBandwidth(capacity.getMaxBandwidth().subtract(new BigDecimal(1))); //decrement consumed amount
            // The two tests together are treated as "at or below zero".
            if((compareAmounts(capacity.getMaxBandwidth(), new BigDecimal(0)) == -1) 
                || (compareAmounts(capacity.getMaxBandwidth(), new BigDecimal(0)) == 0)) {
              Pipe cable = pipe.getParentPipe().getParentPipe();
              // The edge is deleted only when no cable pairs remain under the cable. Otherwise it
              // stays, with capacity marked unavailable.
              BigDecimal noOfCablePairs = findMaxCablePairs(pipeMgr.getProvideChildPipes(cable), pipe, false);
              if((compareAmounts(noOfCablePairs, new BigDecimal(0)) == -1) 
                  || (compareAmounts(noOfCablePairs, new BigDecimal(0)) == 0)) {
                List<TopologyObject> edges = new ArrayList<TopologyObject>();
                edges.add(topEdge);
                manager.deleteTopologyEdge(edges);
              }
              else {
                capacity.setIsCapacityAvailable(false);
                capacities.clear();
                capacities.add(capacity);
                topEdge.setAvailableCapacity(capacities);
                List<TopologyObject> edges = new ArrayList<TopologyObject>();
                edges.add(topEdge);
                manager.updateTopologyEdge(edges);
              }
            }
            else {
              capacities.clear();
              capacities.add(capacity);
              topEdge.setAvailableCapacity(capacities);
              List<TopologyObject> edges = new ArrayList<TopologyObject>();
              edges.add(topEdge);
              manager.updateTopologyEdge(edges);
            }
          }
          // Cable pairs are fully handled by the capacity update above and skip the endpoint
          // check.
          continue;
        }
        TopologyNode fromNode = null;
        TopologyNode toNode = null;
        // The first termination point that resolves to a node becomes the from end, and the next
        // one that resolves becomes the to end. Any others are ignored.
        for(PipePipeTPRel pipePipeTpRel : pipe.getPipeTerminationPoints()) {
          if(fromNode == null) {
            fromNode = processTerminationPoint(pipePipeTpRel.getPipeTerminationPoint(), true);
          }
          else if(toNode == null) {
            toNode = processTerminationPoint(pipePipeTpRel.getPipeTerminationPoint(), true);
          }
        }
        // The pipe is reprocessed only when both ends resolve. Otherwise the edge is kept but
        // detached from both nodes.
        if(fromNode != null && toNode != null) {
          processUpdatePipe(pipe);
        }
        else {
          topEdge.setFromNode(null);
          topEdge.setFromNodeData(null);
          topEdge.setToNode(null);
          topEdge.setToNodeData(null);
          List<TopologyObject> edges = new ArrayList<TopologyObject>();
          edges.add(topEdge);
          manager.updateTopologyEdge(edges);
        }
      }
    }
  }
}
