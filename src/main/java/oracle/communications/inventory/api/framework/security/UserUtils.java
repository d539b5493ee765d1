package oracle.communications.inventory.api.framework.security;

import java.util.List;

import oracle.communications.inventory.api.framework.config.SystemConfig;

/**
 * The users of the library, as the settings name them: users lists their names, and for each
 * user user.NAME.displayName, user.NAME.roles and user.NAME.partitions describe it.
 */
public class UserUtils {

    private UserUtils() {
    }

    /**
     * @return the names of all users.
     */
    public static List<String> getAllUimUsers() {
        return SystemConfig.getInstance().getListProperty("users");
    }

    /**
     * @return the roles of the user; empty when it has none.
     */
    public static List<String> getAllUserRoles(String userName) {
        return SystemConfig.getInstance().getListProperty("user." + userName + ".roles");
    }

    /**
     * @return the name to show for the user; the user name when no display name is set.
     */
    public static String getDisplayName(String userName) {
        return SystemConfig.getInstance().getProperty("user." + userName + ".displayName", userName);
    }
}
