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
 * A consumer of a flow identifier: the root of its assignments (to pipes, services and packet
 * virtual networks) and reservations, so that the consumers of an identifier are found (and
 * deleted with it) in one query.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public abstract class FlowIdentifierConsumer extends AddressConsumerDAO {

    @ManyToOne
    @JoinColumn(name = "FLOWIDENTIFIER")
    private FlowIdentifier flowIdentifier;

    public FlowIdentifier getFlowIdentifier() {
        return flowIdentifier;
    }

    public void setFlowIdentifier(FlowIdentifier flowIdentifier) {
        this.flowIdentifier = flowIdentifier;
    }

    public FlowIdentifier getResource() {
        return flowIdentifier;
    }

    public void setResource(ConsumableResource resource) {
        flowIdentifier = (FlowIdentifier) resource;
    }
}
