package oracle.communications.inventory.api.ip.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * 
 * This class is the transaction participant for inserting collections of IPAddress objects.
 *
 * @param <E> the object to persist
 */
public class IPAddressCreator<E extends IPAddress> extends IPAddressMaintainer {

	/**
	 * 
	 * This method is used to persist the collection of IPAddress objects passed into it.
	 * 
	 * @param ipAddresses the collection of IPAddresses to persist
	 * @return the collection of persisted IPAddresses.
	 * 
	 * @throws ValidationException
	 */
	public Collection<E> createIPAddress(Collection<E> ipAddresses) throws ValidationException {
		
		if (log.isDebugEnabled()) {
			log.debug("", "IN IPAddress Creator createIPAddress");
		}
		// The list is sized to the input, so an empty input returns an empty list. The result
		// holds what createEntity returned, in input order, not the objects passed in.
		List<E> neuObjs = new ArrayList<E>(ipAddresses.size());
		
		for (E b : ipAddresses) {
			// The first ValidationException stops the loop, and the rest of the input is not
			// created.
			E block = createEntity(b);
			neuObjs.add(block);
		}
				
		return neuObjs;	
	}	

}
