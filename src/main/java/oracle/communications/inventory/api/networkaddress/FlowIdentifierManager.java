package oracle.communications.inventory.api.networkaddress;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierCharacteristic;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * This Class defines inventory methods available for Flow Identifier This
 * Interface to provide the implementation for managing the lifecycle of Flow
 * Identifier
 * 
 */
public interface FlowIdentifierManager extends TransitionManager, InventoryManager {

  /**
   * Creates a list of Flow Identifier's for a given Flow Identifier Range and a
   * Resource Pool Group.
   *
   * @param fiTemp
   *          FlowIdentifier : Template object associated with a create
   *          operation.
   * @param flowIdRange
   *          FlowIdentifierRange : Flow Identifier Range entity object.
   * @param invGrp
   *          InventoryGroup : Inventory Group Entity object
   * @return List of FlowIdentifier
   * 
   * @throws ValidationException
   *           on service issues
   */
  public List<FlowIdentifier> createFlowIdentifier(final FlowIdentifier fiTemp,

      final FlowIdentifierRange flowIdRange, final InventoryGroup invGrp)
      throws ValidationException;

  /**
   * Updates a list of Flow Identifier.
   *
   * @param flowIdentifiers
   *          Collection : Collection of FlowIdentifier
   *          FlowIdentifier objects to update.
   * @return Collection of FlowIdentifier
   * @throws ValidationException
   *           on service issues
   */
  public Collection<FlowIdentifier> updateFlowIdentifier(
      final Collection<FlowIdentifier> flowIdentifiers)
      throws ValidationException;


  /**
   * Deletes a list of active or inactive Flow Identifier with no active
   * consumers.
   *
   * @param flowIdentifiers
   *          Collection : Collection of FlowIdentifier objects
   * @throws ValidationException
   *           on service issues
   */
  public void deleteFlowIdentifier(
      final Collection<FlowIdentifier> flowIdentifiers)
      throws ValidationException;

  /**
   * Query to search Flow Identifier based on FlowIdentifier Search Criteria.
   *
   * @param sc
   *          FlowIdentifierSearchCriteria : Search criteria used to find the
   *          flow identifiers
   * @return List of FlowIdentifier
   * @throws ValidationException
   *           on service issues
   */
  public List<FlowIdentifier> findFlowIdentifier(
      final FlowIdentifierSearchCriteria sc) throws ValidationException;


  /**
   * Gets the newly created empty FlowIdentifier object
   *
   * @return FlowIdentifier An empty FlowIdentifier object
   * @throws ValidationException
   */
  public FlowIdentifier makeFlowIdentifier() throws ValidationException;
  
  /**
   * Gets the newly created empty FlowIdentiferCharacteristic object.
   * 
   * @return FlowIdentifierCharacteristic
   * @throws ValidationException
   */
  public FlowIdentifierCharacteristic makeFlowIdentifierCharacteristic() throws ValidationException;

  /**
   * Gets the newly created FlowIdentifierSearchCriteria instance
   *
   * @return FlowIdentifierSearchCriteria
   */
  public FlowIdentifierSearchCriteria makeFlowIdentifierSearchCriteria();

  /**
   * Gets the Inventory Group associated to FlowIdentifier.
   *
   * @param fi
   *          FlowIdentifier object
   * @return InventoryGroup : Inventory Group associated to the FlowIdentifier
   * @throws ValidationException
   *           on service issues
   */
  public InventoryGroup getResourcePool(final FlowIdentifier fi)
      throws ValidationException;


  /**
   * Activate a Collection of FlowIdentifier objects.
   *
   * @param fiList
   *          Collection : A Collection of FlowIdentifier objects
   * @throws TransientObjectException
   *           thrown from Finder access
   * @throws DeletedObjectException
   *           thrown from Finder access
   * @throws ValidationException
   *           on service issues
   * @return List of FlowIdentifier
   */
  public List<FlowIdentifier> activateFlowIdentifier(
      final Collection<FlowIdentifier> fiList) throws TransientObjectException,
      DeletedObjectException, ValidationException;

  /**
   * Deactivate a collection of FlowIdentifier with no active consumers
   * 
   * @param fiList
   *          Collection of FlowIdentifier
   * @return List of FlowIdentifier
   * @throws TransientObjectException
   *           thrown from Finder access
   * @throws DeletedObjectException
   *           thrown from Finder access
   * @throws ValidationException
   *           get thrown if there is validation issues
   */
  public List<FlowIdentifier> deactivateFlowIdentifier(
      final Collection<FlowIdentifier> fiList) throws TransientObjectException,
      DeletedObjectException, ValidationException;

}
