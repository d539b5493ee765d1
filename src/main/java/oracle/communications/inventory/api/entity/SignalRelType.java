package oracle.communications.inventory.api.entity;

/**
 * The kinds of relationship between two signal specifications (SpecificationRel.signalSpecRelType), stored by name.
 */
public enum SignalRelType {

    ALIGNS,
    CHILDREQUIRES,
    MAPS,
    MULTIPLEXES,
    SUPPORTS
}
