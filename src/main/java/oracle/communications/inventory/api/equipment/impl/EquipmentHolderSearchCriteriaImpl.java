/*
 * Search criteria for equipment holders. The holder specifications and the equipment specification
 * are kept in plain fields. The equipment id and name are kept as criteria items in the base
 * class, stored and looked up under fixed names. The setters for id and name reject null and
 * rename the item they are given, so the getter always reads it back under the same key.
 */
package oracle.communications.inventory.api.equipment.impl;

import oracle.communications.inventory.api.entity.EquipmentHolderSpecification;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.equipment.EquipmentHolderSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Implementation of {@link EquipmentHolderSearchCriteria}.
 */
public class EquipmentHolderSearchCriteriaImpl extends EquipmentBaseSearchCriteriaImpl implements
    EquipmentHolderSearchCriteria {

    /**
     * The array and single holder-specification fields are independent, so setting one leaves the
     * other unchanged.
     */
    private EquipmentHolderSpecification[] equipmentHolderSpecifications;
    private EquipmentHolderSpecification equipmentHolderSpecification;

    /**
     * Key under which the equipment id criterion is stored by its setter and read by its getter;
     * both must use the same name.
     */
    private static final String EQUIPMENT_ID = "equipmentId";
    private static final String EQUIPMENT_NAME = "equipmentName";

    private EquipmentSpecification equipmentSpecification;

    /**
     * @return the equipmentHolderSpecification
     */
    @Override
    public EquipmentHolderSpecification getEquipmentHolderSpecification() {
        return equipmentHolderSpecification;
    }

    /**
     * @param equipmentHolderSpecification the equipmentHolderSpecification to set
     */
    @Override
    public void setEquipmentHolderSpecification(EquipmentHolderSpecification equipmentHolderSpecification) {
        this.equipmentHolderSpecification = equipmentHolderSpecification;
    }

    /**
     * @return the equipmentHolderSpecifications
     */
    @Override
    public EquipmentHolderSpecification[] getEquipmentHolderSpecifications() {
        return equipmentHolderSpecifications;
    }

    /**
     * @param equipmentHolderSpecifications the equipmentHolderSpecifications to set
     */
    @Override
    public void setEquipmentHolderSpecifications(EquipmentHolderSpecification... equipmentHolderSpecifications) {
        // The varargs array is stored as given, not copied, so later changes to a caller's array
        // show through. A call with no arguments stores an empty array.
        this.equipmentHolderSpecifications = equipmentHolderSpecifications;
    }

    /**
     * @return the equipmentId
     */
    @Override
    public CriteriaItem getEquipmentId() {
        return getCriteriaItem(EQUIPMENT_ID);
    }

    /**
     * @param criteriaItem the equipmentId criteria to set
     */
    @Override
    public void setEquipmentId(CriteriaItem criteriaItem) {
        // Null is rejected with an IllegalArgumentException that carries no message.
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // The caller's item is renamed in place before it is stored, so any name it had before is
        // overwritten.
        criteriaItem.setName(EQUIPMENT_ID);
        setCriteriaItem(criteriaItem);
    }

    /**
     * @return the equipmentName
     */
    @Override
    public CriteriaItem getEquipmentName() {
        return getCriteriaItem(EQUIPMENT_NAME);
    }

    /**
     * @param criteriaItem the equipmentName criteria to set
     */
    @Override
    public void setEquipmentName(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // As with the id, the caller's item is renamed in place before storage.
        criteriaItem.setName(EQUIPMENT_NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * @return the equipmentSpecification
     */
    @Override
    public EquipmentSpecification getEquipmentSpecification() {
        return this.equipmentSpecification;
    }

    /**
     * @param equipmentSpecification the equipmentSpecification to set
     */
    @Override
    public void setEquipmentSpecification(EquipmentSpecification equipmentSpecification) {
        this.equipmentSpecification = equipmentSpecification;
    }
}
