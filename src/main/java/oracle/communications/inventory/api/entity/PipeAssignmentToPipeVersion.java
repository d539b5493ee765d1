/*
 * Holds the state of one PipeAssignmentToPipe for one business interaction.
 * PipeAssignmentToPipe.copyToVersionObject fills it with the assignment's admin state and sets the
 * assignment as masterVersion. copyToMasterObject writes adminState back the other way.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The state of a pipe-to-pipe assignment within one business interaction, copied to the
 * assignment when the business interaction completes.
 */
@Entity
public class PipeAssignmentToPipeVersion extends PersistentImpl implements Version {

    /**
     * Owning side of PipeAssignmentToPipe.versions (mapped by masterVersion). A version shows up
     * in that set only when its MASTERVERSION column points at the assignment.
     */
    @ManyToOne
    @JoinColumn(name = "MASTERVERSION")
    private PipeAssignmentToPipe masterVersion;

    /**
     * Neither copy method touches this field, so the caller has to set the business interaction
     * separately.
     */
    @ManyToOne
    @JoinColumn(name = "BUSINESSINTERACTION")
    private BusinessInteraction businessInteraction;

    /**
     * Stored by constant name (EnumType.STRING), so renaming an AssignmentState constant leaves
     * rows already stored unreadable as that constant.
     */
    @Enumerated(EnumType.STRING)
    private AssignmentState adminState;

    public PipeAssignmentToPipe getMasterVersion() {
        return masterVersion;
    }

    public void setMasterVersion(PipeAssignmentToPipe masterVersion) {
        this.masterVersion = masterVersion;
    }

    public BusinessInteraction getBusinessInteraction() {
        return businessInteraction;
    }

    public void setBusinessInteraction(BusinessInteraction businessInteraction) {
        this.businessInteraction = businessInteraction;
    }

    public AssignmentState getAdminState() {
        return adminState;
    }

    public void setAdminState(AssignmentState adminState) {
        this.adminState = adminState;
    }

    /**
     * Copies the state of this version into the assignment.
     */
    public void copyToMasterObject(Versioned master) {
        ((PipeAssignmentToPipe) master).setAdminState(adminState);
    }
}
