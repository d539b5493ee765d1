package oracle.communications.inventory.api.entity;

/**
 * The category of an equipment specification (the kind of equipment it makes). Stored by name.
 */
public enum EquipmentCategory {

    RACK,
    SHELF
}
