package oracle.communications.inventory.extensibility.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a manager method as an extension point, around which rule sets can run. The optional
 * workflowStateArgument names the argument that carries the workflow state.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExtensionPoint {

    String workflowStateArgument() default "";
}
