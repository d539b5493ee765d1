/*
 * Converts 2.5 of the unit with id Mbps into the unit with id bps, and compares 3 Mbps with
 * 2,999,999 bps, through a CapacityManager that finds both units among all units it lists.
 */
package oracle.communications.inventory.api.capacity;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigDecimal;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * Amounts of bandwidth converted between the units of measure the database ships, Mbps and bps,
 * which the program also looks up by id.
 */
class BandwidthUnitsJobsTest extends JobTestSupport {

    /**
     * Scans every unit the manager lists for the one whose id equals the given id. orElseThrow
     * fails the test with NoSuchElementException when no unit matches.
     */
    private static UnitOfMeasure unit(CapacityManager manager, String id) throws Exception {
        return manager.getAllUnitOfMeasure().stream().filter(u -> id.equals(u.getId())).findFirst().orElseThrow();
    }

    @Test
    void convertsMegabitsIntoBitsPerSecond() throws Exception {
        CapacityManager manager = PersistenceHelper.makeCapacityManager();
        UnitOfMeasure mbps = unit(manager, "Mbps");
        UnitOfMeasure bps = unit(manager, "bps");
        BigDecimal bits = manager.convertUnitAmountToNewUOM(new BigDecimal("2.5"), mbps, bps);
        assertNoErrors();
        // compareTo compares by value and ignores scale, so a result such as 2500000.0 still
        // counts as equal to 2,500,000.
        assertEquals(0, new BigDecimal(2500000).compareTo(bits), bits::toString);
        // 3 Mbps is 3,000,000 bps, which is one more than 2,999,999, so the expected result is 1.
        assertEquals(1, manager.compareUnitAmounts(new BigDecimal(3), mbps, new BigDecimal(2999999), bps));
    }
}
