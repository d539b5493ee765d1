package oracle.communications.inventory.api.entity.common;

import java.util.List;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigurationAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;

/**
 * One version of the configuration of a configurable entity. A configuration version is a
 * business interaction: its id, name, effective date, validity and its administrative state (a
 * BusinessInteractionState) are those of the business interaction.
 */
public abstract class InventoryConfigurationVersion extends BusinessInteraction implements LifeCycleManaged {

    /**
     * Returns the configuration status of the version.
     */
    public abstract ConfigurationStatus getConfigState();

    /**
     * Returns what the version does to its configurable entity.
     */
    public abstract ConfigurationAction getAction();

    /**
     * Sets what the version does to its configurable entity.
     */
    public abstract void setAction(ConfigurationAction action);

    /**
     * Returns the entity the version configures.
     */
    public abstract Configurable getConfigurable();

    /**
     * Sets the entity the version configures.
     */
    public abstract void setConfigurable(Configurable configurable);

    /**
     * Returns the configuration specification of the version.
     */
    public abstract InventoryConfigurationSpec getConfigSpec();

    /**
     * Sets the configuration specification of the version.
     */
    public abstract void setConfigSpec(InventoryConfigurationSpec configSpec);

    /**
     * Returns the items of the version.
     */
    public abstract List<? extends InventoryConfigurationItem> getConfigItems();

    /**
     * Returns the item of the version that is of configuration type CONFIG.
     */
    public abstract InventoryConfigurationItem getConfigItemTypeConfig();

    /**
     * Returns the version that precedes this one.
     */
    public abstract InventoryConfigurationVersion getPreviousConfiguration();

    /**
     * Sets the version that precedes this one.
     */
    public abstract void setPreviousConfiguration(InventoryConfigurationVersion previousConfiguration);

    /**
     * Returns the number of the version.
     */
    public abstract int getVersionNumber();

    /**
     * Sets the number of the version.
     */
    public abstract void setVersionNumber(int versionNumber);

    /**
     * Returns the version id.
     */
    public abstract String getVersionId();

    /**
     * Sets the version id.
     */
    public abstract void setVersionId(String versionId);
}
