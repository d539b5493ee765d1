package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Applies removal, reassignment and unassignment of pipe configuration items within a transport
 * group. Each public method switches to the configuration's business interaction and, in its
 * finally block, switches back to the secondary business interaction and checks request policy.
 */
public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager {
  private static final Log log;

  /**
   * Removes the passed configuration item(s) from the transport group of the pipe configuration.
   * When the transport group is left without child items, it is deleted together with its
   * originating and terminating termination point relations, unless that would leave fewer
   * non-empty transport groups than the pipe's minimum number of trail paths.
   * Errors are logged and not rethrown.
   *
   * @param pcv
   *          the {@link PipeConfigurationVersion}
   * @param items
   *          the {@link PipeConfigurationItem}s associated with resources to be removed from the
   *          pipe configuration
   * @param transportItem
   *          the transport group for the given configuration item(s) from which the pipe is to be removed
   *
   * @throws ValidationException
   */
  public void deleteEnablementConfigItems(PipeConfigurationVersion pcv, List<PipeConfigurationItem> items,
      PipeConfigurationItem transportItem) throws ValidationException {
    try {
      if (pcv != null && !Utils.isEmpty(items) && transportItem != null) {
        pcv = connect(pcv);
        validateConfigStatus(pcv);

        transportItem = connect(transportItem);
        validateTransportItem(pcv, transportItem);

        items = connect(items);

        validateChildItems(items, transportItem);

        // These flags are evaluated before switchBI and before any item is removed, so they
        // reflect the transport group as it stands on entry.
        boolean canDeleteOPipeTPPipeTPRels = PipeHelper.canDeleteOriginatingTPs(pcv, transportItem);
        boolean canDeleteTPipeTPPipeTPRels = PipeHelper.canDeleteTerminatingTPs(pcv, transportItem);
        List<PipeTPPipeTPRel> oRels = null;
        List<PipeTPPipeTPRel> tRels = null;

        switchBI(pcv);

        // Relations are fetched now, while the transport group still holds its items, but are
        // deleted only if the group ends up empty and the minimum-path check passes.
        if (canDeleteOPipeTPPipeTPRels) {
          oRels = getOriginatingTPRels(pcv, transportItem);
        }
        if (canDeleteTPipeTPPipeTPRels) {
          tRels = getTerminatingTPRels(pcv, transportItem);
        }

        List<PipeConfigurationItem> list = new ArrayList<>();
        for (PipeConfigurationItem item : items) {
          item = connect(item);
          list.add(item);
        }

        deleteEnablement(pcv, list, transportItem);

        // Cleanup applies only once the transport group has no child items left. The configuration
        // is refreshed so the count of non-empty groups no longer includes this group.
        if (Utils.isEmpty(transportItem.getChildConfigItems())) {
          pcv = refresh(pcv);
          List<PipeConfigurationItem> allTransportGroups = PipeHelper.getAllNonEmptyTransportItems(pcv);
          // For example, with a minimum of 2 trail paths and only 1 non-empty group remaining, the
          // group and its relations are kept and a validation error is raised instead.
          if (allTransportGroups.size() < pcv.getPipe().getMinTrailPaths()) {
            log.validationException("pipeConfig.minPaths", new IllegalArgumentException(),
                pcv.getPipe().getOid());
          } else {
            if (canDeleteOPipeTPPipeTPRels && !Utils.isEmpty(oRels)) {
              deleteEntity(oRels);
            }
            if (canDeleteTPipeTPPipeTPRels && !Utils.isEmpty(tRels)) {
              deleteEntity(tRels);
            }
            List<PipeConfigurationItem> temp = new ArrayList<>();
            temp.add(transportItem);
            deleteEntity(temp);
          }
        }
      } else {
        log.validationException("pipeConfig.invalidParam", new IllegalArgumentException());
      }
    } catch (Throwable t) {
      // Any Throwable from this method, including validation errors, ends here and is only logged.
      // Callers see no exception.
      log.error("", t);
    } finally {
      // Runs on every path, so pending changes are flushed and the business interaction context is
      // restored even after a failure.
      flushTransaction();
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
      RequestPolicyHelper.checkPolicy();
    }
  }

  /**
   * Reassigns the passed configuration items of a transport group. Only assignments currently in
   * PENDING_UNASSIGN are valid; they are set to ASSIGNED and their configuration items are marked
   * for assignment. Capacity consumption against the parent pipe is recreated when the parent
   * provides capacity and the pipe is not consumed by another path of the trail.
   *
   * @param pcv
   *          the {@link PipeConfigurationVersion}
   * @param transportGroup
   *          the {@link PipeConfigurationItem} representing the transport group item to reassign in the recovery path
   * @param items
   *          the top most {@link PipeConfigurationItem} instances to reassign
   *
   * @return the sorted instance of the transport group configuration item
   *
   * @throws ValidationException
   */
  public PipeConfigurationItem reassignEnablementConfigItems(PipeConfigurationVersion pcv,
      PipeConfigurationItem transportGroup, List<PipeConfigurationItem> items) throws ValidationException {
    try {
      if (pcv != null && transportGroup != null && !Utils.isEmpty(items)) {

        pcv = connect(pcv);
        validateConfigStatus(pcv);

        transportGroup = connect(transportGroup);
        validateTransportItem(pcv, transportGroup);

        List<PipeConfigurationItem> list = new ArrayList<>();
        for (PipeConfigurationItem item : items) {
          item = connect(item);
          list.add(item);
        }

        validateChildItems(list, transportGroup);

        List<PipeConfigurationItem> childItemList = findAllChildItems(list);
        List<PipeAssignmentToPipe> assignmentList = getPipeAssignments(childItemList);
        // Assumes getPipeAssignments returns one assignment per child item, in the same order, so
        // index pairs each assignment with its configuration item.
        int index = 0;

        switchBI(pcv);
        for (PipeAssignmentToPipe assignment : assignmentList) {
          assignment = connect(assignment);
          // The first assignment not in PENDING_UNASSIGN stops the loop. Earlier assignments in
          // the list have already been set to ASSIGNED, and the transport group is returned
          // unsorted.
          if (assignment.getAdminState() != AssignmentState.PENDING_UNASSIGN) {
            log.error("pipeConfig.invalidStatusToReassign", assignment.getResource().getDisplayInfo());
            return transportGroup;
          } else {
            Pipe p = (Pipe) assignment.getResource();
            // Checked before this assignment becomes ASSIGNED, so the assignment itself is not
            // counted among the ASSIGNED or PENDING_ASSIGN consumers of the trail.
            boolean pipeConsumedInOtherPath = PipeHelper.isPipeCosumedForTrail(p, pcv.getPipe(), AssignmentState.ASSIGNED,
                AssignmentState.PENDING_ASSIGN);

            assignment.setAdminState(AssignmentState.ASSIGNED);
            childItemList.get(index).setAction(BusinessInteractionItemAction.CHANGE);
            childItemList.get(index).setConfigAction(ConfigurationItemAction.ASSIGN);
            // When p has a parent, capacity is read from the parent's parent. Otherwise it is read
            // from p itself.
            Pipe parentPipe = p;
            if (p.getParentPipe() != null) {
              parentPipe = p.getParentPipe().getParentPipe();
            }
            Set<?> provided = parentPipe.getCapacityProvided();
            if (!Utils.isEmpty(provided) && !pipeConsumedInOtherPath) {
              SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
              ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) signalMgr.getSignalTerminationPoint(p);
              // A pipe may have no connection termination point, in which case the mapping mode
              // update is skipped.
              if (ctp != null) {
                signalMgr.updateMappingMode(ctp, false);
              }
              PipeHelper.createCapacityConsumption(parentPipe, pcv.getPipe(), assignment, null);
            }
            index++;
          }
        }

        flushTransaction();
        transportGroup = sortItems(transportGroup);
      } else {
        log.validationException("pipeConfig.invalidParam", new IllegalArgumentException());
      }
    } finally {
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
      RequestPolicyHelper.checkPolicy();
    }
    return transportGroup;
  }


  /**
  * Un-assigns the passed configuration items of a transport group. The configuration items may be a
  * transport group or child items. All assignments found must be ASSIGNED; they are set to
  * PENDING_UNASSIGN and their configuration items are marked for unassignment. Gap items whose
  * assignment is in PENDING_ASSIGN are deleted, gap items in PENDING_UNASSIGN are left as they are,
  * and other gap items are unassigned together with the passed items.
  *
  * @param pcv
  *          the {@link PipeConfigurationVersion}
  * @param transportGroup
  *          the transport group configuration item
  * @param items
  *          the configuration items to unassign
  * @return the sorted instance of the transport group configuration item
  * @exception ValidationException
  */
  public PipeConfigurationItem unassignEnablementConfigItems(PipeConfigurationVersion pcv,
      PipeConfigurationItem transportGroup, List<PipeConfigurationItem> items) throws ValidationException {
    try {
      if (pcv != null && transportGroup != null && !Utils.isEmpty(items)) {
        pcv = (PipeConfigurationVersion) connect(pcv);
        validateConfigStatus(pcv);

        transportGroup = connect(transportGroup);
        validateTransportItem(pcv, transportGroup);

        List<PipeConfigurationItem> list = new ArrayList<>();
        for (PipeConfigurationItem item : items) {
          item = connect(item);
          list.add(item);
        }

        validateChildItems(list, transportGroup);

        switchBI(pcv);

        // Gap items are sorted by their assignment state: PENDING_ASSIGN items are collected for
        // deletion, PENDING_UNASSIGN items are left untouched, and all others are added to the
        // items being unassigned.
        List<PipeConfigurationItem> gapList = findGapItems(list);
        List<PipeConfigurationItem> listPendingAssign = new ArrayList<>();
        List<PipeConfigurationItem> listB = new ArrayList<>();
        if (!Utils.isEmpty(gapList)) {
          for (PipeConfigurationItem item : gapList) {
            boolean pendingAssign = false;
            boolean pendingUnAssign = false;
            Persistent ps = item.getToEntity();
            if (ps instanceof PipeAssignmentToPipe) {
              PipeAssignmentToPipe assignment = (PipeAssignmentToPipe) ps;
              if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                listPendingAssign.add(item);
                pendingAssign = true;
              } else if (assignment.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                pendingUnAssign = true;
              }
            } else {
              // When a gap item has no assignment of its own, the state of its first child's
              // assignment decides its classification. A gap item with no children is treated as
              // neither pending state and is unassigned.
              List<PipeConfigurationItem> temp = item.getChildConfigItems();
              if (!Utils.isEmpty(temp)) {
                Persistent psChild = ((PipeConfigurationItem) temp.get(0)).getToEntity();
                if (psChild instanceof PipeAssignmentToPipe) {
                  PipeAssignmentToPipe assignmentChild = (PipeAssignmentToPipe) psChild;
                  if (assignmentChild.getAdminState() == AssignmentState.PENDING_ASSIGN) {
                    listPendingAssign.add(item);
                    pendingAssign = true;
                  } else if (assignmentChild.getAdminState() == AssignmentState.PENDING_UNASSIGN) {
                    pendingUnAssign = true;
                  }
                }
              }
            }

            if (!pendingAssign && !pendingUnAssign) {
              listB.add(item);
            }
          }
        }

        if (!Utils.isEmpty(listB)) {
          list.addAll(listB);
        }

        List<PipeConfigurationItem> childItemList = findAllChildItems(list);
        List<PipeAssignmentToPipe> assignmentList = getPipeAssignments(childItemList);
        // An empty assignment list is a validation error.
        if (Utils.isEmpty(assignmentList)) {
          log.validationException("pipeConfig.assignmentListEmpty", new IllegalArgumentException());
        }
        // Every assignment is checked before any is changed, so a single non-ASSIGNED assignment
        // returns with no admin state modified.
        for (PipeAssignmentToPipe assignment : assignmentList) {
          if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
            continue;
          }
          if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
            log.error("pipeConfig.invalidStatusPendingAssignToUnassign", assignment.getResource().getId(),
                MessageResource.getMessage("status." + assignment.getAdminState().getValueAsString()));
          } else {
            log.error("pipeConfig.invalidStatusToUnassign", assignment.getResource().getId(),
                MessageResource.getMessage("status." + assignment.getAdminState().getValueAsString()));
          }

          return transportGroup;
        }

        // Relies on the same one-to-one, same-order pairing of assignments and child items as the
        // reassign path.
        int index = 0;
        PersistenceHelper.makeCapacityManager();
        PersistenceHelper.makeSignalTerminationPointManager();
        for (PipeAssignmentToPipe assignment : assignmentList) {
          switchBI(pcv);
          assignment = connect(assignment);
          assignment.setAdminState(AssignmentState.PENDING_UNASSIGN);
          childItemList.get(index).setAction(BusinessInteractionItemAction.CHANGE);
          childItemList.get(index).setConfigAction(ConfigurationItemAction.UNASSIGN);
          index++;
          Pipe p = (Pipe) assignment.getResource();
          // Consumption is transferred to the trail only for real pipes, not for gaps or interconnections.
          if (!p.getGapPipe() && !(p instanceof ConnectivityGap) && !(p instanceof InterConnection)) {
            transferConsumption(assignment, p, pcv.getPipe());
          }
        }

        // Pending-assign gap items are removed only after the remaining assignments have been
        // moved to PENDING_UNASSIGN.
        if (!Utils.isEmpty(listPendingAssign)) {
          deletePendingAssigned(pcv, listPendingAssign);
        }

        flushTransaction();
        transportGroup = sortItems(transportGroup);
      } else {
        log.validationException("pipeConfig.invalidParam", new IllegalArgumentException());
      }
    } finally {
      // Also flushes on the early return from the status check, before the context is switched
      // back.
      flushTransaction();
      BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
      biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
      RequestPolicyHelper.checkPolicy();
    }

    return transportGroup;
  }

}
