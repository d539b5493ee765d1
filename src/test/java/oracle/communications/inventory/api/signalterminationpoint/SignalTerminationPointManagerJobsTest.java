/*
 * Exercises the signal termination point manager. Trail termination points and their connection
 * termination points are created, found, mapped to pipes and device interfaces, built from
 * specification structures and deleted, and capacity configurations are built and applied to
 * multiplexed facilities. createTrail and createConnection go through the manager, createPipes
 * goes through the pipe manager, and createInterfaces stores device interfaces directly.
 * signalSpec, compose and trailSpec build specification trees in which a parent spec multiplexes a
 * fixed count of child specs. Specifications are committed and then connected before the manager
 * builds structures from them, and results are read back after commitAndBegin by oid or through
 * the pipe or interface.
 */
package oracle.communications.inventory.api.signalterminationpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.ProcessingSignal;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TerminationPointSignalType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.SignalRelType;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the signal termination point manager, run as a caller runs them. */
class SignalTerminationPointManagerJobsTest extends JobTestSupport {

    private final SignalTerminationPointManager manager = PersistenceHelper.makeSignalTerminationPointManager();

    /**
     * Each trail gets its own specification, named "spec-" plus its id. The entity returned by the
     * manager, not the one built here, is handed back.
     */
    private TrailTerminationPoint createTrail(String id) throws Exception {
        TrailTerminationPoint ttp = manager.makeTrailTerminationPoint();
        ttp.setId(id);
        ttp.setName(id);
        ttp.setSpecification(createSpecification(SignalTerminationPointSpecification.class, "spec-" + id));
        List<TrailTerminationPoint> created = manager.createTrailTerminationPoints(List.of(ttp));
        assertNoErrors();
        return created.get(0);
    }

    private ConnectionTerminationPoint createConnection(TrailTerminationPoint ttp, String id) throws Exception {
        ConnectionTerminationPoint ctp = manager.makeConnectionTerminationPoint();
        ctp.setId(id);
        ctp.setName(id);
        // The connection point reuses its trail's specification and is tied to the trail before it
        // is created.
        ctp.setSpecification(ttp.getSpecification());
        ctp.setTrailTP(ttp);
        List<ConnectionTerminationPoint> created = manager.createConnectionTerminationPoints(List.of(ctp));
        assertNoErrors();
        return created.get(0);
    }

    @Test
    void createsTrailAndConnectionTerminationPoints() throws Exception {
        TrailTerminationPoint ttp = createTrail("stp-create");
        ConnectionTerminationPoint ctp = createConnection(ttp, "stp-create-c1");
        commitAndBegin();
        // After the commit, both lookups by oid reach the trail: one directly, the other through
        // the connection point's trail.
        assertEquals("stp-create", manager.getTrailTerminationPoint(ttp.getOid()).getId());
        assertEquals("stp-create", manager.getConnectionTerminationPoint(ctp.getOid()).getTrailTP().getId());
    }

    @Test
    void findsTerminationPoints() throws Exception {
        TrailTerminationPoint ttp = createTrail("stp-find");
        createConnection(ttp, "stp-find-c1");
        commitAndBegin();
        // Id and name are both set to "stp-find" with EQUALS, each through its own criteria item.
        // The connection point "stp-find-c1" therefore does not match, and only the trail is
        // found.
        SignalTerminationPointSearchCriteria criteria = manager.makeSignalTerminationPointSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("stp-find");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setId(name);
        name = criteria.makeCriteriaItem();
        name.setValue("stp-find");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        List<SignalTerminationPoint> found = manager.findSignalTerminationPoints(criteria);
        assertEquals(1, found.size());
        // Searching connection points by their trail finds "stp-find-c1".
        ConnectionTerminationPointSearchCriteria ctpCriteria = manager.makeConnectionTerminationPointSearchCriteria();
        ctpCriteria.setTrailTerminationPoint(manager.getTrailTerminationPoint(ttp.getOid()));
        assertEquals("stp-find-c1", manager.findConnectionTerminationPoints(ctpCriteria).iterator().next().getId());
    }

    @Test
    void refusesAConnectionTerminationPointWithAnIdInUse() throws Exception {
        TrailTerminationPoint ttp = createTrail("stp-dup");
        createConnection(ttp, "stp-dup-c1");
        // A second connection point with an id already taken is refused with a ValidationException
        // from the create call, before createConnection reaches its no-errors check.
        assertThrows(ValidationException.class, () -> createConnection(ttp, "stp-dup-c1"));
    }

    /**
     * STM1 supports E1 and E1 supports DS0; E1 is also set to support E3, which is larger than
     * E1 and so is not a signal E1 can carry.
     */
    @Test
    void listsSupportedAndSupportingSignalSpecifications() throws Exception {
        // A unit with conversion factor 1 lets all the capacities below be compared directly in
        // the same unit.
        UnitOfMeasure kbps = PersistenceHelper.makeEntity(UnitOfMeasure.class);
        kbps.setId("stp-kbps");
        kbps.setName("stp-kbps");
        kbps.setConversionFactor(BigDecimal.ONE);
        PersistenceHelper.makePersistenceManager().createEntity(kbps);
        Map<String, SignalTerminationPointSpecification> specs = new HashMap<>();
        // Each pair is a signal and its capacity in that unit: STM1 155520, E3 34368, E1 2048 and
        // DS0 64.
        for (String[] signal : new String[][] {{"STM1", "155520"}, {"E3", "34368"}, {"E1", "2048"}, {"DS0", "64"}}) {
            SignalTerminationPointSpecification spec = createSpecification(SignalTerminationPointSpecification.class, "stp-" + signal[0]);
            spec.setCapacityUnitAmount(new BigDecimal(signal[1]));
            spec.setCapacityUnitOfMeasure(kbps);
            specs.put(signal[0], spec);
        }
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        // Each pair reads "first supports second". All three relationships are of type
        // SIGNALSUPPORTSSIGNAL and start a minute back, so they are already in effect.
        for (String[] supports : new String[][] {{"STM1", "E1"}, {"E1", "DS0"}, {"E1", "E3"}}) {
            SpecificationRel rel = specManager.makeSpecificationRel();
            rel.setName(supports[0] + " supports " + supports[1]);
            rel.setParent(specs.get(supports[0]));
            rel.setChild(specs.get(supports[1]));
            rel.setRelationshipType(SpecRelationshipType.SIGNALSUPPORTSSIGNAL);
            rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
            specManager.createSpecificationRel(rel);
        }
        commitAndBegin();
        SignalTerminationPointSpecification e1 = (SignalTerminationPointSpecification) specs.get("E1").connect();
        // E1's supported list holds DS0, since 64 is below 2048, but not E3, since 34368 is above
        // 2048. Its supporting list holds STM1 only.
        assertEquals(List.of("stp-DS0"), names(manager.getAllSupportedSTPSpecs(e1)));
        assertEquals(List.of("stp-STM1"), names(manager.getAllSupportingSTPSpecs(e1)));
    }

    /**
     * Keeps the order of the manager's list, so the assertions compare names in that order.
     */
    private static List<String> names(List<SignalTerminationPointSpecification> specs) {
        return specs.stream().map(SignalTerminationPointSpecification::getName).collect(Collectors.toList());
    }

    @Test
    void deletesTrailAndConnectionTerminationPoints() throws Exception {
        TrailTerminationPoint ttp = createTrail("stp-delete");
        ConnectionTerminationPoint ctp = createConnection(ttp, "stp-delete-c1");
        commitAndBegin();
        manager.deleteConnectionTerminationPoints(List.of(manager.getConnectionTerminationPoint(ctp.getOid())));
        // The connection point is deleted first, then its trail, both in the same transaction.
        manager.deleteTrailTerminationPoints(List.of(manager.getTrailTerminationPoint(ttp.getOid())));
        assertNoErrors();
        commitAndBegin();
        // The "stp-delete" prefix matches both ids, "stp-delete" and "stp-delete-c1", so finding
        // none shows both are gone.
        assertEquals(0, findByIdPrefix("stp-delete").size());
    }

    /**
     * Of two trail termination points deleted together, the first, mapped to a device interface,
     * stays; the second is deleted.
     */
    @Test
    void deletesTheUnmappedOfSeveralSignalTerminationPoints() throws Exception {
        TrailTerminationPoint mapped = createTrail("stp-skip-mapped");
        TrailTerminationPoint free = createTrail("stp-skip-free");
        // One interface is mapped to the first trail, and the second trail has no mapping.
        manager.mapDeviceInterfacesToSignalTerminationPoint(createInterfaces("stp-skip-ld", 1), mapped);
        assertNoErrors();
        commitAndBegin();
        // Both trails are passed in one call, which records no errors even though only one of them
        // is deleted.
        manager.deleteSignalTerminationPoints(List.of(manager.getTrailTerminationPoint(mapped.getOid()), manager.getTrailTerminationPoint(free.getOid())));
        assertNoErrors();
        commitAndBegin();
        // The "stp-skip-" prefix matches both trails' ids, so a result holding only the mapped
        // trail shows the free one was deleted and the mapped one kept.
        assertEquals(List.of(manager.getTrailTerminationPoint(mapped.getOid())), findByIdPrefix("stp-skip-"));
    }

    /** The signal termination points whose ids begin with the prefix. */
    private List<SignalTerminationPoint> findByIdPrefix(String prefix) throws Exception {
        // Matches termination points whose id begins with the prefix.
        SignalTerminationPointSearchCriteria criteria = manager.makeSignalTerminationPointSearchCriteria();
        CriteriaItem id = criteria.makeCriteriaItem();
        id.setValue(prefix);
        id.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setId(id);
        return manager.findSignalTerminationPoints(criteria);
    }

    /**
     * Field initializers run in order when the test instance is made, so this field is set before
     * any test method uses it despite its place in the class.
     */
    private final PipeManager pipeManager = PersistenceHelper.makePipeManager();

    /** Pipes prefix-1 .. prefix-count, each with its two pipe termination points. */
    private List<Pipe> createPipes(String prefix, int count) throws Exception {
        // All pipes share one specification named after the prefix. They are collected first and
        // created in one call, and the stored pipes that call returns are handed back.
        PipeSpecification spec = createSpecification(PipeSpecification.class, prefix + " pipe");
        List<Pipe> made = new ArrayList<Pipe>();
        for (int i = 1; i <= count; i++) {
            Pipe pipe = pipeManager.makePipe();
            pipe.setId(prefix + "-" + i);
            pipe.setName(prefix + "-" + i);
            pipe.setSpecification(spec);
            made.add(pipe);
        }
        made = pipeManager.createPipes(made);
        assertNoErrors();
        return made;
    }

    /** Device interfaces prefix/1 .. prefix/count, stored as they are. */
    private List<DeviceInterface> createInterfaces(String prefix, int count) throws Exception {
        DeviceInterfaceSpecification spec = createSpecification(DeviceInterfaceSpecification.class, prefix + " port");
        List<DeviceInterface> made = new ArrayList<DeviceInterface>();
        for (int i = 1; i <= count; i++) {
            // The logical device manager only makes each interface; the interface is stored
            // through the persistence manager.
            DeviceInterface di = PersistenceHelper.makeLogicalDeviceManager().makeDeviceInterface();
            di.setId(prefix + "/" + i);
            di.setName(prefix + "/" + i);
            di.setSpecification(spec);
            made.add(PersistenceHelper.makePersistenceManager().createEntity(di));
        }
        return made;
    }

    /** A signal termination point specification whose instances are of the class. */
    private static SignalTerminationPointSpecification signalSpec(String name, Class<?> instanceType) throws Exception {
        SignalTerminationPointSpecification spec = createSpecification(SignalTerminationPointSpecification.class, name);
        // The instance type string decides whether instances of the spec are trail or connection
        // termination points.
        spec.setInstanceType("instanceType." + instanceType.getName());
        return spec;
    }

    /** Each termination point of the parent spec carries count of the child spec. */
    private static void compose(SignalTerminationPointSpecification parent, SignalTerminationPointSpecification child, int count) throws Exception {
        // Builds a COMPOSITE relationship of signal type MULTIPLEXES. Setting minimum and maximum
        // to the same count fixes how many child points each parent point carries, and the start
        // date a minute back puts the relationship in effect at once.
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setName(parent.getName() + "-" + child.getName());
        rel.setParent(parent);
        rel.setChild(child);
        rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
        rel.setSignalSpecRelType(SignalRelType.MULTIPLEXES);
        rel.setParentsToChildMin(count);
        rel.setParentsToChildMax(count);
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecificationRel(rel);
    }

    /** A trail termination point specification whose points carry two connection termination points. */
    private static SignalTerminationPointSpecification trailSpec(String prefix) throws Exception {
        SignalTerminationPointSpecification ttpSpec = signalSpec(prefix + " TTP", TrailTerminationPoint.class);
        // The trail spec multiplexes exactly two connection termination point specs, so each
        // structure built from it has two connection points.
        compose(ttpSpec, signalSpec(prefix + " CTP", ConnectionTerminationPoint.class), 2);
        return ttpSpec;
    }

    /**
     * Two pipes and a device interface take the signal structure of a trail termination point with
     * two connection termination points; each pipe gets a channel for each connection termination
     * point. A channel, which has a parent pipe, is refused.
     */
    @Test
    void associatesPipesAndDeviceInterfacesToASignalStructure() throws Exception {
        // The list holds two pipes followed by one device interface, at indexes 0, 1 and 2 in the
        // checks below.
        List<LogicalResource> resources = new ArrayList<LogicalResource>(createPipes("stp-assoc", 2));
        resources.add(createInterfaces("stp-assoc-ld", 1).get(0));
        SignalTerminationPointSpecification spec = trailSpec("stp-assoc");
        commitAndBegin();
        // The spec is committed and connected before the manager uses it.
        spec = (SignalTerminationPointSpecification) spec.connect();
        // Validation runs first and records no errors, and the association follows.
        manager.validateAssociateLogicalResourcesToSignalStructure(resources, spec);
        assertNoErrors();
        manager.associateLogicalResourcesToSignalStructure(resources, spec);
        assertNoErrors();
        commitAndBegin();
        // For each pipe, the trail termination point has two connection points and the pipe has
        // two child pipes, one per connection point. The first child pipe maps to the first
        // connection point.
        for (int i = 0; i < 2; i++) {
            Pipe pipe = (Pipe) resources.get(i).connect();
            TrailTerminationPoint ttp = (TrailTerminationPoint) manager.getSignalTerminationPoint(pipe);
            assertEquals(2, ttp.getConnectionTPs().size());
            List<Pipe> channels = pipeManager.getProvideChildPipes(pipe);
            assertEquals(2, channels.size());
            assertEquals(ttp.getConnectionTPs().get(0), manager.getSignalTerminationPoint(channels.get(0)));
        }
        // The device interface gets a trail termination point of the same specification.
        assertEquals("stp-assoc TTP", ((DeviceInterface) resources.get(2).connect()).getSignalTerminationPoint().getSpecification().getName());
        // A child pipe of the first pipe is itself offered for association. Validation records an
        // error in the feedback provider rather than throwing.
        Pipe channel = pipeManager.getProvideChildPipes((Pipe) resources.get(0).connect()).get(0);
        manager.validateAssociateLogicalResourcesToSignalStructure(List.of(channel), spec);
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    /**
     * A trail termination point is mapped to both ends of two pipes and to two device interfaces;
     * then the mapping of one pipe is removed, the other stays.
     */
    @Test
    void mapsPipesAndDeviceInterfacesToASignalTerminationPoint() throws Exception {
        List<Pipe> pipes = createPipes("stp-map", 2);
        List<DeviceInterface> dis = createInterfaces("stp-map-ld", 2);
        TrailTerminationPoint ttp = createTrail("stp-map");
        for (Pipe pipe : pipes) {
            // Each mapping covers both ends of a pipe, so two pipes give the trail four pipe
            // termination points.
            manager.mapPipeTerminationPointToSignalTerminationPoint(pipe, ttp);
        }
        manager.mapDeviceInterfacesToSignalTerminationPoint(dis, ttp);
        assertNoErrors();
        commitAndBegin();
        ttp = manager.getTrailTerminationPoint(ttp.getOid());
        assertEquals(4, ttp.getPipeTerminationPoints().size());
        assertEquals(2, ttp.getDeviceInterfaces().size());
        assertEquals(ttp, manager.getSignalTerminationPoint(pipes.get(1).connect()));
        // Removing the mapping of the first pipe's termination points leaves that pipe without a
        // signal termination point, while the second pipe keeps the trail.
        manager.deleteMapSignalTPtoPipeTPs(List.of(pipes.get(0).connect()));
        assertNoErrors();
        commitAndBegin();
        assertEquals(null, manager.getSignalTerminationPoint(pipes.get(0).connect()));
        assertEquals(ttp, manager.getSignalTerminationPoint(pipes.get(1).connect()));
    }

    /**
     * Two pipes lose the signal structure associated to them, with its channels. A third, whose
     * channel carries a rider, keeps it.
     */
    @Test
    void deletesTheSignalStructureOfPipes() throws Exception {
        List<Pipe> pipes = createPipes("stp-del", 3);
        SignalTerminationPointSpecification spec = trailSpec("stp-del");
        commitAndBegin();
        // All three pipes get the structure of the two-connection-point trail spec, each with two
        // child pipes.
        manager.associateLogicalResourcesToSignalStructure(new ArrayList<LogicalResource>(pipes), (SignalTerminationPointSpecification) spec.connect());
        // The rider, in state ASSIGNED, makes the first pipe a consumer of the third pipe's first
        // child pipe.
        PipeAssignmentToPipe rider = PersistenceHelper.makeEntity(PipeAssignmentToPipe.class);
        rider.setPipeConsumer(pipes.get(0).connect());
        rider.setResource(pipeManager.getProvideChildPipes(pipes.get(2).connect()).get(0));
        rider.setAdminState(AssignmentState.ASSIGNED);
        PersistenceHelper.makePersistenceManager().createEntity(rider);
        assertNoErrors();
        commitAndBegin();
        // The third pipe's structure cannot be deleted while its child pipe is consumed. The
        // ValidationException is followed by a feedback reset so the next deletion is checked
        // cleanly.
        assertThrows(ValidationException.class, () -> manager.deleteSignalStructureFromPipes(List.of(pipes.get(2).connect())));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // The first pipe is the rider's consumer, not its resource, and its structure is deleted
        // together with the second pipe's.
        manager.deleteSignalStructureFromPipes(List.of(pipes.get(0).connect(), pipes.get(1).connect()));
        assertNoErrors();
        commitAndBegin();
        for (Pipe pipe : pipes.subList(0, 2)) {
            pipe = pipe.connect();
            assertEquals(null, manager.getSignalTerminationPoint(pipe));
            assertEquals(0, pipeManager.getProvideChildPipes(pipe).size());
        }
        // Searching by the shared trail spec now finds only the third pipe's trail termination
        // point.
        SignalTerminationPointSearchCriteria criteria = manager.makeSignalTerminationPointSearchCriteria();
        criteria.setSignalTerminationPointSpecification((SignalTerminationPointSpecification) spec.connect());
        assertEquals(List.of(manager.getSignalTerminationPoint(pipes.get(2).connect())), manager.findSignalTerminationPoints(criteria));
    }

    /**
     * A pipe's trail termination point carries a connection termination point with two sub
     * points; a channel is mapped to the first sub point. Mapping it makes its parent unavailable;
     * unmapping it makes both available again. The second sub point, with no channel, is left.
     */
    @Test
    void turnsMappingOnAndOffForAConnectionTerminationPoint() throws Exception {
        List<Pipe> pipes = createPipes("stp-mode", 2);
        SignalTerminationPointSpecification ttpSpec = signalSpec("stp-mode TTP", TrailTerminationPoint.class);
        SignalTerminationPointSpecification ctpSpec = signalSpec("stp-mode CTP", ConnectionTerminationPoint.class);
        // The trail spec carries one connection point, which in turn carries two sub connection
        // points.
        compose(ttpSpec, ctpSpec, 1);
        compose(ctpSpec, signalSpec("stp-mode sub CTP", ConnectionTerminationPoint.class), 2);
        commitAndBegin();
        manager.associateLogicalResourcesToSignalStructure(List.of(pipes.get(0).connect()), (SignalTerminationPointSpecification) ttpSpec.connect());
        // The parent is the one connection point of the first pipe's structure, and sub is its
        // first sub point.
        ConnectionTerminationPoint parent = manager.getConnectionTerminationPoints(pipes.get(0).connect()).get(0);
        ConnectionTerminationPoint sub = parent.getSubCTPs().get(0);
        // The second pipe is mapped to the first sub point, which becomes the only sub point with
        // a pipe.
        manager.mapPipeTerminationPointToSignalTerminationPoint(pipes.get(1), sub);
        assertNoErrors();
        commitAndBegin();
        // After false is passed, the mapped sub point becomes MAPPED and the sub point without a
        // pipe stays AVAILABLE. The parent becomes UNAVAILABLE.
        manager.updateMappingMode(manager.getConnectionTerminationPoint(sub.getOid()), false);
        manager.updateMappingMode(manager.getConnectionTerminationPoint(parent.getSubCTPs().get(1).getOid()), false);
        assertNoErrors();
        commitAndBegin();
        assertEquals(MappingMode.MAPPED, manager.getConnectionTerminationPoint(sub.getOid()).getMappingMode());
        assertEquals(MappingMode.AVAILABLE, manager.getConnectionTerminationPoint(parent.getSubCTPs().get(1).getOid()).getMappingMode());
        assertEquals(MappingMode.UNAVAILABLE, manager.getConnectionTerminationPoint(parent.getOid()).getMappingMode());
        // With true on the mapped sub point, both it and its parent return to AVAILABLE.
        manager.updateMappingMode(manager.getConnectionTerminationPoint(sub.getOid()), true);
        assertNoErrors();
        commitAndBegin();
        assertEquals(MappingMode.AVAILABLE, manager.getConnectionTerminationPoint(sub.getOid()).getMappingMode());
        assertEquals(MappingMode.AVAILABLE, manager.getConnectionTerminationPoint(parent.getOid()).getMappingMode());
    }

    /** An E-Carrier rate code (bit rate in kbps) and the signal spec of its name. */
    private static SignalTerminationPointSpecification carrierSignal(Technology carrier, UnitOfMeasure kbps, String name, int bitRate, Class<?> instanceType) throws Exception {
        // The rate code carries its nominal bit rate in the given unit and lists the carrier
        // technology.
        RateCode rateCode = PersistenceHelper.makeEntity(RateCode.class);
        rateCode.setName(name);
        rateCode.setNominalBitRate(new BigDecimal(bitRate));
        rateCode.setNominalBitRateUoM(kbps);
        rateCode.getTechnologies().add(carrier);
        rateCode = PersistenceHelper.makePersistenceManager().createEntity(rateCode);
        // The spec's name is the rate code name with a suffix added, and the spec is marked as a
        // PDH signal valid for facilities.
        SignalTerminationPointSpecification spec = signalSpec(name + " (Oracle Generated)", instanceType);
        spec.setRateCode(rateCode);
        spec.setTerminationPointSignalType(TerminationPointSignalType.PDH_SIGNAL);
        spec.setIsValidForFacility(true);
        return spec;
    }

    /** E-Carrier facilities prefix-1 .. prefix-count of rate code E2, which carries four E1 signals. */
    private List<Pipe> createE2Facilities(String prefix, int count) throws Exception {
        // Each call makes its own unit, named after the prefix, with conversion factor 1.
        UnitOfMeasure kbps = PersistenceHelper.makeEntity(UnitOfMeasure.class);
        kbps.setId(prefix + "-kbps");
        kbps.setName(prefix + "-kbps");
        kbps.setConversionFactor(BigDecimal.ONE);
        PersistenceHelper.makePersistenceManager().createEntity(kbps);
        Technology carrier = PersistenceHelper.makeEntity(Technology.class);
        carrier.setName("E-Carrier");
        carrier = PersistenceHelper.makePersistenceManager().createEntity(carrier);
        // The E2 spec, at 8448, multiplexes exactly four E1 specs at 2048 each. Four times 2048 is
        // 8192, which is no more than 8448.
        SignalTerminationPointSpecification e2 = carrierSignal(carrier, kbps, prefix + "E2", 8448, TrailTerminationPoint.class);
        compose(e2, carrierSignal(carrier, kbps, prefix + "E1", 2048, ConnectionTerminationPoint.class), 4);
        PipeSpecification spec = createSpecification(PipeSpecification.class, prefix + " facility");
        List<Pipe> made = new ArrayList<Pipe>();
        for (int i = 1; i <= count; i++) {
            // Each facility is a TDM facility with the E-Carrier technology and the E2 rate code,
            // and all of them share one pipe specification.
            TDMFacility facility = PersistenceHelper.makeEntity(TDMFacility.class);
            facility.setId(prefix + "-" + i);
            facility.setName(prefix + "-" + i);
            facility.setSpecification(spec);
            facility.setTechnology(carrier);
            facility.setRateCode(e2.getRateCode());
            made.add(facility);
        }
        made = pipeManager.createPipes(made);
        assertNoErrors();
        return made;
    }

    /**
     * An E2 facility gets its default E2 trail termination point with its four E1 connection
     * termination points made available for channels; another gets the trail termination point
     * only, and then the configuration from E2 to E1 applied. A disconnected facility is refused.
     */
    @Test
    void buildsAndAppliesACapacityConfigurationOnAMultiplexedFacility() throws Exception {
        // makeProcessingSignal returns a ProcessingSignal instance.
        assertTrue(manager.makeProcessingSignal() instanceof ProcessingSignal);
        List<Pipe> facilities = createE2Facilities("stp-cap", 2);
        commitAndBegin();
        // With true, the first facility gets its trail termination point with its connection
        // points. With false, the second gets the trail termination point with none.
        manager.autoCreateCapacityConfiguration((MultiplexedFacility) facilities.get(0).connect(), true);
        manager.autoCreateCapacityConfiguration((MultiplexedFacility) facilities.get(1).connect(), false);
        assertNoErrors();
        commitAndBegin();
        TrailTerminationPoint ttp = (TrailTerminationPoint) manager.getSignalTerminationPoint(facilities.get(0).connect());
        // The trail is named after the E2 rate code, not after its spec, whose name carries the
        // suffix.
        assertEquals("stp-capE2", ttp.getName());
        assertEquals(List.of(MappingMode.AVAILABLE, MappingMode.AVAILABLE, MappingMode.AVAILABLE, MappingMode.AVAILABLE),
                ttp.getConnectionTPs().stream().map(ConnectionTerminationPoint::getMappingMode).collect(Collectors.toList()));
        // The rate codes of the first facility's trail and of its first connection point, E2 then
        // E1, form the path handed to applyCapacityConfiguration for the second facility.
        List<RateCode> e2ToE1 = List.of(ttp.getRateCode(), ttp.getConnectionTPs().get(0).getRateCode());
        ttp = (TrailTerminationPoint) manager.getSignalTerminationPoint(facilities.get(1).connect());
        assertEquals(0, ttp.getConnectionTPs().size());
        assertTrue(manager.applyCapacityConfiguration((MultiplexedFacility) facilities.get(1).connect(), e2ToE1, null));
        assertNoErrors();
        commitAndBegin();
        ttp = (TrailTerminationPoint) manager.getSignalTerminationPoint(facilities.get(1).connect());
        // The second facility's four connection points come out with signal addresses "1" to "4",
        // in list order.
        assertEquals(List.of("1", "2", "3", "4"),
                ttp.getConnectionTPs().stream().map(ConnectionTerminationPoint::getSignalAddress).collect(Collectors.toList()));
        Pipe disconnected = facilities.get(0).connect();
        // The state change is made on the connected entity and is not committed before the call
        // that refuses it.
        disconnected.setAdminState(InventoryState.DISCONNECTED);
        assertThrows(ValidationException.class, () -> manager.applyCapacityConfiguration((MultiplexedFacility) disconnected, e2ToE1, null));
    }
}
