/*
 * Persists a specification that adds three signal attributes to Specification. The two enums are
 * written as constant names, and the rate code is a many-to-one link held in the RATECODE column.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A specification of processing signals: the kind of signal, its rate code and its transmission
 * signal type.
 */
@Entity
public class ProcessingSignalSpecification extends Specification {

    /**
     * Stored by name rather than by ordinal, so reordering the ProcessingSignalType constants
     * keeps stored rows valid, but renaming one strands them.
     */
    @Enumerated(EnumType.STRING)
    private ProcessingSignalType processingSignalType;

    @Enumerated(EnumType.STRING)
    private TransmissionSignalType transmissionSignalType;

    /**
     * Many specifications may point at one rate code, and this row holds the foreign key.
     */
    @ManyToOne
    @JoinColumn(name = "RATECODE")
    private RateCode rateCode;

    public ProcessingSignalType getProcessingSignalType() {
        return processingSignalType;
    }

    public void setProcessingSignalType(ProcessingSignalType processingSignalType) {
        this.processingSignalType = processingSignalType;
    }

    public TransmissionSignalType getTransmissionSignalType() {
        return transmissionSignalType;
    }

    public void setTransmissionSignalType(TransmissionSignalType transmissionSignalType) {
        this.transmissionSignalType = transmissionSignalType;
    }

    public RateCode getRateCode() {
        return rateCode;
    }

    public void setRateCode(RateCode rateCode) {
        this.rateCode = rateCode;
    }
}
