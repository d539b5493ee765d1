/*
 * Checks the media resource manager's completion hooks for media streams. Two streams sharing one
 * specification are stored and committed. completeCreate then runs on an unsaved stream, and
 * completeUpdate and completeDelete run on the two stored ones, all without errors. completeCreate
 * on a stream with no specification reports an error.
 */
package oracle.communications.inventory.api.mediaresource;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.MediaStreamSpecification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The checks that finish a pending create, update or delete of a media stream. */
class MediaStreamCompletionJobsTest extends JobTestSupport {

    private final MediaResourceManager manager = PersistenceHelper.makeMediaResourceManager();

    /**
     * Builds an unsaved stream whose id and name are both the given id; spec may be null.
     */
    private MediaStream makeStream(String id, MediaStreamSpecification spec) throws Exception {
        MediaStream stream = manager.makeMediaStream();
        stream.setId(id);
        stream.setName(id);
        stream.setSpecification(spec);
        return stream;
    }

    @Test
    void checksAPendingCreateUpdateAndDeleteOnCompletion() throws Exception {
        MediaStreamSpecification spec = createSpecification(MediaStreamSpecification.class, "MSC spec");
        List<MediaStream> stored = manager.createMediaStreams(List.of(makeStream("MSC-1", spec), makeStream("MSC-2", spec)));
        assertNoErrors();
        commitAndBegin();
        manager.completeCreate(makeStream("MSC-3", spec));
        // The entities returned before the commit are passed through connect() and cast back to
        // MediaStream before completion.
        manager.completeUpdate((MediaStream) stored.get(0).connect());
        manager.completeDelete((MediaStream) stored.get(1).connect());
        assertNoErrors();
        // A stream without a specification is not created.
        manager.completeCreate(makeStream("MSC-4", null));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }
}
