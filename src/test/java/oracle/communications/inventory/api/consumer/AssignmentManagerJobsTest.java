/*
 * Tests AssignmentManager end to end against a live persistence layer: custom objects, equipment
 * and other consumable resources are assigned to services, configuration items and pipe
 * termination points, then found, unassigned or completed. Shared helpers create uniquely named
 * resources and services, make assignments that must raise no errors, and search assignments by
 * resource. Many tests call commitAndBegin between steps so later calls see stored rows. Some
 * tests make a new business interaction current first, which changes the assignment state the
 * manager produces and what counts as an active consumer.
 */
package oracle.communications.inventory.api.consumer;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.configuration.ConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectAssignment;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.SpecInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of AssignmentManager, run as a caller runs them: custom objects assigned to services. */
class AssignmentManagerJobsTest extends JobTestSupport {

    /**
     * One manager serves every test; each test builds its own entities with distinct ids, so tests
     * do not see each other's assignments.
     */
    private final AssignmentManager manager = PersistenceHelper.makeAssignmentManager();

    /** A custom object, created installed and active as assignments need. */
    private CustomObject createResource(String id) throws Exception {
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObject object = objects.makeCustomObject();
        object.setId(id);
        object.setName(id);
        // Each resource gets its own specification named after its id, so changing that
        // specification, as the shared-resource test does, touches no other resource.
        object.setSpecification(createSpecification(CustomObjectSpecification.class, "ASJ-spec-" + id));
        objects.createCustomObjects(Arrays.asList(object));
        assertNoErrors();
        return object;
    }

    private Service createService(String id) throws Exception {
        Service service = PersistenceHelper.makeEntity(Service.class);
        service.setId(id);
        service.setName(id);
        service.setSpecification(createSpecification(ServiceSpecification.class, "ASJ-spec-" + id));
        // Stored straight through the persistence manager with no start date or configuration,
        // unlike the services built through the service manager further down.
        return PersistenceHelper.makePersistenceManager().createEntity(service);
    }

    private Assignment assign(Service service, CustomObject object) throws Exception {
        // Assigns through the CustomObjectAssignment type; the helper then fails the test on any
        // recorded error or a null result.
        Assignment assignment = manager.assignResource(service, object, null, null, CustomObjectAssignment.class);
        assertNoErrors();
        assertNotNull(assignment);
        return assignment;
    }

    private Collection<Assignment> findFor(CustomObject object) throws Exception {
        // Only the resource is set, so the search returns every assignment of that object whatever
        // its consumer.
        AssignmentSearchCrteria criteria = manager.makeAssignmentSearchCrteria();
        criteria.setResource(object);
        return manager.findAssignment(criteria);
    }

    @Test
    void assignsResourcesToConsumers() throws Exception {
        CustomObject object = createResource("ASJ-A1");
        Assignment assignment = assign(createService("ASJ-S1"), object);
        assertEquals(object, assignment.getResource());
        // The found collection is copied into a list so it can be compared for order and size with
        // the one expected assignment.
        assertEquals(Arrays.asList(assignment), new ArrayList<Assignment>(findFor(object)));
    }

    @Test
    void unassignsResources() throws Exception {
        CustomObject object = createResource("ASJ-U1");
        Service service = createService("ASJ-S2");
        assign(service, object);
        manager.unassignResource(service, object);
        assertNoErrors();
        // After unassigning, the resource is expected to have no consumers left at all.
        assertTrue(manager.getConsumersOfConsumableResource(object).isEmpty());
    }

    @Test
    void unassignsASharedResourceFromOneConsumerOnly() throws Exception {
        CustomObject object = createResource("ASJ-U2");
        // Set on the object's own specification before either assignment, so the second service
        // may take the same object.
        object.getSpecification().setConsumableMayBeShared(true);
        Service first = createService("ASJ-S7");
        Service second = createService("ASJ-S8");
        assign(first, object);
        assign(second, object);
        // Commits both assignments before unassigning, so the unassign works on stored
        // assignments.
        commitAndBegin();
        manager.unassignResource(first, object);
        assertNoErrors();
        commitAndBegin();
        // Only the first service is released; the second remains the sole consumer.
        assertEquals(Arrays.asList(second), new ArrayList<Object>(manager.getConsumersOfConsumableResource(object)));
    }

    /**
     * Sets the minimum and maximum to the same count, so for example a count of 2 asks for exactly
     * two children of the child specification under the parent.
     */
    private static void relate(Specification parent, Specification child, int count) throws Exception {
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        SpecificationRel rel = specManager.makeSpecificationRel();
        rel.setParent(parent);
        rel.setChild(child);
        rel.setParentsToChildMin(count);
        rel.setParentsToChildMax(count);
        specManager.createSpecificationRel(rel);
    }

    private static InventoryConfigurationSpec configSpec(String name, ConfigurationType type) throws Exception {
        ConfigurationManager configurations = PersistenceHelper.makeConfigurationManager();
        InventoryConfigurationSpec spec = configurations.makeInventoryConfigurationSpec();
        spec.setName(name);
        spec.setConfigType(type);
        // Starts the specification's validity now, then returns the single specification the
        // manager creates from the one-element list.
        spec.getValidFor().setStartDate(Utils.getCurrentDate());
        return configurations.createInventoryConfigurationSpec(Arrays.asList(spec)).get(0);
    }

    @Test
    void unassignsTheAssignmentsOfAConfiguration() throws Exception {
        // A service whose configuration has two items, each of which may take a custom object.
        SpecManager specManager = PersistenceHelper.makeSpecManager();
        // Builds a root configuration specification whose item specification appears exactly twice
        // under it.
        InventoryConfigurationSpec root = configSpec("ASJ-U config", ConfigurationType.CONFIG);
        InventoryConfigurationSpec itemSpec = configSpec("ASJ-U item", ConfigurationType.ITEM);
        relate(root, itemSpec, 2);
        CustomObject first = createResource("ASJ-V1");
        CustomObject second = createResource("ASJ-V2");
        for (CustomObject object : Arrays.asList(first, second)) {
            // Each option links the item specification to one object's specification, letting an
            // item of that kind hold either object.
            SpecInventoryConfigSpecOption option = PersistenceHelper.makeEntity(SpecInventoryConfigSpecOption.class);
            option.setConfigSpec(itemSpec);
            option.setSpecification(object.getSpecification());
            PersistenceHelper.makePersistenceManager().createEntity(option);
        }
        ServiceSpecification serviceSpec = specManager.makeSpecification(ServiceSpecification.class);
        serviceSpec.setName("ASJ-U service");
        // Takes the first instance type key the manager lists for service specifications.
        serviceSpec.setInstanceType(specManager.getInstanceTypeKeysList(ServiceSpecification.class).get(0));
        serviceSpec.getValidFor().setStartDate(Utils.getCurrentDate());
        specManager.createSpecification(serviceSpec);
        relate(serviceSpec, root, 0);
        // Commits so the service specification can be found by name when the service is built.
        commitAndBegin();
        Service service = PersistenceHelper.makeEntity(Service.class);
        service.setId("ASJ-U");
        service.setName("ASJ-U");
        service.setSpecification(specManager.findSpecification(ServiceSpecification.class, "ASJ-U service"));
        service.getValidFor().setStartDate(new Date());
        service = PersistenceHelper.makeServiceManager().createService(Arrays.asList(service)).get(0);
        ServiceConfigurationManager configurations = PersistenceHelper.makeServiceConfigurationManager();
        // Creating the version from the root specification produces the root item plus its child
        // items.
        InventoryConfigurationVersion version = configurations.createConfigurationVersion(service, null, root);
        List<InventoryConfigurationItem> items = new ArrayList<InventoryConfigurationItem>();
        for (InventoryConfigurationItem item : version.getConfigItems()) {
            // Keeps only items that have a parent, dropping the root item and leaving the two
            // child items that can hold resources.
            if (item.getParentConfigItem() != null) {
                items.add(item);
            }
        }
        // Only the first assignment is kept; the second stays in place as a control.
        Assignment assignment = configurations.assignResource(items.get(0), first, null, null);
        configurations.assignResource(items.get(1), second, null, null);
        assertNoErrors();
        commitAndBegin();
        // Unassigns one assignment of one item in this version, and the manager returns the
        // resources it released.
        List<ConsumableResource> freed = manager.unassignAssignments(service, version.getVersionNumber(),
            Arrays.asList(assignment), Arrays.asList(items.get(0)));
        assertNoErrors();
        // The single freed resource is the first object, ASJ-V1.
        assertEquals(Arrays.asList("ASJ-V1"), Arrays.asList(freed.get(0).getId()));
        commitAndBegin();
        // After commit the first object has no consumers while the second keeps its one.
        assertTrue(manager.getConsumersOfConsumableResource(first).isEmpty());
        assertEquals(1, manager.getConsumersOfConsumableResource(second).size());
    }

    @Test
    void findsAssignmentsAndTellsWhetherOneHasEnded() throws Exception {
        CustomObject object = createResource("ASJ-F1");
        Assignment assignment = assign(createService("ASJ-S3"), object);
        Collection<Assignment> found = findFor(object);
        assertEquals(Arrays.asList(assignment), new ArrayList<Assignment>(found));
        // A new assignment is expected to have no end date set yet.
        assertFalse(manager.endDateSet(found.iterator().next().getValidFor().getEndDate()));
    }

    @Test
    void findsTheConsumersOfAResource() throws Exception {
        CustomObject object = createResource("ASJ-C1");
        Service service = createService("ASJ-S4");
        assign(service, object);
        // The consumer returned is the service itself, wrapped in a list for comparison.
        assertEquals(Arrays.asList(service), new ArrayList<Object>(manager.getConsumersOfConsumableResource(object)));
    }

    @Test
    void findsTheResourcesThatAResourceTakesAlong() throws Exception {
        CustomObject object = createResource("ASJ-C3");
        // Resources joined by a custom involvement of the default specification go with it.
        AttachmentManager attachments = PersistenceHelper.makeAttachmentManager();
        // Reuses the involvement specification named PreconfigureSpec when one already exists and
        // creates it otherwise, so repeated runs do not add a second one.
        CustomInvolvementSpecification spec = PersistenceHelper.makeFinder()
            .findByName(CustomInvolvementSpecification.class, "PreconfigureSpec").stream().findFirst().orElse(null);
        if (spec == null) {
            spec = createSpecification(CustomInvolvementSpecification.class, "PreconfigureSpec");
        }
        // The dependent is created before the involvement that points at it, from the first object
        // to this one.
        CustomObject dependent = createResource("ASJ-C2");
        CustomInvolvement involvement = attachments.makeCustomInvolvement();
        involvement.setFromEntity(object);
        involvement.setToEntity(dependent);
        ((Attachment) involvement).setCustomInvolvementSpecification(spec);
        attachments.createCustomInvolvement(Arrays.asList(involvement));
        assertNoErrors();
        // Passing only the first object, the manager is expected to return just the object joined
        // to it.
        assertEquals(Arrays.asList(dependent), manager.getDependentResources(new ArrayList<ConsumableResource>(Arrays.asList(object))));
    }

    @Test
    void assignsAndUnassignsResourcesAtATerminationPoint() throws Exception {
        PipeManager pipes = PersistenceHelper.makePipeManager();
        Pipe pipe = pipes.makePipe();
        pipe.setId("ASJ-PIPE");
        pipe.setName("ASJ-PIPE");
        pipe.setSpecification(createSpecification(PipeSpecification.class, "ASJ-pipe"));
        // The stored pipe replaces the unsaved one, and its first termination point is the one
        // that receives the equipment.
        pipe = pipes.createPipes(Arrays.asList(pipe)).get(0);
        PipeTerminationPoint end = pipes.getPipeTerminationPoints(pipe).iterator().next();
        EquipmentManager equipment = PersistenceHelper.makeEquipmentManager();
        EquipmentSpecification eqSpec = createSpecification(EquipmentSpecification.class, "ASJ-equipment");
        List<Equipment> cards = new ArrayList<Equipment>();
        for (String id : new String[] {"ASJ-E1", "ASJ-E2"}) {
            Equipment card = equipment.makeEquipment();
            card.setId(id);
            card.setName(id);
            card.setSpecification(eqSpec);
            cards.add(card);
        }
        // The list is replaced by the stored equipment, so later assignments and comparisons use
        // persisted cards.
        cards = equipment.createEquipment(cards);
        commitAndBegin();
        // Assigns both cards to the termination point in one call, expecting one assignment per
        // card.
        List<Assignment> assignments = manager.assignResourceToTerminationPoint(end, cards, null, null);
        assertNoErrors();
        assertEquals(2, assignments.size());
        commitAndBegin();
        // Filters by the ASSIGNED state only, so the lookups below count live assignments among
        // the two cards.
        AssignmentState[] assigned = new AssignmentState[] {AssignmentState.ASSIGNED};
        List<ConsumableResource> both = new ArrayList<ConsumableResource>(cards);
        assertEquals(2, manager.getAssignments(end, both, assigned).size());
        // Releases just the first card from the termination point.
        manager.unassignResourceFromTerminationPoint(end, Arrays.asList(cards.get(0)));
        assertNoErrors();
        commitAndBegin();
        List<Assignment> left = manager.getAssignments(end, both, assigned);
        // The remaining assignment belongs to ASJ-E2, and it is the only one.
        assertEquals(Arrays.asList("ASJ-E2"), Arrays.asList(left.get(0).getResource().getId()));
        assertEquals(1, left.size());
    }

    @Test
    void completesPendingCreateUpdateAndDeleteOfAnAssignment() throws Exception {
        Assignment assignment = assign(createService("ASJ-S5"), createResource("ASJ-B1"));
        // Calls create, update and delete completion in turn on one assignment; the test checks
        // only that none of them records an error.
        manager.completeCreate(assignment);
        manager.completeUpdate(assignment);
        manager.completeDelete(assignment);
        assertNoErrors();
    }

    @Test
    void completesAnAssignmentMadeUnderABusinessInteraction() throws Exception {
        CustomObject object = createResource("ASJ-B2");
        Service service = createService("ASJ-S6");
        // With a business interaction current, the assignment below starts pending, not assigned.
        underNewBusinessInteraction("ASJ BI");
        Assignment assignment = assign(service, object);
        assertEquals(AssignmentState.PENDING_ASSIGN, assignment.getAdminState());
        // Completing the create moves the state from PENDING_ASSIGN to ASSIGNED.
        manager.completeCreate(assignment);
        assertNoErrors();
        assertEquals(AssignmentState.ASSIGNED, assignment.getAdminState());
    }

    /** Creates a business interaction named name and makes it the current one. */
    private static BusinessInteraction underNewBusinessInteraction(String name) throws Exception {
        BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction bi = biManager.makeBusinessInteraction();
        bi.setId(name);
        bi.setName(name);
        // Gives the interaction its own specification, named after it with " spec" appended.
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, name + " spec"));
        bi.setEffDate(new Date());
        bi = biManager.createBusinessInteraction(bi);
        // Making the interaction current here means every later call in the test runs under it.
        biManager.switchContext(bi, null);
        return bi;
    }

    @Test
    void findsAnAssignedResourceBesideOneUnassignedUnderTheCurrentBusinessInteraction() throws Exception {
        ServiceSpecification serviceSpec = createSpecification(ServiceSpecification.class, "ASJ-P service");
        // Sets the first instance type key on the specification the helper already made.
        serviceSpec.setInstanceType(PersistenceHelper.makeSpecManager().getInstanceTypeKeysList(ServiceSpecification.class).get(0));
        InventoryConfigurationSpec root = configSpec("ASJ-P config", ConfigurationType.CONFIG);
        relate(serviceSpec, root, 0);
        commitAndBegin();
        Service service = PersistenceHelper.makeEntity(Service.class);
        service.setId("ASJ-P");
        service.setName("ASJ-P");
        service.setSpecification(serviceSpec);
        service.getValidFor().setStartDate(new Date());
        service = PersistenceHelper.makeServiceManager().createService(Arrays.asList(service)).get(0);
        CustomObject first = createResource("ASJ-P1");
        CustomObject second = createResource("ASJ-P2");
        assign(service, first);
        assign(service, second);
        // The configuration version is created after both assignments exist.
        InventoryConfigurationVersion version = PersistenceHelper.makeServiceConfigurationManager()
            .createConfigurationVersion(service, null, root);
        commitAndBegin();
        BusinessInteraction bi = underNewBusinessInteraction("ASJ-P BI");
        // Ties the version to the interaction, so the unassign below happens under it.
        PersistenceHelper.makeBusinessInteractionManager().associateBusinessInteractionToConfigVersions(bi, Arrays.asList(version));
        manager.unassignResource(service, first);
        assertNoErrors();
        // Checks the two resources together, one now unassigned under the interaction and one
        // untouched, and expects an active consumer.
        assertTrue(ConsumerUtils.hasActiveConsumers(first, second));
    }

    @Test
    void tellsAResourceUnassignedUnderABusinessInteractionFromAServiceWithoutConfigurationIsNotActive() throws Exception {
        CustomObject object = createResource("ASJ-H1");
        Service service = createService("ASJ-S9");
        assign(service, object);
        commitAndBegin();
        // The interaction becomes current, but this service has no configuration version to tie it
        // to.
        underNewBusinessInteraction("ASJ-H BI");
        manager.unassignResource(service, object);
        assertNoErrors();
        // Unlike the configured case above, the released object is expected to have no active
        // consumers.
        assertFalse(ConsumerUtils.hasActiveConsumers(object));
    }
}
