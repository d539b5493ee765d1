package oracle.communications.inventory.api.configuration;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.inventory.InventoryBaseManager;
import oracle.communications.inventory.xmlbeans.BusinessInteractionItemType;

/**
 * Provide configuration item capabilities.
 */
public interface BaseConfigurationManager extends InventoryBaseManager, Serializable{
	
	/**
	 * creates a version 'tree' for already associated {@link InventoryConfigurationItem}'s for the configurable entity.
	 * @param e the configuarable entity
	 * @return the version created
	 */
	public <E extends InventoryConfigurationVersion> E makeConfigurationVersion(Configurable e) throws ValidationException;
    
    /**
     * create an {@link oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion} object
     * @param e the configurable object the configuration version will relate to
     * @param parent parent InventoryConfigurationVersion or null
     * @param spec the InventoryConfigurationSpec that will be the basis for this configuration item
     * @return the version instance. will not be persistent 
     * @throws ValidationException
     */
    public InventoryConfigurationVersion createConfigurationVersion(Configurable e, InventoryConfigurationVersion parent, InventoryConfigurationSpec spec) throws ValidationException;
    
    /**
     * create an {@link oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion} object
     * @param e the configurable object the configuration version will relate to
     * @param parent parent InventoryConfigurationVersion or null
     * @return the version instance. will not be persistent 
     * @throws ValidationException
     */
    public InventoryConfigurationVersion createConfigurationVersion(Configurable e, InventoryConfigurationVersion parent) throws ValidationException;
	
    /**
     * updates a versions in a tree. should only be used to establish versions from top down. does not need to be all in
     * same tree
     * @param versions flattened list of version updates
     * @return the updated versions
     * @throws ValidationException
     */
    public <E extends InventoryConfigurationVersion> List<E> updateConfiguration(Collection<E> versions) throws ValidationException;
	
    /**
     * creates an entire tree of {@link oracle.communications.inventory.api.entity.common.InventoryConfigurationItem}'s for the configurable entity
     * @param e the root configurable entity
     * @return
     * @throws ValidationException
     */
	public <E extends InventoryConfigurationItem> E makeConfigurationItem(Configurable e) throws ValidationException;
	
    /**
     * creates an entire tree of {@link oracle.communications.inventory.api.entity.common.InventoryConfigurationItem}'s for the configurable entity
     * @param parent the parent of this particular item 
     * @param spec the configSpec for this item. should be of the same "kind" that the parent was made from (ie SpecInventoryConfigSpec, CharacteristicInventoryConfigSpec, InventorConfigurationSpec)
     * @param number the number of sibling items to make
     * @return the collection of created items
     * @throws ValidationException
     */
	public Collection<InventoryConfigurationItem> createConfigurationItems(InventoryConfigurationItem parent, InventoryConfigurationSpec spec, int number) throws ValidationException;
    
    /**
     * deletes the {@link oracle.communications.inventory.api.entity.common.InventoryConfigurationItem} list but does not unassign consumable resources contained in the items. use unassignConfigurationItems to do this.
     * but it does delete *ALL* versions that contain these items. Use with caution.
     * Children of the deleted items will also be deleted.
     * @param itemList return the list of items to delete.
     */
    public <E extends InventoryConfigurationItem> void deleteConfigurationItems(Collection<E> itemList) throws ValidationException;

    /**
     * delete the {@link oracle.communications.inventory.api.entity.common.InventoryConfigurationItem} list but NOT do not unassign consumable resources contained in the items. use unassignConfigurationItems to do this.
     * To delete entire configuration versions use deleteVersions() method. removes children too
     * @param itemList return the list of items to delete.
     */
    public <E extends InventoryConfigurationItem> void forceDeleteConfigurationItems(Collection<E> itemList) throws ValidationException;
    
    /**
     * assign/unassign resource to {@link InventoryConfigurationItem}
     * @param item the config item which contains the assignment
     * @param res the resource to assign to the item
     * @param reservedFor the reservation owner whose reservation of the resource the assignment redeems
     * @param reservedForType the type of that reservation owner
     * @throws ValidationException thrown if item is type configurable entity
     */
    public <E extends InventoryConfigurationItem> Assignment assignResource(E item, ConsumableResource res, String reservedFor, String reservedForType) throws ValidationException;
    
    /**
     * unassign all {@link ConsumableResource}'s from the list of  {@link InventoryConfigurationItem}'s
     * @param itemList return the list of items to delete.
     */
    public <E extends InventoryConfigurationItem> void unallocateInventoryConfigurationItems(Collection<E> itemList) throws ValidationException;

    /**
     * Attempts to allocate each configuration item via content populators to null resource references. 
     * For example, if on creation of an item an XMPL CustomPropertyPopulator with apiName ILSCapacityRuleCPP, and, propertyName ilsRule, and a class of oracle.communication.local.FooEquipment is specified; the populate
     * method of the xmpl will be invoked passing the itemSpec and returning the FooEquipment class to populate the resource reference of the InventoryConfigurationItem. <br/>
     * The InventoryConfigurationItem.itemSpec needs to have the InventoryExtension custom prop added and that custom prop should have an instance of a CustomPropertyPopulator defined.
     * Only those items that have atrributes values of type InventoryEntity and the CPP is defined and resolvable will be assigned.  The populator should only return active entities. 
     * @param version the version owning the item. 
     * @param item the root item
     * @return boolean true if any resource was allocated
     * @throws ValidationException
     */    
    public Boolean autoAllocate(InventoryConfigurationVersion version, InventoryConfigurationItem item) throws ValidationException;
    
    /**
     * Attempts to allocate consumable resources to the ConsumableResource class associated with each item.
     * This should be used in conjunction with the autoAllocate method.
     * @param version
     * @param resources
     */
    public void autoAssignResource(InventoryConfigurationVersion version, Collection resources) throws ValidationException;
    
    /**
     * verifies that entire tree is seeded appropriately so that when it is submitted to be reserved or approved, there are no errors. this will verify all items in version
     * @param configurationList
     * @throws ValidationException
     */
    public <E extends InventoryConfigurationVersion> List<E> validateInventoryConfiguration(Collection<E> configurationList) throws ValidationException;
    
    /**
     * return a list of configuration versions the {@link InventoryConfiguration} is attached to.  The List is 
     * sorted from the child versions to the root NOTE: the value of the parents object will not be set (null)
     * which means you cannot trace through parent chain through thise list structure. 
     * @param entity the configuration owner, can be null
     * @param biState the business interaction state to filter on
     * @return an ordered list of versions for the entity; may be empty
     */
    public List<InventoryConfigurationVersion> getEntityConfigurationVersions(Configurable entity, BusinessInteractionState biState);
    
    /**
     * validates that the para,eter configuration tree is correct an automatically allocates all resources 
     * using the content populators defined on the spec item type. An appropriate exception is thrown on failure of validation or allocation. 
     * Note that the exceptions in order of precedence are Validation, Reservation, Population and Assignment. 
     * @param rootVersion the root version of the configuration tree
     * @throws {@link ValidationException}
     */
    public void autoAllocateInvConfiguration(InventoryConfigurationVersion rootVersion) throws ValidationException;

	/**
	 * validates that the parameter configuration tree is correct and automatically allocates all resources
	 * using the content populators defined on the spec item type. An appropriate exception is thrown on failure of validation or allocation.
	 * Note that the exceptions in order of precedence are Validation, Reservation, Population and Assignment.
	 * @param parent the parent entity which hold the configuration tree
	 * @param expectType the expected type
	 * @throws  {@link ValidationException}
	 */
	public InventoryConfigurationVersion automateConfiguration(InventoryConfigurationVersion parent, BusinessInteractionItemType expectType) throws ValidationException;

	/**
	 * validates that the parameter configuration tree is correct and automatically allocates all resources
	 * using the content populators defined on the spec item type. An appropriate exception is thrown on failure of validation or allocation.
	 * Note that the exceptions in order of precedence are Validation, Reservation, Population and Assignment.
	 * @param parent the parent entity which hold the configuration tree
	 * @throws  {@link ValidationException}
	 */
	public InventoryConfigurationVersion automateConfiguration(InventoryConfigurationVersion parent) throws ValidationException;

	/**
	 * get the {@link InventoryConfigurationSpec} options for the specification item referenced by the list of versions
	 * @param item InventoryConfigurationItem which id referencing Specification and used to obtain the configurationSpecOption
	 * @return a list of available selection options for the specification; may be empty
	 * @throws ValidationException
	 */
	public List<SpecInventoryConfigSpecOption> getConfigurationItemOptions(InventoryConfigurationItem item) throws ValidationException;
    
    /**
     * find {@link InventoryConfigurationItem} that match the likelike criteria in which match string is specified in the request parameters
     * @param searchCriteria 
     * @return the list of located items
     * @throws ValidationException
     */
    public List<InventoryConfigurationItem> findConfigurationItems(ConfigurationItemSearchCriteria searchCriteria) throws ValidationException;
    
    /**
     * create an ConfigurationItemSearchCriteria to use with find methods
     * @return
     */
    public ConfigurationItemSearchCriteria makeConfigurationItemSearchCriteria();
    
    /**
     * null out {@link InventoryConfigurationItem} attributes to entity instances, delete all InventoryConfigurationItemAttributes created and delete configurationReference
     * @param itemList list to dereference
     */
    public <E extends InventoryConfigurationItem> void dereferenceInventoryConfigurationItems(Collection<E> itemList) throws ValidationException;
    
    /**
     * reference a configuration entity to InventoryConfigurationItem and create a ConfigurationReference
     * @param item item to referenc the entity
     * @param entity the ConfigurationReferenceEnabled
     * @throws ValidationException
     */
    public <E extends InventoryConfigurationItem> void referenceEntity(E item, ConfigurationReferenceEnabled entity) throws ValidationException;

    /**
     * validate that all configuration items of the input version can be approved. validates that for the
     * version parent configurables InventoryConfigurationItem, the lifecycle for the configurables can
     * move to state COMPLETE.
     * @param entityConfigurationVersion the version used to validate that all items can move to COMPLETE state
     * @return true if all items can move to required state; otherwise, an exception is thrown
     */
    public boolean approveConfigurationVersion(InventoryConfigurationVersion entityConfigurationVersion) throws ValidationException;

    /**
     * validate that all configuration items of the input version can be issued. validates that for the
     * version parent configurables InventoryConfigurationItem, the lifecycle for the configurables can
     * move to state INFO. The issue of the versions means that all the items in the versions are removed
     * from the inventory and the version state is changes to issued making the version read only.
     * the entities can continue to be changed moving subsequent lifecycle states until they can move to
     * the final COMPLETE state.
     * @param entityConfigurationVersion the version used to validate that all items can move to INFO state
     * and if there is problem throw a valiadtion exception.  If successful, the version is cancelled and any
     * items are removed from inventory.
     * @return true if versions successfully changed to issued, otherwise exception is thrown
     * @throws ValidationException validation exception is thrown if move to state INFO fails
     */
    public boolean issueConfigurationVersion(InventoryConfigurationVersion entityConfigurationVersion) throws ValidationException;

    /**
     * validate that all configuration items of the configurables owning the versions can be cancel. validates that for the
     * configurables attached to the versions InventoryConfigurationItem, the lifecycle for the configurables can
     * move to state CANCEL.  The cancellation of the version will cause all the references to be changes to canceled but they
     * will remain in the inventory unless review call is made.
     * @param entityConfigurationVersion the version used to validate that all items can move to CANCEL state
     * @return true if all items can move to required state; otherwise, an exception is thrown
     */
    public boolean cancelConfigurationVersion(InventoryConfigurationVersion entityConfigurationVersion) throws ValidationException;

    /**
     * moves all the remaining InventoryConfigurationItems for the parent configurables owning the versions submited for approval to COMPLETE state.
     * as a result, the version state is then changes to COMPLETED. This means that the version is effectively in its final state. However, the still
     * the parent items may move to this final COMPLETE state later still, depending on the configurable entities state life cycle
     *
     * @param entityConfigurationVersion the version used to validate that all items can move to COMPLETE state and if there is problem throw a validation exception.
     * @return boolean true if all items moved to COMPLETE state. otherivise, an exeception is thrown.
     */
    public boolean completeConfigurationVersion(InventoryConfigurationVersion entityConfigurationVersion)  throws ValidationException;

    /**
     * place the InventoryConfigurationItems of the parent configurables to ACTIVE lifecycle.
     * NOTE: use with extreme caution.  This will resurrect configurationItems from being canceled.
     * @param itemList the items to return back to ACTIVE state
     */
    public <E extends InventoryConfigurationItem> void rereferenceInventoryConfigurationItems (Collection<E> itemList) throws ValidationException;
    
    /**
     * Make reservations, establish configuration references, and assign resources to an InventoryConfigurationItem tree 
     * @param configurationItems
     * @throws ValidationException
     */
    public <E extends InventoryConfigurationItem> void reallocateEntityConfigurationItems(Collection<E> configurationItems) throws ValidationException;
    

    /**
     * Returns a list of ConfigurationReference for a given ConfigurationReferenceEnabled entity.
     * @param configurationReferenceEnabled
     */
    public Collection<ConfigurationReference> getConfigurationReferences(ConfigurationReferenceEnabled configurationReferenceEnabled) throws ValidationException;
    
    /**
     * Get a list of ConfigurationReference for the request passed in the search criteria.
     * @param searchCriteria
     * @return
     */
    public Collection<ConfigurationReference> findConfigurationReferences(ConfigurationReferenceSearchCriteria searchCriteria) throws ValidationException;
    
    /** 
     * Get an SearchCriteria instance that will be populated in the findConfigurationReferences method. 
     * @return
     */
    public ConfigurationReferenceSearchCriteria makeConfigurationReferenceSearchCriteria();

    /**
     * based on the provided parent version and items parent, from the items brought in the processing of the parent
     * determine the child version of the parent version for the parent of the item. 
     * @param parentVersion the parent version owning the version for which to find the child
     * @param parentEntity the parent entity which owns the item
     */
    public InventoryConfigurationVersion getEffectiveChildConfiguration(InventoryConfigurationVersion parentVersion, Configurable parentEntity);
    
    /**
     * given a consumable resource this method will return a Map of custom properties 
     * populated from custom property populators defined in the item spec.
     * @param resource
     * @param item
     * @param version
     */
    public Map<String, String> populateCustomProperties(ConsumableResource resource, InventoryConfigurationItem item, InventoryConfigurationVersion version);
    
    /**
     * given an entity this method will return a Map of custom properties 
     * populated from custom property populators defined in the item spec.
     * @param entity
     * @param item
     * @param version
     */
    public Map<String, String> populateCustomProperties(ConfigurationReferenceEnabled entity, InventoryConfigurationItem item, InventoryConfigurationVersion version);
    
	/**
	 * Validates the input InventoryConfigurationVersion has an associated businessInteraction hierarchy. All the way to the root BI.
	 * @param version to validate that BI and BI hirarchy exists.
	 */
	public BusinessInteraction validateBIContext(InventoryConfigurationVersion version)throws ValidationException;    
}
