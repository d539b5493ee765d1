package oracle.communications.inventory.api;

/**
 * A versioned entity that can be changed inside a business interaction. While a business
 * interaction is in context, transitions of such an entity use the business interaction states
 * of the transition definition rather than the live ones.
 */
public interface BusinessInteractionEnabled extends Versioned {
}
