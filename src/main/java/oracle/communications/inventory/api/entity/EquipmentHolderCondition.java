/*
 * Adds a condition type and a description of up to 4000 characters to an equipment holder
 * consumer. It is stored as a subclass row of the joined consumer hierarchy.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

import oracle.communications.inventory.api.entity.common.Condition;

/**
 * A condition put on an equipment holder, such as a block, with its reason and description.
 */
@Entity
public class EquipmentHolderCondition extends EquipmentHolderConsumer implements Condition {

    /**
     * Stored by constant name, so renaming a ConditionType constant leaves old rows that no longer
     * match, while reordering constants is harmless.
     */
    @Enumerated(EnumType.STRING)
    private ConditionType type;

    @Column(length = 4000)
    private String description;

    public ConditionType getType() {
        return type;
    }

    public void setType(ConditionType type) {
        this.type = type;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }
}
