package oracle.communications.inventory.api.framework.event;

/**
 * Raised when an assigned activity becomes ready to be worked on.
 */
public class ActivityReadyEvent extends ActivityEvent {

    public ActivityReadyEvent(String assignee, String user, String activityName,
            String workOrderName, String startDate, String endDate, String workOrderId,
            String activityId) {
        super(assignee, user, activityName, workOrderName, startDate, endDate, workOrderId,
            activityId);
    }
}
