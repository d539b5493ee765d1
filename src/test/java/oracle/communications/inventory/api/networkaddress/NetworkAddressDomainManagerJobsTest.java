/*
 * Exercises create, find, update and delete of network address domains through
 * NetworkAddressDomainManager and its own search criteria. Each test makes domains with create,
 * which also creates a FLOW_IDENTIFIER specification named after the domain. It commits, then
 * reads the domains back by exact name with findByName. The rename test also expects a
 * ValidationException when a second domain is given a name that is already in use.
 */
package oracle.communications.inventory.api.networkaddress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collection;
import java.util.Collections;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of NetworkAddressDomainManager, each run as a caller runs it. */
class NetworkAddressDomainManagerJobsTest extends JobTestSupport {

    /** PersistenceHelper has no makeNetworkAddressDomainManager(): the manager registered for the entity. */
    private final NetworkAddressDomainManager manager = manager();

    private static NetworkAddressDomainManager manager() {
        try {
            return (NetworkAddressDomainManager) PersistenceHelper.getManagerType(NetworkAddressDomain.class)
                    .getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            // A missing or inaccessible constructor surfaces here while the test instance is
            // built, so every test in the class fails.
            throw new IllegalStateException(e);
        }
    }

    /**
     * Neither commits nor checks feedback; each caller does one or both as the test needs. Returns
     * the first element of the manager's result.
     */
    private NetworkAddressDomain create(String name) throws Exception {
        NetworkAddressDomainSpec spec = createSpecification(NetworkAddressDomainSpec.class, name + " spec");
        spec.setNetworkAddressType(NetworkAddressType.FLOW_IDENTIFIER);
        NetworkAddressDomain domain = manager.makeNetworkAddressDomain();
        domain.setName(name);
        domain.setSpecification(spec);
        return manager.createNetworkAddressDomains(Collections.singletonList(domain)).iterator().next();
    }

    /**
     * Matches the name with EQUALS and returns every match; the delete test relies on an empty
     * collection when nothing matches.
     */
    private Collection<NetworkAddressDomain> findByName(String name) throws Exception {
        NetworkAddressDomainSearchCriteria criteria = manager.makeNetworkAddressDomainSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        return manager.findNetworkAddressDomains(criteria);
    }

    @Test
    void createsNetworkAddressDomains() throws Exception {
        create("NAD create");
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, findByName("NAD create").size());
        // The specification that create made must be listed among the specifications for its
        // address type.
        assertTrue(manager.findNetworkAddressDomainSpecs(NetworkAddressType.FLOW_IDENTIFIER).stream()
                .anyMatch(s -> "NAD create spec".equals(s.getName())));
    }

    @Test
    void findsNetworkAddressDomains() throws Exception {
        create("NAD find");
        commitAndBegin();
        Collection<NetworkAddressDomain> found = findByName("NAD find");
        assertNoErrors();
        // iterator().next() throws NoSuchElementException if the search found nothing, which fails
        // the test.
        assertEquals("NAD find", found.iterator().next().getName());
    }

    @Test
    void renamesNetworkAddressDomainsToAFreeName() throws Exception {
        create("NAD rename");
        // A second stored domain whose name the rename later tries to take.
        create("NAD taken");
        commitAndBegin();
        NetworkAddressDomain domain = findByName("NAD rename").iterator().next();
        domain.setName("NAD renamed");
        // Renaming to a name no other domain uses must succeed with no feedback errors.
        manager.updateNetworkAddressDomains(Collections.singletonList(domain));
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, findByName("NAD renamed").size());
        NetworkAddressDomain other = findByName("NAD taken").iterator().next();
        // The new name is the one the first domain took above, so the update is expected to throw
        // ValidationException rather than report through the feedback.
        other.setName("NAD renamed");
        assertThrows(ValidationException.class, () -> manager.updateNetworkAddressDomains(Collections.singletonList(other)));
    }

    @Test
    void deletesNetworkAddressDomains() throws Exception {
        create("NAD delete");
        commitAndBegin();
        // The search result is passed straight to the delete; after the commit, the same search
        // must find nothing.
        manager.deleteNetworkAddressDomains(findByName("NAD delete"));
        assertNoErrors();
        commitAndBegin();
        assertTrue(findByName("NAD delete").isEmpty());
    }
}
