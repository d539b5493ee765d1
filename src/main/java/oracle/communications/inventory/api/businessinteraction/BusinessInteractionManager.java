package oracle.communications.inventory.api.businessinteraction;

import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAttachment;
import oracle.communications.inventory.api.entity.BusinessInteractionChar;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.common.Inventory;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.xmlbeans.BusinessInteractionItemType;
import oracle.communications.inventory.xmlbeans.BusinessInteractionType;
import oracle.communications.platform.persistence.Persistent;

/**
 * Life cycle operations for business interactions: make, find, create, update, delete, complete,
 * cancel, approve, issue, item association, and capture or processing of BusinessInteractionType
 * XML. Bulk operations come in varargs and Collection forms. Only the Collection forms of complete
 * and cancel take a cascade flag, and issue exists only as a Collection form with that flag. Most
 * mutating methods declare ValidationException; the make, find, switchContext,
 * updateBusinessInteraction and compareAndSetBIEffectiveDate methods declare none.
 */
public interface BusinessInteractionManager extends TransitionManager, InventoryManager {

    /**
     * Generates a criteria object suitable for passing to
     * <tt>findBusinessInteraction</tt>. The attributes of this object will be
     * configured so that they return the greatest number of non-null values
     * when filled in and multiple-value criteria will default to <tt>AND</tt>.
     *
     * @return a BusinessInteractionSearchCriteria object
     */
    public BusinessInteractionSearchCriteria makeBusinessInteractionSearchCriteria();

    /**
     * Creates a BusinessInteraction object.
     *
     * @return a BusinessInteraction object
     */

    public BusinessInteraction makeBusinessInteraction();

    /**
     * Creates a BusinessInteractionSpec object.
     *
     * @return a BusinessInteractionSpec object
     */

    public BusinessInteractionSpec makeBusinessInteractionSpec();

    /**
     * Creates a BusinessInteractionChar object.
     *
     * @return a BusinessInteractionChar object
     */

    public BusinessInteractionChar makeBusinessInteractionChar();

    /**
     * Creates a BusinessInteractionAttachment object.
     *
     * @return a BusinessInteractionAttachment object
     */
    public BusinessInteractionAttachment makeBusinessInteractionAttachment();

    /**
     * Finds BusinessInteraction objects.
     *
     * @param searchCriteria the search criteria
     * @return a list of the matching BusinessInteraction objects
     */

    public List<BusinessInteraction> findBusinessInteraction(BusinessInteractionSearchCriteria searchCriteria);

    /**
     * Finds BusinessInteractionItem objects for a BusinessInteraction.
     *
     * @param businessInteraction the BusinessInteraction
     * @return a list of objects that have their relations (Characteristik, referred entities) loaded
     */

    public List<BusinessInteractionItem> findBusinessInteractionItems(BusinessInteraction businessInteraction);

    /**
     * Finds BusinessInteractionItem objects for a BusinessInteraction with given visibility = true.
     *
     * @param businessInteraction the BusinessInteraction
     * @return a list of objects that have visibility == true
     */

    public List<BusinessInteractionItem> findVisibleBusinessInteractionItems(BusinessInteraction businessInteraction);

    /**
     * Finds business interactions reference an item (both WORKING version of the item and @Inventory version of the item).
     *
     * @param item the item in question
     * @return a list of business interactions.
     */

    public List<BusinessInteractionItem> findBusinessInteractionItemsForItem(Persistent item);

    /**
     * Creates one BusinessInteraction object.
     *
     * @param businessInteraction the BusinessInteraction to create
     * @return the created BusinessInteraction
     */

    public BusinessInteraction createBusinessInteraction(BusinessInteraction businessInteraction);

    /**
     * Creates one or more BusinessInteraction objects in bulk
     * such that the parent-child relationships are not broken.
     *
     * @param businesInteractions a Collection of BusinessInteraction objects
     * @return the created BusinessInteraction objects
     * @throws ValidationException
     */

    public List<BusinessInteraction> createBusinessInteractions(Collection<BusinessInteraction> businesInteractions)
        throws ValidationException;

    /**
     * Does the pre-update validations on one or more BusinessInteraction objects. This
     * API is used internally in workflow and business process implementations
     * to avoid an inefficient stair-step style operation on validations.
     * The caller of this method is responsible for updating and persisting the
     * objects, in the case that they pass validation.
     *
     * @param businesInteractions a Collection of BusinessInteraction objects
     * @return the valid BusinessInteraction objects
     * @throws ValidationException
     */
    public List<BusinessInteraction> validatePreUpdateBusinessInteractions(Collection<BusinessInteraction> businesInteractions)
        throws ValidationException;

    /**
     * Updates one or more BusinessInteraction objects in bulk
     * such that the parent-child relationships are not broken.
     *
     * @param businesInteractions to business integration objects to update
     * @return the updated business interactions
     */

    public Collection<BusinessInteraction> updateBusinessInteraction(BusinessInteraction... businesInteractions);

    /**
     * Deletes one or more BusinessInteraction objects in bulk
     * such that the parent-child relationships are not broken.
     * By default, this sets the adminState to <tt>REMOVED</tt>.
     *
     * @param businesInteractions to business integration objects to delete
     */

    public void deleteBusinessInteraction(BusinessInteraction... businesInteractions) throws ValidationException;

    /**
     * Deletes a collection of BusinessInteraction objects in bulk
     * such that the parent-child relationships are not broken.
     * By default, this sets the adminState to <tt>REMOVED</tt>.
     *
     * @param businesInteractions a Collection of BusinessInteraction objects to delete
     */

    public void deleteBusinessInteractions(Collection<BusinessInteraction> businesInteractions)
        throws ValidationException;

    /**
     * Completes one or more BusinessInteraction objects in bulk
     * such that the parent-child relationships are not broken.
     * By default, this enforces exact matching when attempting to enact
     * the BusinessInteractionItems within the BusinessInteraction.
     *
     * @param businesInteractions to business integration objects to complete
     */

    public void completeBusinessInteraction(BusinessInteraction... businesInteractions) throws ValidationException;

    /**
     * Completes one or more BusinessInteraction objects in bulk
     * such that the parent-child relationships are not broken.
     *
     * @param businesInteractions to business integration objects to complete
     * @param cascade             whether the complete is applied to the active child
     *                            BusinessInteractions too
     */

    public void completeBusinessInteractions(Collection<BusinessInteraction> businesInteractions,
                                             boolean cascade) throws ValidationException;

    /**
     * Cancels one or more BusinessInteractions.  By default the BusinessInteraction items are reverted to any existing
     * older version.
     *
     * @param businesInteractions one or more business Interactions to update
     */
    public void cancelBusinessInteraction(BusinessInteraction... businesInteractions) throws ValidationException;

    /**
     * cancels a Collection of BusinessInteraction Object.
     *
     * @param businesInteractions of BusinessInteraction Objects to cancel
     * @param cascade             whether the cancel is applied to the child BusinessInteractions too
     */
    public void cancelBusinessInteractions(Collection<BusinessInteraction> businesInteractions,
                                           boolean cascade) throws ValidationException;

    /**
     * Associates this BusinessInteraction with the given items.
     *
     * @param businessInteraction the BusinessInteraction being updated
     * @param item           the persisted item versions being modified
     */
    public void associateBusinessInteractionToItems(BusinessInteraction businessInteraction, Inventory... item)
        throws ValidationException;

    /**
     * Disassociates this BusinessInteraction from a set of items it knows about.
     *
     * @param businessInteractionItems the BusinessInteractionItems for the BI
     */
    public void disassociateBusinessInteractionFromItems(BusinessInteractionItem... businessInteractionItems)
        throws ValidationException;

    /**
     * Dissociates this BusinessInteraction from all items it knows about.
     *
     * @param businessInteraction the BusinessInteraction being updated
     */
    public void disassociateBusinessInteractionFromAllItems(BusinessInteraction businessInteraction)
        throws ValidationException;


    /**
     * Transitions this items within this BusinessInteraction to the provided item context, identified by the contextId.
     * The valid context is one of the versions of this BI - ENABLED (the working version),
     * ENABLED_WITH_PENDING (the working version) or the most recent COMPLETED version of this BusinessInteraction.
     * <br>
     * By default, a <tt>BusinessInteraction</tt> inherits the state context of its parent.
     * By invoking this API, the state context for the entity is reset to the local <tt>BusinessInteraction</tt> choice.
     * Only working versions are accepted for modification.  If calling this API on an entity that is not in a working
     * <tt>BusinessInteraction</tt> version, use <tt>getWorking</tt> on the returned <tt>Versioned</tt> item.
     *
     * @param contextId the id of the context
     * @param entity    the input entity to be modified
     * @return the output entity that has had its outcome state updated
     */
    public Versioned switchContext(String contextId, Versioned entity);

    /**
     * Transitions this items within this BusinessInteraction to the provided item context.
     * The valid context is one of the versions of this BI - ENABLED (the working version),
     * ENABLED_WITH_PENDING (the working version) or the most recent COMPLETED version of this BusinessInteraction.
     * <br>
     * By default, a <tt>BusinessInteraction</tt> inherits the state context of its parent.
     * By invoking this API, the state context for the entity is reset to the local <tt>BusinessInteraction</tt> choice.
     * Only working versions are accepted for modification.  If calling this API on an entity that is not in a working
     * <tt>BusinessInteraction</tt> version, use <tt>getWorking</tt> on the returned <tt>Versioned</tt> item.
     *
     * @param context the BI context object
     * @param entity  the input entity to be modified
     * @return the output entity that has had its outcome state updated
     */
    public Versioned switchContext(BusinessInteraction context, Versioned entity);

    /**
     * Adds parent-child relationship between two {@link BusinessInteraction} objects.
     *
     * @param parent            the parent BusinessInteraction
     * @param newChildren       the children business integration objects
     * @return updated parent child business integration
     */
    BusinessInteraction addChildBusinessInteraction(BusinessInteraction parent, BusinessInteraction... newChildren)
        throws ValidationException;

    /**
     * removes the parent-child relationship between two {@link BusinessInteraction} objects.
     *
     * @param parent            the parent BusinessInteraction
     * @param oldChildren       the children business integration objects
     * @return updated parent child business integration
     */
    BusinessInteraction removeChildBusinessInteraction(BusinessInteraction parent,
                                                       BusinessInteraction... oldChildren)
        throws ValidationException;

    /**
     * transfers a list of BusinessInteractionItems from one BusinessInteraction to another
     *
     * @param from       source BusinessInteraction
     * @param to         target BusinessInteraction
     * @param biItems the BusinessInteractionItems to transfer
     * @return a valued BusinessInteraction object for target of transfer
     */
    BusinessInteraction transferItems(BusinessInteraction from, BusinessInteraction to,
                                      BusinessInteractionItem... biItems) throws ValidationException;

    /**
     * Creates an empty <tt>BusinessInteractionItemSearchCriteria</tt> object.
     *
     * @return the <tt>BusinessInteractionItemSearchCriteria</tt> object to use in search
     */
    BusinessInteractionItemSearchCriteria makeBusinessInteractionItemSearchCriteria();

    /**
     * Fetches a list of BusinessInteractionItem objects based on the given criteria.
     *
     * @param criteria the search criteria
     * @return a list of BusinessInteractionItems
     */
    List<BusinessInteractionItem> findBusinessInteractionItem(BusinessInteractionItemSearchCriteria criteria);

    /**
     * Fetches a list of BusinessInteractionItem objects based on the given criteria.
     *
     * @param criteria the search criteria
     * @param performTotalCount whether to also count all matches
     * @param totalCounts the list the total count is added to
     * @return a list of BusinessInteractionItems associated with the criteria
     */
    List<BusinessInteractionItem> findBusinessInteractionItem(BusinessInteractionItemSearchCriteria criteria,
                                                              boolean performTotalCount,
                                                              List<Long> totalCounts);

    /**
     * Fetches the BusinessInteractionItem object matching the item and business interaction.
     *
     * @param item the entity in the search
     * @param businessInteraction the business interaction
     * @return the BusinessInteractionItem to return
     */

    BusinessInteractionItem getBusinessInteractionItem(Persistent item,
                                                       BusinessInteraction businessInteraction);

    /**
     * Gets the Version of a referable entity as known to the business interaction.  If there are multiple versions
     * related to the given businessInteraction, the lowest version is returned.
     *
     * @param referredEntity      the referable entity
     * @param businessInteraction the business interaction in the search
     * @return the Version within the BusinessInteraction
     */
    public Version getCurrentVersion(LifeCycleManaged referredEntity,
                                     BusinessInteraction businessInteraction);

    /**
     * Gets the Version of an entity that is no longer in an ENABLED or
     * PENDING_DISABLE state, i.e. the entity version that was posted before the
     * state of the entity changed to the existing state.
     *
     * @param referredEntity the entity
     * @return the Version and state information.
     */
    public Version getPreviousVersion(LifeCycleManaged referredEntity);

    /**
     * Approves one or more BusinessInteraction items.
     *
     * @param BusinessInteractions a collection of BusinessInteractions
     * @param cascade              whether the approve is applied to the active child BusinessInteractions too
     */
    public void approveBusinessInteractions(Collection<BusinessInteraction> BusinessInteractions, boolean cascade)
        throws ValidationException;

    /**
     * Issues one or more BusinessInteraction items.
     *
     * @param BusinessInteractions a collection of BusinessInteractions
     * @param cascade              whether the issue is applied to the active child BusinessInteractions too
     */
    public void issueBusinessInteractions(Collection<BusinessInteraction> BusinessInteractions,
                                          boolean cascade) throws ValidationException;

    /**
     * Associate a business interaction with a collection of InventoryConfigurationVersion entities.
     * 
     * @param businessInteraction business interaction to associate
     * @param configVersions a collection of InventoryConfigurationVersion entities
     */
    public <E extends InventoryConfigurationVersion> void associateBusinessInteractionToConfigVersions(BusinessInteraction businessInteraction,
                                                                   Collection<E> configVersions) throws ValidationException;

    /**
     * Create a BusinessInteractionAttachment object.
     *
     * @param businessInteraction The business interaction under which the attachment will live
     * @param biAttachment The BusinessInteractionAttachment object you want to create
     * @return the created BusinessInteractionAttachment object
     * @exception ValidationException
     */
    public BusinessInteractionAttachment createBusinessInteractionAttachment(BusinessInteraction businessInteraction,
                                                                             BusinessInteractionAttachment biAttachment)
        throws ValidationException;

    /**
     * Captures the business interaction xml and saves CAPTURED business interaction into the db.
     * 
     * @param businessInteraction the business interaction to capture
     * @param biType the xml of business interaction.
     * @return processed business interaction
     */
    public BusinessInteraction captureInteraction(BusinessInteraction businessInteraction,
                                                  BusinessInteractionType biType) throws ValidationException;

    /**
     * Processes the business interaction.
     * 
     * @param biType the xml of business interaction
     * @return processed business interaction
     */
    public BusinessInteraction processInteraction(BusinessInteractionType biType) throws ValidationException;

    /**
     * Determines and returns action string for entity which can be ADD, MODIFY, SCHEDULE, UPDATE, CANCEL, MERGE etc.
     * 
     * @param referredEntity FRT/AR entity
     * @param businessInteraction the business interaction under which the referredEntity will live
     * @param action the requested action, such as create, change, cancel or disconnect
     * @return action string
     */
    public String getEntityAction(RootEntity referredEntity, BusinessInteraction businessInteraction, String action)
        throws ValidationException;
    
    /**
     * After schema validation and before sending business interaction items to process, the method is called. Allows users to perform a customized pre-processing logic.
     * @param businessInteraction business interaction instance 
     * @param biItems list of business interaction items
     * @return list of pre-processed business interaction items
     * @throws ValidationException
     */
    public List<BusinessInteractionItemType> preProcessInteractionItems(BusinessInteraction businessInteraction, List<BusinessInteractionItemType> biItems) throws ValidationException;
    
    /**
     * Applies reparenting and sends request to workflow engine or creates activities corresponding to business interaction items.
     * 
     * @param businessInteraction the business interaction to process. Can be empty for customization purposes
     */
    public void sendRequest(BusinessInteraction businessInteraction)throws ValidationException;

    /**
     * Applies effective date passed in business interaction to the business interaction items within the business interaction.
     * 
     * @param bi the instance of business interaction 
     */
    void compareAndSetBIEffectiveDate(BusinessInteraction bi);
}
