package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * The specification of equipment holders.
 */
@Entity
public class EquipmentHolderSpecification extends Specification {
}
