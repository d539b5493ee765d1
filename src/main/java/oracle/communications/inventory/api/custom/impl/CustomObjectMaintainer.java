/*
 * Validation helpers for custom objects: duplicate ids, active specifications, existence by id,
 * and the things that block deletion or end of life, such as active consumers, involvements,
 * network nodes and network edges. Most checks report problems through the class logger instead of
 * returning them; the specification and existence checks also return a boolean. The forUpdate flag
 * picks end-of-life or delete wording and turns off the involvement confirmation. That
 * confirmation keeps state between calls in the request's feedback provider.
 */
package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.FeedbackProvider;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class CustomObjectMaintainer extends BaseInvManager
{
	static protected Log log = LogFactory.getLog(CustomObjectMaintainer.class);
	private final boolean debugEnabled = log.isDebugEnabled();
	/**
	 * Not assigned in this class, so it stays false unless a subclass or caller sets it.
	 */
	protected boolean forUpdate;
	
	/**
	 * Logs msg, used as the message key, for each custom object whose id repeats an earlier one in
	 * the collection. Null or empty input returns at once.
	 */
	protected void validateDuplicateIds(Collection<CustomObject> custObjects, String msg)
	{
	    if (Utils.isEmpty(custObjects))
		return;

		HashSet<String> idSet = new HashSet<String>();
		for (CustomObject obj : custObjects)
		{    	
		    if (obj == null)
		    {
		    	// The logger raises a validation exception for a null element, and it is caught
		    	// here so the other elements are still checked.
		    	try
		    	{
		    		log.validationException("custom.isNull", new IllegalArgumentException(), CustomObject.class.getName());
		    	}
		    	catch(ValidationException ve)
		    	{
		    			
		    	}
		    	continue;
		    }
		    // An id is required when there is no specification or the specification asks for
		    // manual ids. An empty id logs custom.idIsNull, but the object still reaches the
		    // duplicate check.
		    if ((obj.getSpecification() == null || obj.getSpecification().getEnterIdManually()) && 
		    		  Utils.isEmpty(obj.getId()))
			{
		    	log.error("custom.idIsNull", obj.getId());
			}
			// By precedence this reads (null id and a spec that generates ids) or first sighting.
			// Short-circuiting keeps generated-id objects out of idSet, so they never clash. For
			// ids A, B, A, the third object logs msg.
			if (obj.getId() == null && obj.getSpecification() != null && !obj.getSpecification().getEnterIdManually() || idSet.add(obj.getId()))
			     continue;
			else
			{
			  log.error(msg, "Custom Object", obj.getId());
			}
		}
	}
  
	protected boolean isSpecificationActive(Specification spec) throws ValidationException 
	{
		return isSpecificationActive(spec, true);
	}
	
	/**
	 * A null spec returns false without logging. Passing false for logError lets a caller test
	 * activity without logging an error.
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
            log.error("specification.inactive", spec.getName());
    	  
    	active = false;
      }
      
      return active;
	}
	
	/**
	 * Logs one error for every resource that still has active consumers and does not stop at the
	 * first. The wording is for end of life when forUpdate is set, and for deletion otherwise.
	 */
	protected void validateActiveConsumers(Collection<? extends ConsumableResource> conresList) 
	{
	   for (ConsumableResource conRes : conresList) 
		{
		    if (ConsumerUtils.hasActiveConsumers(conRes))
		    {
	          if (forUpdate)
	  		  {
	  		    log.error("custom.endOfLifeProhibitedActiveConsumers", conRes.getDisplayInfo());  			  
	  		  }
	  		  else
	  		  {
				log.error("custom.deleteProhibitedActiveConsumers", conRes.getDisplayInfo());
	  		  }
		    }
		}  
	} 
	
	/**
	 * Returns false after logging when the object is null, its id is empty, or no persisted custom
	 * object has that id. The finder is closed in the finally block on every path.
	 */
	protected boolean validateCustomObjectExists(CustomObject custObj)
	{
	   if (custObj == null)
	   {
	      log.error("custom.isNull", "Custom Object");
		  return false;
	   }
	   
	   if (Utils.isEmpty(custObj.getId()))
	   {
          log.error("custom.idRequired", "Custom Object");
          return false;
	   }
	   
	   Finder f = null;
	   try
	   {
	      f = PersistenceHelper.makeFinder();
	  	  Collection<CustomObject> eqhList = f.findById(CustomObject.class, custObj.getId());
	  	  
	  	  if (Utils.isEmpty(eqhList))
	  	  {
	  	     log.error("custom.notFoundById", "Custom Object", custObj.getId());
	  	     return false;
	  	  }
	  	  else
	  	  {
	  	     return true;
	  	  }
	   }
	   finally
	   {
	 	   if (f != null)
	 	      f.close();
	   }
	}
	
	protected void validateCustomInvolvements(Collection<? extends RootEntity> entityList)
	{
        for (RootEntity entity : entityList)
        {
			// The involvement lookup runs before forUpdate is tested, so it is made even for
			// updates, and its result is then ignored.
			if (isInvolvedWithAnyInventoryObject(entity) && !forUpdate)
			{
				FeedbackProvider feedBackProvider = FeedbackProviderImpl.getFeedbackProvider();
				// Two-pass confirmation. The first call stops at the first involved entity and
				// marks the message as confirmed. On the next call every entity passes, and the
				// flag is cleared once the whole list has passed.
				if (!feedBackProvider.isMessageConfirmed())
				{
					log.confirmationMessage("custom.deleteProhibitedInvolvementExists",
							entity.getDisplayInfo());
					feedBackProvider.setMessageConfirmed(true);
	                return;
				}
			}
        }
        FeedbackProviderImpl.getFeedbackProvider().setMessageConfirmed(false);
	}
	
	
	
	/*
	 * Check if custom domain related to any other inventory objects
	 * 
	 */
	private boolean isInvolvedWithAnyInventoryObject(RootEntity conRes)
	{
		if (debugEnabled)
			log.debug("", "Executing isAttachedToAnyInventoryObject");
		
		boolean result = false;
		
		if (!getCustomInvolvements(conRes).isEmpty())
			result = true;

		return result;
	}
	
	/**
	 * Logs an error for every custom object that still has network nodes, across the whole
	 * collection.
	 */
	protected void validateCustomObjectNetworkNodes(Collection<CustomObject> custObjects)
	{
		Collection nodeRels = new ArrayList();
		 for (CustomObject custObj : custObjects)
		 {
			 nodeRels = custObj.getNetworkNodes();
			 
			 if (nodeRels != null && !Utils.isEmpty(nodeRels))
 			     log.error("custom.deleteCustomRelatedNetworkNodes", custObj.getDisplayInfo());	
		 }
	}
	
	/**
	 * Logs an error for every custom object that still has network edges, across the whole
	 * collection.
	 */
	protected void validateCustomObjectNetworkEdges(Collection<CustomObject> custObjects)
	{
		Collection nodeRels = new ArrayList();
		 for (CustomObject custObj : custObjects)
		 {
			 nodeRels = custObj.getNetworkEdges();
			 
			 if (nodeRels != null && !Utils.isEmpty(nodeRels))
 			     log.error("custom.deleteCustomRelatedNetworkEdges", custObj.getDisplayInfo());	
		 }
	}
}
