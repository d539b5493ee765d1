package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import oracle.communications.inventory.api.common.impl.TestQuery;
import org.junit.jupiter.api.Test;

/**
 * TestQuery runs its query of custom objects and their versions against the persistence
 * unit it starts, as a user runs it (java ... TestQuery), and prints what it found.
 */
class TestQueryJobTest {

    @Test
    void runsItsQueryAgainstTheDefaultUnitAndPrintsTheResult() {
        PrintStream out = System.out;
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        System.setOut(new PrintStream(printed, true));
        try {
            TestQuery.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        assertTrue(printed.toString().trim().matches("(?s)\\[.*\\]"), printed::toString);
    }
}
