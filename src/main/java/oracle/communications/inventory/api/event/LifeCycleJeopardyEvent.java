/*
 * Serializable value pairing a life-cycle-managed object with one of four jeopardy kinds: near or
 * late, at start or at end. Both fields are mutable and stay null when the no-argument constructor
 * is used.
 */
package oracle.communications.inventory.api.event;

import java.io.Serializable;

import oracle.communications.inventory.api.LifeCycleManaged;

public class LifeCycleJeopardyEvent implements Serializable {

	private static final long serialVersionUID = 1L;

	public enum LifeCycleJeopardyType {
		START_NEAR, START_LATE, END_NEAR, END_LATE
	}

	private LifeCycleJeopardyType type;
	private LifeCycleManaged object;

	public LifeCycleJeopardyEvent() {
		super();
	}

	public LifeCycleJeopardyEvent(LifeCycleJeopardyType type, LifeCycleManaged object) {
		super();
		this.type = type;
		this.object = object;
	}

	public LifeCycleJeopardyType getType() {
		return type;
	}

	public void setType(LifeCycleJeopardyType type) {
		this.type = type;
	}

	public LifeCycleManaged getObject() {
		return object;
	}

	public void setObject(LifeCycleManaged object) {
		this.object = object;
	}

}
