package oracle.communications.inventory.extensibility.rules.impl;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

/**
 * This class is used to debug the rules
 *
 */
public class RuleDebug {

	private static Log log = LogFactory.getLog(); 

	/**
	 * Debug point to print arbitrary object in string format
	 * @param object to be printed
	 */
	public static void breakPoint(Object object) {
		// Output appears only at debug level, so calls can stay in rules at no logging cost
		// otherwise.
		if (log.isDebugEnabled()) {
			log.debug("", "RuleBreakpoint.breakPoint", object);
		}
	}
}
