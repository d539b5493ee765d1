/*
 * Declares the fields a rate code search can filter on, adding name, description, nominal bit
 * rate, its unit of measure and technology to the common inventory criteria.
 */
package oracle.communications.inventory.api.capacity;

import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 *  RateCode Criteria
 */
public interface RateCodeSearchCriteria extends InventorySearchCriteria {

    public CriteriaItem getName();
    public void setName(CriteriaItem nameItem);
    public CriteriaItem getDescription();
    public void setDescription(CriteriaItem descriptionItem);
    public CriteriaItem getNominalBitRate();
    public void setNominalBitRate(CriteriaItem bitRate);
    /**
     * Name, description and bit rate are CriteriaItem values that carry match conditions. The bit
     * rate unit and the technology are plain entity references.
     */
    public UnitOfMeasure getNominalBitRateUoM();
    public void setNominalBitRateUOM(UnitOfMeasure nominalBitRateUnitOfMeasure);
    public Technology getTechnology();
    public void setTechnology(Technology technology);

}
