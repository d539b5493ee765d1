package oracle.communications.inventory.api.topology.mapper.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceEquipmentRel;
import oracle.communications.inventory.api.entity.PlaceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.PlaceNetworkRel;
import oracle.communications.inventory.api.entity.PlacePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.TopNodeAssociation;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.topology.utils.TopologyUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Maps inventory entities (places, equipment, logical devices, networks,
 * physical devices, pipes and network edges) to topology nodes and edges.
 */
public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {

    protected static Log log = LogFactory.getLog(TopologyMapper.class);
    /**
     * The debug flag is read once per instance, so later changes to the log level do not affect a
     * mapper that already exists.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    protected static int SDO_SRID = 8307;
    private TopologyManager manager = null;
    private UnitOfMeasure baseUom = null;
    private List<TopologyObject> newEdgeList = null;
    private HashMap<String, TopologyObject> newObjects = null;
    /**
     * Both flags are static, so their values are shared by every TopologyMapperImpl instance.
     */
    private static boolean skipChildren = false;
    private static boolean rebuildTopology = false;
    private PipeTerminationPoint trailPipeOrigTP = null;
    private PipeTerminationPoint trailPipeTermTP = null;
    private boolean createTrailPipeEdge = false;

    public TopologyMapperImpl() {
        this.manager = PersistenceHelper.makeTopologyManager();
        this.newEdgeList = new ArrayList<TopologyObject>();
        this.newObjects = new HashMap<String, TopologyObject>();
    }

    private void setBaseUnitOfMeasure() throws ValidationException {
        CapacityUtilities utils = new CapacityUtilities();
        this.baseUom = utils.getBandwidthMbpsUOM();
    }


    /**
     * Maps one object to topology. When commit is true, this call runs its own transaction and
     * commits only if no errors were recorded in the feedback provider; otherwise it rolls back.
     * When commit is false, the work joins the caller's transaction. A null commit throws
     * NullPointerException on unboxing.
     */
    @Override
    public void createTopology(TopologyObject topObj, Boolean commit) throws ValidationException {
        Collection<TopologyObject> newObjects = new ArrayList<TopologyObject>();
        newObjects.add(topObj);
        if (commit) {
            UserEnvironment env = Utils.startUserEnvironment();
            String txToken = this.beginTransaction();
            processAdds(newObjects);
            if (!FeedbackProviderImpl.hasErrors()) {
                this.commitTransaction(txToken);
            } else {
                this.rollbackTransaction(txToken);
            }
            Utils.endUserEnvironment(env);
        } else {
            processAdds(newObjects);
        }
    }

    @Override
    public void updateTopology(TopologyObject topObj, Boolean commit) throws ValidationException {
        Collection<TopologyObject> newObjects = new ArrayList<TopologyObject>();
        newObjects.add(topObj);
        if (commit) {
            UserEnvironment env = Utils.startUserEnvironment();
            String txToken = this.beginTransaction();
            processUpdates(newObjects);
            if (!FeedbackProviderImpl.hasErrors()) {
                this.commitTransaction(txToken);
            } else {
                this.rollbackTransaction(txToken);
            }
            Utils.endUserEnvironment(env);
        } else {
            processUpdates(newObjects);
        }
    }

    @Override
    public void deleteTopology(TopologyObject topObj, Boolean commit) throws ValidationException {
        Collection<TopologyObject> newObjects = new ArrayList<TopologyObject>();
        newObjects.add(topObj);
        if (commit) {
            UserEnvironment env = Utils.startUserEnvironment();
            String txToken = this.beginTransaction();
            processDeletes(newObjects);
            if (!FeedbackProviderImpl.hasErrors()) {
                this.commitTransaction(txToken);
            } else {
                this.rollbackTransaction(txToken);
            }
            Utils.endUserEnvironment(env);
        } else {
            processDeletes(newObjects);
        }
    }

    /**
     * The action must be exactly "ADD", "UPDATE" or "DELETE" (case-sensitive). Any other value
     * does nothing, and a null action throws NullPointerException.
     */
    @Override
    public void handleEvent(Collection<TopologyObject> topologyObjects, String action) throws ValidationException {
        if (debugEnabled)
            log.debug("", "Executing handleEvent");
        if (action.equals("ADD")) {
            processAdds(topologyObjects);
        }
        if (action.equals("UPDATE")) {
            processUpdates(topologyObjects);
        }
        if (action.equals("DELETE")) {
            processDeletes(topologyObjects);
        }
    }

    /**
     * The instanceof checks run in order, and only the first matching type is processed. Workspace
     * networks are skipped. Network nodes and network edges are skipped when they have no network,
     * belong to a workspace network, or are PLANNED.
     */
    @SuppressWarnings("unchecked")
    private void processAdds(Collection<TopologyObject> topologyObjects) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing processAdds");
        // An empty or null collection only logs a validation error; the policy check at the end is
        // not reached.
        if (topologyObjects == null || topologyObjects.isEmpty()) {
            log.validationError("topology.topologyObjectListIsNull");
            return;
        }
        Iterator topIterator = topologyObjects.iterator();
        while (topIterator.hasNext()) {

            TopologyObject topObject = (TopologyObject) topIterator.next();

            if (topObject instanceof LogicalDevice) {
                LogicalDevice device = (LogicalDevice) topObject;
                processLogicalDevice(device);
            } else if (topObject instanceof PhysicalDevice) {
                PhysicalDevice device = (PhysicalDevice) topObject;
                processPhysicalDevice(device);
            } else if (topObject instanceof Network) {
                Network network = (Network) topObject;
                if (!network.getIsWorkspaceNetwork()) {
                    processNetwork(network);
                }
            } else if (topObject instanceof NetworkNode) {
                NetworkNode networkNode = (NetworkNode) topObject;
                if ((networkNode.getNetwork() != null) && (!networkNode.getNetwork().getIsWorkspaceNetwork()) && (!InventoryState.PLANNED.equals(networkNode.getAdminState()))) {
                    processNetworkNode(networkNode);
                }
            } else if (topObject instanceof Equipment) {
                Equipment equipment = (Equipment) topObject;
                processEquipment(equipment);
            } else if (topObject instanceof Pipe) {
                Pipe pipe = (Pipe) topObject;
                TopologyEdge newEdge = processPipe(pipe, false);
                if (newEdge != null) {
                    // Outside a rebuild, new edges are collected in newEdgeList and created in one
                    // batch after every object in the collection has been mapped. During a
                    // rebuild, each edge is created right away.
                    if (!rebuildTopology) {
                        newEdgeList.add(newEdge);
                    } else {
                        List<TopologyObject> edgeList = new ArrayList<TopologyObject>(1);
                        edgeList.add(newEdge);
                        createEdges(edgeList);
                    }
                }
            } else if (topObject instanceof NetworkEdge) {
                NetworkEdge edge = (NetworkEdge) topObject;
                if ((edge.getNetwork() != null) && (!edge.getNetwork().getIsWorkspaceNetwork()) && (!InventoryState.PLANNED.equals(edge.getAdminState()))) {
                    TopologyEdge newEdge = processNetworkEdge(edge);
                    if (newEdge != null) {
                        if (!rebuildTopology) {
                            newEdgeList.add(newEdge);
                        } else {
                            List<TopologyObject> edgeList = new ArrayList<TopologyObject>(1);
                            edgeList.add(newEdge);
                            createEdges(edgeList);
                        }
                    }
                }
            }
        }
        // create edges
        if (!rebuildTopology && newEdgeList.size() > 0) {
            createEdges(newEdgeList);
        }
        RequestPolicyHelper.checkPolicy();
    }

    /**
     * Returns null when the place already has a node, so a null result means "already mapped" and
     * not a failure. Name falls back to the id. Sites and other places get different business
     * object type ids.
     */
    protected TopologyNode processPlace(GeographicPlace place) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing setProcessPlace");
        TopologyNode node = findNode(place);
        if (node != null) {
            return null;
        } else {
            String name = place.getName();
            if (name == null) {
                name = place.getId();
            }

            long typeId = -1;
            if (place instanceof GeographicSite) {
                typeId = BusinessObjectType.GeographicSiteDao.getValue();
            } else {
                typeId = BusinessObjectType.GeographicPlaceDao.getValue();
            }
            TopologyNode topologyNode = buildNodeGeneral(name, typeId, place.getEntityId());
            topologyNode.setPlaceNode(true);
            topologyNode.setNodeAvailable(true);
            // Without its own latitude, the place takes the coordinates of the first
            // GeographicAddress, with a latitude, reached through getParentPlaces() via each
            // relation's child. If there is none, it defaults to 0.0, 0.0. Once a latitude is
            // present, the matching longitude must also be present and numeric, or parsing throws.
            if (place.getLatitude() == null) {
                Double latitude = new Double(0.0);
                Double longitude = new Double(0.0);
                /* iterate over child places looking for GeographicAddress */
                Set<PlaceRel> placeRels = place.getParentPlaces();
                for (Iterator iterator = placeRels.iterator(); iterator.hasNext(); ) {
                    PlaceRel placeRel = (PlaceRel) iterator.next();
                    GeographicPlace childPlace = placeRel.getChild();
                    if (childPlace instanceof GeographicAddress) {
                        if (childPlace.getLatitude() != null) {
                            latitude = Double.parseDouble(childPlace.getLatitude());
                            longitude = Double.parseDouble(childPlace.getLongitude());
                            break;
                        }
                    }
                }
                topologyNode.setLatitude(latitude);
                topologyNode.setLongitude(longitude);
            } else {
                // The place's longitude must be set whenever its latitude is; new Double(String)
                // throws on null or non-numeric text.
                topologyNode.setLatitude(new Double(place.getLatitude()));
                topologyNode.setLongitude(new Double(place.getLongitude()));
            }
            // During a rebuild, nodes are not recorded in newObjects. Otherwise they are keyed by
            // oid, and a repeated oid replaces the earlier entry.
            if (!rebuildTopology) {
                newObjects.put(place.getOid(), topologyNode);
            }
            RequestPolicyHelper.checkPolicy();
            return topologyNode;
        }
    }

    /**
     * Creates the node and its TopNodeAssociation together. The node id comes from the
     * TopologyNode sequence, and the association stores referenceId with the same typeId as the
     * node.
     */
    protected TopologyNode buildNodeGeneral(String name, long typeId, long referenceId) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing buildNodeGeneral");
        TopologyNode topologyNode = manager.makeTopologyNode();
        topologyNode = createEntity(topologyNode);
        topologyNode.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(TopologyNode.class))));
        topologyNode.setName(name);
        topologyNode.setBusinessObjectTypeId(typeId);
        TopNodeAssociation rel = manager.makeTopNodeAssociation();
        rel = createEntity(rel);
        rel.setTopologyNode(topologyNode);
        rel.setReferenceId(referenceId);
        rel.setBusinessObjectTypeId(typeId);
        topologyNode.setBusinessObject(rel);
        RequestPolicyHelper.checkPolicy();
        return topologyNode;
    }

    /**
     * The admin state must be non-null. Equipment is a top-level node only when it has no place
     * relations and no parent equipment.
     */
    protected TopologyNode setEquipmentDetail(TopologyNode topologyNode, Equipment equipment) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing setEquipmentDetail");
        topologyNode.setInventoryStatus(equipment.getAdminState().getValue());
        topologyNode.setNodeAvailable(TopologyUtils.getNodeAvaibleStatus(equipment));
        topologyNode.setReservationNumber(TopologyUtils.getReservationNumber(equipment));
        Set<PlaceEquipmentRel> places = equipment.getPlace();
        if ((places.size() <= 0) && (equipment.getParentEquipment() == null)) {
            topologyNode.setIsTopLevelNode(true);
        } else {
            topologyNode.setIsTopLevelNode(false);
        }
        RequestPolicyHelper.checkPolicy();
        return topologyNode;
    }

    protected TopologyNode setLogicalDeviceDetail(TopologyNode topologyNode, LogicalDevice logicalDeviceToProcess) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing setLogicalDeviceDetail");
        topologyNode.setInventoryStatus(logicalDeviceToProcess.getAdminState().getValue());
        topologyNode.setNodeAvailable(TopologyUtils.getNodeAvaibleStatus(logicalDeviceToProcess));
        topologyNode.setReservationNumber(TopologyUtils.getReservationNumber(logicalDeviceToProcess));
        // Coordinates are applied only when the device has a non-blank network location entity
        // code or a non-null network entity code, and then getPropertyLocation() must be non-null.
        if (!Utils.checkBlank(logicalDeviceToProcess.getNetworkLocationEntityCode()) || logicalDeviceToProcess.getNetworkEntityCode() != null) {
            // A missing coordinate leaves that node field unset but passes 0 to the geometry. For
            // example, longitude "12.5" with no latitude sets longitude 12.5 and builds the
            // geometry from (0, 12.5).
            double longitude = 0, latitude = 0;
            if (logicalDeviceToProcess.getPropertyLocation().getLongitude() != null) {
                longitude = Double.parseDouble(logicalDeviceToProcess.getPropertyLocation().getLongitude());
                topologyNode.setLongitude(longitude);
            }

            if (logicalDeviceToProcess.getPropertyLocation().getLatitude() != null) {
                latitude = Double.parseDouble(logicalDeviceToProcess.getPropertyLocation().getLatitude());
                topologyNode.setLatitude(latitude);
            }

            processNodeGeometry(topologyNode, latitude, longitude, true);
        }
        Set<PlaceLogicalDeviceRel> places = logicalDeviceToProcess.getPlace();
        if ((places.size() <= 0) && (logicalDeviceToProcess.getParentLogicalDevice() == null)) {
            topologyNode.setIsTopLevelNode(true);
        } else {
            topologyNode.setIsTopLevelNode(false);
        }
        RequestPolicyHelper.checkPolicy();
        return topologyNode;
    }

    /**
     * Unlike devices and equipment, a network's top-level flag depends only on its place
     * relations; there is no parent check.
     */
    protected TopologyNode setNetworkDetail(TopologyNode topologyNode, Network network) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing setNetworkDetail");
        topologyNode.setInventoryStatus(network.getAdminState().getValue());
        topologyNode.setNodeAvailable(TopologyUtils.getNodeAvaibleStatus(network));
        topologyNode.setReservationNumber(TopologyUtils.getReservationNumber(network));
        Set<PlaceNetworkRel> places = network.getPlace();
        if (places.size() > 0) {
            topologyNode.setIsTopLevelNode(false);
        } else {
            topologyNode.setIsTopLevelNode(true);
            
        }
        RequestPolicyHelper.checkPolicy();
        return topologyNode;
    }

    private TopologyNode setNetworkNodeDetail(TopologyNode topologyNode, NetworkNode networkNode) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing setNetworkDetail");
        topologyNode.setInventoryStatus(networkNode.getAdminState().getValue());
        // Network nodes are always marked available instead of taking their status from
        // TopologyUtils.
        topologyNode.setNodeAvailable(true);
        processNetworkNodeDetail(networkNode, topologyNode);
        RequestPolicyHelper.checkPolicy();
        return topologyNode;
    }

    protected TopologyNode setPhysicalDeviceDetail(TopologyNode topologyNode, PhysicalDevice physicalDeviceToProcess) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing setPhysicalDeviceDetail");
        topologyNode.setInventoryStatus(physicalDeviceToProcess.getAdminState().getValue());
        topologyNode.setNodeAvailable(TopologyUtils.getNodeAvaibleStatus(physicalDeviceToProcess));
        topologyNode.setReservationNumber(TopologyUtils.getReservationNumber(physicalDeviceToProcess));
        Set<PlacePhysicalDeviceRel> places = physicalDeviceToProcess.getPlace();
        if ((places.size() <= 0) && (physicalDeviceToProcess.getParentPhysicalDevice() == null)) {
            topologyNode.setIsTopLevelNode(true);
        } else {
            topologyNode.setIsTopLevelNode(false);
        }
        RequestPolicyHelper.checkPolicy();
        return topologyNode;
    }

    /**
     * Updates require an existing node; if none is found, a validation error is logged and nothing
     * changes. The top-level flag is recomputed from the device's current place and parent
     * relations.
     */
    private void processLogicalDeviceUpdate(LogicalDevice logicalDevice) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing processLogicalDeviceUpdate");
        TopologyNode topologyNode = findNode(logicalDevice);
        if (topologyNode == null) {
            log.validationError("topology.topologyNodeNotFound");
            RequestPolicyHelper.checkPolicy();
            return;
        }

        Set<PlaceLogicalDeviceRel> places = logicalDevice.getPlace();
        if ((places.size() <= 0) && (logicalDevice.getParentLogicalDevice() == null)) {
            topologyNode.setIsTopLevelNode(true);
        } else {
            topologyNode.setIsTopLevelNode(false);
        }

        doProcessLogicalDevice(topologyNode, logicalDevice);
        RequestPolicyHelper.checkPolicy();
    }

    /**
     * Same rules as the logical device update: the node must already exist, and the top-level flag
     * is recomputed from the current places and parent.
     */
    private void processEquipmentUpdate(Equipment equipment) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing processEquipmentUpdate");
        TopologyNode topologyNode = findNode(equipment);
        if (topologyNode == null) {
            log.validationError("topology.topologyNodeNotFound");
            RequestPolicyHelper.checkPolicy();
            return;
        }

        Set<PlaceEquipmentRel> places = equipment.getPlace();
        if ((places.size() <= 0) && (equipment.getParentEquipment() == null)) {
            topologyNode.setIsTopLevelNode(true);
        } else {
            topologyNode.setIsTopLevelNode(false);
        }

        doProcessEquipment(topologyNode, equipment);
        RequestPolicyHelper.checkPolicy();
    }

    /**
     * Does nothing when the equipment already has a node, so repeated adds do not create
     * duplicates. The name falls back to the id.
     */
    protected void processEquipment(Equipment equipment) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing processEquipment");
        TopologyNode node = findNode(equipment);
        if (node != null) {
            return;
        } else {
            String name = equipment.getName();
            if (name == null) {
                name = equipment.getId();
            }
            TopologyNode topologyNode = buildNodeGeneral(name, BusinessObjectType.EquipmentDao.getValue(),
                    equipment.getEntityId());
            // Detail fields are set before doProcessEquipment runs, so that step sees the node's
            // status and top-level flag.
            topologyNode = setEquipmentDetail(topologyNode, equipment);
            doProcessEquipment(topologyNode, equipment);
            if (!rebuildTopology) {
                newObjects.put(equipment.getOid(), topologyNode);
            }
            RequestPolicyHelper.checkPolicy();
        }
    }

    protected void processLogicalDevice(LogicalDevice logicalDevice) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing processLogicalDevice");
        TopologyNode node = findNode(logicalDevice);
        if (node != null) {
            return;
        } else {
            String name = logicalDevice.getName();
            // The name falls back first to the device identifier and then to the id.
            if (name == null) {
                name = logicalDevice.getDeviceIdentifier();
                if (name == null) {
                    name = logicalDevice.getId();
                }
            }
            TopologyNode topologyNode = buildNodeGeneral(name, BusinessObjectType.LogicalDeviceDao.getValue(),
                    logicalDevice.getEntityId());
            topologyNode = setLogicalDeviceDetail(topologyNode, logicalDevice);
            doProcessLogicalDevice(topologyNode, logicalDevice);
            if (!rebuildTopology) {
                newObjects.put(logicalDevice.getOid(), topologyNode);
            } 
            RequestPolicyHelper.checkPolicy();
        }
    }

}
