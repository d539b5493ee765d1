/*
 * Checks that ActivityExecutor, given activities as objects or as oid strings, runs each submitted
 * activity through the worker class named in the config property "activity.itemworker." plus the
 * type name. It also checks that failActivity with a GroomRehomeActivityRollbackListener can fail
 * an activity from a thread that has a user environment but no transaction. createActivities
 * builds a project with its activities, puts items only on the first, and submits all but those
 * whose names end in "not submitted". RecordingWorker logs every call in a static list, shared by
 * all instances, and throws for names ending in "broken".
 */
package oracle.communications.inventory.api.project.activity;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityLifeCycleAction;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.ProjectSpecification;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.FeedbackMessage;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.project.ProjectManager;
import oracle.communications.inventory.api.project.impl.ProjectManagerImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.api.work.ActivityItemWorker;
import oracle.communications.inventory.api.work.GroomRehomeActivityRollbackListener;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * Activities executed by the item worker registered for their type, and the groom/rehome
 * rollback listener that fails an activity in transactions of its own.
 */
class ActivityExecutorJobsTest extends JobTestSupport {

    /** A project's item worker, as a project registers one for its activity type. */
    public static class RecordingWorker extends ActivityItemWorker {
        /**
         * This list is static because the worker is named by class in the configuration rather
         * than built by the test, so the test can only read results through shared state; it must
         * be cleared before each run.
         */
        static final List<String> processed = new ArrayList<String>();

        /**
         * The single ActivityType constructor is the shape this worker is made with; it only
         * passes the type on.
         */
        public RecordingWorker(ActivityType type) {
            super(type);
        }

        @Override
        public void processActivityItems() throws ValidationException {
            // Entries read like "AEX first with 2 items", which is what the test compares against.
            processed.add(getActivity().getName() + " with " + getActivityItems().size() + " items");
            // Throwing here makes the run fail the activity; the failure reason then contains this
            // message.
            if (getActivity().getName().endsWith("broken")) {
                throw new ValidationException("cannot process " + getActivity().getName());
            }
        }
    }

    private final ActivityManager manager = PersistenceHelper.makeActivityManager();

    /**
     * The type is looked up by name and created only when missing, so repeated calls share one
     * type.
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

    /** Activities of a new project, the first with that many items, submitted but those named not so. */
    private List<Activity> createActivities(String type, int items, String... names) throws Exception {
        ProjectManager projects = new ProjectManagerImpl();
        if (projects.getEntitySpecification() == null) {
            createSpecification(ProjectSpecification.class, "Project");
        }
        Project project = projects.makeProject();
        project.setName(names[0] + " project");
        project = projects.createProject(project);
        List<Activity> activities = new ArrayList<Activity>();
        for (String name : names) {
            Activity activity = manager.makeActivity();
            activity.setName(name);
            activity.setActivityType(activityType(type));
            // Each activity is created alone under the project, and the only element of the
            // returned list is kept.
            activities.add(manager.createActivity(project, Collections.singletonList(activity)).get(0));
        }
        // Items go only to the first activity, so with items = 2 the worker logs "AEX first with 2
        // items" and the others report 0.
        for (int i = 0; i < items; i++) {
            manager.createActivityItem(activities.get(0), manager.makeActivityItem(ActivityItem.class), project);
        }
        for (Activity activity : activities) {
            // An activity left unsubmitted stays READY, and the executor then refuses to process
            // it.
            if (!activity.getName().endsWith("not submitted")) {
                PersistenceHelper.makeTransitionManager().transition(activity, ActivityLifeCycleAction.SUBMIT);
            }
        }
        assertNoErrors();
        commitAndBegin();
        return activities;
    }

    private static ActivityState stateOf(Activity activity) {
        // connect reattaches the activity to the current transaction, so the state is read after
        // the latest commit.
        return ((Activity) activity.connect()).getAdminState();
    }

    @Test
    void executesActivitiesGivenAsObjectsOrIdsThroughTheirTypesWorker() throws Exception {
        String setting = "activity.itemworker.AEX type";
        // The key joins the prefix with the type name "AEX type". The finally block removes it so
        // other tests do not pick up this worker.
        SystemConfig.getInstance().getConfig().setProperty(setting, RecordingWorker.class.getName());
        try {
            List<Activity> activities = createActivities("AEX type", 2, "AEX first", "AEX second", "AEX broken", "AEX not submitted");
            RecordingWorker.processed.clear();
            // The first activity is passed as an object; subList(1, 4) passes indices 1 to 3 as
            // oid strings.
            new ActivityExecutor(activities.subList(0, 1)).execute();
            ArrayList<String> ids = new ArrayList<String>();
            for (Activity activity : activities.subList(1, 4)) {
                ids.add(activity.getOid());
            }
            new ActivityExecutor(ids).execute();
            List<String> errors = new ArrayList<String>();
            for (FeedbackMessage error : FeedbackProviderImpl.getFeedbackProvider().getErrors()) {
                errors.add(error.getMessage());
            }
            // Only the unsubmitted activity shows up as a feedback error; the broken one's
            // exception is instead kept on the activity as its failed reason.
            assertEquals(List.of("Activity: process not allowed (AEX not submitted)"), errors);
            // The reset clears the expected error so that later checks of the feedback provider
            // start empty.
            FeedbackProviderImpl.getFeedbackProvider().reset();
            commitAndBegin();
            // The unsubmitted activity never reaches the worker, and the others are logged in the
            // order they were given.
            assertEquals(List.of("AEX first with 2 items", "AEX second with 0 items", "AEX broken with 0 items"), RecordingWorker.processed);
            assertEquals(ActivityState.COMPLETED, stateOf(activities.get(0)));
            assertEquals(ActivityState.COMPLETED, stateOf(activities.get(1)));
            assertEquals(ActivityState.FAILED, stateOf(activities.get(2)));
            // the failed activity keeps the cause of its failure
            assertTrue(((Activity) activities.get(2).connect()).getFailedReason().contains("cannot process AEX broken"));
            assertEquals(ActivityState.READY, stateOf(activities.get(3)));
        } finally {
            SystemConfig.getInstance().getConfig().remove(setting);
        }
    }

    @Test
    void theGroomRehomeRollbackListenerFailsAnActivityInATransactionOfItsOwn() throws Exception {
        List<Activity> activities = createActivities("GROOM", 0, "AEX groom", "AEX groom completed");
        // This manager is made for the activity's own type, GROOM, and the second activity is
        // completed before the thread runs.
        ActivityManager groom = PersistenceHelper.makeActivityManager(activities.get(0).getActivityType());
        groom.completeActivity(activities.get(1));
        commitAndBegin();
        List<String> errors = new ArrayList<String>();
        // as an item worker's thread compensates: a user environment and no transaction
        Thread worker = new Thread(() -> {
            // Errors are read before endUserEnvironment, while the environment started in this
            // thread is still open.
            UserEnvironment env = Utils.startUserEnvironment();
            try {
                // The READY activity is failed, while the completed one is refused with a feedback
                // error rather than an exception.
                groom.failActivity(activities.get(0), new GroomRehomeActivityRollbackListener());
                groom.failActivity(activities.get(1), new GroomRehomeActivityRollbackListener());
                for (FeedbackMessage error : FeedbackProviderImpl.getFeedbackProvider().getErrors()) {
                    errors.add(error.getMessage());
                }
                Utils.endUserEnvironment(env);
            } catch (ValidationException e) {
                // An exception is recorded as text, so it would appear in the assertion's error
                // list.
                errors.add(e.toString());
            }
        });
        worker.start();
        // join makes the thread's additions to errors visible here before the assertions read
        // them.
        worker.join();
        assertEquals(List.of("Activity: fail not allowed (AEX groom completed, Completed)"), errors);
        // The main thread sees FAILED in its own transaction, so the failure was committed by the
        // listener's separate transaction.
        assertEquals(ActivityState.FAILED, stateOf(activities.get(0)));
        assertEquals(ActivityState.COMPLETED, stateOf(activities.get(1)));
    }
}
