/*
 * Validates and carries out deletion of equipment, physical devices, and their ports, connectors
 * and holders, and also checks whether equipment and devices may be deactivated. The public delete
 * methods for equipment, devices, holders, ports and connectors first call init to clear the
 * deactivating flag. Each then attaches or refreshes its inputs and runs a validate step that
 * records errors through the feedback provider. It returns early when
 * FeedbackProviderImpl.hasErrors() reports any, and only then does a process step remove related
 * records and the entities. Equipment and device deletion also covers every item below the
 * supplied ones, gathered first into a flat list for validation and a map from each supplied item
 * to its downs for processing. The completeDelete overloads rerun the delete checks with the
 * business interaction context cleared and then switch back to the saved one.
 */
package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalJumperPhysicalPortRel;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class EquipmentDeleter extends EquipmentMaintainer 
{

  /**
   * Selects the message key used when an active consumer is found: deactivate wording when true,
   * delete wording otherwise. It is set by the two validateDeactivate methods and cleared by init.
   * Otherwise it keeps whatever the previous call on this instance left.
   */
  private boolean deactivating;

  /**
   * Deletes the supplied equipment together with all equipment below each one. The whole tree is
   * validated before anything is removed, so one blocked child, such as an active consumer on a
   * port several levels down, stops the deletion of every supplied item.
   */
  public void deleteEquipment(Collection<Equipment> colEquipment)
                              throws ValidationException {
    // Clears the deactivating flag so consumer errors use the delete messages even if a deactivate
    // check ran earlier on this instance.
    init();

    // An empty or missing collection is reported through validationException, with an
    // IllegalArgumentException as the cause.
    if (Utils.isEmpty(colEquipment)) {
      log.validationException("equipment.equipmentListIsNull",
                             new IllegalArgumentException(), new Object[0]);
    }

    // Later steps work on the collection returned by attach, not on the caller's collection.
    colEquipment = attach(colEquipment);
    // A duplicate id is recorded as an error and ends the call at the check below, before any
    // downs are looked up.
    validateDuplicateIds(colEquipment,
                        "equipment.idDuplicated", "Equipment");
    if (FeedbackProviderImpl.hasErrors())
      return;

    // Process each of the supplied equipment
    // Must check for all down!!
    Map<Equipment, List<Equipment>> eqMap =
      new HashMap<Equipment, List<Equipment>>();
    List<Equipment> eqList = new ArrayList<Equipment>();
    // Example: supplied A with downs B and C, and D with none, gives eqList [A, B, C, D] for
    // validation. It gives eqMap {A: [B, C], D: whatever getEquipmentDown returned}, and
    // processing skips an empty or null entry.
    for (Equipment eq : colEquipment) {
      eqList.add(eq);
      List<Equipment> childEqList = getEquipmentManager().getEquipmentDown(eq);
      if (!Utils.isEmpty(childEqList))
        eqList.addAll(childEqList);
      eqMap.put(eq, childEqList);
    }

    // Validate deletion
    validateDeleteEquipment(eqList);
    if (FeedbackProviderImpl.hasErrors())
      return;

    // Process deletion
    processDeleteEquipment(eqMap);
  }

  /**
   * Records a validation error for each blocker in the given flat list: active consumers or
   * configuration references on the equipment, its ports and its connectors; active consumers on
   * its holders; and related network nodes. Checking does not stop at the first error; callers
   * read hasErrors afterwards. Deactivation checks use this method too, and there the deactivating
   * flag changes only the consumer messages.
   */
  private void validateDeleteEquipment(Collection<Equipment> equipment)
                                       throws ValidationException {

    // Validate active consumers on equipment are not deleted
    validateActiveConsumers(equipment);
    validateActiveConfigurationReferences(ActionType.DELETE, (Collection)equipment);

    for (Equipment eq : equipment) {
      // Cannot delete if physical port involved in connectivity
      // or if physical port referenced in configuration
      if (!Utils.isEmpty(eq.getPhysicalPorts())) {
        validateActiveConsumers(eq.getPhysicalPorts());
        validateActiveConfigurationReferences(ActionType.DELETE, eq.getPhysicalPorts());
      }
      // Cannot delete if physical connector involved in connectivity
      // or if physical connector referenced in configuration
      if (!Utils.isEmpty(eq.getPhysicalConnectors())) {
        validateActiveConsumers(eq.getPhysicalConnectors());
        validateActiveConfigurationReferences(ActionType.DELETE, eq.getPhysicalConnectors());
      }
      // Cannot delete if equipment holder has active consumers
      if (!Utils.isEmpty(eq.getEquipmentHolders())) {
        validateActiveConsumers(eq.getEquipmentHolders());
      }
      // Cannot delete if equipment used by resource inventory for network nodes
      if (!Utils.isEmpty(eq.getNetworkNodes())) {
        // This error uses the delete message whatever the deactivating flag holds.
        log.validationError("equipment.deleteEquipmentRelatedNetworkNodes",
                            new Object[] {eq.getDisplayInfo()});
      }
    }
  }

  /**
   * Deletes each supplied equipment and then its downs, in the key order of the HashMap. It
   * gathers device interface mappings along the way and unmaps them all once at the end. Mappings
   * are queried before each item is deleted. If inBiContext returns true for an item that has
   * mappings, the method returns at once: later items are not deleted and the collected set is not
   * unmapped.
   */
  private void processDeleteEquipment(Map<Equipment, List<Equipment>> eqMap)
                                      throws ValidationException {

    // A set, so a mapping returned for more than one equipment is unmapped only once.
    Set<DeviceInterfaceMappable> dimSet = new HashSet<DeviceInterfaceMappable>();
    // Process 1st equipment in map (top level) and all down
    for (Equipment eq : eqMap.keySet()) {

      // An equipment can already be deleted here when it was also a down of another supplied item
      // processed earlier; skipping it keeps it from being processed twice.
      if (isDeleted(eq))
        continue;

      // Logical connection record must be removed
      List<Equipment> eqList = new ArrayList<Equipment>();
      eqList.add(eq);
      List<DeviceInterfaceMappable> dimList =
        null;
      // The result of this single-item query also decides below whether each down is queried on
      // its own.
      dimList = getLogicalDeviceManager().getEquipmentMappings(eqList);
      if (!Utils.isEmpty(dimList)) {
        if (inBiContext(eq.getDisplayInfo()))
          return;
        dimSet.addAll(dimList);
      }

      processDeleteEquipment(eq);

      List<Equipment> eqDownList = eqMap.get(eq);
      if (Utils.isEmpty(eqDownList))
        continue;

      // Process all the downs of the supplied equipment
      for (Equipment eqDown : eqDownList) {

        // Logical connection record must be removed
        // Only if not already gathered in process delete of parent equipment
        if (Utils.isEmpty(dimList)) {
          List<Equipment> eqDwnList = new ArrayList<Equipment>();
          eqDwnList.add(eqDown);
          List<DeviceInterfaceMappable> dimDwnList =
            null;
          dimDwnList = getLogicalDeviceManager().getEquipmentMappings(eqDwnList);
          if (!Utils.isEmpty(dimDwnList)) {
            if (inBiContext(eqDown.getDisplayInfo()))
              return;
            dimSet.addAll(dimDwnList);
          }
        }

        // Each down goes through the same single-equipment deletion, which skips any down already
        // deleted.
        processDeleteEquipment(eqDown);
      }
    }

    // Unmapping runs once, after every equipment in the map has been processed.
    if (!Utils.isEmpty(dimSet)) {

      // Unmap Physical Ports/Connectors and Device Interfaces
      processUnmapPhysicalPortsAndConnectors(dimSet);
    }
  }

  /**
   * Removes the records that hang off one equipment, then the equipment itself. In order: custom
   * involvements, inventory group references, jumpers on its ports, configuration references and
   * consumers of its connectors and ports, its physical device relation, its parent relation, and
   * its parent holder relations. The holder relations are removed only while a business
   * interaction is in context. The equipment is deleted last, after these related records.
   */
  private void processDeleteEquipment(Equipment eq)
                                      throws ValidationException {

    // Guards callers that pass an equipment already removed in this pass.
    if (isDeleted(eq))
      return;

    InventoryGroupManager invGroupMgr = PersistenceHelper.makeInventoryGroupManager();

    // Custom involvements on this equipment must be deleted
    List<Equipment> eqList = new ArrayList<Equipment>(1);
    eqList.add(eq);
    // deleteCustomInvolvements takes a collection, so the single equipment is wrapped in a
    // one-element list.
    deleteCustomInvolvements(eqList);

    // Remove the references from inventory groups to this equipment
    invGroupMgr.deleteInvGroupRefsForResource(eq);

    deletePhysicalJumpers(eq.getPhysicalPorts());

    // Configuration references to Physical Connectors and Physical Ports
    // must be deleted or unreferenced
    deleteAllConfigurationReferences(eq.getPhysicalConnectors());
    deleteAllConfigurationReferences(eq.getPhysicalPorts());

    // ResourceInstance records (consumable resources) must be deleted
    deleteConsumers(eq.getPhysicalConnectors());
    deleteConsumers(eq.getPhysicalPorts());

    // The physical device record for this equipment record must be deleted
    if (eq.getPhysicalDevice() != null)
      deleteEntity(eq.getPhysicalDevice());

    // The parent relation record for this equipment record must be deleted
    if (eq.getParentEquipment() != null)
      deleteEntity(eq.getParentEquipment());

    // The EquipmentHolderEquipmentRel records for this equipment must be deleted
    if (UserEnvironmentFactory.getBusinessInteraction() != null &&
       eq.getParentEquipmentHolders() != null)
     deleteEntity(eq.getParentEquipmentHolders());

    deleteEntity(eq);
  }

  /**
   * Deletes the listed ports from one equipment, then marks the equipment dirty. The equipment is
   * refreshed and the ports attached only when present, so a null equipment or an empty list
   * reaches validation as given and is reported there. makeDirty is reached only when validation
   * recorded no errors.
   */
  public void deletePhysicalPorts(Equipment eq,
                                  Collection<PhysicalPort> ppList)
                                  throws ValidationException {
    init();

    if (eq != null)
      eq = refresh(eq);

    if (!Utils.isEmpty(ppList))
      ppList = attach(ppList);

    validateDeletePhysicalPorts(eq, ppList);
    if (FeedbackProviderImpl.hasErrors())
      return;

    processDeletePhysicalPorts(ppList);

    PersistenceHelper.makePersistenceManager().makeDirty(eq);
   }

  /**
   * Device variant of port validation. The device must exist, the shared port checks must pass and
   * every port must name this device as its owner. The min/max compliance check runs last, only
   * after all earlier checks passed.
   */
  private void validateDeletePhysicalPorts(PhysicalDevice pDevice,
                                           Collection<PhysicalPort> ppList)
                                           throws ValidationException {

    validatePhysicalDeviceExists(pDevice);

    validateDeletePhysicalPorts(ppList);
    // Returning here keeps the ownership loop from running over an empty list or one with
    // duplicate ids.
    if (FeedbackProviderImpl.hasErrors())
      return;

    for (PhysicalPort pp : ppList) {
      // A port with no device, or owned by a different device, is reported against this device;
      // all mismatches are recorded before the method returns.
      if (pp.getPhysicalDevice() == null ||
          !pp.getPhysicalDevice().equals(pDevice))
        log.validationError("equipment.invalidPortProvider",
                            new Object[] {pp.getDisplayInfo(), pDevice.getDisplayInfo()});
    }
    if (FeedbackProviderImpl.hasErrors())
      return;

    validateMinMaxCompliancePhysicalPorts(pDevice, ppList, true);
  }

  /**
   * Equipment variant, in the same order as the device variant, with ownership read from
   * getEquipment.
   */
  private void validateDeletePhysicalPorts(Equipment eq,
                                           Collection<PhysicalPort> ppList)
                                           throws ValidationException {

    validateEquipmentExists(eq);

    validateDeletePhysicalPorts(ppList);
    if (FeedbackProviderImpl.hasErrors())
      return;

    for (PhysicalPort pp : ppList) {
      if (pp.getEquipment() == null ||
          !pp.getEquipment().equals(eq))
        log.validationError("equipment.invalidPortProvider",
                            new Object[] {pp.getDisplayInfo(), eq.getDisplayInfo()});
    }
    if (FeedbackProviderImpl.hasErrors())
      return;

    validateMinMaxCompliancePhysicalPorts(eq, ppList, true);
  }

  /**
   * Holds the checks shared by every port deletion. The list must be non-empty and free of
   * duplicate ids, and each port must have no active consumers, configuration references or
   * related network nodes. The empty check only records an error; the method then returns at the
   * hasErrors check after validateDuplicateIds.
   */
  private void validateDeletePhysicalPorts(Collection<PhysicalPort> ppList)
                                           throws ValidationException {

    if (Utils.isEmpty(ppList))
      log.validationError("equipment.isNull",
                          new Object[] {"Collection<PhysicalPort>"});

    validateDuplicateIds(ppList,
                         "equipment.idDuplicated", "Physical port");
    if (FeedbackProviderImpl.hasErrors())
      return;

    // Supplied ports must have no active consumers
    validateActiveConsumers(ppList);
    // Physical port cannot be referenced by a config item
    validateActiveConfigurationReferences(ActionType.DELETE, (Collection)ppList);

    // Cannot delete if equipment used by resource inventory for network nodes
    for (PhysicalPort pport : ppList) {
      if (!Utils.isEmpty(pport.getNetworkNodes())) {
        log.validationError("equipment.deletePhysicalPortRelatedNetworkNodes",
                            new Object[] {pport.getDisplayInfo()});
      }
    }
  }

  /**
   * Clears what refers to the ports before deleting them: custom involvements, then the device
   * interface mappings of mapped ports, then jumpers. The ports are deleted only if no error has
   * been recorded by then.
   */
  private void processDeletePhysicalPorts(Collection<PhysicalPort> ppList)
                                          throws ValidationException {
    deleteCustomInvolvements(ppList);

    processUnmap(ppList);

    deletePhysicalJumpers(ppList);
    if (FeedbackProviderImpl.hasErrors())
      return;

    // The ports are passed as a new list rather than as the caller's collection.
    deleteEntity(new ArrayList<PhysicalPort>(ppList));
  }

  /**
   * Connector counterpart of deletePhysicalPorts for an equipment: refresh, attach, validate,
   * process, then makeDirty only on success.
   */
  public void deletePhysicalConnectors(Equipment eq,
                                       Collection<PhysicalConnector> pcList)
                                       throws ValidationException {
    init();

    if (eq != null)
      eq = refresh(eq);

    if (!Utils.isEmpty(pcList))
      pcList = attach(pcList);

    validateDeletePhysicalConnectors(eq, pcList);
    if (FeedbackProviderImpl.hasErrors())
      return;

    processDeletePhysicalConnectors(pcList);

    PersistenceHelper.makePersistenceManager().makeDirty(eq);
  }

  /**
   * Device variant of connector validation, in the same order as the port checks.
   */
  private void validateDeletePhysicalConnectors(PhysicalDevice pDevice,
                                            Collection<PhysicalConnector> pcList)
                                            throws ValidationException {

    validatePhysicalDeviceExists(pDevice);

    validateDeletePhysicalConnectors(pcList);
    if (FeedbackProviderImpl.hasErrors())
      return;

    for (PhysicalConnector pc : pcList) {
      if (pc.getPhysicalDevice() == null ||
          !pc.getPhysicalDevice().equals(pDevice))
        log.validationError("equipment.invalidConnectorProvider",
                            new Object[] {pc.getDisplayInfo(), pDevice.getDisplayInfo()});
    }
    if (FeedbackProviderImpl.hasErrors())
      return;

    validateMinMaxCompliancePhysicalConnectors(pDevice, pcList, true);
  }

  private void validateDeletePhysicalConnectors(Equipment eq,
                                                Collection<PhysicalConnector> pcList)
                                                throws ValidationException {

    validateEquipmentExists(eq);

    validateDeletePhysicalConnectors(pcList);
    if (FeedbackProviderImpl.hasErrors())
      return;

    for (PhysicalConnector pc : pcList) {
      if (pc.getEquipment() == null ||
          !pc.getEquipment().equals(eq))
        log.validationError("equipment.invalidConnectorProvider",
                            new Object[] {pc.getDisplayInfo(), eq.getDisplayInfo()});
    }
    if (FeedbackProviderImpl.hasErrors())
      return;

    validateMinMaxCompliancePhysicalConnectors(eq, pcList, true);
  }

  /**
   * Same list checks as for ports, except that network nodes are not checked for connectors.
   */
  private void validateDeletePhysicalConnectors(Collection<PhysicalConnector> pcList)
                                            throws ValidationException {

    if (Utils.isEmpty(pcList))
      log.validationError("equipment.isNull",
                          new Object[] {"Collection<PhysicalConnector>"});

    validateDuplicateIds(pcList,
                         "equipment.idDuplicated", "Physical connector");
    if (FeedbackProviderImpl.hasErrors())
      return;

    // Supplied connectors must not have active configuration
    // references or consumers
    validateActiveConsumers(pcList);
    validateActiveConfigurationReferences(ActionType.DELETE, (Collection)pcList);
  }

  /**
   * Connectors have no jumpers, so only custom involvements and mappings are cleared first. An
   * error recorded by then prevents the delete.
   */
  private void processDeletePhysicalConnectors(Collection<PhysicalConnector> pcList)
                                               throws ValidationException {
    deleteCustomInvolvements(pcList);

    processUnmap(pcList);
    if (FeedbackProviderImpl.hasErrors())
      return;

    deleteEntity(new ArrayList<PhysicalConnector>(pcList));
  }

  /**
   * Deletes holders from one equipment. Any equipment sitting in those holders, and everything
   * below it, is validated along with the holders and deleted before them.
   */
  public void deleteEquipmentHolders(Equipment eq,
                                     Collection<EquipmentHolder> eqhList)
                                     throws ValidationException {
    init();

    if (eq != null)
      eq = refresh(eq);

    if (!Utils.isEmpty(eqhList))
      eqhList = attach(eqhList);

    // The map pairs each child equipment found in a holder with its downs; it is null when
    // validation stopped early.
    Map<Equipment, List<Equipment>> eqMap = validateDeleteEquipmentHolders(eq, eqhList);
    if (FeedbackProviderImpl.hasErrors())
      return;

    processDeleteEquipmentHolders(eqhList, eqMap);
  }

  /**
   * First checks that the equipment exists, that the holder list is non-empty and free of
   * duplicate ids, the min/max holder counts, and active consumers on the holders. It returns null
   * at either hasErrors stop. It then gathers each holder's child equipment and that child's downs
   * and validates them as one set. The child-to-downs map is returned even if that last validation
   * recorded errors.
   */
  private Map<Equipment, List<Equipment>> validateDeleteEquipmentHolders(Equipment eq,
                                                                         Collection<EquipmentHolder> eqhList)
                                                                         throws ValidationException {

    validateEquipmentExists(eq);

    if (Utils.isEmpty(eqhList))
      log.validationError("equipment.equipmentHolderListIsNull", new Object[0]);

    validateDuplicateIds(eqhList,
                         "equipment.idDuplicated", "Equipment holder");
    if (FeedbackProviderImpl.hasErrors())
      return null;

    // Check minimum requirement
    validateMinMaxComplianceEquipmentHolders(eq, eqhList, true);


    // Supplied holders must not have active consumers
    validateActiveConsumers(eqhList);
    if (FeedbackProviderImpl.hasErrors())
      return null;

    // Check if children equipment for supplied holders
    // Build equipment collection from equipment holder rel records
    // Also save equipment with equipment down for later processing (if valid)
    Set<Equipment> eqSet = new HashSet<Equipment>();
    Map<Equipment, List<Equipment>> eqMap = new HashMap<Equipment, List<Equipment>>();
    for (EquipmentHolder eqh : eqhList) {

      // A null entry is recorded as an error and skipped, so the other holders are still examined.
      if (eqh == null) {
        log.validationError("equipment.isNull",
                            new Object[] {"EquipmentHolder"});
        continue;
      }
      if (eqh.getChildEquipment() != null) {
      EquipmentHolderEquipmentRel rel = eqh.getChildEquipment();
        // Set.add returns false for an equipment already gathered, as a child or as a down, so it
        // is neither queried nor used as a map key again. Example: once E with down F is seen, a
        // later holder whose child is F adds nothing. That leaves eqSet {E, F} and eqMap {E: [F]}.
        if (eqSet.add(rel.getEquipment())) {
          List<Equipment> eqList =
            getEquipmentManager().getEquipmentDown(rel.getEquipment());
            if (!Utils.isEmpty(eqList))
              eqSet.addAll(eqList);
          eqMap.put(rel.getEquipment(), eqList);
        }
      }
    }

    // Equipment validation runs only when some holder has child equipment.
    if (!Utils.isEmpty(eqSet)) {

        // Validate deletion of children equipment of supplied holders
        // and children of children (downs)
        validateDeleteEquipment(eqSet);
    }

    return eqMap;
  }

  /**
   * Children and their downs go first, then the custom involvements of the holders, then the
   * holders themselves.
   */
  private void processDeleteEquipmentHolders(Collection<EquipmentHolder> eqhList,
                                             Map<Equipment, List<Equipment>> eqMap)
                                             throws ValidationException {

    if (eqMap != null) {

      // Process deletion of children equipment of supplied holders
      // and children of children (downs)
      processDeleteEquipment(eqMap);
    }

    // Custom involvements on the supplied holders must be deleted
    deleteCustomInvolvements(eqhList);

    deleteEntity(new ArrayList<EquipmentHolder>(eqhList));
  }

  /**
   * Runs the device delete checks with the consumer messages switched to deactivate wording. It
   * does not call init, so the flag stays true until a delete method resets it.
   */
  public void validateDeactivatePhysicalDevices(Collection<PhysicalDevice> pdList)
                                                throws ValidationException {
    deactivating = true;
    validateDeletePhysicalDevices(pdList);
  }

  /**
   * Same as the device variant, for equipment; the flag also stays set after return.
   */
  public void validateDeactivateEquipment(Collection<Equipment> eqList)
                                          throws ValidationException {
    deactivating = true;
    validateDeleteEquipment(eqList);
  }

  /**
   * Device variant of connector deletion. It returns the refreshed device whether or not
   * validation passed, and marks it dirty only after the connectors are deleted.
   */
  public PhysicalDevice deletePhysicalConnectors(PhysicalDevice phDevice,
                                                 Collection<PhysicalConnector> physicalConnectors)
                                                 throws ValidationException {
    init();

    if (phDevice != null)
      phDevice = refresh(phDevice);

    if (!Utils.isEmpty(physicalConnectors))
      physicalConnectors = attach(physicalConnectors);

    validateDeletePhysicalConnectors(phDevice, physicalConnectors);
    if (FeedbackProviderImpl.hasErrors())
      return phDevice;

    processDeletePhysicalConnectors(physicalConnectors);

    PersistenceHelper.makePersistenceManager().makeDirty(phDevice);
    return phDevice;
  }

  /**
   * Deletes the supplied devices and every device below each of them, validating the whole flat
   * list before anything is removed, in the same shape as deleteEquipment.
   */
  public void deletePhysicalDevices(Collection<PhysicalDevice> phDevices)
                                    throws ValidationException {
    init();

    if (Utils.isEmpty(phDevices)) {
      log.validationException("equipment.physicalDeviceListIsNull",
                             new IllegalArgumentException(), new Object[0]);
    }

    phDevices = attach(phDevices);
    validateDuplicateIds(phDevices,
                        "equipment.idDuplicated", "physical device");
    if (FeedbackProviderImpl.hasErrors())
      return;


    // Process each of the supplied physical devices
    // Must check for all down!!
    List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();
    // Example: device P with downs Q and R gives pdList [P, Q, R] and pdMap {P: [Q, R]}.
    Map<PhysicalDevice, List<PhysicalDevice>> pdMap =
      new HashMap<PhysicalDevice, List<PhysicalDevice>>();
    for (PhysicalDevice pd : phDevices) {
      pdList.add(pd);
      List<PhysicalDevice> childPdList = getEquipmentManager().getPhysicalDevicesDown(pd);
      if (!Utils.isEmpty(childPdList))
        pdList.addAll(childPdList);
      pdMap.put(pd, childPdList);
    }

    // Validate deletion
    validateDeletePhysicalDevices(pdList);
    if (FeedbackProviderImpl.hasErrors())
      return;

    // Process deletion
    processDeletePhysicalDevices(pdMap);
  }

  /**
   * Records errors for active consumers and configuration references on each device and on its
   * connectors and ports, plus network node references on the device or its ports. Deactivation
   * checks and completeDelete(PhysicalDevice) use it as well.
   */
  private void validateDeletePhysicalDevices(Collection<PhysicalDevice> phDevices)
                                             throws ValidationException {

    // Validate active consumers on physical devices are not deleted
    validateActiveConsumers(phDevices);
    validateActiveConfigurationReferences(ActionType.DELETE, (Collection)phDevices);

    for (PhysicalDevice pDevice : phDevices) {

      // Cannot delete if physical connector involved in connectivity
      // or if physical connector referenced in configuration
      if (!Utils.isEmpty(pDevice.getPhysicalConnectors())) {
        validateActiveConsumers(pDevice.getPhysicalConnectors());
        validateActiveConfigurationReferences(ActionType.DELETE, pDevice.getPhysicalConnectors());
      }
      // Cannot delete if physical port involved in connectivity
      // or if physical port referenced in configuration
      if (!Utils.isEmpty(pDevice.getPhysicalPorts())) {
        validateActiveConsumers(pDevice.getPhysicalPorts());
        validateActiveConfigurationReferences(ActionType.DELETE, pDevice.getPhysicalPorts());
      }

      // Cannot delete if resource or resource parts referenced by network nodes
      validatePhysicalDeviceRelatedNetworkNodes(pDevice);
    }
  }

  /**
   * Protected, so a subclass can replace the network-node rule. It records one error for the
   * device's own network nodes and one more for each port that has any.
   */
  protected void validatePhysicalDeviceRelatedNetworkNodes(PhysicalDevice pDevice)
                                                           throws ValidationException {
    if (!Utils.isEmpty(pDevice.getNetworkNodes())) {
      log.validationError("equipment.deletePhysicalDeviceRelatedNetworkNodes",
                          new Object[] {pDevice.getDisplayInfo()});
    }
    if (!Utils.isEmpty(pDevice.getPhysicalPorts())) {
      for (PhysicalPort port : pDevice.getPhysicalPorts()) {
        if (!Utils.isEmpty(port.getNetworkNodes())) {
          log.validationError("equipment.deletePhysicalDevicePortRelatedNetworkNodes",
                              new Object[] {pDevice.getDisplayInfo(), port.getDisplayInfo()});
        }
      }
    }
  }

  /**
   * Deletes each supplied device, then its downs. A device that already has mapped device
   * interfaces has them unmapped at once, and its downs are then deleted without a mapping query.
   * Otherwise the device and each down are queried, and the results are unmapped once after the
   * loop. If inBiContext returns true for an item with mappings, the method ends at once and
   * leaves later items and the collected set untouched.
   */
  private void processDeletePhysicalDevices(Map<PhysicalDevice, List<PhysicalDevice>> pdMap)
                                            throws ValidationException {

    Set<DeviceInterfaceMappable> dimSet = new HashSet<DeviceInterfaceMappable>();
    // Process each main physical device in the map (top level) and all down
    for (PhysicalDevice pd : pdMap.keySet()) {

      if (isDeleted(pd))
        continue;

      // Becomes true only on the branch where the top-level device had no mapped interfaces; it
      // decides whether downs are queried below.
      boolean deleteEquipmentMappings = false;
      if (!Utils.isEmpty(pd.getMappedDeviceInterfaces())) {
        if (inBiContext(pd.getDisplayInfo()))
          return;

        // Unmap physical ports/connectors and device interface
        processUnmapDeviceInterfaces(pd.getMappedDeviceInterfaces());
      }
      else {
        deleteEquipmentMappings = true;
        List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(1);
        pdList.add(pd);

        // Logical connection record must be removed
        List<DeviceInterfaceMappable> dimList =
          null;
        if (!Utils.isEmpty(dimList)) {
          if (inBiContext(pd.getDisplayInfo()))
            return;
          dimSet.addAll(dimList);
        }
        dimList = getEquipmentMappings(pd);
        if (!Utils.isEmpty(dimList)) {
          if (inBiContext(pd.getDisplayInfo()))
            return;
          dimSet.addAll(dimList);
        }
      }

      processDeletePhysicalDevice(pd);

      List<PhysicalDevice> pdDownList = pdMap.get(pd);
      if (Utils.isEmpty(pdDownList))
        continue;

      // Process all the downs of the supplied physical device
      for (PhysicalDevice pdDown : pdDownList) {

        if (isDeleted(pdDown))
          continue;

        if (deleteEquipmentMappings) {
          List<DeviceInterfaceMappable> dimList = getEquipmentMappings(pdDown);
          if (!Utils.isEmpty(dimList)) {
            if (inBiContext(pdDown.getDisplayInfo()))
              return;
            dimSet.addAll(dimList);
          }
        }

        // Each down has its topology removed and is then deleted, but only while no error has been
        // recorded by this or any earlier step.
        if (!FeedbackProviderImpl.hasErrors()) {
        // Delete its topology
          List<TopologyObject> topObjects = new ArrayList<TopologyObject>();
          topObjects.add(pdDown);
          TopologyMsgHandler.deleteTopology(topObjects);
          processDeletePhysicalDevice(pdDown);
        }
      }
    }

    if (!Utils.isEmpty(dimSet)) {

      // Unmap Physical Ports/Connectors and Device Interfaces
      processUnmapPhysicalPortsAndConnectors(dimSet);
    }
  }

  /**
   * Follows the same cleanup order as for one equipment, without the holder and physical device
   * relations. In order: custom involvements, inventory group references, port jumpers, connector
   * and port configuration references and consumers, the parent relation, then the device. There
   * is no isDeleted check here; callers skip devices already deleted.
   */
  private void processDeletePhysicalDevice(PhysicalDevice pd)
                                           throws ValidationException {

    InventoryGroupManager invGroupMgr = PersistenceHelper.makeInventoryGroupManager();

    // Custom involvements on this physical device must be deleted
    List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(1);
    pdList.add(pd);
    deleteCustomInvolvements(pdList);

    // Remove the references from inventory groups to this physical device
    invGroupMgr.deleteInvGroupRefsForResource(pd);

    // Physical jumpers attached to the ports must be deleted
    deletePhysicalJumpers(pd.getPhysicalPorts());

    // Configuration references to Physical Connectors and Physical Ports
    // must be deleted or unreferenced
    deleteAllConfigurationReferences(pd.getPhysicalConnectors());
    deleteAllConfigurationReferences(pd.getPhysicalPorts());

    // Consumable resources must be deleted
    deleteConsumers(pd.getPhysicalConnectors());
    deleteConsumers(pd.getPhysicalPorts());

    // The parent relation record for this physical device record must be deleted
    if (pd.getParentPhysicalDevice() != null)
      deleteEntity(pd.getParentPhysicalDevice());

    deleteEntity(pd);
  }

  /**
   * Device variant of port deletion. Like the connector variant, it returns the refreshed device
   * in every case.
   */
  public PhysicalDevice deletePhysicalPorts(PhysicalDevice phDevice,
                                            Collection<PhysicalPort> physicalPorts)
                                            throws ValidationException {
    init();

    if (phDevice != null)
      phDevice = refresh(phDevice);

    if (!Utils.isEmpty(physicalPorts))
      physicalPorts = attach(physicalPorts);

    validateDeletePhysicalPorts(phDevice, physicalPorts);
    if (FeedbackProviderImpl.hasErrors())
      return phDevice;

    processDeletePhysicalPorts(physicalPorts);

    PersistenceHelper.makePersistenceManager().makeDirty(phDevice);
    return phDevice;
   }

  /**
   * Called first by the public delete methods so consumer messages use delete wording, not wording
   * left over from an earlier deactivate check.
   */
  private void init(){
    deactivating = false;
  }

  /**
   * Logs one error per resource with active consumers and keeps going, so every blocker is
   * reported; the deactivating flag picks the message key.
   */
  private void validateActiveConsumers(Collection<? extends ConsumableResource> conresList)
                                       throws ValidationException {
    for (ConsumableResource conRes : conresList) {
      if (ConsumerUtils.hasActiveConsumers(conRes)) {
        if (deactivating)
          log.validationError("equipment.deactivateProhibitedActiveConsumers",
                              new Object[] {conRes.getDisplayInfo()});
        else
          log.validationError("equipment.deleteProhibitedActiveConsumers",
                              new Object[] {conRes.getDisplayInfo()});
      }
    }
  }


  /**
   * Unmaps only the ports or connectors that are mapped and for which inBiContext returns false;
   * inBiContext is called only for mapped items. If any error has been recorded by then, from this
   * loop or earlier, nothing is unmapped.
   */
  private void processUnmap(Collection<? extends DeviceInterfaceMappable> dimList)
                            throws ValidationException {

    List<DeviceInterfaceMappable> mappedList =
      new ArrayList<DeviceInterfaceMappable>();
    for (DeviceInterfaceMappable dim : dimList) {
      if (isMapped(dim) && !inBiContext(dim.getDisplayInfo()))
        mappedList.add(dim);
    }
    if (FeedbackProviderImpl.hasErrors())
      return;

    if (!Utils.isEmpty(mappedList)) {
      processUnmapPhysicalPortsAndConnectors(mappedList);
    }
  }

  /**
   * Reruns the equipment delete checks with the business interaction context cleared, then
   * switches back to the interaction that was current on entry. A missing equipment ends the check
   * after the context is switched back.
   */
  public void completeDelete(Equipment eq)
                             throws ValidationException {
    BusinessInteraction bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
    getBusinessInteractionManager().switchContext((String)null, null);

    if (!validateEquipmentExists(eq)) {
        getBusinessInteractionManager().switchContext(bi, null);
        return;
    }

    Collection<Equipment> eqList = new ArrayList<Equipment>(1);
    eqList.add(eq);
    validateDeleteEquipment(eqList);

    getBusinessInteractionManager().switchContext(bi, null);
  }

  /**
   * Same pattern as for equipment, applied to one physical device.
   */
  public void completeDelete(PhysicalDevice pd)
                             throws ValidationException {
    BusinessInteraction bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
    getBusinessInteractionManager().switchContext((String)null, null);

    if (!validatePhysicalDeviceExists(pd)) {
        getBusinessInteractionManager().switchContext(bi, null);
        return;
    }

    Collection<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(1);
    pdList.add(pd);
    validateDeletePhysicalDevices(pdList);

    getBusinessInteractionManager().switchContext(bi, null);
  }

  /**
   * Checks one port for deletion outside the business interaction context. If the port's
   * equipment, or failing that its device, is itself being deleted, it returns without any checks.
   * A port with both an equipment and a device is checked against its equipment only.
   */
  public void completeDelete(PhysicalPort pp)
                             throws ValidationException {
    Equipment eq = null;
    PhysicalDevice pd = null;
    if (pp.getEquipment() != null) {
      eq = pp.getEquipment();
      if (isBeingDeleted(eq))
        return;
    }
    else if (pp.getPhysicalDevice() != null) {
      pd = pp.getPhysicalDevice();
      if (isBeingDeleted(pd))
        return;
    }
    BusinessInteraction bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
    getBusinessInteractionManager().switchContext((String)null, null);

    if (eq != null &&
        !validateEquipmentExists(eq)) {
      getBusinessInteractionManager().switchContext(bi, null);
      return;
    }
    else if (pd != null &&
             !validatePhysicalDeviceExists(pd)) {
       getBusinessInteractionManager().switchContext(bi, null);
       return;
    }

    Collection<PhysicalPort> ppList = new ArrayList<PhysicalPort>(1);
    ppList.add(pp);
    // Only the shared list checks run here; ownership and min/max counts are not checked.
    validateDeletePhysicalPorts(ppList);

    getBusinessInteractionManager().switchContext(bi, null);
  }

  /**
   * Connector version of the port check above, with the same owner order and context handling.
   */
  public void completeDelete(PhysicalConnector pc)
                             throws ValidationException {
    Equipment eq = null;
    PhysicalDevice pd = null;
    if (pc.getEquipment() != null) {
      eq = pc.getEquipment();
      if (isBeingDeleted(eq))
        return;
    }
    else if (pc.getPhysicalDevice() != null) {
      pd = pc.getPhysicalDevice();
      if (isBeingDeleted(pd))
        return;
    }

    BusinessInteraction bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
    getBusinessInteractionManager().switchContext((String)null, null);

    if (eq != null &&
        !validateEquipmentExists(eq)) {
      getBusinessInteractionManager().switchContext(bi, null);
      return;
    }
    else if (pd != null &&
             !validatePhysicalDeviceExists(pd)) {
       getBusinessInteractionManager().switchContext(bi, null);
       return;
    }

    Collection<PhysicalConnector> pcList = new ArrayList<PhysicalConnector>(1);
    pcList.add(pc);
    validateDeletePhysicalConnectors(pcList);

    getBusinessInteractionManager().switchContext(bi, null);
  }

  /**
   * Collects the jumper of each port that has a jumper relation and deletes them all in one call
   * to the connectivity manager. No call is made when none is found.
   */
  public void deletePhysicalJumpers(Collection<PhysicalPort> ports) throws ValidationException {
    List<InterConnection> pjs = new ArrayList<InterConnection>();
    ConnectivityManager commManager = PersistenceHelper.makeConnectivityManager();

    for (PhysicalPort port: ports) {
      PhysicalJumperPhysicalPortRel pjRel = port.getPhysicalJumper();
      if(pjRel != null) {
        pjs.add(pjRel.getPhysicalJumper());
      }
    }

    if(pjs != null && pjs.size() > 0) {
      commManager.deleteInterConnections(pjs);
    }
  }
}
