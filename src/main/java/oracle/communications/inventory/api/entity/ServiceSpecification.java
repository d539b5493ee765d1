/*
 * Adds two things to the common specification: a network-oriented service type stored by name, and
 * the group references that point at this specification through their serviceSpecification field.
 * getConfigSpecTypeConfig walks the relations in which this specification is the parent and keeps
 * only the configuration children.
 */
package oracle.communications.inventory.api.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.InvHashSet;

/**
 * The specification of services. Its configuration specifications are its child specifications
 * of configuration type CONFIG.
 */
@Entity
public class ServiceSpecification extends Specification implements GroupEnabled {

    @Enumerated(EnumType.STRING)
    private NetworkOrientedServiceType networkOrientedServiceType;

    /**
     * This is the inverse side of the relation, and this class has no setter for the set. A group
     * reference is linked by setting its own serviceSpecification, so adding to this set alone
     * writes nothing.
     */
    @OneToMany(mappedBy = "serviceSpecification")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    /**
     * Returns the child configuration specifications of configuration type CONFIG.
     */
    public List<InventoryConfigurationSpec> getConfigSpecTypeConfig() {
        // A new list is built on each call, so adding to it changes no relation. Its order follows
        // the iteration of the related set, and it is empty when no child qualifies.
        List<InventoryConfigurationSpec> list = new ArrayList<InventoryConfigurationSpec>();
        for (SpecificationRel rel : getRelatedSpecs()) {
            if (rel.getChild() instanceof InventoryConfigurationSpec
                    && ((InventoryConfigurationSpec) rel.getChild()).getConfigType() == ConfigurationType.CONFIG) {
                list.add((InventoryConfigurationSpec) rel.getChild());
            }
        }
        return list;
    }

    public NetworkOrientedServiceType getNetworkOrientedServiceType() {
        return networkOrientedServiceType;
    }

    public void setNetworkOrientedServiceType(NetworkOrientedServiceType networkOrientedServiceType) {
        this.networkOrientedServiceType = networkOrientedServiceType;
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }
}
