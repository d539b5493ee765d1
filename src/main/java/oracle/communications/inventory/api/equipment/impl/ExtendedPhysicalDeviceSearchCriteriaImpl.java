/*
 * Adds nested logical device and related place criteria to the physical device search criteria;
 * the retriever in this package reads both when it is given this type. Each setter stores its
 * argument and marks this criteria dirty when the nested one is dirty.
 */
package oracle.communications.inventory.api.equipment.impl;

import oracle.communications.inventory.api.equipment.ExtendedPhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;

public class ExtendedPhysicalDeviceSearchCriteriaImpl extends
		PhysicalDeviceSearchCriteriaImpl implements
		ExtendedPhysicalDeviceSearchCriteria {
	private LogicalDeviceSearchCriteria logicalDeviceSearchCriteria;
	private RelPlaceSearchCriteria relPlaceSearchCriteria;
	/**
	 * Default constructor
	 */
	public ExtendedPhysicalDeviceSearchCriteriaImpl() {
		super();
	}
	@Override
	public LogicalDeviceSearchCriteria getLogicalDeviceSearchCriteria() {
		return logicalDeviceSearchCriteria;
	}

	@Override
	public void setLogicalDeviceSearchCriteria(LogicalDeviceSearchCriteria logicalDeviceSearchCriteria) {
		this.logicalDeviceSearchCriteria = logicalDeviceSearchCriteria;
		// Dirtiness is checked once, when the setter runs. A null argument is stored first and
		// then throws NullPointerException here.
		if(logicalDeviceSearchCriteria.isDirty()){
			makeDirty();
		}

	}

	@Override
	public void setRelPlaceSearchCriteria(RelPlaceSearchCriteria relPlaceSearchCriteria) {
		this.relPlaceSearchCriteria = relPlaceSearchCriteria;
		if(relPlaceSearchCriteria.isDirty()){
			makeDirty();
		}		
	}	

	@Override
	public RelPlaceSearchCriteria getRelPlaceSearchCriteria() {
		return relPlaceSearchCriteria;
	}


}
