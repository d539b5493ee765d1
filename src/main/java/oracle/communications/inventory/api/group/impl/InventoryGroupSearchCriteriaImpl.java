/*
 * Collects the inputs for an inventory group search. Most filters are criteria items kept in the
 * inherited item store: each setter rejects null, overwrites the item's name with a fixed key and
 * stores it, and the matching getter reads back by that same key. The specification array, group
 * types and additional criteria are plain fields that their setters assign directly, with no
 * checks.
 */
package oracle.communications.inventory.api.group.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.InventoryGroupType;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.group.InventoryGroupSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * The implementation of {@link InventoryGroupSearchCriteria}
 */

public class InventoryGroupSearchCriteriaImpl extends InventorySearchCriteriaImpl
                                          implements InventoryGroupSearchCriteria, Serializable
{
	/**
	 * Declared because the class is Serializable; keeping it fixed lets instances written earlier
	 * still be read after compatible changes.
	 */
	private static final long serialVersionUID = 1L;
	/**
	 * Store keys, one for each item filter, and each getter reads the key its own setter wrote;
	 * for example, an item passed to setDescription is renamed "description" and is read back by
	 * getDescription.
	 */
	private static final String NAME = "name";
    private static final String DESCRIPTION = "description";
    private static final String STARTDATE = "startDate";
    private static final String ENDDATE = "endDate";
    private static final String RESOURCES = "resources";
    private static final String SERVICES = "services";
    private static final String SPEC = "spec";
    private static final String GROUPENABLED = "groupenabled";
    private static final String CHILDINVGRP = "childinvgrp";
    private static final String PARENTINVGRP = "parentinvgrp";

    /**
     * Held by reference, so later changes to the caller's array show up here; null is accepted and
     * returned as it is.
     */
    private InventoryGroupSpecification[] inventoryGroupSpecs;
    /**
     * Starts as an empty list, so getAdditionalCriteria returns an empty list rather than null
     * until the setter replaces it; these items are not given a key or put in the item store.
     */
    private List<CriteriaItem> criteriaItems = new ArrayList<CriteriaItem>();
    /**
     * Unlike the additional criteria, this starts as null and stays null until
     * setInventoryGroupType is called, so readers must allow for null.
     */
    private List<InventoryGroupType> inventoryGroupTypes;

   
    @Override
    public CriteriaItem getName()
    {
        return getCriteriaItem(NAME);
    }

    @Override
    public void setName(CriteriaItem criteriaItem)
    {
        // A null item fails with IllegalArgumentException before anything is stored; every item
        // setter in this class checks the same way.
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getDescription()
    {
        return getCriteriaItem(DESCRIPTION);
    }

    @Override
    public void setDescription(CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(DESCRIPTION);
        setCriteriaItem(criteriaItem);
    }
    
    @Override
    public CriteriaItem getSpec()
    {
        return getCriteriaItem(SPEC);
    }

    @Override
    public void setSpec(CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(SPEC);
        setCriteriaItem(criteriaItem);
    }

    
    @Override
    public CriteriaItem getStartDate()
    {
        return getCriteriaItem(STARTDATE);
    }

    @Override
    public void setStartDate(CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(STARTDATE);
        setCriteriaItem(criteriaItem);
    }
    
    
    @Override
    public CriteriaItem getEndDate()
    {
        return getCriteriaItem(ENDDATE);
    }

    @Override
    public void setEndDate(CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(ENDDATE);
        setCriteriaItem(criteriaItem);
    }
    
    @Override
    public CriteriaItem getResources()
    {
        return getCriteriaItem(RESOURCES);
    }

    @Override
    public void setResources(CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(RESOURCES);
        setCriteriaItem(criteriaItem);
    }
    
    @Override
    public CriteriaItem getServices()
    {
        return getCriteriaItem(SERVICES);
    }

    @Override
    public void setServices(CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(SERVICES);
        setCriteriaItem(criteriaItem);
    }
    
    @Override
    public InventoryGroupSpecification[] getInventoryGroupSpecs()
    {
        return inventoryGroupSpecs;
    }

    @Override
    public void setInventoryGroupSpecs(InventoryGroupSpecification[] inventoryGroupSpecs)
    {
        this.inventoryGroupSpecs = inventoryGroupSpecs;
    }

    @Override
    public CriteriaItem getGroupEnabled()
    {
        return getCriteriaItem(GROUPENABLED);
    }

    @Override
    public void setGroupEnabled(CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(GROUPENABLED);
        setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getChildInventoryGroup()
    {
        return getCriteriaItem(CHILDINVGRP);
    }

    @Override
    public void setChildInventoryGroup(CriteriaItem childInvGrp)
    {
        if (childInvGrp == null)
        {
            throw new IllegalArgumentException();
        }
        childInvGrp.setName(CHILDINVGRP);
        setCriteriaItem(childInvGrp);
    }

    @Override
    public CriteriaItem getParentInventoryGroup()
    {
        return getCriteriaItem(PARENTINVGRP);
    }

    @Override
    public void setParentInventoryGroup(CriteriaItem parentInvGrp)
    {
        if (parentInvGrp == null)
        {
            throw new IllegalArgumentException();
        }
        parentInvGrp.setName(PARENTINVGRP);
        setCriteriaItem(parentInvGrp);
    }
    
    /**
     * Returns the list given to the setter, not a copy, so changes made through it affect this
     * criteria.
     */
    @Override
    public List<InventoryGroupType> getInventoryGroupType()
    {
      return inventoryGroupTypes;
    }

    @Override
    public void setInventoryGroupType(List<InventoryGroupType> inventoryGroupTypes)
    {
      this.inventoryGroupTypes = inventoryGroupTypes;
    }
    
    @Override
    public void setAdditionalCriteria(List<CriteriaItem> criteriaItems){
      // Replaces the whole list; passing null makes getAdditionalCriteria return null afterwards.
      this.criteriaItems = criteriaItems;
    }
    
    @Override
    public List<CriteriaItem> getAdditionalCriteria(){
      return this.criteriaItems;
    }

}
