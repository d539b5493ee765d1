/*
 * Persists one configuration version of a logical device. It holds the version's state, action,
 * configuration specification, items, link to the previous version, and a version number and id.
 * The generic configurable and previousConfiguration setters accept wider interface types and cast
 * them, so only a LogicalDevice and a LogicalDeviceConfigurationVersion may be passed. Items are
 * linked through their own configuration field, and getConfigItemTypeConfig searches them for the
 * CONFIG item.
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
 * A configuration version of a logical device: its items, state and logical device. The logical
 * device is the configurable entity of the version (field "logicalDevice", as the type registry's
 * configuration data names it).
 */
@Entity
public class LogicalDeviceConfigurationVersion extends InventoryConfigurationVersion {

    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICE")
    private LogicalDevice logicalDevice;

    @Enumerated(EnumType.STRING)
    private ConfigurationStatus configState;

    @Enumerated(EnumType.STRING)
    private ConfigurationAction action;

    @ManyToOne
    @JoinColumn(name = "CONFIGSPEC")
    private InventoryConfigurationSpec configSpec;

    /**
     * Each item's configuration field owns the stored link. Every operation on the version
     * cascades to the items, and when read the list is ordered by entityId.
     */
    @OneToMany(mappedBy = "configuration", cascade = CascadeType.ALL)
    @OrderBy("entityId")
    private List<LogicalDeviceConfigurationItem> configItems = new InvArrayList<LogicalDeviceConfigurationItem>();

    @ManyToOne
    @JoinColumn(name = "PREVIOUSCONFIGURATION")
    private LogicalDeviceConfigurationVersion previousConfiguration;

    private int versionNumber;

    private String versionId;

    public LogicalDevice getLogicalDevice() {
        return logicalDevice;
    }

    public void setLogicalDevice(LogicalDevice logicalDevice) {
        this.logicalDevice = logicalDevice;
    }

    public Configurable getConfigurable() {
        return logicalDevice;
    }

    public void setConfigurable(Configurable configurable) {
        // Throws ClassCastException for a Configurable that is not a LogicalDevice. The same field
        // backs getLogicalDevice.
        logicalDevice = (LogicalDevice) configurable;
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

    public List<LogicalDeviceConfigurationItem> getConfigItems() {
        return configItems;
    }

    /**
     * Replaces the list without touching any item's configuration field, which is what holds the
     * stored link.
     */
    public void setConfigItems(List<LogicalDeviceConfigurationItem> configItems) {
        this.configItems = configItems;
    }

    /**
     * Returns the item of configuration type CONFIG, or null.
     */
    public LogicalDeviceConfigurationItem getConfigItemTypeConfig() {
        // Returns the first match in list order, which is entityId order once the version has been
        // read; null when the list is empty or holds no CONFIG item.
        for (LogicalDeviceConfigurationItem item : configItems) {
            if (item.getConfigType() == ConfigurationType.CONFIG) {
                return item;
            }
        }
        return null;
    }

    public LogicalDeviceConfigurationVersion getPreviousConfiguration() {
        return previousConfiguration;
    }

    public void setPreviousConfiguration(InventoryConfigurationVersion previousConfiguration) {
        // Throws ClassCastException for any other InventoryConfigurationVersion type; null clears
        // the link.
        this.previousConfiguration = (LogicalDeviceConfigurationVersion) previousConfiguration;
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
