package oracle.communications.inventory.api.common;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.Persistent;

/*
 * Federation manager interface, should be implemented by the users. This is used to extend the processing of an entity.
 * 
 * Users can implement these extension points if required. No need to implement if not required.
 */
public interface FederationManager
{
  /**
   * Extension point when the createFederationData is called. Via IoC implementors can implement their post create specific stuff.
   * This is called after entity is persisted in the database.
   * 
   * This gets called for the following use cases:
   * <ul>
   *   <li>Entity create</li>
   * </ul>
   *   
   * @param entities
   */
  public <E extends Persistent> List<E> createFederationData(Collection<E> entities) throws ValidationException;
  
  /**
   * Extension point when the findFederationData is called. Via IoC implementors can implement their post find specific stuff.
   * This is called after entity is found with standard query. This callback is used by custom processing to manipulate 
   * the entity that is about to return as per implementation.
   * <p>
   * For example additional properties of the entity can be populated using this callback.
   * </p>
   * This gets called for the following use cases:
   * <ul>
   *   <li>Entity find</li>
   * </ul>
   *  
   * @param entities filtered list of entities
   */
  public <E extends Persistent, S extends InventorySearchCriteria> List<E> findFederationData(S searchCriteria, Collection<E> entities)
      throws ValidationException;

  /**
   * Extension point when the updateFederationData is called. Via IoC implementors can implement their post update specific stuff.
   * This is called after entity is persisted in the database.
   * 
   * This gets called for the following use cases:
   * <ul>
   *   <li>Entity update</li>
   * </ul>
   * 
   * @param entities
   */
  public <E extends Persistent> List<E> updateFederationData(Collection<E> entities) throws ValidationException;

  /**
   * Extension point when the validatePreUpdateFederationData is called. Via IoC implementors can implement their pre update 
   * specific stuff.This is called BEFORE automatically detected updates can be persisted in the database. Additional pre-checks 
   * can be done by implementors for update.
   * 
   * This gets called for the following use cases:
   * <ul>
   *   <li>Entity update</li>
   * </ul>
   *  
   * @param entity
   */
  public <E extends Persistent> List<E> validatePreUpdateFederationData(Collection<E> entities) throws ValidationException;

  /**
   * Extension point when the deleteFederationData is called. Via IoC implementors can implement their pre delete specific stuff.
   * This is called BEFORE entity is removed from the database. Additional pre-checks can be done by implementors for delete.
   * 
   * This gets called for the following use cases:
   * <ul>
   *   <li>Entity delete</li>
   * </ul>
   *  
   * @param entity
   */
  public <E extends Persistent> void deleteFederationData(Collection<E> entities) throws ValidationException;

  /**
   * Extension point when the assignFederationData is called. Via IoC implementors can implement their post assign specific stuff.
   * This is called after assignments are validated using standard rules. Additional assign specific stuff can be done by implementation.
   * 
   * This gets called for the following use cases:
   * <ul>
   *   <li>Entity create</li>
   * </ul>
   *  
   * @param entity
   */
  public <E extends ConsumableResource> List<E> assignFederationData(Collection<E> resources) throws ValidationException;
  
  /**
   * Extension point when the unassignFederationData is called. Via IoC implementors can implement their post unassign specific stuff.
   * This is called after unassignments are validated using standard rules. Additional unassign specific stuff can be done by implementation.
   * 
   * This gets called for the following use cases:
   * <ul>
   *   <li>Entity delete</li>
   * </ul>
   *  
   * @param entity
   */
  public void unassignFederationData(BusinessInteractionItem bii, ConsumableResource resource) throws ValidationException;
  
  /**
   * Extension point when the referFederationData is called. Via IoC implementors can implement their post refer specific stuff.
   * This is called after referral is validated using standard rules. Additional refer specific stuff can be done by implementation.
   * 
   * This gets called for the following use cases:
   * <ul>
   *   <li>Entity create</li>
   * </ul>
   *  
   * @param entity
   */
  public <E extends InventoryConfigurationItem> ConfigurationReferenceEnabled referFederationData(E entity, ConfigurationReferenceEnabled reference) throws ValidationException;
  
  /**
   * Extension point when the associateFederationData is called. Via IoC implementors can implement their post associate specific stuff.
   * This is called after association is validated using standard rules. Additional associate specific stuff can be done by implementation.
   * 
   * This gets called for the following use cases:
   * <ul>
   *   <li>Entity update</li>
   * </ul>
   * 
   * @param entity
   */
  public <E extends Persistent> List<E> associateFederationData(Collection<E> entities) throws ValidationException;
  
  /**
   * Extension point when the disassociateFederationData is called. Via IoC implementors can implement their 
   * post disassociate specific stuff.
   * This is called after disassociation is validated using standard rules. Additional disassociate specific
   *  stuff can be done by implementation.
   * 
   * This gets called for the following use cases:
   * <ul>
   *   <li>Entity update</li>
   * </ul>
   * 
   * @param entity
   */
  public <E extends Persistent> List<E> disassociateFederationData(Collection<E> entities) throws ValidationException;
  
  /**
   * Extension point when reserving federation data, implementor can add fed specific agents from member federated systems
   * @param aCollection of ConsumableResources
   * @throws ValidationException
   */
  public <E extends ConsumableResource> void reserveFederationData(Collection<E> aCollection) throws ValidationException;
}
