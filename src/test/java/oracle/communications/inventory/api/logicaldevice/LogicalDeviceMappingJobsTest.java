/*
 * Integration tests for the logical device manager against persisted data. They cover mapping a
 * logical device to physical devices and unmapping one, deleting device interfaces along with
 * their sub-interfaces, and mapping interfaces to the connectors of a mapped physical device. Each
 * test builds specifications and entities, calls commitAndBegin after each step that changes data,
 * and rereads entities through the finder so that assertions see stored state. After most manager
 * calls, assertNoErrors checks that the call succeeded. The failure cases check that mapping an
 * item a second time is rejected, either by an error message in the feedback provider or by a
 * ValidationException.
 */
package oracle.communications.inventory.api.logicaldevice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.common.DeviceInterfaceMappable;
import oracle.communications.inventory.api.entity.common.LogicalMappingObject;
import oracle.communications.inventory.api.entity.common.PhysicalMappingObject;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** Logical devices mapped to physical devices, interfaces to connectors, interfaces deleted. */
class LogicalDeviceMappingJobsTest extends JobTestSupport {

    /**
     * Every test uses this one manager to create devices and interfaces and to map, unmap and
     * query them.
     */
    private final LogicalDeviceManager manager = PersistenceHelper.makeLogicalDeviceManager();

    /**
     * Uses the id as the name too and creates the device through a one-element list. It returns
     * the object that createLogicalDevice hands back, not the argument, so later calls work on the
     * created entity.
     */
    private LogicalDevice createDevice(String id, LogicalDeviceSpecification spec) throws Exception {
        LogicalDevice device = manager.makeLogicalDevice();
        device.setId(id);
        device.setName(id);
        device.setSpecification(spec);
        List<LogicalDevice> created = manager.createLogicalDevice(List.of(device));
        assertNoErrors();
        return created.get(0);
    }

    /**
     * Default lookup for the device that the first test creates.
     */
    private static LogicalDevice stored() {
        return stored("LDP-LD");
    }

    /**
     * Takes the first match from the finder. iterator().next() throws NoSuchElementException when
     * no stored device has this id.
     */
    private static LogicalDevice stored(String id) {
        return PersistenceHelper.makeFinder().findById(LogicalDevice.class, id).iterator().next();
    }

    @Test
    void mapsALogicalDeviceToPhysicalDevicesAndUnmapsOne() throws Exception {
        LogicalDevice device = createDevice("LDP-LD", createSpecification(LogicalDeviceSpecification.class, "LDP device"));
        EquipmentManager equipment = PersistenceHelper.makeEquipmentManager();
        PhysicalDeviceSpecification spec = createSpecification(PhysicalDeviceSpecification.class, "LDP physical");
        List<PhysicalDevice> physicals = new ArrayList<PhysicalDevice>();
        // Both physical devices share one specification, so they differ only by id and name.
        for (String id : new String[]{"LDP-PD1", "LDP-PD2"}) {
            PhysicalDevice physical = equipment.makePhysicalDevice();
            physical.setId(id);
            physical.setName(id);
            physical.setSpecification(spec);
            physicals.add(physical);
        }
        // Reassigns the list to the created devices so the association below uses persisted
        // entities.
        physicals = equipment.createPhysicalDevices(physicals);
        assertNoErrors();
        // Commits the devices before they are associated, and again after associating so the
        // mapping can be read back.
        commitAndBegin();
        manager.associateLogicalDevice(device, physicals);
        assertNoErrors();
        commitAndBegin();
        // Rereads the logical device after the commit so the mapping query runs on stored state.
        device = stored();
        List<PhysicalDevice> mapped = manager.getMappedPhysicalDevices(device);
        // The ids are sorted first, so the check does not depend on the order the manager returns.
        assertEquals(List.of("LDP-PD1", "LDP-PD2"), mapped.stream().map(PhysicalDevice::getId).sorted().toList());
        // Either mapped physical device leads back to the same logical device, so the second one
        // is enough to check the reverse lookup.
        assertEquals("LDP-LD", manager.getMappedLogicalDevice(mapped.get(1)).getId());
        // Picks LDP-PD1 by id rather than by position, since the list order was not relied on
        // above.
        PhysicalDevice first = mapped.stream().filter(pd -> pd.getId().equals("LDP-PD1")).findFirst().get();
        manager.unassociateLogicalDevice(device, List.of(first));
        assertNoErrors();
        commitAndBegin();
        device = stored();
        assertEquals(List.of("LDP-PD2"), manager.getMappedPhysicalDevices(device).stream().map(PhysicalDevice::getId).toList());
        // The reference to LDP-PD1 comes from before the commit, so it is passed through connect()
        // before the reverse lookup, which must now find no logical device.
        assertNull(manager.getMappedLogicalDevice((PhysicalDevice) first.connect()));
        // Clears collected feedback so the check below sees only errors from the next call.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // A physical device mapped already is not mapped again.
        manager.associateLogicalDevice(device, manager.getMappedPhysicalDevices(device));
        // Associating LDP-PD2 again reports an error whose text names that device.
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("LDP-PD2"));
    }

    @Test
    void deletesDeviceInterfacesWithTheirSubInterfaces() throws Exception {
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "LDP di device");
        DeviceInterfaceSpecification portSpec = createSpecification(DeviceInterfaceSpecification.class, "LDP di port");
        // Relating the device spec to the port spec allows ports on the device, and the vlan spec
        // related below allows sub-interfaces on a port.
        LogicalDeviceManagerJobsTest.relate(deviceSpec, portSpec, 10);
        DeviceInterfaceSpecification vlanSpec = createSpecification(DeviceInterfaceSpecification.class, "LDP di vlan");
        LogicalDeviceManagerJobsTest.relate(portSpec, vlanSpec, 10);
        // Commits the specifications and their relations before they are reread and used to create
        // entities.
        commitAndBegin();
        LogicalDevice device = createDevice("LDP-DI", LogicalDeviceManagerJobsTest.reread(deviceSpec));
        List<DeviceInterface> ports = new ArrayList<DeviceInterface>();
        for (String id : new String[]{"LDP-DI/1", "LDP-DI/2", "LDP-DI/3"}) {
            DeviceInterface port = manager.makeDeviceInterface();
            port.setId(id);
            port.setName(id);
            port.setSpecification(LogicalDeviceManagerJobsTest.reread(portSpec));
            ports.add(port);
        }
        // Passes a fresh copy of the list and keeps the created interfaces it returns.
        ports = manager.createDeviceInterface(device, new ArrayList<DeviceInterface>(ports));
        DeviceInterface sub = manager.makeDeviceInterface();
        sub.setId("LDP-DI/3.1");
        sub.setName("LDP-DI/3.1");
        sub.setSpecification(LogicalDeviceManagerJobsTest.reread(vlanSpec));
        // The sub-interface LDP-DI/3.1 is placed under the third port, LDP-DI/3, which outlives
        // the first deletion.
        manager.createSubInterface(ports.get(2), new ArrayList<DeviceInterface>(List.of(sub)));
        assertNoErrors();
        commitAndBegin();
        // The ports come from an earlier transaction, so each goes through connect() before the
        // delete.
        manager.deleteDeviceInterface(List.of((DeviceInterface) ports.get(0).connect(), (DeviceInterface) ports.get(1).connect()));
        assertNoErrors();
        commitAndBegin();
        LogicalDevice stored = PersistenceHelper.makeFinder().findById(LogicalDevice.class, "LDP-DI").iterator().next();
        // The device's interface list holds the sub-interface as well, so deleting two of three
        // ports leaves two entries: LDP-DI/3 and LDP-DI/3.1.
        assertEquals(List.of("LDP-DI/3", "LDP-DI/3.1"), stored.getDeviceInterfaces().stream().map(DeviceInterface::getId).sorted().toList());
        // Deletes only the parent port; the check below shows that its sub-interface is removed
        // too.
        manager.deleteDeviceInterface(List.of(stored.getDeviceInterfaces().stream().filter(d -> d.getId().equals("LDP-DI/3")).findFirst().get()));
        assertNoErrors();
        commitAndBegin();
        // Its sub-interface goes with it.
        stored = PersistenceHelper.makeFinder().findById(LogicalDevice.class, "LDP-DI").iterator().next();
        assertTrue(stored.getDeviceInterfaces().isEmpty());
    }

    @Test
    void mapsInterfacesToTheConnectorsOfTheMappedDeviceAndUnmapsThem() throws Exception {
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "LDP con device");
        DeviceInterfaceSpecification interfaceSpec = createSpecification(DeviceInterfaceSpecification.class, "LDP con interface");
        PhysicalDeviceSpecification physicalSpec = createSpecification(PhysicalDeviceSpecification.class, "LDP con physical");
        PhysicalConnectorSpecification connectorSpec = createSpecification(PhysicalConnectorSpecification.class, "LDP con connector");
        LogicalDeviceManagerJobsTest.relate(deviceSpec, interfaceSpec, 10);
        // Relating the physical spec to the connector spec allows connectors on the physical
        // device.
        LogicalDeviceManagerJobsTest.relate(physicalSpec, connectorSpec, 10);
        commitAndBegin();
        LogicalDevice device = createDevice("LDP-CON", LogicalDeviceManagerJobsTest.reread(deviceSpec));
        List<DeviceInterface> interfaces = new ArrayList<DeviceInterface>();
        for (String id : new String[]{"LDP-CON/1", "LDP-CON/2"}) {
            DeviceInterface di = manager.makeDeviceInterface();
            di.setId(id);
            di.setName(id);
            di.setSpecification(LogicalDeviceManagerJobsTest.reread(interfaceSpec));
            interfaces.add(di);
        }
        interfaces = manager.createDeviceInterface(device, new ArrayList<DeviceInterface>(interfaces));
        EquipmentManager equipment = PersistenceHelper.makeEquipmentManager();
        PhysicalDevice physical = equipment.makePhysicalDevice();
        physical.setId("LDP-CON-PD");
        physical.setName("LDP-CON-PD");
        physical.setSpecification(LogicalDeviceManagerJobsTest.reread(physicalSpec));
        physical = equipment.createPhysicalDevices(List.of(physical)).get(0);
        // The physical device is committed before connectors are created on it.
        commitAndBegin();
        List<PhysicalConnector> connectors = new ArrayList<PhysicalConnector>();
        for (String id : new String[]{"LDP-CON-PD/1", "LDP-CON-PD/2"}) {
            PhysicalConnector connector = equipment.makePhysicalConnector();
            connector.setId(id);
            connector.setName(id);
            connector.setSpecification(LogicalDeviceManagerJobsTest.reread(connectorSpec));
            connectors.add(connector);
        }
        equipment.createPhysicalConnectors(physical, connectors);
        assertNoErrors();
        commitAndBegin();
        // The logical device must be mapped to this physical device for the connectors below to be
        // offered as mapping candidates.
        manager.associateLogicalDevice(device, List.of(physical));
        assertNoErrors();
        commitAndBegin();
        physical = PersistenceHelper.makeFinder().findById(PhysicalDevice.class, "LDP-CON-PD").iterator().next();
        // Asks which connectors of the mapped physical device can take an interface; both created
        // connectors come back.
        List<PhysicalConnector> candidates = manager.getPhysicalConnectorMappingCandidates(new ArrayList<PhysicalMappingObject>(List.of(physical)));
        assertEquals(List.of("LDP-CON-PD/1", "LDP-CON-PD/2"), candidates.stream().map(PhysicalConnector::getId).sorted().toList());
        // Returns the interfaces of LDP-CON, two here, which are then mapped one to one onto the
        // two candidates.
        List<DeviceInterface> logical = manager.getLogicalDeviceMappings(List.of(stored("LDP-CON")));
        assertEquals(2, logical.size());
        manager.mapDeviceInterfacesToPhysicalConnectors(new ArrayList<LogicalMappingObject>(logical), new ArrayList<PhysicalMappingObject>(candidates));
        assertNoErrors();
        commitAndBegin();
        physical = PersistenceHelper.makeFinder().findById(PhysicalDevice.class, "LDP-CON-PD").iterator().next();
        // Reread after the commit, the physical device reports both mappings. The second of them
        // is reused below as an already mapped target.
        List<DeviceInterfaceMappable> mapped = manager.getPhysicalDeviceMappings(List.of(physical));
        assertEquals(2, mapped.size());
        // A connector mapped already is not mapped again.
        assertThrows(ValidationException.class, () -> manager.mapDeviceInterfacesToPhysicalConnectors(
                new ArrayList<LogicalMappingObject>(logical.subList(0, 1)), new ArrayList<PhysicalMappingObject>(List.of((PhysicalMappingObject) mapped.get(1)))));
        // Clears the feedback left by the rejected mapping so that assertNoErrors after the unmap
        // is not tripped by it.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Unmaps all mappings read back above. The physical device then reports none.
        manager.unmapPhysicalPortsAndConnectors(mapped);
        assertNoErrors();
        commitAndBegin();
        physical = PersistenceHelper.makeFinder().findById(PhysicalDevice.class, "LDP-CON-PD").iterator().next();
        assertTrue(manager.getPhysicalDeviceMappings(List.of(physical)).isEmpty());
    }
}
