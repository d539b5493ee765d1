package oracle.communications.inventory.api.framework.security.impl;

import javax.security.auth.Subject;

import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.platform.persistence.Persistent;

/**
 * Holds the user environment of each thread. An environment started while another is current
 * stands in for it until it ends; the thread then goes back to the other one.
 */
public class UserEnvironmentFactory {

    private static final ThreadLocal<UserContext> current = new ThreadLocal<UserContext>();

    protected UserEnvironmentFactory() {
    }

    /**
     * Starts a user environment for the subject on the current thread, with empty feedback.
     *
     * @param subject the authenticated user; its first principal names the user. Null starts the
     *        environment for the anonymous user.
     * @return the environment, current until its {@link UserEnvironment#end()}
     */
    public static UserEnvironment createUserEnvironment(Subject subject) {
        UserContext env = new UserContext(subject, current.get());
        current.set(env);
        FeedbackProviderImpl.setFeedbackProvider(env.getFeedbackProvider());
        return env;
    }

    /**
     * Ends the environment when it is the current one: the environment it stood in for becomes
     * current again, with its feedback.
     */
    static void end(UserContext env) {
        if (current.get() == env) {
            UserContext previous = env.getPrevious();
            if (previous == null) {
                current.remove();
                FeedbackProviderImpl.setFeedbackProvider(null);
            } else {
                current.set(previous);
                FeedbackProviderImpl.setFeedbackProvider(previous.getFeedbackProvider());
            }
        }
    }

    /**
     * @return the user environment of the current thread; null when none was started.
     */
    public static UserEnvironment getUserEnvironment() {
        return current.get();
    }

    /**
     * @return the business interaction of the current context; null in the live context or
     *         without a user environment.
     */
    public static Persistent getBusinessInteraction() {
        UserEnvironment env = current.get();
        return env == null ? null : env.getBusinessInteraction();
    }

    /**
     * Switches the current environment to the context of the business interaction (null for the
     * live context). Without a user environment there is no context to switch.
     */
    public static void setBusinessInteraction(Persistent businessInteraction) {
        UserEnvironment env = current.get();
        if (env != null) {
            env.setBusinessInteraction(businessInteraction);
        }
    }

    public static Persistent getSecondaryBusinessInteraction() {
        UserEnvironment env = current.get();
        return env == null ? null : env.getSecondaryBusinessInteraction();
    }

    public static void setSecondaryBusinessInteraction(Persistent businessInteraction) {
        UserEnvironment env = current.get();
        if (env != null) {
            env.setSecondaryBusinessInteraction(businessInteraction);
        }
    }
}
