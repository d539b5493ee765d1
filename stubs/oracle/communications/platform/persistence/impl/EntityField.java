/*
 * Stands in for the platform's EntityField.
 */
package oracle.communications.platform.persistence.impl;

/**
 * Names one persistent field of an entity. Entity classes declare one as a constant per field
 * that the managers name in queries or dirty checks (for example DeviceInterface._rateCode).
 */
public class EntityField {

    private final String fieldName;

    public EntityField(String fieldName) {
        this.fieldName = fieldName;
    }

    public String getFieldName() {
        return fieldName;
    }
}
