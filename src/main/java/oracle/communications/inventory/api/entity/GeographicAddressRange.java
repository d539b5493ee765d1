package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManagerInternal;
import oracle.communications.platform.persistence.Persistent;

/**
 * A geographic address range: a place standing for the addresses within the bounds its
 * characteristics give (from, to, odd or even). Its @Table names GEOGRAPHICPLACE, the table of
 * every place, for the native SQL that takes the table name from the class.
 */
@Entity
@Table(name = "GEOGRAPHICPLACE")
public class GeographicAddressRange extends GeographicPlace {

    /**
     * Returns the range as stored now: the managed instance, read again from the database when
     * it was detached.
     */
    public Persistent refresh() {
        return ((PersistenceManagerInternal) PersistenceHelper.makePersistenceManager()).refresh(this);
    }
}
