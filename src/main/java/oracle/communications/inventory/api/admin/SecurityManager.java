package oracle.communications.inventory.api.admin;

import java.security.AccessControlException;

/**
 * Interface to provide methods for Security Exception handling for all entities.
 */
public interface SecurityManager {

  /**
   * Method to handle  Access security exceptions for beans.
   * @param ace     the access control exception to handle
   */
  public void handleSecurityViolation (AccessControlException ace)
    throws AccessControlException;
}
