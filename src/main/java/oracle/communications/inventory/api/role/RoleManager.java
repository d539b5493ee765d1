package oracle.communications.inventory.api.role;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.CustomObjectRole;
import oracle.communications.inventory.api.entity.DeviceInterfaceRole;
import oracle.communications.inventory.api.entity.EquipmentRole;
import oracle.communications.inventory.api.entity.InvRoleCharacteristic;
import oracle.communications.inventory.api.entity.InvRoleSpecification;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.LogicalDeviceRole;
import oracle.communications.inventory.api.entity.NetworkEdgeRole;
import oracle.communications.inventory.api.entity.NetworkNodeRole;
import oracle.communications.inventory.api.entity.NetworkRole;
import oracle.communications.inventory.api.entity.PartyRole;
import oracle.communications.inventory.api.entity.PhysicalConnectorRole;
import oracle.communications.inventory.api.entity.PhysicalDeviceRole;
import oracle.communications.inventory.api.entity.PhysicalPortRole;
import oracle.communications.inventory.api.entity.PipeRole;
import oracle.communications.inventory.api.entity.PlaceRole;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.role.container.RoleEnabledData;

/**
 * This interface is used to create and work with Roles.
 */
public interface RoleManager extends Serializable, InventoryManager {
    /**
     * Make a PlaceRole object
     *
     * @return PlaceRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    PlaceRole makePlaceRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a PartyRole object
     *
     * @return PartyRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    PartyRole makePartyRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a EquipmentRole object
     *
     * @return EquipmentRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    EquipmentRole makeEquipmentRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a CustomObjectRole object
     *
     * @return CustomObjectRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    CustomObjectRole makeCustomObjectRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a PhysicalPortRole object
     *
     * @return PhysicalPortRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    PhysicalPortRole makePhysicalPortRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a PhysicalConnectorRole object
     *
     * @return PhysicalConnectorRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    PhysicalConnectorRole makePhysicalConnectorRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a PhysicalDeviceRole object
     *
     * @return PhysicalDeviceRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    PhysicalDeviceRole makePhysicalDeviceRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a NetworkRole object
     *
     * @return NetworkRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    NetworkRole makeNetworkRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a LogicalDeviceRole object
     *
     * @return LogicalDeviceRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    LogicalDeviceRole makeLogicalDeviceRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a PipeRole object
     *
     * @return PipeRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    PipeRole makePipeRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a DeviceInterfaceRole object
     *
     * @return DeviceInterfaceRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    DeviceInterfaceRole makeDeviceInterfaceRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a NetworkNodeRole object
     *
     * @return NetworkNodeRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    NetworkNodeRole makeNetworkNodeRole() throws InstantiationException, IllegalAccessException;

    /**
     * Make a NetworkEdgeRole object
     *
     * @return NetworkEdgeRole
     * @throws InstantiationException Exception 
     * @throws IllegalAccessException Exception
     */
    NetworkEdgeRole makeNetworkEdgeRole() throws InstantiationException, IllegalAccessException;

    /**
     * Creates a new transient InvRoleSpecification
     * @return Transient InvRoleSpecification  
     * @throws ValidationException error.
     */
    InvRoleSpecification makeRoleSpecification() throws ValidationException;

    /**
     * Creates a new transient InvRoleCharacteristic
     * @return Transient InvRoleCharacteristic
     * @throws ValidationException error.
     */
    InvRoleCharacteristic makeInvRoleCharacteristic() throws ValidationException;

    /**
     * Return a list of all InvRoleSpecifications
     * @return List of InvRoleSpecification
     * @throws ValidationException error.
     */
    List<InvRoleSpecification> getAllRoleSpecs() throws ValidationException;

    /**
     * Returns a List of RoleEnabledData containers that represent the possible
     * other side of a role.
     * @param roleSpec A Role we are looking for.
     * @return List of RoleEnabledData 
     * @throws ValidationException error.
     */
    List<RoleEnabledData> getRoleEnabledData(InvRoleSpecification roleSpec) throws ValidationException;

    /**
     * Create a collection of inventory roles on a RoleEnabled
     * 
     * @param re Role enabled object.
     * @param roles Collection of InventoryRoles.
     * @return re Role enabled object.
     * @throws ValidationException error.
     */
    RoleEnabled createInventoryRole(RoleEnabled re, Collection<InventoryRole> roles)
            throws ValidationException;

    /**
     * Create a collection of inventory roles on a RoleEnabled.
     * 
     * @param roles Collection of InventoryRoles.
     * @return List of InventoryRole.
     * @throws ValidationException error.
     */
    List<InventoryRole> createInventoryRole(Collection<InventoryRole> roles) throws ValidationException;

    /**
     * Makes a transient instance of an InventoryRole for the given RoleEnabled.
     * 
     * @param re Role enabled object.
     * @return InventoryRole
     * @throws Exception Error
     */
    InventoryRole makeInventoryRole(RoleEnabled re) throws Exception;

    /**
     * Update a collection of inventory roles on a RoleEnabled
     * 
     * @param roles Collection of InventoryRoles.
     * @return List of InventoryRole.
     */
    List<InventoryRole> updateInventoryRole(Collection<InventoryRole> roles);

    /**
     * Delete Inventory roles.
     * 
     * @param roles Collection of InventoryRoles.
     * @throws ValidationException error.
     */
    void deleteInventoryRoles(Collection<InventoryRole> roles) throws ValidationException;

    /**
     * Return a list of InvRoleSpecifications that have the same
     * RoleEnabled type.
     * @param roleEnabledClass a class extending RoleEnabled
     * @return List of InvRoleSpecification
     * @throws ValidationException error.
     */
    List<InvRoleSpecification> getRoleSpecsForRoleEnabled(Class roleEnabledClass) throws ValidationException;

    /**
     * Return a list of InvRoleSpecifications that have the same
     * RoleEnabled type.
     * @param re any object extending RoleEnabled
     * @return List of InvRoleSpecification
     * @throws ValidationException error.
     */
    List<InvRoleSpecification> getRoleSpecsForRoleEnabled(RoleEnabled re) throws ValidationException;

    /**
     * Look up Inventory Roles by the given search criteria
     * @param invRoleSearchCriteria search criteria.
     * @return List of InventoryRole
     * @throws ValidationException error.
     */
    List<InventoryRole> findInventoryRoles(InventoryRoleSearchCriteria invRoleSearchCriteria)
            throws ValidationException;

    /**
     * Returns an instance of InventoryRoleSearchCriteria.
     * @return An instance of InventoryRoleSearchCriteria
     */
    InventoryRoleSearchCriteria makeInventoryRoleSearchCriteria();
}
