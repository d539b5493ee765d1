/*
 * Assignment of an IP address whose consumer is a Service held in the SERVICECONSUMER column. The
 * generic getConsumer and setConsumer read and write that one field, and subclasses override both
 * to use their own consumer column instead.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of an IP address to a service; its subclasses assign it to other consumers.
 */
@Entity
public class IPAddressAssignment extends IPAddressConsumer implements Assignment {

    @ManyToOne
    @JoinColumn(name = "SERVICECONSUMER")
    private Service serviceConsumer;

    public Service getServiceConsumer() {
        return serviceConsumer;
    }

    public void setServiceConsumer(Service serviceConsumer) {
        this.serviceConsumer = serviceConsumer;
    }

    public Persistent getConsumer() {
        return serviceConsumer;
    }

    /**
     * A consumer that is not a Service fails with ClassCastException. Null clears the service.
     */
    public void setConsumer(Persistent consumer) {
        serviceConsumer = (Service) consumer;
    }
}
