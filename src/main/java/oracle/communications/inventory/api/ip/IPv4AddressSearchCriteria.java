/*
 * Adds no members to IPAddressSearchCriteria; it only gives IPv4 address searches their own type.
 */
package oracle.communications.inventory.api.ip;

public interface IPv4AddressSearchCriteria extends IPAddressSearchCriteria {

}
