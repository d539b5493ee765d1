/*
 * Keeps a topology graph in step with inventory entities: devices, equipment, networks, network
 * nodes and places become topology nodes, pipes and network edges become communication edges, and
 * parent, place and network links become containment edges. Public entry points dispatch by entity
 * type to processAdds, processUpdates or processDeletes, which build nodes and edges and persist
 * them through a TopologyManager. The newObjects map, keyed by entity oid, lets findNode and
 * findEdge see objects built earlier in the same instance, and newEdgeList batches edges until
 * processAdds ends. The static rebuildTopology flag, shared by every instance, switches edges to
 * immediate creation and stops newObjects from filling.
 */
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
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import java.util.HashSet;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DirectionalityType;
import oracle.communications.inventory.api.entity.EdgeDirection;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PipeDirection;
import oracle.communications.inventory.api.entity.PipeDirectionality;
import oracle.communications.inventory.api.entity.PipeDirectionalityPipePipeTPRelRel;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TopEdgeAssociation;
import oracle.communications.inventory.api.entity.TypeOfTPDirectionality;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EquipmentAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.LogicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.NetworkAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlacePipeTerminationPointRel;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import java.util.Stack;
import oracle.communications.inventory.api.entity.NetNodeEquipmentRel;
import oracle.communications.inventory.api.entity.NetNodeLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodeNetworkRel;
import oracle.communications.inventory.api.entity.NetNodePhysicalDeviceRel;
import java.util.Objects;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.topology.container.BusinessObjectData;
import oracle.communications.inventory.api.topology.mapper.RebuildTopologyMapper;
import oracle.communications.platform.persistence.Finder;
import java.math.BigDecimal;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.spatial.geometry.JGeometry;
import oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.place.PlaceHelper;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import org.aspectj.runtime.internal.AroundClosure;
import java.util.Map;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.signalterminationpoint.impl.SignalTerminationPointHelper;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.entity.TopologyAction;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.topology.utils.TopologyMessage;
import oracle.communications.platform.entity.impl.EquipmentEquipmentRelDAO;
import oracle.communications.platform.entity.impl.LogicalDeviceLogicalDeviceRelBaseDAO;
import oracle.communications.platform.entity.impl.LogicalDeviceLogicalDeviceRelDAO;
import oracle.communications.platform.entity.impl.PhysicalDevicePhysicalDeviceRelDAO;
import oracle.communications.platform.entity.impl.PlaceRelDAO;
import oracle.communications.platform.persistence.PersistenceManager;
import java.util.Collections;
import oracle.communications.inventory.api.connectivity.internal.PipeChildPipesOrderComparator;
import oracle.communications.inventory.api.entity.TDMChannel;

/**
 * Maps inventory entities (places, equipment, logical devices, networks,
 * physical devices, pipes and network edges) to topology nodes and edges.
 */
public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {

    /**
     * The logger is keyed on the TopologyMapper interface rather than on this class, so every
     * message from here appears under the interface's logger name.
     */
    protected static Log log = LogFactory.getLog(TopologyMapper.class);
    /**
     * Read once when the instance is built; a log level changed later is not seen by this
     * instance, so debug output stays on or off for its lifetime.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    /**
     * Spatial reference id passed to every JGeometry built here, both the point of a node and the
     * two-point line string of an edge, so all geometries share one reference system.
     */
    protected static int SDO_SRID = 8307;
    /**
     * Persistence front end for topology nodes, edges and their associations, made once in the
     * constructor; a few methods below make their own TopologyManager instead of using this one.
     */
    private TopologyManager manager = null;
    /**
     * Unit that pipe capacities are converted to, as returned by
     * CapacityUtilities.getBandwidthMbpsUOM; loaded lazily by setBaseUnitOfMeasure the first time
     * processPipe or an edge-capacity update finds it null.
     */
    private UnitOfMeasure baseUom = null;
    /**
     * Edges built during processAdds and its helpers that are created together in one manager call
     * at the end of processAdds; cleared after that batch and at the start of several update
     * methods so edges queued earlier are not created again.
     */
    private List<TopologyObject> newEdgeList = null;
    /**
     * Topology objects built by this instance, keyed by inventory entity oid, or by edge name for
     * edges from addFictionalEdge; findNode and findEdge look here before the store so a node
     * built moments ago is reused rather than built twice. Nothing in this class ever clears it.
     */
    private HashMap<String, TopologyObject> newObjects = null;
    /**
     * Static, so one value is shared by every instance; when true, processPipe returns null for
     * every child pipe, so cable pairs get no edge of their own.
     */
    private static boolean skipChildren = false;
    /**
     * Static switch shared by every instance, set by reBuildTopology or setRebuildTopology. While
     * true, edges from processAdds are created one at a time, built objects are not recorded in
     * newObjects, and the parent and location linking in the doProcess methods is skipped.
     */
    private static boolean rebuildTopology = false;
    /**
     * Originating trail termination point stored by completeTrailPipeConfiguration or
     * processTrailPipeEdge; outside a rebuild, getEnabledByPipeTerminationNode uses it to find the
     * A-side node of a trail pipe whose own termination point resolves to no node.
     */
    private PipeTerminationPoint trailPipeOrigTP = null;
    /**
     * Terminating counterpart of trailPipeOrigTP, used when the A-side node has already been found
     * and the Z-side node is wanted.
     */
    private PipeTerminationPoint trailPipeTermTP = null;
    /**
     * True only around the processUpdates call made by the trail-pipe methods; it tells
     * getEnabledByPipeTerminationNode to use the stored trail termination points without first
     * asking the pipe specification whether edges may be created.
     */
    private boolean createTrailPipeEdge = false;

    /**
     * Each instance gets its own manager, an empty edge batch and an empty newObjects map, so no
     * built node or edge is shared across instances.
     */
    public TopologyMapperImpl() {
        this.manager = PersistenceHelper.makeTopologyManager();
        this.newEdgeList = new ArrayList<TopologyObject>();
        this.newObjects = new HashMap<String, TopologyObject>();
    }

    /**
     * Callers test baseUom for null before calling, so this runs once per instance unless
     * CapacityUtilities returns null.
     */
    private void setBaseUnitOfMeasure() throws ValidationException {
        CapacityUtilities utils = new CapacityUtilities();
        this.baseUom = utils.getBandwidthMbpsUOM();
    }


    /**
     * Wraps processAdds for a single object. With commit true it opens its own user environment
     * and transaction, committing only if FeedbackProviderImpl reports no errors and rolling back
     * otherwise; with commit false the work joins the caller's transaction, which is how
     * processTopoObjects uses it.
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

    /**
     * Same transaction pattern as createTopology, routed to processUpdates;
     * handleTopologyofRelatedCommunicationEdges calls it with commit false to refresh an edge
     * inside the transaction already open.
     */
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

    /**
     * Same transaction pattern as createTopology, routed to processDeletes, which deletes the
     * topology nodes or edges referenced by the object.
     */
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
     * Dispatches on the exact strings ADD, UPDATE and DELETE; any other action does nothing, and a
     * null action fails on the first equals call. The checks are separate ifs, but a given string
     * can match only one.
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
     * Dispatch loop for additions. Each object is routed by runtime type with the checks in a
     * fixed order, so an object matching several branches takes only the first. Workspace
     * networks, and network nodes or edges that are planned or belong to no network or a workspace
     * network, are ignored; types with no branch, such as places, fall through untouched.
     */
    @SuppressWarnings("unchecked")
    private void processAdds(Collection<TopologyObject> topologyObjects) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing processAdds");
        // A null or empty input is reported as a validation error and returns before the policy
        // check at the end of the method.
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
                // processPipe returns null when the pipe is skipped, already has an edge, or lacks
                // a node at either end; only a real edge is queued or created.
                TopologyEdge newEdge = processPipe(pipe, false);
                if (newEdge != null) {
                    // Outside a rebuild the edge joins newEdgeList so every pipe and network edge
                    // of this call is created in one manager call after the loop; during a rebuild
                    // it is created at once.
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
            // Batch creation of the queued edges; clearing afterwards matters because the list is
            // an instance field reused by later calls on this instance.
            createEdges(newEdgeList);
            newEdgeList.clear();
        }
        RequestPolicyHelper.checkPolicy();
    }

    /**
     * Builds, without storing, a node for a geographic place and returns it; when a node already
     * exists it returns null, so callers that hand the result to createNode check findNode first.
     * Sites and other places get different business-object types, and the name falls back to the
     * place id.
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
            // A place without its own latitude borrows the coordinates of the first
            // GeographicAddress with a latitude found on the child side of its parent-place
            // relations, or keeps 0.0/0.0 when none has one. Example: a site with no latitude
            // whose related address holds "40.1" and "-75.2" gets node latitude 40.1 and longitude
            // -75.2.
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
                // Coordinates are stored on the place as strings and parsed here; a non-numeric
                // value makes the Double constructor throw NumberFormatException.
                topologyNode.setLatitude(new Double(place.getLatitude()));
                topologyNode.setLongitude(new Double(place.getLongitude()));
            }
            // Recorded by oid so a later findNode in this instance returns this unsaved node
            // instead of building a second one for the same place.
            if (!rebuildTopology) {
                newObjects.put(place.getOid(), topologyNode);
            }
            RequestPolicyHelper.checkPolicy();
            return topologyNode;
        }
    }

    /**
     * Common node factory: the node gets a fresh id from the TopologyNode sequence, the given name
     * and type, and a TopNodeAssociation carrying the same type plus the inventory entity id,
     * which is how the node is later found again by reference. Both objects pass through
     * createEntity, inherited from BaseMapperManager; callers still hand the node to createNode or
     * doProcessTopologyNode.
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
     * Copies admin state, availability and reservation number from the equipment. The node is
     * top-level only when the equipment sits in no place and has no parent equipment; either link
     * makes it a child in the tree.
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

    /**
     * Like setEquipmentDetail for a logical device, plus geometry: when the device has a network
     * location code or a network entity code, the coordinates of its property location are copied
     * and processNodeGeometry rebuilds the node's point along with the geometry of its edges and
     * child nodes. A missing coordinate stays 0, and 0/0 clears the geometry.
     */
    protected TopologyNode setLogicalDeviceDetail(TopologyNode topologyNode, LogicalDevice logicalDeviceToProcess) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing setLogicalDeviceDetail");
        topologyNode.setInventoryStatus(logicalDeviceToProcess.getAdminState().getValue());
        topologyNode.setNodeAvailable(TopologyUtils.getNodeAvaibleStatus(logicalDeviceToProcess));
        topologyNode.setReservationNumber(TopologyUtils.getReservationNumber(logicalDeviceToProcess));
        if (!Utils.checkBlank(logicalDeviceToProcess.getNetworkLocationEntityCode()) || logicalDeviceToProcess.getNetworkEntityCode() != null) {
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
     * Only place membership decides top-level status for a network; unlike the device details
     * there is no parent check.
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

    /**
     * Network nodes are always marked available; processNetworkNodeDetail then links the node to
     * its owning network and, during a rebuild, to its member devices, equipment and networks.
     */
    private TopologyNode setNetworkNodeDetail(TopologyNode topologyNode, NetworkNode networkNode) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing setNetworkDetail");
        topologyNode.setInventoryStatus(networkNode.getAdminState().getValue());
        topologyNode.setNodeAvailable(true);
        processNetworkNodeDetail(networkNode, topologyNode);
        RequestPolicyHelper.checkPolicy();
        return topologyNode;
    }

    /**
     * Same rules as setEquipmentDetail applied to a physical device: top-level only with no place
     * and no parent physical device.
     */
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
     * Update-side step used when the node must already exist: a missing node is reported as a
     * validation error rather than triggering an add. It recomputes top-level status, then reruns
     * the parent and location linking of doProcessLogicalDevice.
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
     * Equipment counterpart of processLogicalDeviceUpdate: a missing node is a validation error,
     * otherwise top-level status is recomputed and doProcessEquipment relinks parent and property
     * location.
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
     * Add path for equipment: returns silently when a node exists; otherwise builds the node,
     * fills its details and lets doProcessEquipment link it to its parent equipment and property
     * location.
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
            topologyNode = setEquipmentDetail(topologyNode, equipment);
            doProcessEquipment(topologyNode, equipment);
            if (!rebuildTopology) {
                newObjects.put(equipment.getOid(), topologyNode);
            }
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * The name falls back from name to device identifier to id, the same order
     * processUpdateLogicalDevice uses, so an update does not rename a node built here.
     */
    protected void processLogicalDevice(LogicalDevice logicalDevice) throws ValidationException {
        if (debugEnabled) log.debug("", "Executing processLogicalDevice");
        TopologyNode node = findNode(logicalDevice);
        if (node != null) {
            return;
        } else {
            String name = logicalDevice.getName();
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

	
	/**
	 * Finds the parent logical device through the parent relationship. A missing or deleted
	 * relationship sets checkDelete, which makes doProcessTopologyNode drop stale containment
	 * edges instead of adding one. Outside a rebuild the node is then linked to its network entity
	 * code or, failing that, its property location, so this method adds at most one such location
	 * link.
	 */
	protected void doProcessLogicalDevice(TopologyNode topologyNode, LogicalDevice logicalDevice) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing doProcessLogicalDevice");
		LogicalDeviceLogicalDeviceRel parent = logicalDevice.getParentLogicalDevice();
		boolean checkDelete = false;
		if (parent == null) checkDelete = true;
		else if (parent.isDeleted()) {
			checkDelete = true;
		}
		LogicalDevice parentLogicalDevice = null;
		if (parent != null)
			parentLogicalDevice = parent.getParentLogicalDevice();
		if(!rebuildTopology){
		   doProcessTopologyNode(topologyNode, parentLogicalDevice,checkDelete);
		   if (logicalDevice.getNetworkEntityCode() != null)
			 addContainmentEdge(logicalDevice.getNetworkEntityCode(), topologyNode);
		   else if (logicalDevice.getPropertyLocation() != null) {
			 addContainmentEdge(logicalDevice.getPropertyLocation(), topologyNode);
		   }
		}
	}
	
	//Called by doProcessLogicalDevice, doProcessEquipment and doProcessPhysicalDevice
	private void doProcessTopologyNode(TopologyNode topologyNode, TopologyObject parentDevice, boolean checkDelete) throws ValidationException {
		// With a parent device, the parent's node is looked up or built; with none, the child node
		// is created at once and flushed so the retriever queries below can see it. With
		// checkDelete set, containment edges to parent nodes of the same type are deleted;
		// otherwise a containment edge to the parent is created when none exists. Communication
		// edges of the node are refreshed last.
		if (debugEnabled)
			log.debug("", "Executing doProcessTopologyNode");
		TopologyNode parentNode = null;
		TopologyEdge newEdge = null;
		List<TopologyObject> newNodes = new ArrayList<TopologyObject>(); 
		List<TopologyEdge> existingEdges = null;
		TopologyNode existingParentNode = null;
		TopologyRetriever retriever = new TopologyRetriever();
		newNodes.add(topologyNode);
		if (parentDevice != null) {
			//find if parent also exists
			TopologyNode findNode = findNode(parentDevice);
			if (findNode == null) {
				String parentName = parentDevice.getName();
				if (parentName == null)
					parentName = parentDevice.getId();
				// A parent built here takes the child's business-object type, so a logical
				// device's parent gets the LogicalDeviceDao type, and so on for physical devices
				// and equipment.
				parentNode = buildNodeGeneral(parentName, topologyNode.getBusinessObjectTypeId(), 
						parentDevice.getEntityId());
						
				if (parentDevice instanceof LogicalDevice)
					parentNode = setLogicalDeviceDetail(parentNode,(LogicalDevice)parentDevice);
				else if (parentDevice instanceof PhysicalDevice) {
					parentNode = setPhysicalDeviceDetail(parentNode,(PhysicalDevice)parentDevice);
				}
				else if (parentDevice instanceof Equipment) {
					parentNode = setEquipmentDetail(parentNode,(Equipment)parentDevice);
				}
				
				newNodes.add(parentNode);
			} else {
				existingParentNode = findNode;
			}
		}
        else {
        	//no parent found
        	
        	//create new top node
        	createNode(newNodes);
        	
        	//make sure it is saved
        	flushTransaction();
        }
		
		if (checkDelete) {
			//the parent relationship is missing or deleted
			List<TopologyNode> nodes = retriever.findParentNodes(topologyNode.getId());
			if (nodes == null)
				return;
			
			// Because only same-type parents are considered, containment edges to places, network
			// entity codes or networks survive when a device loses its parent device.
			for (TopologyNode node : nodes) {
				//only parents of the same business object type are handled
				if (node.getBusinessObjectTypeId() == topologyNode.getBusinessObjectTypeId()) {
					existingEdges = retriever.getContainmentEdges(topologyNode, node);
					if (existingEdges != null) {
						//if the edge(s) exists then delete
						manager.deleteTopologyEdge(existingEdges);
					}
				}
			}
			handleTopologyofRelatedCommunicationEdges(topologyNode,retriever);
			// Returns after refreshing communication edges, skipping the policy check at the end
			// of the method.
			return;
		}
		else {
			//try to see if there is edge 
			if (existingParentNode != null)
				existingEdges = retriever.getContainmentEdges(topologyNode,existingParentNode);
			// An edge is added when the retriever returns null or an empty list; a parent built in
			// this call always gets an edge, since no existing edges are looked up for it.
			boolean addEdge = false;
			if (existingEdges == null)
				addEdge = true;
			else if (existingEdges.size() == 0)
				addEdge = true;
			
			if (addEdge) {
				//no containment edge found
				//add new edge
				if(parentNode != null){
					// A parent built in this call stands in for the missing existing parent so the
					// new edge points at the new node; outside a rebuild addFictionalEdge also
					// records the edge in newObjects.
					existingParentNode = parentNode;
				}
				newEdge = addFictionalEdge(topologyNode,existingParentNode,EdgeType.CONTAINMENT);
				List<TopologyObject> edges = new ArrayList<TopologyObject>();
				((List) edges).add(newEdge);
				manager.createTopologyEdge(edges);
			}
			// Equipment nodes are flushed only when no business interaction is active in the user
			// environment; inside an interaction the new edge stays pending in the transaction.
			BusinessInteraction bi = null;
			bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
			//now save
			if (bi == null && topologyNode.getBusinessObjectTypeId() == BusinessObjectType.EquipmentDao.getValue()) {
				flushTransaction();
			}
		}
		handleTopologyofRelatedCommunicationEdges(topologyNode,retriever);
		RequestPolicyHelper.checkPolicy();
	}


	/**
	 * Reruns updateTopology, without commit, on the business object behind each communication edge
	 * of the node, so pipe and network-edge topology follows the node's new parent or location.
	 * getBusinessObject resolves the edge's reference id and type; an unmapped or TopologyOnly
	 * type gives a null object, which processUpdates skips.
	 */
	private void handleTopologyofRelatedCommunicationEdges(
			TopologyNode topologyNode, TopologyRetriever topologyRetriever) throws ValidationException {
		List<TopologyEdge> topologyEdges = topologyRetriever.getCommunicationEdgesForNode(topologyNode);
		for(TopologyEdge topEdge: topologyEdges){
			 TopologyObject topObj = getBusinessObject(topEdge.getBusinessObject().getReferenceId(), topEdge.getBusinessObjectTypeId())
					  .getBusinessObject(); 
			 updateTopology(topObj, false);
		}
	}

	
	/**
	 * The parent is the parent equipment of the parent relationship or, when there is none, the
	 * equipment owning the first holder the equipment sits in; with several holders the set's
	 * iteration order decides. A missing or deleted parent sets checkDelete as for logical
	 * devices, and only a property location, not a network entity code, is linked afterwards.
	 */
	protected void doProcessEquipment(TopologyNode topologyNode, Equipment equipment) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing doProcessEquipment");
		Equipment parentEquipment = null;
		if (equipment.getParentEquipment() != null)
			parentEquipment = equipment.getParentEquipment().getParentEquipment();	
		else if(equipment.getParentEquipmentHolders() !=null && equipment.getParentEquipmentHolders().size()>0){
			
				if (equipment.getParentEquipmentHolders().iterator().hasNext())
				{
					EquipmentHolder eqh =
							equipment.getParentEquipmentHolders().iterator().next().getEquipmentHolder();
					if (eqh != null)
						parentEquipment = eqh.getEquipment();
				}
		}	
		boolean checkDelete = false;
		if (parentEquipment == null)
			checkDelete = true;
		else if (parentEquipment.isDeleted()) {
			checkDelete = true;
		}
		if(!rebuildTopology){
		  doProcessTopologyNode(topologyNode,parentEquipment,checkDelete);
		  if (equipment.getPropertyLocation() != null)
			 addContainmentEdge(equipment.getPropertyLocation(), topologyNode);
		}
			
	}
	
	/**
	 * Unlike the other add methods this returns the existing node when one is found, because
	 * processNetworkNodeDetail uses the result as the parent end of a containment edge. A new node
	 * is stored at once through createNode and the first node it returns is handed back, while
	 * newObjects keeps the built instance.
	 */
	protected TopologyNode processNetwork(Network network) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing processNetwork");
		//find if it already exists
		TopologyNode node = findNode(network);
		if (node != null)
			 return node; //do not update
		String name = network.getName();
		if (name == null)
			name = network.getId();
		TopologyNode topologyNode = buildNodeGeneral (
					name, 
					BusinessObjectType.NetworkDao.getValue(), 
					network.getEntityId());
		topologyNode = setNetworkDetail(topologyNode, network);
		//create node
		List<TopologyObject> nodes = new ArrayList<TopologyObject>();
		nodes.add(topologyNode);
		List<TopologyNode> nodeList = createNode(nodes);
		if(!rebuildTopology)
		   newObjects.put(network.getOid(),topologyNode);
		RequestPolicyHelper.checkPolicy();
		return nodeList.get(0);
		
	}
	
	/**
	 * Returns null when a node already exists. A new node is stored at once, so a network edge
	 * processed right after can find it by reference, and is recorded in newObjects outside a
	 * rebuild.
	 */
	protected TopologyNode processNetworkNode(NetworkNode networkNode) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing processNetworkNode");
		//find if it already exists
		TopologyNode node = findNode(networkNode);
		if (node != null)
			 return null; //do not update
		String name = networkNode.getName();
		if (name == null)
			name = networkNode.getId();
		TopologyNode topologyNode = buildNodeGeneral (
					name, 
					BusinessObjectType.NetworkNodeDao.getValue(), 
					networkNode.getEntityId());
		topologyNode = setNetworkNodeDetail(topologyNode, networkNode);

		//create node
		List<TopologyObject> nodes = new ArrayList<TopologyObject>();
		nodes.add(topologyNode);
		List<TopologyNode> newNodes = createNode(nodes);
		if(!rebuildTopology)
			newObjects.put(networkNode.getOid(), topologyNode);
		RequestPolicyHelper.checkPolicy();
		return newNodes.get(0);
	}

	/**
	 * Update counterpart of processPhysicalDevice: a missing node is a validation error that
	 * returns before the policy check; otherwise top-level status is recomputed and
	 * doProcessPhysicalDevice relinks parent and property location.
	 */
	private void processPhysicalDeviceUpdate(PhysicalDevice physicalDevice)  throws ValidationException {
		if (debugEnabled)
  	      log.debug("", "Executing processPhysicalDeviceUpdate");
		//search for corresponding node
		TopologyNode topologyNode = findNode(physicalDevice);
		if (topologyNode == null) {
			log.validationError("topology.topologyNodeNotFound");
			return;
		}
		//has been added to place
		Set<PlacePhysicalDeviceRel> places = physicalDevice.getPlace();
		if (places.size() > 0  || physicalDevice.getParentPhysicalDevice() != null) {
			topologyNode.setIsTopLevelNode(false);
		} else {
			topologyNode.setIsTopLevelNode(true);
		}
		
		doProcessPhysicalDevice(topologyNode,physicalDevice);	
		RequestPolicyHelper.checkPolicy();
	}
	
	//create new node
	protected void processPhysicalDevice(PhysicalDevice physicalDevice)  throws ValidationException {
		// Add path for physical devices, the same as processEquipment: an existing node means
		// nothing to do, otherwise the node is built, detailed and linked through
		// doProcessPhysicalDevice.
		if (debugEnabled)
			log.debug("", "Executing processPhysicalDevice");

		TopologyNode node = findNode(physicalDevice);
		if (node != null)
			 return; //do not update
		String name = physicalDevice.getName();
		if (name == null)
			name = physicalDevice.getId();
		TopologyNode topologyNode = buildNodeGeneral (
					name, 
					BusinessObjectType.PhysicalDeviceDao.getValue(), 
					physicalDevice.getEntityId());
		topologyNode = setPhysicalDeviceDetail(topologyNode, physicalDevice);
		doProcessPhysicalDevice(topologyNode,physicalDevice);		
		if(!rebuildTopology)
		  newObjects.put(physicalDevice.getOid(),topologyNode);
		RequestPolicyHelper.checkPolicy();
	}
	
	/**
	 * Physical device version of doProcessLogicalDevice: a missing or deleted parent relationship
	 * triggers the delete check, and only the property location is linked afterwards.
	 */
	protected void doProcessPhysicalDevice(TopologyNode topologyNode, PhysicalDevice physicalDevice) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing doProcessPhysicalDevice");
		// Find parent physical device
		PhysicalDevicePhysicalDeviceRel parent = physicalDevice.getParentPhysicalDevice();
		//if parent exists, then create a mapping between this node and parent node
		boolean checkDelete = false;
		if (parent == null) checkDelete = true; //do the delete check
		else if (parent.isDeleted()) {
			checkDelete = true;
		}
		PhysicalDevice parentPhysicalDevice = null;
		if (parent != null)
			parentPhysicalDevice = parent.getParentPhysicalDevice();
		if(!rebuildTopology){
		    doProcessTopologyNode(topologyNode, parentPhysicalDevice,checkDelete);	
		    //now check if the node is in a place
		    if (physicalDevice.getPropertyLocation() != null)
			  addContainmentEdge(physicalDevice.getPropertyLocation(), topologyNode);
		}
	}
	
	
	
	
	/**
	 * Builds a containment or other non-inventory edge between two existing nodes, typed
	 * TopologyOnly and named from the two node names (ids when a name is null) joined by a hyphen:
	 * child "RackA" and parent "Site1" give "RackA-Site1". No id or association is set here and
	 * nothing is saved; outside a rebuild the edge is recorded in newObjects under that name.
	 */
	public TopologyEdge addFictionalEdge(TopologyNode fromChildNodeId, TopologyNode toParentNodeId, EdgeType edgeType) {
		if (debugEnabled)
			log.debug("", "Executing addFictionalEdge");
		TopologyEdge edge = manager.makeTopologyEdge();
		edge.setEdgeType(edgeType);
		edge.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
		edge.setToNode(toParentNodeId);
		edge.setFromNode(fromChildNodeId);
		String fromName = fromChildNodeId.getName();
		if (fromName == null)
			fromName = fromChildNodeId.getId();
		String toName = toParentNodeId.getName();
		if (toName == null)
			toName = toParentNodeId.getId();
		edge.setName(fromName + '-' + toName);
		if(!rebuildTopology)
		   ((HashMap) newObjects).put(edge.getName(),edge);
		return edge;
	}


	/**
	 * Maps a network edge to a communication edge between the topology nodes of its network nodes,
	 * building any missing node through processNetworkNode. The first relation in set order gives
	 * the from node and each later one overwrites the to node, so with more than two relations the
	 * last one wins. The edge also gets one capacity row and line geometry.
	 */
	protected TopologyEdge processNetworkEdge(NetworkEdge nEdge) throws ValidationException {
		if (debugEnabled)
			log.debug("", "Executing processNetworkEdge");
		//this is a comm edge
		// for network edges we have to get end node references from a different entity
		Set<NetNodeNetEdgeRel> nodes = nEdge.getNetworkNodes();
		TopologyNode nodeA = null;
		TopologyNode nodeB = null;

		for (NetNodeNetEdgeRel nodeRel : nodes) {
			NetworkNode node = nodeRel.getNetworkNode();
			TopologyNode topNode = manager.findTopologyNodeByReference(node.getEntityId(), BusinessObjectType.NetworkNodeDao.getValue());
			if (topNode == null) {
				topNode = processNetworkNode(node);
			}
			if (nodeA == null)	{
				nodeA = topNode;
			} else {
				nodeB = topNode;
			}
		}
		//now create an edge
		TopologyEdge edge = null;
		
		//only if both sides are found
		if (nodeA != null && nodeB != null) {
			String name = nEdge.getName();
			if (name == null)
				name = nEdge.getId();
			edge = buildEdgeGeneral (name, EdgeType.COMMUNICATION, nodeA, nodeB, null, null, BusinessObjectType.NetworkEdgeDao.getValue(), nEdge.getEntityId());
		}
		// The capacity row is marked available with no amounts and is built even when no edge
		// could be made; it is attached only to a real edge.
		TopEdgeAvailableCapacity capacity = PersistenceHelper.makeTopologyManager().makeTopEdgeAvailableCapacity();
		//set capacity
		capacity.setIsCapacityAvailable(true);
		capacity.setTopologyEdge(edge);
		
		ArrayList<TopEdgeAvailableCapacity> capacities = new ArrayList<TopEdgeAvailableCapacity>();
		capacities.add(capacity);
		if (edge != null) {
			edge.setAvailableCapacity(capacities);
			edge = addEdgeGeometry(edge);
		}
		if(!rebuildTopology)
		   ((HashMap) newObjects).put(nEdge.getOid(),edge);
		RequestPolicyHelper.checkPolicy();
		
		return edge;
	}
	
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
		// Builds, or in update mode refreshes, the communication edge of a pipe without saving it.
		// Gap pipes, connectivity gaps and interconnections are skipped. A child pipe is skipped
		// when skipChildren is set or its parent already provides capacity; otherwise it is a
		// standalone cable pair. End nodes come from the two termination points, ordered by
		// routing directionality when present. Returns null when either end has no node or, when
		// adding, an edge already exists.
		if(debugEnabled) {
			log.debug("", 
					"Executing processPipe");
		}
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
				// Example: a pair whose cable has a capacity-provided row is already covered by
				// the cable's own edge and returns null here; a pair under a cable with no such
				// row is handled as a cable pair.
				if (!Utils.isEmpty(rel.getParentPipe().getCapacityProvided())) {
					//parent is modeled already, so skip
					return null;
				}
				//otherwise this is a standalone cable pair
				cablePair = true;
			}

			// The base unit is needed by getPipeCapacity further down, so it is loaded before any
			// edge is built.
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
			// Only pipes with exactly two termination point relations are mapped; any other count
			// leaves both nodes null, and the method returns null before an edge is built.
			if (rels.size() == 2) {
				for (PipePipeTPRel pipePipeRel : rels) {
					TypeOfTPDirectionality typeOfTPDirectionality = null;
					Set<PipeDirectionalityPipePipeTPRelRel> pipeDTPRelRels = new HashSet<PipeDirectionalityPipePipeTPRelRel>();
					pipeDTPRelRels = pipePipeRel.getPipeDirectionalities();
					//for each relationship loop through the tp directionality relationships
					//get the type of tp directionality at pipe tp from pipe tp relationship
					if (pipeDTPRelRels!= null && pipeDTPRelRels.size() > 0) {
						// Only a non-deleted routing directionality that is uni-directional yields
						// a type for this end; if several match, the last one iterated wins.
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
					// createNode true makes processTerminationPoint build and store a node for the
					// device, location or place the termination point is assigned to.
					TopologyNode node = processTerminationPoint(tp, true);
					if (node == null) {
						//to allow partial connections
						//find and use an enabling by tp, if there is one
						node=getEnabledByPipeTerminationNode(pipeManager, pipe, nodeA, nodeB);
						if (node == null) {
							return null;
						}
					}

					// Example: if the first relation is SINK and the second SOURCE, the second
					// becomes node A and the first node B, so the edge runs source to sink
					// whatever the list order. Without directionality the list order decides. If
					// both ends are SOURCE, the second overwrites node A and node B stays null, so
					// no edge is built.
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
			// When the pipe manager reports a parent pipe, the edge stands for the parent: it
			// takes the parent's name and entity id, and findEdge looks for the parent's edge.
			Pipe parentP = pipeManager.getParentPipe(pipe);
			long pipeJdoId;
			if (parentP != null){
				edgePipe = parentP;
				// The association reference is the parent pipe's entity id, so later lookups by
				// reference for this edge must use the parent's id.
				pipeJdoId = parentP.getEntityId();
				parentPipe = true;
			} else {
				edgePipe = pipe;
				pipeJdoId = pipe.getEntityId();
			}

			String tpA = null, tpB = null;
			
			// A child of a parent pipe that is not a cable pair records the parent termination
			// point oids as node data; a cable pair or an ordinary pipe records its own
			// termination point oids.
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
			
			// Connectivities are named by their connectivity identifier and typed as TDM facility
			// or packet connectivity; plain pipes keep the pipe type and name, with the id as the
			// last fallback.
			boolean isConnectivity=false;
			if (pipe instanceof NetworkConnectivity) {
				isConnectivity=true;
			}
			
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
			
			// Non-cable-pair pipes have one edge found by findEdge; in update mode an existing
			// edge is reused and its name, ends and node data are overwritten in place.
			if (!cablePair) {
				//try to find a viable edge
				TopologyEdge existingEdge = findEdge(edgePipe);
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
				// isPipeInterfaceTerminated is set only on non-TDM edges; a TDM edge keeps
				// whatever value it already had.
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

			// Both directions are non-null only when node A came from the SOURCE end and node B
			// from the SINK end, so a directed pipe always yields FROMNODETONODE here.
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
			// Example: for a cable pair getPipeCapacity receives the pair and itself climbs to the
			// cable and counts pairs between the same two nodes; otherwise the capacity of the
			// edge pipe, the parent when there is one, is used.
			if (cablePair) {
				capacities=(ArrayList<TopEdgeAvailableCapacity>)getPipeCapacity(pipe, baseUom, true);
			} else {
				capacities=(ArrayList<TopEdgeAvailableCapacity>)getPipeCapacity(edgePipe, baseUom, true);
			}
			if (capacities != null && capacities.size() > 0) {
				for (TopEdgeAvailableCapacity capacity : capacities) {
					capacity.setTopologyEdge(newEdge); //set the parent edge into the capacities
				}
				newEdge.setAvailableCapacity(capacities); //set the capacity into the edge
			}

			// A null list means the pipe offers no capacity, so the edge's capacity is cleared; an
			// empty list leaves the edge's existing capacity untouched.
			if (capacities== null) { //no capacity, clear it on the edge
				newEdge.setAvailableCapacity(null);
			}

			// Only TDM facility edges get line geometry from this method.
			if (isTDMFacility) {
				addEdgeGeometry(newEdge);
			}
			// Keyed by the edge pipe's oid, so findEdge for a child pipe with a parent finds
			// nothing here, while the parent's lookup finds this edge.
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
		
		// Edge counterpart of buildNodeGeneral: a fresh id from the TopologyEdge sequence and a
		// TopEdgeAssociation carrying the reference id and type, which findTopologyEdgeByReference
		// later matches on. fromNodeData and toNodeData hold termination point oids for pipe edges
		// and are null for network edges. Unlike buildNodeGeneral, neither object passes through
		// createEntity.
		TopologyEdge edge = manager.makeTopologyEdge();
		edge.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next
						(SequenceHelper.getSequenceName(TopologyEdge.class))));
		edge.setName(name);
		edge.setEdgeType(edgeType);
		edge.setFromNode(fromNode);
		edge.setFromNodeData(fromNodeData);
		edge.setToNode(toNode);
		edge.setToNodeData(toNodeData);
		edge.setBusinessObjectTypeId(typeId);
		TopEdgeAssociation rel = manager.makeTopEdgeAssociation();
		rel.setTopologyEdge(edge);
		rel.setReferenceId(refId);
		rel.setBusinessObjectTypeId(typeId);
		edge.setBusinessObject(rel);
		
		return edge;
	}

    /**
     * Finds or creates a topology node for the termination point.
     *
     * @param tp PipeTerminationPoint
     * @param createNode boolean
     * @return TopologyNode
     * @throws ValidationException exception
     */
    protected TopologyNode processTerminationPoint(final PipeTerminationPoint tp, final boolean createNode)
            throws ValidationException {
        // Resolves the node a pipe termination point ends on by trying, in order, device
        // interface, physical port, physical connector, equipment, logical device and physical
        // device assignments, then the network entity code, property location, place relations and
        // network assignments. Unassigned entries are skipped and the first resource with or given
        // a node wins. With createNode false only existing nodes are returned. Any exception is
        // logged and yields null.
        final AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
        try {
            if (debugEnabled) {
                log.debug("", "Executing processTerminationPoint");
            }
            final LogicalDeviceManager ldMgr = PersistenceHelper.makeLogicalDeviceManager();
            final List<TopologyObject> nodeList = new ArrayList<TopologyObject>();
            // check for impliedLogicalDeviceParent relationship, active only
            AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
            assignmentSearchCritieria.setConsumer(tp);
            final Collection<Assignment> deviceAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (deviceAssignments != null && deviceAssignments.size() > 0) {
                for (final Assignment diAssignment : deviceAssignments) {
                    if (diAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                        continue;
                    }
                    final DeviceInterface deviceInterface = ((DeviceInterfaceAssignmentToPipeTerminationPoint)
                            diAssignment).getDeviceInterface();
                    if (deviceInterface != null) {
                        // getNodeResource climbs from the interface to the logical device that
                        // holds it, so all interfaces of one device share that device's node.
                        final LogicalDevice ld = ldMgr.getNodeResource(deviceInterface);
                        TopologyNode node = findNode(ld);
                        if (node != null) {
                            return node;
                        }
                        // The node is built with its details and parent links, then stored through
                        // createNode, and the stored node is returned.
                        if (createNode && node == null) {
                            node = processTerminationPointNode(ld);
                            nodeList.add(node);
                            return createNode(nodeList).get(0);
                        }
                    }
                }
            }
            // check for device assignment relationship, active only
            final EquipmentManager equipMgr = PersistenceHelper.makeEquipmentManager();
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(PhysicalPort.class);
            assignmentSearchCritieria.setConsumer(tp);
            final Collection<Assignment> physicalPortAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (physicalPortAssignments != null && physicalPortAssignments.size() > 0) {
                for (final Assignment ppAssignment : physicalPortAssignments) {
                    if (ppAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                        continue;
                    }
                    // The equipment manager gives the node-level resource above the port; it is
                    // treated as a TopologyObject so processTerminationPointNode can pick the
                    // right builder by its runtime type.
                    TopologyObject resource = (TopologyObject) equipMgr.getNodeResource(
                            ((PhysicalPortAssignmentToPipeTerminationPoint) ppAssignment).getPhysicalPort());
                    if (resource != null) {
                        TopologyNode node = findNode(resource);
                        if (node != null) {
                            return node;
                        }
                        if (createNode && node == null) {
                            node = processTerminationPointNode(resource);
                            nodeList.add(node);
                            return createNode(nodeList).get(0);
                        }
                    }
                }
            }
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(PhysicalConnector.class);
            assignmentSearchCritieria.setConsumer(tp);

            final Collection<Assignment> physicalConnectorAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (physicalConnectorAssignments != null && physicalConnectorAssignments.size() > 0) {
                for (final Assignment pcAssignment : physicalConnectorAssignments) {
                    if (pcAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                        continue;
                    }
                    TopologyObject resource = (TopologyObject) equipMgr.getNodeResource(
                            ((PhysicalConnectorAssignmentToPipeTerminationPoint) pcAssignment).getPhysicalConnector());
                    if (resource != null) {
                        TopologyNode node = findNode(resource);
                        if (node != null) {
                            return node;
                        }
                        if (createNode && node == null) {
                             node = processTerminationPointNode(resource);
                            nodeList.add(node);
                            return createNode(nodeList).get(0);
                        }
                    }
                }
            }
            // check for equipment assignment relationship, active only.
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(Equipment.class);
            assignmentSearchCritieria.setConsumer(tp);
            final Collection<Assignment> directEquipmentAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (directEquipmentAssignments != null && directEquipmentAssignments.size() > 0) {
                for (final Assignment eqAssignment : directEquipmentAssignments) {
                    if (eqAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                        continue;
                    }
                    final Equipment eq = ((EquipmentAssignmentToPipeTerminationPoint) eqAssignment).getEquipment();
                    if (eq != null) {
                        TopologyObject resource = (TopologyObject) equipMgr.getNodeResource(eq);
                        if (resource != null) {
                            TopologyNode node = findNode(resource);
                            if (node != null) {
                                return node;
                            }
                            if (createNode && node == null) {
                                node = processTerminationPointNode(resource);
                                nodeList.add(node);
                                return createNode(nodeList).get(0);
                            }
                        }
                    }
                }
            }
            // check for logical device assignment relationship, active only
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(LogicalDevice.class);
            assignmentSearchCritieria.setConsumer(tp);
            final Collection<Assignment> logicalAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (logicalAssignments != null && logicalAssignments.size() > 0) {
                for (final Assignment ldAssignment : logicalAssignments) {
                    if (ldAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                        continue;
                    }
                    final LogicalDevice ld = ((LogicalDeviceAssignmentToPipeTerminationPoint)
                            ldAssignment).getLogicalDevice();
                    LogicalDevice ldParent = ldMgr.getNodeResource(ld);
                    if (ldParent != null) {
                        TopologyNode node = findNode(ldParent);
                        if (node != null) {
                            return node;
                        }
                        if (createNode && node == null) {
                            node = processTerminationPointNode(ldParent);
                            nodeList.add(node);
                            return createNode(nodeList).get(0);
                        }
                    }
                }
            }



            /*
            *   check for physical device assignment relationship, active only
            */
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(PhysicalDevice.class);
            assignmentSearchCritieria.setConsumer(tp);
            final Collection<Assignment> physicalAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (physicalAssignments != null && physicalAssignments.size() > 0) {
                for (final Assignment pdAssignment : physicalAssignments) {
                    if (pdAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                        continue;
                    }
                    final PhysicalDevice pd = ((PhysicalDeviceAssignmentToPipeTerminationPoint)
                            pdAssignment).getPhysicalDevice();
                    if (pd != null) {
                        TopologyObject resource = (TopologyObject) equipMgr.getNodeResource(pd);
                        if (resource != null) {
                            TopologyNode node = findNode(resource);
                            if (node != null) {
                                return node;
                            }
                            if (createNode && node == null) {
                                node = processTerminationPointNode(resource);
                                nodeList.add(node);
                                return createNode(nodeList).get(0);
                            }
                        }
                    }
                }
            }

            // Network entity codes and property locations are checked only after every device
            // assignment, so a termination point on a device ends on the device even when it also
            // has a location.
            NetworkEntityCode netEntityCode = tp.getNetworkEntityCode();
            if(netEntityCode != null) {
                TopologyNode node = findNode(netEntityCode);
                if (node != null) {
                    return node;
                }
                if (createNode && node == null) {
                    node = processTerminationPointNode(netEntityCode);
                    nodeList.add(node);
                    // Unlike the device branches, the network entity code and property location
                    // branches flush the transaction right after creating the node.
                    TopologyNode newNode = createNode(nodeList).get(0);
                    flushTransaction();
                    return newNode;
                }
            }

            PropertyLocation propertyLoc = tp.getPropertyLocation();
            if(propertyLoc != null) {
                TopologyNode node = findNode(propertyLoc);
                if (node != null) {
                    return node;
                }
                if (createNode && node == null) {
                    node = processTerminationPointNode(propertyLoc);
                    nodeList.add(node);
                    TopologyNode newNode = createNode(nodeList).get(0);
                    flushTransaction();
                    return newNode;
                }
            }


               /*
            *   check for geographic place assignment relationship, active only
            */
            Set<PlacePipeTerminationPointRel> placeAssignments = new HashSet<PlacePipeTerminationPointRel>();
            placeAssignments = tp.getPlace();
            if (placeAssignments != null && placeAssignments.size() > 0) {
                // Places come from the termination point's own place relations rather than from
                // the assignment manager, but unassigned relations are skipped the same way.
                for (final PlacePipeTerminationPointRel placeAssignment : placeAssignments) {
                    if (placeAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                        continue;
                    }
                    final GeographicPlace place = placeAssignment.getGeographicPlace();
                    if (place != null) {
                        TopologyNode node = findNode(place);
                        if (node != null) {
                            return node;
                        }
                        if (createNode && node == null) {
                            node = processPlace(place);
                            nodeList.add(node);
                            return createNode(nodeList).get(0);
                        }
                    }
                }
            }

             /*
            *   check for network assignment relationship, active only
            */
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(Network.class);
            assignmentSearchCritieria.setConsumer(tp);
            final Collection<Assignment> networkAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (networkAssignments != null && networkAssignments.size() > 0) {
                for (final Assignment networkAssignment : networkAssignments) {
                    if (networkAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                        continue;
                    }
                    final Network network = ((NetworkAssignmentToPipeTerminationPoint)
                            networkAssignment).getNetwork();
                    if (network != null) {
                        TopologyNode node = findNode(network);
                        if (node != null) {
                            return node;
                        }
                        if (createNode && node == null) {
                            node = processTerminationPointNode(network);
                            nodeList.add(node);
                            return createNode(nodeList).get(0);
                        }
                    }
                }

            }
            // No active assignment, location or place was found: the termination point has no
            // node, which lets processPipe fall back to the enabling trail.
            return null;
        } catch (final Exception e) {
            log.validationException("topology.termPointProcessingError", e);
            return null;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }
    /**
     * Resolves the node of a consumable resource by the resource's own type instead of through
     * assignments, always building and storing a missing node. Interfaces, ports, connectors,
     * logical devices and physical devices are first raised to their node-level resource, while
     * equipment, places and networks are used as they are. findTopologyEdgeMatchingCablePair uses
     * it to supply a missing cable pair end. Exceptions are logged and yield null.
     */
    private TopologyNode getTopologyNode(final  ConsumableResource resource) throws ValidationException {
        try {
            if (debugEnabled) {
                log.debug("", "Executing getTopologyNode");
            }
            final List<TopologyObject> nodeList = new ArrayList<TopologyObject>();

            // find or create the topology node of the resource's node-level parent
            if (resource instanceof DeviceInterface) {
                final LogicalDeviceManager ldMgr = PersistenceHelper.makeLogicalDeviceManager();
                DeviceInterface deviceInterface = (DeviceInterface) resource;

                if (deviceInterface != null) {

                    final LogicalDevice ld = ldMgr.getNodeResource(deviceInterface);
                    TopologyNode node = findNode(ld);
                    if (node != null) {
                        return node;
                    }
                    if (node == null) {
                        node = processTerminationPointNode(ld);
                        nodeList.add(node);
                        return createNode(nodeList).get(0);
                    }
                }
            } else
            if (resource instanceof PhysicalPort) {
                PhysicalPort port = (PhysicalPort) resource;

                final EquipmentManager equipMgr = PersistenceHelper.makeEquipmentManager();
                TopologyObject device = (TopologyObject) equipMgr.getNodeResource(port);
                if (device != null) {
                    TopologyNode node = findNode(device);
                    if (node != null) {
                        return node;
                    }
                    if (node == null) {
                        node = processTerminationPointNode(device);
                        nodeList.add(node);
                        return createNode(nodeList).get(0);
                    }
                }
            } else
            if (resource instanceof PhysicalConnector) {
                PhysicalConnector connector = (PhysicalConnector) resource;

                final EquipmentManager equipMgr = PersistenceHelper.makeEquipmentManager();
                TopologyObject device = (TopologyObject) equipMgr.getNodeResource(connector);
                if (device != null) {
                    TopologyNode node = findNode(device);
                    if (node != null) {
                        return node;
                    }
                    if (node == null) {
                        node = processTerminationPointNode(device);
                        nodeList.add(node);
                        return createNode(nodeList).get(0);
                    }
                }
            } else
                if (resource instanceof Equipment) {
                final EquipmentManager equipMgr = PersistenceHelper.makeEquipmentManager();
                Equipment eq = (Equipment) resource;
                if (eq != null) {
                    TopologyNode node = findNode(eq);
                    if (node != null) {
                        return node;
                    }
                    if (node == null) {
                        node = processTerminationPointNode(eq);
                        nodeList.add(node);
                        return createNode(nodeList).get(0);
                    }
                }
            } else if (resource instanceof LogicalDevice) {
                final LogicalDeviceManager ldMgr = PersistenceHelper.makeLogicalDeviceManager();
                LogicalDevice ld = (LogicalDevice) resource;
                LogicalDevice ldParent = ldMgr.getNodeResource(ld);

                if (ldParent != null) {
                    TopologyNode node = findNode(ldParent);
                    if (node != null) {
                        return node;
                    }
                    if (node == null) {
                        node = processTerminationPointNode(ldParent);
                        nodeList.add(node);
                        return createNode(nodeList).get(0);
                    }
                }
            } else if (resource instanceof PhysicalDevice) {
                final EquipmentManager equipMgr = PersistenceHelper.makeEquipmentManager();
                PhysicalDevice pd = (PhysicalDevice) resource;
                PhysicalDevice pdParent =
                        (PhysicalDevice) equipMgr.getNodeResource(pd);


                if (pdParent != null) {
                    TopologyNode node = findNode(pdParent);
                    if (node != null) {
                        return node;
                    }
                    if (node == null) {
                        node = processTerminationPointNode(pdParent);
                        nodeList.add(node);
                        return createNode(nodeList).get(0);
                    }
                }
            } else if (resource instanceof GeographicPlace) {
                GeographicPlace place = (GeographicPlace) resource;
                if (place != null) {
                    TopologyNode node = findNode(place);
                    if (node != null) {
                        return node;
                    }
                    if (node == null) {
                        node = processPlace(place);
                        nodeList.add(node);
                        return createNode(nodeList).get(0);
                    }
                }  
            } else if (resource instanceof Network) {
                Network network = (Network) resource;
                if (network == null) {
                    return null;
                }
                TopologyNode node = findNode(network);
                if (node != null) {
                    return node;
                }
                if (node != null) {
                    return null;
                }
                node = processTerminationPointNode(network);
                nodeList.add(node);
                return createNode(nodeList).get(0);

            }
            return null;
        } catch (final Exception e) {
            log.validationException("topology.termPointProcessingError", e);
            return null;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Deletes the topology nodes and edges of the given topology objects.
     *
     * @param topologyObjects Collection<TopologyObject>
     */
    private void processDeletes(final Collection<TopologyObject> topologyObjects) throws ValidationException {
        // Sorts objects into node-backed and edge-backed entities and deletes them in two manager
        // calls, nodes first. The workspace and planned-state filters match processAdds, and
        // locations, sites, property locations and network entity codes are accepted as nodes too.
        // The type checks are independent ifs, so an object that is an instance of two listed node
        // types is added once per match.
        if (debugEnabled) {
            log.debug("", "Executing processDeletes");
        }
        if (topologyObjects == null || topologyObjects.isEmpty()) {
            log.exception("topology.topologyObjectListIsNull", new IllegalArgumentException());
        }
        final List<TopologyObject> nodes = new ArrayList<TopologyObject>();
        final List<TopologyObject> edges = new ArrayList<TopologyObject>();
        for (TopologyObject topObject : topologyObjects) {
            if (topObject instanceof LogicalDevice) {
                nodes.add(topObject);
            }
            if (topObject instanceof PhysicalDevice) {
                nodes.add(topObject);
            }
             if (topObject instanceof Network) {
                Network network = (Network) topObject;
                if (!network.getIsWorkspaceNetwork()) {
                    nodes.add(topObject);
                }

            }
            if (topObject instanceof NetworkNode) {
                NetworkNode node = (NetworkNode) topObject;
                if (node.getNetwork() != null) {
                    if (!node.getNetwork().getIsWorkspaceNetwork() && !InventoryState.PLANNED.equals(node.getAdminState()))
                    {
                        nodes.add(topObject);
                    }
                }
            }
            if (topObject instanceof Equipment) {
                nodes.add(topObject);
            }
            if (topObject instanceof Pipe) {
                edges.add(topObject);

            }
            if (topObject instanceof NetworkEdge) {
                NetworkEdge edge = (NetworkEdge) topObject;
                if (edge.getNetwork() != null) {
                    // A planned network edge or one in a workspace network was never mapped by
                    // processAdds, so there is nothing to delete for it.
                    boolean inPlannedState = InventoryState.PLANNED.equals(edge.getAdminState()) ? true : false;
                    if (!edge.getNetwork().getIsWorkspaceNetwork() && !inPlannedState) {
                        edges.add(topObject);
                    }
                }
            }

            if (topObject instanceof GeographicLocation) {
                nodes.add(topObject);
            }
            if (topObject instanceof GeographicSite) {
                nodes.add(topObject);
            }
            if (topObject instanceof PropertyLocation) {
                nodes.add(topObject);
            }
            if (topObject instanceof NetworkEntityCode) {
                nodes.add(topObject);
            }
        }
        if (nodes.size() > 0) {
            manager.deleteTopologyNode(nodes);
        }
        if (edges.size() > 0) {
            manager.deleteTopologyEdge(edges);
        }
        RequestPolicyHelper.checkPolicy();
    }
  
  
  /**
   * General private method for processing the updates.  Accepts a collection of TopologyObject and processes them accordingly.
   * 
   * @param topologyObjects
   * @throws ValidationException
   */
  private void processUpdates(Collection<TopologyObject> topologyObjects) throws ValidationException {
    // Update dispatch. Unlike processAdds, planned network nodes and edges are not filtered out,
    // and GeographicLocation and GeographicSite objects are refreshed as places. Every per-type
    // update except the place one hands the entity to processAdds when it has no node or edge yet.
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdates"});
    }
    
    if (topologyObjects == null || topologyObjects.isEmpty()) {
      log.validationError("topology.topologyObjectListIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    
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
        // A GeographicLocation is cast to GeographicPlace here, so it must also be one.
        GeographicPlace place = (GeographicPlace)topObject;
        processUpdatePlace(place);
      }  else if (topObject instanceof GeographicSite) {
        GeographicPlace place = (GeographicPlace)topObject;
        processUpdatePlace(place);
      }
    }
    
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
    // A missing node is handed to processAdds, and a node already dirty is left without
    // recomputation or save. Otherwise the node is attached, its parent links are rechecked, name,
    // state, availability and reservation are compared and saved, edges to a network location or
    // network entity code are dropped when the device has neither, and descendant logical devices
    // are updated in turn.
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdateLogicalDevice"});
      
    }
    
    if (logicalDevice == null) {
      log.validationError("topology.topologyObjectIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    TopologyNode topNode = findNode(logicalDevice);
    
    // Clears edges queued by an earlier call so processAdds does not create them a second time.
    newEdgeList.clear();
    
    if (topNode == null) {
      Collection<TopologyObject> newObjects = new ArrayList();
      newObjects.add(logicalDevice);
      processAdds(newObjects);
      return;
    }
    
       
    if (topNode.isDirty() || topNode == null) {
      return;
    }
    
    // Later changes are made on the instance attach returns, which is why the reference is
    // replaced before any setter runs.
    topNode = attach(topNode);
    
    processLogicalDeviceUpdate(logicalDevice);
    
    String name = logicalDevice.getName();
    // If the name does not exist, set it to be the device identifier.
    if (name == null) {
      name = logicalDevice.getDeviceIdentifier();
      if (name == null) {
        name = logicalDevice.getId();
      }
    }
    // Uses the same name fallback as processLogicalDevice, so a device without a name keeps the
    // identifier or id its node was built with.
    topNode = checkNodeUpdates(topNode,
                               name, 
                               logicalDevice.getAdminState().getValue(), 
                               TopologyUtils.getNodeAvaibleStatus(logicalDevice), 
                               TopologyUtils.getReservationNumber(logicalDevice));
    
    // Persist the node updates
    manager.updateTopologyNode(topNode);
    
    // Check for network location updates.  If network location/NEC code are null, delete edges as needed
    if (logicalDevice.getNetworkEntityCode() == null && logicalDevice.getPropertyLocation() == null) {
      // TopologyUtils finds this node's edges toward a network location or network entity code;
      // they are deleted only when the device has neither a network entity code nor a property
      // location.
      List<TopologyEdge> existingEdges = TopologyUtils.findEdgeToNetworkLocationOrNEC(topNode, BusinessObjectType.LogicalDeviceDao);
      if (!Utils.isEmpty(existingEdges)) {
        manager.deleteTopologyEdge(existingEdges);
      } 
    }
    
    List<LogicalDeviceLogicalDeviceRel> childLds = logicalDevice.getChildLogicalDevices();
    if (childLds != null && !childLds.isEmpty()) {
      processUpdateChildLogicalDevices(childLds);
    }
    
    RequestPolicyHelper.checkPolicy();
    
    return;
    
  }
  

  /**
   * Places are never added from the update path: a place without a node is left alone. Otherwise
   * the name and geometry are compared, while state, availability and reservation are passed as
   * null, which checkNodeUpdates treats as unchanged; the node is saved only when dirty.
   */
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
    
    if (topNode == null) {
      return;
    }
    
    
    topNode = attach(topNode);
    
    
    topNode = checkNodeUpdates(topNode,
                               place.getName(), 
                               null, 
                               null, 
                               null);
    
    // When the point moved, compareGeometryForUpdates also pushes it to the node's child nodes and
    // to the geometry of connected communication edges.
    compareGeometryForUpdates(topNode, place);
    
    if (topNode.isDirty()) {
      manager.updateTopologyNode(topNode);
    }
    
    RequestPolicyHelper.checkPolicy();
  }


  /**
   * Unlike the logical and physical device updates, a dirty node is not skipped, only the property
   * location decides whether location edges are dropped, child equipment is not visited, and the
   * node is saved only when dirty.
   */
  private void processUpdateEquipment(Equipment equipment) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdateEquipment"});
    }
    
    if (equipment == null) {
      log.validationError("topology.topologyObjectIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    TopologyNode topNode = findNode(equipment);
    
    newEdgeList.clear();
    
    if (topNode == null) {
      Collection<TopologyObject> newObjects = new ArrayList();
      newObjects.add(equipment);
      processAdds(newObjects);
      return;
    }
    
    
    topNode = attach(topNode);
    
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
    
    if (topNode.isDirty()) {
      manager.updateTopologyNode(topNode);
    }
    
    
    
    RequestPolicyHelper.checkPolicy();
  }
  
  /**
   * Looks the node up by reference directly, bypassing newObjects. Top-level status follows place
   * membership: any place makes the network a child, and none makes it top-level again.
   */
  private void processUpdateNetwork(Network network) throws ValidationException {
    if (debugEnabled) {
      log.debug("", new Object[] {"Executing processUpdatePhysicalDevice"});
    }
    
    if (network == null) {
      log.validationError("topology.topologyObjectIsNull", new Object[] {});
      RequestPolicyHelper.checkPolicy();
      return;
    }
    
    TopologyNode topNode = manager.findTopologyNodeByReference(network.getEntityId(), BusinessObjectType.NetworkDao.getValue());
    
    if (topNode == null) {
      Collection<TopologyObject> newObjects = new ArrayList();
      newObjects.add(network);
      processAdds(newObjects);
      return;
    }
    
    topNode = attach(topNode);
    
    topNode = checkNodeUpdates(topNode, 
                               network.getName(),
                               network.getAdminState().getValue(), 
                               TopologyUtils.getNodeAvaibleStatus(network), 
                               TopologyUtils.getReservationNumber(network));
    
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

  /**
   * skipAdd lets a caller refresh only nodes that exist; processUpdates passes false so a missing
   * node is added. After name and state changes are saved, processNetworkNodeDetail links the node
   * to its owning network again.
   */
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
      if (skipAdd) {
        return;
      }
      Collection<TopologyObject> newObjects = new ArrayList();
      newObjects.add(networkNode);
      processAdds(newObjects);
      return;
    }
    
    topNode = attach(topNode);
      
    topNode = checkNodeUpdates(topNode, 
                               networkNode.getName(),
                               networkNode.getAdminState().getValue(), 
                               null, 
                               null);
    
    if (topNode.isDirty()) {
      manager.updateTopologyNode(topNode);
    }
    
    processNetworkNodeDetail(networkNode, topNode);
    
    RequestPolicyHelper.checkPolicy();
    
    return;
  }
  
  /**
   * Mirrors processUpdateLogicalDevice for physical devices: missing nodes are added, dirty nodes
   * skipped, and after the node is saved, location edges are dropped when there is no property
   * location and child physical devices are updated.
   */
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
    
    
    topNode = attach(topNode);
    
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
  
  /**
   * Applies only fields that differ. A null name clears the node name; a new non-null name renames
   * the node and every non-deleted, non-communication edge touching it, rebuilding "from-to" names
   * as addFictionalEdge does: renaming "Site1" to "Site2" turns edge "Rack1-Site1" into
   * "Rack1-Site2". A null adminState, nodeAvailable or reservationNumber leaves that field as it
   * is.
   */
  private TopologyNode checkNodeUpdates(TopologyNode topNode, 
                                        String name, 
                                        String adminState, 
                                        Boolean nodeAvailable, 
                                        Long reservationNumber) throws ValidationException {
    
    // Set the topology entity name
    if (name == null) {
      topNode.setName(null);
    }
    
    // When name is null the node was cleared just above and this condition is false, so edge names
    // keep the old node name.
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
        // The node's own side of the edge name is replaced while the other node's current name is
        // kept, so the edge name stays in from-to order.
        if (edge.getFromNode().getOid().equals(topNode.getOid())) {
          newName = topNode.getName() + '-' + edge.getToNode().getName();
        } else {
          newName = edge.getFromNode().getName() + '-' + topNode.getName();
        }
        edge.setName(newName);
        edgeUpdates = true;
      }
      if (edgeUpdates) {
        List<TopologyObject> topObjects = new ArrayList<TopologyObject>(edges);
        manager.updateTopologyEdge(topObjects);
      } 
      
    }
    
    // Admin state compares by value, so a node whose status already matches is not marked changed.
    if (adminState != null && !topNode.getInventoryStatus().equals(adminState)) {
      topNode.setInventoryStatus(adminState);
    }
    
    if (nodeAvailable != null && topNode.getNodeAvailable() != nodeAvailable) {
      topNode.setNodeAvailable(nodeAvailable);
    }
    
    if (reservationNumber != null && topNode.getReservationNumber() != reservationNumber) {
      topNode.setReservationNumber(reservationNumber);
    }
    
    RequestPolicyHelper.checkPolicy();
    
    return topNode;
  }
  
  /**
   * Walks the place stack in index order. A place without a node gets one created at once, the
   * last stack entry is marked top-level, and each new place is linked by a containment edge from
   * the previous one. At the first place that already has a node, outside a rebuild, one edge to
   * it is queued and the walk stops. The first entry is linked from fromNode. Only newly built
   * nodes are returned.
   */
  private List<TopologyObject> buildPlaceHeirarchy(
      Stack<GeographicPlace> heirarchy,
      TopologyNode fromNode) throws ValidationException {
    int i = 1;
    TopologyNode lastPlaceNode = null;
    List<TopologyObject> newNode = new ArrayList<TopologyObject>();
    
    for (GeographicPlace place : heirarchy) {
      GeographicPlace geoPlace = place;
      
      TopologyNode placeNode = findNode(geoPlace);
      
      TopologyEdge newEdge = null;
      
      if (placeNode == null) {
        placeNode = processPlace(geoPlace);
        
        if (placeNode != null) {
          // Example: a stack of Room, Building and Campus with no existing nodes creates three
          // nodes, marks Campus top-level, and queues edges fromNode-Room, Room-Building and
          // Building-Campus.
          if (i == heirarchy.size()) {
            placeNode.setIsTopLevelNode(true);
          }
          
          newNode.add(placeNode);
          createNode(new ArrayList<TopologyObject>(Collections.singletonList(placeNode)));
          
          if (lastPlaceNode != null) {
            TopologyEdge placeEdge = addFictionalEdge(lastPlaceNode, placeNode, EdgeType.CONTAINMENT);
            if (!rebuildTopology) {
              newEdgeList.add(placeEdge);
            }
          }
        }
      } else {
        // When the existing node is the outermost place and fromNode is itself a place node, the
        // outer node takes over top-level status and fromNode is saved as a child.
        if (i == heirarchy.size() && fromNode.getPlaceNode()) {
          placeNode.setIsTopLevelNode(true);
          fromNode.setIsTopLevelNode(false);
          manager.updateTopologyNode(fromNode);
        }
        if (!rebuildTopology) {
          if (fromNode.getPlaceNode()) {
            lastPlaceNode = fromNode;
          }
          // The queued edge runs from the last new place, or from fromNode when it is a place, to
          // the existing node, joining the new branch to the stored tree.
          newEdge = addFictionalEdge(lastPlaceNode, placeNode, EdgeType.CONTAINMENT);
          newEdgeList.add(newEdge);
          break;
        }
      }
      
      if (i == 1) {
        newEdge = addFictionalEdge(fromNode, placeNode, EdgeType.CONTAINMENT);
      }
      lastPlaceNode = placeNode;
      newEdgeList.add(newEdge);
      i = i + 1;
    }
    

    
    RequestPolicyHelper.checkPolicy();
    return newNode;
  }
  
  /**
   * Links a network node to its owning network's node, building that node if needed, with a
   * containment edge created at once during a rebuild or queued otherwise. During a rebuild it
   * also adds containment edges from every already-mapped member logical device, physical device,
   * embedded network and equipment to this node; those go to newEdgeList, which this method does
   * not create.
   */
  private void processNetworkNodeDetail(NetworkNode networkNode,
      TopologyNode topologyNode) throws ValidationException {
    
    TopologyNode parentNetwork = null;
    Network network = networkNode.getNetwork();
    if (network != null) {
      TopologyNode node = manager.findTopologyNodeByReference(network.getEntityId(), BusinessObjectType.NetworkDao.getValue());
      if (node == null) {
        parentNetwork = processNetwork(network);
      } else {
        parentNetwork = node;
      }
      
      TopologyEdge newEdge = addFictionalEdge(topologyNode, parentNetwork,
          EdgeType.CONTAINMENT);
      if (rebuildTopology) {
        List<TopologyObject> edges = new ArrayList<TopologyObject>();
        edges.add(newEdge);
        createEdges(edges);
      } else {
        newEdgeList.add(newEdge);
      }
    }
    
    if (rebuildTopology) {
      List<NetNodeLogicalDeviceRel> rels = networkNode.getLogicalDevice();
      
      for (NetNodeLogicalDeviceRel rel : rels) {
        LogicalDevice ld = rel.getLogicalDevice();
        TopologyNode ldNode = manager.findTopologyNodeByReference(ld.getEntityId(), BusinessObjectType.LogicalDeviceDao.getValue());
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

   
    /**
     * Loads the inventory entity behind a node or edge association from its type id and reference
     * id. A type id matching no branch returns data with neither type nor object set, and
     * TopologyOnly returns the type with a null object.
     */
    @Override
    public BusinessObjectData getBusinessObject(long referenceId, long typeId) {        
        BusinessObjectData data  = new BusinessObjectData();
        if(typeId == BusinessObjectType.TopologyOnly.getValue()){
            data.setObjectType(BusinessObjectType.TopologyOnly);
            data.setBusinessObject(null);
        }
        if(typeId == BusinessObjectType.LogicalDeviceDao.getValue()){
            LogicalDevice ld  = (LogicalDevice) getObjectById(LogicalDevice.class, referenceId);
            data.setObjectType(BusinessObjectType.LogicalDeviceDao);
            data.setBusinessObject(ld);
        }
      
        if(typeId == BusinessObjectType.NetworkEdgeDao.getValue()){
            NetworkEdge nEdge  = (NetworkEdge) getObjectById(NetworkEdge.class, referenceId);
            data.setObjectType(BusinessObjectType.NetworkEdgeDao);
            data.setBusinessObject(nEdge);
        }
        
        if(typeId == BusinessObjectType.NetworkDao.getValue()){
            Network network  = (Network) getObjectById(Network.class, referenceId);  
            data.setObjectType(BusinessObjectType.NetworkDao);
            data.setBusinessObject(network);
        }
        
        if(typeId == BusinessObjectType.NetworkNodeDao.getValue()){
            NetworkNode node  = (NetworkNode) getObjectById(NetworkNode.class, referenceId);  
            data.setObjectType(BusinessObjectType.NetworkNodeDao);
            data.setBusinessObject(node);
        }
        
        if(typeId == BusinessObjectType.PhysicalDeviceDao.getValue()){
            PhysicalDevice node  = (PhysicalDevice) getObjectById(PhysicalDevice.class, referenceId);  
            data.setObjectType(BusinessObjectType.PhysicalDeviceDao);
            data.setBusinessObject(node);
        }
       
        if(typeId == BusinessObjectType.TDMFacilityDao.getValue() ){
            TDMFacility conn  = (TDMFacility) getObjectById(TDMFacility.class, referenceId);  
            data.setObjectType(BusinessObjectType.TDMFacilityDao);
            data.setBusinessObject(conn);
        }
        
        if(typeId == BusinessObjectType.PacketConnectivityDao.getValue()){
            Connectivity conn  = (Connectivity) getObjectById(Connectivity.class, referenceId);  
            data.setObjectType(BusinessObjectType.PacketConnectivityDao);
            data.setBusinessObject(conn);
        }else if(typeId == BusinessObjectType.PipeDao.getValue()){
            Pipe conn  = (Pipe) getObjectById(Pipe.class, referenceId);
            data.setObjectType(BusinessObjectType.PipeDao);
            data.setBusinessObject(conn);
        }
        
        if(typeId == BusinessObjectType.PropertyLocationDao.getValue()){
            PropertyLocation node  = (PropertyLocation) getObjectById(PropertyLocation.class, referenceId);  
            data.setObjectType(BusinessObjectType.PropertyLocationDao);
            data.setBusinessObject(node);
        }else if(typeId == BusinessObjectType.GeographicPlaceDao.getValue()){
            GeographicPlace node  = (GeographicPlace) getObjectById(GeographicPlace.class, referenceId);  
            data.setObjectType(BusinessObjectType.GeographicPlaceDao);
            data.setBusinessObject(node);
        }
        
        if(typeId == BusinessObjectType.EquipmentDao.getValue()){
            Equipment node  = (Equipment) getObjectById(Equipment.class, referenceId);  
            data.setObjectType(BusinessObjectType.EquipmentDao);
            data.setBusinessObject(node);
        }
       
        if(typeId == BusinessObjectType.PhysicalConnectorDao.getValue()){
            Equipment node  = (Equipment) getObjectById(PhysicalConnector.class, referenceId);  
            data.setObjectType(BusinessObjectType.PhysicalConnectorDao);
            data.setBusinessObject(node);
        }
      
        if(typeId == BusinessObjectType.PhysicalPortDao.getValue()){
            Equipment node  = (Equipment) getObjectById(PhysicalPort.class, referenceId);  
            data.setObjectType(BusinessObjectType.PhysicalPortDao);
            data.setBusinessObject(node);
        }
       
        if(typeId == BusinessObjectType.EquipmentHolderDao.getValue()){
            Equipment node  = (Equipment) getObjectById(EquipmentHolder.class, referenceId);  
            data.setObjectType(BusinessObjectType.EquipmentHolderDao);
            data.setBusinessObject(node);
        }
        
        if(typeId == BusinessObjectType.CustomObjectDao.getValue()){
            CustomObject node  = (CustomObject) getObjectById(CustomObject.class, referenceId);  
            data.setObjectType(BusinessObjectType.CustomObjectDao);
            data.setBusinessObject(node);
        }
       
        if(typeId == BusinessObjectType.GeographicSiteDao.getValue()){
            GeographicSite node  = (GeographicSite) getObjectById(GeographicSite.class, referenceId);  
            data.setObjectType(BusinessObjectType.GeographicSiteDao);
            data.setBusinessObject(node);
        }
        
        if(typeId == BusinessObjectType.NetworkEntityCodeDao.getValue()){
            NetworkEntityCode node  = (NetworkEntityCode) getObjectById(NetworkEntityCode.class, referenceId);  
            data.setObjectType(BusinessObjectType.NetworkEntityCodeDao);
            data.setBusinessObject(node);
        }
        
        return data;
    }
    
    /**
     * Returns the oid of the first parent termination point in set iteration order, or null when
     * there is none; with several parents the set's order decides which one is used.
     */
    private String getParentTerminationPoint(PipeTerminationPoint childTp) {
        String returnTp = null;
        childTp.getParentPipeTerminationPoints();
        Set<PipeTPPipeTPRel> tpRels = childTp.getParentPipeTerminationPoints();
        for(Iterator iterator = tpRels.iterator(); iterator.hasNext();) {
            PipeTPPipeTPRel tpRel = (PipeTPPipeTPRel)iterator.next();
            PipeTerminationPoint parentTp = tpRel.getParentPipeTerminationPoint();
            return parentTp.getOid();
        }
        return returnTp;
    }
    /**
     * Finds the existing edge, or adds one through processAdds when there is none. Otherwise
     * processPipe recomputes the edge in update mode and only changed name, ends, node data,
     * direction and capacity are copied to the stored edge, which is saved only when something
     * changed.
     */
    private void processUpdatePipe(Pipe pipe) throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing processUpdatePipe");
        }                 
        if (pipe == null) {
            log.validationError("topology.topologyObjectIsNull");
            RequestPolicyHelper.checkPolicy();
            return;
        }
        if(pipe.getGapPipe() || pipe instanceof ConnectivityGap || pipe instanceof InterConnection){
            return;
        }

        TopologyEdge topEdge = null;
        boolean topEdgeExists = false;

        // Special handling for cable pair - need to handle case where one pair of the cable has been updated and we need to match the one edge:
        // get all edges for this cable, and then figure out which one to use
        if (PipeHelper.isCablePair(pipe)) {
            TopologyRetriever retriever = new TopologyRetriever();
            //Setting the reference id as the parent cable id.
            List<TopologyEdge> topoEdges = retriever.findTopologyEdgeByReference(pipe.getParentPipe().getParentPipe().getEntityId(),Long.valueOf(BusinessObjectType.PipeDao.getValue()));
            topEdge = findTopologyEdgeMatchingCablePair(pipe, topoEdges, null);
        } else {
            topEdge = findEdge(pipe);
        }

        if (topEdge == null) {
            Collection<TopologyObject> newObjects = new ArrayList<TopologyObject>();
            newObjects.add(pipe);
            processAdds(newObjects);
            return;
        }
        topEdgeExists = true;

        topEdge = attach(topEdge);

        boolean isDirty = false;
        try {
            TopologyEdge updatedEdge = processPipe(pipe, true);
           
            // Null means the pipe is now skipped or one end lost its node; the stored edge is kept
            // but saved with both ends and both node data cleared rather than deleted.
            if (updatedEdge == null) {
                 if (topEdgeExists) {
                    topEdge.setFromNode(null);
                    topEdge.setFromNodeData(null);
                    topEdge.setToNode(null);
                    topEdge.setToNodeData(null);
                    // clear both ends of the existing edge
                    List<TopologyObject> edges = new ArrayList<TopologyObject>();
                    ((List) edges).add(topEdge);
                    manager.updateTopologyEdge(edges);
                }
                return;
            }

            if (!topEdge.getName().equals(updatedEdge.getName())) {
                topEdge.setName(updatedEdge.getName());
                isDirty = true;
            }

            // Objects.equals copes with a null end on either side, which update mode can produce
            // after ends were cleared earlier.
            if (!Objects.equals(topEdge.getFromNode(), updatedEdge.getFromNode())) {
                topEdge.setFromNode(updatedEdge.getFromNode());
                isDirty = true;
            }

            if (!Objects.equals(topEdge.getFromNodeData(), updatedEdge.getFromNodeData())) {
                topEdge.setFromNodeData(updatedEdge.getFromNodeData());
                isDirty = true;
            }

            if (!Objects.equals(topEdge.getToNode(), updatedEdge.getToNode())) {
                topEdge.setToNode(updatedEdge.getToNode());
                isDirty = true;
            }

            if (!Objects.equals(topEdge.getToNodeData(), updatedEdge.getToNodeData())) {
                topEdge.setToNodeData(updatedEdge.getToNodeData());
                isDirty = true;
            }

            if (!topEdge.getEdgeDirection().equals(updatedEdge.getEdgeDirection())) {
                topEdge.setEdgeDirection(updatedEdge.getEdgeDirection());
                isDirty = true;
            }

            // updating top edge capacity
            List<TopEdgeAvailableCapacity> currentCap = topEdge.getAvailableCapacity();
            List<TopEdgeAvailableCapacity> newCap = updatedEdge.getAvailableCapacity();
            boolean updateNeeded = false;
            
            if (currentCap != null && newCap != null) {
                if (currentCap.size() == newCap.size()) {
                    int i = 0;
                    for (TopEdgeAvailableCapacity capacity : newCap) {
                        TopEdgeAvailableCapacity current = currentCap.get(i);
                        if (current!=null && capacity!=null) {
                            if (capacity.getIsCapacityAvailable() != current.getIsCapacityAvailable()) {
                                updateNeeded = true;
                                break;
                            }
                            if (capacity.getUnitBitRate()!= current.getUnitBitRate()) {
                                updateNeeded = true;
                                break;
                            }
                            if (capacity.getMaxBandwidth()!= current.getMaxBandwidth()) {
                                updateNeeded = true;
                                break;
                            }
                            if (capacity.getMaxContiguousChannels()!= current.getMaxContiguousChannels()) {
                                updateNeeded = true;
                                break;
                            }
                        }
                        i++;
                    }
                } else {
                    updateNeeded = true;
                }
            }
            if (updateNeeded) {
                deleteEntity(currentCap);
                topEdge.setAvailableCapacity(newCap);
                isDirty = true;
            }
           
            if (isDirty) {
                Collection<TopologyObject> edges = new ArrayList<TopologyObject>();
                ((Collection) edges).add(topEdge);
                manager.updateTopologyEdge(edges);
            }

        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Like processUpdatePipe for network edges: a missing edge is added, otherwise
     * processNetworkEdge rebuilds the edge and only its name and end nodes are compared and
     * copied; the rebuilt edge's capacity and geometry are not carried over.
     */
    private void processUpdateNetworkEdge(NetworkEdge networkEdge) throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing processUpdateNetworkEdge");
        }

        if (networkEdge == null) {
            log.validationError("topology.topologyObjectIsNull");
            RequestPolicyHelper.checkPolicy();
            return;
        }

        TopologyEdge topEdge = findEdge(networkEdge);

        if (topEdge == null) {
            Collection<TopologyObject> newObjects = new ArrayList<TopologyObject>();
            newObjects.add(networkEdge);
            processAdds(newObjects);
            return;
        }

        topEdge = attach(topEdge);

        boolean isDirty = false;
        try {

            TopologyEdge updatedEdge = processNetworkEdge(networkEdge);

            if (topEdge.getName() != updatedEdge.getName()) {
                topEdge.setName(updatedEdge.getName());
                isDirty = true;
            }

            if (topEdge.getFromNode() != updatedEdge.getFromNode()) {
                topEdge.setFromNode(updatedEdge.getFromNode());
                isDirty = true;
            }

            if (topEdge.getToNode() != updatedEdge.getToNode()) {
                topEdge.setToNode(updatedEdge.getToNode());
                isDirty = true;
            }
          
            if (isDirty) {
                Collection<TopologyObject> edges = new ArrayList<TopologyObject>();
                ((Collection) edges).add(topEdge);
                manager.updateTopologyEdge(edges);
            }

        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Edges are deleted first, in their own transaction, then nodes in another, so no edge is left
     * pointing at a deleted node.
     */
    @Override
    public void deleteTopology() throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing deleteTopology");           
        }
        try {
            deleteAllTopologyEdges();
            deleteAllTopologyNodes();
            
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Loads every topology node with an empty filter and deletes them in one call. The transaction
     * is committed or rolled back in finally, depending on FeedbackProviderImpl; an exception is
     * printed and not rethrown.
     */
    private void deleteAllTopologyNodes()throws ValidationException{
        if (debugEnabled) {
            log.debug("", "Executing deleteTopologyNodes");           
        }
        Finder f = null;    
        String txToken = null;
        UserEnvironment env = null;
        try {
            env = Utils.startUserEnvironment();
            txToken = beginTransaction();
            f = PersistenceHelper.makeFinder();
            List<TopologyObject> nodes = new ArrayList<TopologyObject>();
            nodes.addAll(f.find(TopologyNode.class,""));            
            if(nodes != null && nodes.size() > 0) {
                TopologyManager mgr = PersistenceHelper.makeTopologyManager();
                mgr.deleteTopologyNode(nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finally {
            if(f != null){
                f.close();
            }
            if( ! FeedbackProviderImpl.hasErrors()) {
                commitTransaction(txToken);
            } else {
                rollbackTransaction(txToken);
            }
            Utils.endUserEnvironment(env);
            RequestPolicyHelper.checkPolicy();            
        }

    }
    /**
     * Opens a user environment and transaction only when there are edges to delete; on exception
     * it rolls back and ends the environment itself, because the finally block here only closes
     * the finder.
     */
    private void deleteAllTopologyEdges()throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing deleteTopologyEdges");           
        }
        Finder f = null;    
        String txToken = null;
        UserEnvironment env = null;
        try {
            f = PersistenceHelper.makeFinder();
            List<TopologyObject> edges = new ArrayList<TopologyObject>();
            edges.addAll(f.find(TopologyEdge.class,""));            
            if(edges != null && edges.size() > 0) {
                env = Utils.startUserEnvironment();
                txToken = beginTransaction();
                TopologyManager mgr = PersistenceHelper.makeTopologyManager();
                mgr.deleteTopologyEdge(edges);
                if( ! FeedbackProviderImpl.hasErrors()) {
                    commitTransaction(txToken);
                } else {
                    rollbackTransaction(txToken);
                }
                Utils.endUserEnvironment(env);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (txToken != null) {
                rollbackTransaction(txToken);
            }
            if (env != null) {
                Utils.endUserEnvironment(env);
            }
            return;
        }
        finally {
            if(f != null){
                f.close();
            }           
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Sets the static rebuildTopology flag for the duration of
     * RebuildTopologyMapperImpl.reBuildTopology and clears it in finally, even when the rebuild
     * throws. Because the flag is static, every instance runs in rebuild mode meanwhile.
     */
    @Override
    public void reBuildTopology(int transactionTimeout) throws ValidationException {
        rebuildTopology = true;
        if (debugEnabled) {
            log.debug("", "Executing reBuildTopology: rebuildTopology Flag & skipChildren Flag are ON");           
        }
        RebuildTopologyMapper rTMpr = new RebuildTopologyMapperImpl();
        try {
            rTMpr.reBuildTopology();
        } finally {
            rebuildTopology = false;
        }
        if (debugEnabled) {
            log.debug("", "Completed Rebuild Topology: rebuildTopology Flag & skipChildren flag are OFF");           
        }
    }
    
    /**
     * Loads every logical device with an empty filter and feeds them to processAdds in one call;
     * an exception is printed and the method returns.
     */
    private void buildTopologyForLogicalDevices() throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing buildTopologyForLogicalDevices");           
        }
        Finder f = null;    
        try {
            f = PersistenceHelper.makeFinder();
            List<TopologyObject> nodes = new ArrayList<TopologyObject>();
            nodes.addAll(f.find(LogicalDevice.class,""));            
            if(nodes != null && nodes.size() > 0) {
                processAdds(nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finally {
            if(f != null){
                f.close();
            }      
            RequestPolicyHelper.checkPolicy();
        }
    }
    /**
     * Same as buildTopologyForLogicalDevices for physical devices, each routed through
     * processPhysicalDevice by processAdds.
     */
    private void buildTopologyForPhysicalDevices()throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing buildTopologyForPhysicalDevices");           
        }
        Finder f = null;    
        try {
            f = PersistenceHelper.makeFinder();
            List<TopologyObject> nodes = new ArrayList<TopologyObject>();
            nodes.addAll(f.find(PhysicalDevice.class,""));            
            if(nodes != null && nodes.size() > 0) {
                processAdds(nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finally {
            if(f != null){
                f.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
    }
    
    /**
     * Loads every network; processAdds then skips workspace networks.
     */
    private void buildTopologyForNetworks()throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing buildTopologyForNetworks");           
        }
        Finder f = null;    
        try {
            f = PersistenceHelper.makeFinder();
            List<TopologyObject> nodes = new ArrayList<TopologyObject>();
            nodes.addAll(f.find(Network.class,""));            
            if(nodes != null && nodes.size() > 0) {
                processAdds(nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finally {
            if(f != null){
                f.close();
            }      
            RequestPolicyHelper.checkPolicy();
        }
    }
	
	private void buildTopologyForNetworkNodes() throws ValidationException {
		
		// Loads every network node; processAdds then skips nodes that are planned or belong to no
		// network or a workspace network.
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
	

	private void buildTopologyForEquipments() throws ValidationException {
		
		// Loads every equipment entity and adds them through processAdds, which builds a node only
		// for equipment without one.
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
		
		// Loads every pipe; outside a rebuild processAdds gathers their edges and creates them in
		// a single call at its end.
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
		
		// Loads every network edge; processAdds maps only those in a non-workspace network that
		// are not planned.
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
		
		// Resolves a node or edge by topology id, then the inventory entity behind its
		// association; returns null when the node or edge is missing or its type maps to no
		// entity.
		if(debugEnabled) {
			log.debug("", "Executing getBusinessObject");
		}
		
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

	/**
	 * Builds the node for what processTerminationPoint resolved. Devices and equipment get full
	 * detail plus parent and location linking, a network entity code also gets a containment edge
	 * to its property location's node, and a property location node is flushed at once. Any other
	 * type leaves the result null.
	 */
	private TopologyNode processTerminationPointNode(TopologyObject tp) throws ValidationException {
		
		TopologyNode node = null;
		
		if(tp instanceof LogicalDevice) { 
			LogicalDevice device = (LogicalDevice)tp;
			String name = device.getName();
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
			flushTransaction();
		}
		
		RequestPolicyHelper.checkPolicy();
		return node;
	}

	/**
	 * Names the node by the location entity code and marks it available; with a property location,
	 * compareGeometryForUpdates copies its coordinates, or those of a related address, to the node
	 * and its children when they differ.
	 */
	protected TopologyNode createNetworkEntityCode(NetworkEntityCode nec) throws ValidationException {
		String name = nec.getNetworkLocationEntityCode();
		TopologyNode node = buildNodeGeneral(name, BusinessObjectType.NetworkEntityCodeDao.getValue(), nec.getEntityId());
		node.setNodeAvailable(true);
		if (nec.getPropertyLocation() != null) {
			compareGeometryForUpdates (node, nec.getPropertyLocation());
		}
		
		return node;
	}
	
	
	/**
	 * Property location nodes are place nodes and always top-level. Coordinates are applied only
	 * when both latitude and longitude are set; processNodeGeometry then also visits child nodes
	 * and communication edges, which a new node may not have yet.
	 */
	protected TopologyNode createPropertyLocation(PropertyLocation propertyLoc) throws ValidationException {
		String name = propertyLoc.getName();
		TopologyNode node = buildNodeGeneral(name, BusinessObjectType.PropertyLocationDao.getValue(), propertyLoc.getEntityId());
		node.setPlaceNode(true);
		node.setIsTopLevelNode(true);
		node.setNodeAvailable(true);
		
		if (propertyLoc.getLatitude() != null && propertyLoc.getLongitude() != null) {
			Double latitude = new Double(propertyLoc.getLatitude());
			node.setLatitude(latitude);
			
			Double longitude = new Double(propertyLoc.getLongitude());
			node.setLongitude(longitude);
			
			processNodeGeometry(node, latitude, longitude, true);
		}

		
		return node;
	}
	

	/**
	 * For each pipe, an edge is looked up by reference: the cable's for a cable pair, otherwise
	 * the pipe's own under the TDM facility, packet connectivity or plain pipe type. Pipes without
	 * an edge are built by processPipe and queued; pipes with one go through processUpdatePipe.
	 * Queued edges are created at the end.
	 */
	private void createPipeConsumer(HashSet<Pipe> edgePipes) throws ValidationException {
		if(edgePipes != null) {
			List<TopologyEdge> edges = null;
			TopologyRetriever topologyRetriever = new TopologyRetriever();
			TopologyEdge newEdge = null;
			for (Pipe pipe : edgePipes) {
				if (PipeHelper.isCablePair(pipe) && pipe.getParentPipe() != null) {
					edges = topologyRetriever
							.findTopologyEdgeByReference(
									pipe.getParentPipe().getParentPipe().getEntityId(),
									BusinessObjectType.PipeDao.getValue());
				} else {
					
					int typeId = BusinessObjectType.PipeDao.getValue();
					if (pipe instanceof TDMFacility) {
						typeId = BusinessObjectType.TDMFacilityDao.getValue();
					}else if(pipe instanceof PacketConnectivity){
						typeId = BusinessObjectType.PacketConnectivityDao.getValue();
					}
					edges = topologyRetriever
							.findTopologyEdgeByReference(pipe.getEntityId(), typeId);
				}
				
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
	/**
	 * Single place where nodes are stored; subclasses may override it. Callers take the first
	 * element of the returned list as the stored node.
	 */
	protected List<TopologyNode> createNode(Collection<TopologyObject> nodes) throws ValidationException {
		return manager.createTopologyNode(nodes);
	}
	
	
	/**
	 * Looks in newObjects by the entity oid first, so a node built earlier in this instance,
	 * possibly not yet stored, is found; the cast assumes the entry under that oid is a node and
	 * not an edge.
	 */
	private TopologyNode findNode(TopologyObject entity) throws ValidationException {
		
		TopologyNode newNode = (TopologyNode)newObjects.get(entity.getOid());
		if(newNode != null) {
			return newNode;
		}else {
			return manager.findTopologyNode(entity);
		}
		
	}
	/**
	 * Splits edges in two. An edge whose first capacity row has a zero unit bit rate, as
	 * getPipeCapacity gives cable, capacity-provided and capacity-less pipes, gets an id and a
	 * name (the id when missing) and is stored alone by createEntity; all others go to the manager
	 * in one call. Example: a cable pair edge with rate 0 takes the first path, an edge with rate
	 * 10 the second.
	 */
	protected List<TopologyEdge> createEdges(Collection<TopologyObject> edges) throws ValidationException {
		boolean cable = false;
		List<TopologyEdge> list = new ArrayList<TopologyEdge>();
		List<TopologyObject> others = new ArrayList<TopologyObject>();
		TopologyEdge edge = null;
		for (TopologyObject resource : edges) {
			cable = false;
			edge = (TopologyEdge) resource;
			if (edge != null) {
				List<TopEdgeAvailableCapacity> capacities = ((TopologyEdge)resource).getAvailableCapacity();
				BigDecimal unitBitRate = null;
				if(!Utils.isEmpty(capacities)) {
					Iterator iterate = capacities.iterator();
					TopEdgeAvailableCapacity capacity = (TopEdgeAvailableCapacity) iterate.next();
					unitBitRate =  capacity.getUnitBitRate();
					// compareAmounts ignores scale, so a rate stored as 0.00 also counts as zero.
					if(unitBitRate != null && compareAmounts(unitBitRate, new BigDecimal(0)) == 0) {
						cable = true;
					}
				}
			}
			if (cable && edge != null) {
				if (edge.getId() == null) {
					edge.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(TopologyEdge.class))));
				}
				if (edge.getName() == null) {
					edge.setName(edge.getId());
				}
				list.add(createEntity(edge, false)); 
			} else {
				others.add(resource);
			}
		}
		
		// Edges that are not cables are created by the manager together in one call.
		if (!others.isEmpty()) {
			list.addAll(manager.createTopologyEdge(others));
		}
		return list;
	}

	/**
	 * Edge counterpart of findNode: newObjects is checked by oid first, then the manager.
	 */
	private TopologyEdge findEdge(TopologyObject entity) throws ValidationException {
		TopologyEdge newEdge = (TopologyEdge)newObjects.get(entity.getOid());
		if(newEdge != null) {
			return newEdge;
		}else {
			return manager.findTopologyEdge(entity);
		}
	}
	

	/**
	 * Depth-first over the child relations, updating each child physical device and then
	 * descending into its own children.
	 */
	private void processUpdateChildPhysicalDevices (List<PhysicalDevicePhysicalDeviceRel> childPdRels) throws ValidationException {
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

	
	/**
	 * Depth-first over the child relations, updating each child logical device and then descending
	 * into its own children.
	 */
	private void processUpdateChildLogicalDevices (List<LogicalDeviceLogicalDeviceRel> childLdRels) throws ValidationException {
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
	
	/**
	 * Sets the node's point from latitude and longitude (0/0 or a missing value clears it),
	 * recomputes its communication edge geometry, and with updateAllChildren copies the same point
	 * to every child node, plus the children of children whose type id is 16, and to their edges.
	 * All touched edges are saved in one update; the nodes themselves are not saved here.
	 */
	private void processNodeGeometry (TopologyNode node, Double latitude, Double longitude, boolean updateAllChildren) throws ValidationException {
		JGeometry geometry = null;
		List<TopologyEdge> edgesToUpdate = new ArrayList<TopologyEdge>();
		if (latitude != null && longitude != null) {
			if (latitude.doubleValue() == 0 && longitude.doubleValue() == 0) {
				node.setGeometry(null);
			} else {
				// JGeometry takes x before y, so longitude goes first: latitude 40.0 and longitude
				// -75.0 give a point with x -75.0 and y 40.0.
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
				// Only grandchildren under a child with business-object type id 16 are added;
				// deeper levels are not visited.
				if ( child.getBusinessObjectTypeId() == 16) {
					childNodes = manager.findChildNodes(child.getId());
					childs.addAll(childNodes);
					childNodes.clear();
				}
			}
			children.addAll(childs);
			
			
			for (TopologyNode child : children) {
				// Children get the same geometry object, which is null when the point was cleared,
				// while their latitude and longitude change only for non-null values.
				child.setGeometry(geometry);
				if (latitude != null)
					child.setLatitude(latitude);
				if (longitude != null)
					child.setLongitude(longitude);
				List<TopologyEdge> updedges = updateEdgeGeometry (child);
				edgesToUpdate.addAll(updedges);
			}
		}
		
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
		// For each communication edge of the node, builds a two-point line from this node to the
		// other end, or clears it when the node, either end, or the other end's coordinates are
		// missing. Edges are changed in memory and returned for the caller to save. Example: this
		// node at longitude -75, latitude 40 and the other end at -74, 41 give the coordinates
		// -75, 40, -74, 41 in two dimensions.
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
		
		// Same line as updateEdgeGeometry but always ordered from node to to node; the edge is
		// changed in place and returned, not saved.
		TopologyNode fromNode = edge.getFromNode();
		TopologyNode toNode = edge.getToNode();
		JGeometry geometry;
		if (fromNode.getGeometry() == null || toNode.getGeometry() == null) {
			edge.setGeometry(null);
		} else {
			double[] coordinates = new double [] {fromNode.getLongitude(), fromNode.getLatitude(), toNode.getLongitude(), toNode.getLatitude()};
			geometry = JGeometry.createLinearLineString(coordinates, 2, SDO_SRID);
			edge.setGeometry(geometry);
		}
		
		return edge;
	}
	
	/**
	 * Takes coordinates from the place, or from the first related GeographicAddress with a
	 * latitude, or 0/0, and calls processNodeGeometry for the node and its children only when
	 * latitude or longitude differs from the node's. Example: a node at 0/0 and a place with no
	 * coordinates and no address causes no update.
	 */
	private void compareGeometryForUpdates (TopologyNode topNode, GeographicPlace place) throws ValidationException {
		boolean updateGeometry = false;
		
		Double latitude = new Double(0);
		Double longitude = new Double(0);
		if (place.getLatitude() != null) {
			latitude = Double.parseDouble(place.getLatitude());
			longitude = Double.parseDouble(place.getLongitude());
			
			if (topNode.getLatitude() != latitude.doubleValue())
				updateGeometry = true;
			
			if (topNode.getLongitude() != longitude.doubleValue()) 
				updateGeometry = true;
		} else {
			Set<PlaceRel> placeRels = place.getParentPlaces();
			if (placeRels != null) {
				GeographicPlace childPlace;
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
		
		if (updateGeometry) {
			processNodeGeometry(topNode, latitude, longitude, true);
		}
	}
  
  /**
   * This method returns the <code>TopologyNode</code> for the "enabled by" termination point for a pipe.
   * @param pipeManager - Pipe manager.
   * @param pipe - Trail pipe.
   * @param nodeA - If null this method will search for the "from" TopologyNode otherwise it will search for the "to" TopologyNode.
   * @return The requested TopologyNode.
   * @throws ValidationException - If an error occurs.
   */
  protected TopologyNode getEnabledByPipeTerminationNode(PipeManager pipeManager, Pipe pipe, TopologyNode nodeA, TopologyNode nodeB) throws ValidationException {
    // Finds an end node for a trail pipe from the termination points of the pipes enabling it.
    // During a rebuild these come from the latest completed configuration for versioned pipes or
    // from the pipe manager, and the specification decides whether edges are created; otherwise
    // the trail fields are used. Without a trail point, the first enabling pipe's pair is used.
    // nodeA null selects the origin side, else the terminating side.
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
        // Tracks the highest version number seen and keeps pcv only when that highest-so-far
        // version is completed. Example, in iteration order: versions 1 (completed) then 2 (in
        // progress) leave version 1; in the reverse order no version is chosen.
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
        // The first two enabling termination points are taken as origin and terminating ends; a
        // single one is ignored.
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
      trailOrigTP = trailPipeOrigTP;
      trailTermTP = trailPipeTermTP;
      createEdge = createTrailPipeEdge;
    }
    // With no trail setting, the pipe specification still decides through isCreateEdgeTrue; when
    // it says no, the method returns null.
    if(!createEdge) {
      createEdge = topoMgr.isCreateEdgeTrue(pipe.getSpecification());
    }
    if(createEdge) {
      tps = pipeManager.getFirstEnabledByPipeTPs(pipe);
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
    // Tries the termination point itself first, then walks to its mapped parent termination point
    // or, when there is none, to its first enabled child; each step tries to resolve a node and
    // the walk stops once one is found or no further termination point exists.
    TopologyNode origNode = processTerminationPoint(pipeTP, true);
    PipeTerminationPoint tp = pipeTP;
    PipeTerminationPoint tpTempVar = pipeTP;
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
    // Wraps the pipe manager's child search filtered by relationship type; returns an empty list,
    // never null, when nothing matches.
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
    // Writes the static flag, so it changes the mode of every instance, not only this one.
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
    // Recomputes line geometry on each edge found for the given objects; the edges are changed in
    // memory only by this method.
    TopologyRetriever retriever = new TopologyRetriever();
    for(TopologyObject edge : edges)
    {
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
    // Either side may already be a TopologyNode; otherwise its node is looked up through the
    // manager, and missing property location or network entity code nodes are built and stored
    // first. A missing child or parent node is built through the place hierarchy when that side is
    // a place, else reported as a validation error. Pipes and custom objects are ignored, and
    // place parents pass their coordinates to the child node.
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
        // Lookups here go to the manager directly rather than through findNode, so newObjects is
        // not consulted.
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
        // A property location parent missing a node is built and flushed before the others, and
        // then created with them below.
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
          // A child place under a place parent gets just its own node; under a non-place parent
          // the child place's hierarchy is built from the parent node, and those hierarchy edges
          // replace the direct edge.
          if(isParentPlace)
          {
            fromChildNode = processPlace((GeographicPlace)childObject); 
            List<TopologyObject> nodeList = new ArrayList<TopologyObject>();
            nodeList.add(fromChildNode);
            List<TopologyNode> returnNodeList = new ArrayList<TopologyNode>();
            returnNodeList = createNode(nodeList);
            fromChildNode = !Utils.isEmpty(returnNodeList) ? returnNodeList.get(0) : fromChildNode;
          }
          else
          {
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
          // A place parent missing a node is built with its whole hierarchy, linked from the
          // child, so no separate edge is added later.
          toParentNode = buildNewHeirarchy(parentObject, fromChildNode);
          edgeCreated = true;	
        }            
        // If both are places we must build the entire heirarchy.
        if(isParentPlace && isChildPlace)
        {
          Stack<GeographicPlace> heirarchy = PlaceHelper.getPlaceHierarchy((GeographicPlace)parentObject);
          buildPlaceHeirarchy(heirarchy, fromChildNode);
        }        
        // During a rebuild, a place parent whose hierarchy is only itself and already mapped is
        // marked top-level and saved.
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
        // The child takes the parent node's coordinates or, when those are 0/0, the coordinates of
        // the parent's first child address with a latitude; processNodeGeometry runs without child
        // propagation and the child node is saved.
        if(isParentPlace){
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
    // Deletes the containment edges between the two nodes. A missing child node ends quietly,
    // while a missing parent node is a validation error. A child removed from a place becomes
    // top-level unless it is a network node, and a non-place child also loses the geometry it had.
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
    // Every pipe the pipe manager associates with the termination point is passed to
    // createPipeConsumer, which builds missing edges and refreshes existing ones.
    if (debugEnabled) {
      log.debug("", new Object[]{"Executing addConsumerTerminationPoint"});
    }
    PipeManager pipeMgr = PersistenceHelper.makePipeManager();    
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
    // For a cable pair, the cable's edge between the pair's nodes, using resource for a missing
    // end, has its first capacity row lowered by one; at zero or below it is deleted when no
    // sibling pair still joins the nodes, else marked unavailable. Example: bandwidth 3 becomes 2
    // and the edge is just saved. For other pipes, the pipe is updated when both ends resolve,
    // else the edge keeps existing with both ends cleared.
    if (debugEnabled) {
      log.debug("", new Object[]{"Executing removeConsumerTerminationPoint"});
    }
    PipeManager pipeMgr = PersistenceHelper.makePipeManager();
    HashSet<Pipe> edgePipes = pipeMgr.getPipes(tp);    
    for(Pipe pipe : edgePipes) {
      TopologyEdge topEdge = null;
      if(PipeHelper.isCablePair(pipe)) {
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
            TopEdgeAvailableCapacity capacity = capacities.iterator().next();
            capacity.setMaxBandwidth(capacity.getMaxBandwidth().subtract(new BigDecimal(1))); //decrement consumed amount
            if((compareAmounts(capacity.getMaxBandwidth(), new BigDecimal(0)) == -1) 
                || (compareAmounts(capacity.getMaxBandwidth(), new BigDecimal(0)) == 0)) {
              Pipe cable = pipe.getParentPipe().getParentPipe();
              // With checkAvailability false, findMaxCablePairs returns 1 as soon as one sibling
              // pair joins the same two nodes, so this only tests whether any pair remains.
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
          continue;
        }
        TopologyNode fromNode = null;
        TopologyNode toNode = null;
        for(PipePipeTPRel pipePipeTpRel : pipe.getPipeTerminationPoints()) {
          if(fromNode == null) {
            fromNode = processTerminationPoint(pipePipeTpRel.getPipeTerminationPoint(), true);
          }
          else if(toNode == null) {
            toNode = processTerminationPoint(pipePipeTpRel.getPipeTerminationPoint(), true);
          }
        }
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

	/**
	 * Static AspectJ join-point descriptor for createEnabledByPipesTopologyEdge, built once by
	 * initJoinPoints when the class loads.
	 */
	private static JoinPoint.StaticPart createEnabledByPipesTopologyEdgeJoinPoint;

	static {
		// Runs in the static initializer so the descriptor exists before any call to
		// createEnabledByPipesTopologyEdge builds a join point from it.
		initJoinPoints();
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.topology.mapper.TopologyMapper#deletePipeDirection(oracle.communications.inventory.api.entity.Pipe, java.util.List)
	 */
	@Override
	public void deletePipeDirection(Pipe pipe, List<PipeDirectionality> pipeDirections) throws ValidationException{
		// Removing any routing directionality resets the pipe's edge to BIDIRECTIONAL; signal
		// directionalities leave the edge alone. The edge is looked up and saved once per routing
		// entry.
		if (debugEnabled)log.debug("", "Executing deletePipeDirection");
		for(PipeDirectionality direction : pipeDirections){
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
		// The relations are taken to belong to one pipe, and the last one iterated supplies it.
		// Any bi-directional routing entry wins and sets BIDIRECTIONAL; otherwise uni-directional
		// routing sets a direction from the SOURCE and SINK ends; sets holding only signal
		// directionality return without saving.
		if(debugEnabled)log.debug("","Executing updatePipeDirection");
		PipeTerminationPoint nodeATP = null;
		PipeTerminationPoint nodeBTP = null;
		TypeOfTPDirectionality nodeADirection = null;
		TypeOfTPDirectionality nodeBDirection = null;
		Pipe pipe = null;
		boolean uniDirectional =false;
		boolean biDirectional = false;
		boolean signalType = false;
		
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
			if(biDirectional){
				topEdge.setEdgeDirection(EdgeDirection.BIDIRECTIONAL);
			}else if(uniDirectional){
					//Need to check if the edge direction is opposte to the direction set in model
					//Logic is like if fromNodeData of topEdge matches with nodeA TP then we we can set 
					//the direction directly otherwise we need to set the opposite direciton.
					if(nodeATP!=null && topEdge.getFromNodeData().equals(nodeATP.getOid())){
						topEdge.setEdgeDirection(getPipeDirection(nodeADirection, nodeBDirection));
					}else{
						topEdge.setEdgeDirection(getPipeDirection(nodeBDirection, nodeADirection));
					}
			}else{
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
		
	// Only SOURCE to SINK and SINK to SOURCE are directed; a null on either side or any other
	// pairing, such as SOURCE with SOURCE, is bidirectional.
	if(debugEnabled)log.debug("","Executing getPipeDirection");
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
		
		// Builds the place's hierarchy from the given node, creates every edge on newEdgeList,
		// including ones queued earlier in this instance, and returns the new node whose reference
		// id equals the place's entity id, or null when that place already had a node.
		ArrayList<TopologyObject> edges= new ArrayList<TopologyObject>();
		Stack<GeographicPlace> heirarchy = PlaceHelper.getPlaceHierarchy((GeographicPlace)geo);
		List<TopologyObject> newNodes = buildPlaceHeirarchy(heirarchy,node);
		edges.addAll(newEdgeList);
		createEdges(edges);
		
		for(TopologyObject topNode : newNodes){
			TopologyNode newTopNode = (TopologyNode)topNode;
		   if(newTopNode.getBusinessObject().getReferenceId()==geo.getEntityId()){
			  return newTopNode;
		   }
		}
		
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
		
		// With isEnabledByEdge, the configuration's first two enabling termination points go into
		// the trail fields and the pipe is reprocessed through processUpdates so its edge ends at
		// their nodes; createTrailPipeEdge is reset afterwards, while the trail fields keep their
		// values. Then enabling pipes have their edge capacities refreshed: cables are expanded to
		// the channel pipes this trail uses, and gaps and interconnections are skipped.
		if (debugEnabled) {
			log.debug("", "Entering TopologyMapper.completeTrailPipeConfiguration");
		}
		List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
		if(isEnabledByEdge){
			createTrailPipeEdge = true;
			PipeConfigurationManager manager = PersistenceHelper.makePipeConfigurationManager();
			List<PipeTerminationPoint> tps  = new ArrayList<PipeTerminationPoint>();
			tps.addAll(manager.getEnabledByPipeTPsForConfig(pcvversion));
			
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
		// Delegates with no trail path, so every enabling child pipe of the trail is considered.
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
		// With isEnabledByEdge and no termination points at all, the trail's edge keeps existing
		// but both its ends are cleared; with originating points, the first originating and first
		// terminating point become the trail ends and the pipe is reprocessed, so terminatingTPs
		// must then be non-empty. A trail path narrows the enabling pipes whose capacity is
		// refreshed afterwards.
		if (debugEnabled) {
			log.debug("", "Entering TopologyMapper.addTrailPipeEdge");
		}
		 List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
		 PipeManager pipeManager = null;
		 pipeManager = PersistenceHelper.makePipeManager();
		 if(isEnabledByEdge){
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
				createTrailPipeEdge = true;
				trailPipeOrigTP =originatingTPs.get(0);
				trailPipeTermTP =terminatingTPs.get(0);
				topObjects.add(pipe);
				processUpdates(topObjects);
				createTrailPipeEdge = false;
			}
		  }
		 
		  List<Pipe> pipelist=  new ArrayList<Pipe>();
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
		// Returns whether enabling pipes of this specification get a topology edge. The answer
		// comes from extension rules on the specification through
		// createEnabledByPipesTopologyEdgeAdvice, and with no rule configured the base body
		// answers false; Conversions.booleanValue unboxes the advice's result.
		PipeSpecification specification = pipeSpecification;
		// Runs the body through the spec based argument extension advice
		JoinPoint point = Factory.makeJP(createEnabledByPipesTopologyEdgeJoinPoint, this, this, specification);
		return Conversions.booleanValue(createEnabledByPipesTopologyEdgeAdvice(this, specification, point,
				SpecBasedArgumentExtensionImpl.aspectOf(), null, point, createEnabledByPipesTopologyEdgeJoinPoint));
	}
	
	/**
	 * Update the Maximum Capacity of the Topology edge Using the UnitOfMeasure to perform unit Conversion.
	 * @param pipesWithCapacity
	 * @throws ValidationException ValidationException
	 */
	@Override
	public void updateEdgeCapacity(List<Pipe> pipesWithCapacity) throws ValidationException {
		 // For each pipe the edge is found, for a cable pair the cable's edge joining the pair's
		 // nodes and otherwise the pipe's own edge refreshed from the store, and its capacity rows
		 // are replaced by getPipeCapacity's result or cleared when that is null or empty. The
		 // capacity comes from a mapper made by PersistenceHelper, and all edges are saved in one
		 // update.
		 List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
		 PipeManager pipeManager = null;
		 pipeManager = PersistenceHelper.makePipeManager();
		  
		  TopologyMapper topMapper = PersistenceHelper.makeTopologyMapper();
		  if (baseUom == null) 
		   setBaseUnitOfMeasure();
		 	
		  for (Pipe pipeWithCapacity : pipesWithCapacity){
			  TopologyEdge topEdge = null;
			  if (topEdge == null){
			    
			    if (PipeHelper.isCablePair(pipeWithCapacity)){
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
		  if(topObjects.size()>0 ){		  
			manager.updateTopologyEdge(topObjects);
		  }
	  }
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.topology.mapper.TopologyMapper#updateEdgeCapacityForCablePairs(java.util.List)
	 */
	@Override
	public void updateEdgeCapacityForCablePairs(List<Pipe> pipesWithCapacity) throws ValidationException {
		
		// Adds one to the max bandwidth of the first capacity row on the first edge referenced by
		// each pair's cable and marks it available, without matching the pair's nodes; a row with
		// no bandwidth starts at 1. Example: bandwidth 4 becomes 5. Edges of non-pair pipes are
		// saved unchanged.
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
			     
			     if (topEdges != null && topEdges.size() > 0){
			    	 topEdge = topEdges.get(0);
			    	 ArrayList<TopEdgeAvailableCapacity> capacities = (ArrayList<TopEdgeAvailableCapacity>)topEdge.getAvailableCapacity();
			    	 
			    	 if (capacities != null && capacities.size() > 0){
			    		 TopEdgeAvailableCapacity  capacity = capacities.iterator().next();
			    		 if(capacity.getMaxBandwidth() != null)
			    			 capacity.setMaxBandwidth(capacity.getMaxBandwidth().add(BigDecimal.valueOf(1L)));
			    		 else
			    			 capacity.setMaxBandwidth(BigDecimal.valueOf(1L));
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
	
	/**
	 * 
	 * @param pipe a facility pipe or a cable pair; for a cable pair the capacity of its grandparent pipe is used.
	 * @param compatibleCapacitiesRequired whether compatible capacities of the CTPs are added as well
	 */
	@Override
	public List<TopEdgeAvailableCapacity> getPipeCapacity(Pipe pipe,
			UnitOfMeasure uom, boolean compatibleCapacitiesRequired) throws ValidationException{
		// Builds capacity rows for an edge; a cable pair is replaced by its cable. Multiplexed
		// facilities count TDM channels; a pipe whose first termination point has a trail
		// termination point with connection points uses CTP levels, and other pipes with a signal
		// termination point get no rows. Without one, capacity comes from child pipes, then
		// provided capacity, then a zero-rate default; null means the pipe offers none.
		List<TopEdgeAvailableCapacity> topEdgeCapList = new ArrayList<TopEdgeAvailableCapacity>();
		Map<Object, TopEdgeAvailableCapacity> compatibleCapacities = new HashMap<Object, TopEdgeAvailableCapacity>();
		PipeManager pipeMgr = PersistenceHelper.makePipeManager();
		// Pending changes are flushed before the capacity queries below run.
		flushTransaction();
		Pipe cablePair = null;
		if (PipeHelper.isCablePair(pipe)) {
			cablePair = pipe;		
			pipe = cablePair.getParentPipe().getParentPipe();
		}

		try {
			pipe = connect(pipe);
			uom = connect(uom);
			
			if(pipe instanceof MultiplexedFacility) {
				return getTopEdgeAvailableCapacityForTDM((MultiplexedFacility) pipe, uom);				
			}
			
			HashSet<PipeTerminationPoint> tps = pipeMgr.getPipeTerminationPoints(pipe);
			// Only the first termination point in the set's iteration order is examined, so the
			// pipe must have at least one.
			SignalTerminationPoint stp = tps.iterator().next().getSignalTerminationPoint();
			CapacityManager capMgr = PersistenceHelper.makeCapacityManager();
			if(stp != null) {
				if(stp instanceof TrailTerminationPoint) {
					TrailTerminationPoint ttp = (TrailTerminationPoint) stp;
					List<ConnectionTerminationPoint> ctps = new ArrayList<ConnectionTerminationPoint>();
					ctps = ttp.getConnectionTPs();
					if(!Utils.isEmpty(ctps)) {
						getCTPCapacity(ttp, topEdgeCapList, uom, compatibleCapacitiesRequired);
					}
				}

				return topEdgeCapList;
			} else {
				TopologyManager manager = PersistenceHelper.makeTopologyManager();
				//pipe does not have a stp - case 1: child pipes exist
				//the capacity is taken from the first child pipe
				List<Pipe> childPipes = new ArrayList<Pipe>(); 
				childPipes = pipeMgr.getProvideChildPipes(pipe);
				if (childPipes != null && childPipes.size() > 0) {
					Collection<CapacityUnit> units = new ArrayList<CapacityUnit>();
					//collect the child pipes up to the first cable pair
					for (Pipe p: childPipes) {
						if (PipeHelper.isCablePair(p)) {
							break;
						} else {
							units.add(p);
						}
					}
					int i = capMgr.countConsumed(pipe, units);
					int j = childPipes.size() - i;
					if (j>0) {
						TopEdgeAvailableCapacity topEdgeCap = manager.makeTopEdgeAvailableCapacity();
						// Example: if the first child's unit amount converts to 2 in the base unit
						// and 4 of 24 children are consumed, the row has unit rate 2 and max
						// bandwidth 2 × 20 = 40. When every child is consumed the list stays
						// empty.
						if(childPipes.iterator().next().getCapacityUnitOfMeasure() != null) {  						
							BigDecimal unitAmount = capMgr.convertUnitAmountToNewUOM(childPipes.iterator().next().getCapacityUnitAmount(), childPipes.iterator().next().getCapacityUnitOfMeasure(), uom);
							topEdgeCap.setUnitBitRate(unitAmount);
							if(unitAmount != null) {
								topEdgeCap.setMaxBandwidth(unitAmount.multiply(new BigDecimal(j)));
							}else {
								topEdgeCap.setMaxBandwidth(new BigDecimal(0));
							}
							topEdgeCap.setIsCapacityAvailable(true);
							topEdgeCapList.add(topEdgeCap);
							return topEdgeCapList;
						} else {
							// Children without a unit of measure are handled as cable pairs with
							// zero unit rate; for a cable carrying trails, availability depends on
							// finding a preconfigured free pair, and when the request came from a
							// pair, max bandwidth counts available pairs between that pair's two
							// nodes.
							if(pipe.getTrailPipeRels().size() > 0 || pipe.getTrails().size() > 0){
								topEdgeCap.setUnitBitRate(new BigDecimal(0));
								List<Pipe> childCablePipes = null; 
								BigDecimal value = new BigDecimal(0);
								childCablePipes = PipeHelper.findAvaliblePreconfiguredPipes(pipe, value, null, 1, null);
								if(childCablePipes == null) {
									topEdgeCap.setIsCapacityAvailable(false);
								} else {
									if (childCablePipes != null && childCablePipes.size() == 0) {
										topEdgeCap.setIsCapacityAvailable(false);
									} else {
										topEdgeCap.setIsCapacityAvailable(true);
										if (cablePair != null) {
											topEdgeCap.setMaxBandwidth(findMaxCablePairs(childPipes, cablePair, true));
											if(compareAmounts(topEdgeCap.getMaxBandwidth(), new BigDecimal(0)) == -1 || 
													compareAmounts(topEdgeCap.getMaxBandwidth(), new BigDecimal(0)) == 0) {
												topEdgeCap.setIsCapacityAvailable(false);
											} else {
												topEdgeCap.setIsCapacityAvailable(true);
											}
										} else {
											topEdgeCap.setMaxBandwidth(new BigDecimal(0));
										}																			
									}								
								}	
								topEdgeCapList.add(topEdgeCap);
							}else {
								// A cable without trails reports the number of available pairs
								// between the requesting pair's nodes, or 0 when no pair was
								// given, marked available either way.
								topEdgeCap = manager.makeTopEdgeAvailableCapacity();
								topEdgeCap.setUnitBitRate(new BigDecimal(0));
								topEdgeCap.setMaxBandwidth(findMaxCablePairs(childPipes, cablePair, true));
								topEdgeCap.setIsCapacityAvailable(true);
								topEdgeCapList.add(topEdgeCap);
							}														
						}
					}
					return topEdgeCapList;
				} else {
					// pipe does not have a stp - case 2: no child pipes, but capacity is provided
					Set<PipeCapacityProvided> set = pipe.getCapacityProvided();
					if (set != null && set.size() > 0) {
						CapacityAmount capAmount = capMgr.getCapacityAvailable(pipe, pipe.getCapacityProvided().iterator().next().getCapacityType(),uom);
						if(capAmount != null) {
							BigDecimal capValue = capAmount.getValue();
							TopEdgeAvailableCapacity topEdgeCap = manager.makeTopEdgeAvailableCapacity();
							topEdgeCap.setUnitBitRate(new BigDecimal(0));
							topEdgeCap.setMaxBandwidth(capValue);
							if(capValue.compareTo(new BigDecimal(0)) == 0 ) {
								topEdgeCap.setIsCapacityAvailable(false);
							}else {
								topEdgeCap.setIsCapacityAvailable(true);
							}
							topEdgeCapList.add(topEdgeCap);
							return topEdgeCapList;
						}	else {
							return null;
						}					
					} else {	// case 3: pipe has no stp, no child pipes and no capacity provided
						// A pipe carrying trails whose bearer may not be shared gets null, meaning
						// no capacity; otherwise a zero-rate, zero-bandwidth row marked available.
						boolean bearerMayBeShared = pipe.getSpecification().getConsumableMayBeShared();						
						if((pipe.getTrailPipeRels().size() > 0 || pipe.getTrails().size() > 0) && !bearerMayBeShared) { 
							return null;
						}						
						else {
							TopEdgeAvailableCapacity topEdgeCap = manager.makeTopEdgeAvailableCapacity();
							topEdgeCap.setUnitBitRate(new BigDecimal(0));
							topEdgeCap.setMaxBandwidth(new BigDecimal(0));
							topEdgeCap.setIsCapacityAvailable(true);
							topEdgeCapList.add(topEdgeCap);
							return topEdgeCapList;
						}
						
					}
				}
			}
		} 
		finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Makes sure the property location has a stored node, flushes, and stores a containment edge
	 * from the network entity code node to it; only this one level is added.
	 */
	private void buildLocationHeirarchy(PropertyLocation propertyLocation, TopologyNode fromNeworkEntityCode) throws ValidationException{ 
		Collection<TopologyObject> newList = new ArrayList<TopologyObject>();			
		TopologyNode toParentNode = manager.findTopologyNode(propertyLocation);
		if(toParentNode == null) {
			//Parent location node not found, so create it.
			if(toParentNode == null) {
				toParentNode = createPropertyLocation(propertyLocation);
				newList.add(toParentNode);
			}
			if(newList.size() > 0) {
				this.createNode(newList);
			}
		}          
		flushTransaction();			
		//create the containment edge now
		Collection<TopologyObject> newEdges = new ArrayList<TopologyObject>();
		TopologyEdge newEdge = addFictionalEdge(fromNeworkEntityCode,toParentNode, EdgeType.CONTAINMENT);
		newEdges.add(newEdge);
		createEdges(newEdges);
	}

	/**
	 * Walks connection termination points down from the facility's trail termination point level
	 * by level: AVAILABLE ones are grouped by rate code and end the descent on their branch,
	 * UNAVAILABLE ones are opened to the next level, and other modes are ignored. Each rate code
	 * gives one row with the rate converted to the base unit and bandwidth equal to rate times
	 * count.
	 */
	private List<TopEdgeAvailableCapacity> getTopEdgeAvailableCapacityForTDM(MultiplexedFacility tdmFacility, UnitOfMeasure uom) throws ValidationException {		
		//Collects the available CTPs below the TTP (descending through unavailable ones) and groups them by rate code.
		//calculate max channels based on rate code for individual and compatible rate codes
		
		SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();		
		List<TopEdgeAvailableCapacity> topoEdgeCapacity = new ArrayList<TopEdgeAvailableCapacity>();		
		TrailTerminationPoint ttp = (TrailTerminationPoint) stpManager.getSignalTerminationPoint((Pipe)tdmFacility);
		Map<RateCode, List<ConnectionTerminationPoint>> rateCodeAndCTPMap = new HashMap<RateCode, List<ConnectionTerminationPoint>>();
		List<ConnectionTerminationPoint> nextLevelCTPs = TechnologyHelper.getNextLevelCTPs(ttp, true);
		
		while(!Utils.isEmpty(nextLevelCTPs)) {
			List<ConnectionTerminationPoint> nextNextLevelCTPs = new ArrayList<>();
			for(ConnectionTerminationPoint nextLevelCTP : nextLevelCTPs) {
				if(nextLevelCTP.getMappingMode() == MappingMode.AVAILABLE) {
					List<ConnectionTerminationPoint> collectedCTPs = rateCodeAndCTPMap.get(nextLevelCTP.getRateCode());
					if(collectedCTPs == null) {
						collectedCTPs = new ArrayList<>();
						rateCodeAndCTPMap.put(nextLevelCTP.getRateCode(), collectedCTPs);
					}
					collectedCTPs.add(nextLevelCTP);
				} else if(nextLevelCTP.getMappingMode() == MappingMode.UNAVAILABLE) {
					List<ConnectionTerminationPoint> temNextLevelCTPs = TechnologyHelper.getNextLevelCTPs(nextLevelCTP, true);
					if(!Utils.isEmpty(temNextLevelCTPs)) {
						nextNextLevelCTPs.addAll(temNextLevelCTPs);
					}
				} 
			}
			
			nextLevelCTPs.clear();
			if(!Utils.isEmpty(nextNextLevelCTPs)) {
				nextLevelCTPs.addAll(nextNextLevelCTPs);
			}
		}
		
		Set<RateCode> rateCodes = rateCodeAndCTPMap.keySet();
		if(!Utils.isEmpty(rateCodes)) {
			TopologyManager topoManager = PersistenceHelper.makeTopologyManager();
			CapacityManager capacityManager = PersistenceHelper.makeCapacityManager();
			for(RateCode rc : rateCodes) {
				List<ConnectionTerminationPoint> ctps = rateCodeAndCTPMap.get(rc);
				if(!Utils.isEmpty(ctps)) {
					int ctpCount = ctps.size();
					// Contiguous channels stay 0 unless the facility is multiplexed connectivity
					// that is not disconnected.
					int maxContiguousChannels = 0;
					InventoryState adminState = ((Connectivity) tdmFacility).getAdminState();
					oracle.communications.inventory.api.ObjectState objectState = ((Connectivity) tdmFacility).getObjectState();
					if(ConnectivityUtils.isMultiplexedConnectivity((Connectivity) tdmFacility) && !adminState.equals(InventoryState.DISCONNECTED)) {
						// calculate max contiguous channels only for multiplexed connectivity that is not disconnected
						maxContiguousChannels = calculateMaxContiguousChannels(ctps);
					}
					BigDecimal unitBitRate = capacityManager.convertUnitAmountToNewUOM(rc.getNominalBitRate(), rc.getNominalBitRateUoM(), uom);
					// Example: 24 available CTPs of a rate code whose rate converts to 2 give max
					// bandwidth 48.
					BigDecimal maxBandwidth = unitBitRate.multiply(new BigDecimal(ctpCount));					
					TopEdgeAvailableCapacity topEdgeCap =  topoManager.makeTopEdgeAvailableCapacity();
					topEdgeCap = createEntity(topEdgeCap);
					topEdgeCap.setUnitBitRate(unitBitRate);
					topEdgeCap.setMaxBandwidth(maxBandwidth);
					topEdgeCap.setIsCapacityAvailable(true);
					topEdgeCap.setMaxContiguousChannels(maxContiguousChannels);
					topoEdgeCapacity.add(topEdgeCap);
					
					//find compatible RC
					List<RateCodeAndQuantity> compatibleRateCodes = TechnologyHelper.getCompatibleRateCodesAndQuantity(rc);
					for(RateCodeAndQuantity rateCodeAndQuantity : compatibleRateCodes) {
						RateCode comptRC = rateCodeAndQuantity.getRateCode();
						int quantity = rateCodeAndQuantity.getQuantity();
						unitBitRate = capacityManager.convertUnitAmountToNewUOM(comptRC.getNominalBitRate(), comptRC.getNominalBitRateUoM(), uom);
						// Integer division: with 24 CTPs and a compatible rate needing 5 of them
						// each, 24/5 = 4 compatible units are counted.
						maxBandwidth = unitBitRate.multiply(new BigDecimal(ctpCount/quantity));			
						TopEdgeAvailableCapacity comptTopEdgeCap =  topoManager.makeTopEdgeAvailableCapacity();
						comptTopEdgeCap = createEntity(comptTopEdgeCap);
						comptTopEdgeCap.setUnitBitRate(unitBitRate);
						comptTopEdgeCap.setMaxBandwidth(maxBandwidth);
						comptTopEdgeCap.setIsCapacityAvailable(true);
						topoEdgeCapacity.add(comptTopEdgeCap);
					}
				}
			}
		}
		
		return topoEdgeCapacity;
	}
	
	
	/**
	 * Breadth-first over CTP levels below the trail termination point: each non-MAPPED CTP of a
	 * level is reopened for the next level, and each level yields one row whose unit rate is that
	 * of the last CTP popped and whose bandwidth is that rate times the level's AVAILABLE count.
	 * Example: a level of 3 CTPs at rate 2 with 2 AVAILABLE gives rate 2 and bandwidth 4.
	 */
	private void getCTPCapacity(TrailTerminationPoint ttp, List<TopEdgeAvailableCapacity> topEdgeCapList, UnitOfMeasure uom, 
			boolean compatibleCapacitiesRequired) throws ValidationException {
		
		Stack<SignalTerminationPoint> stackPrevLevel = new Stack<SignalTerminationPoint>();
		Stack<ConnectionTerminationPoint> stackNextLevel = new Stack<ConnectionTerminationPoint>();
		if (stackPrevLevel.isEmpty()) {
			stackPrevLevel.push(ttp);
		}

		while (!stackPrevLevel.isEmpty()) {								
			SignalTerminationPoint signalTP = stackPrevLevel.pop();
			List<ConnectionTerminationPoint> ctps = null;		
			if(signalTP instanceof TrailTerminationPoint) {
				ctps = ttp.getConnectionTPs();
			} 
			if(signalTP instanceof ConnectionTerminationPoint) {
				ctps = ((ConnectionTerminationPoint) signalTP).getSubCTPs();
			}
			if(!Utils.isEmpty(ctps)) {
				for(ConnectionTerminationPoint ctp : ctps) {
					stackNextLevel.push(ctp);						
				}
			}				
			if(stackPrevLevel.isEmpty() && !stackNextLevel.isEmpty()) {
				BigDecimal maxBandwidth = new BigDecimal(0);
				List<TopEdgeAvailableCapacity> compatibleCapacities = new ArrayList<>();
				BigDecimal tempBitRate2;
				BigDecimal unitBitRate = new BigDecimal(0);
				ConnectionTerminationPoint ctp = null;
				int availableCTPCount = 0;
				CapacityManager capMgr = PersistenceHelper.makeCapacityManager();				
				while(!stackNextLevel.isEmpty()) {
					ctp = stackNextLevel.pop();
					unitBitRate = ctp.getCapacityAmount().getValue();
					unitBitRate = capMgr.convertUnitAmountToNewUOM(unitBitRate, ctp.getCapacityUnitOfMeasure(), uom);	
					if(MappingMode.AVAILABLE == ctp.getMappingMode()) {
						availableCTPCount++;
					}	
					if(MappingMode.MAPPED != ctp.getMappingMode()) {
						stackPrevLevel.push(ctp);	
					}						
				}
				tempBitRate2 = new BigDecimal(availableCTPCount);
				BigDecimal tempBitRate = unitBitRate.multiply(tempBitRate2);
				maxBandwidth = maxBandwidth.add(tempBitRate);
				TopEdgeAvailableCapacity topEdgeCap =  PersistenceHelper.makeTopologyManager().makeTopEdgeAvailableCapacity();
				topEdgeCap = createEntity(topEdgeCap);
				topEdgeCap.setUnitBitRate(unitBitRate);
				topEdgeCap.setMaxBandwidth(maxBandwidth);
				topEdgeCap.setIsCapacityAvailable(true);
				topEdgeCapList.add(topEdgeCap);
				if(compatibleCapacitiesRequired) {
					populateCompatibleEdges(topEdgeCapList, ctp, availableCTPCount);					
				}				
				topEdgeCapList.addAll(compatibleCapacities);
			}
		}

	}
	
	//Adds an edge capacity for each supported STP spec whose capacity differs from the CTP's.
	private void populateCompatibleEdges(List<TopEdgeAvailableCapacity> topEdgeCapList, ConnectionTerminationPoint ctp, int availableCTPCount) throws ValidationException {
		// Example: a CTP of amount 2 with 3 available and a related spec whose amount converts to
		// 1 in the CTP's unit gives a row with rate 1 and bandwidth 3. A spec whose conversion
		// fails is skipped, and a spec equal in amount to the CTP adds nothing.
		SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
		List<SignalTerminationPointSpecification> relatedSpecs = signalMgr.getAllSupportedSTPSpecs(ctp.getSpecification());
		for(SignalTerminationPointSpecification relatedSpec: relatedSpecs) {
			UnitOfMeasure relUOM = SignalTerminationPointHelper.getUOMForCapacityAmount(relatedSpec);			
			BigDecimal relCapUnitAmt = SignalTerminationPointHelper.getCapacityAmount(relatedSpec);
			//convert the spec amount to the CTP UoM
			if(relUOM.getConversionFactor() != ctp.getCapacityUnitOfMeasure().getConversionFactor()) {
				try {
					relCapUnitAmt = PersistenceHelper.makeCapacityManager().convertUnitAmountToNewUOM(relCapUnitAmt, relUOM, ctp.getCapacityUnitOfMeasure());
				} catch (ValidationException e) {
					e.printStackTrace();
					continue;
				}
			}
			if(compareAmounts(relCapUnitAmt, ctp.getCapacityAmount().getValue()) != 0) {
				TopEdgeAvailableCapacity topEdgeCap =  PersistenceHelper.makeTopologyManager().makeTopEdgeAvailableCapacity();
				topEdgeCap.setUnitBitRate(relCapUnitAmt);
				BigDecimal maxBandWidth = relCapUnitAmt.multiply(new BigDecimal(availableCTPCount));
				topEdgeCap.setMaxBandwidth(maxBandWidth);
				topEdgeCap.setIsCapacityAvailable(true);
				topEdgeCapList.add(topEdgeCap);
			}
		}
	}
	
	/**
	 * Compares the input.
	 *
	 * @param amt1 the amt1
	 * @param amt2 the amt2
	 * @return the int
	 */
	public static int compareAmounts(BigDecimal amt1, BigDecimal amt2) {
		// Null-safe compareTo: two nulls are equal and a single null counts as zero. Example: null
		// against 0 gives 0, and null against 1 gives -1. Like compareTo it ignores scale, so 1.0
		// equals 1.
		if (amt1 == null && amt2 == null) {
			return 0;
		} else if (amt1 == null) {
			amt1 =  new BigDecimal(0);
		} else if (amt2== null) {
			amt2= new BigDecimal(0);
		}
		return amt1.compareTo(amt2);
	}

	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.topology.mapper.TopologyMapper#processTopoObjects(java.util.ArrayList)
	 */
	@Override
	public void processTopoObjects(ArrayList<TopologyMessage> msgObj) {
		// Handles queued topology messages, each mapping ids to types. DELETE and RELADD go to
		// processDeletesAndRelAdds per id. RELDEL removes the containment edge between two encoded
		// entities or, if either is gone, every edge referenced by the from entity's id under type
		// id 9999. CREATE and UPDATE load the entities and apply createTopology or updateTopology
		// in one transaction per message. Errors are logged only at debug level.
		long starttime = 0;
		if (debugEnabled){
			log.debug("", "Entering processTopoObjects () method");
			starttime = System.currentTimeMillis();
		}
		if (!Utils.isEmpty(msgObj)){
			Finder finder = null;
			Collection<TopologyObject> entities = new ArrayList<TopologyObject>();
			UserEnvironment env = null;
			try {
				finder = PersistenceHelper.makeFinder();
				for (TopologyMessage topoAsyncMessageObject : msgObj) {
					if(topoAsyncMessageObject != null){
						Map<String, String> idType = topoAsyncMessageObject.getidType();
						Set<String> ids = idType.keySet();
						if (debugEnabled) {
							Iterator<String> itr = ids.iterator();
							while (itr.hasNext()) {
								log.debug("", "Id passed -" + itr.next());
							}
						}
						if (!TopologyAction.DELETE.toString().equals(topoAsyncMessageObject.getAction()) && 
								!TopologyAction.RELADD.toString().equals(topoAsyncMessageObject.getAction())){
							if (TopologyAction.RELDEL.toString().equals(topoAsyncMessageObject.getAction())){
								for (Iterator<String> iter = ids.iterator(); iter.hasNext();)
								{
									String txToken = null;
									try {
										String idObj = iter.next();
										Map<String, String> idObjType = topoAsyncMessageObject.getidType();
										String type = idObjType.get(idObj);
										// Key and value each encode a class name, a plus sign and
										// an oid: "com.example.Foo+123" loads class
										// com.example.Foo and oid "123".
										Class fromEntityType = Class.forName(idObj.substring(0,idObj.indexOf("+")));
										Class toEntityType = Class.forName(type.substring(0,type.indexOf("+")));
										String fromObjOid = idObj.substring(idObj.indexOf("+")+1);
										String toObjOid = type.substring(type.indexOf("+")+1);
										if (debugEnabled) {
											log.debug("", "fromObjOid - " + fromObjOid);
											log.debug("", "toObjOid - " + toObjOid);
											log.debug("", "fromEntityType - " + fromEntityType);
											log.debug("", "toEntityType - " + toEntityType);
										}
										TopologyObject fromEntity = (TopologyObject) finder.get(fromEntityType, fromObjOid);
										TopologyObject toEntity = (TopologyObject) finder.get(toEntityType, toObjOid);
										// A user environment is started for each id with the
										// message's subject, and ended in the finally block for
										// that id.
										env = Utils.startUserEnvironment(topoAsyncMessageObject.getSubject());
										// When both ends exist, only the containment edge between
										// them is removed. Otherwise every edge found by the from
										// entity's reference is deleted; a from entity that is gone
										// is referenced by the oid in the message.
										if (fromEntity != null && toEntity != null) {
											txToken = beginTransaction();
											removeContainmentEdge(fromEntity, toEntity);
										}
										else {
											TopologyRetriever topologyRetriever = new TopologyRetriever();
											List<TopologyEdge> relEdges = topologyRetriever.findTopologyEdgeByReference(fromEntity != null ? fromEntity.getEntityId() : Utils.getEntityId(fromObjOid), 9999l);
											txToken = beginTransaction();
											if (relEdges != null && !relEdges.isEmpty()){
												TopologyManager mgr = PersistenceHelper.makeTopologyManager();
												mgr.deleteTopologyEdge(relEdges);
											}
										}
									}
									catch (Exception e) {
										if(FeedbackProviderImpl.hasErrors()){
											rollbackTransaction(txToken);
										}
										if (debugEnabled)
											log.debug("", topoAsyncMessageObject.getAction()+"ERROR:"+e.getMessage());
									}
									finally{
										if (finder!= null){
											finder.close();
										}
										if(!FeedbackProviderImpl.hasErrors()){  commitTransaction(txToken);}
										else{	rollbackTransaction(txToken);}
										Utils.endUserEnvironment(env);
									}
								}
							}
							else {
								String txToken = null;
								try {
									env = Utils.startUserEnvironment(topoAsyncMessageObject.getSubject());
									Iterator iterator = ids.iterator();
									while (iterator.hasNext()) {
										Object id = iterator.next();
										String type = String.valueOf(idType.get(id));
										Class candidateType = Class.forName(type);
		
										entities.add((TopologyObject) finder.get(candidateType, id.toString()));
									}
									// One transaction covers every entity of the message,
									// committed only when FeedbackProviderImpl reports no errors.
									txToken = beginTransaction();
									if (entities != null && entities.size() > 0){
										if (TopologyAction.CREATE.toString().equals(topoAsyncMessageObject.getAction()))
										{
											for(TopologyObject topObj : entities){
												createTopology(topObj, false);
											}
										}
										else if (TopologyAction.UPDATE.toString().equals(topoAsyncMessageObject.getAction()))
										{
											for(TopologyObject topObj : entities){
												updateTopology(topObj, false);
											}
										}
									}
								}
								catch (Exception e) {
									if(FeedbackProviderImpl.hasErrors()){
										rollbackTransaction(txToken);
									}
									if (debugEnabled)
										log.debug("", topoAsyncMessageObject.getAction()+"ERROR:"+e.getMessage());
								}
								finally{
									if (finder!= null){
										finder.close();
									}
									if(!FeedbackProviderImpl.hasErrors()) {  commitTransaction(txToken);}
									else	{	rollbackTransaction(txToken);}
									Utils.endUserEnvironment(env);
								}
							}
						}
						else {
							Iterator<String> itDel = ids.iterator();
							while(itDel.hasNext()){
								String id = itDel.next();
								processDeletesAndRelAdds (finder, id, topoAsyncMessageObject);
							}
						}
					}
				}
			}
			catch (Exception e) {
				if (debugEnabled)
					log.debug("", "ERROR:"+e.getMessage());
			}
			finally{
				if (finder!= null){
					finder.close();
				}
			}
			if (debugEnabled){
			    long endTime = System.currentTimeMillis()-starttime;
			    log.debug("", "Time taken to execute processAsyncTopoObjects method in sec "+ endTime/1000);
			}

		} //if (!Utils.isEmpty(msgObj))
	}
	
	/**
	 * Process the delete and relationship add actions.
	 *
	 * @param finder the finder
	 * @param id the id
	 * @param topoAsyncMessageObject the object
	 */
	private void processDeletesAndRelAdds(Finder finder, String id, TopologyMessage topoAsyncMessageObject) {
		// RELADD loads the relationship by id, takes its two ends from an involvement, place,
		// logical device, physical device, equipment or holder relationship, and calls
		// addContainmentEdge in a new transaction with the first end as parent. DELETE deletes the
		// matching edges for pipe or network edge types, or else the first matching node after all
		// its edges.
		if (finder != null){
			finder.reset();
		}
		String txToken = null;
		try {
			UserEnvironment env = null;
			Map<String, String> idType = topoAsyncMessageObject.getidType();
			String type = idType.get(id);
			TopologyManager mgr = PersistenceHelper.makeTopologyManager();
			if (topoAsyncMessageObject.getAction().equals(TopologyAction.RELADD.toString())) {
				TopologyObject fromObj = null;
				TopologyObject toObj =null;
				try {
					env = Utils.startUserEnvironment(topoAsyncMessageObject.getSubject());
					PersistenceManager persistentMgr = PersistenceHelper.makePersistenceManager();
					Object persistent = persistentMgr.getObjectById(id);
					if (persistent != null){
						if (persistent instanceof Involvement) {
							Involvement involvement = (Involvement) persistent;
							fromObj = (TopologyObject) involvement.getFromEntity();
							toObj = (TopologyObject) involvement.getToEntity();
						}
						else if (persistent instanceof PlaceRel) {
							finder = PersistenceHelper.makeFinder();
							PlaceRelDAO placeRelDAO = new PlaceRelDAO();
							placeRelDAO = finder.get(PlaceRelDAO.class, id);
							if(placeRelDAO != null){
								fromObj = (TopologyObject) placeRelDAO.getParent();
								toObj = (TopologyObject) placeRelDAO.getChild();
							}
						}
						else if (persistent instanceof LogicalDeviceLogicalDeviceRelBaseDAO) {
							finder = PersistenceHelper.makeFinder();
							LogicalDeviceLogicalDeviceRelDAO ldLdRelDAO = new LogicalDeviceLogicalDeviceRelDAO();
							ldLdRelDAO = finder.get(LogicalDeviceLogicalDeviceRelDAO.class, id);
							if(ldLdRelDAO != null){
								fromObj = (TopologyObject) ldLdRelDAO.getParentLogicalDevice();
								toObj = (TopologyObject) ldLdRelDAO.getChildLogicalDevice();
							}
						}
						else if (persistent instanceof PhysicalDevicePhysicalDeviceRelDAO) {
							finder = PersistenceHelper.makeFinder();
							PhysicalDevicePhysicalDeviceRelDAO pdPdRelDAO = new PhysicalDevicePhysicalDeviceRelDAO();
							pdPdRelDAO = finder.get(PhysicalDevicePhysicalDeviceRelDAO.class, id);
							if(pdPdRelDAO != null){
								fromObj = (TopologyObject) pdPdRelDAO.getParentPhysicalDevice();
								toObj = (TopologyObject) pdPdRelDAO.getChildPhysicalDevice();
							}
						}
						else if (persistent instanceof EquipmentEquipmentRelDAO) {
							finder = PersistenceHelper.makeFinder();
							EquipmentEquipmentRelDAO eqEqRelDAO = new EquipmentEquipmentRelDAO();
							eqEqRelDAO = finder.get(EquipmentEquipmentRelDAO.class, id);
							if(eqEqRelDAO != null){
								fromObj = (TopologyObject) eqEqRelDAO.getParentEquipment();
								toObj = (TopologyObject) eqEqRelDAO.getChildEquipment();
							}
						}
						else if (persistent instanceof EquipmentHolderEquipmentRel) {
							EquipmentHolderEquipmentRel eqHEqRel = (EquipmentHolderEquipmentRel) persistent;
							if(eqHEqRel != null){
								fromObj = (TopologyObject) eqHEqRel.getEquipment();
								toObj = (TopologyObject) eqHEqRel.getEquipmentHolder().getEquipment();
							}
						}
					}
					txToken = beginTransaction();
					if (fromObj != null && toObj != null) {
						addContainmentEdge(fromObj, toObj);
					}
				}
				catch (Exception e) {
					if(FeedbackProviderImpl.hasErrors()){
						rollbackTransaction(txToken);
					}
					if (debugEnabled)
						log.debug("", "ERROR:"+e.getMessage());
				}
				finally{
					if (finder!= null){
						finder.close();
					}
					if(!FeedbackProviderImpl.hasErrors()){  commitTransaction(txToken);}
					else	{	rollbackTransaction(txToken);}
					Utils.endUserEnvironment(env);
				}
			}
			else if (TopologyAction.DELETE.toString().equals(topoAsyncMessageObject.getAction()))
			{
				if (finder != null){
					finder.reset();
				}
				finder = PersistenceHelper.makeFinder();
				List<String> params = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				StringBuilder filterStr = new StringBuilder();
				filterStr.append("o.businessObject.referenceId = :pReferenceId ");
				params.add("pReferenceId");	

				try {
					// The reference id is the text after the first hyphen in id: "Pipe-1234" gives
					// 1234, so a non-numeric part fails the parse and is logged.
					values.add(Long.parseLong(id.split("-")[1]));
					finder.setJPQLFilter(filterStr.toString());
					if (!params.isEmpty()){
						finder.setParameters(params.toArray(new String[params.size()]),
								values.toArray(new Object[values.size()]));
					}

					env = Utils.startUserEnvironment(topoAsyncMessageObject.getSubject());
					String entityType = type;
					// The type string is matched by substring, so any type name containing Pipe or
					// NetworkEdge is handled as an edge.
					if (entityType.contains("Pipe") || entityType.contains("NetworkEdge")){
						List<TopologyEdge> topologyEdge = new ArrayList<TopologyEdge>();
						finder.setResultClass(TopologyEdge.class);
						topologyEdge.addAll(finder.findMatches());
						txToken = beginTransaction();
						if (topologyEdge != null && !topologyEdge.isEmpty()){
							mgr.deleteTopologyEdge(topologyEdge);
						}
					}
					else {
						List<TopologyNode> topologyNodes = new ArrayList<TopologyNode>();
						finder.setResultClass(TopologyNode.class);
						topologyNodes.addAll(finder.findMatches());
						TopologyNode node = null;
						if (topologyNodes != null && !topologyNodes.isEmpty())
							node = topologyNodes.get(0);
						if ( node != null){
							TopologyRetriever topologyRetriever = new TopologyRetriever();
							Collection<TopologyEdge> topEdges = topologyRetriever.findTopologyEdgesForTopologyNode(node);
							txToken = beginTransaction();
							if (topEdges != null && !topEdges.isEmpty()){
								mgr.deleteTopologyEdge(topEdges);
							}
							Collection<TopologyObject> coll = new ArrayList<TopologyObject>();
							coll.add(node);
							mgr.deleteTopologyNode(coll);
						}
					}
				}
				catch (Exception e) {
					if(FeedbackProviderImpl.hasErrors()){
						rollbackTransaction(txToken);
					}
					if (debugEnabled)
						log.debug("", "ERROR:"+e.getMessage());
				}
				finally{
					if (finder!= null){
						finder.close();
					}
					if(!FeedbackProviderImpl.hasErrors()){  commitTransaction(txToken);}
					else	{	rollbackTransaction(txToken);}
					Utils.endUserEnvironment(env);
				}
			}
		}
		catch(Exception e){
			if (debugEnabled)
				log.debug("", "ERROR:"+e.getMessage());
		}
		finally{
			if (finder!= null){
				finder.close();
			}
		}
	}

	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.topology.mapper.TopologyMapper#getNodeInformation(oracle.communications.inventory.api.entity.PipeTerminationPoint)
	 */
	@Override
	public TopologyNode getNodeInformation(PipeTerminationPoint tp)
			throws ValidationException {
		// Lookup only: attaches the termination point and resolves its node without creating one,
		// returning null for a null input or when an error is logged.
		TopologyNode node = null;
		try{
			if (debugEnabled)
				log.debug("", "Executing getNodeInformation");
			if (tp == null)
				return null;
			tp = (PipeTerminationPoint)tp.attach();

			node  = processTerminationPoint(tp, false);
		} catch (Exception e) {
			log.validationException("topology.termPointProcessingError", e);
		}
		finally{
			RequestPolicyHelper.checkPolicy();
		}
		return node;
	}

	/**
	 * Find topology edge matching the cable.
	 *
	 * @param cablePair the pipe
	 * @param topoEdges the topology edges
	 * @param resource the resource used for a missing end point
	 * @return the matching topology edge, or null
	 * @throws ValidationException 
	 */
	private TopologyEdge findTopologyEdgeMatchingCablePair(Pipe cablePair, List<TopologyEdge> topoEdges, ConsumableResource resource) throws ValidationException{
		// Resolves the pair's two end nodes, creating them if needed, uses resource for a missing
		// end, and returns the first edge joining them in either direction, or null. Example: pair
		// ends A and B match an edge stored from B to A.
		TopologyEdge topEdge =null;
		boolean foundCable = false;
		TopologyNode cablePairFromNode = null;
		TopologyNode cablePairToNode = null;
		if(cablePair != null){
			for (PipePipeTPRel pipePipeTPRel : cablePair.getPipeTerminationPoints()) {
				if (cablePairFromNode == null){
					// the first termination point gives the from node
					cablePairFromNode = processTerminationPoint(pipePipeTPRel.getPipeTerminationPoint(), true);
				}
				else { // if cablePairFromNode has already been assigned, then get the next endpoint
					cablePairToNode = processTerminationPoint(pipePipeTPRel.getPipeTerminationPoint(), true);
				}
			}
			// get the matching resource
			if(resource != null) {
				if(cablePairFromNode == null)
					cablePairFromNode = getTopologyNode(resource);
				else if(cablePairToNode == null)
					cablePairToNode = getTopologyNode(resource);
			}
			//loop through the topology edges
			// match their end points against the endpoints calculated earlier
			for (TopologyEdge topoEdge : topoEdges) {
				topEdge = topoEdge;
				if (cablePairFromNode != null && cablePairToNode != null &&
						// check if the edge connects the two nodes in either direction
						(cablePairFromNode.equals(topoEdge.getFromNode()) && cablePairToNode.equals(topoEdge.getToNode())
								|| cablePairToNode.equals(topoEdge.getFromNode()) && cablePairFromNode.equals(topoEdge.getToNode()))){
					foundCable = true;
					break;
				}
			}
			if (!foundCable)
				topEdge = null;
		}
		
		return topEdge;

	}

	/**
	 * Find the maximum cable pairs between the end points of the cable pair.
	 * 
	 *
	 * @param childPipes the child pipes
	 * @param cablePair the cable pair
	 * @param checkAvailability whether to check availability
	 * @return the big decimal
	 */
	private BigDecimal findMaxCablePairs(List<Pipe> childPipes, Pipe cablePair, boolean checkAvailability){
		// Resolves the pair's end nodes and counts matching sibling pairs; returns 0 when either
		// end has no node or when an error is logged.
		TopologyNode fromNode = null;
		TopologyNode toNode = null;
		BigDecimal maxBandWidth = new BigDecimal(0);
		try {
			if(cablePair != null){
				for (PipePipeTPRel pipeTPRel : cablePair.getPipeTerminationPoints()) {
					if (fromNode == null){
						fromNode = processTerminationPoint(pipeTPRel.getPipeTerminationPoint(), true);
					}
					else {
						toNode = processTerminationPoint(pipeTPRel.getPipeTerminationPoint(), true);
					}
				}

				if (fromNode != null && toNode != null){
					maxBandWidth = findMaxCablePairs(childPipes, fromNode, toNode, checkAvailability);
				}
			}
		}
		catch (Exception e) {
			log.error("", e.getMessage());
		}
		return maxBandWidth;
	}

	/**
	 * This method finds count of the cable pairs for the cables which connects from and to nodes.
	 */
	private BigDecimal findMaxCablePairs(List<Pipe> childPipes, TopologyNode fromNode, TopologyNode toNode, boolean checkAvailability) throws ValidationException {
		// Counts child pipes whose two termination points resolve to the same two nodes in either
		// direction. With checkAvailability true, pipes failing PipeHelper.checkAvailability are
		// skipped and every match counts; with false the first match returns 1. Example: 10 pairs
		// between A and B with 3 failing the check give 7, or 1 without the check.
		BigDecimal maxBandWidth = new BigDecimal(0);
		BigDecimal one = new BigDecimal(1);
		for (Pipe childPipe : childPipes) {
			if (fromNode == null || toNode == null) {
				continue;
			}
			TopologyNode fNode = null;
			TopologyNode tNode = null;
			if (checkAvailability == true) {
				if (PipeHelper.checkAvailability(childPipe) == false) {
					continue; // no capacity so skip
				}
			}
			// Reading stops at the first termination point that resolves to no node, leaving that
			// pipe uncounted.
			for (PipePipeTPRel pipePipeTPRel : childPipe.getPipeTerminationPoints()) {
				if (fNode == null) {
					fNode = processTerminationPoint(pipePipeTPRel.getPipeTerminationPoint(), true);
					if (fNode != null)
						continue;
				} else {
					tNode = processTerminationPoint(pipePipeTPRel.getPipeTerminationPoint(), true);
					if (tNode != null)
						continue;
				}
				// else no node found
				break;
			}
			if (fNode == null || tNode == null) {
				continue; // no edge definition
			}
			// both nodes should be equal for the either of termination points
			if ((fNode.equals(fromNode) && tNode.equals(toNode)) || (tNode.equals(fromNode) && fNode.equals(toNode))) {
				maxBandWidth = maxBandWidth.add(one);

				if (checkAvailability == false) { // without the availability check one matching pair is enough
					return maxBandWidth;
				}
			}

		}

		return maxBandWidth;

	}	

	/**
	 * This method is used to remove the cable pairs' data from topology tables.
	 * It takes the list of from node, to node and cables per cable pair.
	 * 
	 * @param fromNodes from node per cable pair
	 * @param toNodes to node per cable pair
	 * @param cables cable per cable pair
	 * 
	 */
	@Override
	public void deleteTopologyForCablePairs(List<TopologyObject> fromNodes, List<TopologyObject> toNodes, List<TopologyObject> cables) {
		// The three lists are parallel: index i gives a pair's from entity, to entity and cable.
		// For each, the cable's edge joining the two nodes in either direction has its first
		// capacity row lowered by one while above the threshold held in zero; otherwise it is
		// deleted when no sibling pair links the nodes, else marked unavailable. Updates and
		// deletes are each sent in one call, and an exception is logged.
		BigDecimal zero = new BigDecimal(1); // threshold for removing the Topology Edge
											 
		BigDecimal one = new BigDecimal(1);
											 
		TopologyRetriever retriever = new TopologyRetriever();
		List<TopologyEdge> cableEdges = new ArrayList<TopologyEdge>();
		List<TopologyObject> updateEdges = new ArrayList<TopologyObject>();
		List<TopologyObject> deleteEdges = new ArrayList<TopologyObject>();
		TopologyEdge cableEdge = null;
		try {
			for (int i = 0; i < fromNodes.size(); i++) {

				TopologyNode cablePairFromNode = retriever.findTopologyNode(fromNodes.get(i));
				TopologyNode cablePairToNode = retriever.findTopologyNode(toNodes.get(i));

				Pipe cable = (Pipe) cables.get(i);

				cableEdges = retriever.findTopologyEdgeByReference(cable.getEntityId(), Long.valueOf(BusinessObjectType.PipeDao.getValue()));
				for (TopologyEdge topoEdge : cableEdges) {
					cableEdge = topoEdge;
					if (cablePairFromNode == null || cablePairToNode == null) {
						continue;
					}
					// Skips edges that join neither from-to nor to-from, so only the edge for this
					// pair's two nodes is changed.
					if ((!cablePairFromNode.equals(topoEdge.getFromNode()) || !cablePairToNode.equals(topoEdge.getToNode()))
							&& (!cablePairToNode.equals(topoEdge.getFromNode()) || !cablePairFromNode.equals(topoEdge.getToNode()))) {
						continue;
					}

					List<TopEdgeAvailableCapacity> capacities = cableEdge.getAvailableCapacity();
					if (capacities != null && capacities.size() > 0) {
						TopEdgeAvailableCapacity capacity = capacities.get(0); // assuming Only ONE-Channel (Transmission bidirectionality)
						if (compareAmounts(capacity.getMaxBandwidth(), zero) == 1) {
							capacity.setMaxBandwidth(capacity.getMaxBandwidth().subtract(one));
							capacities.clear();
							capacities.add(capacity);
							cableEdge.setAvailableCapacity(capacities);
							updateEdges.add(cableEdge);
						} else if (compareAmounts(capacity.getMaxBandwidth(), zero) == -1
								|| compareAmounts(capacity.getMaxBandwidth(), zero) == 0) {
							PipeManager pipeMgr = PersistenceHelper.makePipeManager();
							// find Usage of cable pairs between from and To Node
							BigDecimal noOfCablePairs = findMaxCablePairs(pipeMgr.getProvideChildPipes(cable), cablePairFromNode, cablePairToNode, false);
							// if the cable pairs are NOT in USE, then REMOVE the topology Edge
							if (compareAmounts(noOfCablePairs, new BigDecimal(0)) == -1 || compareAmounts(noOfCablePairs, new BigDecimal(0)) == 0) {
								deleteEdges.add(cableEdge);
							} else {
								capacity.setIsCapacityAvailable(false);
								capacities.clear();
								capacities.add(capacity);
								cableEdge.setAvailableCapacity(capacities);
								updateEdges.add(cableEdge);
							}

						}
					}
					break; // break out the cableEdges forloop when the
						   // topologyEdge is found and processed
				}

			}
			if (!Utils.isEmpty(updateEdges)) {
				manager.updateTopologyEdge(updateEdges);
			}
			if (!Utils.isEmpty(deleteEdges)) {
				manager.deleteTopologyEdge(deleteEdges);
			}
		} catch (Exception e) {
			log.error("", e.getMessage());
		}
	}

	/**
	 * Calculates the number of maximum contiguous channels.
	 * 
	 * @param availableCTPs is a List<ConnectionTerminationPoint>
	 * @return number of Maximum contiguous channels
	 */
	private int calculateMaxContiguousChannels(List<ConnectionTerminationPoint> availableCTPs) {
		// Channels of the CTPs are sorted with PipeChildPipesOrderComparator, then the longest run
		// where each next channel's parent-pipe child order is one greater is returned. Example:
		// orders 1, 2, 3, 5, 6 give 3, a single channel gives 1 and an empty list gives 0. CTPs
		// without a channel are left out.
		List<TDMChannel> channels = new ArrayList<TDMChannel>();
		for (ConnectionTerminationPoint ctp : availableCTPs) {
			TDMChannel channel = (TDMChannel) PipeHelper.getChannelForCTP(ctp);
			if (channel != null) {
				channels.add(channel);
			}
		}
		Collections.sort(channels, new PipeChildPipesOrderComparator()); // sort
																		 // to
																		 // calculate
																		 // the
																		 // adjacent
																		 // channels

		int contiguousChannelCounter = 1; // Set the min channel count to one
										  // when we look at consecutive
										  // channels
		int maxContiguousChannels = channels.isEmpty() ? 0 : 1;
		int index=0;
		for (TDMChannel channel : channels) {
			// Make sure we are not at the last element in the list
			if (index < channels.size() - 1) {
				int currentChannelNumber = channel.getParentPipe().getChildPipes_order();
				TDMChannel nextChannel = null;
				int nextChannelNumber = -1;

				nextChannel = channels.get(index + 1);
				nextChannelNumber = nextChannel.getParentPipe().getChildPipes_order();

				// Next channel is available if its channel number is one greater than current channel number
				if (currentChannelNumber + 1 == nextChannelNumber) {
					contiguousChannelCounter++;
				} else {
					if (contiguousChannelCounter > maxContiguousChannels) {
						maxContiguousChannels = contiguousChannelCounter;
					}
					contiguousChannelCounter = 1; // reset the counter to look
												  // for next group of
												  // contiguous channels
				}
				if (contiguousChannelCounter > maxContiguousChannels) {
					maxContiguousChannels = contiguousChannelCounter;
				}
			}
			index++;
		}
		return maxContiguousChannels;
	}

	/**
	 * The base body creates no edge: a pipe specification gets enabled-by edges only from the
	 * extension rules around it on that specification (INSTEAD or AFTER).
	 */
	private static final boolean createEnabledByPipesTopologyEdgeBody(TopologyMapperImpl manager,
			PipeSpecification pipeSpecification, JoinPoint point) {
		return false;
	}

	// Runs the before/instead/after extension rule sets around createEnabledByPipesTopologyEdge.
	private static final Object createEnabledByPipesTopologyEdgeAdvice(TopologyMapperImpl manager,
			PipeSpecification pipeSpecification, JoinPoint joinPoint,
			SpecBasedArgumentExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
			JoinPoint.StaticPart enclosingStaticPart) {
		// A mediator setup failure or an invalid mediator falls back to the base body. Otherwise a
		// BEFORE rule set runs and then the body, or the proceed closure for other join-point
		// kinds; an INSTEAD rule set replaces the result with its return value; an AFTER rule set
		// receives the result so far, running the body first if nothing has run yet, and may
		// change it.
		Object result = null;
		boolean needToProceed = true;
		ExtensionRuleMediator mediator = null;
		try {
			LogUtil.logBefore(adviceJoinPoint, aspect);
			mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
					adviceJoinPoint, enclosingStaticPart);
		} catch (Exception ex) {
			SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
					.warn(ex.getMessage(), null);
			result = Conversions.booleanObject(createEnabledByPipesTopologyEdgeBody(manager, pipeSpecification, joinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (!mediator.isValid()) {
			result = Conversions.booleanObject(createEnabledByPipesTopologyEdgeBody(manager, pipeSpecification, joinPoint));
			LogUtil.logAfter(adviceJoinPoint);
			return result;
		}
		if (mediator.hasBeforeExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.BEFORE);
			if ("method-execution".equals(adviceJoinPoint.getKind())) {
				result = Conversions.booleanObject(createEnabledByPipesTopologyEdgeBody(manager, pipeSpecification, joinPoint));
			} else {
				result = mediator.getContext().doProceed();
			}
			needToProceed = false;
		}
		if (mediator.hasInsteadExtensionPointRuleSet()) {
			mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
			result = mediator.getContext().getReturnValue();
			needToProceed = false;
		}
		if (mediator.hasAfterExtensionPointRuleSet()) {
			if (needToProceed) {
				result = Conversions.booleanObject(createEnabledByPipesTopologyEdgeBody(manager, pipeSpecification, joinPoint));
			}
			mediator.getContext().setReturnValue(result);
			mediator.runRule(ExtensionPointRuleSetType.AFTER);
			result = mediator.getContext().getReturnValue();
		}
		LogUtil.logAfter(adviceJoinPoint);
		return result;
	}

	/**
	 * Builds the static join-point part of createEnabledByPipesTopologyEdge, as the other woven
	 * managers do in their own initJoinPoints.
	 */
	private static void initJoinPoints() {
		// The signature string and the trailing number are handed to the AspectJ Factory as they
		// stand; the resulting descriptor is what createEnabledByPipesTopologyEdge passes to
		// Factory.makeJP.
		Factory factory = new Factory("TopologyMapperImpl.java", TopologyMapperImpl.class);
		createEnabledByPipesTopologyEdgeJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1-createEnabledByPipesTopologyEdge-oracle.communications.inventory.api.topology.mapper.impl.TopologyMapperImpl-oracle.communications.inventory.api.entity.PipeSpecification:-pipeSpecification:-oracle.communications.inventory.api.exception.ValidationException:-boolean-"), 4549);
	}
}
