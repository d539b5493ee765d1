package oracle.communications.platform.entity.impl;

import java.util.Collection;

import javax.persistence.Embedded;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent superclass of the version of a master entity in one business interaction: the
 * business interaction, the master's id, name and states in it and the period they are valid
 * for. Each subclass holds its master (column MASTERVERSION, JPQL o.masterVersion). A version
 * whose object state is DELETED holds the master's values that the business interaction
 * replaces (its previous version); the other one of the business interaction is its current
 * version.
 */
@MappedSuperclass
public abstract class VersionDAO extends PersistentImpl implements Version, LifeCycleManaged {

    @ManyToOne
    @JoinColumn(name = "BUSINESSINTERACTION")
    private BusinessInteraction businessInteraction;

    private String id;

    private String name;

    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /**
     * Returns the current version (not DELETED) of the business interaction in context: the one
     * held when it is that, else the one among the versions of the master; null when there is none.
     */
    public static Version ofContext(VersionDAO held, Collection<? extends VersionDAO> versions) {
        Object bi = UserEnvironmentFactory.getBusinessInteraction();
        if (held != null && held.isCurrentIn(bi)) {
            return held;
        }
        for (VersionDAO version : versions) {
            if (version.isCurrentIn(bi)) {
                return version;
            }
        }
        return null;
    }

    private boolean isCurrentIn(Object bi) {
        return bi != null && bi.equals(businessInteraction) && objectState != ObjectState.DELETED;
    }

    public abstract void setMasterVersion(Versioned master);

    /**
     * Takes the master and its values: id, name, states and validity.
     */
    public void copyFromMaster(Versioned master) {
        setMasterVersion(master);
        if (master instanceof RootEntity) {
            id = ((RootEntity) master).getId();
            name = ((RootEntity) master).getName();
        }
        if (master instanceof LifeCycleManaged) {
            LifeCycleManaged lcm = (LifeCycleManaged) master;
            setAdminState(lcm.getAdminState());
            objectState = lcm.getObjectState();
            activity = lcm.getActivity();
            validFor = lcm.getValidFor() == null ? new TimePeriod() : lcm.getValidFor().clone();
        }
    }

    /**
     * Writes the id, states and validity of this version to the master; a subclass writes the
     * name, which masters set each in their own type.
     */
    public void copyToMasterObject(Versioned master) {
        if (master instanceof RootEntity) {
            ((RootEntity) master).setId(id);
        }
        if (master instanceof LifeCycleManaged) {
            LifeCycleManaged lcm = (LifeCycleManaged) master;
            lcm.setAdminState(adminState);
            lcm.setObjectState(objectState);
            lcm.setActivity(activity);
            lcm.setValidFor(getValidFor().clone());
        }
    }

    public BusinessInteraction getBusinessInteraction() {
        return businessInteraction;
    }

    public void setBusinessInteraction(BusinessInteraction businessInteraction) {
        this.businessInteraction = businessInteraction;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        this.adminState = (InventoryState) adminState;
    }

    public ObjectState getObjectState() {
        return objectState;
    }

    public void setObjectState(ObjectState objectState) {
        this.objectState = objectState;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    public TimePeriod getValidFor() {
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }
}
