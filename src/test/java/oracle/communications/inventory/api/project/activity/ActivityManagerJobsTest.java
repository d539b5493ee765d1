/*
 * Runs the activity manager's jobs: create, find, validate, update, delete, complete and fail,
 * items and impacted items, abort, rollback, and submit to a JMS request queue. createActivity
 * makes an activity with no project, while createProjectActivity makes one under a new project and
 * asserts that it starts READY. Both helpers use the type "ACT type", created on first use. After
 * an expected error, the feedback provider is reset so that later assertNoErrors calls start
 * clean.
 */
package oracle.communications.inventory.api.project.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;

import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueSession;
import javax.naming.InitialContext;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.ProjectSpecification;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.project.ProjectManager;
import oracle.communications.inventory.api.project.impl.ProjectManagerImpl;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.project.activity.impl.ActivityUtils;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.apache.activemq.ActiveMQConnectionFactory;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the activity manager, each run as a caller runs it.
 */
class ActivityManagerJobsTest extends JobTestSupport {

    private final ActivityManager manager = PersistenceHelper.makeActivityManager();

    /**
     * The type is looked up by name and created only when missing, so every test shares one "ACT
     * type".
     */
    private ActivityType activityType(String name) {
        ActivityType type = manager.getActivityType(name);
        if (type == null) {
            type = PersistenceHelper.makeEntity(ActivityType.class);
            type.setName(name);
            PersistenceHelper.makePersistenceManager().createEntity(type);
        }
        return type;
    }

    private Activity createActivity(String name) throws Exception {
        Activity activity = manager.makeActivity();
        activity.setName(name);
        activity.setActivityType(activityType("ACT type"));
        // This overload takes no project; the only element of the returned list is the stored
        // activity.
        List<Activity> created = manager.createActivity(Collections.singletonList(activity));
        assertNoErrors();
        return created.get(0);
    }

    /** An activity of a new project, ready as the project's activities start. */
    private Activity createProjectActivity(String name) throws Exception {
        ProjectManager projects = new ProjectManagerImpl();
        if (projects.getEntitySpecification() == null) {
            createSpecification(ProjectSpecification.class, "Project");
        }
        Project project = projects.makeProject();
        project.setName(name + " project");
        project = projects.createProject(project);
        Activity activity = manager.makeActivity();
        activity.setName(name);
        activity.setActivityType(activityType("ACT type"));
        activity = manager.createActivity(project, Collections.singletonList(activity)).get(0);
        assertNoErrors();
        // An activity created within a project starts READY; tests that complete, fail, abort or
        // delete rely on that.
        assertEquals(ActivityState.READY, activity.getAdminState());
        return activity;
    }

    /**
     * Exact name match; an unknown name gives an empty list.
     */
    private List<Activity> findByName(String name) throws Exception {
        ActivitySearchCriteria criteria = manager.makeActivitySearchCriteria();
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue(name);
        criteria.getName().setOperator(CriteriaOperator.EQUALS);
        return manager.findActivity(criteria);
    }

    @Test
    void createsAnActivity() throws Exception {
        Activity activity = createActivity("ACT create");
        assertTrue(manager.getAllActivityTypes().contains(activity.getActivityType()));
        assertEquals(0, activity.getPercentComplete());
    }

    @Test
    void findsActivitiesByName() throws Exception {
        createActivity("ACT find");
        List<Activity> found = findByName("ACT find");
        assertEquals(1, found.size());
    }

    @Test
    void validatesAnActivity() throws Exception {
        Activity activity = createActivity("ACT validate");
        // A named activity passes validation, while one with a type but no name throws a
        // ValidationException.
        manager.validate(activity);
        assertNoErrors();
        Activity unnamed = manager.makeActivity();
        unnamed.setActivityType(activity.getActivityType());
        assertThrows(ValidationException.class, () -> manager.validate(unnamed));
    }

    @Test
    void updatesAnActivity() throws Exception {
        Activity activity = createActivity("ACT update");
        activity.setDescription("updated");
        manager.updateActivity(activity);
        assertNoErrors();
        commitAndBegin();
        assertEquals("updated", findByName("ACT update").get(0).getDescription());
    }

    @Test
    void deletesAnActivityWithItsItems() throws Exception {
        Activity activity = createProjectActivity("ACT delete");
        // The third argument is the entity the item concerns, here the activity's own project; a
        // new item starts READY.
        ActivityItem item = manager.createActivityItem(activity, manager.makeActivityItem(ActivityItem.class), activity.getProject());
        assertNoErrors();
        assertEquals(ActivityState.READY, item.getAdminState());
        // Deleting the activity through its project also removes its item, and the name search
        // comes back empty after the commit.
        manager.deleteActivity(activity.getProject(), List.of(activity));
        assertNoErrors();
        commitAndBegin();
        assertTrue(findByName("ACT delete").isEmpty());
    }

    @Test
    void completesAndFailsActivities() throws Exception {
        Activity completed = manager.completeActivity(createProjectActivity("ACT complete"));
        assertNoErrors();
        Activity failed = manager.failActivity(createProjectActivity("ACT fail"));
        assertNoErrors();
        commitAndBegin();
        assertEquals(ActivityState.COMPLETED, findByName("ACT complete").get(0).getAdminState());
        // Each createProjectActivity makes its own project, so this project's completed count is
        // exactly 1.
        assertEquals(1, findByName("ACT complete").get(0).getProject().getCompletedActivityCount());
        assertEquals(ActivityState.FAILED, findByName("ACT fail").get(0).getAdminState());
        // A completed activity is not failed.
        manager.failActivity(completed);
        // Failing a completed activity is refused through the feedback provider and leaves it
        // COMPLETED.
        assertTrue(FeedbackProviderImpl.hasErrors());
        assertEquals(ActivityState.COMPLETED, findByName("ACT complete").get(0).getAdminState());
    }

    @Test
    void associatesOneItemForEachEntityAndDeletesItems() throws Exception {
        Activity activity = createProjectActivity("ACT items");
        Project first = createProjectActivity("ACT items first").getProject();
        Project second = createProjectActivity("ACT items second").getProject();
        // first appears twice but only two items are made, in first-seen order, one per distinct
        // entity.
        manager.associateActivityItems(activity, List.<Persistent>of(first, second, first),
                oracle.communications.inventory.api.Activity.UPDATE);
        assertNoErrors();
        List<ActivityItem> items = ActivityUtils.getActivityItems(activity);
        assertEquals(2, items.size());
        assertEquals(first, items.get(0).getChangedEntity());
        assertEquals(second, items.get(1).getChangedEntity());
        // A null entity throws; the reset clears any feedback logged along with the exception
        // before assertNoErrors runs.
        assertThrows(ValidationException.class,
                () -> manager.createActivityItem(activity, manager.makeActivityItem(), null));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        // Deleting the first item leaves only the second, as checked after the commit.
        manager.deleteActivityItem(activity, List.of(items.get(0)));
        assertNoErrors();
        commitAndBegin();
        assertEquals(List.of(items.get(1)), ActivityUtils.getActivityItems(activity));
    }

    @Test
    void recordsAndListsImpactedItemsOfAnItem() throws Exception {
        Activity activity = createProjectActivity("ACT impact");
        ActivityItem item = manager.createActivityItem(activity, manager.makeActivityItem(), activity.getProject());
        // Impacted items hang under the item, each naming its own changed entity; here there are
        // two, each on another project.
        ImpactItem first = manager.createImpactedItem(item, manager.makeActivityItem(ImpactItem.class),
                createProjectActivity("ACT impact first").getProject());
        Project impacted = createProjectActivity("ACT impact second").getProject();
        ImpactItem second = manager.createImpactedItem(item, manager.makeActivityItem(ImpactItem.class), impacted);
        assertNoErrors();
        commitAndBegin();
        // The impacted items come back in creation order, and the second one points to its parent
        // item and its entity.
        assertEquals(List.of(first, second), manager.getImpactedItems(activity, -1, -1));
        assertEquals(item, manager.getImpactedItems(activity, -1, -1).get(1).getParentItem());
        assertEquals(impacted, manager.getImpactedItems(activity, -1, -1).get(1).getChangedEntity());
        // the impacted items are not among the activity's own items
        assertEquals(List.of(item), ActivityUtils.getActivityItems(activity));
        // an item already completed takes no impacted item
        item.connect().setAdminState(ActivityState.COMPLETED);
        // With the parent item marked COMPLETED, adding an impacted item throws.
        assertThrows(ValidationException.class,
                () -> manager.createImpactedItem(item, manager.makeActivityItem(ImpactItem.class), activity.getProject()));
    }

    @Test
    void abortsActivitiesAndRollsBackTheirItems() throws Exception {
        Activity aborted = createProjectActivity("ACT abort");
        Activity pending = createProjectActivity("ACT abort pending");
        // abortActivity sets ABORTED at once, with an end date, while initiateActivityAbort only
        // moves the activity to PENDING_ABORT.
        manager.abortActivity(List.of(aborted));
        manager.initiateActivityAbort(List.of(pending));
        assertNoErrors();
        assertEquals(ActivityState.ABORTED, aborted.getAdminState());
        assertNotNull(aborted.getActivityEndDate());
        assertEquals(ActivityState.PENDING_ABORT, pending.getAdminState());
        Activity completed = manager.completeActivity(createProjectActivity("ACT abort completed"));
        // Aborting a completed activity is refused through the feedback provider and leaves it
        // COMPLETED.
        manager.abortActivity(List.of(completed));
        assertTrue(FeedbackProviderImpl.hasErrors());
        assertEquals(ActivityState.COMPLETED, completed.getAdminState());
        FeedbackProviderImpl.getFeedbackProvider().reset();

        Activity rolledBack = createProjectActivity("ACT rollback");
        // The earlier activities serve as changed entities, and each item's state is set by hand
        // and then committed before the rollback.
        ActivityItem done = manager.createActivityItem(rolledBack, manager.makeActivityItem(), aborted);
        ActivityItem working = manager.createActivityItem(rolledBack, manager.makeActivityItem(), pending);
        ActivityItem failed = manager.createActivityItem(rolledBack, manager.makeActivityItem(), completed);
        done.setAdminState(ActivityState.COMPLETED);
        working.setAdminState(ActivityState.IN_PROGRESS);
        failed.setAdminState(ActivityState.FAILED);
        commitAndBegin();
        // The rollback returns the COMPLETED and IN_PROGRESS items to READY and leaves the FAILED
        // one as it is.
        manager.rollbackActivity(rolledBack);
        assertNoErrors();
        assertEquals(ActivityState.READY, ((ActivityItem) done.refresh()).getAdminState());
        assertEquals(ActivityState.READY, ((ActivityItem) working.refresh()).getAdminState());
        assertEquals(ActivityState.FAILED, ((ActivityItem) failed.refresh()).getAdminState());
    }

    @Test
    void submitsAManualActivityToTheRequestQueue() throws Exception {
        Activity activity = createProjectActivity("ACT submit");
        // The type is switched to "Manual" before submitting; submitActivity returns the
        // activities it submitted.
        activity.setActivityType(activityType("Manual"));
        assertEquals(List.of(activity), manager.submitActivity(List.of(activity)));
        assertNoErrors();
        commitAndBegin();
        assertEquals(ActivityState.IN_PROGRESS, findByName("ACT submit").get(0).getAdminState());
        // the request, as the application server's consumer would find it
        InitialContext jndi = new InitialContext();
        // The connection factory and queue are found in JNDI under names read from SystemConfig.
        ActiveMQConnectionFactory factory = (ActiveMQConnectionFactory) jndi.lookup(SystemConfig.getInstance().getProperty("activity.jms.connectionFactoryName"));
        // This lets the ActiveMQ client turn the ObjectMessage payload back into an
        // ActivityMessage, a class outside the packages it allows by default.
        factory.setTrustAllPackages(true);
        QueueConnection connection = factory.createQueueConnection();
        try {
            connection.start();
            QueueSession session = connection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
            Queue queue = (Queue) jndi.lookup(SystemConfig.getInstance().getProperty("activity.jms.requestQueueName"));
            List<String> posted = new ArrayList<String>();
            // A browser reads without consuming, and ids are gathered from every message because
            // the queue may also hold requests from earlier tests.
            for (Enumeration<?> e = session.createBrowser(queue).getEnumeration(); e.hasMoreElements();) {
                posted.addAll(((ActivityMessage) ((ObjectMessage) e.nextElement()).getObject()).getActivityIdList());
            }
            assertTrue(posted.contains(activity.getOid()), posted::toString);
        } finally {
            // The connection is closed in finally so that a failed assertion does not leave it
            // open.
            connection.close();
        }
    }
}
