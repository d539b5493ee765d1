package oracle.communications.inventory.api.project.activity;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.work.ActivityItemWorker;
import oracle.communications.inventory.api.work.ActivityItemWorkerFactory;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Executes the Activity.
 *
 */

public class ActivityExecutor {
  List<Activity> activityList = null;
  /**
   * quick handle for Log.
   */
  protected static final Log log = LogFactory.getLog(ActivityExecutor.class);
  /**
   * Read once per instance, so a log level changed later has no effect on this executor's debug
   * output.
   */
  private final boolean isDebugEnabled = log.isDebugEnabled();

  /**
   * Creates an executor for the given activities.
   * @param activityList a list of Activity objects to execute.
   * @throws ValidationException if validation errors occur.
   */
  public ActivityExecutor(List<Activity> activityList) throws ValidationException {
    this.activityList = activityList;
  }
  
  /**
   * Creates an executor for the activities with the given ids, loading them in their own transaction.
   * @param activityIdList a list of Activity Ids to execute.
   * @throws ValidationException if validation errors occur.
   */
  public ActivityExecutor(ArrayList<String> activityIdList) throws ValidationException {
    Finder finder = null;
    TransactionManager tm = null;
    String token = null;
    try {
      tm = PersistenceHelper.makeTransactionManager();
      token = tm.begin();
      finder = PersistenceHelper.makeFinder();
      String filter = finder.setParamFromOidArray(activityIdList);
      finder.setResultClass(Activity.class);
      finder.setJPQLFilter(filter);
      activityList = (List)finder.findMatches();
    } 
    finally {
      if (finder != null) { finder.close(); }
      // Commits even when the lookup throws; any commit failure, including a null tm after
      // makeTransactionManager failed, is only logged.
      try {tm.commit(token); }catch(Exception e){log.error("", e, new Object[]{"Error occurred while closing user transaction"});}
    } 
  }
  
  /**
   * Executes the activityList.
   * @throws ValidationException if validation errors occur.
   */
  public void execute() throws ValidationException {
    if (isDebugEnabled) {
      log.debug("", new Object[]{"In execute()"});
    }
    for (Activity activity : activityList) {
      if(!(activity.getAdminState().equals(ActivityState.IN_PROGRESS))) {
        // Only activities in progress are processed
        log.validationError("activity.processNotAllowed", new Object[]{activity.getName()});
        // A skipped activity is logged and does not stop the rest of the list.
        continue;
      } 
      ActivityItemWorker itemWorker = ActivityItemWorkerFactory.getActivityItemWorker(activity.getActivityType());
      // Business interaction context is cleared before each activity so no activity inherits one
      // from the previous worker.
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      biMgr.switchContext((String)null, null);
      UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
      env.setBusinessInteraction(null);
      
      if (itemWorker != null) {
        // The thread is not renamed back, so it keeps the last processed activity's name.
        Thread.currentThread().setName(activity.getName());
        try {
          itemWorker.setActivity(activity);
          itemWorker.execute();
        } 
        catch(Exception e) {
          // Worker failures never propagate out of execute; the activity is logged and the loop
          // moves on.
          log.error("", e, new Object[]{"activity.errorWhileProcessingActivity" + activity});
          //It processed this activity. Continue with next activity.
          continue;
        } 
      } 
      // no ActivityItemWorker is registered for this activity type.
      else {
        log.validationError("activity.noActivityItemWorker", new Object[]{activity.getName()});
      }      
    }     
  } 
}
