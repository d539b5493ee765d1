/*
 * Service configuration version transitions reuse the inherited configuration transition behaviour
 * unchanged. The class adds only its own logger.
 */
package oracle.communications.inventory.api.service.impl;

import oracle.communications.inventory.api.configuration.impl.ConfigurationTransitionManagerImpl;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;

/**
 * Transition manager for service configuration versions.
 * 
 */

public class ServiceConfigurationVersionTransition extends ConfigurationTransitionManagerImpl {

  /**
   * The logger is registered under ServiceConfigurationManager's class, not this class.
   */
  protected static Log log = LogFactory.getLog(ServiceConfigurationManager.class);

}
