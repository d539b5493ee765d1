/*
 * Links a media resource to a logical device through two many-to-one references, tagged with a
 * relationship kind and a media handle. Each setter writes only its own field. No collection on
 * the media resource or device side is updated, so the caller must maintain both ends.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A relationship between a media resource and a logical device, of a kind (type) and under a
 * media handle.
 */
@Entity
public class MediaResourceLogicalDeviceRel extends PersistentImpl {

    /**
     * The MEDIARESOURCE and LOGICALDEVICE columns hold the two ends. Many relationship rows may
     * point at the same resource or device.
     */
    @ManyToOne
    @JoinColumn(name = "MEDIARESOURCE")
    private MediaResource mediaResource;

    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICE")
    private LogicalDevice logicalDevice;

    /**
     * The kind is stored by constant name, and MediaDeviceRelType currently has the single value
     * MEDIA_CONTROLLED_BY.
     */
    @Enumerated(EnumType.STRING)
    private MediaDeviceRelType type;

    /**
     * The handle is free text with no format check.
     */
    private String mediaHandle;

    public MediaResource getMediaResource() {
        return mediaResource;
    }

    public void setMediaResource(MediaResource mediaResource) {
        this.mediaResource = mediaResource;
    }

    public LogicalDevice getLogicalDevice() {
        return logicalDevice;
    }

    public void setLogicalDevice(LogicalDevice logicalDevice) {
        this.logicalDevice = logicalDevice;
    }

    public MediaDeviceRelType getType() {
        return type;
    }

    public void setType(MediaDeviceRelType type) {
        this.type = type;
    }

    public String getMediaHandle() {
        return mediaHandle;
    }

    public void setMediaHandle(String mediaHandle) {
        this.mediaHandle = mediaHandle;
    }
}
