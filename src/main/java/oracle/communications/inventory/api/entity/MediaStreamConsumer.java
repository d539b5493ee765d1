package oracle.communications.inventory.api.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.platform.entity.impl.AddressConsumerDAO;

/**
 * A consumer of a media stream: the root of its reservations and conditions (table
 * MEDIASTREAMCONSUMER), and the type registry's consumer class of media streams.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public abstract class MediaStreamConsumer extends AddressConsumerDAO {

    @ManyToOne
    @JoinColumn(name = "MEDIASTREAM")
    private MediaStream mediaStream;

    public MediaStream getMediaStream() {
        return mediaStream;
    }

    public void setMediaStream(MediaStream mediaStream) {
        this.mediaStream = mediaStream;
    }

    public MediaStream getResource() {
        return mediaStream;
    }

    public void setResource(ConsumableResource resource) {
        mediaStream = (MediaStream) resource;
    }
}
