package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A connectivity gap: a stand-in segment of a trail where no connectivity is designed yet; a gap
 * may be accepted (left open on purpose) with a reason kept as its name.
 */
@Entity
@Table(name = "PIPE")
public class ConnectivityGap extends Connectivity {

    private boolean isAcceptable;

    public boolean getIsAcceptable() {
        return isAcceptable;
    }

    public void setIsAcceptable(boolean isAcceptable) {
        this.isAcceptable = isAcceptable;
    }
}
