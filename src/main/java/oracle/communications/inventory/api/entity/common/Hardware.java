package oracle.communications.inventory.api.entity.common;

/**
 * A piece of hardware: equipment, a physical device, a port or a connector.
 */
public interface Hardware extends RootEntity {
}
