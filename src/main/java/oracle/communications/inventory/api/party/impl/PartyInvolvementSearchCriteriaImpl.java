package oracle.communications.inventory.api.party.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.party.PartyInvolvementSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Persistent;

/**
 * 
 * This class implements the party involvement search for various entities.
 *
 */
public class PartyInvolvementSearchCriteriaImpl extends InventorySearchCriteriaImpl
        implements PartyInvolvementSearchCriteria {

    /**
     * The class is serializable through its interface, so changing this value makes previously
     * serialized instances unreadable.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Criteria key for party id.
     */
    private static final String ID = "party.id"; //$NON-NLS-1$

    /**
     * Criteria key for party name.
     */
    private static final String NAME = "party.name"; //$NON-NLS-1$

    /**
     * Criteria key for party specification name.
     */
    private static final String PARTYSPECIFICAITON = "party.specification"; //$NON-NLS-1$
    
    /**
     * Enabled party entity
     */
    private Persistent enabledEntity;
    
    /**
     * roleSpec
     */
    CriteriaItem roleSpec;
    
    /**
     * 
     * @return object of CriteriaItem
     */

    public CriteriaItem getId() {
        return getCriteriaItem(ID);
    }

    /**
     * 
     * @param id
     *            id of the party
     */
    public void setId(CriteriaItem id) {
        // A null item is rejected before the item is renamed or stored.
        if(id == null) {
            throw new IllegalArgumentException();
        }
        // The item is renamed to the "party.id" key before storing, replacing any name the caller
        // gave it, so getId finds it under that key.
        id.setName(ID);
        setCriteriaItem(id);
    }

    /**
     * 
     * @return object of CriteriaItem
     */
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }

    /**
     * 
     * @param criteriaItem
     *            name of the party
     */
    public void setName(CriteriaItem criteriaItem) {
        if(criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // Renamed to "party.name" so getName finds it by that key.
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * 
     * @return object of CriteriaItem
     */
    public CriteriaItem getPartySpec() {
        return getCriteriaItem(PARTYSPECIFICAITON);
    }

    /**
     * 
     * @param specification
     *            party specification of the party
     */
    public void setPartySpec(CriteriaItem specification) {
        if(specification == null) {
            throw new IllegalArgumentException();
        }
        // Renamed to "party.specification" so getPartySpec finds it by that key.
        specification.setName(PARTYSPECIFICAITON);
        setCriteriaItem(specification);
    }
    
    /**
     * {@inheritDoc}
     */
    
    public Persistent getPartyEnabledEntity() {
        return enabledEntity;
    }

    /**
     * {@inheritDoc}
     */
    
    public void setPartyEnabledEntity(Persistent entity) {
        // Held in a field rather than as a criteria item; null clears it.
        this.enabledEntity = entity;
    }

}
