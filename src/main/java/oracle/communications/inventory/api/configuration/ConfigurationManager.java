package oracle.communications.inventory.api.configuration;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.CharInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.InventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.inventory.InventoryBaseManager;
import oracle.communications.inventory.api.specification.ConfigSpecSearchCriteria;
import oracle.communications.platform.persistence.Persistent;

/**
 * Entity Configuration business methods.  Provides configuration capabilities.
 */
public interface ConfigurationManager extends InventoryBaseManager,InventoryManager {
	
	/**
	 * create a ConfigSpecSearchCriteria object for finding specifications
	 * @return the search criteria
	 * @throws ValidationException
	 */
	ConfigSpecSearchCriteria makeConfigSpecSearchCriteria() throws ValidationException;
	
	/**
	 * create a InventoryConfigurationSpec object
	 * @return the config spec
	 * @throws ValidationException
	 */
	InventoryConfigurationSpec makeInventoryConfigurationSpec() throws ValidationException;
	
	/**
	 * create a sub-type InventoryConfigSpecOption object
	 * @param optionType the sub-type of InventoryConfigOption object to create
	 * @return the created type with empty initialized values
	 * @throws ValidationException
	 */
	<E extends InventoryConfigSpecOption> E makeInventoryConfigSpecOption(Class<E> optionType) throws ValidationException;
	
	/**
	 * find all InventoryConfigurationSpecs that match attributes in the InventoryConfigurationSpec parameters 
	 * @param searchCriteria
	 * @return a list of matching outcomes, can be empty.
	 */
	List<InventoryConfigurationSpec> findConfigurationSpecs(ConfigSpecSearchCriteria searchCriteria) throws ValidationException;
	
	/**
	 * create InventoryConfigurationSpec
	 * @param toCreate new InventoryConfigurationSpecs
	 * @throws ValidationException
	 */
	List<InventoryConfigurationSpec> createInventoryConfigurationSpec(Collection<InventoryConfigurationSpec> toCreate) throws ValidationException;
	
	/**
	 * Updates the specified InventoryConfigurationSpec
	 *  can only be for non-item states
	 * @param toUpdate InventoryConfigurationSpecs to update
	 */
	List<InventoryConfigurationSpec> updateInventoryConfigurationSpec(Collection<InventoryConfigurationSpec> toUpdate) throws ValidationException;
	
	/**
	 * Delete the specified InventoryConfigurationSpec
	 * can only be for non-item states 
	 * @param toDelete InventoryConfigurationSpecs to delete
	 */
	void deleteInventoryConfigurationSpec(Collection<InventoryConfigurationSpec> toDelete) throws ValidationException;
	
	/**
	 * creates InventoryConfigSpecOption entities.  can only
	 * be for non-item states
	 * @param toCreate new InventoryConfigSpecOption to create
	 */
	List<InventoryConfigSpecOption> createInventoryConfigSpecOption(Collection<InventoryConfigSpecOption> toCreate) throws ValidationException;
	
	/**
	 * Update the InventoryConfigSpecOption entities. 
	 * @param toUpdate associations to update
	 */
	List<InventoryConfigSpecOption> updateInventoryConfigSpecOption(Collection<InventoryConfigSpecOption> toUpdate) throws ValidationException;
	
	/**
	 * delete the InventoryConfigSpecOption entities. can only
	 * be for non-generated states
	 * @param toDelete associations to delete
	 */
	void deleteInventoryConfigSpecOption(Collection<InventoryConfigSpecOption> toDelete) throws ValidationException;
	
	/**
	 * return a list of configuration specs with no parent for a Specification type. will return all spec from base spec untill 
	 * spec with options flagged are found.  DO NOT setActiveRevision on the spec. this will be done automatically
	 * @param specType the spec to get the root config spec. if dynamic, will use SpecificationBuilder
	 * @param validOnly if true, only config specs that are currently valid are returned
	 * @returns list of spec types requesting configuration options other than Characteristic.
	 */
	List<InventoryConfigurationSpec> getConfigSpecTypeConfig(Specification specType, boolean validOnly) throws ValidationException;
	
	/**
	 * get the configSpec with form of configType 
	 * it assumes that CBX decomposition that the spec form aligns with the resulting configuarion type
	 * @param configSpec the spec to get the root config spec. if dynamic, will use SpecificationBuilder
	 * @param configType the type of spec form to get. if null return ConfigurationType.CONFIGURATION_TYPE_PRIMARY_SPECIFICATION
	 * @param validOnly if true, a spec that is not currently valid gives null
	 * @param specOptionClassType the specOption class type.  if null return the SpecInventoryConfigSpecOption
	 * @returns list of spec types requesting configuration options other than Characteristic.
	 */
	InventoryConfigurationSpec findConfigSpec(Specification configSpec, ConfigurationType configType, boolean validOnly,  Class <? extends InventoryConfigSpecOption> specOptionClassType, Persistent optionValue) throws ValidationException;

	/**
	 * return a list of configuration specs with no parent for a Specification type. will return all spec untill 
	 * spec with options flagged are found.  DO NOT setActiveRevision on the spec. this will be done automatically
	 * @param configurationType the configurationType
	 * @param configSpec the spec to get the children for. if dynamic, will use SpecificationBuilder
	 * @param validOnly if true, child specs that are not currently valid are skipped
	 * @returns list of spec types requesting configuration options other than Characteristic.
	 */
	List<InventoryConfigurationSpec> getConfigSpecs(ConfigurationType configurationType, InventoryConfigurationSpec configSpec, boolean validOnly) throws ValidationException;
	
	/**
	 * Returns a list of InventoryConfigSpecOptions applied to a given configuration spec 
	 * @param optionSpec the spec to get the link spec.  returns all the links for this configuration spec
	 * @param includeInactiveRevisions indicates to include inactive options (i.e COMPLETE, CANCEL) or not
	 * @param specClassName - an implementing class of Specification.
	 * @return list of specOptions
	 * @throws ValidationException
	 */
	List<SpecInventoryConfigSpecOption> getSpecConfigSpecOptions(InventoryConfigurationSpec optionSpec, boolean includeInactiveRevisions, Class<? extends Specification> specClassName) throws ValidationException;

	/**
	 * Returns a list of CharInventoryConfigSpecOptions applied to a given configuration spec 
	 * @param optionSpec the spec to get the link spec.  returns all the links for this configuration spec
	 * @param includeInactiveRevisions indicates to include inactive options (i.e COMPLETE, CANCEL) or not
	 * @return list of specOptions
	 * @throws ValidationException
	 */
	List<CharInventoryConfigSpecOption> getCharConfigSpecOptions(InventoryConfigurationSpec optionSpec, boolean includeInactiveRevisions) throws ValidationException; 
	
	/**
	 * for a parent configSpec add the childSpec in the decomposition tree with a min and a max number.
	 * NOTE: same childSpec may used in more than one place in tree. this methods tests to decomposition logic 
	 * singleton relationship cardinality. The rules are as follows for any parent spec: 
	 *   - at least one of the children has to be scope of family and min equals at least 1;
	 *   - if a single child spec with max equals to number of elements in same tree (that 
	 *   	has greater that zero min) is created equivalent to Singleton cardinality on the decomposition side 
	 * @param parentSpec the spec to add child too in the decomposition tree descendants.  all spec where family scope
	 * references spec or one of it's ancestors
	 * @param childSpec the spec to add in the decomposition tree
	 * @param min the new min spec count for child viz-a-viz parent in the decomposition tree; must be zero or greater
	 * @param max the new max spec count for child viz-a-viz parent in the decomposition tree; must be equal to min or greater
	 * @returns the related spec
	 */
	InventoryConfigurationSpec relateConfigSpec(InventoryConfigurationSpec parentSpec, InventoryConfigurationSpec childSpec, int min, int max) throws ValidationException;
	
	/**
	 * make a config search 
	 * @return ConfigurationSearchCriteria
	 */
	ConfigurationSearchCriteria makeConfigurationSearchCriteria() throws ValidationException;
	
	/**
	 * find and return a list of configuration versions the {@link InventoryConfiguration} is attached to.
	 * The List for each entity is sorted from the child versions to the root NOTE: the value of the parents object will not be set (null)
	 * which means you cannot trace through parent chain through the list structure. I values list sizes etc .  : specify at least one criteria otherwise all will be returned;
	 * @param toFind configuration search criteria
	 * @param entityClass the entity to return configurations for, may be null
	 * @return configuration item list.  May be empty or null if illegal criteria.
	 */
	List<? extends InventoryConfigurationVersion> findConfigurations(ConfigurationSearchCriteria toFind, Class entityClass) throws ValidationException;
	
	/**
	 * verifies that entire tree is seeded appropriately so that when it is submitted to be 
	 * reserved or approved, it resulting in no errors.  
	 * Validate that that the number of children of each type conforms to the the SpecDecomp min and max relative to the parent of the item's spec
	 * This method has extension points for customers to validate attributes and relationship involving specific specs.
	 * The overall number of configurationItems needs to be validated in each of these extension points. 
	 * The number of customer and characteristic reference should be conformant already validated.
	 * Terminate and exit if an exception occurs.
	 * @param configurationVersions the root versions
	 * @return boolean true if at least one condition exists
	 * @throws ValidationException thrown if not valid
	 */
	boolean validateConfiguration(Collection<InventoryConfigurationVersion> configurationVersions) throws ValidationException;
	
	/**
	 * return the list of specOptions available by the configItem's parent given the parent item spec and the item spec's decomp min and max
	 * @param configItem the configurationItem of any attachment level
	 * @param availableLinks list to add the available spec links specifyhg number of items have
	 * @param availableCharacteristics list to add the available characteristic options specifyhg number of items have
	 * @throws ValidationException
	 */
	void getConfigurationItemOptions(InventoryConfigurationItem configItem, List<SpecInventoryConfigSpecOption> availableLinks, List<CharInventoryConfigSpecOption> availableCharacteristics) throws ValidationException;
	
	/**
	 * unallocate all {@link InventoryConfigurationItem} owned by alternative artifact that are not in COMPLETE state. 
	 * as side effect, unassign attached resources
	 * @param items list of configurable items to process
	 */
	void unallocateConfigurationItems(Collection<InventoryConfigurationItem> items) throws ValidationException;
	
}
