package oracle.communications.inventory.api.logicaldevice;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Collections;
import java.util.Date;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the logical device manager, run as a caller runs them. */
class LogicalDeviceManagerJobsTest extends JobTestSupport {

    private final LogicalDeviceManager manager = PersistenceHelper.makeLogicalDeviceManager();

    @Test
    void createsALogicalDeviceUnderABusinessInteractionPendingInstall() throws Exception {
        BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = biManager.makeBusinessInteraction();
        bi.setId("LD BI");
        bi.setName("LD BI");
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, "LD BI spec"));
        bi.setEffDate(new Date());
        biManager.switchContext(biManager.createBusinessInteraction(bi), null);
        LogicalDevice device = manager.makeLogicalDevice();
        device.setId("LD-BI1");
        device.setName("LD under BI");
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, "LD-BI1 spec"));
        device = manager.createLogicalDevice(Collections.singletonList(device)).get(0);
        assertNoErrors();
        assertEquals(InventoryState.PENDING_INSTALL, device.getAdminState());
        assertEquals(ObjectState.ACTIVE, device.getObjectState());
    }
}
