package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A role that an entity plays, defined by a role specification; the root of the role entities.
 * Each subclass holds the entity that plays it in its own field "roleEnabled" (JPQL
 * "o.roleEnabled"), mapped to the column ROLEENABLED.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
public abstract class InventoryRole extends PersistentImpl implements CharacteristicExtensible<InvRoleCharacteristic> {

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private InvRoleSpecification specification;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<InvRoleCharacteristic> characteristics = new InvHashSet<InvRoleCharacteristic>();

    /**
     * Returns the entity that plays the role.
     */
    public abstract RoleEnabled getRoleEnabled();

    /**
     * Sets the entity that plays the role; it must be of the type the role is for.
     */
    public abstract void setRoleEnabled(RoleEnabled roleEnabled);

    public InvRoleSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(InvRoleSpecification specification) {
        this.specification = specification;
    }

    public Set<InvRoleCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<InvRoleCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public InvRoleCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(InvRoleCharacteristic.class);
    }
}
