/*
 * Reads a worker class name from system configuration under a key built from the activity type's
 * name, then creates that class reflectively with the type as its constructor argument. A null
 * type, a missing setting or any failure to create the worker all give null, so callers must check
 * for it.
 */
package oracle.communications.inventory.api.work;

import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

public class ActivityItemWorkerFactory {
    private static final Log log = LogFactory.getLog(ActivityItemWorkerFactory.class);

    /**
     * Instantiate the ActivityItemWorker configured for the given activity type.
     *
     * @param activityType
     * @return ActivityItemWorker, or null if none is configured or it cannot be created
     */
    public static ActivityItemWorker getActivityItemWorker(ActivityType activityType) {
        if (activityType != null) {
            try {
                // For a type named "X", the key is "activity.itemworker.X".
                String activityItemWorkerClass = SystemConfig.getInstance().getProperty(
                        "activity.itemworker." + activityType.getName());
                if (log.isDebugEnabled()) {
                    log.debug("", "activityItemWorkerClass " + activityItemWorkerClass);
                }
                if (activityItemWorkerClass == null) {
                    return null;
                }
                // The class needs a public constructor taking ActivityType and must extend
                // ActivityItemWorker; otherwise the lookup or cast throws and the catch returns
                // null.
                return (ActivityItemWorker) Class.forName(activityItemWorkerClass)
                        .getConstructor(ActivityType.class).newInstance(activityType);
            } catch (Exception e) {
                log.error("", e, "activity.activityItemWorkerInstantiatingError", activityType.getName());
                return null;
            }
        }

        return null;
    }
}
