/*
 * Tests that drive the business interaction manager the way a caller does: creating, finding,
 * updating and deleting interactions, recording devices and services as items, moving items, and
 * moving interactions and their configurations through their states. Most tests build interactions
 * through makeBusinessInteraction or createBusinessInteraction and call the manager. They check
 * the shared feedback provider with assertNoErrors or FeedbackProviderImpl.hasErrors, then call
 * commitAndBegin before reading back through findByName. Two pieces of state span calls. The
 * feedback provider must be reset after each expected error, or the next assertNoErrors sees the
 * stale error. The context set by switchContext decides which interaction records device creates
 * and updates.
 */
package oracle.communications.inventory.api.businessinteraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAction;
import oracle.communications.inventory.api.entity.BusinessInteractionAttachment;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.LogicalDeviceVersion;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.xmlbeans.BusinessInteractionType;
import oracle.communications.inventory.xmlbeans.InteractionDocument;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the business interaction manager, each run as a caller runs it.
 */
class BusinessInteractionManagerJobsTest extends JobTestSupport {

    /**
     * One manager per test instance; JUnit Jupiter makes a new instance for each test method by
     * default, so no manager state carries between tests.
     */
    private final BusinessInteractionManager manager = PersistenceHelper.makeBusinessInteractionManager();

    /**
     * Builds an unsaved interaction whose id and name are both the given string, so findByName and
     * switchContext(bi.getId()) can use the same text. Each call also creates a business
     * interaction specification named after it, and the effective date is the current time.
     */
    private BusinessInteraction makeBusinessInteraction(String name) throws Exception {
        BusinessInteraction bi = manager.makeBusinessInteraction();
        bi.setId(name);
        bi.setName(name);
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, name + " spec"));
        bi.setEffDate(new Date());
        return bi;
    }

    private BusinessInteraction createBusinessInteraction(String name) throws Exception {
        // Saves through the manager and fails the test at once if the save left any error
        // feedback, so callers get a stored interaction or a failed test.
        BusinessInteraction bi = manager.createBusinessInteraction(makeBusinessInteraction(name));
        assertNoErrors();
        return bi;
    }

    private List<BusinessInteraction> findByName(String name) {
        // Matches the name exactly with EQUALS; the tests treat an empty result list as "no such
        // interaction".
        BusinessInteractionSearchCriteria criteria = manager.makeBusinessInteractionSearchCriteria();
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue(name);
        criteria.getName().setOperator(CriteriaOperator.EQUALS);
        return manager.findBusinessInteraction(criteria);
    }

    @Test
    void createsBusinessInteractionsInBulk() throws Exception {
        BusinessInteraction first = makeBusinessInteraction("BI bulk 1");
        BusinessInteraction second = makeBusinessInteraction("BI bulk 2");
        // The parent link is set while neither interaction is saved yet, so the batch must store
        // both and resolve the link between them; the lookup after the commit checks that it did.
        second.setParentBusinessInteraction(first);
        List<BusinessInteraction> created = manager.createBusinessInteractions(Arrays.asList(first, second));
        assertNoErrors();
        // The returned list is expected to hold the given objects in the given order.
        assertEquals(Arrays.asList(first, second), created);
        commitAndBegin();
        assertEquals("BI bulk 1", findByName("BI bulk 2").get(0).getParentBusinessInteraction().getName());
        // An id given twice in one batch creates nothing.
        BusinessInteraction third = makeBusinessInteraction("BI bulk 3");
        assertThrows(ValidationException.class, () -> manager.createBusinessInteractions(Arrays.asList(third, third)));
        // The search after the failed batch shows that no part of it was stored.
        assertTrue(findByName("BI bulk 3").isEmpty());
    }

    @Test
    void deletesBusinessInteractionsWithoutItems() throws Exception {
        BusinessInteraction first = createBusinessInteraction("BI delete 1");
        BusinessInteraction second = createBusinessInteraction("BI delete 2");
        BusinessInteraction used = createBusinessInteraction("BI delete used");
        // Gives this interaction one device item, which is what makes the later single delete
        // refuse it.
        createDeviceIn(used, "LD delete used");
        manager.deleteBusinessInteractions(Arrays.asList(first, second));
        assertNoErrors();
        // An interaction that holds items is kept.
        manager.deleteBusinessInteraction(used);
        // A refused delete shows up as error feedback, not as an exception.
        assertTrue(FeedbackProviderImpl.hasErrors());
        // Clears the expected error so later checks judge only their own calls.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        commitAndBegin();
        assertTrue(findByName("BI delete 1").isEmpty());
        assertTrue(findByName("BI delete 2").isEmpty());
        // The refused interaction is still found after the commit, while both interactions in the
        // batch delete are gone.
        assertEquals(1, findByName("BI delete used").size());
    }

    @Test
    void findsBusinessInteractionsByName() throws Exception {
        createBusinessInteraction("BI find");
        List<BusinessInteraction> found = findByName("BI find");
        assertEquals(1, found.size());
        assertEquals("BI find", found.get(0).getName());
    }

    /**
     * Builds an unsaved logical device with its id and name both set to the given name and its own
     * specification named after it.
     */
    private static LogicalDevice makeDevice(String name) throws Exception {
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId(name);
        device.setName(name);
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, name + " spec"));
        return device;
    }

    /** Creates, under the business interaction, a logical device named name. */
    private LogicalDevice createDeviceIn(BusinessInteraction bi, String name) throws Exception {
        // Makes the interaction the current context, so the device create below is recorded as an
        // item of this interaction; the items test expects that item's action to be ADD.
        manager.switchContext(bi.getId(), null);
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().createLogicalDevice(Arrays.asList(makeDevice(name))).get(0);
        assertNoErrors();
        // Commits so that later lookups in a new transaction see the device and its item.
        commitAndBegin();
        return device;
    }

    /** Stores a logical device outside any business interaction, as one in service already. */
    private LogicalDevice storeDevice(String name) throws Exception {
        // Stores through the persistence manager directly, not the logical device manager, so no
        // interaction item is made; associating the device later is expected to give a CHANGE
        // item.
        LogicalDevice device = PersistenceHelper.makePersistenceManager().createEntity(makeDevice(name));
        commitAndBegin();
        return device;
    }

    @Test
    void findsTheItemsOfDevicesCreatedInABusinessInteraction() throws Exception {
        BusinessInteraction bi = createBusinessInteraction("BI items");
        LogicalDevice device = createDeviceIn(bi, "LD items");
        List<BusinessInteractionItem> items = manager.findBusinessInteractionItems(bi);
        assertEquals(1, items.size());
        assertEquals(BusinessInteractionItemAction.ADD, items.get(0).getAction());
        assertEquals(device, items.get(0).getToEntity());
        // Three lookups must agree: items by interaction, items by device, and the one item for
        // the device and interaction pair.
        assertEquals(items, manager.findBusinessInteractionItemsForItem(device));
        assertEquals(items.get(0), manager.getBusinessInteractionItem(device, bi));
    }

    @Test
    void associatesADeviceWithABusinessInteraction() throws Exception {
        LogicalDevice device = storeDevice("LD assoc");
        BusinessInteraction bi = createBusinessInteraction("BI assoc");
        // Associates a device that already exists, so the test expects CHANGE here, against ADD
        // for a device created inside the interaction.
        manager.associateBusinessInteractionToItems(bi, device);
        assertNoErrors();
        commitAndBegin();
        assertEquals(BusinessInteractionItemAction.CHANGE, manager.getBusinessInteractionItem(device, bi).getAction());
        // Switches into the interaction and reconnects the device so its current version is read
        // in that context; the version must belong to this interaction.
        manager.switchContext(bi.getId(), null);
        device = (LogicalDevice) device.connect();
        assertEquals(bi, manager.getCurrentVersion(device, bi).getBusinessInteraction());
    }

    @Test
    void associatesDevicesAfterCompletingAndCancellingOtherBusinessInteractions() throws Exception {
        BusinessInteraction completed = createBusinessInteraction("BI done");
        BusinessInteraction cancelled = createBusinessInteraction("BI dropped");
        // The second argument is false here; completesAParentWithItsChildren passes true to
        // complete a parent together with its children.
        manager.completeBusinessInteractions(Arrays.asList(completed, createBusinessInteraction("BI done 2")), false);
        manager.cancelBusinessInteractions(Arrays.asList(cancelled, createBusinessInteraction("BI dropped 2")), false);
        assertNoErrors();
        // A completed business interaction is not completed again, nor a cancelled one cancelled.
        manager.completeBusinessInteraction(completed);
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
        manager.cancelBusinessInteraction(cancelled);
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
        commitAndBegin();
        LogicalDevice first = storeDevice("LD after 1");
        LogicalDevice second = storeDevice("LD after 2");
        BusinessInteraction bi = createBusinessInteraction("BI after");
        // Takes the devices as varargs; both become items of the one interaction, so the count
        // after the commit is 2.
        manager.associateBusinessInteractionToItems(bi, first, second);
        assertNoErrors();
        commitAndBegin();
        assertEquals(2, manager.findBusinessInteractionItems(bi).size());
        assertEquals(bi, manager.getBusinessInteractionItem(first, bi).getBusinessInteraction());
    }

    @Test
    void transfersTheItemsOfDevicesToAnotherBusinessInteraction() throws Exception {
        BusinessInteraction source = createBusinessInteraction("BI transfer from");
        BusinessInteraction target = createBusinessInteraction("BI transfer to");
        // Moves the source on with PROCESS before its devices are created; after the transfer the
        // test expects the target to be IN_PROGRESS as well.
        manager.transition(source, BusinessInteractionAction.PROCESS);
        LogicalDevice first = createDeviceIn(source, "LD transfer 1");
        LogicalDevice second = createDeviceIn(source, "LD transfer 2");
        BusinessInteractionItem[] items = manager.findBusinessInteractionItems(source).toArray(new BusinessInteractionItem[0]);
        // Transferring items from an interaction to itself is rejected with
        // IllegalArgumentException.
        assertThrows(IllegalArgumentException.class, () -> manager.transferItems(source, source, items));
        // Resets the feedback after the refused call so that the assertNoErrors after the real
        // transfer judges only that transfer.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        manager.transferItems(source, target, items);
        assertNoErrors();
        commitAndBegin();
        // After the transfer the source holds no items, and each device's item now names the
        // target.
        assertTrue(manager.findBusinessInteractionItems(source).isEmpty());
        assertEquals(target, manager.getBusinessInteractionItem(first, target).getBusinessInteraction());
        assertEquals(target, manager.getBusinessInteractionItem(second, target).getBusinessInteraction());
        assertEquals(BusinessInteractionState.IN_PROGRESS, findByName("BI transfer to").get(0).getAdminState());
    }

    @Test
    void givesTheCurrentAndPreviousVersionsOfAChangedDevice() throws Exception {
        LogicalDevice device = storeDevice("LD version");
        BusinessInteraction bi = createBusinessInteraction("BI version");
        // The rename happens inside this interaction's context, so the update is recorded against
        // it as a CHANGE item.
        manager.switchContext(bi.getId(), null);
        device.setName("LD version renamed");
        device = PersistenceHelper.makeLogicalDeviceManager().updateLogicalDevice(Arrays.asList(device)).get(0);
        assertNoErrors();
        commitAndBegin();
        // getCurrentVersion and getPreviousVersion return a general version type; the cast reaches
        // the logical device fields.
        LogicalDeviceVersion current = (LogicalDeviceVersion) manager.getCurrentVersion(device, bi);
        LogicalDeviceVersion previous = (LogicalDeviceVersion) manager.getPreviousVersion(device);
        assertEquals("LD version renamed", current.getName());
        // The previous version keeps the old name, has object state DELETED, and points back to
        // the device as its master version, while the current version has the new name.
        assertEquals("LD version", previous.getName());
        assertEquals(ObjectState.DELETED, previous.getObjectState());
        assertEquals(device, previous.getMasterVersion());
        assertEquals(BusinessInteractionItemAction.CHANGE, manager.getBusinessInteractionItem(device, bi).getAction());
    }

    @Test
    void completesAndCancelsBusinessInteractions() throws Exception {
        BusinessInteraction completed = createBusinessInteraction("BI complete");
        // A newly created interaction starts in admin state CREATED with object state ACTIVE.
        assertEquals(BusinessInteractionState.CREATED, completed.getAdminState());
        assertEquals(ObjectState.ACTIVE, completed.getObjectState());
        manager.completeBusinessInteraction(completed);
        assertNoErrors();
        BusinessInteraction cancelled = createBusinessInteraction("BI cancel");
        manager.cancelBusinessInteraction(cancelled);
        assertNoErrors();
        commitAndBegin();
        assertEquals(BusinessInteractionState.COMPLETED, findByName("BI complete").get(0).getAdminState());
        assertEquals(BusinessInteractionState.CANCELLED, findByName("BI cancel").get(0).getAdminState());
        // A completed business interaction is not cancelled, nor a cancelled one completed.
        manager.cancelBusinessInteraction(findByName("BI complete").get(0));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
        manager.completeBusinessInteraction(findByName("BI cancel").get(0));
        assertTrue(FeedbackProviderImpl.hasErrors());
        // A refused complete leaves the cancelled interaction's admin state as it was.
        assertEquals(BusinessInteractionState.CANCELLED, findByName("BI cancel").get(0).getAdminState());
    }

    @Test
    void updatesABusinessInteraction() throws Exception {
        BusinessInteraction bi = createBusinessInteraction("BI update");
        commitAndBegin();
        // Reloads the interaction in the new transaction so the update runs on a stored copy, not
        // the object from before the commit.
        bi = findByName("BI update").get(0);
        bi.setDescription("updated");
        manager.updateBusinessInteraction(bi);
        assertNoErrors();
        commitAndBegin();
        assertEquals("updated", findByName("BI update").get(0).getDescription());
    }

    @Test
    void completesAParentWithItsChildren() throws Exception {
        BusinessInteraction parent = createBusinessInteraction("BI parent");
        BusinessInteraction child = createBusinessInteraction("BI child");
        manager.addChildBusinessInteraction(parent, child);
        assertNoErrors();
        // Adding the child is reflected at once in the parent's set of children, before any
        // commit.
        assertEquals(Set.of(child), parent.getChildBusinessInteractions());
        // Alone, a parent with an active child is not completed; with its children, both are.
        manager.completeBusinessInteraction(parent);
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
        manager.completeBusinessInteractions(Arrays.asList(parent), true);
        assertNoErrors();
        commitAndBegin();
        assertEquals(BusinessInteractionState.COMPLETED, findByName("BI parent").get(0).getAdminState());
        assertEquals(BusinessInteractionState.COMPLETED, findByName("BI child").get(0).getAdminState());
    }

    @Test
    void attachesAFileToAnActiveBusinessInteraction() throws Exception {
        BusinessInteraction bi = createBusinessInteraction("BI attach");
        BusinessInteractionAttachment attachment = manager.makeBusinessInteractionAttachment();
        attachment.setName("notes.txt");
        // The content is stored as UTF-8 bytes; convertContentToString must give back the same
        // text after the commit.
        attachment.setContent("site survey notes".getBytes(StandardCharsets.UTF_8));
        attachment = manager.createBusinessInteractionAttachment(bi, attachment);
        assertNoErrors();
        commitAndBegin();
        BusinessInteraction found = findByName("BI attach").get(0);
        assertEquals("site survey notes", found.getAttachments().get(0).convertContentToString());
        // A completed business interaction takes no attachments.
        manager.completeBusinessInteraction(found);
        assertNoErrors();
        BusinessInteractionAttachment late = manager.makeBusinessInteractionAttachment();
        late.setName("late.txt");
        late.setContent(new byte[] {1});
        manager.createBusinessInteractionAttachment(found, late);
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    /** A service specification whose services get configurations of a configuration spec. */
    private static void createServiceSpecification(String name) throws Exception {
        ServiceSpecification spec = createSpecification(ServiceSpecification.class, name);
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        spec.setInstanceType(specManager.getInstanceTypeKeysList(ServiceSpecification.class).get(0));
        ConfigurationManager configurationManager = PersistenceHelper.makeConfigurationManager();
        InventoryConfigurationSpec configSpec = configurationManager.makeInventoryConfigurationSpec();
        configSpec.setName(name + " config");
        configSpec.setConfigType(ConfigurationType.CONFIG);
        configSpec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        configurationManager.createInventoryConfigurationSpec(Arrays.asList(configSpec));
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setParent(spec);
        rel.setChild(configSpec);
        rel.setParentsToChildMax(1);
        specManager.createSpecificationRel(rel);
    }

    @Test
    void capturesAndProcessesARequestForTwoServices() throws Exception {
        createSpecification(BusinessInteractionSpec.class, "BI request spec");
        createServiceSpecification("BI request service spec");
        commitAndBegin();
        // Closes a service element and its item element; it is appended after each opening "item,
        // service, id" fragment, so every use completes one service item with the request's
        // service specification and action "create".
        String service = "<specification><name>BI request service spec</name></specification><action>create</action></service></item>";
        // The header's specification name and the service specification name must match those
        // created above. The body holds two service items whose ids are SVC request 1 and SVC
        // request 2.
        BusinessInteractionType request = InteractionDocument.Factory.parse("<interaction xmlns='urn:inventory'><header><id>BI request</id>"
                + "<name>BI request</name><specification><name>BI request spec</name></specification><action>CREATE</action>"
                + "<effectiveDate>2030-01-01T00:00:00Z</effectiveDate></header><body><item><service><id>SVC request 1</id>" + service
                + "<item><service><id>SVC request 2</id>" + service + "</body></interaction>").getInteraction();
        // Capturing with a null first argument returns an interaction whose id comes from the
        // header id.
        assertEquals("BI request", manager.captureInteraction(null, request).getId());
        assertNoErrors();
        commitAndBegin();
        BusinessInteraction bi = findByName("BI request").get(0);
        // Capture is expected to store the request as one attachment of the interaction.
        assertEquals(1, bi.getAttachments().size());
        // Processing the captured request returns the very same interaction instance found above.
        assertSame(bi, manager.processInteraction(request));
        assertNoErrors();
        commitAndBegin();
        Set<String> services = new HashSet<>();
        Service created = null;
        for (BusinessInteractionItem item : manager.findBusinessInteractionItems(bi)) {
            // Each item of the processed request points at a service configuration version, whose
            // service must still be PENDING.
            created = ((ServiceConfigurationVersion) item.getToEntity()).getService();
            assertEquals(ServiceStatus.PENDING, created.getAdminState());
            services.add(created.getId());
        }
        // Comparing sets checks both service ids without relying on item order.
        assertEquals(Set.of("SVC request 1", "SVC request 2"), services);
        // Service actions are lower case: "CREATE" is no action of a service.
        assertEquals("change", manager.getEntityAction(created, bi, "change"));
        assertNull(manager.getEntityAction(created, bi, "CREATE"));
    }

    @Test
    void approvesIssuesAndCompletesTheConfigurationsOfABusinessInteraction() throws Exception {
        createServiceSpecification("BI approve service spec");
        commitAndBegin();
        ServiceSpecification spec = PersistenceHelper.makeSpecManager().findSpecification(ServiceSpecification.class, "BI approve service spec");
        ServiceManager services = PersistenceHelper.makeServiceManager();
        Service service = services.makeService(Service.class);
        service.setId("SVC approve");
        service.setName("SVC approve");
        service.setSpecification(spec);
        service.getValidFor().setStartDate(new Date());
        service = services.createService(Arrays.asList(service)).get(0);
        ServiceConfigurationManager configurations = PersistenceHelper.makeServiceConfigurationManager();
        // Sets the service as the configuration context before its configuration version is made
        // and created.
        configurations.setConfigurationContext(service);
        ServiceConfigurationVersion version = (ServiceConfigurationVersion) configurations.makeConfigurationVersion(service);
        version.setEffDate(new Date());
        // Creates the version against the configuration spec linked to this service specification
        // in createServiceSpecification.
        version = (ServiceConfigurationVersion) configurations.createConfigurationVersion(service, version, spec.getConfigSpecTypeConfig().get(0));
        BusinessInteraction bi = createBusinessInteraction("BI approve");
        manager.associateBusinessInteractionToConfigVersions(bi, Arrays.asList(version));
        assertNoErrors();
        // Associating the version with the interaction puts the configuration IN_PROGRESS.
        assertEquals(ConfigurationStatus.IN_PROGRESS, version.getConfigState());
        // Approving moves the configuration from IN_PROGRESS to DESIGNED; issuing then moves it to
        // ISSUED, and completing the interaction moves it to COMPLETED.
        manager.approveBusinessInteractions(Arrays.asList(bi), false);
        assertEquals(ConfigurationStatus.DESIGNED, version.getConfigState());
        // A designed configuration is issued, not approved again.
        manager.approveBusinessInteractions(Arrays.asList(bi), false);
        assertEquals(ConfigurationStatus.DESIGNED, version.getConfigState());
        manager.issueBusinessInteractions(Arrays.asList(bi), false);
        assertEquals(ConfigurationStatus.ISSUED, version.getConfigState());
        manager.completeBusinessInteraction(bi);
        assertNoErrors();
        commitAndBegin();
        // Reconnects the version after the commit so its stored state is read, not the state of
        // the object held before.
        assertEquals(ConfigurationStatus.COMPLETED, ((ServiceConfigurationVersion) version.connect()).getConfigState());
        assertEquals(BusinessInteractionState.COMPLETED, findByName("BI approve").get(0).getAdminState());
    }

    @Test
    void switchesTheContextToABusinessInteraction() throws Exception {
        BusinessInteraction bi = createBusinessInteraction("BI context");
        manager.switchContext(bi.getId(), null);
        // switchContext puts the same interaction instance into the current user environment.
        assertSame(bi, UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction());
    }
}
