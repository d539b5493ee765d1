package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.impl.VirtualNetworkManagerImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;

/**
 * Manager for connectivities, their pipes and network connectivities. Public operations run
 * through the rule-extension advice bodies below, which let BEFORE, INSTEAD and AFTER rule sets
 * wrap the core logic.
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
        extends BaseInvManager implements ConnectivityManager<E, P, N> {

    private final Log log = LogFactory.getLog(ConnectivityManager.class);
    /**
     * Read once per instance, so a log level changed later is not seen by this manager's debug
     * checks.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();

    @Override
    public void unassignFlowIdentifierFromConnectivity(Connectivity connectivity, FlowIdentifier flowIdentifier, ConnectivityEndpoint endPoint) throws ValidationException {


        // Saved before any context switch so the finally block can always restore the caller's
        // business interaction, even after an exception.
        BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        try {
            PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
            // Without an in-progress design version nothing is changed; the error is logged and
            // the method returns normally rather than throwing.
            if (pcv == null) {
                log.error("connectivity.noInProgressError", new Object[]{connectivity});
            } else {
                PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
                DeviceInterface A_DI = ConnectivityUtils.getTerminatedToDeviceInterface(A_PTP);
                PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
                DeviceInterface Z_DI = ConnectivityUtils.getTerminatedToDeviceInterface(Z_PTP);

                ConnectivityEndpoint otherEndPoint = null;
                FlowInterface otherEndPoint_FI = null;
                VirtualNetworkManagerImpl virtualNetworkManager = (VirtualNetworkManagerImpl) PersistenceHelper
                        .makeVirtualNetworkManager();
                // Any endpoint other than A is handled as Z. The flow identifier is first
                // dereferenced from this side's flow interface, and only then is the opposite side
                // checked, so the check sees the other end alone.
                if (endPoint.equals(ConnectivityEndpoint.A_ENDPOINT)) {
                    if (A_DI != null && A_DI instanceof FlowInterface) {
                        FlowInterface A_FI = (FlowInterface) A_DI;
                        virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces(flowIdentifier, A_FI);
                    }
                    if (Z_DI != null && Z_DI instanceof FlowInterface) {
                        otherEndPoint = ConnectivityEndpoint.Z_ENDPOINT;
                        otherEndPoint_FI = (FlowInterface) Z_DI;
                    }
                } else {
                    if (Z_DI != null && Z_DI instanceof FlowInterface) {
                        FlowInterface Z_FI = (FlowInterface) Z_DI;
                        virtualNetworkManager.dereferenceFlowIdentifiersFromFlowInterfaces(flowIdentifier, Z_FI);
                    }
                    if (A_DI != null && A_DI instanceof FlowInterface) {
                        otherEndPoint = ConnectivityEndpoint.A_ENDPOINT;
                        otherEndPoint_FI = (FlowInterface) A_DI;
                    }
                }

                boolean alreadyReferenced = false;
                // When the other end is not a flow interface, the identifier counts as
                // unreferenced and the whole assignment is removed.
                if (otherEndPoint_FI != null) {
                    alreadyReferenced = virtualNetworkManager.isFlowIdentifierReferenced(otherEndPoint_FI, flowIdentifier);
                }
                // Not referenced at the other end: the flow identifier is unassigned from the
                // connectivity within the design version's context, which the finally block
                // switches back.
                if (!alreadyReferenced) {
                    // disassociate
                    ConnectivityUtils.switchContext(pcv);
                    unassignFlowIdentifierFromConnectivity(connectivity, pcv, flowIdentifier, true, null);
                } else {
                    // Still referenced at the other end: only drop this endpoint's configuration item
                    PipeConfigurationItem configItem = null;
                    PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
                    List<PipeConfigurationItem> items = new ArrayList<>();
                    try {
                        // A validation failure here is logged and swallowed; the list stays empty
                        // and nothing is deleted.
                        items = PersistenceHelper.makePipeConfigurationManager().getEnabledByTerminationConfigItems(pcv, ptp, true);
                    } catch (ValidationException e) {
                        log.error("", e, new Object[0]);
                    }
                    if (!Utils.isEmpty(items)) {
                        // Only the first enabled configuration item for this termination point is
                        // inspected.
                        configItem = items.get(0);
                    }
                    PipeConfigurationItem toBeDeletedConfigItem = null;
                    if (configItem != null && !Utils.isEmpty(configItem.getChildConfigItems())) {
                        for (PipeConfigurationItem childConfigItem : configItem.getChildConfigItems()) {
                            // Only children named "Flow Identifier" whose assignment is ASSIGNED
                            // or PENDING_ASSIGN for this same identifier qualify; if several
                            // match, the last one found is deleted.
                            if ("Flow Identifier".equals(childConfigItem.getName())) {
                                FlowIdentifierAssignmentToPipe assignment = (FlowIdentifierAssignmentToPipe) childConfigItem.getToEntity();
                                if (assignment != null && (assignment.getAdminState().equals(AssignmentState.ASSIGNED) || assignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN))) {
                                    if (assignment.getFlowIdentifier().equals(flowIdentifier)) {
                                        toBeDeletedConfigItem = childConfigItem;
                                    }
                                }
                            }
                        }
                    }
                    if (toBeDeletedConfigItem != null) {
                        // The link to the assignment is cleared before the item is deleted, and
                        // the flush writes the deletion within the current transaction.
                        toBeDeletedConfigItem.setToEntity(null);
                        deleteEntity(toBeDeletedConfigItem);
                        flushTransaction();
                    }
                }
            }
        } finally {
            ConnectivityUtils.switchContext(currentBI);
        }
    }

    private static final List createConnectivity_aroundBody0(ConnectivityManagerImpl manager, NetworkConnectivity connectivity, String aNetworkLocationEntityCode, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation, JoinPoint point) throws ValidationException {
        // Delegates to the six-argument overload with a fixed final argument of 100, whatever the
        // caller supplied.
        return manager.createConnectivity(connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, 100);
    }

    /**
     * Wraps createConnectivity with extension rules. If the mediator cannot be built or is
     * invalid, the core body runs unchanged. Otherwise BEFORE runs the rule and then the body;
     * INSTEAD replaces the result with the context's return value; AFTER runs the body if it has
     * not run yet, hands the result to the rule and returns whatever the rule leaves. With a valid
     * mediator and none of the three rule sets, the body does not run and null is returned.
     */
    private static final Object createConnectivity_aroundBody1$advice(ConnectivityManagerImpl manager, NetworkConnectivity connectivity, String aNetworkLocationEntityCode, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation, JoinPoint joinPoint, GlobalRuleExtension aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        // Assume we need to proceed
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspectInstance);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectInstance, adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
            // Without a rule mediator the call runs unchanged
            result = createConnectivity_aroundBody0(manager, connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (!mediator.isValid()) {
            // No valid rule: the call runs unchanged
            result = createConnectivity_aroundBody0(manager, connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // On a method-execution join point the body is called directly; for other join point
            // kinds the rule context performs the proceed.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = createConnectivity_aroundBody0(manager, connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            // Cleared only here, so the AFTER branch never runs the body a second time after
            // BEFORE has run it.
            needToProceed = false;
        }

        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
        }

        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = createConnectivity_aroundBody0(manager, connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, joinPoint);
            }
            // The result is placed in the context so the AFTER rule can read or replace it before
            // it is returned.
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        // Not in a finally block: an exception from the body or a rule skips this after-log.
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    private static final List updateConnectivity_aroundBody2(ConnectivityManagerImpl manager, Collection connectivities, JoinPoint point) throws ValidationException {
        // Stays null if a non-validation exception is caught, so callers get null instead of an
        // exception in that case.
        List updatedConnectivities = null;

        if (manager.isDebugEnabled) {
            manager.log.debug("", new Object[]{"In ConnectivityManager.updateConnectivity()"});
        }

        // A null or empty collection returns null before the try, so neither the updater nor the
        // policy check runs.
        if (Utils.isEmpty(connectivities)) {
            return null;
        }

        try {
            ConnectivityUpdater updater = new ConnectivityUpdater<>();
            updatedConnectivities = updater.updateConnectivity(connectivities);
            if (manager.isDebugEnabled) {
                manager.log.debug("", new Object[]{"Leaving ConnectivityManager.updateConnectivity()"});
            }
        } catch (ValidationException ve) {
            // Validation failures reach the caller unchanged; any other exception is logged and
            // swallowed.
            throw ve;

        } catch (Exception e) {
            manager.log.error("connectivity.updateErrorGeneric", new Object[0]);
            manager.log.error("", e, new Object[0]);
        } finally {
            // Runs on every path through the try, including after a validation exception is
            // rethrown.
            RequestPolicyHelper.checkPolicy();
        }

        return updatedConnectivities;
    }

    /**
     * Same rule-extension wrapping as for createConnectivity, applied to updateConnectivity.
     */
    private static final Object updateConnectivity_aroundBody3$advice(ConnectivityManagerImpl manager, Collection connectivities, JoinPoint joinPoint, GlobalRuleExtension aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        // Assume we need to proceed
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspectInstance);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectInstance, adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
            // Without a rule mediator the call runs unchanged
            result = updateConnectivity_aroundBody2(manager, connectivities, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (!mediator.isValid()) {
            // No valid rule: the call runs unchanged
            result = updateConnectivity_aroundBody2(manager, connectivities, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // Direct call on method-execution join points; otherwise the rule context performs the
            // proceed.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = updateConnectivity_aroundBody2(manager, connectivities, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }

        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
        }

        // Runs the body only if BEFORE has not already run it, then lets the AFTER rule replace
        // the result.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = updateConnectivity_aroundBody2(manager, connectivities, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    private static final Connectivity assignDeviceInterface_aroundBody4(ConnectivityManagerImpl manager, Connectivity connectivity, DeviceInterface di, ConnectivityEndpoint endPoint, JoinPoint point) throws ValidationException {
        // Always passes false as the fourth argument of the overload.
        return manager.assignDeviceInterface(connectivity, di, endPoint, false);
    }

    /**
     * Same rule-extension wrapping as for createConnectivity, applied to assignDeviceInterface.
     */
    private static final Object assignDeviceInterface_aroundBody5$advice(ConnectivityManagerImpl manager, Connectivity connectivity, DeviceInterface di, ConnectivityEndpoint endPoint, JoinPoint joinPoint, GlobalRuleExtension aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        // Assume we need to proceed
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspectInstance);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectInstance, adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
            // Without a rule mediator the call runs unchanged
            result = assignDeviceInterface_aroundBody4(manager, connectivity, di, endPoint, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (!mediator.isValid()) {
            // No valid rule: the call runs unchanged
            result = assignDeviceInterface_aroundBody4(manager, connectivity, di, endPoint, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // Direct call on method-execution join points; otherwise the rule context performs the
            // proceed.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = assignDeviceInterface_aroundBody4(manager, connectivity, di, endPoint, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }

        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
        }

        // Runs the body only if BEFORE has not already run it, then lets the AFTER rule replace
        // the result.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = assignDeviceInterface_aroundBody4(manager, connectivity, di, endPoint, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    private static final Connectivity unassignDeviceInterface_aroundBody6(ConnectivityManagerImpl manager, Connectivity connectivity, DeviceInterface di, ConnectivityEndpoint endpoint, JoinPoint point) throws ValidationException {
        // Always passes false as the fourth argument of the overload.
        return manager.unassignDeviceInterface(connectivity, di, endpoint, false);
    }

    /**
     * Same rule-extension wrapping as for createConnectivity, applied to unassignDeviceInterface.
     */
    private static final Object unassignDeviceInterface_aroundBody7$advice(ConnectivityManagerImpl manager, Connectivity connectivity, DeviceInterface di, ConnectivityEndpoint endpoint, JoinPoint joinPoint, GlobalRuleExtension aspectInstance, AroundClosure aroundClosure, JoinPoint adviceJoinPoint, JoinPoint.StaticPart enclosingStaticPart) throws ValidationException {
        Object result = null;
        // Assume we need to proceed
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspectInstance);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspectInstance, adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log().warn(ex.getMessage(), null);
            // Without a rule mediator the call runs unchanged
            result = unassignDeviceInterface_aroundBody6(manager, connectivity, di, endpoint, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (!mediator.isValid()) {
            // No valid rule: the call runs unchanged
            result = unassignDeviceInterface_aroundBody6(manager, connectivity, di, endpoint, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }

        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);

            // Direct call on method-execution join points; otherwise the rule context performs the
            // proceed.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = unassignDeviceInterface_aroundBody6(manager, connectivity, di, endpoint, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }

        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
        }

        // Runs the body only if BEFORE has not already run it, then lets the AFTER rule replace
        // the result.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = unassignDeviceInterface_aroundBody6(manager, connectivity, di, endpoint, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }
}
