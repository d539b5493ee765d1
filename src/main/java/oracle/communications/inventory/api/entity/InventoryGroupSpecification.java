/*
 * Holds a many-to-one reference to an inventory group type through the INVENTORYGROUPTYPE join
 * column, plus twelve independent boolean flags, one per kind of member. Each flag has only a
 * plain getter and setter. Nothing here checks that any flag is set or that the flags fit the
 * group type. A new instance allows nothing and has no type.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * The specification of inventory groups, of an inventory group type, and which kinds of entity a
 * group of a type takes (InventoryGroupManagerImpl reads getIs<Kind>Allowed).
 */
@Entity
public class InventoryGroupSpecification extends Specification {

    /**
     * No cascade is declared, so saving the specification does not save a new InventoryGroupType
     * with it. Null is accepted.
     */
    @ManyToOne
    @JoinColumn(name = "INVENTORYGROUPTYPE")
    private InventoryGroupType inventoryGroupType;

    /**
     * Every flag defaults to false. The getIs... getter names give bean properties with the same
     * names as the fields.
     */
    private boolean isCustomNetworkAddressAllowed;

    private boolean isCustomObjectAllowed;

    private boolean isFlowIdentifierAllowed;

    /**
     * IP subnets, IPv4 addresses and IPv6 addresses each have their own flag. A specification can
     * therefore allow IPv4 addresses without IPv6 ones, even though both address classes map to
     * the IPAddress table.
     */
    private boolean isIPSubnetAllowed;

    private boolean isIPv4AddressAllowed;

    private boolean isIPv6AddressAllowed;

    private boolean isLogicalDeviceAllowed;

    /**
     * Separate from isLogicalDeviceAllowed: allowing logical devices does not allow their
     * accounts, and allowing accounts does not allow the devices.
     */
    private boolean isLogicalDeviceAccountAllowed;

    private boolean isPartyAllowed;

    private boolean isPhysicalDeviceAllowed;

    private boolean isSpecificationAllowed;

    private boolean isTelephoneNumberAllowed;

    /**
     * Returns null until a type is set.
     */
    public InventoryGroupType getInventoryGroupType() {
        return inventoryGroupType;
    }

    public void setInventoryGroupType(InventoryGroupType inventoryGroupType) {
        this.inventoryGroupType = inventoryGroupType;
    }

    /**
     * Returns the primitive, so a flag that was never set reads false rather than null.
     */
    public boolean getIsCustomNetworkAddressAllowed() {
        return isCustomNetworkAddressAllowed;
    }

    public void setIsCustomNetworkAddressAllowed(boolean isCustomNetworkAddressAllowed) {
        this.isCustomNetworkAddressAllowed = isCustomNetworkAddressAllowed;
    }

    public boolean getIsCustomObjectAllowed() {
        return isCustomObjectAllowed;
    }

    public void setIsCustomObjectAllowed(boolean isCustomObjectAllowed) {
        this.isCustomObjectAllowed = isCustomObjectAllowed;
    }

    public boolean getIsFlowIdentifierAllowed() {
        return isFlowIdentifierAllowed;
    }

    public void setIsFlowIdentifierAllowed(boolean isFlowIdentifierAllowed) {
        this.isFlowIdentifierAllowed = isFlowIdentifierAllowed;
    }

    /**
     * Reads only the subnet flag; it says nothing about the addresses inside a subnet, which have
     * their own flags.
     */
    public boolean getIsIPSubnetAllowed() {
        return isIPSubnetAllowed;
    }

    public void setIsIPSubnetAllowed(boolean isIPSubnetAllowed) {
        this.isIPSubnetAllowed = isIPSubnetAllowed;
    }

    public boolean getIsIPv4AddressAllowed() {
        return isIPv4AddressAllowed;
    }

    public void setIsIPv4AddressAllowed(boolean isIPv4AddressAllowed) {
        this.isIPv4AddressAllowed = isIPv4AddressAllowed;
    }

    public boolean getIsIPv6AddressAllowed() {
        return isIPv6AddressAllowed;
    }

    public void setIsIPv6AddressAllowed(boolean isIPv6AddressAllowed) {
        this.isIPv6AddressAllowed = isIPv6AddressAllowed;
    }

    public boolean getIsLogicalDeviceAllowed() {
        return isLogicalDeviceAllowed;
    }

    public void setIsLogicalDeviceAllowed(boolean isLogicalDeviceAllowed) {
        this.isLogicalDeviceAllowed = isLogicalDeviceAllowed;
    }

    public boolean getIsLogicalDeviceAccountAllowed() {
        return isLogicalDeviceAccountAllowed;
    }

    public void setIsLogicalDeviceAccountAllowed(boolean isLogicalDeviceAccountAllowed) {
        this.isLogicalDeviceAccountAllowed = isLogicalDeviceAccountAllowed;
    }

    public boolean getIsPartyAllowed() {
        return isPartyAllowed;
    }

    public void setIsPartyAllowed(boolean isPartyAllowed) {
        this.isPartyAllowed = isPartyAllowed;
    }

    public boolean getIsPhysicalDeviceAllowed() {
        return isPhysicalDeviceAllowed;
    }

    public void setIsPhysicalDeviceAllowed(boolean isPhysicalDeviceAllowed) {
        this.isPhysicalDeviceAllowed = isPhysicalDeviceAllowed;
    }

    /**
     * Allows entities of the Specification kind as members, not the kinds that a specification
     * describes.
     */
    public boolean getIsSpecificationAllowed() {
        return isSpecificationAllowed;
    }

    public void setIsSpecificationAllowed(boolean isSpecificationAllowed) {
        this.isSpecificationAllowed = isSpecificationAllowed;
    }

    public boolean getIsTelephoneNumberAllowed() {
        return isTelephoneNumberAllowed;
    }

    /**
     * Last of the flag setters. A further kind of member follows the same pattern: a boolean field
     * with a matching getIs/setIs pair.
     */
    public void setIsTelephoneNumberAllowed(boolean isTelephoneNumberAllowed) {
        this.isTelephoneNumberAllowed = isTelephoneNumberAllowed;
    }
}
