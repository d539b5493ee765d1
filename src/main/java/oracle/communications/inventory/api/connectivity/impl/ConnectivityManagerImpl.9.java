package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.FlowInterfaceSpecification;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
extends BaseInvManager
implements ConnectivityManager<E, P, N>
{
  private final Log log = LogFactory.getLog(ConnectivityManager.class);

  /**
   * A channel already consumed by this trail passes; otherwise the CTP of its first termination
   * point must be AVAILABLE. The channel needs at least one termination point.
   */
  private void isChannelAvailable(Pipe channelPipe, Pipe trail)
    throws ValidationException
  {
    boolean isPipeCosumedForTrail = PipeHelper.isPipeCosumedForTrail(channelPipe, trail);
    if (!isPipeCosumedForTrail) {
      ConnectionTerminationPoint ctp = (ConnectionTerminationPoint)((PipePipeTPRel)channelPipe.getPipeTerminationPoints().get(0)).getPipeTerminationPoint().getSignalTerminationPoint();
      if (ctp.getMappingMode() != MappingMode.AVAILABLE)
        this.log.validationException("connectivity.channelNotAvailable", new IllegalArgumentException(), new Object[] { channelPipe.getDisplayInfo() });
    }
  }

  /**
   * Returns child configuration items of the design version whose design segment pipe is the given
   * facility; root items are excluded.
   */
  public List<PipeConfigurationItem> findEnablingFacilityItems(PipeConfigurationVersion designVersion, Pipe facility)
  {
    List result = new ArrayList();
    Finder finder = null;
    try {
      List params = new ArrayList();
      List parmValues = new ArrayList();
      finder = PersistenceHelper.makeFinder();
      finder.setResultClass(PipeConfigurationItem.class);

      StringBuilder filterStr = new StringBuilder("o.designSegmentPipe = :designSegmentPipe");
      params.add("designSegmentPipe");
      parmValues.add(facility);

      filterStr.append(" AND o.configuration = :designVersion");
      params.add("designVersion");
      filterStr.append(" AND o.parentConfigItem is not null");
      // Values must stay in the same order as their names in params; the parentConfigItem clause
      // takes no parameter, so the order still lines up.
      parmValues.add(designVersion);
      finder.setJPQLFilter(filterStr.toString());

      finder.setParameters((String[])params.toArray(new String[params.size()]), parmValues.toArray(new Object[parmValues.size()]));
      Collection biItems = finder.findMatches();
      result.addAll(biItems);
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      // The finder is closed on every path, including failure.
      if (finder != null) {
        finder.close();
      }
    }
    return result;
  }

  private PipeConfigurationItem enableConnectivityTrailWithChannel(Connectivity connectivityTrail, Pipe channelPipe, PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath, Map<Pipe, OrientedSegment> orientationMap)
    throws ValidationException
  {
    PipeConfigurationManager pipeConfig = PersistenceHelper.makePipeConfigurationManager();
    PipeConfigurationManagerImpl pipeConfigMgrImpl = new PipeConfigurationManagerImpl();
    // Version checking on the channel is suspended only while its parent pipe is read, and
    // restored before the channel is assigned below.
    channelPipe.setIgnoreVersion(true);
    Pipe facilityPipe = ConnectivityUtils.getParentPipe(channelPipe);
    channelPipe.setIgnoreVersion(false);
    // The facility item is created under the connectivity path and the channel item under the
    // facility item, giving path, facility, channel; the facility item is returned.
    PipeConfigurationItem facilityItem = pipeConfigMgrImpl.createPipeConfigItem(false, false, designVersion, connectivityPath, true, false);
    pipeConfig.referResource(facilityItem, facilityPipe);

    // This is read before the channel is assigned below, so it reflects only earlier assignments
    // of the channel to this trail; only ASSIGNED and PENDING_ASSIGN count as consumed.
    boolean isPipeConsumed = PipeHelper.isPipeCosumedForTrail(channelPipe, connectivityTrail, new AssignmentState[] { AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN });

    PipeConfigurationItem channelItem = pipeConfigMgrImpl.createPipeConfigItem(true, false, designVersion, facilityItem, true, false);

    PipeAssignmentToPipe psp = (PipeAssignmentToPipe)pipeConfig.assignResource(channelItem, channelPipe, null, null);
    if (psp == null) {
      this.log.exception("pipe.pipeUpdateFailed", new IllegalArgumentException(), new Object[0]);
    }
    // The new assignment is flushed and the context switched to the design version before capacity
    // is consumed against it.
    flushTransaction();
    ConnectivityUtils.switchContext(designVersion);
    // Capacity on the facility is consumed only when the channel was not already assigned or
    // pending for this trail, so repeating the call does not consume twice.
    if (!isPipeConsumed) {
      PipeHelper.createCapacityConsumption(facilityPipe, connectivityTrail, psp, null);
    }

    SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();
    ConnectionTerminationPoint ctp = (ConnectionTerminationPoint)stpManager.getSignalTerminationPoint(channelPipe);
    // Once assigned, the channel's CTP mapping mode is updated; isChannelAvailable accepts only
    // AVAILABLE for channels not yet used by the trail.
    stpManager.updateMappingMode(ctp, false);

    // Map.get yields null for a pipe with no orientation entry, and that null is passed on.
    createWeakReferenceOnPCI(facilityItem, (OrientedSegment)orientationMap.get(facilityPipe));
    createWeakReferenceOnPCI(channelItem, (OrientedSegment)orientationMap.get(channelPipe));

    return facilityItem;
  }

  /**
   * Interfaces on different devices may be jumpered only when the devices share a property
   * location; both interfaces must be root level.
   */
  private void validateCreatePhysicalJumper(DeviceInterface fromDi, DeviceInterface toDi, LogicalDevice fromLd, LogicalDevice toLd, boolean skipDuplicateJumperValidation)
  throws ValidationException
  {
    if ((fromLd != toLd) && (!ConnectivityUtils.isSamePropertyLocation(fromLd, toLd))) {
      this.log.validationException("connectivity.createJumper.deviceNetworkLocationsNotTheSame", new IllegalArgumentException(), new Object[] { fromDi.getParentLogicalDevice().getName(), toDi.getParentLogicalDevice().getName() });
    }

    if (!DeviceUtils.isRootLevelDeviceInterface(fromDi) || !DeviceUtils.isRootLevelDeviceInterface(toDi)) {
      this.log.validationException("connectivity.createJumper.cannotCreateJumperForCrossConnect", new IllegalArgumentException(), new Object[] { fromDi.getDisplayInfo(), toDi.getDisplayInfo() });
    }

    // The flag skips only the checks on existing interface jumpers; the mapped port checks below
    // still run.
    if (!skipDuplicateJumperValidation)
    {
      Set<InterConnection> interConnections = fromDi.getInterConnections();
      boolean jumperFound = false;
      PhysicalJumper physicalJumper;
      if (!Utils.isEmpty(interConnections)) {
        for (InterConnection interConnection : interConnections)
        {
          if (interConnection instanceof PhysicalJumper) {
            physicalJumper = (PhysicalJumper)interConnection;

            // An existing jumper counts as a duplicate when it is interface bound or hardwired, or
            // trail bound with a current assignment that is neither PENDING_UNASSIGN nor
            // UNASSIGNED.
            if ((physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.INTERFACE_BOUND) || (physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.HARDWIRED) || ((physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.TRAIL_BOUND) && (physicalJumper.getCurrentAssignment() != null) && (physicalJumper.getCurrentAssignment().getAdminState() != AssignmentState.PENDING_UNASSIGN) && (physicalJumper.getCurrentAssignment().getAdminState() != AssignmentState.UNASSIGNED)))
            {
              jumperFound = true;
              break;
            }
          }
        }
      }
      if (jumperFound) {
        // The last argument names the interface on which the existing jumper was found.
        this.log.validationException("connectivity.createJumper.duplicateJumper", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId(), fromDi.getId() });
      }

      interConnections = toDi.getInterConnections();
      if (!Utils.isEmpty(interConnections)) {
        for (InterConnection interConnection : interConnections)
        {
          if (interConnection instanceof PhysicalJumper) {
            physicalJumper = (PhysicalJumper)interConnection;

            if ((physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.INTERFACE_BOUND) || (physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.HARDWIRED) || ((physicalJumper.getLifeCycleBinding() == InterConnectionLifeCycleBinding.TRAIL_BOUND) && (physicalJumper.getCurrentAssignment() != null) && (physicalJumper.getCurrentAssignment().getAdminState() != AssignmentState.PENDING_UNASSIGN) && (physicalJumper.getCurrentAssignment().getAdminState() != AssignmentState.UNASSIGNED)))
            {
              jumperFound = true;
              break;
            }
          }
        }
      }
      if (jumperFound) {
        this.log.validationException("connectivity.createJumper.duplicateJumper", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId(), toDi.getId() });
      }
    }

    // A null mapped port skips its check; a mapped port may carry only one jumper.
    PhysicalPort fromPP = fromDi.getMappedPhysicalPort();
    PhysicalPort toPP = toDi.getMappedPhysicalPort();
    if ((fromPP != null) && (fromPP.getPhysicalJumper() != null)) {
      this.log.validationException("connectivity.createJumper.alreadyJumperExistsonPortofMappedDI", new IllegalArgumentException(), new Object[] { fromPP.getDisplayInfo(), fromDi.getDisplayInfo() });
    }

    if ((toPP != null) && (toPP.getPhysicalJumper() != null)) {
      this.log.validationException("connectivity.createJumper.alreadyJumperExistsonPortofMappedDI", new IllegalArgumentException(), new Object[] { toPP.getDisplayInfo(), toDi.getDisplayInfo() });
    }
  }

  /**
   * Interfaces on different devices are allowed only when both are flow interfaces whose top
   * parent logical devices are found and are the same.
   */
  private void validateCreateCrossConnect(DeviceInterface fromDi, DeviceInterface toDi, LogicalDevice fromLd, LogicalDevice toLd)
  throws ValidationException
  {
    if (fromLd != toLd) {
      if ((fromDi instanceof FlowInterface)) {
        LogicalDevice fromLdParentDevice = DeviceUtils.findTopParentLogicalDevice(fromLd);
        LogicalDevice toLdParentDevice = DeviceUtils.findTopParentLogicalDevice(toLd);
        if ((fromLdParentDevice != null) && (toLdParentDevice != null)) {
          if (fromLdParentDevice != toLdParentDevice) {
            this.log.validationException("connectivity.createCrossConnect.logicalDevicesNotFromSameParent", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
          }
        }
        else
        {
          this.log.validationException("connectivity.createCrossConnect.logicalDevicesNotTheSame", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
        }
      } else {
        this.log.validationException("connectivity.createCrossConnect.logicalDevicesNotTheSame", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
      }

    }

    // Two root level interfaces are rejected here because they are joined by a jumper instead.
    if ((DeviceUtils.isRootLevelDeviceInterface(fromDi)) && (DeviceUtils.isRootLevelDeviceInterface(toDi))) {
      this.log.validationException("connectivity.createCrossConnect.cannotCreateCrossConnectForJumper", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
    }
    DeviceInterface fromParentDi = null;
    DeviceInterface toParentDi = null;

    // No cross-connect between an interface and its direct sub-interface in either direction, or
    // between two sub-interfaces with the same direct parent.
    fromParentDi = fromDi.getParentInterface();
    toParentDi = toDi.getParentInterface();
    if ((toParentDi != null) && (toParentDi == fromDi)) {
      this.log.validationException("connectivity.createCrossConnect.cannotCreateCrossFromDiToSubDi", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
    }

    if ((fromParentDi != null) && (fromParentDi == toDi)) {
      this.log.validationException("connectivity.createCrossConnect.cannotCreateCrossFromDiToSubDi", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
    }

    if ((fromParentDi != null) && (toParentDi != null) && (fromParentDi == toParentDi)) {
      this.log.validationException("connectivity.createCrossConnect.cannotCreateCrossWithSameDirectParentDi", new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
    }

    if (((fromDi instanceof FlowInterface)) && ((toDi instanceof FlowInterface))) {
      FlowInterfaceSpecification fromSpec = (FlowInterfaceSpecification)fromDi.getSpecification();
      FlowInterfaceSpecification toSpec = (FlowInterfaceSpecification)toDi.getSpecification();
      // Both flow interfaces with ACCESS termination are rejected; a null termination type on
      // either side passes.
      if ((fromSpec.getTerminationType() != null) && (fromSpec.getTerminationType().equals(TerminationType.ACCESS)) && (toSpec.getTerminationType() != null) && (toSpec.getTerminationType().equals(TerminationType.ACCESS))) {
        this.log.validationException("connectivity.createCrossConnect.BothFlowInterfacesAreAccess", new IllegalStateException(), new Object[] { fromDi.getId(), toDi.getId() });
      }
    }
  }

  private void validateConnectivityPath(PipeConfigurationVersion designVersion, PipeConfigurationItem connectivityPath)
  throws ValidationException
  {
    // The path must be one of the design version's transport items; an empty list rejects every
    // path.
    List connectivityPaths = PipeHelper.getAllTransportItems(designVersion);
    if ((Utils.isEmpty(connectivityPaths)) || (!connectivityPaths.contains(connectivityPath)))
      this.log.validationException("connectivity.invalidConnectivityPath", new IllegalArgumentException(), new Object[0]);
  }
}
