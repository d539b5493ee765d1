/*
 * Looks up inventory group names for an auto-suggest box by running a case-insensitive prefix
 * match on group names within one inventory group type. The query is wrapped in a ROWNUM paging
 * query and capped at a configured row limit. A configuration switch can turn the lookup off, and
 * then an empty list comes back without touching the database. The connection is set to read-only
 * for the query, and its original flag is put back before it is closed. Any failure is logged and
 * yields an empty list instead of an exception.
 */
package oracle.communications.inventory.api.group.internal;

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

public class InventoryGroupAutoSuggestUtil {
	private static final Log log = LogFactory.getLog(InventoryGroupAutoSuggestUtil.class);

	/**
	 * The query joins group to specification to type. Parameter 1 is the type name and parameter 2
	 * is the name pattern. UPPER on both sides makes the pattern match ignore case.
	 */
	private static final String igQuery =
			    "SELECT IG.NAME FROM INVENTORYGROUP IG \n"+ 
					"INNER JOIN INVENTORYGROUPSPECIFICATION IGS ON IG.SPECIFICATION=IGS.ENTITYID\n"+ 
					"INNER JOIN INVENTORYGROUPTYPE IGT ON IGS.INVENTORYGROUPTYPE=IGT.ENTITYID \n"+
					"WHERE IGT.NAME=? AND UPPER(IG.NAME) LIKE UPPER(?)";
	
	private static final String BLANK = "";
	private static final String PARAM = "?";
	
	private static final String UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY = "uim.default.autosuggest.rowlimit";
	private static final String UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY = "uim.default.autosuggest.disable";	
	/**
	 * The row cap used when the row-limit property is not configured.
	 */
	private static final Integer MAX_FETCH_LIMIT = 20;
	
	/**
	 * Find the matching strings for the given autosuggest request.
	 * 
	 * @param match The beginning of the inventory group name, matched case-insensitively.
	 * @param inventoryGroupType The name of the inventory group type.
	 * @param limitResults The number of results to return.
	 * @return List of names.
	 */
	public static List<String> findMatchingGroups(String match, String inventoryGroupType, int limitResults){
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean isDefaultConnectionReadOnly = false;
		List<String> matchingStrings = new ArrayList<String>();

		// The disable property defaults to false. When it is true, the fresh empty list is
		// returned and no connection is opened.
		if(SystemConfig.getInstance().getBooleanProperty(UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY, false)) {
			return matchingStrings;
		}
		try {
	        StringBuilder actualQuery = new StringBuilder(igQuery);
	        // Wraps igQuery in Oracle ROWNUM paging. The inner select numbers the rows and keeps
	        // those up to the end range, and the outer select drops those at or below the start
	        // range. Each range placeholder becomes a bind marker, so after igQuery's two markers,
	        // index 3 is the end range and index 4 is the start range. The hint placeholder is
	        // blanked out.
	        StringBuilder sqlQuery = new StringBuilder(
	        		(" SELECT * FROM " +
	        		" ( SELECT /*$$PAGING_QUERY_HINT$$*/  a.*, ROWNUM rnum FROM ( $$FUNCTIONAL_QUERY$$ ) a" +
	        		" WHERE ROWNUM <= $$END_RANGE$$ )" +
	        		" WHERE rnum > $$START_RANGE$$ ")
	        		.replace("$$PAGING_QUERY_HINT$$", BLANK)
                    .replace("$$FUNCTIONAL_QUERY$$", actualQuery)
                    .replace("$$END_RANGE$$", PARAM)
                    .replace("$$START_RANGE$$", PARAM));
	        conn = Utils.getConnection(false, false);

			// Remembers the connection's own read-only flag so that the finally block can put it
			// back.
			isDefaultConnectionReadOnly = conn.isReadOnly();
			if (!isDefaultConnectionReadOnly) {
			  conn.setReadOnly(true);	
			}  
			if(log.isDebugEnabled()){
				 log.debug("", new Object[] {"findMatchingGroups : ",sqlQuery.toString()});
			}
			pstmt = conn.prepareStatement(sqlQuery.toString());
			pstmt.setString(1, inventoryGroupType);
			// Appending % turns the input into a prefix pattern, so "core" becomes "core%" and
			// matches a group named "CORE-01". A null match throws here, and the catch block turns
			// that into an empty list.
			pstmt.setString(2, new StringBuilder(match).append("%").toString());
			
			Integer default_Autosuggest_Row_Limit= SystemConfig.getInstance().getIntProperty(UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY, MAX_FETCH_LIMIT);
    		// Negative or too-large requests are clamped to the configured cap. With the default
    		// of 20, a request of 50 or -1 becomes 20 and a request of 5 stays 5. A request of 0
    		// passes through and returns no rows.
    		if(limitResults < 0 || limitResults > default_Autosuggest_Row_Limit) {limitResults = default_Autosuggest_Row_Limit;}
    		
			pstmt.setInt(3, limitResults);
            // A start of 0 keeps every row numbered from 1 up to the end range, which is the first
            // page.
            pstmt.setInt(4,0);
			ResultSet resultSet = pstmt.executeQuery();

			while(resultSet.next()){
				// Column 1 is the group name, because the outer SELECT * puts the inner a.*
				// columns before rnum.
				String matchString = resultSet.getString(1);
				matchingStrings.add(matchString);
			}
		}
		catch(Exception e){
			log.error("", e, new Object[]{"exception while retriving the autosuggest data for Inventory Group"});
			// The finally block still runs before this empty list is returned.
			return Collections.emptyList();
		}finally{
			try{
                // A failure here, including a null statement when preparation never happened, is
                // only logged at debug level so that the connection still gets handled.
                pstmt.close();
            }
            catch(Exception e){
            	if(log.isDebugEnabled()){
				       log.debug("", new Object[]{"Exception when clsoing statement"});
				}
            }
			try{
				try {
					// The original read-only flag is restored before closing, and the inner
					// finally still attempts the close if the restore throws. Any exception, such
					// as a null connection when none was obtained, is only debug-logged.
					conn.setReadOnly(isDefaultConnectionReadOnly);
				} finally {
					conn.close();
				}
            }
            catch(Exception e){
            	if(log.isDebugEnabled()){
				       log.debug("", new Object[]{"Exception when clsoing connection"});
				}
            }
		}
		return matchingStrings;
	}
	
}
