package oracle.communications.inventory.api.entity;

import java.nio.charset.StandardCharsets;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A document stored with a business interaction, such as the request it came from or its
 * workflow template; its content is kept as bytes (text in UTF-8).
 */
@Entity
public class BusinessInteractionAttachment extends PersistentImpl {

    private String name;

    @Enumerated(EnumType.STRING)
    private EntityAttachmentCategory category;

    @Lob
    private byte[] content;

    @ManyToOne
    @JoinColumn(name = "BUSINESSINTERACTION")
    private BusinessInteraction businessInteraction;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public EntityAttachmentCategory getCategory() {
        return category;
    }

    public void setCategory(EntityAttachmentCategory category) {
        this.category = category;
    }

    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }

    public BusinessInteraction getBusinessInteraction() {
        return businessInteraction;
    }

    /**
     * Sets the business interaction; the attachments of the old and the new one follow.
     */
    public void setBusinessInteraction(BusinessInteraction businessInteraction) {
        if (this.businessInteraction != null) {
            this.businessInteraction.getAttachments().remove(this);
        }
        this.businessInteraction = businessInteraction;
        if (businessInteraction != null) {
            businessInteraction.getAttachments().add(this);
        }
    }

    /**
     * Returns the content as text.
     */
    public String convertContentToString() {
        return content == null ? null : new String(content, StandardCharsets.UTF_8);
    }

    /**
     * Returns the bytes of a text, as content is stored.
     */
    public byte[] convertStringToContent(String text) {
        return text == null ? null : text.getBytes(StandardCharsets.UTF_8);
    }
}
