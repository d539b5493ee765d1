package oracle.communications.inventory.api.entity;

/**
 * What the life cycle of an interconnection is bound to, stored by name: the trail that uses it,
 * the interfaces it connects, or nothing (hardwired).
 */
public enum InterConnectionLifeCycleBinding {

    HARDWIRED,
    INTERFACE_BOUND,
    TRAIL_BOUND
}
