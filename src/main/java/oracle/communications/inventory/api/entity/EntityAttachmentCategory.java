package oracle.communications.inventory.api.entity;

/**
 * The categories of attachments of a business interaction.
 */
public enum EntityAttachmentCategory {

    REQUEST,
    WORKFLOW
}
