/*
 * Static validation helpers for logical devices. One checks that a device reference is usable,
 * reporting the first problem found. The other checks that a parent device and a child device or
 * account have a specification relationship when relationships of the matching type exist.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.specification.impl.SpecificationWorker;
import oracle.communications.inventory.api.util.Utils;

public class LogicalBaseUtils {

	private static final Log log = LogFactory.getLog(DeviceUtils.class);
	
	/**
	 * Checks run in order: null, deleted, transient, empty id. Only the first failure is reported,
	 * and false is returned.
	 */
	public static boolean validateLogicalDeviceExists(LogicalDevice device) throws ValidationException {
		//error on null
		if (device == null) {
			log.validationError("logicalDevice.isNull", new Object[] { "Logical Device" });
			return false;
		}

		//error on deleted
		if (device.isDeleted()) {
			log.validationException("resource.deleted", new DeletedObjectException(), new Object[] { "Logical Device" });
			return false;
		}
		
		//error on transient
		if (device.isTransient()) {
			log.validationException("resource.transient", new TransientObjectException(),
					new Object[] { "Logical Device", device.getId() });
			return false;
		}
		
		//error on id null/empty
		if (Utils.isEmpty(device.getId())) {
			log.validationError("logicalDevice.idRequired", new Object[] { "Logical Device" });
			return false;
		}
		return true;
	}
	
	public static void validateAddChildtoLDRelatedSpec(LogicalDevice parent, RootEntity child) throws ValidationException {
		
		// Null parent or child ends the check without an error, as do children of other types and
		// either side lacking a specification.
		if ( parent == null || child == null ) {
			return;
		} else if ( child instanceof LogicalDevice || child instanceof LogicalDeviceAccount) {

			if (parent.getSpecification() != null && child.getSpecification() != null) {
				SpecificationWorker specWorker = new SpecificationWorker();				

				// The type-matching check runs only when some specification relationship exists
				// between the two entities.
				boolean relatedSpecsExist = specWorker.doAnySpecRelsExistForEntities(parent, child);
				boolean relatedSpecsOfType = false;
				if (relatedSpecsExist) {
					relatedSpecsOfType = specWorker.doSpecificationRelExistForEntitiesMatchingType(parent, child);
				}
				
				SpecificationRel relMatchFound = specWorker.findSpecificationRelForEntities(parent, child);

				// An error is raised only when relationships of the matching type exist but none
				// links these two specifications. With no typed relationships, any pairing passes.
				if (relatedSpecsOfType && relMatchFound == null) {
					// -- A specification relationship was not found for the two entities
					if ( child instanceof LogicalDevice ) {
						// The message arguments differ by child type: devices list the parent
						// first, while accounts list the child first.
						log.validationError("logicalDevice.logicalDeviceSpecNotRelatedError", new Object[] { parent.getDisplayInfo(), parent.getSpecification().getName(), child.getSpecification().getName(), child.getDisplayInfo() });
					} else if ( child instanceof LogicalDeviceAccount) {
						log.validationError("logicalDeviceAccount.logicalDeviceSpecNotRelatedError", new Object[] { child.getDisplayInfo(), child.getSpecification().getName(), parent.getSpecification().getName(), parent.getDisplayInfo() });
					} else {
						log.validationError("logicaldevice.specNotRelated", new Object[] { child.getSpecification().getName(), parent.getSpecification().getName() });
					}
				}
			}
		}
	}
}
