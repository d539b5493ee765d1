package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Versioned;
import oracle.communications.platform.entity.impl.VersionDAO;

/**
 * A version of a logical device: its id, name and states in one business interaction.
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class LogicalDeviceVersion extends VersionDAO {

    @ManyToOne
    @JoinColumn(name = "MASTERVERSION")
    private LogicalDevice masterVersion;

    public LogicalDevice getMasterVersion() {
        return masterVersion;
    }

    public void setMasterVersion(Versioned master) {
        this.masterVersion = (LogicalDevice) master;
    }

    /**
     * Writes the name too.
     */
    public void copyToMasterObject(Versioned master) {
        super.copyToMasterObject(master);
        ((LogicalDevice) master).setName(getName());
    }
}
