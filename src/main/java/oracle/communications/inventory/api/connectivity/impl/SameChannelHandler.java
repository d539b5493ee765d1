/*
 * Chooses the channel pipes a trail will use on each facility pipe of a path. Runs of consecutive
 * facilities that belong to a network enforcing same-channel assignment are placed on one shared
 * set of time slots (connection termination point ids). There are two parallel entry flows: one
 * driven by trail paths and one driven by transport items of a PipeConfigurationVersion; each
 * reads the sameChannelEnabled property and, when it is off, builds channels per facility with no
 * slot constraint. When it is on, the first path intersects the free CTP ids of each run, narrows
 * them to requiredCount ids inside one CTP and builds the run's channels there, while a later path
 * first tries to reuse the other path's slots. When it cannot, the later path picks slots common
 * to both paths and records them per facility, and the rebuildRequired field carries that need to
 * the end of the call so the other path is rebuilt on those slots.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ProtectionType;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TrailPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelTrailPathRel;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.signalterminationpoint.impl.SignalTerminationPointHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Each instance holds its own managers and the rebuildRequired flag, so calls on one instance
 * share that flag. The handlers return a map from each facility pipe to the channel pipes chosen
 * on it.
 */
public class SameChannelHandler extends BaseInvManager {

  private static Log log = LogFactory.getLog();
  private PipeConfigurationManager pipeConfMgr = PersistenceHelper
      .makePipeConfigurationManager();
  private PipeManager pipeMgr = PersistenceHelper.makePipeManager();
  /**
   * Set by the multiple-path run settlers when the other path's slots are not all free on the
   * input path. It is reset at the start of each subsequent-path handler and read at its end, so
   * it reflects only that call's runs.
   */
  private boolean rebuildRequired = false;

  public SameChannelHandler() {
  }

  /**
   * Entry point for trail paths. A trail that already has more than one trail path goes to the
   * subsequent-path handler, which aligns with the other path. Otherwise the first-path handler
   * runs with no preset slots and no configuration version.
   */
  public Map<Pipe, List<Pipe>> allocateSameChannelIfRequired(Pipe trail,
      List<Pipe> facilityList, BigDecimal requiredUnitAmount,
      UnitOfMeasure uom, int requiredCount, TrailPath trailPath)
      throws ValidationException {
    // A missing property or one that fails to read counts as enabled. Any value that
    // Boolean.parseBoolean does not read as true turns the feature off; for example, "yes"
    // disables it, and "TRUE" keeps it on.
    boolean sameChannelEnabledAtSystemLevel = true;
    try {
      String sameChannelEnabled = SystemConfig.getInstance().getProperty(
          "sameChannelEnabled", "true");
      sameChannelEnabledAtSystemLevel = sameChannelEnabled == null ? true
          : Boolean.parseBoolean(sameChannelEnabled);
    } catch (Exception ex) {
      sameChannelEnabledAtSystemLevel = true;
    }
    Map<Pipe, List<Pipe>> facilityToChannelPipeMap = new HashMap<Pipe, List<Pipe>>();
    if (sameChannelEnabledAtSystemLevel) {

      if (trail.getTrailPaths() != null && trail.getTrailPaths().size() > 1) {
        return subsequentPathCommonChannelHandler(trail, facilityList,
            requiredUnitAmount, uom, requiredCount, trailPath);
      }
      return firstPathCommonChannelHandler(trail, facilityList,
          requiredUnitAmount, uom, requiredCount, trailPath, null, null);
    }
    else {
      // With same-channel allocation off, each facility is handled on its own. TDM facilities take
      // the channels found by PipeHelper.findTDMChannels, and all others get channels built with a
      // null slot set.
      for (Pipe facilityPipe : facilityList) {
        if (facilityPipe instanceof TDMFacility) {
          List<Pipe> channelList = PipeHelper.findTDMChannels(facilityPipe,
              requiredUnitAmount, uom, requiredCount);
          // A TDM facility with no matching channel is logged and left out of the map, so the
          // caller gets no entry for it.
          if (Utils.isEmpty(channelList)) {
            log.validationException("connectivity.noMatchingChannelFound",
                new IllegalArgumentException(),
                facilityPipe.getDisplayInfo());
            continue;
          }
          facilityToChannelPipeMap.put(facilityPipe, channelList);
          continue;
        }
        
        facilityToChannelPipeMap.put(facilityPipe, pipeMgr.buildChannelPipes(
            trail, facilityPipe, requiredUnitAmount, uom, requiredCount, null));
      }
      return facilityToChannelPipeMap;
    }
  }

  /**
   * Builds the channel map for a first path, or for a path being rebuilt, in which case
   * mapOfPipeAndTimeSlots carries slots recorded for its facilities. inputPath is either a
   * TrailPath with pcv null or a PipeConfigurationItem with pcv set. Any other combination leaves
   * the other path unknown, so no channels are reused from it.
   */
  public Map<Pipe, List<Pipe>> firstPathCommonChannelHandler(Pipe trail,
      List<Pipe> facilityList, BigDecimal requiredUnitAmount,
      UnitOfMeasure uom, int requiredCount, Object inputPath,
      Map<Pipe, Set<String>> mapOfPipeAndTimeSlots, PipeConfigurationVersion pcv)
      throws ValidationException {

    List<Pipe> otherPathPipeList = null;
    TrailPath otherTrailPath = null;
    PipeConfigurationItem otherConfPath = null;
    Set<Pipe> timeSlotsAvailableForPipes = mapOfPipeAndTimeSlots != null ? mapOfPipeAndTimeSlots
        .keySet()
        : null;
    // The other path is the second path when the input is the first one, and the first path
    // otherwise. An input that is not in the list (index -1) is also paired with the first path.
    // With only one path there is no other path.
    if (inputPath != null && inputPath instanceof TrailPath && pcv == null) {
      int inputIndex = 0;
      List<TrailPath> allPaths = trail.getTrailPaths();
      inputIndex = allPaths.indexOf(inputPath);
      int otherPathIndex = 0;
      if (inputIndex == 0) {
        otherPathIndex = 1;
      }
      otherTrailPath = allPaths.size() > 1 ? allPaths.get(otherPathIndex)
          : null;

      otherPathPipeList = getFacilityList(otherTrailPath);

    }
    else if (inputPath != null && inputPath instanceof PipeConfigurationItem
        && pcv != null) {
      int inputIndex = 0;
      List<PipeConfigurationItem> allPaths = PipeHelper
          .getAllTransportItems(pcv);
      inputIndex = allPaths.indexOf(inputPath);
      int otherPathIndex = 0;
      if (inputIndex == 0) {
        otherPathIndex = 1;
      }
      otherConfPath = allPaths.size() > 1 ? allPaths.get(otherPathIndex)
          : null;
      // The other configuration path's facilities are the pipes referenced by its enabled config
      // items in pcv.
      otherPathPipeList = otherConfPath == null ? null
          : pipeConfMgr.getReferencedPipes(pipeConfMgr.getEnabledByConfigItems(
              pcv, otherConfPath));
    }

    Map<Pipe, List<Pipe>> facilityToChannelPipeMap = new HashMap<Pipe, List<Pipe>>();
    // tempPipeList is the pending run: consecutive facilities on one enforcing network that are
    // still waiting for common slots. previousNetwork is the network of the last facility that was
    // either placed in the map or added to the run.
    List<Pipe> tempPipeList = new ArrayList<Pipe>();
    Network currentNetwork = null;
    Network previousNetwork = null;

    for (Pipe facilityPipe : facilityList) {
      boolean isPhysicalJumper = facilityPipe instanceof PhysicalJumper;
      // A physical jumper is its own channel: it maps to a one-element list holding itself, and it
      // does not affect the run.
      if (isPhysicalJumper) {
        List<Pipe> pi = new LinkedList<Pipe>();
        pi.add(facilityPipe);
        facilityToChannelPipeMap.put(facilityPipe, pi);
        continue;
      }
      // A facility whose first termination point has no signal termination point has no slots to
      // align. It gets unconstrained channels and leaves the pending run untouched.
      if (isThisAPacketOrCablePair(facilityPipe)) {
        facilityToChannelPipeMap
            .put(facilityPipe, pipeMgr.buildChannelPipes(trail, facilityPipe,
                requiredUnitAmount, uom, requiredCount, null));
        continue;
      }

      boolean facilityPartOfInputMap = timeSlotsAvailableForPipes == null
          || timeSlotsAvailableForPipes.isEmpty() ? false
              : timeSlotsAvailableForPipes.contains(facilityPipe);

      // Facilities with recorded slots, as passed in during a rebuild, get channels built on
      // exactly those slots before any reuse or run logic is applied.
      if (timeSlotsAvailableForPipes != null
          && !timeSlotsAvailableForPipes.isEmpty()
          && timeSlotsAvailableForPipes.contains(facilityPipe)) {
        facilityToChannelPipeMap
            .put(facilityPipe, pipeMgr.buildChannelPipes(trail, facilityPipe,
                requiredUnitAmount, uom, requiredCount,
                mapOfPipeAndTimeSlots.get(facilityPipe)));
        continue;
      }
      if (pcv == null) {
        // Both checks are evaluated before the if. When the facility has channels on both the
        // other path and the input path, the input path's list is put second and is the one left
        // in the map. A reused facility is skipped without touching the run or previousNetwork.
        boolean isFacilityAlreadyEnabledByOtherPath = !facilityPartOfInputMap
            && otherPathPipeList != null
            && indexOf(otherPathPipeList, facilityPipe) != -1
            && facilityIsAlreadyEnabledThenAddSameChannels(trail,
                facilityPipe, otherTrailPath, facilityToChannelPipeMap,
                null);
        boolean isFacilityAlreadyEnabledByInputPath = !facilityPartOfInputMap
            && facilityIsAlreadyEnabledThenAddSameChannels(trail,
                facilityPipe, (TrailPath) inputPath, facilityToChannelPipeMap,
                null);
        if (isFacilityAlreadyEnabledByOtherPath
            || isFacilityAlreadyEnabledByInputPath) {
          continue;
        }
      }
      else {
        // Same two reuse checks, made against configuration items when pcv is set.
        boolean isFacilityAlreadyEnabledByOtherPath = !facilityPartOfInputMap
            && otherPathPipeList != null
            && indexOf(otherPathPipeList, facilityPipe) != -1
            && facilityIsAlreadyEnabledThenAddSameChannels(trail,
                facilityPipe, otherConfPath, facilityToChannelPipeMap,
                pcv);
        boolean isFacilityAlreadyEnabledByInputPath = !facilityPartOfInputMap
            && facilityIsAlreadyEnabledThenAddSameChannels(trail,
                facilityPipe, (PipeConfigurationItem) inputPath,
                facilityToChannelPipeMap, pcv);
        if (isFacilityAlreadyEnabledByOtherPath
            || isFacilityAlreadyEnabledByInputPath) {
          continue;
        }
      }

      // Picks one network for a facility that is in several networks. It starts from the first one
      // returned, takes the first SNCP, MS_SPRING_2 or MS_SPRING_4 network at once, and otherwise
      // keeps the last network that enforces same-channel assignment. Example: networks [A (no
      // enforcement), B (enforces), C (enforces)] with none of those protection types give C.
      List<Network> pipeBelongsTo = getNetwork(facilityPipe);
      if (pipeBelongsTo == null || pipeBelongsTo.isEmpty()) {
        currentNetwork = null;
      }
      else if (pipeBelongsTo.size() != 1) {
        currentNetwork = pipeBelongsTo.iterator().next();
        for (Network network : pipeBelongsTo) {
          if (network.getProtectionType().equals(ProtectionType.SNCP)
              || network.getProtectionType().equals(
                  ProtectionType.MS_SPRING_2)
              || network.getProtectionType().equals(
                  ProtectionType.MS_SPRING_4)) {
            currentNetwork = network;
            break;
          }
          else if (network.getEnforceSameChannelAssignment()) {
            currentNetwork = network;
          }
        }
      }
      else {
        currentNetwork = pipeBelongsTo.iterator().next();
      }

      boolean sameChannelAllocationRequired = true;
      // TDM facilities are handled after the network is chosen, but without settling the run or
      // updating previousNetwork. A TDM facility between two facilities of the same network
      // therefore does not split their run.
      if (facilityPipe instanceof TDMFacility) {
        List<Pipe> channelList = PipeHelper.findTDMChannels(facilityPipe,
            requiredUnitAmount, uom, requiredCount);
        if (Utils.isEmpty(channelList)) {
          log.validationException("connectivity.noMatchingChannelFound",
              new IllegalArgumentException(),
              facilityPipe.getDisplayInfo());
          continue;
        }
        facilityToChannelPipeMap.put(facilityPipe, channelList);
        continue;
      }
      
      // A facility on an enforcing network joins the run when its network has the same entity id
      // as previousNetwork. When the network changes, the old run is first settled against
      // previousNetwork, and then a new run starts with this facility.
      if (currentNetwork != null
          && currentNetwork.getEnforceSameChannelAssignment()) {
        Set<String> timeSlotsAlreadyAvailable = mapOfPipeAndTimeSlots != null ? mapOfPipeAndTimeSlots
            .get(currentNetwork)
            : null;

        sameChannelAllocationRequired = currentNetwork
            .getEnforceSameChannelAssignment();
        if (!sameChannelAllocationRequired
            && (tempPipeList == null || tempPipeList.size() <= 0)) {
          facilityToChannelPipeMap.put(facilityPipe, pipeMgr
              .buildChannelPipes(trail, facilityPipe, requiredUnitAmount,
                  uom, requiredCount, null));
        }
        else {
          boolean isNetworkChanged = isNetworkChanged(currentNetwork,
              previousNetwork);
          if (!isNetworkChanged) {
            tempPipeList.add(facilityPipe);
            previousNetwork = currentNetwork;
            continue;
          }
          if (!tempPipeList.isEmpty()) {
            findCommonSlotsAndBuildPipes(trail, requiredUnitAmount, uom,
                requiredCount, facilityToChannelPipeMap, tempPipeList,
                previousNetwork, mapOfPipeAndTimeSlots != null ? mapOfPipeAndTimeSlots
                    .get(previousNetwork)
                    : null);
          }
          tempPipeList.add(facilityPipe);
        }
        previousNetwork = currentNetwork;
        continue;
      }

      // A facility outside any enforcing network ends the run. The run is settled first, and then
      // this facility gets unconstrained channels.
      if (!tempPipeList.isEmpty()) {
        findCommonSlotsAndBuildPipes(trail, requiredUnitAmount, uom,
            requiredCount, facilityToChannelPipeMap, tempPipeList,
            previousNetwork, null);
      }
      facilityToChannelPipeMap.put(facilityPipe, pipeMgr.buildChannelPipes(
          trail, facilityPipe, requiredUnitAmount, uom, requiredCount, null));
      previousNetwork = currentNetwork;
    }
    // For last pipe
    if (!tempPipeList.isEmpty()) {
      // The trailing run is settled with currentNetwork, the network of the last facility
      // examined. That network's name appears in the error when no slots fit.
      findCommonSlotsAndBuildPipes(trail, requiredUnitAmount, uom,
          requiredCount, facilityToChannelPipeMap, tempPipeList,
          currentNetwork,
          mapOfPipeAndTimeSlots != null && !mapOfPipeAndTimeSlots.isEmpty() ? mapOfPipeAndTimeSlots
              .get(currentNetwork)
              : null);
    }

    return facilityToChannelPipeMap;
  }

  /**
   * Settles one run. It uses the given slots when they are non-empty, and otherwise intersects the
   * free slots of every facility in the run. It then asks for requiredCount slots inside one CTP
   * and builds channels on each run facility with that set. Example: if the common ids are P-1-3,
   * P-2-1 and P-2-2 and requiredCount is 2, every facility is built on P-2-1 and P-2-2. A failure
   * is logged as a validation error carrying the network name, or an empty name, and the trail id.
   */
  private void findCommonSlotsAndBuildPipes(Pipe trail,
      BigDecimal requiredUnitAmount, UnitOfMeasure uom, int requiredCount,
      Map<Pipe, List<Pipe>> facilityToChannelPipeMap,
      List<Pipe> tempPipeList, Network currentNetwork,
      Set<String> timeSlotsAlreadyAvailable) throws ValidationException {
    Set<String> commonTimeSlot = null;
    if (timeSlotsAlreadyAvailable != null
        && !timeSlotsAlreadyAvailable.isEmpty()) {
      commonTimeSlot = timeSlotsAlreadyAvailable;
    }
    else {
      commonTimeSlot = getSameChannelTimeSlotList(tempPipeList, requiredUnitAmount,
          requiredCount, uom);
    }
    
    Set<String> channelsToBeBuiltOnSlots = null;
    if (commonTimeSlot != null && !commonTimeSlot.isEmpty()) {
      // Null when no CTP holds requiredCount common slots; that case is reported as a failure
      // below.
      channelsToBeBuiltOnSlots = getAllTimeSlotsInSameCTP(commonTimeSlot, requiredCount);
    }
    if (channelsToBeBuiltOnSlots != null) {
      buildChannelPipesOnTheseSlots(facilityToChannelPipeMap, tempPipeList, trail, requiredUnitAmount, uom, requiredCount, channelsToBeBuiltOnSlots);
    }
    else if (currentNetwork != null) {
      log.validationError("pipe.cannotallocatesamechannel",
          new Object[]{currentNetwork.getName(),trail.getId()});
    }
    else {
      log.validationError("pipe.cannotallocatesamechannel",
          new Object[]{"",trail.getId()});
    }
    // The run is cleared in every case, so after a logged failure its facilities do not join the
    // next run.
    tempPipeList.clear();
  }
  
  /**
   * Walks the ids in the set's iteration order and collects consecutive ids that share a CTP
   * number, restarting on each change. It returns the first group that reaches requiredCount, and
   * null if none does. Example with requiredCount 2 and the order P-1-5, P-2-1, P-2-2: P-1-5
   * starts a group of one, P-2-1 restarts it, and P-2-2 completes {P-2-1, P-2-2}. prevCTPId starts
   * at 0, so a leading id whose CTP number is 0 is added without a restart.
   */
  private Set<String> getAllTimeSlotsInSameCTP(Set<String> allMatchingTimeSlots, int requiredCount) {
    String actualCTPId = null;
    int currentCTPId = 0;
    Set<String> returnedSet = new HashSet<String>();
    Iterator setItr = allMatchingTimeSlots.iterator();
    int prevCTPId = 0;
    while (setItr.hasNext()) {
      actualCTPId = (String) setItr.next();
      // For three-part ids, CTPComparator sorts first on this same middle number, so ids of one
      // CTP sit next to each other in the sets built here.
      currentCTPId = getCTPNumber(actualCTPId);
      if (currentCTPId != prevCTPId) {
        if (returnedSet.size() < requiredCount) {
          returnedSet.clear();
          returnedSet.add(actualCTPId);
          prevCTPId = currentCTPId;
          if (returnedSet.size() == requiredCount) {
            return returnedSet;
          }
          continue;
        }
      }
      else {
        returnedSet.add(actualCTPId);
        prevCTPId = currentCTPId;
      }

      if (returnedSet.size() == requiredCount) {
        return returnedSet;
      }
    }
    return null;
  }
  
  /**
   * Returns the token just before the last dash as an int: P-4-2 becomes P-4 and then 4. An id
   * with no dash makes substring throw StringIndexOutOfBoundsException, and a non-numeric token
   * makes parseInt throw NumberFormatException.
   */
  private int getCTPNumber(String ctpId) {
    String ctpIdTemp = ctpId;
    ctpIdTemp = ctpIdTemp.substring(0, ctpIdTemp.lastIndexOf("-"));
    ctpIdTemp = ctpIdTemp.substring(ctpIdTemp.lastIndexOf("-") + 1, ctpIdTemp.length());
    return Integer.parseInt(ctpIdTemp);
  }
  
  /**
   * Builds channels on every run facility with the same slot set, replacing any entry the map
   * already holds for that facility. The caller clears the run afterwards.
   */
  public void buildChannelPipesOnTheseSlots(Map<Pipe,List<Pipe>> facilityToChannelPipeMap, List<Pipe> tempPipeList, Pipe trail, BigDecimal requiredUnitAmount, UnitOfMeasure uom, int requiredCount, Set<String> commonTimeSlot) throws ValidationException {
    for (Pipe tempPipe : tempPipeList) {
      facilityToChannelPipeMap
          .put(tempPipe, pipeMgr.buildChannelPipes(trail, tempPipe,
              requiredUnitAmount, uom, requiredCount, commonTimeSlot));
    }
  }

  /**
   * Builds channels for a path of a trail that has at least two paths; with fewer, allPaths.get
   * fails. Each enforcing-network run is aligned with the slots the other path already uses there.
   * Unlike the first-path handler, it has no physical-jumper case and reuses channels only from
   * the other path. After the loop, the other path is rebuilt on the recorded slots when any run
   * could not match them.
   */
  public Map<Pipe, List<Pipe>> subsequentPathCommonChannelHandler(
      Pipe trail, List<Pipe> inputPathPipeList,
      BigDecimal requiredUnitAmount, UnitOfMeasure uom, int requiredCount,
      TrailPath inputPath) throws ValidationException {

    rebuildRequired = false;

    List<TrailPath> allPaths = trail.getTrailPaths();
    int inputIndex = allPaths.indexOf(inputPath);
    int otherPathIndex = 0;

    if (inputIndex == 0) {
      otherPathIndex = 1;
    }

    TrailPath otherPath = allPaths.get(otherPathIndex);
    List<Pipe> otherPathPipeList = getFacilityList(otherPath);

    List<Pipe> tempPipeList = new ArrayList<Pipe>();
    Map<Pipe, Set<String>> mapOfPipeAndTimeSlots = new HashMap<Pipe, Set<String>>();
    Map<Pipe, List<Pipe>> facilityToChannelPipeMap = new HashMap<Pipe, List<Pipe>>();

    Network currentNetwork = null;
    Network previousNetwork = null;
    
    for (Pipe facilityPipe : inputPathPipeList) {
      if (isThisAPacketOrCablePair(facilityPipe)) {
        facilityToChannelPipeMap
            .put(facilityPipe, pipeMgr.buildChannelPipes(trail, facilityPipe,
                requiredUnitAmount, uom, requiredCount, null));
        continue;
      }

      List<Network> pipeBelongsTo = getNetwork(facilityPipe);
      // A facility that the other path already carries with channels keeps those same channels, so
      // both paths hold the same channel list on it.
      if (otherPathPipeList != null && indexOf(otherPathPipeList, facilityPipe) != -1
          && facilityIsAlreadyEnabledThenAddSameChannels(trail,
              facilityPipe, otherPath, facilityToChannelPipeMap, null)) {
        continue;
      }

      if (pipeBelongsTo == null || pipeBelongsTo.isEmpty()) {
        currentNetwork = null;
      }
      else if (pipeBelongsTo.size() != 1) {
        currentNetwork = pipeBelongsTo.iterator().next();
        for (Network network : pipeBelongsTo) {
          if (network.getProtectionType().equals(ProtectionType.SNCP)
              || network.getProtectionType().equals(
                  ProtectionType.MS_SPRING_2)
              || network.getProtectionType().equals(
                  ProtectionType.MS_SPRING_4)) {
            currentNetwork = network;
            break;
          }
          else if (network.getEnforceSameChannelAssignment()) {
            currentNetwork = network;
          }
        }
      }
      else {
        currentNetwork = pipeBelongsTo.iterator().next();
      }

      boolean sameChannelAllocationRequired = true;
      if (facilityPipe instanceof TDMFacility) {
        List<Pipe> channelList = PipeHelper.findTDMChannels(facilityPipe,
            requiredUnitAmount, uom, requiredCount);
        if (Utils.isEmpty(channelList)) {
          log.validationException("connectivity.noMatchingChannelFound",
              new IllegalArgumentException(),
              facilityPipe.getDisplayInfo());
          continue;
        }
        facilityToChannelPipeMap.put(facilityPipe, channelList);
        continue;
      }
      
      if (currentNetwork != null
          && currentNetwork.getEnforceSameChannelAssignment()) {
        sameChannelAllocationRequired = currentNetwork
            .getEnforceSameChannelAssignment();
        if (!sameChannelAllocationRequired
            && (tempPipeList == null || tempPipeList.size() <= 0)) {
          facilityToChannelPipeMap.put(facilityPipe, pipeMgr
              .buildChannelPipes(trail, facilityPipe, requiredUnitAmount,
                  uom, requiredCount, null));
        }
        else {
          boolean isNetworkChanged = isNetworkChanged(currentNetwork, previousNetwork);
          if (!isNetworkChanged) {
            tempPipeList.add(facilityPipe);
            previousNetwork = currentNetwork;
            continue;
          }
          if (!tempPipeList.isEmpty()) {
            findCommonSlotsAndAllocatedForMultiplePaths(trail, requiredUnitAmount,
                uom, requiredCount, tempPipeList, mapOfPipeAndTimeSlots,
                facilityToChannelPipeMap, previousNetwork, otherPath);
          }
          tempPipeList.add(facilityPipe);
        }
        previousNetwork = currentNetwork;
        continue;
      }

      if (!tempPipeList.isEmpty()) {
        findCommonSlotsAndAllocatedForMultiplePaths(trail, requiredUnitAmount,
            uom, requiredCount, tempPipeList, mapOfPipeAndTimeSlots,
            facilityToChannelPipeMap, previousNetwork, otherPath);
      }
      facilityToChannelPipeMap.put(facilityPipe, pipeMgr.buildChannelPipes(
          trail, facilityPipe, requiredUnitAmount, uom, requiredCount, null));
      previousNetwork = currentNetwork;
    }
    // The trailing run is settled with previousNetwork, the network of the last facility added to
    // it.
    if (!tempPipeList.isEmpty()) {
      findCommonSlotsAndAllocatedForMultiplePaths(trail, requiredUnitAmount,
          uom, requiredCount, tempPipeList, mapOfPipeAndTimeSlots,
          facilityToChannelPipeMap, previousNetwork, otherPath);
    }
    if (rebuildRequired && mapOfPipeAndTimeSlots != null
        && mapOfPipeAndTimeSlots.keySet().size() > 0) {
      // flushTransaction is called before the rebuild only when the user environment has no
      // business interaction.
      if (UserEnvironmentFactory.getUserEnvironment()
          .getBusinessInteraction() == null)
        flushTransaction();
      rebuildOtherPath(otherPath, requiredUnitAmount, uom, requiredCount,mapOfPipeAndTimeSlots);
    }
    return facilityToChannelPipeMap;
  }

  /**
   * Returns true, and puts the facility's channels into the map, when the facility has channels on
   * otherPath. otherPath must be a TrailPath with pcv null, or a PipeConfigurationItem with pcv
   * set. Any other pairing finds no channels and returns false, and so does a null path.
   */
  private boolean facilityIsAlreadyEnabledThenAddSameChannels(Pipe trail,
      Pipe facilityPipe, Object otherPath,
      Map<Pipe, List<Pipe>> facilityToChannelPipeMap,
      PipeConfigurationVersion pcv) throws ValidationException {

    List<Pipe> channels = null;

    if (otherPath == null) {
      return false;
    }

    if (pcv == null && otherPath instanceof TrailPath) {
      channels = getFacilityChannels(facilityPipe, (TrailPath) otherPath);
    }
    else if (pcv != null && otherPath instanceof PipeConfigurationItem) {
      channels = getFacilityChannels(facilityPipe,
          (PipeConfigurationItem) otherPath, pcv);
    }
    if (Utils.isEmpty(channels)) {
      return false;
    }
    if (!Utils.isEmpty(channels)) {
      facilityToChannelPipeMap.put(facilityPipe, channels);
    }
    return true;
  }

  /**
   * Settles one run of the input path against the other path. If the other path's slots on this
   * network are all free on every run facility, the run is built on them and they are recorded for
   * the other path's facilities. Otherwise rebuildRequired is set, slots common to the run and to
   * the other path's facilities on this network are chosen, the run is built on them, and they are
   * recorded so the other path can be rebuilt on the same slots.
   */
  public void findCommonSlotsAndAllocatedForMultiplePaths(Pipe trail,
      BigDecimal requiredUnitAmount, UnitOfMeasure uom, int requiredCount,
      List<Pipe> tempPipeList,
      Map<Pipe, Set<String>> mapOfFacilityAndTimeSlots,
      Map<Pipe, List<Pipe>> facilityToChannelPipeMap,
      Network currentNetwork, TrailPath otherPath)
      throws ValidationException {
    Set<String> commonAvailableTimeSlotOnInputPath = getSameChannelTimeSlotList(tempPipeList,
        requiredUnitAmount, requiredCount, uom);

    // A shortage is only logged here; processing continues with the other path's slots and the
    // joint choice below.
    if (commonAvailableTimeSlotOnInputPath == null
        || commonAvailableTimeSlotOnInputPath.size() < requiredCount) {
      if (currentNetwork!=null) {
        log.validationError("pipe.cannotallocatesamechannel", new Object[]{currentNetwork.getName(),trail.getId()});
      }
      else {
        log.validationError("pipe.cannotallocatesamechannel", new Object[]{"",trail.getId()});
      }
    }
    
    Set<String> timeSlotsUsedByOtherPath = getTimeSlotsOfWorkingPaths(currentNetwork, otherPath);
    // The other path's slots are all free when intersecting them with the free set keeps as many
    // ids as they contain; matching uses the text after the first dash. An empty set of used slots
    // also counts as all free. Example: free {P-1-1, P-1-2} and used {Q-1-2} intersect to {P-1-2},
    // one id against one, so the run is built on the used slots.
    boolean otherTimeSlotsAvailableOnInputPath = findIntersection(commonAvailableTimeSlotOnInputPath, timeSlotsUsedByOtherPath).size() == timeSlotsUsedByOtherPath.size();
    List<Pipe> networkFacilitiesOfOtherPath = getAllFacilitesOFThisNetworkForPath(currentNetwork, otherPath);
    if (!otherTimeSlotsAvailableOnInputPath) {
      rebuildRequired = true;
      Set<String> channelsToBeBuiltOnSlots = new HashSet<String>();
      List<Pipe> allPipesToHaveCommonChannel = new ArrayList<Pipe>();
      allPipesToHaveCommonChannel.addAll(tempPipeList);
      allPipesToHaveCommonChannel.addAll(networkFacilitiesOfOtherPath);
      Set<String> allCommonSlots = getSameChannelTimeSlotList(allPipesToHaveCommonChannel, requiredUnitAmount, requiredCount, uom);
      // If no group fits inside one CTP, channelsToBeBuiltOnSlots becomes null here. If there are
      // too few joint slots, it stays the empty set created above, and that empty set is what gets
      // recorded below.
      if (allCommonSlots.size() >= requiredCount) {
        channelsToBeBuiltOnSlots = getAllTimeSlotsInSameCTP(allCommonSlots, requiredCount);
        buildChannelPipesOnTheseSlots(facilityToChannelPipeMap, tempPipeList, trail, requiredUnitAmount, uom, requiredCount, channelsToBeBuiltOnSlots);
      }
      else if (currentNetwork!=null) {
        log.validationError("pipe.cannotallocatesamechannel", new Object[]{currentNetwork.getName(),trail.getId()});
      }
      else {
        log.validationError("pipe.cannotallocatesamechannel", new Object[]{"",trail.getId()});
      }
      // The recorded slots are keyed by the other path's facility pipes; rebuildOtherPath passes
      // this map on.
      for (Pipe pipe : networkFacilitiesOfOtherPath) {
        mapOfFacilityAndTimeSlots.put(pipe, channelsToBeBuiltOnSlots);
      }
      tempPipeList.clear();
    }
    else {
      buildChannelPipesOnTheseSlots(facilityToChannelPipeMap, tempPipeList, trail,
          requiredUnitAmount, uom, requiredCount,timeSlotsUsedByOtherPath);
      for (Pipe pipe : networkFacilitiesOfOtherPath) {
        mapOfFacilityAndTimeSlots.put(pipe, timeSlotsUsedByOtherPath);
      }
      tempPipeList.clear();
    }
  }
      
  /**
   * Lists, in segment order, the non-gap facilities of the path that belong to currentNetwork,
   * matched by entity id. A null network keeps every non-gap facility.
   */
  private List<Pipe> getAllFacilitesOFThisNetworkForPath(Network currentNetwork, TrailPath trailPath) throws ValidationException {
  
    List<Pipe> allPipesOfThisNetworkInPath  = new ArrayList<Pipe>();
    Pipe facility;
    List<TrailPipeRelTrailPathRel> pipeSegments = trailPath
        .getPipeSegments();
    for (TrailPipeRelTrailPathRel pipeSegment : pipeSegments) {
      TrailPipeRel rel = pipeSegment.getTrailPipeRel();
      facility = rel.getPipe();
      boolean isNetworkFound = false;
      if (currentNetwork==null) {
        isNetworkFound = true;
      }
      if (facility == null || facility.getGapPipe() || facility instanceof ConnectivityGap) {
        continue;
      }
      List<Network> listNetworks = getNetwork(facility);
      for (Network network : listNetworks) {
        if (currentNetwork != null && network != null 
            && network.getEntityId() == currentNetwork.getEntityId()) {
          isNetworkFound = true;
        }
      }
      if (!isNetworkFound) {
        continue;
      }
      allPipesOfThisNetworkInPath.add(facility);
    }
    return allPipesOfThisNetworkInPath;
  }
  
  /**
   * Rebuilds the other path's trail pipe over all of its non-gap facilities. It uses the first two
   * termination points returned for the path as the ends and passes the recorded slot map to
   * updateTrailPipe. If fewer than two termination points are returned, get throws.
   */
  private void rebuildOtherPath(TrailPath otherPath,
      BigDecimal requiredUnitAmount, UnitOfMeasure uom, int requiredCount,
      Map<Pipe, Set<String>> mapOfPipeAndTimeSlots) throws ValidationException {
    
    Pipe trail = otherPath.getTrail();
    List<Pipe> otherPathFacilities = getAllFacilitesOFThisNetworkForPath(null, otherPath);
        
    List<PipeTerminationPoint> pipeTps = PersistenceHelper.makePipeManager()
                                           .getOriginatingTerminatingTPs(otherPath.getTrail(),
                                               otherPath);

    new PipeManagerImpl().updateTrailPipe(trail, otherPathFacilities, pipeTps
        .get(0),
        pipeTps.get(1), otherPath, mapOfPipeAndTimeSlots);
  }

  /**
   * Returns the CTP ids of the channels on the first facility of the path that belongs to
   * currentNetwork; the break ends the walk after that single facility. Each channel contributes
   * the signal termination point of its first termination-point relation, cast to
   * ConnectionTerminationPoint. Channels with no relations add nothing, and a path with no
   * facility on the network gives an empty set.
   */
  private Set<String> getTimeSlotsOfWorkingPaths(Network currentNetwork,
      TrailPath trailPath) throws ValidationException {
    Pipe facility;
    Set<String> timeSlots = new TreeSet<String>(new CTPComparator());
    List<TrailPipeRelTrailPathRel> pipeSegments = trailPath
        .getPipeSegments();
    for (TrailPipeRelTrailPathRel pipeSegment : pipeSegments) {
      TrailPipeRel rel = pipeSegment.getTrailPipeRel();
      facility = rel.getPipe();
      boolean isNetworkFound = false;
      if (facility == null || facility.getGapPipe() || facility instanceof ConnectivityGap) {
        continue;
      }
      List<Network> listNetworks = getNetwork(facility);
      for (Network network : listNetworks) {
        if (network.getEntityId() == currentNetwork.getEntityId()) {
          isNetworkFound = true;
        }
      }
      if (!isNetworkFound) {
        continue;
      }

      List<TrailPipeRelPipeRel> channels = rel.getChildPipes();
      for (TrailPipeRelPipeRel channel : channels) {
        Pipe channelPipe = channel.getChildPipe();
        List<PipePipeTPRel> relSet = channelPipe
            .getPipeTerminationPoints();
        ConnectionTerminationPoint ctp = null;
        if (relSet != null && !relSet.isEmpty()) {
          ctp = (ConnectionTerminationPoint) (relSet.iterator()
              .next()).getPipeTerminationPoint()
              .getSignalTerminationPoint();
          timeSlots.add(ctp.getId());
        }
      }
      break;
    }
    return timeSlots;

  }

  /**
   * Returns the child channel pipes under the first segment whose pipe has the given pipe's entity
   * id. The list is empty when the path does not carry that pipe.
   */
  private List<Pipe> getFacilityChannels(Pipe pipe, TrailPath trailPath)
      throws ValidationException {
   
    List<Pipe> channelPipes = new ArrayList<Pipe>();
    Pipe facility;
    List<TrailPipeRelTrailPathRel> pipeSegments = trailPath
        .getPipeSegments();
    for (TrailPipeRelTrailPathRel pipeSegment : pipeSegments) {
      TrailPipeRel rel = pipeSegment.getTrailPipeRel();
      facility = rel.getPipe();
      
      if (facility==null || facility.getGapPipe() || facility instanceof ConnectivityGap) {
        continue;
      }
      if (pipe.getEntityId() != facility.getEntityId()) {
        continue;
      }

      List<TrailPipeRelPipeRel> channels = rel.getChildPipes();
      for (TrailPipeRelPipeRel channel : channels) {
        Pipe channelPipe = channel.getChildPipe();
        channelPipes.add(channelPipe);
      }
      break;
    }
    return channelPipes;

  }

  /**
   * Lists the path's segment pipes in order, dropping null, gap-flagged and ConnectivityGap pipes.
   * It returns null only for a null path.
   */
  private List<Pipe> getFacilityList(TrailPath trailPath) {

    if (trailPath == null) {
      return null;
    }

    List<TrailPipeRelTrailPathRel> pathSegments = trailPath
        .getPipeSegments();
    List<Pipe> facilityList = new ArrayList<Pipe>();
    for (Iterator iterator = pathSegments.iterator(); iterator.hasNext();) {
      TrailPipeRelTrailPathRel trailPipeRelTrailPathRel = (TrailPipeRelTrailPathRel) iterator
          .next();
      if (trailPipeRelTrailPathRel.getTrailPipeRel().getPipe() != null && !trailPipeRelTrailPathRel.getTrailPipeRel().getPipe().getGapPipe()
          && !(trailPipeRelTrailPathRel.getTrailPipeRel().getPipe() instanceof ConnectivityGap))
        facilityList.add(trailPipeRelTrailPathRel.getTrailPipeRel()
            .getPipe());
    }
    return facilityList;
  }

  /**
   * Configuration-version counterpart of the trail-path entry point. The first transport group of
   * pcv is handled as a first path, with the transport item as input. Any later group is handled
   * as a subsequent path, aligned with another transport item.
   */
  public Map<Pipe, List<Pipe>> allocateSameChannelIfRequired(Pipe trail,
      List<Pipe> facilityList, BigDecimal requiredUnitAmount,
      UnitOfMeasure uom, int requiredCount,
      PipeConfigurationItem transportItem, PipeConfigurationVersion pcv)
      throws ValidationException {
    
    boolean sameChannelEnabledAtSystemLevel = true;
    try {
      String sameChannelEnabled = SystemConfig.getInstance().getProperty(
          "sameChannelEnabled", "true");
      sameChannelEnabledAtSystemLevel = sameChannelEnabled == null ? true
          : Boolean.parseBoolean(sameChannelEnabled);
    } catch (Exception ex) {
      sameChannelEnabledAtSystemLevel = true;
    }
    Map<Pipe, List<Pipe>> facilityToChannelPipeMap = new HashMap<Pipe, List<Pipe>>();
    if (sameChannelEnabledAtSystemLevel) {
      if (PipeHelper.isFirstTransportGroup(pcv, transportItem)) {
        return firstPathCommonChannelHandler(trail, facilityList,
            requiredUnitAmount, uom, requiredCount, transportItem, null,
            pcv);
      }
      return subsequentPathCommonChannelHandler(trail, facilityList,
          requiredUnitAmount, uom, requiredCount, transportItem, pcv);
    }
    else {
      for (Pipe facilityPipe : facilityList) {
        if (facilityPipe instanceof TDMFacility) {
          List<Pipe> channelList = PipeHelper.findTDMChannels(facilityPipe,
              requiredUnitAmount, uom, requiredCount);
          if (Utils.isEmpty(channelList)) {
            log.validationException("connectivity.noMatchingChannelFound",
                new IllegalArgumentException(),
                facilityPipe.getDisplayInfo());
            continue;
          }
          facilityToChannelPipeMap.put(facilityPipe, channelList);
          continue;
        }
        // A fresh PipeManager is obtained for each facility here instead of using the pipeMgr
        // field.
        PipeManager pipeManager = PersistenceHelper.makePipeManager();
        facilityToChannelPipeMap.put(facilityPipe, pipeManager
            .buildChannelPipes(trail, facilityPipe, requiredUnitAmount, uom,
                requiredCount, null));
      }
      return facilityToChannelPipeMap;
    }
  }

  /**
   * Follows the same flow as the trail-path version, with these differences: the other path is
   * another transport item of pcv, its facilities come from that item's enabled config items, and
   * the reuse check looks at both transport items. A needed rebuild goes through
   * rebuildWorkingPath instead of rebuildOtherPath.
   */
  public Map<Pipe, List<Pipe>> subsequentPathCommonChannelHandler(
      Pipe trail, List<Pipe> facilityList, BigDecimal requiredUnitAmount,
      UnitOfMeasure uom, int requiredCount,
      PipeConfigurationItem inputPath, PipeConfigurationVersion pcv)
      throws ValidationException {

    rebuildRequired = false;

    List<PipeConfigurationItem> allPaths = PipeHelper
        .getAllTransportItems(pcv);
    int inputIndex = allPaths.indexOf(inputPath);
    int otherPathIndex = 0;

    if (inputIndex == 0) {
      otherPathIndex = 1;
    }

    PipeConfigurationItem otherPath = allPaths.get(otherPathIndex);
    List<Pipe> otherPathPipeList = pipeConfMgr
        .getReferencedPipes(pipeConfMgr.getEnabledByConfigItems(pcv,
            otherPath));

    List<Pipe> tempPipeList = new ArrayList<Pipe>();
    Map<Pipe, Set<String>> mapOfPipeAndTimeSlots = new HashMap<Pipe, Set<String>>();
    Map<Pipe, List<Pipe>> facilityToChannelPipeMap = new HashMap<Pipe, List<Pipe>>();
    Network currentNetwork = null;
    Network previousNetwork = null;

    for (Pipe facilityPipe : facilityList) {

      if (isThisAPacketOrCablePair(facilityPipe)) {
        facilityToChannelPipeMap
            .put(facilityPipe, pipeMgr.buildChannelPipes(trail, facilityPipe,
                requiredUnitAmount, uom, requiredCount, null));
        continue;
      }

      List<Network> pipeBelongsTo = getNetwork(facilityPipe);
      // Reuse requires the facility to be enabled on the other transport item. The channels then
      // come from the input item if it has any, and from the other item otherwise (see the
      // five-argument overload).
      if (otherPathPipeList != null && indexOf(otherPathPipeList, facilityPipe) != -1
          && facilityIsAlreadyEnabledThenAddSameChannels(facilityPipe,
              otherPath, inputPath, facilityToChannelPipeMap, pcv)) {
        continue;
      }

      if (pipeBelongsTo == null || pipeBelongsTo.isEmpty()) {
        currentNetwork = null;
      }
      else if (pipeBelongsTo.size() != 1) {
        currentNetwork = pipeBelongsTo.iterator().next();
        for (Network network : pipeBelongsTo) {
          if (network.getProtectionType().equals(ProtectionType.SNCP)
              || network.getProtectionType().equals(
                  ProtectionType.MS_SPRING_2)
              || network.getProtectionType().equals(
                  ProtectionType.MS_SPRING_4)) {
            currentNetwork = network;
            break;
          }
          else if (network.getEnforceSameChannelAssignment()) {
            currentNetwork = network;
          }
        }
      }
      else {
        currentNetwork = pipeBelongsTo.iterator().next();
      }

      boolean sameChannelAllocationRequired = true;
      if (facilityPipe instanceof TDMFacility) {
        List<Pipe> channelList = PipeHelper.findTDMChannels(facilityPipe,
            requiredUnitAmount, uom, requiredCount);
        if (Utils.isEmpty(channelList)) {
          log.validationException("connectivity.noMatchingChannelFound",
              new IllegalArgumentException(),
              facilityPipe.getDisplayInfo());
          continue;
        }
        facilityToChannelPipeMap.put(facilityPipe, channelList);
        continue;
      }
      if (currentNetwork != null
          && currentNetwork.getEnforceSameChannelAssignment()) {
        sameChannelAllocationRequired = currentNetwork
            .getEnforceSameChannelAssignment();
        if (!sameChannelAllocationRequired
            && (tempPipeList == null || tempPipeList.size() <= 0)) {
          facilityToChannelPipeMap.put(facilityPipe, pipeMgr
              .buildChannelPipes(trail, facilityPipe, requiredUnitAmount,
                  uom, requiredCount, null));
        }
        else {
          boolean isNetworkChanged = isNetworkChanged(currentNetwork, previousNetwork);
          if (!isNetworkChanged) {
            tempPipeList.add(facilityPipe);
            previousNetwork = currentNetwork;
            continue;
          }
          if (!tempPipeList.isEmpty()) {
            findCommonSlotsAndAllocatedForMultiplePaths(trail, otherPath, requiredUnitAmount,
                uom, requiredCount, tempPipeList, mapOfPipeAndTimeSlots,
                facilityToChannelPipeMap, previousNetwork, pcv);
          }
          tempPipeList.add(facilityPipe);
        }
        previousNetwork = currentNetwork;
        continue;
      }

      if (!tempPipeList.isEmpty()) {
        findCommonSlotsAndAllocatedForMultiplePaths(trail, otherPath, requiredUnitAmount,
            uom, requiredCount, tempPipeList, mapOfPipeAndTimeSlots,
            facilityToChannelPipeMap, previousNetwork, pcv);
      }
      facilityToChannelPipeMap.put(facilityPipe, pipeMgr.buildChannelPipes(trail, facilityPipe,
          requiredUnitAmount, uom, requiredCount, null));
      previousNetwork = currentNetwork;
    }
    //For last pipe
    if (!tempPipeList.isEmpty()) {
      findCommonSlotsAndAllocatedForMultiplePaths(trail, otherPath,
          requiredUnitAmount, uom, requiredCount, tempPipeList,
          mapOfPipeAndTimeSlots, facilityToChannelPipeMap, previousNetwork,
          pcv);
    }
    if (rebuildRequired && mapOfPipeAndTimeSlots != null
        && mapOfPipeAndTimeSlots.keySet().size() > 0) {
      rebuildWorkingPath(trail, otherPath, pcv, requiredUnitAmount, uom, requiredCount,
          mapOfPipeAndTimeSlots);
    }
    return facilityToChannelPipeMap;
  }

  /**
   * Returns the position of the first pipe with the same getEntityId() value, or -1. Matching is
   * by entity id rather than by equals.
   */
  private int indexOf(List<Pipe> otherPathPipeList, Pipe facilityPipe) {
    int index = -1;
    for (Pipe pipe : otherPathPipeList) {
      ++index;
      if (pipe.getEntityId() == facilityPipe.getEntityId()) {
        return index;
      }
    }
    return -1;
  }

  /**
   * Configuration counterpart of the trail-path run settler. The other path's facilities and used
   * slots come from otherPath's enabled config items in pcv. The outcome is recorded in
   * mapOfPipeAndTimeSlots for rebuildWorkingPath, and rebuildRequired is set in the same cases.
   */
  public void findCommonSlotsAndAllocatedForMultiplePaths(Pipe trail,
      PipeConfigurationItem otherPath,
      BigDecimal requiredUnitAmount, UnitOfMeasure uom, int requiredCount,
      List<Pipe> tempPipeList,
      Map<Pipe, Set<String>> mapOfPipeAndTimeSlots,
      Map<Pipe, List<Pipe>> facilityToChannelPipeMap,
      Network currentNetwork, PipeConfigurationVersion pcv)
      throws ValidationException {
    Set<String> commonAvailableTimeSlotOnInputPath = getSameChannelTimeSlotList(tempPipeList,
        requiredUnitAmount, requiredCount, uom);
    if (commonAvailableTimeSlotOnInputPath == null
        || commonAvailableTimeSlotOnInputPath.size() < requiredCount) {
      if (currentNetwork!=null) {
        log.validationError("pipe.cannotallocatesamechannel", new Object[]{currentNetwork.getName(),trail.getId()});
      }
      else {
        log.validationError("pipe.cannotallocatesamechannel", new Object[]{"",trail.getId()});
      }
    }

    List<Pipe> networkFacilitiesOfOtherPath = getAllFacilitesOFThisNetworkForPath(currentNetwork, otherPath, pcv);
    Set<String> timeSlotUsedByOtherPath = getTimeSlotsOfPath(currentNetwork,
        otherPath, pcv);
    // An empty set of used slots gives an empty intersection of equal size, so it counts as all
    // free, and the run is built with that empty set.
    boolean otherTimeSlotsAvailableOnInputPath = findIntersection(commonAvailableTimeSlotOnInputPath, timeSlotUsedByOtherPath).size() == timeSlotUsedByOtherPath.size();
    if (!otherTimeSlotsAvailableOnInputPath) {
      rebuildRequired = true;
      Set<String> channelsToBeBuiltOnSlots = new HashSet<String>();
      List<Pipe> allPipesToHaveCommonChannel = new ArrayList<Pipe>();
      allPipesToHaveCommonChannel.addAll(tempPipeList);
      allPipesToHaveCommonChannel.addAll(networkFacilitiesOfOtherPath);
      Set<String> allCommonSlots = getSameChannelTimeSlotList(allPipesToHaveCommonChannel, requiredUnitAmount, requiredCount, uom);
      if (allCommonSlots.size() >= requiredCount) {
        channelsToBeBuiltOnSlots = getAllTimeSlotsInSameCTP(allCommonSlots, requiredCount);
        buildChannelPipesOnTheseSlots(facilityToChannelPipeMap, tempPipeList, trail, requiredUnitAmount, uom, requiredCount, channelsToBeBuiltOnSlots);
      }
      else if (currentNetwork!=null) {
        log.validationError("pipe.cannotallocatesamechannel", new Object[]{currentNetwork.getName(),trail.getId()});
      }
      else {
        log.validationError("pipe.cannotallocatesamechannel", new Object[]{"",trail.getId()});
      }
      for (Pipe pipe : networkFacilitiesOfOtherPath) {
        mapOfPipeAndTimeSlots.put(pipe, channelsToBeBuiltOnSlots);
      }
      tempPipeList.clear();
    }
    else {
      buildChannelPipesOnTheseSlots(facilityToChannelPipeMap, tempPipeList, trail, requiredUnitAmount, uom, requiredCount, timeSlotUsedByOtherPath);
      for (Pipe pipe : networkFacilitiesOfOtherPath) {
        mapOfPipeAndTimeSlots.put(pipe, timeSlotUsedByOtherPath);
      }
      tempPipeList.clear();
    }
  }

  /**
   * Collects the CTP ids of the channels assigned to the first config item of the path on
   * currentNetwork; the break stops after that item. An empty item list gives an empty set. With a
   * null network, the first enabled item of any kind is read.
   */
  private Set<String> getTimeSlotsOfPath(Network currentNetwork,
      PipeConfigurationItem path, PipeConfigurationVersion pcv) throws ValidationException {
        
    Set<String> timeSlots = new TreeSet<String>(new CTPComparator());
    List<PipeConfigurationItem> allFacilities = getAllFacilityConfOFThisNetworkForPath(currentNetwork, path, pcv);
  
    for (Iterator iterator = allFacilities.iterator(); iterator.hasNext();) {
      PipeConfigurationItem facilityItem = (PipeConfigurationItem) iterator.next();
      List<Pipe> channels = pipeConfMgr.getAssignedPipes(facilityItem);
      for (Pipe channelPipe : channels) {
        List<PipePipeTPRel> relSet = channelPipe
            .getPipeTerminationPoints();
        ConnectionTerminationPoint ctp = null;
        if (relSet != null && !relSet.isEmpty()) {
          ctp = (ConnectionTerminationPoint) (relSet.iterator()
              .next()).getPipeTerminationPoint()
              .getSignalTerminationPoint();
          timeSlots.add(ctp.getId());
        }
      }
      break;
    }
    return timeSlots;
  }

  /**
   * Returns the enabled config items whose referenced pipe is a non-gap facility on
   * currentNetwork. It relies on getReferencedPipes returning one pipe per item in the same order,
   * so index i picks each pipe's item. A null network returns every enabled item, unfiltered.
   */
  private List<PipeConfigurationItem> getAllFacilityConfOFThisNetworkForPath(
      Network currentNetwork, PipeConfigurationItem workingPath,
      PipeConfigurationVersion pcv) throws ValidationException {
    Pipe facility;
    List<PipeConfigurationItem> facilityConfList = pipeConfMgr
        .getEnabledByConfigItems(pcv, workingPath);
    List<Pipe> facilities = pipeConfMgr.getReferencedPipes(facilityConfList);
   
    if (currentNetwork==null) {
      return facilityConfList;
    }
    
    List<PipeConfigurationItem> allFacilitesOfThisNetwork  = new ArrayList<PipeConfigurationItem>();
 
    // i is advanced on every path through the loop, including skips, so it stays in step with
    // facilityConfList.
    int i = 0;
    for (Pipe pipe : facilities) {
      facility = pipe;
      if (facility.getGapPipe() || facility instanceof ConnectivityGap) {
        i++;
        continue;
      }
      Network network = null;
      List<Network> networkList = getNetwork(facility);
      for (Network networkItr : networkList) {
        if (currentNetwork != null && networkItr != null && networkItr.getEntityId() == currentNetwork.getEntityId()) {
          network = networkItr;
        }
      }
      if (network == null) {
        i++; continue;
      }
      if (network.getEntityId() != currentNetwork.getEntityId()) {
        i++; continue;
      }
      allFacilitesOfThisNetwork.add(facilityConfList.get(i));
      i++;
    }
    return allFacilitesOfThisNetwork;

  }
  
  /**
   * Pipe-list counterpart of the item filter. Unlike the trail-path version it does not drop gap
   * pipes itself, and a null network returns all referenced pipes.
   */
  private List<Pipe> getAllFacilitesOFThisNetworkForPath(Network currentNetwork,
      PipeConfigurationItem workingPath,
      PipeConfigurationVersion pcv) throws ValidationException {
    Pipe facility;
    List<PipeConfigurationItem> facilityConfList = pipeConfMgr
        .getEnabledByConfigItems(pcv, workingPath);
    List<Pipe> facilities = pipeConfMgr.getReferencedPipes(facilityConfList);
   
    if (currentNetwork==null) {
      return facilities;
    }
    
    List<Pipe> allFacilitesOfThisNetwork  = new ArrayList<Pipe>();
    for (Pipe pipe : facilities) {
      facility = pipe;
      
      Network network = null;
      List<Network> networkList = getNetwork(facility);
      for (Network networkItr : networkList) {
        if (currentNetwork != null && networkItr != null && networkItr.getEntityId() == currentNetwork.getEntityId()) {
          network = networkItr;
        }
      }
      if (currentNetwork != null) {
        if (network == null || network.getEntityId() != currentNetwork.getEntityId()) {
          continue;
        }
      }
      allFacilitesOfThisNetwork.add(facility);
    }
    return allFacilitesOfThisNetwork;

  }

  /**
   * Rebuilds the other transport item after a joint slot choice. The channel map is computed
   * first, from the current enablements, with recorded facilities forced onto their recorded
   * slots. Then items with a pending channel assignment are deleted and items with an assigned
   * channel are unassigned. Deleted facilities are re-enabled under the transport item, and every
   * enabled item receives the channels computed at the start.
   */
  private void rebuildWorkingPath(Pipe trail,
      PipeConfigurationItem transportItem, PipeConfigurationVersion pcv,
      BigDecimal requiredUnitAmount, UnitOfMeasure uom, int requiredCount,
      Map<Pipe, Set<String>> mapOfNetworkAndTimeSlots)
      throws ValidationException {
    List<PipeConfigurationItem> facilityConfList = pipeConfMgr
        .getEnabledByConfigItems(pcv, transportItem);
    List<Pipe> workingPathFacilities = getAllWorkingFacilities(facilityConfList);
    Map<Pipe, List<Pipe>> facilityToChannelMap = firstPathCommonChannelHandler(
        trail, workingPathFacilities, requiredUnitAmount, uom, requiredCount,
        transportItem, mapOfNetworkAndTimeSlots, pcv);
    List<PipeConfigurationItem> deletionList = new ArrayList<PipeConfigurationItem>();
    List<Pipe> deletionFacilityItemList = new ArrayList<Pipe>();
    List<PipeConfigurationItem> unAssignmentList = new ArrayList<PipeConfigurationItem>();
    for (PipeConfigurationItem item : facilityConfList) {
      // An item with one pending and one assigned channel lands in both lists.
      if (isThisForDeletion(item)) {
        List<PipeConfigurationItem> tempList = new ArrayList<PipeConfigurationItem>();
        tempList.add(item);
        Pipe referencePipe = pipeConfMgr.getReferencedPipes(tempList)
            .iterator().next();
        if (!referencePipe.getGapPipe() && !(referencePipe instanceof ConnectivityGap)) {
          deletionFacilityItemList.add(referencePipe);
        }
        deletionList.add(item);
      }
      if (isThisForUnassignment(item)) {
        unAssignmentList.add(item);
      }
    }
    if (!deletionList.isEmpty()) {
      new PipeConfigurationManagerImpl().deleteEnablement(pcv, deletionList,
          PipeHelper.getFirstTransportItem(pcv));
    }
    if (!unAssignmentList.isEmpty()) {
      pipeConfMgr.unassignEnablementConfigItems(pcv, transportItem, unAssignmentList);
    }

    // Deleting enablements can delete the transport item itself. A new one is created so the
    // re-enabled facilities have a parent.
    if (transportItem.isDeleted()) {
      transportItem = PipeHelper.createTransportItem(pcv);
    }
    for (Pipe facility : workingPathFacilities) {
      // Each facility whose item was deleted gets a new config item under the transport item that
      // refers to it again.
      if (indexOf(deletionFacilityItemList, facility) != -1) {
        PipeConfigurationItem item = new PipeConfigurationManagerImpl()
            .createPipeConfigItem(false, false, pcv, transportItem, true,
                false);
        pipeConfMgr.referResource(item, facility);
      }
    }
    // The items are read again so that newly created ones also receive channels.
    List<PipeConfigurationItem> latestList = pipeConfMgr
        .getEnabledByConfigItems(pcv, transportItem);
    for (PipeConfigurationItem confItem : latestList) {
      assignChannelPipesToItem(trail, confItem, pcv, facilityToChannelMap);
    }
  }

  private List<Pipe> getAllWorkingFacilities(
      List<PipeConfigurationItem> facilityConfList)
      throws ValidationException {
    List<Pipe> onlyFacilityPipes = new ArrayList<Pipe>();
    List<Pipe> allpipes = pipeConfMgr.getReferencedPipes(facilityConfList);
    for (Pipe pipe : allpipes) {
      if (!pipe.getGapPipe() && !(pipe instanceof ConnectivityGap))
        onlyFacilityPipes.add(pipe);
    }
    return onlyFacilityPipes;
  }

  /**
   * True when any channel item below has an ASSIGNED assignment. Every child's to-entity is cast
   * to PipeAssignmentToPipe.
   */
  private boolean isThisForUnassignment(PipeConfigurationItem item) {
    List<PipeConfigurationItem> channelItems = item.getChildConfigItems();
    for (PipeConfigurationItem channelItem : channelItems) {
      PipeAssignmentToPipe pipeToPipe = (PipeAssignmentToPipe) channelItem
          .getToEntity();
      if (pipeToPipe.getAdminState() == AssignmentState.ASSIGNED) {
        return true;
      }
    }
    return false;
  }

  /**
   * True when any channel item below has a PENDING_ASSIGN assignment. The same cast applies to
   * every child.
   */
  private boolean isThisForDeletion(PipeConfigurationItem item) {
    List<PipeConfigurationItem> channelItems = item.getChildConfigItems();
    for (PipeConfigurationItem channelItem : channelItems) {
      PipeAssignmentToPipe pipeToPipe = (PipeAssignmentToPipe) channelItem
          .getToEntity();
      if (pipeToPipe.getAdminState() == AssignmentState.PENDING_ASSIGN) {
        return true;
      }
    }
    return false;
  }

  /**
   * For each channel computed for the facility, creates a child config item under the facility
   * item and assigns the channel to it. When the facility provides capacity, each channel not yet
   * consumed by the trail gets a capacity consumption, and its CTP's mapping mode is updated. Gap
   * facilities are skipped. A failed assignment, or feedback errors, are reported through
   * log.exception.
   */
  private void assignChannelPipesToItem(Pipe trail,
      PipeConfigurationItem facilityItem, PipeConfigurationVersion pcv,
      Map<Pipe, List<Pipe>> facilityToChannelMap)
      throws ValidationException, RuntimeException {
    SignalTerminationPointManager signalMgr = PersistenceHelper
        .makeSignalTerminationPointManager();
    Persistent ps = facilityItem.getToEntity();
    Pipe facilityPipe = null;
    if (ps instanceof Pipe) {
      facilityPipe = (Pipe) ps;
    }
    if (facilityPipe.getGapPipe() || facilityPipe instanceof ConnectivityGap) {
      return;
    }
    
    Set<PipeCapacityProvided> provided = new HashSet<PipeCapacityProvided>();
    provided = facilityPipe.getCapacityProvided();
    List<Pipe> channelPipes = facilityToChannelMap.get(facilityPipe);
    List<Pipe> updatingList = new ArrayList<Pipe>();
    for (Pipe channelPipe : channelPipes) {
      PipeConfigurationItem item = new PipeConfigurationManagerImpl()
          .createPipeConfigItem(true, false, pcv, facilityItem, true,
              false);
      PipeAssignmentToPipe psp = (PipeAssignmentToPipe) pipeConfMgr
          .assignResource(item, channelPipe, null, null);
      if (psp == null) {
        log.exception("pipe.pipeUpdateFailed",
            new IllegalArgumentException());
      }
      PipeHelper.switchBI(pcv);

      if (!Utils.isEmpty(provided)) {
        if (!PipeHelper
            .isPipeCosumedForTrail(channelPipe, trail)) {
          if (facilityPipe != null) {
            PipeHelper.createCapacityConsumption(facilityPipe, trail, psp, null);
          } else {
            PipeHelper.createCapacityConsumption(facilityPipe, trail, psp, null);
          }
          updatingList.add(channelPipe);
        }
        if (FeedbackProviderImpl.hasErrors()) {
          log.exception("pipe.pipeUpdateFailed",
              new IllegalArgumentException());
        }
      }
      
      // updatingList is not reset for each channel, so each pass updates the mapping mode of every
      // channel collected so far, after calling PipeHelper.switchBI(pcv) again.
      if (!Utils.isEmpty(updatingList)) {
        PipeHelper.switchBI(pcv);
        for (Pipe pp : updatingList) {
          ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr
              .getSignalTerminationPoint(pp);
          if (ctp != null) {
            signalMgr.updateMappingMode(ctp, false);
          }
        }
        if (FeedbackProviderImpl.hasErrors()) {
          log.exception("pipe.pipeUpdateFailed",
              new IllegalArgumentException());
        }
      } 
    }
  }

  /**
   * Returns true when the facility is enabled on workingPath and has channels on workingPath or on
   * protectedPath. Both lists are read; when both exist, the protectedPath list is put second and
   * is the one kept.
   */
  private boolean facilityIsAlreadyEnabledThenAddSameChannels(
      Pipe facilityPipe, PipeConfigurationItem workingPath,
      PipeConfigurationItem protectedPath,
      Map<Pipe, List<Pipe>> facilityToChannelPipeMap,
      PipeConfigurationVersion pcv) throws ValidationException {

    if (!facilityPartOfWorkingPath(facilityPipe, workingPath, pcv)) {
      return false;
    }
    List<Pipe> channels1 = getFacilityChannels(facilityPipe, workingPath, pcv);
    List<Pipe> channels2 = getFacilityChannels(facilityPipe, protectedPath, pcv);
    if (Utils.isEmpty(channels1) && Utils.isEmpty(channels2)) {
      return false;
    }
    if (!Utils.isEmpty(channels1)) {
      facilityToChannelPipeMap.put(facilityPipe, channels1);
    }
    if (!Utils.isEmpty(channels2)) {
      facilityToChannelPipeMap.put(facilityPipe, channels2);
    }
    return true;
  }

  /**
   * True when the facility's entity id is among the pipes referenced by the path's enabled items.
   */
  private boolean facilityPartOfWorkingPath(Pipe facilityPipe,
      PipeConfigurationItem workingPath, PipeConfigurationVersion pcv)
      throws ValidationException {

    List<PipeConfigurationItem> facilityConfList = pipeConfMgr
        .getEnabledByConfigItems(pcv, workingPath);
    List<Pipe> facilities = pipeConfMgr.getReferencedPipes(facilityConfList);
    return indexOf(facilities, facilityPipe) != -1;
  }

  /**
   * Finds the facility's position among the pipes referenced by the path's enabled items and
   * returns the pipes assigned to the item at that same position. It relies on the two lists being
   * in step, and returns null when the facility is not found.
   */
  private List<Pipe> getFacilityChannels(Pipe facilityPipe,
      PipeConfigurationItem workingPath, PipeConfigurationVersion pcv)
      throws ValidationException {

    List<PipeConfigurationItem> facilityConfList = pipeConfMgr
        .getEnabledByConfigItems(pcv, workingPath);
    List<Pipe> facilities = pipeConfMgr.getReferencedPipes(facilityConfList);
    if (facilities != null
        && !facilities.isEmpty()
        && indexOf(facilities, facilityPipe) != -1) {
      PipeConfigurationItem facilityConf = facilityConfList.get(indexOf(
          facilities, facilityPipe));
      return pipeConfMgr.getAssignedPipes(facilityConf);
    }
    return null;
  }

  /**
   * A null or empty slot set, or a null pipe, matches anything. Otherwise the CTP of the pipe's
   * first termination-point relation is checked. A pipe with no relations also matches, because
   * its CTP stays null.
   */
  public static boolean matchesRequiredTimeSlot(Pipe childPipe,
      Set<String> timeSlots) {

    if (timeSlots == null || timeSlots.isEmpty() || childPipe == null) {
      return true;
    }
    List<PipePipeTPRel> relSet = childPipe.getPipeTerminationPoints();
    ConnectionTerminationPoint ctp = null;
    if (relSet != null && !relSet.isEmpty()) {
      ctp = (ConnectionTerminationPoint) (relSet.iterator()
          .next()).getPipeTerminationPoint().getSignalTerminationPoint();
    }
    return matchesRequiredTimeSlot(ctp, timeSlots);
  }

  /**
   * Compares the text after the first dash of the CTP id with the same part of each slot, ignoring
   * case. Ids that differ only before the first dash therefore match: P-3-7 gives 3-7, which
   * matches slot Q-3-7 but not Q-3-8.
   */
  public static boolean matchesRequiredTimeSlot(
      ConnectionTerminationPoint ctp, Set<String> timeSlots) {

    if (timeSlots == null || timeSlots.isEmpty() || ctp == null) {
      return true;
    }

    String pipeChannelTimeSlot = ctp.getId().substring(
        ctp.getId().indexOf("-") + 1,
        ctp.getId().length());
    
    String actualTimeSlot;
    for (String timeSlot : timeSlots) {
      actualTimeSlot = timeSlot.substring(timeSlot.indexOf("-") + 1,
          timeSlot.length());
      if (actualTimeSlot.equalsIgnoreCase(pipeChannelTimeSlot)) {
        return true;
      }
    }
    return false;

  }

  /**
   * Gets each facility's signal termination point, lists its free CTP ids of the required
   * capacity, and intersects those lists in facility order. The ids that survive carry the first
   * facility's prefix, and an empty facility list gives null.
   */
  private Set<String> getSameChannelTimeSlotList(
      List<Pipe> facilityPipes, BigDecimal requiredAmount, int quantity,
      UnitOfMeasure requiredUOM) throws ValidationException {
    
    Set<String> commonTimeSlots = null;
    List<Set<String>> availableTimeSlotList = new ArrayList<Set<String>>();
    SignalTerminationPoint signalStructure;
    for (Pipe facility : facilityPipes) {
      signalStructure = PersistenceHelper.makeSignalTerminationPointManager()
          .getSignalTerminationPoint(facility);
      availableTimeSlotList.add(getAllAvailableMatchingTimeSlots(
          signalStructure, requiredAmount, requiredUOM));
    }
    commonTimeSlots = getListOfCommonSlots(availableTimeSlotList);
    return commonTimeSlots;

  }
  
  /**
   * Folds findIntersection over the sets. The first set is taken as it is, the same object, and
   * each later set narrows it. An empty list gives null, and a single set is returned unchanged.
   */
  public static Set<String> getListOfCommonSlots(List<Set<String>> availableTimeSlotList) {
    Set<String> result = null;
    int setItr = 0;
    for (setItr=0; setItr < availableTimeSlotList.size(); setItr++) {
      result = findIntersection(result, availableTimeSlotList.get(setItr));
    }
    return result;
  }
  
  /**
   * Keeps the ids of result whose text after the first dash matches an id of set. It uses one
   * forward pass over set that resumes after the last match, so both sets must be in the same
   * ascending order, as the CTPComparator sets built here are. It stops once every id of set is
   * matched. Example: result {A-1-1, A-1-2, A-2-1} and set {B-1-2, B-2-1}. A-1-1 finds nothing,
   * A-1-2 matches at 0 and A-2-1 at 1, giving {A-1-2, A-2-1}. A null result returns set itself.
   */
  public static Set<String> findIntersection(Set<String> result, Set<String> set) {
    if (result == null) {
      return set;
    }
    List<String> set1 = new ArrayList<String>();
    List<String> set2 = new ArrayList<String>();
    String ctp1;
    String ctp2;
    String str1, str2;
    Set<String> commonSet = new TreeSet<String>(new CTPComparator());
    set1.addAll(result);
    set2.addAll(set);
    int setItr = 0;
    int innerSetItr;
    int toBeprocessedIndex = 0;
    for (Iterator iterator1 = set1.iterator(); iterator1.hasNext(); ) {
      ctp1 = (String) iterator1.next();
      str1 = ctp1.substring(ctp1.indexOf("-") + 1, ctp1.length());
      for (innerSetItr = toBeprocessedIndex; innerSetItr < set2.size(); innerSetItr++) {
        ctp2 = set2.get(innerSetItr);
        str2 = ctp2.substring(ctp2.indexOf("-") + 1, ctp2.length());
        if (str1.equals(str2)) {
          commonSet.add(ctp1);
          setItr++;
          toBeprocessedIndex = innerSetItr+1;
          break;
        }
      }
      if (setItr == set2.size()) {
        return commonSet;
      }
    }
    return commonSet;
  }

  /**
   * The signal termination point is cast to TrailTerminationPoint, so any other kind fails with
   * ClassCastException. Ids go into a CTPComparator TreeSet, so ids that compare equal under it
   * are kept only once.
   */
  private Set<String> getAllAvailableMatchingTimeSlots(
      SignalTerminationPoint signalStructure, BigDecimal requiredAmount,
      UnitOfMeasure requiredUOM) throws ValidationException {

    TrailTerminationPoint ttp = (TrailTerminationPoint) signalStructure;
    Set<String> ctpIds = new TreeSet<String>(new CTPComparator());
    getAllAvailableMatchingTimeSlots(ttp.getConnectionTPs(), requiredAmount,
        requiredUOM, ctpIds);
    return ctpIds;
  }

  /**
   * Walks the CTP tree. A CTP whose capacity equals the required amount, or whose specification
   * has a compatible match, is a candidate and is added when available; candidates are not
   * descended into. Any other CTP is searched through its sub-CTPs, and a null or empty list ends
   * that branch.
   */
  private void getAllAvailableMatchingTimeSlots(
      List<ConnectionTerminationPoint> connectionTPs,
      BigDecimal requiredAmount, UnitOfMeasure requiredUOM, Set<String> ctpIds)
      throws ValidationException {

    if (connectionTPs == null || connectionTPs.isEmpty()) {
      return;
    }
    for (ConnectionTerminationPoint ctp : connectionTPs) {
      UnitOfMeasure facilityUOM = ctp.getCapacityUnitOfMeasure();
      BigDecimal facilityAmount = ctp.getCapacityUnitAmount();
      if (PersistenceHelper.makeCapacityManager().compareUnitAmounts(
          facilityAmount, facilityUOM, requiredAmount, requiredUOM) != 0
          && !SignalTerminationPointHelper.isCompatibleMatchAvailable(
              ctp.getSpecification(), requiredAmount, requiredUOM)) {
        getAllAvailableMatchingTimeSlots(ctp.getSubCTPs(), requiredAmount,
            requiredUOM, ctpIds);
      }
      else {
        if (isCTPAvailable(ctp)) {
          ctpIds.add(ctp.getId());
        }
      }
    }
  }
  
  /**
   * A mapping mode other than AVAILABLE makes the CTP unavailable straight away. When pipe
   * termination points exist but the first one has no non-deleted, non-gap pipe, available keeps
   * its false start. A CTP with no pipe termination points counts as available. Any CTP still
   * available is then rejected if PipeHelper reports its child CTPs consumed in the business
   * interaction.
   */
  private boolean isCTPAvailable(ConnectionTerminationPoint ctp) throws ValidationException {
    Set<PipeTerminationPoint> pipeTPs;
    Set<PipePipeTPRel> rels;
    boolean available = false;
    if (ctp.getMappingMode() == MappingMode.AVAILABLE) {
      pipeTPs = ctp.getPipeTerminationPoints();
      if (!Utils.isEmpty(pipeTPs)) {
        PipeTerminationPoint pipeTP = pipeTPs.iterator().next();
        rels = pipeTP.getPipes();
        Pipe pipe;
        // Every non-deleted, non-gap pipe must be available; the first one that is not ends the
        // check.
        for (PipePipeTPRel rel : rels) {
          if (!rel.isDeleted() && rel.getPipe() != null && !rel.getPipe().getGapPipe()
              && !(rel.getPipe() instanceof ConnectivityGap)) {
            pipe = rel.getPipe();
            List<ConsumableResource> resources = new ArrayList<ConsumableResource>();
            resources.add(pipe);
            available = PersistenceHelper.makeConsumerManager()
                .checkAvailability(resources,Pipe.class,null,null,false);
            if (!available) {
              break;
            }
          }
        }
      }
      else {
        available = true;
      }
    }
    
    if (available) {
      available = !PipeHelper.isChildCTPsConsumedInBI(ctp);
    }

    return available;
  }

  /**
   * Returns the networks of the pipe's network edges, in the edge set's iteration order, keeping
   * only those that have a protection type. The handlers depend on this filter when they call
   * getProtectionType().equals on each network.
   */
  private List<Network> getNetwork(Pipe pipe) throws ValidationException {
    List<Network> networkList = new ArrayList<Network>();

    Pipe pipeTemp = pipe;

    // Get the NetEdgePipeRel from Pipe
    Set<NetEdgePipeRel> edgePipeRelList = pipeTemp.getNetworkEdges();
    Network network;

    for (NetEdgePipeRel edgePipeRel : edgePipeRelList) {
      network = edgePipeRel.getNetworkEdge().getNetwork();
      if (network.getProtectionType() != null)
        networkList.add(network);
    }
    return networkList;
  }

  /**
   * Orders CTP ids by their dash-separated tokens after the first, compared as integers; the first
   * token is ignored. So P-1-10 sorts after P-1-9, and P-1-2 equals Q-1-2. Ids with different
   * token counts, or with a single token, compare equal, so a TreeSet using this comparator keeps
   * only one of them. A non-numeric token after the first throws NumberFormatException.
   */
  private static class CTPComparator implements Comparator {

    @Override
    public int compare(Object str1, Object str2) {
      String[] ctp1Tokens = ((String) str1).split("-");
      String[] ctp2Tokens = ((String) str2).split("-");
      int tocken1, tocken2;
      if (ctp1Tokens.length == ctp2Tokens.length && !(ctp1Tokens.length == 1)) {
        for (int i = 1; i < ctp1Tokens.length; i++) {
          tocken1 = Integer.parseInt(ctp1Tokens[i]);
          tocken2 = Integer.parseInt(ctp2Tokens[i]);
          if (tocken1 < tocken2) {
            return -1;
          }
          else if (tocken1 > tocken2) {
            return 1;
          }
        }
        return 0;
      }
      return 0;
    }

  }

  /**
   * Looks only at the first pipe termination point and returns true when it has no signal
   * termination point. A pipe with no termination points makes next() throw
   * NoSuchElementException.
   */
  private boolean isThisAPacketOrCablePair(Pipe facilityPipe) {

    SignalTerminationPoint stp = PersistenceHelper.makePipeManager()
        .getPipeTerminationPoints(facilityPipe).iterator().next()
        .getSignalTerminationPoint();

    return stp == null;
  }
  
  /**
   * A missing previous network counts as a change, which is how the first enforcing facility
   * starts a run. Otherwise the networks are compared by entity id, and currentNetwork is
   * dereferenced.
   */
  private boolean isNetworkChanged(Network currentNetwork, Network previousNetwork) {
    if (previousNetwork == null) return true;
    return currentNetwork.getEntityId() != previousNetwork.getEntityId();
  }
}
