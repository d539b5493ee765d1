package oracle.communications.inventory.api.admin.impl;

import java.security.AccessControlException;

import oracle.communications.inventory.api.admin.SecurityManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

public class SecurityManagerImpl extends BaseInvManager implements SecurityManager {

  private static Log log = LogFactory.getLog(SecurityManager.class);
   
  public void handleSecurityViolation (AccessControlException ace) {

    // A null exception is ignored. Other exceptions are only logged, never rethrown, despite the
    // throws clause on the interface.
    if (ace == null) {
      return;
    }
    
    /* Log the error */
    log.exception("", ace, new Object[]{ace.getMessage()});
  }
}
