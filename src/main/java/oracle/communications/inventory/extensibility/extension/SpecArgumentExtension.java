/*
 * Runs extension-point rules around an intercepted join point, choosing them through a
 * specification taken from the join point's arguments. configureMediator wraps the arguments in an
 * OpaqueSpec and initializes the mediator with its specification only when that wrapper reports
 * valid. The around method runs the call unchanged when setup fails or the mediator is not valid.
 * Otherwise it runs the before, instead and after rule sets in that order, sharing the return
 * value through the mediator's context.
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

/**
 * Extension that retrieves a specification from the method argument list
 * and runs the rules identified by that specification.
 */
public abstract class SpecArgumentExtension {

    /**
     * Result priority: an instead set's return value beats the result of the call made in the
     * before branch. An after set gets the last word, because its context return value is read
     * back at the end.
     */
    public Object ajc$around$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$1$ddd1a06e(AroundClosure ac, JoinPoint tjp, JoinPoint.StaticPart esjp) {
        Object result = null;
        boolean toProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            try {
                LogUtil.logBefore(tjp, this);
                mediator = configureMediator(tjp, esjp);
            } catch (Exception e) {
                log.warn(e.getMessage(), null);
                result = ajc$around$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$1$ddd1a06eproceed(ac);
                LogUtil.logAfter(tjp);
                return result;
            }
            // The mediator's own validity check decides here. When it fails, the arguments pass to
            // the call untouched and its result is returned as is.
            if (mediator.isValid() == false) {
                result = ajc$around$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$1$ddd1a06eproceed(ac);
                LogUtil.logAfter(tjp);
                return result;
            }
            if (mediator.hasBeforeExtensionPointRuleSet()) {
                mediator.runRule(ExtensionPointRuleSetType.BEFORE);
                // method executions proceed through the closure, other join points through the context
                if ("method-execution".equals(tjp.getKind())) {
                    result = ajc$around$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$1$ddd1a06eproceed(ac);
                } else {
                    result = mediator.getContext().doProceed();
                }
                // Clearing the flag tells the after branch that the call has already run, so it is
                // not made again.
                toProceed = false;
            }
            if (mediator.hasInsteadExtensionPointRuleSet()) {
                mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
                result = mediator.getContext().getReturnValue();
                toProceed = false;
            }
            if (mediator.hasAfterExtensionPointRuleSet()) {
                // The call runs here only when no before or instead set has already handled it.
                if (toProceed) {
                    result = ajc$around$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$1$ddd1a06eproceed(ac);
                }
                // Seeding the context lets after rules read the call's result. Reading it back
                // afterwards picks up any replacement those rules made.
                mediator.getContext().setReturnValue(result);
                mediator.runRule(ExtensionPointRuleSetType.AFTER);
                result = mediator.getContext().getReturnValue();
            }

            LogUtil.logAfter(tjp);
            return result;

        } catch (Throwable t) {
            // Rethrows the same object, so callers see the intercepted call's own exception type
            // rather than a wrapper.
            throw rethrow(t);
        }
    }

    static Object ajc$around$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$1$ddd1a06eproceed(AroundClosure ac) throws Throwable {
        // Runs the intercepted join point via the closure with an empty argument array. It
        // declares Throwable because that call may throw anything.
        return ac.run(new Object[]{});
    }

    private static Log log = LogFactory.getLog(SpecArgumentExtension.class);

    private ExtensionRuleMediator configureMediator(JoinPoint tjp, JoinPoint.StaticPart esjp) {
        ExtensionRuleMediator mediator = new ExtensionRuleMediator(new ExtensionPointRuleContext(tjp, esjp));
        // The spec comes from this join point's arguments, so the rules chosen can differ from one
        // call to the next depending on what is passed.
        OpaqueSpec spec = new OpaqueSpec(mediator.getContext().getArguments());
        // Without a valid spec the mediator is returned without initialize being called, and the
        // advice's isValid check then decides what happens.
        if (spec.isValid()) {
            mediator.initialize(spec.getSpecification());
        }
        return mediator;
    }

    public static ExtensionRuleMediator ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$configureMediator(SpecArgumentExtension extension,
            JoinPoint point, JoinPoint.StaticPart part) {
        return extension.configureMediator(point, part);
    }

    public static Log ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$log() {
        return log;
    }

    /**
     * Because the field is static, this replaces the logger for all instances.
     */
    public static void ajc$inlineAccessFieldSet$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecArgumentExtension$log(Log log) {
        SpecArgumentExtension.log = log;
    }

    // rethrows any throwable without declaring it
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // Throws the given object unchanged. T is inferred at the call site, so checked types need
        // no throws clause, and the return type exists only so callers can write throw rethrow(t).
        throw (T) thrown;
    }
}
