/*
 * Concrete ActivityEvent with no fields or behaviour of its own; only its class name, shown by
 * toString, tells it apart from ActivityReadyEvent.
 */
package oracle.communications.inventory.api.framework.event;

/**
 * Raised when an activity is assigned to a user.
 */
public class ActivityAssignmentEvent extends ActivityEvent {

    public ActivityAssignmentEvent(String assignee, String user, String activityName,
            String workOrderName, String startDate, String endDate, String workOrderId,
            String activityId) {
        // All eight arguments are Strings passed in the same order, so swapping two here would
        // still compile but mislabel the event.
        super(assignee, user, activityName, workOrderName, startDate, endDate, workOrderId,
            activityId);
    }
}
