package oracle.communications.inventory.api.util;

import java.util.HashMap;
import java.util.Map;

import javax.security.auth.Subject;

import commonj.work.WorkManager;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;

/**
 * The services that the API takes from its runtime: the subject of the current user and named
 * work managers for background work.
 */
public final class AppServerPortUtil {

    private static final AppServerPortUtil INSTANCE = new AppServerPortUtil();

    private static final Map<String, WorkManager> workManagers = new HashMap<String, WorkManager>();

    private AppServerPortUtil() {
    }

    public static AppServerPortUtil getInstance() {
        return INSTANCE;
    }

    /**
     * The subject of the current thread's user environment; null when there is none.
     */
    public Subject getCurrentSubject() {
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        return env == null ? null : env.getCurrentSubject();
    }

    /**
     * The work manager named name, made on first use with one thread per processor and shared by
     * every later caller.
     */
    public static synchronized WorkManager getWorkManagerInstance(String name) {
        WorkManager workManager = workManagers.get(name);
        if (workManager == null) {
            workManager = new WorkManager(Runtime.getRuntime().availableProcessors());
            workManagers.put(name, workManager);
        }
        return workManager;
    }
}
