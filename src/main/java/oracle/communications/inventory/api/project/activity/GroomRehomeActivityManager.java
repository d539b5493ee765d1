package oracle.communications.inventory.api.project.activity;

import java.util.List;

import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * The interface for the ActivityManager component using the GroomRehome
 * activity.
 * 
 */
public interface GroomRehomeActivityManager extends ActivityManager {

	/**
	 * Create and persist a Groom Activity Item for a given Pipe.
	 * 
	 * @param pipe
	 *            The Pipe being groomed.
	 * @param oldPortInterfaceConnections
	 *            the former connection.
	 * @param newPortInterfaceConnections
	 *            the new connection.
	 * @param activity
	 *            The Activity that contains the activity items.
	 * @param validationRequired
	 *            if true, the groom is analyzed (validated) before the item is created.
	 * @return The persisted Groom Activity Item
	 * @throws ValidationException
	 *             if any validation errors occur.
	 */
	public ActivityItem createGroomActivityItem(Pipe pipe,
			List<Pipe> oldPortInterfaceConnections,
			List<Pipe> newPortInterfaceConnections, Activity activity,
			boolean validationRequired) throws ValidationException;

	/**
	 * Create and persist a Rehome Activity Item for a given connectivity.
	 * 
	 * @param connectivity
	 *            The connectivity being rehomed.
	 * @param oldDeviceInterface
	 *            the former location.
	 * @param newDeviceInterface
	 *            the new location.
	 * @param activity
	 *            The Activity that contains the activity items.
	 * @param ignoreDeviceInterfaceBandwidth
	 *            if true, does not validate DeviceInterface bandwidth.
	 * @return The persisted Rehome ActivityItem
	 * @throws ValidationException
	 *             if any validation errors occur.
	 */
	public ActivityItem createRehomeActivityItem(
			Pipe connectivity,
			DeviceInterface oldDeviceInterface,
			DeviceInterface newDeviceInterface, Activity activity,
			boolean ignoreDeviceInterfaceBandwidth) throws ValidationException;

}
