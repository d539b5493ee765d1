package oracle.communications.inventory.api.entity.common;

/**
 * A physical resource, such as a physical device, equipment, a port or a connector.
 */
public interface PhysicalResource extends Resource {
}
