/*
 * Runs a criteria search for custom objects. findCustomObjects validates the criteria first.
 * processFindCustomObjects then turns each criterion into a JPQL filter clause with named
 * parameters, runs the query through the inherited findMatches, and merges the matches with
 * federated data. The request policy check runs after every search, whether it returns or throws.
 */
package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.custom.CustomObjectSearchCriteria;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectCustomObjectRel;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class CustomObjectRetriever extends CustomObjectMaintainer {
	/**
	 * Returns null, not an empty list, when validation fails without throwing.
	 */
	public List<CustomObject> findCustomObjects(
			CustomObjectSearchCriteria criteria) throws ValidationException {
		try {
			List<CustomObject> result = null;
			if (validateFindCustomObjects(criteria)) {
				result = processFindCustomObjects(criteria);
			}
			return result;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	private boolean validateFindCustomObjects(
			CustomObjectSearchCriteria criteria) throws ValidationException {
		boolean criteriaIsValid = true;
		// Only a null criteria object fails, and it is logged as a validation error.
		if (criteria == null) {
			criteriaIsValid = false;
			log.validationError("custom.isNull",
					new Object[] { "CustomObjectSearchCriteria" });
		}
		return criteriaIsValid;
	}

	/**
	 * Each filter helper gets the same buffer and the parallel params and values lists. The two
	 * lists must stay in step, because they become matching name and value arrays for
	 * setParameters.
	 */
	private List<CustomObject> processFindCustomObjects(
			CustomObjectSearchCriteria criteria) throws ValidationException {
		List<CustomObject> coList = new ArrayList<CustomObject>();
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(CustomObject.class);
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			List<String> variableNames = new ArrayList<String>();
			List<Class> variableClasses = new ArrayList<Class>();
			StringBuilder filterStr = new StringBuilder();
			QueryHelper.buildCriteriaItemFilter(criteria.getId(), filterStr,
					params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr,
					params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getDescription(),
					filterStr, params, values);
			QueryHelper.buildSpecificationFilter(
					criteria.getCustomObjectSpecification(), filterStr, params,
					values);
			QueryHelper.buildSpecsFilter(criteria.getCustomObjectSpecs(),
					filterStr, params, values);
			QueryHelper.buildRoleSpecFilter(criteria.getRoleSpec(), filterStr,
					params, values, variableNames, "CustomObjectRole");
			QueryHelper.buildAdminStateFilter(criteria.getAdminState(),
					filterStr, params, values);
			QueryHelper.buildAssignmentStateFilter(
					criteria.getAssignmentState(), params, values,
					variableNames, variableClasses, filterStr,
					CustomObject.class);
			QueryHelper.buildTagCriteriaItemFilter(finder, criteria.getTags(),
					filterStr, params, values);
			(new CharacteristicsQueryHelper())
					.buildExtendedCharacteristicFilter(
							criteria.getCharacteristicData(), filterStr, params,
							values, variableNames, finder);
			// The range is applied to the finder itself, not to the filter text.
			QueryHelper.buildRange(criteria, finder);
			QueryHelper.applyAdditionalFilter(criteria, filterStr, params,
					values);
			QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params,
					values);
			
			finder.addAscendingOrdering(new String[] { "id" });
			// The criteria default is an empty list, but a setter may store null, so both cases
			// are skipped here.
			if(criteria.getReservations() != null)
			{
			    List<Reservation> reservations = criteria.getReservations();
			    if(!Utils.isEmpty(reservations))
			    {
			        QueryHelper.buildReservationFilter(reservations,filterStr,CustomObject.class,params,values);
			    }
			}
			
			CustomObject parentCustomObject = criteria.getParentCustomObject();
			if(parentCustomObject != null)
			{
				// The AND is added only when earlier clauses exist. With no other criteria, the
				// filter is just fromco.fromCustomObject = :parentCO.
				if (filterStr.length() > 0)
				    filterStr.append(" AND ");
	            // The fromco alias lets the clause below require a relationship whose
	            // fromCustomObject is the parent.
	            finder.addJPQLJoin("fromCustomObjects fromco");
	          
	            filterStr.append("fromco.fromCustomObject = :parentCO");
	            params.add("parentCO");
	            values.add(parentCustomObject);
	            
	            QueryHelper.extendBuisinessInteractionCriteriaForRelationships(filterStr, params, values, "fromco", CustomObjectCustomObjectRel.class);
			}
			
			finder.setJPQLFilter(filterStr.toString());
			// Parameters are bound only when a helper added one; the filter string is set either
			// way.
			if (!params.isEmpty())
				finder.setParameters(
						params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			// The cast assumes makeFinder returned an InventoryFinder.
			Collection<CustomObject> matchList = findMatches(
					(InventoryFinder) finder, criteria);
			// When there are matches, the federation result replaces them if findFederationData
			// returns non-null. Otherwise the local matches are kept.
			if (!Utils.isEmpty(matchList)) {
				FederationManager fm = PersistenceHelper
						.makeFederationManager();

				Collection<CustomObject> combinedList = new ArrayList();
				combinedList = fm.findFederationData(criteria, matchList);

				if (combinedList != null)
					coList.addAll(combinedList);
				else {
					coList.addAll(matchList);
				}
			} else if (parentCustomObject == null){
				FederationManager fm = PersistenceHelper
						.makeFederationManager();

				Collection<CustomObject> combinedList = new ArrayList();
				combinedList = fm.findFederationData(criteria, matchList);

				if (combinedList != null)
					coList.addAll(combinedList);
				
			}
		} finally {
			// The finder is closed on every path, including when a helper or the query throws.
			if (finder != null)
				finder.close();
		}
		// This method never returns null; an empty list means nothing matched.
		return coList;
	}
}
