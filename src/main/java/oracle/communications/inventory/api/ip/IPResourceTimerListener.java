/*
 * Handles timer expiry by getting an IPv4 address manager from PersistenceHelper and asking it to
 * recall reserved IP resources. Debug messages are logged on entry and after a successful recall,
 * but only when debug logging is enabled.
 */
package oracle.communications.inventory.api.ip;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.timer.InventoryTimer;
import oracle.communications.inventory.api.framework.timer.TimerListener;
import oracle.communications.platform.persistence.PersistenceHelper;

public class IPResourceTimerListener implements TimerListener {

	protected static final Log log = LogFactory.getLog(IPResourceTimerListener.class);
	@Override
	public void timerExpired(InventoryTimer timer) {
		if (log.isDebugEnabled()) {
			log.debug("", "Entered " + IPResourceTimerListener.class.getSimpleName() + ".timerExpired");
		}
		// Any Exception thrown while making the manager or recalling is logged as an error and
		// then dropped, so it does not reach the code that fired the timer.
		try {
			IPv4AddressManager manager = PersistenceHelper.makeIPv4AddressManager();
			manager.recallIPResources();
			if (log.isDebugEnabled()) {
				log.debug("", "Recall IP successful.");
			}
		} catch (Exception e) {
			log.error("", e);
		}
	}

}
