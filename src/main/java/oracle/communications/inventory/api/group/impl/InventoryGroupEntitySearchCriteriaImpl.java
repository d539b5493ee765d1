/*
 * Holds the inputs for finding entities in an inventory group. Three filters are criteria items
 * kept in the inherited item store under fixed keys, and each getter reads back the key its setter
 * wrote. The target group, entity class and result collection are plain fields.
 */
package oracle.communications.inventory.api.group.impl;

import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.group.InventoryGroupEntitySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class InventoryGroupEntitySearchCriteriaImpl extends InventorySearchCriteriaImpl implements
		InventoryGroupEntitySearchCriteria {

	/**
	 * The keys under which the name, id and specification name items are stored; each setter
	 * overwrites the item's own name with one of these, so any name the caller gave is lost.
	 */
	private static final String NAME = "participatingEntityName";
	private static final String ID = "participatingEntityId";
	private static final String SPEC = "participatingEntitySpecName";
	private InventoryGroup inventoryGroup;
	private Class<? extends GroupEnabled> entityClass;
	/**
	 * Starts as an empty HashSet, so getEntities returns an empty collection rather than null
	 * until setEntities replaces it; setEntities keeps the caller's collection as given and
	 * accepts null.
	 */
	private Collection<GroupEnabled> entities = new HashSet<GroupEnabled>();


	@Override
	public CriteriaItem getName() {
		return getCriteriaItem(NAME);
	 }

	 @Override
	 public void setName(CriteriaItem criteriaItem) {
		// A null item fails with IllegalArgumentException before any key is set on it; setId and
		// setSpecificationName check the same way.
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
	 	}
		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);
	 }

	@Override
	public CriteriaItem getId() {
		return getCriteriaItem(ID);
	 }

	 @Override
	 public void setId(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
	 	}
		criteriaItem.setName(ID);
		setCriteriaItem(criteriaItem);
	 }

	 @Override
	 public CriteriaItem getSpecificationName() {
		return getCriteriaItem(SPEC);
	 }
	 
	 @Override
	 public void setSpecificationName(CriteriaItem criteriaItem) {
		 	if (criteriaItem == null) {
				throw new IllegalArgumentException();
		 	}
			criteriaItem.setName(SPEC);
			setCriteriaItem(criteriaItem);
      }


	@Override
	public Collection<GroupEnabled> getEntities() {
		return entities;
	}


	@Override
	public void setEntities(Collection<GroupEnabled> entities) {
		this.entities = entities;
		
	}
	
	 @Override
	 public InventoryGroup getInventoryGroup() {
		 return inventoryGroup;
	 }
	 
	 @Override
	 public void setInventoryGroup(InventoryGroup inventoryGroup) {
		 this.inventoryGroup = inventoryGroup;
	 }

	 @Override
	 public Class<? extends GroupEnabled> getEntityClass() {
		 return entityClass;
	 }
	 
	 @Override
	 public void setEntityClass(Class<? extends GroupEnabled> entityClass) {
		 this.entityClass = entityClass;
	 }
}
