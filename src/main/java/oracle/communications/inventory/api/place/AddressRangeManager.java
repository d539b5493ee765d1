package oracle.communications.inventory.api.place;

import java.util.Collection;
import java.util.Map;

import oracle.communications.inventory.api.entity.GeographicAddress;
import oracle.communications.inventory.api.entity.GeographicAddressRange;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * This interface exposes methods that can be invoked to manage the lifecycle of
 * a GeographicAddressRange.
 */
public interface AddressRangeManager {
	/**
	 * Finds the address range for the supplied address.
	 * @param address the address.
	 * @return the matching geographic address range.
	 * @throws ValidationException if error occurs.
	 */
	GeographicAddressRange findAddressRange(GeographicAddress address) throws ValidationException;
	
	/**
	 * Method to process address ranges.
	 * @param addressRanges the set of address ranges to process.
	 * @param addrMap the address field values, keyed by field name, checked against each range.
	 * @return the resulting address range.
	 * @throws ValidationException on error.
	 */
	GeographicAddressRange processRanges(Collection <GeographicAddressRange> addressRanges, Map<String, String> addrMap) throws ValidationException;
	
	/**
	 * Validates the address range against the address.
	 * @param addressRange the range.
	 * @param address the address.
	 * @return the validated range.
	 * @throws ValidationException if error occurs.
	 */
	GeographicAddressRange validateAddressForRange(GeographicAddressRange addressRange, GeographicAddress address) throws ValidationException;
}
