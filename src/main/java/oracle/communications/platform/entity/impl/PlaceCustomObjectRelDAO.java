package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlaceCustomObjectRel: those of every place relationship
 * and the related custom object (the to entity).
 */
@MappedSuperclass
public abstract class PlaceCustomObjectRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "CUSTOMOBJECT")
    private CustomObject customObject;

    public CustomObject getCustomObject() {
        return customObject;
    }

    public void setCustomObject(CustomObject customObject) {
        this.customObject = customObject;
    }

    public Persistent getToEntity() {
        return customObject;
    }

    public void setToEntity(Persistent toEntity) {
        customObject = (CustomObject) toEntity;
    }
}
