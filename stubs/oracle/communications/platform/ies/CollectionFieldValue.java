/* Part of the stand-in for the platform's import/export stage framework (oracle.communications.platform.ies): the collection field value. */
package oracle.communications.platform.ies;

import java.io.IOException;
import java.lang.reflect.Modifier;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * The values of a collection field, in order.
 */
public class CollectionFieldValue implements FieldValue {

    private final List<FieldValue> elements;

    public CollectionFieldValue(List<FieldValue> elements) {
        this.elements = elements;
    }

    public List<FieldValue> getElements() {
        return elements;
    }

    /**
     * A collection of the field's class (a list for a list or collection interface, a set for a
     * set interface) with the element values that are not null.
     */
    @Override
    @SuppressWarnings("unchecked")
    public Object getValue(StageHandlerContext context, Stage stage, Type type) throws IOException {
        Class<?> c = ReflectionUtil.rawClass(type);
        Type elementType = type instanceof ParameterizedType ? ((ParameterizedType) type).getActualTypeArguments()[0] : Object.class;
        Collection<Object> collection;
        if (c.isInterface() || Modifier.isAbstract(c.getModifiers())) {
            collection = Set.class.isAssignableFrom(c) ? new LinkedHashSet<Object>() : new ArrayList<Object>();
        } else {
            try {
                collection = (Collection<Object>) c.getDeclaredConstructor().newInstance();
            } catch (ReflectiveOperationException e) {
                throw new IOException("Cannot make an instance of " + c.getName(), e);
            }
        }
        for (FieldValue element : elements) {
            Object value = element.getValue(context, stage, elementType);
            if (value != null) {
                collection.add(value);
            }
        }
        return collection;
    }
}
