package oracle.communications.inventory.api.configuration;

import java.util.Collection;

import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;

/**
 * The search criteria for locating {@link ConfigurationReference}.
 */
public interface ConfigurationReferenceSearchCriteria extends InventorySearchCriteria{

	/**
	 * get the current state
	 * @return the state of the reference to return. may be null.
	 */
	ConfigurationReferenceState getConfigurationReferenceState();

	/**
	 * set the classification
	 * @param configurationReferenceState the ConfigurationReferenceState filter. may be null.
	 */
	void setConfigurationReferenceState(ConfigurationReferenceState configurationReferenceState);
	
	/**
	 * get the current configuration reference states
	 * @return the states of reference to return. may be null.
	 */
	Collection<ConfigurationReferenceState> getConfigurationReferenceStates();

	/**
	 * set the classification
	 * @param configurationReferenceStates the ConfigurationReferenceState filter. may be null.
	 */
	void setConfigurationReferenceStates(Collection<ConfigurationReferenceState>  configurationReferenceStates);

	/**
	 * configurable that the reference originated from
	 * @return the Cofigurable inventory configuration item references are created
	 */

	Configurable getReferencedBy();

	/**
	 * set the configurable item that references the entity
	 * @param referencedBy the configurable entity the reference is created
	 */

	void setReferencedBy(Configurable referencedBy);

	/**
	 * get the entity class to match on referenced entity or its item class. if null will match all
	 * @return class of entity to find references to
	 */

	Class getEntityClass();

	/**
	 * set class to match for configurationreference entity or item class. if null will match all.  ref entity but will be set by entity
	 * entity should be implements common.ConfigurationReferenceEnabled
	 * @param entityClass the entity class to find references too
	 */
	void setEntityClass(Class entityClass);
	
	/**
	 * get the entity to match on a referenced entity. if null will match all
	 * @return entity to find references to
	 */
	
	ConfigurationReferenceEnabled getEntity();

	/**
	 * set entity to match on reference entity. if null will match all
	 * @param entity set the entity to find references to
	 */
	void setEntity(ConfigurationReferenceEnabled entity);

	/**
	 * get the class of entity that references the entity matched on. ie the entity class of the ConfigurationReferenceItem
	 * @return the class the item that references the configurationReference FK backpointer. if mull matches all
	 *
	 */
	
	Class getReferencedByType();

	/**
	 * Set the class of entity that references the entity matched on. ie the entity class of the ConfigurationReferenceItem. Implements common.Configurable
	 * @param referencedByType the class the item that references the configurationReference FK backpointer
	 *
	 */

    void setReferencedByType(Class referencedByType);

    /**
     * indicates that configuration reference states 
     * or exclude these items in the query
     * @return <code>true</code> if items configurationReferenceStates need to be excluded; includes otherwise
     */
    boolean getExcludeConfigurationReferenceState ();
    
    /**
     * Set to <code>true</code> if configuration reference states need to be excluded 
     * from the query; includes otherwise
     * @param excludeConfigurationReferenceState <code>true</code> if configuration reference states need to be excluded 
     * from the query; includes otherwise
     */
    void setExcludeConfigurationReferenceState(boolean excludeConfigurationReferenceState);
}
