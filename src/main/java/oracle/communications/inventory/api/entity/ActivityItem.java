package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import oracle.communications.platform.entity.impl.ActivityItemDAO;

/**
 * An item of an activity: an entity the activity changes, with the action taken on it. It is the
 * root of the item hierarchy (impacted and connectivity change items are activity items too,
 * each class its own table).
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public class ActivityItem extends ActivityItemDAO {

    /**
     * Returns the instance of the current persistence context, as an activity item.
     */
    @Override
    public ActivityItem connect() {
        return (ActivityItem) super.connect();
    }
}
