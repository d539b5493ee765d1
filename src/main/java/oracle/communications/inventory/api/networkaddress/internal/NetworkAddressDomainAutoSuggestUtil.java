/*
 * Looks up network address domain names that start with a typed prefix and belong to a given
 * network address type, to fill autosuggest lists. The one static method wraps the base join query
 * in a ROWNUM paging query, runs it on a connection switched to read-only, and collects the first
 * column of each row. One system property turns the lookup off and another caps the row count.
 * Failures are logged and give an empty list, and the statement and connection are closed after
 * the connection's read-only flag is restored.
 */
package oracle.communications.inventory.api.networkaddress.internal;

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

public final class NetworkAddressDomainAutoSuggestUtil{
    private final static Log log = LogFactory.getLog(NetworkAddressDomainAutoSuggestUtil.class);


    /**
     * The first placeholder takes the LIKE pattern and the second the network address type; both
     * sides of the name test are upper-cased, so matching ignores case.
     */
    private static final String networkAddressDomainQuery=   " SELECT nad.name \n" + 
			"FROM  NETWORKADDRESSDOMAIN nad INNER JOIN  NETWORKADDRESSDOMAINSPEC spec ON nad.specification=spec.entityid\n" + 
			"Where UPPER(NAD.NAME) LIKE UPPER(?) and spec.networkaddresstype=?";

    private static final String BLANK = "";
    private static final String PARAM = "?";


    private static final String UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY = "uim.default.autosuggest.rowlimit";
    private static final String UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY = "uim.default.autosuggest.disable";
    /**
     * Row cap used when the rowlimit property is not set.
     */
    private static final Integer MAX_FETCH_LIMIT = 20;

    /**
     * When autosuggest is disabled, returns the new empty list at once without touching the
     * database.
     */
    public static List<String> findMatchingNetworkAddressDomainCodes(String match, String networkAddressDomainString, int limitResults) {
        Connection conn = null;
        PreparedStatement pstmt = null;
        boolean isDefaultConnectionReadOnly = false;
        List<String> matchingStrings = new ArrayList<String>();
        if (SystemConfig.getInstance().getBooleanProperty(UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY, false)) {
            return matchingStrings;
        }
        else {
            try {
                StringBuilder actualQuery = new StringBuilder(networkAddressDomainQuery);
                // wrap the query in a ROWNUM paging query; end and start range are bound as parameters 3 and 4
                StringBuilder sqlQuery = new StringBuilder(" SELECT * FROM  ( SELECT /*$$PAGING_QUERY_HINT$$*/  a.*, ROWNUM rnum FROM ( $$FUNCTIONAL_QUERY$$ ) a WHERE ROWNUM <= $$END_RANGE$$ ) WHERE rnum > $$START_RANGE$$ "
                               .replace("$$PAGING_QUERY_HINT$$", BLANK)
                               .replace("$$FUNCTIONAL_QUERY$$", actualQuery)
                               .replace("$$END_RANGE$$","?")
                               .replace("$$START_RANGE$$","?"));
                conn = Utils.getConnection(false, false);
                // The original flag is kept so the finally block can put it back before the
                // connection is closed.
                isDefaultConnectionReadOnly = conn.isReadOnly();

                if (!isDefaultConnectionReadOnly) {
                    conn.setReadOnly(true);
                }
                if (log.isDebugEnabled()) {
                    log.debug("", "findMatchingNetworkAddressDomainCodes : ", sqlQuery.toString());
                }
                pstmt = conn.prepareStatement(sqlQuery.toString());
                // A match of "ab" becomes "ab%", a prefix search; any % or _ typed in match also
                // acts as a LIKE wildcard.
                pstmt.setString(1, new StringBuilder(match).append("%").toString());
                pstmt.setString(2, networkAddressDomainString);
                
                Integer default_Autosuggest_Row_Limit = SystemConfig.getInstance().getIntProperty(UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY, MAX_FETCH_LIMIT.intValue());
                // With a cap of 20, a limit of -1 or 50 becomes 20, while 5 stays 5 and 0 stays 0,
                // which returns no rows.
                if ( (limitResults < 0) || (limitResults > default_Autosuggest_Row_Limit.intValue())) {
                    limitResults = default_Autosuggest_Row_Limit.intValue();
                }

                // End range is the limit and start range is 0, so rows with rnum 1 through limit
                // come back.
                pstmt.setInt(3, limitResults);
                pstmt.setInt(4, 0);

               ResultSet resultSet = pstmt.executeQuery();
               while ( resultSet.next() ) {
                   String matchString = resultSet.getString(1);
                   matchingStrings.add(matchString);
               }
            }
            catch (Exception e) {
               log.error("", e, "exception while retriving the autosuggest data for NetworkAddressDomain");
               // Drops any rows already collected, so no partial result is returned; this list
               // cannot be added to.
               matchingStrings = Collections.emptyList();
            }
            finally {
               try {
                  pstmt.close();
               } catch (Exception e) {
                       if (log.isDebugEnabled()) {
                          log.debug("", "Exception when clsoing statement");
                       }
               }

               try {
                  try {
                     // The nested finally closes the connection even if restoring the read-only
                     // flag throws.
                     conn.setReadOnly(isDefaultConnectionReadOnly);
                  } finally {
                     conn.close();
                  }
               } catch (Exception e) {
                       if (log.isDebugEnabled()) {
                          log.debug("", "Exception when clsoing connection");
                       }
               }

            }

            return matchingStrings;

        }


     }
}
