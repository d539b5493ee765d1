package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.NetworkAddressBlock;
import oracle.communications.inventory.api.exception.ValidationException;

public class NetworkAddressBlockUpdater<E extends NetworkAddressBlock> extends NetworkAddressBlockMaintainer {

	/**
	 * Update a collection of NetworkAddressBlock objects.
	 *
	 * @param netAddressBlocks
	 *            the collection of Network Address Block objects to update
	 * @return the updated collection of Network Address Block objects
	 * @throws ValidationException
	 */
	public Collection<E> updateNetworkAddressBlocks(
	            Collection<E> netAddressBlocks) throws ValidationException {
	    if (log.isDebugEnabled()) {
            log.debug("", "IN Network Address Block Updater updateNetworkAddressBlocks");
        }
		// Results come back one per input, in input order. A null collection throws
		// NullPointerException here.
		final List<E> updatedList = new ArrayList<E>(netAddressBlocks.size());
		for (final E block : netAddressBlocks) {
			// The instance returned by updateEntity is collected, not the block that was passed
			// in.
			final E netAddressBlock = updateEntity(block, false);
			updatedList.add(netAddressBlock);
		}
		return updatedList;
	}
}
