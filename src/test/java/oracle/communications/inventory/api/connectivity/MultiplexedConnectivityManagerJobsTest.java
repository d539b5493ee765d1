/*
 * Builds T-Carrier DS3 facilities, their DS1 channels and device interfaces from a stored catalog,
 * then runs the multiplexed connectivity manager's channel jobs on them. The static helpers are
 * shared: the groom and rehome tests call create and deviceInterface with their own commit step.
 * template stores a technology, two rate codes, signal specifications joined by a multiplexes
 * relationship, a pipe specification and two network locations. create commits that catalog,
 * creates facilities between the two locations and reads them again after a second commit. The
 * tests cover channel creation, navigation, best-match search, OTN rate-code capacity and
 * automatic channel termination on sub-interfaces.
 */
package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Date;
import java.util.Map;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalRelType;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.TerminationPointSignalType;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.MultiplexedTechnologiesConfigurationUtil;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.SignalCapacityInfoNode;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import org.junit.jupiter.api.Test;

/** The jobs of the multiplexed connectivity manager, run as a caller runs them. */
class MultiplexedConnectivityManagerJobsTest extends JobTestSupport {

    /**
     * The manager factory is generic over the connectivity class, so the cast to a TDM manager is
     * unchecked.
     */
    @SuppressWarnings("unchecked")
    private final MultiplexedConnectivityManager<TDMFacility> manager =
            (MultiplexedConnectivityManager<TDMFacility>) PersistenceHelper.makeConnectivityManager(TDMFacility.class);

    /** The stored technology of the name, or a new one. */
    static Technology technology(String name) throws Exception {
        Collection<?> found = PersistenceHelper.makeFinder().find(Technology.class, "o.name = :pName",
                new String[] {"pName"}, new Object[] {name});
        if (!found.isEmpty()) {
            return (Technology) found.iterator().next();
        }
        Technology technology = PersistenceHelper.makeEntity(Technology.class);
        technology.setName(name);
        return PersistenceHelper.makePersistenceManager().createEntity(technology);
    }

    static RateCode rateCode(String name, Technology technology, String mbps) throws Exception {
        // A unit with id "Mbps" must already be stored; if none is, next() on the empty result
        // throws NoSuchElementException.
        UnitOfMeasure mbpsUnit = (UnitOfMeasure) PersistenceHelper.makeFinder().find(UnitOfMeasure.class, "o.id = :pId",
                new String[] {"pId"}, new Object[] {"Mbps"}).iterator().next();
        RateCode rateCode = PersistenceHelper.makeEntity(RateCode.class);
        rateCode.setName(name);
        // The bit rate is parsed from a decimal string, so "44.736" is kept exactly and not as a
        // binary double.
        rateCode.setNominalBitRate(new BigDecimal(mbps));
        rateCode.setNominalBitRateUoM(mbpsUnit);
        rateCode.getTechnologies().add(technology);
        return PersistenceHelper.makePersistenceManager().createEntity(rateCode);
    }

    static SignalTerminationPointSpecification signalSpec(String name, RateCode rateCode, TerminationPointSignalType type,
            boolean forFacility) throws Exception {
        SignalTerminationPointSpecification spec = createSpecification(SignalTerminationPointSpecification.class, name);
        spec.setRateCode(rateCode);
        spec.setTerminationPointSignalType(type);
        spec.setIsValidForFacility(forFacility);
        return spec;
    }

    static void createNetworkLocation(String code) throws Exception {
        LocationManager locations = PersistenceHelper.makeLocationManager();
        // The "Property Location" place specification is made only when the location manager has
        // none, so later calls in the same run do not make it again.
        if (locations.getEntitySpecification() == null) {
            createSpecification(PlaceSpecification.class, "Property Location");
        }
        PropertyLocation location = locations.makePropertyLocation();
        // Id, name and network location code all take the code. deviceInterface later finds the
        // location by that code, for example "MCJTA".
        location.setId(code);
        location.setName(code);
        location.setNetworkLocationCode(code);
        location.setLatitude("40.7");
        location.setLongitude("-74.0");
        PersistenceHelper.makePersistenceManager().createEntity(location);
    }

    /**
     * A T-Carrier DS3 facility between two new network locations, whose trail termination point
     * multiplexes channels DS1s, as a template of the facilities to create.
     */
    static TDMFacility template(String name, int channels) throws Exception {
        PersistenceManager store = PersistenceHelper.makePersistenceManager();
        Technology tCarrier = technology("T-Carrier");
        // Both rate codes carry the test's name, so tests in one run do not share them: DS3 is
        // 44.736 Mbps and DS1 is 1.544.
        RateCode ds3 = rateCode(name + " DS3", tCarrier, "44.736");
        RateCode ds1 = rateCode(name + " DS1", tCarrier, "1.544");
        ConnectivityFunction function = PersistenceHelper.makeEntity(ConnectivityFunction.class);
        function.setName(name + " IOF");
        function.setRateCode(ds3);
        function = store.createEntity(function);
        // The DS3 specification describes the trail termination point and the DS1 specification
        // its connection termination points. Both are PDH signals valid for a facility.
        SignalTerminationPointSpecification ttp = signalSpec(name + " DS3 (Oracle Generated)", ds3, TerminationPointSignalType.PDH_SIGNAL, true);
        SignalTerminationPointSpecification ctp = signalSpec(name + " DS1 (Oracle Generated)", ds1, TerminationPointSignalType.PDH_SIGNAL, true);
        SpecManager specs = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specs.makeSpecificationRel();
        rel.setParent(ttp);
        rel.setChild(ctp);
        // The multiplexes relationship, with parentsToChildMax set to channels, lets one DS3
        // termination point carry up to that many DS1s; create passes 3.
        rel.setSignalSpecRelType(SignalRelType.MULTIPLEXES);
        rel.setParentsToChildMax(channels);
        specs.createSpecificationRel(rel);
        PipeSpecification spec = createSpecification(PipeSpecification.class, name + " spec");
        spec.setConnectivityClassification(ConnectivityClassificationType.MULTIPLEXED);
        // The new pipe specification is added to T-Carrier's pipe specifications.
        tCarrier.getPipeSpecifications().add(spec);
        // The locations name + "A" and name + "Z" are the ends that create passes to
        // createConnectivity.
        createNetworkLocation(name + "A");
        createNetworkLocation(name + "Z");
        // The facility is not stored here; it is only passed as the template argument of
        // createConnectivity.
        TDMFacility facility = PersistenceHelper.makeEntity(TDMFacility.class);
        facility.setSpecification(spec);
        facility.setTechnology(tCarrier);
        facility.setRateCode(ds3);
        facility.setConnectivityFunction(function);
        facility.setIdentifierFormat(ConnectivityIdentifierFormat.LOCATION_BASED);
        return facility;
    }

    /** Facilities of a new template (three DS1s each) created from the start, read again after commit. */
    List<TDMFacility> create(String name, int quantity) throws Exception {
        // Commits with this test's own commitAndBegin.
        return create(name, quantity, this::commitAndBegin);
    }

    /** As create(name, quantity), committing through commit. */
    static List<TDMFacility> create(String name, int quantity, Runnable commit) throws Exception {
        // Every facility gets three DS1 channels because the template's channel count is fixed at
        // 3 here.
        TDMFacility template = template(name, 3);
        // The catalog is committed before any facility is created on it.
        commit.run();
        List<TDMFacility> created = PersistenceHelper.makeConnectivityManager(TDMFacility.class)
                .createConnectivity(template, name + "A", name + "Z", quantity, true);
        assertNoErrors();
        // A second commit stores the facilities, and each one is then read again with connect so
        // the caller gets it as read after that commit.
        commit.run();
        List<TDMFacility> facilities = new ArrayList<TDMFacility>();
        for (TDMFacility facility : created) {
            facilities.add((TDMFacility) facility.connect());
        }
        return facilities;
    }

    @Test
    void createsTheChannelsOfAFacility() throws Exception {
        List<TDMFacility> facilities = create("MCJC", 2);
        assertEquals(2, facilities.size());
        for (TDMFacility facility : facilities) {
            List<MultiplexedChannel> channels = manager.getMultiplexedChannels(facility);
            // Units are strings, so they are sorted as text before being compared with "1", "2",
            // "3".
            assertEquals(List.of("1", "2", "3"), channels.stream().map(c -> ((TDMChannel) c).getUnit()).sorted().toList());
            // The channels take the template's DS1 rate code, which is named after the test.
            assertEquals("MCJC DS1", ((TDMChannel) channels.get(0)).getRateCode().getName());
        }
        // Every available termination point has its channel: none is made again.
        assertTrue(manager.createChannels(facilities.get(0)).isEmpty());
        assertEquals(TDMChannel.class, manager.makeMultiplexedChannel(facilities.get(0)).getClass());
    }

    @Test
    void navigatesBetweenAFacilityAndItsChannels() throws Exception {
        TDMFacility facility = create("MCJN", 1).get(0);
        for (MultiplexedChannel channel : manager.getMultiplexedChannels(facility)) {
            // Each channel leads back to the facility it was created for, and a null channel
            // yields null rather than an exception.
            assertEquals(facility, manager.getMultiplexedFacility(channel));
        }
        assertNull(manager.getMultiplexedFacility(null));
    }

    @Test
    void findsTheBestMatchingTerminationPointsOfARateCode() throws Exception {
        TDMFacility facility = create("MCJB", 1).get(0);
        RateCode ds1 = ((TDMChannel) manager.getMultiplexedChannels(facility).get(0)).getRateCode();
        // Asked for two DS1 termination points with the preferred signal addresses "2" and "3",
        // the search returns just those two.
        List<ConnectionTerminationPoint> found = manager.findBestMatch(facility, ds1, 2, List.of("2", "3"));
        assertEquals(List.of("2", "3"), found.stream().map(ConnectionTerminationPoint::getSignalAddress).sorted().toList());
        // A quantity of 0 with no preferred addresses returns all three DS1 termination points.
        assertEquals(3, manager.findBestMatch(facility, ds1, 0, null).size());
        // The facility's own rate code is carried by none of its termination points.
        assertTrue(manager.findBestMatch(facility, facility.getRateCode(), 1, null).isEmpty());
    }

    @Test
    void reportsTheRateCodesOfEveryLevelBelowAnOtnNode() throws Exception {
        // Builds a three-level OTN hierarchy in the catalog, in which ODU2 multiplexes ODU1 and
        // ODU1 multiplexes ODU0.
        Technology otn = technology("OTN");
        SignalTerminationPointSpecification odu2 = signalSpec("MCJO ODU2", rateCode("MCJO ODU2", otn, "10037"),
                TerminationPointSignalType.OPTICAL_CHANNEL_DATA_UNIT, true);
        SignalTerminationPointSpecification odu1 = signalSpec("MCJO ODU1", rateCode("MCJO ODU1", otn, "2498"),
                TerminationPointSignalType.OPTICAL_CHANNEL_DATA_UNIT, false);
        RateCode odu0 = rateCode("MCJO ODU0", otn, "1244");
        SpecManager specs = PersistenceHelper.makeSpecManager();
        for (SignalTerminationPointSpecification[] pair : new SignalTerminationPointSpecification[][] {{odu2, odu1},
                {odu1, signalSpec("MCJO ODU0", odu0, TerminationPointSignalType.OPTICAL_CHANNEL_DATA_UNIT, false)}}) {
            SpecificationRel rel = specs.makeSpecificationRel();
            rel.setParent(pair[0]);
            rel.setChild(pair[1]);
            rel.setSignalSpecRelType(SignalRelType.MULTIPLEXES);
            // ODU2 takes at most 4 ODU1s and ODU1 takes at most 2 ODU0s.
            rel.setParentsToChildMax(pair[0] == odu2 ? 4 : 2);
            specs.createSpecificationRel(rel);
        }
        commitAndBegin();
        // The trail termination point is not stored. It only carries the ODU2 specification,
        // reconnected after the commit, into the node.
        TrailTerminationPoint ttp = PersistenceHelper.makeEntity(TrailTerminationPoint.class);
        ttp.setName("MCJO ODU2");
        ttp.setSpecification((SignalTerminationPointSpecification) odu2.connect());
        // The count starts from a node with no parent that is mapped to that termination point.
        SignalCapacityInfoNode node = new SignalCapacityInfoNode(null);
        node.setMappedSTP(ttp);
        // The result maps rate codes below the node's specification to how many of each the node
        // can carry.
        Map<RateCode, Integer> available = new MultiplexedTechnologiesConfigurationUtil().getAllAvailableRateCodesFromNode(node);
        // An ODU2 carries four ODU1s, each carrying two ODU0s.
        assertEquals(Integer.valueOf(4), available.get(odu1.getRateCode()));
        // ODU0 is looked up by its rate code because its specification was made inside the loop
        // and not kept.
        assertEquals(Integer.valueOf(8), available.get(odu0));
    }

    /**
     * Relates two specifications as composite, with the parent allowing up to max of the child.
     */
    private static void relate(Specification parent, Specification child, int max) throws Exception {
        SpecManager specs = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specs.makeSpecificationRel();
        rel.setParent(parent);
        rel.setChild(child);
        rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
        rel.setParentsToChildMax(max);
        // Validity starts 60000 ms, one minute, before now, so the relationship is already in
        // effect when it is used in the same run.
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specs.createSpecificationRel(rel);
    }

    /** A device interface of the facility's rate code with sub-interfaces of its channels' rate code. */
    static DeviceInterface deviceInterface(String name, String location, RateCode rate, RateCode channelRate, int subs,
            Runnable commit) throws Exception {
        SpecManager specs = PersistenceHelper.makeSpecManager();
        // Each name gets a device specification that holds up to 10 ports and a port specification
        // that holds up to 10 channel sub-interfaces.
        relate(createSpecification(LogicalDeviceSpecification.class, name + " device"),
                createSpecification(DeviceInterfaceSpecification.class, name + " port"), 10);
        relate(specs.findSpecification(DeviceInterfaceSpecification.class, name + " port"),
                createSpecification(DeviceInterfaceSpecification.class, name + " channel"), 10);
        // The specifications are committed and then found again by name before the device is built
        // on them.
        commit.run();
        LogicalDeviceSpecification deviceSpec = specs.findSpecification(LogicalDeviceSpecification.class, name + " device");
        DeviceInterfaceSpecification portSpec = specs.findSpecification(DeviceInterfaceSpecification.class, name + " port");
        DeviceInterfaceSpecification channelSpec = specs.findSpecification(DeviceInterfaceSpecification.class, name + " channel");
        LogicalDeviceManager devices = PersistenceHelper.makeLogicalDeviceManager();
        LogicalDevice device = devices.makeLogicalDevice();
        device.setId(name);
        device.setName(name);
        device.setSpecification(deviceSpec);
        // The device is placed at the property location whose network code is location, such as
        // "MCJTA" from template.
        device.setPropertyLocation((PropertyLocation) PersistenceHelper.makeLocationManager().findNetworkEntityLocation(location));
        device = devices.createLogicalDevice(List.of(device)).get(0);
        // The port's id and name are name + "/1", for example "MCJT/1", and it takes the
        // facility's rate code.
        DeviceInterface port = port(devices, name + "/1", portSpec, (RateCode) rate.connect());
        devices.createDeviceInterface(device, new ArrayList<DeviceInterface>(List.of(port)));
        List<DeviceInterface> channels = new ArrayList<DeviceInterface>();
        // Sub-interfaces are numbered from 1 to subs, so subs 3 gives "MCJT/1.1" to "MCJT/1.3",
        // each at the channels' rate code.
        for (int i = 1; i <= subs; i++) {
            channels.add(port(devices, name + "/1." + i, channelSpec, (RateCode) channelRate.connect()));
        }
        devices.createSubInterface(port, channels);
        assertNoErrors();
        // Only the port is returned; its sub-interfaces are created under it.
        return port;
    }

    private static DeviceInterface port(LogicalDeviceManager devices, String id, DeviceInterfaceSpecification spec, RateCode rateCode) {
        // Builds an unstored device interface whose id and name are both id.
        DeviceInterface port = devices.makeDeviceInterface();
        port.setId(id);
        port.setName(id);
        port.setSpecification(spec);
        port.setRateCode(rateCode);
        return port;
    }

    @Test
    void autoTerminatesTheChannelsOnTheSubInterfacesOfATerminatedEnd() throws Exception {
        TDMFacility created = create("MCJT", 1).get(0);
        RateCode ds1 = ((TDMChannel) manager.getMultiplexedChannels(created).get(0)).getRateCode();
        // Both ports stand at MCJTA, the facility's A end. "MCJT/1" has three DS1 sub-interfaces,
        // one per channel, and "MCJT2/1" has only two.
        DeviceInterface ds3 = deviceInterface("MCJT", "MCJTA", created.getRateCode(), ds1, 3, this::commitAndBegin);
        DeviceInterface tooSmall = deviceInterface("MCJT2", "MCJTA", created.getRateCode(), ds1, 2, this::commitAndBegin);
        commitAndBegin();
        TDMFacility facility = (TDMFacility) created.connect();
        // Terminating the facility's A end on the DS3 port terminates its channels on the DS1 sub-interfaces.
        manager.assignDeviceInterface(facility, ds3, ConnectivityEndpoint.A_ENDPOINT);
        assertNoErrors();
        List<String> subInterfaces = List.of("MCJT/1.1", "MCJT/1.2", "MCJT/1.3");
        assertEquals(subInterfaces, terminations(facility));
        // Removing the channel terminations leaves every channel end unterminated.
        // createAndAutoTerminateChannels with true then puts the same three back.
        manager.removeChannelTerminations(facility);
        assertEquals(List.of(), terminations(facility));
        manager.createAndAutoTerminateChannels(facility, true);
        assertNoErrors();
        assertEquals(subInterfaces, terminations(facility));
        // A port with two DS1 sub-interfaces cannot take the three channels.
        assertThrows(ValidationException.class, () -> manager.validateChannelAutoTerminations(facility, tooSmall, null));
        // The feedback of the rejected validation is cleared before the test ends.
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    /** The sorted ids of the interfaces the channel ends are terminated on. */
    private List<String> terminations(TDMFacility facility) throws Exception {
        // Visits every termination point of every channel. Each end terminated on an interface in
        // the assigned or pending-assign state adds the id of the first such interface.
        List<String> ids = new ArrayList<String>();
        for (MultiplexedChannel channel : manager.getMultiplexedChannels(facility)) {
            for (PipeTerminationPoint end : PersistenceHelper.makePipeManager().getPipeTerminationPoints((TDMChannel) channel)) {
                List<DeviceInterface> dis = ConnectivityUtils.getTerminatedToDeviceInterfaces(end, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                // A null list, as for an unterminated end, is skipped, so only the terminated A
                // ends are counted: three ids, not six.
                if (dis != null) {
                    ids.add(dis.get(0).getId());
                }
            }
        }
        // Sorting with a null comparator uses the ids' natural order, so the result can be
        // compared with a fixed list whatever order the channels come in.
        ids.sort(null);
        return ids;
    }
}
