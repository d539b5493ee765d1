package oracle.communications.inventory.api.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.IPAddressSpecification;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPSubnetSpecification;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.networkaddress.NetworkAddressDomainManager;
import oracle.communications.inventory.api.ip.impl.IPv4AddressUtils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of IPAddressManager, run through the IPv4 address manager as a caller runs them. */
class IPAddressManagerJobsTest extends JobTestSupport {

    private final IPAddressManager<IPv4Address> manager = PersistenceHelper.makeIPv4AddressManager();

    /** The address specification that the IP address managers look up by name. */
    static void systemSpecification(String name) throws Exception {
        if (PersistenceHelper.makeFinder().findByName(IPAddressSpecification.class, name).isEmpty()) {
            createSpecification(IPAddressSpecification.class, name);
        }
    }

    /** Stores an address directly: the create job itself fails on H2 (see the report). */
    static IPv4Address store(String name, String address) throws Exception {
        systemSpecification("IPv4Address");
        IPv4Address ipAddress = PersistenceHelper.makeIPv4AddressManager().makeIPv4Address();
        ipAddress.setId(name + " " + address);
        ipAddress.setName(name);
        ipAddress.setAddress(address);
        ipAddress.setNumericAddress(BigInteger.valueOf(IPv4AddressUtils.getComparableAddress(address)));
        return PersistenceHelper.makePersistenceManager().createEntity(ipAddress);
    }

    /** An IPv4 network of prefix length 24 holding the address, in a new IP address domain, split in two subnets. */
    static IPSubnet createNetwork(String name, String address) throws Exception {
        IPNetworkManager networkManager = PersistenceHelper.makeIPNetworkManager();
        IPSubnet network = networkManager.makeIPv4Network();
        network.setId(name + " network");
        network.setName(name + " network");
        network.setSpecification(createSpecification(IPSubnetSpecification.class, name + " network spec"));
        network.setIpAddressDomain(createDomain(name + " domain"));
        network.getAddressRange().setLowerValue(address);
        network.setPrefixLength(24);
        network = networkManager.createIPNetworks(Collections.singletonList(network)).iterator().next();
        networkManager.partition(network, 25, 2);
        return network;
    }

    static NetworkAddressDomain createDomain(String name) throws Exception {
        NetworkAddressDomainSpec spec = createSpecification(NetworkAddressDomainSpec.class, name + " spec");
        spec.setNetworkAddressType(NetworkAddressType.IP_ADDRESS);
        NetworkAddressDomain domain = PersistenceHelper.makeEntity(NetworkAddressDomain.class);
        domain.setName(name);
        domain.setSpecification(spec);
        NetworkAddressDomainManager domainManager = (NetworkAddressDomainManager) PersistenceHelper
                .getManagerType(NetworkAddressDomain.class).getDeclaredConstructor().newInstance();
        return domainManager.createNetworkAddressDomains(Collections.singletonList(domain)).iterator().next();
    }

    @Test
    void findsIPAddressesByCriteriaAndRange() throws Exception {
        IPSubnet network = createNetwork("IPA find", "192.0.2.0");
        IPSubnet subnet = PersistenceHelper.makeIPNetworkManager().getChildSubnets(network).iterator().next();
        store("IPA find", "192.0.2.11").setParentBlock(subnet);
        store("IPA find", "192.0.2.12").setParentBlock(subnet);
        commitAndBegin();
        IPAddressSearchCriteria criteria = manager.makeIPAddressSearchCriteria(IPAddressVersion.IPV4);
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("IPA find");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        assertEquals(2, manager.findIPAddresses(criteria).size());
        BigInteger first = BigInteger.valueOf(IPv4AddressUtils.getComparableAddress("192.0.2.11"));
        Collection<IPv4Address> inRange = manager.findIPAddressesByRange(first, first, network.getIpAddressDomain());
        assertNoErrors();
        assertEquals(1, inRange.size());
        assertEquals("192.0.2.11", inRange.iterator().next().getAddress());
    }

    @Test
    void createsIPAddressesOverARange() throws Exception {
        IPSubnet network = createNetwork("IPA range", "198.51.100.0");
        systemSpecification("IPv4Address");
        IPv4Address template = PersistenceHelper.makeIPv4AddressManager().makeIPv4Address();
        template.setIpAddressDomainName(network.getIpAddressDomain().getName());
        template.setAddress("198.51.100.10");
        manager.createRangeIPAddresses("198.51.100.10", "198.51.100.12", template);
        assertNoErrors();
        commitAndBegin();
        Collection<IPv4Address> created = manager.findIPAddressesByRange(BigInteger.ZERO,
                BigInteger.valueOf(IPv4AddressUtils.getComparableAddress("198.51.100.255")), network.getIpAddressDomain());
        assertEquals(3, created.size());
        for (IPv4Address address : created) {
            assertEquals("198.51.100.0", address.getParentBlock().getAddressRange().getLowerValue());
        }
    }
}
