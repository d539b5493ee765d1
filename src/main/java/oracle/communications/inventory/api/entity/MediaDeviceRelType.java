package oracle.communications.inventory.api.entity;

/**
 * The kind of relationship between a media resource and a logical device, stored by name.
 */
public enum MediaDeviceRelType {

    MEDIA_CONTROLLED_BY
}
