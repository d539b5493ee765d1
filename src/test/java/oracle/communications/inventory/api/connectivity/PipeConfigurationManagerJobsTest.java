/*
 * Drives the pipe configuration manager through the life of a trail's configuration. It creates,
 * completes and deletes versions, lays the Transport group over pipes, and reorders, deletes,
 * unassigns and reassigns enablement items. It also assigns equipment at an end, automates
 * allocation through a rule and refers a resource from an item. trail() builds the configuration
 * specification, the trail, three pipes and equipment; firstVersion, laidOver, enabledOver and
 * complete each build on the one before and commit, and callers reload what they return through
 * connect. The fields hold what the latest trail() call made, except pipes, which only grows, and
 * results are read as the ordered names of the pipes the enablement items refer to.
 */
package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.api.configuration.ConfigurationJobTestSupport;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.inventory.api.topology.PathSegment;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the pipe configuration manager: a trail ("prefix-T") laid out over the pipes
 * "prefix-1" to "prefix-3", with equipment "prefix-eq" for its termination points.
 */
class PipeConfigurationManagerJobsTest extends ConfigurationJobTestSupport {

    private final PipeConfigurationManager manager = PersistenceHelper.makePipeConfigurationManager();

    /**
     * The configuration specification that firstVersion hands to the manager; each trail() call
     * replaces it.
     */
    private InventoryConfigurationSpec root;
    private Pipe trail;
    /**
     * This list is never cleared, so a second trail() call in the same test appends its three
     * pipes after the first three, at indices 3 to 5.
     */
    private final List<Pipe> pipes = new ArrayList<Pipe>();
    private Equipment equipment;

    /** A trail whose configuration has a Transport group for pipes and an originating termination group. */
    private void trail(String prefix) throws Exception {
        root = configSpec(prefix, ConfigurationType.CONFIG, PipeConfigurationVersion.class);
        // Both item specifications are of the assignment option type. Transport is then allowed
        // the pipe specification, and the originating termination the equipment specification.
        InventoryConfigurationSpec transport = configSpec("Transport", ConfigurationType.ITEM, PipeConfigurationItem.class);
        transport.setItemOptionType(ConfigItemOptionType.ASSIGNMENT);
        InventoryConfigurationSpec originating = configSpec("Termination(Originating)", ConfigurationType.ITEM, PipeConfigurationItem.class);
        originating.setItemOptionType(ConfigItemOptionType.ASSIGNMENT);
        // Both items are related under the root before the root is tied to the trail
        // specification.
        configurationManager.relateConfigSpec(root, transport, 1, 1);
        configurationManager.relateConfigSpec(root, originating, 1, 1);
        PipeSpecification trailSpec = createSpecification(PipeSpecification.class, prefix + " trail");
        PipeSpecification pipeSpec = createSpecification(PipeSpecification.class, prefix + " pipe");
        allow(transport, pipeSpec);
        configures(trailSpec, root);
        EquipmentSpecification equipmentSpec = createSpecification(EquipmentSpecification.class, prefix + " equipment");
        allow(originating, equipmentSpec);
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        List<Pipe> made = new ArrayList<Pipe>();
        // The trail id comes first, so in the list createPipes returns, index 0 is the trail and
        // indices 1 to 3 are the pipes, as the lines after the loop assume.
        for (String id : new String[] {"T", "1", "2", "3"}) {
            Pipe pipe = pipeManager.makePipe();
            pipe.setId(prefix + "-" + id);
            pipe.setName(prefix + "-" + id);
            // Only the trail gets the trail specification, which the root configures; the pipes
            // get the specification that Transport allows.
            pipe.setSpecification("T".equals(id) ? trailSpec : pipeSpec);
            // Every pipe, the trail included, is given a maximum of one trail path.
            pipe.setMaxTrailPaths(1);
            made.add(pipe);
        }
        made = pipeManager.createPipes(made);
        trail = made.get(0);
        pipes.addAll(made.subList(1, 4));
        EquipmentManager equipmentManager = PersistenceHelper.makeEquipmentManager();
        Equipment card = equipmentManager.makeEquipment();
        card.setId(prefix + "-eq");
        card.setName(prefix + "-eq");
        card.setSpecification(equipmentSpec);
        // createEquipment takes and returns a list, and the single stored card is kept.
        equipment = equipmentManager.createEquipment(Collections.singletonList(card)).get(0);
        // Errors are checked before the commit, so a failed setup stops here and not at a later
        // step.
        assertNoErrors();
        commitAndBegin();
    }

    private PipeConfigurationVersion firstVersion() throws Exception {
        // Creates the trail's version against the root specification, with null as the middle
        // argument.
        PipeConfigurationVersion version = (PipeConfigurationVersion) manager.createConfigurationVersion(connect(trail), null, connect(root));
        assertNoErrors();
        commitAndBegin();
        return version;
    }

    /** The trail's version with its Transport group over the given pipes. */
    private PipeConfigurationVersion laidOver(Pipe... over) throws Exception {
        PipeConfigurationVersion version = firstVersion();
        List<Pipe> connected = new ArrayList<Pipe>();
        for (Pipe pipe : over) {
            connected.add(connect(pipe));
        }
        // Each pipe is reconnected before being laid out, and the two trailing arguments are null.
        manager.addTransportItems(connect(version), connect(trail), connected, null, null);
        assertNoErrors();
        commitAndBegin();
        return version;
    }

    /** The trail's first version laid out over the pipe, its ends those of the pipe's channel. */
    private PipeConfigurationVersion enabledOver(Pipe pipe) throws Exception {
        PipeConfigurationVersion version = laidOver(pipe);
        // Takes the pipe assigned under the first enablement item; its A and Z ends become the
        // trail's ends in the update below.
        Pipe channel = manager.getAssignedPipes(manager.getEnabledByConfigItems(connect(version)).get(0)).get(0);
        // The channels are given as one inner list per pipe passed alongside; here that is a
        // single pipe with a single channel.
        List<List<Pipe>> channels = new ArrayList<List<Pipe>>();
        channels.add(new ArrayList<Pipe>(Arrays.asList(channel)));
        manager.updatePipeConfiguration(connect(version), connect(trail), new ArrayList<Pipe>(Arrays.asList(connect(pipe))),
                channels, ConnectivityUtils.getAEndPoint(channel), ConnectivityUtils.getZEndPoint(channel));
        assertNoErrors();
        commitAndBegin();
        return version;
    }

    private void complete(PipeConfigurationVersion version) throws Exception {
        // Approve, issue and complete run in that order, and each must return true before the next
        // one runs.
        assertTrue(manager.approveConfigurationVersion(connect(version)));
        assertTrue(manager.issueConfigurationVersion(connect(version)));
        assertTrue(manager.completeConfigurationVersion(connect(version)));
        assertNoErrors();
        commitAndBegin();
    }

    private List<String> names(List<Pipe> referenced) {
        List<String> names = new ArrayList<String>();
        for (Pipe pipe : referenced) {
            names.add(pipe.getName());
        }
        return names;
    }

    /**
     * Names come back in item order, and the tests compare them as ordered lists.
     */
    private List<String> transported(PipeConfigurationVersion version) throws Exception {
        return names(manager.getReferencedPipes(manager.getEnabledByConfigItems(connect(version))));
    }

    @Test
    void createsAVersionFromTheCompletedOneAndDeletesIt() throws Exception {
        trail("PCV");
        PipeConfigurationVersion first = firstVersion();
        complete(first);
        // The two-argument create builds the next version from the completed one, so it is
        // numbered 2.
        InventoryConfigurationVersion second = manager.createConfigurationVersion(connect(trail), null);
        assertNoErrors();
        commitAndBegin();
        assertEquals(2, second.getVersionNumber());
        assertEquals(2, manager.getEntityConfigurationVersions(connect(trail), null).size());
        // Deleting the second version leaves only the first, completed one.
        manager.deletePipeConfigurationVersion((PipeConfigurationVersion) connect(second));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList(first), manager.getEntityConfigurationVersions(connect(trail), null));
        // One version in progress at a time.
        manager.createConfigurationVersion(connect(trail), null);
        commitAndBegin();
        // The version created just above was committed while still in progress, so a second create
        // is refused with a ValidationException.
        assertThrows(ValidationException.class, () -> manager.createConfigurationVersion(connect(trail), null));
    }

    @Test
    void laysOutTheTransportItemsOfATrail() throws Exception {
        trail("PCL");
        PipeConfigurationVersion version = firstVersion();
        // Each pipe becomes a path segment typed as a pipe, and the order of the segments becomes
        // the layout order.
        ArrayList<PathSegment> segments = new ArrayList<PathSegment>();
        for (Pipe pipe : pipes) {
            PathSegment segment = new PathSegment();
            segment.setSegment(connect(pipe));
            segment.setSegmentTypeId(BusinessObjectType.PipeDao);
            segments.add(segment);
        }
        PathResultSet path = new PathResultSet();
        path.setPathSegments(segments);
        manager.addTrailPipeSegments(connect(version), connect(trail), path);
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("PCL-1", "PCL-2", "PCL-3"), transported(version));
        PipeConfigurationItem transport = manager.getTransportItem(connect(version));
        // The children are copied before reversing, so the item's own list is left untouched and
        // the reversed copy gives the new order.
        List<PipeConfigurationItem> reversed = new ArrayList<PipeConfigurationItem>(transport.getChildConfigItems());
        Collections.reverse(reversed);
        // The items take the order of the list given: PCL-3, PCL-2, PCL-1.
        manager.resortConfigurationItems(transport, reversed);
        commitAndBegin();
        assertEquals(Arrays.asList("PCL-3", "PCL-2", "PCL-1"), transported(version));
        // Reorders by pipes rather than by items: the second pipe, then the first, then the third.
        manager.resortConfigurationItemsForPipes(manager.getTransportItem(connect(version)),
                Arrays.asList(connect(pipes.get(1)), connect(pipes.get(0)), connect(pipes.get(2))));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("PCL-2", "PCL-1", "PCL-3"), transported(version));
        // A layout needs pipes to lay out.
        assertThrows(ValidationException.class,
                () -> manager.addTransportItems(connect(version), connect(trail), new ArrayList<Pipe>(), null, null));
    }

    @Test
    void deletesEnablementItems() throws Exception {
        trail("PCD");
        PipeConfigurationVersion version = laidOver(pipes.get(0), pipes.get(1), pipes.get(2));
        // Deletes the second enablement item, the one over PCD-2, which leaves the items over
        // PCD-1 and PCD-3 in their order.
        manager.deleteEnablementConfigItems(connect(version),
                Arrays.asList(manager.getEnabledByConfigItems(connect(version)).get(1)));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("PCD-1", "PCD-3"), transported(version));
    }

    @Test
    void unassignsAndReassignsTheEnablementOfTheNextVersion() throws Exception {
        trail("PCU");
        // The completed first version is enabled over PCU-1, and the next version is built from
        // it.
        complete(enabledOver(pipes.get(0)));
        PipeConfigurationVersion next = (PipeConfigurationVersion) manager.createConfigurationVersion(connect(trail), null);
        assertNoErrors();
        commitAndBegin();
        PipeConfigurationItem transport = manager.getTransportItem(connect(next));
        // The first child of Transport is the facility item, and its first child item leads to the
        // pipe assignment, which the new version carries as assigned.
        PipeConfigurationItem facility = transport.getChildConfigItems().get(0);
        PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) facility.getChildConfigItems().get(0).getToEntity();
        assertEquals(AssignmentState.ASSIGNED, assignment.getAdminState());
        // No commit is made between these steps, so the same assignment instance shows the state
        // going to pending unassign and back to assigned within the transaction.
        manager.unassignEnablementConfigItems(connect(next), transport, Arrays.asList(facility));
        assertNoErrors();
        assertEquals(AssignmentState.PENDING_UNASSIGN, assignment.getAdminState());
        manager.reassignEnablementConfigItems(connect(next), transport, Arrays.asList(facility));
        assertNoErrors();
        assertEquals(AssignmentState.ASSIGNED, assignment.getAdminState());
    }

    @Test
    void findsWhatEnablesATrail() throws Exception {
        trail("PCF");
        PipeConfigurationVersion version = laidOver(pipes.get(0), pipes.get(1));
        List<PipeConfigurationItem> enabledBy = manager.getEnabledByConfigItems(connect(version));
        assertEquals(2, enabledBy.size());
        // Asking with the version's Transport item gives the same items as asking with the version
        // alone.
        assertEquals(enabledBy, manager.getEnabledByConfigItems(connect(version), manager.getTransportItem(connect(version))));
        assertEquals(Arrays.asList("PCF-1", "PCF-2"), names(manager.getReferencedPipes(enabledBy)));
        // Each item has its own pipe: the pipe assigned under the second item is PCF-2.
        assertEquals(Arrays.asList("PCF-2"), names(manager.getAssignedPipes(enabledBy.get(1))));
        // The ends of a trail laid out over one pipe are those of the pipe's channel.
        trail("PCF2");
        // After the second trail() call the list still holds PCF-1 to PCF-3 first, so index 3 is
        // PCF2-1.
        PipeConfigurationVersion enabled = enabledOver(pipes.get(3));
        Pipe channel = manager.getAssignedPipes(manager.getEnabledByConfigItems(connect(enabled)).get(0)).get(0);
        // The trail's ends come back as a two-element list, with the A end before the Z end.
        assertEquals(Arrays.asList(ConnectivityUtils.getAEndPoint(channel), ConnectivityUtils.getZEndPoint(channel)),
                manager.getEnabledByPipeTPsForConfig(connect(enabled)));
        // Without a version there is nothing to look in.
        assertThrows(ValidationException.class, () -> manager.getEnabledByConfigItems(null));
    }

    @Test
    void assignsAndUnassignsEquipmentAtATerminationPoint() throws Exception {
        trail("PCA");
        PipeConfigurationVersion version = firstVersion();
        // The equipment is assigned at the trail's A end within the first version; the two nulls
        // are passed as they stand.
        PipeTerminationPoint end = ConnectivityUtils.getAEndPoint(connect(trail));
        List<ConsumableResource> resources = Arrays.asList((ConsumableResource) connect(equipment));
        manager.assignResourceToTerminationPoint(connect(version), end, resources, true, null, null);
        assertNoErrors();
        commitAndBegin();
        // One item is found for that end, and its assignment names the equipment.
        List<PipeConfigurationItem> items = manager.getEnabledByTerminationConfigItems(connect(version), connect(end), true);
        assertEquals(1, items.size());
        EquipmentAssignmentToPipeTerminationPoint assignment = (EquipmentAssignmentToPipeTerminationPoint) items.get(0).getToEntity();
        assertEquals(equipment, assignment.getResource());
        // After the equipment is unassigned, no item is left for the end.
        manager.unassignResourceToTerminationPoint(connect(version), connect(end), Arrays.asList((ConsumableResource) connect(equipment)));
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getEnabledByTerminationConfigItems(connect(version), connect(end), true).isEmpty());
    }

    @Test
    void allocatesATrailByTheRulesOfItsSpecification() throws Exception {
        trail("PCX");
        // A trail of this specification is laid out over the pipes its transport options allow.
        insteadOf(signature("void", "autoAllocateInvConfiguration", InventoryConfigurationVersion.class.getName()),
                "PCX lay out over allowed pipes", "def manager = extensionPointRuleContext.getTarget()\n"
                + "def version = ruleParameters[0]\n"
                + "def spec = manager.getConfigurationItemOptions(manager.getTransportItem(version))[0].getSpecification()\n"
                + "def pipes = " + PersistenceHelper.class.getName() + ".makeFinder().find(" + Pipe.class.getName()
                + ", 'o.specification = :s', ['s'] as String[], [spec] as Object[])\n"
                + "manager.addTransportItems(version, version.getConfigurable(), pipes.sort { it.name }, null, null)\n", "PCX");
        // The rule registered above under PCX replaces the automatic allocation. It takes the
        // specification of the first option of the Transport item, finds every pipe of that
        // specification, sorts them by name and lays them out; the name sort fixes the order
        // PCX-1, PCX-2, PCX-3 asserted below.
        PipeConfigurationVersion version = firstVersion();
        manager.automateConfiguration(connect(version));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("PCX-1", "PCX-2", "PCX-3"), transported(version));
    }

    @Test
    void refersAPipeFromAnItem() throws Exception {
        trail("PCR");
        PipeConfigurationVersion version = laidOver(pipes.get(0));
        PipeConfigurationItem item = manager.getEnabledByConfigItems(connect(version)).get(0);
        // Referring PCR-3 from the item over PCR-1 replaces the pipe the item refers to, so PCR-3
        // is the only pipe transported.
        manager.referResource(item, connect(pipes.get(2)));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("PCR-3"), transported(version));
        // Only pipes are referred to from a pipe configuration.
        manager.referResource(manager.getEnabledByConfigItems(connect(version)).get(0), connect(equipment));
        // Referring equipment from a pipe item records an error built from the key, the
        // equipment's name and "Pipe", rather than throwing.
        assertRecorded("consumer.resourceCannotBeAssigned", "PCR-eq", "Pipe");
    }
}
