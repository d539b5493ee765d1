/*
 * Stores a named address domain: a description of up to 4000 characters, a specification, and two
 * party references, one for ownership and one for management. The domain holds no addresses
 * itself. The type of its addresses is read from its specification, a NetworkAddressDomainSpec.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A network address domain: a named space in which addresses of one type (its specification's
 * network address type) are unique, owned and managed by parties.
 */
@Entity
public class NetworkAddressDomain extends PersistentImpl {

    private String name;

    @Column(length = 4000)
    private String description;

    /**
     * The specification gives the address type through getNetworkAddressType. Nothing in this
     * class requires a specification to be set.
     */
    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private NetworkAddressDomainSpec specification;

    /**
     * Owner and manager use separate columns and separate references, so they may be different
     * parties or the same one. Either may be left null, since no constraint is declared here.
     */
    @ManyToOne
    @JoinColumn(name = "NETWORKADDRESSDOMAINOWNEDBY")
    private Party networkAddressDomainOwnedBy;

    @ManyToOne
    @JoinColumn(name = "NETWORKADDRESSDOMAINMANAGEDBY")
    private Party networkAddressDomainManagedBy;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public NetworkAddressDomainSpec getSpecification() {
        return specification;
    }

    public void setSpecification(NetworkAddressDomainSpec specification) {
        this.specification = specification;
    }

    public Party getNetworkAddressDomainOwnedBy() {
        return networkAddressDomainOwnedBy;
    }

    public void setNetworkAddressDomainOwnedBy(Party networkAddressDomainOwnedBy) {
        this.networkAddressDomainOwnedBy = networkAddressDomainOwnedBy;
    }

    public Party getNetworkAddressDomainManagedBy() {
        return networkAddressDomainManagedBy;
    }

    public void setNetworkAddressDomainManagedBy(Party networkAddressDomainManagedBy) {
        this.networkAddressDomainManagedBy = networkAddressDomainManagedBy;
    }
}
