/*
 * Declares the capacity operations of the inventory API, without any implementation. Units of
 * measure, types of measurement and capacity types are created in batches and read back. Capacity
 * provided and capacity required are attached to providers and consumers through a specification,
 * updated in batches and deleted per provider or consumer. A consumption ties together a provider,
 * a consumer, a capacity type, a controller and a consumed unit, and can be removed by controller
 * or by that whole set. Amounts are converted and compared across units in float and BigDecimal,
 * and rate codes are found through criteria objects this interface also makes.
 */
package oracle.communications.inventory.api.capacity;

import java.math.BigDecimal;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.api.entity.CapacityProvidedSpecification;
import oracle.communications.inventory.api.entity.CapacityRequiredSpecification;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.TypeOfMeasurement;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumer;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumptionController;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvided;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvider;
import oracle.communications.inventory.api.entity.common.capacity.CapacityRequired;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * <p>
 * API to manage capacity
 */
public interface CapacityManager {
	/**
	 * Each of the three reference-data creators takes a collection and returns a List of the same
	 * element type.
	 */
	public List<UnitOfMeasure> createUnitOfMeasures(Collection<UnitOfMeasure> units)
			throws ValidationException;
	public List<TypeOfMeasurement> createTypeOfMeasurements(Collection<TypeOfMeasurement> typesOfMeasurement)
			throws ValidationException;	
	public List<CapacityType> createCapacityTypes(Collection<CapacityType> capacityTypes)
			throws ValidationException;	
	/**
	 * The type parameter returns the caller's own concrete provider type rather than the base
	 * interface, so no cast is needed after the call.
	 */
	public <E extends CapacityProvider> E createCapacityProvided(E provider, Specification specification)
			throws ValidationException;
	/**
	 * Mirrors createCapacityProvided for the consumer side and also hands back the caller's
	 * concrete consumer type.
	 */
	public <E extends CapacityConsumer> E createCapacityRequired(E consumer, Specification specification)
			throws ValidationException;
	/**
	 * Updates work on the provided entries themselves, while deletion below is keyed by the
	 * providers that own them.
	 */
	public <E extends CapacityProvided> List<E> updateCapacityProvided(Collection<E> provided)
			throws ValidationException;
	public <E extends CapacityRequired> List<E> updateCapacityRequired(Collection<E> required)
			throws ValidationException;
	/**
	 * The wildcard accepts a collection of any provider subtype, so a List of a concrete provider
	 * class can be passed without copying.
	 */
	public void deleteCapacityProvided(Collection<? extends CapacityProvider> providerCol)
			throws ValidationException;
	public void deleteCapacityRequired(Collection<? extends CapacityConsumer> consumerCol)
			throws ValidationException;
	/**
	 * A consumption links exactly one provider, consumer, capacity type, controller and consumed
	 * unit, and each is typed separately so callers can pass concrete classes.
	 */
	public <F extends CapacityProvider, G extends CapacityConsumer, H extends CapacityConsumptionController, I extends CapacityUnit>
			CapacityConsumption createCapacityConsumption(F provider,
					G consumer,
					CapacityType capacityType,
					H controller,
					I consumed) throws ValidationException;
	/**
	 * Returns a plain int count for the given provider and collection of consumed units.
	 */
	public <E extends CapacityProvider> int countConsumed(E provider, Collection<CapacityUnit> unitsConsumed)
			throws ValidationException;
	public <E extends CapacityConsumptionController> void deleteCapacityConsumptions(
			E controller) throws ValidationException;
	/**
	 * The plural and singular forms both take only a controller; the overload that follows takes
	 * the full set used by createCapacityConsumption.
	 */
	public <E extends CapacityConsumptionController> void deleteCapacityConsumption(
			E controller) throws ValidationException;
	/**
	 * The last argument is the CapacityUnit.
	 */
	public <F extends CapacityProvider,G extends CapacityConsumer,H extends CapacityConsumptionController,I extends CapacityUnit> void deleteCapacityConsumption(
			F provider,
			G consumer,
			CapacityType type,
			H controller,
			I unit) throws ValidationException;
	/**
	 * The result is a boxed Boolean, so callers that unbox it should allow for a null reference.
	 */
	public <E extends CapacityProvider, F extends CapacityConsumer> Boolean isCapacityAvailable(
			E provider, F capacityNeeded, CapacityType capacityType)
		throws ValidationException;
	public List<CapacityRequiredSpecification> getAllCapacityRequiredSpecs()
			throws ValidationException;
	public List<CapacityProvidedSpecification> getAllCapacityProvidedSpecs()
			throws ValidationException;
	public List<UnitOfMeasure> getAllUnitOfMeasure() throws ValidationException;
	/**
	 * The result is a HashSet rather than a List, so it keeps no order and holds no duplicates
	 * under UnitOfMeasure equality.
	 */
	public HashSet<UnitOfMeasure> getUnitOfMeasures(
			TypeOfMeasurement typeOfMeasurement) throws ValidationException;

	/**
	 * The amount is reported against the unit of measure passed in as the default.
	 */
	public <E extends CapacityProvider> CapacityAmount getCapacityAvailable(
			E provider, CapacityType capacityType,
			UnitOfMeasure defaultUnitOfMeasure) throws ValidationException;

	/**
	 * None of the make methods declares ValidationException, unlike the create methods above.
	 */
	public CapacityProvidedSpecification makeCapacityProvidedSpecification();

	public CapacityRequiredSpecification makeCapacityRequiredSpecification();

	public TypeOfMeasurement makeTypeOfMeasurement();

	public UnitOfMeasure makeUnitOfMeasure();

	public CapacityType makeCapacityType();

	/**
	 * The Class argument picks which CapacityProvided subtype is returned.
	 */
	public <E extends CapacityProvided> E makeCapacityProvided(Class<E> baseClass);

	public <E extends CapacityRequired> E makeCapacityRequired(Class<E> baseClass);

	/**
	 * The float and BigDecimal overloads take the same arguments. The BigDecimal form avoids
	 * binary rounding of the amount.
	 */
	public float convertUnitAmountToNewUOM(float fromAmount,
			UnitOfMeasure fromUOM, UnitOfMeasure toUOM)
			throws ValidationException;
	
	public BigDecimal convertUnitAmountToNewUOM(BigDecimal fromAmount,
	UnitOfMeasure fromUOM, UnitOfMeasure toUOM)
	throws ValidationException;
	
	/*
	  Compares two Unit amounts taking into consideration UnitofMeasure conversion
	 */
	public int compareUnitAmounts(BigDecimal amount1, UnitOfMeasure uom1,
			BigDecimal amount2, UnitOfMeasure uom2) throws ValidationException;

	/*
	  Compares two Unit amounts taking into consideration UnitofMeasure conversion
	 */
	public int compareUnitAmounts(float amount1, UnitOfMeasure uom1,
			float amount2, UnitOfMeasure uom2) throws ValidationException;

	/*
	  This next method creates a Search / Query Criteria.
	  You can then use this to set certains tems and search the data base
	 */
	public RateCodeSearchCriteria makeRateCodeSearchCriteria();

	/**
	 * Takes criteria obtained from makeRateCodeSearchCriteria and returns the matches as a List.
	 */
	public List<RateCode> findRateCode(RateCodeSearchCriteria criteria) throws ValidationException;

}
