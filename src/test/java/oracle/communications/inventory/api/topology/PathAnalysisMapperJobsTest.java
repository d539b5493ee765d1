/*
 * Checks that the path analysis mapper finds the topology node of a logical device and converts
 * bit rates given in bps to Mbps. The devices come from TopologyMapperJobsTest.createDevices;
 * their topology nodes are named "Device " plus the device id.
 */
package oracle.communications.inventory.api.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.math.BigDecimal;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.topology.mapper.PathAnalysisMapper;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** Path analysis values: the topology node of a device and bit rates in Mbps. */
class PathAnalysisMapperJobsTest extends JobTestSupport {

    private final PathAnalysisMapper mapper = PersistenceHelper.makePathAnalysisMapper();

    @Test
    void findsTheNodesOfDevicesAndConvertsBitRatesToMbps() throws Exception {
        List<LogicalDevice> devices = TopologyMapperJobsTest.createDevices("PAM-1", "PAM-2");
        commitAndBegin();
        assertEquals("Device PAM-1", mapper.getTopologyNode(devices.get(0)).getName());
        assertEquals("Device PAM-2", mapper.getTopologyNode(devices.get(1)).getName());
        // A null device gives a null node rather than an error.
        assertNull(mapper.getTopologyNode(null));

        // Takes the first unit of measure stored with id "bps".
        UnitOfMeasure bps = PersistenceHelper.makeFinder().findById(UnitOfMeasure.class, "bps").iterator().next();
        // 2,500,000 bps gives 2.5 Mbps. compareTo is used so that a difference in BigDecimal scale
        // does not fail the check.
        assertEquals(0, new BigDecimal("2.5").compareTo(mapper.convertServiceBitRate(new BigDecimal(2500000), bps)));
        // The float overload: 64,000 bps gives 0.064, compared within 1e-6.
        assertEquals(0.064f, mapper.convertServiceBitRate(64000f, bps), 1e-6);
        // A negative rate, -1, comes back unchanged instead of being divided.
        assertEquals(new BigDecimal(-1), mapper.convertServiceBitRate(new BigDecimal(-1), bps));
        assertNoErrors();
    }
}
