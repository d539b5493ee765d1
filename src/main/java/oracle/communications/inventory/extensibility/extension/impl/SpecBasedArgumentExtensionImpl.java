package oracle.communications.inventory.extensibility.extension.impl;

import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;

import org.aspectj.lang.NoAspectBoundException;

/**
 * Singleton aspect instance of SpecBasedArgumentExtension.
 */
public class SpecBasedArgumentExtensionImpl extends SpecBasedArgumentExtension {
    private static Throwable initFailureCause;
    public static SpecBasedArgumentExtensionImpl ajc$perSingletonInstance;

    static {
        try {
            createInstance();
        } catch (Throwable t) {
            initFailureCause = t;
        }
    }

    public static SpecBasedArgumentExtensionImpl aspectOf() {
        // A null instance means creation failed. The exception carries the recorded cause.
        if (ajc$perSingletonInstance == null) {
            throw new NoAspectBoundException("oracle_communications_inventory_extensibility_extension_impl_SpecBasedArgumentExtensionImpl",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    /**
     * Lets callers test for the instance without catching an exception.
     */
    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    private static void createInstance() {
        ajc$perSingletonInstance = new SpecBasedArgumentExtensionImpl();
    }
}
