/*
 * Drives lifecycle transitions for inventory configuration versions and carries them down to the
 * assignments and configuration references reached through each version's configuration items. The
 * public transition entry point wraps doTransition in global extension rules (before, instead,
 * after) chosen by a mediator. doTransition sends the APPROVE, ISSUE, COMPLETE and CANCEL config
 * actions to paired validate and process methods and passes every other action to the base
 * manager. Most steps check FeedbackProviderImpl.hasErrors before going on, so errors reported
 * earlier in the same request stop later work. The current business interaction context from
 * UserEnvironmentFactory is shared state: completion switches it to the version, clears it when
 * done, and doTransition restores or clears it in its finally block.
 */
package oracle.communications.inventory.api.configuration.impl;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.BIStateTransition;
import oracle.communications.inventory.api.BusinessStateTransition;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.StateTransition;
import oracle.communications.inventory.api.Transition;
import oracle.communications.inventory.api.TransitionKey;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.Action;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.consumer.ConsumerManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.IPAddressAssignment;
import oracle.communications.inventory.api.entity.IPSubnetAssignment;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.TNAssignment;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceAction;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.framework.status.StatusUtils;
import oracle.communications.inventory.api.inventory.impl.InventoryBaseManagerImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Transition manager for inventory configuration versions and their assignments and references.
 *
 */
public class ConfigurationTransitionManagerImpl extends InventoryBaseManagerImpl {

    /**
     * Read once when the instance is built, so a log level change made later is not seen by this
     * instance.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /**
     * Static description of the transition join point, built once by initJoinPoints and handed to
     * the extension mediator on every call so it can look up the rules configured for this method.
     */
    private static JoinPoint.StaticPart transitionStaticPart;

    static {
        // Runs when the class loads, before any instance exists, so transitionStaticPart is set
        // before transition is first called.
        initJoinPoints();
    }

    @Override
    public boolean transition(LifeCycleManaged entity, Object businessAction)
            throws LifeCycleConstraintViolationException {
        // The join point carries this instance and both arguments so extension rules can inspect
        // them; transitionWithExtensions returns the result boxed, and Conversions.booleanValue
        // turns it back into a primitive.
        JoinPoint point = Factory.makeJP(transitionStaticPart, this, this, entity, businessAction);
        return Conversions.booleanValue(transitionWithExtensions(entity, businessAction, point,
                GlobalRuleExtensionImpl.aspectOf(), transitionStaticPart));
    }

    /**
     * Dispatches on the action type: a ConfigAction needs the entity to be an
     * InventoryConfigurationVersion, because the cast below would otherwise fail and the catch
     * would rethrow it as LifeCycleConstraintViolationException.
     */
    private boolean doTransition(LifeCycleManaged entity, Object businessAction)
            throws LifeCycleConstraintViolationException {
        boolean transitioned = true;
        boolean isConfigRefEntity = false;
        ConfigAction action = null;
        // Captured before any work because the complete path switches the context to the version
        // itself; the finally block uses this value to put the caller's context back.
        BusinessInteraction currentBIContext = (BusinessInteraction) UserEnvironmentFactory
                .getBusinessInteraction();
        try {
            // A null entity or null action is reported as a validation error; any exception raised
            // along the way reaches the caller as LifeCycleConstraintViolationException through
            // the catch below.
            if (entity == null) {
                log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
            }
            if (businessAction == null) {
                log.validationException("lifeCycle.businessActionRequired", new IllegalArgumentException());
            }

            if (businessAction instanceof ConfigAction) {
                InventoryConfigurationVersion configurationVersion = (InventoryConfigurationVersion) entity;
                action = (ConfigAction) businessAction;
                // The action runs only if nothing earlier in the request has already reported an
                // error; if something has, transitioned stays true until the check below forces it
                // to false.
                if (!FeedbackProviderImpl.hasErrors()) {
                    if (action == ConfigAction.APPROVE) {
                        transitioned = approveConfigurationVersion(configurationVersion);
                    } else if (action == ConfigAction.CANCEL) {
                        // Cancel skips the flush in finally, as configuration references do;
                        // cancelAssignments flushes on its own before it reads the assignments.
                        isConfigRefEntity = true; // skip the final flush
                        transitioned = cancelConfigurationVersion(configurationVersion);
                    } else if (action == ConfigAction.COMPLETE) {
                        transitioned = completeConfigurationVersion(configurationVersion);
                    } else if (action == ConfigAction.ISSUE) {
                        transitioned = issueConfigurationVersion(configurationVersion);
                    } else {
                        if (debugEnabled) {
                            log.debug(" ", "Unknown Business Action: " + businessAction);
                        }
                        // An unrecognised config action goes to the base manager, which is given
                        // an attached instance so the state change lands on the managed entity.
                        if (isDetached((Persistent) entity)) {
                            entity = (LifeCycleManaged) connect((Persistent) entity);
                        }
                        transitioned = super.transition(entity, businessAction);
                    }
                }
                // Any error reported while the action ran overrides a true result, so the caller
                // sees false whenever the feedback holds errors.
                if (FeedbackProviderImpl.hasErrors()) {
                    transitioned = false;
                }
            } else {
                // Non-config actions go straight to the base manager; for configuration references
                // the trailing flush is skipped.
                if (entity instanceof ConfigurationReference) {
                    isConfigRefEntity = true; // skip the final flush
                }
                transitioned = super.transition(entity, businessAction);
            }
        } catch (Exception e) {
            // We need to throw the exception to the caller.
            if (e != null) {
                // Every exception, validation failures included, reaches the caller as
                // LifeCycleConstraintViolationException that carries only the original message
                // text.
                throw new LifeCycleConstraintViolationException(e.getMessage());
            }
        } finally {
            // The transaction is flushed only when the entity is neither a configuration reference
            // nor being cancelled and no errors were reported.
            if (!isConfigRefEntity) {
                if (!FeedbackProviderImpl.hasErrors()) {
                    flushTransaction();
                }
            }
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            BusinessInteraction currentBI = null;
            // If a context existed on entry, it is restored unless a COMPLETE or CANCEL finished
            // without errors; otherwise it is cleared. For example, a COMPLETE with errors
            // restores the caller's interaction, while a clean COMPLETE leaves no context. For
            // non-config actions action is null, so it never equals COMPLETE or CANCEL and the
            // entry context is always restored when there is one.
            if (currentBIContext != null
                    && ((action != ConfigAction.COMPLETE && action != ConfigAction.CANCEL)
                            || FeedbackProviderImpl.hasErrors())) {
                biMgr.switchContext(currentBIContext, null);
            } else {
                biMgr.switchContext(currentBI, null);
            }
        }
        return transitioned;
    }

    /*
     * Runs the transition through the global extension rules (before, instead, after)
     * configured for this join point.
     */
    private Object transitionWithExtensions(LifeCycleManaged entity, Object businessAction, JoinPoint joinPoint,
            GlobalRuleExtension aspectInstance, JoinPoint.StaticPart enclosingStaticPart)
            throws LifeCycleConstraintViolationException {
        // result stays null if the mediator is valid but defines none of the three rule sets,
        // because in that case no branch below calls doTransition.
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(joinPoint, aspectInstance);
            // The mediator resolves the rule sets bound to this join point; any failure while
            // setting it up is logged as a warning, and the call falls back to a plain
            // doTransition with no rules.
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectInstance,
                    joinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
                    .warn(ex.getMessage(), null);
            result = Conversions.booleanObject(doTransition(entity, businessAction));
            LogUtil.logAfter(joinPoint);
            return result;
        }
        // A mediator that is not valid means no rules apply, so the transition runs directly.
        if (!mediator.isValid()) {
            result = Conversions.booleanObject(doTransition(entity, businessAction));
            LogUtil.logAfter(joinPoint);
            return result;
        }
        // After the BEFORE rule, the real transition runs: for method-execution join points
        // doTransition is called directly, otherwise the mediator context proceeds. needToProceed
        // is cleared so the AFTER step does not run the transition a second time.
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(joinPoint.getKind())) {
                result = Conversions.booleanObject(doTransition(entity, businessAction));
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        // An INSTEAD rule's return value replaces the result; if a BEFORE rule also exists, the
        // transition has already run above and its result is overwritten by the rule's value.
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        // With only an AFTER rule set, doTransition runs once here; its result is placed in the
        // context so the rule can read or replace it, and whatever value the rule leaves is
        // returned.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = Conversions.booleanObject(doTransition(entity, businessAction));
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(joinPoint);
        return result;
    }

    private static void initJoinPoints() {
        // The signature string and number passed below describe the transition method to the join
        // point factory and are used only to identify it.
        Factory factory = new Factory("ConfigurationTransitionManagerImpl.java",
                ConfigurationTransitionManagerImpl.class);
        transitionStaticPart = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-transition-oracle.communications.inventory.api.configuration.impl.ConfigurationTransitionManagerImpl-oracle.communications.inventory.api.LifeCycleManaged:java.lang.Object:-entity:businessAction:-oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException:-boolean-"),
                167);
    }

    /*
      * InventoryConfigurationVersion Actions
      */
    protected boolean approveConfiguration(InventoryConfigurationVersion configuration, ConfigAction action)
            throws Exception {
        // Validate-then-process pattern shared by all four actions: processing runs only if
        // validation, or anything earlier in the request, has left no errors.
        validateApproveConfiguration(configuration, action);
        // if there are errors, no need to continue with the process
        if (FeedbackProviderImpl.hasErrors()) {
            return false;
        }
        return processApproveConfiguration(configuration, action);
    }

    /*
      * InventoryConfigurationVersion Actions
      */
    protected boolean issueConfiguration(InventoryConfigurationVersion configuration, ConfigAction action)
            throws Exception {
        validateIssueConfiguration(configuration, action);
        // if there are errors, do not continue with the process
        if (FeedbackProviderImpl.hasErrors()) {
            return false;
        }
        return processIssueConfiguration(configuration, action);
    }

    /*
      * InventoryConfigurationVersion Actions
      */
    protected boolean completeConfiguration(InventoryConfigurationVersion configuration, ConfigAction action)
            throws Exception {
        // Completion validation also runs the configuration manager's own checks, so anything
        // those checks report stops processing at the hasErrors test below.
        validateCompleteConfiguration(configuration, action);
        // if there are errors, do not continue with the process
        if (FeedbackProviderImpl.hasErrors()) {
            return false;
        }
        return processCompleteConfiguration(configuration, action);

    }

    protected boolean cancelConfiguration(InventoryConfigurationVersion configuration, ConfigAction action)
            throws Exception {
        // Same order as the other actions: validation first, then processing only when no errors
        // are pending.
        validateCancelConfiguration(configuration, action);
        // if there are errors, do not continue with the process
        if (FeedbackProviderImpl.hasErrors()) {
            return false;
        }
        return processCancelConfiguration(configuration, action);
    }

    /*
      * InventoryConfigurationVersion approve action validation
      */
    protected void validateApproveConfiguration(InventoryConfigurationVersion configuration,
            ConfigAction action) throws Exception {
        //Transition State Check
        if (!isValidTransition(configuration, action)) {
            // The message is filled with the action name, the version number and the current admin
            // state, so the user sees which move was refused and from which state.
            log.validationException("configuration.InvalidTransition", new IllegalArgumentException(),
                    action.getValueAsString(), String.valueOf(configuration.getVersionNumber()), configuration
                            .getAdminState().getValueAsString());
        }

    }

    /*
     * InventoryConfigurationVersion approve business logic
     */
    protected boolean processApproveConfiguration(InventoryConfigurationVersion configuration,
            ConfigAction action) throws Exception {

        // The base manager applies the state change from the transition tables; the business
        // interaction record is touched only when that change succeeded.
        boolean returnValue = super.transition(configuration, action);
        if (returnValue) {
            //Updating modification date
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.updateBusinessInteraction(configuration);
        }

        return returnValue;
    }

    protected void validateIssueConfiguration(InventoryConfigurationVersion configuration, ConfigAction action)
            throws Exception {
        //Transition State Check
        if (!isValidTransition(configuration, action)) {
            // Issue is refused with the same message as approve when the state tables don't allow
            // the move from the current admin state.
            log.validationException("configuration.InvalidTransition", new IllegalArgumentException(),
                    action.getValueAsString(), String.valueOf(configuration.getVersionNumber()), configuration
                            .getAdminState().getValueAsString());
        }

    }

    /*
     * InventoryConfigurationVersion issue business logic
     */
    protected boolean processIssueConfiguration(InventoryConfigurationVersion configuration,
            ConfigAction action) throws Exception {
        //perform issue transition
        boolean returnValue = super.transition(configuration, action);
        if (returnValue) {
            //Updating modification date
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.updateBusinessInteraction(configuration);
        }

        return returnValue;
    }

    protected void validateCompleteConfiguration(InventoryConfigurationVersion configuration,
            ConfigAction action) throws Exception {

        // The current context is read here and applied again with switchContext on both outcomes
        // of the transition check, before any error is reported.
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory
                .getBusinessInteraction();

        // validate transition on parent
        boolean isValidTransition = isValidTransition(configuration, action);
        if (isValidTransition) {
            biMgr.switchContext(currentBI, null);
        } else {
            biMgr.switchContext(currentBI, null);
            log.validationException("configuration.InvalidTransition", new IllegalArgumentException(),
                    action.getValueAsString(), String.valueOf(configuration.getVersionNumber()), configuration
                            .getAdminState().getValueAsString());
        }

        // The manager is picked from the version's concrete class and checks the version passed as
        // a one-element list.
        BaseConfigurationManager confManager = PersistenceHelper
                .makeConfigurationManager(configuration.getClass());
        List<InventoryConfigurationVersion> invList = new ArrayList<InventoryConfigurationVersion>();
        invList.add(configuration);
        invList = confManager.validateInventoryConfiguration(invList);
    }

    /*
     * InventoryConfigurationVersion complete business logic
     */
    protected boolean processCompleteConfiguration(InventoryConfigurationVersion configuration,
            ConfigAction action) throws Exception {

        // Capture the previous state of the SCV
        ConfigurationStatus previousState = configuration.getConfigState();
        // The state is read before the base transition changes it; only the earlier value shows
        // whether this completion is actually finishing a pending cancel.
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory
                .getBusinessInteraction();
        // The version is itself a BusinessInteraction; making it the current context means the
        // transition and the assignment changes below run under this version. The test compares
        // references, not equality.
        if (currentBI != configuration) {
            currentBI = configuration;
            biMgr.switchContext((BusinessInteraction) configuration, null);
        }

        // If the base transition refuses the move, nothing is recorded on the business interaction
        // and no child entity is touched.
        boolean returnValue = super.transition(configuration, action);
        // complete or cancel of parent failed - return
        if (!returnValue) {
            return returnValue;
        }

        List<BusinessInteraction> configList;
        //Setting entry in Business Interaction table 
        configList = new ArrayList<BusinessInteraction>();
        configList.add(configuration);

        // a version pending cancel is cancelled instead of completed
        if (previousState == ConfigurationStatus.PENDING_CANCEL) {
            // A version that was PENDING_CANCEL is cancelled rather than completed: its
            // interaction is cancelled and its children are cancelled. The && means
            // cancelReferences runs only if cancelAssignments returned true. This path returns
            // before the effective date is set, before the flush and before the context is
            // cleared.
            biMgr.cancelBusinessInteractions(configList, false);
            return cancelAssignments(configuration) && cancelReferences(configuration);
        }

        // Marks the interaction complete before any assignment changes, so errors raised while
        // doing so stop the cascade at the check below.
        biMgr.completeBusinessInteractions(configList, false);

        // if the parent has errors, we can't continue
        if (FeedbackProviderImpl.hasErrors()) {
            return false;
        }

        // When the completed version ends up INACTIVE, its own validity is made open-ended with
        // the maximum date and the version it replaces is ended now, so the two validity periods
        // meet at this moment.
        if (configuration.getObjectState() == ObjectState.INACTIVE) {
            configuration.getValidFor().setEndDate(Utils.getMaxDate());

            // set the end date of the previous version to the current date.
            InventoryConfigurationVersion prevScv = configuration.getPreviousConfiguration();
            if (prevScv != null) {
                prevScv.getValidFor().setEndDate(new Date());
            }
        }

        // Complete assignments
        if (configuration.getConfigItems() == null) {
            // With no configuration items this returns early, so the effective date is not set, no
            // flush happens here and the context is not cleared by this method.
            return returnValue;
        }

        // Collected recursively across nested items; the map is a HashMap, so the order in which
        // assignments are completed is not defined.
        Map<? extends InventoryConfigurationItem, Assignment> assignments = getAllAssignments(configuration
                .getConfigItems());
        for (Assignment assignment : assignments.values()) {

            // The context is checked again on each pass because the calls inside the loop may
            // switch it away from this version.
            currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            if (currentBI != configuration) {
                currentBI = configuration;
                biMgr.switchContext((BusinessInteraction) configuration, null);
            }
            // Detached assignments are attached first so state changes apply to managed instances.
            if (isDetached(assignment)) {
                assignment = connect(assignment);
            }
            AssignmentState assignmentState = assignment.getAdminState();
            switch (assignmentState) {
            // A pending assign must be allowed to become ASSIGNED; the resource is checked for
            // conflicting pending work, which only logs errors, and it is made to point at this
            // assignment before the assignment is completed.
            case PENDING_ASSIGN:
                validateAssignmentStatusUpdate(assignment, AssignmentState.ASSIGNED);
                validateResource(configuration, assignment.getResource());
                changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.COMPLETE);
                super.transition(assignment, AssignmentAction.COMPLETE);
                break;
            // A pending unassign must be allowed to become UNASSIGNED. Telephone-number
            // assignments are disconnected and get an expiry; IP subnet and address assignments
            // change the resource's current assignment only when their version belongs to an
            // interaction that is not a ServiceConfigurationVersion; all other assignments change
            // it every time. Every assignment that does not go through the telephone-number
            // disconnect is then completed.
            case PENDING_UNASSIGN:
                validateAssignmentStatusUpdate(assignment, AssignmentState.UNASSIGNED);
                if (assignment instanceof TNAssignment) {
                    super.transition(assignment, AssignmentAction.DISCONNECT_TN);
                    GregorianCalendar stateExpiry = new GregorianCalendar();
                    // Expiry is now plus the configured number of days, 30 when the property is
                    // not set; with 30, a disconnect done now expires thirty calendar days later.
                    int durationInDays = SystemConfig.getInstance().getIntProperty(
                            "tn.defaultDisconnectedStateExpiry", 30);
                    stateExpiry.add(Calendar.DAY_OF_MONTH, durationInDays);
                    assignment.setStateExpiry(stateExpiry.getTime());
                } else if (assignment instanceof IPSubnetAssignment
                        || assignment instanceof IPAddressAssignment) {
                    Version version = ((Versioned) assignment).getVersionObject();
                    if (version != null && version.getBusinessInteraction() != null
                            && !(version.getBusinessInteraction() instanceof ServiceConfigurationVersion)) {
                        changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.COMPLETE);
                    }
                    super.transition(assignment, AssignmentAction.COMPLETE);
                } else {
                    changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.COMPLETE);
                    super.transition(assignment, AssignmentAction.COMPLETE);
                }
                break;
            // Assignments in any other state, such as ones already ASSIGNED from an earlier
            // version, are left as they are.
            default:
                break;
            }
        }

        // Errors raised while completing assignments stop the work before any reference is
        // completed.
        if (FeedbackProviderImpl.hasErrors()) {
            return false;
        }

        // Complete references
        Map<? extends InventoryConfigurationItem, ConfigurationReference> references = getAllReferences(configuration
                .getConfigItems());

        // References are walked the same way as assignments, with the context checked again on
        // each pass.
        for (ConfigurationReference reference : references.values()) {
            currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
            if (currentBI != configuration) {
                currentBI = configuration;
                biMgr.switchContext((BusinessInteraction) configuration, null);
            }
            // References already in a final state are skipped before they are attached, since
            // there is nothing to complete.
            if (ConfigurationReferenceState.REFERENCED.equals(reference.getAdminState())
                    || ConfigurationReferenceState.UNREFERENCED.equals(reference.getAdminState())) {
                continue;
            }

            if (isDetached(reference)) {
                reference = connect(reference);
            }

            // A referenced entity at end of life blocks completion unless an interaction controls
            // its lifecycle.
            validateInventoryStateOnResource(reference.getReferenced());
            // A reference is completed only if the state tables allow COMPLETE from its current
            // state; otherwise an error is reported with its status text.
            if (isValidTransition(reference, ConfigurationReferenceAction.COMPLETE)) {
                super.transition(reference, ConfigurationReferenceAction.COMPLETE);
            } else {
                log.validationException("configuration.invalidReferenceStatus", new IllegalStateException(),
                        StatusUtils.getStatusMessage(typeRegistry, reference));
            }
        }

        // The effective date is stamped only on the full completion path, after all assignments
        // and references have been moved.
        configuration.setEffDate(new Date());

        // Pending changes are written while the version's context is still in place, before the
        // context is cleared.
        flushTransaction();

        // clear the business interaction context
        currentBI = null;
        // Clearing here matches doTransition, which also leaves no context after a COMPLETE that
        // finished without errors.
        biMgr.switchContext(currentBI, null);

        return returnValue;

    }

    /**
     * Checks if any resource  has pending deactivation usage occurring, such that the resource is pending unassign on an assignment from a Configuration Version
     * that has not been completed yet. No other assignments can occur until the  "pending unassign" Assignment has been completed.
     * Unless the resource is sharable. Multi-assign is allowed on sharable resources.
     * Validation failures are logged, not thrown to the caller.
     *
     * @param configuration current configuration that has completed.
     * @param resource      resource that is having an assigned changed
     * @throws ValidationException
     */
    private void validateResource(InventoryConfigurationVersion configuration, ConsumableResource resource)
            throws ValidationException {
        // Only resources that take part in a lifecycle are checked; null or other resources pass
        // without any check.
        try {
            if (resource == null || !(resource instanceof LifeCycleManaged)) {
                return;
            }

            // A resource still PENDING_INSTALL or PENDING_AVAILABLE belongs to the interaction
            // that created it. If that interaction is set and differs from the current one, or
            // there is no current context, an error is logged and no further checks run.
            if (((LifeCycleManaged) resource).getAdminState().equals(InventoryState.PENDING_INSTALL)
                    || ((LifeCycleManaged) resource).getAdminState().equals(InventoryState.PENDING_AVAILABLE)) {

                BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory
                        .getBusinessInteraction();
                BusinessInteraction associatedBI = BusinessInteractionUtils
                        .getAssociatedBusinessInteraction((Versioned) resource);

                if (associatedBI != null && (currentBI == null || (!currentBI.equals(associatedBI)))) {
                    // The status text is looked up from a message key built from the admin state
                    // of the resource's current assignment.
                    String state = MessageResource.getMessage("status."
                            + resource.getCurrentAssignment().getAdminState().getValueAsString());
                    log.error("businessInteraction.BINotCompleted", EntityUtils.getEntityDisplayInfo(resource),
                            state, EntityUtils.getEntityDisplayInfo(associatedBI));
                    return;
                }

            }
            ConsumerManager cm = PersistenceHelper.makeConsumerManager();
            Collection<Consumer> consumers = cm.getConsumers(resource);
            Consumer pendingUnassign = null;
            Consumer pendingAssign = null;
            // With fewer than two consumers, or on a sharable resource, no conflict is possible,
            // so nothing more is checked.
            if (consumers == null || consumers.size() <= 1 || resource.isConsumableEntitySharable()) {
                return;
            }

            //Checking for the presence of "pending unassign" scenario.
            for (Consumer consumer : consumers) {
                if (consumer == null || !(consumer instanceof Assignment)) {
                    continue;
                }
                if (consumer.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
                    pendingUnassign = consumer;
                } else if (consumer.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) {
                    pendingAssign = consumer;
                }
            }

            // If a "pending unassign" is found, the resource cannot be consumed yet.
            if (pendingUnassign != null) {

                //Getting the BI/ICV associated to the pending unassign.
                BusinessInteraction associatedBi = BusinessInteractionUtils
                        .getAssociatedBusinessInteraction((Versioned) pendingUnassign);

                // For example, with one assignment pending unassign under another version and this
                // one pending assign on a non-sharable resource, this exception names the other
                // version's id; the catch below logs it and completion goes on.
                throw new ValidationException(
                        "Resource is currently not available for consumption. Business Interaction/ Inventory Configuration Verison "
                                + associatedBi.getId() + " must be completed to proceed.");
            }
        } catch (Throwable t) {
            // Catches Throwable, including the ValidationException thrown above, logs it and
            // returns, so no failure in this method reaches the completion loop.
            log.error("", t);
            return;
        }

    }

    /*
     * InventoryConfigurationVersion cancel action validation
     */
    protected void validateCancelConfiguration(InventoryConfigurationVersion configuration, ConfigAction action)
            throws Exception {
        //Transition State Check
        if (!isValidTransition(configuration, action)) {
            // Cancel is refused with the same message as the other actions when the state tables
            // don't allow it from the current admin state.
            log.validationException("configuration.InvalidTransition", new IllegalArgumentException(),
                    action.getValueAsString(), String.valueOf(configuration.getVersionNumber()), configuration
                            .getAdminState().getValueAsString());
        }

    }

    /*
     * InventoryConfigurationVersion cancel business logic
     */
    protected boolean processCancelConfiguration(InventoryConfigurationVersion configuration,
            ConfigAction action) throws Exception {

        // Capture the previous state of the SCV
        ConfigurationStatus previousState = configuration.getConfigState();

        //perform cancel transition
        boolean returnValue = super.transition(configuration, ConfigAction.CANCEL);
        // The state before the transition decides the follow-up. From DESIGNED or IN_PROGRESS the
        // interaction is cancelled along with its assignments and references, whatever the base
        // transition returned. From ISSUED or PENDING_CANCEL only the interaction record is
        // touched and children are left alone; a version that is later completed from
        // PENDING_CANCEL has them cancelled in processCompleteConfiguration. From any other state
        // the base result is returned unchanged.
        if ((previousState == ConfigurationStatus.DESIGNED)
                || (previousState == ConfigurationStatus.IN_PROGRESS)) {
            //Setting entry in Business Interaction table
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            Collection<BusinessInteraction> configList = new ArrayList<BusinessInteraction>();
            configList.add(configuration);
            biMgr.cancelBusinessInteractions(configList, false);

            // The combined child result replaces the base transition's result; cancelReferences
            // runs only when cancelAssignments returns true.
            returnValue = cancelAssignments(configuration) && cancelReferences(configuration);
        } else if ((previousState == ConfigurationStatus.ISSUED)
                || previousState == ConfigurationStatus.PENDING_CANCEL) {
            //Updating modification date
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.updateBusinessInteraction(configuration);
        }

        return returnValue;

    }

    /**
     * Builds the target status text by setting the new state on the assignment, reading the
     * message and then putting the earlier state back before the error is reported, so the
     * assignment is not left in the refused state.
     */
    private void invalidAssignmentStatusUpdate(Assignment assignment, AssignmentState newStatus)
            throws Exception {
        String currentStatus = StatusUtils.getStatusMessage(typeRegistry, assignment);
        AssignmentState priorStatus = assignment.getAdminState();
        assignment.setAdminState(newStatus);

        String updatedStatus = StatusUtils.getStatusMessage(typeRegistry, assignment);
        assignment.setAdminState(priorStatus);

        log.validationException("configuration.invalidAssignmentStatusUpdate", new IllegalStateException(),
                currentStatus, updatedStatus);

    }

    /**
     * Used when the current state has no allowed moves at all, so the message names only the
     * current status.
     */
    private void invalidAssignmentStatus(Assignment assignment) throws Exception {
        log.validationException("configuration.invalidAssignmentStatus", new IllegalStateException(),
                StatusUtils.getStatusMessage(typeRegistry, assignment));
    }

    protected boolean cancelAssignments(InventoryConfigurationVersion configuration) throws Exception {

        boolean returnValue = true;
        if (configuration.getConfigItems() == null) {
            return returnValue;
        }

        // Flushed before reading the assignments so that changes still pending in this transaction
        // are seen by the cancel steps.
        flushTransaction();
        // Get all assignments associated with configuration
        Map<? extends InventoryConfigurationItem, Assignment> assignments = getAllAssignments(configuration
                .getConfigItems());

        // Create a map of the managerClass to instances
        Map<Class, List<LifeCycleManaged>> managerClassInstanceMap = new HashMap<Class, List<LifeCycleManaged>>();

        // Transition the assignments 
        returnValue = transitionAssignmentsForCancel(assignments);

        // Transition the new instances
        if (managerClassInstanceMap != null) {
            try {
                Set<Class> keys = managerClassInstanceMap.keySet();
                for (Class klass : keys) {
                    TransitionManager tm = (TransitionManager) klass.newInstance();
                    List<LifeCycleManaged> list = managerClassInstanceMap.get(klass);
                    for (LifeCycleManaged lcm : list) {
                        tm.transition(lcm, AssignmentAction.CANCEL);
                    }
                }
            } catch (Throwable t) {
                log.error("", t);
                // Not throwing the exception because we've already done the transitioning.
            }
        }
        return returnValue;
    }

    /**
     * Transition the Assignments for cancel.
     *
     * @param assignments, map of Assignment
     * @return false if any cancel transition performed failed, true otherwise
     * @throws ValidationException, on transition validation error
     * @throws Exception, on other exceptions.
     */
    private boolean transitionAssignmentsForCancel(
            Map<? extends InventoryConfigurationItem, Assignment> assignments) throws ValidationException,
            Exception {
        boolean returnValue;

        // Transition the assignments 
        returnValue = true;
        // Returns a combined result: false if any cancel transition failed. Every transition
        // still runs.
        for (Assignment assignment : assignments.values()) {
            // Since we may have cleared the currentAssignment on the resource
            // in a previous iteration of the for loop, refetching to ensure we
            // have the most up to date status.
            assignment = refresh(assignment);

            AssignmentState assignmentState = assignment.getAdminState();
            switch (assignmentState) {
            // A pending assign is rolled back to UNASSIGNED: the resource stops pointing at it,
            // the assignment is cancelled, and the resource's availability is then worked out
            // again with the cancel reason.
            case PENDING_ASSIGN:
                validateAssignmentStatusUpdate(assignment, AssignmentState.UNASSIGNED);
                changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.CANCEL);
                returnValue &= super.transition(assignment, AssignmentAction.CANCEL);
                ConsumerUtils util = new ConsumerUtils();
                util.updateResourceIsAvailableStatusBasedOnConditions(assignment.getResource(),
                        "FROM_CANCEL_RESOURCE");

                break;
            // A pending unassign is rolled back to ASSIGNED, so the resource keeps being consumed
            // by this assignment.
            case PENDING_UNASSIGN:
                validateAssignmentStatusUpdate(assignment, AssignmentState.ASSIGNED);
                changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.CANCEL);
                returnValue &= super.transition(assignment, AssignmentAction.CANCEL);
                break;
            case ASSIGNED:
            case UNASSIGNED:
                // do nothing, since already in final state, this could be a pre-existing assignment
                break;
            // Any other state, such as DISCONNECTED or TRANSITIONAL, is reported as an invalid
            // status for cancel.
            default:
                invalidAssignmentStatus(assignment);
                break;
            }
            // Assignments changed above that are versioned get pre-store processing. For example,
            // results true, false and true give false overall, yet all three assignments were
            // handled.
            if (assignment.isDirty() && assignment instanceof Versioned) {
                BusinessInteractionUtils.preStoreVersioned((Versioned) assignment);
            }
        }

        return returnValue;
    }

    /**
     * Walks the item tree depth first and keys each assignment by the item that points to it, so
     * an item gives at most one entry; the same assignment reached from two items appears twice
     * among the values.
     */
    private Map<? extends InventoryConfigurationItem, Assignment> getAllAssignments(
            Collection<? extends InventoryConfigurationItem> configItems) {
        Map<InventoryConfigurationItem, Assignment> assignments = new HashMap<InventoryConfigurationItem, Assignment>();
        // A null collection gives an empty map, so callers can loop over it without a check.
        if (configItems == null) {
            return assignments;
        }
        for (InventoryConfigurationItem configItem : configItems) {
            if (configItem.getToEntity() != null && configItem.getToEntity() instanceof Assignment) {
                assignments.put(configItem, (Assignment) configItem.getToEntity());
            }
            // Children are merged after the parent, and a child entry with the same key would
            // replace the earlier one.
            if (configItem.getChildConfigItems() != null) {
                assignments.putAll(getAllAssignments(configItem.getChildConfigItems()));
            }
        }
        return assignments;
    }

    /**
     * Checks whether it is currently possible to update the Assignment in the database to the specified state.
     *
     * @param assignment
     * @param newStatus
     * @throws Exception
     */
    private void validateAssignmentStatusUpdate(Assignment assignment, AssignmentState newStatus)
            throws Exception {
        // Attached first so the admin state read below is the current one.
        if (isDetached(assignment)) {
            assignment = connect(assignment);
        }
        // A null target state skips every check, so the call does nothing.
        if (newStatus != null) {
            // Allowed moves by current state: PENDING_ASSIGN to ASSIGNED, UNASSIGNED or
            // PENDING_UNASSIGN; PENDING_UNASSIGN to UNASSIGNED or ASSIGNED; ASSIGNED to
            // PENDING_UNASSIGN or UNASSIGNED; UNASSIGNED to PENDING_ASSIGN; DISCONNECTED to
            // TRANSITIONAL; TRANSITIONAL to UNASSIGNED. For example, ASSIGNED to PENDING_ASSIGN is
            // reported as invalid.
            switch (assignment.getAdminState()) {
            case PENDING_ASSIGN:
                if (newStatus != AssignmentState.ASSIGNED && newStatus != AssignmentState.UNASSIGNED
                        && newStatus != AssignmentState.PENDING_UNASSIGN) {
                    invalidAssignmentStatusUpdate(assignment, newStatus);
                }
                break;
            case PENDING_UNASSIGN:
                if (newStatus != AssignmentState.UNASSIGNED && newStatus != AssignmentState.ASSIGNED) {
                    // Moving a telephone-number assignment from PENDING_UNASSIGN to DISCONNECTED
                    // is also allowed, and it sets the expiry as a side effect of the check
                    // itself.
                    if (newStatus == AssignmentState.DISCONNECTED && assignment instanceof TNAssignment) {
                        GregorianCalendar stateExpiry = new GregorianCalendar();
                        int durationInDays = SystemConfig.getInstance().getIntProperty(
                                "tn.defaultDisconnectedStateExpiry", 30);
                        stateExpiry.add(Calendar.DAY_OF_MONTH, durationInDays);
                        assignment.setStateExpiry(stateExpiry.getTime());
                    } else {
                        invalidAssignmentStatusUpdate(assignment, newStatus);
                    }
                }
                break;
            case ASSIGNED:
                if (newStatus != AssignmentState.PENDING_UNASSIGN && newStatus != AssignmentState.UNASSIGNED) {

                    invalidAssignmentStatusUpdate(assignment, newStatus);
                }
                break;
            case UNASSIGNED:
                if (newStatus != AssignmentState.PENDING_ASSIGN) {
                    invalidAssignmentStatusUpdate(assignment, newStatus);
                }
                break;
            case DISCONNECTED:
                if (newStatus != AssignmentState.TRANSITIONAL) {
                    invalidAssignmentStatusUpdate(assignment, newStatus);
                }
                break;

            // The resource's availability is worked out again before the target is checked, so
            // that side effect happens even when the move is then refused.
            case TRANSITIONAL:
                ConsumerUtils util = new ConsumerUtils();
                util.updateResourceIsAvailableStatusBasedOnConditions(assignment.getResource(),
                        "FROM_UNASSIGN_RESOURCE");

                if (newStatus != AssignmentState.UNASSIGNED) {
                    invalidAssignmentStatusUpdate(assignment, newStatus);
                }
                break;

            default:
                // A current state outside the cases above is reported on its own, whatever the
                // requested target.
                invalidAssignmentStatus(assignment);
            }
        }
    }

    /**
   * Override to disable inappropriate actions on the list of actions.
   *
   * For configuration versions, an action is disabled when the current configuration state is not one of
   * its transition's from states. The resulting actions are sorted.
   */
    @Override
    protected Collection<Object> pruneActions(LifeCycleManaged entity, Collection<Object> actions) {

        // Only configuration versions are pruned here; every other entity type uses the base
        // behaviour.
        if (!(entity instanceof InventoryConfigurationVersion)) {
            return super.pruneActions(entity, actions);
        }
        ArrayList<Object> actionList = new ArrayList<Object>();
        ArrayList<Action> actionList_dup = new ArrayList<Action>();

        // An empty or missing action collection gives a new empty list rather than the input.
        if (Utils.isEmpty(actions)) {
            return actionList;
        }

        if (entity instanceof InventoryConfigurationVersion) {
            InventoryConfigurationVersion invEntity = (InventoryConfigurationVersion) entity;
            invEntity.getConfigState();

            Object currentState;
            for (Object action : actions) {

                Action a = null;

                // Find the Transition
                TransitionKey key = new TransitionKey();

                // Each action is looked up in the transition tables by the business action and by
                // the entity's registered interface, not its implementation class.
                key.setBusinessAction(action);

                TypeRegistry tr = PersistenceHelper.typeRegistry;

                key.setEntityType(tr.interfaceFor(entity.getClass()));
                Transition target = findTransition(key);
                Collection<BusinessStateTransition> bStates = target.getBusinessStateTransitions();

                boolean found = false;

                // An action is enabled if any of its business state transitions has a live state
                // whose from-values match the current config state; the first match ends the
                // search. If none match, the action is still listed but disabled, so the caller
                // sees every action.
                for (BusinessStateTransition bState : bStates) {
                    currentState = invEntity.getConfigState();

                    HashSet fromStates = null;
                    BIStateTransition biState = null;
                    StateTransition liveState = null;

                    liveState = bState.getLiveState();

                    if (liveState != null) {
                        fromStates = liveState.getFromValues();
                    }

                    if (!matchState(currentState, fromStates)) {
                        continue;
                    }
                    a = new Action();
                    a.setAction(action);
                    a.setDisabled(false);
                    actionList_dup.add(a);
                    found = true;
                    break;
                }
                if (!found) {
                    a = new Action();
                    a.setAction(action);
                    a.setDisabled(true);
                    actionList_dup.add(a);
                    continue;
                }
            }

            // The order of the result follows the text of Action.toString, not the order of the
            // input.
            Comparator<Action> comparator = new Comparator<Action>() {

                @Override
                public int compare(Action action1, Action action2) {
                    return action1.toString().compareTo(action2.toString());
                }
            };
            Collections.sort(actionList_dup, comparator);
            actionList.addAll(actionList_dup);

            return actionList;
        }
        return actions;
    }

    /**
     * Same walk as getAllAssignments, but child items are visited only when the child collection
     * is not empty.
     */
    private Map<? extends InventoryConfigurationItem, ConfigurationReference> getAllReferences(
            Collection<? extends InventoryConfigurationItem> configItems) {
        Map<InventoryConfigurationItem, ConfigurationReference> references = new HashMap<InventoryConfigurationItem, ConfigurationReference>();
        if (configItems == null) {
            return references;
        }
        for (InventoryConfigurationItem configItem : configItems) {
            if (configItem.getToEntity() != null && configItem.getToEntity() instanceof ConfigurationReference) {
                references.put(configItem, (ConfigurationReference) configItem.getToEntity());
            }
            if (!Utils.isEmpty(configItem.getChildConfigItems())) {
                references.putAll(getAllReferences(configItem.getChildConfigItems()));
            }
        }
        return references;
    }

    /**
     * If the version has been cancelled, cancel any current references.
     *
     * @param configuration
     */
    private boolean cancelReferences(InventoryConfigurationVersion configuration) throws Exception {
        boolean returnValue = true;

        if (configuration.getConfigItems() == null) {
            return returnValue;
        }

        Map<? extends InventoryConfigurationItem, ConfigurationReference> references = getAllReferences(configuration
                .getConfigItems());

        // References already REFERENCED or UNREFERENCED are skipped; each pending one is attached
        // and cancelled if the state tables allow it, otherwise an error with its status is
        // reported.
        for (ConfigurationReference reference : references.values()) {
            if (ConfigurationReferenceState.REFERENCED.equals(reference.getAdminState())
                    || ConfigurationReferenceState.UNREFERENCED.equals(reference.getAdminState())) {
                continue;
            }
            if (isDetached(reference)) {
                reference = connect(reference);
            }
            if (isValidTransition(reference, ConfigurationReferenceAction.CANCEL)) {
                super.transition(reference, ConfigurationReferenceAction.CANCEL);
            } else {
                log.validationException("configuration.invalidReferenceStatus", new IllegalStateException(),
                        StatusUtils.getStatusMessage(typeRegistry, reference));
            }
        }
        return returnValue;
    }

    /**
     * Public wrapper: a null version is reported, any Exception is rewrapped as
     * ValidationException built from e.toString(), which includes the exception class name, and
     * the request policy is checked in finally even when the call fails.
     */
    @SuppressWarnings("unused")
    public boolean approveConfigurationVersion(
            InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException {

        //Null Object check
        if (inventoryConfigurationVersion == null) {
            log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
        }
        try {
            return approveConfiguration(inventoryConfigurationVersion, ConfigAction.APPROVE);
        } catch (Exception e) {
            throw new ValidationException(e.toString());
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Issue wrapper with the same null check, toString wrapping and policy check in finally as
     * approve.
     */
    @SuppressWarnings("unused")
    public boolean issueConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion)
            throws ValidationException {
        //Null Object check
        if (inventoryConfigurationVersion == null) {
            log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
        }
        try {
            return issueConfiguration(inventoryConfigurationVersion, ConfigAction.ISSUE);
        } catch (Exception e) {
            throw new ValidationException(e.toString());
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Cancel wrapper with the same null check, toString wrapping and policy check in finally as
     * approve.
     */
    @SuppressWarnings("unused")
    public boolean cancelConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion)
            throws ValidationException {
        //Null Object check
        if (inventoryConfigurationVersion == null) {
            log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
        }
        try {
            return cancelConfiguration(inventoryConfigurationVersion, ConfigAction.CANCEL);
        } catch (Exception e) {
            throw new ValidationException(e.toString());
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Unlike the other wrappers, failures here are rewrapped from getMessage(), so the exception
     * class name is not part of the resulting text.
     */
    public boolean completeConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion)
            throws ValidationException {

        //Null Object check
        if (inventoryConfigurationVersion == null) {
            log.validationException("lifeCycle.invalidEntity", new IllegalArgumentException());
        }

        try {
            return completeConfiguration(inventoryConfigurationVersion, ConfigAction.COMPLETE);
        } catch (Exception e) {
            throw new ValidationException(e.getMessage());
        } finally {
            RequestPolicyHelper.checkPolicy();//Checking there is no policy/entitlement breach
        }
    }

    /**
     * A null resource, or one that does not take part in a lifecycle, is accepted without any
     * check.
     */
    private void validateInventoryStateOnResource(Persistent resource) throws ValidationException {
        if (resource == null) {
            return;
        }
        //if resource is "end of life" fail, unless re-provisioning. We don't want to complete a BI for end of life.
        if (resource instanceof LifeCycleManaged
                && ((LifeCycleManaged) resource).getAdminState().equals(InventoryState.END_OF_LIFE)) {
            // An interaction controlling the entity's lifecycle is the one case where END_OF_LIFE
            // does not block completion.
            if (BusinessInteractionUtils.isBIControllingLifeCycleOfEntity(resource)) {
                return;
            }
            // The message is filled with the resource's admin state and its display info.
            log.validationException("configuration.invalidStateOnResource", new IllegalArgumentException(),
                    String.valueOf(((LifeCycleManaged) resource).getAdminState()),
                    ((RootEntity) resource).getDisplayInfo());
        }
    }

}
