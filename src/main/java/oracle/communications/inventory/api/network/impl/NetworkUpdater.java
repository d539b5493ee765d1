/*
 * Applies update requests to networks, network nodes, network edges, their relationship records
 * and network map profiles, using the inherited attach and updateEntity steps and the shared log.
 * Network, node and edge batches follow the same order: a duplicate-id check across the batch and
 * against stored rows, an early null return if FeedbackProviderImpl then reports errors, and then
 * field validation, attach and update for each item in turn. Relationship batches attach both ends
 * of each relationship before updating it, and skip the rest once errors exist. Most problems are
 * reported through log.error and collected for the request rather than thrown, so callers read
 * FeedbackProviderImpl.hasErrors() to learn whether a step failed. The physical-port checks stand
 * apart and confirm that each port exists and keeps its stored specification before its
 * characteristics are validated.
 */
package oracle.communications.inventory.api.network.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.entity.MapProfile;
import oracle.communications.inventory.api.entity.NetEdgeCustomObjectRel;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.NetNodeCustomNetworkAddressRel;
import oracle.communications.inventory.api.entity.NetNodeCustomObjectRel;
import oracle.communications.inventory.api.entity.NetNodeDeviceInterfaceRel;
import oracle.communications.inventory.api.entity.NetNodeEquipmentRel;
import oracle.communications.inventory.api.entity.NetNodeLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodeNetworkRel;
import oracle.communications.inventory.api.entity.NetNodePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodePhysicalPortRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEdgeSpecification;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkNodeSpecification;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.PartyNetworkNodeRel;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.InvalidBusinessInteractionException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Maintainer processing for updating {@link Network}, {@link NetworkEdge},
 * {@link NetworkNode} and other related entities.
 */


public class NetworkUpdater extends NetworkMaintainer {

    /**
     * Read once, when the instance is created, so a log level changed later has no effect on this
     * updater; every method below checks this flag before building its debug message.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /**
     * Returns the updated networks in input order, or null when the duplicate-id check leaves
     * errors pending. A network whose update throws an unexpected exception is logged and left out
     * of the list, while business-interaction and validation exceptions abort the whole call.
     */
    protected List<Network> updateNetwork(final Collection<Network> networks,
                                          final Collection<NetworkNode> ntwkNodes,
                                          final Collection<NetworkEdge> ntwkEdges) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetwork");
        }

        // Runs before any entity is touched so that a batch with a repeated or already-used id is
        // rejected as a whole rather than partly written.
        validateNetworkDuplicateIds(networks, "network.idDuplicated", "Network");
        // The duplicate check only logs, so this flag is the only way the method learns it failed;
        // null, not an empty list, tells the caller nothing was attempted.
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        final List<Network> results = new ArrayList<Network>();

        for (Network network : networks) {
            try {
                // Field problems are logged inside validateNetworkFields and do not stop this
                // network from being attached and updated.
                validateNetworkFields(network);
                if (network instanceof ServiceNetwork) {
                    ServiceNetwork serviceNetwork = (ServiceNetwork)network;
                    validateServiceNetwork(serviceNetwork);
                    // A serial below 1 counts as unset, so 0 or a negative value is replaced by
                    // the next number for the network's connectivity function name, while a serial
                    // of 1 or more is kept as given.
                    if (serviceNetwork.getSerial() < 1) {
                        //Assign a serial number when none has been set yet
                        int serialNumber = getNextSerialNumber(serviceNetwork.getConnectivityFunction().getName());
                        serviceNetwork.setSerial(serialNumber);
                    }
                }
                // The attached copy replaces the loop variable, so every later step, including the
                // specification swap and the final update, works on the attached network.
                network = attach(network);
                // A given specification is swapped for its attached copy; with none, the network
                // is flagged as having no specification instead.
                if (network.getSpecification() != null) {
                    NetworkSpecification spec = attach(network.getSpecification());
                    network.setSpecification(spec);
                }
                else {
                    network.setNoSpec(true);
                }

                Set<NetworkNode> networkNodes = new HashSet<NetworkNode>();
                networkNodes = network.getNetworkNodes();
                // Nodes reached through the network are attached and updated here, each with its
                // specification attached first, before the network itself is updated.
                if (networkNodes != null) {
                    for (NetworkNode node : networkNodes) {
                        node = attach(node);
                        if (node.getSpecification() != null) {
                            NetworkNodeSpecification spec = attach(node.getSpecification());
                            node.setSpecification(spec);
                        }
                        node = updateEntity(node);
                    }
                }

                List<NetworkEdge> networkEdges = new ArrayList<NetworkEdge>();
                networkEdges = network.getNetworkEdges();
                // Edges get the same treatment as nodes: attach the edge, attach and set its
                // specification when present, then update it.
                if (networkEdges != null) {
                    for (NetworkEdge ntwkEdge : networkEdges) {
                        ntwkEdge = attach(ntwkEdge);
                        if (ntwkEdge.getSpecification() != null) {
                            NetworkEdgeSpecification spec =
                                attach(ntwkEdge.getSpecification());
                            ntwkEdge.setSpecification(spec);
                        }
                        ntwkEdge = updateEntity(ntwkEdge);
                    }
                }
                // The network is updated last, after its nodes and edges, and only this result
                // goes into the returned list.
                network = updateEntity(network);
                results.add(network);
            }
            catch (InvalidBusinessInteractionException biException) {
                throw biException;
            }
            catch (ValidationException validationException) {
                throw validationException;
            }
            catch (Exception e) {
                // Uses the network's name in the message; this network is not added to the
                // results.
                log.error("network.updateError", e, network.getName());
            }
            finally {
            }
        }
        return results;
    }

    /**
     * Logs an error for each edge whose id is already held by a stored edge with a different oid,
     * and for each id repeated within the batch; it never returns a value, so callers check
     * FeedbackProviderImpl afterwards.
     */
    protected void validateNetworkEdgeDuplicateIds(final Collection<NetworkEdge> networkEdges, final String msg,
                                              final String param) throws ValidationException {
        if (Utils.isEmpty(networkEdges))
            return;
        final HashSet<String> idSet = new HashSet<String>();

        Collection<NetworkEdge> ntwkConnList = null;
        // One finder serves every lookup in the loop and is closed in the finally block even if a
        // lookup throws.
        final Finder f = PersistenceHelper.makeFinder();
        try {
        for (final NetworkEdge networkEdge : networkEdges) {
            // A null edge is logged and skipped before the batch-duplicate step, so it never
            // reaches idSet.
            if (networkEdge == null) {
                log.error("networkEdge.isNull", "NetworkEdge");
                continue;
            }
            else {
                if (networkEdge.getId() != null) {
                    ntwkConnList = f.findById(NetworkEdge.class, networkEdge.getId());
                    if (!Utils.isEmpty(ntwkConnList)) {
                        // A stored row with the same oid is the edge itself and is passed over;
                        // the first row with another oid logs a duplicate and ends the scan, so at
                        // most one such error is logged per edge.
                        for (NetworkEdge ntwkConn : ntwkConnList) {
                            if (ntwkConn.getOid().equalsIgnoreCase(networkEdge.getOid()))
                                continue;
                            else {
                                log.error("networkEdge.networkEdgeDuplicate", "The id already exists : " +
                                          ntwkConn.getId());
                                break;
                            }
                        }
                    }
                }
            }
            // HashSet.add returns false on a repeat, so with ids E1, E2, E1 only the third edge
            // logs the batch duplicate; edges with a null id also share one slot, so a second null
            // id is reported the same way.
            if (!idSet.add(networkEdge.getId()))
                log.error(msg, param, networkEdge.getId());
        }
        }
        finally {
            f.close();
        }
    }

    /**
     * Same checks as the edge version, for nodes: a clash with a stored node of another oid, or an
     * id repeated inside the batch, is logged, and callers gate on FeedbackProviderImpl
     * afterwards.
     */
    protected void validateNetworkNodeDuplicateIds(final Collection<NetworkNode> networkNodes, final String msg,
                                              final String param) throws ValidationException {
        if (Utils.isEmpty(networkNodes))
            return;
        final HashSet<String> idSet = new HashSet<String>();

        Collection<NetworkNode> ntwkNodeList = null;
        // The finder is created before the try, so it always exists when the finally block closes
        // it.
        final Finder f = PersistenceHelper.makeFinder();
        try {
        for (final NetworkNode networkNode : networkNodes) {
            if (networkNode == null) {
                log.error("networkNode.isNull", "NetworkNode");
                continue;
            }
            else {
                if (networkNode.getId() != null) {
                    ntwkNodeList = f.findById(NetworkNode.class, networkNode.getId());
                    if (!Utils.isEmpty(ntwkNodeList)) {
                        // Matching oids mean the stored row is this same node being updated; the
                        // first differing oid logs a duplicate and stops the scan.
                        for (NetworkNode ntwkNode : ntwkNodeList) {
                            if (ntwkNode.getOid().equalsIgnoreCase(networkNode.getOid()))
                                continue;
                            else {
                                log.error("networkNode.networkNodeDuplicate", "The id already exists : " +
                                          ntwkNode.getId());
                                break;
                            }
                        }
                    }
                }
            }
            // Reports the caller's message key and parameter for a repeated id, for example
            // networkNode.idDuplicated with NetworkNode.
            if (!idSet.add(networkNode.getId()))
                log.error(msg, param, networkNode.getId());
        }
        }
        finally {
            f.close();
        }
    }

    /**
     * Same duplicate-id rules as the node and edge versions, applied to networks, with one
     * difference: each network is checked inside its own try block.
     */
    protected void validateNetworkDuplicateIds(final Collection<Network> networks, final String msg,
                                               final String param) throws ValidationException {
        if (Utils.isEmpty(networks))
            return;
        final HashSet<String> idSet = new HashSet<String>();

        Collection<Network> ntwkList = null;
        final Finder f = PersistenceHelper.makeFinder();
        try {
        for (final Network network : networks) {
            // Any exception while checking one network is dropped without logging and the loop
            // continues with the next network.
            try {
                if (network == null) {
                    log.error("network.isNull", "Network");
                    continue;
                }
                else {
                    if (network.getId() != null) {
                        ntwkList = f.findById(Network.class, network.getId());
                        if (!Utils.isEmpty(ntwkList)) {
                            for (Network ntwk : ntwkList) {
                                if (ntwk.getOid().equalsIgnoreCase(network.getOid()))
                                    continue;
                                else {
                                    // Reports the id of the stored network that already holds it;
                                    // the break leaves any further stored matches unchecked.
                                    log.error("network.networkDuplicate", "The id already exists : " + ntwk.getId());
                                    break;
                                }
                            }
                        }
                    }
                }
                if (!idSet.add(network.getId()))
                    log.error(msg, param, network.getId());
            }
            catch (Exception e) {
            }
        }
        }
        finally {
            f.close();
        }
    }

    /**
     * Returns the updated nodes, or null when the duplicate-id check leaves errors pending; a node
     * whose update throws is logged by name and left out of the result.
     */
    protected List<NetworkNode> updateNetworkNodes(final Collection<NetworkNode> nodes) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetworkNodes");
        }

        final List<NetworkNode> results = new ArrayList<NetworkNode>();
        validateNetworkNodeDuplicateIds(nodes, "networkNode.idDuplicated", "NetworkNode");
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        for (NetworkNode node : nodes) {
            try {
                // Field problems are logged by validateNetworkNodeFields and do not prevent the
                // attach and update below.
                validateNetworkNodeFields(node);
                node = attach(node);
                node = updateEntity(node);
                results.add(node);
            }
            catch (Exception e) {
                log.error("node.updateError", e, " Error updating :" + node.getName());
            }
            finally {
            }
        }
        return results;
    }

    /**
     * Edge counterpart of updateNetworkNodes: null on pending duplicate-id errors, otherwise each
     * edge is validated, attached and updated, and failures are logged and skipped.
     */
    protected List<NetworkEdge> updateNetworkEdges(final Collection<NetworkEdge> edges) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetworkEdges");
        }

        final List<NetworkEdge> results = new ArrayList<NetworkEdge>();
        validateNetworkEdgeDuplicateIds(edges, "networkEdge.idDuplicated", "NetworkEdge");
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        for (NetworkEdge edge : edges) {
            try {
                validateNetworkEdgeFields(edge);
                edge = attach(edge);
                edge = updateEntity(edge);
                results.add(edge);
            }
            catch (Exception e) {
                log.error("edge.updateError", e, edge.getName());
            }
            finally {
            }
        }
        return results;
    }

    /**
     * Checks that the properties of a Network meet the minimum requirements
     * for creation.  Start date and id are required.  End date cannot be before start date.
     * @param network network
     */

    protected void validateNetworkFields(final Network network) {

        if (debugEnabled) {
            log.debug("", "Executing validateNetworkFields");
        }

        try {

            // The null report is made inside the try, so its outcome is handled by the catch below
            // rather than reaching the caller.
            if (network == null) {
                log.validationException("network.isNull", new IllegalArgumentException());
            }
            //-- the isPersistent check must be done before the rest of the
            //-- validation check take place.
            if (isPersistent(network)) {
                return;
            }

            // Without a start date the end-date and id checks are skipped, so at most this one
            // error is reported for such a network.
            if (network.getValidFor().getStartDate() == null) {
                log.validationException("network.startDateIsNull", new IllegalArgumentException());
                return;
            }
            else if (network.getValidFor().getEndDate() != null) {
                // A range starting on day 10 and ending on day 5 is reported; an end equal to the
                // start is not treated as earlier by this check.
                if (Utils.earlierThan(network.getValidFor().getEndDate(), network.getValidFor().getStartDate())) {
                    log.validationException("network.endDateBeforeError", new IllegalArgumentException());
                }
            }
            if (Utils.isEmpty(network.getId())) {
                log.validationException("network.idRequired", new IllegalArgumentException());
            }
        }
        catch (ValidationException e) {
            // The method declares no checked exception, so validation problems only reach the
            // caller through this log entry.
            log.error("network.validateError", e);
        }
    }

    /**
     * Applies the network rules to a node: a stored node is accepted as is, otherwise a start
     * date, an end not before the start, and an id are required.
     */
    protected void validateNetworkNodeFields(final NetworkNode networkNode) {

        if (debugEnabled) {
            log.debug("", "Executing validateNetworkNodeFields");
        }

        try {
            if (networkNode == null) {
                log.validationException("networkNode.isNull", new IllegalArgumentException());
            }

            if (isPersistent(networkNode)) {
                return;
            }

            if (networkNode.getValidFor().getStartDate() == null) {
                log.validationException("networkNode.startDateIsNull", new IllegalArgumentException());
                return;
            }
            else if (networkNode.getValidFor().getEndDate() != null) {
                if (Utils.earlierThan(networkNode.getValidFor().getEndDate(),
                                      networkNode.getValidFor().getStartDate())) {
                    log.validationException("networkNode.endDateBeforeError", new IllegalArgumentException());
                }
            }
            if (Utils.isEmpty(networkNode.getId())) {
                log.validationException("networkNode.idRequired", new IllegalArgumentException());
            }
        }
        catch (Exception e) {
            // Catches Exception, not only ValidationException, so any runtime failure during these
            // checks is also logged instead of propagating.
            log.error("networkNode.validateError", e);
        }
    }

    /**
     * Edge version of the field checks, with the same order: persistence first, then start date,
     * end date and id, with every failure logged rather than thrown.
     */
    protected void validateNetworkEdgeFields(final NetworkEdge networkEdge) {

        if (debugEnabled) {
            log.debug("", "Executing validateNetworkEdgeFields");
        }

        try {
            if (networkEdge == null) {
                log.validationException("networkEdge.isNull", new IllegalArgumentException());
            }

            if (isPersistent(networkEdge)) {
                return;
            }

            if (networkEdge.getValidFor().getStartDate() == null) {
                log.validationException("networkEdge.startDateIsNull", new IllegalArgumentException());
                return;
            }
            else if (networkEdge.getValidFor().getEndDate() != null) {
                if (Utils.earlierThan(networkEdge.getValidFor().getEndDate(),
                                      networkEdge.getValidFor().getStartDate())) {
                    log.validationException("networkEdge.endDateBeforeError", new IllegalArgumentException());
                }
            }
            if (Utils.isEmpty(networkEdge.getId())) {
                log.validationException("networkEdge.idRequired", new IllegalArgumentException());
            }
        }
        catch (Exception e) {
            log.error("networkEdge.validateError", e);
        }
    }


    /**
     * Checks each port in turn; a port's specification is refreshed and its characteristics
     * validated only when the port exists, has a specification and that specification matches the
     * stored one.
     */
    protected void validateUpdatePhysicalPorts(final Collection<PhysicalPort> ppList) throws ValidationException {
        // An empty or null list is logged, and the error check below then ends the method before
        // the loop.
        if (Utils.isEmpty(ppList)) {
            log.error("equipment.physicalPortListIsNull");
        }
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }
        for (PhysicalPort pp : ppList) {
            if (validatePhysicalPortExists(pp)) {
                if (pp.getSpecification() != null) {
                    if (validatePhysicalPortSpec(pp)) {
                        pp.setSpecification(refresh(pp.getSpecification()));
                        // Characteristic validation runs after the refresh so it sees the current
                        // specification rather than the one supplied with the request.
                        getCharacteristicManager().validate((CharacteristicExtensible)pp);
                    }
                }
            }
        }
    }

    /**
     * Returns false only when both the stored and the incoming port have a specification and they
     * differ; if either side has none, the port passes.
     */
    protected boolean validatePhysicalPortSpec(final PhysicalPort pp) throws ValidationException {
        Finder f = null;
        try {
            f = PersistenceHelper.makeFinder();
            // Loads the stored port, as opposed to the one passed in, so the two specifications
            // can be compared.
            PhysicalPort nmPp = f.findNonManagedEntity(pp);
            if (nmPp == null) {
                log.validationException("equipment.physicalPortNotFoundById", new IllegalArgumentException(), pp.getId());
            }
            if (nmPp.getSpecification() != null && pp.getSpecification() != null) {
                // Stored specification A and incoming B logs equipment.specUpdateProhibited with
                // both names and the port's display info, and returns false, so the caller skips
                // the refresh and characteristic validation.
                if (!nmPp.getSpecification().equals(pp.getSpecification())) {
                    log.error("equipment.specUpdateProhibited",
                                  nmPp.getSpecification().getName(),
                                  pp.getSpecification().getName(),
                                  pp.getDisplayInfo());
                    return false;
                }
                return true;
            }
            else {
                return true;
            }
        }
        finally {
            if (f != null) {
                f.close();
            }
        }
    }
    
    /**
     * Returns true only for a non-null port with a non-empty id that a lookup by id finds among
     * stored ports; each failing case logs its own error and returns false.
     */
    protected boolean validatePhysicalPortExists(final PhysicalPort pp) throws ValidationException {
        if (pp == null) {
            log.error("equipment.isNull", "PhysicalPort");
            return false;
        }
        if (Utils.isEmpty(pp.getId())) {
            log.error("equipment.idRequired", "PhysicalPort");
            return false;
        }
        // The finder is created inside the try, so the finally block checks it for null before
        // closing it.
        Finder f = null;
        try {
            f = PersistenceHelper.makeFinder();
            Collection<PhysicalPort> ppList = f.findById(PhysicalPort.class, pp.getId());
            if (Utils.isEmpty(ppList)) {
                log.error("equipment.physicalPortNotFoundById", pp.getId());
                return false;
            }
            return true;
        }
        finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Each relationship has its edge and custom object attached before the relationship itself is
     * updated; updated relationships are returned in input order.
     */
    protected List<NetEdgeCustomObjectRel>
        updateNetEdgeCustomObjectRel(final Collection<NetEdgeCustomObjectRel> netConnCustomObjectRels) throws
                                                                                                               ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetEdgeCustomObjectRel");
        }

        // Applies to the collection only; individual null relationships are not checked here.
        Utils.checkNull(netConnCustomObjectRels, log, "", "netConnCustomObjectRels == null");

        final List<NetEdgeCustomObjectRel> updatedRels = new ArrayList<NetEdgeCustomObjectRel>();
        for (NetEdgeCustomObjectRel netConnCustomObjectRel : netConnCustomObjectRels) {
            // Once errors are reported, every remaining relationship is passed over without an
            // attach or update, and only those updated earlier are returned.
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
                attach(netConnCustomObjectRel.getNetworkEdge());
                attach(netConnCustomObjectRel.getCustomObject());
                netConnCustomObjectRel = updateEntity(netConnCustomObjectRel);
                updatedRels.add(netConnCustomObjectRel);
            }
            catch (Exception e) {
                log.error("netConnCustomObjectRel.updateError", e);
            }
            finally {
            }
        }
        return updatedRels;
    }

    /**
     * Same pattern for edge-to-pipe relationships: attach the edge and the pipe, update the
     * relationship, and stop doing work once errors are reported.
     */
    protected List<NetEdgePipeRel>
        updateNetEdgePipeRel(final Collection<NetEdgePipeRel> netConnPipeRels) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetEdgePipeRel");
        }

        Utils.checkNull(netConnPipeRels, log, "", "netConnPipeRels == null");

        final List<NetEdgePipeRel> updatedRels = new ArrayList<NetEdgePipeRel>();
        for (NetEdgePipeRel netConnPipeRel : netConnPipeRels) {
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
                attach(netConnPipeRel.getNetworkEdge());
                attach(netConnPipeRel.getPipe());
                netConnPipeRel = updateEntity(netConnPipeRel);
                updatedRels.add(netConnPipeRel);
            }
            catch (Exception e) {
                log.error("netConnPipeRel.updateError", e);
            }
            finally {
            }
        }
        return updatedRels;
    }

    /**
     * Attaches the node and the logical device, then updates the relationship; failures are
     * logged, and remaining items are skipped once errors exist.
     */
    protected List<NetNodeLogicalDeviceRel> updateNetNodeLogicalDeviceRel(final Collection<NetNodeLogicalDeviceRel> netNodeLogicalDeviceRels) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetNodeLogicalDeviceRel");
        }

        Utils.checkNull(netNodeLogicalDeviceRels, log, "", "netNodeLogicalDeviceRels == null");

        final List<NetNodeLogicalDeviceRel> updatedRels = new ArrayList<NetNodeLogicalDeviceRel>();
        for (NetNodeLogicalDeviceRel netNodeLogicalDeviceRel : netNodeLogicalDeviceRels) {
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
            attach(netNodeLogicalDeviceRel.getNetworkNode());            
            attach(netNodeLogicalDeviceRel.getLogicalDevice());
            netNodeLogicalDeviceRel = updateEntity(netNodeLogicalDeviceRel);
            updatedRels.add(netNodeLogicalDeviceRel);
            }
            catch (Exception e) {
                log.error("netNodeLogicalDeviceRel.updateError", e);
            }
            finally {
            }
        }
        return updatedRels;
    }

    /**
     * Node-to-physical-device version of the pattern: both ends attached, then the relationship
     * updated and collected.
     */
    protected List<NetNodePhysicalDeviceRel> updateNetNodePhysicalDeviceRel(final Collection<NetNodePhysicalDeviceRel> netNodePhysicalDeviceRels) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetNodePhysicalDeviceRel");
        }

        Utils.checkNull(netNodePhysicalDeviceRels, log, "", "netNodePhysicalDeviceRels == null");

        final List<NetNodePhysicalDeviceRel> updatedRels = new ArrayList<NetNodePhysicalDeviceRel>();
        for (NetNodePhysicalDeviceRel netNodePhysicalDeviceRel : netNodePhysicalDeviceRels) {
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
            attach(netNodePhysicalDeviceRel.getNetworkNode());
            attach(netNodePhysicalDeviceRel.getPhysicalDevice());
            netNodePhysicalDeviceRel = updateEntity(netNodePhysicalDeviceRel);
            updatedRels.add(netNodePhysicalDeviceRel);
            }
            catch (Exception e) {
                log.error("netNodePhysicalDeviceRel.updateError", e);
            }
            finally {
            }
        }
        return updatedRels;
    }
    
    /**
     * Node-to-device-interface version: the node and the interface are attached before the
     * relationship is updated.
     */
    protected List<NetNodeDeviceInterfaceRel> updateNetNodeDeviceInterfaceRel(final Collection<NetNodeDeviceInterfaceRel> netNodeDeviceInterfaceRels) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetNodeDeviceInterfaceRel");
        }

        Utils.checkNull(netNodeDeviceInterfaceRels, log, "", "netNodeDeviceInterfaceRels == null");

        final List<NetNodeDeviceInterfaceRel> updatedRels = new ArrayList<NetNodeDeviceInterfaceRel>();
        for (NetNodeDeviceInterfaceRel netNodeDeviceInterfaceRel : netNodeDeviceInterfaceRels) {
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
                attach(netNodeDeviceInterfaceRel.getNetworkNode());
                attach(netNodeDeviceInterfaceRel.getDeviceInterface());
                netNodeDeviceInterfaceRel = updateEntity(netNodeDeviceInterfaceRel);
                updatedRels.add(netNodeDeviceInterfaceRel);
            }
            catch (Exception e) {
                log.error("netNodeDeviceInterfaceRel.updateError", e);
            }
            finally {
            }
        }
        return updatedRels;
    }

    /**
     * Node-to-equipment version: the node and the equipment are attached, then the relationship is
     * updated and added to the result.
     */
    protected List<NetNodeEquipmentRel> updateNetNodeEquipmentRel(final Collection<NetNodeEquipmentRel> netNodeEquipmentRels) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetNodeEquipmentRel");
        }

        Utils.checkNull(netNodeEquipmentRels, log, "", "netNodeEquipmentRels == null");

        final List<NetNodeEquipmentRel> updatedRels = new ArrayList<NetNodeEquipmentRel>();
        for (NetNodeEquipmentRel netNodeEquipmentRel : netNodeEquipmentRels) {
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
                attach(netNodeEquipmentRel.getNetworkNode());
                attach(netNodeEquipmentRel.getEquipment());
                netNodeEquipmentRel = updateEntity(netNodeEquipmentRel);
                updatedRels.add(netNodeEquipmentRel);
            }
            catch (Exception e) {
                log.error("netNodeEquipmentRel.updateError", e);
            }
            finally {
            }
        }
        return updatedRels;
    }


    /**
     * Node-to-physical-port version: the node and the port are attached before the relationship is
     * updated.
     */
    protected List<NetNodePhysicalPortRel> updateNetNodePhysicalPortRel(final Collection<NetNodePhysicalPortRel> netNodePhysicalPortRels) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetNodePhysicalPortRel");
        }

        Utils.checkNull(netNodePhysicalPortRels, log, "", "netNodePhysicalPortRels == null");

        final List<NetNodePhysicalPortRel> updatedRels = new ArrayList<NetNodePhysicalPortRel>();
        for (NetNodePhysicalPortRel netNodePhysicalPortRel : netNodePhysicalPortRels) {
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
            attach(netNodePhysicalPortRel.getNetworkNode());
            attach(netNodePhysicalPortRel.getPhysicalPort());
            netNodePhysicalPortRel = updateEntity(netNodePhysicalPortRel);
            updatedRels.add(netNodePhysicalPortRel);
            }
            catch (Exception e) {
                log.error("netNodePhysicalPortRel.updateError", e);
            }
            finally {
            }
        }
        return updatedRels;
    }


    /**
     * Attaches the party first and then the node, the reverse of the node-first order used by most
     * of the other relationship methods.
     */
    protected List<PartyNetworkNodeRel> updatePartyNetworkNodeRel(
            final Collection<PartyNetworkNodeRel> partyNetworkNodeRels) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updatePartyNetworkNodeRel");
        }

        Utils.checkNull(partyNetworkNodeRels, log, "", "PartyNetworkNodeRels == null");

        final List<PartyNetworkNodeRel> updatedRels = new ArrayList<PartyNetworkNodeRel>();
        for (PartyNetworkNodeRel partyNetworkNodeRel : partyNetworkNodeRels) {
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
                attach(partyNetworkNodeRel.getParty());
                attach(partyNetworkNodeRel.getNetworkNode());
                partyNetworkNodeRel = updateEntity(partyNetworkNodeRel);
                updatedRels.add(partyNetworkNodeRel);
            }
            catch (Exception e) {
                log.error("PartyNetworkNodeRel.updateError", e);
            }
            finally {
            }
        }
        return updatedRels;
    }

    /**
     * Node-to-custom-object version: both ends attached, relationship updated, and errors cause
     * the remaining items to be skipped.
     */
    protected List<NetNodeCustomObjectRel>
        updateNetNodeCustomObjectRel(final Collection<NetNodeCustomObjectRel> netNodeCustomObjectRels) throws
                                                                                                               ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetNodeCustomObjectRel");
        }

        Utils.checkNull(netNodeCustomObjectRels, log, "", "netNodeCustomObjectRels == null");

        final List<NetNodeCustomObjectRel> updatedRels = new ArrayList<NetNodeCustomObjectRel>();
        for (NetNodeCustomObjectRel netNodeCustomObjectRel : netNodeCustomObjectRels) {
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
                attach(netNodeCustomObjectRel.getNetworkNode());
                attach(netNodeCustomObjectRel.getCustomObject());
                netNodeCustomObjectRel = updateEntity(netNodeCustomObjectRel);
                updatedRels.add(netNodeCustomObjectRel);
            }
            catch (Exception e) {
                log.error("netNodeCustomObjectRel.updateError", e);
            }
            finally {
            }
        }
        return updatedRels;
    }

    /**
     * Attaches the custom network address before the node; failures are logged under a
     * network-level message key rather than one named after the relationship.
     */
    protected List<NetNodeCustomNetworkAddressRel>
        updateNetNodeCustomNetworkAddressRel(final Collection<NetNodeCustomNetworkAddressRel> netNodeCustomNetworkAddressRels) throws
                                        ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetNodeCustomNetworkAddressRel");
        }

        Utils.checkNull(netNodeCustomNetworkAddressRels, log, "", "netNodeCustomNetworkAddressRels == null");

        final List<NetNodeCustomNetworkAddressRel> updatedRels = new ArrayList<NetNodeCustomNetworkAddressRel>();
        for (NetNodeCustomNetworkAddressRel netNodeCustomNetworkAddressRel : netNodeCustomNetworkAddressRels) {
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
                attach(netNodeCustomNetworkAddressRel.getCustomNetworkAddress());
                attach(netNodeCustomNetworkAddressRel.getNetworkNode());
                netNodeCustomNetworkAddressRel = updateEntity(netNodeCustomNetworkAddressRel);
                updatedRels.add(netNodeCustomNetworkAddressRel);
            }
            catch (Exception e) {
                log.error("network.updateNetNodeForCustomNetworkAddress", e);
            }
            finally {
            }
        }
        return updatedRels;
    }


    /**
     * Node-to-network version: the node and the network are attached, then the relationship is
     * updated and collected.
     */
    protected List<NetNodeNetworkRel>
        updateNetNodeNetworkRel(final Collection<NetNodeNetworkRel> netNodeNetworkRels) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetNodeNetworkRel");
        }

        Utils.checkNull(netNodeNetworkRels, log, "", "netNodeNetworkRels == null");

        final List<NetNodeNetworkRel> updatedRels = new ArrayList<NetNodeNetworkRel>();
        for (NetNodeNetworkRel netNodeNetworkRel : netNodeNetworkRels) {
            if (FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            try {
                attach(netNodeNetworkRel.getNetworkNode());
                attach(netNodeNetworkRel.getNetwork());
                netNodeNetworkRel = updateEntity(netNodeNetworkRel);
                updatedRels.add(netNodeNetworkRel);
            }
            catch (Exception e) {
                log.error("netNodeNetworkRel.updateError", e);
            }
            finally {
            }
        }
        return updatedRels;
    }
    
    /**
     * Wraps a single profile in a list so the result has the same shape as the batch methods;
     * returns null if errors were already reported before the call.
     */
    protected List<MapProfile> updateNetworkMapProfile(MapProfile mapProfile) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateNetworkMapProfile");
        }


        List <MapProfile> mapProfileList = new ArrayList<MapProfile>();

        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        
        try {
            // Validation runs before the attach, and a failure logged there does not by itself
            // stop the update.
            validateNetworkMapProfileFields(mapProfile);
            mapProfile = attach(mapProfile);
            mapProfile = updateEntity(mapProfile);
            mapProfileList.add(mapProfile);
        }
        catch (Exception e) {
            // The message carries the profile's oid, and the returned list stays empty when the
            // update fails.
            log.error("networkMapProfile.updateError", e, " Error updating map profile :" + mapProfile.getOid());
        }
        finally {
            // Runs in finally, so the request policy check happens after both a successful update
            // and a logged failure.
            RequestPolicyHelper.checkPolicy();
        }
        return mapProfileList;
    }

}
