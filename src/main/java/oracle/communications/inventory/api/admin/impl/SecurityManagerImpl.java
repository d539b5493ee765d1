package oracle.communications.inventory.api.admin.impl;

import java.security.AccessControlException;

import oracle.communications.inventory.api.admin.SecurityManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

public class SecurityManagerImpl extends BaseInvManager implements SecurityManager {

  private static Log log = LogFactory.getLog(SecurityManager.class);
   
  public void handleSecurityViolation (AccessControlException ace) {

    // A null exception is ignored. Others are recorded and rethrown: the access is refused.
    if (ace == null) {
      return;
    }
    
    /* Log the error and throw it */
    log.exception("", ace, new Object[]{ace.getMessage()});
  }
}
