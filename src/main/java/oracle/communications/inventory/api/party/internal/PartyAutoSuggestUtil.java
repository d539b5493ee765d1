/*
 * Finds party names that start with a given text, ignoring case, by running a paged JDBC query and
 * returning the names in the order the database returns them. A configuration flag can switch the
 * lookup off, and a configured row limit caps the number of names. The connection is made
 * read-only for the query and then set back to its original flag and closed. Any failure is logged
 * and turned into an empty list, so callers never see an exception.
 */
package oracle.communications.inventory.api.party.internal;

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

/**
 * An utility which suggest Party names based on given input string.
 * 
 * Apart from the string it receives, it takes the maximum number of results;
 * a negative value or one above the configured row limit uses that row limit.
 * 
 *
 */
public final class PartyAutoSuggestUtil {


    private static final Log log = LogFactory.getLog(PartyAutoSuggestUtil.class);


   /********************* Query ************************************/
   
    private static final String partyQuery = " SELECT PL.name FROM PARTY PL "
            + "WHERE UPPER(PL.NAME) LIKE UPPER(?) ";
   
    /**
     * BLANK removes the paging-hint placeholder, and PARAM turns the range placeholders into bind
     * markers.
     */
    private static final String BLANK = "";
    private static final String PARAM = "?";

    private static final String UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY = "uim.default.autosuggest.rowlimit";
    private static final String UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY = "uim.default.autosuggest.disable";
    
    /**
     * This row cap is used when the row-limit property is not set.
     */
    private static final Integer MAX_FETCH_LIMIT = 20;

  
    public static List<String> findMatchingPartyCodes(String matchingPartyName, int fetchLimit){
        
        Connection conn = null;
        PreparedStatement pstmt = null;
        
        boolean isDefaultConnectionReadOnly = false;
        List<String> matchingStrings = new ArrayList<String>();
        SystemConfig config = SystemConfig.getInstance();
        // Checked before any connection is opened; when disabled, the empty list is returned at
        // once.
        if (config.getBooleanProperty(UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY, false)) {
            return matchingStrings;
        }
        try {
            StringBuilder actualQuery = new StringBuilder(partyQuery);
            final String PAGING_QUERY_HINT = "$$PAGING_QUERY_HINT$$";
            final String END_RANGE = "$$END_RANGE$$";
            final String START_RANGE = "$$START_RANGE$$";
            final String FUNCTIONAL_QUERY = "$$FUNCTIONAL_QUERY$$";
            
            // After the replacements the SQL holds three bind markers, in this order: the name
            // pattern inside the inner query, the upper ROWNUM bound, and the lower rnum bound.
            StringBuilder sqlQuery = new StringBuilder((
                    " SELECT * FROM " +
                    " ( SELECT /*$$PAGING_QUERY_HINT$$*/  a.*, ROWNUM rnum FROM ( " +
                    "$$FUNCTIONAL_QUERY$$" +
                    " ) a WHERE ROWNUM <= $$END_RANGE$$ )" +
                    " WHERE rnum > $$START_RANGE$$ ").
                replace(PAGING_QUERY_HINT, BLANK).
                replace(FUNCTIONAL_QUERY, actualQuery).
                replace(END_RANGE, PARAM).
                replace(START_RANGE, PARAM));

            conn = Utils.getConnection(false, false);
            // The original flag is saved so the finally block can put it back.
            isDefaultConnectionReadOnly = conn.isReadOnly();
            if (!isDefaultConnectionReadOnly) {
                conn.setReadOnly(true);
            }
        
            if (log.isDebugEnabled()) {
                log.debug("",
                        new Object[] { "findMatchingPartyCodes : ",
                                sqlQuery.toString() });
            }
        
            pstmt = conn.prepareStatement(sqlQuery.toString());
        
            // A trailing % makes this a prefix match: "acm" becomes "acm%", which matches "ACME
            // Ltd" because both sides are upper-cased. A null input throws here and ends in the
            // empty-list path.
            pstmt.setString(1, new StringBuilder(matchingPartyName).
                    append("%").toString());
        
            Integer default_Autosuggest_Row_Limit = config.getIntProperty(
                    UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY,
                    MAX_FETCH_LIMIT.intValue());
            
            // Example with a limit of 20: a fetchLimit of -1 or 50 becomes 20, while 0 stays 0 and
            // returns no rows.
            if (fetchLimit < 0 || fetchLimit > default_Autosuggest_Row_Limit
                    .intValue()) {
                fetchLimit = default_Autosuggest_Row_Limit.intValue();
            }
                    
            pstmt.setInt(2, fetchLimit);
        
            // A lower bound of 0 means the first page is always returned, starting at row 1.
            pstmt.setInt(3, 0);
       
            ResultSet resultSet = pstmt.executeQuery();
        
            while(resultSet.next()) {
                String matchString = resultSet.getString(1);
                matchingStrings.add(matchString);
            }
        
        } catch ( Exception e ) {
            log.error("",e,new Object[] { "exception while retriving the autosuggest data for Party" });
            // The list returned here is immutable and empty, so names read before the failure are
            // dropped.
            return Collections.emptyList();
        } finally {
            try {
                // pstmt may still be null here if the connection or statement could not be made;
                // the exception that follows is caught and logged only at debug level.
                pstmt.close();
            } catch (Exception e) {
                if(log.isDebugEnabled())
                    log.debug("",new Object[]{"Exception when clsoing statement"});
            }
            try {
                try {
                    // The inner finally still closes the connection if restoring the read-only
                    // flag fails.
                    conn.setReadOnly(isDefaultConnectionReadOnly);
                } finally {
                    conn.close();
                }
            } catch (Exception e) {
                if(log.isDebugEnabled())
                    log.debug("",new Object[]{"Exception when clsoing connection"});
            }
        }
        
       return matchingStrings;
    }

   
}
