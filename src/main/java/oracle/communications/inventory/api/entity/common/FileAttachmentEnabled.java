package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * An entity that files can be attached to.
 */
public interface FileAttachmentEnabled extends Persistent {
}
