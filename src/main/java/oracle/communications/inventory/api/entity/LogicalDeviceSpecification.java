package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

/**
 * A specification of logical devices, with the vendor of its devices.
 */
@Entity
public class LogicalDeviceSpecification extends Specification {

    private String vendorName;

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }
}
