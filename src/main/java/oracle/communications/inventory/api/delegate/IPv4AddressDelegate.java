/*
 * Translates IPv4AddressType XML beans and SearchCriteriaType queries into IPv4AddressManager
 * calls that create, find, update, delete and reserve IPv4 address entities. Lookups go through
 * the two findEntity overloads, which build an ExtendedIPAddressSearchCriteria and run it. Update,
 * delete, reserve, unreserve and update-reservation first find their target addresses and then
 * pass that list to the manager or to inherited reservation helpers. Reservation changes run only
 * when something matched, the reservation is present and not nil, and the current UserEnvironment
 * reports no errors. Most failures are caught and logged, and the caller gets an empty or partial
 * list; createEntity returns null instead.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.IPAddressReservation;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.ip.ExtendedIPAddressSearchCriteria;
import oracle.communications.inventory.api.ip.IPAddressSearchCriteria;
import oracle.communications.inventory.api.ip.IPv4AddressManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.IPv4AddressType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaItemType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

import org.apache.xmlbeans.XmlInt;
import org.apache.xmlbeans.XmlObject;
import org.apache.xmlbeans.XmlString;

/**
 * Binds the generic delegate contract to IPv4Address entities and their IPv4AddressType XML form.
 * Operations that touch persistence get a fresh IPv4AddressManager from PersistenceHelper on each
 * call instead of holding one in a field.
 */
public class IPv4AddressDelegate extends BaseEntityDelegate<IPv4Address, IPv4AddressType>
		implements EntityDelegate<IPv4Address, IPv4AddressType> {
	private static Log log = LogFactory.getLog(IPv4AddressDelegate.class);

	/**
	 * Supplies an empty XML bean; getEntity uses it as a scratch copy that holds only the
	 * identifying fields.
	 */
	@Override
	public IPv4AddressType makeEntityType() {
		return IPv4AddressType.Factory.newInstance();
	}

	/**
	 * Creates a range of addresses for each input element and returns what the manager then finds
	 * for that range, not the single populated template. Each element's parent block is looked up
	 * through IPv4NetworkDelegate. An exception in any element stops the loop and makes the whole
	 * result null, dropping addresses already collected for earlier elements.
	 */
	@Override
	public List<IPv4Address> createEntity(List<IPv4AddressType> entities) {
		// The list is sized from the input before the emptiness check, so an empty input comes
		// back as an empty list.
		List<IPv4Address> results = new ArrayList<IPv4Address>(entities.size());
		if (!Utils.isEmpty(entities)) {

			IPv4AddressManager ipAddressManager = PersistenceHelper.makeIPv4AddressManager();
			PersistenceHelper.makeIPNetworkManager();
			IPv4NetworkDelegate ipNetworkDelegate = new IPv4NetworkDelegate();
			List<IPSubnet> networks = null;
			String fromRange = null;
			String toRange = null;

			try {
				for (IPv4AddressType type : entities) {
					// The new entity serves as a template: populate copies the XML fields onto it,
					// and createRangeIPAddresses receives it together with the range bounds.
					IPv4Address ip = ipAddressManager.makeIPv4Address();
					EntityUtils.populate(ip, type);
					// The network lookup may match several subnets; only the first becomes the
					// parent block.
					networks = ipNetworkDelegate.findEntity(type.getParentBlock());

					if (!Utils.isEmpty(networks)) {
						ip.setParentBlock(networks.get(0));
					} else {
						// A missing subnet is reported through the logger's validationException
						// helper under the ipSubnet.isNull key.
						log.validationException("ipSubnet.isNull", new IllegalArgumentException());
					}
					fromRange = type.getFromRange();
					toRange = type.getToRange();
					ipAddressManager.createRangeIPAddresses(fromRange, toRange, ip);

					// Reads the addresses back by the same bounds plus the domain name, so the
					// result holds the persisted entities. The raw cast adapts the manager's
					// result to List<IPv4Address>.
					List<IPv4Address> list = (List) ipAddressManager.findIPAddressesByRange(fromRange, toRange,
							type.getIpAddressDomainName());

					results.addAll(list);
					networks = null;
				}
			} catch (Exception ve) {
				ve.printStackTrace();
				log.error("", ve, new Object[] { "createEntity" });
				// A null result signals failure to callers, unlike the empty lists that the lookup
				// methods return.
				results = null;
			}
		}
		return results;
	}

	/**
	 * Looks up by identity only: a query runs only when the input has an id or a name set. A copy
	 * holding id, name and specification is passed to findEntity(IPv4AddressType), so other
	 * populated fields such as address or MAC do not narrow the search. An input with only a
	 * specification yields an empty list without any query.
	 */
	@Override
	public List<IPv4Address> getEntity(IPv4AddressType type) {
		List<IPv4Address> list = new ArrayList<IPv4Address>();
		try {
			// A null input, or one marked nil in XML, returns the empty list without a lookup.
			if (type != null && !type.isNil()) {
				boolean stopQuery = true;
				IPv4AddressType myType = makeEntityType();
				if (type.isSetId()) {
					myType.setId(type.getId());
					stopQuery = false;
				}
				if (type.isSetName()) {
					myType.setName(type.getName());
					stopQuery = false;
				}
				// The specification alone does not trigger a query
				if (type.isSetSpecification()) {
					myType.setSpecification(type.getSpecification());
				}
				if (!stopQuery) {
					list = findEntity(myType);
				}
			}
		} catch (Exception e) {
			log.error("", e, new Object[] { "getEntity" });
		}
		return list;
	}

	/**
	 * Concatenates the per-element results of getEntity in input order. An element that matches
	 * nothing adds nothing, and an address matched by two elements appears twice.
	 */
	@Override
	public List<IPv4Address> getEntity(List<IPv4AddressType> types) {
		List<IPv4Address> list = new ArrayList<IPv4Address>();
		try {
			if (!Utils.isEmpty(types)) {
				for (IPv4AddressType type : types) {
					list.addAll(getEntity(type));
				}
			}
		} catch (Exception e) {
			log.error("", e, new Object[] { "getEntity" });
		}
		return list;
	}

	/**
	 * Converts the generic criteria with getSearchCriteria and runs them. Only ValidationException
	 * is caught, and in that case the result is the empty list created before the try.
	 */
	@Override
	public List<IPv4Address> findEntity(SearchCriteriaType criteria) {
		IPv4AddressManager ipAddressManager = PersistenceHelper.makeIPv4AddressManager();
		// This instance is replaced by the one getSearchCriteria builds. The cast below holds
		// because that method returns an ExtendedIPAddressSearchCriteria.
		ExtendedIPAddressSearchCriteria extendedCriteria = ipAddressManager.makeExtendedIPAddressSearchCriteria(IPAddressVersion.IPV4);
		List<IPv4Address> results = new ArrayList<IPv4Address>();
		try {
			extendedCriteria = (ExtendedIPAddressSearchCriteria) getSearchCriteria(criteria);
			results = (List) ipAddressManager.findIPAddresses(extendedCriteria);

		} catch (ValidationException ve) {
			log.error("", ve, new Object[] { "findEntity" });
		}
		return results;

	}

	/**
	 * Builds criteria from whichever of id, name, MAC address, domain, address and managed-by
	 * party are populated. The id must match exactly; the others use case-insensitive equality.
	 * Specification is not used here. The search still runs when none of them is set, constrained
	 * only by characteristics.
	 */
	@Override
	public List<IPv4Address> findEntity(IPv4AddressType type) {
		List<IPv4Address> list = new ArrayList<IPv4Address>();

		try {
			if (type != null && !type.isNil()) {
				CriteriaItem item = null;
				IPv4AddressManager ipAddressManager = PersistenceHelper.makeIPv4AddressManager();
				ExtendedIPAddressSearchCriteria extendedCriteria = ipAddressManager.makeExtendedIPAddressSearchCriteria(IPAddressVersion.IPV4);

				if (type.getId() != null) {
					item = extendedCriteria.makeCriteriaItem();
					item.setName("id");
					item.setValue(type.getId());
					item.setOperator(CriteriaOperator.EQUALS);
					extendedCriteria.setIdFilter(item);
				}
				// The isNilName check means a name element explicitly marked nil in XML is
				// ignored, just like an absent one.
				if (type.getName() != null && !type.isNilName()) {
					item = extendedCriteria.makeCriteriaItem();
					item.setValue(type.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					extendedCriteria.setName(item);
				}
				if (!Utils.checkNull(type.getMacAddress())) {
					item = extendedCriteria.makeCriteriaItem();
					item.setValue(type.getMacAddress());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					extendedCriteria.setMacAddress(item);
				}
				if (!Utils.checkNull(type.getIpAddressDomainName())) {
					item = extendedCriteria.makeCriteriaItem();
					item.setValue(type.getIpAddressDomainName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					extendedCriteria.setIPAddressDomainName(item);
				}
				if (!Utils.checkNull(type.getAddress())) {
					item = extendedCriteria.makeCriteriaItem();
					item.setValue(type.getAddress());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					extendedCriteria.setIPAddress(item);
				}

				// The managed-by party is matched on its name only, and the value goes to the
				// subnet managed-by party filter.
				if (type.getIpAddressManagedBy() != null && !Utils.checkNull(type.getIpAddressManagedBy().getName())) {
					item = extendedCriteria.makeCriteriaItem();
					item.setValue(type.getIpAddressManagedBy().getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					extendedCriteria.setIPSubnetManagedByPartyName(item);
				}
				// Properties on the input become characteristic filters through the inherited
				// setCharacteristicCriteria. This runs even when no other field produced a filter.
				setCharacteristicCriteria(extendedCriteria, type.getPropertyList());
				list = (List) ipAddressManager.findIPAddresses(extendedCriteria);

			}

		} catch (ValidationException ve) {
			log.error("", ve, new Object[] { "findEntity" });
		}
		return list;
	}

	/**
	 * Copies the non-empty fields of type onto every address matched by criteriaType and saves
	 * them in one updateIPAddresses call. Fields left empty keep their stored value, so this
	 * method cannot clear a field. Any exception is logged, and the method returns whatever
	 * results held at that point.
	 */
	@Override
	public List<IPv4Address> updateEntity(IPv4AddressType type, SearchCriteriaType criteriaType) {
		List<IPv4Address> results = new ArrayList<IPv4Address>();
		IPv4AddressManager ipAddressManager = PersistenceHelper.makeIPv4AddressManager();
		// A null or nil type skips the lookup entirely and returns an empty list.
		if (type != null && !type.isNil()) {
			try {

				validateForUpdate(type);

				List<IPv4Address> ipList = findEntity(criteriaType);
				// An empty match is reported under the ipv4Address.isNull key, and the loop below
				// then has nothing to change.
				if (Utils.isEmpty(ipList)) {
					log.validationException("ipv4Address.isNull", new IllegalArgumentException());
				}
				for (IPv4Address ip : ipList) {

					// Each guard leaves the stored value alone when the request's value is empty
					// according to Utils.isEmpty.
					if (!Utils.isEmpty(type.getName())) {
						ip.setName(type.getName());
					}
					if (!Utils.isEmpty(type.getDescription())) {
						ip.setDescription(type.getDescription());
					}
					if (!Utils.isEmpty(type.getAddress())) {
						ip.setAddress(type.getAddress());
					}
					if (!Utils.isEmpty(type.getIpAddressDomainName())) {
						ip.setIpAddressDomainName(type.getIpAddressDomainName());
					}
					if (!Utils.isEmpty(type.getMacAddress())) {
						ip.setMacAddress(type.getMacAddress());
					}
					// Any non-null MAC address type is converted through
					// EntityUtils.fromMacAddressType before it is stored.
					if (type.getMacAddressType() != null) {
						ip.setMacAddressType(EntityUtils.fromMacAddressType(type.getMacAddressType()));
					}
					// The external identity fields are checked one by one, so a request can
					// change, for example, only the external name and leave the object id and
					// management domain as they were.
					if (type.getExternalIdentity() != null && !Utils.isEmpty(type.getExternalIdentity().getExternalObjectId())) {
						ip.setExternalObjectId(type.getExternalIdentity().getExternalObjectId());
					}
					if (type.getExternalIdentity() != null && !Utils.isEmpty(type.getExternalIdentity().getExternalName())) {
						ip.setExternalName(type.getExternalIdentity().getExternalName());
					}
					if (type.getExternalIdentity() != null && !Utils.isEmpty(type.getExternalIdentity().getExternalManagementDomain())) {
						ip.setExternalManagementDomain(type.getExternalIdentity().getExternalManagementDomain());
					}
					if (!Utils.isEmpty(type.getPartition())) {
						ip.setPartition(type.getPartition());
					}
					if (!Utils.isEmpty(type.getOwner())) {
						ip.setOwner(type.getOwner());
					}
					if (!Utils.isEmpty(type.getPermissions())) {
						ip.setPermissions(type.getPermissions());
					}
					if (type.getExternalIdentity() != null && !Utils.isEmpty(type.getExternalIdentity().getExternalManagementDomain())) {
						ip.setExternalManagementDomain(type.getExternalIdentity().getExternalManagementDomain());
					}
					// A managed-by party that has a name is resolved through EntityUtils.getParty
					// and replaces the current party.
					if (type.getIpAddressManagedBy() != null && type.getIpAddressManagedBy().getName() != null) {
						ip.setIpAddressManagedBy(EntityUtils.getParty(type.getIpAddressManagedBy()));
					}
					// Characteristics from the property list are applied to each matched address.
					// The cast relies on IPv4Address being CharacteristicExtensible.
					EntityUtils.setCharacteristic((CharacteristicExtensible) ip, type.getPropertyList());
					results.add(ip);
				}
				// All matched addresses are saved together, and the manager's returned list
				// replaces the in-memory list as the result.
				results = (List) ipAddressManager.updateIPAddresses(results);
			} catch (Exception ve) {
				log.error("", ve, new Object[] { "updateEntity" });
			}
		}
		return results;
	}

	/**
	 * For each input element, deletes every address that findEntity(IPv4AddressType) matches. An
	 * element with few fields set can therefore match, and delete, many addresses.
	 */
	@Override
	public List<IPv4Address> deleteEntity(List<IPv4AddressType> entities) {
		List<IPv4Address> list = new ArrayList<IPv4Address>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (IPv4AddressType type : entities) {
					list = findEntity(type);
					if (Utils.isEmpty(list)) {
						log.validationException("ipv4Address.isNull", new IllegalArgumentException());
					}
					IPv4AddressManager ipAddressManager = PersistenceHelper.makeIPv4AddressManager();
					ipAddressManager.deleteIPAddresses(list);

					// The list is cleared after each deletion and reassigned for the next element,
					// so a run that completes returns an empty list.
					list.clear();
				}
			}

		} catch (ValidationException ve) {
			log.error("", ve, new Object[] { "deleteEntity" });
		}
		return list;
	}

	/**
	 * Performs the same deletion for generic criteria. findEntity runs outside the try, and the
	 * found list is cleared after deletion, so success returns an empty list.
	 */
	@Override
	public List<IPv4Address> deleteEntity(SearchCriteriaType criteria) {
		List<IPv4Address> list = findEntity(criteria);
		try {
			if (Utils.isEmpty(list)) {
				log.validationException("ipv4Address.isNull", new IllegalArgumentException());
			}
			IPv4AddressManager ipAddressManager = PersistenceHelper.makeIPv4AddressManager();
			ipAddressManager.deleteIPAddresses(list);
			list.clear();
		} catch (ValidationException ve) {
			log.error("", ve, new Object[] { "deleteEntity" });
		}
		return list;

	}

	/**
	 * Collects the matches for all elements first, then reserves the combined list in a single
	 * reserveResources call with IPAddressReservation as the reservation class. A caught
	 * ValidationException returns a new empty list instead of the collected matches.
	 */
	@Override
	public List<IPv4Address> reserveEntity(List<IPv4AddressType> entities, ResourceReservationType reservation) {
		List<IPv4Address> list = new ArrayList<IPv4Address>();
		try {

			if (!Utils.isEmpty(entities)) {
				for (IPv4AddressType type : entities) {
					// Results are appended without removing duplicates, so an address matched by
					// two elements is passed twice to reserveResources.
					List<IPv4Address> results = findEntity(type);
					list.addAll(results);
				}
				if (Utils.isEmpty(list)) {
					log.validationException("ipv4Address.isNull", new IllegalArgumentException());
				}

			}
			// Reservation is skipped when nothing matched, when the user environment already holds
			// errors, or when the reservation is absent or nil. The matches are returned either
			// way.
			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil()) {
				reserveResources(reservation, IPAddressReservation.class, list);
			}
			return list;
		} catch (ValidationException ve) {
			log.error("", ve, new Object[] { "reserveEntity" });
		}
		return new ArrayList<IPv4Address>(1);
	}

	/**
	 * The matched addresses are returned whether or not the reservation ran, including after a
	 * caught ValidationException.
	 */
	@Override
	public List<IPv4Address> reserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {
		List<IPv4Address> list = findEntity(criteria);
		try {
			if (Utils.isEmpty(list)) {
				log.validationException("ipv4Address.isNull", new IllegalArgumentException());
			}

			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil()) {
				reserveResources(reservation, IPAddressReservation.class, list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, new Object[] { "reserveEntity" });
		}
		return list;
	}

	/**
	 * Mirrors reserveEntity with two differences: an empty match is logged as an error rather than
	 * passed to validationException, and a caught ValidationException returns the matches
	 * collected so far.
	 */
	@Override
	public List<IPv4Address> unreserveEntity(List<IPv4AddressType> entities, ResourceReservationType reservation) {
		List<IPv4Address> list = new ArrayList<IPv4Address>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (IPv4AddressType type : entities) {
					List<IPv4Address> results = findEntity(type);
					list.addAll(results);
				}
				if (Utils.isEmpty(list)) {
					log.error("", new Object[] { "No IPAddress found to delete reservation." });
				}
			}
			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil()) {
				unreserveResources(reservation, IPAddressReservation.class, list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, new Object[] { "unreserveEntity" });
		}
		return list;
	}

	/**
	 * Runs the same gate as the list variant; the addresses found by the criteria are returned
	 * whether or not unreserveResources ran.
	 */
	@Override
	public List<IPv4Address> unreserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {
		List<IPv4Address> list = findEntity(criteria);
		try {
			if (Utils.isEmpty(list)) {
				log.error("", new Object[] { "Unable to find entities to unreserve" });
			}
			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil()) {
				unreserveResources(reservation, IPAddressReservation.class, list);
			}
		} catch (ValidationException ve) {
			log.error("", ve, new Object[] { "unreserveEntity" });
		}
		return list;
	}

	/**
	 * Collects the matches for all elements and, when the gate passes, calls the inherited
	 * updateReservations with the reservation alone. The matched addresses only decide whether
	 * that call happens, and they form the return value.
	 */
	@Override
	public List<IPv4Address> updateReservation(List<IPv4AddressType> entities, ResourceReservationType reservation) {
		List<IPv4Address> list = new ArrayList<IPv4Address>();
		try {
			if (!Utils.isEmpty(entities)) {
				for (IPv4AddressType type : entities) {
					List<IPv4Address> results = findEntity(type);
					list.addAll(results);
				}
				// Compares the total number of matched addresses with the number of input
				// elements: 3 elements each matching one address give 3 and pass, while one
				// element matching two addresses gives 2 against 1 and is logged.
				if (Utils.isEmpty(list) || list.size() != entities.size()) {
					log.error("", new Object[] { "Unable to find entities to update reservation" });
				}
			}
			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors() && reservation != null && !reservation.isNil()) {
				updateReservations(reservation);
			}
		} catch (ValidationException ve) {
			log.error("", ve, new Object[] { "updateReservation" });
		}
		return list;
	}

	/**
	 * Appends a new property on each call, so calling this twice with the same name leaves two
	 * properties.
	 */
	@Override
	public void setProperty(IPv4AddressType type, String name, String value) {
		PropertyType property = type.addNewProperty();
		property.setName(name);
		property.setValue(value);
	}

	/**
	 * Logs one error per field that an update request must not carry. For address, range end,
	 * domain name and state, presence alone counts; a specification counts only when it has a
	 * name.
	 */
	@Override
	protected void validateForUpdate(IPv4AddressType ipv4AddressType) {

		if (ipv4AddressType.getAddress() != null) {
			log.error("", new Object[] { "Invalid request IP Address cannot be updated" });
		}

		if (ipv4AddressType.getToRange() != null) {
			log.error("", new Object[] { "Invalid request Range cannot be updated" });
		}

		if (ipv4AddressType.getSpecification() != null && ipv4AddressType.getSpecification().getName() != null) {
			log.error("", new Object[] { "Invalid request Specification cannot be updated" });
		}

		if (ipv4AddressType.getIpAddressDomainName() != null) {
			log.error("", new Object[] { "Invalid request IPAddress Domain Name cannot be updated" });
		}

		if (ipv4AddressType.getState() != null) {
			log.error("", new Object[] { "Invalid request state cannot be updated" });
		}
	}

	/**
	 * Maps each criteria item, by its name compared case-insensitively, onto the matching filter,
	 * with the operator converted through EntityUtils.toCretireaOperatorType. Unrecognised names
	 * are ignored. Null or nil criteria return criteria with no filters set.
	 */
	@Override
	public IPAddressSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {
		IPv4AddressManager mgr = PersistenceHelper.makeIPv4AddressManager();
		ExtendedIPAddressSearchCriteria extendedCriteria = mgr.makeExtendedIPAddressSearchCriteria(IPAddressVersion.IPV4);
		if (criteria != null && !criteria.isNil()) {
			List<SearchCriteriaItemType> list = criteria.getCriteriaItemList();
			CriteriaItem fromRangeCriteriaItem = null;
			CriteriaItem toRangeCriteriaItem = null;
			CriteriaItem domainCriteriaItem = null;
			CriteriaItem addreessCriteriaItem = null;
			CriteriaItem nameCriteriaItem = null;
			CriteriaItem addressFromCriteriaItem = null;
			CriteriaItem macAddressCriteriaItem = null;
			CriteriaItem ownedByCriteriaItem = null;
			CriteriaItem managedByCriteriaItem = null;
			CriteriaItem descCriteriaItem = null;
			CriteriaItem adminStateItem = null;
			CriteriaItem assignmentItem = null;
			CriteriaItem prefixLenthFromCriteriaItem = null;
			CriteriaItem prefixLenthToCriteriaItem = null;
			List<InventoryGroup> groups = null;
			InventoryGroupDelegate igDelegate = null;
			// Items are handled in list order, and each match hands a new item to its setter. A
			// name that appears twice reaches the setter twice, with the later item last.
			for (SearchCriteriaItemType item : list) {
				if (item.getName().equalsIgnoreCase("RANGE_FROM")) {
					fromRangeCriteriaItem = extendedCriteria.makeCriteriaItem();
					fromRangeCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					// Values for the string filters are read as XmlString; the prefix-length items
					// below are read as XmlInt instead.
					XmlString str = (XmlString) obj;
					fromRangeCriteriaItem.setValue(str.getStringValue());
					extendedCriteria.setRangeFrom(fromRangeCriteriaItem);
				}
				if (item.getName().equalsIgnoreCase("RANGE_TO")) {
					toRangeCriteriaItem = extendedCriteria.makeCriteriaItem();
					toRangeCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					XmlString str = (XmlString) obj;
					toRangeCriteriaItem.setValue(str.getStringValue());
					extendedCriteria.setRangeTo(toRangeCriteriaItem);
				}
				if (item.getName().equalsIgnoreCase("IP_ADDRESS_DOMAIN")) {
					domainCriteriaItem = extendedCriteria.makeCriteriaItem();
					domainCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					XmlString str = (XmlString) obj;
					domainCriteriaItem.setValue(str.getStringValue());
					extendedCriteria.setIPAddressDomainName(domainCriteriaItem);
				}
				if (item.getName().equalsIgnoreCase("PREFIX_LENGTH_FROM")) {
					prefixLenthFromCriteriaItem = extendedCriteria.makeCriteriaItem();
					prefixLenthFromCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					// Prefix lengths travel as int values, for example 24 for PREFIX_LENGTH_FROM
					// and 28 for PREFIX_LENGTH_TO.
					XmlInt value = (XmlInt) obj;
					prefixLenthFromCriteriaItem.setValue(value.getIntValue());
					extendedCriteria.setPrefixLengthFrom(prefixLenthFromCriteriaItem);
				}
				if (item.getName().equalsIgnoreCase("PREFIX_LENGTH_TO")) {
					prefixLenthToCriteriaItem = extendedCriteria.makeCriteriaItem();
					prefixLenthToCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					XmlInt value = (XmlInt) obj;
					prefixLenthToCriteriaItem.setValue(value.getIntValue());
					extendedCriteria.setPrefixLengthTo(prefixLenthToCriteriaItem);
				}
				if (item.getName().equalsIgnoreCase("IPV4_ADDRESS")) {
					addreessCriteriaItem = extendedCriteria.makeCriteriaItem();
					addreessCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					XmlString str = (XmlString) obj;
					addreessCriteriaItem.setValue(str.getStringValue());
					extendedCriteria.setIPAddress(addreessCriteriaItem);
				}
				if (item.getName().equalsIgnoreCase("NAME")) {
					nameCriteriaItem = extendedCriteria.makeCriteriaItem();
					nameCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					XmlString str = (XmlString) obj;
					nameCriteriaItem.setValue(str.getStringValue());
					extendedCriteria.setName(nameCriteriaItem);
				}

				if (item.getName().equalsIgnoreCase("DESCRIPTION")) {
					descCriteriaItem = extendedCriteria.makeCriteriaItem();
					descCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					XmlString str = (XmlString) obj;
					descCriteriaItem.setValue(str.getStringValue());
					extendedCriteria.setDescription(descCriteriaItem);
				}

				if (item.getName().equalsIgnoreCase("ADDRESS_FROM")) {
					addressFromCriteriaItem = extendedCriteria.makeCriteriaItem();
					addressFromCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					XmlString str = (XmlString) obj;
					addressFromCriteriaItem.setValue(str.getStringValue());
					extendedCriteria.setAddressFrom(addressFromCriteriaItem);
				}

				if (item.getName().equalsIgnoreCase("MAC_ADDRESS")) {
					macAddressCriteriaItem = extendedCriteria.makeCriteriaItem();
					macAddressCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					XmlString str = (XmlString) obj;
					macAddressCriteriaItem.setValue(str.getStringValue());
					extendedCriteria.setMacAddress(macAddressCriteriaItem);
				}

				// OWNED_BY and MANAGED_BY values are party names and go to the IPSubnet owned-by
				// and managed-by party-name setters.
				if (item.getName().equalsIgnoreCase("OWNED_BY")) {
					ownedByCriteriaItem = extendedCriteria.makeCriteriaItem();
					ownedByCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					XmlString str = (XmlString) obj;
					ownedByCriteriaItem.setValue(str.getStringValue());
					extendedCriteria.setIPSubnetOwnedByPartyName(ownedByCriteriaItem);
				}

				if (item.getName().equalsIgnoreCase("MANAGED_BY")) {
					managedByCriteriaItem = extendedCriteria.makeCriteriaItem();
					managedByCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject obj = item.getValue();
					XmlString str = (XmlString) obj;
					managedByCriteriaItem.setValue(str.getStringValue());
					extendedCriteria.setIPSubnetManagedByPartyName(managedByCriteriaItem);
				}
			}

				// Admin state, assignment state and inventory group come from dedicated fields of
				// the criteria, not from the item list. An unrecognised state value is logged and
				// adds no filter.
				if (criteria.isSetAdminState() && criteria.getAdminState() != null) {
					InventoryState state = EntityUtils.getAdminState(criteria.getAdminState());
					if (state == null) {
						log.error("", new Object[] { "Invalid Admin State specified " + criteria.getAdminState() });
					} else {
						adminStateItem = extendedCriteria.makeCriteriaItem();
						adminStateItem.setValue(state.getValue());
						adminStateItem.setOperator(CriteriaOperator.EQUALS);
						extendedCriteria.setInventoryState(state);
					}
				}

				if (criteria.isSetAssignmentState() && criteria.getAssignmentState() != null) {
					AssignmentState state = EntityUtils.getAssignmentState(criteria.getAssignmentState());
					if (state == null) {
						log.error("", new Object[] { "Invalid Assignment State specified " + criteria.getAssignmentState() });
					} else {
						assignmentItem = extendedCriteria.makeCriteriaItem();
						assignmentItem.setValue(state.getValue());
						assignmentItem.setOperator(CriteriaOperator.EQUALS);
						extendedCriteria.setAssignmentState(state);
					}
				}
				// The inventory group criteria are themselves searched through
				// InventoryGroupDelegate, and all groups found become the filter. When none match,
				// an error is logged and the search is not narrowed by group.
				if (criteria.getInventoryGroup() != null && !criteria.getInventoryGroup().isNil()) {
					igDelegate = new InventoryGroupDelegate();
					groups = new ArrayList<InventoryGroup>();
					groups = igDelegate.findEntity(criteria.getInventoryGroup());
					if (Utils.isEmpty(groups)) {
						log.error("", new Object[] { "No InventoryGroups found with criteria" });
					} else {
						extendedCriteria.setInventoryGroup(groups);
					}
				}

		}
		return extendedCriteria;
	}

	/**
	 * Builds the same criteria as findEntity(IPv4AddressType) but returns them without running a
	 * search. Any exception is logged, and the criteria built so far are returned.
	 */
	@Override
	public IPAddressSearchCriteria getSearchCriteria(IPv4AddressType type) {
		IPv4AddressManager ipAddressManager = PersistenceHelper.makeIPv4AddressManager();
		ExtendedIPAddressSearchCriteria extendedCriteria = ipAddressManager.makeExtendedIPAddressSearchCriteria(IPAddressVersion.IPV4);

		try {
			if (type != null && !type.isNil()) {
				CriteriaItem item = null;
				if (type.getId() != null) {
					item = extendedCriteria.makeCriteriaItem();
					item.setName("id");
					item.setValue(type.getId());
					item.setOperator(CriteriaOperator.EQUALS);
					extendedCriteria.setIdFilter(item);
				}
				if (type.getName() != null && !type.isNilName()) {
					item = extendedCriteria.makeCriteriaItem();
					item.setValue(type.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					extendedCriteria.setName(item);
				}
				if (!Utils.checkNull(type.getMacAddress())) {
					item = extendedCriteria.makeCriteriaItem();
					item.setValue(type.getMacAddress());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					extendedCriteria.setMacAddress(item);
				}
				if (!Utils.checkNull(type.getIpAddressDomainName())) {
					item = extendedCriteria.makeCriteriaItem();
					item.setValue(type.getIpAddressDomainName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					extendedCriteria.setIPAddressDomainName(item);
				}
				if (!Utils.checkNull(type.getAddress())) {
					item = extendedCriteria.makeCriteriaItem();
					item.setValue(type.getAddress());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					extendedCriteria.setIPAddress(item);
				}

				if (type.getIpAddressManagedBy() != null && !Utils.checkNull(type.getIpAddressManagedBy().getName())) {
					item = extendedCriteria.makeCriteriaItem();
					item.setValue(type.getIpAddressManagedBy().getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					extendedCriteria.setIPSubnetManagedByPartyName(item);
				}
				setCharacteristicCriteria(extendedCriteria, type.getPropertyList());
			}
		} catch (Exception ve) {
			log.error("", ve, new Object[] { "getSearchCriteria" });
		}
		return extendedCriteria;
	}

	/**
	 * These four association and pairing methods do nothing with their arguments and return 0.
	 */
	@Override
	public int disassociateEntities(List<IPv4Address> sources, List<Persistent> targets) {
		return 0;
	}

	@Override
	public int unpairAllEntities(List<IPv4Address> sources, List<Persistent> targets) {
		return 0;
	}

	@Override
	public int associateEntities(List<IPv4Address> sources, List<Persistent> targets) {
		return 0;
	}

	@Override
	public int pairAllEntities(List<IPv4Address> sources, List<Persistent> targets) {
		return 0;
	}

}
