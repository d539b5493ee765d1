package oracle.communications.inventory.api.businessinteraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.LogicalDeviceVersion;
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
    void switchesTheContextToABusinessInteraction() throws Exception {
        BusinessInteraction bi = createBusinessInteraction("BI context");
        manager.switchContext(bi.getId(), null);
        assertSame(bi, UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction());
    }
}
