package oracle.communications.inventory.api.entity.common;

/**
 * An entity kept in the inventory, with a business id, a name and a specification.
 */
public interface Inventory extends RootEntity {
}
