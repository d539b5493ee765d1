/*
 * Checks the feedback and settings rules the managers rely on. A validation error is visible only
 * on the thread that recorded it. validationException records the catalog text and throws it, and
 * getIntProperty returns the configured value or else the caller's default.
 */
package oracle.communications.inventory.api.framework;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.atomic.AtomicBoolean;

import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The rules the managers rest on: the feedback belongs to one request (thread), validation errors
 * are recorded and read back, validationException records and throws, settings fall back to the
 * caller's default.
 */
class RequestFeedbackTest {

    /**
     * The log is the entry point the tests use to record validation errors and validation
     * exceptions.
     */
    private final Log log = LogFactory.getLog(RequestFeedbackTest.class);

    @AfterEach
    void dropFeedback() {
        // These tests do not extend JobTestSupport, so the provider is cleared here to stop one
        // test's errors from reaching the next.
        FeedbackProviderImpl.setFeedbackProvider(null);
    }

    @Test
    void validationErrorIsRecordedForTheCurrentRequestOnly() throws Exception {
        // The first check confirms the thread starts with no errors, so the later true can only
        // come from the call in between.
        assertFalse(FeedbackProviderImpl.hasErrors());
        log.validationError("activity.activityNull");
        assertTrue(FeedbackProviderImpl.hasErrors());

        // The flag starts at true, so a false can only have been written by the other thread.
        AtomicBoolean otherThreadHasErrors = new AtomicBoolean(true);
        Thread other = new Thread(() -> otherThreadHasErrors.set(FeedbackProviderImpl.hasErrors()));
        other.start();
        // join waits for the other thread to finish, which also makes its write to the flag
        // visible here.
        other.join();
        assertFalse(otherThreadHasErrors.get());
    }

    @Test
    void validationExceptionRecordsTheCatalogTextAndThrows() {
        ValidationException thrown = assertThrows(ValidationException.class,
                () -> log.validationException("activity.activityTypeIsNull", null, "A-1"));
        // The catalog text is filled with the argument "A-1".
        assertEquals("Activity: activity type is null (A-1)", thrown.getMessage());
        // The thrown message and the first recorded error must be the same text.
        assertEquals(thrown.getMessage(),
                FeedbackProviderImpl.getFeedbackProvider().getErrors().get(0).getMessage());
    }

    @Test
    void settingsReadTheFileAndFallBackToTheCallersDefault() {
        SystemConfig config = SystemConfig.getInstance();
        // The configured value 1000 wins over the default 5.
        assertEquals(1000, config.getIntProperty("topology.rebuildChunkSize", 5));
        // An absent key falls back to the default given, here 7.
        assertEquals(7, config.getIntProperty("no.such.setting", 7));
    }
}
