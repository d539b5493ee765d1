package oracle.communications.inventory.api.signalterminationpoint;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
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
