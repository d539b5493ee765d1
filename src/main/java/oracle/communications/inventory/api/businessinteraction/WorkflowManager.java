package oracle.communications.inventory.api.businessinteraction;

import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.CheckList;
import oracle.communications.inventory.api.entity.CheckListItem;
import oracle.communications.inventory.api.entity.WorkflowSpecification;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Activity operations scoped to a business interaction. Activity holds the persisted state, while
 * ActivityModel carries the in-memory graph used for templates, previews, insertion and dependency
 * updates.
 */
public interface WorkflowManager extends InventoryManager {

	/**
	 * Declares no ValidationException, unlike most operations here.
	 */
	public void createActivities(WorkflowSpecification workflowSpec,BusinessInteraction bi);


	/**
	 * Returns the template's activities as ActivityModel nodes. Their links follow ActivityModel
	 * rules, so two nodes with the same name and spec count as one.
	 */
	public List<ActivityModel> getActivityDTOFromTemplate(String workflowTemplate, BusinessInteraction transactionContext) throws ValidationException;

	
	public List<Activity> getAssociatedActivities(BusinessInteraction bi);

	/**
	 * Changes activity admin state from CREATED to ASSIGNED and set an assignee
	 * @param activity
	 * @param bi
	 * @param assignedTo
	 */
	public  void assignActivity(Activity activity,BusinessInteraction bi, String assignedTo) throws ValidationException;
	/**
	 * Begins the activity; by changing its activity admin state to INPROGRESS
	 * @param activity
	 * @param user
	 */
	public  void startActivity(Activity activity,String user) throws ValidationException;
	
	/**
	 * Completes the activity; by changing its activity admin state to COMPLETE
	 * @param activity
	 * @param user
	 */
	public  void completeActivity(Activity activity,String user) throws ValidationException;
	/**
	 * Inserts a new activity into workflow after the referenceActivity, or in parallel with it 
	 * @param bi
	 * @param newActivity
	 * @param referenceActivity
	 * @param isParallel
	 */
	public Activity insertActivity(BusinessInteraction bi,ActivityModel newActivity ,Activity referenceActivity,boolean isParallel) throws ValidationException;

	/**
	 * Updates a checklist for a {@code activity}.
	 * 
	 * @param activity
	 * @param checkListItems
	 *            to be added to the checklist
	 */
	public void updateActivityCheckList(Activity activity, List<CheckListItem> checkListItems) throws ValidationException;
	/**
	 * Updates the progress on the activity.
	 * @param activity
	 * @param percentageComplete
	 * @return updated activity
	 */
	public Activity updateActivityProgress(Activity activity, int percentageComplete) throws ValidationException;
	

	/**
	 * Takes an int to match ActivityModel.duration.
	 */
	public void updateActivityDuration(Activity activity, int duration) throws ValidationException;

    /**
     * Creates a CheckListItem object.
     *
     * @return a CheckListItem object
     */
	
	public CheckListItem makeCheckListItem();

    /**
     * Creates a CheckList object.
     *
     * @return a CheckList object
     */
	public CheckList makeCheckList();
	
	/**
	 * Can the activity change state to INPROGRESS now ?
	 * @param activity
	 * @return true if the activity can start now
	 */
	public boolean canActivityStartNow(Activity activity) throws ValidationException;

	/**
	 * Can the activity change state to COMPLETE now ?
	 * @param activity
	 * @return true if the activity can complete now
	 */
	public boolean canActivityCompleteNow(Activity activity) throws ValidationException;

	
	/**
	 * Takes no user argument and declares no exception, unlike isUserAllowed below.
	 */
	public boolean isAllowedToWorkOnActivity(Activity activity);

	/**
	 * Takes the ActivityModel form; its predecessor and successor lists carry the dependencies.
	 */
	public void updateDependencies(ActivityModel activityModel,BusinessInteraction bi) throws ValidationException;

	
	/**
	 * Returns a model list for the given new activity without taking a reference activity or
	 * position, unlike insertActivity.
	 */
	public List<ActivityModel> getPreviewModel(ActivityModel newActivity, BusinessInteraction transactionContext) throws ValidationException;

	public boolean isUserAllowed(Activity activity, String user) throws ValidationException;

	public void reOpenActivity(Activity activity, BusinessInteraction bi) throws ValidationException;

	public void makeActivityReady(Activity activity, BusinessInteraction bi) throws ValidationException;
	
}
