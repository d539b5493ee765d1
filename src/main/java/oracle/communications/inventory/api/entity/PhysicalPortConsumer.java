/*
 * Abstract root for entities that consume a physical port, such as conditions and reservations; it
 * holds the port link in PHYSICALPORT and also exposes it as the generic resource. Joined
 * inheritance gives each subclass its own table keyed to the root table. The discriminator column,
 * up to 64 characters, records which subclass a row belongs to; by JPA default the value is the
 * entity name, such as PhysicalPortReservation.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;

/**
 * A consumer of a physical port: the root of its reservations and conditions (table
 * PHYSICALPORTCONSUMER).
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public abstract class PhysicalPortConsumer extends AddressConsumerDAO {

    /**
     * Many consumers may point at one port; this single column serves every subclass, since it
     * lives in the root table.
     */
    @ManyToOne
    @JoinColumn(name = "PHYSICALPORT")
    private PhysicalPort physicalPort;

    public PhysicalPort getPhysicalPort() {
        return physicalPort;
    }

    public void setPhysicalPort(PhysicalPort physicalPort) {
        this.physicalPort = physicalPort;
    }

    public PhysicalPort getResource() {
        return physicalPort;
    }

    /**
     * Throws ClassCastException for a resource that is not a PhysicalPort; a null resource passes
     * the cast and clears the port.
     */
    public void setResource(ConsumableResource resource) {
        physicalPort = (PhysicalPort) resource;
    }
}
