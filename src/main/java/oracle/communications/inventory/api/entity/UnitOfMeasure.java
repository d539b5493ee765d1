package oracle.communications.inventory.api.entity;

import java.math.BigDecimal;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A unit of measure of a type of measurement. Its conversion factor gives the amount of the base
 * unit of the type in one of this unit (amount in the base unit = amount x factor).
 */
@Entity
public class UnitOfMeasure extends PersistentImpl {

    private String id;

    private String name;

    @Column(length = 4000)
    private String description;

    /** The symbol of the unit, such as "kbps". */
    private String unit;

    @Column(precision = 38, scale = 10)
    private BigDecimal conversionFactor;

    @ManyToOne
    @JoinColumn(name = "TYPEOFMEASUREMENT")
    private TypeOfMeasurement typeOfMeasurement;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getUnit() {
        return unit;
    }

    public void setUnit(String unit) {
        this.unit = unit;
    }

    public BigDecimal getConversionFactor() {
        return conversionFactor;
    }

    public void setConversionFactor(BigDecimal conversionFactor) {
        this.conversionFactor = conversionFactor;
    }

    public TypeOfMeasurement getTypeOfMeasurement() {
        return typeOfMeasurement;
    }

    public void setTypeOfMeasurement(TypeOfMeasurement typeOfMeasurement) {
        this.typeOfMeasurement = typeOfMeasurement;
    }
}
