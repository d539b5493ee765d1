package oracle.communications.inventory.api.util;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * The statements on the extended characteristic tables that the current thread's transaction
 * has still to run. BaseInvManager runs them after each flush when extended characteristic
 * search is enabled (inv.extendedCharSearchEnabled).
 */
public class ExtendedCharSQLBatchProcessor {

    private static final ThreadLocal<ExtendedCharSQLBatchProcessor> current =
        new ThreadLocal<ExtendedCharSQLBatchProcessor>();

    /** Each entry holds the SQL text followed by its parameter values. */
    private final List<Object[]> batch = new ArrayList<Object[]>();

    /**
     * The processor of the current thread; null when the thread has no statements pending.
     */
    public static ExtendedCharSQLBatchProcessor getExtendedCharSQLBatchProcessor() {
        return current.get();
    }

    /**
     * Runs the pending statements, in order, on the connection of the current transaction and
     * empties the batch.
     *
     * @throws IllegalStateException when a statement fails
     */
    public void processCurrentBatch() {
        try {
            Connection conn = Utils.getConnection(true, false);
            try {
                for (Object[] entry : batch) {
                    PreparedStatement stmt = conn.prepareStatement((String) entry[0]);
                    try {
                        for (int i = 1; i < entry.length; i++) {
                            stmt.setObject(i, entry[i]);
                        }
                        stmt.executeUpdate();
                    } finally {
                        stmt.close();
                    }
                }
            } finally {
                conn.close();
            }
        } catch (Exception e) {
            throw new IllegalStateException("The extended characteristic batch failed", e);
        } finally {
            batch.clear();
            current.remove();
        }
    }
}
