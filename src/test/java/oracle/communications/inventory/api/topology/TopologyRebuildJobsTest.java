/*
 * Tests the mapper's rebuild of the topology in four cases. A node that no inventory object backs
 * is dropped. Topology deleted wholesale is rebuilt from devices and sites. A device that failed
 * one rebuild is mapped on its own by the next. A failing relation is logged to the trouble list
 * only once. Fixtures come from deviceAtSite, which commits a device, a site and the relation
 * between them. Failures are provoked by clearing a device's admin state, and the feedback
 * provider is reset after such rebuilds before the next checks.
 */
package oracle.communications.inventory.api.topology;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Properties;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.PlaceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.inventory.api.topology.mapper.RebuildTopologyMapper;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The topology mapper's rebuild of the topology from the inventory. */
class TopologyRebuildJobsTest extends JobTestSupport {

    @Test
    void aRebuildDropsTheTopologyNoInventoryObjectBacks() throws Exception {
        TopologyManager manager = PersistenceHelper.makeTopologyManager();
        TopologyNode node = manager.makeTopologyNode();
        node.setId("TRB-1");
        node.setName("Stale node");
        // Typed TopologyOnly and stored with no inventory object behind it, this node is what the
        // rebuild should remove.
        node.setBusinessObjectTypeId(BusinessObjectType.TopologyOnly.getValue());
        manager.createTopologyNode(Collections.<TopologyObject>singletonList(node));
        commitAndBegin();
        assertNotNull(manager.getTopologyNode("TRB-1"));

        // The rebuild runs in the test's transaction and is committed before the node is looked up
        // again.
        PersistenceHelper.makeTopologyMapper().reBuildTopology(0);
        assertNoErrors();
        commitAndBegin();
        assertNull(manager.getTopologyNode("TRB-1"));
    }

    @Test
    void deletedTopologyIsRebuiltFromTheInventory() throws Exception {
        PlaceLogicalDeviceRel rel = deviceAtSite("TRB-D1", "TRB-S1");
        LogicalDevice device = rel.getLogicalDevice();
        GeographicSite site = (GeographicSite) rel.getGeographicPlace();
        TopologyManager manager = PersistenceHelper.makeTopologyManager();
        // deleteTopology() commits in transactions of its own, as a caller outside one runs it
        Thread deleter = new Thread(() -> {
            try {
                PersistenceHelper.makeTopologyMapper().deleteTopology();
            } catch (Exception e) {
                // The exception is wrapped as an unchecked one because a Runnable cannot throw
                // checked exceptions. It ends only the deleter thread.
                throw new IllegalStateException(e);
            }
        });
        deleter.start();
        deleter.join();
        // join has returned, so the deleter's commits are visible here, and neither object has a
        // node left.
        assertNull(manager.findTopologyNode(device));
        assertNull(manager.findTopologyNode(site));

        // Chunks of one keep a device stored without a state by another test from failing the same
        // chunk as this test's device and site.
        rebuildInChunksOfOne();
        commitAndBegin();
        assertEquals("Device TRB-D1", manager.findTopologyNode(device).getName());
        assertEquals("Site TRB-S1", manager.findTopologyNode(site).getName());
    }

    @Test
    void aRebuildDoesNotRetryWhatAnEarlierRebuildFailedOn() throws Exception {
        PlaceLogicalDeviceRel rel = deviceAtSite("TRB-D2", "TRB-S2");
        LogicalDevice device = rel.getLogicalDevice();
        AttachmentManager attachments = PersistenceHelper.makeAttachmentManager();
        // without a state the device fails the first rebuild, and so does its site's edge to it
        device = (LogicalDevice) device.connect();
        device.setAdminState(null);
        commitAndBegin();
        PersistenceHelper.makeTopologyMapper().reBuildTopology(0);
        // The errors of the failed rebuild are cleared so the later assertNoErrors calls check
        // only the second rebuild.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        commitAndBegin();
        TopologyManager manager = PersistenceHelper.makeTopologyManager();
        assertNull(manager.findTopologyNode(device));

        // given its state and taken off the site, the device is mapped on its own by the next rebuild
        device = (LogicalDevice) device.connect();
        device.setAdminState(InventoryState.INSTALLED);
        // Deleting the relation leaves the device with no site edge to build. rel.connect()
        // supplies the relation object passed to deleteRel.
        attachments.deleteRel(Collections.<Involvement>singletonList((PlaceLogicalDeviceRel) rel.connect()));
        assertNoErrors();
        commitAndBegin();
        PersistenceHelper.makeTopologyMapper().reBuildTopology(0);
        assertNoErrors();
        commitAndBegin();
        // No edge starts at the device's node: the site edge that failed earlier is not built
        // again once its relation is gone.
        assertEquals(0, manager.findTopologyEdgeFromNode(manager.findTopologyNode(device)).size());
    }

    /** A relation whose chunk fails is retried on its own once, so it goes on the trouble list once. */
    @Test
    void aRelationThatFailsIsPutOnTheTroubleListOnce() throws Exception {
        PlaceLogicalDeviceRel rel = deviceAtSite("TRB-D3", "TRB-S3");
        // without a state the device fails, and so does its site's edge to it
        LogicalDevice device = (LogicalDevice) rel.getLogicalDevice().connect();
        device.setAdminState(null);
        commitAndBegin();
        List<String> listed = new ArrayList<String>();
        // Collects every message logged to the rebuild mapper's logger that mentions the
        // relation's oid.
        Handler handler = new Handler() {
            public void publish(LogRecord record) {
                if (record.getMessage().contains(rel.getOid())) {
                    listed.add(record.getMessage());
                }
            }
            public void flush() {
            }
            public void close() {
            }
        };
        Logger logger = Logger.getLogger(RebuildTopologyMapper.class.getName());
        logger.addHandler(handler);
        try {
            rebuildInChunksOfOne();
        } finally {
            // Removed in the finally block so the handler stops collecting once this rebuild ends,
            // even if it throws.
            logger.removeHandler(handler);
        }
        FeedbackProviderImpl.getFeedbackProvider().reset();
        ((LogicalDevice) device.connect()).setAdminState(InventoryState.INSTALLED);
        commitAndBegin();
        // Exactly one trouble-list entry for the relation, although its chunk failed and it was
        // then retried on its own.
        assertEquals(List.of("Topology: add to trouble maker list (" + rel.getOid() + ")"), listed);
    }

    /**
     * Rebuilds in chunks of one object a transaction: devices that other tests stored without a
     * state fail on their own. The mapper reads the chunk size once, at its first rebuild.
     */
    private static void rebuildInChunksOfOne() throws Exception {
        Properties settings = SystemConfig.getInstance().getConfig();
        // setProperty hands back the previous value, which the finally block restores. As noted
        // above, the size of one takes effect only if this is the mapper's first rebuild.
        Object chunkSize = settings.setProperty("topology.rebuildChunkSize", "1");
        try {
            PersistenceHelper.makeTopologyMapper().reBuildTopology(0);
        } finally {
            settings.put("topology.rebuildChunkSize", chunkSize);
        }
    }

    /** A new device related to a new site, committed. */
    private PlaceLogicalDeviceRel deviceAtSite(String deviceId, String siteId) throws Exception {
        // createDevices commits nothing itself. The single commit at the end stores the device,
        // the site and the relation together.
        LogicalDevice device = TopologyMapperJobsTest.createDevices(deviceId).get(0);
        PlaceManager places = PersistenceHelper.makePlaceManager();
        GeographicSite site = places.makeGeographicPlace(GeographicSite.class);
        site.setId(siteId);
        site.setName("Site " + siteId);
        site.setSpecification(createSpecification(PlaceSpecification.class, siteId + " spec"));
        // The relation is given the site that createGeographicPlace returns, not the local unsaved
        // object.
        site = (GeographicSite) places.createGeographicPlace(Collections.singletonList(site)).get(0);
        AttachmentManager attachments = PersistenceHelper.makeAttachmentManager();
        PlaceLogicalDeviceRel rel = (PlaceLogicalDeviceRel) attachments.makeRel(PlaceLogicalDeviceRel.class);
        rel.setGeographicPlace(site);
        rel.setLogicalDevice(device);
        // assertNoErrors runs before the commit, so a failed create stops the test before the
        // relation is committed.
        attachments.createRel(rel);
        assertNoErrors();
        commitAndBegin();
        return rel;
    }
}
