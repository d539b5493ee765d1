package oracle.communications.inventory.api.util;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

/**
 * Reflection lookups that return null instead of throwing when nothing matches.
 */
public final class ReflectionUtil {

    private ReflectionUtil() {
    }

    /**
     * The public method of type named name whose parameters accept parameterTypes (null means
     * none): an exact match first, otherwise the first method with assignable parameters. Null
     * when there is none.
     */
    public static Method getMethod(Class type, String name, Class[] parameterTypes) {
        Class[] params = parameterTypes == null ? new Class[0] : parameterTypes;
        try {
            return type.getMethod(name, params);
        } catch (NoSuchMethodException e) {
            for (Method method : type.getMethods()) {
                if (method.getName().equals(name) && accepts(method.getParameterTypes(), params)) {
                    return method;
                }
            }
            return null;
        }
    }

    private static boolean accepts(Class[] declared, Class[] given) {
        if (declared.length != given.length) {
            return false;
        }
        for (int i = 0; i < declared.length; i++) {
            if (given[i] != null && !declared[i].isAssignableFrom(given[i])) {
                return false;
            }
        }
        return true;
    }

    /**
     * The first public method of type named name, whatever its parameters; null when there is
     * none.
     */
    public static Method getMethod(Class type, String name) {
        for (Method method : type.getMethods()) {
            if (method.getName().equals(name)) {
                return method;
            }
        }
        return null;
    }

    /**
     * The field named name of type, its superclasses or interfaces, public or not; null when
     * there is none.
     */
    public static Field getField(Class type, String name) {
        try {
            return type.getField(name);
        } catch (NoSuchFieldException e) {
            for (Class c = type; c != null; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    if (field.getName().equals(name)) {
                        field.setAccessible(true);
                        return field;
                    }
                }
            }
            return null;
        }
    }

    public static boolean isArray(Object value) {
        return value != null && value.getClass().isArray();
    }

    /**
     * The first of opaque's candidates (opaque itself, or the elements of an array or collection)
     * that is of a class, or implements an interface, whose simple name matches the regular
     * expression interfacePattern (entity types are classes here); null when none does.
     */
    public static Object findInterfaceObject(Object opaque, String interfacePattern) {
        for (Object candidate : candidates(opaque)) {
            for (Class type = candidate.getClass(); type != null; type = type.getSuperclass()) {
                if (type.getSimpleName().matches(interfacePattern) || implementsMatching(type.getInterfaces(), interfacePattern)) {
                    return candidate;
                }
            }
        }
        return null;
    }

    private static boolean implementsMatching(Class[] interfaces, String pattern) {
        for (Class itf : interfaces) {
            if (itf.getSimpleName().matches(pattern) || implementsMatching(itf.getInterfaces(), pattern)) {
                return true;
            }
        }
        return false;
    }

    /**
     * The first of opaque's candidates (opaque itself, or the elements of an array or collection)
     * that has a public method named methodName taking parameterTypes; null when none has.
     */
    public static Object findInterfaceObject(Object opaque, String methodName, Class[] parameterTypes) {
        for (Object candidate : candidates(opaque)) {
            if (getMethod(candidate.getClass(), methodName, parameterTypes) != null) {
                return candidate;
            }
        }
        return null;
    }

    private static List<Object> candidates(Object opaque) {
        List<Object> candidates = new ArrayList<Object>();
        if (isArray(opaque) && !opaque.getClass().getComponentType().isPrimitive()) {
            candidates.addAll(Arrays.asList((Object[]) opaque));
        } else if (opaque instanceof Collection) {
            candidates.addAll((Collection<?>) opaque);
        } else if (opaque != null) {
            candidates.add(opaque);
        }
        candidates.removeIf(c -> c == null);
        return candidates;
    }
}
