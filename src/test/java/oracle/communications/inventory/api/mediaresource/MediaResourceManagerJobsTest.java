/*
 * Drives the media resource manager through the life of a media stream: create, search, update,
 * delete, copy, activate and deactivate, plus links between streams and logical devices.
 * createStream stores a stream whose id and name match and whose specification is its own, failing
 * at once on any error. find reads a stream back by exact name after commitAndBegin. Links are
 * built with rel and read back per device with relsOf. Expected failures are checked through the
 * feedback provider, which is then reset so that later assertNoErrors calls see only later calls;
 * the reserved-stream test also checks the exact message of a blocked delete.
 */
package oracle.communications.inventory.api.mediaresource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.MediaResourceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.MediaStreamSpecification;
import oracle.communications.inventory.api.entity.ReservationType;
import oracle.communications.inventory.api.entity.ReservedForType;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the media resource manager, run as a caller runs them. */
class MediaResourceManagerJobsTest extends JobTestSupport {

    private final MediaResourceManager manager = PersistenceHelper.makeMediaResourceManager();

    /**
     * Returns the first element of the manager's result, not the object built here.
     */
    private MediaStream createStream(String id) throws Exception {
        MediaStream stream = manager.makeMediaStream();
        stream.setId(id);
        stream.setName(id);
        stream.setSpecification(createSpecification(MediaStreamSpecification.class, "spec-" + id));
        List<MediaStream> created = manager.createMediaStreams(List.of(stream));
        assertNoErrors();
        return created.get(0);
    }

    /**
     * Matches the name exactly and returns the first hit, or null when no stream has that name.
     */
    private MediaStream find(String name) throws Exception {
        MediaStreamSearchCriteria criteria = manager.makeMediaStreamSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        List<MediaStream> found = manager.findMediaStreams(criteria);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    void createsMediaStreams() throws Exception {
        createStream("ms-create");
        commitAndBegin();
        assertEquals("ms-create", find("ms-create").getId());
    }

    @Test
    void findsMediaStreamsBySpecification() throws Exception {
        MediaStream stream = createStream("ms-find");
        commitAndBegin();
        MediaStreamSearchCriteria criteria = manager.makeMediaStreamSearchCriteria();
        // The specification belongs only to ms-find, so exactly one stream matches.
        criteria.setMediaStreamSpecification(stream.getSpecification());
        List<MediaStream> found = manager.findMediaStreams(criteria);
        assertEquals(1, found.size());
        assertEquals("ms-find", found.get(0).getName());
    }

    @Test
    void updatesMediaStreams() throws Exception {
        createStream("ms-update");
        commitAndBegin();
        MediaStream stream = find("ms-update");
        stream.setDescription("announcement");
        manager.updateMediaStreams(List.of(stream));
        assertNoErrors();
        commitAndBegin();
        assertEquals("announcement", find("ms-update").getDescription());
    }

    /**
     * Returns the links whose logical device is the given device, in the order the manager gives
     * them.
     */
    private List<MediaResourceLogicalDeviceRel> relsOf(LogicalDevice device) throws Exception {
        MediaResourceLogicalDeviceRelSearchCriteria criteria = manager.makeMediaResourceLogicalDeviceRelSearchCriteria();
        criteria.setLogicalDevice(device);
        return manager.findMediaResourceLogicalDeviceRels(criteria);
    }

    /**
     * Builds an unsaved link from the stream to the device with the given media handle; nothing is
     * stored until a create call.
     */
    private MediaResourceLogicalDeviceRel rel(MediaStream stream, LogicalDevice device, String handle) {
        MediaResourceLogicalDeviceRel rel = manager.makeMediaResourceLogicalDeviceRel();
        rel.setMediaResource(stream);
        rel.setLogicalDevice(device);
        rel.setMediaHandle(handle);
        return rel;
    }

    @Test
    void linksMediaStreamsToALogicalDevice() throws Exception {
        MediaStream first = createStream("ms-link-1");
        MediaStream second = createStream("ms-link-2");
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId("ms-link-device");
        device.setName("ms-link-device");
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, "spec-ms-link-device"));
        // unnamed is made but never stored and has no id or specification, so creating a link to
        // it records an error.
        LogicalDevice unnamed = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        manager.createMediaResourceLogicalDeviceRels(List.of(rel(first, unnamed, "h0")));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Stored directly, without createLogicalDevice.
        device = PersistenceHelper.makePersistenceManager().createEntity(device);
        // Both links go to the now stored device in one call, with handles h1 and h2.
        manager.createMediaResourceLogicalDeviceRels(List.of(rel(first, device, "h1"), rel(second, device, "h2")));
        assertNoErrors();
        commitAndBegin();
        List<MediaResourceLogicalDeviceRel> rels = relsOf(device);
        assertEquals(2, rels.size());
        // The test does not rely on the order of rels: it picks the link of ms-link-1 by its
        // stream id.
        MediaResourceLogicalDeviceRel firstRel = rels.get(0).getMediaResource().getId().equals("ms-link-1") ? rels.get(0) : rels.get(1);
        firstRel.setMediaHandle("h1b");
        // The update changes ms-link-1's handle to h1b, and the delete removes the other link, so
        // one link with h1b remains.
        manager.updateMediaResourceLogicalDeviceRels(List.of(firstRel));
        manager.deleteMediaResourceLogicalDeviceRels(List.of(rels.get(0) == firstRel ? rels.get(1) : rels.get(0)));
        assertNoErrors();
        commitAndBegin();
        rels = relsOf(device);
        assertEquals(1, rels.size());
        assertEquals("h1b", rels.get(0).getMediaHandle());
    }

    @Test
    void deletesMediaStreams() throws Exception {
        createStream("ms-delete");
        commitAndBegin();
        manager.deleteMediaStreams(List.of(find("ms-delete")));
        assertNoErrors();
        commitAndBegin();
        assertNull(find("ms-delete"));
    }

    @Test
    void keepsAReservedMediaStream() throws Exception {
        MediaStream stream = manager.makeMediaStream();
        stream.setId("ms-reserved");
        stream.setName("ms-reserved");
        stream.setSpecification(createSpecification(MediaStreamSpecification.class, "spec-ms-reserved"));
        // Admin state and object state are set before creation instead of being left to the
        // manager.
        stream.setAdminState(InventoryState.INSTALLED);
        stream.setObjectState(ObjectState.ACTIVE);
        manager.createMediaStreams(List.of(stream));
        ReservationManager reservations = PersistenceHelper.makeReservationManager();
        // The reservation is long term and for a customer, with the current time in milliseconds
        // as its number. It starts one minute ahead (60000 ms) and expires one hour ahead (3600000
        // ms).
        Reservation reservation = reservations.makeReservation(stream);
        reservation.setReservedFor("ms-customer");
        reservation.setReservedForType(ReservedForType.CUSTOMER);
        reservation.setReservationType(ReservationType.LONGTERM);
        reservation.setReservationNumber(System.currentTimeMillis());
        reservation.getValidFor().setStartDate(new Date(System.currentTimeMillis() + 60000));
        reservation.setExpiry(new Date(System.currentTimeMillis() + 3600000));
        reservations.reserveResource(List.of(stream), reservation);
        assertNoErrors();
        commitAndBegin();
        // The reserved stream is not deleted; the first feedback error carries the stream's
        // display info in its message.
        manager.deleteMediaStreams(List.of(find("ms-reserved")));
        assertEquals("Media resource: delete prohibited active consumers (" + stream.getDisplayInfo() + ")",
                FeedbackProviderImpl.getFeedbackProvider().getErrors().get(0).getMessage());
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    @Test
    void copiesMediaStreamsUnderNamesNotTaken() throws Exception {
        MediaStream source = createStream("ms-copy");
        // The description is set on the stream returned by createStream before the commit, and the
        // copy below carries it.
        source.setDescription("hold music");
        commitAndBegin();
        // Each call asks for one copy of the stored stream. The first copy is named "ms-copy -
        // Copy"; the second is named "ms-copy - Copy(2)" because the first name is taken.
        MediaStream copy = manager.copyMediaStreams(List.of(find("ms-copy")), 1).get(0);
        assertNoErrors();
        commitAndBegin();
        MediaStream second = manager.copyMediaStreams(List.of(find("ms-copy")), 1).get(0);
        assertNoErrors();
        commitAndBegin();
        assertEquals("hold music", find("ms-copy - Copy").getDescription());
        assertEquals(copy.getId(), find("ms-copy - Copy").getId());
        assertEquals(second.getId(), find("ms-copy - Copy(2)").getId());
        // Asking for two copies in one call returns null and records an error.
        assertNull(manager.copyMediaStreams(List.of(find("ms-copy")), 2));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    @Test
    void deactivatesAndActivatesMediaStreams() throws Exception {
        createStream("ms-act-1");
        createStream("ms-act-2");
        commitAndBegin();
        // Deactivation returns one stream per input, two here, and moves both to UNAVAILABLE.
        assertEquals(2, manager.deactivateMediaStreams(List.of(find("ms-act-1"), find("ms-act-2"))).size());
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.UNAVAILABLE, find("ms-act-1").getAdminState());
        // Only ms-act-1 is activated, so ms-act-2 stays UNAVAILABLE.
        manager.activateMediaStreams(List.of(find("ms-act-1")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.INSTALLED, find("ms-act-1").getAdminState());
        assertEquals(InventoryState.UNAVAILABLE, find("ms-act-2").getAdminState());
        // Activating ms-act-1 again while it is already INSTALLED records an error.
        manager.activateMediaStreams(List.of(find("ms-act-1")));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }
}
