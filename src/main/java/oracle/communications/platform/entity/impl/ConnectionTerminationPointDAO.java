/*
 * Each of the three owner setters takes this point out of its old owner's list, stores the new
 * owner and, once the point is stored, calls addToOwner. addToOwner puts the point into the lists
 * of all three current owners, skipping lists that already hold it. Because addToOwner also runs
 * just before persist, a point built while transient reaches its owners' lists when it is first
 * stored. The capacity is kept as two columns, an amount and a unit of measure. getCapacityAmount
 * and setCapacityAmount convert between those columns and a CapacityAmount.
 */
package oracle.communications.platform.entity.impl;

import java.math.BigDecimal;
import java.util.List;

import javax.persistence.Column;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.PrePersist;

import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.ProcessingSignal;
import oracle.communications.inventory.api.entity.SignalRelType;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The persistent state of a connection termination point: the trail termination point it is
 * multiplexed into, its parent connection termination point or processing signal, its sub
 * connection termination points, how it is mapped, and the capacity it stands for as a capacity
 * unit. Setting the trail termination point, parent or processing signal of a stored point also
 * moves it into the child list of the new one.
 */
@MappedSuperclass
public abstract class ConnectionTerminationPointDAO extends SignalTerminationPoint implements CapacityUnit {

    /**
     * Field handle naming the persistent attribute mappingMode, kept next to the field it names.
     */
    public static final EntityField _mappingMode = new EntityField("mappingMode");

    @ManyToOne
    @JoinColumn(name = "TRAILTP")
    private TrailTerminationPoint trailTP;

    @ManyToOne
    @JoinColumn(name = "PARENTCTP")
    private ConnectionTerminationPoint parentCTP;

    /**
     * The inverse side of parentCTP: the PARENTCTP column on each child holds the link, and a
     * loaded list is ordered by entityId. It starts as an empty list, so getSubCTPs does not
     * return null on a new object.
     */
    @OneToMany(mappedBy = "parentCTP")
    @OrderBy("entityId")
    private List<ConnectionTerminationPoint> subCTPs = new InvArrayList<ConnectionTerminationPoint>();

    @ManyToOne
    @JoinColumn(name = "PARENTPROCESSINGSIGNAL")
    private ProcessingSignal parentProcessingSignal;

    @Enumerated(EnumType.STRING)
    private SignalRelType childSignalRelType;

    @Enumerated(EnumType.STRING)
    private MappingMode mappingMode;

    private boolean isCapacityUnit;

    @Column(precision = 38, scale = 10)
    private BigDecimal capacityUnitAmount;

    @ManyToOne
    @JoinColumn(name = "CAPACITYUNITOFMEASURE")
    private UnitOfMeasure capacityUnitOfMeasure;

    public TrailTerminationPoint getTrailTP() {
        return trailTP;
    }

    /**
     * The old owner's list loses this point even while the point is transient. Passing the same
     * trail termination point removes the point and then appends it again at the end of the list.
     */
    public void setTrailTP(TrailTerminationPoint trailTP) {
        if (this.trailTP != null) {
            this.trailTP.getConnectionTPs().remove(this);
        }
        this.trailTP = trailTP;
        // A transient point is not added now; the @PrePersist call to addToOwner adds it when the
        // point is stored.
        if (!isTransient()) {
            addToOwner();
        }
    }

    public ConnectionTerminationPoint getParentCTP() {
        return parentCTP;
    }

    public void setParentCTP(ConnectionTerminationPoint parentCTP) {
        if (this.parentCTP != null) {
            this.parentCTP.getSubCTPs().remove(this);
        }
        this.parentCTP = parentCTP;
        if (!isTransient()) {
            addToOwner();
        }
    }

    /**
     * Puts the termination point into the lists of its trail termination point, parent and
     * processing signal.
     */
    @PrePersist
    void addToOwner() {
        // Needed because addToOwner runs on every owner setter and again at persist, and it
        // revisits all three owners, not only the one just changed.
        if (trailTP != null && !trailTP.getConnectionTPs().contains(this)) {
            // The owner lists are typed to ConnectionTerminationPoint, so this must be cast to be
            // added.
            trailTP.getConnectionTPs().add((ConnectionTerminationPoint) this);
        }
        if (parentCTP != null && !parentCTP.getSubCTPs().contains(this)) {
            parentCTP.getSubCTPs().add((ConnectionTerminationPoint) this);
        }
        if (parentProcessingSignal != null && !parentProcessingSignal.getChildCTPs().contains(this)) {
            parentProcessingSignal.getChildCTPs().add((ConnectionTerminationPoint) this);
        }
    }

    public List<ConnectionTerminationPoint> getSubCTPs() {
        return subCTPs;
    }

    public ProcessingSignal getParentProcessingSignal() {
        return parentProcessingSignal;
    }

    public void setParentProcessingSignal(ProcessingSignal parentProcessingSignal) {
        if (this.parentProcessingSignal != null) {
            this.parentProcessingSignal.getChildCTPs().remove(this);
        }
        this.parentProcessingSignal = parentProcessingSignal;
        if (!isTransient()) {
            addToOwner();
        }
    }

    public SignalRelType getChildSignalRelType() {
        return childSignalRelType;
    }

    public void setChildSignalRelType(SignalRelType childSignalRelType) {
        this.childSignalRelType = childSignalRelType;
    }

    public MappingMode getMappingMode() {
        return mappingMode;
    }

    public void setMappingMode(MappingMode mappingMode) {
        this.mappingMode = mappingMode;
    }

    public boolean getIsCapacityUnit() {
        return isCapacityUnit;
    }

    public void setIsCapacityUnit(boolean isCapacityUnit) {
        this.isCapacityUnit = isCapacityUnit;
    }

    public BigDecimal getCapacityUnitAmount() {
        return capacityUnitAmount;
    }

    public void setCapacityUnitAmount(BigDecimal capacityUnitAmount) {
        this.capacityUnitAmount = capacityUnitAmount;
    }

    public UnitOfMeasure getCapacityUnitOfMeasure() {
        return capacityUnitOfMeasure;
    }

    public void setCapacityUnitOfMeasure(UnitOfMeasure capacityUnitOfMeasure) {
        this.capacityUnitOfMeasure = capacityUnitOfMeasure;
    }

    /**
     * Returns the capacity of the termination point as a capacity unit: its unit amount and unit.
     */
    public CapacityAmount getCapacityAmount() {
        // A new CapacityAmount is built on each call. Unset columns give an amount whose value and
        // unit are null.
        return new CapacityAmount(capacityUnitAmount, capacityUnitOfMeasure);
    }

    /**
     * Sets the unit amount and the unit of measure.
     */
    public void setCapacityAmount(CapacityAmount capacityAmount) {
        // A null argument clears both the amount and the unit.
        capacityUnitAmount = capacityAmount == null ? null : capacityAmount.getValue();
        capacityUnitOfMeasure = capacityAmount == null ? null : capacityAmount.getUom();
    }
}
