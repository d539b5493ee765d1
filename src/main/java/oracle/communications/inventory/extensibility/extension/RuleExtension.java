package oracle.communications.inventory.extensibility.extension;

/**
 * Base for rule extensions.
 *
 * The pattern of access is the same for every extension:
 * <ul><li>build the mediator</li>
 *     <li>gather shared data for rule/extension evaluation</li>
 *     <li>complete the mediator's initialization</li>
 *     <li>invoke the rule-sequence</li>
 * </ul>
 */
public abstract class RuleExtension {
}
