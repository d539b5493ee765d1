package oracle.communications.inventory.api.mediaresource;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.MediaResourceCharacteristic;
import oracle.communications.inventory.api.entity.MediaResourceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Manages media resources.
 * 
 */
public interface MediaResourceManager extends InventoryManager {

	/**
	 * Creates a new media stream search criteria.
	 * 
	 * @return A new media stream search criteria.
	 */
	MediaStreamSearchCriteria makeMediaStreamSearchCriteria();

	/**
	 * Creates a new media resource logical device relationship search criteria.
	 * 
	 * @return A new media resource logical device relationship search criteria.
	 */
	MediaResourceLogicalDeviceRelSearchCriteria makeMediaResourceLogicalDeviceRelSearchCriteria();

	/**
	 * Creates a new media stream.
	 * 
	 * @return A new media stream.
	 */
	MediaStream makeMediaStream();

	/**
	 * Creates a new media resource logical device relationship.
	 * 
	 * @return A new media resource logical device relationship.
	 */
	MediaResourceLogicalDeviceRel makeMediaResourceLogicalDeviceRel();
	
	/**
	 * Creates a new media resource characteristic.
	 * 
	 * @return A new media resource characteristic.
	 */
	MediaResourceCharacteristic makeMediaResourceCharacteristic();

	/**
	 * Creates media streams.
	 * 
	 * @param mediaStreams Media streams to create.
	 * 
	 * @return The created media streams.
	 * 
	 * @throws ValidationException If the media streams could not be created due to a validation failure.
	 */
	List<MediaStream> createMediaStreams(Collection<MediaStream> mediaStreams)
			throws ValidationException;

	/**
	 * Updates media streams.
	 * 
	 * @param mediaStreams The media streams to update.
	 * 
	 * @return The updated media streams.
	 * 
	 * @throws TransientObjectException If a media stream is not persistent.
	 * @throws DeletedObjectException If a media stream was deleted.
	 * @throws ValidationException If the media streams could not be updated due to a validation failure.
	 */
	List<MediaStream> updateMediaStreams(Collection<MediaStream> mediaStreams)
			throws TransientObjectException, DeletedObjectException,
			ValidationException;

	/**
	 * Removes the specified media streams from the inventory.
	 * 
	 * @param mediaStreams The media streams to delete.
	 * 
	 * @throws TransientObjectException If a media stream is not persistent.
	 * @throws DeletedObjectException If a media stream was previously deleted.
	 * @throws ValidationException If the media streams could not be removed.
	 */
	void deleteMediaStreams(Collection<MediaStream> mediaStreams)
			throws TransientObjectException, DeletedObjectException,
			ValidationException;

	/**
	 * Finds media streams that match the search criteria.
	 * 
	 * @param criteria The search criteria.
	 * 
	 * @return The media stream search results.
	 * 
	 * @throws ValidationException If the search criteria is invalid.
	 */
	List<MediaStream> findMediaStreams(MediaStreamSearchCriteria criteria)
			throws ValidationException;

	/**
	 * Finds a media resource logical device relationship by searching for a media resource and logical device.
	 * 
	 * @param criteria The criteria for the search.
	 * 
	 * @return List of media resource logical device relationships that match the criteria.
	 * 
	 * @throws ValidationException If the search failed.
	 */
	List<MediaResourceLogicalDeviceRel> findMediaResourceLogicalDeviceRels(
			MediaResourceLogicalDeviceRelSearchCriteria criteria)
			throws ValidationException;

	/**
	 * Copies media streams.
	 * 
	 * @param mediaStreams The media streams to copy.
	 * @param numberOfTimes The number of copies to make.
	 * 
	 * @return The copied media streams.
	 * 
	 * @throws TransientObjectException If a media stream is not persistent.
	 * @throws DeletedObjectException If a media stream is deleted.
	 * @throws ValidationException If the media streams could not be copied.
	 */
	List<MediaStream> copyMediaStreams(Collection<MediaStream> mediaStreams,
			int numberOfTimes) throws TransientObjectException,
			DeletedObjectException, ValidationException;

	/**
	 * Activates media streams.
	 * 
	 * @param mediaStreams The media streams to activate.
	 * 
	 * @return The activated media streams.
	 * 
	 * @throws TransientObjectException If a media stream is not persistent.
	 * @throws DeletedObjectException If a media stream is deleted.
	 * @throws ValidationException If the media streams could not be activated.
	 */
	List<MediaStream> activateMediaStreams(Collection<MediaStream> mediaStreams)
			throws TransientObjectException, DeletedObjectException,
			ValidationException;

	/**
	 * Deactivates media streams.
	 * 
	 * @param mediaStreams The media streams to deactivate.
	 * 
	 * @return The deactivated media streams.
	 * 
	 * @throws TransientObjectException If a media stream is not persistent.
	 * @throws DeletedObjectException If a media stream is deleted.
	 * @throws ValidationException If the media streams could not be deactivated.
	 */
	List<MediaStream> deactivateMediaStreams(
			Collection<MediaStream> mediaStreams)
			throws TransientObjectException, DeletedObjectException,
			ValidationException;

	/**
	 * Creates media resource logical device relationships between logical device and media resource.
	 * 
	 * @param mediaResourceLogicalDeviceRels The media resource logical device relationships to create.
	 * 
	 * @return Created media resource logical device relationships.
	 * 
	 * @throws ValidationException If media resource logical device relationships could not be created.
	 */
	List<MediaResourceLogicalDeviceRel> createMediaResourceLogicalDeviceRels(
			Collection<MediaResourceLogicalDeviceRel> mediaResourceLogicalDeviceRels)
			throws ValidationException;

	/**
	 * Updates media resource logical device relationships.
	 * 
	 * @param mediaResourceLogicalDeviceRels The media resource logical device relationships to update.
	 * 
	 * @return The updated media resource logical device relationships.
	 * 
	 * @throws TransientObjectException If a media resource logical device relationship is not persistent.
	 * @throws DeletedObjectException If a media resource logical device relationship is deleted.
	 * @throws ValidationException If media resource logical device relationships could not be updated.
	 */
	List<MediaResourceLogicalDeviceRel> updateMediaResourceLogicalDeviceRels(
			Collection<MediaResourceLogicalDeviceRel> mediaResourceLogicalDeviceRels)
			throws TransientObjectException, DeletedObjectException,
			ValidationException;

	/**
	 * Removes the specified media resource logical device relationships.
	 * 
	 * @param mediaResourceLogicalDeviceRels The media resource logical device relationships to delete.
	 * 
	 * @throws TransientObjectException If a media resource logical device relationship is not persistent.
	 * @throws DeletedObjectException If a media resource logical device relationship is already deleted.
	 * @throws ValidationException If media resource logical device relationships could not be deleted.
	 */
	void deleteMediaResourceLogicalDeviceRels(
			Collection<MediaResourceLogicalDeviceRel> mediaResourceLogicalDeviceRels)
			throws TransientObjectException, DeletedObjectException,
			ValidationException;

	/**
	 * Completes the creation of a media stream.
	 * 
	 * @param mediaStream The media stream to create.
	 * 
	 * @throws BusinessInteractionCompleteException If the business interaction is completed.
	 * @throws ValidationException If the creation was not valid.
	 */
	void completeCreate(MediaStream mediaStream)
			throws BusinessInteractionCompleteException, ValidationException;
	
	/**
	 * Completes the deletion of a media stream.
	 * 
	 * @param mediaStream The media stream to delete.
	 * 
	 * @throws BusinessInteractionCompleteException If the business interaction is completed.
	 * @throws ValidationException If the deletion was not valid.
	 */
	void completeDelete(MediaStream mediaStream)
			throws BusinessInteractionCompleteException, ValidationException;
	
	/**
	 * Completes the update of a media stream.
	 * 
	 * @param mediaStream The media stream to update.
	 * 
	 * @throws BusinessInteractionCompleteException If the business interaction is completed.
	 * @throws ValidationException If the update was not valid.
	 */
	void completeUpdate(MediaStream mediaStream)
			throws BusinessInteractionCompleteException, ValidationException;
	
	/**
	 * Completes the creation of a media resource logical device relationship.
	 * 
	 * @param mediaResourceLogicalDeviceRel The media resource logical device relationship to create.
	 * 
	 * @throws BusinessInteractionCompleteException If the business interaction is completed.
	 * @throws ValidationException If the creation was not valid.
	 */
	void completeCreate(MediaResourceLogicalDeviceRel mediaResourceLogicalDeviceRel)
			throws BusinessInteractionCompleteException, ValidationException;
	
	/**
	 * Completes the deletion of a media resource logical device relationship.
	 * 
	 * @param mediaResourceLogicalDeviceRel The media resource logical device relationship to delete.
	 * 
	 * @throws BusinessInteractionCompleteException If the business interaction is completed.
	 * @throws ValidationException If the deletion was not valid.
	 */
	void completeDelete(MediaResourceLogicalDeviceRel mediaResourceLogicalDeviceRel)
			throws BusinessInteractionCompleteException, ValidationException;
	
	/**
	 * Completes the update of a media resource logical device relationship.
	 * 
	 * @param mediaResourceLogicalDeviceRel The media resource logical device relationship to update.
	 * 
	 * @throws BusinessInteractionCompleteException If the business interaction is completed.
	 * @throws ValidationException If the update was not valid.
	 */
	void completeUpdate(MediaResourceLogicalDeviceRel mediaResourceLogicalDeviceRel)
			throws BusinessInteractionCompleteException, ValidationException;
	
}
