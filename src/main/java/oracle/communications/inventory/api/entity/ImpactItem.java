package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * An impact item: an activity item for an entity that a change item impacts.
 */
@Entity
public class ImpactItem extends ActivityItem {

    @ManyToOne
    @JoinColumn(name = "CHANGEITEM")
    private ChangeItem changeItem;

    public ChangeItem getChangeItem() {
        return changeItem;
    }

    public void setChangeItem(ChangeItem changeItem) {
        this.changeItem = changeItem;
    }
}
