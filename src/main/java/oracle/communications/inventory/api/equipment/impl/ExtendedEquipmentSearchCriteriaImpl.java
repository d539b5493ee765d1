/*
 * Extends the equipment search criteria with nested physical device, related place and logical
 * device criteria. Each setter stores the nested criteria. When that criteria reports itself
 * dirty, the setter marks this criteria dirty too, so a caller that checks only the outer object
 * sees filters set on the nested one.
 */
package oracle.communications.inventory.api.equipment.impl;

import oracle.communications.inventory.api.equipment.ExtendedEquipmentSearchCriteria;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;

public class ExtendedEquipmentSearchCriteriaImpl extends EquipmentSearchCriteriaImpl implements ExtendedEquipmentSearchCriteria {

	private PhysicalDeviceSearchCriteria physicalDeviceSearchCriteria;
	private RelPlaceSearchCriteria relPlaceSearchCriteria;
	private LogicalDeviceSearchCriteria logicalDeviceSearchCriteria;
	
	public ExtendedEquipmentSearchCriteriaImpl() {
		super();
	}

	@Override
	public PhysicalDeviceSearchCriteria getPhysicalDeviceSearchCriteria() {
		return physicalDeviceSearchCriteria;
	}

	@Override
	public void setPhysicalDeviceSearchCriteria(PhysicalDeviceSearchCriteria physicalDeviceSearchCriteria) {
		this.physicalDeviceSearchCriteria = physicalDeviceSearchCriteria;
		// A clean nested criteria leaves the dirty state unchanged rather than clearing it. A null
		// argument is stored first and then throws NullPointerException at the isDirty call; the
		// same holds for the other two setters.
		if(physicalDeviceSearchCriteria.isDirty()){
			makeDirty();
		}
	}

	@Override
	public RelPlaceSearchCriteria getRelPlaceSearchCriteria() {
		return relPlaceSearchCriteria;
	}

	@Override
	public void setRelPlaceSearchCriteria(RelPlaceSearchCriteria relPlaceSearchCriteria) {
		this.relPlaceSearchCriteria = relPlaceSearchCriteria;
		if(relPlaceSearchCriteria.isDirty()){
			makeDirty();
		}
	}

	@Override
	public LogicalDeviceSearchCriteria getLogicalDeviceSearchCriteria() {
		return logicalDeviceSearchCriteria;
	}

	@Override
	public void setLogicalDeviceSearchCriteria(LogicalDeviceSearchCriteria logicalDeviceSearchCriteria) {
		this.logicalDeviceSearchCriteria = logicalDeviceSearchCriteria;
		if(logicalDeviceSearchCriteria.isDirty()){
			makeDirty();
		}
	}


}
