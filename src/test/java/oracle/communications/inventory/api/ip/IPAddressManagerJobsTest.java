/*
 * Tests the IPv4 address manager through its generic address interface: finding addresses by name,
 * by the IP address domain of their subnet and by numeric range; creating addresses over a range;
 * refusing ranges that are backwards or outside every subnet; updating and deleting addresses; and
 * recalling expired transitional assignments. Addresses are stored directly, and networks are
 * split into two /25 subnets, by the static helpers, which the other IP test classes also call.
 * Errors are checked by matching text in the feedback provider's error list, which is reset
 * between checks that must not see earlier errors.
 */
package oracle.communications.inventory.api.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.IPAddressAssignment;
import oracle.communications.inventory.api.entity.IPAddressSpecification;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPSubnetSpecification;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.networkaddress.NetworkAddressDomainManager;
import oracle.communications.inventory.api.ip.impl.IPv4AddressUtils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of IPAddressManager, run through the IPv4 address manager as a caller runs them. */
class IPAddressManagerJobsTest extends JobTestSupport {

    /**
     * Typed as the generic IPAddressManager of IPv4Address, so the tests call the interface
     * methods shared by both address versions.
     */
    private final IPAddressManager<IPv4Address> manager = PersistenceHelper.makeIPv4AddressManager();

    /** The address specification that the IP address managers look up by name. */
    static void systemSpecification(String name) throws Exception {
        // Creates the specification only when none of that name exists, so every test and test
        // class can call this repeatedly without making duplicates.
        if (PersistenceHelper.makeFinder().findByName(IPAddressSpecification.class, name).isEmpty()) {
            createSpecification(IPAddressSpecification.class, name);
        }
    }

    /** Stores an address directly, without the manager's create. */
    static IPv4Address store(String name, String address) throws Exception {
        systemSpecification("IPv4Address");
        IPv4Address ipAddress = PersistenceHelper.makeIPv4AddressManager().makeIPv4Address();
        ipAddress.setId(name + " " + address);
        ipAddress.setName(name);
        ipAddress.setAddress(address);
        // The numeric form is what findIPAddressesByRange compares against, so an address stored
        // without it would not be found by range.
        ipAddress.setNumericAddress(BigInteger.valueOf(IPv4AddressUtils.getComparableAddress(address)));
        // The entity is persisted without a parent subnet or domain name; callers set these on the
        // returned entity when a test needs them.
        return PersistenceHelper.makePersistenceManager().createEntity(ipAddress);
    }

    /**
     * An IPv4 network of prefix length 24 holding the address, in a new IP address domain, split in
     * two subnets, which are made active here.
     */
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
        for (IPSubnet subnet : networkManager.partition(network, 25, 2)) {
            subnet.setObjectState(ObjectState.ACTIVE);
        }
        // The parent network is returned, not its halves; callers reach the halves through
        // getChildSubnets.
        return network;
    }

    /**
     * Creates a domain named as given, with a specification of that name plus " spec" whose
     * address type is IP_ADDRESS. Its manager is built by reflection from the manager type
     * registered for NetworkAddressDomain, through its no-argument constructor. The first entity
     * of the created collection is returned.
     */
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
        // Whichever child comes first is used; both stored addresses go into that same subnet.
        IPSubnet subnet = PersistenceHelper.makeIPNetworkManager().getChildSubnets(network).iterator().next();
        store("IPA find", "192.0.2.11").setParentBlock(subnet);
        store("IPA find", "192.0.2.12").setParentBlock(subnet);
        commitAndBegin();
        IPAddressSearchCriteria criteria = manager.makeIPAddressSearchCriteria(IPAddressVersion.IPV4);
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("IPA find");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        // Both stored addresses carry the name "IPA find", so an EQUALS match on that name returns
        // exactly these two.
        assertEquals(2, manager.findIPAddresses(criteria).size());
        // The extended criteria select addresses through the criteria of their subnets; here that
        // is the domain name "IPA find domain" that createNetwork derived from "IPA find".
        ExtendedIPAddressSearchCriteria inDomain = manager.makeExtendedIPAddressSearchCriteria(IPAddressVersion.IPV4);
        IPSubnetSearchCriteria subnets = PersistenceHelper.makeIPNetworkManager().makeIPv4SubnetSearchCriteria();
        CriteriaItem domain = subnets.makeCriteriaItem();
        domain.setValue("IPA find domain");
        domain.setOperator(CriteriaOperator.EQUALS);
        subnets.setIPAddressDomainName(domain);
        inDomain.setSubnetSearchCriteria(subnets);
        assertEquals(2, manager.findIPAddresses(inDomain).size());
        BigInteger first = BigInteger.valueOf(IPv4AddressUtils.getComparableAddress("192.0.2.11"));
        Collection<IPv4Address> inRange = manager.findIPAddressesByRange(first, first, network.getIpAddressDomain());
        assertNoErrors();
        assertEquals(1, inRange.size());
        assertEquals("192.0.2.11", inRange.iterator().next().getAddress());
    }

    /**
     * The template carries a name and a domain name but no address; createRangeIPAddresses
     * supplies each address. The name is the network's, e.g. "IPA bad range network", which
     * refusesARangeOutsideEverySubnetOrBackwards searches for afterwards.
     */
    private IPv4Address template(IPSubnet network) throws Exception {
        systemSpecification("IPv4Address");
        IPv4Address template = PersistenceHelper.makeIPv4AddressManager().makeIPv4Address();
        template.setName(network.getName());
        template.setIpAddressDomainName(network.getIpAddressDomain().getName());
        return template;
    }

    /**
     * Results are copied into a list so that tests can index them with get and subList.
     */
    private List<IPv4Address> findByName(String name) throws Exception {
        IPAddressSearchCriteria criteria = manager.makeIPAddressSearchCriteria(IPAddressVersion.IPV4);
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        return new java.util.ArrayList<IPv4Address>(manager.findIPAddresses(criteria));
    }

    @Test
    void createsIPAddressesOverARange() throws Exception {
        IPSubnet network = createNetwork("IPA range", "192.0.3.0");
        // The range is inclusive, so .10, .11 and .12 give the three addresses counted below.
        manager.createRangeIPAddresses("192.0.3.10", "192.0.3.12", template(network));
        assertNoErrors();
        commitAndBegin();
        // This overload takes the bounds as text and the domain by name.
        Collection<IPv4Address> created = manager.findIPAddressesByRange("192.0.3.0", "192.0.3.255", "IPA range domain");
        assertEquals(3, created.size());
        for (IPv4Address address : created) {
            // All three lie within 0–127, the lower /25 half, so each is given that subnet as its
            // parent.
            assertEquals("192.0.3.0/25", address.getParentBlock().getPrefix());
        }
    }

    @Test
    void refusesARangeOutsideEverySubnetOrBackwards() throws Exception {
        IPSubnet network = createNetwork("IPA bad range", "192.0.4.0");
        manager.createRangeIPAddresses("192.0.5.1", "192.0.5.2", template(network));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString()
                .contains("no parent subnet (192.0.5.1, IPA bad range domain)"));
        // Resetting clears the first error, so the next check sees only what the backwards range
        // reports.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // The lower bound is above the upper bound.
        manager.createRangeIPAddresses("192.0.4.9", "192.0.4.8", template(network));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("invalid IP address range"));
        // Neither refused call left an address carrying the template's name.
        assertTrue(findByName("IPA bad range network").isEmpty());
    }

    @Test
    void updatesIPAddressesButNotTheirAddress() throws Exception {
        store("IPA update", "192.0.2.21");
        commitAndBegin();
        // Only one address has this name, so the first result is the one stored.
        IPv4Address address = findByName("IPA update").get(0);
        address.setDescription("gateway");
        manager.updateIPAddresses(Collections.singletonList(address));
        assertNoErrors();
        commitAndBegin();
        address = findByName("IPA update").get(0);
        assertEquals("gateway", address.getDescription());
        // Changing the address value itself is refused, with the error "IP address modified",
        // while the description change above was kept.
        address.setAddress("192.0.2.22");
        manager.updateIPAddresses(Collections.singletonList(address));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("IP address modified"));
    }

    @Test
    void deletesIPAddresses() throws Exception {
        store("IPA delete", "192.0.2.31");
        store("IPA delete", "192.0.2.32");
        commitAndBegin();
        List<IPv4Address> found = findByName("IPA delete");
        // Deletes one of the two; which one depends on the order the finder returns them in.
        manager.deleteIPAddresses(found.subList(0, 1));
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, findByName("IPA delete").size());
    }

    @Test
    void recallsExpiredTransitionalAssignments() throws Exception {
        IPv4Address address = store("IPA recall", "192.0.2.61");
        Service service = PersistenceHelper.makeEntity(Service.class);
        service.setId("IPA recall service");
        service.setName("IPA recall service");
        service.setSpecification(createSpecification(ServiceSpecification.class, "IPA recall service spec"));
        PersistenceHelper.makePersistenceManager().createEntity(service);
        IPAddressAssignment assignment = PersistenceHelper.makeEntity(IPAddressAssignment.class);
        assignment.setConsumer(service);
        assignment.setResource(address);
        // A transitional assignment whose expiry lies a minute in the past is the kind
        // recallIPResources turns to unassigned.
        assignment.setAdminState(AssignmentState.TRANSITIONAL);
        assignment.setStateExpiry(new Date(System.currentTimeMillis() - 60000));
        PersistenceHelper.makePersistenceManager().createEntity(assignment);
        commitAndBegin();
        // The recall is the timer's work: it runs in its own transaction.
        PersistenceHelper.makePersistenceManager().getTransaction().commit();
        manager.recallIPResources();
        PersistenceHelper.makePersistenceManager().getTransaction().begin();
        Finder finder = PersistenceHelper.makeFinder();
        finder.setResultClass(IPAddressAssignment.class);
        // Reads the assignment back by its consumer, bound to the service created above.
        finder.setJPQLFilter("o.serviceConsumer = :pService");
        finder.setParameters(new String[]{"pService"}, new Object[]{service});
        assertEquals(AssignmentState.UNASSIGNED, ((IPAddressAssignment) finder.findMatches().iterator().next()).getAdminState());
    }
}
