package oracle.communications.inventory.api.project.activity.impl;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a manager method that is advised, and how: EXTENSION_POINT for an extension point around
 * which rule sets run.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Advised {

    String EXTENSION_POINT = "ExtensionPoint";

    String type();
}
