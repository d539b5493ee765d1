/*
 * Ties a pipe assignment to a Service consumer. The abstract getConsumer and setConsumer of
 * PipeAssignment both read and write the single field serviceConsumer, held in column
 * SERVICECONSUMER.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of a pipe to a service that consumes it (field serviceConsumer).
 */
@Entity
public class PipeAssignmentToService extends PipeAssignment {

    @ManyToOne
    @JoinColumn(name = "SERVICECONSUMER")
    private Service serviceConsumer;

    public Service getServiceConsumer() {
        return serviceConsumer;
    }

    public void setServiceConsumer(Service serviceConsumer) {
        this.serviceConsumer = serviceConsumer;
    }

    public Service getConsumer() {
        return serviceConsumer;
    }

    /**
     * The cast is unchecked: a consumer that is not a Service throws ClassCastException, and null
     * clears the consumer.
     */
    public void setConsumer(Persistent consumer) {
        serviceConsumer = (Service) consumer;
    }
}
