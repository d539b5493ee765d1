/*
 * Tests the IP network manager on IPv4 and IPv6 networks: creating them, telling networks from
 * subnets and one version from the other, searching with criteria of each kind, partitioning and
 * joining subnets, updating, deleting and listing the addresses inside a network. Some tests go
 * through the XML entity delegate for IPSubnetType instead, and check that request items given an
 * id or a name reach only the entity they name. Networks are created with the same text as id and
 * name, so a request item can name a network by id using the name it was created with.
 */
package oracle.communications.inventory.api.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.delegate.EntityDelegate;
import oracle.communications.inventory.api.delegate.EntityDelegateFactory;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPSubnetSpecification;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.xmlbeans.IPAddressSearchCriteriaType;
import oracle.communications.inventory.xmlbeans.IPSubnetType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of IPNetworkManager, each run as a caller runs it. */
class IPNetworkManagerJobsTest extends JobTestSupport {

    /**
     * Obtained as the IP network manager; every test creates, finds and changes networks through
     * this one instance.
     */
    private final IPNetworkManager manager = PersistenceHelper.makeIPNetworkManager();

    /**
     * Id and name are both set to the given text. An IPv4 network gets its own specification,
     * named after it.
     */
    private IPSubnet createIPv4Network(String name, String lower, int prefixLength) throws Exception {
        IPSubnet network = manager.makeIPv4Network();
        network.setId(name);
        network.setName(name);
        network.setSpecification(createSpecification(IPSubnetSpecification.class, name + " spec"));
        network.getAddressRange().setLowerValue(lower);
        network.setPrefixLength(prefixLength);
        return manager.createIPNetworks(Collections.singletonList(network)).iterator().next();
    }

    /**
     * No specification is set here, and the prefix length is always 48.
     */
    private IPSubnet createIPv6Network(String name, String lower) throws Exception {
        IPSubnet network = manager.makeIPv6Network();
        network.setId(name);
        network.setName(name);
        network.getAddressRange().setLowerValue(lower);
        network.setPrefixLength(48);
        return manager.createIPNetworks(Collections.singletonList(network)).iterator().next();
    }

    /**
     * Only IPv4 networks match, not their subnets nor IPv6 networks.
     */
    private Collection<IPSubnet> findNetworks(String name) throws Exception {
        return find(manager.makeIPv4NetworkSearchCriteria(), name);
    }

    /**
     * Applies an EQUALS name match to criteria of any kind, so the same helper searches networks
     * or subnets of either version.
     */
    private Collection<IPSubnet> find(IPSubnetSearchCriteria criteria, String name) throws Exception {
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        return manager.findNetworkAddressBlocks(criteria);
    }

    /** A request item for an IP network of this address version. */
    private static IPSubnetType networkRequest(String version) {
        // The version is given as text, e.g. "IPV4", and the item is marked as a network rather
        // than a subnet.
        IPSubnetType item = IPSubnetType.Factory.newInstance();
        item.setIpAddressVersion(version);
        item.setIsIPNetwork(true);
        return item;
    }

    /** The delegate a caller of the XML API reaches for IP networks. */
    private static EntityDelegate delegate() {
        return (EntityDelegate) EntityDelegateFactory.getEntityDelegate(IPSubnetType.class);
    }

    @Test
    void createsIPNetworks() throws Exception {
        IPSubnet network = createIPv4Network("IPN create", "10.1.0.7", 24);
        assertNoErrors();
        assertEquals("10.1.0.0/24", network.getPrefix());
        assertEquals("10.1.0.255", network.getAddressRange().getUpperValue());
    }

    @Test
    void findsIPNetworks() throws Exception {
        createIPv4Network("IPN find", "10.2.0.0", 24);
        commitAndBegin();
        Collection<IPSubnet> found = findNetworks("IPN find");
        assertNoErrors();
        assertEquals(1, found.size());
        assertEquals("10.2.0.0/24", found.iterator().next().getPrefix());
    }

    @Test
    void partitionsASubnet() throws Exception {
        IPSubnet network = createIPv4Network("IPN partition", "10.5.0.0", 24);
        int n = 0;
        // A /24 split at prefix 26 gives 4 quarters, starting at .0, .64, .128 and .192; each
        // child gets a numbered id.
        for (IPSubnet child : manager.partition(network, 26, 4)) {
            child.setId("IPN partition " + n++);
        }
        assertNoErrors();
        commitAndBegin();
        network = findNetworks("IPN partition").iterator().next();
        assertTrue(network.getIsSubnetPartitioned());
        assertEquals(4, manager.getChildSubnetsSize(network));
        assertEquals(4, manager.getChildSubnets(network).size());
    }

    @Test
    void tellsIPv4FromIPv6Networks() throws Exception {
        IPSubnet v4 = createIPv4Network("IPN kind", "10.7.0.0", 24);
        assertTrue(manager.isIPv4Network(v4));
        assertFalse(manager.isIPv6Network(v4));
        // A network is not counted as a subnet even when it holds IPv4 addresses.
        assertFalse(manager.isIPv4Subnet(v4));
        assertFalse(manager.isIPv6Subnet(manager.makeIPv6Network()));
        // A domain made by createDomain is not a global domain.
        assertFalse(manager.isGlobalIPAddressDomain(IPAddressManagerJobsTest.createDomain("IPN kind domain")));
    }

    @Test
    void findsNetworksOrSubnetsOfOneVersion() throws Exception {
        IPSubnet v4 = createIPv4Network("IPN versions", "10.8.0.0", 24);
        // Leaves two IPv4 /25 subnets under the /24 network.
        manager.partition(v4, 25, 2);
        IPSubnet v6 = manager.makeIPv6Network();
        v6.setId("IPN versions v6");
        // The IPv6 network shares the IPv4 name but has its own id, and reuses the IPv4
        // specification because createIPv6Network sets none.
        v6.setName("IPN versions");
        v6.setSpecification(v4.getSpecification());
        v6.getAddressRange().setLowerValue("2001:db8:8::");
        v6.setPrefixLength(48);
        manager.createIPNetworks(Collections.singletonList(v6));
        commitAndBegin();
        // Counts: 1 IPv4 network, 2 IPv4 subnets, and 3 with the extended IPv4 criteria, which
        // take in the network and its subnets together.
        assertEquals(1, find(manager.makeIPv4NetworkSearchCriteria(), "IPN versions").size());
        assertEquals(2, find(manager.makeIPv4SubnetSearchCriteria(), "IPN versions").size());
        assertEquals(3, find(manager.makeExtendedIPSubnetSearchCriteria(IPAddressVersion.IPV4), "IPN versions").size());
        Collection<IPSubnet> found = find(manager.makeIPv6NetworkSearchCriteria(), "IPN versions");
        assertEquals(1, found.size());
        assertEquals(v6.getPrefix(), found.iterator().next().getPrefix());
        // The IPv6 network was never partitioned, so no IPv6 subnet has this name.
        assertTrue(find(manager.makeIPv6SubnetSearchCriteria(), "IPN versions").isEmpty());
    }

    @Test
    void updatesIPNetworks() throws Exception {
        IPSubnet network = createIPv4Network("IPN update", "10.9.0.0", 24);
        commitAndBegin();
        network = findNetworks("IPN update").iterator().next();
        network.setDescription("core");
        manager.updateIPNetworks(Collections.singletonList(network));
        assertNoErrors();
        commitAndBegin();
        assertEquals("core", findNetworks("IPN update").iterator().next().getDescription());
    }

    @Test
    void deletesIPNetworks() throws Exception {
        createIPv4Network("IPN delete", "10.10.0.0", 24);
        commitAndBegin();
        manager.deleteIPNetworks(findNetworks("IPN delete"));
        assertNoErrors();
        commitAndBegin();
        assertTrue(findNetworks("IPN delete").isEmpty());
    }

    @Test
    void deletesOnlyTheNetworkARequestItemNamesById() throws Exception {
        createIPv4Network("IPN delete by id", "10.12.0.0", 24);
        createIPv4Network("IPN delete by id kept", "10.13.0.0", 24);
        commitAndBegin();
        IPSubnetType item = networkRequest("IPV4");
        item.setId("IPN delete by id");
        // The kept network's name begins with the deleted one's id, so this shows that the id must
        // match exactly.
        delegate().deleteEntity(Arrays.asList(item));
        commitAndBegin();
        assertTrue(findNetworks("IPN delete by id").isEmpty());
        assertEquals(1, findNetworks("IPN delete by id kept").size());
    }

    @Test
    void deletesOnlyTheIPv6NetworkARequestItemNamesById() throws Exception {
        createIPv6Network("IPN v6 delete by id", "2001:db8:12::");
        createIPv6Network("IPN v6 delete by id kept", "2001:db8:13::");
        commitAndBegin();
        IPSubnetType item = networkRequest("IPV6");
        item.setId("IPN v6 delete by id");
        delegate().deleteEntity(Arrays.asList(item));
        commitAndBegin();
        assertTrue(find(manager.makeIPv6NetworkSearchCriteria(), "IPN v6 delete by id").isEmpty());
        assertEquals(1, find(manager.makeIPv6NetworkSearchCriteria(), "IPN v6 delete by id kept").size());
    }

    @Test
    void deletesNoSubnetInABatchThatStartsWithANetwork() throws Exception {
        createIPv6Network("IPN v6 batch", "2001:db8:16::");
        IPSubnet parent = createIPv6Network("IPN v6 batch parent", "2001:db8:17::");
        // Splitting the /48 at prefix 49 gives two halves; the first gets an id the request below
        // names.
        manager.partition(parent, 49, 2).iterator().next().setId("IPN v6 batch subnet");
        commitAndBegin();
        IPSubnetType network = networkRequest("IPV6");
        network.setId("IPN v6 batch");
        // This item has no version and no network flag, unlike the network item before it.
        IPSubnetType subnet = IPSubnetType.Factory.newInstance();
        subnet.setId("IPN v6 batch subnet");
        delegate().deleteEntity(Arrays.asList(network, subnet));
        commitAndBegin();
        assertTrue(find(manager.makeIPv6NetworkSearchCriteria(), "IPN v6 batch").isEmpty());
        // The parent still has both halves, so the subnet item that follows a network item in the
        // batch deleted nothing.
        assertEquals(2, manager.getChildSubnetsSize(find(manager.makeIPv6NetworkSearchCriteria(), "IPN v6 batch parent").iterator().next()));
    }

    @Test
    void getsANetworkARequestNamesByName() throws Exception {
        createIPv4Network("IPN get", "10.14.0.0", 24);
        commitAndBegin();
        IPSubnetType item = networkRequest("IPV4");
        item.setName("IPN get");
        assertEquals(1, delegate().getEntity(item).size());
    }

    @Test
    void updatesOnlyTheDescriptionARequestGives() throws Exception {
        IPSubnet network = createIPv6Network("IPN describe", "2001:db8:15::");
        // The flag is set before the update so that the check below shows the update left it as it
        // was.
        network.setAllowHostAtSubnetBoundaries(true);
        commitAndBegin();
        IPSubnetType request = IPSubnetType.Factory.newInstance();
        request.setIpAddressVersion("IPV6");
        // Only the description is given, so it is the only field this request changes.
        request.setDescription("edge");
        // Criteria with no item match every IPv6 network; the test's transaction is rolled back.
        IPAddressSearchCriteriaType criteria = IPAddressSearchCriteriaType.Factory.newInstance();
        criteria.setIpAddressVersion("IPV6");
        criteria.setIsIPNetwork(true);
        // Every IPv6 network matching the criteria is given the request's values, and the updated
        // entities are returned.
        List<?> updated = delegate().updateEntity(request, criteria);
        network = find(manager.makeIPv6NetworkSearchCriteria(), "IPN describe").iterator().next();
        assertTrue(updated.contains(network));
        assertEquals("edge", network.getDescription());
        assertTrue(network.getAllowHostAtSubnetBoundaries());
    }

    @Test
    void searchesIPv6NetworksWhenTheCriteriaGiveNoVersion() throws Exception {
        IPSubnet v6 = createIPv6Network("IPN no version", "2001:db8:14::");
        commitAndBegin();
        IPAddressSearchCriteriaType criteria = IPAddressSearchCriteriaType.Factory.newInstance();
        // No address version is set, yet the IPv6 network is found.
        criteria.setIsIPNetwork(true);
        assertTrue(delegate().findEntity(criteria).contains(v6));
    }

    @Test
    void listsTheAddressesInsideANetwork() throws Exception {
        IPSubnet network = IPAddressManagerJobsTest.createNetwork("IPN addresses", "198.51.100.0");
        IPSubnet subnet = null;
        for (IPSubnet child : manager.getChildSubnets(network)) {
            subnet = "198.51.100.0/25".equals(child.getPrefix()) ? child : subnet;
        }
        for (String address : new String[]{"198.51.100.5", "198.51.100.200", "198.51.101.1"}) {
            IPv4Address stored = IPAddressManagerJobsTest.store("IPN addresses", address);
            stored.setIpAddressDomainName("IPN addresses domain");
            stored.setParentBlock(address.endsWith(".5") ? subnet : null);
        }
        // This address gets no domain name.
        IPAddressManagerJobsTest.store("IPN addresses", "198.51.100.6");
        commitAndBegin();
        assertEquals(2, manager.getIPAddresses(network).size());
        // Only .5 has the subnet as its parent block.
        assertEquals(1, manager.getChildIPAddresses(subnet).size());
        assertEquals(1, manager.getChildIPAddressSize(subnet));
        assertEquals("198.51.100.5", manager.getChildIPAddressesByRange(subnet).iterator().next().getAddress());
        assertNoErrors();
    }

    @Test
    void joinsSubnetsAndRefusesABadPartition() throws Exception {
        IPSubnet network = createIPv4Network("IPN join", "10.11.0.0", 24);
        List<IPSubnet> quarters = new ArrayList<IPSubnet>(manager.partition(network, 26, 4));
        IPSubnet half = manager.join(quarters.get(0), 25);
        assertEquals("10.11.0.0/25", half.getPrefix());
        commitAndBegin();
        List<String> prefixes = new ArrayList<String>();
        for (IPSubnet child : manager.getChildSubnets(findNetworks("IPN join").iterator().next())) {
            prefixes.add(child.getPrefix());
        }
        Collections.sort(prefixes);
        // Sorting fixes the order; the other two quarters remain /26 beside the new half.
        assertEquals(List.of("10.11.0.0/25", "10.11.0.128/26", "10.11.0.192/26"), prefixes);
        // Partitioning a /25 to the shorter prefix 24 is refused with a ValidationException.
        assertThrows(ValidationException.class, () -> manager.partition(half, 24, 2));
    }
}
