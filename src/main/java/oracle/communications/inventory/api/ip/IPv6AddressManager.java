package oracle.communications.inventory.api.ip;

import oracle.communications.inventory.api.entity.IPv6Address;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * IPAddressManager fixed to IPv6Address, with IPv6 versions of the make methods.
 */
public interface IPv6AddressManager extends IPAddressManager<IPv6Address> {

    /**
     * Makes an IPv6 address.
     * @return the new IPv6 address
     * @throws ValidationException
     */
    IPv6Address makeIPv6Address() throws ValidationException;

    /**
     * Makes an IPv6 address search criteria.
     * @return the search criteria
     */
    IPv6AddressSearchCriteria makeIPv6AddressSearchCriteria();


}
