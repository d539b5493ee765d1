package oracle.communications.platform.entity.impl;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;

/**
 * The persistent superclass of every configuration item (XConfigurationItem): its name, label and
 * value, its item id, its configuration specification, type and action. The relations to its
 * version and to its parent, child and dependent items are typed by each item class.
 */
@MappedSuperclass
public abstract class ConfigurationItemDAO extends BusinessInteractionItem {

    private String name;

    private String label;

    @Column(length = 4000)
    private String value;

    private long configItemId;

    @ManyToOne
    @JoinColumn(name = "CONFIGSPEC")
    private InventoryConfigurationSpec configSpec;

    @Enumerated(EnumType.STRING)
    private ConfigurationType configType;

    @Enumerated(EnumType.STRING)
    private ConfigurationItemAction configAction;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public long getConfigItemId() {
        return configItemId;
    }

    public void setConfigItemId(long configItemId) {
        this.configItemId = configItemId;
    }

    public InventoryConfigurationSpec getConfigSpec() {
        return configSpec;
    }

    public void setConfigSpec(InventoryConfigurationSpec configSpec) {
        this.configSpec = configSpec;
    }

    /**
     * The specification of the item's characteristics: its configuration specification.
     */
    public InventoryConfigurationSpec getSpecification() {
        return configSpec;
    }

    public ConfigurationType getConfigType() {
        return configType;
    }

    public void setConfigType(ConfigurationType configType) {
        this.configType = configType;
    }

    public ConfigurationItemAction getConfigAction() {
        return configAction;
    }

    public void setConfigAction(ConfigurationItemAction configAction) {
        this.configAction = configAction;
    }
}
