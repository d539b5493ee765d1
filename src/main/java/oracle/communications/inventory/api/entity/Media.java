/*
 * Stores a named binary medium such as an image, together with its content type. The bytes sit in
 * a large-object column, and _content lets queries name that attribute.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Lob;

import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A stored medium (an image): its unique name, content type (e.g. "image/png") and content.
 */
@Entity
public class Media extends PersistentImpl {

    /**
     * The field names the persistent attribute "content" for use in query building.
     */
    public static final EntityField _content = new EntityField("content");

    private String name;

    private String contentType;

    @Lob
    private byte[] content;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContentType() {
        return contentType;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    /**
     * The stored array itself is returned, so writing into it changes the entity's content.
     */
    public byte[] getContent() {
        return content;
    }

    public void setContent(byte[] content) {
        this.content = content;
    }
}
