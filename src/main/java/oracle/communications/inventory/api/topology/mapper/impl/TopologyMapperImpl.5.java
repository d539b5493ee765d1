package oracle.communications.inventory.api.topology.mapper.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodeEquipmentRel;
import oracle.communications.inventory.api.entity.NetNodeLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodeNetworkRel;
import oracle.communications.inventory.api.entity.NetNodePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.topology.utils.TopologyUtils;
import oracle.communications.inventory.api.util.Utils;

/**
 * Implements the TopologyMapper interface.
 */

public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {

  /** The logger. */
  protected static Log log;
  
  /** Whether debug logging is enabled. */
  private final boolean debugEnabled = log.isDebugEnabled();
  
  /** The topology manager */
  private TopologyManager manager = null;
  
  /** The edges created during processing. */
  private List<TopologyObject> newEdgeList = null;
  
  private HashMap<String, TopologyObject> newObjects = null;
  
  /**
   * Static, so one value is shared by every instance. When set, edges are created at once or left
   * out of newEdgeList; when clear, they are queued in newEdgeList.
   */
  private static boolean rebuildTopology = false;
  
  
  /**
   * General private method for processing the updates.  Accepts a collection of TopologyObject and processes them accordingly.
   * 
   * @param topologyObjects
   * @throws ValidationException
   */
  private void processUpdates(Collection<TopologyObject> topologyObjects) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdates"});
    }
    
    // A null or empty collection is reported as a validation error and nothing is mapped; the
    // policy check still runs before returning.
    if (topologyObjects == null || topologyObjects.isEmpty()) {
      log.validationError("topology.topologyObjectListIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    
    // Types are tested in this order and anything matching none of them is ignored.
    // GeographicLocation and GeographicSite both go through processUpdatePlace.
    for (TopologyObject topObject : topologyObjects) {
      if (topObject instanceof LogicalDevice) {
        LogicalDevice device = (LogicalDevice)topObject;
        processUpdateLogicalDevice(device);
      } else if (topObject instanceof PhysicalDevice) {
        PhysicalDevice device = (PhysicalDevice)topObject;
        processUpdatePhysicalDevice(device);
      } else if (topObject instanceof Network) {
        Network network = (Network)topObject;
        
        // Do not process Network object if it is associated with workspace
        if (!network.getIsWorkspaceNetwork()) {
          processUpdateNetwork(network);
        }
      } else if (topObject instanceof NetworkNode) {
        NetworkNode node = (NetworkNode)topObject;
        
        // Do not process if there is no network associated with node or if it is associated with a workspace network
        if (node.getNetwork() != null && !node.getNetwork().getIsWorkspaceNetwork()) {
          processUpdateNetworkNode(node, false);
        }
      } else if (topObject instanceof Pipe) {
        Pipe pipe = (Pipe)topObject;
        processUpdatePipe(pipe);
      } else if (topObject instanceof NetworkEdge) {
        NetworkEdge networkEdge = (NetworkEdge)topObject;
        
        // Do not process if there is no network associated with edge or if it is associated with a workspace network
        if (networkEdge.getNetwork() != null && !networkEdge.getNetwork().getIsWorkspaceNetwork()) {
          processUpdateNetworkEdge(networkEdge);
        }
      } else if (topObject instanceof Equipment) {
        Equipment device = (Equipment)topObject;
        processUpdateEquipment(device);
      } else if (topObject instanceof GeographicLocation) {
        GeographicPlace place = (GeographicPlace)topObject;
        processUpdatePlace(place);
      }  else if (topObject instanceof GeographicSite) {
        GeographicPlace place = (GeographicPlace)topObject;
        processUpdatePlace(place);
      }
    }
    
    // Runs once after every object has been handled, in addition to the checks inside each
    // handler.
    RequestPolicyHelper.checkPolicy();
 
  }
  
  
  /**
   * Update the topology for a logical device.  If no topology node exists yet, the device is added instead.
   * Otherwise this updates:
   * 1.) The node itself (name, device identifier or id, status, availability, reservation number)
   * 2.) Edges to a network location or NEC, which are deleted when the device has neither.
   * 3.) The child logical devices.
   * 
   * @param logicalDevice
   * @throws ValidationException 
   */
  private void processUpdateLogicalDevice(LogicalDevice logicalDevice) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdateLogicalDevice"});
      
    }
    
    if (logicalDevice == null) {
      log.validationError("topology.topologyObjectIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    TopologyNode topNode = findNode(logicalDevice);
    
    // newEdgeList is shared instance state. Clearing it before the add or update path keeps edges
    // queued for an earlier object from being applied to this one.
    newEdgeList.clear();
    
    // No topology node yet, so the device goes through the add path as a one-element collection,
    // and none of the update steps below run.
    if (topNode == null) {
      Collection<TopologyObject> newObjects = new ArrayList();
      newObjects.add(logicalDevice);
      processAdds(newObjects);
      return;
    }
    
       
    // A node already marked dirty ends the update here, before it is attached, compared or
    // persisted.
    if (topNode.isDirty() || topNode == null) {
      return;
    }
    
    // The setters below act on the object returned by attach, not on the one findNode returned.
    topNode = (TopologyNode) attach(topNode);
    
    processLogicalDeviceUpdate(logicalDevice);
    
    // The node name falls back in order: name, then device identifier, then id. With a null name
    // and identifier "X", the node is named "X".
    String name = logicalDevice.getName();
    // If the name does not exist, set it to be the device identifier.
    if (name == null) {
      name = logicalDevice.getDeviceIdentifier();
      if (name == null) {
        name = logicalDevice.getId();
      }
    }
    // getAdminState() is dereferenced without a check, so it must not be null.
    topNode = checkNodeUpdates(topNode,
                               name, 
                               logicalDevice.getAdminState().getValue(), 
                               TopologyUtils.getNodeAvaibleStatus(logicalDevice), 
                               TopologyUtils.getReservationNumber(logicalDevice));
    
    // Persist the node updates
    manager.updateTopologyNode(topNode);
    
    // Check for network location updates.  If network location/NEC code are null, delete edges as needed
    if (logicalDevice.getNetworkEntityCode() == null && logicalDevice.getPropertyLocation() == null) {
      // Runs only when both the NEC and the property location are null; if either is set, existing
      // edges stay.
      List<TopologyEdge> existingEdges = TopologyUtils.findEdgeToNetworkLocationOrNEC(topNode, BusinessObjectType.LogicalDeviceDao);
      if (!Utils.isEmpty(existingEdges)) {
        manager.deleteTopologyEdge(existingEdges);
      } 
    }
    
    // Children are handled only after the parent node has been persisted.
    List<LogicalDeviceLogicalDeviceRel> childLds = logicalDevice.getChildLogicalDevices();
    if (childLds != null && !childLds.isEmpty()) {
      processUpdateChildLogicalDevices(childLds);
    }
    
    RequestPolicyHelper.checkPolicy();
    
    return;
    
  }
  

  private void processUpdatePlace(GeographicPlace place) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdatePlace"});
    }
    
    if (place == null) {
      log.validationError("topology.topologyObjectIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    TopologyNode topNode = findNode(place);
    
    newEdgeList.clear();
    
    // Unlike the device handlers, a place with no topology node is not added here.
    if (topNode == null) {
      return;
    }
    
    
    topNode = (TopologyNode) attach(topNode);
    
    
    // Status, availability and reservation are passed as null, so only the name can change.
    topNode = checkNodeUpdates(topNode,
                               place.getName(), 
                               null, 
                               null, 
                               null);
    
    // The geometry is compared after the name, so either one can make the node dirty. The node is
    // saved only if something changed.
    compareGeometryForUpdates(topNode, place);
    
    if (topNode.isDirty()) {
      manager.updateTopologyNode(topNode);
    }
    
    RequestPolicyHelper.checkPolicy();
  }


  private void processUpdateEquipment(Equipment equipment) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdateEquipment"});
    }
    
    if (equipment == null) {
      log.validationError("topology.topologyObjectIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    // Equipment has no early return for a node that is already dirty, unlike logical and physical
    // devices.
    TopologyNode topNode = findNode(equipment);
    
    newEdgeList.clear();
    
    if (topNode == null) {
      Collection<TopologyObject> newObjects = new ArrayList();
      newObjects.add(equipment);
      processAdds(newObjects);
      return;
    }
    
    
    topNode = (TopologyNode) attach(topNode);
    
    processEquipmentUpdate(equipment);
    
    String name = equipment.getName();
    if (name == null) {
      name = equipment.getId();
    }
    topNode = checkNodeUpdates(topNode,
                               name, 
                               equipment.getAdminState().getValue(), 
                               TopologyUtils.getNodeAvaibleStatus(equipment), 
                               TopologyUtils.getReservationNumber(equipment));
    
    // If the property location is null, delete edges to a network location or NEC as needed
    if (equipment.getPropertyLocation() == null) {
      List<TopologyEdge> existingEdges = TopologyUtils.findEdgeToNetworkLocationOrNEC(topNode, BusinessObjectType.EquipmentDao);
      if (!Utils.isEmpty(existingEdges)) {
        manager.deleteTopologyEdge(existingEdges);
      } 
    }
    
    // Edges are deleted before the node is saved, and the node is saved only if it changed.
    if (topNode.isDirty()) {
      manager.updateTopologyNode(topNode);
    }
    
    
    
    RequestPolicyHelper.checkPolicy();
  }
  
  private void processUpdateNetwork(Network network) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdatePhysicalDevice"});
    }
    
    if (network == null) {
      log.validationError("topology.topologyObjectIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    // Networks are found by entity id and type rather than through findNode, and newEdgeList is
    // not cleared on this path.
    TopologyNode topNode = manager.findTopologyNodeByReference(network.getEntityId(), BusinessObjectType.NetworkDao.getValue());
    
    if (topNode == null) {
      Collection<TopologyObject> newObjects = new ArrayList();
      newObjects.add(network);
      processAdds(newObjects);
      return;
    }
    
    topNode = (TopologyNode) attach(topNode);
    
    topNode = checkNodeUpdates(topNode, 
                               network.getName(),
                               network.getAdminState().getValue(), 
                               TopologyUtils.getNodeAvaibleStatus(network), 
                               TopologyUtils.getReservationNumber(network));
    
    // A network with at least one place is not top-level; one with no places becomes top-level.
    // The flag is written only when it differs.
    if (network.getPlace() != null && network.getPlace().size() >= 1) {
      topNode.setIsTopLevelNode(false);
    } else if (!topNode.getIsTopLevelNode()) {
      topNode.setIsTopLevelNode(true);
    }
    
    if (topNode.isDirty()) {
      manager.updateTopologyNode(topNode);
    }
    
    RequestPolicyHelper.checkPolicy();
  }

  private void processUpdateNetworkNode(NetworkNode networkNode, boolean skipAdd) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdateNetworkNode"});
    }
    
    if (networkNode == null) {
      log.validationError("topology.topologyObjectIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    TopologyNode topNode = manager.findTopologyNodeByReference(networkNode.getEntityId(), BusinessObjectType.NetworkNodeDao.getValue());
    
    if (topNode == null) {
      // With skipAdd, a network node that has no topology node is left alone instead of being
      // added. processUpdates always passes false.
      if (skipAdd) {
        return;
      }
      Collection<TopologyObject> newObjects = new ArrayList();
      newObjects.add(networkNode);
      processAdds(newObjects);
      return;
    }
    
    topNode = (TopologyNode) attach(topNode);
      
    // Availability and reservation are passed as null, so those fields stay unchanged.
    topNode = checkNodeUpdates(topNode, 
                               networkNode.getName(),
                               networkNode.getAdminState().getValue(), 
                               null, 
                               null);
    
    if (topNode.isDirty()) {
      manager.updateTopologyNode(topNode);
    }
    
    // Runs after the node is saved and adds the containment edge to the node's network.
    processNetworkNodeDetail(networkNode, topNode);
    
    RequestPolicyHelper.checkPolicy();
    
    return;
  }
  
  private void processUpdatePhysicalDevice(PhysicalDevice physicalDevice) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdatePhysicalDevice"});
    }
    
    if (physicalDevice == null) {
      log.validationError("topology.topologyObjectIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    TopologyNode topNode = findNode(physicalDevice);
    
    newEdgeList.clear();
    
    if (topNode == null) {
      Collection<TopologyObject> newObjects = new ArrayList();
      newObjects.add(physicalDevice);
      processAdds(newObjects);
      return;
    }
    
    
    if (topNode.isDirty() || topNode == null) {
      return;
    }
    
    
    topNode = (TopologyNode) attach(topNode);
    
    processPhysicalDeviceUpdate(physicalDevice);
    
    topNode = checkNodeUpdates(topNode,
                               physicalDevice.getName(), 
                               physicalDevice.getAdminState().getValue(), 
                               TopologyUtils.getNodeAvaibleStatus(physicalDevice), 
                               TopologyUtils.getReservationNumber(physicalDevice));
    
    // Persist the node updates
    manager.updateTopologyNode(topNode);
    
    // If the property location is null, delete edges to a network location or NEC as needed
    if (physicalDevice.getPropertyLocation() == null) {
      List<TopologyEdge> existingEdges = TopologyUtils.findEdgeToNetworkLocationOrNEC(topNode, BusinessObjectType.PhysicalDeviceDao);
      if (!Utils.isEmpty(existingEdges)) {
        manager.deleteTopologyEdge(existingEdges);
      } 
    }
    
    List<PhysicalDevicePhysicalDeviceRel> childPds = physicalDevice.getChildPhysicalDevices();
    if (childPds != null && !childPds.isEmpty()) {
      processUpdateChildPhysicalDevices(childPds);
    }
    
    RequestPolicyHelper.checkPolicy();
    
    return;
  }
  
  private TopologyNode checkNodeUpdates(TopologyNode topNode, 
                                        String name, 
                                        String adminState, 
                                        Boolean nodeAvailable, 
                                        Long reservationNumber) throws ValidationException {
    
    // Set the topology entity name
    if (name == null) {
      // A null name clears the node name. The rename check below is then false, so edges keep
      // their names.
      topNode.setName(null);
    }
    
    // The rename runs only when the new name is non-null and differs from the current one.
    if ((topNode.getName() == null && name != null) || 
        (topNode.getName() != null && name != null && !topNode.getName().equals(name))) {
      topNode.setName(name);
      
      // If the node name is changing, then the relationship edge names must change
      TopologyRetriever retriever = new TopologyRetriever();
      List<TopologyEdge> edges = retriever.findTopologyEdgesForTopologyNode(topNode);
      boolean edgeUpdates = false;
      for (TopologyEdge edge : edges) {
        if (edge == null || edge.isDeleted() || edge.getEdgeType() == EdgeType.COMMUNICATION) {
          // Deleted and communication edges keep their names
          continue;
        }
        String newName = null;
        if (edge.getFromNode().getOid().equals(topNode.getOid())) {
          // Edge names are "from-to". If node "A" has an edge to "B", it becomes "A-B"; if the
          // node is the target, it becomes "B-A".
          newName = topNode.getName() + '-' + edge.getToNode().getName();
        } else {
          newName = edge.getFromNode().getName() + '-' + topNode.getName();
        }
        edge.setName(newName);
      }
      if (edgeUpdates) {
        List<TopologyObject> topObjects = new ArrayList<TopologyObject>(edges);
        manager.updateTopologyEdge(topObjects);
      } 
      
    }
    
    // A null adminState leaves the status unchanged. getInventoryStatus() must be non-null, since
    // equals is called on it.
    if (adminState != null && !topNode.getInventoryStatus().equals(adminState)) {
      topNode.setInventoryStatus(adminState);
    }
    
    // A null argument means "leave unchanged", here and for the reservation number.
    if (nodeAvailable != null && topNode.getNodeAvailable() != nodeAvailable) {
      topNode.setNodeAvailable(nodeAvailable);
    }
    
    if (reservationNumber != null && topNode.getReservationNumber() != reservationNumber) {
      topNode.setReservationNumber(reservationNumber);
    }
    
    RequestPolicyHelper.checkPolicy();
    
    return topNode;
  }
  
  private List<TopologyObject> buildPlaceHeirarchy(
      Stack<GeographicPlace> heirarchy,
      TopologyNode fromNode) throws ValidationException {
    // i counts from 1, so i == size marks the last place in the stack. That place is made the
    // top-level node.
    int i = 1;
    TopologyNode lastPlaceNode = null;
    List<TopologyObject> newNode = new ArrayList<TopologyObject>();
    
    // Iterating a Stack walks it from bottom to top in insertion order, not in pop order.
    for (GeographicPlace place : heirarchy) {
      GeographicPlace geoPlace = place;
      
      TopologyNode placeNode = findNode(geoPlace);
      
      TopologyEdge newEdge = null;
      
      if (placeNode == null) {
        placeNode = processPlace(geoPlace);
        
        if (placeNode != null) {
          if (i == heirarchy.size()) {
            placeNode.setIsTopLevelNode(true);
          }
          
          newNode.add(placeNode);
          createNode(newNode);
          
          if (lastPlaceNode != null) {
            TopologyEdge placeEdge = addFictionalEdge(lastPlaceNode, placeNode, EdgeType.CONTAINMENT);
            // During a rebuild, edges between newly created places are not queued.
            if (!rebuildTopology) {
              newEdgeList.add(placeEdge);
            }
          }
        }
      } else {
        // An existing place at the end of the hierarchy takes the top-level flag from fromNode,
        // but only when fromNode is itself a place node.
        if (i == heirarchy.size() && fromNode.getPlaceNode()) {
          placeNode.setIsTopLevelNode(true);
          fromNode.setIsTopLevelNode(false);
          manager.updateTopologyNode(fromNode);
        }
        // Outside a rebuild, the walk stops at the first place that already has a node. It is
        // linked to the previous place, or to fromNode when fromNode is a place node.
        if (!rebuildTopology) {
          if (fromNode.getPlaceNode()) {
            lastPlaceNode = fromNode;
          }
          newEdge = addFictionalEdge(lastPlaceNode, placeNode, EdgeType.CONTAINMENT);
          newEdgeList.add(newEdge);
          break;
        }
      }
      
      // Only the first place is linked directly to fromNode.
      if (i == 1) {
        newEdge = addFictionalEdge(fromNode, placeNode, EdgeType.CONTAINMENT);
      }
      lastPlaceNode = placeNode;
      newEdgeList.add(newEdge);
      i = i + 1;
    }
    

    
    RequestPolicyHelper.checkPolicy();
    // Holds only the place nodes created during this walk.
    return newNode;
  }
  
  private void processNetworkNodeDetail(NetworkNode networkNode,
      TopologyNode topologyNode) throws ValidationException {
    
    TopologyNode parentNetwork = null;
    Network network = networkNode.getNetwork();
    if (network != null) {
      TopologyNode node = manager.findTopologyNodeByReference(network.getEntityId(), BusinessObjectType.NetworkDao.getValue());
      // A network with no topology node is created here, so the containment edge always has a
      // target.
      if (node == null) {
        parentNetwork = processNetwork(network);
      } else {
        parentNetwork = node;
      }
      
      // The containment edge runs from the network node to its network.
      TopologyEdge newEdge = addFictionalEdge(topologyNode, parentNetwork,
          EdgeType.CONTAINMENT);
      // A rebuild creates the edge immediately; otherwise it is queued in newEdgeList.
      if (rebuildTopology) {
        List<TopologyObject> edges = new ArrayList<TopologyObject>();
        edges.add(newEdge);
        createEdges(edges);
      } else {
        newEdgeList.add(newEdge);
      }
    }
    
    // Member edges are added only during a rebuild, and they go to newEdgeList rather than being
    // created directly. Each membership list is iterated without a null check, so it must be
    // non-null.
    if (rebuildTopology) {
      List<NetNodeLogicalDeviceRel> rels = networkNode.getLogicalDevice();
      
      for (NetNodeLogicalDeviceRel rel : rels) {
        LogicalDevice ld = rel.getLogicalDevice();
        TopologyNode ldNode = manager.findTopologyNodeByReference(ld.getEntityId(), BusinessObjectType.LogicalDeviceDao.getValue());
        // Members without a topology node are skipped, with no edge and no add.
        if (ldNode != null) {
          TopologyEdge ldEdge = addFictionalEdge(ldNode, topologyNode, EdgeType.CONTAINMENT);
          newEdgeList.add(ldEdge);
        }
      }
      
      List<NetNodePhysicalDeviceRel> pdRels = networkNode.getPhysicalDevice();
      
      for (NetNodePhysicalDeviceRel rel : pdRels) {
        PhysicalDevice pd = rel.getPhysicalDevice();
        TopologyNode pdNode = manager.findTopologyNodeByReference(pd.getEntityId(), BusinessObjectType.PhysicalDeviceDao.getValue());
        if (pdNode != null) {
          TopologyEdge ldEdge = addFictionalEdge(pdNode, topologyNode, EdgeType.CONTAINMENT);
          newEdgeList.add(ldEdge);
        }
      }
      
      List<NetNodeNetworkRel> netRels = networkNode.getNetNodeNetwork();
      
      for (NetNodeNetworkRel rel : netRels) {
        Network embeddedNetwork = rel.getNetwork();
        TopologyNode netNode = manager.findTopologyNodeByReference(embeddedNetwork.getEntityId(), BusinessObjectType.NetworkDao.getValue());
        if (netNode != null) {
          TopologyEdge ldEdge = addFictionalEdge(netNode, topologyNode, EdgeType.CONTAINMENT);
          newEdgeList.add(ldEdge);
        }
      }
      
      List<NetNodeEquipmentRel> equipRels = networkNode.getEquipment();
      
      for (NetNodeEquipmentRel rel : equipRels) {
        Equipment equip = rel.getEquipment();
        TopologyNode eNode = manager.findTopologyNodeByReference(equip.getEntityId(), BusinessObjectType.EquipmentDao.getValue());
        if (eNode != null) {
          TopologyEdge ldEdge = addFictionalEdge(eNode, topologyNode, EdgeType.CONTAINMENT);
          newEdgeList.add(ldEdge);
        }
      }
      
      RequestPolicyHelper.checkPolicy();
    }
  }
}
