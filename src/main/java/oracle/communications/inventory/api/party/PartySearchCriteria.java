package oracle.communications.inventory.api.party;

import oracle.communications.inventory.api.entity.PartySpecification;
import oracle.communications.inventory.api.entity.RoleType;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This interface represents the search criteria that can be used to find a
 * party entity instance
 *
 */
public interface PartySearchCriteria extends InventorySearchCriteria {

    /**
     * Retrieves the party ID criteria item.
     * 
     * @return the party ID criteria item
     */
    CriteriaItem getId();

    /**
     * Specifies the criteria field to return parties found with the given party
     * ID.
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
     * Specifies the criteria field to return parties found with the given party
     * name.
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
     * Retrieves the current PartySpecification set as parameter in
     * PartySearchCriteria.
     * 
     * @return object
     */
    PartySpecification getPartySpecification();

    /**
     * Specifies a party specification for the search criteria.
     * <p>
     * Only one party specification can be set per search. A subsequent call to
     * this method overwrites any previously set party specification.
     * 
     * @param spec
     *            the specification to set as parameter in PartySearchCriteria.
     * 
     */
    void setPartySpecification(PartySpecification spec);

    /**
     * Retrieves the get list of party specifications.
     * 
     * @return arr of PartySpecification instance
     *
     */
    PartySpecification[] getPartySpecs();

    /**
     * Specifies the criteria to search for a party by party specifications list
     * <p>
     * When party specs list parameter are set they are to other name and party
     * specification using RESULT_INTERSECTION semantics, meaning that only party records
     * matching all the search criteria and party specifications(if any) will be returned in
     * the search results.
     * <p>
     * 
     * @param specs
     *            PartySpecification array
     */
    void setPartySpecs(PartySpecification[] specs);

    /**
     * API to get RoleSpec.
     * 
     * @return roleSpec
     */
    CriteriaItem getRoleSpec();

    /**
     * API to set RoleSpecification.
     * 
     * @param roleSpec
     *            the role specification to be set
     */
    void setRoleSpec(CriteriaItem roleSpec);

    /**
     * API to get Party Role Type.
     * 
     * @return roleType
     */
    RoleType getRoleType();

    /**
     * API to set Party Role Type.
     * 
     * @param inputRoleType
     *            The roletype to be set
     */
    void setRoleType(RoleType inputRoleType);
}
