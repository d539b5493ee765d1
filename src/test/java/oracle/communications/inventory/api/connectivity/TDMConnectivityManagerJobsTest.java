package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the TDM connectivity manager, each run as a caller runs it.
 */
class TDMConnectivityManagerJobsTest extends JobTestSupport {

    private final TDMConnectivityManager manager = (TDMConnectivityManager) PersistenceHelper.makeConnectivityManager(TDMFacility.class);

    @Test
    void makesATDMFacilityOfTheTDMSpecification() throws Exception {
        PipeSpecification spec = createSpecification(PipeSpecification.class, "TDMFacility");
        assertEquals(spec, manager.getEntitySpecification());
        assertEquals(spec, manager.makeTDMFacility(manager.getEntitySpecification()).getSpecification());
    }
}
