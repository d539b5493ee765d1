package oracle.communications.inventory.api.signalterminationpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.math.BigDecimal;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the signal termination point manager, run as a caller runs them. */
class SignalTerminationPointManagerJobsTest extends JobTestSupport {

    private final SignalTerminationPointManager manager = PersistenceHelper.makeSignalTerminationPointManager();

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
        assertEquals("stp-create", manager.getTrailTerminationPoint(ttp.getOid()).getId());
        assertEquals("stp-create", manager.getConnectionTerminationPoint(ctp.getOid()).getTrailTP().getId());
    }

    @Test
    void findsTerminationPoints() throws Exception {
        TrailTerminationPoint ttp = createTrail("stp-find");
        createConnection(ttp, "stp-find-c1");
        commitAndBegin();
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
        ConnectionTerminationPointSearchCriteria ctpCriteria = manager.makeConnectionTerminationPointSearchCriteria();
        ctpCriteria.setTrailTerminationPoint(manager.getTrailTerminationPoint(ttp.getOid()));
        assertEquals("stp-find-c1", manager.findConnectionTerminationPoints(ctpCriteria).iterator().next().getId());
    }

    @Test
    void refusesAConnectionTerminationPointWithAnIdInUse() throws Exception {
        TrailTerminationPoint ttp = createTrail("stp-dup");
        createConnection(ttp, "stp-dup-c1");
        assertThrows(ValidationException.class, () -> createConnection(ttp, "stp-dup-c1"));
    }

    /**
     * STM1 supports E1 and E1 supports DS0; E1 is also set to support E3, which is larger than
     * E1 and so is not a signal E1 can carry.
     */
    @Test
    void listsSupportedAndSupportingSignalSpecifications() throws Exception {
        UnitOfMeasure kbps = PersistenceHelper.makeEntity(UnitOfMeasure.class);
        kbps.setId("stp-kbps");
        kbps.setName("stp-kbps");
        kbps.setConversionFactor(BigDecimal.ONE);
        PersistenceHelper.makePersistenceManager().createEntity(kbps);
        Map<String, SignalTerminationPointSpecification> specs = new HashMap<>();
        for (String[] signal : new String[][] {{"STM1", "155520"}, {"E3", "34368"}, {"E1", "2048"}, {"DS0", "64"}}) {
            SignalTerminationPointSpecification spec = createSpecification(SignalTerminationPointSpecification.class, "stp-" + signal[0]);
            spec.setCapacityUnitAmount(new BigDecimal(signal[1]));
            spec.setCapacityUnitOfMeasure(kbps);
            specs.put(signal[0], spec);
        }
        SpecManager specManager = PersistenceHelper.makeSpecManager();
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
        assertEquals(List.of("stp-DS0"), names(manager.getAllSupportedSTPSpecs(e1)));
        assertEquals(List.of("stp-STM1"), names(manager.getAllSupportingSTPSpecs(e1)));
    }

    private static List<String> names(List<SignalTerminationPointSpecification> specs) {
        return specs.stream().map(SignalTerminationPointSpecification::getName).collect(Collectors.toList());
    }

    @Test
    void deletesTrailAndConnectionTerminationPoints() throws Exception {
        TrailTerminationPoint ttp = createTrail("stp-delete");
        ConnectionTerminationPoint ctp = createConnection(ttp, "stp-delete-c1");
        commitAndBegin();
        manager.deleteConnectionTerminationPoints(List.of(manager.getConnectionTerminationPoint(ctp.getOid())));
        manager.deleteTrailTerminationPoints(List.of(manager.getTrailTerminationPoint(ttp.getOid())));
        assertNoErrors();
        commitAndBegin();
        SignalTerminationPointSearchCriteria criteria = manager.makeSignalTerminationPointSearchCriteria();
        CriteriaItem id = criteria.makeCriteriaItem();
        id.setValue("stp-delete");
        id.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setId(id);
        assertEquals(0, manager.findSignalTerminationPoints(criteria).size());
    }
}
