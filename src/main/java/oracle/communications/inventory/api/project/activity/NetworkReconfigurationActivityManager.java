package oracle.communications.inventory.api.project.activity;

import java.util.List;

import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * The interface for the ActivityManager component using the Network
 * Reconfiguration activity.
 * 
 */
public interface NetworkReconfigurationActivityManager extends ActivityManager {

	/**
	 * Create and persist a Insert Node Activity Item(s) for a given
	 * NetworkEdge.
	 * 
	 * @param networkEdge
	 *            The NetworkEdge being bisected.
	 * @param linkInsertedNode
	 *            the node being inserted.
	 * @param linkInsertDeviceInterface1
	 *            the first DeviceInterface for the inserted node.
	 * @param linkInsertDeviceInterface2
	 *            the second DeviceInterface for the inserted node.
	 * @param activity
	 *            The Activity that contains the activity items.
	 * @return The persisted Insert Node Activity Items
	 * @throws ValidationException
	 *             if any validation errors occur.
	 */
	public List<ActivityItem> createInsertNodeActivityItems(
			NetworkEdge networkEdge, LogicalDevice linkInsertedNode,
			DeviceInterface linkInsertDeviceInterface1,
			DeviceInterface linkInsertDeviceInterface2, Activity activity)
			throws ValidationException;

	/**
	 * Create and persist a Remove Node Activity Item(s) for a given
	 * NetworkNode.
	 * 
	 * @param networkNode
	 *            The NetworkNode being removed.
	 * @param activity
	 *            The Activity that contains the activity items.
	 * @return A list of persisted Remove Node Activity Item
	 * @throws ValidationException
	 *             if any validation errors occur.
	 */
	public List<ActivityItem> createRemoveNodeActivityItems(
			NetworkNode networkNode, Activity activity)
			throws ValidationException;
	
}
