package oracle.communications.inventory.api.networkaddress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPSubnetSpecification;
import oracle.communications.inventory.api.entity.NetworkAddressBlock;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.ip.IPNetworkManager;
import oracle.communications.inventory.api.ip.impl.IPv4AddressUtils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of NetworkAddressBlockManager, run through the IP network manager (the block manager
 * of IP subnets) as a caller runs them.
 */
class NetworkAddressBlockManagerJobsTest extends JobTestSupport {

    private final IPNetworkManager manager = PersistenceHelper.makeIPNetworkManager();

    /**
     * The name serves as both id and name. Lower and upper values are equal and the prefix is 32,
     * so the block spans exactly one address. The block is created as a one-element list and the
     * first element of the result is returned.
     */
    private IPSubnet createBlock(String name, String lower) throws Exception {
        IPSubnet block = manager.makeNetworkAddressBlock(IPSubnet.class);
        block.setId(name);
        block.setName(name);
        block.setAddressVersion(IPAddressVersion.IPV4);
        block.setSpecification(createSpecification(IPSubnetSpecification.class, name + " spec"));
        block.getAddressRange().setLowerValue(lower);
        block.getAddressRange().setUpperValue(lower);
        block.setPrefixLength(32);
        return manager.createNetworkAddressBlocks(Collections.singletonList(block)).iterator().next();
    }

    @Test
    void createsNetworkAddressBlocks() throws Exception {
        IPSubnet block = createBlock("NAB create", "198.51.100.1");
        assertNoErrors();
        // Checked straight after creation, with no commitAndBegin in between.
        assertTrue(PersistenceHelper.makePersistenceManager().getPersistenceManager().contains(block));
    }

    @Test
    void findsNetworkAddressBlocks() throws Exception {
        createBlock("NAB find", "198.51.100.2");
        commitAndBegin();
        NetworkAddressBlockSearchCriteria criteria = manager.makeNetworkAddressBlockSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        // An exact match, so only the block named "NAB find" is returned.
        name.setValue("NAB find");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        Collection<IPSubnet> found = manager.findNetworkAddressBlocks(criteria);
        assertNoErrors();
        assertEquals(1, found.size());
        assertEquals("198.51.100.2", found.iterator().next().getAddressRange().getLowerValue());
    }

    @Test
    void findsTheBlocksOfADomain() throws Exception {
        NetworkAddressDomain domain = createDomain("NAB domain");
        // The domain is set on each block returned by createBlock after that block was created.
        createBlock("NAB in domain 1", "198.51.100.3").setIpAddressDomain(domain);
        createBlock("NAB in domain 2", "198.51.100.4").setIpAddressDomain(domain);
        createBlock("NAB outside", "198.51.100.5");
        commitAndBegin();
        Collection<NetworkAddressBlock> found = manager.findNetworkAddressDomainAssociatedNABlocks(domain);
        assertEquals(2, found.size());
        // "NAB outside" has no domain, so the count of two excludes it.
        assertTrue(found.stream().allMatch(b -> b.getName().startsWith("NAB in domain")));
    }

    @Test
    void updatesNetworkAddressBlocks() throws Exception {
        createBlock("NAB update", "198.51.100.6");
        createBlock("NAB update 2", "198.51.100.7");
        commitAndBegin();
        // The trailing % makes this a prefix search that finds both "NAB update" and "NAB update
        // 2".
        Collection<IPSubnet> blocks = findByName("NAB update%");
        blocks.forEach(b -> b.setDescription("edge " + b.getAddressRange().getLowerValue()));
        manager.updateNetworkAddressBlocks(blocks);
        assertNoErrors();
        commitAndBegin();
        assertTrue(findByName("NAB update%").stream().allMatch(b -> ("edge " + b.getAddressRange().getLowerValue()).equals(b.getDescription())));
    }

    @Test
    void deletesNetworkAddressBlocks() throws Exception {
        createBlock("NAB delete", "198.51.100.8");
        createBlock("NAB delete kept", "198.51.100.9");
        commitAndBegin();
        // An exact-name search, so "NAB delete kept" is not deleted even though it shares the
        // prefix.
        manager.deleteNetworkAddressBlocks(findByName("NAB delete"));
        assertNoErrors();
        commitAndBegin();
        assertTrue(findByName("NAB delete").isEmpty());
        assertEquals(1, findByName("NAB delete kept").size());
    }

    @Test
    void adjustsTheBlocksOfADomainThatIsRenamedOrDeleted() throws Exception {
        NetworkAddressDomain domain = createDomain("NAB hook");
        // Unlike createBlock, this is a /24 network made through createIPNetworks with only its
        // lower value set, so the address below can fall inside it.
        IPSubnet network = manager.makeIPv4Network();
        network.setId("NAB hook block");
        network.setName("NAB hook block");
        network.setSpecification(createSpecification(IPSubnetSpecification.class, "NAB hook block spec"));
        network.setIpAddressDomain(domain);
        network.getAddressRange().setLowerValue("198.51.100.0");
        network.setPrefixLength(24);
        manager.createIPNetworks(Collections.singletonList(network));
        IPv4Address address = PersistenceHelper.makeEntity(IPv4Address.class);
        address.setId("NAB hook address");
        address.setName("NAB hook address");
        address.setAddress("198.51.100.10");
        // The numeric form comes from getComparableAddress and is wrapped in a BigInteger.
        address.setNumericAddress(BigInteger.valueOf(IPv4AddressUtils.getComparableAddress("198.51.100.10")));
        // The address refers to its domain only by the name string, so the rename below tests
        // whether the block still finds the address afterwards.
        address.setIpAddressDomainName("NAB hook");
        PersistenceHelper.makePersistenceManager().createEntity(address);
        commitAndBegin();
        // The domain manager is built through the no-argument constructor of the type that
        // getManagerType returns for NetworkAddressDomain.
        NetworkAddressDomainManager domains = (NetworkAddressDomainManager) PersistenceHelper
                .getManagerType(NetworkAddressDomain.class).getDeclaredConstructor().newInstance();
        // The domain is fetched again by name after the commit, and the rename is applied to that
        // fetched copy.
        domain = domains.findNetworkAddressDomains(domainCriteria(domains, "NAB hook")).iterator().next();
        domain.setName("NAB hook renamed");
        domains.updateNetworkAddressDomains(Collections.singletonList(domain));
        assertNoErrors();
        commitAndBegin();
        IPSubnet block = findByName("NAB hook block").iterator().next();
        // The address, recorded under the old domain name, is still returned for the block after
        // the rename.
        assertEquals("NAB hook address", manager.getIPAddresses(block).iterator().next().getName());
        domains.deleteNetworkAddressDomains(domains.findNetworkAddressDomains(domainCriteria(domains, "NAB hook renamed")));
        assertNoErrors();
        commitAndBegin();
        // Deleting the domain keeps the block but leaves it with no domain.
        assertNull(findByName("NAB hook block").iterator().next().getIpAddressDomain());
    }

    private Collection<IPSubnet> findByName(String name) throws Exception {
        NetworkAddressBlockSearchCriteria criteria = manager.makeNetworkAddressBlockSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        // Every % is stripped from the value, not only a trailing one; for example, "NAB update%"
        // becomes "NAB update" with BEGINS_WITH.
        item.setValue(name.replace("%", ""));
        item.setOperator(name.endsWith("%") ? CriteriaOperator.BEGINS_WITH : CriteriaOperator.EQUALS);
        criteria.setName(item);
        return manager.findNetworkAddressBlocks(criteria);
    }

    private NetworkAddressDomain createDomain(String name) throws Exception {
        NetworkAddressDomainSpec spec = createSpecification(NetworkAddressDomainSpec.class, name + " spec");
        spec.setNetworkAddressType(NetworkAddressType.IP_ADDRESS);
        NetworkAddressDomain domain = PersistenceHelper.makeEntity(NetworkAddressDomain.class);
        domain.setName(name);
        domain.setSpecification(spec);
        // The entity returned by createEntity is what callers receive and attach to blocks.
        return PersistenceHelper.makePersistenceManager().createEntity(domain);
    }

    /**
     * Builds an exact-name domain search; it is static because it needs only the manager it is
     * given.
     */
    private static NetworkAddressDomainSearchCriteria domainCriteria(NetworkAddressDomainManager domains, String name) {
        NetworkAddressDomainSearchCriteria criteria = domains.makeNetworkAddressDomainSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        return criteria;
    }
}
