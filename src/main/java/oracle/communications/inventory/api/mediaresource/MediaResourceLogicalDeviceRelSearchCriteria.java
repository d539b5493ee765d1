package oracle.communications.inventory.api.mediaresource;

import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MediaResource;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;

/**
 * Represents the data required to search for an association between a logical device and a media resource.
 * 
 */
public interface MediaResourceLogicalDeviceRelSearchCriteria extends InventorySearchCriteria {

	/**
	 * Gets a media resource.
	 * 
	 * @return The media resource.
	 */
	MediaResource getMediaResource();
	
	/**
	 * Sets a media resource.
	 * 
	 * @param mediaResource The media resource.
	 */
	void setMediaResource(MediaResource mediaResource);
	
	/**
	 *  Gets a logical device.
	 *  
	 * @return The logical device.
	 */
	LogicalDevice getLogicalDevice();
	
	/**
	 * Sets a logical device.
	 * 
	 * @param logicalDevice The logical device.
	 */
	void setLogicalDevice(LogicalDevice logicalDevice);
	
}
