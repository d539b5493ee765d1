/*
 * Serializable holder that pairs an entity id with an activity state through plain getters and
 * setters. Unlike ActivityDetails, it keeps no dates and computes no duration.
 */
package oracle.communications.inventory.api.project.activity.internal;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.ActivityState;

public class ActivityItemDetails implements Serializable {
	private static final long serialVersionUID = 1L;
	private long entityId = 0;
  private ActivityState activityState = null;

	public void setEntityId(long entityId) {
		this.entityId = entityId;
	}

	public long getEntityId() {
		return this.entityId;
	}

	public void setActivityState(ActivityState state) {
		this.activityState = state;
	}

	public ActivityState getActivityState() {
		return this.activityState;
	}
}
