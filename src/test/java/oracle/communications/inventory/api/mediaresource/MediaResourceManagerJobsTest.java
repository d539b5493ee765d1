package oracle.communications.inventory.api.mediaresource;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.MediaStreamSpecification;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the media resource manager, run as a caller runs them. */
class MediaResourceManagerJobsTest extends JobTestSupport {

    private final MediaResourceManager manager = PersistenceHelper.makeMediaResourceManager();

    private MediaStream createStream(String id) throws Exception {
        MediaStream stream = manager.makeMediaStream();
        stream.setId(id);
        stream.setName(id);
        stream.setSpecification(createSpecification(MediaStreamSpecification.class, "spec-" + id));
        List<MediaStream> created = manager.createMediaStreams(List.of(stream));
        assertNoErrors();
        return created.get(0);
    }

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
        criteria.setMediaStreamSpecification(stream.getSpecification());
        List<MediaStream> found = manager.findMediaStreams(criteria);
        assertEquals(1, found.size());
        assertEquals("ms-find", found.get(0).getName());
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
}
