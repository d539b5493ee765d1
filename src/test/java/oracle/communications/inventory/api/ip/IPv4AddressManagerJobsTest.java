/*
 * Tests the IPv4 address manager's own methods: making an address, which picks up the system
 * specification named "IPv4Address", and finding addresses with its IPv4 search criteria. Another
 * test deletes an address through the XML entity delegate and checks that only the address whose
 * id the request item gives is removed.
 */
package oracle.communications.inventory.api.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Collection;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.delegate.EntityDelegate;
import oracle.communications.inventory.api.delegate.EntityDelegateFactory;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.xmlbeans.IPv4AddressType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The job of IPv4AddressManager, run as a caller runs it. */
class IPv4AddressManagerJobsTest extends JobTestSupport {

    private final IPv4AddressManager manager = PersistenceHelper.makeIPv4AddressManager();

    @Test
    void makesIPv4AddressesAndIPv4SearchCriteria() throws Exception {
        IPAddressManagerJobsTest.systemSpecification("IPv4Address");
        // makeIPv4Address looks up the specification by name, which the line above ensures exists.
        assertEquals("IPv4Address", manager.makeIPv4Address().getSpecification().getName());
        IPAddressManagerJobsTest.store("IPv4 make", "192.0.2.41");
        commitAndBegin();
        IPv4AddressSearchCriteria criteria = manager.makeIPv4AddressSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("IPv4 make");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        Collection<IPv4Address> found = manager.findIPAddresses(criteria);
        assertNoErrors();
        assertEquals(1, found.size());
        assertEquals("192.0.2.41", found.iterator().next().getAddress());
    }

    @Test
    void deletesOnlyTheAddressARequestItemNamesById() throws Exception {
        IPAddressManagerJobsTest.store("IPv4 delete by id", "192.0.2.71");
        IPAddressManagerJobsTest.store("IPv4 delete by id", "192.0.2.72");
        commitAndBegin();
        IPv4AddressType item = IPv4AddressType.Factory.newInstance();
        // store built this id from its name and address, so this names only the first of the two
        // stored addresses.
        item.setId("IPv4 delete by id 192.0.2.71");
        ((EntityDelegate) EntityDelegateFactory.getEntityDelegate(IPv4AddressType.class)).deleteEntity(Arrays.asList(item));
        commitAndBegin();
        // Both shared the name, so exactly one remains.
        assertEquals(1, PersistenceHelper.makeFinder().findByName(IPv4Address.class, "IPv4 delete by id").size());
    }
}
