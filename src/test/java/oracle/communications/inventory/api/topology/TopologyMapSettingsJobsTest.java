/*
 * Checks that the topology manager's base-map lookup reads the cached maps listed in the spatial
 * map metadata and returns them as OWNER.NAME strings. The test inserts three rows through a JDBC
 * connection and commits them so the lookup can see them. It then compares the positions of those
 * three entries in the returned list.
 */
package oracle.communications.inventory.api.topology;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The topology manager's base maps, as the spatial map metadata of the database lists them. */
class TopologyMapSettingsJobsTest extends JobTestSupport {

    /**
     * Inserts one cached-map row through the given connection. The row stays uncommitted until the
     * caller commits.
     */
    private static void cachedMap(Connection connection, String owner, String name) throws Exception {
        try (PreparedStatement insert = connection.prepareStatement(
                "INSERT INTO MDSYS.ALL_SDO_CACHED_MAPS (OWNER, NAME) VALUES (?, ?)")) {
            insert.setString(1, owner);
            insert.setString(2, name);
            insert.executeUpdate();
        }
    }

    @Test
    void findsTheCachedBaseMapsByOwnerAndName() throws Exception {
        Connection connection = Utils.getConnection(true, false);
        cachedMap(connection, "TMS_STREETS", "CITY");
        cachedMap(connection, "TMS_MAPS", "WORLD");
        cachedMap(connection, "TMS_MAPS", "COUNTRY");
        commitAndBegin();
        List<String> maps = PersistenceHelper.makeTopologyManager().findBaseMaps();
        assertNoErrors();
        int country = maps.indexOf("TMS_MAPS.COUNTRY");
        int world = maps.indexOf("TMS_MAPS.WORLD");
        int city = maps.indexOf("TMS_STREETS.CITY");
        // With the rows above, the list must hold TMS_MAPS.COUNTRY, then TMS_MAPS.WORLD, then
        // TMS_STREETS.CITY: ordered by owner, then by name. Other maps may sit between them.
        // Because country must be at least 0 and each later index must be greater than the one
        // before, all three entries must be present.
        assertTrue(country >= 0 && country < world && world < city, maps::toString);
    }
}
