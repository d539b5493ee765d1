/*
 * Holds the filters used by findFileAttachment. Id, name and description are criteria items kept
 * in the inherited item store under fixed keys. MIME type and owning entity are plain fields that
 * stay null until set.
 */
package oracle.communications.inventory.api.common.impl;

import oracle.communications.inventory.api.common.FileAttachmentSearchCriteria;
import oracle.communications.inventory.api.entity.common.FileAttachmentEnabled;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

public class FileAttachmentSearchCriteriaImpl extends InventorySearchCriteriaImpl  implements FileAttachmentSearchCriteria
{
	/**
	 * These keys are both the store lookups and the names forced onto incoming items, so a setter
	 * and its getter always meet on the same key.
	 */
	private static final String ID             = "id";
	private static final String NAME           = "name";
	private static final String DESCRIPTION    = "description";
	
	private String              mimeType;
	private FileAttachmentEnabled            entity;
	
	public FileAttachmentSearchCriteriaImpl()
	{
		super();
		
		this.mimeType = null;
		this.entity = null;
	}
	
	@Override
	public CriteriaItem getId()
	{
		return getCriteriaItem(ID);
	}
	
	@Override
	public void setId(CriteriaItem criteriaItem)
	{
		// Unlike the MIME type and entity setters, the item setters reject null with an exception
		// rather than clearing the filter.
		if (criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		// The caller's item is renamed in place; an item built under another name is filed as the
		// id filter.
		criteriaItem.setName(ID);
		setCriteriaItem(criteriaItem);
	}
	
	@Override
	public CriteriaItem getName()
	{
		return getCriteriaItem(NAME);
	}
	
	@Override
	public void setName(CriteriaItem criteriaItem)
	{
		if (criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		// Renaming to NAME is what lets getName find this item.
		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);
	}
	
	@Override
	public CriteriaItem getDescription()
	{
		return getCriteriaItem(DESCRIPTION);
	}
	
	@Override
	public void setDescription(CriteriaItem criteriaItem)
	{
		if (criteriaItem == null)
		{
			throw new IllegalArgumentException();
		}
		// Same renaming rule, under the description key.
		criteriaItem.setName(DESCRIPTION);
		setCriteriaItem(criteriaItem);
	}
	
	@Override
	public String getMIMEType()
	{
		return mimeType;
	}
	
	@Override
	public void setMIMEType(String mimeType)
	{
		this.mimeType = mimeType;
	}
	
	@Override
	public FileAttachmentEnabled getEntity()
	{
		return entity;
	}
	
	@Override
	public void setEntity(FileAttachmentEnabled entity)
	{
		this.entity = entity;
	}
}
