/*
 * Helper routines for logical-device interfaces: a root check, a display label and flow-identifier
 * summary for flow interfaces, and upward walks through interface and device parent chains.
 * getDisplayInfo builds its label from the device, the interface and the result of
 * getFlowIdentifiersList. getFlowIdentifiersList reads only the last configuration version of the
 * interface and keeps references that are pending or referenced. The two parent walks recurse up
 * parent links and hold no state, so every method can be called independently.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.network.impl.NetworkUtils;
import oracle.communications.inventory.api.util.Utils;

/**
 * Utilities for Logical Devices inventory interfaces.
 */
public class DeviceUtils {

	private static final Log log = LogFactory.getLog(DeviceUtils.class);

	/**
	 * Return a value indicating whether the specified Device Interface is at the root
	 * level.
	 *
	 * @param di DeviceInterface object
	 * @return <code>true</code> if the specified Device Interface is at the root
	 *         level; <code>false</code> if it is not at the root level.
	 */
	public static boolean isRootLevelDeviceInterface(DeviceInterface di) throws ValidationException {
		// A null interface is reported through the validation logger before any parent lookup is
		// attempted.
		if (di == null) {
			log.validationException("device.NullDeviceInterfaceError", new IllegalArgumentException(), new Object[] {});
		}
		// Root level means only that the interface has no parent interface; the owning device is
		// not consulted.
		DeviceInterface parentDi = di.getParentInterface();
		if (parentDi == null)
			return true;
		else
			return false;
	}
	
	/**
	 * Returns a display name for the Flow Interface 
	 *
	 * @param flowInterface flowInterface object
	 * @return the displayName string.
	 */
	public static String getDisplayInfo(FlowInterface flowInterface) {

		// The label prefix falls back from device identifier to name to id, using the first one
		// that Utils.isEmpty does not reject.
		LogicalDevice ld = flowInterface.getParentLogicalDevice();
		String ldId = ld.getDeviceIdentifier();
		if (Utils.isEmpty(ldId)) {
			ldId = ld.getName();
			if (Utils.isEmpty(ldId))
				ldId = ld.getId();
		}
		StringBuilder fiDisplayName = new StringBuilder(ldId);

		// The interface part likewise falls back to the id when the name is empty; each part is
		// preceded by a colon and a newline.
		String flowInterfaceName = flowInterface.getName();
		if (!Utils.isEmpty(flowInterfaceName))
			fiDisplayName.append(":" + "\n" + flowInterfaceName);
		else
			fiDisplayName.append(":" + "\n" + flowInterface.getId());

		// Only the first entry of the comma-separated list is shown, with " (...)" added when
		// there are more. For example, device "R1", interface "fi0" and list "A:10, A:20" give
		// "R1:\nfi0: \nA:10 (...)".
		String flowIdentifiersList = getFlowIdentifiersList(flowInterface);
		if (!"".contentEquals(flowIdentifiersList)) {
			String s[] = flowIdentifiersList.split(",");
			fiDisplayName.append(": " + "\n" + s[0]);
			if (s.length > 1)
				fiDisplayName.append(" (...)");
		}

		return fiDisplayName.toString();

	}

	/**
	 * Returns the referenced flow identifiers of the latest configuration of the
	 * flow interface, at the first stacking level for access interfaces and at the
	 * last stacking level otherwise.
	 *
	 * @param flowInterface flowInterface object
	 * @return comma separated string of "specName:identifier" entries
	 */
	public static String getFlowIdentifiersList(FlowInterface flowInterface) {

		// The builder stays empty, and "" is returned, when there are no configurations, the last
		// one is null, or no reference qualifies.
		StringBuilder flowIdentifiersList = new StringBuilder("");
		List<DeviceInterfaceConfigurationVersion> dcvList = flowInterface.getConfigurations();
		if (null != dcvList && !dcvList.isEmpty()) {
			int size = dcvList.size();
			// The last element of the configuration list is taken as the latest version.
			DeviceInterfaceConfigurationVersion latestDcv = dcvList.get(size - 1);
			if (null != latestDcv) {
				try {
					List<DeviceInterfaceConfigurationItem> flowIdentifierslist = NetworkUtils
							.findReferencedFlowIdentifierItems(latestDcv);
					List<Integer> stackingLevelList = new ArrayList<>();

					int i = 0;					
					if (!Utils.isEmpty(flowIdentifierslist)) {						
						
						// collect the stacking levels of the referenced flow identifiers

						for (DeviceInterfaceConfigurationItem item : flowIdentifierslist) {
							// Only references whose admin state is PENDING_REFERENCE or REFERENCED
							// with a non-null FlowIdentifier count; the same filter is repeated in
							// both selection loops below.
							ConfigurationReferenceState referenceState = ((ConfigurationReference<?>) item
									.getReference()).getAdminState();
							if (ConfigurationReferenceState.PENDING_REFERENCE.equals(referenceState)
									|| ConfigurationReferenceState.REFERENCED.equals(referenceState)) {																	
								FlowIdentifier fi = (FlowIdentifier) ((ConfigurationReference<?>) item.getReference()).getReferenced();
								if (null != fi) {									
									// Levels are collected in the order the items are returned,
									// without sorting.
									Integer stackingLevel = fi.getSpecification().getStackingLevel();
									stackingLevelList.add(stackingLevel);									
								}
							}
						}

						// No qualifying reference means there is nothing to select, so the empty
						// string is returned early.
						if (stackingLevelList.isEmpty())
							return flowIdentifiersList.toString();

						// min is the level of the first collected reference and max is the level
						// of the last one, in list order.
						Integer min = stackingLevelList.get(0);
						Integer max = stackingLevelList.get(stackingLevelList.size() - 1);

						// A termination type equal to "ACCESS", ignoring case, selects the min
						// level; any other value selects max.
						String flowInterfaceType = flowInterface.getSpecification().getTerminationType().getValue();
						String fiSpecName = null;
						int identifier = 0;

						if ("ACCESS".equalsIgnoreCase(flowInterfaceType)) {
							for (DeviceInterfaceConfigurationItem item : flowIdentifierslist) {
								ConfigurationReferenceState referenceState = ((ConfigurationReference<?>) item
										.getReference()).getAdminState();
								if (ConfigurationReferenceState.PENDING_REFERENCE.equals(referenceState)
										|| ConfigurationReferenceState.REFERENCED.equals(referenceState)) {																	
									FlowIdentifier fi = (FlowIdentifier) ((ConfigurationReference<?>) item.getReference()).getReferenced();
									if (null != fi) {										
										FlowIdentifierSpecification fiSpec = fi.getSpecification();
										// stackingLevel is an int, so comparing it with the
										// Integer min unboxes min and compares numeric values.
										int stackingLevel = fiSpec.getStackingLevel();
										if (stackingLevel == min) {
											fiSpecName = fiSpec.getName();
											identifier = fi.getIdentifier();
											// A separator is added only once the builder already
											// holds an entry, so the result has the form "Spec:1,
											// Spec:2" with no leading comma.
											if (!"".contentEquals(flowIdentifiersList)) {
												flowIdentifiersList.append(", ");
											}
											flowIdentifiersList.append(fiSpecName).append(":").append(identifier);																							
										}
									}
								}
							}

						} else {
							for (DeviceInterfaceConfigurationItem item : flowIdentifierslist) {
								ConfigurationReferenceState referenceState = ((ConfigurationReference<?>) item
										.getReference()).getAdminState();
								if (ConfigurationReferenceState.PENDING_REFERENCE.equals(referenceState)
										|| ConfigurationReferenceState.REFERENCED.equals(referenceState)) {																	
									FlowIdentifier fi = (FlowIdentifier) ((ConfigurationReference<?>) item.getReference()).getReferenced();
									if (null != fi) {										
										FlowIdentifierSpecification fiSpec = fi.getSpecification();
										int stackingLevel = fiSpec.getStackingLevel();
										if (stackingLevel == max) {
											fiSpecName = fiSpec.getName();
											identifier = fi.getIdentifier();
											if (!"".contentEquals(flowIdentifiersList)) {
												flowIdentifiersList.append(", ");
											}
											flowIdentifiersList.append(fiSpecName).append(":").append(identifier);																																					
										}
									}
								}
							}
						}
					}
				} catch (ValidationException e) {
					// A ValidationException raised inside the try is logged, and whatever was
					// appended before it is returned.
					log.error("", new Object[] {e.getMessage()});
				}
			}
		}		
		
		return flowIdentifiersList.toString();

	}
		
	/**
	 * The media interface is the nearest ancestor of the flow interface that is not itself a flow
	 * interface.
	 */
	public static DeviceInterface getMediaInterface(FlowInterface flowInterface) {
		return findParentDeviceInterface(flowInterface);
	}
	
	/**
	 * Recurses through parents that are FlowInterface instances. It returns the first other parent
	 * found, or null when the input or a parent link is null.
	 */
	private static DeviceInterface findParentDeviceInterface (FlowInterface flowInterface) {

		DeviceInterface mediaInterface = null;
		
		if (flowInterface != null) {
			DeviceInterface parentInterface = flowInterface.getParentInterface();
			if(parentInterface instanceof FlowInterface) {
				mediaInterface = findParentDeviceInterface ((FlowInterface)parentInterface);
			} else {
				mediaInterface = parentInterface;
			}
		}
		return mediaInterface;
	}
	
	/**
	 * Returns the top ancestor, or null when the device has none. For example, with A under B
	 * under C, the call on C gives null, the call on B keeps C, and the call on A then yields C.
	 */
	public static LogicalDevice findTopParentLogicalDevice(LogicalDevice ld) {
		LogicalDevice parentLd = null;
		if(ld != null) {
			LogicalDeviceLogicalDeviceRel ldLdRel = ld.getParentLogicalDevice();
			if(ldLdRel!=null) {
				parentLd = ldLdRel.getParentLogicalDevice();
				LogicalDevice ldp = findTopParentLogicalDevice(parentLd);	
				if(ldp!=null)
					parentLd = ldp;
			}
		}
		return parentLd;
		
	}
}
