/*
 * Stands in for the platform's BusinessIdentifierImpl.
 */
package oracle.communications.platform.persistence.impl;

import java.lang.reflect.Field;

import oracle.communications.platform.persistence.Identifier;
import oracle.communications.platform.persistence.Persistent;

/**
 * The business key of an entity: the named fields of the entity and their values.
 */
public class BusinessIdentifierImpl implements Identifier {

    private final Persistent entity;
    private final String[] keyFieldNames;

    public BusinessIdentifierImpl(Persistent entity, String[] keyFieldNames) {
        this.entity = entity;
        this.keyFieldNames = keyFieldNames;
    }

    public String[] getKeyFieldNames() {
        return keyFieldNames;
    }

    /**
     * Reads the field of that name from the entity's class or its superclasses; without such a
     * field, the property of that name through its getter.
     */
    public Object getKeyFieldValue(String fieldName) {
        for (Class<?> c = entity.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                return field.get(entity);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        try {
            return entity.getClass().getMethod("get" + Character.toUpperCase(fieldName.charAt(0)) + fieldName.substring(1))
                    .invoke(entity);
        } catch (NoSuchMethodException e) {
            throw new IllegalArgumentException("No field " + fieldName + " in " + entity.getClass().getName());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }
}
