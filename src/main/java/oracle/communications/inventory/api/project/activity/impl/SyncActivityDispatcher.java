/*
 * Runs activities on the caller's thread by passing the whole list to one ActivityExecutor and
 * returning only after execute() finishes. Unlike the JMS-based dispatcher, there is no queue or
 * message, so any work or failure happens inside this call.
 */
package oracle.communications.inventory.api.project.activity.impl;

import java.util.List;

import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.project.activity.ActivityDispatcher;
import oracle.communications.inventory.api.project.activity.ActivityExecutor;
import oracle.communications.inventory.api.util.Utils;

public class SyncActivityDispatcher implements ActivityDispatcher {
	
	protected static final Log log = LogFactory.getLog(SyncActivityDispatcher.class);
	private final boolean isDebugEnabled = log.isDebugEnabled();

	/*
	 * (non-Javadoc)
	 * @see oracle.communications.inventory.api.project.activity.ActivityDispatcher#dispatchActivity(java.util.List)
	 */
	@Override
	public void dispatchActivity(List<Activity> activities) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", new Object[] { "In dispatchActivity()" });
			log.debug("", new Object[] { "Processing the Activities sychronously" });
		}
		// When Utils.isEmpty reports the list empty, no executor is created and the call only
		// logs.
		if (!Utils.isEmpty(activities)) {
			ActivityExecutor executor = new ActivityExecutor(activities);
			executor.execute();
		}
		if (isDebugEnabled) {
			log.debug("", new Object[] { " dispatchActivity() completed" });
		}
	}	
}
