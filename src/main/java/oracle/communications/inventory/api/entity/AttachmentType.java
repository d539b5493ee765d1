package oracle.communications.inventory.api.entity;

/**
 * The kinds of an attachment between two entities.
 */
public enum AttachmentType {

    PRECONFIGURED,
    PRODUCT,
    PRODUCTSERVICE
}
