/*
 * Converts XML subnet requests into IPv4 network and subnet entities, and runs create, read,
 * search, update, delete and reservation calls against them. Each operation gets an
 * IPNetworkManager from PersistenceHelper and turns an IPSubnetType or SearchCriteriaType into new
 * entity values or an IPSubnetSearchCriteria. It then hands the work to the manager or to the
 * inherited reserve and unreserve helpers. The update, delete and reservation paths first find the
 * matching subnets and report an empty match through log.validationException. Delete and
 * reservation work then goes ahead only when the user environment reports no errors. Caught
 * failures are logged, so callers get back an empty or partial list rather than an exception.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.IPAddressReservation;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.ip.IPNetworkManager;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.IPAddressSearchCriteriaType;
import oracle.communications.inventory.xmlbeans.IPSubnetType;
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
 * Binds the generic delegate contract to IPSubnet entities and IPSubnetType XML documents. The
 * only field is the static logger, so every method builds its own manager and criteria, and calls
 * share no state.
 */
public class IPv4NetworkDelegate extends BaseEntityDelegate<IPSubnet, IPSubnetType> implements EntityDelegate<IPSubnet, IPSubnetType> {

	/**
	 * Shared by all instances; error reports and validation exceptions from every method go
	 * through it.
	 */
	private static Log log = LogFactory.getLog(IPv4NetworkDelegate.class);

	public IPv4NetworkDelegate() {
	}

	/**
	 * 
	 * @return IPSubnetType
	 */
	@Override
	public IPSubnetType makeEntityType() {
		// Gives back an empty XMLBeans document; getEntity uses it as a blank query template into
		// which only the lookup fields are copied.
		return IPSubnetType.Factory.newInstance();
	}

	/**
	 * Creates a List of IPNetwork entity objects.
	 * 
	 * @param IPSubnetType
	 *            list of IPNetworks. All the success IPNetwork created are returned
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> createEntity(List<IPSubnetType> entities) {

		// Sized to the request so each populated entity can be added without growth; it becomes
		// the return value if nothing is persisted.
		List<IPSubnet> ipv4Networks = new ArrayList<IPSubnet>(entities.size());

		if (!Utils.isEmpty(entities)) {

			// One manager serves the whole batch, both for making the entities and for the single
			// create call below.
			IPNetworkManager ipnm = PersistenceHelper.makeIPNetworkManager();
			try {
				for (IPSubnetType entityType : entities) {
					// The manager makes the entity. Populating it from the XML comes next, and the
					// address version is set only after that, so IPV4 overrides whatever populate
					// copied.
					IPSubnet ipv4Network = ipnm.makeIPv4Network();
					EntityUtils.populate(ipv4Network, entityType);
					ipv4Network.setAddressVersion(IPAddressVersion.IPV4);
					ipv4Networks.add(ipv4Network);
				}
				// The whole batch is persisted in one call, and the manager's returned list
				// replaces the local one, so callers get the persisted entities.
				ipv4Networks = (List) ipnm.createIPNetworks(ipv4Networks);
			} catch (Exception ve) {
				// Any failure, whether in populate or in the create call, clears the list. For
				// example, three requests where the third fails to populate give back an empty
				// list, and nothing is created.
				ipv4Networks.clear();
				log.error("", ve, "createEntity");
			}
		}

		return ipv4Networks;
	}

	/**
	 * Retrieves a single IPNetwork entity objects.
	 * 
	 * @param IPSubnetType
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> getEntity(IPSubnetType entityType) {

		// Stays empty unless an id or name lookup actually runs, so a null, nil or keyless request
		// yields an empty list.
		List<IPSubnet> list = new ArrayList<IPSubnet>();
		try {

			if(entityType != null && !entityType.isNil()) {
				// Only an id or a name clears this flag. A request that carries only a
				// specification or the network flag never reaches findEntity and returns an empty
				// list.
				boolean stopQuery = true;
				// A fresh document is used so that only the copied keys reach findEntity; address
				// range, parties and properties on the request are not used as filters here.
				IPSubnetType type = makeEntityType();
				if (entityType.isSetId()) {
					type.setId(entityType.getId());
					stopQuery = false;
				}

				if (entityType.isSetName()) {
					type.setName(entityType.getName());
					stopQuery = false;
				}

				if (entityType.isSetSpecification()) {
					type.setSpecification(entityType.getSpecification());
				}

				// findEntity reads this flag to choose network or subnet criteria. When it is
				// unset, the generated getter returns false, so subnet criteria are used.
				if (entityType.isSetIsIPNetwork()) {
					type.setIsIPNetwork(entityType.getIsIPNetwork());
				}

				if (!stopQuery)
					list = findEntity(type);
			}
		} catch (Exception e) {
			// Any failure in the lookup is logged and an empty list is returned.
			log.error("", e, "getEntity");
		}

		return list;
	}

	/**
	 * Retrieves a List of IPSubnetType entity objects.
	 * 
	 * @param List
	 *            <IPSubnetType> list of IP Networks. All the success IPNetwork
	 *            found are returned
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> getEntity(List<IPSubnetType> entities) {

		// Results for all requests are concatenated in order. Duplicates are kept, so two requests
		// naming the same subnet return it twice.
		List<IPSubnet> list = new ArrayList<IPSubnet>();
		try {

			if (!Utils.isEmpty(entities)) {
				for (IPSubnetType entityType : entities) {
					// Each single lookup catches its own errors, so one failed request adds
					// nothing and the loop goes on.
					list.addAll(getEntity(entityType));
				}
			}
		} catch (Exception e) {
			log.error("", e, "getEntity");
		}

		return list;
	}

	/**
	 * Searches for a List of IPNetwork entity objects matching given criteria.
	 * 
	 * @param SearchCriteriaType
	 * 
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> findEntity(SearchCriteriaType criteria) {
		// Search by generic criteria: getSearchCriteria converts the XML criteria, and the manager
		// runs the query.
		IPNetworkManager ipv4NetworkManager = PersistenceHelper.makeIPNetworkManager();
		List<IPSubnet> results = new ArrayList<IPSubnet>();
		IPSubnetSearchCriteria networkCriteria = ipv4NetworkManager.makeIPv4NetworkSearchCriteria();

		try {
			// getSearchCriteria casts the criteria to IPAddressSearchCriteriaType; a
			// ClassCastException from that cast is not caught by this handler.
			networkCriteria = getSearchCriteria(criteria);
			results = (List) ipv4NetworkManager.findNetworkAddressBlocks(networkCriteria);
		} catch (ValidationException ve) {
			ve.printStackTrace();
			// Only validation failures are handled; the caller then gets the empty list made
			// above.
			log.error("", ve, "findEntity");
		}

		return results;
	}

	/**
	 * Searches for a List of IPNetwork entity objects matching given criteria.
	 * 
	 * @param IPSubnetType
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> findEntity(IPSubnetType entityType) {

		// Builds criteria straight from the entity's fields and runs the query.
		// getSearchCriteria(IPSubnetType) builds the same filters without running them.
		List<IPSubnet> list = new ArrayList<IPSubnet>();

		try {

			if(entityType != null && !entityType.isNil()) {
				IPNetworkManager ipv4NetworkManager = PersistenceHelper.makeIPNetworkManager();
				IPSubnetSearchCriteria subnetCriteria = null;
				// The network flag picks the kind of criteria, so the same name filter searches
				// either networks or subnets depending on this value.
				if (entityType.getIsIPNetwork()) {
					subnetCriteria = ipv4NetworkManager.makeIPv4NetworkSearchCriteria();
				} else {

					subnetCriteria = ipv4NetworkManager.makeIPv4SubnetSearchCriteria();
				}

				// The id is matched exactly, while the name, domain, party and address filters
				// below are matched ignoring case.
				if (entityType.getId() != null) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setName("id");
					item.setValue(entityType.getId());
					item.setOperator(CriteriaOperator.EQUALS);
					subnetCriteria.setIdFilter(item);
				}
				if (entityType.getName() != null && ! entityType.isNilName()) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setName(item);
				}
				// Utils.checkNull decides whether each string filter is applied; filters it
				// rejects are simply left off the criteria.
				if (!Utils.checkNull(entityType.getIpAddressDomain())) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getIpAddressDomain());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setIPAddressDomainName(item);
				}

				// The managed-by and owned-by filters match on the party name only. Other party
				// fields on the request are not used.
				if (entityType.getIpAddressManagedBy() != null && !Utils.checkNull(entityType.getIpAddressManagedBy().getName())) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getIpAddressManagedBy().getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setIPSubnetManagedByPartyName(item);
				}

				if (entityType.getIpSubnetOwnedBy() != null && !Utils.checkNull(entityType.getIpSubnetOwnedBy().getName())) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getIpSubnetOwnedBy().getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setIPSubnetOwnedByPartyName(item);
				}

				// The address range is split into separate from and to filters, so a request may
				// bound the search on one side only.
				if (entityType.getAddressRange() != null && !Utils.checkNull(entityType.getAddressRange().getLowerValue())) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getAddressRange().getLowerValue());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setAddressFrom(item);
				}

				if (entityType.getAddressRange() != null && !Utils.checkNull(entityType.getAddressRange().getUpperValue())) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getAddressRange().getUpperValue());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setAddressTo(item);
				}

				// Request properties become characteristic filters through the inherited helper,
				// which is given the same criteria object.
				setCharacteristicCriteria(subnetCriteria, entityType.getPropertyList());

				// A single query runs with every filter set above.
				list = (List) ipv4NetworkManager.findNetworkAddressBlocks(subnetCriteria);
			}
		} catch (ValidationException ve) {
			// Only validation failures are caught here; the list stays empty.
			log.error("", ve, "findEntity");
		}

		return list;
	}

	/**
	 * Updates entity objects
	 * 
	 * @param IPSubnetType
	 * @param SearchCriteriaType
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> updateEntity(IPSubnetType entity, SearchCriteriaType criteriaType) {

		// Holds the changed entities until one batch update; after that it holds the manager's
		// result, or nothing after a failure.
		List<IPSubnet> results = new ArrayList<IPSubnet>();
		IPNetworkManager ipnm = PersistenceHelper.makeIPNetworkManager();
		if (entity != null && !entity.isNil()) {
			try {
				// validateForUpdate logs each field that this path may not change, such as
				// address, domain, specification, prefix length and state.
				validateForUpdate(entity);
				// The subnets to change come from criteriaType, not from the entity. The entity
				// only supplies new values, so one request can rewrite every subnet the criteria
				// match.
				List<IPSubnet> ipList = findEntity(criteriaType);
				if (Utils.isEmpty(ipList)) {
					// An empty match is reported under the ipSubnet.isNull key; the loop below
					// then has nothing to change.
					log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
				}
				for (IPSubnet ip : ipList) {
					// Each text field is copied only when non-empty, so an empty or missing value
					// keeps the stored one, and a field cannot be blanked through this method.
					if (!Utils.isEmpty(entity.getName())) {
						ip.setName(entity.getName());
					}
					if (!Utils.isEmpty(entity.getDescription())) {
						ip.setDescription(entity.getDescription());
					}
					
					if (!Utils.isEmpty(entity.getPrefix())) {
						ip.setPrefix(entity.getPrefix());
					}

					if (!Utils.isEmpty(entity.getOwner())) {
						ip.setOwner(entity.getOwner());
					}
					if (!Utils.isEmpty(entity.getPermissions())) {
						ip.setPermissions(entity.getPermissions());
					}
					if (entity.getNumericLowerAddress() != null) {
						entity.setNumericLowerAddress(entity.getNumericLowerAddress());
					}
					if (entity.getNumericUpperAddress() != null) {
						entity.setNumericLowerAddress(entity.getNumericUpperAddress());
					}
					// A flag is copied only when the request sets it, so an absent one keeps the
					// stored value.
					if (entity.isSetAllowHostAtSubnetBoundaries()) {
						ip.setAllowHostAtSubnetBoundaries(entity.getAllowHostAtSubnetBoundaries());
					}
					if (entity.isSetIsSubnetPartitioned()) {
						ip.setIsSubnetPartitioned(entity.getIsSubnetPartitioned());
					}
					
					// The three external identity parts are copied independently, so a request can
					// change the external name while leaving the id and domain as stored.
					if(entity.getExternalIdentity() != null && !Utils.isEmpty(entity.getExternalIdentity().getExternalObjectId())) {
						ip.setExternalObjectId(entity.getExternalIdentity().getExternalObjectId());
					}
					if(entity.getExternalIdentity() != null && !Utils.isEmpty(entity.getExternalIdentity().getExternalName())) {
						ip.setExternalName(entity.getExternalIdentity().getExternalName());
					}
					if(entity.getExternalIdentity() != null && !Utils.isEmpty(entity.getExternalIdentity().getExternalManagementDomain())) {
						ip.setExternalManagementDomain(entity.getExternalIdentity().getExternalManagementDomain());
					}

					// A party is replaced only when its name is given; EntityUtils.getParty turns
					// the XML party into the entity that gets assigned.
					if (entity.getIpSubnetOwnedBy() != null && entity.getIpSubnetOwnedBy().getName() != null) {
						ip.setIpSubnetOwnedBy(EntityUtils.getParty(entity.getIpSubnetOwnedBy()));
					}
					// The request's managed-by party for addresses is stored as the subnet's
					// managed-by party.
					if (entity.getIpAddressManagedBy() != null && entity.getIpAddressManagedBy().getName() != null) {
						ip.setIpSubnetManagedBy(EntityUtils.getParty(entity.getIpAddressManagedBy()));
					}
					// populate characteristics, where the subnet has any
					if (ip instanceof CharacteristicExtensible) {
						// Request properties are written as characteristics only on entities that
						// support them; other entities skip this step.
						EntityUtils.setCharacteristic((CharacteristicExtensible) ip, entity.getPropertyList());
					}
					results.add(ip);
				}
				// If updateIPNetworks throws, the returned list is cleared, so no entity changed
				// above but not saved is returned.
				results = (List) ipnm.updateIPNetworks(results);

			} catch (Exception ve) {
				// Any exception, including one raised while copying values, empties the result, so
				// the caller never receives entities whose update did not complete.
				results.clear();
				ve.printStackTrace();
				log.error("", ve, "updateEntity");
			}
		}

		return results;

	}

	/**
	 * Delete an existing IPSubnetType entity objects.
	 * 
	 * @param List
	 *            <IPSubnetType>
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> deleteEntity(List<IPSubnetType> entities) {

		// After this loop the list holds only what the last processed element left behind: empty
		// once that element's subnets are deleted, or its found subnets if deletion was blocked.
		List<IPSubnet> list = new ArrayList<IPSubnet>();
		// The first element decides the path for the whole batch: if it is flagged as an IP
		// network, each element flagged as a network goes down the delete branch, otherwise none does.
		IPSubnetType subnet = Utils.isEmpty(entities) ? null : entities.iterator().next();
		try {

			if (!Utils.isEmpty(entities)) {
				// Only this first element's flag is read for the batch decision; if the batch is a
				// subnet batch, nothing is looked up.
				if (subnet.getIsIPNetwork()) {
					for (IPSubnetType entityType : entities) {
						// In a network batch, a subnet element is logged and skipped, while the
						// other elements go on being processed.
						if (!entityType.getIsIPNetwork()) {
							log.error("", "IPv4Subnet can not be deleted.Valid operations on subnet are Partition and Join.");
							continue;
						}
						// Each element's lookup replaces the list, so matches for earlier elements
						// are not carried over.
						list = findEntity(entityType);
						if (Utils.isEmpty(list)) {
							log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
						}
						// The delete runs only when there are matches and the user environment
						// holds no errors.
						if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {

							IPNetworkManager ipnm = PersistenceHelper.makeIPNetworkManager();
							ipnm.deleteIPNetworks(list);
							// Clearing after the delete means a fully deleted batch returns an
							// empty list. For example, two networks that are both found and
							// deleted give back an empty list.
							list.clear();
						}
					}
				} else {
					// A batch that starts with a subnet is refused as a whole; no element is
					// looked up or deleted.
					log.error("", "IPv4Subnet can not be deleted.Valid operations on subnet are Partition and Join.");
				}

			}

		} catch (ValidationException ve) {
			log.error("", ve, "deleteEntity");
		}

		return list;

	}

	/**
	 * Delete an existing IPSubnetType entity objects based on criteria.
	 * 
	 * @param SearchCriteriaType
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> deleteEntity(SearchCriteriaType criteria) {

		// The lookup runs before the try; findEntity handles its own validation failures and
		// returns an empty list in that case.
		List<IPSubnet> list = findEntity(criteria);
		try {
			if (Utils.isEmpty(list)) {
				log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
			}
			// Deletion needs matches and a user environment without errors. If errors block it,
			// the found subnets are returned undeleted.
			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {

				IPNetworkManager ipnm = PersistenceHelper.makeIPNetworkManager();
				ipnm.deleteIPNetworks(list);
				// Deleted subnets are not returned, so a successful call yields an empty list.
				list.clear();

			}

		} catch (ValidationException ve) {
			log.error("", ve, "deleteEntity");
		}

		return list;
	}

	/**
	 * Reserve entity objects
	 * 
	 * @param List
	 *            <IPSubnetType>
	 * @param ResourceReservationType
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> reserveEntity(List<IPSubnetType> entities, ResourceReservationType reservation) {

		// Gathers the matches for every request before anything is reserved, so a single
		// reservation call covers the whole batch.
		List<IPSubnet> list = new ArrayList<IPSubnet>();

		try {

			if (!Utils.isEmpty(entities)) {
				for (IPSubnetType entityType : entities) {
					List<IPSubnet> results = findEntity(entityType);
					list.addAll(results);
				}
				// The empty-match report is made only once, after all requests have been looked
				// up, not once for each request that finds nothing.
				if (Utils.isEmpty(list)) {
					log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
				}
			}
			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
				// Without a usable reservation, the found subnets are still returned but nothing
				// is reserved.
				if (reservation != null && !reservation.isNil()) {
					// The inherited helper reserves the found subnets, using IPAddressReservation
					// as the reservation entity class.
					reserveResources(reservation, IPAddressReservation.class, list);
				}
			}
		} catch (ValidationException ve) {
			log.error("", ve, "reserveEntity");
			// On a validation failure this list variant returns a new empty list, while the
			// criteria variant below returns the subnets it found.
			return new ArrayList<IPSubnet>(1);
		}

		return list;
	}

	/**
	 * Reserve entity based on criteria
	 * 
	 * @param SearchCriteriaType
	 * @param ResourceReservationType
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> reserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {

		// Reserves whatever the generic criteria match; the found subnets are returned whether or
		// not a reservation is made.
		List<IPSubnet> list = findEntity(criteria);
		try {
			if (Utils.isEmpty(list)) {
				log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
			}
			// Reservation goes ahead only with matches and a user environment free of errors.
			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
				if (reservation != null && !reservation.isNil()) {
					reserveResources(reservation, IPAddressReservation.class, list);
				}
			}

		} catch (ValidationException ve) {
			// A validation failure is logged, and the list found before it is still returned.
			log.error("", ve, "reserveEntity");
		}

		return list;
	}

	/**
	 * Unreserve entiity objects
	 * 
	 * @param List
	 *            <IPSubnetType>
	 * @param ResourceReservationType
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> unreserveEntity(List<IPSubnetType> entities, ResourceReservationType reservation) {

		// Mirrors the list form of reserveEntity, but releases reservations through the inherited
		// unreserve helper.
		List<IPSubnet> list = new ArrayList<IPSubnet>();
		try {

			if (!Utils.isEmpty(entities)) {
				for (IPSubnetType entityType : entities) {
					List<IPSubnet> results = findEntity(entityType);
					list.addAll(results);
				}
				// As with reserving, a single empty-match report covers the whole batch after
				// every lookup has run.
				if (Utils.isEmpty(list)) {
					log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
				}
			}
			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {

				if (reservation != null && !reservation.isNil()) {
					// The found subnets and the reservation go to the inherited helper, with
					// IPAddressReservation naming the reservation entity class.
					unreserveResources(reservation, IPAddressReservation.class, list);

				}
			}

		} catch (ValidationException ve) {
			log.error("", ve, "unreserveEntity");
		}

		return list;
	}

	/**
	 * Unreserve entity based on criteria
	 * 
	 * @param SearchCriteriaType
	 * @param ResourceReservationType
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> unreserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {

		// Criteria form of unreserving: the lookup runs outside the try, and the matches are
		// returned whether or not anything is released.
		List<IPSubnet> list = findEntity(criteria);

		try {
			if (Utils.isEmpty(list)) {
				log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
			}
			// Release happens only for a non-empty match, a usable reservation and a user
			// environment without errors.
			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
				if (reservation != null && !reservation.isNil()) {
					unreserveResources(reservation, IPAddressReservation.class, list);

				}
			}

		} catch (ValidationException ve) {
			log.error("", ve, "unreserveEntity");
		}

		return list;
	}

	/**
	 * Reserve update entity objects
	 * 
	 * @param List
	 *            <IPSubnetType>
	 * @param ResourceReservationType
	 * @return List<IPSubnet>
	 */
	@Override
	public List<IPSubnet> updateReservation(List<IPSubnetType> entities, ResourceReservationType reservation) {

		// Looks up each request only to check that the subnets exist; the found list is returned
		// but not passed to the reservation update.
		List<IPSubnet> list = new ArrayList<IPSubnet>();
		try {

			if (!Utils.isEmpty(entities)) {
				for (IPSubnetType entityType : entities) {
					List<IPSubnet> results = findEntity(entityType);
					list.addAll(results);
				}
				// Only the total match count is compared to the request count. For example, two
				// requests where the first matches two subnets and the second matches none still
				// pass, since 2 equals 2.
				if (Utils.isEmpty(list) || list.size() != entities.size()) {
					log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
				}
			}
			if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
				if (reservation != null && !reservation.isNil()) {
					// The inherited update works from the reservation alone; which subnets are
					// affected does not depend on the list built above.
					updateReservations(reservation);
				}
			}

		} catch (ValidationException ve) {
			log.error("", ve, "updateReservation");
		}

		return list;
	}

	/**
	 * Set an optional name-value pair.
	 * 
	 * @param name
	 * @param value
	 */
	@Override
	public void setProperty(IPSubnetType type, String name, String value) {
		// Each call appends a new property element, so setting the same name twice leaves two
		// entries rather than replacing one.
		PropertyType property = type.addNewProperty();
		property.setName(name);
		property.setValue(value);
	}

	/**
	 * Validate update
	 * 
	 * @param subnetType
	 */

	@Override
	protected void validateForUpdate(IPSubnetType subnetType) {
		// Only the lower address bound is checked, so a request carrying just an upper value
		// passes this check. Each rule logs an error and none returns early.
		if (subnetType.getAddressRange() != null && subnetType.getAddressRange().getLowerValue() != null) {
			log.error("", "Invalid request IP Address cannot be updated");
		}
		if (subnetType.getIpAddressDomain() != null) {
			log.error("", "Invalid request Global IPAddress Domain cannot be updated");
		}

		if (subnetType.getSpecification() != null && subnetType.getSpecification().getName() != null) {
			log.error("", "Invalid request Specification cannot be updated");
		}
		// A prefix length of 0 is treated as not supplied; any positive value is reported as a
		// forbidden change.
		if (subnetType.getPrefixLength() > 0) {
			log.error("", "Invalid request PrefixLength cannot be updated");
		}
		if (subnetType.getState() != null) {
			log.error("", "Invalid request state cannot be updated");
		}

	}

	/**
	 * Gets criteria equivalent for the type
	 * 
	 * @param SearchCriteriaType
	 * @return IPSubnetSearchCriteria
	 */

	@Override
	public IPSubnetSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {
		// The manager made here builds the network or subnet criteria chosen by the request's
		// network flag.
		IPNetworkManager ipv4NetworkManager = PersistenceHelper.makeIPNetworkManager();
		IPSubnetSearchCriteria subnetCriteria = null;
		PersistenceHelper.makeIPv4AddressManager();

		if(criteria != null && !criteria.isNil()) {
			// Generic criteria must be an IPAddressSearchCriteriaType, or this cast throws
			// ClassCastException, which the caller's ValidationException handler does not catch.
			IPAddressSearchCriteriaType ipCriteria = (IPAddressSearchCriteriaType) criteria;

			if (ipCriteria.getIsIPNetwork()) {
				subnetCriteria = ipv4NetworkManager.makeIPv4NetworkSearchCriteria();
			} else {
				subnetCriteria = ipv4NetworkManager.makeIPv4SubnetSearchCriteria();
			}
			// Item names are matched ignoring case, and names not listed below are ignored. A
			// repeated name is passed to the same setter again.
			List<SearchCriteriaItemType> list = ipCriteria.getCriteriaItemList();
			for (SearchCriteriaItemType item : list) {

				// Each item's XML operator is converted through EntityUtils, so callers can ask
				// for operators other than equality, unlike the entity-based search.
				if (item.getName().equalsIgnoreCase("IP_ADDRESS_DOMAIN")) {
					CriteriaItem domainCriteriaItem = subnetCriteria.makeCriteriaItem();
					domainCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject rawValue = item.getValue();
					// String-valued items must hold an XmlString, while the prefix length bounds
					// below must hold an XmlInt; any other value type fails the cast.
					XmlString stringValue = (XmlString) rawValue;
					domainCriteriaItem.setValue(stringValue.getStringValue());
					subnetCriteria.setIPAddressDomainName(domainCriteriaItem);
				}

				if (item.getName().equalsIgnoreCase("PREFIX_LENGTH_FROM")) {
					CriteriaItem prefixLengthFromCriteriaItem = subnetCriteria.makeCriteriaItem();
					prefixLengthFromCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject rawValue = item.getValue();
					XmlInt value = (XmlInt) rawValue;
					prefixLengthFromCriteriaItem.setValue(value.getIntValue());
					subnetCriteria.setPrefixLengthFrom(prefixLengthFromCriteriaItem);
				}

				if (item.getName().equalsIgnoreCase("PREFIX_LENGTH_TO")) {
					CriteriaItem prefixLengthToCriteriaItem = subnetCriteria.makeCriteriaItem();
					prefixLengthToCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject rawValue = item.getValue();
					XmlInt value = (XmlInt) rawValue;
					prefixLengthToCriteriaItem.setValue(value.getIntValue());
					subnetCriteria.setPrefixLengthTo(prefixLengthToCriteriaItem);
				}

				// An IPV4_ADDRESS item sets only the lower address bound; ADDRESS_TO sets the
				// upper bound.
				if (item.getName().equalsIgnoreCase("IPV4_ADDRESS")) {
					CriteriaItem addressFromCriteriaItem = subnetCriteria.makeCriteriaItem();
					addressFromCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject rawValue = item.getValue();
					XmlString stringValue = (XmlString) rawValue;
					addressFromCriteriaItem.setValue(stringValue.getStringValue());
					subnetCriteria.setAddressFrom(addressFromCriteriaItem);
				}

				if (item.getName().equalsIgnoreCase("ADDRESS_TO")) {
					CriteriaItem addressToCriteriaItem = subnetCriteria.makeCriteriaItem();
					addressToCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject rawValue = item.getValue();
					XmlString stringValue = (XmlString) rawValue;
					addressToCriteriaItem.setValue(stringValue.getStringValue());
					subnetCriteria.setAddressTo(addressToCriteriaItem);
				}
				if (item.getName().equalsIgnoreCase("NAME")) {
					CriteriaItem nameCriteriaItem = subnetCriteria.makeCriteriaItem();
					nameCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject rawValue = item.getValue();
					XmlString stringValue = (XmlString) rawValue;
					nameCriteriaItem.setValue(stringValue.getStringValue());
					subnetCriteria.setName(nameCriteriaItem);
				}
				if (item.getName().equalsIgnoreCase("OWNED_BY")) {
					CriteriaItem ownedByCriteriaItem = subnetCriteria.makeCriteriaItem();
					ownedByCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject rawValue = item.getValue();
					XmlString stringValue = (XmlString) rawValue;
					ownedByCriteriaItem.setValue(stringValue.getStringValue());
					subnetCriteria.setIPSubnetOwnedByPartyName(ownedByCriteriaItem);
				}
				if (item.getName().equalsIgnoreCase("MANAGED_BY")) {
					CriteriaItem managedByCriteriaItem = subnetCriteria.makeCriteriaItem();
					managedByCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
					XmlObject rawValue = item.getValue();
					XmlString stringValue = (XmlString) rawValue;
					managedByCriteriaItem.setValue(stringValue.getStringValue());
					subnetCriteria.setIPSubnetManagedByPartyName(managedByCriteriaItem);
				}
			}

				// These state and inventory-group checks run once, after the item loop, so they
				// are applied even when the item list is empty.
				if (criteria.isSetAdminState() && criteria.getAdminState() != null) {
					// Admin states that EntityUtils cannot map are logged and left off the
					// criteria rather than failing the search.
					InventoryState state = EntityUtils.getAdminState(criteria.getAdminState());
					if (state == null) {
						log.error("", "Invalid Admin State specified " + criteria.getAdminState());
					} else {
						CriteriaItem adminStateItem = subnetCriteria.makeCriteriaItem();
						adminStateItem.setValue(state.getValue());
						adminStateItem.setOperator(CriteriaOperator.EQUALS);
						// The inventory state itself is set on the criteria; the item built just
						// above is not passed to it.
						subnetCriteria.setInventoryState(state);
					}
				}

				if (criteria.isSetAssignmentState() && criteria.getAssignmentState() != null) {
					// The assignment state is converted the same way; an unknown value is logged
					// and does not filter.
					AssignmentState state = EntityUtils.getAssignmentState(criteria.getAssignmentState());
					if (state == null) {

						log.error("", "Invalid Assignment State specified " + criteria.getAssignmentState());
					} else {
						CriteriaItem assignmentItem = subnetCriteria.makeCriteriaItem();
						assignmentItem.setValue(state.getValue());
						assignmentItem.setOperator(CriteriaOperator.EQUALS);
						subnetCriteria.serAssignmentState(state);
					}
				}

				// The inventory group lookup runs once; when no group matches, no group is set on
				// the criteria.
				if (criteria.getInventoryGroup() != null && !criteria.getInventoryGroup().isNil()) {
					// The group criteria are resolved through a separate delegate, and every group
					// it finds is set on the criteria.
					InventoryGroupDelegate igDelegate = new InventoryGroupDelegate();
					List<InventoryGroup> groups = new ArrayList<InventoryGroup>();
					groups = igDelegate.findEntity(criteria.getInventoryGroup());
					if (Utils.isEmpty(groups)) {
						log.error("", "No InventoryGroups found with criteria");
					} else {
						subnetCriteria.setInventoryGroup(groups);
					}
				}
		}
		// Null when the criteria are null or nil, because no manager criteria are made in that
		// case.
		return subnetCriteria;
	}

	/**
	 * Gets criteria equivalent for the type
	 * 
	 * @param IPSubnetType
	 * @return IPSubnetSearchCriteria
	 */

	@Override
	public IPSubnetSearchCriteria getSearchCriteria(IPSubnetType entityType) {

		// Stays null for a null or nil entity, and a failure part way through returns the criteria
		// built up to that point.
		IPSubnetSearchCriteria subnetCriteria = null;
		IPNetworkManager ipv4NetworkManager = PersistenceHelper.makeIPNetworkManager();
		try {

			if (entityType != null && !entityType.isNil()) {
				// Picks network or subnet criteria from the entity's flag, in the same way
				// findEntity(IPSubnetType) does.
				if (entityType.getIsIPNetwork()) {
					subnetCriteria = ipv4NetworkManager.makeIPv4NetworkSearchCriteria();
				} else {

					subnetCriteria = ipv4NetworkManager.makeIPv4SubnetSearchCriteria();
				}

				// Same filters as findEntity(IPSubnetType): the id is matched exactly, and the
				// other fields ignoring case.
				if (entityType.getId() != null) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setName("id");
					item.setValue(entityType.getId());
					item.setOperator(CriteriaOperator.EQUALS);
					subnetCriteria.setIdFilter(item);
				}
				if (entityType.getName() != null && !entityType.isNilName()) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setName(item);
				}
				if (!Utils.checkNull(entityType.getIpAddressDomain())) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getIpAddressDomain());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setIPAddressDomainName(item);
				}

				if (entityType.getIpAddressManagedBy() != null && !Utils.checkNull(entityType.getIpAddressManagedBy().getName())) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getIpAddressManagedBy().getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setIPSubnetManagedByPartyName(item);
				}

				if (entityType.getIpSubnetOwnedBy() != null && !Utils.checkNull(entityType.getIpSubnetOwnedBy().getName())) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getIpSubnetOwnedBy().getName());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setIPSubnetOwnedByPartyName(item);
				}

				if (entityType.getAddressRange() != null && !Utils.checkNull(entityType.getAddressRange().getLowerValue())) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getAddressRange().getLowerValue());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setAddressFrom(item);
				}

				if (entityType.getAddressRange() != null && !Utils.checkNull(entityType.getAddressRange().getUpperValue())) {
					CriteriaItem item = subnetCriteria.makeCriteriaItem();
					item.setValue(entityType.getAddressRange().getUpperValue());
					item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
					subnetCriteria.setAddressTo(item);
				}

				// Properties become characteristic filters on the same criteria object before it
				// is returned to the caller.
				setCharacteristicCriteria(subnetCriteria, entityType.getPropertyList());
			}
		} catch (Exception ve) {
			// Any exception is logged and swallowed, so callers must be ready for a null or partly
			// filled result.
			log.error("", ve, "getSearchCriteria");
		}

		return subnetCriteria;

	}

	/**
	 * Association is not supported for this entity; the call returns 0 and neither list is read.
	 */
	@Override
	public int disassociateEntities(List<IPSubnet> sources, List<Persistent> targets) {
		return 0;
	}

	/**
	 * Unpairing likewise returns 0 and neither list is read.
	 */
	@Override
	public int unpairAllEntities(List<IPSubnet> sources, List<Persistent> targets) {
		return 0;
	}

	/**
	 * Associating returns 0 without touching the sources or targets.
	 */
	@Override
	public int associateEntities(List<IPSubnet> sources, List<Persistent> targets) {
		return 0;
	}

	/**
	 * Pairing returns 0 without touching the sources or targets.
	 */
	@Override
	public int pairAllEntities(List<IPSubnet> sources, List<Persistent> targets) {
		return 0;
	}

}
