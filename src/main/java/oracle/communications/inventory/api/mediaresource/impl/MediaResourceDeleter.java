/*
 * Deletes media streams and media-resource-to-logical-device relationships in two phases:
 * validation, then deletion. Each public delete method validates first. It then stops if
 * FeedbackProviderImpl holds errors or pending confirmations, and otherwise deletes each entity
 * not already deleted. A policy check runs in a finally block, so it also runs after an early
 * return. The completeDelete overloads only revalidate one entity, with the business-interaction
 * context cleared, and restore the previous interaction afterward.
 */
package oracle.communications.inventory.api.mediaresource.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.MediaResource;
import oracle.communications.inventory.api.entity.MediaResourceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;

public class MediaResourceDeleter extends MediaResourceMaintainer
{
   public void deleteMediaResources(Collection<MediaStream> mediaStreamList)
      throws ValidationException
   {
      try
      {
         // Some checks record errors through log.validationError instead of throwing, so the
         // feedback check below is what keeps a failed validation from reaching deletion.
         validateDeleteMediaStreams(mediaStreamList);
         //return if there were validation errors or pending confirmations
         if(FeedbackProviderImpl.hasErrors() || FeedbackProviderImpl.hasConfirmations())
            return;
         processDeleteMediaResources(mediaStreamList);
      }
      finally
      {
         // Runs on every exit path: normal completion, the early return after feedback, or a
         // thrown ValidationException.
         RequestPolicyHelper.checkPolicy();
      }
   }

   private void processDeleteMediaResources(Collection<? extends MediaResource> mediaResourceList)
      throws ValidationException
   {
      for(MediaResource mr : mediaResourceList)
      {
         // Entities already marked deleted are skipped, so a resource listed twice is not deleted
         // twice.
         if (!isDeleted(mr))
         {
            deleteEntity(mr);
         }
      }
   }

   public void validateDeleteMediaStreams(Collection<MediaStream> mediaStreamList)
      throws ValidationException
   {
      // A null or empty list is reported as a validation exception, with the stream class name as
      // the message argument.
      if(Utils.isEmpty(mediaStreamList))
         log.validationException(
               "mediaResource.listIsNull",
               new IllegalArgumentException(),
               new Object[]{MediaStream.class.getName()});

      validateDeleteMediaResources(mediaStreamList);

      validateActiveConsumers(mediaStreamList);

      // Cast to a raw Collection so the stream list can be passed to the configuration-reference
      // check for a DELETE action.
      validateActiveConfigurationReferences(ActionType.DELETE,
            (Collection)mediaStreamList);

      validateMRLDRelsDoNotExist(mediaStreamList);
      
      if(FeedbackProviderImpl.hasErrors())
         return;
   }
   
   /**
    * Checks to see if any Media Resource Logical Device Rels exist for 
    * the Media Resources.
    * @param mediaResourceList
    * @throws ValidationException
    */
   protected void validateMRLDRelsDoNotExist(
         Collection<? extends MediaResource> mediaResourceList)
         throws ValidationException
   {
      // This caps how many errors are reported. The cap is checked before the current resource is
      // tested. With five related resources, errors are logged for the first three; on the fourth
      // the count is 3, so the loop breaks. At most three errors are logged.
      int errorCount = 0;
      for (MediaResource mediaRes : mediaResourceList)
      {
         // The retriever takes a list, so each resource is queried alone in a one-element list;
         // that way each error names the resource that has relationships.
         ArrayList<MediaResource> listMR = new ArrayList<MediaResource>(1);
         listMR.add(mediaRes);
         MediaResourceRetriever mrr = new MediaResourceRetriever();
         List listRels = mrr.findMediaResourceLogicalDeviceRelForMR(listMR);
         if(errorCount > 2)
            break;
         if(!listRels.isEmpty())
         {
            errorCount ++;
            log.validationError(
                  "mediaResourceLogicalDeviceRel.deleteProhibitedLDRelsExist", 
                  new Object[] {mediaRes.getDisplayInfo()});
         }
      }
   }

   public void completeDelete(MediaStream ms)
      throws ValidationException
   {
      // The current interaction is saved before the context is cleared, so the finally block can
      // switch back to it.
      BusinessInteraction bi =
         (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
      getBusinessInteractionManager().switchContext((String)null, null);
      try
      {
         // A null, deleted or id-less stream has already been reported by this check, so the
         // remaining validation is skipped.
         if(!validateMediaResourceExists(ms))
            return;
         Collection<MediaStream> msList = new ArrayList<MediaStream>(1);
         msList.add(ms);
         validateDeleteMediaStreams(msList);
      }
      finally
      {
         getBusinessInteractionManager().switchContext(bi, null);
      }
   }

   private void validateDeleteMediaResources(Collection<? extends MediaResource> mediaResourceList)
      throws ValidationException
   {
      // Only a non-empty list is passed to connect; the returned collection replaces the
      // parameter, so the checks below run on it.
      if(!Utils.isEmpty(mediaResourceList))
         mediaResourceList = connect(mediaResourceList);

      for(MediaResource mr : mediaResourceList)
      {
         // The boolean result is ignored; failures are left in the feedback for the caller to
         // inspect.
         validateMediaResourceExists(mr);
      }
      
      validateDuplicateIds(mediaResourceList, "mediaResource.idDuplicated", "Media Resource");
   }

   public void deleteMediaResourceLogicalDeviceRels(Collection<MediaResourceLogicalDeviceRel> rels)
      throws ValidationException
   {
      try
      {
         validateDeleteMediaResourceLogicalDeviceRels(rels);
         //return if there were validation errors or pending confirmations
         if(FeedbackProviderImpl.hasErrors() || FeedbackProviderImpl.hasConfirmations())
            return;
         processDeleteMediaResourceLogicalDeviceRels(rels);
      }
      finally
      {
         RequestPolicyHelper.checkPolicy();
      }
   }

   private void processDeleteMediaResourceLogicalDeviceRels(Collection<MediaResourceLogicalDeviceRel> rels)
      throws ValidationException
   {
      for(MediaResourceLogicalDeviceRel rel : rels)
      {
         // A relationship that is already deleted is not deleted again; instead it is checked
         // against the current business interaction, if one is set.
         if (!isDeleted(rel))
         {
            deleteEntity(rel);
         }
         else
         {
            BusinessInteraction bi =
               (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
            // only process bi transaction if there is one currently set.
            if (bi != null)
            {
               BusinessInteractionUtils.validateBusinessInteractionForEntity(rel, true);
            }
         }
      }
   }

   public void completeDelete(MediaResourceLogicalDeviceRel rel)
      throws ValidationException
   {
      BusinessInteraction bi =
         (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
      getBusinessInteractionManager().switchContext((String)null, null);
      try
      {
         if(!validateMediaResourceLogicalDeviceRelExists(rel))
            return;
         Collection<MediaResourceLogicalDeviceRel> rels = new ArrayList<MediaResourceLogicalDeviceRel>(1);
         rels.add(rel);
         validateDeleteMediaResourceLogicalDeviceRels(rels);
      }
      finally
      {
         getBusinessInteractionManager().switchContext(bi, null);
      }
   }

   private void validateDeleteMediaResourceLogicalDeviceRels(Collection<MediaResourceLogicalDeviceRel> rels)
       throws ValidationException
   {
      if(!Utils.isEmpty(rels))
         rels = connect(rels);

      for(MediaResourceLogicalDeviceRel rel : rels)
      {
         validateMediaResourceLogicalDeviceRelExists(rel);
      }

      // Duplicates are found by entity id; null entries and empty ids are skipped, and each repeat
      // logs an error.
      validateDuplicateEntityIds(rels, "mediaResource.idDuplicated", "Media Resource Logical Device Rel");
   }
}
