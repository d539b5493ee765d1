package oracle.communications.inventory.api.networkaddress.impl;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

/**
 * An implementation class to handle the maintenance of NetworkAddressBlocks.
 *
 */
public class NetworkAddressBlockMaintainer extends BaseInvManager {
  
  /**
   * The Log used for this class. 
   */
  protected final Log log = LogFactory.getLog(this.getClass());
  
}
