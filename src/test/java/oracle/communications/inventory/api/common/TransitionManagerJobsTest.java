/*
 * Tests TransitionManager's transition, isValidTransition, getActions and transition-group
 * association on business interactions, projects, activities, custom objects and configuration
 * versions. The businessInteraction helper stores a business interaction in a given admin state,
 * with a specification of its own. Most tests then ask whether an action is valid from that state,
 * or apply the action and check the new state. Projects, activities, custom objects and versions
 * are made but never stored, so the checks on them run on unsaved entities.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Collections;
import java.util.Date;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityLifeCycleAction;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.ProjectLifeCycleAction;
import oracle.communications.inventory.api.entity.ProjectState;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The jobs of the transition manager, each run as a caller runs it, on business interactions.
 */
class TransitionManagerJobsTest extends JobTestSupport {

    private final TransitionManager manager = PersistenceHelper.makeTransitionManager();

    /**
     * Id and name are both the given name, and each call creates a new specification named after
     * the interaction. The entity is returned as createEntity gives it back.
     */
    private BusinessInteraction businessInteraction(String name, BusinessInteractionState state) throws Exception {
        BusinessInteraction bi = PersistenceHelper.makeEntity(BusinessInteraction.class);
        bi.setId(name);
        bi.setName(name);
        bi.setSpecification(createSpecification(BusinessInteractionSpec.class, name + " spec"));
        bi.setEffDate(new Date());
        bi.setAdminState(state);
        return PersistenceHelper.makePersistenceManager().createEntity(bi);
    }

    @Test
    void movesABusinessInteractionToInProgress() throws Exception {
        BusinessInteraction bi = businessInteraction("TR process", BusinessInteractionState.CREATED);
        // PROCESS from CREATED is expected to return true and to move the same object's admin
        // state to IN_PROGRESS.
        assertTrue(manager.transition(bi, BusinessInteractionAction.PROCESS));
        assertNoErrors();
        assertEquals(BusinessInteractionState.IN_PROGRESS, bi.getAdminState());
    }

    @Test
    void reportsAFailureWhenOneOfSeveralEntitiesCannotTransition() throws Exception {
        BusinessInteraction bi = businessInteraction("TR several", BusinessInteractionState.CREATED);
        // The varargs form gets a null entity after a valid one, and the whole call is expected to
        // return false even though bi alone could be processed.
        assertFalse(manager.transition(BusinessInteractionAction.PROCESS, bi, null));
    }

    @Test
    void checksTransitionsAndListsTheAllowedActions() throws Exception {
        BusinessInteraction bi = businessInteraction("TR check", BusinessInteractionState.IN_PROGRESS);
        // From IN_PROGRESS, COMPLETE is valid and CANCEL is among the listed actions, while a
        // COMPLETED project cannot be completed again.
        assertTrue(manager.isValidTransition(bi, BusinessInteractionAction.COMPLETE));
        assertTrue(manager.getActions(bi).contains(BusinessInteractionAction.CANCEL));
        Project project = PersistenceHelper.makeEntity(Project.class);
        project.setName("TR check project");
        project.setAdminState(ProjectState.COMPLETED);
        assertFalse(manager.isValidTransition(project, ProjectLifeCycleAction.COMPLETE));
    }

    @Test
    void offersDeactivateForAResourcePendingAvailable() throws Exception {
        CustomObject object = PersistenceHelper.makeEntity(CustomObject.class);
        object.setName("TR pending available");
        object.setAdminState(InventoryState.PENDING_AVAILABLE);
        // A resource in PENDING_AVAILABLE is expected to offer DEACTIVATE.
        assertTrue(manager.getActions(object).contains(ResourceAction.DEACTIVATE));
    }

    @Test
    void refusesAMoveThatTheStateOfABusinessInteractionDoesNotAllow() throws Exception {
        BusinessInteraction bi = businessInteraction("TR refused", BusinessInteractionState.CANCELLED);
        // CANCELLED allows neither COMPLETE nor PROCESS, and the refused transition leaves the
        // admin state unchanged.
        assertFalse(manager.isValidTransition(bi, BusinessInteractionAction.COMPLETE));
        assertFalse(manager.transition(bi, BusinessInteractionAction.PROCESS));
        assertEquals(BusinessInteractionState.CANCELLED, bi.getAdminState());
    }

    @Test
    void startsOnlyAPendingActivity() throws Exception {
        Activity activity = PersistenceHelper.makeEntity(Activity.class);
        activity.setName("TR start");
        activity.setAdminState(ActivityState.COMPLETED);
        // START is expected to be invalid from COMPLETED and valid from PENDING on the same
        // activity.
        assertFalse(manager.isValidTransition(activity, ActivityLifeCycleAction.START));
        activity.setAdminState(ActivityState.PENDING);
        assertTrue(manager.isValidTransition(activity, ActivityLifeCycleAction.START));
    }

    @Test
    void associatesAndDisassociatesATransitionGroupOnASpecification() throws Exception {
        BusinessInteractionSpec spec = createSpecification(BusinessInteractionSpec.class, "TR group spec");
        // A group is named by a string. getTransitonGroups is the manager's method as spelled, and
        // the group is expected to be listed after association and gone after disassociation.
        manager.associateTransitionGroup(spec, new String[] { "BusinessInteraction" });
        assertNoErrors();
        assertTrue(manager.getTransitonGroups(spec).contains("BusinessInteraction"));
        manager.disassociateTransitionGroup(spec, new String[] { "BusinessInteraction" });
        assertNoErrors();
        assertFalse(manager.getTransitonGroups(spec).contains("BusinessInteraction"));
        // The definitions the group made for subtypes, such as configuration versions, go too.
        ServiceConfigurationVersion version = PersistenceHelper.makeEntity(ServiceConfigurationVersion.class);
        version.setSpecification(spec);
        version.setAdminState(BusinessInteractionState.IN_PROGRESS);
        // The count must be exactly one, so a second CANCEL left behind by the removed group would
        // fail the check.
        assertEquals(1, Collections.frequency(manager.getActions(version), BusinessInteractionAction.CANCEL));
    }

    @Test
    void associatesAGroupOfUntypedDefinitionsTwice() throws Exception {
        BusinessInteractionSpec spec = createSpecification(BusinessInteractionSpec.class, "TR resource spec");
        // Naming the same group twice in one call is expected to report no error and to leave the
        // group associated.
        manager.associateTransitionGroup(spec, new String[] { "Resource", "Resource" });
        assertNoErrors();
        assertTrue(manager.getTransitonGroups(spec).contains("Resource"));
    }
}
