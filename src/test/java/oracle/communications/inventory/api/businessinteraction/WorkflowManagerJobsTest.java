/*
 * Tests that run the workflow manager against a work order built by createWorkOrder. That method
 * creates an activity specification tied to a two-item check list and a workflow template of
 * Survey and Install, with optional extra activity XML. It then creates an interaction using that
 * template, commits, switches into it and returns the interaction held by the user environment.
 * The tests look activities up by name through activities(bi). They compare dates in whole days
 * through days() and check states, progress, check lists and the template attachment. After each
 * call expected to leave feedback, the feedback provider is reset.
 */
package oracle.communications.inventory.api.businessinteraction;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivitySpecification;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.CheckListItem;
import oracle.communications.inventory.api.entity.CheckListSpecification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.WorkflowSpecification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the workflow manager, run as a caller runs them: a business interaction created
 * with a workflow template of two activities, Survey (2 days) and Install (3 days, after Survey),
 * worked on by the user who is assigned to them.
 */
class WorkflowManagerJobsTest extends JobTestSupport {

    /**
     * Milliseconds in one day: 24 × 60 × 60 × 1000 = 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private final BusinessInteractionManager biManager = PersistenceHelper.makeBusinessInteractionManager();
    private final WorkflowManager manager = PersistenceHelper.makeWorkflowManager();

    /** Creates the business interaction with its workflow and makes it the context. */
    private BusinessInteraction createWorkOrder(String name) throws Exception {
        // Passes no extra activities, so the workflow holds only Survey and Install.
        return createWorkOrder(name, "");
    }

    private BusinessInteraction createWorkOrder(String name, String more) throws Exception {
        ActivitySpecification activitySpec = createSpecification(ActivitySpecification.class, name + " activity");
        CheckListSpecification checkList = createSpecification(CheckListSpecification.class, name + " check list");
        // The check list template holds two items, Mount and Power, in that order; later tests
        // read them back in this order.
        checkList.setTemplate("<checklist name='Install steps'><checklist-items><checklist-item><name>Mount</name></checklist-item>"
                + "<checklist-item><name>Power</name></checklist-item></checklist-items></checklist>");
        // Links the activity specification to the check list specification; the tests then read a
        // check list from each activity.
        SpecificationRel rel = PersistenceHelper.makeSpecManager().makeSpecificationRel();
        rel.setParent(activitySpec);
        rel.setChild(checkList);
        PersistenceHelper.makeSpecManager().createSpecificationRel(rel);
        WorkflowSpecification workflow = createSpecification(WorkflowSpecification.class, name + " workflow");
        // Survey and Install, and any extra activity that names it, share one activity
        // specification.
        String spec = "<specification>" + name + " activity</specification>";
        // Survey lasts 2 days and Install 3, and depends='1' puts Install after Survey. Any extra
        // XML is placed inside the workflow element after Install.
        workflow.setTemplate("<workflow><activity id='1' duration='2'><name>Survey</name>" + spec + "<description>survey the site</description></activity>"
                + "<activity id='2' duration='3' depends='1'><name>Install</name>" + spec + "<description>install</description></activity>" + more + "</workflow>");
        BusinessInteraction bi = biManager.makeBusinessInteraction();
        bi.setId(name);
        bi.setName(name);
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, name + " spec"));
        bi.setEffDate(new Date());
        // The workflow template is named by the workflow specification created above.
        bi.setWorkflowTemplate(name + " workflow");
        bi = biManager.createBusinessInteraction(bi);
        assertNoErrors();
        commitAndBegin();
        // Switches into the new interaction by its id, which equals its name, and returns the
        // instance the user environment holds, so the tests use the same object the manager works
        // with.
        biManager.switchContext(name, null);
        return (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
    }

    /** The user working on the activities. */
    private static String user() {
        return UserEnvironmentFactory.getUserEnvironment().getUserName();
    }

    /**
     * Keys activities by name; if two had the same name, the later one would replace the earlier.
     */
    private Map<String, Activity> activities(BusinessInteraction bi) {
        Map<String, Activity> byName = new HashMap<>();
        for (Activity activity : manager.getAssociatedActivities(bi)) {
            byName.put(activity.getName(), activity);
        }
        return byName;
    }

    /**
     * Rounds to the nearest whole day, so small gaps in clock time do not matter. For example, 36
     * hours gives 1.5, which rounds to 2, and 23 hours gives about 0.96, which rounds to 1. The
     * result is negative when to comes before from.
     */
    private static long days(Date from, Date to) {
        return Math.round((to.getTime() - from.getTime()) / (double) DAY);
    }

    @Test
    void createsAndListsTheActivitiesOfAWorkflowTemplate() throws Exception {
        BusinessInteraction bi = createWorkOrder("WF create");
        Map<String, Activity> activities = activities(bi);
        assertEquals(2, activities.size());
        Activity survey = activities.get("Survey");
        Activity install = activities.get("Install");
        assertEquals(ActivityState.READY, survey.getAdminState());
        assertEquals(ActivityState.PENDING, install.getAdminState());
        assertEquals("Manual", install.getActivityType().getName());
        // A duration of n days is expected to end n − 1 days after its start. With Survey starting
        // on day 0, it ends on day 1. Install then starts on day 2 and ends on day 4, so Survey's
        // end to Install's end is 3 days, less 1, giving 2.
        assertEquals(1, days(survey.getActivityStartDate(), survey.getActivityEndDate()));
        assertEquals(2, days(survey.getActivityEndDate(), install.getActivityEndDate()) - 1);
        // The interaction's effective date is expected to equal the end of the last activity,
        // Install.
        assertEquals(install.getActivityEndDate(), bi.getEffDate());
        assertEquals(BusinessInteractionState.IN_PROGRESS, bi.getAdminState());
        // Rebuilds the models from the template stored as the interaction's first attachment;
        // index 1 is Install, and its first predecessor must be Survey.
        List<ActivityModel> models = manager.getActivityDTOFromTemplate(bi.getAttachments().get(0).convertContentToString(), bi);
        assertEquals("Survey", models.get(1).getPredecessors().get(0).getName());
    }

    @Test
    void movesActivitiesFromAssignedToCompleteAndReadiesTheNext() throws Exception {
        BusinessInteraction bi = createWorkOrder("WF states");
        Activity survey = activities(bi).get("Survey");
        // An activity is assigned before it is started; startActivity then moves it to
        // IN_PROGRESS.
        manager.assignActivity(survey, bi, user());
        manager.startActivity(survey, user());
        assertEquals(ActivityState.IN_PROGRESS, survey.getAdminState());
        for (CheckListItem item : survey.getCheckList().getCheckListItems()) {
            item.setStatus(true);
        }
        // Saves the ticked check list items before completing the activity.
        manager.updateActivityCheckList(survey, survey.getCheckList().getCheckListItems());
        manager.completeActivity(survey, user());
        assertNoErrors();
        commitAndBegin();
        assertEquals(ActivityState.COMPLETED, activities(bi).get("Survey").getAdminState());
        assertEquals(100, activities(bi).get("Survey").getPercentComplete());
        // Completing Survey sets its progress to 100 and readies Install, which waits on it.
        assertEquals(ActivityState.READY, activities(bi).get("Install").getAdminState());
        // Reopening Survey makes it READY again and puts Install back to PENDING.
        manager.reOpenActivity(activities(bi).get("Survey"), bi);
        assertNoErrors();
        assertEquals(ActivityState.READY, activities(bi).get("Survey").getAdminState());
        assertEquals(ActivityState.PENDING, activities(bi).get("Install").getAdminState());
    }

    @Test
    void startsOnlyAssignedActivitiesWhosePredecessorsAreDone() throws Exception {
        BusinessInteraction bi = createWorkOrder("WF check");
        Map<String, Activity> activities = activities(bi);
        // Nobody is assigned to Survey yet, and Install waits for Survey.
        assertFalse(manager.canActivityStartNow(activities.get("Survey")));
        // The failed start check leaves feedback, which is cleared before the next call.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        manager.assignActivity(activities.get("Install"), bi, user());
        assertFalse(manager.canActivityStartNow(activities.get("Install")));
        FeedbackProviderImpl.getFeedbackProvider().reset();
        manager.assignActivity(activities.get("Survey"), bi, user());
        assertTrue(manager.canActivityStartNow(activities.get("Survey")));
        assertTrue(manager.isAllowedToWorkOnActivity(activities.get("Survey")));
        assertTrue(manager.isUserAllowed(activities.get("Survey"), user()));
        // Survey is assigned but not started, and the test expects it cannot be completed yet.
        assertFalse(manager.canActivityCompleteNow(activities.get("Survey")));
    }

    @Test
    void insertsAnActivityAfterAnotherAndShiftsTheDates() throws Exception {
        BusinessInteraction bi = createWorkOrder("WF insert");
        // Builds a model for an activity named Test that uses the workflow's activity
        // specification, with a duration of 4 days.
        ActivityModel test = new ActivityModel("Test", "WF insert activity", null);
        test.setDuration(4);
        test.setDescription("test the line");
        Activity install = activities(bi).get("Install");
        // Inserts Test after Install with false as the last argument; the new activity starts
        // PENDING.
        Activity inserted = manager.insertActivity(bi, test, install, false);
        assertNoErrors();
        commitAndBegin();
        inserted = activities(bi).get("Test");
        assertEquals(ActivityState.PENDING, inserted.getAdminState());
        // Test is expected to start one day after Install ends and, with a duration of 4, to end 3
        // days after its start. The template attachment is rewritten to include it.
        assertEquals(1, days(install.getActivityEndDate(), inserted.getActivityStartDate()));
        assertEquals(3, days(inserted.getActivityStartDate(), inserted.getActivityEndDate()));
        assertTrue(bi.getAttachments().get(0).convertContentToString().contains("<name>Test</name>"));
    }

    /** The preview of a new predecessor for Install dates Install after it, as the change would. */
    @Test
    void previewsTheDatesOfAnActivityGivenANewPredecessor() throws Exception {
        // Adds Audit, a 5-day activity that depends on nothing.
        BusinessInteraction bi = createWorkOrder("WF preview", "<activity id='3' duration='5'><name>Audit</name>"
                + "<specification>WF preview activity</specification><description>audit</description></activity>");
        ActivityModel audit = null;
        for (ActivityModel model : manager.getActivityDTOFromTemplate(bi.getAttachments().get(0).convertContentToString(), bi)) {
            if (model.getName().equals("Audit")) {
                audit = model;
            }
        }
        // A fresh model of Install with Audit as its only predecessor; the preview must not need
        // Install to be changed in the stored workflow.
        ActivityModel install = new ActivityModel("Install", "WF preview activity", null);
        install.addPredecessor(audit);
        Date installStart = null;
        for (ActivityModel model : manager.getPreviewModel(install, bi)) {
            if (model.getName().equals("Install")) {
                installStart = model.getStartDate();
            }
        }
        // In the preview, Install is expected to start one day after Audit ends.
        assertEquals(1, days(audit.getEndDate(), installStart));
    }

    /** A work order in the template has no dates to sort by, yet the workflow is created, dated and worked on. */
    @Test
    void worksOnAWorkflowThatHoldsAWorkOrder() throws Exception {
        // Creates the workflow specification that the workorder activity names as its
        // specification.
        createSpecification(WorkflowSpecification.class, "WF order child");
        // The extra activity has type workorder, depends on Install, and has no duration.
        BusinessInteraction bi = createWorkOrder("WF order", "<activity id='3' type='workorder' depends='2'><name>Order</name>"
                + "<specification>WF order child</specification><description>order</description></activity>");
        Activity survey = activities(bi).get("Survey");
        // Even with the work order, the effective date is still expected to be Install's end.
        assertEquals(activities(bi).get("Install").getActivityEndDate(), bi.getEffDate());
        manager.assignActivity(survey, bi, user());
        manager.startActivity(survey, user());
        for (CheckListItem item : survey.getCheckList().getCheckListItems()) {
            item.setStatus(true);
        }
        // Here the ticked items are not saved through updateActivityCheckList before Survey is
        // completed; the test still expects Survey to reach COMPLETED without errors.
        manager.completeActivity(survey, user());
        assertNoErrors();
        assertEquals(ActivityState.COMPLETED, activities(bi).get("Survey").getAdminState());
    }

    @Test
    void updatesTheProgressAndDurationOfAnActivity() throws Exception {
        BusinessInteraction bi = createWorkOrder("WF update");
        Activity survey = activities(bi).get("Survey");
        manager.assignActivity(survey, bi, user());
        manager.startActivity(survey, user());
        // Sets progress to 40 percent, then changes Survey's duration from 2 to 5 days.
        manager.updateActivityProgress(survey, 40);
        manager.updateActivityDuration(survey, 5);
        assertNoErrors();
        commitAndBegin();
        Map<String, Activity> activities = activities(bi);
        assertEquals(40, activities.get("Survey").getPercentComplete());
        // With a duration of 5, Survey now ends 4 days after its start, and Install is expected to
        // start one day after Survey's new end.
        assertEquals(4, days(activities.get("Survey").getActivityStartDate(), activities.get("Survey").getActivityEndDate()));
        assertEquals(1, days(activities.get("Survey").getActivityEndDate(), activities.get("Install").getActivityStartDate()));
        // The check list items come back in template order, Mount then Power.
        assertEquals(Arrays.asList("Mount", "Power"), Arrays.asList(activities.get("Survey").getCheckList().getCheckListItems().get(0).getName(),
                activities.get("Survey").getCheckList().getCheckListItems().get(1).getName()));
    }
}
