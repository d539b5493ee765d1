/*
 * Runs the logical device manager as callers do. The tests cover device and flow interfaces under
 * specification relationships that limit how many children a parent may have, rate-code checks
 * before a cartridge deploy, and mapping interfaces to the ports of a mapped physical device. They
 * also cover creation under a business interaction, id-range search, delete, copy, clone,
 * activation, nesting, and bulk creation with generated ids and its topology message. Each test
 * creates specifications, relates them, commits and rereads them before devices use them. Failures
 * are read from the errors in FeedbackProviderImpl, sometimes by a fragment of their text.
 */
package oracle.communications.inventory.api.logicaldevice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Set;


import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.FlowInterfaceSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.LogicalMappingObject;
import oracle.communications.inventory.api.entity.common.PhysicalMappingObject;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.logicaldevice.container.DeviceInterfaceMapping;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.topology.utils.TopologyMessage;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import org.junit.jupiter.api.Test;

/** The jobs of the logical device manager, run as a caller runs them. */
class LogicalDeviceManagerJobsTest extends JobTestSupport {

    private final LogicalDeviceManager manager = PersistenceHelper.makeLogicalDeviceManager();

    /** Lets entities of the child specification be made under entities of the parent, at most max. */
    static void relate(Specification parent, Specification child, int max) throws Exception {
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setName(parent.getName() + "-" + child.getName());
        rel.setParent(parent);
        rel.setChild(child);
        // COMPOSITE type with a parents-to-child maximum. With max 1, a device of the parent
        // specification takes one interface of the child specification, and a second is refused.
        rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
        rel.setParentsToChildMax(max);
        // Setting the start one minute in the past makes the relationship valid already when the
        // test uses it.
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecificationRel(rel);
    }

    /** The specification as the current transaction reads it, with its relationships. */
    @SuppressWarnings("unchecked")
    static <S extends Specification> S reread(S spec) {
        // Looks the specification up again by its class and name, so the caller holds the copy
        // read in the current transaction. The unchecked cast assumes the same type comes back.
        return (S) PersistenceHelper.makeSpecManager().findSpecification(spec.getClass(), spec.getName());
    }

    /**
     * A logical device stored directly, without createLogicalDevice.
     */
    static LogicalDevice storeDevice(String id, LogicalDeviceSpecification spec) throws Exception {
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId(id);
        device.setName(id);
        device.setSpecification(spec);
        return PersistenceHelper.makePersistenceManager().createEntity(device);
    }

    private <I extends DeviceInterface> I interfaceOf(I deviceInterface, String id, Specification spec) {
        deviceInterface.setId(id);
        deviceInterface.setName(id);
        // A DeviceInterfaceSpecification is set directly. Any other specification is cast to
        // FlowInterfaceSpecification, and the interface must then be a FlowInterface or the cast
        // throws ClassCastException.
        if (spec instanceof DeviceInterfaceSpecification) {
            deviceInterface.setSpecification((DeviceInterfaceSpecification) spec);
        } else {
            ((FlowInterface) deviceInterface).setSpecification((FlowInterfaceSpecification) spec);
        }
        return deviceInterface;
    }

    private List<DeviceInterface> findByNamePrefix(String prefix) throws Exception {
        DeviceInterfaceSearchCriteria criteria = manager.makeDeviceInterfaceSearchCriteria();
        // By default the criteria leave flow interfaces out, as the lookup by device id in
        // findsDeviceAndFlowInterfaces shows. This helper includes them.
        criteria.setExcludeFlowInterfaces(false);
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue(prefix);
        // Names equal ids here, so the prefix "LDM-DI/1." matches the sub-interface "LDM-DI/1.10"
        // but not its parent "LDM-DI/1".
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setName(name);
        return manager.findDeviceInterface(criteria);
    }

    @Test
    void createsAndUpdatesDeviceInterfacesAndSubInterfaces() throws Exception {
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "LDM di device");
        DeviceInterfaceSpecification portSpec = createSpecification(DeviceInterfaceSpecification.class, "LDM di port");
        DeviceInterfaceSpecification vlanSpec = createSpecification(DeviceInterfaceSpecification.class, "LDM di vlan");
        // Builds a chain of specifications, device to port to vlan. Ports are allowed under the
        // device and vlans under a port.
        relate(deviceSpec, portSpec, 10);
        relate(portSpec, vlanSpec, 10);
        commitAndBegin();
        // Rereads the specifications after the commit so the ones used next carry the
        // relationships just created.
        deviceSpec = reread(deviceSpec);
        portSpec = reread(portSpec);
        vlanSpec = reread(vlanSpec);
        LogicalDevice device = storeDevice("LDM-DI", deviceSpec);
        DeviceInterface first = manager.makeDeviceInterface();
        List<DeviceInterface> created = manager.createDeviceInterface(device, new ArrayList<DeviceInterface>(
                List.of(interfaceOf(first, "LDM-DI/1", portSpec), interfaceOf(manager.makeDeviceInterface(), "LDM-DI/2", portSpec))));
        // The vlan interface is created under the first port, not under the device. Its parent
        // interface and its node resource are checked after the commit.
        manager.createSubInterface(first, new ArrayList<DeviceInterface>(List.of(interfaceOf(manager.makeDeviceInterface(), "LDM-DI/1.10", vlanSpec))));
        assertNoErrors();
        assertEquals(2, created.size());
        commitAndBegin();
        DeviceInterface sub = findByNamePrefix("LDM-DI/1.").get(0);
        assertEquals("LDM-DI/1", sub.getParentInterface().getId());
        // getNodeResource reaches the device two levels up from the sub-interface.
        assertEquals("LDM-DI", manager.getNodeResource(sub).getId());
        sub.setDescription("vlan 10");
        manager.updateDeviceInterface(List.of(sub));
        assertNoErrors();
        commitAndBegin();
        assertEquals("vlan 10", findByNamePrefix("LDM-DI/1.").get(0).getDescription());
    }

    @Test
    void refusesInterfacesOfAnUnrelatedSpecificationOrBeyondTheMaximum() throws Exception {
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "LDM max device");
        DeviceInterfaceSpecification portSpec = createSpecification(DeviceInterfaceSpecification.class, "LDM max port");
        DeviceInterfaceSpecification otherSpec = createSpecification(DeviceInterfaceSpecification.class, "LDM max other");
        // A maximum of 1 lets the device hold a single port interface.
        relate(deviceSpec, portSpec, 1);
        commitAndBegin();
        deviceSpec = reread(deviceSpec);
        portSpec = reread(portSpec);
        otherSpec = reread(otherSpec);
        LogicalDevice device = storeDevice("LDM-MAX", deviceSpec);
        // otherSpec has no relationship to the device specification, so the error text must
        // contain "spec not related".
        manager.createDeviceInterface(device, new ArrayList<DeviceInterface>(List.of(interfaceOf(manager.makeDeviceInterface(), "LDM-MAX/0", otherSpec))));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("spec not related"));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Two ports exceed the maximum of 1. The check after this shows that neither was stored,
        // nor the earlier refused LDM-MAX/0.
        manager.createDeviceInterface(device, new ArrayList<DeviceInterface>(List.of(interfaceOf(manager.makeDeviceInterface(), "LDM-MAX/1", portSpec),
                interfaceOf(manager.makeDeviceInterface(), "LDM-MAX/2", portSpec))));
        assertTrue(FeedbackProviderImpl.hasErrors());
        assertTrue(findByNamePrefix("LDM-MAX/").isEmpty());
    }

    @Test
    void findsDeviceAndFlowInterfaces() throws Exception {
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "LDM find device");
        DeviceInterfaceSpecification portSpec = createSpecification(DeviceInterfaceSpecification.class, "LDM find port");
        FlowInterfaceSpecification flowSpec = createSpecification(FlowInterfaceSpecification.class, "LDM find flow");
        relate(deviceSpec, portSpec, 10);
        relate(deviceSpec, flowSpec, 10);
        commitAndBegin();
        deviceSpec = reread(deviceSpec);
        portSpec = reread(portSpec);
        flowSpec = reread(flowSpec);
        LogicalDevice device = storeDevice("LDM-FIND", deviceSpec);
        manager.createDeviceInterface(device, new ArrayList<DeviceInterface>(List.of(interfaceOf(manager.makeDeviceInterface(), "LDM-FIND/1", portSpec),
                interfaceOf(manager.makeFlowInterface(), "LDM-FIND/flow", flowSpec))));
        assertNoErrors();
        commitAndBegin();
        DeviceInterfaceSearchCriteria byDevice = manager.makeDeviceInterfaceSearchCriteria();
        CriteriaItem deviceId = byDevice.makeCriteriaItem();
        deviceId.setValue("LDM-FIND");
        deviceId.setOperator(CriteriaOperator.EQUALS);
        byDevice.setLogicalDeviceId(deviceId);
        // With flow interfaces excluded by default, the first result is the port interface.
        assertEquals("LDM-FIND/1", manager.findDeviceInterface(byDevice).get(0).getId());
        byDevice.setExcludeFlowInterfaces(false);
        // Once flow interfaces are included, the same criteria find both interfaces of the device.
        assertEquals(2, manager.findDeviceInterface(byDevice).size());
        FlowInterfaceSearchCriteria flows = manager.makeFlowInterfaceSearchCriteria();
        CriteriaItem name = flows.makeCriteriaItem();
        name.setValue("LDM-FIND/");
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        flows.setName(name);
        List<FlowInterface> found = manager.findFlowInterface(flows);
        assertEquals(1, found.size());
        assertEquals("LDM-FIND/flow", found.get(0).getId());
    }

    @Test
    void updatesAndDeletesFlowInterfaces() throws Exception {
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "LDM flow device");
        DeviceInterfaceSpecification portSpec = createSpecification(DeviceInterfaceSpecification.class, "LDM flow port");
        FlowInterfaceSpecification flowSpec = createSpecification(FlowInterfaceSpecification.class, "LDM flow flow");
        relate(deviceSpec, portSpec, 10);
        // The flow specification is related to the port specification, so the flow interfaces are
        // created as sub-interfaces of the port.
        relate(portSpec, flowSpec, 10);
        commitAndBegin();
        DeviceInterface port = interfaceOf(manager.makeDeviceInterface(), "LDM-FLOW/1", reread(portSpec));
        manager.createDeviceInterface(storeDevice("LDM-FLOW", reread(deviceSpec)), new ArrayList<DeviceInterface>(List.of(port)));
        manager.createSubInterface(port, new ArrayList<DeviceInterface>(List.of(
                interfaceOf(manager.makeFlowInterface(), "LDM-FLOW/1.1", reread(flowSpec)),
                interfaceOf(manager.makeFlowInterface(), "LDM-FLOW/1.2", reread(flowSpec)))));
        assertNoErrors();
        commitAndBegin();
        List<DeviceInterface> flows = findByNamePrefix("LDM-FLOW/1.");
        // Updating a flow interface without a bit rate is refused with "bit rate is required",
        // although creating these interfaces without one raised no error.
        manager.updateFlowInterface(List.of((FlowInterface) flows.get(0)));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("bit rate is required"));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Deletes only the second flow interface; LDM-FLOW/1.1 must remain.
        manager.deleteFlowInterface(List.of((FlowInterface) flows.get(1)));
        assertNoErrors();
        commitAndBegin();
        flows = findByNamePrefix("LDM-FLOW/1.");
        assertEquals(1, flows.size());
        assertEquals("LDM-FLOW/1.1", flows.get(0).getId());
    }

    @Test
    void refusesToDropTheRateCodeOfASpecificationInUse() throws Exception {
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "LDM rate device");
        DeviceInterfaceSpecification portSpec = createSpecification(DeviceInterfaceSpecification.class, "LDM rate port");
        relate(deviceSpec, portSpec, 10);
        commitAndBegin();
        manager.createDeviceInterface(storeDevice("LDM-RATE", reread(deviceSpec)),
                new ArrayList<DeviceInterface>(List.of(interfaceOf(manager.makeDeviceInterface(), "LDM-RATE/1", reread(portSpec)))));
        assertNoErrors();
        RateCode oc3 = PersistenceHelper.makeEntity(RateCode.class);
        oc3.setName("LDM OC3");
        // The rate code is stored and set on the port specification after an interface of that
        // specification already exists on a device.
        reread(portSpec).setRateCode(PersistenceHelper.makePersistenceManager().createEntity(oc3));
        commitAndBegin();
        DeviceInterfaceSpecification spec = reread(portSpec);
        // While the specification keeps its rate code the check passes. Once the rate code is
        // cleared, the check fails and the error names the rate code "LDM OC3".
        assertTrue(manager.validateCartridgeDeployForDevices(List.<Persistent>of(spec)));
        spec.setRateCode(null);
        assertFalse(manager.validateCartridgeDeployForDevices(List.<Persistent>of(spec)));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("LDM OC3"));
    }

    @Test
    void mapsInterfacesToThePortsOfTheMappedPhysicalDevice() throws Exception {
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "LDM map device");
        DeviceInterfaceSpecification interfaceSpec = createSpecification(DeviceInterfaceSpecification.class, "LDM map interface");
        PhysicalDeviceSpecification physicalSpec = createSpecification(PhysicalDeviceSpecification.class, "LDM map physical");
        PhysicalPortSpecification portSpec = createSpecification(PhysicalPortSpecification.class, "LDM map port");
        relate(deviceSpec, interfaceSpec, 10);
        relate(physicalSpec, portSpec, 10);
        commitAndBegin();
        LogicalDevice device = storeDevice("LDM-MAP", reread(deviceSpec));
        EquipmentManager equipmentManager = PersistenceHelper.makeEquipmentManager();
        PhysicalDevice physical = equipmentManager.makePhysicalDevice();
        physical.setId("LDM-MAP-PD");
        physical.setName("LDM-MAP-PD");
        physical.setSpecification(reread(physicalSpec));
        // Set directly, without associateLogicalDevice.
        physical.setMappedLogicalDevice(device);
        // The physical device is stored only after its mapped logical device is set, so the
        // mapping is saved with it.
        physical = PersistenceHelper.makePersistenceManager().createEntity(physical);
        commitAndBegin();
        manager.createDeviceInterface(device, new ArrayList<DeviceInterface>(List.of(
                interfaceOf(manager.makeDeviceInterface(), "LDM-MAP/1", reread(interfaceSpec)),
                interfaceOf(manager.makeDeviceInterface(), "LDM-MAP/2", reread(interfaceSpec)))));
        List<PhysicalPort> ports = new ArrayList<PhysicalPort>();
        for (String id : new String[]{"LDM-MAP-PD/1", "LDM-MAP-PD/2"}) {
            PhysicalPort port = equipmentManager.makePhysicalPort();
            port.setId(id);
            port.setName(id);
            port.setSpecification(reread(portSpec));
            ports.add(port);
        }
        equipmentManager.createPhysicalPorts(physical, ports);
        assertNoErrors();
        commitAndBegin();
        device = PersistenceHelper.makeFinder().findById(LogicalDevice.class, "LDM-MAP").iterator().next();
        // The mapping can be read from both sides: the logical device leads to the physical device
        // and back again.
        physical = manager.getMappedPhysicalDevices(device).get(0);
        assertEquals("LDM-MAP-PD", physical.getId());
        assertEquals(device, manager.getMappedLogicalDevice(physical));
        // Returns the device's two interfaces as candidates; the port candidates below are the two
        // ports of the physical device.
        List<DeviceInterface> interfaces = manager.getDeviceInterfaceMappingCandidates(new ArrayList<LogicalMappingObject>(List.of(device)));
        assertEquals(2, interfaces.size());
        List<PhysicalPort> candidates = manager.getPhysicalPortMappingCandidates(new ArrayList<PhysicalMappingObject>(List.of(physical)));
        assertEquals(2, candidates.size());
        // Pairs the first interface with the first port.
        DeviceInterfaceMapping mapping = new DeviceInterfaceMapping();
        mapping.setDeviceInterface(interfaces.get(0));
        mapping.setPortConnector(candidates.get(0));
        manager.mapDeviceInterfaces(List.of(mapping));
        assertNoErrors();
        commitAndBegin();
        // Rereads the interface after the commit, using its id as a name prefix.
        DeviceInterface mapped = findByNamePrefix(interfaces.get(0).getId()).get(0);
        assertEquals(List.of(candidates.get(0)), manager.getDIMappings(List.of(mapped)));
        assertEquals("LDM-MAP-PD", manager.getMappedPhysicalDevicesOfDI(mapped).get(0).getId());
        // Unmapping by interface leaves no mappings for it.
        manager.unmapDeviceInterfaces(List.of(mapped));
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getDIMappings(List.of(findByNamePrefix(interfaces.get(0).getId()).get(0))).isEmpty());
        DeviceInterface second = findByNamePrefix(interfaces.get(1).getId()).get(0);
        // The second mapping is made from lists of mapping objects: interface 2 with port 2.
        manager.mapDeviceInterfacesToPhysicalPorts(new ArrayList<LogicalMappingObject>(List.of(second)),
                new ArrayList<PhysicalMappingObject>(List.of(candidates.get(1))));
        assertNoErrors();
        commitAndBegin();
        physical = PersistenceHelper.makeFinder().findById(PhysicalDevice.class, "LDM-MAP-PD").iterator().next();
        // getPhysicalDeviceMappings, read from the physical device, must list the port that was
        // just mapped.
        assertEquals(List.of(candidates.get(1)), manager.getPhysicalDeviceMappings(List.of(physical)));
        // Unmapping from the port side must also clear the mapping as seen from the physical
        // device.
        manager.unmapDeviceInterfaceMappables(List.of(candidates.get(1)));
        assertNoErrors();
        commitAndBegin();
        physical = PersistenceHelper.makeFinder().findById(PhysicalDevice.class, "LDM-MAP-PD").iterator().next();
        assertTrue(manager.getPhysicalDeviceMappings(List.of(physical)).isEmpty());
    }

    @Test
    void createsALogicalDeviceUnderABusinessInteractionPendingInstall() throws Exception {
        BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = biManager.makeBusinessInteraction();
        bi.setId("LD BI");
        bi.setName("LD BI");
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, "LD BI spec"));
        bi.setEffDate(new Date());
        // Switches the context to the created business interaction, so the next create happens
        // under it. The second argument is null.
        biManager.switchContext(biManager.createBusinessInteraction(bi), null);
        LogicalDevice device = manager.makeLogicalDevice();
        device.setId("LD-BI1");
        device.setName("LD under BI");
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, "LD-BI1 spec"));
        device = manager.createLogicalDevice(Collections.singletonList(device)).get(0);
        assertNoErrors();
        // Under a business interaction, the admin state is PENDING_INSTALL while the object state
        // is already ACTIVE.
        assertEquals(InventoryState.PENDING_INSTALL, device.getAdminState());
        assertEquals(ObjectState.ACTIVE, device.getObjectState());
    }

    private List<LogicalDevice> createDevices(LogicalDeviceSpecification spec, String... ids) throws Exception {
        List<LogicalDevice> devices = new ArrayList<LogicalDevice>();
        for (String id : ids) {
            LogicalDevice device = manager.makeLogicalDevice();
            device.setId(id);
            device.setName(id);
            device.setSpecification(spec);
            devices.add(device);
        }
        List<LogicalDevice> created = manager.createLogicalDevice(devices);
        assertNoErrors();
        return created;
    }

    private LogicalDevice stored(String id) {
        Collection<LogicalDevice> found = PersistenceHelper.makeFinder().findById(LogicalDevice.class, id);
        // Returns null when no device has the id, so callers can assert that a device is gone.
        return found.isEmpty() ? null : found.iterator().next();
    }

    @Test
    void findsLogicalDevicesInARangeOfAThousandIds() throws Exception {
        // With ids 9001, 10000 and 10001 and the range 9001 to 10000, both ends count and 10001 is
        // left out. As strings, "10000" sorts before "9001", so finding two shows the ids are not
        // compared as plain text.
        createDevices(createSpecification(LogicalDeviceSpecification.class, "LDM range device"), "9001", "10000", "10001");
        commitAndBegin();
        LogicalDeviceSearchCriteria criteria = manager.makeLogicalDeviceSearchCriteria();
        criteria.setIDRange("9001", "10000");
        assertEquals(2, manager.findLogicalDevice(criteria).size());
    }

    @Test
    void deletesLogicalDevices() throws Exception {
        createDevices(createSpecification(LogicalDeviceSpecification.class, "LDM delete device"), "LDM-DEL1", "LDM-DEL2");
        commitAndBegin();
        // Deletes only LDM-DEL1; LDM-DEL2 must remain.
        manager.deleteLogicalDevice(List.of(stored("LDM-DEL1")));
        assertNoErrors();
        commitAndBegin();
        assertNull(stored("LDM-DEL1"));
        assertEquals("LDM-DEL2", stored("LDM-DEL2").getId());
        // The same device listed twice is refused with an error. After the commit LDM-DEL2 is
        // still stored.
        manager.deleteLogicalDevice(List.of(stored("LDM-DEL2"), stored("LDM-DEL2")));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
        commitAndBegin();
        assertEquals("LDM-DEL2", stored("LDM-DEL2").getId());
    }

    @Test
    void copiesAndClonesLogicalDevices() throws Exception {
        LogicalDeviceSpecification spec = createSpecification(LogicalDeviceSpecification.class, "LDM copy device");
        LogicalDevice source = createDevices(spec, "LDM-CPY1").get(0);
        // Sets the description on the created device before the commit. The copy made after the
        // commit must carry it.
        source.setDescription("edge router");
        commitAndBegin();
        List<LogicalDevice> copies = manager.copyLogicalDevices(List.of(stored("LDM-CPY1")));
        assertNoErrors();
        assertEquals(1, copies.size());
        commitAndBegin();
        LogicalDevice copy = stored(copies.get(0).getId());
        // The copy gets a new id but keeps the description and the specification of its source.
        assertTrue(!"LDM-CPY1".equals(copy.getId()) && "edge router".equals(copy.getDescription()) && copy.getSpecification().equals(spec));
        // The clone is given only a new name; the other arguments are null or an empty map.
        LogicalDevice clone = manager.cloneLogicalDevice(stored("LDM-CPY1"), null, "LDM clone", null, null, null, new HashMap<String, List<String>>());
        assertNoErrors();
        commitAndBegin();
        assertEquals("LDM clone", stored(clone.getId()).getName());
        // An empty list gives null and an error.
        assertNull(manager.copyLogicalDevices(new ArrayList<LogicalDevice>()));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    @Test
    void activatesAndDeactivatesLogicalDevices() throws Exception {
        createDevices(createSpecification(LogicalDeviceSpecification.class, "LDM activate device"), "LDM-ACT1", "LDM-ACT2");
        commitAndBegin();
        // Returns both deactivated devices; after the commit their admin state is UNAVAILABLE.
        assertEquals(2, manager.deactivateLogicalDevices(List.of(stored("LDM-ACT1"), stored("LDM-ACT2"))).size());
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.UNAVAILABLE, stored("LDM-ACT1").getAdminState());
        manager.activateLogicalDevices(List.of(stored("LDM-ACT1")));
        assertNoErrors();
        commitAndBegin();
        // Activation sets INSTALLED on the listed device only; LDM-ACT2 stays UNAVAILABLE.
        assertEquals(InventoryState.INSTALLED, stored("LDM-ACT1").getAdminState());
        assertEquals(InventoryState.UNAVAILABLE, stored("LDM-ACT2").getAdminState());
        // Activating a device that is already INSTALLED records an error.
        manager.activateLogicalDevices(List.of(stored("LDM-ACT1")));
        assertTrue(FeedbackProviderImpl.hasErrors());
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    /**
     * Device id with children id-1 and id-2 added to it, each of a new specification ("name parent",
     * "name child"), the child's related to the parent's.
     */
    private void addTwoChildDevices(String name, String id) throws Exception {
        LogicalDeviceSpecification parentSpec = createSpecification(LogicalDeviceSpecification.class, name + " parent");
        LogicalDeviceSpecification childSpec = createSpecification(LogicalDeviceSpecification.class, name + " child");
        for (LogicalDeviceSpecification spec : List.of(parentSpec, childSpec)) {
            // Both specifications get an instance type built from "instanceType." and the class
            // name that the type registry gives for LogicalDevice.
            spec.setInstanceType("instanceType." + PersistenceHelper.getTypeRegistry().classFor(LogicalDevice.class).getName());
        }
        relate(parentSpec, childSpec, 10);
        commitAndBegin();
        createDevices(reread(parentSpec), id);
        createDevices(reread(childSpec), id + "-1", id + "-2");
        commitAndBegin();
        // The caller checks the errors of this call and commits before reading the hierarchy.
        manager.addLogicalDevicesToLogicalDevice(stored(id), List.of(stored(id + "-1"), stored(id + "-2")));
    }

    @Test
    void nestsLogicalDevicesInALogicalDevice() throws Exception {
        addTwoChildDevices("LDM nest", "LDM-NEST");
        assertNoErrors();
        commitAndBegin();
        // Going down from the parent finds both children, and going up from a child finds the
        // parent.
        assertEquals(2, manager.getLogicalDevicesDown(stored("LDM-NEST")).size());
        assertEquals(List.of(stored("LDM-NEST")), manager.getLogicalDevicesUp(stored("LDM-NEST-1")));
        manager.removeLogicalDevicesFromLogicalDevice(stored("LDM-NEST"), List.of(stored("LDM-NEST-1")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(List.of(stored("LDM-NEST-2")), manager.getLogicalDevicesDown(stored("LDM-NEST")));
        // Removing a child that was already removed records an error naming that child.
        manager.removeLogicalDevicesFromLogicalDevice(stored("LDM-NEST"), List.of(stored("LDM-NEST-1")));
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("LDM-NEST-1"));
        FeedbackProviderImpl.getFeedbackProvider().reset();
    }

    @Test
    void keepsTheShortenedPaddingAfterADigitRolloverInBulk() throws Exception {
        LogicalDevice model = manager.makeLogicalDevice();
        model.setName("LDM pad");
        model.setSpecification(createSpecification(LogicalDeviceSpecification.class, "LDM pad device"));
        // Starting at "08", four ids are made: 08, 09, 10 and 11. After the rollover the width
        // stays at two digits, so "011" is never made.
        manager.createLogicalDevices("08", 4, model);
        assertNoErrors();
        commitAndBegin();
        assertNull(stored("011"));
        assertEquals("10", stored("10").getId());
        assertEquals("11", stored("11").getId());
    }

    @Test
    void makesEveryRemovedChildARootWhenAnEarlierOneHasMappedPhysicalDevices() throws Exception {
        addTwoChildDevices("LDM root", "LDM-ROOT");
        PhysicalDevice physical = PersistenceHelper.makeEquipmentManager().makePhysicalDevice();
        physical.setId("LDM-ROOT-PD");
        physical.setName("LDM-ROOT-PD");
        physical.setSpecification(createSpecification(PhysicalDeviceSpecification.class, "LDM root physical"));
        // Only the first child gets a mapped physical device, set directly on the physical device.
        physical.setMappedLogicalDevice(stored("LDM-ROOT-1"));
        PersistenceHelper.makePersistenceManager().createEntity(physical);
        assertNoErrors();
        commitAndBegin();
        // Before the removal, the second child, which has no mapped physical device, is not a
        // root.
        assertFalse(stored("LDM-ROOT-2").getIsRootElement());
        // Removes both children in one call, with the mapped one listed first. Each must be left
        // with no parent, and the second must become a root.
        manager.removeLogicalDevicesFromLogicalDevice(stored("LDM-ROOT"), List.of(stored("LDM-ROOT-1"), stored("LDM-ROOT-2")));
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getLogicalDevicesDown(stored("LDM-ROOT")).isEmpty());
        assertTrue(stored("LDM-ROOT-2").getIsRootElement());
    }

    @Test
    void createsLogicalDevicesInBulkAndPostsTheirTopology() throws Exception {
        LogicalDevice model = manager.makeLogicalDevice();
        model.setName("LDM bulk");
        model.setSpecification(createSpecification(LogicalDeviceSpecification.class, "LDM bulk device"));
        // Starting at "0701", three ids are made: 0701, 0702 and 0703, each with the model's name
        // and specification.
        manager.createLogicalDevices("0701", 3, model);
        assertNoErrors();
        commitAndBegin();
        // Collects the object ids of the three devices that the topology message must name.
        Set<String> oids = Set.of(stored("0701").getOid(), stored("0702").getOid(), stored("0703").getOid());
        assertEquals("LDM bulk", stored("0703").getName());
        // the topology message of the batch, as the application server's consumer would find it
        List<TopologyMessage> posted = postedTopologyMessages();
        // A posted message must have the action CREATE and identify exactly these three devices.
        // Set.equals ignores order, and a message with more or fewer ids does not match.
        assertTrue(posted.stream().anyMatch(m -> "CREATE".equals(m.getAction()) && m.getidType().keySet().equals(oids)), posted::toString);
    }
}
