/*
 * Holds one file attached to a custom object: its metadata and its bytes in a single entity row,
 * linked to the owning custom object through the CUSTOMOBJECT column. The accessors are plain, and
 * several attachments can point at the same custom object.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.Lob;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.FileAttachment;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A file attached to a custom object (the type registry's file attachment class of custom
 * objects): its id, name, description and MIME type, and its content.
 */
@Entity
public class CustomObjectFileAttachment extends PersistentImpl implements FileAttachment<CustomObject> {

    private String id;

    private String name;

    /**
     * Stored in a column of length 4000, so a longer description does not fit the column.
     */
    @Column(length = 4000)
    private String description;

    private String mimeType;

    /**
     * Mapped as a large object, so the whole file is kept in this row along with the metadata.
     */
    @Lob
    private byte[] content;

    @ManyToOne
    @JoinColumn(name = "CUSTOMOBJECT")
    private CustomObject entity;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public byte[] getContent() {
        return content;
    }

    /**
     * Keeps the array reference it is given, so changing that array later also changes the content
     * held here.
     */
    public void setContent(byte[] content) {
        this.content = content;
    }

    public CustomObject getEntity() {
        return entity;
    }

    /**
     * Sets only this side of the link; nothing is added to any collection on the custom object.
     */
    public void setEntity(CustomObject entity) {
        this.entity = entity;
    }
}
