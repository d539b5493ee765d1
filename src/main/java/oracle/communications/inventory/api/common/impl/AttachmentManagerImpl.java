/*
 * Creates, updates, deletes and searches attachments, custom involvements and relationship
 * entities. It turns away duplicates, and entities owned by a business interaction other than the
 * one in the user environment. The public custom involvement create, update and delete methods
 * each build an AspectJ join point and pass it to a global rule advice. That advice calls a
 * specification based argument advice, which calls the private do method that does the work.
 * Creation runs through createAttachment (validate, search with findAttachments, then persist),
 * and relationship duplicates are counted using attribute names from a static table filled in the
 * static initializer.
 */
package oracle.communications.inventory.api.common.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.common.AttachmentSearchCriteria;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.CustomInvolvementSearchCriteria;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.consumer.ConditionManager;
import oracle.communications.inventory.api.consumer.ConditionSearchCriteria;
import oracle.communications.inventory.api.consumer.ReservationManager;
import oracle.communications.inventory.api.consumer.ReservationSearchCriteria;
import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConditionType;
import oracle.communications.inventory.api.entity.CustomInvolvementCharacteristic;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.InvGroupRef;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.PartyCustomNetworkAddressRel;
import oracle.communications.inventory.api.entity.PartyCustomObjectRel;
import oracle.communications.inventory.api.entity.PartyNetworkNodeRel;
import oracle.communications.inventory.api.entity.PartyPipeTerminationPointRel;
import oracle.communications.inventory.api.entity.PartyProductRel;
import oracle.communications.inventory.api.entity.PartyServiceRel;
import oracle.communications.inventory.api.entity.PlaceCustomNetworkAddressRel;
import oracle.communications.inventory.api.entity.PlaceCustomObjectRel;
import oracle.communications.inventory.api.entity.PlaceDeviceInterfaceRel;
import oracle.communications.inventory.api.entity.PlaceEquipmentRel;
import oracle.communications.inventory.api.entity.PlaceInventoryGroupRel;
import oracle.communications.inventory.api.entity.PlaceLogicalDeviceAccountRel;
import oracle.communications.inventory.api.entity.PlaceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.PlaceNetworkNodeRel;
import oracle.communications.inventory.api.entity.PlaceNetworkRel;
import oracle.communications.inventory.api.entity.PlacePartyRel;
import oracle.communications.inventory.api.entity.PlacePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PlacePipeRel;
import oracle.communications.inventory.api.entity.PlacePipeTerminationPointRel;
import oracle.communications.inventory.api.entity.PlaceServiceRel;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.Condition;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.InvalidBusinessInteractionException;
import oracle.communications.inventory.api.exception.ReadOnlyEntityException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.entity.impl.InvGroupRefDAO;
import oracle.communications.platform.entity.impl.PartyCustomNetworkAddressRelDAO;
import oracle.communications.platform.entity.impl.PartyCustomObjectRelDAO;
import oracle.communications.platform.entity.impl.PartyNetworkNodeRelDAO;
import oracle.communications.platform.entity.impl.PartyPipeTerminationPointRelDAO;
import oracle.communications.platform.entity.impl.PartyProductRelDAO;
import oracle.communications.platform.entity.impl.PartyServiceRelDAO;
import oracle.communications.platform.entity.impl.PlaceCustomNetworkAddressRelDAO;
import oracle.communications.platform.entity.impl.PlaceCustomObjectRelDAO;
import oracle.communications.platform.entity.impl.PlaceDeviceInterfaceRelDAO;
import oracle.communications.platform.entity.impl.PlaceEquipmentRelDAO;
import oracle.communications.platform.entity.impl.PlaceInventoryGroupRelDAO;
import oracle.communications.platform.entity.impl.PlaceLogicalDeviceAccountRelDAO;
import oracle.communications.platform.entity.impl.PlaceLogicalDeviceRelDAO;
import oracle.communications.platform.entity.impl.PlaceNetworkNodeRelDAO;
import oracle.communications.platform.entity.impl.PlaceNetworkRelDAO;
import oracle.communications.platform.entity.impl.PlacePartyRelDAO;
import oracle.communications.platform.entity.impl.PlacePhysicalDeviceRelDAO;
import oracle.communications.platform.entity.impl.PlacePipeRelDAO;
import oracle.communications.platform.entity.impl.PlacePipeTerminationPointRelDAO;
import oracle.communications.platform.entity.impl.PlaceServiceRelDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

/**
 * Persistence work is done by inherited helpers such as makeEntity, createEntity, updateEntity,
 * deleteEntity, attach, connect and refresh; this class decides what to check before calling them.
 * Static state (the log, three join point static parts and the relationship attribute table) is
 * set in the static initializer. So it exists before any constructor runs, and every instance
 * shares it.
 */
public class AttachmentManagerImpl extends BaseInvManager implements AttachmentManager {

    /**
     * Assigned in the static initializer and shared by all instances; the constructor reads it,
     * and class initialization guarantees it is set before the first instance is built.
     */
    private static Log log;
    /**
     * Read from the log once per instance, so a log level change after construction does not
     * switch debug messages on or off for an existing manager.
     */
    private final boolean debugEnabled;
    /**
     * Used by getReferenceStr to turn a criteria class into the registry class whose simple name
     * is compared with the stored from and to entity class columns; isDuplicateRel fetches its own
     * registry into a local of the same name instead.
     */
    private TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();

    // static join points used to run the extension rules around the custom involvement operations
    private static JoinPoint.StaticPart deleteCustomInvolvementJoinPoint;
    private static JoinPoint.StaticPart createCustomInvolvementJoinPoint;
    private static JoinPoint.StaticPart updateCustomInvolvementJoinPoint;

    /**
     * Holds the from and to attribute names of a relationship entity, used to query for duplicate relationships.
     *
     */
    public static class AttributeMapping {

        /**
         * Attribute name on the target side of a relationship, placed into the JPQL of
         * isDuplicateRel as "o.<name> = :pToEntity".
         */
        String toEntityAttributeName = null;
        String fromEntityAttributeName = null;

        /**
         * Takes the from name first and the to name second, the reverse of the field declaration
         * order; the static initializer passes the place or party attribute as the from name.
         */
        AttributeMapping(String fromAttributeName, String toAttributeName) {
            this.toEntityAttributeName = toAttributeName;
            this.fromEntityAttributeName = fromAttributeName;
        }

        public String getToEntityAttributeName() {
            return this.toEntityAttributeName;
        }

        public String getFromEntityAttributeName() {
            return this.fromEntityAttributeName;
        }
    }

    // relationship entity class to its from and to attribute names
    private static final Map<Class, AttributeMapping> relAttributesMap;

    /**
     * Calls super before reading the static log, which class initialization has already assigned
     * by the time any instance is built.
     */
    public AttachmentManagerImpl() {
        super();
        debugEnabled = log.isDebugEnabled();
    }

    /**
     * Returns a new criteria on each call. findAttachments rewrites the from and to fields of a
     * bidirectional criteria, so a criteria object passed to it should not be reused for another
     * search.
     */
    @Override
    public AttachmentSearchCriteria makeAttachmentSearchCriteria() {
        return new AttachmentSearchCriteriaImpl();
    }

    /**
     * Delegates to the inherited makeEntity, which gives an unsaved attachment; it becomes
     * persistent only through createAttachment on the custom involvement create path.
     */
    public Attachment makeAttachment() throws InstantiationException,
            IllegalAccessException {
        return makeEntity(Attachment.class);
    }

    /**
     * Returns, in input order, every non-null attachment that is already persistent, every one
     * that matches a stored duplicate and every newly created one. For a duplicate, the unsaved
     * input object itself is returned, not the stored row; a new one is returned as createEntity
     * gave it. Entries that fail validateCreateAttachment are left out, their problems having gone
     * to the validation log, and null entries are skipped.
     */
    private Attachment[] createAttachment(Attachment... attachments)
            throws ValidationException {
        // A null array is thrown at once as a caller error, while null elements inside it are only
        // skipped by the loop.
        if (attachments == null) {
            throw new IllegalArgumentException("attachments == null");
        }
        ArrayList<Attachment> list = new ArrayList<Attachment>();
        for (int i = 0; i < attachments.length; i++) {
            Attachment attachment = attachments[i];
            if (attachment != null) {
                // Persistent attachments go straight into the result without validation or
                // duplicate search, so passing a stored attachment again returns it unchanged.
                if (isPersistent(attachment)) {
                    list.add(attachment);
                } else if (validateCreateAttachment(attachment)) {
                    // Entity validation runs only after the shape and business interaction checks
                    // of validateCreateAttachment passed.
                    attachment.validate();
                    // Both ends must already be persistent; an unsaved end throws an exception
                    // instead of being logged as a validation error.
                    if ((attachment.getFromEntity() != null)
                            && isTransient(attachment.getFromEntity())) {
                        throw new IllegalArgumentException("Invalid transient attachment.fromEntity: "
                                + attachment.getFromEntity());
                    }
                    if ((attachment.getToEntity() != null)
                            && isTransient(attachment.getToEntity())) {
                        throw new IllegalArgumentException("Invalid transient attachment.toEntity: "
                                + attachment.getToEntity());
                    }

                    // check for duplicate
                    AttachmentSearchCriteria criteria =
                            makeAttachmentSearchCriteria();
                    // The search looks for an attachment of the same type between the same two
                    // entities. Role keys are set only when present; with the duplicate check flag
                    // set below, an absent role key then matches only stored rows whose role key
                    // is null.
                    criteria.setAttachmentType(attachment.getAttachmentType());
                    criteria.setFromEntity(attachment.getFromEntity());
                    if (attachment.getFromEntityRoleKey() != null) {
                        criteria.setFromEntityRoleKey(attachment.getFromEntityRoleKey());
                    }
                    criteria.setToEntity(attachment.getToEntity());
                    if (attachment.getToEntityRoleKey() != null) {
                        criteria.setToEntityRoleKey(attachment.getToEntityRoleKey());
                    }
                    // A bidirectional search makes a stored attachment from B to A count as a
                    // duplicate of a new one from A to B. setRange(0, 1) asks for at most one row,
                    // which is enough to decide.
                    criteria.setBidirectional(true);
                    criteria.setRange(0L, 1);

                    // An empty name is the marker findAttachments turns into an is-null clause, so
                    // an attachment without a specification only matches stored attachments
                    // without one.
                    if (attachment.getCustomInvolvementSpecification() != null) {
                        criteria.setCISpecName(attachment.getCustomInvolvementSpecification().getName());
                    } else {
                        criteria.setCISpecName("");
                    }
                    criteria.setSearchForDuplicateCheck(true);

                    Collection col = findAttachments(criteria);
                    // On a match nothing is written: the info log names both ends and the input
                    // object is still returned, so callers cannot tell a duplicate from a created
                    // attachment by the result alone.
                    if (col.size() > 0) {
                        if (debugEnabled) {
                            log.debug("", "Attachment is already persistent: ",
                                      attachment);
                        }
                        String fromId = null;
                        String toId = null;
                        // The log uses the business id of root entity ends and the object id of
                        // any other persistent end.
                        if (attachment.getFromEntity() instanceof RootEntity) {
                            fromId =
                                    ((RootEntity) (attachment.getFromEntity())).getId();
                        } else {
                            fromId = attachment.getFromEntity().getOid();
                        }
                        if (attachment.getToEntity() instanceof RootEntity) {
                            toId = ((RootEntity) (attachment.getToEntity())).getId();
                        } else {
                            toId = attachment.getToEntity().getOid();
                        }
                        log.info("attachment.alreadyAttached", fromId, toId);
                        list.add(attachment);
                    } else {
                        // connect to database objects
                        attachment.setFromEntity(attachment.getFromEntity().connect());
                        // Both ends are replaced by the instances connect returns, the from end
                        // just above and the to end here, so the derived name fields and
                        // createEntity below use those instances.
                        attachment.setToEntity(attachment.getToEntity().connect());
                        // Ends are marked dirty only when a business interaction is present in the
                        // user environment; outside one they are left untouched.
                        if (UserEnvironmentFactory.getBusinessInteraction() !=
                            null) {
                            // make the from and to entity as dirty
                            makeDirty(attachment.getFromEntity());
                            makeDirty(attachment.getToEntity());
                        }
                        // log details of blocked or reserved preconfigured resources,
                        // unless the caller is a web service and the system config is disabled
                        boolean isWebService =
                            UserEnvironmentFactory.getUserEnvironment().getIsWebService();
                        // The property defaults to false when absent, which turns the resource
                        // logging below off for web service callers unless it is configured on.
                        boolean isLogEnabled =
                            SystemConfig.getInstance().getBooleanProperty("uim.attachment.ws.log.information.enabled",
                                                                          false);
                        // Equivalent to !isWebService || isLogEnabled. Example: a web service call
                        // with the property false gives false and skips the condition and
                        // reservation queries, while a non web service call gives true whatever
                        // the property says.
                        boolean isInfoLogRequired =
                            ((!isWebService) ? true : ((isWebService &&
                                                        isLogEnabled) ? true :
                                                       false));
                        // Only a consumable resource on the to side is examined; one on the from
                        // side is never looked up.
                        if (isInfoLogRequired &&
                            attachment.getToEntity() instanceof ConsumableResource) {
                            ConsumableResource resource =
                                (ConsumableResource) attachment.getToEntity();
                            // The resource is passed through attach, and the returned instance is
                            // the query value for both the condition and the reservation search.
                            resource =
                                    attach(resource);
                            ConditionManager cMgr =
                                PersistenceHelper.makeConditionManager();
                            // Finds conditions on this resource whose type equals BLOCKED, using a
                            // fresh criteria item for each field, since one item holds one value
                            // and one operator.
                            ConditionSearchCriteria conditionSearchCriteria =
                                cMgr.makeConditionSearchCriteria();
                            CriteriaItem cItem =
                                conditionSearchCriteria.makeCriteriaItem();
                            cItem.setValue(resource);
                            cItem.setOperator(CriteriaOperator.EQUALS);
                            conditionSearchCriteria.setResource(cItem);
                            cItem =
                                    conditionSearchCriteria.makeCriteriaItem();
                            cItem.setValue(ConditionType.BLOCKED);
                            cItem.setOperator(CriteriaOperator.EQUALS);
                            conditionSearchCriteria.setType(cItem);
                            Collection<? extends Condition> conditions =
                                cMgr.findConditions(conditionSearchCriteria);
                            // A blocking condition without an end date is logged with its start
                            // date only, and one ending after the current time is logged with its
                            // start and end date. Conditions that have already ended log nothing.
                            if (!Utils.isEmpty(conditions)) {
                                for (Condition consumer : conditions) {
                                    if (consumer.getValidFor().getEndDate() ==
                                        null) {
                                        log.info("consumer.preconfiguredResourceIsBlockedNoEndDate",
                                                 resource.getDisplayInfo(),
                                                 consumer.getValidFor().getStartDate());
                                    } else if (consumer.getValidFor().getEndDate().after(new Date())) {
                                        log.info("consumer.preconfiguredResourceIsBlocked",
                                                 resource.getDisplayInfo(),
                                                 consumer.getValidFor().getStartDate(),
                                                 consumer.getValidFor().getEndDate());
                                    }
                                }
                            } else {
                                // no blocking conditions, look for reservations
                                ReservationManager rMgr =
                                    PersistenceHelper.makeReservationManager();
                                // Reservations are searched only when the condition search
                                // returned nothing; if it returned only blocking conditions that
                                // have already ended, nothing is logged and reservations are not
                                // checked either.
                                ReservationSearchCriteria reservationSearchCriteria =
                                    rMgr.makeReservationSearchCriteria();
                                cItem =
                                        reservationSearchCriteria.makeCriteriaItem();
                                cItem.setOperator(CriteriaOperator.EQUALS);
                                cItem.setValue(resource);
                                reservationSearchCriteria.setResource(cItem);
                                Collection<? extends Reservation> reservations =
                                    rMgr.findReservations(reservationSearchCriteria);
                                if (!Utils.isEmpty(reservations)) {
                                    for (Reservation consumer :
                                         reservations) {
                                        // A reservation is logged only when its validity ends
                                        // after now, and the message carries its start date and
                                        // its expiry value rather than its end date.
                                        if (consumer.getValidFor().getEndDate().after(new Date())) {
                                            log.info("consumer.preconfiguredResourceIsReserved",
                                                     resource.getDisplayInfo(),
                                                     consumer.getValidFor().getStartDate(),
                                                     consumer.getExpiry());
                                        }
                                    }
                                }
                            }
                        }
                        // The id, name and specification name of each root entity end are copied
                        // onto the attachment before saving. The specification name stays unset
                        // when the entity has none, and non-root ends get none of these fields.
                        if (attachment.getFromEntity() instanceof RootEntity) {
                            RootEntity fromEntity =
                                (RootEntity) attachment.getFromEntity();
                            attachment.setFromEntityId(fromEntity.getId());
                            attachment.setFromEntityName(fromEntity.getName());
                            if (fromEntity.getSpecification() != null) {
                                attachment.setFromEntitySpecName(fromEntity.getSpecification().getName());
                            }
                        }
                        if (attachment.getToEntity() instanceof RootEntity) {
                            RootEntity toEntity =
                                (RootEntity) attachment.getToEntity();
                            attachment.setToEntityId(toEntity.getId());
                            attachment.setToEntityName(toEntity.getName());
                            if (toEntity.getSpecification() != null) {
                                attachment.setToEntitySpecName(toEntity.getSpecification().getName());
                            }
                        }

                        // save to database
                        attachment = createEntity(attachment);
                        // The instance createEntity returned replaced the local reference just
                        // above, so the result holds the persisted instance rather than the
                        // transient input.
                        list.add(attachment);
                    }
                }

            }
        }
        // An input with only null or invalid entries yields an empty array, never null.
        return list.toArray(new Attachment[list.size()]);
    }

    /**
     * Validate before creating attachment.
     */
    private boolean validateCreateAttachment(Attachment attachment) throws ValidationException {
        // Reports problems through validation error logging and returns false instead of throwing.
        // The structural checks form one else-if chain, so at most one of them is logged per
        // attachment. The business interaction checks below still run after a structural failure,
        // because a null end is simply not Versioned.
        boolean valid = true;

        if (attachment.getFromEntity() == null) {
            valid = false;
            log.validationError("attachment.fromEntityNull",
                                "attachment.getfromEntity is null");
        } else if (attachment.getToEntity() == null) {
            valid = false;
            log.validationError("attachment.toEntityNull",
                                "attachment.gettoEntity is null");
        } else if ((attachment.getFromEntity()).equals(attachment.getToEntity())) {
            valid = false;
            log.validationError("attachment.toFromEntityEqual",
                                "attachment.toFromEntityEqual ");
        } else if ((attachment).fromEntityReferences(attachment.getToEntity())) {
            // Reached only when both ends are set and differ; an attachment whose from entity
            // already references the to entity is refused.
            valid = false;
            log.validationError("attachment.duplicateReference",
                                "attachment.duplicateReference");
        }

        // With no business interaction in the user environment, any end owned by one is read-only;
        // with one present, an owned end must be owned by that same one. Example: context X, an
        // unowned from end and a to end owned by Y give an invalid to end. Context X with both
        // ends owned by X is valid.
        boolean fromEntityInvalid = false;
        Persistent fromEntity = attachment.getFromEntity();
        BusinessInteraction fromResourceBI = null;
        // Only Versioned entities can be owned by a business interaction; any other end counts as
        // unowned and never fails these checks.
        if (fromEntity instanceof Versioned) {
            fromResourceBI =
                    BusinessInteractionUtils.getAssociatedBusinessInteraction(((Versioned) fromEntity));
        }
        boolean toEntityInvalid = false;
        Persistent toEntity = attachment.getToEntity();
        BusinessInteraction toResourceBI = null;
        if (toEntity instanceof Versioned) {
            toResourceBI =
                    BusinessInteractionUtils.getAssociatedBusinessInteraction(((Versioned) toEntity));
        }

        BusinessInteraction currentContext = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (currentContext == null) {
            if (fromResourceBI != null) {
                fromEntityInvalid =
                        true; // Resource under BI but no BI in context
            }
            if (toResourceBI != null) {
                toEntityInvalid =
                        true; // Resource under BI but no BI in context
            }
        } else {
            if (fromResourceBI == null) {
                // from resource not under BI control, BI-context exists
                if (toResourceBI != null &&
                    !currentContext.equals(toResourceBI)) {
                    toEntityInvalid = true; // Resource under BI's that's not same as BI-context
                }
            } else {
                // BI-context exists, resource under BI
                if (!fromResourceBI.equals(currentContext)) {
                    fromEntityInvalid = true; // Resource under BI's that's not same as BI-context
                }
                if (toResourceBI != null &&
                    !currentContext.equals(toResourceBI)) {
                    toEntityInvalid = true; // Resource under BI's that's not same as BI-context
                }
            }
        }
        // When both ends are invalid only the from end is reported. The message carries the entity
        // display text and the owning interaction's id, which is present because an end is only
        // marked invalid when it has an owner.
        if (fromEntityInvalid) {
            valid = false;
            log.validationError("businessInteraction.updateOnReadOnly",
                                new ReadOnlyEntityException(),
                                BusinessInteractionUtils.getEntityDisplayInfo(fromEntity),
                                fromResourceBI.getId());
        } else if (toEntityInvalid) {
            valid = false;
            log.validationError("businessInteraction.updateOnReadOnly",
                                new ReadOnlyEntityException(),
                                BusinessInteractionUtils.getEntityDisplayInfo(toEntity),
                                toResourceBI.getId());
        }

        return valid;
    }
    
    /**
     * Validate before creating relationship table entry.
     */
    private boolean validateCreateRel(Involvement involvement) throws ValidationException {
        // Applies the same ownership rules as validateCreateAttachment to an involvement's two
        // ends, without the null, equality and reference checks; createRel calls it after its
        // duplicate check and returns null when it fails.
        boolean valid = true;

        boolean fromEntityInvalid = false;
        Persistent fromEntity = involvement.getFromEntity();
        BusinessInteraction fromResourceBI = null;
        if (fromEntity instanceof Versioned) {
            fromResourceBI =
                    BusinessInteractionUtils.getAssociatedBusinessInteraction(((Versioned) fromEntity));
        }
        boolean toEntityInvalid = false;
        Persistent toEntity = involvement.getToEntity();
        BusinessInteraction toResourceBI = null;
        if (toEntity instanceof Versioned) {
            toResourceBI =
                    BusinessInteractionUtils.getAssociatedBusinessInteraction(((Versioned) toEntity));
        }

        BusinessInteraction currentContext = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
        if (currentContext == null) {
            if (fromResourceBI != null) {
                fromEntityInvalid =
                        true; // Resource under BI but no BI in context
            }
            if (toResourceBI != null) {
                toEntityInvalid =
                        true; // Resource under BI but no BI in context
            }
        } else {
            if (fromResourceBI == null) {
                // from resource not under BI control, BI-context exists
                if (toResourceBI != null &&
                    !currentContext.equals(toResourceBI)) {
                    toEntityInvalid = true; // Resource under BI's that's not same as BI-context
                }
            } else {
                // BI-context exists, resource under BI
                if (!fromResourceBI.equals(currentContext)) {
                    fromEntityInvalid = true; // Resource under BI's that's not same as BI-context
                }
                if (toResourceBI != null &&
                    !currentContext.equals(toResourceBI)) {
                    toEntityInvalid = true; // Resource under BI's that's not same as BI-context
                }
            }
        }
        if (fromEntityInvalid) {
            valid = false;
            log.validationError("businessInteraction.updateOnReadOnly",
                                new ReadOnlyEntityException(),
                                BusinessInteractionUtils.getEntityDisplayInfo(fromEntity),
                                fromResourceBI.getId());
        } else if (toEntityInvalid) {
            valid = false;
            log.validationError("businessInteraction.updateOnReadOnly",
                                new ReadOnlyEntityException(),
                                BusinessInteractionUtils.getEntityDisplayInfo(toEntity),
                                toResourceBI.getId());
        }

        return valid;
    }

    /**
     * Find attachments via search criteria.
     *
     * @return List of attachments
     */
    private List<Attachment> findAttachments(AttachmentSearchCriteria criteria) throws ValidationException {

        // The criteria must not be null: the range read is guarded, but every filter step below
        // reads the criteria directly. Filter pieces are joined with AND, and params and values
        // grow in step so that each parameter name lines up with its value by position.
        List<Attachment> result = new ArrayList<Attachment>();

        long[] range = null;
        if (criteria != null) {
            range = criteria.getRange();
        }

        Finder finder = null;

        try {
            // Opened inside the try so the finally closes it on every exit, including an exception
            // thrown while the filter is being built.
            finder = PersistenceHelper.makeFinder();
            boolean hasParams = false;
            finder.setResultClass(Attachment.class);
            StringBuilder filterStr = new StringBuilder();
            ArrayList<String> params = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();

            // Each id, name and specification name criteria item may add its own clause and
            // parameters through QueryHelper, ahead of the type, specification and reference
            // clauses below.
            QueryHelper.buildCriteriaItemFilter(criteria.getFromEntityId(),
                                                filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getFromEntityName(),
                                                filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getFromEntitySpecName(),
                                                filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getToEntityId(),
                                                filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getToEntityName(),
                                                filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getToEntitySpecName(),
                                                filterStr, params, values);

            // Check for attachment type
            finder.addJPQLLeftJoin("customInvolvementSpecification ciSpec");
            // The specification left join above is added on every search, whatever the criteria
            // hold; only a non-null type array can add a type clause.
            if (criteria.getAttachmentType() != null) {
                AttachmentType[] types = criteria.getAttachmentType();
                String typeStr = null;
                // Non-null types are ORed inside one bracket, and each parameter is named by its
                // array index so names stay unique. Example: types [A, null, B] give "(
                // o.attachmentType = :pAttachmentType0 OR o.attachmentType = :pAttachmentType2 )"
                // with values A and B.
                for (int i = 0; i < types.length; i++) {
                    AttachmentType type = types[i];
                    if (type != null) {
                        if (typeStr == null) {
                            typeStr = "( ";
                        } else {
                            typeStr = typeStr + " OR ";
                        }
                        typeStr =
                                typeStr + "o.attachmentType = :pAttachmentType" +
                                i;
                        params.add("pAttachmentType" + i);
                        values.add(type);
                        hasParams = true;
                    }
                }
                // An array holding only nulls adds no type clause, so the search is then not
                // limited by type.
                if (typeStr != null) {
                    typeStr = typeStr + " )";
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                    filterStr.append(typeStr);
                }
            }

            // Check for custom involvement spec name; an empty name matches entries without a specification
            if (criteria.getCISpecName() != null) {
                // Elements must be non-null. An empty name adds its own ANDed clause at once and
                // resets the OR group, and every other name is ORed into one group that is
                // appended after the loop. Example: [""] gives "(o.customInvolvementSpecification
                // is null )". ["X", "Y"] gives "( o.customInvolvementSpecification.name =
                // :pCISpecName0 OR o.customInvolvementSpecification.name = :pCISpecName1 )".
                String[] names = criteria.getCISpecName();
                String nameStr = null;
                for (int i = 0; i < names.length; i++) {
                    String name = names[i];
                    if (name.equals("")) {
                        nameStr =
                                "(o.customInvolvementSpecification is null";
                        if (nameStr != null) {
                            nameStr = nameStr + " )";
                            if (filterStr.length() > 0) {
                                filterStr.append(" AND ");
                            }
                            filterStr.append(nameStr);
                        }
                        name = null;
                        nameStr = null;
                    }
                    if (name != null) {
                        if (nameStr == null) {
                            nameStr = "( ";
                        } else {
                            nameStr = nameStr + " OR ";
                        }
                        nameStr =
                                nameStr + "o.customInvolvementSpecification.name = :pCISpecName" +
                                i;
                        params.add("pCISpecName" + i);
                        values.add(name);
                        hasParams = true;
                    }
                }
                if (nameStr != null) {
                    nameStr = nameStr + " )";
                    if (filterStr.length() > 0) {
                        filterStr.append(" AND ");
                    }
                    filterStr.append(nameStr);
                }
            }

            // check for fromEntity, fromClass and fromRefId
            String refStr = getReferenceStr(criteria, params, values, "1");

            // getReferenceStr, called with suffix "1", has already written class and reference id
            // fields into the criteria from its entities. A bidirectional search with a non-empty
            // clause then ORs in a reverse clause built with suffix "2". That way rows from A to B
            // or from B to A match, and the two clauses never share a parameter name.
            if (refStr != null && !refStr.trim().equals("") &&
                criteria.isBidirectional()) {
                // check fromEntity with toEntity
                // check toEntity with fromEntity
                Class<? extends Persistent> fromClass =
                    criteria.getFromClass();
                String fromRefId = criteria.getFromRefId();
                Persistent fromEntity = criteria.getFromEntity();
                // The from and to entity, class and reference id are swapped in the criteria
                // itself, and the criteria stays swapped after this method returns; the role keys
                // are not swapped, so the reverse clause tests them on the same sides as the
                // forward one.
                criteria.setFromClass(criteria.getToClass());
                criteria.setFromRefId(criteria.getToRefId());
                criteria.setFromEntity(criteria.getToEntity());
                criteria.setToClass(fromClass);
                criteria.setToRefId(fromRefId);
                criteria.setToEntity(fromEntity);
                refStr = "( " + refStr + " OR ";
                refStr = refStr + getReferenceStr(criteria, params, values, "2");
                refStr = refStr + " )";
            }
            // An empty reference clause adds nothing. That is the case when no entity, class,
            // reference id or role key is set and no duplicate check is asked for.
            if ((refStr != null) && !refStr.trim().equals("")) {
                hasParams = true;
                if (filterStr.length() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append(refStr);
            }

            // Set JPQL filter
            finder.setJPQLFilter(filterStr.toString());
            finder.setParameters(params.toArray(new String[params.size()]),
                                 values.toArray(new Object[values.size()]));

            // Results are sorted by attachment type, then from entity class, then to entity class.
            finder.addAscendingOrdering(new String[] { "attachmentType", "fromEntityClass", "toEntityClass" });

            // set range
            if ((range != null) && (range.length >= 2) && (range[0] >= 0) &&
                (range[1] >= 0)) {
                // The range is passed on only when it has at least two elements and both are
                // non-negative. createAttachment asks for (0, 1) and isDuplicateCustomInvolvement
                // for (0, 2).
                finder.setRange(range[0], range[1]);
            }
            // The finder is cast to InventoryFinder for the inherited findMatches, which also
            // receives the criteria. The matches are copied into a new ArrayList, and
            // isDuplicateCustomInvolvement relies on that when it removes elements through an
            // iterator.
            result.addAll(findMatches((InventoryFinder) finder, criteria));
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    /**
     * The parameter name must carry its leading colon, as every caller passes it, because the
     * fragment goes into the JPQL filter unchanged.
     */
    private String getEqualStr(String attrName, String parmName) {

        return attrName + " = " + parmName;
    }

    /**
     * Builds the ANDed from side and to side conditions wrapped in parentheses, or returns an
     * empty string when none apply. Each named parameter it adds goes to params, with its value to
     * values in the same order. The suffix is appended to each name so the forward and reverse
     * clauses of a bidirectional search can share one parameter list.
     */
    private String getReferenceStr(AttachmentSearchCriteria criteria,
                                   ArrayList<String> params,
                                   ArrayList<Object> values, String suffix) {

        StringBuilder filterStr = new StringBuilder();

        // get fromEntity attribute values
        if (criteria.getFromEntity() != null) {
            // An object without an object id yet gets one from getObjectId; the entity's class and
            // this id then replace any class or reference id already in the criteria.
            String oid = criteria.getFromEntity().getOid();
            if (oid == null) {
                oid = getObjectId(criteria.getFromEntity());
            }
            criteria.setFromClass(criteria.getFromEntity().getClass());
            criteria.setFromRefId(oid);
        }
        // The stored class column is compared with the simple name of the class the type registry
        // gives for the criteria class, not with the class object itself.
        if (criteria.getFromClass() != null) {
            String classStr =
                getEqualStr("o.fromEntityClass", ":pFromEntityClass" + suffix);
            if (filterStr.length() > 0) {
                filterStr.append(" AND ");
            }
            filterStr.append(classStr);
            params.add("pFromEntityClass" + suffix);
            Class entityClass = typeRegistry.classFor(criteria.getFromClass());
            values.add(entityClass.getSimpleName());
        }
        // The reference id only decides whether this clause is added; the bound value is the from
        // entity's entity id, so the clause expects a from entity in the criteria.
        if (criteria.getFromRefId() != null) {
            String classStr =
                getEqualStr("o.fromEntityRef", ":pfromEntityId" + suffix);
            if (filterStr.length() > 0) {
                filterStr.append(" AND ");
            }
            filterStr.append(classStr);
            params.add("pfromEntityId" + suffix);
            values.add(criteria.getFromEntity().getEntityId());
        }
        // A role key restricts the match to that key. Without one, a duplicate check still
        // requires a null role key, so an attachment without a role does not match one that has a
        // role, while an ordinary search leaves role keys open.
        if (criteria.getFromEntityRoleKey() != null) {
            String classStr =
                getEqualStr("o.fromEntityRoleKey", ":pfromEntityRoleKey" + suffix);
            if (filterStr.length() > 0) {
                filterStr.append(" AND ");
            }
            filterStr.append(classStr);
            params.add("pfromEntityRoleKey" + suffix);
            values.add(criteria.getFromEntityRoleKey());
        } else if (criteria.isSearchForDuplicateCheck()) {
            if (filterStr.length() > 0) {
                filterStr.append(" AND ");
            }
            filterStr.append(" o.fromEntityRoleKey is null");
        }

        // get toEntity attribute values
        if (criteria.getToEntity() != null) {
            // The to side follows the same steps as the from side: it derives class and reference
            // id from the to entity, binds the to entity's entity id and compares against the
            // registry class simple name.
            String oid = criteria.getToEntity().getOid();
            if (oid == null) {
                oid = getObjectId(criteria.getToEntity());
            }
            criteria.setToClass(criteria.getToEntity().getClass());
            criteria.setToRefId(oid);
        }
        if (criteria.getToClass() != null) {
            String classStr =
                getEqualStr("o.toEntityClass", ":pToEntityClass" + suffix);
            if (filterStr.length() > 0) {
                filterStr.append(" AND ");
            }
            filterStr.append(classStr);
            params.add("pToEntityClass" + suffix);
            Class entityClass = typeRegistry.classFor(criteria.getToClass());
            values.add(entityClass.getSimpleName());
        }
        if (criteria.getToRefId() != null) {
            String classStr =
                getEqualStr("o.toEntityRef", ":ptoEntityId" + suffix);
            if (filterStr.length() > 0) {
                filterStr.append(" AND ");
            }
            filterStr.append(classStr);
            params.add("ptoEntityId" + suffix);
            values.add(criteria.getToEntity().getEntityId());
        }
        if (criteria.getToEntityRoleKey() != null) {
            String classStr =
                getEqualStr("o.toEntityRoleKey", ":ptoEntityRoleKey" + suffix);
            if (filterStr.length() > 0) {
                filterStr.append(" AND ");
            }
            filterStr.append(classStr);
            params.add("ptoEntityRoleKey" + suffix);
            values.add(criteria.getToEntityRoleKey());
        } else if (criteria.isSearchForDuplicateCheck()) {
            if (filterStr.length() > 0) {
                filterStr.append(" AND ");
            }
            filterStr.append("o.toEntityRoleKey is null");
        }

        // Wrapping the conditions in one bracket lets the caller OR it with the reverse clause
        // without the ANDs inside binding across the OR.
        if (!filterStr.toString().trim().equals("")) {
            return "( " + filterStr.toString() + " )";
        }
        return "";
    }

    /**
     * Creates a blank CustomInvolvement. Blank CustomInvolvement needs to be updated with appropriate data.
     *
     * @return CustomInvolvement - Returns an initialized CustomInvolvement object.
     * @throws InstantiationException - Throws exception when instantiation of CustomInvolvement results in an error.
     * @throws IllegalAccessException - Throws exception when a constructor is either non-public or the constructor does not exist.
     */
    @Override
    public CustomInvolvement makeCustomInvolvement() throws InstantiationException,
                                                            IllegalAccessException {
        if (debugEnabled) {
            log.debug(" ", "Executing makeCustomInvolvement");
        }
        // The attachment entity is created and cast, so the instance makeEntity returns for
        // Attachment must also be a CustomInvolvement or the cast throws ClassCastException; new
        // custom involvements start with admin state INSTALLED.
        CustomInvolvement obj =
            (CustomInvolvement) makeEntity(Attachment.class);
        obj.setAdminState(InventoryState.INSTALLED);
        return obj;
    }
    
    /**
     * Routes the delete through both extension layers. The join point carries this manager as both
     * this and target, and the collection as its only argument; the private delete runs only when
     * the rule sets let it.
     */
    @Override
    public void deleteCustomInvolvement(Collection<CustomInvolvement> customInvolvement) throws ValidationException {
        JoinPoint joinPoint = Factory.makeJP(deleteCustomInvolvementJoinPoint, this, this, customInvolvement);
        deleteCustomInvolvementGlobalRuleAdvice(this, customInvolvement, joinPoint);
    }

    /**
     * A null collection is rejected before the try, so it surfaces as IllegalArgumentException
     * rather than ValidationException. Each element must be an Attachment and null elements are
     * skipped. Non-null ends are connected, then both ends are marked dirty and the attachment
     * deleted.
     */
    private void doDeleteCustomInvolvement(Collection<CustomInvolvement> customInvolvement) throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing  deleteCustomInvolvement");
        }
        // Delete all the attachments
        if (customInvolvement == null) {
            throw new IllegalArgumentException("customInvolvement == null");
        }
        try {
            for (Iterator itr = customInvolvement.iterator(); itr.hasNext();) {
                Attachment attachment = (Attachment) itr.next();
                if (attachment == null)
                    continue;
                if (attachment.getFromEntity() != null) {
                    attachment.setFromEntity(attachment.getFromEntity().connect());
                }
                if (attachment.getToEntity() != null) {
                    attachment.setToEntity(attachment.getToEntity().connect());
                }
                // make the from and to entity as dirty
                makeDirty(attachment.getFromEntity());
                makeDirty(attachment.getToEntity());
                deleteEntity(attachment);
            }
        } catch (Exception e) {
            // Any failure inside the loop, including a ClassCastException for a non-attachment
            // element, is rethrown as a ValidationException with the caught exception as cause;
            // attachments deleted earlier in the loop are not restored here.
            throw new ValidationException(e.getLocalizedMessage(), e);
        }   
        if (debugEnabled) {
            log.debug("", "Exiting  deleteCustomInvolvement");
        }
    }

    /**
     * <p>
     * Create a new custom Involvement.
     * </p>
     *
     * @params: customInvolvements - Collection of Custom Involvement Objects
     * @returns: Collection of CustomInvolvement
     * @throws: ValidationException - Exception is thrown when an object is not
     *          validated properly.
     */
    @Override
    public List<CustomInvolvement> createCustomInvolvement(Collection<CustomInvolvement> customInvolvements) throws ValidationException {
        // The rule advice returns Object and the cast expects a List, so an INSTEAD or AFTER rule
        // that sets its own return value must leave a List there.
        JoinPoint joinPoint = Factory.makeJP(createCustomInvolvementJoinPoint, this, this, customInvolvements);
        return (List<CustomInvolvement>) createCustomInvolvementGlobalRuleAdvice(this, customInvolvements, joinPoint);
    }

    /**
     * The collection must not be null, since its size is read first, and each element must be an
     * Attachment. An element with a specification gets the attached specification as its custom
     * involvement specification, which createAttachment uses for its duplicate search by name. The
     * result is createAttachment's array as a list, so duplicates come back as the unsaved inputs.
     */
    private List<CustomInvolvement> doCreateCustomInvolvement(Collection<CustomInvolvement> customInvolvements) throws ValidationException {
        if (debugEnabled) {
            log.debug(" ", "Entering createCustomInvolvement");
        }
        List attachmentList = new ArrayList();
        Attachment[] attachments =
            new Attachment[customInvolvements.size()];
        CustomInvolvementSpecification spec = null;
        int i = 0;
        for (CustomInvolvement customInvolvement : customInvolvements) {
            attachments[i] = (Attachment) customInvolvement;
            if (customInvolvement.getSpecification() != null) {
                spec =
                        attach(customInvolvement.getSpecification());
                attachments[i].setCustomInvolvementSpecification(spec);
            }
            i++;
        }
        // validation, duplicate check and persisting are done by createAttachment
        Attachment[] attachmentListLocal = createAttachment(attachments);
        for (Attachment attachmentLocal : attachmentListLocal) {
            attachmentList.add(attachmentLocal);
        }
        if (debugEnabled) {
            log.debug(" ", "Leaving createCustomInvolvement");
        }
        RequestPolicyHelper.checkPolicy();
        return attachmentList;
    }

    /**
     * Updates a Custom Involvement object
     *
     * @param: customInvolvement - Indicates Custom Involvement object which
     *         needs to be updated
     * @returns: List<CustomInvolvement> - Returns the List Of Custom
     * Involvement
     * @throws: ValidationException - Exception is thrown when an object is not
     *          validated properly.
     */
    @Override
    public List<CustomInvolvement> updateCustomInvolvement(Collection<CustomInvolvement> customInvolvement) throws ValidationException {
        // The advice result is cast to a List, so any rule that sets the return value must set a
        // List.
        JoinPoint joinPoint = Factory.makeJP(updateCustomInvolvementJoinPoint, this, this, customInvolvement);
        return (List<CustomInvolvement>) updateCustomInvolvementGlobalRuleAdvice(this, customInvolvement, joinPoint);
    }

    /**
     * A null collection throws IllegalArgumentException. Each element is validated, then checked
     * for a duplicate other than itself. A non-duplicate is updated and its updated instance
     * returned; a duplicate is logged as an error and left out, so the list can be shorter than
     * the input.
     */
    private List<CustomInvolvement> doUpdateCustomInvolvement(Collection<CustomInvolvement> customInvolvement) throws ValidationException {
        if (debugEnabled) {
            log.debug("", " Entering updateCustomInvolvement");
        }
        // Update the custom Involvement
        if (customInvolvement == null) {
            throw new IllegalArgumentException("customInvolvement == null");
        }
        CustomInvolvement customInvolvementLocal;
        ArrayList list = new ArrayList();
        for (Iterator itr = customInvolvement.iterator(); itr.hasNext();) {
            customInvolvementLocal = (CustomInvolvement) itr.next();
            validateCreateAttachment((Attachment) customInvolvementLocal);
            if (!isDuplicateCustomInvolvement(customInvolvementLocal)) {
                list.add(updateEntity((Attachment) customInvolvementLocal));
            } else {
                Finder finder = null;
                try {
                    // A finder is opened per duplicate, only to turn role keys into role names
                    // through each InventoryRole's specification name, and the finally closes it.
                    finder = PersistenceHelper.makeFinder();
                    if ((customInvolvementLocal.getFromEntityRoleKey() ==
                         null) &&
                        (customInvolvementLocal.getToEntityRoleKey() == null)) {

                        // Four message keys cover which role keys are null. Example: a null from
                        // role key with a to role key set logs
                        // "involvement.duplicate.nullFromRole" with the from id, the to id and the
                        // to role name. Both ends must be root entities, since their ids are read
                        // through a cast.
                        log.error("involvement.duplicate.nullRoles", new Object[] {((RootEntity)customInvolvementLocal.getFromEntity()).getId(), 
                                                                                   ((RootEntity)customInvolvementLocal.getToEntity()).getId() });
                    }   
                    else if ((customInvolvementLocal.getFromEntityRoleKey() ==
                         null) &&
                        (customInvolvementLocal.getToEntityRoleKey() != null)) {
                    InventoryRole inventoryRole =
                        finder.get(InventoryRole.class,
                                   customInvolvementLocal.getToEntityRoleKey());
                    String toRoleName =
                        inventoryRole.getSpecification().getName();
                        log.error("involvement.duplicate.nullFromRole", new Object[] {((RootEntity)customInvolvementLocal.getFromEntity()).getId(), 
                                                                                      ((RootEntity)customInvolvementLocal.getToEntity()).getId(),
                                                                                      toRoleName
                                                                                     });
                } else if ((customInvolvementLocal.getFromEntityRoleKey() !=
                            null) &&
                           (customInvolvementLocal.getToEntityRoleKey() == null)) {
                    InventoryRole inventoryRole =
                        finder.get(InventoryRole.class,
                                   customInvolvementLocal.getFromEntityRoleKey());
                    String fromRoleName =
                        inventoryRole.getSpecification().getName();
                        log.error("involvement.duplicate.nullToRole", new Object[] {((RootEntity)customInvolvementLocal.getFromEntity()).getId(), 
                                                                                   fromRoleName,
                                                                                   ((RootEntity)customInvolvementLocal.getToEntity()).getId()
                                                                                   });
                } else {
                    InventoryRole inventoryRole =
                        finder.get(InventoryRole.class,
                                   customInvolvementLocal.getToEntityRoleKey());
                    String toRoleName =
                        inventoryRole.getSpecification().getName();
                    inventoryRole =
                            finder.get(InventoryRole.class, customInvolvementLocal.getFromEntityRoleKey());
                    String fromRoleName =
                        inventoryRole.getSpecification().getName();
                        log.error("involvement.duplicate", new Object[] {((RootEntity)customInvolvementLocal.getFromEntity()).getId(), 
                                                                         fromRoleName,
                                                                         ((RootEntity)customInvolvementLocal.getToEntity()).getId(),
                                                                         toRoleName
                                                                        });
                }
            } finally {
                    if (finder != null) {
                        finder.close();
                    }
                }
            }
        }

        if (debugEnabled) {
            log.debug("", " Exiting updateCustomInvolvement");
        }
        RequestPolicyHelper.checkPolicy();
        return list;
    }

    /**
     * Finds all Attachments based on search criteria
     *
     * @param: criteria - Indicates searchCriteria
     *
     * @returns: List<CustomInvolvement> - Returns the List of Custom Involvement
     * @throws: ValidationException - Exception is thrown when an object is not
     *          validated properly
     */
    @Override
    public List<CustomInvolvement> findCustomInvolvement(CustomInvolvementSearchCriteria criteria) throws ValidationException {
        if (debugEnabled) {
            log.debug(" ", " Entering findCustomInvolvement");
        }
        List<CustomInvolvement> result = new ArrayList<CustomInvolvement>();

        if (criteria == null) {
            log.validationError("custominvolvement.searchCriteriaNull", "null");
        }
        // Copies each set field of the given criteria onto a fresh attachment criteria, so the
        // bidirectional swap in findAttachments changes the copy and never the caller's object. A
        // range, when present, must have at least two elements.
        AttachmentSearchCriteria attachmentSearchCriteria = makeAttachmentSearchCriteria();
        if (criteria.getAttachmentType() != null) {
            attachmentSearchCriteria.setAttachmentType(criteria.getAttachmentType());
        }
        if (criteria.getFromEntity() != null) {
            attachmentSearchCriteria.setFromEntity(criteria.getFromEntity());
        }
        if (criteria.getToEntity() != null) {
            attachmentSearchCriteria.setToEntity(criteria.getToEntity());
        }
        if (criteria.getToClass() != null) {
            attachmentSearchCriteria.setToClass(criteria.getToClass());
        }
        if (criteria.getFromClass() != null) {
            attachmentSearchCriteria.setFromClass(criteria.getFromClass());
        }
        if (criteria.getRange() != null)  {                    
            attachmentSearchCriteria.setRange(criteria.getRange()[0], criteria.getRange()[1]);
        }
        if (criteria.getCISpecName() != null) {                    
            attachmentSearchCriteria.setCISpecName(criteria.getCISpecName());
        }
        if (criteria.isBidirectional()) {
            attachmentSearchCriteria.setBidirectional(true);
        }
        if (criteria.getSearchPolicy() != null) {
            attachmentSearchCriteria.setSearchPolicy(criteria.getSearchPolicy());
        }

        // The given criteria must also implement AttachmentSearchCriteria, or this cast throws;
        // the id, name and specification name items exist only on that type.
        AttachmentSearchCriteria castedCriteria =
                (AttachmentSearchCriteria) criteria;
        if (castedCriteria.getFromEntityId() != null) {
            attachmentSearchCriteria.setFromEntityId(castedCriteria.getFromEntityId());
        }
        if (castedCriteria.getFromEntityName() != null) {
            attachmentSearchCriteria.setFromEntityName(castedCriteria.getFromEntityName());
        }
        if (castedCriteria.getFromEntitySpecName() != null) {
            attachmentSearchCriteria.setFromEntitySpecName(castedCriteria.getFromEntitySpecName());
        }
        if (castedCriteria.getToEntityId() != null) {
            attachmentSearchCriteria.setToEntityId(castedCriteria.getToEntityId());
        }
        if (castedCriteria.getToEntityName() != null) {
            attachmentSearchCriteria.setToEntityName(castedCriteria.getToEntityName());
        }
        if (castedCriteria.getToEntitySpecName() != null) {
            attachmentSearchCriteria.setToEntitySpecName(castedCriteria.getToEntitySpecName());
        }
        
        Collection<Attachment>  attachmentCopy = new ArrayList<Attachment>();
        attachmentCopy = findAttachments(attachmentSearchCriteria);
        // Any total count the search left on the copy is written back, so the caller sees it on
        // its own criteria object.
        if (attachmentSearchCriteria.getTotalCount() != null) {
            criteria.setTotalCount(attachmentSearchCriteria.getTotalCount());
        }
        for (Attachment attachment : attachmentCopy) {
            ((List) result).add(attachment);
        }

            List<CustomInvolvement> resultreturn =
                new ArrayList<CustomInvolvement>();
            // With a specification in the criteria, only attachments whose specification is the
            // same object reference are kept. The range was applied by the query before this
            // filter, so a page can come back with fewer rows than its range.
            if (criteria.getCustomInvolvementSpecification() != null) {

                for (CustomInvolvement attachment : result) {
                    if (criteria.getCustomInvolvementSpecification() ==
                        attachment.getSpecification())
                        resultreturn.add(attachment);

                }
                RequestPolicyHelper.checkPolicy();
                return resultreturn;
            }
            RequestPolicyHelper.checkPolicy();
            return result;
    }

    /**
     * Creates a blank CustomInvolvementSpecification. Blank CustomInvolvementSpecification needs to be updated with appropriate data.
     *
     * @return CustomInvolvementSpecification - Returns an initialized CustomInvolvementSpecification object.
     * @throws ValidationException - Exception is thrown when an object is not
     *          validated properly
     */
    @Override
    public CustomInvolvementSpecification makeCustomInvolvementSpecification() throws ValidationException {
        return makeEntity(CustomInvolvementSpecification.class);
    }


    /**
     * Creates a blank CustomInvolvementSearchCriteria. Blank CustomInvolvementSearchCriteria needs to be initialized with appropriate data.
     *
     * @return CustomInvolvementSearchCriteria - Returns an initialized CustomInvolvementSearchCriteria object.
     */
    @Override
    public CustomInvolvementSearchCriteria makeCustomInvolvementSearchCriteria() {
        if (debugEnabled) {
            log.debug("", "Executing makeCustomInvolvementSearchCriteria");
        }
        return new CustomInvolvementSearchCriteriaImpl();
    }

    /**
     * <p>
     * Creates a blank CustomInvolvementCharacteristic. Blank CustomInvolvementCharacteristic 
     * needs to be initialized with appropriate data.
     * </p>
     *   
     *@throws InstantiationException - Throws exception when instantiation of CustomInvolvementCharacteristic results in an error.   
     *@throws IllegalAccessException - Throws exception when a constructor is either non-public or the constructor does not exist.
     */
    @Override
    public CustomInvolvementCharacteristic makeCustomInvolvementCharacteristic() throws InstantiationException,
                                                                                        IllegalAccessException {
        if (debugEnabled) {
            log.debug("", "Executing makeCustomInvolvementCharacteristic");
        }
        return makeEntity(CustomInvolvementCharacteristic.class);
    }

    /**
     * <p>
     * Returns all the CustomInvolvementSpecification.
     *
     * @throws: ValidationException - Exception is thrown when an object is not
     *          validated properly
     *
     *</p>
     *
     */
    @Override
    public List<CustomInvolvementSpecification> getAllCustomInvolvementSpecifications() throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing getAllCustomInvolvementSpecifications");
        }
        List<CustomInvolvementSpecification> result =
            new ArrayList<CustomInvolvementSpecification>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(CustomInvolvementSpecification.class);
            // No range is set, so every custom involvement specification is returned in ascending
            // name order, and the finally closes the finder even when the search throws.
            finder.addAscendingOrdering(new String[] { "name" });
            Collection<CustomInvolvementSpecification> specs =
                finder.findMatches();
            result.addAll(specs);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        if (debugEnabled) {
            log.debug("", "Leaving getAllCustomInvolvementSpecifications");
        }
        RequestPolicyHelper.checkPolicy();
        return result;
    }

    /**
     * The whole loop sits in one try, so the first failure stops it: relationships deleted before
     * it stay deleted and the rest are not touched. Topology removal and the DELETE edge update
     * use the instance as passed, while the refreshed instance is deleted. A null collection is
     * reported by the generic catch with an empty name.
     */
    @Override
    public void deleteRel(Collection<Involvement> rels) throws ValidationException {

        String name = "";

        try {
            for (Involvement rel : rels) {
                Involvement involvement = rel;
                name = rel.toString();
                rel = refresh(rel);
                TopologyMsgHandler.removeInvolvement(involvement);
                TopologyMsgHandler.handleCommunicationEdgeforPtp(involvement, "DELETE");
                deleteEntity(rel);
            }
        } catch (InvalidBusinessInteractionException e) {
            // Business interaction failures are logged as plain errors; every other failure is
            // logged as a validation error naming, through toString, the relationship that was
            // being processed.
            log.error("", e);
        } catch (Exception e) {
            log.validationError("relationtable.delete", name, e);
        }
    }


    /**
     * The class must be an involvement entity class, since makeEntity's result is cast to
     * Involvement.
     */
    @Override
    public Involvement makeRel(Class className) throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing makeRel");
        }
        Involvement rel = null;
        rel = (Involvement) makeEntity(className);
        RequestPolicyHelper.checkPolicy();
        return rel;
    }


    /**
     * Once the feedback provider holds any error, every remaining relationship is skipped,
     * including for an error raised before this call or by an earlier relationship. A
     * non-duplicate is attached and updated. A duplicate is logged with the from attribute name,
     * the from id and, when a from role key is set, its role name, and is left out of the result.
     */
    @Override
    public List<Involvement> updateRel(Collection<Involvement> rels) throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing updateRel");
        }
        Utils.checkNull(rels, log, "", "Rels == null");
        List<Involvement> updatedRels = new ArrayList<Involvement>();
        for (Involvement rel : rels) {
            if(FeedbackProviderImpl.hasErrors()) {
                continue;
            }
            // A finder is made per relationship, used only for the role lookup in the duplicate
            // branch, and closed in the finally together with a policy check that runs after every
            // relationship.
            Finder finder = PersistenceHelper.makeFinder();
            try {
                // Check for duplicate
                if(!isDuplicateRel(rel)) {
                    // Attached before updating, and the instance updateEntity returns is the one
                    // placed in the result.
                    RequestPolicyHelper.checkPolicy();
                    rel = attach(rel);
                    rel = updateEntity(rel);
                    updatedRels.add(rel);
                } else {
                    // Duplicate        
                    AttributeMapping attributeMapping =
                        attributeMappingFor(rel.getClass());
                    // The mapping comes from walking the relationship's class and its
                    // superclasses; its from attribute name labels the side reported in the
                    // message.
                    String fromEntityAttributeName =
                        attributeMapping.getFromEntityAttributeName();

                    String roleName = "";
                    if (rel.getFromEntityRoleKey() != null) {
                        InventoryRole inventoryRole = finder.get(InventoryRole.class, rel.getFromEntityRoleKey());
                        roleName = inventoryRole.getSpecification().getName();

                        log.error("party.DuplicateInvolvementWithRole", fromEntityAttributeName,
                                  ((RootEntity) rel.getFromEntity()).getId(), roleName);

                    } else {
                        log.error("party.NullDuplicateInvolvementWithRole", fromEntityAttributeName,
                                  ((RootEntity) rel.getFromEntity()).getId());
                    }
                }
            } catch(InvalidBusinessInteractionException e) {
                // Business interaction failures propagate to the caller and end the loop; any
                // other exception is logged as a validation error and the loop goes on to the next
                // relationship.
                throw e;
            } catch (Exception e) {
                log.validationError("relationTable.updateError", "updateError" + e);
            } finally {
                if(finder != null) finder.close();
                RequestPolicyHelper.checkPolicy();
            }
        }
        return updatedRels;
    }

    /**
     * Connects both ends, but writes them back into the involvement only when it is transient; the
     * connected ends are used for topology and messages either way. Returns null when the from
     * role key matches no stored object, when ownership validation fails, or when the feedback
     * provider reports errors at the end.
     */
    @Override
    public Involvement createRel(Involvement involvement) throws ValidationException {

        if (debugEnabled) {
            log.debug("", "Executing updateRel");
        }
        Involvement returnInvolvement = null;
        Utils.checkNull(involvement, log, "", "Rels == null");
        Persistent fromEntity = involvement.getFromEntity();
        fromEntity = connect(fromEntity);
        Persistent toEntity = involvement.getToEntity();
        toEntity = connect(toEntity);
        if ((involvement).isTransient()) { 
            involvement.setFromEntity(fromEntity);
            involvement.setToEntity(toEntity);
        }
        //validate inventory role keys
        InventoryRole invRoleTemp = null;
        if (involvement.getFromEntityRoleKey() != null) {
            // Only the from role key is looked up; when no object matches it, an error is logged
            // and null returned before any duplicate check.
            invRoleTemp = (InventoryRole) PersistenceHelper.makePersistenceManager().getObjectById(involvement.getFromEntityRoleKey());
            if (invRoleTemp == null) {
            log.error("party.InvalidFromEntityRoleKey", involvement.getFromEntityRoleKey());
            return returnInvolvement;
            }
        }
        
        // The duplicate check runs before validateCreateRel, so a duplicate is reported even when
        // its ends are owned by another business interaction.
        if (!isDuplicateRel(involvement)) {
            RequestPolicyHelper.checkPolicy();
            
                if (!validateCreateRel(involvement)) {            
                    return null;
                }      
            returnInvolvement = createEntity(involvement);

            // Two topology objects get a containment edge linked to the new involvement; any other
            // pair goes to the pipe termination point edge handler with "CREATE", using the
            // involvement as passed.
            if ((fromEntity instanceof TopologyObject) && (toEntity instanceof TopologyObject)) {
                TopologyMsgHandler.addContainmentEdge((TopologyObject) fromEntity, (TopologyObject) toEntity,
                                                      returnInvolvement);
            } else
                TopologyMsgHandler.handleCommunicationEdgeforPtp(involvement, "CREATE");
        } else {
            AttributeMapping attributeMapping = attributeMappingFor(involvement.getClass());
            String fromEntityAttributeName = attributeMapping.getFromEntityAttributeName();
            // The duplicate message casts the connected from end to a root entity to read its id.
            log.error("party.DuplicateInvolvement", fromEntityAttributeName, ((RootEntity) fromEntity).getId());
        }
        // Returns null whenever the feedback provider holds an error, even when the involvement
        // was created above, so the return value alone does not show whether a row was written.
        if(FeedbackProviderImpl.hasErrors()) {
            return null;
        } else {
        return returnInvolvement;
    }
    }

    /**
     * Only logs at debug level; nothing is checked and no exception is thrown, whatever the
     * attachment holds.
     */
    @Override
    public void completeDelete(Attachment attachment) throws BusinessInteractionCompleteException {
        if (debugEnabled) {
            log.debug("", "Validate complete delete attachment: " + attachment);
        }
    }

    /**
     * Like completeDelete, this only logs at debug level and never throws.
     */
    @Override
    public void completeCreate(Attachment attachment) throws BusinessInteractionCompleteException {
        if (debugEnabled) {
            log.debug("", "Validate complete create attachment: " + attachment);
        }
    }

    /**
     * Like completeDelete, this only logs at debug level and never throws.
     */
    @Override
    public void completeUpdate(Attachment attachment) throws BusinessInteractionCompleteException {
        if (debugEnabled) {
            log.debug("", "Validate complete update attachment: " + attachment);
        }
    }
    
    /**
     * Mirrors the duplicate search of createAttachment, both directions and null role keys
     * included, but asks for two rows because the stored row being updated may be among them.
     * Example: the search returns the row itself and one other; removing the row with the same
     * entity id leaves one, so it is a duplicate. With a range of one, the only row found could be
     * itself.
     */
    private boolean isDuplicateCustomInvolvement(CustomInvolvement custInvolvement) throws ValidationException {
        boolean isDuplicate = false;
        
        AttachmentSearchCriteria criteria =
                makeAttachmentSearchCriteria();
        criteria.setAttachmentType(custInvolvement.getAttachmentType());
        criteria.setFromEntity(custInvolvement.getFromEntity());
        if (custInvolvement.getFromEntityRoleKey() != null) {
            criteria.setFromEntityRoleKey(custInvolvement.getFromEntityRoleKey());
        }
        criteria.setToEntity(custInvolvement.getToEntity());
        if (custInvolvement.getToEntityRoleKey() != null) {
            criteria.setToEntityRoleKey(custInvolvement.getToEntityRoleKey());
        }
        criteria.setBidirectional(true);
        criteria.setRange(0L, 2);
        criteria.setSearchForDuplicateCheck(true);
        if (custInvolvement.getSpecification() != null) {
            criteria.setCISpecName(custInvolvement.getSpecification().getName());
        } else {
            criteria.setCISpecName("");
        }

        Collection col = findAttachments(criteria); 
        for(Iterator iterator = col.iterator(); iterator.hasNext();) {
            CustomInvolvement involvement = (CustomInvolvement)iterator.next();
            // Removing through the iterator works because findAttachments returns its own
            // ArrayList.
            if (involvement.getEntityId() == custInvolvement.getEntityId()) {
                iterator.remove();
            }
        }
        if (col.size() > 0) {
            isDuplicate = true;
        }
        return isDuplicate;
    }
        
    /**
     * The mapping of the relationship class, or of the nearest superclass that has one.
     */
    private static AttributeMapping attributeMappingFor(Class relClass) {
        // Walks up superclasses until one is in the table; a class with no mapped ancestor reaches
        // null and yields null. Example: a subclass of PlacePipeRelDAO gets the mapping stored for
        // PlacePipeRelDAO.
        while (relClass != null && !relAttributesMap.containsKey(relClass)) {
            relClass = relClass.getSuperclass();
        }
        return relAttributesMap.get(relClass);
    }

    /**
     * Counts stored rows of the involvement's interface type with the same to and from entities
     * and the same role keys, where a null key matches only null. Unlike findAttachments it checks
     * one direction only. Returns true for a count above zero, and the finally closes the finder
     * opened just above.
     */
    private boolean isDuplicateRel(Involvement involvement) throws ValidationException {
        Finder finder = PersistenceHelper.makeFinder();
        boolean dupeInvolvement = false;
        try {
            // Check for duplicate
            StringBuilder filterStr = new StringBuilder();
            ArrayList<String> params = new ArrayList<String>();
            ArrayList<Object> values = new ArrayList<Object>();
            
            AttributeMapping attributeMapping = attributeMappingFor(involvement.getClass());
            String toEntityAttributeName = attributeMapping.getToEntityAttributeName();
            String fromEntityAttributeName = attributeMapping.getFromEntityAttributeName();
            TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
            // The interface's simple name is the entity name in the JPQL from clause. It gives a
            // query such as "select count(o) from <interface> o where o.<to attribute> =
            // :pToEntity AND o.<from attribute> = :pFromEntity AND o.fromEntityRoleKey is null AND
            // o.toEntityRoleKey is null".
            Class interfaceForRel = typeRegistry.interfaceFor(involvement.getClass());

            filterStr.setLength(0);
            filterStr.append("select count(o) from " + interfaceForRel.getSimpleName());
            filterStr.append(" o where o." + toEntityAttributeName + " = :pToEntity");
            params.add("pToEntity");
            values.add(involvement.getToEntity());

            filterStr.append(" AND o." + fromEntityAttributeName + " = :pFromEntity");
            params.add("pFromEntity");
            values.add(involvement.getFromEntity());
            
            if (involvement.getFromEntityRoleKey() == null) {
                filterStr.append(" AND o.fromEntityRoleKey is null");
            } else if (involvement.getFromEntityRoleKey() != null) {
                filterStr.append(" AND o.fromEntityRoleKey = :pFromEntityRoleKey");
                params.add("pFromEntityRoleKey");
                values.add(involvement.getFromEntityRoleKey());
            }
            if (involvement.getToEntityRoleKey() == null) {
                filterStr.append(" AND o.toEntityRoleKey is null");
            } else if (involvement.getToEntityRoleKey() != null) {
                filterStr.append(" AND o.toEntityRoleKey = :pToEntityRoleKey");
                params.add("pToEntityRoleKey");
                values.add(involvement.getToEntityRoleKey());
            }
            // an already persisted involvement must not count as its own duplicate
            if (involvement.getEntityId() > 0) {
                // Only a positive entity id adds this exclusion; an involvement with entity id
                // zero is compared against every stored row.
                filterStr.append(" AND o <> :pInvolvement");
                params.add("pInvolvement");
                values.add(involvement);
            }
            
            finder.setParameters(params.toArray(new String[params.size()]), 
                                 values.toArray(new Object[values.size()]));
            Collection results = finder.findByJPQL(filterStr.toString());
            // A count query yields one Long, read as the first and only result.
            Long data = ((Long) results.iterator().next());
    
            if (data > 0) {
                dupeInvolvement = true;
            }
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return dupeInvolvement;
    }

    // Runs the global rule extension around deleteCustomInvolvement, then the specification based argument extension.
    private static Object deleteCustomInvolvementGlobalRuleAdvice(AttachmentManagerImpl manager,
            Collection<CustomInvolvement> customInvolvement, JoinPoint joinPoint) throws ValidationException {
        // If building the mediator throws, a warning is logged and the call falls through to the
        // specification based layer, so the delete still runs without global rules; an invalid
        // mediator does the same. The delete itself returns nothing, so the result is null unless
        // a rule sets one, and the public method ignores it.
        GlobalRuleExtension aspect = GlobalRuleExtensionImpl.aspectOf();
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(joinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
                    joinPoint, deleteCustomInvolvementJoinPoint);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
                    .warn(ex.getMessage(), null);
            deleteCustomInvolvementSpecArgumentAdvice(manager, customInvolvement, joinPoint);
            result = null;
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            deleteCustomInvolvementSpecArgumentAdvice(manager, customInvolvement, joinPoint);
            result = null;
            LogUtil.logAfter(joinPoint);
            return result;
        }
        // Rule order. BEFORE runs its rules and then the operation. INSTEAD replaces the result
        // with the rule context's return value. AFTER runs the operation if neither ran or replaced
        // it, then lets its rules see and replace the result. With only an INSTEAD rule set the
        // operation never runs. With BEFORE and INSTEAD it runs and its result is overwritten.
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            // The static part made in initJoinPoints is of kind "method-execution", so this branch
            // calls the inner layer directly rather than the context's doProceed.
            if ("method-execution".equals(joinPoint.getKind())) {
                deleteCustomInvolvementSpecArgumentAdvice(manager, customInvolvement, joinPoint);
                result = null;
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                deleteCustomInvolvementSpecArgumentAdvice(manager, customInvolvement, joinPoint);
                result = null;
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(joinPoint);
        return result;
    }

    // Runs the specification based argument extension around the delete itself.
    private static Object deleteCustomInvolvementSpecArgumentAdvice(AttachmentManagerImpl manager,
            Collection<CustomInvolvement> customInvolvement, JoinPoint joinPoint) throws ValidationException {
        // Inner layer for delete, with the same fallback and rule order as the global layer; its
        // operation is doDeleteCustomInvolvement itself, so a mediator that cannot be built or is
        // invalid still lets the delete run.
        SpecBasedArgumentExtension aspect = SpecBasedArgumentExtensionImpl.aspectOf();
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(joinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    joinPoint, deleteCustomInvolvementJoinPoint);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            manager.doDeleteCustomInvolvement(customInvolvement);
            result = null;
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            manager.doDeleteCustomInvolvement(customInvolvement);
            result = null;
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(joinPoint.getKind())) {
                manager.doDeleteCustomInvolvement(customInvolvement);
                result = null;
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                manager.doDeleteCustomInvolvement(customInvolvement);
                result = null;
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(joinPoint);
        return result;
    }

    // Runs the global rule extension around createCustomInvolvement, then the specification based argument extension.
    private static Object createCustomInvolvementGlobalRuleAdvice(AttachmentManagerImpl manager,
            Collection<CustomInvolvement> customInvolvements, JoinPoint joinPoint) throws ValidationException {
        // Same structure as the delete advice, but the inner layer's list becomes the result; an
        // INSTEAD rule's return value replaces it, and an AFTER rule receives the created list and
        // may replace it.
        GlobalRuleExtension aspect = GlobalRuleExtensionImpl.aspectOf();
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(joinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
                    joinPoint, createCustomInvolvementJoinPoint);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
                    .warn(ex.getMessage(), null);
            result = createCustomInvolvementSpecArgumentAdvice(manager, customInvolvements, joinPoint);
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = createCustomInvolvementSpecArgumentAdvice(manager, customInvolvements, joinPoint);
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(joinPoint.getKind())) {
                result = createCustomInvolvementSpecArgumentAdvice(manager, customInvolvements, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = createCustomInvolvementSpecArgumentAdvice(manager, customInvolvements, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(joinPoint);
        return result;
    }

    // Runs the specification based argument extension around the create itself.
    private static Object createCustomInvolvementSpecArgumentAdvice(AttachmentManagerImpl manager,
            Collection<CustomInvolvement> customInvolvements, JoinPoint joinPoint) throws ValidationException {
        // Inner layer for create: calls doCreateCustomInvolvement directly when its mediator
        // cannot be built or is invalid, and otherwise lets the specification based rule sets run
        // around it.
        SpecBasedArgumentExtension aspect = SpecBasedArgumentExtensionImpl.aspectOf();
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(joinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    joinPoint, createCustomInvolvementJoinPoint);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = manager.doCreateCustomInvolvement(customInvolvements);
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = manager.doCreateCustomInvolvement(customInvolvements);
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(joinPoint.getKind())) {
                result = manager.doCreateCustomInvolvement(customInvolvements);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = manager.doCreateCustomInvolvement(customInvolvements);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(joinPoint);
        return result;
    }

    // Runs the global rule extension around updateCustomInvolvement, then the specification based argument extension.
    private static Object updateCustomInvolvementGlobalRuleAdvice(AttachmentManagerImpl manager,
            Collection<CustomInvolvement> customInvolvement, JoinPoint joinPoint) throws ValidationException {
        // Outer layer for update, built like the create one; the updated list from the inner layer
        // is what AFTER rules receive as return value.
        GlobalRuleExtension aspect = GlobalRuleExtensionImpl.aspectOf();
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(joinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
                    joinPoint, updateCustomInvolvementJoinPoint);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
                    .warn(ex.getMessage(), null);
            result = updateCustomInvolvementSpecArgumentAdvice(manager, customInvolvement, joinPoint);
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = updateCustomInvolvementSpecArgumentAdvice(manager, customInvolvement, joinPoint);
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(joinPoint.getKind())) {
                result = updateCustomInvolvementSpecArgumentAdvice(manager, customInvolvement, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = updateCustomInvolvementSpecArgumentAdvice(manager, customInvolvement, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(joinPoint);
        return result;
    }

    // Runs the specification based argument extension around the update itself.
    private static Object updateCustomInvolvementSpecArgumentAdvice(AttachmentManagerImpl manager,
            Collection<CustomInvolvement> customInvolvement, JoinPoint joinPoint) throws ValidationException {
        // Inner layer for update: doUpdateCustomInvolvement runs directly when no usable mediator
        // exists, so duplicate logging and updates happen with or without rules.
        SpecBasedArgumentExtension aspect = SpecBasedArgumentExtensionImpl.aspectOf();
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(joinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    joinPoint, updateCustomInvolvementJoinPoint);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = manager.doUpdateCustomInvolvement(customInvolvement);
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = manager.doUpdateCustomInvolvement(customInvolvement);
            LogUtil.logAfter(joinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(joinPoint.getKind())) {
                result = manager.doUpdateCustomInvolvement(customInvolvement);
            } else {
                result = mediator.getContext().doProceed();
            }
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = manager.doUpdateCustomInvolvement(customInvolvement);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(joinPoint);
        return result;
    }

    /**
     * Builds one static part per public custom involvement method with an AspectJ Factory. Each
     * signature string names the declaring class, parameter type and name, thrown exception and
     * return type of the public method, not the private do method. Each static part is also handed
     * to configureMediator by the matching advice.
     */
    private static void initJoinPoints() {
        Factory factory = new Factory("AttachmentManagerImpl.java", AttachmentManagerImpl.class);
        deleteCustomInvolvementJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-deleteCustomInvolvement-oracle.communications.inventory.api.common.impl.AttachmentManagerImpl-java.util.Collection:-customInvolvement:-oracle.communications.inventory.api.exception.ValidationException:-void-"),
                780);
        createCustomInvolvementJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-createCustomInvolvement-oracle.communications.inventory.api.common.impl.AttachmentManagerImpl-java.util.Collection:-customInvolvements:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
                822);
        updateCustomInvolvementJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-updateCustomInvolvement-oracle.communications.inventory.api.common.impl.AttachmentManagerImpl-java.util.Collection:-customInvolvement:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
                859);
    }


    static {
        // The join points are built first, and the log is set before any constructor can read it.
        // The relationship table is filled only here, and no other code writes to it.
        initJoinPoints();
        log = LogFactory.getLog(AttachmentManager.class);
        // Keys are the DAO implementation classes, which attributeMappingFor reaches by walking
        // superclasses from a relationship's runtime class; values take their names from the
        // entity interfaces' field descriptors.
        relAttributesMap = new HashMap<Class, AttributeMapping>();
        // Place relationships all use the geographic place as the from attribute and the related
        // object as the to attribute.
        relAttributesMap.put(PlacePhysicalDeviceRelDAO.class,
                             new AttributeMapping(PlacePhysicalDeviceRel._geographicPlace.getFieldName(),
                                                  PlacePhysicalDeviceRel._physicalDevice.getFieldName()));
        relAttributesMap.put(PlaceEquipmentRelDAO.class,
                             new AttributeMapping(PlaceEquipmentRel._geographicPlace.getFieldName(),
                                                  PlaceEquipmentRel._equipment.getFieldName()));
        relAttributesMap.put(PlacePartyRelDAO.class,
                             new AttributeMapping(PlacePartyRel._geographicPlace.getFieldName(),
                                                  PlacePartyRel._party.getFieldName()));
        relAttributesMap.put(PlaceNetworkNodeRelDAO.class,
                             new AttributeMapping(PlaceNetworkNodeRel._geographicPlace.getFieldName(),
                                                  PlaceNetworkNodeRel._networkNode.getFieldName()));
        relAttributesMap.put(PlaceNetworkRelDAO.class,
                             new AttributeMapping(PlaceNetworkRel._geographicPlace.getFieldName(),
                                                  PlaceNetworkRel._network.getFieldName()));
        relAttributesMap.put(PlaceLogicalDeviceAccountRelDAO.class,
                             new AttributeMapping(PlaceLogicalDeviceAccountRel._geographicPlace.getFieldName(),
                                                  PlaceLogicalDeviceAccountRel._logicalDeviceAccount.getFieldName()));
        relAttributesMap.put(PlaceLogicalDeviceRelDAO.class,
                             new AttributeMapping(PlaceLogicalDeviceRel._geographicPlace.getFieldName(),
                                                  PlaceLogicalDeviceRel._logicalDevice.getFieldName()));
        relAttributesMap.put(PlaceServiceRelDAO.class,
                             new AttributeMapping(PlaceServiceRel._geographicPlace.getFieldName(),
                                                  PlaceServiceRel._service.getFieldName()));
        relAttributesMap.put(PlaceDeviceInterfaceRelDAO.class,
                             new AttributeMapping(PlaceDeviceInterfaceRel._geographicPlace.getFieldName(),
                                                  PlaceDeviceInterfaceRel._deviceInterface.getFieldName()));
        relAttributesMap.put(PlaceInventoryGroupRelDAO.class,
                             new AttributeMapping(PlaceInventoryGroupRel._geographicPlace.getFieldName(),
                                                  PlaceInventoryGroupRel._inventoryGroup.getFieldName()));
        relAttributesMap.put(PlacePipeRelDAO.class,
                             new AttributeMapping(PlacePipeRel._geographicPlace.getFieldName(),
                                                  PlacePipeRel._pipe.getFieldName()));
        relAttributesMap.put(PlacePipeTerminationPointRelDAO.class,
                             new AttributeMapping(PlacePipeTerminationPointRel._geographicPlace.getFieldName(),
                                                  PlacePipeTerminationPointRel._pipeTerminationPoint.getFieldName()));
        relAttributesMap.put(PlaceCustomNetworkAddressRelDAO.class,
                             new AttributeMapping(PlaceCustomNetworkAddressRel._geographicPlace.getFieldName(),
                                                  PlaceCustomNetworkAddressRel._customNetworkAddress.getFieldName()));
        relAttributesMap.put(PlaceCustomObjectRelDAO.class,
                             new AttributeMapping(PlaceCustomObjectRel._geographicPlace.getFieldName(),
                                                  PlaceCustomObjectRel._customObject.getFieldName()));

        // Party relationships use the party as the from attribute and the related object as the to
        // attribute.
        relAttributesMap.put(PartyCustomNetworkAddressRelDAO.class, 
                new AttributeMapping(PartyCustomNetworkAddressRel._party.getFieldName(), PartyCustomNetworkAddressRel._customNetworkAddress.getFieldName()));
        relAttributesMap.put(PartyCustomObjectRelDAO.class, 
                new AttributeMapping(PartyCustomObjectRel._party.getFieldName(), PartyCustomObjectRel._customObject.getFieldName()));
        relAttributesMap.put(PartyNetworkNodeRelDAO.class,
                             new AttributeMapping(PartyNetworkNodeRel._party.getFieldName(),
                                                  PartyNetworkNodeRel._networkNode.getFieldName()));
        relAttributesMap.put(PartyProductRelDAO.class,
                             new AttributeMapping(PartyProductRel._party.getFieldName(), PartyProductRel._product.getFieldName()));
        relAttributesMap.put(PartyPipeTerminationPointRelDAO.class,
                             new AttributeMapping(PartyPipeTerminationPointRel._party.getFieldName(),
                                                  PartyPipeTerminationPointRel._pipeTerminationPoint.getFieldName()));
        relAttributesMap.put(PartyServiceRelDAO.class,
                             new AttributeMapping(PartyServiceRel._party.getFieldName(), PartyServiceRel._service.getFieldName()));
        // Group references map the party as the from attribute and the inventory group as the to
        // attribute, so isDuplicateRel compares that pair on these rows.
        relAttributesMap.put(InvGroupRefDAO.class,
                             new AttributeMapping(InvGroupRef._party.getFieldName(), InvGroupRef._invGroup.getFieldName()));
        
    }


}
