/*
 * Exercises FlowIdentifierManager end to end: creating identifiers from a range, pooling them,
 * refusing bad input, and then finding, updating, deleting and changing their state. The helpers
 * create and createInPool build a specification and a template identifier and hand a
 * FlowIdentifierRange to createFlowIdentifier. createInPool also adds a domain and an
 * InventoryGroup made by createPool. findBySpec reads identifiers back through their
 * specification's name, usually after commitAndBegin, so assertions see what was stored rather
 * than the objects in hand. Each test uses its own specification name and identifier values, so no
 * test's lookups find another test's identifiers.
 */
package oracle.communications.inventory.api.networkaddress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.InventoryGroupType;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.api.networkaddress.impl.FlowIdentifierBase;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Assertions;
import org.junit.jupiter.api.Test;

/** The jobs of FlowIdentifierManager, each run as a caller runs it. */
class FlowIdentifierManagerJobsTest extends JobTestSupport {

    private final FlowIdentifierManager manager = PersistenceHelper.makeFlowIdentifierManager();

    /**
     * Bounds the spec to 1..4094 and passes no pool. The range counts both ends, so from 100 to
     * 102 yields three identifiers, as the first test asserts.
     */
    private List<FlowIdentifier> create(String specName, int from, int to) throws Exception {
        FlowIdentifierSpecification spec = createSpecification(FlowIdentifierSpecification.class, specName);
        spec.setMinIdentifierValue(1);
        spec.setMaxIdentifierValue(4094);
        FlowIdentifier template = manager.makeFlowIdentifier();
        template.setSpecification(spec);
        FlowIdentifierRange range = new FlowIdentifierRange();
        range.setRangeFrom(from);
        range.setRangeTo(to);
        return manager.createFlowIdentifier(template, range, null);
    }

    /**
     * Resolves the specification by name through the spec manager, then searches on that
     * specification alone, so it returns every identifier of the spec regardless of value or
     * state.
     */
    private List<FlowIdentifier> findBySpec(String specName) throws Exception {
        FlowIdentifierSearchCriteria criteria = manager.makeFlowIdentifierSearchCriteria();
        criteria.setFlowIdentifierSpecification(
                PersistenceHelper.makeSpecManager().findSpecification(FlowIdentifierSpecification.class, specName));
        return manager.findFlowIdentifier(criteria);
    }

    /** Provider-managed identifiers of a new spec in a new domain, made from range from-to into the pool. */
    private List<FlowIdentifier> createInPool(String name, int from, int to, InventoryGroup pool) throws Exception {
        // The one name also prefixes the domain spec and domain names, so each pooled test gets
        // its own domain.
        FlowIdentifierSpecification spec = createSpecification(FlowIdentifierSpecification.class, name);
        spec.setMinIdentifierValue(1);
        spec.setMaxIdentifierValue(4094);
        // Unlike create, this spec is provider-managed and the template gets a domain of flow
        // identifier type; the pooled tests go only through this path.
        spec.setIsProviderManaged(true);
        NetworkAddressDomainSpec domainSpec = createSpecification(NetworkAddressDomainSpec.class, name + " domain spec");
        domainSpec.setNetworkAddressType(NetworkAddressType.FLOW_IDENTIFIER);
        NetworkAddressDomain domain = PersistenceHelper.makeEntity(NetworkAddressDomain.class);
        domain.setName(name + " domain");
        domain.setSpecification(domainSpec);
        // The domain is persisted before it is set on the template that createFlowIdentifier
        // copies from.
        PersistenceHelper.makePersistenceManager().createEntity(domain);
        FlowIdentifier template = manager.makeFlowIdentifier();
        template.setSpecification(spec);
        template.setDomain(domain);
        FlowIdentifierRange range = new FlowIdentifierRange();
        range.setRangeFrom(from);
        range.setRangeTo(to);
        return manager.createFlowIdentifier(template, range, pool);
    }

    /** A group of the flow identifier pool type (or another type), taking flow identifiers when allowed. */
    private InventoryGroup createPool(String name, String type, boolean allowed) throws Exception {
        InventoryGroupType groupType = PersistenceHelper.makeEntity(InventoryGroupType.class);
        groupType.setName(type);
        InventoryGroupSpecification spec = createSpecification(InventoryGroupSpecification.class, name + " spec");
        // The group type is persisted inline and its returned entity becomes the spec's type; the
        // type name is what the refusal test varies.
        spec.setInventoryGroupType(PersistenceHelper.makePersistenceManager().createEntity(groupType));
        spec.setIsFlowIdentifierAllowed(allowed);
        InventoryGroupManager groups = PersistenceHelper.makeInventoryGroupManager();
        InventoryGroup pool = groups.makeInventoryGroup();
        pool.setName(name);
        pool.setSpecification(spec);
        // The group is valid from now on, with no end date set.
        pool.getValidFor().setStartDate(new Date());
        return groups.createInventoryGroup(pool);
    }

    @Test
    void createsFlowIdentifiersFromARange() throws Exception {
        List<FlowIdentifier> created = create("FI create", 100, 102);
        assertNoErrors();
        assertEquals(3, created.size());
    }

    @Test
    void createsFlowIdentifiersFromARangeInAResourcePool() throws Exception {
        InventoryGroup pool = createPool("FI pool", FlowIdentifierBase.FI_RESOURCE_POOL, true);
        List<FlowIdentifier> created = createInPool("FI pooled", 300, 302, pool);
        assertNoErrors();
        assertEquals(3, created.size());
        commitAndBegin();
        InventoryGroupManager groups = PersistenceHelper.makeInventoryGroupManager();
        // Membership is checked per identifier, so a single identifier left out of the pool fails
        // the test.
        assertTrue(findBySpec("FI pooled").stream().allMatch(fi -> groups.getInventoryGroupsForResource(fi).contains(pool)));
    }

    @Test
    void refusesAPoolOfAnotherGroupType() throws Exception {
        // Flow identifiers are allowed here, so only the group type, not the allowed flag, can
        // cause the refusal.
        InventoryGroup group = createPool("FI other group", "Other", true);
        Assertions.assertThrows(ValidationException.class, () -> createInPool("FI refused", 310, 311, group));
        // The failed create leaves no identifier of the spec behind.
        assertTrue(findBySpec("FI refused").isEmpty());
    }

    @Test
    void refusesASingleFlowIdentifierAboveTheSpecMaximum() throws Exception {
        // 5000 exceeds the 4094 maximum that create sets on the spec, so creation must throw and
        // store nothing.
        Assertions.assertThrows(ValidationException.class, () -> create("FI above max", 5000, 0));
        assertTrue(findBySpec("FI above max").isEmpty());
    }

    @Test
    void refusesAnUntaggedFlowIdentifierOfASpecWithoutUntagged() throws Exception {
        // The spec gets none of create's settings, and the range asks only for the untagged
        // identifier, with its start set to -1.
        FlowIdentifier template = manager.makeFlowIdentifier();
        template.setSpecification(createSpecification(FlowIdentifierSpecification.class, "FI tagged only"));
        FlowIdentifierRange untaggedOnly = new FlowIdentifierRange();
        untaggedOnly.setRangeFrom(-1);
        untaggedOnly.setIncludeUnTagged(true);
        Assertions.assertThrows(ValidationException.class, () -> manager.createFlowIdentifier(template, untaggedOnly, null));
        assertTrue(findBySpec("FI tagged only").isEmpty());
    }

    @Test
    void findsFlowIdentifiers() throws Exception {
        create("FI find", 200, 201);
        commitAndBegin();
        List<FlowIdentifier> found = findBySpec("FI find");
        assertNoErrors();
        assertEquals(2, found.size());
    }

    @Test
    void updatesFlowIdentifiers() throws Exception {
        create("FI update", 400, 401);
        commitAndBegin();
        List<FlowIdentifier> found = findBySpec("FI update");
        // Each description embeds that identifier's value, so the later check catches a
        // description landing on the wrong identifier.
        found.forEach(fi -> fi.setDescription("tagged " + fi.getIdentifier()));
        manager.updateFlowIdentifier(found);
        assertNoErrors();
        commitAndBegin();
        assertTrue(findBySpec("FI update").stream().allMatch(fi -> ("tagged " + fi.getIdentifier()).equals(fi.getDescription())));
    }

    @Test
    void deletesFlowIdentifiers() throws Exception {
        create("FI delete", 500, 502);
        commitAndBegin();
        // Deletes two of the three identifiers made from 500 to 502, so exactly one must remain.
        manager.deleteFlowIdentifier(findBySpec("FI delete").subList(0, 2));
        assertNoErrors();
        commitAndBegin();
        assertEquals(1, findBySpec("FI delete").size());
    }

    @Test
    void getsTheResourcePoolOfAFlowIdentifier() throws Exception {
        InventoryGroup pool = createPool("FI pool of", FlowIdentifierBase.FI_RESOURCE_POOL, true);
        createInPool("FI pool member", 700, 700, pool);
        // A second spec with no pool gives the null case for getResourcePool.
        create("FI no pool", 701, 701);
        commitAndBegin();
        assertEquals("FI pool of", manager.getResourcePool(findBySpec("FI pool member").get(0)).getName());
        // An identifier outside any pool yields null rather than an exception.
        assertNull(manager.getResourcePool(findBySpec("FI no pool").get(0)));
    }

    @Test
    void activatesAndDeactivatesFlowIdentifiers() throws Exception {
        List<FlowIdentifier> created = create("FI activate", 300, 301);
        // Newly created identifiers start INSTALLED, which is the state that activation must
        // restore.
        assertEquals(InventoryState.INSTALLED, created.get(0).getAdminState());
        manager.deactivateFlowIdentifier(created);
        assertNoErrors();
        commitAndBegin();
        // Only the first identifier is checked after each state change.
        assertEquals(InventoryState.UNAVAILABLE, findBySpec("FI activate").get(0).getAdminState());
        manager.activateFlowIdentifier(findBySpec("FI activate"));
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.INSTALLED, findBySpec("FI activate").get(0).getAdminState());
    }
}
