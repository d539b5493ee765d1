package oracle.communications.inventory.api.framework.event;

/**
 * What a notification about an activity of a work order carries: who is told, who acted, the
 * activity and work order with their ids, and the activity's start and end dates as text.
 */
public abstract class ActivityEvent {

    private final String assignee;
    private final String user;
    private final String activityName;
    private final String workOrderName;
    private final String startDate;
    private final String endDate;
    private final String workOrderId;
    private final String activityId;

    protected ActivityEvent(String assignee, String user, String activityName, String workOrderName,
            String startDate, String endDate, String workOrderId, String activityId) {
        this.assignee = assignee;
        this.user = user;
        this.activityName = activityName;
        this.workOrderName = workOrderName;
        this.startDate = startDate;
        this.endDate = endDate;
        this.workOrderId = workOrderId;
        this.activityId = activityId;
    }

    /** The user the activity is assigned to, who receives the notification. */
    public String getAssignee() {
        return assignee;
    }

    /** The user whose action raised the event. */
    public String getUser() {
        return user;
    }

    public String getActivityName() {
        return activityName;
    }

    public String getWorkOrderName() {
        return workOrderName;
    }

    public String getStartDate() {
        return startDate;
    }

    public String getEndDate() {
        return endDate;
    }

    public String getWorkOrderId() {
        return workOrderId;
    }

    public String getActivityId() {
        return activityId;
    }

    public String toString() {
        return getClass().getSimpleName() + "[activity " + activityName + " (" + activityId
            + ") of work order " + workOrderName + " (" + workOrderId + "), assignee " + assignee
            + ", by " + user + ", " + startDate + " - " + endDate + "]";
    }
}
