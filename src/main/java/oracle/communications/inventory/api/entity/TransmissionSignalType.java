package oracle.communications.inventory.api.entity;

/**
 * The transmission signal type of a signal specification, a pipe or a termination point, stored
 * by name. The code names no constant of it.
 */
public enum TransmissionSignalType {
}
