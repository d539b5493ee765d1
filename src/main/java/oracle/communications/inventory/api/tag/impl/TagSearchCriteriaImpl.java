/*
 * Holds the tag name and description search conditions as criteria items in the inherited criteria
 * store, keyed by the item's name. Each setter stamps the passed item with its key before storing
 * it, so the matching getter finds it under the same key.
 */
package oracle.communications.inventory.api.tag.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.tag.TagSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * The implementation class for <code>TagSearchCriteria</code>.
 */
public class TagSearchCriteriaImpl extends InventorySearchCriteriaImpl implements TagSearchCriteria
{

	/**
	 * Each constant serves both as the key for lookup and as the name written onto the stored
	 * item.
	 */
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";

	public TagSearchCriteriaImpl()
	{}

	@Override
	public CriteriaItem getName()
	{
		return getCriteriaItem(NAME);
	}

	@Override
	public void setName(CriteriaItem name)
	{
		// A null item is rejected, so a condition cannot be cleared through this setter.
		if (name == null)
			throw new IllegalArgumentException();

		// The name the caller put on the item is overwritten with this key.
		name.setName(NAME);
		setCriteriaItem(name);
	}

	@Override
	public CriteriaItem getDescription()
	{
		return getCriteriaItem(DESCRIPTION);
	}

	@Override
	public void setDescription(CriteriaItem description)
	{
		if (description == null)
			throw new IllegalArgumentException();

		description.setName(DESCRIPTION);
		setCriteriaItem(description);
	}
}
