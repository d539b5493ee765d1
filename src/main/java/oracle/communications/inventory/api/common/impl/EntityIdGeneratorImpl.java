package oracle.communications.inventory.api.common.impl;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.common.SequenceGenerator;
import oracle.communications.inventory.api.entity.EntityIdentificationSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Builds entity ids from database sequences. With an identification spec for the entity's spec,
 * the number gets that spec's prefix and suffix; without one, the bare number is used.
 */
public class EntityIdGeneratorImpl extends BaseInvManager implements
		EntityIdGenerator {
	private static Log log = LogFactory.getLog();

	@Override
	public String getId(final RootEntity rootEntity)
			throws ValidationException {

		try {

			// Validation logs errors instead of throwing, so the feedback check below is what
			// stops generation on bad input.
			validateRootEntity(rootEntity);

			if (FeedbackProviderImpl.hasErrors())
				return null;

			EntityIdentificationSpecification entityIdSpec = getEntityIdSpecification(rootEntity
					.getSpecification());

			SequenceGenerator seq = PersistenceHelper.makeSequenceGenerator();

			StringBuilder id = null;

			if (entityIdSpec == null) {
				/**
				 * The reason is that each rootEntity will have its own id
				 * sequence.
				 */
				String sequenceName = null;
				sequenceName = SequenceHelper.getSequenceName(rootEntity);

				id = new StringBuilder(String.valueOf(seq.next(sequenceName)));
			} else {
				// we need to check whether this was versioned and if
				// a more recent version is available. If it is then this
				// one cannot be used.
				// make sure this isn't versioned
				getSpecManager().isSpecificationActive(entityIdSpec);

				// The result of isSpecificationActive is ignored; only this feedback check can
				// stop generation here.
				if (FeedbackProviderImpl.hasErrors())
					return null;
				/**
				 * The reason is every entityIdentificationSpecification from
				 * the query above will have its own unique id.
				 */
				try {
					String sequenceName = null;

					// This sequence is keyed on the spec's entity id (e.g. 42 gives "ID_42"). The
					// parent overload keys on the spec name instead, so the two overloads draw
					// from different sequences for the same spec.
					sequenceName = "ID_" + entityIdSpec.getEntityId();

					id = new StringBuilder(String.valueOf(seq.next(sequenceName)));
					// Example: prefix "AB", suffix "X" and next value 7 give "AB7X". A null prefix
					// or suffix is skipped.
					id = (entityIdSpec.getPrefix() == null) ? id
							: new StringBuilder(entityIdSpec.getPrefix())
									.append(id);
					id = (entityIdSpec.getSuffix() == null) ? id : id
							.append(entityIdSpec.getSuffix());
				} catch (Exception e) {
					// Failures are logged, not rethrown. If the sequence call itself failed, id
					// stays null and null is returned.
					log.error("", e, new Object[0]);
				}
			}

			return (id == null) ? null : id.toString();
		} finally {
			// Runs on every exit, including the early null returns and thrown exceptions.
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * This method will determine a unique id for the given rootEntity and
	 * parent rootEntity.
	 * 
	 * If an entityIdentificationSpecification exists, for the spec associated
	 * with the rootEntity, then it is used to determine prefix, a suffix, and a
	 * name (sequence name). Otherwise a sequence derived from the rootEntity
	 * is used. In both cases the parentRootEntity's id is prepended to the
	 * generated value, separated by "-".
	 * 
	 * 
	 * @param rootEntity
	 *            - A rootEntity whose identification ( id ) is to be
	 *            determined.
	 * @param parentRootEntity,
	 *            the entity to which rootEntity will belong/appear
	 * @return - A unique id for the rootEntity
	 */

	@Override
	public String getId(final RootEntity rootEntity,
			final RootEntity parentRootEntity) throws ValidationException {

		try {

			validateRootEntity(rootEntity);
			validateParentRootEntity(parentRootEntity);

			if (FeedbackProviderImpl.hasErrors())
				return null;

			EntityIdentificationSpecification entityIdSpec = getEntityIdSpecification(rootEntity
					.getSpecification());

			SequenceGenerator seq = PersistenceHelper.makeSequenceGenerator();

			StringBuilder id = null;

			if (entityIdSpec == null) {

				// will be using sequence with name of the entityRootId
				String sequenceName = null;

				sequenceName = SequenceHelper.getSequenceName(rootEntity);

				id = new StringBuilder(String.valueOf(seq.next(sequenceName)));
				// Example: parent id "P100" and next value 5 give "P100-5".
				id = new StringBuilder(parentRootEntity.getId()).append("-")
						.append(id);

			} else {
				// we need to check whether this was versioned and if
				// a more recent version is available. If it is then this
				// one cannot be used.
				// make sure this isn't versioned
				getSpecManager().isSpecificationActive(entityIdSpec);

				if (FeedbackProviderImpl.hasErrors())
					return null;

				try {
					// will be using sequence whose name is that of the
					// entityIdentificationSpecification
					String sequenceName = null;
					// This sequence is named after the identification spec itself, not its entity
					// id.
					sequenceName = entityIdSpec.getName();

					id = new StringBuilder(String.valueOf(seq.next(sequenceName)));
					id = (entityIdSpec.getPrefix() == null) ? id
							: new StringBuilder(entityIdSpec.getPrefix())
									.append(id);
					id = (entityIdSpec.getSuffix() == null) ? id : id
							.append(entityIdSpec.getSuffix());
					// The parent id goes outside prefix and suffix, e.g. "P100-AB7X".
					id = new StringBuilder(parentRootEntity.getId()).append("-")
							.append(id);

				} catch (Exception e) {
					log.error("", e, new Object[0]);
				}
			}

			return (id == null) ? null : id.toString();
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Null entity or null spec returns early, because the checks after them dereference both. The
	 * last two checks can both log for one entity.
	 */
	private void validateRootEntity(RootEntity rootEntity)
			throws ValidationException {

		// the entity itself is null
		if (rootEntity == null) {
			log.validationError("id.root.isNull", new Object[] { "" });
			return;
		}

		// the entity's specification is null
		if (rootEntity.getSpecification() == null) {
			log.validationError("id.root.spec.isNull", new Object[] { "" });
			return;
		}

		// the entity's specification indicates that id is entered manually
		if (rootEntity.getSpecification().getEnterIdManually()) {
			log.validationError("id.enter.manually", new Object[] { rootEntity
					.getSpecification().getName() });
		}

		// Only entities without an id may get one generated.
		if (!Utils.isEmpty(rootEntity.getId())) {
			log.validationError("id.populated", new Object[] {
					rootEntity.getId(), rootEntity.getSpecification().getName() });
		}

	}

	private void validateParentRootEntity(RootEntity parentRootEntity)
			throws ValidationException {

		// the parentRootEntity itself is null or parentRootEntity.id is null

		if (parentRootEntity == null || Utils.isEmpty(parentRootEntity.getId())) {
			log.validationError("id.parent.not.populated", new Object[] { "" });
		}

	}

	private EntityIdentificationSpecification getEntityIdSpecification(
			Specification spec) throws ValidationException {
		EntityIdentificationSpecification entityIdSpec = null;
		spec = connect(spec);

		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();

			// we don't know if there is an identification spec for the given
			// spec so
			// in order to simplify the query, we can search via the
			// parent/children
			finder.setResultClass(EntityIdentificationSpecification.class);
			// Finds the identification spec whose related spec child is the given spec. findOne
			// returns a single match.
			finder.addJPQLJoin("relatedSpecs specRel");
			finder.setJPQLFilter("specRel.child = :childSpec");
			finder.addParameter("childSpec", spec);

			entityIdSpec = (EntityIdentificationSpecification) finder.findOne();
		} catch (Exception e) {
			// A lookup failure is passed to the caller rather than treated as "no identification
			// spec", so no id is drawn without the configured prefix and suffix.
			log.error("", e, new Object[0]);
			throw new ValidationException(e);
		} finally {
			// Closes the finder on every path, including the thrown exception above.
			if (finder != null) {
				finder.close();
			}
		}
		return entityIdSpec;
	}
}
