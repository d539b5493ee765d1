package oracle.communications.inventory.api.framework.event.notification;

import oracle.communications.inventory.api.framework.event.ActivityAssignmentEvent;
import oracle.communications.inventory.api.framework.event.ActivityReadyEvent;

/**
 * Makes the events handed to the notification service.
 */
public class EventFactory {

    /**
     * An event telling assignee that user assigned the activity of the work order to them.
     */
    public static ActivityAssignmentEvent newActivityAssignmentEvent(String assignee, String user,
            String activityName, String workOrderName, String startDate, String endDate,
            String workOrderId, String activityId) {
        return new ActivityAssignmentEvent(assignee, user, activityName, workOrderName, startDate,
            endDate, workOrderId, activityId);
    }

    /**
     * An event telling assignee that the activity of the work order is ready.
     */
    public static ActivityReadyEvent newActivityReadyEvent(String assignee, String user,
            String activityName, String workOrderName, String startDate, String endDate,
            String workOrderId, String activityId) {
        return new ActivityReadyEvent(assignee, user, activityName, workOrderName, startDate,
            endDate, workOrderId, activityId);
    }
}
