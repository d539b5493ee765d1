/*
 * Validates capacity entities (units and types of measurement, capacity types, providers,
 * consumers, required and provided capacity, controllers and units), finds matching provided and
 * required capacity by capacity type, and creates capacity entities. Each failure is reported
 * through log.validationError with a message key and arguments. Persisted objects are checked by
 * opening a Finder, looking up the object by oid and closing the Finder in a finally block.
 * getCapacityProvided and getCapacityRequired store their results in matchingProvided and
 * matchingRequired, so both must run before validateMatchingProvidedRequired reads them. The
 * validate methods also record the interface class they resolve in the class* fields.
 */
package oracle.communications.inventory.api.capacity.impl;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.CapacityData;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.TypeOfMeasurement;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumer;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumption;
import oracle.communications.inventory.api.entity.common.capacity.CapacityConsumptionController;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvided;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvider;
import oracle.communications.inventory.api.entity.common.capacity.CapacityRequired;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Handles managing Capacity
 */

public class CapacityMaintainer extends BaseInvManager {

	/**
	 * Shared by all instances and logged under the CapacityManager class rather than this one;
	 * every validation error in this class goes through it.
	 */
	protected static Log log = LogFactory.getLog(CapacityManager.class);
	/**
	 * Read once per instance when it is created, so a later change to the log level does not
	 * affect the debug output of an existing instance.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	/**
	 * These class fields are set as a side effect by the matching validate methods, from the type
	 * registry's interface for the entity's runtime class, and keep the last value resolved.
	 */
	protected Class<? extends Persistent> classCapacityProvider = null;
	protected Class<? extends Persistent> classCapacityConsumer = null;
	protected Class<? extends Persistent> classCapacityConsumptionController = null;
	protected Class<? extends Persistent> classCapacityUnit = null;

	protected Class<? extends Persistent> classCapacityProvided = null;
	protected Class<? extends Persistent> classCapacityRequired = null;

	/**
	 * Set only by getCapacityRequired and getCapacityProvided, and read by
	 * validateMatchingProvidedRequired, so they hold the result of the most recent lookup on this
	 * instance.
	 */
	protected CapacityRequired matchingRequired;
	protected CapacityProvided matchingProvided;

	/**
	 * Validate that the unit of measure id is not a duplicate
	 *
	 * @param uoms
	 * @param msg
	 */
	protected void validateDuplicateIds(Collection<UnitOfMeasure> uoms,
			String msg) throws ValidationException {
		// A null or empty collection needs no check.
		if (Utils.isEmpty(uoms)) {
			return;
		}
		// add ids to a set, if already there, then duplicate
		HashSet<String> idSet = new HashSet<String>();
		for (UnitOfMeasure uom : uoms) {

			// A missing id is reported, but the loop goes on and still adds that id to the set.
			if (Utils.isEmpty(uom.getId())) {
				log.validationError("capacity.idIsNull",
						new Object[] { uom.getId() });
			}
			// HashSet.add returns false when the id is already present; for example ids A, B, A
			// fail on the third entry, which reports msg with the arguments "Unit Of Measure" and
			// "A".
			if (!idSet.add(uom.getId())) {
				log.validationError(msg, new Object[] {
						"Unit Of Measure", uom.getId() });
			}

		}
	}

	/**
	 * Validate that the type of measurement id is not a duplicate
	 *
	 * @param toms
	 * @param msg
	 */
	protected void validateDuplicateIdsTom(Collection<TypeOfMeasurement> toms,
			String msg) throws ValidationException {
		if (Utils.isEmpty(toms)) {
			return;
		}
		// add ids to a set, if already there, then duplicate
		HashSet<String> idSet = new HashSet<String>();
		for (TypeOfMeasurement tom : toms) {

			if (Utils.isEmpty(tom.getId())) {
				log.validationError("capacity.idIsNull",
						new Object[] { tom.getId() });
			}
			if (!idSet.add(tom.getId())) {
				log.validationError(msg, new Object[] {
						"Type Of Measurement", tom.getId() });
			}

		}
	}

	/**
	 * Validate that the capacity type id is not a duplicate
	 *
	 * @param cts
	 * @param msg
	 */
	protected void validateDuplicateIdsCt(Collection<CapacityType> cts,
			String msg) throws ValidationException {
		if (Utils.isEmpty(cts)) {
			return;
		}
		// add ids to a set, if already there, then duplicate
		HashSet<String> idSet = new HashSet<String>();
		for (CapacityType ct : cts) {

			if (Utils.isEmpty(ct.getId())) {
				log.validationError("capacity.idIsNull",
						new Object[] { ct.getId() });
			}
			if (!idSet.add(ct.getId())) {
				log.validationError(msg, new Object[] { "Capacity Type",
						ct.getId() });
			}

		}
	}

	/**
	 * Unlike the id-based checks above, this one compares persistence oids, skips null elements
	 * and objects with an empty oid, and uses the caller's param as the label in the message.
	 */
	protected void validateDuplicateIds(
			Collection<? extends Persistent> persistentList, String msg,
			String param) throws ValidationException {
		if (Utils.isEmpty(persistentList)) {
			return;
		}
		// add oids to a set, if already there, then duplicate
		HashSet<String> idSet = new HashSet<String>();
		for (Persistent res : persistentList) {
			if (res == null) {
				continue;
			}
			// Objects without an oid cannot collide, so only non-empty oids go into the set.
			if (!Utils.isEmpty(res.getOid())) {
				if (!idSet.add(res.getOid())) {
					log.validationError(msg, new Object[] { param,
							res.getOid() });
				}
			}
		}
	}

	/**
	 * Resolves the caller's unit of measure to the stored one with the same id, and returns null
	 * after reporting an error when the argument is null, has no id or matches nothing.
	 */
	protected UnitOfMeasure validateUnitOfMeasure(UnitOfMeasure uom)
			throws ValidationException {

		if (uom == null) {
			log.validationError("capacity.isNull",
					new Object[] { "UnitOfMeasure" });
			return null;
		}
		if (Utils.isEmpty(uom.getId())) {
			log.validationError("capacity.idRequired",
					new Object[] { "UnitOfMeasure" });
			return null;
		}
		Finder f = null;
		try {
			f = PersistenceHelper.makeFinder();
			Collection<UnitOfMeasure> uomList = null;
			// A lookup by id can give back several rows; only the first is returned.
			uomList = f.findById(UnitOfMeasure.class, uom.getId());
			if (Utils.isEmpty(uomList)) {
				log.validationError("capacity.doesNotExist", new Object[] {
						"UnitOfMeasure", uom.getId() });
				return null;
			}
			return uomList.iterator().next();

		} finally {
			if (f != null)
				f.close();
		}

	}

	/**
	 * Depends on getCapacityProvided and getCapacityRequired having run first for the same
	 * provider, consumer and type, because it checks only the cached matching fields and never its
	 * own arguments.
	 */
	protected void validateMatchingProvidedRequired(CapacityProvider provider,
			CapacityConsumer consumer, CapacityType capacityType)
			throws ValidationException {
		// Either side missing means the provider and consumer share no capacity of this type; the
		// message names both classes, both oids and the capacity type name.
		if (matchingProvided == null || matchingRequired == null) {
			log.validationError("capacity.providedRequiredDoesNotMatch",
					new Object[] { provider.getClass().getName(),
							provider.getOid(), consumer.getClass().getName(),
							consumer.getOid(), capacityType.getName() });

		}
	}

	/**
	 * Reports the consumer's class and oid when no required capacity was found for it; a non-null
	 * required passes without further checks.
	 */
	protected void validateMatchingRequiredIsNotNull(CapacityConsumer consumer,
			CapacityRequired required) throws ValidationException {
		if (required == null) {
			log.validationError(
					"capacity.requiredDoesNotExist",
					new Object[] { consumer.getClass().getName(),
							consumer.getOid() });

		}
	}

	/**
	 * A null required is left to other checks, so this validates only an existing object's unit of
	 * measure.
	 */
	protected void validateRequiredHasUom(CapacityRequired required)
			throws ValidationException {
		if (required == null) {
			return;
		} else if (required.getUnitOfMeasure() == null) {
			// The debug entry carries the full class names and the oid, while the validation error
			// below uses only simple names.
			if (debugEnabled) {
				log.debug("capacity.isNullForObject", new Object[] {
						UnitOfMeasure.class.getName(),
						required.getClass().getName() + " with oid: "
								+ required.getOid() });
			}
			// getEntityType is called only on a non-null required, because the null case returned
			// above.
			log.validationError("capacity.isNullForObject", new Object[] {
					UnitOfMeasure.class.getSimpleName(),
					required.getEntityType().getSimpleName() });
		}

	}

	protected void validateProvidedHasUom(CapacityProvided provided)
			throws ValidationException {
		if (provided == null) {
			return;
		} else if (provided.getUnitOfMeasure() == null) {
			if (debugEnabled) {
				log.debug("capacity.isNullForObject", new Object[] {
						UnitOfMeasure.class.getName(),
						provided.getClass().getName() + " with oid: "
								+ provided.getOid() });
			}
			log.validationError("capacity.isNullForObject", new Object[] {
					UnitOfMeasure.class.getSimpleName(),
					provided.getEntityType().getSimpleName() });
		}

	}

	/**
	 * Get Set of UnitOfMeasures for specified Type of Measurement
	 *
	 * @param tom
	 *            {@link TypeOfMeasurement}
	 * @return Set of {@link UnitOfMeasure}
	 * @throws ValidationException
	 */
	public HashSet<UnitOfMeasure> getUnitOfMeasuresForType(TypeOfMeasurement tom)
			throws ValidationException {
		// Null and id-less inputs are reported and give null, while a valid but transient type
		// gives an empty set, so callers must handle both.
		if (tom == null) {
			log.validationError("capacity.isNull",
					new Object[] { "TypeOfMeasurement" });
			return null;
		}
		if (Utils.isEmpty(tom.getId())) {
			log.validationError("capacity.idRequired",
					new Object[] { "TypeOfMeasurement" });
			return null;
		}
		if (debugEnabled)
			log.debug("", new Object[] { "Executing getUnitOfMeasuresForType" });
		HashSet<UnitOfMeasure> result = new HashSet<UnitOfMeasure>();
		Finder finder = null;
		try {
			// A transient type has not been stored yet and no unit of measure can refer to it, so
			// the query is skipped and the empty set is returned.
			if (!isTransient(tom)) {
				finder = PersistenceHelper.makeFinder();
				finder.setResultClass(UnitOfMeasure.class);
				String[] parms = { "pTom" };
				Object[] parmValues = { tom };
				// Matches units whose typeOfMeasurement is the given object, bound to the pTom
				// parameter set on the next line.
				finder.setJPQLFilter("o.typeOfMeasurement = :pTom");
				finder.setParameters(parms, parmValues);
				Collection<UnitOfMeasure> uoms = finder.findMatches();
				result.addAll(uoms);
			}
		} catch (Exception e) {
			// Any query failure is reported as a validation error with the entity type, and the
			// partly filled set is returned instead of propagating the exception.
			log.validationError("getUnitOfMeasuresForType", e,
					new Object[] { tom.getEntityType() });
			return result;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return result;
	}

	/**
	 * Gets the provider's CapacityProvided object that matches the capacity
	 * type, refreshed
	 * 
	 * @param provider
	 * @param capacityType
	 * @return the matching CapacityProvided, or null if none
	 */
	public CapacityProvided getCapacityProvided(CapacityProvider provider,
			CapacityType capacityType) {
		// A null provider or type gives null without changing matchingProvided.
		if (provider == null) {
			return null;
		}
		if (capacityType == null) {
			return null;
		}
		// Cleared first, so a failed search leaves null rather than an earlier match.
		matchingProvided = null;
		Set<CapacityProvided> providedList = new HashSet<CapacityProvided>();
		// The empty set created above is replaced at once by the provider's own set, which the
		// loop iterates directly.
		providedList = provider.getCapacityProvided();
		for (CapacityProvided provided : providedList) {
			CapacityType ct = provided.getCapacityType();
			// Types are matched by entity id; for example with provided entries of type ids 5 and
			// 7 and a requested id 7, the second entry matches and the loop stops at the first
			// hit.
			if (ct.getEntityId() == capacityType.getEntityId()) {
				// The match is refreshed before it is cached and returned, unlike
				// getCapacityRequired below, which returns the instance from the consumer's set.
				matchingProvided = this.refresh(provided);
				break;
			}
		}
		return matchingProvided;
	}

	/**
	 * Gets the consumer's CapacityRequired object that matches the capacity
	 * type
	 * 
	 * @param consumer
	 * @param capacityType
	 * @return the matching CapacityRequired, or null if none
	 */
	public CapacityRequired getCapacityRequired(CapacityConsumer consumer,
			CapacityType capacityType) {
		if (consumer == null) {
			return null;
		}
		if (capacityType == null) {
			return null;
		}
		// Reset like matchingProvided, so a consumer with no entry of this type leaves null for
		// validateMatchingProvidedRequired.
		matchingRequired = null;
		Set<CapacityRequired> requiredList = new HashSet<CapacityRequired>();
		requiredList = consumer.getCapacityRequired();
		for (CapacityRequired required : requiredList) {
			CapacityType ct = required.getCapacityType();
			if (ct.getEntityId() == capacityType.getEntityId()) {
				matchingRequired = required;
				break;
			}
		}
		return matchingRequired;
	}

	/**
	 * Check if the owner's current UOM's TOM matches the proposed new UOM's TOM
	 *
	 * @param fromUnitOfMeasure
	 * @param toNewUnitOfMeasure
	 * @return true if match; false otherwise
	 */
	protected boolean validateTypeOfMeasurementMatches(
			UnitOfMeasure fromUnitOfMeasure, UnitOfMeasure toNewUnitOfMeasure)
			throws ValidationException {
		// Both units must be present; a null on either side reports a single error naming
		// UnitOfMeasure and returns false.
		if (fromUnitOfMeasure == null || toNewUnitOfMeasure == null) {
			log.validationError("capacity.isNull",
					new Object[] { "UnitOfMeasure" });
			return false;
		}

		TypeOfMeasurement tomFrom = fromUnitOfMeasure
				.getTypeOfMeasurement();
		TypeOfMeasurement tomTo = toNewUnitOfMeasure
				.getTypeOfMeasurement();
		// Two units are compatible only when their types of measurement have the same entity id;
		// the error carries no arguments.
		if (tomFrom.getEntityId() != tomTo.getEntityId()) {
			log.validationError("capacity.uomTypeOfMeasurementMustMatch",
					new Object[0]);
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Check if object exists in persistence store, that is, it is not transient
	 * and also it has not been deleted Throws a validationException if it does
	 * not exist.
	 *
	 * @param obj
	 */
	protected boolean validateCapacityObjectExists(Persistent obj)
			throws ValidationException {
		// Checks run in order: null, then transient, then deleted, and the first failure reports
		// and returns false.
		if (obj == null) {
			log.validationError("capacity.isNull",
					new Object[] { Persistent.class.getName() });
			return false;
		} else if (obj.isTransient()) {

			log.validationError("resource.transient",
					new Object[] { obj.getClass().getName(), obj.getOid() });
			return false;

		} else if (obj.isDeleted()) {
			log.validationError("resource.deleted",
					new Object[] { obj.getClass().getName(), obj.getOid() });
			return false;
		}
		return true;
	}

	/**
	 * A null consumer is reported through isCapacityObjectNull and then skipped.
	 */
	protected void validateCapacityConsumer(CapacityConsumer consumer)
			throws ValidationException {
		if (isCapacityObjectNull(consumer)) {
			return;
		}
		// only persisted consumers are looked up
		Class classOfEntity = consumer.getClass();
		// The interface class is resolved and stored even for new or transient consumers that are
		// not looked up.
		classCapacityConsumer = (Class<? extends Persistent>) typeRegistry
				.interfaceFor(classOfEntity);
		// New or transient consumers are not yet in the store, so looking them up by oid would
		// always fail.
		if (!isTransient(consumer)
				&& !isNew(consumer)) {
			String oid = consumer.getOid();
			Finder f = null;
			try {
				f = PersistenceHelper.makeFinder();

				// A missing row is reported with the message key capacity.doesNotExistOid, while
				// the provider, required, controller and unit checks use
				// capacity.doesNotExistWithOid.
				CapacityConsumer cc = (CapacityConsumer) f.get(
						classCapacityConsumer, oid);
				if (cc == null) {
					log.validationError("capacity.doesNotExistOid",
							new Object[] { "CapacityConsumer", oid });
				}
			} finally {
				if (f != null)
					f.close();
			}
		}
	}

	protected void validateCapacityType(CapacityType capacityType)
			throws ValidationException {

		if (isCapacityObjectNull(capacityType)) {
			return;
		}
		Finder f = null;
		Class classOfEntity = capacityType.getClass();
		// This interface class stays local, unlike the class fields the other validate methods
		// set.
		Class<? extends Persistent> classCapacityType = (Class<? extends Persistent>) typeRegistry

				.interfaceFor(classOfEntity);
		String oid = capacityType.getOid();
		try {
			f = PersistenceHelper.makeFinder();

			// The capacity type is looked up whatever its state, since there is no transient or
			// new check here.
			CapacityType ct = (CapacityType) f.get(classCapacityType, oid);
			if (ct == null) {
				log.validationError("capacity.doesNotExistOid", new Object[] {
						"CapacityType", oid });
			}
		} finally {
			if (f != null)
				f.close();
		}

	}

	protected void validateTypeOfMeasurement(TypeOfMeasurement type)
			throws ValidationException {

		// Reported with an IllegalArgumentException as cause, as in the isCapacityObjectNull
		// overloads; this method then looks up the type by oid without a transient check.
		if (type == null) {
			log.validationError("capacity.isNull", new IllegalArgumentException(),
					new Object[] { TypeOfMeasurement.class.getName() });
			return;
		}
		Finder f = null;
		Class classOfEntity = type.getClass();
		Class<? extends Persistent> classTypeOfMeasurement = (Class<? extends Persistent>) typeRegistry
				.interfaceFor(classOfEntity);
		String oid = type.getOid();
		try {
			f = PersistenceHelper.makeFinder();

			TypeOfMeasurement t = (TypeOfMeasurement) f.get(
					classTypeOfMeasurement, oid);
			if (t == null) {
				log.validationError("capacity.doesNotExistOid", new Object[] {
						"TypeOfMeasurement", oid });
			}
		} finally {
			if (f != null)
				f.close();
		}

	}

	protected void validateCapacityProvider(CapacityProvider provider)
			throws ValidationException {
		if (isCapacityObjectNull(provider)) {
			return;
		}
		// only persisted providers are looked up
		Class classOfEntity = provider.getClass();
		// Same pattern as the consumer check: resolve the interface, then look up by oid only when
		// the provider is already persisted.
		classCapacityProvider = (Class<? extends Persistent>) typeRegistry
				.interfaceFor(classOfEntity);
		if (!isTransient(provider)
				&& !isNew(provider)) {
			Finder f = null;
			String oid = provider.getOid();
			try {
				f = PersistenceHelper.makeFinder();

				CapacityProvider cp = (CapacityProvider) f.get(
						classCapacityProvider, oid);
				if (cp == null) {
					log.validationError("capacity.doesNotExistWithOid",
							new Object[] { "CapacityProvider", oid });
				}
			} finally {
				if (f != null)
					f.close();
			}
		}
	}

	/**
	 * These overloads differ only in the class name in the message; each reports a null argument
	 * and returns true, so callers return early.
	 */
	protected boolean isCapacityObjectNull(CapacityProvided object)
			throws ValidationException {
		if (object == null) {
			log.validationError("capacity.isNull", new IllegalArgumentException(),
					new Object[] { CapacityProvided.class.getName() });
			return true;
		} else
			return false;
	}

	protected boolean isCapacityObjectNull(CapacityRequired object)
			throws ValidationException {
		if (object == null) {
			log.validationError("capacity.isNull", new IllegalArgumentException(),
					new Object[] { CapacityRequired.class.getName() });
			return true;
		} else
			return false;
	}

	protected boolean isCapacityObjectNull(CapacityProvider object)
			throws ValidationException {
		if (object == null) {
			log.validationError("capacity.isNull", new IllegalArgumentException(),
					new Object[] { CapacityProvider.class.getName() });
			return true;
		} else
			return false;
	}

	protected boolean isCapacityObjectNull(CapacityConsumer object)
			throws ValidationException {
		if (object == null) {
			log.validationError("capacity.isNull", new IllegalArgumentException(),
					new Object[] { CapacityConsumer.class.getName() });
			return true;
		} else
			return false;
	}

	protected boolean isCapacityObjectNull(CapacityConsumptionController object)
			throws ValidationException {
		if (object == null) {
			log.validationError("capacity.isNull", new IllegalArgumentException(),
					new Object[] { CapacityConsumptionController.class.getName() });
			return true;
		} else
			return false;
	}

	protected boolean isCapacityObjectNull(CapacityUnit object)
			throws ValidationException {
		if (object == null) {
			log.validationError("capacity.isNull", new IllegalArgumentException(),
					new Object[] { CapacityUnit.class.getName() });
			return true;
		} else
			return false;
	}

	protected boolean isCapacityObjectNull(CapacityType object)
			throws ValidationException {
		if (object == null) {
			log.validationError("capacity.isNull", new IllegalArgumentException(),
					new Object[] { CapacityType.class.getName() });
			return true;
		} else
			return false;
	}

	/**
	 * klass only names the expected element type in the message; an empty collection does not
	 * count as null.
	 */
	protected boolean isCapacityObjectNull(Collection collection, Class klass)
			throws ValidationException {
		if (collection == null) {
			log.validationError("capacity.listIsNull",
					new IllegalArgumentException(), new Object[] { klass.getName() });
			return true;
		} else
			return false;
	}

	protected void validateCapacityRequired(CapacityRequired required)
			throws ValidationException {
		if (isCapacityObjectNull(required)) {
			return;
		}
		// only persisted objects are looked up
		Class classOfEntity = required.getClass();
		classCapacityRequired = (Class<? extends Persistent>) typeRegistry
				.interfaceFor(classOfEntity);
		if (!isTransient(required)
				&& !isNew(required)) {
			Finder f = null;
			String oid = required.getOid();
			try {
				f = PersistenceHelper.makeFinder();

				CapacityRequired cp = (CapacityRequired) f.get(
						classCapacityRequired, oid);
				if (cp == null) {
					log.validationError("capacity.doesNotExistWithOid",
							new Object[] { "CapacityRequired", oid });
				}
			} finally {
				if (f != null)
					f.close();
			}
		}
	}

	protected void validateCapacityConsumptionController(
			CapacityConsumptionController controller) throws ValidationException {
		if (isCapacityObjectNull(controller)) {
			return;
		}
		// only persisted controllers are looked up
		Class classOfEntity = controller.getClass();
		classCapacityConsumptionController = (Class<? extends Persistent>) typeRegistry
				.interfaceFor(classOfEntity);
		if (!isTransient(controller)
				&& !isNew(controller)) {
			String oid = controller.getOid();
			Finder f = null;
			try {
				f = PersistenceHelper.makeFinder();

				CapacityConsumptionController cp = (CapacityConsumptionController) f
						.get(classCapacityConsumptionController, oid);
				if (cp == null) {
					log.validationError(
							"capacity.doesNotExistWithOid",
							new Object[] { CapacityConsumptionController.class
									.getName(), oid });
				}
			} finally {
				if (f != null)
					f.close();
			}
		}
	}

	protected void validateCapacityUnit(CapacityUnit unit)
			throws ValidationException {
		if (isCapacityObjectNull(unit)) {
			return;
		}
		// The null case has already been reported, so the optional variant does the remaining
		// lookup.
		validateCapacityUnitOptional(unit);

	}

	/**
	 * Unlike validateCapacityUnit, a null unit is accepted here without any report.
	 */
	protected void validateCapacityUnitOptional(CapacityUnit unit)
			throws ValidationException {
		if (unit == null) {
			return;
		}

		// only persisted units are looked up
		Class classOfEntity = unit.getClass();
		classCapacityUnit = (Class<? extends Persistent>) typeRegistry
				.interfaceFor(classOfEntity);
		if (!isTransient(unit)
				&& !isNew(unit)) {
			Finder f = null;
			String oid = unit.getOid();
			try {
				f = PersistenceHelper.makeFinder();
				CapacityUnit cu = (CapacityUnit) f.get(classCapacityUnit, oid);
				if (cu == null) {
					log.validationError("capacity.doesNotExistWithOid",
							new Object[] { "CapacityUnit", oid });
				}
			} finally {
				if (f != null)
					f.close();
			}
		}
	}

	protected void validateCapacityUnits(Collection<CapacityUnit> units)
			throws ValidationException {
		if (units == null) {
			log.validationError("capacity.listIsNull",
					new IllegalArgumentException(), new Object[] { CapacityUnit.class
							.getName() });
			return;
		}
		if (units.size() == 0) {
			return;
		}
		Finder f = null;
		Class classOfEntity = null;
		// The first element's runtime class sets the lookup interface for the whole collection, so
		// all units are expected to share one interface.
		Iterator iterator = units.iterator();
		// the first unit determines the lookup interface
		if (iterator.hasNext()) {
			CapacityUnit unit = (CapacityUnit) iterator.next();
			classOfEntity = unit.getClass();
			classCapacityUnit = (Class<? extends Persistent>) typeRegistry
					.interfaceFor(classOfEntity);

		}
		try {
			f = PersistenceHelper.makeFinder();
			// Every unit is looked up by oid, including transient or new ones that the single-unit
			// check skips, and a single Finder is reused for the whole loop.
			for (CapacityUnit unit : units) {
				String oid = unit.getOid();
				CapacityUnit cu = (CapacityUnit) f.get(
						classCapacityUnit, oid);
				if (cu == null) {
					log.validationError("capacity.doesNotExistWithOid",
							new Object[] { "CapacityUnit", oid });
				}
			}
		} finally {
			if (f != null)
				f.close();
		}
	}

	/**
	 * Method will get the map for the specified input Class and return the
	 * corresponding value
	 *
	 * @param input
	 * @return CapacityData
	 */
	private CapacityData getCapacityData(Class input) {
		// The type registry's capacity map links a provider or consumer class to its CapacityData;
		// a class not in the map gives null.
		TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
		Map<Class, CapacityData> capacityMap = typeRegistry.getCapacityMap();
		return capacityMap.get(input);
	}

	/**
	 * Returns null for an unmapped class, so callers must check before creating an entity of the
	 * returned class.
	 */
	protected Class getCapacityProvidedClass(Class inputCapacityProvider) {
		CapacityData cData = getCapacityData(inputCapacityProvider);
		if (cData == null) {
			return null;
		} else {
			return cData.getProvidedClass();
		}
	}

	protected Class getCapacityRequiredClass(Class inputCapacityConsumer) {
		CapacityData cData = getCapacityData(inputCapacityConsumer);
		if (cData == null) {
			return null;
		} else {
			return cData.getRequiredClass();
		}
	}

	protected Class getCapacityConsumptionClass(Class inputCapacityProvider) {
		CapacityData cData = getCapacityData(inputCapacityProvider);
		if (cData == null) {
			return null;
		} else {
			return cData.getConsumptionClass();
		}
	}

        /**
         * These factory methods pass the concrete class, for example one from
         * getCapacityProvidedClass, to makeEntity and only narrow the generic type.
         */
        public <E extends CapacityProvided> E makeCapacityProvided(Class<E> capacityProvidedClass) {

           return makeEntity(capacityProvidedClass);

        }

        public <E extends CapacityRequired> E makeCapacityRequired(Class<E> capacityRequiredClass) {

           return makeEntity(capacityRequiredClass);

        }

        public <E extends CapacityConsumption> E makeCapacityConsumption(Class<E> capacityConsumptionClass) {

           return makeEntity(capacityConsumptionClass);

        }
}
