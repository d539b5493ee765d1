/*
 * Translates XML bean requests into operations on IPv6 address entities, using an
 * IPv6AddressManager obtained from PersistenceHelper wherever persistence is needed. Lookups take
 * one of two routes: findEntity(IPv6AddressType) turns the fields of an address bean into
 * conditions, and findEntity(SearchCriteriaType) relies on getSearchCriteria to map named criteria
 * items, admin and assignment state and inventory group into an ExtendedIPAddressSearchCriteria.
 * The update, delete, reserve, unreserve and reservation-update methods first run one of these
 * lookups and then act on the matched addresses. Reservation work is handed to helpers inherited
 * from BaseEntityDelegate. Most failures are caught and logged, so callers usually get an empty or
 * partial list rather than an exception, while createEntity returns null when it catches any
 * exception.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.IPAddressReservation;
import oracle.communications.inventory.api.entity.IPAddressVersion;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.IPv6Address;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.ip.ExtendedIPAddressSearchCriteria;
import oracle.communications.inventory.api.ip.IPAddressSearchCriteria;
import oracle.communications.inventory.api.ip.IPv6AddressManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.xmlbeans.IPv6AddressType;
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
 * The IPv6AddressDelegate handles the creation and manipulation of the IPv6Address entities.
 *
 */
public class IPv6AddressDelegate extends BaseEntityDelegate<IPv6Address, IPv6AddressType> implements
        EntityDelegate<IPv6Address, IPv6AddressType> {

    /**
     * Shared by all instances; each catch block below logs through it with an empty first argument
     * and the method name in the argument array.
     */
    private static Log log = LogFactory.getLog(IPv6AddressDelegate.class);

    /**
     * Returns a new, empty bean; getEntity fills one of these with only the fields it is willing
     * to search on.
     */
    @Override
    public IPv6AddressType makeEntityType() {
        return IPv6AddressType.Factory.newInstance();
    }

    /**
     * Creates IPV6Address entities based on the attributes of the supplied xmlEntities.
     * <p/>
     * Implementation Notes: Map all the attribute values from the xmlbeans to the entity object.
     *
     * @param entities collection of xmlbeans IPv6Address specifications.
     * @return the list of created IPV6Address Entities.
     */
    @Override
    public List<IPv6Address> createEntity(List<IPv6AddressType> entities) {
        // The result list is sized from the input before the emptiness check, so an empty input
        // returns this empty list without creating a manager.
        List<IPv6Address> results = new ArrayList<IPv6Address>(entities.size());
        if (!Utils.isEmpty(entities)) {
            // One manager and one network delegate serve every element of the loop.
            IPv6AddressManager ipAddressManager = PersistenceHelper.makeIPv6AddressManager();
            IPv6NetworkDelegate ipNetworkDelegate = new IPv6NetworkDelegate();
            List<IPSubnet> networks = null;
            String fromRange = null;
            String toRange = null;
            try {
                for (IPv6AddressType entityType : entities) {
                    IPv6Address ip = ipAddressManager.makeIPv6Address();
                    // Copies the bean's attributes onto the new entity, which is then passed to
                    // createRangeIPAddresses together with the range bounds.
                    EntityUtils.populate(ip, entityType);
                    // The parent block is looked up from the bean's parentBlock through
                    // IPv6NetworkDelegate; when several subnets match, only the first one is used.
                    networks = ipNetworkDelegate.findEntity(entityType.getParentBlock());
                    if (!Utils.isEmpty(networks)) {
                        ip.setParentBlock(networks.get(0));
                    } else {
                        // With no matching subnet the problem is reported under the
                        // ipSubnet.isNull key instead of setting a parent block.
                        log.validationException("ipSubnet.isNull", new IllegalArgumentException());
                    }
                    fromRange = entityType.getFromRange();
                    toRange = entityType.getToRange();
                    // Creates the addresses between fromRange and toRange; this call hands back
                    // nothing, so the created entities are read back on the next line by range and
                    // domain name.
                    ipAddressManager.createRangeIPAddresses(fromRange, toRange, ip);
                    @SuppressWarnings("unchecked")
                    List<IPv6Address> list = (List<IPv6Address>) ipAddressManager.findIPAddressesByRange(fromRange, toRange, entityType.getIpAddressDomainName());
                    // Results accumulate across elements, so two beans each covering a range give
                    // one list holding both ranges' addresses, in input order.
                    results.addAll(list);
                    networks = null;
                }

            } catch (Exception ve) {
                ve.printStackTrace();
                log.error("", ve, new Object[]{"createEntity"});
                // A failure in any element, even one after earlier ranges were created, discards
                // everything gathered so far: the caller gets null, not a partial list.
                results = null;
            }
        }
        return results;
    }

    /**
     * Retrieves the selected ipv6Address scope by values found in the ipv6Address xmlbean.
     *
     * @param entityType Selection parameters
     * @return the list of ipv6Address Entities.
     */
    @Override
    public List<IPv6Address> getEntity(IPv6AddressType entityType) {
        // Null or nil input returns this empty list; so does a bean that carries neither an id nor
        // a name.
        List<IPv6Address> list = new ArrayList<IPv6Address>();
        try {
            if (entityType == null || entityType.isNil()) {
                return list;
            }
            // stopQuery stays true unless the id or the name is set, so a bean holding only a
            // specification, for example, returns the empty list without running a query.
            boolean stopQuery = true;
            IPv6AddressType type = makeEntityType();
            if (entityType.isSetId()) {
                type.setId(entityType.getId());
                stopQuery = false;
            }
            if (entityType.isSetName()) {
                type.setName(entityType.getName());
                stopQuery = false;
            }
            // Specification is copied into the query bean but does not clear stopQuery on its own.
            if (entityType.isSetSpecification()) {
                type.setSpecification(entityType.getSpecification());
            }
            if (!stopQuery) {
                // Delegates to findEntity(IPv6AddressType) with the reduced bean, so request
                // fields other than id, name and specification play no part in this lookup.
                list = this.findEntity(type);
            }
        } catch (Exception e) {
            // Errors are logged and swallowed; the caller then sees an empty list.
            log.error("", e, new Object[]{"getEntity"});
        }
        return list;
    }

    /**
     * Retrieves the selected ipv6Address scope by values found in the IPv6AddressType xmlbean.
     *
     * @param entities List of Selection parameters
     * @return the List of ipv6Address Entities.
     */
    @Override
    public List<IPv6Address> getEntity(List<IPv6AddressType> entities) {
        List<IPv6Address> list = new ArrayList<IPv6Address>();
        try {
            if (!Utils.isEmpty(entities)) {
                // Concatenates each bean's matches in input order; an address matched by two beans
                // appears twice, since no de-duplication is done.
                for (IPv6AddressType entityType : entities) {
                    list.addAll(this.getEntity(entityType));
                }
            }
        } catch (Exception e) {
            // A failure part-way leaves the matches already gathered from earlier beans in the
            // returned list.
            log.error("", e, new Object[]{"getEntity"});
        }
        return list;
    }

    /**
     * Retrieves the selected ipv6Address scope from the supplied search criteria.
     *
     * @param criteria Selection parameters
     * @return the list of ipv6Address Entities as per the search specified.
     */
    @Override
    public List<IPv6Address> findEntity(SearchCriteriaType criteria) {
        IPv6AddressManager ipAddressManager = PersistenceHelper.makeIPv6AddressManager();
        // The criteria made here is replaced by getSearchCriteria's result before the search runs.
        ExtendedIPAddressSearchCriteria extendedCriteria = ipAddressManager.makeExtendedIPAddressSearchCriteria(IPAddressVersion.IPV6);
        List<IPv6Address> results = new ArrayList<IPv6Address>();
        try {
            // getSearchCriteria declares IPAddressSearchCriteria as its return type; the cast
            // holds because it returns the ExtendedIPAddressSearchCriteria it built.
            extendedCriteria = (ExtendedIPAddressSearchCriteria) getSearchCriteria(criteria);
            results = (List<IPv6Address>) ipAddressManager.findIPAddresses(extendedCriteria);
        } catch (ValidationException ve) {
            // Only ValidationException is caught, returning the empty list; runtime exceptions,
            // such as a ClassCastException from a criteria value of the wrong bean type in
            // getSearchCriteria, reach the caller.
            log.error("", ve, new Object[]{"findEntity"});
        }
        return results;
    }

    /**
     * Retrieves the ipv6Address scope by values found in the ipv6Address xmlbean.
     *
     * @param entityType Selection parameters
     * @return the list of ipv6Address Entities.
     */
    @Override
    public List<IPv6Address> findEntity(IPv6AddressType entityType) {
        List<IPv6Address> list = new ArrayList<IPv6Address>();
        try {
            // Null or nil input returns an empty list without building any criteria.
            if (entityType == null || entityType.isNil()) {
                return list;
            }
            IPv6AddressManager ipAddressManager = PersistenceHelper.makeIPv6AddressManager();
            ExtendedIPAddressSearchCriteria extendedCriteria = ipAddressManager.makeExtendedIPAddressSearchCriteria(IPAddressVersion.IPV6);
            // Each field that is present adds its own condition, exact for the id and
            // case-insensitive for the others, and absent fields add none.
            if (entityType.getId() != null) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                // Only the id item is given a name; the other items are identified by the setter
                // that receives them.
                item.setName("id");
                item.setValue(entityType.getId());
                item.setOperator(CriteriaOperator.EQUALS);
                extendedCriteria.setIdFilter(item);
            }
            // The name must be both non-null and not explicitly nil before it becomes a condition.
            if (entityType.getName() != null && !entityType.isNilName()) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setValue(entityType.getName());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                extendedCriteria.setName(item);
            }

            // Mac address, domain name and address are added only when Utils.checkNull does not
            // flag the value.
            if (!Utils.checkNull(entityType.getMacAddress())) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setValue(entityType.getMacAddress());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                extendedCriteria.setMacAddress(item);
            }
            if (!Utils.checkNull(entityType.getIpAddressDomainName())) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setValue(entityType.getIpAddressDomainName());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                extendedCriteria.setIPAddressDomainName(item);
            }

            if (!Utils.checkNull(entityType.getAddress())) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setValue(entityType.getAddress());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                extendedCriteria.setIPAddress(item);
            }

            // The managed-by party element must exist and carry a name; that name becomes a
            // case-insensitive party-name condition.
            if (entityType.getIpAddressManagedBy() != null
                    && !Utils.checkNull(entityType.getIpAddressManagedBy().getName())) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setValue(entityType.getIpAddressManagedBy().getName());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                extendedCriteria.setIPSubnetManagedByPartyName(item);
            }

            // Adds conditions from the bean's property list through the inherited
            // setCharacteristicCriteria.
            setCharacteristicCriteria(extendedCriteria, entityType.getPropertyList());
            //selection must be after all criteria specified.
            list = (List<IPv6Address>) ipAddressManager.findIPAddresses(extendedCriteria);

        } catch (ValidationException ve) {
            // Only ValidationException is caught; for it the empty list is returned.
            log.error("", ve, new Object[]{"findEntity"});
        }
        return list;
    }


    @Override
    public List<IPv6Address> updateEntity(IPv6AddressType entity, SearchCriteriaType criteriaType) {
        // A null or nil update bean returns an empty list without searching.
        List<IPv6Address> results = new ArrayList<IPv6Address>();
        IPv6AddressManager ipAddressManager = PersistenceHelper.makeIPv6AddressManager();
        if (entity != null && !entity.isNil()) {
            try {
                // The addresses to change are chosen by criteriaType, not by the bean's own id or
                // name; the bean only supplies the new values.
                List<IPv6Address> ipList = findEntity(criteriaType);
                if (Utils.isEmpty(ipList)) {
                    // An empty match is reported under the ipv6Address.isNull key.
                    log.validationException("ipv6Address.isNull", new IllegalArgumentException());
                }
                for (IPv6Address ip : ipList) {

                    //these following attributes can be updated.
                    if (!Utils.isEmpty(entity.getName())) {
                        // Each field is copied only when non-empty, so an update can set a value
                        // but cannot blank one out: a bean with the name set and the description
                        // empty changes the name and leaves the stored description as it was.
                        ip.setName(entity.getName());
                    }
                    if (!Utils.isEmpty(entity.getDescription())) {
                        ip.setDescription(entity.getDescription());
                    }
                    if (!Utils.isEmpty(entity.getAddress())) {
                        ip.setAddress(entity.getAddress());
                    }
                    if (!Utils.isEmpty(entity.getIpAddressDomainName())) {
                        ip.setIpAddressDomainName(entity.getIpAddressDomainName());
                    }
                    if (!Utils.isEmpty(entity.getMacAddress())) {
                        ip.setMacAddress(entity.getMacAddress());
                    }
                    if (entity.getMacAddressType() != null) {
                        // The mac address type is checked for null only, and is converted by
                        // EntityUtils.fromMacAddressType before being set.
                        ip.setMacAddressType(EntityUtils.fromMacAddressType(entity.getMacAddressType()));
                    }
                    // External identity fields are copied one at a time, each only when the
                    // identity element exists and that field is non-empty.
                    if (entity.getExternalIdentity() != null && !Utils.isEmpty(entity.getExternalIdentity().getExternalObjectId())) {
                        ip.setExternalObjectId(entity.getExternalIdentity().getExternalObjectId());
                    }
                    if (entity.getExternalIdentity() != null && !Utils.isEmpty(entity.getExternalIdentity().getExternalName())) {
                        ip.setExternalName(entity.getExternalIdentity().getExternalName());
                    }
                    if (entity.getExternalIdentity() != null && !Utils.isEmpty(entity.getExternalIdentity().getExternalManagementDomain())) {
                        ip.setExternalManagementDomain(entity.getExternalIdentity().getExternalManagementDomain());
                    }
                    if (!Utils.isEmpty(entity.getPartition())) {
                        ip.setPartition(entity.getPartition());
                    }
                    if (!Utils.isEmpty(entity.getOwner())) {
                        ip.setOwner(entity.getOwner());
                    }
                    if (!Utils.isEmpty(entity.getPermissions())) {
                        ip.setPermissions(entity.getPermissions());
                    }
                    if (entity.getExternalIdentity() != null && !Utils.isEmpty(entity.getExternalIdentity().getExternalManagementDomain())) {
                        ip.setExternalManagementDomain(entity.getExternalIdentity().getExternalManagementDomain());
                    }
                    if (entity.getIpAddressManagedBy() != null && entity.getIpAddressManagedBy().getName() != null) {
                        // Whenever a name is supplied, the managed-by party is resolved to a party
                        // entity through EntityUtils.getParty.
                        ip.setIpAddressManagedBy(EntityUtils.getParty(entity.getIpAddressManagedBy()));
                    }

                    // Characteristics from the property list are applied in the same way to every
                    // matched address.
                    EntityUtils.setCharacteristic((CharacteristicExtensible) ip, entity.getPropertyList());
                    results.add(ip);
                }
                // All changed addresses are saved in one updateIPAddresses call, and the list it
                // returns replaces the working list.
                results = (List<IPv6Address>) ipAddressManager.updateIPAddresses(results);
            } catch (Exception ve) {
                // On failure the list is returned as it stood, which may hold entities whose
                // fields were set in memory but whose save call did not return.
                log.error("", ve, new Object[]{"updateEntity"});
            }
        }
        return results;
    }

    @Override
    public List<IPv6Address> deleteEntity(List<IPv6AddressType> entities) {
        List<IPv6Address> list = new ArrayList<IPv6Address>();
        try {
            // Each bean is looked up and its matches deleted before the next bean is handled, so
            // deletions are issued bean by bean in input order.
            if (!Utils.isEmpty(entities)) {
                for (IPv6AddressType entityType : entities) {
                    // list is reassigned for each bean, so it never carries matches over from one
                    // bean to the next.
                    list = findEntity(entityType);
                    if (Utils.isEmpty(list)) {
                        // A bean with no match is reported under the ipv6Address.isNull key.
                        log.validationException("ipv6Address.isNull", new IllegalArgumentException());
                    }
                    IPv6AddressManager ipAddressManager = PersistenceHelper.makeIPv6AddressManager();
                    ipAddressManager.deleteIPAddresses(list);
                    // Clearing after each deletion means a run that completes returns an empty
                    // list rather than the deleted addresses.
                    list.clear();
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"deleteEntity"});
        }
        return list;
    }

    @Override
    public List<IPv6Address> deleteEntity(SearchCriteriaType criteria) {
        // The search runs before the try; findEntity logs its own ValidationException and hands
        // back an empty list.
        List<IPv6Address> list = findEntity(criteria);
        try {
            if (Utils.isEmpty(list)) {
                log.validationException("ipv6Address.isNull", new IllegalArgumentException());
            }
            IPv6AddressManager ipAddressManager = PersistenceHelper.makeIPv6AddressManager();
            ipAddressManager.deleteIPAddresses(list);
            // As in the list form, the list is cleared after deletion, so a completed call returns
            // an empty list.
            list.clear();
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"deleteEntity"});
        }
        return list;
    }

    @Override
    public List<IPv6Address> reserveEntity(List<IPv6AddressType> entities, ResourceReservationType reservation) {
        List<IPv6Address> list = new ArrayList<IPv6Address>();
        try {
            if (!Utils.isEmpty(entities)) {
                // Matches from all beans are pooled first and then reserved together in one
                // reserveResources call.
                for (IPv6AddressType entityType : entities) {
                    List<IPv6Address> results = findEntity(entityType);
                    list.addAll(results);
                }

                // Emptiness is judged on the pooled list, so one bean with no match does not stop
                // the other beans' addresses from being reserved.
                if (Utils.isEmpty(list)) {
                    log.validationException("ipv6Address.isNull", new IllegalArgumentException());
                }
            }
            // Reservation runs only when something matched, no error is already recorded in the
            // current user environment, and a non-nil reservation was given; with a null
            // reservation the matched addresses are returned unreserved.
            if (!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors())) {
                if (reservation != null && !reservation.isNil()) {
                    // Passes the pooled addresses to the inherited reserveResources, naming
                    // IPAddressReservation as the reservation entity class.
                    reserveResources(reservation, IPAddressReservation.class, list);
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"reserveEntity"});
            // On a ValidationException this form returns a new empty list, dropping any matches
            // already found.
            return new ArrayList<IPv6Address>(1);
        }

        return list;
    }

    @Override
    public List<IPv6Address> reserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {
        // Unlike the list form, this form returns the found addresses even when a
        // ValidationException is caught.
        List<IPv6Address> list = findEntity(criteria);

        try {
            if (Utils.isEmpty(list)) {
                log.validationException("ipv6Address.isNull", new IllegalArgumentException());
            }
            // The same three conditions as in the list form decide whether reserveResources is
            // called.
            if (!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors())) {
                if (reservation != null && !reservation.isNil()) {
                    reserveResources(reservation, IPAddressReservation.class, list);
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"reserveEntity"});
        }

        return list;
    }

    @Override
    public List<IPv6Address> unreserveEntity(List<IPv6AddressType> entities, ResourceReservationType reservation) {
        List<IPv6Address> list = new ArrayList<IPv6Address>();
        try {
            if (!Utils.isEmpty(entities)) {
                // Matches from all beans are pooled, as in reserveEntity.
                for (IPv6AddressType entityType : entities) {
                    List<IPv6Address> results = findEntity(entityType);
                    list.addAll(results);
                }

                if (Utils.isEmpty(list)) {
                    // An empty result is only logged as an error here, not reported as a
                    // validation exception; the same three conditions as in reserveEntity then
                    // decide whether the release happens.
                    log.error("", new Object[]{"No IPAddress found to delete reservation."});
                }
            }

            if (!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors())) {
                if (reservation != null && !reservation.isNil()) {
                    // Releases the reservations on the pooled addresses through the inherited
                    // unreserveResources.
                    unreserveResources(reservation, IPAddressReservation.class, list);
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"unreserveEntity"});
        }

        return list;
    }

    @Override
    public List<IPv6Address> unreserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {
		// Same flow as the list form, with the addresses chosen by search criteria instead of
		// beans.
		List<IPv6Address> list = findEntity(criteria);

		try {
			if (Utils.isEmpty(list)) {
				log.error("", new Object[]{"Unable to find entities to unreserve"});
			}

			if (!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors())) {
				if (reservation != null && !reservation.isNil()) {
					unreserveResources(reservation, IPAddressReservation.class, list);
				}
			}
		} catch (ValidationException ve) {
			log.error("", ve, new Object[]{"unreserveEntity"});
		}

		return list;
	}

    @Override
    public List<IPv6Address> updateReservation(List<IPv6AddressType> entities, ResourceReservationType reservation) {
        List<IPv6Address> list = new ArrayList<IPv6Address>();
        try {
            if (!Utils.isEmpty(entities)) {
                //gather entities
                for (IPv6AddressType entityType : entities) {
                    List<IPv6Address> results = findEntity(entityType);
                    list.addAll(results);
                }

                // The count check compares addresses found with beans given, so it expects exactly
                // one address per bean: two beans where the first matches three addresses and the
                // second none give 3 against 2, and the error is logged.
                if (Utils.isEmpty(list) || list.size() != entities.size()) {
                    log.error("", new Object[]{"Unable to find entities to update reservation"});
                }
            }

            if (!Utils.isEmpty(list) && (!UserEnvironmentFactory.getUserEnvironment().hasErrors())) {
                if (reservation != null && !reservation.isNil()) {
                    // Only the reservation bean is passed to the inherited updateReservations; the
                    // gathered addresses decide whether the call happens and are what this method
                    // returns.
                    updateReservations(reservation);
                }
            }
        } catch (ValidationException ve) {
            log.error("", ve, new Object[]{"updateReservation"});
        }

        return list;
    }

    @Override
    public void setProperty(IPv6AddressType type, String name, String value) {
        // Each call appends a new property element, so calling twice with the same name leaves two
        // entries rather than replacing the first.
        PropertyType property = type.addNewProperty();
        property.setName(name);
        property.setValue(value);
    }

    @Override
    protected void validateForUpdate(IPv6AddressType ipv6addrssType) {
        // Each field that must not change is checked independently, so a request carrying several
        // of them logs one message for each; the specification counts only when it has a name.
        if (ipv6addrssType.getAddress() != null){
        	log.error("",new Object[] {"Invalid request IP Address cannot be updated"});
        }
        if (ipv6addrssType.getToRange() != null){
        	log.error("",new Object[] {"Invalid request Range cannot be updated"});
        }
        if (ipv6addrssType.getSpecification() != null && ipv6addrssType.getSpecification().getName() != null){
        	log.error("",new Object[] {"Invalid request Specification cannot be updated"});
        }
        if (ipv6addrssType.getIpAddressDomainName() != null){
        	log.error("",new Object[] {"Invalid request IPAddress Domain Name cannot be updated"});
        }
        if (ipv6addrssType.getIpv6AddressType() != null){
        	log.error("",new Object[] {"Invalid request IPv6AddressType cannot be updated"});
        }
        if (ipv6addrssType.getState() != null){
        	log.error("",new Object[] {"Invalid request state cannot be updated"});
        }
    }

    //**********************************************************************
    // Methods for dealing with search criteria elements.
    //**********************************************************************

    //Method to set the supported search criteria elements in the extendedCriteria instance of the ExtendedIPAddressSearchCriteria.
    @Override
    public IPAddressSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {
        IPv6AddressManager mgr = PersistenceHelper.makeIPv6AddressManager();
        ExtendedIPAddressSearchCriteria extendedCriteria = mgr.makeExtendedIPAddressSearchCriteria(IPAddressVersion.IPV6);
        // Null or nil criteria yields an empty criteria object rather than null, so the caller can
        // still pass the result to findIPAddresses.
        if (criteria == null || criteria.isNil()) {
            return extendedCriteria;
        }
        List<SearchCriteriaItemType> list = criteria.getCriteriaItemList();
        // Admin state, assignment state and inventory group are read from criteria itself and are
        // handled after this loop. Item names are matched ignoring
        // case, and names not listed here are skipped without a message.
        for (SearchCriteriaItemType item : list) {
            // Each item name is tested against every branch, and since the names differ at most
            // one branch matches; items sharing a name are passed to the same setter in list
            // order. The operator comes from the request through
            // EntityUtils.toCretireaOperatorType rather than being fixed as in
            // findEntity(IPv6AddressType).
            if (item.getName().equalsIgnoreCase("RANGE_FROM")) {
                CriteriaItem fromRangeCriteriaItem = extendedCriteria.makeCriteriaItem();
                fromRangeCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                // String-valued items cast their value to XmlString; a value of another bean type
                // raises a ClassCastException, which this method does not catch.
                XmlString str = (XmlString) obj;
                fromRangeCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setRangeFrom(fromRangeCriteriaItem);
            }
            if (item.getName().equalsIgnoreCase("RANGE_TO")) {
                CriteriaItem toRangeCriteriaItem = extendedCriteria.makeCriteriaItem();
                toRangeCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlString str = (XmlString) obj;
                toRangeCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setRangeTo(toRangeCriteriaItem);
            }
            if (item.getName().equalsIgnoreCase("IP_ADDRESS_DOMAIN")) {
                CriteriaItem domainCriteriaItem = extendedCriteria.makeCriteriaItem();
                domainCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlString str = (XmlString) obj;
                domainCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setIPAddressDomainName(domainCriteriaItem);
            }
            if (item.getName().equalsIgnoreCase("PREFIX_LENGTH_FROM")) {
                CriteriaItem prefixLenthFromCriteriaItem = extendedCriteria.makeCriteriaItem();
                prefixLenthFromCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                // Prefix length items carry integers, so the value is cast to XmlInt instead; a
                // PREFIX_LENGTH_FROM item holding 64, for example, sets the integer 64 as the
                // lower bound value.
                XmlInt value = (XmlInt) obj;
                prefixLenthFromCriteriaItem.setValue(value.getIntValue());
                extendedCriteria.setPrefixLengthFrom(prefixLenthFromCriteriaItem);
            }
            if (item.getName().equalsIgnoreCase("PREFIX_LENGTH_TO")) {
                CriteriaItem prefixLenthToCriteriaItem = extendedCriteria.makeCriteriaItem();
                prefixLenthToCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlInt value = (XmlInt) obj;
                prefixLenthToCriteriaItem.setValue(value.getIntValue());
                extendedCriteria.setPrefixLengthTo(prefixLenthToCriteriaItem);
            }
            // The case-insensitive match accepts any spelling of this mixed-case name, such as
            // ipv6_address.
            if (item.getName().equalsIgnoreCase("IPv6_ADDRESS")) {
                CriteriaItem addreessCriteriaItem = extendedCriteria.makeCriteriaItem();
                addreessCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlString str = (XmlString) obj;
                addreessCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setIPAddress(addreessCriteriaItem);
            }
            if (item.getName().equalsIgnoreCase("IPv6_ADDRESS_TYPE")) {
                CriteriaItem addreessTypeCriteriaItem = extendedCriteria.makeCriteriaItem();
                addreessTypeCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlString str = (XmlString) obj;
                addreessTypeCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setIPv6AddressTye(addreessTypeCriteriaItem);
            }

            if (item.getName().equalsIgnoreCase("NAME")) {
                CriteriaItem nameCriteriaItem = extendedCriteria.makeCriteriaItem();
                nameCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlString str = (XmlString) obj;
                nameCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setName(nameCriteriaItem);
            }
            if (item.getName().equalsIgnoreCase("DESCRIPTION")) {
                CriteriaItem descCriteriaItem = extendedCriteria.makeCriteriaItem();
                descCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlString str = (XmlString) obj;
                descCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setDescription(descCriteriaItem);
            }
            if (item.getName().equalsIgnoreCase("ADDRESS_FROM")) {
                CriteriaItem addressFromCriteriaItem = extendedCriteria.makeCriteriaItem();
                addressFromCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlString str = (XmlString) obj;
                addressFromCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setAddressFrom(addressFromCriteriaItem);
            }
            if (item.getName().equalsIgnoreCase("MAC_ADDRESS")) {
                CriteriaItem macAddressCriteriaItem = extendedCriteria.makeCriteriaItem();
                macAddressCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlString str = (XmlString) obj;
                macAddressCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setMacAddress(macAddressCriteriaItem);
            }
            // OWNED_BY and MANAGED_BY filter on party names through setIPSubnetOwnedByPartyName
            // and setIPSubnetManagedByPartyName respectively.
            if (item.getName().equalsIgnoreCase("OWNED_BY")) {
                CriteriaItem ownedByCriteriaItem = extendedCriteria.makeCriteriaItem();
                ownedByCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlString str = (XmlString) obj;
                ownedByCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setIPSubnetOwnedByPartyName(ownedByCriteriaItem);
            }
            if (item.getName().equalsIgnoreCase("MANAGED_BY")) {
                CriteriaItem managedByCriteriaItem = extendedCriteria.makeCriteriaItem();
                managedByCriteriaItem.setOperator(EntityUtils.toCretireaOperatorType(item.getOperator()));
                XmlObject obj = item.getValue();
                XmlString str = (XmlString) obj;
                managedByCriteriaItem.setValue(str.getStringValue());
                extendedCriteria.setIPSubnetManagedByPartyName(managedByCriteriaItem);
            }
        }

            // Handle adminstate, assignment state and inventory group
            
            if (criteria.isSetAdminState() && criteria.getAdminState() != null) {
                // An unrecognised admin state is logged and adds no filter, so the search still
                // runs without it; a recognised one is applied through setInventoryState.
                InventoryState state = EntityUtils.getAdminState(criteria.getAdminState());
                if (state == null){
                	log.error("", new Object[]{"Invalid Admin State specified " + criteria.getAdminState()});
                }else {
            		CriteriaItem adminStateItem = extendedCriteria.makeCriteriaItem();
            		adminStateItem.setValue(state.getValue());
            		adminStateItem.setOperator(CriteriaOperator.EQUALS);
            		extendedCriteria.setInventoryState(state);
                }
            }        

            if (criteria.isSetAssignmentState() && criteria.getAssignmentState() != null) {
                // Assignment state follows the same rule: an unrecognised value is logged and
                // skipped, a recognised one is applied through setAssignmentState.
                AssignmentState state = EntityUtils.getAssignmentState(criteria.getAssignmentState());
                if (state == null) {
					log.error("",new Object[]{"Invalid Assignment State specified " + criteria.getAssignmentState()});
                }else {
                	CriteriaItem assignmentItem = extendedCriteria.makeCriteriaItem();
                	assignmentItem.setValue(state.getValue());
					assignmentItem.setOperator(CriteriaOperator.EQUALS);
                	extendedCriteria.setAssignmentState(state);
                }
            }
            
            // The inventory group bean is resolved to stored groups through
            // InventoryGroupDelegate, and those groups become the filter; if none match, the error
            // is logged and no group filter is set, so the search is not limited by group at all.
            if(criteria.getInventoryGroup() !=null && !criteria.getInventoryGroup().isNil()){
                InventoryGroupDelegate igDelegate = new InventoryGroupDelegate();
                List<InventoryGroup> groups = new ArrayList<InventoryGroup>();
                groups = igDelegate.findEntity(criteria.getInventoryGroup());
                if ( Utils.isEmpty(groups)){
                	log.error("",new Object[]{ "No InventoryGroups found with criteria"});
                } else {
                    extendedCriteria.setInventoryGroup(groups);
                }
                
            }        

        return extendedCriteria;
    }

    @Override
    public IPAddressSearchCriteria getSearchCriteria(IPv6AddressType entityType) {
        // Builds the same conditions as findEntity(IPv6AddressType) but returns them without
        // searching; a field added to one should be added to the other to keep both lookups
        // matching alike.
        IPv6AddressManager ipAddressManager = PersistenceHelper.makeIPv6AddressManager();
        ExtendedIPAddressSearchCriteria extendedCriteria = ipAddressManager.makeExtendedIPAddressSearchCriteria(IPAddressVersion.IPV6);
        try {
            // Null or nil input returns criteria holding no conditions.
            if (entityType == null || entityType.isNil()) {
                return extendedCriteria;
            }

            if (entityType.getId() != null) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setName("id");
                item.setValue(entityType.getId());
                item.setOperator(CriteriaOperator.EQUALS);
                extendedCriteria.setIdFilter(item);
            }
            if (entityType.getName() != null && !entityType.isNilName()) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setValue(entityType.getName());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                extendedCriteria.setName(item);
            }

            if (!Utils.checkNull(entityType.getMacAddress())) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setValue(entityType.getMacAddress());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                extendedCriteria.setMacAddress(item);
            }
            if (!Utils.checkNull(entityType.getIpAddressDomainName())) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setValue(entityType.getIpAddressDomainName());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                extendedCriteria.setIPAddressDomainName(item);
            }

            if (!Utils.checkNull(entityType.getAddress())) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setValue(entityType.getAddress());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                extendedCriteria.setIPAddress(item);
            }

            if (entityType.getIpAddressManagedBy() != null
                    && !Utils.checkNull(entityType.getIpAddressManagedBy().getName())) {
                CriteriaItem item = extendedCriteria.makeCriteriaItem();
                item.setValue(entityType.getIpAddressManagedBy().getName());
                item.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                extendedCriteria.setIPSubnetManagedByPartyName(item);
            }

            setCharacteristicCriteria(extendedCriteria, entityType.getPropertyList());

        } catch (Exception ve) {
            // Every exception is caught, so a failure part-way returns criteria holding only the
            // conditions added before it.
            log.error("", ve, new Object[]{"getSearchCriteria"});
        }
        return extendedCriteria;
    }

    @Override
    public int disassociateEntities(List<IPv6Address> sources, List<Persistent> targets) {
        // Association and pairing are not carried out for IPv6 addresses here; this and the three
        // methods below ignore both lists and report 0.
        return 0;
    }

    @Override
    public int unpairAllEntities(List<IPv6Address> sources, List<Persistent> targets) {
        // Reports 0 without touching either list.
        return 0;
    }

    @Override
    public int associateEntities(List<IPv6Address> sources, List<Persistent> targets) {
        // Reports 0 without touching either list.
        return 0;
    }

    @Override
    public int pairAllEntities(List<IPv6Address> sources, List<Persistent> targets) {
        // Reports 0 without touching either list.
        return 0;
    }

}
