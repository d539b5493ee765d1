package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.entity.utils.ConfigurationUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Manager for connectivities, pipes and network connectivities. Several public entry points pass
 * their arguments into a join point and run through GlobalRuleExtensionImpl advice, so that
 * extension rules apply around the core logic.
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {
    
    private final Log log = LogFactory.getLog(ConnectivityManager.class);
    private static JoinPoint.StaticPart ajc$tjp_4;
    private static JoinPoint.StaticPart ajc$tjp_5;
    private static JoinPoint.StaticPart ajc$tjp_6;
    private static JoinPoint.StaticPart ajc$tjp_7;

    @Override
    public boolean cancelDesignVersion(Connectivity connectivity) throws ValidationException {
        boolean success = false;
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        try {
            if (null == connectivity) {
                return success;
            }

            // A detached connectivity is reattached first, so its configurations and end points
            // can be read from the persistence context.
            if (connectivity.isDetached()) {
                connectivity = (Connectivity) connect(connectivity);
            }

            PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);

            // When no design version is in progress, the last entry of getConfigurations() is the
            // one cancelled.
            if (Utils.checkNull(pcv)) {
                List<PipeConfigurationVersion> designVersions = connectivity.getConfigurations();
                pcv = designVersions.get(designVersions.size() - 1);
            }

            // Validation reports problems through FeedbackProviderImpl instead of throwing, so the
            // error check below decides whether anything is changed.
            validateCancelDesignVersion(pcv);

            if (!FeedbackProviderImpl.hasErrors()) {

                DesignVersionHelper designHelper = new DesignVersionHelper();
                // Version details are copied back onto the connectivity before the version itself
                // is cancelled.
                designHelper.updateVersionDetailsBackToConnectivity(pcv, connectivity);

                PipeConfigurationManager pcm = new PipeConfigurationManagerImpl();
                if (pcv != null) {
                    // A version already in CANCELLED state is not cancelled again. Its pending end
                    // point assignments are still rolled back below.
                    if (!pcv.getAdminState().equals(BusinessInteractionState.CANCELLED)) {
                        pcm.cancelConfigurationVersion(pcv);
                    }
                    afterCancelDesignVersion(pcv);
                    flushTransaction();
                    success = true;
                }

                // Flow interface configurations are cancelled, and flow interfaces deleted, only
                // for packet or stand-alone service connectivities.
                if (connectivity instanceof PacketConnectivity || ConnectivityUtils.isStandAloneServiceConnectivity(connectivity)) {

                    DesignVersionHelper designVersionHelper = new DesignVersionHelper();
                    designVersionHelper.cancelFlowInterfaceConfigurations(pcv);

                    designVersionHelper.deleteFlowInterfaces(pcv, ConfigAction.CANCEL);

                }

                return success;
            } else {
                return false;
            }
        } catch (ValidationException ve) {
            throw ve;
        } catch (Throwable t) {
             // The identifier is logged only for diagnostics. The failure is swallowed and false
             // is returned.
             String cid = null;
             if (connectivity.getConnectivityIdentifier() != null) {
                 cid = connectivity.getConnectivityIdentifier();
             }
             log.error("connectivity.designVersionCancelError", new Object[] { cid });
             log.error("", t);
            return success;
         } finally {
             
             // This runs on every exit path, including the early null return and caught failures,
             // so the user's context always ends on the secondary business interaction.
             biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
             RequestPolicyHelper.checkPolicy();
         }
    }
    
    /**
     * Rolls back pending assignments on both end points of every channel of a multiplexed
     * connectivity. PENDING_ASSIGN becomes UNASSIGNED, PENDING_UNASSIGN becomes ASSIGNED, and each
     * is marked CANCELLED. Other pipe types are only flushed.
     */
    private void afterCancelDesignVersion(PipeConfigurationVersion designVersion) throws ValidationException {
        // Changes made so far are flushed before the context switches to the secondary business
        // interaction.
        flushTransaction();
        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
         //Cancel the pending assignments on the A end and the Z end of each channel
        
         Pipe connectivity = designVersion.getPipe();
         if (connectivity instanceof MultiplexedConnectivity) {
             MultiplexedConnectivityManager manager = (MultiplexedConnectivityManager) PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
             List<MultiplexedChannel> multiplexedChannels = manager.getMultiplexedChannels((MultiplexedConnectivity) connectivity);
             if (!Utils.isEmpty(multiplexedChannels)) {
                 for (MultiplexedChannel multiplexedChannel : multiplexedChannels) {
                 //Start with Aend Side
                     PipeTerminationPoint aTP = ConnectivityUtils.getAEndPoint((Pipe) multiplexedChannel);

                     // Only PENDING_ASSIGN and PENDING_UNASSIGN assignments are fetched, so the
                     // two branches below cover every assignment in the list.
                     List<Assignment> aSideDIAssignments = ConnectivityUtils.getEndPointAssignments(aTP, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
                     //Get AEnd PTP assignments
                     if (!Utils.isEmpty(aSideDIAssignments)) {
                         for (Assignment aSideDIAssignment : aSideDIAssignments) {
                             if (aSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) {
                                 //1. Cancel the assignment to the consumable resource
                                 changeCurrentAssignmentOnConsumableResource(aSideDIAssignment, AssignmentAction.CANCEL);
                                 //2. Change the PendingAssign state to Unassigned
                                 aSideDIAssignment.setAdminState(AssignmentState.UNASSIGNED);
                             } else if (aSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
                                 //1. Cancel the assignment to the consumable resource
                                 changeCurrentAssignmentOnConsumableResource(aSideDIAssignment, AssignmentAction.CANCEL);
                                 //2. Change the PendingUnassign state to Assigned
                                 aSideDIAssignment.setAdminState(AssignmentState.ASSIGNED);
                             }
                             //3. Set Assignment Object State to CANCELLED
                             aSideDIAssignment.setObjectState(ObjectState.CANCELLED);
                         }
                     }

                     //Zend Side
                     PipeTerminationPoint zTP = ConnectivityUtils.getZEndPoint((Pipe) multiplexedChannel);

                     List<Assignment> zSideDIAssignments = ConnectivityUtils.getEndPointAssignments(zTP, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
                     if (!Utils.isEmpty(zSideDIAssignments)) {
                         for (Assignment zSideDIAssignment : zSideDIAssignments) {
                             if (zSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) {
                                 //1. Cancel the assignment to the consumable resource
                                 changeCurrentAssignmentOnConsumableResource(zSideDIAssignment, AssignmentAction.CANCEL);
                                 //2. Change the PendingAssign state to Unassigned
                                 zSideDIAssignment.setAdminState(AssignmentState.UNASSIGNED);
                             } else if (zSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
                                 //1. Cancel the assignment to the consumable resource
                                 changeCurrentAssignmentOnConsumableResource(zSideDIAssignment, AssignmentAction.CANCEL);
                                 //2. Change the PendingUnassign state to Assigned
                                 zSideDIAssignment.setAdminState(AssignmentState.ASSIGNED);
                             }
                             //3. Set Assignment Object State to CANCELLED
                             zSideDIAssignment.setObjectState(ObjectState.CANCELLED);
                         }
                     }
                 }
             }
         }
         // Flushes the assignment state changes before the caller flushes and returns.
         flushTransaction();             

     }

    @Override
    public void validateCancelDesignVersion(PipeConfigurationVersion pcv) {
        // Routed through the rule extension advice, so extension rules can add validation feedback
        // around the cancel checks.
        PipeConfigurationVersion version = pcv;
        JoinPoint point = Factory.makeJP(ajc$tjp_4, this, this, version);
        validateCancelDesignVersion_aroundBody9$advice(this, version, point, GlobalRuleExtensionImpl.aspectOf(), null,
                point, ajc$tjp_4);
    }
    
    //Returns true when either end point has pending assign or pending unassign assignments
    private boolean isBearerHavingPendingTerminations(Connectivity connectivity) throws ValidationException {
        PipeTerminationPoint orginatingTP = ConnectivityUtils.getAEndPoint(connectivity);
        PipeTerminationPoint terminatingTP = ConnectivityUtils.getZEndPoint(connectivity);

        if (Utils.isEmpty(ConnectivityUtils.getEndPointAssignments(orginatingTP,
                AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN))
                && Utils.isEmpty(ConnectivityUtils.getEndPointAssignments(terminatingTP,
                AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN))) {
                    return false;
        }

        return true;
    }

    @Override
    public void validateCompleteDesignVersion(PipeConfigurationVersion pcv) throws ValidationException {
        PipeConfigurationVersion version = pcv;
        JoinPoint point = Factory.makeJP(ajc$tjp_5, this, this, version);
        validateCompleteDesignVersion_aroundBody11$advice(this, version, point, GlobalRuleExtensionImpl.aspectOf(),
                null, point, ajc$tjp_5);
    }

    /**
     * A flow interface may be pending-assigned to an end point only if its parent interface is not
     * PENDING_INSTALL, or is pending install under the same business interaction as the current
     * one. Otherwise a validation error is logged for that interface.
     */
    private void validateFlowInterfaceAssignment(Pipe connectivity) throws ValidationException {
        
        List<PipeTerminationPoint> pipeTPs = ConnectivityUtils.getEndPoints(connectivity);
        for (PipeTerminationPoint ptp : pipeTPs) {
            List<Assignment> assignmentList = ConnectivityUtils.getEndPointAssignments(ptp,
                    new AssignmentState[] {AssignmentState.PENDING_ASSIGN});
            if (assignmentList != null && !assignmentList.isEmpty()) {
                for (Assignment ptpAssignment : assignmentList) {
                    if (ptpAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                        DeviceInterfaceAssignmentToPipeTerminationPoint diAssignmentToPtp =
                            (DeviceInterfaceAssignmentToPipeTerminationPoint) ptpAssignment;
                        DeviceInterface di = diAssignmentToPtp.getDeviceInterface();
                        if (di instanceof FlowInterface) {
                            FlowInterface fi = (FlowInterface) di;
                            DeviceInterface parentDi = fi.getParentInterface();
                            if (parentDi.getAdminState().equals(InventoryState.PENDING_INSTALL)) {
                                //Is parent of same BI as connectivity within same version
                                BusinessInteraction resourceBI = BusinessInteractionUtils.getAssociatedBusinessInteraction(parentDi);
                                BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
                                // When the current environment holds a configuration version, the
                                // comparison uses the business interaction associated with that
                                // version.
                                if ((currentBI != null && (currentBI instanceof InventoryConfigurationVersion))) {
                                    currentBI = ConfigurationUtils.getAssociatedBusinessInteraction((InventoryConfigurationVersion) currentBI);

                                }

                                // A null current business interaction always produces the error.
                                if (!(currentBI != null && currentBI.equals(resourceBI))) {
                                    log.validationError("connectivity.pendingParentDIError",
                                            new Object[]{connectivity.getDisplayInfo(), EntityUtils.getEntityDisplayInfo(di)});
                                }
                            }
                        }
                    }
                }
            }
    }
    }

    /**
     * One list must hold a single interface and the other its member interfaces. A from-list of
     * size 1 is taken as the single end. Otherwise the first entry of the to-list is used.
     */
    private List<InterConnection> createInterConnectionsForVCAT(Pipe trail, List<DeviceInterface> deviceInterfaceFromList,
                                                                List<DeviceInterface> deviceInterfaceToList,
                                                                InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {

        //for VCAT one end is a single interface and the other end holds the member interfaces
        RateCode rateCode = null;
        List<DeviceInterface> list = null;
        DeviceInterface fromDi = null;

        List<InterConnection> ics = new ArrayList<InterConnection>();

        if (deviceInterfaceFromList.size() == 1) {
            fromDi = deviceInterfaceFromList.get(0);
            rateCode = fromDi.getRateCode();
            list = deviceInterfaceToList;
        } else {
            fromDi = deviceInterfaceToList.get(0);
            rateCode = fromDi.getRateCode();
            list = deviceInterfaceFromList;
        }

        if (null == rateCode) {
            log.validationException("connectivity.rateCodeNotDefined", new IllegalArgumentException());
        }

        // the single interface's rate code must support the members' rate code with exactly list.size() members
        boolean checked = false;
        // The single interface's rate code must list the members' rate code with a quantity equal
        // to the member count. For example, an entry with quantity 3 matches only when exactly
        // three member interfaces are supplied. Only the first member's rate code is compared.
        List<RateCodeAndQuantity> rateCodeAndQuantityList = ConnectivityUtils.getRateCodeSupportedBy(rateCode);

        if (!Utils.isEmpty(rateCodeAndQuantityList)) {
            RateCode rateCodeFromList = list.get(0).getRateCode();
            for (RateCodeAndQuantity rateCodeAndQuantity : rateCodeAndQuantityList) {
                RateCode supportedRateCode = rateCodeAndQuantity.getRateCode();
                int quantity = rateCodeAndQuantity.getQuantity();
                if (supportedRateCode.equals(rateCodeFromList) && (quantity == list.size())) {
                    checked = true;
                    break;
                }
            }
        } else {
            log.validationException("connectivity.rateCodeSupportedByNotDefined", new IllegalArgumentException());
        }

        if (!checked) {
            log.validationException("connectivity.rateCodeSupportedByNotDefined", new IllegalArgumentException());
        }

        // The single interface and the first member must not both be root-level interfaces.
        if (DeviceUtils.isRootLevelDeviceInterface(fromDi)
            && DeviceUtils.isRootLevelDeviceInterface(list.get(0))) {
            log.validationException("connectivity.jumperFromOneToManyError", new IllegalArgumentException());
        }

        LogicalDevice toLd = list.get(0).getParentLogicalDevice();
        LogicalDevice fromLd = fromDi.getParentLogicalDevice();

        // The logical devices are compared by reference, not with equals().
        if (fromLd != toLd) {
            log.validationException("connectivity.notSameDevice", new IllegalArgumentException());
        }
        //reject trail bound interconnections that already belong to another trail

        for (DeviceInterface toDi : list) {
            // A TRAIL_BOUND interconnection that already exists between the pair is accepted only
            // when it has no trails or already belongs to this trail.
            InterConnection ic = findInterConnection(fromDi, toDi);
            if ((ic != null) && (ic.getLifeCycleBinding() ==
                                 InterConnectionLifeCycleBinding.TRAIL_BOUND)) {

                List<Pipe> trails = (List<Pipe>) (List) getTrails((E)ic);
                if (!Utils.isEmpty(trails) && !trails.contains(trail)) {
                    log.validationException("connectivity.createCrossConnect.crossConnectAlreadyExists", new IllegalArgumentException(),
                                            new Object[] { fromDi.getId(), toDi.getId() });
                }

            }
        }
        // The cross-connects are built from the original lists as passed, not from the
        // single/member split above.
        List<InterConnection> ccList = buildCrossConnects(trail, deviceInterfaceFromList, deviceInterfaceToList,null, null);
        ics.addAll(ccList);
        return ics;

    }

    @Override
    public List<InterConnection> createInterConnections(List<DeviceInterface> deviceInterfaceFromList, 
                                                        List<DeviceInterface> deviceInterfaceToList, 
                                                        InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
        List list = deviceInterfaceFromList;
        List list1 = deviceInterfaceToList;
        InterConnectionLifeCycleBinding binding = lifeCycleBound;
        JoinPoint.StaticPart part = ajc$tjp_6;
        Object[] os = new Object[3];
        os[0] = list;
        os[1] = list1;
        os[2] = binding;
        JoinPoint point = Factory.makeJP(part, this, this, os);
        // The result goes through the rule extension advice. The list arguments are raw-typed to
        // fit the join point's object array.
        return (List) createInterConnections_aroundBody13$advice(this, list, list1, binding, point,
                GlobalRuleExtensionImpl.aspectOf(), null, point, ajc$tjp_6);
    }

    /**
     * Format is "fromDevice / toDevice / fromInterface / toInterface". A device without a device
     * identifier falls back to its id. For example, device identifiers "A" and null with id "7",
     * and interface ids "1" and "2", give "A / 7 / 1 / 2".
     */
    private String buildConnectivityIdentifier(LogicalDevice fromLd, LogicalDevice toLd,
                                               DeviceInterface fromDi,
                                               DeviceInterface toDi) throws ValidationException {

        String connIdent = null;
        String deviceIdentFrom = fromLd.getDeviceIdentifier();
        if (deviceIdentFrom == null) {
            deviceIdentFrom = fromLd.getId();
        }
        String deviceIdentTo = toLd.getDeviceIdentifier();
        if (deviceIdentTo == null) {
            deviceIdentTo = toLd.getId();
        }

        String diIdentFrom = fromDi.getId();
        String diIdentTo = toDi.getId();

        connIdent = deviceIdentFrom + " / " + deviceIdentTo + " / " + diIdentFrom + " / " + diIdentTo;
        return connIdent;
            
    }

    private InterConnection processCreateInterconnection(DeviceInterface fromDi, DeviceInterface toDi,
                                                         InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
        try {
            LogicalDevice fromLd = fromDi.getParentLogicalDevice();
            LogicalDevice toLd = toDi.getParentLogicalDevice();
            String icType = determineInterConnectionType(fromDi, toDi, fromLd, toLd);

            // "gap" is rejected here, and any type other than "jumper" or "crossconnect" is
            // rejected the same way below.
            if (icType.equals("gap")) {
                log.validationException("connectivity.createInterConnection.gapError", new IllegalArgumentException());
            }

            // If the validation passes,
            // all rateCodes are ok.
            validateInterConnectionRateCode(fromDi, toDi, icType);

            //build the connectivityIdentifier to pass to the create..() methods.
            //the format will be:   [from equipment]  /  [to equipment]  /  [from interface]  /  [to interface]
            //if the equipments have 'deviceIdent' fields populated then use those, otherwise use 'id'.
            String connIdent = null;

                connIdent = buildConnectivityIdentifier(fromLd, toLd, fromDi, toDi);

            InterConnection ic = null;

            // Each type has its own creation validation. Duplicate jumper validation is not
            // skipped on this path.
            if (icType.equals("jumper")) {
                validateCreatePhysicalJumper(fromDi, toDi, fromLd, toLd, false);
                ic = processCreatePhysicalJumper(fromDi, toDi, connIdent, lifeCycleBound);
            } else if (icType.equals("crossconnect")) {
                validateCreateCrossConnect(fromDi, toDi, fromLd, toLd);
                ic = processCreateCrossConnect(fromDi, toDi, connIdent, lifeCycleBound);
            } else {
                log.validationException("connectivity.createInterConnection.gapError", new IllegalArgumentException());
            }


            return ic;
        } finally {
            // The policy check runs even when validation fails.
            RequestPolicyHelper.checkPolicy();
        }

    }

    @Override
    public List<PhysicalJumper> createPhysicalJumpers(List<DeviceInterface> deviceInterfaceFromList, 
                                                      List<DeviceInterface> deviceInterfaceToList, 
                                                      InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
        List list = deviceInterfaceFromList;
        List list1 = deviceInterfaceToList;
        InterConnectionLifeCycleBinding binding = lifeCycleBound;
        JoinPoint.StaticPart part = ajc$tjp_7;
        Object[] os = new Object[3];
        os[0] = list;
        os[1] = list1;
        os[2] = binding;
        JoinPoint point = Factory.makeJP(part, this, this, os);
        // Same advice routing as createInterConnections, here for physical jumpers.
        return (List) createPhysicalJumpers_aroundBody15$advice(this, list, list1, binding, point,
                GlobalRuleExtensionImpl.aspectOf(), null, point, ajc$tjp_7);
    }

    /**
     * Pairs the two lists by position, so from [a, b] and to [x, y] give jumpers a–x and b–y. Both
     * lists must be non-empty and of equal size, and lifeCycleBound must not be null.
     */
    public List<PhysicalJumper> createPhysicalJumpers(List<DeviceInterface> deviceInterfaceFromList,
                                                      List<DeviceInterface> deviceInterfaceToList,
                                                      InterConnectionLifeCycleBinding lifeCycleBound,
                                                      boolean skipDuplicateJumperValidation) throws ValidationException {
        if (Utils.isEmpty(deviceInterfaceFromList) || Utils.isEmpty(deviceInterfaceToList)) {
            log.validationException("connectivity.createJumper.deviceInterfaceListIsNull", new IllegalArgumentException());
        }
        if (deviceInterfaceFromList.size() != deviceInterfaceToList.size()) {
            log.validationException("connectivity.createJumper.deviceInterfaceListSizesNotEqual", new IllegalArgumentException());
        }
        if (lifeCycleBound == null) {
            log.validationException("connectivity.createJumper.lifeCycleBoundIsNull", new IllegalArgumentException());
        }
        
        try {
            // A single iterator over the to-list keeps it in step with the from-list loop. The
            // equal-size check above is what stops next() from running past the end.
            Iterator<DeviceInterface> diToIterator = deviceInterfaceToList.iterator();
            List<PhysicalJumper> jumpers = new ArrayList<PhysicalJumper>();
            for (DeviceInterface fromDi : deviceInterfaceFromList) {
                 jumpers.add(createPhysicalJumper(fromDi, diToIterator.next(), lifeCycleBound, skipDuplicateJumperValidation));
            }
            return jumpers;
        } finally {
            // The policy check runs once for the whole batch, whether or not every jumper was
            // created.
            RequestPolicyHelper.checkPolicy();
        }
    }
}
