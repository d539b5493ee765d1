/*
 * Runs the timed recall of disconnected telephone numbers, and looks up with one native SQL query
 * the service each given telephone number is assigned to. The timer callback hands the recall to
 * the TelephoneNumberManager and logs or swallows any Exception, so none leaves the callback. The
 * lookup binds one parameter per number into IN lists, joins consumer, assignment and service
 * rows, and returns a map from number to service name.
 */
package oracle.communications.inventory.api.number;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.timer.InventoryTimer;
import oracle.communications.inventory.api.framework.timer.TimerListener;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Helper that performs various TNManagement tasks.
 */
public class TelephoneNumberHelper implements TimerListener {

    /**
     * Log instance
     */
    protected static Log log = LogFactory.getLog(TelephoneNumberHelper.class);

    /**
     * Holds the select list and FROM clause; it ends with open parentheses that the IN clause and
     * the suffix close.
     */
    private static final String serviceAssignmentSQLPrefix =
            "DISTINCT \n      t0.TELEPHONENUMBER ,\n      t2.NAME \n      \n " +
            "   FROM TNConsumer t0,\n" +
            "      TNAssignment t1 ," +
            "SERVICE T2" +
            "\n" +
            "    WHERE (((";
    /**
     * Keeps only current assignments by dropping version DAO rows and the UNASSIGNED,
     * DISCONNECTED, TRANSITIONAL and PORTED admin states, and joins the consumer to its assignment
     * and the assignment to its service.
     */
    private static final String serviceAssignmentSQLSuffix =
            "    AND NOT (t0.ENTITYCLASS LIKE '%VersionDAO'))\n" +
            "    AND ((((t0.ADMINSTATE <> 'UNASSIGNED')\n" +
            "    AND (t0.ADMINSTATE    <> 'DISCONNECTED'))\n" +
            "    AND (t0.ADMINSTATE    <> 'TRANSITIONAL'))\n" +
            "    AND (t0.ADMINSTATE    <> 'PORTED')))\n" +
            "    AND (t1.ENTITYID       = t0.ENTITYID))\n" +
            "    AND (" + "t0.ENTITYCLASS   IN ('TNAssignmentDAO', 'TNAssignmentToServiceDAO', 'TNAssignmentToServiceVersionDAO')) " +
            "    AND T1.SERVICECONSUMER=T2.ENTITYID";


    public void timerExpired(final InventoryTimer timer) {

        if (log.isDebugEnabled()) {
            log.debug("", "Entered TelephoneNumberHelper.timerExpired");
        }

        try {
            recallDisconnectedTelephoneNumbers();
            if (log.isDebugEnabled()) {
                log.debug("", "Recall TN successful.");
            }
        } catch (Exception e) {
            //getting here implies that the call for processing TNs
            //in a disconnected state, for recall, failed
        }
    }


    private void recallDisconnectedTelephoneNumbers() {
        if (log.isDebugEnabled()) {
            log.debug("", "Entered TelephoneNumberHelper.recallDisconnectedTelephoneNumbers");
        }

        try {
            // Any Exception is logged here and not rethrown, so timerExpired still logs success at
            // debug level.
            PersistenceHelper.makeTelephoneNumberManager().recallDisconnectedTelephoneNumber();
        } catch (Exception e) {
            log.error("", false, e);
        }

        if (log.isDebugEnabled()) {
            log.debug("", "Leaving TelephoneNumberHelper.recallDisconnectedTelephoneNumbers");
        }
    }

    /**
     * An empty collection returns an empty map without opening a finder. Keys are the
     * TELEPHONENUMBER values of the result rows and values are service names; a number with
     * several services keeps the last row read.
     */
    public static Map getServiceAssignmentMap(Collection<TelephoneNumber> tns) {
        Map<Long, String> serviceNames = new HashMap<Long, String>();
        if (Utils.isEmpty(tns)) return serviceNames;
        Finder finder = PersistenceHelper.makeFinder();
        StringBuilder tnClause = new StringBuilder("t0.TELEPHONENUMBER IN (");
        boolean first = true;
        int ctr = 0;
        Iterator<TelephoneNumber> ite = tns.iterator();
        // These are parallel arrays: slot i binds placeholder i+1 to the entity ID of the i-th
        // number in iteration order.
        Integer[] positions = new Integer[tns.size()];
        Object[] params = new Object[tns.size()];
        for (int i = 0; i < tns.size(); i++) {
            TelephoneNumber tn = ite.next();
            // ctr is incremented before the test, so each IN list holds at most 999 placeholders,
            // under Oracle's 1000-item limit. For example, 2500 numbers give lists of 999, 999 and
            // 502, joined by OR.
            if (++ctr == 1000) {
                tnClause.append(") OR t0.TELEPHONENUMBER IN( ");
                ctr = 0;
                first = true;
            }

            if (!first) tnClause.append(",");
            first = false;

            tnClause.append("?");
            positions[i] = i + 1;
            params[i] = tn.getEntityId();
        }

        tnClause.append(")");
        finder.setParameters(positions, params);

        // The FIRST_ROWS optimizer hint takes the ui.search.pageSize setting, which defaults to
        // 200.
        String hint =
                " /*+ FIRST_ROWS(" + SystemConfig.getInstance()
                        .getProperty("ui.search.pageSize", "200") + ") */  ";
        
        StringBuilder sqlQuery = new StringBuilder("SELECT ").
                append(hint).
                append(serviceAssignmentSQLPrefix).
                append("(").append(tnClause.toString()).append(")").
                append(serviceAssignmentSQLSuffix);
        try {
        	
        		if (log.isDebugEnabled()) { //for debug
                log.debug("", "Query for fetching Services assigned to TN");
                log.debug("", sqlQuery);
        		}
        		
            // A failing query is logged and swallowed, so the caller gets an empty map.
            Collection<Object[]> result = finder.findByNativeSQL(sqlQuery.toString());
        		
            for (Object[] arr : result) {
                Long entityId = 0L;
                String service = "";
                if (arr.length == 2) {
                    // The numeric column arrives as BigDecimal. Rows without exactly two columns
                    // are skipped.
                    entityId = ((BigDecimal) arr[0]).longValue();
                    service = (String) arr[1];
                    serviceNames.put(entityId, service);
                }
            }
        } catch (Exception e) {
            log.error("", e);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return serviceNames;
    }

}
