package oracle.communications.inventory.api.inventory.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.inventory.InventoryBaseManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.ObjectId;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Count maps used here are keyed by the string oid of a child configuration specification, so
 * counts of existing items, counts of input items and relationship limits can be compared per
 * specification.
 */
public class InventoryBaseManagerImpl extends BaseInvManager implements InventoryBaseManager{

    protected static Log log = LogFactory.getLog(InventoryBaseManager.class);

    public <E extends InventoryConfigurationItem> E makeInventoryConfigurationItem(Class<E> inventoryConfigurationItemClass) throws ValidationException
    {
        return makeEntity(inventoryConfigurationItemClass);
    }


/**
 * Finds and returns a HashMap of the current counts of the components for a specified parent configuration item.
 * @param aConfigurationItem The parent configuration item (either service, logical device or component) whose current counts of child components are being searched.
 * @return HashMap The current counts of the components for the specified parent configuration item.
 * @throws ValidationException if input parameter is not valid.
 */
  public HashMap<String,Long> getChildConfigItemCurrentCounts(InventoryConfigurationItem aConfigurationItem)    throws ValidationException
  { 
      //the returnlist for current counts
      HashMap<String,Long> returnMap = new HashMap<String,Long>();

      // ensure valid param passed in
      if (aConfigurationItem == null)
      {
          // A null parent yields an empty map, so every specification reads as having no existing
          // children.
          return returnMap;
      }
      // get entity manager and type registry
      Finder finder = PersistenceHelper.makeFinder();
      try
      {
      TypeRegistry tr = PersistenceHelper.getTypeRegistry();

      // The query names the persistent interface type, not the runtime class, so the object's
      // class is first mapped to its interface.
      Class intf = tr.interfaceFor(aConfigurationItem.getClass());

      finder.addParameter("aParent", aConfigurationItem);
      // Only specifications with at least one existing child appear in the result, so callers
      // treat a missing key as a count of 0.
      String fltStr = "select o.configSpec,count(o.configSpec) from "+intf.getSimpleName()+" o where o.parentConfigItem = :aParent GROUP BY o.configSpec";
      Collection results = finder.findByJPQL(fltStr);
      Iterator itr = results.iterator();

      while (itr.hasNext())
      {
          // returns:[spec][count]
          Object[] data = (Object[])itr.next();
          InventoryConfigurationSpec key = (InventoryConfigurationSpec)data[0];
          Long count = (Long)data[1];
          // Callers look these counts up with getOid() strings, so this key must match that form.
          ObjectId oid = PersistenceHelper.makePersistenceManager().getPomsObjectId(key);  //key each count by the spec's object id
          returnMap.put(oid.toString(), count);
      }
      return returnMap;
      }
      finally
      {
          finder.close();
      }
   }

   /**
    * Finds and returns a HashMap of the minimum and maximum counts of the components for a specified parent configuration item.
    * @param aConfigurationItem The parent configuration item (either service, logical device or component) whose minimum and maximum counts of child components are being searched.
    * @return HashMap The minimum and maximum counts of the components for the specified parent configuration item.
    * @throws ValidationException if input parameter is not valid.
    */
   public HashMap<String,List<Object>> getChildConfigItemMinMaxCounts(InventoryConfigurationItem aConfigurationItem)    throws ValidationException
   {
       // Keyed by child spec oid, each value list holds:
       // [0] parent to child min
       // [1] parent to child max
       // [2] name of child spec
       // [3] the child spec object
       HashMap<String,List<Object>> counts = new HashMap<String,List<Object>>();

       // A null parent yields an empty map.
       if (aConfigurationItem != null)
       {
           // Limits come from the relationships on the parent's specification, not from existing
           // child items.
           Collection<SpecificationRel> relatedSpecs = aConfigurationItem.getConfigSpec().getRelatedSpecs();
           if(relatedSpecs != null)
           {
               Iterator<SpecificationRel> relSpecs = relatedSpecs.iterator();
               while(relSpecs.hasNext())
               {
                   SpecificationRel specRel = relSpecs.next();
                   if(specRel == null)
                   {
                       continue;
                   }

                   // Relationships with no child are skipped.
                   Specification spec = specRel.getChild();
                   if(spec!=null)
                   {
                       //only configuration specs are counted
                       if(spec instanceof InventoryConfigurationSpec)
                       {
                           InventoryConfigurationSpec relatedConfigSpec = (InventoryConfigurationSpec)spec;
                           //setup the return list
                           String key = relatedConfigSpec.getOid();
                           List<Object> configSpecData = new ArrayList<Object>();
                           configSpecData.add(new Integer(specRel.getParentsToChildMin()));
                           configSpecData.add(new Integer(specRel.getParentsToChildMax()));
                           configSpecData.add(relatedConfigSpec.getName());
                           configSpecData.add(relatedConfigSpec);
                           // If two relationships lead to the same child specification, the one
                           // iterated later replaces the earlier entry.
                           counts.put(key, configSpecData);
                       }
                   }
               }
           }
       }
       return counts;
   }

   /**
    * Finds and returns a HashMap of the counts of the input components for a specified parent configuration item.
    * @param aConfigurationItem The input configuration items (either service, logical device or component) whose input counts of a child components are being searched.
    * @return HashMap The input counts of the components for the specified parent configuration item.
    * @throws ValidationException if input parameter is not valid.
    */
   public HashMap<String,Integer> getChildConfigItemInputCounts(Collection<InventoryConfigurationItem> aConfigurationItem)    throws ValidationException
   {
       //the returnlist for input counts
       HashMap<String,Integer> returnMap = new HashMap<String,Integer>();

       // This tallies the items per specification. For example, three items of spec A and one of
       // spec B give {A: 3, B: 1}.
       for (InventoryConfigurationItem configurationItem : aConfigurationItem)
       {
           String configOid = configurationItem.getConfigSpec().getOid();
           if(returnMap.get(configOid) != null)
           {
               Integer value = returnMap.get(configOid);
               value += 1;
               returnMap.put(configOid, value);
           }
           else
           {
               returnMap.put(configOid, 1);
           }
       }
       return returnMap;
   }


   /**
    * Checks each of the input child configuration items against the minimum quantity of components constraint for the specified parent configuration element.
    * @param aParentConfigurationItem The parent configuration item to check specifications against.
    * @param aChildConfigurationItems The child configuration items (components) to check specifications for.
    * @throws ValidationException If the quantity of a child configuration item will fall below the minimum quantity of components constraint for the
    * specified parent configuration element.
    *
    */
    public void validateChildConfigItemMin(InventoryConfigurationItem aParentConfigurationItem, Collection<InventoryConfigurationItem> aChildConfigurationItems) throws ValidationException
    {
      // key is spec oid
      HashMap<String,Integer> inputCounts = getChildConfigItemInputCounts(aChildConfigurationItems);
      // get the current count and put it in the list
      HashMap<String,Long> existingCounts = getChildConfigItemCurrentCounts(aParentConfigurationItem);
      // key is spec oid
      HashMap<String,List<Object>> minMaxCounts = getChildConfigItemMinMaxCounts(aParentConfigurationItem);
      Set<String> keys = inputCounts.keySet();
      for (String spec : keys)
      {
          //a spec without min/max data is not related to the parent
          if (minMaxCounts.get(spec) == null)
          {
              // Each violation is logged, and checking continues with the next specification.
              log.error("logicaldevice.specNotRelated", spec, aParentConfigurationItem.getConfigSpec().getName());
              continue;
          }

          //get the current count and put it in the list
          int existingCount = (existingCounts.get(spec)==null)? 0 : existingCounts.get(spec).intValue();
          List<Object> configSpecData = minMaxCounts.get(spec);
          //get the min allowed
          Integer minQuantity = (Integer)configSpecData.get(0);
          // Input items are counted as removals. For example, with min 2, existing 3 and 2 input,
          // 3 - 2 = 1 < 2 is reported. A min of 0 or less is never checked.
          if (minQuantity.intValue() > 0 && (existingCount - inputCounts.get(spec).intValue()) < minQuantity.intValue())
          {
              String name = (String)configSpecData.get(2);
              //describe the spec
              InventoryConfigurationSpec configSpec = (InventoryConfigurationSpec)configSpecData.get(3);
              // The specification held in the limits map is refreshed before its config type is
              // read for the message.
              configSpec = refresh(configSpec);
              String blockType = MessageResource.getMessage(configSpec.getConfigType());
              log.error("service.configuration.minRequired", minQuantity, Integer.valueOf((existingCount - inputCounts.get(spec).intValue())), blockType, name);              
          }
      }
    }

    /**
     * Checks each of the input child configuration items against the maximum quantity of components constraint for the specified parent configuration element.
     * @param aParentConfigurationItem The parent configuration item to check specifications against.
     * @param aChildConfigurationItems The child configuration items (components) to check specifications for.
     * @throws ValidationException If the quantity of a child configuration item will exceed the maximum quantity of components constraint for the
     * specified parent configuration element.
     */
    public void validateChildConfigItemMax(InventoryConfigurationItem aParentConfigurationItem, Collection<InventoryConfigurationItem> aChildConfigurationItems) throws ValidationException
    {
      // key is spec oid
      HashMap<String,Integer> inputCounts = getChildConfigItemInputCounts(aChildConfigurationItems);
      // get the current count and put it in the list
      HashMap<String,Long> existingCounts = getChildConfigItemCurrentCounts(aParentConfigurationItem);
      // key is spec oid
      HashMap<String,List<Object>> minMaxCounts = getChildConfigItemMinMaxCounts(aParentConfigurationItem);
      
      String entityName = aParentConfigurationItem.getConfiguration().getConfigurable().getEntityType().getSimpleName();
      // Only the first character is lowercased, so "LogicalDevice" becomes "logicalDevice".
      String updatedEntityName = entityName.substring(0, 1).toLowerCase() + entityName.substring(1, entityName.length());

      Set<String> keys = inputCounts.keySet();
      for (String spec : keys)
      {
          // A parent whose spec instance type contains "FlowInterface" skips every max check.
          if (aParentConfigurationItem.getConfigSpec().getInstanceType().contains("FlowInterface")) {
              continue;
          }

          //a spec without min/max data is not related to the parent
          if (minMaxCounts.get(spec) == null)
          {
              log.error("logicaldevice.specNotRelated", spec, aParentConfigurationItem.getConfigSpec().getName());
              continue;
          }

          //get the current count and put it in the list
          int existingCount = (existingCounts.get(spec)==null)? 0 : existingCounts.get(spec).intValue();
          // Input items already stored under the parent (made before the check) are counted once.
          for (InventoryConfigurationItem child : aChildConfigurationItems) {
              if (spec.equals(child.getConfigSpec().getOid()) && aParentConfigurationItem.equals(child.getParentConfigItem()) && isPersistent(child)) {
                  existingCount--;
              }
          }
          List<Object> configSpecData = minMaxCounts.get(spec);
          //get the max  allowed
          
          Integer maxQuantity = (Integer)configSpecData.get(1);
          // Input items are counted as additions. For example, with max 4, existing 3 and 2 input,
          // 3 + 2 = 5 > 4 is reported.
          if ((inputCounts.get(spec).intValue()+existingCount) > maxQuantity.intValue())
          {
              String name = (String)configSpecData.get(2);
              InventoryConfigurationSpec configSpec = (InventoryConfigurationSpec)configSpecData.get(3);
              configSpec = refresh(configSpec);
              String blockType = MessageResource.getMessage(configSpec.getConfigType());
              log.error("configuration.entity.maxRequired", maxQuantity, Integer.valueOf(inputCounts.get(spec).intValue() + existingCount), blockType, name, updatedEntityName);                                          
          }
      }
    }

    /**
     * Checks whether adding one more child configuration item of a specific configuration specification would exceed the maximum quantity constraint for the specified parent configuration element.
     * @param aParentConfigurationItem The parent configuration item to check specifications against.
     * @param aInventoryConfigurationSpec  The child configuration spec/specification type to check for.
     * @return boolean the max exceeded status (true means is exceeded, false means no).
     * @throws ValidationException if input parameter is not valid.
    *
    */
    public boolean isChildConfigItemMaxExceeded(InventoryConfigurationItem aParentConfigurationItem, InventoryConfigurationSpec aInventoryConfigurationSpec) throws ValidationException
    {
        // The result starts as exceeded, and only a count within the max clears it.
        boolean maxExceeded = true;
        // get the current count and put it in the list
        HashMap<String,Long> existingCounts = getChildConfigItemCurrentCounts(aParentConfigurationItem);
        
        // key is spec oid
        HashMap<String,List<Object>> minMaxCounts = getChildConfigItemMinMaxCounts(aParentConfigurationItem);

        String key = aInventoryConfigurationSpec.getOid();
        //current count including the item to be added
        int existingCount = (existingCounts.get(key)==null)? 1 : existingCounts.get(key).intValue()+1;
        // The specification must be a child of a relationship on the parent's specification;
        // otherwise there is no limits entry to read.
        List<Object> configSpecData = minMaxCounts.get(key);
        //get the max  allowed
        Integer maxQuantity = (Integer)configSpecData.get(1);

        //check the max
        if (existingCount <= maxQuantity.intValue())
        {
            maxExceeded = false;
        }

        return maxExceeded;
    }

  /**
   * Processes a delete Service ConfigurationItem.
   * @param configItems The configItems to delete.
   * @throws ValidationException if input parameter is not valid.
   */
  protected void processDeleteServiceConfigurationItems(Collection<InventoryConfigurationItem> configItems) throws ValidationException
  {
    Iterator<InventoryConfigurationItem> iter = configItems.iterator();
    
    while (iter.hasNext())
    {
        InventoryConfigurationItem configItem = iter.next();
            //items already deleted are skipped
            if(!this.isDeleted(configItem))
            {
                this.deleteConfigurationItem(configItem);
            }
    }
  }

  /**
   * Processes a delete ConfigurationItem.
   * @param configItems The configItems to delete.
   * @throws ValidationException if input parameter is not valid.
   */
  protected void processDeleteConfigurationItems(Collection<InventoryConfigurationItem> configItems) throws ValidationException
  {
    Iterator<InventoryConfigurationItem> iter = configItems.iterator();

    while (iter.hasNext())
    {
        InventoryConfigurationItem configItem = iter.next();
            //items already deleted are skipped
            if(!this.isDeleted(configItem))
            {
                this.deleteConfigurationItem(configItem);
            }
    }
  }


  @Override
  public void updateConfigurationItem(Collection<InventoryConfigurationItem> aConfigurationItems)
     throws ValidationException
  {
    try
    {

      // Items are updated in order. A failure is logged, not rethrown, and the remaining items are
      // not updated.
      for (InventoryConfigurationItem configItem : aConfigurationItems)
      {
          configItem = updateEntity(configItem);
      }
    }
    catch (Exception e)
    {
        log.fatal("", e, new Object[]{"error updating service configItem"});
    }
  }

  public void deleteConfigurationItem(InventoryConfigurationItem configItem) throws ValidationException
  {
      deleteEntity(configItem);
   }

  /**
   * The finder is closed in finally, so it is released even when the lookup throws.
   */
  private BusinessInteractionItem getBiItem(String oid)
  {
    Finder f = PersistenceHelper.makeFinder();
    try
    {
      return f.get(BusinessInteractionItem.class, oid);
    }
    finally
    {
      f.clearEagerFetchFields();
      if (f != null) {
        f.close();
      }
    }
  }
  
  protected void removeResourceFromBi(InventoryConfigurationVersion invConfigVer, ConsumableResource res)
    throws ValidationException
  {
    BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
    biMgr.switchContext(invConfigVer, null);
    List<? extends InventoryConfigurationItem> ciList = invConfigVer.getConfigItems();
    //the resource stays on the business interaction while any config item is still assigned to it
    for (InventoryConfigurationItem ci : ciList) {
      if ((ci.getAssignment() != null) && ((ci.getAssignment() instanceof Assignment)))
      {
        Assignment assign = (Assignment)ci.getAssignment();
        if ((assign.getResource() != null) && (assign.getResource().equals(res))) {
          return;
        }
      }
    }
    // The resource is still unassigned here, so its business interaction items on this version are
    // looked up and detached.
    BusinessInteractionItemSearchCriteria criteria = biMgr.makeBusinessInteractionItemSearchCriteria();
    CriteriaItem cItem = criteria.makeCriteriaItem();
    cItem.setValue(invConfigVer);
    cItem.setOperator(CriteriaOperator.EQUALS);
    criteria.setBusinessInteraction(cItem);
    Collection<BusinessInteractionItem> items = biMgr.findBusinessInteractionItem(criteria);
    Collection<BusinessInteractionItem> biItems = new ArrayList<BusinessInteractionItem>();
    for (BusinessInteractionItem item : items)
    {
      BusinessInteractionItem biItem = getBiItem(item.getOid());
      biItems.add(biItem);
    }
    for (BusinessInteractionItem item : biItems) {
      // A target is matched by oid ignoring case. Null items and items without a target are
      // skipped.
      if ((item != null) && (item.getToEntity() != null) && (item.getToEntity().getOid().equalsIgnoreCase(res.getOid()))) {
        biMgr.disassociateBusinessInteractionFromItems(item);
      }
    }
    BusinessInteraction currentBI = null;
    
  }

}
