package oracle.communications.inventory.api.common;

import oracle.communications.inventory.api.entity.common.FileAttachmentEnabled;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public interface FileAttachmentSearchCriteria extends InventorySearchCriteria {
	/**
	 * @return the id
	 */
	public CriteriaItem getId();

	/**
	 * @param aId the id to set
	 */
	public void setId(CriteriaItem aId);

	/**
	 * @return the name
	 */
	public CriteriaItem getName();

	/**
	 * @param aName the name to set
	 */
	public void setName(CriteriaItem aName);

	/**
	 * @return the description
	 */
	public CriteriaItem getDescription();

	/**
	 * @param aDescription the description to set
	 */
	public void setDescription(CriteriaItem aDescription);

	/**
	 * @return the entity
	 */
	public FileAttachmentEnabled getEntity();

	/**
	 * @param aEntity the entity to set
	 */
	public void setEntity(FileAttachmentEnabled aEntity);

	/**
	 * @return Return mime type of attachment
	 */
	public String getMIMEType();
	
	/**
	 * @param aMimeType Set the mime type for the criteria
	 */
	public void setMIMEType(String aMimeType);
}
