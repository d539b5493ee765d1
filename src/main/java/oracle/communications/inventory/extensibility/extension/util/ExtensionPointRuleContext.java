/*
 * Extends the call context with the specification and the rule set chosen for this call. It counts
 * as valid only once both an extension point and a rule set are set. toRuleArray builds the
 * argument list a rule receives.
 */
package oracle.communications.inventory.extensibility.extension.util;

import java.util.ArrayList;
import java.util.Arrays;

import oracle.communications.inventory.api.entity.ExtensionPointRuleSet;
import oracle.communications.inventory.api.entity.Specification;

import org.aspectj.lang.JoinPoint;

public class ExtensionPointRuleContext extends ExtensionPointContext {

    private Specification spec;
    private ExtensionPointRuleSet extPointRule;

    public ExtensionPointRuleContext(JoinPoint joinPoint,
                                     JoinPoint.StaticPart enclosingPart) {
        super(joinPoint, enclosingPart);
    }

    public ExtensionPointRuleContext() {}

    @Override
    public boolean isValid() {
        return ((null != this.getExtensionPoint()) && (null != this.getExtensionPointRule()));
    }

    /**
     * Returns the arguments followed by this context, for passing to a rule set.
     */
    public Object[] toRuleArray() {
        // For arguments (a, b) the result is [a, b, context], and with null arguments it is just
        // [context], so the context is always the last element.
        ArrayList<Object> list = new ArrayList<>();
        if (null != this.getArguments()) {
           list.addAll(Arrays.asList(this.getArguments()));
        }
        list.add(this);
        return list.toArray(new Object[0]);
    }

    public ExtensionPointRuleSet getExtensionPointRule() {
        return extPointRule;
    }

    public void setExtensionPointRule(ExtensionPointRuleSet extPointRule) {
        this.extPointRule = extPointRule;
    }

    public Specification getSpecification() {
        return spec;
    }

    public void setSpecification(Specification spec) {
        this.spec = spec;
    }
}
