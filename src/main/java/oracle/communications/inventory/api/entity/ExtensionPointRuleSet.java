package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The binding of a rule set to an extension point, for all entities or for those of one
 * specification: the rule set runs before, after or instead of the method (type), in the order
 * of sequence.
 */
@Entity
public class ExtensionPointRuleSet extends PersistentImpl {

    @ManyToOne
    @JoinColumn(name = "EXTENSIONPOINT")
    private ExtensionPoint extensionPoint;

    @ManyToOne
    @JoinColumn(name = "RULESETENTITY")
    private RuleSetEntity ruleSetEntity;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private Specification specification;

    private int sequence;

    @Enumerated(EnumType.STRING)
    private ExtensionPointRuleSetType type;

    public ExtensionPoint getExtensionPoint() {
        return extensionPoint;
    }

    public void setExtensionPoint(ExtensionPoint extensionPoint) {
        this.extensionPoint = extensionPoint;
    }

    public RuleSetEntity getRuleSetEntity() {
        return ruleSetEntity;
    }

    public void setRuleSetEntity(RuleSetEntity ruleSetEntity) {
        this.ruleSetEntity = ruleSetEntity;
    }

    public Specification getSpecification() {
        return specification;
    }

    public void setSpecification(Specification specification) {
        this.specification = specification;
    }

    public int getSequence() {
        return sequence;
    }

    public void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public ExtensionPointRuleSetType getType() {
        return type;
    }

    public void setType(ExtensionPointRuleSetType type) {
        this.type = type;
    }
}
