package oracle.communications.inventory.api.bom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the bill of materials manager, each run as a caller runs it. */
class BOMManagerJobsTest extends JobTestSupport {

    @Test
    void listsTheResourcesABusinessInteractionAdds() throws Exception {
        BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = biManager.makeBusinessInteraction();
        bi.setId("BI bom");
        bi.setName("BI bom");
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, "BI bom spec"));
        bi.setEffDate(new Date());
        biManager.createBusinessInteraction(bi);
        commitAndBegin();
        biManager.switchContext(bi.getId(), null);
        LogicalDeviceManager deviceManager = PersistenceHelper.makeLogicalDeviceManager();
        LogicalDevice device = deviceManager.makeLogicalDevice();
        device.setId("LD bom");
        device.setName("LD bom");
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, "LD bom spec"));
        deviceManager.createLogicalDevice(Arrays.asList(device));
        assertNoErrors();
        commitAndBegin();
        BillOfMaterial bom = PersistenceHelper.makeBOMManager().getBOM(BOMEntityType.BUSINESSINTERACTION, "BI bom", BOMType.RBOM);
        assertNoErrors();
        List<BillOfMaterialItem> items = bom.getBillOfMaterialItems();
        assertEquals(1, items.size());
        assertEquals("LD bom", items.get(0).getBillOfMaterialItemData().getId());
        assertEquals("LD bom spec", items.get(0).getBillOfMaterialItemData().getSpecificationName());
    }
}
