package oracle.communications.inventory.api.ip;

import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * IPAddressManager fixed to IPv4Address. IPResourceTimerListener calls recallIPResources on this
 * manager.
 */
public interface IPv4AddressManager extends IPAddressManager<IPv4Address> {

    /**
     * Makes an IPv4 address.
     * @return the new IPv4 address
     * @throws ValidationException
     */
    IPv4Address makeIPv4Address() throws ValidationException;

    /**
     * Makes an IPv4 address search criteria.
     * @return the search criteria
     */
    IPv4AddressSearchCriteria makeIPv4AddressSearchCriteria();

}
