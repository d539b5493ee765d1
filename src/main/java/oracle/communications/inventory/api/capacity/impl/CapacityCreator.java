/*
 * Creates capacity-management entities. Units of measure, types of measurement and capacity types
 * come from caller-supplied collections. Capacity provided and capacity required records are built
 * from a specification's related child specifications, and a capacity consumption links a provider
 * to a consumer. Each public entry point validates first, then checks
 * FeedbackProviderImpl.hasErrors() and stops before creating anything if validation recorded an
 * error. Consumption creation keeps state in inherited fields: validateCreateCapacityConsumption
 * stores the matching records in matchingProvided and matchingRequired, and
 * processCreateCapacityConsumption reads them, so validation must run first on the same instance.
 */
package oracle.communications.inventory.api.capacity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.entity.CapacityProvidedSpecification;
import oracle.communications.inventory.api.entity.CapacityRequiredSpecification;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TrailPipeRel;
import oracle.communications.inventory.api.entity.TypeOfMeasurement;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumer;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumptionController;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvided;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvider;
import oracle.communications.inventory.api.entity.common.capacity.CapacityRequired;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This is an entity-specific processor for capacity management create
 * operations. It extends the CapacityRetriever processor for capacity management.
 */
public class CapacityCreator extends CapacityRetriever {
    /**
     * Creates one or more UnitOfMeasures (UOM).
     * @param uoms a UOM to be created
     *
     * @return a list with new UOM
     *
     * @throws ValidationException
     */
    public List<UnitOfMeasure> createUnitOfMeasures(Collection<UnitOfMeasure> uoms) throws ValidationException {
        // Validation covers an empty input, ids repeated within the input, and ids already in the
        // store; the create step runs only if none of these recorded an error.
        validateCreateUnitOfMeasure(uoms);

        // Returns null rather than an empty list when validation recorded errors, so a caller must
        // treat null as failure.
        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        return processCreateUnitOfMeasures(uoms);
    }

    /**
     * Creates one or more TypeOfMeasurement.
     * @param toms a TypeOfMeasurement to be created
     *
     * @return a list with new TypeOfMeasurement
     *
     * @throws ValidationException
     */
    public List<TypeOfMeasurement> createTypeOfMeasurements(Collection<TypeOfMeasurement> toms) throws ValidationException {
        // Same validate, check errors, then create sequence as for units of measure, using the
        // TypeOfMeasurement checks.
        validateCreateTypeOfMeasurement(toms);

        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        return processCreateTypeOfMeasurements(toms);
    }

    /**
     * Creates one or more capacity types.
     * @param capacityTypes the CapacityTypes to be created.
     *
     * @return a list of new created CapacityTypes.
     *
     * @throws ValidationException
     */
    public List<CapacityType> createCapacityTypes(Collection<CapacityType> capacityTypes) throws ValidationException {
        // Same validate, check errors, then create sequence, using the CapacityType checks.
        validateCreateCapacityType(capacityTypes);

        if (FeedbackProviderImpl.hasErrors()) {
            return null;
        }

        return processCreateCapacityTypes(capacityTypes);
    }

    /**
     * Collects what createEntity returns for each input, in iteration order, so the result has one
     * entry per input and should be used in place of the arguments.
     */
    private List<UnitOfMeasure> processCreateUnitOfMeasures(Collection<UnitOfMeasure> uoms) {
        List<UnitOfMeasure> newObjs = new ArrayList<>(uoms.size());
        for (UnitOfMeasure obj : uoms) {
            newObjs.add(createEntity(obj));
        }
        return newObjs;
    }

    private List<TypeOfMeasurement> processCreateTypeOfMeasurements(Collection<TypeOfMeasurement> toms) {
        List<TypeOfMeasurement> newObjs = new ArrayList<>(toms.size());
        for (TypeOfMeasurement obj : toms) {
            newObjs.add(createEntity(obj));
        }
        return newObjs;
    }

    private List<CapacityType> processCreateCapacityTypes(Collection<CapacityType> capTypes) {
        List<CapacityType> newObjs = new ArrayList<>(capTypes.size());
        for (CapacityType obj : capTypes) {
            newObjs.add(createEntity(obj));
        }
        return newObjs;
    }

    /**
     * Checks a batch of new units of measure before any is persisted; each problem found is logged
     * under a capacity.* message key.
     */
    private void validateCreateUnitOfMeasure(Collection<UnitOfMeasure> uoms) throws ValidationException {

        if (Utils.isEmpty(uoms)) {
            log.validationException("capacity.listIsNull",
                    new IllegalArgumentException(),
                    new Object[]{UnitOfMeasure.class.getName()});
        }
        // Repeated ids inside the same collection are caught here, because the store lookup below
        // alone would not see a clash between two new items that share an id.
        validateDuplicateIds(uoms, "capacity.idDuplicated");

        // One finder serves every lookup in the loop and is closed in the finally block, even when
        // a validation exception leaves the loop early.
        Finder f = PersistenceHelper.makeFinder();
        try {
            for (UnitOfMeasure obj : uoms) {
                if (obj == null) {
                    log.validationException("capacity.isNull",
                            new IllegalArgumentException(),
                            new Object[]{UnitOfMeasure.class.getName()});

                }
                Collection<UnitOfMeasure> fList = f.findById(UnitOfMeasure.class, obj.getId());
                if (!Utils.isEmpty(fList)) {
                    // An id already in the store is reported through validationError; the caller's
                    // hasErrors check is what then blocks creation.
                    log.validationError("capacity.alreadyExists", new Object[]{"UnitOfMeasure", obj.getId()});
                }
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    private void validateCreateTypeOfMeasurement(Collection<TypeOfMeasurement> toms) throws ValidationException {

        if (Utils.isEmpty(toms)) {
            log.validationException("capacity.listIsNull",
                    new IllegalArgumentException(),
                    new Object[]{TypeOfMeasurement.class.getName()});
        }

        // Same checks as for units of measure, with the TypeOfMeasurement-specific duplicate-id
        // helper.
        validateDuplicateIdsTom(toms, "capacity.idDuplicated");

        Finder f = PersistenceHelper.makeFinder();
        try {
            for (TypeOfMeasurement obj : toms) {
                if (obj == null) {
                    log.validationException("capacity.isNull",
                            new IllegalArgumentException(),
                            new Object[]{TypeOfMeasurement.class.getName()});

                }
                Collection<TypeOfMeasurement> fList = f.findById(TypeOfMeasurement.class, obj.getId());
                if (!Utils.isEmpty(fList)) {
                    log.validationError("capacity.alreadyExists", new Object[]{"TypeOfMeasurement", obj.getId()});
                }
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    private void validateCreateCapacityType(Collection<CapacityType> cts) throws ValidationException {
        if (Utils.isEmpty(cts)) {
            log.validationException("capacity.listIsNull",
                    new IllegalArgumentException(),
                    new Object[]{CapacityType.class.getName()});
        }

        // Same checks again, with the CapacityType-specific duplicate-id helper.
        validateDuplicateIdsCt(cts, "capacity.idDuplicated");

        Finder f = PersistenceHelper.makeFinder();
        try {
            for (CapacityType obj : cts) {

                if (obj == null) {
                    log.validationException("capacity.isNull",
                            new IllegalArgumentException(),
                            new Object[]{CapacityType.class.getName()});
                }
                Collection<CapacityType> fList = f.findById(CapacityType.class, obj.getId());
                if (!Utils.isEmpty(fList)) {
                    log.validationError("capacity.alreadyExists", new Object[]{"CapacityType", obj.getId()});
                }
            }
        } finally {
            if (f != null) {
                f.close();
            }
        }
    }

    /**
     * Confirms that the specification exists in the store by loading it by its oid; if nothing is
     * found, doesNotExistWithOid is recorded.
     */
    private void validateSpec(Specification specification) throws ValidationException {
        if (specification == null) {
            log.validationException("capacity.isNull",
                    new IllegalArgumentException(),
                    new Object[]{Specification.class.getName()});
        }
        Finder finder = null;
        String oid = specification.getOid();
        try {
            finder = PersistenceHelper.makeFinder();
            Specification retrievedSpec = finder.get(Specification.class, oid);
            if (retrievedSpec == null) {
                log.validationError("capacity.doesNotExistWithOid", new Object[]{"Specification", specification.getOid()});
            }
        } finally {
            if (finder != null) finder.close();
        }
    }

    /**
     * Finds the provider's capacity provided and the consumer's capacity required for the given
     * capacity type, and stores them in the shared fields. It then records an error if the
     * provider's remaining capacity is smaller than what the consumer needs.
     */
    private <F extends CapacityProvider, G extends CapacityConsumer>
    void validateCreateCapacityConsumption(F provider,
                                           G consumer,
                                           CapacityType capacityType)
            throws ValidationException {

        //    Get the CapacityProvided records for the capacityType from the Source object
        matchingProvided = getCapacityProvided(provider, capacityType);

        //    Get the CapacityRequired records for the capacityType from the target object
        matchingRequired = getCapacityRequired(consumer, capacityType);

        //    Valid records must be found for provider and consumer, and both must have a unit of measure
        validateMatchingProvidedRequired(provider, consumer, capacityType);
        // Both records need a unit of measure, because the required record's unit is used below to
        // express the provider's available amount.
        validateProvidedHasUom(matchingProvided);
        validateRequiredHasUom(matchingRequired);
        // Returns before the amount comparison, which dereferences matchingRequired and its unit.
        if (FeedbackProviderImpl.hasErrors()) {
            return;
        }

        UnitOfMeasure uom = matchingRequired.getUnitOfMeasure();
        // first check if we have a pipe and if so what kind
        boolean isPacketPipe = false;
        // Only a Pipe can be a packet pipe; every other provider keeps the default of false.
        if (provider instanceof Pipe) {
            isPacketPipe = ConnectivityUtils.isPacketPipe((Pipe)provider);
        }

        //    Get the amount still available from the provider
        CapacityRetriever retriever = new CapacityRetriever();
        // The available amount is computed by a separate CapacityRetriever instance, in the
        // consumer's unit, against the matching required record.
        CapacityAmount providerCapAmount = retriever.processGetCapacityAvailable(provider, capacityType, uom, matchingRequired);

        CapacityAmount  consumerCapAmount = null;
        // For a packet pipe the consumer's total capacity required is compared, wrapped in the
        // required unit; otherwise the required record's own amount is used.
        if (isPacketPipe) {
            consumerCapAmount = new CapacityAmount(matchingRequired.getTotalCapacityRequired(), uom);
        } else {
            consumerCapAmount = matchingRequired.getCapacityAmountRequired();
        }

        //    Compare the capacity provided to the capacity required
        CapacityUtilities utils = new CapacityUtilities();
        // Equal amounts pass. For example, 10 available against 10 required is enough, while 10
        // available against 12 required records capacityIsNotAvailable.
        boolean greaterOrEqual = utils.isFirstCapAmountGreaterOrEqual(providerCapAmount, consumerCapAmount);

        if (!greaterOrEqual) {
            // The error message names the provider by its display info when it is a RootEntity,
            // and by its entity id otherwise.
            if (provider instanceof RootEntity) {
                log.validationError("capacity.capacityIsNotAvailable", new Object[]{((RootEntity)provider).getDisplayInfo()});
            } else {
                log.validationError("capacity.capacityIsNotAvailable", new Object[]{provider.getEntityId()});
            }
        }
    }

    /**
     * Creates a capacity provided for a provider and specification.
     * @param provider the provider in which capacity is provided.
     * @param providerSpecification the specification contains capacity provided info. This could be null.
     * If the specification is null, no capacity provided record is created and an exception is not thrown.
     *
     * @return the provider with a new CapacityProvided.
     *
     * @throws ValidationException
     */
    public <E extends CapacityProvider> E createCapacityProvided(E provider, Specification providerSpecification) throws ValidationException {
        // A null specification is not an error: the provider comes back unchanged, without being
        // attached or validated.
        if (providerSpecification == null) return provider;
        // The attached instances replace the arguments, so validation, record creation and the
        // return value all use them.
        provider = attach(provider);
        providerSpecification = attach(providerSpecification);
        validateCapacityProvider(provider);
        validateSpec(providerSpecification);
        // Unlike the collection creators, validation errors return the provider rather than null,
        // with no capacity provided added.
        if (FeedbackProviderImpl.hasErrors()) {
            return provider;
        }
        return processCreateCapacityProvided(provider, providerSpecification);
    }

    /**  Creates a capacity required for a consumer and specification.
     *
     * @param consumer the consumer to consume the capacity.
     * @param consumerSpecification contains info of the capacity required. This could be null.
     * If the consumerSpecification is null, no capacity required record is created and an exception is not thrown.
     *
     * @return consumer a CapacityConsumer with a new CapacityRequired.
     *
     * @throws ValidationException
     */
    public <E extends CapacityConsumer> E createCapacityRequired(E consumer, Specification consumerSpecification) throws ValidationException {
        // A null specification returns the consumer unchanged, without validation and without an
        // error.
        if (consumerSpecification == null) return consumer;
        consumer = attach(consumer);
        consumerSpecification = attach(consumerSpecification);
        validateCapacityConsumer(consumer);
        validateSpec(consumerSpecification);
        // On validation errors the consumer is returned with no capacity required added.
        if (FeedbackProviderImpl.hasErrors()) {
            return consumer;
        }
        return processCreateCapacityRequired(consumer, consumerSpecification);
    }

    /**
     * Creates capacity consumption between the source (CapacityProvider) and target (CapacityConsumer).
     * @param provider the source.
     * @param consumer the target.
     * @param capacityType the capacity type involved.
     * @param controller the CapacityConsumptionController.
     * @param unit the CapacityUnit.
     *
     * @return a new CapacityConsumption.
     *
     * @throws ValidationException
     */
    public <F extends CapacityProvider, G extends CapacityConsumer, H extends CapacityConsumptionController, I extends CapacityUnit>
    CapacityConsumption createCapacityConsumption(F provider, G consumer, CapacityType capacityType, H controller, I unit) throws ValidationException {

        // Each argument is replaced by its connected instance before validation; unit is optional
        // and may be null.
        provider = connect(provider);
        consumer = connect(consumer);
        controller = connect(controller);
        unit = connect(unit);

        // First check the method parameters
        validateCapacityProvider(provider);
        validateCapacityConsumer(consumer);
        validateCapacityType(capacityType);
        validateCapacityConsumptionController(controller);
        validateCapacityUnitOptional(unit);
        // Parameter checks run before the matching check, which relies on a valid provider,
        // consumer and capacity type.
        if (FeedbackProviderImpl.hasErrors()) {    // Required parameters are not valid so return
            return null;
        }

        // make sure we have a provider / consumer match
        validateCreateCapacityConsumption(provider, consumer, capacityType);
        // The matching step has now filled matchingProvided and matchingRequired, which the create
        // step reads.
        if (FeedbackProviderImpl.hasErrors()) {    // No valid provider / consumer match so return
            return null;
        }

        return processCreateCapacityConsumption(provider, consumer, capacityType, controller, unit);
    }

    /**
     * Builds one CapacityProvided for each qualifying child of the specification's related specs,
     * linking each record to the provider. It returns the provider, through which the new records
     * are reached.
     */
    private <E extends CapacityProvider> E processCreateCapacityProvided(E provider, Specification providerSpecification) {
        Set<SpecificationRel> listOfRelatedSpecs = providerSpecification.getRelatedSpecs();
        Specification relatedSpec = null;
        if (listOfRelatedSpecs != null) {
            for (SpecificationRel relatedSpecSet : listOfRelatedSpecs ) {
                relatedSpec = relatedSpecSet.getChild();

                // Only children that are capacity provided specifications are used; other related
                // specs are ignored.
                if (relatedSpec instanceof CapacityProvidedSpecification) {
                    CapacityProvidedSpecification capProvidedSpec = (CapacityProvidedSpecification)relatedSpec;
                    // A child without a unit of measure is skipped without an error, since its
                    // amount could not carry a unit.
                    if (capProvidedSpec.getUnitOfMeasure() == null) {
                        continue;
                    } else {
                        // The concrete CapacityProvided subclass comes from the inherited
                        // classCapacityProvider. With no mapping the child is skipped, so such a
                        // provider ends up with no records and no error.
                        Class capacityProvidedClass = getCapacityProvidedClass(classCapacityProvider);
                        if (capacityProvidedClass == null) {
                            continue;
                        }
                        CapacityProvided capacityProvided = makeCapacityProvided(capacityProvidedClass);
                        // The amount is the child spec's total amount provided in that spec's
                        // unit. The consumable percent is copied alongside it.
                        CapacityAmount amount = new CapacityAmount(capProvidedSpec.getTotalAmountProvided(), capProvidedSpec.getUnitOfMeasure());
                        capacityProvided.setCapacityAmountProvided(amount);
                        capacityProvided.setCapacityProvider(provider);
                        capacityProvided.setCapacityType(capProvidedSpec.getCapacityType());

                        capacityProvided.setSpecification(capProvidedSpec);
                        capacityProvided.setTotalConsumablePercent(capProvidedSpec.getTotalConsumablePercent());
                        // For a transient or new provider the record is built and linked but not
                        // persisted here.
                        if (!isTransient(provider) && !isNew(provider)) {
                            capacityProvided = createEntity(capacityProvided);
                        }
                    }
                }
            }
        }
        return provider;
    }

    /**
     * Mirrors processCreateCapacityProvided for consumers: one CapacityRequired for each related
     * child that is a CapacityRequiredSpecification with a unit and a mapped class.
     */
    private <E extends CapacityConsumer> E processCreateCapacityRequired(E consumer, Specification consumerSpecification) throws ValidationException {
        Set<SpecificationRel> listOfRelatedSpecs = consumerSpecification.getRelatedSpecs();
        Specification relatedSpec = null;
        if (listOfRelatedSpecs != null) {
            for (SpecificationRel relatedSpecSet : listOfRelatedSpecs ) {
                relatedSpec = relatedSpecSet.getChild();

                if (relatedSpec instanceof CapacityRequiredSpecification) {
                    CapacityRequiredSpecification capRequiredSpec = (CapacityRequiredSpecification)relatedSpec;
                    if (capRequiredSpec.getUnitOfMeasure() == null) {
                        continue;
                    } else {
                        Class capacityRequiredClass = getCapacityRequiredClass(classCapacityConsumer);
                        if (capacityRequiredClass == null) {continue;}
                        CapacityRequired capacityRequired = makeCapacityRequired(capacityRequiredClass);
                        CapacityAmount amount = new CapacityAmount(capRequiredSpec.getAmountRequired(), capRequiredSpec.getUnitOfMeasure());
                        capacityRequired.setCapacityAmountRequired(amount);
                        capacityRequired.setCapacityConsumer(consumer);
                        capacityRequired.setCapacityType(capRequiredSpec.getCapacityType());
                        capacityRequired.setSpecification(capRequiredSpec);
                        // The capacity quantity copied here is what
                        // processCreateCapacityConsumption tests against zero for packet pipes.
                        capacityRequired.setCapacityQuantity(capRequiredSpec.getCapacityQuantity());
                        // Persisted only when the consumer itself is persistent, as on the
                        // provider side.
                        if (!isTransient(consumer) && !isNew(consumer)) {
                            capacityRequired = createEntity(capacityRequired);
                        }
                    }
                }
            }
        }
        return consumer;
    }

    /**
     * Builds the consumption from the shared matching records, so it depends on
     * validateCreateCapacityConsumption having just run on this instance.
     */
    private <F extends CapacityProvider, G extends CapacityConsumer, H extends CapacityConsumptionController, I extends CapacityUnit> CapacityConsumption processCreateCapacityConsumption(F provider, G consumer, CapacityType capacityType, H controller, I unit) throws ValidationException {

        // Flushes pending changes before the consumption is built.
        flushTransaction();

        // Now make a capacity consumption object of the correct sub-class
        // therefore, we need to go from the provider to the consumption...
        Class capacityConsumptionClass = getCapacityConsumptionClass(classCapacityProvider);
        // A provider class with no consumption mapping records capacityMapError and returns null,
        // even though the earlier validation passed.
        if (capacityConsumptionClass == null) {
            log.validationError("capacity.capacityMapError", new Object[]{provider.getClass().getName()});
            return null;
        }

        CapacityAmount capAmount = null;
        // An explicit unit takes precedence: its amount's value and unit are copied into a new
        // CapacityAmount.
        if (unit!= null) {
            capAmount = new CapacityAmount(unit.getCapacityAmount().getValue(), unit.getCapacityAmount().getUom());
        } else {
            // first check if we have a pipe and if so what kind
            boolean isPacketPipe = false;
            if (provider instanceof Pipe) {
                isPacketPipe = ConnectivityUtils.isPacketPipe((Pipe)provider);
            }
            // A packet pipe with a capacity quantity above zero consumes the total capacity
            // required. A packet pipe with quantity 0, and any other provider, consumes the plain
            // amount required.
            if (isPacketPipe && matchingRequired.getCapacityQuantity() > 0) {
                // Consume the total capacity required
                capAmount = new CapacityAmount(matchingRequired.getTotalCapacityRequired(), matchingRequired.getUnitOfMeasure());
            }else { // otherwise consume the amount required
                capAmount = new CapacityAmount(matchingRequired.getAmountRequired(), matchingRequired.getUnitOfMeasure());

            }
        }

        // The subclass instance is made first; it is persisted below only when everything it
        // refers to is already persistent.
        CapacityConsumption capacityConsumption = makeCapacityConsumption(capacityConsumptionClass);

        // Persist the consumption only when all related entities are persistent
        if(unit==null){
            if (!isTransient(provider) && !isNew(provider) && !isTransient(consumer) && !isNew(consumer) && !isTransient(controller) && !isNew(controller)) {
                capacityConsumption = createEntity(capacityConsumption);
            }
        }else{
            // With a unit present, the unit must also be neither transient nor new before the
            // consumption is persisted.
            if (!isTransient(provider) && !isNew(provider) && !isTransient(consumer) && !isNew(consumer) && !isTransient(controller) && !isNew(controller) && !isTransient(unit) && !isNew(unit)) {
                capacityConsumption = createEntity(capacityConsumption);
            }
            // The unit is set on whichever object remains after the optional createEntity.
            capacityConsumption.setCapacityUnit(unit);
        }

        // The amount and the matching records are set after the optional createEntity, on the
        // returned instance.
        capacityConsumption.setCapacityAmountConsumed(capAmount);
        capacityConsumption.setCapacityRequired(matchingRequired);
        capacityConsumption.setCapacityProvided(matchingProvided);
        // The controller is pointed at the new consumption whether or not the consumption was
        // persisted.
        controller.setCapacityConsumption(capacityConsumption);

        // Contexts are swapped back only when the current business interaction is not an
        // InventoryConfigurationVersion.
        if (!(UserEnvironmentFactory.getBusinessInteraction() instanceof InventoryConfigurationVersion)) {
            ConnectivityUtils.swapContexts(false);
        }
        // A second flush writes the consumption's links and the controller change before
        // returning.
        flushTransaction();
        return capacityConsumption;
    }

    /**
     * Creates a TrailPipeRel.
     * @return a new TrailPipeRel.
     *
     * @throws Exception
     */
    public TrailPipeRel tempCreateTrailPipeRel () throws Exception {
        // Makes a TrailPipeRel, sets a fixed owner string on it and persists it with createEntity;
        // no other field is set.
        TrailPipeRel pipeRel = makeEntity(TrailPipeRel.class);
        pipeRel.setOwner("Jordan");
        pipeRel = createEntity(pipeRel);
        return pipeRel;
    }

    /**
     * Creates a new Pipe.
     * @return a new pipe.
     *
     * @throws Exception
     */
    public Pipe makeEntityPipe() throws Exception {
        // Only makes the Pipe; it is not persisted, unlike the TrailPipeRel above.
        return makeEntity(Pipe.class);
    }
}
