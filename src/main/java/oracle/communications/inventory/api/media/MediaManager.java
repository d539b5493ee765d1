package oracle.communications.inventory.api.media;

import java.util.Collection;

import oracle.communications.inventory.api.entity.Media;
import oracle.communications.inventory.api.entity.SpecificationMediaRel;

/**
 * Manager for Media.
 *
 */
public interface MediaManager {

	/**
	 * Creates a Media entity.
	 * 
	 * @return A media entity.
	 * 
	 * @exception InstantiationException If the media entity cannot be created.
	 * @exception IllegalAccessException If the media entity cannot be created due to a security violation.
	 */
	Media makeMedia() throws InstantiationException, IllegalAccessException;

	/**
	 * Creates a SpecificationMediaRel entity.
	 * 
	 * @return A media entity.
	 * 
	 * @exception InstantiationException If the media entity cannot be created.
	 * @exception IllegalAccessException If the media entity cannot be created due to a security violation.
	 */
	SpecificationMediaRel makeSpecificationMediaRel() throws InstantiationException, IllegalAccessException;

	/**
	 * Creates a new Media entity instance in the inventory.
	 * 
	 * @param media The media entities to be created.
	 * 
	 * @return The created Media entities.
	 * 
	 * @exception Exception An error occurs while creating the media entity.
	 */
	Collection<Media> createMedia(Collection<Media> media) throws Exception;

	/**
	 * Updates a Media entity instance in the inventory.
	 * 
	 * @param media The Media entities that will be updated.
	 * 
	 * @return The updated Media entities.
	 * 
	 * @exception Exception An error occurs while updating the media entity.
	 */
	Collection<Media> updateMedia(Collection<Media> media) throws Exception;

	/**
	 * Deletes a media entity instance from the inventory. 
	 * 
	 * @param media The collection of media entities to delete.
	 * 
	 * @exception Exception An error occurs while deleting the media entity.
	 */
	void deleteMedia(Collection<Media> media) throws Exception;

	/**
	 * Creates a MediaSearchCriteria entity.
	 * 
	 * @return A new media search criteria.
	 * 
	 * @exception InstantiationException If the media search criteria entity cannot be created.
	 * @exception IllegalAccessException If the media search criteria entity cannot be created due to a security violation.
	 */
	MediaSearchCriteria makeMediaSearchCriteria() throws InstantiationException, IllegalAccessException;

	/**
	 * Finds a Media entity instance that matches the search criteria.
	 * 
	 * @param mediaSearchCriteria The search criteria.
	 * 
	 * @return The matching Media entity instances.
	 * 
	 * @exception Exception An error occurs while searching the media entity.
	 */
	Collection<Media> findMedia(MediaSearchCriteria mediaSearchCriteria) throws Exception;

	/**
	 * Finds all Media entity instances in the inventory.
	 * 
	 * @return All Media entity instances in ascending order by name.
	 *  
	 * @exception Exception An error occurs while retrieving the media entity.
	 * 
	 */
	Collection<Media> getAllMedia() throws Exception;

	/** 
	 * Finds a Media entity with a matching unique ID.
	 * 
	 * @param oid The ID of the Media to find.
	 * 
	 * @return The matching Media entity.
	 * 
	 * @exception Exception An error occurs while retrieving the media entity.
	 */
	Media getMedia(String oid) throws Exception; 

	/**
	 * Finds a Media entity with a matching specification and media type.
	 * 
	 * @param oid The ID of the specification.
	 * @param mediaType The type of the media.
	 * 
	 * @return The matching Media entity.
	 * 
	 * @exception Exception An error occurs while retrieving the media entity.
	 */
	Media getMediaForSpecification(String oid, String mediaType) throws Exception;

	/** 
	 * Finds a media entity with a matching name.
	 * 
	 * @param name The name of the Media to find.
	 * 
	 * @return The matching Media entity.
	 * 
	 * @exception Exception An error occurs while retrieving the media entity. 
	 */
	Media getMediaForName(String name) throws Exception; 

	/**
	 * Adds a list of media to a Specification.
	 * 
	 * @param media The list of media to be added
	 * 
	 * @return The media links created
	 * 
	 * @exception Exception An error occurs while creating the SpecificationMediaRel entity
	 */
	Collection<SpecificationMediaRel> createSpecificationMediaRel(Collection<SpecificationMediaRel> media) throws Exception;

	/**
	 * Removes media from a Specification.
	 * 
	 * @param media The list of media to be removed
	 * 
	 * @exception Exception An error occurs while removing the SpecificationMediaRel entity
	 */
	void deleteSpecificationMediaRel(Collection<SpecificationMediaRel> media) throws Exception; 

	/**
	 * Re-populates the images directory in the UIM installation with the media data from the database.
	 * 
	 * @exception Exception An error during the data update.
	 */
	void refreshLocalMedia() throws Exception;
}
