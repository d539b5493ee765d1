package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.Table;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.InvHashSet;

/**
 * A physical jumper: an interconnection that connects two physical ports, with its versions per
 * business interaction.
 */
@Entity
@Table(name = "PIPE")
public class PhysicalJumper extends InterConnection {

    @OneToMany(mappedBy = "physicalJumper")
    private Set<PhysicalJumperPhysicalPortRel> physicalPorts = new InvHashSet<PhysicalJumperPhysicalPortRel>();

    @OneToMany(mappedBy = "physicalJumper")
    private Set<PhysicalJumperVersion> versions = new InvHashSet<PhysicalJumperVersion>();

    /**
     * Returns the relationships to the two ports the jumper connects.
     */
    public Set<PhysicalJumperPhysicalPortRel> getPhysicalPorts() {
        return physicalPorts;
    }

    public Set<PhysicalJumperVersion> getVersions() {
        return versions;
    }
}
