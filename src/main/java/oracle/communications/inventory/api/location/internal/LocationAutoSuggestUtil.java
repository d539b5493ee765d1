/*
 * Builds and runs a paged prefix search that suggests location codes. The codes come from
 * geographic place network location codes and, unless network entity codes are excluded, from
 * network entity codes as well. findMatchingLocationCodes assembles the SQL from the string
 * constants, wraps it in a sorted subquery and a ROWNUM window, binds the prefix, row limit and
 * offset, and collects the first column of each row. The exclusion flag is static, so
 * setExcludeNECs changes the query shape and the parameter positions for every later call. A
 * configuration property can switch suggestions off, and an exception while building or running
 * the query yields an empty list.
 */
package oracle.communications.inventory.api.location.internal;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;

public final class LocationAutoSuggestUtil {


    private static final Log log = LogFactory.getLog(LocationAutoSuggestUtil.class);
    /**
     * Both queries alias their column as LOCNAME so the UNION ALL and the outer template can
     * select it by one name; UPPER applies to the bound pattern, not the column, so input ab is
     * compared as AB%.
     */
    private static final String propertyNetworkLocationQuery =
        " SELECT PL.NETWORKLOCATIONCODE AS LOCNAME FROM GEOGRAPHICPLACE PL WHERE PL.NETWORKLOCATIONCODE LIKE UPPER(?) ";
    private static final String networkEntityCodeQuery =
        " SELECT NEC.NETWORKLOCATIONENTITYCODE AS LOCNAME FROM NETWORKENTITYCODE NEC WHERE NEC.NETWORKLOCATIONENTITYCODE LIKE UPPER(?)";
    /**
     * This clause adds no bind parameter, so appending it does not shift the parameter positions
     * bound later.
     */
    private static final String EXCLUDE_LOGICALDEVICE_ASSOCIATED_CLAUSE=" AND NEC.LOGICALDEVICE IS NULL ";
    private static final String unionAll=" UNION ALL ";
    /**
     * The inner query is inserted by text replacement of the marker, giving an ordered set before
     * the ROWNUM window applies; the ordering must sit inside because Oracle assigns ROWNUM before
     * an ORDER BY at the same level.
     */
    private static final String RONUM_TEMPLATE = " SELECT LOCNAME FROM ( $$ACTUAL_QUERY$$ ) ORDER BY LOCNAME ASC";
    private static final String ACTUAL_QUERY = "$$ACTUAL_QUERY$$";
    private static final String BLANK = "";
    private static final String PARAM = "?";
    private static final String UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY = "uim.default.autosuggest.rowlimit";
    private static final String UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY = "uim.default.autosuggest.disable";
    /**
     * Fallback row cap used when the autosuggest row limit property is not configured; it also
     * bounds the caller's limitResults.
     */
    private static final Integer MAX_FETCH_LIMIT = 20;
    /**
     * Static switch shared by all callers; when it is true the query has one prefix parameter
     * instead of two, so the limit and offset bind at positions 2 and 3 instead of 3 and 4.
     */
    private static boolean excludeNECs = false;

    /**
     * Returns codes that start with match, sorted ascending, up to the effective limit; match is
     * used as a raw LIKE prefix, so % or _ inside it act as wildcards, and a null match makes the
     * StringBuilder constructor throw, which the catch turns into an empty list.
     */
    public static List<String> findMatchingLocationCodes(String match, boolean excludeLDAssociatedLocationCodes,int limitResults) {

        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean isDefaultConnectionReadOnly = false;
        StringBuilder actualQuery, functionalQuery, sqlQuery;
        List<String> result = null;
        List<String> matchingStrings = new ArrayList<String>();
        // This check runs before the try, so when suggestions are disabled no connection is opened
        // and the caller gets a new, mutable empty list.
        if(SystemConfig.getInstance().getBooleanProperty(UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY, false))
        { 
            result = matchingStrings;
            return result;
        }


        try {
            actualQuery = new StringBuilder(propertyNetworkLocationQuery);
            if(!isExcludeNECs()) {
                actualQuery = actualQuery.append(unionAll).append(networkEntityCodeQuery);

                // The clause refers to the NEC alias, so it only applies to the network entity code query
                if(excludeLDAssociatedLocationCodes) {
                    actualQuery = actualQuery.append(EXCLUDE_LOGICALDEVICE_ASSOCIATED_CLAUSE);
                }
            }

            // Example with NECs included and the logical device exclusion on: the template
            // receives the place query, UNION ALL, the NEC query and its IS NULL clause, and the
            // whole union is then sorted by LOCNAME.
            functionalQuery = new StringBuilder(RONUM_TEMPLATE.replace(ACTUAL_QUERY, actualQuery));
            // The sorted query is wrapped so that rows with ROWNUM up to the end bound are kept
            // and then only those with rnum above the start bound; both bounds become bind
            // parameters, and the hint marker is replaced with an empty string.
            sqlQuery = new StringBuilder(" SELECT * FROM  ( SELECT /*$$PAGING_QUERY_HINT$$*/  a.*, ROWNUM rnum FROM ( $$FUNCTIONAL_QUERY$$ ) a WHERE ROWNUM <= $$END_RANGE$$ ) WHERE rnum > $$START_RANGE$$ "
                    .replace("$$PAGING_QUERY_HINT$$", BLANK).replace("$$FUNCTIONAL_QUERY$$", functionalQuery)
                    .replace("$$END_RANGE$$", PARAM).replace("$$START_RANGE$$", PARAM));
            conn = Utils.getConnection(false, false);
            // The original read-only state is saved so the finally block can restore it before
            // closing, while the query itself runs on a read-only connection.
            isDefaultConnectionReadOnly = conn.isReadOnly();
            if (!isDefaultConnectionReadOnly) {
                conn.setReadOnly(true);
            }
            if (log.isErrorEnabled())
                log.debug("", "findMatchingLocationCodes : " , sqlQuery.toString());
            pstmt = conn.prepareStatement(sqlQuery.toString());
            // Parameter 1 is always the place query's prefix pattern; for example, match AB binds
            // AB%.
            pstmt.setString(1, new StringBuilder(match).append("%").toString());
            if(!isExcludeNECs()) {
                pstmt.setString(2, new StringBuilder(match).append("%").toString());
                // With the property unset the cap is 20, so a limitResults of 50 or -1 becomes 20
                // while 5 stays 5; a limit of 0 passes the check and gives ROWNUM <= 0, which
                // selects nothing.
                Integer default_Autosuggest_Row_Limit =
                    SystemConfig.getInstance().getIntProperty(UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY, MAX_FETCH_LIMIT);
                if (limitResults < 0 || limitResults > default_Autosuggest_Row_Limit) {
                    limitResults = default_Autosuggest_Row_Limit;
                }
                pstmt.setInt(3, limitResults);
                // An offset of 0 starts the window at the first sorted row, because rnum values
                // start at 1.
                pstmt.setInt(4, 0);
            } else {
                Integer default_Autosuggest_Row_Limit =
                    SystemConfig.getInstance().getIntProperty(UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY, MAX_FETCH_LIMIT);
                if (limitResults < 0 || limitResults > default_Autosuggest_Row_Limit) {
                    limitResults = default_Autosuggest_Row_Limit;
                }
                // With NECs excluded only one prefix parameter exists, so the limit and offset
                // move down one position.
                pstmt.setInt(2, limitResults);
                pstmt.setInt(3, 0);
            }
            ResultSet resultSet = pstmt.executeQuery();
            // Only column 1, LOCNAME, is read, and the rnum column from the outer SELECT * is
            // ignored; codes found in both sources appear twice because UNION ALL keeps
            // duplicates.
            while (resultSet.next()) {
                String matchString = resultSet.getString(1);
                matchingStrings.add(matchString);
            }
            if (log.isErrorEnabled())
                log.debug("", "LocationAutoSuggestUtil.findMatchingLocationCodes : matchingStrings.size() = " + matchingStrings.size());
            result = matchingStrings;

        } catch (Exception e) {
            // Any exception from building, connecting, binding or reading is logged and turned
            // into an immutable empty list, and the finally block still runs before that return.
            log.error("", e,"exception while retriving the autosuggest data for Location");
            return Collections.emptyList();
        }

        finally {
            // If the failure happened before prepareStatement, pstmt is still null and close
            // throws; that exception is caught and only logged, so cleanup moves on to the
            // connection.
            try {
                pstmt.close();
            } catch (Exception sqle) {
                if (log.isErrorEnabled())
                    log.debug("", "Exception when clsoing statement");
            }
            try {
                // The read-only flag is restored first and the connection is closed in the inner
                // finally, so it is closed even if the restore throws, and a failure of either
                // step is only logged.
                try {
                    conn.setReadOnly(isDefaultConnectionReadOnly);
                } finally {
                    conn.close();
                }
            } catch (Exception sqle) {
                if (log.isErrorEnabled())
                    log.debug("", "Exception when clsoing connection");
            }
        }


        // Reached after a successful query, returning the list filled from the result set.
        return result;
    }

    /**
     * This changes query construction for all later calls to findMatchingLocationCodes, not only
     * for the caller that sets it.
     */
    public static void setExcludeNECs(boolean excludeNECs) {
        LocationAutoSuggestUtil.excludeNECs = excludeNECs;
    }

    public static boolean isExcludeNECs() {
        return excludeNECs;
    }
}
