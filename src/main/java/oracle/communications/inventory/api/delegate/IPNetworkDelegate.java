/*
 * Routes IP subnet operations to an IPv4 or IPv6 delegate, chosen from the version carried by the
 * subnet type or by the search criteria. Each operation picks the delegate, forwards the whole
 * call to it and returns the delegate's result. In the list-returning operations, exceptions
 * raised inside the try block are logged and the method returns its initial empty list. The chosen
 * delegate is kept in a shared instance field that each selection replaces, and the association
 * and pairing methods only return 0.
 */
package oracle.communications.inventory.api.delegate;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.ip.IPSubnetSearchCriteria;
import oracle.communications.inventory.xmlbeans.IPAddressSearchCriteriaType;
import oracle.communications.inventory.xmlbeans.IPSubnetType;
import oracle.communications.inventory.xmlbeans.PropertyType;
import oracle.communications.inventory.xmlbeans.ResourceReservationType;
import oracle.communications.inventory.xmlbeans.SearchCriteriaType;
import oracle.communications.platform.persistence.Persistent;

public class IPNetworkDelegate extends BaseEntityDelegate<IPSubnet, IPSubnetType>
		implements EntityDelegate<IPSubnet, IPSubnetType> {

	/**
	 * Every error call passes an empty message, the exception and the name of the failing method.
	 */
	private static Log log = LogFactory.getLog(IPNetworkDelegate.class);

	/**
	 * Raw-typed, so results from the delegate are unchecked; getDelegate(IPSubnetType) with a null
	 * subnet falls back to whatever was stored here last.
	 */
	BaseEntityDelegate delegate = null;

	/**
	 * A null subnet leaves the stored delegate unchanged; otherwise a new delegate instance is
	 * created on every call.
	 */
	public void setEntityType(IPSubnetType subnet) {
		if (subnet != null) {
			if (isIPV4(subnet)) {
				delegate = new IPv4NetworkDelegate();
			} else {
				delegate = new IPv6NetworkDelegate();
			}
		}
	}

	/**
	 * With a null subnet this returns the last stored delegate, or null before any selection;
	 * getEntity(null) on a fresh instance then throws NullPointerException inside its try and
	 * returns an empty list.
	 */
	protected BaseEntityDelegate getDelegate(IPSubnetType subnet) {
		if (subnet != null) {
			setEntityType(subnet);
			return delegate;
		}
		return delegate;
	}

	/**
	 * Any version other than IPV4, including IPV6, selects the IPv6 delegate. As in isIPV4, a
	 * missing version counts as not IPv4.
	 */
	protected BaseEntityDelegate getDelegate(IPAddressSearchCriteriaType criteria) {
		if (criteria.getIpAddressVersion() != null && "IPV4".equals(criteria.getIpAddressVersion().toString())) {
			// The assignment also replaces the shared field, so a later getDelegate(null) returns
			// this delegate.
			return delegate = new IPv4NetworkDelegate();
		} else {
			return delegate = new IPv6NetworkDelegate();
		}
	}

	@Override
	public IPSubnetType makeEntityType() {
		return IPSubnetType.Factory.newInstance();
	}

	/**
	 * Determines whether the subnet is IPv4
	 *
	 * @param subnetType
	 * @return boolean
	 */
	private boolean isIPV4(IPSubnetType subnetType) {
		boolean ipAddressVesrion = false;

		// The version is compared by its string form, so only IPV4 yields true; an IPV6 or absent
		// version gives false.
		if (subnetType.getIpAddressVersion() != null && "IPV4".equals(subnetType.getIpAddressVersion().toString())) {
			ipAddressVesrion = true;
		}
        return ipAddressVesrion;
	}

	@Override
	public List<IPSubnet> createEntity(List<IPSubnetType> entities) {

		List<IPSubnet> results = new ArrayList<IPSubnet>();

		try {

			// Only the first subnet decides the version, so a list mixing IPv4 and IPv6 subnets
			// goes entirely to the first one's delegate; an empty list makes next() throw
			// NoSuchElementException, which is caught here.
			IPSubnetType subnetType = entities.iterator().next();

			results = getDelegate(subnetType).createEntity(entities);

		} catch (Exception ve) {
			log.error("", ve, "createEntity");

		}

		// A failure and an empty match both come back as an empty list.
		return results;
	}

	@Override
	public List<IPSubnet> getEntity(IPSubnetType entityType) {
		List<IPSubnet> list = new ArrayList<IPSubnet>();

		try {
			IPSubnetType subnetType = entityType;
			list = getDelegate(subnetType).getEntity(entityType);
		} catch (Exception ve) {
			log.error("", ve, "getEntity");
		}

		return list;
	}

	@Override
	public List<IPSubnet> getEntity(List<IPSubnetType> entities) {
		List<IPSubnet> entityList = new ArrayList<IPSubnet>();

		try {
			IPSubnetType subnetType = entities.iterator().next();
			entityList = getDelegate(subnetType).getEntity(entities);
		} catch (Exception ve) {
			log.error("", ve, "getEntity");
		}
		return entityList;
	}

	@Override
	public List<IPSubnet> findEntity(SearchCriteriaType criteria) {
		List<IPSubnet> results = new ArrayList<IPSubnet>();

		// The cast runs before the try, so criteria of another type throws ClassCastException to
		// the caller instead of being logged; null criteria passes the cast and fails inside
		// getDelegate, where the exception is caught.
		IPAddressSearchCriteriaType ipSearch = (IPAddressSearchCriteriaType) criteria;
		try {
			results = getDelegate(ipSearch).findEntity(criteria);

		} catch (Exception ve) {
			log.error("", ve, "findEntity");

		}

		return results;

	}

	@Override
	public List<IPSubnet> findEntity(IPSubnetType entityType) {

		List<IPSubnet> results = new ArrayList<IPSubnet>();
		try {
			IPSubnetType subnetType = entityType;
			results = getDelegate(subnetType).findEntity(entityType);
		} catch (Exception ve) {
			log.error("", ve, "findEntity");
		}
		return results;
	}

	@Override
	public List<IPSubnet> updateEntity(IPSubnetType entity, SearchCriteriaType criteriaType) {
		List<IPSubnet> results = new ArrayList<IPSubnet>();

		try {
			IPSubnetType subnetType = entity;
			results = getDelegate(subnetType).updateEntity(entity, criteriaType);
		} catch (Exception ve) {
			log.error("", ve, "updateEntity");

		}

		return results;

	}

	@Override
	public List<IPSubnet> deleteEntity(List<IPSubnetType> entities) {
		List<IPSubnet> list = new ArrayList<IPSubnet>();

		// Unlike createEntity, the first element is read outside the try, so an empty list throws
		// NoSuchElementException out of this method.
		IPSubnetType subnetType = entities.iterator().next();
		try {
			list = getDelegate(subnetType).deleteEntity(entities);
		} catch (Exception ve) {
			log.error("", ve, "deleteEntity");
		}

		return list;
	}

	@Override
	public List<IPSubnet> deleteEntity(SearchCriteriaType criteria) {
		List<IPSubnet> list = new ArrayList<IPSubnet>();
		IPAddressSearchCriteriaType ipSearch = (IPAddressSearchCriteriaType) criteria;
		try {
			list = getDelegate(ipSearch).deleteEntity(criteria);
		} catch (Exception ve) {
			log.error("", ve, "deleteEntity");
		}
		return list;
	}

	@Override
	public List<IPSubnet> reserveEntity(List<IPSubnetType> entities, ResourceReservationType reservation) {
		List<IPSubnet> results = new ArrayList<IPSubnet>();

		try {
			IPSubnetType subnetType = entities.iterator().next();
			results = getDelegate(subnetType).reserveEntity(entities, reservation);

		} catch (Exception ve) {
			log.error("", ve, "reserveEntity");

		}

		return results;
	}

	@Override
	public List<IPSubnet> reserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {

		List<IPSubnet> list = new ArrayList<IPSubnet>();
		IPAddressSearchCriteriaType ipSearch = (IPAddressSearchCriteriaType) criteria;

		try {

			list = getDelegate(ipSearch).reserveEntity(criteria, reservation);
		} catch (Exception ve) {
			log.error("", ve, "reserveEntity");
		}
		return list;

	}

	@Override
	public List<IPSubnet> unreserveEntity(List<IPSubnetType> entities, ResourceReservationType reservation) {
		List<IPSubnet> results = new ArrayList<IPSubnet>();

		try {
			IPSubnetType subnetType = entities.iterator().next();
			results = getDelegate(subnetType).unreserveEntity(entities, reservation);

		} catch (Exception ve) {
			log.error("", ve, "unreserveEntity");

		}

		return results;

	}

	@Override
	public List<IPSubnet> unreserveEntity(SearchCriteriaType criteria, ResourceReservationType reservation) {
		List<IPSubnet> list = new ArrayList<IPSubnet>();
		// This search also selects a delegate and sets the returned list; if the unreserve call
		// below throws, the found subnets are returned instead of an empty list.
		list = findEntity(criteria);

		IPAddressSearchCriteriaType ipSearch = (IPAddressSearchCriteriaType) criteria;

		try {

			list = getDelegate(ipSearch).unreserveEntity(criteria, reservation);

		} catch (Exception ve) {
			log.error("", ve, "unreserveEntity");
		}

		return list;

	}

	@Override
	public List<IPSubnet> updateReservation(List<IPSubnetType> entities, ResourceReservationType reservation) {
		List<IPSubnet> list = new ArrayList<IPSubnet>();

		try {

			IPSubnetType subnetType = entities.iterator().next();

			list = getDelegate(subnetType).updateReservation(entities, reservation);

		} catch (Exception ve) {
			log.error("", ve, "updateReservation");

		}

		return list;
	}

	@Override
	public void setProperty(IPSubnetType type, String name, String value) {
		// Each call appends a new property, so setting the same name twice leaves two entries.
		PropertyType property = type.addNewProperty();
		property.setName(name);
		property.setValue(value);
	}

	@Override
	protected void validateForUpdate(IPSubnetType logicalDevice) {
	}

	@Override
	public IPSubnetSearchCriteria getSearchCriteria(SearchCriteriaType criteria) throws ValidationException {

		IPSubnetSearchCriteria subnetCriteria = null;
		IPAddressSearchCriteriaType ipSearch = (IPAddressSearchCriteriaType) criteria;
		// Null criteria return null without selecting a delegate; the result is cast to
		// IPSubnetSearchCriteria, and a ValidationException from the delegate propagates because
		// nothing here catches it.
		if (ipSearch != null) {
			subnetCriteria = (IPSubnetSearchCriteria) getDelegate(ipSearch).getSearchCriteria(criteria);
		}
		return subnetCriteria;
	}

	@Override
	public IPSubnetSearchCriteria getSearchCriteria(IPSubnetType entity) throws ValidationException {
		IPSubnetSearchCriteria subnetCriteria = null;
		IPSubnetType subnetType = entity;
		if (subnetType != null) {
			// As above, a null entity returns null and skips the delegate, so the stored delegate
			// is not replaced.
			subnetCriteria = (IPSubnetSearchCriteria) getDelegate(subnetType).getSearchCriteria(entity);
		}
		return subnetCriteria;
	}

	@Override
	public int disassociateEntities(List<IPSubnet> sources, List<Persistent> targets) {
		return 0;
	}

	@Override
	public int unpairAllEntities(List<IPSubnet> sources, List<Persistent> targets) {
		return 0;
	}

	@Override
	public int associateEntities(List<IPSubnet> sources, List<Persistent> targets) {
		return 0;
	}

	@Override
	public int pairAllEntities(List<IPSubnet> sources, List<Persistent> targets) {
		return 0;
	}

}
