package oracle.communications.inventory.api.party;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyCharacteristic;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * This interface represents inventory manager capabilities for the party
 * business entities.
 */
public interface PartyManager extends InventoryManager {

    /**
     * Retrieves a party search criteria instance.
     * 
     * @throws ValidationException
     *             if the search criteria cannot be created
     */
    PartySearchCriteria makePartySearchCriteria() throws ValidationException;

    /**
     * Retrieves a party involvement search criteria instance.
     * 
     * @throws ValidationException
     *             if the search criteria cannot be created
     */
    PartyInvolvementSearchCriteria makePartyInvolvementSearchCriteria() throws ValidationException;

    /**
     * Retrieves a party instance.
     * 
     * @throws ValidationException
     *             if the party cannot be created
     */
    Party makeParty() throws ValidationException;
    
    /**
     * Retrieves a party characteristic instance.
     * 
     * @throws ValidationException
     *             if the characteristic cannot be created
     */
    PartyCharacteristic makePartyCharacteristic() throws ValidationException;

    /**
     * Retrieves the list of party's matching the given criteria
     * 
     * @param crit criteria for searching party.
     *           
     * @return list of party's matching the given criteria
     * 
     * @throws ValidationException if passed in criteria is null.
     */
    List<Party> findParty(PartySearchCriteria crit) throws ValidationException;
    
    /**
     * Persists the given parties
     * 
     * @param parties parties to persist
     * 
     * @return a list of the persisted parties
     * 
     * @throws ValidationException if the parties is null or empty, or when
     *         unique key properties have duplicate values.
     */
    List<Party> createParties(Collection<Party>parties) throws ValidationException;
    
    /**
     * Updates the given parties.
     * 
     * @param parties parties to update
     * 
     * @return the list of updated parties.
     * 
     * @throws ValidationException if the parties are null or empty, or when
     *         unique key properties have duplicate values.
     */    
    List<Party> updateParties(Collection<Party> parties) throws ValidationException;
    
    /**
     * Deletes the specified parties from the persistent store
     * 
     * @param parties Parties to be deleted.
     * 
     * @throws ValidationException if passed in parties list is null or empty.
     */    
    void deleteParty(Collection<Party> parties) throws ValidationException;
    
    /**
     * Retrieves the list of involvements for a given class and role
     * 
     * @param clazz entity class for querying involvement
     * 
     * @param role role to be retrieved
     * 
     * @return a list of involvements
     * 
     * @throws ValidationException if passed in class is null.
     */    
    List<Involvement> getInvolvementsForPartyRole(Class clazz, InventoryRole role) throws ValidationException;
    
    /**
     * Retrieves all involvements of a given class and role
     * matching the given criteria.
     * 
     * @param crit this can be a entity class(eg.Account) or a roleSpec (eg. operator) to get the corresponding involvements
     * 
     * @return a list of involvements
     * 
     * @throws ValidationException 
     *         if the passed design crit is null.
     */     
    List<Involvement> findPartyInvolvements(PartyInvolvementSearchCriteria crit) throws ValidationException;
    
    
}
