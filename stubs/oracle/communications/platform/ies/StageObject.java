/* Stand-in for oracle.communications.platform.ies.StageObject of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

import java.io.IOException;
import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One staged entity: its class, its primary key as text and its persistent field values by
 * field name.
 */
public class StageObject {

    private final String className;
    private final String id;
    private final Map<String, FieldValue> fieldValues = new LinkedHashMap<String, FieldValue>();

    public StageObject(String className, String id) {
        this.className = className;
        this.id = id;
    }

    public String getClassName() {
        return className;
    }

    public String getId() {
        return id;
    }

    /**
     * The key of the entity in a stage and in a stage handler context.
     */
    public String getKey() {
        return key(className, id);
    }

    static String key(String className, String id) {
        return className + "#" + id;
    }

    /**
     * The field values by field name; changes to the map change the stage object.
     */
    public Map<String, FieldValue> getFieldValues() {
        return fieldValues;
    }

    public FieldValue getFieldValue(String name) {
        return fieldValues.get(name);
    }

    /**
     * Makes the entity, see {@link #instantiateStageObject(StageHandlerContext, Stage)}; references
     * are resolved without a stage.
     */
    public Object instantiateStageObject(StageHandlerContext context) throws IOException {
        return instantiateStageObject(context, null);
    }

    /**
     * Makes the entity and sets its fields from the field values; when the context holds an entity
     * under the key already, returns that one as it is. The entity is registered in the context
     * before its fields are set, so entities that refer to each other are made once.
     *
     * @param stage where referenced stage objects that the context does not hold yet are found;
     *            null to leave them to the context's external reference resolver
     * @throws IOException when the class cannot be made or a value cannot be read or set
     */
    public Object instantiateStageObject(StageHandlerContext context, Stage stage) throws IOException {
        Object object = context.get(getKey());
        if (object != null) {
            return object;
        }
        try {
            object = Class.forName(className).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IOException("Cannot make an instance of " + className, e);
        }
        context.set(getKey(), object);
        for (Map.Entry<String, FieldValue> entry : fieldValues.entrySet()) {
            Field field = ReflectionUtil.getField(object.getClass(), entry.getKey());
            if (field == null) {
                throw new IOException(className + " has no field " + entry.getKey());
            }
            try {
                field.set(object, entry.getValue().getValue(context, stage, field.getGenericType()));
            } catch (IllegalAccessException | IllegalArgumentException e) {
                throw new IOException("Cannot set " + className + "." + entry.getKey(), e);
            }
        }
        return object;
    }
}
