/*
 * Builds and runs Oracle prefix-match queries that return name suggestions for technologies, rate
 * codes and connectivity functions. Each public method first checks a disable property. It then
 * fills the placeholder markers in a fixed SQL template and wraps the result in a ROWNUM paging
 * query. The query runs on a connection temporarily switched to read-only, with the typed prefix,
 * any filter values and the row range bound in the order their placeholders appear. The string
 * constants combine by text replacement, so bind positions depend on which fragments were
 * substituted. Any exception is logged and turns into an empty list.
 */
package oracle.communications.inventory.api.connectivity.internal;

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
 * Class contains algorithm for auto suggest feature for Connectivity
 * specification entities Technology, Ratecode &Functions.
 */
public final class ConnectivityAutoSuggestUtil {

	private static final Log log = LogFactory
			.getLog(ConnectivityAutoSuggestUtil.class);

	/**
	 * Matches the typed prefix without regard to case, then sorts first by the first run of digits
	 * read as a number and then by name, so "T2" comes before "T10" even though plain text order
	 * would put "T10" first.
	 */
	private static final String TECHNOLOGY_QUERY = " SELECT NAME FROM TECHNOLOGY WHERE UPPER(NAME) LIKE UPPER(?)  ORDER BY TO_NUMBER(REGEXP_SUBSTR(NAME, '[0-9]+')), NAME ASC";
	/**
	 * The marker is a compile-time string constant, so its placeholder text is embedded here and
	 * later replaced by either nothing or the technology EXISTS clause; that choice decides
	 * whether a second string bind exists.
	 */
	private static final String RATECODE_QUERY_BASE = " SELECT RC.NAME FROM RATECODE RC WHERE UPPER(RC.NAME) LIKE UPPER(?) "
			+ ConnectivityAutoSuggestUtil.RATECODE_TECHNOLOGY_JOIN
			+ " ORDER BY TO_NUMBER(REGEXP_SUBSTR(RC.NAME, '[0-9]+')), RC.NAME ASC ";
	/**
	 * Same as the base query plus a facility-validity subquery whose bind comes after any
	 * technology bind, because the marker sits before it in the text.
	 */
	private static final String RATECODE_QUERY_WITH_FACILITY_FILTER = " SELECT RC.NAME FROM RATECODE RC WHERE UPPER(RC.NAME) LIKE UPPER(?) "
			+ ConnectivityAutoSuggestUtil.RATECODE_TECHNOLOGY_JOIN
			+ " AND RC.ENTITYID IN (SELECT RATECODE FROM SIGNALTPSPECIFICATION WHERE ISVALIDFORFACILITY =?) ORDER BY TO_NUMBER(REGEXP_SUBSTR(RC.NAME, '[0-9]+')), RC.NAME ASC ";
	/**
	 * Keeps only rate codes linked through RATECODE_TECHNOLOGY to the technology whose name is
	 * bound to this clause's single parameter.
	 */
	private static final String RATECODE_TECHNOLOGY_EXISTS = " AND EXISTS (SELECT 1 FROM RATECODE_TECHNOLOGY RC_TC, TECHNOLOGY TC WHERE TC.NAME = ? AND "
			+ "TC.ENTITYID =RC_TC.TECHNOLOGY AND RC_TC.RATECODE = RC.ENTITYID) ";

	private static final String RATECODE_TECHNOLOGY_JOIN = "$$RATECODE_TECHNOLOGY_JOIN$$";

	/**
	 * Holds two markers: the join marker takes a rate code or technology EXISTS clause (one bind
	 * each) or nothing, and the category marker takes a literal filter with no bind.
	 */
	private static final String FUNCTION_QUERY_TEMPLATE = " SELECT FC.NAME FROM CONNECTIVITYFUNCTION FC WHERE UPPER(FC.NAME) LIKE UPPER(?) "
			+ ConnectivityAutoSuggestUtil.TECHNOLOGY_RATECODE_FUNCTION_JOIN
			+ " "
			+ ConnectivityAutoSuggestUtil.FUNCTION_CATEGORY_FILTER
			+ " ORDER BY TO_NUMBER(REGEXP_SUBSTR(FC.NAME, '[0-9]+')), FC.NAME ASC ";
	private static final String FUNCTION_CATEGORY_FILTER = "$$FUNCTION_CATEGORY_FILTER$$";
	/**
	 * Literal condition with no bind parameter, so choosing it never shifts parameter indexes.
	 */
	private static final String SERVICE_FUNCTION_CATEGORY = "AND CATEGORY='SERVICE'";
	private static final String TECHNOLOGY_RATECODE_FUNCTION_JOIN = "$$TECHNOLOGY_RATECODE_FUNCTION_JOIN$$";
	/**
	 * Keeps functions whose rate code has the bound name.
	 */
	private static final String RATECODE_FUNCTION_EXISTS = " AND EXISTS (SELECT 1 FROM RATECODE RC WHERE RC.NAME = ? AND FC.RATECODE = RC.ENTITYID) ";
	/**
	 * Keeps functions whose rate code is linked to the bound technology and also has a signal spec
	 * with ISVALIDFORFACILITY = 1, a value written into the SQL rather than bound.
	 */
	private static final String TECHNOLOGY_FUNCTION_EXISTS = " AND EXISTS (SELECT 1 FROM RATECODE RC WHERE FC.RATECODE = RC.ENTITYID"
			+ " AND EXISTS(SELECT 1 FROM RATECODE_TECHNOLOGY RC_TC, SIGNALTPSPECIFICATION SS, TECHNOLOGY TC WHERE TC.NAME = ? AND "
			+ "TC.ENTITYID =RC_TC.TECHNOLOGY AND RC_TC.RATECODE = RC.ENTITYID AND SS.RATECODE = RC.ENTITYID AND SS.ISVALIDFORFACILITY = 1)) ";

	private static final String UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY = "uim.default.autosuggest.rowlimit";
	/**
	 * When true, every method returns an empty list without touching the database.
	 */
	private static final String UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY = "uim.default.autosuggest.disable";

	private static final String BLANK = "";
	private static final String PARAM = "?";

	/**
	 * Cap of 20 suggestions, used when the row-limit property is not set.
	 */
	private static final Integer MAX_FETCH_LIMIT = 20;
	/**
	 * Optimizer hint text placed inside the paging comment; only the technology search reads it,
	 * and the other two searches substitute an empty string.
	 */
	private static final String UIM_DEFAULT_PAGING_QUERY_HINT_PROPERTY = "uim.default.paging.query.hint";

	/**
	 * @param match
	 * @param limitResults
	 * @return List of String
	 */
	public static List<String> findMatchingTechnologies(final String match,
			int limitResults) {

		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean isDefaultConnectionReadOnly = false;

		// try to retrieve the results
		final List<String> matchingStrings = new ArrayList<String>();

		/*
		 * if the property is not defined or value is set to false
		 * AutoSuggestion search will happen otherwise do not do any DB
		 * operation and simply return
		 */
		if (SystemConfig.getInstance().getBooleanProperty(
				UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY, false)) {
			// The list returned here is an empty mutable ArrayList, unlike the immutable empty
			// list returned on failure.
			return matchingStrings;
		}

		String pagingQueryHint = SystemConfig.getInstance().getProperty(
				UIM_DEFAULT_PAGING_QUERY_HINT_PROPERTY, BLANK);

		try {

			StringBuilder functionalQuery = new StringBuilder(TECHNOLOGY_QUERY);

			// add paging query hint
			StringBuilder sqlQuery = new StringBuilder(
					" SELECT * FROM  ( SELECT /*$$PAGING_QUERY_HINT$$*/  a.*,"
							+ " ROWNUM rnum FROM ( $$FUNCTIONAL_QUERY$$ ) a WHERE ROWNUM <= $$END_RANGE$$ ) WHERE rnum > $$START_RANGE$$ ");
			// After substitution the range markers become bind parameters: ROWNUM <= end keeps the
			// first end rows of the ordered inner query, and rnum > start with start 0 skips none;
			// for example, end 20 and start 0 return rows 1 to 20.
			sqlQuery = new StringBuilder(sqlQuery.toString().replace(
					"$$PAGING_QUERY_HINT$$", pagingQueryHint).replace(
					"$$FUNCTIONAL_QUERY$$", functionalQuery).replace(
					"$$END_RANGE$$", PARAM).replace("$$START_RANGE$$", PARAM));

			conn = Utils.getConnection(false, false);

			// The original flag is kept so the finally block can restore it before closing.
			isDefaultConnectionReadOnly = conn.isReadOnly();

			// set readonly if its not already set
			if (!isDefaultConnectionReadOnly) {
				conn.setReadOnly(true);
			}

			if (log.isDebugEnabled())
				log.debug("", "findMatchingTechnologies : ", sqlQuery
						.toString());

			// Parameter 1 is the typed text with "%" appended, making a prefix match, so "oc"
			// becomes "oc%"; a null match makes the StringBuilder constructor throw, and the catch
			// turns that into an empty result.
			pstmt = conn.prepareStatement(sqlQuery.toString());

			// start pointer set to 0 and end pointer set to limitResults
			pstmt.setString(1, new StringBuilder(match).append("%").toString());

			Integer default_Autosuggest_Row_Limit = SystemConfig.getInstance()
					.getIntProperty(UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY,
							MAX_FETCH_LIMIT);

			// Negative requests, or requests above the configured cap, fall back to the cap: with
			// the default of 20, a request of 50 or -1 becomes 20, while 0 is kept and ROWNUM <= 0
			// returns no rows.
			if (limitResults < 0
					|| limitResults > default_Autosuggest_Row_Limit) {
				limitResults = default_Autosuggest_Row_Limit;
			}

			// The technology query has only the prefix bind, so the end and start ranges are
			// parameters 2 and 3.
			pstmt.setInt(2, limitResults);
			pstmt.setInt(3, 0);

			final ResultSet resultSet = pstmt.executeQuery();

			while (resultSet.next()) {
				String matchString = resultSet.getString(1);
				matchingStrings.add(matchString);
			}

		} catch (Exception e) {

			log.error("", e,
					"exception while retriving the autosuggest data for Technology");

			// Any failure is logged and yields an immutable empty list; the finally block still
			// runs before the method returns.
			return Collections.emptyList();

		} finally {

			try {
				// Each cleanup step is wrapped on its own, so an exception here, including when no
				// statement was prepared, does not stop the connection from being restored and
				// closed.
				pstmt.close();
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("", "Exception when clsoing statement");
				}
			}
			try {
				try {
					// The read-only flag is put back first and close runs in an inner finally, so
					// the connection is closed even if restoring the flag throws.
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

	/**
	 * @param match
	 * @param technologyString
	 * @param limitResults
	 * @param filterFacilityRateCodes
	 * @return List of String
	 */
	public static List<String> findMatchingRateCodes(final String match,
			final String technologyString, int limitResults,
			boolean filterFacilityRateCodes) {
		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean isDefaultConnectionReadOnly = false;

		// try to retrieve the results
		final List<String> matchingStrings = new ArrayList<String>();

		/*
		 * if the property is not defined or value is set to false
		 * AutoSuggestion search will happen otherwise do not do any DB
		 * operation and simply return
		 */
		if (SystemConfig.getInstance().getBooleanProperty(
				UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY, false)) {
			return matchingStrings;
		}

		try {
			String functionalQuery = null;

			// Facility filtering picks the template with the extra ISVALIDFORFACILITY bind, which
			// is later bound to 1.
			if (filterFacilityRateCodes) {
				functionalQuery = RATECODE_QUERY_WITH_FACILITY_FILTER;
			} else {
				functionalQuery = RATECODE_QUERY_BASE;
			}

			// A blank technology removes the marker; otherwise the EXISTS clause adds a string
			// bind right after the prefix.
			if (Utils.checkBlank(technologyString)) {
				functionalQuery = functionalQuery.replace(
						RATECODE_TECHNOLOGY_JOIN, BLANK);
			} else {
				functionalQuery = functionalQuery.replace(
						RATECODE_TECHNOLOGY_JOIN, RATECODE_TECHNOLOGY_EXISTS);
			}

			// add paging query hint
			StringBuilder sqlQuery = new StringBuilder(
					" SELECT * FROM  ( SELECT /*$$PAGING_QUERY_HINT$$*/  a.*,"
							+ " ROWNUM rnum FROM ( $$FUNCTIONAL_QUERY$$ ) a WHERE ROWNUM <= $$END_RANGE$$ ) WHERE rnum > $$START_RANGE$$ ");
			// Unlike the technology search, this search fills the hint slot with an empty string.
			sqlQuery = new StringBuilder(sqlQuery.toString().replace(
					"$$PAGING_QUERY_HINT$$", BLANK).replace(
					"$$FUNCTIONAL_QUERY$$", functionalQuery).replace(
					"$$END_RANGE$$", PARAM).replace("$$START_RANGE$$", PARAM));

			conn = Utils.getConnection(false, false);

			isDefaultConnectionReadOnly = conn.isReadOnly();

			// set readonly if its not already set
			if (!isDefaultConnectionReadOnly) {
				conn.setReadOnly(true);
			}

			if (log.isDebugEnabled())
				log
						.debug("", "findMatchingRateCodes : ", sqlQuery
								.toString());

			pstmt = conn.prepareStatement(sqlQuery.toString());

			// start pointer set to 0 and end pointer set to limitResults
			pstmt.setString(1, new StringBuilder(match).append("%").toString());

			Integer default_Autosuggest_Row_Limit = SystemConfig.getInstance()
					.getIntProperty(UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY,
							MAX_FETCH_LIMIT);

			if (limitResults < 0
					|| limitResults > default_Autosuggest_Row_Limit) {
				limitResults = default_Autosuggest_Row_Limit;
			}

			// Bind positions follow the fragments chosen above: prefix, then the technology if
			// present, then facility value 1 if filtering, then the end and start range; for
			// example, with a technology and facility filtering, parameters 1 to 5 are the prefix,
			// the technology, 1, the limit and 0.
			if (Utils.checkBlank(technologyString)) {

				if (filterFacilityRateCodes) {
					pstmt.setInt(2, 1);
					pstmt.setInt(3, limitResults);
					pstmt.setInt(4, 0);
				} else {
					pstmt.setInt(2, limitResults);
					pstmt.setInt(3, 0);
				}

			} else {

				if (filterFacilityRateCodes) {
					pstmt.setString(2, technologyString);
					pstmt.setInt(3, 1);
					pstmt.setInt(4, limitResults);
					pstmt.setInt(5, 0);
				} else {
					pstmt.setString(2, technologyString);
					pstmt.setInt(3, limitResults);
					pstmt.setInt(4, 0);
				}

			}

			final ResultSet resultSet = pstmt.executeQuery();

			while (resultSet.next()) {
				String matchString = resultSet.getString(1);
				matchingStrings.add(matchString);
			}

		} catch (Exception e) {
			log.error("", e,
					"exception while retriving the autosuggest data for Technology");
			return Collections.emptyList();
		} finally {

			try {
				pstmt.close();
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("", "Exception when clsoing statement");
				}
			}
			try {
				try {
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

	/**
	 * @param match
	 * @param rateCodeString
	 * @param technologyString
	 * @param limitResults
	 * @param addServiceFilter
	 * @return List of String
	 */
	public static List<String> findMatchingFunctions(final String match,
			final String rateCodeString, final String technologyString,
			int limitResults, boolean addServiceFilter) {

		Connection conn = null;
		PreparedStatement pstmt = null;
		boolean isDefaultConnectionReadOnly = false;

		// try to retrieve the results
		final List<String> matchingStrings = new ArrayList<String>();

		/*
		 * if the property is not defined or value is set to false
		 * AutoSuggestion search will happen otherwise do not do any DB
		 * operation and simply return
		 */
		if (SystemConfig.getInstance().getBooleanProperty(
				UIM_DEFAULT_AUTOSUGGEST_DISABLE_PROPERTY, false)) {
			return matchingStrings;
		}

		try {

			String functionalQuery = null;

			// A non-blank rate code takes precedence and the technology is ignored; the technology
			// clause is used only when the rate code is blank and the technology is not.
			if (Utils.checkBlank(rateCodeString)) {

				if (!Utils.checkBlank(technologyString)) {
					functionalQuery = FUNCTION_QUERY_TEMPLATE.replace(
							TECHNOLOGY_RATECODE_FUNCTION_JOIN,
							TECHNOLOGY_FUNCTION_EXISTS);
				} else {
					functionalQuery = FUNCTION_QUERY_TEMPLATE.replace(
							TECHNOLOGY_RATECODE_FUNCTION_JOIN, BLANK);
				}

			} else {
				functionalQuery = FUNCTION_QUERY_TEMPLATE.replace(
						TECHNOLOGY_RATECODE_FUNCTION_JOIN,
						RATECODE_FUNCTION_EXISTS);
			}

			// The category choice adds no bind, so it does not affect the parameter indexes set
			// below.
			if (addServiceFilter) {
				functionalQuery = functionalQuery.replace(
						FUNCTION_CATEGORY_FILTER, SERVICE_FUNCTION_CATEGORY);
			} else {
				functionalQuery = functionalQuery.replace(
						FUNCTION_CATEGORY_FILTER, BLANK);
			}

			if (log.isDebugEnabled())
				log.debug("", functionalQuery);

			// add paging query hint
			StringBuilder sqlQuery = new StringBuilder(
					" SELECT * FROM  ( SELECT /*$$PAGING_QUERY_HINT$$*/  a.*,"
							+ " ROWNUM rnum FROM ( $$FUNCTIONAL_QUERY$$ ) a WHERE ROWNUM <= $$END_RANGE$$ ) WHERE rnum > $$START_RANGE$$ ");
			sqlQuery = new StringBuilder(sqlQuery.toString().replace(
					"$$PAGING_QUERY_HINT$$", BLANK).replace(
					"$$FUNCTIONAL_QUERY$$", functionalQuery).replace(
					"$$END_RANGE$$", PARAM).replace("$$START_RANGE$$", PARAM));

			conn = Utils.getConnection(false, false);

			isDefaultConnectionReadOnly = conn.isReadOnly();

			// set readonly if its not already set
			if (!isDefaultConnectionReadOnly) {
				conn.setReadOnly(true);
			}

			if (log.isDebugEnabled())
				log.debug("", "findMatchingFunctions : ", sqlQuery.toString());

			pstmt = conn.prepareStatement(sqlQuery.toString());

			pstmt.setString(1, new StringBuilder(match).append("%").toString());

			Integer default_Autosuggest_Row_Limit = SystemConfig.getInstance()
					.getIntProperty(UIM_DEFAULT_AUTOSUGGEST_ROWLIMIT_PROPERTY,
							MAX_FETCH_LIMIT);

			if (limitResults < 0
					|| limitResults > default_Autosuggest_Row_Limit) {
				limitResults = default_Autosuggest_Row_Limit;
			}

			// Mirrors the clause choice above: the rate code or technology takes position 2 as one
			// extra string bind, pushing the range binds to 3 and 4; with neither, the ranges are
			// 2 and 3.
			if (Utils.checkBlank(rateCodeString)) {

				if (!Utils.checkBlank(technologyString)) {
					pstmt.setString(2, new StringBuilder(technologyString)
							.toString());
					pstmt.setInt(3, limitResults);
					pstmt.setInt(4, 0);
				} else {
					pstmt.setInt(2, limitResults);
					pstmt.setInt(3, 0);
				}

			} else {
				pstmt.setString(2, new StringBuilder(rateCodeString).toString());
				pstmt.setInt(3, limitResults);
				pstmt.setInt(4, 0);
			}

			final ResultSet resultSet = pstmt.executeQuery();

			while (resultSet.next()) {
				String matchString = resultSet.getString(1);
				matchingStrings.add(matchString);
			}

		} catch (Exception e) {

			log.error("", e,
					"exception while retriving the autosuggest data for Technology");

			return Collections.emptyList();

		} finally {

			try {
				pstmt.close();
			} catch (Exception e) {
				if (log.isDebugEnabled()) {
					log.debug("", "Exception when clsoing statement");
				}
			}
			try {
				try {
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
