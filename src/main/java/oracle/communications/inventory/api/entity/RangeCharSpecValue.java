/*
 * JPA entity that stores one allowed range for a characteristic as two text bounds and a
 * comparison type. It has only plain accessors, so nothing here checks that valueFrom is at most
 * valueTo or that numeric bounds parse.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import oracle.communications.inventory.api.entity.CharacteristicSpecification.ValueType;

/**
 * A range of values a characteristic allows, from valueFrom to valueTo, compared as text or as numbers (valueType).
 */
@Entity
public class RangeCharSpecValue extends CharacteristicSpecValue {

    /**
     * Both bounds are kept as text even for numeric ranges, so a number such as 10 is stored as
     * the string "10".
     */
    private String valueFrom;

    private String valueTo;

    /**
     * Stored by constant name, so renaming a ValueType constant leaves existing rows unmapped.
     */
    @Enumerated(EnumType.STRING)
    private ValueType valueType;

    public String getValueFrom() {
        return valueFrom;
    }

    public void setValueFrom(String valueFrom) {
        this.valueFrom = valueFrom;
    }

    public String getValueTo() {
        return valueTo;
    }

    public void setValueTo(String valueTo) {
        this.valueTo = valueTo;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }
}
