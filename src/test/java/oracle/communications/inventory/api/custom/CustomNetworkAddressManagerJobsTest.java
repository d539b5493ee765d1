/*
 * Drives custom network addresses through CustomNetworkAddressManager: creation, search,
 * parent-child links, admin state, update, deletion and the completion checks. Every address a
 * test creates shares one specification, made on the first create call and kept in spec, and
 * findBySpec reads addresses back by it. Parent links are read through a Finder query on the
 * relation entity rather than through the manager. Outcomes are checked with assertNoErrors or
 * with FeedbackProviderImpl's static error flag.
 */
package oracle.communications.inventory.api.custom;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomNetworkAddressCustomNetworkAddressRel;
import oracle.communications.inventory.api.entity.CustNetAddrSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of CustomNetworkAddressManager, run as a caller runs them. */
class CustomNetworkAddressManagerJobsTest extends JobTestSupport {

    private final CustomNetworkAddressManager manager = PersistenceHelper.makeCustomNetworkAddressManager();

    /**
     * Null until the first create in a test; it is named after the first id created, for example
     * CNA-spec-CNA-P1 in the parent-child test, and later creates reuse it.
     */
    private CustNetAddrSpecification spec;

    private CustomNetworkAddress create(String id) throws Exception {
        if (spec == null) {
            spec = createSpecification(CustNetAddrSpecification.class, "CNA-spec-" + id);
        }
        CustomNetworkAddress object = manager.makeCustomNetworkAddress();
        object.setId(id);
        object.setName(id);
        object.setSpecification(spec);
        manager.createCustomNetworkAddress(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    /**
     * Filters on the shared specification only, so it returns the addresses made through create.
     */
    private List<CustomNetworkAddress> findBySpec() throws Exception {
        CustomNetworkAddressSearchCriteria criteria = manager.makeCustomNetworkAddressSearchCriteria();
        criteria.setCustomNetworkAddressSpecification(spec);
        return manager.findCustomNetworkAddress(criteria);
    }

    private List<CustomNetworkAddress> parentsOf(CustomNetworkAddress child) {
        List<CustomNetworkAddress> parents = new ArrayList<CustomNetworkAddress>();
        Finder finder = PersistenceHelper.makeFinder();
        // Relations whose to side is the child are collected by their from side, which gives the
        // child's parents.
        for (Object rel : finder.find(CustomNetworkAddressCustomNetworkAddressRel.class, "o.toCustomNetworkAddress = :child", new String[] {"child"}, new Object[] {child})) {
            parents.add(((CustomNetworkAddressCustomNetworkAddressRel) rel).getFromCustomNetworkAddress());
        }
        // The finder is closed after the parents have been copied out of its results.
        finder.close();
        return parents;
    }

    @Test
    void createsCustomNetworkAddresses() throws Exception {
        CustomNetworkAddress object = create("CNA-C1");
        // The specification made by create must be among all the known specifications.
        assertTrue(manager.getAllCustomNetworkAddressSpecifications().contains(spec));
        assertEquals(Arrays.asList(object), findBySpec());
    }

    @Test
    void findsCustomNetworkAddressesByName() throws Exception {
        CustomNetworkAddress object = create("CNA-F1");
        create("CNA-F2");
        CustomNetworkAddressSearchCriteria criteria = manager.makeCustomNetworkAddressSearchCriteria();
        // The name criterion gets only a value, CNA-F1, and no operator; only CNA-F1 may come
        // back, not CNA-F2.
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue("CNA-F1");
        assertEquals(Arrays.asList(object), manager.findCustomNetworkAddress(criteria));
    }

    @Test
    void deletesCustomNetworkAddresses() throws Exception {
        CustomNetworkAddress object = create("CNA-D1");
        manager.deleteCustomNetworkAddress(Arrays.asList(object));
        assertNoErrors();
        // The delete and the search run in the same transaction, with no commitAndBegin between
        // them.
        assertTrue(findBySpec().isEmpty());
    }

    @Test
    void addsAndRemovesChildCustomNetworkAddresses() throws Exception {
        CustomNetworkAddress parent = create("CNA-P1");
        CustomNetworkAddress child = create("CNA-P2");
        manager.addCustomNetworkAddressToCustomNetworkAddress(parent, Arrays.asList(child));
        assertNoErrors();
        assertEquals(Arrays.asList(parent), parentsOf(child));
        // The link is committed first, so the removal works on a stored relation.
        commitAndBegin();
        manager.removeCustomNetworkAddressFromCustomNetworkAddress(parent, Arrays.asList(child));
        assertNoErrors();
        assertTrue(parentsOf(child).isEmpty());
    }

    @Test
    void activatesAndDeactivatesCustomNetworkAddresses() throws Exception {
        CustomNetworkAddress object = create("CNA-A1");
        // create sets no admin state, yet a new address reads INSTALLED; deactivating gives
        // UNAVAILABLE, and activating returns it to INSTALLED.
        assertEquals(InventoryState.INSTALLED, object.getAdminState());
        manager.deActivateCustomNetworkAddresses(Arrays.asList(object));
        assertNoErrors();
        assertEquals(InventoryState.UNAVAILABLE, findBySpec().get(0).getAdminState());
        manager.activateCustomNetworkAddresses(Arrays.asList(object));
        assertNoErrors();
        assertEquals(InventoryState.INSTALLED, findBySpec().get(0).getAdminState());
    }

    @Test
    void updatesCustomNetworkAddresses() throws Exception {
        create("CNA-U1");
        commitAndBegin();
        CustomNetworkAddress stored = findBySpec().get(0);
        stored.setDescription("updated");
        // Validation runs on the same edited list just before the update.
        manager.validatePreUpdateCustomNetworkAddress(Arrays.asList(stored));
        manager.updateCustomNetworkAddress(Arrays.asList(stored));
        assertNoErrors();
        commitAndBegin();
        assertEquals("updated", findBySpec().get(0).getDescription());
    }

    @Test
    void findsTheChildrenOfACustomNetworkAddress() throws Exception {
        CustomNetworkAddress parent = create("CNA-K1");
        CustomNetworkAddress first = create("CNA-K2");
        CustomNetworkAddress second = create("CNA-K3");
        create("CNA-K4");
        manager.addCustomNetworkAddressToCustomNetworkAddress(parent, Arrays.asList(first, second));
        assertNoErrors();
        commitAndBegin();
        CustomNetworkAddressSearchCriteria criteria = manager.makeCustomNetworkAddressSearchCriteria();
        // Searching by parent returns only the linked children K2 and K3: not the unlinked K4, and
        // not the parent itself.
        criteria.setParentCustomNetworkAddress(parent);
        List<String> ids = new ArrayList<String>();
        for (CustomNetworkAddress found : manager.findCustomNetworkAddress(criteria)) {
            ids.add(found.getId());
        }
        ids.sort(null);
        assertEquals(Arrays.asList("CNA-K2", "CNA-K3"), ids);
    }

    @Test
    void deletesAChildThatAParentHolds() throws Exception {
        CustomNetworkAddress parent = create("CNA-H1");
        CustomNetworkAddress child = create("CNA-H2");
        manager.addCustomNetworkAddressToCustomNetworkAddress(parent, Arrays.asList(child));
        assertNoErrors();
        commitAndBegin();
        manager.deleteCustomNetworkAddress(Arrays.asList(child));
        assertNoErrors();
        commitAndBegin();
        List<CustomNetworkAddress> left = findBySpec();
        // After the child is deleted, only the parent remains under the specification, and its
        // list of to-side addresses is empty, so the link went with the child.
        assertEquals(Arrays.asList("CNA-H1"), Arrays.asList(left.get(0).getId()));
        assertTrue(left.get(0).getToCustomNetworkAddresses().isEmpty());
    }

    @Test
    void checksAPendingCreateUpdateAndDeleteOnCompletion() throws Exception {
        create("CNA-B1");
        commitAndBegin();
        CustomNetworkAddress object = findBySpec().get(0);
        // All three completion checks pass on the stored address while it is unchanged.
        manager.completeCreate(object);
        manager.completeUpdate(object);
        manager.completeDelete(object);
        assertNoErrors();
        // A specification changed under the business interaction is refused when it completes.
        object.setSpecification(createSpecification(CustNetAddrSpecification.class, "CNA-spec-B2"));
        manager.completeUpdate(object);
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void refusesAnAddressWithAnEmptyIdAndNoSpecification() throws Exception {
        CustomNetworkAddress object = manager.makeCustomNetworkAddress();
        object.setId("");
        object.setName("CNA-E1");
        // With an empty id and no specification, create returns null instead of a list and raises
        // an error.
        assertEquals(null, manager.createCustomNetworkAddress(Arrays.asList(object)));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }
}
