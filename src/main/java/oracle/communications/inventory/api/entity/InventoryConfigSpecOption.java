package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An option of a configuration specification: what its configuration items may hold. The root of
 * the specification options and characteristic options (one table per class).
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class InventoryConfigSpecOption extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "CONFIGSPEC")
    private InventoryConfigurationSpec configSpec;

    public InventoryConfigurationSpec getConfigSpec() {
        return configSpec;
    }

    public void setConfigSpec(InventoryConfigurationSpec configSpec) {
        this.configSpec = configSpec;
    }

    /**
     * Returns the name of what the option allows, for messages.
     */
    public abstract String getDisplayName();
}
