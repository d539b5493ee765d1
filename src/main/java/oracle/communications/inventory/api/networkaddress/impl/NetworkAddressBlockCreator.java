/*
 * Creates network address blocks one at a time and returns the created entities in the order they
 * were given. Each block goes either through a bulk-mode call of createEntity or through the plain
 * one-argument form.
 */
package oracle.communications.inventory.api.networkaddress.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.entity.NetworkAddressBlock;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.util.Utils;

/**
 * An implementation class to handle the creation of NetworkAddressBlock objects.
 *
 */
public class NetworkAddressBlockCreator<E extends NetworkAddressBlock> extends NetworkAddressBlockMaintainer {
  
  public Collection<E> createNetworkAddressBlocks(Collection<E> netAddressBlocks, boolean bulkMode) throws ValidationException {
    if (log.isDebugEnabled()) {
      log.debug("", new Object[] { "IN Network Address Block Creator createNetworkAddressBlocks" });
    }
    List<E> neuObjs = null;

    // When Utils.checkNull reports the input as null, no list is built and null is returned
    // instead of an empty list.
    if (!Utils.checkNull(netAddressBlocks)) {    
      neuObjs = new ArrayList<E>(netAddressBlocks.size());
      for (final E netAddressBlock : netAddressBlocks) {
        E block = null;
        if (bulkMode) {
          // In bulk mode, createEntity is called with false, ResourceAction.DUMMY_ACTION and null;
          // otherwise the one-argument form is used.
          block = createEntity(netAddressBlock, false, ResourceAction.DUMMY_ACTION, null);
        }
        else {
          block = createEntity(netAddressBlock);
        }
        neuObjs.add(block);       
      }
    }

    return neuObjs;
  }  
}
