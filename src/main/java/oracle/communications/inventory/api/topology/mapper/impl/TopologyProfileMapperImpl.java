/*
 * Builds and rebuilds the topology profile of a service configuration version: a saved picture of
 * the nodes and edges that the version's assigned resources form. createTopologyProfile and
 * refreshServiceTopology both go through processServiceItems. It switches the business interaction
 * context to the version, turns each live assignment into one profile node for the resource that
 * stands as a network node, and turns each assigned Pipe into a profile edge between the nodes at
 * its two ends. Pipe ends are resolved by getTerminationResource and processTpResource, which
 * probe the assignments on each termination point in a fixed order. Both entry points reset the
 * context in a finally block; the other methods look up profile nodes and edges for an item, build
 * custom nodes and edges, and pick line styles.
 */
package oracle.communications.inventory.api.topology.mapper.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.LineType;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlacePipeTerminationPointRel;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.SpecificationMediaRel;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.TopologyProfile;
import oracle.communications.inventory.api.entity.TopologyProfileEdge;
import oracle.communications.inventory.api.entity.TopologyProfileNode;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.topology.mapper.TopologyProfileMapper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Extends the general topology mapper and relies on its inherited helpers (createEntity,
 * updateEntity, getBusinessObject, buildEdgeGeneral, buildNodeGeneral, addFictionalEdge,
 * processTerminationPoint, getEnabledByPipeTerminationNode) for persistence and generic node and
 * edge building, adding the service profile logic on top.
 */
public class TopologyProfileMapperImpl extends TopologyMapperImpl implements
        TopologyProfileMapper {

    /**
     * Shared by all instances and obtained under the TopologyMapper class, so messages from this
     * class appear under that logger's name and follow its level.
     */
    protected static Log log = LogFactory.getLog(TopologyMapper.class);
    /**
     * Read once when the instance is built, so a later change of the log level does not turn debug
     * messages on or off for a mapper that already exists.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /**
     * Used for every profile, node and edge make, find and delete call below.
     */
    private TopologyManager topologyManager = null;
    /**
     * Assigned in the constructor; none of the methods here read it.
     */
    private ServiceConfigurationManager scManager = null;

    /**
     * Both managers come from PersistenceHelper at construction, so each mapper instance keeps its
     * own pair for its whole lifetime.
     */
    public TopologyProfileMapperImpl() {
        super();
        this.topologyManager = PersistenceHelper.makeTopologyManager();
        this.scManager = PersistenceHelper.makeServiceConfigurationManager();
    }

    /**
     * Rebuilds an existing profile in place: its current nodes and edges are deleted, new ones are
     * generated from the version's items, and the profile is saved. When scv is null, or no
     * profile exists for the version's entity id, it returns null and changes nothing; it never
     * creates a profile, which is left to createTopologyProfile.
     */
    @Override
    public TopologyProfile refreshServiceTopology(ServiceConfigurationVersion scv)
            throws ValidationException {
        if (debugEnabled) log.debug("", "Executing refreshServiceTopology");
        TopologyProfile topologyProfile = null;

        // The try exists for its finally: processServiceItems switches the business interaction
        // context to the version, and the finally switches it back to null even when the scan
        // throws, and also when scv is null and nothing was switched.
        try {
            if (scv != null) {
                Long jdoId = scv.getEntityId();

                // The profile is found by the version's entity id, the same id that
                // createTopologyProfile stores as the profile's reference.
                topologyProfile = this.topologyManager.getTopologyProfileForConfiguration(jdoId);
                if (topologyProfile != null) {

                    // The nodes are copied into a separate list before the delete, so the delete
                    // call receives its own list rather than the profile's collection.
                    List<TopologyProfileNode> nodes = new ArrayList<TopologyProfileNode>();
                    nodes.addAll(topologyProfile.getTopologyProfileNodes());
                    this.topologyManager.deleteTopologyProfileNodes(nodes);

                    List<TopologyProfileEdge> edges = new ArrayList<TopologyProfileEdge>();
                    edges.addAll(topologyProfile.getTopologyProfileEdges());
                    // Old edges are deleted as well, so the profile holds no nodes or edges when
                    // processServiceItems starts adding new ones.
                    this.topologyManager.deleteTopologyProfileEdges(edges);

                    // Process the list of Service Configuration Items
                    processServiceItems(topologyProfile, scv);

                    // No matter if nodes exist or not in the topo profile, update
                    // (save) the topo profile if it exists.
                    this.updateEntity(topologyProfile);
                }
            }
        } finally {
            // leave the business interaction context
            PersistenceHelper.makeBusinessInteractionManager().switchContext((String) null, null);
        }
        return topologyProfile;
    }

    /**
     * Makes a new profile for the version, fills it with nodes and edges, then persists it through
     * createEntity and returns the saved entity. Returns null when scv is null. It does not check
     * whether the version already has a profile.
     */
    @Override
    public TopologyProfile createTopologyProfile(ServiceConfigurationVersion scv)
            throws ValidationException {
        TopologyProfile tp = null;

        // As in refreshServiceTopology, the finally resets the context to null after
        // processServiceItems switched it, whether or not an exception was thrown.
        try {
            if (scv != null) {
                tp = this.topologyManager.makeTopologyProfile();
                // The profile name falls back to the version id when the version has no name.
                if (scv.getName() != null) {
                    tp.setName(scv.getName());
                } else {
                    tp.setName(scv.getId());
                }

                // take the part of the OID after the first '-'
                String jdoId = scv.getOid().substring(scv.getOid().indexOf("-") + 1, scv.getOid().length());
                // jdoId holds the OID text after its first '-': for an OID "AB-42" that is "42".
                // An OID with no '-' gives indexOf -1, so the substring starts at 0 and the whole
                // OID is kept. Together with the runtime class name set next, it forms the
                // profile's reference back to the version.
                tp.setToEntityRef(jdoId);
                tp.setToEntityClass(scv.getClass().getName());

                // Process the list of Service Configuration Items
                processServiceItems(tp, scv);
                // the profile is saved even if it has no nodes
                tp = this.createEntity(tp);
            }
        } finally {
            // leave the business interaction context
            PersistenceHelper.makeBusinessInteractionManager().switchContext((String) null, null);
        }
        return tp;
    }

    /**
     * Picks a drawing style by resolving the edge's business object from its id: a Pipe draws
     * SOLID, a NetworkEdge draws DASH. Anything else, including a failed lookup, falls through to
     * DASHDOUBLEDOT.
     */
    public LineType getEdgeLineStyle(TopologyEdge edge) {
        try {
            TopologyObject object = this.getBusinessObject(edge.getId(), false);

            if (object instanceof Pipe) {
                return LineType.SOLID;
            } else if (object instanceof NetworkEdge) {
                return LineType.DASH;
            }
        } catch (Exception e) {
            // The exception is swallowed after logging an empty message, so the caller always gets
            // a style and never sees the failure.
            log.error("");
        }

        return LineType.DASHDOUBLEDOT;

    }

    /**
     * Core builder shared by both entry points. It attaches profile nodes and edges to
     * topologyProfile but saves none of them; the caller saves the profile afterwards. The first
     * pass makes one node per distinct node resource, and the second turns pipes into edges. That
     * order lets the edge pass reuse the nodes already in resIdProfileNodes.
     */
    private void processServiceItems(TopologyProfile topologyProfile, ServiceConfigurationVersion scv)
            throws ValidationException {

        TopologyObject topObject = null;
        TopologyProfileNode tpNode = null;
        TopologyProfileEdge topEdge = null;
        TopologyEdge topologyEdge = null;
        TopologyNode topologyNode = null;

        // Profile nodes keyed by the entity id of the node resource, so a resource reached by
        // several items (a logical device and two of its interfaces, say) gets a single profile
        // node.
        Map<Long, TopologyProfileNode> resIdProfileNodes = new HashMap<Long, TopologyProfileNode>();
        // Pipes are gathered in a set during the first pass, so a pipe reached through several
        // items still yields only one edge.
        Set<ConsumableResource> setEdges = new HashSet<ConsumableResource>();

        // Switches the context to the version's id and then re-reads the version by OID, so its
        // items are loaded under that context. The caller must switch back afterwards; both public
        // callers do this in a finally block.
        PersistenceHelper.makeBusinessInteractionManager().switchContext(scv.getId(), null);
        scv = PersistenceHelper.makeFinder().get(ServiceConfigurationVersion.class, scv.getOid());
        List<ServiceConfigurationItem> scItems = scv.getConfigItems();

        for (ServiceConfigurationItem scItem : scItems) {

            // Items with no assignment, or whose admin state is unassigned, pending unassign or
            // disconnected, are skipped; every other state, including a null state, is kept.
            AssignmentState state = null;
            if (scItem.getAssignment() != null) {
                state = ((Assignment) scItem.getAssignment()).getAdminState();
            }

            if (scItem.getAssignment() == null || AssignmentState.UNASSIGNED.equals(state)
                    || AssignmentState.PENDING_UNASSIGN.equals(state)
                    || AssignmentState.DISCONNECTED.equals(state)) {
                continue;
            }

            ConsumableResource resource = ((Assignment) scItem.getAssignment()).getResource();

            // These resource types are nodes themselves: the topology node is looked up by the
            // object, and a profile node is made only the first time its entity id is seen.
            if (resource instanceof LogicalDevice || resource instanceof PhysicalDevice
                    || resource instanceof Network || resource instanceof NetworkNode
                    || resource instanceof Equipment || resource instanceof CustomObject) {

                topObject = (TopologyObject) resource;
                topologyNode = topologyManager.findTopologyNode(topObject);

                if (!resIdProfileNodes.containsKey(resource.getEntityId())) {
                    tpNode = createTopologyProfileNode(topObject, topologyNode, getBusinessObjectTypeId(resource),
                            topologyProfile);
                    resIdProfileNodes.put(topObject.getEntityId(), tpNode);
                }
            } else if (resource instanceof DeviceInterface) {
                // An interface is not drawn on its own; its logical device stands as the node, and
                // resource is replaced so that the map key and the type id are those of the
                // device.
                DeviceInterface di = (DeviceInterface) resource;
                LogicalDevice ld = di.getLogicalDevice();
                topObject = ld;
                resource = ld;
                topologyNode = topologyManager.findTopologyNode(topObject);

                if (!resIdProfileNodes.containsKey(resource.getEntityId())) {
                    tpNode = createTopologyProfileNode(topObject, topologyNode, getBusinessObjectTypeId(resource),
                            topologyProfile);
                    resIdProfileNodes.put(topObject.getEntityId(), tpNode);
                }
            } else if (resource instanceof PhysicalPort) {
                // A port without equipment is drawn on its physical device; otherwise the
                // equipment manager's node resource for the port is used. resource is replaced so
                // the map key and the type id follow the chosen node.
                PhysicalPort port = (PhysicalPort) resource;
                Equipment eq = port.getEquipment();
                if (eq == null) {
                    PhysicalDevice pd = port.getPhysicalDevice();
                    topObject = pd;
                    resource = pd;

                } else {
                    resource = (ConsumableResource) PersistenceHelper.makeEquipmentManager()
                            .getNodeResource(port);
                    topObject = (TopologyObject) resource;
                }

                topologyNode = topologyManager.findTopologyNode(topObject);

                if (!resIdProfileNodes.containsKey(resource.getEntityId())) {
                    tpNode = createTopologyProfileNode(topObject, topologyNode, getBusinessObjectTypeId(resource),
                            topologyProfile);
                    resIdProfileNodes.put(topObject.getEntityId(), tpNode);
                }

            } else if (resource instanceof PhysicalConnector) {
                // Same resolution as for a physical port, applied to a connector.
                PhysicalConnector connector = (PhysicalConnector) resource;
                Equipment eq = connector.getEquipment();
                if (eq == null) {
                    PhysicalDevice pd = connector.getPhysicalDevice();
                    topObject = pd;
                    resource = pd;

                } else {
                    resource = (ConsumableResource) PersistenceHelper.makeEquipmentManager()
                            .getNodeResource(connector);
                    topObject = (TopologyObject) resource;
                }

                topologyNode = topologyManager.findTopologyNode(topObject);

                if (!resIdProfileNodes.containsKey(resource.getEntityId())) {
                    tpNode = createTopologyProfileNode(topObject, topologyNode, getBusinessObjectTypeId(resource),
                            topologyProfile);
                    resIdProfileNodes.put(topObject.getEntityId(), tpNode);
                }

            } else if (resource instanceof GeographicSite || resource instanceof GeographicLocation) {
                // Places are found by reference id and type id rather than by object: a site uses
                // the GeographicSite type id, and any other location uses the GeographicPlace type
                // id. The same id is stored on the new node. topologyNode stays null when none
                // exists, and the node id then comes from the place.
                topObject = (TopologyObject) resource;
                GeographicPlace place = (GeographicPlace) topObject;
                topologyNode = null;

                if (resource instanceof GeographicSite) {
                    topologyNode = topologyManager.findTopologyNodeByReference(place.getEntityId(),
                            BusinessObjectType.GeographicSiteDao.getValue());
                    if (!resIdProfileNodes.containsKey(resource.getEntityId())) {
                        tpNode = createTopologyProfileNode(topObject, topologyNode,
                                BusinessObjectType.GeographicSiteDao.getValue(),
                                topologyProfile);
                        resIdProfileNodes.put(topObject.getEntityId(), tpNode);
                    }

                } else {
                    topologyNode = topologyManager.findTopologyNodeByReference(place.getEntityId(),
                            BusinessObjectType.GeographicPlaceDao.getValue());
                    if (!resIdProfileNodes.containsKey(resource.getEntityId())) {
                        tpNode = createTopologyProfileNode(topObject, topologyNode,
                                BusinessObjectType.GeographicPlaceDao.getValue(),
                                topologyProfile);
                        resIdProfileNodes.put(topObject.getEntityId(), tpNode);
                    }
                }

            } else if (resource instanceof Pipe) {
                // Pipes are held back for the edge pass; resource types that no branch matches,
                // such as a NetworkEdge, add nothing.
                setEdges.add(resource);
            }
        }

        // Now look at all of the Pipe objects that are part of the service.
        // A Pipe whose two ends resolve to node resources becomes an edge
        // between the profile nodes of those resources.
        if (setEdges != null & setEdges.size() > 0) {

            // Second pass. An edge is made only when the pipe has exactly two termination point
            // relations and these resolve to exactly two node resources in total.
            for (ConsumableResource consumableResource : setEdges) {
                Pipe pipe = (Pipe) consumableResource;

                List<PipePipeTPRel> rels = new ArrayList<PipePipeTPRel>();
                List<ConsumableResource> termResources = new ArrayList<ConsumableResource>(2);
                rels = pipe.getPipeTerminationPoints();

                // Retrieve the Pipe Termination Point(s) for the Pipe
                // If the Pipe is terminated at the end points correctly
                // (2 items) - then process for an edge.
                if (rels.size() == 2) {
                    // The Set of Pipe End Points is usually a value of size 2
                    // if the Pipe starts and ends at the same resource then
                    // it is still valid.
                    for (PipePipeTPRel pipePipeRel : rels) {

                        if (termResources.size() == 2) {
                            // both ends already found
                            break;
                        }

                        // Each end yields zero, one or two resources; it yields two when it had no
                        // direct node and the enabled-by fallback resolved both ends. If end 1
                        // gives A and end 2 gives B, the list is [A, B]. If end 1 falls back to
                        // [A, B], the list is full and the next turn breaks. If end 1 gives A and
                        // end 2 falls back to [A, B], the list has three entries and no edge is
                        // built.
                        List<ConsumableResource> tmpRes = getTerminationResource(pipe, pipePipeRel);
                        if (tmpRes != null && tmpRes.size() > 0) {
                            if (tmpRes.size() > 2) {
                                break;
                            }

                            termResources.addAll(tmpRes);
                        }
                    }

                }

                // Resources reached only through a pipe end, and not through an item of their own,
                // get their profile node here.
                if (termResources.size() == 2) {

                    ArrayList<TopologyProfileNode> tpnodes = new ArrayList<TopologyProfileNode>(2);
                    // Reuse the profile node already created for the resource,
                    // otherwise create one and add it to the map.
                    for (ConsumableResource res : termResources) {
                        if (!resIdProfileNodes.containsKey(res.getEntityId())) {
                            topObject = (TopologyObject) res;
                            topologyNode = topologyManager.findTopologyNode(topObject);
                            tpNode = createTopologyProfileNode(topObject, topologyNode,
                                    getBusinessObjectTypeId(res), topologyProfile);
                            resIdProfileNodes.put(topObject.getEntityId(), tpNode);
                        }
                        tpnodes.add(resIdProfileNodes.get(res.getEntityId()));
                    }

                    if (tpnodes.size() == 2) {
                        // The pipe's existing topology edge, if found, supplies the edge's name
                        // and id. The direction follows the order of the termination point
                        // relations: the first resolved resource is the from node and the second
                        // is the to node. When both ends resolve to the same resource, both ends
                        // point at one profile node.
                        topologyEdge = topologyManager.findTopologyEdge(pipe);
                        topEdge = createTopologyProfileEdge(pipe, topologyEdge,
                                BusinessObjectType.PipeDao.getValue(), topologyProfile);

                        // connect the nodes
                        topEdge.setFromProfileNode(tpnodes.get(0));
                        topEdge.setToProfileNode(tpnodes.get(1));
                    }

                }
            } // for set edges
        }

    }

    /**
     * Gives the type id stored on a profile node. Checks run in order, so an object matching
     * several types takes the first match. A DeviceInterface maps to the LogicalDevice id, and any
     * unlisted type, such as Pipe, returns -1.
     */
    private int getBusinessObjectTypeId(ConsumableResource resource) {
        int typeId = -1;

        if (resource instanceof LogicalDevice) {
            typeId = BusinessObjectType.LogicalDeviceDao.getValue();
        } else if (resource instanceof PhysicalDevice) {
            typeId = BusinessObjectType.PhysicalDeviceDao.getValue();
        } else if (resource instanceof DeviceInterface) {
            typeId = BusinessObjectType.LogicalDeviceDao.getValue();
        } else if (resource instanceof Equipment) {
            typeId = BusinessObjectType.EquipmentDao.getValue();
        } else if (resource instanceof Network) {
            typeId = BusinessObjectType.NetworkDao.getValue();
        } else if (resource instanceof NetworkNode) {
            typeId = BusinessObjectType.NetworkNodeDao.getValue();
        } else if (resource instanceof GeographicSite) {
            typeId = BusinessObjectType.GeographicSiteDao.getValue();
        } else if (resource instanceof GeographicLocation) {
            typeId = BusinessObjectType.GeographicPlaceDao.getValue();
        } else if (resource instanceof CustomObject) {
            typeId = BusinessObjectType.CustomObjectDao.getValue();
        }
        return typeId;
    }
   
    /**
     * Builds an unsaved profile node. Its name is the object's name, or the object's id when that
     * name is null or empty. Its id is the topology node's id when one exists, else the object's
     * id. The reference id and the specification are read from topObject without a null check, so
     * callers pass a non-null object that is also a ConsumableResource.
     */
    private TopologyProfileNode createTopologyProfileNode(TopologyObject topObject,
            TopologyNode topologyNode, long businessObjectTypeId, TopologyProfile topologyProfile) {
        TopologyProfileNode profileNode = this.topologyManager.makeTopologyProfileNode();
        if (topObject != null) {
            String name = topObject.getName();
            if (name == null || (name != null && name.equals(""))) {
                name = topObject.getId();
            }
            profileNode.setName(name);
        }

        if (topologyNode != null) {
            if (topObject == null) {
                String name = topologyNode.getName();
                if (name == null || (name != null && name.equals(""))) {
                    name = topologyNode.getId();
                }
                profileNode.setName(name);
            }
            profileNode.setId(topologyNode.getId());

        } else {
            profileNode.setId(topObject.getId());
        }

        profileNode.setTopologyNode(topologyNode);
        profileNode.setBusinessObjectTypeId(businessObjectTypeId);
        profileNode.setReferenceId(topObject.getEntityId());
        profileNode.setTopologyProfile(topologyProfile);
        ConsumableResource resource = (ConsumableResource) topObject;
        // The image name comes from the first media relation the specification's set yields. Only
        // when its type is "front" does the name become the media OID, a dot, and the content type
        // after its "/": "image/png" gives "<oid>.png". Other relations are not examined, so a
        // later front relation is not used.
        if (resource.getSpecification() != null) {
            Set<SpecificationMediaRel> specMediaRels = (HashSet<SpecificationMediaRel>) resource.getSpecification().getMedia();
            if (!Utils.isEmpty(specMediaRels)) {
                Iterator<SpecificationMediaRel> iterator = specMediaRels.iterator();
                SpecificationMediaRel specMediaRel = iterator.next();
                if (specMediaRel.getMedia() != null) {
                    if ("front".equals(specMediaRel.getMediaType())) {
                        String mediaOid = specMediaRel.getMedia().getOid();
                        String contentType = specMediaRel.getMedia().getContentType().substring(specMediaRel.getMedia().getContentType().indexOf("/") + 1);
                        profileNode.setImageName(mediaOid + "." + contentType);
                    }
                }
            }
        }

        return profileNode;
    }

    /**
     * Builds an unsaved profile edge. Name and id come from the existing topology edge when given,
     * otherwise from the object, with the id used when the name is null or empty; the line type is
     * SOLID in both cases. The reference id is read from topObject without a check, so it must not
     * be null.
     */
    private TopologyProfileEdge createTopologyProfileEdge(TopologyObject topObject,
            TopologyEdge topologyEdge, long businessObjectTypeId, TopologyProfile topologyProfile) {
        TopologyProfileEdge profileEdge = this.topologyManager.makeTopologyProfileEdge();
        profileEdge.setTopologyEdge(topologyEdge);

        if (topologyEdge != null) {
            String name = topologyEdge.getName();
            if (name == null || (name != null && name.equals(""))) {
                name = topologyEdge.getId();
            }
            profileEdge.setName(name);
            profileEdge.setId(topologyEdge.getId());
            profileEdge.setLineType(LineType.SOLID.toString());

        } else {
            if (topObject != null) {
                String name = topObject.getName();
                if (name == null || (name != null && name.equals(""))) {
                    name = topObject.getId();
                }
                profileEdge.setName(name);
                profileEdge.setId(topObject.getId());
                profileEdge.setLineType(LineType.SOLID.toString());
            }
        }
        profileEdge.setBusinessObjectTypeId(businessObjectTypeId);
        profileEdge.setReferenceId(topObject.getEntityId());
        profileEdge.setTopologyProfile(topologyProfile);
        return profileEdge;
    }

    /**
     * Resolves one pipe end to node resources and returns a list of zero, one or two. It returns
     * one when this end's own termination point resolves. Otherwise it falls back to the pipe's
     * first enabled-by termination points, used only when there are exactly two, and adds each of
     * them that resolves.
     */
    private List<ConsumableResource> getTerminationResource(Pipe pipe, PipePipeTPRel pipePipeRel)
            throws ValidationException {

        List<ConsumableResource> resource = new ArrayList<ConsumableResource>(2);
        ConsumableResource tmpResource = null;
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        PipeTerminationPoint tp = pipePipeRel.getPipeTerminationPoint();

        // test to see if we have a device for the single side
        tmpResource = processTpResource(tp);
        if (tmpResource == null) {
            // if no device could be found, get all of the enabledBy assignments
            List<PipeTerminationPoint> tps = pipeManager.getFirstEnabledByPipeTPs(pipe);

            // it is correct only if the two ends of the pipe are there
            if (tps != null && tps.size() == 2) {
                for (PipeTerminationPoint pipeTerminationPoint : tps) {
                    tmpResource = processTpResource(pipeTerminationPoint);
                    if (tmpResource != null) {
                        resource.add(tmpResource);
                    }
                }
            }

        } else {
            resource.add(tmpResource);
        }

        return resource;
    }

    /**
     * Finds the node resource behind a termination point by trying kinds in a fixed order and
     * returning the first hit: device interface, physical port, physical connector, equipment,
     * logical device, physical device, place relation, then network. Each query uses only the
     * first assignment its collection yields, and an earlier kind always wins: a point with both a
     * port and a device assignment resolves through the port. Returns null when nothing matches.
     */
    private ConsumableResource processTpResource(PipeTerminationPoint tp)
            throws ValidationException {

        AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
        try {
            if (debugEnabled) log.debug("", "Executing processTerminationPoint");

            // verify if a device interface is assigned to the point of termination
            // if one is found - its logical device represents the Node.
            LogicalDeviceManager ldMgr = PersistenceHelper.makeLogicalDeviceManager();

            // Each query gets a fresh criteria that holds only the resource class and this point
            // as consumer.
            AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
            assignmentSearchCritieria.setConsumer(tp);
            Collection<Assignment> deviceAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (deviceAssignments != null && deviceAssignments.size() > 0) {
                // An interface resolves to the node resource that LogicalDeviceManager gives for
                // it; if the interface is null the search moves on to ports.
                DeviceInterface deviceInterface = ((DeviceInterfaceAssignmentToPipeTerminationPoint) deviceAssignments.iterator().next()).getDeviceInterface();
                if (deviceInterface != null) {

                    // get the logical device
                    return ldMgr.getNodeResource(deviceInterface);
                }
            }

            // verify if a physical port is assigned to the point of termination
            // if one is found - this represents the Node.
            EquipmentManager equipMgr = PersistenceHelper.makeEquipmentManager();
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(PhysicalPort.class);
            assignmentSearchCritieria.setConsumer(tp);

            Collection<Assignment> physicalPortAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (physicalPortAssignments != null && physicalPortAssignments.size() > 0) {
                // get the node resource of the port from the assignment
                TopologyObject resource = (TopologyObject) equipMgr.getNodeResource(((PhysicalPortAssignmentToPipeTerminationPoint) physicalPortAssignments.iterator().next()).getPhysicalPort());
                if (resource != null) {
                    return (ConsumableResource) resource;
                }
            }

            // verify if a physical connector is assigned to the point of
            // termination
            // if one is found - this represents the Node.
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(PhysicalConnector.class);
            assignmentSearchCritieria.setConsumer(tp);

            Collection<Assignment> physicalConnectorAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (physicalConnectorAssignments != null && physicalConnectorAssignments.size() > 0) {
                // get the node resource of the connector from the assignment
                TopologyObject resource = (TopologyObject) equipMgr.getNodeResource(((PhysicalConnectorAssignmentToPipeTerminationPoint) physicalConnectorAssignments.iterator().next()).getPhysicalConnector());
                if (resource != null) {
                    return (ConsumableResource) resource;
                }
            }

            // check to see if there is a direct assignment of equipment to the
            // pipe termination.
            // in this case we ask the equipment manager for the Node Resource
            // of the equipment.
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(Equipment.class);
            assignmentSearchCritieria.setConsumer(tp);

            Collection<Assignment> directEquipmentAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (directEquipmentAssignments != null && directEquipmentAssignments.size() > 0) {
                Equipment eq = ((EquipmentAssignmentToPipeTerminationPoint) directEquipmentAssignments.iterator().next()).getEquipment();
                if (eq != null) {
                    TopologyObject resource = (TopologyObject) equipMgr.getNodeResource(eq);
                    if (resource != null) {
                        return (ConsumableResource) resource;
                    }
                }
            }

            // verify if a logical device is assigned to the point of termination
            // if one is found - we look for its node resource to find the correct
            // node.
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(LogicalDevice.class);
            assignmentSearchCritieria.setConsumer(tp);

            Collection<Assignment> logicalAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (logicalAssignments != null && logicalAssignments.size() > 0) {
                LogicalDevice ld = ((LogicalDeviceAssignmentToPipeTerminationPoint) logicalAssignments.iterator().next()).getLogicalDevice();
                // A logical device is replaced by the node resource from its manager; when that is
                // null the search continues with physical devices.
                LogicalDevice ldParent = ldMgr.getNodeResource(ld);
                if (ldParent != null) {
                    return ldParent;
                }
            }

            // verify if a physical device is assigned to the point of termination
            // if one is found - this represents the Node.
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(PhysicalDevice.class);
            assignmentSearchCritieria.setConsumer(tp);

            Collection<Assignment> physicalAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (physicalAssignments != null && physicalAssignments.size() > 0) {

                PhysicalDevice pd = ((PhysicalDeviceAssignmentToPipeTerminationPoint) physicalAssignments.iterator().next()).getPhysicalDevice();
                if (pd != null) {
                    TopologyObject resource = (TopologyObject) equipMgr.getNodeResource(pd);
                    if (resource != null) {
                        return (ConsumableResource) resource;
                    }
                }
            }

            // verify if a place was assigned to the point of termination
            // if one is found - this represents the Node.
            Set<PlacePipeTerminationPointRel> placeAssignments = new HashSet<PlacePipeTerminationPointRel>();
            // Places are read from the point's own relations, not found through an assignment
            // search.
            placeAssignments = tp.getPlace();

            if (placeAssignments != null && placeAssignments.size() > 0) {
                GeographicPlace place = placeAssignments.iterator().next().getGeographicPlace();
                if (place != null) {
                    return (ConsumableResource) place;
                }
            }

            // verify if a network was assigned to the point of termination
            // if one is found - this represents the Node.
            assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(Network.class);
            assignmentSearchCritieria.setConsumer(tp);

            Collection<Assignment> networkAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (networkAssignments != null && networkAssignments.size() > 0) {

                Network network = ((NetworkAssignmentToPipeTerminationPoint) networkAssignments.iterator().next()).getNetwork();
                if (network != null)
                    return network;
                else
                    return null;
            } else {
                return null;
            }
        } catch (Exception e) {
            // Any exception from the searches is handed to log.validationException with its
            // message key; if that call returns, the method falls through to null and the end
            // counts as unresolved.
            log.validationException("topology.termPointProcessingError", e);
        }

        return null;
    }

    /**
     * The body is empty, so calling this on this class leaves the version and the profile
     * unchanged.
     */
    @Override
    public void processTopologyProfileExtension(
            ServiceConfigurationVersion serviceConfigurationVersion,
            TopologyProfile topologyProfile)
            throws ValidationException {
    }
    
    /**
     * Returns the from and to nodes of the edges that are not in nodes, compared with equals.
     * Duplicates are kept: with nodes empty, an edge A→B adds A and B, and a second edge B→C adds
     * B again and then C.
     */
    private List<TopologyNode> verifyEdgeNodesExist(Collection<TopologyEdge> edges,
            Collection<TopologyNode> nodes) throws ValidationException {

        ArrayList<TopologyNode> newNodes = new ArrayList<TopologyNode>();
        for (TopologyEdge edge : edges) {
            boolean nodeFound = false;
            TopologyNode node = edge.getFromNode();

            if (nodes.size() == 0) {
                newNodes.add(node);

            } else {
                for (TopologyNode currentNode : nodes) {
                    if (node.equals(currentNode)) {
                        nodeFound = true;
                    }
                }

                if (!nodeFound) {
                    newNodes.add(node);
                }
            }

            nodeFound = false;
            node = edge.getToNode();

            for (TopologyNode currentNode : nodes) {
                if (node.equals(currentNode)) {
                    nodeFound = true;
                }
            }
            
            if (!nodeFound) {
                newNodes.add(node);
            }
        }

        return newNodes;
    }

    /**
     * Finds the profile node for an item's assigned resource by matching both reference id and
     * type id, using the same type mapping as getBusinessObjectTypeId. Returns null when the item
     * has no assignment or no node matches; an unmapped type gets -1 and can match only a node
     * stored with -1.
     */
    public TopologyProfileNode getTopologyProfileNodeForItem(Collection<TopologyProfileNode> nodes,
            ServiceConfigurationItem item)
            throws ValidationException {

        if (item.getAssignment() == null) {
            return null;
        }
        ConsumableResource resource = ((Assignment) item.getAssignment()).getResource();
        long jdoId = resource.getEntityId();
        int typeId = -1;
        if (resource instanceof LogicalDevice) {
            typeId = BusinessObjectType.LogicalDeviceDao.getValue();
        } else if (resource instanceof PhysicalDevice) {
            typeId = BusinessObjectType.PhysicalDeviceDao.getValue();
        } else if (resource instanceof DeviceInterface) {
            typeId = BusinessObjectType.LogicalDeviceDao.getValue();
        } else if (resource instanceof Equipment) {
            typeId = BusinessObjectType.EquipmentDao.getValue();
        } else if (resource instanceof Network) {
            typeId = BusinessObjectType.NetworkDao.getValue();
        } else if (resource instanceof NetworkNode) {
            typeId = BusinessObjectType.NetworkNodeDao.getValue();
        } else if (resource instanceof GeographicSite) {
            typeId = BusinessObjectType.GeographicSiteDao.getValue();
        } else if (resource instanceof GeographicLocation) {
            typeId = BusinessObjectType.GeographicPlaceDao.getValue();
        } else if (resource instanceof CustomObject) {
            typeId = BusinessObjectType.CustomObjectDao.getValue();
        }

        for (TopologyProfileNode node : nodes) {
            long referenceId = node.getReferenceId();
            long busTypeId = node.getBusinessObjectTypeId();

            if (jdoId == referenceId && typeId == busTypeId) {
                return node;
            }

        }

        return null;
    }

    /**
     * Same matching as for nodes, but only Pipe and NetworkEdge have type ids here; any other
     * resource gets -1.
     */
    @Override
    public TopologyProfileEdge getTopologyProfileEdgeForItem(Collection<TopologyProfileEdge> edges,
            ServiceConfigurationItem item)
            throws ValidationException {

        if (item.getAssignment() == null) {
            return null;
        }
        ConsumableResource resource = ((Assignment) item.getAssignment()).getResource();
        long jdoId = resource.getEntityId();
        int typeId = -1;
        if (resource instanceof Pipe) {
            typeId = BusinessObjectType.PipeDao.getValue();
        } else if (resource instanceof NetworkEdge) {
            typeId = BusinessObjectType.NetworkEdgeDao.getValue();
        }

        for (TopologyProfileEdge edge : edges) {
            long referenceId = edge.getReferenceId();
            long busTypeId = edge.getBusinessObjectTypeId();

            if (jdoId == referenceId && typeId == busTypeId) {
                return edge;
            }

        }

        return null;
    }

    /**
     * Builds a custom edge between the given nodes.
     */
    @Override
    public TopologyEdge buildCustomEdge(String name, TopologyNode fromNode, TopologyNode toNode,
            String fromNodeData, String toNodeData,
            long typeId, long referenceId)
            throws ValidationException {
        // Delegates to the inherited general edge builder with the CUSTOM edge type, passing the
        // type and reference ids through.
        return buildEdgeGeneral(name, EdgeType.CUSTOM,
                fromNode, toNode,
                fromNodeData, toNodeData,
                typeId, referenceId);

    }

    /**
     * Builds a custom edge between the given nodes without a business object reference.
     */
    @Override
    public TopologyEdge buildCustomEdgeNoReference(String name, TopologyNode fromNode,
            TopologyNode toNode)
            throws ValidationException {
        // The edge from addFictionalEdge gets a new id drawn from the sequence named for
        // TopologyProfileEdge, replacing any id it had, and then its name.
        TopologyEdge edge = addFictionalEdge(fromNode, toNode, EdgeType.CUSTOM);
        edge.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(TopologyProfileEdge.class))));
        edge.setName(name);
        return edge;
    }

    /**
     * Builds a custom topology-only node.
     */
    @Override
    public TopologyNode buildCustomNode(String name, long referenceId)
            throws ValidationException {
        // Custom nodes carry the TopologyOnly type id, which findCustomNodeByName later filters
        // on.
        return buildNodeGeneral(name, BusinessObjectType.TopologyOnly.getValue(), referenceId);
    }

    @Override
    public TopologyNode getTerminationNode(Pipe pipe, PipePipeTPRel pipePipeRel)
            throws ValidationException {
        // Only the given end's termination point is resolved; the pipe argument is not used here.
        PipeTerminationPoint tp = pipePipeRel.getPipeTerminationPoint();
        return processTerminationPoint(tp, true);
    }

    /**
     * Like the two-argument form, but when this end yields no node it falls back to the pipe's
     * enabled-by termination points through the inherited helper, with fromNode and toNode passed
     * along.
     */
    public TopologyNode getTerminationNode(Pipe pipe, PipePipeTPRel pipePipeRel, TopologyNode fromNode,
            TopologyNode toNode)
            throws ValidationException {
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        PipeTerminationPoint tp = pipePipeRel.getPipeTerminationPoint();
        TopologyNode node = processTerminationPoint(tp, true);

        if (node == null) {
            node = getEnabledByPipeTerminationNode(pipeManager, pipe, fromNode, toNode);
        }

        return node;
    }

    /**
     * Gets a custom node.
     */
    @Override
    public TopologyProfileNode findCustomNodeByName(String name, Collection<TopologyProfileNode> nodes)
            throws ValidationException {

        // Returns the first node whose name equals name and whose type id is TopologyOnly, as set
        // by buildCustomNode. A null collection gives null, and so does a null name, since
        // equals(null) is false.
        if (nodes == null) {
            return null;
        }

        for (TopologyProfileNode node : nodes) {
            if (node.getName() != null && node.getName().equals(name)) {
                if (node.getBusinessObjectTypeId() == BusinessObjectType.TopologyOnly.getValue()) {
                    return node;
                }
            }
        }

        return null;
    }

    /**
     * Gets a custom edge.
     */
    @Override
    public TopologyProfileEdge findCustomEdgeByName(String name, Collection<TopologyProfileEdge> edges)
            throws ValidationException {

        // Same search for edges, filtered on the CUSTOM type of the linked topology edge; that
        // edge is read without a null check, so every edge whose name matches must have one.
        if (edges == null) {
            return null;
        }

        for (TopologyProfileEdge edge : edges) {
            if (edge.getName() != null && edge.getName().equals(name)) {
                if (edge.getTopologyEdge().getEdgeType().equals(EdgeType.CUSTOM)) {
                    return edge;
                }
            }
        }

        return null;
    }
    
}
