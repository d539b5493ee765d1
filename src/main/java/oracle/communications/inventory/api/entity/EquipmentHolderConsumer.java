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
 * A consumer of an equipment holder: the root of its reservations and conditions (table
 * EQUIPMENTHOLDERCONSUMER), and the type registry's consumer class of equipment holders.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public abstract class EquipmentHolderConsumer extends AddressConsumerDAO {

    @ManyToOne
    @JoinColumn(name = "EQUIPMENTHOLDER")
    private EquipmentHolder equipmentHolder;

    public EquipmentHolder getEquipmentHolder() {
        return equipmentHolder;
    }

    public void setEquipmentHolder(EquipmentHolder equipmentHolder) {
        this.equipmentHolder = equipmentHolder;
    }

    public EquipmentHolder getResource() {
        return equipmentHolder;
    }

    public void setResource(ConsumableResource resource) {
        equipmentHolder = (EquipmentHolder) resource;
    }
}
