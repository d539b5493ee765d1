package oracle.communications.inventory.extensibility.extension.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a method on which rules can run, under the named extension point, for example
 * "Connectivity.createConnectivity".
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Ruleable {

    String extensionPoint();
}
