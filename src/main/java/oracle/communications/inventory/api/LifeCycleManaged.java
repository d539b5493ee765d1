package oracle.communications.inventory.api;

import oracle.communications.platform.persistence.AdminStateEnum;

/**
 * An entity whose life cycle the transition manager drives: it has an administrative state, an
 * object state, the activity it undergoes in its business interaction, and a validity period.
 * Transitions set the states by business action and object activity.
 */
public interface LifeCycleManaged {

    AdminStateEnum getAdminState();

    void setAdminState(AdminStateEnum adminState);

    ObjectState getObjectState();

    void setObjectState(ObjectState objectState);

    Activity getActivity();

    void setActivity(Activity activity);

    /**
     * Returns the validity period. Changing the returned period changes the entity's period.
     */
    TimePeriod getValidFor();

    void setValidFor(TimePeriod validFor);
}
