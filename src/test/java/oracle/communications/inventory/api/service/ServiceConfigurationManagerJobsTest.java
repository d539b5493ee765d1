/*
 * Drives the service configuration manager through search, validation, item deletion, topology
 * refresh and version succession against the persistent store. Each test builds its own service
 * through ServiceFixture and reads results back after commitAndBegin. The support helpers item,
 * connect, assertNoErrors and assertRecorded are shared with the other configuration tests. After
 * a commit, entities are passed through connect before they are read or handed to the manager
 * again. Errors reach the tests through the shared feedback provider, so a test that provokes a
 * refused step resets it before checking for errors again.
 */
package oracle.communications.inventory.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.container.BusinessStateAttribute;
import oracle.communications.inventory.api.configuration.ConfigurationJobTestSupport;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.IPAddressAssignment;
import oracle.communications.inventory.api.entity.IPAddressSpecification;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.ip.impl.IPv4AddressUtils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the service configuration manager, run as a caller runs them. */
class ServiceConfigurationManagerJobsTest extends ConfigurationJobTestSupport {

    /**
     * Both managers come from PersistenceHelper when the test instance is made; JUnit Jupiter
     * makes a new instance for each test method by default, so these fields are fetched again for
     * every test.
     */
    private final ServiceConfigurationManager manager = PersistenceHelper.makeServiceConfigurationManager();
    private final ServiceManager services = PersistenceHelper.makeServiceManager();

    /**
     * Makes a search item from the criteria itself and fills in the value and operator. The caller
     * still has to set it on one of the criteria's fields, such as the spec name or the service id
     * below.
     */
    private static CriteriaItem criteriaItem(ServiceConfigurationSearchCriteria criteria, String value, CriteriaOperator operator) {
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(value);
        item.setOperator(operator);
        return item;
    }

    @Test
    void findsServiceConfigurations() throws Exception {
        // Only the first version is kept. Both fixtures' specification names have to begin with
        // "SCF" for the prefix search below to count two.
        InventoryConfigurationVersion first = new ServiceFixture("SCF1").createVersion();
        new ServiceFixture("SCF2").createVersion();
        ServiceConfigurationSearchCriteria criteria = manager.makeServiceConfigurationSearchCriteria();
        criteria.setServiceSpecName(criteriaItem(criteria, "SCF", CriteriaOperator.BEGINS_WITH));
        assertEquals(2, manager.findServiceConfigurations(criteria).size());
        // Two configurations match: neither is the one asked for.
        assertThrows(IllegalArgumentException.class, () -> manager.getServiceConfiguration(criteria));
        // Adding an exact service id on top of the spec-name prefix narrows the match to the SCF1
        // configuration, so the single lookup now succeeds instead of throwing.
        criteria.setServiceId(criteriaItem(criteria, "SCF1", CriteriaOperator.EQUALS));
        assertEquals(first, manager.getServiceConfiguration(criteria));
        // The same version comes back when it is fetched directly by its oid.
        assertEquals(first, manager.getServiceConfigurationVersion(first.getOid()));
    }

    @Test
    void validatesAConfigurationAgainstItsServiceAndTheBusinessStatesOfItsItems() throws Exception {
        ServiceFixture fixture = new ServiceFixture("SCV");
        ServiceConfigurationVersion version = (ServiceConfigurationVersion) connect(fixture.createVersion());
        // The fixture's first object is assigned to the slot before validation, so the version
        // being validated holds a real assignment.
        manager.assignResource(item(version, "SCV slot"), connect(fixture.objects.get(0)), null, null);
        assertNoErrors();
        // validateServiceConfiguration hands back the versions it was given when they pass, here
        // the one version.
        assertEquals(Arrays.asList(version), manager.validateServiceConfiguration(Arrays.asList(version)));
        assertNoErrors();
        // Under a completed business interaction, a pending assignment may become assigned, not transitional.
        BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
        // A business interaction is created, completed and then made the current context, so the
        // state transitions checked below are judged under a completed interaction.
        BusinessInteraction bi = biManager.makeBusinessInteraction();
        bi.setId("SCV BI");
        bi.setName("SCV BI");
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, "SCV BI spec"));
        bi.setEffDate(new Date());
        bi = biManager.createBusinessInteraction(bi);
        biManager.completeBusinessInteraction(bi);
        assertNoErrors();
        biManager.switchContext(bi, null);
        manager.validateBusinessStateTransitions(version, Arrays.asList(stateChange(AssignmentState.ASSIGNED)));
        assertThrows(LifeCycleConstraintViolationException.class,
                () -> manager.validateBusinessStateTransitions(version, Arrays.asList(stateChange(AssignmentState.TRANSITIONAL))));
        // A new request: a pending service has no completed configuration.
        biManager.switchContext((BusinessInteraction) null, null);
        // Clears whatever the refused transition may have left in the feedback provider before the
        // next check.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Marking the version completed while its service is still pending makes validation fail
        // with an IllegalStateException rather than with a recorded error.
        version.setConfigState(ConfigurationStatus.COMPLETED);
        assertThrows(IllegalStateException.class, () -> manager.validateServiceConfiguration(Arrays.asList(version)));
    }

    /**
     * The change always starts from PENDING_ASSIGN on the attribute named "adminState". Only the
     * target state varies, and the remaining constructor arguments are left false or null.
     */
    private static BusinessStateAttribute stateChange(AssignmentState to) {
        return new BusinessStateAttribute("adminState", false, null, null, AssignmentState.PENDING_ASSIGN, to, null, null);
    }

    @Test
    void deletesItemsAndServicesWithTheirConfigurations() throws Exception {
        ServiceFixture fixture = new ServiceFixture("SCX");
        ServiceConfigurationVersion version = (ServiceConfigurationVersion) fixture.createVersion();
        ServiceConfigurationItem slot = item(version, "SCX slot");
        // One more item of the slot's specification is made under the version's item-type config.
        // The version then holds at least two "SCX slot" items, and the one fetched above gets the
        // assignment on the next line.
        manager.createConfigurationItems(connect(version).getConfigItemTypeConfig(), slot.getConfigSpec(), 1);
        manager.assignResource(slot, connect(fixture.objects.get(0)), null, null);
        assertNoErrors();
        commitAndBegin();
        // Only the unassigned slots are collected, so the delete below leaves the assigned slot in
        // place.
        List<ServiceConfigurationItem> slots = new ArrayList<ServiceConfigurationItem>();
        for (ServiceConfigurationItem each : connect(version).getConfigItems()) {
            if ("SCX slot".equals(each.getName()) && each.getAssignment() == null) {
                slots.add(each);
            }
        }
        manager.deleteServiceConfigurationItems(slots);
        assertNoErrors();
        commitAndBegin();
        // Once the unassigned slots are gone, the version holds three items, and the only "SCX
        // slot" left is the assigned one.
        assertEquals(3, connect(version).getConfigItems().size());
        // The one slot left is the one its specification asks for.
        manager.deleteServiceConfigurationItems(Arrays.asList(item(version, "SCX slot")));
        // The deletion is refused: the minimum-required message is recorded for the "Item" named
        // "SCX slot", and the item count stays at three.
        assertRecorded("service.configuration.minRequired", 1, 0, "Item", "SCX slot");
        assertEquals(3, connect(version).getConfigItems().size());
        // The recorded message is cleared so that the service deletion can be checked with
        // assertNoErrors.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Deleting the service with its configurations also frees the resource its slot held.
        // Afterwards the service can no longer be fetched by oid, and the fixture's object has no
        // current assignment.
        manager.deleteServiceAndConfigurations(Arrays.asList(connect(fixture.service)));
        assertNoErrors();
        commitAndBegin();
        assertNull(services.getService(fixture.service.getOid()));
        assertNull(connect(fixture.objects.get(0)).getCurrentAssignment());
    }

    @Test
    void refreshesAConfigurationFromItsSpecification() throws Exception {
        ServiceFixture fixture = new ServiceFixture("SCR");
        ServiceConfigurationVersion version = (ServiceConfigurationVersion) fixture.createVersion();
        // The slot's specification is taken from the first version, so the limit set below lands
        // on the relationship that points at it.
        InventoryConfigurationSpec slotSpec = item(version, "SCR slot").getConfigSpec();
        // A second slot is made while the limit still allows it, and the first refresh passes
        // without errors.
        manager.createConfigurationItems(connect(version).getConfigItemTypeConfig(), slotSpec, 1);
        commitAndBegin();
        manager.refreshTopology(connect(version));
        assertNoErrors();
        // The designer now allows one slot only.
        for (SpecificationRel rel : connect(fixture.rootSpec).getRelatedSpecs()) {
            // The relationship is picked out by its child, the slot spec, among the root spec's
            // related specs.
            if (rel.getChild().equals(slotSpec)) {
                rel.setParentsToChildMax(1);
            }
        }
        commitAndBegin();
        manager.refreshTopology(connect(version));
        // After the limit drops to one, the refresh records the maximum-required message with 1
        // and 2: the new limit and the two slots the version already holds.
        assertRecorded("configuration.entity.maxRequired", 1, 2, "Item", "SCR slot", "service");
    }

    @Test
    void aSecondVersionReleasesAnAddressTheFirstAssigned() throws Exception {
        ServiceFixture fixture = new ServiceFixture("SCA");
        // The address specification the IP address managers look up by name, made once.
        Collection<?> specs = PersistenceHelper.makeFinder().findByName(IPAddressSpecification.class, "IPv4Address");
        // The spec is found by name or created on first use, so every run shares a single
        // "IPv4Address" specification.
        IPAddressSpecification spec = specs.isEmpty() ? createSpecification(IPAddressSpecification.class, "IPv4Address")
                : (IPAddressSpecification) specs.iterator().next();
        // createVersion makes the first version here. The slot's configuration spec and the
        // address spec are passed to allow before any address is assigned.
        allow(item(fixture.createVersion(), "SCA slot").getConfigSpec(), spec);
        IPv4Address address = PersistenceHelper.makeIPv4AddressManager().makeIPv4Address();
        address.setId("SCA 192.0.2.91");
        address.setName("SCA");
        address.setAddress("192.0.2.91");
        // The numeric form is computed from the same dotted string, so the stored address and its
        // comparable number agree.
        address.setNumericAddress(BigInteger.valueOf(IPv4AddressUtils.getComparableAddress("192.0.2.91")));
        address.setSpecification(spec);
        address.setAdminState(InventoryState.INSTALLED);
        address.setObjectState(ObjectState.ACTIVE);
        PersistenceHelper.makePersistenceManager().createEntity(address);
        // The fixture service has one version at this point, so the head of the latest-first list
        // is the one createVersion made.
        ServiceConfigurationVersion first = versions(fixture.service).get(0);
        manager.assignResource(item(first, "SCA slot"), address, null, null);
        assertNoErrors();
        commitAndBegin();
        // The first version is completed through the service before the second is created from it.
        assertTrue(services.completeService(connect(fixture.service)));
        assertNoErrors();
        commitAndBegin();
        // The second version is created from the completed service and committed before its slot
        // is changed.
        InventoryConfigurationVersion second = manager.createConfigurationVersion(connect(fixture.service), null);
        assertNoErrors();
        commitAndBegin();
        // Unallocating the slot in the second version is what frees the address once that version
        // completes.
        manager.unallocateInventoryConfigurationItems(Arrays.asList(item(second, "SCA slot")));
        second = connect(second);
        // Approve, issue and complete are called in that order, each returning true, and they take
        // the second version to completion.
        assertTrue(manager.approveConfigurationVersion(second));
        assertTrue(manager.issueConfigurationVersion(second));
        assertTrue(manager.completeConfigurationVersion(second));
        assertNoErrors();
        commitAndBegin();
        // The latest version is now number 2, and the first keeps number 1.
        assertEquals(Arrays.asList(2, 1), Arrays.asList(versions(fixture.service).get(0).getVersionNumber(), first.getVersionNumber()));
        // The first version's slot still points at its assignment, which now carries the released
        // state.
        IPAddressAssignment released = (IPAddressAssignment) item(first, "SCA slot").getAssignment();
        // A service's address is held for the configured days before it is reused.
        assertEquals(AssignmentState.TRANSITIONAL, released.getAdminState());
        // 29L * 86400000 is 2,505,600,000 ms, which is 29 days. The long literal keeps the product
        // from overflowing int, whose maximum is 2,147,483,647. An expiry beyond that instant
        // shows the hold lasts more than 29 days.
        assertTrue(released.getStateExpiry().after(new Date(System.currentTimeMillis() + 29L * 86400000)));
    }

    /** The service's configuration versions, latest first. */
    private static List<ServiceConfigurationVersion> versions(Service service) {
        // The service is connected first and its configurations sorted, so the returned list is in
        // the latest-first order that callers index with get(0).
        service = connect(service);
        service.sortConfigurations();
        return service.getConfigurations();
    }
}
