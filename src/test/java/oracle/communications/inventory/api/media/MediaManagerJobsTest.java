/*
 * Runs the media manager's jobs against storage. Media are created with a name, a content type and
 * three bytes of content, then read back after commitAndBegin by name, by oid, by search criteria
 * or through a specification link. The name is the lookup key in these tests, and getMediaForName
 * returns null once a media is gone. The last test points the uim.home system property at a
 * temporary folder so that refreshLocalMedia writes image files there, then puts the earlier value
 * back.
 */
package oracle.communications.inventory.api.media;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.File;
import java.nio.file.Files;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.Media;
import oracle.communications.inventory.api.entity.SpecificationMediaRel;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The jobs of the media manager, run as a caller runs them. */
class MediaManagerJobsTest extends JobTestSupport {

    private final MediaManager manager = PersistenceHelper.makeMediaManager();

    /**
     * Returns the first of the created media. The three bytes set here are what the refresh test
     * later finds on disk.
     */
    private Media createMedia(String name) throws Exception {
        Media media = manager.makeMedia();
        media.setName(name);
        media.setContentType("image/png");
        media.setContent(new byte[] {1, 2, 3});
        return manager.createMedia(List.of(media)).iterator().next();
    }

    @Test
    void createsMedia() throws Exception {
        createMedia("media-create");
        Media second = manager.makeMedia();
        second.setName("media-create-2");
        second.setContentType("image/gif");
        Media again = manager.makeMedia();
        again.setName("media-create");
        again.setContentType("image/gif");
        // The second media of the pair reuses the stored name "media-create", so the manager
        // creates only the first of the pair and returns just that one.
        assertEquals(List.of(second), List.copyOf(manager.createMedia(List.of(second, again))));
        commitAndBegin();
        // The stored media keeps its original content type, so the duplicate did not overwrite it.
        assertEquals("image/png", manager.getMediaForName("media-create").getContentType());
        // Two media with this prefix exist: the original and "media-create-2".
        assertEquals(2, manager.getAllMedia().stream().filter(m -> m.getName().startsWith("media-create")).count());
    }

    @Test
    void findsMediaByName() throws Exception {
        Media media = createMedia("media-find");
        commitAndBegin();
        MediaSearchCriteria criteria = manager.makeMediaSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue("media-find");
        name.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(name);
        Collection<Media> found = manager.findMedia(criteria);
        assertEquals(1, found.size());
        // getMedia by oid returns the same media the search found.
        assertEquals(media.getOid(), manager.getMedia(media.getOid()).getOid());
    }

    @Test
    void updatesMedia() throws Exception {
        Media media = createMedia("media-update");
        commitAndBegin();
        media = manager.getMediaForName("media-update");
        media.setContentType("image/gif");
        manager.updateMedia(List.of(media));
        commitAndBegin();
        assertEquals("image/gif", manager.getMediaForName("media-update").getContentType());
    }

    @Test
    void deletesMedia() throws Exception {
        createMedia("media-delete");
        commitAndBegin();
        manager.deleteMedia(List.of(manager.getMediaForName("media-delete")));
        commitAndBegin();
        assertNull(manager.getMediaForName("media-delete"));
    }

    @Test
    void attachesMediaToASpecificationAndDetachesIt() throws Exception {
        CustomObjectSpecification spec = createSpecification(CustomObjectSpecification.class, "media-spec");
        Media media = createMedia("media-attach");
        SpecificationMediaRel rel = manager.makeSpecificationMediaRel();
        rel.setSpecification(spec);
        rel.setMedia(media);
        rel.setMediaType("icon");
        // The relation is added to the specification's media collection as well as created through
        // the manager, and it is removed from that collection before it is deleted.
        spec.getMedia().add(rel);
        manager.createSpecificationMediaRel(List.of(rel));
        commitAndBegin();
        // getMediaForSpecification looks the media up by specification oid and media type, here
        // "icon", and it returns null once the relation is deleted.
        assertEquals("media-attach", manager.getMediaForSpecification(spec.getOid(), "icon").getName());
        spec.getMedia().remove(rel);
        manager.deleteSpecificationMediaRel(List.of(rel));
        commitAndBegin();
        assertNull(manager.getMediaForSpecification(spec.getOid(), "icon"));
    }

    @Test
    void refreshesTheLocalImageFolder(@TempDir File home) throws Exception {
        Media media = createMedia("media-refresh");
        new File(home, "images").mkdirs();
        // setProperty returns the earlier value, which is restored right after the refresh.
        String programHome = System.setProperty("uim.home", home.getPath());
        manager.refreshLocalMedia();
        System.setProperty("uim.home", programHome);
        // The refresh has written this media to images/<oid>.png under the home folder, and the
        // file holds the three bytes created above.
        File file = new File(home, "images/" + media.getOid() + ".png");
        assertEquals(3, Files.readAllBytes(file.toPath()).length);
    }
}
