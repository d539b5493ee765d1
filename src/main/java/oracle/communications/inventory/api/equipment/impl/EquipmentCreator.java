/*
 * Builds new equipment, physical devices and their child equipment holders, ports and connectors
 * in the persistence layer, and validates them before any entity is created. Each public create
 * method follows the same path: refresh the parent, validate the list and its specifications, fill
 * blank ids from the entity id generator, check the ids against stored entities, then pass the
 * list to a private process method that creates the entities and links them to the parent. When
 * new rack or shelf equipment has a specification that carries layout XML, the XML is parsed and
 * shelves, slots and cards are created by calling createEquipment again, so creation recurses down
 * the hierarchy. Each stage reads its outcome from FeedbackProviderImpl.hasErrors(). The instance
 * fields charMap and specRequired carry state across calls on the same instance.
 */
package oracle.communications.inventory.api.equipment.impl;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.SequenceGenerator;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentCategory;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderSpecification;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.EquipmentSpecificationIlogData;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalConnectorSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Hardware;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.equipment.datasource.IlogDataSource;
import oracle.communications.inventory.api.equipment.datasource.InventoryEquipmentCard;
import oracle.communications.inventory.api.equipment.datasource.InventoryEquipmentCardCarrier;
import oracle.communications.inventory.api.equipment.datasource.InventoryEquipmentEmptySlot;
import oracle.communications.inventory.api.equipment.datasource.InventoryEquipmentMSLVCard;
import oracle.communications.inventory.api.equipment.datasource.InventoryEquipmentMSLVEmptySlot;
import oracle.communications.inventory.api.equipment.datasource.InventoryEquipmentObject;
import oracle.communications.inventory.api.equipment.datasource.InventoryEquipmentShelf;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.location.LocationSearchCriteria;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.xml.sax.InputSource;

/**
 * Creates equipment, physical devices and their child entities.
 * <p>
 */
public class EquipmentCreator extends EquipmentMaintainer {
    // to hold a default characteristic that we can reuse among other entities
    private HashMap<String, Hardware> charMap = null;
    /**
     * When true, validateSpecification reports any resource without a specification as an error;
     * when false, such resources pass. The create methods and the parent-validation helpers set it
     * to true, and no method in this class sets it back to false, so it stays true for later calls
     * on the same instance.
     */
    private boolean specRequired = false;
    private static final String NATIVE_EMS_NAME = "nativeEMSName";
    /**
     * Static, so every instance shares it. Its next() value becomes the suffix of ids for shelves
     * and cards whose specification requires manual ids: the spec name, a hyphen, then the next
     * sequence value.
     */
    private static SequenceGenerator sequenceManager = PersistenceHelper.makeSequenceGenerator();
    /**
     * A single stateless comparator, shared by all instances, that puts specification
     * relationships in ascending orderInGroup before default ports and connectors are generated.
     */
    private static RelSpecComparator compareRef = new RelSpecComparator();

    /**
     * Creates PhysicalConnectors as children of the given PhysicalDevice.
     * This method assumes that the list given is already sorted.
     *
     * @return the created PhysicalConnectors, or the input list if validation fails.
     * @throws ValidationException
     */
    public List<PhysicalConnector> createPhysicalConnectors(PhysicalDevice phDevice, List<PhysicalConnector> physicalConnectors) throws ValidationException {
        // The parent is refreshed first so that validation, id generation and the sequence
        // generator all see its current stored state, including the connectors it already has. A
        // null parent skips the refresh and reaches validation as null.
        if (phDevice != null) {
            phDevice = refresh(phDevice);
        }

        // do Validation Check on all PhysicalConnectors
        validateCreatePhysicalConnectors(phDevice, physicalConnectors, false);

        // Unlike the other create methods, which return null on failure, this one returns the
        // unchanged input list. A caller therefore cannot tell success from failure by the result
        // alone and has to check hasErrors.
        if (FeedbackProviderImpl.hasErrors()) {
            return physicalConnectors;
        }

        for (PhysicalConnector pc : physicalConnectors) {
            // An id is generated only when none is set, a specification is present and that
            // specification does not demand manual ids. Connectors whose specification requires
            // manual ids keep whatever id the caller supplied. The generator receives both the
            // connector and its parent device.
            if (Utils.isEmpty(pc.getId()) && pc.getSpecification() != null && !pc.getSpecification().getEnterIdManually()) {
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                pc.setId(idGenerator.getId(pc, phDevice));

            }
            // Every id, whether generated or supplied, is looked up among stored connectors. A
            // clash is reported through log.validationError, so the whole list is checked before
            // the second hasErrors test stops the call.
            validatePhysicalConnectorId(pc);
        }

        if (FeedbackProviderImpl.hasErrors()) {
            return physicalConnectors;
        }

        return processCreatePhysicalConnectors(phDevice, physicalConnectors);
    }


    private List<PhysicalConnector> processCreatePhysicalConnectors(PhysicalDevice phDevice, Collection<PhysicalConnector> pcList) {
        List<PhysicalConnector> newPcList = new ArrayList<PhysicalConnector>(pcList.size());
        PhysicalConnector pc;
        for (Iterator<PhysicalConnector> i = pcList.iterator(); i.hasNext(); ) {
            pc = i.next();

            if (pc.getId() == null) {
                pc.setId(getSequenceGenerator().nextId(phDevice, phDevice.getPhysicalConnectors()));
            }
            pc = createEntity(pc);
            pc.setPhysicalDevice(phDevice);
            createAutoGeneratedRoles(pc);
            newPcList.add(pc);
        }
        return newPcList;
    }

    /**
     * Creates PhysicalPorts as children of the given PhysicalDevice.
     * This method assumes that the list given is already sorted.
     *
     * @return the created PhysicalPorts, or null if validation fails.
     * @throws ValidationException
     */
    public List<PhysicalPort> createPhysicalPorts(PhysicalDevice phDevice,
                                                  List<PhysicalPort> physicalPorts) throws ValidationException {
        if (phDevice != null) {
            phDevice = refresh(phDevice);
        }

        // do Validation Check on all PhysicalPorts
        validateCreatePhysicalPorts(phDevice, physicalPorts, false);

        // On validation errors this returns null, and none of the input ports has been created at
        // that point.
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        for (PhysicalPort pp : physicalPorts) {
            // Uses the same id rule as connectors: generate an id only for a blank id with a
            // non-manual specification. The generator is given the parent device.
            if (Utils.isEmpty(pp.getId()) && pp.getSpecification() != null && !pp.getSpecification().getEnterIdManually()) {
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                pp.setId(idGenerator.getId(pp, phDevice));

            }
            // Checks for an id clash with stored ports. Ports with a blank id skip the lookup and
            // get a sequence id later, in processCreatePhysicalPorts.
            validatePhysicalPortId(pp);
        }
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        return processCreatePhysicalPorts(phDevice, physicalPorts);
    }


    /**
     * Mirrors the connector process method. Missing ids come from the sequence generator, computed
     * against the device's current ports, and the device link and roles are set on the created
     * instance.
     */
    private List<PhysicalPort> processCreatePhysicalPorts(PhysicalDevice phDevice, Collection<PhysicalPort> physicalPorts) {
        List<PhysicalPort> newPpList = new ArrayList<PhysicalPort>(physicalPorts.size());
        PhysicalPort pp;
        for (Iterator<PhysicalPort> i = physicalPorts.iterator(); i.hasNext(); ) {
            pp = i.next();
            if (pp.getId() == null) {
                pp.setId(getSequenceGenerator().nextId(phDevice, phDevice.getPhysicalPorts()));
            }
            pp = createEntity(pp);
            pp.setPhysicalDevice(phDevice);
            createAutoGeneratedRoles(pp);
            newPpList.add(pp);
        }
        return newPpList;
    }

    /**
     * Creates a list of Equipment. Equipment Holders, Physical Ports and Physical Connectors already set on the input
     * are replaced by defaults created from the Equipment Specification provided.
     *
     * @param equipment - a list of equipment to create
     *                  <p/>
     * @return the list created, or null if validation fails
     * @throws ValidationException
     */
    public java.util.List<Equipment> createEquipment(Collection<Equipment> equipment) throws ValidationException {
        // Setting specRequired makes validateSpecification treat a missing specification as an
        // error for each equipment in this batch, and for later calls on this instance.
        specRequired = true;

        // do Validation Check on all Equipment
        validateCreateEquipment(equipment, false);

        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        for (Equipment eq : equipment) {
            // Ids are generated only where the caller left one blank and the specification allows
            // it. For manual-id specifications, validateCreateEquipment has already reported a
            // blank id as equipment.idRequired.
            if (Utils.isEmpty(eq.getId()) && eq.getSpecification() != null && !eq.getSpecification().getEnterIdManually()) {
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                eq.setId(idGenerator.getId(eq));
            }
            // validateEquipmentId queries stored equipment by id, so an id that already exists in
            // the database is reported before anything is created.
            validateEquipmentId(eq);
        }
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        // Reached only when both validation passes recorded no errors. From here on, each
        // equipment is created together with its default children.
        return processCreateEquipment(equipment);
    }

    /**
     * Creates a list of PhysicalDevices. Physical Ports and Physical Connectors already set on the input are replaced by
     * defaults created from the Physical Device Specification provided, and child PhysicalDevices are cleared.
     *
     * @param phDevices - a list of PhysicalDevices to create
     *                  <p/>
     * @return the list created, or null if validation fails
     * @throws ValidationException
     */
    public List<PhysicalDevice> createPhysicalDevices(Collection<PhysicalDevice> phDevices) throws ValidationException {
        // Makes a specification mandatory for every device in this batch, through
        // validateSpecification.
        specRequired = true;

        // do Validation Check on all Physical Devices
        validateCreatePhysicalDevices(phDevices, false);

        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        // Device ids use the same rule as equipment ids: generate one only when it is blank and
        // the specification does not require manual entry.
        for (PhysicalDevice phDevice : phDevices) {
            if (Utils.isEmpty(phDevice.getId()) && phDevice.getSpecification() != null && !phDevice.getSpecification().getEnterIdManually()) {
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                phDevice.setId(idGenerator.getId(phDevice));
            }
            validatePhysicalDeviceId(phDevice);
        }

        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        // A second pass, run after all ids are valid, resolves each device's network location code
        // against the stored locations.
        for (PhysicalDevice phDevice : phDevices) {
            String networkLocationCode = null;

            if (!Utils.checkNull(phDevice.getPropertyLocation())) {
                networkLocationCode = phDevice.getPropertyLocation().getNetworkLocationCode();
            }
            // The lookup matches the code exactly. Exactly one match that is a PropertyLocation
            // copies the code onto the device. No match, more than one match, or a match that is a
            // NetworkEntityCode each log their own validation error. For example, a code shared by
            // two locations yields equipment.locationMultipleFoundForPD, and this step sets no
            // code on the device. A single match of any other location type is silently ignored.
            if (!Utils.isBlank(networkLocationCode)) {
                CriteriaItem citem = null;
                LocationManager locMgr = PersistenceHelper.makeLocationManager();
                LocationSearchCriteria criteria = locMgr.makePropertyLocationSearchCriteria();
                citem = criteria.makeCriteriaItem();
                citem.setValue(networkLocationCode);
                citem.setOperator(CriteriaOperator.EQUALS);
                criteria.setNetworkEntityLocationCode(citem);
                // The results are copied into a local ArrayList so that size() and the first
                // element come from one fixed collection.
                Collection<NetworkEntityLocation> networkLocations =
                        new ArrayList<NetworkEntityLocation>(locMgr.findNetworkEntityLocation(criteria));
                if (networkLocations.size() == 0) {
                    log.validationError("equipment.locationNotFoundForPD", new Object[]{phDevice.getDisplayInfo(), networkLocationCode});
                } else if (networkLocations.size() > 1) {
                    log.validationError("equipment.locationMultipleFoundForPD", new Object[]{phDevice.getDisplayInfo(), networkLocationCode});
                } else {
                    NetworkEntityLocation networkEntityLocation = networkLocations.iterator().next();
                    if (networkEntityLocation instanceof NetworkEntityCode) {
                        log.validationError("equipment.networkEntityCodeNotAllowedForPD", new Object[]{phDevice.getDisplayInfo(), networkLocationCode});
                    } else if (networkEntityLocation instanceof PropertyLocation) {
                        phDevice.setNetworkLocationCode(networkLocationCode);
                    }
                }
            }

            // Each device created through this method is a root element.
            // processCreatePhysicalDevices also clears its parent device.
            phDevice.setIsRootElement(true);
        }
        return processCreatePhysicalDevices(phDevices);
    }

    /**
     * Creates a list of Equipment Holders for a given Equipment.
     *
     * @param eq     - references the Equipment that you are adding the Equipment Holders to.
     * @param eqhList- a list of equipment Holders that belong to a specific Equipment
     * @return the created list, or null if validation fails
     * @throws ValidationException
     */
    public List<EquipmentHolder> createEquipmentHolders(Equipment eq, List<EquipmentHolder> eqhList) throws ValidationException {
        // The refreshed equipment gives validateCreateEquipmentHolders and the sequence generator
        // the holders the equipment already has.
        if (eq != null) {
            eq = refresh(eq);
        }
        // do Validation Check on all Equipment Holder

        validateCreateEquipmentHolders(eq, eqhList);

        // Returns null when the equipment is missing, the list is empty or any holder fails
        // specification or characteristic validation.
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        for (EquipmentHolder eqh : eqhList) {
            // The equipment link is set here only for holders that receive a generated id.
            // processCreateEquipmentHolders sets it again for every holder.
            if (Utils.isEmpty(eqh.getId()) && eqh.getSpecification() != null && !eqh.getSpecification().getEnterIdManually()) {
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                eqh.setId(idGenerator.getId(eqh, eq));
                eqh.setEquipment(eq);
            }
            // Only non-empty ids are checked against stored holders. A clash logs
            // equipment.equipmentHolderDuplicate.
            validateEquipmentHolderId(eqh);
        }
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        // Blank ids that are still null at this point are filled from the sequence generator
        // inside processCreateEquipmentHolders.
        return processCreateEquipmentHolders(eq, eqhList);
    }

    /**
     * Creates a list of Physical Connectors for a given Equipment.
     *
     * @param eq     - references the Equipment that you are adding the Physical Connectors to.
     * @param pcList - a list of Physical Connectors that belong to a specific Equipment
     * @return the Created List, or null if validation fails
     * @throws ValidationException
     */
    public List<PhysicalConnector> createPhysicalConnectors(Equipment eq, List<PhysicalConnector> pcList) throws ValidationException {
        // This overload and the port overload below follow the physical-device versions, with the
        // equipment as the parent for refresh, id generation and min/max checks. Unlike the device
        // connector overload, this one returns null on failure.
        if (eq != null) {
            eq = refresh(eq);
        }

        // do validation Check on all Physical Connector

        validateCreatePhysicalConnectors(eq, pcList, false);

        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        for (PhysicalConnector pc : pcList) {
            // The id generator receives the connector and its parent equipment, so ids are
            // produced relative to that equipment.
            if (Utils.isEmpty(pc.getId()) && pc.getSpecification() != null && !pc.getSpecification().getEnterIdManually()) {
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                pc.setId(idGenerator.getId(pc, eq));
            }
            validatePhysicalConnectorId(pc);
        }
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        return processCreatePhysicalConnectors(eq, pcList);
    }

    /**
     * Creates a list of Physical Ports for a given Equipment.
     *
     * @param eq     - references the Equipment that you are adding the Physical Ports to.
     * @param ppList - a list of Physical Ports that belong to a specific Equipment
     * @return the created List, or null if validation fails
     * @throws ValidationException
     */
    public List<PhysicalPort> createPhysicalPorts(Equipment eq, List<PhysicalPort> ppList) throws ValidationException {
        // Refreshing the equipment gives processCreatePhysicalPorts its current ports for sequence
        // numbering.
        if (eq != null) {
            eq = refresh(eq);
        }

        // do Validation Check on all Physical Ports

        validateCreatePhysicalPorts(eq, ppList, false);

        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        for (PhysicalPort pp : ppList) {
            if (Utils.isEmpty(pp.getId()) && pp.getSpecification() != null && !pp.getSpecification().getEnterIdManually()) {
                EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                pp.setId(idGenerator.getId(pp, eq));
            }
            validatePhysicalPortId(pp);
        }
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        return processCreatePhysicalPorts(eq, ppList);
    }


    /**
     * Initialises characteristics once per specification name and copies them to later hardware of
     * the same specification. For example, the first port built from spec "P" is initialised
     * through the characteristic manager and cached. The second and third "P" ports get copies of
     * its characteristics, with no further init call.
     */
    private void defaultCharacteristics(Hardware hw) throws ValidationException {
        if (charMap == null) {
            charMap = new HashMap<String, Hardware>();
        }
        // The key is the specification name, so two different specifications with the same name
        // would share one cached template for the life of this instance.
        Hardware defaultedHw = charMap.get(hw.getSpecification().getName());
        if (defaultedHw == null) {
            getCharacteristicManager().init((CharacteristicExtensible) hw, hw.getSpecification());
            charMap.put(hw.getSpecification().getName(), hw);
        } else {
            CharacteristicHelper.copyCharacteristics((CharacteristicExtensible) defaultedHw, (CharacteristicExtensible) hw);
        }
    }

    /**
     * Builds the minimum number of holders that each active holder specification related to the
     * equipment's specification calls for, and replaces the equipment's holder collection with
     * them.
     */
    private void defaultEquipmentHolders(Equipment eq) throws ValidationException {

        // Refreshing the specification loads its full set of related specifications.
        eq.setSpecification(refresh(eq.getSpecification()));


        // Shelves with layout XML skip this, because processIlogXML creates their slots from the
        // XML instead.
        if (eq.getSpecification().getSpecIlogData() != null && eq.getSpecification().getEquipmentCategory() == EquipmentCategory.SHELF) {
            return;
        }

        Collection<SpecificationRel> specRels = eq.getSpecification().getRelatedSpecs();
        if (Utils.isEmpty(specRels)) {
            return;
        }
        Collection<SpecificationRel> eqhSpecRels = new ArrayList<SpecificationRel>();

        for (SpecificationRel specRel : specRels) {

            // Only related specifications that are holder specifications and currently active
            // produce holders. Holder relationships are used in their stored order, without
            // sorting.
            if (specRel.getChild() instanceof EquipmentHolderSpecification &&
                    isSpecificationActive(specRel.getChild(), false)) {
                eqhSpecRels.add(specRel);
            }
        }
        if (Utils.isEmpty(eqhSpecRels)) {
            return;
        }
        ArrayList<EquipmentHolder> eqhList = new ArrayList<EquipmentHolder>();
        for (SpecificationRel eqhSpecRel : eqhSpecRels) {
            EquipmentHolderSpecification eqhSpec = (EquipmentHolderSpecification) eqhSpecRel.getChild();
            // getParentsToChildMin sets how many holders are made. A minimum of 3 yields three
            // holders, and a minimum of 0 yields none for that specification.
            for (int i = 0; i < eqhSpecRel.getParentsToChildMin(); i++) {
                makeDefaultedEquipmentHolder(eq, eqhSpec, eqhList);
            }
        }
        eq.setEquipmentHolders(eqhList);
    }

    /**
     * Unlike the default port and connector helpers, this builds the holder without calling
     * createEntity. The holders reach the equipment through setEquipmentHolders in the caller.
     */
    private void makeDefaultedEquipmentHolder(Equipment eq, EquipmentHolderSpecification eqhSpec, ArrayList<EquipmentHolder> eqhList) throws ValidationException {
        EquipmentHolder eqh = getEquipmentManager().makeEquipmentHolder();
        eqh.setSpecification(refresh(eqhSpec));
        // For manual-id specifications, the sequence generator derives the id from the equipment
        // and the holders built so far in this call. Otherwise the entity id generator supplies
        // it.
        if (eqhSpec.getEnterIdManually()) {
            eqh.setId(getSequenceGenerator().nextId(eq, eqhList));
        } else {
            EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
            eqh.setId(idGenerator.getId(eqh, eq));
        }
        eqh.setEquipment(eq);
        // Characteristics come from the per-specification cache, so holders of the same
        // specification share initial values.
        defaultCharacteristics(eqh);
        eqhList.add(eqh);

    }

    /**
     * Creates the minimum number of connectors for each active connector specification related to
     * the equipment's specification, processing the relationships in ascending orderInGroup.
     */
    private void defaultPhysicalConnectors(Equipment eq) throws ValidationException {

        // refresh so we get the full collection of spec rels
        eq.setSpecification(refresh(eq.getSpecification()));

        Collection<SpecificationRel> specRels = eq.getSpecification().getRelatedSpecs();
        if (Utils.isEmpty(specRels)) {
            return;
        }
        Collection<SpecificationRel> pcSpecRels = new ArrayList<SpecificationRel>();

        // Sorts a copy, so the specification's own collection is left unchanged. With orderInGroup
        // values 3, 1 and 2, the connectors of the order-1 specification are built first and get
        // the earliest sequence ids.
        List<SpecificationRel> sortedList = new ArrayList<SpecificationRel>(specRels);
        Collections.sort(sortedList, compareRef);
        for (SpecificationRel specRel : sortedList) {
            if (specRel.getChild() instanceof PhysicalConnectorSpecification &&
                    isSpecificationActive(specRel.getChild(), false)) {
                pcSpecRels.add(specRel);
            }
        }
        if (Utils.isEmpty(pcSpecRels)) {
            return;
        }


        EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
        PhysicalConnector pc;
        ArrayList<PhysicalConnector> pcSet = new ArrayList<PhysicalConnector>();
        for (SpecificationRel pcSpecRel : pcSpecRels) {
            PhysicalConnectorSpecification pcSpec = (PhysicalConnectorSpecification) pcSpecRel.getChild();
            for (int i = 0; i < pcSpecRel.getParentsToChildMin(); i++) {
                pc = mgr.makePhysicalConnector();
                // The connector is created before its specification, id and parent are set, so
                // those values are applied to the instance that createEntity returns.
                pc = createEntity(pc);
                pc.setSpecification(refresh(pcSpec));
                if (pcSpec.getEnterIdManually()) {
                    // The sequence is computed against pcSet, which holds only the connectors
                    // built in this call, not those the equipment had before.
                    pc.setId(getSequenceGenerator().nextId(eq, pcSet));
                } else {
                    EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                    pc.setId(idGenerator.getId(pc, eq));
                }
                pc.setEquipment(eq);
                defaultCharacteristics(pc);
                // Roles are generated after the specification and parent link are set, so role
                // creation sees a fully linked connector.
                createAutoGeneratedRoles(pc);
                pcSet.add(pc);

            }

        }
        // Replaces the equipment's connector collection with the default set.
        // processCreateEquipment has already discarded any caller-supplied connectors.
        eq.setPhysicalConnectors(pcSet);
    }

    /**
     * The physical-device counterpart of the method above. It has the same ordering, filtering and
     * id rules, but links each connector through setPhysicalDevice.
     */
    private void defaultPhysicalConnectors(PhysicalDevice physDevices) throws ValidationException {

        // refresh so we get the full collection of spec rels
        physDevices.setSpecification(refresh(physDevices.getSpecification()));

        Collection<SpecificationRel> specRels = physDevices.getSpecification().getRelatedSpecs();
        if (Utils.isEmpty(specRels)) {
            return;
        }
        Collection<SpecificationRel> pcSpecRels = new ArrayList<SpecificationRel>();

        List<SpecificationRel> sortedList = new ArrayList<SpecificationRel>(specRels);
        Collections.sort(sortedList, compareRef);
        for (SpecificationRel specRel : sortedList) {
            if (specRel.getChild() instanceof PhysicalConnectorSpecification &&
                    isSpecificationActive(specRel.getChild(), false)) {
                pcSpecRels.add(specRel);
            }
        }
        if (Utils.isEmpty(pcSpecRels)) {
            return;
        }


        EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
        PhysicalConnector pc;
        ArrayList<PhysicalConnector> pcSet = new ArrayList<PhysicalConnector>();
        for (SpecificationRel pcSpecRel : pcSpecRels) {
            PhysicalConnectorSpecification pcSpec = (PhysicalConnectorSpecification) pcSpecRel.getChild();
            for (int i = 0; i < pcSpecRel.getParentsToChildMin(); i++) {
                pc = mgr.makePhysicalConnector();
                pc = createEntity(pc);
                pc.setSpecification(refresh(pcSpec));
                if (pcSpec.getEnterIdManually()) {
                    // The sequence id is derived from the device and the connectors made so far in
                    // this call.
                    pc.setId(getSequenceGenerator().nextId(physDevices, pcSet));
                } else {
                    EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                    pc.setId(idGenerator.getId(pc, physDevices));
                }
                pc.setPhysicalDevice(physDevices);
                defaultCharacteristics(pc);
                createAutoGeneratedRoles(pc);
                pcSet.add(pc);

            }

        }
        physDevices.setPhysicalConnectors(pcSet);
    }

    /**
     * Creates the minimum number of ports for each active port specification related to the
     * equipment's specification, in ascending orderInGroup, and replaces the equipment's ports
     * with them.
     */
    private void defaultPhysicalPorts(Equipment eq) throws ValidationException {
        // refresh so we get the full collection of spec rels
        eq.setSpecification(refresh(eq.getSpecification()));

        Collection<SpecificationRel> specRels = eq.getSpecification().getRelatedSpecs();
        if (Utils.isEmpty(specRels)) {
            return;
        }
        Collection<SpecificationRel> ppSpecRels = new ArrayList<SpecificationRel>();
        List<SpecificationRel> sortedList = new ArrayList<SpecificationRel>(specRels);
        Collections.sort(sortedList, compareRef);
        for (SpecificationRel specRel : sortedList) {

            if (specRel.getChild() instanceof PhysicalPortSpecification &&
                    isSpecificationActive(specRel.getChild(), false)) {
                ppSpecRels.add(specRel);
            }
        }
        if (Utils.isEmpty(ppSpecRels)) {
            return;
        }
        EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
        PhysicalPort pp;
        ArrayList<PhysicalPort> ppSet = new ArrayList<PhysicalPort>();
        for (SpecificationRel ppSpecRel : ppSpecRels) {
            PhysicalPortSpecification ppSpec = (PhysicalPortSpecification) ppSpecRel.getChild();
            // Each relationship contributes getParentsToChildMin ports. For example, minimums of 2
            // and 4 on two port specifications give six ports, in orderInGroup order.
            for (int i = 0; i < ppSpecRel.getParentsToChildMin(); i++) {

                pp = mgr.makePhysicalPort();
                pp = createEntity(pp);
                pp.setSpecification(refresh(ppSpec));
                if (ppSpec.getEnterIdManually()) {
                    pp.setId(getSequenceGenerator().nextId(eq, ppSet));
                } else {
                    EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                    pp.setId(idGenerator.getId(pp, eq));
                }
                pp.setEquipment(eq);
                // Ports of the same specification share initial characteristic values through the
                // charMap cache.
                defaultCharacteristics(pp);
                createAutoGeneratedRoles(pp);
                ppSet.add(pp);
            }
        }
        eq.setPhysicalPorts(ppSet);

    }


    /**
     * The physical-device counterpart of the method above. Ports are linked through
     * setPhysicalDevice, and sequence ids are derived from the device.
     */
    private void defaultPhysicalPorts(PhysicalDevice physDevice) throws ValidationException {
        // refresh so we get the full collection of spec rels
        physDevice.setSpecification(refresh(physDevice.getSpecification()));

        Collection<SpecificationRel> specRels = physDevice.getSpecification().getRelatedSpecs();
        if (Utils.isEmpty(specRels)) {
            return;
        }
        Collection<SpecificationRel> ppSpecRels = new ArrayList<SpecificationRel>();
        List<SpecificationRel> sortedList = new ArrayList<SpecificationRel>(specRels);
        Collections.sort(sortedList, compareRef);
        for (SpecificationRel specRel : sortedList) {

            if (specRel.getChild() instanceof PhysicalPortSpecification &&
                    isSpecificationActive(specRel.getChild(), false)) {
                ppSpecRels.add(specRel);
            }
        }
        if (Utils.isEmpty(ppSpecRels)) {
            return;
        }
        EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
        PhysicalPort pp;
        ArrayList<PhysicalPort> ppSet = new ArrayList<PhysicalPort>();
        for (SpecificationRel ppSpecRel : ppSpecRels) {
            PhysicalPortSpecification ppSpec = (PhysicalPortSpecification) ppSpecRel.getChild();
            for (int i = 0; i < ppSpecRel.getParentsToChildMin(); i++) {

                pp = mgr.makePhysicalPort();
                pp = createEntity(pp);
                pp.setSpecification(refresh(ppSpec));
                if (ppSpec.getEnterIdManually()) {
                    pp.setId(getSequenceGenerator().nextId(physDevice, ppSet));
                } else {
                    EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                    pp.setId(idGenerator.getId(pp, physDevice));
                }
                pp.setPhysicalDevice(physDevice);
                defaultCharacteristics(pp);
                createAutoGeneratedRoles(pp);
                ppSet.add(pp);
            }
        }
        physDevice.setPhysicalPorts(ppSet);

    }

    /**
     * Creates each device and then builds its default ports and connectors from its specification.
     * The returned list holds the instances that createEntity returns.
     */
    private List<PhysicalDevice> processCreatePhysicalDevices(Collection<PhysicalDevice> phDevices) throws ValidationException {
        List<PhysicalDevice> newPhysicalDevices = new ArrayList<PhysicalDevice>(phDevices.size());
        for (PhysicalDevice pDevice : phDevices) {
            // Ports, connectors and child devices supplied by the caller are dropped here, so only
            // specification-driven defaults remain on the new device.
            if (!Utils.isEmpty(pDevice.getPhysicalConnectors())) {
                pDevice.setPhysicalConnectors(new ArrayList<PhysicalConnector>());
            }
            if (!Utils.isEmpty(pDevice.getPhysicalPorts())) {
                pDevice.setPhysicalPorts(new ArrayList<PhysicalPort>());
            }
            if (!Utils.isEmpty(pDevice.getChildPhysicalDevices())) {
                pDevice.setChildPhysicalDevices(new ArrayList<PhysicalDevice>());
            }
            pDevice = createEntity(pDevice, false);
            // A new device is always created as a top-level device with no parent.
            pDevice.setParentPhysicalDevice(null);

            // Ports are defaulted before connectors, so port creation and role generation happen
            // first.
            defaultPhysicalPorts(pDevice);
            defaultPhysicalConnectors(pDevice);
            createAutoGeneratedRoles(pDevice);
            newPhysicalDevices.add(pDevice);

        }

        return newPhysicalDevices;
    }

    /**
     * Creates each equipment, then its default ports, connectors and holders, and for racks and
     * shelves with layout XML, its shelves or slots and cards. The transaction is flushed after
     * every 25 equipment.
     */
    private List<Equipment> processCreateEquipment(Collection<Equipment> equipment) throws ValidationException {
        List<Equipment> newEquipment = new ArrayList<Equipment>(equipment.size());
        int done = 0;
        for (Equipment eq : equipment) {

            // Caller-supplied holders, ports and connectors are discarded so the defaults built
            // from the specification replace them.
            if (!Utils.isEmpty(eq.getEquipmentHolders())) {
                eq.setEquipmentHolders(new ArrayList<EquipmentHolder>());
            }
            if (!Utils.isEmpty(eq.getPhysicalPorts())) {
                eq.setPhysicalPorts(new ArrayList<PhysicalPort>());
            }
            if (!Utils.isEmpty(eq.getPhysicalConnectors())) {
                eq.setPhysicalConnectors(new ArrayList<PhysicalConnector>());
            }
            // For equipment, the network location code is copied straight from the property
            // location, without the lookup that devices go through.
            if (!Utils.checkNull(eq.getPropertyLocation())) {
                eq.setNetworkLocationCode(eq.getPropertyLocation().getNetworkLocationCode());
            }
            eq.setIsRootElement(true);
            eq = createEntity(eq, false);
            defaultPhysicalPorts(eq);
            defaultPhysicalConnectors(eq);
            // Holders are defaulted after ports and connectors. For shelves with layout XML,
            // defaultEquipmentHolders returns early and processIlogXML supplies the slots instead.
            defaultEquipmentHolders(eq);
            // Only racks and shelves whose specification carries layout XML are expanded. The
            // topology update for the parent is sent after its shelves or cards have been created.
            if (eq.getSpecification().getSpecIlogData() != null && (eq.getSpecification().getEquipmentCategory() == EquipmentCategory.RACK || eq.getSpecification().getEquipmentCategory() == EquipmentCategory.SHELF)) {
                processIlogXML(eq);

                List<TopologyObject> topObjects = new ArrayList<TopologyObject>();

                topObjects.add(eq);
                TopologyMsgHandler.updateTopology(topObjects);
            }

            createAutoGeneratedRoles(eq);
            newEquipment.add(eq);
            done++;
            // done counts the equipment created since the last flush. The 25th, 50th and later
            // items each trigger flushTransaction and reset the count. A batch of 60 flushes
            // twice, and the last 10 are left to the surrounding transaction.
            if (done > 0 && (done % 25) == 0) {
                flushTransaction();
                done = 0;
            }

        }

        return newEquipment;
    }

    /**
     * For a rack, creates one shelf per shelf entry in the layout XML and attaches it to the rack
     * at its position. For a shelf, creates the slots listed in the XML and places a card in each
     * slot that names one. Each stage returns as soon as hasErrors reports a failure, so later
     * shelves or cards are not attempted.
     */
    private void processIlogXML(Equipment equipment) throws ValidationException {

        EquipmentManager equipManager = getEquipmentManager();


        if (equipment.getSpecification().getEquipmentCategory() == EquipmentCategory.RACK) {

            ArrayList<ShelfWithPosition> shelves = getShelves(equipment);
            if (shelves == null) {
                return;
            }
            List<TopologyObject> topObjects = new ArrayList<TopologyObject>();

            // Shelves are created one at a time, so each nested createEquipment call validates and
            // creates a single shelf and, if that shelf has layout XML, its slots and cards.
            for (ShelfWithPosition shelf : shelves) {
                List<Equipment> eqList = new ArrayList<Equipment>();
                // Characteristics are defaulted here, before creation, because
                // processCreateEquipment does not default characteristics on the equipment itself.
                defaultCharacteristics(shelf.getShelf());
                Equipment shelfEquipment = shelf.getShelf();
                // Each shelf takes the rack's property location and network location code.
                shelfEquipment.setPropertyLocation(equipment.getPropertyLocation());
                shelfEquipment.setNetworkLocationCode(equipment.getNetworkLocationCode());
                eqList.add(shelfEquipment);
                // This recursive call also sets specRequired and runs the full validation, so a
                // shelf whose specification is inactive or whose id already exists stops the
                // rack's processing at the hasErrors check below.
                eqList = createEquipment(eqList);

                if (FeedbackProviderImpl.hasErrors()) {
                    return;
                }
                Equipment tempEqpShelf = eqList.iterator().next();

                shelf.setShelf(tempEqpShelf);

                // The relationship built in getShelves already holds the X and Y position. The
                // created shelf becomes its child and the rack its parent before the manager
                // persists it.
                shelf.getRel().setChildEquipment(shelf.getShelf());
                shelf.getRel().setParentEquipment(equipment);
                List<EquipmentEquipmentRel> eqRelList = new ArrayList<EquipmentEquipmentRel>(1);
                eqRelList.add(shelf.getRel());
                equipManager.addEquipmentToEquipment(eqRelList);

                if (FeedbackProviderImpl.hasErrors()) {
                    return;
                }
                topObjects.add(shelf.getShelf());

            }
            // The shelves' topology is updated in one call after all of them are attached.
            if (!Utils.isEmpty(topObjects)) {
                TopologyMsgHandler.updateTopology(topObjects);
            }

        } else if (equipment.getSpecification().getEquipmentCategory() == EquipmentCategory.SHELF) {

            // Returns when the XML has a gap in slot numbering. getSlotsWithCard logs that error
            // before returning null, so the hasErrors check runs before the result is used.
            ArrayList<SlotCard> slotsWithCards = getSlotsWithCard(equipment);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }

            if (Utils.isEmpty(slotsWithCards)) {
                return;
            }
            // All slots are collected, including those without a card, so that every slot can be
            // created in a single manager call.
            List<EquipmentHolder> slots = new ArrayList<EquipmentHolder>();
            Collection<Equipment> cards = new ArrayList<Equipment>();
            for (SlotCard slotCard : slotsWithCards) {
                slots.add(slotCard.getSlot());
                if (slotCard.getCard() != null) {
                    cards.add(slotCard.getCard());
                }
            }
            // Holders are created through the equipment manager in one batch against this shelf,
            // so they go through that manager's validation and id assignment.
            slots = equipManager.createEquipmentHolders(equipment, slots);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            List<TopologyObject> topObjects = new ArrayList<TopologyObject>();

            // Cards are created one by one, in the same order as their slots, and each is placed
            // in the slot it was paired with during parsing.
            for (SlotCard slotCard : slotsWithCards) {
                if (slotCard.getCard() != null) {
                    Collection<Equipment> tempCards = new ArrayList<Equipment>();
                    defaultCharacteristics(slotCard.getCard());
                    Equipment cardEquipment = slotCard.getCard();
                    cardEquipment.setPropertyLocation(equipment.getPropertyLocation());
                    cardEquipment.setNetworkLocationCode(equipment.getNetworkLocationCode());
                    tempCards.add(cardEquipment);
                    tempCards = createEquipment(tempCards);
                    if (FeedbackProviderImpl.hasErrors()) {
                        return;
                    }
                    Equipment tempCard = tempCards.iterator().next();
                    // A card placed in a slot is not a root element, although createEquipment
                    // marked it as one.
                    tempCard.setIsRootElement(false);
                    // The result of connect replaces the card in slotCard, so the slot placement
                    // and topology update use that returned instance.
                    slotCard.setCard(connect(tempCard));

                    EquipmentHolder slot = slotCard.getSlot();
                    equipManager.addEquipmentToEquipmentHolders(slot, slotCard.getCard());
                    if (FeedbackProviderImpl.hasErrors()) {
                        return;
                    }
                    topObjects.add(slotCard.getCard());
                }

            }
            if (!Utils.isEmpty(topObjects)) {
                TopologyMsgHandler.updateTopology(topObjects);
            }
        }
    }

    /*** This method returns collection of shelf*/
    public static ArrayList<ShelfWithPosition> getShelves(Equipment equipment) throws ValidationException {


        // A static method with no instance manager available, so it builds its own
        // EquipmentManagerImpl for creating transient objects.
        EquipmentManager equipManager = new EquipmentManagerImpl();
        ArrayList<ShelfWithPosition> shelves = new ArrayList<ShelfWithPosition>();

        InputSource ilogXml = getSpecXmlSource(equipment.getSpecification());
        IlogDataSource ilogDataSource = new IlogDataSource();
        // Any parsing failure is rethrown as a ValidationException that wraps the original
        // exception.
        try {
            ilogDataSource.parseData(ilogXml);
        } catch (Exception e) {
            throw new ValidationException(e);
        }
        Collection<InventoryEquipmentObject> rackObjects = ilogDataSource.getObjects();
        // Only shelf entries in the layout are used. Other objects in the rack XML are ignored.
        for (InventoryEquipmentObject rackObject : rackObjects) {
            if (rackObject instanceof InventoryEquipmentShelf) {
                InventoryEquipmentShelf equipShelf = (InventoryEquipmentShelf) rackObject;
                float x = equipShelf.getX();
                float y = equipShelf.getY();
                String shelfName = equipShelf.getSpecName();
                EquipmentSpecification eqSpec = getEquipmentSpec(shelfName);
                // A shelf whose specification name matches nothing stored is skipped without an
                // error, so the rack simply has fewer shelves.
                if (eqSpec == null) {
                    continue;
                }
                Equipment shelf = equipManager.makeEquipment();
                shelf.setSpecification(eqSpec);
                if (eqSpec.getEnterIdManually()) {
                    // Manual-id specifications get the spec name, a hyphen and the shared sequence
                    // value. Other specifications use the entity id generator.
                    shelf.setId(shelfName + "-" + sequenceManager.next());
                } else {
                    EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                    shelf.setId(idGenerator.getId(shelf));
                }
                EquipmentEquipmentRel rel = equipManager.makeEquipmentEquipmentRel();
                // The layout coordinates are floats, and the casts truncate toward zero, so an X
                // of 12.7 is stored as 12.
                rel.setPositionX((int) x);
                rel.setPositionY((int) y);
                shelves.add(new ShelfWithPosition(shelf, rel));
            }

        }

        return shelves;
    }

    /**
     * Parses the shelf's layout XML into slot and card pairs, ordered by slot number from 1
     * upward. Slots whose holder specification is not found are left out. Returns null after
     * logging an error when a slot number in the sequence is missing.
     */
    public static ArrayList<SlotCard> getSlotsWithCard(Equipment equipment) throws ValidationException {
        InputSource ilogXml = getSpecXmlSource(equipment.getSpecification());
        IlogDataSource ilogDataSource = new IlogDataSource();
        try {
            ilogDataSource.parseData(ilogXml);
        } catch (Exception e) {
            throw new ValidationException(e);
        }

        Collection<InventoryEquipmentObject> objects = ilogDataSource.getObjects();

        InventoryEquipmentShelf shelfSpec = null;
        // Only the first shelf entry in the XML is used as the root whose children are the slots.
        for (InventoryEquipmentObject object : objects) {
            if (object instanceof InventoryEquipmentShelf) {
                shelfSpec = (InventoryEquipmentShelf) object;
                break;
            }
        }
        Collection<InventoryEquipmentObject> allChildren = new ArrayList<InventoryEquipmentObject>();

        // Card carriers are flattened, so slots nested inside a carrier are numbered together with
        // the shelf's direct slots.
        addAllChildren(shelfSpec, ilogDataSource, allChildren);

        ArrayList<SlotCard> slots = new ArrayList<SlotCard>();
        EquipmentManager equipManager = new EquipmentManagerImpl();
        // Slot numbers must run from 1 to the number of children with no gaps. For example,
        // children numbered 1, 2 and 4 give a size of 3, and idx 3 finds no match.
        for (int idx = 0; idx < allChildren.size(); idx++) {
            InventoryEquipmentObject slot = getChildAtIdx(idx + 1, allChildren);
            if (slot == null) {
                // slot numbers are expected to run from 1 without gaps
                log.validationError("equipment.invalidSpecMissingSlotNumber", new Object[]{equipment.getSpecification().getName(), Integer.valueOf(idx + 1)});
                return null;
            }
            // Only card entries carry a card specification name. For empty slots it stays null, so
            // no card is made.
            String specName = "";
            String nativeEMSName = "";
            String cardSpecName = null;
            if (slot instanceof InventoryEquipmentCard) {
                specName = ((InventoryEquipmentCard) slot).getSlotSpecName();
                cardSpecName = ((InventoryEquipmentCard) slot).getSpecName();
                nativeEMSName = ((InventoryEquipmentCard) slot).getNativeEmsName();
            } else if (slot instanceof InventoryEquipmentMSLVCard) {
                specName = ((InventoryEquipmentMSLVCard) slot).getSlotSpecName();
                cardSpecName = ((InventoryEquipmentMSLVCard) slot).getSpecName();
                nativeEMSName = ((InventoryEquipmentMSLVCard) slot).getNativeEmsName();
            } else if (slot instanceof InventoryEquipmentEmptySlot) {
                specName = ((InventoryEquipmentEmptySlot) slot).getSpecName();
                nativeEMSName = ((InventoryEquipmentEmptySlot) slot).getNativeEmsName();
            } else {
                // Any child that is none of the first three types is treated as a multi-level
                // empty slot.
                specName = ((InventoryEquipmentMSLVEmptySlot) slot).getSpecName();
                nativeEMSName = ((InventoryEquipmentMSLVEmptySlot) slot).getNativeEmsName();
            }
            // This placeholder value is replaced by an empty string, so the holder gets a blank
            // native EMS name instead of the placeholder text.
            if (nativeEMSName != null && !(nativeEMSName.equals("")) && nativeEMSName.equalsIgnoreCase(">VALUE NOT SET>")) {
                nativeEMSName = "";

            }

            Finder finder = PersistenceHelper.makeFinder();
            // The holder specification is looked up by name, and the first match is used when
            // several share the name.
            Collection<EquipmentHolderSpecification> slotSpecs = finder.findByName(EquipmentHolderSpecification.class, specName);
            EquipmentHolderSpecification slotSpec = null;
            EquipmentSpecification cardSpec = null;
            if (cardSpecName != null) {
                Collection<EquipmentSpecification> cardSpecs = finder.findByName(EquipmentSpecification.class, cardSpecName);
                // A card specification that cannot be found leaves the slot without a card, and no
                // error is logged.
                if (cardSpecs != null && !cardSpecs.isEmpty()) {
                    cardSpec = cardSpecs.iterator().next();
                }
            }
            // A slot whose holder specification is unknown produces no SlotCard at all, so the
            // returned list can be shorter than the number of slots in the XML.
            if (slotSpecs != null && !slotSpecs.isEmpty()) {
                slotSpec = slotSpecs.iterator().next();
                EquipmentHolder holder = equipManager.makeEquipmentHolder();
                holder.setSpecification(slotSpec);
                holder.setNativeEMSName(nativeEMSName);
                Equipment card = null;
                if (cardSpec != null) {
                    card = equipManager.makeEquipment();
                    card.setSpecification(cardSpec);
                    // Manual-id card specifications get the spec name, a hyphen and the shared
                    // sequence value. Otherwise the entity id generator supplies the id.
                    if (cardSpec.getEnterIdManually()) {
                        card.setId(cardSpecName + "-" + sequenceManager.next());
                    } else {
                        EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
                        card.setId(idGenerator.getId(card));
                    }
                }
                slots.add(new SlotCard(holder, card));
            }
            // A new Finder is opened and closed on each loop iteration.
            finder.close();


        }
        return slots;
    }


    /**
     * Walks the tree depth first. Card carriers are replaced by their own children and never
     * appear in the result. For example, a shelf whose children are slot A and a carrier holding
     * slots B and C yields A, B, C.
     */
    private static void addAllChildren(InventoryEquipmentObject object,
                                       IlogDataSource ilogDataSource, Collection<InventoryEquipmentObject> allChildren) {
        Collection<InventoryEquipmentObject> children = ilogDataSource.getChildren(object);
        for (InventoryEquipmentObject child : children) {
            if (!(child instanceof InventoryEquipmentCardCarrier)) {
                allChildren.add(child);
            } else {
                addAllChildren(child, ilogDataSource, allChildren);
            }

        }

    }

    /**
     * A linear search for the child whose trimmed slot number text equals idx. Each call scans
     * from the start, so resolving n slots takes on the order of n² comparisons.
     */
    private static InventoryEquipmentObject getChildAtIdx(int idx, Collection<InventoryEquipmentObject> children) {
        if (children.isEmpty()) {
            return null;
        }

        Iterator iter = children.iterator();
        while (iter.hasNext()) {
            InventoryEquipmentObject object = (InventoryEquipmentObject) iter.next();
            String slotNumber = null;
            if (object instanceof InventoryEquipmentCard) {
                slotNumber = ((InventoryEquipmentCard) object).getSlotNumber();
            } else if (object instanceof InventoryEquipmentMSLVCard) {
                slotNumber = ((InventoryEquipmentMSLVCard) object).getSlotNumber();
            } else if (object instanceof InventoryEquipmentMSLVEmptySlot) {
                slotNumber = ((InventoryEquipmentMSLVEmptySlot) object).getSlotNumber();
            } else if (object instanceof InventoryEquipmentEmptySlot) {
                slotNumber = ((InventoryEquipmentEmptySlot) object).getSlotNumber();
            }
            // The match is textual. " 3 " matches idx 3 after trimming, but "03" does not, because
            // String.valueOf(3) is "3".
            if (slotNumber.trim().equals(String.valueOf(idx))) {
                return object;
            }

        }
        return null;

    }

    /**
     * Wraps the specification's stored layout XML string in a SAX InputSource for IlogDataSource.
     * Returns null when the specification has no layout data.
     */
    private static InputSource getSpecXmlSource(EquipmentSpecification spec) throws ValidationException {


        String ilogXml = null;

        EquipmentSpecificationIlogData ilogData = spec.getSpecIlogData();
        if (ilogData == null) {
            return null;
        }

        ilogXml = ilogData.getXml();
        StringReader reader = new StringReader(ilogXml);
        return new InputSource(reader);

    }

    /**
     * Finds an equipment specification by exact name and returns the first match, or null when
     * none exists. The Finder is closed before returning.
     */
    private static EquipmentSpecification getEquipmentSpec(String specName) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        Collection<EquipmentSpecification> specs = finder.findByName(EquipmentSpecification.class, specName);
        EquipmentSpecification spec = null;
        if (specs != null && !specs.isEmpty()) {
            spec = specs.iterator().next();

        }
        finder.close();
        return spec;
    }

    /**
     * Pairs a slot holder with the card to place in it. The card is null for an empty slot or when
     * the card specification was not found.
     */
    public static class SlotCard {
        EquipmentHolder slot;
        Equipment card;

        public SlotCard(EquipmentHolder slot, Equipment card) {
            this.slot = slot;
            this.card = card;
        }

        public Equipment getCard() {
            return card;
        }

        public void setCard(Equipment card) {
            this.card = card;
        }

        public EquipmentHolder getSlot() {
            return slot;
        }

        public void setSlot(EquipmentHolder slot) {
            this.slot = slot;
        }
    }

    /**
     * Pairs a new shelf with the equipment relationship holding its X and Y position in the rack.
     * The constructor is package-private, so only code in this package creates instances.
     */
    public static class ShelfWithPosition {
        Equipment shelf;
        EquipmentEquipmentRel rel;

        ShelfWithPosition(Equipment shelf, EquipmentEquipmentRel rel) {
            this.shelf = shelf;
            this.rel = rel;
        }

        public EquipmentEquipmentRel getRel() {
            return rel;
        }

        public void setRel(EquipmentEquipmentRel rel) {
            this.rel = rel;
        }

        public Equipment getShelf() {
            return shelf;
        }

        public void setShelf(Equipment shelf) {
            this.shelf = shelf;
        }
    }

    /**
     * Unlike the port and connector process methods, this one sets the parent link before
     * createEntity and generates no roles. Missing ids are numbered against the holders the
     * equipment already has.
     */
    private List<EquipmentHolder> processCreateEquipmentHolders(Equipment eq, List<EquipmentHolder> eqhList) {
        List<EquipmentHolder> newEqhList = new ArrayList<EquipmentHolder>(eqhList.size());
        EquipmentHolder eqh;
        for (Iterator<EquipmentHolder> i = eqhList.iterator(); i.hasNext(); ) {
            eqh = i.next();
            if (eqh.getId() == null) {
                eqh.setId(getSequenceGenerator().nextId(eq, eq.getEquipmentHolders()));
            }
            eqh.setEquipment(eq);
            newEqhList.add(createEntity(eqh));
        }
        return newEqhList;
    }

    /**
     * The equipment counterpart of the device connector process method. Missing ids are numbered
     * against the equipment's current connectors, and the parent link and roles are set on the
     * created instance.
     */
    private List<PhysicalConnector> processCreatePhysicalConnectors(Equipment eq, List<PhysicalConnector> pcList) {
        List<PhysicalConnector> newPcList = new ArrayList<PhysicalConnector>(pcList.size());
        PhysicalConnector pc;
        for (Iterator<PhysicalConnector> i = pcList.iterator(); i.hasNext(); ) {
            pc = i.next();
            if (pc.getId() == null) {
                pc.setId(getSequenceGenerator().nextId(eq, eq.getPhysicalConnectors()));
            }
            pc = createEntity(pc);
            pc.setEquipment(eq);
            createAutoGeneratedRoles(pc);
            newPcList.add(pc);
        }
        return newPcList;
    }

    /**
     * The equipment counterpart of the device port process method, with the same order of id,
     * creation, parent link and roles.
     */
    private List<PhysicalPort> processCreatePhysicalPorts(Equipment eq, List<PhysicalPort> ppList) {
        List<PhysicalPort> newPpList = new ArrayList<PhysicalPort>(ppList.size());
        PhysicalPort pp;
        for (Iterator<PhysicalPort> i = ppList.iterator(); i.hasNext(); ) {
            pp = i.next();
            if (pp.getId() == null) {
                pp.setId(getSequenceGenerator().nextId(eq, eq.getPhysicalPorts()));
            }
            pp = createEntity(pp);
            pp.setEquipment(eq);
            createAutoGeneratedRoles(pp);
            newPpList.add(pp);
        }
        return newPpList;
    }

    /**
     * Checks a batch of new equipment. When biValidation is true, as in completeCreate,
     * characteristic validation is skipped and only list, id and specification rules apply.
     */
    private void validateCreateEquipment(Collection<Equipment> equipment, boolean biValidation) throws ValidationException {

        if (Utils.isEmpty(equipment)) {

            log.validationException("equipment.equipmentListIsNull", new IllegalArgumentException(), new Object[0]);
        }
        // Finds ids repeated within the batch itself. Clashes with stored equipment are checked
        // later, in validateEquipmentId.
        validateDuplicateIds(equipment, "equipment.idDuplicated", "Equipment");

        for (Equipment eq : equipment) {
            if (eq == null) {

                log.validationException("equipment.isNull", new IllegalArgumentException(), new Object[]{Equipment.class.getName()});
            }
            // An id is required when there is no specification or when the specification demands
            // manual entry. Only then must the caller supply one.
            if (eq.getSpecification() == null || eq.getSpecification().getEnterIdManually()) {
                if (Utils.isEmpty(eq.getId())) {
                    log.validationError("equipment.idRequired", new Object[]{"Equipment"});
                }
            }
            // The specification is refreshed before it is checked, so validateSpecification and
            // the characteristic check work on its stored state.
            eq.setSpecification(refresh(eq.getSpecification()));
            validateSpecification(eq);

            if (!biValidation) {
                getCharacteristicManager().validate((CharacteristicExtensible) eq);
            }
        }

    }

    /**
     * The physical-device version of validateCreateEquipment. It has no id-required rule; that
     * check happens later, in validatePhysicalDeviceId.
     */
    private void validateCreatePhysicalDevices(Collection<PhysicalDevice> physDevices, boolean biValidation) throws ValidationException {
        if (Utils.isEmpty(physDevices)) {
            log.validationException("equipment.physicalDeviceListIsNull", new IllegalArgumentException(), new Object[0]);
        }
        validateDuplicateIds(physDevices, "equipment.idDuplicated", "Physical Device");
        for (PhysicalDevice pDevice : physDevices) {
            if (pDevice == null) {
                log.validationException("equipment.isNull", new IllegalArgumentException(), new Object[]{PhysicalDevice.class.getName()});
            }
            pDevice.setSpecification(refresh(pDevice.getSpecification()));
            validateSpecification(pDevice);

            if (!biValidation) {
                getCharacteristicManager().validate((CharacteristicExtensible) pDevice);
            }
        }
    }

    /**
     * Reports a null id as equipment.idRequired and reports an id that already belongs to a stored
     * device. The Finder is closed in the finally block even if the lookup throws.
     */
    private void validatePhysicalDeviceId(PhysicalDevice pDevice) throws ValidationException {
        Finder f = PersistenceHelper.makeFinder();
        try {
            if (pDevice.getId() == null) {
                log.validationError("equipment.idRequired", new Object[]{"Physical Device"});
            }
            Collection<PhysicalDevice> fList = f.findById(PhysicalDevice.class, pDevice.getId());
            if (!Utils.isEmpty(fList)) {
                log.validationError("physicalDevice.already.exists", new Object[]{pDevice.getId()});
            }
        } finally {
            if (f != null) {
                f.close();
                f = null;
            }
        }
    }

    private void validateCreateEquipmentHolders(Equipment eq, List<EquipmentHolder> eqhList) throws ValidationException {
        // The boolean result is not used here. The hasErrors check below decides whether to go on.
        validateEquipmentExists(eq);
        if (Utils.isEmpty(eqhList)) {
            log.validationError("equipment.equipmentHolderListIsNull", new Object[0]);
        }

        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }
        // Once the parent equipment has a specification, every holder in the list must have one
        // too.
        if (eq.getSpecification() != null) {
            specRequired = true;
        }
        validateDuplicateIds(eqhList, "equipment.idDuplicated", "Equipment Holder");

        // Null entries are reported individually and skipped, so the rest of the list is still
        // validated.
        for (EquipmentHolder eqh : eqhList) {
            if (eqh == null) {

                log.validationError("equipment.isNull", new Object[]{"EquipmentHolder"});

            } else {
                if (eqh.getSpecification() != null) {
                    eqh.setSpecification(refresh(eqh.getSpecification()));
                }
                validateSpecification(eqh);

                getCharacteristicManager().validate((CharacteristicExtensible) eqh);
            }
        }
    }


    /**
     * Blank ids are not checked here; processCreateEquipmentHolders fills them later from the
     * sequence generator.
     */
    private void validateEquipmentHolderId(EquipmentHolder eqh) throws ValidationException {
        Finder f = PersistenceHelper.makeFinder();
        try {
            if (!Utils.isEmpty(eqh.getId())) {
                Collection<EquipmentHolder> eqhIdList = f.findById(EquipmentHolder.class, eqh.getId());

                if (!Utils.isEmpty(eqhIdList)) {
                    log.validationError("equipment.equipmentHolderDuplicate", new Object[]{eqh.getId()});
                }
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Stops at once when the parent device does not exist. Min/max compliance against the device's
     * specification is checked only after the connector list itself passes.
     */
    private void validateCreatePhysicalConnectors(PhysicalDevice pd, List<PhysicalConnector> pcList, boolean biValidation) throws ValidationException {

        if (!validatePhysicalDeviceExists(pd)) {
            return;
        }
        if (pd.getSpecification() != null) {
            specRequired = true;
        }
        // The list-only overload checks emptiness, duplicate ids, specifications and, unless
        // biValidation is set, characteristics.
        validateCreatePhysicalConnectors(pcList, biValidation);

        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        // Compliance is checked against the device and the new connectors together, which is why
        // it runs only after the list is known to be valid.
        validateMinMaxCompliancePhysicalConnectors(pd, pcList, false);

    }

    private void validateCreatePhysicalConnectors(Equipment eq, List<PhysicalConnector> pcList, boolean biValidation) throws ValidationException {

        if (!validateEquipmentExists(eq)) {
            return;
        }
        if (eq.getSpecification() != null) {
            specRequired = true;
        }
        validateCreatePhysicalConnectors(pcList, biValidation);

        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        validateMinMaxCompliancePhysicalConnectors(eq, pcList, false);

    }

    /**
     * Shared by both parent-specific overloads and by completeCreate. An empty list is logged as
     * an error but not returned early, so duplicate and per-item checks still run.
     */
    private void validateCreatePhysicalConnectors(List<PhysicalConnector> pcList, boolean biValidation) throws ValidationException {
        if (Utils.isEmpty(pcList)) {
            log.validationError("equipment.isNull", new Object[]{"List<PhysicalConnector>"});
        }

        validateDuplicateIds(pcList, "equipment.idDuplicated", "Physical Connector");

        for (PhysicalConnector pc : pcList) {
            if (pc == null) {
                log.validationError("equipment.isNull", new Object[]{"PhysicalConnector"});
            } else {
                if (pc.getSpecification() != null) {
                    pc.setSpecification(refresh(pc.getSpecification()));
                }
                validateSpecification(pc);


                if (!biValidation) {
                    getCharacteristicManager().validate((CharacteristicExtensible) pc);
                }
            }
        }
    }

    /**
     * Only non-empty ids are checked. The error message identifies the connector by getDisplayInfo
     * rather than by its id.
     */
    private void validatePhysicalConnectorId(PhysicalConnector pc) throws ValidationException {
        Finder f = PersistenceHelper.makeFinder();
        try {
            if (!Utils.isEmpty(pc.getId())) {
                Collection<PhysicalConnector> pcIdList = f.findById(PhysicalConnector.class, pc.getId());

                if (!Utils.isEmpty(pcIdList)) {
                    log.validationError("equipment.physicalConnectorDuplicate", new Object[]{pc.getDisplayInfo()});
                }
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Port version of the device-parent check: parent existence first, then the list, then min/max
     * compliance.
     */
    private void validateCreatePhysicalPorts(PhysicalDevice pd, List<PhysicalPort> ppList, boolean biValidation) throws ValidationException {

        if (!validatePhysicalDeviceExists(pd)) {
            return;
        }
        if (pd.getSpecification() != null) {
            specRequired = true;
        }
        validateCreatePhysicalPorts(ppList, biValidation);

        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        validateMinMaxCompliancePhysicalPorts(pd, ppList, false);

    }

    private void validateCreatePhysicalPorts(Equipment eq, List<PhysicalPort> ppList, boolean biValidation) throws ValidationException {

        if (!validateEquipmentExists(eq)) {
            return;
        }
        if (eq.getSpecification() != null) {
            specRequired = true;
        }
        validateCreatePhysicalPorts(ppList, biValidation);

        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        validateMinMaxCompliancePhysicalPorts(eq, ppList, false);

    }

    private void validateCreatePhysicalPorts(List<PhysicalPort> ppList, boolean biValidation) throws ValidationException {
        // Unlike the connector version, an empty port list goes through validationException
        // instead of validationError.
        if (Utils.isEmpty(ppList)) {
            log.validationException("equipment.isNull", new IllegalArgumentException(), new Object[]{"List<PhysicalPort>"});
        }

        validateDuplicateIds(ppList, "equipment.idDuplicated", "Physical Port");

        for (PhysicalPort pp : ppList) {
            if (pp.getSpecification() != null) {
                pp.setSpecification(refresh(pp.getSpecification()));
            }
            validateSpecification(pp);

            if (!biValidation) {
                getCharacteristicManager().validate((CharacteristicExtensible) pp);
            }
        }
    }

    /**
     * Blank ids are skipped here and receive a sequence id in processCreatePhysicalPorts.
     */
    private void validatePhysicalPortId(PhysicalPort pp) throws ValidationException {
        Finder f = PersistenceHelper.makeFinder();
        try {
            if (!Utils.isEmpty(pp.getId())) {
                Collection<PhysicalPort> ppIdList = f.findById(PhysicalPort.class, pp.getId());

                if (!Utils.isEmpty(ppIdList)) {
                    log.validationError("equipment.physicalPortDuplicate", new Object[]{pp.getDisplayInfo()});
                }
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Looks up the id among stored equipment and reports equipment.already.exists on a match. The
     * Finder is closed in the finally block.
     */
    private void validateEquipmentId(Equipment eq) throws ValidationException {
        Finder f = PersistenceHelper.makeFinder();
        try {
            Collection<Equipment> fList = f.findById(Equipment.class, eq.getId());
            if (!Utils.isEmpty(fList)) {
                log.validationError("equipment.already.exists", new Object[]{eq.getId()});
            }
        } finally {
            if (f != null) {
                f.close();
                f = null;
            }
        }
    }

    /**
     * A missing specification is an error only while specRequired is true. A specification with an
     * empty name is always an error, and a named one is checked for active status.
     */
    private void validateSpecification(Resource res) throws ValidationException {

        if (res.getSpecification() == null) {

            if (specRequired) {
                log.validationError("equipment.specificationRequired", new Object[0]);
            }

            return;
        }

        if (Utils.isEmpty(res.getSpecification().getName())) {
            log.validationError("specification.nameRequired", new Object[0]);
            return;
        }
        // just validate for active here
        isSpecificationActive(res.getSpecification());
    }

    /**
     * Completes the creation of an Equipment by validating it outside of the current business interaction context.
     *
     * @throws ValidationException If any errors occur.
     */

    public void completeCreate(Equipment eq) throws ValidationException {
        // The current business interaction is saved and the context is switched to none, so
        // validation runs against current data rather than inside the interaction. biValidation is
        // true, so characteristics are not revalidated.
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        getBusinessInteractionManager().switchContext((String) null, null);
        try {
            Collection<Equipment> eqList = new ArrayList<Equipment>(1);
            eqList.add(eq);
            validateCreateEquipment(eqList, true);
        } finally {
            // Restoring the saved interaction in finally means the caller's context comes back
            // even when validation throws.
            getBusinessInteractionManager().switchContext(bi, null);
        }
    }

    /**
     * Completes the creation of a PhysicalDevice by validating it outside of the current business interaction context.
     *
     * @throws ValidationException If any errors occur.
     */

    public void completeCreate(PhysicalDevice pd) throws ValidationException {
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        getBusinessInteractionManager().switchContext((String) null, null);
        try {
            Collection<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>(1);
            pdList.add(pd);
            validateCreatePhysicalDevices(pdList, true);
        } finally {
            getBusinessInteractionManager().switchContext(bi, null);
        }
    }

    /**
     * Completes the creation of a PhysicalPort by validating it, including min/max compliance against its parent,
     * outside of the current business interaction context.
     *
     * @throws ValidationException If any errors occur.
     */


    public void completeCreate(PhysicalPort pp) throws ValidationException {
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        getBusinessInteractionManager().switchContext((String) null, null);
        try {
            List<PhysicalPort> ppList = new ArrayList<PhysicalPort>(1);
            ppList.add(pp);
            validateCreatePhysicalPorts(ppList, true);

            // Min/max compliance is checked against the owning device when there is one, otherwise
            // against the owning equipment. A port with neither gets only the list checks.
            if (pp.getPhysicalDevice() != null) {
                validateMinMaxCompliancePhysicalPorts(pp.getPhysicalDevice(), ppList, false);
            } else if (pp.getEquipment() != null) {
                validateMinMaxCompliancePhysicalPorts(pp.getEquipment(), ppList, false);
            }
        } finally {
            getBusinessInteractionManager().switchContext(bi, null);
        }
    }

    /**
     * Completes the creation of a PhysicalConnector by validating it, including min/max compliance against its parent,
     * outside of the current business interaction context.
     *
     * @throws ValidationException If any errors occur.
     */


    public void completeCreate(PhysicalConnector pc) throws ValidationException {
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        getBusinessInteractionManager().switchContext((String) null, null);
        try {
            List<PhysicalConnector> pcList = new ArrayList<PhysicalConnector>(1);
            pcList.add(pc);
            // As with ports, characteristics are skipped because biValidation is true, while
            // duplicate-id and specification checks still run.
            validateCreatePhysicalConnectors(pcList, true);

            if (pc.getPhysicalDevice() != null) {
                validateMinMaxCompliancePhysicalConnectors(pc.getPhysicalDevice(), pcList, false);
            } else if (pc.getEquipment() != null) {
                validateMinMaxCompliancePhysicalConnectors(pc.getEquipment(), pcList, false);
            }
        } finally {
            getBusinessInteractionManager().switchContext(bi, null);
        }
    }


    /**
     * Orders specification relationships by ascending orderInGroup. Relationships with equal
     * values compare as equal, and Collections.sort keeps their original relative order.
     */
    static class RelSpecComparator implements Comparator<SpecificationRel> {
        public RelSpecComparator() {
        }

        @Override
        public int compare(SpecificationRel r1, SpecificationRel r2) {
            // A negative result puts r1 first. For example, orderInGroup values of 2 and 5 give
            // -3, so the order-2 relationship comes first.
            return (r1.getOrderInGroup() - r2.getOrderInGroup());
        }
    }
}
