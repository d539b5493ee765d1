/*
 * Turns business-interaction request XML into stored business interactions, then replays the
 * stored request to act on the services it names. captureInteraction creates or updates the
 * interaction from the request header, captures each child interaction through recursion, and
 * saves the whole request as a REQUEST attachment. processInteraction later reads the newest
 * attachment back and works through each service item: it resolves the item's action, creates,
 * finds, suspends, resumes, disconnects or deletes the service, applies parties, places and
 * characteristics, and finds or creates a configuration version. Each item is paired with its
 * configuration in an insertion-ordered map and handed to the configurable's configuration
 * manager, and the rewritten items are stored back into the same attachment. Errors build up in
 * the shared feedback provider, which most steps check before they go on.
 */
package oracle.communications.inventory.api.businessinteraction.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.ConfigurationData;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionSearchCriteria;
import oracle.communications.inventory.api.characteristic.CharacteristicManager;
import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionAttachment;
import oracle.communications.inventory.api.entity.BusinessInteractionChar;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.EntityAttachmentCategory;
import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InvRoleSpecification;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.InventoryRole;
import oracle.communications.inventory.api.entity.Party;
import oracle.communications.inventory.api.entity.PartyRole;
import oracle.communications.inventory.api.entity.PartyServiceRel;
import oracle.communications.inventory.api.entity.PartySpecification;
import oracle.communications.inventory.api.entity.PlaceRole;
import oracle.communications.inventory.api.entity.PlaceServiceRel;
import oracle.communications.inventory.api.entity.PlaceSpecification;
import oracle.communications.inventory.api.entity.PropertyAddress;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.Service;
import oracle.communications.inventory.api.entity.ServiceConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.ServiceStatus;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.CharValue;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.party.PartyManager;
import oracle.communications.inventory.api.party.PartySearchCriteria;
import oracle.communications.inventory.api.place.PlaceManager;
import oracle.communications.inventory.api.place.PlaceSearchCriteria;
import oracle.communications.inventory.api.role.RoleManager;
import oracle.communications.inventory.api.service.ServiceConfigurationManager;
import oracle.communications.inventory.api.service.ServiceManager;
import oracle.communications.inventory.api.service.ServiceSearchCriteria;
import oracle.communications.inventory.api.service.impl.ServiceActionMapper;
import oracle.communications.inventory.api.specification.SpecManager;
import oracle.communications.inventory.api.specification.SpecSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.BusinessInteractionBodyType;
import oracle.communications.inventory.xmlbeans.BusinessInteractionItemType;
import oracle.communications.inventory.xmlbeans.BusinessInteractionType;
import oracle.communications.inventory.xmlbeans.EntityActionEnum;
import oracle.communications.inventory.xmlbeans.GeographicAddressType;
import oracle.communications.inventory.xmlbeans.GeographicLocationType;
import oracle.communications.inventory.xmlbeans.GeographicSiteType;
import oracle.communications.inventory.xmlbeans.InteractionDocument;
import oracle.communications.inventory.xmlbeans.PartyType;
import oracle.communications.inventory.xmlbeans.PlaceType;
import oracle.communications.inventory.xmlbeans.PropertyAddressType;
import oracle.communications.inventory.xmlbeans.PropertyLocationType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.RoleType;
import oracle.communications.inventory.xmlbeans.ServiceType;
import oracle.communications.inventory.xmlbeans.SpecificationType;
import oracle.communications.platform.entity.impl.PartyServiceRelDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

import org.apache.xmlbeans.XmlOptions;
import org.eclipse.persistence.internal.jpa.EntityManagerFactoryDelegate;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.sessions.IdentityMapAccessor;
import org.eclipse.persistence.jpa.JpaHelper;

/**
 * Besides the members declared here, this class uses a logger, flushTransaction and
 * getPersistenceManager that it gets through BusinessInteractionBase. The logger must be static,
 * because the static helpers below also call it.
 */
public class BusinessInteractionServiceFulfillment extends BusinessInteractionBase {

    /**
     * This flag is read from the logger once, when the instance is built, so a later change of log
     * level does not reach the instance methods that test it. The static helpers call
     * log.isDebugEnabled() on each use instead.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    /**
     * Header actions are compared case-sensitively through toString().equals, so only the exact
     * text CREATE or CHANGE selects a branch. Any other header action skips both branches, but it
     * still reaches child capture and gets a request attachment.
     */
    private static final String BI_ACTION_CREATE = "CREATE";

    private static final String BI_ACTION_CHANGE = "CHANGE";

    /**
     * The service action constants are compared with equalsIgnoreCase against the action that the
     * manager resolves for each item. For example, "Create" and "create" both take the create
     * path.
     */
    private static final String SERVICE_ACTION_CREATE = "create";

    private static final String SERVICE_ACTION_CHANGE = "change";

    private static final String SERVICE_ACTION_DELETE = "delete";

    private static final String SERVICE_ACTION_DISCONNECT = "disconnect";
    
    private static final String SERVICE_ACTION_SUSPEND ="suspend";
    
    private static final String SERVICE_ACTION_SUSPEND_WC ="suspendWithConfiguration";
    
    private static final String SERVICE_ACTION_RESUME ="resume";
    
    private static final String SERVICE_ACTION_RESUME_WC ="resumeWithConfiguration";
    
    /**
     * An item that resolves to this action is skipped entirely. Its service is not looked up, it
     * gets no configuration, and its XML is left as received.
     */
    private static final String SERVICE_NO_ACTION = "no_action";
    
    /**
     * Builds or updates the interaction in one pass: it validates the header, branches on CREATE
     * or CHANGE, recurses into child interactions, and then stores the request XML as an
     * attachment. A call with a non-null parent also links the result under that parent. The
     * finder opened here is closed in the finally block whichever branch runs.
     */
    public BusinessInteraction captureInteraction(BusinessInteraction parentBi, BusinessInteractionType bit)
            throws ValidationException {
        if (debugEnabled)
            log.debug("", "Executing " + "captureInteraction from BusinessInteractionServiceFulfillment");

        // If the shared feedback already holds errors, the method returns null at once. A
        // recursive child call made after an earlier failure therefore yields null, and the caller
        // passes that null on to addChildBusinessInteraction.
        if (FeedbackProviderImpl.hasErrors())
            return null;

        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
        // The manager's context is switched with null arguments before any entity is created or
        // updated here. processInteraction switches it back to a concrete interaction only after
        // its item loop.
        biMgr.switchContext((String) null, null);

        BusinessInteraction ebi = null;
        SpecificationType specType = null;

        if ((bit != null) && (bit.getHeader() != null)) {
            specType = bit.getHeader().getSpecification();
        }

        String specName = null;
        if (specType != null) {
            specName = specType.getName();
        }

        Finder finder = null;
        try {
            // See if an id or external object id was specified in the request. If not, we do not know if the BI is a new or existing BI.
            String id = (bit.getHeader() != null) ? bit.getHeader().getId() : null;
            String externalObjectId = null;
            if ((bit.getHeader() != null) && (bit.getHeader().getExternalIdentity() != null))
                externalObjectId = bit.getHeader().getExternalIdentity().getExternalObjectId();

            // A missing header or action is reported through log.exception. The message argument
            // is the id when present, otherwise the external object id, otherwise null.
            if ((bit.getHeader() == null) || (bit.getHeader().getAction() == null))
                log.exception("businessInteraction.biActionNotDefined", new ValidationException(), new Object[] { id != null ? id : (externalObjectId != null ? externalObjectId : null) });

            // A specification name is required only for CREATE, because CHANGE reuses the
            // specification already stored on the interaction it finds.
            if ((bit.getHeader() == null) || ((bit.getHeader().getAction().toString().equals(BI_ACTION_CREATE)) && (specName == null))) {
                log.exception("businessInteraction.specIsNull", new ValidationException(), new Object[] {});
            }

            // One finder serves the whole capture. It is reset before each use and closed in the
            // finally block below.
            finder = PersistenceHelper.makeFinder();

            //
            // ACTION - CREATE
            //
            if ((bit.getHeader() != null) && (bit.getHeader().getAction().toString().equals("CREATE"))) {
                // We're creating a BI.
                ebi = biMgr.makeBusinessInteraction();
                finder.reset();
                // The interaction specification is looked up by name through the SpecManager. The
                // header's name must match exactly one stored BusinessInteractionSpec for creation
                // to go on.
                BusinessInteractionSpec spec = PersistenceHelper.makeSpecManager().findSpecification(
                        BusinessInteractionSpec.class, specName);

                if (null == spec) {
                    log.exception("businessInteraction.biSpecNotFound", new ValidationException(), new Object[] {});
                }

                // The specification must be set before syncInteraction runs, because
                // syncInteraction reads ebi.getSpecification() to default the characteristics that
                // are missing.
                ebi.setSpecification(spec);

                // Copies the id, name, description, effective date, workflow template, external
                // identity, header properties and defaulted characteristics from the header onto
                // the unsaved entity.
                syncInteraction(biMgr, ebi, bit);

                Collection<BusinessInteraction> biResults = new ArrayList<BusinessInteraction>();

                Collection<BusinessInteraction> bis = new ArrayList<BusinessInteraction>();
                bis.add(ebi);
                // Creation takes a collection and returns one, so the single new interaction is
                // wrapped and then read back as the first element of the result.
                biResults = biMgr.createBusinessInteractions(bis);
                // The feedback provider is checked right after the create call, so a create that
                // records errors is reported before the result is used.
                if (FeedbackProviderImpl.hasErrors()) {
                    log.exception("businessInteraction.createError", new ValidationException(), new Object[] { id != null ? id : (externalObjectId != null ? externalObjectId : null) });
                }

                if (biResults != null) {
                    // The persisted instance returned by the manager replaces the unsaved one, so
                    // every later step works on the stored entity.
                    ebi = biResults.iterator().next();

                    // The external identity is written again onto the persisted instance, so these
                    // fields hold the request's values even if the create step changed them.
                    if (bit.getHeader().getExternalIdentity() != null) {
                        ebi.setExternalObjectId(bit.getHeader().getExternalIdentity().getExternalObjectId());
                        ebi.setExternalName(bit.getHeader().getExternalIdentity().getExternalName());
                        ebi.setExternalManagementDomain(bit.getHeader().getExternalIdentity().getExternalManagementDomain());
                    }
                } else {
                    log.exception("businessInteraction.createError", new ValidationException(), new Object[] { id != null ? id : (externalObjectId != null ? externalObjectId : null) });
                }

                if (debugEnabled)
                    log.debug("", "created " + "BusinessInteraction: id = " + id);
            }

            //
            // ACTION - CHANGE
            //
            if ((bit.getHeader() != null) && (bit.getHeader().getAction().toString().equals(BI_ACTION_CHANGE))) {
                // We're updating a BI. We need to be able to resolve 'id' or 'externalObjectId' to the BI.
                if ((Utils.isEmpty(id)) && (Utils.isEmpty(externalObjectId))) {
                    // CHANGE cannot go on without an id or an external object id. An empty string
                    // counts as missing, because Utils.isEmpty is used.
                    log.exception("businessInteraction.needBIidOrExtBiId", new ValidationException(), new Object[] {});
                }

                // Lookup the BI by the supplied 'id'
                if (!Utils.isEmpty(id)) {
                    // Lookup by id takes priority. The external object id is searched only when no
                    // id was supplied.
                    finder.reset();
                    Collection<BusinessInteraction> results = finder.findById(BusinessInteraction.class, id);
                    if (Utils.isEmpty(results)) {
                        // An empty result is reported with the id as the message argument.
                        // Otherwise the first result found by id is used.
                        log.exception("businessInteraction.biNotFound", new ValidationException(), new Object[] { id });
                    } else
                        ebi = results.iterator().next();
                }
                // Otherwise, lookup the BI by the supplied 'externalObjectId'
                else if (!Utils.isEmpty(externalObjectId)) {
                    // This is an EQUALS search on the external object id through the manager's own
                    // search criteria, not through the finder.
                    BusinessInteractionSearchCriteria biSearch = biMgr.makeBusinessInteractionSearchCriteria();
                    CriteriaItem crit = biSearch.makeCriteriaItem();
                    crit.setOperator(CriteriaOperator.EQUALS);
                    crit.setValue(externalObjectId);
                    biSearch.setExternalObjectId(crit);

                    List<BusinessInteraction> results = biMgr.findBusinessInteraction(biSearch);

                    if (Utils.isEmpty(results)) {
                        log.exception("businessInteraction.noBIidOrExtBiId", new ValidationException(), new Object[] { externalObjectId });
                    } else {
                        // If multiple BIs were found w/the id, error out. Something weird happened. This shouldn't happen.
                        if (results.size() > 1) {
                            // Joins the ids with ", " and then deletes the last character. For
                            // example, ids A and B give "A, B, ", which becomes "A, B," for the
                            // message.
                            StringBuffer sb = new StringBuffer();
                            for (BusinessInteraction b : results)
                                sb.append(b.getId()).append(", ");
                            sb.delete(sb.length() - 1, sb.length());

                            log.exception("businessInteraction.biFoundMultiple", new ValidationException(), new Object[] { sb.toString(), externalObjectId });
                        }

                        // The first result is taken even after a multiple-match report, so ebi is
                        // set whenever results is not empty.
                        ebi = results.iterator().next();
                    }
                }

                // The external identity is set here and again after the properties and
                // characteristics, so its final values are the header's whatever the property step
                // wrote.
                if (bit.getHeader().getExternalIdentity() != null) {
                    ebi.setExternalObjectId(bit.getHeader().getExternalIdentity().getExternalObjectId());
                    ebi.setExternalName(bit.getHeader().getExternalIdentity().getExternalName());
                    ebi.setExternalManagementDomain(bit.getHeader().getExternalIdentity().getExternalManagementDomain());
                }

                // Name, description, effective date and workflow template are overwritten with the
                // header values, including nulls. The effective date must be present, because
                // getTime is called on it to get a Date.
                ebi.setName(bit.getHeader().getName());
                ebi.setDescription(bit.getHeader().getDescription());
                ebi.setEffDate(bit.getHeader().getEffectiveDate().getTime());
                ebi.setWorkflowTemplate(bit.getHeader().getWorkflowTemplate());

                // Each header property is applied to the interaction by name through
                // EntityUtils.setValue, in document order. A later property with the same name
                // wins.
                List<PropertyType> properties = bit.getHeader().getPropertyList();
                for (PropertyType p : properties) {
                    EntityUtils.setValue(ebi, p.getName(), p.getValue());
                }
                // The cast requires the characteristic set to be a HashSet at runtime. Any other
                // Set implementation raises ClassCastException, which the catch below wraps.
                HashSet<BusinessInteractionChar> newChars = (HashSet<BusinessInteractionChar>) ebi.getCharacteristics();
                // Adds default values for any characteristic the interaction's specification uses
                // that the set does not hold yet. Characteristics already in the set are kept as
                // they are.
                EntityUtils.defaultMissingCharacteristics(ebi, newChars, ebi.getSpecification().getCharacteristicSpecUsages());
                ebi.setCharacteristics(newChars);

                if (bit.getHeader().getExternalIdentity() != null) {
                    ebi.setExternalObjectId(bit.getHeader().getExternalIdentity().getExternalObjectId());
                    ebi.setExternalName(bit.getHeader().getExternalIdentity().getExternalName());
                    ebi.setExternalManagementDomain(bit.getHeader().getExternalIdentity().getExternalManagementDomain());
                }

                // The interaction is updated through the manager, and recorded feedback errors are
                // checked right after, as on the create path.
                biMgr.updateBusinessInteraction(ebi);
                if (FeedbackProviderImpl.hasErrors()) {
                    log.exception("businessInteraction.updateError", new ValidationException(), new Object[] { id != null ? id : (externalObjectId != null ? externalObjectId : null) });
                }
            }

            // See if there are any child BIs.
            if (bit.getBody() != null) {
                // Each child interaction in the body is captured recursively with a null parent
                // and then linked here. Because the parent argument is null, the link at the end
                // of the child's own call is skipped, so each child is linked once.
                List<BusinessInteractionType> childBis = bit.getBody().getInteractionList();

                for (BusinessInteractionType cbit : childBis) {
                    BusinessInteraction childBusinessInteraction = captureInteraction(null, cbit);

                    biMgr.addChildBusinessInteraction(ebi, childBusinessInteraction);
                }
            }
        } catch (Exception e) {
            // Any exception thrown during lookup, create, update or child capture is wrapped in a
            // new ValidationException, including one that is already a ValidationException.
            throw new ValidationException(e);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }

        /*
         * Store the BIT as a attachment against this newly created/updated BI.
         */
        BusinessInteractionAttachment biAttachment = biMgr.makeBusinessInteractionAttachment();

        try {
            // Only a request with a header gets XML content and a name. Otherwise an empty
            // attachment object is still passed to createBusinessInteractionAttachment below.
            if ((bit != null) && (bit.getHeader() != null)) {
                InteractionDocument doc = InteractionDocument.Factory.newInstance();
                doc.setInteraction(bit);
                // The request is serialized as pretty-printed XML with one-space indentation and
                // aggressive namespace saving. processInteraction later parses this text back with
                // InteractionDocument.Factory.
                String xml = doc.xmlText(new XmlOptions().setSaveAggressiveNamespaces().setSavePrettyPrint().setSavePrettyPrintIndent(1));

                byte[] bytes = biAttachment.convertStringToContent(xml);

                // The REQUEST category marks this attachment as the stored request.
                // processInteraction later reads the newest attachment of the interaction to
                // replay it.
                biAttachment.setCategory(EntityAttachmentCategory.REQUEST);
                biAttachment.setContent(bytes);

                StringBuilder name = new StringBuilder();
                String id = "";
                // The interaction id is trimmed for the attachment name. It stays empty when the
                // entity has no id.
                if (!Utils.isEmpty(ebi.getId())) {
                    id = ebi.getId().trim();
                }

                // The name's message key follows the header action. CREATE and CHANGE embed the
                // interaction id, and any other action uses the create message with an empty id.
                if (bit.getHeader().getAction().toString().equals(BI_ACTION_CREATE)) {
                    Object[] names = new Object[1];
                    names[0] = id;
                    name.append(MessageResource.getMessage("businessInteraction.createRequest", names));
                } else if (bit.getHeader().getAction().toString().equals(BI_ACTION_CHANGE)) {
                    Object[] names = new Object[1];
                    names[0] = id;
                    name.append(MessageResource.getMessage("businessInteraction.changeRequest", names));
                } else {
                    Object[] names = new Object[1];
                    names[0] = "";
                    name.append(MessageResource.getMessage("businessInteraction.createRequest", names));
                }

                // append with the size of attachment
                name.append(" ").append("[").append(ebi.getAttachments().size() + 1).append("]");

                // The name ends with a running number one more than the current attachment count.
                // For example, with two existing attachments the suffix is " [3]". The full name
                // is trimmed before it is set.
                biAttachment.setName(name.toString().trim());
            }
        } catch (Exception e) {
            // A failure while building the attachment is logged with the header id, using
            // bit.getHeader(), and rethrown wrapped in a ValidationException.
            log.error("businessInteraction.entityAttachmentError", e, new Object[] { bit.getHeader().getId() });
            throw new ValidationException(e);
        }

        // The attachment is persisted against the interaction. ebi is then replaced by the
        // interaction the stored attachment points to, so the caller gets that instance.
        biAttachment = biMgr.createBusinessInteractionAttachment(ebi, biAttachment);
        ebi = biAttachment.getBusinessInteraction();

        // Only a top-level caller passes a parent. Recursive calls from the child loop above pass
        // null and are linked by the loop instead.
        if (parentBi != null) {
            // Using the parent bi we added the child bi.
            // captureInteraction is recursive, thus we can add the last child bi to the already established parent-child relationship.
            biMgr.addChildBusinessInteraction(parentBi, ebi);
        }

        return ebi;
    }

    /*
     * process this interaction and perform all necessary actions against the items.
     * 
     * @param bit
     * 
     * @throws ValidationException
     */
    public BusinessInteraction processInteraction(BusinessInteractionType bit) throws ValidationException {
        if (debugEnabled)
            log.debug("", "Executing " + "processInteraction from BusinessInteractionServiceFulfillment");

        // Earlier recorded errors stop processing before anything is read, so nothing is changed
        // in that case.
        if (FeedbackProviderImpl.hasErrors())
            return null;

        // The id and external object id come from the passed request, but the items processed
        // below come from the stored attachment, not from this request's body.
        String biId = (bit.getHeader() != null) ? bit.getHeader().getId() : null;
        String biExtObjId = null;
        if ((bit.getHeader() != null) && (bit.getHeader().getExternalIdentity() != null))
            biExtObjId = bit.getHeader().getExternalIdentity().getExternalObjectId();

        /*
         * A BI is either fetched with the id or externalObjectId if available.
         */
        BusinessInteraction bi = getBusinessInteraction(biId, biExtObjId);

        /*
         * extract the last stored BIT(BI XML) object.
         * This is for the processing of item actions, only we are going to process the actions specified in the last stored bit.
         */
        List<BusinessInteractionAttachment> biAttachmentList = bi.getAttachments();
        BusinessInteractionAttachment biAttachment = null;

        if (!Utils.isEmpty(biAttachmentList)) {
            // The last element of the attachment list is used as the request to replay. That is
            // the attachment most recently appended by captureInteraction if the list keeps
            // creation order.
            biAttachment = biAttachmentList.get(biAttachmentList.size() - 1);
        }

        // An interaction with no attachments cannot be replayed, so the method throws a
        // ValidationException whose message carries the interaction's display info.
        if (biAttachment == null) {
            throw new ValidationException(new String(MessageResource.getMessage("businessInteraction.entityAttachmentError", new Object[] { bi.getDisplayInfo() })));
        }

        InteractionDocument doc = null;
        Finder finder = null;
        try {
            String textualContent = biAttachment.convertContentToString();
            // A parse failure is logged with the interaction id and rethrown as a
            // ValidationException before any service is touched.
            doc = InteractionDocument.Factory.parse(textualContent);
        } catch (Exception e) {
            log.error("businessInteraction.entityAttachmentError", e, new Object[] { biId });
            throw new ValidationException(e);
        }

        try {
            BusinessInteractionType bitype = doc.getInteraction();
            BusinessInteractionBodyType body = bitype.getBody();
            List<BusinessInteractionItemType> itemsPresorted = body.getItemList();

            List<BusinessInteractionItemType> items = new ArrayList<BusinessInteractionItemType>();

            // Let the manager pre-process the BI items before they are handled
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            // The manager may reorder or filter the stored items. Its result replaces the list, so
            // the index i below refers to positions in this processed list.
            items = biMgr.preProcessInteractionItems(bi, itemsPresorted);
         
            // Configurations for the items that are related to BI.
            ServiceManager serviceMgr = PersistenceHelper.makeServiceManager();
            // Insertion order is kept so that processInteractionItems automates the configurations
            // in the same order as the items.
            Map<BusinessInteractionItemType, InventoryConfigurationVersion> itemToConfigurationMap = new LinkedHashMap<BusinessInteractionItemType, InventoryConfigurationVersion>();
            // Caches services by external object id within this call. A later item with the same
            // external id then reuses the first item's service and its in-progress configuration
            // instead of looking the service up again.
            Map<String, Service> extObjIdToServiceMap = new HashMap<String, Service>();

            // One finder serves the whole item loop. It is reset before lookups and closed in the
            // finally block.
            finder = PersistenceHelper.makeFinder();

            // The counter is incremented at the end of an iteration and before the no_action
            // continue, so it always matches the current item's index.
            int i = 0;
            // Only items that carry a service are acted on. Other items are kept in the list
            // unchanged and still count toward i.
            for (BusinessInteractionItemType item : items) {
                if (item.getService() != null) {
                    ServiceType serviceType = item.getService();

                    String serviceId = serviceType.getId();
                    String serviceExternalObjectId = null;
                    String serviceExternalName = null;
                    String serviceExternalManagementDomain = null;
                    if (item.getService().getExternalIdentity() != null) {
                        serviceExternalObjectId = item.getService().getExternalIdentity().getExternalObjectId();
                        serviceExternalName = item.getService().getExternalIdentity().getExternalName();
                        serviceExternalManagementDomain = item.getService().getExternalIdentity().getExternalManagementDomain();
                    }
                    // A transient service carrying the request's id, external identity and, below,
                    // its specification. It is the probe for action resolution and is replaced by
                    // a stored service on most paths.
                    Service service = serviceMgr.makeService(Service.class);

                    service.setId(serviceId);
                    service.setExternalObjectId(serviceExternalObjectId);
                    service.setExternalName(serviceExternalName);
                    service.setExternalManagementDomain(serviceExternalManagementDomain);

                    SpecificationType serviceSpecType = serviceType.getSpecification();
                    ServiceSpecification spec = null;

                    finder.reset();

                    // Errors already recorded are reported under the specification-lookup message,
                    // with the requested specification name, before the lookup runs.
                    if (FeedbackProviderImpl.hasErrors()) {
                        log.exception("specification.findError", new ValidationException(), new Object[] { serviceSpecType.getName() });
                    }

                    // The service specification is found by the item's specification name. A
                    // missing match is reported with the service id, then the external id, then an
                    // empty string.
                    spec = PersistenceHelper.makeSpecManager().findSpecification(ServiceSpecification.class, serviceSpecType.getName());

                    if (spec == null) {
                        log.exception("service.invalidServiceSpec", new ValidationException(), new Object[] { serviceId != null ? serviceId : (serviceExternalObjectId != null ? serviceExternalObjectId : "") });    
                    }

                    // The specification must be on the probe service before any lookup by external
                    // id, because that search also filters on the specification name.
                    service.setSpecification(spec);

                    // Set the action for the service
                    String action = biMgr.getEntityAction(service, bi, serviceType.getAction());

                    // An empty resolved action is reported. Because getEntityAction paths return
                    // null on errors, a null action ends up here.
                    if (Utils.isEmpty(action)) {
                        log.exception("service.serviceActionInvalid", new ValidationException(), new Object[] {}); 
                    }

                    if (action.equalsIgnoreCase(SERVICE_NO_ACTION)) {
                        // Do nothing!
                        i++;
                        continue;
                    }

                    // Suspend looks up the stored service by id or external id and suspends it.
                    // The configuration variant also ties the in-progress configuration to this
                    // interaction.
                    if (action.equalsIgnoreCase(SERVICE_ACTION_SUSPEND) || action.equalsIgnoreCase(SERVICE_ACTION_SUSPEND_WC)) {
                        service = getService(serviceId, serviceExternalObjectId, service);
                        serviceMgr.suspendService(service);
                        if(action.equalsIgnoreCase(SERVICE_ACTION_SUSPEND_WC)){
                            ServiceConfigurationVersion config = null;
                            // Picks the first configuration whose admin state is IN_PROGRESS. With
                            // none, suspension happens without any configuration step.
                            config = getLatestActiveServiceConfiguration(service);
                            if (config != null ) {
                                List<BusinessInteractionItem> biItems = biMgr.findBusinessInteractionItemsForItem(config);
                                // A configuration not yet linked to any interaction item is
                                // associated with this interaction, so it can be automated under
                                // it.
                                if (biItems.size() == 0){ // configuration version has no associated BusinessInteractionItem
                                    Collection<ServiceConfigurationVersion> scvList = new ArrayList<ServiceConfigurationVersion>();
                                    scvList.add(config);
                                    biMgr.associateBusinessInteractionToConfigVersions(bi, scvList);
                                } else if (!(biItems.get(0).getBusinessInteraction().getId()).equals(bi.getId())) { // update failed due to change in associated BI
                                    // A configuration already owned by another interaction stops
                                    // the whole run with a validation error and a null return.
                                    // Services suspended for earlier items are not reverted here.
                                    log.validationError( "businessInteraction.configurationAssociatedToAnotherBI", new Object[] { service.getId(), biItems.get(0).getBusinessInteraction().getId(), serviceType.getAction(), bi.getId() });
                                    return null;
                                }
                                // The configuration is queued for automation with this item, so
                                // automateConfiguration later sees the suspend request.
                                itemToConfigurationMap.put(item, config);
                            }
                        }
                    } else if (action.equalsIgnoreCase(SERVICE_ACTION_RESUME) || action.equalsIgnoreCase(SERVICE_ACTION_RESUME_WC)) {
                        // The resume path mirrors suspend: it looks up the service, resumes it
                        // and, for resumeWithConfiguration, applies the same ownership check to
                        // the in-progress configuration.
                        finder.reset();
                        service = getService(serviceId, serviceExternalObjectId, service);
                        serviceMgr.resumeService(service);
                        if(action.equalsIgnoreCase(SERVICE_ACTION_RESUME_WC)){
                            ServiceConfigurationVersion config = null;
                            config = getLatestActiveServiceConfiguration(service);
                            if (config != null ) {
                                List<BusinessInteractionItem> biItems = biMgr.findBusinessInteractionItemsForItem(config);
                                if (biItems.size() == 0){ // configuration version has no associated BusinessInteractionItem
                                    Collection<ServiceConfigurationVersion> scvList = new ArrayList<ServiceConfigurationVersion>();
                                    scvList.add(config);
                                    biMgr.associateBusinessInteractionToConfigVersions(bi, scvList);
                                } else if (!(biItems.get(0).getBusinessInteraction().getId()).equals(bi.getId())) { // update failed due to change in associated BI
                                    log.validationError( "businessInteraction.configurationAssociatedToAnotherBI", new Object[] { service.getId(), biItems.get(0).getBusinessInteraction().getId(), serviceType.getAction(), bi.getId() });
                                    return null;
                                }
                                itemToConfigurationMap.put(item, config);
                            }
                        }
                    } else {
                        // Continue with create, change, disconnect and delete
                        // Find the service using the given service reference id, create if not found
                        // Using the action, go thru to see if service exist in system or not
                        if (!Utils.isEmpty(serviceExternalObjectId) && extObjIdToServiceMap.containsKey(serviceExternalObjectId)) {
                        // A service cached by an earlier item with the same external id is reused
                        // as is. Service assertion, properties, parties and places are applied
                        // only for the first such item.
                        service = extObjIdToServiceMap.get(serviceExternalObjectId);
                    } else {
                            // Creates the service for create actions, and otherwise finds it by id
                            // or external id, updating its identity, name and description for
                            // change. A lookup that finds nothing yields null.
                            service = assertService(bi, service, item, action); // Create or get the service from system to be processed.
                        // Applies the item's properties as characteristics on the service,
                        // validated against its specification. Errors recorded here stop the run
                        // before parties are touched.
                        processProperties(serviceType.getPropertyList(), service, service.getSpecification());
                        if(FeedbackProviderImpl.hasErrors()) { //check if any processProperties errors occurred
                            return null;
                        }
                        PartyType party= null;
                        // Each party is added or removed in turn, and flushTransaction runs after
                        // each, so its changes are flushed before the next party is processed.
                        if (serviceType!= null && serviceType.getPartyList()!= null) {
                            List<PartyType> partyList = serviceType.getPartyList();
                            for(PartyType partyData : partyList) {
                                if (debugEnabled)
                                    log.debug("", "Processing Party with service (partyId: " + partyData.getId() + " - serviceId: " + service.getId() + ")");
                                processParty(partyData, service);
                                flushTransaction();
                            }
                        }
                        // Party errors are checked only after all parties have been tried, so one
                        // failing party does not skip the rest, but it does stop the place step.
                        if(FeedbackProviderImpl.hasErrors()) { //check if any processParty errors occurred
                            return null;
                        }
                        PlaceType place= null;
                        if (serviceType!= null && serviceType.getPlaceList()!= null) {
                            List<PlaceType> placeList = serviceType.getPlaceList();
                            for(PlaceType placeData : placeList) {
                                if (debugEnabled)
                                    log.debug("", "Processing Place with service (placeId: " + placeData.getId() + " - serviceId: " + service.getId() + ")");
                                // Places are handled like parties, with a flush after each, and
                                // their errors are caught by the check that follows.
                                processPlace(placeData, service);
                                flushTransaction();
                            }
                        }
                        }
                        if(FeedbackProviderImpl.hasErrors()) {
                            return null;
                        }
                        // attach the service id to be used in auto actions.
                    item.getService().setId(service.getId());
                    // Update the BI item with the service attributes
                        if (action.equalsIgnoreCase(SERVICE_ACTION_CHANGE)) {
                            // On change, the service's current name and description are copied
                            // into the item, so the rewritten XML records the values after the
                            // change.
                            item.getService().setName(service.getName());
                            item.getService().setDescription(service.getDescription());
                        }
                    // Writes the updated item back at its position. This works because i tracks
                    // the loop index, including the no_action path.
                    items.set(i, item);
                    }
                    // Disconnect is called only when the service is not already
                    // PENDING_DISCONNECT, so repeating the request does not disconnect it twice.
                    // The context is switched with nulls and the change flushed.
                    if (action.equalsIgnoreCase(SERVICE_ACTION_DISCONNECT) && !(service.getAdminState().equals(ServiceStatus.PENDING_DISCONNECT))) {
                        biMgr.switchContext((String) null, null);
                        serviceMgr.disconnectService(service);
                        flushTransaction();
                    }

                    // Delete passes the service to deleteService in a one-element list. No
                    // configuration is found or created for delete.
                    if (action.equalsIgnoreCase(SERVICE_ACTION_DELETE)) {
                        List<Service> services = new ArrayList<Service>();
                        services.add(service);
                        serviceMgr.deleteService(services);
                    }

                    ServiceConfigurationVersion scv = null;
                    // Create, change and disconnect each need a configuration version. Which
                    // branch supplies it depends on whether the item has an external id and
                    // whether that id is cached.
                    if (action.equalsIgnoreCase(SERVICE_ACTION_CREATE) || action.equalsIgnoreCase(SERVICE_ACTION_CHANGE) || action.equalsIgnoreCase(SERVICE_ACTION_DISCONNECT)) {
                        // Without an external id nothing is cached, so every such item finds or
                        // creates its configuration directly.
                        if (Utils.isEmpty(serviceExternalObjectId)) {
                            scv = assertServiceConfiguration(biMgr, bi, service, item);
                        } else if (extObjIdToServiceMap.containsKey(serviceExternalObjectId)) {
                            // Get service configuration from the cached service.
                            List<ServiceConfigurationVersion> configs = extObjIdToServiceMap.get(serviceExternalObjectId).getConfigurations();
                            // For a cached service, the loop keeps the last configuration whose
                            // admin state is IN_PROGRESS. With none, scv stays null and the run
                            // ends below.
                            for (ServiceConfigurationVersion config : configs) {
                                if (config.getAdminState().equals(BusinessInteractionState.IN_PROGRESS)) {
                                    scv = config;
                                }
                            }
                        } else {
                            // The first item with a given external id finds or creates the
                            // configuration and then caches its service for later items.
                            scv = assertServiceConfiguration(biMgr, bi, service, item);
                            extObjIdToServiceMap.put(serviceExternalObjectId, service);
                        }

                        // A null configuration or recorded errors end the run with null.
                        // Configurations already created for earlier items stay as they are.
                        if (FeedbackProviderImpl.hasErrors() || scv == null) {
                            return null;
                        }

                        itemToConfigurationMap.put(item, scv);
                    }
                }
                i++;
            }
            // Switch the context back to the business interaction.
            biMgr.switchContext(bi, null);

            // process the interaction items now within this transaction.
            processInteractionItems(bi, itemToConfigurationMap);

            // change the existing bit items with updated items
            BusinessInteractionItemType[] itemArray = items.toArray(new BusinessInteractionItemType[0]);
            // The body's items are replaced by the processed list, so the stored XML keeps the
            // service ids, names and descriptions filled in above.
            body.setItemArray(itemArray);
            bitype.setBody(body);

            // A new document wraps the updated interaction and is serialized with the same options
            // as at capture time.
            doc = InteractionDocument.Factory.newInstance();
            doc.setInteraction(bitype);

            String xml = doc.xmlText(new XmlOptions().setSaveAggressiveNamespaces().setSavePrettyPrint().setSavePrettyPrintIndent(1));

            byte[] bytes = biAttachment.convertStringToContent(xml);
            // The stored attachment's content is replaced in place. No update call on the
            // attachment is made in this method.
            biAttachment.setContent(bytes);

        } catch (Exception e) {
            // If nothing has been recorded yet, a generic processing error is recorded first. The
            // exception is logged either way, and null is returned instead of an exception.
            if (!FeedbackProviderImpl.hasErrors()) {
                log.error("businessInteraction.processInteractionError", e, new Object[] {});     
            }
            log.error("", e);
            return null;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }

        return bi;
    }

    /**
     * Copies every header field onto a new interaction: id, name, description, effective date,
     * workflow template, external identity when present, properties by name, and defaulted
     * characteristics. The interaction's specification must already be set, and the header's
     * effective date must be present.
     */
    private static void syncInteraction(BusinessInteractionManager biMgr, BusinessInteraction bi, BusinessInteractionType interaction) {
        bi.setId(interaction.getHeader().getId());
        bi.setName(interaction.getHeader().getName());
        bi.setDescription(interaction.getHeader().getDescription());
        bi.setEffDate(interaction.getHeader().getEffectiveDate().getTime());
        bi.setWorkflowTemplate(interaction.getHeader().getWorkflowTemplate());

        if (interaction.getHeader().getExternalIdentity() != null) {
            bi.setExternalObjectId(interaction.getHeader().getExternalIdentity().getExternalObjectId());
            bi.setExternalName(interaction.getHeader().getExternalIdentity().getExternalName());
            bi.setExternalManagementDomain(interaction.getHeader().getExternalIdentity().getExternalManagementDomain());
        }

        List<PropertyType> properties = interaction.getHeader().getPropertyList();
        for (PropertyType p : properties) {
            EntityUtils.setValue(bi, p.getName(), p.getValue());
        }

        // The same HashSet cast as in captureInteraction applies. Defaults are added for
        // characteristics the specification uses, and the set is written back.
        HashSet<BusinessInteractionChar> newChars = (HashSet<BusinessInteractionChar>) bi.getCharacteristics();
        EntityUtils.defaultMissingCharacteristics(bi, newChars, bi.getSpecification().getCharacteristicSpecUsages());

        bi.setCharacteristics(newChars);
    }

    /**
     * Returns the service an item acts on. Create makes a new one, and every other action finds
     * the stored one, with change also copying identity, name and description from the item. The
     * result can be null when no id or external id is given, or when an external-id search finds
     * nothing.
     */
    private Service assertService(BusinessInteraction bi, Service service, BusinessInteractionItemType item, String action) throws ValidationException {
        String serviceId = item.getService().getId();
        String serviceExternalObjectId = null;
        if (item.getService().getExternalIdentity() != null) {
            serviceExternalObjectId = item.getService().getExternalIdentity().getExternalObjectId();
        }
        if (action.equalsIgnoreCase(SERVICE_ACTION_CREATE)) {
            BusinessInteractionManager bim = PersistenceHelper.makeBusinessInteractionManager();
            service = createService(bi, service, item);
            // With the uim.entity.autoCreateDefaultVersion system property on, and exactly one
            // configuration on the new service, that configuration is tied to this interaction and
            // flushed. assertServiceConfiguration then finds it open instead of creating another.
            boolean scvAutoCreateEnabled = SystemConfig.getInstance().getBooleanProperty("uim.entity.autoCreateDefaultVersion");
            if (scvAutoCreateEnabled && (service != null) && (service.getConfigurations() != null) && service.getConfigurations().size() == 1) {
                bim.associateBusinessInteractionToConfigVersions(bi, service.getConfigurations());
                flushTransaction();
            }
            return service;
        } else {
            // Non-create actions, including disconnect, delete and change, use the stored service
            // found by id first, then by external id within the probe's specification.
            Service serviceWithId = getService(serviceId, serviceExternalObjectId, service);

            if (serviceWithId != null) {
                if (action != null && action.equalsIgnoreCase(SERVICE_ACTION_CHANGE)) {
                    if (item.getService() != null) {
                        String serviceExtObjectId = null; // externalObjectId from BI XML
                        String serviceExtName = null; // externalObjectName from BI XML
                        String serviceExtManagementDomain = null; // externalManagementDomain from BI XML
                        if (item.getService().getExternalIdentity() != null) {
                            serviceExtObjectId = item.getService().getExternalIdentity().getExternalObjectId();
                            serviceExtName = item.getService().getExternalIdentity().getExternalName();
                            serviceExtManagementDomain = item.getService().getExternalIdentity().getExternalManagementDomain();
                        }
                        // The external identity is overwritten on change even when the item has
                        // none, so an item without an external identity clears these fields to
                        // null.
                        serviceWithId.setExternalObjectId(serviceExtObjectId);
                        serviceWithId.setExternalName(serviceExtName);
                        serviceWithId.setExternalManagementDomain(serviceExtManagementDomain);
                        // Name and description are replaced only when the item supplies them, so a
                        // null in the request keeps the stored value.
                        if (item.getService().getName() != null) {
                            serviceWithId.setName(item.getService().getName());
                        }
                        if (item.getService().getDescription() != null) {
                            serviceWithId.setDescription(item.getService().getDescription());
                        }
                    }
                }
            }
            return serviceWithId;
        }
    }

    /**
     * Finds or creates the configuration version that this interaction works on for a service. The
     * first configuration that is IN_PROGRESS, ISSUED or DESIGNED decides the outcome: it is
     * returned if this interaction owns it, adopted if the service is pending disconnect and it
     * has no owner, and otherwise the run gets a validation error and null. With no open
     * configuration, a new version is created with the interaction's effective date and
     * associated.
     */
    private ServiceConfigurationVersion assertServiceConfiguration(BusinessInteractionManager biMgr, BusinessInteraction bi, Service service, BusinessInteractionItemType item) throws ValidationException {
        List<ServiceConfigurationVersion> configs = service.getConfigurations();
        
        Date effectiveDateBi = bi.getEffDate();
        ServiceConfigurationVersion next = null;
        // First, see if there is an existing service configuration that is in progress, issued or designed. If none
        // exists, create a new configuration version and assign it the BusinessInteraction's effective date.
        for (ServiceConfigurationVersion c : configs) {
                        // The loop returns on the first open configuration, so later
                        // configurations in the list are never checked.
                        if (c.getConfigState().equals(ConfigurationStatus.IN_PROGRESS) || c.getConfigState().equals(ConfigurationStatus.ISSUED) || c.getConfigState().equals(ConfigurationStatus.DESIGNED)) {
                            // if the service is in Pending Disconnect state, associate a config that has no BI yet with this BI.
                            List<BusinessInteractionItem> biItems = null;
                            // A pending-disconnect service may have an open configuration with no
                            // owning interaction. It is adopted by this interaction, after a
                            // context switch with nulls, and returned.
                            if (service.getAdminState().equals(ServiceStatus.PENDING_DISCONNECT)) {
                                biItems = biMgr.findBusinessInteractionItemsForItem(c);
                                if (biItems.size() == 0) { // configuration version has no associated BusinessInteractionItem
                                    biMgr.switchContext((String) null, null);
                                    Collection<ServiceConfigurationVersion> scvList = new ArrayList<ServiceConfigurationVersion>();
                                    scvList.add(c);
                                    biMgr.associateBusinessInteractionToConfigVersions(bi, scvList);
                                    return c;
                                }
                            }

                            // check if the config has an associated Business Interaction
                            if (biItems == null) {
                                // biItems is fetched here only when the pending-disconnect branch
                                // did not already fetch it.
                                biItems = biMgr.findBusinessInteractionItemsForItem(c);    
                            }
                            // An open configuration with no owning interaction is an error outside
                            // pending disconnect, and the run gets null.
                            if (biItems.size() == 0) { // configuration version has no associated BusinessInteractionItem                            
                                log.validationError("businessInteraction.configurationNotAssociatedToBI", new Object[] { service.getId(), item.getService().getAction(), bi.getId() });
                                return null;
                            }
                            
                            // The configuration must belong to this same interaction.
                            // validateBusinessInteraction compares ids and is false when either is
                            // null.
                            if (!validateBusinessInteraction(biItems.get(0).getBusinessInteraction(), bi)) {
                                log.validationError( "businessInteraction.configurationAssociatedToAnotherBI", new Object[] { service.getId(), biItems.get(0).getBusinessInteraction().getId(), item.getService().getAction(), bi.getId() });
                                return null;
                            }

                            // The open configuration is reused, so a repeated change for the same
                            // interaction adds no new version.
                            return c;
                        }
        }
        
        // No open configuration was found, so a new version is made within the service's
        // configuration context and given the interaction's effective date.
        ServiceConfigurationManager scm = PersistenceHelper.makeServiceConfigurationManager();
        scm.setConfigurationContext(service);

        InventoryConfigurationVersion config = scm.makeConfigurationVersion(service);
        config.setEffDate(bi.getEffDate());
        biMgr.switchContext((String) null, null);
        InventoryConfigurationVersion createdConfig = null;
        // A service with no configurations at all gets its first version from the first
        // configuration spec of its service specification. Later versions are created without a
        // spec argument.
        if (Utils.isEmpty(configs)) {
            // Since this is the first config, apply the first config spec of the service specification
            InventoryConfigurationSpec configSpec = chooseConfigSpec(service);
            if (FeedbackProviderImpl.hasErrors()) {
                return null;
            }
            createdConfig = scm.createConfigurationVersion(service, config, configSpec);
        } else {
            createdConfig = scm.createConfigurationVersion(service, config);
        }
        // The description is made from the item action, the specification name and the interaction
        // id, as built by toConfigActionDescription.
        createdConfig.setDescription(toConfigActionDescription(bi, service, item));

        if (debugEnabled)
            log.debug("", "created " + "service configuration " + createdConfig.getName());

        Collection<ServiceConfigurationVersion> scvList = new ArrayList<ServiceConfigurationVersion>();
        scvList.add((ServiceConfigurationVersion) createdConfig);
        // The new version is associated with the interaction and flushed before it is returned, so
        // later ownership lookups find the link.
        biMgr.associateBusinessInteractionToConfigVersions(bi, scvList);
        flushTransaction();
        return (ServiceConfigurationVersion) createdConfig;
    }

    /**
     * Returns the first configuration in list order whose admin state equals IN_PROGRESS, or null
     * when none does. It does not compare dates or version numbers.
     */
    private ServiceConfigurationVersion getLatestActiveServiceConfiguration(Service service) throws ValidationException {
        List<ServiceConfigurationVersion> configs = service.getConfigurations();
        for (ServiceConfigurationVersion config : configs) {
                if(config.getAdminState().equals(BusinessInteractionState.IN_PROGRESS))
                return config;                    
        }
        return null;
    }
    
    /**
     * Builds the configuration description. For example, action "create", specification name "S1"
     * and interaction id "42" give "create S1 for BI 42". The item must carry a service, and the
     * service must have a specification.
     */
    private static String toConfigActionDescription(BusinessInteraction bi, Service service, BusinessInteractionItemType item) {
        StringBuffer result = new StringBuffer(item.getService().getAction());
        result.append(' ');
        result.append(service.getSpecification().getName());
        result.append(" for BI ");
        result.append(bi.getId());
        return result.toString();
    }

    /**
     * Returns the first configuration spec listed on the service's specification. A missing
     * specification or an empty spec list is logged and thrown as a ValidationException with the
     * same message.
     */
    private static InventoryConfigurationSpec chooseConfigSpec(Service service) throws ValidationException {
        ServiceSpecification serviceSpec = service.getSpecification();

        if (serviceSpec == null) {
            log.error("specification.noSpecForEntity", new ValidationException(), new Object[] { "service", service.getId() });
            throw new ValidationException(MessageResource.getMessage("specification.noSpecForEntity", new Object[] { "service",
                    service.getId() }));
        } else {
            List<InventoryConfigurationSpec> configSpecs = serviceSpec.getConfigSpecTypeConfig();

            if (configSpecs.isEmpty()) {
                log.error("service.configSpecNotFound", new ValidationException(), new Object[] { serviceSpec.getName() });
                throw new ValidationException(MessageResource.getMessage("service.configSpecNotFound", new Object[] { serviceSpec.getName() }));
            }

            return configSpecs.iterator().next();
        }
    }

    /**
     * Finds one interaction by id, or by an exact external-object-id search when no id is given.
     * Missing both is reported. With several matches, the first result is used after the report.
     * Any exception is wrapped in a ValidationException.
     */
    private BusinessInteraction getBusinessInteraction(String biId, String extObjId) throws ValidationException {
        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();

        BusinessInteraction ebi = null;

        try {
            if ((Utils.isEmpty(biId)) && (Utils.isEmpty(extObjId))) {
                log.exception("businessInteraction.needBIidOrExtBiId", new ValidationException(), new Object[] {});
            }

            // Lookup the BI by the supplied 'id'
            if (!Utils.isEmpty(biId)) {
                List<BusinessInteraction> results = null;

                // This finder is local to the lookup and closed in its own finally, apart from the
                // caller's finder.
                Finder finder = PersistenceHelper.makeFinder();
                try {
                    results = (List<BusinessInteraction>) finder.findById(BusinessInteraction.class, biId);
                } finally {
                    finder.close();
                }

                if (Utils.isEmpty(results))
                    log.exception("businessInteraction.biNotFound", new ValidationException(), new Object[] { biId });
                else
                    ebi = results.iterator().next();
            }
            // Otherwise, lookup the BI by the supplied 'externalObjectId'
            else if (!Utils.isEmpty(extObjId)) {
                BusinessInteractionSearchCriteria biSearch = biMgr.makeBusinessInteractionSearchCriteria();
                CriteriaItem crit = biSearch.makeCriteriaItem();
                crit.setOperator(CriteriaOperator.EQUALS);
                crit.setValue(extObjId);
                biSearch.setExternalObjectId(crit);

                List<BusinessInteraction> results = biMgr.findBusinessInteraction(biSearch);

                if (Utils.isEmpty(results))
                    log.exception("businessInteraction.noBIidOrExtBiId", new ValidationException(), new Object[] { extObjId });
                else {
                    // If multiple BIs were found w/the id, error out. Something weird happened. This shouldn't happen.
                    if (results.size() > 1) {
                        StringBuffer sb = new StringBuffer();
                        for (BusinessInteraction b : results)
                            sb.append(b.getId()).append(", ");
                        // As in captureInteraction, this deletes one trailing character. Ids X and
                        // Y give "X, Y," for the message.
                        sb.delete(sb.length() - 1, sb.length());

                        log.exception("businessInteraction.biFoundMultiple", new ValidationException(), new Object[] { sb.toString(), extObjId });
                    }

                    ebi = results.iterator().next();
                }
            }

            return ebi;
        } catch (Exception e) {
            throw new ValidationException(e);
        }
    }

    /**
     * Finds the stored service for an item. With neither key it returns null. An id search returns
     * its result even when null, after reporting it. An external-id search adds an exact filter on
     * the probe service's specification name, so the probe must carry a specification. An empty
     * external-id result returns null without any report.
     */
    private Service getService(String serviceId, String extObjId, Service service) throws ValidationException {
        ServiceManager serviceMgr = PersistenceHelper.makeServiceManager();

        try {
            if ((Utils.isEmpty(serviceId)) && (Utils.isEmpty(extObjId))) {
                return null;
            }

            // Lookup the Service by the supplied 'id'
            if (!Utils.isEmpty(serviceId)) {
                service = getService(serviceId);
                if (service == null)
                    log.exception("service.serviceWithGivenIdNotFound", new ValidationException(), new Object[] { serviceId });

                return service;
            }
            // Otherwise, lookup the Service by the supplied 'externalObjectId'
            else if (!Utils.isEmpty(extObjId)) {
                ServiceSearchCriteria serviceSearch = serviceMgr.makeServiceSearchCriteria();
                CriteriaItem crit = serviceSearch.makeCriteriaItem();
                crit.setOperator(CriteriaOperator.EQUALS);
                crit.setValue(extObjId);
                serviceSearch.setExternalObjectId(crit);

                // The specification check comes before the name is read below, so a probe without
                // a specification is reported first.
                if (service.getSpecification() == null) {
                    log.exception("service.invalidServiceSpec", new ValidationException(), new Object[] { extObjId });
                }
                
                // Filtering on the specification name means the same external id used under two
                // specifications matches only the one this item names.
                CriteriaItem critSpec = serviceSearch.makeCriteriaItem();
                critSpec.setOperator(CriteriaOperator.EQUALS);
                critSpec.setValue(service.getSpecification().getName());
                serviceSearch.setServiceSpecName(critSpec);               

                List<Service> results = serviceMgr.findServices(serviceSearch);

                if (!Utils.isEmpty(results)) {
                    // If multiple Services were found w/the id, error out. Something weird happened. This shouldn't happen.
                    if (results.size() > 1) {
                        StringBuffer sb = new StringBuffer();
                        for (Service b : results) {
                            sb.append(b.getId()).append(", ");
                        }
                        sb.delete(sb.length() - 1, sb.length());

                        log.exception("service.serviceFoundMultiple", new ValidationException(), new Object[] { sb.toString(), extObjId });
                    }

                    // The first result is returned even after a multiple-match report, matching
                    // the interaction lookup.
                    service = results.iterator().next();
                    return service;
                } else
                    return null;
            }

            return service;

        } catch (Exception e) {
            throw new ValidationException(e);
        }
    }

    /**
     * Populates the probe service from the item XML, starts its validity at the interaction's
     * effective date with no end date, names it, and creates it through the service manager.
     * External identity is set only when an external object id is given. Any exception, including
     * the empty-result IllegalStateException, becomes a ValidationException carrying only the
     * localized message.
     */
    private static Service createService(BusinessInteraction bi, Service service, BusinessInteractionItemType item) throws ValidationException {
        String serviceName = item.getService().getName();

        // A null name in the request means the stored service is renamed after creation to its
        // generated id. An empty but non-null name is not renamed here.
        boolean generateName = (serviceName == null);
        try {
            ServiceType serviceType = item.getService();
            // Copies matching fields from the XML service onto the entity through
            // EntityUtils.populate, before the validity, name and creation steps below.
            EntityUtils.populate(service, serviceType);
            ServiceManager serviceMgr = PersistenceHelper.makeServiceManager();
            TimePeriod period = service.getValidFor();
            if (period != null) {
                period.setStartDate(bi.getEffDate());
            }

            // The end date is cleared on the validity period, so the new service's validity has no
            // end.
            service.getValidFor().setEndDate(null);

            // Before creation, the name falls back to the request id when the request name is
            // empty or null.
            if (Utils.isEmpty(serviceType.getName())) {
                service.setName(serviceType.getId());
            } else {
                service.setName(serviceType.getName());
            }

            List<Service> services = new ArrayList<Service>();
            services.add(service);
            services = serviceMgr.createService(services);

            // An empty create result raises IllegalStateException with the service-create message,
            // which the catch below turns into a ValidationException.
            if (services.size() < 1) {
                throw new IllegalStateException(MessageResource.getMessage("svcmgmt.errorCreateService", new Object[] {}));
            } else {
                service = services.iterator().next();

                String serviceExternalObjectId = null;
                String serviceExternalName = null;
                String serviceExternalManagementDomain = null;

                if (item.getService().getExternalIdentity() != null) {
                    serviceExternalObjectId = item.getService().getExternalIdentity().getExternalObjectId();
                    serviceExternalName = item.getService().getExternalIdentity().getExternalName();
                    serviceExternalManagementDomain = item.getService().getExternalIdentity().getExternalManagementDomain();
                }

                // The external identity fields are set together only when an external object id is
                // present, so a name or domain without an id is dropped.
                if (!Utils.isEmpty(serviceExternalObjectId)) {
                    service.setExternalObjectId(serviceExternalObjectId);
                    service.setExternalName(serviceExternalName);
                    service.setExternalManagementDomain(serviceExternalManagementDomain);
                }

                /*
                 * if the name is not supplied, then use the entity generated id to name the service.
                 */
                if (generateName) {
                    // The name becomes the service's generated id. The service is attached before
                    // setName, so the change is made on the attached instance.
                    serviceName = service.getId();
                    service.attach();
                    service.setName(serviceName);
                }

                if (log.isDebugEnabled()) {
                    log.debug("", "created service " + service.getId());
                }

            }

            return service;
        } catch (Exception e) {
            // Only the localized message is kept in the new ValidationException. The original
            // exception's type and stack are not passed on.
            throw new ValidationException(e.getLocalizedMessage());
        }
    }

    /**
     * Adds or removes one party on a service. It finds the party by name and id, creating it if it
     * is absent and the action is not DELETE, applies its properties and roles, then creates one
     * service-party relationship per role, or a single relationship without a role. Errors are
     * logged and the method returns, and nothing is rolled back here.
     */
    private void processParty(PartyType partyData, Service service) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("", "Entering ServiceWorker.processParty");
        }
        if (partyData != null && service != null) {
            if (partyData.getAction() != null) {
                // A null action is treated like ADD below. Any action other than ADD or DELETE is
                // logged and skipped.
                if (!partyData.getAction().equals(EntityActionEnum.ADD) && !partyData.getAction().equals(EntityActionEnum.DELETE)) {
                    log.error("ws.invalidActions", new Object[] { partyData.getAction() });
                    return;
                }
            }

            boolean partyRoleAssociationExist = false;

            PartyManager partyMgr = PersistenceHelper.makePartyManager();

            // A transient party holds the request's id, name and description. It is used only if
            // no stored party is found.
            Party party = partyMgr.makeParty();

            party.setId(partyData.getId());

            if (partyData.getName() != null) {
                party.setName(partyData.getName());
            }

            if (partyData.getDescription() != null) {
                party.setDescription(partyData.getDescription());
            }

            // The party specification is found by exact name. A request without a specification,
            // or an unknown name, ends at the party-spec error at the end.
            Specification partySpec = getSpecification(partyData.getSpecification(), PartySpecification.class, null);

            if (partySpec != null && partySpec instanceof PartySpecification) {

                party.setSpecification((PartySpecification) partySpec);

                // The search uses case-insensitive equality on name and on id, whichever are
                // given. When both are given, both criteria are set.
                PartySearchCriteria psc = partyMgr.makePartySearchCriteria();

                List<Party> parties = new ArrayList<Party>();

                if (partyData.getName() != null) {

                    CriteriaItem customerNameCriteria = psc.makeCriteriaItem();

                    String partyName = partyData.getName();

                    customerNameCriteria.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);

                    customerNameCriteria.setValue(partyName);

                    psc.setName(customerNameCriteria);

                }

                if (partyData.getId() != null) {

                    CriteriaItem customerIdCriteria = psc.makeCriteriaItem();

                    String partyId = partyData.getId();

                    customerIdCriteria.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);

                    customerIdCriteria.setValue(partyId);

                    psc.setId(customerIdCriteria);

                }

                parties = partyMgr.findParty(psc);

                // The first stored match becomes the party, so later property and role changes
                // apply to that stored party.
                if (!Utils.isEmpty(parties)) {
                    // Get the existing party from the party manager
                    party = parties.iterator().next();

                    if (partyData.getAction() != null) {
                        if (partyData.getAction().equals(EntityActionEnum.DELETE)) {

                            // DELETE removes every relationship from this service to the found
                            // party, matched by entity id. If none is found, the method logs an
                            // error. Either way it returns without touching roles or properties.
                            Set<PartyServiceRel> partyRels = service.getParty();
                            boolean foundAndDeleted = false;
                            for (PartyServiceRel partyRel : partyRels) {
                                if (partyRel.getParty().getEntityId() == party.getEntityId()) {
                                    AttachmentManager involvementMgr = PersistenceHelper.makeAttachmentManager();
                                    // make a list of involvements
                                    List<Involvement> involvementList = new ArrayList<Involvement>();
                                    involvementList.add(partyRel);

                                    if (log.isDebugEnabled()) {
                                        log.debug("", "De-associating the Service with Party");
                                    }
                                    // delete Service-Party relationship
                                    involvementMgr.deleteRel(involvementList);

                                    foundAndDeleted = true;
                                }
                            }

                            if (!foundAndDeleted) {
                                log.error("ws.unassociatepartytoserviceError", new Object[] { partyData.getId() != null ? partyData.getId() : partyData.getName(), service.getId() });
                                return;
                            } else
                                return;

                        } else {
                            // The party already existed, so roles are not created in bulk below.
                            partyRoleAssociationExist = true;
                        }
                    } else {
                        partyRoleAssociationExist = true;
                    }

                } else {

                    // DELETE of a party that does not exist is an error. It is not created just to
                    // be removed.
                    if (partyData.getAction() != null) {
                        if (partyData.getAction().equals(EntityActionEnum.DELETE)) {
                            log.error("ws.unassociatepartytoserviceError", new Object[] {
                                    partyData.getId() != null ? partyData.getId() : partyData.getName(), service.getId() });
                            return;

                        }
                    }
                    // Create new Party
                    parties.add(party);

                    // Creates the transient party. An empty result raises a ValidationException,
                    // which the caller's try/catch handles.
                    parties = partyMgr.createParties(parties);
                    if (!Utils.isEmpty(parties)) {
                        party = parties.iterator().next();
                    } else {
                        throw new ValidationException();
                    }

                    // Id, name and description are set again on the created party when the request
                    // gives non-empty values.
                    if (!Utils.isEmpty(partyData.getId())) {
                        party.setId(partyData.getId());
                    }

                    if (!Utils.isEmpty(partyData.getName())) {
                        party.setName(partyData.getName());
                    }

                    if (!Utils.isEmpty(partyData.getDescription())) {
                        party.setDescription(partyData.getDescription());
                    }

                }

                if (log.isDebugEnabled()) {
                    log.debug("", "adding party characterstics to the party ");
                }

                // Applies the party's properties as characteristics, validated against the party's
                // specification.
                processProperties(partyData.getPropertyList(), party, party.getSpecification());

                List<RoleType> roleList = partyData.getRoleList();

                List<InventoryRole> roles = new ArrayList<InventoryRole>();

                if (!Utils.isEmpty(roleList)) {

                    RoleManager roleMgr = PersistenceHelper.makeRoleManager();

                    boolean foundPartyRole = false;

                    // For each requested role, the existing party roles with the same
                    // specification name are reused. Only when none match is a new role made from
                    // the role specification whose instance type is PartyRole.
                    for (RoleType roleType : roleList) {
                        foundPartyRole = false;
                        Set<PartyRole> rolesLocal = party.getInvRoles();

                        if (rolesLocal != null) {
                            for (PartyRole partyRole : rolesLocal) {
                                if (partyRole.getSpecification().getName().equals(roleType.getSpecification().getName())) {
                                    roles.add(partyRole);
                                    foundPartyRole = true;
                                }
                            }
                        }

                        if (!foundPartyRole) {
                            PartyRole role = roleMgr.makePartyRole();

                            // The role specification must match the PartyRole instance type. A
                            // miss logs the role-spec error and returns, so the roles gathered so
                            // far are never related.
                            Specification roleSpec = getSpecification(roleType.getSpecification(), InvRoleSpecification.class, "PartyRole");

                            if (roleSpec != null && roleSpec instanceof InvRoleSpecification) {

                                role.setSpecification((InvRoleSpecification) roleSpec);

                                role.setRoleEnabled(party);

                                roles.add(role);

                                foundPartyRole = true;
                            } else {
                                log.error("ws.partyRoleSpecError", new Object[] {});
                                return;
                            }

                        }

                    }

                    // Roles are created in one batch only for a party that was just created and
                    // has no roles yet. Reused roles of an existing party are used as they are.
                    if (!partyRoleAssociationExist && Utils.isEmpty(party.getInvRoles())) {
                        roles = roleMgr.createInventoryRole(roles);
                        if (FeedbackProviderImpl.hasErrors()) {
                            return;
                        }
                        foundPartyRole = true;
                    }

                    if (foundPartyRole) {

                        boolean foundRole = false;
                        // see if the role already exists associated with the service
                        Set<PartyServiceRel> involvementSet = service.getParty();

                        // If the party is already related to this service under any role, the
                        // party is reported as already associated and no relationship is added.
                        // The outer loop only repeats the same check once per role.
                        for (InventoryRole role : roles) {
                            for (PartyServiceRel involvement : involvementSet) {
                                if (involvement.getParty().getOid().equals(party.getOid())) {
                                    foundRole = true;
                                }
                            }
                        }

                        if (foundRole) {
                            log.error("ws.partyRoleAlreadyExist", new Object[] { partyData.getName() });
                            return;
                        }

                        // One service-party relationship is created per role, with the role's oid
                        // as the from-entity role key.
                        for (InventoryRole role : roles) {
                            AttachmentManager involvementMgr = PersistenceHelper.makeAttachmentManager();
                            Involvement involvement = involvementMgr.makeRel(PartyServiceRel.class);
                            involvement.setToEntity(service);
                            involvement.setFromEntity(party);
                            involvement.setFromEntityRoleKey(role.getOid());

                            if (log.isDebugEnabled()) {
                                log.debug("", "Associating the Service with Party with role id=role.getOid()");
                            }

                            involvementMgr.createRel(involvement);
                        }

                    }

                } else {
                    // Without roles in the request, a single role-less relationship is created
                    // unless the party is already related to the service, in which case only an
                    // error is logged.
                    boolean foundRole = false;
                    // see if the party is already associated with the service
                    Set<PartyServiceRel> involvementSet = service.getParty();

                    for (PartyServiceRel involvement : involvementSet) {
                        if (involvement.getParty().getOid().equals(party.getOid())) {
                            foundRole = true;
                        }
                    }
                    if (foundRole) {
                        log.error("ws.partyRoleAlreadyExist", new Object[] { partyData.getName() });
                    } else {

                        AttachmentManager involvementMgr = PersistenceHelper.makeAttachmentManager();
                        Involvement involvement = involvementMgr.makeRel(PartyServiceRel.class);
                        involvement.setToEntity(service);
                        // The relationship is cast to its DAO type so setParty can be called with
                        // false. The role-less place path uses setFromEntity instead.
                        PartyServiceRelDAO partyServiceRelDao = (PartyServiceRelDAO) involvement;
                        partyServiceRelDao.setParty(party, false);

                        if (log.isDebugEnabled()) {
                            log.debug("", "Associating the Service with Party");
                        }

                        involvementMgr.createRel(involvement);

                        // Evicts the party from the persistence cache, so the next read sees the
                        // new relationship.
                        invalidateObject(party);
                    }

                }
            } else {
                log.error("ws.partySpecError", new Object[] {});
                return;
            }

            if (log.isDebugEnabled()) {
                log.debug("", "Exiting ServiceWorker.processParty");
            }
        }
    }

    /**
     * Adds or removes one place on a service, mirroring processParty. The place subtype follows
     * the XML subtype, the search is by name only, property-location addresses are copied, and
     * roles are also updated before relationships are made. The role-less path sets the place as
     * the from entity and does not invalidate the cache.
     */
    private static void processPlace(PlaceType placeData, Service service) throws Exception {
        if (log.isDebugEnabled()) {
            log.debug("", "Entering ServiceWorker.processPlace");
        }
        if (placeData != null && service != null) {

            if (placeData.getAction() != null) {
                if (!placeData.getAction().equals(EntityActionEnum.ADD) && !placeData.getAction().equals(EntityActionEnum.DELETE)) {
                    log.error("ws.invalidActions", new Object[] { placeData.getAction() });
                    return;
                }
            }

            boolean placeRoleAssociationExist = false;

            PlaceManager placeMgr = PersistenceHelper.makePlaceManager();

            GeographicPlace place = null;
            // Each XML place subtype maps to its own entity class, and anything else becomes a
            // plain GeographicPlace. The same mapping drives the search and the create cast below.
            if (placeData instanceof PropertyLocationType) {
                place = placeMgr.makeGeographicPlace(PropertyLocation.class);
            } else if (placeData instanceof GeographicLocationType) {
                place = placeMgr.makeGeographicPlace(GeographicLocation.class);
            } else if (placeData instanceof GeographicSiteType) {
                place = placeMgr.makeGeographicPlace(GeographicSite.class);
            } else if (placeData instanceof GeographicAddressType) {
                place = placeMgr.makeGeographicPlace(GeographicAddress.class);
            } else {
                place = placeMgr.makeGeographicPlace(GeographicPlace.class);
            }

            if (placeData.getId() != null) {
                place.setId(placeData.getId());
            }

            if (placeData.getName() != null) {
                place.setName(placeData.getName());
            }

            if (placeData.getDescription() != null) {
                place.setDescription(placeData.getDescription());
            }

            // Property locations also carry their flags, network location code and the full set of
            // property addresses, each copied into a new address entity.
            if (placeData instanceof PropertyLocationType) {
                ((PropertyLocation) place).setIsUserNamed(((PropertyLocationType) placeData).getIsUserNamed());
                ((PropertyLocation) place).setIsNetworkLocationNamed(((PropertyLocationType) placeData).getIsNetworkLocationNamed());
                ((PropertyLocation) place).setAreGeocoordinatesLocked(((PropertyLocationType) placeData).getAreGeocoordinatesLocked());
                ((PropertyLocation) place).setHasNonValidatedAddress(((PropertyLocationType) placeData).getHasNonValidatedAddress());
                ((PropertyLocation) place).setHasNonAcceptedAddress(((PropertyLocationType) placeData).getHasNonAcceptedAddress());
                ((PropertyLocation) place).setIsServiceLocation(((PropertyLocationType) placeData).getIsServiceLocation());
                ((PropertyLocation) place).setNetworkLocationCode(((PropertyLocationType) placeData).getNetworkLocationCode());

                List<PropertyAddressType> srcAddList = ((PropertyLocationType) placeData).getPropertyAddressList();
                Set<PropertyAddress> targetAddList = new HashSet<PropertyAddress>();
                // Each address in the request becomes a new address object. They are collected in
                // a HashSet, so equal addresses collapse to one entry if the address type defines
                // equality that way.
                for (PropertyAddressType srcPropAdd : srcAddList) {
                    PropertyAddress targetPropAdd = PersistenceHelper.makeLocationManager().makePropertyAddress();
                    targetPropAdd.setIsPrimaryAddress(srcPropAdd.getIsPrimaryAddress());
                    targetPropAdd.setStreetAddress(srcPropAdd.getStreetAddress());
                    targetPropAdd.setCountry(srcPropAdd.getCountry());
                    targetPropAdd.setCity(srcPropAdd.getCity());
                    targetPropAdd.setPostalCode(srcPropAdd.getPostalCode());
                    targetPropAdd.setIsNonValidatedAddressAccepted(srcPropAdd.getIsNonValidatedAddressAccepted());
                    targetPropAdd.setSubUnit(srcPropAdd.getSubUnit());
                    targetPropAdd.setSubArea(srcPropAdd.getSubArea());
                    targetAddList.add(targetPropAdd);
                }
                ((PropertyLocation) place).setPropertyAddresses(targetAddList);
            }

            // The place specification is found by exact name. A null specification or no match
            // ends at the place-spec error.
            Specification placeSpec = getSpecification(placeData.getSpecification(), PlaceSpecification.class, null);

            if (placeSpec != null && placeSpec instanceof PlaceSpecification) {

                place.setSpecification((PlaceSpecification) placeSpec);

                List<GeographicPlace> geoPlaces = new ArrayList<GeographicPlace>();

                List places = null;

                // Only the name is used as a criterion. When the request has no name, the search
                // runs with no name filter, and its first result is then taken as the place.
                PlaceSearchCriteria psc = placeMgr.makePlaceSearchCriteria();

                if (placeData.getName() != null) {

                    CriteriaItem nameCrit = psc.makeCriteriaItem();
                    nameCrit.setName("name");
                    nameCrit.setValue(placeData.getName());
                    nameCrit.setOperator(CriteriaOperator.EQUALS);
                    psc.setName(nameCrit);

                }

                // The search targets the entity class matching the XML subtype. places gets an
                // empty list of that type, used only if a new place must be created.
                if (placeData instanceof PropertyLocationType) {
                    places = new ArrayList<PropertyLocation>();
                    geoPlaces = placeMgr.findGeographicPlaces(psc, PropertyLocation.class);
                } else if (placeData instanceof GeographicLocationType) {
                    places = new ArrayList<GeographicLocation>();
                    geoPlaces = placeMgr.findGeographicPlaces(psc, GeographicLocation.class);
                } else if (placeData instanceof GeographicSiteType) {
                    places = new ArrayList<GeographicSite>();
                    geoPlaces = placeMgr.findGeographicPlaces(psc, GeographicSite.class);
                } else if (placeData instanceof GeographicAddressType) {
                    places = new ArrayList<GeographicAddress>();
                    geoPlaces = placeMgr.findGeographicPlaces(psc, GeographicAddress.class);
                } else {
                    places = new ArrayList<GeographicPlace>();
                    geoPlaces = placeMgr.findGeographicPlaces(psc, GeographicPlace.class);
                }

                // The first stored match is used, cast to the subtype chosen by the XML.
                if (!Utils.isEmpty(geoPlaces)) {
                    // Get the existing place from the place manager
                    if (placeData instanceof PropertyLocationType) {
                        place = (PropertyLocation) geoPlaces.iterator().next();
                    } else if (placeData instanceof GeographicLocationType) {
                        place = (GeographicLocation) geoPlaces.iterator().next();
                    } else if (placeData instanceof GeographicSiteType) {
                        place = (GeographicSite) geoPlaces.iterator().next();
                    } else if (placeData instanceof GeographicAddressType) {
                        place = (GeographicAddress) geoPlaces.iterator().next();
                    } else {
                        place = geoPlaces.iterator().next();
                    }
                    // DELETE removes every relationship from this service to the found place,
                    // matched by entity id. It then returns, logging an error if none was found.
                    if (placeData.getAction() != null) {
                        if (placeData.getAction().equals(EntityActionEnum.DELETE)) {
                            Set<PlaceServiceRel> placeRels = service.getPlace();
                            boolean foundAndDeleted = false;
                            for (PlaceServiceRel placeRel : placeRels) {
                                if (placeRel.getGeographicPlace().getEntityId() == place.getEntityId()) {
                                    AttachmentManager involvementMgr = PersistenceHelper.makeAttachmentManager();
                                    // make a list of involvements
                                    List<Involvement> involvementList = new ArrayList<Involvement>();
                                    involvementList.add(placeRel);

                                    if (log.isDebugEnabled()) {
                                        log.debug("", "De-associating the Service with Place");
                                    }
                                    // delete Service-Place relationship
                                    involvementMgr.deleteRel(involvementList);
                                    foundAndDeleted = true;
                                }
                            }

                            if (!foundAndDeleted) {
                                log.error("ws.unassociateplacetoserviceError", new Object[] { placeData.getId() != null ? placeData.getId() : placeData.getName(), service.getId() });
                                return;
                            } else
                                return;
                        } else {
                            placeRoleAssociationExist = true;
                        }
                    } else {
                        placeRoleAssociationExist = true;
                    }

                } else {

                    // DELETE of a place that does not exist is reported and the method returns
                    // without creating anything.
                    if (placeData.getAction() != null) {
                        if (placeData.getAction().equals(EntityActionEnum.DELETE)) {
                            log.error("ws.unassociateplacetoserviceError", new Object[] {
                                    placeData.getId() != null ? placeData.getId() : placeData.getName(), service.getId() });
                            return;

                        }
                    }
                    // Create new Place
                    places.add(place);
                    // Creates the transient place. If the create result is empty, the transient
                    // place stays in use for the steps below.
                    places = placeMgr.createGeographicPlace(places);
                    if (!Utils.isEmpty(places)) {
                        if (placeData instanceof PropertyLocationType) {
                            place = (PropertyLocation) places.iterator().next();
                        } else if (placeData instanceof GeographicLocationType) {
                            place = (GeographicLocation) places.iterator().next();
                        } else if (placeData instanceof GeographicSiteType) {
                            place = (GeographicSite) places.iterator().next();
                        } else if (placeData instanceof GeographicAddressType) {
                            place = (GeographicAddress) places.iterator().next();
                        } else {
                            place = (GeographicPlace) places.iterator().next();
                        }
                    }

                    // Id, name and description are set again on the created place when the request
                    // gives non-empty values.
                    if (!Utils.isEmpty(placeData.getId())) {
                        place.setId(placeData.getId());
                    }

                    if (!Utils.isEmpty(placeData.getName())) {
                        place.setName(placeData.getName());
                    }

                    if (!Utils.isEmpty(placeData.getDescription())) {
                        place.setDescription(placeData.getDescription());
                    }

                }

                if (log.isDebugEnabled()) {
                    log.debug("", "adding place characterstics to the place ");
                }

                // Applies the place's properties as characteristics, validated against the place's
                // specification.
                processProperties(placeData.getPropertyList(), place, place.getSpecification());

                List<RoleType> roleList = placeData.getRoleList();
                List<InventoryRole> roles = new ArrayList<InventoryRole>();

                if (!Utils.isEmpty(roleList)) {

                    RoleManager roleMgr = PersistenceHelper.makeRoleManager();

                    boolean foundPlaceRole = false;

                    // For each requested role, existing place roles with the same specification
                    // name are reused. Otherwise a new role is made from the role specification
                    // whose instance type is PlaceRole.
                    for (RoleType roleType : roleList) {
                        foundPlaceRole = false;
                        Set<PlaceRole> rolesLocal = place.getInvRoles();

                        if (rolesLocal != null) {
                            for (PlaceRole placeRole : rolesLocal) {
                                if (placeRole.getSpecification().getName().equals(roleType.getSpecification().getName())) {
                                    roles.add(placeRole);
                                    foundPlaceRole = true;
                                }
                            }
                        }

                        if (!foundPlaceRole) {
                            PlaceRole role = roleMgr.makePlaceRole();

                            Specification roleSpec = getSpecification(roleType.getSpecification(), InvRoleSpecification.class, "PlaceRole");

                            if (roleSpec != null && roleSpec instanceof InvRoleSpecification) {

                                role.setSpecification((InvRoleSpecification) roleSpec);

                                role.setRoleEnabled(place);

                                roles.add(role);

                                foundPlaceRole = true;
                            } else {
                                log.error("ws.placeRoleSpecError", new Object[] {});
                                return;
                            }
                        }
                    }

                    // Roles are created in one batch only when the place was just created and has
                    // no roles.
                    if (!placeRoleAssociationExist && Utils.isEmpty(place.getInvRoles())) {
                        roles = roleMgr.createInventoryRole(roles);
                        if (FeedbackProviderImpl.hasErrors()) {
                            return;
                        }
                        foundPlaceRole = true;
                    }

                    if (foundPlaceRole) {
                        // Unlike the party path, all gathered roles are also passed to
                        // updateInventoryRole, and errors recorded there stop the method before
                        // any relationship.
                        roles = roleMgr.updateInventoryRole(roles);
                        if (FeedbackProviderImpl.hasErrors()) {
                            return;
                        }

                        boolean foundRole = false;
                        // see if the role already exists associated with the service
                        Set<PlaceServiceRel> involvementSet = service.getPlace();

                        // Any existing relationship between this place and the service blocks new
                        // relationships, whatever the role.
                        for (InventoryRole role : roles) {
                            for (PlaceServiceRel involvement : involvementSet) {
                                if (involvement.getGeographicPlace().getOid().equals(place.getOid())) {
                                    foundRole = true;
                                }
                            }
                        }

                        if (foundRole) {
                            log.error("ws.placeRoleAlreadyExist", new Object[] { placeData.getName() });
                            return;
                        }

                        // One service-place relationship is created per role, keyed by the role's
                        // oid.
                        for (InventoryRole role : roles) {
                            AttachmentManager involvementMgr = PersistenceHelper.makeAttachmentManager();
                            Involvement involvement = involvementMgr.makeRel(PlaceServiceRel.class);
                            involvement.setToEntity(service);
                            involvement.setFromEntity(place);
                            involvement.setFromEntityRoleKey(role.getOid());

                            if (log.isDebugEnabled()) {
                                log.debug("", "Associating the Service with Place with role id=role.getOid()");
                            }

                            involvementMgr.createRel(involvement);
                        }

                    }

                } else {
                    // With no roles in the request, one role-less relationship is created unless
                    // the place is already related to the service.
                    boolean foundRole = false;
                    // see if the place is already associated with the service
                    Set<PlaceServiceRel> involvementSet = service.getPlace();

                    for (PlaceServiceRel involvement : involvementSet) {
                        if (involvement.getGeographicPlace().getOid().equals(place.getOid())) {
                            foundRole = true;
                        }
                    }

                    if (foundRole) {
                        log.error("ws.placeRoleAlreadyExist", new Object[] { placeData.getName() });
                    } else {
                        AttachmentManager involvementMgr = PersistenceHelper.makeAttachmentManager();
                        Involvement involvement = involvementMgr.makeRel(PlaceServiceRel.class);
                        involvement.setToEntity(service);
                        involvement.setFromEntity(place);

                        if (log.isDebugEnabled()) {
                            log.debug("", "Associating the Service with Place");
                        }

                        involvementMgr.createRel(involvement);
                    }

                }
            } else {
                log.error("ws.placeSpecError", new Object[] {});
                return;
            }

            if (log.isDebugEnabled()) {
                log.debug("", "Exiting ServiceWorker.processPlace");
            }
        }
    }

    /**
     * Applies XML properties to a characteristic-bearing entity. Each property is added, deleted
     * or updated by its action, with no action meaning update-or-add. The resulting set is written
     * back and validated through the characteristic manager. An empty or null list leaves the
     * entity untouched and skips validation.
     */
    private static void processProperties(List<PropertyType> properties, CharacteristicExtensible charExtensible, Specification spec) throws ValidationException {
        if (log.isDebugEnabled()) {
            log.debug("", "Entered processProperties");
        }

        if (!Utils.isEmpty(properties)) {

            // get existing characteristics
            Set<CharValue> charValues = charExtensible.getCharacteristics();

            for (PropertyType pItem : properties) {
                if (pItem != null) {
                    String name = pItem.getName();

                    CharacteristicManager charMgr = PersistenceHelper.makeCharacteristicManager();

                    // The characteristic specification is looked up on the entity's specification
                    // by the trimmed property name.
                    CharacteristicSpecification charSpec = charMgr.getCharacteristicSpecification(spec, name.trim());

                    if (charSpec == null) {

                        // An unknown characteristic name is logged but not skipped. The property
                        // is still processed with a null characteristic specification.
                        log.error("ws.charNotFoundWithSpec", new Object[] { name, spec.getName() != null ? spec.getName() : "" });

                    }

                    // With no action, or a null name, the property goes to the update path, which
                    // adds it when no characteristic with that name exists.
                    if ((pItem.getAction() == null) || (name == null)) {

                        charValues = processCharacteristicsUpdate(charValues, pItem, charExtensible, charSpec);

                    } else {

                        EntityActionEnum.Enum action = pItem.getAction();
                        // ADD
                        if (action.equals(EntityActionEnum.ADD)) {
                            charValues = processCharacteristicsAdd(charValues, pItem, charExtensible, charSpec);

                        }
                        // DELETE
                        else if (action.equals(EntityActionEnum.DELETE)) {
                            charValues = processCharacteristicsDelete(charValues, pItem, charExtensible, charSpec);

                        }
                        // UPDATE
                        else if (action.equals(EntityActionEnum.UPDATE)) {
                            charValues = processCharacteristicsUpdate(charValues, pItem, charExtensible, charSpec);

                        }

                    }
                }

            }

            // The whole set, after every property, is written back and then validated in one call.
            charExtensible.setCharacteristics(charValues);

            CharacteristicManager cManager = PersistenceHelper.makeCharacteristicManager();
            cManager.validate(charExtensible);

        }
        if (log.isDebugEnabled()) {
            log.debug("", "Exiting processProperties");
        }

    }

    /**
     * Adds a new characteristic only when the property has a value. Its name and label are both
     * the property name, untrimmed, and it is linked to the given specification, which may be
     * null. A null value returns the set unchanged.
     */
    private static Set<CharValue> processCharacteristicsAdd(Set<CharValue> charValues, PropertyType propType, CharacteristicExtensible charExtensible, CharacteristicSpecification charSpec) {
        String propName = propType.getName();
        String value = propType.getValue();

        if (value != null) {
            if (log.isDebugEnabled()) {
                log.debug("", "Adding chararacteristic " + "name: " + propName + " value: " + value);
            }

            CharValue charValue = charExtensible.makeCharacteristicInstance();
            charValue.setCharacteristicSpecification(charSpec);
            charValue.setValue(value);
            charValue.setName(propName);

            charValue.setLabel(propName);
            
            charValues.add(charValue);

            if (log.isDebugEnabled()) {
                log.debug("", "Added the characteristic");
            }
        }

        return charValues;
    }

    /**
     * Updates the value and label of the first characteristic whose name equals the trimmed
     * property name. If none matches, or the set is empty or null, it falls back to add, which
     * needs a non-null value. For example, updating "speed" to "10" on a set holding "speed"
     * changes only that entry.
     */
    private static Set<CharValue> processCharacteristicsUpdate(Set<CharValue> charValues, PropertyType propType, CharacteristicExtensible charExtensible, CharacteristicSpecification charSpec) {
        boolean found = false;
        String propName = propType.getName();

        // see if charValue exists for the given property name
        if (!Utils.isEmpty(charValues)) {

            for (CharValue charValue : charValues) {

                if (propName != null && charValue != null) {

                    if (charValue.getName().equals(propName.trim())) {
                        if (log.isDebugEnabled()) {
                            log.debug("", "Found a chararacteristic to be updated " + "name: " + propName + " value: " + charValue.getValue());
                        }

                        String value = propType.getValue();
                        charValue.setValue(value);
                        charValue.setLabel(propName);

                        if (log.isDebugEnabled()) {
                            log.debug("", "Updated the characteristic value.");
                        }

                        found = true;
                        break;

                    }

                }

            }

        }

        // With an empty or null set, or no match, the property is added as new instead.
        if (!found || Utils.isEmpty(charValues)) {
            charValues = processCharacteristicsAdd(charValues, propType, charExtensible, charSpec);
        }

        return charValues;
    }

    /**
     * Removes the first characteristic whose name equals the trimmed property name and logs an
     * error if none matched. A null set is returned as it is without any lookup or error.
     */
    private static Set<CharValue> processCharacteristicsDelete(Set<CharValue> charValues, PropertyType propType, CharacteristicExtensible charExtensible, CharacteristicSpecification charSpec) {

        String propName = propType.getName();

        if (charValues != null) {
            // see if charValue exists for the given property name and remove it if found.
            Iterator<CharValue> ite = charValues.iterator();
            boolean found = false;
            while (ite.hasNext()) {
                CharValue charValue = ite.next();
                if (propName != null && charValue != null) {

                    if (charValue.getName().equals(propName.trim())) {
                        if (log.isDebugEnabled()) {
                            log.debug("", "Found a chararacteristic to be deleted " + "name: " + propName + " value: " + charValue.getValue());
                        }

                        // Removal goes through the iterator before the loop breaks, so the set is
                        // not changed under an active iteration.
                        ite.remove();
                        charValues.remove(charValue);

                        if (log.isDebugEnabled()) {
                            log.debug("", "Removed the characteristic");
                        }

                        found = true;
                        break;

                    }

                }

            }

            if (!found) {
                log.error("ws.charNotFound", new Object[] { propName });
            }
            return charValues;
        } else {
            return charValues;
        }

    }

    /**
     * Finds a specification by exact name and specification class. With an instance type, only a
     * result whose instance type equals the fixed entity-impl prefix followed by that type and
     * "DAO" is returned, for example the type PartyRole gives a value ending in PartyRoleDAO. If
     * none matches, the result is null. Without an instance type, the first result is returned. A
     * null specification request gives null.
     */
    @SuppressWarnings("unchecked")
    private static Specification getSpecification(SpecificationType specificationData, Class specClass, String instanceType) throws Exception {
        Specification spec = null;
        if (specificationData != null) {
            SpecManager specMgr = PersistenceHelper.makeSpecManager();
            SpecSearchCriteria specSearchCriteria = specMgr.makeSpecSearchCriteria();
            CriteriaItem criteriaItem = specSearchCriteria.makeCriteriaItem();
            criteriaItem.setValue(specificationData.getName());
            criteriaItem.setOperator(CriteriaOperator.EQUALS);
            specSearchCriteria.setName(criteriaItem);

            specSearchCriteria.setSpecClass(specClass);

            List<Specification> specs = specMgr.findSpecifications(specSearchCriteria);
            // A blank instance type falls through to the plain first-result branch.
            if (!Utils.isEmpty(specs) && !Utils.isBlank(instanceType)) {
                for (Specification localSpec : specs) {
                    if (localSpec.getInstanceType().equals("instanceType.oracle.communications.platform.entity.impl." + instanceType + "DAO")) {
                        return localSpec;
                    }

                }
            } else if (!Utils.isEmpty(specs)) {
                spec = specs.iterator().next();
            }
        }

        return spec;
    }

    /**
     * Resolves an entity's action through ServiceActionMapper and returns null if the feedback
     * provider holds errors, including errors recorded earlier than this call. processInteraction
     * uses the manager's getEntityAction instead of this method.
     */
    public String getEntityAction(RootEntity entity, BusinessInteraction bi, String action) {
        if (debugEnabled)
            log.debug("", "Executing " + "getEntityAction from BusinessInteractionServiceFulfillment");

        action = ServiceActionMapper.getEntityAction(entity, bi, action);
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }
        return action;
    }

    /**
     * Walks the item-to-configuration map in its iteration order. For each pair it finds the
     * configuration manager registered for the configuration's configurable and asks it to
     * automate the configuration with that item.
     */
    public void processInteractionItems(BusinessInteraction businessInteraction, Map<BusinessInteractionItemType, InventoryConfigurationVersion> itemTypeToConfigurationMap) throws ValidationException {
        Iterator it = itemTypeToConfigurationMap.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry itemTypeConfigPair = (Map.Entry) it.next();
            BusinessInteractionItemType item = (BusinessInteractionItemType) itemTypeConfigPair.getKey();
            InventoryConfigurationVersion configuration = (InventoryConfigurationVersion) itemTypeConfigPair.getValue();
            // Let the configuration manager of the configurable automate the configuration with the item's actions.
            BaseConfigurationManager bcm = getBaseConfigurationManager(configuration.getConfigurable());
            // A configurable with no registered configuration data yields a null manager, so this
            // call would fail for it.
            bcm.automateConfiguration(configuration, item);
        }
    }

    /**
     * Reads the newest attachment of the interaction, as processInteraction does, and returns the
     * items whose service id equals the configuration's configurable id. An interaction with no
     * attachments gives an empty list. A parse failure is logged as fatal and thrown as a
     * ValidationException.
     */
    public List<BusinessInteractionItemType> getItemsRelatedToConfiguration(BusinessInteraction interaction, InventoryConfigurationVersion inventoryConfigurationVersion) throws ValidationException {
        List<BusinessInteractionItemType> relatedItems = new ArrayList<BusinessInteractionItemType>();
        List<BusinessInteractionAttachment> biAttachmentsList = interaction.getAttachments();

        if (!Utils.isEmpty(biAttachmentsList)) {
            BusinessInteractionAttachment biAttachment = biAttachmentsList.get(biAttachmentsList.size() - 1);

            if (biAttachment == null) {
                throw new ValidationException(new String(MessageResource.getMessage("businessInteraction.entityAttachmentError", new Object[] { interaction.getDisplayInfo() })));
            }

            InteractionDocument doc = null;

            try {
                String textualContent = biAttachment.convertContentToString();
                doc = InteractionDocument.Factory.parse(textualContent);
            } catch (Exception e) {
                log.fatal("businessInteraction.entityAttachmentError", new Object[] { interaction.getDisplayInfo() });
                throw new ValidationException(e);
            }

            BusinessInteractionType bitype = doc.getInteraction();
            BusinessInteractionBodyType body = bitype.getBody();
            List<BusinessInteractionItemType> allItems = body.getItemList();

            // if the configurable for configuration is same as item's service then add the item to the list.
            for (BusinessInteractionItemType item : allItems) {
                // Items without a service are skipped. Matching relies on the service ids that
                // processInteraction wrote into the stored items.
                if (item.getService() != null && inventoryConfigurationVersion.getConfigurable().getId().equals(item.getService().getId())) {
                    relatedItems.add(item);
                }
            }
        }
        return relatedItems;
    }

    /**
     * Uses the type registry to map the configurable's class to its interface and reads the
     * configuration data registered for that interface. A configuration manager is built for the
     * data's version class, or null is returned.
     */
    public BaseConfigurationManager getBaseConfigurationManager(Configurable configurableResource) {
        // Look up the configuration manager registered for the interface of the configurable.
        BaseConfigurationManager configManager = null;
        TypeRegistry tr = PersistenceHelper.getTypeRegistry();
        ConfigurationData cData = (ConfigurationData) tr.getConfigurationMap().get(tr.interfaceFor(configurableResource.getClass()));
        if (cData != null) {
            configManager = PersistenceHelper.makeConfigurationManager(cData.getVersionClass());
        } else {
            // Otherwise fall back to the interface registered for the superclass of the configurable.
            Class c = configurableResource.getClass().getSuperclass();
            // Only one superclass level is tried. A configurable whose registration sits higher in
            // the hierarchy still yields null.
            cData = (ConfigurationData) tr.getConfigurationMap().get(tr.interfaceFor(c));
            if (cData != null) {
                configManager = PersistenceHelper.makeConfigurationManager(cData.getVersionClass());
            }
        }
        return configManager;
    }

    /**
     * True only when both interactions are non-null, the first has a non-null id, and the two ids
     * are equal. Any missing value gives false.
     */
    public boolean validateBusinessInteraction(BusinessInteraction currentBIofConfig, BusinessInteraction currentOrderBI) {
        if (currentBIofConfig != null && currentOrderBI != null && currentBIofConfig.getId() != null) {
            return (currentBIofConfig.getId()).equals(currentOrderBI.getId()) ? true : false;
        }

        return false;
    }   
    

    /**
     * Finds a service by an exact id search and returns the first result, or null when nothing
     * matches. Any exception is wrapped in a ValidationException.
     */
    private Service getService(String serviceId) throws ValidationException {
        try {
            ServiceManager serviceMgr = PersistenceHelper.makeServiceManager();
            ServiceSearchCriteria serviceSearch = serviceMgr.makeServiceSearchCriteria();
            CriteriaItem crit = serviceSearch.makeCriteriaItem();
            crit.setOperator(CriteriaOperator.EQUALS);
            crit.setValue(serviceId);
            serviceSearch.setId(crit);
            List<Service> results = serviceMgr.findServices(serviceSearch);

            if (Utils.isEmpty(results)) {
                return null;
            }

            return results.iterator().next();

        } catch (Exception e) {
            throw new ValidationException(e);
        }
    }


    /**
     * Reaches the EclipseLink session behind the persistence manager's entity manager and
     * invalidates the object in its identity map, so the next read loads it from the database
     * instead of the cache. The casts require EclipseLink's internal entity manager and factory
     * types at runtime.
     */
    public void invalidateObject(Object obj) {
        EntityManagerImpl jpaEm = (EntityManagerImpl) JpaHelper.getEntityManager(getPersistenceManager());
        IdentityMapAccessor accessor = (IdentityMapAccessor) ((EntityManagerFactoryDelegate) jpaEm.getEntityManagerFactory()).getDatabaseSession().getIdentityMapAccessor();
        accessor.invalidateObject(obj);
    }
}
