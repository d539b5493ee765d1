package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.ConnectivitySearchCriteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.apache.commons.lang.StringUtils;
import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements ConnectivityManager<E, P, N> {

  private final Log log = LogFactory.getLog(ConnectivityManager.class);
  private static JoinPoint.StaticPart ajc$tjp_11;

  @Override
  public List<CrossConnect> createCrossConnects(List<DeviceInterface> deviceInterfaceFromList, List<DeviceInterface> deviceInterfaceToList, final InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException
  {
    // the operation runs through the global rule extension advice
    Object[] args = new Object[3];
    // The arguments are stored in parameter order, which is how the join point passes them to the
    // advice.
    args[0] = deviceInterfaceFromList;
    args[1] = deviceInterfaceToList;
    args[2] = lifeCycleBound;
    JoinPoint joinPoint = Factory.makeJP(ajc$tjp_11, this, this, args);
    return (List) createCrossConnects_aroundBody23$advice(this, deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound, joinPoint, GlobalRuleExtensionImpl.aspectOf(), null, joinPoint, ajc$tjp_11);
  }

  private List<Pipe> getContiguousChannels(Pipe facility, RateCode rateCode, int quantity, boolean isContiguousChannelsRequired) throws ValidationException
  {
    List<Pipe> returnPipes = new ArrayList<Pipe>();
    // This is a FIFO queue, so the tree is walked breadth first: parents come off the head and
    // children join the tail, and channels are collected level by level.
    Queue treeTraversalQueue = new LinkedBlockingQueue();
    List netConList = new ArrayList();

    // Traversal starts at the trail termination point of the facility's first PTP. An empty PTP
    // set makes next() throw, and any other STP type makes the cast throw.
    TrailTerminationPoint ttp = (TrailTerminationPoint) ((PipeTerminationPoint) TechnologyHelper.getPipeTerminationPoints(facility).iterator().next()).getSignalTerminationPoint();

    treeTraversalQueue.add(ttp);

    boolean requirementMet = false;

    while (!treeTraversalQueue.isEmpty() && !requirementMet)
    {
      Object queueObj = treeTraversalQueue.remove();
      List<Object> signalArtifacts = TechnologyHelper.getChildObjects(queueObj);

      //if the child objects are signal termination points
      if ((signalArtifacts != null) && (!signalArtifacts.isEmpty()))
      {
        // Only the first child decides whether the whole list is handled as signal termination
        // points. Mixed lists are not split.
        if (signalArtifacts.get(0) instanceof SignalTerminationPoint)
        {
          for (Object stp : signalArtifacts)
          {
            //if it's a CTP
            if (stp instanceof ConnectionTerminationPoint)
            {
              //if the CTP is available
              ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) stp;
              if (ctp.getMappingMode() == MappingMode.AVAILABLE)
              {
                boolean rateCodeMatched = false;
                // An exact rate code match skips the compatibility lookup. Either way the CTP
                // counts as a candidate.
                if (ctp.getRateCode().equals(rateCode))
                {
                  rateCodeMatched = true;
                } else
                {
                  rateCodeMatched = TechnologyHelper.compatibilityExists(ctp.getRateCode(), rateCode);
                }
                //if the rate code matches
                if (rateCodeMatched)
                {
                  //the channel associated with the CTP
                  MultiplexedChannel channel = ConnectivityUtils.getMultiplexedChannelForCTP(ctp);
                  //if the channel is consumed in a BI, don't return it
                  if (!PipeHelper.isCTPConsumedInBI(ctp))
                  {
                    returnPipes.add((Pipe) channel);
                  } //a consumed channel breaks contiguousness, so reset the collected channels if contiguousness is required
                  else if (isContiguousChannelsRequired)
                  {
                    // Example with contiguity required and quantity 3: A and B free, C consumed,
                    // then D, E and F free. The list is cleared at C and then filled with D, E and
                    // F.
                    returnPipes.clear();
                  }
                }
              } else if (ctp.getMappingMode() == MappingMode.UNAVAILABLE)
              {
                // An UNAVAILABLE CTP is searched further, so free channels below it can still be
                // found. It still breaks a contiguous run.
                treeTraversalQueue.add(stp);
                if (isContiguousChannelsRequired)
                {
                  returnPipes.clear();
                }
              } //mapping mode is not available or unavailable
              else if (isContiguousChannelsRequired)
              {
                returnPipes.clear();
              }
            } //if the signalTP is not a CTP, then add them to additional traversal queue
            else
            {
              treeTraversalQueue.add(stp);
            }

            // Collection stops as soon as exactly quantity channels are held. The break skips the
            // remaining siblings, and the flag ends the outer loop. A quantity of zero or less is
            // never met, so the result is empty.
            if (!Utils.isEmpty(returnPipes))
            {
              if (returnPipes.size() == quantity)
              {
                requirementMet = true;
                break;
              }
            }
          }
        } //if the child objects are not signal termination points, add them to the traversal queue
        else
        {
          treeTraversalQueue.addAll(signalArtifacts);
        }
      }
    }

    //if the traversal ended before the quantity was satisfied, return no channels
    if (!requirementMet)
    {
      returnPipes.clear();
    }
    return returnPipes;
  }

  /**
   * PTPs are paired by position, and a shorter list keeps reusing its last entry. So max(fromSize,
   * toSize) gaps are built. Example: from [F1, F2, F3] and to [T1] give gaps F1-T1, F2-T1 and
   * F3-T1.
   */
  private List<Pipe> buildGaps(Pipe trail, List<PipeTerminationPoint> fromPTPs, List<PipeTerminationPoint> toPTPs, boolean isGapPTP_A, PipePipeTPRelType gapPTP_PipePipeTPRelType) throws ValidationException
  {
    /*
     * this method attaches gaps between the two lists of PTPs based on the first to first, second to second etc.
     * depending on number of entries in either list, the parsing of the list will iterate through to max size of the two lists
     */
    List<Pipe> returnGaps = new ArrayList<Pipe>();
    int fromIndex = 0;
    int toIndex = 0;

    if (Utils.isEmpty(fromPTPs) || Utils.isEmpty(toPTPs))
    {
      log.validationException("connectivity.segmentPTPListIsNull", new IllegalArgumentException());
    }

    PipeTerminationPoint tempFromPTP;
    PipeTerminationPoint tempToPTP;
    Pipe newGap;

    int fromSize = fromPTPs.size();
    int toSize = toPTPs.size();

    if ((fromSize <= 0) || (toSize <= 0))
    {
      return returnGaps;
    }

    do
    {
      // Both indexes advance on every pass, so once one reaches its size it is pulled back and
      // stays on the last element.
      if (fromIndex == fromSize)
      {
        fromIndex--;
      }
      if (toIndex == toSize)
      {
        toIndex--;
      }
      tempFromPTP = (PipeTerminationPoint) fromPTPs.get(fromIndex);
      tempToPTP = (PipeTerminationPoint) toPTPs.get(toIndex);
      newGap = (Pipe) createConnectivityGap(trail, tempFromPTP, tempToPTP);
      // The relationship type goes on the gap's first PTP relationship when isGapPTP_A is true,
      // otherwise on the second.
      if (gapPTP_PipePipeTPRelType != null)
      {
        if (isGapPTP_A)
        {
          ((PipePipeTPRel) ((ConnectivityGap) newGap).getPipeTerminationPoints().get(0)).setPipePipeTPRelType(gapPTP_PipePipeTPRelType);
        } //isGapPTP_A is false so setting gapPTP_PipePipeTPRelType on PTP_Z
        else
        {
          ((PipePipeTPRel) ((ConnectivityGap) newGap).getPipeTerminationPoints().get(1)).setPipePipeTPRelType(gapPTP_PipePipeTPRelType);
        }
      }
      if (newGap != null)
      {
        returnGaps.add(newGap);
      }

      fromIndex++;
      toIndex++;
    } while ((fromIndex < fromSize) || (toIndex < toSize));

    return returnGaps;
  }

  private List<InterConnection> buildCrossConnects(Pipe trail, List<DeviceInterface> fromDIs, List<DeviceInterface> channelDIs, PipeTerminationPoint fromPTP, PipeTerminationPoint toPTP) throws ValidationException
  {
    // The current business interaction is captured, and the context is cleared so the
    // cross-connects are built outside it. The finally block restores it even on an early return
    // or an exception.
    BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
    try
    {
      ConnectivityUtils.switchContext(null);
      /*
       * this method attaches cross-connect from first to first, second to second etc., depending on number of entries in either list,
       * the parsing of the list will iterate through to max size of the two lists
       */
      List<InterConnection> ics = new ArrayList<InterConnection>();
      int fromIndex = 0;
      int toIndex = 0;
      InterConnection ic;

      int fromSize = fromDIs.size();
      int toSize = channelDIs.size();
      DeviceInterface diFrom = null;
      DeviceInterface diTo = null;

      List<DeviceInterface> newFromDIs = new ArrayList<DeviceInterface>();
      List<DeviceInterface> newToDIs = new ArrayList<DeviceInterface>();

      // The filled lists replace the inputs. Each pass adds one entry to each list, so both end up
      // the same length.
      replaceDIsWithCreatedFlowInterfaces(trail, fromDIs, channelDIs, fromPTP, toPTP, diFrom, diTo, newFromDIs, newToDIs);

      fromIndex = 0;
      toIndex = 0;

      fromSize = newFromDIs.size();
      toSize = newToDIs.size();

      if ((fromSize <= 0) || (toSize <= 0))
      {
        return ics;
      }
      // Pairing by position with reuse of the last entry, as in buildGaps.
      do
      {
        if (fromIndex == fromSize)
        {
          fromIndex--;
        }
        if (toIndex == toSize)
        {
          toIndex--;
        }
        diFrom = newFromDIs.get(fromIndex);
        diTo = newToDIs.get(toIndex);

        // Pairs for which no cross-connect is returned are left out.
        ic = getCrossConnectForTrail(trail, diFrom, diTo);
        if (ic != null)
        {
          ics.add(ic);
        }
        fromIndex++;
        toIndex++;
      } while ((fromIndex < fromSize) || (toIndex < toSize));

      return ics;
    } finally
    {
      ConnectivityUtils.switchContext(currentBI);
    }
  }

  /**
   * Appends exactly one entry to newFromDIs and one to newToDIs per pair. A created flow interface
   * takes the place of the device interface it was made for.
   */
  private void replaceDIsWithCreatedFlowInterfaces(Pipe trail, List<DeviceInterface> fromDIs, List<DeviceInterface> channelDIs, PipeTerminationPoint fromPTP, PipeTerminationPoint toPTP, DeviceInterface diFrom, DeviceInterface diTo, List<DeviceInterface> newFromDIs, List<DeviceInterface> newToDIs) throws ValidationException
  {
    /*
     * Populate a map containing flow interfaces that are created.
     */
    Map<DeviceInterface, FlowInterface> oldDiToNewFiMap = new HashMap<DeviceInterface, FlowInterface>();
    FlowInterface fiFrom = null;
    FlowInterface fiTo = null;
    Pipe fromPipe = ConnectivityUtils.getPipe(fromPTP);
    Pipe toPipe = ConnectivityUtils.getPipe(toPTP);

    final Set<DeviceInterface> uniqueFromDIs = new HashSet(fromDIs);

    final Set<DeviceInterface> uniqueChannelDIs = new HashSet(channelDIs);

    // Sizes count distinct interfaces, while elements are read by position from the original
    // lists. Example: from [A, A, B] gives fromSize 2, so only positions 0 and 1 are read.
    int fromSize = uniqueFromDIs.size();
    int toSize = uniqueChannelDIs.size();
    int fromIndex = 0;
    int toIndex = 0;

    if ((fromSize <= 0) || (toSize <= 0))
    {
      return;
    }
    do
    {
      if (fromIndex == fromSize)
      {
        fromIndex--;
      }
      if (toIndex == toSize)
      {
        toIndex--;
      }
      diFrom = (DeviceInterface) fromDIs.get(fromIndex);
      diTo = (DeviceInterface) channelDIs.get(toIndex);
      fiTo = null;
      fiFrom = null;
      /*
       * When only one side is a flow interface, create a flow interface on the other side if its pipe is packet connectivity,
       * and on the original side too when the bit rates differ. When the trail is neither the from nor the to pipe,
       * create flow interfaces on single packet connectivity terminations.
       */
      if ((diFrom instanceof FlowInterface) && (!(diTo instanceof FlowInterface)))
      {
        if (toPipe instanceof PacketConnectivity)
        {
          fiTo = createFlowInterface((Connectivity) trail, diTo, ((Connectivity) toPipe).getTechnology());
          referenceFlowIdentifiersToFlowInterface(trail, fiTo, toPipe);
          // Recording the new flow interface lets the single-termination branch below reuse it
          // rather than create a second one for the same interface.
          oldDiToNewFiMap.put(diTo, fiTo);
          boolean equal = isEqualFlowInterfaceBitRates((FlowInterface) diFrom, fiTo);
          // A second flow interface on the original side is created only when the bit rates differ
          // and that side's pipe is packet connectivity.
          if (!equal && (fromPipe instanceof PacketConnectivity))
          {
            fiFrom = createFlowInterface((Connectivity) trail, diFrom, ((Connectivity) fromPipe).getTechnology());
            referenceFlowIdentifiersToFlowInterface(trail, fiFrom, fromPipe);
            oldDiToNewFiMap.put(diFrom, fiFrom);
          }
        }
      } else if ((diTo instanceof FlowInterface) && (!(diFrom instanceof FlowInterface)))
      {
        if (fromPipe instanceof PacketConnectivity)
        {
          fiFrom = createFlowInterface((Connectivity) trail, diFrom, ((Connectivity) fromPipe).getTechnology());
          referenceFlowIdentifiersToFlowInterface(trail, fiFrom, fromPipe);
          oldDiToNewFiMap.put(diFrom, fiFrom);
          boolean equal = isEqualFlowInterfaceBitRates(fiFrom, (FlowInterface) diTo);
          if (!equal && (toPipe instanceof PacketConnectivity))
          {
            fiTo = createFlowInterface((Connectivity) trail, diTo, ((Connectivity) toPipe).getTechnology());
            referenceFlowIdentifiersToFlowInterface(trail, fiTo, toPipe);
            oldDiToNewFiMap.put(diTo, fiTo);
          }
        }
      } else if (!((Pipe)trail).equals(fromPipe) && !((Pipe)trail).equals(toPipe))
      {
        // With one distinct interface, every pass reads the same position. The map lookup
        // therefore creates its flow interface once and reuses it on later passes.
        if ((fromSize == 1) && ConnectivityUtils.isPacketConnectivityTermination(fromPTP))
        {
          //check map for created flow interfaces
          fiFrom = (FlowInterface) oldDiToNewFiMap.get(diFrom);
          if (fiFrom == null)
          {
            fiFrom = createFlowInterface((Connectivity) trail, diFrom, ((Connectivity) fromPipe).getTechnology());
            referenceFlowIdentifiersToFlowInterface(trail, fiFrom, fromPipe);
            oldDiToNewFiMap.put(diFrom, fiFrom);
          }
        }
        if ((toSize == 1) && ConnectivityUtils.isPacketConnectivityTermination(toPTP))
        {
          //check map for created flow interfaces
          fiTo = (FlowInterface) oldDiToNewFiMap.get(diTo);
          if (fiTo == null)
          {
            fiTo = createFlowInterface((Connectivity) trail, diTo, ((Connectivity) toPipe).getTechnology());
            referenceFlowIdentifiersToFlowInterface(trail, fiTo, toPipe);
            oldDiToNewFiMap.put(diTo, fiTo);
          }
        }
      }
      //use the created flow interface where there is one, otherwise the original device interface

      if (fiFrom != null)
      {
        newFromDIs.add(fiFrom);
      } else
      {
        newFromDIs.add(diFrom);
      }

      if (fiTo != null)
      {
        newToDIs.add(fiTo);
      } else
      {
        newToDIs.add(diTo);
      }
      fromIndex++;
      toIndex++;
    } while ((fromIndex < fromSize) || (toIndex < toSize));
  }

  private void referenceFlowIdentifiersToFlowInterface(Pipe trail, FlowInterface flowInterface, Pipe designSegmentPipe) throws ValidationException
  {
    // Every flow identifier of this design segment is referenced to the new flow interface. An
    // empty set references nothing.
    final Set<FlowIdentifier> flowIdentifiers = ConnectivityUtils.getDesignSegmentFlowIdentifiers(trail, designSegmentPipe);
    final VirtualNetworkManager virtualNetworkManager = PersistenceHelper.makeVirtualNetworkManager();
    for (final FlowIdentifier flowIdentifier : flowIdentifiers)
    {
      virtualNetworkManager.referenceFlowIdentifierToFlowInterfaceConfiguration(flowIdentifier, flowInterface);
    }
  }

  private void addConnectivityClassificationCriteria(StringBuilder filterStr, List<String> params, List<Object> values)
  {
    // Only multiplexed, packet and service connectivities match, through an IN clause on the
    // specification's classification.
    final Object[] connectivityClassifications =
    {
      ConnectivityClassificationType.MULTIPLEXED, ConnectivityClassificationType.PACKET, ConnectivityClassificationType.SERVICE
    };

    QueryHelper.buildFilterForINClause(filterStr, connectivityClassifications, params, values, "specification.connectivityClassification");
  }

  @Override
  public Connectivity makeConnectivity(final PipeSpecification pipeSpecification) throws ValidationException
  {
    // Stays null when the specification is null or the class cannot be loaded. A missing class is
    // logged, not thrown.
    Connectivity connectivity = null;

    if (pipeSpecification != null)
    {
      final String instanceType = pipeSpecification.getInstanceType();

      // instanceType holds "instanceType." followed by the entity class name
      final String className = StringUtils.remove(instanceType, "instanceType.");

      try
      {
        final Class instanceClass = Class.forName(className);
        connectivity = (Connectivity) makeEntity(instanceClass);
        // The specification is set on the new entity only after makeEntity has built it from the
        // loaded class.
        connectivity.setSpecification(pipeSpecification);
      }
      catch (ClassNotFoundException e)
      {
        log.fatal(e.getMessage());
      }
    }

    return connectivity;
  }

  protected ConnectivityCreator getConnectivityCreator()
  {
    return new ConnectivityCreator<>();
  }

  private void addChannelCapacityCriteria(Finder finder, ConnectivitySearchCriteria criteria, StringBuilder filterStr, List<String> params, List<Object> values) throws ValidationException
  {
    if (filterStr == null)
    {
      filterStr = new StringBuilder("");
    }

    // At most one branch applies, checked in order: channel count, then rate code or assignment
    // state, then supportedBy.
    final ChannelCapacityCriteria channelCriteria = criteria.getChannelCapacityCriteria();
    StringBuilder channelFilter = new StringBuilder("");
    if (channelCriteria != null)
    {
      if (channelCriteria.getChannelCount() != null && channelCriteria.getChannelCount().isValueSet())
      {
        int channelCount = -1;
        try
        {
          // The count value is cast to String and parsed. A non-numeric value logs a validation
          // error and returns before any filter or parameter is added.
          channelCount = Integer.valueOf((String) channelCriteria.getChannelCount().getValue());
        } catch (NumberFormatException nfe)
        {
          log.validationError("connectivity.invalidChannelCount", Boolean.TRUE);
          return;
        }

        // " AND " is added only when the filter already has content, so the filter never starts
        // with a conjunction.
        if (filterStr.toString().trim().length() > 0)
        {
          filterStr.append(" AND ");
        }

        // Correlated subquery on the outer alias o. The filter keeps pipes with at least
        // channelCount child channels that also meet the optional rate code and state conditions.
        channelFilter.append(" ( SELECT COUNT (rel) from PipeRel rel join TREAT(rel.childPipe as NetworkConnectivity) parent where o = rel.parentPipe  ");

        // A rate code item with no value set passes this check, but buildChannelCriteria then adds
        // nothing for it.
        if (channelCriteria.getRateCode() != null || channelCriteria.getChannelAssignmentState() != null)
        {
          buildChannelCriteria(channelCriteria, channelFilter, params, values, "parent");
        }

        channelFilter.append(" ) >= :pCount ");

        params.add("pCount");
        values.add(Integer.valueOf(channelCount));

        filterStr.append(channelFilter);
      } else if ((channelCriteria.getRateCode() != null) || (channelCriteria.getChannelAssignmentState() != null))
      {
        if (filterStr.toString().trim().length() > 0)
        {
          filterStr.append(" AND ");
        }

        // "0=0" gives buildChannelCriteria a condition to follow, because it always starts each
        // condition with " AND ".
        channelFilter.append(" o.entityId IN ( select distinct rel.parentPipe.entityId from PipeRel rel left join TREAT(rel.childPipe as NetworkConnectivity) parent where 0=0 ");
        buildChannelCriteria(channelCriteria, channelFilter, params, values, "parent");
        channelFilter.append(" ) ");
        filterStr.append(channelFilter);
      } else if (channelCriteria.getSupportedBy() != null && channelCriteria.getSupportedBy().isValueSet())
      {
        CriteriaItem supportedBy = channelCriteria.getSupportedBy();
        RateCodeAndQuantity rateCodeAndQuantity = (RateCodeAndQuantity) supportedBy.getValue();

        if (filterStr.toString().trim().length() > 0)
        {
          filterStr.append(" AND ");
        }

        channelFilter.append(" ( SELECT COUNT (rel) from PipeRel rel join TREAT(rel.childPipe as NetworkConnectivity) parent where o = rel.parentPipe  ");
        channelFilter.append(" AND ");

        String itemNameParam = QueryHelper.createParam(params, "ccRC");
        channelFilter.append(QueryHelper.translateStringMatch("parent.rateCode.name", itemNameParam, supportedBy.getOperator(), false, rateCodeAndQuantity.getRateCode().getName(), params, values));
        // Only channels with no current assignment are counted toward the requested quantity.
        channelFilter.append(" AND  (parent.currentAssignment IS NULL)  ) >= :pCount ");

        // The name pCount is also used in the first branch. Only one branch runs, so it is bound
        // once.
        params.add("pCount");
        values.add(Integer.valueOf(rateCodeAndQuantity.getQuantity()));

        // The contiguity condition is appended inside channelFilter, after the count comparison
        // and before the filter is attached.
        addContiguousChannelsFilter(params, values, channelCriteria, channelFilter, rateCodeAndQuantity);

        filterStr.append(channelFilter);

      }
    }
  }

  private void addContiguousChannelsFilter(List<String> params, List<Object> values, final ChannelCapacityCriteria channelCriteria, StringBuilder channelFilter, RateCodeAndQuantity rateCodeAndQuantity)
  {
    if (channelCriteria.getContiguousChannels() != null && channelCriteria.getContiguousChannels().isValueSet())
    {
      boolean contiguousChannels = (Boolean) channelCriteria.getContiguousChannels().getValue();
      if (contiguousChannels)
      {
        // Keeps a pipe only if its topology edge capacity reports maxContiguousChannels at least
        // the requested quantity. The same quantity is bound again as pQuantity.
        channelFilter.append(" AND EXISTS (SELECT tc.maxContiguousChannels from TopEdgeAvailableCapacity tc join tc.topologyEdge te join te.businessObject ta where ta.referenceId = o.entityId and tc.maxContiguousChannels >= :pQuantity )");

        params.add("pQuantity");
        values.add(Integer.valueOf(rateCodeAndQuantity.getQuantity()));
      }
    }
  }

  private void buildChannelCriteria(ChannelCapacityCriteria channelCriteria, StringBuilder filterStr, List<String> params, List<Object> values, String variableName)
  {
    // Every condition starts with " AND ", so the caller must already have a where condition in
    // place.
    if ((channelCriteria.getRateCode() != null) && (channelCriteria.getRateCode().isValueSet()))
    {
      filterStr.append(" AND ");
      CriteriaItem item = channelCriteria.getRateCode();
      String itemNameParam = QueryHelper.createParam(params, "ccRC");
      filterStr.append(QueryHelper.translateStringMatch(variableName + ".rateCode.name", itemNameParam, item.getOperator(), false, item.getValue(), params, values));
    }
    if (channelCriteria.getChannelAssignmentState() != null)
    {
      filterStr.append(" AND ");
      // UNASSIGNED means there is no current assignment at all. Any other state is compared
      // against the assignment's admin state.
      if (channelCriteria.getChannelAssignmentState().equals(AssignmentState.UNASSIGNED))
      {
        filterStr.append(" (" + variableName + ".currentAssignment IS NULL) ");
      } else
      {
        filterStr.append(" " + variableName + ".currentAssignment.adminState = :channelAdminStateParam");
        params.add("channelAdminStateParam");
        values.add(channelCriteria.getChannelAssignmentState());
      }
    }
  }
}
