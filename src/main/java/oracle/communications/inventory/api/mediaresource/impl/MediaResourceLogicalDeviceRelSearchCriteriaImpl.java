/*
 * Carries the media resource and logical device used to filter searches for the relationships
 * between them, on top of the inherited inventory search criteria. The logical device is held in
 * one field, set by setLogicalDevice and returned by both getLogicalDevice and
 * getRelatedLogicalDevice.
 */
package oracle.communications.inventory.api.mediaresource.impl;

import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MediaResource;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.mediaresource.MediaResourceLogicalDeviceRelSearchCriteria;

public class MediaResourceLogicalDeviceRelSearchCriteriaImpl extends InventorySearchCriteriaImpl implements MediaResourceLogicalDeviceRelSearchCriteria
{
   private LogicalDevice  logicalDevice;
   private MediaResource mediaResource;

@Override
public void setMediaResource(MediaResource mediaResource) {
	this.mediaResource = mediaResource;
	
}

@Override
public MediaResource getMediaResource() {
	return this.mediaResource;
}

@Override
public void setLogicalDevice(LogicalDevice logicalDevice) {
	this.logicalDevice = logicalDevice;
}

public LogicalDevice getRelatedLogicalDevice() {
	
	return this.logicalDevice;
}

@Override
public LogicalDevice getLogicalDevice() {
	return this.logicalDevice;
}

}
