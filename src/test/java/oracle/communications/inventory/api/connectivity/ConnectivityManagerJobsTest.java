package oracle.communications.inventory.api.connectivity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.PacketNetworkConnectivity;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the connectivity manager, run as a caller runs them. */
class ConnectivityManagerJobsTest extends JobTestSupport {

    @Test
    void makesAConnectivityOfItsSpecificationsInstanceType() throws Exception {
        String instanceType = "instanceType." + PacketNetworkConnectivity.class.getName();
        List<String> keys = PersistenceHelper.makeSpecManager().getInstanceTypeKeysList(PipeSpecification.class);
        assertTrue(keys.contains(instanceType));
        PipeSpecification spec = createSpecification(PipeSpecification.class, "CMJ-packet");
        spec.setInstanceType(instanceType);
        Connectivity connectivity = PersistenceHelper.makeConnectivityManager().makeConnectivity(spec);
        assertEquals(PacketNetworkConnectivity.class, connectivity.getClass());
        assertEquals(spec, connectivity.getSpecification());
    }
}
