/*
 * Stores one version of a place's configuration as a JPA entity: the place, the status and action,
 * the configuration spec, the ordered items, and a link to the version before it. Items are owned
 * through their configuration field and cascade with the version for every operation.
 * getConfigurable and setConfigurable read and write the same place field as getPlace and
 * setPlace.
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
 * A configuration version of a place (a site): its items, state and place. The place is the
 * configurable entity of the version (field "place", as the type registry's configuration data and
 * the searches name it).
 */
@Entity
public class PlaceConfigurationVersion extends InventoryConfigurationVersion {

    @ManyToOne
    @JoinColumn(name = "PLACE")
    private GeographicPlace place;

    @Enumerated(EnumType.STRING)
    private ConfigurationStatus configState;

    @Enumerated(EnumType.STRING)
    private ConfigurationAction action;

    @ManyToOne
    @JoinColumn(name = "CONFIGSPEC")
    private InventoryConfigurationSpec configSpec;

    /**
     * Sorted by entityId only when loaded; an in-memory list keeps insertion order until reloaded.
     * Being mapped by the item's configuration field, a link is stored only when that field is
     * set, as PlaceConfigurationItem.setConfiguration does.
     */
    @OneToMany(mappedBy = "configuration", cascade = CascadeType.ALL)
    @OrderBy("entityId")
    private List<PlaceConfigurationItem> configItems = new InvArrayList<PlaceConfigurationItem>();

    /**
     * Points back to the earlier version, so versions form a chain that ends where this is null.
     */
    @ManyToOne
    @JoinColumn(name = "PREVIOUSCONFIGURATION")
    private PlaceConfigurationVersion previousConfiguration;

    private int versionNumber;

    private String versionId;

    public GeographicPlace getPlace() {
        return place;
    }

    public void setPlace(GeographicPlace place) {
        this.place = place;
    }

    public Configurable getConfigurable() {
        return place;
    }

    public void setConfigurable(Configurable configurable) {
        // The cast throws ClassCastException for a Configurable that is not a GeographicPlace;
        // null clears the place.
        place = (GeographicPlace) configurable;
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

    public List<PlaceConfigurationItem> getConfigItems() {
        return configItems;
    }

    public void setConfigItems(List<PlaceConfigurationItem> configItems) {
        // Replacing the list does not change the configuration field of any item, old or new.
        this.configItems = configItems;
    }

    /**
     * Returns the item of configuration type CONFIG, or null.
     */
    public PlaceConfigurationItem getConfigItemTypeConfig() {
        // Returns the first match in list order, so with several CONFIG items the one earliest in
        // the list wins.
        for (PlaceConfigurationItem item : configItems) {
            if (item.getConfigType() == ConfigurationType.CONFIG) {
                return item;
            }
        }
        return null;
    }

    public PlaceConfigurationVersion getPreviousConfiguration() {
        return previousConfiguration;
    }

    public void setPreviousConfiguration(InventoryConfigurationVersion previousConfiguration) {
        // The cast throws ClassCastException for any other version type; null ends the chain.
        this.previousConfiguration = (PlaceConfigurationVersion) previousConfiguration;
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
