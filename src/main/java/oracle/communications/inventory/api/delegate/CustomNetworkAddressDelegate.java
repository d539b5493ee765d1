/*
 * Maps XML-bean custom network address requests onto the custom network address manager. It covers
 * create, lookup, search, update, delete, reserve and unreserve, and links addresses to logical
 * devices, device accounts, other addresses and inventory groups. Lookups by example go from
 * getEntity to findEntity(CustomNetworkAddressType), which turns id, name, specification and
 * properties into manager search criteria. Criteria-driven operations go from
 * findEntity(SearchCriteriaType) to getSearchCriteria(SearchCriteriaType), and may lock and
 * reserve what they find. Failures are logged, and many methods check the shared user
 * environment's hasErrors() before writing. ValidationException is caught, and the list built so
 * far is usually returned instead of an exception.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.RowLockManager;
import oracle.communications.inventory.api.custom.CustomNetworkAddressManager;
import oracle.communications.inventory.api.custom.CustomNetworkAddressSearchCriteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CustNetAddrReservation;
import oracle.communications.inventory.api.entity.CustNetAddrSpecification;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.CustomNetworkAddressType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Business methods against CustomNetworkAddress entities.
 */
public class CustomNetworkAddressDelegate
		extends
		BaseEntityDelegate<CustomNetworkAddress, CustomNetworkAddressType>
		implements
		EntityDelegate<CustomNetworkAddress, CustomNetworkAddressType> {

	/**
	 * Shared by every method; failures are reported here with an empty message key and the method
	 * name or message text as argument, instead of being thrown to the caller.
	 */
	private static Log log = LogFactory
			.getLog(CustomNetworkAddressDelegate.class);

	@Override
	public CustomNetworkAddressType makeEntityType() {
		// Returns a fresh, empty bean; getEntity fills one with selected fields and uses it as a
		// query template for findEntity.
		return CustomNetworkAddressType.Factory.newInstance();
	}

	/**
	 * Each input bean is copied onto a new manager-made entity, and the whole batch is then
	 * persisted in a single manager call. On a ValidationException the list is returned as it
	 * stood, holding the entities populated so far that the create call did not replace.
	 */
	@Override
	public List<CustomNetworkAddress> createEntity(
			List<CustomNetworkAddressType> entities) {
		List<CustomNetworkAddress> results = new ArrayList<CustomNetworkAddress>(
				entities.size());
		CustomNetworkAddressManager customNetworkAddressManager = PersistenceHelper
				.makeCustomNetworkAddressManager();
		if (!Utils.isEmpty(entities))
		{
			try {
				for (CustomNetworkAddressType entityType : entities) {
					CustomNetworkAddress customNetworkAddress = customNetworkAddressManager
							.makeCustomNetworkAddress();
					EntityUtils.populate(customNetworkAddress, entityType);
					results.add(customNetworkAddress);
				}
				results = customNetworkAddressManager
						.createCustomNetworkAddress(results);
			} catch (ValidationException ve) {
				log.error("", ve,
						new Object[] { "createEntity" });
			}
		}
		return results;
	}

	/**
	 * Builds a reduced template with only id, name and specification, so properties on the input
	 * never reach the search. The query runs only when id or name is set. For example, an input
	 * carrying just a specification leaves stopQuery true and returns an empty list without
	 * querying.
	 */
	@Override
	public List<CustomNetworkAddress> getEntity(
			CustomNetworkAddressType entityType) {
		List<CustomNetworkAddress> list = new ArrayList<CustomNetworkAddress>();
		try {
			if (entityType != null && !entityType.isNil()) {
				// Starts true and is cleared only by id or name, which are the fields treated as
				// identifying an address.
				boolean stopQuery = true;
				CustomNetworkAddressType type = makeEntityType();
				if (entityType.isSetId()) {
					type.setId(entityType.getId());
					stopQuery = false;
				}

				if (entityType.isSetName()) {
					type.setName(entityType.getName());
					stopQuery = false;
				}

				// The specification narrows a query that id or name has already enabled, but on
				// its own it does not enable the query.
				if (entityType.isSetSpecification()) {
					type.setSpecification(entityType.getSpecification());
				}

				if (!stopQuery) {
					list = findEntity(type);
				}

			}
		} catch (Exception e) {
			log.error("", e,
					new Object[] { "getEntity" });
		}
		return list;
	}

	/**
	 * Concatenates the matches for each element in order. If two elements match the same address,
	 * that address appears twice. A null or empty input gives an empty list.
	 */
	@Override
	public List<CustomNetworkAddress> getEntity(
			List<CustomNetworkAddressType> entities) {
		List<CustomNetworkAddress> list = new ArrayList<CustomNetworkAddress>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (CustomNetworkAddressType entityType : entities) {
					list.addAll(getEntity(entityType));
				}
			}
		} catch (Exception e) {
			log.error("", e,
					new Object[] { "getEntity" });
		}
		return list;
	}

	/**
	 * Builds criteria through getSearchCriteria and searches only while the user environment has
	 * no errors. It then applies the requested lock handling to the results and, if a non-nil
	 * reservation is present and errors are still absent, reserves the found addresses as
	 * CustNetAddrReservation.
	 */
	@Override
	public List<CustomNetworkAddress> findEntity(SearchCriteriaType criteria) {
		List<CustomNetworkAddress> list = new ArrayList<CustomNetworkAddress>();
		CustomNetworkAddressManager mgr = PersistenceHelper
				.makeCustomNetworkAddressManager();
		CustomNetworkAddressSearchCriteria searchCriteria = mgr
				.makeCustomNetworkAddressSearchCriteria();
		try {
			// Replaces the criteria made above; getSearchCriteria creates its own from a new
			// manager, so the earlier instance is discarded.
			searchCriteria = getSearchCriteria(criteria);
			Collection<CustomNetworkAddress> results = new ArrayList<CustomNetworkAddress>();

			// When errors are already present, the search is skipped and results stays empty, so
			// the method returns an empty list.
			if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
				results = mgr.findCustomNetworkAddress(searchCriteria);
				// Evaluate to see if lock was requested.
				validateLockPolicy(criteria.getLock(), results);
				// Reservation comes after the lock step and is re-gated on hasErrors, so a failure
				// during locking prevents reserving.
				if ((criteria.getReservation() != null)
						&& !criteria.getReservation().isNil()
						&& !UserEnvironmentFactory.getUserEnvironment()
								.hasErrors()) {
					ResourceReservationType resType = criteria
							.getReservation();
					reserveResources(resType, CustNetAddrReservation.class,
							results);
				}
			}
			if (!Utils.isEmpty(results)) {
				list.addAll(results);
			}
		} catch (ValidationException ve) {
			log.error("", ve,
					new Object[] { "findEntity" });
		}
		return list;
	}

	/**
	 * Turns the example bean into search criteria and runs the query. Id and name are matched with
	 * EQUALS_IGNORE_CASE, the specification is resolved to an entity, and the property list
	 * becomes characteristic criteria. The logic matches
	 * getSearchCriteria(CustomNetworkAddressType), which builds the same criteria without running
	 * the query.
	 */
	@Override
	public List<CustomNetworkAddress> findEntity(
			CustomNetworkAddressType entityType) {
		List<CustomNetworkAddress> list = new ArrayList<CustomNetworkAddress>();
		try {
			if (entityType != null && !entityType.isNil()) {
				CustomNetworkAddressManager mgr = PersistenceHelper
						.makeCustomNetworkAddressManager();
				CustomNetworkAddressSearchCriteria criteria = mgr
						.makeCustomNetworkAddressSearchCriteria();
				if (entityType.getSpecification() != null
						&& !entityType.getSpecification().isNil()) {
					CustNetAddrSpecification spec = EntityUtils
							.getSpecification(CustNetAddrSpecification.class,
									entityType.getSpecification());
					// An unresolved specification is logged and left out, so the search then runs
					// without any specification restriction.
					if (spec == null) {
						log.error("", new Object[] { "Specification not found "
								+ entityType.getSpecification().getName() });
					} else {
						criteria.setCustomNetworkAddressSpecification(spec);
					}
				}

				// Only null is checked for the id; the name below is also checked for nil.
				if (entityType.getId() != null) {
					CriteriaItem item = criteria.makeCriteriaItem();
					item.setValue(entityType.getId());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					criteria.setId(item);
				}

				if (entityType.getName() != null && !entityType.isNilName()) {
					CriteriaItem item = criteria.makeCriteriaItem();
					item.setValue(entityType.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					criteria.setName(item);
				}
				setCharacteristicCriteria(criteria, entityType.getPropertyList());

				List<CustomNetworkAddress> results = new ArrayList<CustomNetworkAddress>();
				results = mgr.findCustomNetworkAddress(criteria);
				if (!Utils.isEmpty(results)) {
					list.addAll(results);
				}
			}
		} catch (ValidationException ve) {
			log.error("", ve,
					new Object[] { "findEntity" });
		}
		return list;
	}

	/**
	 * Targets are chosen by criteriaType, not by the bean's id. Each found address gets the bean's
	 * name and description when they are non-empty, plus its characteristics, and all of them are
	 * saved in one update call. Locks requested through the criteria are released afterwards,
	 * whether the update succeeds or fails.
	 */
	@Override
	public List<CustomNetworkAddress> updateEntity(
			CustomNetworkAddressType entity, SearchCriteriaType criteriaType) {
		List<CustomNetworkAddress> returnValue = new ArrayList<CustomNetworkAddress>();
		Collection<CustomNetworkAddress> results = new ArrayList<CustomNetworkAddress>();
		CustomNetworkAddressManager cnaManager = PersistenceHelper
				.makeCustomNetworkAddressManager();
		// A null or nil bean returns an empty list before any search, so no locks are taken and
		// none need releasing.
		if (entity == null || (entity != null && entity.isNil())) {
			return returnValue;
		}
		try {
			// Forbidden fields are only logged. This method does not branch on the outcome, but
			// findEntity skips its search when the user environment already has errors.
			validateForUpdate(entity);
			List<CustomNetworkAddress> cnaList = findEntity(criteriaType);
			for (CustomNetworkAddress cna : cnaList) {
				// An empty or missing name or description leaves the stored value unchanged; for
				// example, a bean with only a description renames nothing.
				if(!Utils.isEmpty(entity.getName())){
					cna.setName(entity.getName());
				}
				if (!Utils.isEmpty(entity.getDescription())) {
					cna.setDescription(entity.getDescription());
				}
				EntityUtils.setCharacteristic((CharacteristicExtensible) cna, entity.getPropertyList());
				results.add(cna);
			}
			results = cnaManager.updateCustomNetworkAddress(results);
			returnValue.addAll(results);

		} catch (Exception ve) {
			log.error("", ve,
					new Object[] { "updateEntity" });
		} finally {
			// Runs on every path after the null check. results holds either the entities collected
			// for update or those the manager returned, and those are the ones whose locks are
			// released.
			releaseLocks(criteriaType.getLock(), results);
		}
		return returnValue;
	}

	/**
	 * Each bean is resolved through getEntity, so every bean needs an id or name to match
	 * anything. All matches are then deleted in one manager call, and only if no errors are
	 * present. The matched entities are returned even if the delete call throws.
	 */
	@Override
	public List<CustomNetworkAddress> deleteEntity(
			List<CustomNetworkAddressType> entities) {
		List<CustomNetworkAddress> list = new ArrayList<CustomNetworkAddress>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (CustomNetworkAddressType entityType : entities) {
					List<CustomNetworkAddress> results = getEntity(entityType);
					list.addAll(results);
				}
				// Logged only when the input was non-empty but nothing matched; an empty input
				// skips both the log and the delete silently.
				if (Utils.isEmpty(list)) {
					log.error("", new Object[] { "No Custom Network Addresses found to perform deletion." });
				}
			}
			if (!Utils.isEmpty(list)
					&& !UserEnvironmentFactory.getUserEnvironment()
							.hasErrors()) {
				CustomNetworkAddressManager mgr = PersistenceHelper
						.makeCustomNetworkAddressManager();
				mgr.deleteCustomNetworkAddress(list);
			}
		} catch (ValidationException ve) {
			log.error("", ve,
					new Object[] { "deleteEntity" });
		}

		return list;
	}

	/**
	 * Clears the lock request on the caller's criteria object before searching, so findEntity
	 * neither locks nor validates locks for the entities about to be deleted.
	 */
	@Override
	public List<CustomNetworkAddress> deleteEntity(SearchCriteriaType criteria) {
		criteria.setLock(null);
		List<CustomNetworkAddress> list = findEntity(criteria);
		try {
			if (Utils.isEmpty(list)){
				log.error("", new Object[] { "Unable to find entities to delete" });
			}
			if (!Utils.isEmpty(list)
					&& !UserEnvironmentFactory.getUserEnvironment()
							.hasErrors()) {
				CustomNetworkAddressManager mgr = PersistenceHelper
						.makeCustomNetworkAddressManager();
				mgr.deleteCustomNetworkAddress(list);
			}
		} catch (ValidationException ve) {
			log.error("", ve,
					new Object[] { "deleteEntity" });
		}
		return list;
	}

	/**
	 * Resolves beans through getEntity and reserves all matches as CustNetAddrReservation when a
	 * non-nil reservation is given and no errors are present.
	 */
	@Override
	public List<CustomNetworkAddress> reserveEntity(
			List<CustomNetworkAddressType> entities,
			ResourceReservationType reservation) {
		List<CustomNetworkAddress> list = new ArrayList<CustomNetworkAddress>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (CustomNetworkAddressType entityType : entities) {
					List<CustomNetworkAddress> results = getEntity(entityType);
					list.addAll(results);
				}
				if (Utils.isEmpty(list)) {
					log.error("", new Object[] { "No Custom Network Addresses found to perform Reservation." });
				}
			}

			if (!Utils.isEmpty(list)
					&& !UserEnvironmentFactory.getUserEnvironment()
							.hasErrors() && reservation != null
					&& !reservation.isNil()) {
				reserveResources(reservation, CustNetAddrReservation.class, list);
			}
		} catch (ValidationException ve) {
			// Unlike the other list-based operations, a ValidationException here discards the
			// matches and returns a new empty list.
			log.error("", ve,
					new Object[] { "reserveEntity" });
			return new ArrayList<CustomNetworkAddress>(1);
		}

		return list;
	}

	/**
	 * Searches with the lock request cleared, then locks the found rows itself through the row
	 * lock manager. The lock policy is sized to the result count; for example, three found
	 * addresses give numberOfResources 3. After that, the addresses are reserved.
	 */
	@Override
	public List<CustomNetworkAddress> reserveEntity(SearchCriteriaType criteria,
			ResourceReservationType reservation) {
		criteria.setLock(null);
		List<CustomNetworkAddress> list = findEntity(criteria);
		try {
			// An empty search is only logged; the reservation block below is skipped because it
			// also requires a non-empty list.
			if (Utils.isEmpty(list)) {
				log.error("", new Object[] { "Unable to find entities to reserve" });
			} else{
				RowLockManager rlMgr = PersistenceHelper
						.makeRowLockManager();
				LockPolicy lockPolicy = PersistenceHelper.makeLockPolicy();
				lockPolicy.setNumberOfResources(list.size());
				rlMgr.lock(list, lockPolicy);
			}
			if (!Utils.isEmpty(list)
					&& !UserEnvironmentFactory.getUserEnvironment()
							.hasErrors() && reservation != null
					&& !reservation.isNil()) {
				// Reservation failures are caught here, so the finally block runs before the outer
				// handler. releaseLocks receives the criteria's lock setting, which was cleared at
				// the top of the method.
				try {
					reserveResources(reservation, CustNetAddrReservation.class, list);
				} catch (ValidationException ve) {
					log.error("", ve,
							new Object[] { "reserveEntity" });
				} finally {
					releaseLocks(criteria.getLock(), list);
				}

			}
		} catch (ValidationException ve) {
			log.error("", ve,
					new Object[] { "reserveEntity" });
		}

		return list;
	}

	/**
	 * Mirrors the list-based reserveEntity but removes reservations. It returns the matched
	 * entities even when unreserving throws.
	 */
	@Override
	public List<CustomNetworkAddress> unreserveEntity(
			List<CustomNetworkAddressType> entities,
			ResourceReservationType reservation) {
		List<CustomNetworkAddress> list = new ArrayList<CustomNetworkAddress>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (CustomNetworkAddressType entityType : entities) {
					List<CustomNetworkAddress> results = getEntity(entityType);
					list.addAll(results);
				}
				if (Utils.isEmpty(list)) {
					log.error("", new Object[] { "No Custom Network Addresses found to delete reservation." });
				}
			}
			if (!Utils.isEmpty(list)
					&& !UserEnvironmentFactory.getUserEnvironment()
							.hasErrors() && reservation != null
					&& !reservation.isNil()) {
				unreserveResources(reservation, CustNetAddrReservation.class, list);
			}
		} catch (ValidationException ve) {
			log.error("", ve,
					new Object[] { "unreserveEntity" });
		}
		return list;
	}

	/**
	 * Clears the caller's lock request, searches, and removes the reservation from every match.
	 * Unlike reserveEntity, it takes no explicit row locks.
	 */
	@Override
	public List<CustomNetworkAddress> unreserveEntity(
			SearchCriteriaType criteria, ResourceReservationType reservation) {
		criteria.setLock(null);
		List<CustomNetworkAddress> list = findEntity(criteria);
		try {
			if (Utils.isEmpty(list)){
				log.error("", new Object[] { "Unable to find entities to unreserve" });
			}
			if (!Utils.isEmpty(list)
					&& !UserEnvironmentFactory.getUserEnvironment()
							.hasErrors() && reservation != null
					&& !reservation.isNil()) {
				unreserveResources(reservation, CustNetAddrReservation.class, list);
			}
		} catch (ValidationException ve) {
			log.error("", ve,
					new Object[] { "unreserveEntity" });
		}
		
		return list;
	}

	/**
	 * The resolved entities serve only as a precondition. updateReservations is given the
	 * reservation alone, so the matches do not choose what is updated.
	 */
	@Override
	public List<CustomNetworkAddress> updateReservation(
			List<CustomNetworkAddressType> entities,
			ResourceReservationType reservation) {
		List<CustomNetworkAddress> list = new ArrayList<CustomNetworkAddress>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (CustomNetworkAddressType entityType : entities) {
					List<CustomNetworkAddress> results = getEntity(entityType);
					list.addAll(results);
				}
				// The count check compares matches with inputs, not inputs with found addresses.
				// For example, two beans where one name matches two addresses and the other
				// matches none give 2 == 2, so nothing is logged.
				if (Utils.isEmpty(list) || list.size() != entities.size()) {
					log.error("", new Object[] { "Unable to find entities to update reservation" });
				}
			}

			if (!Utils.isEmpty(list)
					&& !UserEnvironmentFactory.getUserEnvironment()
							.hasErrors() && reservation != null
					&& !reservation.isNil()) {
				updateReservations(reservation);
			}
		} catch (ValidationException ve) {
			log.error("", ve,
					new Object[] { "updateReservation" });
		}
		return list;
	}

	/**
	 * Pairs sources and targets by index, creating a custom involvement between each address and
	 * the target at the same position. Targets must be logical devices, device accounts or custom
	 * network addresses. A size mismatch or an empty list logs and returns 0. count grows only
	 * when no error follows a pairing, and the loop returns early once errors appear.
	 */
	@Override
	public int pairAllEntities(List<CustomNetworkAddress> sources,
			List<Persistent> targets) {
		int count = 0;
		try {
			if (Utils.isEmpty(sources) || Utils.isEmpty(targets) || sources.size() != targets.size()) {
				log.error(
						"",
						new Object[] { "Do not have the same quantity for source and target entities to create pairs" });
				return count;
			}
			// For example, sources [a, b, c] with targets [device, group, account]: a pairs with
			// device (count 1), b's group target is logged as unsupported, and then the hasErrors
			// check decides whether c is reached.
			for (int i = 0; i < sources.size(); i++) {
				Persistent source = sources
						.get(i);
				Persistent target = targets.get(i);
				if (source instanceof CustomNetworkAddress) {
					CustomNetworkAddress tn = (CustomNetworkAddress) source;
					if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount || target instanceof CustomNetworkAddress) {
						EntityUtils.createCustomInvolvement(tn, target);
						if (!UserEnvironmentFactory.getUserEnvironment()
								.hasErrors()) {
							count = count + 1;
						}
					} else if (target != null) {
						log.error("", new Object[] { "Pairing not supported for target entity of type " + target.getClass().getSimpleName() });
					}
				} else if (source != null) {
					log.error("", new Object[] { "Pairing not supported for source entity of type "
							+ source.getClass().getSimpleName() });
				}
				if (UserEnvironmentFactory.getUserEnvironment()
						.hasErrors()) {
					return count;
				}
			}
		} catch (Exception e) {
			log.error("", e,
					new Object[] { "pairAllEntities" });
		}
		return count;

	}

	/**
	 * Unlike pairing, every source is combined with every target, so the list sizes need not
	 * match. Two sources and three supported targets can give a count of up to 6. Inventory groups
	 * get a group membership, while devices, accounts and addresses get a custom involvement.
	 */
	@Override
	public int associateEntities(List<CustomNetworkAddress> sources,
			List<Persistent> targets) {
		int count = 0;
		try {
			if (Utils.isEmpty(sources) || Utils.isEmpty(targets)) {
				return count;
			}
			for (int i = 0; i < sources.size(); i++) {
				Persistent source = sources
						.get(i);
				if (source instanceof CustomNetworkAddress) {
					CustomNetworkAddress tn = (CustomNetworkAddress) source;
					for (int j = 0; j < targets.size(); j++) {
						Persistent target = targets.get(j);
						if (target instanceof InventoryGroup) {
							InventoryGroup group = (InventoryGroup) target;
							// associateToInventoryGroup takes a list, so the single source is
							// wrapped in a one-element list for each group.
							List<GroupEnabled> list = new ArrayList<GroupEnabled>();
							list.add(tn);
							EntityUtils.associateToInventoryGroup(group,
									list);
							if (!UserEnvironmentFactory.getUserEnvironment()
									.hasErrors()) {
								count = count + 1;
							}
						} else if (target instanceof LogicalDevice || target instanceof LogicalDeviceAccount  || target instanceof CustomNetworkAddress) {
							EntityUtils.createCustomInvolvement(tn, target);
							if (!UserEnvironmentFactory.getUserEnvironment()
									.hasErrors()) {
								count = count + 1;
							}
						} else if (target != null) {
							log.error("", new Object[] { "Association not supported for target entity of type " + target.getClass().getSimpleName() });
						}
						if (UserEnvironmentFactory.getUserEnvironment()
								.hasErrors()) {
							// Leaves only the inner target loop; the outer loop still moves on to
							// the next source.
							break;
						}
					}

				} else if (source != null) {
					log.error("", new Object[] { "Association not supported for source entity of type " + source.getClass().getSimpleName() });
				}
			}
		} catch (Exception e) {
			log.error("", e,
					new Object[] { "associateEntities" });
		}

		return count;
	}

	/**
	 * Pairwise inverse of pairAllEntities: it deletes the custom involvement between each source
	 * and the target at the same index. A size mismatch returns 0 without logging. The early
	 * return on errors is checked only when the source is a custom network address.
	 */
	@Override
	public int unpairAllEntities(List<CustomNetworkAddress> sources,
			List<Persistent> targets) {
		int count = 0;
		try {
			if (Utils.isEmpty(sources) || Utils.isEmpty(targets) || sources.size() != targets.size()) {
				return count;
			}
			for (int i = 0; i < sources.size(); i++) {
				Persistent source = sources
						.get(i);
				Persistent target = targets.get(i);
				if (source instanceof CustomNetworkAddress) {
					CustomNetworkAddress tn = (CustomNetworkAddress) source;
					if (target instanceof LogicalDevice|| target instanceof LogicalDeviceAccount  || target instanceof CustomNetworkAddress) {
						EntityUtils.deleteCustomInvolvement(tn, target);
						if (!UserEnvironmentFactory.getUserEnvironment()
								.hasErrors()) {
							count = count + 1;
						}
					} else if (target != null) {
						log.error("", new Object[] { "Unpairing not supported for target entity of type " + target.getClass().getSimpleName() });
					}
					if (UserEnvironmentFactory.getUserEnvironment()
							.hasErrors()) {
						return count;
					}
				} else if (source != null) {
					log.error("", new Object[] { "Unpairing not supported for source entity of type " + source.getClass().getSimpleName() });
				}
			}
		} catch (Exception e) {
			log.error("", e,
					new Object[] { "unpairAllEntities" });
		}
		return count;
	}

	/**
	 * Cross-product inverse of associateEntities. It removes each source from every inventory
	 * group target and deletes the custom involvements with device, account and address targets.
	 * count is incremented for each removal that leaves no error.
	 */
	@Override
	public int disassociateEntities(List<CustomNetworkAddress> sources,
			List<Persistent> targets) {

		int count = 0;
		try {
			if (Utils.isEmpty(sources) || Utils.isEmpty(targets)) {
				return count;
			}
			for (int i = 0; i < sources.size(); i++) {
				Persistent source = sources
						.get(i);
				if (source instanceof CustomNetworkAddress) {
					CustomNetworkAddress tn = (CustomNetworkAddress) source;
					for (int j = 0; j < targets.size(); j++) {
						Persistent target = targets.get(j);
						if (target instanceof InventoryGroup) {
							InventoryGroup group = (InventoryGroup) target;
							List<GroupEnabled> list = new ArrayList<GroupEnabled>();
							list.add(tn);
							EntityUtils
									.disassociateFromInventoryGroup(group, list);
							if (!UserEnvironmentFactory.getUserEnvironment()
									.hasErrors()) {
								count = count + 1;
							}
						} else if (target instanceof LogicalDevice|| target instanceof LogicalDeviceAccount  || target instanceof CustomNetworkAddress) {
							EntityUtils.deleteCustomInvolvement(tn, target);
							if (!UserEnvironmentFactory.getUserEnvironment()
									.hasErrors()) {
								count = count + 1;
							}
						} else if (target != null) {
							log.error("", new Object[] { "Disassociation not supported for target entity of type " + target.getClass().getSimpleName() });
						}
						if (UserEnvironmentFactory.getUserEnvironment()
								.hasErrors()) {
							break;
						}
					}
				} else if (source != null) {
					log.error("", new Object[] { "Disassociation not supported for source entity of type " + source.getClass().getSimpleName() });
				}
			}
		} catch (Exception e) {
			log.error("", e,
					new Object[] { "disassociateEntities" });
		}

		return count;
	}

	/**
	 * Appends a new property entry on every call, so calling twice with the same name leaves two
	 * entries rather than replacing the first.
	 */
	@Override
	public void setProperty(CustomNetworkAddressType type, String name,
			String value) {
		PropertyType property = type.addNewProperty();
		property.setName(name);
		property.setValue(value);
	}

	/**
	 * Checks each immutable field separately, so a bean with an id and a state produces two log
	 * messages. Nothing is returned or thrown. A specification without a name passes the check.
	 */
	@Override
	protected void validateForUpdate(
			CustomNetworkAddressType customNetworkAddress) {

		if (customNetworkAddress.getId() != null) {
			log.error("", new Object[] { "Invalid request ID cannot be updated" });
		}

		if (customNetworkAddress.getSpecification() != null
				&& customNetworkAddress.getSpecification().getName() != null) {
			log.error("", new Object[] { "Invalid request Specification cannot be updated" });
		}

		if (customNetworkAddress.getStartDate() != null) {
			log.error("", new Object[] { "Invalid request Start Date cannot be updated" });
		}

		if (customNetworkAddress.getState() != null) {
			log.error("", new Object[] { "Invalid request state cannot be updated" });
		}

	}

	/**
	 * A null or nil input returns empty manager criteria with no restrictions. Otherwise it
	 * applies range, generic query criteria and lock policy first, then specification, admin
	 * state, assignment state and inventory group. Any value that cannot be resolved is logged and
	 * omitted rather than failing the build.
	 */
	@Override
	public CustomNetworkAddressSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {
		CustomNetworkAddressManager mgr = PersistenceHelper
				.makeCustomNetworkAddressManager();
		CustomNetworkAddressSearchCriteria searchCriteria = mgr
				.makeCustomNetworkAddressSearchCriteria();
		if(criteria == null || (criteria!=null && criteria.isNil())){
			return searchCriteria;
		}
		setQueryRange(criteria, searchCriteria);
		setQueryCriteria(criteria, searchCriteria);
		setLockPolicy(criteria.getLock(), searchCriteria);

		if (criteria.getSpecification() != null
				&& !criteria.getSpecification().isNil()) {
			CustNetAddrSpecification spec = EntityUtils.getSpecification(
					CustNetAddrSpecification.class,
					criteria.getSpecification());
			if (spec == null) {
				log.error("", new Object[] { "Specification not found " + criteria.getSpecification().getName()});
			} else {
				searchCriteria.setCustomNetworkAddressSpecification(spec);
			}
		}

		// Both checks are needed: isSet on its own would allow a null state through to the lookup.
		if (criteria.isSetAdminState() && criteria.getAdminState() != null) {
			InventoryState state = EntityUtils.getAdminState(criteria
					.getAdminState());
			if (state == null) {
				log.error("", new Object[] { "Invalid Admin State specified " + criteria.getAdminState() });
			} else {
				CriteriaItem item = searchCriteria.makeCriteriaItem();
				item.setValue(state.getValue());
				item.setOperator(CriteriaOperator.EQUALS);
				searchCriteria.setAdminState(state);
			}
		}
		if (criteria.isSetAssignmentState()
				&& criteria.getAssignmentState() != null) {
			AssignmentState state = EntityUtils.getAssignmentState(criteria
					.getAssignmentState());

			if (state == null) {
				log.error("", new Object[] { "Invalid Assignment State specified " + criteria.getAssignmentState()});
			} else {
				CriteriaItem item = searchCriteria.makeCriteriaItem();
				item.setValue(state.getValue());
				item.setOperator(CriteriaOperator.EQUALS);
				searchCriteria.setAssignmentState(state);
			}
		}

		// The resolved group is passed as a one-element list, since the search criteria takes a
		// list of groups.
		if (criteria.getInventoryGroup() != null
				&& !criteria.getInventoryGroup().isNil()) {
			InventoryGroup group = EntityUtils.getInventoryGroup(criteria
					.getInventoryGroup());
			List<InventoryGroup> groups = new ArrayList<InventoryGroup>();
			if (group == null) {
				log.error("", new Object[] { "Could not find Inventory Group." });
			} else {
				CriteriaItem item = searchCriteria.makeCriteriaItem();
				item.setValue(group.getName());
				item.setOperator(CriteriaOperator.EQUALS);
				groups.add(group);
				searchCriteria.setInventoryGroup(groups);
			}

		}

		return searchCriteria;

	}

	/**
	 * Unlike the SearchCriteriaType overload, a null or nil bean returns null rather than empty
	 * criteria. If building throws, the exception is logged and the criteria built so far is
	 * returned.
	 */
	@Override
	public CustomNetworkAddressSearchCriteria getSearchCriteria(
			CustomNetworkAddressType entityType) {
		CustomNetworkAddressManager mgr = null;
		CustomNetworkAddressSearchCriteria criteria = null;
		try {
			if (entityType != null && !entityType.isNil()) {
				mgr = PersistenceHelper
						.makeCustomNetworkAddressManager();
				criteria = mgr.makeCustomNetworkAddressSearchCriteria();
				if (entityType.getSpecification() != null
						&& !entityType.getSpecification().isNil()) {
					CustNetAddrSpecification spec = EntityUtils
							.getSpecification(CustNetAddrSpecification.class,
									entityType.getSpecification());
					if (spec == null) {
						log.error("", new Object[] { "Specification not found " + entityType.getSpecification().getName() });
					} else {
						criteria.setCustomNetworkAddressSpecification(spec);
					}
				}

				// Id and name use the same case-insensitive equality as
				// findEntity(CustomNetworkAddressType), so both paths match the same rows for the
				// same bean.
				if (entityType.getId() != null) {
					CriteriaItem item = criteria.makeCriteriaItem();
					item.setValue(entityType.getId());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					criteria.setId(item);
				}

				if (entityType.getName() != null && !entityType.isNilName()) {
					CriteriaItem item = criteria.makeCriteriaItem();
					item.setValue(entityType.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					criteria.setName(item);
				}
				setCharacteristicCriteria(criteria, entityType.getPropertyList());

			}
		} catch (Exception ve) {
			log.error("", ve,
					new Object[] { "getSearchCriteria" });
		}
		return criteria;

	}

}
