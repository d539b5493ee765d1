/*
 * Runs the service manager's jobs against the persistent store: creating, finding, updating,
 * deleting and validating services, reading their assignments, changing their configurations and
 * taking them through the lifecycle. It also covers completing a delete under a rule set. Helpers
 * build what each test needs: createService stores a pending service directly, and assignObject
 * gives it an installed custom object. createConfiguredService links a service specification to a
 * configuration specification and creates the service through the manager, and configure makes its
 * first configuration version through changeService. Each helper commits before returning, and
 * tests pass entities through connect before handing them to the manager again.
 */
package oracle.communications.inventory.api.service;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.configuration.ConfigurationJobTestSupport;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.ConfigurationAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectAssignment;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.platform.entity.impl.ServiceDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the service manager, run as a caller runs them. */
class ServiceManagerJobsTest extends ConfigurationJobTestSupport {

    private final ServiceManager manager = PersistenceHelper.makeServiceManager();

    /**
     * Stores the service through the persistence manager rather than through createService, with
     * admin state PENDING. Its specification is named after the id, so each id gets a distinct
     * spec.
     */
    private Service createService(String id) throws Exception {
        Service service = manager.makeService(Service.class);
        service.setId(id);
        service.setName(id);
        service.setSpecification(createSpecification(ServiceSpecification.class, "SMJ-spec-" + id));
        service.getValidFor().setStartDate(new Date());
        service.setAdminState(ServiceStatus.PENDING);
        service = PersistenceHelper.makePersistenceManager().createEntity(service);
        commitAndBegin();
        return service;
    }

    /** An installed custom object assigned to the service. */
    private CustomObject assignObject(Service service, String id) throws Exception {
        // The object is created installed and active, then assigned to the service with
        // CustomObjectAssignment as the assignment class. The commit makes the assignment visible
        // to the searches and lookups that follow.
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObject object = objects.makeCustomObject();
        object.setId(id);
        object.setName(id);
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "SMJ-spec-" + id));
        object.setAdminState(InventoryState.INSTALLED);
        object.setObjectState(ObjectState.ACTIVE);
        objects.createCustomObjects(Arrays.asList(object));
        AssignmentManager assignments = PersistenceHelper.makeAssignmentManager();
        assignments.assignResource(service, object, null, null, CustomObjectAssignment.class);
        assertNoErrors();
        commitAndBegin();
        return object;
    }

    /** A pending service whose specification has a configuration specification (its spec's name prefix + " config"). */
    private Service createConfiguredService(String id) throws Exception {
        // The configuration spec is named "SMJ-config-" plus the id. Its instance type is built
        // from the class the type registry maps ServiceConfigurationVersion to.
        ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();
        InventoryConfigurationSpec configSpec = configurations.makeInventoryConfigurationSpec();
        configSpec.setName("SMJ-config-" + id);
        configSpec.setConfigType(ConfigurationType.CONFIG);
        configSpec.setInstanceType("instanceType." + PersistenceHelper.getTypeRegistry().classFor(ServiceConfigurationVersion.class).getName());
        // Start dates are set one minute (60000 ms) in the past, so the specifications are already
        // in effect when the service is created moments later.
        configSpec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        configurations.createInventoryConfigurationSpec(Arrays.asList(configSpec));
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        ServiceSpecification spec = specManager.makeSpecification(ServiceSpecification.class);
        spec.setName("SMJ-spec-" + id);
        // The first instance type key listed for service specifications is used.
        spec.setInstanceType(specManager.getInstanceTypeKeysList(ServiceSpecification.class).get(0));
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecification(spec);
        // This is the only relationship the service spec gets, and configure relies on that: it
        // takes the child of the first related spec as the configuration spec.
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setParent(spec);
        rel.setChild(configSpec);
        specManager.createSpecificationRel(rel);
        Service service = manager.makeService(Service.class);
        service.setId(id);
        service.setName(id);
        service.setSpecification(spec);
        service.getValidFor().setStartDate(new Date());
        // createService takes and returns a list, so the one service made is its first entry.
        service = manager.createService(Arrays.asList(service)).get(0);
        assertNoErrors();
        commitAndBegin();
        return service;
    }

    /** The service's first configuration version, made by changeService from its configuration specification. */
    private ServiceConfigurationVersion configure(Service service) throws Exception {
        service = (Service) service.connect();
        // With a single relationship on the spec, the first related spec's child is the
        // configuration spec that createConfiguredService made.
        InventoryConfigurationSpec configSpec = (InventoryConfigurationSpec) service.getSpecification().getRelatedSpecs().iterator().next().getChild();
        ServiceConfigurationVersion version = PersistenceHelper.makeServiceConfigurationManager().makeConfiguration(ServiceConfigurationVersion.class);
        version.setEffDate(new Date());
        // Passing 0 and the configuration spec, with no previous configuration set, makes the
        // service's first version. The change test below passes null here instead and sets a
        // previous configuration.
        version = manager.changeService(version, service, 0, configSpec);
        assertNoErrors();
        commitAndBegin();
        return version;
    }

    /** The service's configuration versions, latest first. */
    private List<ServiceConfigurationVersion> versions(Service service) {
        service = (Service) service.connect();
        service.sortConfigurations();
        return service.getConfigurations();
    }

    /**
     * Matches services whose name equals the given one exactly.
     */
    private List<Service> findByName(String name) throws Exception {
        ServiceSearchCriteria criteria = manager.makeServiceSearchCriteria();
        CriteriaItem item = criteria.makeCriteriaItem();
        item.setValue(name);
        item.setOperator(CriteriaOperator.EQUALS);
        criteria.setName(item);
        return manager.findServices(criteria);
    }

    @Test
    void createsAServiceOfItsSpecificationsInstanceType() throws Exception {
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        ServiceSpecification spec = specManager.makeSpecification(ServiceSpecification.class);
        spec.setName("SMJ-spec");
        spec.setInstanceType(specManager.getInstanceTypeKeysList(ServiceSpecification.class).get(0));
        spec.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        specManager.createSpecification(spec);
        Service service = manager.makeService(Service.class);
        service.setId("SMJ-1");
        service.setName("Service SMJ-1");
        service.setSpecification(spec);
        service.getValidFor().setStartDate(new Date());
        // The service is created through the manager, and the final assertion shows that this
        // yields a ServiceDAO instance for the specification's instance type.
        manager.createService(Arrays.asList(service));
        assertNoErrors();
        commitAndBegin();
        // Searching by the specification finds only this service, since the spec was made just for
        // it.
        ServiceSearchCriteria criteria = manager.makeServiceSearchCriteria();
        criteria.setServiceSpecification(spec);
        List<Service> found = manager.findServices(criteria);
        assertEquals(1, found.size());
        assertEquals("Service SMJ-1", found.get(0).getName());
        assertEquals(ServiceDAO.class, found.get(0).getClass());
    }

    @Test
    void findsTheServicesOfAResourceAndGetsAServiceByOid() throws Exception {
        Service service = createService("SMJ-F1");
        createService("SMJ-F2");
        ServiceSearchCriteria criteria = manager.makeServiceSearchCriteria();
        // Only SMJ-F1 has the custom object assigned, so searching by that resource returns it
        // alone and not SMJ-F2.
        criteria.setResource(assignObject(service, "SMJ-F1-obj"));
        assertEquals(Arrays.asList(service), manager.findServices(criteria));
        assertEquals("SMJ-F1", manager.getService(service.getOid()).getName());
        assertNoErrors();
    }

    @Test
    void updatesAService() throws Exception {
        Service service = createService("SMJ-U1");
        // The description is changed on the entity returned by createService and saved through
        // updateService, which takes a list. The new value is read back by name after the commit.
        service.setDescription("upgraded");
        manager.updateService(new ArrayList<Service>(Arrays.asList(service)));
        assertNoErrors();
        commitAndBegin();
        assertEquals("upgraded", findByName("SMJ-U1").get(0).getDescription());
    }

    @Test
    void deletesAPendingServiceWithoutConsumers() throws Exception {
        // A freshly created pending service with nothing assigned is deleted without errors and is
        // no longer found by name.
        manager.deleteService(createService("SMJ-D1"));
        assertNoErrors();
        commitAndBegin();
        assertTrue(findByName("SMJ-D1").isEmpty());
    }

    @Test
    void validatesAService() throws Exception {
        Service service = createService("SMJ-V1");
        // validateService returns the services it was given, here the one service, and records no
        // errors.
        assertEquals(Arrays.asList(service), manager.validateService(new ArrayList<Service>(Arrays.asList(service))));
        assertNoErrors();
    }

    @Test
    void keepsTheServiceUsedAsConfigurationContext() throws Exception {
        Service service = createService("SMJ-X1");
        // The service set as configuration context is the one the manager reports back.
        manager.setConfigurationContext(service);
        assertEquals(service, manager.getConfigurationContext());
    }

    @Test
    void getsTheAssignmentsOfAService() throws Exception {
        Service service = createService("SMJ-A1");
        CustomObject object = assignObject(service, "SMJ-A1-obj");
        // The resources to look in are passed as a list. With the one assigned object given,
        // exactly one assignment comes back, and it points at that object.
        List<ConsumableResource> resources = new ArrayList<ConsumableResource>(Arrays.asList(object));
        List<Assignment> found = new ArrayList<Assignment>(manager.getAssignments(service, resources, null));
        assertEquals(1, found.size());
        assertEquals(object, found.get(0).getResource());
    }

    @Test
    void changesAServiceFromAConfiguration() throws Exception {
        Service service = createConfiguredService("SMJ-C1");
        // The first version is number 1 with action NEW, and completing the service completes it.
        ServiceConfigurationVersion first = configure(service);
        assertEquals(1, first.getVersionNumber());
        assertEquals(ConfigurationAction.NEW, first.getAction());
        assertTrue(manager.completeService((Service) service.connect()));
        assertNoErrors();
        commitAndBegin();
        // A change: the next version copies the completed one.
        ServiceConfigurationVersion change = PersistenceHelper.makeServiceConfigurationManager().makeConfiguration(ServiceConfigurationVersion.class);
        // The change names the completed first version as its previous configuration, so
        // changeService is called with a null configuration spec.
        change.setPreviousConfiguration((ServiceConfigurationVersion) first.connect());
        change.setEffDate(new Date());
        ServiceConfigurationVersion second = manager.changeService(change, (Service) service.connect(), 0, null);
        assertNoErrors();
        commitAndBegin();
        // The new version is number 2 with action CHANGE, and the latest-first list puts it ahead
        // of the first.
        assertEquals(2, second.getVersionNumber());
        assertEquals(ConfigurationAction.CHANGE, second.getAction());
        assertEquals(Arrays.asList(second, first), versions(service));
        // While the change is in progress, no further one.
        assertThrows(ValidationException.class, () -> manager.changeService(change, (Service) service.connect(), 0, null));
    }

    @Test
    void takesAServiceThroughItsLifeCycle() throws Exception {
        Service service = createConfiguredService("SMJ-L1");
        configure(service);
        // Completing the service puts it IN_SERVICE and completes its latest configuration
        // version.
        assertTrue(manager.completeService((Service) service.connect()));
        commitAndBegin();
        assertEquals(ServiceStatus.IN_SERVICE, ((Service) service.connect()).getAdminState());
        assertEquals(ConfigurationStatus.COMPLETED, versions(service).get(0).getConfigState());
        // Suspend and resume each return true, moving the admin state to SUSPENDED and back to
        // IN_SERVICE.
        assertTrue(manager.suspendService((Service) service.connect()));
        assertEquals(ServiceStatus.SUSPENDED, ((Service) service.connect()).getAdminState());
        assertTrue(manager.resumeService((Service) service.connect()));
        assertEquals(ServiceStatus.IN_SERVICE, ((Service) service.connect()).getAdminState());
        assertNoErrors();
        commitAndBegin();
        // Only a suspended service resumes.
        assertThrows(IllegalStateException.class, () -> manager.resumeService((Service) service.connect()));
        // The refused resume is cleared from the feedback provider, so the disconnect can be
        // checked with assertNoErrors.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Disconnecting leaves the service PENDING_DISCONNECT with a latest version of action
        // DISCONNECT. Completing the service again then makes it DISCONNECTED.
        assertTrue(manager.disconnectService((Service) service.connect()));
        assertNoErrors();
        commitAndBegin();
        assertEquals(ServiceStatus.PENDING_DISCONNECT, ((Service) service.connect()).getAdminState());
        assertEquals(ConfigurationAction.DISCONNECT, versions(service).get(0).getAction());
        assertTrue(manager.completeService((Service) service.connect()));
        assertNoErrors();
        commitAndBegin();
        assertEquals(ServiceStatus.DISCONNECTED, ((Service) service.connect()).getAdminState());
        // A pending service is cancelled with its configuration.
        Service other = createConfiguredService("SMJ-L2");
        configure(other);
        // Cancelling the pending service sets both the service and its latest configuration
        // version to CANCELLED.
        assertTrue(manager.cancelService((Service) other.connect()));
        assertNoErrors();
        commitAndBegin();
        assertEquals(ServiceStatus.CANCELLED, ((Service) other.connect()).getAdminState());
        assertEquals(ConfigurationStatus.CANCELLED, versions(other).get(0).getConfigState());
    }

    @Test
    void completingADeleteReleasesTheResourcesOfTheServicesConfiguration() throws Exception {
        ServiceFixture fixture = new ServiceFixture("SMJ-CD");
        ServiceConfigurationVersion version = (ServiceConfigurationVersion) fixture.createVersion();
        ServiceConfigurationManager configurations = fixture.manager();
        // One more slot of the same spec is added to the fixture's version, so at least two
        // "SMJ-CD slot" items exist for the two objects assigned below.
        configurations.createConfigurationItems(connect(version).getConfigItemTypeConfig(),
                item(version, "SMJ-CD slot").getConfigSpec(), 1);
        List<ServiceConfigurationItem> slots = new ArrayList<ServiceConfigurationItem>();
        for (ServiceConfigurationItem each : connect(version).getConfigItems()) {
            if ("SMJ-CD slot".equals(each.getName())) {
                slots.add(each);
            }
        }
        configurations.assignResource(slots.get(0), connect(fixture.objects.get(0)), null, null);
        configurations.assignResource(slots.get(1), connect(fixture.objects.get(1)), null, null);
        assertNoErrors();
        commitAndBegin();
        // The configuration completes: both resources are assigned to the service.
        assertTrue(manager.completeService(connect(fixture.service)));
        assertNoErrors();
        commitAndBegin();
        List<ConsumableResource> resources = new ArrayList<ConsumableResource>(fixture.objects);
        // Once the service is completed, it holds an assignment for each of the two fixture
        // objects.
        assertEquals(2, manager.getAssignments(connect(fixture.service), resources, null).size());
        // A rule set of the service's specification runs after the delete completes.
        registerRule("SMJ-CD rule", "public abstract interface void " + ServiceManager.class.getName() + ".completeDelete("
                + Service.class.getName() + ")", fixture.service.getSpecification(), ExtensionPointRuleSetType.AFTER,
                "ruleParameters[0].description = 'deleted by rule'");
        // The rule registered above is an AFTER rule set on the service's specification, bound to
        // ServiceManager.completeDelete(Service). Its script sets the description of its first
        // parameter, so the changed description shows the rule ran. The rule is committed before
        // completeDelete is called.
        commitAndBegin();
        // completeDelete leaves both objects free: no consumers and no current assignment, and the
        // service has no assignments left.
        manager.completeDelete(connect(fixture.service));
        assertNoErrors();
        commitAndBegin();
        assertEquals("deleted by rule", connect(fixture.service).getDescription());
        AssignmentManager assignments = PersistenceHelper.makeAssignmentManager();
        for (CustomObject object : fixture.objects) {
            assertTrue(assignments.getConsumersOfConsumableResource(connect(object)).isEmpty(), object.getId());
            assertNull(connect(object).getCurrentAssignment());
        }
        assertTrue(manager.getAssignments(connect(fixture.service), resources, null).isEmpty());
    }
}
