package oracle.communications.inventory.api.entity;

/**
 * The kinds of signal a signal termination point carries, stored by name.
 */
public enum TerminationPointSignalType {

    CONTAINER,
    OPTICAL_CARRIER,
    OPTICAL_CHANNEL_DATA_UNIT,
    OPTICAL_CHANNEL_TRANSPORT_UNIT,
    OPTICAL_WAVE,
    PACKET,
    PDH_SIGNAL,
    SYNCHRONOUS_PAYLOAD_ENVELOPE,
    SYNCHRONOUS_TRANSPORT_MODULE,
    SYNCHRONOUS_TRANSPORT_SIGNAL,
    VIRTUAL_CONTAINER
}
