package oracle.communications.inventory.api.entity.common;

import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * An attachment between two entities, defined by a custom involvement specification.
 */
public interface Attachment extends CustomInvolvement {

    /**
     * The name of the attribute that holds the custom involvement specification.
     */
    EntityField _customInvolvementSpecification = new EntityField("customInvolvementSpecification");

    /**
     * Returns the custom involvement specification of the attachment.
     */
    CustomInvolvementSpecification getCustomInvolvementSpecification();

    void setCustomInvolvementSpecification(CustomInvolvementSpecification customInvolvementSpecification);

    /**
     * Checks the attachment before it is stored.
     */
    void validate();

    /**
     * Sets the kind of the attachment.
     */
    void setAttachmentType(AttachmentType attachmentType);

    /**
     * Sets the business id of the entity the attachment starts from.
     */
    void setFromEntityId(String fromEntityId);

    /**
     * Sets the name of the entity the attachment starts from.
     */
    void setFromEntityName(String fromEntityName);

    /**
     * Sets the business id of the entity the attachment goes to.
     */
    void setToEntityId(String toEntityId);

    /**
     * Sets the name of the entity the attachment goes to.
     */
    void setToEntityName(String toEntityName);

    /**
     * True when the entity the attachment starts from already has an attachment to the given
     * entity.
     */
    boolean fromEntityReferences(Persistent toEntity);

    /**
     * Sets the specification name of the entity the attachment starts from.
     */
    void setFromEntitySpecName(String fromEntitySpecName);

    /**
     * Sets the specification name of the entity the attachment goes to.
     */
    void setToEntitySpecName(String toEntitySpecName);
}
