/*
 * Join entity between a PipeDirectionality and a PipePipeTPRel. It carries the
 * TypeOfTPDirectionality that the termination point has within that directionality. Both
 * references are plain many-to-one links set independently, and neither setter adds the link to
 * the directionality's pipePipeTPRels set. Callers therefore add it there themselves when the
 * in-memory set must show it or the cascade must reach it.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * Names a termination point of a pipe (through its PipePipeTPRel) as the source or the sink of
 * a directionality of the pipe.
 */
@Entity
public class PipeDirectionalityPipePipeTPRelRel extends PersistentImpl {

    /**
     * Owning side of PipeDirectionality.pipePipeTPRels: the link is stored against a
     * directionality only through this column.
     */
    @ManyToOne
    @JoinColumn(name = "PIPEDIRECTIONALITY")
    private PipeDirectionality pipeDirectionality;

    @ManyToOne
    @JoinColumn(name = "PIPEPIPETPREL")
    private PipePipeTPRel pipePipeTPRel;

    /**
     * Stored by enum name, so renaming a constant breaks rows already stored, while reordering the
     * constants does not.
     */
    @Enumerated(EnumType.STRING)
    private TypeOfTPDirectionality typeOfTPDirectionality;

    public PipeDirectionality getPipeDirectionality() {
        return pipeDirectionality;
    }

    public void setPipeDirectionality(PipeDirectionality pipeDirectionality) {
        this.pipeDirectionality = pipeDirectionality;
    }

    public PipePipeTPRel getPipePipeTPRel() {
        return pipePipeTPRel;
    }

    public void setPipePipeTPRel(PipePipeTPRel pipePipeTPRel) {
        this.pipePipeTPRel = pipePipeTPRel;
    }

    public TypeOfTPDirectionality getTypeOfTPDirectionality() {
        return typeOfTPDirectionality;
    }

    public void setTypeOfTPDirectionality(TypeOfTPDirectionality typeOfTPDirectionality) {
        this.typeOfTPDirectionality = typeOfTPDirectionality;
    }
}
