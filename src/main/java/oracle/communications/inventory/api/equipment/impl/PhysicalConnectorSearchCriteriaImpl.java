package oracle.communications.inventory.api.equipment.impl;

import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.PhysicalConnectorSpecification;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.equipment.PhysicalConnectorSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * A class providing details for limiting searching of physical connector.
 * 
 *  Search criteria: <br>
 * pdId: physical device id;<br>
 * pdName: physical devices name that include the physical connector;<br> 
 * equipmentId: parent equipment id; <br>
 * equipmentName: parent equipments name that include the physical connector;<br>
 * startDate: physical connectors start date;<br> 
 * endDate: physical connectors end date;<br>
 * placeId: place id;<br> 
 * placeName: place name;<br> 
 * physicalAddress: physical address;<br> 
 * physicalLocation: physical location;<br>
 * physicalDeviceSpecification: the physical specification of physical device;<br> 
 * physicalConnectorSpecification: physical connectors physical specification;<br>
 * equipmentSpecification: parent equipment physical specifications;<br>
 * reservation start date: reservation start date;<br> 
 * reservation end date: reservation end date;<br>
 * reservation halt date;<br>
 * reservation category name: reservation category name;<br> 
 * organization involvement;<br> 
 * organization involvement role;<br>
 * x: the x value of the geographic place. used together with the y value;<br>
 * y: the y value of the geographic place. used together with the x value;<br>
 * label: place label;<br> 
 * category: place type category: e.g.Location, Address, Premise; <br>
 * description: place description;<br> 
 * refType: place reference type: e.g.City, State, Country;<br>
 * place range from name: the place range start number;<br> 
 * place range to name: the place range end name;<br>
 * place range quantity;<br> 
 * place range increment: the place range increment value;<br>
 * Place ProviderId: the place provider id;<br> 
 * Place Provider Name: the place provider name;<br>
 * place specification: place specification.
 */

/**
 * 
 * For writing ourselves a search criteria object to suit our API needs
 */
public class PhysicalConnectorSearchCriteriaImpl extends EquipmentBaseSearchCriteriaImpl implements PhysicalConnectorSearchCriteria{
	/**
	 * Specifications are plain fields. Device and equipment ids and names are named criteria items
	 * stored under the keys below.
	 */
	private PhysicalConnectorSpecification physicalConnectorSpecification;
	private static final String PH_DEVICE_ID = "pdId";
	private static final String PH_DEVICE_NAME = "pdName";
	private PhysicalDeviceSpecification physicalDeviceSpecification;
	private static final String EQUIPMENT_ID = "equipmentId";
	private static final String EQUIPMENT_NAME = "equipmentName";
	private EquipmentSpecification equipmentSpecification;

	
	/**
	 * All criteria start unset; each is added only through its setter.
	 */
	public PhysicalConnectorSearchCriteriaImpl(){
	}

	@Override
	public CriteriaItem getPhysicalDeviceId(){
		return getCriteriaItem(PH_DEVICE_ID);
	}
	
	@Override
	public CriteriaItem getPhysicalDeviceName(){
		return getCriteriaItem(PH_DEVICE_NAME);
	}
	
	@Override
	public PhysicalDeviceSpecification getPhysicalDeviceSpecification(){
		return physicalDeviceSpecification;
	}
	
	@Override
	public void setPhysicalDeviceId(CriteriaItem criteriaItem){
		if (criteriaItem == null)throw new IllegalArgumentException();
		criteriaItem.setName(PH_DEVICE_ID);
		setCriteriaItem(criteriaItem);
	}
	
	@Override
	public void setPhysicalDeviceName(CriteriaItem criteriaItem){
		if (criteriaItem == null)throw new IllegalArgumentException();
		criteriaItem.setName(PH_DEVICE_NAME);
		setCriteriaItem(criteriaItem);
	}
	
	@Override
	public void setPhysicalDeviceSpecificaiton(PhysicalDeviceSpecification physDeviceSpec){
		this.physicalDeviceSpecification = physDeviceSpec;
	}
	
	@Override
	public PhysicalConnectorSpecification getPhysicalConnectorSpecification() {
		return physicalConnectorSpecification;
	}
	
	@Override
	public void setPhysicalConnectorSpecification(PhysicalConnectorSpecification physicalConnectorSpecification) {
		this.physicalConnectorSpecification = physicalConnectorSpecification;
	}
	
	@Override
	public CriteriaItem getEquipmentId(){
		return getCriteriaItem(EQUIPMENT_ID);
	}
	
	@Override
	public void setEquipmentId(CriteriaItem criteriaItem){
		if (criteriaItem == null)throw new IllegalArgumentException();
		criteriaItem.setName(EQUIPMENT_ID);
		setCriteriaItem(criteriaItem);
	}
	
	@Override
	public CriteriaItem getEquipmentName(){
		return getCriteriaItem(EQUIPMENT_NAME);
	}
	
	@Override
	public void setEquipmentName(CriteriaItem criteriaItem){
		if (criteriaItem == null)throw new IllegalArgumentException();
		criteriaItem.setName(EQUIPMENT_NAME);
		setCriteriaItem(criteriaItem);
	}
	
	@Override
	public EquipmentSpecification getEquipmentSpecification(){
		return equipmentSpecification;
	}
	
	@Override
	public void setEquipmentSpecification(EquipmentSpecification equipmentSpecification){
		this.equipmentSpecification = equipmentSpecification;
	}
}
