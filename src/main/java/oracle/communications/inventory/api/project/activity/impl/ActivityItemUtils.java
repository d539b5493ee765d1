/*
 * Records which inventory entities the current user's activity touches. Each public hook takes a
 * changed entity and checks that the user environment carries an activity, that the entity's type
 * is tracked, that the activity is IN_PROGRESS and that the workflow manager lets the user work on
 * it. Only then does it add an ActivityItem tagged CREATE, UPDATE, NO_CHANGE or DELETE. The four
 * hooks share that gate and differ only in the action recorded, except that the delete hook
 * removes existing items instead of adding one. A native SQL probe runs before each insert, so a
 * hook never adds a second item for an entity the activity already records.
 */
package oracle.communications.inventory.api.project.activity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicAddressRange;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.framework.security.UserUtils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class ActivityItemUtils {

	private static final Log log = LogFactory.getLog(ActivityItemUtils.class);

	/**
	 * Entity interfaces whose changes are tracked, filled once in the static block. Every hook
	 * compares this list against the type registry's interfaceFor result for the entity's runtime
	 * class, so an implementation class matches through its registered interface.
	 */
	private static List<Class> activityEnabledList = new ArrayList<Class>();
	/**
	 * Existence probe. The three parameters are the entity's runtime class simple name, its entity
	 * id and the activity's entity id. ROWNUM<2 stops after the first matching row, since only
	 * existence matters.
	 */
	private static final String ACTIVITY_ITEM_SQL = "SELECT 1 FROM ACTIVITYITEM WHERE " +
			"CHANGEDENTITYCLASS = ? AND CHANGEDENTITYREF = ? AND PARENTACTIVITY = ? " + 
			                        "AND ROWNUM<2";

	static {
		activityEnabledList.add(Equipment.class);
		activityEnabledList.add(LogicalDevice.class);
		activityEnabledList.add(LogicalDeviceAccount.class);
		activityEnabledList.add(PhysicalDevice.class);
		activityEnabledList.add(CustomObject.class);
		activityEnabledList.add(CustomNetworkAddress.class);
		activityEnabledList.add(Network.class);
		activityEnabledList.add(GeographicPlace.class);
		activityEnabledList.add(GeographicAddress.class);
		activityEnabledList.add(GeographicSite.class);
		activityEnabledList.add(GeographicAddressRange.class);
		activityEnabledList.add(Party.class);		
		activityEnabledList.add(PropertyLocation.class);
		activityEnabledList.add(Connectivity.class);
		activityEnabledList.add(TelephoneNumber.class);
		activityEnabledList.add(Pipe.class);
		activityEnabledList.add(MediaStream.class);
	}

	/**
	 * Records a CREATE item for the entity. Unlike the other hooks, it first returns quietly when
	 * there is no user environment.
	 */
	public static void createActivityItems(Persistent entity) {
		if (UserEnvironmentFactory.getUserEnvironment() == null) {
			return;
		}
		Activity activity = (Activity) UserEnvironmentFactory
				.getUserEnvironment().getActivity();
		// Network and Connectivity are also matched by instanceof, so their subtypes qualify even
		// when the registry lookup does not give a listed interface.
		if (activity != null
				&& (activityEnabledList.contains(PersistenceHelper
						.getTypeRegistry().interfaceFor(entity.getClass())) ||
						entity instanceof Network ||
						entity instanceof Connectivity)) {
			// The activity from the environment is reattached via connect before its state is
			// read. The returned instance is used from here on, including as the parent of any new
			// item.
			activity = (Activity) activity.connect();
			// Only an IN_PROGRESS activity gathers items; in any other state the call does
			// nothing.
			if (activity.getAdminState().equals(ActivityState.IN_PROGRESS)) {
				// If the workflow manager refuses this user, the refusal is logged with the
				// activity name and the user's display name, and the method returns without
				// recording anything.
				if (!PersistenceHelper
						.makeWorkflowManager().isAllowedToWorkOnActivity(activity)) {
					UserEnvironment env = UserEnvironmentFactory
							.getUserEnvironment();
					log.error(
							"activity.updateNotAllowedByUser",
							new ValidationException(),
							new Object[] {
									activity.getName(),
									UserUtils.getDisplayName(env
											.getUserName()) });
					return;
				}
				// Existence is checked first, so repeated hook calls for one entity within one
				// activity keep only the first item and its action. For example, an entity created
				// and then updated keeps its CREATE item.
				boolean activityItemExists = activityItemExists(entity, activity);
				if (!activityItemExists) {
					createActivityItem(entity, activity,
							oracle.communications.inventory.api.Activity.CREATE);
				}
			}
		}
	}



	/**
	 * Same gate as createActivityItems, but records UPDATE. It reads the user environment without
	 * a null check, so one must be present.
	 */
	public static void updateActivityItems(Persistent entity) {
		Activity activity = (Activity) UserEnvironmentFactory
				.getUserEnvironment().getActivity();
		if (activity != null
				&& (activityEnabledList.contains(PersistenceHelper
						.getTypeRegistry().interfaceFor(entity.getClass())) ||
						entity instanceof Network ||
						entity instanceof Connectivity)) {
			activity = (Activity) activity.connect();
			if (activity.getAdminState().equals(ActivityState.IN_PROGRESS)) {
				if (!PersistenceHelper
						.makeWorkflowManager().isAllowedToWorkOnActivity(activity)) {
					UserEnvironment env = UserEnvironmentFactory
							.getUserEnvironment();
					log.error(
							"activity.updateNotAllowedByUser",
							new ValidationException(),
							new Object[] {
									activity.getName(),
									UserUtils.getDisplayName(env
											.getUserName()) });
					return;
				}
				boolean activityItemExists = activityItemExists(entity, activity);
				if (!activityItemExists) {
					createActivityItem(entity, activity,
							oracle.communications.inventory.api.Activity.UPDATE);
				}
			}
		}
	}



	/**
	 * Records NO_CHANGE for the entity, with the same gate and the same user environment
	 * precondition as updateActivityItems.
	 */
	public static void associateActivityItems(Persistent entity) {
		Activity activity = (Activity) UserEnvironmentFactory
				.getUserEnvironment().getActivity();
		if (activity != null
				&& (activityEnabledList.contains(PersistenceHelper
						.getTypeRegistry().interfaceFor(entity.getClass())) ||
						entity instanceof Network ||
						entity instanceof Connectivity)) {
			activity = (Activity) activity.connect();
			if (activity.getAdminState().equals(ActivityState.IN_PROGRESS)) {
				if (!PersistenceHelper
						.makeWorkflowManager().isAllowedToWorkOnActivity(activity)) {
					UserEnvironment env = UserEnvironmentFactory
							.getUserEnvironment();
					log.error(
							"activity.updateNotAllowedByUser",
							new ValidationException(),
							new Object[] {
									activity.getName(),
									UserUtils.getDisplayName(env
											.getUserName()) });
					return;
				}				
				boolean activityItemExists = activityItemExists(entity, activity);
				if (!activityItemExists) {
					createActivityItem(entity, activity,
							oracle.communications.inventory.api.Activity.NO_CHANGE);
				}
			}
		}
	}

	/**
	 * Records DELETE for an entity the activity has not yet touched. If the activity already holds
	 * an item for it, that item is removed instead, so an entity created and then deleted within
	 * one activity ends with no item at all.
	 */
	public static void deleteActivityItems(Persistent entity) {
		Activity activity = (Activity) UserEnvironmentFactory
				.getUserEnvironment().getActivity();
		if (activity != null
				&& (activityEnabledList.contains(PersistenceHelper
						.getTypeRegistry().interfaceFor(entity.getClass())) ||
						entity instanceof Network ||
						entity instanceof Connectivity)) {
			activity = (Activity) activity.connect();
			if (activity.getAdminState().equals(ActivityState.IN_PROGRESS)) {
				if (!PersistenceHelper
						.makeWorkflowManager().isAllowedToWorkOnActivity(activity)) {
					UserEnvironment env = UserEnvironmentFactory
							.getUserEnvironment();
					log.error(
							"activity.updateNotAllowedByUser",
							new ValidationException(),
							new Object[] {
									activity.getName(),
									UserUtils.getDisplayName(env
											.getUserName()) });
					return;
				}					
				boolean activityItemExists = activityItemExists(entity, activity);
				if (!activityItemExists) {
					createActivityItem(entity, activity,
							oracle.communications.inventory.api.Activity.DELETE);
				} else {
					// it exists so lets remove it
					List<ActivityItem> activityItems = ActivityUtils.getActivityItems(activity); 
					ActivityItem item;
					// Scans every item of the activity and deletes each one whose changed entity
					// is this entity, passing a one-element list per delete call.
					for(int i=0;i<activityItems.size();i++){
						item=activityItems.get(i);
						if(item.changedEntityReferences(entity)){
							List<ActivityItem> itemsToBeDeleted = new ArrayList<ActivityItem>();
							itemsToBeDeleted.add(item);
							((BaseInvManager) PersistenceHelper.makeActivityManager()).deleteEntity(itemsToBeDeleted);
						}
					}
				}
			}
		}
	}
	
	

	/**
	 * Returns true when at least one row matches. Any exception during the query is logged and
	 * yields false, and the finder is closed on every path.
	 */
	public static boolean activityItemExists(Persistent changedEntity,Activity activity){
		Finder finder = null;
        boolean activityItemExists = false;
        try {
			finder = PersistenceHelper.makeFinder();
			finder.addParameter(1, changedEntity.getClass().getSimpleName());
			finder.addParameter(2, changedEntity.getEntityId());
			finder.addParameter(3, activity.getEntityId());
            Collection<BigDecimal[]> results = finder.findByNativeSQL(ACTIVITY_ITEM_SQL);
            if (results != null && results.size() > 0) {
                activityItemExists = true;
            }
        } catch (Exception ex) {
            log.error("", ex);
        } finally {
			if (finder != null) {
				finder.close();
			}
		}
        return activityItemExists;
	}

	/**
	 * Builds the item with its changed entity and action, picks an identifier by entity type,
	 * persists it with merge and then links the merged instance to its parent activity.
	 */
	private static void createActivityItem(Persistent entity, Activity activity, oracle.communications.inventory.api.Activity action) {
		ActivityItem activityItem = PersistenceHelper.makeEntity(ActivityItem.class);
		activityItem.setChangedEntity(entity);
		activityItem.setActivity(action);
		
		// Connectivity and PropertyLocation are tested before the general RootEntity branch, so
		// their own identifiers are used even if they are also RootEntity. An entity of none of
		// these types gets no identifier.
		if (entity instanceof Connectivity) {
			Connectivity connectivity = (Connectivity)entity;
			activityItem.setChangedEntityIdentifier(connectivity.getConnectivityIdentifier());
		} else if (entity instanceof PropertyLocation) {
			PropertyLocation location = (PropertyLocation) entity;
			activityItem.setChangedEntityIdentifier(location.getPropertyLocationIdentifier());
		} else if (entity instanceof RootEntity) {
			activityItem.setChangedEntityIdentifier(((RootEntity) entity).getId());
		}
		
		// merge can return a different instance from the one built above, so the result is kept
		// and the parent activity is set on that returned instance.
		activityItem = PersistenceHelper.makePersistenceManager().getPersistenceManager().merge(activityItem);
		activityItem.setParentActivity(activity);
	}
}
