package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.Service;
import oracle.communications.platform.persistence.Persistent;

/**
 * The persistent fields of PlaceServiceRel: those of every place relationship
 * and the related service (the to entity).
 */
@MappedSuperclass
public abstract class PlaceServiceRelDAO extends PlaceInvolvementDAO {

    @ManyToOne
    @JoinColumn(name = "SERVICE")
    private Service service;

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Persistent getToEntity() {
        return service;
    }

    public void setToEntity(Persistent toEntity) {
        service = (Service) toEntity;
    }
}
