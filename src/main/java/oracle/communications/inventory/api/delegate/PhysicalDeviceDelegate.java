/*
 * Turns physical-device web-service requests into equipment-manager calls and returns the
 * persistent devices affected. Devices are found in one of two ways. A request entity goes through
 * getEntity, then findEntity(PhysicalDeviceType), and is matched on id, name, specification and
 * properties without regard to case. Search criteria go through findEntity(SearchCriteriaType) and
 * getSearchCriteria, which also apply range, lock, state and specification filters. Create,
 * update, delete, reserve, unreserve and update-reservation each collect devices this way and then
 * act on the batch, logging most failures instead of throwing and checking the shared user
 * environment's error state before writing. Pair and unpair work index by index over equal-length
 * lists, while associate and disassociate combine every source with every target.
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
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceReservation;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.PhysicalDeviceType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * PhysicalDeviceDelegate class that handles create, update, find, delete, reserve, unreserve, update reservation, disassociate, unpair,
 * associate, and pair of Physical Devices request.
 */
public class PhysicalDeviceDelegate extends BaseEntityDelegate<PhysicalDevice, PhysicalDeviceType> implements EntityDelegate<PhysicalDevice, PhysicalDeviceType> {
 
    /**
     * One logger shared by all instances; failures below are reported through it with the calling
     * method's name as the last argument, and most methods then return normally instead of
     * propagating.
     */
    private static Log log = LogFactory.getLog(PhysicalDeviceDelegate.class);

	/**
	 * Returns an instance of a PhysicalDeviceType entity.
	 * 
	 * @return instance of a PhysicalDeviceType entity
	 */
	@Override
	public PhysicalDeviceType makeEntityType() {
		// A fresh, empty request object; getEntity fills one with only the id, name and
		// specification of a caller's request, so other fields of that request never reach the
		// search.
		return PhysicalDeviceType.Factory.newInstance();
	}
	
	/**
	 * Returns a list containing a created Physical Device
	 * 
	 * @param entities List of PhysicalDeviceType requests
	 * @return list containing a created Physical Device
	 */
	@Override
	public List<PhysicalDevice> createEntity(List<PhysicalDeviceType> entities) {
		List<PhysicalDevice> results = new ArrayList<PhysicalDevice>(entities.size());
		EquipmentManager equipmentManager = PersistenceHelper.makeEquipmentManager();
		if(!Utils.isEmpty(entities)){
			try {
				// Every request is first turned into an in-memory device by populate, and the
				// whole batch is persisted afterwards in a single createPhysicalDevices call.
				for(PhysicalDeviceType entityType : entities) {
					PhysicalDevice physicalDevice = equipmentManager.makePhysicalDevice();
					EntityUtils.populate(physicalDevice, entityType);
					results.add(physicalDevice);
				}
				// The list is replaced by what the manager returns. If a ValidationException is
				// raised here or inside the loop, this assignment is skipped and the method
				// returns the populated devices built up to that point.
				results = equipmentManager.createPhysicalDevices(results);
			}catch (ValidationException ve) {
				log.error("", ve, "createEntity");
			}
		}
		return results;
	}
	
	/**
	 * Returns a list containing an existing Physical Device matched by ID, 
	 * Name or Specification if the Physical Device exists
	 * 
	 * @param entityType PhysicalDeviceType
	 * @return list containing an existing Physical Device
	 */
	@Override
	public List<PhysicalDevice> getEntity(PhysicalDeviceType entityType) {
		List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
		try {
			if(entityType == null || entityType.isNil())
				return list;
			// stopQuery stays true unless the request has an id or a name, so a specification
			// alone is not enough; a request with only specification "X" returns an empty list
			// without any query.
			boolean stopQuery = true;
			// The copy carries only id, name and specification, so findEntity later sees an empty
			// property list and applies no characteristic filter for requests coming through here.
			PhysicalDeviceType type = makeEntityType();
			if(entityType.isSetId()) {
				type.setId(entityType.getId());
				stopQuery = false;
			}
			
			if(entityType.isSetName()) {
				type.setName(entityType.getName());
				stopQuery = false;
			}
			
			if(entityType.isSetSpecification()) {
				type.setSpecification(entityType.getSpecification());
			}
			
			if(!stopQuery) {
				list = findEntity(type);
			}
		} catch(Exception e) {
			// Any exception, not just validation failures, is logged here and the list gathered so
			// far, empty at this point, is returned.
			log.error("", e, "getEntity");
		}
		return list;
	}
	
	/**
	 * Returns a list containing an existing Physical Devices matched by ID or Name or Specification if the Physical Device exists
	 * 
	 * @param entities List of PhysicalDeviceType
	 * @return list containing an existing Physical Device
	 */
	@Override
	public List<PhysicalDevice> getEntity(List<PhysicalDeviceType> entities) {
		List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
		try {
			if(!Utils.isEmpty(entities)) {
				for(PhysicalDeviceType entityType : entities) {
					// Results are concatenated in request order without removing duplicates, so a
					// device matched by two requests appears twice in the returned list.
					list.addAll(getEntity(entityType));
				}
			}
		} catch(Exception e) {
			log.error("", e, "getEntity");
		}
		return list;
	}
	
	/**
	 * Returns a list of physical devices matched by the search criteria
	 * 
	 * @param criteria Search Criteria
	 * @return list of physical devices
	 */
	@Override
	public List<PhysicalDevice> findEntity(SearchCriteriaType criteria) {
		List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
		EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
		PhysicalDeviceSearchCriteria searchCriteria = null;
		try {
			// getSearchCriteria also hands the criteria's lock settings to setLockPolicy, which is
			// why updateEntity releases locks on the devices it gets from here.
			searchCriteria = getSearchCriteria(criteria);
			List<PhysicalDevice> results = new ArrayList<PhysicalDevice>();
			results = mgr.findPhysicalDevices(searchCriteria);
			// A find can change state: when the criteria carries a non-nil reservation and the
			// user environment reports no errors, all found devices are reserved in one call. If
			// that reservation throws a ValidationException, the devices are never added at the
			// next step and an empty list is returned.
			if(criteria.getReservation() != null && !criteria.getReservation().isNil() && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
				ResourceReservationType resType = criteria.getReservation();
				reserveResources(resType, PhysicalDeviceReservation.class, results);
			}
			if(!Utils.isEmpty(results))
				list.addAll(results);
		} catch (ValidationException ve) {
			log.error("", ve, "findEntity");
		}
		return list;
	}
	
	/**
	 * Returns a list of Physical Devices matched by ID or Name or Specification if the Physical Device exists
	 * 
	 * @param entityType PhysicalDeviceType
	 * @return list containing an existing Physical Device
	 */
	@Override
	public List<PhysicalDevice> findEntity(PhysicalDeviceType entityType) {
		List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
		try {
			if(entityType == null || entityType.isNil())
				return list;
			EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
			PhysicalDeviceSearchCriteria searchCriteria = mgr.makePhysicalDeviceSearchCriteria();

			// An unknown specification is logged and the search still runs without that filter; a
			// request with id "PD1" and an unknown specification is searched by id alone.
			if(entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {
				PhysicalDeviceSpecification spec = EntityUtils.getSpecification(PhysicalDeviceSpecification.class,
						entityType.getSpecification());
				if(spec == null) {
					log.error("", new Object[] {"Specification not found " + entityType.getSpecification().getName()});
				}else {
					searchCriteria.setPhysicalDeviceSpecification(spec);
				}
			}

			// Id and name both use EQUALS_IGNORE_CASE, so "pd1" matches "PD1"; only the name is
			// additionally skipped when it is explicitly nil.
			if(entityType.getId() != null) {
				CriteriaItem item = searchCriteria.makeCriteriaItem();
				item.setValue(entityType.getId());
				item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
				searchCriteria.setId(item);
			}

			if(entityType.getName() != null && !entityType.isNilName()) {
				CriteriaItem item = searchCriteria.makeCriteriaItem();
				item.setValue(entityType.getName());
				item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
				searchCriteria.setName(item);
			}

			// The request's properties are handed to the base-class helper, which adds them to the
			// criteria as characteristic filters.
			setCharacteristicCriteria(searchCriteria, entityType.getPropertyList());
			List<PhysicalDevice> results = new ArrayList<PhysicalDevice>();
			results = mgr.findPhysicalDevices(searchCriteria);
			if(!Utils.isEmpty(results))
				list.addAll(results);
		} catch (ValidationException ve) {
			log.error("", ve, "findEntity");
		}
		return list;
	}
	
	/**
	 * Returns a list of Physical Devices which are matched by Id or Name and updated with values on PhysicalDeviceType request
	 * 
	 * @param entity PhysicalDeviceType request
	 * @param criteriaType SearchCriteriaType request
	 * @return list of Physical Devices which are updated
	 */
	@Override
	public List<PhysicalDevice> updateEntity(PhysicalDeviceType entity, SearchCriteriaType criteriaType) {
		List<PhysicalDevice> results = new ArrayList<PhysicalDevice>();
		EquipmentManager pdManager =  PersistenceHelper.makeEquipmentManager();
		// Returning here, before the search, means no lock is taken and the finally block below is
		// never reached.
		if(entity == null || entity.isNil())
			return results;
		try {
			// validateForUpdate reports id, specification name, start date and state as not
			// updatable, and this method carries on with the update afterwards.
			validateForUpdate(entity);
			// The devices to change come from the criteria, not from the entity's id or name; the
			// entity only carries the new values.
			List<PhysicalDevice> pdList = findEntity(criteriaType);
			for(PhysicalDevice pd : pdList) {
				// Each field is copied only when non-empty, so a blank value never clears a field;
				// a request with name "PD-9" and description "" renames the device and keeps its
				// description.
				if(!Utils.isEmpty(entity.getName())) {
					pd.setName(entity.getName());
				}
				if(!Utils.isEmpty(entity.getDescription())) {
					pd.setDescription(entity.getDescription());
				}
				// The location code is stored before it is resolved. A location that resolves to a
				// NetworkEntityCode or to nothing is reported through validationException, and
				// only a PropertyLocation is also attached as the device's property location.
				if(!Utils.isEmpty(entity.getNetworkLocation())) {
					pd.setNetworkLocationCode(entity.getNetworkLocation());
					LocationManager locationManager = PersistenceHelper.makeLocationManager();
					NetworkEntityLocation networkEntityLocation = null;
					networkEntityLocation = locationManager.findNetworkEntityLocation(entity.getNetworkLocation());
					if(networkEntityLocation != null) {
						if(networkEntityLocation instanceof NetworkEntityCode) {
							log.validationException("ws.entityUtilsNECtoPD", new IllegalArgumentException(), entity.getNetworkLocation());
						}
						if(networkEntityLocation instanceof PropertyLocation){
							pd.setPropertyLocation((PropertyLocation) networkEntityLocation);
						}
					}else {
						log.validationException("ws.entityUtilsNLNotFound", new IllegalArgumentException(), entity.getNetworkLocation());
					}
				}
				if(!Utils.isEmpty(entity.getSerialNumber())) {
					pd.setSerialNumber(entity.getSerialNumber());
				}
				if(!Utils.isEmpty(entity.getPhysicalAddress())) {
					pd.setPhysicalAddress(entity.getPhysicalAddress());
				}
				if(!Utils.isEmpty(entity.getPhysicalLocation())) {
					pd.setPhysicalLocation(entity.getPhysicalLocation());
				}
				// Characteristics are applied to every matched device, whether or not the request
				// has any properties.
				EntityUtils.setCharacteristic((CharacteristicExtensible) pd, entity.getPropertyList());
				results.add(pd);	
			}
			// All matched devices are written back in one batch, and the list becomes the
			// manager's returned devices.
			results = pdManager.updatePhysicalDevices(results);
		} catch (Exception ve) {
			log.error("", ve, "updateEntity");
		}finally {
			// Runs on success and on failure, releasing by the criteria's lock setting the devices
			// the search may have locked.
			releaseLocks(criteriaType.getLock(), results);
		}
		
		return results;
	}
	
	/**
	 * Returns a list of Physical Devices which match by Id or Name and are deleted if the Physical Device exists
	 * 
	 * @param entities List of PhysicalDeviceType requests
	 * @return list of Physical Devices which are deleted
	 */
	@Override
	public List<PhysicalDevice> deleteEntity(List<PhysicalDeviceType> entities) {
		List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
		try {
			if(!Utils.isEmpty(entities)) {
				for(PhysicalDeviceType entityType : entities) {
					// Goes through getEntity, so only requests with an id or a name can match
					// anything.
					List<PhysicalDevice> results = getEntity(entityType);
					list.addAll(results);
				}
				// The error is logged only when requests were given but none matched; a null or
				// empty request list returns an empty list without logging.
				if(Utils.isEmpty(list)) {
					log.error("", new Object[] { "No Physical Devices found to perform deletion."});
				}
			}
			// Deletion happens only when something was found and the user environment reports no
			// errors at this point; the found devices are returned even when deletion is skipped
			// or fails.
			if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
				EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
				mgr.deletePhysicalDevices(list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "deleteEntity");
		}
		return list;
	}
	
	/**
	 * Returns a list of Physical Devices which are matched by search criteria and deleted if 
	 * the Physical Device exists
	 * 
	 * @param criteria SearchCriteriaType
	 * @return list of Physical Devices which are deleted
	 */
	@Override
	public List<PhysicalDevice> deleteEntity(SearchCriteriaType criteria) {
		// Clearing the lock on the caller's criteria means getSearchCriteria passes no lock to
		// setLockPolicy for this search.
		criteria.setLock(null);
		// findEntity also reserves the found devices if the criteria carries a reservation, before
		// anything is deleted.
		List<PhysicalDevice> list = findEntity(criteria);
		try {
			if(Utils.isEmpty(list)) {
				log.error("", new Object[] { "Unable to find entities to delete"});
			}
			if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
				EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
				mgr.deletePhysicalDevices(list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, "deleteEntity");
		}
		return list;
	}
	
	/**
	 * Returns a list of Physical Devices which are matched by ID or Name or Specification and reserved 
	 * if the Physical Device exists
	 * 
	 * @param entities PhysicalDeviceType List of requests
	 * @param reservation ResourceReservationType request
	 * @return list of Physical Devices which are matched by ID or Name or Specification and reserved
	 */
	@Override
	public List<PhysicalDevice> reserveEntity(List<PhysicalDeviceType> entities, ResourceReservationType reservation) {
		List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
		try {
			if(!Utils.isEmpty(entities)) {
				for(PhysicalDeviceType entityType : entities) {
					List<PhysicalDevice> results =  getEntity(entityType);
					list.addAll(results);
				}
				if(Utils.isEmpty(list)) {
					log.error("", new Object[] { "No Physical Devices found to perform Reservation."});
				}
			}
			// All found devices are reserved together in one reserveResources call, and only when
			// a non-nil reservation was supplied and the user environment has no errors.
			if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil()) 
				reserveResources(reservation, PhysicalDeviceReservation.class, list);
		} catch (ValidationException ve) {
			log.error("", ve, "reserveEntity");
			// On a ValidationException this variant returns a new empty list rather than the
			// devices it found, unlike the other reservation methods.
			return new ArrayList<PhysicalDevice>(1);
		}
		return list;
	}
	
	/**
	 * Returns a list of Physical Devices matched by search criteria and reserved if the Physical Device exists
	 * 
	 * @param criteria Search Criteria
	 * @param reservation ResourceReservationType request
	 * @return list of Physical Devices which are reserved
	 */
	@Override
	public List<PhysicalDevice> reserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {
		// The lock is cleared so the search itself takes none; the devices are locked explicitly
		// through the row lock manager below.
		criteria.setLock(null);
		List<PhysicalDevice> list = findEntity(criteria);
		try {
			if(Utils.isEmpty(list)) {
				log.error("", new Object[] { "Unable to find entities to unreserve"});
			}else {
				RowLockManager rlMgr = PersistenceHelper.makeRowLockManager();
				LockPolicy lockPolicy = PersistenceHelper.makeLockPolicy();
				// The lock policy is sized to the batch; with 5 devices found, numberOfResources
				// is 5 and all of them are locked in one call.
				lockPolicy.setNumberOfResources(list.size());
				rlMgr.lock(list, lockPolicy);
			}
			// The if has no braces and governs the whole try statement, so both the reservation
			// and the releaseLocks in its finally run only when this condition holds.
			if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil()) 
				try {
					reserveResources(reservation, PhysicalDeviceReservation.class, list);
				}catch (ValidationException ve) {
					log.error("", ve, "reserveEntity");
				}
				finally {
					releaseLocks(criteria.getLock(), list);
				}
				
		} catch (ValidationException ve) {
			log.error("", ve, "reserveEntity");
		}
		return list;
	}
	
	/**
	 * Returns list of physical devices matched by ID or Name or Specification and unreserved if the Physical Device exists
	 * 
	 * @param entities List of PhysicalDeviceType requests
	 * @param reservation ResourceReservationType request
	 * @return list of physical devices which are unreserved
	 */
	@Override
	public List<PhysicalDevice> unreserveEntity(List<PhysicalDeviceType> entities, ResourceReservationType reservation) {
		List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
		try {
			if(!Utils.isEmpty(entities)) {
				for(PhysicalDeviceType entityType : entities) {
					List<PhysicalDevice> results =  getEntity(entityType);
					list.addAll(results);
				} 
				if(Utils.isEmpty(list)) {
					log.error("", new Object[] { "No Physical Devices found to delete reservation."});
				}
			}
			// Same gating as reservation: something found, no user-environment errors and a
			// non-nil reservation, then one unreserveResources call for the whole batch.
			if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil()) 	 
				unreserveResources(reservation, PhysicalDeviceReservation.class, list);
		} catch (ValidationException ve) {
			log.error("", ve, "unreserveEntity");
		}
		return list;
	}
	
	/**
	 * Returns list of physical devices matched by search criteria and unreserved if the Physical Device exists
	 * 
	 * @param criteria Search Criteria 
	 * @param reservation ResourceReservationType request
	 * @return list of physical devices which are unreserved
	 */
	@Override
	public List<PhysicalDevice> unreserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {
		// Clears the lock for the search as in the other criteria variants; the search can still
		// reserve devices first if the criteria carries a reservation.
		criteria.setLock(null);
		List<PhysicalDevice> list = findEntity(criteria);
		try {
			if(Utils.isEmpty(list)) {
				log.error("", new Object[] { "Unable to find entities to unreserve"});
			}
			if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil()) 	 
				unreserveResources(reservation, PhysicalDeviceReservation.class, list);
		} catch (ValidationException ve) {
			log.error("", ve, "unreserveEntity");
		}
		return list;
	}
	
	/**
	 * Returns a list of Physical Devices matched by ID or Name or Specification and reservation is updated if the Physical Device exists
	 * 
	 * @param entities List of PhysicalDeviceType requests
	 * @param reservation ResourceReservationType request
	 * @return list containing Physical Devices which are updated with reservation
	 */
	@Override
	public List<PhysicalDevice> updateReservation(List<PhysicalDeviceType> entities, ResourceReservationType reservation) {
		List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
		try {
			if(!Utils.isEmpty(entities)) {
				for(PhysicalDeviceType entityType : entities) {
					List<PhysicalDevice> results =  getEntity(entityType);
					list.addAll(results);
				} 
				// Logs when the counts differ: 3 requests with 2 found is logged, and so is a name
				// that matches two devices, giving 4 devices for 3 requests.
				if(Utils.isEmpty(list) || list.size()!=entities.size()) {
					log.error("", new Object[] { "Unable to find entities to update reservation"});
				}
			}
			// updateReservations gets only the reservation request; the found devices are not
			// passed, so the list only decides whether the call happens.
			if(!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil()) 	 
				updateReservations(reservation);
		} catch (ValidationException ve) {
			log.error("", ve, "updateReservation");
		}
		return list;
	}
	
    /**
     * Pairs sources[i] with targets[i] and returns how many pairs were made. Both lists must be
     * non-empty and equal in length, otherwise an error is logged and 0 is returned. For sources
     * [pd1, pd2] and targets [ld1, pdX], pd1 is mapped to ld1 and pdX becomes a child of pd2,
     * giving 2. Null entries are skipped without logging or counting.
     */
    @Override
    public int pairAllEntities(List<PhysicalDevice> sources, List<Persistent> targets) {
    	int count=0;
        try {
            if(Utils.isEmpty(sources) || Utils.isEmpty(targets) || sources.size() != targets.size()) {
            	log.error("", new Object[] {"Do not have the same quantity for source and target entities to create pairs"});
            }else {
            	EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
            	for(int i=0; i<sources.size(); i++) {
            		Persistent source = sources.get(i);
            		Persistent target = targets.get(i);
            		if(source instanceof PhysicalDevice) {
            			PhysicalDevice pd = (PhysicalDevice) source;
            			if(target instanceof LogicalDevice) {
            				LogicalDevice ld = (LogicalDevice) target;
            				// An error is logged only when the device is already mapped to this
            				// same logical device; a device mapped to ld1 and paired with ld2 is
            				// silently remapped to ld2 and counted.
            				if(pd.getMappedLogicalDevice() != null && pd.getMappedLogicalDevice().equals(ld)) {
            					log.error("", new Object[] {"Entities are already associated, cannot create association"});
            				}else {
            					pd.setMappedLogicalDevice(ld);
            					// This branch counts the pair without consulting the user
            					// environment's error state, unlike the other branches.
            					count++;
            				}
            			} else if(target instanceof PhysicalDevice){
	    					PhysicalDevice childPD = (PhysicalDevice)target;
	    					List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
	    					list.add(childPD);
	    					// The target device is added as a child through a one-element list.
	    					mgr.addPhysicalDevicesToPhysicalDevice(pd, list);
	    					if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
	    						count++;
            			} else if(target instanceof LogicalDeviceAccount || target instanceof TelephoneNumber){
	    					// Logical device accounts and telephone numbers are linked through a
	    					// custom involvement instead of a direct reference.
	    					EntityUtils.createCustomInvolvement(pd, target);
	    					if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
	    						count++;
	    				} else {
	    					if(target != null) {
	    						log.error("", new Object[] {"Pairing not supported for target entity of type " + target.getClass().getSimpleName()});
	    					}
	    				}
            		} else {
            			if(source != null) {
            				log.error("", new Object[] {"Pairing not supported for source entity of type " + source.getClass().getSimpleName()});
            			}
            		}
            		// Stops at the first pair after which the user environment has errors; pairs
            		// already made are not undone here, and count covers them.
            		if(UserEnvironmentFactory.getUserEnvironment().hasErrors())
            			break;
            	}
            }
        } catch (Exception e) {           
            // Any exception ends the loop; the count reached so far is still returned.
            log.error("", e, "pairAllEntities");
        }

        return count;
    }

    /**
     * Combines every source with every target with no length check, so 2 devices and 3 targets
     * give up to 6 associations. Beyond the pairing targets, it also accepts inventory groups and
     * geographic locations. The return value counts successful associations.
     */
    @Override
    public int associateEntities(List<PhysicalDevice> sources, List<Persistent> targets) {
    	int count=0;
        try {
            if(!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
            	EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
                for (int i=0; i<sources.size(); i++) {
                	Persistent source = sources.get(i);   
                	if(source instanceof PhysicalDevice) {
                		PhysicalDevice pd = (PhysicalDevice) source;
                		for(int j=0; j<targets.size(); j++) {
                			Persistent target = targets.get(j);
                			if (target instanceof InventoryGroup) {
                				InventoryGroup group = (InventoryGroup) target;
                				List<GroupEnabled> list = new ArrayList<GroupEnabled>();
                				// The device is cast to GroupEnabled; if the cast fails, the
                				// ClassCastException is caught by the outer handler, which ends
                				// the whole call.
                				list.add((GroupEnabled)pd);
        						EntityUtils.associateToInventoryGroup(group, list);
        						if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
        							count++;
    						} else if(target instanceof GeographicLocation){
    							GeographicLocation location = (GeographicLocation) target;
    							EntityUtils.associateToPlace(location, pd);
    							if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
        							count++;
    						} else if (target instanceof LogicalDevice) {
                				LogicalDevice ld = (LogicalDevice) target;
                				// As in pairing, only an existing mapping to the same logical
                				// device is rejected; a different mapping is replaced and counted.
                				if (pd.getMappedLogicalDevice() != null && pd.getMappedLogicalDevice().equals(ld)) {
                					log.error("", new Object[] {"Entities are already associated, cannot create association"});
                				} else {
                					pd.setMappedLogicalDevice(ld);
                					count++;
                				}
                			} else if (target instanceof PhysicalDevice) {
    	    					PhysicalDevice childPD = (PhysicalDevice)target;
    	    					List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
    	    					list.add(childPD);
    	    					mgr.addPhysicalDevicesToPhysicalDevice(pd, list);
    	    					if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
    	    						count++;
                			} else if(target instanceof LogicalDeviceAccount || target instanceof TelephoneNumber){
    	    					EntityUtils.createCustomInvolvement(pd, target);
    	    					if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
    	    						count++;
    	    				} else {
    	    					if(target != null) {
    	    						log.error("", new Object[] {"Association not supported for target entity of type " + target.getClass().getSimpleName()});
    	    					}
    	    				}
                		// The break leaves only the inner target loop, and the outer loop then
                		// moves on to the next source.
                		if(UserEnvironmentFactory.getUserEnvironment().hasErrors())
                			break;
                		}
                	} else {
            			if(source != null) {
            				log.error("", new Object[] {"Association not supported for source entity of type " + source.getClass().getSimpleName()});
            			}
            		}                 	
                }
            }          
        }catch (Exception e) {           
            log.error("", e, "associateEntities");
        }
        return count;
    }

    /**
     * Works index by index like pairAllEntities, but empty or unequal lists return 0 without
     * logging anything.
     */
    @Override
    public int unpairAllEntities(List<PhysicalDevice> sources, List<Persistent> targets) {
    	int count=0;
        try {
            if(!Utils.isEmpty(sources) && !Utils.isEmpty(targets) && sources.size() == targets.size()) {
            	EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
            	for(int i=0; i<sources.size(); i++) {
            		Persistent source = sources.get(i);
            		Persistent target = targets.get(i);
            		if(source instanceof PhysicalDevice) {
            			PhysicalDevice pd = (PhysicalDevice) source;
            			if(target instanceof LogicalDevice) {
            				LogicalDevice ld = (LogicalDevice) target;
            				// ld.equals is called with the current mapping, so a device with no
            				// mapping counts as not associated and the error is logged.
            				if(ld.equals(pd.getMappedLogicalDevice())) {
            					pd.setMappedLogicalDevice(null);
            					count++;
            				}else {
            					log.error("", new Object[] {"Entities are not associated, cannot delete association"});
            				}
            			} else if(target instanceof PhysicalDevice){
	    					PhysicalDevice childPD = (PhysicalDevice)target;
	    					List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
	    					list.add(childPD);
	    					// The child device is detached through a one-element list; the pair
	    					// counts only if the user environment reports no errors afterwards.
	    					mgr.removePhysicalDevicesFromPhysicalDevice(pd, list);
	    					if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
	    						count++;
            			} else if(target instanceof LogicalDeviceAccount || target instanceof TelephoneNumber){
	    					EntityUtils.deleteCustomInvolvement(pd, target);
	    					if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
	    						count++;
	    				} else {
	    					if(target != null) {
	    						log.error("", new Object[] {"Unpairing not supported for target entity of type " + target.getClass().getSimpleName()});
	    					}
	    				}
            			// This check sits inside the PhysicalDevice branch, so a non-device source
            			// never ends the loop.
            			if(UserEnvironmentFactory.getUserEnvironment().hasErrors())
                			break;
                	} else {
            			if(source != null) {
            				log.error("", new Object[] {"Unpairing not supported for source entity of type " + source.getClass().getSimpleName()});
            			}
            		}
            	}
            }
        } catch (Exception e) {           
            log.error("", e, "unpairAllEntities");
        }

        return count;
    }

    /**
     * Mirrors associateEntities by removing links for every source and every target combination,
     * returning how many removals succeeded; 2 devices and 2 groups give up to 4.
     */
    @Override
    public int disassociateEntities(List<PhysicalDevice> sources, List<Persistent> targets) {
    	int count=0;
        try {
            if(!Utils.isEmpty(sources) && !Utils.isEmpty(targets)) {
            	EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
                for (int i=0; i<sources.size(); i++) {
                	Persistent source = sources.get(i);
                	if(source instanceof PhysicalDevice) {
                        PhysicalDevice pd = (PhysicalDevice) source;
                        for(int j=0; j<targets.size(); j++) {
                        	Persistent target = targets.get(j);
                        	if (target instanceof InventoryGroup) {
                        		InventoryGroup group = (InventoryGroup) target;
                        		List<GroupEnabled> list = new ArrayList<GroupEnabled>();
                        		list.add((GroupEnabled)pd);
								EntityUtils.disassociateFromInventoryGroup(group, list);
								if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
									count++;
							}else if(target instanceof GeographicLocation){
								GeographicLocation location = (GeographicLocation) target;
								EntityUtils.disassociateFromPlace(location, pd);
								if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
									count++;
							} else if (target instanceof LogicalDevice) {
                        		LogicalDevice ld = (LogicalDevice) target;
                        		// Clears the mapping only when this exact logical device is the
                        		// one mapped; otherwise it logs and leaves the mapping unchanged.
                        		if(ld.equals(pd.getMappedLogicalDevice())) {
                        			pd.setMappedLogicalDevice(null);
                        			count++;
                        		}else {
                        			log.error("", new Object[] {"Entities are not associated, cannot delete association"});
                        		}
                        	} else if(target instanceof PhysicalDevice){
    	    					PhysicalDevice childPD = (PhysicalDevice)target;
    	    					List<PhysicalDevice> list = new ArrayList<PhysicalDevice>();
    	    					list.add(childPD);
    	    					mgr.removePhysicalDevicesFromPhysicalDevice(pd, list);
    	    					if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
    	    						count++;
                			} else if(target instanceof LogicalDeviceAccount || target instanceof TelephoneNumber){
    	    					EntityUtils.deleteCustomInvolvement(pd, target);
    	    					if(!UserEnvironmentFactory.getUserEnvironment().hasErrors())
    	    						count++;
    	    				} else {
    	    					if(target != null) {
    	    						log.error("", new Object[] {"Disassociation not supported for target entity of type " + target.getClass().getSimpleName()});
    	    					}
    	    				}
                			// As in associateEntities, the break ends only the target loop for the
                			// current source.
                			if(UserEnvironmentFactory.getUserEnvironment().hasErrors())
                    			break;
                        }
                	} else {
            			if(source != null) {
            				log.error("", new Object[] {"Disassociation not supported for source entity of type " + source.getClass().getSimpleName()});
            			}
            		}                	
                }
            }         
        } catch (Exception e) {           
            log.error("", e, "disassociateEntities");
        }
        return count;
    }
    
    /**
     * Each call appends a new property element through addNewProperty, so setting the same name
     * twice produces two entries rather than replacing the first.
     */
    @Override
    public void setProperty(PhysicalDeviceType type, String name, String value) {
        PropertyType property =  type.addNewProperty();
        property.setName(name);
        property.setValue(value);
    }

    /**
     * Validates that during an update physical device does not specify
     * fields that cannot be updated
     * 
     * @param physicalDevice PhysicalDeviceType
     */
	@Override
	protected void validateForUpdate(PhysicalDeviceType physicalDevice) {
		// unsupported fields on update
		if(physicalDevice.getId() != null)
			log.error("", new Object[] { "Invalid request ID cannot be updated"});
		// A specification is flagged only when it carries a name, so a specification element
		// without a name passes this check.
		if(physicalDevice.getSpecification() != null && physicalDevice.getSpecification().getName()!=null)
			log.error("", new Object[] { "Invalid request Specification cannot be updated"});
		// Each unsupported field is reported separately through log.error, and nothing is returned
		// to the caller, so several messages can come from one request.
		if(physicalDevice.getStartDate() != null)
			log.error("", new Object[] { "Invalid request Start Date cannot be updated"});
		if(physicalDevice.getState() != null)
			log.error("", new Object[] { "Invalid request state cannot be updated"});
	}
	
	/**
	 * Builds manager criteria from the request in this order: range, base query criteria, lock
	 * policy, then specification, admin state and assignment state. A null or nil request returns
	 * a fresh criteria object with nothing set on it.
	 */
	@Override
    public PhysicalDeviceSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {
        EquipmentManager mgr = PersistenceHelper.makeEquipmentManager();
        PhysicalDeviceSearchCriteria searchCriteria = mgr.makePhysicalDeviceSearchCriteria();
        if (criteria != null && !criteria.isNil()) {
            setQueryRange(criteria, searchCriteria);
        
            setQueryCriteria(criteria, searchCriteria);
             
            setLockPolicy(criteria.getLock(), searchCriteria);
            
            if(criteria.getSpecification() != null && !criteria.getSpecification().isNil()) {
    			PhysicalDeviceSpecification spec = EntityUtils.getSpecification(PhysicalDeviceSpecification.class,
    					criteria.getSpecification());
    			// An unknown specification is logged and left out, so the search is no narrower
    			// than the other filters make it.
    			if(spec == null) {
    				log.error("", new Object[] {"Specification not found " + criteria.getSpecification().getName()});
    			}else {
    				searchCriteria.setPhysicalDeviceSpecification(spec);
    			}
    		}
            if(criteria.isSetAdminState() && criteria.getAdminState() != null) {
				// The admin state text is resolved to an InventoryState; an unresolved value is
				// logged and no state filter is added. Assignment state below follows the same
				// pattern.
				InventoryState state = EntityUtils.getAdminState(criteria.getAdminState());
				if(state == null) {
					log.error("", new Object[] {"Invalid Admin State specified " + criteria.getAdminState()});
				}else {
					searchCriteria.setAdminState(state);
				}
			}
			if(criteria.isSetAssignmentState() && criteria.getAssignmentState() != null) {
				AssignmentState state = EntityUtils.getAssignmentState(criteria.getAssignmentState());
				if(state == null) {
					log.error("", new Object[] {"Invalid Assignment State specified " + criteria.getAssignmentState()});
				}else {
					searchCriteria.setAssignmentState(state);
				}
			}
			// An inventory group is never turned into a filter; its presence is only logged.
			if(criteria.getInventoryGroup() != null && !criteria.getInventoryGroup().isNil()) {
				log.error("", new Object[] {"Search by Inventory Group is not Supported. "});
			}
        }
        return searchCriteria;
    }

	/**
	 * Returns null for a null or nil request, so callers must handle null. On any exception the
	 * error is logged and the criteria built so far, possibly partly filled, is returned.
	 */
	@Override
	public PhysicalDeviceSearchCriteria getSearchCriteria(PhysicalDeviceType entityType) {
		EquipmentManager mgr = null;
		PhysicalDeviceSearchCriteria searchCriteria = null;
		try {
			if(entityType != null && !entityType.isNil()) {
				mgr = PersistenceHelper.makeEquipmentManager();
				searchCriteria = mgr.makePhysicalDeviceSearchCriteria();

				if(entityType.getSpecification() != null && !entityType.getSpecification().isNil()) {
					PhysicalDeviceSpecification spec = EntityUtils.getSpecification(PhysicalDeviceSpecification.class,
							entityType.getSpecification());
					if(spec == null) {
						log.error("", new Object[] {"Specification not found " + entityType.getSpecification().getName()});
					}else {
						searchCriteria.setPhysicalDeviceSpecification(spec);
					}
				}

				// Builds the same id, name, specification and characteristic criteria that
				// findEntity(PhysicalDeviceType) builds, without running the search.
				if(entityType.getId() != null) {
					CriteriaItem item = searchCriteria.makeCriteriaItem();
					item.setValue(entityType.getId());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					searchCriteria.setId(item);
				}
				if(entityType.getName() != null && !entityType.isNilName()) {
					CriteriaItem item = searchCriteria.makeCriteriaItem();
					item.setValue(entityType.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					searchCriteria.setName(item);
				}

				setCharacteristicCriteria(searchCriteria, entityType.getPropertyList());
			}
		} catch (Exception ve) {
			log.error("", ve, "getSearchCriteria");
		}
		return searchCriteria;
	}
}
