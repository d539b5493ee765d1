package oracle.communications.inventory.api.entity.common;

import java.util.List;

import oracle.communications.inventory.api.TimePeriod;

/**
 * An entity whose configuration is kept in configuration versions.
 */
public interface Configurable extends RootEntity, EntityConsumer {

    /**
     * Returns the configuration versions of the entity.
     */
    List<? extends InventoryConfigurationVersion> getConfigurations();

    /**
     * Sorts the configuration versions of the entity by version number.
     */
    void sortConfigurations();

    /**
     * Returns the period the entity is valid for.
     */
    TimePeriod getValidFor();
}
