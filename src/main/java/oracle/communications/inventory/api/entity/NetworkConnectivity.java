package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.persistence.impl.EntityField;

/**
 * A connectivity of the network between two network locations (facilities, packet
 * connectivities); a channel made inside a multiplexed facility keeps its unit (its signal address).
 */
@Entity
@Table(name = "PIPE")
public class NetworkConnectivity extends Connectivity {

    public static final EntityField _unit = new EntityField("unit");

    private String unit;

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }
}
