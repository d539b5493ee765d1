package oracle.communications.inventory.api.capacity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.capacity.RateCodeSearchCriteria;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.entity.CapacityProvidedSpecification;
import oracle.communications.inventory.api.entity.CapacityRequiredSpecification;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.TypeOfMeasurement;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumer;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvided;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvider;
import oracle.communications.inventory.api.entity.common.capacity.CapacityRequired;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Capacity services that read persisted data.
 */
public class CapacityRetriever extends CapacityMaintainer {
    /**
     * Retrieve a list of all available CapacityRequiredSpecification objects.
     *
     * @return A list of all CapacityRequiredSpecification objects.
     * @throws oracle.communications.inventory.api.exception.ValidationException If an error occurs while getting
     *                                   all CapacityRequiredSpecification objects
     */
    public List<CapacityRequiredSpecification> getAllCapacityRequiredSpecs() throws ValidationException {
        // Failures are passed to log.validationError under capacity.getAllCapRequiredSpecsError
        // rather than rethrown. If that call returns, the caller gets an empty list, because
        // addAll is the last step in the try block.
        List<CapacityRequiredSpecification> result = new ArrayList<CapacityRequiredSpecification>();
        Finder finder = null;
        try {
            // The finder is closed in the finally block on every path, including the early return
            // from the catch block.
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(CapacityRequiredSpecification.class);
            // Results are sorted by name, ascending.
            finder.addAscendingOrdering(new String[] { "name" });
            Collection<CapacityRequiredSpecification> specs = finder.findMatches();
            result.addAll(specs);
        }
        catch(Exception e) {
            log.validationError("capacity.getAllCapRequiredSpecsError", e);
            return result;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    /**
     * Retrieve a list of all available CapacityProvidedSpecification objects
     *
     * @return A list of all CapacityProvidedSpecification objects.
     * @throws oracle.communications.inventory.api.exception.ValidationException If an error occurs while getting
     *                                   all CapacityProvidedSpecification objects
     */
    public List<CapacityProvidedSpecification> getAllCapacityProvidedSpecs() throws ValidationException {
        // Same pattern as getAllCapacityRequiredSpecs: a failure is logged under its own key and
        // an empty list comes back instead of an exception.
        List<CapacityProvidedSpecification> result = new ArrayList<CapacityProvidedSpecification>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(CapacityProvidedSpecification.class);
            finder.addAscendingOrdering(new String[] { "name" });
            Collection<CapacityProvidedSpecification> specs = finder.findMatches();
            result.addAll(specs);
        }
        catch(Exception e) {
            log.validationError("capacity.getAllCapProvidedSpecsError", e);
            return result;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    /**
     * Retrieve a list of all available UnitOfMeasure objects
     *
     * @return A list of all UnitOfMeasure objects.
     * @throws oracle.communications.inventory.api.exception.ValidationException If an error occurs while getting
     *                                   all UnitOfMeasure objects
     */
    public List<UnitOfMeasure> getAllUnitOfMeasure() throws ValidationException {
        // Same pattern again. Units of measure are ordered by their unit field instead of by name.
        List<UnitOfMeasure> result = new ArrayList<UnitOfMeasure>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(UnitOfMeasure.class);
            finder.addAscendingOrdering(new String[] { "unit" });
            Collection<UnitOfMeasure> specs = finder.findMatches();
            result.addAll(specs);
        }
        catch(Exception e) {
            log.validationError("capacity.getAllUomError", e);
            return result;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    /**
     * Retrieve the set of UnitOfMeasures that can be used for a TypeOfMeasurement.
     *
     * @param tom The TypeOfMeasurement for which you want UnitOfMeasure objects.
     * @return A set of UnitOfMeasure objects that can be used with the specified TypeOfMeasurement,
     *         or null if validation errors occur.
     * @throws ValidationException If a fatal error occurs while processing the method.
     */
    public HashSet<UnitOfMeasure> getUnitOfMeasures(TypeOfMeasurement tom) throws ValidationException {
        // attach
        tom = attach(tom);

        // validate
        validateTypeOfMeasurement(tom);
        // Attach happens before validation, so the checks run against the attached instance. Any
        // recorded error turns the result into null rather than an empty set.
        if (FeedbackProviderImpl.hasErrors()) return null;

        // verifications passed, process
        return getUnitOfMeasuresForType(tom);
    }

    /**
     * Return the amount of capacity available from this CapacityProvider.
     *
     * @param provider       The CapacityProvider.
     * @param capacityType   The CapacityType for which the amount is being retrieved.
     * @param returnTypeUOM  The UnitOfMeasure for the return value
     * @return The CapacityAmount which is the amount of capacity available from the provider,
     *         or null if validation errors occur
     * @throws ValidationException
     */
    public CapacityAmount getCapacityAvailable(
            CapacityProvider provider,
            CapacityType capacityType,
            UnitOfMeasure returnTypeUOM) throws ValidationException {
        // attach
        provider = attach(provider);
        // All three arguments are attached before validation so the checks and the calculation see
        // attached entities.
        capacityType = attach(capacityType);
        returnTypeUOM = attach(returnTypeUOM);

        // validate
        validateCapacityType(capacityType);
        validateCapacityProvider(provider);
        validateUnitOfMeasure(returnTypeUOM);

        // The three validations all run before this check, so every problem is reported in one
        // call rather than stopping at the first.
        if (FeedbackProviderImpl.hasErrors())
            return null;

        // verifications passed, process
        return processGetCapacityAvailable(provider, capacityType, returnTypeUOM, null);
    }

    /**
     * Count the number of CapacityUnits on a CapacityProvider that have been consumed by CapacityConsumers when
     * the CapacityProvider's CapacityConsumptions are Capacity Unit Consumptions.
     *
     * @param provider The CapacityProvider on which the matching CapacityUnits must exist.
     * @param units    The collection of CapacityUnits used for the count.
     * @return The number of CapacityUnits that have active consumptions.
     * @throws ValidationException
     */
    public int countConsumed(CapacityProvider provider, Collection<CapacityUnit> units) throws ValidationException {
        units = attach(units);
        provider = attach(provider);
        validateCapacityProvider(provider);
        validateCapacityUnits(units);

        // The consumption class is looked up from classCapacityProvider. If no mapping exists, an
        // error is logged with the provider's class name and oid.
        Class capacityConsumptionClass = getCapacityConsumptionClass(classCapacityProvider);
        if (capacityConsumptionClass == null) {
            log.validationError("capacity.capacityMapError", provider.getClass().getName(), provider.getOid());
        }

        // Any recorded error, whether from validation or from the missing class mapping, yields 0
        // rather than a count.
        if (FeedbackProviderImpl.hasErrors()) return 0;

        return processCountConsumed(provider, units, capacityConsumptionClass);
    }

    /**
     * Is there reserved capacity available for a capacity type on this capacity
     * provider?
     *
     * The provider, consumer and capacity type are validated first, then the
     * matching capacity required and capacity provided, including their units
     * of measure. Any failed validation is reported as a validation error.
     *
     * @param provider     The CapacityProvider to check for this capacity check.
     * @param consumer     The CapacityConsumer to check for this capacity check.
     * @param capacityType The CapacityType to check for this capacity check.
     * @return True if capacity is available between the provider and consumer for this capacity type or
     *         False if no capacity is available or null if error(s) occur
     * @throws ValidationException
     */
    public Boolean isCapacityAvailable(CapacityProvider provider,
                                       CapacityConsumer consumer,
                                       CapacityType capacityType) throws ValidationException {
        // attach
        provider = attach(provider);
        consumer = attach(consumer);
        capacityType = attach(capacityType);

        // validate
        validateCapacityProvider(provider);
        validateCapacityConsumer(consumer);
        validateCapacityType(capacityType);

        if (FeedbackProviderImpl.hasErrors())
            return null;

        // These assignments store into the matchingRequired and matchingProvided fields. They must
        // run before the matching and unit-of-measure validations and before
        // processIsCapacityAvailable, which reads matchingRequired for the return unit.
        matchingRequired = getCapacityRequired(consumer, capacityType);
        matchingProvided = getCapacityProvided(provider, capacityType);

        validateMatchingProvidedRequired(provider, consumer, capacityType);
        validateProvidedHasUom(matchingProvided);
        validateRequiredHasUom(matchingRequired);

        // A second error check follows, because the matching checks can only run once both sides
        // have been looked up.
        if (FeedbackProviderImpl.hasErrors())
            return null;

        // verifications passed, process
        return processIsCapacityAvailable(matchingProvided, matchingRequired, capacityType);
    }

    /**
     * @inheritDoc
     */
    protected Boolean processIsCapacityAvailable(
            CapacityProvided provided,
            CapacityRequired required,
            CapacityType capacityType) throws ValidationException {
        // The available amount is expressed in the required side's unit of measure, so both
        // amounts are compared in the same unit.
        UnitOfMeasure returnTypeUOM = matchingRequired.getUnitOfMeasure();
        CapacityAmount capAmount =
                processGetCapacityAvailable(provided, capacityType, returnTypeUOM, null);
        CapacityUtilities utils = new CapacityUtilities();
        // Available means the remaining amount is at least the required amount. An exact match
        // counts as available.
        boolean isAvailable =
                utils.isFirstCapAmountGreaterOrEqual(
                        capAmount, required.getCapacityAmountRequired());

        return new Boolean(isAvailable);
    }

    /**
     * @inheritDoc
     */
    protected CapacityAmount processGetCapacityAvailable(
            CapacityProvider provider,
            CapacityType capacityType,
            UnitOfMeasure returnTypeUOM,
            CapacityRequired capacityRequired) throws ValidationException {
        // Resolves the provider's CapacityProvided for this capacity type, then delegates to the
        // overload that works on CapacityProvided.
        CapacityProvided provided = getCapacityProvided(provider, capacityType);
        return processGetCapacityAvailable(provided, capacityType, returnTypeUOM, capacityRequired);
    }

    /**
     * @inheritDoc
     */
    protected CapacityAmount processGetCapacityAvailable(
            CapacityProvided provided,
            CapacityType capacityType,
            UnitOfMeasure returnTypeUOM,
            CapacityRequired capacityRequired) throws ValidationException {
        BigDecimal sumOfConsumptionsInUOM = new BigDecimal(0);
        BigDecimal aConsumptionAmount = new BigDecimal(0);
        BigDecimal aConsumptionAmountInUOM = new BigDecimal(0);
        // Returns null if getTotalConsumablePercent is negative, since neither branch at the end
        // then builds a CapacityAmount.
        boolean isPacketPipe = false;
        CapacityAmount capAmount = null;
        CapacityUtilities capUtils = new CapacityUtilities();

        Set<CapacityConsumption> listOfConsumptions = provided.getCapacityConsumptions();
        CapacityProvider provider = provided.getCapacityProvider();
        // A pipe counts as packet when ConnectivityUtils says so, or failing that, when its
        // specification's connectivity classification value equals PACKET.
        if(provider instanceof Pipe) {
            isPacketPipe = ConnectivityUtils.isPacketPipe((Pipe) provider);
            if (!isPacketPipe && provider != null) {
                PipeSpecification pipeSpec = ((Pipe) provider).getSpecification();
                if (pipeSpec != null && pipeSpec.getConnectivityClassification() != null) {
                    String type = pipeSpec.getConnectivityClassification().getValue();
                    if (type.equals(ConnectivityClassificationType.PACKET.toString())) {
                        isPacketPipe = true;
                    }
                }
            }
        }

        // Deleted consumptions are never counted. On a packet pipe, every remaining consumption is
        // counted. Otherwise, only those tied to a different CapacityRequired than the one given
        // are counted, and all when capacityRequired is null.
        for (CapacityConsumption consumption : listOfConsumptions) {
            if (!consumption.isDeleted()) {
                if ((capacityRequired == null
                        || !capacityRequired.equals(consumption.getCapacityRequired())) || isPacketPipe) {
                    aConsumptionAmount = consumption.getAmountConsumed();
                    UnitOfMeasure fromUOM = consumption.getUnitOfMeasure();
                    // Each consumption is converted into returnTypeUOM before summing, so mixed
                    // units add correctly.
                    aConsumptionAmountInUOM = capUtils.convertUnitAmountToNewUOMNoUOMValidation(
                            aConsumptionAmount, fromUOM, returnTypeUOM);
                    sumOfConsumptionsInUOM = sumOfConsumptionsInUOM.add(aConsumptionAmountInUOM);
                }
            }
        }

        BigDecimal providedConsumption = provided.getTotalAmountProvided();
        // The provided total is converted into the same unit as the consumption sum.
        BigDecimal providedConsumptionAmountInUOM = capUtils.convertUnitAmountToNewUOMNoUOMValidation(
                providedConsumption, provided.getUnitOfMeasure(), returnTypeUOM);

        BigDecimal resultAvailableInUOM = new BigDecimal(0);
        // consumable percent 100% is normal - any other non-negative percent scales the provided amount
        int percent = provided.getTotalConsumablePercent();
        // Example: 100 provided and 30 counted as consumed gives 70 at 100 percent. At 150 percent
        // the result is 100 × 1.5 − 30 = 120. At 50 percent it is 100 × 0.5 − 30 = 20. The result
        // can be negative.
        if (percent == 100) {
            // get the delta
            resultAvailableInUOM = providedConsumptionAmountInUOM.subtract(sumOfConsumptionsInUOM);
            capAmount = new CapacityAmount(resultAvailableInUOM, returnTypeUOM);
        } else if (percent >= 0) {
            // get the oversubscribed/undersubscribed percent
            BigDecimal adjustment = new BigDecimal(percent / 100.0);
            resultAvailableInUOM = (providedConsumptionAmountInUOM.multiply(adjustment)).subtract(sumOfConsumptionsInUOM);
            capAmount = new CapacityAmount(resultAvailableInUOM, returnTypeUOM);
        }

        return capAmount;
    }

    /**
     * @inheritDoc
     */
    protected int processCountConsumed(
            CapacityProvider provider,
            Collection<CapacityUnit> units,
            Class capacityConsumptionClass) throws ValidationException {
        // A null units collection or a null consumption class yields 0 without any query.
        if (units == null) return 0;
        if (capacityConsumptionClass == null) return 0;

        int numberConsumed = 0;
        Finder f = null;

        // One query runs per unit. A unit counts once if at least one consumption row of the given
        // class references its entity id, no matter how many rows do.
        for (CapacityUnit unit : units) {
            // A new finder is made for each unit and closed in the finally block before the next
            // unit is processed.
            f = PersistenceHelper.makeFinder();
            try {
                f.setResultClass(capacityConsumptionClass);
                String filterStr = "";

                filterStr += "o.capacityUnitRef = :pRefId";
                f.setJPQLFilter(filterStr);
                f.setParameters(new String[] { "pRefId" }, new Object[] { unit.getEntityId() });
                Collection col = f.findMatches();
                if (col.size() > 0) {
                    numberConsumed++;
                }
            } finally {
                if (f != null) {
                    f.close();
                }
            }
        }
        return numberConsumed;
    }
    /**
     * Find rate codes that match the specified RateCodeSearchCriteria.
     *
     *
     * @param criteria The RateCodeSearchCriteria for which RateCode objects will be returned.
     * @return A List of RateCode objects.
     * @throws ValidationException If a fatal error occurs while processing the method.
     */
    public List<RateCode> findRateCode(RateCodeSearchCriteria criteria) throws ValidationException {
        List<RateCode> result = new ArrayList<RateCode>();
        // A null criteria argument is logged as an error and returns an empty list without
        // querying.
        if (criteria == null) {
            log.validationError("capacity.isNull", "RateCodeSearchCriteria");
            return result;
        }

        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(RateCode.class);
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            // Each criterion that is set adds a clause joined with AND, plus a named parameter at
            // the same index in params and values. Those two lists must stay aligned.
            QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getDescription(), filterStr, params, values);
            QueryHelper.buildCriteriaItemFilter(criteria.getNominalBitRate(), filterStr, params, values);
            // The unit-of-measure and technology filters are built inline and follow the same
            // AND-joining rule as the QueryHelper clauses.
            if(criteria.getNominalBitRateUoM() != null){
                if(filterStr.length() > 0){
                    filterStr.append(" AND ");
                }
                filterStr.append("o.nominalBitRateUoM = :pUoM");
                params.add("pUoM");
                values.add(criteria.getNominalBitRateUoM());
            }
            if(criteria.getTechnology() != null){
                if(filterStr.length() > 0){
                    filterStr.append(" AND ");
                }
                filterStr.append("o.technology = :pTech");
                params.add("pTech");
                values.add(criteria.getTechnology());
            }

            // The range is applied from the criteria before ordering and filtering are set on the
            // finder.
            QueryHelper.buildRange(criteria, finder);
            finder.addAscendingOrdering(new String[] { "name" });
            finder.setJPQLFilter(filterStr.toString());
            // Parameters are set only when at least one was added. With no criteria set, the
            // filter string is empty.
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }
            // Matches go through findMatches with the criteria rather than straight through the
            // finder.
            Collection rateCodes = findMatches((InventoryFinder)finder, criteria);
            result.addAll(rateCodes);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }
}
