/*
 * Provides one shared SpecBasedArgumentExtension instance and a static around entry point. With
 * it, ordinary code can run a block under that extension's around advice without being intercepted
 * itself.
 */
package oracle.communications.inventory.extensibility.extension.impl;

import java.util.concurrent.Callable;

import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;

import org.aspectj.lang.JoinPoint;
import org.aspectj.lang.NoAspectBoundException;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.reflect.Factory;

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
            // A creation failure is held so that aspectOf, and therefore around, can report it
            // later.
            initFailureCause = t;
        }
    }

    public static SpecBasedArgumentExtensionImpl aspectOf() {
        if (ajc$perSingletonInstance == null) {
            // around goes through aspectOf as well, so it also throws here if creation failed.
            throw new NoAspectBoundException("oracle_communications_inventory_extensibility_extension_impl_SpecBasedArgumentExtensionImpl",
                    initFailureCause);
        }
        return ajc$perSingletonInstance;
    }

    public static boolean hasAspect() {
        return ajc$perSingletonInstance != null;
    }

    /**
     * Runs body as the method execution of the static part on target with args: the rule sets of
     * the specification among the args run before, instead of or after it.
     */
    public static Object around(JoinPoint.StaticPart part, Object target, Object[] args, final Callable<?> body) {
        // The closure ignores its state array and just calls body, so exceptions from body
        // propagate through the advice. The join point is built with target as both this and
        // target, and with the given args, so rules see that same object and those arguments.
        return aspectOf().ajc$around$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$1$ddd1a06e(new AroundClosure(args) {
            public Object run(Object[] state) throws Exception {
                return body.call();
            }
        }, Factory.makeJP(part, target, target, args), part);
    }

    private static void createInstance() {
        ajc$perSingletonInstance = new SpecBasedArgumentExtensionImpl();
    }
}
