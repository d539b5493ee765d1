/*
 * Models the many-to-many between tags and specifications as its own entity, with one row per
 * pairing that holds a TAG and a SPECIFICATION foreign key.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The link of a tag to a specification it marks.
 */
@Entity
public class TagSpecificationRel extends PersistentImpl {

    /**
     * A tag can appear in many rows, one per specification it marks.
     */
    @ManyToOne
    @JoinColumn(name = "TAG")
    private Tag tag;

    /**
     * A specification can likewise appear in many rows, and nothing here stops the same pair from
     * being stored twice.
     */
    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private Specification specification;

    public Tag getTag() {
        return tag;
    }

    public void setTag(Tag tag) {
        this.tag = tag;
    }

    public Specification getSpecification() {
        return specification;
    }

    public void setSpecification(Specification specification) {
        this.specification = specification;
    }
}
