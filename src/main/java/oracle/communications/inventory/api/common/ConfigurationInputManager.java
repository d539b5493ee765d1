package oracle.communications.inventory.api.common;

import oracle.communications.inventory.api.entity.ConfigurationInput;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;

/**
* Configuration input manager interface, this is used to create objects of 
* ConfigurationInput and enforce all validations.
*/
public interface ConfigurationInputManager 
{
  /**
   * factory to create ConfigurationInput object
   * @return ConfigurationInput  
   * 
   * @throws InstantiationException 
   * @throws IllegalAccessException 
   */
  public ConfigurationInput makeConfigurationInput() throws InstantiationException, IllegalAccessException;

  /**
   * API to create one or more ConfigurationInput objects. This method will generate an exception if validation fails, 
   * else it will return with created ConfigurationInput objects.
   * 
   * This method ensures ConfigurationReference objects are also created successfully.
   * <p>
   * Name, ReferenceType, ConfigurationType are mandatory. (Name is generated if not set)
   * </p>
   * <p>
   * System generated all fields including id, createDate, and
   * lastUpdateDate cannot be set.
   * </p>
   * 
   * @param  ConfigurationInput objects to be created
   * @return ConfigurationInput one or more ConfigurationInput objects.
   * @throws Exception 
   */
  public ConfigurationInput[] createConfigurationInput(ConfigurationInput... configurationInputs) throws Exception;

  
  /**
   * API to update one or more ConfigurationInput objects. This method will generate an exception if validation fails, 
   * else it will return with updated ConfigurationInput objects.
   * 
   * This method ensures existing ConfigurationReference are retained and value changes are persisted.
   * <p>
   * Name, ReferenceType, ConfigurationType are valiated. (Name is validated to to be unique if changed)
   * </p>
   * <p>
   * System generated all fields including id, createDate, and
   * lastUpdateDate cannot be set.
   * </p>
   * 
   * @param  ConfigurationInput objects to be updated
   * @return ConfigurationInput one or more ConfigurationInput objects.
   */
  public ConfigurationInput[] updateConfigurationInput(ConfigurationInput... configurationInputs);

  /**
   * API to delete one or more ConfigurationInput objects. This method will generate an exception if validation fails, 
   * else it will delete all ConfigurationInput objects.
   * 
   * This method ensures associated ConfigurationReferences are restricted i.e not allowed to delete
   * 
   * @param  ConfigurationInput objects to be deleted
   * @throws RelationshipConstraintViolationException 
   */
  public void deleteConfigurationInput(ConfigurationInput... configurationInputs) throws RelationshipConstraintViolationException;
}
