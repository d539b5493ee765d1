package oracle.communications.inventory.api.capacity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumer;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumptionController;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvided;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvider;
import oracle.communications.inventory.api.entity.common.capacity.CapacityRequired;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Persistent;

/**
 * Validate and proccess Delete for Capacity Provided, Required, Consumed
 */
public class CapacityDeleter extends CapacityMaintainer {

    /**
     * Deletes all {@link oracle.communications.inventory.api.entity.common.capacity.CapacityProvided} associated to a collection of providers.
     * checks if there is a {@link oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption} between {@link oracle.communications.inventory.api.entity.common.capacity.CapacityProvided} and another object.
     *
     * @param provider a collection of {@link oracle.communications.inventory.api.entity.common.capacity.CapacityProvider} to delete  {@link oracle.communications.inventory.api.entity.common.capacity.CapacityProvided}
     * @throws ValidationException validation exceptions
     */
    public void deleteCapacityProvided(final Collection<? extends CapacityProvider> provider) throws ValidationException {
        if (Utils.isEmpty(provider)) {
            log.validationException("capacity.providerListIsNull", new IllegalArgumentException(), new Object[] {CapacityProvider.class.getSimpleName()});
        }

        // Works only on the instances returned by connect, not on the caller's collection, so
        // every later check and delete uses those.
        Collection<? extends CapacityProvider> providerAssociated = connect(provider);
        // Duplicate ids are checked across the whole list before any single provider is validated,
        // so one repeated id stops the batch.
        validateDuplicateIds(providerAssociated, "capacity.idDuplicated", "provider list");

        //Validates error
        if (FeedbackProviderImpl.hasErrors()) {
            // Any error recorded so far ends the call before anything is deleted.
            return;
        }

        // Every provider is validated before any deletion starts, so one invalid provider prevents
        // deletes for all of them.
        for (CapacityProvider eachProvider : providerAssociated) {
            validateCapacityProvider(eachProvider);
        }

        //Validates error
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        // Validation here is all-or-nothing, but processing is not: a provided that is still
        // consumed is skipped and logged while the others are still deleted.
        processDeleteCapacityProvided(providerAssociated);
    }

    /**
     * Deletes all the associated {@link oracle.communications.inventory.api.entity.common.capacity.CapacityRequired}
     *
     * @param consumer a collection  of Capacity Consumer
     * @throws ValidationException validation exceptions
     */
    public void deleteCapacityRequired(final Collection<? extends CapacityConsumer> consumer) throws ValidationException {

        if (Utils.isEmpty(consumer)) {
            log.validationException("capacity.listIsNull", new IllegalArgumentException(), new Object[] {CapacityConsumer.class.getName()});
        }

        // Consumers go through attach, unlike providers in deleteCapacityProvided, which go
        // through connect.
        Collection<? extends CapacityConsumer> consumerAssociated = attach(consumer);
        validateDuplicateIds(consumerAssociated, "capacity.idDuplicated", "consumer list");

        //Validate Errors
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        for (CapacityConsumer eachConsumer : consumerAssociated) {
            validateCapacityConsumer(eachConsumer);
        }

        //Validate Errors
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        // Reached only when the duplicate check and all consumer validations recorded no error.
        processDeleteCapacityRequired(consumerAssociated);

    }

    /**
     * Deletes one {@link oracle.communications.inventory.api.entity.common.capacity.CapacityConsumptionController} associated to {@link oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption}
     *
     * @param capacityConsumptionController A capacity CapacityConsumptionController to use to allocate or reserve capacity
     * @param <E>                           A capacity consumption controller type
     * @throws ValidationException
     */
    public <E extends CapacityConsumptionController> void deleteCapacityConsumption(final E capacityConsumptionController) throws ValidationException {
        if (capacityConsumptionController == null) {
            log.validationException("capacity.isNull", new IllegalArgumentException(), new Object[] {CapacityConsumptionController.class.getName()});
        }

        // Unchecked cast: it relies on connect returning an object of the same controller type it
        // was given.
        E consumerAssociatedConsumer = connect(capacityConsumptionController);

        validateCapacityConsumptionController(consumerAssociatedConsumer);

        //Validates error
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        // Deletes whatever consumption the controller holds, with no match on provider, type or
        // unit.
        processDeleteCapacityConsumption(consumerAssociatedConsumer);
    }

    /**
     * Deletes one {@link oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption}
     *
     * @param capacityProvider             a capacity provider to use to allocate or reserve capacity
     * @param capacityConsumer             a capacity consumer to use to allocate or reserve capacity
     * @param capacityType                 a capacity type of the capacity to allocate
     * @param capacityConsumptionController the controller for the allocation/reservation
     * @param capacityUnitOptional         optional capacity unit type to dynamically create {@link oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption}
     * @param <E>                          A capacity consumption type
     * @throws ValidationException validation exceptions
     */
    public <E extends CapacityConsumption, F extends CapacityProvider, G extends CapacityConsumer, H extends CapacityConsumptionController,
            I extends CapacityUnit> void deleteCapacityConsumption(final F capacityProvider, final G capacityConsumer, final CapacityType capacityType,
                                                      final H capacityConsumptionController, final I capacityUnitOptional) throws ValidationException {

        F consumerAssociatedProvider = attach(capacityProvider);
        G consumerAssociatedConsumer = attach(capacityConsumer);
        H consumerAssociatedController = attach(capacityConsumptionController);
        I consumerAssociatedOptional = attach(capacityUnitOptional);

        // All five inputs are validated before the first error check, so one call can report
        // several problems.
        validateCapacityProvider(consumerAssociatedProvider);
        validateCapacityConsumer(consumerAssociatedConsumer);
        validateCapacityType(capacityType);
        validateCapacityConsumptionController(consumerAssociatedController);
        validateCapacityUnitOptional(consumerAssociatedOptional);



        //Validates error
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        //find and test if there is required capacity
        matchingRequired = getCapacityRequired(consumerAssociatedConsumer, capacityType);
        // A consumer with no required capacity of this type stops the call before anything is
        // deleted.
        validateMatchingRequiredIsNotNull(consumerAssociatedConsumer, matchingRequired);

        //Validates Error
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        processDeleteCapacityConsumption(consumerAssociatedProvider, consumerAssociatedConsumer, capacityType, consumerAssociatedController,
                consumerAssociatedOptional);
    }

    /**
     * deletes all Provided for each CapacityProvider
     *
     * @param providersToUpdate collection of providers
     */
    private void processDeleteCapacityProvided(final Collection<? extends CapacityProvider> providersToUpdate) throws ValidationException {
        for (CapacityProvider eachProvider : providersToUpdate) {
            Set<? extends CapacityProvided> listCapacityProvided = eachProvider.getCapacityProvided();

            // Temporary list.
            List<CapacityProvided> deleteList = new ArrayList<CapacityProvided>(listCapacityProvided == null ? 0 : listCapacityProvided.size());
            if (listCapacityProvided != null) {
                for (CapacityProvided eachCapacityProvided : listCapacityProvided) {
                    // Reloaded so the deleted flag and consumption list reflect current state
                    // rather than the loaded copy.
                    eachCapacityProvided = refresh(eachCapacityProvided);
                    // Entries that are already deleted are skipped silently and record no error.
                    if (isDeleted(eachCapacityProvided)) {
                        continue;
                    }
                    //Verify when can not be deleted.
                    if (eachCapacityProvided.getCapacityConsumptions() != null && eachCapacityProvided.getCapacityConsumptions()
                            .size() > 0) {
                        //Provided is still consumed, could not be deleted
                        log.validationError("capacity.providedDeleteNotValid", new Object[] {eachProvider.getClass(), eachProvider
                                .getOid()});
                        // The error is logged with the provider's class and oid, not the
                        // provided's, and the loop goes on to the remaining entries.
                        continue;
                    }
                    //Adds to temporary list of deletion.
                    deleteList.add(eachCapacityProvided);
                }
                // Deletes all entities in the deleteList
                for (CapacityProvided capacityProvided : deleteList) {
                    // A provider with a null provided set deletes nothing and logs nothing.
                    deleteEntity(capacityProvided);
                }
            }
        }
    }

    /**
     * deletes all Required
     *
     * @param consumersToUpdate collection of Consumers
     * @throws ValidationException validation exceptions
     */
    private void processDeleteCapacityRequired(final Collection<? extends CapacityConsumer> consumersToUpdate) throws ValidationException {
        for (CapacityConsumer eachConsumer : consumersToUpdate) {
            Set<? extends CapacityRequired> listCapacityRequired = eachConsumer.getCapacityRequired();
            // Temporary list.
            List<CapacityRequired> deleteList = new ArrayList<CapacityRequired>(listCapacityRequired == null ? 0 : listCapacityRequired.size());
            if (listCapacityRequired != null) {
                for (CapacityRequired eachCapacityRequired : listCapacityRequired) {
                    // Unlike provided capacity, required capacity is deleted even when
                    // consumptions still refer to it, and it is not refreshed first.
                    if (isDeleted(eachCapacityRequired)) {
                        continue;
                    }
                    //Adds to temporary list of deletion.
                    deleteList.add(eachCapacityRequired);
                }
                // Deletes all entities in the deleteList
                for (CapacityRequired capacityRequired : deleteList) {
                    // A consumer with a null required set deletes nothing and logs nothing.
                    deleteEntity(capacityRequired);
                }
            }
        }
    }

    /**
     * deletes the relationship {@link oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption} to One {@link oracle.communications.inventory.api.entity.common.capacity.CapacityProvided}
     *
     * @param capacityConsumptionController a controller that extends CapacityConsumptionController
     * @param <E>                           a class that implements a {@link oracle.communications.inventory.api.entity.common.capacity.CapacityConsumptionController}
     * @throws ValidationException for entity to be updated with the  {@link oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption} to One {@link oracle.communications.inventory.api.entity.common.capacity.CapacityProvided}
     */
    private <E extends CapacityConsumptionController> void processDeleteCapacityConsumption(E capacityConsumptionController) throws ValidationException {
        // A controller with no consumption is a no-op.
        CapacityConsumption consumer = capacityConsumptionController.getCapacityConsumption();
        if (consumer != null) {
            if (isDeleted(consumer)) {
                return;
            }
            // The links to provided, consumer and required are cleared before the delete, so the
            // deleted consumption no longer refers to them, nor the controller to it.
            consumer.setCapacityProvided(null);
            consumer.setConsumer(null);
            consumer.setCapacityRequired(null);
            capacityConsumptionController.setCapacityConsumption(null);

            deleteEntity(consumer);
        }
    }

    /**
     * deletes the existing {@link oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption} of the controller when it matches the required capacity and the optional unit
     *
     * @param capacityProvider             a capacity provider extends CapacityProvider
     * @param capacityConsumer             a capacity consumer extends CapacityConsumer
     * @param capacityType                 a capacity type of the capacity to allocate
     * @param capacityConsumptionController the controller for the allocation/reservation
     * @param capacityUnitOptional         optional unit of measure
     * @throws ValidationException validation exceptions
     */
    private <F extends CapacityProvider, G extends CapacityConsumer, H extends CapacityConsumptionController, I extends CapacityUnit>
    void processDeleteCapacityConsumption(final F capacityProvider, final G capacityConsumer, final CapacityType capacityType, final H capacityConsumptionController,
                                          final I capacityUnitOptional) throws ValidationException {

        // Deletes only the consumption the controller holds, and only when it belongs to
        // matchingRequired and, if given, the requested unit.
        CapacityConsumption consumer = capacityConsumptionController.getCapacityConsumption();
        if (consumer != null) {
            Persistent oldUnit = consumer.getCapacityUnit();
            Persistent oldRequired = consumer.getCapacityRequired();
            boolean consumerMatched = true;
            boolean unitMatched = true;
            // The match uses entity ids, not object identity, against the required capacity found
            // for this consumer and capacity type.
            if (matchingRequired.getEntityId() != oldRequired.getEntityId()) {
                consumerMatched = false;
            }

            // A null unit means the unit is not checked and any unit matches.
            if (capacityUnitOptional != null) {
                if (capacityUnitOptional.getEntityId() != oldUnit.getEntityId()) {
                    unitMatched = false;
                }
            }

            // The match flags are computed first, but an already deleted consumption still returns
            // without any change.
            if (isDeleted(consumer)) {
                return;
            }
            // On a mismatch the consumption is left in place and no error is logged, so the call
            // returns normally.
            if (consumerMatched && unitMatched) {
                consumer.setCapacityProvided(null);
                consumer.setConsumer(null);
                consumer.setCapacityRequired(null);
                capacityConsumptionController.setCapacityConsumption(null);

                deleteEntity(consumer);
            }
        }

    }
}
