package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

/**
 * A network connectivity that carries channels of a multiplexing technology (TDM, SONET/SDH, WDM ...);
 * it says whether its channels are configured for use.
 */
@Entity
@Table(name = "PIPE")
public class MultiplexedConnectivity extends NetworkConnectivity {

    private boolean isConfiguredForUse;

    public boolean getIsConfiguredForUse() {
        return isConfiguredForUse;
    }

    public void setIsConfiguredForUse(boolean isConfiguredForUse) {
        this.isConfiguredForUse = isConfiguredForUse;
    }
}
