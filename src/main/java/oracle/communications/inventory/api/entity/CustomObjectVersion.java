package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Versioned;
import oracle.communications.platform.entity.impl.VersionDAO;

/**
 * A version of a custom object: its id, name and states in one business interaction.
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class CustomObjectVersion extends VersionDAO {

    @ManyToOne
    @JoinColumn(name = "MASTERVERSION")
    private CustomObject masterVersion;

    public CustomObject getMasterVersion() {
        return masterVersion;
    }

    public void setMasterVersion(Versioned master) {
        this.masterVersion = (CustomObject) master;
    }

    /**
     * Writes the name too.
     */
    public void copyToMasterObject(Versioned master) {
        super.copyToMasterObject(master);
        ((CustomObject) master).setName(getName());
    }
}
