/*
 * Builds JPQL filter queries from search criteria for logical devices, device interfaces and flow
 * interfaces, and walks the parent and child links between logical devices. Each find method opens
 * a finder and appends conditions to one StringBuilder. It keeps parallel lists of parameter names
 * and values, which must stay index-aligned. It then sets the filter and its parameters, adds
 * ordering, runs findMatches and closes the finder in a finally block. Device interface and flow
 * interface searches share one filter builder and then add their own conditions. A sort-option
 * hook adds left joins so results can be ordered by rate code or parent device fields.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.SortOption;
import oracle.communications.inventory.api.SortOrder;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetNodeLogicalDeviceRel;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PlaceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.logicaldevice.DeviceInterfaceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.ExtendedLogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.FlowInterfaceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.network.NetworkSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Uses log, findMatches, validateDeviceInterfaceExists and the LogicalDevice overload of
 * processGetNodeResource, none of which are declared in this class, so they come from
 * LogicalDeviceBase.
 */
public class LogicalDeviceRetriever extends LogicalDeviceBase {

  /**
   * Returns a new list filled from findMatches. Each criteria field that is set adds one
   * condition, and each new condition is joined to the earlier ones with AND, so all set fields
   * must match together.
   */
  public List<LogicalDevice>
  findLogicalDevice(LogicalDeviceSearchCriteria criteria) throws ValidationException {

    // A null criteria is logged as a validation error, and the method returns an empty list
    // instead of querying.
    if (criteria == null) {
      log.validationError("logicalDevice.isNull", new Object[] {"criteria"});

      return new ArrayList<LogicalDevice>();

    }
    RelPlaceSearchCriteria placeCriteria = null;
    Finder finder = null;
    List<LogicalDevice> result;
    try {
      
      // The finder is created inside the try block so that the finally block closes it even when
      // building the filter throws.
      finder = PersistenceHelper.makeFinder();
      finder.setResultClass(LogicalDevice.class);
      
      StringBuilder filterStr = new StringBuilder();
      // params and values are parallel lists: the name at index i in params is the placeholder
      // that binds to the object at index i in values. Every condition that adds to one list must
      // add to the other.
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      // Collects the JPQL variable names declared by join-based filters such as the place, role,
      // network and characteristic filters. Later filters get this list, so the same variable
      // names can be seen across filters.
      List<String> variableNames = new ArrayList<String>();
      List<Class> variableClasses = new ArrayList<Class>();
      
      QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr, params, values);
      QueryHelper.buildCriteriaItemFilter(criteria.getId(), filterStr, params, values);
      QueryHelper.buildCriteriaItemFilter(criteria.getDeviceIdentifier(), filterStr, params, values);
      QueryHelper.buildCriteriaItemFilter(criteria.getNetworkLocationEntityCode(), filterStr, params, values);
      
      // Only the extended criteria type carries place criteria. The isDirty check skips the place
      // join when nothing was set on it.
      if (criteria instanceof ExtendedLogicalDeviceSearchCriteria) {
        placeCriteria = ((ExtendedLogicalDeviceSearchCriteria)criteria).getRelPlaceSearchCriteria();
        if (placeCriteria != null && placeCriteria.isDirty()) {
          QueryHelper.buildFilter(placeCriteria, params, values, variableNames, filterStr, finder,
              LogicalDevice._place.getFieldName(), QueryHelper.ONE_TO_MANY, PlaceLogicalDeviceRel.class,
              PlaceLogicalDeviceRel._geographicPlace.getFieldName());
        }
      }

      // Matches the vendor name of the device's specification. The AND prefix is added only when
      // an earlier condition already exists, so the filter never starts with a dangling AND.
      if (criteria.getVendor() != null && criteria.getVendor().isValueSet()) {
          String str = QueryHelper.translateStringMatch(" o.specification.vendorName", "vendorParam",
                  criteria.getVendor().getOperator(), false, criteria.getVendor().getValue(), params, values);

          filterStr.append(((filterStr.length() == 0) ? str : (" AND " + str)));
      }

      // A service-location match needs both the property location name to match and that location
      // to be flagged as a service location. The second condition is always appended with AND,
      // because the name match has just been written.
      if (criteria.getServiceLocation() != null && criteria.getServiceLocation().isValueSet()) {
          String str = QueryHelper.translateStringMatch(" o.propertyLocation.name", "serviceLocationParam",
                  criteria.getServiceLocation().getOperator(), false, criteria.getServiceLocation().getValue(), params,
                  values);
          filterStr.append(((filterStr.length() == 0) ? str : (" AND " + str)));
          filterStr.append(" AND o.propertyLocation.isServiceLocation = :pIsServiceLocation ");
          params.add("pIsServiceLocation");
          values.add(Boolean.valueOf(true));
      }
      
      // Adds a join-based filter on the name of the network that contains the device's network
      // nodes, but only when a network name value is set.
      addNetworkFilterCriteria(criteria, finder, filterStr, params, values, variableNames);
      
      QueryHelper.buildSpecificationFilter(criteria.getLogicalDeviceSpecification(), filterStr, params, values);
      QueryHelper.buildAdminStateFilter(criteria.getAdminState(), filterStr, params, values);
      // process the role specification
      QueryHelper.buildRoleSpecFilter(criteria.getRoleSpec(), filterStr, params, values, variableNames, "LogicalDeviceRole");
      QueryHelper.buildRoleTypeFilter(criteria.getRoleType(), filterStr, params, values, variableNames, "LogicalDeviceRole");
      QueryHelper.buildAssignmentStateFilter(criteria.getAssignmentState(), params, values, variableNames,
          variableClasses, filterStr, LogicalDevice.class);
      // tag handling
      QueryHelper.buildTagCriteriaItemFilter(finder, criteria.getTags(), filterStr, params, values);
      QueryHelper.buildSpecsFilter(criteria.getLogicalDeviceSpecs(), filterStr, params, values);
      //build filter criteria for extended characteristics
      new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr,
          params, values, variableNames, finder);

      QueryHelper.buildRange(criteria, finder);
      QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
      
      QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);
      // Applies the optional device-identifier and network-location-entity-code filter items,
      // which are matched against a property path given by each item's name.
      applyAdditionalFilterForLD(criteria, filterStr, params, values);
      //Order by ascending ID unless ordering is disabled
      if (!criteria.getDisableOrdering()) {
        finder.addAscendingOrdering(new String[] {"id"});
      }
      // Applies an ID range only when both ends are non-empty. If both ends parse as numbers, the
      // range is turned into a start value and a count. For example, from "100" to "104" gives a
      // quantity of 104 - 100 + 1 = 5.
      if(!Utils.isEmpty(criteria.getRangeFromID()) && !Utils.isEmpty(criteria.getRangeToID())){
          try {
                long startIDlong = Long.valueOf(criteria.getRangeFromID());
                long endIDlong = Long.valueOf(criteria.getRangeToID());
                //Adding 1 makes the range inclusive, so equal start and end IDs give a quantity of 1
                int quantity = (int) (endIDlong - startIDlong + 1);
                
                QueryHelper.buildIdRangeFilter(criteria.getRangeFromID(), quantity, 1, filterStr, criteria, params, values,
                        (InventoryFinder) finder);
          } catch (NumberFormatException nfe) { //If the IDs are not numeric
               if (filterStr.length() > 0) {
                  filterStr.append(" AND ");
               }
               String fromParam = QueryHelper.createParam(params, "rangeFromID");
               params.add(fromParam);
               values.add(criteria.getRangeFromID());
               String toParam = QueryHelper.createParam(params, "rangeToID");
               params.add(toParam);
               values.add(criteria.getRangeToID());
               filterStr.append("o.id BETWEEN :" + fromParam + " AND :" + toParam);
          }
      }
      // Fetch logical Devices by Parent Logical Device     
      if(criteria.getParentLogicalDevice() != null && criteria.getParentLogicalDevice().isValueSet()) {
          if (filterStr.length() > 0) {
              filterStr.append(" AND ");
            }
            filterStr.append("o.parentLogicalDevice.parentLogicalDevice = :pLDParam");
            
            params.add("pLDParam");
            values.add((LogicalDevice) criteria.getParentLogicalDevice().getValue());
            
            finder.addJPQLJoin("parentLogicalDevice fromld");
            
        	QueryHelper.extendBuisinessInteractionCriteriaForRelationships(filterStr, params, values, "fromld", 
        			LogicalDeviceLogicalDeviceRel.class);
            
      }
	    //Reservation filter
       if (criteria.getReservations() != null) {
        List<Reservation> reservations = criteria.getReservations();
        if ((!Utils.isEmpty(reservations))) {
            QueryHelper.buildReservationFilter(reservations, filterStr, LogicalDevice.class, params, values);
        }
      }
      
      // The filter is set only after every condition has been appended. Parameters are bound only
      // when at least one condition used a placeholder.
      finder.setJPQLFilter(filterStr.toString());
      if (!params.isEmpty()) {
        finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
      }

      result = new ArrayList<LogicalDevice>();

      // The results are copied into a new ArrayList, so callers get a list that is separate from
      // the collection returned by the finder.
      Collection logicalDevices = findMatches((InventoryFinder) finder, criteria);
      result.addAll(logicalDevices);

    }
    finally {
      if (finder != null) {
        finder.close();
      }
    }

    return result;

  }

  /**
   * Builds filters for the network of the given name.
   * 
   * @throws ValidationException
   */
private void addNetworkFilterCriteria(LogicalDeviceSearchCriteria criteria, Finder finder, StringBuilder filterStr, List<String> params,
    List<Object> values, List<String> variableNames) throws ValidationException {
    /***
     *  Code to translate the criteria into query parameters for fetching according to network.
     *  
     *  Take the supplied criteria for the network and build a query for the NetNodeLogicalDeviceRel NetworkNode Network Name
     *  
     *  Take the generated query and use buildFilter to translate the results into criteria filters.
     *  
     *  Use the LogicalDevice._networkNodes as the initial fetching column.
     ***/
    if ((criteria.getNetworkName() != null) && (criteria.getNetworkName().isValueSet())) {
        // Builds a temporary network search criteria that has only its name set, copying the value
        // and operator from the caller's item. makeDirty marks it as having content, just as the
        // isDirty test does for place criteria above.
        NetworkSearchCriteria networkCriteria = PersistenceHelper.makeNetworkManager().makeNetworkSearchCriteria();
        networkCriteria.makeDirty();
        CriteriaItem item = networkCriteria.makeCriteriaItem();
        item.setValue(criteria.getNetworkName().getValue());
        item.setOperator(criteria.getNetworkName().getOperator());
        networkCriteria.setName(item);
        String fieldName = LogicalDevice._networkNodes.getFieldName();
        // The join path starts at LogicalDevice's networkNodes (one-to-many), goes into
        // NetNodeLogicalDeviceRel, and then follows networkNode.network, where the network name
        // condition applies.
        String relFieldName = NetNodeLogicalDeviceRel._networkNode.getFieldName()+ "."+ NetworkNode._network.getFieldName();
        QueryHelper.buildFilter(networkCriteria, params, values, variableNames, filterStr,
            finder, fieldName, QueryHelper.ONE_TO_MANY,
            NetNodeLogicalDeviceRel.class, relFieldName);
    }
  }

    /**
     * Returns the device interfaces that match the shared interface conditions plus the
     * interface-specification filter. When flow interfaces are excluded, a specification
     * entity-class condition is added. A null criteria returns the empty list after logging.
     */
    public List<DeviceInterface>
    findDeviceInterface(DeviceInterfaceSearchCriteria criteria) throws ValidationException {

    List<DeviceInterface> result = new ArrayList<DeviceInterface>();;
    
    if (criteria == null) {
      log.validationError("logicalDevice.isNull", new Object[] {"criteria"});

      return result;

    }
    
    Finder finder = null;
    try {
      finder = PersistenceHelper.makeFinder();
      finder.setResultClass(DeviceInterface.class);
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      List<String> variableNames = new ArrayList<String>();
      List<Class> variableClasses = new ArrayList<Class>();
      // The shared builder also sets a range on the finder and adds any characteristic joins, so
      // it must run after the finder exists and before setJPQLFilter.
      StringBuilder filterStr = buildFilterForDeviceInterfaceSearch(criteria, finder, params, values,
              variableNames, variableClasses);
      QueryHelper.buildSpecificationFilter(criteria.getDeviceInterfaceSpecification(), filterStr, params, values);

      // Keeps only interfaces whose specification entity class is exactly the literal in
      // filterByDeviceInterfaceSpecification. Rows whose specification has any other entity class
      // are left out.
      if (criteria.isExcludeFlowInterfaces()) {
        filterByDeviceInterfaceSpecification(params, values, filterStr);
      }

      finder.setJPQLFilter(filterStr.toString());
      if (!params.isEmpty()) {
        finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
      }
      // If a parent device interface is given, order by bit rate, specification name and interface order.
      if(criteria.getParentDeviceInterface() != null) {
        finder.addDescendingOrdering(new String[]{"o.rateCodeNominalBitRate"});
        finder.addAscendingOrdering(new String[]{"o.specification.name"});
        finder.addAscendingOrdering(new String[]{"o.mediaInterfacesOrder"});
        finder.addAscendingOrdering(new String[]{"o.subinterfacesOrder"});
      }
      else {
        // Without a parent interface, the results are ordered by ascending id.
        finder.addAscendingOrdering(new String[] {"id"});
      }

      Collection interfaces = findMatches((InventoryFinder) finder, criteria);
      result.addAll(interfaces);
    }
    finally {
        if (finder != null) {
            finder.close();
        }
    }

    return result;

  }

  /**
   * Appends an equality test on the specification's entity class, bound to a parameter name from
   * createParam so it cannot clash with names already used.
   */
  private void filterByDeviceInterfaceSpecification(List<String> params, List<Object> values,
          StringBuilder filterStr) {
    if (filterStr.length() > 0) {
      filterStr.append(" AND ");
    }
    String itemNameParam = QueryHelper.createParam(params, "specEntityClass");
    filterStr.append("o.specification.entityClass = :" + itemNameParam);
    params.add(itemNameParam);
    values.add("DeviceInterfaceSpecificationDAO");
  }

  /**
   * Same flow as findDeviceInterface but for flow interfaces. After the shared conditions it adds
   * bit-rate, bit-rate unit and flow-interface specification filters, and it has no exclusion
   * step.
   */
  public List<FlowInterface>
    findFlowInterface(FlowInterfaceSearchCriteria criteria) throws ValidationException {
        
    List<FlowInterface> result = new ArrayList<FlowInterface>();;
    if (criteria == null) {
      log.validationError("logicalDevice.isNull", new Object[] {"criteria"});
      return result;

    }
    
    Finder finder = null;
    try {
      finder = PersistenceHelper.makeFinder();
      finder.setResultClass(FlowInterface.class);
      
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      List<String> variableNames = new ArrayList<String>();
      List<Class> variableClasses = new ArrayList<Class>();
      // The shared builder matches parent-device fields through o.parentLogicalDevice, so
      // FlowInterface must expose the same property paths as DeviceInterface.
      StringBuilder filterStr = buildFilterForDeviceInterfaceSearch(criteria, finder, params, values,
              variableNames, variableClasses);
      
      // flow interface specific filters
      QueryHelper.buildCriteriaItemFilter(criteria.getFlowInterfaceBitRate(), filterStr, params, values);
      QueryHelper.buildCriteriaItemFilter(criteria.getFlowInterfaceBitRateUoM(), filterStr, params, values);
      QueryHelper.buildSpecificationFilter(criteria.getFlowInterfaceSpecification(), filterStr, params, values);
      
      finder.setJPQLFilter(filterStr.toString());
      if (!params.isEmpty()) {
        finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
      }
      // If a parent device interface is given, order by bit rate, specification name and interface order.
      if(criteria.getParentDeviceInterface() != null) {
        finder.addDescendingOrdering(new String[]{"o.flowInterfaceBitRate"});
        finder.addAscendingOrdering(new String[]{"o.specification.name"});
        finder.addAscendingOrdering(new String[]{"o.subinterfacesOrder"});
        
      }
      else {
        finder.addAscendingOrdering(new String[] {"id"});
      }
      
      Collection interfaces = findMatches((InventoryFinder) finder, criteria);
      result.addAll(interfaces);
    }
    finally {
      if (finder != null) {
        finder.close();
      }
    }

    return result;

  }

  /**
   * Creates and returns a new filter builder that holds the conditions common to device interface
   * and flow interface searches. The caller appends its own conditions to it afterwards. The
   * params, values and variableNames lists passed in are filled in place.
   */
  private StringBuilder buildFilterForDeviceInterfaceSearch(DeviceInterfaceSearchCriteria criteria, Finder finder,
          List<String> params,
          List<Object> values, List<String> variableNames, List<Class> variableClasses) {
    StringBuilder filterStr = new StringBuilder();
    
    QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr, params, values);
    QueryHelper.buildCriteriaItemFilter(criteria.getId(), filterStr, params, values);
    QueryHelper.buildCriteriaItemFilter(criteria.getInterfaceNumber(), filterStr, params, values);
    QueryHelper.buildCriteriaItemFilter(criteria.getCustomerInterfaceNumber(), filterStr, params, values);
    QueryHelper.buildCriteriaItemFilter(criteria.getVendorInterfaceNumber(), filterStr, params, values);
    QueryHelper.buildCriteriaItemFilter(criteria.getNominalSpeed(), filterStr, params, values);
    QueryHelper.buildCriteriaItemFilter(criteria.getRateCodeNominalBitRate(), filterStr, params, values);
    
    // The conditions on the parent logical device put a single space in front when they come
    // first, and AND otherwise. Each one filters through the o.parentLogicalDevice path.
    if ((criteria.getLogicalDeviceName() != null) && (criteria.getLogicalDeviceName().isValueSet())) {
        String str =
            QueryHelper.translateStringMatch("o.parentLogicalDevice.name", "ldNameParam", criteria.getLogicalDeviceName()
            .getOperator(), false, criteria.getLogicalDeviceName().getValue(), params, values);
        filterStr.append((filterStr.length() == 0) ? " " : " AND ").append(str);
    }
    if ((criteria.getLogicalDeviceId() != null) && (criteria.getLogicalDeviceId().isValueSet())) {
        String str =
            QueryHelper.translateStringMatch("o.parentLogicalDevice.id", "ldIdParam", criteria.getLogicalDeviceId()
            .getOperator(), false, criteria.getLogicalDeviceId().getValue(), params, values);
        filterStr.append((filterStr.length() == 0) ? " " : " AND ").append(str);
    }
    if ((criteria.getLogicalDeviceIdentifier() != null) && (criteria.getLogicalDeviceIdentifier().isValueSet())) {
        String str =
            QueryHelper.translateStringMatch("o.parentLogicalDevice.deviceIdentifier", "ldIdentifierParam", criteria.getLogicalDeviceIdentifier()
            .getOperator(), false, criteria.getLogicalDeviceIdentifier().getValue(), params, values);
        filterStr.append((filterStr.length() == 0)? " " : " AND ").append(str);
    }
    if ((criteria.getLogicalDeviceNetworkEntityLocation() != null) && (criteria.getLogicalDeviceNetworkEntityLocation().isValueSet())) {
        String str =
            QueryHelper.translateStringMatch("o.parentLogicalDevice.networkLocationEntityCode", "ldNetworkEntityCodeParam", criteria.getLogicalDeviceNetworkEntityLocation()
            .getOperator(), false, criteria.getLogicalDeviceNetworkEntityLocation().getValue(), params, values);
        filterStr.append((filterStr.length() == 0)? " " : " AND ").append(str);
    }
    
    if ((criteria.getServiceLocation() != null) && (criteria.getServiceLocation().isValueSet())) {
        String str = QueryHelper.translateStringMatch(" o.parentLogicalDevice.propertyLocation.name", "serviceLocationParam",
                criteria.getServiceLocation().getOperator(), false, criteria.getServiceLocation().getValue(), params,values);
        filterStr.append(((filterStr.length() == 0) ? str : (" AND " + str)));
        filterStr.append(" AND o.parentLogicalDevice.propertyLocation.isServiceLocation = :pIsServiceLocation ");
        params.add("pIsServiceLocation");
        values.add(Boolean.valueOf(true));
    } 
    
    // A specification object is compared by equality. Whether to write AND is decided by whether
    // any parameter has been added yet, not by the length of the filter text.
    if ((criteria.getLogicalDeviceSpecification() != null)) {

        filterStr
            .append(params.isEmpty() ? " o.parentLogicalDevice.specification = :ldSpecParam " : " AND o.parentLogicalDevice.specification = :ldSpecParam");
        params.add("ldSpecParam");
        values.add(criteria.getLogicalDeviceSpecification());
    }
    
    
    // The trim check means a filter holding only whitespace does not get a leading AND.
    if (criteria.getRateCode() != null && criteria.getRateCode().isValueSet()) {
      if (filterStr.toString().trim().length() > 0) {
        filterStr.append(" AND ");
      }
      String itemNameParam = QueryHelper.createParam(params, "diRC");
      filterStr.append(QueryHelper.translateStringMatch("o.rateCode.name",
          itemNameParam,
          criteria.getRateCode().getOperator(), false, criteria.getRateCode().getValue(), params, values));
    }
    // The bit-rate unit is matched by equality when it is non-null, and the AND is again decided
    // by whether any parameter exists yet.
    if (criteria.getRateCodeNominalBitRateUOM() != null) {
      filterStr.append( params.isEmpty() ? " o.rateCodeNominalBitRateUoM = :uomParm " : " AND o.rateCodeNominalBitRateUoM = :uomParm");
      params.add("uomParm");
      values.add(criteria.getRateCodeNominalBitRateUOM());
    }
    // A parent-interface item with a value limits results to that parent's direct sub-interfaces.
    // An item with no value limits results to top-level interfaces, where parentInterface is null.
    if (criteria.getParentDeviceInterface() != null  ) {
        if(criteria.getParentDeviceInterface().isValueSet()){
          if (filterStr.length() > 0) {
            filterStr.append(" AND ");
          }     
          filterStr.append("o.parentInterface = :pDIParam");
          params.add("pDIParam");
          values.add((DeviceInterface) criteria.getParentDeviceInterface().getValue());
        }else {
          if (filterStr.length() > 0) {
            filterStr.append(" AND ");
          }
            filterStr.append("o.parentInterface is null");
      }
    }
   
    // Admin state, assignment state, characteristics, the generic additional filters, the range
    // and the interface-specific additional filters are applied last, in this order, after every
    // field condition above.
    QueryHelper.buildAdminStateFilter(criteria.getAdminState(), filterStr, params, values);
    QueryHelper.buildAssignmentStateFilter(criteria.getAssignmentState(), params, values, variableNames, variableClasses,
        filterStr, DeviceInterface.class);
    new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr,
        params, values, variableNames, finder);
    QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
    QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);
    QueryHelper.buildRange(criteria, finder);
    applyAdditionalFilterForDI(criteria, filterStr, params, values);
    return filterStr;
  }
    
    


  /**
   * Returns every descendant of the device, not the device itself, in depth-first pre-order. For
   * example, if A has children B and C, and B has child D, the result is [B, D, C]. When the
   * device fails the existence check, an empty list is returned.
   */
  public List<LogicalDevice>
    getLogicalDevicesDown(LogicalDevice device) throws ValidationException {

    List<LogicalDevice> result = new ArrayList<LogicalDevice>();
    if (!LogicalBaseUtils.validateLogicalDeviceExists(device)) {
      return result;
    }
    fetchLogicalDevicesDown(device,result);
    return result;

  }

  /**
   * Fills the given list in place. Each child is added before its own children are visited, and
   * the recursion stops at a device with no child relationships.
   */
  private List<LogicalDevice> fetchLogicalDevicesDown(LogicalDevice device, List<LogicalDevice> result) {
	  Collection<LogicalDeviceLogicalDeviceRel> ldldRel = device.getChildLogicalDevices();
	  
	  if(Utils.isEmpty(ldldRel)){
		  return result;
	  }
	  
	  for(LogicalDeviceLogicalDeviceRel rel : ldldRel){
		  LogicalDevice lDevice = rel.getChildLogicalDevice();
		  result.add(lDevice);
		  fetchLogicalDevicesDown(lDevice,result);
	  }
	  return result;
  }

  /**
   * Returns the ancestors of the device from nearest to farthest. For example, if D's parent is B
   * and B's parent is A, the result is [B, A]. The device itself is not included.
   */
  public List<LogicalDevice>
  getLogicalDevicesUp(LogicalDevice device) throws ValidationException {

  List<LogicalDevice> result = new ArrayList<LogicalDevice>();
  if (!LogicalBaseUtils.validateLogicalDeviceExists(device)) {
    return result;
  }
  fetchLogicalDevicesUp(device,result);
  return result;

}

/**
 * The recursion stops at a device whose parent relationship is null, so the last element added is
 * the topmost ancestor.
 */
private List<LogicalDevice> fetchLogicalDevicesUp(LogicalDevice device, List<LogicalDevice> result) {
	  LogicalDeviceLogicalDeviceRel ldRel = device.getParentLogicalDevice();
	  
	  if(ldRel != null) {
		  LogicalDevice lDevice = device.getParentLogicalDevice().getParentLogicalDevice();
		  result.add(lDevice);
		  fetchLogicalDevicesUp(lDevice,result);
	  }
	  return result;
}

  /**
   * Resolves the node logical device for a logical device, or for a device interface by going
   * through its parent logical device. Null input and unsupported types are logged and return
   * null, and so does any resource that fails its existence check.
   */
  public LogicalDevice
    getNodeResource(LogicalResource logicalRes) throws ValidationException {

    LogicalDevice nodeLd = null;
    if (logicalRes == null) {
      log.validationError("logicalDevice.isNull", new Object[] {"LogicalResource"});
      return nodeLd;

    }
    if (logicalRes instanceof LogicalDevice) {
      LogicalDevice ld = (LogicalDevice) logicalRes;

      if (LogicalBaseUtils.validateLogicalDeviceExists(ld)) {
        nodeLd = processGetNodeResource(ld);
      }
    }
    else if (logicalRes instanceof DeviceInterface) {
      DeviceInterface di = (DeviceInterface) logicalRes;

      if (validateDeviceInterfaceExists(di)) {
        nodeLd = processGetNodeResource(di);

      }
    }
    else {
      log.validationError("logicalDevice.unsupportedClass", new Object[] {logicalRes.getClass()});
    }

    return nodeLd;

  }

  /**
   * An interface takes its parent logical device and then uses the LogicalDevice overload to
   * resolve the node.
   */
  private LogicalDevice processGetNodeResource(DeviceInterface di) throws ValidationException {
    LogicalDevice ld = di.getParentLogicalDevice();

    return processGetNodeResource(ld);

  }


    /**
     * Apply the additional filter conditions contained in the searchCriteria to the search.
     *
     * @param criteria the search criteria where the filter is specified
     * @param filterStr to append the filter to
     * @param params the parameter names to update
     * @param values the values of the parameters to update
     */
    private void applyAdditionalFilterForDI(DeviceInterfaceSearchCriteria criteria, StringBuilder filterStr,
                                                 List<String> params, List<Object> values) {

        // Each optional item carries its own property path as its name. That path is joined to
        // QueryHelper.DEFAULT_PREFIX to form the field, and the dots are turned into underscores
        // to form the parameter name.
        CriteriaItem rateCodeFilterCriteria = criteria.getRateCodeFilter();
        CriteriaItem ldIdentifierFilterCriteria = criteria.getLogicalDeviceIdentifierFilter();
        CriteriaItem ldNECFilterCriteria = criteria.getLogicalDeviceNECFilter();
        
        
        String param = "";
        String filter = "";
        
        if (rateCodeFilterCriteria != null) {
            // For example, an item named "rateCode.name" gets the parameter name
            // "param_rateCode_name".
            param = "param_" + rateCodeFilterCriteria.getName().replaceAll("\\.", "_");
            Object value = rateCodeFilterCriteria.getValue();
            filter = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + '.' + rateCodeFilterCriteria.getName(), param,
                      rateCodeFilterCriteria.getOperator(), false, value, params, values);
            // A null result from translateStringMatch adds nothing, so an item that produces no
            // condition leaves the filter unchanged.
            if (filter != null) {
                if(filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append(filter);
            }

        }
        if (ldIdentifierFilterCriteria != null) {
            param = "param_" + ldIdentifierFilterCriteria.getName().replaceAll("\\.", "_");
            Object value = ldIdentifierFilterCriteria.getValue();
            filter = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + '.' + ldIdentifierFilterCriteria.getName(), param,
                      ldIdentifierFilterCriteria.getOperator(), false, value, params, values);
            if (filter != null) {
                if(filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append(filter);
            }

        }
        
        if (ldNECFilterCriteria != null) {
            param = "param_" + ldNECFilterCriteria.getName().replaceAll("\\.", "_");
            Object value = ldNECFilterCriteria.getValue();
            filter = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + '.' + ldNECFilterCriteria.getName(), param,
                      ldNECFilterCriteria.getOperator(), false, value, params, values);
            if (filter != null) {
                if(filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append(filter);
            }

        }
    }

    /**
     * Apply the additional filter conditions contained in the searchCriteria to the search.
     *
     * @param criteria the search criteria where the filter is specified
     * @param filterStr to append the filter to
     * @param params the parameter names to update
     * @param values the values of the parameters to update
     */
    private void applyAdditionalFilterForLD(LogicalDeviceSearchCriteria criteria, StringBuilder filterStr,
                                                 List<String> params, List<Object> values) {

        // Works the same way as applyAdditionalFilterForDI, but for the device-identifier and
        // network-location-entity-code items of a logical device search.
        CriteriaItem identifierFilterCriteria = criteria.getDeviceIdentifierFilter();
        CriteriaItem detworkLocationEntityCodeFilterCriteria = criteria.getNetworkLocationEntityCodeFilter();
        
        String param = "";
        String filter = "";

        if (identifierFilterCriteria != null) {
            // For example, an item named "deviceIdentifier" gets the parameter name
            // "param_deviceIdentifier".
            param = "param_" + identifierFilterCriteria.getName().replaceAll("\\.", "_");
            Object value = identifierFilterCriteria.getValue();
            filter = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + '.' + identifierFilterCriteria.getName(), param,
                    identifierFilterCriteria.getOperator(), false, value, params, values);
            if (filter != null) {
                if(filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append(filter);
            }

        }
        
        if (detworkLocationEntityCodeFilterCriteria != null) {
            param = "param_" + detworkLocationEntityCodeFilterCriteria.getName().replaceAll("\\.", "_");
            Object value = detworkLocationEntityCodeFilterCriteria.getValue();
            filter = QueryHelper.translateStringMatch(QueryHelper.DEFAULT_PREFIX + '.' + detworkLocationEntityCodeFilterCriteria.getName(), param,
                    detworkLocationEntityCodeFilterCriteria.getOperator(), false, value, params, values);
            if (filter != null) {
                if(filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append(filter);
            }
        }
    }
    
    
  /**
   *
   * {@inheritDoc}
   */
  @Override
  protected void addEntityRelatedSortOptions(SearchPolicy policy, InventoryFinder finder) {
      // Handles the sort properties that need a join: the rate code name and nominal bit rate, and
      // the parent device's network location entity code and device identifier. Orderings are
      // added in the same order as the policy's sort options.
      List<SortOption> sortOptions = policy.getSortOptions();
      
      
      // A null or empty list of sort options adds no joins or orderings.
      if((sortOptions!= null && !Utils.isEmpty(sortOptions))){
          for(SortOption sortOption : sortOptions) {
              if("rateCode.name".equals(sortOption.getSortProperty())
                  || "rateCode.nominalBitRate".equals(sortOption.getSortProperty()))
              {
                  // A left join keeps interfaces that have no rate code in the results instead of
                  // dropping them, and the ordering refers to the join alias vrateCode.
                  finder.addJPQLLeftJoin("rateCode vrateCode");
                  
                  if("rateCode.name".equals(sortOption.getSortProperty())) {
                      if(SortOrder.ASCENDING.equals(sortOption.getSortOrder())) {
                          finder.addAscendingOrdering(false, new String[]{"vrateCode.name"});
                      }else {
                          finder.addDescendingOrdering(false, new String[]{"vrateCode.name"});
                      }
                  }

                  if("rateCode.nominalBitRate".equals(sortOption.getSortProperty())){
                      if(SortOrder.ASCENDING.equals(sortOption.getSortOrder())) {
                          finder.addAscendingOrdering(false, new String[]{"vrateCode.nominalBitRate"});
                      }else {
                          finder.addDescendingOrdering(false, new String[]{"vrateCode.nominalBitRate"});
                      }                      
                  }
              }

              if("parentLogicalDevice.networkLocationEntityCode".equals(sortOption.getSortProperty())
                      || "parentLogicalDevice.deviceIdentifier".equals(sortOption.getSortProperty()))
                  {
                      // The parent device is left-joined under the alias parentLD. The chosen
                      // field name is then added after that alias to form the sort path.
                      finder.addJPQLLeftJoin("parentLogicalDevice parentLD");
                      
                      String fieldstring = null;
                      
                      if("parentLogicalDevice.networkLocationEntityCode".equals(sortOption.getSortProperty())) {
                          fieldstring = "networkLocationEntityCode";
                      }

                    if ("parentLogicalDevice.deviceIdentifier".equals(sortOption.getSortProperty())) {
                        fieldstring = "deviceIdentifier";
                    }
                    // Any sort order other than ASCENDING, including a null order, sorts in
                    // descending order.
                    if (SortOrder.ASCENDING.equals(sortOption.getSortOrder())) {
                        finder.addAscendingOrdering(false, new String[] { "parentLD." + fieldstring });
                    } else {
                        finder.addDescendingOrdering(false, new String[] { "parentLD." + fieldstring });
                      }
                  }
          }
      }
  }
}
