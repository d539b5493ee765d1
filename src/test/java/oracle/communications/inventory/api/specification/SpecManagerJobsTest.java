/*
 * Runs the specification manager's jobs against persistence and checks what was stored. Each test
 * builds specifications, either directly or through the inherited createSpecification helper, and
 * calls a manager job. It then calls commitAndBegin before reading the result back through a fresh
 * lookup, so the reads run after the writes are committed. All tests share the manager field. The
 * private helpers byName and relate build exact-name criteria and composite relationships that
 * several tests reuse, and writes are followed by the inherited assertNoErrors.
 */
package oracle.communications.inventory.api.specification;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomObjectRole;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.InvRoleSpecification;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.platform.entity.impl.InventoryRoleDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the specification manager, run as a caller runs them.
 */
class SpecManagerJobsTest extends JobTestSupport {

    /**
     * One manager per test instance serves every job and every criteria factory in this class.
     */
    private final SpecManager manager = PersistenceHelper.makeSpecManager();

    /**
     * Builds criteria that match a specification name with EQUALS; the pipe search test reuses
     * only its name item and switches that item's operator afterwards.
     */
    private SpecSearchCriteria byName(String name) {
        SpecSearchCriteria criteria = manager.makeSpecSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        return criteria;
    }

    /**
     * Shorthand for a relationship with order-in-group 0, used by tests where the order does not
     * matter.
     */
    private void relate(Specification parent, Specification child) throws Exception {
        relate(parent, child, 0);
    }

    /**
     * Creates a COMPOSITE relationship named parent-child, for example
     * SpecJobRelParent-SpecJobRelChild, and asserts that the manager returned exactly one created
     * relationship and reported no errors.
     */
    private void relate(Specification parent, Specification child, int orderInGroup) throws Exception {
        SpecificationRel rel = manager.makeSpecificationRel();
        rel.setOrderInGroup(orderInGroup);
        rel.setName(parent.getName() + "-" + child.getName());
        rel.setParent(parent);
        rel.setChild(child);
        rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
        // Sets the start 60000 ms (one minute) before now, so the relationship's valid period has
        // already begun when the tests query it right after creation.
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        assertEquals(1, manager.createSpecificationRel(rel).size());
        assertNoErrors();
    }

    @Test
    void createsSpecifications() throws Exception {
        CustomObjectSpecification spec = manager.makeSpecification(CustomObjectSpecification.class);
        spec.setName("SpecJobCreate");
        spec.getValidFor().setStartDate(new Date());
        manager.createSpecification(spec);
        assertNoErrors();
        // Commits before the lookup, so the find runs in a new transaction after the insert.
        commitAndBegin();
        assertNotNull(manager.findSpecification(CustomObjectSpecification.class, "SpecJobCreate"));
    }

    @Test
    void updatesSpecifications() throws Exception {
        createSpecification(CustomObjectSpecification.class, "SpecJobUpdate");
        commitAndBegin();
        // Re-reads the spec after the commit, so the description change is applied to the stored
        // entity rather than the object returned by the helper.
        CustomObjectSpecification spec = manager.findSpecification(CustomObjectSpecification.class, "SpecJobUpdate");
        spec.setDescription("Updated description");
        manager.updateSpecification(spec);
        assertNoErrors();
        commitAndBegin();
        assertEquals("Updated description",
                manager.findSpecification(CustomObjectSpecification.class, "SpecJobUpdate").getDescription());
    }

    @Test
    void deletesSpecifications() throws Exception {
        createSpecification(CustomObjectSpecification.class, "SpecJobDelete");
        commitAndBegin();
        manager.deleteSpecification(manager.findSpecification(CustomObjectSpecification.class, "SpecJobDelete"));
        assertNoErrors();
        commitAndBegin();
        // After the delete and commit, the find by class and name is expected to return null
        // rather than throw.
        assertNull(manager.findSpecification(CustomObjectSpecification.class, "SpecJobDelete"));
    }

    @Test
    void createsAndDeletesSpecificationRelationships() throws Exception {
        CustomObjectSpecification parent = createSpecification(CustomObjectSpecification.class, "SpecJobRelParent");
        CustomObjectSpecification child = createSpecification(CustomObjectSpecification.class, "SpecJobRelChild");
        relate(parent, child);
        commitAndBegin();
        // Passes null as the relationship type; exactly the one relationship created above is
        // expected.
        assertEquals(1, manager.getSpecificationRels(parent, null, false, 0).size());
        manager.deleteSpecificationRel(manager.getSpecificationRels(parent, null, false, 0).get(0));
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getSpecificationRels(parent, null, false, 0).isEmpty());
    }

    @Test
    void sortsSpecificationRelationshipsByChildNameUnlessToldOtherwise() throws Exception {
        CustomObjectSpecification parent = createSpecification(CustomObjectSpecification.class, "SpecJobSortParent");
        // The order values run opposite to name order: B gets 1 and A gets 2, so the two sort keys
        // give different results.
        relate(parent, createSpecification(CustomObjectSpecification.class, "SpecJobSortB"), 1);
        relate(parent, createSpecification(CustomObjectSpecification.class, "SpecJobSortA"), 2);
        commitAndBegin();
        // Copied into an ArrayList because sortSpecificationRels reorders the list it is given, as
        // the assertions that follow on rels show.
        List<SpecificationRel> rels = new ArrayList<>(manager.getSpecificationRels(parent, SpecRelationshipType.COMPOSITE, false, 0));
        // A null sort key orders by child name, putting SpecJobSortA before SpecJobSortB.
        manager.sortSpecificationRels(rels, null);
        assertEquals("SpecJobSortA", rels.get(0).getChild().getName());
        assertEquals("SpecJobSortB", rels.get(1).getChild().getName());
        // Sorting by OrderInGroup puts B (order 1) ahead of A (order 2).
        manager.sortSpecificationRels(rels, "OrderInGroup");
        assertEquals("SpecJobSortB", rels.get(0).getChild().getName());
    }

    @Test
    void findsPipeSpecificationsByClassification() throws Exception {
        createSpecification(PipeSpecification.class, "SpecJobPipePlain");
        // Only the second pipe spec gets the PACKET classification; the first keeps whatever
        // classification it was created with.
        createSpecification(PipeSpecification.class, "SpecJobPipePacket").setConnectivityClassification(ConnectivityClassificationType.PACKET);
        commitAndBegin();
        PipeSpecSearchCriteria criteria = manager.makePipeSpecSearchCriteria();
        // Takes the name item from byName and changes its operator to BEGINS_WITH, so the prefix
        // SpecJobPipe matches both pipe specs.
        criteria.setName(byName("SpecJobPipe").getName());
        criteria.getName().setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setIsFilterSystemDefinedSpecs(false);
        // Without the packet filter, the first result is expected to be SpecJobPipePlain, which
        // relies on the order in which the manager returns results.
        assertEquals("SpecJobPipePlain", manager.findPipeSpecifications(criteria).get(0).getName());
        // With the packet filter on, only the PACKET-classified spec remains, so the search
        // returns exactly one result.
        criteria.setAddPacketClassificationFilter(true);
        List<Specification> found = manager.findPipeSpecifications(criteria);
        assertEquals(1, found.size());
        assertEquals("SpecJobPipePacket", found.get(0).getName());
    }

    @Test
    void findsSpecificationsByName() throws Exception {
        CustomObjectSpecification spec = manager.makeSpecification(CustomObjectSpecification.class);
        spec.setName("SpecJobFind");
        // Sets the instance type explicitly to the first key the manager lists for custom object
        // specifications.
        spec.setInstanceType(manager.getInstanceTypeKeysList(CustomObjectSpecification.class).get(0));
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        manager.createSpecification(spec);
        commitAndBegin();
        SpecSearchCriteria criteria = byName("SpecJobFind");
        criteria.setSpecClass(CustomObjectSpecification.class);
        criteria.setIsFilterSystemDefinedSpecs(false);
        List<Specification> found = manager.findSpecifications(criteria);
        assertEquals(1, found.size());
        assertEquals("SpecJobFind", found.get(0).getName());
        // The latest active spec with this name must be the same entity the search found.
        assertEquals(found.get(0), manager.findLatestActiveSpec("SpecJobFind", CustomObjectSpecification.class, false));
    }

    @Test
    void navigatesRelatedSpecifications() throws Exception {
        CustomObjectSpecification parent = createSpecification(CustomObjectSpecification.class, "SpecJobNavParent");
        CustomObjectSpecification child = createSpecification(CustomObjectSpecification.class, "SpecJobNavChild");
        relate(parent, child);
        commitAndBegin();
        // Walks the relationship from the parent, filtered to COMPOSITE; the call that follows
        // walks it from the child with no type filter.
        List<Specification> children = manager.getRelatedSpecs(parent, SpecRelationshipType.COMPOSITE, null, false);
        assertEquals("SpecJobNavChild", children.get(0).getName());
        List<Specification> parents = manager.getParentRelatedFromSpecs(child, null, null, false);
        assertEquals("SpecJobNavParent", parents.get(0).getName());
    }

    /** A service of the specification in the state, as the service manager stores it. */
    private static void service(ServiceSpecification spec, String id, ServiceStatus state) throws Exception {
        Service service = PersistenceHelper.makeServiceManager().makeService(Service.class);
        service.setId(id);
        service.setName(id);
        service.setSpecification(spec);
        service.getValidFor().setStartDate(new Date());
        service.setAdminState(state);
        // Stores the service through the generic persistence manager's createEntity call, not a
        // service manager job.
        PersistenceHelper.makePersistenceManager().createEntity(service);
    }

    @Test
    void checksThatASpecificationIsActiveAndHasServicesInService() throws Exception {
        CustomObjectSpecification spec = manager.makeSpecification(CustomObjectSpecification.class);
        spec.setName("SpecJobActive");
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        manager.createSpecification(spec);
        // Checked right after creation, before any commit; the start date a minute back places now
        // inside its valid period.
        assertTrue(manager.isSpecificationActive(spec));

        ServiceSpecification inService = createSpecification(ServiceSpecification.class, "SpecJobInService");
        ServiceSpecification pending = createSpecification(ServiceSpecification.class, "SpecJobPendingOnly");
        ServiceSpecification unused = createSpecification(ServiceSpecification.class, "SpecJobNoServices");
        // Sets up three cases: a spec with one in-service and one pending service, a spec with
        // only a pending service, and a spec with no services. Only the first should report
        // in-service services.
        service(inService, "SpecJobInService-1", ServiceStatus.IN_SERVICE);
        service(inService, "SpecJobInService-2", ServiceStatus.PENDING);
        service(pending, "SpecJobPendingOnly-1", ServiceStatus.PENDING);
        commitAndBegin();
        assertTrue(manager.hasInServiceServices(inService));
        assertFalse(manager.hasInServiceServices(pending));
        assertFalse(manager.hasInServiceServices(unused));
        assertNoErrors();
    }

    @Test
    void getsATelephoneNumberSpecsEditMask() throws Exception {
        TelephoneNumberSpecification spec = createSpecification(TelephoneNumberSpecification.class, "SpecJobMask");
        // For a freshly created telephone number spec, getEditMask is expected to return a mask
        // that is neither null nor empty.
        String mask = manager.getEditMask(spec);
        assertNotNull(mask);
        assertFalse(mask.isEmpty());
    }

    @Test
    void mapsRoleSpecificationsToTheirInstanceTypes() throws Exception {
        // Instance type keys are the prefix instanceType. followed by a fully qualified class
        // name.
        String generic = "instanceType.oracle.communications.platform.entity.impl.InventoryRoleDAO";
        String customObjectRole = "instanceType." + CustomObjectRole.class.getName();
        List<String> keys = manager.getInstanceTypeKeysList(InvRoleSpecification.class);
        assertTrue(keys.containsAll(Arrays.asList(generic, customObjectRole)));
        // The name map and the class map use the same instance type keys as the key list.
        assertEquals("Inventory role", manager.getInstanceTypeNameMap().get(generic));
        assertEquals(InventoryRoleDAO.class, manager.getInstanceTypeClassMap().get(generic));
        // The two-argument form narrows the keys to the given entity class, so only the
        // CustomObjectRole key is left.
        assertEquals(Arrays.asList(customObjectRole), manager.getInstanceTypeKeysList(InvRoleSpecification.class, CustomObjectRole.class));
    }
}
