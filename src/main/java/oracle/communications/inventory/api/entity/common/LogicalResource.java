package oracle.communications.inventory.api.entity.common;

/**
 * A logical resource, such as a logical device or a device interface.
 */
public interface LogicalResource extends Resource {
}
