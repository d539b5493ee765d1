package oracle.communications.inventory.api.mediaresource.impl;

import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MediaStreamSpecification;
import oracle.communications.inventory.api.mediaresource.MediaStreamSearchCriteria;

/**
 * This class defines the criteria to use for searching for a MediaStream that matches certain field values.
 *
 */
public class MediaStreamSearchCriteriaImpl extends MediaResourceBaseSearchCriteriaImpl implements MediaStreamSearchCriteria {
    
    /**
     * The media stream specifications to be matched against
     */
    private MediaStreamSpecification mediaStreamSpecs[];

    /**
     * The media stream specification to be matched against
     */
    private MediaStreamSpecification mediaStreamSpecification;
    
    /**
     * related Logical Device
     */
    private LogicalDevice logicalDevice;
    
    /*
    * Returns the specification associated with the MediaStream
     */
    @Override
    public MediaStreamSpecification getMediaStreamSpecification() {
        // The single specification is kept separately from the specs array. findMediaStreams
        // passes each to its own filter helper.
        return mediaStreamSpecification;
    }

    /**
     * sets the specification associated with the MediaStream
     * @param aMediaStreamSpecification The specification associated with the MediaStream
     */
    @Override
    public void setMediaStreamSpecification(MediaStreamSpecification aMediaStreamSpecification) {
        this.mediaStreamSpecification = aMediaStreamSpecification;
    }  
    
    /**
     * multi-spec option in addition to the original 'singular' version
     * @return the list of specs to be matched  against
     */
    @Override
    public MediaStreamSpecification[] getMediaStreamSpecs() {
        return mediaStreamSpecs;
    }
    
    /**
     * multi-spec option in addition to the original 'singular' version
     * @param aMediaStreamSpecs - list of specs to be matched  against
     */
    @Override
    public void setMediaStreamSpecs(MediaStreamSpecification... aMediaStreamSpecs) {
        // The array is stored as passed, without a copy. A call with no arguments stores an empty
        // array.
        this.mediaStreamSpecs = aMediaStreamSpecs;
    }

    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.mediaresource.MediaStreamSearchCriteria#setRelatedLogicalDevice(oracle.communications.inventory.api.entity.LogicalDevice)
     */
    @Override
    public void setRelatedLogicalDevice(LogicalDevice aLogicalDevice) {
        // findMediaStreams joins on this device to keep only the streams linked to it. Null means
        // no such restriction.
        this.logicalDevice = aLogicalDevice;

    }
    
    /* (non-Javadoc)
     * @see oracle.communications.inventory.api.mediaresource.MediaStreamSearchCriteria#getRelatedLogicalDevice()
     */
    @Override
    public LogicalDevice getRelatedLogicalDevice() {
        // Null unless a device has been set, and findMediaStreams then adds no logical device
        // condition.
        return this.logicalDevice;
    }
}
