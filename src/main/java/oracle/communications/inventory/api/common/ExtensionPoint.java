package oracle.communications.inventory.api.common;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method as an extension point and documents it: when it is made available and the
 * signature of the method it belongs to.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface ExtensionPoint {

    String description() default "";

    String signature() default "";
}
