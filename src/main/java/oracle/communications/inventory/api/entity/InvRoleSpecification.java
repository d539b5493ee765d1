/*
 * Holds a role type, stored by enum name, and thirteen independent boolean flags, each with a
 * plain getter and setter. Nothing here checks that the role type and the flags agree, or that at
 * least one flag is set. A new instance has every flag false and no role type.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * The specification of inventory roles. Its role type tells a target role from others, and one
 * flag per kind of role ("is" followed by the simple name of the role class, as RoleManagerImpl
 * names the column) tells which role-enabled entities may play it.
 */
@Entity
public class InvRoleSpecification extends Specification {

    /**
     * Stored as the constant's name, so reordering RoleType constants is harmless. Renaming a
     * constant would leave existing rows with names that no longer map to any constant.
     */
    @Enumerated(EnumType.STRING)
    private RoleType roleType;

    /**
     * The getters are named getIs... rather than is..., which gives bean properties such as
     * isCustomObjectRole, the same names as the fields.
     */
    private boolean isCustomObjectRole;

    private boolean isDeviceInterfaceRole;

    private boolean isEquipmentRole;

    private boolean isLogicalDeviceRole;

    private boolean isNetworkEdgeRole;

    private boolean isNetworkNodeRole;

    private boolean isNetworkRole;

    private boolean isPartyRole;

    private boolean isPhysicalConnectorRole;

    private boolean isPhysicalDeviceRole;

    private boolean isPhysicalPortRole;

    private boolean isPipeRole;

    private boolean isPlaceRole;

    /**
     * Returns null until a type is set.
     */
    public RoleType getRoleType() {
        return roleType;
    }

    /**
     * Null is accepted and clears the type.
     */
    public void setRoleType(RoleType roleType) {
        this.roleType = roleType;
    }

    /**
     * Returns the primitive, so a flag that was never set reads false rather than null.
     */
    public boolean getIsCustomObjectRole() {
        return isCustomObjectRole;
    }

    public void setIsCustomObjectRole(boolean isCustomObjectRole) {
        this.isCustomObjectRole = isCustomObjectRole;
    }

    public boolean getIsDeviceInterfaceRole() {
        return isDeviceInterfaceRole;
    }

    public void setIsDeviceInterfaceRole(boolean isDeviceInterfaceRole) {
        this.isDeviceInterfaceRole = isDeviceInterfaceRole;
    }

    public boolean getIsEquipmentRole() {
        return isEquipmentRole;
    }

    public void setIsEquipmentRole(boolean isEquipmentRole) {
        this.isEquipmentRole = isEquipmentRole;
    }

    /**
     * Logical devices and physical devices each have their own flag, so a specification can allow
     * one kind without the other.
     */
    public boolean getIsLogicalDeviceRole() {
        return isLogicalDeviceRole;
    }

    public void setIsLogicalDeviceRole(boolean isLogicalDeviceRole) {
        this.isLogicalDeviceRole = isLogicalDeviceRole;
    }

    public boolean getIsNetworkEdgeRole() {
        return isNetworkEdgeRole;
    }

    public void setIsNetworkEdgeRole(boolean isNetworkEdgeRole) {
        this.isNetworkEdgeRole = isNetworkEdgeRole;
    }

    public boolean getIsNetworkNodeRole() {
        return isNetworkNodeRole;
    }

    public void setIsNetworkNodeRole(boolean isNetworkNodeRole) {
        this.isNetworkNodeRole = isNetworkNodeRole;
    }

    /**
     * The network flag is separate from the network node and network edge flags; setting it sets
     * neither of them.
     */
    public boolean getIsNetworkRole() {
        return isNetworkRole;
    }

    public void setIsNetworkRole(boolean isNetworkRole) {
        this.isNetworkRole = isNetworkRole;
    }

    public boolean getIsPartyRole() {
        return isPartyRole;
    }

    public void setIsPartyRole(boolean isPartyRole) {
        this.isPartyRole = isPartyRole;
    }

    public boolean getIsPhysicalConnectorRole() {
        return isPhysicalConnectorRole;
    }

    public void setIsPhysicalConnectorRole(boolean isPhysicalConnectorRole) {
        this.isPhysicalConnectorRole = isPhysicalConnectorRole;
    }

    /**
     * Physical device, port and connector each have their own flag. Allowing a device does not
     * allow its ports or connectors.
     */
    public boolean getIsPhysicalDeviceRole() {
        return isPhysicalDeviceRole;
    }

    public void setIsPhysicalDeviceRole(boolean isPhysicalDeviceRole) {
        this.isPhysicalDeviceRole = isPhysicalDeviceRole;
    }

    public boolean getIsPhysicalPortRole() {
        return isPhysicalPortRole;
    }

    public void setIsPhysicalPortRole(boolean isPhysicalPortRole) {
        this.isPhysicalPortRole = isPhysicalPortRole;
    }

    public boolean getIsPipeRole() {
        return isPipeRole;
    }

    public void setIsPipeRole(boolean isPipeRole) {
        this.isPipeRole = isPipeRole;
    }

    public boolean getIsPlaceRole() {
        return isPlaceRole;
    }

    /**
     * Last of the flag setters. A further kind of role follows the same pattern: a boolean field
     * with a matching getIs/setIs pair.
     */
    public void setIsPlaceRole(boolean isPlaceRole) {
        this.isPlaceRole = isPlaceRole;
    }
}
