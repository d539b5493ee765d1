/*
 * Persists one configuration version of a network: the network it configures, its status, action,
 * specification, ordered items, the version before it, and a number and id. The item list is
 * mapped by the items' configuration field, so an item belongs to the version through that field,
 * and cascade ALL carries persist, merge and remove from the version to its items. getConfigurable
 * and setConfigurable are the generic view of the network field.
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
 * A configuration version of a network: its items, state and network (field "network", the
 * configurable entity of the version, as the type registry's configuration data names it).
 */
@Entity
public class NetworkConfigurationVersion extends InventoryConfigurationVersion {

    /**
     * The configured network; setConfigurable writes this same field.
     */
    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    @Enumerated(EnumType.STRING)
    private ConfigurationStatus configState;

    @Enumerated(EnumType.STRING)
    private ConfigurationAction action;

    @ManyToOne
    @JoinColumn(name = "CONFIGSPEC")
    private InventoryConfigurationSpec configSpec;

    /**
     * The items' configuration column decides membership, not this list; when loaded, items come
     * sorted by entityId, while items added in memory stay in insertion order until reloaded.
     */
    @OneToMany(mappedBy = "configuration", cascade = CascadeType.ALL)
    @OrderBy("entityId")
    private List<NetworkConfigurationItem> configItems = new InvArrayList<NetworkConfigurationItem>();

    /**
     * Points back to the version this one follows, so versions form a chain that ends where this
     * is null.
     */
    @ManyToOne
    @JoinColumn(name = "PREVIOUSCONFIGURATION")
    private NetworkConfigurationVersion previousConfiguration;

    /**
     * A primitive, so it reads 0 until set.
     */
    private int versionNumber;

    private String versionId;

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    public Configurable getConfigurable() {
        return network;
    }

    public void setConfigurable(Configurable configurable) {
        // A Configurable that is not a Network fails here with a ClassCastException.
        network = (Network) configurable;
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

    public List<NetworkConfigurationItem> getConfigItems() {
        return configItems;
    }

    public void setConfigItems(List<NetworkConfigurationItem> configItems) {
        this.configItems = configItems;
    }

    /**
     * Returns the item of configuration type CONFIG, or null.
     */
    public NetworkConfigurationItem getConfigItemTypeConfig() {
        // Returns the first match in list order, so with two CONFIG items the later one is never
        // returned; an empty list gives null.
        for (NetworkConfigurationItem item : configItems) {
            if (item.getConfigType() == ConfigurationType.CONFIG) {
                return item;
            }
        }
        return null;
    }

    public NetworkConfigurationVersion getPreviousConfiguration() {
        return previousConfiguration;
    }

    public void setPreviousConfiguration(InventoryConfigurationVersion previousConfiguration) {
        // Only a NetworkConfigurationVersion or null is accepted; any other version type fails the
        // cast.
        this.previousConfiguration = (NetworkConfigurationVersion) previousConfiguration;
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
