package oracle.communications.inventory.api.mediaresource.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MediaDeviceRelType;
import oracle.communications.inventory.api.entity.MediaResource;
import oracle.communications.inventory.api.entity.MediaResourceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.MediaStream;
import oracle.communications.inventory.api.entity.MediaStreamSpecification;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.ReadOnlyEntityException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class MediaResourceCreator extends MediaResourceMaintainer {
	/**
	 * Never changed in this class, so a resource without a specification always fails validation.
	 */
	private boolean specRequired = true;

	/**
	 * Validates a Media Resource for creation outside of the current business interaction context,
	 * without validating its characteristics.
	 * 
	 * @param mr A Media Stream Media Resource
	 */
	public void completeCreate(MediaResource mr) throws ValidationException {
		// Validate with no business interaction context
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

		// Clears the business interaction context so validation runs outside it. Passing true
		// skips characteristic validation.
		getBusinessInteractionManager().switchContext((String)null, null);
		try {
			Collection<MediaResource> mrList = new ArrayList<MediaResource>(1);
			mrList.add(mr);
			validateCreateMediaResource(mrList, true);
		} finally {
			// Switch the BI context back, whatever it was originally
			getBusinessInteractionManager().switchContext(bi, null);
		}
	}

	/**
	 * The Create Media Resource API.
	 * 
	 * <pre>
	 * For Create, the required fields are listed below and validated by the API:
	 *    - A name
	 *    - A specification
	 *    - An Id, unless the specification generates it
	 *    - Each Media Resource must have a unique Id
	 * 
	 * This method will throw a ValidationException if there is an error validation.
	 * 
	 * </pre>
	 * 
	 * @param mediaResources
	 *            type MediaStream
	 * 
	 * @return List, or null if validation failed
	 * @throws ValidationException
	 */
	public <E extends MediaResource> List<E> createMediaResources(Collection<E> mediaResources)
			throws ValidationException {

		// Errors accumulate in the feedback provider rather than stopping at the first.
		validateCreateMediaResource(mediaResources, false);

		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}

		// validate Media IDs as they may have entered manually
		EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
		// Only resources with an empty ID and a specification that does not ask for manual entry
		// get a generated ID. Those needing a manual ID were already reported during validation.
		for (MediaResource mr : mediaResources) {
			if (Utils.isEmpty(mr.getId())) {
				if (mr.getSpecification() != null
						&& !mr.getSpecification().getEnterIdManually()) {
					mr.setId(idGenerator.getId(mr));
				}
			}
			// Every ID, given or generated, is checked against stored resources. Duplicates within
			// the batch were checked during validation.
			validateMediaResourceId(mr);
		}

		// Catches the ID clashes found in the loop above.
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}

		return processCreateMediaResource(mediaResources);
	}

	private void validateCreateMediaResource(Collection<? extends MediaResource> mediaResources,
			boolean ibValidation) throws ValidationException {

		if (Utils.isEmpty(mediaResources)) {
			log.validationException("mediaResource.listIsNull", new IllegalArgumentException());
		}
		validateDuplicateIds(mediaResources, "mediaResource.idDuplicated",
				"Media Resource");

		for (MediaResource mr : mediaResources) {
			if (mr == null) {
				log.validationException("mediaResource.isNull",
						new IllegalArgumentException(), MediaResource.class.getName());
			}

			// validate id
			if ((mr.getSpecification() == null ||
					mr.getSpecification().getEnterIdManually()) &&
					Utils.isEmpty(mr.getId())) {

				// An ID is needed up front only when there is no specification or it asks for
				// manual entry. Other IDs are generated later in createMediaResources.
				log.validationError("mediaResource.idRequired",  "Media Resource");
			}

			// validate name
			if (mr.getName() == null || "".equals(mr.getName().trim())) {
				log.validationException("mediaResource.nameNull",
						new IllegalArgumentException(), MediaResource.class.getName());
			}

			// validate type of MediaResource: media stream

			if (mr instanceof MediaStream) {
				MediaStream ms = (MediaStream) mr;
				// Replaces the specification with its connected instance, so the checks below read
				// the stored specification.
				ms.setSpecification(connect(ms.getSpecification()));
			} else {
				// An unknown type is logged and validation of the remaining resources goes on.
				log.validationError("mediaResource.typeIsUnknown", new IllegalArgumentException());
			}

			validateSpecification(mr);
			// True only from completeCreate, which skips characteristic validation.
			if (ibValidation == false) {
				getCharacteristicManager().validate((CharacteristicExtensible) mr);
			}
		}

	}

	/**
	 * Creates the entities in input order and returns them in that order.
	 */
	private <E extends MediaResource> List<E> processCreateMediaResource(Collection<E> mediaResources)
			throws ValidationException {

		List<E> newMediaResource = new ArrayList<>(mediaResources.size());

		for (MediaResource mr : mediaResources) {
			MediaResource mrNew = createEntity(mr, false);
			newMediaResource.add((E) mrNew);
		}

		return newMediaResource;
	}

	/**
	 * Makes sure Specification is present and active
	 * @param res
	 * @throws ValidationException
	 */
	private void validateSpecification(final Resource res) throws ValidationException {
		// Without a specification nothing else about it is checked. With one, a name is required
		// before the active check runs.
		if (res.getSpecification() == null) {
			if (this.specRequired) {
				log.validationError("mediaResource.specificationRequired");
			}
			return;
		} else {
			if (Utils.isEmpty(res.getSpecification().getName())) {
				log.validationError("specification.nameRequired");
			} else {
				isSpecificationActive(res.getSpecification());
			}
		}
	}

	/**
	 * checks for duplicate MediaResource Id
	 * 
	 * @param mr
	 * @throws ValidationException
	 */
	private void validateMediaResourceId(MediaResource mr) throws ValidationException {
		Finder finder = PersistenceHelper.makeFinder();
		Collection<MediaResource> foundList = null;
		try {
			foundList = finder.findById(MediaResource.class, mr.getId());
			if (!Utils.isEmpty(foundList)) {
				log.validationError("mediaResource.alreadyExists", new Object[] { mr.getId() });
			}
		} finally {
			if (finder != null) {
				finder.close();
				finder = null;
			}
		}
	}

	/**
	 * Create the Media resource Logical Device Relationship
	 * 
	 * <pre>
	 * For Create, the required fields are listed below and validated by the API:
	 *    - the collection of relationships cannot be empty and no relationship can be null
	 *    - the media resource and logical device must exist
	 *    - the mediaHandleId of each relationship must be unique
	 *    
	 * This method will throw a ValidationException if there is an error validation.
	 * 
	 * In the event of a BI read only error having occurred validation, the BI read only error
	 * is in the raised in the FeedbackImpl instance.
	 * 
	 * </pre>
	 * 
	 * @param rels
	 * @return the created relationships, or null if validation failed
	 * @throws ValidationException
	 */
	public List<MediaResourceLogicalDeviceRel> createMediaResourceLogicalDeviceRels(
			Collection<MediaResourceLogicalDeviceRel> rels) throws ValidationException {

		validateCreateMediaResourceLogicalDeviceRels(rels);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		for (MediaResourceLogicalDeviceRel rel : rels) {
			// Every relationship gets this type, replacing any type the caller set.
			rel.setType(MediaDeviceRelType.MEDIA_CONTROLLED_BY);
		}
		return processCreateMediaResourceLogicalDeviceRels(rels);
	}

	/*
	 * validates:
	 * - MediaResourceLogicalDeviceRel object is not null
	 * - Valid media resource exists in the database
	 * - Valid logical device exists in the database
	 * - logical device's associated BI is the current BI, else READ ONLY message
	 * - media resource's associated BI, if any, is the current BI, else READ ONLY message
	 */
	private void validateCreateMediaResourceLogicalDeviceRels(
			Collection<MediaResourceLogicalDeviceRel> rels) throws ValidationException {

		if (Utils.isEmpty(rels)) {
			log.validationException("mediaResource.listIsNull", new IllegalArgumentException());
		}

		new HashSet<MediaResourceLogicalDeviceRel>();
		for (MediaResourceLogicalDeviceRel rel : rels) {
			if (rel == null) {
				log.validationException("mediaResource.isNull",
						new IllegalArgumentException(),
						MediaResourceLogicalDeviceRel.class.getName());
			}

			// The first missing media resource or logical device ends validation. The remaining
			// relationships and the handle ID check are then not run.
			if (!validateMediaResourceExists(rel.getMediaResource())) {
				return;
			}

			if (!validateLogicalDeviceExists(rel.getLogicalDevice())) {
				return;
			}

			boolean ldInvalid = false;
			LogicalDevice ld = rel.getLogicalDevice();
			BusinessInteraction ldBI = null;
			ldBI = BusinessInteractionUtils.getAssociatedBusinessInteraction(ld);

			boolean mrInvalid = false;
			MediaResource mr = rel.getMediaResource();
			BusinessInteraction mrBI = null;
			mrBI = BusinessInteractionUtils.getAssociatedBusinessInteraction(mr);

			BusinessInteraction currentContext = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

			// With no current context, any associated interaction on either end makes the
			// relationship read-only. With a context, the logical device must have no interaction
			// or the current one, and so must the media resource.
			if (currentContext == null) {
				if (ldBI != null) {
					ldInvalid = true;
				}
				if (mrBI != null) {
					mrInvalid = true;
				}
			} else {
				if (ldBI == null) {
					if (mrBI != null && !currentContext.equals(mrBI)) {
						mrInvalid = true;
					}
				} else {
					if (!ldBI.equals(currentContext)) {
						ldInvalid = true;
					}

					if (mrBI != null && !currentContext.equals(mrBI)) {
						mrInvalid = true;
					}
				}
			}

			// At most one read-only error per relationship; the logical device's interaction is
			// reported first.
			if (ldInvalid)
			{
				log.validationError("businessInteraction.updateOnReadOnly", new ReadOnlyEntityException(),
						BusinessInteractionUtils.getEntityDisplayInfo(rel), ldBI.getId());
			}
			else if (mrInvalid)
			{
				log.validationError("businessInteraction.updateOnReadOnly", new ReadOnlyEntityException(),
						BusinessInteractionUtils.getEntityDisplayInfo(rel), mrBI.getId());
			}

		}

		// Reached only when every relationship passed the existence checks.
		validateDuplicateMediaHandleId(rels);
	}

	private List<MediaResourceLogicalDeviceRel> processCreateMediaResourceLogicalDeviceRels(
			Collection<MediaResourceLogicalDeviceRel> mediaResourceLogicalDeviceRels) throws ValidationException {

		List<MediaResourceLogicalDeviceRel> newRels = new ArrayList<MediaResourceLogicalDeviceRel>(mediaResourceLogicalDeviceRels.size());

		for (MediaResourceLogicalDeviceRel rel : mediaResourceLogicalDeviceRels) {
			MediaResourceLogicalDeviceRel relNew = createEntity(rel, false);
			newRels.add(relNew);
		}

		return newRels;
	}

	/**
	 * Validates a Media Resource Logical Device Rel for creation outside of the current
	 * business interaction context.
	 * 
	 * @param mrLdRel
	 */
	public void completeCreate(MediaResourceLogicalDeviceRel mrLdRel) throws ValidationException {
		// Validate with no business interaction context
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();

		// Validates outside any business interaction context, then restores the original context.
		getBusinessInteractionManager().switchContext((String)null, null);
		try {
			Collection<MediaResourceLogicalDeviceRel> rels = new ArrayList<MediaResourceLogicalDeviceRel>(1);
			rels.add(mrLdRel);
			validateCreateMediaResourceLogicalDeviceRels(rels);
		} finally {
			// Switch the BI context back, whatever it was originally
			getBusinessInteractionManager().switchContext(bi, null);
		}
	}
}
