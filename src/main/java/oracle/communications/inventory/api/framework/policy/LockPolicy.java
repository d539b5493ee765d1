package oracle.communications.inventory.api.framework.policy;

import java.util.Date;

import oracle.communications.inventory.api.framework.config.SystemConfig;

/**
 * Asks a search to lock the resources it returns (row locks), so that concurrent requests do not
 * pick the same ones. The locks expire lockpolicy.expirySeconds (setting, 300 by default) after
 * the policy is made.
 */
public class LockPolicy {

    private long numberOfResources;
    private final Date expirationTimeStamp = new Date(System.currentTimeMillis()
            + 1000L * SystemConfig.getInstance().getIntProperty("lockpolicy.expirySeconds", 300));

    /**
     * @return how many resources are to be locked.
     */
    public long getNumberOfResources() {
        return numberOfResources;
    }

    public void setNumberOfResources(long numberOfResources) {
        this.numberOfResources = numberOfResources;
    }

    /**
     * @return when the locks taken under this policy expire.
     */
    public Date getExpirationTimeStamp() {
        return expirationTimeStamp;
    }

    /**
     * @return the strategy of this policy; null, so the strategy named by the
     *         lockpolicy.processing.strategy setting applies.
     */
    public LockStrategy getLockingStrategy() {
        return null;
    }
}
