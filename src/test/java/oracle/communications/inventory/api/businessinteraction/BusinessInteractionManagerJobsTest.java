package oracle.communications.inventory.api.businessinteraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAttachment;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.LogicalDeviceVersion;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the business interaction manager, each run as a caller runs it.
 */
class BusinessInteractionManagerJobsTest extends JobTestSupport {

    private final BusinessInteractionManager manager = PersistenceHelper.makeBusinessInteractionManager();

    private BusinessInteraction makeBusinessInteraction(String name) throws Exception {
        BusinessInteraction bi = manager.makeBusinessInteraction();
        bi.setId(name);
        bi.setName(name);
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, name + " spec"));
        bi.setEffDate(new Date());
        return bi;
    }

    private BusinessInteraction createBusinessInteraction(String name) throws Exception {
        BusinessInteraction bi = manager.createBusinessInteraction(makeBusinessInteraction(name));
        assertNoErrors();
        return bi;
    }

    private List<BusinessInteraction> findByName(String name) {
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
        List<BusinessInteraction> created = manager.createBusinessInteractions(Arrays.asList(first, second));
        assertNoErrors();
        assertEquals(Arrays.asList(first, second), created);
        assertEquals(1, findByName("BI bulk 2").size());
    }

    @Test
    void findsBusinessInteractionsByName() throws Exception {
        createBusinessInteraction("BI find");
        List<BusinessInteraction> found = findByName("BI find");
        assertEquals(1, found.size());
        assertEquals("BI find", found.get(0).getName());
    }

    private static LogicalDevice makeDevice(String name) throws Exception {
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId(name);
        device.setName(name);
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, name + " spec"));
        return device;
    }

    /** Creates, under the business interaction, a logical device named name. */
    private LogicalDevice createDeviceIn(BusinessInteraction bi, String name) throws Exception {
        manager.switchContext(bi.getId(), null);
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().createLogicalDevice(Arrays.asList(makeDevice(name))).get(0);
        assertNoErrors();
        commitAndBegin();
        return device;
    }

    /** Stores a logical device outside any business interaction, as one in service already. */
    private LogicalDevice storeDevice(String name) throws Exception {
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
        assertEquals(items, manager.findBusinessInteractionItemsForItem(device));
        assertEquals(items.get(0), manager.getBusinessInteractionItem(device, bi));
    }

    @Test
    void associatesADeviceWithABusinessInteraction() throws Exception {
        LogicalDevice device = storeDevice("LD assoc");
        BusinessInteraction bi = createBusinessInteraction("BI assoc");
        manager.associateBusinessInteractionToItems(bi, device);
        assertNoErrors();
        commitAndBegin();
        assertEquals(BusinessInteractionItemAction.CHANGE, manager.getBusinessInteractionItem(device, bi).getAction());
        manager.switchContext(bi.getId(), null);
        device = (LogicalDevice) device.connect();
        assertEquals(bi, manager.getCurrentVersion(device, bi).getBusinessInteraction());
    }

    @Test
    void givesTheCurrentAndPreviousVersionsOfAChangedDevice() throws Exception {
        LogicalDevice device = storeDevice("LD version");
        BusinessInteraction bi = createBusinessInteraction("BI version");
        manager.switchContext(bi.getId(), null);
        device.setName("LD version renamed");
        device = PersistenceHelper.makeLogicalDeviceManager().updateLogicalDevice(Arrays.asList(device)).get(0);
        assertNoErrors();
        commitAndBegin();
        LogicalDeviceVersion current = (LogicalDeviceVersion) manager.getCurrentVersion(device, bi);
        LogicalDeviceVersion previous = (LogicalDeviceVersion) manager.getPreviousVersion(device);
        assertEquals("LD version renamed", current.getName());
        assertEquals("LD version", previous.getName());
        assertEquals(ObjectState.DELETED, previous.getObjectState());
        assertEquals(device, previous.getMasterVersion());
        assertEquals(BusinessInteractionItemAction.CHANGE, manager.getBusinessInteractionItem(device, bi).getAction());
    }

    @Test
    void completesAndCancelsBusinessInteractions() throws Exception {
        BusinessInteraction completed = createBusinessInteraction("BI complete");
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
        assertEquals(BusinessInteractionState.CANCELLED, findByName("BI cancel").get(0).getAdminState());
    }

    @Test
    void updatesABusinessInteraction() throws Exception {
        BusinessInteraction bi = createBusinessInteraction("BI update");
        commitAndBegin();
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

    @Test
    void switchesTheContextToABusinessInteraction() throws Exception {
        BusinessInteraction bi = createBusinessInteraction("BI context");
        manager.switchContext(bi.getId(), null);
        assertSame(bi, UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction());
    }
}
