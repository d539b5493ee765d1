/*
 * Collects search filters for network edges as named criteria items held by the inherited
 * search-criteria store. Each criteria setter rejects a null item with IllegalArgumentException,
 * renames the given item to a fixed key such as "name" or "networkSpec", and passes it to
 * setCriteriaItem. The matching getter reads back by that same key, so a setter and its getter
 * stay paired only while they share one constant. The enabled-entity filter is the one value kept
 * in a plain field rather than as a criteria item.
 */
package oracle.communications.inventory.api.network.impl;

import oracle.communications.inventory.api.entity.NetworkEdgeSpecification;
import oracle.communications.inventory.api.entity.common.NetworkEdgeEnabled;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.network.NetworkEdgeSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Implementation of NetworkEdgeSearchCriteria interface
 */
public class NetworkEdgeSearchCriteriaImpl extends 
  InventorySearchCriteriaImpl implements NetworkEdgeSearchCriteria
{
    /**
     * Fixed serialization version; changing it makes instances serialized with the old value fail
     * to deserialize.
     */
    private static final long serialVersionUID = 1L;
    
    /**
     * ID constant
     */
    private static final String ID = "id";

    /**
     * NAME CONSTANT
     */
    private static final String NAME = "name";
    
    /**
     * DESCRIPTION
     */
    private static final String DESCRIPTION = "description";
    
    /**
     * STARTDATE
     */
    private static final String STARTDATE = "startDate";
    
    /**
     * ENDDATE
     */
    private static final String ENDDATE = "endDate";

    /**
     * NETWORK
     */
    private static final String NETWORK = "Network";
    
    /**
    * SPEC CONST
    */
    private static final String SPEC = "spec";
    
    /**
    * NetworkSpecification
    */
    private static final String NETWORKSPEC = "networkSpec";
    
    /**
     * Network ID constant
     */
    private static final String NETWORKID = "networkId";
    
    /**
     * Network NAME CONSTANT
     */
    private static final String NETWORKNAME = "networkName";
    
    /**
     * ROLESPEC Constant
     */
    private static final String ROLESPEC = "roleSpec";
    
    /**
     * NetworkEdgeSpecification[] array.
     */
    private NetworkEdgeSpecification[] specs;
    
    /**
     * NetworkEdgeEnabled.
     */
    private NetworkEdgeEnabled networkEdgeEnabled;
    
    @Override
    public CriteriaItem getId()
    {
        // Looks up the same "id" key that setId writes into the item's name, and returns whatever
        // the inherited store holds for that key.
        return this.getCriteriaItem(ID);
    }

    @Override
    public void setId(final CriteriaItem criteriaItem)
    {
        // A null item is refused before any state changes, so a failed call leaves earlier filters
        // as they were.
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        // The caller's own item is renamed in place, overwriting any name it carried;
        // setCriteriaItem gets no separate key, so this name is what lets getId find the item
        // again.
        criteriaItem.setName(ID);
        this.setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getName()
    {
        return this.getCriteriaItem(NAME);
    }

    @Override
    public void setName(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NAME);
        this.setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getDescription()
    {
        return this.getCriteriaItem(DESCRIPTION);
    }

    @Override
    public void setDescription(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(DESCRIPTION);
        this.setCriteriaItem(criteriaItem);        
    }

	@Override
	public CriteriaItem getSpec() {
		return this.getCriteriaItem(SPEC);
	}

	@Override
	public void setSpec(CriteriaItem criteriaItem) {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        // The name must be set before storing, because setCriteriaItem receives only the item and
        // this name is its only link to the "spec" key that getSpec reads.
        criteriaItem.setName(SPEC);
        this.setCriteriaItem(criteriaItem);
	}
	
    @Override
    public CriteriaItem getStartDate()
    {
        return this.getCriteriaItem(STARTDATE);
    }

    @Override
    public void setStartDate(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(STARTDATE);
        // Each date bound has its own key, so startDate and endDate items are held side by side
        // and can be set independently.
        this.setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getEndDate()
    {
        return this.getCriteriaItem(ENDDATE);
    }

    @Override
    public void setEndDate(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(ENDDATE);
        this.setCriteriaItem(criteriaItem);        
    }

	@Override
	public CriteriaItem getNetwork() {
		// The key here is "Network" with a capital N, unlike the lower-case keys of the other
		// filters; setNetwork writes this exact string.
		return this.getCriteriaItem(NETWORK);
	}

	@Override
	public void setNetwork(CriteriaItem criteriaItem) {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORK);
        this.setCriteriaItem(criteriaItem);
	}
    
    /**
     * Gets the network ID code from the network.
     * 
     * @return the network ID
     */
    @Override
    public CriteriaItem getNetworkId()
    {
        // Reads the "networkId" key, which is separate from the "id" key, so an edge-id filter and
        // a network-id filter can both be set at once.
        return this.getCriteriaItem(NETWORKID);
    }

    /**
     * Sets the network ID code to the network.
     * 
     * @param criteriaItem the iD of the network
     */
    @Override
    public void setNetworkId(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORKID);
        this.setCriteriaItem(criteriaItem);
    }

    /**
     * Gets the network name from the network.
     * 
     * @return the network Name
     */
    @Override
    public CriteriaItem getNetworkName()
    {
        return this.getCriteriaItem(NETWORKNAME);
    }

    /**
     * Sets the Network name code to the network.
     * 
     * @param criteriaItem the name of the network
     */
    @Override
    public void setNetworkName(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORKNAME);
        this.setCriteriaItem(criteriaItem);
    }
	
	@Override
	public CriteriaItem getNetworkSpec() {
		// Reads the "networkSpec" key, kept distinct from the "spec" key that setSpec writes.
		return this.getCriteriaItem(NETWORKSPEC);
	}

	@Override
	public void setNetworkSpec(CriteriaItem criteriaItem) {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORKSPEC);
        this.setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getRoleSpec() {
		return this.getCriteriaItem(ROLESPEC);
	}

	@Override
	public void setRoleSpec(CriteriaItem criteriaItem) {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(ROLESPEC);
        this.setCriteriaItem(criteriaItem);
	}

    @Override
    public NetworkEdgeEnabled getNetworkEdgeEnabled() {
        // Returns the field as last set, or null if setNetworkEdgeEnabled was never called.
        return networkEdgeEnabled;
    }

    @Override
    public void setNetworkEdgeEnabled(NetworkEdgeEnabled networkEdgeEnable) {
        // Unlike the criteria setters, null is stored as given here, with no
        // IllegalArgumentException check.
        this.networkEdgeEnabled  = networkEdgeEnable;

    }
	
}
//end NetworkEdgeSearchCriteriaImpl
