package oracle.communications.platform.entity.impl;

import static oracle.communications.inventory.api.entity.InventoryState.DISCONNECTED;
import static oracle.communications.inventory.api.entity.InventoryState.END_OF_LIFE;
import static oracle.communications.inventory.api.entity.InventoryState.INSTALLED;
import static oracle.communications.inventory.api.entity.InventoryState.PENDING_AVAILABLE;
import static oracle.communications.inventory.api.entity.InventoryState.PENDING_DISCONNECT;
import static oracle.communications.inventory.api.entity.InventoryState.PENDING_INSTALL;
import static oracle.communications.inventory.api.entity.InventoryState.PENDING_REMOVE;
import static oracle.communications.inventory.api.entity.InventoryState.PENDING_UNAVAILABLE;
import static oracle.communications.inventory.api.entity.InventoryState.UNAVAILABLE;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.BIStateTransition;
import oracle.communications.inventory.api.BusinessStateTransition;
import oracle.communications.inventory.api.Dependant;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.ObjectStateTransition;
import oracle.communications.inventory.api.StateTransition;
import oracle.communications.inventory.api.Transition;
import oracle.communications.inventory.api.TransitionRegistry;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityItemLifeCycleAction;
import oracle.communications.inventory.api.entity.ActivityLifeCycleAction;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.IPAddressAssignment;
import oracle.communications.inventory.api.entity.IPSubnetAssignment;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.entity.ProjectLifeCycleAction;
import oracle.communications.inventory.api.entity.ProjectState;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceAction;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.VersionAction;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceAction;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;

/**
 * The registry of the standard life cycles, which TransitionManagerImpl reads: the transition
 * definitions of inventory resources, assignments, configuration references, configuration
 * versions, business interactions and the entities and versions they complete or cancel,
 * activities, activity items, projects and services. A definition without an entity type serves
 * every entity whose state its from-states name. Each definition belongs to the group of its life
 * cycle, so a group can also be bound to a specification.
 */
public class TransitionRegistryBean implements TransitionRegistry {

    private static final String ADMIN_STATE = "adminState";

    private final Map<String, Transition> transitions = new LinkedHashMap<String, Transition>();

    /**
     * Builds the definitions.
     */
    public TransitionRegistryBean() {
        // Inventory resources change at once in live mode; under a business interaction they go
        // to a pending state that its completion makes final. A new one (no business action,
        // object activity CREATE) is installed, or pending install, and active.
        Transition t = define("ResourceCreate", "Resource", null, Activity.CREATE, null, false);
        BusinessStateTransition s = state(t, ADMIN_STATE);
        s.setLiveState(change(new StateTransition(), INSTALLED));
        s.getBIStates().add(change(new BIStateTransition(), PENDING_INSTALL));
        objectStates(t, ObjectState.ACTIVE);

        // Created in bulk or as a copy (DUMMY_ACTION), an entity keeps a state it was given; one
        // without takes the created states.
        t = define("ResourceBulkCreate", "Resource", ResourceAction.DUMMY_ACTION, null, null, false);
        s = state(t, ADMIN_STATE);
        s.setLiveState(change(new StateTransition(), INSTALLED, (Object) null));
        s.getBIStates().add(change(new BIStateTransition(), PENDING_INSTALL, (Object) null));
        objectStates(t, ObjectState.ACTIVE, (ObjectState) null);

        t = define("ResourceActivate", "Resource", ResourceAction.ACTIVATE, null, null, true);
        s = state(t, ADMIN_STATE);
        s.setLiveState(change(new StateTransition(), INSTALLED, UNAVAILABLE, PENDING_UNAVAILABLE));
        s.getBIStates().add(change(new BIStateTransition(), PENDING_AVAILABLE, UNAVAILABLE));
        s.getBIStates().add(change(new BIStateTransition(), INSTALLED, PENDING_UNAVAILABLE));
        objectState(t, ObjectState.ACTIVE, ObjectState.INACTIVE);

        t = define("ResourceDeactivate", "Resource", ResourceAction.DEACTIVATE, null, null, true);
        s = state(t, ADMIN_STATE);
        s.setLiveState(change(new StateTransition(), UNAVAILABLE, INSTALLED, PENDING_AVAILABLE));
        s.getBIStates().add(change(new BIStateTransition(), PENDING_UNAVAILABLE, INSTALLED));
        s.getBIStates().add(change(new BIStateTransition(), UNAVAILABLE, PENDING_AVAILABLE));
        objectState(t, ObjectState.INACTIVE, ObjectState.ACTIVE);

        t = define("ResourceDisconnect", "Resource", ResourceAction.DISCONNECT, null, null, false);
        s = state(t, ADMIN_STATE);
        s.setLiveState(change(new StateTransition(), DISCONNECTED, INSTALLED, UNAVAILABLE));
        s.getBIStates().add(change(new BIStateTransition(), PENDING_DISCONNECT, INSTALLED, UNAVAILABLE));
        objectState(t, ObjectState.DELETED, ObjectState.ACTIVE, ObjectState.INACTIVE);

        // The telephone number manager snaps the number back itself; the action leaves its state.
        t = define("TelephoneNumberSnapback", "Resource", ResourceAction.SNAPBACK, null, TelephoneNumber.class, false);
        rule(t, ADMIN_STATE, null, INSTALLED, UNAVAILABLE);

        // Assignments of resources to consumers: a new one is active, its state is set by DESIGN.
        t = define("AssignmentCreate", "Assignment", null, Activity.CREATE, Assignment.class, false);
        rule(t, ADMIN_STATE, null);
        objectStates(t, ObjectState.ACTIVE);
        t = define("AssignmentDesign", "Assignment", AssignmentAction.DESIGN, null, null, false);
        s = state(t, ADMIN_STATE);
        s.setLiveState(change(new StateTransition(), AssignmentState.PENDING_ASSIGN));
        s.getBIStates().add(change(new BIStateTransition(), AssignmentState.PENDING_UNASSIGN, AssignmentState.ASSIGNED));
        s.getBIStates().add(change(new BIStateTransition(), AssignmentState.PENDING_ASSIGN));
        t = define("AssignmentComplete", "Assignment", AssignmentAction.COMPLETE, null, null, false);
        rule(t, ADMIN_STATE, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        rule(t, ADMIN_STATE, AssignmentState.UNASSIGNED, AssignmentState.PENDING_UNASSIGN);
        t = define("AssignmentCancel", "Assignment", AssignmentAction.CANCEL, null, null, false);
        rule(t, ADMIN_STATE, AssignmentState.UNASSIGNED, AssignmentState.PENDING_ASSIGN);
        rule(t, ADMIN_STATE, AssignmentState.ASSIGNED, AssignmentState.PENDING_UNASSIGN);
        t = define("AssignmentReassign", "Assignment", AssignmentAction.REASSIGN, null, null, false);
        rule(t, ADMIN_STATE, AssignmentState.ASSIGNED, AssignmentState.PENDING_UNASSIGN);
        // Telephone number assignments age: disconnected, transitional, then unassigned or ported.
        t = define("AssignmentDisconnectTN", "Assignment", AssignmentAction.DISCONNECT_TN, null, null, false);
        rule(t, ADMIN_STATE, AssignmentState.DISCONNECTED, AssignmentState.PENDING_UNASSIGN);
        t = define("AssignmentExpire", "Assignment", AssignmentAction.EXPIRE, null, null, false);
        rule(t, ADMIN_STATE, AssignmentState.TRANSITIONAL, AssignmentState.DISCONNECTED);
        rule(t, ADMIN_STATE, AssignmentState.UNASSIGNED, AssignmentState.TRANSITIONAL);
        t = define("AssignmentExpirePortedTN", "Assignment", AssignmentAction.EXPIRE_PORTED_TN, null, null, false);
        rule(t, ADMIN_STATE, AssignmentState.PORTED, AssignmentState.DISCONNECTED);
        t = define("AssignmentSnapback", "Assignment", AssignmentAction.SNAPBACK, null, null, false);
        rule(t, ADMIN_STATE, AssignmentState.TRANSITIONAL, AssignmentState.PORTED);
        // An IP address or subnet a service gives up stays transitional until its state expiry,
        // when the IP resource timer recalls it (an address of a device interface is freed at once).
        for (Class ip : new Class[] {IPAddressAssignment.class, IPSubnetAssignment.class}) {
            t = define("AssignmentComplete" + ip.getSimpleName(), "Assignment", AssignmentAction.COMPLETE, null, ip, false);
            t.setAssignable(false);
            rule(t, ADMIN_STATE, AssignmentState.TRANSITIONAL, AssignmentState.PENDING_UNASSIGN);
        }

        // Configuration references, in the same way as assignments.
        t = define("ReferenceCreate", "ConfigurationReference", null, Activity.CREATE, ConfigurationReference.class,
                false);
        rule(t, ADMIN_STATE, null);
        objectStates(t, ObjectState.ACTIVE);
        t = define("ReferenceDesign", "ConfigurationReference", ConfigurationReferenceAction.DESIGN, null, null, false);
        s = state(t, ADMIN_STATE);
        s.setLiveState(change(new StateTransition(), ConfigurationReferenceState.PENDING_REFERENCE));
        s.getBIStates().add(change(new BIStateTransition(), ConfigurationReferenceState.PENDING_UNREFERENCE,
                ConfigurationReferenceState.REFERENCED));
        s.getBIStates().add(change(new BIStateTransition(), ConfigurationReferenceState.PENDING_REFERENCE));
        t = define("ReferenceComplete", "ConfigurationReference", ConfigurationReferenceAction.COMPLETE, null, null, false);
        rule(t, ADMIN_STATE, ConfigurationReferenceState.REFERENCED, ConfigurationReferenceState.PENDING_REFERENCE);
        rule(t, ADMIN_STATE, ConfigurationReferenceState.UNREFERENCED, ConfigurationReferenceState.PENDING_UNREFERENCE);
        t = define("ReferenceCancel", "ConfigurationReference", ConfigurationReferenceAction.CANCEL, null, null, false);
        rule(t, ADMIN_STATE, ConfigurationReferenceState.UNREFERENCED, ConfigurationReferenceState.PENDING_REFERENCE);
        rule(t, ADMIN_STATE, ConfigurationReferenceState.REFERENCED, ConfigurationReferenceState.PENDING_UNREFERENCE);
        t = define("ReferenceRereference", "ConfigurationReference", ConfigurationReferenceAction.REREFERENCE, null, null, false);
        rule(t, ADMIN_STATE, ConfigurationReferenceState.REFERENCED, ConfigurationReferenceState.PENDING_UNREFERENCE);

        // Configuration versions: in progress, designed, issued, completed; an issued version is
        // cancelled through pending cancel. Completing or cancelling one moves its service.
        Class config = InventoryConfigurationVersion.class;
        t = define("ConfigurationApprove", "Configuration", ConfigAction.APPROVE, null, config, true);
        rule(t, "configState", ConfigurationStatus.DESIGNED, ConfigurationStatus.IN_PROGRESS);
        t = define("ConfigurationIssue", "Configuration", ConfigAction.ISSUE, null, config, true);
        rule(t, "configState", ConfigurationStatus.ISSUED, ConfigurationStatus.DESIGNED);
        t = define("ConfigurationComplete", "Configuration", ConfigAction.COMPLETE, null, config, true);
        rule(t, "configState", ConfigurationStatus.COMPLETED, ConfigurationStatus.ISSUED);
        rule(t, "configState", ConfigurationStatus.CANCELLED, ConfigurationStatus.PENDING_CANCEL);
        rule(t, ADMIN_STATE, BusinessInteractionState.COMPLETED, BusinessInteractionState.CREATED,
                BusinessInteractionState.IN_PROGRESS);
        depend(t, "configurable", "ServiceComplete");
        t = define("ConfigurationCancel", "Configuration", ConfigAction.CANCEL, null, config, true);
        rule(t, "configState", ConfigurationStatus.CANCELLED, ConfigurationStatus.IN_PROGRESS, ConfigurationStatus.DESIGNED);
        rule(t, "configState", ConfigurationStatus.PENDING_CANCEL, ConfigurationStatus.ISSUED);
        rule(t, ADMIN_STATE, BusinessInteractionState.CANCELLED, BusinessInteractionState.CREATED,
                BusinessInteractionState.IN_PROGRESS);
        depend(t, "configurable", "ServiceCancel");

        // Business interactions: created and active; completing or cancelling one ends it. A new
        // configuration version is a business interaction whose configuration is in progress.
        t = define("BusinessInteractionCreate", "BusinessInteraction", null, Activity.CREATE, BusinessInteraction.class,
                false);
        rule(t, ADMIN_STATE, BusinessInteractionState.CREATED);
        objectStates(t, ObjectState.ACTIVE);
        t = define("ConfigurationCreate", "Configuration", null, Activity.CREATE, config, false);
        rule(t, ADMIN_STATE, BusinessInteractionState.CREATED);
        rule(t, "configState", ConfigurationStatus.IN_PROGRESS);
        objectStates(t, ObjectState.ACTIVE);
        t = define("BusinessInteractionProcess", "BusinessInteraction", BusinessInteractionAction.PROCESS, null,
                BusinessInteraction.class, true);
        rule(t, ADMIN_STATE, BusinessInteractionState.IN_PROGRESS, BusinessInteractionState.CREATED);
        t = define("BusinessInteractionComplete", "BusinessInteraction", BusinessInteractionAction.COMPLETE, null,
                BusinessInteraction.class, true);
        rule(t, ADMIN_STATE, BusinessInteractionState.COMPLETED, BusinessInteractionState.CREATED,
                BusinessInteractionState.IN_PROGRESS);
        objectStates(t, ObjectState.INACTIVE, ObjectState.ACTIVE);
        t = define("BusinessInteractionCancel", "BusinessInteraction", BusinessInteractionAction.CANCEL, null,
                BusinessInteraction.class, true);
        rule(t, ADMIN_STATE, BusinessInteractionState.CANCELLED, BusinessInteractionState.CREATED,
                BusinessInteractionState.IN_PROGRESS);
        objectStates(t, ObjectState.CANCELLED, ObjectState.ACTIVE);

        // The entities a business interaction changes (by the activity done to them) and their
        // versions: completion makes a pending state final, cancelling rolls it back.
        for (Activity activity : new Activity[] {null, Activity.CREATE, Activity.UPDATE, Activity.ACTIVATE,
                Activity.DEACTIVATE, Activity.DISCONNECT, Activity.DELETE}) {
            String suffix = activity == null ? "" : activity.name();
            completion(define("Complete" + suffix, "Version", BusinessInteractionAction.COMPLETE, activity, null, false));
            cancellation(define("Cancel" + suffix, "Version", BusinessInteractionAction.CANCEL, activity, null, false));
        }
        completion(define("VersionComplete", "Version", VersionAction.COMPLETE, null, null, false));

        // Activities of projects and workflows, and their items: a new activity is pending until it
        // is started, a new item is ready.
        Class activity = oracle.communications.inventory.api.entity.Activity.class;
        t = define("ActivityCreate", "Activity", null, Activity.CREATE, activity, false);
        rule(t, ADMIN_STATE, ActivityState.PENDING);
        objectStates(t, ObjectState.ACTIVE);
        t = define("ActivityItemCreate", "Activity", null, Activity.CREATE, ActivityItem.class, false);
        rule(t, ADMIN_STATE, ActivityState.READY);
        objectStates(t, ObjectState.ACTIVE);
        t = define("ActivityStart", "Activity", ActivityLifeCycleAction.START, null, activity, false);
        rule(t, ADMIN_STATE, ActivityState.READY, ActivityState.PENDING);
        t = define("ActivitySubmit", "Activity", ActivityLifeCycleAction.SUBMIT, null, activity, true);
        rule(t, ADMIN_STATE, ActivityState.IN_PROGRESS, ActivityState.READY, ActivityState.FAILED, ActivityState.ABORTED);
        t = define("ActivityComplete", "Activity", ActivityLifeCycleAction.COMPLETE, null, activity, true);
        rule(t, ADMIN_STATE, ActivityState.COMPLETED, ActivityState.READY, ActivityState.IN_PROGRESS,
                ActivityState.PENDING_COMPLETE);
        t = define("ActivityInitiateCancel", "Activity", ActivityLifeCycleAction.INITIATE_CANCEL, null, activity, false);
        rule(t, ADMIN_STATE, ActivityState.PENDING_ABORT, ActivityState.PENDING, ActivityState.READY,
                ActivityState.IN_PROGRESS, ActivityState.FAILED);
        t = define("ActivityCancel", "Activity", ActivityLifeCycleAction.CANCEL, null, activity, true);
        rule(t, ADMIN_STATE, ActivityState.ABORTED, ActivityState.PENDING, ActivityState.READY, ActivityState.IN_PROGRESS,
                ActivityState.FAILED, ActivityState.PENDING_ABORT);
        t = define("ActivityError", "Activity", ActivityLifeCycleAction.ERROR, null, activity, false);
        rule(t, ADMIN_STATE, ActivityState.FAILED, ActivityState.IN_PROGRESS, ActivityState.PENDING_PROCESS,
                ActivityState.PENDING_COMPLETE);
        t = define("ActivityFail", "Activity", ActivityLifeCycleAction.FAIL, null, activity, true);
        rule(t, ADMIN_STATE, ActivityState.FAILED, ActivityState.READY, ActivityState.IN_PROGRESS,
                ActivityState.PENDING_PROCESS, ActivityState.PENDING_COMPLETE, ActivityState.PENDING_ABORT,
                ActivityState.ABORTED);
        t = define("ActivityItemSubmit", "Activity", ActivityItemLifeCycleAction.SUBMIT, null, ActivityItem.class, false);
        rule(t, ADMIN_STATE, ActivityState.IN_PROGRESS, ActivityState.READY, ActivityState.FAILED);

        // Projects: a project is created, started while created and completed once.
        t = define("ProjectCreate", "Project", null, Activity.CREATE, Project.class, false);
        rule(t, ADMIN_STATE, ProjectState.CREATED);
        objectStates(t, ObjectState.ACTIVE);
        t = define("ProjectStart", "Project", ProjectLifeCycleAction.START, null, Project.class, true);
        rule(t, ADMIN_STATE, null, ProjectState.CREATED);
        t = define("ProjectComplete", "Project", ProjectLifeCycleAction.COMPLETE, null, Project.class, true);
        rule(t, ADMIN_STATE, ProjectState.COMPLETED, ProjectState.CREATED);

        // Services: a new service is pending until its configuration completes.
        t = define("ServiceCreate", "Service", null, Activity.CREATE, Service.class, false);
        rule(t, ADMIN_STATE, ServiceStatus.PENDING);
        objectStates(t, ObjectState.ACTIVE);
        t = define("ServiceComplete", "Service", ServiceAction.COMPLETE, null, Service.class, true);
        rule(t, ADMIN_STATE, ServiceStatus.IN_SERVICE, ServiceStatus.PENDING, ServiceStatus.CANCEL_PENDING_DISCONNECT);
        rule(t, ADMIN_STATE, ServiceStatus.DISCONNECTED, ServiceStatus.PENDING_DISCONNECT);
        rule(t, ADMIN_STATE, ServiceStatus.CANCELLED, ServiceStatus.PENDING_CANCEL);
        t = define("ServiceCancel", "Service", ServiceAction.CANCEL, null, Service.class, true);
        rule(t, ADMIN_STATE, ServiceStatus.CANCELLED, ServiceStatus.PENDING);
        rule(t, ADMIN_STATE, ServiceStatus.IN_SERVICE, ServiceStatus.PENDING_DISCONNECT);
        t = define("ServiceCancelNotIssued", "Service", ServiceAction.CANCEL_NOT_ISSUED, null, Service.class, false);
        rule(t, ADMIN_STATE, ServiceStatus.CANCELLED, ServiceStatus.PENDING);
        t = define("ServiceDisconnect", "Service", ServiceAction.DISCONNECT, null, Service.class, true);
        rule(t, ADMIN_STATE, ServiceStatus.PENDING_DISCONNECT, ServiceStatus.IN_SERVICE, ServiceStatus.SUSPENDED);
        t = define("ServiceSuspend", "Service", ServiceAction.SUSPEND, null, Service.class, true);
        rule(t, ADMIN_STATE, ServiceStatus.SUSPENDED, ServiceStatus.IN_SERVICE);
        t = define("ServiceResume", "Service", ServiceAction.RESUME, null, Service.class, true);
        rule(t, ADMIN_STATE, ServiceStatus.IN_SERVICE, ServiceStatus.SUSPENDED);
    }

    public Iterator<Transition> getTransitions() {
        return transitions.values().iterator();
    }

    public Transition getTransition(String transitionName) {
        return transitions.get(transitionName);
    }

    /**
     * Registers a definition; one with an entity type applies to its subtypes too.
     */
    private Transition define(String name, String group, Object action, Activity activity, Class entityType,
            boolean selectable) {
        Transition t = new Transition();
        t.setTransitionName(name);
        t.setGroupName(group);
        t.setBusinessAction(action);
        t.setObjectActivity(activity);
        t.setEntityType(entityType);
        t.setAssignable(entityType != null);
        t.setBusinessActionSelectable(selectable);
        transitions.put(name, t);
        return t;
    }

    /**
     * Adds a rule on the named state of the entity.
     */
    private static BusinessStateTransition state(Transition t, String stateName) {
        BusinessStateTransition s = new BusinessStateTransition();
        s.setStateName(stateName);
        t.getBusinessStateTransitions().add(s);
        return s;
    }

    /**
     * Adds a rule that changes the named state the same way in live mode and under a business
     * interaction: from one of the given states (none = any) to the given one (null = unchanged).
     */
    private static void rule(Transition t, String stateName, Object to, Object... from) {
        BusinessStateTransition s = state(t, stateName);
        s.setLiveState(change(new StateTransition(), to, from));
        s.getBIStates().add(change(new BIStateTransition(), to, from));
    }

    private static <S extends StateTransition> S change(S state, Object to, Object... from) {
        for (Object f : from) {
            state.getFromValues().add(f);
        }
        state.setToValue(to);
        return state;
    }

    /**
     * Sets the object state in live mode; under a business interaction the object state is left
     * and the business action is recorded as the entity's activity.
     */
    private static void objectState(Transition t, ObjectState to, ObjectState... from) {
        ObjectStateTransition o = new ObjectStateTransition();
        o.setLiveState(change(new StateTransition(), to, (Object[]) from));
        o.getBusinessInteractionStates().put(null, new BIStateTransition());
        t.setObjectStateTransition(o);
    }

    /**
     * Sets the object state the same way in live mode and under any business interaction.
     */
    private static void objectStates(Transition t, ObjectState to, ObjectState... from) {
        ObjectStateTransition o = new ObjectStateTransition();
        o.setLiveState(change(new StateTransition(), to, (Object[]) from));
        o.getBusinessInteractionStates().put(null, change(new BIStateTransition(), to, (Object[]) from));
        t.setObjectStateTransition(o);
    }

    /**
     * Makes the entity reached through the attribute follow the transition with the named ones.
     */
    private static void depend(Transition t, String attributeName, String transitionName) {
        Dependant d = new Dependant();
        d.setAttributeName(attributeName);
        d.getTransitionNames().add(transitionName);
        t.getDependants().add(d);
    }

    /**
     * The rules that make the pending states of inventory entities, assignments and references
     * final.
     */
    private static void completion(Transition t) {
        rule(t, ADMIN_STATE, INSTALLED, PENDING_INSTALL, PENDING_AVAILABLE);
        rule(t, ADMIN_STATE, UNAVAILABLE, PENDING_UNAVAILABLE);
        rule(t, ADMIN_STATE, DISCONNECTED, PENDING_DISCONNECT);
        rule(t, ADMIN_STATE, END_OF_LIFE, PENDING_REMOVE);
        rule(t, ADMIN_STATE, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        rule(t, ADMIN_STATE, AssignmentState.UNASSIGNED, AssignmentState.PENDING_UNASSIGN);
        rule(t, ADMIN_STATE, ConfigurationReferenceState.REFERENCED, ConfigurationReferenceState.PENDING_REFERENCE);
        rule(t, ADMIN_STATE, ConfigurationReferenceState.UNREFERENCED, ConfigurationReferenceState.PENDING_UNREFERENCE);
    }

    /**
     * The rules that roll the pending states of inventory entities, assignments and references
     * back.
     */
    private static void cancellation(Transition t) {
        rule(t, ADMIN_STATE, UNAVAILABLE, PENDING_AVAILABLE);
        rule(t, ADMIN_STATE, INSTALLED, PENDING_UNAVAILABLE, PENDING_DISCONNECT, PENDING_REMOVE);
        rule(t, ADMIN_STATE, AssignmentState.UNASSIGNED, AssignmentState.PENDING_ASSIGN);
        rule(t, ADMIN_STATE, AssignmentState.ASSIGNED, AssignmentState.PENDING_UNASSIGN);
        rule(t, ADMIN_STATE, ConfigurationReferenceState.UNREFERENCED, ConfigurationReferenceState.PENDING_REFERENCE);
        rule(t, ADMIN_STATE, ConfigurationReferenceState.REFERENCED, ConfigurationReferenceState.PENDING_UNREFERENCE);
    }
}
