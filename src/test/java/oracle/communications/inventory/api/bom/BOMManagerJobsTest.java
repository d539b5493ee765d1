/*
 * Tests two bill-of-materials jobs, each run as a caller would run it. Each test creates a
 * business interaction, commits it, switches to its context and creates logical devices in it. It
 * then commits again and asks the BOM manager for the interaction's bill of materials. The first
 * test checks the resource BOM's single item. The second stores a cost reference, links it to the
 * device specification through a tag and registers a rule on the specification. It then checks the
 * quote BOM's total cost and the item names and cost ids, and also the cost returned for an
 * unknown reference.
 */
package oracle.communications.inventory.api.bom;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.sql.Connection;
import java.sql.PreparedStatement;
import java.util.ArrayList;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.Tag;
import oracle.communications.inventory.api.entity.TagSpecificationRel;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the bill of materials manager, each run as a caller runs it. */
class BOMManagerJobsTest extends JobTestSupport {

    @Test
    void listsTheResourcesABusinessInteractionAdds() throws Exception {
        // Creates the business interaction with its own specification and an effective date of
        // now, then commits it before any device exists.
        BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = biManager.makeBusinessInteraction();
        bi.setId("BI bom");
        bi.setName("BI bom");
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, "BI bom spec"));
        bi.setEffDate(new Date());
        biManager.createBusinessInteraction(bi);
        commitAndBegin();
        // From here on, devices are created in the context of this interaction, so they count as
        // resources the interaction adds.
        biManager.switchContext(bi.getId(), null);
        LogicalDeviceManager deviceManager = PersistenceHelper.makeLogicalDeviceManager();
        LogicalDevice device = deviceManager.makeLogicalDevice();
        device.setId("LD bom");
        device.setName("LD bom");
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, "LD bom spec"));
        deviceManager.createLogicalDevice(Arrays.asList(device));
        assertNoErrors();
        commitAndBegin();
        // The BOM is fetched by the interaction's id after a commit. With one device created in
        // its context, exactly one item is expected, carrying that device's id and specification
        // name.
        BillOfMaterial bom = PersistenceHelper.makeBOMManager().getBOM(BOMEntityType.BUSINESSINTERACTION, "BI bom", BOMType.RBOM);
        assertNoErrors();
        List<BillOfMaterialItem> items = bom.getBillOfMaterialItems();
        assertEquals(1, items.size());
        assertEquals("LD bom", items.get(0).getBillOfMaterialItemData().getId());
        assertEquals("LD bom spec", items.get(0).getBillOfMaterialItemData().getSpecificationName());
    }

    /** Resources are costed from the cost reference their specification's tag names, and a rule set of the specification adds to their details. */
    @Test
    void costsResourcesFromTheirReferenceAndAddsDetailsByRule() throws Exception {
        // Writes the cost reference row straight into its table through JDBC: id "BOM router cost"
        // with cost 250.
        try (Connection connection = Utils.getConnection(false, true);
                PreparedStatement insert = connection.prepareStatement("INSERT INTO COSTREFERENCE (COSTREFERENCEID, COST) VALUES (?, ?)")) {
            insert.setString(1, "BOM router cost");
            insert.setInt(2, 250);
            insert.executeUpdate();
        }
        LogicalDeviceSpecification spec = createSpecification(LogicalDeviceSpecification.class, "BOM cost spec");
        // The tag's other information holds the cost reference id, and the relation created below
        // ties the tag to the device specification.
        Tag tag = PersistenceHelper.makeEntity(Tag.class);
        tag.setName("costreferenceid-router");
        tag.setOtherInformation("BOM router cost");
        TagSpecificationRel rel = PersistenceHelper.makeEntity(TagSpecificationRel.class);
        rel.setTag(PersistenceHelper.makePersistenceManager().createEntity(tag));
        rel.setSpecification(spec);
        PersistenceHelper.makePersistenceManager().createEntity(rel);
        // The rule runs AFTER populateAdditionInfoOnResource and applies only to resources of this
        // specification. It appends " at " and the inventory's description to the resource name.
        registerRule("BOM details", "public abstract interface void oracle.communications.inventory.api.bom.BOMManager.populateAdditionInfoOnResource("
                + "oracle.communications.inventory.api.bom.BillOfMaterialResource, oracle.communications.inventory.api.entity.common.Inventory)",
                spec, ExtensionPointRuleSetType.AFTER,
                "ruleParameters[0].name = ruleParameters[0].name + ' at ' + ruleParameters[1].description");
        BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = biManager.makeBusinessInteraction();
        bi.setId("BI cost");
        bi.setName("BI cost");
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, "BI cost spec"));
        bi.setEffDate(new Date());
        biManager.createBusinessInteraction(bi);
        commitAndBegin();
        biManager.switchContext(bi.getId(), null);
        LogicalDeviceManager deviceManager = PersistenceHelper.makeLogicalDeviceManager();
        List<LogicalDevice> devices = new ArrayList<>();
        for (String name : new String[] { "LD cost 1", "LD cost 2" }) {
            LogicalDevice device = deviceManager.makeLogicalDevice();
            device.setId(name);
            device.setName(name);
            // The description is "rack " plus the name's last character, so "LD cost 2" gets "rack
            // 2", which the rule later appends.
            device.setDescription("rack " + name.charAt(name.length() - 1));
            // The specification is found again by name in the transaction begun by the last
            // commit.
            device.setSpecification(PersistenceHelper.makeSpecManager().findSpecification(LogicalDeviceSpecification.class, "BOM cost spec"));
            devices.add(device);
        }
        deviceManager.createLogicalDevice(devices);
        assertNoErrors();
        commitAndBegin();
        BOMManager manager = PersistenceHelper.makeBOMManager();
        BillOfMaterial bom = manager.getBOM(BOMEntityType.BUSINESSINTERACTION, "BI cost", BOMType.QBOM);
        assertNoErrors();
        // Two devices costed at 250 each give a total cost of 500.
        assertEquals(500, bom.getCostValue(), 0.001);
        List<String> items = new ArrayList<>();
        for (BillOfMaterialItem item : bom.getBillOfMaterialItems()) {
            items.add(item.getBillOfMaterialItemData().getName() + " " + item.getBillOfMaterialItemData().getCost().getCostId());
        }
        // Sorting by natural order makes the comparison independent of the order in which the BOM
        // returns its items.
        items.sort(null);
        assertEquals(Arrays.asList("LD cost 1 at rack 1 $ 250", "LD cost 2 at rack 2 $ 250"), items);
        // A reference id that has no row yields the string "0" rather than failing.
        assertEquals("0", manager.getCostFromReference("BOM no such cost"));
    }
}
