package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.SequenceProcessType;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The sequence generator's job of handing out numbers (X.15), run as a caller runs it. */
class SequenceGeneratorJobsTest extends JobTestSupport {

    private final SequenceGenerator generator = PersistenceHelper.makeSequenceGenerator();

    @Test
    void handsOutTheNextNumbersOfANewContext() {
        String context = "SG_" + System.nanoTime();
        assertEquals(1, generator.next(context));
        assertEquals(2, generator.next(context));
        assertNoErrors();
    }

    @Test
    void reservesBlocksOfAConnectivitySerialNumberSequence() {
        String context = "SG-A" + System.nanoTime() + "|SG-Z|DS1|Trunk";
        SequenceProcessType serial = SequenceProcessType.LOCATION_BASED_CONNECTIVITY_IDENTIFIER_SERIAL_NBR;
        assertEquals(1, generator.nextValue(serial, context, 3));
        commitAndBegin();
        assertEquals(4, generator.nextValue(serial, context, 2));
        commitAndBegin();
        assertEquals(6, generator.nextValue(serial, context, 1));
        assertNoErrors();
    }
}
