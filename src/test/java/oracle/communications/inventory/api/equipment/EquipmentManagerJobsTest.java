/*
 * Exercises each EquipmentManager job the way a caller would, with each test working on its own id
 * prefix. Helpers build equipment, devices, holders, ports, cards and specification relations.
 * Each test alternates manager calls with commitAndBegin from JobTestSupport and re-reads entities
 * by id through stored, so checks see what was written rather than the objects held in memory. The
 * two specification fields are filled by the first createEquipment or createDevices call and
 * reused by later helpers in the same test. createHolders and relate work on eqSpec, so equipment
 * is created before them. Failures are detected through FeedbackProviderImpl.hasErrors, since the
 * failing calls return without throwing.
 */
package oracle.communications.inventory.api.equipment;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.common.EntitySerializationUtils;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderSpecification;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the equipment manager, run as a caller runs them. */
class EquipmentManagerJobsTest extends JobTestSupport {

    /**
     * One manager serves every call in a test, across all its transactions.
     */
    private final EquipmentManager manager = PersistenceHelper.makeEquipmentManager();

    /**
     * Null until the first createEquipment call, which names it after the first id. createHolders
     * and managesPhysicalPorts relate new specifications to it, so they rely on that call having
     * run.
     */
    private EquipmentSpecification eqSpec;
    /**
     * Null until the first createDevices call. managesPhysicalConnectors relates the connector
     * specification to it.
     */
    private PhysicalDeviceSpecification pdSpec;

    /**
     * Builds one equipment per id, with the id doubling as the name, and creates them all in one
     * manager call. The returned list is what the manager created, not the input list. For ids
     * EQJ-C1 and EQJ-C2, the specification is named EQJ-spec-EQJ-C1. With eqSpec still null,
     * calling this with no ids fails on ids[0].
     */
    private List<Equipment> createEquipment(String... ids) throws Exception {
        if (eqSpec == null) {
            eqSpec = createSpecification(EquipmentSpecification.class, "EQJ-spec-" + ids[0]);
        }
        List<Equipment> list = new ArrayList<Equipment>();
        for (String id : ids) {
            Equipment eq = manager.makeEquipment();
            eq.setId(id);
            eq.setName(id);
            eq.setSpecification(eqSpec);
            list.add(eq);
        }
        List<Equipment> created = manager.createEquipment(list);
        assertNoErrors();
        return created;
    }

    /**
     * Same pattern as createEquipment, for physical devices on pdSpec. For EQJ-CD1 and EQJ-CD2,
     * the specification is named EQJ-pdspec-EQJ-CD1.
     */
    private List<PhysicalDevice> createDevices(String... ids) throws Exception {
        if (pdSpec == null) {
            pdSpec = createSpecification(PhysicalDeviceSpecification.class, "EQJ-pdspec-" + ids[0]);
        }
        List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
        for (String id : ids) {
            PhysicalDevice pd = manager.makePhysicalDevice();
            pd.setId(id);
            pd.setName(id);
            pd.setSpecification(pdSpec);
            list.add(pd);
        }
        List<PhysicalDevice> created = manager.createPhysicalDevices(list);
        assertNoErrors();
        return created;
    }

    /** Lets entities of the child specification be made under entities of the parent, at most max. */
    private static void relate(Specification parent, Specification child, int max) throws Exception {
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setName(parent.getName() + "-" + child.getName());
        rel.setParent(parent);
        rel.setChild(child);
        // A composite relation whose parentsToChildMax caps how many children of the child
        // specification one parent may have. managesPhysicalPorts depends on this cap to see an
        // over-limit create refused.
        rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
        rel.setParentsToChildMax(max);
        // The relation starts one minute before now, so it is already in force for creates made
        // moments later in the same test.
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecificationRel(rel);
    }

    /** Creates a card: equipment of a new specification that fits one holder. */
    private Equipment createCard(String id) throws Exception {
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        EquipmentSpecification cardSpec = specManager.makeSpecification(EquipmentSpecification.class);
        cardSpec.setName("EQJ-cardspec-" + id);
        // The card needs one holder. Tests place it through addEquipmentToEquipmentHolders,
        // moveEquipment and copyEquipment with a holder target, and each card gets a specification
        // of its own.
        cardSpec.setNumberOfHoldersRequired(1);
        cardSpec.getValidFor().setStartDate(Utils.getCurrentDate());
        specManager.createSpecification(cardSpec);
        Equipment card = manager.makeEquipment();
        card.setId(id);
        card.setName(id);
        card.setSpecification(cardSpec);
        // The created list has one entry here, the card.
        Equipment created = manager.createEquipment(Arrays.asList(card)).get(0);
        assertNoErrors();
        return created;
    }

    /** Creates holders of a new holder specification, at most two, on the equipment. */
    private List<EquipmentHolder> createHolders(String equipmentId, String... ids) throws Exception {
        // The holder specification is named after the first holder id, for example
        // EQJ-hspec-EQJ-H1/1.
        EquipmentHolderSpecification holderSpec = createSpecification(EquipmentHolderSpecification.class, "EQJ-hspec-" + ids[0]);
        // Ties the holder specification to eqSpec with a maximum of 2, which fits the two holders
        // made in managesEquipmentHolders and movesEquipmentToAnotherParentAndHolder.
        relate(eqSpec, holderSpec, 2);
        List<EquipmentHolder> holders = new ArrayList<EquipmentHolder>();
        for (String id : ids) {
            EquipmentHolder holder = manager.makeEquipmentHolder();
            holder.setId(id);
            holder.setName(id);
            holder.setSpecification(holderSpec);
            holders.add(holder);
        }
        // The parent equipment is looked up by id in the current transaction, and the holders are
        // created on that stored instance.
        List<EquipmentHolder> created = manager.createEquipmentHolders(stored(Equipment.class, equipmentId), holders);
        assertNoErrors();
        return created;
    }

    /**
     * Returns the first entity the finder gives for the id, or null when there is none. Tests use
     * the null to show that a delete took effect. A new finder is made on each call.
     */
    private static <E> E stored(Class<E> type, String id) {
        Collection<E> found = PersistenceHelper.makeFinder().findById(type, id);
        return found.isEmpty() ? null : found.iterator().next();
    }

    /**
     * Picks the entity with the given id. If none matches, get() throws NoSuchElementException and
     * the test fails.
     */
    private static <E extends RootEntity> E withId(Collection<E> entities, String id) {
        return entities.stream().filter(e -> id.equals(e.getId())).findFirst().get();
    }

    /**
     * Collects the ids into a sorted list, so assertions can compare against fixed lists whatever
     * order the manager returned.
     */
    private static List<String> ids(Collection<? extends RootEntity> entities) {
        List<String> ids = new ArrayList<String>();
        for (RootEntity entity : entities) {
            ids.add(entity.getId());
        }
        // A null comparator sorts by natural String order: EQJ-F2, EQJ-F1 becomes EQJ-F1, EQJ-F2.
        ids.sort(null);
        return ids;
    }

    /**
     * Exact-name search. The criteria item is made and set on the criteria first, so that getName
     * returns it to take the value.
     */
    private List<Equipment> findEquipment(String name) throws Exception {
        EquipmentSearchCriteria criteria = manager.makeEquipmentSearchCriteria();
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue(name);
        return manager.findEquipment(criteria);
    }

    @Test
    void createsEquipment() throws Exception {
        createEquipment("EQJ-C1", "EQJ-C2");
        // The reads and the duplicate create below run after commitAndBegin, against what was
        // committed.
        commitAndBegin();
        assertTrue(manager.getAllEquipmentSpecifications().contains(eqSpec));
        // No admin state is set on create, yet the stored equipment reads back INSTALLED.
        assertEquals(InventoryState.INSTALLED, stored(Equipment.class, "EQJ-C2").getAdminState());
        // The same id again is refused.
        Equipment again = manager.makeEquipment();
        again.setId("EQJ-C1");
        again.setName("again");
        again.setSpecification(eqSpec);
        // The call returns normally despite the duplicate id EQJ-C1. The refusal shows up only as
        // an error in the feedback provider.
        manager.createEquipment(Arrays.asList(again));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void createsPhysicalDevices() throws Exception {
        createDevices("EQJ-CD1", "EQJ-CD2");
        commitAndBegin();
        assertTrue(manager.getAllPhysicalDeviceSpecifications().contains(pdSpec));
        // Reading the device back by id shows it was stored with its id as its name.
        assertEquals("EQJ-CD2", stored(PhysicalDevice.class, "EQJ-CD2").getName());
    }

    @Test
    void findsEquipment() throws Exception {
        createEquipment("EQJ-F1", "EQJ-F2");
        commitAndBegin();
        assertEquals(Arrays.asList("EQJ-F1"), ids(findEquipment("EQJ-F1")));
        // The extended criteria searches by specification. eqSpec is new to this test and carries
        // exactly EQJ-F1 and EQJ-F2, so both come back.
        EquipmentSearchCriteria bySpec = manager.makeExtendedEquipmentSearchCriteria();
        bySpec.setEquipmentSpecification(eqSpec);
        assertEquals(Arrays.asList("EQJ-F1", "EQJ-F2"), ids(manager.findEquipment(bySpec)));
    }

    @Test
    void findsPhysicalDevicesByNameAndByParent() throws Exception {
        List<PhysicalDevice> pds = createDevices("EQJ-FD1", "EQJ-FD2", "EQJ-FD3");
        // FD2 is nested under FD1 while FD3 stays top-level, so the parent search below returns
        // FD2 only.
        manager.addPhysicalDevicesToPhysicalDevice(pds.get(0), Arrays.asList(pds.get(1)));
        assertNoErrors();
        commitAndBegin();
        PhysicalDeviceSearchCriteria byName = manager.makeExtendedPhysicalDeviceSearchCriteria();
        byName.setName(byName.makeCriteriaItem());
        byName.getName().setValue("EQJ-FD3");
        assertEquals(Arrays.asList("EQJ-FD3"), ids(manager.findPhysicalDevices(byName)));
        PhysicalDeviceSearchCriteria byParent = manager.makePhysicalDeviceSearchCriteria();
        byParent.setParentPhysicalDevice(stored(PhysicalDevice.class, "EQJ-FD1"));
        assertEquals(Arrays.asList("EQJ-FD2"), ids(manager.findPhysicalDevices(byParent)));
    }

    @Test
    void updatesEquipment() throws Exception {
        createEquipment("EQJ-U1");
        commitAndBegin();
        Equipment eq = stored(Equipment.class, "EQJ-U1");
        eq.setDescription("updated");
        // The change is made on the instance read in this transaction. Only the fresh read after
        // the next commitAndBegin shows it was persisted.
        manager.updateEquipment(Arrays.asList(eq));
        assertNoErrors();
        commitAndBegin();
        assertEquals("updated", stored(Equipment.class, "EQJ-U1").getDescription());
    }

    @Test
    void updatesPhysicalDevices() throws Exception {
        createDevices("EQJ-UD1");
        commitAndBegin();
        PhysicalDevice pd = stored(PhysicalDevice.class, "EQJ-UD1");
        pd.setDescription("updated");
        // Same check as for equipment: the description is changed on the stored device, and the
        // change is confirmed by a read in the next transaction.
        manager.updatePhysicalDevices(Arrays.asList(pd));
        assertNoErrors();
        commitAndBegin();
        assertEquals("updated", stored(PhysicalDevice.class, "EQJ-UD1").getDescription());
    }

    @Test
    void deletesEquipment() throws Exception {
        createEquipment("EQJ-D1", "EQJ-D2");
        commitAndBegin();
        // The name search result goes straight into deleteEquipment. EQJ-D2 is kept to show that
        // only the named equipment goes.
        manager.deleteEquipment(findEquipment("EQJ-D1"));
        assertNoErrors();
        commitAndBegin();
        assertTrue(findEquipment("EQJ-D1").isEmpty());
        assertEquals(1, findEquipment("EQJ-D2").size());
    }

    @Test
    void deletesPhysicalDevices() throws Exception {
        createDevices("EQJ-DD1", "EQJ-DD2");
        commitAndBegin();
        manager.deletePhysicalDevices(Arrays.asList(stored(PhysicalDevice.class, "EQJ-DD1")));
        assertNoErrors();
        commitAndBegin();
        // stored returns null once the finder no longer finds EQJ-DD1.
        assertEquals(null, stored(PhysicalDevice.class, "EQJ-DD1"));
        assertNotNull(stored(PhysicalDevice.class, "EQJ-DD2"));
    }

    @Test
    void copiesEquipment() throws Exception {
        createEquipment("EQJ-CP1", "EQJ-CP2", "EQJ-CP3");
        // CP2 gets one holder, CP2/1. CP3 goes under CP1, so CP1 has one child to copy along with
        // it.
        List<EquipmentHolder> holders = createHolders("EQJ-CP2", "EQJ-CP2/1");
        manager.addEquipmentToEquipment(stored(Equipment.class, "EQJ-CP1"), stored(Equipment.class, "EQJ-CP3"));
        Equipment card = createCard("EQJ-CP4");
        commitAndBegin();
        // A count of 2 with no target makes two copies of CP1, each with its own copy of CP3.
        List<Equipment> copies = manager.copyEquipment(Arrays.asList(stored(Equipment.class, "EQJ-CP1")), 2);
        // One copy of CP1 is placed under CP2 as its parent.
        List<Equipment> held = manager.copyEquipment(Arrays.asList(stored(Equipment.class, "EQJ-CP1")), 1, stored(Equipment.class, "EQJ-CP2"));
        // One copy of the card CP4 is placed into holder CP2/1. That copy is the third item below
        // CP2, after the held copy and its child.
        List<Equipment> inHolder = manager.copyEquipment(Arrays.asList(stored(Equipment.class, "EQJ-CP4")), 1, stored(EquipmentHolder.class, "EQJ-CP2/1"));
        assertNoErrors();
        assertEquals(2, copies.size());
        commitAndBegin();
        // Each copy holds a copy of the child.
        assertEquals(1, manager.getEquipmentDown(stored(Equipment.class, copies.get(1).getId())).size());
        // Below the target: the held copy, its child and the card in the holder.
        assertEquals(3, manager.getEquipmentDown(stored(Equipment.class, "EQJ-CP2")).size());
        // CP2 has no parent of its own, so the way up from the held copy holds CP2 alone.
        assertEquals(Arrays.asList("EQJ-CP2"), ids(manager.getEquipmentUp(stored(Equipment.class, held.get(0).getId()))));
        // The holder's child relation points at the copy of the card, not at CP4 itself.
        assertEquals(inHolder.get(0).getId(), stored(EquipmentHolder.class, "EQJ-CP2/1").getChildEquipment().getEquipment().getId());
    }

    @Test
    void copiesPhysicalDevices() throws Exception {
        createDevices("EQJ-CPD1", "EQJ-CPD2");
        commitAndBegin();
        List<PhysicalDevice> copies = manager.copyPhysicalDevices(Arrays.asList(stored(PhysicalDevice.class, "EQJ-CPD1")));
        // CPD2 had no children before, so afterwards its way down holds only this copy. Without a
        // target, the copy keeps the source name but gets a new id.
        List<PhysicalDevice> nested = manager.copyPhysicalDevices(Arrays.asList(stored(PhysicalDevice.class, "EQJ-CPD1")), stored(PhysicalDevice.class, "EQJ-CPD2"));
        assertNoErrors();
        assertEquals("EQJ-CPD1", copies.get(0).getName());
        assertTrue(!"EQJ-CPD1".equals(copies.get(0).getId()));
        commitAndBegin();
        assertEquals(Arrays.asList(nested.get(0).getId()), ids(manager.getPhysicalDevicesDown(stored(PhysicalDevice.class, "EQJ-CPD2"))));
    }

    @Test
    void copiesADeviceWithAChildIntoAnother() throws Exception {
        List<PhysicalDevice> pds = createDevices("EQJ-CC1", "EQJ-CC2", "EQJ-CC3");
        // CC2 becomes a child of CC1 in the open transaction, and the nesting is committed before
        // the copy.
        manager.addPhysicalDevicesToPhysicalDevice(pds.get(0), Arrays.asList(pds.get(1)));
        commitAndBegin();
        manager.copyPhysicalDevices(Arrays.asList(stored(PhysicalDevice.class, "EQJ-CC1")), stored(PhysicalDevice.class, "EQJ-CC3"));
        assertNoErrors();
        commitAndBegin();
        // The copy of the child stays under the copy of its parent only.
        assertEquals(1, stored(PhysicalDevice.class, "EQJ-CC3").getChildPhysicalDevices().size());
    }

    @Test
    void activatesAndDeactivatesEquipmentAndDevices() throws Exception {
        createEquipment("EQJ-A1");
        createDevices("EQJ-AD1");
        commitAndBegin();
        // Deactivation sets UNAVAILABLE and activation brings back INSTALLED, the state a create
        // gives, for equipment and devices alike.
        manager.deactivateEquipment(Arrays.asList(stored(Equipment.class, "EQJ-A1")));
        manager.deactivatePhysicalDevices(Arrays.asList(stored(PhysicalDevice.class, "EQJ-AD1")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.UNAVAILABLE, stored(Equipment.class, "EQJ-A1").getAdminState());
        assertEquals(InventoryState.UNAVAILABLE, stored(PhysicalDevice.class, "EQJ-AD1").getAdminState());
        manager.activateEquipment(Arrays.asList(stored(Equipment.class, "EQJ-A1")));
        manager.activatePhysicalDevices(Arrays.asList(stored(PhysicalDevice.class, "EQJ-AD1")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(InventoryState.INSTALLED, stored(Equipment.class, "EQJ-A1").getAdminState());
        assertEquals(InventoryState.INSTALLED, stored(PhysicalDevice.class, "EQJ-AD1").getAdminState());
    }

    @Test
    void managesEquipmentHolders() throws Exception {
        createEquipment("EQJ-H1");
        // Two holders, EQJ-H1/1 and EQJ-H1/2, sit on EQJ-H1, within the maximum of 2 that
        // createHolders sets.
        List<EquipmentHolder> holders = createHolders("EQJ-H1", "EQJ-H1/1", "EQJ-H1/2");
        // The specification is taken from the created holder before the commit and reused for
        // searches in later transactions.
        EquipmentHolderSpecification holderSpec = holders.get(0).getSpecification();
        // Card EQJ-H2 goes into the second holder. Deleting that holder later removes EQJ-H2 as
        // well.
        manager.addEquipmentToEquipmentHolders(holders.get(1), createCard("EQJ-H2"));
        assertNoErrors();
        commitAndBegin();
        assertTrue(manager.getAllEquipmentHolderSpecifications().contains(holderSpec));
        EquipmentHolderSearchCriteria criteria = manager.makeEquipmentHolderSearchCriteria();
        criteria.setEquipmentHolderSpecification(holderSpec);
        // The specification is kept from the earlier transaction; what the search finds is updated.
        Equipment equipment = stored(Equipment.class, "EQJ-H1");
        List<EquipmentHolder> foundHolders = manager.findEquipmentHolders(criteria);
        assertEquals(Arrays.asList("EQJ-H1/1", "EQJ-H1/2"), ids(foundHolders));
        EquipmentHolder holder = withId(foundHolders, "EQJ-H1/1");
        // In the serialized form, the holder's equipment field is the id of the parent equipment
        // as a plain string.
        assertEquals("EQJ-H1", EntitySerializationUtils.toEquipmentHolder(holder).getEquipment());
        holder.setDescription("updated");
        // The parent equipment read in this transaction is passed along with the changed holder. A
        // non-null result is taken as success.
        assertNotNull(manager.updateEquipmentHolders(equipment, Arrays.asList(holder)));
        assertNoErrors();
        commitAndBegin();
        assertEquals("updated", stored(EquipmentHolder.class, "EQJ-H1/1").getDescription());
        // A holder goes with the equipment it holds.
        manager.deleteEquipmentHolders(stored(Equipment.class, "EQJ-H1"), Arrays.asList(stored(EquipmentHolder.class, "EQJ-H1/2")));
        assertNoErrors();
        commitAndBegin();
        // The criteria made in an earlier transaction is reused. After the delete, only EQJ-H1/1
        // matches.
        assertEquals(Arrays.asList("EQJ-H1/1"), ids(manager.findEquipmentHolders(criteria)));
        // EQJ-H2 sat in the deleted holder EQJ-H1/2, so it is gone too.
        assertEquals(null, stored(Equipment.class, "EQJ-H2"));
    }

    @Test
    void managesPhysicalPorts() throws Exception {
        createEquipment("EQJ-PP1");
        PhysicalPortSpecification portSpec = createSpecification(PhysicalPortSpecification.class, "EQJ-ppspec-PP1");
        // Allows at most two ports of portSpec on each equipment of eqSpec.
        relate(eqSpec, portSpec, 2);
        // The port specification and its relation are committed before any port is made.
        commitAndBegin();
        List<PhysicalPort> ports = new ArrayList<PhysicalPort>();
        for (String id : new String[] {"EQJ-PP1/1", "EQJ-PP1/2"}) {
            PhysicalPort port = manager.makePhysicalPort();
            port.setId(id);
            port.setName(id);
            port.setSpecification(portSpec);
            ports.add(port);
        }
        // Ports are created on the stored parent equipment, not on a list entry returned earlier.
        manager.createPhysicalPorts(stored(Equipment.class, "EQJ-PP1"), ports);
        assertNoErrors();
        commitAndBegin();
        PhysicalPortSearchCriteria criteria = manager.makePhysicalPortSearchCriteria();
        criteria.setPhysicalPortSpecification(portSpec);
        // The equipment is read in the same transaction as the found ports and is passed with them
        // to the update.
        Equipment equipment = stored(Equipment.class, "EQJ-PP1");
        List<PhysicalPort> foundPorts = manager.findPhysicalPorts(criteria);
        assertEquals(Arrays.asList("EQJ-PP1/1", "EQJ-PP1/2"), ids(foundPorts));
        PhysicalPort port = withId(foundPorts, "EQJ-PP1/1");
        port.setDescription("updated");
        assertNotNull(manager.updatePhysicalPorts(equipment, Arrays.asList(port)));
        assertNoErrors();
        commitAndBegin();
        assertEquals("updated", stored(PhysicalPort.class, "EQJ-PP1/1").getDescription());
        manager.deletePhysicalPorts(stored(Equipment.class, "EQJ-PP1"), Arrays.asList(stored(PhysicalPort.class, "EQJ-PP1/2")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("EQJ-PP1/1"), ids(manager.findPhysicalPorts(criteria)));
        // Two more ports are more than the specification allows.
        List<PhysicalPort> more = new ArrayList<PhysicalPort>();
        for (String id : new String[] {"EQJ-PP1/3", "EQJ-PP1/4"}) {
            PhysicalPort extra = manager.makePhysicalPort();
            extra.setId(id);
            extra.setName(id);
            extra.setSpecification(portSpec);
            more.add(extra);
        }
        // One port is left after the delete, and adding two more makes 3, over the maximum of 2.
        // The call returns and reports an error.
        manager.createPhysicalPorts(stored(Equipment.class, "EQJ-PP1"), more);
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void managesPhysicalConnectors() throws Exception {
        createDevices("EQJ-PC1");
        PhysicalConnectorSpecification connectorSpec = createSpecification(PhysicalConnectorSpecification.class, "EQJ-pcspec-PC1");
        // Relates the connector specification to pdSpec, so createDevices has already run at this
        // point.
        relate(pdSpec, connectorSpec, 2);
        commitAndBegin();
        List<PhysicalConnector> connectors = new ArrayList<PhysicalConnector>();
        for (String id : new String[] {"EQJ-PC1/1", "EQJ-PC1/2"}) {
            PhysicalConnector connector = manager.makePhysicalConnector();
            connector.setId(id);
            connector.setName(id);
            connector.setSpecification(connectorSpec);
            connectors.add(connector);
        }
        manager.createPhysicalConnectors(stored(PhysicalDevice.class, "EQJ-PC1"), connectors);
        assertNoErrors();
        commitAndBegin();
        PhysicalConnectorSearchCriteria criteria = manager.makePhysicalConnectorSearchCriteria();
        criteria.setPhysicalConnectorSpecification(connectorSpec);
        // The device is read in the same transaction as the found connectors and is passed with
        // them to the update.
        PhysicalDevice device = stored(PhysicalDevice.class, "EQJ-PC1");
        List<PhysicalConnector> foundConnectors = manager.findPhysicalConnectors(criteria);
        assertEquals(Arrays.asList("EQJ-PC1/1", "EQJ-PC1/2"), ids(foundConnectors));
        PhysicalConnector connector = withId(foundConnectors, "EQJ-PC1/1");
        connector.setDescription("updated");
        assertNotNull(manager.updatePhysicalConnectors(device, Arrays.asList(connector)));
        assertNoErrors();
        commitAndBegin();
        assertEquals("updated", stored(PhysicalConnector.class, "EQJ-PC1/1").getDescription());
        manager.deletePhysicalConnectors(stored(PhysicalDevice.class, "EQJ-PC1"), Arrays.asList(stored(PhysicalConnector.class, "EQJ-PC1/2")));
        assertNoErrors();
        commitAndBegin();
        // Only EQJ-PC1/1 is left after deleting EQJ-PC1/2.
        assertEquals(Arrays.asList("EQJ-PC1/1"), ids(manager.findPhysicalConnectors(criteria)));
    }

    @Test
    void placesEquipmentInEquipmentAndDevicesAndTakesItOut() throws Exception {
        createEquipment("EQJ-P1", "EQJ-P2", "EQJ-P3");
        createDevices("EQJ-PD");
        Equipment parent = stored(Equipment.class, "EQJ-P1");
        // An explicit relation allows a position to be set. The two-argument call below adds
        // EQJ-P3 with no position given.
        EquipmentEquipmentRel rel = manager.makeEquipmentEquipmentRel();
        rel.setParentEquipment(parent);
        rel.setChildEquipment(stored(Equipment.class, "EQJ-P2"));
        rel.setPositionX(1);
        manager.addEquipmentToEquipment(Arrays.asList(rel));
        manager.addEquipmentToEquipment(parent, stored(Equipment.class, "EQJ-P3"));
        assertNoErrors();
        // Checked before the commit, so the way down already sees relations added in the open
        // transaction.
        assertEquals(Arrays.asList("EQJ-P2", "EQJ-P3"), ids(manager.getEquipmentDown(parent)));
        commitAndBegin();
        // EQJ-P2's parent relation is read back, moved from position 1 to 5, and saved through
        // updateEquipmentToEquipment.
        rel = stored(Equipment.class, "EQJ-P2").getParentEquipment();
        rel.setPositionX(5);
        manager.updateEquipmentToEquipment(Arrays.asList(rel));
        // Takes EQJ-P3 out of EQJ-P1, leaving EQJ-P2 as its only child.
        manager.removeEquipmentFromHardware(Arrays.asList(stored(Equipment.class, "EQJ-P3")));
        manager.addEquipmentToPhysicalDevice(stored(PhysicalDevice.class, "EQJ-PD"), Arrays.asList(stored(Equipment.class, "EQJ-P1")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(5, stored(Equipment.class, "EQJ-P2").getParentEquipment().getPositionX());
        assertEquals(Arrays.asList("EQJ-P2"), ids(manager.getEquipmentDown(stored(Equipment.class, "EQJ-P1"))));
        // On equipment, getPhysicalDevice returns the relation, and the relation's
        // getPhysicalDevice returns the device itself.
        assertEquals("EQJ-PD", stored(Equipment.class, "EQJ-P1").getPhysicalDevice().getPhysicalDevice().getId());
        manager.removeEquipmentFromPhysicalDevice(stored(PhysicalDevice.class, "EQJ-PD"), Arrays.asList(stored(Equipment.class, "EQJ-P1")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(null, stored(Equipment.class, "EQJ-P1").getPhysicalDevice());
        // Equipment cannot hold itself.
        manager.addEquipmentToEquipment(stored(Equipment.class, "EQJ-P1"), stored(Equipment.class, "EQJ-P1"));
        // The self-relation is refused through the feedback provider, after the earlier jobs in
        // this test all passed.
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void movesEquipmentToAnotherParentAndHolder() throws Exception {
        createEquipment("EQJ-M1", "EQJ-M2", "EQJ-M3");
        // Holders EQJ-M1/1 and EQJ-M1/2 are made on EQJ-M1. The card EQJ-M4 goes into the first of
        // them.
        List<EquipmentHolder> holders = createHolders("EQJ-M1", "EQJ-M1/1", "EQJ-M1/2");
        manager.addEquipmentToEquipment(stored(Equipment.class, "EQJ-M1"), stored(Equipment.class, "EQJ-M2"));
        manager.addEquipmentToEquipmentHolders(holders.get(0), createCard("EQJ-M4"));
        assertNoErrors();
        commitAndBegin();
        // With an equipment target, moveEquipment takes EQJ-M2 from EQJ-M1 to EQJ-M3.
        manager.moveEquipment(Arrays.asList(stored(Equipment.class, "EQJ-M2")), stored(Equipment.class, "EQJ-M3"));
        // With a holder target, the card leaves EQJ-M1/1 for EQJ-M1/2, which clears the first
        // holder's child relation.
        manager.moveEquipment(Arrays.asList(stored(Equipment.class, "EQJ-M4")), stored(EquipmentHolder.class, "EQJ-M1/2"));
        assertNoErrors();
        commitAndBegin();
        // The card in EQJ-M1/2 may still count as below EQJ-M1, so the check only rules out EQJ-M2
        // rather than expecting an empty list.
        assertTrue(manager.getEquipmentDown(stored(Equipment.class, "EQJ-M1")).stream().noneMatch(eq -> eq.getId().equals("EQJ-M2")));
        assertEquals(Arrays.asList("EQJ-M2"), ids(manager.getEquipmentDown(stored(Equipment.class, "EQJ-M3"))));
        assertEquals(null, stored(EquipmentHolder.class, "EQJ-M1/1").getChildEquipment());
        assertEquals("EQJ-M4", stored(EquipmentHolder.class, "EQJ-M1/2").getChildEquipment().getEquipment().getId());
    }

    @Test
    void refusesRelationsThatCloseACircle() throws Exception {
        createEquipment("EQJ-R1", "EQJ-R2", "EQJ-R3", "EQJ-R4");
        // EQJ-R1 over EQJ-R2 is committed first. The batch below then pairs a harmless relation
        // with one that closes the circle.
        manager.addEquipmentToEquipment(stored(Equipment.class, "EQJ-R1"), stored(Equipment.class, "EQJ-R2"));
        commitAndBegin();
        EquipmentEquipmentRel first = manager.makeEquipmentEquipmentRel();
        first.setParentEquipment(stored(Equipment.class, "EQJ-R4"));
        first.setChildEquipment(stored(Equipment.class, "EQJ-R3"));
        // The second relation puts EQJ-R1 under its own child.
        EquipmentEquipmentRel second = manager.makeEquipmentEquipmentRel();
        second.setParentEquipment(stored(Equipment.class, "EQJ-R2"));
        second.setChildEquipment(stored(Equipment.class, "EQJ-R1"));
        // Both relations go in one call, and one bad relation in it is enough for an error to be
        // reported.
        manager.addEquipmentToEquipment(Arrays.asList(first, second));
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void nestsPhysicalDevices() throws Exception {
        List<PhysicalDevice> pds = createDevices("EQJ-N1", "EQJ-N2", "EQJ-N3");
        // Both children are added in one call. The way down is read before the commit and sees
        // them both.
        manager.addPhysicalDevicesToPhysicalDevice(pds.get(0), Arrays.asList(pds.get(1), pds.get(2)));
        assertNoErrors();
        assertEquals(Arrays.asList("EQJ-N2", "EQJ-N3"), ids(manager.getPhysicalDevicesDown(pds.get(0))));
        commitAndBegin();
        manager.removePhysicalDevicesFromPhysicalDevice(stored(PhysicalDevice.class, "EQJ-N1"), Arrays.asList(stored(PhysicalDevice.class, "EQJ-N3")));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("EQJ-N2"), ids(manager.getPhysicalDevicesDown(stored(PhysicalDevice.class, "EQJ-N1"))));
        // A device cannot be nested under its own child.
        manager.addPhysicalDevicesToPhysicalDevice(stored(PhysicalDevice.class, "EQJ-N2"), Arrays.asList(stored(PhysicalDevice.class, "EQJ-N1")));
        // EQJ-N2 is still a child of EQJ-N1 at this point, so nesting EQJ-N1 under it would close
        // a circle.
        assertTrue(FeedbackProviderImpl.hasErrors());
    }

    @Test
    void navigatesTheHierarchy() throws Exception {
        createEquipment("EQJ-T1", "EQJ-T2", "EQJ-T3");
        createDevices("EQJ-TD1", "EQJ-TD2");
        // Builds the chain EQJ-TD1 over EQJ-TD2 over EQJ-T1 over EQJ-T2 over EQJ-T3, across two
        // devices and three pieces of equipment.
        manager.addEquipmentToEquipment(stored(Equipment.class, "EQJ-T1"), stored(Equipment.class, "EQJ-T2"));
        manager.addEquipmentToEquipment(stored(Equipment.class, "EQJ-T2"), stored(Equipment.class, "EQJ-T3"));
        manager.addPhysicalDevicesToPhysicalDevice(stored(PhysicalDevice.class, "EQJ-TD1"), Arrays.asList(stored(PhysicalDevice.class, "EQJ-TD2")));
        manager.addEquipmentToPhysicalDevice(stored(PhysicalDevice.class, "EQJ-TD2"), Arrays.asList(stored(Equipment.class, "EQJ-T1")));
        assertNoErrors();
        commitAndBegin();
        // The way down from EQJ-T1 gives all descendants, EQJ-T2 and EQJ-T3, not only its direct
        // child.
        assertEquals(Arrays.asList("EQJ-T2", "EQJ-T3"), ids(manager.getEquipmentDown(stored(Equipment.class, "EQJ-T1"))));
        // The way up from EQJ-T3 lists the equipment above it, EQJ-T1 and EQJ-T2, and no device.
        assertEquals(Arrays.asList("EQJ-T1", "EQJ-T2"), ids(manager.getEquipmentUp(stored(Equipment.class, "EQJ-T3"))));
        // EQJ-T1 counts as top-level equipment even though it sits in device EQJ-TD2.
        assertEquals(Arrays.asList("EQJ-T1"), ids(manager.getTopLevelEquipment(Arrays.asList(stored(Equipment.class, "EQJ-T3")))));
        assertEquals(Arrays.asList("EQJ-TD1"), ids(manager.getPhysicalDevicesUp(stored(PhysicalDevice.class, "EQJ-TD2"))));
        // From EQJ-T3 the node resource climbs past EQJ-T1 and EQJ-TD2 to the top device, EQJ-TD1.
        // The result is cast to RootEntity to read its id.
        assertEquals("EQJ-TD1", ((RootEntity) manager.getNodeResource(stored(Equipment.class, "EQJ-T3"))).getId());
    }

    @Test
    void checksAPendingCreateUpdateAndDeleteOnCompletion() throws Exception {
        createEquipment("EQJ-B1");
        createDevices("EQJ-BD1");
        commitAndBegin();
        Equipment eq = stored(Equipment.class, "EQJ-B1");
        PhysicalDevice pd = stored(PhysicalDevice.class, "EQJ-BD1");
        // On committed, unchanged entities, each completion check passes, for equipment and
        // devices alike.
        manager.completeCreate(eq);
        manager.completeUpdate(eq);
        manager.completeDelete(eq);
        manager.completeCreate(pd);
        manager.completeUpdate(pd);
        manager.completeDelete(pd);
        assertNoErrors();
        // A specification that ended before the business interaction completes refuses the create.
        eq.getSpecification().getValidFor().setEndDate(new Date(System.currentTimeMillis() - 1000));
        manager.completeCreate(eq);
        assertTrue(FeedbackProviderImpl.hasErrors());
    }
}
