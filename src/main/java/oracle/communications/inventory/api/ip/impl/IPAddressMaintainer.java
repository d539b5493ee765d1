/*
 * Base for the IP address maintenance classes, giving them the inventory manager base and a logger
 * for each instance's runtime class.
 */
package oracle.communications.inventory.api.ip.impl;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

public class IPAddressMaintainer extends BaseInvManager {
	
	protected final Log log = LogFactory.getLog(getClass());

}
