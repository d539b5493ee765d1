package oracle.communications.inventory.api.project.activity;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.work.ActivityRollbackListener;
import oracle.communications.platform.persistence.Persistent;

/**
 *  The interface for an <code>ActivityManager</code> component.
 *  Every <code>Activity</code> being managed by this manager must implement
 *  a defining {@linkplain ActivityType} (i.e. <code>getActivityType</code>).
 *  This it used to associate inventory processing behavior.
 *
 */
public interface ActivityManager {

	/**
	 * Create an unassociated list of Activities. Activities are associated with
	 * a Project when they are saved. 
	 * 
	 * Depending on the Activity type, more than one instance of an Activity 
	 * entity can participate in a processing context. 
	 * 
	 * @param activityList A List of activities to be created.
	 * @return The list of persisted Activities. 
	 * @throws ValidationException if errors occur during validation.
	 */
	public List<Activity> createActivity(List<Activity> activityList) throws ValidationException;
	
	/**
	 * Create and associate a list of Activities to a Project. 
	 * Depending on the Activity type, more than one instance of an Activity
	 * entity can participate in a processing context. 
	 * 
	 * @param project The Project to which the list of Activities are associated.
	 * @param activityList The list of Activities that are to be associated with the Project.
	 * @return The list of persisted Activities that are associated with the Project.
	 * 
	 * @throws ValidationException if errors occur during validation.
	 */
	public List<Activity> createActivity(Project project, List<Activity> activityList) throws ValidationException;
	
	/**
	 * Create an ActivityItem and associate it to an Activity. 
	 * 
	 * Depending on the activity type, more than one instance of an ActivityItem
	 * entity can participate in a processing context. 
	 * 
	 *  When associating a source Persistent inventory entity with an Activity Item, this 
	 *  Persistent entity indicates a source Persistent of an ActivityItem that is being created. 
	 *  The use of this Persistent entity on an ActivityItem is activity specific and is managed
	 *  by the ActivityItemWorker.
	 * 
	 * @param activity The Activity with which the Activity Item is associated.
	 * @param activityItem The Activity Item that is to be associated with this Activity.
	 * @param sourcePersistent The source Persistent inventory entity that is associated with the Activity Item
	 * @return The persisted Activity Item that is associated with this Activity.
	 * 
	 * @throws ValidationException if errors occur during validation.
	 */
	public ActivityItem createActivityItem(Activity activity, ActivityItem activityItem, Persistent sourcePersistent) throws ValidationException;

	/** 
	 * Add a list of source persistents as ActivityItems to an Activity.
	 * This API allows the use of a special case of associating one or more persistents 
	 * to participate in an Activity and create or modify their state as it relates to those 
	 * Activity. 
	 * 
	 * This method creates one or more ActivityItems for the given persistents and the ActivityItem's
	 * state is initialized based on the ActivityItemWorker for the given activity type.
	 * 
	 * @param activity The Activity with which the list of Persistents are associated.
	 * @param persistents The list of source Persistents entites that are associated with this Activity.
	 * @param oldActivity The related api Activity.
	 */
	public void associateActivityItems(Activity activity, List<Persistent> persistents, oracle.communications.inventory.api.Activity oldActivity);

	/**
	 * Create an ActivityItem and associate it to an Activity. 
	 * 
	 * Depending on the activity type, more than one instance of an ActivityItem
	 * entity can participate in a processing context. 
	 * 
	 *  When associating a source Persistent inventory entity with an Activity Item, this 
	 *  Persistent entity indicates a source Persistent of an ActivityItem that is being created. 
	 *  The use of this Persistent entity on an ActivityItem is activity specific and is managed
	 *  by the ActivityItemWorker.
	 * 
	 * @param activity The Activity with which the Activity Item is associated.
	 * @param sourcePersistent The source Persistent inventory entity that is associated with the Activity Item.
	 * @param activityItem The Activity Item that is to be associated with this Activity.
	 * @param oldActivity The related api Activity.
	 * @return The persisted Activity Item that is associated with this Activity.
	 * 
	 * @throws ValidationException if errors occur during validation.
	 */
	public ActivityItem createActivityItem(Activity activity, Persistent sourcePersistent, 
			ActivityItem activityItem, oracle.communications.inventory.api.Activity oldActivity) throws ValidationException;
	
	/**
	 * Deletes one or more Activities on a project. This is only allowed for Activity state
	 * SUBMITTED and PLANNING
	 *  
	 * @param project The Project from which the Activities are being deleted from
	 * @param activityList The list of Activites to be deleted.
	 * @throws ValidationException if validation errors occur.
	 */
	public void deleteActivity(Project project, Collection<Activity> activityList) throws ValidationException;
	
	/**
	 * Deletes one or more ActivityItems on an Activity. This is only allowed if the
	 * Project is in SUBMITTED or PLANNING state.
	 * 
	 *  
	 * @param activity The Activity from which the ActivityItems are being deleted from
	 * @param activityItemList The list of Activity Items to be deleted.
	 * @throws ValidationException if validation errors occur.
	 */
	public void deleteActivityItem(Activity activity, Collection<ActivityItem> activityItemList) throws ValidationException;

	/**
	 * Finder to obtain a list of Activity instances that satisfy the provided search criteria.
	 * 
	 * @param activitySearchCriteria The object specifying search criteria.
	 * @throws ValidationException if errors occur during validation.
	 * @return A list containing the matching Activity instances; an empty list is returned if no matches are found.
	 * @see #makeActivitySearchCriteria()
	 */
	public List<Activity> findActivity(ActivitySearchCriteria activitySearchCriteria)throws ValidationException;
	
	/**
	 * Transitions one or more activities states from PLANNING to SUBMITTED. Only those activities
	 * in PLANNING state are transitioned.
	 * 
	 * Throws ValidationException with Error ID: project.doesnotcontainActivity
	 *  If the Project doesn't have either SLGs/CFSs/Activities to submit
	 * @param activityList List of activities for submission.
	 * @throws ValidationException if validation errors occur.
	 */
	public List<Activity> submitActivity(List<Activity> activityList) throws ValidationException;

	/**
	 * Transitions one or more activities states from IN_PROGRESS to ABORTING_BACKOUT. Only those activities
	 * in IN_PROGRESS state are transitioned and submitted to the AbortActivityListener. If none of the activities 
	 * are in IN_PROGRESS state, no activities are submitted.
	 * 
	 * Throws a ValidationException if a validation error occurs:
	 * <ul>
	 * <li>If the information needed to start the abort process cannot be accessed.</li>
	 * <li>The version numbers in the created Activity references to the inventory objects do not match the current version numbers.</li>
	 * </ul>
	 * 
	 * @param activityList List of activities to abort.
	 * @throws ValidationException if validation errors occur.
	 */
	public List<Activity> initiateActivityAbort(List<Activity> activityList) throws ValidationException;
	
	/**
	 * Transitions one or more activities states from SUBMITTED to ABORTING_BACKOUT. 
	 * 
	 * Throws a ValidationException if a validation error occurs:
	 * <ul>
	 * <li>Only those activities in SUBMITTED state are transitioned and submitted to the AbortActivityListener.</li> 
	 * <li>If the information needed to start the abort process cannot be accessed.</li>
	 * <li>The version numbers in the created Activity references to the inventory objects do not match the current version numbers.</li>
	 * </ul> 
	 * @param activityList List of activities to abort.
	 * @throws ValidationException if validation errors occur.
	 */
	public List<Activity> abortActivity(List<Activity> activityList) throws ValidationException;
	
	/**
	 * Transitions an activity's state to BACKOUT_FOLLOWUP.  The caller
	 * provides the activity containing updates to be set as well as a valid
	 * entity identifier.  Throws a ValidationException if a validation error occurs:
	 * <ul>
	 * <li>The activity is not in an ABORTING_BACKOUT state.</li> 
	 * <li>State changes to the BACKOUT_FAILED/BACKOUT_FOLLOWUP are not supported.</li>
	 * </ul> 
	 * 
	 * @see oracle.communications.inventory.api.generaltopology.LogicalDeviceManager#hasImplementationState
	 * 
	 * @param activity The Activity to fail.
	 * @return the failed Activity.
	 * @throws ValidationException if complete and partial
	 *         validation errors occur or if at least one associated
	 *         <i>LogicalDevice</i> is associated uniquely to another activity.
	 */
	public Activity failActivity(Activity activity) throws ValidationException;
	/**
	 * Transitions an activity's state to BACKOUT_FAILED.  The caller
	 * provides the activity containing updates to be set as well as a valid
	 * entity identifier.  Throws a ValidationException if a validation error occurs:
	 * <ul>
	 * <li>The activity is not in an ABORTING_BACKOUT state.</li> 
	 * <li>State changes to the BACKOUT_FAILED/BACKOUT_FOLLOWUP are not supported.</li>
	 * </ul> 
	 * Store an audit record to record the causes of the backout failure. The reason
	 * for failure is customer changes to data during backout processing.
	 * 
	 * @see oracle.communications.inventory.api.generaltopology.LogicalDeviceManager#hasImplementationState
	 * 
	 * @param activity The Activity to fail.
	 * @param backoutFailureListener The listener notified of the backout failure.
	 * @return the failed Activity.
	 * @throws ValidationException if complete and partial
	 *         validation errors occur or if at least one associated
	 *         <i>LogicalDevice</i> is associated uniquely to another activity.
	 */
	public Activity failActivity(Activity activity, ActivityRollbackListener backoutFailureListener) throws ValidationException;
	
	/**
	 * Updates an Activity's state or name.  The caller provides the Activity containing 
	 *  attributes to be set as well as a valid entity identifier.  
	 * Activity state changes can only be done by programmatic APIs like
	 * activityManager.submit(Activity), activityManager.abort(Activity). (i.e. 
	 * call to this method after setting state will not update the state)
	 * WARNING: Updating an Activity to a different type may lead to data corruption!
	 * 
	 * @param activity the Activity for update.
	 * @return  the newly persisted activity object.
	 * @throws ValidationException if complete/partial validation errors occur
	 * 		   on the activity instance to be updated.
	 */
	public Activity updateActivity(Activity activity) throws ValidationException;

	
	/**
	 * Creates an <code>ImpactedItem</code> instance for a specified 
	 * <code>ActivityItem</code> on an Activity.
	 * 
	 * A validation exception occurs under these circumstances:
	 * a) If the <code>ActivityItemWorker</code> associated with
	 *    the Activity Type of the Activity item does not provide Impacted Item
	 *    specifications.
	 * b) If the specified Impacted Item is not supported by the
	 *    <code>ActivityItemWorker</code>.
	 * 
	 * Note: The Entity Manager will not automatically validate and persist the
	 * impactItem or dependent entities. A caller <i> must </i> perform a 
	 * <code>flush</code> to persist the entity.
	 * See 
	 * {@linkplain oracle.communications.platform.persistence.PersistenceContext#flush flush}
	 *  and 
	 *  {@linkplain ImpactItem}
	 *  
	 * @param activityItem The activity item to create impacted items for.
	 * @param impactedItem The impacted item to create.
	 * @param sourcePersistent The source persistent entity associated with the 
	 * <code>ImpactedItem</code> being created.
	 * @return the created <code>ImpactItem</code> 
	 * @throws ValidationException if complete and partial validation errors occur
	 *         on the activity instance to be made.
	 */
	public ImpactItem createImpactedItem(ActivityItem activityItem, ImpactItem impactedItem, Persistent sourcePersistent) throws ValidationException;
	
	
	  /**
     * Get a list of <code>ImpactItem</code> instances for a given <code>Activity</code>
     * utilizing the specified start and end index.
     * If the value passed for either of the start or end parameters is less 
     * than zero, an exception is thrown.
     * 
     * @param activity for which the ImpactedItems are requested.
     * @param startIndex The position index for the first object
     * @param endRange The position index for the last object (inclusive).
     * @return a list of ImpactItem.
     * @throws ValidationException if the start or end index is <0, or if an unexpected 
     * error occurs.
     */
    public List<ImpactItem> getImpactedItems(Activity activity, long startIndex, long endRange) throws ValidationException;
    
    /** 
	 * performs entity's complete validation.
	 * 
	 * Validation includes standard Entity validation followed by additional 
	 * Activity based validation provided by it's ActivityItemWorker
	 * 
	 * This may be invoked on demand or as part of the persisting an Activity. 
	 * Depending on the number of activity items on a project and on an activity, 
	 * this may be onerous on the persistence transaction. Prudent application 
	 * of this method along side application use cases will provide a balance 
	 * between validation and performance.  
	 * 
	 * @param activity The Activity being validated
	 * @throws ValidationException if validation error occur. Once an error occurs validations stops and returns the error
	 */
    public void validate(Activity activity) throws ValidationException;
	
    /**
     * If the activity is complete, an audit entry is created and if there is a before change
     * record for rollback, the rollback entries are moved to a rollback audit record.
     * 
     * A job is scheduled to archive old audit and rollback records.
     * 
     * @param activity the activity being completed.
     * @return  the newly persisted activity object.
     * @throws  ValidationException if complete/partial validation errors occur
     * 		    on the activity instance to be updated.
     */
	public Activity completeActivity(Activity activity) throws ValidationException;
	
	
	/**
	 * Rollback an Activity synchronously.
	 * 
	 * The activity must be in an ABORTING_BACKOUT and all the activityItems must be in the 
	 * BACKOUT_COMPLETE state. A ValidationException is thrown for any invalid condition.
	 * 
	 * If the rollback process could not synchronously rollback an activity for whatever reason, 
	 * a validation error will occur. For instance, any changes since after the activity was created
	 * that effects the rollback process attempting a rollback the activity will fail.
	 *  
	 * The application must reconcile outside of the backout processes.
	 * 
	 * @param activity The Activity to be rolled back.
	 */
	public void rollbackActivity(Activity activity) throws ValidationException;
	
	/**
	 * Rollback an activity synchronously or asynchronously. 
	 * 
	 * A rollback will always succeed for an Activity that has been successfully backed out.
	 * 
	 * If the rollback process cannot synchronously rollback an activity for whatever reason, 
	 * the activity and it's activityItems are rolled back asynchronously via a JMS request. The 
	 * ActivityRollback Listener should cancel the rollback or notify that automatic rollback 
	 * request had failed.
	 *  
	 * To cancel rollback, a ValidationException is thrown with the error message from Listener. 
	 * The application must reconcile outside of the activity backout.
	 * 
	 * @param activity The Activity to be rolled back.
	 * @param listener The event listener for audit and error handling.
	 * 
	 */
	public void rollbackActivity(Activity activity, ActivityRollbackListener listener) throws ValidationException;
	
	
     
    /**
     * Get all activity types available. 
     * 
     * @return All available activity types.
     */
    public Collection<ActivityType> getAllActivityTypes();
    
	/**
	 * Get the associated activity type for this entity type.
	 * @param name Name of the Activity type.
	 * @return The associated activity type.
	 */
	public ActivityType getActivityType(String name);

	/**
	 * Returns a new Activity instance.  A new resource will not be associated
	 * with the reference and the resource must be set as well as attributes.
	 *
	 * <p/>Note:
	 * 		The Entity Manager will not automatically validate and persist
	 * 		the Entity or dependent entities.  A caller <i> must </i> perform a
	 * 		<code>flush</code> to persist the entity. See {@linkplain
	 * 		oracle.communications.platform.persistence.PersistenceContext#flush
	 * 		flush}
	 *
	 * @return A new instance of Activity.
	 * @see  oracle.communications.inventory.api.entity.Activity
	 */
	public Activity makeActivity();

	/**
	 * Returns a new Activity instance of specified type.  A new resource will not be associated
	 * with the reference and the resource must be set as well as attributes.
	 *
	 * <p/>Note:
	 * 		The Entity Manager will not automatically validate and persist
	 * 		the Entity or dependent entities.  A caller <i> must </i> perform a
	 * 		<code>flush</code> to persist the entity. See {@linkplain
	 * 		oracle.communications.platform.persistence.PersistenceContext#flush
	 * 		flush}
	 * @param <E> This must be a sub class of Activity
	 * @param type The type of Activity to create
	 *
	 * @return A new instance of the desired Activity
	 * @throws ValidationException if errors occur during validation.
	 * @see  oracle.communications.inventory.api.entity.Activity
	 */
	public <E extends Activity> E makeActivity(Class<E> type) throws ValidationException;

	
	/**
	 * Returns a new ActivityItem instance.  A new resource will not be associated
	 * with the reference and the resource must be set as well as attributes.
	 *
	 * <p/>Note:
	 * 		The Entity Manager will not automatically validate and persist
	 * 		the Entity or dependent entities.  A caller <i> must </i> perform a
	 * 		<code>flush</code> to persist the entity. See {@linkplain
	 * 		oracle.communications.platform.persistence.PersistenceContext#flush
	 * 		flush}
	 *
	 * @return A new instance of ActivityItem.
	 * @see  oracle.communications.inventory.api.entity.ActivityItem
	 */
	public ActivityItem makeActivityItem();
	
	/**
	 * Returns a new ActivityItem instance of a specific type. A new resource will not be associated
	 * with the reference and the resource must be set as well as attributes.
	 * 
	* <p/>Note:
	* 		The Entity Manager will not automatically validate and persist
	* 		the Entity or dependent entities.  A caller <i> must </i> perform a
	* 		<code>flush</code> to persist the entity. See {@linkplain
	* 		oracle.communications.platform.persistence.PersistenceContext#flush
	* 		flush}
	*
	* @param <E> This must be a sub class of ActivityItem
	* @param implType a subclass of ActivityItem.
	* @return A new instance of the desired ActivityItem.
	* @see  oracle.communications.inventory.api.entity.ActivityItem
	 */
	public <E extends ActivityItem> E makeActivityItem(Class<E> implType); 
	
	
	/**
	 * Creates a new search criteria that may be used to find entities.
	 * 
	 * @return the new ActivitySearchCriteria instance.
	 */
	public ActivitySearchCriteria makeActivitySearchCriteria();
}
