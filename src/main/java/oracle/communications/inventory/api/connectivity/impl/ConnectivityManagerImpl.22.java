package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.List;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Mappable;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager implements
    ConnectivityManager<E, P, N> {

  private final Log log = LogFactory.getLog(ConnectivityManager.class);

  /**
   * Joins the end of one trail segment to the start of the next. It returns either
   * interconnections, which are reused or created, or connectivity gaps. The previous side is
   * always the A end and the next side is always the Z end. Every return path yields a list; it is
   * never null.
   */
  @Override
  @SuppressWarnings( { "unchecked" })
  public List<Connectivity> connectTwoSegmentsWithConnectivities(
      Pipe trail,
      List<PipeTerminationPoint> previousEndPointList,
      List<DeviceInterface> previousInterConnDeviceInterfaceList,
      List<PipeTerminationPoint> nextStartPointList,
      List<DeviceInterface> nextInterConnDeviceInterfaceList
  ) throws ValidationException {

    // A missing trail is reported before anything is looked up, because every gap and context
    // switch below needs it.
    if (trail == null) {
      log.validationException("connectivity.trailIsNull", new IllegalArgumentException(), new Object[0]);
    }

    List<Connectivity> returnList = new ArrayList<Connectivity>();

    ConnectivityGap gap = null;
    LogicalDevice aLD = null;
    LogicalDevice zLD = null;
    List<DeviceInterface> aDIs = new ArrayList<DeviceInterface>();
    List<DeviceInterface> zDIs = new ArrayList<DeviceInterface>();

    DeviceInterface aDI = null;
    DeviceInterface zDI = null;

    //first validate that for each PTP, it is assigned to a DeviceInterface if the list is not empty
    //following code essentially checks if the valid or null for DeviceInterface list by looping through the original list of passed in PTP list
    if (! Utils.isEmpty(previousEndPointList)) {
      // Termination points with no terminated-to interface are skipped here, so aDIs may end up
      // shorter than the point list.
      for (PipeTerminationPoint ptp : previousEndPointList) {
        aDI = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
        if (aDI != null) {
          aDIs.add(aDI);
        }
      }
      // A side must be all terminated or all unterminated. For example, 3 points with 2 interfaces
      // is rejected, while 3 points with 0 interfaces passes with aDIs empty.
      if ((! Utils.isEmpty(aDIs)) && (aDIs.size() != previousEndPointList.size())) {
        log.validationException("connectivity.notSupportedInterfaceSize", new IllegalArgumentException(), new Object[0]);
      }
    }

    if (! Utils.isEmpty(nextStartPointList)) {
      for (PipeTerminationPoint ptp : nextStartPointList) {
        zDI = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
        if (zDI != null) {
          zDIs.add(zDI);
        }
      }
      if ((! Utils.isEmpty(zDIs)) && (zDIs.size() != nextStartPointList.size())) {
        log.validationException("connectivity.notSupportedInterfaceSize", new IllegalArgumentException(), new Object[0]);
      }
    }

    /*1.1. Previous 1 to next n */
    /*1.2. Previous n to next 1 */
    //only if there are both DeviceInterface not empty, we check the sizes otherwise we assume they are ok
    if (! Utils.isEmpty(previousEndPointList) && ! Utils.isEmpty(nextStartPointList)) {
      // Allowed shapes are 1 to n, n to 1 and n to n. For example, 1 and 3 passes and 3 and 3
      // passes, but 2 and 3 is rejected.
      if ((previousEndPointList.size() != 1) && (nextStartPointList.size() != 1) && (previousEndPointList.size() != nextStartPointList.size())) {
        log.validationException("connectivity.notSupportedConnectionSize", new IllegalArgumentException(),
            new Object[] { previousEndPointList.size(), nextStartPointList.size() });
      }

      // When either side has no terminated interfaces, this block is skipped and the method
      // returns an empty list at the end.
      if (! Utils.isEmpty(aDIs) && ! Utils.isEmpty(zDIs)) {

        //retrieve the first one DI
        aDI = aDIs.get(0);
        // Only the first interface pair decides compatibility and device placement for all rows.
        zDI = zDIs.get(0);

        //the compatibility is checked on the rate codes of the DIs
        if ((aDI.getRateCode() == zDI.getRateCode()) || 
            (TechnologyHelper.compatibilityExists(zDI.getRateCode(), aDI.getRateCode())) || 
            (TechnologyHelper.compatibilityExists(aDI.getRateCode(), zDI.getRateCode())) ) {

          // Parent devices are compared by reference, so only the same loaded instance counts as
          // the same device.
          aLD = aDI.getParentLogicalDevice();
          zLD = zDI.getParentLogicalDevice();

          /*if logical devices are the same, we connect the segments on the device. */
          if (aLD == zLD) {

            String icType = determineInterConnectionType(aDI, zDI, aLD, zLD);

            if (icType.equals("jumper")) {
              InterConnection ic = null;
              // Interfaces are paired by position, A[i] with Z[i]. An existing interconnection is
              // reused, and a trail-bound physical jumper is created only when none exists.
              for (int index = 0; index < nextStartPointList.size(); index++) {
                ic = findInterConnection(aDIs.get(index), zDIs.get(index));
                if (ic != null && ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)) {
                }
                if (ic == null) {
                  ic = createPhysicalJumper((Mappable) aDIs.get(index), (Mappable) zDIs.get(index),
                                            InterConnectionLifeCycleBinding.TRAIL_BOUND);
                }
                returnList.add(ic);
              }
            } else {
              // Cross-connects are built from the whole interface lists rather than pair by pair.
              List<InterConnection> ics = this.buildCrossConnects(trail, aDIs, zDIs, null, null);
              returnList.addAll(ics);
            }
            //always return after connecting on the same device
            return returnList;
          } else {
            // Across devices, the lookup uses root interfaces, so an interconnection between the
            // roots is also found when the points terminate on other interfaces under them.
            DeviceInterface aRootDI = this.getRootDeviceInterface(aDI);
            DeviceInterface zRootDI = this.getRootDeviceInterface(zDI);
            InterConnection ic = this.findInterConnection(aRootDI, zRootDI);
            // A trail-bound jumper between the roots is rejected because it already belongs to a
            // trail.
            if(ic != null && ic instanceof PhysicalJumper){
              if(ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.TRAIL_BOUND)){
                  log.validationException("connectivity.jumper.trailboundJumperAlreadyExists", new IllegalArgumentException(),
            			  new Object[] { aRootDI.getDisplayInfo(), zRootDI.getDisplayInfo() });
              }
            }

            // Any other existing interconnection is reused and returned alone, whatever the row
            // count.
            if (ic != null) {
              returnList.add(ic);
              return returnList;
            }
          }
        }
        //create connectivity gap from connectivity list
        for (int index = 0; index < nextStartPointList.size(); index++) {
          // This is reached when the rate codes are incompatible or when no interconnection joins
          // two different devices. It gives one gap per row, with the points paired by position.
          gap = createConnectivityGap(trail, previousEndPointList.get(index), nextStartPointList.get(index));
          returnList.add(gap);
        }
        return returnList;
      }
    } // end 1.1 and 1.2
    else {
      /*2.1. Previous 1 to next null */
      /*2.2. null to next 1 */
      /*2.3. No termination points on either side */
      AssignmentManager asignMgr = PersistenceHelper.makeAssignmentManager();
      // At least one point list is empty from here on. Interconnect interfaces stand in for the
      // missing termination points.
      if (! Utils.isEmpty(previousEndPointList)) {
        //case 2.1:
        if (! Utils.isEmpty(nextInterConnDeviceInterfaceList)) {

          // The same 1 to n, n to 1 and n to n rule as above, checked against the interconnect
          // interfaces.
          if ((previousEndPointList.size() != 1) && (nextInterConnDeviceInterfaceList.size() != 1) &&
              (previousEndPointList.size() != nextInterConnDeviceInterfaceList.size())) {
            log.validationException("connectivity.notSupportedConnectionSize", new IllegalArgumentException(),
                new Object[] { previousEndPointList.size(), nextInterConnDeviceInterfaceList.size() });
          }

          int index = 0;
          DeviceInterface diPreviousRow = null;
          PipeTerminationPoint ptpPreviousRow = null;
          PipeTerminationPoint ptpZ = null;
          while (index < previousEndPointList.size()) {
            List<DeviceInterface> diList = new ArrayList<DeviceInterface>();

            // A single interface is shared by every row. Otherwise row i takes interface i.
            if (nextInterConnDeviceInterfaceList.size() == 1) {
              diList.add(nextInterConnDeviceInterfaceList.get(0));
            } else {
              diList.add(nextInterConnDeviceInterfaceList.get(index));
            }
            //perform create
            if (index > 0 && diList.get(0).equals(diPreviousRow)) {
              gap = createConnectivityGap(trail, previousEndPointList.get(index), ptpPreviousRow);
            } else {
              gap = createConnectivityGap(trail, previousEndPointList.get(index), null);
              // assign resources
              ptpZ = ((PipePipeTPRel) gap.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();

              //assign the nextInterConnDeviceInterfaceList as there is not start pts to connect to.
              if (ptpZ != null && !Utils.isEmpty(diList)) {
                // flush all the work in progress and define where to not affect.
                this.flushTransaction();
                //standalone gap from work in progress
                ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                // Pending work is flushed before switching to the secondary business interaction
                // so it is not written under that context. The assignment is flushed again before
                // switching back to the trail's in-progress design version. Every assignment below
                // follows this same order.
                asignMgr.assignResourceToTerminationPoint(ptpZ, diList, null, null);
                this.flushTransaction();
                //return to work in progress
                ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
              }
            }
            returnList.add(gap);
                //reset for another iteration
            index++;
            diPreviousRow = diList.get(0);
            // ptpZ changes only when a new gap is made, so a run of repeated interfaces keeps
            // pointing at the first point of the run.
            ptpPreviousRow = ptpZ;
          }
          return returnList;
        }
        //case 2.1 Previous 1 to next null
        for (int index = 0; index < previousEndPointList.size(); index++) {
          gap = createConnectivityGap(trail, previousEndPointList.get(index), null);
          returnList.add(gap);
        }
        return returnList;
      } // case 2.1
      else {
        if (! Utils.isEmpty(nextStartPointList)) {
          //case 2.2
          if (! Utils.isEmpty(previousInterConnDeviceInterfaceList)) {
            // This mirrors case 2.1 with the sides swapped: here the interfaces are assigned to
            // the A end.
            if ((nextStartPointList.size() != 1) && (previousInterConnDeviceInterfaceList.size() != 1) &&
                (nextStartPointList.size() != previousInterConnDeviceInterfaceList.size())) {
              log.validationException("connectivity.notSupportedConnectionSize", new IllegalArgumentException(),
                  new Object[] { nextStartPointList.size(), previousInterConnDeviceInterfaceList.size() });
            }
            int index = 0;
            DeviceInterface diPreviousRow = null;
            PipeTerminationPoint ptpPreviousRow = null;
            PipeTerminationPoint ptpA = null;
            while (index < nextStartPointList.size()) {
              List<DeviceInterface> diList = new ArrayList<DeviceInterface>();
              if (previousInterConnDeviceInterfaceList.size() == 1) {
                diList.add(previousInterConnDeviceInterfaceList.get(0));
              } else {
                diList.add(previousInterConnDeviceInterfaceList.get(index));
              }
              //perform create
              if (index > 0 && diList.get(0).equals(diPreviousRow)) {
                // The A point made for the previous row is reused when its interface repeats.
                gap = createConnectivityGap(trail, ptpPreviousRow, nextStartPointList.get(index));
              } else {
                gap = createConnectivityGap(trail, null, nextStartPointList.get(index));

                // assign resources
                ptpA = ((PipePipeTPRel) gap.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();

                //assign the previousInterConnDeviceInterfaceList as there is not start pts to connect to.
                if (ptpA != null && !Utils.isEmpty(diList)) {
                  // flush all the work in progress and define where to not affect.
                  this.flushTransaction();
                  //standalone gap from work in progress
                  ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                  asignMgr.assignResourceToTerminationPoint(ptpA, diList, null, null);
                  this.flushTransaction();
                  //return to work in progress
                  ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                }
              }
              returnList.add(gap);
              //reset for another iteration
              index++;
              diPreviousRow = diList.get(0);
              ptpPreviousRow = ptpA;
            }
            return returnList;
          } // case 2.2
          else {
            //case2.2: null to next 1
            for (int index = 0; index < nextStartPointList.size(); index++) {
              // With no interconnect interfaces, each next point gets a gap whose A end is left
              // open.
              gap = createConnectivityGap(trail, null, nextStartPointList.get(index));
              returnList.add(gap);
            }
            return returnList;
          }
        } else {
          //case 2.3 no termination points, only interconnect DeviceInterfaces (if any)

          if (Utils.isEmpty(previousInterConnDeviceInterfaceList) || Utils.isEmpty(nextInterConnDeviceInterfaceList)) {
            /*one side has deviceInterface while second side null. */
            if (!Utils.isEmpty(previousInterConnDeviceInterfaceList)) {
              // Only A-side interfaces exist. One gap is made per interface, each with both ends
              // open, and its A end is assigned.
              int index = 0;
              DeviceInterface diPreviousRowA = null;
              PipeTerminationPoint ptpPreviousRowA = null;
              PipeTerminationPoint ptpA = null;
              while (index < previousInterConnDeviceInterfaceList.size()) {
                List<DeviceInterface> diListA = new ArrayList<DeviceInterface>();
                diListA.add(previousInterConnDeviceInterfaceList.get(index));
                //perform create
                if (index > 0 && diListA.get(0).equals(diPreviousRowA)) {
                    // The loop stops at the first row that repeats the previous interface. For
                    // example, X, Y, Y, Z yields gaps for X and Y only.
                    break;
                }else{
                  gap = createConnectivityGap(trail, null, null);
                  // assign resources
                  ptpA = ((PipePipeTPRel) gap.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
                  //assign the previousInterConnDeviceInterfaceList as there is not start pts to connect to.
                  if (ptpA != null && !Utils.isEmpty(diListA)) {
                    // flush all the work in progress and define where to not affect.
                    this.flushTransaction();
                    //standalone gap from work in progress
                    ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                    asignMgr.assignResourceToTerminationPoint(ptpA, diListA, null, null);
                    this.flushTransaction();
                    //return to work in progress
                    ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                  }
                }
                returnList.add(gap);
                //reset for another iteration
                index++;
                diPreviousRowA = diListA.get(0);
                ptpPreviousRowA = ptpA;
              }    
              return returnList;
            } else {

              //one side(lets assume Z side) has diList while other side has null.
              if(!Utils.isEmpty(nextInterConnDeviceInterfaceList)){
                
                int index = 0;
                PipeTerminationPoint ptpZ = null;
                DeviceInterface diPreviousRowZ = null;
                PipeTerminationPoint ptpPreviousRowZ = null;
                // This mirrors the A-only loop: each gap's Z end is assigned, and the loop stops
                // at the first repeated interface.
                while (index < nextInterConnDeviceInterfaceList.size()) {
                  List<DeviceInterface> diListZ = new ArrayList<DeviceInterface>();
                  diListZ.add(nextInterConnDeviceInterfaceList.get(index));
                  //perform create
                  if (index > 0 && diListZ.get(0).equals(diPreviousRowZ)) {
                      break;
                  }else{
                    gap = createConnectivityGap(trail, null, null);
                    // assign resources
                    ptpZ = ((PipePipeTPRel) gap.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();
                    //assign the nextInterConnDeviceInterfaceList as there is no start pts to connect to.
                    if (ptpZ != null && !Utils.isEmpty(diListZ)) {
                      // flush all the work in progress and define where to not affect.
                      this.flushTransaction();
                      //standalone gap from work in progress
                      ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                      asignMgr.assignResourceToTerminationPoint(ptpZ, diListZ, null, null);
                      this.flushTransaction();
                      //return to work in progress
                      ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                    }
                  }
                  returnList.add(gap);
                  index++;
                  diPreviousRowZ = diListZ.get(0);
                  ptpPreviousRowZ = ptpZ;
                }
                return returnList;
              }
              
            }
            /*both sides are null. */
            gap = createConnectivityGap(trail, null, null);
            returnList.add(gap);
            return returnList;
          }else {
            PipeTerminationPoint ptpA = null;

            PipeTerminationPoint ptpZ = null;

            // Equal counts are handled row by row. A row that repeats the previous row's interface
            // reuses that row's point on the same side.
            if (previousInterConnDeviceInterfaceList.size() == nextInterConnDeviceInterfaceList.size()) {

              int index = 0;
              DeviceInterface diPreviousRowA = null;
              PipeTerminationPoint ptpPreviousRowA = null;

              DeviceInterface diPreviousRowZ = null;
              PipeTerminationPoint ptpPreviousRowZ = null;
              while (index < previousInterConnDeviceInterfaceList.size()) {
                List<DeviceInterface> diListA = new ArrayList<DeviceInterface>();
                List<DeviceInterface> diListZ = new ArrayList<DeviceInterface>();

                diListA.add(previousInterConnDeviceInterfaceList.get(index));
                diListZ.add(nextInterConnDeviceInterfaceList.get(index));

                /*Previous A0 to next A0 */
                /*Previous A0 to next Z0 */
                /*Previous Z0 to next A0 */

                if (index > 0 && diListA.get(0).equals(diPreviousRowA) && diListZ.get(0).equals(diPreviousRowZ)) {
                  // create a gap from incoming PointA to incomingPointB
                  gap = createConnectivityGap(trail, ptpPreviousRowA, ptpPreviousRowZ);
                } else {
                  // When only A repeats, the previous A point is reused and the new Z end is
                  // assigned. For example, A = X, X with Z = P, Q gives row 1 the same A point as
                  // row 0, and its Z end is assigned Q.
                  if (index > 0 && diListA.get(0).equals(diPreviousRowA) && ! diListZ.get(0).equals(diPreviousRowZ)) {
                    gap = createConnectivityGap(trail, ptpPreviousRowA, null);
                    ptpZ = ((PipePipeTPRel) gap.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();
                    //assign the nextInterConnDeviceInterfaceList as there is not start pts to connect to.
                    if (ptpZ != null && !Utils.isEmpty(diListZ)) {
                      // flush all the work in progress and define where to not affect.
                      this.flushTransaction();
                      //standalone gap from work in progress
                      ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                      asignMgr.assignResourceToTerminationPoint(ptpZ, diListZ, null, null);
                      this.flushTransaction();
                      //return to work in progress
                      ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                    }
                  } else {

                    // When only Z repeats, the previous Z point is reused and the new A end is
                    // assigned.
                    if (index > 0 && ! diListA.get(0).equals(diPreviousRowA) && diListZ.get(0).equals(diPreviousRowZ)) {
                      gap = createConnectivityGap(trail, null, ptpPreviousRowZ);
                      ptpA = ((PipePipeTPRel) gap.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
                      //assign the previousInterConnDeviceInterfaceList as there is not end pts to connect to.
                      if (ptpA != null && !Utils.isEmpty(diListA)) {
                        // flush all the work in progress and define where to not affect.
                        this.flushTransaction();
                        //standalone gap from work in progress
                        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                        asignMgr.assignResourceToTerminationPoint(ptpA, diListA, null, null);
                        this.flushTransaction();
                        //return to work in progress
                        ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                      }
                    } else {
                      //Default previous row.
                      gap = createConnectivityGap(trail, null, null);
                      ptpA = ((PipePipeTPRel) gap.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
                      ptpZ = ((PipePipeTPRel) gap.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();

                      if (ptpA != null && !Utils.isEmpty(diListA)) {
                        // flush all the work in progress and define where to not affect.
                        this.flushTransaction();
                        //standalone gap from work in progress
                        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                        asignMgr.assignResourceToTerminationPoint(ptpA, diListA, null, null);
                        this.flushTransaction();
                        //return to work in progress
                        ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                      }
                      if (ptpZ != null && !Utils.isEmpty(diListZ)) {
                        // flush all the work in progress and define where to not affect.
                        this.flushTransaction();
                        //standalone gap from work in progress
                        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                        asignMgr.assignResourceToTerminationPoint(ptpZ, diListZ, null, null);
                        this.flushTransaction();
                        //return to work in progress
                        ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
                      }
                    }
                  }
                }
                returnList.add(gap);
                //reset for another iteration
                index++;
                diPreviousRowA = diListA.get(0);
                diPreviousRowZ = diListZ.get(0);
                // Points carry forward only from the rows that created them, so a repeated
                // interface always reuses the earliest point of its run.
                ptpPreviousRowA = ptpA;
                ptpPreviousRowZ = ptpZ;
              }
            } else {
              List<DeviceInterface> diListA = new ArrayList<DeviceInterface>();
              List<DeviceInterface> diListZ = new ArrayList<DeviceInterface>();

              // When the counts differ, a single gap covers the whole segment. For example, 2 and
              // 3 interfaces give one gap.
              gap = createConnectivityGap(trail, null, null);

              ptpA = ((PipePipeTPRel) gap.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
              ptpZ = ((PipePipeTPRel) gap.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();

              //the lists differ in size, so only the first DeviceInterface of each side is assigned.
              diListA.add(previousInterConnDeviceInterfaceList.get(0));
              diListZ.add(nextInterConnDeviceInterfaceList.get(0));

              if (ptpA != null && !Utils.isEmpty(diListA)) {
                // flush all the work in progress and define where to not affect.
                this.flushTransaction();
                //standalone gap from work in progress
                ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                asignMgr.assignResourceToTerminationPoint(ptpA, diListA, null, null);
                this.flushTransaction();
                //return to work in progress
                ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
              }

              if (ptpZ != null) {
                if (! Utils.isEmpty(diListZ)) {
                  this.flushTransaction();
                }
                //standalone gap from work in progress
                ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
                asignMgr.assignResourceToTerminationPoint(ptpZ, diListZ, null, null);
                this.flushTransaction();
                //return to work in progress
                ConnectivityUtils.switchContext(ConnectivityUtils.getInProgressDesignVersion(trail));
              }
              returnList.add(gap);
            }
          }
        }
      }
    }

    // This is reached by the equal-count and unequal-count interface cases, and by the empty
    // result when both point lists are given but a side has no terminated interfaces.
    return returnList;
  }
}
