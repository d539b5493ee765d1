/*
 * Wraps an intercepted call so that rule sets tied to the target object's specification can run
 * before it, in place of it, or after it. The around method gets a mediator from
 * configureMediator, which wraps the target in an OpaqueSpec and initializes the mediator only
 * when that spec is valid. If setup throws or the mediator is not valid, the original call simply
 * proceeds. Otherwise the stages run in the fixed order before, instead, after, and they pass
 * results through the shared ExtensionPointRuleContext. Any throwable is rethrown unchanged.
 */
package oracle.communications.inventory.extensibility.extension;

import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.extensibility.extension.util.ExtensionPointRuleContext;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.inventory.extensibility.extension.util.OpaqueSpec;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

public abstract class SpecTargetExtension {

    private static Log log = LogFactory.getLog(SpecTargetExtension.class);

    /**
     * Around advice for an extension point: runs the before, instead and after
     * rule sets configured for the specification of the target.
     */
    public Object ajc$around$oracle_communications_inventory_extensibility_extension_SpecTargetExtension$1$ddd1a06e(AroundClosure thisClosure,
            JoinPoint joinPoint,
            JoinPoint.StaticPart enclosingPart) {
        // Cleared once a before or instead rule set has produced a result, so the after stage does
        // not run the original call a second time.
        boolean needToProceed = true;
        ExtensionPointRuleContext context = null;
        ExtensionRuleMediator mediator = null;
        Object result = null;
        try {

            try {
                LogUtil.logBefore(joinPoint, this);
                mediator = configureMediator(joinPoint, enclosingPart);
            } catch (Exception e) {
                // A setup failure is only logged as a warning, and the call then proceeds with no
                // rules applied.
                log.warn(e.getMessage(), null);
                result = proceed(thisClosure);
                LogUtil.logAfter(joinPoint);
                return(result);
            }

            if (mediator.isValid()) {
                context = mediator.getContext();
            } else {
                result = proceed(thisClosure);
                LogUtil.logAfter(joinPoint);
                return(result);
            }

            if (mediator.hasBeforeExtensionPointRuleSet()) {
                mediator.runRule(ExtensionPointRuleSetType.BEFORE);
                // For a method execution the closure runs the original body. For other join point
                // kinds the context invokes the method reflectively on the target, and that gives
                // null if there is no method or target, or if the call fails.
                if (JoinPoint.METHOD_EXECUTION.equals(joinPoint.getKind())) {
                    result = proceed(thisClosure);
                } else {
                    result = context.doProceed();
                }
                needToProceed = false;
            }

            if (mediator.hasInsteadExtensionPointRuleSet()) {
                mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
                // The instead result replaces any result from the before stage; it is whatever the
                // rules left as the context's return value.
                result = context.getReturnValue();
                needToProceed = false;
            }

            if (mediator.hasAfterExtensionPointRuleSet()) {
                // With only an after rule set, the original call runs here. Its result is placed
                // in the context so the after rules can read or replace it, and the context's
                // value is what gets returned.
                if (needToProceed) {
                    result = proceed(thisClosure);
                }
                context.setReturnValue(result);
                mediator.runRule(ExtensionPointRuleSetType.AFTER);
                result = context.getReturnValue();
            }

           LogUtil.logAfter(joinPoint);
           return(result);

        } catch (Throwable e) {
            // Checked throwables pass through without wrapping, so callers see exactly what was
            // raised inside the try.
            throw sneakyThrow(e);
        }
    }

    /**
     * Set up the mediator to hold the specification and context.
     */
    private ExtensionRuleMediator configureMediator(JoinPoint joinPoint,
            JoinPoint.StaticPart enclosingPart) {
        // Each intercepted call gets its own context and mediator.
        ExtensionRuleMediator mediator = new ExtensionRuleMediator(new ExtensionPointRuleContext(joinPoint, enclosingPart));
        OpaqueSpec spec = new OpaqueSpec(mediator.getContext().getTarget());
        // Without a valid spec the mediator is returned without initialize being called, and the
        // around advice then checks isValid.
        if (spec.isValid()) {
            mediator.initialize(spec.getSpecification());
        }
        return mediator;
    }

    static Object proceed(AroundClosure thisClosure) throws Throwable {
        Object result = null;
        try {
            // Whatever the closure throws is rethrown as it is.
            result = thisClosure.run(new Object[0]);
        } catch (Throwable t) {
            throw t;
        }
        return result;
    }

    // Accessors used by advice inlined into woven classes.
    public static ExtensionRuleMediator ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecTargetExtension$oracle_communications_inventory_extensibility_extension_SpecTargetExtension$configureMediator(SpecTargetExtension extension,
            JoinPoint joinPoint,
            JoinPoint.StaticPart enclosingPart) {
        return extension.configureMediator(joinPoint, enclosingPart);
    }

    public static Log ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecTargetExtension$oracle_communications_inventory_extensibility_extension_SpecTargetExtension$log() {
        return log;
    }

    public static void ajc$inlineAccessFieldSet$oracle_communications_inventory_extensibility_extension_SpecTargetExtension$oracle_communications_inventory_extensibility_extension_SpecTargetExtension$log(Log newLog) {
        log = newLog;
    }

    // Rethrows the original throwable unchanged, without declaring it.
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The unchecked cast lets a checked throwable leave a method that declares none; the
        // RuntimeException return type only lets callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
