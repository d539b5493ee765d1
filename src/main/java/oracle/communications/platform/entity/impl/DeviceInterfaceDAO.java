package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.DeviceInterface;

/**
 * The persistent class of a device interface, as the type registry gives it for DeviceInterface:
 * the entities are made, stored and recognised under this class name.
 */
@Entity
public class DeviceInterfaceDAO extends DeviceInterface {
}
