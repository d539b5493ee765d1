package oracle.communications.inventory.api.entity;

/**
 * The kinds of ring a network forms.
 */
public enum RingType {

    ;
}
