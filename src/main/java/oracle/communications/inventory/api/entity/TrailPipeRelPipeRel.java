/*
 * Join entity that ties one TrailPipeRel to one child Pipe through the TRAILPIPEREL and CHILDPIPE
 * columns. It owns both foreign keys, so setting trailPipeRel is what makes the row appear in
 * TrailPipeRel.getChildPipes() when that list is loaded.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A channel (child pipe) of a pipe of a trail that the trail rides on.
 */
@Entity
public class TrailPipeRelPipeRel extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "TRAILPIPEREL")
    private TrailPipeRel trailPipeRel;

    @ManyToOne
    @JoinColumn(name = "CHILDPIPE")
    private Pipe childPipe;

    public TrailPipeRel getTrailPipeRel() {
        return trailPipeRel;
    }

    public void setTrailPipeRel(TrailPipeRel trailPipeRel) {
        this.trailPipeRel = trailPipeRel;
    }

    public Pipe getChildPipe() {
        return childPipe;
    }

    public void setChildPipe(Pipe childPipe) {
        this.childPipe = childPipe;
    }
}
