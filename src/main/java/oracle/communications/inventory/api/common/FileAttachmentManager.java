package oracle.communications.inventory.api.common;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.common.FileAttachment;
import oracle.communications.inventory.api.entity.common.FileAttachmentEnabled;
import oracle.communications.inventory.api.exception.ValidationException;

public interface FileAttachmentManager extends InventoryManager {
	
	/**
	 * Instantiates FileAttachment class
	 * @return Object of FileAttachment
	 */
	public <E extends FileAttachment<? extends FileAttachmentEnabled>> E makeFileAttachment(Class<E> fileAttachmentType);

	/**
	 * Instantiates FileAttachmentSearchCriteria object
	 * @return
	 */
	public FileAttachmentSearchCriteria makeFileAttachmentSearchCriteria();

	/**
	 * Create File Attachment
	 * @param fileAttachment
	 * @return
	 * @throws ValidationException
	 */
	public<E extends FileAttachment<? extends FileAttachmentEnabled>> List<E> createFileAttachment(Collection<E> fileAttachment) throws ValidationException;

	/**
	 * Update File Attachment
	 * @param fileAttachment
	 * @return
	 * @throws ValidationException
	 */
	public<E extends FileAttachment<? extends FileAttachmentEnabled>> List<E> updateFileAttachment(Collection<E> fileAttachment) throws ValidationException;

	/**
	 * Delete File Attachment
	 * @param fileAttachment
	 * @throws ValidationException
	 */
	public <E extends FileAttachment<? extends FileAttachmentEnabled>> void deleteFileAttachment(Collection<E> fileAttachment) throws ValidationException;

	/**
	 * Find File attachments
	 * @param fileAttachmentSearchCriteria
	 * @return
	 * @throws ValidationException
	 */
	public <E extends FileAttachment<? extends FileAttachmentEnabled>> List<E> findFileAttachment(FileAttachmentSearchCriteria fileAttachmentSearchCriteria)throws ValidationException;

}
