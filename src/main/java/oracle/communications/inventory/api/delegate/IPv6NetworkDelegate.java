/*
 * Turns IPv6 network and subnet requests, given as XMLBeans IPSubnetType and SearchCriteriaType
 * objects, into IPNetworkManager calls that create, find, update, delete, reserve and unreserve
 * IPSubnet entities. Lookups go through findEntity, which builds an IPSubnetSearchCriteria from
 * either a request entity or a search criteria and picks network or subnet criteria from the
 * isIPNetwork flag. Update, delete, reserve, unreserve and updateReservation first find their
 * targets this way, then pass the matches to the manager or to the base class reservation helpers.
 * Most errors are logged rather than thrown, so callers see failure as an empty or partial result
 * list and in the user environment's error state, which the delete and reservation methods check
 * before acting.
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
 * Holds no per-instance state; each method that needs an IPNetworkManager obtains one from
 * PersistenceHelper.makeIPNetworkManager, and only the static logger is shared.
 */
public class IPv6NetworkDelegate extends BaseEntityDelegate<IPSubnet, IPSubnetType> implements EntityDelegate<IPSubnet, IPSubnetType> {

    private static Log log = LogFactory.getLog(IPv6NetworkDelegate.class);

    /**
     * Returns a fresh, empty request type; getEntity fills one with only the fields it copies
     * before it queries.
     */
    public IPSubnetType makeEntityType() {
        return IPSubnetType.Factory.newInstance();
    }

    /**
     * Builds one IPv6 network per request entry and creates them all in a single manager call, so
     * the result is either the manager's list or empty.
     */
    public List<IPSubnet> createEntity(List<IPSubnetType> entities) {
        List<IPSubnet> ipv6Networks = new ArrayList<>(entities.size());
        if (!Utils.isEmpty(entities)) {
            IPNetworkManager ipnm = PersistenceHelper.makeIPNetworkManager();
            try {
                for (IPSubnetType entityType : entities) {
                    IPSubnet ipv6Network = ipnm.makeIPv6Network();
                    EntityUtils.populate(ipv6Network, entityType);
                    // Set after populate so the version is IPV6 whatever the request carried.
                    ipv6Network.setAddressVersion(IPAddressVersion.IPV6);

                    ipv6Networks.add(ipv6Network);
                }
                // The manager's returned list replaces the locally built entities, so callers
                // receive what was persisted.
                ipv6Networks = (List) ipnm.createIPNetworks(ipv6Networks);
            } catch (Exception ve) {
                // Any failure, in populate or in the create call, empties the result, so partly
                // built entities are never returned.
                ipv6Networks.clear();
                log.error("", ve, new Object[]{"createEntity"});
            }
        }

        return ipv6Networks;
    }

    /**
     * Queries only when the request carries an id or a name; otherwise it returns an empty list
     * without touching the database.
     */
    public List<IPSubnet> getEntity(IPSubnetType entityType) {
        List<IPSubnet> list = new ArrayList<IPSubnet>();
        try {
            if (entityType != null && !entityType.isNil()) {
                // Example: a request holding only a specification leaves stopQuery true, so the
                // method returns an empty list; adding a name sets it false and the query runs.
                boolean stopQuery = true;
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

                // Copied because findEntity reads isIPNetwork to choose network or subnet
                // criteria; left unset, it selects subnet criteria.
                if (entityType.isSetIsIPNetwork()) {
                    type.setIsIPNetwork(entityType.getIsIPNetwork());
                }

                if (!stopQuery) {
                    list = findEntity(type);
                }
            }
        } catch (Exception e) {
            log.error("", e, new Object[]{"getEntity"});
        }

        return list;
    }

    /**
     * Concatenates the matches for each request entry in order; a subnet matched by two entries
     * appears twice.
     */
    public List<IPSubnet> getEntity(List<IPSubnetType> entities) {
        List<IPSubnet> list = new ArrayList<IPSubnet>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (IPSubnetType entityType : entities) {
                    list.addAll(getEntity(entityType));
                }
            }
        } catch (Exception e) {
            log.error("", e, new Object[]{"getEntity"});
        }

        return list;
    }

    /**
     * Runs a criteria search for network address blocks and returns the matches, or an empty list
     * when building the criteria throws a ValidationException.
     */
    public List<IPSubnet> findEntity(SearchCriteriaType criteria) {
        IPNetworkManager ipv6NetworkManager = PersistenceHelper.makeIPNetworkManager();
        List<IPSubnet> results = new ArrayList<>();
        IPSubnetSearchCriteria networkCriteria = ipv6NetworkManager.makeIPv6NetworkSearchCriteria();

        try {
            // The criteria made before the try is replaced by the one getSearchCriteria builds
            // from the request.
            networkCriteria = getSearchCriteria(criteria);
            results = (List) ipv6NetworkManager.findNetworkAddressBlocks(networkCriteria);

        } catch (ValidationException ve) {
            ve.printStackTrace();
            log.error("", ve, new Object[]{"findEntity"});

        }
        return results;

    }

    /**
     * Builds criteria from every filled field of the request, the id compared exactly and each
     * other field with EQUALS_IGNORE_CASE, including the address bounds. Only a
     * ValidationException is caught.
     */
    public List<IPSubnet> findEntity(
            IPSubnetType entityType) {
        List<IPSubnet> list = new ArrayList<IPSubnet>();
        try {
            if (entityType != null && !entityType.isNil()) {
                IPNetworkManager ipv6NetworkManager = PersistenceHelper.makeIPNetworkManager();
                IPSubnetSearchCriteria subnetCriteria = null;
                // An unset isIPNetwork reads as false here, so such a request searches subnets
                // rather than networks.
                if (entityType.getIsIPNetwork()) {
                    subnetCriteria = ipv6NetworkManager.makeIPv6NetworkSearchCriteria();
                } else {
                    subnetCriteria = ipv6NetworkManager.makeIPv6SubnetSearchCriteria();
                }
                if (entityType.getId() != null) {
                    CriteriaItem item = subnetCriteria.makeCriteriaItem();
                    item.setName("id");
                    item.setValue(entityType.getId());
                    item.setOperator(CriteriaOperator.EQUALS);
                    subnetCriteria.setIdFilter(item);
                }
                // A name present but marked nil in the XML is skipped, so it adds no name filter.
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
                // The IPv6 address type filter is added here but not in
                // getSearchCriteria(IPSubnetType), so the two builders can give different criteria
                // for the same request.
                if (!Utils.checkNull(entityType.getIpv6AddressType())) {
                    CriteriaItem item = subnetCriteria.makeCriteriaItem();
                    item.setValue(entityType.getIpv6AddressType());
                    item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                    subnetCriteria.setIPv6AddressType(item);
                }

                // Adds a filter for each property in the request's property list alongside the
                // field filters above.
                setCharacteristicCriteria(subnetCriteria, entityType.getPropertyList());

                // One search call covers every filter set above; the results from the manager are
                // returned as they come.
                list = (List) ipv6NetworkManager.findNetworkAddressBlocks(subnetCriteria);
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"findEntity"});
        }
        return list;
    }

    /**
     * Applies the request's fields to every subnet matched by the criteria, then saves them all in
     * one update call. Empty or absent request fields leave the stored values unchanged.
     */
    public List<IPSubnet> updateEntity(IPSubnetType entity,
            SearchCriteriaType criteriaType) {

        List<IPSubnet> results = new ArrayList<>();
        IPNetworkManager ipnm = PersistenceHelper.makeIPNetworkManager();
        if (entity != null && !entity.isNil()) {
            try {
                // Checks the request for fields that cannot be changed; see validateForUpdate for
                // which fields it rejects.
                validateForUpdate(entity);
                List<IPSubnet> ipList = findEntity(criteriaType);
                // An empty match is reported through log.validationException; the loop below then
                // has nothing to modify and the update call receives an empty list.
                if (Utils.isEmpty(ipList)) {
                    log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
                }
                for (IPSubnet ip : ipList) {

                    // The same request values are copied onto every matched subnet, so a criteria
                    // matching three subnets gives all three the same name.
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
                    // A flag is copied only when the request sets it; XMLBeans reads an unset
                    // boolean as false, which would replace the stored value.
                    if (entity.isSetAllowHostAtSubnetBoundaries()) {
                        ip.setAllowHostAtSubnetBoundaries(entity.getAllowHostAtSubnetBoundaries());
                    }
                    if (entity.isSetIsSubnetPartitioned()) {
                        ip.setIsSubnetPartitioned(entity.getIsSubnetPartitioned());
                    }
                    if (entity.getExternalIdentity() != null && !Utils.isEmpty(entity.getExternalIdentity().getExternalObjectId())) {
                        ip.setExternalObjectId(entity.getExternalIdentity().getExternalObjectId());
                    }
                    if (entity.getExternalIdentity() != null && !Utils.isEmpty(entity.getExternalIdentity().getExternalName())) {
                        ip.setExternalName(entity.getExternalIdentity().getExternalName());
                    }
                    if (entity.getExternalIdentity() != null && !Utils.isEmpty(entity.getExternalIdentity().getExternalManagementDomain())) {
                        ip.setExternalManagementDomain(entity.getExternalIdentity().getExternalManagementDomain());
                    }
                    // A party is replaced only when the request names one; EntityUtils.getParty
                    // resolves the request's party to the value stored on the subnet.
                    if (entity.getIpSubnetOwnedBy() != null && entity.getIpSubnetOwnedBy().getName() != null) {
                        ip.setIpSubnetOwnedBy(EntityUtils.getParty(entity.getIpSubnetOwnedBy()));
                    }
                    if (entity.getIpAddressManagedBy() != null && entity.getIpAddressManagedBy().getName() != null) {
                        ip.setIpSubnetManagedBy(EntityUtils.getParty(entity.getIpAddressManagedBy()));
                    }

                    // Characteristics are applied only to entities that implement
                    // CharacteristicExtensible; others keep their characteristics unchanged.
                    if (ip instanceof CharacteristicExtensible) {
                        EntityUtils.setCharacteristic((CharacteristicExtensible) ip, entity.getPropertyList());
                    }
                    results.add(ip);
                }
                // The manager's returned list replaces the modified entities. Any exception is
                // logged and clears the list, so no entity changed above but not saved is returned.
                results = (List) ipnm.updateIPNetworks(results);

            } catch (Exception ve) {
                results.clear();
                ve.printStackTrace();
                log.error("", ve, new Object[]{"updateEntity"});

            }
        }
        return results;

    }

    /**
     * Deletes IPv6 networks matched by each request entry; subnets cannot be deleted here and are
     * refused with a logged error.
     */
    public List<IPSubnet> deleteEntity(List<IPSubnetType> entities) {

        List<IPSubnet> list = new ArrayList<IPSubnet>();
        // The first element's isIPNetwork flag decides for the whole batch; after a network first,
        // each later subnet is refused.
        IPSubnetType subnet = Utils.isEmpty(entities) ? null : entities.iterator().next();
        try {
            if (!Utils.isEmpty(entities)) {
                // Example: entries [network A, subnet B, network C] delete A and C and refuse B;
                // entries [subnet B, network A] refuse the whole batch through the else branch and
                // delete nothing.
                if (subnet.getIsIPNetwork()) {
                    for (IPSubnetType entityType : entities) {
                        if (!entityType.getIsIPNetwork()) {
                            log.error("", new Object[]{"IPv6Subnet can not be deleted.Valid operations on subnet are Partition and Join."});
                            continue;
                        }
                        // Each entry replaces the list, so the returned list reflects only the
                        // last entry that was looked up.
                        list = findEntity(entityType);
                        if (Utils.isEmpty(list)) {
                            log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
                        }
                        // Deletion also requires that the user environment holds no errors, so an
                        // earlier logged validation problem stops every later delete in the batch.
                        if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                            IPNetworkManager ipnm = PersistenceHelper.makeIPNetworkManager();
                            ipnm.deleteIPNetworks(list);
                            // Cleared after a successful delete, so an empty result means the
                            // matches were removed and a non-empty one holds matches that were not
                            // deleted.
                            list.clear();
                        }
                    }
                } else {
                    log.error("", new Object[]{"IPv6Subnet can not be deleted.Valid operations on subnet are Partition and Join."});
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"deleteEntity"});
        }
        return list;
    }

    /**
     * Deletes every network matched by the criteria in one call; unlike the list form, it does not
     * check the isIPNetwork flag of each match.
     */
    public List<IPSubnet> deleteEntity(SearchCriteriaType criteria) {

        List<IPSubnet> list = findEntity(criteria);
        try {
            if (Utils.isEmpty(list)) {
                log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
            }
            // The list is cleared only after deletion, so a non-empty return means the matches
            // were found but left in place because errors were recorded.
            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                IPNetworkManager ipnm = PersistenceHelper.makeIPNetworkManager();
                ipnm.deleteIPNetworks(list);
                list.clear();
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"deleteEntity"});
        }
        return list;
    }

    /**
     * Gathers the matches of all request entries, then reserves them together under one
     * reservation using the IPAddressReservation type.
     */
    public List<IPSubnet> reserveEntity(List<IPSubnetType> entities,
            ResourceReservationType reservation) {
        List<IPSubnet> list = new ArrayList<IPSubnet>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (IPSubnetType entityType : entities) {
                    List<IPSubnet> results = findEntity(entityType);
                    // Matches are appended without removing duplicates, so two entries that find
                    // the same subnet pass it to reserveResources twice.
                    list.addAll(results);
                }
                if (Utils.isEmpty(list)) {
                    log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
                }
            }
            // Reserves only when matches exist, the user environment has no errors and a non-nil
            // reservation is given; otherwise the matches are returned unreserved.
            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()
                    && reservation != null && !reservation.isNil()) {
                reserveResources(reservation, IPAddressReservation.class, list);
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"reserveEntity"});
            // On a ValidationException this form returns a new empty list rather than the matches
            // gathered so far.
            return new ArrayList<IPSubnet>(1);
        }
        return list;
    }

    /**
     * Same as the list form but with a single criteria search; on a ValidationException it returns
     * the matched list rather than an empty one.
     */
    public List<IPSubnet> reserveEntity(SearchCriteriaType criteria,
            ResourceReservationType reservation) {
        List<IPSubnet> list = findEntity(criteria);
        try {
            if (Utils.isEmpty(list)) {
                log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
            }
            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()
                    && reservation != null && !reservation.isNil()) {
                reserveResources(reservation, IPAddressReservation.class, list);
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"reserveEntity"});
        }
        return list;
    }

    /**
     * Gathers matches for every entry and releases the given reservation on them together; the
     * guards match those of reserveEntity.
     */
    public List<IPSubnet> unreserveEntity(List<IPSubnetType> entities,ResourceReservationType reservation) {
            List<IPSubnet> list = new ArrayList<IPSubnet>();
            try {
                if (!Utils.isEmpty(entities)) {
                    for (IPSubnetType entityType : entities) {
                        List<IPSubnet> results = findEntity(entityType);
                        list.addAll(results);
                    }
                    if (Utils.isEmpty(list)) {
                        log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
                    }
            }
                if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()
                        && reservation != null && !reservation.isNil()) {
                    unreserveResources(reservation, IPAddressReservation.class, list);
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"unreserveEntity"});
        }
        return list;
    }

    /**
     * Criteria form of unreserveEntity; the matched list is returned whether or not the release
     * ran.
     */
    @Override
    public List<IPSubnet> unreserveEntity(SearchCriteriaType criteria,
            ResourceReservationType reservation) {
        List<IPSubnet> list = findEntity(criteria);
        try {
            if (Utils.isEmpty(list)) {
                log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
            }
            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()
                    && reservation != null && !reservation.isNil()) {
                unreserveResources(reservation, IPAddressReservation.class, list);
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"unreserveEntity"});
        }
        return list;
    }

    /**
     * Checks that the request entries still resolve to subnets, then updates the reservation
     * itself; the matched list is returned.
     */
    public List<IPSubnet> updateReservation(List<IPSubnetType> entities,ResourceReservationType reservation) {
        List<IPSubnet> list = new ArrayList<IPSubnet>();
        try {
            if (!Utils.isEmpty(entities)) {
                for (IPSubnetType entityType : entities) {
                    List<IPSubnet> results = findEntity(entityType);
                    list.addAll(results);
                }
                // Compares totals, not per entry counts: two entries matching 1 and 1 subnets
                // pass, but entries matching 1 and 2 give 3 against 2 and log the error.
                if (Utils.isEmpty(list) || list.size() != entities.size()) {
                    log.validationException("ipSubnet.isNull", new IllegalArgumentException(), new Object[0]);
                }
            }
            if (!Utils.isEmpty(list) && !UserEnvironmentFactory.getUserEnvironment().hasErrors()
                    && reservation != null && !reservation.isNil()) {
                // Only the reservation is passed on; the found subnets act purely as a
                // precondition check.
                updateReservations(reservation);
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"updateReservation"});
        }
        return list;
    }

    /**
     * Returns 0 and leaves sources and targets unchanged; the three methods below do the same.
     */
    @Override
    public int associateEntities(List<IPSubnet> sources, List<Persistent> targets) {
        return 0;
    }

    @Override
    public int disassociateEntities(List<IPSubnet> sources, List<Persistent> targets) {
        return 0;
    }

    @Override
    public int pairAllEntities(List<IPSubnet> sources, List<Persistent> targets) {
        return 0;
    }

    @Override
    public int unpairAllEntities(List<IPSubnet> sources, List<Persistent> targets) {
        return 0;
    }

    /**
     * Appends a new property on each call, so setting the same name twice leaves two entries.
     */
    @Override
    public void setProperty(IPSubnetType type, String name, String value) {
        PropertyType property = type.addNewProperty();
        property.setName(name);
        property.setValue(value);
    }

    /**
     * Logs an error for each field the request sets that an update may not change: address lower
     * bound, IP address domain, specification name, a negative prefix length, IPv6 address type
     * and state.
     */
    protected void validateForUpdate(IPSubnetType subnetType) {

        if (subnetType.getAddressRange() != null && subnetType.getAddressRange().getLowerValue() != null) {
            log.error("", new Object[]{"Invalid request IP Address cannot be updated"});
        }
        if (subnetType.getIpAddressDomain() != null) {
            log.error("", new Object[]{"Invalid request Global IPAddress Domain cannot be updated"});
        }
        if (subnetType.getSpecification() != null && subnetType.getSpecification().getName() != null) {
            log.error("", new Object[]{"Invalid request Specification cannot be updated"});
        }
        // Only a negative prefix length is checked; zero or a positive value passes this check.
        if (subnetType.getPrefixLength() < 0) {
            log.error("", new Object[]{"Invalid request PrefixLength cannot be updated"});
        }
        if (subnetType.getIpv6AddressType() != null) {
            log.error("", new Object[]{"Invalid request IPv6 Address Type cannot be updated"});
        }
        if (subnetType.getState() != null) {
            log.error("", new Object[]{"Invalid request state cannot be updated"});
        }
    }

    /**
     * Builds criteria from a generic criteria request; returns null when the request is null or
     * nil.
     */
    public IPSubnetSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {
        IPNetworkManager ipv6NetworkManager = PersistenceHelper.makeIPNetworkManager();
        IPSubnetSearchCriteria subnetCriteria = null;
        if (criteria != null && !criteria.isNil()) {
            // The request must be an IPAddressSearchCriteriaType, since the cast fails for any
            // other SearchCriteriaType.
            IPAddressSearchCriteriaType ipCriteria = (IPAddressSearchCriteriaType) criteria;
            if (ipCriteria.getIsIPNetwork()) {
                subnetCriteria = ipv6NetworkManager.makeIPv6NetworkSearchCriteria();
            } else {
                subnetCriteria = ipv6NetworkManager.makeIPv6SubnetSearchCriteria();
            }

            List<SearchCriteriaItemType> list = ipCriteria.getCriteriaItemList();
            // Item names are matched case-insensitively; when a name repeats, each match replaces
            // the filter set by the one before, so the last wins.
            for (SearchCriteriaItemType item : list) {
                if (item.getName().equalsIgnoreCase("IP_ADDRESS_DOMAIN")) {
                    CriteriaItem domainCriteriaItem = subnetCriteria.makeCriteriaItem();
                    // The request's operator is converted to the persistence operator before the
                    // value is set.
                    domainCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                    XmlObject obj = item.getValue();
                    XmlString str = (XmlString) obj;
                    domainCriteriaItem.setValue(str.getStringValue());
                    subnetCriteria.setIPAddressDomainName(domainCriteriaItem);
                }
                if (item.getName().equalsIgnoreCase("PREFIX_LENGTH_FROM")) {
                    CriteriaItem prefixLengthFromCriteriaItem = subnetCriteria.makeCriteriaItem();
                    prefixLengthFromCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                    XmlObject obj = item.getValue();
                    XmlInt value = (XmlInt) obj;
                    // Prefix length items must carry an XmlInt value and the address, name and
                    // party items an XmlString, because each value is cast directly to that type.
                    prefixLengthFromCriteriaItem.setValue(value.getIntValue());
                    subnetCriteria.setPrefixLengthFrom(prefixLengthFromCriteriaItem);

                }
                if (item.getName().equalsIgnoreCase("PREFIX_LENGTH_TO")) {
                    CriteriaItem prefixLengthToCriteriaItem = subnetCriteria.makeCriteriaItem();
                    prefixLengthToCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                    XmlObject obj = item.getValue();
                    XmlInt value = (XmlInt) obj;
                    prefixLengthToCriteriaItem.setValue(value.getIntValue());
                    subnetCriteria.setPrefixLengthTo(prefixLengthToCriteriaItem);
                }
                // This item gets no operator, unlike the others, so it relies on whatever default
                // the criteria item carries.
                if (item.getName().equalsIgnoreCase("IPV6_ADDRESS_TYPE")) {
                    CriteriaItem ipv6addressTypeCriteriaItem = subnetCriteria.makeCriteriaItem();
                    XmlObject obj = item.getValue();
                    XmlString str = (XmlString) obj;
                    ipv6addressTypeCriteriaItem.setValue(str.getStringValue());
                    subnetCriteria.setIPv6AddressType(ipv6addressTypeCriteriaItem);
                }
                // An IPV6_ADDRESS item fills the address-from bound; the upper bound comes only
                // from ADDRESS_TO.
                if (item.getName().equalsIgnoreCase("IPV6_ADDRESS")) {
                    CriteriaItem addressFromCriteriaItem = subnetCriteria.makeCriteriaItem();
                    addressFromCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                    XmlObject obj = item.getValue();
                    XmlString str = (XmlString) obj;
                    addressFromCriteriaItem.setValue(str.getStringValue());
                    subnetCriteria.setAddressFrom(addressFromCriteriaItem);
                }
                if (item.getName().equalsIgnoreCase("ADDRESS_TO")) {
                    CriteriaItem addressToCriteriaItem = subnetCriteria.makeCriteriaItem();
                    addressToCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                    XmlObject obj = item.getValue();
                    XmlString str = (XmlString) obj;
                    addressToCriteriaItem.setValue(str.getStringValue());
                    subnetCriteria.setAddressTo(addressToCriteriaItem);
                }
                if (item.getName().equalsIgnoreCase("NAME")) {
                    CriteriaItem nameCriteriaItem = subnetCriteria.makeCriteriaItem();
                    nameCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                    XmlObject obj = item.getValue();
                    XmlString str = (XmlString) obj;
                    nameCriteriaItem.setValue(str.getStringValue());
                    subnetCriteria.setName(nameCriteriaItem);
                }
                if (item.getName().equalsIgnoreCase("OWNED_BY")) {
                    CriteriaItem ownedByCriteriaItem = subnetCriteria.makeCriteriaItem();
                    ownedByCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                    XmlObject obj = item.getValue();
                    XmlString str = (XmlString) obj;
                    ownedByCriteriaItem.setValue(str.getStringValue());
                    subnetCriteria.setIPSubnetOwnedByPartyName(ownedByCriteriaItem);
                }
                if (item.getName().equalsIgnoreCase("MANAGED_BY")) {
                    CriteriaItem managedByCriteriaItem = subnetCriteria.makeCriteriaItem();
                    managedByCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                    XmlObject obj = item.getValue();
                    XmlString str = (XmlString) obj;
                    managedByCriteriaItem.setValue(str.getStringValue());
                    subnetCriteria.setIPSubnetManagedByPartyName(managedByCriteriaItem);
                }
            }

                // These state and group checks run once, after the item loop, so they are applied
                // even when the item list is empty.
                if (criteria.isSetAdminState()) {
                    if (criteria.getAdminState() != null) {
                        // An admin state that does not resolve is logged and adds no filter; a
                        // resolved one is passed to the criteria as the InventoryState enum.
                        InventoryState state = EntityUtils.getAdminState(criteria.getAdminState());
                        if (state == null) {
                            log.error("", new Object[]{"Invalid Admin State specified " + criteria.getAdminState()});
                        } else {
                            CriteriaItem adminStateItem = subnetCriteria.makeCriteriaItem();
                            adminStateItem.setValue(state.getValue());
                            adminStateItem.setOperator(CriteriaOperator.EQUALS);
                            subnetCriteria.setInventoryState(state);
                        }
                    }
                }
                if (criteria.isSetAssignmentState()) {
                    if (criteria.getAssignmentState() != null) {
                        // Assignment state follows the same rule: unresolved values are logged,
                        // resolved ones are set on the criteria through serAssignmentState.
                        AssignmentState state = EntityUtils.getAssignmentState(criteria.getAssignmentState());
                        if (state == null) {
                            log.error("", new Object[]{"Invalid Assignment State specified " + criteria.getAssignmentState()});
                        } else {
                            CriteriaItem assignmentItem = subnetCriteria.makeCriteriaItem();
                            assignmentItem.setValue(state.getValue());
                            assignmentItem.setOperator(CriteriaOperator.EQUALS);
                            subnetCriteria.serAssignmentState(state);
                        }
                    }
                }
                // Inventory groups are resolved through InventoryGroupDelegate; when none match,
                // the error is logged and the search runs without a group filter.
                if (criteria.getInventoryGroup() != null && !criteria.getInventoryGroup().isNil()) {
                    InventoryGroupDelegate igDelegate = new InventoryGroupDelegate();
                    List<InventoryGroup> groups = new ArrayList<InventoryGroup>();
                    groups = igDelegate.findEntity(criteria.getInventoryGroup());
                    if (Utils.isEmpty(groups)) {
                        log.error("", new Object[]{"No InventoryGroups found with criteria"});
                    } else {
                        subnetCriteria.setInventoryGroup(groups);
                    }
                }
        }
        return subnetCriteria;
    }

    /**
     * Builds the same field filters as findEntity(IPSubnetType) but returns the criteria instead
     * of running it; the result is null for a null or nil request.
     */
    public IPSubnetSearchCriteria getSearchCriteria(
            IPSubnetType entityType) {
        IPSubnetSearchCriteria subnetCriteria = null;
        IPNetworkManager ipv6NetworkManager = PersistenceHelper.makeIPNetworkManager();
        try {
            if (entityType != null && !entityType.isNil()) {
                if (entityType.getIsIPNetwork()) {
                    subnetCriteria = ipv6NetworkManager.makeIPv6NetworkSearchCriteria();
                } else {
                    subnetCriteria = ipv6NetworkManager.makeIPv6SubnetSearchCriteria();
                }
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

                // Property criteria are added last, after all field filters.
                setCharacteristicCriteria(subnetCriteria, entityType.getPropertyList());
            }
        } catch (Exception ve) {
            // Any exception is logged, and the criteria built up to that point, or null, is
            // returned.
            log.error("", ve, new Object[]{"getSearchCriteria"});
        }
        return subnetCriteria;
    }
}
