/*
 * Shared helpers for inventory managers that work with physical devices, ports, connectors,
 * equipment and device interfaces. The validators test an entity in a fixed order (null, deleted,
 * transient, empty id). They log a validation message for the first failure found and return
 * false, otherwise true. The unmapping helpers clear both sides of the link between a device
 * interface and its mapped ports or connectors, and the batch helpers unmap each entity and then
 * persist it through updateEntity. Other helpers test lifecycle and mapping state, detect a
 * business interaction context, find a parent equipment and pick the topmost logical device above
 * a given one.
 */
package oracle.communications.inventory.api.resource;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;

public abstract class LogicalPhysicalResourceBase extends BaseInvManager {
    /**
     * One logger shared by every subclass; each validator reports its failure through it as a
     * message key plus a parameter array.
     */
    protected static Log log = LogFactory.getLog();

    /**
     * Returns true only when the device is non-null, not deleted, not transient and has a
     * non-empty id. The null test comes first because every later check dereferences the device,
     * and only the first failing check is logged.
     */
    protected boolean validatePhysicalDeviceExists(PhysicalDevice phDevice) throws ValidationException {
        if (phDevice == null) {
            log.validationError("equipment.isNull", new Object[] { "Physical Device" });
            return false;
        }
        if (phDevice.isDeleted()) {
            log.validationException("resource.deleted", new DeletedObjectException(), new Object[] { "Physical Device" });
            return false;
        }
        if (phDevice.isTransient()) {
            // Unlike the deleted case, the id is passed as a second message parameter so the
            // message can name the transient object.
            log.validationException("resource.transient", new TransientObjectException(), new Object[] {
                    "Physical Device", phDevice.getId() });
            return false;
        }
        if (Utils.isEmpty(phDevice.getId())) {
            log.validationError("equipment.idRequired", new Object[] { "Physical Device" });
            return false;
        }

        return true;
    }

    /**
     * Same null, deleted, transient, empty-id sequence as the physical device check, with
     * "Physical Port" as the message parameter.
     */
    protected boolean validatePhysicalPortExists(PhysicalPort pp) throws ValidationException {
        if (pp == null) {
            log.validationError("equipment.isNull", new Object[] { "Physical Port" });
            return false;
        }
        if (pp.isDeleted()) {
            log.validationException("resource.deleted", new DeletedObjectException(), new Object[] { "Physical Port" });
            return false;
        }
        if (pp.isTransient()) {
            log.validationException("resource.transient", new TransientObjectException(), new Object[] { "Physical Port",
                    pp.getId() });
            return false;
        }
        if (Utils.isEmpty(pp.getId())) {
            log.validationError("equipment.idRequired", new Object[] { "Physical Port" });
            return false;
        }

        return true;
    }

    /**
     * Same check sequence again, with "Physical Connector" as the message parameter.
     */
    protected boolean validatePhysicalConnectorExists(PhysicalConnector pc) throws ValidationException {
        if (pc == null) {
            log.validationError("equipment.isNull", new Object[] { "Physical Connector" });
            return false;
        }
        if (pc.isDeleted()) {
            log.validationException("resource.deleted", new DeletedObjectException(), new Object[] { "Physical Connector" });
            return false;
        }
        if (pc.isTransient()) {
            log.validationException("resource.transient", new TransientObjectException(), new Object[] { "Physical Connector",
                    pc.getId() });
            return false;
        }
        if (Utils.isEmpty(pc.getId())) {
            log.validationError("equipment.idRequired", new Object[] { "Physical Connector" });
            return false;
        }

        return true;
    }

    /**
     * Works for any port or connector through their common type. The null message names the
     * interface class, while the empty-id message passes the runtime class of the object instead.
     */
    protected boolean validateDeviceInterfaceMappableExists(DeviceInterfaceMappable dim) throws ValidationException {
        if (dim == null) {
            log.validationError("equipment.isNull", new Object[] { DeviceInterfaceMappable.class.getName() });
            return false;
        }
        if (dim.isDeleted()) {
            log.validationException("resource.deleted", new DeletedObjectException(),
                    new Object[] { "DeviceInterfaceMappable" });
            return false;
        }
        if (dim.isTransient()) {
            log.validationException("resource.transient", new TransientObjectException(), new Object[] {
                    "DeviceInterfaceMappable", dim.getId() });
            return false;
        }
        if (Utils.isEmpty(dim.getId())) {
            log.validationError("equipment.idRequired", new Object[] { dim.getClass() });
            return false;
        }

        return true;
    }

    /**
     * Unlike the other validators there is no transient check, so a transient equipment that
     * already has an id passes.
     */
    protected boolean validateEquipmentExists(Equipment eq) throws ValidationException {
        if (eq == null) {
            log.validationError("equipment.isNull", new Object[] { "Equipment" });
            return false;
        }
        if (eq.isDeleted()) {
            log.validationException("resource.deleted", new DeletedObjectException(), new Object[] { "Equipment" });
            return false;
        }
        if (Utils.isEmpty(eq.getId())) {
            log.validationError("equipment.idRequired", new Object[] { "Equipment" });
            return false;
        }

        return true;
    }

    /**
     * Detaches a device interface from everything. Each mapped port and connector has its back
     * reference cleared before the interface's own list is set to null, then the mapped physical
     * device and supporting equipment are cleared as well. Both getters must return non-null
     * collections, because the ArrayList copy constructor throws on null.
     */
    protected void unmapDeviceInterface(DeviceInterface di) {
        // The loops run over snapshots, not the interface's live collections, so clearing back
        // references cannot disturb the iteration.
        List<PhysicalPort> ports = new ArrayList<PhysicalPort>(di.getMappedPhysicalPorts());
        List<PhysicalConnector> connectors = new ArrayList<PhysicalConnector>(di.getMappedPhysicalConnectors());
        if (ports != null && !Utils.isEmpty(ports)) {
            for (PhysicalPort pp : ports) {
                pp.setMappedDeviceInterface(null);
            }
            di.setMappedPhysicalPorts(null);
        }
        if (connectors != null && !Utils.isEmpty(connectors)) {
            for (PhysicalConnector pc : connectors) {
                pc.setMappedDeviceInterface(null);
            }
            di.setMappedPhysicalConnectors(null);
        }
        di.setMappedPhysicalDevice(null);
        di.setSupportingEquipment(null);
    }

    /**
     * Detaches one port or connector; null input is ignored. If it has a mapped interface, that
     * interface loses its physical device and gets back a copy of its port or connector list
     * without this object. Finally the object's own reference is cleared.
     */
    protected void unmapDeviceInterface(DeviceInterfaceMappable dim) {
        if (dim != null) {
            if (dim.getMappedDeviceInterface() != null) {
                dim.getMappedDeviceInterface().setMappedPhysicalDevice(null);
                // remove this port/connector from the device interface's mappings
                List<PhysicalPort> ports = new ArrayList<PhysicalPort>(dim.getMappedDeviceInterface().getMappedPhysicalPorts());
                List<PhysicalConnector> connectors = new ArrayList<PhysicalConnector>(dim.getMappedDeviceInterface()
                        .getMappedPhysicalConnectors());
                // Only the list matching the runtime type is rewritten; any other mappable type
                // leaves both lists as they are but still has its own reference cleared below.
                if (dim instanceof PhysicalPort) {
                    if (ports != null && !Utils.isEmpty(ports)) {
                        ports.remove(dim);
                        dim.getMappedDeviceInterface().setMappedPhysicalPorts(ports);
                    }
                } else if (dim instanceof PhysicalConnector) {
                    if (connectors != null && !Utils.isEmpty(connectors)) {
                        connectors.remove(dim);
                        dim.getMappedDeviceInterface().setMappedPhysicalConnectors(connectors);
                    }
                }
            }
            // This must run after the list removal, which reaches the interface through this very
            // reference.
            dim.setMappedDeviceInterface(null);
        }
    }

    /**
     * Returns the equipment one level up, or null when the child has neither a parent relation nor
     * holder relations. A direct parent relation wins, and its own getParentEquipment gives the
     * result; otherwise the first holder relation's holder supplies its equipment. childEq must be
     * non-null.
     */
    protected Equipment getParentEquipment(Equipment childEq) {
        Equipment parentEq = null;
        if (childEq.getParentEquipment() != null) {
            parentEq = childEq.getParentEquipment().getParentEquipment();
        } else if (!Utils.isEmpty(childEq.getParentEquipmentHolders())) {
            // With several holder relations, only the one the iterator returns first is used.
            EquipmentHolder eqh = childEq.getParentEquipmentHolders().iterator().next()
                    .getEquipmentHolder();
            parentEq = eqh.getEquipment();
        }

        return parentEq;
    }

    /**
     * Unmaps and then persists each port or connector, iterating the passed collection directly,
     * whereas the two methods below iterate a copy.
     */
    protected void processUnmapPhysicalPortsAndConnectors(Collection<? extends DeviceInterfaceMappable> dimList) {
        for (DeviceInterfaceMappable dim : dimList) {
            unmapDeviceInterface(dim);
            updateEntity(dim);
        }
    }

    protected void processUnmapDeviceInterfaces(Collection<DeviceInterface> diList) {
        // Iterating a copy keeps the loop intact even if unmapping or persisting changes the
        // passed collection.
        diList = new ArrayList<DeviceInterface>(diList);
        for (DeviceInterface di : diList) {
            unmapDeviceInterface(di);
            updateEntity(di);
        }
    }

    protected void processUnmapDeviceInterfaceMappables(Collection<DeviceInterfaceMappable> dimList) {
        dimList = new ArrayList<DeviceInterfaceMappable>(dimList);
        for (DeviceInterfaceMappable dim : dimList) {
            unmapDeviceInterface(dim);
            updateEntity(dim);
        }
    }

    /**
     * Logs msg with param and the repeated id each time an id has already been seen, and returns
     * false if any id repeats. Null entries and empty ids are skipped, and an empty list is valid.
     * Example: ids A, B, A, A give two messages, both for A, and false.
     */
    protected boolean validateDuplicateIds(Collection<? extends Resource> resList, String msg, String param)
            throws ValidationException {
        boolean valid = true;

        if (Utils.isEmpty(resList)) {
            return true;
        }

        HashSet<String> idSet = new HashSet<String>();
        for (Resource res : resList) {
            if (res != null && !Utils.isEmpty(res.getId())) {
                // HashSet.add returns false when the id is already in the set, which marks a
                // duplicate.
                if (!idSet.add(res.getId())) {
                    log.validationError(msg, new Object[] { param, res.getId() });
                    valid = false;
                }
            }
        }
        return valid;
    }

    /**
     * Looks only at the single mapped connector and port; either being non-null counts as mapped.
     */
    protected boolean isMapped(DeviceInterface di) {
        if (di.getMappedPhysicalConnector() != null) {
            return true;
        }
        if (di.getMappedPhysicalPort() != null) {
            return true;
        }

        return false;
    }

    protected boolean isMapped(DeviceInterfaceMappable dim) {
        if (dim.getMappedDeviceInterface() != null) {
            return true;
        }

        return false;
    }

    /**
     * Asks the logical device manager for the devices above ld. With none, ld is its own node
     * resource; otherwise the last entry is the top. Example: [parent, grandparent] returns
     * grandparent.
     */
    protected LogicalDevice processGetNodeResource(LogicalDevice ld) throws ValidationException {
        List<LogicalDevice> ldUpList = getLogicalDeviceManager().getLogicalDevicesUp(ld);
        if (Utils.isEmpty(ldUpList)) {
            return ld;
        } else {// The node resource will be the 'last' while going up
            return ldUpList.get(ldUpList.size() - 1);
        }
    }

    /**
     * True only for a CREATE activity whose state is QUEUED or PLANNED; any other activity or
     * state gives false.
     */
    protected boolean isBeingCreated(LifeCycleManaged lcm) {
        if (lcm.getActivity() == Activity.CREATE
                && (lcm.getObjectState() == ObjectState.QUEUED || lcm.getObjectState() == ObjectState.PLANNED)) {
            return true;
        }
        return false;
    }

    /**
     * Same test as isBeingCreated, for the UPDATE activity.
     */
    protected boolean isBeingUpdated(LifeCycleManaged lcm) {

        if (lcm.getActivity() == Activity.UPDATE
                && (lcm.getObjectState() == ObjectState.QUEUED || lcm.getObjectState() == ObjectState.PLANNED)) {
            return true;
        }
        return false;
    }

    @Override
    protected boolean isBeingDeleted(LifeCycleManaged lcm) {
        if (lcm.getActivity() == Activity.DELETE
                && (lcm.getObjectState() == ObjectState.QUEUED || lcm.getObjectState() == ObjectState.PLANNED)) {
            return true;
        }
        return false;
    }

    /**
     * When the user environment holds a current business interaction, logs the removeMappings
     * message naming displayInfo and returns true; otherwise returns false without logging.
     */
    protected boolean inBiContext(String displayInfo) throws ValidationException {
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (bi != null) {
            log.validationError("logicalDevice.removeMappings", new Object[] { displayInfo });
            return true;
        }
        return false;
    }

}
