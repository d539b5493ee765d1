package oracle.communications.inventory.api.topology.mapper.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.container.BusinessObjectData;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.spatial.geometry.JGeometry;

public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {

	protected static Log log;
	
	/**
	 * Read once per instance from the static log, so log must be assigned before any instance is
	 * built, and later level changes are not seen.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	
	protected static int SDO_SRID;
    
	/**
	 * Local instance use to access topology  
	 */
	private TopologyManager manager = null;
	
	/**
	 * New edges built while pipes are processed collect here and are created in one batch by
	 * createPipeConsumer.
	 */
	private List<TopologyObject> newEdgeList = null;
	/**
	 * Objects built in this run, keyed by oid, so findNode and findEdge can resolve them before
	 * they reach the manager.
	 */
	private HashMap<String, TopologyObject> newObjects = null;
	
	private void buildTopologyForNetworkNodes() throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "Executing buildTopologyForNetworkNodes");
		}
		
		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			List<TopologyObject> nodes = new ArrayList<TopologyObject>();
			
			/*
			 * Query for all NetworkNode Devices
			 */
			
			nodes.addAll(f.find(NetworkNode.class, ""));
			// An empty query result skips processAdds entirely.
			if((nodes != null)&&(nodes.size() > 0)) {
				processAdds(nodes);
			}
		}catch(Exception e) {
			// Any failure is printed and swallowed, so callers continue with the next build step.
			// The finally block still closes the finder and checks policy.
			e.printStackTrace();
			return;
		}finally {
			if(f!= null) {
				f.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
	}
	

	private void buildTopologyForEquipments() throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "Executing buildTopologyForEquipments");
		}
		
		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			List<TopologyObject> nodes = new ArrayList<TopologyObject>();
			
			/*
			 * Query for all Equipments
			 */
			
			nodes.addAll(f.find(Equipment.class, ""));
			if((nodes != null)&&(nodes.size() > 0)) {
				processAdds(nodes);
			}
		}catch(Exception e) {
			e.printStackTrace();
			return;
		}finally {
			if(f!= null) {
				f.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
	}

	private void buildTopologyForPipes() throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "Executing buildTopologyForPipes");
		}
		
		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			List<TopologyObject> edges = new ArrayList<TopologyObject>();
			
			/*
			 * Query for all Pipes
			 */
			
			edges.addAll(f.find(Pipe.class, ""));
			if((edges != null)&&(edges.size() > 0)) {
				processAdds(edges);
			}
		}catch(Exception e) {
			e.printStackTrace();
			return;
		}finally {
			if(f!= null) {
				f.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	private void buildTopologyForNetworkEdges() throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "Executing buildTopologyForNetworkEdges");
		}
		
		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			List<TopologyObject> edges = new ArrayList<TopologyObject>();
			
			/*
			 * Query for all NetworkEdges
			 */
			
			edges.addAll(f.find(NetworkEdge.class, ""));
			if((edges != null)&&(edges.size() > 0)) {
				processAdds(edges);
			}
		}catch(Exception e) {
			e.printStackTrace();
			return;
		}finally {
			if(f!= null) {
				f.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	
	@Override
	public TopologyObject getBusinessObject (String id, boolean isTopologyNode) throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "Executing getBusinessObject");
		}
		
		// Stays null when no node or edge has this id.
		TopologyObject businessObject = null;
		if (isTopologyNode) {
			TopologyNode node = manager.getTopologyNode(id);
			if (node != null) {
				BusinessObjectData businessObjectData = getBusinessObject(node.getBusinessObject().getReferenceId(), node.getBusinessObjectTypeId());
				businessObject = businessObjectData.getBusinessObject();
			}
		}else {
			TopologyEdge edge = manager.getTopologyEdge(id);
			if (edge != null) {
				BusinessObjectData businessObjectData = getBusinessObject(edge.getBusinessObject().getReferenceId(), edge.getBusinessObjectTypeId());
				businessObject = businessObjectData.getBusinessObject();
			}
		}
		
		RequestPolicyHelper.checkPolicy();
		return businessObject;
	}

	private TopologyNode processTerminationPointNode(TopologyObject tp) throws ValidationException {
		
		TopologyNode node = null;
		
		// These checks are separate ifs rather than else-ifs, so if an object matches several
		// types, the last match decides the node. An object matching none yields null.
		if(tp instanceof LogicalDevice) { 
			LogicalDevice device = (LogicalDevice)tp;
			String name = device.getName();
			// Nodes are named by the entity name, falling back to its id when the name is null.
			if(name == null) {
				name = device.getId();
			}
			node = buildNodeGeneral(name, BusinessObjectType.LogicalDeviceDao.getValue(), device.getEntityId());
			node = setLogicalDeviceDetail(node, device);
			doProcessLogicalDevice(node, device);
		}
		
		if (tp instanceof Equipment) {
			Equipment device = (Equipment)tp;
			String name = device.getName();
			if (name == null) {
				name = device.getId();
			}
			
			node = buildNodeGeneral(name, BusinessObjectType.EquipmentDao.getValue(), device.getEntityId());
			node = setEquipmentDetail(node, device);
			doProcessEquipment (node, device);
		}
		
		if (tp instanceof PhysicalDevice) {
			PhysicalDevice device = (PhysicalDevice)tp;
			String name = device.getName();
			if (name == null) {
				name = device.getId();
			}
			
			node = buildNodeGeneral(name, BusinessObjectType.PhysicalDeviceDao.getValue(), device.getEntityId());
			node = setPhysicalDeviceDetail(node, device);
			doProcessPhysicalDevice(node, device);
		}
		
		if(tp instanceof NetworkEntityCode) {
			NetworkEntityCode nec = (NetworkEntityCode)tp;
			node = createNetworkEntityCode(nec);
			buildLocationHeirarchy(nec.getPropertyLocation(), node);
		}
		
		if(tp instanceof PropertyLocation) {
			PropertyLocation propertyLoc = (PropertyLocation)tp;
			node = createPropertyLocation(propertyLoc);
			// The place node is flushed at once, before the method returns.
			flushTransaction();
		}
		
		RequestPolicyHelper.checkPolicy();
		return node;
	}

	protected TopologyNode createNetworkEntityCode(NetworkEntityCode nec) throws ValidationException {
		String name = nec.getNetworkLocationEntityCode();
		TopologyNode node = buildNodeGeneral(name, BusinessObjectType.NetworkEntityCodeDao.getValue(), nec.getEntityId());
		node.setNodeAvailable(true);
		if (nec.getPropertyLocation() != null) {
			compareGeometryForUpdates (node, nec.getPropertyLocation());
		}
		
		return node;
	}
	
	
	protected TopologyNode createPropertyLocation(PropertyLocation propertyLoc) throws ValidationException {
		String name = propertyLoc.getName();
		TopologyNode node = buildNodeGeneral(name, BusinessObjectType.PropertyLocationDao.getValue(), propertyLoc.getEntityId());
		// Property locations are the top of the place hierarchy, so their nodes are marked as
		// place nodes and as top-level.
		node.setPlaceNode(true);
		node.setIsTopLevelNode(true);
		node.setNodeAvailable(true);
		
		if (propertyLoc.getLatitude() != null && propertyLoc.getLongitude() != null) {
			// Latitude and longitude are stored as strings; a non-numeric value throws
			// NumberFormatException here.
			Double latitude = new Double(propertyLoc.getLatitude());
			node.setLatitude(latitude);
			
			Double longitude = new Double(propertyLoc.getLongitude());
			node.setLongitude(longitude);
			
			processNodeGeometry(node, latitude, longitude, true);
		}

		
		return node;
	}
	

	private void createPipeConsumer(HashSet<Pipe> edgePipes) throws ValidationException {
		if(edgePipes != null) {
			List<TopologyEdge> edges = null;
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			TopologyEdge newEdge = null;
			for (Pipe pipe : edgePipes) {
				// A cable pair is matched against the edge of its parent's parent pipe, not
				// against its own.
				if (PipeHelper.isCablePair(pipe) && pipe.getParentPipe() != null) {
					edges = topologyRetriever
							.findTopologyEdgeByReference(
									pipe.getParentPipe().getParentPipe().getEntityId(),
									BusinessObjectType.PipeDao.getValue());
				} else {
					
					int typeId = BusinessObjectType.PipeDao.getValue();
					// The edge type follows the pipe subclass; TDMFacility is checked before
					// PacketConnectivity.
					if (pipe instanceof TDMFacility) {
						typeId = BusinessObjectType.TDMFacilityDao.getValue();
					}else if(pipe instanceof PacketConnectivity){
						typeId = BusinessObjectType.PacketConnectivityDao.getValue();
					}
					edges = topologyRetriever
							.findTopologyEdgeByReference(pipe.getEntityId(), typeId);
				}
				
				// When no edge exists yet, the pipe gets a new edge, queued for batch creation.
				// Otherwise its existing edge is updated.
				if (edges == null || edges.isEmpty()) {
					newEdge = processPipe(pipe, false);
					if (newEdge != null) {
						newEdgeList.add(newEdge);
					}
					continue;
				}
				
				processUpdatePipe(pipe);

				
			}
			if (newEdgeList != null && newEdgeList.size() > 0) {
				createEdges(newEdgeList);
			}
		}

	}
	protected List<TopologyNode> createNode(Collection<TopologyObject> nodes) throws ValidationException {
		List<TopologyNode> list = manager.createTopologyNode(nodes);
		
		return list;
	}
	
	
	private TopologyNode findNode(TopologyObject entity) throws ValidationException {
		
		// Objects built in this run take precedence over anything the manager would find.
		TopologyNode newNode = (TopologyNode)newObjects.get(entity.getOid());
		if(newNode != null) {
			return newNode;
		}else {
			return manager.findTopologyNode(entity);
		}
		
	}
	protected List<TopologyEdge> createEdges(Collection<TopologyObject> edges) throws ValidationException {
		boolean cable = false;
		List<TopologyEdge> list = new ArrayList<TopologyEdge>();
		TopologyEdge edge = null;
		for (TopologyObject resource : edges) {
			cable = false;
			edge = (TopologyEdge) resource;
			if (edge != null) {
				List<TopEdgeAvailableCapacity> capacities = ((TopologyEdge)resource).getAvailableCapacity();
				BigDecimal unitBitRate = null;
				// Only the first capacity entry is examined. A unit bit rate of exactly zero marks
				// the edge as a cable, which is persisted directly instead of through the manager.
				if(!Utils.isEmpty(capacities)) {
					Iterator iterate = capacities.iterator();
					TopEdgeAvailableCapacity capacity = (TopEdgeAvailableCapacity) iterate.next();
					unitBitRate =  capacity.getUnitBitRate();
					if(unitBitRate != null && compareAmounts(unitBitRate, new BigDecimal(0)) == 0) {
						cable = true;
					}
				}
			}
			if (cable && edge != null) {
				// Cable edges get a sequence-generated id when they have none, and the name falls
				// back to that id.
				if (edge.getId() == null) {
					edge.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(TopologyEdge.class))));
				}
				if (edge.getName() == null) {
					edge.setName(edge.getId());
				}
				list.add(createEntity(edge, false)); 
			}
		}
		
		// The manager creates the whole collection in one call, so the choice between the two
		// paths follows the flag as it stands after the loop.
		if (!cable) {
			list = manager.createTopologyEdge(edges);
		}
		return list;
	}

	private TopologyEdge findEdge(TopologyObject entity) throws ValidationException {
		TopologyEdge newEdge = (TopologyEdge)newObjects.get(entity.getOid());
		if(newEdge != null) {
			return newEdge;
		}else {
			return manager.findTopologyEdge(entity);
		}
	}
	

	private void processUpdateChildPhysicalDevices (List<PhysicalDevicePhysicalDeviceRel> childPdRels) throws ValidationException {
		// Depth-first: each device is updated before its own children. Relations with no child
		// device are skipped.
		for (PhysicalDevicePhysicalDeviceRel childPdRel : childPdRels) {
			PhysicalDevice pd = childPdRel.getChildPhysicalDevice();
			if (pd != null) {
				processUpdatePhysicalDevice(pd);
				
				List<PhysicalDevicePhysicalDeviceRel> childChildPds = pd.getChildPhysicalDevices();
				if (childChildPds != null && !childChildPds.isEmpty()) {
					processUpdateChildPhysicalDevices(childChildPds);
				}
				
			}
			
		}
	}

	
	private void processUpdateChildLogicalDevices (List<LogicalDeviceLogicalDeviceRel> childLdRels) throws ValidationException {
		// Depth-first: each device is updated before its own children. Relations with no child
		// device are skipped.
		for (LogicalDeviceLogicalDeviceRel childLdRel : childLdRels) {
			LogicalDevice ld = childLdRel.getChildLogicalDevice();
			if (ld != null) {
				processUpdateLogicalDevice(ld);
				
				List<LogicalDeviceLogicalDeviceRel> childChildLds = ld.getChildLogicalDevices();
				if (childChildLds != null && !childChildLds.isEmpty()) {
					processUpdateChildLogicalDevices(childChildLds);
				}
				
			}
			
		}
	}
	
	private void processNodeGeometry (TopologyNode node, Double latitude, Double longitude, boolean updateAllChildren) throws ValidationException {
		JGeometry geometry = null;
		List<TopologyEdge> edgesToUpdate = new ArrayList<TopologyEdge>();
		if (latitude != null && longitude != null) {
			// Coordinates of exactly (0, 0) count as no location, so the geometry is cleared, as
			// it is when either value is null.
			if (latitude.doubleValue() == 0 && longitude.doubleValue() == 0) {
				node.setGeometry(null);
			} else {
				// JGeometry takes x first, so longitude comes before latitude. For example, lat
				// 51.5 and lon -0.1 give the point (-0.1, 51.5).
				geometry = new JGeometry (longitude.doubleValue(), latitude.doubleValue(), SDO_SRID);
				node.setGeometry(geometry);
				node.setLatitude(latitude);
				node.setLongitude(longitude);
			}
		} else {
			node.setGeometry(null);
		}
		
		List<TopologyEdge> edges = updateEdgeGeometry (node);
		edgesToUpdate.addAll(edges);
		
		if (updateAllChildren) {
			List<TopologyNode> children = manager.findChildNodes(node.getId());
			List<TopologyNode> childs =  new ArrayList<TopologyNode>();
			for (TopologyNode child : children) {
				List<TopologyNode> childNodes =  new ArrayList<TopologyNode>();
				// Children of business object type 16 also bring in their own children, so the
				// update reaches two levels below this node.
				if ( child.getBusinessObjectTypeId() == 16) {
					childNodes = manager.findChildNodes(child.getId());
					childs.addAll(childNodes);
					childNodes.clear();
				}
			}
			children.addAll(childs);
			
			
			// Every child gets this node's geometry, which is null when the location was cleared.
			// Latitude and longitude are only overwritten when non-null.
			for (TopologyNode child : children) {
				child.setGeometry(geometry);
				if (latitude != null)
					child.setLatitude(latitude);
				if (longitude != null)
					child.setLongitude(longitude);
				List<TopologyEdge> updedges = updateEdgeGeometry (child);
				edgesToUpdate.addAll(updedges);
			}
		}
		
		// Edges touching this node and its children are gathered first so the manager updates them
		// in a single call.
		if (edgesToUpdate != null && edgesToUpdate.size() > 0) {
			List<TopologyObject> topObjects = new ArrayList<TopologyObject>(edgesToUpdate);
			manager.updateTopologyEdge(topObjects);
		}
	}
	
	/**
	 * Get all the edges connected to this node and update their geometries from the coordinates
	 * of this node and the node at the other end.
	 * @param node
	 * @return
	 */
	public List<TopologyEdge> updateEdgeGeometry (TopologyNode node) {
		TopologyRetriever retriever = new TopologyRetriever();
		List<TopologyEdge> edges = retriever.getCommunicationEdgesForNode(node);
		
		TopologyNode fromNode = null;
		TopologyNode toNode = null;
		Double otherLatitude = null;
		Double otherLongitude = null;
		JGeometry geometry;
		for (TopologyEdge edge : edges) {
			if (node.getGeometry() == null) {
				edge.setGeometry(null);
			} else {
				fromNode = edge.getFromNode();
				toNode = edge.getToNode();
				// A line needs both ends placed; if either end lacks a geometry, the edge geometry
				// is cleared.
				if (fromNode.getGeometry() == null || toNode.getGeometry() == null) {
					edge.setGeometry(null);
				} else {
					if (fromNode.equals(node)) {
						otherLatitude = toNode.getLatitude();
						otherLongitude = toNode.getLongitude();
					} else {
						otherLatitude = fromNode.getLatitude();
						otherLongitude = fromNode.getLongitude();
					}
					if (otherLatitude != null && otherLongitude != null ) {
						// Pairs are (longitude, latitude) with dimension 2, starting at this node.
						// For example, this node at lat 10, lon 20 and the other at lat 30, lon 40
						// give {20, 10, 40, 30}.
						double[] coordinates = new double [] {node.getLongitude(), node.getLatitude(), otherLongitude, otherLatitude};
						geometry = JGeometry.createLinearLineString(coordinates, 2, SDO_SRID);
						edge.setGeometry(geometry);;
					} else {
						edge.setGeometry(null);
					}
				}
			}
		}
		return edges;
	}
	
	/**
	 * Build an edge geometry from the geometries of the connected nodes.
	 * @param edge
	 * @return
	 */
	public TopologyEdge addEdgeGeometry (TopologyEdge edge) {
		
		TopologyNode fromNode = edge.getFromNode();
		TopologyNode toNode = edge.getToNode();
		JGeometry geometry;
		if (fromNode.getGeometry() == null || toNode.getGeometry() == null) {
			edge.setGeometry(null);
		} else {
			// Same layout as updateEdgeGeometry, but always drawn from the from node to the to
			// node.
			double[] coordinates = new double [] {fromNode.getLongitude(), fromNode.getLatitude(), toNode.getLongitude(), toNode.getLatitude()};
			geometry = JGeometry.createLinearLineString(coordinates, 2, SDO_SRID);
			edge.setGeometry(geometry);
		}
		
		return edge;
	}
	
	private void compareGeometryForUpdates (TopologyNode topNode, GeographicPlace place) throws ValidationException {
		boolean updateGeometry = false;
		
		// Defaults of 0 stand for no location. A place with no coordinates of its own or from an
		// address compares against (0, 0), and processNodeGeometry then clears the geometry.
		Double latitude = new Double(0);
		Double longitude = new Double(0);
		if (place.getLatitude() != null) {
			latitude = Double.parseDouble(place.getLatitude());
			// Longitude is parsed whenever latitude is present, so the place is expected to carry
			// both or neither.
			longitude = Double.parseDouble(place.getLongitude());
			
			if (topNode.getLatitude() != latitude.doubleValue())
				updateGeometry = true;
			
			if (topNode.getLongitude() != longitude.doubleValue()) 
				updateGeometry = true;
		} else {
			Set<PlaceRel> placeRels = place.getParentPlaces();
			if (placeRels != null) {
				GeographicPlace childPlace;
				// The first related GeographicAddress with a latitude supplies the coordinates.
				// Iteration order over the set decides which one wins when several qualify.
				for (PlaceRel placeRel : placeRels) {
					childPlace = placeRel.getChild();
					if (childPlace instanceof GeographicAddress) {
						if (childPlace.getLatitude() != null) {
							latitude = Double.parseDouble(childPlace.getLatitude());
							longitude =  Double.parseDouble(childPlace.getLongitude());
							break;
						}
					}
				}
			}
			
			if (topNode.getLatitude() != latitude.doubleValue())
				updateGeometry = true;
			
			if (topNode.getLongitude() != longitude.doubleValue()) 
				updateGeometry = true;
		}
		
		// Geometry, children and connected edges are rewritten only when a coordinate actually
		// differs from the node's stored value.
		if (updateGeometry) {
			processNodeGeometry(topNode, latitude, longitude, true);
		}
	}
	
}
