/*
 * Provides one shared SpecArgumentExtension instance, built in the static initializer. aspectOf
 * returns it or fails, and hasAspect tells callers which of the two will happen.
 */
package oracle.communications.inventory.extensibility.extension.impl;

import oracle.communications.inventory.extensibility.extension.SpecArgumentExtension;

import org.aspectj.lang.NoAspectBoundException;

/**
 * Singleton aspect instance of SpecArgumentExtension.
 */
public class SpecArgumentExtensionImpl extends SpecArgumentExtension {
    private static Throwable initFailureCause;
    public static SpecArgumentExtensionImpl ajc$perSingletonInstance;

    static {
        try {
            createInstance();
        } catch (Throwable t) {
            // Keeping the failure lets class loading finish; callers see it only through aspectOf.
            initFailureCause = t;
        }
    }

    public static SpecArgumentExtensionImpl aspectOf() {
        if (ajc$perSingletonInstance == null) {
            // The saved cause explains why no instance exists, rather than leaving an unexplained
            // null.
            throw new NoAspectBoundException("oracle_communications_inventory_extensibility_extension_impl_SpecArgumentExtensionImpl",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void createInstance() {
        ajc$perSingletonInstance = new SpecArgumentExtensionImpl();
    }
}
