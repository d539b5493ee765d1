package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relation of a parent inventory group to one of its child groups.
 */
@Entity
public class InvGroupRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PARENTINVGROUP")
    private InventoryGroup parentInvGroup;

    @ManyToOne
    @JoinColumn(name = "CHILDINVGROUP")
    private InventoryGroup childInvGroup;

    private boolean inheritFromParent;

    public InventoryGroup getParentInvGroup() {
        return parentInvGroup;
    }

    public void setParentInvGroup(InventoryGroup parentInvGroup) {
        this.parentInvGroup = parentInvGroup;
    }

    public InventoryGroup getChildInvGroup() {
        return childInvGroup;
    }

    public void setChildInvGroup(InventoryGroup childInvGroup) {
        this.childInvGroup = childInvGroup;
    }

    /**
     * True when the child group inherits the characteristics of the parent group.
     */
    public boolean isInheritFromParent() {
        return inheritFromParent;
    }

    public void setInheritFromParent(boolean inheritFromParent) {
        this.inheritFromParent = inheritFromParent;
    }
}
