package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * The specification of networks; it may name the technology of the networks it makes.
 */
@Entity
public class NetworkSpecification extends Specification {

    @ManyToOne
    @JoinColumn(name = "TECHNOLOGY")
    private Technology technology;

    public Technology getTechnology() {
        return technology;
    }

    public void setTechnology(Technology technology) {
        this.technology = technology;
    }
}
