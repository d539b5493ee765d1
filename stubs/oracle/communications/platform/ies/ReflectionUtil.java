/* Stand-in for oracle.communications.platform.ies.ReflectionUtil of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Reflection helpers of the stage framework.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * The field of the class or of its superclasses with the name, made accessible; null when
     * there is none.
     */
    public static Field getField(Class<?> type, String name) {
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(name);
                field.setAccessible(true);
                return field;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        return null;
    }

    /**
     * The class of a type without its type arguments; Object for a type variable or wildcard.
     */
    static Class<?> rawClass(Type type) {
        if (type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getRawType();
        }
        return type instanceof Class ? (Class<?>) type : Object.class;
    }
}
