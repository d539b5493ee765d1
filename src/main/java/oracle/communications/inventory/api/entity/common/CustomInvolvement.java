package oracle.communications.inventory.api.entity.common;

import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.platform.persistence.AdminStateEnum;

/**
 * An involvement defined by a custom involvement specification.
 */
public interface CustomInvolvement extends Involvement {

    /**
     * Returns the specification of the involvement.
     */
    CustomInvolvementSpecification getSpecification();

    /**
     * Returns the kind of the attachment.
     */
    AttachmentType getAttachmentType();

    /**
     * Sets the administrative state of the involvement.
     */
    void setAdminState(AdminStateEnum adminState);
}
