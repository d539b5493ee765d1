/*
 * Declares an empty interface with no methods or behavior of its own.
 */
package oracle.communications.inventory.api.delegate;

public interface APIDelegate {
}
