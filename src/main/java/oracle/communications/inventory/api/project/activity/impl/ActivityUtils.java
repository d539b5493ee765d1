/*
 * Reads and writes activities and their activity items, using two persistence routes: JPQL queries
 * through a Finder to load entities, and direct JDBC statements against the ACTIVITY and
 * ACTIVITYITEM tables for state changes, percent-complete recalculation and polling. Each JDBC
 * method opens its own connection, commits it itself where it writes, and closes statement and
 * connection in a finally block. The only shared state is the static logger and the SQL constants.
 * Item state updates feed the percent-complete calculation, and the poller queries let callers
 * reread dates and admin states without loading entities. The dispatcher for an activity is chosen
 * by activity type from system configuration.
 */
package oracle.communications.inventory.api.project.activity.impl;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityItemAction;
import oracle.communications.inventory.api.entity.ActivitySpecification;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.CheckListSpecification;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.project.activity.ActivityDispatcher;
import oracle.communications.inventory.api.project.activity.internal.ActivityDetails;
import oracle.communications.inventory.api.project.activity.internal.ActivityItemDetails;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Utility class for activity.
 *
 */
public class ActivityUtils {

    /**
     * Shared static logger; its validationException calls are where caught exceptions are handed
     * on in the methods that declare ValidationException.
     */
    private final static Log log = LogFactory.getLog(ActivityUtils.class);
    
    /**
     * AND binds tighter than OR, so the WHERE clause matches the item with the given ENTITYID plus
     * any rows whose PARENTITEM is that id and whose ENTITYCLASS is ConnectivityChangeItemDAO; the
     * caller binds the same id to the second and third parameters.
     */
    private static final String UPDATE_ITEM_SQL =
                    "UPDATE ACTIVITYITEM SET ADMINSTATE =? WHERE ENTITYID=?\n OR PARENTITEM=? AND ENTITYCLASS='ConnectivityChangeItemDAO'";
    /**
     * Uses the same row selection as UPDATE_ITEM_SQL with the failed reason as the second
     * parameter, so the item id goes to parameters three and four.
     */
    private static final String UPDATE_ITEM_WITH_FAILEDREASON_SQL =
                    "UPDATE ACTIVITYITEM SET ADMINSTATE =? , FAILEDREASON=?\nWHERE ENTITYID=? OR PARENTITEM=? AND ENTITYCLASS='ConnectivityChangeItemDAO'";
    /**
     * Besides the state and reason, stamps ACTIVITYENDDATE with the database CURRENT_TIMESTAMP, so
     * the end time of a failed activity comes from the database clock.
     */
    private static final String UPDATE_ACTIVITY_WITH_FAILEDREASON_SQL =
                    "UPDATE ACTIVITY SET ADMINSTATE =? , ACTIVITYENDDATE=CURRENT_TIMESTAMP, FAILEDREASON=?\nWHERE ENTITYID=?";
	/**
	 * Percent complete is the count of PENDING_COMPLETE items times 0.75 times 100, divided by the
	 * count of all items of the activity, so an activity whose items are all pending reaches 75,
	 * not 100. Example: 4 of 10 items pending gives 4 * 0.75 * 100 / 10 = 30. All three parameters
	 * take the activity entity id.
	 */
	private static final String UPDATE_ACTIVITY_PERCENTCOMPLETE_SQL =
			        "UPDATE ACTIVITY SET PERCENTCOMPLETE=(SELECT((SELECT COUNT (1) FROM ACTIVITYITEM WHERE ADMINSTATE in ('PENDING_COMPLETE') AND PARENTACTIVITY = ?) \n"
			        +" * 0.75 * 100  / (SELECT COUNT (1) TOTAL_NO_OF_TASK_ITEMS  FROM ACTIVITYITEM  WHERE PARENTACTIVITY = ?))\n"
			        +" PERCENT_CALCULATION FROM DUAL) where ENTITYID=?";
    /**
     * Ends with IN, so callers append a parenthesised list of placeholders, one per id; the column
     * aliases are the names read back from the ResultSet.
     */
    private static final String ACTIVITY_POLLER_SQL =
                    "SELECT a.entityid entityId, a.activityStartDate activityStartDate, a.activityEndDate activityEndDate, a.adminstate adminState FROM ACTIVITY a WHERE a.entityid IN ";
    /**
     * Has the same shape as ACTIVITY_POLLER_SQL but for items, returning only the id and the admin
     * state.
     */
    private static final String ACTIVITYITEM_POLLER_SQL =
                    "SELECT ai.entityid entityId, ai.adminstate adminState FROM ACTIVITYITEM ai WHERE ai.entityid IN ";
    /**
     * The EXISTS wrapper yields at most one row from DUAL, so the caller only has to test whether
     * a row came back.
     */
    private static final String IN_PROGRESS_ACTIVITY_IN_PROJECT="select 1 from dual where exists (select * from activity Where Adminstate= 'IN_PROGRESS' And PROJECT=?)";
    /**
     * This method finds list of activity items for a given activity entity id.
     * @param activity for which activity items need to be populated.
     * @return list of activity items
     */
    public static List<ActivityItem> getActivityItems(Activity activity) {
        // Stays null when the activity is null or the query fails, so callers must handle null as
        // well as an empty list.
        List<ActivityItem> items = null;
        if (activity != null) {
            // A detached activity is reconnected before it is bound as the query parameter.
            if (activity.isDetached()) {
                activity = (Activity) activity.connect();
            }
            Finder finder = null;
            try {
                finder = PersistenceHelper.makeFinder();
                finder.addParameter("pActivity", activity);
                // Returns only top-level items (parentItem is null), sorted by entity id
                // ascending.
                items =
                        (List<ActivityItem>) finder.findByJPQL(" select o from ActivityItem o where o.parentActivity = :pActivity and o.parentItem is null order by o.entityId asc");
            } catch (Exception e) {
                // Query errors are logged and swallowed, so the method returns null instead of
                // throwing.
                log.error("activity.errorWhileGettingActivityItemsForActivity",
                          activity.getName());
                log.error("", e);
            } finally {
                // The finder is closed on every path, including after a failed query.
                if (finder != null) {
                    finder.close();
                }
            }
        }
        return items;
    }

    /**
     * This method finds list of activity items with the no change action for a given activity entity id.
     * @param activity for which activity items need to be populated.
     * @return list of activity items
     */
    public static List<ActivityItem> getActivityItemsWithNoChageAction(Activity activity) {
        List<ActivityItem> items = null;
        if (activity != null) {
            if (activity.isDetached()) {
                activity = (Activity) activity.connect();
            }
            Finder finder = null;
            try {
                finder = PersistenceHelper.makeFinder();
                finder.addParameter("pActivity", activity);
                // Narrows the top-level items to those whose action equals the NO_CHANGE constant;
                // loading, error handling and the null result match getActivityItems(Activity).
                finder.addParameter("pAction", oracle.communications.inventory.api.Activity.NO_CHANGE);
                items =
                        (List<ActivityItem>) finder.findByJPQL(" select o from ActivityItem o where o.parentActivity = :pActivity and o.parentItem is null and o.activity = :pAction order by o.entityId asc");
            } catch (Exception e) {
                log.error("activity.errorWhileGettingActivityItemsForActivity",
                          activity.getName());
                log.error("", e);
            } finally {
                if (finder != null) {
                    finder.close();
                }
            }
        }
        return items;
    }

    /**
     * This method finds list of root activity items for a given activity entity id.
     * @param activity for which activity items need to be populated.
     * @return list of activity items
     */
    public static List<ActivityItem> getParentLevelActivityItems(Activity activity) {
        List<ActivityItem> items = null;
        if (activity != null) {
            if (activity.isDetached()) {
                activity = (Activity) activity.connect();
            }
            Finder finder = null;
            try {
                finder = PersistenceHelper.makeFinder();
                // Binds the entity id rather than the entity, and the JPQL compares it with
                // parentActivity.entityId.
                finder.addParameter("pParentActivity", activity.getEntityId());
                // Queries ConnectivityChangeItem only, and excludes items that have a parent, a
                // source parent or a target parent, so only the roots of the item tree remain.
                items =
                        (List<ActivityItem>) finder.findByJPQL("select o from ConnectivityChangeItem o where o.parentActivity.entityId=:pParentActivity and o.parentItem is null and o.sourceParentItem is null and o.targetParentItem is null order by o.entityId asc");
            } catch (Exception e) {
                log.error("activity.errorWhileGettingActivityItemsForActivity",
                          activity.getName());
                log.error("", e);
            } finally {
                if (finder != null) {
                    finder.close();
                }
            }
        }
        return items;
    }

    /**
     * Returns the activity dispatcher for the given activity.
     * @param activity the activity.
     * @return the activity dispatcher for the given activity.
     * @throws Exception
     */
    public static ActivityDispatcher getActivityDispatcher(Activity activity) throws Exception {
        // A null activity returns null. Otherwise each call creates a new dispatcher instance.
        ActivityDispatcher dispatcher = null;
        if (activity != null) {
            // The activity type name completes the configuration key, so for a type named T the
            // property read is "project.activity.dispatcher.T".
            String activityType = activity.getActivityType().getName();
            String dispatcherClassName =
                SystemConfig.getInstance().getProperty("project.activity.dispatcher." + activityType);
            // When no property is configured, AsyncActivityDispatcher is used. A configured name
            // must resolve to an ActivityDispatcher class with an accessible no-argument
            // constructor; otherwise forName, newInstance or the cast throws to the caller.
            if (dispatcherClassName == null) {
                //Use the default ActivityDispatcher
                dispatcher = new AsyncActivityDispatcher();
            } else {
                //Load and instantiate the class specified in the config
                Class dispatcherClass = Class.forName(dispatcherClassName);
                dispatcher = (ActivityDispatcher) dispatcherClass.newInstance();
            }
        }
        return dispatcher;
    }

    /**
     * This method updates state for the activity items.
     * @param items to be updated for activity state.
     * @param state activity state
     * @throws ValidationException
     */
    public static void updateItemState(List<ActivityItem> items,
                                      ActivityState state) throws ValidationException {
        Connection con = null;
        PreparedStatement pstmt = null;
        // A null or empty list or a null state does nothing. Failures inside are logged and
        // raised to the caller as a ValidationException.
        if (!Utils.isEmpty(items) && state != null) {
            if (log.isDebugEnabled()) {
                log.debug("", "In updateItemState(), going to update " + items.size() + "  items");
            }
            try {
                // Gets a fresh connection for this call; it is closed in the finally block.
                con = Utils.getConnection(false, false);
                pstmt =
                        con.prepareStatement(UPDATE_ITEM_SQL);
                // Each item adds one batch entry with the same state, and all entries go to the
                // database in one executeBatch. The item id fills both the ENTITYID and the
                // PARENTITEM placeholder, so child ConnectivityChangeItemDAO rows receive the
                // state too.
                for (ActivityItem item : items) {
                    pstmt.setString(1, state.toString());
                    pstmt.setLong(2, item.getEntityId());
                    pstmt.setLong(3, item.getEntityId());
                    pstmt.addBatch();
                }
                pstmt.executeBatch();
                pstmt.clearBatch();
                // The first statement is closed here because pstmt is reassigned next; the finally
                // block closes only the second statement.
                pstmt.close();
                //updating percentage complete at activity level.
                Long activityEntityId = items.get(0).getParentActivity().getEntityId();
                pstmt =
                        con.prepareStatement(UPDATE_ACTIVITY_PERCENTCOMPLETE_SQL);
                pstmt.setLong(1, activityEntityId);
                pstmt.setLong(2, activityEntityId);
            	pstmt.setLong(3, activityEntityId);
            	pstmt.execute();
                // One commit covers both the batched item update and the percent recalculation, so
                // the new percentage is computed from the states just written.
                con.commit();
                if (log.isDebugEnabled()) {
                    log.debug("", "updateItemState() completed ");
                }
            } catch (Exception e) {
                log.error("", e, "activity.errorWhileUpdatingActivityItemState",
                          state.toString());
                log.validationException("", e);
            } finally {
                try {
                    // If the statement or connection was never created, close throws a
                    // NullPointerException here, and the catch turns it into a debug message.
                    pstmt.close();
                } catch (Exception ee) {
                    if (log.isDebugEnabled()) {
                        log.debug("", "Exception when closing statement");
                    }
                }
                try {
                    con.close();
                } catch (Exception ee) {
                    if (log.isDebugEnabled()) {
                        log.debug("", "Exception when closing connection");
                    }
                }
            }
        }
    }
    /**
     * This method updates percentcomplete for the activity.
     * @param activity for which percent complete need to be updated.
     * @throws ValidationException
     */
    public static void updatePercentComplete(Activity activity)
                    throws ValidationException {
        Connection con = null;
        PreparedStatement pstmt = null;
        // A null activity returns without touching the database.
        if (activity == null) {
            return;
        }

        if (log.isDebugEnabled()) {
            log.debug("", "In updatePercentComplete(), going to update " +
                      activity.getName());
        }
        try {
            con = Utils.getConnection(false, false);
            Long activityEntityId = activity.getEntityId();
            pstmt =
                    con.prepareStatement(UPDATE_ACTIVITY_PERCENTCOMPLETE_SQL);
            pstmt.setLong(1, activityEntityId);
            pstmt.setLong(2, activityEntityId);
            pstmt.setLong(3, activityEntityId);
            // Recomputes the percentage from the item states currently stored in the database,
            // using the formula in UPDATE_ACTIVITY_PERCENTCOMPLETE_SQL.
            pstmt.execute();
            con.commit();
            if (log.isDebugEnabled()) {
                log.debug("", "updatePercentComplete() completed ");
            }
        } catch (Exception e) {
            // Failures are logged and not rethrown, so the caller sees a normal return.
            log.error("", e, "activity.errorWhileUpdatingPercentComplete",
                      activity.getName());
        } finally {
            try {
                pstmt.close();
            } catch (Exception ee) {
                if (log.isDebugEnabled()) {
                    log.debug("", "Exception when closing statement");
                }
            }
            try {
                con.close();
            } catch (Exception ee) {
                if (log.isDebugEnabled()) {
                    log.debug("", "Exception when closing connection");
                }
            }
        }
    }
    /**
     * This method updates state along with failed reason for the activity items.
     * Only the FAILED state is applied.
     * @param item activity item for which state need to be updated.
     * @param state activity state
     * @param failedReason to be set to activity item.
     * @throws ValidationException
     */
    public static void updateItemState(ActivityItem item, ActivityState state,
                                      String failedReason) throws ValidationException {
        Connection con = null;
        PreparedStatement pstmt = null;
        if (item != null && state != null) {
            // Any state other than FAILED is ignored, and nothing is written.
            if (state.equals(ActivityState.FAILED)) {
                if (log.isDebugEnabled()) {
                    log.debug("",
                              "In updateItemState(), going to update ActivityItem with Id " +
                              item.getEntityId());
                }
                try {
                    con = Utils.getConnection(false, false);
                    pstmt =
                            con.prepareStatement(UPDATE_ITEM_WITH_FAILEDREASON_SQL);
                    pstmt.setString(1, state.toString());
                    // Reasons longer than 252 characters are cut to 252 and given a "..." suffix,
                    // for 255 in all; for example, a 300-character reason is stored as 255
                    // characters. A null or short reason is written as is.
                    if (!Utils.isEmpty(failedReason) &&
                        failedReason.length() > 252) {
                        failedReason = failedReason.substring(0, 252) + "...";
                    }
                    pstmt.setString(2, failedReason);
                    // The item id fills both the ENTITYID and the PARENTITEM placeholder, so child
                    // rows get the same failed state and reason.
                    pstmt.setLong(3, item.getEntityId());
                    pstmt.setLong(4, item.getEntityId());
                    pstmt.execute();
                    con.commit();
                    if (log.isDebugEnabled()) {
                        log.debug("", "updateItemState() completed ");
                    }
                } catch (Exception e) {
                    // Unlike the list overload, errors here are only logged and are not passed to
                    // log.validationException, so the caller gets no exception.
                    log.error("activity.errorWhileUpdatingActivityItemState",
                              state.toString());
                    log.error("", e);
                } finally {
                    try {
                        pstmt.close();
                    } catch (Exception ee) {
                        if (log.isDebugEnabled()) {
                            log.debug("", "Exception when closing statement");
                        }
                    }
                    try {
                        con.close();
                    } catch (Exception ee) {
                        if (log.isDebugEnabled()) {
                            log.debug("", "Exception when closing connection");
                        }
                    }
                }
            }
        }
    }
    /**
     * This method updates admin state for the activity.
     * Only the FAILED state is applied.
     * @param activity for which state need to be updated.
     * @param state Activity state
     * @param failedReason reason to be set to the failed activity.
     * @throws ValidationException
     */
    public static void updateActivityState(Activity activity, ActivityState state,
                                      String failedReason) throws ValidationException {
        Connection con = null;
        PreparedStatement pstmt = null;
        if (activity != null && state != null) {
            // Only FAILED is written; any other state returns without touching the database.
            if (state.equals(ActivityState.FAILED)) {
                if (log.isDebugEnabled()) {
                    log.debug("",
                              "In updateActivityState() going to update activity with Id " +
                              activity.getEntityId());
                }
                try {
                    con = Utils.getConnection(false, false);
                    pstmt =
                            con.prepareStatement(UPDATE_ACTIVITY_WITH_FAILEDREASON_SQL);
                    pstmt.setString(1, state.toString());
                    // Applies the same truncation rule as the item overload, so the stored reason
                    // is at most 255 characters.
                    if (!Utils.isEmpty(failedReason) &&
                        failedReason.length() > 252) {
                        failedReason = failedReason.substring(0, 252) + "...";
                    }
                    pstmt.setString(2, failedReason);
                    pstmt.setLong(3, activity.getEntityId());
                    pstmt.execute();
                    con.commit();
                    if (log.isDebugEnabled()) {
                        log.debug("", "updateActivityState() completed ");
                    }
                } catch (Exception e) {
                    // Errors are logged and then handed to log.validationException.
                    log.error("", e,
                              "activity.errorWhileUpdatingActivityState",
                              state.toString());
                    log.validationException("", e);
                } finally {
                    try {
                        pstmt.close();
                    } catch (Exception ee) {
                        if (log.isDebugEnabled()) {
                            log.debug("", "Exception when closing statement");
                        }
                    }
                    try {
                        con.close();
                    } catch (Exception ee) {
                        if (log.isDebugEnabled()) {
                            log.debug("", "Exception when closing connection");
                        }
                    }
                }
            }
        }
    } 
    /**
     * Returns the given activity unchanged.
     * @param activity the activity.
     * @param state activity state
     * @return activity
     * @throws ValidationException
     */
    public Activity updateActivityState(Activity activity, ActivityState state)
                    throws ValidationException {
        return activity;
    }

    /**
     * Returns the given activity item unchanged.
     * @param activityItem the activity item.
     * @param state activity items state
     * @return activity item
     * @throws ValidationException
     */
    public ActivityItem updateActivityItemState(ActivityItem activityItem,
                                                ActivityState state) throws ValidationException {
        return activityItem;
    }

    /**
     * This method finds the activity action with a given name.
     * @param actionName same as activity action name.
     * @return returns activity action
     */
    public static ActivityItemAction findActivityItemAction(String actionName) {
        ActivityItemAction itemAction = null;
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            // findByName may return several actions. The first one the iterator yields is used,
            // and null is returned when none match. Finder exceptions are not caught here and
            // reach the caller after the finder is closed.
            Collection<ActivityItemAction> itemActions =
                finder.findByName(ActivityItemAction.class, actionName);
            if (!Utils.isEmpty(itemActions)) {
                itemAction = itemActions.iterator().next();
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return itemAction;
    }

    /**
     * Works like getActivityItems(Activity), further restricted to top-level items whose admin
     * state equals activityState, which is bound directly as a query parameter.
     */
    public static List<ActivityItem> getActivityItems(Activity activity,
                                                      ActivityState activityState) {
        List<ActivityItem> items = null;
        if (activity != null) {
            if (activity.isDetached()) {
                activity = (Activity) activity.connect();
            }
            Finder finder = null;
            try {
                finder = PersistenceHelper.makeFinder();

                finder.addParameter("pActivity", activity);
                finder.addParameter("pAdminState", activityState);
                items =
                        (List<ActivityItem>) finder.findByJPQL(" select o from ActivityItem o where o.parentActivity = :pActivity and o.parentItem is null and o.adminState = :pAdminState order by o.entityId asc");
            } catch (Exception e) {
                log.error("activity.errorWhileGettingActivityItemsForActivity",
                          activity.getName());
                log.error("", e);
            } finally {
                if (finder != null) {
                    finder.close();
                }
            }
        }
        return items;
    }

    /**
     * Reads the current dates and admin state of the given activities directly from the database.
     */
    public static Collection<ActivityDetails> getActivityDetails(Collection<Activity> activities) throws ValidationException {
        // Empty input returns an immutable empty list without opening a connection.
        if(Utils.isEmpty(activities)){
            return Collections.emptyList();
        }
        // Sized for one entry per activity; the result holds fewer entries when some ids have no
        // row.
        Collection<ActivityDetails> activityDetailsList = new ArrayList<ActivityDetails>(activities.size());
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try{
            StringBuffer sb = new StringBuffer();
            int i = 0;
            // Builds one placeholder per activity joined by ", "; for example, three activities
            // give "?, ?, ?", so the statement ends with "IN (?, ?, ?)".
            for(int size=activities.size(); i<size; i++){
                if(sb.length() > 0){
                    sb.append(", ");
                }
                sb.append("?");
            }
            conn = Utils.getConnection(false, false);
            pstmt = conn.prepareStatement(ACTIVITY_POLLER_SQL + "("+ sb.toString() + ")");
            // The counter is reset so that parameters bind from index 1 in the collection's
            // iteration order, matching the number of placeholders.
            i = 0;
            for(Activity a : activities){
                pstmt.setLong(++i, a.getEntityId());
            }
            rs = pstmt.executeQuery();
            ActivityDetails activityDetails = null;
            // Rows come back in database order, not input order. Each row becomes a new
            // ActivityDetails with its dates read by getDate.
            while(rs.next()){
                activityDetails = new ActivityDetails();
                activityDetails.setEntityId(rs.getLong("entityId"));
                activityDetails.setActivityStartDate(rs.getDate("activityStartDate"));
                activityDetails.setActivityEndDate(rs.getDate("activityEndDate"));
                String adminState = rs.getString("adminState");
                // A null admin state leaves the details without a state instead of calling
                // getEnum.
                if(adminState != null){
                    activityDetails.setActivityState(ActivityState.getEnum(adminState));
                }
                activityDetailsList.add(activityDetails);
            }
        }catch(Exception e){
            // Any query failure is handed to log.validationException, and close failures in the
            // finally block are handled the same way.
            log.validationException("", e);
        }finally{
            if(pstmt != null){
                try{
                    pstmt.close();
                }catch(SQLException sqe){
                    log.validationException("", sqe);
                }
            }
            if(conn != null){
                try{
                    conn.close();
                }catch(SQLException sqe){
                    log.validationException("", sqe);
                }
            }
        }
        return activityDetailsList;
    }

    /**
     * Reads the current admin state of the given activity items directly from the database.
     */
    public static Collection<ActivityItemDetails> getActivityItemDetails(Collection<ActivityItem> activityItems) throws ValidationException {
        if(Utils.isEmpty(activityItems)){
            return Collections.emptyList();
        }
        // Mirrors getActivityDetails for items, reading only the id and admin state; the result
        // may be shorter than the input and is in database row order.
        Collection<ActivityItemDetails> activityItemDetailsList = new ArrayList<ActivityItemDetails>(activityItems.size());
        Connection conn = null;
        PreparedStatement pstmt = null;
        ResultSet rs = null;
        try{
            StringBuffer sb = new StringBuffer();
            int i = 0;
            // One placeholder per item, joined by ", ", so two items give "IN (?, ?)".
            for(int size=activityItems.size(); i<size; i++){
                if(sb.length() > 0){
                    sb.append(", ");
                }
                sb.append("?");
            }
            conn = Utils.getConnection(false, false);
            pstmt = conn.prepareStatement(ACTIVITYITEM_POLLER_SQL + "("+ sb.toString() + ")");
            i = 0;
            for(ActivityItem a : activityItems){
                pstmt.setLong(++i, a.getEntityId());
            }
            rs = pstmt.executeQuery();
            ActivityItemDetails activityItemDetails = null;
            while(rs.next()){
                activityItemDetails = new ActivityItemDetails();
                activityItemDetails.setEntityId(rs.getLong("entityId"));
                String adminState = rs.getString("adminState");
                // A null admin state column leaves the item details without a state.
                if(adminState != null){
                    activityItemDetails.setActivityState(ActivityState.getEnum(adminState));
                }
                activityItemDetailsList.add(activityItemDetails);
            }
        }catch(Exception e){
            log.validationException("", e);
        }finally{
            if(pstmt != null){
                try{
                    pstmt.close();
                }catch(SQLException sqe){
                    log.validationException("", sqe);
                }
            }
            if(conn != null){
                try{
                    conn.close();
                }catch(SQLException sqe){
                    log.validationException("", sqe);
                }
            }
        }
        return activityItemDetailsList;
    }
    /**
     * Returns boolean value indicating whether a specific project contains activity which is in IN_PROGRESS state.
     * @param project
     * @return true if project contains activity which is in IN_PROGRESS state.
     * @throws ValidationException
     */
    public static boolean hasInProgressActivities(Project project) throws ValidationException {
        boolean inProgressActivityExists=false;
        // A null project returns false without querying.
        if(null==project){
            return false;
        }
        Connection con = null;
        PreparedStatement pstmt = null;
        try {
            con = Utils.getConnection(false, false);
            pstmt =
                    con.prepareStatement(IN_PROGRESS_ACTIVITY_IN_PROJECT);
            // The only parameter is the project entity id, which the query compares with the
            // PROJECT column.
            pstmt.setLong(1, project.getEntityId());
            ResultSet rs = pstmt.executeQuery();
            // Any row means at least one IN_PROGRESS activity exists. A query failure is raised
            // as a ValidationException.
            if (rs.next())
                inProgressActivityExists=true;
        } catch (Exception e) {
            log.validationException("", e);
        } finally {
            try {
                pstmt.close();
            } catch (Exception e) {
                // Close failures here are logged at error level, while the other JDBC methods log
                // them at debug level.
                log.error("",
                          new Object[] { "Exception while closing statement",
                                         e });
            }
            try {
                con.close();
            } catch (Exception e) {
                log.error("",
                          new Object[] { "Exception while closing connection",
                                         e });
            }
        }
       return inProgressActivityExists;
    }
    /**
     Returns the total count of impacted items existing for given activity.
     * @param activity
     * @return impacted items count
     * @throws ValidationException
     */
    public static Long getImpactedItemsCount(Activity activity) throws ValidationException {
        Finder finder = null;
        Long count = null;
        try {
            finder = PersistenceHelper.makeFinder();
            // Counts the ImpactItem rows whose parentActivity is the given activity.
            finder.setResultClass(ImpactItem.class);
            List<String> params = new ArrayList<String>(1);
            List<Object> values = new ArrayList<Object>(1);
            finder.addAscendingOrdering(new String[] { "entityId" });
            finder.setJPQLFilter("o.parentActivity = :pActivity");
            params.add("pActivity");
            values.add(activity);
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]),
                                     values.toArray(new Object[values.size()]));
            }
            // The finder is cast to InventoryFinder for findTotalCounts, so
            // PersistenceHelper.makeFinder has to return an InventoryFinder or a
            // ClassCastException results. Nothing is caught, so exceptions reach the caller after
            // the finder is closed.
            count =  ((InventoryFinder)finder).findTotalCounts();
        } finally {
        if (finder != null) {
                finder.close();
            }
        }
        return count;
    }
    
    /**
     * Returns boolean value indicating whether the activity specification relates to a checklist specification.
     * @param activity
     * @return true if a checklist specification is related to the activity specification.
     */
    public static boolean hasCheckList(Activity activity) {
        // Runs no query of its own; it walks the related specifications reachable from the
        // activity specification.
        ActivitySpecification activitySpecification = activity.getSpecification();
        boolean isCheckListRequired= false;
        if(activitySpecification != null){
             Collection<SpecificationRel> specRels =activitySpecification.getRelatedSpecs();
             if(!Utils.isEmpty(specRels)){
                 // Stops at the first related specification whose child is a
                 // CheckListSpecification. A missing specification or an empty relation list gives
                 // false.
                 for(SpecificationRel specRel : specRels){
                     if(specRel.getChild() instanceof CheckListSpecification){
                         isCheckListRequired=true;
                         break;
                     }
                  }
              
              
             }
        }
        return isCheckListRequired;
    }

}
