/*
 * Holds search filters for equipment items. Vendor, model number, part number, equipment category,
 * start range, quantity and end range are each kept as a named CriteriaItem in the inherited
 * criteria-item store. Each of their setters renames the passed item to a fixed key and stores it,
 * and the matching getter reads it back with the same key. Specifications, the role spec, the
 * unheld and holder flags, the parent holder spec and the increment value are plain fields that
 * are stored without checks. The setters can be called in any order.
 */
package oracle.communications.inventory.api.equipment.impl;

import oracle.communications.inventory.api.entity.EquipmentSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.equipment.EquipmentSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * A base class for criteria specifying Physical Device, Connector,Card or Port.
 */
public class EquipmentSearchCriteriaImpl extends EquipmentBaseSearchCriteriaImpl implements EquipmentSearchCriteria{

	/**
	 * Array form of the specification filter, set through the varargs setter; it is kept separate
	 * from the single equipmentSpecification and is not merged with it.
	 */
	private EquipmentSpecification[] equipSpecs;
	private EquipmentSpecification equipmentSpecification;

	private static final String VENDOR = "vendor";

	private static final String MODEL_NUMBER = "modelnumber";

	private static final String PART_NUMBER = "partnumber";

	/**
	 * Role specification filter, kept as a field rather than in the named criteria-item store, so
	 * its name is not rewritten when it is set.
	 */
	CriteriaItem roleSpec;

	private static final String EQUIPMENT_TYPE="equipmentCategory";

	boolean unHeld;
	
	boolean holderEnabled;

	Specification parentHolderSpec;
	
	private static final String START_RANGE = "start_range";
	
	private static final String QUANTITY = "quantity";
	
	private static final String END_RANGE = "end_range";

	/**
	 * Starts at 0 when never set, and is stored without a range check, so a negative value is kept
	 * as given.
	 */
	private int incrementValue = 0;

	/**
	 * 
	 * For writing ourselves a search criteria object to suit our API needs
	 */
	public EquipmentSearchCriteriaImpl() {
	}

	@Override
	public CriteriaItem getEquipmentType(){
		return getCriteriaItem(EQUIPMENT_TYPE);
	}

	@Override
	public void setEquipmentType(CriteriaItem criteriaItem){
		// A null item is refused with IllegalArgumentException before anything is stored. A
		// non-null item has any name it already carried overwritten with the key, and the same
		// rule holds for each CriteriaItem setter in this class.
		if (criteriaItem == null)throw new IllegalArgumentException();
		criteriaItem.setName(EQUIPMENT_TYPE);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public void setEquipmentSpecification(EquipmentSpecification equipmentSpecification) {
		this.equipmentSpecification = equipmentSpecification;

	}

	@Override
	public EquipmentSpecification getEquipmentSpecification() {
		return equipmentSpecification;
	}

	@Override
	public EquipmentSpecification[] getEquipmentSpecs() {
		return equipSpecs;
	}

	@Override
	public void setEquipmentSpecs(EquipmentSpecification... equipSpecs) {
		// The array is stored as passed; calling with no arguments stores an empty array, not
		// null.
		this.equipSpecs = equipSpecs;
	}

	@Override
	public CriteriaItem getVendor() {
		return getCriteriaItem(VENDOR);
	}

	@Override
	public void setVendor(CriteriaItem criteriaItem) {
		if (criteriaItem == null)throw new IllegalArgumentException();
		criteriaItem.setName(VENDOR);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getModelNumber() {
		return getCriteriaItem(MODEL_NUMBER);
	}

	@Override
	public void setModelNumber(CriteriaItem criteriaItem) {
		if (criteriaItem == null)throw new IllegalArgumentException();
		criteriaItem.setName(MODEL_NUMBER);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getPartNumber() {
		return getCriteriaItem(PART_NUMBER);
	}

	@Override
	public void setPartNumber(CriteriaItem criteriaItem) {
		if (criteriaItem == null)throw new IllegalArgumentException();
		criteriaItem.setName(PART_NUMBER);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getRoleSpec(){
		return roleSpec;
	}

	@Override
	public void setRoleSpec(CriteriaItem roleSpec){
		this.roleSpec = roleSpec;
	}

	@Override
	public boolean getUnHeld() {
		return unHeld;
	}

	@Override
	public void setUnHeld(boolean unHeld) {
		this.unHeld = unHeld;
	}
	
	@Override
	public CriteriaItem getStartRange() {
		return getCriteriaItem(START_RANGE);
	}

	@Override
	public void setStartRange(CriteriaItem criteriaItem) {
		// Start range, quantity and end range are stored as three independent items, and nothing
		// here checks that they agree: start 10, quantity 5 and end 20 are all kept as given.
		if (criteriaItem == null)throw new IllegalArgumentException();
		criteriaItem.setName(START_RANGE);
		setCriteriaItem(criteriaItem);
		
	}

	@Override
	public CriteriaItem getQuantity() {
		return getCriteriaItem(QUANTITY);
	}

	@Override
	public void setQuantity(CriteriaItem criteriaItem) {
		if (criteriaItem == null)throw new IllegalArgumentException();
		criteriaItem.setName(QUANTITY);
		setCriteriaItem(criteriaItem);
		
	}

	@Override
	public CriteriaItem getEndRange() {
		return getCriteriaItem(END_RANGE);
	}

	@Override
	public void setEndRange(CriteriaItem criteriaItem) {
		if (criteriaItem == null)throw new IllegalArgumentException();
			criteriaItem.setName(END_RANGE);
			setCriteriaItem(criteriaItem);
		
	}
	/**
	 * @return the incrementValue
	 */
	@Override
	public int getIncrementValue() {
		return incrementValue;
	}

	/**
	 * @param incrementValue the incrementValue to set
	 */
	@Override
	public void setIncrementValue(int incrementValue) {
		this.incrementValue = incrementValue;
	}

	@Override
	public void setHolderEnabled(boolean holderEnabled){
		this.holderEnabled = holderEnabled;
	}
	
	@Override
	public boolean getHolderEnabled(){
		return this.holderEnabled;
	}
	
	@Override
	public void setParentHolderSpec(Specification parentHolderSpec){
		this.parentHolderSpec = parentHolderSpec;
	}
	
	@Override
	public Specification getParentHolderSpec(){
		return this.parentHolderSpec;
	}

}
