/*
 * Entity used for both IP networks and the subnets carved from them, told apart by isIPNetwork.
 * The direct parent comes from NetworkAddressBlock and is narrowed to IPSubnet, while
 * rootParentBlock is a separate column pointing at the top of the hierarchy. Numeric bounds and
 * host counts are BigInteger in 40-digit columns so IPv6 values fit. The current assignment is
 * stored as an id, as in IPAddress. Setters store values as given: nothing here derives bounds
 * from the prefix or checks that the root is an ancestor.
 */
package oracle.communications.inventory.api.entity;

import java.math.BigInteger;
import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.InvHashSet;

/**
 * An IP network (isIPNetwork, the root of a hierarchy of blocks) or an IP subnet carved from one:
 * its prefix, IP version, numeric address bounds, the address domain and parties of the network,
 * whether it is partitioned into subnets and whether hosts may take its boundary addresses.
 */
@Entity
@Table(name = "IPSubnet")
public class IPSubnet extends NetworkAddressBlock implements GroupEnabled {

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private IPSubnetSpecification specification;

    /**
     * Kept as text; this class does not parse it or compare it with the numeric bounds.
     */
    private String prefix;

    /**
     * Both enums are stored by constant name, so renaming a constant breaks rows that hold the old
     * name.
     */
    @Enumerated(EnumType.STRING)
    private IPAddressVersion addressVersion;

    @Enumerated(EnumType.STRING)
    private IPv6AddressType ipv6AddressType;

    /**
     * Forty digits cover the largest IPv6 value, which has 39.
     */
    @Column(precision = 40)
    private BigInteger numericLowerAddress;

    @Column(precision = 40)
    private BigInteger numericUpperAddress;

    /**
     * A count for an IPv6 block can go past a long: a /64 spans 2^64 = 18446744073709551616
     * addresses, while Long.MAX_VALUE is 2^63 - 1.
     */
    @Column(precision = 40)
    private BigInteger availableHostCount;

    /**
     * These three flags default to false on a new instance.
     */
    private boolean isIPNetwork;

    private boolean isSubnetPartitioned;

    private boolean allowHostAtSubnetBoundaries;

    /**
     * Kept apart from the parent. For a subnet two levels down, the parent is the middle subnet
     * and the root is the network, and the caller must set both.
     */
    @ManyToOne
    @JoinColumn(name = "ROOTPARENTBLOCK")
    private IPSubnet rootParentBlock;

    @ManyToOne
    @JoinColumn(name = "IPADDRESSDOMAIN")
    private NetworkAddressDomain ipAddressDomain;

    @ManyToOne
    @JoinColumn(name = "IPSUBNETOWNEDBY")
    private Party ipSubnetOwnedBy;

    @ManyToOne
    @JoinColumn(name = "IPSUBNETMANAGEDBY")
    private Party ipSubnetManagedBy;

    /**
     * InvGroupRef owns the link through its iPSubnet field, and nothing cascades from here.
     */
    @OneToMany(mappedBy = "iPSubnet")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    /** The entity id of the current assignment (column CURRENTASSIGNMENT, which native SQL updates). */
    private Long currentAssignment;

    public IPSubnetSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(IPSubnetSpecification specification) {
        this.specification = specification;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public IPAddressVersion getAddressVersion() {
        return addressVersion;
    }

    public void setAddressVersion(IPAddressVersion addressVersion) {
        this.addressVersion = addressVersion;
    }

    public IPv6AddressType getIpv6AddressType() {
        return ipv6AddressType;
    }

    public void setIpv6AddressType(IPv6AddressType ipv6AddressType) {
        this.ipv6AddressType = ipv6AddressType;
    }

    public BigInteger getNumericLowerAddress() {
        return numericLowerAddress;
    }

    public void setNumericLowerAddress(BigInteger numericLowerAddress) {
        this.numericLowerAddress = numericLowerAddress;
    }

    public BigInteger getNumericUpperAddress() {
        return numericUpperAddress;
    }

    public void setNumericUpperAddress(BigInteger numericUpperAddress) {
        this.numericUpperAddress = numericUpperAddress;
    }

    public BigInteger getAvailableHostCount() {
        return availableHostCount;
    }

    public void setAvailableHostCount(BigInteger availableHostCount) {
        this.availableHostCount = availableHostCount;
    }

    public boolean getIsIPNetwork() {
        return isIPNetwork;
    }

    public void setIsIPNetwork(boolean isIPNetwork) {
        this.isIPNetwork = isIPNetwork;
    }

    public boolean getIsSubnetPartitioned() {
        return isSubnetPartitioned;
    }

    public void setIsSubnetPartitioned(boolean isSubnetPartitioned) {
        this.isSubnetPartitioned = isSubnetPartitioned;
    }

    public boolean getAllowHostAtSubnetBoundaries() {
        return allowHostAtSubnetBoundaries;
    }

    public void setAllowHostAtSubnetBoundaries(boolean allowHostAtSubnetBoundaries) {
        this.allowHostAtSubnetBoundaries = allowHostAtSubnetBoundaries;
    }

    /**
     * Returns the subnet this one was carved from; null for a network.
     */
    public IPSubnet getParentBlock() {
        // Fails with ClassCastException if the inherited parent is a block of another type.
        return (IPSubnet) super.getParentBlock();
    }

    public IPSubnet getRootParentBlock() {
        return rootParentBlock;
    }

    public void setRootParentBlock(IPSubnet rootParentBlock) {
        this.rootParentBlock = rootParentBlock;
    }

    public NetworkAddressDomain getIpAddressDomain() {
        return ipAddressDomain;
    }

    public void setIpAddressDomain(NetworkAddressDomain ipAddressDomain) {
        this.ipAddressDomain = ipAddressDomain;
    }

    public Party getIpSubnetOwnedBy() {
        return ipSubnetOwnedBy;
    }

    public void setIpSubnetOwnedBy(Party ipSubnetOwnedBy) {
        this.ipSubnetOwnedBy = ipSubnetOwnedBy;
    }

    public Party getIpSubnetManagedBy() {
        return ipSubnetManagedBy;
    }

    public void setIpSubnetManagedBy(Party ipSubnetManagedBy) {
        this.ipSubnetManagedBy = ipSubnetManagedBy;
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }

    /**
     * Resolved from the stored id through the inherited readAssignment on each call; the
     * assignment is not a mapped relation.
     */
    public Assignment getCurrentAssignment() {
        return readAssignment(currentAssignment);
    }

    /**
     * Only the id derived by keepAssignment is stored, not the assignment object.
     */
    public void setCurrentAssignment(Assignment assignment) {
        currentAssignment = keepAssignment(assignment);
    }
}
