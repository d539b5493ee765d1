/*
 * Turns FlowIdentifierSearchCriteria into one JPQL query and also looks up the resource pool of a
 * flow identifier. Each QueryHelper call adds its clause to a shared filter string and adds
 * entries to parallel parameter and value lists. Domain, inventory group and characteristic
 * filters are appended next, results are sorted by id, and the query runs through the inherited
 * findMatches. The finder is closed in finally once the query is done.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This is an implementation of Flow Identifier search functionality.
 * 
 */
public class FlowIdentifierRetriever extends FlowIdentifierBase {
  /**
   * This method builds a list of flow identifiers using the criteria passed in the method.
   * 
   * @param criteria an element that represents a set of search criteria for flow identifiers.
   * @return a list of flow identifiers (must not throw exception when no results found, returns empty list)
   * @throws ValidationException the ValidationException
   */
  public List<FlowIdentifier> findFlowIdentifier(FlowIdentifierSearchCriteria criteria)
    throws ValidationException {
    // A null criteria is reported as a validation error before any query is built.
    if (criteria == null) {
      log.validationException("flowIdentifier.nullSearchCriteria", new IllegalArgumentException()); //$NON-NLS-1$
    }

    List<FlowIdentifier> result = null;
    return processFindFlowIdentifier(criteria);
  }
  
  private List<FlowIdentifier> processFindFlowIdentifier(FlowIdentifierSearchCriteria criteria) throws ValidationException {
    // The result starts as an empty list and is replaced by the query result.
    List<FlowIdentifier> fiList = new ArrayList<FlowIdentifier>();
    Finder finder = null;
    try {
      finder = PersistenceHelper.makeFinder();
      finder.setResultClass(FlowIdentifier.class);
      
      List<String> params = new ArrayList<String>();
      List<Object> values = new ArrayList<Object>();
      List<String> variableNames = new ArrayList<String>();
      List<Class> variableClasses = new ArrayList<Class>();
  
      StringBuilder filterStr = new StringBuilder();
      
      // The builders share filterStr, params and values. Entry i of params names entry i of
      // values, which matters when both lists are turned into arrays for setParameters.
      QueryHelper.buildCriteriaItemFilter(criteria.getIdentifier(),filterStr, params, values);
      QueryHelper.buildCriteriaItemFilter(criteria.getDescription(),filterStr, params, values);
      QueryHelper.buildCriteriaItemFilter(criteria.getId(),filterStr, params, values);
      QueryHelper.buildCriteriaItemFilter(criteria.getName(),filterStr, params, values);
      QueryHelper.buildSpecificationFilter(criteria.getFlowIdentifierSpecification(), filterStr, params, values);
      QueryHelper.buildAdminStateFilter(criteria.getAdminState(), filterStr, params, values);
      
      // The assignment state filter can also add query variables, so it takes the variable name
      // and class lists.
      QueryHelper.buildAssignmentStateFilter(criteria.getAssignmentState(), params, values, variableNames, variableClasses,
        filterStr, FlowIdentifier.class);

      // buildRange applies the range settings from the criteria to the finder itself, not to the
      // filter string.
      QueryHelper.buildRange(criteria, finder);
      QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
      
      QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

  
      // The domain filter matches on entityId. " AND " is added only when a clause already exists;
      // with only a domain in the criteria, the filter becomes the lone entityId clause.
      if (criteria.getNetworkAddressDomain() != null) {
        NetworkAddressDomain domain = connect(criteria.getNetworkAddressDomain());
        if (filterStr.length() > 0)
          filterStr.append(" AND ");

        filterStr.append("   o.domain.entityId = :domainEntityId");
        params.add("domainEntityId");
        values.add(domain.getEntityId());

      }
      
      final List<InventoryGroup> groups = criteria.getInventoryGroup();
      if (groups != null && groups.size() > 0 && !Utils.isEmpty(groups)) {
        // The join alias vInvGroupRef must match the prefix passed to the IN clause builder below.
        finder.addJPQLJoin("groups vInvGroupRef");
        StringBuilder grpFilter = new StringBuilder("");
        Object[] entityArray = groups.toArray(new InventoryGroup[groups.size()]);
        Long[] entityIdArray = new Long[groups.size()];
        
        // The group entity ids are collected into an array, so the IN clause compares ids rather
        // than entity objects.
        for (int i = 0; i < groups.size(); i++) {
          entityIdArray[i] = ((InventoryGroup) entityArray[i]).getEntityId();
        }
  
        QueryHelper.buildFilterForINClause(grpFilter, entityIdArray, params, values, "entityId", "vInvGroupRef.invGroup.");

        // " AND " is added only when the filter already holds non-blank text, which avoids a
        // leading AND when groups are the only criterion.
        if (!Utils.checkBlank(filterStr.toString().trim()) ) {
          filterStr.append(" AND ");
        }
  
        filterStr.append(grpFilter.toString());
      }
  
      // Sorting by id in ascending order gives callers a stable order of results.
      finder.addAscendingOrdering(new String[] {"id"});
  
      (new  CharacteristicsQueryHelper()).buildExtendedCharacteristicFilter(criteria.getCharacteristicData()
                       , filterStr , params , values , variableNames , finder); 
      
      // The filter is set only after every builder, including the characteristic filter, has added
      // its clause.
      finder.setJPQLFilter(filterStr.toString());
      if (!params.isEmpty()) {
        finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
      }
      // The inherited findMatches takes the criteria as well as the finder, and its result is cast
      // to a raw List.
      fiList = (List) findMatches((InventoryFinder) finder, criteria);
    } finally {
      // The finder is null here only if makeFinder failed, so the null check avoids a second error
      // in finally.
      if (finder != null) {
        finder.close();
      }
    }
    return fiList;
  }
  
  /**
   * this method is to find the resource pool for the given flow identifier
   * @param flowIdentifier the flowIdentifier
   * @return The associated InventoryGroup
   * @throws ValidationException the ValidationException
   * 
   */
  public InventoryGroup getResourcePool(FlowIdentifier flowIdentifier)
    throws ValidationException {
    validateFlowIdentifier(flowIdentifier);
    // When validation records errors, the method returns null instead of looking up the pool.
    if (FeedbackProviderImpl.hasErrors()) {
      return null;
    }
    return findResourcePool(flowIdentifier);
  }  
}
