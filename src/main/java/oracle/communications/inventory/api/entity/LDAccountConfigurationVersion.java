/*
 * Holds one configuration version of a logical device account: its state, action, specification,
 * version number and id, its items and a link to the version before it. One field holds the
 * account and serves both the account accessors and the generic configurable accessors. The items
 * own the relation: each item's CONFIGURATION column points here, and
 * LDAccountConfigurationItem.setConfiguration adds or removes the item in this version's list so
 * both sides match in memory.
 */
package oracle.communications.inventory.api.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;

/**
 * A configuration version of a logical device account: its items, state and logical device
 * account. The logical device account is the configurable entity of the version (field
 * "logicalDeviceAccount", as the type registry's configuration data names it).
 */
@Entity
public class LDAccountConfigurationVersion extends InventoryConfigurationVersion {

    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICEACCOUNT")
    private LogicalDeviceAccount logicalDeviceAccount;

    /**
     * Stored by constant name, so renaming a ConfigurationStatus constant leaves rows that hold
     * the old name unreadable as that constant.
     */
    @Enumerated(EnumType.STRING)
    private ConfigurationStatus configState;

    @Enumerated(EnumType.STRING)
    private ConfigurationAction action;

    @ManyToOne
    @JoinColumn(name = "CONFIGSPEC")
    private InventoryConfigurationSpec configSpec;

    /**
     * Mapped by the item's configuration field, so the link is stored in the items' rows; every
     * operation on the version cascades to its items, and items are read back sorted by entityId.
     * setConfigItems replaces the list without changing any item's configuration field.
     */
    @OneToMany(mappedBy = "configuration", cascade = CascadeType.ALL)
    @OrderBy("entityId")
    private List<LDAccountConfigurationItem> configItems = new InvArrayList<LDAccountConfigurationItem>();

    /**
     * The version this one follows; setPreviousConfiguration casts, so it accepts only an
     * LDAccountConfigurationVersion or null.
     */
    @ManyToOne
    @JoinColumn(name = "PREVIOUSCONFIGURATION")
    private LDAccountConfigurationVersion previousConfiguration;

    /**
     * Primitive int, so an unset version number reads as 0 rather than null.
     */
    private int versionNumber;

    private String versionId;

    public LogicalDeviceAccount getLogicalDeviceAccount() {
        return logicalDeviceAccount;
    }

    public void setLogicalDeviceAccount(LogicalDeviceAccount logicalDeviceAccount) {
        this.logicalDeviceAccount = logicalDeviceAccount;
    }

    public Configurable getConfigurable() {
        return logicalDeviceAccount;
    }

    /**
     * The cast throws ClassCastException for any configurable that is not a LogicalDeviceAccount.
     */
    public void setConfigurable(Configurable configurable) {
        logicalDeviceAccount = (LogicalDeviceAccount) configurable;
    }

    public ConfigurationStatus getConfigState() {
        return configState;
    }

    public void setConfigState(ConfigurationStatus configState) {
        this.configState = configState;
    }

    public ConfigurationAction getAction() {
        return action;
    }

    public void setAction(ConfigurationAction action) {
        this.action = action;
    }

    public InventoryConfigurationSpec getConfigSpec() {
        return configSpec;
    }

    public void setConfigSpec(InventoryConfigurationSpec configSpec) {
        this.configSpec = configSpec;
    }

    public List<LDAccountConfigurationItem> getConfigItems() {
        return configItems;
    }

    public void setConfigItems(List<LDAccountConfigurationItem> configItems) {
        this.configItems = configItems;
    }

    /**
     * Returns the item of configuration type CONFIG, or null.
     */
    public LDAccountConfigurationItem getConfigItemTypeConfig() {
        // Scans the items in list order and compares the enum by identity; when several items are
        // CONFIG the first one wins, and an empty list gives null.
        for (LDAccountConfigurationItem item : configItems) {
            if (item.getConfigType() == ConfigurationType.CONFIG) {
                return item;
            }
        }
        return null;
    }

    public LDAccountConfigurationVersion getPreviousConfiguration() {
        return previousConfiguration;
    }

    public void setPreviousConfiguration(InventoryConfigurationVersion previousConfiguration) {
        this.previousConfiguration = (LDAccountConfigurationVersion) previousConfiguration;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
