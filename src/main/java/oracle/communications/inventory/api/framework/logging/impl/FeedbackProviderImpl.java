package oracle.communications.inventory.api.framework.logging.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.framework.logging.FeedbackMessage;
import oracle.communications.inventory.api.framework.logging.FeedbackProvider;

/**
 * Feedback of the request running on the current thread. Each user environment brings its own
 * provider and installs it for its thread while it is current; a thread without a user environment
 * gets one made on first use.
 */
public class FeedbackProviderImpl implements FeedbackProvider {

    private static final ThreadLocal<FeedbackProvider> current = new ThreadLocal<FeedbackProvider>();

    private final List<FeedbackMessage> errors = new ArrayList<FeedbackMessage>();
    private final List<FeedbackMessage> warnings = new ArrayList<FeedbackMessage>();
    private final List<FeedbackMessage> confirmations = new ArrayList<FeedbackMessage>();
    private boolean messageConfirmed;

    /**
     * @return the feedback of the current thread's request.
     */
    public static FeedbackProvider getFeedbackProvider() {
        FeedbackProvider provider = current.get();
        if (provider == null) {
            provider = new FeedbackProviderImpl();
            current.set(provider);
        }
        return provider;
    }

    /**
     * Makes the given provider the current thread's feedback; null drops it. Used by the user
     * environment when it starts and ends.
     */
    public static void setFeedbackProvider(FeedbackProvider provider) {
        if (provider == null) {
            current.remove();
        } else {
            current.set(provider);
        }
    }

    /**
     * @return true when the current request has recorded an error.
     */
    public static boolean hasErrors() {
        return !getFeedbackProvider().getErrors().isEmpty();
    }

    /**
     * @return true when the current request has recorded a confirmation message that still waits
     *         for the caller's answer.
     */
    public static boolean hasConfirmations() {
        return !((FeedbackProviderImpl) getFeedbackProvider()).confirmations.isEmpty();
    }

    public void addError(FeedbackMessage message) {
        errors.add(message);
    }

    public void addWarning(FeedbackMessage message) {
        warnings.add(message);
    }

    public void addConfirmation(FeedbackMessage message) {
        confirmations.add(message);
    }

    @Override
    public List<FeedbackMessage> getErrors() {
        return errors;
    }

    @Override
    public List<FeedbackMessage> getWarnings() {
        return warnings;
    }

    @Override
    public void reset() {
        errors.clear();
        warnings.clear();
        confirmations.clear();
    }

    @Override
    public boolean isMessageConfirmed() {
        return messageConfirmed;
    }

    @Override
    public void setMessageConfirmed(boolean messageConfirmed) {
        this.messageConfirmed = messageConfirmed;
    }
}
