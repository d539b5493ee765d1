/*
 * Manages IPv4 address entities on top of the generic IP address manager. It builds addresses
 * bound to the IPv4Address system specification and converts between dotted and numeric addresses.
 * Before creation it checks each address against its enclosing subnet. Create validation runs in a
 * fixed order: setAttributes fills the numeric address, validateValidSubnet uses it to find and
 * set the parent subnet, the MAC address is checked, and validateManagedBy runs only if no errors
 * have been recorded. Search criteria made here are already limited to IPv4.
 */
package oracle.communications.inventory.api.ip.impl;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPAddressCharacteristic;
import oracle.communications.inventory.api.entity.IPAddressSpecification;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.ip.IPAddressSearchCriteria;
import oracle.communications.inventory.api.ip.IPv4AddressManager;
import oracle.communications.inventory.api.ip.IPv4AddressSearchCriteria;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Provides create, update, delete operations for IPv4Address table.
 * <br><br>
 * The IP Address record must adhere to the following rules:
 * <br>An IP Address always exists within a Subnet. An IP Address cannot exist outside of a Subnet.
 * <br>An IP Address cannot be managed by the IP Block that includes it.
 * <br>
 *
 */
public class IPv4AddressManagerImpl extends IPAddressManagerImpl<IPv4Address> implements IPv4AddressManager {

	public IPv4AddressManagerImpl() {
		super();
	}

	/*
	 * @see
	 * oracle.communications.inventory.api.ip.IPv4AddressManager#makeIPv4Address
	 * ()
	 */
	@Override
	public IPv4Address makeIPv4Address() throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN IPv4 Address Manager makeIPv4Address"); //$NON-NLS-1$
		}
		try {
			// makeIPAddress comes from the superclass; this method only adds the system
			// specification.
			IPv4Address ipv4Address = makeIPAddress(IPv4Address.class);
			IPAddressSpecification ipv4AddressSpec = getEntitySpecification("IPv4Address"); //$NON-NLS-1$
			// A missing specification is reported through log.validationException rather than
			// returned as null.
			if (Utils.checkNull(ipv4AddressSpec)) {
				log.validationException("ipSubnet.systemSpecIsNotFound", //$NON-NLS-1$
						new ValidationException());
			}
			ipv4Address.setSpecification(ipv4AddressSpec);
			return ipv4Address;
		} finally {
			// The policy check sits in finally, so it runs whether creation succeeds or throws.
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * The argument is a specification name, not an address; it is looked up as an
	 * IPAddressSpecification through SpecManager.
	 */
	private IPAddressSpecification getEntitySpecification(
			final String ipv4Address) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN IPv4 Address Manager getEntitySpecification"); //$NON-NLS-1$
		}
		try {
			SpecManager specManager = PersistenceHelper.makeSpecManager();
			return specManager
					.findSpecification(IPAddressSpecification.class,
							ipv4Address);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/*
	 * @see
	 * oracle.communications.inventory.api.ip.IPAddressManagerImpl#validateCreateIPAddresses
	 * (java.util.Collection)
	 */
	@Override
	protected void validateCreateIPAddresses(
			Collection<IPv4Address> ipAddresses) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"IN IPv4 Address Manager validateCreateIPAddresses"); //$NON-NLS-1$
		}
		// A null or empty batch passes with no feedback recorded.
		if (Utils.isEmpty(ipAddresses)) {
			return;
		}
		// The limit comes from system configuration and defaults to 10. Exceeding it records an
		// error but does not stop the loop. For example, 11 addresses with the default limit log
		// createMaxLimit, and then each one is still checked until hasErrors ends the batch.
		int createIPAddressMaxLimit = SystemConfig.getInstance().getIntProperty(
				"createIPAddress.maxLimit", 10); //$NON-NLS-1$
		if (ipAddresses.size() > createIPAddressMaxLimit) {
			log.validationError("ipAddress.createMaxLimit", //$NON-NLS-1$
					createIPAddressMaxLimit);
		}
		String firstAddress = null;
		String lastAddress = null;

		// counter is the 1-based position in iteration order and is used to capture only the first
		// and last addresses of the batch.
		int size = ipAddresses.size();
		int counter = 1;
		for (IPv4Address ipv4Address : ipAddresses) {
			// One null element stops validation of the whole batch.
			if (ipv4Address == null) {
				log.validationException("ipv4Address.isNull", //$NON-NLS-1$
						new IllegalArgumentException(), IPv4Address.class.getName());
				return;
			}
			// setAttributes must come first because the subnet query in validateValidSubnet
			// filters on the numeric address it sets.
			setAttributes(ipv4Address);
			validateValidSubnet(ipv4Address);
			if (!validateMACAddress(ipv4Address)) {
				log.validationError("ipv4Address.invalidMACAddress", //$NON-NLS-1$
						ipv4Address.getMacAddress());
			}
			// hasErrors sees every error recorded so far, including the max-limit error and
			// earlier subnet or MAC errors. The managed-by check therefore never runs once
			// anything has failed.
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}
			validateManagedBy(ipv4Address);
			// With a single address, counter never equals size on a later pass, so lastAddress
			// stays null and the range check below is skipped. With three addresses, firstAddress
			// comes from the 1st and lastAddress from the 3rd.
			if (counter == 1) {
				firstAddress = ipv4Address.getAddress();
			} else if (counter == size) {
				lastAddress = ipv4Address.getAddress();
			}
			counter++;
		}
		// The first element of the batch serves as the template when checking that the first and
		// last addresses share a subnet.
		if (!Utils.checkBlank(lastAddress)
				&& !IPv4AddressUtils.isIPv4RangeInSameSubnet(firstAddress, lastAddress, ipAddresses.iterator().next())) {
			log.validationError("ipAddress.rangeNotInSubnet", firstAddress, lastAddress); //$NON-NLS-1$
		}
	}

	/*
	 * @see
	 * oracle.communications.inventory.api.ip.IPAddressManagerImpl#validateCreateIPAddress
	 * (oracle.communications.inventory.api.entity.IPAddress)
	 */
	@Override
	protected void validateCreateIPAddress(IPAddress ipAddress)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"IN IPv4 Address Manager validateCreateIPAddresses"); //$NON-NLS-1$
		}
		// A null address returns without recording any error.
		if (Utils.checkNull(ipAddress)) {
			return;
		}
		// The cast assumes the caller passes an IPv4Address; any other IPAddress subtype throws
		// ClassCastException.
		IPv4Address ipv4Address = (IPv4Address)ipAddress;
		setAttributes(ipv4Address);
		validateValidSubnet(ipv4Address);

		if (!validateMACAddress(ipv4Address)) {
			log.validationError("ipv4Address.invalidMACAddress", ipv4Address.getMacAddress()); //$NON-NLS-1$
		}
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		validateManagedBy(ipv4Address);
	}

	/**
	 * Builds a fresh, unsaved IPv4 address by copying the template's fields. Characteristics are
	 * copied into new entities instead of reusing the given ones.
	 */
	@Override
	public IPv4Address returnEntityTemplate(IPAddress template, List<IPAddressCharacteristic> characteristics)
					throws ValidationException {
		IPv4Address ipAddress = makeIPv4Address();
		IPAddressSpecification spec = template.getSpecification();
		IPAddressCharacteristic charsNew = null;
		CharacteristicSpecification charSpec;

		// A detached specification is reconnected before it is attached to the new entity.
		if (isDetached(spec)) {
			spec = connect(spec);
		}
		ipAddress.setSpecification(spec);
		ipAddress.setAddress(template.getAddress());
		ipAddress.setAdminState(template.getAdminState());
		Set<IPAddressCharacteristic> newEntityChars = null;

		// A null list leaves the new address with no characteristics set; an empty list sets an
		// empty set.
		if (!Utils.checkNull(characteristics)) {
			newEntityChars = new HashSet<IPAddressCharacteristic>();
			for (IPAddressCharacteristic characteristic : characteristics) {
				charsNew = makeEntity(IPAddressCharacteristic.class);
				charSpec = characteristic.getCharacteristicSpecification();
				// The connected characteristic specification is written back to the source
				// characteristic as well as used on the copy.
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
		ipAddress.setDescription(template.getDescription());
		ipAddress.setIpAddressDomainName(template.getIpAddressDomainName());
		ipAddress.setIpAddressManagedBy(template.getIpAddressManagedBy());
		ipAddress.setMacAddress(template.getMacAddress());
		ipAddress.setMacAddressType(template.getMacAddressType());
		ipAddress.setParentBlock(template.getParentBlock());
		ipAddress.setName(template.getName());
		return ipAddress;
	}

	@Override
	public Collection<IPv4Address> findIPAddressesByRange(String fromRange, String toRange, String ipAddressDomainName)
			throws ValidationException {
		// A null or blank upper bound turns the search into a single-address range equal to
		// fromRange.
		if (Utils.checkNull(toRange) || Utils.isBlank(toRange)) {
			toRange = fromRange;
		}
		long startAddressLong = IPv4AddressUtils.getComparableAddress(fromRange);
		long endAddressLong = IPv4AddressUtils.getComparableAddress(toRange);
		NetworkAddressDomain ipAddressDomainObj = null;
		Finder finder = null;
		try{
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(NetworkAddressDomain.class);
			// Only the first domain with this name is used. If none matches, a null domain is
			// passed on to the numeric range search.
			Collection<NetworkAddressDomain> ipAddressDomainsColl = finder.findByName(NetworkAddressDomain.class, ipAddressDomainName);
			if(!Utils.isEmpty(ipAddressDomainsColl)){
				ipAddressDomainObj = ipAddressDomainsColl.iterator().next();
			}
		}finally{
			// The finder is closed in finally, so a failed lookup does not leave it open.
			if(finder != null){
				finder.close();
			}
		}
		return findIPAddressesByRange(BigInteger.valueOf(startAddressLong), BigInteger.valueOf(endAddressLong),
				ipAddressDomainObj);
	}

	/**
	 * validate the IP Address format IPv4Address format
	 * 
	 * @param ipAddress
	 * @return true if the address has a valid IPv4 format
	 */
	@Override
	protected boolean isValidIPAddress(String ipAddress) {
		return IPv4AddressUtils.isValidIPv4AddressFormat(ipAddress);
	}

	@Override
	protected BigInteger getNumericAddress(String ipAddress) throws ValidationException {
		return BigInteger.valueOf(IPv4AddressUtils.getComparableAddress(ipAddress));
	}

	@Override
	protected String getAddressAsString(BigInteger numericAddress) throws ValidationException {
		// longValue is enough here because IPv4 numeric addresses fit in a long.
		return  IPv4AddressUtils.getAddressAsString(numericAddress.longValue());
	}

	@Override
	protected boolean isRangeInSameSubnet(String fromRange, String toRange, IPAddress template) {
		return IPv4AddressUtils.isIPv4RangeInSameSubnet(fromRange, toRange, template);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.ip.IPv4AddressManager#makeIPv4AddressSearchCriteria()
	 */
	@Override
	public IPv4AddressSearchCriteria makeIPv4AddressSearchCriteria() {
		if (log.isDebugEnabled()) {
			log.debug("", "IN IPv4 Address Manager makeIPv4AddressSearchCriteria"); //$NON-NLS-1$
		}
		// The version item, set to EQUALS IPV4, restricts every search built from these criteria
		// to IPv4 addresses.
		IPv4AddressSearchCriteriaImpl  criteria = new IPv4AddressSearchCriteriaImpl();
		CriteriaItem addressVersionItem = criteria.makeCriteriaItem();
		addressVersionItem.setValue(IPAddressVersion.IPV4);
		addressVersionItem.setOperator(CriteriaOperator.EQUALS);
		criteria.setAddressVersion(addressVersionItem);
		return criteria;
	}

	/*
	 * Finds the subnet holding the address, checks the address against it
	 * and sets it as the parent block.
	 */
	protected void validateValidSubnet(IPv4Address ipv4Address) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN IPv4 Address Manager validateValidSubnet"); //$NON-NLS-1$
		}

		// Two separate finders, one for the domain and one for the subnet, are both closed in
		// finally, whichever path returns.
		InventoryFinder domainFinder = null;
		InventoryFinder finder = null;

		try {
			domainFinder = (InventoryFinder) PersistenceHelper.makeFinder();
			Collection<NetworkAddressDomain> domains = domainFinder.findByName(NetworkAddressDomain.class, ipv4Address.getIpAddressDomainName());
			// An unknown domain name produces the same noParentSubnet error as an address that
			// lies in no subnet.
			if (Utils.isEmpty(domains)) {
				log.validationError("ipv4Address.noParentSubnet", //$NON-NLS-1$
						ipv4Address.getAddress(), ipv4Address.getIpAddressDomainName());
				return;
			}
			NetworkAddressDomain domain = domains.iterator().next();

			finder = (InventoryFinder) PersistenceHelper.makeFinder();
			// Both bounds are bound to the address itself, so the overlap test reduces to lower <=
			// address <= upper. Network blocks, partitioned subnets, and deleted or cancelled
			// subnets are excluded.
			String filter = "o.numericUpperAddress >= :pCurrentNumericLowerAddress AND " +
			"o.numericLowerAddress <= :pCurrentNumericUpperAddress AND " +
			"o.isIPNetwork = 0 AND " +
			"o.isSubnetPartitioned = 0 AND " +
			"o.ipAddressDomain = :pipAddressDomain AND " +
			"(o.objectState <> oracle.communications.inventory.api.ObjectState.DELETED AND " +
			"o.objectState <> oracle.communications.inventory.api.ObjectState.CANCELLED)";
			finder.setResultClass(IPSubnet.class);
			finder.setParameters(new String[] { "pCurrentNumericLowerAddress",
					"pCurrentNumericUpperAddress", "pipAddressDomain" },
					new Object[] { ipv4Address.getNumericAddress(),
					ipv4Address.getNumericAddress(), domain });
			finder.setJPQLFilter(filter);

			Collection<IPSubnet> result = finder.findMatches();

			if (result != null && result.size() > 0) {
				// If several subnets match, only the first one returned is used.
				IPSubnet subnet = result.iterator().next();
				if (subnet.getPrefixLength() <= 30) {
					if (ipv4Address.getNumericAddress().equals(
							subnet.getNumericLowerAddress())
							|| ipv4Address.getNumericAddress().equals(
									subnet.getNumericUpperAddress())) {
						log.validationError("ipv4Address.noHostOnSubnetBoundary", //$NON-NLS-1$
								ipv4Address.getAddress(), (subnet.getAddressRange().getLowerValue() 
										+ "/" + subnet.getPrefixLength()));//$NON-NLS-1$
					}
				}
				// A subnet that has its own managed-by entity cannot hold host addresses.
				if(!Utils.checkNull(subnet.getIpSubnetManagedBy())){
					log.validationError("ipAddress.hostInManagedBySubnet", //$NON-NLS-1$
							ipv4Address.getAddress(), (subnet.getAddressRange().getLowerValue() 
									+ "/" + subnet.getPrefixLength()));//$NON-NLS-1$
				}
				InventoryState invState = subnet.getAdminState();
				// An UNAVAILABLE admin state on the subnet blocks adding hosts to it.
				if(InventoryState.UNAVAILABLE.equals(invState)){
					log.validationError("ipAddress.hostInDeactivatedParent", //$NON-NLS-1$
							ipv4Address.getAddress());
				}
				// The parent block is set even when the checks above logged errors; callers rely
				// on hasErrors to decide whether to continue.
				ipv4Address.setParentBlock(subnet);
			} else {
				log.validationError("ipv4Address.noParentSubnet", //$NON-NLS-1$
						ipv4Address.getAddress(), ipv4Address.getIpAddressDomainName());
			}
		} finally {
			if (domainFinder != null) {
				domainFinder.close();
			}
			if (finder != null) {
				finder.close();
			}
		}
	}

	/*
	 * @see
	 * oracle.communications.inventory.api.ip.impl.IPAddressManagerImpl.
	 * extendFilter(oracle.communications.platform.persistence.Finder,
	 * java.lang.StringBuilder, oracle.communications.inventory.api.ip.IPAddressSearchCriteria,
	 * java.util.List, java.util.List)
	 */
	@Override
	protected void extendFilter(final Finder finder,
			final StringBuilder filterStr, final IPAddressSearchCriteria criteria, final List<String> params, final List<Object> values) {
		if (log.isDebugEnabled()) {
			log.debug("", "IN IPv4 Address Manager extendFilter"); //$NON-NLS-1$
		}
		// Search results are typed as IPv4Address. The reservation filter is appended only when
		// the criteria carry a non-empty reservation list.
		finder.setResultClass(IPv4Address.class);
		if (criteria != null && criteria.getReservations() != null) {
			List<Reservation> reservations = criteria.getReservations();
			if(!Utils.isEmpty(reservations)){
				QueryHelper.buildReservationFilter(reservations, filterStr, IPv4Address.class, params, values);
			}
		}	
	}

	@Override
	protected void setAttributes(IPAddress ipv4Address) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("", "IN IPv4 Address Manager setAttributes"); //$NON-NLS-1$
		}
		// The numeric form computed here is what the subnet range query compares against.
		ipv4Address.setNumericAddress(BigInteger
				.valueOf(IPv4AddressUtils
						.getComparableAddress(ipv4Address.getAddress())));
	}
	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.ip.impl.IPAddressManagerImpl#getAddressVersion(oracle.communications.inventory.api.entity.IPAddress)
	 */
	@Override
	protected IPAddressVersion getAddressVersion(final IPAddress  ipAddress) {
		return IPAddressVersion.IPV4;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.ip.impl.IPAddressManagerImpl#validateUpdateRequired(oracle.communications.inventory.api.entity.IPAddress)
	 */
	@Override
	protected boolean validateUpdateRequired(final IPAddress ipAddress) {
		// Returns true only for a non-null IPv4Address instance.
		if (!Utils.checkNull(ipAddress) && ipAddress instanceof IPv4Address) {
			return true;
		}
		return false;
	}
}
