package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields of PlaceRel: the parent place, the child place and the kind of the
 * relationship. Setting an end adds the relationship to that place's child or parent places, so
 * both places show it before it is read back.
 */
@MappedSuperclass
public class PlaceRelDAO extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PARENT")
    private GeographicPlace parent;

    @ManyToOne
    @JoinColumn(name = "CHILD")
    private GeographicPlace child;

    private String relType;

    public GeographicPlace getParent() {
        return parent;
    }

    public void setParent(GeographicPlace parent) {
        this.parent = parent;
        if (parent != null) {
            parent.getChildPlaces().add((PlaceRel) this);
        }
    }

    public GeographicPlace getChild() {
        return child;
    }

    public void setChild(GeographicPlace child) {
        this.child = child;
        if (child != null) {
            child.getParentPlaces().add((PlaceRel) this);
        }
    }

    public String getRelType() {
        return relType;
    }

    public void setRelType(String relType) {
        this.relType = relType;
    }
}
