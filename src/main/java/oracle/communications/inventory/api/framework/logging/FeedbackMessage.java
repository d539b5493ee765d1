package oracle.communications.inventory.api.framework.logging;

/**
 * One message recorded in the feedback of a request: an error, a warning or a confirmation, with
 * its text already resolved from the message catalog.
 */
public class FeedbackMessage {

    private final String message;

    public FeedbackMessage(String message) {
        this.message = message;
    }

    /**
     * @return the text of the message.
     */
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return message;
    }
}
