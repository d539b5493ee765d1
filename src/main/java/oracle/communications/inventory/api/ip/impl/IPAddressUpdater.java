package oracle.communications.inventory.api.ip.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * 
 * This class is the transaction participant for updating collections of IPAddress objects.
 *
 * @param <E> extends IPAddress
 */
public class IPAddressUpdater<E extends IPAddress> extends IPAddressMaintainer {


	/**
	 * 
	 * This method is used to update the IPAddresses passed in this collection.
	 * 
	 * @param ipAddresses the List of IPAddresses to update
	 * 
	 * @return the List of updated IPAddresses.
	 * 
	 * @throws ValidationException
	 */
	public Collection<E> updateIPAddress(Collection<E> ipAddresses) throws ValidationException {
		
		if (log.isDebugEnabled()) {
			log.debug("", "IN IPAddress Updater updateIPAddress");
		}
		// The list is sized to the input, so an empty input returns an empty list. The result
		// holds what updateEntity returned, in input order.
		List<E> updatedList = new ArrayList<E>(ipAddresses.size());
		
		for (E address : ipAddresses) {
			// The first ValidationException stops the loop, and the remaining addresses are not
			// updated.
			E b = updateEntity(address, false);				
			updatedList.add(b);
		}
		
		return updatedList;
		
	}	
}
