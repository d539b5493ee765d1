/*
 * Translates web-service XML beans for logical devices into calls on a LogicalDeviceManager
 * obtained from PersistenceHelper, and returns the persisted LogicalDevice entities. Lookups by a
 * LogicalDeviceType go from getEntity to findEntity(LogicalDeviceType), which builds criteria from
 * the id, name, specification and properties. Lookups by a SearchCriteriaType go through
 * getSearchCriteria(SearchCriteriaType), which also applies range, query and lock settings. Most
 * methods catch ValidationException and log it. Before a write they check the shared per-user
 * error flag from UserEnvironmentFactory, so an error recorded earlier in the request can skip
 * later persistence steps. The relationship methods return how many links they made or removed.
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
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceReservation;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.LogicalDeviceType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class LogicalDeviceDelegate extends BaseEntityDelegate<LogicalDevice, LogicalDeviceType> implements EntityDelegate<LogicalDevice, LogicalDeviceType> {

	/**
	 * Shared by every instance; each error entry passes the method name as its last argument.
	 */
	private static Log log = LogFactory.getLog(LogicalDeviceDelegate.class);

	@Override
	public LogicalDeviceType makeEntityType() {
		// Gives a blank bean; getEntity fills one of these as a trimmed query template.
		return LogicalDeviceType.Factory.newInstance();
	}

	/* ***********************************
	 * Main logical device CRUD operations
	*********************************** */	
	@Override
	public List<LogicalDevice> createEntity(List<LogicalDeviceType> entities) {
		// Results collects one unsaved device per bean and is then replaced by whatever
		// createLogicalDevice returns. If that call throws, the caller gets back the populated
		// devices that were not created.
		List<LogicalDevice> results = new ArrayList<LogicalDevice>(entities.size());
		if(!Utils.isEmpty(entities)) {
			LogicalDeviceManager logicalDeviceManager = PersistenceHelper.makeLogicalDeviceManager();
			try {
				for(LogicalDeviceType entityType: entities) {
					LogicalDevice ld = logicalDeviceManager.makeLogicalDevice();
					// Copies the bean's fields onto the new device before the batch create, so
					// every device in the list is complete when the manager receives it.
					EntityUtils.populate(ld, entityType);
					results.add(ld);
				}
				// All devices are created in one manager call rather than one per bean.
				results = logicalDeviceManager.createLogicalDevice(results);
			} catch (ValidationException ve) {
				log.error("", ve, "createEntity");
			}
		}
		return results;
	}

	/**
	 * Retrieves a list of existing Logical devices based on passed Criteria
	 */
	@Override
	public List<LogicalDevice> getEntity(LogicalDeviceType entityType) {
		List<LogicalDevice> list = new ArrayList<LogicalDevice>();
		try {
			// Only the id, name and specification are carried into the template; properties and
			// other fields are dropped.
			if(entityType != null && !entityType.isNil()) {
				//any un-supported/invalid fields will be ignored.
				boolean stopQuery = true;
				LogicalDeviceType type = makeEntityType();
				if(entityType.isSetId()){
					type.setId(entityType.getId());
					stopQuery = false;
				}
				if(entityType.isSetName()) {
					type.setName(entityType.getName());
					stopQuery = false;
				}
				// The specification narrows the search but never triggers it on its own.
				if (entityType.isSetSpecification()) {
					type.setSpecification(entityType.getSpecification());
				}
				if(!stopQuery) {
					list = findEntity(type);
				}
			}
		} catch (Exception e) {
			log.error("", e, "getEntity");
		}
		return list;
	}

	@Override
	public List<LogicalDevice> getEntity(List<LogicalDeviceType> entities){
		List<LogicalDevice> list = new ArrayList<LogicalDevice>();
		try{
			if(!Utils.isEmpty(entities)) {
				for(LogicalDeviceType entityType: entities) {
					// Matches are concatenated without de-duplication, so two beans that resolve
					// to the same device add it twice.
					list.addAll(getEntity(entityType));
				}
			}
		} catch (Exception e) {
			log.error("", e, "getEntity");
		}
		return list;
	}


	@Override
	public List<LogicalDevice> findEntity(SearchCriteriaType criteria) {
		List<LogicalDevice> list = new ArrayList<LogicalDevice>();
		LogicalDeviceManager mgr = PersistenceHelper.makeLogicalDeviceManager();
		// This criteria object is discarded, because getSearchCriteria builds and returns a fresh
		// one on the next line.
		LogicalDeviceSearchCriteria searchCriteria = mgr.makeLogicalDeviceSearchCriteria();
		try {
			// Range, query, lock and state filters all come from getSearchCriteria, so a lock
			// requested in the criteria is taken during this search.
			searchCriteria = getSearchCriteria(criteria);
			List<LogicalDevice> results = new ArrayList<LogicalDevice>();
			results = mgr.findLogicalDevice(searchCriteria);
			// Reservation is attempted only when the request carries one and no error is already
			// flagged for the user.
			if(criteria.getReservation() != null && !criteria.getReservation().isNil() && (!UserEnvironmentFactory.getUserEnvironment().hasErrors())) {
				ResourceReservationType resType = criteria.getReservation();
				// If this throws, the catch is reached before the addAll below, so the method
				// returns an empty list even though devices were found.
				reserveResources(resType, LogicalDeviceReservation.class, results);
			}
			if(!Utils.isEmpty(results)) {
				list.addAll(results);				
			}
		} catch (ValidationException ve) {
			log.error("", ve, "findEntity");
		}
		return list;
	}

	@Override
	public List<LogicalDevice> findEntity(LogicalDeviceType entityType) {
		List<LogicalDevice> list = new ArrayList<LogicalDevice>();
		try {
			if(entityType != null && !entityType.isNil()) {
				LogicalDeviceManager mgr = PersistenceHelper.makeLogicalDeviceManager();
				LogicalDeviceSearchCriteria searchCriteria = mgr.makeLogicalDeviceSearchCriteria();
				
				// An unknown specification is logged and left out of the criteria, so the search
				// continues without a specification filter.
				if (entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {
					LogicalDeviceSpecification spec = EntityUtils.<LogicalDeviceSpecification>getSpecification(LogicalDeviceSpecification.class, entityType.getSpecification());
					if(spec == null){
						log.error("", "Specification not found " + entityType.getSpecification().getName());
					} else {
						searchCriteria.setLogicalDeviceSpecification(spec);
					}
				}
				//Request id
				if (entityType.getId() != null) {
					// The id is matched case-insensitively, not numerically.
					CriteriaItem item = searchCriteria.makeCriteriaItem();
					item.setValue(entityType.getId());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					searchCriteria.setId(item);
				}
				//Request name
				if (entityType.getName() != null && !entityType.isNilName()) {
					CriteriaItem item = searchCriteria.makeCriteriaItem();
					item.setValue(entityType.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					searchCriteria.setName(item);
				}
				//customCharacteristics
				setCharacteristicCriteria(searchCriteria, entityType.getPropertyList());
				
				List<LogicalDevice> results = new ArrayList<LogicalDevice>();
				// Runs even when no filter was set above; what an empty criteria object matches is
				// decided by the manager.
				results = mgr.findLogicalDevice(searchCriteria);
				if(!Utils.isEmpty(results)) {
					list.addAll(results);				
				}
			}
		} catch (ValidationException ve) {
			log.error("", ve, "findEntity");
		}
		return list;
	}

	
	@Override
	public List<LogicalDevice> updateEntity(LogicalDeviceType entity, SearchCriteriaType criteriaType) {
		List<LogicalDevice> results = new ArrayList<LogicalDevice>();
		LogicalDeviceManager ldManager = PersistenceHelper.makeLogicalDeviceManager();
		if(entity != null && !entity.isNil()) {
			try {
				// This only logs problems and returns normally. The update goes ahead either way,
				// and the fields it checks are never copied below.
				validateForUpdate(entity);
				
				// Targets are found by the criteria, not by the bean, so one bean can update many
				// devices; any lock requested in the criteria is taken here.
				List<LogicalDevice> ldList = findEntity(criteriaType);
				for(LogicalDevice ld : ldList) {
					// Only non-empty values overwrite, so a field cannot be cleared through this
					// method.
					if(!Utils.isEmpty(entity.getName()))
						ld.setName(entity.getName());
					if(!Utils.isEmpty(entity.getDescription()))
						ld.setDescription(entity.getDescription());
					if(!Utils.isEmpty(entity.getNetworkLocationEntityCode())){
						LocationManager locationManager = PersistenceHelper.makeLocationManager();
						NetworkEntityLocation networkEntityLocation = null;
						networkEntityLocation = locationManager.findNetworkEntityLocation(entity.getNetworkLocationEntityCode());
						if (networkEntityLocation != null) {
							// A PropertyLocation replaces the device's network entity code with
							// null. A network entity code sets both the code and the code's own
							// property location, so the two stay consistent.
							if (networkEntityLocation instanceof PropertyLocation) {
								ld.setNetworkEntityCode(null);
								ld.setPropertyLocation((PropertyLocation)networkEntityLocation);
							} else {
								ld.setNetworkEntityCode((NetworkEntityCode)networkEntityLocation);
								ld.setPropertyLocation(((NetworkEntityCode)networkEntityLocation).getPropertyLocation());
							}
						} else {
							// An unknown code is reported through the validation-exception logger;
							// whether that throws depends on the logging framework.
							log.validationException("ws.entityUtilsNECNotFound", new IllegalArgumentException(),  entity.getNetworkLocationEntityCode());
						}
					}
					if(!Utils.isEmpty(entity.getDeviceIdentifier()))
						ld.setDeviceIdentifier(entity.getDeviceIdentifier());
					EntityUtils.setCharacteristic(ld, entity.getPropertyList());
					// Every found device is added, even when no field changed, so all of them go
					// to updateLogicalDevice.
					results.add(ld);
				}
				results = ldManager.updateLogicalDevice(results);
			} catch (Exception ve) {
				log.error("", ve, "updateEntity");
			} finally {
				// Runs on success and on failure, so locks taken by the search are released. The
				// list passed is either the updated result or the pre-update list if the update
				// failed.
				releaseLocks(criteriaType.getLock(),results);
			}
		}
		return results;
	}

	@Override
	public List<LogicalDevice> deleteEntity(List<LogicalDeviceType> entities) {
		List<LogicalDevice> list = new ArrayList<LogicalDevice>();
		try{
			if(!Utils.isEmpty(entities)) {		
				//Found all entries for delete. Will only delete the ones that will be found
				for(LogicalDeviceType entityType: entities) {
					// Each bean must carry an id or a name to match anything (see getEntity), and
					// beans that match nothing are skipped silently.
					List<LogicalDevice> results = getEntity(entityType);
					list.addAll(results);
				}
				if(Utils.isEmpty(list)) {
					log.error("", "No Logical Devices found to perform deletion.");
				}
			}	
			// The delete is skipped when nothing was found or an error was already flagged. The
			// found list is returned either way, so it is not proof of deletion.
			if(!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors())) {
				LogicalDeviceManager mgr = PersistenceHelper.makeLogicalDeviceManager();
				mgr.deleteLogicalDevice(list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "deleteEntity");
		}
		return list;
	}

	@Override
	public List<LogicalDevice> deleteEntity(SearchCriteriaType criteria) {
		// Clearing the lock on the caller's object means the search below takes no row lock before
		// the delete.
		criteria.setLock(null);
		List<LogicalDevice> list = findEntity(criteria);
		try {
			if(Utils.isEmpty(list)){
				log.error("", "Unable to find entities to delete");
			}
			if(!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors())) {
				LogicalDeviceManager mgr = PersistenceHelper.makeLogicalDeviceManager();
				mgr.deleteLogicalDevice(list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "deleteEntity");
		}
		return list;
	}

	/**
	 * Performs the reservation for the list of entities.
	 * @param entities - LogicalDeviceType
	 * @return List<Logical Device>
	 */
	@Override
	public List<LogicalDevice> reserveEntity(List<LogicalDeviceType> entities, ResourceReservationType reservation) {
		List<LogicalDevice> list = new ArrayList<LogicalDevice>();
		try {
			if(!Utils.isEmpty(entities)) {
				for(LogicalDeviceType entityType: entities) {
					List<LogicalDevice> results = getEntity(entityType);
					list.addAll(results);
				}
				if(Utils.isEmpty(list)){
					log.error("", "No Logical Devices found to perform Reservation.");
				}
			}
			if(!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) && reservation != null && !reservation.isNil()) {
				reserveResources(reservation, LogicalDeviceReservation.class, list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "reserveEntity");
			// Unlike most methods here, a validation failure returns a new empty list rather than
			// the devices found so far.
			return new ArrayList<LogicalDevice>(1);
		}
		return list;
	}


	@Override
	public List<LogicalDevice> reserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {
		// With the lock cleared, the search itself locks nothing; locking is done explicitly on
		// the found rows below.
		criteria.setLock(null); //Ensure no lock on search criteria
		List<LogicalDevice> list = findEntity(criteria);
		try {
			if(Utils.isEmpty(list)){
				log.error("", "Unable to find entities to unreserve");
			} else {
				//lock the entities that we need
				RowLockManager rlMgr = PersistenceHelper.makeRowLockManager();
				LockPolicy lockPolicy = PersistenceHelper.makeLockPolicy();
				// The lock policy is sized to the number of found devices before they are locked
				// as one batch.
				lockPolicy.setNumberOfResources(list.size());
				rlMgr.lock(list, lockPolicy);
			}
			if(!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) && reservation != null && !reservation.isNil()) {
				try {
					// Reservation runs on the devices just locked, so concurrent changes to them
					// are blocked during the reservation.
					reserveResources(reservation, LogicalDeviceReservation.class, list);
				} catch (ValidationException ve) {
					log.error("", ve, "reserveEntity");
				} finally {
					// The criteria's lock was cleared at the top of this method, so releaseLocks
					// receives that cleared value along with the locked list.
					releaseLocks(criteria.getLock(), list);
				}
			}
		} catch (ValidationException ve) {
			log.error("", ve, "reserveEntity");
		}
		return list;
	}

	/**
	 * Performs the unreservation for the list of entities.
	 * @param entities - LogicalDeviceType
	 * @return List<Logical Device>
	 */
	@Override
	public List<LogicalDevice> unreserveEntity(List<LogicalDeviceType> entities, ResourceReservationType reservation){
		List<LogicalDevice> list = new ArrayList<LogicalDevice>();
		try {
			if(!Utils.isEmpty(entities)) {
				for(LogicalDeviceType entityType: entities) {
					List<LogicalDevice> results = getEntity(entityType);
					list.addAll(results);
				}
				if(Utils.isEmpty(list)){
					log.error("", "No Logical Devices found to delete reservation.");
				}
			}
			if(!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) && reservation != null && !reservation.isNil()) {
				unreserveResources(reservation, LogicalDeviceReservation.class, list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "unreserveEntity");
		}
		return list;
	}

	@Override
	public List<LogicalDevice> unreserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {
		// Unlike reserveEntity with criteria, this path takes no explicit row locks on the found
		// devices.
		criteria.setLock(null); //Ensure no lock on search criteria
		List<LogicalDevice> list = findEntity(criteria);
		try {
			if(Utils.isEmpty(list)){
				log.error("", "Unable to find entities to unreserve");
			}
			if(!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) && reservation != null && !reservation.isNil()){
				unreserveResources(reservation, LogicalDeviceReservation.class, list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "unreserveEntity");
		}
		return list;
	}

	@Override
	public List<LogicalDevice> updateReservation(List<LogicalDeviceType> entities, ResourceReservationType reservation) {
		List<LogicalDevice> list = new ArrayList<LogicalDevice>();
		try {
			if(!Utils.isEmpty(entities)) {
				for(LogicalDeviceType entityType: entities) {
					List<LogicalDevice> results = getEntity(entityType);
					list.addAll(results);
				}
				// report when not every requested entity was found
				if(Utils.isEmpty(list) || list.size()!= entities.size()) {
					log.error("", "Unable to find entities to update reservation");
				}
			}
			if(!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors()) && reservation != null && !reservation.isNil()) {
				updateReservations(reservation);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "updateReservation");
		}
		return list;
	}

	@Override
	public int pairAllEntities(List<LogicalDevice> sources, List<Persistent> targets) {
		int count = 0;
		try {
			// Lists of different sizes, or empty lists, make no pairs and log one message.
			if(!Utils.isEmpty(sources) && !Utils.isEmpty(targets) && (sources.size() == targets.size())) {
				LogicalDeviceManager mgr = PersistenceHelper.makeLogicalDeviceManager();
				for(int i=0;i< sources.size();i++) {
					Persistent source = sources.get(i);
					Persistent target = targets.get(i);
					
					if(source instanceof LogicalDevice) {
						LogicalDevice ld = (LogicalDevice) source;
						if(target instanceof LogicalDevice) {
							LogicalDevice childLD = (LogicalDevice) target;
							List<LogicalDevice> list =new ArrayList<LogicalDevice>();
							list.add(childLD);
							// A child device is counted only if the user error flag stays clear
							// after the manager call.
							mgr.addLogicalDevicesToLogicalDevice(ld, list);
							if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
								count++;
						} else if (target instanceof LogicalDeviceAccount) {

							LogicalDeviceAccount lda = (LogicalDeviceAccount)target;
							// An account already on this device is reported, not re-set. An
							// account on another device is moved to this one, and the move is
							// counted straight away without checking the error flag.
							if (!ld.equals(lda.getLogicalDevice())) {
								lda.setLogicalDevice(ld);
								count++;
							} else {
								log.error("", "Entities are already associated, cannot create association");
							}
						} else if (target instanceof PhysicalDevice) {
							PhysicalDevice pd = (PhysicalDevice)target;
							// Same rule as for accounts, applied to the physical device's mapped
							// logical device.
							if (!ld.equals(pd.getMappedLogicalDevice())) {
								pd.setMappedLogicalDevice(ld);
								count++;
							} else {
								log.error("", "Entities are already associated, cannot create association");
							}
						} else if (target instanceof TelephoneNumber) {
							// A telephone number is linked through a custom involvement and
							// counted only if no error follows.
							EntityUtils.createCustomInvolvement(ld, target);
							if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
								count++;
						} else if (target != null) {
							log.error("", "Pairing not supported for target entity of type " + target.getClass().getSimpleName());	
						}
					} else if (source != null) {
						log.error("", "Pairing not supported for source entity of type " + source.getClass().getSimpleName());
					}
					// Checked after every pair, so the first error ends the loop. An error flagged
					// before the call still lets the first pair run.
					if(UserEnvironmentFactory.getUserEnvironment().hasErrors()) break;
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
	public int associateEntities(List<LogicalDevice> sources, List<Persistent> targets) {
		int count = 0;
		try {
			if(!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
				LogicalDeviceManager mgr = PersistenceHelper.makeLogicalDeviceManager();
				for(Persistent source: sources) {
					if(source instanceof LogicalDevice) {
						LogicalDevice ld = (LogicalDevice) source;
						for(Persistent target: targets) {
							// Inventory groups and geographic locations are accepted only here and
							// in disassociateEntities, not in the index-based pairing.
							if(target instanceof InventoryGroup) {
								InventoryGroup group = (InventoryGroup)target;
								// The group helper takes a list, so the single device is wrapped
								// in one.
								List<GroupEnabled> list = new ArrayList<GroupEnabled>();
								list.add(ld);
								EntityUtils.associateToInventoryGroup(group, list);
								if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
									count++;
							} else if (target instanceof GeographicLocation) {
								GeographicLocation location = (GeographicLocation) target;
								EntityUtils.associateToPlace(location, ld);
								if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
									count++;
							} else if(target instanceof LogicalDevice) {
								LogicalDevice childLD = (LogicalDevice) target;
								List<LogicalDevice> list =new ArrayList<LogicalDevice>();
								list.add(childLD);
								mgr.addLogicalDevicesToLogicalDevice(ld, list);
								if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
									count++;
							} else if (target instanceof LogicalDeviceAccount) {

								LogicalDeviceAccount lda = (LogicalDeviceAccount)target;
								if (!ld.equals(lda.getLogicalDevice())) {
									lda.setLogicalDevice(ld);
									count++;
								} else {
									log.error("", "Entities are already associated, cannot create association");
								}
							} else if (target instanceof PhysicalDevice) {
								PhysicalDevice pd = (PhysicalDevice)target;
								if (!ld.equals(pd.getMappedLogicalDevice())) {
									pd.setMappedLogicalDevice(ld);
									count++;
								} else {
									log.error("", "Entities are already associated, cannot create association");
								}
							} else if (target instanceof TelephoneNumber) {
								EntityUtils.createCustomInvolvement(ld, target);
								if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
									count++;
							} else if (target != null) {
								log.error("", "Association not supported for target entity of type " + target.getClass().getSimpleName());	
							}
							// This break leaves only the target loop, so the next source still
							// starts its own loop over the targets.
							if(UserEnvironmentFactory.getUserEnvironment().hasErrors()) break;
						}
					} else if (source != null) {
						log.error("", "Association not supported for source entity of type " + source.getClass().getSimpleName());
					}
				}
			}
		} catch (Exception e) {
			log.error("", e, "associateEntities");
		}
		return count;
	}

	@Override
	public int unpairAllEntities(List<LogicalDevice> sources, List<Persistent> targets) {
		int count = 0;
		try {
			if(!Utils.isEmpty(sources) && !Utils.isEmpty(targets) && (sources.size() == targets.size())) {
				LogicalDeviceManager mgr = PersistenceHelper.makeLogicalDeviceManager();
				for(int i=0;i< sources.size();i++) {
					Persistent source = sources.get(i);
					Persistent target = targets.get(i);

					if(source instanceof LogicalDevice) {
						LogicalDevice ld = (LogicalDevice) source;
						if(target instanceof LogicalDevice) {
							LogicalDevice childLD = (LogicalDevice) target;
							List<LogicalDevice> list =new ArrayList<LogicalDevice>();
							list.add(childLD);
							mgr.removeLogicalDevicesFromLogicalDevice(ld, list);
							if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
								count++;
						} else if (target instanceof LogicalDeviceAccount) {
							LogicalDeviceAccount lda = (LogicalDeviceAccount)target;
							// Only a link that currently points at this device is cleared.
							// Otherwise the error is logged and nothing is counted.
							if (ld.equals(lda.getLogicalDevice())) {
								lda.setLogicalDevice(null);
								count++;
							} else { 
								log.error("", "Entities are not associated, cannot delete association");		
							}
						} else if (target instanceof PhysicalDevice) {
							PhysicalDevice pd = (PhysicalDevice)target;
							if (ld.equals(pd.getMappedLogicalDevice())) {
								pd.setMappedLogicalDevice(null);
								count++;
							} else {
								log.error("", "Entities are not associated, cannot delete association");		
							}
						} else if (target instanceof TelephoneNumber) {
							EntityUtils.deleteCustomInvolvement(ld, target);
							if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
								count++;
						} else if (target != null) {
							log.error("", "Unpairing not supported for target entity of type " + target.getClass().getSimpleName());	
						}
						// The error check sits inside the device-source branch, so a source that
						// is not a logical device never stops the loop.
						if(UserEnvironmentFactory.getUserEnvironment().hasErrors())
							break;
					} else if (source != null) {
						log.error("", "Unpairing not supported for source entity of type " + source.getClass().getSimpleName());
					}
				}
			}
		} catch (Exception e) {
			log.error("", e, "unpairAllEntities");
		}
		return count;
	}

	@Override
	public int disassociateEntities(List<LogicalDevice> sources, List<Persistent> targets) {
		int count = 0;
		try {
			if(!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
				LogicalDeviceManager mgr = PersistenceHelper.makeLogicalDeviceManager();
				for(Persistent source: sources) {
					if(source instanceof LogicalDevice) {
						LogicalDevice ld = (LogicalDevice) source;
						for(Persistent target: targets) {
							if(target instanceof InventoryGroup) {
								InventoryGroup group = (InventoryGroup)target;
								List<GroupEnabled> list = new ArrayList<GroupEnabled>();
								list.add(ld);
								EntityUtils.disassociateFromInventoryGroup(group, list);
								if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
									count++;
							} else if (target instanceof GeographicLocation) {
								GeographicLocation location = (GeographicLocation) target;
								// Removes this device from the place; it is counted only if no
								// error is flagged afterwards.
								EntityUtils.disassociateFromPlace(location, ld);
								if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
									count++;
							} else if(target instanceof LogicalDevice) {
								LogicalDevice childLD = (LogicalDevice) target;
								List<LogicalDevice> list =new ArrayList<LogicalDevice>();
								list.add(childLD);
								mgr.removeLogicalDevicesFromLogicalDevice(ld, list);
								if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
									count++;
							} else if (target instanceof LogicalDeviceAccount) {
								LogicalDeviceAccount lda = (LogicalDeviceAccount)target;
								if (ld.equals(lda.getLogicalDevice())) {
									lda.setLogicalDevice(null);
									count++;
								} else { 
									log.error("", "Entities are not associated, cannot delete association");		
								}
							} else if (target instanceof PhysicalDevice) {
								PhysicalDevice pd = (PhysicalDevice)target;
								if (ld.equals(pd.getMappedLogicalDevice())){
									pd.setMappedLogicalDevice(null);
									count++;
								} else {
									log.error("", "Entities are not associated, cannot delete association");
								}
							} else if (target instanceof TelephoneNumber) {
								EntityUtils.deleteCustomInvolvement(ld, target);
								if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
									count++;
							} else if (target != null) {
								log.error("", "Disassociation not supported for target entity of type " + target.getClass().getSimpleName());	
							}
							// Like associateEntities, this ends only the current source's target
							// loop.
							if(UserEnvironmentFactory.getUserEnvironment().hasErrors())
								break;
						}
					} else if (source != null) {
						log.error("", "Disassociation not supported for source entity of type " + source.getClass().getSimpleName());
					}
				}
			}
		} catch (Exception e) {
			log.error("", e, "disassociateEntities");
		}
		return count;
	}




	// ********************************* MISCELLANEOUS ********************************

	@Override
	public void setProperty(LogicalDeviceType type, String name, String value) {
		// Appends a new entry on every call without checking existing names, so setting the same
		// name twice leaves two properties.
		PropertyType property = type.addNewProperty();
		property.setName(name);
		property.setValue(value);

	}

	/**
	 * Basic level of validation for updates
	 * @param logicalDevice
	 */
	@Override
	protected void validateForUpdate(LogicalDeviceType logicalDevice) {
		// Id, specification name, start date and state are fixed after creation; each one present
		// adds a logged error, and all four are checked.
		if(logicalDevice.getId()!= null) {
			log.error("", "Invalid request ID cannot be updated");
		}
		if(logicalDevice.getSpecification() != null && logicalDevice.getSpecification().getName() != null) {
			log.error("", "Invalid request Specification cannot be updated");
		}
		if(logicalDevice.getStartDate() != null) {
			log.error("", "Invalid request Start Date cannot be updated");
		}
		if(logicalDevice.getState() != null) {
			log.error("", "Invalid request state cannot be updated");
		}
	}

	/**
	 * Get the search criteria for the SearchCriteriaType passed 
	 * @param criteria SearchCriteriaType 
	 * @return LogicalDeviceSearchCriteria
	 */
	@Override
	public LogicalDeviceSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {
		LogicalDeviceManager mgr = PersistenceHelper.makeLogicalDeviceManager();
		LogicalDeviceSearchCriteria searchCriteria = mgr.makeLogicalDeviceSearchCriteria();
		// A null or nil criteria returns a blank criteria object with no filters set.
		if(criteria != null && !criteria.isNil()) {
			// Range, query fields and lock policy are applied before the entity-specific filters.
			setQueryRange(criteria, searchCriteria);
			setQueryCriteria(criteria, searchCriteria);
			// This is where a lock in the request becomes part of the search, which is why some
			// callers clear it first.
			setLockPolicy(criteria.getLock(), searchCriteria);
			if (criteria.getSpecification() != null && !criteria.getSpecification().isNil()) {
				LogicalDeviceSpecification spec = EntityUtils.<LogicalDeviceSpecification>getSpecification(LogicalDeviceSpecification.class, criteria.getSpecification());
				if(spec == null){
					log.error("", "Specification not found " + criteria.getSpecification().getName());
				} else {
					searchCriteria.setLogicalDeviceSpecification(spec);
				}
			}
			// An unknown admin or assignment state name is logged and that filter is left out
			// instead of failing the search.
			if(criteria.isSetAdminState() && criteria.getAdminState() != null){
				InventoryState state = EntityUtils.getAdminState(criteria.getAdminState());
				if (state == null) {
					log.error("", "Invalid Admin State specified " + criteria.getAdminState());
				} else {
					searchCriteria.setAdminState(state);
				}
			}
			if(criteria.isSetAssignmentState() && criteria.getAssignmentState() != null){
				AssignmentState state = EntityUtils.getAssignmentState(criteria.getAssignmentState());
				if (state == null) {
					log.error("", "Invalid Assignment State specified " + criteria.getAssignmentState());
				} else {
					searchCriteria.setAssignmentState(state);
				}
			}
			// Inventory-group filters are logged as unsupported and ignored, and the rest of the
			// criteria is still returned.
			if (criteria.getInventoryGroup() != null && !criteria.getInventoryGroup().isNil()) {
				log.error("", "Search by Inventory Group is not Supported. ");
			}
		}
		return searchCriteria;
	}

	@Override
	public LogicalDeviceSearchCriteria getSearchCriteria(LogicalDeviceType entityType) {
		LogicalDeviceManager mgr = null;
		LogicalDeviceSearchCriteria searchCriteria = null;
		try {
			if(entityType != null && !entityType.isNil()) {
				mgr = PersistenceHelper.makeLogicalDeviceManager();
				searchCriteria = mgr.makeLogicalDeviceSearchCriteria();
				if (entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {
					LogicalDeviceSpecification spec = EntityUtils.<LogicalDeviceSpecification>getSpecification(LogicalDeviceSpecification.class, entityType.getSpecification());
					if(spec == null){
						log.error("", "Specification not found " + entityType.getSpecification().getName());
					} else {
						searchCriteria.setLogicalDeviceSpecification(spec);
					}
				}
				//Request id
				if (entityType.getId() != null) {
					CriteriaItem item = searchCriteria.makeCriteriaItem();
					item.setValue(entityType.getId());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					searchCriteria.setId(item);
				}
				//Request name
				if (entityType.getName() != null && !entityType.isNilName()) {
					CriteriaItem item = searchCriteria.makeCriteriaItem();
					item.setValue(entityType.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					searchCriteria.setName(item);
				}
				//customCharacteristics
				setCharacteristicCriteria(searchCriteria, entityType.getPropertyList());
			}
		} catch (Exception ve) {
			// Any exception, including runtime ones, is logged, and whatever criteria was built so
			// far is returned.
			log.error("", ve, "getSearchCriteria");
		}
		return searchCriteria;
	}
}
