package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.EntityField;

/**
 * A specification of device interfaces, with the rate code its interfaces run at.
 */
@Entity
public class DeviceInterfaceSpecification extends Specification {

    public static final EntityField _rateCode = new EntityField("rateCode");

    @ManyToOne
    @JoinColumn(name = "RATECODE")
    private RateCode rateCode;

    public RateCode getRateCode() {
        return rateCode;
    }

    public void setRateCode(RateCode rateCode) {
        this.rateCode = rateCode;
    }
}
