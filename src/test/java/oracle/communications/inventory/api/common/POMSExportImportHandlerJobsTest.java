/*
 * Exercises POMSExportImportUIMHandler's import hooks on entities built through the managers:
 * business key fields, extended validations, conflict processing, and id and name generation.
 * createService makes a service with its own specification and a configuration spec holding one
 * item spec, and it stores that spec in root. createVersion reads root, so it must follow
 * createService for the same service. Other helpers add an item characteristic, a custom object
 * with a characteristic, and a flow identifier assignment. Tests commit between steps and pass
 * connected copies of stored entities to the handler.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.characteristic.CharacteristicManager;
import oracle.communications.inventory.api.common.impl.POMSExportImportUIMHandler;
import oracle.communications.inventory.api.configuration.ConfigurationJobTestSupport;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.custom.CustomObjectSearchCriteria;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectAssignment;
import oracle.communications.inventory.api.entity.CustomObjectCharacteristic;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToService;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationItemCharacteristic;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierManager;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierRange;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.service.impl.ServiceConfigurationManagerImpl;
import oracle.communications.platform.ies.exceptions.IESException;
import oracle.communications.platform.persistence.Identifier;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;
import oracle.communications.platform.persistence.Persistent;
import org.junit.jupiter.api.Test;

/**
 * The import hooks that pair, check, number and clear services, custom objects, their
 * configurations and characteristics, run on entities made through the managers.
 */
class POMSExportImportHandlerJobsTest extends ConfigurationJobTestSupport {

    /**
     * The handler is created directly, not looked up, and holds no entities between calls in these
     * tests.
     */
    private final POMSExportImportUIMHandler handler = new POMSExportImportUIMHandler();
    private final ServiceManager services = PersistenceHelper.makeServiceManager();
    private final ServiceConfigurationManagerImpl configurations =
            (ServiceConfigurationManagerImpl) PersistenceHelper.makeServiceConfigurationManager();
    private final PersistenceManager persistenceManager = PersistenceHelper.makePersistenceManager();

    /** The configuration specification of the last service made: one item, "Item of " + its id. */
    private InventoryConfigurationSpec root;

    /**
     * Each call creates its own service spec and config specs from the id and overwrites root.
     */
    private Service createService(String id) throws Exception {
        ServiceSpecification spec = specManager.makeSpecification(ServiceSpecification.class);
        spec.setName("PIJ-service-" + id);
        // Takes the first instance type key, so get(0) throws if none exists.
        spec.setInstanceType(specManager.getInstanceTypeKeysList(ServiceSpecification.class).get(0));
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecification(spec);
        root = configSpec("PIJ-config-" + id, ConfigurationType.CONFIG, ServiceConfigurationVersion.class);
        // The item spec's name, "Item of " plus the id, is what item(version, ...) uses to find
        // the item later.
        configurationManager.relateConfigSpec(root, configSpec("Item of " + id, ConfigurationType.ITEM, ServiceConfigurationItem.class), 1, 1);
        // Ties the service specification to root, so the service's versions can use that
        // configuration spec.
        configures(spec, root);
        Service service = services.makeService(Service.class);
        service.setId(id);
        service.setName(id);
        service.setSpecification(spec);
        service.getValidFor().setStartDate(new Date());
        service = services.createService(Arrays.asList(service)).get(0);
        assertNoErrors();
        return service;
    }

    /** Version 1 of the service, made by the configuration manager, with one item that has one characteristic. */
    private ServiceConfigurationVersion createVersion(Service service) throws Exception {
        String id = service.getId();
        // Commits so the service and specs are stored, then hands connected copies to the
        // configuration manager.
        commitAndBegin();
        // Passes null as the second argument and root as the configuration spec, giving version 1
        // with the "Item of" item.
        ServiceConfigurationVersion version = (ServiceConfigurationVersion) configurations.createConfigurationVersion(connect(service), null, connect(root));
        ServiceConfigurationItemCharacteristic value = configurations.makeServiceConfigurationItemCharacteristic();
        value.setCharacteristicSpecification(charSpec("PIJ-speed-" + id));
        value.setName("speed");
        value.setValue("10");
        ((ServiceConfigurationItem) item(version, "Item of " + id)).getCharacteristics().add(value);
        assertNoErrors();
        return version;
    }

    /**
     * Builds an unsaved version numbered 1 for the service in the given state, used to feed
     * validation and id generation.
     */
    private ServiceConfigurationVersion makeVersion(Service service, ConfigurationStatus state) throws Exception {
        ServiceConfigurationVersion version = configurations.makeConfiguration(ServiceConfigurationVersion.class);
        version.setService(service);
        version.setVersionNumber(1);
        version.setConfigState(state);
        return version;
    }

    /**
     * Each call creates a new alphanumeric, text-field characteristic spec, backdated one minute.
     */
    private static CharacteristicSpecification charSpec(String name) throws Exception {
        CharacteristicManager characteristics = PersistenceHelper.makeCharacteristicManager();
        CharacteristicSpecification charSpec = characteristics.makeCharacteristicSpecification();
        charSpec.setName(name);
        charSpec.setControlType(ControlType.TEXT_FIELD);
        charSpec.setValueType(CharacteristicSpecification.ValueType.ALPHANUMERIC);
        charSpec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        return characteristics.createCharacteristicSpecification(Arrays.asList(charSpec)).get(0);
    }

    /** An installed, active custom object, as assignments need, with a characteristic of value "red". */
    private CustomObject createCustomObject(String id) throws Exception {
        CharacteristicSpecification charSpec = charSpec("PIJ-colour-" + id);
        CustomObjectSpecification spec = createSpecification(CustomObjectSpecification.class, "PIJ-object-" + id);
        // The usage links the characteristic spec to the object's specification before the object
        // carries a value for it.
        CharacteristicSpecUsage usage = PersistenceHelper.makeSpecManager().makeCharacteristicSpecUsage();
        usage.setSpecification(spec);
        usage.setCharacteristicSpecification(charSpec);
        persistenceManager.createEntity(usage);
        // Commits the usage, then finds the specification again by name so the object uses the
        // stored one.
        commitAndBegin();
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObject object = objects.makeCustomObject();
        object.setId(id);
        object.setName(id);
        object.setAdminState(InventoryState.INSTALLED);
        object.setObjectState(ObjectState.ACTIVE);
        object.setSpecification(PersistenceHelper.makeSpecManager().findSpecification(CustomObjectSpecification.class, spec.getName()));
        CustomObjectCharacteristic value = object.makeCharacteristicInstance();
        value.setName(charSpec.getName());
        value.setCharacteristicSpecification(charSpec);
        value.setValue("red");
        object.getCharacteristics().add(value);
        objects.createCustomObjects(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    private CustomObject findCustomObject(String name) throws Exception {
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObjectSearchCriteria criteria = objects.makeCustomObjectSearchCriteria();
        // Sets only a value on the name criteria item, with no operator; get(0) throws if no
        // object is found.
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue(name);
        return objects.findCustomObjects(criteria).get(0);
    }

    /** Flow identifier 7 of a new specification, assigned to the service. */
    private Persistent assignFlowIdentifier(Service service) throws Exception {
        FlowIdentifierManager flowIdentifiers = PersistenceHelper.makeFlowIdentifierManager();
        FlowIdentifierSpecification spec = createSpecification(FlowIdentifierSpecification.class, "PIJ-flow-" + service.getId());
        // The spec allows identifiers 1 to 4094, and the range 7 to 7 creates exactly identifier
        // 7.
        spec.setMinIdentifierValue(1);
        spec.setMaxIdentifierValue(4094);
        FlowIdentifier template = flowIdentifiers.makeFlowIdentifier();
        template.setSpecification(spec);
        FlowIdentifierRange range = new FlowIdentifierRange();
        range.setRangeFrom(7);
        range.setRangeTo(7);
        // Passes null as the third argument and keeps the one identifier created.
        FlowIdentifier flowIdentifier = flowIdentifiers.createFlowIdentifier(template, range, null).get(0);
        // Creation sets no life-cycle state yet; assignments need an installed resource.
        flowIdentifier.setAdminState(InventoryState.INSTALLED);
        // The assignment is returned as a Persistent so assertKey and the validation hook can take
        // it.
        Persistent assignment = (Persistent) PersistenceHelper.makeAssignmentManager().assignResource(service, flowIdentifier,
                null, null, FlowIdentifierAssignmentToService.class);
        assertNoErrors();
        return assignment;
    }

    /**
     * Requires a non-null identifier whose key field names equal fields in the same order; the
     * entity class name is the failure message.
     */
    private void assertKey(Persistent entity, String... fields) throws Exception {
        Identifier key = handler.getNewCustomizedIdentifier(entity);
        assertNotNull(key, entity.getClass().getName());
        assertArrayEquals(fields, key.getKeyFieldNames());
    }

    @Test
    void pairsImportedEntitiesByTheirBusinessKeys() throws Exception {
        Service service = createService("PIJ-K1");
        ServiceConfigurationVersion version = createVersion(service);
        ServiceConfigurationItem item = item(version, "Item of PIJ-K1");
        Persistent assignment = assignFlowIdentifier(service);
        createCustomObject("PIJ-K1");
        commitAndBegin();
        CustomObject object = findCustomObject("PIJ-K1");
        // Each entity type pairs by its own fields: service and custom object by name and
        // specification, version by versionNumber and service, item by name and configuration,
        // characteristic by name, value and charOwner, and assignment by entityClass, states and
        // flowIdentifier.
        assertKey(service, "name", "specification");
        assertKey(object, "name", "specification");
        assertKey(version, "versionNumber", "service");
        assertKey(item, "name", "configuration");
        assertKey(item.getCharacteristics().iterator().next(), "name", "value", "charOwner");
        assertKey(assignment, "entityClass", "adminState", "objectState", "flowIdentifier");
        CustomObjectCharacteristic value = object.getCharacteristics().iterator().next();
        assertKey(value, "name", "value", "charOwner");
        String[] key = handler.getNewCustomizedIdentifier(value).getKeyFieldNames();
        // Searching by the characteristic's key fields returns exactly that characteristic, so the
        // key picks out one stored row.
        assertEquals(Arrays.asList(value), new ArrayList<Object>(PersistenceHelper.makeFinder().findByEntity(value, key)));
    }

    @Test
    void refusesImportsThatDisagreeWithTheStoredServiceAndNumbersVersions() throws Exception {
        Service service = createService("PIJ-V1");
        ServiceConfigurationVersion version = createVersion(service);
        Persistent assignment = assignFlowIdentifier(service);
        commitAndBegin();
        // The stored service is completed and changed: version 1 completed, version 2 in progress.
        assertTrue(services.completeService(connect(service)));
        commitAndBegin();
        // Adds version 2, giving the stored service one completed and one in-progress version.
        configurations.createConfigurationVersion(connect(service), null);
        assertNoErrors();
        commitAndBegin();
        // The stored service and its stored version pass validation, which is signalled by null.
        assertNull(handler.entitiesExtendedValidations(connect(service)));
        assertNull(handler.entitiesExtendedValidations(connect(version)));
        Service withoutVersions = services.makeService(Service.class);
        withoutVersions.setId(service.getId());
        // A service with the same id but no versions disagrees with the stored one and gets a
        // non-null result.
        assertNotNull(handler.entitiesExtendedValidations(withoutVersions));
        // An in-progress version 1 disagrees with the stored version 1, which is completed.
        assertNotNull(handler.entitiesExtendedValidations(makeVersion(service, ConfigurationStatus.IN_PROGRESS)));
        // Only a service with one configuration version is cleared for import.
        assertThrows(IESException.class, () -> handler.processConflictEntities(persistenceManager, connect(service)));
        // The flow identifier assignment is also refused by validation.
        assertNotNull(handler.entitiesExtendedValidations(assignment));
        // With the id cleared, postGenerateId builds both fields from the service id and the
        // version number. For PIJ-V1 and version 1, the id is "Se_" + "PIJ-V1" + "_" + "1" and the
        // name is "PIJ-V1" + " - " + "1".
        version.setId(null);
        handler.postGenerateId(Collections.singleton((Persistent) version));
        assertEquals("Se_PIJ-V1_1", version.getId());
        assertEquals("PIJ-V1 - 1", version.getName());
    }

    @Test
    void clearsTheStoredServicesItemsAndRefusesCustomObjectsInUse() throws Exception {
        Service service = createService("PIJ-C1");
        createVersion(service);
        createCustomObject("PIJ-C1");
        commitAndBegin();
        // The service has one version, so conflict processing returns null and deletes its stored
        // items, as the next check confirms.
        assertNull(handler.processConflictEntities(persistenceManager, connect(service)));
        commitAndBegin();
        assertTrue(PersistenceHelper.makeFinder().findByName(ServiceConfigurationItem.class, "Item of PIJ-C1").isEmpty());
        CustomObject object = findCustomObject("PIJ-C1");
        // An unassigned custom object passes conflict processing.
        assertNull(handler.processConflictEntities(persistenceManager, object));
        PersistenceHelper.makeAssignmentManager().assignResource(service, object, null, null, CustomObjectAssignment.class);
        assertNoErrors();
        // Once the object is assigned to the service, conflict processing throws IESException.
        assertThrows(IESException.class, () -> handler.processConflictEntities(persistenceManager, object));
    }

    @Test
    void numbersImportedServicesAndCustomObjectsFromTheirSequences() throws Exception {
        Service stored = createService("PIJ-G1");
        CustomObject object = createCustomObject("PIJ-G1");
        commitAndBegin();
        Service imported = services.makeService(Service.class);
        imported.setId(stored.getId());
        imported.setSpecification(stored.getSpecification());
        // generateId returns the new id and also sets it on the entity, replacing the id copied
        // from the stored service.
        String first = handler.generateId(imported);
        assertEquals(first, imported.getId());
        Service another = services.makeService(Service.class);
        another.setSpecification(stored.getSpecification());
        // Ids come from one sequence: if the first is 1000, the next service gets 1001.
        assertEquals(Long.parseLong(first) + 1, Long.parseLong(handler.generateId(another)));
        CustomObject importedObject = PersistenceHelper.makeCustomObjectManager().makeCustomObject();
        importedObject.setId(object.getId());
        importedObject.setSpecification(object.getSpecification());
        // Custom objects get an all-digit id from their own sequence.
        assertTrue(handler.generateId(importedObject).matches("\\d+"));
        // A configuration version gets no generated id, so the result is null.
        assertNull(handler.generateId(makeVersion(stored, ConfigurationStatus.DESIGNED)));
        assertNoErrors();
    }
}
