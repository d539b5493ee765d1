/*
 * Stands in for the platform's EagerFetch.
 */
package oracle.communications.platform.persistence;

/**
 * How a finder loads an eager-fetch field: FETCH joins it into the query.
 */
public enum EagerFetch {
    FETCH
}
