/*
 * Manages IPv6 address entities on top of the generic IP address manager, adding IPv6 parsing,
 * subnet lookup and type rules. New addresses get the system "IPv6Address" specification. On
 * create, each address gets an id if needed and a numeric value computed from its text, which the
 * subnet query then uses to find a containing host subnet in the same domain. That subnet becomes
 * the parent and supplies the IPv6 address type that the type check later compares with the root
 * block. The protected overrides are hooks that the parent manager calls for filtering, parsing
 * and formatting, mostly delegating to IPv6AddressData.
 */
package oracle.communications.inventory.api.ip.impl;

import java.math.BigInteger;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.IPv6AddressData;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPAddressCharacteristic;
import oracle.communications.inventory.api.entity.IPAddressSpecification;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv6Address;
import oracle.communications.inventory.api.entity.IPv6AddressType;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.ip.IPAddressSearchCriteria;
import oracle.communications.inventory.api.ip.IPv6AddressManager;
import oracle.communications.inventory.api.ip.IPv6AddressSearchCriteria;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Implementation class for IPv6AddressManager.
 */
public class IPv6AddressManagerImpl extends IPAddressManagerImpl<IPv6Address>
        implements IPv6AddressManager {

    /**
     * Creates an instance of IPv6Address object with the IPv6Address specification set.
     * IPv6Address object returned from this method is not saved in database.
     *
     * @return Created IPv6Address object.
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    @Override
    public IPv6Address makeIPv6Address() throws ValidationException {
        // Builds an unsaved entity through the parent factory and attaches the system
        // specification named "IPv6Address". The finally block runs the request policy check
        // whether the lookup succeeds or throws.
        try {
            IPv6Address ipv6Address = makeIPAddress(IPv6Address.class);
            IPAddressSpecification ipv6NetworkSpec = getEntitySpecification("IPv6Address");
            if (Utils.checkNull(ipv6NetworkSpec)) {
                // If the specification is missing, a validation exception is logged, and only the
                // logger decides whether execution reaches the setter below.
                log.validationException("ipSubnet.systemSpecIsNotFound", new ValidationException());
            }
            ipv6Address.setSpecification(ipv6NetworkSpec);
            return ipv6Address;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * The argument is the specification name; the lookup uses the persistence spec manager, and
     * the finally block applies the policy check whether or not it throws.
     */
    private IPAddressSpecification getEntitySpecification(String ipv6Address) throws ValidationException {
        try {
            SpecManager specManager = PersistenceHelper.makeSpecManager();
            return specManager.findSpecification(IPAddressSpecification.class, ipv6Address);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }


    /**
     * Validates newly created IPAddresses.
     *
     * @param ipAddresses IPAddresses to validate.
     * @throws ValidationException If validation errors occur. Any errors thrown with this exception have failed validation.
     */
    @Override
    public void validateCreateIPAddresses(Collection<IPv6Address> ipAddresses) throws ValidationException {
        // A null or empty collection is accepted and validated as nothing.
        if (Utils.isEmpty(ipAddresses)) {
            return;
        }

        for (IPv6Address ipv6Address : ipAddresses) {
            if (ipv6Address == null) {
                log.validationException("ipv6Address.isNull", new IllegalArgumentException(), IPv6Address.class.getName());
                // The return ends the whole loop, so elements after a null one are not processed
                // by this call.
                return;
            }

            IPAddressSpecification spec = ipv6Address.getSpecification();
            // An id is generated only when none is set and the specification does not expect ids
            // to be entered by hand; an existing id is kept.
            if (Utils.checkNull(ipv6Address.getId()) && !spec.getEnterIdManually()) {
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                ipv6Address.setId(idGenerator.getId(ipv6Address));
            }

            // The numeric address must be set before the subnet check, because the subnet query
            // binds it as its range parameters.
            setAttributes(ipv6Address);
            this.validateValidSubnet(ipv6Address);
        }
    }

    protected void validateValidSubnet(IPv6Address ipv6Address) throws ValidationException {
        InventoryFinder domainFinder = null;
        InventoryFinder finder = null;
        try {
        // The domain is resolved by name and the first match is used; if none is found, null is
        // bound as the domain parameter.
        domainFinder = (InventoryFinder)PersistenceHelper.makeFinder();
        Collection<NetworkAddressDomain> domains = domainFinder.findByName(NetworkAddressDomain.class, ipv6Address.getIpAddressDomainName());
        NetworkAddressDomain domain = null;
        if (!Utils.isEmpty(domains)) {
            domain = domains.iterator().next();
        }

        finder = (InventoryFinder)PersistenceHelper.makeFinder();
        // Binding the same numeric address as both lower and upper bound turns the overlap test
        // into a containment test: a subnet spanning 100 to 199 matches address 150 because 199 >=
        // 150 and 100 <= 150. Network blocks, partitioned subnets and deleted or cancelled subnets
        // are excluded, so only leaf host subnets qualify.
        String filter = "o.numericUpperAddress >= :pCurrentNumericLowerAddress AND o.numericLowerAddress <= :pCurrentNumericUpperAddress" +
                " AND o.isIPNetwork = 0" +
                " AND o.isSubnetPartitioned = 0 AND o.ipAddressDomain = :pipAddressDomain AND" +
                " (o.objectState <> oracle.communications.inventory.api.ObjectState.DELETED AND o.objectState <> oracle.communications.inventory.api.ObjectState.CANCELLED)";
        finder.setResultClass(IPSubnet.class);
        finder.setParameters(new String[]{"pCurrentNumericLowerAddress", "pCurrentNumericUpperAddress", "pipAddressDomain"},
                new Object[]{ipv6Address.getNumericAddress(), ipv6Address.getNumericAddress(), domain});
        finder.setJPQLFilter(filter);
        Collection<IPSubnet> result = (Collection<IPSubnet>) finder.findMatches();

        // An address with no containing subnet in its domain is reported and left without a parent
        // block.
        if ((result == null) || (result.size() <= 0)) {
            log.validationException("ipv6Address.noParentSubnet", new ValidationException(),
                    ipv6Address.getAddress(), ipv6Address.getIpAddressDomainName());
        } else {
            // The query has no ordering, so when several subnets match, which one becomes the
            // parent depends on the order the finder returns.
            IPSubnet subnet = result.iterator().next();
            //check to make sure that the subnet is not managed by. only un-managed subnets can host an IP host.
            if (!Utils.checkNull(subnet.getIpSubnetManagedBy())) {
                // The subnet is shown in prefix form; for example, a lower value of 2001:db8::
                // with prefix length 64 is reported as 2001:db8::/64.
                log.validationError("ipAddress.hostInManagedBySubnet", ipv6Address.getAddress(), (subnet.getAddressRange().getLowerValue() + "/" + subnet.getPrefixLength()));
            }

            //report a validation error if the subnet is deactivated
            InventoryState invState = subnet.getAdminState();
            if (InventoryState.UNAVAILABLE.equals(invState)) {
                log.validationError("ipAddress.hostInDeactivatedParent", ipv6Address.getAddress());
            }

            // The parent block and the type copied here are read later by validateIPv6AddressType,
            // which reaches the root block through this parent.
            ipv6Address.setParentBlock(subnet);
            ipv6Address.setIpv6AddressType(subnet.getIpv6AddressType());
        }
        } finally {
            // Both finders are closed even when a query throws; the null checks cover a failure
            // before a finder was assigned.
            if (domainFinder != null) {
                domainFinder.close();
            }
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Extends the filter with the IPv6 address type and reservation conditions.
     *
     * @param finder      The Platform supplied finder which built the initial filter.
     * @param filterStr   The filter as a string.
     * @param criteria    The search criteria passed into the <code>findMatches</code> method.
     * @param paramVar    A list of strings containing the parameter names.
     * @param paramValues A list of objects containing the parameter values.
     */
    @Override
    protected void extendFilter(Finder finder, StringBuilder filterStr, IPAddressSearchCriteria criteria,
                                List<String> paramVar, List<Object> paramValues) {
        // Search results are typed as IPv6Address regardless of which criteria class was passed.
        finder.setResultClass(IPv6Address.class);
        if (criteria instanceof IPv6AddressSearchCriteria) {
            IPv6AddressSearchCriteria ipv6AddressCriteria = (IPv6AddressSearchCriteria) criteria;
            CriteriaItem ipv6TypeItem = ipv6AddressCriteria.getIPv6AddressTye();
            if (!Utils.checkNull(ipv6TypeItem) && ipv6TypeItem.isValueSet()) {
                IPv6AddressType ipAddressType = (IPv6AddressType) ipv6TypeItem.getValue();
                // The AND is added only when earlier conditions exist, so the filter never starts
                // with a dangling conjunction.
                if (filterStr != null && filterStr.length() != 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append(" o.ipv6AddressType = :pipv6AddressType ");
                // Parameter names and values are appended in step, so each name sits at the same
                // index as its value.
                paramVar.add("pipv6AddressType");
                paramValues.add(ipAddressType);
            }
        }
        if (criteria != null && criteria.getReservations() != null) {
            List<Reservation> reservations = criteria.getReservations();
            // A non-null but empty reservation list adds no reservation condition.
            if (Utils.isEmpty(reservations)) {
                return;
            }
            // The reservation conditions and their parameters are appended by the shared query
            // helper into the same builder and lists.
            QueryHelper.buildReservationFilter(reservations, filterStr, IPv6Address.class, paramVar, paramValues);
        }
    }

    /**
     * Returns an attached empty IPAddress entity with the same data members as the template.
     *
     * @param template        Provides the data members to use for new IPAddress; may not be {@code null}.
     * @param characteristics Optional characteristic to be added on new IPAddress.
     * @return Template for new IPAddress which is attached to entity manager.
     * @throws ValidationException
     */
    @Override
    public IPv6Address returnEntityTemplate(IPAddress template,
                                            List<IPAddressCharacteristic> characteristics) throws ValidationException {

        // The entity starts with the system specification, which is then replaced by the
        // template's own specification below.
        IPv6Address ipAddress = makeIPv6Address();

        //If the template specification is detached, connect it first.
        IPAddressSpecification spec = template.getSpecification();
        // A detached specification is connected first, so the new attached entity does not
        // reference a detached object.
        if (isDetached(spec)) {
            spec = this.connect(spec);
        }

        ipAddress.setSpecification(spec);
        ipAddress.setAddress(template.getAddress());
        ipAddress.setAdminState(template.getAdminState());

        Set<IPAddressCharacteristic> newEntityChars = null;
        // A null list leaves the characteristics unset; an empty list sets an empty set.
        if (!Utils.checkNull(characteristics)) {
            newEntityChars = new HashSet<IPAddressCharacteristic>();
            for (IPAddressCharacteristic characteristic : characteristics) {
                //Create new instance of IPAddressCharacteristic.
                IPAddressCharacteristic charsNew = this.makeEntity(IPAddressCharacteristic.class);
                CharacteristicSpecification charSpec = characteristic.getCharacteristicSpecification();
                if (charSpec != null && charSpec.isDetached()) {
                    // The connected specification is also written back to the caller's
                    // characteristic, so the input list is modified as a side effect.
                    charSpec = (CharacteristicSpecification) charSpec.connect();
                    characteristic.setCharacteristicSpecification(charSpec);
                }
                // Each characteristic is copied field by field into a new entity, so the new
                // address never shares characteristic instances with the template.
                charsNew.setCharacteristicSpecification(charSpec);
                charsNew.setName(characteristic.getName());
                charsNew.setValue(characteristic.getValue());
                charsNew.setLabel(characteristic.getLabel());
                //Add the object to set.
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
        // The template must be an IPv6Address here; any other IPAddress subtype fails this cast.
        ipAddress.setIpv6AddressType(((IPv6Address) template).getIpv6AddressType());
        return ipAddress;
    }

    /**
     * Returns a collection of IPv6Address objects whose address values are within specified range of addresses with the specified ipAddressDomainName
     *
     * @param fromRange         The first IPv6Address value in range [fromRange,toRange]
     * @param toRange           The last IPv6Address value in range [fromRange,toRange]
     * @param ipAddressDomainName The name of an ipAddressDomain.
     * @return A collection of IPv6Address objects.
     * @throws ValidationException
     */
    @Override
    public Collection<IPv6Address> findIPAddressesByRange(String fromRange, String toRange,
                                                          String ipAddressDomainName) throws ValidationException {

        BigInteger startAddress = null;
        BigInteger endAddress = null;

        // A missing bound becomes zero, so a null toRange gives an end address of 0 and a null
        // fromRange starts the range at 0.
        if (!Utils.checkNull(fromRange)) {
            startAddress = IPv6AddressData.getComparableAddress(fromRange);
        } else {
            startAddress = BigInteger.ZERO;
        }
        if (!Utils.checkNull(toRange)) {
            endAddress = IPv6AddressData.getComparableAddress(toRange);
        } else {
            endAddress = BigInteger.ZERO;
        }

        NetworkAddressDomain ipAddressDomainObj = null;

        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(NetworkAddressDomain.class);
            Collection<NetworkAddressDomain> ipAddressDomainsColl =
                    finder.findByName(NetworkAddressDomain.class, ipAddressDomainName);
            // The first domain found with this name is used; if none exists, a null domain object
            // is passed on.
            if (!Utils.isEmpty(ipAddressDomainsColl)) {
                ipAddressDomainObj = ipAddressDomainsColl.iterator().next();
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        // The finder is already closed here, and the search runs through the numeric overload
        // using the BigInteger bounds and the domain entity.
        return findIPAddressesByRange(startAddress, endAddress, ipAddressDomainObj);
    }

    /**
     * Create search criteria which can be used to search IPv6Addresses.
     *
     * @return IPv6AddressSearchCriteria to search IPv6Addresses.
     */
    @Override
    public IPv6AddressSearchCriteria makeIPv6AddressSearchCriteria() {
        // The address-version item is preset to EQUALS IPV6, so searches built from this criteria
        // are limited to IPv6 addresses unless a caller replaces that item.
        IPv6AddressSearchCriteriaImpl criteria = new IPv6AddressSearchCriteriaImpl();
        CriteriaItem addressVersionItem = criteria.makeCriteriaItem();
        addressVersionItem.setValue(IPAddressVersion.IPV6);
        addressVersionItem.setOperator(CriteriaOperator.EQUALS);
        criteria.setAddressVersion(addressVersionItem);
        return criteria;
    }

    @Override
    protected boolean isValidIPAddress(String ipAddress) {
        return IPv6AddressData.isValidIPV6Address(ipAddress);
    }

    @Override
    protected BigInteger getNumericAddress(String ipAddress) throws ValidationException {
        // Converts text into the comparable BigInteger form used for the numericAddress column and
        // for range queries.
        return IPv6AddressData.getComparableAddress(ipAddress);
    }

    @Override
    protected String getAddressAsString(BigInteger numericAddress) throws ValidationException {
        // The number is first converted to text, and that text is then passed through the String
        // overload of the same helper to get the returned form.
        return IPv6AddressData.getAddressAsString(IPv6AddressData.getAddressAsString(numericAddress));
    }

    @Override
    protected String getModifiedAddress(String address) throws ValidationException {
        // Returns the expanded form of the address as produced by IPv6AddressData.
        return IPv6AddressData.expand(address);
    }

    @Override
    protected boolean isRangeInSameSubnet(String fromRange, String toRange, IPAddress template) {
        // Uses the IPv6-specific range check in the shared utility class, which compares both ends
        // against the template.
        return IPv4AddressUtils.isIPv6RangeInSameSubnet(fromRange, toRange, template);
    }

    @Override
    protected void validateCreateIPAddress(IPAddress ipAddress) throws ValidationException {
        if (log.isDebugEnabled()) log.debug("", "IN IPv4 Address Manager validateCreateIPAddresses");
        if (Utils.checkNull(ipAddress)) {
            return;
        }

        // The argument must be an IPv6Address; any other IPAddress subtype fails this cast.
        IPv6Address ipv6Address = (IPv6Address) ipAddress;

        //Set Numeric Address
        setAttributes(ipv6Address);

        // Order matters: the numeric address must exist for the subnet query, and the subnet
        // lookup sets the parent block that the type check reads.
        validateValidSubnet(ipv6Address);

        if (!validateMACAddress(ipv6Address))
            log.validationError("ipv4Address.invalidMACAddress", ipv6Address.getMacAddress());

        // At this point the address type was just copied from the subnet, so this check compares
        // the subnet's type with the root block's type.
        validateIPv6AddressType(ipv6Address);
        // The managed-by check is skipped once any error has been recorded for the request,
        // including errors from earlier addresses.
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        validateManagedBy(ipv6Address);
    }

    //Set Numeric address
    @Override
    protected void setAttributes(IPAddress ipv6Address) throws ValidationException {
        // Overwrites any stored numeric value with one derived from the current address text, so
        // the two stay consistent after an edit.
        ipv6Address.setNumericAddress(IPv6AddressData.getComparableAddress(ipv6Address.getAddress()));
    }

    private void validateIPv6AddressType(IPv6Address ipAddress) throws ValidationException {
        if (!Utils.checkNull(ipAddress)) {
            IPv6AddressType addressTypeForIPAddress = ipAddress.getIpv6AddressType();
            // The type rule is enforced against the top-level block, so the parent block must
            // already be set before this runs.
            IPv6AddressType addressTypeForNetwork = ipAddress.getParentBlock().getRootParentBlock().getIpv6AddressType();

            if (!Utils.checkNull(addressTypeForIPAddress)) {
                if (!addressTypeForIPAddress.equals(addressTypeForNetwork)) {
                    log.validationError("ipv6Address.ipv6AddressNotMatched", ipAddress.getAddress());
                }
            } else {
                // An address with no type inherits the root block's type instead of failing
                // validation.
                ipAddress.setIpv6AddressType(addressTypeForNetwork);
            }
        }
    }

    @Override
    protected void extendUpdateValidation(Collection<IPv6Address> ipAddresses) throws ValidationException {
        // On update only the type rule is re-checked; null elements are skipped by the null check
        // inside validateIPv6AddressType.
        if (!Utils.isEmpty(ipAddresses)) {
            for (IPv6Address ipAddress : ipAddresses) {
                validateIPv6AddressType(ipAddress);
            }
        }
    }

    @Override
    protected CriteriaItem processAddressItem(CriteriaItem addressItem) throws ValidationException {
        if (!Utils.checkNull(addressItem)) {
            String address = (String) addressItem.getValue();
            // Only exact-match operators on a valid address are normalized, so both the stored
            // form and the search value are compared in expanded form. For example, "::1" with
            // EQUALS is expanded, while the same text under another operator keeps its raw value.
            // The cast requires the item value to be a String.
            if (IPv6AddressData.isValidIPV6Address(address) && (CriteriaOperator.EQUALS_IGNORE_CASE.equals(addressItem.getOperator()) || CriteriaOperator.EQUALS.equals(addressItem.getOperator()))) {
                address = IPv6AddressData.expand(address);
                addressItem.setValue(address);
            }
        }
        return addressItem;
    }

    @Override
    protected IPAddressVersion getAddressVersion(IPAddress ipAddress) {
        // Always IPV6, whatever address is passed in.
        return IPAddressVersion.IPV6;
    }

}
