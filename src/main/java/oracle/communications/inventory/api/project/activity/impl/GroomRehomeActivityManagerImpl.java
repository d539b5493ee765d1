/*
 * Manages groom and rehome activities over the inventory's change-item model. Creating an activity
 * also creates its two workspace networks. Creating an item runs the groom or rehome analysis,
 * then builds a parent ConnectivityChangeItem whose source and target child items hold the
 * channels or device interfaces. Validation dispatches on the activity type name, while completion
 * and rollback dispatch on the action name of the first activity item, which decides the path for
 * every item. Rollback walks the activity's impact items and deletes or reverses pipe
 * configuration versions, each inside its own listener transaction context; failures are retried
 * once, and if any still fail their versions are marked cancellable and an exception is thrown.
 */
package oracle.communications.inventory.api.project.activity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.GroomRehomeManager;
import oracle.communications.inventory.api.connectivity.GroomRehomeResponse;
import oracle.communications.inventory.api.connectivity.ImpactedConnectivity;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.impl.GroomRehomeUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.impl.RehomeProcessor;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityItemAction;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityChangeItem;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.GroomRehomeActivity;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.Project;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.project.activity.GroomRehomeActivityManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.api.work.ActivityRollbackListener;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Activity manager for GROOM and REHOME type activities.
 * 
 */
public class GroomRehomeActivityManagerImpl extends ActivityManagerImpl implements GroomRehomeActivityManager {
  /** The log. */
  private final Log log = LogFactory.getLog(GroomRehomeActivityManager.class);
  /** The isDebugEnabled will return true if debug log enabled. */
  private final boolean isDebugEnabled = log.isDebugEnabled();

  /**
   * Lets the superclass create the activities first, then gives every GroomRehomeActivity in the
   * list it returns its source and target workspace networks. Activities of other types come back
   * unchanged, and the list returned by the superclass is the one iterated and returned.
   */
  @Override
  public List<Activity> createActivity(Project project, List<Activity> activities)
      throws ValidationException {
    activities = super.createActivity(project, activities);

    for (Activity activity : activities) {
      if (activity instanceof GroomRehomeActivity) {
        updateSourceAndTarget((GroomRehomeActivity) activity);
      }
    }

    return activities;
  }

  /**
   * Creates the two workspace networks for a groom or rehome activity, naming them after the
   * trimmed activity name. For an activity named "ACT1 ", the networks get id and name
   * "ACT1-Source" and "ACT1-Target". Any exception is logged and rethrown as a
   * ValidationException.
   */
  protected Activity updateSourceAndTarget(GroomRehomeActivity activity) throws ValidationException {
    try {
      // A detached activity is reconnected first, so the networks are set on the connected
      // instance, which is also the one this method returns.
      if (isDetached(activity)) {
        activity = connect(activity);
      }
      // Trimming keeps leading and trailing spaces of the name out of the network ids and names.
      String id = activity.getName().trim();

      Network sourceNetwork = PersistenceHelper.makeEntity(Network.class);
      sourceNetwork.setId(id + "-Source");
      sourceNetwork.setName(id + "-Source");
      sourceNetwork.setIsWorkspaceNetwork(true);
      // The flag is set again on the instance createEntity returns, because that instance, not the
      // one built above, is the one attached to the activity.
      sourceNetwork = createEntity(sourceNetwork);
      sourceNetwork.setIsWorkspaceNetwork(true);

      Network targetNetwork = PersistenceHelper.makeEntity(Network.class);
      targetNetwork.setId(id + "-Target");
      targetNetwork.setName(id + "-Target");
      targetNetwork.setIsWorkspaceNetwork(true);
      // Same steps as for the source network; both networks must be created before either is
      // attached to the activity.
      targetNetwork = createEntity(targetNetwork);
      targetNetwork.setIsWorkspaceNetwork(true);

      activity.setSourceNetwork(sourceNetwork);
      activity.setTargetNetwork(targetNetwork);

    } catch (Exception e) {
      // Every failure, whether from connect, makeEntity or createEntity, is logged with its stack
      // trace and then wrapped, so callers only ever see a ValidationException.
      log.error("", e);
      throw new ValidationException(e);
    }

    return activity;
  }

  /**
   * Check if Groom operation can be done, then creates ActivityItem for it.
   * 
   * @param connectivity
   *          - connectivity to groom
   * @param sourceChannels
   *          - channels on the source side
   * @param targetChannels
   *          - channels on the target side
   * @param activity
   *          - Activity to which this item should be added.
   * @param validationRequired
   *          - flag to indicate if validation is required.
   * @return ActivityItem - groom item with its source and target child items
   * 
   * @throws ValidationException
   * 
   */
  @Override
  public ActivityItem createGroomActivityItem(final Pipe connectivity,
      final List<Pipe> sourceChannels, final List<Pipe> targetChannels, final Activity activity,
      boolean validationRequired) throws ValidationException {
    if (isDebugEnabled) {
      log.debug("", "Started creating groom activity item");
    }
    Pipe connectivityLocal = connectivity;
    Activity activityLocal = activity;
    List<Pipe> sourceChannelsLocal = sourceChannels;
    List<Pipe> targetChannelsLocal = targetChannels;

    // Only detached inputs are reconnected, but the channel lists are always passed through
    // connect whatever their state, so the analysis and the items below work on connected pipes.
    if (connectivityLocal.isDetached()) {
      connectivityLocal = connect(connectivityLocal);
    }

    if (activityLocal.isDetached()) {
      activityLocal = connect(activityLocal);
    }
    sourceChannelsLocal = connect(sourceChannelsLocal);
    targetChannelsLocal = connect(targetChannelsLocal);

    // With validationRequired false, no analysis runs and the items are built unchecked. With
    // true, analyzeGroom runs with its last flag set to true, and any ValidationException it
    // throws leaves no item created, since item creation comes after it.
    if (validationRequired) {
      GroomRehomeManager grManager = PersistenceHelper.makeGroomRehomeManager();
      grManager.analyzeGroom(connectivityLocal, sourceChannelsLocal, targetChannelsLocal, true);
    }

    // The parent item records the groomed connectivity and is the only item in this method that
    // gets the GROOM action. The child items created below get no action of their own here.
    ConnectivityChangeItem connChangeItem =
        makeActivityItem(ConnectivityChangeItem.class);
    connChangeItem = (ConnectivityChangeItem) createActivityItem(activityLocal, connChangeItem, connectivityLocal);

    ActivityItemAction groomAction = ActivityUtils.findActivityItemAction("GROOM");
    connChangeItem.setAction(groomAction);

    List<ConnectivityChangeItem> sourceChildItems = new ArrayList<>(sourceChannelsLocal.size());
    // One child item is created per source channel, each in the same activity and pointing back at
    // the parent, in the order of sourceChannels. For example, two source channels and one target
    // channel give one parent with two source children and one target child.
    for (Pipe sourceChannel : sourceChannelsLocal) {
      ConnectivityChangeItem changeItem =
          makeActivityItem(ConnectivityChangeItem.class);
      changeItem = (ConnectivityChangeItem) createActivityItem(activityLocal, changeItem, sourceChannel);
      sourceChildItems.add(changeItem);
      changeItem.setParentItem(connChangeItem);
    }

    List<ConnectivityChangeItem> targetChildItems = new ArrayList<>(sourceChannelsLocal.size());
    for (Pipe targetChannel : targetChannelsLocal) {
      ConnectivityChangeItem changeItem =
          makeActivityItem(ConnectivityChangeItem.class);
      changeItem = (ConnectivityChangeItem) createActivityItem(activityLocal, changeItem, targetChannel);
      targetChildItems.add(changeItem);
      changeItem.setParentItem(connChangeItem);
    }

    // The child lists are attached only after every child exists, so an exception while creating a
    // child leaves the parent without child lists.
    connChangeItem.setSourceChildItems(sourceChildItems);
    connChangeItem.setTargetChildItems(targetChildItems);

    if (isDebugEnabled) {
      log.debug("", "Creation of groom activity item is done");
    }
    return connChangeItem;
  }

  /**
   * Check if Rehome operation can be done, then creates ActivityItem for it.
   * 
   * @param Connectivity
   *          - connectivity
   * @param DeviceInterface
   *          sourceInterface - DeviceInterface to associate with source side of
   *          pipe
   * @param DeviceInterface
   *          targetInterface - DeviceInterface to associate with target side of
   *          pipe
   * @param Activity
   *          - ongoing REHOME activity
   * @return ActivityItem
   * @throws ValidationException
   * 
   */
  @Override
  public ActivityItem createRehomeActivityItem(final Pipe connectivity,
      final DeviceInterface sourceInterface, final DeviceInterface targetInterface, final Activity activity, final boolean validationRequired)
      throws ValidationException {
    if (isDebugEnabled) {
      log.debug("", "Entered method GroomRehomeActivityManagerImpl.createRehomeActivityItem .");
    }
    // RehomeProcessor.analyzeRehome checks feasibility with its last flag set to true. Any
    // exception from it, checked or unchecked, becomes a ValidationException, and no item is
    // created.
    RehomeProcessor processor = new RehomeProcessor();
    try {
      processor.analyzeRehome(connectivity, sourceInterface, targetInterface, true);
    } catch (Exception e) {
      throw new ValidationException(e);
    }

    // Scans the activity's existing items to refuse duplicates: the same connectivity already
    // changed by an item, or the same target interface already used as the first target child of
    // any ConnectivityChangeItem. In either case a validation error is logged under its message
    // key and null is returned instead of an item, so callers must handle a null result.
    List<ActivityItem> activityItemList = ActivityUtils.getActivityItems(activity);
    for (ActivityItem item : activityItemList) {
      if (item.getChangedEntity() instanceof Connectivity) {
        Connectivity existingCon = (Connectivity) item.getChangedEntity();
        if (existingCon != null && existingCon.equals(connectivity)) {
          log.validationError("connectivity.rehome.cannotcreateitem.connexists",
              new IllegalArgumentException());
          return null;
        }
      }
      if (item instanceof ConnectivityChangeItem) {
        List<ConnectivityChangeItem> targetChildItems = ((ConnectivityChangeItem) item).getTargetChildItems();
        if (!Utils.isEmpty(targetChildItems)) {
          // Only the first target child is compared, which matches the layout built below of one
          // target interface per rehome item.
          ConnectivityChangeItem diItem = targetChildItems.get(0);
          if (diItem != null) {
            DeviceInterface targetDI = (DeviceInterface) diItem.getChangedEntity();
            if (targetDI != null && targetDI.equals(targetInterface)) {
              log.validationError("connectivity.rehome.cannotcreateitem.targetdiexists",
                  new IllegalArgumentException());
              return null;
            }
          }
        }
      }
    }
    // The connectivity is set as the changed entity before createActivityItem is called, and the
    // same entity is also passed to that call.
    ConnectivityChangeItem parentConnectivityChangeItem =
        PersistenceHelper.makeEntity(ConnectivityChangeItem.class);
    parentConnectivityChangeItem.setChangedEntity(connectivity);
    parentConnectivityChangeItem =
        (ConnectivityChangeItem) createActivityItem(activity, parentConnectivityChangeItem,
            connectivity);

    Finder finder = PersistenceHelper.makeFinder();
    // A single REHOME action is looked up and shared by the parent and both children. findByName
    // must return at least one match, because next() on an empty iterator throws
    // NoSuchElementException.
    ActivityItemAction action = finder.findByName(ActivityItemAction.class, "REHOME").iterator().next();
    parentConnectivityChangeItem.setAction(action);

    ConnectivityChangeItem sourceConnectivityChangeItem =
        PersistenceHelper.makeEntity(ConnectivityChangeItem.class);
    sourceConnectivityChangeItem.setChangedEntity(sourceInterface);
    sourceConnectivityChangeItem =
        (ConnectivityChangeItem) createActivityItem(activity, sourceConnectivityChangeItem,
            sourceInterface);
    sourceConnectivityChangeItem.setAction(action);

    ConnectivityChangeItem targetConnectivityChangeItem =
        PersistenceHelper.makeEntity(ConnectivityChangeItem.class);
    targetConnectivityChangeItem.setChangedEntity(targetInterface);
    targetConnectivityChangeItem =
        (ConnectivityChangeItem) createActivityItem(activity, targetConnectivityChangeItem,
            targetInterface);
    targetConnectivityChangeItem.setAction(action);

    // Each child is added to the parent's own child list and linked back to the parent, so the
    // item built here has exactly one source child and one target child.
    parentConnectivityChangeItem.getSourceChildItems().add(sourceConnectivityChangeItem);
    sourceConnectivityChangeItem.setParentItem(parentConnectivityChangeItem);

    parentConnectivityChangeItem.getTargetChildItems().add(targetConnectivityChangeItem);
    targetConnectivityChangeItem.setParentItem(parentConnectivityChangeItem);

    if (isDebugEnabled) {
      log.debug("", "Exiting method GroomRehomeActivityManagerImpl.createRehomeActivityItem .");
    }
    return parentConnectivityChangeItem;
  }

  /**
   * Dispatches on the activity type name. Activity types other than GROOM and REHOME pass without
   * any check.
   */
  @Override
  public void validate(Activity activity) throws ValidationException {
    if (activity.getActivityType().getName().equals("GROOM")) {
      validateGroomActivity(activity);
    } else if (activity.getActivityType().getName().equals("REHOME")) {
      validateRehomeActivity(activity);
    }
  }

  /**
   * Does the type-specific work first, chosen by the action name of the first activity item. It
   * then marks every activity item, each item's direct children and every impact item COMPLETED,
   * and finally lets the superclass complete the activity. The order matters: the rehome path only
   * processes impact items still in PENDING_COMPLETE, so marking them COMPLETED first would leave
   * it nothing to do.
   */
  @Override
  public Activity completeActivity(Activity activity) throws ValidationException {
    activity = connect(activity);
    List<ActivityItem> activityItems = ActivityUtils.getActivityItems(activity);

    if (!Utils.isEmpty(activityItems)) {
      ActivityItem item = activityItems.get(0);
      if (item.getAction().getName().equals("GROOM")) {
        new GroomActivityItemHelper().completeGroomActivity(activity);
      } else if (item.getAction().getName().equals("REHOME")) {
        completeRehomeActivity(activity);
      }
    }

    // Each activity item must be a ConnectivityChangeItem, as the cast here assumes.
    for (ActivityItem activityItem : ActivityUtils.getActivityItems(activity)) {
      completeActivityItem((ConnectivityChangeItem) activityItem);
    }

    List<ImpactItem> impactedItems = getImpactedItems(activity, -1, -1);
    if (!Utils.isEmpty(impactedItems)) {
      for (ImpactItem impactedItem : impactedItems) {
        // Only the admin state of the impact items changes here; the work on their changed
        // entities was already done by the type-specific step above.
        impactedItem.setAdminState(ActivityState.COMPLETED);
      }
    }
    return super.completeActivity(activity);
  }

  /**
   * Marks the item and only its direct source and target children COMPLETED; any deeper
   * descendants keep their state. Null or empty child lists are skipped.
   */
  public void completeActivityItem(ConnectivityChangeItem connectivityChangeItem) {
    connectivityChangeItem.setAdminState(ActivityState.COMPLETED);
    List<ConnectivityChangeItem> sourceItems = connectivityChangeItem.getSourceChildItems();
    if (!Utils.isEmpty(sourceItems)) {
      for (ConnectivityChangeItem sourceItem : sourceItems) {
        sourceItem.setAdminState(ActivityState.COMPLETED);
      }
    }

    List<ConnectivityChangeItem> targetItems = connectivityChangeItem.getTargetChildItems();
    if (!Utils.isEmpty(targetItems)) {
      for (ConnectivityChangeItem targetItem : targetItems) {
        targetItem.setAdminState(ActivityState.COMPLETED);
      }
    }
  }

  /**
   * Runs the listener-aware rollback with no listener. No transaction contexts are opened, and the
   * first failing impact item aborts the rollback with a ValidationException instead of being
   * collected for a retry.
   */
  @Override
  public void rollbackActivity(Activity activity) throws ValidationException {
    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.validate()");
    }
    rollbackActivity(activity, null);
    if (isDebugEnabled) {
      log.debug("", "Exiting GroomRehomeActivityManager.validate()");
    }
  }

  /**
   * Runs in two phases. The superclass rollback and the read of the first item's action happen
   * inside one listener transaction context; any failure there is logged and rethrown as a
   * ValidationException carrying only the message. The groom or rehome impact-item rollback runs
   * afterwards, outside that context, because those helpers open their own contexts for each step.
   */
  @Override
  public void rollbackActivity(Activity activity, ActivityRollbackListener rollbackListener)
      throws ValidationException {

    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.rollbackActivity()");
    }

    String activityItemAction = null;
    List<ActivityItem> activityItems = null;
    try {
      if (rollbackListener != null) {
        // The finally block below ends this context on both success and failure, so begin and end
        // calls on the listener stay paired.
        rollbackListener.beginTransactionContext();
      }
      activity = connect(activity);
      super.rollbackActivity(activity);
      activityItems = ActivityUtils.getActivityItems(activity);

      if (!Utils.isEmpty(activityItems)) {
        ActivityItem item = activityItems.get(0);
        // Only the first item's action decides the path for all items. An activity with no items
        // skips the type-specific rollback entirely.
        activityItemAction = item.getAction().getName();
      }
    } catch (Exception e) {
      log.error("", e, "Error in rollback Activity");
      throw new ValidationException(e.getMessage());
    } finally {
      if (rollbackListener != null) {
        rollbackListener.endTransactionContext();
      }
    }

    if (!Utils.isEmpty(activityItems)) {
      if (activityItemAction.equals("GROOM")) {
        rollbackGroomActivity(activity, rollbackListener);
      } else if (activityItemAction.equals("REHOME")) {
        rollbackRehomeActivity(activity, rollbackListener);
      }
    }

    if (isDebugEnabled) {
      log.debug("", "Exiting GroomRehomeActivityManager.validate()");
    }
  }

  /*
   * (non-Javadoc)
   * 
   * @see
   * oracle.communications.inventory.api.project.activity.ActivityManager#deleteActivity()
   */
  @Override
  public void deleteActivity(final Project project, Collection<Activity> activities)
      throws ValidationException {
    // A null or empty collection returns at once, and in that case the superclass delete is not
    // called either.
    if (Utils.isEmpty(activities)) {
      return;
    }

    NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
    for (Activity activity : activities) {

      // Networks are deleted only when both the source and the target workspaces are empty.
      // Otherwise log.validationException is called with the cannot-delete message key for that
      // activity.
      if (GroomRehomeUtils.isWorkSpaceEmpty(activity, "SOURCE_NETWORK")
          && GroomRehomeUtils.isWorkSpaceEmpty(activity, "TARGET_NETWORK")) {
        if (activity instanceof GroomRehomeActivity) {
          Network sourceNetwork = ((GroomRehomeActivity) activity).getSourceNetwork();
          Network targetNetwork = ((GroomRehomeActivity) activity).getTargetNetwork();

          // Both networks are reconnected before deletion. An activity that is not a
          // GroomRehomeActivity can pass the emptiness check but has no networks to delete.
          sourceNetwork = (Network) sourceNetwork.connect();
          targetNetwork = (Network) targetNetwork.connect();

          netMgr.deleteNetwork(sourceNetwork);
          netMgr.deleteNetwork(targetNetwork);
        }
      } else {
        log.validationException("connectivity.groom.rehome.cannotdeleteactivity",
            new IllegalArgumentException());
      }
    }

    // The superclass delete runs once, after all network deletions, with the full collection
    // passed in.
    super.deleteActivity(project, activities);
  }

  private void validateGroomActivity(Activity groomActivity) throws ValidationException {
    // Rebuilds each groom item's inputs from the stored items. The parent's changed entity is the
    // connectivity, and the children's changed entities are the source and target channels, in
    // stored order. Items that are not ConnectivityChangeItems are skipped.
    List<ActivityItem> changeItems = ActivityUtils.getActivityItems(groomActivity);
    GroomRehomeManager groomRehomeManager = PersistenceHelper.makeGroomRehomeManager();
    ValidationException failure = null;

    if (!Utils.isEmpty(changeItems)) {
      for (ActivityItem changeItem : changeItems) {
        try {
          if (changeItem instanceof ConnectivityChangeItem) {
            ConnectivityChangeItem connChangeItem = (ConnectivityChangeItem) changeItem;
            Pipe connectivity = (Pipe) connChangeItem.getChangedEntity();

            List<ConnectivityChangeItem> sourceChildItems = connChangeItem.getSourceChildItems();
            List<ConnectivityChangeItem> targetChildItems = connChangeItem.getTargetChildItems();

            List<Pipe> sourceChannels = new ArrayList<>(sourceChildItems.size());
            for (ConnectivityChangeItem sourceChildItem : sourceChildItems) {
              sourceChannels.add((Pipe) sourceChildItem.getChangedEntity());
            }
            List<Pipe> targetChannels = new ArrayList<>(sourceChildItems.size());
            for (ConnectivityChangeItem targetChildItem : targetChildItems) {
              targetChannels.add((Pipe) targetChildItem.getChangedEntity());
            }
            // This is the same analysis createGroomActivityItem runs when validationRequired is
            // true, here repeated on the persisted item structure.
            groomRehomeManager.analyzeGroom(connectivity, sourceChannels, targetChannels, true);
          }
        } catch (ValidationException e) {
          // a failing item does not stop validation of the others; the first failure is thrown
          // once all are analyzed
          if (failure == null) {
            failure = e;
          }
        }
      }
    }
    if (failure != null) {
      throw failure;
    }
  }

  private void validateRehomeActivity(Activity activity) throws ValidationException {
    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.validateRehomeActivity()");
    }

    GroomRehomeManager groomRehomeManager = PersistenceHelper.makeGroomRehomeManager();
    // Each activity item is treated as a rehome parent: its changed entity is the connectivity,
    // and the first source and first target child items give the two device interfaces.
    List<ActivityItem> activityItems = ActivityUtils.getActivityItems(activity);
    if (Utils.isEmpty(activityItems)) {
      // An empty item list is reported through log.validationError, with the activity name as its
      // argument.
      log.validationError("connectivity.emptyRehomeItems", activity.getName());
    }
    for (ActivityItem item : activityItems) {
      Connectivity connectivity = null;
      DeviceInterface sourceDI = null;
      DeviceInterface targetDI = null;
      ConnectivityChangeItem changeItem = (ConnectivityChangeItem) item;
      connectivity = (Connectivity) changeItem.getChangedEntity();
      if (!Utils.isEmpty(changeItem.getSourceChildItems())) {
        sourceDI =
            (DeviceInterface) changeItem.getSourceChildItems().get(0).getChangedEntity();
      }
      if (!Utils.isEmpty(changeItem.getTargetChildItems())) {
        targetDI =
            (DeviceInterface) changeItem.getTargetChildItems().get(0).getChangedEntity();
      }
      // A missing interface is logged under the invalid-parameters key, and analyzeRehome is still
      // called with the null value.
      if (sourceDI == null || targetDI == null) {
        log.error("connectivity.invalidrehomingparameters", new IllegalArgumentException());
      }
      groomRehomeManager.analyzeRehome(connectivity, sourceDI, targetDI, true);
    }

    if (isDebugEnabled) {
      log.debug("", "Exiting GroomRehomeActivityManager.validateRehomeActivity()");
    }
  }

  /**
   * 
   * rollback Groom activity
   * 
   * @param activity
   * @throws ValidationException
   */
  private void rollbackGroomActivity(Activity activity) throws ValidationException {
    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.rollbackGroomActivity()");
    }

    FeedbackProviderImpl.getFeedbackProvider().reset();

    List<ImpactItem> pendingCompleteImpactedItems = getImpactedItems(activity, -1, -1);
    if (isDebugEnabled && Utils.isEmpty(pendingCompleteImpactedItems)) {
      log.debug("", "Empty Pending_Complete impacted items");
    }
    PipeConfigurationManagerImpl pcvMgr =
        (PipeConfigurationManagerImpl) PersistenceHelper.makePipeConfigurationManager();
    // Applies the same per-item rule as rollbackGroomImpactItem, but with no transaction contexts
    // and no retry. Versions of pending items are deleted, versions of completed items only when
    // their action is RESOLVE_GAP, and any other item is left alone. An exception ends the loop
    // and skips deleteImpactedItems.
    for (ImpactItem item : pendingCompleteImpactedItems) {
      if ((item.getAdminState() == ActivityState.PENDING_COMPLETE || item.getAdminState() == ActivityState.PENDING_PROCESS)
          && item.getChangedEntity() instanceof PipeConfigurationVersion) {
        PipeConfigurationVersion version =
            (PipeConfigurationVersion) item.getChangedEntity();
        pcvMgr.deletePipeConfigurationVersion(version);
      } else if (item.getAdminState() == ActivityState.COMPLETED
          && item.getChangedEntity() instanceof PipeConfigurationVersion) {
        if (item.getAction() != null && item.getAction().getName().equals("RESOLVE_GAP")) {
          PipeConfigurationVersion version =
              (PipeConfigurationVersion) item.getChangedEntity();
          pcvMgr.deletePipeConfigurationVersion(version);
        }
      }
    }

    deleteImpactedItems(pendingCompleteImpactedItems);

    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.rollbackGroomActivity()");
    }
  }

  /**
   * 
   * rollbackGroomActivity. 
   * 
   * @param activity
   * @param rollbackListener
   * @throws ValidationException
   */
  private void rollbackGroomActivity(final Activity activity, final ActivityRollbackListener rollbackListener) throws ValidationException {
    
    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.rollbackGroomActivity()");
    }
    // The impact items are read in a short context of their own. The list is kept after that
    // context ends, and rollbackGroomImpactItem reconnects each item before using it.
    List<ImpactItem> pendingCompleteImpactedItems = null;
    try {
      FeedbackProviderImpl.getFeedbackProvider().reset();
      
      if(rollbackListener != null) {
        rollbackListener.beginTransactionContext();
      }
      
      Activity localActivity = connect(activity);
      pendingCompleteImpactedItems = getImpactedItems(localActivity, -1, -1);
      if (isDebugEnabled && Utils.isEmpty(pendingCompleteImpactedItems)) {
        log.debug("", "Empty Pending_Complete impacted items");
      }
    } finally {
      if (rollbackListener != null) {
        rollbackListener.endTransactionContext();
      }
    }

    boolean impactItemsDeleted = false;
    if (!Utils.isEmpty(pendingCompleteImpactedItems)) {
      PipeConfigurationManagerImpl pcvMgr = (PipeConfigurationManagerImpl) PersistenceHelper.makePipeConfigurationManager();
      List<ImpactItem> failedImpactItems = new ArrayList<>();
      List<ImpactItem> retriedFailureItems = new ArrayList<>();

      // Works in two passes. The first pass collects failing items, which is possible only with a
      // listener, since without one the first failure throws. The feedback provider is then
      // cleared and the failures are tried once more. Example: with 5 impact items, 2 fail at
      // first and 1 fails again; handleRollbackFailure then deletes the other 4 impact items,
      // marks the remaining item's version cancellable and throws.
      rollbackGroomImpactItems(pendingCompleteImpactedItems, rollbackListener, pcvMgr, failedImpactItems);

      if (!Utils.isEmpty(failedImpactItems)) {
        FeedbackProviderImpl.getFeedbackProvider().reset();
        rollbackGroomImpactItems(failedImpactItems, rollbackListener, pcvMgr, retriedFailureItems);
        FeedbackProviderImpl.getFeedbackProvider().reset();
        if (!Utils.isEmpty(retriedFailureItems)) {
          handleRollbackFailure(pendingCompleteImpactedItems, retriedFailureItems, rollbackListener);
          impactItemsDeleted = true;
        }
      }
    }

    // When every item is rolled back, on the first pass or on retry, all impact items are deleted
    // in a final context. With a null or empty list the rollback passes are skipped, and
    // deleteImpactedItems is still called with that list.
    if (!impactItemsDeleted) {
      try {
        if (rollbackListener != null) {
          rollbackListener.beginTransactionContext();
        }
        deleteImpactedItems(pendingCompleteImpactedItems);
      } finally {
        if (rollbackListener != null) {
          rollbackListener.endTransactionContext();
        }
      }
    }

    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.rollbackRehomeActivity()");
    }
  }

  /**
   * 
   * rollbackGroomImpactItems.
   * 
   * @param allImpactedItems
   * @param rollbackListener
   * @param pcvMgr
   * @param failedImpactItems
   * @throws ValidationException
   */
  private void rollbackGroomImpactItems(List<ImpactItem> allImpactedItems,
      ActivityRollbackListener rollbackListener, PipeConfigurationManagerImpl pcvMgr, List<ImpactItem> failedImpactItems) throws ValidationException {
    
    // Without a listener, the first failure is rethrown as a ValidationException and later items
    // are not tried. With a listener, failures are gathered into failedImpactItems, and the
    // feedback from each failed attempt is cleared so it does not build up.
    for (ImpactItem item : allImpactedItems) {
      try {
        rollbackGroomImpactItem(item, rollbackListener, pcvMgr);
      } catch (Exception ex) {
        if (rollbackListener != null) {
          failedImpactItems.add(item);
          FeedbackProviderImpl.getFeedbackProvider().reset();
        } else {
          throw new ValidationException(ex);
        }
      }
    }
  }

  /**
   * rollbackGroomImpactItem. 
   * 
   * @param item
   * @param rollbackListener
   * @param pcvMgr
   * @throws ValidationException
   */
  private void rollbackGroomImpactItem(ImpactItem item,
      ActivityRollbackListener rollbackListener, PipeConfigurationManagerImpl pcvMgr) throws ValidationException {
    
    try {
      if (rollbackListener != null) {
        rollbackListener.beginTransactionContext();
      }
      // Each item is reconnected and handled within its own begin and end pair on the listener, so
      // the retry pass can take failing items one by one.
      item = connect(item);
      // Versions still pending, meaning PENDING_COMPLETE or PENDING_PROCESS, are deleted outright.
      // A COMPLETED version is deleted only when the item's action is RESOLVE_GAP, and any other
      // item, such as a completed VIEW_DESIGN one, is left unchanged.
      if ((item.getAdminState() == ActivityState.PENDING_COMPLETE || item.getAdminState() == ActivityState.PENDING_PROCESS) && 
          item.getChangedEntity() instanceof PipeConfigurationVersion) {
        
        PipeConfigurationVersion version = (PipeConfigurationVersion) item.getChangedEntity();
        pcvMgr.deletePipeConfigurationVersion(version);
      } else if (item.getAdminState() == ActivityState.COMPLETED && 
          item.getChangedEntity() instanceof PipeConfigurationVersion) {
        if (item.getAction() != null && item.getAction().getName().equals("RESOLVE_GAP")) {
          PipeConfigurationVersion version = (PipeConfigurationVersion) item.getChangedEntity();
          pcvMgr.deletePipeConfigurationVersion(version);
        }
      }
    } catch (Exception e) {
      // The cause is logged with its stack trace; the rethrown exception carries only the message
      // text.
      log.error(e.getMessage(), e);
      throw new ValidationException(e.getMessage());
    } finally {
      if (rollbackListener != null) {
        rollbackListener.endTransactionContext();
      }
    }
  }

  /**
   * 
   * rollback rehome activity. 
   * 
   * @param activity
   * @param rollbackListener
   * @throws ValidationException
   */
  private void rollbackRehomeActivity(Activity activity,
      final ActivityRollbackListener rollbackListener) throws ValidationException {
    
    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.rollbackRehomeActivity()");
    }

    boolean impactItemsDeleted = false;
    PipeConfigurationManagerImpl pcvMgr =
        (PipeConfigurationManagerImpl) PersistenceHelper.makePipeConfigurationManager();
    RehomeProcessor processor = new RehomeProcessor();

    // Maps each bearer pipe's latest design version that is still IN_PROGRESS to its two
    // interfaces, in the order source then target, taken from the first source and first target
    // child items. The impact-item pass below uses this map to move those pipes back.
    Map<PipeConfigurationVersion, List<DeviceInterface>> inprogressBearerPVCs = null;
    List<ImpactItem> retriedFailureItems = new ArrayList<>();
    List<ImpactItem> allImpactedItems = null;
    try {
      FeedbackProviderImpl.getFeedbackProvider().reset();
      if (rollbackListener != null) {
        rollbackListener.beginTransactionContext();
      }
      
      activity = (Activity) activity.connect();
      inprogressBearerPVCs = new HashMap<>();
      // Only items in PENDING_COMPLETE or FAILED are considered, so completed activity items add
      // no entry to the map.
      List<ActivityItem> pendingCompleteItems =
          ActivityUtils.getActivityItems(activity, ActivityState.PENDING_COMPLETE);
      List<ActivityItem> failedItems =
          ActivityUtils.getActivityItems(activity, ActivityState.FAILED);
      List<ActivityItem> allItemsToBeConsidered = new ArrayList<>();
      allItemsToBeConsidered.addAll(pendingCompleteItems);
      allItemsToBeConsidered.addAll(failedItems);

      for (ActivityItem actItem : allItemsToBeConsidered) {
        if (actItem instanceof ConnectivityChangeItem) {
          ConnectivityChangeItem item = (ConnectivityChangeItem) actItem;
          Pipe pipe = (Pipe) item.getChangedEntity();
          PipeConfigurationVersion latestVersion =
              GroomRehomeUtils.getLatestDesignVersion(pipe);
          // Only IN_PROGRESS latest versions are recorded. A pipe whose latest design version is
          // in any other state is not rehomed back.
          if (latestVersion
              .getConfigState() == ConfigurationStatus.IN_PROGRESS) {
            List<DeviceInterface> interfaces = new ArrayList<>();
            interfaces.add((DeviceInterface) item.getSourceChildItems().get(0)
                .getChangedEntity());
            interfaces.add((DeviceInterface) item.getTargetChildItems().get(0)
                .getChangedEntity());
            inprogressBearerPVCs.put(latestVersion, interfaces);
          }
        }
      }
      allImpactedItems = getImpactedItems(activity, -1, -1);
    } finally {
      if (rollbackListener != null) {
        rollbackListener.endTransactionContext();
      }
    }

    List<ImpactItem> failedImpactItems = new ArrayList<>();

    // Uses the same two-pass scheme as the groom rollback. Failures from the first pass, collected
    // only when a listener is present, are tried once more after the feedback is cleared. Items
    // that still fail go to handleRollbackFailure, which throws.
    performImpactItemsRollback(rollbackListener, inprogressBearerPVCs, allImpactedItems, pcvMgr, processor, failedImpactItems);

    if (!Utils.isEmpty(failedImpactItems)) {
      FeedbackProviderImpl.getFeedbackProvider().reset();
      performImpactItemsRollback(rollbackListener, inprogressBearerPVCs, failedImpactItems, pcvMgr, processor, retriedFailureItems);
      FeedbackProviderImpl.getFeedbackProvider().reset();
      if (!Utils.isEmpty(retriedFailureItems)) {
        handleRollbackFailure(allImpactedItems, retriedFailureItems, rollbackListener);
        impactItemsDeleted = true;
      }
    }

    if (!impactItemsDeleted) {
      try {
        if (rollbackListener != null) {
          rollbackListener.beginTransactionContext();
        }
        deleteImpactedItems(allImpactedItems);
      } finally {
        if (rollbackListener != null) {
          rollbackListener.endTransactionContext();
        }
      }
    }

    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.rollbackRehomeActivity()");
    }
  }

  /**
   * Is reached only with a non-empty retry-failure list, and that list can be filled only when a
   * listener is present, so rollbackListener is used without a null check. Deletes every impact
   * item except those that still failed and marks the failed items' configuration versions
   * cancellable. It then ends the context and throws a ValidationException with no message, on
   * both the normal path and the error path.
   */
  private void handleRollbackFailure(List<ImpactItem> allImpactItems,
      List<ImpactItem> retriedFailureItems,
      ActivityRollbackListener rollbackListener)
          throws ValidationException {
    try {
      rollbackListener.beginTransactionContext();

      // Both lists are reconnected before removeAll, so the removal depends on equality between
      // the reconnected instances.
      allImpactItems = connect(allImpactItems);
      retriedFailureItems = connect(retriedFailureItems);

      allImpactItems.removeAll(retriedFailureItems);
      deleteImpactedItems(allImpactItems);

      for (ImpactItem failedItem : retriedFailureItems) {
        Persistent changedEntity = failedItem.getChangedEntity();
        if (changedEntity instanceof PipeConfigurationVersion) {
          PipeConfigurationVersion version = (PipeConfigurationVersion) changedEntity;
          version.setIsCancellable(true);
        }
      }
    } catch (Throwable e) {
      // On any Throwable the context is still ended before throwing, which keeps the listener's
      // begin and end calls paired.
      rollbackListener.endTransactionContext();
      log.error("activity.compensationfailed");
      throw new ValidationException();
    }
    rollbackListener.endTransactionContext();
    log.error("activity.compensationfailed");
    throw new ValidationException();
  }

  private void performImpactItemsRollback(
      ActivityRollbackListener rollbackListener,
      Map<PipeConfigurationVersion, List<DeviceInterface>> inprogressBearerPVCs,
      List<ImpactItem> allImpactedItems, PipeConfigurationManagerImpl pcvMgr,
      RehomeProcessor processor, List<ImpactItem> failedImpactItems) throws ValidationException {
    
    // Uses the same collect-or-throw loop as rollbackGroomImpactItems, except that the cause is
    // logged before it is wrapped when no listener is given.
    for (ImpactItem item : allImpactedItems) {
      try {
        performImpactItemRollback(inprogressBearerPVCs, pcvMgr, processor, item, rollbackListener);
      } catch (Exception ex) {
        if (rollbackListener != null) {
          failedImpactItems.add(item);
          FeedbackProviderImpl.getFeedbackProvider().reset();
        } else {
          log.error(ex.getMessage(), ex);
          throw new ValidationException(ex);
        }
      }
    }
  }

  private void performImpactItemRollback(
      Map<PipeConfigurationVersion, List<DeviceInterface>> inprogressBearerPVCs,
      PipeConfigurationManagerImpl pcvMgr, RehomeProcessor processor, final ImpactItem item,
      final ActivityRollbackListener rollbackListener) throws ValidationException {
    
    try {
      if (rollbackListener != null) {
        rollbackListener.beginTransactionContext();
      }
      
      ImpactItem impactItem = connect(item);
      Persistent changeEntity = impactItem.getChangedEntity();
      PipeConfigurationVersion version = null;
      if (changeEntity instanceof PipeConfigurationVersion) {
        version = (PipeConfigurationVersion) impactItem.getChangedEntity();

        // The version is refreshed so the checks below see its stored state. A null result skips
        // both the reverse rehome and the delete.
        version = (PipeConfigurationVersion) version.refresh();
        if (version != null) {
          // For a bearer version recorded as IN_PROGRESS whose impact item is no longer pending,
          // the pipe is rehomed back. processRehoming receives the target interface in the
          // position where analyzeRehome takes the source, with the source interface after it, so
          // the rehome is applied in the opposite direction.
          if (inprogressBearerPVCs.keySet().contains(version)) {
            if (impactItem.getAdminState() != ActivityState.PENDING_COMPLETE &&
                impactItem.getAdminState() != ActivityState.PENDING_PROCESS) {
              DeviceInterface fromInterface = inprogressBearerPVCs.get(version).get(0);
              DeviceInterface toInterface = inprogressBearerPVCs.get(version).get(1);
              processor.processRehoming(version.getPipe(), toInterface, fromInterface, 
                  new GroomRehomeResponse(), false, true, true);
            }
          }
        }
        // Pending versions are then deleted. Unlike the groom rule, a COMPLETED version is kept
        // here even when its action is RESOLVE_GAP.
        if (version != null && (impactItem.getAdminState() == ActivityState.PENDING_COMPLETE || 
            impactItem.getAdminState() == ActivityState.PENDING_PROCESS)) {
          pcvMgr.deletePipeConfigurationVersion(version);
        }
      }
    } catch (Exception e) {
      log.error(e.getMessage(), e);
      throw new ValidationException(e.getMessage());
    } finally {
      if (rollbackListener != null) {
        rollbackListener.endTransactionContext();
      }
    }
  }

  /**
   * Revisit redesigned connectivities and complete configuration versions of
   * impacted PipeConfigurationVersions.
   * 
   * @param Activity
   *          activity
   * @throws ValidationException
   */
  private void completeRehomeActivity(Activity activity) throws ValidationException {

    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.completeRehomeActivity()");
    }

    // Live, non-versioned rider pipes are redesigned first, before any configuration version is
    // completed.
    completeLivePipeRedesign(activity);

    RehomeProcessor processor = new RehomeProcessor();
    List<ImpactItem> impactedItems = getConnectivityAndConfigImpactItems(activity);
    PipeConfigurationManager pcvMgr = PersistenceHelper.makePipeConfigurationManager();
    ConnectivityManager cnMgr = PersistenceHelper.makeConnectivityManager();
    // A version is completed only when it has no unacceptable gap, its item is not VIEW_DESIGN,
    // the item is still PENDING_COMPLETE and the version is not already COMPLETED. Connectivity
    // pipes go through completeDesignVersion. Other pipes are approved, issued and completed in
    // that order; a ValidationException from any of these three steps is dropped after the
    // feedback is cleared, so later versions are still processed.
    for (ImpactItem item : impactedItems) {
      PipeConfigurationVersion pcv =
          (PipeConfigurationVersion) item.getChangedEntity();
      pcv = (PipeConfigurationVersion) pcv.connect();

      Pipe pipe = pcv.getPipe();
      if (!processor.isVersionContainsUnacceptableGap(pcv)
          && !item.getAction().getName().equals("VIEW_DESIGN")
          && item.getAdminState().equals(ActivityState.PENDING_COMPLETE)) {
        if (pcv.getConfigState() != ConfigurationStatus.COMPLETED) {
          if (pipe instanceof Connectivity) {
            cnMgr.completeDesignVersion((Connectivity) pipe);
          } else {
        	try {
                pcvMgr.approveConfigurationVersion(pcv);
                pcvMgr.issueConfigurationVersion(pcv);
                pcvMgr.completeConfigurationVersion(pcv);
        	} catch (ValidationException ex) {
        	  // failures are ignored; clear the collected feedback
        	  FeedbackProviderImpl.getFeedbackProvider().reset();
        	}
          }
        }
      }
    }

    // Flushes once after the loop, so all the changes made in it reach the persistence layer
    // together before the caller continues.
    flushTransaction();

    if (isDebugEnabled) {
      log.debug("", "Exiting GroomRehomeActivityManager.completeRehomeActivity()");
    }
  }

  /**
   * Redesigns each live pipe whose impact item is PENDING_COMPLETE, passing false as the last
   * argument. One GroomRehomeResponse is shared across all the calls and is not returned.
   */
  public void completeLivePipeRedesign(Activity activity) throws ValidationException {
    List<ImpactItem> livePipeImpactItems = getLivePipeImpactItems(activity);

    GroomRehomeResponse response = new GroomRehomeResponse();
    RehomeProcessor processor = new RehomeProcessor();

    for (ImpactItem livePipeItem : livePipeImpactItems) {
      if (livePipeItem.getAdminState() == ActivityState.PENDING_COMPLETE) {
        processor.redesignRiderPipe((Pipe) livePipeItem.getChangedEntity(), response, false);
      }
    }
  }

  /**
   * Keeps impact items that are PENDING_COMPLETE and whose changed entity is a Pipe for which
   * getVersioned returns false.
   */
  private List<ImpactItem> getLivePipeImpactItems(Activity activity) throws ValidationException {
    List<ImpactItem> livePipeImpactItems = new ArrayList<>();
    List<ImpactItem> allImpactItems = getImpactedItems(activity, -1, -1);
    for (ActivityItem impactItem : allImpactItems) {
      if (impactItem.getAdminState() == ActivityState.PENDING_COMPLETE && 
          impactItem.getChangedEntity() instanceof Pipe) {
        Pipe pipe = (Pipe) impactItem.getChangedEntity();
        if (!pipe.getVersioned()) {
          livePipeImpactItems.add((ImpactItem) impactItem);
        }
      }
    }
    return livePipeImpactItems;
  }

  /**
   * Keeps PENDING_COMPLETE impact items whose changed entity is a PipeConfigurationVersion;
   * completeRehomeActivity relies on this filter when it casts without a further check.
   */
  private List<ImpactItem> getConnectivityAndConfigImpactItems(final Activity activity)
      throws ValidationException {
    List<ImpactItem> configConnPipeImpactItems = new ArrayList<>();
    List<ImpactItem> pendingConfigItems = getImpactedItems(activity, -1, -1);
    for (ImpactItem impactItem : pendingConfigItems) {
      if ((impactItem.getAdminState() == ActivityState.PENDING_COMPLETE) &&
          (impactItem.getChangedEntity() instanceof PipeConfigurationVersion)) {
        configConnPipeImpactItems.add(impactItem);
      }
    }
    return configConnPipeImpactItems;
  }

  /**
   * Turns each impacted connectivity in a rehome response into an impact item under
   * parentActivityItem, reusing an existing item when GroomRehomeUtils.findImpactItem finds one.
   * Returns null, not an empty list, when the response lists no impacted connectivities.
   */
  public List<ImpactItem> createImpactedItemsForRehome(final ActivityItem parentActivityItem, final GroomRehomeResponse groomRehomeResponse) throws ValidationException {
    if (isDebugEnabled) {
      log.debug("", "Entered GroomRehomeActivityManager.createImpactedItemsForRehome()");
    }
    List<ImpactedConnectivity> impactedConnectivities = groomRehomeResponse.getImpactedConnectivities();
    List<ImpactItem> impactedItems = null;
    if (!Utils.isEmpty(impactedConnectivities)) {
      ImpactItem impactedItem;
      impactedItems = new ArrayList<>(impactedConnectivities.size());
      for (ImpactedConnectivity impactedConnectivitie : impactedConnectivities) {
        impactedItem = GroomRehomeUtils.findImpactItem(parentActivityItem, impactedConnectivitie);
        boolean markAsPendingComplete = false;
        // A new item is created on the design context when there is one, otherwise on the
        // connectivity itself, and that entity is reconnected before creation.
        if (impactedItem == null) {
          if (impactedConnectivitie.isNewDesignVersionCreated()) {
            markAsPendingComplete = true;
          }
          impactedItem = makeActivityItem(ImpactItem.class);
          Persistent persistent = impactedConnectivitie.getDesignContext();
          if (persistent == null) {
            persistent = impactedConnectivitie.getConnectivity();
          }
          persistent = persistent.connect();
          impactedItem = createImpactedItem(parentActivityItem, impactedItem, persistent);
        } else {
          markAsPendingComplete = true;
        }
        // The action is set on every call, so a reused item switches between RESOLVE_GAP and
        // VIEW_DESIGN to match the latest response.
        if (impactedConnectivitie.isResultsInGap()) {
          impactedItem.setAction(ActivityUtils.findActivityItemAction("RESOLVE_GAP"));
        } else {
          impactedItem.setAction(ActivityUtils.findActivityItemAction("VIEW_DESIGN"));
        }
        BusinessInteraction designContext = impactedConnectivitie.getDesignContext();
        // The changed entity is set again even for a newly created item: the design context when
        // present, otherwise the connectivity.
        impactedItem.setChangedEntity((Persistent) (designContext == null ? impactedConnectivitie.getConnectivity() : designContext));

        if (designContext == null) {
          impactedItem.setChangedEntityIdentifier(impactedConnectivitie.getConnectivity().getDisplayInfo());
          markAsPendingComplete = true;
        } else {
          // When the design context is a configuration version, the identifier shown is the
          // display info of its pipe, not of the version.
          if (impactedConnectivitie.getDesignContext() instanceof PipeConfigurationVersion) {
            Pipe pipe = ((PipeConfigurationVersion) impactedConnectivitie.getDesignContext()).getPipe();
            impactedItem.setChangedEntityIdentifier(pipe.getDisplayInfo());
          } else {
            impactedItem.setChangedEntityIdentifier(impactedConnectivitie.getDesignContext().getDisplayInfo());
          }
        }

        // The state is PENDING_COMPLETE when the item already existed, when a new design version
        // was created, or when there is no design context. Only a newly created item with a design
        // context and no new design version becomes COMPLETED. For example, a new item whose
        // design context is set and whose isNewDesignVersionCreated is false ends up COMPLETED.
        if (markAsPendingComplete) {
          impactedItem.setAdminState(ActivityState.PENDING_COMPLETE);
        } else {
          impactedItem.setAdminState(ActivityState.COMPLETED);
        }
        impactedItems.add(impactedItem);
      }
    }
    return impactedItems;
  }
}
