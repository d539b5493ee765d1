package oracle.communications.inventory.api.framework.security;

import java.util.List;
import java.util.Locale;

import javax.security.auth.Subject;

import oracle.communications.inventory.api.AccessControlled;
import oracle.communications.inventory.api.framework.logging.FeedbackProvider;
import oracle.communications.platform.persistence.Persistent;

/**
 * The environment of the request running on the current thread: its user, the business
 * interaction context (primary and secondary) and activity it works in, the owner of its
 * transaction, its feedback, and the data the managers keep for the length of the request.
 * It is started with {@link UserEnvironmentFactory#createUserEnvironment(Subject)} and ended with
 * {@link #end()}.
 */
public interface UserEnvironment {

    String getUserName();

    /**
     * @return the subject the environment was started for; null for the anonymous user.
     */
    Subject getCurrentSubject();

    /**
     * @return the roles of the user (setting user.NAME.roles).
     */
    List<String> getRoles();

    boolean isUserInRole(String role);

    /**
     * @return the partitions of the user (setting user.NAME.partitions).
     */
    List<String> getPartitions();

    /**
     * @return the first partition of the user; null when there is none.
     */
    String getDefaultPartition();

    Locale getLocale();

    /**
     * @return whether the request came through a web service; requests of this library never do.
     */
    boolean getIsWebService();

    /**
     * Checks that the user may use the policy: the setting policy.NAME lists the roles allowed; a
     * policy it does not list is open to every user. The entities are checked under the same
     * policy.
     *
     * @throws java.security.AccessControlException when the user holds none of the roles; the
     *         denial is also recorded as an error of the request
     */
    void checkPermissions(String policyName, AccessControlled... entities);

    /**
     * @return the business interaction whose context the request works in; null for the live
     *         context.
     */
    Persistent getBusinessInteraction();

    void setBusinessInteraction(Persistent businessInteraction);

    /**
     * @return the business interaction kept aside while the request works in another context.
     */
    Persistent getSecondaryBusinessInteraction();

    void setSecondaryBusinessInteraction(Persistent businessInteraction);

    /**
     * @return the activity the changes of the request are recorded under; null for none.
     */
    Persistent getActivity();

    void setActivity(Persistent activity);

    /**
     * @return the token of the transaction begun in this environment (TransactionManager).
     */
    String getTransactionOwner();

    void setTransactionOwner(String owner);

    Object getUserData(String key);

    void addUserData(String key, Object value);

    void deleteUserData(String key);

    /**
     * Removes the user data kept under the key, as {@link #deleteUserData(String)}.
     */
    void removeUserFromCache(String key);

    /**
     * @return true while a business interaction is being completed (user data
     *         BI_COMPLETION_INPROGRESS).
     */
    boolean isBusinessInteractionCompleting();

    /**
     * @return true while a business interaction is being cancelled (BI_CANCELLING_INPROGRESS).
     */
    boolean isBusinessInteractionCancelling();

    /**
     * @return true while a business interaction is being approved (BI_APPROVING_INPROGRESS).
     */
    boolean isBusinessInteractionApproving();

    /**
     * @return true while a business interaction is being issued (BI_ISSSUING_INPROGRESS).
     */
    boolean isBusinessInteractionIssuing();

    FeedbackProvider getFeedbackProvider();

    /**
     * @return true when the request has recorded an error.
     */
    boolean hasErrors();

    /**
     * Ends the environment: the thread goes back to the environment that was current when this one
     * started, or to none.
     */
    void end();
}
