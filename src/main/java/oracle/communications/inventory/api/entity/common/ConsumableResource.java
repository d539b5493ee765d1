package oracle.communications.inventory.api.entity.common;

/**
 * A resource that consumers can be assigned, can reserve or can hold conditions on.
 */
public interface ConsumableResource extends Resource {

    /**
     * Returns the assignment that currently consumes the resource, or null.
     */
    Assignment getCurrentAssignment();

    /**
     * Sets the assignment that currently consumes the resource.
     */
    void setCurrentAssignment(Assignment assignment);

    /**
     * True when several consumers may consume the resource at once.
     */
    boolean isConsumableEntitySharable();

    /**
     * Returns the text that describes the resource in log messages.
     */
    String getEntityDescription();
}
