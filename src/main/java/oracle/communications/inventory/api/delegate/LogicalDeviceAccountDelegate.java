/*
 * Converts between XML-bean LogicalDeviceAccountType requests and persistent LogicalDeviceAccount
 * entities, and creates, finds, updates, deletes, reserves and links accounts through a
 * LogicalDeviceAccountManager obtained from PersistenceHelper. Lookups by example go getEntity,
 * then findEntity(type), then the manager search. Lookups by criteria go
 * findEntity(SearchCriteriaType), then getSearchCriteria, then the manager search, and an optional
 * reservation is applied to the hits. Most writes first check the shared user environment's
 * hasErrors flag. Caught validation errors are logged rather than rethrown, so callers get lists
 * or counts that may be empty or partial.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.RowLockManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LDAccountReservation;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountManager;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.LogicalDeviceAccountType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Delegate that maps LogicalDeviceAccountType beans onto LogicalDeviceAccount entities. Shared
 * lock, reservation, query-range and characteristic handling comes from BaseEntityDelegate.
 */
public class LogicalDeviceAccountDelegate
		extends BaseEntityDelegate<LogicalDeviceAccount, LogicalDeviceAccountType>
		implements EntityDelegate<LogicalDeviceAccount, LogicalDeviceAccountType> {

	/**
	 * Class-wide logger used for every error this delegate reports; failures are recorded here
	 * instead of being thrown.
	 */
	private static Log log = LogFactory.getLog(LogicalDeviceAccountDelegate.class);

	/**
	 * Returns a fresh, empty bean; getEntity uses one as a carrier holding only the fields it
	 * copies for a lookup.
	 */
	@Override
	public LogicalDeviceAccountType makeEntityType() {
		return LogicalDeviceAccountType.Factory.newInstance();
	}

	/**
	 * Builds one unsaved account per input bean from makeLogicalDeviceAccount plus
	 * EntityUtils.populate, then persists the whole batch in a single createLogicalDeviceAccounts
	 * call. An empty input list returns an empty list without touching the manager.
	 */
	@Override
	public List<LogicalDeviceAccount> createEntity(List<LogicalDeviceAccountType> entities) {
		List<LogicalDeviceAccount> results = new ArrayList<LogicalDeviceAccount>(entities.size());

		LogicalDeviceAccountManager logicalDeviceAccountManager = PersistenceHelper.makeLogicalDeviceAccountManager();

		if (!Utils.isEmpty(entities)) {
			try {
				for (LogicalDeviceAccountType entityType : entities) {
					LogicalDeviceAccount logicalDeviceAccount = logicalDeviceAccountManager.makeLogicalDeviceAccount();
					EntityUtils.populate(logicalDeviceAccount, entityType);
					results.add(logicalDeviceAccount);
				}

				// The manager's returned list replaces the locally built one. If the batch call
				// throws a ValidationException, this assignment never happens, so the populated
				// but unsaved accounts are what gets returned.
				results = logicalDeviceAccountManager.createLogicalDeviceAccounts(results);
			} catch (ValidationException ve) {
				log.error("", ve, "createEntity");
			}

		}
		return results;
	}

	/**
	 * Looks up accounts matching one bean. Only id, name and specification are copied into a new
	 * bean, so properties and other fields on the input never narrow this lookup. Any exception is
	 * logged and whatever list is held at that point is returned.
	 */
	@Override
	public List<LogicalDeviceAccount> getEntity(LogicalDeviceAccountType entityType) {
		List<LogicalDeviceAccount> list = new ArrayList<LogicalDeviceAccount>();

		try {
			if (entityType != null && !entityType.isNil()) {
				// Starts true and is cleared only by an id or a name. A bean carrying nothing but
				// a specification therefore returns an empty list rather than every account of
				// that specification.
				boolean stopQuery = true;

				//	Create a new type to transfer query information on
				LogicalDeviceAccountType type = makeEntityType();

				//	Copy the entity id if one was set
				if (entityType.isSetId()) {
					type.setId(entityType.getId());
					stopQuery = false;
				}

				//	Copy the entity name if one was set
				if (entityType.isSetName()) {
					type.setName(entityType.getName());
					stopQuery = false;
				}

				//	Copy the entity specification if one was set
				if (entityType.isSetSpecification()) {
					// The specification narrows a search that id or name has already enabled, but
					// on its own it does not clear stopQuery.
					type.setSpecification(entityType.getSpecification());
				}

				//	The only way to know if entity should be searched for is if an id or name has been set
				if (!stopQuery) {
					list = findEntity(type);
				}
			}
		} catch (Exception e) {
			log.error("", e, "getEntity");
		}

		return list;
	}

	/**
	 * Concatenates the per-bean results in input order without removing duplicates. Two beans that
	 * resolve to the same account make it appear twice. An exception stops the loop and returns
	 * what was collected so far.
	 */
	@Override
	public List<LogicalDeviceAccount> getEntity(List<LogicalDeviceAccountType> entities) {
		List<LogicalDeviceAccount> list = new ArrayList<LogicalDeviceAccount>();

		try {
			if (!Utils.isEmpty(entities)) {
				for (LogicalDeviceAccountType entity : entities) {
					list.addAll(getEntity(entity));
				}
			}

		} catch (Exception e) {
			log.error("", e, "getEntity");
		}
		return list;
	}

	/**
	 * Runs a criteria search and, when the criteria carries a reservation, reserves every hit
	 * before returning it. Row locks requested by the criteria's lock element are set on the
	 * search through getSearchCriteria.
	 */
	@Override
	public List<LogicalDeviceAccount> findEntity(SearchCriteriaType criteria) {
		List<LogicalDeviceAccount> list = new ArrayList<LogicalDeviceAccount>();

		LogicalDeviceAccountManager mgr = PersistenceHelper.makeLogicalDeviceAccountManager();
		LogicalDeviceAccountSearchCriteria searchCriteria = mgr.makeLogicalDeviceAccountSearchCriteria();

		try {
			// The criteria built here by getSearchCriteria replaces the blank one made above;
			// range, query, lock policy, specification and state filters all come from it.
			searchCriteria = getSearchCriteria(criteria);
			List<LogicalDeviceAccount> results = new ArrayList<LogicalDeviceAccount>();

			results = mgr.findLogicalDeviceAccounts(searchCriteria);

			// The reservation runs only when the criteria holds a non-nil reservation and no error
			// has been recorded so far in the user environment. It covers the full result list,
			// not a subset.
			if (criteria.getReservation() != null && !criteria.getReservation().isNil() && !UserEnvironmentFactory
					.getUserEnvironment().hasErrors()) {
				ResourceReservationType resType = criteria.getReservation();

				reserveResources(resType, LDAccountReservation.class, results);
			}

			if (!Utils.isEmpty(results)) {
				list.addAll(results);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "find");
		}

		return list;
	}

	@Override
	public List<LogicalDeviceAccount> findEntity(LogicalDeviceAccountType entityType) {
		List<LogicalDeviceAccount> list = new ArrayList<LogicalDeviceAccount>();

		try {
			if (entityType != null && !entityType.isNil()) {
				LogicalDeviceAccountManager mgr = PersistenceHelper.makeLogicalDeviceAccountManager();
				LogicalDeviceAccountSearchCriteria searchCriteria = mgr.makeLogicalDeviceAccountSearchCriteria();
				if (entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {

					LogicalDeviceAccountSpecification spec =
							EntityUtils.getSpecification
									(LogicalDeviceAccountSpecification.class, entityType.getSpecification());

					// An unknown specification is logged, but the search still runs without a
					// specification filter, so it can match accounts of any specification.
					if (spec == null) {
						log.error("", "Specification not found " + entityType.getSpecification().getName());
					} else {
						searchCriteria.setSpec(spec);
					}
				}

				if (entityType.getId() != null) {
					CriteriaItem item = searchCriteria.makeCriteriaItem();
					item.setValue(entityType.getId());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					try {
						searchCriteria.setId(item);
					} catch (Exception ignore) {
						//	An id criterion that cannot be set is skipped
					}
				}

				// The name filter requires a non-null name that is also not marked nil.
				if (entityType.getName() != null && !entityType.isNilName()) {
					CriteriaItem item = searchCriteria.makeCriteriaItem();
					item.setValue(entityType.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					searchCriteria.setName(item);
				}

				//	Set the characteristic search criteria that has been specified
				setCharacteristicCriteria(searchCriteria, entityType.getPropertyList());

				List<LogicalDeviceAccount> results = new ArrayList<LogicalDeviceAccount>();

				results = mgr.findLogicalDeviceAccounts(searchCriteria);

				if (!Utils.isEmpty(results)) {
					list.addAll(results);
				}
			}
		} catch (ValidationException ve) {
			log.error("", ve, "findEntity");
		}

		return list;
	}

	/**
	 * Updates only name and description on every account matched by criteriaType, then saves them
	 * in one updateLogicalDeviceAccounts call. Locks requested by the criteria are taken during
	 * the search and released in the finally block.
	 */
	@Override
	public List<LogicalDeviceAccount> updateEntity(LogicalDeviceAccountType entity,
												   SearchCriteriaType criteriaType) {

		List<LogicalDeviceAccount> results = new ArrayList<LogicalDeviceAccount>();

		LogicalDeviceAccountManager ldaManager = PersistenceHelper.makeLogicalDeviceAccountManager();

		if (entity != null && !entity.isNil()) {
			try {

				// validateForUpdate only logs fields that may not change (id, named specification,
				// start date, state); it returns normally, and this method goes on to the search
				// either way.
				validateForUpdate(entity);

				List<LogicalDeviceAccount> ldaList = findEntity(criteriaType);


				for (LogicalDeviceAccount lda : ldaList) {

					// Utils.isEmpty skips null and empty values, so this path can only set a name
					// or description, never clear one.
					if (!Utils.isEmpty(entity.getName())) {
						lda.setName(entity.getName());
					}
					if (!Utils.isEmpty(entity.getDescription())) {
						lda.setDescription(entity.getDescription());
					}
					results.add(lda);
				}

				results = ldaManager.updateLogicalDeviceAccounts(results);

			} catch (Exception ve) {
				log.error("", ve, "updateEntity");
			} finally {
				// Runs whether or not the update succeeded, so locks on the matched accounts are
				// released even after a failure. The accounts passed are the ones collected so
				// far.
				releaseLocks(criteriaType.getLock(), results);
			}
		}

		return results;
	}


	@Override
	public List<LogicalDeviceAccount> deleteEntity(List<LogicalDeviceAccountType> entities) {
		List<LogicalDeviceAccount> list = new ArrayList<LogicalDeviceAccount>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (LogicalDeviceAccountType entity : entities) {
					List<LogicalDeviceAccount> results = getEntity(entity);
					list.addAll(results);
				}
				if (Utils.isEmpty(list)) {
					log.error("", "No Logical Devices Accounts found to perform deletion.");
				}
			}

			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
				LogicalDeviceAccountManager mgr = PersistenceHelper.makeLogicalDeviceAccountManager();
				mgr.deleteLogicalDeviceAccounts(list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "deleteEntity");
		}

		return list;
	}

	@Override
	public List<LogicalDeviceAccount> deleteEntity(SearchCriteriaType criteria) {
		// Clearing the lock element on the caller's criteria keeps this search from requesting row
		// locks on rows that are about to be deleted.
		criteria.setLock(null);
		List<LogicalDeviceAccount> list = findEntity(criteria);

		try {
			if (Utils.isEmpty(list)) {
				log.error("", "Unable to find entities to delete");
			}

			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
				LogicalDeviceAccountManager mgr = PersistenceHelper.makeLogicalDeviceAccountManager();
				mgr.deleteLogicalDeviceAccounts(list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "deleteEntity");
		}

		return list;
	}

	@Override
	public List<LogicalDeviceAccount> reserveEntity(List<LogicalDeviceAccountType> entities,
													ResourceReservationType reservation) {
		List<LogicalDeviceAccount> list = new ArrayList<LogicalDeviceAccount>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (LogicalDeviceAccountType entity : entities) {
					List<LogicalDeviceAccount> results = getEntity(entity);
					list.addAll(results);
				}
				if (Utils.isEmpty(list)) {
					log.error("", "No Logical Device Accounts found to perform Reservation.");
				}
			}

			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null &&
					!reservation.isNil()) {
				reserveResources(reservation, LDAccountReservation.class, list);
			}
			return list;
		} catch (ValidationException ve) {
			log.error("", ve, "reserveEntity");
		}
		return new ArrayList<LogicalDeviceAccount>(1);
	}

	@Override
	public List<LogicalDeviceAccount> reserveEntity(SearchCriteriaType criteria,
													ResourceReservationType reservation) {
		// The criteria's lock is dropped before searching because this method takes its own row
		// locks explicitly below.
		criteria.setLock(null);
		List<LogicalDeviceAccount> list = findEntity(criteria);

		try {
			if (Utils.isEmpty(list)) {
				log.error("", "Unable to find entities to reserve");
			} else {
				// Locks every found account through RowLockManager with a policy sized to the hit
				// count; for example, 3 matches set numberOfResources to 3.
				RowLockManager rlMgr = PersistenceHelper.makeRowLockManager();
				LockPolicy lockPolicy = PersistenceHelper.makeLockPolicy();
				lockPolicy.setNumberOfResources(list.size());
				rlMgr.lock(list, lockPolicy);
			}

			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null &&
					!reservation.isNil()) {
				try {
					reserveResources(reservation, LDAccountReservation.class, list);
				} catch (ValidationException ve) {
					log.error("", ve, "reserveEntity");
				} finally {
					// Releases the locks once the reservation attempt finishes, whether it
					// succeeded or threw.
					releaseLocks(criteria.getLock(), list);
				}
			}
		} catch (ValidationException ve) {
			log.error("", ve, "reserveEntity");
		}

		return list;
	}

	@Override
	public List<LogicalDeviceAccount> unreserveEntity(List<LogicalDeviceAccountType> entities,
													  ResourceReservationType reservation) {
		List<LogicalDeviceAccount> list = new ArrayList<LogicalDeviceAccount>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (LogicalDeviceAccountType entity : entities) {
					List<LogicalDeviceAccount> results = getEntity(entity);
					list.addAll(results);
				}
				if (Utils.isEmpty(list)) {
					log.error("", "No Logical Device Accounts found to delete reservation.");
				}
			}

			if (!UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation
					.isNil()) {
				unreserveResources(reservation, LDAccountReservation.class, list);
			}

		} catch (ValidationException ve) {
			log.error("", ve, "unreserveEntity");
		}

		return list;
	}

	@Override
	public List<LogicalDeviceAccount> unreserveEntity(SearchCriteriaType criteria,
													  ResourceReservationType reservation) {
		criteria.setLock(null);
		List<LogicalDeviceAccount> list = findEntity(criteria);

		try {
			if (Utils.isEmpty(list)) {
				log.error("", "Unable to find entities to unreserve");
			}

			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null &&
					!reservation.isNil()) {

				unreserveResources(reservation, LDAccountReservation.class, list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "unreserveEntity");
		}

		return list;
	}

	@Override
	public List<LogicalDeviceAccount> updateReservation(List<LogicalDeviceAccountType> entities,
														ResourceReservationType reservation) {
		List<LogicalDeviceAccount> list = new ArrayList<LogicalDeviceAccount>();

		try {
			if (!Utils.isEmpty(entities)) {
				for (LogicalDeviceAccountType entity : entities) {
					List<LogicalDeviceAccount> results = getEntity(entity);
					list.addAll(results);
				}
				// Logs when the match count differs from the bean count. For example, 3 beans
				// resolving to 2 accounts, or 1 bean matching 2 accounts, both log this error,
				// though the reservation update may still proceed.
				if (Utils.isEmpty(list) || list.size() != entities.size()) {
					log.error("", "Unable to find entities to update reservation");
				}
			}

			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null &&
					!reservation.isNil()) {

				updateReservations(reservation);
			}

		} catch (ValidationException ve) {
			log.error("", ve, "updateReservation");
		}

		return list;
	}

	@Override
	public int pairAllEntities(List<LogicalDeviceAccount> sources, List<Persistent> targets) {

		int count = 0;
		try {

			if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets) && sources.size() == targets.size()) {
				for (int i = 0; i < sources.size(); i++) {
					Persistent source = sources.get(i);
					Persistent target = targets.get(i);

					if (source instanceof LogicalDeviceAccount) {
						LogicalDeviceAccount lda = (LogicalDeviceAccount) source;
						if (target instanceof LogicalDevice) {
							LogicalDevice ld = (LogicalDevice) target;
							// Re-pairing with the same device is logged and not counted. A
							// different device already set on the account is simply overwritten.
							if (lda.getLogicalDevice() != null && lda.getLogicalDevice().equals(ld)) {
								log.error("", "Entities are already associated, cannot create association");
							} else {
								lda.setLogicalDevice(ld);
								count++;
							}
						} else if (target instanceof PhysicalDevice || target instanceof LogicalDeviceAccount ||
								target instanceof TelephoneNumber) {

							// Physical devices, other accounts and telephone numbers are linked
							// through a custom involvement. It is counted only if no error was
							// recorded afterwards.
							EntityUtils.createCustomInvolvement(lda, target);
							if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
								count++;
							}
						} else if (target != null) {
							log.error("", "Pairing not supported for target entity of type " +
									target.getClass().getSimpleName());
						}
					} else if (source != null) {
						log.error("", "Pairing not supported for source entity of type " +
								source.getClass().getSimpleName());
					}
					// The error flag is environment-wide and sticky. The first recorded error ends
					// the loop, and if errors existed before the call, processing stops after the
					// first pair.
					if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
						break;
					}
				}
			} else {
				log.error("", "Do not have the same quantity for source and target entities to create pairs");
			}
		} catch (Exception e) {
			log.error("", e, "pairAllEntities");
		}

		return count;
	}


	@Override
	public int associateEntities(List<LogicalDeviceAccount> sources, List<Persistent> targets) {
		int count = 0;
		try {
			if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
				PersistenceHelper.makeLogicalDeviceManager();

				for (int i = 0; i < sources.size(); i++) {
					Persistent source = sources.get(i);

					if (source instanceof LogicalDeviceAccount) {
						LogicalDeviceAccount lda = (LogicalDeviceAccount) source;

						for (int j = 0; j < targets.size(); j++) {
							Persistent target = targets.get(j);

							if (target instanceof InventoryGroup) {
								InventoryGroup group = (InventoryGroup) target;

								List<GroupEnabled> list = new ArrayList<GroupEnabled>();
								// associateToInventoryGroup takes a list of group members, so the
								// single account is wrapped in one.
								list.add(lda);

								EntityUtils.associateToInventoryGroup(group, list);
								if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
									count++;
								}
							} else if (target instanceof GeographicLocation) {
								GeographicLocation location = (GeographicLocation) target;

								EntityUtils.associateToPlace(location, lda);
								if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
									count++;
								}
							} else if (target instanceof LogicalDevice) {
								LogicalDevice ld = (LogicalDevice) target;
								if (lda.getLogicalDevice() != null && lda.getLogicalDevice().equals(ld)) {
									log.error("", "Entities are already associated, cannot create association");
								} else {
									lda.setLogicalDevice(ld);
									count++;
								}
							} else if (target instanceof PhysicalDevice || target instanceof LogicalDeviceAccount ||
									target instanceof TelephoneNumber) {

								EntityUtils.createCustomInvolvement(lda, target);
								if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
									count++;
								}
							} else if (target != null) {
								log.error("", "Association not supported for target entity of type " +
										target.getClass().getSimpleName());
							}
							// This break leaves only the inner target loop. Because the flag stays
							// set, each remaining source still processes its first target before
							// breaking again.
							if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
								break;
							}
						}

					} else if (source != null) {
						log.error("", "Association not supported for source entity of type " +
								source.getClass().getSimpleName());
					}

				}
			}
		} catch (Exception e) {
			log.error("", e, "associateEntities");
		}
		return count;
	}

	@Override
	public int unpairAllEntities(List<LogicalDeviceAccount> sources, List<Persistent> targets) {
		int count = 0;
		try {
			if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets) && sources.size() == targets.size()) {

				for (int i = 0; i < sources.size(); i++) {
					Persistent source = sources.get(i);
					Persistent target = targets.get(i);

					if (source instanceof LogicalDeviceAccount) {
						LogicalDeviceAccount lda = (LogicalDeviceAccount) source;
						if (target instanceof LogicalDevice) {
							LogicalDevice ld = (LogicalDevice) target;
							// Calling equals on the target means an account with no device simply
							// compares unequal and logs that the entities are not associated.
							if (ld.equals(lda.getLogicalDevice())) {
								lda.setLogicalDevice(null);
								count++;
							} else {
								log.error("", "Entities are not associated, cannot delete association");
							}
						} else if (target instanceof PhysicalDevice || target instanceof LogicalDeviceAccount ||
								target instanceof TelephoneNumber) {

							EntityUtils.deleteCustomInvolvement(lda, target);
							if (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
								count++;
							}
						} else if (target != null) {
							log.error("", "Unpairing not supported for target entity of type " +
									target.getClass().getSimpleName());
						}
						if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
							break;
						}
					} else if (source != null) {
						log.error("", "Unpairing not supported for source entity of type " +
								source.getClass().getSimpleName());
					}

				}
			}
		} catch (Exception e) {
			log.error("", e, "unpairAllEntities");
		}
		return count;
	}

	@Override
	public int disassociateEntities(List<LogicalDeviceAccount> sources, List<Persistent> targets) {
		int count = 0;
		try {
			if (!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {

				for (int i = 0; i < sources.size(); i++) {
					Persistent source = sources.get(i);

					if (source instanceof LogicalDeviceAccount) {
						LogicalDeviceAccount lda = (LogicalDeviceAccount) source;

						for (int j = 0; j < targets.size(); j++) {
							Persistent target = targets.get(j);

							if (target instanceof InventoryGroup) {
								InventoryGroup group = (InventoryGroup) target;

								List<GroupEnabled> list = new ArrayList<GroupEnabled>();
								list.add(lda);

								EntityUtils.disassociateFromInventoryGroup(group, list);
								count++;
							} else if (target instanceof GeographicLocation) {
								GeographicLocation location = (GeographicLocation) target;

								EntityUtils.disassociateFromPlace(location, lda);
								count++;
							} else if (target instanceof LogicalDevice) {
								LogicalDevice ld = (LogicalDevice) target;
								if (ld.equals(lda.getLogicalDevice())) {
									lda.setLogicalDevice(null);
									count++;
								}
							} else if (target instanceof PhysicalDevice || target instanceof LogicalDeviceAccount ||
									target instanceof TelephoneNumber) {

								EntityUtils.deleteCustomInvolvement(lda, target);
								count++;


							} else if (target != null) {
								log.error("", "Disassociation not supported for target entity of type " +
										target.getClass().getSimpleName());
							}
							if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
								break;
							}
						}
					} else if (source != null) {
						log.error("", "Disassociation not supported for source entity of type " +
								source.getClass().getSimpleName());
					}
				}
			}
		} catch (Exception e) {
			log.error("", e, "disassociateEntities");
		}
		return count;
	}

	@Override
	public void setProperty(LogicalDeviceAccountType type, String name, String value) {
		PropertyType property = type.addNewProperty();
		property.setName(name);
		property.setValue(value);
	}

	@Override
	protected void validateForUpdate(LogicalDeviceAccountType logicalDeviceAccount) {
		if (logicalDeviceAccount.getId() != null) {
			log.error("", "Invalid request ID cannot be updated");
		}
		if (logicalDeviceAccount.getSpecification() != null && logicalDeviceAccount.
				getSpecification().getName() != null) {
			log.error("", "Invalid request Specification cannot be updated");
		}
		if (logicalDeviceAccount.getStartDate() != null) {
			log.error("", "Invalid request Start Date cannot be updated");
		}
		if (logicalDeviceAccount.getState() != null) {
			log.error("", "Invalid request state cannot be updated");
		}
	}

	@Override
	public LogicalDeviceAccountSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {
		LogicalDeviceAccountManager mgr = PersistenceHelper.makeLogicalDeviceAccountManager();
		LogicalDeviceAccountSearchCriteria searchCriteria = mgr.makeLogicalDeviceAccountSearchCriteria();

		if (criteria != null && !criteria.isNil()) {
			setQueryRange(criteria, searchCriteria);
			setQueryCriteria(criteria, searchCriteria);
			// The lock policy set here is what later makes the search lock rows, and releaseLocks
			// in updateEntity undoes it.
			setLockPolicy(criteria.getLock(), searchCriteria);

			if (criteria.getSpecification() != null && !criteria.getSpecification().isNil()) {
				LogicalDeviceAccountSpecification spec =
						EntityUtils.getSpecification
								(LogicalDeviceAccountSpecification.class, criteria.getSpecification());

				if (spec == null) {
					log.error("", "Specification not found " + criteria.getSpecification().getName());
				} else {
					searchCriteria.setSpec(spec);
				}
			}

			// The admin state is matched with EQUALS against the resolved state's string form; an
			// unresolvable value is logged and no admin filter is added.
			if (criteria.isSetAdminState()) {
				if (criteria.getAdminState() != null) {
					InventoryState state = EntityUtils.getAdminState(criteria.getAdminState());

					if (state == null) {
						log.error("", "Invalid Admin State specified " + criteria.getAdminState());
					} else {
						CriteriaItem item = searchCriteria.makeCriteriaItem();
						item.setOperator(CriteriaOperator.EQUALS);
						item.setValue(state.toString());
						searchCriteria.setAdminState(item);
					}
				}
			}

			if (criteria.isSetAssignmentState()) {
				if (criteria.getAssignmentState() != null) {
					AssignmentState state = EntityUtils.getAssignmentState(criteria.getAssignmentState());
					if (state == null) {
						log.error("", "Invalid Assignment State specified " + criteria.getAssignmentState());
					} else {
						searchCriteria.setAssignmentState(state);
					}
				}
			}

			// An inventory group filter is logged as unsupported and otherwise ignored, so the
			// search runs without it.
			if (criteria.getInventoryGroup() != null && !criteria.getInventoryGroup().isNil()) {

				log.error("", "Search by Inventory Group is not Supported. ");

			}
		}

		return searchCriteria;
	}

	@Override
	public LogicalDeviceAccountSearchCriteria getSearchCriteria
			(LogicalDeviceAccountType entityType) {
		LogicalDeviceAccountManager mgr = null;
		LogicalDeviceAccountSearchCriteria searchCriteria = null;

		try {
			if (entityType != null && !entityType.isNil()) {
				mgr = PersistenceHelper.makeLogicalDeviceAccountManager();
				searchCriteria = mgr.makeLogicalDeviceAccountSearchCriteria();

				if (entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {

					LogicalDeviceAccountSpecification spec =
							EntityUtils.getSpecification
									(LogicalDeviceAccountSpecification.class, entityType.getSpecification());

					// As in findEntity, an unknown specification is logged and the criteria is
					// left without a specification filter.
					if (spec == null) {
						log.error("", "Specification not found " + entityType.getSpecification().getName());
					} else {
						searchCriteria.setSpec(spec);
					}
				}

				if (entityType.getId() != null) {
					CriteriaItem item = searchCriteria.makeCriteriaItem();
					item.setValue(entityType.getId());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					try {
						searchCriteria.setId(item);
					} catch (Exception ignore) {
						//	An id criterion that cannot be set is skipped
					}
				}

				// Both id and name use case-insensitive equality, and the name filter is skipped
				// when the name is marked nil.
				if (entityType.getName() != null && !entityType.isNilName()) {
					CriteriaItem item = searchCriteria.makeCriteriaItem();
					item.setValue(entityType.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					searchCriteria.setName(item);
				}

				//	Set the characteristic search criteria that has been specified
				setCharacteristicCriteria(searchCriteria, entityType.getPropertyList());
			}
		} catch (Exception ve) {
			log.error("", ve, "getSearchCriteria");
		}

		return searchCriteria;
	}
}
