package oracle.communications.inventory.api.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;

/**
 * A consumer of a telephone number: the root of its assignments, reservations and conditions
 * (table TNCONSUMER, which native SQL joins with TNASSIGNMENT and TNRESERVATION).
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public abstract class TNConsumer extends AddressConsumerDAO {

    @ManyToOne
    @JoinColumn(name = "TELEPHONENUMBER")
    private TelephoneNumber telephoneNumber;

    public TelephoneNumber getTelephoneNumber() {
        return telephoneNumber;
    }

    public void setTelephoneNumber(TelephoneNumber telephoneNumber) {
        this.telephoneNumber = telephoneNumber;
    }

    public TelephoneNumber getResource() {
        return telephoneNumber;
    }

    public void setResource(ConsumableResource resource) {
        telephoneNumber = (TelephoneNumber) resource;
    }
}
