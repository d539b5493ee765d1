/*
 * Searches stored network address domains from a search criteria object. One JPQL filter is built
 * by appending fragments for name, description, characteristics, owning and managing party names,
 * address type, specification name and any extra criteria, while parameter names and values go
 * into two parallel lists. The finder runs the filter sorted by name, the results are copied into
 * a new list before the finder is closed, and the request policy check runs in the outer finally
 * block whether the search returns or throws.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.networkaddress.NetworkAddressDomainSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Class used to search Network Address Domain entities based on search criteria from
 * NetworkAddressDomainManager#findNetworkAddressDomains
 *
 */
public class NetworkAddressDomainRetriever extends NetworkAddressDomainMaintainer {

    /**
     * Retrieves NetworkAddressDomains based on the search criteria
     *
     * @param criteria NetworkAddressDomainSearchCriteria search criteria to retrieve the domains
     * @return Collection of NetworkAddressDomains based the search criteria
     * @throws ValidationException exception thrown while retrieving the NetworkAddressDomains
     */
    public Collection<NetworkAddressDomain> findNetworkAddressDomains(NetworkAddressDomainSearchCriteria criteria) throws ValidationException {
        if (log.isDebugEnabled())
            log.debug("", new Object[]{"IN Network Address Domain Manager findNetworkAddressDomains"});

        // Raw list type; it is filled only with NetworkAddressDomain results and returned as that
        // collection type.
        List coList = null;
        try {

            // A null criteria is reported under the same message key used for a null domain, with
            // the criteria type name as its argument.
            if (criteria == null) {
                log.validationError("networkAddressDomain.isNull",
                        new Object[]{"NetworkAddressDomainSearchCriteria"});
            }

            coList = new ArrayList<NetworkAddressDomain>();
            // The finder is declared outside the inner try so the finally block can close it even
            // if building the filter fails.
            Finder finder = null;
            try {
                finder = PersistenceHelper.makeFinder();

                finder.setResultClass(NetworkAddressDomain.class);

                // params and values must stay in step, because setParameters pairs each name with
                // the value at the same index.
                List<String> params = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                List<String> variableNames = new ArrayList<String>();

                StringBuilder filterStr = new StringBuilder();

                CriteriaItem networkAddressBlockOwnedBy = criteria
                        .getNetworkAddressOwnedByPartyName();
                CriteriaItem networkAddressBlockManagedBy = criteria
                        .getNetworkAddressManagedByPartyName();
                CriteriaItem networkAddressType = criteria
                        .getNetworkAddressType();
                CriteriaItem networkAddressDomainSpec = criteria
                        .getNetworkAddressDomainSpec();

                // These helpers append their own fragments and parameters to filterStr, params and
                // values, so later fragments must check whether filterStr is still empty before
                // joining with AND.
                QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr, params, values);
                QueryHelper.buildCriteriaItemFilter(criteria.getDescription(), filterStr, params, values);

                // Applies the criteria's range settings directly to the finder rather than to the
                // filter string.
                QueryHelper.buildRange(criteria, finder);

                CharacteristicsQueryHelper pqHelper = new CharacteristicsQueryHelper();
                pqHelper.buildExtendedCharacteristicFilter(criteria.getCharacteristicData(),
                        filterStr, params, values, variableNames, finder);

                // A criteria item adds a clause only when it is non-null and has a value set; an
                // unset item leaves the filter unchanged.
                if (!Utils.checkNull(networkAddressBlockOwnedBy)
                        && networkAddressBlockOwnedBy.isValueSet()) {
                    // Owner and manager are matched by party name, ignoring case, not by party
                    // entity.
                    String str = QueryHelper.translateStringMatch("o.networkAddressDomainOwnedBy.name",
                            "pNetworkAddressDomainOwnedBy", CriteriaOperator.EQUALS_IGNORE_CASE, false, networkAddressBlockOwnedBy.getValue(), params, values);
                    filterStr.append((filterStr.length() == 0 ? str : " AND " + str));
                }

                if (!Utils.checkNull(networkAddressBlockManagedBy)
                        && networkAddressBlockManagedBy.isValueSet()) {
                    String str = QueryHelper.translateStringMatch("o.networkAddressDomainManagedBy.name",
                            "pNetworkAddressDomainManagedBy", CriteriaOperator.EQUALS_IGNORE_CASE, false, networkAddressBlockManagedBy.getValue(), params, values);
                    filterStr.append((filterStr.length() == 0 ? str : " AND " + str));
                }

                // Unlike the name matches, the address type is compared as an entity with
                // equality. For example, with an owner name and a type set, the filter reads the
                // owner fragment, then AND, then the type clause, and params ends with
                // pNetworkAddressType.
                if (!Utils.checkNull(networkAddressType)
                        && networkAddressType.isValueSet()) {
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                    NetworkAddressType networkAddressTypeobj = (NetworkAddressType) networkAddressType
                            .getValue();
                    filterStr
                            .append(" o.specification.networkAddressType = :pNetworkAddressType ");
                    params.add("pNetworkAddressType");
                    values.add(networkAddressTypeobj);
                }

                // The specification is matched by name
                if (!Utils.checkNull(networkAddressDomainSpec)
                        && networkAddressDomainSpec.isValueSet()) {
                    // Only the spec's name is used, so any spec with the same name, in any letter
                    // case, matches.
                    NetworkAddressDomainSpec spec = (NetworkAddressDomainSpec) networkAddressDomainSpec.getValue();
                    String str = QueryHelper.translateStringMatch("o.specification.name", "pNetworkAddressDomainSpec",
                            CriteriaOperator.EQUALS_IGNORE_CASE, false, spec.getName(), params, values);
                    filterStr.append(filterStr.length() == 0 ? str : " AND " + str);
                }

                // Extra filters are appended last, after every built-in clause.
                QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
                extendFilterForAdditionalCriteria(criteria, filterStr);

                finder.addAscendingOrdering(new String[]{"name"} /*fieldname*/);

                // An empty filter string is still passed when no criterion is set.
                finder.setJPQLFilter(filterStr.toString());
                // Parameters are set only when at least one fragment added a bound value.
                if (!params.isEmpty()) {
                    finder.setParameters(params.toArray(new String[params.size()]),
                            values.toArray(new Object[values.size()]));
                }

                // The finder is cast to InventoryFinder for the inherited findMatches helper,
                // which also receives the criteria.
                Collection<NetworkAddressDomain> matchList = findMatches((InventoryFinder) finder, criteria);
                // The matches are copied into coList before the finally block closes the finder.
                coList.addAll(matchList);
            } finally {
                if (finder != null) {
                    finder.close();
                }
            }

            return coList;

        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }
}
