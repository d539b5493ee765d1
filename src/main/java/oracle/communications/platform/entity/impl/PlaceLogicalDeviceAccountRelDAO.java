/*
 * Stores the logical device account of a place relationship in the LOGICALDEVICEACCOUNT column.
 * The getter and setter for the to entity read and write that same field, so both accessor pairs
 * always show the same value.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlaceLogicalDeviceAccountRel: those of every place relationship
 * and the related logical device account (the to entity).
 */
@MappedSuperclass
public abstract class PlaceLogicalDeviceAccountRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICEACCOUNT")
    private LogicalDeviceAccount logicalDeviceAccount;

    public LogicalDeviceAccount getLogicalDeviceAccount() {
        return logicalDeviceAccount;
    }

    public void setLogicalDeviceAccount(LogicalDeviceAccount logicalDeviceAccount) {
        this.logicalDeviceAccount = logicalDeviceAccount;
    }

    public Persistent getToEntity() {
        return logicalDeviceAccount;
    }

    /**
     * Anything other than a LogicalDeviceAccount or null makes this cast throw ClassCastException;
     * null clears the relation.
     */
    public void setToEntity(Persistent toEntity) {
        logicalDeviceAccount = (LogicalDeviceAccount) toEntity;
    }
}
