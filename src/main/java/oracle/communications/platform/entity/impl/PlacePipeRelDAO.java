package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlacePipeRel: those of every place relationship
 * and the related pipe (the to entity).
 */
@MappedSuperclass
public abstract class PlacePipeRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "PIPE")
    private Pipe pipe;

    public Pipe getPipe() {
        return pipe;
    }

    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }

    public Persistent getToEntity() {
        return pipe;
    }

    public void setToEntity(Persistent toEntity) {
        pipe = (Pipe) toEntity;
    }
}
