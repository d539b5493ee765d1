package oracle.communications.inventory.api.common.impl;

import java.util.ArrayList;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.ConfigurationInputManager;
import oracle.communications.inventory.api.entity.ConfigurationInput;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * ConfigurationInputManagerImpl implementation of ConfigurationInputManager interface. Provides
 * creation, update and deletion of ConfigurationInput entities.
 */
public class ConfigurationInputManagerImpl extends BaseInvManager implements ConfigurationInputManager {

  private static Log log = LogFactory.getLog(ConfigurationInputManager.class);

  private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

  public ConfigurationInputManagerImpl() {
    super();
  }

  /**
   * implementation for makeConfigurationInput method
   *
   * @return the created ConfigurationInput
   * @throws InstantiationException
   * @throws IllegalAccessException
   */
  @Override
  public ConfigurationInput makeConfigurationInput() throws InstantiationException, IllegalAccessException {
    return makeEntity(ConfigurationInput.class);
  }

  /**
   * implementation for createConfigurationInput method
   *
   * @param captureDesignInputs
   * @return the created ConfigurationInputs
   * @throws Exception
   */
  @Override
  public ConfigurationInput[] createConfigurationInput(ConfigurationInput... captureDesignInputs) throws Exception {

    // Only a null array is rejected. Null elements are skipped, so the returned array can be
    // shorter than the input and positions need not match.
    if (captureDesignInputs == null) {
      throw new IllegalArgumentException("captureDesignInputs == null");
    }
    // traverse through captureDesignInputs
    ArrayList<ConfigurationInput> list = new ArrayList<ConfigurationInput>();
    for (int i = 0; i < captureDesignInputs.length; i++) {
      ConfigurationInput captureDesignInput = captureDesignInputs[i];
      // if captureDesignInput is not null
      if (captureDesignInput != null) {
        // if captureDesignInput is already persistent
        if (isPersistent(captureDesignInput)) {
          // Inputs that are already persistent are passed back as they are and not created again.
          list.add(captureDesignInput);
        } else {
          // The configuration version is attached and set back first, so the input refers to the
          // instance attach returns before the input itself is attached and created.
          ServiceConfigurationVersion version = captureDesignInput.getConfiguration();
          version = attach(version);
          captureDesignInput.setConfiguration(version);
          // attach captureDesignInput
          captureDesignInput = attach(captureDesignInput);
          // persist captureDesignInput
          createEntity(captureDesignInput);
          // The returned entry is the instance attach returned, which may not be the object the
          // caller passed in.
          list.add(captureDesignInput);
        }
      }
    }

    return list.toArray(new ConfigurationInput[list.size()]);
  }

  /**
   * implementation for updateConfigurationInput method
   *
   * @param captureDesignInputs
   * @return updated ConfigurationInput
   */
  @Override
  public ConfigurationInput[] updateConfigurationInput(ConfigurationInput... captureDesignInputs){

    if (captureDesignInputs == null) {
      throw new IllegalArgumentException("captureDesignInputs == null");
    }
    // traverse through captureDesignInputs
    ArrayList<ConfigurationInput> list = new ArrayList<ConfigurationInput>();
    for (int i = 0; i < captureDesignInputs.length; i++) {
      ConfigurationInput captureDesignInput = captureDesignInputs[i];
      // if captureDesignInput is not null
      if (captureDesignInput != null) {
        // The result holds what updateEntity returns, not necessarily the argument objects, and it
        // leaves out null elements.
        captureDesignInput = updateEntity(captureDesignInput);
        list.add(captureDesignInput);
      }
    }
    return list.toArray(new ConfigurationInput[list.size()]);
  }

  /**
   * implementation for deleteConfigurationInput method
   *
   * @param captureDesignInputs
   * @throws RelationshipConstraintViolationException
   */
  @Override
  public void deleteConfigurationInput(ConfigurationInput... captureDesignInputs)
      throws RelationshipConstraintViolationException {

    if (captureDesignInputs == null) {
      throw new IllegalArgumentException("captureDesignInputs == null");
    }
    // traverse through captureDesignInputs
    for (int i = 0; i < captureDesignInputs.length; i++) {
      ConfigurationInput captureDesignInput = captureDesignInputs[i];
      // if captureDesignInput is not null
      if (captureDesignInput != null) {
        // Deletes one at a time. If one throws, the loop stops: later elements are not processed,
        // while earlier deletions have already been issued.
        deleteEntity(captureDesignInput);
      }
    }
  }
}
