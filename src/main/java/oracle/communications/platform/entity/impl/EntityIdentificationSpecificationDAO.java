package oracle.communications.platform.entity.impl;

import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.SequenceSpecification;
import oracle.communications.inventory.api.entity.Specification;

/**
 * The persistent fields of an entity identification specification: the prefix and suffix around
 * a generated id and the sequence specification the numbers come from.
 */
@MappedSuperclass
public abstract class EntityIdentificationSpecificationDAO extends Specification {

    private String prefix;

    private String suffix;

    @ManyToOne
    @JoinColumn(name = "SEQUENCESPECIFICATION")
    private SequenceSpecification sequenceSpecification;

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public String getSuffix() {
        return suffix;
    }

    public void setSuffix(String suffix) {
        this.suffix = suffix;
    }

    public SequenceSpecification getSequenceSpecification() {
        return sequenceSpecification;
    }

    public void setSequenceSpecification(SequenceSpecification sequenceSpecification) {
        this.sequenceSpecification = sequenceSpecification;
    }
}
