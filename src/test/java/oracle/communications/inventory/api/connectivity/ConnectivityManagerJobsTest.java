/*
 * Exercises the ConnectivityManager jobs under JUnit 5, one test per group of jobs, and checks
 * their results after each commitAndBegin. Most tests start from created, which builds a
 * technology, a rate code, a connectivity function, a termination point spec, a packet pipe spec
 * and two network locations, and then has the manager create connectivities between those
 * locations. interfaces adds a device with ports at a location, and terminated assigns one such
 * port at each end of a new connectivity. The shared manager field and the rateCode field link the
 * helpers: created sets rateCode and interfaces reads it, so a test must call created before
 * interfaces. Each test passes its own three-letter prefix, so the BEGINS_WITH identifier searches
 * only match that test's connectivities.
 */
package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketNetworkConnectivity;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.FeedbackMessage;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.FlowInterfaceSpecification;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierManager;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierRange;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import org.junit.jupiter.api.Test;

/** The jobs of the connectivity manager, run as a caller runs them. */
class ConnectivityManagerJobsTest extends JobTestSupport {

    /**
     * One manager per test instance, used by every test and helper below except where a test makes
     * its own through PersistenceHelper.
     */
    private final ConnectivityManager manager = PersistenceHelper.makeConnectivityManager();

    /** The rate code of the connectivities that created made. */
    private RateCode rateCode;

    /**
     * The spec's instance type key picks the concrete class that makeConnectivity(spec) returns.
     * The no-argument form returns the base Connectivity class.
     */
    @Test
    void makesAConnectivityOfItsSpecificationsInstanceType() throws Exception {
        // The key is "instanceType." followed by the fully qualified class name. It is first
        // checked against the spec manager's keys for PipeSpecification, so a type that is not
        // registered fails here and not inside makeConnectivity.
        String instanceType = "instanceType." + PacketNetworkConnectivity.class.getName();
        List<String> keys = PersistenceHelper.makeSpecManager().getInstanceTypeKeysList(PipeSpecification.class);
        assertTrue(keys.contains(instanceType));
        PipeSpecification spec = createSpecification(PipeSpecification.class, "CMJ-packet");
        spec.setInstanceType(instanceType);
        // A fresh manager is made here instead of using the field. The assertion compares getClass
        // exactly, so a subclass of PacketNetworkConnectivity would fail.
        Connectivity connectivity = PersistenceHelper.makeConnectivityManager().makeConnectivity(spec);
        assertEquals(PacketNetworkConnectivity.class, connectivity.getClass());
        assertEquals(spec, connectivity.getSpecification());
        assertEquals(Connectivity.class, manager.makeConnectivity().getClass());
    }

    /** A network location with the code. */
    private static void createNetworkLocation(String code) throws Exception {
        LocationManager locations = PersistenceHelper.makeLocationManager();
        // The place specification is created only when the location manager has none, so calling
        // this helper twice in a run does not add a second "Property Location" specification.
        if (locations.getEntitySpecification() == null) {
            createSpecification(PlaceSpecification.class, "Property Location");
        }
        PropertyLocation location = locations.makePropertyLocation();
        // The one code serves as id, name and network location code. created passes the code to
        // createConnectivity as an endpoint, and interfaces finds the location by id with it.
        location.setId(code);
        location.setName(code);
        location.setNetworkLocationCode(code);
        location.setLatitude("52.37");
        location.setLongitude("4.89");
        PersistenceHelper.makePersistenceManager().createEntity(location);
    }

    /**
     * Creates count packet network connectivities from network location name + "A" to name + "Z",
     * of a rate code valid for facilities, and commits them.
     */
    private List<Connectivity> created(String name, int count) throws Exception {
        // Builds the reference data in dependency order: technology, then the rate code that lists
        // it, then the function that uses the rate code. Each object is replaced by the instance
        // createEntity returns before the next one refers to it.
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        Technology ethernet = PersistenceHelper.makeEntity(Technology.class);
        ethernet.setName(name + " Ethernet");
        ethernet = store.createEntity(ethernet);
        // Overwrites the shared rateCode field. interfaces gives every port this rate code, so
        // ports match the connectivities of the last created call in the test.
        rateCode = PersistenceHelper.makeEntity(RateCode.class);
        rateCode.setName(name + " GigE");
        rateCode.getTechnologies().add(ethernet);
        rateCode.setNominalBitRate(new BigDecimal("1000000000"));
        // The unit is looked up by id "bps". iterator().next() throws NoSuchElementException if no
        // such unit exists.
        rateCode.setNominalBitRateUoM(PersistenceHelper.makeFinder().findById(UnitOfMeasure.class, "bps").iterator().next());
        rateCode = store.createEntity(rateCode);
        ConnectivityFunction function = PersistenceHelper.makeEntity(ConnectivityFunction.class);
        function.setName(name + " NNI");
        function.setRateCode(rateCode);
        function = store.createEntity(function);
        // A termination point spec of the same rate code, marked valid for facilities, as the
        // javadoc above requires.
        SignalTerminationPointSpecification ttp = createSpecification(SignalTerminationPointSpecification.class, name + " TTP");
        ttp.setRateCode(rateCode);
        ttp.setIsValidForFacility(true);
        PipeSpecification spec = createSpecification(PipeSpecification.class, name + " spec");
        // The packet classification and the PacketNetworkConnectivity instance type make
        // makeConnectivity return a NetworkConnectivity, which the cast of the template relies on.
        spec.setConnectivityClassification(ConnectivityClassificationType.PACKET);
        spec.setInstanceType("instanceType." + PacketNetworkConnectivity.class.getName());
        createNetworkLocation(name + "A");
        createNetworkLocation(name + "Z");
        // The specs, locations and reference entities are committed before the template refers to
        // them.
        commitAndBegin();
        NetworkConnectivity template = (NetworkConnectivity) manager.makeConnectivity(spec);
        template.setTechnology(ethernet);
        template.setRateCode(rateCode);
        template.setConnectivityFunction(function);
        // Location-based identifiers are built as A code / Z code / rate code name / function name
        // / serial. With name "CMF" and count 2 the results are "CMFA / CMFZ / CMF GigE / CMF NNI
        // / 1" and ".../ 2".
        template.setIdentifierFormat(ConnectivityIdentifierFormat.LOCATION_BASED);
        template.setName(name + " uplink");
        // The endpoints are passed as the network location codes made just above. The result holds
        // count connectivities in creation order.
        List<Connectivity> made = manager.createConnectivity(template, name + "A", name + "Z", count, true);
        assertNoErrors();
        commitAndBegin();
        return made;
    }

    /**
     * Keeps list order, so comparing two results also checks that they come back in the same
     * order.
     */
    private List<String> identifiers(List<Connectivity> connectivities) {
        List<String> identifiers = new ArrayList<String>();
        for (Connectivity connectivity : connectivities) {
            identifiers.add(connectivity.getConnectivityIdentifier());
        }
        return identifiers;
    }

    /**
     * Two connectivities are created and found by a prefix of their identifier, then one of them
     * by its full identifier.
     */
    @Test
    void createsConnectivitiesWithSerialIdentifiersAndFindsThemByIdentifier() throws Exception {
        List<Connectivity> made = created("CMF", 2);
        assertEquals(List.of("CMFA / CMFZ / CMF GigE / CMF NNI / 1", "CMFA / CMFZ / CMF GigE / CMF NNI / 2"), identifiers(made));
        ConnectivitySearchCriteria criteria = manager.makeConnectivitySearchCriteria();
        CriteriaItem identifier = criteria.makeCriteriaItem();
        // "CMFA / CMFZ" is a prefix of both identifiers, so both finders must return the two
        // connectivities in creation order.
        identifier.setValue("CMFA / CMFZ");
        identifier.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setConnectivityIdentifier(identifier);
        assertEquals(identifiers(made), identifiers(manager.findConnectivities(criteria)));
        assertEquals(identifiers(made), identifiers(manager.findNetworkConnectivities(criteria)));
        // The criteria item already set on the criteria is changed in place. The test expects the
        // criteria to see the new value and operator, so only the serial-2 connectivity matches.
        identifier.setValue("CMFA / CMFZ / CMF GigE / CMF NNI / 2");
        identifier.setOperator(CriteriaOperator.EQUALS);
        assertEquals(identifiers(made.subList(1, 2)), identifiers(manager.findConnectivities(criteria)));
    }

    /**
     * Only the second connectivity is passed to the update. The description is checked both on the
     * returned list and on a copy read back through connect after the commit.
     */
    @Test
    void updatesADescription() throws Exception {
        List<Connectivity> made = created("CMU", 2);
        made.get(1).setDescription("spare");
        List<Connectivity> updated = manager.updateConnectivity(made.subList(1, 2));
        assertNoErrors();
        commitAndBegin();
        assertEquals("spare", updated.get(0).getDescription());
        assertEquals("spare", PersistenceHelper.makePersistenceManager().connect(made.get(1)).getDescription());
    }

    /**
     * Deactivating both gives UNAVAILABLE admin states. Reactivating just the first gives
     * INSTALLED for that one.
     */
    @Test
    void activatesAndDeactivatesConnectivities() throws Exception {
        List<Connectivity> made = created("CMA", 2);
        List<Connectivity> inactive = manager.deactivateConnectivities(made);
        assertNoErrors();
        commitAndBegin();
        assertEquals(List.of(InventoryState.UNAVAILABLE, InventoryState.UNAVAILABLE), List.of(inactive.get(0).getAdminState(), inactive.get(1).getAdminState()));
        List<Connectivity> active = manager.activateConnectivities(inactive.subList(0, 1));
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.INSTALLED, active.get(0).getAdminState());
    }

    /**
     * The display text is the id, a space and the name, for example "<id> CMR uplink". Locations
     * come back A end first, then Z end, and a fresh connectivity has no trails.
     */
    @Test
    void reportsTheDisplayTextTerminationsTrailsAndLocations() throws Exception {
        Connectivity connectivity = created("CMR", 1).get(0);
        assertEquals(connectivity.getId() + " CMR uplink", manager.getConnectivityDisplayInfo(connectivity));
        List<PropertyLocation> locations = manager.getLocations(connectivity);
        assertEquals(List.of("CMRA", "CMRZ"), List.of(locations.get(0).getName(), locations.get(1).getName()));
        assertTrue(manager.getTrails(connectivity).isEmpty());
    }

    /** The Transport group item of the design version. */
    private static PipeConfigurationItem transport(PipeConfigurationVersion version) {
        // The version is reconnected before its items are read. The first item named "Transport"
        // is returned, or null when there is none, in which case callers such as gap fail.
        for (PipeConfigurationItem item : ((PipeConfigurationVersion) version.connect()).getConfigItems()) {
            if ("Transport".equals(item.getName())) {
                return item;
            }
        }
        return null;
    }

    /** The gap assigned under the Transport group item of the design version. */
    private static ConnectivityGap gap(PipeConfigurationVersion version) {
        // Takes the first child of the Transport item; its target is a pipe assignment whose
        // resource is the gap. The casts hold for a freshly created connectivity, whose first path
        // starts as a single gap.
        return (ConnectivityGap) ((PipeAssignmentToPipe) transport(version).getChildConfigItems().get(0).getToEntity()).getResource();
    }

    /**
     * Accepting the default gap with a reason sets isAcceptable and renames it "Gap - " plus the
     * reason, here "Gap - fiber cut". Reversing clears the flag, both on the returned gap and on
     * the one read back from the version.
     */
    @Test
    void acceptsTheDefaultGapAndReversesIt() throws Exception {
        Connectivity connectivity = (Connectivity) created("CMG", 1).get(0).connect();
        PipeConfigurationVersion version = connectivity.getConfigurations().get(0);
        ConnectivityGap accepted = manager.acceptGap(gap(version), "fiber cut");
        assertNoErrors();
        commitAndBegin();
        assertEquals(List.of(true, "Gap - fiber cut"), List.of(accepted.getIsAcceptable(), gap(version).getName()));
        ConnectivityGap reversed = manager.reverseAcceptedGap(gap(version));
        assertNoErrors();
        commitAndBegin();
        assertFalse(reversed.getIsAcceptable());
        assertFalse(gap(version).getIsAcceptable());
    }

    @Test
    void createsAGapInTheDesignVersionAndDeletesIt() throws Exception {
        Connectivity connectivity = (Connectivity) created("CMH", 1).get(0).connect();
        PipeConfigurationVersion version = connectivity.getConfigurations().get(0);
        // The job runs inside the design version's context. The context is switched again before
        // the delete, after the commit in between.
        PersistenceHelper.makeBusinessInteractionManager().switchContext(version, null);
        // With both extra arguments null, the new gap is expected to have two termination points,
        // one for each end.
        ConnectivityGap gap = manager.createConnectivityGap(connectivity, null, null);
        assertNoErrors();
        commitAndBegin();
        gap = (ConnectivityGap) gap.connect();
        assertEquals(2, gap.getPipeTerminationPoints().size());
        PersistenceHelper.makeBusinessInteractionManager().switchContext(version, null);
        manager.deleteConnectivityGap(connectivity, gap);
        assertNoErrors();
        commitAndBegin();
        // Deleted in the design version: gone once the version completes.
        assertEquals(Activity.DELETE, ((ConnectivityGap) gap.connect()).getActivity());
    }

    /**
     * A design version can only be completed once its gap is accepted;
     * checksThePathForGapsNotAccepted shows that an unaccepted gap is reported as an error. Here
     * acceptGap is given the Transport item rather than the gap itself.
     */
    @Test
    void completesADesignVersionThenCreatesAndCancelsTheNextOne() throws Exception {
        Connectivity connectivity = (Connectivity) created("CMV", 1).get(0).connect();
        PipeConfigurationVersion first = connectivity.getConfigurations().get(0);
        manager.acceptGap(transport(first), "planned later");
        assertNoErrors();
        commitAndBegin();
        manager.validateCompleteDesignVersion(first);
        // completeDesignVersion takes the connectivity, not the version, and returns true on
        // success. The version read back must then be COMPLETED.
        boolean completed = manager.completeDesignVersion(connectivity);
        assertNoErrors();
        assertTrue(completed);
        commitAndBegin();
        assertEquals(ConfigurationStatus.COMPLETED, ((PipeConfigurationVersion) first.connect()).getConfigState());
        // The new design version is added after the completed one, so the connectivity has two
        // versions, and index 1 is the IN_PROGRESS one that gets cancelled.
        connectivity = manager.createDesignVersion(connectivity);
        assertNoErrors();
        commitAndBegin();
        connectivity = (Connectivity) connectivity.connect();
        assertEquals(2, connectivity.getConfigurations().size());
        PipeConfigurationVersion second = connectivity.getConfigurations().get(1);
        assertEquals(ConfigurationStatus.IN_PROGRESS, second.getConfigState());
        manager.validateCancelDesignVersion(second);
        // cancelDesignVersion also takes the connectivity and returns true. The cancel acts on the
        // second version, whose state becomes CANCELLED.
        boolean cancelled = manager.cancelDesignVersion(connectivity);
        assertNoErrors();
        assertTrue(cancelled);
        commitAndBegin();
        assertEquals(ConfigurationStatus.CANCELLED, ((PipeConfigurationVersion) second.connect()).getConfigState());
    }

    /**
     * Deleting the only design version, still in progress, leaves the connectivity with none.
     */
    @Test
    void deletesAnInProgressDesignVersion() throws Exception {
        Connectivity connectivity = (Connectivity) created("CMX", 1).get(0).connect();
        manager.deleteDesignVersion(connectivity.getConfigurations().get(0));
        assertNoErrors();
        commitAndBegin();
        assertTrue(((Connectivity) connectivity.connect()).getConfigurations().isEmpty());
    }

    /**
     * Creates, on a new device of the name at the network location, count interfaces named name +
     * "/" + 1 to count, of the rate code of the connectivities made.
     */
    private List<DeviceInterface> interfaces(String name, String location, int count) throws Exception {
        SpecManager specs = PersistenceHelper.makeSpecManager();
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, name + " device");
        DeviceInterfaceSpecification portSpec = createSpecification(DeviceInterfaceSpecification.class, name + " port");
        // A composite relation allows up to count ports of the port spec under a device of the
        // device spec. Without it createDeviceInterface would have no valid parent-child rule for
        // the ports.
        SpecificationRel rel = specs.makeSpecificationRel();
        rel.setName(name + " ports");
        rel.setParent(deviceSpec);
        rel.setChild(portSpec);
        rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
        rel.setParentsToChildMax(count);
        // The start date is set one minute (60000 ms) in the past so the relation is already valid
        // when the device and ports are created.
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specs.createSpecificationRel(rel);
        // Committed before the specs are looked up again by name.
        commitAndBegin();
        LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
        LogicalDevice device = devices.makeLogicalDevice();
        device.setId(name);
        device.setName(name);
        device.setSpecification(specs.findSpecification(LogicalDeviceSpecification.class, deviceSpec.getName()));
        // Finds the device's location by id, which createNetworkLocation set to the network
        // location code. It fails with NoSuchElementException if that location was never created.
        device.setPropertyLocation(PersistenceHelper.makeFinder().findById(PropertyLocation.class, location).iterator().next());
        device = devices.createLogicalDevice(List.of(device)).get(0);
        List<DeviceInterface> ports = new ArrayList<DeviceInterface>();
        // Ports are numbered from 1, so interfaces("CMI-A", "CMIA", 1) yields one port with id and
        // name "CMI-A/1".
        for (int i = 1; i <= count; i++) {
            DeviceInterface port = devices.makeDeviceInterface();
            port.setId(name + "/" + i);
            port.setName(name + "/" + i);
            // Each port takes the rate code of the last created call. Calling this helper before
            // created leaves rateCode null and fails here.
            port.setRateCode((RateCode) rateCode.connect());
            port.setSpecification(specs.findSpecification(DeviceInterfaceSpecification.class, portSpec.getName()));
            ports.add(port);
        }
        return devices.createDeviceInterface(device, ports);
    }

    @Test
    void assignsAndUnassignsADeviceInterfaceAtAnEndpoint() throws Exception {
        // terminated puts CMI-A/1 at the A end and CMI-Z/1 at the Z end. Unassigning the A port
        // empties the A-end terminations and leaves the Z end in place.
        Connectivity connectivity = terminated("CMI");
        PipeConfigurationVersion version = connectivity.getConfigurations().get(0);
        List<ConsumableResource> a = manager.getResourceTerminations(connectivity, version, ConnectivityEndpoint.A_ENDPOINT);
        List<ConsumableResource> z = manager.getResourceTerminations(connectivity, version, ConnectivityEndpoint.Z_ENDPOINT);
        assertEquals(List.of("CMI-A/1", "CMI-Z/1"), List.of(((DeviceInterface) a.get(0)).getId(), ((DeviceInterface) z.get(0)).getId()));
        manager.unassignDeviceInterface(connectivity, (DeviceInterface) a.get(0), ConnectivityEndpoint.A_ENDPOINT);
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getResourceTerminations(connectivity, version, ConnectivityEndpoint.A_ENDPOINT).isEmpty());
    }

    /** A connectivity made by created, terminated on an interface at each end. */
    private Connectivity terminated(String name) throws Exception {
        // Creates one connectivity, then one port on a device at each of its network locations,
        // named name + "-A" at name + "A" and name + "-Z" at name + "Z".
        Connectivity connectivity = (Connectivity) created(name, 1).get(0).connect();
        List<DeviceInterface> ports = interfaces(name + "-A", name + "A", 1);
        ports.addAll(interfaces(name + "-Z", name + "Z", 1));
        commitAndBegin();
        // Both assignments are made before a single commit. The connectivity is reconnected so
        // callers read the new terminations.
        manager.assignDeviceInterface(connectivity, ports.get(0), ConnectivityEndpoint.A_ENDPOINT);
        manager.assignDeviceInterface(connectivity, ports.get(1), ConnectivityEndpoint.Z_ENDPOINT);
        assertNoErrors();
        commitAndBegin();
        return (Connectivity) connectivity.connect();
    }

    /** The flow identifiers of the items of the connectivity's design version. */
    private static List<Object> flowIdentifiers(Connectivity connectivity) {
        List<Object> identifiers = new ArrayList<Object>();
        // Reads the first design version of the reconnected connectivity. "Flow Identifier" items
        // with no target entity are skipped, so only live assignments are counted.
        for (PipeConfigurationItem item : ((Connectivity) connectivity.connect()).getConfigurations().get(0).getConfigItems()) {
            if ("Flow Identifier".equals(item.getName()) && item.getToEntity() != null) {
                identifiers.add(((FlowIdentifierAssignmentToPipe) item.getToEntity()).getFlowIdentifier().getIdentifier());
            }
        }
        return identifiers;
    }

    /**
     * Creates two VLAN-like identifiers, 100 and 101, inside a spec range of 1 to 4094, then
     * assigns and unassigns them at the ends.
     */
    @Test
    void assignsFlowIdentifiersToTheEndsAndUnassignsThem() throws Exception {
        Connectivity connectivity = terminated("CMW");
        FlowIdentifierManager flows = PersistenceHelper.makeFlowIdentifierManager();
        FlowIdentifierSpecification spec = createSpecification(FlowIdentifierSpecification.class, "CMW vlan");
        spec.setMinIdentifierValue(1);
        spec.setMaxIdentifierValue(4094);
        FlowIdentifier template = flows.makeFlowIdentifier();
        template.setSpecification(spec);
        FlowIdentifierRange range = new FlowIdentifierRange();
        range.setRangeFrom(100);
        range.setRangeTo(101);
        // The range 100 to 101 is inclusive, giving two identifiers; index 0 is the first and
        // index 1 the second.
        List<FlowIdentifier> vlans = flows.createFlowIdentifier(template, range, null);
        commitAndBegin();
        manager.assignFlowIdentifierToConnectivity(connectivity, vlans.get(0));
        // The first identifier is assigned without an endpoint and the second only at the A end.
        manager.assignFlowIdentifierToConnectivity(connectivity, vlans.get(1), ConnectivityEndpoint.A_ENDPOINT);
        assertNoErrors();
        commitAndBegin();
        List<Object> assigned = flowIdentifiers(connectivity);
        // The test expects three items: two from the call without an endpoint, one from the A-end
        // call. The supplier prints the found identifiers if the count differs.
        assertEquals(3, assigned.size(), assigned::toString);
        // Removing the A-end assignment of the second identifier leaves the two items of the
        // first.
        manager.unassignFlowIdentifierFromConnectivity(connectivity, vlans.get(1), ConnectivityEndpoint.A_ENDPOINT);
        assertNoErrors();
        commitAndBegin();
        assertEquals(2, flowIdentifiers(connectivity).size());
        manager.unassignAllFlowIdentifiersFromConnectivity(connectivity);
        assertNoErrors();
        commitAndBegin();
        assertTrue(flowIdentifiers(connectivity).isEmpty());
    }

    /**
     * created is called only to get the rate code and the CMCA location. The ports are CMC-1/1 and
     * CMC-1/2 (indices 0 and 1) and CMC-2/1 and CMC-2/2 (indices 2 and 3).
     */
    @Test
    void createsFindsAndDeletesInterConnectionsAndJumpers() throws Exception {
        created("CMC", 1);
        List<DeviceInterface> ports = interfaces("CMC-1", "CMCA", 2);
        ports.addAll(interfaces("CMC-2", "CMCA", 2));
        commitAndBegin();
        // Two ports of a device are joined by a jumper, not cross-connected.
        assertThrows(ValidationException.class, () -> manager.createCrossConnects(ports.subList(0, 1), ports.subList(1, 2), InterConnectionLifeCycleBinding.HARDWIRED));
        // Clears the feedback left by the failed cross-connect so later assertNoErrors checks do
        // not see it.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Sub-interfaces CMC-1/1.1 and CMC-1/2.1, on the same device, can be cross-connected where
        // their parent ports could not.
        List<DeviceInterface> subs = subInterfaces(ports.subList(0, 2));
        List<DeviceInterface> spares = interfaces("CMC-3", "CMCA", 4);
        commitAndBegin();
        List<CrossConnect> crossConnects = manager.createCrossConnects(subs.subList(0, 1), subs.subList(1, 2), InterConnectionLifeCycleBinding.HARDWIRED);
        // The two lists are paired by index, so spares 0–2 and 1–3 each get a jumper.
        // findInterConnection is then expected to return them in that order.
        List<PhysicalJumper> jumpers = manager.createPhysicalJumpers(spares.subList(0, 2), spares.subList(2, 4), InterConnectionLifeCycleBinding.HARDWIRED);
        assertNoErrors();
        commitAndBegin();
        assertEquals(crossConnects, List.of(manager.findInterConnection(subs.get(0), subs.get(1))));
        assertEquals(jumpers, List.of(manager.findInterConnection(spares.get(0), spares.get(2)), manager.findInterConnection(spares.get(1), spares.get(3))));
        // Ports 0 and 2 are on different devices and are joined by an interface-bound
        // interconnection; ports 1 and 3 by a hardwired jumper.
        List<InterConnection> interConnections = manager.createInterConnections(ports.subList(0, 1), ports.subList(2, 3), InterConnectionLifeCycleBinding.INTERFACE_BOUND);
        PhysicalJumper jumper = manager.createPhysicalJumper(ports.get(1), ports.get(3), InterConnectionLifeCycleBinding.HARDWIRED);
        assertNoErrors();
        commitAndBegin();
        assertEquals(interConnections.get(0), manager.findInterConnection(ports.get(0), ports.get(2)));
        assertEquals(jumper, manager.findInterConnection(ports.get(1), ports.get(3)));
        // Ports 0 and 3 were never joined, so no interconnection is found.
        assertNull(manager.findInterConnection(ports.get(0), ports.get(3)));
        // Deleting the interface-bound interconnection leaves the separately created jumper in
        // place.
        manager.deleteInterConnections(interConnections);
        assertNoErrors();
        commitAndBegin();
        assertNull(manager.findInterConnection(ports.get(0), ports.get(2)));
        assertEquals(jumper, manager.findInterConnection(ports.get(1), ports.get(3)));
    }

    /** A sub-interface under each of the ports (of one specification), of their rate code. */
    private List<DeviceInterface> subInterfaces(List<DeviceInterface> ports) throws Exception {
        SpecManager specs = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specs.makeSpecificationRel();
        // The relation's parent is the first port's specification, so all the ports given must
        // share it. Each parent may hold one sub-interface of the new child spec.
        rel.setParent(ports.get(0).getSpecification());
        rel.setChild(createSpecification(DeviceInterfaceSpecification.class, ports.get(0).getId() + " sub"));
        rel.setParentsToChildMax(1);
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specs.createSpecificationRel(rel);
        commitAndBegin();
        LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
        List<DeviceInterface> subs = new ArrayList<DeviceInterface>();
        for (DeviceInterface port : ports) {
            DeviceInterface sub = devices.makeDeviceInterface();
            // Each sub-interface id is its port's id plus ".1", for example "CMC-1/1.1", and it
            // takes its port's rate code.
            sub.setId(port.getId() + ".1");
            sub.setName(sub.getId());
            sub.setSpecification((DeviceInterfaceSpecification) rel.getChild().connect());
            sub.setRateCode((RateCode) port.getRateCode().connect());
            subs.addAll(devices.createSubInterface(port, new ArrayList<DeviceInterface>(List.of(sub))));
        }
        return subs;
    }

    /** The Transport group items of the connectivity's design version. */
    private static List<PipeConfigurationItem> paths(Connectivity connectivity) {
        List<PipeConfigurationItem> paths = new ArrayList<PipeConfigurationItem>();
        for (PipeConfigurationItem item : ((Connectivity) connectivity.connect()).getConfigurations().get(0).getConfigItems()) {
            // Keeps only Transport items whose parent has no parent, that is, paths directly under
            // a top-level item. Every Transport item must have a parent, or
            // getParentConfigItem().getParentConfigItem() throws.
            if ("Transport".equals(item.getName()) && item.getParentConfigItem().getParentConfigItem() == null) {
                paths.add(item);
            }
        }
        return paths;
    }

    /**
     * A new trail has one path. createConnectivityPath adds a second and duplicating the second
     * adds a third, so the counts go 2 then 3.
     */
    @Test
    void designsPathsAndTheirSegments() throws Exception {
        List<Connectivity> made = created("CMP", 2);
        Connectivity trail = (Connectivity) made.get(0).connect();
        manager.createConnectivityPath(trail, null);
        assertNoErrors();
        commitAndBegin();
        assertEquals(2, paths(trail).size());
        manager.duplicateConnectivityPath(trail, paths(trail).get(1));
        assertNoErrors();
        commitAndBegin();
        assertEquals(3, paths(trail).size());
        PipeConfigurationItem first = transport(trail.getConfigurations().get(0));
        // The second connectivity is added as a segment after the first child of the first path.
        // The test then expects three children with the new segment in the middle, at index 1.
        manager.addSegmentsToConnectivityPath(trail, first, first.getChildConfigItems().get(0), new ArrayList<Pipe>(made.subList(1, 2)));
        assertNoErrors();
        commitAndBegin();
        first = transport(trail.getConfigurations().get(0));
        PipeConfigurationItem segment = first.getChildConfigItems().get(1);
        assertEquals(List.of(3, made.get(1)), List.of(first.getChildConfigItems().size(), segment.getDesignSegmentPipe()));
        // The segment is oriented from CMPA to CMPZ as created. Reversing it swaps the A and Z
        // locations.
        assertEquals(List.of("CMPA", "CMPZ"), List.of(segment.getAGeographicLocation().getId(), segment.getZGeographicLocation().getId()));
        manager.reverseSegmentsOrientation(trail, first, new ArrayList<PipeConfigurationItem>(List.of(segment)));
        assertNoErrors();
        commitAndBegin();
        segment = transport(trail.getConfigurations().get(0)).getChildConfigItems().get(1);
        assertEquals(List.of("CMPZ", "CMPA"), List.of(segment.getAGeographicLocation().getId(), segment.getZGeographicLocation().getId()));
    }

    /** The pipes of the segment items of the first path of the trail (of their first child where they group). */
    private static List<Pipe> itemPipes(Connectivity trail) {
        List<Pipe> pipes = new ArrayList<Pipe>();
        // Each child of the first path is treated as a group, and its own first child's segment
        // pipe is taken. A child with no children would throw.
        for (PipeConfigurationItem item : transport(((Connectivity) trail.connect()).getConfigurations().get(0)).getChildConfigItems()) {
            pipes.add(item.getChildConfigItems().get(0).getDesignSegmentPipe());
        }
        return pipes;
    }

    @Test
    void crossConnectsTwoSegmentsEndingOnOneDeviceThenRemovesTheCrossConnect() throws Exception {
        // Three connectivities are created: index 0 serves as the trail, and 1 and 2 become
        // segments whose Z ends sit on two ports of one device at CMNZ.
        List<Connectivity> made = created("CMN", 3);
        Connectivity trail = (Connectivity) made.get(0).connect();
        List<DeviceInterface> ports = interfaces("CMN-Z", "CMNZ", 2);
        // A flow interface spec for the trail's technology is set up before the segments are
        // added.
        flowInterfaceSpecification("CMN", trail);
        commitAndBegin();
        manager.assignDeviceInterface((Connectivity) made.get(1).connect(), ports.get(0), ConnectivityEndpoint.Z_ENDPOINT);
        manager.assignDeviceInterface((Connectivity) made.get(2).connect(), ports.get(1), ConnectivityEndpoint.Z_ENDPOINT);
        assertNoErrors();
        commitAndBegin();
        PipeConfigurationItem path = transport(trail.getConfigurations().get(0));
        // Both segments are added after the first child. The test expects a cross-connect item to
        // be inserted between them, because both end on device CMN-Z.
        manager.addSegmentsToConnectivityPath(trail, path, path.getChildConfigItems().get(0), new ArrayList<Pipe>(made.subList(1, 3)));
        assertNoErrors();
        commitAndBegin();
        List<Pipe> pipes = itemPipes(trail);
        // Of the five item pipes, index 1 and index 3 are the two segments, and index 2 is the
        // cross-connect between them.
        assertEquals(List.of(made.get(1), made.get(2)), List.of(pipes.get(1), pipes.get(3)));
        assertTrue(pipes.get(2) instanceof CrossConnect, pipes::toString);
        path = transport(trail.getConfigurations().get(0));
        // Removing the cross-connect item at index 2 leaves four pipes: the first, the two
        // segments and the last, in the same order.
        manager.removeInterConnection(trail, path, path.getChildConfigItems().get(2));
        assertNoErrors();
        commitAndBegin();
        assertEquals(List.of(pipes.get(0), made.get(1), made.get(2), pipes.get(4)), itemPipes(trail));
    }

    /** The error messages recorded for the request, which is then cleared. */
    private static List<String> errors() {
        List<String> errors = new ArrayList<String>();
        // Collects the message text of every recorded error. reset then clears them, so the next
        // check starts from no errors.
        for (FeedbackMessage error : FeedbackProviderImpl.getFeedbackProvider().getErrors()) {
            errors.add(error.getMessage());
        }
        FeedbackProviderImpl.getFeedbackProvider().reset();
        return errors;
    }

    @Test
    void checksThePathForGapsNotAccepted() throws Exception {
        // A fresh trail's path is one gap that is not accepted, so both checks report the same
        // error for the trail's id and name.
        Connectivity trail = (Connectivity) created("CML", 1).get(0).connect();
        manager.checkLocationIntegrity(trail, transport(trail.getConfigurations().get(0)));
        // errors() clears the feedback between the two checks, so each check must report the
        // message on its own.
        assertEquals(List.of("Connectivity: unacceptable gap exit (" + trail.getId() + " CML uplink, 1)"), errors());
        manager.validateTrail(trail);
        assertEquals(List.of("Connectivity: unacceptable gap exit (" + trail.getId() + " CML uplink, 1)"), errors());
        manager.acceptGap(transport(trail.getConfigurations().get(0)), "spare");
        assertNoErrors();
        commitAndBegin();
        // Once the gap is accepted, neither check reports an error, including
        // checkLocationIntegrity given a null path.
        manager.checkLocationIntegrity(trail, null);
        manager.validateTrail(trail);
        assertNoErrors();
    }

    @Test
    void resolvesAGapWithInterConnections() throws Exception {
        Connectivity trail = terminated("CMQ");
        // Adds one more port at each end location: CMQ-B/1 at CMQA and CMQ-Y/1 at CMQZ.
        List<DeviceInterface> ports = interfaces("CMQ-B", "CMQA", 1);
        ports.addAll(interfaces("CMQ-Y", "CMQZ", 1));
        commitAndBegin();
        PipeConfigurationVersion version = trail.getConfigurations().get(0);
        DeviceInterface aPort = (DeviceInterface) manager.getResourceTerminations(trail, version, ConnectivityEndpoint.A_ENDPOINT).get(0);
        DeviceInterface zPort = (DeviceInterface) manager.getResourceTerminations(trail, version, ConnectivityEndpoint.Z_ENDPOINT).get(0);
        // Joins the A-end port to CMQ-B/1 across the default gap. The returned pipes must include
        // the interconnection found between those two ports.
        List<Pipe> made = manager.createInterConnectionToResolveGap(trail, gap(version), aPort, ports.get(0), false);
        assertNoErrors();
        commitAndBegin();
        InterConnection jumper = manager.findInterConnection(aPort, ports.get(0));
        assertTrue(made.contains(jumper), made::toString);
        // The bulk form takes the gap's item and paired port lists. The test expects the
        // interconnection from the Z port to CMQ-Y/1 in the second inner list of the result.
        List<List<Pipe>> bulk = manager.createInterConnectionsToResolveGap(trail, transport(version).getChildConfigItems().get(0),
                new ArrayList<DeviceInterface>(List.of(zPort)), new ArrayList<DeviceInterface>(List.of(ports.get(1))), false);
        assertNoErrors();
        commitAndBegin();
        assertTrue(bulk.get(1).contains(manager.findInterConnection(zPort, ports.get(1))), bulk::toString);
        // Deleting the trail-bound jumper leaves no interconnection between the A port and
        // CMQ-B/1.
        manager.deleteTrailBoundInterConnection(trail, jumper);
        assertNoErrors();
        commitAndBegin();
        assertNull(manager.findInterConnection(aPort, ports.get(0)));
    }

    /** A flow interface specification of the connectivity's technology, terminating packet riders, with a configuration. */
    private static void flowInterfaceSpecification(String name, Connectivity connectivity) throws Exception {
        FlowInterfaceSpecification spec = createSpecification(FlowInterfaceSpecification.class, name + " flow");
        spec.setTechnology(connectivity.getTechnology());
        spec.setTerminatesPacketRider(true);
        ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();
        InventoryConfigurationSpec config = configurations.makeInventoryConfigurationSpec();
        config.setName(name + " flow config");
        config.setConfigType(ConfigurationType.CONFIG);
        // The configuration's instance type uses the class the type registry gives for
        // DeviceInterfaceConfigurationVersion, written with the same "instanceType." prefix as the
        // pipe specs.
        config.setInstanceType("instanceType." + PersistenceHelper.getTypeRegistry().classFor(DeviceInterfaceConfigurationVersion.class).getName());
        // Valid from one minute ago, so the configuration spec is valid when the flow interface is
        // created.
        config.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        config = configurations.createInventoryConfigurationSpec(List.of(config)).get(0);
        SpecificationRel rel = PersistenceHelper.makeSpecManager().makeSpecificationRel();
        rel.setParent(spec);
        rel.setChild(config);
        // Links the flow interface spec to at most one configuration of the new spec. Callers
        // commit after this helper.
        rel.setParentsToChildMax(1);
        PersistenceHelper.makeSpecManager().createSpecificationRel(rel);
    }

    @Test
    void createsAndAssignsAFlowInterfaceAtAnEndThenRemovesIt() throws Exception {
        Connectivity connectivity = (Connectivity) created("CMO", 1).get(0).connect();
        DeviceInterface port = interfaces("CMO-A", "CMOA", 1).get(0);
        flowInterfaceSpecification("CMO", connectivity);
        commitAndBegin();
        // A flow interface is created on port CMO-A/1 and assigned at the A end. The test expects
        // its id to be the port id plus "-1", here "CMO-A/1-1".
        manager.autoCreateAndAssignFlowInterface(connectivity, port, ConnectivityEndpoint.A_ENDPOINT);
        assertNoErrors();
        commitAndBegin();
        PipeConfigurationVersion version = ((Connectivity) connectivity.connect()).getConfigurations().get(0);
        List<ConsumableResource> a = manager.getResourceTerminations(connectivity, version, ConnectivityEndpoint.A_ENDPOINT);
        assertEquals("CMO-A/1-1", ((FlowInterface) a.get(0)).getId());
        // The Transport item's assignments still hold just the path's gap.
        assertEquals(List.of(gap(version)), manager.getConnectivityAssignments(transport(version)));
        // Unassigning and deleting the flow interface leaves the A end with no terminations.
        manager.unassignAndDeleteFlowInterface(connectivity, (FlowInterface) a.get(0), ConnectivityEndpoint.A_ENDPOINT);
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getResourceTerminations(connectivity, version, ConnectivityEndpoint.A_ENDPOINT).isEmpty());
    }

    @Test
    void deletesAndDisconnectsConnectivities() throws Exception {
        List<Connectivity> made = created("CMD", 2);
        // Deletes the first connectivity, so the prefix search finds only the second.
        manager.deleteConnectivity(made.subList(0, 1));
        assertNoErrors();
        commitAndBegin();
        ConnectivitySearchCriteria criteria = manager.makeConnectivitySearchCriteria();
        CriteriaItem identifier = criteria.makeCriteriaItem();
        identifier.setValue("CMDA / CMDZ");
        identifier.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setConnectivityIdentifier(identifier);
        assertEquals(identifiers(made.subList(1, 2)), identifiers(manager.findConnectivities(criteria)));
        // A disconnect outside any business interaction also removes the second connectivity from
        // the search results.
        manager.disconnectConnectivity(new ArrayList<Connectivity>(made.subList(1, 2)));
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.findConnectivities(criteria).isEmpty());
        // A connectivity that ends on interfaces is not deleted.
        Connectivity terminated = terminated("CME");
        // A connectivity with interface assignments is not deleted: the job reports an error
        // naming its identifier, and it can still be connected after the commit.
        manager.deleteConnectivity(List.of(terminated));
        assertEquals(List.of("Connectivity delete error: interface assignments (" + terminated.getConnectivityIdentifier() + ")"), errors());
        commitAndBegin();
        assertEquals(terminated, PersistenceHelper.makePersistenceManager().connect(terminated));
    }

    /** The pipes of the segments of the first path of the trail, after adding the segment to it. */
    private List<Pipe> segmentPipes(Connectivity trail, Pipe segment) throws Exception {
        PipeConfigurationItem first = transport(trail.getConfigurations().get(0));
        // With a null segment the path is only read. Otherwise the segment is added after the
        // path's first child and committed first.
        if (segment != null) {
            manager.addSegmentsToConnectivityPath(trail, first, first.getChildConfigItems().get(0), new ArrayList<Pipe>(List.of(segment)));
            assertNoErrors();
            commitAndBegin();
        }
        List<Pipe> pipes = new ArrayList<Pipe>();
        for (PipeConfigurationItem item : transport(trail.getConfigurations().get(0)).getChildConfigItems()) {
            // Reads the segment pipe of each direct child, unlike itemPipes, which reads the first
            // grandchild; a gap child gives null.
            pipes.add(item.getDesignSegmentPipe());
        }
        return pipes;
    }

    @Test
    void deletesSegmentsAndPathsAndClearsAPath() throws Exception {
        List<Connectivity> made = created("CMS", 2);
        Connectivity trail = (Connectivity) made.get(0).connect();
        // A second path is created before segments are added, so one path can be deleted later and
        // one left.
        manager.createConnectivityPath(trail, null);
        assertEquals(3, segmentPipes(trail, made.get(1)).size());
        PipeConfigurationItem first = transport(trail.getConfigurations().get(0));
        // Deleting the middle segment leaves the path as a single child with no segment pipe.
        manager.deleteSegmentsFromConnectivityPath(trail, first, new ArrayList<PipeConfigurationItem>(first.getChildConfigItems().subList(1, 2)));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Collections.singletonList(null), segmentPipes(trail, null));
        assertEquals(3, segmentPipes(trail, made.get(1)).size());
        // After the segment is added again, clearing the path also reduces it to a single child
        // with no segment pipe.
        manager.clearConnectivityPath(trail, transport(trail.getConfigurations().get(0)));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Collections.singletonList(null), segmentPipes(trail, null));
        manager.deleteConnectivityPath(trail, paths(trail).get(1));
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, paths(trail).size());
        // Deleting the second path leaves one. Passing a null path throws ValidationException.
        assertThrows(ValidationException.class, () -> manager.deleteConnectivityPath(trail, null));
    }

    @Test
    void disconnectsAConnectivityInABusinessInteraction() throws Exception {
        Connectivity connectivity = (Connectivity) created("CMY", 1).get(0).connect();
        // The gap is accepted and the first design version completed, as in
        // completesADesignVersionThenCreatesAndCancelsTheNextOne.
        manager.acceptGap(transport(connectivity.getConfigurations().get(0)), "planned later");
        manager.completeDesignVersion(connectivity);
        assertNoErrors();
        BusinessInteractionManager interactions = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = interactions.makeBusinessInteraction();
        bi.setId("CMY BI");
        bi.setName("CMY BI");
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, "CMY BI spec"));
        bi.setEffDate(new Date());
        // The business interaction needs a specification and an effective date, here the current
        // time, before createBusinessInteraction.
        bi = interactions.createBusinessInteraction(bi);
        commitAndBegin();
        // The disconnect runs in the business interaction's context. The connectivity is
        // reconnected after the switch.
        interactions.switchContext(bi, null);
        connectivity = (Connectivity) connectivity.connect();
        manager.disconnectConnectivity(new ArrayList<Connectivity>(List.of(connectivity)));
        assertNoErrors();
        // The disconnect is designed in a new design version.
        assertEquals(List.of(InventoryState.PENDING_DISCONNECT, 2), List.of(connectivity.getAdminState(), connectivity.getConfigurations().size()));
    }
}
