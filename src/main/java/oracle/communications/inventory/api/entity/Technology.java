package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.ManyToMany;

import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A transmission technology (SONET, SDH, WDM, Ethernet ...) and the pipe specifications made for it.
 * Rate codes name their technologies through the table RATECODE_TECHNOLOGY.
 */
@Entity
public class Technology extends PersistentImpl {

    private String name;

    @ManyToMany
    private Set<PipeSpecification> pipeSpecifications = new InvHashSet<PipeSpecification>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Set<PipeSpecification> getPipeSpecifications() {
        return pipeSpecifications;
    }
}
