/*
 * Runs searches over the inventory's physical model and walks its equipment hierarchy. Each search
 * builds a JPQL filter string together with two parallel lists, parameter names and values, then
 * runs it through a Finder that is closed in a finally block. The public find methods first
 * validate the criteria and then call a private process method, and
 * `RequestPolicyHelper.checkPolicy` runs in their finally block. Port and connector searches pick
 * one of three queries: match by equipment, match by physical device, or neither; criteria that
 * set both are rejected. The rest walks equipment down to its contents, up to its parents or
 * top-level container, and resolves the node resource for a physical resource.
 */
package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderSpecification;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceEquipmentRel;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.inventory.api.entity.PlaceEquipmentRel;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.PhysicalResource;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.equipment.EquipmentHolderSearchCriteria;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.equipment.EquipmentSearchCriteria;
import oracle.communications.inventory.api.equipment.ExtendedEquipmentSearchCriteria;
import oracle.communications.inventory.api.equipment.PhysicalConnectorSearchCriteria;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.equipment.PhysicalPortSearchCriteria;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class EquipmentRetriever extends EquipmentMaintainer {
  /**
   * Shared logger whose `validationError` calls carry the message keys for rejected input in every
   * validate method below.
   */
  protected static final Log log = LogFactory.getLog(EquipmentRetriever.class);

  protected EquipmentManager eqMgr = null;

  /**
   * Returns null, not an empty list, when validation fails and the logging call returns normally.
   * A valid search always returns a list, possibly empty.
   */
  public List<EquipmentHolder> findEquipmentHolders(EquipmentHolderSearchCriteria criteria) throws ValidationException {
    List<EquipmentHolder> result = null;
    try {
      if (validateFindEquipmentHolders(criteria)) {
        result = processFindEquipmentHolders(criteria);
      }
      return result;
    } finally {
      // Runs in finally, so the policy check happens after a successful search, after a rejected
      // one, and also when the search throws.
      RequestPolicyHelper.checkPolicy();
    }
  }

  /**
   * The only rule checked is that the criteria object is non-null; every other criteria field is
   * optional.
   */
  private boolean validateFindEquipmentHolders(EquipmentHolderSearchCriteria criteria) throws ValidationException {
    boolean isCriteriaValid = true;
    if (criteria == null) {
      isCriteriaValid = false;
      log.validationError("equipment.isNull", new Object[] {"EquipmentHolderSearchCriteria"});
    }

    return isCriteriaValid;
  }

  /**
   * search for equipment holders based on criteria for the holder and the held equipment. E.g. find me all Slots
   * that hold Cards
   */
  private List<EquipmentHolder> processFindEquipmentHolders(EquipmentHolderSearchCriteria criteria) {

    // Builds one query for EquipmentHolder rows, filtering on the holder's own fields and on the
    // equipment it holds through the `o.equipment` path. It returns a fresh list the caller owns.
    List<EquipmentHolder> eqhList = new ArrayList<EquipmentHolder>();

    Finder f = null;
    try {

      f = PersistenceHelper.makeFinder();
      f.setResultClass(EquipmentHolder.class);
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      StringBuilder filterStr = new StringBuilder();

      // Common criteria fields go first, into the same filterStr, params and values that every
      // later step extends. params and values must stay index-aligned, because they are bound as
      // two parallel arrays.
      buildBaseFilter(criteria, params, values, filterStr, f, EquipmentHolder.class);

      // Only a non-empty list of holder specifications adds a filter; null or empty leaves the
      // query unrestricted on this point.
      if (!Utils.isEmpty(criteria.getEquipmentHolderSpecifications())) {
        QueryHelper.buildSpecsFilter(criteria.getEquipmentHolderSpecifications(), filterStr, params, values);
      }

      // Check if the entity attributes are set and store into a temporary variable
      EquipmentHolderSpecification eqhSpec = criteria.getEquipmentHolderSpecification();
      // The single holder specification is attached before it is used, so the attached instance,
      // not the caller's, is what gets bound as a query value.
      if (eqhSpec != null) {
        eqhSpec = attach(eqhSpec);
        QueryHelper.buildSpecificationFilter(eqhSpec, filterStr, params, values);
      }

      // search fields for Equipment
      if (criteria.getEquipmentId() != null && criteria.getEquipmentId().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.equipment.id", "eqIdParam",
                                           criteria.getEquipmentId().getOperator(), false,
                                           criteria.getEquipmentId().getValue(), params, values);
        // The separator depends on whether anything came before. With an empty filter it becomes "
        // <clause>"; after an earlier clause it becomes "<earlier> AND <clause>".
        filterStr.append(filterStr.length() == 0 ? " " : " AND ").append(str);
      }
      if (criteria.getEquipmentName() != null && criteria.getEquipmentName().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.equipment.name", "eqNameParam",
                                        criteria.getEquipmentName().getOperator(), false, criteria.getEquipmentName().getValue(),
                                        params, values);
        filterStr.append(filterStr.length() == 0 ? " " : " AND ").append(str);
      }
      EquipmentSpecification eqSpec = criteria.getEquipmentSpecification();
      if (eqSpec != null) {
        eqSpec = attach(eqSpec);
        // The parameter name is the fixed literal eqSpecParam, and this block runs at most once
        // per query, so the name cannot collide within it.
        filterStr.append(filterStr.length() == 0 ? " o.equipment.specification = :eqSpecParam " : " AND o.equipment.specification = :eqSpecParam");
        params.add("eqSpecParam");
        values.add(eqSpec);
      }

      // The additional filter and the admin-state filter are applied last, after all
      // entity-specific clauses.
      QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
      QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

      f.setJPQLFilter(filterStr.toString());
      // setParameters is skipped when no clause added a parameter, so an unfiltered search binds
      // nothing.
      if (!params.isEmpty())
        f.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

      // findMatches receives the criteria as well as the finder, so options carried on the
      // criteria reach the query run.
      Collection<EquipmentHolder> matchList = findMatches((InventoryFinder)f, criteria);
      eqhList.addAll(matchList);
    } finally {
      // The finder is closed even when building the filter or running the query throws; the
      // results were already copied into eqhList.
      if (f != null) {
        f.close();
      }
    }

    return eqhList;

  }


  /**
   * Same contract as findEquipmentHolders: null on failed validation, otherwise a list, with the
   * policy check always run in finally.
   */
  public List<Equipment> findEquipment(EquipmentSearchCriteria criteria) throws ValidationException {
    List<Equipment> result = null;
    try {
      if (validateFindEquipment(criteria)) {
        result = processFindEquipment(criteria);
      }
      return result;
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  private boolean validateFindEquipment(EquipmentSearchCriteria criteria) throws ValidationException {
    boolean isCriteriaValid = true;
    if (criteria == null) {
      isCriteriaValid = false;
      log.validationError("equipment.isNull", new Object[] {"EquipmentSearchCriteria"});
    }

    return isCriteriaValid;
  }

  /**
   * search for Equipment based on criteria E.g. find me all Cards
   */
  private List<Equipment> processFindEquipment(EquipmentSearchCriteria criteria) {

    // Builds one Equipment query. Extended criteria can add sub-searches on place, physical device
    // and logical device, and the method also applies specification, vendor, model, part-number,
    // role and id-range filters.
    List<Equipment> eqList = new ArrayList<Equipment>();

    Finder f = null;
    RelPlaceSearchCriteria placeCriteria = null;
    PhysicalDeviceSearchCriteria pdCriteria = null;
    LogicalDeviceSearchCriteria ldCriteria = null;

    try {
      f = PersistenceHelper.makeFinder();
      f.setResultClass(Equipment.class);
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      // varNames is passed to buildBaseFilter, to every buildFilter call and to
      // buildRoleSpecFilter, so these helpers all share one list of variable names for this query.
      List<String> varNames = new ArrayList<String>();
      StringBuilder filterStr = new StringBuilder();

      buildBaseFilter(criteria, params, values, filterStr, f, Equipment.class, varNames);
      // Only ExtendedEquipmentSearchCriteria carries the three related sub-criteria; each one is
      // applied only when it is present and dirty.
      if (criteria instanceof ExtendedEquipmentSearchCriteria) {
        pdCriteria = ((ExtendedEquipmentSearchCriteria)criteria).getPhysicalDeviceSearchCriteria();
        placeCriteria = ((ExtendedEquipmentSearchCriteria)criteria).getRelPlaceSearchCriteria();
        ldCriteria = ((ExtendedEquipmentSearchCriteria)criteria).getLogicalDeviceSearchCriteria();
        if (placeCriteria != null && placeCriteria.isDirty()) {
          // Places link to equipment one-to-many through PlaceEquipmentRel, so the place criteria
          // are matched against that relation's geographic place field.
          QueryHelper.buildFilter(placeCriteria, params, values, varNames, filterStr, f, Equipment._place.getFieldName(),
                        QueryHelper.ONE_TO_MANY, PlaceEquipmentRel.class, PlaceEquipmentRel._geographicPlace.getFieldName());

        }
        if (pdCriteria != null && pdCriteria.isDirty()) {
          // The path goes from the equipment to its PhysicalDeviceEquipmentRel and on to the
          // physical device, for example "physicalDevice.physicalDevice" if the field names are as
          // written, so the device criteria apply to the device itself, not to the relationship.
          String fieldName = Equipment._physicalDevice.getFieldName() + "." + PhysicalDeviceEquipmentRel._physicalDevice.getFieldName();
          QueryHelper.buildFilter(pdCriteria, params, values, varNames, filterStr, f, fieldName,
                                  QueryHelper.ONE_TO_ONE, null, null);

          // Joins the equipment's physicalDevice relation under the alias fromeq, which the
          // business-interaction extension then uses to filter PhysicalDeviceEquipmentRel rows.
          f.addJPQLJoin("physicalDevice fromeq");
          QueryHelper.extendBuisinessInteractionCriteriaForRelationships(filterStr, params, values, "fromeq",
                                                                           PhysicalDeviceEquipmentRel.class);

        }
        if (ldCriteria != null && ldCriteria.isDirty()) {
          // Builds a join chain: o to vPdEqRel (the equipment's device relation), to vPDRel (the
          // device), to vLDRel (the device's mapped logical device). The logical-device criteria
          // are then applied to vLDRel.
          String ldvar="vLDRel";
          f.addJPQLJoin("o." + Equipment._physicalDevice.getFieldName() + " vPdEqRel");
          f.addJPQLJoin(false, " vPdEqRel." + PhysicalDeviceEquipmentRel._physicalDevice.getFieldName() +
                                " vPDRel");
          f.addJPQLJoin(false, " vPDRel." + PhysicalDevice._mappedLogicalDevice.getFieldName() +
                                " vLDRel");

           QueryHelper.buildFilter(ldCriteria ,params, values, varNames, filterStr, f,
                                    ldvar, QueryHelper.ONE_TO_ONE, null, null);

        }
      }
      if (criteria.getEquipmentType() != null && criteria.getEquipmentType().isValueSet()) {
        // The parameter name comes from createParam, which is given the current params list. The
        // category is matched on the equipment's specification, not on the equipment row.
        String equipmentCategoryParam = QueryHelper.createParam(params, "equipmentCategory");
        filterStr.append(" AND o.specification.equipmentCategory = :" + equipmentCategoryParam + " ");
        params.add(equipmentCategoryParam);
        values.add(criteria.getEquipmentType().getValue());

      }
      // When holder filtering is enabled and a parent holder spec is given, results are limited to
      // equipment whose specification name is the child name of one of that spec's related specs.
      // For example, relations with children named A and B yield "o.specification.name IN :p"
      // bound to the list [A, B].
      if (criteria.getHolderEnabled() && (criteria.getParentHolderSpec() != null)) {
        Set<SpecificationRel> relatedSpecs = criteria.getParentHolderSpec().getRelatedSpecs();
        if (!Utils.isEmpty(relatedSpecs)) {
          String holderRelsParam = QueryHelper.createParam(params, "holderRels");
          filterStr.append(" AND o.specification.name IN :" + holderRelsParam + " ");
          List<String> relChildList = new ArrayList<String>();
          for (SpecificationRel rel : relatedSpecs) {
            relChildList.add(rel.getChild().getName());
          }
          params.add(holderRelsParam);
          values.add(relChildList);

        }
      }
      // The vendor, model-number and part-number clauses join with a bare " AND " and no leading
      // space; all three match against the equipment's specification.
      if (criteria.getVendor() != null && criteria.getVendor().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.specification.vendorName", "vendorParam",
                                        criteria.getVendor().getOperator(), false, criteria.getVendor().getValue(), params,
                                        values);
        filterStr.append(filterStr.length() == 0 ? str : " AND " + str);
      }

      if (criteria.getModelNumber() != null && criteria.getModelNumber().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.specification.modelNumber", "modelNumberParam",
                                        criteria.getModelNumber().getOperator(), false, criteria.getModelNumber().getValue(),
                                        params, values);
        filterStr.append(filterStr.length() == 0 ? str : " AND " + str);
      }

      if (criteria.getPartNumber() != null && criteria.getPartNumber().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.specification.partNumber", "partNumberParam",
                                        criteria.getPartNumber().getOperator(), false, criteria.getPartNumber().getValue(),
                                        params, values);
        filterStr.append(filterStr.length() == 0 ? str : " AND " + str);
      }

      // These four helpers are called without local checks on the criteria values they receive.
      QueryHelper.buildSpecsFilter(criteria.getEquipmentSpecs(), filterStr, params, values);

      QueryHelper.buildRoleSpecFilter(criteria.getRoleSpec(), filterStr, params, values, varNames, "EquipmentRole");

      QueryHelper.buildSpecificationFilter(criteria.getEquipmentSpecification(), filterStr, params, values);

      QueryHelper.buildCriteriaItemFilter(criteria.getNetworkLocationCode(), filterStr, params, values);

      // The range from the criteria is applied to the finder itself, separately from the id range
      // filter built just below.
      QueryHelper.buildRange(criteria, f);
      CriteriaItem startRange = criteria.getStartRange();
      CriteriaItem quantity = criteria.getQuantity();
      CriteriaItem endRange = criteria.getEndRange();
      String startingEntityID = null;
      String endingEntityID = null;
      int incrementValue = 0;
      int quantityValue = 0;
      // Works out whether the range is numeric. If the start parses as a Long, the quantity is
      // parsed as an int and the increment is read. If either parse throws NumberFormatException,
      // the start and end are kept as alphanumeric ids. With start "AB10" and end "AB20", the ids
      // become "AB10" and "AB20" and quantityValue stays 0.
      if (startRange != null && endRange != null && null != startRange.getValue() && null != endRange.getValue()) {
        try {
          Long.valueOf((String)startRange.getValue());
          quantityValue      = Integer.valueOf((String)quantity.getValue());
          incrementValue     = criteria.getIncrementValue();
        } catch (NumberFormatException nume) {
          //treat it as Alpha-Numeric id
          startingEntityID = (String)startRange.getValue();
          endingEntityID   = (String)endRange.getValue();
        }
      }
      if (startRange != null && endRange != null) {
        // A quantity of 0 chooses an id BETWEEN clause bound to startingEntityID and
        // endingEntityID. Any other quantity goes to buildIdRangeFilter, which gets the start
        // value, the quantity and the increment. For example, start "100" with quantity "5" takes
        // the second branch with quantityValue 5.
        if (quantityValue == 0) {
            if (filterStr != null) {
              filterStr.append(" AND ");
            }
          String startIdParam = QueryHelper.createParam(params, "startId");
          String endIdParam = QueryHelper.createParam(params, "endId");
          // Compares the entity's id column, so alphanumeric ranges follow string ordering in the
          // database.
          filterStr.append("o." + "id" + " BETWEEN :" + startIdParam + " AND :" + endIdParam);
          params.add(startIdParam);
          values.add(startingEntityID);
          params.add(endIdParam);
          values.add(endingEntityID);
        } else {
          QueryHelper.buildIdRangeFilter((String)startRange.getValue(), quantityValue, incrementValue, filterStr, criteria, params, values, (InventoryFinder)f);
        }
      }

      QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
      QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

      f.setJPQLFilter(filterStr.toString());
      if (!params.isEmpty())
        f.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

      Collection<Equipment> matchList = findMatches((InventoryFinder)f, criteria);
      eqList.addAll(matchList);
    } finally {
      if (f != null) {
        f.close();
      }
    }

    return eqList;

  }

  /**
   * Same contract as the other find methods: null when validation fails, otherwise a list, and the
   * policy check always runs.
   */
  public List<PhysicalPort> findPhysicalPorts(PhysicalPortSearchCriteria criteria) throws ValidationException {
    List<PhysicalPort> result = null;
    try {
      if (validateFindPhysicalPorts(criteria)) {
        result = processFindPhysicalPorts(criteria);
      }
      return result;
    } finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

  private boolean validateFindPhysicalPorts(PhysicalPortSearchCriteria criteria) throws ValidationException {
    boolean isCriteriaValid = true;
    if (criteria == null) {
      isCriteriaValid = false;
      log.validationError("equipment.isNull", new Object[] {"PhysicalPortSearchCriteria"});
    } else if (searchEquipment(criteria) && searchPhysicalDevices(criteria)) {
      isCriteriaValid = false;
      log.validationError("physicalPort.findWithEquipmentAndPDError", new Object[] {});
    }

    return isCriteriaValid;
  }

  private List<PhysicalPort> processFindPhysicalPorts(PhysicalPortSearchCriteria criteria) {

    List<PhysicalPort> ppList = new ArrayList<PhysicalPort>();

    // Exactly one of three queries runs. Equipment fields take precedence, then physical-device
    // fields; when neither is set, only the port's own criteria are used.
    boolean searchEquipment = searchEquipment(criteria);
    boolean searchPhysicalDevices = searchPhysicalDevices(criteria);
    if (searchEquipment) {
      Collection<PhysicalPort> eqPpList = processFindEquipmentPhysicalPorts(criteria);
      if (!Utils.isEmpty(eqPpList))
        ppList.addAll(eqPpList);
    } else if (searchPhysicalDevices) {
      Collection<PhysicalPort> pdPpList = processFindPhysicalDevicePhysicalPorts(criteria);
      if (!Utils.isEmpty(pdPpList))
        ppList.addAll(pdPpList);
    } else {
      Finder f = null;
      try {

        f = PersistenceHelper.makeFinder();
        f.setResultClass(PhysicalPort.class);
        List<String> params = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        StringBuilder filterStr = new StringBuilder();

        // The plain path uses only the port filter, the range, and the additional and admin-state
        // filters, with no owner clause.
        buildPhysicalPortFilter(criteria, params, values, filterStr, f);
        QueryHelper.buildRange(criteria, f);
        QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
        QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

        f.setJPQLFilter(filterStr.toString());
        if (!params.isEmpty())
          f.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

        Collection<PhysicalPort> matchList = findMatches((InventoryFinder)f, criteria);
        if (!Utils.isEmpty(matchList))
          ppList.addAll(matchList);
      } finally {
        if (f != null) {
          f.close();
        }
      }

    }
    return ppList;

  }

  /**
   * Returns true as soon as any one device field is given: a specification, a set id or a set
   * name.
   */
  private boolean searchPhysicalDevices(PhysicalPortSearchCriteria criteria) {
    boolean search = false;
    if (criteria.getPhysicalDeviceSpecification() != null) {
      search = true;
    } else if (criteria.getPhysicalDeviceId() != null && criteria.getPhysicalDeviceId().isValueSet()) {
      search = true;
    } else if (criteria.getPhysicalDeviceName() != null && criteria.getPhysicalDeviceName().isValueSet()) {
      search = true;
    }

    return search;
  }

  /**
   * Same test as the port overload, applied to connector criteria.
   */
  private boolean searchPhysicalDevices(PhysicalConnectorSearchCriteria criteria) {
    boolean search = false;
    if (criteria.getPhysicalDeviceSpecification() != null) {
      search = true;
    } else if (criteria.getPhysicalDeviceId() != null && criteria.getPhysicalDeviceId().isValueSet()) {
      search = true;
    } else if (criteria.getPhysicalDeviceName() != null && criteria.getPhysicalDeviceName().isValueSet()) {
      search = true;
    }

    return search;
  }

  /**
   * Returns true as soon as any one equipment field is given: a specification, a set id or a set
   * name. The validate and process methods use this to route the search.
   */
  private boolean searchEquipment(PhysicalPortSearchCriteria criteria) {
    boolean search = false;
    if (criteria.getEquipmentSpecification() != null) {
      search = true;
    } else if (criteria.getEquipmentId() != null && criteria.getEquipmentId().isValueSet()) {
      search = true;
    } else if (criteria.getEquipmentName() != null && criteria.getEquipmentName().isValueSet()) {
      search = true;
    }

    return search;
  }

  /**
   * Connector counterpart of the port equipment test, with the same three fields in the same
   * order.
   */
  private boolean searchEquipment(PhysicalConnectorSearchCriteria criteria) {
    boolean search = false;
    if (criteria.getEquipmentSpecification() != null) {
      search = true;
    } else if (criteria.getEquipmentId() != null && criteria.getEquipmentId().isValueSet()) {
      search = true;
    } else if (criteria.getEquipmentName() != null && criteria.getEquipmentName().isValueSet()) {
      search = true;
    }

    return search;
  }


  /**
   * Connector query restricted to connectors whose physicalDevice matches the given id, name or
   * specification, and then to the characteristic data.
   */
  private Collection<PhysicalConnector> processFindPhysicalDevicePhysicalConnectors(PhysicalConnectorSearchCriteria criteria) {
    Collection<PhysicalConnector> pcList = new ArrayList<PhysicalConnector>();
    Finder f = null;
    try {
      f = PersistenceHelper.makeFinder();
      f.setResultClass(PhysicalConnector.class);
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      StringBuilder filterStr = new StringBuilder();
      // The connector's own filter is built first, so the device clauses below always append after
      // it.
      buildPhysicalConnectorFilter(criteria, params, values, filterStr, f);

      if (criteria.getPhysicalDeviceId() != null && criteria.getPhysicalDeviceId().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.physicalDevice.id", "pdIdParam",
                                        criteria.getPhysicalDeviceId().getOperator(), false,
                                        criteria.getPhysicalDeviceId().getValue(), params, values);
        filterStr.append(filterStr.length() == 0 ? " " : " AND ").append(str);
      }
      if (criteria.getPhysicalDeviceName() != null && criteria.getPhysicalDeviceName().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.physicalDevice.name", "pdNameParam",
                                        criteria.getPhysicalDeviceName().getOperator(), false,
                                        criteria.getPhysicalDeviceName().getValue(), params, values);
        filterStr.append(filterStr.length() == 0 ? " " : " AND ").append(str);
      }
      PhysicalDeviceSpecification pdSpec = criteria.getPhysicalDeviceSpecification();
      if (pdSpec != null) {
        pdSpec = attach(pdSpec);
        filterStr.append(filterStr.length() == 0 ? " o.physicalDevice.specification = :pdSpecParam " : " AND o.physicalDevice.specification = :pdSpecParam");
        params.add("pdSpecParam");
        values.add(pdSpec);
      }

      // A fresh list is passed where a variable-name list is expected, so names the characteristic
      // helper registers are not shared with any other query.
      new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(),
                                                                         filterStr, params, values,
                                                                         new ArrayList(), f);

      QueryHelper.buildRange(criteria, f);
      QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
      QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

      f.setJPQLFilter(filterStr.toString());
      if (!params.isEmpty())
        f.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

      Collection<PhysicalConnector> matchList = findMatches((InventoryFinder)f, criteria);
      if (!Utils.isEmpty(matchList))
        pcList.addAll(matchList);
    } finally {
      if (f != null) {
        f.close();
      }
    }

    return pcList;

  }

  /**
   * Same structure as the device connector search, but for PhysicalPort rows and using the port
   * filter.
   */
  private Collection<PhysicalPort> processFindPhysicalDevicePhysicalPorts(PhysicalPortSearchCriteria criteria) {
    Collection<PhysicalPort> ppList = new ArrayList<PhysicalPort>();
    Finder f = null;
    try {
      f = PersistenceHelper.makeFinder();
      f.setResultClass(PhysicalPort.class);
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      StringBuilder filterStr = new StringBuilder();
      buildPhysicalPortFilter(criteria, params, values, filterStr, f);

      // The id and name use string matching with the criteria's operator on o.physicalDevice, so a
      // port is tested against the device that directly owns it.
      if (criteria.getPhysicalDeviceId() != null && criteria.getPhysicalDeviceId().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.physicalDevice.id", "pdIdParam",
                                        criteria.getPhysicalDeviceId().getOperator(), false,
                                        criteria.getPhysicalDeviceId().getValue(), params, values);
        filterStr.append(filterStr.length() == 0 ? " " : " AND ").append(str);
      }
      if (criteria.getPhysicalDeviceName() != null && criteria.getPhysicalDeviceName().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.physicalDevice.name", "pdNameParam",
                                        criteria.getPhysicalDeviceName().getOperator(), false,
                                        criteria.getPhysicalDeviceName().getValue(), params, values);
        filterStr.append(filterStr.length() == 0 ? " " : " AND ").append(str);
      }
      PhysicalDeviceSpecification pdSpec = criteria.getPhysicalDeviceSpecification();
      if (pdSpec != null) {
        pdSpec = attach(pdSpec);
        filterStr.append(filterStr.length() == 0 ? " o.physicalDevice.specification = :pdSpecParam " : " AND o.physicalDevice.specification = :pdSpecParam");
        params.add("pdSpecParam");
        values.add(pdSpec);
      }

      new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(),
                                                                         filterStr, params, values,
                                                                         new ArrayList(), f);

      QueryHelper.buildRange(criteria, f);
      QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
      QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

      f.setJPQLFilter(filterStr.toString());
      if (!params.isEmpty())
        f.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

      Collection<PhysicalPort> matchList = findMatches((InventoryFinder)f, criteria);
      if (!Utils.isEmpty(matchList))
        ppList.addAll(matchList);
    } finally {
      if (f != null) {
        f.close();
      }
    }

    return ppList;

  }

  /**
   * Port query restricted to ports whose equipment matches the given id, name or specification,
   * plus characteristic data; it is chosen when searchEquipment is true.
   */
  private Collection<PhysicalPort> processFindEquipmentPhysicalPorts(PhysicalPortSearchCriteria criteria) {
    Collection<PhysicalPort> ppList = new ArrayList<PhysicalPort>();
    Finder f = null;
    try {
      f = PersistenceHelper.makeFinder();
      f.setResultClass(PhysicalPort.class);
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      StringBuilder filterStr = new StringBuilder();
      // The port's own clauses come first, so the equipment clauses below join with " AND ".
      buildPhysicalPortFilter(criteria, params, values, filterStr, f);

      if (criteria.getEquipmentId() != null && criteria.getEquipmentId().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.equipment.id", "eqIdParam",
                                        criteria.getEquipmentId().getOperator(), false, criteria.getEquipmentId().getValue(),
                                        params, values);
        filterStr.append(filterStr.length() == 0 ? " " : " AND ").append(str);
      }
      if (criteria.getEquipmentName() != null && criteria.getEquipmentName().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.equipment.name", "eqNameParam",
                                        criteria.getEquipmentName().getOperator(), false, criteria.getEquipmentName().getValue(),
                                        params, values);
        filterStr.append(filterStr.length() == 0 ? " " : " AND ").append(str);
      }
      EquipmentSpecification eqSpec = criteria.getEquipmentSpecification();
      // The specification is attached before binding, and it is matched against the port's
      // equipment specification, not the port's own.
      if (eqSpec != null) {
        eqSpec = attach(eqSpec);
        filterStr.append(filterStr.length() == 0 ? " o.equipment.specification = :eqSpecParam " : " AND o.equipment.specification = :eqSpecParam");
        params.add("eqSpecParam");
        values.add(eqSpec);
      }

      new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(),
                                                                         filterStr, params, values,
                                                                         new ArrayList(), f);

      QueryHelper.buildRange(criteria, f);
      QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
      QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

      f.setJPQLFilter(filterStr.toString());
      if (!params.isEmpty())
        f.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

      Collection<PhysicalPort> matchList = findMatches((InventoryFinder)f, criteria);
      if (!Utils.isEmpty(matchList))
        ppList.addAll(matchList);
    } finally {
      if (f != null) {
        f.close();
      }
    }

    return ppList;

  }

  /**
   * Same contract as findPhysicalPorts: null when validation fails, otherwise a list, and the
   * policy check always runs.
   */
  public List<PhysicalConnector> findPhysicalConnectors(PhysicalConnectorSearchCriteria criteria) throws ValidationException {
    List<PhysicalConnector> result = null;
    try {
      if (validateFindPhysicalConnectors(criteria)) {
        result = processFindPhysicalConnectors(criteria);
      }
      return result;
    } finally {
      RequestPolicyHelper.checkPolicy();
    }

  }

  private boolean validateFindPhysicalConnectors(PhysicalConnectorSearchCriteria criteria) throws ValidationException {
    boolean isCriteriaValid = true;
    if (criteria == null) {
      isCriteriaValid = false;
      log.validationError("equipment.isNull", new Object[] {"PhysicalConnectorSearchCriteria"});
    } else if (searchEquipment(criteria) && searchPhysicalDevices(criteria)) {
      isCriteriaValid = false;
      log.validationError("physicalConnector.findWithEquipmentAndPDError", new Object[] {});
    }

    return isCriteriaValid;
  }

  private List<PhysicalConnector> processFindPhysicalConnectors(PhysicalConnectorSearchCriteria criteria) {

    List<PhysicalConnector> pcList = new ArrayList<PhysicalConnector>();

    // Routes in the same order as the port search: equipment first, then physical device, then the
    // connector's own fields only.
    boolean searchEquipment = searchEquipment(criteria);
    boolean searchPhysicalDevices = searchPhysicalDevices(criteria);
    if (searchEquipment) {
      Collection<PhysicalConnector> eqPcList = processFindEquipmentPhysicalConnectors(criteria);
      if (!Utils.isEmpty(eqPcList))
        pcList.addAll(eqPcList);
    } else if (searchPhysicalDevices) {
      Collection<PhysicalConnector> pdPcList = processFindPhysicalDevicePhysicalConnectors(criteria);
      if (!Utils.isEmpty(pdPcList))
        pcList.addAll(pdPcList);
    } else {
      Finder f = null;
      try {

        f = PersistenceHelper.makeFinder();
        f.setResultClass(PhysicalConnector.class);
        List<String> params = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        StringBuilder filterStr = new StringBuilder();

        buildPhysicalConnectorFilter(criteria, params, values, filterStr, f);
        // Unlike the two owner-specific paths, this path adds the characteristic filter right
        // after the connector filter, with no owner clause in between.
        new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(),
                                                                           filterStr, params, values,
                                                                           new ArrayList(), f);

        QueryHelper.buildRange(criteria, f);
        QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
        QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

        f.setJPQLFilter(filterStr.toString());
        if (!params.isEmpty())
          f.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

        Collection<PhysicalConnector> matchList = findMatches((InventoryFinder)f, criteria);
        if (!Utils.isEmpty(matchList))
          pcList.addAll(matchList);
      } finally {
        if (f != null) {
          f.close();
        }
      }

    }
    return pcList;

  }

  /**
   * Connector query restricted by the owning equipment's id, name or specification, plus
   * characteristic data; it mirrors processFindEquipmentPhysicalPorts.
   */
  private Collection<PhysicalConnector> processFindEquipmentPhysicalConnectors(PhysicalConnectorSearchCriteria criteria) {
    Collection<PhysicalConnector> ppList = new ArrayList<PhysicalConnector>();
    Finder f = null;
    try {
      f = PersistenceHelper.makeFinder();
      f.setResultClass(PhysicalConnector.class);
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      StringBuilder filterStr = new StringBuilder();
      buildPhysicalConnectorFilter(criteria, params, values, filterStr, f);

      if (criteria.getEquipmentId() != null && criteria.getEquipmentId().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.equipment.id", "eqIdParam",
                                        criteria.getEquipmentId().getOperator(), false, criteria.getEquipmentId().getValue(),
                                        params, values);
        filterStr.append(filterStr.length() == 0 ? " " : " AND ").append(str);
      }
      if (criteria.getEquipmentName() != null && criteria.getEquipmentName().isValueSet()) {
        String str =
          QueryHelper.translateStringMatch("o.equipment.name", "eqNameParam",
                                        criteria.getEquipmentName().getOperator(), false, criteria.getEquipmentName().getValue(),
                                        params, values);
        filterStr.append(filterStr.length() == 0 ? " " : " AND ").append(str);
      }
      EquipmentSpecification eqSpec = criteria.getEquipmentSpecification();
      if (eqSpec != null) {
        eqSpec = attach(eqSpec);
        filterStr.append(filterStr.length() == 0 ? " o.equipment.specification = :eqSpecParam " : " AND o.equipment.specification = :eqSpecParam");
        params.add("eqSpecParam");
        values.add(eqSpec);
      }

      new CharacteristicsQueryHelper().buildExtendedCharacteristicFilter(criteria.getCharacteristicData(),
                                                                         filterStr, params, values,
                                                                         new ArrayList(), f);
      QueryHelper.buildRange(criteria, f);
      QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
      QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

      f.setJPQLFilter(filterStr.toString());
      if (!params.isEmpty())
        f.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

      Collection<PhysicalConnector> matchList = findMatches((InventoryFinder)f, criteria);
      if (!Utils.isEmpty(matchList))
        ppList.addAll(matchList);
    } finally {
      if (f != null) {
        f.close();
      }
    }

    return ppList;

  }

  /**
   * Builds the parameterized WHERE clause for queries against the base and PhysicalPort entities by appending
   * to the supplied JPA query strings.
   */
  private void buildPhysicalPortFilter(PhysicalPortSearchCriteria criteria, List<String> params, List<Object> values,
                                       StringBuilder filterStr, Finder f) {
    // The base filter for PhysicalPort comes first; each later step appends to it and keeps params
    // and values aligned.
    buildBaseFilter(criteria, params, values, filterStr, f, PhysicalPort.class);
    // Check if the entity attributes are set and store into a temporary variable
    PhysicalPortSpecification ppSpec = criteria.getPhysicalPortSpecification();

    // The port specification is attached and then passed to the shared specification filter.
    if (ppSpec != null) {
      ppSpec = attach(ppSpec);
      QueryHelper.buildSpecificationFilter(ppSpec, filterStr, params, values);
    }

    // A fresh variable-name list is created for the role filter, because this builder has no list
    // shared with its callers.
    if (criteria.getRoleSpec() != null) {
      List<String> varNames = new ArrayList<String>();
      QueryHelper.buildRoleSpecFilter(criteria.getRoleSpec(), filterStr, params, values, varNames, "PhysicalPortRole");
    }

    CriteriaItem conditionItem = criteria.getConditionType();
    ConditionType conditionType = null;
    // The condition text is turned into a ConditionType with getEnum; no clause is added when the
    // item is unset or getEnum returns null.
    if (conditionItem != null && conditionItem.isValueSet()) {
      conditionType = ConditionType.getEnum((String)conditionItem.getValue());
    }

    // Keeps only ports that some PhysicalPortConsumer links to a PhysicalPortCondition of the
    // requested type that is still active, meaning its end date is null or later than pEndDate.
    if (conditionType != null) {
      // append filter for condition
      filterStr.append(" AND o.entityId "
        + " IN ( SELECT vConsumer.physicalPort.entityId FROM PhysicalPortConsumer vConsumer, PhysicalPortCondition vCondition");
      filterStr.append(" WHERE (vCondition.entityId = vConsumer.entityId AND vCondition.type = :pConditionType");
      filterStr.append(" AND (vCondition.endDate IS NULL OR vCondition.endDate > :pEndDate) ) )");

      params.add("pConditionType");
      values.add(conditionType);

      // pEndDate is taken when the filter is built, so a condition ending before that moment no
      // longer counts.
      Date date = new Date();
      params.add("pEndDate");
      values.add(date);
    }
    // Port Number, vendor and customer port names
    QueryHelper.buildCriteriaItemFilter(criteria.getPortNumber(), filterStr, params, values);
    // Like the port number just before them, the vendor and customer port names are each added by
    // the generic criteria-item filter.
    QueryHelper.buildCriteriaItemFilter(criteria.getVendorPortName(), filterStr, params, values);
    QueryHelper.buildCriteriaItemFilter(criteria.getCustomerPortName(), filterStr, params, values);
  }

  private void buildPhysicalConnectorFilter(PhysicalConnectorSearchCriteria criteria, List<String> params,
                                            List<Object> values, StringBuilder filterStr, Finder f) {
    // Connectors are filtered on the base fields and, when given, an attached connector
    // specification; connector condition and role filters are not applied here.
    buildBaseFilter(criteria, params, values, filterStr, f, PhysicalConnector.class);
    // Check if the entity attributes are set and store into a temporary variable
    PhysicalConnectorSpecification pcSpec = criteria.getPhysicalConnectorSpecification();
    if (pcSpec != null) {
      pcSpec = attach(pcSpec);
      QueryHelper.buildSpecificationFilter(pcSpec, filterStr, params, values);
    }
  }


  /**
   * Returns null when validateEquipmentExists fails. Otherwise it returns all equipment below eq,
   * without eq itself, in first-visit order.
   */
  public List<Equipment> getEquipmentDown(Equipment eq) throws ValidationException {
    if (!validateEquipmentExists(eq)) {
      return null;
    }

    return traverseDown(eq, new LinkedHashSet<Equipment>());
  }

  /**
   * Internal method called recursively to walk the equipment containment and holder hierarchy downwards
   */
  private List<Equipment> traverseDown(Equipment eq, Set<Equipment> result) {
    // Walks depth-first, sharing one LinkedHashSet. Direct child relations come first, then
    // equipment in this equipment's holders. With A holding child B by relation and C in a holder,
    // and B holding D, the result is [B, D, C]. Only the shared set matters; the lists returned by
    // the recursive calls are discarded.
    List<EquipmentEquipmentRel> childRels = eq.getChildEquipment();
    if (!Utils.isEmpty(childRels)) {
      for (EquipmentEquipmentRel rel : childRels) {
        result.add(rel.getChildEquipment());
        traverseDown(rel.getChildEquipment(), result);
      }
    }

    List<EquipmentHolder> eqhList = eq.getEquipmentHolders();
    if (!Utils.isEmpty(eqhList)) {
      for (EquipmentHolder eqh : eqhList) {
        // A holder with no child equipment is skipped; otherwise the equipment it holds is added
        // and walked in turn.
        if (eqh.getChildEquipment() != null) {
          Equipment childEq = eqh.getChildEquipment().getEquipment();
          result.add(childEq);
          traverseDown(childEq, result);
        }
      }
    }

    // Each level copies the shared set into a new list; the top-level call's copy is the one the
    // caller receives.
    return new ArrayList<Equipment>(result);
  }

  /**
   * Returns null when validation fails. Otherwise it returns the ancestors of eq, nearest first,
   * without eq itself.
   */
  public List<Equipment> getEquipmentUp(Equipment eq) throws ValidationException {
    if (!validateEquipmentExists(eq)) {
      return null;
    }

    return traverseUp(eq, new LinkedHashSet<Equipment>());
  }

  /**
   * Internal method called recursively to walk the equipment containment or holder hierarchy upwards.
   */
  private List<Equipment> traverseUp(Equipment eq, Set<Equipment> result) {
    // Follows getParentEquipment until it returns null. For a card in a shelf in a rack, the
    // result is [shelf, rack].
    Equipment parentEq = getParentEquipment(eq);
    if (parentEq != null) {
      result.add(parentEq);
      traverseUp(parentEq, result);
    }

    return new ArrayList<Equipment>(result);
  }

  /**
   * The list is connected before validation. A null or empty list logs an error. If
   * FeedbackProviderImpl then reports errors, an empty list is returned, not null.
   */
  public List<Equipment> getTopLevelEquipment(Collection<Equipment> eqList) throws ValidationException {
    if (!Utils.isEmpty(eqList)) {
      eqList = (Collection)connect(eqList);
    }

    validateGetTopLevelEquipment(eqList);
    if (FeedbackProviderImpl.hasErrors()) {
      return new ArrayList<Equipment>();
    }

    return processGetTopLevelEquipment(eqList);
  }

  private void validateGetTopLevelEquipment(Collection<Equipment> eqList) throws ValidationException {
    if (Utils.isEmpty(eqList)) {
      log.validationError("equipment.equipmentListIsNull", new Object[0]);
      return;
    }

    // Every item is validated, even after an earlier one fails, so all failures are recorded
    // before the error check.
    for (Equipment eq : eqList) {
      validateEquipmentExists(eq);
    }
  }

  private List<Equipment> processGetTopLevelEquipment(Collection<Equipment> eqList) {
    // One cache is shared across all inputs, so a common ancestor is resolved once. The
    // LinkedHashSet removes duplicate tops in first-seen order: three cards in the same rack give
    // the single entry [rack].
    Set<Equipment> eqTopSet = new LinkedHashSet<Equipment>();
    Map<Equipment, Equipment> eqMap = new HashMap<Equipment, Equipment>();

    for (Equipment eq : eqList) {
      Equipment eqTop = traverseUp(eq, eqMap, new ArrayList<Equipment>());
      eqTopSet.add(eqTop);
    }
    return new ArrayList<Equipment>(eqTopSet);
  }

  /**
   * Internal method called recursively to walk the equipment hierarchy upwards, caching the top-level equipment
   * found for every visited equipment.
   */
  private Equipment traverseUp(Equipment eq, Map<Equipment, Equipment> eqMap, List<Equipment> eqUpList) {
    // A cached top is returned at once. Otherwise eq joins the path, its parent is resolved
    // recursively, and every equipment on the path is mapped to the top found. For card, shelf,
    // rack with an empty cache, the rack level maps all three to rack. A later shelf2 under rack
    // hits the cached rack and maps only shelf2.
    Equipment topEq = eqMap.get(eq);
    if (topEq != null) {
      return topEq;
    }

    eqUpList.add(eq);
    Equipment parentEq = getParentEquipment(eq);
    if (parentEq != null) {
      // eq is reassigned to the top-level result, so from here on it no longer refers to the
      // equipment passed in.
      eq = traverseUp(parentEq, eqMap, eqUpList);
    }
    for (Equipment eqUp : eqUpList) {
      eqMap.put(eqUp, eq);
    }

    return eq;
  }

  /**
   * Null input logs a validation error and returns null. Otherwise the resource is connected and
   * dispatched by type, checking PhysicalDevice first, then Equipment, then
   * DeviceInterfaceMappable, so the first matching type decides. Any other type logs an
   * unsupported-class error.
   */
  public Resource getNodeResource(PhysicalResource physicalRes) throws ValidationException {
    Resource nodeRes = null;
    if (physicalRes == null) {
      log.validationError("equipment.isNull", new Object[] {"PhysicalResource"});
      return nodeRes;
    }

    physicalRes = connect(physicalRes);
    if (physicalRes instanceof PhysicalDevice) {
      PhysicalDevice pd = (PhysicalDevice)physicalRes;
      if (validatePhysicalDeviceExists(pd)) {
        nodeRes = processGetNodeResource(pd);
      }
    } else if (physicalRes instanceof Equipment) {
      Equipment eq = (Equipment)physicalRes;
      if (validateEquipmentExists(eq)) {
        nodeRes = processGetNodeResource(eq);
      }
    } else if (physicalRes instanceof DeviceInterfaceMappable) {
      DeviceInterfaceMappable dim = (DeviceInterfaceMappable)physicalRes;
      if (validateDeviceInterfaceMappableExists(dim)) {
        nodeRes = processGetNodeResource(dim);
      }
    } else {
      log.validationError("equipment.unsupportedClass", new Object[] {physicalRes.getClass()});
      return nodeRes;
    }

    return nodeRes;
  }


  /**
   * A device with a mapped logical device resolves through whichever overload that value's
   * declared type selects. Otherwise, if it has a parent, the getParentPhysicalDevice of the
   * returned object is resolved. A device with neither is its own node.
   */
  private Resource processGetNodeResource(PhysicalDevice pd) throws ValidationException {
    Resource res = null;
    if (pd.getMappedLogicalDevice() != null) {
      res = processGetNodeResource(pd.getMappedLogicalDevice());
    } else if (pd.getParentPhysicalDevice() != null) {
      res = processGetNodeResource(pd.getParentPhysicalDevice().getParentPhysicalDevice());
    } else {
      res = pd;
    }
    return res;
  }

  /**
   * Equipment placed on a physical device resolves through that device's relation object.
   * Otherwise it climbs to its parent equipment. Top equipment with no device is the node itself.
   * For a card in a shelf on device X, where X has no mapping and no parent, the result is X.
   */
  private Resource processGetNodeResource(Equipment eq) throws ValidationException {
    Resource res = null;
    if (eq.getPhysicalDevice() != null) {
      res = processGetNodeResource(eq.getPhysicalDevice().getPhysicalDevice());
    } else {
      Equipment parentEq = getParentEquipment(eq);
      if (parentEq != null) {
        res = processGetNodeResource(parentEq);
      } else {
        res = eq;
      }
    }

    return res;
  }

  private Resource processGetNodeResource(DeviceInterfaceMappable dim) throws ValidationException {
    Resource res = null;
    // A set physical device takes precedence; otherwise resolution continues from the resource's
    // equipment.
    if (dim.getPhysicalDevice() != null) {
      res = processGetNodeResource(dim.getPhysicalDevice());
    } else {
      res = processGetNodeResource(dim.getEquipment());
    }
    return res;
  }
}
