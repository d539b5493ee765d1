/*
 * Serializable holder for an activity's entity id, state, start and end dates, and a duration that
 * is computed from them when read. getDuration picks a formula by state: zero for READY, elapsed
 * time so far for IN_PROGRESS, and end minus start for any other state.
 */
package oracle.communications.inventory.api.project.activity.internal;

import java.io.Serializable;
import java.util.Date;

import oracle.communications.inventory.api.entity.ActivityState;

public class ActivityDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	private long entityId = 0;
	private Date activityStartDate = null;
	private Date activityEndDate = null;
  private ActivityState activityState = null;
	/**
	 * Cached result of the last getDuration call; it is kept when no formula applies.
	 */
	private long duration = 0;

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	public long getEntityId() {
		return this.entityId;
	}

	public void setActivityStartDate(Date startDate) {
		this.activityStartDate = startDate;
	}

	public Date getActivityStartDate() {
		return this.activityStartDate;
	}

	public void setActivityEndDate(Date endDate) {
		this.activityEndDate = endDate;
	}

	public Date getActivityEndDate() {
		return this.activityEndDate;
	}
	
	public void setActivityState(ActivityState state) {
		this.activityState = state;
	}

	public ActivityState getActivityState() {
		return this.activityState;
	}
	public long getDuration() {
	if (this.activityState != null) {
			// States are compared by getValue(), not by reference.
			if (ActivityState.READY.getValue().equals(this.activityState.getValue())) {
				this.duration = 0;
			} else if (ActivityState.IN_PROGRESS.getValue().equals(this.activityState.getValue())) {
				if (this.getActivityStartDate() != null) {
					this.duration = System.currentTimeMillis() - this.getActivityStartDate().getTime();
				}
			} else if (this.getActivityStartDate() != null && this.getActivityEndDate() != null) {
				// With a start of 1000 ms and an end of 4500 ms, the duration is 3500 ms; when
				// either date is null, the earlier stored value is returned.
				this.duration = this.getActivityEndDate().getTime() - this.getActivityStartDate().getTime();
			}
		}
		return this.duration;
	}
}
