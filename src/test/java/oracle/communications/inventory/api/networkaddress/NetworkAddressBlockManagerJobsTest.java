package oracle.communications.inventory.api.networkaddress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.Collections;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPSubnetSpecification;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of NetworkAddressBlockManager, run through the IP network manager (the block manager
 * of IP subnets) as a caller runs them.
 */
class NetworkAddressBlockManagerJobsTest extends JobTestSupport {

    private final NetworkAddressBlockManager<IPSubnet> manager = PersistenceHelper.makeIPNetworkManager();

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
        assertTrue(PersistenceHelper.makePersistenceManager().getPersistenceManager().contains(block));
    }

    @Test
    void findsNetworkAddressBlocks() throws Exception {
        createBlock("NAB find", "198.51.100.2");
        commitAndBegin();
        NetworkAddressBlockSearchCriteria criteria = manager.makeNetworkAddressBlockSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("NAB find");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        Collection<IPSubnet> found = manager.findNetworkAddressBlocks(criteria);
        assertNoErrors();
        assertEquals(1, found.size());
        assertEquals("198.51.100.2", found.iterator().next().getAddressRange().getLowerValue());
    }

    @Test
    void letsNetworkAddressDomainChangesThroughTheBlockHooks() throws Exception {
        NetworkAddressDomainSpec spec = createSpecification(NetworkAddressDomainSpec.class, "NAB hook spec");
        spec.setNetworkAddressType(NetworkAddressType.IP_ADDRESS);
        NetworkAddressDomain domain = PersistenceHelper.makeEntity(NetworkAddressDomain.class);
        domain.setName("NAB hook");
        domain.setSpecification(spec);
        manager.preProcessNetworkAddressDomainCreate(domain);
        manager.preProcessNetworkAddressDomainUpdate(domain);
        manager.preProcessNetworkAddressDomainDelete(domain);
        assertNoErrors();
        assertTrue(manager.findNetworkAddressDomainAssociatedNABlocks(domain).isEmpty());
    }
}
