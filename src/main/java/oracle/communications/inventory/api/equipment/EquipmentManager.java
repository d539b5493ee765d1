package oracle.communications.inventory.api.equipment;

import java.util.Collection;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentCharacteristic;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderCharacteristic;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolderSpecification;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorCharacteristic;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceCharacteristic;
import oracle.communications.inventory.api.entity.PhysicalDeviceEquipmentRel;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortCharacteristic;
import oracle.communications.inventory.api.entity.common.PhysicalResource;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * The Equipment Manager is responsible for managing (creating, deleting,
 * updating), and performing actions such as move, copy, etc. against all
 * equipment related objects that represent physical WEM items.
 */
public interface EquipmentManager extends InventoryManager {

  /**
   * Create a new search criteria for {@link EquipmentSearchCriteria}
   * 
   * @return EquipmentSearchCriteria
   */
  public EquipmentSearchCriteria makeEquipmentSearchCriteria();

  /**
   * Create a new search criteria for {@link EquipmentHolderSearchCriteria}
   * 
   * @return EquipmentHolderSearchCriteria
   */
  public EquipmentHolderSearchCriteria makeEquipmentHolderSearchCriteria();

  /**
   * Create a new {@link Equipment}
   * 
   * @return Equipment
   */
  public Equipment makeEquipment();

  /**
   * Create a new {@link EquipmentEquipmentRel}
   * 
   * @return EquipmentEquipmentRel
   */
  public EquipmentEquipmentRel makeEquipmentEquipmentRel();

  /**
   * Make a new {@link EquipmentHolderEquipmentRel}
   * 
   * @return EquipmentHolderEquipmentRel
   */
  public EquipmentHolderEquipmentRel makeEquipmentHolderEquipmentRel();

  /**
   * Make a new {@link EquipmentCharacteristic}
   * 
   * @return EquipmentCharacteristic
   */
  public EquipmentCharacteristic makeEquipmentCharacteristic();

  /**
   * Make a new {@link EquipmentHolder}
   * 
   * @return EquipmentHolder
   */
  public EquipmentHolder makeEquipmentHolder();

  /**
   * Make a new {@link EquipmentHolderCharacteristic}
   * 
   * @return EquipmentHolderCharacteristic
   */
  public EquipmentHolderCharacteristic makeEquipmentHolderCharacteristic();

  /**
   * Make a new {@link PhysicalPort}
   * 
   * @return PhysicalPort
   */
  public PhysicalPort makePhysicalPort();

  /**
   * Make a new {@link PhysicalPortCharacteristic}
   * 
   * @return PhysicalPortCharacteristic
   */
  public PhysicalPortCharacteristic makePhysicalPortCharacteristic();

  /**
   * Make a new {@link PhysicalConnector}
   * 
   * @return PhysicalConnector
   */
  public PhysicalConnector makePhysicalConnector();

  /**
   * Make a new {@link PhysicalConnectorCharacteristic}
   * 
   * @return PhysicalConnectorCharacteristic
   */
  public PhysicalConnectorCharacteristic makePhysicalConnectorCharacteristic();

  /**
   * Make a new {@link PhysicalConnectorSearchCriteria}
   * 
   * @return PhysicalConnectorSearchCriteria
   */
  public PhysicalConnectorSearchCriteria makePhysicalConnectorSearchCriteria();

  /**
   * Make a new {@link PhysicalPortSearchCriteria}
   * 
   * @return PhysicalPortSearchCriteria
   */
  public PhysicalPortSearchCriteria makePhysicalPortSearchCriteria();

  /**
   * Make a new {@link PhysicalDevice}
   * 
   * @return PhysicalDevice
   */
  public PhysicalDevice makePhysicalDevice();

  /**
   * Make a new {@link PhysicalDeviceCharacteristic}
   * 
   * @return PhysicalDeviceCharacteristic
   */
  public PhysicalDeviceCharacteristic makePhysicalDeviceCharacteristic();

  /**
   * Make a new {@link PhysicalDeviceSearchCriteria}
   * 
   * @return PhysicalDeviceSearchCriteria
   */
  public PhysicalDeviceSearchCriteria makePhysicalDeviceSearchCriteria();

  // -----------------------------------------------------------------
  // Create Inventory Methods
  // -----------------------------------------------------------------

  /**
   * Create the {@link PhysicalDevice}(s) in the WEM inventory system.
   * 
   * @param physicalDevices
   *          a {@link java.util.Collection} of {@link PhysicalDevice}
   * @return a {@link java.util.List} of the created {@link PhysicalDevice}
   * @throws ValidationException
   *           if a validation error occurs
   */
  public List<PhysicalDevice> createPhysicalDevices(
      Collection<PhysicalDevice> physicalDevices)
          throws ValidationException;

  /**
   * Create the {@link Equipment} in the WEM inventory system.
   * 
   * @param equipment
   *          a {@link java.util.Collection} of {@link Equipment}
   * @return a {@link java.util.List} of the created {@link Equipment}
   * @throws ValidationException
   *           if a validation error occurs
   */
  public List<Equipment> createEquipment(Collection<Equipment> equipment) throws ValidationException;

  /**
   * Create the {@link EquipmentHolder} in the WEM inventory system that belongs
   * to a {@link Equipment} group
   * 
   * @param equipment
   *          the {@link Equipment} group the {@link EquipmentHolder} will be
   *          created under
   * @param equipmentHolders
   *          a {@link java.util.List} of {@link EquipmentHolder}
   * @return a {@link java.util.List} of the created {@link EquipmentHolder}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<EquipmentHolder> createEquipmentHolders(Equipment equipment,
      List<EquipmentHolder> equipmentHolders)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Create the {@link PhysicalPort}(s) that belongs to a {@link Equipment}
   * group.
   * 
   * @param equipment
   *          the {@link Equipment} group the {@link PhysicalPort} will belong
   *          to
   * @param physicalPorts
   *          a {@link java.util.List} of {@link PhysicalPort}
   * @return a {@link java.util.List} of the created {@link PhysicalPort}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalPort> createPhysicalPorts(Equipment equipment,
      List<PhysicalPort> physicalPorts)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  // -----------------------------------------------------------------
  // Update Inventory Methods
  // -----------------------------------------------------------------

  /**
   * Update any of the {@link Equipment} passed to this method. Any updatable
   * properties of the {@link Equipment} can be changed in this method.
   * 
   * @param equipment
   *          a {@link java.util.Collection} of {@link Equipment}
   * @return a {@link java.util.List} of the updated {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> updateEquipment(Collection<Equipment> equipment)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  /**
   * Updates the {@link PhysicalConnector}(s) that belongs to a {@link Equipment}
   * group.
   * 
   * @param equipment
   *          the {@link Equipment} group the {@link PhysicalConnector} belongs
   *          to
   * @param physicalConnectors
   *          a {@link java.util.Collection} of {@link PhysicalConnector}
   * @return a {@link java.util.List} of the updated {@link PhysicalConnector}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalConnector> updatePhysicalConnectors(Equipment equipment,
      Collection<PhysicalConnector> physicalConnectors)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Update any {@link EquipmentHolder} that exist under the specified
   * {@link Equipment} group.
   * 
   * @param equipment
   *          the {@link Equipment} group the {@link EquipmentHolder} will be
   *          under
   * @param equipmentHolders
   *          a {@link java.util.Collection} of {@link EquipmentHolder}
   * @return a {@link java.util.List} of the updated {@link EquipmentHolder}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<EquipmentHolder> updateEquipmentHolders(Equipment equipment,
      Collection<EquipmentHolder> equipmentHolders)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Update any {@link PhysicalPort} that exist under the specified
   * {@link Equipment} group.
   * 
   * @param equipment
   *          the {@link Equipment} group the {@link PhysicalPort} will be under
   * @param physicalPorts
   *          a {@link java.util.Collection} of {@link PhysicalPort}
   * @return a {@link java.util.List} of the updated {@link PhysicalPort}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalPort> updatePhysicalPorts(Equipment equipment,
      Collection<PhysicalPort> physicalPorts)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Update any of the {@link PhysicalDevice} passed to this method. Any
   * updatable properties of the {@link PhysicalDevice} can be changed in this
   * method.
   * 
   * @param physicalDevices
   *          a {@link java.util.Collection} of {@link PhysicalDevice}
   * @return a {@link java.util.List} of the updated {@link PhysicalDevice}
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalDevice> updatePhysicalDevices(
      Collection<PhysicalDevice> physicalDevices)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  // -----------------------------------------------------------------
  // Delete Inventory Methods
  // -----------------------------------------------------------------

  /**
   * Delete the {@link Equipment} in the WEM inventory system.
   * 
   * @param equipment
   *          a {@link java.util.Collection} of {@link Equipment} to delete
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public void deleteEquipment(Collection<Equipment> equipment)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  /**
   * Delete the {@link PhysicalConnector}(s) in the WEM inventory system.
   * 
   * @param equipment
   *          the {@link Equipment} the {@link PhysicalConnector}(s) to delete
   *          belong to
   * @param physicalConnectors
   *          a {@link java.util.Collection} of {@link PhysicalConnector} to
   *          delete
   * @throws TransientObjectException
   *           if the {@link PhysicalConnector} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalConnector} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public void deletePhysicalConnectors(Equipment equipment,
      Collection<PhysicalConnector> physicalConnectors)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Delete the {@link EquipmentHolder}(s) in the WEM inventory system.
   * 
   * @param equipment
   *          the {@link Equipment} the {@link EquipmentHolder}(s) to delete
   *          belong to
   * @param equipmentHolders
   *          a {@link java.util.Collection} of {@link EquipmentHolder} to
   *          delete
   * @throws TransientObjectException
   *           if the {@link EquipmentHolder} argument is null
   * @throws DeletedObjectException
   *           if the {@link EquipmentHolder} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public void deleteEquipmentHolders(Equipment equipment,
      Collection<EquipmentHolder> equipmentHolders)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Delete the {@link PhysicalPort}(s) in the WEM inventory system.
   * 
   * @param equipment
   *          the {@link Equipment} the {@link PhysicalPort}(s) to delete
   *          belong to
   * @param physicalPorts
   *          a {@link java.util.Collection} of {@link PhysicalPort} to delete
   * @throws TransientObjectException
   *           if the {@link PhysicalPort} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalPort} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public void deletePhysicalPorts(Equipment equipment,
      Collection<PhysicalPort> physicalPorts)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Delete the {@link PhysicalDevice}(s) in the WEM inventory system.
   * 
   * @param physicalDevices
   *          a {@link java.util.Collection} of {@link PhysicalDevice} to delete
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public void deletePhysicalDevices(Collection<PhysicalDevice> physicalDevices)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  // -----------------------------------------------------------------
  // Retrieve Methods
  // -----------------------------------------------------------------

  /**
   * Get a list of all {@link EquipmentSpecification} that can be created
   * 
   * @return a {@link java.util.List} of {@link EquipmentSpecification}
   * @throws ValidationException
   * 
   */
  public List<EquipmentSpecification> getAllEquipmentSpecifications()
      throws ValidationException;

  /**
   * Get a list of all {@link PhysicalDeviceSpecification} that can be created
   * 
   * @return a {@link java.util.List} of {@link PhysicalDeviceSpecification}
   * @throws ValidationException
   * 
   */
  public List<PhysicalDeviceSpecification> getAllPhysicalDeviceSpecifications()
      throws ValidationException;

  /**
   * Get a list of all {@link EquipmentHolderSpecification} that can be created
   * 
   * @return a {@link java.util.List} of {@link EquipmentHolderSpecification}
   * @throws ValidationException
   * 
   */
  public List<EquipmentHolderSpecification> getAllEquipmentHolderSpecifications()
      throws ValidationException;

  /**
   * Find any {@link Equipment} based on the {@link EquipmentSearchCriteria}
   * passed in to this method.
   * 
   * @param searchCriteria
   *          the {@link EquipmentSearchCriteria} used to query against the WEM
   *          inventory system.
   * @return a {@link java.util.List} of {@link Equipment} found against the
   *         {@link EquipmentSearchCriteria}
   * @throws ValidationException
   *           if a validation error occurs
   * 
   */
  public List<Equipment> findEquipment(EquipmentSearchCriteria searchCriteria)
      throws ValidationException;

  /**
   * Find any {@link EquipmentHolder} based on the
   * {@link EquipmentHolderSearchCriteria} passed in to this method.
   * 
   * @param searchCriteria
   *          the {@link EquipmentHolderSearchCriteria} used to query against the
   *          WEM inventory system.
   * @return a {@link java.util.List} of {@link EquipmentHolder} that were found
   *         when querying the WEM inventory
   * @throws ValidationException
   *           if a validation error occurs
   * 
   */
  public List<EquipmentHolder> findEquipmentHolders(
      EquipmentHolderSearchCriteria searchCriteria)
          throws ValidationException;

  /**
   * Find any {@link PhysicalDevice} based on the
   * {@link PhysicalDeviceSearchCriteria} passed in to this method.
   * 
   * @param searchCriteria
   *          the {@link PhysicalDeviceSearchCriteria} used to query against the
   *          WEM inventory system.
   * @return a {@link java.util.List} of {@link PhysicalDevice} that were found
   *          when querying the WEM inventory
   * @throws ValidationException
   *           if a validation error occurs
   * 
   */
  public List<PhysicalDevice> findPhysicalDevices(
      PhysicalDeviceSearchCriteria searchCriteria)
          throws ValidationException;

  // -----------------------------------------------------------------
  // Relationship Methods
  // -----------------------------------------------------------------

  /**
   * Add {@link Equipment} to the specified {@link EquipmentHolder}
   * 
   * @param equipmentHolder
   *          the {@link EquipmentHolder} to add the {@link Equipment} to
   * @param equipment
   *          the {@link Equipment} to add to the {@link EquipmentHolder}
   * @return the assigned {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public Equipment addEquipmentToEquipmentHolders(EquipmentHolder equipmentHolder,
      Equipment equipment)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Add {@link Equipment} to the specified {@link EquipmentHolder}
   * 
   * @param equipmentHolder
   *          the {@link EquipmentHolder} to add the {@link Equipment}
   * @param equipment
   *          the {@link Equipment} to add to the {@link EquipmentHolder}
   * @param validateRel
   *          true to check that the holder's specification allows the equipment's specification
   * @return the assigned {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public Equipment addEquipmentToEquipmentHolders(EquipmentHolder equipmentHolder,
      Equipment equipment,
      boolean validateRel)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Add {@link Equipment} to the {@link Equipment} group
   * 
   * @param parentEquipment
   *          the {@link Equipment} group to add the {@link Equipment} to
   * @param equipment
   *          the {@link Equipment} to add to the {@link Equipment} group
   * @return the assigned {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public Equipment addEquipmentToEquipment(Equipment parentEquipment,
      Equipment equipment)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Add {@link Equipment} to the parent {@link Equipment} by using the provide
   * {@link EquipmentEquipmentRel}s to define the parent equipment
   * 
   * @param equipmentRels
   *          {@link EquipmentEquipmentRel}
   * @return a {@link java.util.List} of {@link EquipmentEquipmentRel}
   * @throws TransientObjectException
   * @throws DeletedObjectException
   * @throws ValidationException
   */
  public List<EquipmentEquipmentRel> addEquipmentToEquipment(Collection<EquipmentEquipmentRel> equipmentRels)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  /**
   * Add {@link Equipment} to the {@link PhysicalDevice}
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} to add the {@link Equipment} to
   * @param equipment
   *          a {@link java.util.List} of {@link Equipment} to add to the
   *          {@link PhysicalDevice}
   * @return the {@link PhysicalDevice} the {@link Equipment} was added to
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public PhysicalDevice addEquipmentToPhysicalDevice(
      PhysicalDevice physicalDevice,
      List<Equipment> equipment)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Create {@link PhysicalPort}(s) on a {@link PhysicalDevice}
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} the {@link PhysicalPort} will belong to
   * @param physicalPorts
   *          a {@link java.util.List} of {@link PhysicalPort}
   * @return a {@link java.util.List} of the created {@link PhysicalPort}
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalPort> createPhysicalPorts(PhysicalDevice physicalDevice,
      List<PhysicalPort> physicalPorts)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Create {@link PhysicalConnector}(s) on a {@link PhysicalDevice}
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} the {@link PhysicalConnector} will
   *          belong to
   * @param physicalConnectors
   *          a {@link java.util.List} of {@link PhysicalConnector}
   * @return a {@link java.util.List} of the created {@link PhysicalConnector}
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalConnector> createPhysicalConnectors(PhysicalDevice physicalDevice,
      List<PhysicalConnector> physicalConnectors)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Create {@link PhysicalConnector}(s) on a {@link Equipment} group
   * 
   * @param equipment
   *          the {@link Equipment} the {@link PhysicalConnector} will belong to
   * @param physicalConnectors
   *          a {@link java.util.List} of {@link PhysicalConnector}
   * @return a {@link java.util.List} of the created {@link PhysicalConnector}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalConnector> createPhysicalConnectors(Equipment equipment,
      List<PhysicalConnector> physicalConnectors)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Remove the {@link Equipment}(s) from the hardware they are placed in.
   * 
   * @param equipment
   *          the {@link Equipment} to remove
   * @return a {@link java.util.List} of the detached {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> removeEquipmentFromHardware(
      Collection<Equipment> equipment)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Remove the {@link Equipment}(s) from the {@link PhysicalDevice}
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} to remove the {@link Equipment} from
   * @param equipment
   *          a {@link java.util.Collection} of {@link Equipment} to remove
   * @return the {@link PhysicalDevice} the {@link Equipment} was removed from
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public PhysicalDevice removeEquipmentFromPhysicalDevice(
      PhysicalDevice physicalDevice,
      Collection<Equipment> equipment)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Delete {@link PhysicalPort}(s) existing on a {@link PhysicalDevice}
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} the {@link PhysicalPort} is on
   * @param physicalPorts
   *          a {@link java.util.Collection} of {@link PhysicalPort} to delete
   * @return the modified {@link PhysicalDevice} from which the
   *          {@link PhysicalPort}s are deleted
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public PhysicalDevice deletePhysicalPorts(PhysicalDevice physicalDevice,
      Collection<PhysicalPort> physicalPorts)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Delete {@link PhysicalConnector}(s) existing on a {@link PhysicalDevice}
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} the {@link PhysicalConnector} is on
   * @param physicalConnectors
   *          a {@link java.util.Collection} of {@link PhysicalConnector} to delete
   * @return the modified {@link PhysicalDevice} from which the
   *          {@link PhysicalConnector}s are deleted
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public PhysicalDevice deletePhysicalConnectors(
      PhysicalDevice physicalDevice,
      Collection<PhysicalConnector> physicalConnectors)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Add {@link PhysicalDevice}(s) to the <code>physicalDevice</code>
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} to add to
   * @param physicalDevices
   *          a {@link java.util.List} of {@link PhysicalDevice} to add
   * @return the modified {@link PhysicalDevice} to which the source
   *          {@link PhysicalDevice} are added
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public PhysicalDevice addPhysicalDevicesToPhysicalDevice(
      PhysicalDevice physicalDevice,
      List<PhysicalDevice> physicalDevices)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Remove {@link PhysicalDevice}(s) from the <code>physicalDevice</code>
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} to remove from
   * @param physicalDevices
   *          a {@link java.util.Collection} of {@link PhysicalDevice} to remove
   * @return the modified {@link PhysicalDevice} from which the source
   *          {@link PhysicalDevice} are removed
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public PhysicalDevice removePhysicalDevicesFromPhysicalDevice(
      PhysicalDevice physicalDevice,
      Collection<PhysicalDevice> physicalDevices)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Update any {@link PhysicalPort}(s) existing on a {@link PhysicalDevice}
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} the {@link PhysicalPort} is on
   * @param physicalPorts
   *          a {@link java.util.Collection} of {@link PhysicalPort} to update
   * @return a {@link java.util.List} of the updated {@link PhysicalPort}
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalPort> updatePhysicalPorts(
      PhysicalDevice physicalDevice,
      Collection<PhysicalPort> physicalPorts)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Update any {@link PhysicalConnector}(s) existing on a {@link PhysicalDevice}
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} the {@link PhysicalConnector} is on
   * @param physicalConnectors
   *          a {@link java.util.Collection} of {@link PhysicalConnector} to update
   * @return a {@link java.util.List} of the updated {@link PhysicalConnector}
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalConnector> updatePhysicalConnectors(
      PhysicalDevice physicalDevice,
      Collection<PhysicalConnector> physicalConnectors)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  // -----------------------------------------------------------------
  // Copy/Move Methods
  // -----------------------------------------------------------------

  /**
   * Creates one or more copies of the specified {@link Equipment}. Assuming
   * that the {@link Equipment} has child components, then any child component
   * located under the {@link Equipment} should be copied as well.
   * 
   * @param equipment
   *          the {@link Equipment} to copy
   * @param numberOfCopies
   *          the number of copies to create
   * @return a {@link java.util.List} of {@link Equipment} that represent the
   *         copy items created by this action
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> copyEquipment(Collection<Equipment> equipment,
      int numberOfCopies)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Creates one or more copies of the specified {@link Equipment} located under
   * the input {@link EquipmentHolder}. Assuming that the {@link Equipment} has
   * child components, then any child component located under the
   * {@link Equipment} should be copied as well.
   * 
   * @param equipment
   *          the {@link Equipment} to copy
   * @param numberOfCopies
   *          the number of copies to create
   * @param equipmentHolder
   *          the {@link EquipmentHolder} the {@link Equipment} will be copied
   *          into
   * @return a {@link java.util.List} of {@link Equipment} that represent the
   *         copy items created by this action
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> copyEquipment(Collection<Equipment> equipment,
      int numberOfCopies,
      EquipmentHolder equipmentHolder)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Creates one or more copies of the specified {@link Equipment} located under
   * the input {@link GeographicPlace}. Assuming that the {@link Equipment} has
   * child components, then any child component located under the
   * {@link Equipment} group should be copied as well.
   * 
   * @param equipment
   *          the {@link Equipment} to copy
   * @param numberOfCopies
   *          the number of copies to create
   * @param place
   *          the {@link GeographicPlace} the {@link Equipment} will be copied to
   * @return a {@link java.util.List} of {@link Equipment} that represent the
   *         copy items created by this action
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> copyEquipment(Collection<Equipment> equipment,
      int numberOfCopies,
      GeographicPlace place)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Creates one or more copies of the specified {@link Equipment} as a child
   * component in the input {@link Equipment}. Assuming that the
   * {@link Equipment} has child components, then any child component located
   * under the {@link Equipment} group should be copied as well.
   * 
   * @param equipment
   *          the {@link Equipment} to copy
   * @param numberOfCopies
   *          the number of copies to create
   * @param parentEquipment
   *          the parent {@link Equipment} the {@link Equipment} will be copied
   *          into
   * @return a {@link java.util.List} of {@link Equipment} that represent the
   *         copy items created by this action
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> copyEquipment(Collection<Equipment> equipment,
      int numberOfCopies,
      Equipment parentEquipment)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Find any {@link PhysicalConnector} based on the
   * {@link PhysicalConnectorSearchCriteria} passed in to this method.
   * 
   * @param searchCriteria
   *          the {@link PhysicalConnectorSearchCriteria} used to query against
   *          the WEM inventory system.
   * @return a {@link java.util.List} of {@link PhysicalConnector} that were
   *          found when querying the WEM inventory
   * @throws ValidationException
   *           if a validation error occurs
   * 
   */
  public List<PhysicalConnector> findPhysicalConnectors(
      PhysicalConnectorSearchCriteria searchCriteria)
          throws ValidationException;

  /**
   * Find any {@link PhysicalPort} based on the
   * {@link PhysicalPortSearchCriteria} passed in to this method.
   * 
   * @param searchCriteria
   *          the {@link PhysicalPortSearchCriteria} used to query against the
   *          WEM inventory system.
   * @return a {@link java.util.List} of {@link PhysicalPort} that were found
   *          when querying the WEM inventory
   * @throws ValidationException
   *           if a validation error occurs
   * 
   */
  public List<PhysicalPort> findPhysicalPorts(
      PhysicalPortSearchCriteria searchCriteria)
          throws ValidationException;

  /**
   * Find any {@link Equipment} that is a child of the specified
   * {@link Equipment}
   * 
   * @param equipment
   *          the {@link Equipment} to find children for
   * @return a {@link java.util.List} of {@link Equipment} found as children to
   *         the input {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> getEquipmentDown(Equipment equipment)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  /**
   * Find the parent {@link Equipment} that the specified {@link Equipment} is
   * resting under.
   * 
   * @param equipment
   *          the {@link Equipment} to work against
   * @return a {@link java.util.List} of {@link Equipment} found above the
   *         input {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> getEquipmentUp(Equipment equipment)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  /**
   * Given a collection of equipment, return the list of top level equipments
   * within their parent hierarchy.
   * 
   * @param equipment
   *          a collection of equipment
   * @return a list of top level equipments
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> getTopLevelEquipment(
      Collection<Equipment> equipment)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Find any parent {@link PhysicalDevice} located above the specified
   * {@link PhysicalDevice}
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} to start from
   * @return a {@link java.util.List} of {@link PhysicalDevice}(s) found as
   *         parents to the input {@link PhysicalDevice}
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalDevice> getPhysicalDevicesUp(
      PhysicalDevice physicalDevice)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Find any child {@link PhysicalDevice} located under the specified
   * {@link PhysicalDevice}
   * 
   * @param physicalDevice
   *          the {@link PhysicalDevice} to find children for
   * @return a {@link java.util.List} of {@link PhysicalDevice}(s) found as
   *         children to the input {@link PhysicalDevice}
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalDevice> getPhysicalDevicesDown(
      PhysicalDevice physicalDevice)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Moves the {@link Equipment} into the {@link GeographicPlace}
   * 
   * @param equipment
   *          the {@link Equipment} to move
   * @param place
   *          the {@link GeographicPlace} the {@link Equipment} should be moved
   *          to
   * @return the moved {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> moveEquipment(Collection<Equipment> equipment,
      GeographicPlace place)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Moves the {@link Equipment} into the {@link EquipmentHolder} as a child
   * component
   * 
   * @param equipment
   *          the {@link Equipment} to move
   * @param equipmentHolder
   *          the {@link EquipmentHolder} to move to
   * @return the moved {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> moveEquipment(Collection<Equipment> equipment,
      EquipmentHolder equipmentHolder)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Moves the {@link Equipment} into the parent {@link Equipment} as a child
   * component
   * 
   * @param equipment
   *          the {@link Equipment} to move
   * @param parentEquipment
   *          the parent {@link Equipment} to move to
   * @return the moved {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> moveEquipment(Collection<Equipment> equipment,
      Equipment parentEquipment)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * Copies the {@link PhysicalDevice}
   * 
   * @param physicalDevices
   *          the {@link PhysicalDevice}s to copy
   * @return the copied {@link PhysicalDevice}s
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalDevice> copyPhysicalDevices(Collection<PhysicalDevice> physicalDevices)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  /**
   * Copies the {@link PhysicalDevice} down into the
   * <code>parentPhysicalDevice</code>
   * 
   * @param physicalDevices
   *          the {@link PhysicalDevice}s to copy
   * @param parentPhysicalDevice
   *          the {@link PhysicalDevice} the {@link PhysicalDevice}s are being
   *          copied into
   * @return the copied {@link PhysicalDevice}
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalDevice> copyPhysicalDevices(List<PhysicalDevice> physicalDevices,
      PhysicalDevice parentPhysicalDevice)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  // -----------------------------------------------------------------
  // Status Methods
  // -----------------------------------------------------------------

  /**
   * Activate the input {@link Equipment}
   * 
   * @param equipment
   *          the {@link Equipment} to activate
   * @return the activated {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> activateEquipment(Collection<Equipment> equipment)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  /**
   * Deactivate the input {@link Equipment}. If the {@link Equipment} has child
   * components, then all children of the {@link Equipment} should be
   * deactivated as well.
   * 
   * @param equipment
   *          the {@link Equipment} to deactivate
   * @return the deactivated {@link Equipment}
   * @throws TransientObjectException
   *           if the {@link Equipment} argument is null
   * @throws DeletedObjectException
   *           if the {@link Equipment} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<Equipment> deactivateEquipment(Collection<Equipment> equipment)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  /**
   * Activates the input {@link PhysicalDevice}
   * 
   * @param physicalDevices
   *          the {@link PhysicalDevice} to activate
   * @return the activated {@link PhysicalDevice}
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalDevice> activatePhysicalDevices(
      Collection<PhysicalDevice> physicalDevices)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  /**
   * De-activates the input {@link PhysicalDevice}
   * 
   * @param physicalDevices
   *          the {@link PhysicalDevice} to deactivate
   * @return the deactivated {@link PhysicalDevice}
   * @throws TransientObjectException
   *           if the {@link PhysicalDevice} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalDevice} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public List<PhysicalDevice> deactivatePhysicalDevices(
      Collection<PhysicalDevice> physicalDevices)
          throws TransientObjectException,
          DeletedObjectException,
          ValidationException;

  // -----------------------------------------------------------------
  // Misc Methods
  // -----------------------------------------------------------------

  /**
   * Update {@link EquipmentEquipmentRel}
   * 
   * @param equipmentRels
   *          a collection of {@link EquipmentEquipmentRel} to be updated
   * @return a {@link java.util.List} of the updated {@link EquipmentEquipmentRel}
   * @throws TransientObjectException
   * @throws DeletedObjectException
   * @throws ValidationException
   */
  public List<EquipmentEquipmentRel> updateEquipmentToEquipment(Collection<EquipmentEquipmentRel> equipmentRels)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  /**
   * Get the representative {@link Resource} found that marks the node position
   * based on the input {@link PhysicalResource}.
   * 
   * @param physicalResource
   *          {@link PhysicalResource} object to start the parent search
   * @return {@link Resource} found for the node position, or null
   * @throws TransientObjectException
   *           if the {@link PhysicalResource} argument is null
   * @throws DeletedObjectException
   *           if the {@link PhysicalResource} argument is a soft deleted
   * @throws ValidationException
   * 
   */
  public Resource getNodeResource(PhysicalResource physicalResource)
      throws TransientObjectException,
      DeletedObjectException,
      ValidationException;

  // --------------------------------------
  // Business Interaction Methods
  // -------------------------------------

  /**
   * Complete the {@link Equipment} for a create operation
   * 
   * @param equipment
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeCreate(final Equipment equipment)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link PhysicalDevice} for a create operation
   * 
   * @param physicalDevice
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeCreate(final PhysicalDevice physicalDevice)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link PhysicalPort} for a create operation
   * 
   * @param physicalPort
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeCreate(final PhysicalPort physicalPort)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link PhysicalConnector} for a create operation
   * 
   * @param physicalConnector
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeCreate(final PhysicalConnector physicalConnector)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link EquipmentEquipmentRel} for a create operation
   * 
   * @param equipmentRel
   * @param params
   *          additional parameters needed to complete the relationship
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeCreate(final EquipmentEquipmentRel equipmentRel,
      final Map<String, Object> params)
          throws BusinessInteractionCompleteException,
          ValidationException;

  /**
   * Complete the {@link EquipmentHolderEquipmentRel} for a create operation
   * 
   * @param equipmentHolderRel
   * @param params
   *          additional parameters needed to complete the relationship
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeCreate(final EquipmentHolderEquipmentRel equipmentHolderRel,
      final Map<String, Object> params)
          throws BusinessInteractionCompleteException,
          ValidationException;

  /**
   * Complete the {@link PhysicalDeviceEquipmentRel} for a create operation
   * 
   * @param physicalDeviceRel
   * @param params
   *          additional parameters needed to complete the relationship
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeCreate(final PhysicalDeviceEquipmentRel physicalDeviceRel,
      final Map<String, Object> params)
          throws BusinessInteractionCompleteException,
          ValidationException;

  /**
   * Complete the {@link PhysicalDevicePhysicalDeviceRel} for a create
   * operation
   * 
   * @param physicalDeviceRel
   * @param params
   *          additional parameters needed to complete the relationship
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeCreate(final PhysicalDevicePhysicalDeviceRel physicalDeviceRel,
      final Map<String, Object> params)
          throws BusinessInteractionCompleteException,
          ValidationException;

  /**
   * Complete the {@link Equipment} for a delete operation
   * 
   * @param equipment
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeDelete(final Equipment equipment)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link PhysicalDevice} for a delete operation
   * 
   * @param physicalDevice
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeDelete(final PhysicalDevice physicalDevice)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link PhysicalPort} for a delete operation
   * 
   * @param physicalPort
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeDelete(final PhysicalPort physicalPort)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link PhysicalConnector} for a delete operation
   * 
   * @param physicalConnector
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeDelete(final PhysicalConnector physicalConnector)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link EquipmentEquipmentRel} for a delete operation
   * 
   * @param equipmentRel
   * @param params
   *          additional parameters needed to complete the relationship
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeDelete(final EquipmentEquipmentRel equipmentRel,
      final Map<String, Object> params)
          throws BusinessInteractionCompleteException,
          ValidationException;

  /**
   * Complete the {@link EquipmentHolderEquipmentRel} for a delete operation
   * 
   * @param equipmentHolderRel
   * @param params
   *          additional parameters needed to complete the relationship
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeDelete(final EquipmentHolderEquipmentRel equipmentHolderRel,
      final Map<String, Object> params)
          throws BusinessInteractionCompleteException,
          ValidationException;

  /**
   * Complete the {@link PhysicalDeviceEquipmentRel} for a delete operation
   * 
   * @param physicalDeviceRel
   * @param params
   *          additional parameters needed to complete the relationship
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeDelete(final PhysicalDeviceEquipmentRel physicalDeviceRel,
      final Map<String, Object> params)
          throws BusinessInteractionCompleteException,
          ValidationException;

  /**
   * Complete the {@link PhysicalDevicePhysicalDeviceRel} for a delete
   * operation
   * 
   * @param physicalDeviceRel
   * @param params
   *          additional parameters needed to complete the relationship
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeDelete(final PhysicalDevicePhysicalDeviceRel physicalDeviceRel,
      final Map<String, Object> params)
          throws BusinessInteractionCompleteException,
          ValidationException;

  /**
   * Complete the {@link Equipment} for an update operation
   * 
   * @param equipment
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeUpdate(final Equipment equipment)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link PhysicalDevice} for an update operation
   * 
   * @param physicalDevice
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeUpdate(final PhysicalDevice physicalDevice)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link PhysicalPort} for an update operation
   * 
   * @param physicalPort
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeUpdate(final PhysicalPort physicalPort)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Complete the {@link PhysicalConnector} for an update operation
   * 
   * @param physicalConnector
   * 
   * @throws BusinessInteractionCompleteException
   * @throws ValidationException
   */
  public void completeUpdate(final PhysicalConnector physicalConnector)
      throws BusinessInteractionCompleteException,
      ValidationException;

  /**
   * Create a new {@link ExtendedEquipmentSearchCriteria}
   * 
   * @return a new {@link ExtendedEquipmentSearchCriteria}
   */
  public ExtendedEquipmentSearchCriteria makeExtendedEquipmentSearchCriteria();

  /**
   * Create a new {@link ExtendedPhysicalDeviceSearchCriteria}
   * 
   * @return a new {@link ExtendedPhysicalDeviceSearchCriteria}
   */
  public ExtendedPhysicalDeviceSearchCriteria makeExtendedPhysicalDeviceSearchCriteria();
}
