package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;

/**
 * Validates and runs activation and deactivation of equipment and physical devices together with
 * their descendants. When validation logs errors, the public methods return null.
 */
public class EquipmentActivatorDeactivator extends EquipmentMaintainer {

   private EquipmentDeleter ed = null;

   /**
    * activates a set of equipment
    * 
    * @param equipment the equipment to activate
    * @throws ValidationException
    */
   public List<Equipment> activateEquipment(Collection<Equipment> equipment) throws ValidationException {

      List<Equipment> eqList = new ArrayList<Equipment>();
      // Null or empty input leaves an empty list, which validateEquipment reports as
      // equipment.equipmentListIsNull, so the call returns null.
      if (!Utils.isEmpty(equipment)) {
         eqList = new ArrayList<Equipment>(attach(equipment));
      }
      // validate framework level
      eqList = validateActivateEquipment(eqList);
      // Errors are collected in FeedbackProviderImpl; any error stops processing and null is
      // returned instead of a list.
      if (FeedbackProviderImpl.hasErrors()) {
         return null;
      }
      // now process at framework level
      processActivateEquipment(eqList);
      return eqList;
   }

   /**
    * deactivate a set of equipment
    * 
    * @param equipment the equipment to deactivated
    * @throws ValidationException
    */
   public List<Equipment> deactivateEquipment(Collection<Equipment> equipment) throws ValidationException {

      List<Equipment> eqList = new ArrayList<Equipment>();
      if (!Utils.isEmpty(equipment)) {
         eqList = new ArrayList<Equipment>(attach(equipment));
      }
      // validate framework level
      eqList = validateDeactivateEquipment(eqList);
      if (FeedbackProviderImpl.hasErrors()) {
         return null;
      }
      // now process at the framework level
      super.processDeactivate(eqList);
      return eqList;
   }

   /**
    * activates a set of physical devices
    * 
    * @param physicalDevices the physicalDevice to activate
    * @throws ValidationException
    */
   public List<PhysicalDevice> activatePhysicalDevices(Collection<PhysicalDevice> physicalDevices)
         throws ValidationException {

      List<PhysicalDevice> pdList = null;

      if (!Utils.isEmpty(physicalDevices)) {
         pdList = new ArrayList<PhysicalDevice>(attach(physicalDevices));
      }
      // validate framework level
      pdList = validateActivatePhysicalDevices(pdList);
      if (FeedbackProviderImpl.hasErrors()) {
         return null;
      }
      // now process at framework level
      processActivatePhysicalDevices(pdList);
      return pdList;
   }

   /**
    * deactivate a set of physical devices
    * 
    * @param physicalDevices the physical devices to be deactivated
    * @throws ValidationException
    */
   public List<PhysicalDevice> deactivatePhysicalDevices(Collection<PhysicalDevice> physicalDevices)
         throws ValidationException {

      List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();
      if (!Utils.isEmpty(physicalDevices)) {
         pdList = new ArrayList<PhysicalDevice>(attach(physicalDevices));
      }

      // validate framework level
      pdList = validateDeactivatePhysicalDevices(pdList);
      if (FeedbackProviderImpl.hasErrors()) {
         return null;
      }
      // now process at the framework level
      super.processDeactivate(pdList);

      return pdList;
   }

   private List<Equipment> validateActivateEquipment(List<Equipment> eqList) throws ValidationException {

      eqList = validateEquipment(eqList, ResourceAction.ACTIVATE);

      // Each stage returns as soon as errors are logged. Later stages, such as the hierarchy walk,
      // rely on the equipment existing.
      if (FeedbackProviderImpl.hasErrors()) {
         return eqList;
      }

      // FW activate validation
      super.validateActivate(eqList);

      if (FeedbackProviderImpl.hasErrors()) {
         return eqList;
      }

      // Activation needs the enclosing equipment already active, found through the parent relation
      // or, when there is none, through the first parent holder only. Violations are logged, not
      // thrown, so every item in the list is checked.
      for (Equipment eq : eqList) {
         if (eq.getParentEquipment() != null) {
            Equipment parentEq = eq.getParentEquipment().getParentEquipment();
            if (!super.isActivated(parentEq)) {
               log.validationError("equipment.activateProhibited",
                     new Object[] { eq.getDisplayInfo(), parentEq.getDisplayInfo() });
            }

         }
         else {
            if (!Utils.isEmpty(eq.getParentEquipmentHolders())) {
               EquipmentHolder parentEqh = eq.getParentEquipmentHolders().iterator()
                     .next().getEquipmentHolder();
               Equipment parentEq = parentEqh.getEquipment();
               if (!super.isActivated(parentEq)) {
                  log.validationError("equipment.activateProhibited",
                        new Object[] { eq.getDisplayInfo(), parentEq.getDisplayInfo() });
               }
            }
         }
      }

      return eqList;
   }

   private List<Equipment> validateDeactivateEquipment(List<Equipment> eqList) throws ValidationException {

      eqList = validateEquipment(eqList, ResourceAction.DEACTIVATE);

      if (FeedbackProviderImpl.hasErrors()) {
         return eqList;
      }

      // FW Deactivate Validation
      super.validateDeactivate(eqList, false);

      if (FeedbackProviderImpl.hasErrors()) {
         return eqList;
      }
      
      // Deactivation covers every descendant, so the deleter validates the whole subtree and this
      // expanded list is what gets returned and processed. For one shelf holding three cards the
      // result has four entries.
      List<Equipment> allEqList = new ArrayList<Equipment>();
      for (Equipment eq : eqList) {
         allEqList.add(eq);
         List<Equipment> childEqList = getEquipmentManager().getEquipmentDown(eq);
         if (!Utils.isEmpty(childEqList)) {
            allEqList.addAll(childEqList);
         }
      }

      getEquipmentDeleter().validateDeactivateEquipment(allEqList);

      return allEqList;
   }

   private List<Equipment> validateEquipment(List<Equipment> eqList, ResourceAction action) throws ValidationException {

      // make sure list exists
      if (Utils.isEmpty(eqList)) {
         log.validationError("equipment.equipmentListIsNull", new Object[] {});
         return eqList;
      }

      // make sure ids are unique
      validateDuplicateIds(eqList, "equipment.idDuplicated", "equipment");

      // make sure equipment exists
      for (Equipment eq : eqList) {
         validateEquipmentExists(eq);
      }

      if (FeedbackProviderImpl.hasErrors()) {
         return eqList;
      }

      // remove children of any equipment in list
      return removeChildEquipment(eqList);

   }

   private List<PhysicalDevice> validateActivatePhysicalDevices(List<PhysicalDevice> pdList) throws ValidationException {

      pdList = validatePhysicalDevices(pdList, ResourceAction.ACTIVATE);

      if (FeedbackProviderImpl.hasErrors()) {
         return pdList;
      }

      // FW activate validation
      super.validateActivate(pdList);

      if (FeedbackProviderImpl.hasErrors()) {
         return pdList;
      }

      // A device without a parent device has no parent check here.
      for (PhysicalDevice pd : pdList) {
         if (pd.getParentPhysicalDevice() != null) {
            PhysicalDevice parentPd = pd.getParentPhysicalDevice().getParentPhysicalDevice();
            if (!super.isActivated(parentPd)) {
               log.validationError("equipment.activateProhibited",
                     new Object[] { pd.getDisplayInfo(), parentPd.getDisplayInfo() });
            }
         }
      }

      return pdList;
   }

   private List<PhysicalDevice> validateDeactivatePhysicalDevices(List<PhysicalDevice> pdList) throws ValidationException {

      pdList = validatePhysicalDevices(pdList, ResourceAction.DEACTIVATE);

      if (FeedbackProviderImpl.hasErrors()) {
         return pdList;
      }

      // FW DEACTIVATE VALIDATION
      super.validateDeactivate(pdList, false);

      if (FeedbackProviderImpl.hasErrors()) {
         return pdList;
      }

      List<PhysicalDevice> allPdList = new ArrayList<PhysicalDevice>();
      for (PhysicalDevice  pd : pdList) {
         allPdList.add(pd);
         List<PhysicalDevice >childPdList = getEquipmentManager().getPhysicalDevicesDown(pd);
         if (!Utils.isEmpty(childPdList)) {
            allPdList.addAll(childPdList);
         }
      }

      getEquipmentDeleter().validateDeactivatePhysicalDevices(allPdList);
       
      return allPdList;
   }

   private List<PhysicalDevice> validatePhysicalDevices(List<PhysicalDevice> pdList, ResourceAction action)
         throws ValidationException {

      // make sure list exists
      if (Utils.isEmpty(pdList)) {
         log.validationError("equipment.physicalDeviceListIsNull", new Object[] {});
         return pdList;
      }

      // make sure ids are unique
      validateDuplicateIds(pdList, "equipment.idDuplicated", "physical device");

      // make sure physical devices exist
      for (PhysicalDevice pd : pdList) {
         validatePhysicalDeviceExists(pd);
      }

      if (FeedbackProviderImpl.hasErrors()) {
         return pdList;
      }

      // remove children of any physical device in list
      return removeChildPhysicalDevices(pdList);

   }

   private void processActivatePhysicalDevices(List<PhysicalDevice> pdList) throws ValidationException {
      List<PhysicalDevice> allPdList = new ArrayList<PhysicalDevice>();
      for (PhysicalDevice pd : pdList) {
         allPdList.add(pd);
         Collection<PhysicalDevice> pdChildList = getEquipmentManager().getPhysicalDevicesDown(pd);
         if (!Utils.isEmpty(pdChildList)) {
            allPdList.addAll(pdChildList);
         }
      }
      // process physical devices at framework level
      super.processActivate(allPdList);

   }

   private void processActivateEquipment(List<Equipment> eqList) throws ValidationException {

      List<Equipment> allEqList = new ArrayList<Equipment>();
      for (Equipment eq : eqList) {
         allEqList.add(eq);
         Collection<Equipment> eqChildList = getEquipmentManager().getEquipmentDown(eq);
         if (!Utils.isEmpty(eqChildList)) {
            allEqList.addAll(eqChildList);
         }
      }

      // process the host and any children
      super.processActivate(allEqList);
   }

   /**
    * Same rule as removeChildEquipment, applied to physical devices and getPhysicalDevicesUp.
    */
   private List<PhysicalDevice> removeChildPhysicalDevices(List<PhysicalDevice> pdList) throws ValidationException {
      // optimization, only one pd in list
      if (pdList.size() == 1) {
         return pdList;
      }
      else {
         // create a set so dup physical devices are ignored
         HashSet<PhysicalDevice> pdSet = new HashSet<PhysicalDevice>();
         pdSet.addAll(pdList);
         for (PhysicalDevice pd : pdList) {
            // find all pds up in hierarchy
            List<PhysicalDevice> upPdList = getEquipmentManager().getPhysicalDevicesUp(pd);
            if (upPdList.isEmpty()) {
               continue;
            }
            // check if any found pds up in hierarchy exist in the input pdList
            for (PhysicalDevice upPd : upPdList) {
               if (pdSet.contains(upPd)) {
                  // if any found pds exist in the set, delete this one as it is
                  // a child
                  pdSet.remove(pd);
                  break;
               }
            }
         }
         // now create a list from the set
         return new ArrayList<PhysicalDevice>(pdSet);
      }
   }

   /**
    * Drops duplicates and any item whose ancestor is also in the list. A single item is returned
    * as is. Otherwise the result is built from a HashSet, so input order is not kept. Example:
    * [shelf, card in that shelf] becomes [shelf].
    */
   private List<Equipment> removeChildEquipment(List<Equipment> eqList) throws ValidationException {
      // optimization, only one eq in list
      if (eqList.size() == 1) {
         return eqList;
      }
      else {
         // create a set so dup equipment is ignored
         HashSet<Equipment> eqSet = new HashSet<Equipment>();
         eqSet.addAll(eqList);
         for (Equipment eq : eqList) {
            // find all eqs up in hierarchy
            List<Equipment> upEqList = getEquipmentManager().getEquipmentUp(eq);
            if (upEqList.isEmpty()) {
               continue;
            }
            // check if any found eqs up in hierarchy exist in the input eqList
            for (Equipment upEq : upEqList) {
               if (eqSet.contains(upEq)) {
                  // if any found eqs exist in the set, delete this one as it is
                  // a child
                  eqSet.remove(eq);
                  break;
               }
            }
         }
         // now create a list from the set
         return new ArrayList<Equipment>(eqSet);
      }

   }

   /**
    * Created on first use and reused for the life of this instance.
    */
   private EquipmentDeleter getEquipmentDeleter() {
      if (ed == null) {
         ed = new EquipmentDeleter();
      }
      return ed;
   }

   /**
    * Performs complete activate validation.
    * 
    * @param eq an activated Equipment
    * @throws ValidationException
    */
   public void completeActivate(Equipment eq) throws ValidationException {

      if (!processCompleteValidation(eq)) {
         return;
      }
      // The current business interaction is captured first so it can be put back after validation
      // runs with a null context.
      BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

      // run validation under framework
      getBusinessInteractionManager().switchContext((String) null, null);

      // Only validation runs here. Errors go to the feedback provider, and nothing is activated or
      // returned.
      List<Equipment> eqList = new ArrayList<Equipment>(1);
      eqList.add(eq);
      // run validation in framework context
      validateActivateEquipment(eqList);

      // put bi back
      getBusinessInteractionManager().switchContext(bi, null);

   }

   /**
    * Perform complete deactivate validation.
    * 
    * @param eq a deactivated Equipment
    * @throws ValidationException
    */
   public void completeDeactivate(Equipment eq) throws ValidationException {

      if (!processCompleteValidation(eq)) {
         return;
      }
      BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

      // run validation under framework
      getBusinessInteractionManager().switchContext((String) null, null);

      List<Equipment> eqList = new ArrayList<Equipment>(1);
      eqList.add(eq);
      // run validation in framework context
      validateDeactivateEquipment(eqList);

      // put bi back
      getBusinessInteractionManager().switchContext(bi, null);
   }

   /**
    * True unless the parent's activity is ACTIVATE or DEACTIVATE. With no parent, the item is
    * always validated.
    */
   private boolean processCompleteValidation(Equipment eq) {
      // check if the parent is being activated or deactivated, ignore if so.
      // The parent will do any necessary validation.
      boolean process = true;
      Equipment parentEq = getParentEquipment(eq);
      if (parentEq != null) {
         if (parentEq.getActivity() == Activity.ACTIVATE || parentEq.getActivity() == Activity.DEACTIVATE) {
            // ignore this eq, its parent will be processed
            process = false;
         }
      }
      return process;
   }

   /**
    * Performs complete activate validation.
    * 
    * @param pd an activated PhysicalDevice
    * @throws ValidationException
    */
   public void completeActivate(PhysicalDevice pd) throws ValidationException {

      if (!processCompleteValidation(pd)) {
         return;
      }
      BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

      // run validation under framework
      getBusinessInteractionManager().switchContext((String) null, null);

      List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(1);
      pdList.add(pd);
      // run activate validation in framework context
      validateActivatePhysicalDevices(pdList);

      // put bi back
      getBusinessInteractionManager().switchContext(bi, null);

   }

   /**
    * Perform complete deactivate validation.
    * 
    * @param pd a deactivated PhysicalDevice
    * @throws ValidationException
    */
   public void completeDeactivate(PhysicalDevice pd) throws ValidationException {

      if (!processCompleteValidation(pd)) {
         return;
      }
      BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

      // run validation under framework
      getBusinessInteractionManager().switchContext((String) null, null);

      List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(1);
      pdList.add(pd);
      // run validation in framework context
      validateDeactivatePhysicalDevices(pdList);

      // put bi back
      getBusinessInteractionManager().switchContext(bi, null);
   }

   /**
    * The parent is reached through the parent device's own parent; a device without a parent
    * device is always validated.
    */
   private boolean processCompleteValidation(PhysicalDevice pd) {
      // check if the parent is being activated or deactivated, ignore if so.
      // The parent will do any necessary validation.
      boolean process = true;
      if (pd.getParentPhysicalDevice() != null) {
         PhysicalDevice parentPd = pd.getParentPhysicalDevice().getParentPhysicalDevice();
         if (parentPd.getActivity() == Activity.ACTIVATE || parentPd.getActivity() == Activity.DEACTIVATE) {
            // ignore this pd, its parent will be processed
            process = false;
         }
      }
      return process;
   }

}
