package oracle.communications.inventory.api.logicaldevice.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.SequenceGenerator;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.SequenceProcessType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.resource.LogicalPhysicalResourceBase;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.LogicalDeviceDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Shared validation and copy helpers for logical devices and their device interfaces. Each check
 * reports through log, and some checks read the accumulated feedback to decide whether to
 * continue.
 */
abstract public class LogicalDeviceBase extends LogicalPhysicalResourceBase {
  /**
   * The logger is keyed on LogicalDeviceManager, so messages from all subclasses appear under that
   * name.
   */
  protected static Log log = LogFactory.getLog(LogicalDeviceManager.class);


  protected boolean validateDeviceInterfaceExists(DeviceInterface di) throws ValidationException {
    if (di == null) {
      log.validationError("logicalDevice.isNull", new Object[]{"Device Interface"});
      return false;
    }

    // The checks run in this order and stop at the first failure. Each later check assumes the
    // interface is not null.
    if (di.isDeleted()) {
      log.validationException("resource.deleted", new DeletedObjectException(), new Object[] {
        "Device Interface" });
      return false;
    }

    if (di.isTransient()) {
      log.validationException("resource.transient", new TransientObjectException(), new Object[] {
        "Device Interface", di.getId() });
      return false;
    }

    if (Utils.isEmpty(di.getId())) {
      log.validationError("logicalDevice.idRequired", new Object[]{"Device Interface"});
      return false;
    }

    return true;

  }
  
  protected void validateHasActiveConsumers(LogicalDevice logicalDevice, boolean delete) throws ValidationException {
	  if(ConsumerUtils.hasActiveConsumers(logicalDevice)) {
		  if(delete) {
			  log.validationError("logicaldevice.logicalDeviceDeleteProhibitedActiveConsumers", new Object[]{logicalDevice.getDisplayInfo()});
		  }else {
			  log.validationError("logicaldevice.logicalDeviceDeactivateProhibitedActiveConsumers", new Object[]{logicalDevice.getDisplayInfo()});
		  }
		  return;
	  }else {
		  // Interfaces are checked only when the device itself has no active consumers, so at most
		  // one message is logged. The key depends on whether the check is for a delete or a
		  // deactivate.
		  if(ConsumerUtils.hasActiveConsumers(logicalDevice.getAllDeviceInterfaces().toArray(new ConsumableResource[logicalDevice.getAllDeviceInterfaces().size()]))) {
			  if(delete) {
				  log.validationError("logicaldevice.logicalDeviceDeleteProhibitedDIActiveConsumers", new Object[]{logicalDevice.getDisplayInfo()});
			  }else {
				  log.validationError("logicaldevice.logicalDeviceDeactivateProhibitedDIActiveConsumers", new Object[]{logicalDevice.getDisplayInfo()});
			  }
			  return;
		  }
		 
	  }
  }

  protected void validateHasActiveConsumers(LogicalDevice logicalDevice) throws ValidationException {
	  if(ConsumerUtils.hasActiveConsumers(logicalDevice)) {
		  log.validationError("logicaldevice.logicalDeviceRehomeProhibitedLDActiveConsumers", new Object[]{logicalDevice.getDisplayInfo()});
		  return;
	  }else {
		  // The interface case logs the same rehome key as the device case.
		  if(ConsumerUtils.hasActiveConsumers(logicalDevice.getAllDeviceInterfaces().toArray(new ConsumableResource[logicalDevice.getAllDeviceInterfaces().size()]))) {
			  log.validationError("logicaldevice.logicalDeviceRehomeProhibitedLDActiveConsumers", new Object[]{logicalDevice.getDisplayInfo()});
			  return;
		  }
		 
	  }
  }

  protected HashMap<String, Integer>  getInputCounts( Collection<DeviceInterface>  deviceInterfaces  ) {
    HashMap<String, Integer>  returnMap =  new  HashMap<String, Integer> ();
    // Counts interfaces per specification oid. Specs A, A, B give {A=2, B=1}, and an empty input
    // gives an empty map.
    for (DeviceInterface di : deviceInterfaces) {

      // increments count for the DeviceInterfaceSpecification oid or adds with count 1
      if (  returnMap.get(  di.getSpecification().getOid()  )  !=  null  ) {

        returnMap.put(  di.getSpecification().getOid(), returnMap.get(  di.getSpecification().getOid()  ) + 1  );
      } else {
        returnMap.put(  di.getSpecification().getOid(), 1  );
      }
    }
    return returnMap;
  }


  /**
   * Returns the DeviceInterfaceSpecification oids and counts of existing device interfaces
   * @param logicalDevice
   * @return
   */
  protected HashMap<String, Integer>  getExistingCounts( LogicalDevice  logicalDevice  ) {
    HashMap<String, Integer>  returnMap =  new  HashMap<String, Integer> ();
    // Counts only what getDeviceInterfaces returns, while other checks in this class use
    // getAllDeviceInterfaces.
    for (DeviceInterface di : logicalDevice.getDeviceInterfaces()) {

      // increments count for the DeviceInterfaceSpecification oid or adds with count 1
      if (  returnMap.get(  di.getSpecification().getOid()  )  !=  null  ) {

        returnMap.put(  di.getSpecification().getOid(), returnMap.get(  di.getSpecification().getOid()  ) + 1  );
      } else {
        returnMap.put(  di.getSpecification().getOid(), 1  );
      }
    }
    return returnMap;
  }

  /**
   * Returns the DeviceInterfaceSpecification oids and counts of existing sub interfaces
   * @param deviceInterface
   * @return
   */
  protected HashMap<String, Integer>  getExistingCounts( DeviceInterface deviceInterface  ) {
    HashMap<String, Integer>  returnMap =  new  HashMap<String, Integer> ();
    List<DeviceInterface> list = deviceInterface.getSubInterfaces();
    // A null sub-interface list is treated as empty.
    if ( list == null ) {
      return returnMap;
    }
    for (DeviceInterface di : list) {

      // increments count for the DeviceInterfaceSpecification oid or adds with count 1
      if (  returnMap.get(  di.getSpecification().getOid()  )  !=  null  ) {

        returnMap.put(  di.getSpecification().getOid(), returnMap.get(  di.getSpecification().getOid()  ) + 1  );
      } else {
        returnMap.put(  di.getSpecification().getOid(), 1  );
      }
    }
    return returnMap;
  }


  protected String  getSpecName(  String  oid  ) {
    // retrieves the specName from the specification
    final Finder  finder = PersistenceHelper.makeFinder();
    try {
      Object  object = finder.get(DeviceInterfaceSpecification.class, oid);

      // Returns an empty name when no DeviceInterfaceSpecification has this oid. The finder is
      // closed in every case.
      if (object instanceof Specification) {
        return ((Specification)object).getName();
      }
      return "";
    } finally {
      if (finder != null) {
        finder.close();
      }
    }
  }

  /**
   * Populates all the sub interfaces of an interface, and all their children (recursively),
   * in the specified list.
   * @param deviceInterface
   * @param list
   */
  protected void  populateAllInterfaces(  DeviceInterface  deviceInterface, ArrayList<DeviceInterface>  list  ) {

    // The interface is connected before its sub-interfaces are read. Each child is connected too
    // before the recursion reads its own children.
    deviceInterface = connect(deviceInterface);

    // all device interfaces will have sub interfaces since it will return an empty collection
    // adds the sub interfaces of the current DI to list
    list.addAll(deviceInterface.getSubInterfaces());

    // recursively adds sub interfaces of current interface to list by recursing through the hierarchy
    Collection<DeviceInterface> localList = deviceInterface.getSubInterfaces();

    // connects to the sub interfaces to use within the for:dI declaration
    localList = connect(localList);
    if (localList != null) {
      // Children are appended before their descendants, and the starting interface itself is not
      // added. For example, root children A and B, with A1 under A, give [A, B, A1].
      for (DeviceInterface di : localList) {
        populateAllInterfaces(di, list);   // recurses

      }
    }
  }


  /// a map is used to cache the Specification Rels that have already been sorted for the Spec presented.
  /// this will save processing if there are duplicate requests for a Spec we have already processed
  private  HashMap<String, Collection<SpecificationRel>>  relatedDeviceInterfaceSpecs = new HashMap<String, Collection<SpecificationRel>> ();

  // private inner class created to contain the information necessary to sort the Specification Rels
  private class TempRelContainer {
    SpecificationRel specRel;
    BigDecimal bdNominalRateCode;
    String specName;

    TempRelContainer(SpecificationRel rel, BigDecimal bd, String name) {
      specRel = rel;
      specName = name;
      // A missing nominal bit rate becomes zero, so the comparator never compares against null.
      // Interfaces with no rate therefore sort after every rated one.
      if(bd == null) {
        bd = new BigDecimal(0);
      }
      bdNominalRateCode = bd;
    }
  }
  /**
   * Finds all SpecificationRels for the LogicalDeviceSpecification that relates to a DeviceInterfaceSpecification where
   * the DeviceInterfaceSpecification is the child of the relationship. The relationship is ordered by the NominalBitRate
   * in decreasing order and the specName ascending.
   * @param ldSpec
   * @return
   */
  protected Collection<SpecificationRel> findRelatedDeviceInterfaceSpecs(LogicalDeviceSpecification ldSpec) {

    // if relatedSpecs Collection already used, used previous sorted SpecRels Collection
    if (relatedDeviceInterfaceSpecs.containsKey(ldSpec.getOid())) {
      return relatedDeviceInterfaceSpecs.get(ldSpec.getOid());
    }
    // used to temporarily hold the TempRelContainer which contain the additional information for the SpecificationRel
    ArrayList<TempRelContainer> tempDeviceSpecRels_dup =  new  ArrayList<TempRelContainer> ();

    // used to hold the sorted SpecificationRels for the current LogicalDeviceSpecification
    ArrayList<SpecificationRel> deviceSpecRels_sorted =  new  ArrayList<SpecificationRel>  ();

    // temporarily hold the relatedSpecs which still contain the LogicalDeviceSpecification as the parent Spec which
    // will be filtered out and not included when they are stored in the final sorted Collection
    Collection<SpecificationRel> specRels = ldSpec.getRelatedSpecs();

    // keeps only the relationships whose child is a DeviceInterfaceSpecification
    for(SpecificationRel specRel : specRels) {

      if( specRel.getChild() instanceof DeviceInterfaceSpecification  ) {
        DeviceInterfaceSpecification   diRelSpec =  (DeviceInterfaceSpecification) specRel.getChild();
        BigDecimal bd = new BigDecimal(0);
        String name = "";
        /// store the NominalRateCode in the new BigDecimal so it can be used to sort correctly
        if (  diRelSpec != null && diRelSpec.getRateCode() != null) {
          bd = diRelSpec.getRateCode().getNominalBitRate();
        }
        if (diRelSpec != null) {
          name = diRelSpec.getName();
        }
        tempDeviceSpecRels_dup.add(  new TempRelContainer(specRel, bd, name));
      }
    }

    /// used to order/ sort the SpecificationRel objects
    Comparator<TempRelContainer> comparator = new  Comparator<TempRelContainer>  () {

      @Override
      public  int  compare( TempRelContainer  tempRel1, TempRelContainer  tempRel2  ) {

        return comparisonForDISpecSort(tempRel1, tempRel2);
      }
    };

    // The order is rate descending, then name ascending. For example, (10G,"B"), (1G,"A"),
    // (10G,"A") sort as (10G,"A"), (10G,"B"), (1G,"A").
    Collections.sort(  tempDeviceSpecRels_dup, comparator  );

    // used the ordered/ sorted TempRelContainer objects to populate the Collection which will be stored and returned
    // this needs to occur due to the Spec.getRelatedSpecs methods return a Collection and not a List so Collections.sort
    // cannot be used to change the order of the list.
    for(TempRelContainer tempRel : tempDeviceSpecRels_dup) {
      // The sorted list is a new ArrayList. The Collection returned by getRelatedSpecs is never
      // reordered.
      deviceSpecRels_sorted.add(tempRel.specRel);
    }

    // stores the Collection for this LogicalDeviceSpecification so that the related DeviceInterfaceSpecification are only sorted once
    relatedDeviceInterfaceSpecs.put(ldSpec.getOid(), deviceSpecRels_sorted);

    return deviceSpecRels_sorted;
  }


  /// a map is used to cache the Specification Rels that have already been sorted for the Spec presented.
  /// this will save processing if there are duplicate requests for a Spec we have already processed
  private  HashMap<String, Collection<SpecificationRel>>  relatedSubInterfaceSpecs = new HashMap<String, Collection<SpecificationRel>> ();

  /**
   * Finds all SpecificationRels for the DeviceInterfaceSpecification where the
   * DeviceInterfaceSpecification is the child of a relationship to another DeviceInterfaceSpecification.
   * The relationship is ordered by the NominalBitRate in decreasing order and the specName ascending.
   * @param DeviceInterfaceSpecification diSpec
   * @return
   */
  protected Collection<SpecificationRel> findRelatedDeviceInterfaceSpecs(DeviceInterfaceSpecification diSpec) {
    // if subRelatedSpecs Collection already used, used previous sorted SpecRels Collection
    if (relatedSubInterfaceSpecs.containsKey(diSpec.getOid())) {
      return relatedSubInterfaceSpecs.get(diSpec.getOid());
    }

    // used to temporarily hold the TempRelContainer which contain the additional information for the SpecificationRel
    ArrayList<TempRelContainer> tempDeviceSpecRels_dup =  new  ArrayList<TempRelContainer> ();

    // used to hold the sorted SpecificationRels for the current DeviceInterfaceSpecification
    ArrayList<SpecificationRel> deviceSpecRels_sorted =  new  ArrayList<SpecificationRel>  ();

    // temporarily hold the relatedSpecs which still contain the DeviceInterfaceSpecification as the parent Spec which
    // will be filtered out and not included when they are stored in the final sorted Collection
    Collection<SpecificationRel> specRels = diSpec.getRelatedSpecs();

    // keeps only the relationships whose child is a DeviceInterfaceSpecification
    for(SpecificationRel specRel : specRels) {

      if( specRel.getChild() instanceof DeviceInterfaceSpecification  ) {
        DeviceInterfaceSpecification diRelSpec =  (DeviceInterfaceSpecification) specRel.getChild();
        BigDecimal bd = new BigDecimal(0);
        String name = "";
        /// store the NominalRateCode in the new BigDecimal so it can be used to sort correctly
        if (  diRelSpec != null && diRelSpec.getRateCode() != null) {
          bd = diRelSpec.getRateCode().getNominalBitRate();
        }
        if (diRelSpec != null) {
          name = diRelSpec.getName();
        }
        tempDeviceSpecRels_dup.add(  new TempRelContainer(specRel, bd, name)  );
      }
    }

    /// used to order/ sort the SpecificationRel objects
    Comparator<TempRelContainer> comparator = new  Comparator<TempRelContainer>  () {

      @Override
      public  int  compare( TempRelContainer  tempRel1, TempRelContainer  tempRel2  ) {
        return comparisonForDISpecSort(tempRel1, tempRel2);
      }
    };

    Collections.sort(  tempDeviceSpecRels_dup, comparator  );

    // used the ordered/ sorted TempRelContainer objects to populate the Collection which will be stored and returned
    // this needs to occur due to the Spec.getRelatedSpecs methods return a Collection and not a List so Collections.sort
    // cannot be used to change the order of the list.
    for(TempRelContainer tempRel : tempDeviceSpecRels_dup) {
      deviceSpecRels_sorted.add(tempRel.specRel);
    }

    // stores the Collection for this DeviceInterfaceSpecification so that the related DeviceInterfaceSpecification are only sorted once
    relatedSubInterfaceSpecs.put(diSpec.getOid(), deviceSpecRels_sorted);

    return deviceSpecRels_sorted;
  }


  /**
   * Compares the bdNominalRateCode (retrieved through the rateCode)
   * from the two specRel's so that higher nominal bit rates sort first.
   * If the rates are equal, the name of the specification is used to determine the order.
   * @param specRel1
   * @param specRel2
   * @return
   */
  private int comparisonForDISpecSort(TempRelContainer specRel1, TempRelContainer specRel2) {
    // retrieve stored bdNominalRateCode values
    BigDecimal bd1 = specRel1.bdNominalRateCode;
    BigDecimal bd2 = specRel2.bdNominalRateCode;

    /// retrieves the Specification names
    String name1 = specRel1.specName;
    String name2 = specRel2.specName;

    /// compares the two nominal bit rates to determine which has the higher transmission rate
    int compareBD = bd1.compareTo(bd2);

    if (compareBD == 0) {
      return name1.compareTo(name2);
    } else if (compareBD == 1) {
      return -1;
    } else if (compareBD == -1) {
      return 1;
    } else {
      return 0;
    }
  }

  /**
   * Retrieves the LogicalDevice that will be the parent, if the specified Logical Device contains one
   * that will be the child
   * @param child
   * @return
   */
  protected LogicalDevice getParent(LogicalDevice child) {
    LogicalDevice parentLd = null;
    if (child.getParentLogicalDevice() != null) {
    	// The parent device is reached through two getParentLogicalDevice calls. The result is
    	// null when the first call returns null.
    	parentLd = child.getParentLogicalDevice().getParentLogicalDevice();
    }
    return parentLd;
  }

  /**
   * Determines if the LogicalDevice should be processed for complete validation.
   * It returns false if its parent device has Activity.ACTIVATE or Activity.DEACTIVATE.
   * @param ld
   * @return
   */
  protected boolean processCompleteValidation(LogicalDevice ld) {
	  boolean process = true;
	  LogicalDevice parent = getParent(ld);
	  if (parent != null) {
		  // A child of a parent that is being activated or deactivated skips complete validation.
		  // A device with no parent is always processed.
		  if ((parent.getActivity() == Activity.ACTIVATE) || parent.getActivity() == Activity.DEACTIVATE) {
			  process = false;
		  }
	  }
	  return process;
  }

  protected void validateDeviceInterfaceRelatedNetworkNodes(DeviceInterface di) throws ValidationException {
        // Logs an error when the interface still has network nodes related to it.
        if(!Utils.isEmpty(di.getNetworkNodes())) {
            log.validationError("logicalDevice.cannotDeleteDeviceInterfaceWithRelatedNetworkNodes",
                    new Object[]{di.getDisplayInfo()});
        }
    }

    protected void validateLogicalDeviceRelatedNetworkNodes(LogicalDevice logicaldevice) throws ValidationException {
        if(!Utils.isEmpty(logicaldevice.getNetworkNodes())) {
            log.validationError("logicalDevice.cannotDeleteLogicalDeviceWithRelatedNetworkNodes",
                    new Object[]{logicaldevice.getDisplayInfo()});
        }
        // One message is logged for each direct interface that has network nodes, in addition to
        // any message for the device itself.
        for (DeviceInterface di : logicaldevice.getDeviceInterfaces()) {
            if (!Utils.isEmpty(di.getNetworkNodes())) {
                log.validationError("logicalDevice.cannotDeleteLogicalDeviceDiWithRelatedNetworkNodes",
                        new Object[]{logicaldevice.getDisplayInfo(), di.getDisplayInfo()});
            }
        }
    }

  protected void validateHasActiveReference(LogicalDevice logicalDevice, boolean delete)  throws ValidationException {
	  ActionType at = null;
	  if(delete) {
		  at = ActionType.DELETE;
	  }else {
		  at = ActionType.DEACTIVATE;
	  }
	  Collection<LogicalDevice> ldList = new ArrayList<LogicalDevice>(1);
	  ldList.add(logicalDevice);
	  validateActiveConfigurationReferences(at, (Collection) ldList);
	  // hasErrors takes no argument, so an error logged before this method was called also skips
	  // the interface check.
	  if(FeedbackProviderImpl.hasErrors()) {
		  // Skip validating device interfaces, since the LogicalDevice already has an active reference
		  return;
	  }
	  validateActiveConfigurationReferences(at, logicalDevice.getAllDeviceInterfaces());
  }


  protected void validateHasActiveReference(Collection<DeviceInterface> deviceInterfaces, HashMap<String, Collection<DeviceInterface>> allSubInterfaces)  throws ValidationException {
	  // Returns at once when feedback already holds errors, even ones logged by other validations.
	  if(FeedbackProviderImpl.hasErrors()) {
		  // Skip validating device interfaces if we already found errors
		  return;
	  }
	  validateActiveConfigurationReferences(ActionType.DELETE, (Collection) deviceInterfaces);
	  // Sub-interfaces are checked only when none of the given interfaces has an active reference.
	  if(FeedbackProviderImpl.hasErrors()) {
		  return;
	  }
	  //Now process all our children DIs if none of the device interfaces has active reference
	  Collection<DeviceInterface> diList;
	  for(DeviceInterface deviceInterface : deviceInterfaces) {
		  diList = null;
		  // Sub-interfaces are gathered only when the map is non-null and non-empty. A missing or
		  // empty entry is filled through populateAllInterfaces and stored in the caller's map, so
		  // later calls with the same map reuse it.
		  if(allSubInterfaces != null && allSubInterfaces.size() > 0) {
			  diList = allSubInterfaces.get(deviceInterface.getOid());
			  //If the list we passed in is empty, populate it for future calls
			  if(Utils.isEmpty(diList)) {
				  ArrayList<DeviceInterface> list = new ArrayList<DeviceInterface>();
				  populateAllInterfaces(deviceInterface, list);
				  allSubInterfaces.put(deviceInterface.getOid(), list);
				  diList = list;
			  }
		  }
		  validateActiveConfigurationReferences(ActionType.DELETE, (Collection) diList);
	  }
  }

  /**
   * This method will return <code>true</code> if there are interconnections terminating at the
   * specified LogicalDevice.
   * @param logicalDevice - the LogicalDevice in question
   * @return a boolean indicating that interconnections do exist on the specified LogicalDevice
   * @throws ValidationException - if an exception occurs while preparing the return
   */
  protected boolean hasInterconnections(LogicalDevice logicalDevice) throws ValidationException {
     if(logicalDevice == null)
        return false;

      ConnectivityUtils utils = new ConnectivityUtils();
      // Returns true only when at least one interconnection ends at the device. A null device
      // gives false.
      int count = utils.getInterconnectionsTerminatedAtDevice(logicalDevice.getId());

      if (count > 0){
        return true;
      }
      else {
        return false;
      }
    }
  
  /**
	Validates the deviceIdentifier of a logical device against its property location
	and checks that it is unique (case-insensitive) among the other logical devices.

	UI Validation Message Keys
	logicalDevice.deviceIdentifierProhibited
	logicalDevice.deviceIdentifierRequired
	logicalDevice.deviceIdentifierWithoutLocation
	logicalDevice.deviceIdentifierNotUnique
  */
  protected void validateLogicalDeviceIdentifier(LogicalDevice logicalDevice) throws ValidationException {
	 Finder finder = PersistenceHelper.makeFinder();
     try{
	   PropertyLocation propLoc = logicalDevice.getPropertyLocation();	 
	   // This check does not return, so a later check can log its own message for the same device.
	   if (!Utils.isBlank(logicalDevice.getDeviceIdentifier()) && propLoc == null){
		   log.validationError("logicalDevice.deviceIdentifierProhibited", new Object[]{logicalDevice.getDisplayInfo()});
	   }
	   if(Utils.isBlank(logicalDevice.getDeviceIdentifier())  && propLoc != null){
		   log.validationError("logicalDevice.deviceIdentifierRequired", new Object[]{logicalDevice.getDisplayInfo()});
		   return;
	   }
	    if(!Utils.isBlank(logicalDevice.getDeviceIdentifier())  && Utils.checkNull(propLoc)){
		   log.validationError("logicalDevice.deviceIdentifierWithoutLocation", new Object[]{logicalDevice.getDisplayInfo()});
		   return;
	    }
	   // A blank identifier with no location has nothing to check for uniqueness.
	   if(Utils.isBlank(logicalDevice.getDeviceIdentifier())) {
		   return;
	   }
	    finder.setResultClass(LogicalDevice.class);
	    List<String> params = new ArrayList<String>();
	    List<Object> values = new ArrayList<Object>();
	    StringBuilder filterStr = new StringBuilder();

	    // Both sides are upper-cased, so the identifier is unique regardless of case: "ab-01"
	    // matches a stored "AB-01".
	    filterStr.append(" UPPER( o.deviceIdentifier ) = :deviceIdentifierParam ");
	    params.add("deviceIdentifierParam");
	    String paramValue="";
		if(!logicalDevice.getDeviceIdentifier().isEmpty()){
		   paramValue =logicalDevice.getDeviceIdentifier().toUpperCase();
	   }
		values.add(paramValue);
	    // This method gets called during creation; it's possible we may miss non-transient results, so
	    // make sure to exclude ourselves if we're not transient and have an ID
	    if(!Utils.isEmpty(logicalDevice.getId())) {
		    filterStr.append(" and o.id != :idParam");
		    params.add("idParam");
		    values.add(logicalDevice.getId());
	    }
	    finder.setJPQLFilter(filterStr.toString());
	    if (!params.isEmpty()) {
	      finder.setParameters(params.toArray(new String[params.size()]),
	                           values.toArray(new Object[values.size()]));
	    }

	    Collection<LogicalDevice> matchList = finder.findMatches();
	    if(!matchList.isEmpty()){
	        // Only the first conflicting device is named in the message, however many match.
	        LogicalDevice matchingLD = matchList.iterator().next();
	        log.validationError("logicalDevice.deviceIdentifierNotUnique", new Object[]{logicalDevice.getDeviceIdentifier(), matchingLD.getDisplayInfo()});
	    }
     }finally{
	     if(finder != null) {
	        finder.close();
	        finder = null;
	     }
     }
   }
  
  /**
	Define a business rule to ensure that a logical device cannot have a  deviceIdentifier
	populated if that device has an associated property location that is only a service location.

	Description
	Add validation to disallow a logical device to have a value for the deviceIdentifier attribute if the
    device has an associated property location with isServiceLocation=true and no network location code.

	UI Validation Message Key
	logicalDevice.deviceIdentifierProhibited
  */
  protected void validateLogicalDeviceIdentifierProhibited(LogicalDevice logicalDevice) throws ValidationException {
       PropertyLocation propLoc = logicalDevice.getPropertyLocation();	 
	   if (!Utils.isBlank(logicalDevice.getDeviceIdentifier()) && propLoc != null){
		   if (propLoc.getIsServiceLocation()  && Utils.isBlank(propLoc.getNetworkLocationCode())) {
			   log.validationError("logicalDevice.deviceIdentifierProhibited", new Object[]{logicalDevice.getDisplayInfo()});
		   }
	   }
  }
  
  protected void validateLogicalDeviceIdentifier(String deviceIdentifier) throws ValidationException {
	 Finder finder = PersistenceHelper.makeFinder();
     try{
	    finder.setResultClass(LogicalDevice.class);
	    List<String> params = new ArrayList<String>();
	    List<Object> values = new ArrayList<Object>();
	    StringBuilder filterStr = new StringBuilder();
	    // Unlike the device overload, this match is case-sensitive and excludes no id. Any stored
	    // device with exactly this identifier, including one being edited, raises the error.
	    filterStr.append("o.deviceIdentifier = :deviceIdentifierParam");
	    params.add("deviceIdentifierParam");
	    values.add(deviceIdentifier);
	    finder.setJPQLFilter(filterStr.toString());
	    if (!params.isEmpty()) {
	      finder.setParameters(params.toArray(new String[params.size()]),
	                           values.toArray(new Object[values.size()]));
	    }
	    Collection<LogicalDevice> matchList = finder.findMatches();
	    if(!matchList.isEmpty()){
	    	LogicalDevice ld = matchList.iterator().next();
	        log.validationError("logicalDevice.deviceIdentifierNotUnique", new Object[]{deviceIdentifier, (ld != null) ? ld.getDisplayInfo() : new String()});
	    }
     }finally{
	     if(finder != null) {
	        finder.close();
	        finder = null;
	     }
     }
   }

	/**
	 * Checks if a propertyLocation contains a service location only.  Returns true if a service location; false otherwise
	 * @param propertyLocation
	 * @return
	 */
  protected boolean isPropertyLocationOnlyAServiceLocation(PropertyLocation propertyLocation) {
	   // A null location is not a service location. One with a network location code is not "only"
	   // a service location.
	   if (propertyLocation != null && propertyLocation.getIsServiceLocation() && Utils.isBlank(propertyLocation.getNetworkLocationCode())) {
		   return true;
	   }
      return false;
  }
  
  /**
	 * Checks if a propertyLocation has a network location code.  Returns true if a network location; false otherwise
	 * @param propertyLocation
	 * @return
	 */
    protected boolean isPropertyLocationANetworkLocation(PropertyLocation propertyLocation) {
	   if (propertyLocation != null && !Utils.isBlank(propertyLocation.getNetworkLocationCode())) {
		   return true;
	   }
      return false;
    }
  
  /**
	 * This method sets the value for locationEntityCode and deviceIdentifier attributes of the copied
	 * LogicalDevice.  If the property location has a network location code, the deviceIdentifier is based
	 * on it; otherwise it is based on the deviceIdentifier of the source LogicalDevice.
	 * @param copiedLogicalDevice
	 * @param sourceLogicalDevice
	 * @param propertyLocation
	 * @throws ValidationException
	 */
	protected void processClonePropertyLocationAndDeviceIdentifier(LogicalDevice copiedLogicalDevice, LogicalDevice sourceLogicalDevice, PropertyLocation propertyLocation) throws ValidationException {
		if (!Utils.checkNull(copiedLogicalDevice) && !Utils.checkNull(propertyLocation)) {
			copiedLogicalDevice.setPropertyLocation(propertyLocation);
			((LogicalDeviceDAO) copiedLogicalDevice).setNetworkLocationEntityCode(propertyLocation.getNetworkLocationCode());
			SequenceGenerator sequence = PersistenceHelper.makeSequenceGenerator();
			int quantity = 1;
			//Service location and network location could co-exist.  However, a network location should not be null when cloning but it might not be the case.
			if( !Utils.isBlank(propertyLocation.getNetworkLocationCode())) {
				String context = sequence.getContext(propertyLocation.getNetworkLocationCode());
				int suffix_nbr = sequence.nextValue(SequenceProcessType.DEVICE_INTERFACE_SUFFIX_NBR, context, quantity);
				((LogicalDeviceDAO) copiedLogicalDevice).setDeviceIdentifier(buildDeviceIdentifier(propertyLocation.getNetworkLocationCode(), suffix_nbr));
				copiedLogicalDevice.setDeviceIdentifierSuffixNbr(suffix_nbr);
				// Version checking is switched off only for the uniqueness query and switched back
				// on right after it.
				copiedLogicalDevice.setIgnoreVersion(true);
			    validateLogicalDeviceIdentifier(copiedLogicalDevice);
			    copiedLogicalDevice.setIgnoreVersion(false);
			} else {
			   //no network location: derive the deviceIdentifier from the source device for a service location
		      processCopyPLAndValDeviceIdentifierForSLDuplicate(copiedLogicalDevice, propertyLocation, sourceLogicalDevice);
			}
			// Validation runs here after both branches, so in the network-code branch the
			// identifier is validated a second time.
			copiedLogicalDevice.setIgnoreVersion(true);
		    validateLogicalDeviceIdentifier(copiedLogicalDevice);
		    copiedLogicalDevice.setIgnoreVersion(false);
			
		}
	}
	
	/**
	 * This method sets the value for locationEntityCode and deviceIdentifier attributes of the copied
	 * LogicalDevice.  The deviceIdentifier is base on the locationEntityCode.
	 * @param logicalDevice
	 * @throws ValidationException
	 */
	protected void processCopyPropertyLocationAndDeviceIdentifier(LogicalDevice logicalDevice, PropertyLocation propertyLocation) throws ValidationException {
		if (!Utils.checkNull(logicalDevice) && !Utils.checkNull(propertyLocation)) {
			//1. Set the property location.
			//2. Set the Network Location Entity Code (this is de-normalized and will duplicate the NEC value of the PL).
			//3. Set the Device Identifier from the Network Location Code and the next suffix number.
			//4. Validate that the Device Identifier is Unique.
			//if service location with an empty network location code, do not copy the PL
			if(propertyLocation.getIsServiceLocation()  &&  (propertyLocation.getNetworkLocationCode() == null
					|| propertyLocation.getNetworkLocationCode().isEmpty())){
				return;
			}
			logicalDevice.setPropertyLocation(propertyLocation);
			((LogicalDeviceDAO) logicalDevice).setNetworkLocationEntityCode(propertyLocation.getNetworkLocationCode());
			SequenceGenerator sequence = PersistenceHelper.makeSequenceGenerator();
			int quantity = 1;
			String context = sequence.getContext(propertyLocation.getNetworkLocationCode());
			int suffix_nbr = sequence.nextValue(SequenceProcessType.DEVICE_INTERFACE_SUFFIX_NBR, context, quantity);
			((LogicalDeviceDAO) logicalDevice).setDeviceIdentifier(buildDeviceIdentifier(propertyLocation.getNetworkLocationCode(), suffix_nbr));
			logicalDevice.setDeviceIdentifierSuffixNbr(suffix_nbr);
			logicalDevice.setIgnoreVersion(true);
		    validateLogicalDeviceIdentifier(logicalDevice);
		    logicalDevice.setIgnoreVersion(false);
		}
	}
	/**
	 * This method creates a deviceIdentifier for Service Location based on the root Logical Device
	 * @param logicalDevice
	 * @param propertyLocation
	 * @throws ValidationException
	 */
	protected void processCopyServiceLocationAndDeviceIdentifier(LogicalDevice logicalDevice, PropertyLocation propertyLocation) throws ValidationException {
		if (!Utils.checkNull(logicalDevice) && !Utils.checkNull(propertyLocation) && propertyLocation.getIsServiceLocation()) {
			//1. Set the property location.
			//2. Set the Network Location Entity Code (this is de-normalized and will duplicate the NEC value of the PL).
			//3. Set the Device Identifier from the root device's identifier and the next suffix number.
			//4. Validate that the Device Identifier is Unique.
			logicalDevice.setPropertyLocation(propertyLocation);
			((LogicalDeviceDAO) logicalDevice).setNetworkLocationEntityCode(propertyLocation.getNetworkLocationCode());
			SequenceGenerator sequence = PersistenceHelper.makeSequenceGenerator();
			int quantity = 1;
			LogicalDevice rootLd = getRootLogicalDevice(logicalDevice);
			// The suffix sequence is keyed by the root device's identifier, so all descendants of
			// one root draw from one counter. For example, root "R1" with next value 2 gives "R1
			// (2)".
			String context = sequence.getContext(rootLd.getDeviceIdentifier());
			int suffix_nbr = sequence.nextValue(SequenceProcessType.DEVICE_INTERFACE_SUFFIX_NBR, context, quantity);
			((LogicalDeviceDAO) logicalDevice).setDeviceIdentifier(buildDeviceIdentifier(rootLd.getDeviceIdentifier(), suffix_nbr));
			logicalDevice.setDeviceIdentifierSuffixNbr(suffix_nbr);
			logicalDevice.setIgnoreVersion(true);
		    validateLogicalDeviceIdentifier(logicalDevice);
		    logicalDevice.setIgnoreVersion(false);
		}
	}
	private LogicalDevice getRootLogicalDevice(LogicalDevice ld) {
		// Climbs two getParentLogicalDevice calls per level until a device has no parent. That
		// device is the root.
		if(ld.getParentLogicalDevice()!=null) {
			return getRootLogicalDevice(ld.getParentLogicalDevice().getParentLogicalDevice());
		}else {
			return ld;
		}
	}
  /**
	 * This method sets the networkEntityCode and propertyLocation of the LogicalDevice.  If the
	 * networkEntityCode is not empty, the deviceIdentifier is built from it and validated.
	 * @param logicalDevice
	 * @param propertyLocation
	 * @param networkEntityCode
	 * @throws ValidationException
	 */
	public void processCopyPropertyLocationAndDeviceIdentifier(LogicalDevice logicalDevice, PropertyLocation propertyLocation, String networkEntityCode) throws ValidationException {
		if (!Utils.checkNull(logicalDevice)) {
			((LogicalDeviceDAO) logicalDevice).setNetworkLocationEntityCode(networkEntityCode);
			logicalDevice.setPropertyLocation(propertyLocation);
			// The code and location are always set, even to null. An empty code leaves the current
			// device identifier unchanged.
			if(!Utils.isEmpty(networkEntityCode)) {
				SequenceGenerator sequence = PersistenceHelper.makeSequenceGenerator();
				int quantity = 1;
				String context = sequence.getContext(networkEntityCode);
				int suffix_nbr = sequence.nextValue(SequenceProcessType.DEVICE_INTERFACE_SUFFIX_NBR, context, quantity);
				((LogicalDeviceDAO) logicalDevice).setDeviceIdentifier(buildDeviceIdentifier(networkEntityCode, suffix_nbr));
				logicalDevice.setDeviceIdentifierSuffixNbr(suffix_nbr);
				logicalDevice.setIgnoreVersion(true);
			    validateLogicalDeviceIdentifier(logicalDevice);
			    logicalDevice.setIgnoreVersion(false);
		   }
		}
	}
	
	/**
	 * Simply copies the propertyLocation to the logicalDevice (and validateLogicalDeviceIdentifier)
	 * @param logicalDevice
	 * @param propertyLocation
	 * @throws ValidationException
	 */
	protected void processCopyPropertyLocation(LogicalDevice logicalDevice, PropertyLocation propertyLocation) throws ValidationException {
		if (!Utils.checkNull(logicalDevice) && !Utils.checkNull(propertyLocation)) {
			logicalDevice.setPropertyLocation(propertyLocation);
			((LogicalDeviceDAO) logicalDevice).setNetworkLocationEntityCode(propertyLocation.getNetworkLocationCode());
			// No identifier is generated here. The device's current identifier is validated
			// against the new location.
			validateLogicalDeviceIdentifier(logicalDevice);
		}
	}
	
	/**
	   This method sets the networkEntityCode, locationEntityCode, propertyLocation and deviceIdentifier attributes of the copied
	 * LogicalDevice.<br>
	 * 1) The networkEntityCode and its PropertyLocation will be set<br>
	 * 2) The networkEntityCode.getNetworkLocationEntityCode will be set<br>
	 * 3) If the logicalDevice deviceIdentifier is blank, it will be set to the NEC Location Entity Code<br>
	 * 4) The deviceIdentifier will be validated.
	 * @param logicalDevice
	 * @throws ValidationException
	 */
	protected void processCopyNECandPropertyLocationAndDeviceIdentifier(LogicalDevice logicalDevice, NetworkEntityCode networkEntityCode) throws ValidationException {
		if (!Utils.checkNull(logicalDevice) && !Utils.checkNull(networkEntityCode)) {
			logicalDevice.setNetworkEntityCode(networkEntityCode);
			if(!Utils.checkNull(networkEntityCode))
			logicalDevice.setPropertyLocation(networkEntityCode.getPropertyLocation());
			((LogicalDeviceDAO) logicalDevice).setNetworkLocationEntityCode(networkEntityCode.getNetworkLocationEntityCode());
			// A blank identifier takes the network location entity code as is, with no suffix,
			// before uniqueness is checked.
			if(Utils.checkBlank(logicalDevice.getDeviceIdentifier()))
				logicalDevice.setDeviceIdentifier(networkEntityCode.getNetworkLocationEntityCode());
			validateLogicalDeviceIdentifier(logicalDevice);
		}
	}
	
	
	
	/**
	 	This method sets the networkEntityCode, locationEntityCode and propertyLocation attributes of the copied
	 * LogicalDevice.<br>
	 * 1) The networkEntityCode and its PropertyLocation will be set<br>
	 * 2) The networkEntityCode.getNetworkLocationEntityCode will be set<br>
	 * 3) The deviceIdentifier will be validated.
	 * @param logicalDevice
	 * @throws ValidationException
	 */
	protected void processCopyNECandPropertyLocation(LogicalDevice logicalDevice, NetworkEntityCode networkEntityCode) throws ValidationException {
		if (!Utils.checkNull(logicalDevice) && !Utils.checkNull(networkEntityCode)) {
			logicalDevice.setNetworkEntityCode(networkEntityCode);
			if(!Utils.checkNull(networkEntityCode))
			logicalDevice.setPropertyLocation(networkEntityCode.getPropertyLocation());
			((LogicalDeviceDAO) logicalDevice).setNetworkLocationEntityCode(networkEntityCode.getNetworkLocationEntityCode());
			// The existing identifier is kept. Only its uniqueness against the new location is
			// checked.
			validateLogicalDeviceIdentifier(logicalDevice);
		}
	}
	
	
	/**
	 * Returns true if the network location entity code is already assigned to a logical device.
	 * @throws ValidationException
	 */
	protected boolean isNetworkEntityCodeUsed(String EntityCode)  throws ValidationException {
        final InventoryFinder finder = (InventoryFinder)PersistenceHelper.makeFinder();
	    try {
	    	finder.setResultClass(NetworkEntityCode.class);
		    List<String> params = new ArrayList<String>();
		    List<Object> values = new ArrayList<Object>();
		    StringBuilder filterStr = new StringBuilder();
		    filterStr.append("o.networkLocationEntityCode = :netLocEntityCodeParam");
		    params.add("netLocEntityCodeParam");
		    values.add(EntityCode);
		    // Only codes already bound to a logical device are counted.
		    filterStr.append(" AND o.logicalDevice IS NOT NULL");
		    finder.setJPQLFilter(filterStr.toString());
	        if (!params.isEmpty()) {
	        	finder.setParameters(params.toArray(new String[params.size()]),
	                                 values.toArray(new Object[values.size()]));
	        }
	        Long count = finder.findTotalCounts();
	        return count > 0 ? true : false;
	    }finally {
	    	if (finder != null) {
	    		finder.close();
	       }
	    	// The request policy is checked after the finder is closed, even when the count query
	    	// throws.
	    	RequestPolicyHelper.checkPolicy();
	    }
		
	}
	
	/**
	 * A utility that builds the deviceIdentifier using a provided prefix and suffix
	 * @param prefix
	 * @param suffix
	 * @return
	 */
	protected String buildDeviceIdentifier(String prefix, int suffix) {
		// Builds "prefix (suffix)". For example, "ABC" and 7 give "ABC (7)". A null prefix yields
		// "null (7)" through string concatenation.
		return new String(prefix + " (" + suffix + ')');
	}
	
	/**
	 * This method removes the Logical Device Foreign Key from existing Network Entity Code when a 
	 * logicalDevice has a new Network Location Entity Code(new Network Entity Code)
	 * @param entityIdFromNonManagedEntity
	 * @throws ValidationException
	 */
	protected void removeLDfkFromNetworkEntityCode(long entityIdFromNonManagedEntity) throws ValidationException{
		//Obtain the the Network Entity Code object to update
		NetworkEntityCode newNec = (NetworkEntityCode) getObjectById(NetworkEntityCode.class, entityIdFromNonManagedEntity);
    	// Detaches the device from the code found by id and persists that change through the
    	// location manager.
    	newNec.setLogicalDevice(null);
    	List<NetworkEntityCode> networkEntityCodes = new ArrayList<NetworkEntityCode>();
    	networkEntityCodes.add(newNec);
    	PersistenceHelper.makeLocationManager().updateNetworkEntityCode(networkEntityCodes);
	}
	
	/**
	 * This method updates the Logical Device Foreign Key of the new Network Entity Code object in a logicalDevice
	 * with the new Logical Device in the existing Network Entity Code object
	 * @param necToUpdate
	 * @param entityIdFromNonManagedEntity
	 * @throws ValidationException
	 */
	protected void updateLDfkFromNetworkEntityCode(NetworkEntityCode necToUpdate, long entityIdFromNonManagedEntity) throws ValidationException{
		//Obtain the the Network Entity Code object to update
		NetworkEntityCode newNec = (NetworkEntityCode) getObjectById(NetworkEntityCode.class, entityIdFromNonManagedEntity);
    	// necToUpdate takes over the device currently held by the code found by id. The code found
    	// by id is not changed here.
    	necToUpdate.setLogicalDevice(newNec.getLogicalDevice());
    	List<NetworkEntityCode> networkEntityCodes = new ArrayList<NetworkEntityCode>();
    	networkEntityCodes.add(necToUpdate);
    	PersistenceHelper.makeLocationManager().updateNetworkEntityCode(networkEntityCodes);
	}
	
	/**
	 * Builds available capacity based on a pipe and other flow connections for validation
	 * @param parentInterface is the interface whose flow interfaces will be examined
	 * @param isNew indicates if additionalAmount is to be subtracted from the available capacity
	 * @param additionalAmount is used to include a modified flow interface that has up dated capacity
	 * @param additionalUom is used update available capacity
	 * @throws ValidationException
	 */
	protected void validateFlowInterfaceParentInterface(DeviceInterface parentInterface, boolean isNew, BigDecimal additionalAmount, UnitOfMeasure additionalUom) throws ValidationException {
		// With no additional amount, neither the existing children nor the capacity are checked.
		if (additionalAmount == null) {
			return;
		}
		CapacityManager capacityManager = PersistenceHelper.makeCapacityManager();		
		BigDecimal totalCapacity = null;
		UnitOfMeasure baseUom = null;
		
		//check flow interface to put it into a generic form
		if (parentInterface instanceof FlowInterface){
			totalCapacity = ((FlowInterface)parentInterface).getFlowInterfaceBitRate();
		    baseUom = ((FlowInterface)parentInterface).getFlowInterfaceBitRateUoM();
		}
		else {
			if (parentInterface.getRateCode() == null){
				 log.validationException("logicalDevice.rateCodeIsRequired", new IllegalArgumentException() , new Object[]{parentInterface.getDisplayInfo()});
			}
		    totalCapacity = parentInterface.getRateCode().getNominalBitRate();
		    baseUom = parentInterface.getRateCode().getNominalBitRateUoM();
		}
		
		BigDecimal availableCapacity = totalCapacity;
		double factor = 1.0;
		//the terminating pipe may allow only a percentage of its capacity to be consumed
		int consumablePercent = getConsumablePercentOfTerminatingPipe(parentInterface);
		// The consumable percent scales the capacity. For example, a total of 10 with 80 percent
		// leaves 8. new BigDecimal(double) keeps the exact binary value of the factor, so 0.8
		// carries a long tail of digits into availableCapacity. Only the sign of the result is
		// tested afterwards.
		Double conFactor = ((double) consumablePercent)/100; 
		factor = factor * conFactor ;
		
		availableCapacity = availableCapacity.multiply(new BigDecimal(factor));
		
		//subtract capacity from child interfaces
		List<DeviceInterface> flowInterfaces = parentInterface.getSubInterfaces();
		// Children marked for deletion and end-of-life flow interfaces are not counted. Each
		// remaining flow child is converted to the parent's unit before it is subtracted. For
		// example, 8 available minus children of 3 and 2 leaves 3.
		for (DeviceInterface deviceInterface : flowInterfaces) {
			if(Activity.DELETE.equals(deviceInterface.getActivity())){
				continue;
			}
			if (deviceInterface instanceof FlowInterface) {
				//ignore EOL flow interfaces under the parent
				if (deviceInterface.getAdminState().equals(InventoryState.END_OF_LIFE)) {
					continue;
				}

				FlowInterface flowInterface = (FlowInterface) deviceInterface;
				// convert amounts to the same unit of measure
				// when mixed units is used for the base interface and its
				// children
				UnitOfMeasure fromUnitOfMeasure = flowInterface.getFlowInterfaceBitRateUoM();
				BigDecimal fromUnitAmount = flowInterface.getFlowInterfaceBitRate();
				if (baseUom != null && fromUnitOfMeasure != null) {
					if (baseUom != fromUnitOfMeasure) {
						fromUnitAmount = capacityManager.convertUnitAmountToNewUOM(fromUnitAmount, fromUnitOfMeasure,
								baseUom);
					}
				}
				availableCapacity = availableCapacity.subtract(fromUnitAmount);
				if (availableCapacity.compareTo(BigDecimal.ZERO) < 0) {
					log.validationException("logicalDevice.flowInterfaceCapacityNotAvailable", new IllegalStateException(),
						new Object[] { parentInterface.getDisplayInfo() });
				}
			}
			else {
				// Any child of the parent that is not a FlowInterface is reported, whatever the
				// capacity.
				log.validationException("logicalDevice.parentFlowInterfaceHasSubInterface", new IllegalStateException() , new Object[]{parentInterface.getDisplayInfo()});
			}
		}
		
	    //Return if we are not new
		if (!isNew) {
			return;
	    }
		
	    //If the UOMs are not equal, convert to the base UOM
	    if (baseUom != null && additionalUom != null) {
	    	if (baseUom != additionalUom) {
	    	   additionalAmount = capacityManager.convertUnitAmountToNewUOM(additionalAmount, additionalUom, baseUom);
	    	}
	    }
	    //Subtract modified flow interface
	    availableCapacity = availableCapacity.subtract(additionalAmount);
		//is number of flow interfaces beyond available capacity?
		if (availableCapacity.compareTo(BigDecimal.ZERO) < 0) {
			log.validationException("logicalDevice.flowInterfaceCapacityNotAvailable",new IllegalArgumentException() , new Object[]{parentInterface.getDisplayInfo()});
		}
	}
    
    /**
	 * Simply copies the propertyLocation to the logicalDevice  (and validateLogicalDeviceIdentifier) for Service Location
	 * @param logicalDevice
	 * @param propertyLocation
	 * @throws ValidationException
	 */
	protected void processCopyPropertyLocationAndValDeviceIdentifierForSL(LogicalDevice logicalDevice, PropertyLocation propertyLocation) throws ValidationException {
		if(propertyLocation == null) {
			return;
		}
		// Locations that carry a network location code are left alone, and the network location
		// entity code field is never set here.
		if (isPropertyLocationANetworkLocation(propertyLocation)) {
			return;
		}
		if (!Utils.checkNull(logicalDevice) && !Utils.checkNull(propertyLocation)) {
			logicalDevice.setPropertyLocation(propertyLocation);
			validateLogicalDeviceIdentifier(logicalDevice);
		}
	}
    
	/**
	 * This method sets the propertyLocation and deviceIdentifier attributes of the copied
	 * LogicalDevice for a service location.  The deviceIdentifier is based on the deviceIdentifier
	 * of the source LogicalDevice.
	 * @param targetLogicalDevice, propertyLocation, sourceLogicalDevice
	 * @throws ValidationException
	 *
	 */
	protected void processCopyPLAndValDeviceIdentifierForSLDuplicate(LogicalDevice targetLogicalDevice, PropertyLocation propertyLocation, LogicalDevice sourceLogicalDevice) throws ValidationException {
		// Acts only for a location that is a service location without a network location code, and
		// only when the source device has an identifier. sourceLogicalDevice is dereferenced here,
		// so it must not be null.
		if (isPropertyLocationOnlyAServiceLocation(propertyLocation) && !Utils.checkNull(targetLogicalDevice) && !Utils.checkNull(propertyLocation) && !Utils.isBlank(sourceLogicalDevice.getDeviceIdentifier())) {
			targetLogicalDevice.setPropertyLocation(propertyLocation);
			SequenceGenerator sequence = PersistenceHelper.makeSequenceGenerator();
			int quantity = 1;
			String defaultDIPrefix = sourceLogicalDevice.getDeviceIdentifier();
			//limit the prefix to its first 20 characters
			if(defaultDIPrefix.length() > 19) {
				defaultDIPrefix = defaultDIPrefix.substring(0, 20);
			}
			String context = sequence.getContext(defaultDIPrefix);
			int suffix_nbr = sequence.nextValue(SequenceProcessType.DEVICE_INTERFACE_SUFFIX_NBR, context, quantity);
			((LogicalDeviceDAO) targetLogicalDevice).setDeviceIdentifier(buildDeviceIdentifier(defaultDIPrefix, suffix_nbr));
			targetLogicalDevice.setDeviceIdentifierSuffixNbr(suffix_nbr);
		    validateLogicalDeviceIdentifier(targetLogicalDevice);
		}
	}
	
	/**
	 * @param flowInterface
	 * @throws ValidationException
	 */
	protected void validateFlowInterfaceExists(FlowInterface flowInterface) throws ValidationException {
		if (flowInterface == null) {
			log.validationException("logicalDevice.isNull", new IllegalArgumentException(), new Object[] {"Flow Interface" });
		}
		// Each check logs through validationException and none returns early, unlike
		// validateDeviceInterfaceExists.
		if (flowInterface.isDeleted()) {
			log.validationException("resource.deleted", new DeletedObjectException(), new Object[] {"Flow Interface" });
		}
		if (flowInterface.isTransient()) {
			log.validationException("resource.transient", new TransientObjectException(), new Object[] {"Flow Interface", flowInterface.getId() });
		}
		if (Utils.isEmpty(flowInterface.getId())) {
			log.validationException("logicalDevice.idRequired", new IllegalArgumentException(), new Object[] { "Flow Interface"});
		}
	}

	
	/*
	 * Internal method used to find the total consumable percentage of the pipe terminated by a device interface.
	 * Only pipes that are not gap pipes are considered; returns 100 if none is found.
	 */
	private int getConsumablePercentOfTerminatingPipe(DeviceInterface di) {
		int totalConsumablePercent = 100; 
		Finder finder = PersistenceHelper.makeFinder();
		try {
		//SQL select statement
		String sqlString = "select pcp.totalconsumablepercent from deviceinterfaceconsumer dic join deviceinterfaceassignment dia on (dia.entityid = dic.entityid) join pipeterminationpoint ptp on (ptp.entityid = dia.pipeterminationpointconsumer) join pipepipetprel pptprel on (pptprel.pipeterminationpoint = ptp.entityid) join pipe p on (p.entityid = pptprel.pipe) join pipecapacityprovided pcp on (pcp.capacityprovider = p.entityid) where deviceinterface = ? and gappipe = 0 ";
		
		// Binds the interface entity id to the single positional placeholder in the native SQL.
		finder.addParameter(Integer.valueOf(1), Long.valueOf(di.getEntityId()));
		Collection results = finder.findByNativeSQL(sqlString);
		if (!Utils.isEmpty(results)) {
			// Only the first returned row is used. intValue drops any fraction, so 62.5 becomes
			// 62. With no rows, 100 percent of the capacity is consumable.
			BigDecimal result = (BigDecimal) results.iterator().next();
			totalConsumablePercent = result.intValue();
		}
		return totalConsumablePercent;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
	}
	
}
