package oracle.communications.inventory.api.entity;

/**
 * The transmission medium of a pipe, a search criterion of pipes. The code names no medium yet, so
 * the enumeration has no constants; a criterion of null means any medium.
 */
public enum Medium {
}
