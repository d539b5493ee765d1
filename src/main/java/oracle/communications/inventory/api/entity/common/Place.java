package oracle.communications.inventory.api.entity.common;

/**
 * A place: a geographic location, address or site.
 */
public interface Place extends RootEntity {
}
