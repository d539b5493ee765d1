/*
 * Stands in for the production database server (Oracle), with OracleOnH2Driver: the functions
 * of that server that H2 lacks and the stored procedure of the program's schema, as the Java
 * functions H2 calls. META-INF/inventory-database.sql registers them when the unit starts.
 */
package oracle.communications.platform.persistence.database;

import java.math.BigDecimal;
import java.sql.Connection;
import java.sql.SQLException;
import java.sql.Statement;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * TO_NUMBER, REGEXP_INSTR and sp_delete_topology_data().
 */
public final class OracleFunctions {

    /**
     * Unlinks the service topology profiles (which the rebuild links again by their references)
     * and empties the topology tables, those referring to others first.
     */
    private static final String[] DELETE_TOPOLOGY = { "UPDATE TOPOLOGYPROFILEEDGE SET TOPOLOGYEDGE = NULL",
            "UPDATE TOPOLOGYPROFILENODE SET TOPOLOGYNODE = NULL", "DELETE FROM TOPEDGEAVAILABLECAPACITY",
            "DELETE FROM TOPEDGEASSOCIATION", "DELETE FROM TOPNODEASSOCIATION", "DELETE FROM TOPOLOGYEDGE",
            "DELETE FROM TOPOLOGYNODE" };

    private OracleFunctions() {
    }

    /**
     * TO_NUMBER(text): the number the text writes, null for null; other text is an invalid
     * number (ORA-01722).
     */
    public static BigDecimal toNumber(String text) throws SQLException {
        if (text == null) {
            return null;
        }
        try {
            return new BigDecimal(text.trim());
        } catch (NumberFormatException e) {
            throw new SQLException("ORA-01722: invalid number", "22018", 1722, e);
        }
    }

    /**
     * REGEXP_INSTR(text, pattern): the position (from 1) where the pattern first matches in the
     * text, 0 when it does not, null for null.
     */
    public static Integer regexpInstr(String text, String pattern) {
        if (text == null || pattern == null) {
            return null;
        }
        Matcher m = Pattern.compile(pattern).matcher(text);
        return m.find() ? m.start() + 1 : 0;
    }

    /**
     * sp_delete_topology_data(): deletes the rows of the topology tables, in the caller's
     * transaction, so that the topology can be built again from the inventory; returns the number
     * of rows changed.
     */
    public static int spDeleteTopologyData(Connection connection) throws SQLException {
        int changed = 0;
        try (Statement statement = connection.createStatement()) {
            for (String sql : DELETE_TOPOLOGY) {
                changed += statement.executeUpdate(sql);
            }
        }
        return changed;
    }
}
