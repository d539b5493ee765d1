package oracle.communications.inventory.api.entity.common;

import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemVisibility;
import oracle.communications.inventory.api.entity.ConfigItemOptionType;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.platform.persistence.Persistent;

/**
 * An item of a configuration version: it holds an assignment, a reference or other items.
 */
public interface InventoryConfigurationItem extends Persistent {

    /**
     * Returns the name of the item.
     */
    String getName();

    /**
     * Returns the label of the item.
     */
    String getLabel();

    /**
     * Returns the value of the item.
     */
    String getValue();

    /**
     * Returns the id that the item keeps across configuration versions.
     */
    long getConfigItemId();

    /**
     * Returns the configuration specification of the item.
     */
    InventoryConfigurationSpec getConfigSpec();

    /**
     * Returns whether the item is a configuration or an item.
     */
    ConfigurationType getConfigType();

    /**
     * Returns what the item holds: an assignment or a reference.
     */
    ConfigItemOptionType getConfigItemOptionType();

    /**
     * Returns what the item does to the resource it holds.
     */
    ConfigurationItemAction getConfigAction();

    /**
     * Returns the visibility of the item.
     */
    BusinessInteractionItemVisibility getVisibilityLevel();

    /**
     * Returns the configuration version the item belongs to.
     */
    InventoryConfigurationVersion getConfiguration();

    /**
     * Sets the configuration version the item belongs to.
     */
    void setConfiguration(InventoryConfigurationVersion configuration);

    /**
     * Returns the business interaction the item belongs to: its configuration version.
     */
    BusinessInteraction getBusinessInteraction();

    /**
     * Sets the business interaction the item belongs to: its configuration version.
     */
    void setBusinessInteraction(BusinessInteraction configuration);

    /**
     * Returns the item this item is under, or null.
     */
    InventoryConfigurationItem getParentConfigItem();

    /**
     * Sets the item this item is under.
     */
    void setParentConfigItem(InventoryConfigurationItem parentConfigItem);

    /**
     * Returns the items under this item.
     */
    List<? extends InventoryConfigurationItem> getChildConfigItems();

    /**
     * Returns the items under this item.
     */
    List<? extends InventoryConfigurationItem> getChildren();

    /**
     * Returns the item that depends on this one as its child, or null.
     */
    InventoryConfigurationItem getDepChildConfigItem();

    /**
     * Sets the item that depends on this one as its child.
     */
    void setDepChildConfigItem(InventoryConfigurationItem depChildConfigItem);

    /**
     * Returns the item this one depends on as its parent, or null.
     */
    InventoryConfigurationItem getDepParentConfigItem();

    /**
     * Returns the assignment the item holds, or null.
     */
    Persistent getAssignment();

    /**
     * Sets the assignment the item holds.
     */
    void setAssignment(Assignment assignment);

    /**
     * Returns the reference the item holds, or null.
     */
    Persistent getReference();

    /**
     * Sets the reference the item holds.
     */
    void setReference(ConfigurationReference reference);

    /**
     * Returns what the item holds: its assignment, its reference or another entity.
     */
    Persistent getToEntity();

    /**
     * Sets what the item holds.
     */
    void setToEntity(Persistent toEntity);

    /**
     * Returns the assigned resources of the item with the state of their assignments.
     */
    Map<ConsumableResource, AssignmentState> getAssignmentsMap();

    /**
     * Returns the referenced entities of the item with the state of their references.
     */
    Map<ConfigurationReferenceEnabled, ConfigurationReferenceState> getReferencesMap();

    /**
     * Returns the characteristic values of the item.
     */
    Set<? extends CharValue> getCharacteristics();

    /**
     * Replaces the characteristic values of the item.
     */
    void setEntityCharacteristics(Set<? extends CharValue> characteristics);

    /**
     * Sets the name of the item.
     */
    void setName(String name);

    /**
     * Sets the label of the item.
     */
    void setLabel(String label);

    /**
     * Sets the value of the item.
     */
    void setValue(String value);

    /**
     * Sets the id that the item keeps across configuration versions.
     */
    void setConfigItemId(long configItemId);

    /**
     * Sets the configuration specification of the item.
     */
    void setConfigSpec(InventoryConfigurationSpec configSpec);

    /**
     * Sets whether the item is a configuration or an item.
     */
    void setConfigType(ConfigurationType configType);

    /**
     * Sets what the item does to the resource it holds.
     */
    void setConfigAction(ConfigurationItemAction configAction);

    /**
     * Sets what the item does within its business interaction.
     */
    void setAction(BusinessInteractionItemAction action);

    /**
     * Sets the visibility of the item.
     */
    void setVisibilityLevel(BusinessInteractionItemVisibility visibilityLevel);
}
