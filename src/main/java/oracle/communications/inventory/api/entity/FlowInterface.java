/*
 * Maps a device interface subtype that adds a bit rate, held as a decimal number plus a separate
 * unit-of-measure row, and narrows the specification to FlowInterfaceSpecification. The rate and
 * its unit are set independently, and nothing here keeps them consistent.
 */
package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A flow interface: a device interface that carries a flow, with its bit rate and unit, made
 * from a flow interface specification.
 */
@Entity
public class FlowInterface extends DeviceInterface {

    /**
     * Precision 38 with scale 10 leaves 28 digits before the point and 10 after, so a rate of 2.5
     * is stored as 2.5000000000.
     */
    @Column(precision = 38, scale = 10)
    private BigDecimal flowInterfaceBitRate;

    @ManyToOne
    @JoinColumn(name = "FLOWINTERFACEBITRATEUOM")
    private UnitOfMeasure flowInterfaceBitRateUoM;

    public BigDecimal getFlowInterfaceBitRate() {
        return flowInterfaceBitRate;
    }

    public void setFlowInterfaceBitRate(BigDecimal flowInterfaceBitRate) {
        this.flowInterfaceBitRate = flowInterfaceBitRate;
    }

    public UnitOfMeasure getFlowInterfaceBitRateUoM() {
        return flowInterfaceBitRateUoM;
    }

    public void setFlowInterfaceBitRateUoM(UnitOfMeasure flowInterfaceBitRateUoM) {
        this.flowInterfaceBitRateUoM = flowInterfaceBitRateUoM;
    }

    /**
     * The cast fails with ClassCastException if the interface was given a specification of another
     * type. Callers get the flow-specific type without casting.
     */
    public FlowInterfaceSpecification getSpecification() {
        return (FlowInterfaceSpecification) super.getSpecification();
    }
}
