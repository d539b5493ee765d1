package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of activities: the planned duration of its activities, whether they are
 * milestones or critical, and the user group (role) allowed to work on them.
 */
@Entity
public class ActivitySpecification extends Specification {

    private int duration;

    private boolean isMilestone;

    private boolean isCritical;

    private String allowedUserGroup;

    public int getDuration() {
        return duration;
    }

    public void setDuration(int duration) {
        this.duration = duration;
    }

    public boolean getIsMilestone() {
        return isMilestone;
    }

    public void setIsMilestone(boolean isMilestone) {
        this.isMilestone = isMilestone;
    }

    public boolean getIsCritical() {
        return isCritical;
    }

    public void setIsCritical(boolean isCritical) {
        this.isCritical = isCritical;
    }

    public String getAllowedUserGroup() {
        return allowedUserGroup;
    }

    public void setAllowedUserGroup(String allowedUserGroup) {
        this.allowedUserGroup = allowedUserGroup;
    }
}
