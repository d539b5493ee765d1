package oracle.communications.inventory.api.framework.policy;

import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;

/**
 * Checks the policy of the operation that a request has just run. The managers call
 * {@link #checkPolicy()} at the end of each public operation.
 */
public class RequestPolicyHelper {

    private RequestPolicyHelper() {
    }

    /**
     * Checks that the user of the current environment may run the calling operation: its policy is
     * named by the simple class name and the method name of the caller ("PlaceManagerImpl.createPlace")
     * and checked with {@link UserEnvironment#checkPermissions}. Nothing is checked without a user
     * environment.
     *
     * @throws java.security.AccessControlException when the user holds none of the roles the policy
     *         names
     */
    public static void checkPolicy() {
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        if (env == null) {
            return;
        }
        StackWalker.StackFrame caller = StackWalker.getInstance().walk(s -> s.skip(1).findFirst()).get();
        String className = caller.getClassName();
        className = className.substring(className.lastIndexOf('.') + 1).replaceAll("\\$.*", "");
        // Woven operations run their body in a method named like "createPlaceBody".
        env.checkPermissions(className + "." + caller.getMethodName().replaceAll("Body$", ""));
    }
}
