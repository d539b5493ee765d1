package oracle.communications.inventory.api.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.Collections;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPSubnetSpecification;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of IPNetworkManager, each run as a caller runs it. */
class IPNetworkManagerJobsTest extends JobTestSupport {

    private final IPNetworkManager manager = PersistenceHelper.makeIPNetworkManager();

    private IPSubnet createIPv4Network(String name, String lower, int prefixLength) throws Exception {
        IPSubnet network = manager.makeIPv4Network();
        network.setId(name);
        network.setName(name);
        network.setSpecification(createSpecification(IPSubnetSpecification.class, name + " spec"));
        network.getAddressRange().setLowerValue(lower);
        network.setPrefixLength(prefixLength);
        return manager.createIPNetworks(Collections.singletonList(network)).iterator().next();
    }

    private Collection<IPSubnet> findNetworks(String name) throws Exception {
        IPSubnetSearchCriteria criteria = manager.makeIPv4NetworkSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        return manager.findNetworkAddressBlocks(criteria);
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
        assertFalse(manager.isIPv4Subnet(v4));
        assertFalse(manager.isIPv6Subnet(manager.makeIPv6Network()));
    }
}
