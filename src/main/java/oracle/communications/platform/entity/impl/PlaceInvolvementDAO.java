package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields shared by the place relationships (PlaceXxxRel): the place (the from
 * entity, column GEOGRAPHICPLACE) and the role keys of the involvement. Each relationship's own
 * DAO adds the entity the place is related to (the to entity).
 */
@MappedSuperclass
public abstract class PlaceInvolvementDAO extends PersistentImpl {

    public static final EntityField _geographicPlace = new EntityField("geographicPlace");

    @ManyToOne
    @JoinColumn(name = "GEOGRAPHICPLACE")
    private GeographicPlace geographicPlace;

    private String fromEntityRoleKey;

    private String toEntityRoleKey;

    public GeographicPlace getGeographicPlace() {
        return geographicPlace;
    }

    public void setGeographicPlace(GeographicPlace geographicPlace) {
        this.geographicPlace = geographicPlace;
    }

    /**
     * The place: the involvement goes from the place to the related entity.
     */
    public Persistent getFromEntity() {
        return geographicPlace;
    }

    public void setFromEntity(Persistent fromEntity) {
        geographicPlace = (GeographicPlace) fromEntity;
    }

    public abstract Persistent getToEntity();

    public abstract void setToEntity(Persistent toEntity);

    public String getFromEntityRoleKey() {
        return fromEntityRoleKey;
    }

    public void setFromEntityRoleKey(String fromEntityRoleKey) {
        this.fromEntityRoleKey = fromEntityRoleKey;
    }

    public String getToEntityRoleKey() {
        return toEntityRoleKey;
    }

    public void setToEntityRoleKey(String toEntityRoleKey) {
        this.toEntityRoleKey = toEntityRoleKey;
    }
}
