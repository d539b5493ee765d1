package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a custom object. Its row refers to its owner through the column CHAROWNER.
 */
@Entity
@Table(name = "CUSTOMOBJECT_CHAR")
public class CustomObjectCharacteristic extends CharacteristicDAO {

    /**
     * The custom object the value belongs to (its business key with name and value), read from
     * CHAROWNER, which the owner's list of values writes.
     */
    @ManyToOne
    @JoinColumn(name = "CHAROWNER", insertable = false, updatable = false)
    private CustomObject charOwner;
}
