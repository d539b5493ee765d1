/*
 * Finds physical devices that match a search criteria and walks the parent and child links between
 * devices. findPhysicalDevices checks that the criteria is not null. It then builds a JPQL filter
 * string plus two parallel lists of parameter names and values, appending one clause for each
 * populated part of the criteria with AND between clauses. It hands these to a Finder and returns
 * the matches. The hierarchy methods follow PhysicalDevicePhysicalDeviceRel links, downward depth
 * first or upward through the parent chain, and collect the devices into a list. Every find ends
 * with a request policy check.
 */
package oracle.communications.inventory.api.equipment.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PlacePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.equipment.ExtendedPhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Service class for retrieving Physical Devices.
 */
public class PhysicalDeviceRetriever extends  EquipmentMaintainer{
	
	protected static Log log = LogFactory.getLog(EquipmentRetriever.class);
	
	EquipmentManager eqMgr = null;

	/**
	 * Finds a list of physical devices matching a criteria.
	 */
	public List<PhysicalDevice> findPhysicalDevices(PhysicalDeviceSearchCriteria criteria) 
			throws ValidationException {

		List<PhysicalDevice> result = null;
		try {
			// With null criteria, no query runs and result stays null. The policy check in finally
			// runs whether the find returns normally or throws.
			if (validateFindPhysicalDevices(criteria)) {
				result = processFindPhysicalDevices(criteria);
			}
			return result;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Validate the criteria is non-null
	 */
	private boolean validateFindPhysicalDevices(PhysicalDeviceSearchCriteria criteria)
			throws ValidationException {
		
		boolean isCriteriaValid = true;

		if (criteria == null) {
			isCriteriaValid = false;
			log.validationError("equipment.isNull", new Object[] { "PhysicalDeviceSearchCriteria" });
		}
		return isCriteriaValid;
	}
	
	

	/**
	 * Using the Finder to perform the find using the populated search criteria
	 * object
	 * 
	 * @param criteria
	 * @return
	 */

	@SuppressWarnings("deprecation")
	private List<PhysicalDevice> processFindPhysicalDevices(PhysicalDeviceSearchCriteria criteria) {

		List<PhysicalDevice> pdList = new ArrayList<PhysicalDevice>();
		Finder f = null;
		LogicalDeviceSearchCriteria ldCriteria = null;
		RelPlaceSearchCriteria relPlaceCriteria = null;
		// Shared by the logical device, related place and role spec filter builders.
		List<String> varNames = new ArrayList<String>();

		try {
			f = PersistenceHelper.makeFinder();
			f.setResultClass(PhysicalDevice.class);
			// Only the extended criteria type carries nested logical device and related place
			// criteria. For any other type both stay null and their filters are skipped.
			if(criteria instanceof ExtendedPhysicalDeviceSearchCriteria){

				ldCriteria = ((ExtendedPhysicalDeviceSearchCriteria)criteria).getLogicalDeviceSearchCriteria();
				relPlaceCriteria = ((ExtendedPhysicalDeviceSearchCriteria)criteria).getRelPlaceSearchCriteria();
			}

			// for populating the JPQL filter Hashmap
			List<String> params = new ArrayList<String>();

			// for populating the JPQL filter hasmap with values
			List<Object> values = new ArrayList<Object>();

			StringBuilder filterStr = new StringBuilder();

			// The base filter is written first, so each later clause appends to whatever it
			// produced. params and values must stay index-aligned: the n-th name binds the n-th
			// value.
			buildBaseFilter(criteria, params, values, filterStr, f, PhysicalDevice.class);

			CriteriaItem physicalLocation = criteria.getPhysicalLocation();
			CriteriaItem physicalAddress = criteria.getPhysicalAddress();

			QueryHelper.buildCriteriaItemFilter(physicalLocation,filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(physicalAddress,filterStr, params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getNetworkLocationCode(),filterStr, params, values);
			
			// The logical device filter is applied only when the persistence manager reports the
			// nested criteria dirty, so an unpopulated nested criteria adds nothing. The related
			// place filter below has no such check and is applied whenever it is present.
			if(ldCriteria != null && PersistenceHelper.makePersistenceManager().isDirty(ldCriteria)){
				QueryHelper.buildFilter(ldCriteria, params, values, varNames, filterStr, f, 
						PhysicalDevice._mappedLogicalDevice.getFieldName(), QueryHelper.ONE_TO_ONE, null, null);
			}
			if(relPlaceCriteria != null){
				QueryHelper.buildFilter(relPlaceCriteria, params, values, varNames, filterStr, f,PhysicalDevice._place.getFieldName(), 
						QueryHelper.ONE_TO_MANY, PlacePhysicalDeviceRel.class,PlacePhysicalDeviceRel._geographicPlace.getFieldName());
			}

			if (!Utils.isEmpty(criteria.getPhysicalDeviceSpecs()))
				QueryHelper.buildSpecsFilter(criteria.getPhysicalDeviceSpecs(), filterStr, params, values);

			CriteriaItem roleSpec = null;
			roleSpec = criteria.getRoleSpec();
			if (roleSpec != null) {
				QueryHelper.buildRoleSpecFilter(roleSpec, filterStr, params, values, varNames,"PhysicalDeviceRole");
			}

			PhysicalDeviceSpecification pdSpec = criteria.getPhysicalDeviceSpecification();			
			if (pdSpec != null) {
				QueryHelper.buildSpecificationFilter(pdSpec,filterStr, params, values);
			}

			// Both range ends must be non-empty. Numeric ids are turned into a start id and a
			// count with increment 1; for example, from 100 to 104 gives quantity 104 - 100 + 1 =
			// 5.
			if (!Utils.isEmpty(criteria.getRangeFromID()) && !Utils.isEmpty(criteria.getRangeToID())){
				try {
					long startIDlong = Long.valueOf(criteria.getRangeFromID());
					long endIDlong = Long.valueOf(criteria.getRangeToID());
					int quantity = (int) (endIDlong - startIDlong+1);
					QueryHelper.buildIdRangeFilter(criteria.getRangeFromID(), quantity, 1, filterStr, criteria,params,values,(InventoryFinder)f);
				}
				catch (NumberFormatException nfe) {
					// Reached when either id fails to parse as a long. AND is added only when
					// earlier clauses exist, so the filter never starts with it.
					if(filterStr.length() > 0){
						filterStr.append(" AND ");
					}
					// non-numeric ids are compared as bound string parameters
					filterStr.append("o.id BETWEEN :rangeFromId AND :rangeToId");
					params.add("rangeFromId");
					values.add(criteria.getRangeFromID());
					params.add("rangeToId");
					values.add(criteria.getRangeToID());
				}
			}

			if (criteria.getReservations() != null) {
				List<Reservation> reservations = criteria.getReservations();
				if(!Utils.isEmpty(reservations)) {
					QueryHelper.buildReservationFilter(reservations, filterStr,PhysicalDevice.class , params, values );
				}
			}
			PhysicalDevice parentPD = criteria.getParentPhysicalDevice();
			
			if (parentPD != null) {
				// The join alias specRel names the parent relationship, so both the clause below
				// and the business interaction extension can refer to it.
				f.addJPQLJoin("parentPhysicalDevice specRel");

				if (filterStr.length() > 0) {
					filterStr.append(" AND ");
				}
				filterStr.append("specRel.parentPhysicalDevice = :specParent");
				params.add("specParent");
				values.add(parentPD);
				QueryHelper.extendBuisinessInteractionCriteriaForRelationships(filterStr,params,values, "specRel", PhysicalDevicePhysicalDeviceRel.class);
			}

			QueryHelper.applyAdditionalFilter(criteria,filterStr, params, values);
			QueryHelper.applyAdditionalAdminStateFilter(criteria, filterStr, params, values);
			
			//set the filter to use in the jpql query
			f.setJPQLFilter(filterStr.toString());
			
			// Parameters are bound only when at least one was collected; when no clause was added,
			// the filter string is empty.
			if (!params.isEmpty()) {
				f.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}

			// run query
			Collection<PhysicalDevice> matchList = findMatches(
					(InventoryFinder)f, criteria);
			pdList.addAll(matchList);
		} finally {
			// The finder is closed on every path, including when a filter builder or the query
			// throws.
			if (f != null) {
				f.close();
			}
		}
		return pdList;
	}

	/**
	 * Retrieve the children connected to this device
	 */
	public List<PhysicalDevice> getPhysicalDevicesDown(PhysicalDevice phDevice)
			throws ValidationException {
		
		// A device that fails the existence check yields null, not an empty list; a device with no
		// children yields an empty list.
		if (!validatePhysicalDeviceExists(phDevice)){
			return null;
		}
	
		List<PhysicalDevice> result = new ArrayList<PhysicalDevice>();
		fetchPhysicalDevicesDown(phDevice, result);
		return result;
	}

	/**
	 * Retrieve child physical devices recursively
	 * 
	 * @param pDevice
	 * @param result
	 * @return
	 */
	private Collection<PhysicalDevice> fetchPhysicalDevicesDown(PhysicalDevice pDevice, 
			                        Collection<PhysicalDevice> result)
	{
		// Depth first, with each device added before its descendants: if A has children B and C,
		// and B has child D, the list becomes B, D, C. The starting device itself is not added.
		Collection<PhysicalDevicePhysicalDeviceRel> pdpdRel = pDevice.getChildPhysicalDevices();
		if(Utils.isEmpty(pdpdRel))
			return result;
		
		for(PhysicalDevicePhysicalDeviceRel rel:pdpdRel){
			PhysicalDevice device = rel.getChildPhysicalDevice();
			result.add(device);
			fetchPhysicalDevicesDown(device, result);
		}

		return result;
	}

	/**
	 * Retrieve the parents connected to this device
	 */
	public List<PhysicalDevice> getPhysicalDevicesUp(PhysicalDevice phDevice)
			throws ValidationException {
		
		// Same rule as getPhysicalDevicesDown: a device that fails the check yields null, and a
		// device with no parent yields an empty list.
		if (!validatePhysicalDeviceExists(phDevice)){
			return null;
		}
			
		List<PhysicalDevice> result = new ArrayList<PhysicalDevice>();
		
		fetchPhysicalDevicesUp(phDevice, result);
		return result;
	}

	/**
	 * Retrieve parent physical devices recursively
	 * 
	 * @param pDevice
	 * @param result
	 * @return
	 */
	private Collection<PhysicalDevice> fetchPhysicalDevicesUp(PhysicalDevice pDevice, 
			       Collection<PhysicalDevice> result)
	{
		// Follows the single parent link of each device until none is left, nearest first: D under
		// B under A gives B, A. The starting device is not added.
		PhysicalDevicePhysicalDeviceRel pdpdRel = pDevice.getParentPhysicalDevice();

		if(pdpdRel == null)
			return result;
		
		PhysicalDevice device = pdpdRel.getParentPhysicalDevice();

		result.add(device);
		fetchPhysicalDevicesUp(device, result);
		return result;
	}
}
