package oracle.communications.inventory.api.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a service configuration item. Its row refers to its item through the
 * column CHAROWNER.
 */
@Entity
@DiscriminatorColumn(length = 64)
public class ServiceConfigurationItemCharacteristic extends CharacteristicDAO {

    /**
     * The service configuration item the value belongs to (its business key with name and value),
     * read from CHAROWNER, which the owner's list of values writes.
     */
    @ManyToOne
    @JoinColumn(name = "CHAROWNER", insertable = false, updatable = false)
    private ServiceConfigurationItem charOwner;
}
