package oracle.communications.inventory.api.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.InvArrayList;

/**
 * A change item: an activity item that changes an entity and so impacts others, which it keeps as
 * its impacted items.
 */
@Entity
public class ChangeItem extends ActivityItem {

    @OneToMany(mappedBy = "changeItem")
    private List<ImpactItem> impactedItems = new InvArrayList<ImpactItem>();

    public List<ImpactItem> getImpactedItems() {
        return impactedItems;
    }
}
