package oracle.communications.platform.entity.impl;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.common.Condition;

/**
 * The persistent fields of a condition kept in a table of its own, apart from the other consumers
 * of its resource: those of AddressConsumerDAO (states, validity, reason) with the condition's type
 * and description. Each subclass holds its resource.
 */
@MappedSuperclass
public abstract class ConditionDAO extends AddressConsumerDAO implements Condition {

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
