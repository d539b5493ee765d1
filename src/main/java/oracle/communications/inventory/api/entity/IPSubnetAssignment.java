/*
 * Persists the link between one IP subnet and the service that consumes it, each held as a
 * many-to-one reference in its own join column. The generic getResource/setResource and
 * getConsumer/setConsumer pairs of the Assignment contract read and write the same two fields as
 * the typed accessors, so a change made through either pair is seen by the other.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;
import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of an IP subnet to a service.
 */
@Entity
public class IPSubnetAssignment extends AddressConsumerDAO implements Assignment {

    /**
     * Shared by getIpSubnet and getResource; null until set.
     */
    @ManyToOne
    @JoinColumn(name = "IPSUBNET")
    private IPSubnet ipSubnet;

    /**
     * Shared by getServiceConsumer and getConsumer; null until set.
     */
    @ManyToOne
    @JoinColumn(name = "SERVICECONSUMER")
    private Service serviceConsumer;

    public IPSubnet getIpSubnet() {
        return ipSubnet;
    }

    public void setIpSubnet(IPSubnet ipSubnet) {
        this.ipSubnet = ipSubnet;
    }

    /**
     * The return type is narrowed to IPSubnet, so callers holding this class need no cast.
     */
    public IPSubnet getResource() {
        return ipSubnet;
    }

    /**
     * The cast is unchecked: a ConsumableResource that is not an IPSubnet throws
     * ClassCastException and leaves the field as it was, while null is stored as null.
     */
    public void setResource(ConsumableResource resource) {
        ipSubnet = (IPSubnet) resource;
    }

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
     * The cast works the same way: a Persistent that is not a Service throws ClassCastException,
     * and null clears the consumer.
     */
    public void setConsumer(Persistent consumer) {
        serviceConsumer = (Service) consumer;
    }
}
