package oracle.communications.inventory.api.topology.mapper.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlacePipeTerminationPointRel;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Maps inventory resources to topology nodes and edges through the topology manager. The static
 * log is read when each instance is built, so it must be assigned before any instance is
 * constructed, and later changes to its debug level are not seen by that instance.
 */
public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {
    /**
     * The log.
     */
    protected static Log log;
    /**
     * Debug enabled flag.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    /**
     * Topology manager.
     */
    private TopologyManager manager = null;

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
        // The assignment manager is created before the try, so a failure here propagates to the
        // caller and skips the policy check in the finally block.
        final AssignmentManager aMgr = PersistenceHelper.makeAssignmentManager();
        try {
            if (debugEnabled) {
                log.debug("", "Executing processTerminationPoint");
            }
            final LogicalDeviceManager ldMgr = PersistenceHelper.makeLogicalDeviceManager();
            // Each branch that creates a node puts exactly one entry in this list and returns, so
            // the list never holds more than one entry.
            final List<TopologyObject> nodeList = new ArrayList<TopologyObject>();
            // check for impliedLogicalDeviceParent relationship, active only
            AssignmentSearchCrteria assignmentSearchCritieria = aMgr.makeAssignmentSearchCrteria();
            assignmentSearchCritieria.setResourceClass(DeviceInterface.class);
            assignmentSearchCritieria.setConsumer(tp);
            final Collection<Assignment> deviceAssignments = aMgr.findAssignment(assignmentSearchCritieria);
            if (deviceAssignments != null && deviceAssignments.size() > 0) {
                for (final Assignment diAssignment : deviceAssignments) {
                    // Only assignments whose admin state is UNASSIGNED are skipped; every other
                    // state is treated as active.
                    if (diAssignment.getAdminState().equals(AssignmentState.UNASSIGNED)) {
                        continue;
                    }
                    // The cast relies on a DeviceInterface search returning only
                    // device-interface-to-termination-point assignments; any other type fails the
                    // cast and ends the search with null.
                    final DeviceInterface deviceInterface = ((DeviceInterfaceAssignmentToPipeTerminationPoint)
                            diAssignment).getDeviceInterface();
                    if (deviceInterface != null) {
                        // The node is keyed on the logical device that owns the interface, not on
                        // the interface itself.
                        final LogicalDevice ld = ldMgr.getNodeResource((DeviceInterface) deviceInterface);
                        TopologyNode node = findNode(ld);
                        if (node != null) {
                            return node;
                        }
                        // When createNode is false, a missing node does not end the search; it
                        // moves on to the next assignment and then to the later resource kinds.
                        // With createNode false, the method can only return an existing node or
                        // null.
                        if (createNode && node == null) {
                            node = processTerminationPointNode(ld);
                            nodeList.add(node);
                            // createNode returns one node per list entry, so entry 0 is the node
                            // for the single resource added above.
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
                    // The port resolves to its node-level resource, and that resource is the node
                    // key. A null result skips this assignment.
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
                        // Equipment assigned directly is resolved through getNodeResource here. In
                        // getTopologyNode, the equipment itself is used as the key.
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
                    // The assigned logical device is replaced by its node-level parent before the
                    // node lookup.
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

            // The network entity code and property location are read straight from the termination
            // point. They are consulted only after every assignment search above has returned
            // nothing.
            NetworkEntityCode netEntityCode = tp.getNetworkEntityCode();
            if(netEntityCode != null) {
                TopologyNode node = findNode(netEntityCode);
                if (node != null) {
                    return node;
                }
                if (createNode && node == null) {
                    node = processTerminationPointNode(netEntityCode);
                    nodeList.add(node);
                    TopologyNode newNode = createNode(nodeList).get(0);
                    // Only the network entity code and property location branches flush after
                    // creating a node; the other branches leave the new node to the surrounding
                    // transaction.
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
            // The place relations come from the termination point itself rather than from the
            // assignment manager. The empty set created above is always replaced, and a null
            // result is handled by the check below.
            placeAssignments = tp.getPlace();
            if (placeAssignments != null && placeAssignments.size() > 0) {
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
                            // Places build their node through processPlace instead of
                            // processTerminationPointNode.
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
            // Network assignments are the last resort, and the network itself is the node key,
            // with no parent lookup.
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
            // Reached when no active assignment, code, location, place or network yields a node,
            // or when createNode is false and no node exists yet.
            return null;
        } catch (final Exception e) {
            // Any exception in the search, including a failed cast of an assignment to its
            // expected subtype, is reported through log.validationException; if that call returns,
            // the caller gets null, the same as when nothing matched.
            log.validationException("topology.termPointProcessingError", e);
            return null;
        } finally {
            // The policy check runs on every exit, including each early return of a found or newly
            // created node.
            RequestPolicyHelper.checkPolicy();
        }
    }
    /**
     * Finds or creates the topology node for a single resource and always creates one when none is
     * found. The branch is chosen by runtime type in this order, so a resource of several listed
     * types takes the first match. A null resource or an unlisted type returns null.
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
                // Equipment is keyed on itself, unlike the direct equipment assignment path in
                // processTerminationPoint, which first resolves it through getNodeResource.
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
                // A logical device is keyed on its node-level parent. A null parent returns null
                // without creating anything.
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
                // The node resource is cast to PhysicalDevice; a resource of another type ends in
                // the catch block and returns null.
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
                // A network is keyed on itself, with no parent lookup.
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
            // Exceptions are reported through log.validationException; if that call returns, the
            // caller gets null.
            log.validationException("topology.termPointProcessingError", e);
            return null;
        } finally {
            // The policy check runs on every exit path, including the early returns.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Deletes the topology nodes and edges of the given topology objects.
     *
     * @param topologyObjects Collection<TopologyObject>
     */
    private void processDeletes(final Collection<TopologyObject> topologyObjects) throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing processDeletes");
        }
        if (topologyObjects == null || topologyObjects.isEmpty()) {
            // A null or empty collection is reported through log.exception before the loop.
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
             // Workspace networks never have their topology node deleted here.
             if (topObject instanceof Network) {
                Network network = (Network) topObject;
                if (!network.getIsWorkspaceNetwork()) {
                    nodes.add(topObject);
                }

            }
            if (topObject instanceof NetworkNode) {
                NetworkNode node = (NetworkNode) topObject;
                if (node.getNetwork() != null) {
                    // A network node is deleted only when its network is set, is not a workspace
                    // network, and its admin state is not PLANNED.
                    if (!node.getNetwork().getIsWorkspaceNetwork() && !InventoryState.PLANNED.equals(node.getAdminState()))
                    {
                        nodes.add(topObject);
                    }
                }
            }
            if (topObject instanceof Equipment) {
                nodes.add(topObject);
            }
            // Pipes are always treated as edges, with no state or workspace filter.
            if (topObject instanceof Pipe) {
                edges.add(topObject);

            }
            if (topObject instanceof NetworkEdge) {
                NetworkEdge edge = (NetworkEdge) topObject;
                if (edge.getNetwork() != null) {
                    boolean inPlannedState = InventoryState.PLANNED.equals(edge.getAdminState()) ? true : false;
                    // A network edge follows the same rule as a network node: its network must be
                    // set and not a workspace network, and the edge must not be PLANNED.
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
        // Nodes are deleted before edges. An empty list skips its manager call entirely.
        if (nodes.size() > 0) {
            manager.deleteTopologyNode(nodes);
        }
        if (edges.size() > 0) {
            manager.deleteTopologyEdge(edges);
        }
        // The policy check is not in a finally block here, so an exception from either delete
        // skips it.
        RequestPolicyHelper.checkPolicy();
    }

}
