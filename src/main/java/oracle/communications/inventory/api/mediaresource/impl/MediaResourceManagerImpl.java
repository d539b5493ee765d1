/*
 * Implements the media resource manager. It makes media stream and relationship entities and
 * search criteria, and hands create, copy, update, delete, find and complete requests to new
 * helper objects for each call: a creator, copier, updater, deleter or retriever. Most public
 * operations end with RequestPolicyHelper.checkPolicy in a finally block, so the policy check
 * follows the work whether that work returns or throws. createMediaStreams, updateMediaStreams and
 * transition instead build an AspectJ join point and pass it to a private static advice method.
 * That method asks an extension mediator for BEFORE, INSTEAD and AFTER rule sets and decides,
 * around them, whether and when the matching body method runs. Activation and deactivation reuse
 * the base manager's validate and process steps, and transitions for any other action go to the
 * base transition.
 */
package oracle.communications.inventory.api.mediaresource.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MediaResource;
import oracle.communications.inventory.api.entity.MediaResourceCharacteristic;
import oracle.communications.inventory.api.entity.MediaResourceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.MediaStreamSpecification;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.mediaresource.MediaResourceLogicalDeviceRelSearchCriteria;
import oracle.communications.inventory.api.mediaresource.MediaResourceManager;
import oracle.communications.inventory.api.mediaresource.MediaStreamSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.GlobalRuleExtension;
import oracle.communications.inventory.extensibility.extension.SpecBasedArgumentExtension;
import oracle.communications.inventory.extensibility.extension.impl.GlobalRuleExtensionImpl;
import oracle.communications.inventory.extensibility.extension.impl.SpecBasedArgumentExtensionImpl;
import oracle.communications.inventory.extensibility.extension.util.ExtensionRuleMediator;
import oracle.communications.inventory.extensibility.extension.util.LogUtil;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.internal.AroundClosure;
import org.aspectj.runtime.internal.Conversions;
import org.aspectj.runtime.reflect.Factory;

/**
 * Extends BaseInvManager for makeEntity, connect, attach, the activate and deactivate validate and
 * process steps, and transition. The logger and join point static parts below are shared by all
 * instances.
 */
public class MediaResourceManagerImpl extends BaseInvManager implements MediaResourceManager {

    /**
     * Read once per instance, at construction. By then the static block has already assigned log,
     * so this read does not see a null logger even though log is declared below this field.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    protected static Log log;
    /**
     * Static parts describing the three wrapped methods. They are set once by initJoinPoints and
     * reused by every call to build a fresh JoinPoint holding that call's target and arguments.
     */
    private static JoinPoint.StaticPart createMediaStreamsJoinPoint;
    private static JoinPoint.StaticPart updateMediaStreamsJoinPoint;
    private static JoinPoint.StaticPart transitionJoinPoint;

    static {
        // initJoinPoints does not touch log, so the order of these two statements does not matter.
        initJoinPoints();
        log = LogFactory.getLog(MediaResourceManager.class);
    }

    /**
     * Each call returns a new criteria object, so nothing is shared between callers.
     */
    public MediaStreamSearchCriteria makeMediaStreamSearchCriteria() {
        return new MediaStreamSearchCriteriaImpl();
    }

    public MediaResourceLogicalDeviceRelSearchCriteria makeMediaResourceLogicalDeviceRelSearchCriteria() {
        return new MediaResourceLogicalDeviceRelSearchCriteriaImpl();
    }

    /**
     * The three factories below pass the entity interface to the base makeEntity, so the concrete
     * type is chosen by the base manager, not by this class.
     */
    public MediaStream makeMediaStream() {
        return makeEntity(MediaStream.class);
    }

    public MediaResourceLogicalDeviceRel makeMediaResourceLogicalDeviceRel() {
        return makeEntity(MediaResourceLogicalDeviceRel.class);
    }
    
    public MediaResourceCharacteristic makeMediaResourceCharacteristic() {
        return makeEntity(MediaResourceCharacteristic.class);
    }

    // this operation is wrapped with spec based argument extensions
    public List<MediaStream> createMediaStreams(Collection<MediaStream> mediaStreams) throws ValidationException {
        // The join point records this manager as both the executing object and the target, with
        // the collection as its only argument. The advice uses it for logging and for configuring
        // the extension mediator.
        JoinPoint point = Factory.makeJP(createMediaStreamsJoinPoint, this, this, mediaStreams);
        // The closure argument is null, and the advice returns Object, hence the raw cast to List.
        // The same point is passed both as the call's join point and as the advice join point.
        return (List) createMediaStreamsAdvice(this, mediaStreams, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, createMediaStreamsJoinPoint);
    }
    
    /**
     * Copies are made by a fresh MediaResourceCopier, which receives the source streams and
     * quantity as given. Its list is returned unchanged.
     */
    public List<MediaStream> copyMediaStreams(Collection<MediaStream> sourceMediaStreams, int quantity) throws ValidationException {
        try {
            MediaResourceCopier copier = new MediaResourceCopier();        
            List msObjects = copier.copyMediaResources(sourceMediaStreams, quantity);
            return msObjects;
        } finally {
            // Runs even when copying throws; an exception thrown by checkPolicy itself would
            // replace one thrown by the copier.
            RequestPolicyHelper.checkPolicy();
        }
    }

    // this operation is wrapped with spec based argument extensions
    public List<MediaStream> updateMediaStreams(Collection<MediaStream> mediaStreams) throws ValidationException {
        JoinPoint point = Factory.makeJP(updateMediaStreamsJoinPoint, this, this, mediaStreams);
        return (List) updateMediaStreamsAdvice(this, mediaStreams, point,
                SpecBasedArgumentExtensionImpl.aspectOf(), null, point, updateMediaStreamsJoinPoint);
    }

    /**
     * Deletion goes through a fresh MediaResourceDeleter and returns nothing. This is also the
     * path disassociateEntityFromBusinessInteraction takes for a single stream.
     */
    public void deleteMediaStreams(Collection<MediaStream> mediaStreams) throws ValidationException {
        try {
            MediaResourceDeleter mrd = new MediaResourceDeleter();  
            mrd.deleteMediaResources(mediaStreams);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }        
    }

    /**
     * Loads every MediaStreamSpecification through a persistence Finder, sorted by name ascending.
     * The matches are copied into a new list before the finder is closed.
     */
    public List<MediaStreamSpecification> getAllMediaStreamSpecifications() throws ValidationException {
        List<MediaStreamSpecification> result = new ArrayList<MediaStreamSpecification>();
        // Starts as null so the finally block can tell whether makeFinder succeeded before it
        // closes the finder.
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(MediaStreamSpecification.class);
            finder.addAscendingOrdering(new String[] {"name"});
            Collection specs = finder.findMatches();
            result.addAll(specs);
        } finally {
            // The nested try makes sure the finder is still closed if the policy check throws.
            try {
                RequestPolicyHelper.checkPolicy();
            } finally {
                if (finder != null) {
                    finder.close();
                }
            }
        }
        return result;        
    }

    /**
     * A fresh MediaResourceRetriever does the search, and its list is returned as built.
     */
    public List<MediaStream> findMediaStreams(MediaStreamSearchCriteria criteria) throws ValidationException {

        try {
            MediaResourceRetriever mrr = new MediaResourceRetriever();
            return mrr.findMediaStreams(criteria);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }        
    }
    
    public List<MediaResourceLogicalDeviceRel> findMediaResourceLogicalDeviceRels(MediaResourceLogicalDeviceRelSearchCriteria criteria) throws ValidationException {

        try {
            MediaResourceRetriever mrr = new MediaResourceRetriever();
            // The media resource takes precedence: if the criteria carry both a media resource and
            // a logical device, only the media resource is searched from. The criteria must be
            // non-null, or getMediaResource throws NullPointerException.
            if (criteria.getMediaResource() != null) {
                return mrr.findMediaResourceLogicalDeviceRel(criteria.getMediaResource(), criteria);
            } else if (criteria.getLogicalDevice() != null) {
                return mrr.findMediaResourceLogicalDeviceRel(criteria.getLogicalDevice(), criteria);
            } else {
                // With neither side set, a validation error is reported under
                // "mediaResource.isNull", naming both types, and an empty list is then returned.
                log.validationError("mediaResource.isNull", new Object[] {MediaResource.class.getName() + " / " + LogicalDevice.class.getName()});
                return new ArrayList<MediaResourceLogicalDeviceRel>();
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
        }      
    }

    /**
     * Two phases from the base manager: validate the given streams, then process the connected
     * list only if the feedback provider holds no errors.
     */
    public List<MediaStream> activateMediaStreams(Collection<MediaStream> mediaStreams) throws ValidationException {
        List<MediaStream> mrList = null;
        
        // For null or empty input, connect is skipped and mrList stays null.
        if (!Utils.isEmpty(mediaStreams)) {
            mrList = new ArrayList<MediaStream>(connect(mediaStreams));
        }
        // Validation checks the caller's collection, not the connected list built above.
        super.validateActivate(mediaStreams);
    
        // If errors are recorded, processing is skipped and the connected list is returned without
        // being activated.
        if (FeedbackProviderImpl.hasErrors()) {
            return mrList;
        }    
     
        super.processActivate(mrList);
        
        return mrList;
    }

    /**
     * Mirrors activateMediaStreams using the base deactivation steps. The true flag is passed to
     * validateDeactivate both here and in completeUpdate.
     */
    public List<MediaStream> deactivateMediaStreams(Collection<MediaStream> mediaStreams) throws ValidationException {
        List<MediaStream> msList = null;
        
        if (!Utils.isEmpty(mediaStreams)) {
            msList = new ArrayList<MediaStream>(connect(mediaStreams));
        }
        super.validateDeactivate(mediaStreams, true);
    
        if (FeedbackProviderImpl.hasErrors()) {
            return msList;
        }    
        
        super.processDeactivate(msList);
        
        return msList;
    }
    
    /**
     * Relationship creation goes to a fresh MediaResourceCreator, followed by the policy check.
     */
    public List<MediaResourceLogicalDeviceRel> createMediaResourceLogicalDeviceRels(Collection<MediaResourceLogicalDeviceRel> rels) throws ValidationException {
        try {
            MediaResourceCreator mrc = new MediaResourceCreator();
            List relList = mrc.createMediaResourceLogicalDeviceRels(rels);
            return relList;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Updates go to a fresh MediaResourceUpdater, whose list is returned directly.
     */
    public List<MediaResourceLogicalDeviceRel> updateMediaResourceLogicalDeviceRels(Collection<MediaResourceLogicalDeviceRel> rels) throws TransientObjectException, DeletedObjectException, ValidationException {        
        try {
            MediaResourceUpdater mru = new MediaResourceUpdater();           
            return mru.updateMediaResourceLogicalDeviceRels(rels);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }
    
    /**
     * Passes null criteria, so the retriever searches by the media resource alone. Unlike
     * findMediaResourceLogicalDeviceRels, no policy check follows.
     */
    public List<MediaResourceLogicalDeviceRel> getMediaResourceLogicalDevRels(MediaResource mediaResource) throws ValidationException {
        MediaResourceRetriever mr = new MediaResourceRetriever();          
        return mr.findMediaResourceLogicalDeviceRel(mediaResource, null);
    }
    
    /**
     * Same as the overload above, but searches from the logical device side.
     */
    public List<MediaResourceLogicalDeviceRel> getMediaResourceLogicalDevRels(LogicalDevice logicalDevice) throws ValidationException {
        MediaResourceRetriever mr = new MediaResourceRetriever();          
        return mr.findMediaResourceLogicalDeviceRel(logicalDevice, null);
    }

    public void deleteMediaResourceLogicalDeviceRels(Collection<MediaResourceLogicalDeviceRel> rels) throws TransientObjectException, DeletedObjectException, ValidationException {
        try {
            MediaResourceDeleter mrd = new MediaResourceDeleter();
            mrd.deleteMediaResourceLogicalDeviceRels(rels);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Create and delete completion delegate to new helper instances. Only completeUpdate does its
     * own work here, switching context and choosing a validation.
     */
    public void completeCreate(MediaStream ms) throws BusinessInteractionCompleteException, ValidationException {
        MediaResourceCreator mrc = new MediaResourceCreator();
        mrc.completeCreate(ms);
    }

    public void completeDelete(MediaStream ms) throws BusinessInteractionCompleteException, ValidationException {
        MediaResourceDeleter mrd = new MediaResourceDeleter();
        mrd.completeDelete(ms);    
    }

    public void completeUpdate(MediaStream ms) throws BusinessInteractionCompleteException, ValidationException {        
        // validate outside of any business interaction context, then restore the current one
        BusinessInteraction bi = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
        // Declared outside the try so the finally block can restore the saved interaction through
        // it.
        BusinessInteractionManager biMgr = null;

        try {
            biMgr = PersistenceHelper.makeBusinessInteractionManager();
            // Passing null clears the business interaction context for the validation below. The
            // bi captured above is put back in finally.
            biMgr.switchContext((String)null, null);
            
            if (debugEnabled) {
                log.debug("", new Object[] {"Validate complete update Media Stream: " + ms.getName()});
            }
            // The stream's current activity picks the check. DEACTIVATE and ACTIVATE reuse the
            // base validations on a one-element list; any other activity goes to the updater's
            // validateCompleteUpdate.
            if (ms.getActivity() == Activity.DEACTIVATE) {
                List<MediaStream> msList = new ArrayList<MediaStream>(1);
                msList.add(ms);
                super.validateDeactivate(msList, true);
            } else if (ms.getActivity() == Activity.ACTIVATE) {
                List<MediaStream> msList = new ArrayList<MediaStream>(1);
                msList.add(ms);
                super.validateActivate(msList);
            } else {
                MediaResourceUpdater mru = new MediaResourceUpdater();           
                mru.validateCompleteUpdate(ms);
            }
        } finally {
            // Runs whether validation returned or threw, so the caller's business interaction
            // context is back in place afterwards.
            biMgr.switchContext(bi, null);
        }
        
    }

    /**
     * Relationship completion steps delegate to fresh creator, deleter and updater instances
     * without switching context.
     */
    public void completeCreate(MediaResourceLogicalDeviceRel rel) throws BusinessInteractionCompleteException, ValidationException {
        MediaResourceCreator mrc = new MediaResourceCreator();
        mrc.completeCreate(rel);        
    }

    public void completeDelete(MediaResourceLogicalDeviceRel rel) throws BusinessInteractionCompleteException, ValidationException {
        MediaResourceDeleter mrd = new MediaResourceDeleter();
        mrd.completeDelete(rel);            
    }

    public void completeUpdate(MediaResourceLogicalDeviceRel rel) throws BusinessInteractionCompleteException, ValidationException {
        MediaResourceUpdater mru = new MediaResourceUpdater();
        mru.completeUpdate(rel);        
    }


    /*
     * Media streams are disassociated from a business interaction by deleting them.
     */
    @Override
    public boolean disassociateEntityFromBusinessInteraction(Persistent master) throws ValidationException {
        // Only media streams are handled: the stream goes through deleteMediaStreams, including
        // its policy check, and true is returned. Any other entity returns false and is left
        // untouched.
        if (master instanceof MediaStream) {            
            List<MediaStream> mss = new ArrayList<MediaStream>(1);
            mss.add((MediaStream)master);  
            deleteMediaStreams(mss);
            return true;
        } else {
        	return false;
        }
    }

    // this operation is wrapped with global rule extensions
    public boolean transition(LifeCycleManaged entity, Object businessAction)
            throws LifeCycleConstraintViolationException {
        // The join point carries both arguments in order, entity then businessAction.
        JoinPoint point = Factory.makeJP(transitionJoinPoint, this, this, entity, businessAction);
        // The advice returns a boxed Boolean, or whatever a rule set left as the return value.
        // Conversions.booleanValue turns it back into the primitive result.
        return Conversions.booleanValue(transitionAdvice(this, entity, businessAction, point,
                GlobalRuleExtensionImpl.aspectOf(), null, point, transitionJoinPoint));
    }

    /**
     * The plain create logic that the advice runs when the rules allow it: a fresh
     * MediaResourceCreator creates the streams, then the policy check runs. Neither manager nor
     * point is used.
     */
    private static final List createMediaStreamsBody(MediaResourceManagerImpl manager, Collection mediaStreams,
            JoinPoint point) {
        try {
            MediaResourceCreator mrc = new MediaResourceCreator();
            return mrc.createMediaResources(mediaStreams);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Around advice for createMediaStreams. With BEFORE and AFTER rule sets, BEFORE runs, then the
     * body, then its list is stored as the context return value, AFTER runs, and the context value
     * is returned. With INSTEAD only, the body never runs and the rule's return value is returned.
     * With BEFORE and INSTEAD, the body runs but INSTEAD's value replaces its result. If the
     * mediator is valid yet reports none of the three rule sets, the body is not run and null is
     * returned.
     */
    private static final Object createMediaStreamsAdvice(MediaResourceManagerImpl manager,
            Collection mediaStreams, JoinPoint joinPoint, SpecBasedArgumentExtension aspect,
            AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            // Logging and mediator setup share one try, so any failure here falls back to running
            // the plain body.
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            // A setup failure is only logged as a warning; the create still runs, without
            // extension rules.
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = createMediaStreamsBody(manager, mediaStreams, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        // When the mediator reports itself invalid, the rules are skipped and the body runs
        // directly.
        if (!mediator.isValid()) {
            result = createMediaStreamsBody(manager, mediaStreams, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            // Every static part made in initJoinPoints has the kind "method-execution", so this
            // branch calls the body directly. doProceed on the context is used only for other
            // kinds.
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = createMediaStreamsBody(manager, mediaStreams, joinPoint);
            } else {
                result = mediator.getContext().doProceed();
            }
            // Cleared so that neither INSTEAD nor AFTER runs the body a second time.
            needToProceed = false;
        }
        if (mediator.hasInsteadExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.INSTEAD);
            result = mediator.getContext().getReturnValue();
            needToProceed = false;
        }
        // AFTER rules see the result through the context and may replace it. The body runs here
        // only if neither BEFORE nor INSTEAD has already produced a result.
        if (mediator.hasAfterExtensionPointRuleSet()) {
            if (needToProceed) {
                result = createMediaStreamsBody(manager, mediaStreams, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * Plain update logic: a fresh MediaResourceUpdater updates the streams, followed by the policy
     * check.
     */
    private static final List updateMediaStreamsBody(MediaResourceManagerImpl manager, Collection mediaStreams,
            JoinPoint point) {
        try {
            MediaResourceUpdater mru = new MediaResourceUpdater();
            return mru.updateMediaResources(mediaStreams);
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Same decision sequence as createMediaStreamsAdvice, with updateMediaStreamsBody as the body.
     * A change to one of the three advice methods usually needs the same change in the other two.
     */
    private static final Object updateMediaStreamsAdvice(MediaResourceManagerImpl manager,
            Collection mediaStreams, JoinPoint joinPoint, SpecBasedArgumentExtension aspect,
            AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = SpecBasedArgumentExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            SpecBasedArgumentExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$oracle_communications_inventory_extensibility_extension_SpecBasedArgumentExtension$log()
                    .warn(ex.getMessage(), null);
            result = updateMediaStreamsBody(manager, mediaStreams, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = updateMediaStreamsBody(manager, mediaStreams, joinPoint);
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = updateMediaStreamsBody(manager, mediaStreams, joinPoint);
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
                result = updateMediaStreamsBody(manager, mediaStreams, joinPoint);
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * Lifecycle logic behind transition. ACTIVATE and DEACTIVATE resource actions are routed
     * through this manager's activate or deactivate methods; every other action attaches the
     * entity and runs the base transition. A ValidationException from these paths is rethrown as
     * LifeCycleConstraintViolationException.
     */
    private static final boolean transitionBody(MediaResourceManagerImpl manager, LifeCycleManaged entity,
            Object businessAction, JoinPoint point) {
        if (manager.debugEnabled) {
            log.debug("", new Object[] {"Entered TelephoneNumberManager.transition "});
        }
        // Stays true on the activate and deactivate path unless the feedback provider reports
        // errors afterwards.
        boolean transitioned = true;
        try {
            // A null entity or null action is reported through log.validationException, with an
            // IllegalArgumentException as the cause.
            if (entity == null) {
                log.validationException("lifeCycle.invalidEntity",
                        new IllegalArgumentException(), new Object[0]); //$NON-NLS-1$
            }     
      
            if (businessAction == null) {
                log.validationException(
                        "lifeCycle.businessActionRequired",
                        new IllegalArgumentException(), new Object[0]); //$NON-NLS-1$
            }
           
            // ResourceAction constants are compared by identity.
            if (businessAction instanceof ResourceAction
                    && ((ResourceAction)businessAction == ResourceAction.ACTIVATE
                    || (ResourceAction)businessAction == ResourceAction.DEACTIVATE)) {
                Collection ldaList = new ArrayList();
                // On this path the entity must be a MediaStream, since it is cast before
                // activation.
                ldaList.add((MediaStream)entity);

                if ((ResourceAction)businessAction == ResourceAction.ACTIVATE) {
                    manager.activateMediaStreams(ldaList);
                } else {
                    manager.deactivateMediaStreams(ldaList);
                }

                // Failure on this path is read from the feedback provider, not from the returned
                // list.
                if (FeedbackProviderImpl.hasErrors()) {
                    transitioned = false;
                }
            } else {
                // The entity is attached before the base transition runs, and the attached
                // instance is what gets transitioned.
                entity = (LifeCycleManaged)(manager.attach((Persistent)entity));  
                transitioned = manager.superTransition(entity, businessAction);
            }

            return transitioned;
        } catch (ValidationException ve) {
            // Keeps transition's declared exception type while keeping the validation failure as
            // its cause.
            throw new LifeCycleConstraintViolationException(ve);
        }
    }

    /**
     * Around advice for transition, using GlobalRuleExtension rather than the spec-based
     * extension. The boolean body result is boxed with Conversions.booleanObject so it can travel
     * through the rule context as an Object. It follows the same BEFORE, INSTEAD, AFTER sequence;
     * for example, with only an INSTEAD rule the lifecycle body is skipped and the rule's return
     * value becomes the result.
     */
    private static final Object transitionAdvice(MediaResourceManagerImpl manager,
            LifeCycleManaged entity, Object businessAction, JoinPoint joinPoint,
            GlobalRuleExtension aspect, AroundClosure closure, JoinPoint adviceJoinPoint,
            JoinPoint.StaticPart enclosingStaticPart) {
        Object result = null;
        boolean needToProceed = true;
        ExtensionRuleMediator mediator = null;
        try {
            LogUtil.logBefore(adviceJoinPoint, aspect);
            mediator = GlobalRuleExtension.ajc$inlineAccessMethod$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$configureMediator(aspect,
                    adviceJoinPoint, enclosingStaticPart);
        } catch (Exception ex) {
            GlobalRuleExtension.ajc$inlineAccessFieldGet$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$oracle_communications_inventory_extensibility_extension_GlobalRuleExtension$log()
                    .warn(ex.getMessage(), null);
            result = Conversions.booleanObject(transitionBody(manager, entity, businessAction, joinPoint));
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (!mediator.isValid()) {
            result = Conversions.booleanObject(transitionBody(manager, entity, businessAction, joinPoint));
            LogUtil.logAfter(adviceJoinPoint);
            return result;
        }
        if (mediator.hasBeforeExtensionPointRuleSet()) {
            mediator.runRule(ExtensionPointRuleSetType.BEFORE);
            if ("method-execution".equals(adviceJoinPoint.getKind())) {
                result = Conversions.booleanObject(transitionBody(manager, entity, businessAction,
                        joinPoint));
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
                result = Conversions.booleanObject(transitionBody(manager, entity, businessAction,
                        joinPoint));
            }
            mediator.getContext().setReturnValue(result);
            mediator.runRule(ExtensionPointRuleSetType.AFTER);
            result = mediator.getContext().getReturnValue();
        }
        LogUtil.logAfter(adviceJoinPoint);
        return result;
    }

    /**
     * Builds the static parts once, during class initialization. Each signature string names the
     * declaring class, the parameter types and names, the declared exception and the return type
     * of the public method it describes.
     */
    private static void initJoinPoints() {
        // The factory is tied to this class and its source file name, which the AspectJ reflection
        // objects report for these join points.
        Factory factory = new Factory("MediaResourceManagerImpl.java", MediaResourceManagerImpl.class);
        createMediaStreamsJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-createMediaStreams-oracle.communications.inventory.api.mediaresource.impl.MediaResourceManagerImpl-java.util.Collection:-mediaStreams:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
                124);
        updateMediaStreamsJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-updateMediaStreams-oracle.communications.inventory.api.mediaresource.impl.MediaResourceManagerImpl-java.util.Collection:-mediaStreams:-oracle.communications.inventory.api.exception.ValidationException:-java.util.List-"),
                156);
        transitionJoinPoint = factory.makeSJP("method-execution",
                factory.makeMethodSig("1-transition-oracle.communications.inventory.api.mediaresource.impl.MediaResourceManagerImpl-oracle.communications.inventory.api.LifeCycleManaged:java.lang.Object:-entity:businessAction:-oracle.communications.inventory.api.exception.LifeCycleConstraintViolationException:-boolean-"),
                461);
    }

    /**
     * Needed because the static transitionBody cannot use super. It lets the body reach
     * BaseInvManager.transition directly instead of this class's overriding transition, which
     * would enter the advice again.
     */
    private boolean superTransition(LifeCycleManaged entity, Object businessAction) throws LifeCycleConstraintViolationException {
        return super.transition(entity, businessAction);
    }
    
}
