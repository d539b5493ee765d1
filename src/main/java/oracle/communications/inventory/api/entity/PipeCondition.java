package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.ConditionDAO;

/**
 * A condition put on a pipe, such as a block, with its reason and description.
 */
@Entity
public class PipeCondition extends ConditionDAO {

    @ManyToOne
    @JoinColumn(name = "PIPE")
    private Pipe pipe;

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    public Pipe getResource() {
        return pipe;
    }

    public void setResource(ConsumableResource resource) {
        pipe = (Pipe) resource;
    }
}
