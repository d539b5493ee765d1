/*
 * Persists one version of a device interface's configuration: the items it owns, its state, last
 * action, specification, number and id, and a link to the version before it. Items point back to
 * the version through their own configuration field, which holds the join column; configItems only
 * mirrors that field. An item that never had its configuration set is therefore not stored as part
 * of the version, even if it sits in the list. Saving or deleting the version cascades to its
 * items, which load back ordered by entityId. getConfigurable and getDeviceInterface read and
 * write one field.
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
 * A configuration version of a device interface: its items, state and device interface. The
 * device interface is the configurable entity of the version (field "deviceInterface", as the
 * type registry's configuration data names it).
 */
@Entity
public class DeviceInterfaceConfigurationVersion extends InventoryConfigurationVersion {

    /**
     * The device interface this version configures. setConfigurable writes this same field with a
     * cast, so a Configurable that is not a DeviceInterface throws ClassCastException there.
     */
    @ManyToOne
    @JoinColumn(name = "DEVICEINTERFACE")
    private DeviceInterface deviceInterface;

    /**
     * Stored by constant name, so renaming a ConfigurationStatus constant leaves existing rows
     * unreadable.
     */
    @Enumerated(EnumType.STRING)
    private ConfigurationStatus configState;

    @Enumerated(EnumType.STRING)
    private ConfigurationAction action;

    @ManyToOne
    @JoinColumn(name = "CONFIGSPEC")
    private InventoryConfigurationSpec configSpec;

    /**
     * Inverse side: DeviceInterfaceConfigurationItem.setConfiguration sets the item's field and
     * adds the item here, skipping it if it is already present. Adding to this list alone links
     * nothing in the database.
     */
    @OneToMany(mappedBy = "configuration", cascade = CascadeType.ALL)
    @OrderBy("entityId")
    private List<DeviceInterfaceConfigurationItem> configItems = new InvArrayList<DeviceInterfaceConfigurationItem>();

    @ManyToOne
    @JoinColumn(name = "PREVIOUSCONFIGURATION")
    private DeviceInterfaceConfigurationVersion previousConfiguration;

    private int versionNumber;

    private String versionId;

    public DeviceInterface getDeviceInterface() {
        return deviceInterface;
    }

    public void setDeviceInterface(DeviceInterface deviceInterface) {
        this.deviceInterface = deviceInterface;
    }

    public Configurable getConfigurable() {
        return deviceInterface;
    }

    public void setConfigurable(Configurable configurable) {
        deviceInterface = (DeviceInterface) configurable;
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

    public List<DeviceInterfaceConfigurationItem> getConfigItems() {
        return configItems;
    }

    /**
     * Replaces the list object as a whole; the items in it are not pointed back at this version.
     */
    public void setConfigItems(List<DeviceInterfaceConfigurationItem> configItems) {
        this.configItems = configItems;
    }

    /**
     * Returns the item of configuration type CONFIG, or null.
     */
    public DeviceInterfaceConfigurationItem getConfigItemTypeConfig() {
        // Scans in list order and returns the first CONFIG item, so with two CONFIG items only the
        // earlier one is seen. An empty list, or one with no CONFIG item, gives null.
        for (DeviceInterfaceConfigurationItem item : configItems) {
            if (item.getConfigType() == ConfigurationType.CONFIG) {
                return item;
            }
        }
        return null;
    }

    public DeviceInterfaceConfigurationVersion getPreviousConfiguration() {
        return previousConfiguration;
    }

    /**
     * Cast: any other InventoryConfigurationVersion throws ClassCastException, while null clears
     * the link.
     */
    public void setPreviousConfiguration(InventoryConfigurationVersion previousConfiguration) {
        this.previousConfiguration = (DeviceInterfaceConfigurationVersion) previousConfiguration;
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
