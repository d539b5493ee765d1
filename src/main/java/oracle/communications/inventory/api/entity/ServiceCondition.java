/*
 * JPA entity that attaches a condition to one Service through column SERVICE. The service and
 * resource accessor pairs both read and write that same field.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.ConditionDAO;

/**
 * A condition put on a service, such as a block, with its reason and description.
 */
@Entity
public class ServiceCondition extends ConditionDAO {

    @ManyToOne
    @JoinColumn(name = "SERVICE")
    private Service service;

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Service getResource() {
        return service;
    }

    public void setResource(ConsumableResource resource) {
        // The cast throws ClassCastException for any resource that is not a Service; null clears
        // it.
        service = (Service) resource;
    }
}
