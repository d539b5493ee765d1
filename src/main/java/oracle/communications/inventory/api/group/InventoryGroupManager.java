package oracle.communications.inventory.api.group;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.InvGroupRef;
import oracle.communications.inventory.api.entity.InvGroupRel;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupCharacteristic;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.platform.persistence.Persistent;

/**
 * Interface to manage an {@link InventoryGroup}. Below are the main categories of features provided via <code>InventoryGroupManager</code>.
 * <ul>
 * <li>Make new {@link InventoryGroup}and {@link InvGroupRef} entities.</li>
 * <li>Create, update and delete {@link InventoryGroup} entities. </li>
 * <li>Associate {@link InventoryGroup} entities with other InventoryGroup entities.
 *     An InventoryGroup can be associated to another InventoryGroup as a parent and/or child.</li>
 * <li>Associate {@link InventoryGroup} and entities implementing the {@link GroupEnabled} 
 *     interface through {@link InvGroupRef} entities.</li>
 * <li>Create and delete {@link InvGroupRef} entities.</li>
 * <li>Find {@link InventoryGroup} and {@link InvGroupRef} entities for a particular resource or party.</li>
 * <li>Validate for existing InventoryGroup name</li>
 * <li>Search for {@link InventoryGroup} and {@link InvGroupRef} entities by passing appropriate search criteria entity</li>
 * </ul>
 * <br>
 *
 * <b>Creating an Inventory Group</b>
 * <br><br>
 * The following example shows how to create an Inventory Group:
 * <pre><code>
 *     // Get an instance of an InventoryGroupManager
 *     InventoryGroupManager mgr = (InventoryGroupManager) JNDIManager.lookup(InventoryGroupManager.class);
 *     ...
 *     // Make a new Inventory Group
 *     InventoryGroup invGroup = mgr.makeInventoryGroup();
 *     invGroup.setName( "Sample Inventory Group" );
 *     ...
 *     // Create the new group in the inventory
 *     mgr.createInventoryGroup( invGroup );
 * </code></pre>
 *
 * The following example shows how to perform an update on an existing inventory group:
 * <pre><code>
 *     InventoryGroupManager mgr = (InventoryGroupManager) JNDIManager.lookup(InventoryGroupManager.class);
 *     ...
 *     // Load an existing Inventory Group and update it
 *     InventoryGroup invGroup = <Load inventory Group from DB>
 *     invGroup.setName( "New Name" );
 *     ...
 *     // Update the group in the inventory
 *     mgr.updateInventoryGroup( invGroup );
 * </code></pre>
 */
public interface InventoryGroupManager extends InventoryManager
{
  /**
   * Component name of the policy used by <code>findInventoryGroup()</code>, {@link #findInventoryGroup(InventoryGroupSearchCriteria)}.
   */
  public static final String FIND_INVENTORYGROUP_POLICY = "inventorygroup.manager.findinventorygroup";

  /**
    * Create a new search criteria to find inventory groups via their name and/or description.
    *
    * @return InventoryGroupSearchCriteria
    * @see InventoryGroupSearchCriteria
    */
  public InventoryGroupSearchCriteria makeInventoryGroupSearchCriteria();
  
  /**
   * Create a new search criteria to find entities participating in the inventory group.
   * 
   * @return InventoryGroupEntitySearchCriteria
   */
  public InventoryGroupEntitySearchCriteria makeInventoryGroupEntitySearchCriteria();

  /**
    * Find Inventory Groups.
    *
    * @param criteria -- the Inventory Search Criteria
    *
    * @return A List of InventoryGroups which match the search criteria.
    */
  public List<InventoryGroup> findInventoryGroup(InventoryGroupSearchCriteria criteria);

  /**
    * Create a new empty Inventory Group.
    *
    * @return an empty Inventory Group.
    *
    * @throws InstantiationException 
    * @throws IllegalAccessException 
    *
    * @see InventoryGroup
    */
  public InventoryGroup makeInventoryGroup() throws InstantiationException, IllegalAccessException;

  /**
    * Create a new empty Inventory Group Specification.
    *
    * @return An empty InventoryGroupSpecification.
    *
    * @throws InstantiationException 
    * @throws IllegalAccessException 
    * 
    * @see InventoryGroupSpecification
    */
  public InventoryGroupSpecification makeInventoryGroupSpecifcation() throws InstantiationException, IllegalAccessException;

  /**
    * Create a new empty Inventory Group Characteristic.
    *
    * @return an empty Inventory Group Characteristic (InventoryGroupCharacteristic).
    *
    * @throws InstantiationException 
    * @throws IllegalAccessException 
    *
    * @see InventoryGroupCharacteristic
    */
  public InventoryGroupCharacteristic makeInventoryGroupCharacteristic() throws InstantiationException, IllegalAccessException;

  /**
   * The ability to create an Inventory Group.
   * 
   * @param invGroup -- the inventory group to create.
   * 
   * @return The created inventory group.
   *
   * @throws InstantiationException 
   * @throws IllegalAccessException 
   */
  public InventoryGroup createInventoryGroup(InventoryGroup invGroup) throws InstantiationException, IllegalAccessException;

  /**
   * The ability to update an Inventory Group.
   * 
   * @param invGroup -- the inventory group to update.
   * 
   * @return The updated inventory group.
   */
  public InventoryGroup updateInventoryGroup(InventoryGroup invGroup);

  /**
   * The ability to delete an Inventory Group.
   * 
   * @param invGroup -- the inventory group to delete.
   */
  public void deleteInventoryGroup(InventoryGroup invGroup) throws RelationshipConstraintViolationException;

  /**
   * The ability to associate an Inventory Group to Persistents.
   * Only the first instance of {@link InvGroupRef} of each {@link Persistent} is taken into account.
   * If another {@link InvGroupRef} is already associated to the {@link Persistent} it will be replaced.
   *
   * @param invGroup -- the inventory group to associate the Persistents to
   * @param persistent -- the Persistents to associate to the inventory group
   * @return The inventory group.
   */
  public InventoryGroup associatePersistentToInventoryGroup(InventoryGroup invGroup, Persistent... persistent);

  /**
   * The ability to associate Inventory Groups to a Persistent.
   * Only the first instance of {@link InvGroupRef} of each {@link InventoryGroup} is taken into account.
   * If another {@link InvGroupRef} is already associated to the {@link Persistent} it will be replaced.
   *
   * @param persistent -- the Persistent to associate to Inventory Group
   * @param invGroup -- the inventory group to associate to the Persistent
   * @return The persistent.
   */
  public Persistent associateInventoryGroupsToPersistent(Persistent persistent, InventoryGroup... invGroup);

  /**
    * The ability to create a new Inventory Group Reference.
    *
    *
    * @param invGroupRef -- the inventory groupRef entity
    */
  public void createInvGroupRef(InvGroupRef invGroupRef);

  /**
    * The ability to delete an Inventory Group Reference.
    *
    * @param invGroupRef -- the inventory groupRef entity for delete
    */
  public void deleteInvGroupRef(InvGroupRef invGroupRef) throws RelationshipConstraintViolationException;

  /**
    * The ability to delete a batch of Inventory Group References.
    *
    * @param invGroupRef -- the inventory groupRef entities for delete
    */
  public void deleteInvGroupRef(InvGroupRef... invGroupRef) throws RelationshipConstraintViolationException;

  /**
    * The ability to create a new empty Inventory Group Reference.
    *
    * @return An empty InvGroupRef entity.
    *
    * @throws InstantiationException 
    * @throws IllegalAccessException 
    *
    * @see InvGroupRef
    */
  public InvGroupRef makeInvGroupRef() throws InstantiationException, IllegalAccessException;

  /**
    * Retrieve all active Inventory Group References which reference a specified resource.
    *
    * @param resource -- the resource to find inventory group references for
    *
    * @return A collection of InvGroupRef's
    */
  public Collection<InvGroupRef> getInvGroupRefsForResource(Persistent resource);

  /**
    * Retrieve all active Inventory Group References for a Party.
    *
    * @param party -- the party to find inventory group references for
    *
    * @return A collection of InvGroupRef's
    *
    */
  public Collection<InvGroupRef> getInvGroupRefsForParty(Persistent party);

 /**
    * Find GroupEnabled entities for criteria.
    *
    * @param criteria -- the GroupEnabled search criteria
    *
    * @return A List of GroupEnabled which match the search criteria.
    */
  public List<? extends GroupEnabled> findEntitiesForInventoryGroup(InventoryGroupEntitySearchCriteria criteria);

  /**
   * Find InvGroupRef for criteria.
   *
   * @param criteria -- the GroupEnabled search criteria
   *
   * @return A List of InvGroupRef which match the search criteria.
   */
  public List<InvGroupRef> findInvGroupRefsForInventoryGroup(InventoryGroupEntitySearchCriteria criteria);

  /**
   * Get all active InventoryGroups for an InventoryGroupSpecification.
   * 
   * @param invGroupSpecification -- the groups specification
   * @param allVersions If true, the groups of every specification version with this name are returned; if false, none are
   * @return The inventory groups for this specification
   */
  public List<InventoryGroup> getInventoryGroupsForInventoryGroupSpec(InventoryGroupSpecification invGroupSpecification,
                                                                      boolean allVersions);

  /**
    * Validate if an inventory group for given name can be added.
    *
    * 
    * @return inventoryGroup
    *
    * @throws DuplicateEntityExistsException
    */
  public InventoryGroup validateExistingInventoryGroupName(InventoryGroupSearchCriteria criteria);

  /**
    * Lets user to delete a List of InvGroupRef else the whole set will rollback if any error occurs.
    *
    * @param actualResource -- the actual resource
    */
  public void deleteInvGroupRefsForResource(Persistent actualResource) throws RelationshipConstraintViolationException;

  /**
    * Retrieve all parent Inventory Groups of an Inventory Group.
    *
    * @param childInvGroup -- the inventory group to find parents for
    *
    * @return A List of InvGroupRel's
    */
  public List<InvGroupRel> getParentsForInventoryGroup(InventoryGroup childInvGroup);

  /**
    * Retrieve the child Inventory Groups of an Inventory Group.
    *
    * @param parentInvGroup -- the inventory group to find children for
    *
    * @return A List of InvGroupRel's
    */
  public List<InvGroupRel> getChildrenForInventoryGroup(InventoryGroup parentInvGroup);


  /**
    * Set up a relationship between two or more Inventory Groups. 
    * The list of groups must not contain the invGroup parameter.
    *
    * @param invGroup -- the inventory group
    * @param createParents -- if true the listed groups become parents of invGroup, otherwise its children
    * @param inheritFromParent -- the inherit-from-parent flag set on each new relationship
    * @param invGroupList -- list of inventory groups to form a relationship with
    */
  public void createRelatedGroups(InventoryGroup invGroup, boolean createParents, boolean inheritFromParent, InventoryGroup... invGroupList);
  
  /**
    * Lets user to delete a List of InvGroupRel relationships else the whole set will rollback if any error occurs.
    *
    * @param invGrpRelList the inventory group relationships.
    */
  public void deleteInvGroupRel(InvGroupRel... invGrpRelList) throws RelationshipConstraintViolationException;

  /**
    * Retrieve all the Inventory Groups that are associated to a resource.
    *
    * @param resource -- the resource to find inventory groups for.  Must not be null.
    *
    * @return A List of InventoryGroups
    */
  public List<InventoryGroup> getInventoryGroupsForResource(Persistent resource);

  /**
    * This retrieves the InvGroupRef between invGrp and resource.
    *
    * @param resource -- the resource to to find the inventory group reference for.  Must not be null.
    * @param invGrp -- the inventory group to find the inventory group reference for.
    *
    * @return The InvGroupRef
    */
  public InvGroupRef getInvGroupRef(Persistent resource, InventoryGroup invGrp);

  /**
    * This retrieves the InvGroupRef for refType between resource and invGrp.
    *
    * @param resource -- the resource to find the inventory group reference for.  Must not be null.
    * @param refType -- the reference name for the group ref
    * @param invGrp -- the inventory group to get the group reference for
    *
    * @return The InvGroupRef
    */
  public InvGroupRef getInvGroupRef(Persistent resource, String refType, InventoryGroup invGrp);

  /**
    * Retrieve ALL the active Inventory Group Specifications.
    *
    * @return A collection of all active InventoryGroupSpecification's
    */
  public List<InventoryGroupSpecification> getAllInventoryGroupSpecs();
 
  /**
   * Get all active InventoryGroups for given place.
   * 
   * @param place Instance of the {@link GeographicPlace}
   * @return The collection of inventory-groups matching the provided place.
   */
  public List<InventoryGroup> getInventoryGroupsForPlace(GeographicPlace place);
  
  /**
   * Create a new search criteria to find inventory groups via name, description and {@link RelPlaceSearchCriteria}.
   * 
   * @return An instance of the {@link ExtendedInventoryGroupSearchCriteria}.
   */
  ExtendedInventoryGroupSearchCriteria makeExtendedInventoryGroupSearchCriteria();
  
  /**
   * The ability to associate an Inventory Group to Persistents.
   * Only the first instance of {@link InvGroupRef} of each {@link Persistent} is taken into account.
   * If another {@link InvGroupRef} is already associated to the {@link Persistent} it will be replaced.
   *
   * @param invGroup the inventory group to associate the Persistents to
   * @param persistent the Persistents to associate to the inventory group
   */
  public void associatePersistentToInventoryGroup(InventoryGroup invGroup, Collection<Persistent> persistent);
}
