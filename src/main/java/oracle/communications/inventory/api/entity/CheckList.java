/*
 * A persistent named check list holding a list of check list items. The items are joined
 * many-to-many, so one item may appear in several check lists.
 */
package oracle.communications.inventory.api.entity;

import java.util.List;

import javax.persistence.Entity;
import javax.persistence.ManyToMany;

import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The check list of an activity, made from the template of its check list specification.
 */
@Entity
public class CheckList extends PersistentImpl {

    private String name;

    /**
     * The list starts empty. Without mappedBy, this side owns the join, so the join rows come from
     * changes to this list.
     */
    @ManyToMany
    private List<CheckListItem> checkListItems = new InvArrayList<CheckListItem>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<CheckListItem> getCheckListItems() {
        return checkListItems;
    }

    /**
     * Replaces the list reference as a whole.
     */
    public void setCheckListItems(List<CheckListItem> checkListItems) {
        this.checkListItems = checkListItems;
    }
}
