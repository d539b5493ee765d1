package oracle.communications.inventory.api.entity.common;

/**
 * A resource of the inventory: a logical or physical thing that can be consumed or mapped.
 */
public interface Resource extends Inventory {
}
