/*
 * Holds one many-to-one link to a Specification and one to a Media row, stored in the
 * SPECIFICATION and MEDIA columns, plus a mediaType string. The accessors only read and write
 * these fields and check nothing.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A medium (an image) of a specification, with the kind of picture it is (mediaType, e.g. "front").
 */
@Entity
public class SpecificationMediaRel extends PersistentImpl {

    /**
     * Many rows may point to the same specification, so one specification can carry several media,
     * each with its own mediaType.
     */
    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private Specification specification;

    /**
     * A Media row may likewise be linked to several specifications, and no check in this class
     * rejects a repeated pair.
     */
    @ManyToOne
    @JoinColumn(name = "MEDIA")
    private Media media;

    /**
     * A plain string with no check, so any label or null is accepted.
     */
    private String mediaType;

    public Specification getSpecification() {
        return specification;
    }

    public void setSpecification(Specification specification) {
        this.specification = specification;
    }

    public Media getMedia() {
        return media;
    }

    public void setMedia(Media media) {
        this.media = media;
    }

    public String getMediaType() {
        return mediaType;
    }

    public void setMediaType(String mediaType) {
        this.mediaType = mediaType;
    }
}
