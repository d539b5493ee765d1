/*
 * Creates flow identifier entities from a template identifier and a numeric range, after checking
 * the template's specification, domain, characteristics, resource pool and range.
 * createFlowIdentifier validates first, which also turns the exclusion list into a set of numbers.
 * Only when the feedback provider holds no errors does it pass that set to
 * processCreateFlowIdentifiers. That method may create an "Untagged" identifier, then walks the
 * range, building each entity through createAndAddFlowIdentifierToLists and persisting in batches,
 * and after each flush associates that batch with the inventory group if one was given. The
 * manager field is set at the start of processing and read by every entity build, so builds depend
 * on that order.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierCharacteristic;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.group.impl.InventoryGroupManagerImpl;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierManager;
import oracle.communications.inventory.api.networkaddress.FlowIdentifierRange;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * 
 * Utility that will perform creation functionality on Flow Identifiers.
 *
 */
public class FlowIdentifierCreator extends FlowIdentifierBase {
	/**
	 * Factory for new entities and characteristics; it stays null until
	 * processCreateFlowIdentifiers assigns it, and createAndAddFlowIdentifierToLists dereferences
	 * it.
	 */
	private FlowIdentifierManager manager = null;

	/**
	 * Create Flow Identifiers
	 * @param flowIdentifier	- Data to create new Flow Identifiers.
	 * @return created Flow Identifiers.
	 * @throws ValidationException
	 */
	public List<FlowIdentifier> createFlowIdentifier(FlowIdentifier flowIdentifier, FlowIdentifierRange flowIdentifierRange, InventoryGroup group) throws ValidationException {
		Set<Integer> excludedNumbers = validateCreateFlowIdentifier(flowIdentifier, flowIdentifierRange, group);
		// Validation failures recorded through the feedback provider rather than thrown leave
		// nothing created, and the caller gets null instead of an empty list.
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}

		return processCreateFlowIdentifiers(flowIdentifier, flowIdentifierRange, group, excludedNumbers);
	}

	/**
	 * Create Flow Identifiers
	 * @param flowIdentifier		- Data to create new Flow Identifiers.
	 * @return created Flow Identifiers.
	 * @throws ValidationException
	 */
	private List<FlowIdentifier> processCreateFlowIdentifiers(FlowIdentifier flowIdentifier,
			FlowIdentifierRange flowIdentifierRange, InventoryGroup group, Set<Integer> excludedNumbers)
			throws ValidationException {
		// Must be assigned before any call to createAndAddFlowIdentifierToLists, which reads this
		// field.
		manager = PersistenceHelper.makeFlowIdentifierManager();
		ArrayList<FlowIdentifier> newIdentifiers = new ArrayList<FlowIdentifier>();
		FlowIdentifier fi = null;
		int lower = flowIdentifierRange.getRangeFrom();
		int upper = flowIdentifierRange.getRangeTo();
		String prefix = flowIdentifierRange.getPrefix();
		boolean unTagged = flowIdentifierRange.isIncludeUnTagged();
		Set<FlowIdentifierCharacteristic> passedInChars = flowIdentifier.getCharacteristics();
		// Holds only the identifiers created since the last flush, so each group association
		// covers one batch; newIdentifiers keeps every created identifier for the return value.
		List<FlowIdentifier> identifiersInTransaction = new ArrayList<FlowIdentifier>();
		// Counts range values handled since the last flush, including ones skipped because their
		// id already exists; requesting the untagged entry starts it at 1.
		int done = 0;
		if (unTagged) {
			// The untagged entry passes -1, so no numeric identifier is set and setId is told the
			// entry is untagged.
			String id = "Untagged";
			createAndAddFlowIdentifierToLists(flowIdentifier, id, -1, passedInChars, newIdentifiers,
					identifiersInTransaction);
			done++;
		}

		// A rangeFrom of -1 with untagged requested means only the untagged identifier is wanted,
		// so it is associated with the group here and returned without a flush.
		if ((lower == -1) && unTagged) {
			if (group != null) {
				InventoryGroupManagerImpl managerImpl = (InventoryGroupManagerImpl) PersistenceHelper
						.makeInventoryGroupManager();
				managerImpl.setPerformFlowIdPoolValidation(false);
				managerImpl.associatePersistentToInventoryGroup(
						group,
						identifiersInTransaction.toArray(new FlowIdentifier[identifiersInTransaction
						                                                                       .size()]));
			}
			return newIdentifiers;
		}
		// A rangeTo of 0 means a single value: rangeFrom 7 with rangeTo 0 creates only identifier
		// 7.
		if (upper == 0) {
			upper = lower;
		}

		for (int i = lower; i <= upper; i++) {
			if (!excludedNumbers.contains(i)) {
				String name = null;
				// A template name gives every created identifier that same name; otherwise the
				// name is prefix plus number, so prefix "VLAN" and i 12 give "VLAN12", and a null
				// prefix gives "12".
				if (flowIdentifier.getName() != null) {
					name = flowIdentifier.getName();
				} else {
					name = prefix != null ? prefix : "";
					name += Long.valueOf(i).toString();
				}
				createAndAddFlowIdentifierToLists(flowIdentifier, name, i, passedInChars,
						newIdentifiers, identifiersInTransaction);

				// Precedence groups the first two tests, so a flush happens when the counter has
				// reached 500 or when i is the upper bound. Example: range 1..1200, no untagged
				// entry, no exclusions: done is 500 at i 501, so 1..501 are flushed, then
				// 502..1002, then 1003..1200 when i equals 1200.
				if ((done != 0) && (done % 500 == 0) || i == upper) {
					flushTransaction();
					done = 0;
					if (group != null) {
						InventoryGroupManagerImpl managerImpl = (InventoryGroupManagerImpl) PersistenceHelper
								.makeInventoryGroupManager();
						// Pool validation is switched off on this manager instance before the
						// freshly flushed batch is associated with the group.
						managerImpl.setPerformFlowIdPoolValidation(false);
						managerImpl
						.associatePersistentToInventoryGroup(
								group,
								identifiersInTransaction
								.toArray(new FlowIdentifier[identifiersInTransaction
								                            .size()]));
					}
					// A new list so the next association covers only the next batch.
					identifiersInTransaction = new ArrayList<FlowIdentifier>();
				} else {
					done++;
				}
			}
		}

		// The last batch is left over when the upper bound itself was excluded
		if (!identifiersInTransaction.isEmpty()) {
			flushTransaction();
			if (group != null) {
				InventoryGroupManagerImpl managerImpl = (InventoryGroupManagerImpl) PersistenceHelper
						.makeInventoryGroupManager();
				managerImpl.setPerformFlowIdPoolValidation(false);
				managerImpl.associatePersistentToInventoryGroup(group,
						identifiersInTransaction
						.toArray(new FlowIdentifier[identifiersInTransaction.size()]));
			}
		}
		return newIdentifiers;
	}

	/**
	 * Builds one entity with the template's description, domain and specification, persists it
	 * through createEntity and appends the persisted result to both lists. If the derived id
	 * already exists, a warning is logged and nothing is added, while the caller's counter still
	 * advances.
	 */
	private void createAndAddFlowIdentifierToLists(FlowIdentifier flowIdentifier, String name, int identifier,
			Set<FlowIdentifierCharacteristic> passedInChars, ArrayList<FlowIdentifier> newIdentifiers,
			List<FlowIdentifier> identifiersInTransaction) throws ValidationException {
		FlowIdentifier fi = manager.makeFlowIdentifier();
		fi.setName(name);
		fi.setDescription(flowIdentifier.getDescription());
		fi.setDomain(flowIdentifier.getDomain());
		// -1 marks the untagged entry, which keeps no numeric identifier.
		if (identifier != -1) {
			fi.setIdentifier(identifier);
		}

		fi.setSpecification(flowIdentifier.getSpecification());

		// The id is derived only after identifier and specification are set, and the existence
		// check below reads it.
		setId(fi, identifier == -1);

		// Check to see if the ID has already been used, so we do not
		// create it again
		if (doesIdAlreadyExist(fi.getId())) {
			log.warn("flowIdentifier.alreadyExists",
					new Object[] { fi.getId(), fi.getSpecification().getName() });
			return;
		}

		// Each template characteristic is copied into a fresh instance made by the manager, so
		// created entities get their own characteristic objects.
		if ((passedInChars != null) && (passedInChars.size() > 0)) {
			HashSet<FlowIdentifierCharacteristic> newChars = new HashSet<FlowIdentifierCharacteristic>();
			for (FlowIdentifierCharacteristic fiChar : passedInChars) {
				FlowIdentifierCharacteristic newChar = manager.makeFlowIdentifierCharacteristic();
				newChar.setCharacteristicSpecification(fiChar.getCharacteristicSpecification());
				newChar.setName(fiChar.getName());
				newChar.setLabel(fiChar.getLabel());
				// Entity-reference characteristics store the referenced entity's OID as their
				// value instead of the plain value.
				if (fiChar.getCharacteristicSpecification().getIsEntityReference()) {
					newChar.setValue(fiChar.getReferencedEntityOID());
				} else {
					newChar.setValue(fiChar.getValue());
				}
				newChars.add(newChar);
			}
			fi.setCharacteristics(newChars);
		}

		// The entity returned by createEntity, not the unsaved one, is what goes into both lists.
		fi = createEntity(fi);
		newIdentifiers.add(fi);
		identifiersInTransaction.add(fi);
	}

	/**
	 * Validate if the input metadata & parameters are valid to create the {@link FlowIdentifier}.
	 * @param flowIdentifier
	 * @throws ValidationException
	 */
	private Set<Integer> validateCreateFlowIdentifier(FlowIdentifier flowIdentifier,
			FlowIdentifierRange flowIdentifierRange, InventoryGroup group) throws ValidationException {
		if (flowIdentifier == null) {
			log.validationException("flowIdentifier.createInputNull", new IllegalArgumentException(), new Object[] {});
		}
		/*
		 * Validate the existence of Specification.
		 */
		if (flowIdentifier.getSpecification() != null) {
			// Specification and domain are replaced with the results of connect before the checks
			// below read them.
			flowIdentifier.setSpecification(connect(flowIdentifier.getSpecification()));
		}
		if (flowIdentifier.getDomain() != null) {
			flowIdentifier.setDomain(connect(flowIdentifier.getDomain()));
		}
		// validate the FlowIdentifierEntity.
		validateSpecification(flowIdentifier);

		try {
			// Any exception from characteristic validation is printed and not propagated, so the
			// remaining checks still run.
			getCharacteristicManager().validate((CharacteristicExtensible) flowIdentifier);
		} catch (Exception e) {
			e.printStackTrace();
		}

		validateDomain(flowIdentifier);

		validateResourcePool(flowIdentifier, group);
		// The range check runs last, and its exclusion set becomes this method's result.
		return validateRange(flowIdentifier, flowIdentifierRange);
	}

	/**
	 * Returns the range values to skip; the set stays empty when rangeFrom is -1, when rangeTo is
	 * 0 or when the exclusion list is blank.
	 */
	private Set<Integer> validateRange(FlowIdentifier flowIdentifier, FlowIdentifierRange range)
			throws ValidationException {
		Set<Integer> excludedNumbers = new HashSet<Integer>();
		// make sure rangeTo is not less than the rangeFrom
		long lower = range.getRangeFrom();
		long upper = range.getRangeTo();
		String excludedList = range.getExcludedList();
		// Asking for an untagged identifier needs a specification flagged as untagged.
		if (!flowIdentifier.getSpecification().getIsUntagged() && range.isIncludeUnTagged()) {
			log.validationException("flowIdentifier.SpecNotUnTagged", new ValidationException(),
					new Object[] { flowIdentifier.getSpecification().getName() });
		}

		// -1 means no numeric range, so all bound and exclusion checks are skipped.
		if (lower == -1) {
			return excludedNumbers;
		}

		if (lower < flowIdentifier.getSpecification().getMinIdentifierValue()) {
			log.validationException(
					"flowIdentifier.lowerIsLessThanSpecMin",
					new ValidationException(),
					new Object[] { lower, flowIdentifier.getSpecification().getName(),
							flowIdentifier.getSpecification().getMinIdentifierValue() });
		}

		// A single value (rangeTo 0) is checked against the maximum and skips the ordering and
		// exclusion checks.
		if (upper == 0) {
			if (flowIdentifier.getSpecification().getMaxIdentifierValue() > 0
					&& lower > flowIdentifier.getSpecification().getMaxIdentifierValue()) {
				log.validationException(
						"flowIdentifier.upperIsGreaterThanSpecMax",
						new ValidationException(),
						new Object[] { lower, flowIdentifier.getSpecification().getName(),
								flowIdentifier.getSpecification().getMaxIdentifierValue() });
			}
			return excludedNumbers;
		}

		if (lower > upper) {
			log.validationException("flowIdentifier.lowerIsGreaterThanUpper", new ValidationException(),
					new Object[] { lower, upper });
		}

		// A specification maximum of zero or less is not enforced.
		if (flowIdentifier.getSpecification().getMaxIdentifierValue() > 0
				&& upper > flowIdentifier.getSpecification().getMaxIdentifierValue()) {
			log.validationException(
					"flowIdentifier.upperIsGreaterThanSpecMax",
					new ValidationException(),
					new Object[] { upper, flowIdentifier.getSpecification().getName(),
							flowIdentifier.getSpecification().getMaxIdentifierValue() });
		}

		if (Utils.isBlank(excludedList)) {
			return excludedNumbers;
		}

		// The list is comma separated; each piece is a single number or a "bottom-top" span,
		// trimmed of surrounding whitespace.
		String[] pieces = excludedList.split(",");
		try {
			for (int i = 0; i < pieces.length; i++) {
				String piece = pieces[i];
				String[] subPieces = piece.split("-");
				if (subPieces.length == 1) {
					subPieces[0] = subPieces[0].trim();

					// Add just this one to the exclude list
					int numberToExclude = Integer.valueOf(subPieces[0]);

					// Single numbers are added as given, even when they fall outside the requested
					// range.
					excludedNumbers.add(numberToExclude);
				} else {
					subPieces[0] = subPieces[0].trim();
					subPieces[1] = subPieces[1].trim();

					// We need add all the numbers in the range that fall within
					// the requested range to the list of excludes
					int bottom = Integer.parseInt(subPieces[0]);
					int top = Integer.parseInt(subPieces[1]);

					if (top < bottom) {
						log.validationException("flowIdentifier.exludedListInCorrectFormat", new ValidationException(),
								new Object[] { excludedList });
					}

					// Spans are clipped to the requested range: with range 10..20, "15-30" adds
					// only 15 through 20.
					long from = Math.max((long) bottom, lower);
					long to = Math.min((long) top, upper);
					for (long j = from; j <= to; j++) {
						excludedNumbers.add((int) j);
					}
				}
			}
		} catch (NumberFormatException nfe) {
			// A piece that is not an integer, such as "a" or "3-x", ends parsing and reports the
			// list as badly formatted.
			log.validationException("flowIdentifier.exludedListInCorrectFormat", new ValidationException(),
					new Object[] { excludedList });
		}

		// Make sure the number of flow identifiers being created does not
		// exceed the limit of 10000
		if (upper - lower - excludedNumbers.size() + 1 > 10000L) {
			// Reached only when an exclusion list was given. Example: range 1..10500 with 100
			// excluded counts 10400 and is reported, while 600 excluded counts 9900 and passes.
			log.validationException("flowIdentifier.ExceededLimit", new IllegalArgumentException(),
					new Object[] { (upper - lower - excludedNumbers.size() + 1) });
		}

		return excludedNumbers;
	}

	/**
	 * Checks the validity of {@link FlowIdentifier}
	 * @param res
	 */
	private void validateSpecification(Resource res) throws ValidationException {
		if (res.getSpecification() == null) {
			log.validationException("flowIdentifier.specificationRequired", new ValidationException(), new Object[] {});
		}

		// A blank specification name is recorded as a validation error and the active-state check
		// below is skipped.
		if (Utils.isEmpty(res.getSpecification().getName())) {
			log.validationError("specification.nameRequired", new ValidationException(), new Object[] {});
			return;// don't continue
		}

		isSpecificationActive(res.getSpecification());
	}
}
