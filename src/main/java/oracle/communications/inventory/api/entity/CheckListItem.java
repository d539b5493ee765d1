/*
 * A persistent check list item with a name, a done flag and a completion time. All three are held
 * as independent fields behind getters and setters.
 */
package oracle.communications.inventory.api.entity;

import java.util.Date;

import javax.persistence.Entity;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An item of an activity's check list: a step to tick off (status true when done).
 */
@Entity
public class CheckListItem extends PersistentImpl {

    private String name;

    /**
     * Defaults to false, so a new item counts as not done.
     */
    private boolean status;

    /**
     * Stored with date and time. It is independent of status: setting one leaves the other as it
     * is.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date completionDate;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean getStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Date getCompletionDate() {
        return completionDate;
    }

    public void setCompletionDate(Date completionDate) {
        this.completionDate = completionDate;
    }
}
