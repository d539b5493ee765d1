package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The relation of a child pipe (a channel) to its parent pipe (its facility), with the position
 * of the child among the children of the parent.
 */
@Entity
public class PipeRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PARENTPIPE")
    private Pipe parentPipe;

    @OneToOne
    @JoinColumn(name = "CHILDPIPE")
    private Pipe childPipe;

    private int childPipes_order;

    public Pipe getParentPipe() {
        return parentPipe;
    }

    public void setParentPipe(Pipe parentPipe) {
        this.parentPipe = parentPipe;
    }

    public Pipe getChildPipe() {
        return childPipe;
    }

    /** Sets the child pipe, which then knows this relation to its parent. */
    public void setChildPipe(Pipe childPipe) {
        this.childPipe = childPipe;
        if (childPipe != null) {
            childPipe.setParentPipe(this);
        }
    }

    public int getChildPipes_order() {
        return childPipes_order;
    }

    public void setChildPipes_order(int childPipes_order) {
        this.childPipes_order = childPipes_order;
    }
}
