/*
 * Maps an equipment specification with the descriptive strings vendorName, modelNumber and
 * partNumber, an enum category stored by name, a holder count and a one-to-one layout record. The
 * layout lives in its own table, joined through SPECILOGDATA, and is saved and removed together
 * with the specification.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.OneToOne;

/**
 * The specification of equipment: its category, vendor, model and part numbers, how many holders
 * an equipment of it has, and its stored layout (specIlogData).
 */
@Entity
public class EquipmentSpecification extends Specification {

    /**
     * Stored by constant name, so renaming an EquipmentCategory constant breaks old rows, while a
     * null category stays null.
     */
    @Enumerated(EnumType.STRING)
    private EquipmentCategory equipmentCategory;

    private String vendorName;

    private String modelNumber;

    private String partNumber;

    /**
     * A primitive int, so a specification that never sets it reads 0.
     */
    private int numberOfHoldersRequired;

    /**
     * Cascading all operations means persisting, merging or removing the specification does the
     * same to its layout. Replacing the layout through the setter does not delete the old row,
     * since orphan removal is off.
     */
    @OneToOne(cascade = CascadeType.ALL)
    @JoinColumn(name = "SPECILOGDATA")
    private EquipmentSpecificationIlogData specIlogData;

    public EquipmentCategory getEquipmentCategory() {
        return equipmentCategory;
    }

    public void setEquipmentCategory(EquipmentCategory equipmentCategory) {
        this.equipmentCategory = equipmentCategory;
    }

    public String getVendorName() {
        return vendorName;
    }

    public void setVendorName(String vendorName) {
        this.vendorName = vendorName;
    }

    public String getModelNumber() {
        return modelNumber;
    }

    public void setModelNumber(String modelNumber) {
        this.modelNumber = modelNumber;
    }

    public String getPartNumber() {
        return partNumber;
    }

    public void setPartNumber(String partNumber) {
        this.partNumber = partNumber;
    }

    public int getNumberOfHoldersRequired() {
        return numberOfHoldersRequired;
    }

    public void setNumberOfHoldersRequired(int numberOfHoldersRequired) {
        this.numberOfHoldersRequired = numberOfHoldersRequired;
    }

    public EquipmentSpecificationIlogData getSpecIlogData() {
        return specIlogData;
    }

    public void setSpecIlogData(EquipmentSpecificationIlogData specIlogData) {
        this.specIlogData = specIlogData;
    }
}
