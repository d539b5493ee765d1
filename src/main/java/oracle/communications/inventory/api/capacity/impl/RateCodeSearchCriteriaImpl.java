/*
 * Holds search criteria for rate codes. Name, description and nominal bit rate are kept as
 * criteria items in the store inherited from InventorySearchCriteriaImpl, each filed under a fixed
 * field key. The unit of measure and technology are held as plain fields instead.
 */
package oracle.communications.inventory.api.capacity.impl;

import oracle.communications.inventory.api.capacity.RateCodeSearchCriteria;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

public class RateCodeSearchCriteriaImpl extends InventorySearchCriteriaImpl implements RateCodeSearchCriteria {
    /**
     * Keys that each setter stamps onto its item and that the matching getter uses to look it up.
     */
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String NOMINALBITRATE = "nominalBitRate";
    /**
     * Plain field, not a criteria item, so it never passes through setCriteriaItem.
     */
    private UnitOfMeasure nominalBitRateUoM;
    private Technology technology;

    @Override
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }

    @Override
    public void setName(CriteriaItem name) {
        // A null item is rejected before setName would be called on it.
        if(name == null)
            throw new IllegalArgumentException();
        // The item is renamed to this key whatever name it carried, so getName can find it.
        name.setName(NAME);
        setCriteriaItem(name);
    }

    @Override
    public CriteriaItem getDescription() {
        return getCriteriaItem(DESCRIPTION);
    }

    @Override
    public void setDescription(CriteriaItem description) {
        if(description == null)
            throw new IllegalArgumentException();
        description.setName(DESCRIPTION);
        setCriteriaItem(description);
    }

    @Override
    public CriteriaItem getNominalBitRate() {
        return getCriteriaItem(NOMINALBITRATE);
    }

    @Override
    public void setNominalBitRate(CriteriaItem bitRate) {
        if(bitRate == null)
            throw new IllegalArgumentException();
        bitRate.setName(NOMINALBITRATE);
        setCriteriaItem(bitRate);
    }

    @Override
    public UnitOfMeasure getNominalBitRateUoM() {
        return nominalBitRateUoM;
    }

    @Override
    public void setNominalBitRateUOM(UnitOfMeasure nominalBitRateUoM) {
        this.nominalBitRateUoM = nominalBitRateUoM;
    }

    @Override
    public void setTechnology(Technology technology) {
        this.technology = technology;
        
    }

    @Override
    public Technology getTechnology() {
        return technology;
    }
}
