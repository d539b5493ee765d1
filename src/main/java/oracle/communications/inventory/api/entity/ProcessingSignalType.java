package oracle.communications.inventory.api.entity;

/**
 * The kinds of processing signal (units, groups, containers) of a multiplexed technology, stored by name.
 */
public enum ProcessingSignalType {

    ADMINISTRATIVE_UNIT,
    ADMINISTRATIVE_UNIT_GROUP,
    SYNCHRONOUS_TRANSPORT_SIGNAL,
    TRIBUTARY_UNIT,
    TRIBUTARY_UNIT_GROUP,
    VIRTUAL_CONTAINER,
    VIRTUAL_TRIBUTARY,
    VIRTUAL_TRIBUTARY_GROUP
}
