package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.persistence.impl.EntityField;

/**
 * A media stream: a media resource made from a media stream specification.
 */
@Entity
public class MediaStream extends MediaResource {

    public static final EntityField _specification = new EntityField("specification");

    public MediaStreamSpecification getSpecification() {
        return (MediaStreamSpecification) super.getSpecification();
    }

    public void setSpecification(MediaStreamSpecification specification) {
        super.setSpecification(specification);
    }
}
