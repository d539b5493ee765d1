/*
 * Holds the per-request state for one thread: the user named by the subject, the business
 * interaction context, the activity, the transaction owner, a private feedback collector and a
 * key-value store of request data. Roles, partitions and policy permissions are read from the
 * configuration settings on each call and are not kept here. Each context keeps a link to the one
 * that was current when it was made, and the factory uses that link to restore the earlier context
 * when the current one ends.
 */
package oracle.communications.inventory.api.framework.security.impl;

import java.security.AccessControlException;
import java.security.Principal;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.security.auth.Subject;

import oracle.communications.inventory.api.AccessControlled;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.FeedbackProvider;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserUtils;
import oracle.communications.platform.persistence.Persistent;

/**
 * The user environment of one request, made by {@link UserEnvironmentFactory}.
 */
public class UserContext implements UserEnvironment {

    private static final Log log = LogFactory.getLog(UserContext.class);

    private static final String ANONYMOUS_USER = "anonymous";

    private final Subject subject;
    private final String userName;
    /**
     * Context that was current on this thread when this one was created, or null for the outermost
     * one. The factory makes it current again when this context ends.
     */
    private final UserContext previous;
    /**
     * Each context has its own collector, and hasErrors reads only this one, not the collector of
     * the previous context.
     */
    private final FeedbackProviderImpl feedback = new FeedbackProviderImpl();
    /**
     * Request data belongs to this context alone and is not shared with the previous one.
     */
    private final Map<String, Object> userData = new HashMap<String, Object>();
    private Persistent businessInteraction;
    private String businessInteractionId;
    private Persistent secondaryBusinessInteraction;
    private Persistent activity;
    private String transactionOwner;

    UserContext(Subject subject, UserContext previous) {
        this.subject = subject;
        this.previous = previous;
        Iterator<Principal> principals = subject == null ? null : subject.getPrincipals().iterator();
        // Takes the name of whichever principal the subject's set yields first. A null subject, or
        // one without principals, gives "anonymous", so roles then come from the setting
        // user.anonymous.roles.
        this.userName = principals != null && principals.hasNext() ? principals.next().getName() : ANONYMOUS_USER;
    }

    UserContext getPrevious() {
        return previous;
    }

    /**
     * @return the name of the user of environments started without a subject.
     */
    public String getAnonymousUser() {
        return ANONYMOUS_USER;
    }

    /**
     * Sets the id of the business interaction the context switches to. Until the business
     * interaction itself is set, {@link #getBusinessInteraction()} loads it by this id.
     */
    public void setBusinessInteractionId(String businessInteractionId) {
        // Does not clear a business interaction already held. While one is held,
        // getBusinessInteraction returns it and this id goes unused.
        this.businessInteractionId = businessInteractionId;
    }

    @Override
    public String getUserName() {
        return userName;
    }

    @Override
    public Subject getCurrentSubject() {
        return subject;
    }

    @Override
    public List<String> getRoles() {
        return UserUtils.getAllUserRoles(userName);
    }

    @Override
    public boolean isUserInRole(String role) {
        return getRoles().contains(role);
    }

    @Override
    public List<String> getPartitions() {
        return SystemConfig.getInstance().getListProperty("user." + userName + ".partitions");
    }

    @Override
    public String getDefaultPartition() {
        List<String> partitions = getPartitions();
        // Returns the first entry in the order of the user.NAME.partitions setting; for partitions
        // east and west this gives east.
        return partitions.isEmpty() ? null : partitions.get(0);
    }

    @Override
    public Locale getLocale() {
        return Locale.getDefault();
    }

    @Override
    public boolean getIsWebService() {
        return false;
    }

    @Override
    public void checkPermissions(String policyName, AccessControlled... entities) {
        List<String> allowed = SystemConfig.getInstance().getListProperty("policy." + policyName);
        // An empty list leaves the policy open, and otherwise one shared role is enough. If
        // policy.PlaceManagerImpl.createPlace lists admin and planner, a user with viewer and
        // planner passes. A user with only viewer is logged and refused with an
        // AccessControlException that carries the catalog text.
        if (!allowed.isEmpty() && Collections.disjoint(allowed, getRoles())) {
            log.error("security.accessDenied", userName, policyName);
            throw new AccessControlException(MessageResource.getMessage("security.accessDenied", userName, policyName));
        }
    }

    @Override
    public Persistent getBusinessInteraction() {
        // Loads on first use and keeps the result. A load that returns null leaves the id set, so
        // each later call loads again.
        if (businessInteraction == null && businessInteractionId != null) {
            businessInteraction = new SecurityRepositoryImpl().loadBusinessInteraction(businessInteractionId);
        }
        return businessInteraction;
    }

    /**
     * Sets the business interaction of the context; it replaces an id set before.
     */
    @Override
    public void setBusinessInteraction(Persistent businessInteraction) {
        this.businessInteraction = businessInteraction;
        // Clearing the id stops a later getBusinessInteraction from reloading the old interaction
        // after a switch to null, the live context.
        this.businessInteractionId = null;
    }

    @Override
    public Persistent getSecondaryBusinessInteraction() {
        return secondaryBusinessInteraction;
    }

    @Override
    public void setSecondaryBusinessInteraction(Persistent businessInteraction) {
        this.secondaryBusinessInteraction = businessInteraction;
    }

    @Override
    public Persistent getActivity() {
        return activity;
    }

    @Override
    public void setActivity(Persistent activity) {
        this.activity = activity;
    }

    @Override
    public String getTransactionOwner() {
        return transactionOwner;
    }

    @Override
    public void setTransactionOwner(String owner) {
        this.transactionOwner = owner;
    }

    @Override
    public Object getUserData(String key) {
        return userData.get(key);
    }

    @Override
    public void addUserData(String key, Object value) {
        userData.put(key, value);
    }

    @Override
    public void deleteUserData(String key) {
        userData.remove(key);
    }

    @Override
    public void removeUserFromCache(String key) {
        userData.remove(key);
    }

    @Override
    public boolean isBusinessInteractionCompleting() {
        // Only a Boolean TRUE stored under the key counts; a missing key or any other value gives
        // false.
        return Boolean.TRUE.equals(userData.get("BI_COMPLETION_INPROGRESS"));
    }

    @Override
    public boolean isBusinessInteractionCancelling() {
        return Boolean.TRUE.equals(userData.get("BI_CANCELLING_INPROGRESS"));
    }

    @Override
    public boolean isBusinessInteractionApproving() {
        return Boolean.TRUE.equals(userData.get("BI_APPROVING_INPROGRESS"));
    }

    @Override
    public boolean isBusinessInteractionIssuing() {
        return Boolean.TRUE.equals(userData.get("BI_ISSSUING_INPROGRESS"));
    }

    @Override
    public FeedbackProvider getFeedbackProvider() {
        return feedback;
    }

    @Override
    public boolean hasErrors() {
        return !feedback.getErrors().isEmpty();
    }

    @Override
    public void end() {
        // The factory acts only when this context is the thread's current one; ending any other
        // context leaves the thread's environment unchanged.
        UserEnvironmentFactory.end(this);
    }
}
