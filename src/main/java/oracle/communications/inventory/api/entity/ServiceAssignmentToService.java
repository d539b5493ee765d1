package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of a service to another service, its consumer (field "serviceConsumer", as the
 * assignment searches name it).
 */
@Entity
public class ServiceAssignmentToService extends ServiceAssignment {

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

    public void setConsumer(Persistent consumer) {
        serviceConsumer = (Service) consumer;
    }
}
