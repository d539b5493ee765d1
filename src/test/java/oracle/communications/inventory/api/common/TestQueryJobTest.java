package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertDoesNotThrow;

import oracle.communications.inventory.api.common.impl.TestQuery;
import org.junit.jupiter.api.Test;

/**
 * Job X.23: TestQuery runs its query of custom objects and their versions against the persistence
 * unit it starts, as a user runs it (java ... TestQuery).
 */
class TestQueryJobTest {

    @Test
    void runsItsQueryAgainstTheDefaultUnit() {
        assertDoesNotThrow(() -> TestQuery.main(new String[0]));
    }
}
