/*
 * Deletes each given network address block through the inherited deleteEntity, with one call per
 * block in iteration order.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import java.util.Collection;

import oracle.communications.inventory.api.entity.NetworkAddressBlock;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * An implementation class to handle the deletion of NetworkAddressBlock from the system.
 *
 */
public class NetworkAddressBlockDeleter<E extends NetworkAddressBlock> extends NetworkAddressBlockMaintainer {
  
  public void deleteNetworkAddressBlocks(Collection<E> addressBlocks) throws ValidationException {
    if (log.isDebugEnabled()) {
      log.debug("", new Object[] { "IN Network Address Block Deleter deleteNetworkAddressBlocks" });
    }
    // An empty collection deletes nothing, while a null one fails with a NullPointerException at
    // the loop because nothing checks for it first.
    for (final E block : addressBlocks) {
      deleteEntity(block); 
    }
  }
  
}
