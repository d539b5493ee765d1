package oracle.communications.inventory.api.media;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * An interface for the media search criteria.
 * 
 */
public interface MediaSearchCriteria extends InventorySearchCriteria {

	/**
	 * Gets the name of a media entity.
	 * 
	 * @return name The name of a media entity.
	 */
	CriteriaItem getName();

	/**
	 * Sets the name of a media entity.
	 * 
	 * @param name The name of a media entity.
	 */
	void setName(CriteriaItem name);

	/**
	 * Gets the content type of a media entity.
	 * 
	 * @return The content type of a media entity.
	 */
	CriteriaItem getContentType();


	/**
	 * Sets the content type of a media entity.
	 * 
	 * @param contentType The content type of a media entity.
	 */
	void setContentType(CriteriaItem contentType);

}
