/*
 * Moves one end of a connectivity from one device interface to another and then redesigns the
 * entities that ride on it. processRehoming finds which end (A or Z) is terminated on the source
 * interface and makes sure an editable design version exists. It renames the connectivity when the
 * device or location change calls for it, then reassigns the interface and patches design items,
 * taking a separate path when the source end is virtually terminated. Riders found through the
 * provided channels are redesigned in their own latest versions, and each adds an
 * ImpactedConnectivity to the shared GroomRehomeResponse. completeBearerAndRiderDesign later walks
 * that list. Design edits run inside the context set by ConnectivityUtils.switchContext, which
 * each step sets before editing and resets to null afterwards.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.AnalysisResults;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.GroomRehomeResponse;
import oracle.communications.inventory.api.connectivity.ImpactedConnectivity;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignment;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.FeedbackMessage;
import oracle.communications.inventory.api.framework.logging.FeedbackProvider;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * flushTransaction, refresh and connect are called unqualified and are not declared in this class,
 * so they come from BaseInvManager. Instances hold only the two managers and the debug flag. All
 * per-rehome data is passed between methods as arguments or collected in the GroomRehomeResponse.
 */
public class RehomeProcessor extends BaseInvManager {

    /**
     * Typed as the interface, but every assign or unassign call casts it to
     * MultiplexedConnectivityManagerImpl to reach the four-argument assignDeviceInterface and
     * unassignDeviceInterface. It also supplies the channel list used when a connectivity is
     * renamed.
     */
    private MultiplexedConnectivityManager multiplexedManager = (MultiplexedConnectivityManager)
        PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
    /**
     * Shared connectivity manager. removeInterConnection and findEnablingFacilityItems are reached
     * by casting it to ConnectivityManagerImpl. The media-interface branch of the
     * virtual-termination redesign declares a local variable with the same name, which hides this
     * field inside that block.
     */
    private ConnectivityManager connManager = PersistenceHelper.makeConnectivityManager();
    
    /**
     * The five constants are the keys of the map built by getImpactedRiders. The COMPLETED keys
     * also collect riders whose latest version is CANCELLED. The INPROGRESS and NON_VERSIONED keys
     * tell redesignAffectedRiders which riders to redesign for each end of the bearer.
     */
    public final static String COMPLETED_VERSIONED_CONNECTIVITY = "COMPLETED_VERSIONED_CONNECTIVITY";
    public final static String INPROGRESS_VERSIONED_CONNECTIVITY = "INPROGRESS_VERSIONED_CONNECTIVITY";
    public final static String COMPLETED_VERSIONED_PIPE = "COMPLETED_VERSIONED_PIPE";
    public final static String INPROGRESS_VERSIONED_PIPE = "INPROGRESS_VERSIONED_PIPE";
    public final static String NON_VERSIONED_PIPE = "NON_VERSIONED_PIPE";
        
    public static final Log log = LogFactory.getLog(RehomeProcessor.class);
    /**
     * The debug level is read once, when the instance is constructed. Changing the log level later
     * does not affect the debug calls made through an existing processor.
     */
    private final boolean debugEnabled = RehomeProcessor.log.isDebugEnabled();
    
    /**
     * Returns the termination point of the end being rehomed. newVersionExists tells the method
     * that the caller already has a version open, so a COMPLETED latest version is not replaced.
     * redesignAllRiders controls both rider redesign and the final completion step. processGroom
     * is only passed to the virtual-termination path. redesignRiderConnectivity calls this method
     * recursively with all three flags true.
     */
    public PipeTerminationPoint processRehoming(Pipe pipe, DeviceInterface fromDI,
      DeviceInterface toDI, GroomRehomeResponse response, boolean redesignAllRiders,
      boolean newVersionExists, boolean processGroom)
            throws ValidationException
    {
        if (debugEnabled)
            log.debug("", new Object[] {"Entered RehomeProcessor.processRehoming()"});

        // Later steps cast the pipe to Connectivity, NetworkConnectivity and
        // MultiplexedConnectivity, so non-connectivity pipes are reported through
        // log.validationException at this point.
        if(!(pipe instanceof Connectivity)) {
            log.validationException(
              "connectivity.rehomingsupportedonlyforconnectivity", new IllegalArgumentException());
        }
        
        // The instances returned by connect() replace the arguments. All further reads and writes
        // go through these connected objects rather than the ones the caller passed in.
        pipe    = pipe.connect();
        fromDI  = (DeviceInterface) fromDI.connect();
        toDI    = (DeviceInterface) toDI.connect();
        
        //Retrieve the end point of Connectivity to be retrieved
        PipeTerminationPoint sourcePtp = null;
        PipeTerminationPoint otherSidePtp = null;
        
        if (pipe == null || fromDI == null || toDI == null) {
            log.validationException(
              "connectivity.invalidrehomingparameters", new IllegalArgumentException());
        }
        
        // The list is an out-parameter. getEndPointGettingRehomed adds at most one termination
        // point. For example, if fromDI terminates the Z end, the list becomes [zPTP] and the
        // endpoint is Z_ENDPOINT. If neither end matches, the list stays empty and sourcePtp is
        // null.
        List<PipeTerminationPoint> sourcePtpList = new ArrayList<>();
        final ConnectivityEndpoint endPointGettingRehomed = getEndPointGettingRehomed(pipe, fromDI, sourcePtpList);
        sourcePtp = sourcePtpList.size() > 0 ? sourcePtpList.get(0) : null;
        
        if (sourcePtp == null) {
            log.validationException(
              "connectivity.invalidrehomingparametersDInotmatching", new IllegalArgumentException());
        }
        
        // Index 0 is treated as the A end and index 1 as the Z end. Whichever of the two is not
        // the source becomes otherSidePtp, which is used later when riders on the far end must be
        // redesigned.
        PipeTerminationPoint aPtp = pipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
        PipeTerminationPoint zPtp = pipe.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
        
        if (aPtp.equals(sourcePtp)) {
            otherSidePtp = zPtp;
        } else {
            otherSidePtp = aPtp;
        }
        
        ConnectivityManager conMgr = PersistenceHelper.makeConnectivityManager();
        
        //Create a new Design version for the Connectivity, if not present already or if the latest version was completed.
        boolean newVersionCreated = false;
        // A new version is created in two cases: the latest version is COMPLETED and the caller
        // has not signalled an existing one, or the latest version is CANCELLED whatever the flag
        // says. For example, newVersionExists=true with a COMPLETED version creates nothing, while
        // a CANCELLED version always gets a fresh one.
        PipeConfigurationVersion latestVersion = GroomRehomeUtils.getLatestDesignVersion(pipe);
        latestVersion = (PipeConfigurationVersion) latestVersion.connect();
        
        //Design version exists but its not in complete state then no need to create the new one.
        if ((!newVersionExists && latestVersion.getConfigState().equals(ConfigurationStatus.COMPLETED))
             || latestVersion.getConfigState().equals(ConfigurationStatus.CANCELLED)) {
            // The context is cleared first so that createDesignVersion runs outside any
            // design-version context. The pipe and its latest version are then re-read, because
            // the returned connectivity now owns the new version.
            ConnectivityUtils.switchContext(null);
            pipe = conMgr.createDesignVersion((Connectivity)pipe);
            pipe = pipe.connect();
            latestVersion = GroomRehomeUtils.getLatestDesignVersion(pipe);
            //Cancellable should be set to false.
            latestVersion.setIsCancellable(false);
            newVersionCreated = true;
        }
        
        latestVersion = (PipeConfigurationVersion) latestVersion.connect();
        // A version can stay cancellable only when the connectivity has no riders. With one or
        // more riders, their designs are changed against this version, so cancelling it is
        // disabled.
        int riderSize = getRidersSize(pipe);
        if (riderSize > 0) {
            latestVersion.setIsCancellable(false);
        } else {
            latestVersion.setIsCancellable(true);
        }
           
        
        // Renaming is only considered when the two interfaces sit on different logical devices. A
        // move between interfaces of the same device leaves names and codes untouched.
        LogicalDevice fromLd = fromDI.getParentLogicalDevice();
        LogicalDevice toLd = toDI.getParentLogicalDevice();
        
        //Rename the connectivity now.
        //Rename may not be necessary always, so rename only if Devices are different
        
        if (!fromLd.equals(toLd)) {
            // The decision below first asks whether the NLEC of the end being rehomed contains a
            // dot, then forces a rename when the property locations differ. For example, an A-end
            // move with aNLEC "ab.c" renames. An A-end move with aNLEC "abc" renames only if the
            // two devices have different property locations.
            boolean rehomedConnectivityRenamingRequired = true;
            String aNLEC = null;
            String zNLEC = null;
            
            if (pipe instanceof NetworkConnectivity) {
                aNLEC = ((NetworkConnectivity) pipe).getANetworkLocationEntityCode();
                zNLEC = ((NetworkConnectivity) pipe).getZNetworkLocationEntityCode();    
            }
            

            latestVersion = (PipeConfigurationVersion) latestVersion.connect();
            // Renaming edits the termination point, connectivity and channels. These edits run
            // inside the latest version's context, which is cleared again right after.
            ConnectivityUtils.switchContext(latestVersion);
            
            //Check if the ANLEC has "." NLEC only if NLEC contains "." In such cases, 
            //Connectivity should be renamed otherwise no need to rename the connectivity
            if ((endPointGettingRehomed.equals(ConnectivityEndpoint.A_ENDPOINT)
                 && aNLEC != null && aNLEC.indexOf(".") >= 0) || 
                 (endPointGettingRehomed.equals(ConnectivityEndpoint.Z_ENDPOINT)
                  && zNLEC != null && zNLEC.indexOf(".") >= 0)) {
                rehomedConnectivityRenamingRequired = true;
            } else {
                rehomedConnectivityRenamingRequired = false;
            }
            
            //Find out the property location of fromDI
            PropertyLocation fromLocation   =
                fromDI != null ? fromDI.getParentLogicalDevice().getPropertyLocation() : null;
            PropertyLocation toLocation     =
                toDI != null ? toDI.getParentLogicalDevice().getPropertyLocation() : null;
            
            if(fromLocation != null && !fromLocation.equals(toLocation)) {
                rehomedConnectivityRenamingRequired = true;
            }
            
            if (rehomedConnectivityRenamingRequired) {
                //Rename the connectivity now.
                renameRehomedConnectivity(pipe, fromLd, toLd, endPointGettingRehomed, sourcePtp);
            }
            ConnectivityUtils.switchContext(null);
        }
        
        //To check wher the DI getting rehomed 
        DeviceInterfaceAssignmentToPipeTerminationPoint assignment =
            (DeviceInterfaceAssignmentToPipeTerminationPoint) getDIPTPAssignment(fromDI, sourcePtp);
        
        // Set by whichever redesign path runs. When true, riders on the far end are also
        // redesigned further down.
        boolean isOtherSideOfBearerChanged = false;
        
		// A virtual termination on the source interface needs the channel-aware redesign. An
		// ordinary termination only swaps the interface and removes interconnections at the
		// affected path end.
		if(assignment.getIsVirtualTermination()){
			if (debugEnabled)
				            log.debug("", new Object[] {"Connectivity gettting rehomed is virtually terminated to the source Termination point"});
			isOtherSideOfBearerChanged = redesignRehomedVirtualTerminatedConnectivity(
			  (Connectivity) pipe, sourcePtp, fromDI, toDI, endPointGettingRehomed, processGroom);			
		} else {		
            //If both De-assign and assign interfaces succeed 
            //Rehome the Design            
            isOtherSideOfBearerChanged    = redesignRehomedConnectivity(pipe, fromDI, toDI, latestVersion, 
                endPointGettingRehomed);
    	}

        //Create a Results Context to display on the UI and add to output.
        ImpactedConnectivity impactedConnectivity = new ImpactedConnectivity();
        // This is the bearer's own entry for the response. It is appended only after the rider
        // redesigns, so entries those redesigns add come earlier in the list than this one.
        impactedConnectivity.setConnectivity(pipe);
        impactedConnectivity.setOtherEndRehomed(isOtherSideOfBearerChanged);
        impactedConnectivity.setDesignContext((PipeConfigurationVersion)latestVersion.connect());
        
        // When the caller already opened the version, the entry still reports a new version.
        // completeBearerAndRiderDesign uses this flag to decide whether to complete the entry.
        if(newVersionExists)
          impactedConnectivity.setNewDesignVersionCreated(true);
        else
          impactedConnectivity.setNewDesignVersionCreated(newVersionCreated);
            
        // Marks the bearer as left in a gap when any transport in its latest version holds a
        // ConnectivityGap that is not acceptable.
        impactedConnectivity.setResultsInGap(isVersionContainsUnacceptableGap(latestVersion));
        
        if (redesignAllRiders) {
            if (debugEnabled)
                log.debug("", new Object[] {"Redesigning all the riders of this connectivity. i.e. "+
                                (((Connectivity)pipe).getConnectivityIdentifier())});
            // The first call covers riders on the rehomed end: completed connectivities, completed
            // pipes and non-versioned pipes, each in a new version. The second call runs only when
            // the far end was changed. It handles in-progress riders as well, using the far end's
            // point and its currently terminated interface.
            redesignAffectedRiders(pipe, sourcePtp, toDI, null, response, false);
            if (isOtherSideOfBearerChanged) {
                DeviceInterface otherSideDi = ConnectivityUtils.getTerminatedDeviceInterface(otherSidePtp);
                redesignAffectedRiders(pipe, otherSidePtp, otherSideDi, null, response, true);
            }
        } 
        
        response.getImpactedConnectivities().add(impactedConnectivity);
        
        // Completion runs only when this call opened the bearer version and the riders were
        // redesigned too. The bearer version is completed first, then the transaction is flushed
        // before the response entries are completed.
        if (newVersionCreated && redesignAllRiders) {
            connManager.completeDesignVersion((Connectivity)pipe);
            
            //Move on to the Complete phase now.
            //Complete Bearer design and Riders' Design if needed.
            flushTransaction();
            completeBearerAndRiderDesign(response, redesignAllRiders);
        }
        
        if (debugEnabled)
            log.debug("", new Object[] {"Exiting RehomeProcessor.processRehoming()"});
        
        return sourcePtp;
    }
    
    /**
     * Looks up the assignments of fromDI to sourcePtp that are ASSIGNED or PENDING_ASSIGN. Only
     * the first match is returned, and only when it is a
     * DeviceInterfaceAssignmentToPipeTerminationPoint; otherwise the result is null.
     * validateRiders relies on that null to decide that a rider is not terminated on the
     * interface.
     */
    private Assignment getDIPTPAssignment(DeviceInterface fromDI, PipeTerminationPoint sourcePtp) throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] {"Entered RehomeProcessor.processRehoming()"});
        
        AssignmentManager am = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria criteria = am.makeAssignmentSearchCrteria();
        criteria.setResourceClass(fromDI.getClass());
        criteria.setResource(fromDI);
        criteria.setConsumer(sourcePtp);
        List<AssignmentState> assignmentStates = new ArrayList<>();
        assignmentStates.add(AssignmentState.ASSIGNED);
        assignmentStates.add(AssignmentState.PENDING_ASSIGN);
        criteria.setAssignmentStates(assignmentStates);
        Collection assignments = am.findAssignment(criteria);
        
        if (assignments != null && assignments.size() > 0) {
            Assignment assignment = (Assignment) assignments.iterator().next();
            if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                if (debugEnabled)
                    log.debug("", new Object[] {"Exiting RehomeProcessor.processRehoming(). Returning assignment"});
                return assignment;
            }
        }
         
        if (debugEnabled)
            log.debug("", new Object[] {"Exiting RehomeProcessor.processRehoming(). Returning Null"});
        
        return null;
    }
    
    /**
     * Moves the impacted termination point to the target device's entity code and location. For a
     * NetworkConnectivity it also updates the A or Z NLEC, builds a new identifier and renames
     * every channel to match it.
     */
    private void renameRehomedConnectivity(Pipe pipe, LogicalDevice fromLd, LogicalDevice toLd, 
     final ConnectivityEndpoint endPointGettingRehomed, PipeTerminationPoint impactedPTP) 
      throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Entered RehomeProcessor.renameRehomedConnectivity- Connectivity getting renamed - "+(((Connectivity)pipe).getConnectivityIdentifier())});
        NetworkConnectivity connectivity = null;
        if (pipe instanceof NetworkConnectivity) {
            connectivity = (NetworkConnectivity) pipe ;
        } 
        
        // The old location is read before it is overwritten below. The fallback rule further down
        // compares it with the source device's location.
        PropertyLocation oldPropertyLocation = impactedPTP.getPropertyLocation();
        impactedPTP = (PipeTerminationPoint) impactedPTP.connect();
        impactedPTP.setNetworkEntityCode(toLd.getNetworkEntityCode());
        impactedPTP.setPropertyLocation(toLd.getPropertyLocation());
        
        // Non-network pipes carry no NLEC or identifier to rebuild, so only the termination point
        // change is flushed before returning.
        if (connectivity == null) {
            flushTransaction();
            return;
        }
        
        // The channel list is read before any identifiers change. The loop below renames each
        // channel using the new identifier and keeps its own suffix.
        List<MultiplexedChannel> channels = multiplexedManager.getMultiplexedChannels((MultiplexedConnectivity)pipe);
        
        boolean endPointSet = false;
        //Check old LD NLEC matches with End Point NLEC then we need to update 
        if (endPointGettingRehomed == ConnectivityEndpoint.A_ENDPOINT &&
            fromLd.getNetworkEntityCode() != null &&
            connectivity.getANetworkLocationEntityCode().equals(fromLd.getNetworkEntityCode().getNetworkLocationEntityCode())) {
            connectivity.setANetworkLocationEntityCode(toLd.getNetworkLocationEntityCode());
            endPointSet = true;
        } else if (endPointGettingRehomed == ConnectivityEndpoint.Z_ENDPOINT &&
            fromLd.getNetworkEntityCode() != null  &&
                   connectivity.getZNetworkLocationEntityCode().equals(fromLd.getNetworkEntityCode().getNetworkLocationEntityCode())) {
            connectivity.setZNetworkLocationEntityCode(toLd.getNetworkLocationEntityCode());
            endPointSet = true;
        }
        
        // Fallback when the NLEC did not match: the end's NLEC is still replaced if the
        // termination point's old location equals the source device's location.
        if (!endPointSet) {
            if (endPointGettingRehomed == ConnectivityEndpoint.A_ENDPOINT && 
             oldPropertyLocation != null && oldPropertyLocation.equals(fromLd.getPropertyLocation())) {
                connectivity.setANetworkLocationEntityCode(toLd.getNetworkLocationEntityCode());
            }
            
            if (endPointGettingRehomed == ConnectivityEndpoint.Z_ENDPOINT && 
             oldPropertyLocation != null && oldPropertyLocation.equals(fromLd.getPropertyLocation())) {
                connectivity.setZNetworkLocationEntityCode(toLd.getNetworkLocationEntityCode());
            }
        }
        
        // The serial is reset to 0 before the new identifier is built from the updated
        // connectivity fields.
        connectivity.setSerial(0);
        String newConnectivityIdentifier = ConnectivityUtils.getConnectivityIdentifier(connectivity);
        connectivity.setConnectivityIdentifier(newConnectivityIdentifier);
        
        for (MultiplexedChannel channel: channels ) {
            // The channel termination point mapped to the moved bearer end gets the target
            // device's entity code. The channel's matching A or Z NLEC is then copied from the
            // bearer, using the NLEC of the end that was rehomed.
            PipeTerminationPoint impactedChannelTP = findMappedChannelTerminationPoint((Pipe) channel, impactedPTP);

            PipeTerminationPoint channelAEndPointTP = ((Pipe) channel).
                            getPipeTerminationPoints().get(0).getPipeTerminationPoint();
            
            PipeTerminationPoint channelZEndPointTP = ((Pipe) channel).
                            getPipeTerminationPoints().get(1).getPipeTerminationPoint();

            impactedChannelTP.setNetworkEntityCode(toLd.getNetworkEntityCode());
            
            if (impactedChannelTP.equals(channelAEndPointTP)) {
                ((NetworkConnectivity) channel).setANetworkLocationEntityCode(
                   connectivity.getANetworkLocationEntityCode());
            } else if (impactedChannelTP.equals(channelZEndPointTP)) {
                ((NetworkConnectivity) channel).setZNetworkLocationEntityCode(
                  endPointGettingRehomed == ConnectivityEndpoint.A_ENDPOINT ?
                    connectivity.getANetworkLocationEntityCode() : connectivity.getZNetworkLocationEntityCode());
            }
            // The suffix runs from the last slash to the end, slash included. For example, channel
            // "OLD 12/3" gives "/3", and the channel becomes the new identifier, a space, then
            // "/3". This relies on every channel identifier containing a slash.
            String channelId = ((NetworkConnectivity) channel).getConnectivityIdentifier().
                substring(((NetworkConnectivity) channel).getConnectivityIdentifier().
                 lastIndexOf("/"), ((NetworkConnectivity) channel).getConnectivityIdentifier().length());
            ((NetworkConnectivity) channel).setConnectivityIdentifier(newConnectivityIdentifier +" "+ channelId);
        }
        
        if (debugEnabled)
            log.debug("", new Object[] {"Entered RehomeProcessor.renameRehomedConnectivity- Connectivity  renamed  to "+
              newConnectivityIdentifier});
        
        // The flush stores the renamed connectivity and channels before the interface reassignment
        // reads them.
        flushTransaction();
        
        if (debugEnabled)
            log.debug("", new Object[] 
              {"Exiting RehomeProcessor.renameRehomedConnectivity. Connectivity renamed to "+
                (((Connectivity)pipe).getConnectivityIdentifier())});
    }
    
    /*
     * De-assign the connectivity from the interface that is getting rehomed
     * and assign it to the rehomed to interface.
     * 
     * If the other side is virtually terminated and only one channel enables the
     * connectivity, the other side is unassigned as well and, when rehoming to a
     * sub interface, reassigned to the interface terminating the other end of the
     * target channel.
     * 
     * When rehoming to a media interface, the TDM facility item on the rehomed end
     * is deleted from the design.
     * 
     * If the interface has no other assignment, the design does not change; only
     * the device interfaces on the rehomed end of the design are switched.
     * 
     * Returns whether the other side of the connectivity was left unterminated.
     */

    public boolean redesignRehomedVirtualTerminatedConnectivity (Connectivity rehomingConnectivity, 
            PipeTerminationPoint sourcePTP, DeviceInterface rehomedFromInterface, DeviceInterface 
            rehomedToInterface, ConnectivityEndpoint endPointGettingRehomed, boolean processGroom)
                    throws ValidationException
    {
        if (debugEnabled)
            log.debug("", new Object[] 
              {"Entered RehomeProcessor.redesignRehomedVirtualTerminatedConnectivity()"});
        
        // An interface with no parent is treated as a media interface. Any other interface is a
        // sub-interface, which must already carry a channel for the rehome to proceed.
        final boolean areWeRehomingToMediaInterface = rehomedToInterface.getParentInterface() == null;
        // The in-progress version is read before any change. Both the TDM item deletion and the
        // item patching below operate on it.
        final PipeConfigurationVersion designVersion =
            ConnectivityUtils.getInProgressDesignVersion(rehomingConnectivity);

        DeviceInterfaceAssignment fromInterfaceAssignment = null;
        DeviceInterfaceAssignment toInterfaceAssignment = null;
        Assignment virtualAssignment = null;
        
        /* Get the assignments of the interface, one of which represents the virtual termination */
             
        AssignmentManager am = PersistenceHelper.makeAssignmentManager();
        AssignmentSearchCrteria criteria = am.makeAssignmentSearchCrteria();
        criteria.setResourceClass(rehomedFromInterface.getClass());
        criteria.setResource(rehomedFromInterface);
        List<AssignmentState> assignmentStatesList = new ArrayList<AssignmentState>();
        assignmentStatesList.add(AssignmentState.ASSIGNED);
        criteria.setAssignmentStates(assignmentStatesList);
        // Only ASSIGNED assignments are considered. The loop keeps the virtual termination in
        // virtualAssignment and the last non-virtual one in fromInterfaceAssignment. For example,
        // with one virtual and two ordinary assignments, fromInterfaceAssignment ends as the
        // second ordinary one.
        Collection<Assignment> assignmentList = am.findAssignment(criteria);
        boolean otherSideUnterminated = false;
        
        // Separate the virtual termination assignment from the other assignment of the interface
                
        if (!Utils.isEmpty(assignmentList)) {
            for (Assignment assignment: assignmentList) {
                 if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint && 
                   ((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getIsVirtualTermination()) {
                     virtualAssignment = (DeviceInterfaceAssignment) assignment;
                 } else {
                     fromInterfaceAssignment = (DeviceInterfaceAssignment) assignment;
                 }
            }
        }

        if (virtualAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint &&
           !((DeviceInterfaceAssignmentToPipeTerminationPoint)virtualAssignment).getIsVirtualTermination()) {
            return false;
        }


        /* Unassign from old interface and assign to new one */
        ((MultiplexedConnectivityManagerImpl)multiplexedManager).
          unassignDeviceInterface(rehomingConnectivity, rehomedFromInterface, endPointGettingRehomed, true);
        // The unassignment is flushed so that the target interface's current assignment, read
        // below, reflects the removal.
        flushTransaction();
        
        // When the source interface also holds a channel termination, the channel-level redesign
        // below runs. Otherwise the else branch just rewrites the rehomed end of the design and
        // assigns the new interface.
        if (fromInterfaceAssignment != null) {
            PipeTerminationPoint fromChannelPTP = 
              ((DeviceInterfaceAssignmentToPipeTerminationPoint) fromInterfaceAssignment).getPipeTerminationPointConsumer();
        
            // More than one assignment means the virtual termination plus at least one channel
            // termination on the source interface.
            if (fromChannelPTP != null && assignmentList.size() > 1) {
                //Get the channel pipe assigned to other end
                toInterfaceAssignment = rehomedToInterface.getCurrentAssignment();
                
                boolean isToAssignmentVirtual = false;
                if (toInterfaceAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                    isToAssignmentVirtual = 
                      ((DeviceInterfaceAssignmentToPipeTerminationPoint)toInterfaceAssignment).
                        getIsVirtualTermination();
                }

                Pipe fromChannel = ConnectivityUtils.getPipe(fromChannelPTP);

                PipeTerminationPoint toChannelPTP   = null;
                Pipe toChannel                      = null;
                if (toInterfaceAssignment != null) {
                    toChannelPTP =
                      ((DeviceInterfaceAssignmentToPipeTerminationPoint) toInterfaceAssignment).getPipeTerminationPointConsumer();
                    toChannel = ConnectivityUtils.getPipe(toChannelPTP);
                }

                // A sub-interface cannot be a rehome target unless it already terminates a
                // channel. Media interfaces are accepted without a channel.
                if (toChannel == null && ! areWeRehomingToMediaInterface) {
                    log.validationException(
                      "connectivity.cannotrehometosubinterfacewithoutchannel", new IllegalArgumentException());
                }

                DeviceInterface otherEndDIForToChannel = null;
                ConnectivityEndpoint otherEndPoint = ConnectivityEndpoint.A_ENDPOINT;
                if (toChannel != null) {
                    // The far end of the target channel is found by elimination. Start from index
                    // 0, and if that is the target's own termination point, switch to index 1 and
                    // Z_ENDPOINT. For example, target PTP at index 0 gives the other end at index
                    // 1, Z side.
                    PipeTerminationPoint otherEndofToChannel = toChannel.
                            getPipeTerminationPoints().get(0).getPipeTerminationPoint();

                    ConnectivityEndpoint otherEndPointOfToChannel = ConnectivityEndpoint.A_ENDPOINT;
                    if (otherEndofToChannel.equals(toChannelPTP)) {
                        otherEndofToChannel = toChannel.
                                getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                        otherEndPointOfToChannel = ConnectivityEndpoint.Z_ENDPOINT;
                    }

                    otherEndDIForToChannel =
                             getDeviceInterfaceForConnectivity((Connectivity)toChannel, otherEndPointOfToChannel);

                    // The far end counts as unterminated when no interface serves the far end of
                    // the target channel.
                    otherSideUnterminated = otherEndDIForToChannel == null;

                    PipeManager pipeMgr = PersistenceHelper.makePipeManager();
                    List<TrailPath> paths = rehomingConnectivity.getTrailPaths();

                    // Only the first trail path is read, so the connectivity must have at least
                    // one path. The count of enabling pipes decides whether the far end is also
                    // unassigned.
                    List<Pipe> enabledPipes = 
                            pipeMgr.getEnabledByChildPipes(rehomingConnectivity, paths.get(0));
                    
                    /*
                     * If there is only one channel providing the connectivity which was
                     * virutal termintated
                     */
                    if (enabledPipes.size() == 1 && isToAssignmentVirtual) {
                        DeviceInterface otherSideDI = null;
                    
                        PipeTerminationPoint otherEndOfConnectivity = rehomingConnectivity.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                    
                        if (sourcePTP.equals(otherEndOfConnectivity)) {
                            otherEndOfConnectivity = rehomingConnectivity.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                            otherSideDI = getDeviceInterfaceForConnectivity(rehomingConnectivity,
                              ConnectivityEndpoint.Z_ENDPOINT);
                            otherEndPoint = ConnectivityEndpoint.Z_ENDPOINT;
                        } else {
                            otherSideDI = getDeviceInterfaceForConnectivity(rehomingConnectivity,
                              ConnectivityEndpoint.A_ENDPOINT);
                        }

                        if (! areWeRehomingToMediaInterface) {
                            ((MultiplexedConnectivityManagerImpl)multiplexedManager).
                                unassignDeviceInterface(rehomingConnectivity, otherSideDI, otherEndPoint, true);
                            otherSideUnterminated = true;
                        } 
                    }
                    
                    // Grooming moves the connectivity from the single source channel to the single
                    // target channel. It is requested only for sub-interface targets and only when
                    // the caller asks for it.
                    if (! areWeRehomingToMediaInterface && processGroom) {
	                    //Call Groom if valid channels exists          
	                    GroomProcessor grooomProcessor = new GroomProcessor();
	                    List<Pipe> sourceChannels = new ArrayList<Pipe>();
	                    sourceChannels.add(fromChannel);
	
	                    List<Pipe> targetChannels = new ArrayList<Pipe>();
	                    targetChannels.add(toChannel);
	
	                    grooomProcessor.processGroom(rehomingConnectivity, sourceChannels, targetChannels);
                    }
                }
                
                // move channel from old DI to new DI
                ((MultiplexedConnectivityManagerImpl)multiplexedManager).
                    assignDeviceInterface(rehomingConnectivity, rehomedToInterface, endPointGettingRehomed, true);
                
                // The far end is reassigned only when it was unassigned above and the target
                // channel's far end has an interface. When that interface is null, the far end
                // stays unterminated.
                if (otherSideUnterminated && ! areWeRehomingToMediaInterface && otherEndDIForToChannel != null) {
                    ((MultiplexedConnectivityManagerImpl)multiplexedManager).
                        assignDeviceInterface(rehomingConnectivity, otherEndDIForToChannel, otherEndPoint, true);
                }
                
                //If media interface is rehomed, then delete the tdm facility item
                //from the Connectivity path
                
                if (areWeRehomingToMediaInterface) {
                    ConnectivityManager connManager = PersistenceHelper.makeConnectivityManager();
                    List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(designVersion);
                    for (PipeConfigurationItem transportItem : transportItems) {
                    	List<PipeConfigurationItem> allItems = PipeHelper.getChildConfigItems(transportItem);
                    	List<PipeConfigurationItem> items = PipeHelper.filterUnassignedItems(allItems);
                        PipeConfigurationItem impactedItem = null;
                        if (endPointGettingRehomed == ConnectivityEndpoint.A_ENDPOINT) {
                            for (int i = 0; i < items.size(); i++) {
                                impactedItem = items.get(i);
                                if (impactedItem.getDesignSegmentPipe() != null && impactedItem.getDesignSegmentPipe() instanceof TDMFacility) {
                                    break;
                                }
                            }    
                        } else {
                            for (int i = items.size()-1; i>=0; i--) {
                                impactedItem = items.get(i);
                                if (impactedItem.getDesignSegmentPipe() != null && impactedItem.getDesignSegmentPipe() instanceof TDMFacility) {
                                    break;
                                }
                            }        
                        }
                        
                        if (impactedItem != null && impactedItem.getDesignSegmentPipe() instanceof TDMFacility) {
                            List<PipeConfigurationItem> segmentItems = new ArrayList<PipeConfigurationItem>();
                            segmentItems.add(impactedItem);
                            connManager.deleteSegmentsFromConnectivityPath(rehomingConnectivity, transportItem, segmentItems);    
                        }
                        // The transport item and connectivity are re-connected after each
                        // deletion, so the next transport iteration works on current instances.
                        transportItem = (PipeConfigurationItem) transportItem.connect();
                        rehomingConnectivity = (Connectivity) rehomingConnectivity.connect();
                    }
                }
            }
        } else {
            //Assign to the new interface directly without assigning to channel
            //or updating another attributes of config Items
            
            //But before assignment get the same from last Design version and set it to rehomed to interface
            List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(designVersion);
            // The rehomed end is patched on the second unassigned item for A and the
            // second-to-last for Z. For example, five items give index 1 or index 3. The first
            // child of that item is taken as the channel item and gets the new interface, device,
            // location and entity code.
            if (!Utils.isEmpty(transportItems)) {
                for (PipeConfigurationItem transportItem : transportItems) {
                    List<PipeConfigurationItem> allItems = PipeHelper.getChildConfigItems(transportItem);
                    List<PipeConfigurationItem> items = PipeHelper.filterUnassignedItems(allItems);
                    
                    PipeConfigurationItem impactedItem = null;
                    if (!Utils.isEmpty(items)) {
                        if (ConnectivityEndpoint.A_ENDPOINT == endPointGettingRehomed) {
                            impactedItem = items.get(1);
                            if (impactedItem.getChildConfigItems().size() > 0) {
                              PipeConfigurationItem channelItem = impactedItem.getChildConfigItems().get(0);
                              impactedItem.setALogicalDevice(rehomedToInterface.getParentLogicalDevice());
                              impactedItem.setAGeographicLocation(rehomedToInterface.getParentLogicalDevice().getPropertyLocation());
                              impactedItem.setANetworkEntityCode(rehomedToInterface.getParentLogicalDevice().getNetworkEntityCode());
                              
                              channelItem.setADeviceInterface(rehomedToInterface);
                              
                              channelItem = (PipeConfigurationItem) channelItem.connect();
                              
                              channelItem.setADeviceInterface(rehomedToInterface);
                              channelItem.setALogicalDevice(rehomedToInterface.getParentLogicalDevice());
                              channelItem.setAGeographicLocation(rehomedToInterface.getParentLogicalDevice().getPropertyLocation());
                              channelItem.setATerminationDisplay(rehomedToInterface.getId());
                              channelItem.setANetworkEntityCode(rehomedToInterface.getParentLogicalDevice().getNetworkEntityCode());
                            }
                        } else if (ConnectivityEndpoint.Z_ENDPOINT == endPointGettingRehomed) {
                            impactedItem = items.get(items.size()-2);
                            if (impactedItem.getChildConfigItems().size() > 0) {
                              PipeConfigurationItem channelItem = impactedItem.getChildConfigItems().get(0);
                              impactedItem.setZLogicalDevice(rehomedToInterface.getParentLogicalDevice());
                              impactedItem.setZNetworkEntityCode(rehomedToInterface.getParentLogicalDevice().getNetworkEntityCode());
                              impactedItem.setZGeographicLocation(rehomedToInterface.getParentLogicalDevice().getPropertyLocation());
                                
                              channelItem.setZDeviceInterface(rehomedToInterface);
                                
                              channelItem = (PipeConfigurationItem) channelItem.connect();
                              
                              channelItem.setZDeviceInterface(rehomedToInterface);
                              channelItem.setZLogicalDevice(rehomedToInterface.getParentLogicalDevice());
                              channelItem.setZGeographicLocation(rehomedToInterface.getParentLogicalDevice().getPropertyLocation());
                              channelItem.setZTerminationDisplay(rehomedToInterface.getId());
                              channelItem.setZNetworkEntityCode(rehomedToInterface.getParentLogicalDevice().getNetworkEntityCode());
                            }
                        }
                    }
                }    
            }
            
            ((MultiplexedConnectivityManagerImpl)multiplexedManager).
                assignDeviceInterface(rehomingConnectivity, rehomedToInterface, endPointGettingRehomed, true);
            // Flushes the patched items together with the new assignment, so callers reading the
            // design afterwards see both.
            flushTransaction();
        }

        if (debugEnabled)
            log.debug("", new Object[] 
            {"Exiting RehomeProcessor.redesignRehomedVirtualTerminatedConnectivity()"});        
        
        return otherSideUnterminated;
    }
    
    /**
     * Moves the assignment from fromDI to toDI first, then inspects each transport item's first or
     * last unassigned child, depending on the end. Interconnection removal is tried only when that
     * item refers to a PipeAssignmentToPipe, and gap handling runs only when no interconnection
     * was removed.
     */
    private boolean redesignRehomedConnectivity(Pipe trailPipe, DeviceInterface fromDI, DeviceInterface toDI,  
      PipeConfigurationVersion latestVersion, final ConnectivityEndpoint endpoint)  
        throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] 
              {"Entered RehomeProcessor.redesignRehomedConnectivity(). Redesigning connectivity"+(((Connectivity)trailPipe).getConnectivityIdentifier())});
        
        //Use existing De-assign method
        ((MultiplexedConnectivityManagerImpl)multiplexedManager).unassignDeviceInterface((Connectivity)trailPipe,
          fromDI, endpoint, true);
        
        flushTransaction();
        // toDI is re-connected after the flush, so the assignment uses an instance attached to the
        // current transaction.
        toDI = (DeviceInterface) toDI.connect();
        ((MultiplexedConnectivityManagerImpl)multiplexedManager).assignDeviceInterface((Connectivity)trailPipe, toDI, endpoint, true);
        
        //Need to update the design now.
        List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(latestVersion);
        boolean isOtherSideTerminationPointRelatedToPipe = false;
        
        //Retrieve the items now.
        if (!Utils.isEmpty(transportItems)) {
            for (PipeConfigurationItem transportItem : transportItems) {
            	List<PipeConfigurationItem> allItems = PipeHelper.getChildConfigItems(transportItem);
            	List<PipeConfigurationItem> items = PipeHelper.filterUnassignedItems(allItems);
                
                PipeConfigurationItem impactedItem = null;
                if (!Utils.isEmpty(items)) {
                    // A uses the first unassigned child and Z the last. A null endpoint or an
                    // empty list skips the transport item entirely.
                    if (ConnectivityEndpoint.A_ENDPOINT == endpoint) {
                        impactedItem = items.get(0);
                    } else if (ConnectivityEndpoint.Z_ENDPOINT == endpoint) {
                        impactedItem = items.get(items.size() - 1);
                    } else {
                        continue;
                    }
                } else {
                    continue;
                }
                
                
                //Only if the impacted circuit design links to interconnection, the connectivity management kicks in.
                Persistent entityReferedByImpactedItem = impactedItem.getToEntity();
                
                if (debugEnabled)
                    log.debug("", new Object[] 
                      {"Impacted item in the bearer design is "+entityReferedByImpactedItem.getOid()});
                
                //Handle interc connection updates now.
                //Check if the impacted segment is AssignmentToPipe, then only go ahead 
                if(entityReferedByImpactedItem instanceof PipeAssignmentToPipe) {
                    boolean isInterconnectionChangeRequired =         
                      handleInterconnectionUpdates(trailPipe, fromDI, toDI, latestVersion, transportItem, impactedItem, endpoint);
                    
                    if(!isInterconnectionChangeRequired) {
                        //Handle Gap updates now.
                        handleGapUpdates(trailPipe, fromDI, toDI, latestVersion, transportItem, impactedItem, endpoint);
                    }
                }
            }
        }
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Exiting RehomeProcessor.redesignRehomedConnectivity(). Redesigning connectivity"+(((Connectivity)trailPipe).getConnectivityIdentifier())});
        
        return isOtherSideTerminationPointRelatedToPipe;
    }
    
    /**
     * Acts only when the item's design segment is an InterConnection with a resolvable pipe. It
     * then removes that interconnection from the transport item and flushes. Returning true tells
     * the caller to skip gap handling.
     */
    private boolean handleInterconnectionUpdates(Pipe trailPipe, DeviceInterface fromDI, DeviceInterface toDI,
      PipeConfigurationVersion latestVersion, PipeConfigurationItem transportItem, PipeConfigurationItem impactedItem, 
      final ConnectivityEndpoint impactedEndPoint) 
        throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Entered RehomeProcessor.handleInterconnectionUpdates()"});
        
        //Find out the Pipe referenced
        if (impactedItem.getDesignSegmentPipe() instanceof InterConnection) {
            Pipe associatedPipe = getPipeAssociatedToThisItem(impactedItem);
            if (associatedPipe == null) {
                return false;
            }
            //Remove the Interconnection Link
            Iterator<DeviceInterface> diIterator = ((InterConnection) associatedPipe).getDeviceInterfaces().iterator();
            DeviceInterface otherSideDIForInterconn = diIterator.next();
            if (otherSideDIForInterconn.equals(fromDI)) {
                otherSideDIForInterconn = diIterator.next();
            }
            
            ((ConnectivityManagerImpl) connManager).removeInterConnection((Connectivity) trailPipe, 
              transportItem, impactedItem);
            transportItem = (PipeConfigurationItem) transportItem.connect();
            multiplexedManager.flushTransaction();
            return true;
        }
        return false;
    }
    
    /**
     * Placeholder for Gap updates during Rehome; currently makes no changes.
     */
    private boolean handleGapUpdates(Pipe trailPipe, DeviceInterface fromDI, DeviceInterface toDI,
      PipeConfigurationVersion latestVersion, PipeConfigurationItem transportItem, PipeConfigurationItem impactedItem,
        final ConnectivityEndpoint rehomedEndPoint) {
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Entered RehomeProcessor.handleGapUpdates()"});
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Exiting RehomeProcessor.handleGapUpdates()"});
        
        return false;
    }
    
    /**
     * processRehoming will invoke this method to redesign all the riders of rehomed connectivity.
     * 
     * @param sourcePtp the rehomed end point of the connectivity
     */
    @SuppressWarnings("unchecked")
    public void redesignAffectedRiders(final Pipe connectivityGettingRehomed, final PipeTerminationPoint sourcePtp, 
       final DeviceInterface newDI, final String typeOfRiders, final GroomRehomeResponse response,
         final boolean isThisCallForOtherSideDI)
            throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Entered RehomeProcessor.redesignAffectedRiders"});
        
        // Riders come from the channels the connectivity provides, grouped by the five type keys.
        // An empty map means there is nothing to redesign.
        Map<String, List<PipeAssignment>> ridersMap = getImpactedRiders(connectivityGettingRehomed);
        
        //If no riders found skip the rest
        if (ridersMap == null || ridersMap.isEmpty()) {
            return;
        }
        
        Set<String> keysToBeProcessed = new HashSet();
        
        if (typeOfRiders != null) {
            keysToBeProcessed.add(typeOfRiders);
        }
        
        // An explicit typeOfRiders limits the run to that one key. Otherwise the rehomed end takes
        // completed connectivities, completed pipes and non-versioned pipes. The far end takes
        // in-progress connectivities, in-progress pipes and non-versioned pipes.
        if (ridersMap != null && !ridersMap.isEmpty() && keysToBeProcessed.isEmpty()) {
            if (isThisCallForOtherSideDI) {
                keysToBeProcessed.add(RehomeProcessor.INPROGRESS_VERSIONED_CONNECTIVITY);
                keysToBeProcessed.add(RehomeProcessor.INPROGRESS_VERSIONED_PIPE);
                keysToBeProcessed.add(RehomeProcessor.NON_VERSIONED_PIPE);
            } else {
                keysToBeProcessed.add(RehomeProcessor.COMPLETED_VERSIONED_PIPE);
                keysToBeProcessed.add(RehomeProcessor.COMPLETED_VERSIONED_CONNECTIVITY);
                keysToBeProcessed.add(RehomeProcessor.NON_VERSIONED_PIPE);    
            }
        }
        
        // New rider versions are forced only for the rehomed end. Far-end riders are edited in
        // whatever latest version they already have.
        boolean newVersionRequired = (!isThisCallForOtherSideDI) ? true : false;

        for (String riderType : keysToBeProcessed) {
            List<PipeAssignment> ridersAssignmentList = ridersMap.get(riderType);
            // Completed types always go through version-aware redesign. In-progress types do so
            // only for the far end. For example, typeOfRiders=INPROGRESS_VERSIONED_PIPE with
            // isThisCallForOtherSideDI=false matches neither branch, so no rider is redesigned.
            if (COMPLETED_VERSIONED_CONNECTIVITY.equals(riderType) ||
             COMPLETED_VERSIONED_PIPE.equals(riderType) ||
              (isThisCallForOtherSideDI && (INPROGRESS_VERSIONED_CONNECTIVITY.equals(riderType) || 
              INPROGRESS_VERSIONED_PIPE.equals(riderType)))) {
                redesignCompletedConnectivityOrPipeRiders(ridersAssignmentList, newDI, sourcePtp, response, null, newVersionRequired);
            }
            
            if (NON_VERSIONED_PIPE.equals(riderType)) {
                // Non-versioned pipe riders are resized directly from their enabling pipes and
                // reported without a new version.
                for (PipeAssignment assignment:ridersAssignmentList) {
                    final Pipe trailPipe = (Pipe) assignment.getConsumer();
                    redesignRiderPipe(trailPipe, response, false);
                }
            } 
        }
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Exiting RehomeProcessor.redesignAffectedRiders"});
        
    }
    
    /**
     * Runs in two phases: versions for all riders are opened and flushed first, then each rider is
     * redesigned against its latest version. A null virtualRiderOutputQueue makes riders that need
     * their own rehome be rehomed immediately. A non-null queue collects them for the caller
     * instead.
     */
    public void redesignCompletedConnectivityOrPipeRiders(final List<PipeAssignment> pipeAssignments,
      final DeviceInterface newDI, final PipeTerminationPoint rehomedConnectivityPTP, final GroomRehomeResponse response, 
        Queue virtualRiderOutputQueue, boolean newVersionRequired)
            throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Entered RehomeProcessor.redesignCompletedConnectivityRiders"});
        
        //First create the new design version for all the riders now, if required
        Map<PipeAssignment, Boolean> assignmentMap = createNewVersionsForAllRiders(pipeAssignments, newVersionRequired);
                    
        flushTransaction();
        
        for (PipeAssignment assignment : pipeAssignments) {
            Pipe rider = (Pipe) assignment.getConsumer();
            rider = rider.connect();
            // The channel in the assignment is the channel of the rehomed bearer that carries this
            // rider. It locates the mapped channel termination point during the redesign.
            Pipe channelPipe = assignment.getPipe();
            
            //Always Get the latest Design version of Riders now
            PipeConfigurationVersion riderLatestVersion = GroomRehomeUtils.getLatestDesignVersion(rider);
            //Cancellable should be set to false.
            riderLatestVersion.setIsCancellable(false);
            
            if (rider instanceof Connectivity) {
                //Call this method for circuit
                redesignRiderConnectivity(rehomedConnectivityPTP, newDI, (Connectivity)rider, channelPipe, 
                  riderLatestVersion, response, virtualRiderOutputQueue, assignmentMap.get(assignment) == null ? 
                    Boolean.valueOf(false) : Boolean.valueOf(true));
            } else if (rider instanceof Pipe) {
                //Call this method for resizing pipe
                final Pipe trailPipe = (Pipe) assignment.getConsumer();
                redesignRiderPipe(trailPipe, response, assignmentMap.get(assignment) == null ? 
                  false : true);
            }
        }
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Exiting RehomeProcessor.redesignCompletedConnectivityRiders"});
    }
    
    /**
     * Runs inside the rider's latest version context, which the finally block always clears. For
     * each facility item in the rider design that refers to the rehomed bearer, it either rehomes
     * the rider itself or repoints the facility, channel and neighbouring items to the new channel
     * interface. The rider's entry is then added to the response.
     */
    private void redesignRiderConnectivity(PipeTerminationPoint rehomedConnectivityPTP, 
      DeviceInterface newDI, Connectivity rider, Pipe enablingChannelPipe, 
        PipeConfigurationVersion riderLatestVersion, GroomRehomeResponse response,
          Queue virtualRiderOutputQueue, Boolean isNewVersionCreated) 
            throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Entered RehomeProcessor.redesignRiderConnectivity"});
        
        try {
        //First fetch the RiderConnectivity provided by the connectivity getting rehomed
        
            ConnectivityUtils.switchContext(riderLatestVersion);
            newDI = (DeviceInterface) newDI.connect();
            
            final ImpactedConnectivity impactedConnectivity = new ImpactedConnectivity();
            impactedConnectivity.setNewDesignVersionCreated(isNewVersionCreated);
            impactedConnectivity.setConnectivity(rider);
            impactedConnectivity.setDesignContext(riderLatestVersion);
            
            enablingChannelPipe = enablingChannelPipe.connect();
            
            if (rider instanceof Connectivity) {
                // The channel end mapped to the moved bearer end. Its pending assignment supplies
                // the channel's new interface.
                final PipeTerminationPoint impactedChannelPTP =
                    findMappedChannelTerminationPoint(enablingChannelPipe, rehomedConnectivityPTP);
                
                // Expects at least one PENDING_ASSIGN assignment on the channel end. The first
                // one, if it terminates an interface, gives newDIForChannel.
                List<Assignment> assignmentList = ConnectivityUtils.getEndPointAssignments(impactedChannelPTP, 
                  AssignmentState.PENDING_ASSIGN);
                Assignment channelPTPAssignment = assignmentList.iterator().next();
                DeviceInterface newDIForChannel = null;
                
                if (channelPTPAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                    newDIForChannel = 
                        ((DeviceInterfaceAssignmentToPipeTerminationPoint)
                            channelPTPAssignment).getResource();
                }
                
                //From Channel, find out the interface terminating the other Channel end.
                
                DeviceInterface enablingChannelOtherEndDI = null;
                
                final PipeTerminationPoint aSideOfEnablingChannel = 
                    enablingChannelPipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                
                final PipeTerminationPoint zSideOfEnablingChannel = 
                    enablingChannelPipe.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                
                // The channel end that was not moved. Its first ASSIGNED or PENDING_ASSIGN
                // interface assignment gives enablingChannelOtherEndDI, which marks interfaces
                // that must not be treated as the rider's source.
                final PipeTerminationPoint otherEndPTPOfChannel = aSideOfEnablingChannel.equals(impactedChannelPTP) ?
                  zSideOfEnablingChannel : aSideOfEnablingChannel;
                
                final List<Assignment> otherAssignmentList = ConnectivityUtils.getEndPointAssignments(otherEndPTPOfChannel,
                      AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                
                Assignment otherSideChannelPTPAssignment = null;
                Iterator assignmentItr = otherAssignmentList.iterator();
                
                if (assignmentItr.hasNext()) {
                    otherSideChannelPTPAssignment = otherAssignmentList.iterator().next();
                }
                
                if (otherSideChannelPTPAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                    enablingChannelOtherEndDI = 
                      ((DeviceInterfaceAssignmentToPipeTerminationPoint)otherSideChannelPTPAssignment).getResource();
                }
                
                rider = (Connectivity) rider.connect();
                // The bearer is read two parent levels above the channel. Facility items are kept
                // only when they point at exactly this pipe.
                final Pipe connectivityGettingRehomed = enablingChannelPipe.getParentPipe().getParentPipe();
                
                final List<PipeConfigurationItem> facilityItems =
                    ((ConnectivityManagerImpl)connManager).findEnablingFacilityItems(riderLatestVersion, connectivityGettingRehomed);
                
                for (PipeConfigurationItem facilityItem: facilityItems) {
                    facilityItem = (PipeConfigurationItem) facilityItem.connect();
                    
                    //Make sure to fetch the Channel PTP only that of rehoming end

                    final Pipe pipeAssociatedToFacility = (Pipe) facilityItem.getToEntity();
                    if (!pipeAssociatedToFacility.equals(connectivityGettingRehomed)) {
                        continue;
                    }
                    
                    PipeConfigurationItem transportItem = facilityItem.getParentConfigItem();
                    transportItem = (PipeConfigurationItem) transportItem.connect();
                    List<PipeConfigurationItem> items = transportItem.getChildConfigItems();
                    // The child list is refreshed before indexOf, so the position is taken from
                    // current data. The position decides whether the facility sits at a path end.
                    items = (List) refresh(items);
                    final int index = items.indexOf(facilityItem);
                    
                    boolean isRiderTerminatedToThisSource   = false;
                    boolean srcDIVirtuallyTerminated        = false;
                    DeviceInterface riderSourceInterface    = null;
                    
                    // Only a lone, first or last facility item can be where the rider itself
                    // terminates. For example, with four items, indexes 0 and 3 qualify and index
                    // 1 goes straight to neighbour patching.
                    if ((items.size() == 1) || (index == 0) || ((index == (items.size() -1)))) {
                        
                        //Check whether this connectivity is terminated to same DI or not.
                        PipeConfigurationItem channelItem = facilityItem.getChildConfigItems().get(0);
                        channelItem = (PipeConfigurationItem) channelItem.connect();
                        DeviceInterface aDIInConfigItem = channelItem.getADeviceInterface();
                        DeviceInterface zDIInConfigItem = channelItem.getZDeviceInterface();
                        
                        //Consider Termination Point of the channel pipe terminated to the first last interface
                       riderSourceInterface = aDIInConfigItem;
                        if (aDIInConfigItem.equals(newDIForChannel) || 
                         aDIInConfigItem.equals(enablingChannelOtherEndDI)) {
                            riderSourceInterface = zDIInConfigItem;
                        }
                        
                        // Any ASSIGNED virtual assignment on the source interface marks it as
                        // virtually terminated. That choice decides between immediate rehoming
                        // here and interconnection removal further down.
                        final List<Assignment> diVirtualAssignments = ConnectivityUtils.getVirtualAssignments(riderSourceInterface,
                          AssignmentState.ASSIGNED);
                        
                        if (!Utils.isEmpty(diVirtualAssignments)) {
                            srcDIVirtuallyTerminated = true;
                        }
                        
                        //if virtualRiderOutputQueue is not passed and the source interface is virtually terminated,
                        //rehome the rider right away
                        if (virtualRiderOutputQueue == null && srcDIVirtuallyTerminated) {
                            processRehoming(rider, riderSourceInterface, newDIForChannel, 
                              response, true, true, true);
                        } else {
                            // Checks whether the rider is terminated on the source interface,
                            // trying the A end's first ASSIGNED assignment, then the Z end's.
                            final PipeTerminationPoint aPTP = rider.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                            final PipeTerminationPoint zPTP = rider.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                            
                            ConnectivityEndpoint impactedEnd = ConnectivityEndpoint.A_ENDPOINT;
                            
                            assignmentList = 
                              ConnectivityUtils.getEndPointAssignments(aPTP, AssignmentState.ASSIGNED);
                            if (!Utils.isEmpty(assignmentList)) {
                                channelPTPAssignment = assignmentList.iterator().next();
                            }
                            
                            if (channelPTPAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                                final DeviceInterface terminatedDI = 
                                  ((DeviceInterfaceAssignmentToPipeTerminationPoint) 
                                    channelPTPAssignment).getResource();
                                
                                if (riderSourceInterface.equals(terminatedDI)) {
                                    isRiderTerminatedToThisSource = true;
                                }
                            }        
                            
                            if (!isRiderTerminatedToThisSource) {
                                assignmentList = 
                                  ConnectivityUtils.getEndPointAssignments(zPTP, AssignmentState.ASSIGNED);
                                if (!Utils.isEmpty(assignmentList)) {
                                    channelPTPAssignment = assignmentList.iterator().next();
                                }
                                
                                if (channelPTPAssignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
                                    final DeviceInterface terminatedDI = 
                                      ((DeviceInterfaceAssignmentToPipeTerminationPoint) 
                                        channelPTPAssignment).getResource();
                                    if (riderSourceInterface.equals(terminatedDI)) {
                                        isRiderTerminatedToThisSource = true;
                                        impactedEnd = ConnectivityEndpoint.Z_ENDPOINT;
                                    }
                                }
                            }

                            // The map holds the rider and a two-element list: the source interface
                            // first, the new channel interface second.
                            if (isRiderTerminatedToThisSource) {
                               Map<Pipe, List<DeviceInterface>> riderDIMap = new HashMap<Pipe, List<DeviceInterface>>();
                               List<DeviceInterface> diList = new ArrayList<DeviceInterface>();
                               diList.add(riderSourceInterface);
                               diList.add(newDIForChannel);
                               riderDIMap.put(rider, diList);
                               if (virtualRiderOutputQueue == null) {
                                   processRehoming(rider, riderSourceInterface, newDIForChannel,
                                     response, true, true, true);
                               } else {
                                   virtualRiderOutputQueue.add(riderDIMap);
                               }
                               flushTransaction();
                               // Returning here ends the redesign of this rider. Later facility
                               // items are not visited, and no ImpactedConnectivity is added for
                               // the rider here. When a queue is given, the queued map of rider to
                               // [source interface, new channel interface] is left for the caller
                               // to rehome; otherwise the rider is rehomed at once. The finally
                               // block still clears the design context.
                               return;
                            }
                        }
                    }
                    
                    // Reached when the facility is not at a path end, or the rider does not
                    // terminate on the source. The item next to the facility is chosen by default.
                    // The previous item replaces it when it is an interconnection that touches
                    // neither channel interface, or a gap that ends at the impacted channel point.
                    if (!isRiderTerminatedToThisSource) {
                        
                        
                        //Only first item, last item or orphan item handling here         
                        Pipe gapOrInterconnectionNext = null;
                        Pipe gapOrInterconnectionPrev = null;
                        
                        int indexOfImpactedItem = index;
                        
                        PipeConfigurationItem previousItem    = null;
                        PipeConfigurationItem nextItem = null;
                        if ((index - 1) >= 0) {
                            previousItem = items.get(index - 1);
                        }
                        
                        
                        if ((index + 1) < items.size()) {
                            nextItem = items.get(index + 1);
                        }
        
                        // For each neighbour, the segment pipe is taken from its first child when
                        // it has children, otherwise from the item itself.
                        if (nextItem != null) {
                            if (!Utils.isEmpty(nextItem.getChildConfigItems())) {
                                gapOrInterconnectionNext = 
                                  (nextItem.getChildConfigItems().iterator().next()).getDesignSegmentPipe();
                            } else {
                                gapOrInterconnectionNext = nextItem.getDesignSegmentPipe();
                            }
                        }
        
                        if (previousItem != null) {            
                            if (!Utils.isEmpty(previousItem.getChildConfigItems())) {
                                gapOrInterconnectionPrev =
                                    (previousItem.getChildConfigItems().iterator().next()).getDesignSegmentPipe();
                            } else {
                                gapOrInterconnectionPrev = previousItem.getDesignSegmentPipe();
                            }
                        }
                        
                        Pipe impactedPipeEntity            = gapOrInterconnectionNext;
                        PipeConfigurationItem impactedItem = nextItem;
                        
                        indexOfImpactedItem = indexOfImpactedItem + 1;
        
                        //If previous pipe is interconnection, then the interface(Other end) should be same as that of rehomed channel interface
                        if (gapOrInterconnectionPrev instanceof InterConnection) {

                            Set<DeviceInterface> interConnDIs = ((InterConnection) gapOrInterconnectionPrev).getDeviceInterfaces();
                            if (!interConnDIs.contains(newDIForChannel) && !interConnDIs.contains(enablingChannelOtherEndDI)) {
                                impactedPipeEntity      = gapOrInterconnectionPrev;
                                impactedItem            = previousItem;
                                indexOfImpactedItem     = indexOfImpactedItem - 2;
                            }
                        } else if (gapOrInterconnectionPrev instanceof ConnectivityGap) {
                            
                            //If previous pipe is GAP, the impacted Channel termination point is on its A or Z side
                            final PipeTerminationPoint gapA = ((ConnectivityGap) 
                              gapOrInterconnectionPrev).getPipeTerminationPoints().get(0).getPipeTerminationPoint();
        
                            final PipeTerminationPoint gapZ = ((ConnectivityGap) 
                                    gapOrInterconnectionPrev).getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                            
                            if (gapA.equals(impactedChannelPTP) || gapZ.equals(impactedChannelPTP)) {
                                impactedPipeEntity      = gapOrInterconnectionPrev;
                                impactedItem            = previousItem;
                                indexOfImpactedItem     = indexOfImpactedItem - 2;
                            }
                        }
                        
        
                        if (impactedItem != null) {    
                            
                            boolean isImpactedItemGap = false;
                            
                            // A gap neighbour gets the new channel interface on the side facing
                            // the facility: its A side when it follows the facility, its Z side
                            // when it precedes it. The change is flushed before the gap is
                            // resolved.
                            if (impactedPipeEntity instanceof ConnectivityGap) {
                                impactedItem = (PipeConfigurationItem) impactedItem.connect();
                                if (impactedItem.equals(nextItem)) {
                                    impactedItem.setADeviceInterface(newDIForChannel);
                                    impactedItem.setATerminationDisplay(newDIForChannel.getId());
                                    impactedItem.setALogicalDevice(newDIForChannel.getParentLogicalDevice());
                                    impactedItem.setANetworkEntityCode(newDIForChannel.getParentLogicalDevice().getNetworkEntityCode());
                                    impactedItem.setAGeographicLocation(newDIForChannel.getParentLogicalDevice().getPropertyLocation());
                                } else {
                                    impactedItem.setZDeviceInterface(newDIForChannel);
                                    impactedItem.setZTerminationDisplay(newDIForChannel.getId());
                                    impactedItem.setZLogicalDevice(newDIForChannel.getParentLogicalDevice());
                                    impactedItem.setZNetworkEntityCode(newDIForChannel.getParentLogicalDevice().getNetworkEntityCode());
                                    impactedItem.setZGeographicLocation(newDIForChannel.getParentLogicalDevice().getPropertyLocation());  
                                }
                                flushTransaction();
                                
                                //Gap item needs to be resolved now
                                isImpactedItemGap = true;
                            }
                            
                            //Get the first channel item now
                            PipeConfigurationItem channelItem = facilityItem.getChildConfigItems().get(0);
                            channelItem = (PipeConfigurationItem) channelItem.connect();
                            
                            newDIForChannel = (DeviceInterface) newDIForChannel.connect();
                            
                            // The facility's display is set to the bearer's identifier. Its
                            // interface fields take newDI, while the channel item takes
                            // newDIForChannel.
                            facilityItem.setDesignSegmentDisplay(((Connectivity)connectivityGettingRehomed).getConnectivityIdentifier());
                            
                            // When the next item is affected, the facility's Z side is the one
                            // facing the change. Otherwise its A side is.
                            if (impactedItem == nextItem) {
                                //Update the facility now.
                                facilityItem.setZDeviceInterface(newDI);
                                facilityItem.setZTerminationDisplay(newDI.getId());
                                facilityItem.setZLogicalDevice(newDI.getParentLogicalDevice());
                                facilityItem.setZGeographicLocation(newDI.getParentLogicalDevice().getPropertyLocation());
                                facilityItem.setZNetworkEntityCode(newDI.getParentLogicalDevice().getNetworkEntityCode());            
                                
                                //Update the Channel item now.
                                channelItem = (PipeConfigurationItem) channelItem.connect();
                                channelItem.setZDeviceInterface(newDIForChannel);
                                channelItem.setZLogicalDevice(newDIForChannel.getParentLogicalDevice());
                                channelItem.setZGeographicLocation(newDIForChannel.getParentLogicalDevice().getPropertyLocation());
                                channelItem.setZTerminationDisplay(newDIForChannel.getId());
                                channelItem.setZNetworkEntityCode(newDIForChannel.getParentLogicalDevice().getNetworkEntityCode());
                            } else {
                                //Update the facility now.
                                facilityItem.setADeviceInterface(newDI);
                                facilityItem.setATerminationDisplay(newDI.getId());
                                facilityItem.setALogicalDevice(newDI.getParentLogicalDevice());
                                facilityItem.setANetworkEntityCode(newDI.getParentLogicalDevice().getNetworkEntityCode());
                                facilityItem.setAGeographicLocation(newDI.getParentLogicalDevice().getPropertyLocation());

                                //Update the Channel item now.
                                channelItem = (PipeConfigurationItem) channelItem.connect();
                                channelItem.setALogicalDevice(newDIForChannel.getParentLogicalDevice());
                                channelItem.setADeviceInterface(newDIForChannel);
                                channelItem.setATerminationDisplay(newDIForChannel.getId());
                                channelItem.setANetworkEntityCode(newDIForChannel.getParentLogicalDevice().getNetworkEntityCode());
                                channelItem.setAGeographicLocation(newDIForChannel.getParentLogicalDevice().getPropertyLocation());
                            }
                            
                            flushTransaction();
                            
                            // A gap neighbour is resolved on its own, and the rider is recorded
                            // and flushed. Returning ends this rider's redesign, so later facility
                            // items are not visited, and the finally block clears the context.
                            if (isImpactedItemGap) {
                                
                                List<PipeConfigurationItem> newGapItems = new ArrayList();
                                newGapItems.add(impactedItem);
                                
                                //Resolve the GapItem now
                                GroomProcessor grooomProcessor = new GroomProcessor();
                                grooomProcessor.resolveGapItems(rider, transportItem, newGapItems, new ConnectivityManagerImpl());
                                
                                //Create a Results Context to display on the UI and add to output.
                                impactedConnectivity.setResultsInGap(
                                  isVersionContainsUnacceptableGap((PipeConfigurationVersion)riderLatestVersion.connect()));
                                
                                response.getImpactedConnectivities().add(impactedConnectivity);
                                flushTransaction();
                                return;
                            }
                            
                            // A virtually terminated source removes the neighbouring
                            // interconnection through the four-argument removeInterConnection.
                            // Otherwise any cross connect under the neighbour is repointed.
                            if (srcDIVirtuallyTerminated) {
                                ((ConnectivityManagerImpl)connManager).removeInterConnection(rider, 
                                  transportItem, impactedItem, true);
                            } else {                            
                                /*
                                 * Need to check if the item has a crossconnect in it,
                                 * in this case we need to reset the DI in the cross connect
                                 */
                                
                                if (!Utils.isEmpty(impactedItem.getChildConfigItems())    &&
                                     (impactedItem.getChildConfigItems().iterator().next()).
                                          getDesignSegmentPipe() instanceof CrossConnect) {
                                    CrossConnect cc = (CrossConnect) (impactedItem.getChildConfigItems().iterator().next()).
                                      getDesignSegmentPipe();
                                    // The cross connect's interface set is rebuilt with the source
                                    // interface swapped for the new channel interface. For
                                    // example, {S, X} becomes {N, X}. The neighbour's first child
                                    // item is updated on its A side when it follows the facility,
                                    // or on its Z side otherwise.
                                    Set<DeviceInterface> dis = cc.getDeviceInterfaces();
                                    Set<DeviceInterface> newDIs = new HashSet<>();
                                    for (DeviceInterface di: dis) {
                                        if (di.equals(riderSourceInterface)) {
                                            newDIs.add(newDIForChannel);
                                        } else {
                                            newDIs.add(di);
                                        }
                                    }
                                    
                                    cc.setDeviceInterfaces(newDIs);
                                    PipeConfigurationItem interConnectionItem = 
                                        impactedItem.getChildConfigItems().iterator().next();
                                    if (impactedItem == nextItem) {
                                        interConnectionItem.setADeviceInterface(newDIForChannel);
                                        interConnectionItem.setATerminationDisplay(newDIForChannel.getId());
                                        interConnectionItem.setALogicalDevice(newDIForChannel.getParentLogicalDevice());
                                        interConnectionItem.setANetworkEntityCode(newDIForChannel.getParentLogicalDevice().getNetworkEntityCode());
                                        interConnectionItem.setAGeographicLocation(newDIForChannel.getParentLogicalDevice().getPropertyLocation());
                                    } else {
                                        interConnectionItem.setZDeviceInterface(newDIForChannel);
                                        interConnectionItem.setZTerminationDisplay(newDIForChannel.getId());
                                        interConnectionItem.setZLogicalDevice(newDIForChannel.getParentLogicalDevice());
                                        interConnectionItem.setZGeographicLocation(newDIForChannel.getParentLogicalDevice().getPropertyLocation());
                                        interConnectionItem.setZNetworkEntityCode(newDIForChannel.getParentLogicalDevice().getNetworkEntityCode());

                                    }
                                }
                                
                                flushTransaction();
                            }
                            
                            
                            //Resolve the Gap items that are pending assignment.
                            transportItem = (PipeConfigurationItem) transportItem.connect();
                            // Gap items are found either directly or through their first child.
                            // Only gaps whose assignment is PENDING_ASSIGN are passed to
                            // resolveGapItems; the assignment is read from the first child when
                            // children exist.
                            List<PipeConfigurationItem> childItems = transportItem.getChildConfigItems();
                            List<PipeConfigurationItem> newGapItems = new ArrayList();
                            List<PipeConfigurationItem> allGapItems = new ArrayList();
                            
                            for (PipeConfigurationItem pcItem : childItems) {
                                if (pcItem.getDesignSegmentPipe() instanceof ConnectivityGap) {
                                    allGapItems.add(pcItem);
                                } else if (!(Utils.isEmpty(pcItem.getChildConfigItems())) &&
                                            pcItem.getChildConfigItems().iterator().next().
                                                getDesignSegmentPipe() instanceof ConnectivityGap ) {
                                    allGapItems.add(pcItem);
                                }
                            }                             
                            
                            for (PipeConfigurationItem gapItem : allGapItems) {
                                Persistent ps = gapItem.getToEntity();
                                if (!(Utils.isEmpty(gapItem.getChildConfigItems()))) {
                                  ps = gapItem.getChildConfigItems().iterator().next().getToEntity(); 
                                }
                                if (ps != null && ps instanceof PipeAssignmentToPipe) {
                                    PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;
                                    if (patp.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                                        newGapItems.add(gapItem);
                                    }
                                }
                            }
                            

                            
                            GroomProcessor grooomProcessor = new GroomProcessor();
                            grooomProcessor.resolveGapItems(rider, transportItem, newGapItems, new ConnectivityManagerImpl());
                            connManager.flushTransaction();
                        }
                        
                        // The rider's version is set as the context again before the next facility
                        // item is processed.
                        ConnectivityUtils.switchContext(riderLatestVersion);
                        connManager.flushTransaction();
                    }
                    
                }
            }
            
            // The context is cleared before the gap check, so the check and the response entry are
            // made outside the rider's design context.
            ConnectivityUtils.switchContext(null);
                
            //Create a Results Context to display on the UI and add to output.
            impactedConnectivity.setResultsInGap(
              isVersionContainsUnacceptableGap((PipeConfigurationVersion)riderLatestVersion.connect()));
            
            response.getImpactedConnectivities().add(impactedConnectivity);
            
            if (debugEnabled)
                log.debug("", new Object[] 
                {"Exiting RehomeProcessor.redesignRiderConnectivity"});
        } finally {
            // The rider's context is cleared even when a ValidationException or an early return
            // leaves the method.
            ConnectivityUtils.switchContext(null);
        }
    }
    
    /**
     * Returns true at the first ConnectivityGap whose isAcceptable flag is false. Transports with
     * a single child are skipped whole, since the loop breaks on the first item. For example, a
     * transport holding only one unacceptable gap yields false. The segment pipe comes from the
     * item or, when the item has none, from its first child.
     */
    public boolean isVersionContainsUnacceptableGap(final PipeConfigurationVersion designVersion) {
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Entered RehomeProcessor.isVersionContainesUnacceptableGap"});
        
        List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(designVersion);
        if (!Utils.isEmpty(transportItems))  {
            for (PipeConfigurationItem transportItem : transportItems) {
                for (PipeConfigurationItem item : transportItem.getChildConfigItems()) {
                    Pipe segmentPipe = item.getDesignSegmentPipe();
                    
                    if (transportItem.getChildConfigItems().size() == 1) {
                        break;
                    }
                    
                    if (segmentPipe == null && !Utils.isEmpty(item.getChildConfigItems()) ) {
                        segmentPipe = item.getChildConfigItems().get(0).getDesignSegmentPipe();
                    }
                    
                    if (segmentPipe instanceof ConnectivityGap) {
                        ConnectivityGap gap = (ConnectivityGap)segmentPipe;
                        if (!gap.getIsAcceptable()) {
                            return true;
                        }
                    }
                }
            }
        }
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Exiting RehomeProcessor.isVersionContainesUnacceptableGap"});
        return false;
    }
    
    /**
     * Returns the channel end that has a MAPPED parent relation to parentEndPoint, checking the A
     * end before the Z end. Null relations and other relation types are ignored. If neither end
     * maps to the given point, the result is null.
     */
    private PipeTerminationPoint findMappedChannelTerminationPoint(Pipe channel, 
      final PipeTerminationPoint parentEndPoint)
        throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Entered RehomeProcessor.findMappedChannelTerminationPoint"});
        
        channel = channel.connect();
        
        final PipeTerminationPoint ptpA = 
            channel.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
        
        final PipeTerminationPoint ptpZ = 
            channel.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
        
        final Set<PipeTPPipeTPRel> tpRelsOnAside = ptpA.getParentPipeTerminationPoints();
        for (PipeTPPipeTPRel tpRel : tpRelsOnAside) {
            if (tpRel == null || tpRel.getRelType() != PipeTPRelType.MAPPED)
                continue;
            PipeTerminationPoint parentTP = tpRel.getParentPipeTerminationPoint();
            if (parentTP.equals(parentEndPoint)) {
                return ptpA;
            }
        }
        
        final Set<PipeTPPipeTPRel> tpRelsOnZside = ptpZ.getParentPipeTerminationPoints();
        for (PipeTPPipeTPRel tpRel : tpRelsOnZside) {
            if (tpRel == null || tpRel.getRelType() != PipeTPRelType.MAPPED)
                continue;
            PipeTerminationPoint parentTP = tpRel.getParentPipeTerminationPoint();
            if (parentTP.equals(parentEndPoint)) {
                return ptpZ;
            }
        }

        if (debugEnabled)
            log.debug("", new Object[] 
            {"Exiting RehomeProcessor.findMappedChannelTerminationPoint"});
        
        return null;
    }
    
    /**
     * Each provided channel whose current assignment is ASSIGNED, PENDING_ASSIGN or
     * PENDING_UNASSIGN yields its consumer. A consumer seen through an earlier channel is not
     * listed again. For example, two channels carrying the same completed rider add only the first
     * assignment.
     */
    public Map<String, List<PipeAssignment>> getImpactedRiders(final Pipe pipe) 
      throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] 
            {"Entered RehomeProcessor.getImpactedRiders"});
        
        PipeManager pipeMgr = PersistenceHelper.makePipeManager();
        Map<String, List<PipeAssignment>> riderTypeAssignmentMap = new HashMap();
        
        List<Pipe> allRiders = new ArrayList();
        
        List<PipeAssignment> completedVersionedConnectivityConsumers = new ArrayList();
        List<PipeAssignment> inProgressVersionedConnectivityConsumers = new ArrayList();
        List<PipeAssignment> nonVersionedPipeConsumers = new ArrayList();
        List<PipeAssignment> completedVersionedPipeConsumers = new ArrayList();
        List<PipeAssignment> inprogressVersionedPipeConsumers = new ArrayList();
        
        //Find all channels provide the input Pipe
        List<Pipe> channelsProvidedByRehomeCon = pipeMgr.getProvideChildPipes(pipe, null);
        
        // Without provided channels the result is an empty map. Otherwise all five keys are
        // present, possibly with empty lists, so callers can call get and iterate without null
        // checks.
        if (Utils.isEmpty(channelsProvidedByRehomeCon)) {
            return Collections.emptyMap();
        }
        
        for (Pipe channelPipe: channelsProvidedByRehomeCon) {
            final PipeAssignment assignment = channelPipe.getCurrentAssignment();
            
            if (assignment != null && 
                   (assignment.getAdminState() == AssignmentState.ASSIGNED || 
                      assignment.getAdminState() == AssignmentState.PENDING_ASSIGN ||
                        assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN)) {
                final Pipe assignedPipeOrConnectivity = (Pipe) assignment.getConsumer();
                
                if (assignedPipeOrConnectivity instanceof Connectivity) {
                    
                    //The pipe is assigned to connectivity get the versioning status of Connectivity
                    final PipeConfigurationVersion latestVersion = 
                        GroomRehomeUtils.getLatestDesignVersion(assignedPipeOrConnectivity);
                    
                    // Connectivity riders are sorted by latest version state. COMPLETED and
                    // CANCELLED count as completed, IN_PROGRESS as in progress, and any other
                    // state is not listed but still counts as seen.
                    if ((latestVersion.getConfigState() == ConfigurationStatus.COMPLETED) ||
                     (latestVersion.getConfigState() == ConfigurationStatus.CANCELLED)) {
                        if (!allRiders.contains(assignedPipeOrConnectivity)) {
                            completedVersionedConnectivityConsumers.add(assignment);
                        }
                    } else if (latestVersion.getConfigState() == ConfigurationStatus.IN_PROGRESS) {
                        if (!allRiders.contains(assignedPipeOrConnectivity)) {
                            inProgressVersionedConnectivityConsumers.add(assignment);
                        }    
                    }
                } else if (assignedPipeOrConnectivity instanceof Pipe) {
                    // For other pipes, only versioned ones are sorted by state. Every state other
                    // than COMPLETED or CANCELLED counts as in progress. Unversioned pipes go to
                    // NON_VERSIONED_PIPE.
                    if (assignedPipeOrConnectivity.getVersioned()) {
                        final PipeConfigurationVersion pcv = 
                          GroomRehomeUtils.getLatestDesignVersion(assignedPipeOrConnectivity);
                        if ((pcv.getConfigState() == ConfigurationStatus.COMPLETED) ||
                         pcv.getConfigState() == ConfigurationStatus.CANCELLED) {
                            if (!allRiders.contains(assignedPipeOrConnectivity)) {
                                completedVersionedPipeConsumers.add(assignment);
                            }
                        } else {
                            if (!allRiders.contains(assignedPipeOrConnectivity)) {
                                inprogressVersionedPipeConsumers.add(assignment);
                            }
                        }
                    } else {
                        if (!allRiders.contains(assignedPipeOrConnectivity)) {
                            nonVersionedPipeConsumers.add(assignment);
                        }
                    }
                }
                allRiders.add(assignedPipeOrConnectivity);
            }
        }
        
        riderTypeAssignmentMap.put(RehomeProcessor.COMPLETED_VERSIONED_CONNECTIVITY, completedVersionedConnectivityConsumers);
        riderTypeAssignmentMap.put(RehomeProcessor.INPROGRESS_VERSIONED_CONNECTIVITY, inProgressVersionedConnectivityConsumers);
        riderTypeAssignmentMap.put(RehomeProcessor.COMPLETED_VERSIONED_PIPE, completedVersionedPipeConsumers);
        riderTypeAssignmentMap.put(RehomeProcessor.INPROGRESS_VERSIONED_PIPE, inprogressVersionedPipeConsumers);
        riderTypeAssignmentMap.put(RehomeProcessor.NON_VERSIONED_PIPE, nonVersionedPipeConsumers);
        
        if (debugEnabled)
            log.debug("", new Object[] 
                {"Exiting RehomeProcessor.getImpactedRiders"});
        
        return riderTypeAssignmentMap;
    }
    
    /**
     * Returns null for a null item. When the item refers to a PipeAssignmentToPipe, the pipe is
     * returned only for gap or interconnection segments, otherwise null. Any other item is
     * expected to have a first child whose entity is a PipeAssignmentToPipe, and that assignment's
     * pipe is returned.
     */
    private Pipe getPipeAssociatedToThisItem(final PipeConfigurationItem impactedItem) {
        
        if (debugEnabled)
            log.debug("", new Object[] 
                {"Entered RehomeProcessor.getPipeAssociatedToThisItem"});
        
        Pipe associatedPipe = null;
        if (impactedItem == null) {
            return null;
        }
        
        Persistent associatedEntity = impactedItem.getToEntity();
        
        if (associatedEntity instanceof PipeAssignmentToPipe) {
            //Use getPipe method to get the pipe rather than consumer
            if (impactedItem.getDesignSegmentPipe() instanceof ConnectivityGap ||
              impactedItem.getDesignSegmentPipe() instanceof InterConnection) {
                PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) associatedEntity;
                associatedPipe = assignment.getPipe(); 
            }
        } else {
            PipeConfigurationItem channelItem = 
                impactedItem.getChildConfigItems().get(0);
            
            PipeAssignmentToPipe channelAssignment = (PipeAssignmentToPipe) channelItem.getToEntity();
            associatedPipe = channelAssignment.getPipe();
        }
        
        if (debugEnabled)
            log.debug("", new Object[] 
                {"Exiting RehomeProcessor.getPipeAssociatedToThisItem"});
        
        return associatedPipe;
    }
    
    /**
     * Each assignment is connected and its rider's latest version read. A new version is requested
     * only when newVersionRequired is set. Every assignment then maps to true, keyed by its
     * connected instance.
     */
    private Map<PipeAssignment, Boolean> createNewVersionsForAllRiders(List<PipeAssignment> pipeAssignments, boolean newVersionRequired) 
            throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] 
              {"Entered RehomeProcessor.createNewVersionsForAllRiders"});
        
        PersistenceHelper.makeConnectivityManager();
        
        PersistenceHelper.makePipeConfigurationManager();
                
        Map<PipeAssignment, Boolean> assignmentVersionMap = new HashMap<PipeAssignment, Boolean>();
        
        for (PipeAssignment assignment:pipeAssignments) {
            assignment = (PipeAssignment) assignment.connect();
            Pipe rider = (Pipe) assignment.getConsumer();
            rider = rider.connect();
            
            //Always Get the latest Design version of Riders now
            GroomRehomeUtils.getLatestDesignVersion(rider);
            if (newVersionRequired) {
                GroomRehomeUtils.createNewDesignVersionIfRequired(rider);
            }
            assignmentVersionMap.put(assignment, true);
        }
        
        flushTransaction();
        
        if (debugEnabled)
            log.debug("", new Object[] {"Entered RehomeProcessor.createNewVersionsForAllRiders"});
        
        return assignmentVersionMap;
    }
        
    /**
     * Versioned pipes are redesigned in their latest version: any transport with an enabling item
     * that refers to a pipe has its path rebuilt and the gap flag refreshed. Unversioned pipes
     * rebuild each trail path from its enabling pipes. Any exception in that rebuild is rethrown
     * as a ValidationException.
     */
    public void redesignRiderPipe(Pipe trailPipe, GroomRehomeResponse response, boolean isNewVersionCreated) 
      throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] {"Entered RehomeProcessor.redesignRiderPipe"});
        
        trailPipe = trailPipe.connect();
        
        //Create a Results Context to display on the UI and add to output.
        final ImpactedConnectivity impactedConnectivity = new ImpactedConnectivity();
        impactedConnectivity.setConnectivity(trailPipe);
        impactedConnectivity.setNewDesignVersionCreated(isNewVersionCreated);
        
        PipeManager mgr = PersistenceHelper.makePipeManager();
        
        PipeConfigurationManager pcvMgr = 
            PersistenceHelper.makePipeConfigurationManager();
        
        List<Pipe> enabledByPipes = null;
        if(trailPipe.getVersioned()) {
            PipeConfigurationVersion latestVersion = GroomRehomeUtils.getLatestDesignVersion(trailPipe);
            impactedConnectivity.setDesignContext(latestVersion);
            ConnectivityUtils.switchContext(latestVersion);
            
            List<PipeConfigurationItem> transports = PipeHelper.getAllTransportItems(latestVersion);
            for(PipeConfigurationItem transport: transports) {
                boolean segmentFound = false;
                List<PipeConfigurationItem> facilityItems = pcvMgr.getEnabledByConfigItems(latestVersion, transport);
                for(PipeConfigurationItem facilityItem:facilityItems) {
                    Pipe pipeAssociatedToFacility = (Pipe) facilityItem.getToEntity();
                    if(pipeAssociatedToFacility != null) {
                        segmentFound = true;
                        break;
                    }
                }
                if(segmentFound) {
                    transport = (PipeConfigurationItem) transport.connect();
                    updatePCVPath(latestVersion, transport);
                    
                    //Create a Results Context to display on the UI and add to output.
                    impactedConnectivity.setResultsInGap(isVersionContainsUnacceptableGap(latestVersion));
                }
            }
        } else {
            ConnectivityUtils.switchContext(null);
            List<TrailPath> trailPaths = trailPipe.getTrailPaths();
            if(!Utils.isEmpty(trailPaths)) {
                for(TrailPath trailPath : trailPaths) {
                    enabledByPipes = mgr.getEnabledByChildPipes(trailPipe, trailPath);
                    List<PipeTerminationPoint> ptps = mgr.getOriginatingTerminatingTPs(trailPipe, trailPath);
                    // A trail path is rebuilt only when exactly two termination points come back:
                    // the first is used as the origin and the second as the end.
                    if(!Utils.isEmpty(ptps) && ptps.size() == 2) {
                        try {
                            trailPath = (TrailPath) trailPath.connect();
                            List<Pipe> pipes = new ArrayList<Pipe>();
                            for(Pipe pipe : enabledByPipes) {
                                pipe = pipe.connect();
                                pipes.add(pipe);
                            }
                            mgr.updateTrailPipe(trailPipe, pipes, ptps.get(0), ptps.get(1), trailPath);
                            flushTransaction();
                        } catch (Exception e) {
                            throw new ValidationException(e);
                        }
                    }
                }
            }
            
        }
        
        //Create a Results Context to display on the UI and add to output.
        response.getImpactedConnectivities().add(impactedConnectivity);
        
        if (debugEnabled)
            log.debug("", new Object[] {"Exiting RehomeProcessor.redesignRiderPipe"});
    }

    /**
     * Updates the design of the given version for the given transport item
     * from the pipes referenced by its assigned items.
     * 
     * @param version
     * @param transportItem
     * @throws ValidationException 
     */
    private void updatePCVPath(PipeConfigurationVersion version,
      PipeConfigurationItem transportItem) throws ValidationException {
        
        // For each unassigned child that has assigned channel pipes, its referenced facility pipes
        // are added to one flat list. Its channel pipes form one list per item. For example, two
        // such items give two channel lists and their facility pipes combined.
        List<PipeConfigurationItem> allItems = transportItem.getChildConfigItems();
        List<PipeConfigurationItem> items = PipeHelper.filterUnassignedItems(allItems);
        
        PipeConfigurationManager pcvMgr = 
            PersistenceHelper.makePipeConfigurationManager();
        
        List<Pipe> allFacilityPipes = new ArrayList();
        List<List<Pipe>> channelPipeList = new ArrayList<List<Pipe>>();
        
        for(PipeConfigurationItem item : items) {
            List<Pipe> channelPipes = pcvMgr.getAssignedPipes(item);
            if(!Utils.isEmpty(channelPipes)) {
                List<PipeConfigurationItem> pcvItems = new ArrayList();
                pcvItems.add(item);
                List<Pipe> facilityPipes = pcvMgr.getReferencedPipes(pcvItems);
                facilityPipes = (List) connect(facilityPipes);
                allFacilityPipes.addAll(facilityPipes);
                channelPipes = (List) connect(channelPipes);
                channelPipeList.add(channelPipes);
            }
        }
        List<PipeTerminationPoint> otpTTP = pcvMgr.getEnabledByPipeTPsForConfig(version, transportItem);        
        // The first two enabling termination points become the origin and end of the rebuilt
        // configuration. Fewer than two are reported through log.validationException.
        if(Utils.isEmpty(otpTTP) || otpTTP.size()<2) {
            log.validationException("terminationPoint.TPerror", new ValidationException());
        }
        PipeTerminationPoint originatingTP = otpTTP.get(0);
        PipeTerminationPoint terminatingTP = otpTTP.get(1);
        pcvMgr.updatePipeConfiguration(version, version.getPipe(), allFacilityPipes, channelPipeList, originatingTP, terminatingTP, transportItem);
        flushTransaction();
    }

    /**
     * Resolves the termination point at the requested end and returns the interface it is
     * terminated on. The virtual-termination redesign treats a null result as an unterminated end.
     */
    public DeviceInterface getDeviceInterfaceForConnectivity(Connectivity connectivity, final ConnectivityEndpoint endPoint) 
      throws ValidationException {
        if (debugEnabled)
            log.debug("", new Object[] 
              {"Entered RehomeProcessor.getDeviceInterfaceForConnectivity"});
        
        PipeTerminationPoint terminationPoint     =  ConnectivityUtils.getEndPoint(connectivity, endPoint);
        
        if (debugEnabled)
            log.debug("", new Object[] 
              {"Exiting RehomeProcessor.getDeviceInterfaceForConnectivity"});
        
        return ConnectivityUtils.getTerminatedToDeviceInterface(terminationPoint);
    }
    
    /**
     * Checks a planned rehome in order: parameters, packet type, which end the source terminates,
     * rate code, target consumption, channel auto-terminations, feedback warnings and riders.
     * Failures are logged as validation errors and return results with no gap. Packet
     * connectivities and warnings throw instead.
     */
    public AnalysisResults analyzeRehome(Pipe connectivity, DeviceInterface sourceDI, DeviceInterface targetDI, boolean stopAtFirstGap) throws Exception {
        if (debugEnabled)
            log.debug("", new Object[] {"Entered RehomeProcessor.analyzeRehome"});
        
        final AnalysisResults results = new AnalysisResults();
        
        // Only detached instances are re-connected, so attached arguments are used as given.
        if(connectivity.isDetached()) {
            connectivity = (Connectivity) connectivity.connect();        
        }
        if (sourceDI.isDetached()) {
            sourceDI = (DeviceInterface) sourceDI.connect();        
        }
        if (targetDI.isDetached()) {
            targetDI = (DeviceInterface) targetDI.connect();        
        }
        
        if(connectivity == null || sourceDI == null || targetDI == null) {
            log.validationError("connectivity.invalidrehomingparameters", new IllegalArgumentException());
            results.setResultsInGap(false);
            return results;
        }
        
        if (connectivity instanceof PacketConnectivity) {
            throw new ValidationException(MessageResource.getMessage("connectivity.rehome.notSupported"), new IllegalArgumentException());
        }
        
        PipeTerminationPoint aPTP = 
          connectivity.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
        PipeTerminationPoint zPTP = 
          connectivity.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
        
        ConnectivityEndpoint endPointGettingRehomed = null;
        PipeTerminationPoint sourcePtp = null;
            
        DeviceInterface terminatedDI = ConnectivityUtils.getTerminatedToDeviceInterface(aPTP);
        if (sourceDI.equals(terminatedDI)) {
            sourcePtp = aPTP;
            endPointGettingRehomed = ConnectivityEndpoint.A_ENDPOINT;
        } else {
            terminatedDI = ConnectivityUtils.getTerminatedToDeviceInterface(zPTP);
            if (sourceDI.equals(terminatedDI)) {
                sourcePtp = zPTP;
                endPointGettingRehomed = ConnectivityEndpoint.Z_ENDPOINT;
            }            
        }
        
        if (sourcePtp == null) {
            log.validationError(
              "connectivity.invalidrehomingparametersDInotmatching", new IllegalArgumentException());
            results.setResultsInGap(false);
            return results;
        }
        
        // The target interface's rate code must equal the connectivity's. The connectivity is cast
        // to NetworkConnectivity for this check.
        if (!(targetDI.getRateCode().equals(((NetworkConnectivity)connectivity).getRateCode()))) {
                log.validationError("connectivity.cannotRehomeTgtIntfRateCodeMissMatch", new ValidationException());
                results.setResultsInGap(false);
                return results;
        }
        
        AssignmentManager assignmentManager = PersistenceHelper.makeAssignmentManager();
        Collection<Consumer> consumers = assignmentManager.getConsumers(targetDI);
        // Rejects a media interface target (one with no parent) that already has consumers and a
        // current assignment. A sub-interface target passes even when consumed.
        if (consumers.size() > 0 && targetDI.getCurrentAssignment() != null && targetDI.getParentInterface() == null) {
                log.validationError("connectivity.cannotRehomeTgtIntfAlreadyConsumed", new ValidationException());
                results.setResultsInGap(false);
                return results;
        }

        // validate targetDI for channel auto-terminations
        MultiplexedConnectivityManager mgr = (MultiplexedConnectivityManager)
            PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
        mgr.validateChannelAutoTerminations((MultiplexedConnectivity) connectivity, targetDI, null);

        // A feedback warning left by the auto-termination check stops the analysis: the first
        // warning's message becomes the exception text.
        String warning = getWarning();        
        if(warning != null) {
            throw new ValidationException(warning);
        }
        
        LogicalDevice sourceDevice = sourceDI.getParentLogicalDevice();
        LogicalDevice targetDevice = targetDI.getParentLogicalDevice();
        PropertyLocation sourceLocation = sourceDevice.getPropertyLocation();
        PropertyLocation targetLocation = targetDevice.getPropertyLocation();
        
        try {
            // Rider validation problems are turned into a logged error and a result with no gap,
            // so the analysis stops here.
            validateRiders(connectivity, sourceDI);
        }catch(ValidationException ex) {
            log.validationError(ex.getMessage(), ex);
            results.setResultsInGap(false);
            return results;
        }
        
        // When asked to stop at the first gap, a change of property location or of logical device
        // is reported as a gap. For example, two interfaces on one device at one location give no
        // gap.
        if (stopAtFirstGap) {
                        
            if (sourceLocation != null && targetLocation != null && !sourceLocation.equals(targetLocation)) {
                results.setResultsInGap(true);
                return results;
            }

            if (sourceDevice != null && targetDevice != null && !sourceDevice.equals(targetDevice)) {
                results.setResultsInGap(true);
                return results;
            }
        }
        
        if (debugEnabled)
            log.debug("", new Object[] {"Exiting RehomeProcessor.analyzeRehome"});
        
        return results;
    }
    
    /**
     * Returns the first warning message from the user environment's feedback provider. It returns
     * null when the environment, the provider or the warning list is missing or empty.
     */
    private String getWarning() {
        String warning = null;
        final UserEnvironment userEnvironment = UserEnvironmentFactory.getUserEnvironment();
        if (userEnvironment != null) {
            FeedbackProvider feedbackProvider = userEnvironment.getFeedbackProvider();
            if(feedbackProvider != null) {
                List<FeedbackMessage> feedbackMessages = feedbackProvider.getWarnings();
                if(feedbackMessages != null && feedbackMessages.size() > 0) {
                    warning = feedbackMessages.get(0).getMessage();
                }
            }
        }
        return warning;
    }
    
    /**
     * Walks the rider tree of the facility. It rejects packet riders, and reports and skips riders
     * whose latest version is IN_PROGRESS. It then recurses into any rider terminated on the
     * interface of the channel end mapped to the source end. For example, a rider terminated on
     * channel interface C is checked again with C as its source.
     */
    public void validateRiders(Pipe facility, DeviceInterface fromDI) throws ValidationException {
        Map<String, List<PipeAssignment>> allRiders = getImpactedRiders(facility);
        Set<String> riderTypes = allRiders.keySet();
        List<PipeTerminationPoint> sourcePtps = new ArrayList<PipeTerminationPoint>();
        
        getEndPointGettingRehomed(facility, fromDI, sourcePtps);
        if (Utils.isEmpty(sourcePtps)) {
            log.validationError("connectivity.invalidrehomingparametersDInotmatching", new IllegalArgumentException());
        	return;
        }
        final PipeTerminationPoint sourcePtp = sourcePtps.get(0);
        for(String key : riderTypes) {
            List<PipeAssignment> assignments = allRiders.get(key);
            for(PipeAssignment assignment: assignments) {
             Pipe trail = (Pipe) assignment.getConsumer();
                  if (trail instanceof PacketConnectivity) {
                      log.validationException("connectivity.rehome.notSupportedRiders", new IllegalArgumentException());
               }

                Pipe channel = assignment.getPipe();
                PipeConfigurationVersion latestVersion = GroomRehomeUtils.getLatestDesignVersion(trail);
                if (latestVersion != null && latestVersion.getConfigState().equals(ConfigurationStatus.IN_PROGRESS)) {
                    log.validationException("connectivity.cannotRehomeInprogressRider", new ValidationException());
                    continue;
                }
                
                PipeTerminationPoint channelTP = findMappedChannelTerminationPoint(channel, sourcePtp);
                DeviceInterface channelDI = ConnectivityUtils.getTerminatedToDeviceInterface(channelTP);
                
                if (channelDI != null) {
                    PipeTerminationPoint aTPOfTrail = 
                      trail.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
                    PipeTerminationPoint zTPOfTrail = 
                      trail.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
                    DeviceInterfaceAssignmentToPipeTerminationPoint aSideTrailAssignment =
                      (DeviceInterfaceAssignmentToPipeTerminationPoint) getDIPTPAssignment(channelDI, aTPOfTrail);
                    
                    DeviceInterfaceAssignmentToPipeTerminationPoint zSideTrailAssignment = null;
                    
                    if (aSideTrailAssignment == null) {
                        zSideTrailAssignment = 
                          (DeviceInterfaceAssignmentToPipeTerminationPoint) getDIPTPAssignment(channelDI, zTPOfTrail);
                    }
                    
                    if (aSideTrailAssignment == null && zSideTrailAssignment == null) {
                        continue;
                    }
                    
                    validateRiders(trail, channelDI);
                }
            }
        }
    }
    
    /**
     * The A end is checked before the Z end, so if fromDI terminates both ends, A wins. If it
     * terminates neither, the result is null and the list is left unchanged.
     */
    public ConnectivityEndpoint getEndPointGettingRehomed(final Pipe pipe, 
      final DeviceInterface fromDI, List<PipeTerminationPoint> sourcePtps) throws ValidationException {
        
        PipeTerminationPoint aPTP =
          pipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
        PipeTerminationPoint zPTP =
          pipe.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
        
        ConnectivityEndpoint endPointGettingRehomed = null;

        DeviceInterface terminatedDI = ConnectivityUtils.getTerminatedToDeviceInterface(aPTP);
        if (fromDI.equals(terminatedDI)) {
            endPointGettingRehomed = ConnectivityEndpoint.A_ENDPOINT;
            sourcePtps.add(aPTP);
        } else {
            terminatedDI = ConnectivityUtils.getTerminatedToDeviceInterface(zPTP);
            if (fromDI.equals(terminatedDI)) {
                endPointGettingRehomed = ConnectivityEndpoint.Z_ENDPOINT;
                sourcePtps.add(zPTP);
            }            
        }

        return endPointGettingRehomed;
    }
    
    /**
     * Complete the Design version now in the Complete step in Rehoming
     * 
     * @param response
     * @throws ValidationException
     */
    private void completeBearerAndRiderDesign(GroomRehomeResponse response,
      boolean redesignAllRiders) throws ValidationException {
        
        if (debugEnabled)
            log.debug("", new Object[] 
              {"Entered RehomeProcessor.completeBearerAndRiderDesign"});
        
        List<ImpactedConnectivity> impactedConnectivities = response.getImpactedConnectivities();
        int counter = 0;
        boolean isDesignCompletable = false;
        boolean versionCreated = false;
        PipeConfigurationManager pcvMgr = PersistenceHelper.makePipeConfigurationManager() ;
        ConnectivityManager conMgr = PersistenceHelper.makeConnectivityManager();
        
        for (ImpactedConnectivity impactCon : impactedConnectivities) {
            PipeConfigurationVersion design = (PipeConfigurationVersion) impactCon.getDesignContext();
            if (design == null) {
              continue;
            }            
            
            Pipe pipe = impactCon.getConnectivity();

            isDesignCompletable = !isVersionContainsUnacceptableGap(design);
            
            //For each of the impaceted Connectivity
            //Complete Connectivity Design before completing the Riders
            
            versionCreated = impactCon.isNewDesignVersionCreated();
            // Connectivities are completed through the connectivity manager, unless already
            // COMPLETED. Other pipes go through approve, issue and complete in that order on their
            // configuration version.
            if(counter == 0 || (versionCreated && redesignAllRiders)) {
                if (pipe instanceof Connectivity) {
                    //Complete Connectivity Design only if All the Gap items on the Design are acceptable
                    if (isDesignCompletable && 
                        (design.getConfigState() != ConfigurationStatus.COMPLETED)) {
                        conMgr.completeDesignVersion((Connectivity)pipe);
                    }
                } else {
                    //Complete the Riders' design only if All the Gap items on the Design are acceptable
                    if (isDesignCompletable) {
                        pcvMgr.approveConfigurationVersion(design);
                        pcvMgr.issueConfigurationVersion(design);
                        pcvMgr.completeConfigurationVersion(design);
                    }
                }
            }
            counter++;

        }
        
        if (debugEnabled)
            log.debug("", new Object[] 
              {"Exiting RehomeProcessor.completeBearerAndRiderDesign"});
    }
    
    /**
     * Sums the lists in the rider map, so each rider counts once per key list it appears in. An
     * empty map gives 0.
     */
    public int getRidersSize(final Pipe connectivity) throws ValidationException {
        int size = 0;
        final Map<String, List<PipeAssignment>> allRiders = getImpactedRiders(connectivity);
        final Set<String> riderTypes = allRiders.keySet();         
        
        for (String key : riderTypes) {
            size = size + allRiders.get(key).size();
        }
        
        return size;
    }
}
