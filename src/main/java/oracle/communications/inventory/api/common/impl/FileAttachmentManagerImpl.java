/*
 * Creates, updates and deletes batches of file attachments and finds the attachments that belong
 * to one owning entity. The three write methods share one pattern. They check that the collection
 * is not empty, stop with no work if the feedback holds errors, handle each non-null element,
 * flush every 50 elements and once more at the end, and run the request policy check in a finally
 * block. The find method builds a JPQL filter that always starts with the owning entity, adds the
 * optional MIME type and criteria items, and orders by id. It closes its finder in a finally
 * block.
 */
package oracle.communications.inventory.api.common.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.FileAttachmentManager;
import oracle.communications.inventory.api.common.FileAttachmentSearchCriteria;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.common.FileAttachment;
import oracle.communications.inventory.api.entity.common.FileAttachmentEnabled;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Implementation of FileAttachmentManager interface
 */
public class FileAttachmentManagerImpl extends BaseInvManager implements FileAttachmentManager
{

   /**
    * The logger is keyed on the manager interface rather than this implementation class.
    */
   protected static Log log = LogFactory.getLog(FileAttachmentManager.class);

   /**
    * This is the attribute passed as the ascending ordering in findFileAttachment, so matches come
    * back sorted by id.
    */
   private static final String DEFAULT_ATTACHMENT_ORDER = "id";

   @SuppressWarnings("unchecked")
   @Override
   public <E extends FileAttachment<? extends FileAttachmentEnabled>> E makeFileAttachment(Class<E> entity)
   {
      // Delegates to the base manager's generic entity factory; the result is cast to E unchecked,
      // hence the suppression on the method.
      return makeEntity(entity);
   }

   @Override
   public FileAttachmentSearchCriteria makeFileAttachmentSearchCriteria()
   {
      // Each call returns a new, empty criteria object, so callers never share filter state.
      return new FileAttachmentSearchCriteriaImpl();
   }

   @Override
   public <E extends FileAttachment<? extends FileAttachmentEnabled>> List<E> createFileAttachment(Collection<E> attachments) throws ValidationException
   {
      if (log.isDebugEnabled())
      {
         log.debug("", "Entering createFileAttachment()");
      }

      List<E> results = new ArrayList<E>();
      try
      {
         // An empty collection is reported through the logging feedback, not returned. Any
         // recorded error then makes hasErrors true, and the call returns the empty list before
         // anything is created.
         validateFileAttachment(attachments);
         if (FeedbackProviderImpl.hasErrors())
         {
            return results;
         }
         // The counter also counts null elements, so flushes follow input positions. For example,
         // 120 elements flush after the 50th and the 100th, and the final flush writes the last
         // 20.
         int loopCount = 0;
         for (E attachment : attachments)
         {
            if (attachment != null)
            {
               // The list holds what createEntity returns. Nulls are skipped, so the result can be
               // shorter than the input.
               attachment = createEntity(attachment);
               results.add(attachment);
            }
            loopCount++;
            if (loopCount % 50 == 0)
            {
               flushTransaction();
            }
         }
         // This writes the tail that did not reach a multiple of 50, including the whole batch
         // when fewer than 50 are given.
         flushTransaction();
      }
      finally
      {
         // The policy check runs whether validation, creation or a flush succeeded or threw.
         RequestPolicyHelper.checkPolicy();
      }

      if (log.isDebugEnabled())
      {
         log.debug("", "Exiting createFileAttachment()");
      }

      return results;
   }

   @Override
   public <E extends FileAttachment<? extends FileAttachmentEnabled>> List<E> updateFileAttachment(Collection<E> attachments) throws ValidationException
   {
      if (log.isDebugEnabled())
      {
         log.debug("", "Entering updateFileAttachment()");
      }

      List<E> results = new ArrayList<E>();
      try
      {
         // Validation, early return and 50-element flushing work exactly as in
         // createFileAttachment.
         validateFileAttachment(attachments);
         if (FeedbackProviderImpl.hasErrors())
         {
            return results;
         }

         int loopCount = 0;
         for (E attachment : attachments)
         {
            if (attachment != null)
            {
               // The result list holds the instances returned by updateEntity, in input order,
               // without nulls.
               attachment = updateEntity(attachment);
               results.add(attachment);
            }
            loopCount++;
            if (loopCount % 50 == 0)
            {
               flushTransaction();
            }
         }
         flushTransaction();
      }
      finally
      {
         RequestPolicyHelper.checkPolicy();
      }

      if (log.isDebugEnabled())
      {
         log.debug("", "Exiting updateFileAttachment()");
      }

      return results;
   }

   @Override
   public <E extends FileAttachment<? extends FileAttachmentEnabled>> void deleteFileAttachment(Collection<E> attachments) throws ValidationException
   {
      if (log.isDebugEnabled())
      {
         log.debug("", "Entering deleteFileAttachment()");
      }
      try
      {
         validateFileAttachment(attachments);
         if (FeedbackProviderImpl.hasErrors())
         {
            return;
         }

         int loopCount = 0;
         for (E attachment : attachments)
         {
            if (attachment != null)
            {
               // The instance returned by connect, not the caller's object, is what gets passed to
               // deleteEntity.
               attachment = connect(attachment);
               deleteEntity(attachment);
            }
            loopCount++;
            if (loopCount % 50 == 0)
            {
               flushTransaction();
            }
         }
         flushTransaction();
      }
      finally
      {
         RequestPolicyHelper.checkPolicy();
      }
      if (log.isDebugEnabled())
      {
         log.debug("", "Exiting deleteFileAttachment()");
      }
   }

   @Override
   public <E extends FileAttachment<? extends FileAttachmentEnabled>> List<E> findFileAttachment(FileAttachmentSearchCriteria criteria) throws ValidationException
   {
      if (log.isDebugEnabled())
      {
			log.debug("", "Entering findFileAttachment()");
      }

      List<E> result = new ArrayList<E>();
      // A null criteria returns an empty list at once; no finder is made and the policy check is
      // not run.
      if (criteria == null)
      {
         return result;
      }
      CriteriaItem id = null;
      CriteriaItem name = null;
      CriteriaItem description = null;
      FileAttachmentEnabled entity = null;
      String mimeType = null;
      long[] range = null;

      if (criteria != null)
      {
         id = criteria.getId();
         name = criteria.getName();
         description = criteria.getDescription();
         range = criteria.getRange();

         entity = criteria.getEntity();

         mimeType = criteria.getMIMEType();
         range = criteria.getRange();
      }

      Finder finder = null;
      try
      {
         finder = PersistenceHelper.makeFinder();

         // The owning entity is required. Without it a validation error is logged and an empty
         // list is returned, and the finally block still checks policy and closes the finder.
         if (entity == null)
         {
            log.validationException("fileAttachmentEnabled.searchCriteria.entityIsNull", new IllegalArgumentException());
            return result;
         }

         // The attachment class to query is looked up from the connected owner's runtime class, so
         // each kind of owner searches its own attachment type.
         entity = (FileAttachmentEnabled) entity.connect();
         Class<? extends FileAttachmentEnabled> klass = entity.getClass();
				{
					Class<? extends FileAttachment<? extends FileAttachmentEnabled>> resultClass = typeRegistry
							.getFileAttachmentClass(klass);

					finder.setResultClass(resultClass);
				}

         StringBuilder filterStr = new StringBuilder();
         List<String> params = new ArrayList<String>();
         List<Object> values = new ArrayList<Object>();

         // Every query is scoped to the owner. With a MIME type of "text/plain" the filter becomes
         // "o.entity = :pEntity AND o.mimeType = :pMimeType", with parameters [pEntity,
         // pMimeType].
         filterStr.append("o.entity = :pEntity");
         params.add("pEntity");
         values.add(entity);

         if (mimeType != null)
         {
            filterStr.append(" AND ");
            filterStr.append("o.mimeType = :pMimeType");
            params.add("pMimeType");
            values.add(mimeType);
         }

         // The id, name and description items, then any extra filter on the criteria, are appended
         // to the same filter text and parameter lists.
         QueryHelper.buildCriteriaItemFilter(id, filterStr, params, values);

         QueryHelper.buildCriteriaItemFilter(name, filterStr, params, values);

         QueryHelper.buildCriteriaItemFilter(description, filterStr, params, values);

         QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);

         if (log.isDebugEnabled())
         {
            log.debug("", "Executing query: " + filterStr);
         }

         finder.setJPQLFilter(filterStr.toString());

         // The two array elements are passed as the range bounds; buildRange afterwards also
         // applies range settings from the criteria.
         if (range != null)
         {
            finder.setRange(range[0], range[1]);
         }

         if (!params.isEmpty())
         {
            finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
         }

         finder.addAscendingOrdering(new String[] { DEFAULT_ATTACHMENT_ORDER });

         QueryHelper.buildRange(criteria, finder);
         @SuppressWarnings("unchecked")
         Collection<E> attachments = findMatches((InventoryFinder)finder, criteria);
         result.addAll(attachments);
      }
      finally
      {
         // The finder is closed after the policy check, even on the early return for a missing
         // entity.
         RequestPolicyHelper.checkPolicy();
         if (finder != null)
         {
            finder.close();
         }
      }
      if (log.isDebugEnabled())
      {
         log.debug("", "Exiting findFileAttachment()");
      }

      return result;
   }

   /**
    * Only emptiness of the collection is checked; individual null elements pass here and are
    * skipped by the callers' loops.
    */
   private <E extends FileAttachment<? extends FileAttachmentEnabled>> void validateFileAttachment(Collection<E> attachments) throws ValidationException
   {
      if (Utils.isEmpty(attachments))
      {
         log.validationException("fileAttachmentEnabled.attachmentIsNull", new IllegalArgumentException());
         return;
      }
   }
}
