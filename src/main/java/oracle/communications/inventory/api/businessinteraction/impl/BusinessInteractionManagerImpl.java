/*
 * Manages business interactions: creating, updating and deleting them, linking parents and
 * children, searching interactions and their items, moving items between interactions, adding
 * attachments, and tying configuration versions to an interaction. Cancel, complete, approve,
 * issue, capture and process are handed to helper classes. Disassociation and transfer share one
 * shape: a recursive walk builds a map from each selected item to the oids of items reached
 * through related entities and child items, with a processedItems map keyed by entity oid that
 * stops revisits. Then validate asks each entity's manager through reflection and returns the item
 * oids to act on, and a final pass deletes or moves them. Checks record errors that are read back
 * through FeedbackProviderImpl.hasErrors, so many methods return early instead of throwing, and
 * most public mutators run RequestPolicyHelper.checkPolicy in a finally block.
 */
package oracle.communications.inventory.api.businessinteraction.impl;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.SearchResultsOption;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.WorkflowManager;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CharacteristicsQueryHelper;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.consumer.ConsumerManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAction;
import oracle.communications.inventory.api.entity.BusinessInteractionAttachment;
import oracle.communications.inventory.api.entity.BusinessInteractionChar;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemStatus;
import oracle.communications.inventory.api.entity.BusinessInteractionItemVisibility;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LDAccountConfigurationItem;
import oracle.communications.inventory.api.entity.LDAccountConfigurationVersion;
import oracle.communications.inventory.api.entity.LogicalDeviceConfigurationItem;
import oracle.communications.inventory.api.entity.LogicalDeviceConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceConfigurationItem;
import oracle.communications.inventory.api.entity.PlaceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConfigurationItem;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.WorkflowSpecification;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.EntityConsumer;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.Inventory;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.policy.SearchPolicy;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.util.ReflectionUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.BusinessInteractionItemType;
import oracle.communications.inventory.xmlbeans.BusinessInteractionType;
import oracle.communications.platform.entity.impl.ServiceConfigurationVersionDAO;
import oracle.communications.platform.persistence.AttributeMetadata;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.EntityMetadata;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.RelationshipData;
import oracle.communications.platform.persistence.TypeRegistry;
import oracle.communications.platform.persistence.impl.PersistentBaseImpl;
import oracle.communications.platform.persistence.impl.PomsArrayList;
import oracle.communications.platform.persistence.impl.PomsHashSet;

/**
 * Helpers such as connect, attach, createEntity, updateEntity, deleteEntity, transition,
 * switchContext and findMatches are called without qualification and are not defined here, so they
 * come from the superclass chain.
 */
public class BusinessInteractionManagerImpl extends BusinessInteractionBase implements BusinessInteractionManager {

   /**
    * Used to map implementation classes to their interfaces and back, and to read the relationship
    * data that drives the reflective walks over related entities.
    */
   private final TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
   private static final Log log = LogFactory.getLog(BusinessInteractionManager.class);
   /**
    * The debug flag is read once when the instance is built, so later changes to the log level do
    * not affect this instance.
    */
   private final boolean debugEnabled = log.isDebugEnabled();
   /**
    * Attribute name passed to applyAdditionalBIStateFilter when findBusinessInteraction filters by
    * admin state text.
    */
   private static final String ADMIN_STATE = "adminState";
   private static final long PAGE_SIZE = 50L;
   /**
    * Native SQL for activityItemExists with three positional parameters: the changed entity's
    * simple class name, its entity id and the parent activity's entity id. ROWNUM<2 returns at
    * most one row, so the query only tests whether such a row exists.
    */
   private static final String ACTIVITY_ITEM_SQL = "SELECT 1 FROM ACTIVITYITEM WHERE CHANGEDENTITYCLASS = ? AND CHANGEDENTITYREF = ? AND PARENTACTIVITY = ? AND ROWNUM<2";

   public BusinessInteractionSearchCriteria makeBusinessInteractionSearchCriteria() {
      return new BusinessInteractionSearchCriteriaImpl();
   }
   
   public BusinessInteraction makeBusinessInteraction() {
      return makeEntity(BusinessInteraction.class);
   }

   public BusinessInteractionItem makeBusinessInteractionItem() throws InstantiationException, IllegalAccessException {
      return makeEntity(BusinessInteractionItem.class);
   }

   public BusinessInteractionSpec makeBusinessInteractionSpec() {
      if (this.debugEnabled) {
         log.debug("", new Object[] { "Executing makeBusinessInteractionSpec" });
      }

      return makeEntity(BusinessInteractionSpec.class);
   }

   public BusinessInteractionChar makeBusinessInteractionChar() {
      if (this.debugEnabled) {
         log.debug("", new Object[] { "Executing makeBusinessInteractionChar" });
      }

      return makeEntity(BusinessInteractionChar.class);
   }
   
   public BusinessInteractionAttachment makeBusinessInteractionAttachment() {
      return makeEntity(BusinessInteractionAttachment.class);
   }

   /**
    * Returns the persisted interaction, or null when field validation fails, federation reports
    * errors, another stored interaction has the same id, or persistence throws. The steps run in
    * order: validate, create federation data, generate an id if needed, check the id, connect the
    * specifications, adjust the effective date, persist, then create workflow activities.
    */
   public BusinessInteraction createBusinessInteraction(BusinessInteraction bi) {
      if (this.debugEnabled) {
         log.debug("", new Object[] { "Executing createBusinessInteraction" });
      }

      // Field problems are logged as errors, not thrown, and are then picked up by the hasErrors
      // check below.
      validateBusinessInteractionFields(bi);
      if(FeedbackProviderImpl.hasErrors()) {
        return null;
      }

      // Federation data is created before the entity is stored. A ValidationException from the
      // federation manager is caught and dropped, so only errors it records in feedback stop
      // creation.
      try {
        List<BusinessInteraction> bis = new ArrayList<BusinessInteraction>();
        bis.add(bi);
        FederationManager fm = PersistenceHelper.makeFederationManager();
        fm.createFederationData(bis);
        if(FeedbackProviderImpl.hasErrors()) {
          return null;
        }
      }
      catch(ValidationException ve) {}

      // An id is generated only when none was given and the specification does not require manual
      // entry. If generation throws, the error is logged and creation goes on with the empty id.
      if (Utils.isEmpty(bi.getId()) && bi.getSpecification() != null && !bi.getSpecification().getEnterIdManually()) {
         EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();

         try {
            bi.setId(idGenerator.getId(bi));
         }
         catch (Exception e) {
            log.error("businessInteraction.createError", e, new Object[] { bi.getName() });
         }
      }

      Finder finder = PersistenceHelper.makeFinder();
      BusinessInteractionSpec spec = null;

      BusinessInteraction persistedBi;
      try {
         // Ids must be unique. If any other stored business interaction has this id (a child is
         // stored with its parent already, a configuration version when its cloned items reach it),
         // creation stops with null and nothing is persisted. The finally block below still runs.
         Collection bis = finder.find(BusinessInteraction.class, "o.id = :idParam", new String[] { "idParam" }, new Object[] { bi.getId() });
         // One match is allowed only when it is this instance itself. Example: a new interaction
         // whose id is already held by a stored one gives size 1 and contains false, so 1 > 0
         // rejects it; an interaction whose only match is itself gives 1 > 1, which is false, so
         // it proceeds.
         if (bis.size() > (bis.contains(bi) ? 1 : 0)) {
            log.error("businessInteraction.alreadyExists", new Object[] { bi.getId() });
            persistedBi = null;
            return persistedBi;
         }

         // The specification and each characteristic's specification are replaced by connected
         // instances before the interaction is stored.
         spec = connect(bi.getSpecification());
         bi.setSpecification(spec);
         if (bi.getCharacteristics() != null) {
            Iterator ite = bi.getCharacteristics().iterator();

            while(ite.hasNext()) {
               BusinessInteractionChar biChar = (BusinessInteractionChar)ite.next();
               CharacteristicSpecification charSpec = connect(biChar.getCharacteristicSpecification());
               biChar.setCharacteristicSpecification(charSpec);
            }
         }

         // An effective date earlier than now is moved to now before the entity is stored.
         compareAndSetBIEffectiveDate(bi);

         persistedBi = createEntity(bi);

         // Activities are built only when a workflow template name is set; the workflow
         // specification is looked up by that name and attached to the persisted interaction.
         WorkflowManagerImpl wf = new WorkflowManagerImpl();
         if (bi.getWorkflowTemplate() != null && !bi.getWorkflowTemplate().equals("")) {
            SpecManager specificationManager = PersistenceHelper.makeSpecManager();
            Specification specification = specificationManager.findSpecification(WorkflowSpecification.class, bi.getWorkflowTemplate());
            wf.createActivities((WorkflowSpecification)specification, persistedBi);
         }
      }
      catch (Exception e) {
         log.error("businessInteraction.createError", e, new Object[] { bi.getName() });
         persistedBi = null;
      }
      finally {
         // Runs on every exit, including the early null return for a duplicate id: it clears the
         // business interaction context and closes the finder.
         BusinessInteraction nullBI = null;
         switchContext(nullBI, null);
         if (finder != null) {
            finder.close();
            finder = null;
         }
      }

      return persistedBi;
   }

   /**
    * Cancellation is done by BusinessInteractionCanceler; the policy check runs even if it throws.
    */
   public void cancelBusinessInteractions(Collection<BusinessInteraction> biList, boolean cascade) throws ValidationException {
      try {
         BusinessInteractionCanceler bic = new BusinessInteractionCanceler();
         bic.cancelBusinessInteractions(biList, cascade);
      }
      finally {
         RequestPolicyHelper.checkPolicy();
      }
   }

   /**
    * Varargs form. A null or empty argument passes null on to cancelBusinessInteractions. The
    * policy check runs both in the delegate's finally block and in this one.
    */
   public void cancelBusinessInteraction(BusinessInteraction... bis) throws ValidationException   {
     try {
       Collection<BusinessInteraction> biList = new ArrayList<BusinessInteraction>();
       if (!Utils.isEmpty(bis)) {
          for (BusinessInteraction bi : bis) {
             biList.add(bi);
          }

          cancelBusinessInteractions(biList, false);
       }
        else {
           cancelBusinessInteractions(null, false);
        }
       }
     finally {
       RequestPolicyHelper.checkPolicy();
     }
   }

   /**
    * Completes the business interactions and their items.
    * @param biList
    * @param cascade
    * @throws ValidationException
    */
   public void completeBusinessInteractions(Collection<BusinessInteraction> biList, boolean cascade) throws ValidationException {
      // Completion is done by BusinessInteractionCompleter; the policy check runs even when it
      // throws.
      try {
         BusinessInteractionCompleter bic = new BusinessInteractionCompleter();
         bic.completeBusinessInteractions(biList, cascade);
      }
      finally {
         RequestPolicyHelper.checkPolicy();
      }
   }

   /**
    * A null or empty argument is passed on as an empty list. This overload has no policy check of
    * its own and relies on the one in completeBusinessInteractions.
    */
   public void completeBusinessInteraction(BusinessInteraction... bis) throws ValidationException {
      Collection<BusinessInteraction> biList = new ArrayList<BusinessInteraction>();
      if (!Utils.isEmpty(bis)) {
         for (BusinessInteraction bi : bis) {
            biList.add(bi);
         }
      }

      completeBusinessInteractions(biList, false);
   }

   /**
    * Final step of disassociation, taking the oids returned by validate. Each oid is loaded, and
    * anything that is not an item, or is already deleted, is skipped. For a versioned target the
    * master is moved through cancel, its current version is removed, and a queued or planned
    * master is deleted or retired. The item is then deleted. Items whose target is not versioned
    * are only deleted.
    */
   private void deleteItems(Collection<String> itemOids) {
      int i = 0;

      for (String oid : itemOids) {

         Object temp = getObjectById(oid);

         if (!(temp instanceof BusinessInteractionItem)) {
            continue;
         }
         BusinessInteractionItem item = (BusinessInteractionItem) temp;

         if (isDeleted(item)) {
            continue;
         }

         // The null test on master below never matters here, because this branch already requires
         // a non-null target.
         if (item.getToEntity() != null && item.getToEntity() instanceof Versioned) {

            Versioned master = (Versioned) item.getToEntity();
            if (master == null || isDeleted(master)) {
               continue;
            }

            if (this.debugEnabled) {
               log.debug("", new Object[] { "Deleting item: " + oid });
            }

            // The version is read before the cancel transition, and that is the one removed below.
            Version version = master.getVersionObject();

            try {
               BusinessInteractionCanceler bic = new BusinessInteractionCanceler();
               // A failed cancel transition is logged and the deletion goes on.
               bic.transitionVersionedCancel(master);
            }
            catch (Exception e) {
               log.error("", e, new Object[] {});
            }

            if (version != null) {
               master.getVersions().remove(version);
               deleteEntity((Persistent)version);
               master.setVersionRemoved(true);
            }

            // The object state is read with ignoreVersion set, and the flag is cleared right
            // after, so later calls on master run with it off.
            master.setIgnoreVersion(true);
            LifeCycleManaged lcm = (LifeCycleManaged) master;
            ObjectState objState = lcm.getObjectState();
            master.setIgnoreVersion(false);

            // Only queued or planned masters are removed or retired here; masters in any other
            // state keep existing and only lose their version and item.
            if (ObjectState.QUEUED.equals(objState) || ObjectState.PLANNED.equals(objState)) {

               lcm.setActivity(Activity.DELETE);

               ConsumerManager cMgr = PersistenceHelper.makeConsumerManager();
               boolean deleteMaster = true;
               // For a consumable master, a consumer in CANCELLED state keeps the master from
               // being deleted. If the consumer lookup throws, the error is logged and
               // deleteMaster stays true.
               if (master instanceof ConsumableResource) {
                  try {
                     Collection<Consumer> consumers = cMgr.getConsumers((ConsumableResource) master);
                     if (!Utils.isEmpty(consumers)) {
                        Iterator<Consumer> ite = consumers.iterator();
                        Consumer cons = null;
                        while (ite.hasNext()) {
                           cons = ite.next();
                           if (cons.getObjectState() != null && cons.getObjectState().equals(ObjectState.CANCELLED)) {
                              deleteMaster = false;
                              break;
                           }
                        }
                     }
                  }
                  catch (Throwable tt) {
                     log.error("", tt, new Object[] {});
                  }
               }

               // Without a cancelled consumer the master is deleted outright; otherwise it stays
               // stored, marked END_OF_LIFE and DELETED.
               if (deleteMaster) {
                  super.delete((Persistent) master);
               }
               else {
                  ((LifeCycleManaged) master).setAdminState(InventoryState.END_OF_LIFE);
                  ((LifeCycleManaged) master).setObjectState(ObjectState.DELETED);
               }
            }

            deleteEntity(item);
            i++;
            // Only items with a versioned target are counted, so the transaction is flushed after
            // the 300th, 600th and each later multiple of 300 such deletions.
            if (i % 300 == 0) {
               if (this.debugEnabled) {
                  log.debug("", new Object[] { "Flushing: " + i });
               }
               flushTransaction();
            }
         }
         else {
            // Items whose target is null or not versioned are deleted without touching any entity
            // and are not counted toward the flush.
            deleteEntity(item);
         }
      }
   }

   /**
    * For each selected item, returns the oids of that item and its related items once validation
    * passes. An item with no target entity is accepted with its own oid only. For others, the base
    * check chosen by the action string runs, then the manager registered for the entity's class is
    * looked up and a method with the action's name is called reflectively with the entity and the
    * related oids. Any failure is logged under errorKey, marks the item ERROR and leaves all of
    * its oids out of the result.
    */
   protected Set<String> validate(HashMap<BusinessInteractionItem, HashSet<String>> relatedItems, String action, String errorKey) {

      Set<BusinessInteractionItem> selectItems = relatedItems.keySet();
      HashSet<String> targetOIDs = new HashSet<String>();

      for (BusinessInteractionItem item : selectItems) {
         try {
            if (item.isDeleted()) {
               continue;
            }
            Persistent master = item.getToEntity();
            // Items that point at no entity need no validation, and their related oids are not
            // added.
            if (master == null) {
               targetOIDs.add(item.getOid());
               continue;
            }
            Collection<String> relatedItemOIDs = relatedItems.get(item);

            if (this.debugEnabled) {
               log.debug("", new Object[] { "Validate " + action + " selected item: " + item });

               log.debug("", new Object[] { "Related Items:" });
               HashSet<String> relatedOIDs = relatedItems.get(item);
               for (String oid : relatedOIDs) {
                  if (this.debugEnabled) {
                     log.debug("", new Object[] { "\t" + oid });
                  }
               }
            }

            if (master != null) {
               // Only the two action strings named here get a base-class check; any other string
               // still gets the reflective manager call below.
               if (action.equals("validateDisassociation")) {
                  super.validateDisassociation(master, relatedItemOIDs);
               }
               else if (action.equals("validateTransfer")) {
                  super.validateTransfer(master, relatedItemOIDs);
               }

               // A new manager instance is made for each item. When the manager type or a matching
               // method is missing, the item passes with only the base check.
               Class mgrType = PersistenceHelper.getManagerType(master.getClass());
               if (mgrType != null) {
                  Object mgr = mgrType.newInstance();
                  Method method = null;
                  // The method is found by the action name and the parameter types (entity
                  // interface, Collection), so a manager takes part only if it declares exactly
                  // that signature.
                  method = ReflectionUtil.getMethod(mgrType, action, new Class[] { typeRegistry.interfaceFor(master.getClass()), Collection.class });
                  if (method != null) {
                     method.invoke(mgr, new Object[] { master, relatedItemOIDs });
                  }
               }
            }

            // The selected item's oid is added along with its related oids, so deleteItems or
            // transferItems acts on both.
            targetOIDs.addAll(relatedItemOIDs);
            targetOIDs.add(item.getOid());
         }
         catch (Throwable t) {
            // Any exception from the checks or the reflective call lands here, and the item is
            // marked ERROR instead of the error being thrown.
            log.error(errorKey, Boolean.valueOf(true), t, new Object[] { item.getBusinessInteraction().getId(), t.toString() });
            item.setStatus(BusinessInteractionItemStatus.ERROR);
         }
      }

      return targetOIDs;
   }

  /**
   * Disassociates every item of an interaction; a null argument means the interaction currently
   * set in the user environment.
   */
  public void disassociateBusinessInteractionFromAllItems(BusinessInteraction bi) throws ValidationException {
    try {
      if (bi == null)
         bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

      bi = connect(bi);

      Collection<BusinessInteractionItem> items = null;
      // The criteria match only on the interaction, so the search's default rule leaves out
      // ASSOC_TO_ACTIVITY items.
      BusinessInteractionItemSearchCriteria criteria = makeBusinessInteractionItemSearchCriteria();
      CriteriaItem cItem = criteria.makeCriteriaItem();
      cItem.setValue(bi);
      cItem.setOperator(CriteriaOperator.EQUALS);
      criteria.setBusinessInteraction(cItem);

      long i = 0;
      items = findBusinessInteractionItem(criteria);
      disassociateBusinessInteractionFromItems(items.toArray(new BusinessInteractionItem[0]));
    }
    finally {
      RequestPolicyHelper.checkPolicy();
    }
  }

   /**
    * Removes the given items from their interactions in order: activity check, split off
    * configuration items, recursive walk for related items, validate, delete. Each stage stops the
    * method if feedback has errors. A null argument does nothing.
    */
   public void disassociateBusinessInteractionFromItems(BusinessInteractionItem... items) throws ValidationException {
      if (this.debugEnabled) {
         log.debug("", new Object[] { "Executing disassociateBusinessInteractionFromItems" });
      }

      if (items == null) {
         return;
      }

      try {
         // The active-interaction check is skipped while the environment reports that an
         // interaction is completing.
         boolean isBusinessInteractionCompleting = UserEnvironmentFactory.getUserEnvironment().isBusinessInteractionCompleting();
         if (!isBusinessInteractionCompleting) {
            validateDisassociateBusinessInteractionFromItems(items);
        }

        if(FeedbackProviderImpl.hasErrors()) {
          return;
        }

       
         // Each item that is not a configuration item becomes a key here, holding the set of
         // related item oids the walk will collect for it.
         HashMap<BusinessInteractionItem, HashSet<String>> relatedItems = new HashMap<BusinessInteractionItem, HashSet<String>>();

        // ASSOC_TO_CONFIG items are not walked or validated. They are collected here and deleted
        // as entities after the other items.
        Set<BusinessInteractionItem> configSet = new HashSet<BusinessInteractionItem>();
        for (BusinessInteractionItem item : items) {
           item = connect(item);
           if (item.getAction() == BusinessInteractionItemAction.ASSOC_TO_CONFIG) {
              if (item.getToEntity() instanceof InventoryConfigurationVersion) {
                 Configurable confEntity = ((InventoryConfigurationVersion) item.getToEntity()).getConfigurable();
                 if (confEntity instanceof LifeCycleManaged) {
                    // Because && binds tighter than ||, this reads (PENDING_INSTALL and not
                    // completing) or PENDING_DISCONNECT. So a pending-install configurable blocks
                    // disassociation unless the interaction is completing, and a
                    // pending-disconnect one always blocks it.
                    if (((LifeCycleManaged)confEntity).getAdminState().equals(InventoryState.PENDING_INSTALL) && !isBusinessInteractionCompleting ||
                        ((LifeCycleManaged)confEntity).getAdminState().equals(InventoryState.PENDING_DISCONNECT)) {
                       log.validationException("businessInteraction.versionConfigurableStateIncorrect", new ValidationException(), new Object[0]);
                    }
                 }
              }
              configSet.add(item);
              continue;
           }

           relatedItems.put(item, new HashSet<String>());
        }
         
         // Shared across the whole walk and keyed by target entity oid, so an entity reached
         // through two paths is handled only once.
         HashMap<String, String> processedItems = new HashMap<String, String>();
         // Starts the recursion with no selected item, so each top-level item becomes the owner of
         // the related oids found beneath it.
         disassociateBusinessInteractionFromItems(processedItems, null, relatedItems, items);

        if(FeedbackProviderImpl.hasErrors()) {
          return;
        }

        // Only oids that passed validation are deleted; items that failed are marked ERROR and
        // kept.
        Set<String> targetOIDs = validate(relatedItems, "validateDisassociation", "businessInteraction.deleteItemError");

        if(FeedbackProviderImpl.hasErrors()) {
          return;
        }
         
        deleteItems(targetOIDs);
        // Configuration items are deleted last, after the versioned items and their entities.
        deleteEntity(configSet);
      }
      finally {
        RequestPolicyHelper.checkPolicy();
      }
   }

   /**
    * Recursive walk used by disassociation. Null, deleted and target-less items are skipped. Each
    * target entity oid is recorded in processedItems with the item oid that reached it, which ends
    * cycles. ASSOC_TO_CONFIG items are recorded but not walked further. Other items are added to
    * the selected item's related set and their related versions and child items are walked.
    */
   protected void disassociateBusinessInteractionFromItems(Map<String, String> processedItems, BusinessInteractionItem selectedItem,
         HashMap<BusinessInteractionItem, HashSet<String>> relatedItems, BusinessInteractionItem... items) throws ValidationException {

      if (items == null) {
         return;
      }

      for (BusinessInteractionItem item : items) {
         // A null item in the array is skipped; deleteRelatedVersion relies on this when a lookup
         // finds no item and passes a null.
         if (item == null || isDeleted(item)) {
            continue;
         }
         item = connect(item);
         if (item.getToEntity() == null) {
            continue;
         }

         Persistent master = item.getToEntity();

         // Deduplication is by the target entity's oid, not the item's oid, so two items pointing
         // at the same entity are walked once.
         String oid = master.getOid();
         if (processedItems.get(oid) != null) {
            continue;
         }

         processedItems.put(oid, item.getOid());
         if (item.getAction() == BusinessInteractionItemAction.ASSOC_TO_CONFIG) {
            continue;
         }

         ((Versioned) master).setIgnoreVersion(true);
         LifeCycleManaged lcm = (LifeCycleManaged) master;
         ObjectState objState = lcm.getObjectState();
         // For queued or planned entities, the entity's manager gets the first chance to
         // disassociate it. When it returns true, the item is neither added to the related set nor
         // walked.
         if (ObjectState.QUEUED.equals(objState) || ObjectState.PLANNED.equals(objState)) {

            Class mgrType = PersistenceHelper.getManagerType(master.getClass());
            if (mgrType != null) {
               Object mgr = null;
               try {
                  mgr = mgrType.newInstance();
                  if (mgr instanceof BaseInvManager) {
                     if (((BaseInvManager)mgr).disassociateEntityFromBusinessInteraction(master)) {
                        continue;
                     }
                  }
               }
               catch (InstantiationException e) {
               }
               catch (IllegalAccessException e) {
               }
            }
         }

         BusinessInteractionItem temp = null;
         // The owner is the item itself at the top level and the top-level selected item during
         // recursion, so every descendant's oid collects in one set. A selected item with no entry
         // in relatedItems gets nothing added.
         if (selectedItem == null) {
            temp = item;
         }
         else {
            temp = selectedItem;
            Set<String> related = relatedItems.get(selectedItem);
            if (related != null) {
               related.add(item.getOid());
            }
         }

         // The delete flag passed here is not read by deleteVersionObject.
         deleteVersionObject(processedItems, item, false, temp, relatedItems);

      }
   }

   /**
    * Gathers the distinct interactions of the given items and checks each one with the inherited
    * isBusinessInteractionActive, so an interaction shared by many items is checked once.
    */
   private void validateDisassociateBusinessInteractionFromItems(BusinessInteractionItem... biItems) throws ValidationException {
      Set<BusinessInteraction> biSet = new HashSet<BusinessInteraction>();
      for (BusinessInteractionItem biItem : biItems) {
         biSet.add(biItem.getBusinessInteraction());
      }

      for (BusinessInteraction bi : biSet) {
         isBusinessInteractionActive(bi);
      }
   }

   /**
    * Guards for the walk: items or targets that are deleted, missing or not versioned end it.
    * Related items are then looked up on the interaction held in the user environment, not on the
    * item's own interaction.
    */
   protected void deleteVersionObject(Map<String, String> processedItems, BusinessInteractionItem item, boolean delete, BusinessInteractionItem selectedItem,
         HashMap<BusinessInteractionItem, HashSet<String>> relatedItems) throws ValidationException {

      if (isDeleted(item)) {
         return;
      }
      if (item.getToEntity() == null || !(item.getToEntity() instanceof Versioned)) {
         return;
      }

      Persistent master = item.getToEntity();
      if (isDeleted(item) || master == null) {
         return;
      }

      if (isDeleted(master)) {
         return;
      }
      BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

      this.deleteRelatedVersions(processedItems, bi, item, master, selectedItem, relatedItems);
   }

   /**
    * Builds a map from each dependent attribute's name to its element type using the entity
    * metadata. It then tries to walk every relationship attribute, and finally walks the item's
    * child items. If the type has no relationship data it returns at once, and the child items are
    * not walked either.
    */
   protected void deleteRelatedVersions(Map<String, String> processedItems, BusinessInteraction bi, BusinessInteractionItem item, Persistent master,
         BusinessInteractionItem selectedItem, HashMap<BusinessInteractionItem, HashSet<String>> relatedItems) throws ValidationException {

      // Filled only with attributes that the metadata marks as dependent; isAttributeDependent
      // treats every other relationship as not walkable.
      HashMap<String, Class> attributeNamesDeleteDependent = new HashMap<String, Class>();

      Map<String, RelationshipData> relationships = this.typeRegistry.getRelationshipData(master.getClass());
      if (relationships == null) {
         return;
      }

      EntityMetadata metaData = ((PersistentBaseImpl) master).getEntityMetadata(master);
      if (metaData != null) {
         AttributeMetadata[] attributesMetadata = metaData.getAttributes();
         if (attributesMetadata != null) {
            for (AttributeMetadata attribute : attributesMetadata) {
               if (attribute.isDependent()) {
                  String attrName = attribute.getName();
                  Class attrClass = attribute.getElementType();
                  attributeNamesDeleteDependent.put(attrName, attrClass);
               }
            }
         }
      }

      // Every relationship is passed on, but deleteRelatedVersion walks only those that pass
      // isAttributeDependent.
      Set<String> attributes = relationships.keySet();
      for (String attribute : attributes) {
         RelationshipData relData = relationships.get(attribute);
         deleteRelatedVersion(processedItems, bi, master, attribute, relData, selectedItem, relatedItems, attributeNamesDeleteDependent);
      }

      // Child items are walked with the same owner, so their oids also go into the selected item's
      // related set.
      Collection<BusinessInteractionItem> children = item.getChildren();
      disassociateBusinessInteractionFromItems(processedItems, selectedItem, relatedItems, children.toArray(new BusinessInteractionItem[0]));
   }

   /**
    * Reads one relationship through its getter by reflection and walks the related entities that
    * are versioned, not deleted and have a current version, by finding their item on bi and
    * recursing. Null values, empty collections and non-dependent relationships are skipped. Every
    * exception is caught and dropped, so a missing getter just skips the attribute.
    */
   protected void deleteRelatedVersion(Map<String, String> processedItems, BusinessInteraction bi, Persistent master, String attribute, RelationshipData relData,
         BusinessInteractionItem selectedItem, HashMap<BusinessInteractionItem, HashSet<String>> relatedItems, HashMap<String, Class> attributeNamesDeleteDependent) {

      try {
         // The getter name comes from the attribute name, e.g. "pipe" becomes "getPipe".
         Method m = ReflectionUtil.getMethod(master.getClass(), getGetter(attribute), new Class[] {});

         Collection relatedObjects = null;
         Object obj = m.invoke(master, new Object[] {});
         if (obj == null) {
            return;
         }
         if (obj instanceof Collection) {
            if (((Collection) obj).isEmpty()) {
               return;
            }
         }

         // The check uses the attribute name from the relationship data, which is the key looked
         // up in the dependent-attribute map.
         if (!isAttributeDependent(relData.getAttributeName(), attributeNamesDeleteDependent, obj)) {
            return;
         }
         // A collection proxy is put into queue-delete view and its view reset before reading,
         // then switched back after the loop; a single value is wrapped in a one-element list.
         if (obj instanceof Collection) {
            relatedObjects = (Collection) obj;
            if (relatedObjects instanceof PomsArrayList) {
               InvArrayList proxy = (InvArrayList) relatedObjects;
               proxy.setViewQueueDelete(true);
               proxy.resetView();
            }
            else if (relatedObjects instanceof PomsHashSet) {
               InvHashSet proxy = (InvHashSet) relatedObjects;
               proxy.setViewQueueDelete(true);
               proxy.resetView();
            }
         }
         else {
            relatedObjects = new ArrayList();
            relatedObjects.add(obj);
         }

         // The loop runs over an array copy, so changes to the collection during the recursive
         // calls do not disturb it.
         Object[] objs = relatedObjects.toArray();
         for (Object relatedObject : objs) {
            if (((Persistent) relatedObject).isDeleted()) {
               continue;
            }
            if (relatedObject instanceof Versioned) {
               Versioned versioned = (Versioned) relatedObject;
               Version version = versioned.getVersionObject();
               if (version != null) {
                  // When no item is found the lookup result reaches the recursive method as a
                  // one-element array holding null, which that method skips.
                  disassociateBusinessInteractionFromItems(processedItems, selectedItem, relatedItems, BusinessInteractionUtils.getBusinessInteractionItem(bi, versioned));
               }
            }
         }

         // Turns the queue-delete view back off so later readers of the collection see its normal
         // view.
         if (relatedObjects instanceof PomsArrayList) {
            InvArrayList proxy = (InvArrayList) relatedObjects;
            proxy.setViewQueueDelete(false);
            proxy.resetView();
         }
         else if (relatedObjects instanceof PomsHashSet) {
            InvHashSet proxy = (InvHashSet) relatedObjects;
            proxy.setViewQueueDelete(false);
            proxy.resetView();
         }
      }
      catch (Exception e) {
      }
   }

   /**
    * Tells whether a relationship value belongs to a dependent attribute whose element type
    * matches. False for a null or empty map, a null value or an attribute not in the map. For a
    * single value, true when its runtime class or its entity type is the recorded class. Example:
    * attribute "ports" recorded with type X and a collection whose first element has entity type X
    * gives true. A first element of another type gives false, even if later elements match.
    */
   private boolean isAttributeDependent(String attributeName, HashMap<String, Class> attributeNamesDeleteDependent, Object methodResults) {
      if (attributeNamesDeleteDependent == null || attributeNamesDeleteDependent.isEmpty() || methodResults == null) {
         return false;
      }

      Class classType = attributeNamesDeleteDependent.get(attributeName);
      if (classType == null) {
         return false;
      }

      Collection relatedObjects = null;
      // Classes are compared with ==, so a subclass of the recorded type does not match.
      if (methodResults instanceof Collection) {
         relatedObjects = (Collection) methodResults;
         Object[] objs = relatedObjects.toArray();
         // only the first element decides
         for (Object relatedObject : objs) {
            if (relatedObject instanceof Persistent) {
               Class persistentClass = ((Persistent) relatedObject).getEntityType();
               if (persistentClass == classType) {
                  return true;
               }
            }
            break;

         }
      }
      else {
         if (methodResults.getClass() == classType) {
            return true;
         }
         if (methodResults instanceof Persistent) {
            Class persistentClass = ((Persistent) methodResults).getEntityType();
            if (persistentClass == classType) {
               return true;
            }
         }
      }

      return false;
   }

   /**
    * Capitalizes the first letter and adds "get", e.g. "terminationPoint" gives
    * "getTerminationPoint". An empty name makes substring throw.
    */
   private String getGetter(String attribute) {
      attribute = attribute.substring(0, 1).toUpperCase() + attribute.substring(1);
      return "get" + attribute;
   }

   /**
    * Deletes each interaction in turn, then clears the context once. A null or empty argument does
    * nothing but the policy check.
    */
   public void deleteBusinessInteraction(BusinessInteraction... bis) throws ValidationException {
      try {
         if (!Utils.isEmpty(bis)) {
            for (BusinessInteraction bi : bis) {
               deleteBusinessInteraction(bi);
            }

            switchContext((String) null, (Versioned) null);
         }
      }
      finally {
         RequestPolicyHelper.checkPolicy();
      }
   }

   /**
    * Deletes one interaction only if it passes all checks and has no items. Order: connect if
    * detached, delete federation data, check configuration references, check children, then look
    * up items. A child interaction or any item only logs an error. Any exception is logged under
    * deleteError. On success the interaction in the user environment is cleared.
    */
   public void deleteBusinessInteraction(BusinessInteraction bi) {
      if (this.debugEnabled) {
         log.debug("", new Object[] { "Executing deleteBusinessInteraction" });
      }

     try {
       if((isDetached(bi))) {
         bi = connect(bi);
       }

       List<BusinessInteraction> bis = new ArrayList<BusinessInteraction>();
       bis.add(bi);
       // Federation data is removed before the entity checks below, so errors it records stop the
       // deletion before anything else.
       FederationManager fm = PersistenceHelper.makeFederationManager();
       fm.deleteFederationData(bis);
       if(FeedbackProviderImpl.hasErrors()) {
         return;
       }

       Collection<ConfigurationReferenceEnabled> list = new ArrayList<ConfigurationReferenceEnabled>(1);
       ((Collection) list).add(bi);
       validateActiveConfigurationReferences(ActionType.DELETE, list);
       // Having child interactions logs an error but does not return; the hasErrors check after
       // validateChildren stops the deletion.
       Set<BusinessInteraction> children = bi.getChildBusinessInteractions();
       if (!Utils.isEmpty(children)) {
          log.error("businessInteraction.hasChildAssociations", new Object[] { bi.getName() });
       }

       validateChildren(bi, true);
       if(FeedbackProviderImpl.hasErrors()) {
         return;
       }

       // This lookup includes activity items, so an interaction with only workflow activity items
       // still counts as having associations and is not deleted.
       List<BusinessInteractionItem> relations = findBusinessInteractionItems(bi);
       if (relations.size() > 0) {
          log.error("businessInteraction.hasAssociations", new Object[] { bi.getName() });
       }
       else {
          deleteEntity((Persistent) bi);
          UserEnvironmentFactory.setBusinessInteraction((BusinessInteraction) null);
       }
     }
     catch (Exception e) {
           log.error("businessInteraction.deleteError", e, new Object[] { bi.getName() });
      }
   }

   /**
    * Builds a JPQL filter from the criteria and returns the matching interactions sorted by id.
    * Each clause is joined to the earlier ones with AND. Only rows with entityClass
    * BusinessInteractionDAO are returned. On any exception the error is logged and an empty list
    * is returned.
    */
   public List<BusinessInteraction> findBusinessInteraction(BusinessInteractionSearchCriteria criteria) {
      List<BusinessInteraction> result = new ArrayList<BusinessInteraction>();
      Finder finder = null;

      try {
         finder = PersistenceHelper.makeFinder();
         finder.setResultClass(BusinessInteraction.class);

         StringBuilder filterStr = new StringBuilder();
         ArrayList<String> params = new ArrayList<String>();
         ArrayList<Object> values = new ArrayList<Object>();

         // id filter.
         QueryHelper.buildCriteriaItemFilter(criteria.getId(), filterStr, params, values);

         // Name filter.
         QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr, params, values);

         // Description filter.
         QueryHelper.buildCriteriaItemFilter(criteria.getDescription(), filterStr, params, values);

         // Specification filter.
         QueryHelper.buildSpecificationFilter(criteria.getBusinessInteractionSpecification(), filterStr, params, values);
         
         // Workflow Template filter.
         QueryHelper.buildCriteriaItemFilter(criteria.getWorkflowTemplate(), filterStr, params, values);

         // Spec Check.
         if (criteria.getBusinessInteractionSpecification() != null) {
            // When a specification filter is given, the specification must also be non-null.
            if(filterStr.length() > 0)
                filterStr.append(" AND ");
            filterStr.append(" o.specification IS NOT NULL ");
         }

         // Tags
         QueryHelper.buildTagCriteriaItemFilter(finder, criteria.getTags(), filterStr, params, values);

         // Effective date.
         QueryHelper.buildCriteriaItemFilter(criteria.getEffDate(), filterStr, params, values);

         // Modified By
         QueryHelper.buildCriteriaItemFilter(criteria.getLastModifiedUser(), filterStr, params, values);

         // external oid
         QueryHelper.buildCriteriaItemFilter(criteria.getExternalObjectId(), filterStr, params, values);

         // external name
         QueryHelper.buildCriteriaItemFilter(criteria.getExternalName(), filterStr, params, values);

         // external management domain
         QueryHelper.buildCriteriaItemFilter(criteria.getExternalManagementDomain(), filterStr, params, values);

         // created/modified dates
         QueryHelper.buildCriteriaItemFilter(criteria.getCreatedDate(), filterStr, params, values);
         QueryHelper.buildCriteriaItemFilter(criteria.getLastModifiedDate(), filterStr, params, values);

         // When filtering by last modifier, ordering by lastModifiedDate is added before the id
         // ordering added further down.
         if (criteria.getLastModifiedUser() != null) {
            finder.addAscendingOrdering(new String[] { "lastModifiedDate" });
         }

         // AdminState filter.
         CriteriaItem adminState = criteria.getAdminState();
         // The admin state is supplied as a string and turned into the enum before it is bound.
         if (adminState != null && adminState.isValueSet()) {
            BusinessInteractionState stateValue = BusinessInteractionState.getEnum((String) adminState.getValue());
            if(filterStr.length() > 0)
               filterStr.append(" AND ");
            filterStr.append("o.adminState = :pState");
            params.add("pState");
            values.add(stateValue);
         }

         // Characteristics filters.
         CharacteristicsQueryHelper charHelper = new CharacteristicsQueryHelper();
         charHelper.buildExtendedCharacteristicFilter(criteria.getCharacteristicData(), filterStr, params, values, new ArrayList(), finder);

         // Turns off the EclipseLink hint that uses outer joins to read inheritance subclasses.
         finder.addHint("eclipselink.inheritance.outer-join", "false");

         // Page Range filters.
         if (criteria.getRange() != null) {
            // Paging is applied only when the criteria carry a range.
            QueryHelper.buildRange(criteria, finder);
         }

         // Additional filters
         QueryHelper.applyAdditionalFilter(criteria, filterStr, params, values);
         // Matches admin state by the text of its display name; see applyAdditionalBIStateFilter.
         applyAdditionalBIStateFilter(ADMIN_STATE, criteria.getAdminStateFilter(), filterStr, params, values);

         // Only Active Business Interaction filter.
         boolean onlyActiveBIs = criteria.isOnlyActiveBusinessInteractions();
         // The active-only filter applies only when no explicit admin state was given, so an
         // explicit state wins. The null branch for filterStr is never taken, because filterStr is
         // built non-null above.
         if (adminState == null && onlyActiveBIs) {
            if (filterStr != null && filterStr.length() > 0) {
               filterStr.append(" AND ");
            } else if (filterStr == null){
               filterStr = new StringBuilder();
            }
            filterStr.append("o.objectState = :oState");
            params.add("oState");
            values.add(ObjectState.ACTIVE);
         }

         // Parent BI filter
         BusinessInteraction parentBusinessInteraction = criteria.getParentBusinessInteraction();
         if(parentBusinessInteraction != null) {
            if(filterStr.length() > 0)
               filterStr.append(" AND ");
            filterStr.append("o.parentBusinessInteraction = :parentBI");
            params.add("parentBI");
            values.add(parentBusinessInteraction);
         }

         // business interaction.
         if(filterStr.length() > 0)
            filterStr.append(" AND ");
         
         // This clause is always added, so rows with any other entityClass value are left out
         // whatever else the criteria say.
         filterStr.append("o.entityClass = 'BusinessInteractionDAO'");
         
         finder.setJPQLFilter(filterStr.toString());

         finder.addAscendingOrdering(new String[] { "id" });

         finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));

         // findMatches runs the query with the criteria's own settings, such as range and search
         // policy.
         Collection bis = findMatches((InventoryFinder) finder, criteria);
         result.addAll(bis);

      }
      catch (Exception e) {
         log.error("businessInteraction.findError", e, new Object[] {});
      }
      finally {
         if (finder != null) {
            finder.close();
         }
      }

      return result;
   }

   /**
    * Returns all items of an interaction, including ASSOC_TO_ACTIVITY items, which the search
    * leaves out by default. A failed search is logged and gives an empty list.
    */
   public List<BusinessInteractionItem> findBusinessInteractionItems(BusinessInteraction bi) {

      if (this.debugEnabled) {
         log.debug("", new Object[] { "Executing findItemsForBusinessInteraction" });
      }

      Utils.checkNull(bi, log, "", new Object[] { "BusinessInteraction == null" });

      List<BusinessInteractionItem> result = new ArrayList<BusinessInteractionItem>();
      Finder finder = null;
      if (isDetached(bi)) {
         bi = connect(bi);
      }

      try {
         Collection<BusinessInteractionItem> items = null;

         BusinessInteractionItemSearchCriteria criteria = makeBusinessInteractionItemSearchCriteria();

         CriteriaItem cItem = criteria.makeCriteriaItem();
         cItem.setValue(bi);
         cItem.setOperator(CriteriaOperator.EQUALS);
         criteria.setBusinessInteraction(cItem);
         // Without this flag the search would add a clause excluding activity items.
         criteria.setIncludeActivityItems(true);
         items = findBusinessInteractionItem(criteria);
         result.addAll(items);

      }
      catch (Exception e) {
         log.error("businessInteraction.findItemsForBiError", e, new Object[] { bi.getName() });
      }
      finally {
         if (finder != null) {
            finder.close();
         }
      }

      return result;
   }

   /**
    * Returns only items marked SHOW; activity items are left out by the search's default rule.
    */
   public List<BusinessInteractionItem> findVisibleBusinessInteractionItems(BusinessInteraction bi) {

      if (this.debugEnabled) {
         log.debug("", new Object[] { "Executing findItemsForBusinessInteraction" });
      }

      Utils.checkNull(bi, log, "", new Object[] { "BusinessInteraction == null" });

      List<BusinessInteractionItem> result = new ArrayList<BusinessInteractionItem>();

      bi = connect(bi);

      try {
         Collection<BusinessInteractionItem> items = null;

         BusinessInteractionItemSearchCriteria criteria = null;
         CriteriaItem cItem = null;

         criteria = makeBusinessInteractionItemSearchCriteria();
         cItem = criteria.makeCriteriaItem();
         cItem.setValue(bi);
         cItem.setOperator(CriteriaOperator.EQUALS);
         criteria.setBusinessInteraction(cItem);

         cItem = criteria.makeCriteriaItem();
         cItem.setValue(BusinessInteractionItemVisibility.SHOW);
         cItem.setOperator(CriteriaOperator.EQUALS);
         criteria.setVisibility(cItem);

         items = findBusinessInteractionItem(criteria);
         result.addAll(items);

         // Touching each item's target while the session is open loads the referenced entity
         // before the list is returned.
         if (!Utils.isEmpty(result)) {
            // load the referenced entities of the items.
            for (BusinessInteractionItem item : result) {
               item.getToEntity();
            }
         }
      }
      catch (Exception e) {
         log.error("businessInteraction.findItemsForBiError", e, new Object[] { bi.getName() });
      }

      return result;
   }

   /**
    * Finds items in any specified interaction that point at the given entity, matched by numeric
    * entity id and class simple name. A transient entity returns an empty list without a query.
    * Errors are logged with the entity's class name and give an empty list.
    */
   public List<BusinessInteractionItem> findBusinessInteractionItemsForItem(Persistent item) {
      if (this.debugEnabled) {
         log.debug("", new Object[] { "Executing getBusinessInteractionItemsForItem" });
      }

      List<BusinessInteractionItem> result = new ArrayList<BusinessInteractionItem>();
      Finder finder = null;

      try {

         // only will find for non transient items
         if (!isTransient(item)) {

            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(BusinessInteractionItem.class);

            List<String> params = new ArrayList<String>();
            List<Object> parmValues = new ArrayList<Object>();
            List<Class> varTypes = new ArrayList<Class>();
            List<String> vars = new ArrayList<String>();

            // Items are matched on the entity id and class name they store. Items whose
            // interaction has no specification are left out.
            StringBuilder filterStr = new StringBuilder("o.toEntityRef = :pItemId");
            params.add("pItemId");
            parmValues.add(Long.valueOf(item.getEntityId()));
            filterStr.append(" AND o.toEntityClass = :pItemClass AND o.businessInteraction.specification IS NOT NULL ");
            params.add("pItemClass");
            
            // For service configuration versions the simple name of ServiceConfigurationVersionDAO
            // is bound instead of the runtime class name.
            if (item instanceof ServiceConfigurationVersion) {
               parmValues.add(ServiceConfigurationVersionDAO.class.getSimpleName());
            }
            else {
               parmValues.add(item.getClass().getSimpleName());
            }

            finder.setJPQLFilter(filterStr.toString());
            finder.setParameters(params.toArray(new String[params.size()]), parmValues.toArray(new Object[parmValues.size()]));

            Collection<BusinessInteractionItem> items = (Collection<BusinessInteractionItem>) finder.findMatches();
            result.addAll(items);
         }

      }
      catch (Exception e) {
         String className = null;
         if (item != null) {
            className = item.getEntityType().getSimpleName();
         }

         log.error("businessInteraction.errorGetBIItem", new Object[] { className, e.toString() });
      }
      finally {
         if (finder != null) {
            finder.close();
         }
      }

      return result;
   }

   /**
    * Sets bi as the current context and saves each entity with updateEntity while it is in effect.
    * The context is not reset before returning. A null argument does nothing. An entity that is
    * not interaction-enabled raises a ValidationException at that point, and entities before it in
    * the array have already been saved.
    */
   public void associateBusinessInteractionToItems(BusinessInteraction bi, Inventory... inventories) throws ValidationException {

      if (inventories == null || bi == null) {
         return;
      }

      bi = connect(bi);
      switchContext(bi, null);
      try {
         for (Inventory inventory : inventories) {
            // The message uses the entity's interface name, not its implementation class.
            if (!(inventory instanceof BusinessInteractionEnabled)) {
               String className = typeRegistry.interfaceFor(inventory.getClass()).getSimpleName();
               String msg = MessageResource.getMessage("businessInteraction.notBIEnabled", new Object[] { className });
               log.error("businessInteraction.notBIEnabled", new Object[] { className });
               throw new ValidationException(msg);
            }
            updateEntity(inventory);
         }
      }
      finally {
         RequestPolicyHelper.checkPolicy();
      }
   }

   /**
    * Returns connected copies of the given interactions. The federation check receives the
    * collection as it was passed in, not the connected copies.
    */
   public List<BusinessInteraction> validatePreUpdateBusinessInteractions(Collection<BusinessInteraction> businessInteractions) throws ValidationException {
     List<BusinessInteraction> businessInteractionList = new ArrayList<BusinessInteraction>();
     try {
       if (businessInteractions != null && businessInteractions.size() > 0){
          for (BusinessInteraction bi : businessInteractions) {
             bi = connect(bi);
             businessInteractionList.add(bi);
          }
       }
       FederationManager fm = PersistenceHelper.makeFederationManager();
       fm.validatePreUpdateFederationData(businessInteractions);
     }
     finally {
       RequestPolicyHelper.checkPolicy();
     }
     return businessInteractionList;
   }

    /**
     * Updates each interaction in turn. An update that fails validation adds null to the result,
     * so the result has one entry per argument.
     */
    public Collection<BusinessInteraction> updateBusinessInteraction(BusinessInteraction... bis) {
        Collection<BusinessInteraction> result = new ArrayList<BusinessInteraction>();
        if (!Utils.isEmpty(bis)) {
            for (BusinessInteraction bi : bis) {
                result.add(updateBusinessInteraction(bi));
            }
        }
        return result;
    }
   
    /**
     * Returns the updated interaction, or null when validation or federation reports errors. If
     * the workflow template goes from empty to set, activities are created from the new template.
     * Example: stored template empty and new template "T" makes createWorkflow true; stored "T"
     * and new "T" makes it false. Exceptions during the update are logged and the interaction as
     * it stood is returned.
     */
    public BusinessInteraction updateBusinessInteraction(BusinessInteraction bi) {
      if (this.debugEnabled) {
         log.debug("", new Object[] { "Executing updateBusinessInteraction" });
      }

      // Checks state and, if the effective date changed, assignment resources; then required
      // fields; then the date against consumers of the items. All of them only record errors.
      validateUpdate(bi);
      validateBusinessInteractionFields(bi);
      // validate the effective date against the consumers of the BI items.
      try {
         // Any exception from the consumer-date check is dropped; only errors it records stop the
         // update.
         validateEffectiveDate(bi, getBIItems(bi));
      }
      catch (Exception e) {
      }

     if(FeedbackProviderImpl.hasErrors()) {
       return null;
     }

     // A ValidationException from the federation update is dropped; only errors it records in
     // feedback stop the update.
     try {
        List<BusinessInteraction> bis = new ArrayList<BusinessInteraction>();
        bis.add(bi);
        FederationManager fm = PersistenceHelper.makeFederationManager();
        fm.updateFederationData(bis);
        if(FeedbackProviderImpl.hasErrors()) {
          return null;
        }
     }
     catch(ValidationException ve) {}

      try {
      if (isDetached(bi)) {
         bi = attach(bi);
      }

      if (bi.getSpecification() != null) {
         BusinessInteractionSpec spec = connect(bi.getSpecification());
         bi.setSpecification(spec);
      }

      // The stored copy is read through findNonManagedEntity, so it still shows the template saved
      // before this update.
      boolean createWorkflow = false;
      if (bi.getWorkflowTemplate() != null && !bi.getWorkflowTemplate().equals("")) {
         Finder finder = PersistenceHelper.makeFinder();
         try {
            BusinessInteraction biNonManaged = finder.findNonManagedEntity(bi);
            if (biNonManaged.getWorkflowTemplate() == null || biNonManaged.getWorkflowTemplate().equals("")) {
               createWorkflow = true;
            }
         }
         finally {
            finder.close();
         }
      }
      // The entity is saved before activities are created, so activities are built on the updated
      // interaction.
      bi = updateEntity(bi);

      if (createWorkflow) {
         WorkflowManagerImpl wf = new WorkflowManagerImpl();
         if (bi.getWorkflowTemplate() != null && !bi.getWorkflowTemplate().equals("")) {
            SpecManager specificationManager = PersistenceHelper.makeSpecManager();
            Specification specification = specificationManager.findSpecification(WorkflowSpecification.class, bi.getWorkflowTemplate());
            wf.createActivities((WorkflowSpecification)specification, bi);
         }
      }
      }
      catch (Exception e) {
      log.error("businessInteraction.updateError", e, new Object[] { bi.getName() });
      }
      return bi;
   }

   /**
    * Required fields: an id when there is no specification or the specification asks for manual
    * ids, a name, a specification unless the object is a configuration version, and an effective
    * date. Each missing field logs its own error.
    */
   private void validateBusinessInteractionFields(BusinessInteraction bi) {
      if (this.debugEnabled) {
         log.debug("", new Object[] { "Executing validateBusinessInteractionFields" });
      }

      if (bi == null)
         log.exception("businessInteraction.isNull", new IllegalArgumentException(), new Object[] {});
      if ((bi.getSpecification() == null || bi.getSpecification().getEnterIdManually()) && Utils.isEmpty(bi.getId())) {
         log.error("businessInteraction.idIsNull", new Object[] { "BusinessInteraction" });
      }
      if (Utils.isEmpty(bi.getName())) {
         log.error("businessInteraction.nameIsNull", new Object[] { "BusinessInteraction" });
      }
      if (bi.getSpecification() == null && !(bi instanceof InventoryConfigurationVersion)) {
         log.error("businessInteraction.specIsNull", new Object[] { "BusinessInteraction" });
      }
      if (bi.getEffDate() == null) {
         log.error("businessInteraction.effDateIsNull", new Object[] { "BusinessInteraction" });
      }
   }

   /**
    * Reports whether candidate already sits above source: true when candidate's children contain
    * source, or when candidate appears anywhere in source's parent chain. Example: A is the parent
    * of B and B the parent of C. isAncestor(C, A) finds C not among A's children and B not equal
    * to A, then recurses to isAncestor(B, A), where A's children contain B, giving true.
    */
   private boolean isAncestor(BusinessInteraction source, BusinessInteraction candidate) {
      if (source == null || candidate == null) {
         return false;
      }

      Set<BusinessInteraction> children = candidate.getChildBusinessInteractions();

      if (children != null && children.contains(source)) {
         return true;
      }

      BusinessInteraction parent = source.getParentBusinessInteraction();
      if (parent == null) {
         return false;
      }

      if (parent.equals(candidate)) {
         return true;
      }
      else {
         return isAncestor(parent, candidate);
      }
   }

   /**
    * Adds the children one at a time, passing each call's returned parent into the next call.
    */
   public BusinessInteraction addChildBusinessInteraction(BusinessInteraction parentBusinessInteraction, BusinessInteraction... children) throws ValidationException {

      try {
         BusinessInteraction bi = parentBusinessInteraction;
         if (!Utils.isEmpty(children)) {
            for (BusinessInteraction child : children) {
               bi = addChildBusinessInteraction(bi, child);
            }
         }

         return bi;
      }
      finally {
         RequestPolicyHelper.checkPolicy();
      }
   }

   /**
    * Sets child's parent to parent after these checks: parent and child must not be null, must
    * differ, child must not already be a child, and child must not already be an ancestor of
    * parent, which would form a cycle. A cancelled or completed parent logs an error, but this
    * method goes on without returning.
    */
   public BusinessInteraction addChildBusinessInteraction(BusinessInteraction parentBusinessInteraction, BusinessInteraction childBusinessInteraction) throws ValidationException {

      if (parentBusinessInteraction == null) {
         log.exception("businessInteraction.missingParentBI", new IllegalArgumentException(), new Object[] {});
      }

      // The state is read from the parent as passed in, before it is connected.
      BusinessInteractionState biState = parentBusinessInteraction.getAdminState();
      if (biState.equals(BusinessInteractionState.CANCELLED) || biState.equals(BusinessInteractionState.COMPLETED)) {
         log.error("businessInteraction.inactiveBI", new Object[] { parentBusinessInteraction.getDisplayInfo() });

      }

      if (childBusinessInteraction == null) {
         log.exception("businessInteraction.missingChildBI", new IllegalArgumentException(), new Object[] {});
      }

      try {

         parentBusinessInteraction = connect(parentBusinessInteraction);
         childBusinessInteraction = connect(childBusinessInteraction);

         if (parentBusinessInteraction.equals(childBusinessInteraction)) {
            log.exception("businessInteraction.sameBI", new IllegalArgumentException(), new Object[] { childBusinessInteraction.getId() });
         }

         Set<BusinessInteraction> children = parentBusinessInteraction.getChildBusinessInteractions();
         if (children != null && children.contains(childBusinessInteraction)) {
            log.exception("businessInteraction.alreadyChild", new IllegalArgumentException(), new Object[] { childBusinessInteraction.getId(), parentBusinessInteraction.getId() });
         }

         // Called with the parent as source, so a true result means the proposed child is already
         // above the parent.
         if (isAncestor(parentBusinessInteraction, childBusinessInteraction)) {
            log.exception("businessInteraction.isAncestor", new IllegalArgumentException(), new Object[] { childBusinessInteraction.getId(), parentBusinessInteraction.getId() });
         }

         // Only the child's parent reference is set; both sides are then saved.
         childBusinessInteraction.setParentBusinessInteraction(parentBusinessInteraction);

         updateEntity(parentBusinessInteraction);
         updateEntity(childBusinessInteraction);

         return parentBusinessInteraction;
      }
      finally {
         RequestPolicyHelper.checkPolicy();
      }
   }

   public BusinessInteraction removeChildBusinessInteraction(BusinessInteraction parentBusinessInteraction, BusinessInteraction... children) throws ValidationException {

      try {
         BusinessInteraction bi = parentBusinessInteraction;
         if (!Utils.isEmpty(children)) {
            for (BusinessInteraction child : children) {
               bi = removeChildBusinessInteraction(bi, child);
            }
         }

         return bi;
      }
      finally {
         RequestPolicyHelper.checkPolicy();
      }
   }

   /**
    * Clears the child's parent link if the child belongs to the given parent. Otherwise it returns
    * the parent unchanged and saves nothing. Inactive-parent and null-child checks work as in
    * addChildBusinessInteraction.
    */
   public BusinessInteraction removeChildBusinessInteraction(BusinessInteraction parentBusinessInteraction, BusinessInteraction childBusinessInteraction) throws ValidationException {

      if (parentBusinessInteraction == null) {
         log.exception("businessInteraction.missingParentBI", new IllegalArgumentException(), new Object[] {});
      }

      parentBusinessInteraction = connect(parentBusinessInteraction);
      BusinessInteractionState biState = parentBusinessInteraction.getAdminState();
      if (biState.equals(BusinessInteractionState.CANCELLED) || biState.equals(BusinessInteractionState.COMPLETED)) {
         log.error("businessInteraction.inactiveBI", new Object[] { parentBusinessInteraction.getDisplayInfo() });
      }

      if (childBusinessInteraction == null) {
         log.exception("businessInteraction.missingChildBI", new IllegalArgumentException(), new Object[] {});
      }

      try {
         BusinessInteraction parent = connect(parentBusinessInteraction);
         BusinessInteraction child = connect(childBusinessInteraction);

         if (!parent.getChildBusinessInteractions().contains(child)) {
            return parentBusinessInteraction;
         }

         // Only the child's reference is cleared; both entities are then saved.
         child.setParentBusinessInteraction(null);

         updateEntity(parent);
         updateEntity(child);
         return parent;
      }
      finally {
         RequestPolicyHelper.checkPolicy();
      }
   }

  /**
   * Only validates the fields and logs an error if the interaction is cancelled or completed;
   * nothing is saved or sent in this method.
   */
  public void sendRequest(BusinessInteraction bi) throws ValidationException {
      bi = connect(bi);
      validateBusinessInteractionFields(bi);
      if(FeedbackProviderImpl.hasErrors()) {
        return;
      }
      BusinessInteractionState biState = bi.getAdminState();
      if (biState.equals(BusinessInteractionState.CANCELLED) || biState.equals(BusinessInteractionState.COMPLETED)) {
         log.error("businessInteraction.inactiveBI", new Object[] { bi.getDisplayInfo() });
      }
  }

   /**
    * Moves items from source to target. Preconditions: both interactions and the items are given,
    * every item belongs to source, the two differ, source is IN_PROGRESS and target is IN_PROGRESS
    * or CREATED, and no workflow activity of source refers to any item. The walk, validate and
    * move steps mirror disassociation. Returns target, saved, or unsaved when validation fails.
    */
   public BusinessInteraction transferItems(BusinessInteraction source, BusinessInteraction target, BusinessInteractionItem... items) throws ValidationException {

      if (source == null) {
         log.exception("businessInteraction.missingSourceBI", new IllegalArgumentException(), new Object[] {});
      }

      if (target == null) {
         log.exception("businessInteraction.missingTaregtBI", new IllegalArgumentException(), new Object[] {});
      }

      if (Utils.isEmpty(items)) {
         log.exception("businessInteraction.missingItems", new IllegalArgumentException(), new Object[] {});
      }

      // Make sure that every item in param list is associated to the source BI...
      for (BusinessInteractionItem item : items) {
         if (!item.getBusinessInteraction().equals(source)) {
            log.exception("businessInteraction.biMismatchOnTransfer", new IllegalArgumentException(), new Object[] { item.getEntityId(), source.getDisplayInfo() });
         }
      }

      try {

         // Membership in source was checked above on the objects as passed in; the connected
         // instances are used from here on.
         source = connect(source);
         target = connect(target);

         if (source.getOid().equals(target.getOid())) {
            log.exception("businessInteraction.cantTransferToSameBI", new IllegalArgumentException(), new Object[] {});
         }

         // Example: source IN_PROGRESS and target COMPLETED make both bracketed pairs false, so
         // the transfer is refused. Source IN_PROGRESS and target CREATED satisfy the second pair.
         if (!(source.getAdminState().equals(BusinessInteractionState.IN_PROGRESS) && target.getAdminState().equals(BusinessInteractionState.IN_PROGRESS))
               && !(source.getAdminState().equals(BusinessInteractionState.IN_PROGRESS) && target.getAdminState().equals(BusinessInteractionState.CREATED))) {
            log.exception("businessInteraction.cantTransferItemToCancelCompleteBI", new IllegalArgumentException(), new Object[] {});
         }

         // The activity check runs only when source has a workflow template; any activity holding
         // an activity item for one of the items stops the transfer.
         if (source.getWorkflowTemplate() != null && !source.getWorkflowTemplate().isEmpty()) {
            oracle.communications.inventory.api.entity.Activity activity = checkExistingActivityItems(source, Arrays.asList(items));
            if (activity != null) {
               log.validationException("businessInteraction.cantTransferItemAsAssociatedActivityExists", new IllegalArgumentException(), new Object[] {activity.getName()});
            }
         }

         // A CREATED target is moved to processing before any item reaches it.
         if (source.getAdminState().equals(BusinessInteractionState.IN_PROGRESS) && target.getAdminState().equals(BusinessInteractionState.CREATED)) {
            super.transition(target, BusinessInteractionAction.PROCESS);
         }

         // Source is the current context during the walk and validation; target becomes current
         // once the items are moved.
         UserEnvironmentFactory.setBusinessInteraction(source);
         HashMap<BusinessInteractionItem, HashSet<String>> relatedItems = new HashMap<BusinessInteractionItem, HashSet<String>>();

        Set<BusinessInteractionItem> configSet = new HashSet<BusinessInteractionItem>();

        Set<BusinessInteractionItem> configurableSet = new HashSet<BusinessInteractionItem>();
        for (BusinessInteractionItem item : items) {
           item = connect(item);
           // Configuration items are moved directly at the end. transferConfigurable may also add
           // the configurable's own item as a selected item.
           if (item.getAction().equals(BusinessInteractionItemAction.ASSOC_TO_CONFIG)) {
              configSet.add(item);
              this.transferConfigurable(item, relatedItems);
              continue;
           }
           relatedItems.put(item, new HashSet<String>());

            // Items whose target is a configurable entity are collected so that their
            // configuration items on source can move with them.
            if (item != null
              && item.getToEntity(true) != null
              && item.getToEntity(true) instanceof Configurable) {
              configurableSet.add(item);
           }
        }
         if (!Utils.isEmpty(configurableSet)) {
           this.transferConfigurations(source, configurableSet, configSet);
        }

         // Walk with a fresh processedItems map, validate with the transfer checks, then move only
         // the oids that passed.
         HashMap<String, String> processedItems = new HashMap<String, String>();
         transferItems(processedItems, null, relatedItems, source, target, items);
         // If validation recorded errors, target is returned without moving anything.
         Set<String> targetOIDs = validate(relatedItems, "validateTransfer", "businessInteraction.transferItemError");
         if(FeedbackProviderImpl.hasErrors()) {
           return target;
         }
         transferItems(targetOIDs, source, target);

        // Configuration items are moved after the versioned items, with a direct update of their
        // interaction.
        if (!Utils.isEmpty(configSet)) {
          for (BusinessInteractionItem item : configSet) {
             item.setBusinessInteraction(target);
             updateEntity(item);
          }
        }

         UserEnvironmentFactory.setBusinessInteraction(target);
         target = updateEntity(target);
      return target;
      }
      finally {
         RequestPolicyHelper.checkPolicy();
      }
   }

   /**
    * For a configuration item whose configurable is PENDING_INSTALL and versioned with a current
    * version, adds the configurable's item on that version's interaction as another selected item,
    * so it is walked and moved too. Any other case does nothing, and exceptions are logged.
    */
   private void transferConfigurable(BusinessInteractionItem item, HashMap<BusinessInteractionItem, HashSet<String>> relatedItems) {
      try {
         if (item == null || relatedItems == null) {
            return;
         }

         Object toEntity = item.getToEntity(true);
         if (!(toEntity instanceof InventoryConfigurationVersion)) {
            return;
         }

         Configurable configurable = ((InventoryConfigurationVersion) toEntity).getConfigurable();
         if (configurable == null || !(configurable instanceof LifeCycleManaged)) {
            return;
         }

         LifeCycleManaged lcm = (LifeCycleManaged) configurable;
         if (lcm.getAdminState().equals(InventoryState.PENDING_INSTALL)
               && configurable instanceof Versioned) {
            Versioned versioned = (Versioned) lcm;
            if (versioned.getVersionObject() != null) {
               relatedItems.put(BusinessInteractionUtils.getBusinessInteractionItem(versioned.getVersionObject().getBusinessInteraction(), versioned), new HashSet<String>());
            }
         }
      }
      catch (Exception e) {
         log.error("", e, new Object[0]);
      }
   }

   /**
    * For each configurable target, finds the configuration items on source that point at any of
    * its configuration versions and adds them to configSet. The source's configuration items are
    * loaded once, on the first configuration met. Errors are logged and end the scan.
    */
   private void transferConfigurations(BusinessInteraction source, Set<BusinessInteractionItem> configurableSet, Set<BusinessInteractionItem> configSet) {

     try {
   if (!Utils.isEmpty(configurableSet)) {
           List<BusinessInteractionItem> configItems = null;

      for (BusinessInteractionItem item: configurableSet) {
                  
         Object toEntity = item.getToEntity(true);
              if (toEntity == null || !(toEntity instanceof Configurable)) {
                 continue;
              }

              Configurable configurable = (Configurable) toEntity;
              Collection<? extends InventoryConfigurationVersion> configurations = configurable.getConfigurations();
              if (!Utils.isEmpty(configurations)) {
                 for (InventoryConfigurationVersion icv : configurations) {
                    if (configItems == null) {
                       configItems = getConfigurationBIItems(source);
                    }
                    // Matching is by equality between the item's target and the configuration
                    // version.
                    BusinessInteractionItem configItem = getConfigurationItemAssociatedToBII(configItems, icv);
                    if (configItem != null) {
                       configSet.add(configItem);
                    }
                 }
              }
           }
        }
     } catch (Throwable t) {
        log.error("", t, new Object[0]);
     }
   }

   /**
    * Linear scan returning the first item whose target equals icv; null when the list is empty,
    * icv is null or nothing matches.
    */
   private BusinessInteractionItem getConfigurationItemAssociatedToBII(List<BusinessInteractionItem> items, InventoryConfigurationVersion icv) throws Exception {
      if (!Utils.isEmpty(items) && icv != null) {
         for (BusinessInteractionItem item : items) {
            if (item != null && item.getToEntity(true) != null && item.getToEntity(true).equals(icv)) {
               return item;
            }
         }
      }

      return null;
   }

   /**
    * All items of an interaction as the base item class; fetchBIItemsOnly stops the search from
    * choosing a configuration-item subclass.
    */
   private List<BusinessInteractionItem> getBIItems(BusinessInteraction bi) throws Exception {
      BusinessInteractionItemSearchCriteria criteria = makeBusinessInteractionItemSearchCriteria();
      criteria.setFetchBIItemsOnly(true);
      CriteriaItem item = criteria.makeCriteriaItem();
      item.setValue(bi);
      item.setName("BusinessInteraction");
      criteria.setBusinessInteraction(item);
      return findBusinessInteractionItem(criteria);
   }

   /**
    * Items of bi with action ASSOC_TO_CONFIG, as found by findBusinessInteractionItem.
    */
   private List<BusinessInteractionItem> getConfigurationBIItems(BusinessInteraction bi) throws Exception {
      BusinessInteractionItemSearchCriteria criteria = makeBusinessInteractionItemSearchCriteria();

      CriteriaItem item = criteria.makeCriteriaItem();
      item.setValue(BusinessInteractionItemAction.ASSOC_TO_CONFIG);
      item.setName("Action");
      criteria.setAction(item);

      item = criteria.makeCriteriaItem();
      item.setValue(bi);
      item.setName("BusinessInteraction");
      criteria.setBusinessInteraction(item);

      return findBusinessInteractionItem(criteria);
   }

   /**
    * Recursive walk used by transfer. It skips items without a versioned target, records each
    * target oid in processedItems so it is visited once, adds the item to the selected item's
    * related set, then walks related versions and, for certain pipes, assignments. target is saved
    * and returned on every call, including each recursive one.
    */
   protected BusinessInteraction transferItems(HashMap<String, String> processedItems, BusinessInteractionItem selectedItem, HashMap<BusinessInteractionItem, HashSet<String>> relatedItems,
         BusinessInteraction source, BusinessInteraction target, BusinessInteractionItem... items) {

      for (BusinessInteractionItem item : items) {
         // These checks use getToEntity(true) on the item before it is connected.
         if (item == null || item.getToEntity(true) == null || !(item.getToEntity(true) instanceof Versioned)) {
            continue;
         }

         item = connect(item);

         Versioned master = (Versioned) item.getToEntity(true);
         String oid = ((Persistent) master).getOid();
         if (processedItems.get(oid) != null) {
            continue;
         }

         processedItems.put(oid, item.getOid());

         BusinessInteractionItem temp = null;
         // The owner is the item itself at the top level and the selected item in recursion, as in
         // the disassociation walk.
         if (selectedItem == null) {
            temp = item;
         }
         else {
            temp = selectedItem;
            Set<String> related = relatedItems.get(selectedItem);
            if (related != null) {
               related.add(item.getOid());
            }
         }

         if (master != null) {
            transferRelatedVersions(processedItems, temp, relatedItems, source, target, item, master);
            transferAssignments(processedItems, temp, relatedItems, source, target, master);
         }
      }

      return updateEntity(target);
   }

   /**
    * Final step of transfer. Items with no target are just moved. Items with a versioned target
    * are moved, ADD items change state when the specifications differ, and the current version
    * moves too. Items whose target is not versioned are skipped and stay on source.
    */
   private void transferItems(Collection<String> itemOids, BusinessInteraction source, BusinessInteraction target) {
      int i = 0;

      for (String oid : itemOids) {
         Object temp = getObjectById(oid);

         if (!(temp instanceof BusinessInteractionItem)) {
            continue;
         }
         BusinessInteractionItem item = (BusinessInteractionItem) temp;

         if (isDeleted(item)) {
            continue;
         }

         if (item.getToEntity() == null) {
            item.setBusinessInteraction(target);
            updateEntity(item);
            continue;
         }
         else {
            if (!(item.getToEntity() instanceof Versioned)) {
               continue;
            }

            Versioned master = (Versioned) item.getToEntity();
            if (master == null || isDeleted(master)) {
               continue;
            }

            if (this.debugEnabled) {
               log.debug("", new Object[] { "Transfer item: " + oid });
            }

            item.setBusinessInteraction(target);
            updateEntity(item);

           // Specifications are compared by reference, so only distinct specification instances
           // trigger the TRANSFER transition and set the transfer flag on the master.
           if (BusinessInteractionItemAction.ADD.equals(item.getAction())
              && source.getSpecification() != target.getSpecification()) {
              transition((LifeCycleManaged)master, BusinessInteractionAction.TRANSFER, null);
              BusinessInteractionUtils.setIsForTransferToTrue(master);
           }

            // The master's current version also moves to target.
            transferVersion(source, target, master);
            i++;
            // Only moved versioned items are counted, so the flush runs after every 300 of them.
            if (i % 300 == 0) {
               if (this.debugEnabled) {
                  log.debug("", new Object[] { "Flushing: " + i });
               }
               flushTransaction();
            }
         }
      }
   }

   /**
    * Points the entity's current version at target, and moves it through TRANSFER when the two
    * interactions' specifications differ by reference. Null arguments or no current version do
    * nothing.
    */
   protected void transferVersion(BusinessInteraction source, BusinessInteraction target, Versioned master) {
      if (source == null || target == null || master == null) {
         return;
      }

      // getCurrentVersion returns the entity's current version whatever interaction is passed;
      // source is only checked for null.
      Version version = this.getCurrentVersion((LifeCycleManaged) master, source);

      if (version != null) {

         if (source.getSpecification() != target.getSpecification()) {
            transition((LifeCycleManaged)version, BusinessInteractionAction.TRANSFER, null);
         }

         version.setBusinessInteraction(target);
         updateEntity((Persistent) version);
      }
   }

   /**
    * Walks every relationship attribute of master, then the termination point link for pipe
    * termination points, then the item's child items. If the type has no relationship data it
    * returns at once without walking children.
    */
   protected void transferRelatedVersions(HashMap<String, String> processedItems, BusinessInteractionItem selectedItem, HashMap<BusinessInteractionItem, HashSet<String>> relatedItems,
         BusinessInteraction source, BusinessInteraction target, BusinessInteractionItem item, Versioned master) {

      Map<String, RelationshipData> relationships = this.typeRegistry.getRelationshipData(master.getClass());
      if (relationships == null) {
         return;
      }

      Set<String> attributes = relationships.keySet();
      for (String attribute : attributes) {
         RelationshipData relData = relationships.get(attribute);
         transferRelatedVersion(processedItems, selectedItem, relatedItems, source, target, master, attribute, relData);
      }

      // This link is walked by name with no relationship data; transferRelatedVersion does not
      // read relData.
      if (master instanceof PipeTerminationPoint) {
         transferRelatedVersion(processedItems, selectedItem, relatedItems, source, target, master, "signalTerminationPoint", null);
      }

      Collection<BusinessInteractionItem> children = item.getChildren();
      transferItems(processedItems, selectedItem, relatedItems, source, target, children.toArray(new BusinessInteractionItem[0]));
   }

   /**
    * Reads one relationship by reflection and transfers the source item of each related versioned
    * entity. Unlike the delete path there is no dependency check, so every relationship is
    * followed. Entities with no item on source are skipped. Exceptions are caught and dropped.
    */
   protected void transferRelatedVersion(HashMap<String, String> processedItems, BusinessInteractionItem selectedItem, HashMap<BusinessInteractionItem, HashSet<String>> relatedItems,
         BusinessInteraction source, BusinessInteraction target, Versioned master, String attribute, RelationshipData relData) {

      try {
         Method m = ReflectionUtil.getMethod(master.getClass(), getGetter(attribute), new Class[] {});

         Object obj = m.invoke(master, new Object[] {});
         Collection relatedObjects = null;
         if (obj instanceof Collection) {
            relatedObjects = (Collection) obj;
            if (relatedObjects instanceof PomsArrayList) {
               InvArrayList proxy = (InvArrayList) relatedObjects;
               proxy.setViewQueueDelete(true);
               proxy.resetView();
            }
            else if (relatedObjects instanceof PomsHashSet) {
               InvHashSet proxy = (InvHashSet) relatedObjects;
               proxy.setViewQueueDelete(true);
               proxy.resetView();
            }
         }
         else {
            // A single value, even null, is wrapped in a list; a null then fails the Versioned
            // test and is skipped.
            relatedObjects = new ArrayList();
            relatedObjects.add(obj);
         }

         for (Object relatedObject : relatedObjects) {
            if (!(relatedObject instanceof Versioned)) {
               continue;
            }

            Versioned versioned = (Versioned) relatedObject;
            BusinessInteractionItem item = BusinessInteractionUtils.getBusinessInteractionItem(source, versioned);
            if (item != null) {
               transferItems(processedItems, selectedItem, relatedItems, source, target, item);
            }
         }

         if (relatedObjects instanceof PomsArrayList) {
            InvArrayList proxy = (InvArrayList) relatedObjects;
            proxy.setViewQueueDelete(false);
            proxy.resetView();
         }
         else if (relatedObjects instanceof PomsHashSet) {
            InvHashSet proxy = (InvHashSet) relatedObjects;
            proxy.setViewQueueDelete(false);
            proxy.resetView();
         }
      }
      catch (Exception e) {
      }
   }

   public BusinessInteractionItemSearchCriteria makeBusinessInteractionItemSearchCriteria() {
      return new BusinessInteractionItemSearchCriteriaImpl();
   }

   /**
    * Plain search: no total count, and the count list is discarded.
    */
   public List<BusinessInteractionItem> findBusinessInteractionItem(BusinessInteractionItemSearchCriteria criteria) {
      return findBusinessInteractionItem(criteria, false, new ArrayList());
   }

   /**
    * Builds and runs the item search. The result class depends on what the interaction value is:
    * each configuration version type gets its own item class, and anything else, or
    * fetchBIItemsOnly, gets the base class. Items are returned newest entityId first. Unless asked
    * otherwise, ASSOC_TO_ACTIVITY items are left out. Exceptions are logged and give an empty
    * list.
    */
   public List<BusinessInteractionItem> findBusinessInteractionItem(BusinessInteractionItemSearchCriteria criteria, boolean performTotalCount, List<Long> totalCounts) {

      List<BusinessInteractionItem> result = new ArrayList<BusinessInteractionItem>();
      CriteriaItem bi = null;
      CriteriaItem action = null;
      CriteriaItem visibility = null;
      CriteriaItem referredKlass = null;
      CriteriaItem referredOid = null;
      CriteriaItem referredId = null;
      CriteriaItem referredName = null;      
      CriteriaItem referredSpecName = null;
      Class referredClass = null;
      boolean includeActivityItems = false;

      String compassSearchExpression = null;
      long[] range = null;
      if (criteria != null) {
         range = criteria.getRange();
         bi = criteria.getBusinessInteraction();
         action = criteria.getAction();
         visibility = criteria.getVisibility();
         referredKlass = criteria.getReferredClass();
         referredOid = criteria.getReferredOid();
         referredId = criteria.getReferredId();
         referredName = criteria.getReferredName();         
         referredSpecName = criteria.getReferredSpecName();
         compassSearchExpression = criteria.getGlobalSearchCriteria();
         includeActivityItems = criteria.includeActivityItems();
      }

      Finder finder = null;
      try {
         finder = PersistenceHelper.makeFinder();
         // With no interaction criterion, or fetchBIItemsOnly set, the base item class is used.
         if (bi == null || criteria.getFetchBIItemsOnly()) {
            finder.setResultClass(BusinessInteractionItem.class);
         } else {
            if (bi.getValue() instanceof ServiceConfigurationVersion) {
               finder.setResultClass(ServiceConfigurationItem.class);
            }
            else if (bi.getValue() instanceof LogicalDeviceConfigurationVersion) {
               finder.setResultClass(LogicalDeviceConfigurationItem.class);
            }
            else if (bi.getValue() instanceof PlaceConfigurationVersion) {
               finder.setResultClass(PlaceConfigurationItem.class);
            }
            else if (bi.getValue() instanceof NetworkConfigurationVersion) {
               finder.setResultClass(NetworkConfigurationItem.class);
            }
            else if (bi.getValue() instanceof PipeConfigurationVersion) {
               finder.setResultClass(PipeConfigurationItem.class);
            }
            else if (bi.getValue() instanceof LDAccountConfigurationVersion) {
               finder.setResultClass(LDAccountConfigurationItem.class);
            }
            else if (bi.getValue() instanceof DeviceInterfaceConfigurationVersion) {
               finder.setResultClass(DeviceInterfaceConfigurationItem.class);
            }
            else {
               finder.setResultClass(BusinessInteractionItem.class);
            }
         }

         
         
         StringBuilder filterStr = new StringBuilder();
         ArrayList<String> params = new ArrayList<String>();
         ArrayList<Object> values = new ArrayList<Object>();

         ArrayList<Class> varTypes = new ArrayList<Class>();
         ArrayList<String> vars = new ArrayList<String>();

         // business interaction
         if (bi != null) {
           if (bi.getValue() != null) {
              // Only a non-null interaction value adds this clause; an interaction criterion with
              // no value does not filter.
              filterStr = filterStr.append("o.businessInteraction = :bi");
              BusinessInteraction theBI = (BusinessInteraction) bi.getValue();
              params.add("bi");
              values.add(theBI);
            }
         }
         
         // When asked, only items whose interaction row has entityClass BusinessInteractionDAO are
         // kept.
         if (((BusinessInteractionItemSearchCriteriaImpl)criteria).getBusinessInteractionItemsOnly()) {
           if(filterStr.length() > 0)
               filterStr.append(" AND ");
            filterStr = filterStr.append(" o.businessInteraction.entityClass = 'BusinessInteractionDAO'");
         }


         boolean skipActivityCondition = false;
         // action
         if (action != null && action.isValueSet()) {
            if(filterStr.length() > 0)
               filterStr.append(" AND ");           
            filterStr = filterStr.append(" o.action = :action");
            params.add("action");
            values.add(action.getValue());
            
            // Example: asking for action ASSOC_TO_ACTIVITY sets skipActivityCondition, so the
            // clause below that excludes that action is not added.
            if (action.getValue().equals(BusinessInteractionItemAction.ASSOC_TO_ACTIVITY)) {
               skipActivityCondition = true;
            }
         }
         
         // The default excludes activity items; either an explicit ASSOC_TO_ACTIVITY action or
         // includeActivityItems turns this off.
         if(!skipActivityCondition && !includeActivityItems) {
            if(filterStr.length() > 0)
               filterStr.append(" AND ");
            filterStr = filterStr.append(" o.action <> :action1");
            params.add("action1");
            values.add(BusinessInteractionItemAction.ASSOC_TO_ACTIVITY);
         }

         // visibility
         if (visibility != null && visibility.isValueSet()) {
            if(filterStr.length() > 0)
               filterStr.append(" AND ");
            filterStr = filterStr.append(" o.visibilityLevel = :visibilityLevel");
            params.add("visibilityLevel");
            values.add(visibility.getValue());
         }

         // For referred Class, we only have the interface present in CriteriaItem. We need to get the resource class for that interface
         // to apply as query criteria.
         // If filtering on referred Class.
         String psParam = "referredClass";
         if (referredKlass != null && referredKlass.isValueSet()) {
            Class resourceClass = null;

            // The criterion holds an interface, which the registry turns into the implementation
            // class whose simple name is stored in toEntityClass.
            referredClass = (Class) referredKlass.getValue();
            if (referredClass != null) {
               referredClass = this.typeRegistry.classFor(referredClass);
               resourceClass = referredClass;
            }

             // The clause form depends on the criterion's operator, applied to toEntityClass with
             // the referredClass parameter.
             String referredClassFilter = CriteriaOperator.translateStringMatch("toEntityClass", psParam, referredKlass.getOperator());

             if(filterStr.length() > 0)
                 filterStr.append(" AND ");
              filterStr = filterStr.append(referredClassFilter);
              params.add(psParam);
              values.add(resourceClass.getSimpleName());
            }

         // referred oid
         if (referredOid != null && referredOid.isValueSet()) {
            if(filterStr.length() > 0)
               filterStr.append(" AND ");
            // The oid gives both the numeric entity id and, through getClassNameFromOid, the class
            // name matched against toEntityClass.
            filterStr = filterStr.append(" o.toEntityRef = :referredOid");
            params.add("referredOid");
            values.add(Utils.getEntityId((String) referredOid.getValue()));
            filterStr = filterStr.append(" AND o.toEntityClass = :referredClass");
            params.add("referredClass");
            values.add(getClassNameFromOid((String) referredOid.getValue()));
         }

         // referred id
         QueryHelper.buildCriteriaItemFilter(referredId, filterStr, params, values);

         // referred name
         QueryHelper.buildCriteriaItemFilter(referredName, filterStr, params, values);
         
         // referred specification name
         QueryHelper.buildCriteriaItemFilter(referredSpecName, filterStr, params, values);

         // Newest items come first.
         finder.addDescendingOrdering(new String[]{"o.entityId"});
         
         QueryHelper.buildCriteriaItemFilter(criteria.getBusinessInteractionID(), filterStr, params, values);
         QueryHelper.buildCriteriaItemFilter(criteria.getBusinessInteractionName(), filterStr, params, values);
         QueryHelper.buildCriteriaItemFilter(criteria.getBusinessInteractionSpecName(), filterStr, params, values);
         // The state criterion's name is the attribute that is filtered, and its value is the text
         // matched against state names.
         if (criteria.getBusinessInteractionState() != null) {
            applyAdditionalBIStateFilter(criteria.getBusinessInteractionState().getName(), (String) criteria.getBusinessInteractionState().getValue(), filterStr, params, values);
   }

         finder.setJPQLFilter(filterStr.toString());
         finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
         // No extra query variables are declared here; the lists are empty.
         finder.declareVariables(varTypes.toArray(new Class[varTypes.size()]), vars.toArray(new String[vars.size()]));
         finder.addHint("eclipselink.inheritance.outer-join", "false");

         // A range of at least two non-negative values is set on the finder directly, and
         // buildRange below is then applied to the same finder.
         if (range != null && range.length >= 2) {
            if(range[0] >= 0 && range[1] >= 0) {
              finder.setRange(range[0], range[1]);
            }
         }

         // Page Range filters.
         if (range != null) {
            QueryHelper.buildRange(criteria, finder);
         }

         // find
         Collection bis = null;
         // A count is requested by setting COUNT_AND_RESULTS on the criteria's search policy, or
         // on a new policy attached to the criteria.
         if (performTotalCount) {
           SearchPolicy policy = criteria.getSearchPolicy();
           if (policy != null) {
             policy.setSearchResultsOption(SearchResultsOption.COUNT_AND_RESULTS);
           }
           else {
             policy = PersistenceHelper.makeSearchPolicy();
             policy.setSearchResultsOption(SearchResultsOption.COUNT_AND_RESULTS);
             criteria.setSearchPolicy(policy);
           }
         }

         bis = findMatches((InventoryFinder) finder, criteria);

         // The criteria's total count is added whenever a list is given, even when no count was
         // requested.
         if (totalCounts != null) {
           totalCounts.add(criteria.getTotalCount());
         }

         result.addAll(bis);
      }
      catch (Exception e) {
         log.error("businessInteraction.findError", e, new Object[] {});
      }
      finally {
         if (finder != null) {
            finder.close();
         }
      }
      return result;
   }

   /**
    * Returns the first item, by descending entityId, that links entity to bi, or null when either
    * argument is null or nothing matches.
    */
   public BusinessInteractionItem getBusinessInteractionItem(Persistent entity, BusinessInteraction bi) {
      if(entity != null && bi != null) {
         entity = connect(entity);

         BusinessInteractionItemSearchCriteria criteria = makeBusinessInteractionItemSearchCriteria();
         CriteriaItem cItem = criteria.makeCriteriaItem();
         cItem.setValue(entity.getOid());
         cItem.setOperator(CriteriaOperator.EQUALS);
         criteria.setReferredOid(cItem);

         cItem = criteria.makeCriteriaItem();
         cItem.setValue(bi);
         cItem.setOperator(CriteriaOperator.EQUALS);
         criteria.setBusinessInteraction(cItem);

         // Forces the base item class, whatever type of interaction is given.
         criteria.setFetchBIItemsOnly(true);

         List<BusinessInteractionItem> items = findBusinessInteractionItem(criteria);
         if(Utils.isEmpty(items)){
            return null;
         }

         return items.get(0);
      }
      else {
         return null;
      }
   }

   /**
    * Returns the declared type of a field named biVersion on the entity's runtime class.
    * getDeclaredField does not search superclasses, so a field declared higher up gives
    * NoSuchFieldException and null.
    */
   private Class getVersionClass(Versioned versioned) {
      if (versioned == null) {
         return null;
      }

      try {
         Field field = versioned.getClass().getDeclaredField("biVersion");
         if (field == null) {
            return null;
         }
         return field.getType();
      }
      catch (Exception e) {
         return null;
      }
   }

   /**
    * Returns the entity's current version object. bi is only checked for null and does not choose
    * the version.
    */
   public Version getCurrentVersion(LifeCycleManaged entity, BusinessInteraction bi) {
      if (entity == null || !(entity instanceof Versioned) || bi == null) {
         return null;
      }

      return ((Versioned) entity).getVersionObject();
   }

   /**
    * Returns the first version of the entity that is DELETED and whose end date is after now, or
    * null when none is found, the version class is unknown or the query fails.
    */
   public Version getPreviousVersion(LifeCycleManaged entity) {
      if (entity == null || !(entity instanceof Versioned)) {
         return null;
      }

      Finder finder = null;
      try {
         finder = PersistenceHelper.makeFinder();
         // The result class comes from the biVersion field; without it there is nothing to query.
         Class versionClass = getVersionClass((Versioned) entity);
         if (versionClass == null) {
            return null;
         }

         finder.setResultClass(versionClass);
         // The queried entity name is the interface's simple name plus "Version", e.g. an
         // interface named Pipe gives "PipeVersion".
         String intf = this.typeRegistry.interfaceFor(entity.getClass()).getSimpleName() + "Version";
         String jpql = "SELECT o FROM " + intf + " o WHERE o.masterVersion = :masterVersion AND o.objectState = :deleted AND o.endDate > :currentDate";
         Persistent master = connect((Persistent) entity);
         finder.addParameter("deleted", ObjectState.DELETED);
         finder.addParameter("masterVersion", master);
         finder.addParameter("currentDate", new Date());
         // The interaction of the version is fetched eagerly with the result.
         finder.addEagerFetchFields(new String[] { BusinessInteractionItem._businessInteraction.getFieldName() });

         Collection result = finder.findByJPQL(jpql);
         Iterator itr = result.iterator();
         if (!itr.hasNext()) {
            return null;
         }

         return (Version) itr.next();

      }
      catch (Exception e) {
         log.error("businessInteraction.findError", e, new Object[] {});
      }
      finally {
         if (finder != null) {
            finder.close();
         }
      }
      return null;
   }

   /**
    * Checks the batch for duplicate ids first, then creates each interaction. A failed creation
    * may add null to the list or may be logged and skipped, so the result can be shorter than the
    * input or hold nulls.
    */
   public List<BusinessInteraction> createBusinessInteractions(Collection<BusinessInteraction> businessInteractions) throws ValidationException {

      if (this.debugEnabled) {
         log.debug("", new Object[] { "Entered BusinessInteractionManagerBean.createBusinessInteractions()" });
      }

      List<BusinessInteraction> createdList = new ArrayList<BusinessInteraction>(businessInteractions != null ? businessInteractions.size() : 0);
      if (businessInteractions != null) {
         // A duplicate id in the batch goes to log.validationException before anything is created.
         if(!validateBIList(businessInteractions)){
           log.validationException("businessInteraction.validationFailed", new IllegalArgumentException(), new Object[0]);
         }

         BusinessInteraction newBi;
         for (BusinessInteraction bi : businessInteractions) {
            try {
               newBi = createBusinessInteraction(bi);
               createdList.add(newBi);
            }
            catch (Exception e) {
               log.error("", e, new Object[] {});
            }
         }
      }

      if (this.debugEnabled) {
         log.debug("", new Object[] { "Leaving BusinessInteractionManagerBean.createBusinessInteractions()" });
      }

      return createdList;
   }
   
   /**
    * Validates that business interactions have distinct IDs.
    * 
    *  @param businessInteractions
    *  @return true if valid
    */
   private boolean validateBIList(Collection<BusinessInteraction> businessInteractions) throws ValidationException{
     boolean valid = true;
     if(Utils.isEmpty(businessInteractions)){
       return true;
     }
     // Interactions that are null or have an empty id are not compared. Example: ids A, B, A log
     // one error for A and give false.
     HashSet<String> idSet = new HashSet<String>();
     for(BusinessInteraction bi : businessInteractions){
        if(bi == null || Utils.isEmpty(bi.getId())) {
            continue;
        }
       if(!idSet.add(bi.getId())){
         log.validationError("businessInteraction.duplicateBIId", new Object[] { bi.getId() });
         valid = false;
       }
     }
     
     return valid;
   }

   /**
    * Deletes each interaction; an exception from one is logged and the rest go on. Interactions
    * that fail checks are not deleted and the loop continues.
    */
   public void deleteBusinessInteractions(Collection<BusinessInteraction> businessInteractions) throws ValidationException {
      if (this.debugEnabled) {
         log.debug("", new Object[] { "Entered BusinessInteractionManagerBean.deleteBusinessInteractions()" });
      }

      if (businessInteractions != null) {
         for (BusinessInteraction bi : businessInteractions) {
            try {
               deleteBusinessInteraction(bi);
            }
            catch (Exception e) {
               log.error("", e, new Object[] {});
            }
         }
      }

      if (this.debugEnabled) {
         log.debug("", new Object[] { "Leaving BusinessInteractionManagerBean.deleteBusinessInteractions()" });
      }
   }

  /**
   * Adds a clause matching states whose display text contains paramValue, ignoring case. Each
   * state's localized message is used, or its enum value when there is none. Matching states are
   * joined with OR, so a text found in two states' names gives ( x = :p1 OR x = :p2 ). When no
   * state matches, a NOT IN clause listing every state is used instead. Null or empty text adds
   * nothing.
   */
  private static void applyAdditionalBIStateFilter(String paramName, String paramValue, StringBuilder filterStr, List<String> params, List<Object> values) {

    if (paramValue != null && !paramValue.equals("")) {
       StringBuilder filter = new StringBuilder();

       filter.append("(");
       // Each match gets its own parameter name from QueryHelper.createParam, so repeated use of
       // one attribute does not clash.
       for (BusinessInteractionState e : BusinessInteractionState.values()) {
          String localizedValue = MessageResource.getMessage(e);
          if (localizedValue == null || localizedValue.equals("")) {
             localizedValue = e.getValue();
          }

          localizedValue = localizedValue.toUpperCase();

          // Substring matching means a short text such as one letter can match several states.
          if (localizedValue.contains(paramValue.toUpperCase())) {
             if (filter.length() > 1) {
                filter.append(" OR ");
             }

             String itemNameParam = QueryHelper.createParam(params, paramName);
             filter.append(QueryHelper.DEFAULT_PREFIX + "." + paramName + " = :" + itemNameParam);
             params.add(itemNameParam);
             values.add(e);
          }
       }

       // A length under 2 means only the opening bracket was written, so no state matched.
       if (filter.length() < 2) {
          filter.append(QueryHelper.DEFAULT_PREFIX + "." + paramName + " NOT IN (");
          int i = 0;
          for (BusinessInteractionState e : BusinessInteractionState.values()) {
             if (i > 0) {
                filter.append(",");
             }
             i++;

             String param = QueryHelper.createParam(params, paramName);
             filter.append(":" + param);
             params.add(param);
             values.add(e);
          }

          filter.append(")");
       }
       filter.append(")");

       // The built clause is joined with AND only when the filter already has content.
       if (filterStr.length() > 0 && filter.length() > 2) {
          filterStr.append(" AND ");
       }

       if (filter.length() > 2)
          filterStr.append(filter);
    }
  }
  
  /**
   * Attaches a file to an interaction. Any interaction set in the environment is cleared during
   * the work and put back in the finally block. Returns the stored attachment, or null when
   * validation records errors.
   */
  public BusinessInteractionAttachment createBusinessInteractionAttachment(BusinessInteraction bi, BusinessInteractionAttachment biAttachment) throws ValidationException
  {
    if (bi != null) {
      bi = connect(bi);      
    }

    UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
    BusinessInteraction initialBi = (BusinessInteraction)env.getBusinessInteraction();

    // The context is cleared so the attachment is created with no interaction context, then
    // restored on every exit.
    if (initialBi != null) {
      switchContext((String)null, (Versioned)null);
    }

    BusinessInteractionAttachment createdBIAttachment = null;
    try {
      validateCreateBusinessInteractionAttachment(bi, biAttachment);
      if (FeedbackProviderImpl.hasErrors()) {
        return null;
      }
      
      createdBIAttachment = processCreateBusinessInteractionAttachment(bi, biAttachment);
    }
    finally {
      if (initialBi != null) {
        switchContext(initialBi, (Versioned)null);
      }
      RequestPolicyHelper.checkPolicy();
    }

    return createdBIAttachment;
  }
  
  /**
   * Rules: the interaction must be active, the attachment non-null, its content non-empty and its
   * name not blank. A null attachment ends the checks after its error.
   */
  private void validateCreateBusinessInteractionAttachment(BusinessInteraction bi, BusinessInteractionAttachment biAttachment)
          throws ValidationException
  {
    // validate business interaction is active
    isBusinessInteractionActive(bi);
    if (biAttachment == null) {
      log.validationError("businessInteraction.entityAttachmentNull", new Object[0]);
      return;
    }
  
    // validate attachment content
    if ((biAttachment.getContent() == null) || (biAttachment.getContent().length <= 0)) {
      log.validationError("businessInteraction.attachmentContentRequired", new Object[0]);
    }
  
    if (Utils.isBlank(biAttachment.getName())) {
      log.validationError("businessInteraction.entityAttachmentNameNull", new Object[0]);
    }
  }
  
  /**
   * Links the attachment to the interaction, then persists it with createEntity and returns the
   * stored instance.
   */
  private BusinessInteractionAttachment processCreateBusinessInteractionAttachment(BusinessInteraction bi,
                          BusinessInteractionAttachment biAttachment)
  {
    biAttachment.setBusinessInteraction(bi);
    biAttachment = this.createEntity(biAttachment);
    return biAttachment;
  }
  
  /**
   * Creates one ASSOC_TO_CONFIG item per distinct configuration version and moves a CREATED
   * interaction to processing. The environment's interaction is cleared during the work and
   * restored afterwards. Nothing is created when validation records errors.
   */
  public <E extends InventoryConfigurationVersion> void associateBusinessInteractionToConfigVersions(BusinessInteraction bi, Collection<E> configVersions) throws ValidationException {
      
    if (bi != null) {
      bi = connect(bi);
    }
    
    if (!Utils.isEmpty(configVersions)) {
      // The configuration versions are connected before validation so checks and updates work on
      // connected instances.
      configVersions = (Collection<E>)connect(configVersions);
    }
    
    UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
    BusinessInteraction initialBi = (BusinessInteraction)env.getBusinessInteraction();
    
    if (initialBi != null) {
      switchContext((String)null, (Versioned)null);
    }
    
    try {
      Collection<E> validConfigVers = validateAssociateBusinessInteractionToConfigVersions(bi, configVersions);
      if (FeedbackProviderImpl.hasErrors()) {
        return;
      }

      processAssociateBusinessInteractionToConfigVersions(bi, validConfigVers);
    }
    finally {
      if (initialBi != null) {
        switchContext(initialBi, (Versioned)null);
      }
      RequestPolicyHelper.checkPolicy();
    }
  }

   
   /**
    * Checks the interaction, then removes duplicates through a set and checks each configuration
    * version. Any recorded error, including one that was there before this call, empties the set
    * so nothing is processed.
    */
   private <E extends InventoryConfigurationVersion> Set<E> validateAssociateBusinessInteractionToConfigVersions(BusinessInteraction bi, Collection<E> configVersions) throws ValidationException {

      Set<E> filteredSet = new HashSet<E>();

      // validate BI.
      isBusinessInteractionActive(bi);

     if (Utils.isEmpty(configVersions)) {
        log.validationError("configuration.configurationListIsNull", new Object[0]);
        return filteredSet;
    }
   
      // The set drops repeats, so the same version given twice gets one item.
      filteredSet.addAll(configVersions);

      Collection<E> toBeValidated = new ArrayList(filteredSet);
      for (E cv : toBeValidated) {
        isConfigurationVersionValid(cv);
     }
      
     if(FeedbackProviderImpl.hasErrors()) {
        filteredSet.clear();
     }
   
      return filteredSet;
   }
   
   /**
    * For each version, an effective date earlier than the interaction's is raised to it. Example:
    * a version dated the 1st and an interaction dated the 5th leaves the version dated the 5th. A
    * visible, in-progress ASSOC_TO_CONFIG item is then created, with the version's id, name and
    * specification name copied in.
    */
   private <E extends InventoryConfigurationVersion> void processAssociateBusinessInteractionToConfigVersions(BusinessInteraction bi, Collection<E> configVersions) {

   
      for (E cv : configVersions) {

         if (Utils.earlierThan(cv.getEffDate(), bi.getEffDate())) {
            cv.setEffDate(bi.getEffDate());
        }
      BusinessInteractionItem biItem = this.makeEntity(BusinessInteractionItem.class);
         biItem.setBusinessInteraction(bi);
         biItem.setAction(BusinessInteractionItemAction.ASSOC_TO_CONFIG);
         biItem.setToEntity(cv);
         biItem.setStatus(BusinessInteractionItemStatus.IN_PROGRESS);
         biItem.setVisibilityLevel(BusinessInteractionItemVisibility.SHOW);
         biItem.setParticipatingEntityId(cv.getId());
         biItem.setParticipatingEntityName(cv.getName());
         biItem.setParticipatingEntitySpecName(cv.getConfigSpec() != null ? cv.getConfigSpec().getName() : null);
         this.createEntity(biItem);
    }

      // The state change happens once, after all items are created, and only for a CREATED
      // interaction.
      if (bi.getAdminState() == BusinessInteractionState.CREATED) {
         super.transition(bi, BusinessInteractionAction.PROCESS);
      
      }
   
      return;
   }


	/**
	 * Approval and issue are done by BusinessInteractionApproverIssuer, with the policy check in
	 * finally.
	 */
	public void approveBusinessInteractions(Collection<BusinessInteraction> biList, boolean cascade) throws ValidationException {
		try {
			BusinessInteractionApproverIssuer biai = new BusinessInteractionApproverIssuer();
			biai.approveBusinessInteractions(biList, cascade);
		}
		finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	public void issueBusinessInteractions(Collection<BusinessInteraction> biList, boolean cascade) throws ValidationException {
		try {
			BusinessInteractionApproverIssuer biai = new BusinessInteractionApproverIssuer();
			biai.issueBusinessInteractions(biList, cascade);
		}
		finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Capture, processing and entity action lookup are done by
	 * BusinessInteractionServiceFulfillment, with the policy check in finally.
	 */
	public BusinessInteraction captureInteraction(BusinessInteraction parentBi, BusinessInteractionType bi) throws ValidationException {
		try {
			BusinessInteractionServiceFulfillment bisf = new BusinessInteractionServiceFulfillment();
			return bisf.captureInteraction(parentBi, bi);
		}
		finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	public BusinessInteraction processInteraction(BusinessInteractionType bi) throws ValidationException {
		try {
            BusinessInteractionServiceFulfillment bisf = new BusinessInteractionServiceFulfillment();
            return bisf.processInteraction(bi);
        }
        finally {
        	RequestPolicyHelper.checkPolicy();
        }
	}

  public String getEntityAction(RootEntity entity, BusinessInteraction bi, String action) throws ValidationException {
    try {
      BusinessInteractionServiceFulfillment bisf = new BusinessInteractionServiceFulfillment();
      return bisf.getEntityAction(entity, bi, action);
    }
    finally {
      RequestPolicyHelper.checkPolicy();
    }
  }
  
  /**
   * Returns the items as given, with no processing.
   */
  public List<BusinessInteractionItemType> preProcessInteractionItems(BusinessInteraction businessInteraction, List<BusinessInteractionItemType> items) throws ValidationException {
    return items;
  }

   /**
    * Takes the text after the last "." and keeps what comes before the first "-". Example:
    * "a.b.PipeDAO-12" gives "PipeDAO". An oid with no "-" after its last "." makes substring
    * throw.
    */
   private static String getClassNameFromOid(String oid) {
      if (log.isDebugEnabled()) {
         log.debug("", new Object[] { "Entered getClassNameFromOid()" });
      }

      String className = oid.substring(oid.lastIndexOf(".") + 1);
      className = className.substring(0, className.indexOf("-"));

      if (log.isDebugEnabled()) {
         log.debug("", new Object[] { "Exited getClassNameFromOid()" });
      }

      return className;
   }

   /**
    * A null interaction goes to log.exception. A cancelled or completed interaction logs an edit
    * error and skips the date check. Otherwise the assignment-resource date check runs only when
    * the effective date field is dirty.
    */
   private void validateUpdate(BusinessInteraction bi) {

      if (bi == null) {
         log.exception("businessInteraction.isNull", new IllegalArgumentException(), new Object[] {});
      }

      if (bi.getAdminState().equals(BusinessInteractionState.CANCELLED) || bi.getAdminState().equals(BusinessInteractionState.COMPLETED)) {
         log.error("businessInteraction.busIntInvalidEdit", new Object[] { bi.getDisplayInfo() });
         return;
      }

      if (isDirty(bi, BusinessInteraction._effDate.getFieldName())) {
         validateEffectiveDate(bi);
      }
   }

   /**
    * For items whose target class name contains "Assignment", checks the interaction's effective
    * date against the interaction installing each PENDING_INSTALL resource. Any throwable is
    * logged and stops the checks.
    */
   private void validateEffectiveDate(BusinessInteraction bi) {
      Finder finder = null;
      try {
         finder = PersistenceHelper.makeFinder();
         finder.setResultClass(BusinessInteractionItem.class);
         finder.addParameter("pBI", bi);
         // The LIKE pattern matches any toEntityClass value containing "Assignment".
         finder.addParameter("peClass", "%Assignment%");
         finder.setJPQLFilter("o.businessInteraction = :pBI AND o.toEntityClass LIKE :peClass");
         Collection items = finder.findMatches();
         Iterator ite = items.iterator();
         while (ite.hasNext()) {
            BusinessInteractionItem item = (BusinessInteractionItem) ite.next();
            Assignment asmt = (Assignment) item.getToEntity();
            LifeCycleManaged lcm = (LifeCycleManaged) asmt.getResource();
            if (lcm.getAdminState().equals(InventoryState.PENDING_INSTALL)) {
               BusinessInteraction installingBI = BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned) lcm);
               BusinessInteractionUtils.validateEffectiveDate(bi, installingBI);
            }
         }
      }
      catch (Throwable t) {
         log.error("", t, new Object[] {});
      }
      finally {
         if (finder != null)
            finder.close();
      }
   }

   /**
    * For each item whose target is a consumable resource in PENDING_INSTALL or PENDING_AVAILABLE,
    * checks the effective date of each consumer's interaction against this interaction. Errors for
    * one item are logged and the loop moves on.
    */
   private void validateEffectiveDate(BusinessInteraction consumableBI, Collection<BusinessInteractionItem> biis) {
      Iterator ite;
      ConsumerManager cMgr = PersistenceHelper.makeConsumerManager();
      for (BusinessInteractionItem bii : biis) {

         Versioned master = (Versioned) bii.getToEntity();
         // Grouped as (not PENDING_INSTALL and not PENDING_AVAILABLE) or not consumable; either
         // case skips the item.
         if (!((LifeCycleManaged) master).getAdminState().equals(InventoryState.PENDING_INSTALL) && !((LifeCycleManaged) master).getAdminState().equals(InventoryState.PENDING_AVAILABLE)
               || !(master instanceof ConsumableResource)) {
            continue;
         }
         try {
            Collection<Consumer> consumers = cMgr.getConsumers((ConsumableResource) master);

            if (!Utils.isEmpty(consumers)) {
               ite = consumers.iterator();
               while (ite.hasNext()) {
                  Consumer consumer = (Consumer) ite.next();
                  BusinessInteraction biOnConsumer = BusinessInteractionUtils.getAssociatedBusinessInteraction((Versioned) consumer);
                  BusinessInteractionUtils.validateEffectiveDate(biOnConsumer, consumableBI);
               }
            }
         }
         catch (Throwable tt) {

            log.error("", tt, new Object[] {});
         }
      }
   }

   /**
    * For masters that are at once a pipe, an entity consumer and a consumable resource, finds the
    * assignments in which the master is the consumer and transfers their items on source. Other
    * masters are ignored, and errors are logged.
    */
   private void transferAssignments(HashMap<String, String> processedItems, BusinessInteractionItem selectedItem, HashMap<BusinessInteractionItem, HashSet<String>> relatedItems,
         BusinessInteraction source, BusinessInteraction target, Versioned master) {

      if (master instanceof Pipe && master instanceof EntityConsumer && master instanceof ConsumableResource) {

         try {
            AssignmentManager am = PersistenceHelper.makeAssignmentManager();
            AssignmentSearchCrteria criteria = am.makeAssignmentSearchCrteria();
            criteria.setResourceClass(master.getClass());
            criteria.setConsumer((EntityConsumer) master);
            Collection assignments = am.findAssignment(criteria);

            for (Object assignment : assignments) {
               if (!(assignment instanceof Versioned)) {
                  continue;
               }

               Versioned versioned = (Versioned) assignment;
               BusinessInteractionItem item = BusinessInteractionUtils.getBusinessInteractionItem(source, versioned);
               if (item != null) {
                  transferItems(processedItems, selectedItem, relatedItems, source, target, item);
               }
            }
         }
         catch (Throwable t) {
            log.error("", t, new Object[] {});
         }
      }
   }

  /**
   * An effective date before now is set to now and the new date is logged as yyyy/MM/dd. Example:
   * a date set yesterday becomes the current time. A null interaction is ignored. The effective
   * date itself must not be null, since compareTo is called on it.
   */
  public void compareAndSetBIEffectiveDate(BusinessInteraction bi) {
    Date currentDate = new Date();
    if(bi != null) {
      if(bi.getEffDate().compareTo(currentDate) < 0) {
        bi.setEffDate(currentDate);
        String dateString = new SimpleDateFormat("yyyy/MM/dd").format(bi.getEffDate());
          log.info("BusinessInteraction effective date is changed to current date: " +dateString, new Object[0]);
      }
    }
  }
  
  /**
   * Returns the first activity of source that already holds an activity item for one of the items,
   * checking items in order, or null when none does. Lookup errors are logged and treated as no
   * match.
   */
  private oracle.communications.inventory.api.entity.Activity checkExistingActivityItems(BusinessInteraction source, List<BusinessInteractionItem> items) {
    boolean canTransfer = true;
    WorkflowManager wfMgr = PersistenceHelper.makeWorkflowManager();
    List<oracle.communications.inventory.api.entity.Activity> activities = wfMgr.getAssociatedActivities(source);
    oracle.communications.inventory.api.entity.Activity activity = null;
    for (BusinessInteractionItem item : items) {
      boolean exists = false;
      try {
        activity = activityItemExists(item, activities);
        exists = activity != null;
      }
    catch (Throwable t) {
        log.error("", t, new Object[] {});
    }
      if (exists) {
        canTransfer = false;
        break;
      }
    }
    return activity;
  }

  /**
   * Runs the native existence query against each activity in turn, with a new finder each time,
   * and returns the first activity that has a row for the item's target. Query errors are logged
   * and the next activity is tried.
   */
  private oracle.communications.inventory.api.entity.Activity activityItemExists(BusinessInteractionItem item, List<oracle.communications.inventory.api.entity.Activity> activities) throws ValidationException {
    boolean activityItemExists = false;
    Finder finder = null;
    oracle.communications.inventory.api.entity.Activity act = null;
    
    for (oracle.communications.inventory.api.entity.Activity activity : activities) {
      try {
        finder = PersistenceHelper.makeFinder();
        // Positional parameters bind, in order, the target's runtime class simple name, its entity
        // id and the activity's entity id.
        finder.addParameter(1, item.getToEntity().getClass().getSimpleName());
        finder.addParameter(2, item.getToEntity().getEntityId());
        finder.addParameter(3, activity.getEntityId());

        // Any returned row means an activity item exists; the query returns at most one.
        Collection<BigDecimal[]> results = finder.findByNativeSQL(ACTIVITY_ITEM_SQL);

        if (results != null && results.size() > 0) {
          activityItemExists = true;
          act = activity;
          break;
        }
      }
      catch (Exception ex) {
        log.error("", ex, new Object[] {});
      }
      finally {
        if (finder != null) {
          finder.close();
        }
      }
    }
    
    return act;
  }


}
