package oracle.communications.inventory.api.party;

import java.io.Serializable;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Persistent;

/**
 * 
 * This interface represents one or more search criteria that can be
 * used to find involvements for a party entity.
 * 
 *
 */
public interface PartyInvolvementSearchCriteria extends InventorySearchCriteria, Serializable {

    /**
     * Retrieves the party ID criteria item.
     * 
     * @return the party ID criteria item
     */
    CriteriaItem getId();

    /**
     * Specifies the criteria field to return parties found with the given party ID.
     * <p>
     * Only one criteria field for the party ID can be set per search. A
     * subsequent call to this method overwrites any previously set criteria
     * field.
     * 
     * @param criteriaItem
     *            the party ID criteria field.
     * @throws IllegalArgumentException
     *             if <em>criteriaItem</em> is <b>null</b>.
     */
    void setId(CriteriaItem criteriaItem);

    /**
     * Retrieves the party name criteria field.
     * 
     * @return the party name criteria field
     */
    CriteriaItem getName();

    /**
     * Specifies the criteria field to return parties found with the given party name.
     * <p>
     * Only one criteria field for the party name can be set per search. A
     * subsequent call to this method overwrites any previously set criteria
     * field.
     * 
     * @param criteriaItem
     *            the party name criteria field.
     * @throws IllegalArgumentException
     *             if <em>criteriaItem</em> is <b>null</b>.
     */
    void setName(CriteriaItem criteriaItem);

    /**
     * Retrieves the party specification criteria field.
     * 
     * @return the party specification criteria field
     */
    CriteriaItem getPartySpec();

    /**
     * Specifies the criteria field to return parties found with the given party
     * specification.
     * <p>
     * Only one criteria field for the party specification can be set per
     * search. A subsequent call to this method overwrites any previously set
     * criteria field.
     * 
     * @param criteriaItem
     *            the party specification criteria field.
     * @throws IllegalArgumentException
     *             if <em>criteriaItem</em> is <b>null</b>.
     */
    void setPartySpec(CriteriaItem criteriaItem);

    /**
     * Retrieves the associated party-enabled entity.
     * 
     * @return the associated party-enabled entity or <b>null</b> if none is set
     */
    Persistent getPartyEnabledEntity();

    /**
     * Sets or clears the associated party-enabled entity.
     * 
     * @param entity
     *            the party-enabled entity being set or <b>null</b> to have no
     *            associated party-enabled entity (the default)
     */
    void setPartyEnabledEntity(Persistent entity);
}
