/*
 * Derives the numeric bounds of IPv4 and IPv6 blocks from their lower address and prefix length,
 * then hands creation, update and deletion to the network address block manager. The same table
 * holds networks and subnets, told apart by the isIPNetwork flag: the criteria factories set that
 * flag and the version as EQUALS items, and extendFilter turns them into JPQL terms. The private
 * find helper runs the address and child queries, binding only the parameters that a filter names.
 * Partitioning and joining build aligned child blocks with makeChild and setBounds, and they check
 * FeedbackProviderImpl.hasErrors before each later step.
 */
package oracle.communications.inventory.api.ip.impl;

import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.IPv6Address;
import oracle.communications.inventory.api.entity.NetworkAddressBlock;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.ip.ExtendedIPSubnetSearchCriteria;
import oracle.communications.inventory.api.ip.IPNetworkManager;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;
import oracle.communications.inventory.api.networkaddress.NetworkAddressBlockSearchCriteria;
import oracle.communications.inventory.api.networkaddress.impl.NetworkAddressBlockManagerImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Manager of IP networks (root blocks, isIPNetwork) and IP subnets of both versions. Create,
 * update, delete and find are those of the network address block manager; this class sets the
 * numeric bounds of a block from its lower address and prefix length, and partitions and joins
 * subnets.
 */
public class IPNetworkManagerImpl extends NetworkAddressBlockManagerImpl<IPSubnet> implements IPNetworkManager {

    /**
     * Each network is flagged as a root network and given its bounds before any is created, so
     * creation sees the computed numeric range, upper address, prefix text and host count. A null
     * or empty collection is reported under the ipSubnet.isNull key.
     */
    public Collection<IPSubnet> createIPNetworks(Collection<IPSubnet> ipNetworks) throws ValidationException {
        if (Utils.isEmpty(ipNetworks)) {
            log.validationException("ipSubnet.isNull", new IllegalArgumentException());
        }
        for (IPSubnet network : ipNetworks) {
            network.setIsIPNetwork(true);
            setBounds(network);
        }
        // An error in the collected feedback, such as one raised while reading an address in
        // setBounds, stops the whole batch, and none of the networks is created.
        if (FeedbackProviderImpl.hasErrors()) {
            return Collections.emptyList();
        }
        return createNetworkAddressBlocks(ipNetworks);
    }

    public Collection<IPSubnet> updateIPNetworks(Collection<IPSubnet> ipNetworks) throws ValidationException {
        return updateNetworkAddressBlocks(ipNetworks);
    }

    public void deleteIPNetworks(Collection<IPSubnet> ipNetworks) throws ValidationException {
        deleteNetworkAddressBlocks(ipNetworks);
    }

    public IPSubnet makeIPv4Network() throws ValidationException {
        return makeIPNetwork(IPAddressVersion.IPV4);
    }

    public IPSubnet makeIPv6Network() throws ValidationException {
        return makeIPNetwork(IPAddressVersion.IPV6);
    }

    /**
     * The block comes back without bounds, which setBounds fills when the network is passed to
     * createIPNetworks.
     */
    private IPSubnet makeIPNetwork(IPAddressVersion version) throws ValidationException {
        IPSubnet network = makeNetworkAddressBlock(IPSubnet.class);
        network.setAddressVersion(version);
        network.setIsIPNetwork(true);
        return network;
    }

    /**
     * Boolean.TRUE limits this factory and the next one to networks, while Boolean.FALSE in the
     * two subnet factories limits those to subnets.
     */
    public IPSubnetSearchCriteria makeIPv4NetworkSearchCriteria() {
        return makeSubnetSearchCriteria(new IPSubnetSearchCriteriaImpl(), IPAddressVersion.IPV4, Boolean.TRUE);
    }

    public IPSubnetSearchCriteria makeIPv6NetworkSearchCriteria() {
        return makeSubnetSearchCriteria(new IPSubnetSearchCriteriaImpl(), IPAddressVersion.IPV6, Boolean.TRUE);
    }

    public IPSubnetSearchCriteria makeIPv4SubnetSearchCriteria() {
        return makeSubnetSearchCriteria(new IPSubnetSearchCriteriaImpl(), IPAddressVersion.IPV4, Boolean.FALSE);
    }

    public IPSubnetSearchCriteria makeIPv6SubnetSearchCriteria() {
        return makeSubnetSearchCriteria(new IPSubnetSearchCriteriaImpl(), IPAddressVersion.IPV6, Boolean.FALSE);
    }

    public ExtendedIPSubnetSearchCriteria makeExtendedIPSubnetSearchCriteria(IPAddressVersion addressVersion) {
        // Null leaves networks and subnets both in the results. The cast holds because
        // makeSubnetSearchCriteria returns the same object it was given.
        return (ExtendedIPSubnetSearchCriteria) makeSubnetSearchCriteria(new ExtendedIPSubnetSearchCriteriaImpl(), addressVersion, null);
    }

    /**
     * Criteria limited to one address version and, unless isIPNetwork is null, to networks or to
     * subnets.
     */
    private IPSubnetSearchCriteria makeSubnetSearchCriteria(IPSubnetSearchCriteriaImpl criteria, IPAddressVersion version,
                                                          Boolean isIPNetwork) {
        // The version item is always set, so every criteria object from these factories is limited
        // to one address version.
        CriteriaItem versionItem = criteria.makeCriteriaItem();
        versionItem.setValue(version);
        versionItem.setOperator(CriteriaOperator.EQUALS);
        criteria.setAddressVersion(versionItem);
        // With no network item set, extendFilter adds only the version term for this criteria.
        if (isIPNetwork != null) {
            CriteriaItem networkItem = criteria.makeCriteriaItem();
            networkItem.setValue(isIPNetwork);
            networkItem.setOperator(CriteriaOperator.EQUALS);
            criteria.setIsIPNetwork(networkItem);
        }
        return criteria;
    }

    /**
     * Limits the search to IP subnets of the criteria's address version and, when set, to
     * networks or to subnets and to those starting at the address from.
     */
    @Override
    protected void extendFilter(Finder finder, StringBuilder filterStr, NetworkAddressBlockSearchCriteria criteria,
                                List<String> variableNames, List<String> params, List<Object> values) throws ValidationException {
        // The result class is IPSubnet for every criteria type. Only IPSubnetSearchCriteria adds
        // the terms below.
        finder.setResultClass(IPSubnet.class);
        if (criteria instanceof IPSubnetSearchCriteria) {
            // Version and network flag are each matched against the field named by the item, and
            // only when the item has a value.
            for (CriteriaItem item : new CriteriaItem[]{((IPSubnetSearchCriteria) criteria).getAddressVersion(),
                    ((IPSubnetSearchCriteria) criteria).getIsIPNetwork()}) {
                if (item != null && item.isValueSet()) {
                    QueryHelper.buildNonCriteriaItemFilter(filterStr, item.getValue(), item.getOperator(), item.getName(),
                            params, values, "o." + item.getName());
                }
            }
            CriteriaItem addressFrom = ((IPSubnetSearchCriteria) criteria).getAddressFrom();
            if (addressFrom != null && addressFrom.isValueSet()) {
                // The address-from item is matched as a string against the stored lower address
                // text, not against the numeric bound.
                String str = QueryHelper.translateStringMatch("o.addressRange.lowerValue", "pAddressFrom",
                        addressFrom.getOperator(), false, addressFrom.getValue(), params, values);
                // The term is joined with AND unless it is the first term in the filter.
                filterStr.append(filterStr.length() == 0 ? str : " AND " + str);
            }
        }
    }

    /**
     * Every IP address of the network's version within its bounds, in its domain if it has one.
     */
    public Collection<IPAddress> getIPAddresses(IPSubnet network) throws ValidationException {
        // Only IPV6 selects IPv6Address. Any other version, null included, searches IPv4Address.
        Class<? extends IPAddress> addressClass = IPAddressVersion.IPV6.equals(network.getAddressVersion())
                ? IPv6Address.class : IPv4Address.class;
        // Both bounds are inclusive, so the network and broadcast addresses of an IPv4 block fall
        // within the range.
        String filter = "o.numericAddress >= :pLower AND o.numericAddress <= :pUpper";
        // The domain term is added only when the network has a domain. The find helper then binds
        // the domain's name, because addresses store the name as text.
        if (network.getIpAddressDomain() != null) {
            filter += " AND o.ipAddressDomainName = :pDomain";
        }
        // The result is copied into a list typed as IPAddress, because find returns the collection
        // typed as the concrete address class.
        return new ArrayList<IPAddress>(find(addressClass, filter, network));
    }

    public Collection<IPSubnet> getChildSubnets(IPSubnet subnet) throws ValidationException {
        // Only subnets whose parentBlock is this subnet are returned, not grandchildren.
        return find(IPSubnet.class, "o.parentBlock = :pParent", subnet);
    }

    public long getChildSubnetsSize(IPSubnet subnet) throws ValidationException {
        // The count is the size of the loaded list, so every child is read from the store to get
        // it.
        return getChildSubnets(subnet).size();
    }

    public long getChildIPAddressSize(IPSubnet subnet) throws ValidationException {
        return getChildIPAddresses(subnet).size();
    }

    public Collection<IPAddress> getChildIPAddresses(IPSubnet subnet) throws ValidationException {
        return find(IPAddress.class, "o.parentBlock = :pParent", subnet);
    }

    /**
     * The addresses whose numeric value lies within the subnet's bounds, whatever their parent.
     */
    public Collection<IPAddress> getChildIPAddressesByRange(IPSubnet subnet) throws ValidationException {
        // The range comes from getIPAddresses, so when the subnet has a domain, only addresses of
        // that domain are counted.
        return getIPAddresses(subnet);
    }

    /**
     * Runs the query with whichever of the parameters pParent, pLower, pUpper and pDomain (the
     * name of its domain) the filter names, all taken from the block.
     */
    private <E> Collection<E> find(Class<E> resultClass, String filter, IPSubnet block) {
        // A null block is reported through validationError and yields an empty list without any
        // query.
        if (block == null) {
            log.validationError("ipSubnet.isNull", new Object[]{});
            return Collections.emptyList();
        }
        Finder finder = PersistenceHelper.makeFinder();
        try {
            finder.setResultClass(resultClass);
            finder.setJPQLFilter(filter);
            // A parameter is bound only when its name appears in the filter, so one helper serves
            // the parent-based, range-based and domain queries.
            if (filter.contains(":pParent")) {
                finder.addParameter("pParent", block);
            }
            // pUpper is bound together with pLower, because every range filter here uses both
            // names.
            if (filter.contains(":pLower")) {
                finder.addParameter("pLower", block.getNumericLowerAddress());
                finder.addParameter("pUpper", block.getNumericUpperAddress());
            }
            if (filter.contains(":pDomain")) {
                finder.addParameter("pDomain", block.getIpAddressDomain().getName());
            }
            // The matches are copied into a new list before the finally block closes the finder.
            return new ArrayList<E>(finder.findMatches());
        } finally {
            finder.close();
            // The policy check sits in the finally block, so it runs whether the query returns or
            // throws.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Splits the subnet into number consecutive child subnets of the desired prefix length,
     * starting at its lower address, and marks it partitioned.
     */
    public Collection<IPSubnet> partition(IPSubnet subnet, int desiredPrefixLength, int number) throws ValidationException {
        // The width is 32 or 128 bits. Each child spans 2^(bits − desiredPrefixLength) addresses.
        // For example, an IPv4 /24 split into /26 gives children of 64 addresses.
        int bits = bits(subnet);
        BigInteger size = BigInteger.ONE.shiftLeft(bits - desiredPrefixLength);
        if (desiredPrefixLength <= subnet.getPrefixLength() || desiredPrefixLength > bits || number < 1
                || subnet.getNumericLowerAddress().add(size.multiply(BigInteger.valueOf(number))).subtract(BigInteger.ONE)
                        .compareTo(subnet.getNumericUpperAddress()) > 0) {
            log.validationException("ipSubnet.invalidAddress", new IllegalArgumentException(), subnet.getPrefix());
        }
        List<IPSubnet> children = new ArrayList<IPSubnet>(number);
        BigInteger lower = subnet.getNumericLowerAddress();
        for (int i = 0; i < number; i++) {
            children.add(makeChild(subnet, lower, desiredPrefixLength));
            lower = lower.add(size);
        }
        // All children are created in one call. The parent is flagged as partitioned only when no
        // error was reported.
        Collection<IPSubnet> created = createNetworkAddressBlocks(children);
        if (!FeedbackProviderImpl.hasErrors()) {
            subnet.setIsSubnetPartitioned(true);
        }
        return created;
    }

    /**
     * Replaces the sibling subnets that lie within the block of the desired prefix length holding
     * toJoin by that one block. When the block is the whole parent, the children are deleted and
     * the parent, no longer partitioned, is returned.
     */
    public IPSubnet join(IPSubnet toJoin, int desiredPrefixLength) throws ValidationException {
        IPSubnet parent = toJoin.getParentBlock();
        // The target prefix may equal the parent's prefix, which merges back the whole parent, but
        // it must be shorter than toJoin's own prefix.
        if (parent == null || desiredPrefixLength < parent.getPrefixLength() || desiredPrefixLength >= toJoin.getPrefixLength()) {
            log.validationException("ipSubnet.invalidAddress", new IllegalArgumentException(), toJoin.getPrefix());
        }
        BigInteger size = BigInteger.ONE.shiftLeft(bits(toJoin) - desiredPrefixLength);
        BigInteger lower = toJoin.getNumericLowerAddress().subtract(toJoin.getNumericLowerAddress().mod(size));
        BigInteger upper = lower.add(size).subtract(BigInteger.ONE);
        List<IPSubnet> joined = new ArrayList<IPSubnet>();
        // Only siblings that lie wholly within the block are taken, and toJoin itself is one of
        // them. A sibling that reaches past either bound is left alone.
        for (IPSubnet sibling : getChildSubnets(parent)) {
            if (sibling.getNumericLowerAddress().compareTo(lower) >= 0 && sibling.getNumericUpperAddress().compareTo(upper) <= 0) {
                joined.add(sibling);
            }
        }
        // The siblings are deleted before the merged subnet is created. If deletion reports an
        // error, null is returned and nothing new is made.
        deleteNetworkAddressBlocks(joined);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        // A block as large as the parent is the parent itself, so no child is made and the parent
        // becomes unpartitioned again.
        if (desiredPrefixLength == parent.getPrefixLength()) {
            parent.setIsSubnetPartitioned(false);
            return parent;
        }
        Collection<IPSubnet> created = createNetworkAddressBlocks(Collections.singletonList(makeChild(parent, lower, desiredPrefixLength)));
        // Null is returned when creation yields nothing, for example because validation rejected
        // the new subnet.
        return created.isEmpty() ? null : created.iterator().next();
    }

    /**
     * A new subnet under the parent, of its version, domain and specification, from lower with
     * the given prefix length.
     */
    private IPSubnet makeChild(IPSubnet parent, BigInteger lower, int prefixLength) throws ValidationException {
        IPSubnet child = makeNetworkAddressBlock(IPSubnet.class);
        child.setSpecification(parent.getSpecification());
        child.setAddressVersion(parent.getAddressVersion());
        child.setIpAddressDomain(parent.getIpAddressDomain());
        child.setParentBlock(parent);
        // A parent that has no root is itself the root network, so it becomes the child's root.
        // Every subnet under a network thus points straight at that network, which the
        // network-wide queries rely on.
        child.setRootParentBlock(parent.getRootParentBlock() != null ? parent.getRootParentBlock() : parent);
        child.setName(parent.getName());
        child.setIsIPNetwork(false);
        child.setPrefixLength(prefixLength);
        // The lower address arrives already aligned from partition and join, so setBounds keeps it
        // and fills in the upper address, prefix text and host count.
        child.getAddressRange().setLowerValue(toAddress(lower, parent.getAddressVersion()));
        setBounds(child);
        return child;
    }

    /**
     * Sets the numeric bounds, the upper address, the prefix text and the available host count
     * from the lower address and prefix length. A block without a lower address is left as it is.
     */
    private void setBounds(IPSubnet block) throws ValidationException {
        String lowerValue = block.getAddressRange().getLowerValue();
        // Without a lower address nothing is derived, the numeric bounds stay unset, and
        // getMaxHost returns null for the block.
        if (Utils.isEmpty(lowerValue)) {
            return;
        }
        BigInteger size = BigInteger.ONE.shiftLeft(bits(block) - block.getPrefixLength());
        BigInteger address = toNumber(lowerValue, block.getAddressVersion());
        BigInteger lower = address.subtract(address.mod(size));
        block.setNumericLowerAddress(lower);
        block.setNumericUpperAddress(lower.add(size).subtract(BigInteger.ONE));
        block.getAddressRange().setLowerValue(toAddress(lower, block.getAddressVersion()));
        block.getAddressRange().setUpperValue(toAddress(block.getNumericUpperAddress(), block.getAddressVersion()));
        block.setPrefix(block.getAddressRange().getLowerValue() + "/" + block.getPrefixLength());
        block.setAvailableHostCount(getMaxHost(block));
    }

    private static int bits(IPSubnet block) {
        // Any version other than IPV6, null included, is treated as 32 bits.
        return IPAddressVersion.IPV6.equals(block.getAddressVersion()) ? 128 : 32;
    }

    /**
     * The numeric value of an address literal; an IPv6 literal is read by InetAddress, which does
     * no lookup for a literal.
     */
    private BigInteger toNumber(String address, IPAddressVersion version) throws ValidationException {
        if (!IPAddressVersion.IPV6.equals(version)) {
            return BigInteger.valueOf(IPv4AddressUtils.getComparableAddress(address));
        }
        // Text without a colon, such as a host name or an IPv4 literal, is rejected before
        // InetAddress sees it, so getByName only parses literals and never resolves a name.
        if (address.indexOf(':') < 0) {
            log.validationException("ipSubnet.invalidAddress", new IllegalArgumentException(), address);
        }
        try {
            // Signum 1 reads the 16 address bytes as an unsigned big-endian number.
            return new BigInteger(1, InetAddress.getByName(address).getAddress());
        } catch (UnknownHostException e) {
            log.validationException("ipSubnet.invalidAddress", e, address);
            return null;
        }
    }

    private String toAddress(BigInteger number, IPAddressVersion version) throws ValidationException {
        if (!IPAddressVersion.IPV6.equals(version)) {
            // An IPv4 value fits in 32 bits, so longValue keeps it whole.
            return IPv4AddressUtils.getAddressAsString(number.longValue());
        }
        // toByteArray gives the shortest two's-complement form. It may add a leading sign byte,
        // making 17 bytes, or give fewer than 16 bytes for small values. The low bytes are copied
        // right-aligned into a zero-filled 16-byte array, so 1 becomes ::1, which getHostAddress
        // writes out in full as 0:0:0:0:0:0:0:1.
        byte[] raw = number.toByteArray();
        byte[] bytes = new byte[16];
        int length = Math.min(raw.length, 16);
        System.arraycopy(raw, raw.length - length, bytes, 16 - length, length);
        try {
            return InetAddress.getByAddress(bytes).getHostAddress();
        } catch (UnknownHostException e) {
            log.validationException("ipSubnet.invalidAddress", e, number);
            return null;
        }
    }

    /**
     * The number of host addresses a subnet holds: all its addresses, less the network and
     * broadcast addresses of an IPv4 subnet that allows no host at its boundaries. Null when the
     * bounds are not set.
     */
    public static BigInteger getMaxHost(IPSubnet subnet) {
        if (subnet.getNumericLowerAddress() == null || subnet.getNumericUpperAddress() == null) {
            return null;
        }
        // The count is upper minus lower plus one: 256 for an IPv4 /24.
        BigInteger count = subnet.getNumericUpperAddress().subtract(subnet.getNumericLowerAddress()).add(BigInteger.ONE);
        // Only IPv4 subnets that disallow boundary hosts and have more than two addresses lose the
        // network and broadcast addresses. A /24 keeps 254, while a /31 keeps both its addresses
        // and a /32 keeps its one.
        if (!IPAddressVersion.IPV6.equals(subnet.getAddressVersion()) && !subnet.getAllowHostAtSubnetBoundaries()
                && count.compareTo(BigInteger.valueOf(2)) > 0) {
            count = count.subtract(BigInteger.valueOf(2));
        }
        return count;
    }

    /**
     * Networks and subnets share the IPSubnet entity, so each of these four checks needs both the
     * version and the isIPNetwork flag.
     */
    public boolean isIPv4Network(IPSubnet object) {
        return IPAddressVersion.IPV4.equals(object.getAddressVersion()) && object.getIsIPNetwork();
    }

    public boolean isIPv6Network(IPSubnet object) {
        return IPAddressVersion.IPV6.equals(object.getAddressVersion()) && object.getIsIPNetwork();
    }

    public boolean isIPv4Subnet(IPSubnet object) {
        return IPAddressVersion.IPV4.equals(object.getAddressVersion()) && !object.getIsIPNetwork();
    }

    public boolean isIPv6Subnet(IPSubnet object) {
        return IPAddressVersion.IPV6.equals(object.getAddressVersion()) && !object.getIsIPNetwork();
    }

    /**
     * A domain is a global IP address domain when an IP network belongs to it.
     */
    public boolean isGlobalIPAddressDomain(NetworkAddressDomain networkAddressDomain) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            finder.setResultClass(IPSubnet.class);
            // Subnets are excluded, so only a network in the domain makes it global. Only whether
            // the result is empty matters.
            finder.setJPQLFilter("o.isIPNetwork = :pIsIPNetwork AND o.ipAddressDomain = :pDomain");
            finder.setParameters(new String[]{"pIsIPNetwork", "pDomain"}, new Object[]{Boolean.TRUE, networkAddressDomain});
            finder.setRange(0, 0);
            return !finder.findMatches().isEmpty();
        } finally {
            finder.close();
        }
    }

    /**
     * The IP networks and subnets of the domain.
     */
    public Collection<NetworkAddressBlock> findNetworkAddressDomainAssociatedNABlocks(NetworkAddressDomain domain) {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            finder.setResultClass(IPSubnet.class);
            // Networks and subnets of the domain alike are returned, typed as NetworkAddressBlock
            // for the caller.
            finder.setJPQLFilter("o.ipAddressDomain = :pDomain");
            finder.setParameters(new String[]{"pDomain"}, new Object[]{domain});
            return new ArrayList<NetworkAddressBlock>(finder.findMatches());
        } finally {
            finder.close();
        }
    }

    /**
     * The addresses of a renamed domain take its new name.
     */
    public void preProcessNetworkAddressDomainUpdate(NetworkAddressDomain domain) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            // The stored domain is compared with the incoming one. A domain with no stored copy,
            // or with an unchanged name, needs no address update.
            NetworkAddressDomain stored = finder.findNonManagedEntity(domain);
            if (stored != null && !stored.getName().equals(domain.getName())) {
                // Addresses hold the domain name as text rather than a reference, so a rename must
                // be copied to each address by hand.
                setAddressDomainName(stored.getName(), domain.getName());
            }
        } finally {
            finder.close();
        }
    }

    /**
     * The blocks of a deleted domain are left without a domain, and their addresses without its name.
     */
    public void preProcessNetworkAddressDomainDelete(NetworkAddressDomain domain) throws ValidationException {
        // The cast holds because the lookup's result class is IPSubnet.
        for (NetworkAddressBlock block : findNetworkAddressDomainAssociatedNABlocks(domain)) {
            ((IPSubnet) block).setIpAddressDomain(null);
        }
        // A null name leaves each address with no domain name.
        setAddressDomainName(domain.getName(), null);
    }

    private void setAddressDomainName(String name, String newName) {
        // Every address carrying the old name is loaded and changed one by one, with no bulk
        // update statement.
        Finder finder = PersistenceHelper.makeFinder();
        try {
            finder.setResultClass(IPAddress.class);
            finder.setJPQLFilter("o.ipAddressDomainName = :pDomain");
            finder.setParameters(new String[]{"pDomain"}, new Object[]{name});
            for (Object address : finder.findMatches()) {
                ((IPAddress) address).setIpAddressDomainName(newName);
            }
        } finally {
            finder.close();
        }
    }
}
