/* Stand-in for oracle.communications.platform.ies.FundamentalFieldValue of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.lang.invoke.MethodType;
import java.lang.reflect.Type;
import java.util.Base64;
import java.util.Calendar;
import java.util.Date;

/**
 * A field value that is not a reference to another entity, kept as text: strings as they are,
 * numbers, booleans and characters in their usual form, enumeration constants by name, dates as
 * milliseconds, byte arrays in Base64 and other serializable values as their serialized form in
 * Base64. Null stays null.
 */
public class FundamentalFieldValue implements FieldValue {

    private final String value;

    /**
     * @param value the value, turned into its text
     * @throws IllegalArgumentException when the value has no text form
     */
    public FundamentalFieldValue(Object value) {
        this.value = toText(value);
    }

    /**
     * The value as text.
     */
    public String getValue() {
        return value;
    }

    @Override
    public Object getValue(StageHandlerContext context, Stage stage, Type type) throws IOException {
        if (value == null) {
            return null;
        }
        Class<?> c = MethodType.methodType(ReflectionUtil.rawClass(type)).wrap().returnType();
        try {
            if (c == String.class || c == Object.class) {
                return value;
            }
            if (c.isEnum()) {
                return enumConstant(c, value);
            }
            if (c == Character.class) {
                return value.charAt(0);
            }
            if (c == byte[].class) {
                return Base64.getDecoder().decode(value);
            }
            if (Date.class.isAssignableFrom(c)) {
                return c.getConstructor(long.class).newInstance(Long.parseLong(value));
            }
            if (Calendar.class.isAssignableFrom(c)) {
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(Long.parseLong(value));
                return calendar;
            }
            if (Number.class.isAssignableFrom(c) || c == Boolean.class) {
                return c.getConstructor(String.class).newInstance(value);
            }
            try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(Base64.getDecoder().decode(value)))) {
                return in.readObject();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            throw new IOException("Cannot read \"" + value + "\" as " + c.getName(), e);
        }
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    private static Object enumConstant(Class c, String name) {
        return Enum.valueOf(c, name);
    }

    private static String toText(Object value) {
        if (value == null || value instanceof String || value instanceof Number || value instanceof Boolean
                || value instanceof Character) {
            return value == null ? null : value.toString();
        }
        if (value instanceof Enum) {
            return ((Enum<?>) value).name();
        }
        if (value instanceof Date) {
            return Long.toString(((Date) value).getTime());
        }
        if (value instanceof Calendar) {
            return Long.toString(((Calendar) value).getTimeInMillis());
        }
        if (value instanceof byte[]) {
            return Base64.getEncoder().encodeToString((byte[]) value);
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(value);
        } catch (IOException e) {
            throw new IllegalArgumentException("A value of " + value.getClass().getName() + " has no text form", e);
        }
        return Base64.getEncoder().encodeToString(bytes.toByteArray());
    }
}
