package oracle.communications.inventory.api.mediaresource.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.MediaResource;
import oracle.communications.inventory.api.entity.MediaResourceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.MediaStreamSpecification;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This class includes operations to update MediaResource entities.
 *
 */
public class MediaResourceUpdater extends MediaResourceMaintainer {

    /**
     * Updates any type of MediaResource.
     *
     * @param aMediaResourceList
     *        The Media Resource List to be updated
     * @throws ValidationException
     *         This code throws it when finds validation  errors
     * @return The instances of MediaResource that are updated, or null on validation errors
     */
    public <E extends MediaResource> List<E> updateMediaResources(Collection<E> aMediaResourceList) throws ValidationException {
        // A null or empty input leaves an empty list, which validation then reports.
        List<E> mrList = new ArrayList<E>();
        if (!Utils.isEmpty(aMediaResourceList)) {
            // Validation, update and the return value all use the attached instances, not the ones
            // passed in.
            mrList = new ArrayList<E>(attach(aMediaResourceList));
        }
        // Validate
        validateUpdateMediaResource(mrList);

        // Validation errors are recorded rather than thrown one by one. Checking here means no
        // resource is updated if any of them failed.
        if (FeedbackProviderImpl.hasErrors()) {
            // In case of validation errors, do not proceed with processing
            return null;
        }
        // Process
        processUpdateMediaResource(mrList);
        return mrList;
    }

    /**
     * Processor for updateMediaResources(aMediaResourceList), should not be called outside of maintainer.
     *
     * @param aMediaResourceList
     */
    private void processUpdateMediaResource(Collection<? extends MediaResource> aMediaResourceList) {
        for (MediaResource mr : aMediaResourceList) {
            updateEntity(mr);
        }
    }

    /**
     * Validate method for updateMediaResource(aMediaResourceList) method.
     * The specification of each media stream is refreshed here.
     *
     * @param aMediaResourceList
     *        The MediaResource instances to be validated
     * @throws ValidationException
     *         This exception thrown when there are validation errors
     */
    public void validateUpdateMediaResource(Collection<? extends MediaResource> aMediaResourceList) throws ValidationException {
        // A null or empty list is reported through validationException, unlike the per-item checks
        // below, which use validationError.
        if (Utils.isEmpty(aMediaResourceList)) {
            log.validationException("mediaResource.listIsNull", new IllegalArgumentException());
        }

        Finder f = PersistenceHelper.makeFinder();

        try {
            for (MediaResource newMr : aMediaResourceList) {
                if (!validateMediaResourceExists(newMr)) {
                    continue;
                }

                getCharacteristicManager().validate((CharacteristicExtensible) newMr);

                // Changing the id is rejected, and the remaining checks for this resource are
                // skipped. The loop continues so that every resource is checked.
                if (isDirty(newMr, MediaResource._id.getFieldName())) {
                    // the entityId is the key data and should be immutable.
                    log.validationError("mediaResource.idImmutable", new Object[] { newMr.getId(), newMr.getClass().getName() });
                    continue;

                }

                // For a media stream, a changed specification is rejected. An unchanged, non-null
                // specification is replaced with its refreshed instance.
                if (newMr instanceof MediaStream) {
                    MediaStream ms = (MediaStream) newMr;
                    // the specification is the core data and should be immutable.
                    if (isDirty(ms, MediaStream._specification.getFieldName())) {
                        // if user explicitly tries to change the immutable data
                        // a validation error is logged
                        log.validationError("mediaResource.specImmutable", new Object[] { newMr.getDisplayInfo() });
                        continue;
                    }
                    else {
                        // refresh the stream spec relationship
                        if (ms.getSpecification() != null) {
                            ms.setSpecification(this.refresh((ms.getSpecification())));
                        }
                    }
                }

                // A name made only of whitespace counts as missing, because "  " trims to "".
                if (newMr.getName() == null || "".equals(newMr.getName().trim())) {
                    log.validationException("mediaResource.nameNull", new IllegalArgumentException(), new Object[] { MediaResource.class.getName() });
                }

                // The stored copy, looked up through findNonManagedEntity, must exist for the
                // update to be valid.
                MediaResource oldMr = findNonManagedEntity(newMr);
                if (oldMr == null) {
                    log.validationError("mediaResource.notFoundById", new Object[] { newMr.getId() });
                    continue;
                }
            }
        }
        finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Additional validation run on complete update of a Media Resource.
     * 
     * @param aMediaResource
     *        The Media Resource instance to be validated
     * @throws ValidationException
     */
    public void validateCompleteUpdate(MediaResource aMediaResource) throws ValidationException {
        // The single resource is wrapped in a list so that the list validation can be reused.
        List<MediaResource> mrList = new ArrayList<MediaResource>(1);
        mrList.add(aMediaResource);
        // call out the regular validation.
        validateUpdateMediaResource(mrList);
        // The master state comparison runs only when the regular validation recorded no errors.
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        if (aMediaResource instanceof MediaStream) {
            MediaStream ms = (MediaStream) aMediaResource;
            // when object state is inactive in master,
            // the admin state in the current context should not be different from master's.
            validateCompleteUpdate(ms, aMediaResource.getDisplayInfo());
        }
    }

    /**
     * Only applies when the master object state is INACTIVE. The current admin state must then
     * equal the master admin state. Otherwise this method records nothing.
     */
    private void validateCompleteUpdate(Versioned ver, String displayInfo) throws ValidationException {
        // read the master values, ignoring the version context
        ver.setIgnoreVersion(true);
        // Both master reads must happen between the two setIgnoreVersion calls. Versioning is then
        // switched back on so that the reads below see the current context.
        AdminStateEnum masterAs = ((LifeCycleManaged) ver).getAdminState();
        ObjectState masterOs = ((LifeCycleManaged) ver).getObjectState();
        ver.setIgnoreVersion(false);

        // If the master object state is inactive
        if (masterOs.equals(ObjectState.INACTIVE)) {
            // cast to the common life cycle managed interface and get the
            // values of the current context
            LifeCycleManaged biLcm = (LifeCycleManaged) ver;
            // If the admin state does not match master, log a validation error
            if (!biLcm.getAdminState().equals(masterAs)) {
                log.validationError("mediaResource.deactivatedInLive", new Object[] { displayInfo });
            }
        }
    }

    /**
     * Updates all passed MediaResourceLogicalDeviceRels.
     *
     * @param rels
     *            The MediaResourceLogicalDeviceRels to be updated
     * @throws ValidationException
     *             This code throws it when finds validation  errors
     * @return The List of updated MediaResourceLogicalDeviceRels, or null on validation errors
     */
    public List<MediaResourceLogicalDeviceRel> updateMediaResourceLogicalDeviceRels(Collection<MediaResourceLogicalDeviceRel> rels)
            throws ValidationException {
        List<MediaResourceLogicalDeviceRel> relList = new ArrayList<MediaResourceLogicalDeviceRel>();
        if (!Utils.isEmpty(rels)) {
            relList = new ArrayList<MediaResourceLogicalDeviceRel>(attach(rels));
        }
        // Validate
        validateUpdateMediaResourceLogicalDeviceRels(relList);

        // No rel is updated if any of them failed validation.
        if (FeedbackProviderImpl.hasErrors()) {
            // In case of validation errors, do not proceed with processing
            return null;
        }
        // Process
        processUpdateMediaResourceLogicalDeviceRels(relList);
        return relList;
    }

    /**
     * Processor for updateMediaResourceLogicalDeviceRels(rels).
     *
     * @param relList
     */
    private void processUpdateMediaResourceLogicalDeviceRels(Collection<MediaResourceLogicalDeviceRel> relList) {
        for (MediaResourceLogicalDeviceRel rel : relList) {
            updateEntity(rel);
        }
    }

    /**
     * Validates the update of the given MediaResourceLogicalDeviceRels.
     *
     * @param relList
     * @throws ValidationException
     */
    public void validateUpdateMediaResourceLogicalDeviceRels(Collection<MediaResourceLogicalDeviceRel> relList)
            throws ValidationException {
        if (Utils.isEmpty(relList)) {
            log.validationException("mediaResource.listIsNull", new IllegalArgumentException());
        }
        Finder f = PersistenceHelper.makeFinder();
        try {
            for (MediaResourceLogicalDeviceRel newRel : relList) {
                if (!validateMediaResourceLogicalDeviceRelExists(newRel)) {
                    continue;
                }
                // the old rel should exist in the database
                MediaResourceLogicalDeviceRel oldRel = findNonManagedEntity(newRel);
                // The rel must already be stored.
                if (oldRel == null) {
                    log.validationError("mediaResourceLogicalDeviceRel.oldRelNotFound", new Object[] { newRel.getEntityId() });
                    continue;
                }
                // the entityId is the key data and should be immutable.
                if (isDirty(newRel, MediaResource._id.getFieldName())) {
                    log.validationError("mediaResource.idImmutable", new Object[] { newRel.getEntityId(), newRel.getClass().getName() });
                    continue;
                }
                // the type is the core data and should be immutable.
                // the mediaResource must be same value in old rel and new rel
                // the logicalDevice must be same value in old rel and new rel
                if (oldRel.getType() == null
                        || newRel.getType() == null
                        || !oldRel.getType().equals(newRel.getType())
                        || oldRel.getMediaResource().getEntityId() != newRel.getMediaResource().getEntityId()
                        || oldRel.getLogicalDevice().getEntityId() != newRel.getLogicalDevice().getEntityId()) {
                    log.validationError("mediaResourceLogicalDeviceRel.wrongRelEntityUpdate", new Object[] { newRel.getEntityId() });
                }
                // Stops at the first rel that leaves an error. The duplicate media handle check below
                // then never runs.
                if (FeedbackProviderImpl.hasErrors()) {
                    return;
                }
            }
            // The duplicate media handle check runs over the whole list only after every rel has
            // passed the checks above.
            validateDuplicateMediaHandleId(relList);
        }
        finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Additional Validator to the same method of MediaResourceLogicalDeviceRel type
     * entity
     * 
     * @param aRel
     * @throws ValidationException
     */
    public void validateCompleteUpdate(MediaResourceLogicalDeviceRel aRel) throws ValidationException {
        List<MediaResourceLogicalDeviceRel> relList = new ArrayList<MediaResourceLogicalDeviceRel>(1);
        relList.add(aRel);
        // call out the regular validation.
        validateUpdateMediaResourceLogicalDeviceRels(relList);
    }

    /**
     * Complete update for the mutable components of the MediaResourceLogicalDeviceRel entity
     * 
     * @param aRel
     * @throws ValidationException
     */
    public void completeUpdate(MediaResourceLogicalDeviceRel aRel) throws ValidationException {
        // The current business interaction is captured before switching to a null context, so that
        // it can be restored after validation.
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

        // validate outside of any business interaction context, then restore it
        getBusinessInteractionManager().switchContext((String) null, null);

        try {
            validateCompleteUpdate(aRel);
        }
        finally {
            // Restores the context captured before validation.
            getBusinessInteractionManager().switchContext(bi, null);
        }
    }
}
