package oracle.communications.inventory.api.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import oracle.communications.inventory.api.entity.common.InvArrayList;

/**
 * A change item of a connectivity (groom, rehome, network reconfiguration), with the child items
 * of its source side and of its target side. The child lists own the links (columns
 * SOURCEPARENTITEM and TARGETPARENTITEM of the child), read back in the order the children were
 * made; the parent fields read them back for JPQL.
 */
@Entity
public class ConnectivityChangeItem extends ChangeItem {

    @ManyToOne
    @JoinColumn(name = "SOURCEPARENTITEM", insertable = false, updatable = false)
    private ConnectivityChangeItem sourceParentItem;

    @ManyToOne
    @JoinColumn(name = "TARGETPARENTITEM", insertable = false, updatable = false)
    private ConnectivityChangeItem targetParentItem;

    @OneToMany
    @JoinColumn(name = "SOURCEPARENTITEM")
    @OrderBy("entityId")
    private List<ConnectivityChangeItem> sourceChildItems = new InvArrayList<ConnectivityChangeItem>();

    @OneToMany
    @JoinColumn(name = "TARGETPARENTITEM")
    @OrderBy("entityId")
    private List<ConnectivityChangeItem> targetChildItems = new InvArrayList<ConnectivityChangeItem>();

    /**
     * Sets the item this one derives from, without adding this item to the parent's child items
     * (groom and rehome keep their children in the source and target lists instead).
     */
    public void setParentItem(ActivityItem parentItem) {
        setParentItem(parentItem, false);
    }

    public ConnectivityChangeItem getSourceParentItem() {
        return sourceParentItem;
    }

    /**
     * Sets the item whose source side this one belongs to, and adds this item to its source
     * child items.
     */
    public void setSourceParentItem(ConnectivityChangeItem sourceParentItem) {
        this.sourceParentItem = sourceParentItem;
        if (sourceParentItem != null && !sourceParentItem.getSourceChildItems().contains(this)) {
            sourceParentItem.getSourceChildItems().add(this);
        }
    }

    public ConnectivityChangeItem getTargetParentItem() {
        return targetParentItem;
    }

    /**
     * Sets the item whose target side this one belongs to, and adds this item to its target
     * child items.
     */
    public void setTargetParentItem(ConnectivityChangeItem targetParentItem) {
        this.targetParentItem = targetParentItem;
        if (targetParentItem != null && !targetParentItem.getTargetChildItems().contains(this)) {
            targetParentItem.getTargetChildItems().add(this);
        }
    }

    public List<ConnectivityChangeItem> getSourceChildItems() {
        return sourceChildItems;
    }

    public void setSourceChildItems(List<ConnectivityChangeItem> sourceChildItems) {
        this.sourceChildItems = sourceChildItems;
    }

    public List<ConnectivityChangeItem> getTargetChildItems() {
        return targetChildItems;
    }

    public void setTargetChildItems(List<ConnectivityChangeItem> targetChildItems) {
        this.targetChildItems = targetChildItems;
    }
}
