/*
 * Maps each configuration search field to a fixed property path and stores the caller's
 * CriteriaItem under that path through the inherited criteria item methods. Each setter rejects
 * null with IllegalArgumentException, renames the item to its constant, then passes it to
 * setCriteriaItem. Each getter looks the item up by the same constant, so a getter finds only what
 * its matching setter stored.
 */
package oracle.communications.inventory.api.configuration.impl;

import oracle.communications.inventory.api.configuration.ConfigurationSearchCriteria;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This class implements the interface ConfigurationSearchCriteria
 * 
 * @see ConfigurationSearchCriteria
 */
public class ConfigurationSearchCriteriaImpl extends
		InventorySearchCriteriaImpl implements ConfigurationSearchCriteria {

	private static final String NAME = "name";

	/**
	 * Paths with the configurable prefix reach through the configurable property, while the others
	 * name properties directly.
	 */
	private static final String ID = "configurable.id";

	private static final String SPEC_NAME = "configurable.specification.name";

	private static final String VERSION_NUMBER = "versionNumber";

	/**
	 * VERSION_ID is the bare "id" while ID is "configurable.id", so getId and getVersionId filter
	 * on different properties even though both look like identifiers.
	 */
	private static final String VERSION_ID = "id";

	private static final String CONFIG_STATE = "configState";

	@Override
	public CriteriaItem getName() {
		return this.getCriteriaItem(NAME);
	}

	@Override
	public void setName(CriteriaItem criteriaItem) {
		if (criteriaItem == null)
			throw new IllegalArgumentException();

		// Renaming the item before storing is what lets getName find it again under NAME; any name
		// the caller had put on the item is replaced.
		criteriaItem.setName(NAME);
		this.setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getId() {
		return this.getCriteriaItem(ID);
	}

	@Override
	public void setId(CriteriaItem criteriaItem) {
		if (criteriaItem == null)
			throw new IllegalArgumentException();

		criteriaItem.setName(ID);
		this.setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getSpecName() {
		return this.getCriteriaItem(SPEC_NAME);
	}

	@Override
	public void setSpecName(CriteriaItem criteriaItem) {
		if (criteriaItem == null)
			throw new IllegalArgumentException();

		criteriaItem.setName(SPEC_NAME);
		this.setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getVersionNumber() {
		return this.getCriteriaItem(VERSION_NUMBER);
	}

	@Override
	public void setVersionNumber(CriteriaItem criteriaItem) {
		if (criteriaItem == null)
			throw new IllegalArgumentException();

		criteriaItem.setName(VERSION_NUMBER);
		this.setCriteriaItem(criteriaItem);
	}

   @Override
   public CriteriaItem getVersionId() {
      return this.getCriteriaItem(VERSION_ID);
   }

   @Override
   public void setVersionId(CriteriaItem criteriaItem) {
      if (criteriaItem == null)
         throw new IllegalArgumentException();

      criteriaItem.setName(VERSION_ID);
      this.setCriteriaItem(criteriaItem);
   }

   @Override
	public CriteriaItem getConfigState() {
		return this.getCriteriaItem(CONFIG_STATE);
	}

	@Override
	public void setConfigState(CriteriaItem criteriaItem) {
		if (criteriaItem == null)
			throw new IllegalArgumentException();

		criteriaItem.setName(CONFIG_STATE);
		this.setCriteriaItem(criteriaItem);
	}

}
