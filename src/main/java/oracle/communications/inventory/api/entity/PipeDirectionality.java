/*
 * Records a direction and a directionality type for one pipe, plus a set of link entities. Each
 * link ties one of the pipe's termination point relations to this directionality as a source or
 * sink. The links are cascaded from here, so persisting, merging or removing a directionality does
 * the same to its links. The pipe field and the links are set independently; none of the setters
 * updates the other side.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The directionality of a pipe: its direction and kind, and the termination points that are
 * its sources and sinks.
 */
@Entity
public class PipeDirectionality extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "PIPE")
    private Pipe pipe;

    @Enumerated(EnumType.STRING)
    private PipeDirection pipeDirection;

    @Enumerated(EnumType.STRING)
    private DirectionalityType directionalityType;

    /**
     * Mapped by each link's pipeDirectionality field, so a link is stored against this
     * directionality only when setPipeDirectionality names it. Putting it in this set drives the
     * cascade but does not write the column.
     */
    @OneToMany(mappedBy = "pipeDirectionality", cascade = CascadeType.ALL)
    private Set<PipeDirectionalityPipePipeTPRelRel> pipePipeTPRels = new InvHashSet<PipeDirectionalityPipePipeTPRelRel>();

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    public PipeDirection getPipeDirection() {
        return pipeDirection;
    }

    public void setPipeDirection(PipeDirection pipeDirection) {
        this.pipeDirection = pipeDirection;
    }

    public DirectionalityType getDirectionalityType() {
        return directionalityType;
    }

    public void setDirectionalityType(DirectionalityType directionalityType) {
        this.directionalityType = directionalityType;
    }

    /**
     * Returns the field itself, so links added to it are the ones the cascade persists.
     */
    public Set<PipeDirectionalityPipePipeTPRelRel> getPipePipeTPRels() {
        return pipePipeTPRels;
    }
}
