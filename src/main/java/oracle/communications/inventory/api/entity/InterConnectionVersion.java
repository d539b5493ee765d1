/*
 * Links a version row to its interconnection through the MASTERVERSION join column. It reuses the
 * InventoryGroup customizer, so queries can name startDate and endDate directly.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Versioned;
import oracle.communications.platform.entity.impl.VersionDAO;

/**
 * A version of an interconnection: its id, name and states in one business interaction.
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class InterConnectionVersion extends VersionDAO {

    @ManyToOne
    @JoinColumn(name = "MASTERVERSION")
    private InterConnection masterVersion;

    public InterConnection getMasterVersion() {
        return masterVersion;
    }

    /**
     * Accepts any Versioned but casts it: a master that is not an InterConnection throws
     * ClassCastException, and null is stored.
     */
    public void setMasterVersion(Versioned master) {
        this.masterVersion = (InterConnection) master;
    }
}
