/*
 * Manages project activities and the items attached to them: it creates, deletes, submits, aborts,
 * fails, errors, updates and completes activities, creates activity and impact items, and looks up
 * activity types. Most public operations follow one path. They connect the passed entities to the
 * persistence context and run a validate method that records problems. If FeedbackProviderImpl
 * reports errors they return early; otherwise a process method applies a lifecycle transition and
 * persists the result, and RequestPolicyHelper.checkPolicy runs in a finally block. Submission
 * groups activities by dispatcher class and hands each group to its dispatcher. Failing an
 * activity transitions it and then rolls its items back to READY.
 */
package oracle.communications.inventory.api.project.activity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityLifeCycleAction;
import oracle.communications.inventory.api.entity.ActivitySpecification;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkReconfigurationActivity;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.ProjectLifeCycleAction;
import oracle.communications.inventory.api.entity.ProjectState;
import oracle.communications.inventory.api.entity.ServiceNetwork;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.cache.impl.CacheManagerImpl;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.status.StatusUtils;
import oracle.communications.inventory.api.project.activity.ActivityDispatcher;
import oracle.communications.inventory.api.project.activity.ActivityManager;
import oracle.communications.inventory.api.project.activity.ActivitySearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.api.work.ActivityRollbackListener;
import oracle.communications.platform.entity.impl.ActivityItemDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Default implementation of ActivityManager.
 */
public class ActivityManagerImpl extends BaseInvManager implements ActivityManager {
    /**
     * Keyed on the ActivityManager interface rather than this class, and protected, so subclasses
     * share the same logger.
     */
    protected final static Log log = LogFactory.getLog(ActivityManager.class) ;
    /**
     * Captured once when the instance is built, so a later change to the log level does not affect
     * this instance's guarded debug calls.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();
       
    /**
     * Creates activities under a project. The project is connected first so validation reads its
     * persisted admin state. If any error was recorded, nothing is created and an immutable empty
     * list is returned. Otherwise each activity is persisted, started and linked to the project.
     * Because checkPolicy sits in finally, it also runs after the early return or an exception.
     */
    @Override
    public List<Activity> createActivity(Project project, List<Activity> activities) throws ValidationException {
        try {
            if (isDebugEnabled) log.debug("","Start of createActivity");
            // The connected instance replaces the argument, so validation and the later setProject
            // calls work on the managed project.
            project = this.connect(project);
            validateCreateActivity(project, activities);

            // validateCreateActivity records blank names and missing types with validationError
            // instead of stopping, so every activity in the list is checked before this single
            // gate.
            if(FeedbackProviderImpl.hasErrors()){
                return Collections.emptyList();
            }           
            return processCreateActivity(project, activities);
        } finally {
            if (isDebugEnabled) log.debug("","End of createActivity");  
            RequestPolicyHelper.checkPolicy();
        }        
    }   

    
    /**
     * Rules checked: the project is not null, the list is not empty, and the project admin state
     * exists and is not COMPLETED. Each activity must be non-null, have a non-blank name and have
     * a type. Project, list and null-activity problems go through validationException. Name and
     * type problems go through validationError, so several of them can be collected in one pass.
     */
    private void validateCreateActivity(Project project, List<Activity> activities) throws ValidationException{
        if(Utils.checkNull(project) ){
            log.validationException("project.IsNull", new IllegalArgumentException());
        }
        if (Utils.isEmpty(activities) ){
            log.validationException("activity.activityListIsNull",new IllegalArgumentException());
        }
        ProjectState projectState = project.getAdminState();
        // A project with no admin state is rejected the same way as a COMPLETED one; the project
        // name is passed as the message argument.
        if (projectState == null || ProjectState.COMPLETED.getValue().equals(projectState.getValue())) {
            log.validationException("activity.cannotCreateOnCompletedProject", new ValidationException(),project.getName());
        }
        
        for ( Activity activity : activities) {         
            if(Utils.checkNull(activity)){
                log.validationException("activity.isNull", new IllegalArgumentException());
            }
            if(Utils.checkBlank(activity.getName())){
                log.validationError("activity.nameIsNull");
            }
            ActivityType activityType = activity.getActivityType();
            if(Utils.checkNull(activityType)){
                log.validationError("activity.activityTypeIsNull",activity.getName());      
            }else{
                activityType = this.connect(activityType);
            }           
        }
    }
    
    /**
     * Handles activities in input order, so the returned list has the same size and order as the
     * input. Each activity is persisted with createEntity before the START transition is applied.
     * Only after that are the project and a percent-complete of 0 set on the returned instance.
     */
    private List<Activity> processCreateActivity(Project project, List<Activity> activities) throws ValidationException{
        List<Activity> createdActivities = new ArrayList<Activity>(activities.size());
        Activity activity = null;
        for ( Activity _activity : activities) {
            activity = _activity;
            // The type is connected twice, first through its own connect and then through this
            // manager. The result is set back on the activity so the persisted activity references
            // the managed type.
            ActivityType activityType = (ActivityType) activity.getActivityType().connect();
            activityType = this.connect(activityType);
            activity.setActivityType(activityType);
            activity = this.createEntity(activity);
            super.transition(activity, ActivityLifeCycleAction.START);
            activity.setProject(project);
            activity.setPercentComplete(0);
            createdActivities.add(activity);            
        }
        return createdActivities;
    }
	

    /**
     * Builds one activity item after connecting the activity and the changed entity. Unlike the
     * other operations there is no FeedbackProviderImpl gate after validation here;
     * validateCreateActivityItem reports only through validationException.
     */
    @Override
    public ActivityItem createActivityItem(Activity activity, ActivityItem activityItem, Persistent changedEntity) throws ValidationException {
        try {
            if (isDebugEnabled) log.debug("","Start of createActivityItem");
            activity = this.connect(activity);
            changedEntity = this.connect(changedEntity);
            validateCreateActivityItem(activity, activityItem, changedEntity);

            return prcessCreateActivityItem(activity, activityItem, changedEntity);
        } finally {
            if (isDebugEnabled) log.debug("", "End of createActivityItem"); 
            RequestPolicyHelper.checkPolicy();
        }
    }
    
    /**
     * Extension-point variant. It creates an item only when ActivityItemUtils finds none for this
     * entity on the activity, so a second call for the same entity returns null. It does not run
     * validateCreateActivityItem, so the activity admin state is not checked here. When an item
     * was created and the action is NO_CHANGE, the item's activity value is set to NO_CHANGE and
     * merged in a transaction of its own.
     */
    @Override
    @Advised(type=Advised.EXTENSION_POINT)
    public ActivityItem createActivityItem(Activity activity, Persistent entity, ActivityItem activityItem, 
            oracle.communications.inventory.api.Activity action) throws ValidationException {
        
        ActivityItem item = null;
        String txToken = null;
        TransactionManager txnMgr = null;
        
        try {
            if (isDebugEnabled){                
                log.debug("", "Start of createActivityItem");
            }
            
            activity = this.connect(activity);
            entity = connect(entity);
            // Callers such as associateActivityItems pass null here, so a fresh ActivityItem
            // entity is made from PersistenceHelper.
            if (null == activityItem) {
                activityItem = PersistenceHelper.makeEntity(ActivityItem.class);
            }
            boolean activityItemExists = ActivityItemUtils.activityItemExists(entity, activity);
            if (!activityItemExists) {
                // Add an ActivityItem for a changed entity only if it doesn't already exist.
                item = prcessCreateActivityItem(activity, activityItem, entity);
            }
            // item is still null when the entity already had an item. In that case the NO_CHANGE
            // marking is not applied to the existing item.
            if (null != item && oracle.communications.inventory.api.Activity.NO_CHANGE.equals(action)) {
                // Mark this item 'NO_CHANGE' in a separate transaction.
                try {                    
                    // begin and end bracket only the connect, set and merge. An exception in
                    // between is logged and swallowed, and the method then returns the instance it
                    // held before the merge.
                    txnMgr = PersistenceHelper.makeTransactionManager();
                    txToken = txnMgr.begin();
                    item.connect();
                    item.setActivity(oracle.communications.inventory.api.Activity.NO_CHANGE);
                    // merge returns the managed copy, which replaces item so the caller gets the
                    // merged instance.
                    item = PersistenceHelper.makePersistenceManager().getPersistenceManager().merge(item);
                    
                } catch (Exception e) {
                    log.error("", e);
                }
                finally{
                    txnMgr.end(txToken);
                }
            }
        } finally {
            if (isDebugEnabled) log.debug("", "End of createActivityItem");            
            RequestPolicyHelper.checkPolicy();
        }
        
        return item;
    }
    
    /**
     * Creates items for all entities inside one transaction, calling the extension-point
     * createActivityItem with a null item for each. An exception stops the loop at that entity and
     * is logged, not rethrown. The transaction is still ended in finally, so items made for
     * earlier entities belong to it. checkPolicy is not called directly, but each nested
     * createActivityItem call runs it.
     */
    @Override
    @Advised(type=Advised.EXTENSION_POINT)
    public void associateActivityItems(Activity activity, List<Persistent> entities,
            oracle.communications.inventory.api.Activity action) {
        String txToken = null;
        TransactionManager txnMgr = null;
        try {
            if (isDebugEnabled){                
                log.debug("", "Start of associateActivityItems");
            }
            txnMgr = PersistenceHelper.makeTransactionManager();
            txToken = txnMgr.begin();
            
            Iterator<Persistent> itr = entities.iterator();
            while(itr.hasNext()){
                createActivityItem(activity, itr.next(), null, action);
            }
        } catch (Exception e) {
            log.error("", e);
        }
        finally{
            txnMgr.end(txToken);
            if(isDebugEnabled){
                log.debug("", "End of associateActivityItems");
            }
        }
    }
    
    /**
     * The activity, the item and the changed entity must all be non-null. The activity admin state
     * must be READY, FAILED or ABORTED, compared by value string. For example, an IN_PROGRESS or
     * COMPLETED activity cannot receive new items this way.
     */
    private void validateCreateActivityItem(Activity activity, ActivityItem activityItem, Persistent changedEntity) throws ValidationException{
        if(Utils.checkNull(activity) ){
            log.validationException("activity.isNull", new IllegalArgumentException());
        }
        if(Utils.checkNull(activityItem) ){
            log.validationException("activityItem.isNull", new IllegalArgumentException());
        }
        if(Utils.checkNull(changedEntity) ){
            log.validationException("activityItem.changedEntityIsNull", new IllegalArgumentException());
        }
        ActivityState activityState = activity.getAdminState();
        if (activityState == null || 
                (   !activityState.getValue().equals(ActivityState.READY.getValue()) 
                    && !activityState.getValue().equals(ActivityState.FAILED.getValue())
                    && !activityState.getValue().equals(ActivityState.ABORTED.getValue()))){
                log.validationException("activityItem.cannotCreateWithInValidActivityState", new IllegalArgumentException());
        }
    }
    
    /**
     * Shared builder for activity items and impact items. It persists the item, links the parent
     * activity and the changed entity, and stores a display identifier. A Connectivity gives its
     * connectivity identifier, a LogicalDevice its device identifier, any other RootEntity its
     * display info, and anything else gives null. The branches are tried in that order, so an
     * entity matching several types takes the first.
     */
    private ActivityItem prcessCreateActivityItem(Activity activity, ActivityItem activityItem, Persistent changedEntity) throws ValidationException{
        activityItem = this.createEntity(activityItem);
        activityItem.setParentActivity(activity);
        activityItem.setChangedEntity(changedEntity);
        String changedEntityIdentifier = null;
        if(changedEntity instanceof Connectivity){
            changedEntityIdentifier = ((Connectivity)changedEntity).getConnectivityIdentifier();
        }else if(changedEntity instanceof LogicalDevice){
            changedEntityIdentifier = ((LogicalDevice)changedEntity).getDeviceIdentifier();
        }else if(changedEntity instanceof RootEntity){
            changedEntityIdentifier = ((RootEntity)changedEntity).getDisplayInfo();
        }
        activityItem.setChangedEntityIdentifier(changedEntityIdentifier);
        return activityItem;
    }
    
    /**
     * Runs only when the submission-validation property is on. For each activity whose current
     * state does not allow SUBMIT, it logs the activity name and localized state through
     * log.error.
     */
    private void validateSubmitActivity(List<Activity> activities) throws ValidationException {
        for( Activity activity : activities) {
            if(!super.isValidTransition(activity, ActivityLifeCycleAction.SUBMIT)){
                log.error("activity.submitNotAllowed", activity.getName(), activity.getAdminState().getLocalizedValue());
            }
        }
    }
    
    /**
     * Connects the activities, but not the project, before validating. If any error was recorded,
     * nothing is deleted. Otherwise each activity's items are removed first and then the activity
     * itself.
     */
    @Override
    public void deleteActivity(Project project, Collection<Activity> activities) throws ValidationException {
        try {
            if (isDebugEnabled)  log.debug("","Start of deleteActivity");
            activities = this.connect(activities);
            this.validateDeleteActivity(project, activities);
            
            if(FeedbackProviderImpl.hasErrors()){
                return;
            }           
            processDeleteActivity(project, activities);            
        } finally {
            if (isDebugEnabled)  log.debug("", "End of deleteActivity");            
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Protected so subclasses can change the rules. The project must be non-null and not
     * COMPLETED, and the list must not be empty. Each activity must be non-null and in READY,
     * FAILED or ABORTED. State problems go through validationError, so every activity is checked
     * and all offending ones are reported together.
     */
    protected void validateDeleteActivity(Project project, Collection<Activity> activities) throws ValidationException {
        if(Utils.checkNull(project)){
            log.validationException("project.IsNull", new IllegalArgumentException());
        }
        if(Utils.isEmpty(activities)){
            log.validationException("activity.activityListIsNull", new IllegalArgumentException());
        }
        ProjectState projectState = project.getAdminState();
        if(projectState.getValue().equals(ProjectState.COMPLETED.getValue())){
            log.validationError("activity.deleteNotAllowed_InValidProjectState", project.getName(),
                    StatusUtils.getStatusMessage(typeRegistry, project));
        }
      
        for(Activity activity : activities){
            if(Utils.checkNull(activity)){
                log.validationException("activity.activityNull", new IllegalArgumentException());
            }
            ActivityState activityState = activity.getAdminState();
            if (!activityState.getValue().equals(ActivityState.READY.getValue())
                    && !activityState.getValue().equals(ActivityState.FAILED.getValue())
                    && !activityState.getValue().equals(ActivityState.ABORTED.getValue())) {
                log.validationError("activity.deleteNotAllowed_InValidState", activity.getName(), 
                        StatusUtils.getStatusMessage(typeRegistry, activity));
        }
    }
    }
    
    /**
     * Items are removed through the public deleteActivityItem. That method reconnects them, reruns
     * its own activity, project and item state checks, and calls checkPolicy again. Only after
     * that is the activity entity deleted.
     */
    private void processDeleteActivity(Project project, Collection<Activity> activities) throws ValidationException{
        List<ActivityItem> activitiesItemsToBeDeleted;
        for(Activity activity: activities){
            activitiesItemsToBeDeleted = ActivityUtils.getActivityItems(activity);
            if(Utils.isEmpty(activitiesItemsToBeDeleted) == false){
                deleteActivityItem(activity, activitiesItemsToBeDeleted);
            }
                this.deleteEntity(activity);
        }
    }

    /**
     * Connects the activity and the items, validates them, and returns without deleting when any
     * error was recorded. Otherwise all items are deleted in a single deleteEntity call.
     */
    @Override
    public void deleteActivityItem(Activity activity, Collection<ActivityItem> activityItems) throws ValidationException {
        
        try {
            if (isDebugEnabled) log.debug("","Start of deleteActivityItem");
            activity = this.connect(activity);
            activityItems = this.connect(activityItems);
            this.validateDeleteActivityItem(activity, activityItems);
            
            if(FeedbackProviderImpl.hasErrors()){
                return;
            }           
            processDeleteActivityItem(activity, activityItems);            
        } finally {
            if (isDebugEnabled) log.debug("", "End of deleteActivityItem");            
            RequestPolicyHelper.checkPolicy();
        }
    }
    
    /**
     * Rules: the activity is non-null, the item collection is not empty, and the activity is in
     * READY, FAILED or ABORTED. The activity's project, reached through getProject, must not be
     * COMPLETED. Each item must be non-null and have its own admin state in READY, FAILED or
     * ABORTED.
     */
    protected void validateDeleteActivityItem(Activity activity, Collection<ActivityItem> activityItems) throws ValidationException {
        if(Utils.checkNull(activity)){
            log.validationException("activity.isNull", new IllegalArgumentException());
        }
        if(Utils.isEmpty(activityItems) ){
            log.validationException("activityItem.listIsNull", new IllegalArgumentException());
        }
        ActivityState activityState = activity.getAdminState();
        if (!ActivityState.READY.getValue().equals(activityState.getValue())
                && !ActivityState.FAILED.getValue().equals(activityState.getValue())
                && !ActivityState.ABORTED.getValue().equals(activityState.getValue())) {
            log.validationError("activityItem.deleteNotAllowed_InValidActivityState", activity.getName(), 
                    StatusUtils.getStatusMessage(typeRegistry, activity));
        }

        Project project = activity.getProject();
        ProjectState projectState = project.getAdminState();
        if(ProjectState.COMPLETED.getValue().equals(projectState.getValue())){
            log.validationError("activityItem.deleteNotAllowed_InValidProjectState", project.getName(), 
                    StatusUtils.getStatusMessage(typeRegistry, project));
        }
        
        for(ActivityItem activityItem : activityItems){
            if(Utils.checkNull(activityItem)){
                log.validationException("activityItem.isNull", new IllegalArgumentException());
            }
            // Item admin states are compared against ActivityState values, the same set of values
            // used for the parent activity.
            final String state = activityItem.getAdminState().getValue();
            if (!ActivityState.READY.getValue().equals(state)
                    && !ActivityState.FAILED.getValue().equals(state)
                    && !ActivityState.ABORTED.getValue().equals(state)) {
                log.validationError("activityItem.deleteNotAllowed_InValidState", 
                        StatusUtils.getStatusMessage(typeRegistry, activityItem));
            }
        }
    }
    
    /**
     * The whole collection goes to deleteEntity in one call; an empty or null collection is
     * skipped.
     */
    private void processDeleteActivityItem(Activity activity, Collection<ActivityItem> activityItems) throws ValidationException{
        if(Utils.isEmpty(activityItems) == false){
            deleteEntity(activityItems);
        }
    }
    
    /**
     * Submits activities and hands them to their dispatchers. It returns null when the input is
     * null or empty, or when errors were recorded. Otherwise it returns only the activities whose
     * dispatcher call succeeded. Activities that are skipped, that fail during preparation, or
     * that have no dispatcher are left out of the result. Unlike the other operations it does not
     * call RequestPolicyHelper.checkPolicy.
     */
    @Override
    public List<Activity> submitActivity(List<Activity> activities) throws ValidationException {
        
        List<Activity> submittedActivities = null;
        
        if (isDebugEnabled)  log.debug("", "In submitActivity()");
        
        if (!Utils.isEmpty(activities)) {
            // The property defaults to false, so the SUBMIT pre-check runs only when it is set.
            final boolean validateActivity = SystemConfig.getInstance()
                    .getBooleanProperty("project.validateActivityOnSubmission", false);
            if (validateActivity) {
                validateSubmitActivity(activities);
            }
          
            if(!FeedbackProviderImpl.hasErrors()){
                
                // Only the first activity's project is examined. The projects of the other
                // activities in the list are not started here.
                Activity firstActivity = activities.iterator().next();
                Project project = firstActivity.getProject();
                
                if(project != null && ProjectState.CREATED.getValue().equals(project.getAdminState().getValue())){
                    // The project is refreshed before the START transition so the transition works
                    // on its current persisted state.
                    project = (Project) project.refresh();
                    this.transition(project, ProjectLifeCycleAction.START);
                }
                
                submittedActivities = new ArrayList<Activity>(activities.size());
                
                // Both maps are keyed by dispatcher class name. One collects the activities and
                // the other holds a dispatcher instance. put overwrites the instance, so every
                // activity of a class is dispatched through the last instance seen for that class.
                // Iteration over HashMap entries fixes no order between classes.
                Map<String, List> dispatcherMap = new HashMap<String, List>(1);     //typically only one
                Map<String, ActivityDispatcher> dispatcherClassMap = new HashMap<String, ActivityDispatcher>(1);     //typically only one
                
                for (Activity activity : activities) {
                    if (activity != null) {
                        try {
                            activity = this.connect(activity);
                            // An activity that is not submittable is skipped without a transition
                            // or an error and does not appear in the result.
                            if (isThisActivitySubmittable(activity) == false) {
                                continue;
                            }
                            
                            TransitionManager transitionManager = PersistenceHelper.makeTransitionManager();
                            // On resubmission from a state other than READY, such as FAILED or
                            // ABORTED, the end date, percent complete and failure reasons are
                            // cleared, including each item's failure reason. This keeps results
                            // from the earlier run off the new submission.
                            if (!ActivityState.READY.getValue().equals(activity.getAdminState().getValue())) {
                                activity.setActivityEndDate(null);
                                activity.setPercentComplete(0);
                                activity.setFailedReason(null);
                                List<ActivityItem> activityItems = ActivityUtils.getActivityItems(activity);
                                for (ActivityItem activityItem : activityItems) {
                                    activityItem.setFailedReason(null);
                                }
                            }
                            // The start date is set after the SUBMIT transition. updateEntity then
                            // persists both, and its returned instance is the one grouped for
                            // dispatch.
                            transitionManager.transition(activity, ActivityLifeCycleAction.SUBMIT);
                            activity.setActivityStartDate(new Date());
                            activity = this.updateEntity(activity);
                            
                            //get Dispatcher class, and group by that
                            ActivityDispatcher dispatcher = ActivityUtils.getActivityDispatcher(activity);
                            // An activity with no dispatcher stays submitted and persisted but is
                            // never dispatched or returned.
                            if(dispatcher != null){
                                String dispatcherClass = dispatcher.getClass().getName();           //get the Dispatcher class name, only ActivityDispatchers belonging to the same class will be put together
                                dispatcherClassMap.put(dispatcherClass, dispatcher);        //keep dispatcher mapped so we can invoke it
                                
                                if(dispatcherMap.get(dispatcherClass) == null){
                                    List activityList = new ArrayList();        //create list of Activities for this Dispatcher class (activities list)
                                    activityList.add(activity);
                                    dispatcherMap.put(dispatcherClass, activityList);
                                }else{
                                    List activityList = dispatcherMap.get(dispatcherClass); //get existing list
                                    activityList.add(activity);                             //add our activity
                                    dispatcherMap.put(dispatcherClass, activityList);   //replace the previous list with the one containing the new activity
                                }
                            }
                            
                            
                        } catch (Exception e) {
                            // A failure for one activity is logged by name and the loop moves on
                            // to the next. Changes already made to that activity before the
                            // exception are not undone here.
                            log.error("", e,"activity.errorSubmitActivity", activity.getName());
                        }
                    }
                }
                
                ActivityDispatcher dispatcher;
                String dispatcherClass = null;
                Map.Entry<String, List> entry = null;
                List<Activity> dispatchActivityList = null;
                
                // Each group is dispatched as one list. On success the whole group is added to the
                // result; on failure it is logged and left out, and other groups are still
                // dispatched. Example: two activities use dispatcher class A and one uses B, and B
                // throws; the result then holds only the two A activities.
                Iterator it = dispatcherMap.entrySet().iterator();
                while (it.hasNext()) {
                    entry = (Map.Entry<String, List>)it.next();
                    
                    dispatcherClass = entry.getKey();
                    dispatchActivityList = (List<Activity>)entry.getValue();
                    dispatcher = dispatcherClassMap.get(dispatcherClass);
                    try {
                        dispatcher.dispatchActivity(dispatchActivityList);
                        submittedActivities.addAll(dispatchActivityList);
                    } catch (Exception ex) {
                        log.error("", ex,"activity.errorSubmitActivityToDispatcher", dispatcher);
                    }
                }
            }
        }
        if (isDebugEnabled)  log.debug("", "submitActivity() completed");
        return submittedActivities;
    }
    
    /**
     * Returns false only when the activity has no items and its type name is REHOME, GROOM,
     * INSERT_NODE or REMOVE_NODE, logging an info message. Example: a GROOM activity with zero
     * items is skipped, a GROOM with one item is submittable, and any other type with zero items
     * is submittable.
     */
    private boolean isThisActivitySubmittable(Activity activity){
        boolean activitySubmittable = true;
        List<ActivityItem> activityItems = ActivityUtils.getActivityItems(activity);
        if(Utils.isEmpty(activityItems) && 
                (   activity.getActivityType().getName().equals("REHOME") ||
                    activity.getActivityType().getName().equals("GROOM") ||
                    activity.getActivityType().getName().equals("INSERT_NODE") ||
                    activity.getActivityType().getName().equals("REMOVE_NODE"))){
                log.info("activity.notSubmittable", activity.getName());
                activitySubmittable = false;
        }        
        return activitySubmittable;
    }

    /**
     * Connects the activities and checks that CANCEL is allowed for each. If any check records an
     * error, the connected list is returned and no activity is transitioned, not even the valid
     * ones. Otherwise every activity goes through CANCEL.
     */
    @Override
    public List<Activity> abortActivity(List<Activity> activities) throws ValidationException {
        try {
            if (isDebugEnabled)  log.debug("", "Start of abortActivity");
            
            activities = this.connect(activities);
            this.validateAbortActivity(activities);
            
            if(FeedbackProviderImpl.hasErrors()){
                return activities;
            }           
            if (isDebugEnabled)  log.debug("", "abortActivity validation passed.");
            
            return processAbortActivity(activities, false);
            
        } finally {
            if (isDebugEnabled)  log.debug("", "End of abortActivity");            
            RequestPolicyHelper.checkPolicy();
        }
    }
    
    /**
     * {@inheritDoc}
     */
    @Override
    public List<Activity> initiateActivityAbort(List<Activity> activities) throws ValidationException {
        // Works like abortActivity, but processing uses INITIATE_CANCEL instead of CANCEL.
        // Validation still checks the CANCEL transition, and the debug messages are the same as
        // abortActivity's.
        try {
            if (isDebugEnabled)  log.debug("", "Start of abortActivity");
            
            activities = this.connect(activities);
            this.validateAbortActivity(activities);
            
            if(FeedbackProviderImpl.hasErrors()){
                return activities;
            }           
            if (isDebugEnabled)  log.debug("", "abortActivity validation passed.");
            
            return processAbortActivity(activities, true);
            
        } finally {
            if (isDebugEnabled)  log.debug("", "End of abortActivity");            
            RequestPolicyHelper.checkPolicy();
        }
    }    
    
    /**
     * The list must not be empty and each activity must be non-null. The connected activity is
     * used only for the transition check; the caller's list keeps its own references.
     */
    private void validateAbortActivity(List<Activity> activities) throws ValidationException{
        if(Utils.isEmpty(activities)){
            log.validationException("activity.activityListIsNull", new IllegalArgumentException());
        }
        for(Activity activity : activities){
            if(Utils.checkNull(activity)){
                log.validationException("activity.activityNull", new IllegalArgumentException());
            }
            activity = this.connect(activity);
            if(!super.isValidTransition(activity, ActivityLifeCycleAction.CANCEL)){
                log.validationError("activity.cancelNotAllowed", activity.getName(), StatusUtils.getStatusMessage(typeRegistry, activity));
            }
        }
    }
    
    /**
     * For each activity: connect, transition, set the end date to now, and persist. The end date
     * is set in both modes, so a pending abort already carries an end date. The result has the
     * input's size and order.
     */
    private List<Activity> processAbortActivity(List<Activity> activities, boolean moveToPendingAbort) throws ValidationException{
        List<Activity> abortedActivities = new ArrayList<Activity>(activities.size());
        
        for(Activity _activity : activities){
            Activity activity = _activity;
            activity = this.connect(activity);
            if (isDebugEnabled)  log.debug("", "The status of activity is "+ activity.getAdminState().getValue() +" before transition to cancel");
            
            if (moveToPendingAbort) {
                //set status to PendingAbort
                this.transition(activity, ActivityLifeCycleAction.INITIATE_CANCEL);
            } else {
                //set status to Aborted
                this.transition(activity, ActivityLifeCycleAction.CANCEL);
            }
            
            if (isDebugEnabled)  log.debug("", "The status of activity is "+ activity.getAdminState().getValue() +" after transition to cancel");
            activity.setActivityEndDate(new Date());
            activity = updateEntity(activity);
            abortedActivities.add(activity);
        }
        return abortedActivities;
    }
    
    /**
     * Same as the listener variant with no listener, so no transaction context calls are made.
     */
    @Override
    public Activity failActivity(Activity activity) throws ValidationException {
        return failActivity(activity, null);
    }


    /**
     * Validation and processing run in separate listener transaction contexts. The first context
     * covers the connect and validation and is closed in finally; processFailActivity then opens
     * its own. The FAIL check is skipped for an already ABORTED activity. When errors were
     * recorded, the activity is returned without any transition. checkPolicy runs before
     * processing, not after it.
     */
    @Override
    public Activity failActivity(Activity activity, ActivityRollbackListener rollbackListener)
            throws ValidationException {
        try {
            if (rollbackListener != null) {
                rollbackListener.beginTransactionContext();
            }
            if (isDebugEnabled) {
                log.debug("", "Start of failActivity");
            }
            activity = this.connect(activity);
            // Admin state is compared by reference to the ABORTED constant. A null activity still
            // reaches validateFailActivity, where its null check applies.
            if (activity == null || activity.getAdminState() != ActivityState.ABORTED) {
                validateFailActivity(activity);
            }
            if (FeedbackProviderImpl.hasErrors()) {
                return activity;
            }
            if (isDebugEnabled) {
                log.debug("", "The failActivity validation passed.");
            }

        } finally {
            if (rollbackListener != null) {
                rollbackListener.endTransactionContext();
            }
            if (isDebugEnabled) {
                log.debug("", "End of failActivity");
            }
            RequestPolicyHelper.checkPolicy();
        }
        // Outside the try, so processing starts only after the first listener context has ended
        // and checkPolicy has run.
        return processFailActivity(activity, rollbackListener);

    }
    /**
     * Connects the activity, checks the ERROR transition, and returns it unchanged when errors
     * were recorded. Otherwise it moves the activity to ERROR, stamps the end date and persists
     * it. Unlike failActivity it does not roll back the activity's items.
     */
    public Activity errorActivity(Activity activity) throws ValidationException {
        try {
            if (isDebugEnabled)  log.debug("", "Start of errorActivity");
            activity = this.connect(activity);

            // The ERROR transition is applied only when the transition check passes.
            validateErrorActivity(activity);
            if (FeedbackProviderImpl.hasErrors()) {
                return activity;
            }
            return processErrorActivity(activity);
        } finally {
            if (isDebugEnabled) log.debug("", "End of errorActivity");
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Null activity is rejected through validationException. A state that does not allow ERROR is
     * recorded through validationError with the activity's status message.
     */
    private void validateErrorActivity(Activity activity) throws ValidationException {
        if (Utils.checkNull(activity)) {
            log.validationException("activity.activityNull", new IllegalArgumentException());
        }
        if (!super.isValidTransition(activity, ActivityLifeCycleAction.ERROR)) {
            log.validationError("activity.errorNotAllowed", activity.getName(), StatusUtils.getStatusMessage(typeRegistry, activity));
        }
    }

    /**
     * The transition is applied before the end date is set, and updateEntity's returned instance
     * is what the caller receives.
     */
    private Activity processErrorActivity(Activity activity) throws ValidationException{
        if (isDebugEnabled)  log.debug("", "The status of activity is "+ activity.getAdminState().getValue() +" before transition to error");

        transition(activity, ActivityLifeCycleAction.ERROR);

        if (isDebugEnabled)  log.debug("", "The status of activity is "+ activity.getAdminState().getValue() +" after transition to error");
        activity.setActivityEndDate(new Date());
        activity = updateEntity(activity);
        return activity;
    }

    /**
     * Same shape as validateErrorActivity, checking the FAIL transition instead.
     */
    private void validateFailActivity(Activity activity) throws ValidationException{
        if(Utils.checkNull(activity)){
            log.validationException("activity.activityNull", new IllegalArgumentException());
        }
        if(!super.isValidTransition(activity, ActivityLifeCycleAction.FAIL)){
            log.validationError("activity.failNotAllowed", activity.getName(), StatusUtils.getStatusMessage(typeRegistry, activity));
        }
    }
    
    /**
     * Inside the listener context it connects the activity, applies FAIL, stamps the end date and
     * persists. Any exception is logged and rethrown as a new ValidationException carrying only
     * the message. After that context closes, rollbackActivity opens another with the same
     * listener and returns PENDING_COMPLETE, IN_PROGRESS and COMPLETED items to READY.
     */
    private Activity processFailActivity(Activity activity, ActivityRollbackListener rollbackListener) throws ValidationException{
        try {
            if (rollbackListener != null) {
                rollbackListener.beginTransactionContext();
            }

            // This debug line reads the admin state of the instance passed in, before it is
            // connected again below.
            if (isDebugEnabled)
                log.debug("", "The status of activity is "
                        + activity.getAdminState().getValue() + " before transition to fail");

            activity = this.connect(activity);
            transition(activity, ActivityLifeCycleAction.FAIL);

            if (isDebugEnabled)
                log.debug("", "The status of activity is "
                        + activity.getAdminState().getValue() + " after transition to fail");
            activity.setActivityEndDate(new Date());
            activity = updateEntity(activity);
        } catch (Exception e) {
            log.error("", e, "Error in fail Activity");
            throw new ValidationException(e.getMessage());
        } finally {
            if (rollbackListener != null) {
                rollbackListener.endTransactionContext();
            }
            
        }

        if (isDebugEnabled)
            log.debug("", "The " + "rollbackActivity API invoked.");
        rollbackActivity(activity, rollbackListener);
        return activity;
    }
    
    /**
     * Connects the specification and sets it back before the activity itself is attached, so the
     * attached activity references the managed specification. The attached instance is validated.
     * When errors were recorded it is returned without being persisted; otherwise updateEntity's
     * result is returned.
     */
    @Override
    @Advised(type=Advised.EXTENSION_POINT)
    public Activity updateActivity(Activity activity) throws ValidationException {
        try {
            if (isDebugEnabled) log.debug("","Start of updateActivity");
            if (isDebugEnabled) {
                log.debug("","SR 3-12867901871 : Before connect of Activity Spec: "+ activity.getSpecification());
            }
            activity.setSpecification(this.connect(activity.getSpecification()));
            if (isDebugEnabled) {
                log.debug("","SR 3-12867901871 : After Connect of Activity Spec: "+ activity.getSpecification());
            }
            activity = this.<Activity>attach(activity);
            this.validateUpdateActivity(activity);
            
            if(FeedbackProviderImpl.hasErrors()){
                return activity;
            }           
            if (isDebugEnabled) log.debug("", "The updateActivity validation passed.");
            
            activity = this.updateEntity(activity);

            return activity;
        } finally {
            if (isDebugEnabled) log.debug("", "End of updateActivity");   
            RequestPolicyHelper.checkPolicy();
        }
    }
    
    /**
     * A NetworkReconfigurationActivity may not have a PacketVirtualNetwork or ServiceNetwork as
     * its source or target network. The activity admin state must be READY, IN_PROGRESS, PENDING,
     * ABORTED or FAILED, so COMPLETED activities, among others, are refused.
     */
    private void validateUpdateActivity(Activity activity) throws ValidationException{
        if(Utils.checkNull(activity)){
            log.validationException("activity.activityNull", new IllegalArgumentException());
        }   
        
        if (activity instanceof NetworkReconfigurationActivity) {
            NetworkReconfigurationActivity nra = (NetworkReconfigurationActivity) activity;
            final Network sourceNetwork = nra.getSourceNetwork();
            final Network targetNetwork = nra.getTargetNetwork();
            // The same message key is used for both the source and the target network check.
            if (sourceNetwork != null && (sourceNetwork instanceof PacketVirtualNetwork || sourceNetwork instanceof ServiceNetwork)) {
                log.validationException("network.insertnode.notSupported", new IllegalStateException());
            }
            
            if (targetNetwork != null && (targetNetwork instanceof PacketVirtualNetwork || targetNetwork instanceof ServiceNetwork)) {
                log.validationException("network.insertnode.notSupported", new IllegalStateException());
            }
        }
        
        ActivityState activityState = activity.getAdminState();
        
        if(!activityState.getValue().equals(ActivityState.READY.getValue()) && 
                !activityState.getValue().equals(ActivityState.IN_PROGRESS.getValue()) &&
                !activityState.getValue().equals(ActivityState.PENDING.getValue()) &&
                !activityState.getValue().equals(ActivityState.ABORTED.getValue())&&
                !activityState.getValue().equals(ActivityState.FAILED.getValue())){
            log.validationError("activity.updateNotAllowed", activity.getName(), StatusUtils.getStatusMessage(typeRegistry, activity));
        }
    }

    /**
     * Connects the activity, then runs the COMPLETE transition check and the characteristic
     * validation before the single error gate. Problems from both checks can therefore be reported
     * together. Only when neither recorded an error is the activity completed.
     */
    @Override
    public Activity completeActivity(Activity activity) throws ValidationException {

        try {
            if (isDebugEnabled)  log.debug("", "Start of completeActivity");

            activity = this.connect(activity);

            this.validateCompleteActivity(activity);
            this.getCharacteristicManager().validate((CharacteristicExtensible) activity);

            if(FeedbackProviderImpl.hasErrors()){
                return activity;
            }

            if (isDebugEnabled)  log.debug("", "The completeActivity validation passed.");

            return processCompleteActivity(activity);

        } finally {
            if (isDebugEnabled)  log.debug("", "End of completeActivity");
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Public and usable on its own. It checks only that the activity is non-null and that COMPLETE
     * is a valid transition from its current state.
     */
    public void validateCompleteActivity(Activity activity) throws ValidationException{
        if(Utils.checkNull(activity)){
            log.validationException("activity.activityNull", new IllegalArgumentException());
        }

        if(!isValidTransition(activity, ActivityLifeCycleAction.COMPLETE)){
            log.validationError("activity.completeNotAllowed", activity.getName(), StatusUtils.getStatusMessage(typeRegistry, activity));
        }

        // Characteristics Validation is done in Complete Activity API
    }

    /**
     * Public and does no validation itself, so callers must validate first. It applies COMPLETE,
     * stamps the end date, refreshes the project, raises its completed-activity count by one, sets
     * percent complete to 100 and persists the activity. Example: a project showing 4 completed
     * activities is stored with 5.
     */
    public Activity processCompleteActivity(Activity activity) throws ValidationException{
        transition(activity, ActivityLifeCycleAction.COMPLETE);

        activity.setActivityEndDate(new Date());

        Project project = activity.getProject();
        project = refresh(project);
        int completeActivityCount = project.getCompletedActivityCount();

        // The pre-increment means the stored value is the refreshed count plus one.
        project.setCompletedActivityCount(++completeActivityCount);
        activity.setProject(project);

        activity.setPercentComplete(100);

        activity = updateEntity(activity);

        return activity;
    }
    
    /**
     * Delete Impacted items
     * 
     * @param impactItems
     * */
    protected void deleteImpactedItems(Collection<ImpactItem> impactItems) throws ValidationException {
        /* Delete the impacted-items, if any */
        if (impactItems != null && !impactItems.isEmpty()) {
            // Deletes the whole collection in one call; null or empty input does nothing.
            deleteEntity(impactItems);
        }
    }

    
	/**
	 * Delete Impacted items of a given {@code activity}
	 * 
	 * @param activity
	 *            The {@code Activity} for which the impacted-items are to be deleted
	 * @throws ValidationException
	 *             Thrown in case of exceptions arise during deletion of impact-items
	 * */
    protected void deleteImpactedItems(Activity activity) throws ValidationException {
        // A null activity is ignored. The two -1 bounds are passed unchanged to getImpactedItems,
        // which hands them to ActivityRetriever and also runs checkPolicy.
        if (activity != null) {
            /* Get list of impacted-items for this activity */
            final List<ImpactItem> impactItems = getImpactedItems(activity, -1, -1);
            /* Delete the impacted-items, if any */
            deleteImpactedItems(impactItems);
        }
    }

    /**
     * Creates an impacted item under the given parent activity item.
     * 
     * @param parentActivityItem The parent item
     * @param impactedItem impacted item
     * @param changedEntity The changed entity
     * @return the created ImpactItem, or null if validation failed
     * @throws ValidationException
     */
    @Override
    public ImpactItem createImpactedItem(ActivityItem parentActivityItem, ImpactItem impactedItem,
            Persistent changedEntity) throws ValidationException {

        // Only the parent item and the changed entity are connected; the impactedItem argument is
        // used as given. When errors were recorded the method returns null.
        try {
            if (isDebugEnabled) log.debug("", "Start of createImpactedItem");

            parentActivityItem = connect(parentActivityItem);
            changedEntity = connect(changedEntity);

            validateCreateImpactedItem(parentActivityItem, impactedItem, changedEntity);

            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }
            return processCreateImpactedItem(parentActivityItem, impactedItem, changedEntity);
        } finally {
            if (isDebugEnabled) log.debug("", "End of createImpactedItem");
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * The parent item and the changed entity must be non-null. The parent item's admin state must
     * be IN_PROGRESS, PENDING_COMPLETE or READY. This is a different set from the READY, FAILED or
     * ABORTED required of an activity that receives ordinary items.
     */
    private void validateCreateImpactedItem(ActivityItem parentActivityItem, ImpactItem impactedItem, Persistent changedEntity)
            throws ValidationException {

        if (Utils.checkNull(parentActivityItem)) {
            log.validationException("activityItem.isNull", new IllegalArgumentException());
        }
        if (Utils.checkNull(changedEntity)) {
            log.validationException("activityItem.changedEntityIsNull", new IllegalArgumentException());
        }

        String adminStateStr = parentActivityItem.getAdminState().getValue();
        if (!(ActivityState.IN_PROGRESS.getValue().equals(adminStateStr)
                || ActivityState.PENDING_COMPLETE.getValue().equals(adminStateStr)
                || ActivityState.READY.getValue().equals(adminStateStr))) {
            log.validationException("impactItem.creationNotAllowed_InValidActivityItemState", new IllegalArgumentException(),
                    StatusUtils.getStatusMessage(typeRegistry, parentActivityItem));
        }
    }

    /**
     * Reuses the activity-item builder with the parent item's activity, so an impact item gets the
     * same parent activity link and identifier derivation as an ordinary item. It is then linked
     * to its parent item through ActivityItemDAO, so the created instance must be an
     * ActivityItemDAO.
     */
    private ImpactItem processCreateImpactedItem(ActivityItem parentActivityItem, ImpactItem impactedItem, Persistent changedEntity)
            throws ValidationException {

        ImpactItem impactItem = (ImpactItem) prcessCreateActivityItem(parentActivityItem.getParentActivity(), impactedItem,
                changedEntity);
        ((ActivityItemDAO) impactItem).setParentItem(parentActivityItem, false);
        return impactItem;
    }
    
    /**
     * Returns the values of the type map in ascending name order. The result is empty when no
     * types exist or loading failed.
     */
    @Override
    public Collection<ActivityType> getAllActivityTypes() {
        Map<String, ActivityType> activityTypeMap = getActivityTypes();
        if (activityTypeMap == null) {
            activityTypeMap = new TreeMap<String, ActivityType>();
        }
        return activityTypeMap.values();
    }
    
    /**
     * Get ActivityType values allowed for all activities in the current instance
     */
    private Map<String, ActivityType> getActivityTypes() {
        // A fresh CacheManagerImpl is made per call. The cache at path /Activity, key
        // activityTypes, is read only when activity.debug.2 is true. Otherwise, or on a cache
        // miss, every ActivityType is queried by name into a TreeMap, and that map is added to the
        // cache. Two types with the same name keep the later one in query order. Errors are
        // logged, not thrown.
        Map<String, ActivityType> activityTypeMap = null;
        try {
            CacheManagerImpl cacheManager = new CacheManagerImpl();
            final String ACTIVITY_CACHE_PATH = "/Activity";     //cache path
            final String ACTIVITY_CACHE_KEY = "activityTypes";  //cache key
            if (SystemConfig.getInstance().getBooleanProperty("activity.debug.2", false)) {
                activityTypeMap = (Map<String, ActivityType>) cacheManager.get(cacheManager.getFrameworkCacheName(),
                        ACTIVITY_CACHE_PATH, ACTIVITY_CACHE_KEY); //cache path
            }
            if (activityTypeMap == null) {
                Finder finder = null;
                try {
                    finder = PersistenceHelper.makeFinder();
                    String statement = "select o from ActivityType o order by o.name asc";
                    Collection types = finder.findByJPQL(statement);
                    // An empty query result leaves the map null and adds nothing to the cache, so
                    // the next call queries again.
                    if (!Utils.isEmpty(types)) {
                        activityTypeMap = new TreeMap<String, ActivityType>();
                        for (Object o : types) {
                            ActivityType t = (ActivityType) o;
                            activityTypeMap.put(t.getName(), t);
                        }

                        cacheManager.add(cacheManager.getFrameworkCacheName(), ACTIVITY_CACHE_PATH, ACTIVITY_CACHE_KEY, activityTypeMap);
                    }
                    if (isDebugEnabled)
                        log.debug("", "total number of activity types:" + activityTypeMap.size());
                } catch (Throwable t) {
                    log.error("", t, "Error getting Activity types");
                } 
                finally{
                    // The finder is closed on success and on error.
                    if(finder != null){
                        finder.close();
                    }
                }
            }
        } catch (Exception e) {
            log.error("", e, "Error getting Activity types");
        }
        return activityTypeMap;
    }

    /**
     * Exact-name lookup. It returns null for an unknown name or when the type map could not be
     * loaded.
     */
    @Override
    public ActivityType getActivityType(String name) {
        Map<String, ActivityType> activityTypeMap = getActivityTypes();
        return activityTypeMap == null ? null : activityTypeMap.get(name);
    }

    /**
     * A new ActivityRetriever is made per call and the range bounds are passed to it unchanged.
     * The closing debug line is not guarded by isDebugEnabled.
     */
    @Override
    public List<ImpactItem> getImpactedItems(Activity activity, long startRange, long endRange) throws ValidationException {
        if (isDebugEnabled) log.debug("", "Start the getImpactedItems");
        try {
            ActivityRetriever retriever = new ActivityRetriever();
            return retriever.getImpactedItems(activity, startRange, endRange);
        } finally {
            RequestPolicyHelper.checkPolicy();
            log.debug("", "End of the getImpactedItems");
        }
    }  
      
    /**
     * Only makes the entity; nothing is persisted until createActivity is called with it.
     */
    @Override
    public Activity makeActivity(){
        return PersistenceHelper.makeEntity(Activity.class);
    }

    /**
     * makeEntity's result is cast to the requested subtype without a check.
     */
    @Override
    public <E extends Activity> E makeActivity(Class<E> activityClass) {
        Activity activity = makeEntity(activityClass);
        return (E) activity;
    }

    @Override
    public ActivityItem makeActivityItem() {
        return PersistenceHelper.makeEntity(ActivityItem.class);
    }

    @Override
    public <E extends ActivityItem> E makeActivityItem(Class<E> activityItemClass) {
        return makeEntity(activityItemClass);
    }
          
    @Override
    public ActivitySearchCriteria makeActivitySearchCriteria(){
        return new ActivitySearchCriteriaImpl();
    }
    
    /**
     * Search criteria normally come from makeActivitySearchCriteria; a new retriever runs each
     * search.
     */
    @Override
    public List<Activity> findActivity(ActivitySearchCriteria criteria) throws ValidationException {
        if (isDebugEnabled) log.debug("", "Start the findActivity");
        try {
            ActivityRetriever retriever = new ActivityRetriever();
            return retriever.findActivity(criteria);
        } finally {
            RequestPolicyHelper.checkPolicy();
            log.debug("", "End of the findActivity");
        }
    }

    /**
     * Runs three state queries, one each for PENDING_COMPLETE, IN_PROGRESS and COMPLETED items,
     * and sets the items found to READY. Items in other states, such as FAILED, are left alone,
     * and the activity's own state is not changed. No validation or checkPolicy call happens here.
     */
    @Override
    public void rollbackActivity(Activity activity) throws ValidationException {
        activity = (Activity) activity.connect();
        
        List<ActivityItem> pendingCompleteActivityItems = ActivityUtils.getActivityItems(activity,
                ActivityState.PENDING_COMPLETE);
        ActivityUtils.updateItemState(pendingCompleteActivityItems, ActivityState.READY);
        
        List<ActivityItem> inprogressActivityItems = ActivityUtils.getActivityItems(activity,
                ActivityState.IN_PROGRESS);
        ActivityUtils.updateItemState(inprogressActivityItems, ActivityState.READY);
        
        List<ActivityItem> completedActivityItems = ActivityUtils.getActivityItems(activity, ActivityState.COMPLETED);
        ActivityUtils.updateItemState(completedActivityItems, ActivityState.READY);
    }

    /**
     * Whole-activity check. It requires a non-null activity, a non-blank name and a type,
     * validates the characteristics, and requires every item to have a changed entity. Apart from
     * the characteristic check, each failure goes through validationException.
     */
    @Override
    public void validate(Activity activity) throws ValidationException {
        if (Utils.checkNull(activity)) {
            log.validationException("activity.activityNull", new IllegalArgumentException());
        }
        activity = this.connect(activity);
        if (Utils.checkBlank(activity.getName())) {
            log.validationException("activity.nameIsNull", new IllegalArgumentException());
        }
        if (Utils.checkNull(activity.getActivityType())) {
            log.validationException("activity.activityTypeIsNull", new IllegalArgumentException(), activity.getName());
        }
        this.getCharacteristicManager().validate((CharacteristicExtensible) activity);
        for (ActivityItem activityItem : ActivityUtils.getActivityItems(activity)) {
            if (Utils.checkNull(activityItem.getChangedEntity())) {
                log.validationException("activityItem.changedEntityIsNull", new IllegalArgumentException());
            }
        }
    }

    /**
     * Keeps only SUBMIT and CANCEL, and only when the entity is an Activity and that transition is
     * valid for it. Every other action is dropped, and non-Activity entities get an empty list.
     * Example: for an activity where SUBMIT is valid, an input of SUBMIT and COMPLETE yields just
     * SUBMIT.
     */
    @Override
    protected Collection<Object> pruneActions(LifeCycleManaged entity,
            Collection<Object> actions) {
        ArrayList<Object> actionList = new ArrayList<Object>();
        if(Utils.isEmpty(actions)){
            return actionList;
        }
        if (entity instanceof Activity) {
            for (Object action : actions) {
                if (ActivityLifeCycleAction.SUBMIT.equals(action)) {
                    if (isValidTransition(entity, ActivityLifeCycleAction.SUBMIT)) {
                        actionList.add(action);
                    }
                } else if (ActivityLifeCycleAction.CANCEL.equals(action)) {
                    if (isValidTransition(entity, ActivityLifeCycleAction.CANCEL)) {
                        actionList.add(action);
                    }
                }
            }
        }
        return actionList;
    }

    /**
     * Wraps the rollback in the listener's transaction context. The context is ended in finally
     * even when the rollback throws.
     */
    @Override
    public void rollbackActivity(Activity activity, ActivityRollbackListener rollbackListener) throws ValidationException {
        if (rollbackListener != null) {
            rollbackListener.beginTransactionContext();
        }
        try {
            rollbackActivity(activity);
        } finally {
            if (rollbackListener != null) {
                rollbackListener.endTransactionContext();
            }
        }
    }

    /**
     * Project-less extension-point variant. It applies the same activity checks and error gate,
     * but sets no project, applies no START transition, and does not connect any project.
     */
    @Override
    @Advised(type=Advised.EXTENSION_POINT)
    public List<Activity> createActivity(List<Activity> activities) throws ValidationException {
        try {
            if (isDebugEnabled) log.debug("","Start of createActivity");
            validateCreateActivity(activities);
            if(FeedbackProviderImpl.hasErrors()){
                return Collections.emptyList();
            }
            return processCreateActivity(activities);
        } finally {
            if (isDebugEnabled) log.debug("","End of createActivity");
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Same per-activity rules as the project variant, without the project null and COMPLETED
     * checks.
     */
    private void validateCreateActivity(List<Activity> activities) throws ValidationException{
        if (Utils.isEmpty(activities) ){
            log.validationException("activity.activityListIsNull",new IllegalArgumentException());
        }
        for ( Activity activity : activities) {
            if(Utils.checkNull(activity)){
                log.validationException("activity.isNull", new IllegalArgumentException());
            }
            if(Utils.checkBlank(activity.getName())){
                log.validationError("activity.nameIsNull");
            }
            ActivityType activityType = activity.getActivityType();
            if(Utils.checkNull(activityType)){
                log.validationError("activity.activityTypeIsNull",activity.getName());
            }else{
                activityType = this.connect(activityType);
            }
        }
    }

    /**
     * Persists each activity with its connected type and a percent complete of 0, in input order.
     * Unlike the project variant, it applies no transition and sets no project.
     */
    private List<Activity> processCreateActivity(List<Activity> activities) {
        List<Activity> createdActivities = new ArrayList<Activity>(activities.size());
        Activity activity = null;
        for ( Activity _activity : activities) {
            activity = _activity;
            ActivityType activityType = (ActivityType) activity.getActivityType().connect();
            activityType = this.connect(activityType);
            activity.setActivityType(activityType);
            activity = this.createEntity(activity);
            activity.setPercentComplete(0);
            createdActivities.add(activity);
        }
        return createdActivities;
    }    
}
