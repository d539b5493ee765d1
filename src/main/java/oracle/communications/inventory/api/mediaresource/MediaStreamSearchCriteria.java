package oracle.communications.inventory.api.mediaresource;

import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MediaStreamSpecification;

/**
 * Represents the data required to search for a media stream. 
 *  
 */
public interface MediaStreamSearchCriteria extends MediaResourceBaseSearchCriteria {

	/**
	 *  Gets a specification.  
	 * 
	 *  @return The specification.
	 */
	MediaStreamSpecification getMediaStreamSpecification();

	/**
	 * Sets a specification.
	 * 
	 * @param mediaStreamSpecification Specification to search.
	 */
	void setMediaStreamSpecification(
			MediaStreamSpecification mediaStreamSpecification);

	/**
	 * Gets specifications.
	 * 
	 * @return The specifications.
	 */
	MediaStreamSpecification[] getMediaStreamSpecs();
	
	/**
	 * Sets specifications. 
	 * 
	 * @param specs Specifications to search.
	 */
	void setMediaStreamSpecs(MediaStreamSpecification... specs);

	/**
	 * Sets a logical device.
	 * 
	 * @param logicalDevice The logical device.
	 */
	void setRelatedLogicalDevice(LogicalDevice logicalDevice);
	
	/**
	 * Gets a logical device.
	 * 
	 * @return The logical device.
	 */
	LogicalDevice getRelatedLogicalDevice();
}
