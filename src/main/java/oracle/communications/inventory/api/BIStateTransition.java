package oracle.communications.inventory.api;

/**
 * A state rule that applies while a business interaction is in context (as opposed to the live
 * rule, which applies without one).
 */
public class BIStateTransition extends StateTransition {
}
