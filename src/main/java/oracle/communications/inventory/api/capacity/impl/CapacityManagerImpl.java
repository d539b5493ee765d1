/*
 * Serves as the capacity API entry point, handing each create, update, delete and query call to a
 * fresh CapacityCreator, CapacityUpdater, CapacityDeleter, CapacityRetriever or CapacityUtilities,
 * then calling RequestPolicyHelper.checkPolicy in a finally block so it runs whether the helper
 * returns or throws. The class declares no fields, so no state is carried between calls. Updating
 * provided capacity also forwards the affected pipes to TopologyMsgHandler after the update itself
 * returns. The make methods build blank entities through the inherited makeEntity without any
 * policy check. The unit comparison methods convert the first amount into the second unit before
 * comparing.
 */
package oracle.communications.inventory.api.capacity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.RateCodeSearchCriteria;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.CapacityProvidedSpecification;
import oracle.communications.inventory.api.entity.CapacityRequiredSpecification;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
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
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;

/**
 * Subclassing BaseInvManager supplies makeEntity, which the make methods below rely on; everything
 * else is delegation.
 */
public class CapacityManagerImpl extends BaseInvManager implements CapacityManager {

	public CapacityManagerImpl() {
	}

	/**
	 * A new CapacityCreator is built per call, and the finally clause runs checkPolicy after it
	 * returns or throws; the same try/finally shape repeats in the delegating methods below.
	 */
	public List<UnitOfMeasure> createUnitOfMeasures(
			Collection<UnitOfMeasure> uoms) throws ValidationException {
		try {
			CapacityCreator capacityCreator = new CapacityCreator();
			return capacityCreator.createUnitOfMeasures(uoms);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<TypeOfMeasurement> createTypeOfMeasurements(
			Collection<TypeOfMeasurement> toms) throws ValidationException {
		try {
			CapacityCreator capacityCreator = new CapacityCreator();
			return capacityCreator.createTypeOfMeasurements(toms);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<CapacityType> createCapacityTypes(
			final Collection<CapacityType> capacityTypes)
			throws ValidationException {
		try {
			CapacityCreator capacityCreator = new CapacityCreator();
			return capacityCreator.createCapacityTypes(capacityTypes);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public <E extends CapacityProvider> E createCapacityProvided(
			final E provider, final Specification providerSpecification)
			throws ValidationException {
		try {
			CapacityCreator capacityCreator = new CapacityCreator();
			return capacityCreator.createCapacityProvided(provider,
					providerSpecification);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public <E extends CapacityConsumer> E createCapacityRequired(
			final E consumer, final Specification consumerSpecification)
			throws ValidationException {
		try {
			CapacityCreator capacityCreator = new CapacityCreator();
			return capacityCreator.createCapacityRequired(consumer,
					consumerSpecification);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public <E extends CapacityProvided> List<E> updateCapacityProvided(
			final Collection<E> providedList) throws ValidationException {
		// The topology step sits inside the try, so checkPolicy runs after both the update and the
		// topology notification.
		try {
			CapacityUpdater updater = new CapacityUpdater();
			List<E> returnList = updater.updateCapacityProvided(providedList);
			// Called only after the updater returns normally, so a ValidationException from the
			// update leaves topology untouched. It is passed the caller's collection rather than
			// returnList.
			updateTopologyCapacity(providedList);
			return returnList;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Gathers the pipe behind each pipe-level provided capacity and hands them all to
	 * TopologyMsgHandler in a single call. For example, three provided entries of which two are
	 * PipeCapacityProvided yield a list of two pipes.
	 */
	private <E extends CapacityProvided> void updateTopologyCapacity(
			Collection<E> providedList) throws ValidationException {
		// A null collection is accepted and means nothing to notify.
		if (providedList == null)
			return;

		List<Pipe> pipes = new ArrayList<Pipe>();

		Iterator<E> iter = providedList.iterator();
		while (iter.hasNext()) {
			CapacityProvided provided = iter.next();
			// Other CapacityProvided kinds are skipped; the provider of a PipeCapacityProvided
			// must be a Pipe, or the cast throws ClassCastException.
			if (provided instanceof PipeCapacityProvided) {
				// No de-duplication: two provided entries on the same pipe add that pipe twice.
				pipes.add((Pipe) provided.getCapacityProvider());
			}
		}

		// An empty list, from an empty input or one with no pipe entries, skips the handler call
		// entirely.
		if (pipes.size() > 0) {
			TopologyMsgHandler.updatePipeCapacity(pipes);
		}
	}

	public <E extends CapacityRequired> List<E> updateCapacityRequired(
			final Collection<E> requiredList) throws ValidationException {
		try {
			CapacityUpdater updater = new CapacityUpdater();
			return updater.updateCapacityRequired(requiredList);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public void deleteCapacityProvided(
			final Collection<? extends CapacityProvider> providers)
			throws ValidationException {
		try {
			CapacityDeleter capacityDeleter = new CapacityDeleter();
			capacityDeleter.deleteCapacityProvided(providers);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public void deleteCapacityRequired(
			final Collection<? extends CapacityConsumer> consumers)
			throws ValidationException {
		try {
			CapacityDeleter capacityDeleter = new CapacityDeleter();
			capacityDeleter.deleteCapacityRequired(consumers);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Same-behaviour alias of deleteCapacityConsumption; the policy check runs once, inside the
	 * delegate.
	 */
	public <E extends CapacityConsumptionController> void deleteCapacityConsumptions(
			final E controller) throws ValidationException {
		deleteCapacityConsumption(controller);
	}

	public <E extends CapacityConsumptionController> void deleteCapacityConsumption(
			final E controller) throws ValidationException {
		try {
			CapacityDeleter capacityDeleter = new CapacityDeleter();
			capacityDeleter.deleteCapacityConsumption(controller);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Overload that deletes a consumption identified by provider, consumer, capacity type,
	 * controller and unit, the same five values createCapacityConsumption takes.
	 */
	public <F extends CapacityProvider, G extends CapacityConsumer, H extends CapacityConsumptionController, I extends CapacityUnit> void deleteCapacityConsumption(
			final F provider, final G consumer,
			final CapacityType capacityType, final H controller,
			final I unit) throws ValidationException {
		try {
			CapacityDeleter capacityDeleter = new CapacityDeleter();
			capacityDeleter.deleteCapacityConsumption(provider, consumer,
					capacityType, controller, unit);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public <F extends CapacityProvider, G extends CapacityConsumer, H extends CapacityConsumptionController, I extends CapacityUnit> CapacityConsumption createCapacityConsumption(
			final F provider, final G consumer,
			final CapacityType capacityType, final H controller,
			final I unit) throws ValidationException {
		try {
			CapacityCreator capacityCreator = new CapacityCreator();
			return capacityCreator.createCapacityConsumption(provider,
					consumer, capacityType, controller, unit);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public <E extends CapacityProvider> int countConsumed(final E provider,
			final Collection<CapacityUnit> capUnits) throws ValidationException {
		try {
			CapacityRetriever retriever = new CapacityRetriever();
			return retriever.countConsumed(provider, capUnits);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public <E extends CapacityProvider, F extends CapacityConsumer> Boolean isCapacityAvailable(
			final E provider, final F consumer,
			final CapacityType capacityType) throws ValidationException {
		try {
			CapacityRetriever retriever = new CapacityRetriever();
			return retriever.isCapacityAvailable(provider, consumer,
					capacityType);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<CapacityRequiredSpecification> getAllCapacityRequiredSpecs()
			throws ValidationException {
		try {
			CapacityRetriever retriever = new CapacityRetriever();
			return retriever.getAllCapacityRequiredSpecs();
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<CapacityProvidedSpecification> getAllCapacityProvidedSpecs()
			throws ValidationException {
		try {
			CapacityRetriever retriever = new CapacityRetriever();
			return retriever.getAllCapacityProvidedSpecs();
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public List<UnitOfMeasure> getAllUnitOfMeasure() throws ValidationException {
		try {
			CapacityRetriever retriever = new CapacityRetriever();
			return retriever.getAllUnitOfMeasure();
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public HashSet<UnitOfMeasure> getUnitOfMeasures(final TypeOfMeasurement tom)
			throws ValidationException {
		try {
			CapacityRetriever retriever = new CapacityRetriever();
			return retriever.getUnitOfMeasures(tom);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	public <E extends CapacityProvider> CapacityAmount getCapacityAvailable(
			final E provider, final CapacityType capacityType,
			final UnitOfMeasure returnTypeUOM) throws ValidationException {
		try {
			CapacityRetriever retriever = new CapacityRetriever();
			return retriever.getCapacityAvailable(provider, capacityType,
					returnTypeUOM);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * The make methods only instantiate an entity through makeEntity; nothing is persisted or
	 * validated here, and no policy check runs.
	 */
	public CapacityProvidedSpecification makeCapacityProvidedSpecification() {
		return makeEntity(CapacityProvidedSpecification.class);
	}

	public CapacityRequiredSpecification makeCapacityRequiredSpecification() {
		return makeEntity(CapacityRequiredSpecification.class);
	}

	public TypeOfMeasurement makeTypeOfMeasurement() {
		return makeEntity(TypeOfMeasurement.class);
	}

	public UnitOfMeasure makeUnitOfMeasure() {
		return makeEntity(UnitOfMeasure.class);
	}

	public CapacityType makeCapacityType() {
		return makeEntity(CapacityType.class);
	}

	/**
	 * The caller picks the concrete CapacityProvided subclass, and the result is typed to that
	 * class.
	 */
	public <E extends CapacityProvided> E makeCapacityProvided(
			final Class<E> capacityProvidedClass) {
		return makeEntity(capacityProvidedClass);
	}

	public <E extends CapacityRequired> E makeCapacityRequired(
			final Class<E> capacityRequiredClass) {
		return makeEntity(capacityRequiredClass);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.capacity.CapacityManager#convertUnitAmountToNewUOM(java.math.BigDecimal, oracle.communications.inventory.api.entity.UnitOfMeasure, oracle.communications.inventory.api.entity.UnitOfMeasure)
	 */
	@Override
	public BigDecimal convertUnitAmountToNewUOM(
			BigDecimal fromUnitAmount, final UnitOfMeasure fromUnitOfMeasure,
			final UnitOfMeasure toNewUnitOfMeasure) throws ValidationException {
		try {
			CapacityUtilities capacityUtilities = new CapacityUtilities();
			return capacityUtilities.convertUnitAmountToNewUOM(
					fromUnitAmount, fromUnitOfMeasure, toNewUnitOfMeasure);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.capacity.CapacityManager#convertUnitAmountToNewUOM(float, oracle.communications.inventory.api.entity.UnitOfMeasure, oracle.communications.inventory.api.entity.UnitOfMeasure)
	 */
	@Override
	public float convertUnitAmountToNewUOM(final float fromUnitAmount,
			final UnitOfMeasure fromUnitOfMeasure,
			final UnitOfMeasure toNewUnitOfMeasure) throws ValidationException {
		// new BigDecimal(float) widens to double and keeps the exact binary value, so 0.1f becomes
		// 0.100000001490116119384765625 rather than 0.1. The policy check happens inside the
		// BigDecimal overload.
		BigDecimal result = this.convertUnitAmountToNewUOM(new BigDecimal(fromUnitAmount),
				fromUnitOfMeasure, toNewUnitOfMeasure);
		// A null conversion result is reported as 0 because a primitive float cannot carry null.
		if (result != null) {
			return result.floatValue();
		} else {
			return 0;
		}
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.capacity.CapacityManager#compareUnitAmounts(java.math.BigDecimal, oracle.communications.inventory.api.entity.UnitOfMeasure, java.math.BigDecimal, oracle.communications.inventory.api.entity.UnitOfMeasure)
	 */
	@Override
	public int compareUnitAmounts(final BigDecimal unitAmt1,
			final UnitOfMeasure uom1, final BigDecimal unitAmt2,
			final UnitOfMeasure uom2) throws ValidationException {
		// Both units are required, since the conversion branch below reads a factor from each; a
		// missing unit fails with a bare ValidationException.
		if (uom1 == null || uom2 == null)
			throw new ValidationException();
		BigDecimal amt1 = unitAmt1;
		// Conversion is attempted only when the two units report different conversion factors
		// under !=; otherwise the first amount is compared as given.
		if (uom1.getConversionFactor() != uom2.getConversionFactor()) {
			// Only the first amount is converted, into uom2, so both operands end up expressed in
			// the second unit.
			amt1 = this.convertUnitAmountToNewUOM(unitAmt1, uom1, uom2);
		}
		// The result follows BigDecimal.compareTo: negative, zero or positive. Scale is ignored,
		// so 1.0 and 1.00 compare equal.
		return this.compareAmounts(amt1, unitAmt2);
	}

	/**
	 * Null-tolerant comparison that counts a missing amount as zero.
	 */
	private int compareAmounts(BigDecimal amt1, BigDecimal amt2) {
		// Two nulls are equal without building any BigDecimal.
		if (amt1 == null && amt2 == null)
			return 0;

		// With a single null, for example null against 5, the null becomes 0 and the result is
		// negative; null against 0 gives 0.
		if (amt1 == null)
			amt1 = new BigDecimal(0);
		if (amt2 == null)
			amt2 = new BigDecimal(0);

		return amt1.compareTo(amt2);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.capacity.CapacityManager#compareUnitAmounts(float, oracle.communications.inventory.api.entity.UnitOfMeasure, float, oracle.communications.inventory.api.entity.UnitOfMeasure)
	 */
	@Override
	@Deprecated
	public int compareUnitAmounts(final float unitAmt1,
			final UnitOfMeasure uom1, final float unitAmt2,
			final UnitOfMeasure uom2) throws ValidationException {
		// The null check is repeated so missing units fail before any BigDecimal is built.
		if (uom1 == null || uom2 == null)
			throw new ValidationException();
		// As with the float conversion, each float turns into its exact binary value, so the
		// comparison then follows the BigDecimal overload.
		return this.compareUnitAmounts(new BigDecimal(unitAmt1), uom1, new BigDecimal(unitAmt2), uom2);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.capacity.CapacityManager#makeRateCodeSearchCriteria()
	 */
	@Override
	public RateCodeSearchCriteria makeRateCodeSearchCriteria() {
		// A new criteria object is returned on each call, with no policy check, for the caller to
		// fill in before passing it to findRateCode.
		return new RateCodeSearchCriteriaImpl();
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.capacity.CapacityManager#findRateCode
	 */
	@Override
	public List<RateCode> findRateCode(RateCodeSearchCriteria criteria)
			throws ValidationException {
		// Rate codes are looked up by a new CapacityRetriever using the supplied criteria, and the
		// list it returns is passed straight back.
		try {
			CapacityRetriever cr = new CapacityRetriever();
			return cr.findRateCode(criteria);
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
}
