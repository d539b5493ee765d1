/*
 * Carries the non-text filters for a configuration reference search on top of the inherited
 * inventory search criteria: a single reference state or a collection of states, the referencing
 * configurable and its type, the target entity and its class, and an exclusion flag. Each value
 * sits in its own field here rather than being passed to setCriteriaItem, so the inherited
 * name-keyed lookups do not see them. The accessor pairs only store and return values with no
 * validation, so any field may be null unless a caller sets it.
 */
package oracle.communications.inventory.api.configuration.impl;

import java.util.Collection;

import oracle.communications.inventory.api.configuration.ConfigurationReferenceSearchCriteria;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;

/**
 * This class implements the interface ConfigurationReferenceSearchCriteria
 * 
 * @see ConfigurationReferenceSearchCriteria
 * @see InventorySearchCriteriaImpl  
 */
public class ConfigurationReferenceSearchCriteriaImpl extends
		InventorySearchCriteriaImpl implements
		ConfigurationReferenceSearchCriteria {

	/**
	 * The single state and the collection at the next field are kept independently, so setting one
	 * never clears or changes the other.
	 */
	private ConfigurationReferenceState configReferenceState = null;

	private Collection<ConfigurationReferenceState> configReferenceStates = null;

	private Configurable referencedBy = null;

	/**
	 * Raw Class types: any class, or null, is accepted here and in referencedByType, with no check
	 * that it matches entity or referencedBy.
	 */
	private Class entityClass = null;

	private ConfigurationReferenceEnabled entity = null;
	
	private Class referencedByType = null;

	/**
	 * Stays false until setExcludeConfigurationReferenceState is called; the flag is stored
	 * separately from the state values it sits beside.
	 */
	private boolean excludeConfigurationReferenceState = false;

	@Override
	public ConfigurationReferenceState getConfigurationReferenceState() {
		return configReferenceState;
	}

	@Override
	public void setConfigurationReferenceState(
			ConfigurationReferenceState configurationReferenceState) {

		this.configReferenceState = configurationReferenceState;
		
	}

	@Override
	public Collection<ConfigurationReferenceState> getConfigurationReferenceStates() {
		return this.configReferenceStates;
	}

	@Override
	public void setConfigurationReferenceStates(
			Collection<ConfigurationReferenceState> configurationReferenceStates) {
		// The caller's collection is kept by reference, not copied, so changing it after this call
		// changes what getConfigurationReferenceStates returns.
		this.configReferenceStates = configurationReferenceStates;

	}

	@Override
	public void setReferencedBy(Configurable referencedBy) {
		this.referencedBy = referencedBy;
	}

	@Override
	public Configurable getReferencedBy() {
		return this.referencedBy;
	}

	@Override
	public Class getEntityClass() {
		return entityClass;
	}

	@Override
	public void setEntityClass(Class entityClass) {
		this.entityClass = entityClass;
	}

	@Override
	public ConfigurationReferenceEnabled getEntity() {
		return entity;
	}

	@Override
	public void setEntity(
			ConfigurationReferenceEnabled configurationReferenceEnabled) {
		this.entity = configurationReferenceEnabled;
	}
	
	@Override
	public Class getReferencedByType() {
		return referencedByType;
	}
	
	@Override
	public void setReferencedByType(Class referencedByType) {
		this.referencedByType = referencedByType;
	}

	@Override
	public void setExcludeConfigurationReferenceState(boolean excludeConfigurationReferenceState) {
		this.excludeConfigurationReferenceState = excludeConfigurationReferenceState;
	}
	@Override
	public boolean getExcludeConfigurationReferenceState() {
		return excludeConfigurationReferenceState;
	}
}
