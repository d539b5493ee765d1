/*
 * Exercises the network reconfiguration activity manager for INSERT_NODE and REMOVE_NODE
 * activities against real persistence. Each test makes a project and activity through
 * createActivity, builds a network with helpers from NetworkReconfigurationManagerJobsTest,
 * commits, and asks the type's manager for the activity items. Two tests expect a
 * ValidationException whose feedback errors name the refused edge or node, then reset the shared
 * feedback provider and check that no item was made. The other two check the count and order of
 * actions in the plan for a TDM network, and the admin state left on the replaced edge.
 */
package oracle.communications.inventory.api.project.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.NetworkReconfigurationActivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.ProjectSpecification;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.network.NetworkReconfigurationManagerJobsTest;
import oracle.communications.inventory.api.project.ProjectManager;
import oracle.communications.inventory.api.project.impl.ProjectManagerImpl;
import oracle.communications.inventory.api.project.activity.impl.ActivityUtils;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The checks that the network reconfiguration activity manager runs before it makes the activity
 * items that insert a node into a network edge or remove one, and the items it plans.
 */
class NetworkReconfigurationActivityManagerJobsTest extends JobTestSupport {

    /**
     * Looks up activity types by name and yields the manager for each type.
     */
    private final ActivityManager activities = PersistenceHelper.makeActivityManager();
    /**
     * Used to associate edges with pipes and nodes with devices, and to read edges and nodes back
     * by name.
     */
    private final NetworkManager networks = PersistenceHelper.makeNetworkManager();

    private NetworkReconfigurationActivityManager manager(String type) {
        return (NetworkReconfigurationActivityManager) PersistenceHelper.makeActivityManager(activities.getActivityType(type));
    }

    /** A new project's activity of the type, made by the type's manager. */
    private NetworkReconfigurationActivity createActivity(String type, String name) throws Exception {
        ProjectManager projects = new ProjectManagerImpl();
        // The project specification is made only when none exists, so later tests reuse it.
        if (projects.getEntitySpecification() == null) {
            createSpecification(ProjectSpecification.class, "Project");
        }
        Project project = projects.makeProject();
        project.setName(name + " project");
        project = projects.createProject(project);
        NetworkReconfigurationActivity activity = manager(type).makeActivity(NetworkReconfigurationActivity.class);
        activity.setName(name);
        activity.setActivityType(activities.getActivityType(type));
        // The manager is fetched anew for each call; the first element of the returned list
        // replaces the unsaved activity.
        activity = (NetworkReconfigurationActivity) manager(type).createActivity(project, Collections.singletonList(activity)).get(0);
        assertNoErrors();
        return activity;
    }

    private LogicalDevice createDevice(String id) throws Exception {
        LogicalDevice device = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDevice();
        device.setId(id);
        device.setName(id);
        // Each device gets its own specification, named from its id plus " spec".
        device.setSpecification(createSpecification(LogicalDeviceSpecification.class, id + " spec"));
        device = PersistenceHelper.makeLogicalDeviceManager().createLogicalDevice(List.of(device)).get(0);
        assertNoErrors();
        return device;
    }

    @Test
    void refusesInsertNodeItemsForAnEdgeThatCarriesNoConnectivity() throws Exception {
        NetworkReconfigurationActivity activity = createActivity("INSERT_NODE", "NRA insert");
        assertEquals("NRA insert-Source", activity.getSourceNetwork().getName());
        // The network made under prefix NRA-I1 has the edge read back below as NRA-I1-AZ.
        NetworkEdge edge = NetworkReconfigurationManagerJobsTest.createNetwork("NRA-I1");
        Pipe pipe = PersistenceHelper.makePipeManager().makePipe();
        pipe.setId("NRA-I1-P");
        pipe.setName("NRA-I1-P");
        pipe.setSpecification(createSpecification(PipeSpecification.class, "NRA-I1 pipe"));
        // The pipe is created and associated with the edge in one step, so the edge has a pipe,
        // yet the insert is still refused.
        networks.associateNetworkEdgeToPipe(edge, PersistenceHelper.makePipeManager().createPipes(List.of(pipe)));
        LogicalDevice device = createDevice("NRA-I1-LD");
        commitAndBegin();
        // The edge is read again after the commit; no interfaces are given, only the device.
        assertThrows(ValidationException.class, () -> manager("INSERT_NODE").createInsertNodeActivityItems(
                networks.getNetworkEdge("NRA-I1-AZ"), device, null, null, activity));
        // The error text has to name the refused edge.
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("NRA-I1-AZ"));
        // Clears the expected errors from the shared feedback provider.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        assertTrue(ActivityUtils.getActivityItems(activity).isEmpty());
    }

    @Test
    void refusesRemoveNodeItemsForANodeAtTheEndOfANetwork() throws Exception {
        NetworkReconfigurationActivity activity = createActivity("REMOVE_NODE", "NRA remove");
        NetworkReconfigurationManagerJobsTest.createNetwork("NRA-R1");
        // The node is tied to a device, so the refusal does not come from a node without a device.
        networks.associateNetworkNodeToLogicalDevice(networks.getNetworkNode("NRA-R1-A"), List.of(createDevice("NRA-R1-LD")));
        commitAndBegin();
        NetworkNode node = networks.getNetworkNode("NRA-R1-A");
        assertThrows(ValidationException.class, () -> manager("REMOVE_NODE").createRemoveNodeActivityItems(node, activity));
        // The error text has to name the refused node.
        assertTrue(FeedbackProviderImpl.getFeedbackProvider().getErrors().toString().contains("NRA-R1-A"));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        assertTrue(ActivityUtils.getActivityItems(activity).isEmpty());
    }

    @Test
    void plansTheInsertOfADeviceIntoAnEdgeOfATDMFacility() throws Exception {
        NetworkReconfigurationActivity activity = createActivity("INSERT_NODE", "NRA insert TDM");
        // Builds a TDM network under prefix NRAT whose edge NRAT-AZ gets a new node; interfaces
        // NRAT-M/1 and NRAT-M/2 belong to the device to insert.
        NetworkReconfigurationManagerJobsTest.tdmNetwork("NRAT", "AZ", this::commitAndBegin);
        NetworkEdge edge = networks.getNetworkEdge("NRAT-AZ");
        DeviceInterface one = NetworkReconfigurationManagerJobsTest.byId(DeviceInterface.class, "NRAT-M/1");
        DeviceInterface two = NetworkReconfigurationManagerJobsTest.byId(DeviceInterface.class, "NRAT-M/2");
        // The device to insert is taken from the first interface, and both interfaces are passed
        // as the new end points.
        List<ActivityItem> items = manager("INSERT_NODE").createInsertNodeActivityItems(edge, one.getLogicalDevice(), one, two, activity);
        assertNoErrors();
        // Insert device, insert node, unterminate, two terminates, groom and replace edge.
        assertEquals(7, items.size());
        // Only the first three actions are checked for order.
        assertEquals(List.of("INSERT_DEVICE", "INSERT_NODE", "UNTERMINATE"), items.subList(0, 3).stream().map(i -> i.getAction().getName()).toList());
        assertEquals(one.getLogicalDevice(), items.get(0).getChangedEntity());
        // The edge is read again from the network manager: planning marks the edge it replaces as
        // PENDING_REMOVE.
        assertEquals(InventoryState.PENDING_REMOVE, networks.getNetworkEdge("NRAT-AZ").getAdminState());
    }

    @Test
    void plansTheRemovalOfANodeBetweenTwoTDMFacilities() throws Exception {
        NetworkReconfigurationActivity activity = createActivity("REMOVE_NODE", "NRA remove TDM");
        // With nodes A, M and Z, node NRAS-M sits between two facilities, so it can be removed.
        NetworkReconfigurationManagerJobsTest.tdmNetwork("NRAS", "AMZ", this::commitAndBegin);
        List<ActivityItem> items = manager("REMOVE_NODE").createRemoveNodeActivityItems(networks.getNetworkNode("NRAS-M"), activity);
        assertNoErrors();
        // The plan is exactly these seven actions in this order, the two unterminates coming
        // before the one terminate.
        assertEquals(List.of("REMOVE_DEVICE", "REMOVE_NODE", "UNTERMINATE", "UNTERMINATE", "TERMINATE", "GROOM", "REPLACE_EDGE"),
                items.stream().map(i -> i.getAction().getName()).toList());
        // The first item removes the logical device whose id matches the removed node.
        assertEquals("NRAS-M", ((LogicalDevice) items.get(0).getChangedEntity()).getId());
    }
}
