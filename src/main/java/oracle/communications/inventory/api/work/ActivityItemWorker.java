package oracle.communications.inventory.api.work;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.exception.ActivityAbortedException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.FeedbackMessage;
import oracle.communications.inventory.api.framework.logging.FeedbackProvider;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.project.activity.ActivityManager;
import oracle.communications.inventory.api.project.activity.impl.ActivityManagerImpl;
import oracle.communications.inventory.api.project.activity.impl.ActivityUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Activity item worker. This class is used to complete activity item
 * designVersions in batches.
 */
public abstract class ActivityItemWorker {
    protected static final Log log = LogFactory.getLog(ActivityItemWorker.class);
    /**
     * The debug flag is captured once, when the worker is constructed.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();
    private List<ActivityItem> activityItems = null;
    private ActivityType activityType = null;
    private Activity activity = null;
    private TransactionManager txnMgr = null;
    /**
     * This is only read through getNumberOfItemsPerTransaction. This class does not batch items
     * itself.
     */
    private int noOfItemsPerTxn = 50;
    /**
     * Nothing in this class changes this value from 1.
     */
    private int noOfConcurrentTxns = 1;
    private ActivityManager actMgr = null;
    private String failedResason = null;

    /**
     * Constructor
     *
     * @param activityType, activity type handled by this worker instance.
     */
    public ActivityItemWorker(ActivityType activityType) {
        this.activityType = activityType;
        initializeWorker();
    }

    public ActivityItemWorker(Activity activity) {
        this.activity = activity;
        // Items are loaded when the worker is constructed, not when execute runs.
        this.activityItems = ActivityUtils.getActivityItems(activity);
        initializeWorker();
    }

    /**
     * This is called from both constructors. An override runs before the subclass's own field
     * initializers have run.
     */
    protected void initializeWorker() {
        txnMgr = PersistenceHelper.makeTransactionManager();
        actMgr = PersistenceHelper.makeActivityManager(activityType);
    }

    public void execute() throws ValidationException {
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        try {
            validateActivityItems();
        } catch (Exception ex) {
            ActivityUtils.updateActivityState(activity, ActivityState.FAILED, ex.getMessage());
            throw new ValidationException(ex);

        }
        try {
            processActivityItems();
            completeActivity();
        } catch (ActivityAbortedException actAbortEx) {
            // on compensation we do not want to run in the context of the
            // designVersionId
            biMgr.switchContext((String) null, null);
            ActivityRollbackListener rollbackListener = getRollbackListener();
            String completeActivityToken = null;
            try {
                // With a listener, the rollback is handed to the listener and the abort runs
                // inside its transaction context. Without one, this worker begins its own
                // transaction and ends it in finally.
                if (rollbackListener != null) {
                    getActivityManager().rollbackActivity(getActivity(), rollbackListener);
                    rollbackListener.beginTransactionContext();

                    List<Activity> abortedActivities = new ArrayList<>();
                    // This local variable shadows the field; percent complete is reset on the
                    // connected instance.
                    Activity activity = (Activity) getActivity().connect();
                    activity.setPercentComplete(0);
                    abortedActivities.add(getActivity());
                    getActivityManager().abortActivity(abortedActivities);
                } else {
                    completeActivityToken = txnMgr.begin();
                    List<Activity> abortedActivities = new ArrayList();
                    Activity activity = (Activity) getActivity().connect();
                    activity.setPercentComplete(0);
                    abortedActivities.add(getActivity());
                    getActivityManager().rollbackActivity(getActivity());
                    // update actActivity status from cancelling to aborted to
                    // close the Activity
                    getActivityManager().abortActivity(abortedActivities);
                }
            } catch (Throwable t) {
                biMgr.switchContext((String) null, null);// Switch context back
                // to core as we are
                // in new context
                // need to log this activity compensation failed
                log.error(t.getMessage(), t);
                // The finally block below still runs after this return. It ends the transaction or
                // listener context, records errors and logs the abort.
                return;
            } finally {

                if (rollbackListener != null) {
                    rollbackListener.endTransactionContext();
                } else {
                    txnMgr.end(completeActivityToken);
                }
                String errorTxn = null;
                if (hasErrors()) {
                    try {
                        errorTxn = getTransactionManager().begin();
                        FeedbackProviderImpl.getFeedbackProvider().reset();
                        ((ActivityManagerImpl) getActivityManager()).errorActivity(this.activity);
                    } catch (Throwable ex) {
                        log.error("activity.compensationfailed", ex, this.activity.getEntityId());
                    } finally {
                        biMgr.switchContext((String) null, null);// Switch
                        // context
                        // back to
                        // core
                        // Independent Of Exception occurs or not,
                        // activity state; and errorTxn should be ended.
                        getTransactionManager().end(errorTxn);
                    }
                }
                log.error(actAbortEx.getMessage(), actAbortEx);
            }
            // The abort path returns normally, so the caller of execute gets no exception after an
            // abort, whether or not the rollback succeeded.
            return;
        } catch (Throwable ex) {
            biMgr.switchContext((String) null, null);// Switch context back to
            // core
            log.error(ex.getMessage(), ex);
            failedResason = getErrorMessage().toString();
            if (Utils.isEmpty(failedResason)) {
                failedResason = ex.toString();
            }
            // A message longer than 252 characters is cut to 252 and gets "..." appended, so the
            // stored reason is at most 255 characters. For example, a 300-character message
            // becomes 252 characters plus "...".
            if (!Utils.isEmpty(failedResason) && failedResason.length() > 252) {
                failedResason = failedResason.substring(0, 252) + "...";
            }
            // Run compensation needs to be done regarding this activity
            // item-- call default compensation method
            compensateActivity();
            return;
        } finally {
            // close runs after every path through this try, including both returns. A validation
            // failure throws before this try is entered, so close is not reached in that case.
            close();
        }
    }

    /**
     * Update the given activity items to the given state.
     *
     * @param items Activity items to be updated to the given state
     * @param state
     * @return List of ActivityItems
     * @throws Exception
     */
    public List<ActivityItem> updateActivityItemState(List<ActivityItem> items, ActivityState state)
            throws Exception {
        ActivityUtils.updateItemState(items, state);
        return items;
    }

    /**
     * Set the activity items.
     *
     * @param activityItems - List of items under this activity.
     */
    public void setActivityItems(List<ActivityItem> activityItems) {
        this.activityItems = activityItems;
        // if activityItems gets set then activity also set here.
        if (!Utils.isEmpty(activityItems)) {
            // The activity is taken from the first item's parent. A null or empty list leaves the
            // current activity unchanged.
            activity = activityItems.get(0).getParentActivity();
        }
    }

    /**
     * Get the list of activity items.
     *
     * @return List of activity items that are associated with
     * activityDesignVersionId.
     */
    public List<ActivityItem> getActivityItems() {
        return activityItems;
    }

    /**
     * The Activity to process.
     *
     * @param activity Activity Entity
     */
    public void setActivity(Activity activity) throws ValidationException {
        this.activity = activity;

        String fetchItems = null;
        try {
            fetchItems = getTransactionManager().begin();

            activityItems = ActivityUtils.getActivityItems(activity);
        } catch (Throwable ex) {
            log.validationError("", ex);
            throw new ValidationException(ex);
        } finally {
            getTransactionManager().end(fetchItems);
        }
    }

    /**
     * The Activity being processed.
     *
     * @return Activity
     */
    public Activity getActivity() {
        return this.activity;
    }

    public void completeActivity() throws ValidationException {
        String completeActivityToken = null;
        ActivityAbortedException e = null;
        try {
            // The timeout is sized before the completion transaction begins, so that it applies
            // to that transaction.
            completeActivityToken = txnMgr.begin(getTransactionTimeout());
            try {
                // The state is checked both before and after completeActivity. This catches an
                // abort that arrives at either point. The abort is held in e so that the
                // transaction is still ended first.
                validateActivityState(); // We have done this validate
                // activity state in the complete
                // activity state when we get the
                // activity to completeActivity()
                // done intentionally, if the abort
                // happens in between these two calls

            } catch (ActivityAbortedException ex) {
                e = ex;
                log.error("ABORTED", ex);
            }
            this.activity = (Activity) this.activity.connect();
            getActivityManager().completeActivity(getActivity());
            // Errors recorded during completion become a ValidationException. The same check is
            // repeated after the transaction ends.
            if (hasErrors()) {
                throw new ValidationException(getErrorMessage().toString());
            }
            try {
                validateActivityState();
            } catch (ActivityAbortedException ex) {
                e = ex;
                log.error("ABORTED", ex);
            }
        } finally {
            txnMgr.end(completeActivityToken);
            if (e != null) {
                // An abort found by either state check is rethrown only after the transaction has
                // ended. Because it is thrown from finally, it replaces any exception raised in
                // the try block, including a ValidationException from errors.
                throw e;
            }
            if (hasErrors()) {
                throw new ValidationException(getErrorMessage().toString());
            }
        }
    }

    private int getTransactionTimeout() throws ValidationException {
        String timeoutToken = null;
        try {
            timeoutToken = txnMgr.begin();
            activity = (Activity) activity.connect();
            ActivityManager activityManager = PersistenceHelper.makeActivityManager();
            List<ImpactItem> pendingItems = activityManager.getImpactedItems(activity, -1L, -1L);
            if (!Utils.isEmpty(pendingItems)) {
                int expectedTimeForEachRider = SystemConfig.getInstance()
                        .getIntProperty("complete.design.version.time", 4);//Complete BIP expected time
                // The timeout is in seconds, as the JTA setTransactionTimeout contract defines. It
                // is the pending item count times the per-item allowance (default 4), plus 10. For
                // example, 20 pending items give 20 * 4 + 10 = 90 seconds. With no pending items
                // it is 0, the default.
                return ((pendingItems.size() * expectedTimeForEachRider) + 10);
            }
            return 0;
        } finally {
            txnMgr.end(timeoutToken);
        }
    }

    /**
     * Compensate activity identified by activityItem.
     */
    public void compensateActivity() throws ValidationException { // call this
        // method on error
        String compensateTxn = null;

        try {
            ActivityRollbackListener rollbackListener = getRollbackListener();
            if (rollbackListener != null) {
                this.activity.setFailedReason(failedResason);
                // Feedback is cleared before failing the activity, so hasErrors afterwards reports
                // only failures from failActivity itself.
                FeedbackProviderImpl.getFeedbackProvider().reset();
                getActivityManager().failActivity(this.activity, rollbackListener);
            } else {
                compensateTxn = txnMgr.begin(getTransactionTimeout());
                this.activity = (Activity) this.activity.connect();
                this.activity.setFailedReason(failedResason);
                FeedbackProviderImpl.getFeedbackProvider().reset();
                this.activity = getActivityManager().failActivity(this.activity);
            }
        } catch (Throwable e) {
            // cannot compensate.
            log.error("activity.compensationfailed", e, this.activity.getEntityId());
        } finally {
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            String errorTxn = null;
            biMgr.switchContext((String) null, null);
            // Only the branch without a listener begins a transaction, so the end call happens
            // only when one was begun.
            if (compensateTxn != null) {
                getTransactionManager().end(compensateTxn);
            }
            // The reason is cleared so that a later run cannot reuse it.
            failedResason = null;
            // Errors left at this point mean failing the activity did not succeed. The activity is
            // then put into error in a separate transaction and the subclass hook is called.
            if (hasErrors()) {
                try {
                    errorTxn = getTransactionManager().begin();
                    FeedbackProviderImpl.getFeedbackProvider().reset();
                    ((ActivityManagerImpl) getActivityManager()).errorActivity(this.activity);
                    handleCompensationFailure();
                } catch (Throwable ex) {
                    log.error("activity.compensationfailed", ex, this.activity.getEntityId());
                } finally {
                    biMgr.switchContext((String) null, null);// Switch context
                    // back to core
                    getTransactionManager().end(errorTxn);
                }
            }
        }
    }

    /**
     * Compensate activity identified by activityItem.
     */
    public void compensateActivity(ActivityRollbackListener rollbackListener) throws ValidationException {

    }

    /**
     * Prior to releasing of work for the activity item domain implementation
     * should perform any clean up.
     */
    public void close() {
    }

    /**
     * Return the transaction implementation for the activity worker.
     *
     * @return instance of TransactionManager
     */
    protected TransactionManager getTransactionManager() {
        return txnMgr;
    }

    /**
     * @return A preferred number of items to process Default is 50.
     */
    protected int getNumberOfItemsPerTransaction() {
        return noOfItemsPerTxn;
    }

    /**
     * @param count - Number of items to process per transaction.
     */
    protected void setNumberOfItemsPerTransaction(int count) {
        noOfItemsPerTxn = count;
    }

    /**
     * Return the number of concurrent transactions (threads) to be used when
     * running this activity.
     *
     * @return number of threads
     */
    protected int getNumberOfConcurrentTransactions() {
        return noOfConcurrentTxns;
    }

    public void validateActivityItems() throws ValidationException {
        String validateToken = null;
        try {
            validateToken = getTransactionManager().begin();
            getActivityManager().validate(getActivity());
        } catch (Throwable ex) {
            log.validationError("", ex);
            throw new ValidationException(ex);
        } finally {
            getTransactionManager().end(validateToken);
        }
    }

    public ActivityManager getActivityManager() {
        return actMgr;
    }

    /**
     * Any exception from here other than ActivityAbortedException leads to compensation in
     * execute.
     */
    public abstract void processActivityItems() throws ValidationException;

    protected void validateActivityState() throws ValidationException, ActivityAbortedException {
        activity = (Activity) activity.connect();
        Activity nonManagedActivity = ((ActivityManagerImpl) getActivityManager())
                .findNonManagedEntity(getActivity());
        // Both ABORTED and PENDING_ABORT count as aborted. The state is read from the entity
        // returned by findNonManagedEntity, not from the connected instance.
        if (nonManagedActivity.getAdminState() == ActivityState.ABORTED
                || nonManagedActivity.getAdminState() == ActivityState.PENDING_ABORT) {
            throw new ActivityAbortedException();
        }
    }

    protected boolean hasErrors() {
        // This is false when there is no user environment, no feedback provider, or an empty error
        // list.
        boolean lHasErrors = false;
        UserEnvironment userEnvironment = UserEnvironmentFactory.getUserEnvironment();
        if (userEnvironment != null) {
            FeedbackProvider feedbackProvider = userEnvironment.getFeedbackProvider();
            if (feedbackProvider != null) {
                List<FeedbackMessage> feedbackMessages = feedbackProvider.getErrors();
                if (feedbackMessages != null && feedbackMessages.size() > 0) {

                    lHasErrors = true;
                }
            }
        }
        return lHasErrors;
    }

    protected StringBuffer getErrorMessage() {
        StringBuffer errorMessage = new StringBuffer();
        UserEnvironment userEnvironment = UserEnvironmentFactory.getUserEnvironment();
        if (userEnvironment != null) {
            FeedbackProvider feedbackProvider = userEnvironment.getFeedbackProvider();
            if (feedbackProvider != null) {
                List<FeedbackMessage> feedbackMessages = feedbackProvider.getErrors();
                if (feedbackMessages != null && feedbackMessages.size() > 0) {
                    // Messages are appended from last to first, each followed by " : ". For
                    // example, errors [A, B] give "B : A : ".
                    for (int i = feedbackMessages.size() - 1; i >= 0; i--) {
                        FeedbackMessage message = feedbackMessages.get(i);
                        errorMessage.append(message.getMessage() + " : ");
                    }
                }
            }
        }
        return errorMessage;
    }

    // need handling for both complete and compensate
    public ActivityRollbackListener getRollbackListener() {
        // Returning null selects the branches in which this worker manages its own transactions.
        // Subclasses override this to hand rollback and failure to a listener.
        return null;
    }

    public void handleCompensationFailure() {
        // Desired behavior on compensation failure
        if (isDebugEnabled) {
            log.debug("", "Handling Compensation Failure.");
        }
    }
}
