package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * A file attached to an entity of type E.
 */
public interface FileAttachment<E extends FileAttachmentEnabled> extends Persistent {
}
