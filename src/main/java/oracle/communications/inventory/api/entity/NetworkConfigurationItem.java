package oracle.communications.inventory.api.entity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OneToOne;
import javax.persistence.OrderColumn;

import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.platform.entity.impl.ConfigurationItemDAO;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * An item of a network configuration version. As a business interaction item of its version it
 * holds what the item is about (its to entity): an assignment, a reference or another entity.
 * Setting the parent or the version also adds the item to their lists, so they show it before it
 * is read back.
 */
@Entity
public class NetworkConfigurationItem extends ConfigurationItemDAO
        implements InventoryConfigurationItem, CharacteristicExtensible<NetworkCharacteristic> {

    /** A new version reached from its (copied) items is stored with them. */
    @ManyToOne(cascade = CascadeType.PERSIST)
    @JoinColumn(name = "CONFIGURATION")
    private NetworkConfigurationVersion configuration;

    @ManyToOne
    @JoinColumn(name = "PARENTCONFIGITEM")
    private NetworkConfigurationItem parentConfigItem;

    @OneToMany(mappedBy = "parentConfigItem")
    @OrderColumn(name = "CHILDCONFIGITEMS_ORDER")
    private List<NetworkConfigurationItem> childConfigItems = new InvArrayList<NetworkConfigurationItem>();

    @OneToOne
    @JoinColumn(name = "DEPCHILDCONFIGITEM")
    private NetworkConfigurationItem depChildConfigItem;

    @OneToOne(mappedBy = "depChildConfigItem")
    private NetworkConfigurationItem depParentConfigItem;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<NetworkCharacteristic> characteristics = new InvHashSet<NetworkCharacteristic>();

    /**
     * What the item holds, as its configuration specification gives it.
     */
    public ConfigItemOptionType getConfigItemOptionType() {
        return getConfigSpec() == null ? null : getConfigSpec().getItemOptionType();
    }

    public NetworkConfigurationVersion getConfiguration() {
        return configuration;
    }

    public void setConfiguration(InventoryConfigurationVersion configuration) {
        if (this.configuration != null && this.configuration != configuration) {
            this.configuration.getConfigItems().remove(this);
        }
        this.configuration = (NetworkConfigurationVersion) configuration;
        if (this.configuration != null && !this.configuration.getConfigItems().contains(this)) {
            this.configuration.getConfigItems().add(this);
        }
    }

    public NetworkConfigurationItem getParentConfigItem() {
        return parentConfigItem;
    }

    public void setParentConfigItem(InventoryConfigurationItem parentConfigItem) {
        if (this.parentConfigItem != null && this.parentConfigItem != parentConfigItem) {
            this.parentConfigItem.childConfigItems.remove(this);
        }
        this.parentConfigItem = (NetworkConfigurationItem) parentConfigItem;
        if (this.parentConfigItem != null && !this.parentConfigItem.childConfigItems.contains(this)) {
            this.parentConfigItem.childConfigItems.add(this);
        }
    }

    public List<NetworkConfigurationItem> getChildConfigItems() {
        return childConfigItems;
    }

    /**
     * Returns the items under this item, as getChildConfigItems does.
     */
    public List<NetworkConfigurationItem> getChildren() {
        return childConfigItems;
    }

    public NetworkConfigurationItem getDepChildConfigItem() {
        return depChildConfigItem;
    }

    public void setDepChildConfigItem(InventoryConfigurationItem depChildConfigItem) {
        this.depChildConfigItem = (NetworkConfigurationItem) depChildConfigItem;
    }

    public NetworkConfigurationItem getDepParentConfigItem() {
        return depParentConfigItem;
    }

    /**
     * Returns the to entity when it is an assignment, else null.
     */
    public Assignment getAssignment() {
        return getToEntity() instanceof Assignment ? (Assignment) getToEntity() : null;
    }

    public void setAssignment(Assignment assignment) {
        setToEntity(assignment);
    }

    /**
     * Returns the to entity when it is a configuration reference, else null.
     */
    public ConfigurationReference getReference() {
        return getToEntity() instanceof ConfigurationReference ? (ConfigurationReference) getToEntity() : null;
    }

    public void setReference(ConfigurationReference reference) {
        setToEntity(reference);
    }

    /**
     * Returns the resource of the item's assignment with the state of the assignment; empty when
     * the item holds no assignment.
     */
    public Map<ConsumableResource, AssignmentState> getAssignmentsMap() {
        Map<ConsumableResource, AssignmentState> map = new HashMap<ConsumableResource, AssignmentState>();
        Assignment assignment = getAssignment();
        if (assignment != null) {
            map.put(assignment.getResource(), assignment.getAdminState());
        }
        return map;
    }

    /**
     * Returns the entity the item's reference refers to with the state of the reference; empty
     * when the item holds no reference.
     */
    @SuppressWarnings("rawtypes")
    public Map<ConfigurationReferenceEnabled, ConfigurationReferenceState> getReferencesMap() {
        Map<ConfigurationReferenceEnabled, ConfigurationReferenceState> map =
                new HashMap<ConfigurationReferenceEnabled, ConfigurationReferenceState>();
        ConfigurationReference reference = getReference();
        if (reference != null) {
            map.put(reference.getReferenced(), reference.getAdminState());
        }
        return map;
    }

    public Set<NetworkCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<NetworkCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public NetworkCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(NetworkCharacteristic.class);
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setEntityCharacteristics(Set<? extends CharValue> characteristics) {
        this.characteristics = (Set) characteristics;
    }
}
