package oracle.communications.inventory.api.framework.security;

/**
 * Gives the user environment of the current thread and its business interaction context. All of
 * it is inherited from {@link oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory},
 * which holds the environments.
 */
public class UserEnvironmentFactory extends oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory {

    protected UserEnvironmentFactory() {
    }
}
