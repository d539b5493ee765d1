package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.InvHashSet;

/**
 * The specification of a configuration (configType CONFIG) or of a configuration item (ITEM): an
 * item holds an assignment or a reference (itemOptionType) of the resources its options allow.
 */
@Entity
public class InventoryConfigurationSpec extends Specification {

    @Enumerated(EnumType.STRING)
    private ConfigurationType configType;

    @Enumerated(EnumType.STRING)
    private ConfigItemOptionType itemOptionType;

    /** The options belong to the specification and are deleted with it. */
    @OneToMany(mappedBy = "configSpec", cascade = CascadeType.REMOVE)
    private Set<InventoryConfigSpecOption> options = new InvHashSet<InventoryConfigSpecOption>();

    public ConfigurationType getConfigType() {
        return configType;
    }

    public void setConfigType(ConfigurationType configType) {
        this.configType = configType;
    }

    public ConfigItemOptionType getItemOptionType() {
        return itemOptionType;
    }

    public void setItemOptionType(ConfigItemOptionType itemOptionType) {
        this.itemOptionType = itemOptionType;
    }

    public Set<InventoryConfigSpecOption> getOptions() {
        return options;
    }

    public void setOptions(Set<InventoryConfigSpecOption> options) {
        this.options = options;
    }
}
