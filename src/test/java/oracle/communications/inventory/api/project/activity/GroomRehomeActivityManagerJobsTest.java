/*
 * Exercises the groom and rehome activity manager against real persistence, through the helpers of
 * JobTestSupport. Each test makes a project and an activity of type GROOM or REHOME through
 * createActivity, builds the pipes or a TDM network it needs, and asks the manager of that type
 * for one connectivity change item. Tests that keep the item then commit, reload it with connect
 * and check its changed entity, its action and the changed entities of its source and target child
 * items. The feedback provider is shared across calls: assertNoErrors reads it after each step,
 * and the rehome test resets it before the analysis so only that request's errors count. Refusals
 * show up either as a ValidationException or as a null item with errors left in the feedback.
 */
package oracle.communications.inventory.api.project.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ConnectivityChangeItem;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.GroomRehomeActivity;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.ProjectSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.network.NetworkReconfigurationManagerJobsTest;
import oracle.communications.inventory.api.project.ProjectManager;
import oracle.communications.inventory.api.project.impl.ProjectManagerImpl;
import oracle.communications.inventory.api.project.activity.impl.ActivityUtils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the groom/rehome activity manager: activity items that groom a pipe onto new channels
 * or rehome it to a new interface.
 */
class GroomRehomeActivityManagerJobsTest extends JobTestSupport {

    /**
     * Looks up activity types by name, and is the factory that picks the manager for each type.
     */
    private final ActivityManager activities = PersistenceHelper.makeActivityManager();

    /** A new project's activity of the type, made by the type's manager. */
    private GroomRehomeActivity createActivity(String type, String name) throws Exception {
        ProjectManager projects = new ProjectManagerImpl();
        // The project specification is made only when none exists yet, so tests after the first
        // one in a run reuse it.
        if (projects.getEntitySpecification() == null) {
            createSpecification(ProjectSpecification.class, "Project");
        }
        Project project = projects.makeProject();
        project.setName(name + " project");
        project = projects.createProject(project);
        // The manager comes from the activity type, so GROOM and REHOME activities each go through
        // the manager their type maps to.
        GroomRehomeActivityManager manager = manager(type);
        GroomRehomeActivity activity = manager.makeActivity(GroomRehomeActivity.class);
        activity.setName(name);
        activity.setActivityType(activities.getActivityType(type));
        // createActivity works on a list; the first element of the returned list is used in place
        // of the unsaved activity from makeActivity.
        activity = (GroomRehomeActivity) manager.createActivity(project, Collections.singletonList(activity)).get(0);
        assertNoErrors();
        return activity;
    }

    private GroomRehomeActivityManager manager(String type) {
        // makeActivityManager returns the general ActivityManager; the cast fails with
        // ClassCastException if the type maps to some other manager.
        return (GroomRehomeActivityManager) PersistenceHelper.makeActivityManager(activities.getActivityType(type));
    }

    /**
     * Makes a new pipe specification per call, named from the prefix, so each test passes its own
     * prefix; ids and names run from prefix-1 to prefix-count, e.g. "GRA-G" with count 5 gives
     * GRA-G-1 through GRA-G-5.
     */
    private List<Pipe> pipes(String prefix, int count) throws Exception {
        PipeSpecification spec = createSpecification(PipeSpecification.class, prefix + " pipe");
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        List<Pipe> made = new ArrayList<Pipe>();
        for (int i = 1; i <= count; i++) {
            Pipe pipe = pipeManager.makePipe();
            pipe.setId(prefix + "-" + i);
            pipe.setName(prefix + "-" + i);
            pipe.setSpecification(spec);
            made.add(pipe);
        }
        // All pipes are created in one batch, and the returned list replaces the unsaved ones.
        made = pipeManager.createPipes(made);
        assertNoErrors();
        return made;
    }

    @Test
    void groomsAPipeFromItsChannelsOntoNewOnes() throws Exception {
        GroomRehomeActivity activity = createActivity("GROOM", "GRA groom");
        assertEquals("GRA groom-Source", activity.getSourceNetwork().getName());
        // Of the five pipes, index 0 is groomed, indexes 1 and 2 are its current channels and
        // indexes 3 and 4 its new ones.
        List<Pipe> pipes = pipes("GRA-G", 5);
        // subList(1, 3) yields pipes 1 and 2 and subList(3, 5) yields pipes 3 and 4, the end index
        // being exclusive.
        ConnectivityChangeItem item = (ConnectivityChangeItem) manager("GROOM").createGroomActivityItem(pipes.get(0),
                pipes.subList(1, 3), pipes.subList(3, 5), activity, false);
        assertNoErrors();
        // Committing before connect makes the assertions below read the item as it was stored, not
        // the in-memory object.
        commitAndBegin();
        item = (ConnectivityChangeItem) item.connect();
        assertEquals(pipes.get(0), item.getChangedEntity());
        assertEquals("GROOM", item.getAction().getName());
        // Source child items map to the source pipes one to one and in the same order, as do the
        // target ones below.
        assertEquals(List.of(pipes.get(1), pipes.get(2)), changed(item.getSourceChildItems()));
        assertEquals(List.of(pipes.get(3), pipes.get(4)), changed(item.getTargetChildItems()));
        // The activity holds this single item and nothing else.
        assertEquals(List.of(item), ActivityUtils.getActivityItems(activity));
        // a completed activity takes no more items
        GroomRehomeActivity completed = createActivity("GROOM", "GRA groom completed");
        manager("GROOM").completeActivity(completed);
        assertThrows(ValidationException.class, () -> manager("GROOM").createGroomActivityItem(pipes.get(1),
                pipes.subList(2, 3), pipes.subList(3, 4), completed, false));
    }

    @Test
    void validateRefusesAGroomWhoseItemFailsTheAnalysis() throws Exception {
        // Three pipes: pipe 0 is groomed from pipe 1 onto pipe 2.
        GroomRehomeActivity activity = createActivity("GROOM", "GRA groom unrouted");
        List<Pipe> pipes = pipes("GRA-V", 3);
        // the pipe rides on no path through the channel it is to be groomed from
        manager("GROOM").createGroomActivityItem(pipes.get(0), pipes.subList(1, 2), pipes.subList(2, 3), activity, false);
        // Making the item reports no error; the refusal comes only when the whole activity is
        // validated.
        assertNoErrors();
        assertThrows(ValidationException.class, () -> manager("GROOM").validate(activity));
    }

    @Test
    void rehomesPipesToNewInterfacesOnceEach() throws Exception {
        GroomRehomeActivity activity = createActivity("REHOME", "GRA rehome TDM");
        // Builds a TDM network under prefix GRAR, committing through the passed callback; its
        // edges GRAR-AM and GRAR-MZ and the interfaces GRAR-A/1, GRAR-A/2 and GRAR-Z/1 are looked
        // up below.
        NetworkReconfigurationManagerJobsTest.tdmNetwork("GRAR", "AMZ", this::commitAndBegin);
        NetworkManager networks = PersistenceHelper.makeNetworkManager();
        // Takes the first pipe associated with each edge as the pipe to rehome.
        Pipe am = networks.getAssociatedPipesWithNetEdge(networks.getNetworkEdge("GRAR-AM")).get(0);
        Pipe mz = networks.getAssociatedPipesWithNetEdge(networks.getNetworkEdge("GRAR-MZ")).get(0);
        List<DeviceInterface> ports = new ArrayList<DeviceInterface>();
        for (String id : new String[] {"GRAR-A/1", "GRAR-A/2", "GRAR-Z/1"}) {
            ports.add(NetworkReconfigurationManagerJobsTest.byId(DeviceInterface.class, id));
        }
        // The analysis is a request of its own: it starts without the warnings of the earlier ones.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        GroomRehomeActivityManager manager = manager("REHOME");
        // Rehomes pipe am from interface GRAR-A/1 to GRAR-A/2.
        ConnectivityChangeItem item = (ConnectivityChangeItem) manager.createRehomeActivityItem(am, ports.get(0),
                ports.get(1), activity, false);
        assertNoErrors();
        commitAndBegin();
        item = (ConnectivityChangeItem) item.connect();
        assertEquals(am, item.getChangedEntity());
        assertEquals("REHOME", item.getAction().getName());
        assertEquals(List.of(ports.get(0)), changed(item.getSourceChildItems()));
        assertEquals(List.of(ports.get(1)), changed(item.getTargetChildItems()));
        // an interface is the new home of one pipe of an activity
        assertNull(manager.createRehomeActivityItem(mz, ports.get(2), ports.get(1), activity, false));
        // Here the refusal is a null return with errors in the feedback rather than an exception,
        // unlike the refusal in the last test.
        assertTrue(FeedbackProviderImpl.hasErrors());
        // The refused call added nothing: the activity still holds only the first item.
        assertEquals(List.of(item), ActivityUtils.getActivityItems(activity));
    }

    @Test
    void refusesToRehomeAPipeThatIsNoConnectivity() throws Exception {
        GroomRehomeActivity activity = createActivity("REHOME", "GRA rehome");
        List<Pipe> pipes = pipes("GRA-R", 1);
        LogicalDeviceSpecification deviceSpec = createSpecification(LogicalDeviceSpecification.class, "GRA device");
        DeviceInterfaceSpecification portSpec = createSpecification(DeviceInterfaceSpecification.class, "GRA port");
        SpecificationRel rel = PersistenceHelper.makeSpecManager().makeSpecificationRel();
        rel.setName("GRA device-port");
        rel.setParent(deviceSpec);
        rel.setChild(portSpec);
        // A composite relation from the device spec to the port spec, with up to 10 children, lets
        // ports be created on the device.
        rel.setRelationshipType(SpecRelationshipType.COMPOSITE);
        rel.setParentsToChildMax(10);
        // A start date a minute back makes the relation valid at once.
        rel.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        PersistenceHelper.makeSpecManager().createSpecificationRel(rel);
        commitAndBegin();
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId("GRA-D");
        device.setName("GRA-D");
        // The device specification is read back by name after the commit, instead of reusing the
        // object held in deviceSpec.
        device.setSpecification(PersistenceHelper.makeSpecManager().findSpecification(LogicalDeviceSpecification.class, "GRA device"));
        device = PersistenceHelper.makePersistenceManager().createEntity(device);
        List<DeviceInterface> ports = new ArrayList<DeviceInterface>();
        for (String id : new String[] {"GRA-D/1", "GRA-D/2"}) {
            DeviceInterface port = PersistenceHelper.makeLogicalDeviceManager().makeDeviceInterface();
            port.setId(id);
            port.setName(id);
            port.setSpecification(portSpec);
            ports.add(port);
        }
        // Both ports are created on the device in one batch, and the returned list replaces the
        // unsaved ones.
        ports = PersistenceHelper.makeLogicalDeviceManager().createDeviceInterface(device, ports);
        assertNoErrors();
        GroomRehomeActivityManager manager = manager("REHOME");
        DeviceInterface from = ports.get(0);
        DeviceInterface to = ports.get(1);
        // The rehome analysis fails on a pipe that is no connectivity: no item is made for it.
        assertThrows(ValidationException.class, () -> manager.createRehomeActivityItem(pipes.get(0), from, to, activity, false));
        // The thrown refusal leaves the activity with no items.
        assertTrue(ActivityUtils.getActivityItems(activity).isEmpty());
    }

    /**
     * Maps child items to their changed entities in order, so a list of pipes or interfaces can be
     * compared with List.of.
     */
    private static List<Object> changed(List<ConnectivityChangeItem> items) {
        List<Object> entities = new ArrayList<Object>();
        for (ActivityItem item : items) {
            entities.add(item.getChangedEntity());
        }
        return entities;
    }
}
