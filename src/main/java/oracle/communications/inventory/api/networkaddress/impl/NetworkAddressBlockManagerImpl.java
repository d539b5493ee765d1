package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.NetworkAddressBlock;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.networkaddress.NetworkAddressBlockManager;
import oracle.communications.inventory.api.networkaddress.NetworkAddressBlockSearchCriteria;
import oracle.communications.inventory.api.networkaddress.NetworkAddressDomainEventListener;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Manages network address blocks. Create, update and delete run a validation hook, then hand off
 * to a creator, updater or deleter. Problems are reported through FeedbackProviderImpl, not by
 * exceptions, so every step checks hasErrors and stops with an empty result. Registered as the
 * domain event listener of an address type, it adjusts the blocks of a domain before the domain
 * is created, updated or deleted, through the preProcess hooks that a block manager supplies.
 */
public class NetworkAddressBlockManagerImpl<E extends NetworkAddressBlock>
		extends BaseInvManager implements NetworkAddressBlockManager<E>,
		NetworkAddressDomainEventListener {

	protected final Log log = LogFactory.getLog(getClass());


	/**
	 * Create a collection of NetworkAddressBlock objects. Validates the
	 * objects and creates their federation data before creating them.
	 *
	 * @param networkAddressBlocks
	 *            the collection of network address blocks to create
	 * @return the created network address blocks.
	 * @throws ValidationException
	 */
	public Collection<E> createNetworkAddressBlocks(
	            Collection<E> networkAddressBlocks) throws ValidationException {
	    	if (log.isDebugEnabled()) {
	    		log.debug("", "IN Network Address Block Manager createNetworkAddressBlocks");
	        }
		try {
			// This hook reports through feedback, so the hasErrors check below is what stops the
			// create.
			validateCreateNetworkAddressBlocks(networkAddressBlocks);
			if (FeedbackProviderImpl.hasErrors()) {
				return Collections.emptyList();
			}
			// get federation manager
			FederationManager fm = PersistenceHelper
					.makeFederationManager();
			// Federation data is created before the blocks. If it reports errors, no block is
			// created.
			fm.createFederationData(networkAddressBlocks);
			if (FeedbackProviderImpl.hasErrors()) {
				return Collections.emptyList();
			}
			NetworkAddressBlockCreator<E> creator = new NetworkAddressBlockCreator<E>();
			return creator.createNetworkAddressBlocks(networkAddressBlocks, true);

		} finally {
			// Runs on every exit, including the early empty returns and thrown exceptions.
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * Create a NetworkAddressBlock object.
	 *
	 * @param networkAddressBlockClass
	 *            the class of network address block to create
	 * @return the created network address block.
	 * @throws ValidationException
	 */
	public <E extends NetworkAddressBlock> E makeNetworkAddressBlock(
			Class<E> networkAddressBlockClass) throws ValidationException {
	    	if (log.isDebugEnabled()) {
	    		log.debug("", "IN Network Address Block Manager makeNetworkAddressBlock");
	        }
		try {
			// Unchecked cast: the result of makeEntity is taken to be of the requested class.
			return makeEntity(networkAddressBlockClass);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * Update a collection of NetworkAddressBlock objects. Validates the
	 * objects and updates their federation data before updating them.
	 *
	 * @param networkAddressBlocks
	 *            the collection of network address blocks to update
	 * @return the persisted network address blocks
	 * @throws ValidationException
	 */
	public Collection<E> updateNetworkAddressBlocks(
	            Collection<E> networkAddressBlocks) throws ValidationException {
	    	if (log.isDebugEnabled()) {
	    		log.debug("", "IN Network Address Block Manager updateNetworkAddressBlocks");
	        }
		try {
			validateUpdateNetworkAddressBlocks(networkAddressBlocks);
			// Runs before the error check, so it runs even when validation reported errors. Errors
			// it reports also stop the update.
			performPostUpdate(networkAddressBlocks);
			if (FeedbackProviderImpl.hasErrors()) {
				return Collections.emptyList();
			}

			FederationManager fm = PersistenceHelper
					.makeFederationManager();
			fm.updateFederationData(networkAddressBlocks);

			if (FeedbackProviderImpl.hasErrors()) {
				return Collections.emptyList();
			}

			NetworkAddressBlockUpdater<E> updater = new NetworkAddressBlockUpdater<E>();
			// The caller gets the updater's list, not the collection that was passed in.
			networkAddressBlocks = updater.updateNetworkAddressBlocks(networkAddressBlocks);
			return networkAddressBlocks;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Delete a collection of NetworkAddressBlock objects after validating
	 * them.
	 *
	 * @param addressBlocks
	 *            the collection of network address blocks to delete
	 * @throws ValidationException
	 */
	public void deleteNetworkAddressBlocks(Collection<E> addressBlocks)
			throws ValidationException {
	    	if (log.isDebugEnabled()) {
	    		log.debug("", "IN Network Address Block Manager deleteNetworkAddressBlocks");
	        }
		try {
			// If validation reports errors, nothing is deleted and the method returns quietly.
			validateDeleteNetworkAddressBlocks(addressBlocks);
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}

			NetworkAddressBlockDeleter<E> deleter = new NetworkAddressBlockDeleter<E>();
			deleter.deleteNetworkAddressBlocks(addressBlocks);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Return a Collection of NetworkAddressBlock objects that match the supplied
	 * criteria.
	 *
	 * @param criteria
	 *            the criteria to be used for retrieving Network Address Block
	 *            objects.
	 * @return A collection of persisted NetworkAddressBlock objects that match
	 *         the criteria for this search.
	 */
	public Collection<E> findNetworkAddressBlocks(NetworkAddressBlockSearchCriteria criteria)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager findNetworkAddressBlocks");
		}

		// Validate
		if (Utils.checkNull(criteria)
				|| !NetworkAddressBlockSearchCriteria.class.isAssignableFrom(criteria
						.getClass())) {
			// A null criteria is logged as a validation problem, and an empty list is returned
			// without querying.
			log.validationException("networkAddress.isNull", new IllegalArgumentException(),
					NetworkAddressBlock.class.getName());
			return Collections.emptyList();
		}

		// variables we will need
		List<E> coList = new ArrayList<E>();
		// Starts as null so the finally block can skip close if makeFinder throws.
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			// params and values are parallel lists: the value at index i binds the parameter named
			// at index i. Every filter fragment must add to both, in the same order.
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			List<String> variableNames = new ArrayList<String>();

			CriteriaItem lowerValue = criteria.getLowerValue();
			CriteriaItem upperValue = criteria.getUpperValue();
			CriteriaItem prefixFrom = criteria.getPrefixLengthFrom();
			CriteriaItem prefixTo = criteria.getPrefixLengthTo();
			CriteriaItem parentBlock = criteria.getParentBlock();

			StringBuilder filterStr = new StringBuilder();

			// apply criteria that exist as properties on the entity
			QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr,
					params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getDescription(),
					filterStr, params, values);
			// build the range
			QueryHelper.buildRange(criteria, finder);

			// apply the additional filter
			QueryHelper.applyAdditionalFilter(criteria, filterStr, params,
					values);
			QueryHelper
					.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);

			// set the class
			finder.setResultClass(NetworkAddressBlock.class);

			// apply specification and extended characteristic filtering
			CharacteristicsQueryHelper queryHelper = new CharacteristicsQueryHelper();
			queryHelper
					.buildExtendedCharacteristicFilter(
							criteria.getCharacteristicData(), filterStr,
							params, values, variableNames, finder);
			
			// Build Lower value filter
			if (!Utils.checkNull(lowerValue) && lowerValue.isValueSet()) {
				String str = QueryHelper.translateStringMatch(
					"o.addressRange.lowerValue", "lowerValueParam",
					lowerValue.getOperator(), false,
					lowerValue.getValue(), params, values);
				// The first fragment is added bare and later ones are joined with " AND ". For
				// example, a name filter followed by this one gives "<name> AND <lower>".
				filterStr .append(filterStr.length() == 0 ? str : " AND " + str);
			}

			// Build upper value filter
			if (!Utils.checkNull(upperValue) && upperValue.isValueSet()) {
				String str = QueryHelper.translateStringMatch(
					"o.addressRange.upperValue", "upperValueParam",
					upperValue.getOperator(), false,
					upperValue.getValue(), params, values);
				filterStr .append(filterStr.length() == 0 ? str : " AND " + str);
			}

			// Build prefix length from filter
			if (prefixFrom != null) {
				QueryHelper.buildNonCriteriaItemNumericFilter(filterStr,
						prefixFrom.getValue(), prefixFrom.getOperator(),
						"pPrefixFrom", params, values, "o.prefixLength");
			}

			// build prefix length to filter
			if (!Utils.checkNull(prefixTo) && prefixTo.isValueSet()) {
				QueryHelper.buildNonCriteriaItemNumericFilter(filterStr,
						prefixTo.getValue(), prefixTo.getOperator(),
						"pPrefixTo", params, values, "o.prefixLength");

			}
			
			// Parent Block
			if (parentBlock != null && parentBlock.isValueSet()) {
				// The parent block criterion must hold a NetworkAddressBlock, otherwise this cast
				// throws ClassCastException.
				NetworkAddressBlock networkAddressBlock = (NetworkAddressBlock) parentBlock
						.getValue();
				String str = " o.parentBlock = :pIPSubnetParent ";
				params.add("pIPSubnetParent");
				values.add(networkAddressBlock);
				filterStr.append(filterStr.length() == 0 ? str : " AND " + str);

			}
			// Runs after all built-in fragments and before the filter is set, so a subclass can
			// append conditions and bind its own parameters.
			extendFilter(finder, filterStr, criteria, variableNames, params, values);

			// set the filter
			finder.setJPQLFilter(filterStr.toString());

			// bind the parameters if needed
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}

			Collection<E> matchList = null;
			matchList = this.findMatches(
					(InventoryFinder) finder, criteria);

			// add federation data to the matches, falling back to the plain matches
			if (!Utils.isEmpty(matchList)) {
			    FederationManager fm = PersistenceHelper
					.makeFederationManager();
			    Collection<E> combinedList= new ArrayList<E>();
			    combinedList = fm.findFederationData(criteria, matchList);
			    // A null federation result falls back to the plain matches.
			    if (!Utils.checkNull(combinedList)) {
			        coList.addAll(combinedList)	;
			    }else {
			        coList.addAll(matchList);
			    }
			}

		} finally {
			// The finder is closed on every path. The matches have already been copied into
			// coList.
			if (!Utils.checkNull(finder)) {
				finder.close();
			}
		}
		return coList;
	}

	/**
	 * Sets the result class only. Suitable for extension.
	 * @param finder
	 *            a Finder set up for finding NetworkAddressBlock
	 * @param filterStr
	 *            the filter string being used to find NetworkAddressBlock
	 * @param criteria
	 *            the criteria object being used to find NetworkAddressBlock
	 * @param variableNames
	 *            the list of variable names for specification and
	 *            characteristic joins
	 * @param params
	 *            the current list of parameters for binding
	 * @param values
	 *            the current list of values for binding
	 * @throws ValidationException
	 */
	protected void extendFilter(Finder finder, StringBuilder filterStr,
			NetworkAddressBlockSearchCriteria criteria, List<String> variableNames,
			List<String> params, List<Object> values) throws ValidationException {
		if (log.isDebugEnabled()) {
		    log.debug("", "IN Network Address Block Manager extendFilter");
		}
		// This replaces the result class set earlier in the search, so an override can change what
		// is returned.
		finder.setResultClass(NetworkAddressBlock.class);
	}

	public NetworkAddressBlockSearchCriteria makeNetworkAddressBlockSearchCriteria() {
	    if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager makeNetworkAddressBlockSearchCriteria");
		}
		return new NetworkAddressBlockSearchCriteriaImpl();
}

	/**
	 * Validation for createNetworkAddressBlocks. Does nothing.
	 *
	 * @param networkAddressBlocks
	 *            the collection of network address blocks to validate for
	 *            creation
	 * @throws ValidationException
	 */
	protected void validateCreateNetworkAddressBlocks(
	            Collection<E> networkAddressBlocks) throws ValidationException {
	    	if (log.isDebugEnabled()) {
	    		log.debug("", "IN Network Address Block Manager validateCreateNetworkAddressBlocks");
	        }
	}

	/**
	 * Validation for updateNetworkAddressBlocks. Does nothing.
	 *
	 * @param networkAddressBlocks
	 *            the collection of network address blocks to validate for
	 *            update
	 * @throws ValidationException
	 */
	protected void validateUpdateNetworkAddressBlocks(
	            Collection<E> networkAddressBlocks) throws ValidationException {
	    	if (log.isDebugEnabled()) {
	    		log.debug("", "IN Network Address Block Manager validateUpdateNetworkAddressBlocks");
	        }

	}

	/**
	 * Validation for deleteNetworkAddressBlocks. Does nothing.
	 *
	 * @param networkAddressBlocks
	 *            the collection of network address blocks to validate for
	 *            deletion
	 * @throws ValidationException
	 */
	protected void validateDeleteNetworkAddressBlocks(
	            Collection<E> networkAddressBlocks) throws ValidationException {
	    	if (log.isDebugEnabled()) {
	    		log.debug("", "IN Network Address Block Manager validateDeleteNetworkAddressBlocks");
	        }

	}

	/**
	 * Hook called after update validation, before the update is persisted.
	 */
	protected void performPostUpdate(Collection<E> networkAddressBlocks) throws ValidationException{
		// Intentionally empty block
	}

	/**
	 * The blocks of the domain: none here, where a block has no domain; a manager of blocks that
	 * belong to a domain supplies them.
	 */
	public Collection<NetworkAddressBlock> findNetworkAddressDomainAssociatedNABlocks(
			NetworkAddressDomain networkAddressDomain) {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager findNetworkAddressDomainAssociatedNABlocks");
		}
		return Collections.emptyList();
	}

	/**
	 * This and the preProcess hooks below adjust nothing here, where a block has no domain.
	 */
	public void preProcessNetworkAddressDomainUpdate(
			NetworkAddressDomain domain) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager preProcessNetworkAddressDomainUpdate");
		}

	}

	public void preProcessNetworkAddressDomainDelete(
			NetworkAddressDomain domain) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager preProcessNetworkAddressDomainDelete");
		}

	}

	public void preProcessNetworkAddressDomainCreate(
			NetworkAddressDomain domain) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager preProcessNetworkAddressDomainCreate");
		}
	}

	public void preCreateNetworkAddressDomain(NetworkAddressDomain domain)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager preCreateNetworkAddressDomain");
		}
		preProcessNetworkAddressDomainCreate(domain);

	}

	public void postCreateNetworkAddressDomain(NetworkAddressDomain domain)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager postCreateNetworkAddressDomain");
		}

	}

	public void preUpdateNetworkAddressDomain(NetworkAddressDomain domain)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager preUpdateNetworkAddressDomain");
		}
		preProcessNetworkAddressDomainUpdate(domain);

	}

	public void postUpdateNetworkAddressDomain(NetworkAddressDomain domain)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager postUpdateNetworkAddressDomain");
		}

	}

	public void preDeleteNetworkAddressDomain(NetworkAddressDomain domain)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager preDeleteNetworkAddressDomain");
		}
		preProcessNetworkAddressDomainDelete(domain);

	}

	public void postDeleteNetworkAddressDomain(NetworkAddressDomain domain)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN Network Address Block Manager postDeleteNetworkAddressDomain");
		}
	}

}
