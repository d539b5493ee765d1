/*
 * Updates stored CapacityProvided and CapacityRequired entities in two phases that share error
 * state through FeedbackProviderImpl. Each public method attaches the incoming collection, then a
 * private validation pass compares every item with its stored copy. Each failed check logs a
 * validation error and moves on to the next item, so one call can report problems on several
 * items. Only if no errors were recorded does the matching process method hand each non-transient
 * item to updateEntity; otherwise the caller gets null and nothing is updated.
 */
package oracle.communications.inventory.api.capacity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.CapacityProvidedSpecification;
import oracle.communications.inventory.api.entity.CapacityRequiredSpecification;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvided;
import oracle.communications.inventory.api.entity.common.capacity.CapacityRequired;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Provide update functionality for Capacity objects. An example of an update is to increase the amount provided on
 * a pipe.
 */
public class CapacityUpdater extends CapacityMaintainer {

    /**
     * Update persisted CapacityProvided objects.
     *
     * @param providedList The list of CapacityProvided entity objects to be updated.
     * @param <E>          The CapacityProvided type.
     * @return The List of updated CapacityProvided objects, or null if validation errors occur.
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *          When validation errors occur.
     *          Errors include:
     *          <ul>
     *          <li>providedList is null</li>
     *          <li>a CapacityProvided instance does not exist as persisted</li>
     *          <li>a CapacityProvided instance has no unit of measure</li>
     *          <li>the provider or specification is changed</li>
     *          <li>the amount provided is decreased while consumptions exist</li>
     *          </ul>
     */
    public <E extends CapacityProvided> List<E> updateCapacityProvided(Collection<E> providedList) throws ValidationException {
        // A null or empty input leaves this as an empty list, so validation and the return value
        // never deal with a null collection, and attach runs only when there is something to
        // attach.
        List<E> provList = new ArrayList<E>();
        if (!Utils.isEmpty(providedList))
            provList = new ArrayList<E>(attach(providedList));

        // Validation must finish before hasErrors is read, because a single failing item anywhere
        // in the batch blocks the update of every item.
        validateUpdateCapacityProvided(provList);
        if (FeedbackProviderImpl.hasErrors())
            return null;

        processUpdateCapacityProvided(provList);

        // The list returned is built from what attach returned, not from the caller's collection.
        return provList;
    }

    /**
     * Update persisted CapacityRequired objects.
     *
     * @param requiredList The list of CapacityRequired entity objects to be updated.
     * @param <E>          The CapacityRequired type.
     * @return The List of updated CapacityRequired objects, or null if validation errors occur.
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *          When validation errors occur.
     *          Errors include:
     *          <ul>
     *          <li>requiredList is null</li>
     *          <li>a CapacityRequired instance does not exist as persisted</li>
     *          <li>a CapacityRequired instance has no unit of measure</li>
     *          <li>the consumer or specification is changed</li>
     *          </ul>
     */
    public <E extends CapacityRequired> List<E> updateCapacityRequired(Collection<E> requiredList) throws ValidationException {
        // Same pattern as updateCapacityProvided: an empty list stands in for null or empty input,
        // then validate, check for errors, update.
        List<E> reqList = new ArrayList<E>();
        if (!Utils.isEmpty(requiredList))
            reqList = new ArrayList<E>(attach(requiredList));

        validateUpdateCapacityRequired(reqList);
        if (FeedbackProviderImpl.hasErrors())
            return null;

        processUpdateCapacityRequired(reqList);

        return reqList;
    }

    /**
     * Per item, the checks run in a fixed order: the object exists, it has a unit of measure, a
     * stored copy is found, the provider and specification are unchanged, and the amount did not
     * shrink while consumptions exist. The first failing check logs its error and skips the rest
     * for that item.
     */
    private <E extends CapacityProvided> void validateUpdateCapacityProvided(Collection<E> providedList) throws ValidationException {
        if (isCapacityObjectNull(providedList, CapacityProvided.class)) return;

        // One Finder serves every item in the loop, and the finally block closes it even if a
        // check throws.
        Finder f = PersistenceHelper.makeFinder();
        try {
            for (CapacityProvided provided : providedList) {
                if (!validateCapacityObjectExists(provided)) continue;

                // The debug message carries the full class name and oid for tracing, while the
                // validation error uses only simple names.
                if (provided.getUnitOfMeasure() == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("capacity.isNullForObject", UnitOfMeasure.class.getName(),
                                (provided.getClass().getName()) + " with oid: " +  provided.getOid());
                    }
                    log.validationError("capacity.isNullForObject", UnitOfMeasure.class.getSimpleName(),
                            provided.getEntityType().getSimpleName());
                    continue;
                }

                // The stored copy supplies the old provider, specification, consumptions and
                // amount that the incoming object is compared against.
                CapacityProvided oldProvided =
                        f.findNonManagedEntity(provided);

                if (oldProvided == null) {
                    log.validationError("capacity.doesNotExistWithOid", provided.getClass().getName(),
                            provided.getOid());
                    continue;
                }

                // Defaults to an empty name so the error message can still be built when the
                // stored object has no capacity type.
                String capacityTypeName = "";
                if (oldProvided.getCapacityType() != null)
                    capacityTypeName = oldProvided.getCapacityType().getName();

                // The following fields cannot be updated:
                // provider, specification

                //provider
                if (oldProvided.getCapacityProvider() != null
                        && provided.getCapacityProvider() == null) {
                    // A provider may not be cleared or swapped, but a stored null provider may be
                    // given a value, since neither branch fires when the old provider is null.
                    log.validationError("capacity.providerUpdateProhibited", provided.getClass().getName(), provided.getOid());
                    continue;
                } else if (oldProvided.getCapacityProvider() != null
                        && provided.getCapacityProvider() != null
                        && !oldProvided.getCapacityProvider().equals(provided.getCapacityProvider())) {
                    log.validationError("capacity.providerUpdateProhibited", provided.getClass().getName(), provided.getOid());
                    continue;
                }

                //spec
                if (oldProvided.getSpecification() != null
                        && provided.getSpecification() == null) {
                    // Same rule as for the provider; the literal "null" fills the new-name slot of
                    // the message because there is no specification to name.
                    log.validationError("capacity.specUpdateProhibited",
                            oldProvided.getSpecification().getName(), "null",
                            provided.getClass().getName() + " oid: " + provided.getOid());
                    continue;
                } else if (oldProvided.getSpecification() != null
                        && provided.getSpecification() != null
                        && !oldProvided.getSpecification().equals(provided.getSpecification())) {
                    log.validationError("capacity.specUpdateProhibited",
                            oldProvided.getSpecification().getName(),
                            provided.getSpecification().getName(),
                            provided.getClass().getName() + " oid: " + provided.getOid());
                    continue;
                }


                // While consumptions exist, the amount may only stay the same or increase.
                if (oldProvided.getCapacityConsumptions() != null
                        && oldProvided.getCapacityConsumptions().size() > 0) {
                    // Without stored consumptions, any amount is accepted. With them, a stored 100
                    // updated to 120 or 100 passes, while 80 is rejected.
                    CapacityUtilities utils = new CapacityUtilities();
                    boolean increaseOrEqual = utils.isFirstProvidedGreaterOrEqual(provided, oldProvided);
                    // If the comparison itself recorded errors, for example over units of measure,
                    // its boolean result is not trusted and the item is skipped.
                    if (FeedbackProviderImpl.hasErrors())
                        continue;
                    if (!increaseOrEqual) {
                        // No continue follows this error, so the specification refresh below still
                        // runs for this item; the recorded error blocks the update all the same.
                        log.validationError("capacity.updateProvidedProhibited", capacityTypeName);
                    }
                }

                // refresh provided specification
                if (provided.getSpecification() != null) {
                    // The incoming object ends up holding the reference that refresh returns
                    // rather than the one the caller set.
                    provided.setSpecification(refresh(provided.getSpecification()));
                }
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Mirrors validateUpdateCapacityProvided with the consumer in place of the provider. It has no
     * amount check, so a required amount may move in either direction.
     */
    private <E extends CapacityRequired> void validateUpdateCapacityRequired(Collection<E> requiredList) throws ValidationException {
        if (isCapacityObjectNull(requiredList, CapacityRequired.class)) return;

        Finder f = PersistenceHelper.makeFinder();
        try {
            for (CapacityRequired required : requiredList) {
                if (!validateCapacityObjectExists(required)) continue;

                if (required.getUnitOfMeasure() == null) {
                    if (log.isDebugEnabled()) {
                        log.debug("capacity.isNullForObject", UnitOfMeasure.class.getName(),
                                (required.getClass().getName()) + " with oid: " +  required.getOid());
                    }
                    log.validationError("capacity.isNullForObject", UnitOfMeasure.class.getSimpleName(),
                            required.getEntityType().getSimpleName());
                    continue;
                }

                // The stored copy supplies the consumer and specification that the incoming object
                // is compared against.
                CapacityRequired oldRequired =
                        f.findNonManagedEntity(required);

                if (oldRequired == null) {
                    log.validationError("capacity.doesNotExistWithOid", CapacityRequired.class.getName(),
                            required.getOid());
                    continue;
                }

                // The following fields cannot be updated:
                // specification, consumer.

                //consumer
                if (oldRequired.getCapacityConsumer() != null
                        && required.getCapacityConsumer() == null) {
                    // Clearing or swapping the consumer is rejected. A stored null consumer may be
                    // given any value.
                    log.validationError("capacity.consumerUpdateProhibited", required.getClass().getName(), required.getOid());
                    continue;
                } else if (oldRequired.getCapacityConsumer() != null
                        && required.getCapacityConsumer() != null
                        && !oldRequired.getCapacityConsumer().equals(required.getCapacityConsumer())) {
                    log.validationError("capacity.consumerUpdateProhibited", required.getClass().getName(), required.getOid());
                    continue;
                }

                //spec
                if (oldRequired.getSpecification() != null
                        && required.getSpecification() == null) {
                    // A specification may not be removed or replaced. One that was null when
                    // stored may be set.
                    log.validationError("capacity.specUpdateProhibited",
                            oldRequired.getSpecification().getName(), "null",
                            required.getClass().getName() + " oid: " + required.getOid());
                    continue;
                } else if (oldRequired.getSpecification() != null
                        && required.getSpecification() != null
                        && !oldRequired.getSpecification().equals(required.getSpecification())) {
                    log.validationError("capacity.specUpdateProhibited",
                            oldRequired.getSpecification().getName(),
                            required.getSpecification().getName(),
                            required.getClass().getName() + " oid: " + required.getOid());
                    continue;
                }

                // refresh required specification
                if (required.getSpecification() != null) {
                    required.setSpecification(refresh(required.getSpecification()));
                }
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }

    }

    /**
     * Runs only after validation has recorded no errors. Items that isTransient reports are passed
     * over silently, and each other item goes to updateEntity.
     */
    private <E extends CapacityProvided> void processUpdateCapacityProvided(Collection<E> providedList) {
        for (CapacityProvided provided : providedList) {
            if (isTransient(provided)) {
                continue;
            }

            updateEntity(provided);
        }
    }

    /**
     * Same as processUpdateCapacityProvided, for required capacity.
     */
    private <E extends CapacityRequired> void processUpdateCapacityRequired(Collection<E> requiredList) {
        for (CapacityRequired required : requiredList) {
            if (isTransient(required)) {
                continue;
            }

            updateEntity(required);
        }
    }
}
