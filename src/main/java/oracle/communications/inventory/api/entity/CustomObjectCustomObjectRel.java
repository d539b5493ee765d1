package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relation of a parent custom object (from) to a child custom object (to). Setting an end
 * also adds the relation to that end's list (the parent's toCustomObjects, the child's
 * fromCustomObjects), so they show it before it is read back.
 */
@Entity
public class CustomObjectCustomObjectRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "FROMCUSTOMOBJECT")
    private CustomObject fromCustomObject;

    @ManyToOne
    @JoinColumn(name = "TOCUSTOMOBJECT")
    private CustomObject toCustomObject;

    public CustomObject getFromCustomObject() {
        return fromCustomObject;
    }

    public void setFromCustomObject(CustomObject fromCustomObject) {
        this.fromCustomObject = fromCustomObject;
        if (fromCustomObject != null) {
            fromCustomObject.getToCustomObjects().add(this);
        }
    }

    public CustomObject getToCustomObject() {
        return toCustomObject;
    }

    public void setToCustomObject(CustomObject toCustomObject) {
        this.toCustomObject = toCustomObject;
        if (toCustomObject != null) {
            toCustomObject.getFromCustomObjects().add(this);
        }
    }
}
