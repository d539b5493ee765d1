package oracle.communications.inventory.api.ip.impl;

import java.util.Collection;

import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * 
 * This class is the transaction participant for deleting collections of IPAddress objects.
 * @param <E> the object to delete
 */
public class IPAddressDeleter<E extends IPAddress> extends IPAddressMaintainer {
	
	/**
	 * 
	 * This method is used to delete the IPAddress objects passed in the collection.
	 * 
	 * @param addresses the collection of IPAddress objects to delete
	 * 
	 * @throws ValidationException
	 */
	public void deleteIPAddresses(Collection<E> addresses) throws ValidationException {
		
		if (log.isDebugEnabled()) {
			log.debug("", "IN IPAddress Deleter deleteIPAddresses");
		}
		
		// Entities are deleted in iteration order. The first ValidationException stops the loop,
		// so the rest are not deleted.
		for (E block : addresses) {
			deleteEntity(block);
		}		
		
	}	
}
