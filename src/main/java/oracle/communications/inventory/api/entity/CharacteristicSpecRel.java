/*
 * A persistent pair of characteristic specifications, each held as a many-to-one reference. The
 * class only stores the pair and runs no check on it.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A dependency between two characteristic specifications: the values of the child depend on the
 * parent.
 */
@Entity
public class CharacteristicSpecRel extends PersistentImpl {

    /**
     * Column PARENT. CharacteristicSpecification.childCharSpecRels is mapped by this field, so
     * renaming it breaks that collection.
     */
    @ManyToOne
    @JoinColumn(name = "PARENT")
    private CharacteristicSpecification parent;

    /**
     * Column CHILD. CharacteristicSpecification.parentCharSpecRels is mapped by this field.
     */
    @ManyToOne
    @JoinColumn(name = "CHILD")
    private CharacteristicSpecification child;

    public CharacteristicSpecification getParent() {
        return parent;
    }

    public void setParent(CharacteristicSpecification parent) {
        this.parent = parent;
    }

    public CharacteristicSpecification getChild() {
        return child;
    }

    public void setChild(CharacteristicSpecification child) {
        this.child = child;
    }
}
