/*
 * Links a flow identifier consumer to the pipe it is assigned to through column PIPECONSUMER. The
 * consumer accessors and the pipe accessors share one field.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.platform.persistence.Persistent;

/**
 * The assignment of a flow identifier to a pipe.
 */
@Entity
public class FlowIdentifierAssignmentToPipe extends FlowIdentifierConsumer implements Assignment {

    @ManyToOne
    @JoinColumn(name = "PIPECONSUMER")
    private Pipe pipeConsumer;

    public Pipe getPipeConsumer() {
        return pipeConsumer;
    }

    public void setPipeConsumer(Pipe pipeConsumer) {
        this.pipeConsumer = pipeConsumer;
    }

    public Pipe getConsumer() {
        return pipeConsumer;
    }

    /**
     * Casts to Pipe, so any other Persistent throws ClassCastException, while null clears the
     * link.
     */
    public void setConsumer(Persistent consumer) {
        pipeConsumer = (Pipe) consumer;
    }
}
