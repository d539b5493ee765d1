/*
 * Manages IP address inventory entities: it creates one host or a contiguous range of hosts from a
 * template, updates and deletes hosts, searches them with JPQL filters built on a Finder, checks
 * hosts before reservation, assignment or conditions, and expires stale transitional assignments.
 * Validation problems are recorded as feedback, and the public operations check
 * FeedbackProviderImpl.hasErrors() after each stage, returning early instead of going on. Creation
 * runs in order: validate, copy the template per address with returnEntityTemplate, create
 * federation data, create through IPAddressCreator, call postCreateIPAddresses, flush, and then
 * adjust the available host count of managed IPv4 hosts or their subnet. Version-specific work is
 * done by protected hooks, which in this class return null, false, an empty string or their input:
 * numeric conversion, address validity, same-subnet checks, the address version and extra
 * attributes.
 */
package oracle.communications.inventory.api.ip.impl;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.IPv6AddressData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.SortOption;
import oracle.communications.inventory.api.SortOrder;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.consumer.ConditionManager;
import oracle.communications.inventory.api.consumer.ConditionSearchCriteria;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPAddressAssignment;
import oracle.communications.inventory.api.entity.IPAddressCharacteristic;
import oracle.communications.inventory.api.entity.IPAddressSpecification;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPSubnetAssignment;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.RelationshipConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.ip.ExtendedIPAddressSearchCriteria;
import oracle.communications.inventory.api.ip.IPAddressManager;
import oracle.communications.inventory.api.ip.IPAddressSearchCriteria;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;

/**
 * The generic type E is the concrete address entity type that find and update return. The hooks
 * below it are protected so that a subclass can supply version-specific behaviour.
 */
public class IPAddressManagerImpl<E extends IPAddress> extends BaseInvManager implements IPAddressManager<E> {
	/**
	 * The logger is created for the runtime class. It also records validation feedback through
	 * validationError and validationException, which callers later test with
	 * FeedbackProviderImpl.hasErrors().
	 */
	protected final Log log = LogFactory.getLog(getClass());
	/**
	 * Requires six two-digit hex groups joined by ':' or '-'. For example, "00:1A:2B:3C:4D:5E"
	 * matches. A bare "001A2B3C4D5E" does not. Because each separator is matched on its own, a mix
	 * such as "00-1A:2B-3C:4D-5E" also matches.
	 */
	protected static final String MAC_PATTERN = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";

	/**
	 * Updates the original IP Address string
	 */
	protected String getModifiedAddress(String ipAddressString) throws ValidationException {
		// Returns its input unchanged, so the stored text is exactly what the caller passed. Only
		// the start address goes through this method; addresses inside a range get their text from
		// getAddressAsString.
		return ipAddressString;
	}

	/**
	 * With a blank endAddress, one host is created at startAddress. Otherwise every free address
	 * from startAddress to endAddress inclusive is created, in batches. Hosts that already exist
	 * in the domain are skipped.
	 */
	public void createRangeIPAddresses(String startAddress, String endAddress, IPAddress template)
			throws ValidationException {

		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager createRangeIPAddresses");

		// Range checks run before anything is built. If they record any error, the method returns
		// without touching persistence, and the finally block still runs checkPolicy.
		validateCreateRangeIPAddresses(startAddress, endAddress, template);
		if (FeedbackProviderImpl.hasErrors())
			return;
		// Host counts are adjusted only when the template names a managed-by party. This flag
		// gates both the single-host and the subnet-level updates at the end.
		boolean updateParentHostCount = false;

		if (!Utils.checkNull(template.getIpAddressManagedBy())) {
			updateParentHostCount = true;
		}

		// Both limits come from system configuration, with defaults of 1000 addresses per call and
		// a batch size of 100.
		int maxCreateLimit = SystemConfig.getInstance().getIntProperty("createIPAddress.maxLimit", 1000);

		int flushSize = SystemConfig.getInstance().getIntProperty("createIPAddress.flushSize", 100);
		int createSizeCounter = 0;

		Collection<IPAddress> ipAddresses = new ArrayList<IPAddress>();

		FederationManager fm = PersistenceHelper.makeFederationManager();

		IPAddressCreator creator = new IPAddressCreator();

		// The template's characteristics are copied into a list. returnEntityTemplate then makes
		// fresh characteristic entities from this list for every new address, so no two hosts
		// share a characteristic object.
		Set<IPAddressCharacteristic> templateChars = template.getCharacteristics();

		List<IPAddressCharacteristic> newEntityChars = null;
		if (!Utils.checkNull(templateChars)) {
			newEntityChars = new ArrayList<IPAddressCharacteristic>();
			for (IPAddressCharacteristic characteristic : templateChars) {
				newEntityChars.add(characteristic);
			}
		}
		IPAddress ipAddress = returnEntityTemplate(template, newEntityChars);

		try {
			// This is the single-address path. The one entity gets its text through
			// getModifiedAddress and its numeric value through getNumericAddress, and both come
			// from startAddress.
			if (Utils.checkBlank(endAddress)) {

				ipAddress.setAddress(getModifiedAddress(startAddress));
				ipAddress.setNumericAddress(getNumericAddress(startAddress));
				ipAddresses.add(ipAddress);
				validateCreateIPAddress(ipAddress);
				if (FeedbackProviderImpl.hasErrors())
					return;

				// Looks for an address with the same text in the same domain. If one is found,
				// hostAlreadyExists is reported, and the hasErrors check after federation decides
				// whether creation stops.
				if (validateHostExists(ipAddress, ipAddress.getIpAddressDomainName())) {
					log.validationException("ipAddress.hostAlreadyExists", new ValidationException(),
							ipAddress.getAddress(), ipAddress.getIpAddressDomainName());
				}

				// Federation data is created before the entities themselves. The creator returns
				// the collection that is handed to postCreateIPAddresses.
				fm.createFederationData(ipAddresses);
				if (FeedbackProviderImpl.hasErrors())
					return;

				ipAddresses = creator.createIPAddress(ipAddresses);

				postCreateIPAddresses(ipAddresses);

				flushTransaction();

				// Only an IPv4 host that has a managed-by party changes the available host count.
				// The same call passes true when a host is deleted or loses its party.
				if (ipAddress instanceof IPv4Address) {
					if (updateParentHostCount) {
						IPv4AddressUtils.updateAvailableHostCount((IPv4Address) ipAddress, false);
					}
				}
			} else {

				// This is the range path. Both ends are compared as numbers, so a start greater
				// than the end is reported as an invalid range.
				BigInteger startAddressBigInt = getNumericAddress(startAddress);
				BigInteger endAddressBigInt = getNumericAddress(endAddress);
				if (Utils.checkNull(startAddressBigInt) || Utils.checkNull(endAddressBigInt)) {
					log.validationError("ipAddress.invalidIPAddress");
				}

				if (endAddressBigInt.compareTo(startAddressBigInt) < 0) {

					log.validationError("ipAddress.invalidIPAddressRange");
				}

				// A MAC address belongs to a single host. It is therefore removed from the
				// template whenever the range covers more than one address. With start equal to
				// end, the MAC is kept.
				if (!(endAddressBigInt.equals(startAddressBigInt))) {
					template.setMacAddress(null);
					template.setMacAddressType(null);
				}

				BigInteger numericIPAddress = startAddressBigInt;

				BigInteger rangeSize = (endAddressBigInt.subtract(startAddressBigInt)).add(BigInteger.ONE);

				if (rangeSize.compareTo(BigInteger.valueOf(0)) < 0) {

					log.validationError("ipAddress.invalidIPAddressRange");
				}

				if (rangeSize.compareTo(BigInteger.valueOf(maxCreateLimit)) > 0) {
					log.validationError("ipAddress.createMaxLimit", Integer.valueOf(maxCreateLimit));
				}

				if (FeedbackProviderImpl.hasErrors())
					return;
				long updateHostCounter = 0;

				// validateUpdateRequired returns false in this class, so the subnet host count at
				// the end is updated only where a subclass returns true.
				boolean updateValidated = validateUpdateRequired(template);

				// If hosts already exist anywhere in the numeric range, the whole request is
				// refused, before any entity is built.
				boolean validateIfHostExists = validateIfHostExists(startAddressBigInt, endAddressBigInt, template);

				if (validateIfHostExists) {
					log.validationException("ipv4Address.rangeExists", new IllegalArgumentException());
					return;
				}

				BigInteger hostCounter = null;
				// The template is validated at the start address, which finds the parent subnet
				// that every new address copies from it.
				template.setAddress(getModifiedAddress(startAddress));
				validateCreateIPAddress(template);
				// The loop is inclusive of endAddressBigInt. Each step builds a fresh entity from
				// the template and derives its text from the numeric value with
				// getAddressAsString.
				for (hostCounter = startAddressBigInt; hostCounter.compareTo(endAddressBigInt) <= 0; hostCounter = hostCounter
						.add(BigInteger.ONE)) {

					IPAddress newIPv4AddressObj = returnEntityTemplate(template, newEntityChars);
					newIPv4AddressObj.setNumericAddress(hostCounter);
					newIPv4AddressObj.setAddress(getAddressAsString(newIPv4AddressObj.getNumericAddress()));

					// setAttributes is a hook that does nothing in this class. If it records
					// errors, the loop stops, and batches that were already flushed stay created.
					setAttributes(newIPv4AddressObj);
					if (FeedbackProviderImpl.hasErrors())
						return;

					// An address that already exists in the domain only raises a warning. It is
					// not added, not counted and not flushed.
					if (validateHostExists(newIPv4AddressObj, newIPv4AddressObj.getIpAddressDomainName())) {
						log.warn("ipAddress.hostAlreadyExists", newIPv4AddressObj.getAddress(),
								newIPv4AddressObj.getIpAddressDomainName());
					} else {

						ipAddresses.add(newIPv4AddressObj);
						numericIPAddress = numericIPAddress.add(BigInteger.ONE);
						createSizeCounter++;

						// This is batch flushing. With flushSize 100 and 250 new hosts, batches
						// are created at the 100th and 200th host, and the remaining 50 are
						// created after the loop.
						if ((createSizeCounter % flushSize) == 0) {
							createSizeCounter = 0;
							fm.createFederationData(ipAddresses);
							if (FeedbackProviderImpl.hasErrors())
								return;

							ipAddresses = creator.createIPAddress(ipAddresses);

							postCreateIPAddresses(ipAddresses);

							// The collection returned by the creator is emptied, so the next batch
							// starts from nothing while ipAddresses keeps pointing at it.
							ipAddresses.clear();
							flushTransaction(true);

						}
						// Counts only newly created hosts. This count is the amount passed to the
						// subnet host-count update below.
						updateHostCounter++;

					}
				}

				// Creates whatever is left after the last full batch. When the number of new hosts
				// is an exact multiple of flushSize, this collection is empty.
				fm.createFederationData(ipAddresses);
				if (FeedbackProviderImpl.hasErrors())
					return;

				ipAddresses = creator.createIPAddress(ipAddresses);

				postCreateIPAddresses(ipAddresses);
				flushTransaction();

				NetworkAddressDomain ipAddressDomainObj = null;
				Finder finder = null;
				try {
					finder = PersistenceHelper.makeFinder();
					finder.setResultClass(NetworkAddressDomain.class);
					Collection ipAddressDomainsColl = finder.findByName(NetworkAddressDomain.class,
							template.getIpAddressDomainName());
					if (!Utils.isEmpty(ipAddressDomainsColl)) {
						ipAddressDomainObj = (NetworkAddressDomain) ipAddressDomainsColl.iterator().next();
					}
				} finally {
					if (finder != null) {
						finder.close();
					}
				}

				// Look up the host at the start of the range to find its parent subnet
				IPAddressSearchCriteria searchCriteria = makeIPAddressSearchCriteria(getAddressVersion(template));

				CriteriaItem startAddressCriItem = searchCriteria.makeCriteriaItem();
				startAddressCriItem.setValue(startAddress);
				startAddressCriItem.setOperator(CriteriaOperator.LESS_THAN_EQUAL);
				searchCriteria.setRangeFrom(startAddressCriItem);

				CriteriaItem endAddressCriItem = searchCriteria.makeCriteriaItem();
				endAddressCriItem.setValue(startAddress);
				endAddressCriItem.setOperator(CriteriaOperator.GREATER_THAN_EQUAL);
				searchCriteria.setRangeTo(endAddressCriItem);

				CriteriaItem domainCriItem = searchCriteria.makeCriteriaItem();
				domainCriItem.setValue(template.getIpAddressDomainName());
				domainCriItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
				searchCriteria.setIPAddressDomainName(domainCriItem);

				// The parent subnet is taken from the first host found at the start address. The
				// counter is passed as a string, for example "250" after creating 250 hosts.
				Collection<E> returnHosts = findIPAddresses(searchCriteria);
				if (!Utils.isEmpty(returnHosts)) {
					IPSubnet subnet = returnHosts.iterator().next().getParentBlock();
					if (updateValidated) {
						if (updateParentHostCount) {
							IPv4AddressUtils.updateAvailableHostCount(subnet, false,
									String.valueOf(updateHostCounter));
						}
					}
				}

			}
		} finally {
			// Runs on every exit, including each early return after validation errors.
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Hook called after each created batch with that batch's entities. It does nothing here.
	 */
	public void postCreateIPAddresses(Collection<IPAddress> collection) {

	}

	/**
	 * Converts address text to its numeric value. This version returns null, so numeric behaviour
	 * comes from a subclass.
	 */
	protected BigInteger getNumericAddress(String startAddressString) throws ValidationException {

		return null;
	}

	/**
	 * Converts a numeric address back to text for range members. This version returns an empty
	 * string.
	 */
	protected String getAddressAsString(BigInteger numericAddress) throws ValidationException {

		return "";
	}

	/**
	 * Builds an unsaved copy of the template through makeIPAddress. It reconnects a detached
	 * specification so that the new entity refers to a managed one. Each characteristic is
	 * recreated as a new entity with the same specification, name, value and label. A null list
	 * leaves the copy's characteristics unset.
	 */
	public IPAddress returnEntityTemplate(IPAddress template, List<IPAddressCharacteristic> characteristics)
			throws ValidationException {
		IPAddress ipAddress = makeIPAddress(IPAddress.class);
		IPAddressSpecification spec = template.getSpecification();
		if (isDetached(spec)) {
			spec = connect(spec);
		}
		ipAddress.setSpecification(spec);
		ipAddress.setAddress(template.getAddress());
		ipAddress.setAdminState(template.getAdminState());
		Set<IPAddressCharacteristic> newEntityChars = null;
		if (!Utils.checkNull(characteristics)) {
			newEntityChars = new HashSet<IPAddressCharacteristic>();
			for (IPAddressCharacteristic characteristic : characteristics) {
				IPAddressCharacteristic charsNew = makeEntity(IPAddressCharacteristic.class);
				CharacteristicSpecification charSpec = characteristic.getCharacteristicSpecification();
				// A detached characteristic specification is connected and also written back onto
				// the source characteristic. Later copies made from the same list then reuse the
				// connected instance.
				if (charSpec != null && charSpec.isDetached()) {
					charSpec = (CharacteristicSpecification) charSpec.connect();
					characteristic.setCharacteristicSpecification(charSpec);
				}
				charsNew.setCharacteristicSpecification(charSpec);
				charsNew.setName(characteristic.getName());
				charsNew.setValue(characteristic.getValue());
				charsNew.setLabel(characteristic.getLabel());
				newEntityChars.add(charsNew);
			}
			ipAddress.setCharacteristics(newEntityChars);
		}
		ipAddress.setCurrentAssignment(template.getCurrentAssignment());
		ipAddress.setDescription(template.getDescription());
		ipAddress.setIpAddressDomainName(template.getIpAddressDomainName());
		ipAddress.setIpAddressManagedBy(template.getIpAddressManagedBy());
		ipAddress.setMacAddress(template.getMacAddress());
		ipAddress.setMacAddressType(template.getMacAddressType());
		ipAddress.setParentBlock(template.getParentBlock());
		return ipAddress;
	}

	/**
	 * After validation and federation update, each IPv4 address's managed-by party is compared
	 * with the one returned by findNonManagedEntity. Losing the party calls the host count update
	 * with true, and gaining one calls it with false. Any validation or federation error returns
	 * an empty list.
	 */
	public Collection<E> updateIPAddresses(Collection<E> addresses) throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager updateIPAddresses");
		try {
			validateUpdateIPAddresses(addresses);
			if (FeedbackProviderImpl.hasErrors())
				return Collections.EMPTY_LIST;

			FederationManager fm = PersistenceHelper.makeFederationManager();
			fm.updateFederationData(addresses);
			if (FeedbackProviderImpl.hasErrors())
				return Collections.EMPTY_LIST;

			IPAddressUpdater updater = new IPAddressUpdater();

			addresses = updater.updateIPAddress(addresses);

			if (!Utils.checkNull(addresses)) {
				Finder f = PersistenceHelper.makeFinder();
				try {
					for (IPAddress address : addresses) {
						IPAddressVersion addressVersion = getAddressVersion(address);
						// getAddressVersion returns null in this class, so this IPv4 branch runs
						// only when a subclass reports IPV4.
						if (IPAddressVersion.IPV4.equals(addressVersion)) {
							Party ipAddressManagerBy = address.getIpAddressManagedBy();

							IPAddress oldAddress = f.findNonManagedEntity(address);
							if (!Utils.checkNull(oldAddress)) {
								Party oldManagedbyParty = oldAddress.getIpAddressManagedBy();
								if (!Utils.checkNull(oldManagedbyParty)) {
									if (Utils.checkNull(ipAddressManagerBy))
										IPv4AddressUtils.updateAvailableHostCount((IPv4Address) address, true);
								} else {
									if (!Utils.checkNull(ipAddressManagerBy))
										IPv4AddressUtils.updateAvailableHostCount((IPv4Address) address, false);
								}
							}
						}
					}
				} finally {
					if (!Utils.checkNull(f))
						f.close();
				}
			}
			return addresses;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Deletion order: validate, then for each host adjust the IPv4 host count if it is managed,
	 * then remove inventory group references, then custom involvements, and finally delete through
	 * IPAddressDeleter.
	 */
	public void deleteIPAddresses(Collection<E> addresses) throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager deleteIPAddresses");
		try {

			validateDeleteIPAddresses(addresses);
			if (FeedbackProviderImpl.hasErrors())
				return;

			List<Long> addressIds = new ArrayList<Long>();
			if (!Utils.checkNull(addresses)) {
				for (IPAddress address : addresses) {
					IPAddressVersion addressVersion = getAddressVersion(address);
					if (IPAddressVersion.IPV4.equals(addressVersion)) {
						if (!Utils.checkNull(address.getIpAddressManagedBy())) {
							IPv4AddressUtils.updateAvailableHostCount((IPv4Address) address, true);
						}
					}

					// Group references are removed for every address before the deleter runs, so
					// no group still points at a deleted host.
					disassociateIPAddress(address);
				}
			}
			deleteCustomInvolvements(addresses);

			IPAddressDeleter deleter = new IPAddressDeleter();
			deleter.deleteIPAddresses(addresses);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * Removes the host's inventory group references through the inventory group manager. A null
	 * address is skipped, and only debug logging happens.
	 */
	public void disassociateIPAddress(IPAddress ipAddress) throws RelationshipConstraintViolationException {
		if (log.isDebugEnabled())
			log.debug("", "Entered IPAddressManager.disassociateIPAddress ");

		if (ipAddress != null) {
			PersistenceHelper.makeInventoryGroupManager().deleteInvGroupRefsForResource(ipAddress);
		}
		if (log.isDebugEnabled())
			log.debug("", "Leaving IPAddressManager.disassociateIPAddress ");
	}

	/**
	 * Builds a single JPQL filter over alias o. Each active criterion adds a clause joined with
	 * AND, and a named parameter and its value are added together. The params and values lists
	 * must stay aligned index by index for setParameters. Results are ordered by numericAddress
	 * and merged with federation data.
	 */
	public Collection<E> findIPAddresses(IPAddressSearchCriteria criteria) throws ValidationException {

		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager findIPAddresses");

		// A null criteria, or one of another type, is reported through log.validationException
		// with the IPAddress class name.
		if (criteria == null || !IPAddressSearchCriteria.class.isAssignableFrom(criteria.getClass())) {

			log.validationException("ipAddress.isNull", new IllegalArgumentException(), IPAddress.class.getName());
		}
		IPAddressSearchCriteria ipAddressSearchCriteria = criteria;
		@SuppressWarnings("unchecked")
		List<E> coList = new ArrayList();
		boolean returnBlank = false;

		Finder finder = null;

		try {
			finder = PersistenceHelper.makeFinder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			List<String> variableNames = new ArrayList<String>();
			List<Class> variableClasses = new ArrayList<Class>();
			CriteriaItem addressFrom = ipAddressSearchCriteria.getAddressFrom();
			CriteriaItem rangeFrom = ipAddressSearchCriteria.getRangeFrom();
			CriteriaItem rangeTo = ipAddressSearchCriteria.getRangeTo();
			CriteriaItem prefixFrom = ipAddressSearchCriteria.getPrefixLengthFrom();
			CriteriaItem prefixTo = ipAddressSearchCriteria.getPrefixLengthTo();
			CriteriaItem ipSubnetOwnedBy = ipAddressSearchCriteria.getIPSubnetOwnedByPartyName();
			CriteriaItem ipAddressManagedBy = ipAddressSearchCriteria.getIPSubnetManagedByPartyName();
			String ipAddressDomain = ipAddressSearchCriteria.getIPAddressDomainName();
			CriteriaItem parentBlock = ipAddressSearchCriteria.getParentBlock();
			CriteriaItem macAddress = ipAddressSearchCriteria.getMacAddress();
			StringBuilder filterStr = new StringBuilder();

			InventoryState invState = ipAddressSearchCriteria.getInventoryState();

			QueryHelper.buildCriteriaItemFilter(ipAddressSearchCriteria.getName(), filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(ipAddressSearchCriteria.getDescription(), filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(ipAddressSearchCriteria.getIPAddress(), filterStr, params, values);

			QueryHelper.buildAssignmentStateFilter(ipAddressSearchCriteria.getAssignmentState(), params, values,
					variableNames, variableClasses, filterStr, IPAddress.class);

			// Range handling that QueryHelper applies directly to the finder, apart from the
			// numeric rangeFrom and rangeTo clauses added below.
			QueryHelper.buildRange(ipAddressSearchCriteria, finder);

			QueryHelper.applyAdditionalFilter(ipAddressSearchCriteria, filterStr, params, values);

			QueryHelper.applyAdditionalAdminStateFilter(ipAddressSearchCriteria, filterStr, params, values);

			finder.setResultClass(IPAddress.class);

			CharacteristicsQueryHelper characteristicsQueryHelper = new CharacteristicsQueryHelper();
			characteristicsQueryHelper.buildExtendedCharacteristicFilter(ipAddressSearchCriteria.getCharacteristicData(),
					filterStr, params, values, variableNames, finder);

			// generate subnet filter.
			IPSubnetSearchCriteria ipSubnetSearchCriteria = null;
			IPSubnetSearchCriteria ipNetworkSearchCriteria = null;
			// Extended criteria can filter through the host's parent subnet (parentBlock) and its
			// network (parentBlock.rootParentBlock), using one-to-one joins built by
			// QueryHelper.buildFilter.
			if (criteria instanceof ExtendedIPAddressSearchCriteria) {
				ipSubnetSearchCriteria = ((ExtendedIPAddressSearchCriteria) criteria).getSubnetSearchCriteria();

				if (ipSubnetSearchCriteria != null && ipSubnetSearchCriteria.isDirty()) {
					String fieldName = IPAddress._parentBlock.getFieldName();
					CriteriaItem addressFromSubnet = ipSubnetSearchCriteria.getAddressFrom();
					processAddressItem(processAddressItem(addressFromSubnet));
					QueryHelper.buildFilter(ipSubnetSearchCriteria, params, values, variableNames, filterStr, finder,
							fieldName, QueryHelper.ONE_TO_ONE, null, null);

				}
				// generate network filter.

				ipNetworkSearchCriteria = ((ExtendedIPAddressSearchCriteria) criteria).getNetworkSearchCriteria();
				if (ipNetworkSearchCriteria != null && ipNetworkSearchCriteria.isDirty()) {
					String fieldName = "parentBlock.rootParentBlock";
					CriteriaItem addressFromNetwork = ipNetworkSearchCriteria.getAddressFrom();
					processAddressItem(processAddressItem(addressFromNetwork));
					QueryHelper.buildFilter(ipNetworkSearchCriteria, params, values, variableNames, filterStr, finder,
							fieldName, QueryHelper.ONE_TO_ONE, null, null);

				}

			}
			// Matches the address text with the operator the caller chose, bound under the
			// parameter name "address".
			if (addressFrom != null && addressFrom.isValueSet()) {
				addressFrom = processAddressItem(addressFrom);

				String str = QueryHelper.translateStringMatch("o.address", "address", addressFrom.getOperator(), false,
						addressFrom.getValue(), params, values);

				filterStr.append((filterStr.length() == 0) ? str : " AND " + str);

			}

			// String range bounds are turned into numbers so the comparison uses numericAddress.
			// IPv4 text goes through getComparableAddress. IPv6 text is checked afterwards and, if
			// valid, sets the value. A string that is valid as neither adds no clause, and
			// non-string values are ignored.
			if (rangeFrom != null && rangeFrom.isValueSet()
					&& rangeFrom.getValue() instanceof String) {
				BigInteger rangeFromBi = null;
				String rangeFromStr = (String) rangeFrom.getValue();
				if (oracle.communications.inventory.api.ip.impl.IPv4AddressUtils.isValidIPv4AddressFormat(rangeFromStr)) {
					rangeFromBi = BigInteger
							.valueOf(oracle.communications.inventory.api.ip.impl.IPv4AddressUtils.getComparableAddress(rangeFromStr));
				}
				if (IPv6AddressData.isValidIPV6Address(rangeFromStr)) {
					rangeFromBi = IPv6AddressData.getComparableAddress(rangeFromStr);
				}
				
				if (rangeFromBi != null) {
					if (!Utils.checkBlank(filterStr.toString().trim())) {
						filterStr.append(" AND ");
					}
					filterStr.append(" o.numericAddress >= :pRangeFrom ");
					params.add("pRangeFrom");
					values.add(rangeFromBi);

				}
			}

			if (rangeTo != null && rangeTo.isValueSet() && rangeTo.getValue() instanceof String) {
				BigInteger rangeToBi = null;
				String rangeToStr = (String) rangeTo.getValue();
				
				if (oracle.communications.inventory.api.ip.impl.IPv4AddressUtils.isValidIPv4AddressFormat(rangeToStr)) {
					rangeToBi = BigInteger
							.valueOf(oracle.communications.inventory.api.ip.impl.IPv4AddressUtils.getComparableAddress(rangeToStr));
				}
				if (IPv6AddressData.isValidIPV6Address(rangeToStr))
					rangeToBi = IPv6AddressData.getComparableAddress(rangeToStr);

				if (rangeToBi != null) {
					if (!Utils.checkBlank(filterStr.toString().trim())) {
						filterStr.append(" AND ");
					}
					filterStr.append(" o.numericAddress <= :pRangeTo ");
					params.add("pRangeTo");
					values.add(rangeToBi);
				}
			}

			// UNAVAILABLE matches a host if the host, its subnet or its root network is
			// UNAVAILABLE. INSTALLED needs all three to be INSTALLED. For example, a host
			// INSTALLED under an UNAVAILABLE root network is found by an UNAVAILABLE search and
			// not by an INSTALLED one. Other states filter on the host alone.
			if (!Utils.checkNull(invState)) {
				boolean setParentParams = false;
				if (InventoryState.UNAVAILABLE.equals(invState)) {

					if ((filterStr != null) && (filterStr.length() != 0)) {
						filterStr.append(" AND ");
					}

					filterStr.append(
							"( o.adminState = :pAdminState OR o.parentBlock.adminState = :pParentAdminState OR o.parentBlock.rootParentBlock.adminState = :pRootParentAdminState )");
					setParentParams = true;
				} else if (InventoryState.INSTALLED.equals(invState)) {
					if ((filterStr != null) && (filterStr.length() != 0)) {
						filterStr.append(" AND ");
					}

					filterStr.append(
							"( o.adminState = :pAdminState  AND o.parentBlock.adminState = :pParentAdminState AND o.parentBlock.rootParentBlock.adminState = :pRootParentAdminState )");
					setParentParams = true;
				} else {
					QueryHelper.buildAdminStateFilter(ipAddressSearchCriteria.getInventoryState(), filterStr, params,
							values);
				}
				// The same state is bound three times under different names, one for each of the
				// three placeholders in the clause above.
				if (setParentParams) {
					params.add("pAdminState");
					values.add(invState);

					params.add("pParentAdminState");
					values.add(invState);

					params.add("pRootParentAdminState");
					values.add(invState);
				}
			}

			// Filters on the parent subnet's prefix length. For example, prefixFrom 24 with
			// prefixTo 28 keeps hosts whose subnet is /24 through /28.
			if (prefixFrom != null) {
				if (!Utils.checkBlank(filterStr.toString().trim()))
					filterStr.append(" AND ");

				filterStr.append(" o.parentBlock.prefixLength >= :pPrefixFrom ");
				params.add("pPrefixFrom");
				values.add(prefixFrom.getValue());
			}

			if (prefixTo != null) {
				if (!Utils.checkBlank(filterStr.toString().trim())) {
					filterStr.append(" AND ");
				}
				filterStr.append(" o.parentBlock.prefixLength <= :pPrefixTo ");
				params.add("pPrefixTo");
				values.add(prefixTo.getValue());
			}

			// Always a case-insensitive contains match, whatever operator the item carries. For
			// example, "1a:2b" matches "00:1A:2B:3C:4D:5E".
			if (macAddress != null && macAddress.isValueSet()) {
				String str = QueryHelper.translateStringMatch("o.macAddress", "pMacAddress",
						CriteriaOperator.CONTAINS_IGNORE_CASE, false, macAddress.getValue(), params, values);
				filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
			}
			// Ownership is checked on the root network's owning party name, while the managed-by
			// criterion below is checked on the host's own managed-by party.
			if (ipSubnetOwnedBy != null && ipSubnetOwnedBy.isValueSet()) {

				String str = " o.parentBlock.rootParentBlock.ipSubnetOwnedBy.name = :pIPAddressOwnedBy ";
				filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
				params.add("pIPAddressOwnedBy");
				values.add(ipSubnetOwnedBy.getValue());
			}

			if (ipAddressManagedBy != null && ipAddressManagedBy.isValueSet()) {

				String str = " o.ipAddressManagedBy.name = :pIPAddressManagedBy ";
				filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
				params.add("pIPAddressManagedBy");
				values.add(ipAddressManagedBy.getValue());
			}

			// Compares the parent subnet by entity identity, using the IPSubnet held in the
			// criteria item.
			if (parentBlock != null && parentBlock.isValueSet()) {
				IPSubnet ipSubnet = (IPSubnet) parentBlock.getValue();
				String str = " o.parentBlock = :pIPSubnetParent ";
				params.add("pIPSubnetParent");
				values.add(ipSubnet);
				filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
			}

			// Any non-null domain name adds an exact match on the root network's domain name.
			if (ipAddressDomain != null) {

				String str = " o.parentBlock.rootParentBlock.ipAddressDomain.name = :pipAddressDomain ";
				filterStr.append((filterStr.length() == 0) ? str : " AND " + str);
		
				params.add("pipAddressDomain");
				values.add(ipAddressDomain);
			}

			if (criteria.getGeographicLocation() != null && criteria.getGeographicLocation().isValueSet()) {
				IPv4AddressUtils.buildPlaceCriteria(filterStr, finder, params, values,
						criteria.getGeographicLocation());
			}

			List<InventoryGroup> groups = ipAddressSearchCriteria.getInventoryGroup();

			// Joins the host's group references as vInvGroupRef and matches the referenced group
			// entity ids with an IN clause. A host in several of the listed groups can match more
			// than once through the join.
			if (groups != null && groups.size() > 0 && !Utils.isEmpty(groups)) {
				finder.addJPQLJoin("groups vInvGroupRef");

				StringBuilder grpFilter = new StringBuilder("");

				Object[] entityArray = groups.toArray(new InventoryGroup[groups.size()]);
				Long[] entityIdArray = new Long[groups.size()];
				for (int i = 0; i < groups.size(); i++) {
					InventoryGroup invGroup = (InventoryGroup) entityArray[i];
					entityIdArray[i] = invGroup.getEntityId();
				}

				QueryHelper.buildFilterForINClause(grpFilter, entityIdArray, params, values, "entityId",
						"vInvGroupRef.invGroup.");

				if (!Utils.checkBlank(filterStr.toString().trim())) {
					filterStr.append(" AND ");
				}
				filterStr.append(grpFilter.toString());
			}

			finder.addAscendingOrdering(new String[] { "numericAddress" });

			// extendFilter runs after all base clauses but before the filter text and parameters
			// are handed to the finder, so an override can still append clauses and parameters.
			extendFilter(finder, filterStr, ipAddressSearchCriteria, params, values);
			finder.setJPQLFilter(filterStr.toString());

			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]), values.toArray());
			}

			Collection<E> matchList = null;

			if (!returnBlank) {
				matchList = findMatches((InventoryFinder) finder, criteria);
			} else
				matchList = Collections.emptyList();

			// An empty match list returns an empty list. Otherwise federation data is merged in,
			// and when the federation manager returns null the raw matches are used.
			if (!Utils.isEmpty(matchList)) {
				FederationManager fm = PersistenceHelper.makeFederationManager();
				Collection<E> combinedList = new ArrayList<E>();
				combinedList = fm.findFederationData(criteria, matchList);
				if (combinedList != null)
					coList.addAll(combinedList);
				else
					coList.addAll(matchList);

			}

			return coList;

		}

		finally {
			if (finder != null)
				finder.close();
		}
	}

	/**
	 * A null or zero upper bound turns this into a lookup of lowerAddress alone. Only an upper
	 * value that is numerically zero counts as zero here.
	 */
	public Collection<E> findIPAddressesByRange(BigInteger lowerAddress, BigInteger upperAddress,
			NetworkAddressDomain ipAddressDomain) throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager findIPAddressesByRange");

		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			StringBuilder filterStr = new StringBuilder();
			// The base extendFilter only sets the result class to IPAddress. The clauses below are
			// then appended starting with the numeric lower bound.
			extendFilter(finder, filterStr, null, params, values);
			if (Utils.checkNull(upperAddress) || upperAddress.signum() == 0) {
				upperAddress = lowerAddress;
			}

			filterStr.append(" o.numericAddress >= :pLowerAddress ");
			filterStr.append(" AND o.numericAddress <= :pUpperAddress ");
			filterStr.append(" AND o.parentBlock.rootParentBlock.ipAddressDomain = :pIpAddressDomain ");
			params.add("pLowerAddress");
			values.add(lowerAddress);
			params.add("pUpperAddress");
			values.add(upperAddress);
			params.add("pIpAddressDomain");
			values.add(ipAddressDomain);

			finder.addAscendingOrdering(new String[] { "numericAddress" });

			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]), values.toArray());
			}
			return (Collection<E>) finder.findMatches();
		} finally {

			if (finder != null) {
				finder.close();
			}
		}
	}

	/**
	 * String overload of the range lookup. This version returns null.
	 */
	public Collection<E> findIPAddressesByRange(String lowerAddressStr, String upperAddressStr,
			String ipAddressDomain) throws ValidationException {
		return null;
	}

	/**
	 * Hook for extra filter clauses. Overrides that add clauses must keep params and values
	 * aligned.
	 */
	protected void extendFilter(Finder finder, StringBuilder filterStr, IPAddressSearchCriteria criteria,
			List<String> params, List<Object> values) {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager extendFilter");
		finder.setResultClass(IPAddress.class);
	}

	/**
	 * The method's own type parameter E hides the class's E, so any IPAddress subtype can be
	 * requested. checkPolicy runs even if entity creation fails.
	 */
	@SuppressWarnings("unchecked")
	public <E extends IPAddress> E makeIPAddress(Class<E> ipAddressClass) throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager makeIPAddress");
		try {
			return makeEntity(ipAddressClass);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Returns null here, which keeps the IPv4-only host count updates in update and delete from
	 * running unless a subclass reports a version.
	 */
	protected IPAddressVersion getAddressVersion(IPAddress address) {
		return null;
	}

	/**
	 * The returned criteria is pre-filled with an EQUALS match on the address version. Range
	 * lookups in createRangeIPAddresses rely on this.
	 */
	public IPAddressSearchCriteria makeIPAddressSearchCriteria(IPAddressVersion addressVersion) {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager makeIPAddressSearchCriteria");
		IPAddressSearchCriteriaImpl criteria = new IPAddressSearchCriteriaImpl();
		CriteriaItem addressVersionItem = criteria.makeCriteriaItem();
		addressVersionItem.setValue(addressVersion);
		addressVersionItem.setOperator(CriteriaOperator.EQUALS);
		criteria.setAddressVersion(addressVersionItem);
		return criteria;
	}

	public ExtendedIPAddressSearchCriteria makeExtendedIPAddressSearchCriteria(IPAddressVersion addressVersion) {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager makeExtendedIPAddressSearchCriteria");
		ExtendedIPAddressSearchCriteriaImpl criteria = new ExtendedIPAddressSearchCriteriaImpl();
		CriteriaItem addressVersionItem = criteria.makeCriteriaItem();
		addressVersionItem.setValue(addressVersion);
		addressVersionItem.setOperator(CriteriaOperator.EQUALS);
		criteria.setAddressVersion(addressVersionItem);
		return criteria;
	}

	protected void validateCreateIPAddresses(Collection<E> ipAddresses) throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager validateCreateIPAddresses");
	}

	protected void validateCreateIPAddress(IPAddress ipAddress) throws ValidationException {

		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager validateCreateIPAddress");
	}

	/**
	 * For each address, checks the managed-by rules, rejects any change to the address text
	 * compared with the copy from findNonManagedEntity, and checks the MAC format. Errors are only
	 * recorded, so updateIPAddresses decides through hasErrors.
	 */
	protected void validateUpdateIPAddresses(Collection<E> ipAddresses) throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager validateUpdateIPAddresses");

		Finder f = PersistenceHelper.makeFinder();
		IPAddress oldIPAddress = null;
		if (!Utils.isEmpty(ipAddresses)) {
			try {
				for (IPAddress address : ipAddresses) {
					validateManagedBy(address);
					oldIPAddress = f.findNonManagedEntity(address);
					validateAddressChange(oldIPAddress, address);

					if (!validateMACAddress(address)) {
						log.validationError("ipv4Address.invalidMACAddress", address.getMacAddress());
					}
				}
			} finally {
				if (f != null)
					f.close();
			}
		}
	}

	/**
	 * Active configuration references are checked for the whole collection first. Then each host
	 * must not be in an UNAVAILABLE state and must be neither assigned nor reserved.
	 */
	protected void validateDeleteIPAddresses(Collection<E> ipAddresses) throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager validateDeleteIPAddresses");

		if (!Utils.isEmpty(ipAddresses)) {
			validateActiveConfigurationReferences(ActionType.DELETE, (Collection) ipAddresses);
			for (IPAddress address : ipAddresses) {
				validateInventoryState(address);
				if (IPv4AddressUtils.isHostAssigned(address)) {
					log.validationError("ipAddress.cannotDeleteAssignedHost", address.getAddress());
				}

				if (IPv4AddressUtils.isHostReserved(address)) {
					log.validationError("ipAddress.cannotDeleteReservedHost", address.getAddress());

				}
			}
		}
	}

	protected void extendUpdateValidation(Collection<E> addresses) throws ValidationException {

	}

	/**
	 * Problems here go to log.error instead of validation errors, so assignment is not stopped by
	 * this method itself. A ValidationException from the subnet condition check is reported the
	 * same way as a blocked subnet.
	 */
	public void preAssignResource(EntityConsumer consumer, ConsumableResource resource) {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager preAssignResource");

		if (!Utils.checkNull(resource)) {
			IPAddress ipAddress = (IPAddress) resource;
			if (!Utils.checkNull(ipAddress.getIpAddressManagedBy()))
				log.error("ipAddress.managedByAssignment", ipAddress.getAddress());

			InventoryState invState = ipAddress.getAdminState();

			if (InventoryState.UNAVAILABLE.equals(invState))
				log.error("ipAddress.hostInDeactivatedParent", ipAddress.getAddress());

			IPSubnet parentSubnet = ipAddress.getParentBlock();
			boolean isAvailable;
			if (!Utils.checkNull(parentSubnet)) {
				try {
					isAvailable = checkSubnetCondition(parentSubnet);
					if (!isAvailable)
						log.error("ipAddress.parentSubnetBlockedCondition", ipAddress.getAddress(),
								(parentSubnet.getAddressRange().getLowerValue() + "/" + parentSubnet.getPrefixLength()));
				} catch (ValidationException vex) {
					log.error("ipAddress.parentSubnetBlockedCondition", ipAddress.getAddress(),
							(parentSubnet.getAddressRange().getLowerValue() + "/" + parentSubnet.getPrefixLength()));
				}
			}
		}
	}

	/**
	 * After an IPv4 host is assigned, its host count is updated with false. Any Throwable is
	 * logged and swallowed, so the assignment is never undone here.
	 */
	public void postAssignResource(EntityConsumer consumer, ConsumableResource resource) {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager postAssignResource");

		if (resource instanceof IPv4Address) {
			try {
				IPv4Address address = (IPv4Address) resource;
				IPv4AddressUtils.updateAvailableHostCount(address, false);
			} catch (Throwable t) {
				log.error("", t);
			}
		}
	}

	/**
	 * Runs the same checks as preAssignResource, but as validation errors. An exception from the
	 * subnet condition lookup propagates to the caller.
	 */
	public void validateResourceForReservation(ConsumableResource resource) throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Network Manager validateResourceForReservation");

		if (!Utils.checkNull(resource) && resource instanceof IPAddress) {
			IPAddress ipAddress = (IPAddress) resource;
			if (!Utils.checkNull(ipAddress.getIpAddressManagedBy())) {
				log.validationError("ipAddress.managedByReservation", ipAddress.getAddress());

			}

			if (InventoryState.UNAVAILABLE.equals(ipAddress.getAdminState())) {
				log.validationError("ipAddress.hostInDeactivatedParent", ipAddress.getAddress());

			}

			IPSubnet parentSubnet = ipAddress.getParentBlock();

			if (!Utils.checkNull(parentSubnet)) {
				boolean isAvailable = checkSubnetCondition(parentSubnet);
				if (!isAvailable) {
					log.validationError("ipAddress.parentSubnetBlockedCondition", ipAddress.getAddress(),
							(parentSubnet.getAddressRange().getLowerValue() + "/" + parentSubnet.getPrefixLength()));

				}
			}

		}
	}

	/**
	 * Unlike reservation, this check does not look at blocked conditions on the parent subnet.
	 */
	public void validateResourceForCondition(ConsumableResource resource) throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager validateResourceForCondition");

		if (!Utils.checkNull(resource) && resource instanceof IPAddress) {
			IPAddress ipAddress = (IPAddress) resource;
			if (!Utils.checkNull(ipAddress.getIpAddressManagedBy())) {
				log.validationError("ipAddress.managedByCondition", ipAddress.getAddress());
			}

			if (InventoryState.UNAVAILABLE.equals(ipAddress.getAdminState())) {
				log.validationError("ipAddress.hostInDeactivatedParent", ipAddress.getAddress());
			}
		}
	}

	public void preUnAssignResource(EntityConsumer consumer, ConsumableResource resource) {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager preUnAssignResource");

	}

	/**
	 * The host count is updated with true when there is no business interaction, or when the
	 * address no longer has a current assignment. Throwables are logged and swallowed.
	 */
	public void postUnAssignResource(EntityConsumer consumer, ConsumableResource resource) {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager preUnAssignResource");
		if (resource instanceof IPv4Address) {
			BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
			try {
				IPv4Address address = (IPv4Address) resource;
				if ((bi == null) || (bi != null && address.getCurrentAssignment() == null))
					IPv4AddressUtils.updateAvailableHostCount(address, true);
			} catch (Throwable t) {
				log.error("", t);
			}
		}
	}

	public boolean preTransition(LifeCycleManaged lifeCycleManaged, Object businessAction)
			throws LifeCycleConstraintViolationException {
		if (log.isDebugEnabled()) {
			log.debug("", "Entered IPAddressManager.transition ");
		}

		// The lifecycle check is delegated entirely to a new IPResourceTransitionWorker on each
		// call.
		return new IPResourceTransitionWorker().preTransition(lifeCycleManaged, businessAction);

	}

	/**
	 * Expires transitional assignments whose state expiry has passed, first on
	 * IP addresses and then on IP subnets.
	 */
	public void recallIPResources() {
		recallIPResources(1);
		recallIPResources(2);
	}

	/**
	 * Type 1 queries IPAddressAssignment and any other value queries IPSubnetAssignment. Each run
	 * uses its own user environment and transaction. At most queryLimit (default 500) expired
	 * assignments are handled per call, so with 1200 due, 500 are expired now and the rest on
	 * later calls. Any Throwable rolls back the whole run and is logged, not rethrown.
	 */
	private void recallIPResources(int type) {
		if (log.isDebugEnabled()) {
			log.debug("", "Entered IPAddressmanager.recallIPResources");
		}

		InventoryFinder finder = null;

		Assignment assignment = null;
		PersistenceManager pm = null;
		UserTransaction ut = null;
		UserEnvironment userEnvironment = null;
		try {
			userEnvironment = Utils.startUserEnvironment();
			pm = PersistenceHelper.makePersistenceManager();
			int queryLimit = SystemConfig.getInstance().getIntProperty("tn.recallIPSearchResultsLimit", 500);

			ut = pm.getTransaction();
			ut.begin();

			finder = (InventoryFinder) PersistenceHelper.makeFinder();

			// The security filter is disabled so that expired assignments are found whichever user
			// owns them.
			finder.setSecurityFilterDisabled(true);

			// Selects assignments still in TRANSITIONAL state whose stateExpiry is before the
			// current time.
			String filter = "o.stateExpiry < :pCurrentDate AND  o.adminState = :pTransitionalState ";
			if (type == 1)
				finder.setResultClass(IPAddressAssignment.class);
			else
				finder.setResultClass(IPSubnetAssignment.class);

			finder.setJPQLFilter(filter);
			finder.setParameters(new String[] { "pCurrentDate", "pTransitionalState" },
					new Object[] { new Date(), AssignmentState.TRANSITIONAL });
			finder.setRange(0, queryLimit);
			Collection candidates = finder.findMatches();

			if (candidates.isEmpty()) {

				ut.commit();
			} else {

				Iterator itr = candidates.iterator();

				int flushSize = SystemConfig.getInstance().getIntProperty("ip.recall.flushSize", 100);
				int counter = 0;

				TransitionManager tm = null;

				while (itr.hasNext()) {
					assignment = (Assignment) itr.next();
					if (assignment.isDetached())
						assignment = connect(assignment);

					if (assignment == null)
						continue;

					// One TransitionManager is made from the first assignment and reused, since
					// every candidate in a run has the same result class.
					if (tm == null)
						tm = PersistenceHelper.makeTransitionManager(assignment);

					// The consumable resource's current assignment is updated before the
					// assignment itself is transitioned to EXPIRE.
					changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.EXPIRE);

					tm.transition(assignment, AssignmentAction.EXPIRE);

					counter++;

					// A flush every flushSize assignments (default 100). The commit below still
					// covers the whole run, so a later failure rolls back everything.
					if (counter == flushSize) {
						counter = 0;
						flushTransaction();

					}
				}

				ut.commit();

			}

		} catch (Throwable t) {
			try {
				if ((ut != null))
					ut.rollback();
			} catch (Exception exe) {
			}
			log.error("", t);
		} finally {

			// Cleanup always runs. A failure while ending the user environment is logged and does
			// not prevent the persistence manager and finder from being closed.
			try {
				Utils.endUserEnvironment(userEnvironment);
			} catch (Exception e) {
				log.error("", false, e);
			}

			if (pm != null)
				pm.close();
			if (finder != null)
				finder.close();
		}

		if (log.isDebugEnabled()) {
			log.debug("", "Leaving IPAddressmanager.recallIPResources");
		}
	}

	private void validateAddressChange(IPAddress oldAddress, IPAddress updatedAddress) throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager validateAddressChange");

		String oldAddressStr = oldAddress.getAddress();
		String newAddressStr = updatedAddress.getAddress();
		if (!oldAddressStr.equals(newAddressStr))
			log.validationError("ipAddress.ipAddressModified", IPAddress.class.getName(), oldAddressStr);
		if (updatedAddress instanceof IPv4Address) {
			if(!validateMACAddress((IPv4Address) updatedAddress))
				log.validationError("ipv4Address.invalidMACAddress", updatedAddress.getMacAddress());
		}
	}

	/**
	 * A blank MAC counts as valid. Otherwise the value must match MAC_PATTERN in full. The pattern
	 * is compiled on every call.
	 */
	protected boolean validateMACAddress(IPAddress ipAddress) {

		String macAddress = ipAddress.getMacAddress();

		boolean isValidMacAddress = true;

		if (!Utils.checkBlank(macAddress)) {
			Pattern pattern = java.util.regex.Pattern.compile(MAC_PATTERN);
			Matcher matcher = pattern.matcher(macAddress);
			isValidMacAddress = matcher.matches();
		}
		return isValidMacAddress;
	}

	/**
	 * Setting a managed-by party requires a parent subnet, a root network, and an owning party on
	 * that root network. Each missing link reports the same error. The host must also be
	 * UNASSIGNED, so an assigned or reserved host cannot be given a managed-by party.
	 */
	protected void validateManagedBy(IPAddress ipAddress) throws ValidationException {
		Party managedBy = ipAddress.getIpAddressManagedBy();
		if (!Utils.checkNull(managedBy)) {
			IPSubnet parentBlock = ipAddress.getParentBlock();
			if (!Utils.checkNull(parentBlock)) {
				IPSubnet rootParentBlock = parentBlock.getRootParentBlock();
				if (!Utils.checkNull(rootParentBlock)) {
					Party ownedBy = rootParentBlock.getIpSubnetOwnedBy();
					if (Utils.checkNull(ownedBy)) {
						log.validationError("ipAddress.managedByValidation");
					}
				} else {
					log.validationError("ipAddress.managedByValidation");
				}
			} else {
				log.validationError("ipAddress.managedByValidation");
			}
			AssignmentState assignmentState = ConsumerUtils.getAssignmentState(ipAddress);
			if (!AssignmentState.UNASSIGNED.equals(assignmentState)) {
				log.validationError("ipam.managedByUnavailable", ipAddress.getAddress());
			}
		}

	}

	protected void validateInventoryState(IPAddress ipAddress) throws ValidationException {
		InventoryState invState = ipAddress.getAdminState();

		if (InventoryState.UNAVAILABLE.equals(invState)) {
			log.validationError("ipAddress.hostInDeactivatedParent", ipAddress.getAddress());
		}
	}

	/**
	 * Only the domain-name sort needs extra joins. It left-joins the parent block and its domain
	 * so that hosts without them are kept, and orders by the domain name. Other sort options are
	 * left to the base class.
	 */
	@Override
	protected void addEntityRelatedSortOptions(SearchPolicy searchPolicy, InventoryFinder finder) {

		if (searchPolicy == null)
			return;

		List<SortOption> sortOptions = searchPolicy.getSortOptions();

		if (sortOptions != null && !Utils.isEmpty(sortOptions)) {
			for (SortOption sortOption : sortOptions) {
				if ("parentBlock.ipAddressDomain.name".equals(sortOption.getSortProperty())) {
					finder.addJPQLLeftJoin("parentBlock vpb");
					finder.addJPQLLeftJoin(false, "vpb.ipAddressDomain vipad");

					if (SortOrder.ASCENDING.equals(sortOption.getSortOrder()))
						finder.addAscendingOrdering(false, new String[] { "vipad.name" });
					else
						finder.addDescendingOrdering(false, new String[] { "vipad.name" });
				}
			}
		}
	}

	/**
	 * The start address is required and must be valid. The end address is optional but must be
	 * valid if given. The domain name is required. The same-subnet check runs only when an end
	 * address is given. Every failure is recorded, none returns early.
	 */
	protected void validateCreateRangeIPAddresses(String fromRange, String endAddress, IPAddress template)
			throws ValidationException {
		if (log.isDebugEnabled())
			log.debug("", "IN IP Address Manager validateCreateRangeIPAddresses");

		if (Utils.checkBlank(fromRange)) {
			log.validationError("ipAddress.ipAddressRequired");
		}

		if (!Utils.checkBlank(fromRange) && !isValidIPAddress(fromRange)) {
			log.validationError("ipSubnet.invalidAddress", fromRange);
		}

		if (!Utils.checkBlank(endAddress) && !isValidIPAddress(endAddress)) {
			log.validationError("ipSubnet.invalidAddress", endAddress);
		}

		if (Utils.checkBlank(template.getIpAddressDomainName())) {
			log.validationError("ipAddress.domainMandatory");
		}

		// Validate that the range lies in the same subnet
		if (!Utils.checkBlank(endAddress) && !isRangeInSameSubnet(fromRange, endAddress, template)) {
			log.validationError("ipAddress.rangeNotInSubnet", fromRange, endAddress);

		}

	}

	/**
	 * Returns false here, so any non-blank start address fails validation unless a subclass
	 * overrides this.
	 */
	protected boolean isValidIPAddress(String fromRange) {
		return false;
	}

	protected boolean isRangeInSameSubnet(String fromRange, String toRange, IPAddress template) {

		return false;
	}

	/**
	 * Returns true if any host has exactly this address text under a root network whose domain has
	 * this name.
	 */
	protected boolean validateHostExists(IPAddress address, String ipDomain) throws ValidationException {

		Finder finder = null;
		try {
			finder = (InventoryFinder) PersistenceHelper.makeFinder();
			String filter = null;
			filter = "o.address = :pAddress AND o.parentBlock.rootParentBlock.ipAddressDomain.name = :pipAddressDomain";

			finder.setResultClass(IPAddress.class);
			finder.setParameters(new String[] { "pAddress", "pipAddressDomain" },
					new Object[] { address.getAddress(), ipDomain });
			finder.setJPQLFilter(filter);

			Collection<IPv4Address> result = (Collection<IPv4Address>) finder.findMatches();

			if (Utils.isEmpty(result))
				return false;
			else
				return true;
		} finally {
			if (finder != null)
				finder.close();
		}

	}

	/**
	 * The subnet counts as unavailable if any BLOCKED condition on it has no end date or an end
	 * date that is not yet past. For example, an end date of tomorrow blocks it, and one of
	 * yesterday does not.
	 */
	protected boolean checkSubnetCondition(IPSubnet subnet) throws ValidationException {
		boolean available = true;
		ConditionManager cMgr = PersistenceHelper.makeConditionManager();

		ConditionSearchCriteria conditionSearchCriteria = cMgr.makeConditionSearchCriteria();
		CriteriaItem cItem = conditionSearchCriteria.makeCriteriaItem();
		// Set resource value using the ConsumableResource interface as the
		// IPAddress resource and IPNetwork resource both implement
		// the ConsumableResource interface
		cItem.setValue(subnet);
		cItem.setOperator(CriteriaOperator.EQUALS);
		conditionSearchCriteria.setResource(cItem);
		cItem = conditionSearchCriteria.makeCriteriaItem();
		cItem.setValue(ConditionType.BLOCKED);
		cItem.setOperator(CriteriaOperator.EQUALS);
		conditionSearchCriteria.setType(cItem);

		Collection<? extends Condition> conditions = cMgr.findConditions(conditionSearchCriteria);

		for (Condition condition : conditions) {
			if (condition.getValidFor().getEndDate() == null
					|| (condition.getValidFor().getEndDate() != null
							&& !(Utils.earlierThan(condition.getValidFor().getEndDate(), new Date()))))
				available = false;
		}
		return available;
	}

	/**
	 * Hook for normalising an address criterion before it becomes part of a filter. Here it
	 * returns the item unchanged.
	 */
	protected CriteriaItem processAddressItem(CriteriaItem addressItem) throws ValidationException {
		return addressItem;
	}

	/**
	 * Decides whether createRangeIPAddresses updates the subnet host count. It is always false
	 * here.
	 */
	protected boolean validateUpdateRequired(IPAddress ipAddress) {
		return false;
	}

	/**
	 * The range pre-check delegates to IPv4AddressUtils.hasHostsInRange with the inclusive numeric
	 * bounds and the template.
	 */
	protected boolean validateIfHostExists(BigInteger start, BigInteger end, IPAddress ipAddress) {

		return IPv4AddressUtils.hasHostsInRange(start, end, ipAddress);
	}

	/**
	 * Per-address hook called in the range loop before the duplicate check. It does nothing here.
	 */
	protected void setAttributes(IPAddress ipAddress) throws ValidationException {

	}

}
