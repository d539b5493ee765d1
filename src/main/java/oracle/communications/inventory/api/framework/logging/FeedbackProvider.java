package oracle.communications.inventory.api.framework.logging;

import java.util.List;

/**
 * The feedback of the current request: the errors, warnings and confirmation messages that the
 * managers record through {@link Log} while they work. Errors make the request fail (the
 * transaction is rolled back at its end); warnings are passed on to the caller.
 */
public interface FeedbackProvider {

    /**
     * @return the errors recorded so far, oldest first; empty when there are none.
     */
    List<FeedbackMessage> getErrors();

    /**
     * @return the warnings recorded so far, oldest first; empty when there are none.
     */
    List<FeedbackMessage> getWarnings();

    /**
     * Clears the recorded errors, warnings and confirmation messages. The confirmed flag is kept.
     */
    void reset();

    /**
     * @return true once a confirmation message was shown and the request is to go ahead on its
     *         next run.
     */
    boolean isMessageConfirmed();

    void setMessageConfirmed(boolean messageConfirmed);
}
