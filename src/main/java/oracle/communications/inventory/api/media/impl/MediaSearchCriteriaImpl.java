/*
 * Keeps media search criteria as named items in the inherited criteria store, under the keys
 * "name" and "contentType". Each setter renames the given item to its key so that the matching
 * getter finds it.
 */
package oracle.communications.inventory.api.media.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.media.MediaSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class MediaSearchCriteriaImpl extends InventorySearchCriteriaImpl implements MediaSearchCriteria {

	private static final String NAME = "name";
	private static final String CONTENT_TYPE = "contentType";


	@Override
	public CriteriaItem getContentType() {
		return getCriteriaItem(CONTENT_TYPE);
	}

	@Override
	public CriteriaItem getName() {
		return getCriteriaItem(NAME);
	}

	@Override
	public void setContentType(CriteriaItem criteriaItem) {
		// A null item is rejected. Whatever name the item had before is replaced by the key.
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(CONTENT_TYPE);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public void setName(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);
	}
}
