package oracle.communications.inventory.api.entity.common;

/**
 * An entity that configuration items can reference.
 */
public interface ConfigurationReferenceEnabled extends RootEntity {
}
