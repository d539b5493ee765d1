package oracle.communications.inventory.api.entity;

import java.util.Date;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The specification of a characteristic: how its value is edited (controlType), of what type and
 * case its text is, its length limits, the values it allows (values) and, for a characteristic that
 * refers to an entity, the class and specification name of that entity. Specifications use it
 * through CharacteristicSpecUsage; it may depend on other characteristics (CharacteristicSpecRel).
 */
@Entity
public class CharacteristicSpecification extends PersistentImpl {

    /** The types of the text of a value. */
    public enum ValueType {
        ALPHANUMERIC,
        NUMERIC,
        URL
    }

    /** The case a text value is kept in. */
    public enum TextCase {
        LOWER,
        MIXED,
        UPPER
    }

    private String name;

    private String displayLabel;

    @Column(length = 4000)
    private String description;

    @Enumerated(EnumType.STRING)
    private ControlType controlType;

    @Enumerated(EnumType.STRING)
    private ValueType valueType;

    @Enumerated(EnumType.STRING)
    private TextCase textCase;

    private boolean passwordType;

    private int minLength;

    private int maxLength;

    private boolean isEntityReference;

    private String entityLinkClass;

    private String entityLinkSpec;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /** The columns of validFor once more, read only, for JPQL (o.startDate, o.endDate). */
    @Column(name = "STARTDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date startDate;

    @Column(name = "ENDDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    @OneToMany(mappedBy = "characteristicSpecification")
    private Set<CharacteristicSpecValue> values = new InvHashSet<CharacteristicSpecValue>();

    @OneToMany(mappedBy = "characteristicSpecification")
    private Set<CharacteristicSpecUsage> characteristicSpecUsages = new InvHashSet<CharacteristicSpecUsage>();

    /** The relationships in which this characteristic is the child. */
    @OneToMany(mappedBy = "child")
    private Set<CharacteristicSpecRel> parentCharSpecRels = new InvHashSet<CharacteristicSpecRel>();

    /** The relationships in which this characteristic is the parent. */
    @OneToMany(mappedBy = "parent")
    private Set<CharacteristicSpecRel> childCharSpecRels = new InvHashSet<CharacteristicSpecRel>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayLabel() {
        return displayLabel;
    }

    public void setDisplayLabel(String displayLabel) {
        this.displayLabel = displayLabel;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public ControlType getControlType() {
        return controlType;
    }

    public void setControlType(ControlType controlType) {
        this.controlType = controlType;
    }

    public ValueType getValueType() {
        return valueType;
    }

    public void setValueType(ValueType valueType) {
        this.valueType = valueType;
    }

    public TextCase getTextCase() {
        return textCase;
    }

    public void setTextCase(TextCase textCase) {
        this.textCase = textCase;
    }

    public boolean getPasswordType() {
        return passwordType;
    }

    public void setPasswordType(boolean passwordType) {
        this.passwordType = passwordType;
    }

    public int getMinLength() {
        return minLength;
    }

    public void setMinLength(int minLength) {
        this.minLength = minLength;
    }

    public int getMaxLength() {
        return maxLength;
    }

    public void setMaxLength(int maxLength) {
        this.maxLength = maxLength;
    }

    public boolean getIsEntityReference() {
        return isEntityReference;
    }

    public void setIsEntityReference(boolean isEntityReference) {
        this.isEntityReference = isEntityReference;
    }

    public String getEntityLinkClass() {
        return entityLinkClass;
    }

    public void setEntityLinkClass(String entityLinkClass) {
        this.entityLinkClass = entityLinkClass;
    }

    public String getEntityLinkSpec() {
        return entityLinkSpec;
    }

    public void setEntityLinkSpec(String entityLinkSpec) {
        this.entityLinkSpec = entityLinkSpec;
    }

    /**
     * Returns the live validity period (a stored characteristic without dates gets an empty one).
     */
    public TimePeriod getValidFor() {
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public Set<CharacteristicSpecValue> getValues() {
        return values;
    }

    public void setValues(Set<CharacteristicSpecValue> values) {
        this.values = values;
    }

    public Set<CharacteristicSpecUsage> getCharacteristicSpecUsages() {
        return characteristicSpecUsages;
    }

    public void setCharacteristicSpecUsages(Set<CharacteristicSpecUsage> characteristicSpecUsages) {
        this.characteristicSpecUsages = characteristicSpecUsages;
    }

    public Set<CharacteristicSpecRel> getParentCharSpecRels() {
        return parentCharSpecRels;
    }

    public void setParentCharSpecRels(Set<CharacteristicSpecRel> parentCharSpecRels) {
        this.parentCharSpecRels = parentCharSpecRels;
    }

    public Set<CharacteristicSpecRel> getChildCharSpecRels() {
        return childCharSpecRels;
    }

    public void setChildCharSpecRels(Set<CharacteristicSpecRel> childCharSpecRels) {
        this.childCharSpecRels = childCharSpecRels;
    }
}
