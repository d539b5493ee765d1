/*
 * Runs the IPv6 address manager as a caller would. One test makes an address of the "IPv6Address"
 * specification and stores an IPv4 address under the same name. It then searches by name with IPv6
 * search criteria, and only the IPv6 address may come back. The other test stores two addresses
 * that share a name but not an id. It deletes one through the entity delegate by id alone. In both
 * tests, commitAndBegin separates the writes from the reads that check them.
 */
package oracle.communications.inventory.api.ip;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.math.BigInteger;
import java.util.Arrays;
import java.util.Collection;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.delegate.EntityDelegate;
import oracle.communications.inventory.api.delegate.EntityDelegateFactory;
import oracle.communications.inventory.api.entity.IPv6Address;
import oracle.communications.inventory.xmlbeans.IPv6AddressType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The job of IPv6AddressManager, run as a caller runs it. */
class IPv6AddressManagerJobsTest extends JobTestSupport {

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
     * its own manager.
     */
    private final IPv6AddressManager manager = PersistenceHelper.makeIPv6AddressManager();

    @Test
    void makesIPv6AddressesAndIPv6SearchCriteria() throws Exception {
        // The specification must exist before makeIPv6Address, because the assertion that follows
        // expects the new address to carry it by name.
        IPAddressManagerJobsTest.systemSpecification("IPv6Address");
        IPv6Address address = manager.makeIPv6Address();
        assertEquals("IPv6Address", address.getSpecification().getName());
        address.setId("IPv6 make");
        address.setName("IPv6 make");
        address.setAddress("2001:db8::1");
        // Gives the same 128-bit value as 2001:db8::1, written as 32 hex digits: 2001, 0db8, then
        // zeros, then a final 1.
        address.setNumericAddress(new BigInteger("20010db8000000000000000000000001", 16));
        PersistenceHelper.makePersistenceManager().createEntity(address);
        // Stores an IPv4 address with the same name. A result count of one then shows that the
        // IPv6 search leaves addresses of the other family out.
        IPAddressManagerJobsTest.store("IPv6 make", "192.0.2.51");
        commitAndBegin();
        IPv6AddressSearchCriteria criteria = manager.makeIPv6AddressSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("IPv6 make");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        // The search runs after the commit, so it reads stored rows rather than objects that are
        // only pending in the session.
        Collection<IPv6Address> found = manager.findIPAddresses(criteria);
        assertNoErrors();
        assertEquals(1, found.size());
        assertEquals("2001:db8::1", found.iterator().next().getAddress());
    }

    @Test
    void deletesOnlyTheAddressARequestItemNamesById() throws Exception {
        IPAddressManagerJobsTest.systemSpecification("IPv6Address");
        // Both addresses get the name "IPv6 delete by id" but different ids, so a delete that
        // matched by name would remove both.
        for (int i = 1; i <= 2; i++) {
            IPv6Address address = manager.makeIPv6Address();
            address.setId("IPv6 delete by id " + i);
            address.setName("IPv6 delete by id");
            // For i = 1 this gives 2001:db8::71, and the numeric value below ends in hex 071, so
            // text and number stay consistent.
            address.setAddress("2001:db8::7" + i);
            address.setNumericAddress(new BigInteger("20010db800000000000000000000007" + i, 16));
            PersistenceHelper.makePersistenceManager().createEntity(address);
        }
        commitAndBegin();
        // The request item carries only an id, so the delete can only match on that id.
        IPv6AddressType item = IPv6AddressType.Factory.newInstance();
        item.setId("IPv6 delete by id 1");
        ((EntityDelegate) EntityDelegateFactory.getEntityDelegate(IPv6AddressType.class)).deleteEntity(Arrays.asList(item));
        commitAndBegin();
        // One address is left under the shared name, so only the one with id "IPv6 delete by id 1"
        // was removed.
        assertEquals(1, PersistenceHelper.makeFinder().findByName(IPv6Address.class, "IPv6 delete by id").size());
    }
}
