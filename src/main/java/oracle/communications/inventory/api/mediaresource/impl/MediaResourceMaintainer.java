package oracle.communications.inventory.api.mediaresource.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MediaResource;
import oracle.communications.inventory.api.entity.MediaResourceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.mediaresource.MediaResourceBaseSearchCriteria;
import oracle.communications.inventory.api.mediaresource.MediaResourceManager;
import oracle.communications.inventory.api.resource.LogicalPhysicalResourceBase;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;

/**
 * Base class for Media Resource maintenance operations such as add, modify and
 * delete.
 */

public abstract class MediaResourceMaintainer extends LogicalPhysicalResourceBase
{
  protected static final String ID_DELIMITER = "-";
  protected static Log log = LogFactory.getLog(MediaResourceManager.class);
  protected final static String MEDIA_STREAM = "Media Stream";
  protected final static String MEDIA_RESOURCE = "Media Resource";
  protected final static String MEDIA_RESOURCE_LOGICAL_DEVICE_REL = "Media Resource Logical Device Rel";

  protected boolean isSpecificationActive(Specification spec)
      throws ValidationException
  {
    return isSpecificationActive(spec, true);
  }

  /**
   * A null spec counts as inactive and logs nothing. Pass logError as false to test whether a spec
   * is active without adding a validation error.
   */
  protected boolean isSpecificationActive(Specification spec, boolean logError)
      throws ValidationException
  {
    if (spec == null)
      return false;
    boolean active = true;
    if (!getSpecManager().isSpecificationActive(spec))
    {
      if (logError)
        log.validationError("specification.inactive", new Object[] { spec.getName() });
      active = false;
    }
    return active;

  }
  
  /**
   * Builds the filter for MediaStreams and MediaResources
   * 
   * @param criteria
   * @param params
   * @param values
   * @param filterStr
   * @param f
   * @param resourceClass
   */

  protected void buildBaseFilter(MediaResourceBaseSearchCriteria criteria, List<String> params,
                                 List<Object> values, StringBuilder filterStr, Finder f, Class<? extends ConsumableResource> resourceClass)
  {
    // Starts a new list of variable names, which the assignment state and characteristic filter
    // steps below both use.
    List<String> variableNames = new ArrayList<String>();
    buildBaseFilter(criteria, params, values, filterStr, f, resourceClass, variableNames);
  }

  protected void buildBaseFilter(MediaResourceBaseSearchCriteria criteria, List<String> params,
                                 List<Object> values, StringBuilder filterStr, Finder f, Class<? extends ConsumableResource> resourceClass, List<String> variableNames)
  {
    CriteriaItem id = criteria.getId();
    CriteriaItem name = criteria.getName();
    CriteriaItem description = criteria.getDescription();
    
    // Seeds the filter with a condition that every stored row meets, so the criteria clauses that
    // follow have something to attach to.
    filterStr.append("o.id is not null");

    QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);

    QueryHelper.buildCriteriaItemFilter(id, filterStr, params, values);

    QueryHelper.buildCriteriaItemFilter(description, filterStr, params, values);

    QueryHelper.buildAdminStateFilter(criteria.getAdminState(), filterStr, params, values);

    QueryHelper.buildAssignmentStateFilter(criteria.getAssignmentState(), params, values,
                                           variableNames, null, filterStr, resourceClass);

    QueryHelper.buildRange(criteria, f);

    // Ordering by id keeps the results in a fixed order for the range applied above.
    f.addAscendingOrdering("id");

    new CharacteristicsQueryHelper()
        .buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params,
                                           values, variableNames, f);
  }
  
  /**
   * Check whether the MediaResource instance passed in is valid.
   * 
   * @param mediaResource
   * @return
   * @throws ValidationException
   */
  protected boolean validateMediaResourceExists(MediaResource mediaResource)
      throws ValidationException
  {
    // The checks run in the order null, deleted, missing id. The first failure returns false, so
    // each resource produces at most one message.
    boolean valid = true;
    
    if (mediaResource == null)
    {
      log.validationError("mediaResource.isNull", 
          new Object[] { MediaResource.class.getName() });
      return false;
    }

    if (mediaResource.isDeleted())
    {
      log.validationException (
          "resource.deleted", 
          new DeletedObjectException(),
          new Object[] {  mediaResource.getClass().getName() });
      return false;
    }
    
    if (Utils.isEmpty(mediaResource.getId()))
    {
      log.validationError(
          "mediaStream.idRequired",
          new Object[] { mediaResource.getClass().getName() });
      return false;
    }
    
    return valid;
  }

  /**
   * Check whether the LogicalDevice instance passed in is valid.
   * 
   * @param logicalDevice
   * @return
   * @throws ValidationException
   */
  protected boolean validateLogicalDeviceExists(LogicalDevice logicalDevice)
      throws ValidationException
  {
    boolean valid = true;
    
    if (logicalDevice == null)
    {
      log.validationError("logicalDevice.isNull", 
          new Object[] { LogicalDevice.class.getName() });
      return false;
    }

    if (logicalDevice.isDeleted())
    {
      log.validationException (
          "resource.deleted", 
          new DeletedObjectException(),
          new Object[] {  logicalDevice.getClass().getName() });
      return false;
    }
    
    if (Utils.isEmpty(logicalDevice.getId()))
    {
      log.validationError(
          "logicalDevice.idRequired",
          new Object[] { logicalDevice.getClass().getName() });
      return false;
    }
    
    return valid;
  }
  
  /**
   * Check whether the MediaResourceLogicalDeviceRel instance passed in is valid.
   * 
   * @param rel
   * @return
   * @throws ValidationException
   */
  protected boolean validateMediaResourceLogicalDeviceRelExists(MediaResourceLogicalDeviceRel rel)
      throws ValidationException
  {
    // Unlike the resource and device checks, a rel passes without an id. A null rel reuses the
    // mediaResource.isNull message key.
    boolean valid = true;

    if (rel == null)
    {
      log.validationError("mediaResource.isNull", 
          new Object[] { MediaResourceLogicalDeviceRel.class.getName() });
      return false;
    }

    if (rel.isDeleted())
    {
      log.validationException (
          "resource.deleted", 
          new DeletedObjectException(),
          new Object[] {  rel.getClass().getName() });
      return false;
    }
    
    return valid;
  }
 
  
  /**
   * Checks for active consumer relationships for the Media Resources and Media Streams passed in.  No
   * deletion of a resources is allowed if there are current active consumers.
   * @param conresList
   * @throws ValidationException
   */
  protected void validateActiveConsumers(Collection<? extends ConsumableResource> conresList)
     throws ValidationException
  {
    // Every resource is checked, so all resources with active consumers are reported, not just the
    // first one.
    for(ConsumableResource conRes : conresList)
    {
       if(ConsumerUtils.hasActiveConsumers(conRes))
       {
          log.validationError("mediaResource.deleteProhibitedActiveConsumers",
                new Object[] {conRes.getDisplayInfo()});
       }
    }
  }
  
  /**
   * Takes a list of MediaResourceLogicalDeviceRel and determines if any of the entries violate
   * the uniqueness requirement per the data mode.
   * Can be used for Persist/Modify for MediaResourceLogicalDeviceRel
   * 
   * @param rels
   * @throws ValidationException 
   */
  protected void validateDuplicateMediaHandleId(Collection<MediaResourceLogicalDeviceRel> rels) throws ValidationException
  {
     /**
      * For each MediaResourceLogicalDeviceRel off the Logical Device, find out the count 
      * of Media Handles associated with it. 
      *  1. We allow only one Blank or Null 
      *  2. No Duplicates
      */
    
    HashSet<String> mhSet = new HashSet<String>();
    List<LogicalDevice> ldList = new ArrayList<LogicalDevice>();
    HashSet<String> ldSet = new HashSet<String>();
    try 
    {
        for( MediaResourceLogicalDeviceRel rel : rels)
        {
            // Each logical device is collected only once by oid, so its stored rels are fetched
            // once per device.
            if(ldSet.add( rel.getLogicalDevice().getOid()))
            {
                ldList.add(rel.getLogicalDevice());
            }
            //cleanse any blank values to nulls
            if(rel.getMediaHandle() != null && ("".equals(rel.getMediaHandle().trim())))
            {
                rel.setMediaHandle(null);
            }
        }
        
        //Query all the Values for the LogicalDevice found above (is active)
        //Create a unique Key for Every instance of MediaResourceLogicalDeviceRel
        
        MediaResourceRetriever retriever = new MediaResourceRetriever();
        List<MediaResourceLogicalDeviceRel> ldMappedList = retriever.findMediaResourceLogicalDeviceRel(ldList);
        // A null or empty result is treated as having no stored rels.
        if((ldMappedList==null) || (ldMappedList!= null && ldMappedList.size()==0))
        {
            ldMappedList =  new ArrayList<MediaResourceLogicalDeviceRel>();
        }
            
        ArrayList<MediaResourceLogicalDeviceRel> finalList = new ArrayList<MediaResourceLogicalDeviceRel>();
        finalList.addAll(rels);
        boolean isAlreadyPresent = false;
        // Stored rels whose oid matches an input rel are left out, so the input copy with its new
        // handle is checked instead of the stored one.
        for(MediaResourceLogicalDeviceRel tmp:ldMappedList)
        {
            isAlreadyPresent = false;
            for(MediaResourceLogicalDeviceRel rel : rels)
            {
                if(tmp.getOid().equals(rel.getOid()))
                {
                    isAlreadyPresent = true; 
                    break;
                }
            }
            if(!isAlreadyPresent)
                finalList.add(tmp);
        }
        
        String tmp = null;
        for( MediaResourceLogicalDeviceRel rel : finalList)
        {
            tmp = null;
            if(rel.getMediaHandle() == null)
            {                                
                // The key for a blank handle includes the media resource, so blank handles clash
                // only for the same device and resource. For example, device 10 and resource 5
                // give "10-5-null".
                tmp = rel.getLogicalDevice().getEntityId() + ID_DELIMITER + rel.getMediaResource().getEntityId() + ID_DELIMITER + rel.getMediaHandle();
            }
            else
            {
                // The key for a set handle leaves out the resource, so two rels on device 10 with
                // handle "A" both give "10-A" and clash. The handle is compared without trimming.
                tmp = rel.getLogicalDevice().getEntityId() + ID_DELIMITER + rel.getMediaHandle();                
            }
           
            if(mhSet.add(tmp) == false)
            {
                if(rel.getMediaHandle()==null)
                   log.validationException("mediaResourceLogicalDeviceRel.uniqueBlankMediaHandleViolation", new IllegalArgumentException(), new Object[]{MediaResourceLogicalDeviceRel.class.getName()});
                else
                   log.validationException("mediaResourceLogicalDeviceRel.uniqueMediaHandleViolation", new IllegalArgumentException(), new Object[]{MediaResourceLogicalDeviceRel.class.getName()});
            }
        }
    }
    finally 
    {
        mhSet.clear();
        ldList.clear();
        ldSet.clear();
        ldSet = null;
        mhSet = null;
        ldList = null;
    }
  }
  
  /**
   * Takes a list of MediaResourceLogicalDeviceRel and determines if any of the entries violate
   * the uniqueness requirement per the data mode.
   * Can be used for Persist/Modify for MediaResourceLogicalDeviceRel
   * 
   * @param resList
   * @param msg
   * @param param
   * @throws ValidationException 
   * 
   */
  protected boolean validateDuplicateEntityIds(Collection<MediaResourceLogicalDeviceRel> resList, String msg, String param)
      throws ValidationException
  {
    boolean valid = true;
    // An empty list passes. Every duplicate is logged, not only the first, and any single
    // duplicate makes the result false.
    if (Utils.isEmpty(resList))
      return true;
    HashSet<String> idSet = new HashSet<String>();
    for (MediaResourceLogicalDeviceRel res : resList)
    {
      // A null entity id becomes the string "null", which is not empty, so rels without an id are
      // compared under that string.
      if (res == null || (Utils.isEmpty("" + res.getEntityId())))
        continue;
      if (!idSet.add("" + res.getEntityId()))
      {
        log.validationError(msg, new Object[] { param, res.getEntityId() });
        valid = false;
      }
    }

    return valid;
  }
}
