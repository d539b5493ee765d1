/*
 * Maintains parent/child links between custom network addresses and updates addresses in bulk.
 * Adding and removing children both connect the inputs and validate every child against the
 * parent. Relationship entities change only when the feedback provider holds no errors: adding
 * creates one relationship per child with the parent on its "from" side, and removing deletes the
 * child's "from" relationships. Updating attaches the addresses and compares each with its stored
 * copy. It then runs the federation update and pushes each address's validFor down its subtree
 * before saving. Every public entry point runs the request policy check in a finally block, so it
 * happens even on early return or exception.
 */
package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;

import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.entity.CustNetAddrSpecification;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.CustomNetworkAddressCustomNetworkAddressRel;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class CustomNetworkAddressUpdater extends CustomMaintainer {
	
	/**
	 * Adds each child under the parent and returns the connected parent. It returns null when the
	 * parent does not exist or when any child fails validation. Failures are collected through the
	 * log and detected with hasErrors.
	 */
	public CustomNetworkAddress addCustomNetworkAddressToCustomNetworkAddress(
			CustomNetworkAddress parentCustNetAddr,
			Collection<CustomNetworkAddress> childCustNetAddrs)
			throws ValidationException {

		try {
			if (parentCustNetAddr != null
					&& !Utils.isEmpty(childCustNetAddrs)) {
				// Connecting is skipped when the parent is null or the child list is empty, so the
				// existence check below receives the argument unchanged.
				parentCustNetAddr = connect(parentCustNetAddr);
				childCustNetAddrs = connect(childCustNetAddrs);
			}

			if (!validateCustomNetworkAddressExists(parentCustNetAddr)) {
				return null;
			}

			// All children are validated before any link is created, so a single invalid child
			// leaves the hierarchy untouched.
			for (CustomNetworkAddress custNetAddr : childCustNetAddrs) {
				validateAddCustomNetworkAddressToCustomNetworkAddress(
						parentCustNetAddr, custNetAddr);
			}

			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}

			processAddCustomNetworkAddressToCustomNetworkAddress(parentCustNetAddr, childCustNetAddrs);

			return parentCustNetAddr;

		} finally {
			// perform Policy checking
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Child must exist. Parent and Child must be different objects. Child
	 * must have no parent. An installed Child cannot be added to a Parent at
	 * End of Life. An activated Child needs an activated Parent. The Child
	 * must not already be an ancestor of the Parent.
	 */
	private void validateAddCustomNetworkAddressToCustomNetworkAddress(
			CustomNetworkAddress parentCustNetAddr,
			CustomNetworkAddress childCustNetAddr) throws ValidationException {

		if (!validateCustomNetworkAddressExists(childCustNetAddr)) {
			return;
		}

		// Compared by id, so two instances of the same stored address are still caught. This is
		// also the only guard against self-parenting, because the ancestor list built below never
		// contains the parent itself.
		if (parentCustNetAddr.getId().equals(childCustNetAddr.getId())) {
			try {
				log.validationError(
						"custom.cannotHoldItself",
						new Object[] { "Custom Network Address", 
								parentCustNetAddr.getId() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			return;
		}

		// Check that the child network address has no parent
		if (!Utils.isEmpty(childCustNetAddr.getFromCustomNetworkAddresses())) {
			try {
				log.validationError(
						"custom.parentExists",
						new Object[] { "Custom Network Address", 
								childCustNetAddr.getId() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			return;
		}
		
		// An installed child cannot be placed under a parent at End of Life
		if (childCustNetAddr.getAdminState() == InventoryState.INSTALLED
				&& parentCustNetAddr.getAdminState() == InventoryState.END_OF_LIFE) {
			try {
				log.validationError(
						"custom.inactiveParent",
						new Object[] { "Custom Network Address", 
								parentCustNetAddr.getDisplayInfo() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			return;
		}

		// An activated child requires an activated parent.
		if(!super.isActivated(parentCustNetAddr) && super.isActivated(childCustNetAddr)){
			// This check does not return, so the circularity test below still runs for the same
			// child.
			log.validationError("custom.inactiveParent", new Object[]{childCustNetAddr.getDisplayInfo(), parentCustNetAddr.getDisplayInfo()});
		}

		// Get upHierarchy - make sure the child isn't already part of the
		// parent's hierarchy - the relationship has to be unidirectional.
		Collection<CustomNetworkAddress> result = new ArrayList<CustomNetworkAddress>();
		// Example: parent P under G under root R yields [G, R]. If the child is G or R, linking it
		// under P would close a loop.
		result = fetchCustomNetworkAddressUp(parentCustNetAddr, result);
		if (result.contains(childCustNetAddr)) {
			try {
				log.validationError(
						"custom.childParentCircularRelation",
						new Object[] { "Custom Network Address", 
								childCustNetAddr.getId(),
								parentCustNetAddr.getId() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			return;
		}
	}

	/**
	 * Collect the ancestor network addresses, used to check for circular
	 * relationships
	 * 
	 * @param parentCustNetAddr
	 * @param result
	 */
	private Collection<CustomNetworkAddress> fetchCustomNetworkAddressUp(
			CustomNetworkAddress parentCustNetAddr,
			Collection<CustomNetworkAddress> result) {

		// Walks upward one level per call and stops at an address with no parent. At each level it
		// follows only the first "from" relationship, since an address holds at most one parent.
		// The same collection is filled and returned, which is why the recursive call's return
		// value can be ignored.
		Collection<CustomNetworkAddressCustomNetworkAddressRel> cacaRel = parentCustNetAddr
				.getFromCustomNetworkAddresses();
		if (Utils.isEmpty(cacaRel)) {
			return result;
		} else {
			CustomNetworkAddress device = parentCustNetAddr
					.getFromCustomNetworkAddresses().iterator().next()
					.getFromCustomNetworkAddress();
			result.add(device);
			fetchCustomNetworkAddressUp(device, result);
		}
		return result;
	}

	private void processAddCustomNetworkAddressToCustomNetworkAddress(
			CustomNetworkAddress parentCustNetAddr,
			Collection<CustomNetworkAddress> childCustNetAddrs)
			throws ValidationException {

		for (CustomNetworkAddress custNetAddr : childCustNetAddrs) {

			// The relationship's "from" end is the parent and its "to" end is the child. This is
			// the direction that the single-parent check and the ancestor walk read through
			// getFromCustomNetworkAddresses.
			CustomNetworkAddressCustomNetworkAddressRel cnacnaRel = makeEntity(CustomNetworkAddressCustomNetworkAddressRel.class);
			cnacnaRel.setToCustomNetworkAddress(custNetAddr);
			cnacnaRel.setFromCustomNetworkAddress(parentCustNetAddr);
			cnacnaRel = createEntity(cnacnaRel);
		}
	}

	/**
	 * Remove Children from the Parent network address.
	 * 
	 * @param parentCustNetAddr
	 *            - the parent network address
	 * @param childCustNetAddrs
	 *            - the child network addresses
	 * @return the parent.
	 */
	public CustomNetworkAddress removeCustomNetworkAddressFromCustomNetworkAddress(
			CustomNetworkAddress parentCustNetAddr,
			Collection<CustomNetworkAddress> childCustNetAddrs) {

		// Returns the connected parent, or null when the parent does not exist or when any child
		// is not linked to it. Nothing is deleted unless every child passes.
		try {
			if (parentCustNetAddr != null
					&& !Utils.isEmpty(childCustNetAddrs)) {
				parentCustNetAddr = connect(parentCustNetAddr);
				childCustNetAddrs = connect(childCustNetAddrs);
			}

			if (!validateCustomNetworkAddressExists(parentCustNetAddr)) {
				return null;
			}

			for (CustomNetworkAddress childCustNetAddr : childCustNetAddrs) {
				validateRemoveCustomNetworkAddressFromCustomNetworkAddress(
						parentCustNetAddr, childCustNetAddr);
			}

			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}

			for (CustomNetworkAddress childCustNetAddr : childCustNetAddrs) {
				// Removes all of the child's "from" relationships. Validation has confirmed that
				// the first of them points at this parent, and the add rules allow only one.
				deleteEntity(childCustNetAddr.getFromCustomNetworkAddresses());
			}

			return parentCustNetAddr;
		} finally {
			// perform Policy checking
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Child must exist. The parent and the child must be
	 * connected by a relationship.
	 */
	private void validateRemoveCustomNetworkAddressFromCustomNetworkAddress(
			CustomNetworkAddress parentCustNetAddr,
			CustomNetworkAddress childCustNetAddr) {

		if (!validateCustomNetworkAddressExists(childCustNetAddr)) {
			return;
		}

		// Replaces the child's relationship set with attached instances, so the iterator below and
		// the later deleteEntity work on persistence-managed relationships.
		childCustNetAddr.setFromCustomNetworkAddresses(new HashSet<CustomNetworkAddressCustomNetworkAddressRel>(
				attach(childCustNetAddr.getFromCustomNetworkAddresses())));

		if (Utils.isEmpty(childCustNetAddr.getFromCustomNetworkAddresses())) {
			try {
				log.validationError(
						"custom.notParented",
						new Object[] { "Custom Network Address", 
								childCustNetAddr.getId(),
								parentCustNetAddr.getId() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			return;
		}

		CustomNetworkAddressCustomNetworkAddressRel rel = childCustNetAddr
				.getFromCustomNetworkAddresses().iterator().next();

		// Only the first relationship is compared, relying on the single-parent rule enforced when
		// children are added.
		if (!rel.getFromCustomNetworkAddress().equals(parentCustNetAddr)) {
			try {
				log.validationError(
						"custom.notParented",
						new Object[] { "Custom Network Address",
								childCustNetAddr.getId(),
								parentCustNetAddr.getId() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
		}
	}
	
	/**
	 * update a collection of custom network addresses.
	 */
	public Collection<CustomNetworkAddress> updateCustomNetworkAddress(
			Collection<CustomNetworkAddress> custNetAddrs)
			throws ValidationException {

		// Returns the attached collection, or null if validation or the federation update logged
		// errors. The order matters: stored values are compared before federation data is written
		// and before validFor is cascaded to children.
		try {
			if (!Utils.isEmpty(custNetAddrs)) {
				custNetAddrs = attach(custNetAddrs);
			}

			validateUpdateCustomNetworkAddress(custNetAddrs);

			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}

			FederationManager fm = PersistenceHelper
					.makeFederationManager();
			fm.updateFederationData(custNetAddrs);

			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}

			for (CustomNetworkAddress custNetAddr : custNetAddrs) {
				processUpdateCustomNetworkAddress(custNetAddr);
			}

			return custNetAddrs;
		} finally {
			// perform Policy checking
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Refreshes the addresses and runs only the federation pre-update checks. It returns the
	 * refreshed collection when no errors were logged, and null otherwise.
	 */
	public Collection<CustomNetworkAddress> validatePreUpdateCustomNetworkAddress(
			Collection<CustomNetworkAddress> custNetAddr)
			throws ValidationException {

		try {
			if (!Utils.isEmpty(custNetAddr)) {
				custNetAddr = refresh(custNetAddr);
			}

			FederationManager fm = PersistenceHelper
					.makeFederationManager();
			fm.validatePreUpdateFederationData(custNetAddr);

			if (!FeedbackProviderImpl.hasErrors()) {
				return custNetAddr;
			} else {
				return null;
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Validates that the custom network addresses can be updated.
	 * 
	 * @param custNetAddrs
	 * @throws ValidationException
	 */
	public void validateUpdateCustomNetworkAddress(
			Collection<CustomNetworkAddress> custNetAddrs)
			throws ValidationException {
		if (Utils.isEmpty(custNetAddrs)) {
			log.validationException("custom.listIsNull",
					new IllegalArgumentException(),
					new Object[] { CustomNetworkAddress.class.getName() });
		}

		// findNonManagedEntity returns the stored, unchanged property
		// values so they can be compared with the new ones.
		Finder f = PersistenceHelper.makeFinder();
		// The finder is closed in the finally block even when a check below returns early.
		CustomNetworkAddress oldCustNetAddr = null;
		try {
			for (CustomNetworkAddress newCustNetAddr : custNetAddrs) {

				if (newCustNetAddr == null) {
					log.validationException(
							"custom.isNull",
							new IllegalArgumentException(),
							new Object[] { CustomNetworkAddress.class
									.getName() });
				}

				// validate and setup object for comparison
				if (Utils.isEmpty(newCustNetAddr.getId())) {
					log.validationError("custom.idRequired",
							new Object[] { "Custom Network Address" });
					// Returns rather than continuing, so once one address fails a check that
					// returns, the later addresses in the list are not validated.
					return;
				}

				// get/find the object
				oldCustNetAddr = f
						.findNonManagedEntity(newCustNetAddr);

				if (oldCustNetAddr == null) {
					log.validationError("custom.notFoundById",
							new Object[] { "Custom Network Address",
									newCustNetAddr.getId() });
					return;
				}

				// This mismatch is logged but does not stop the loop, so the specification and
				// parent checks still run for this address.
				if (!oldCustNetAddr.getId().equals(newCustNetAddr.getId())) {
					log.validationError("custom.idImmutable", 
							new Object[] { oldCustNetAddr.getId(),
									"Custom Network Address" });
				}
				
				String oldSpecName = oldCustNetAddr.getSpecification() == null ? null
						: oldCustNetAddr.getSpecification().getName();
				String neuSpecName = newCustNetAddr.getSpecification() == null ? null
						: newCustNetAddr.getSpecification().getName();
				
				// Rejects a specification being added where there was none, or removed where there
				// was one. Either name in the message may therefore be null.
				if (oldCustNetAddr.getSpecification() == null
						&& newCustNetAddr.getSpecification() != null
						|| (oldCustNetAddr.getSpecification() != null
								&& newCustNetAddr
										.getSpecification() == null)) {
					log.validationError(
							"custom.specUpdateProhibited",
							new Object[] { oldSpecName,
									neuSpecName, newCustNetAddr.getDisplayInfo() });
					return;
				}

				// spec changed?
				if (oldCustNetAddr.getSpecification() != null
						&& newCustNetAddr.getSpecification() != null
						&& !oldCustNetAddr.getSpecification().equals(newCustNetAddr.getSpecification())) {
					log.validationError(
							"custom.specUpdateProhibited",
							new Object[] { oldSpecName,
									neuSpecName, newCustNetAddr.getDisplayInfo() });
					return;
				}
				
				if (newCustNetAddr.getSpecification() != null) {
					// validate/initialize characteristic values
					getCharacteristicManager().validate((CharacteristicExtensible) newCustNetAddr);
					// After characteristic validation, the specification is replaced with a
					// refreshed instance.
					newCustNetAddr
							.setSpecification(refresh(newCustNetAddr
									.getSpecification()));
				}

				// check that the from (isHeldBy) relationship cannot be updated..
				// validate only if populated.
				validateHeldBy(oldCustNetAddr, newCustNetAddr);
			}
		} finally {
			if (f != null) {
				f.close();
			}
		}
	}


	private void validateHeldBy(CustomNetworkAddress oldCustNetAddr,
			CustomNetworkAddress newCustNetAddr) {

		// Parent relations are compared only when the caller populated that field. An update that
		// leaves the field unset skips this whole check.
		if(!newCustNetAddr.isPopulated(CustomNetworkAddress._fromCustomNetworkAddresses.getFieldName())){
			return;
		}
		
		// check for an empty Collection first..
		if (Utils.isEmpty(oldCustNetAddr.getFromCustomNetworkAddresses())
				&& Utils.isEmpty(newCustNetAddr
						.getFromCustomNetworkAddresses())) {
			return;
		}

		// both populated, but with a different number of parents
		if (!Utils.isEmpty(oldCustNetAddr.getFromCustomNetworkAddresses())
				&& !Utils.isEmpty(newCustNetAddr
						.getFromCustomNetworkAddresses())
				&& oldCustNetAddr.getFromCustomNetworkAddresses().size() != newCustNetAddr
						.getFromCustomNetworkAddresses().size()) {
			try {
				log.validationError(
						"custom.parentChangeProhibited",
						new Object[] { "Custom Network Address",
								newCustNetAddr.getDisplayInfo() });
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			return;
		}

		// Each stored parent must reappear among the new parents, matched by oid. For example,
		// stored {A} and new {B} pass the size check but fail here. A stored parent with an empty
		// new list also fails here, because the inner loop finds nothing.
		for (CustomNetworkAddressCustomNetworkAddressRel oldRel : oldCustNetAddr
				.getFromCustomNetworkAddresses()) {

			boolean matches = false;

			for (CustomNetworkAddressCustomNetworkAddressRel newRel : newCustNetAddr
					.getFromCustomNetworkAddresses()) {

				if (oldRel.getFromCustomNetworkAddress().getOid()
						.equals(newRel.getFromCustomNetworkAddress().getOid())) {
					matches = true;
					break;
				}
			}
			if (!matches) {
				try {
					log.validationError(
							"custom.parentChangeProhibited",
							new Object[] {
									"Custom Network Address",
									newCustNetAddr.getDisplayInfo() });
				} catch (ValidationException e) {
					e.printStackTrace();
				}
				return;
			}
		}
	}
	
	/**
	 * Once validated, process the CustomNetworkAddress update.
	 */
	private void processUpdateCustomNetworkAddress(
			CustomNetworkAddress custNetAddr) {

		// 'validFor' is passed on to the children; call this method
		// recursively, update from bottom up and return
		for (CustomNetworkAddressCustomNetworkAddressRel rel : custNetAddr
				.getToCustomNetworkAddresses()) {

			// Depth-first: for A→B→C, B takes A's validFor, then C takes B's (by then A's). The
			// entities are saved in the order C, B, A.
			CustomNetworkAddress childCustNetAddr = rel.getToCustomNetworkAddress();
			
			childCustNetAddr.setValidFor(custNetAddr.getValidFor());

			// recurse..
			processUpdateCustomNetworkAddress(childCustNetAddr);
		}

		// Saved only after all of its descendants have been updated.
		updateEntity(custNetAddr, false);
	}

}
