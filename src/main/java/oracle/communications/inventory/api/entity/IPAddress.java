/*
 * Base entity of IP addresses, mapped single-table with a 64-character discriminator so IPv4 and
 * IPv6 rows share one table. It holds the address text and its numeric form, MAC data, the domain
 * name, the managing party, the owning subnet, a specification, characteristics and group
 * references. The current assignment is not a JPA relation: the setter stores whatever id
 * keepAssignment derives from the assignment, and the getter turns that id back into an assignment
 * through readAssignment, both inherited from AddressResourceDAO.
 */
package oracle.communications.inventory.api.entity;

import java.math.BigInteger;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.entity.impl.AddressResourceDAO;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * An IP address (root of IPv4Address and IPv6Address, one table IPADDRESS for both, which native
 * SQL reads and updates under the table name annotated on each class): its text, its numeric
 * value (which orders addresses), the subnet it belongs to, the name of its address domain, the
 * party that manages it and its hardware (MAC) address.
 */
@Entity
@Table(name = "IPAddress")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
@DiscriminatorColumn(length = 64)
public abstract class IPAddress extends AddressResourceDAO
        implements CharacteristicExtensible<IPAddressCharacteristic>, GroupEnabled {

    /**
     * The string must match the parentBlock field name; renaming the field means changing it here.
     */
    public static final EntityField _parentBlock = new EntityField("parentBlock");

    /**
     * The text and numeric forms are set separately, and nothing in this class keeps them in step.
     */
    private String address;

    /**
     * Forty digits hold any IPv6 value. The largest, 2^128 - 1 =
     * 340282366920938463463374607431768211455, has 39 digits.
     */
    @Column(precision = 40)
    private BigInteger numericAddress;

    private String macAddress;

    private String macAddressType;

    private String ipAddressDomainName;

    @ManyToOne
    @JoinColumn(name = "IPADDRESSMANAGEDBY")
    private Party ipAddressManagedBy;

    /**
     * No cascade, so setting a subnet that is not yet persisted does not persist it.
     */
    @ManyToOne
    @JoinColumn(name = "PARENTBLOCK")
    private IPSubnet parentBlock;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private IPAddressSpecification specification;

    /**
     * Owned one-way through CHAROWNER on IPADDRESS_CHAR. Every operation cascades, and
     * orphanRemoval deletes a characteristic removed from this set.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<IPAddressCharacteristic> characteristics = new InvHashSet<IPAddressCharacteristic>();

    /**
     * InvGroupRef owns the link through its iPAddress field, so adding a ref here without setting
     * that field stores nothing.
     */
    @OneToMany(mappedBy = "iPAddress")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    /** The entity id of the current assignment (column CURRENTASSIGNMENT, which native SQL updates). */
    private Long currentAssignment;

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public BigInteger getNumericAddress() {
        return numericAddress;
    }

    public void setNumericAddress(BigInteger numericAddress) {
        this.numericAddress = numericAddress;
    }

    public String getMacAddress() {
        return macAddress;
    }

    public void setMacAddress(String macAddress) {
        this.macAddress = macAddress;
    }

    public String getMacAddressType() {
        return macAddressType;
    }

    public void setMacAddressType(String macAddressType) {
        this.macAddressType = macAddressType;
    }

    public String getIpAddressDomainName() {
        return ipAddressDomainName;
    }

    public void setIpAddressDomainName(String ipAddressDomainName) {
        this.ipAddressDomainName = ipAddressDomainName;
    }

    public Party getIpAddressManagedBy() {
        return ipAddressManagedBy;
    }

    public void setIpAddressManagedBy(Party ipAddressManagedBy) {
        this.ipAddressManagedBy = ipAddressManagedBy;
    }

    public IPSubnet getParentBlock() {
        return parentBlock;
    }

    public void setParentBlock(IPSubnet parentBlock) {
        this.parentBlock = parentBlock;
    }

    public IPAddressSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(IPAddressSpecification specification) {
        this.specification = specification;
    }

    public Set<IPAddressCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<IPAddressCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public IPAddressCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(IPAddressCharacteristic.class);
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }

    /**
     * The id is a plain column, so the assignment is neither loaded nor cascaded with the address.
     * It is resolved on each call.
     */
    public Assignment getCurrentAssignment() {
        return readAssignment(currentAssignment);
    }

    /**
     * Only the id form of the assignment is kept; later changes to the assignment object are not
     * stored through the address.
     */
    public void setCurrentAssignment(Assignment assignment) {
        currentAssignment = keepAssignment(assignment);
    }

    /**
     * Returns the address followed by the name, whichever of them is set.
     */
    public String getDisplayInfo() {
        return address == null ? getName() : getName() == null ? address : address + " " + getName();
    }
}
