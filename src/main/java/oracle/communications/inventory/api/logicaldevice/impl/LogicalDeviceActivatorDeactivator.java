/*
 * Activates or deactivates batches of logical devices by attaching them, running layered
 * validations and then handing the device set to the base class processing. Validation errors are
 * collected in the shared FeedbackProviderImpl state rather than thrown, so every stage checks
 * hasErrors and returns early with the list as it stands. Activation narrows the input to its
 * topmost devices and adds descendants only when processing. Deactivation adds descendants during
 * validation, so the consumer and reference checks cover the whole subtree. The complete methods
 * rerun the same validation for one device outside the current business interaction.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;

/**
 * LogicalDeviceActivator implementation
 * 
 * 
 */
public class LogicalDeviceActivatorDeactivator extends LogicalDeviceBase {

	/**
	 * Returns null when the input is null or empty: the list stays null, validation logs a
	 * list-is-null error and the early return hands it back. Otherwise the returned list is the
	 * validated, narrowed set, not the caller's collection.
	 */
	public List<LogicalDevice> activateLogicalDevices(Collection<LogicalDevice> logicalDevices) throws ValidationException {

		List<LogicalDevice> ldList = null;
		if (!Utils.isEmpty(logicalDevices)) {
			ldList = new ArrayList<LogicalDevice>(attach(logicalDevices));
		}

		ldList = validateActivateLogicalDevices(ldList);
		if (FeedbackProviderImpl.hasErrors()) {
			return ldList;
		}

		processActivateLogicalDevices(ldList);
		return ldList;
	}

	/**
	 * The list passed to processDeactivate and returned is the one from validation, which already
	 * includes every descendant found by getLogicalDevicesDown.
	 */
	public List<LogicalDevice> deactivateLogicalDevices(Collection<LogicalDevice> logicalDevices) throws ValidationException {

		List<LogicalDevice> ldList = null;
		if (!Utils.isEmpty(logicalDevices)) {
			ldList = new ArrayList<LogicalDevice>(attach(logicalDevices));
		}

		ldList = validateDeactivateLogicalDevices(ldList);
		if (FeedbackProviderImpl.hasErrors()) {
			return ldList;
		}

		super.processDeactivate(ldList);

		return ldList;
	}

	private List<LogicalDevice> validateActivateLogicalDevices(List<LogicalDevice> ldList) throws ValidationException {

		// basic set-based validations
		ldList = validateLogicalDevices(ldList, ResourceAction.ACTIVATE);
		if (FeedbackProviderImpl.hasErrors()) {
			return ldList;
		}
		super.validateActivate(ldList);
		if (FeedbackProviderImpl.hasErrors()) {
			return ldList;
		}

		// check if all Logical Device's grouping parents are activated
		for (LogicalDevice ld : ldList) {
			// check if parent ld is activated
			if (ld.getParentLogicalDevice() != null) {
				// The device checked is the one two steps up the getParentLogicalDevice chain, and
				// only when the first step is non-null. An inactive one yields an
				// equipment.activateProhibited error naming both devices, and the loop goes on so
				// all such devices are reported.
				LogicalDevice parentLd = ld.getParentLogicalDevice().getParentLogicalDevice();
				if (!super.isActivated(parentLd)) {
					log.validationError("equipment.activateProhibited", new Object[] { ld.getDisplayInfo(), parentLd.getDisplayInfo() });
				}
			}
		}

		return ldList;
	}

	private List<LogicalDevice> validateDeactivateLogicalDevices(List<LogicalDevice> ldList) throws ValidationException {

		// basic set-based validations
		ldList = validateLogicalDevices(ldList, ResourceAction.DEACTIVATE);
		if (FeedbackProviderImpl.hasErrors()) {
			return ldList;
		}
		super.validateDeactivate(ldList, false);
		if (FeedbackProviderImpl.hasErrors()) {
			return ldList;
		}

		// collect all child/grandchildren/... logical devices
		List<LogicalDevice> allLdList = new ArrayList<LogicalDevice>();
		// Each selected device is followed by its descendants, so a child is checked for active
		// consumers and references here even though the caller did not pass it.
		for (LogicalDevice ld : ldList) {
			allLdList.add(ld);
			List<LogicalDevice> childLdList = getLogicalDeviceManager().getLogicalDevicesDown(ld);
			if (!Utils.isEmpty(childLdList)) {
				allLdList.addAll(childLdList);
			}
		}

		// Both checks log errors rather than stop, so one call reports problems for the whole
		// subtree.
		for (LogicalDevice ld : allLdList) {
			validateHasActiveConsumers(ld, false);
			validateHasActiveReference(ld, false);
		}

		// Returning the expanded list matters, because deactivateLogicalDevices processes exactly
		// this list.
		return allLdList;
	}

	private void processActivateLogicalDevices(List<LogicalDevice> ldList) throws ValidationException {

		// collect all child/grandchildren/... logical devices
		List<LogicalDevice> allLdList = new ArrayList<LogicalDevice>();
		// Expansion comes after validation because removeChildLogicalDevices dropped children
		// whose ancestor was also passed; their subtree is restored here from that ancestor.
		for (LogicalDevice ld : ldList) {
			allLdList.add(ld);
			Collection<LogicalDevice> ldChildList = getLogicalDeviceManager().getLogicalDevicesDown(ld);
			if (!Utils.isEmpty(ldChildList)) {
				allLdList.addAll(ldChildList);
			}
		}

		super.processActivate(allLdList);
	}

	private List<LogicalDevice> validateLogicalDevices(List<LogicalDevice> ldList, ResourceAction action) throws ValidationException {

		// basic set-based validations
		if (Utils.isEmpty(ldList)) {
			log.validationError("logicalDevice.logicalDeviceListIsNull", new Object[0]);
			return ldList;
		}

		// The existence check runs for every device before errors are tested, so duplicate and
		// missing-device errors are reported together.
		validateDuplicateIds(ldList, "equipment.idDuplicated", "physical device");

		for (LogicalDevice ld : ldList) {
			LogicalBaseUtils.validateLogicalDeviceExists(ld);
		}

		if (FeedbackProviderImpl.hasErrors()) {
			return ldList;
		}

		return removeChildLogicalDevices(ldList);
	}

	private List<LogicalDevice> removeChildLogicalDevices(List<LogicalDevice> ldList) throws ValidationException {

		// A single device cannot be subsumed by another, and returning early also skips the
		// getLogicalDevicesUp lookup.
		if (ldList.size() == 1) {
			return ldList;
		}

		Set<LogicalDevice> ldSet = new HashSet<LogicalDevice>();
		ldSet.addAll(ldList);

		// A device is dropped when any device returned by getLogicalDevicesUp for it is still in
		// the set. For input [A, B] where B's up-list contains A, B is removed and the result is
		// [A]. The result is built from a HashSet, so input order is not kept.
		for (LogicalDevice ld : ldList) {
			List<LogicalDevice> upLdList = getLogicalDeviceManager().getLogicalDevicesUp(ld);
			if (upLdList.isEmpty()) {
				continue;
			}

			for (LogicalDevice upLd : upLdList) {
				if (ldSet.contains(upLd)) {
					ldSet.remove(ld);
					break;
				}
			}
		} // end loop

		return new ArrayList<LogicalDevice>(ldSet);
	}

	public void completeActivate(LogicalDevice ld) throws ValidationException {
		if (!processCompleteValidation(ld)) {
			return;
		}

		// validate outside the current business interaction context, then restore it
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		// Validation runs with a null context and the saved interaction is restored afterwards.
		// The validation result is not used, so findings surface only through the feedback log.
		getBusinessInteractionManager().switchContext((String) null, null);

		List<LogicalDevice> ldList = new ArrayList<LogicalDevice>(1);
		ldList.add(ld);
		validateActivateLogicalDevices(ldList);
		getBusinessInteractionManager().switchContext(bi, null);
	}

	public void completeDeactivate(LogicalDevice ld) throws ValidationException {

		if (!processCompleteValidation(ld)) {
			return;
		}

		// validate outside the current business interaction context, then restore it
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		// Mirrors completeActivate, running the deactivation validation, including the descendant
		// checks, outside the current interaction before restoring it.
		getBusinessInteractionManager().switchContext((String) null, null);

		List<LogicalDevice> ldList = new ArrayList<LogicalDevice>(1);
		ldList.add(ld);
		validateDeactivateLogicalDevices(ldList);
		getBusinessInteractionManager().switchContext(bi, null);
	}

}
