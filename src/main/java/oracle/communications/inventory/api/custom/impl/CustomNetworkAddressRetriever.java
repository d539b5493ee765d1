/*
 * Finds custom network addresses by turning a search criteria object into one JPQL filter string,
 * plus matching lists of parameter names and values, and running it through a finder. The public
 * entry point delegates to a private builder and runs the request policy check afterwards. The
 * builder adds each criteria piece in turn, through shared helpers, to the same filter buffer and
 * parameter lists. It then attaches an optional join to a parent address, hands the result to
 * federation processing and closes the finder when done.
 */
package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.custom.CustomNetworkAddressSearchCriteria;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomNetworkAddressCustomNetworkAddressRel;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Custom Network Address Retriever class.
 */
public class CustomNetworkAddressRetriever extends CustomMaintainer {
    /**
     * Query method to retrieve the Custom Network Address.
     *
     * @param criteria - CustomNetworkAddressSearchCriteria
     * @return List<CustomNetworkAddress> - List of CustomNetworkAddress matching the search criteria
     * @throws ValidationException
     */
    public List<CustomNetworkAddress> findCustomNetworkAddress(CustomNetworkAddressSearchCriteria criteria) throws ValidationException {
        // The policy check sits in the finally block so it runs both after a normal return and
        // after an exception from the search.
        try {
            if (criteria == null) {
                log.validationError("custom.isNull", new Object[]{"CustomNetworkAddressSearchCriteria"});
            }
            return processFindCustomNetworkAddress(criteria);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Builds the query in a fixed order: create the finder, then append every filter clause to
     * filterStr while adding each bound name to params and its value to values at the same index.
     * After that it sets the filter and parameters, runs the search and merges with federation
     * data. The returned list is created here and is never null, though it can be empty.
     */
    private List<CustomNetworkAddress> processFindCustomNetworkAddress(CustomNetworkAddressSearchCriteria criteria) throws ValidationException {
        List<CustomNetworkAddress> cnaList = new ArrayList<CustomNetworkAddress>();
        Finder finder = null;
        try {
            // Create Finder
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(CustomNetworkAddress.class);

            // Query Variables
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            List<String> variableNames = new ArrayList<String>();
            List<Class> variableClasses = new ArrayList<Class>();

            List<InventoryGroup> groups = criteria.getInventoryGroup();

            // Where clause filter
            StringBuilder filterStr = new StringBuilder();
            // The group join and IN clause are added only for a non-null, non-empty group list, so
            // an empty list leaves results unrestricted by group.
            if (groups != null && groups.size() > 0 && !Utils.isEmpty(groups)) {
                finder.addJPQLJoin("groups vInvGroupRef");
                StringBuilder grpFilter = new StringBuilder("");
                // Collects the entity ids of the groups in list order; for groups with ids 5 and 9
                // the array is {5, 9}. The helper builds an IN clause on
                // vInvGroupRef.invGroup.entityId from it and is given params and values for its
                // bindings.
                Object[] entityArray = groups.toArray(new InventoryGroup[groups.size()]);
                Long[] entityIdArray = new Long[groups.size()];
                for (int i = 0; i < groups.size(); i++) {
                    entityIdArray[i] = ((InventoryGroup) entityArray[i]).getEntityId();
                }
                QueryHelper.buildFilterForINClause(grpFilter, entityIdArray, params, values, "entityId",
                        "vInvGroupRef.invGroup.");
                // Prefixes AND only when the filter already holds text, so the clause never starts
                // with a dangling connector.
                if (!Utils.checkBlank(filterStr.toString().trim())) {
                    filterStr.append(" AND ");
                }
                filterStr.append(grpFilter.toString());
            }

            // cnAddress name Filter
            QueryHelper.buildCriteriaItemFilter(
                    criteria.getName(), filterStr, params, values);

            // cnAddress id Filter
            QueryHelper.buildCriteriaItemFilter(
                    criteria.getId(), filterStr, params, values);

            // description Filter
            QueryHelper.buildCriteriaItemFilter(
                    criteria.getDescription(), filterStr, params, values);

            QueryHelper.buildSpecsFilter(criteria.getCustomNetworkAddressSpecs(),
                    filterStr, params, values);

            QueryHelper.buildSpecificationFilter(criteria.getCustomNetworkAddressSpecification(),
                    filterStr, params, values);

            QueryHelper.buildAdminStateFilter(criteria.getAdminState(), filterStr, params, values);

            QueryHelper.buildAssignmentStateFilter(criteria.getAssignmentState(), params, values, variableNames,
                    variableClasses, filterStr, CustomNetworkAddress.class);

            QueryHelper.buildRange(criteria, finder);

            QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);

            QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

            //set ascending order by id
            finder.addAscendingOrdering("id");

            //characteristics
            CharacteristicsQueryHelper cHelper = new CharacteristicsQueryHelper();
            cHelper.buildExtendedCharacteristicFilter(criteria.getCharacteristicData(),
                    filterStr, params, values, variableNames, finder);

            // Set Reservation Filter if the criteria has Reservation details.
            if (criteria.getReservations() != null) {
                List<Reservation> reservations = criteria.getReservations();
                if (!Utils.isEmpty(reservations)) {
                    QueryHelper.buildReservationFilter(reservations, filterStr, CustomNetworkAddress.class, params, values);
                }
            }
            CustomNetworkAddress parentCNA = criteria.getParentCustomNetworkAddress();

            if (parentCNA != null) {
                // The join alias fromcna must match the alias used in the filter text and passed
                // to the relationship criteria helper below; the parent entity itself is bound as
                // the named parameter parentCNA.
                finder.addJPQLJoin("fromCustomNetworkAddresses fromcna"); //join CNA
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append("fromcna.fromCustomNetworkAddress = :parentCNA");
                params.add("parentCNA");
                values.add(parentCNA);
                QueryHelper.extendBuisinessInteractionCriteriaForRelationships(filterStr, params, values, "fromcna", CustomNetworkAddressCustomNetworkAddressRel.class);
            }

            // The manager is cast to the implementation class to reach
            // extendFilterForAdditionalCriteria; a different manager type would raise
            // ClassCastException here. This call comes last so it sees the complete filter before
            // the filter is set on the finder.
            CustomNetworkAddressManagerImpl cnaManager = (CustomNetworkAddressManagerImpl) PersistenceHelper.makeCustomNetworkAddressManager();
            cnaManager.extendFilterForAdditionalCriteria(criteria, filterStr);
            finder.setJPQLFilter(filterStr.toString());
            // Names and values are converted to arrays together; they stay aligned only because
            // every step above appended to both lists in the same order.
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]),
                        values.toArray(new Object[values.size()]));
            }

            final Collection<CustomNetworkAddress> matchList = findMatches((InventoryFinder) finder, criteria);

            // With local matches, a non-null federation result replaces them and a null result
            // keeps the local matches. With no matches and no parent, federation is still
            // consulted and any non-null result is used; with a parent and no matches the list
            // stays empty.
            if (!Utils.isEmpty(matchList)) {
                FederationManager fm = PersistenceHelper.makeFederationManager();
                Collection<CustomNetworkAddress> combinedList = new ArrayList<CustomNetworkAddress>();

                //Federation processing...
                combinedList = fm.findFederationData(criteria, matchList);
                if (combinedList != null) {
                    cnaList.addAll(combinedList);
                } else {
                    cnaList.addAll(matchList);
                }
            } else if(parentCNA == null){
                FederationManager fm = PersistenceHelper.makeFederationManager();
                Collection<CustomNetworkAddress> combinedList = new ArrayList<CustomNetworkAddress>();
                combinedList = fm.findFederationData(criteria, matchList);
                if (combinedList != null) {
                    cnaList.addAll(combinedList);
                }
            } // else ignore
        } finally {
            // The null check covers a failure in makeFinder before the variable is assigned;
            // otherwise the finder is closed whatever happens during the search.
            if (finder != null) {
                finder.close();
            }
        }
        return cnaList;
    }
}
