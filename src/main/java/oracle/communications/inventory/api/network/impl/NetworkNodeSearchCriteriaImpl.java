/*
 * Holds search filters for network nodes. Most filters are criteria items kept in the inherited
 * search-criteria store under fixed string keys, while the node specifications and the
 * enabled-entity value are plain fields. Every criteria setter throws IllegalArgumentException on
 * null, renames the given item to its key, and stores it through setCriteriaItem; the paired
 * getter reads back by the same key. The plain fields are set and returned as given, with no null
 * check.
 */
package oracle.communications.inventory.api.network.impl;

import oracle.communications.inventory.api.entity.NetworkNodeSpecification;
import oracle.communications.inventory.api.entity.common.NetworkNodeEnabled;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.network.NetworkNodeSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Implementation of NetworkNodeSearchCriteria interface
 */
public class NetworkNodeSearchCriteriaImpl extends 
  InventorySearchCriteriaImpl implements NetworkNodeSearchCriteria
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
    private static final String NETWORK = "node";
    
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
     * NetworkNodeSpecification[] array.
     */
    private NetworkNodeSpecification[] specs;
    
    /**
     * NetworkNodeEnabled.
     */
    private NetworkNodeEnabled networkNodeEnabled;
    
    @Override
    public CriteriaItem getId()
    {
        // Reads by the "id" key that setId stamps onto the item; the item's contents are not
        // checked here.
        return this.getCriteriaItem(ID);
    }

    @Override
    public void setId(final CriteriaItem criteriaItem)
    {
        // Null is rejected before the item is touched, so filters already set are left unchanged.
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        // Overwrites whatever name the caller gave the item; setCriteriaItem takes no separate
        // key, so the stored key comes only from this name.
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
        // The rename must come before the store, since the item's name is its only link to the
        // "spec" key that getSpec reads; swapping the two lines would break that pairing.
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
        // Start and end dates use separate keys, so both bounds of a range can be set together.
        criteriaItem.setName(STARTDATE);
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
		// The NETWORK constant in this class maps to the key "node", so the network filter is
		// stored and read under "node", not "Network".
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
     * Gets the network ID code from the NetworkNode.
     * 
     * @return the network ID
     */
    @Override
    public CriteriaItem getNetworkId()
    {
        // "networkId" is a key separate from "id", so both filters can be set at once without one
        // replacing the other.
        return this.getCriteriaItem(NETWORKID);
    }

    /**
     * Sets the network ID code to the NetworkNode.
     * 
     * @param criteriaItem the iD of the NetworkNode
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
     * Gets the network name from the NetworkNode.
     * 
     * @return the network Name
     */
    @Override
    public CriteriaItem getNetworkName()
    {
        return this.getCriteriaItem(NETWORKNAME);
    }

    /**
     * Sets the Network name code to the NetworkNode.
     * 
     * @param criteriaItem the name of the NetworkNode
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
		// Reads the "networkSpec" key, which is distinct from the "spec" key that setSpec writes.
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


    /**
     * Gets the NetworkNodeSpecifications.
     * 
     * @return specs specifications to be used in the search
     */
    @Override
    public NetworkNodeSpecification[] getNetworkNodeSpecs()
    {
        // Returns the same array reference that was stored, or null if none was set; changes a
        // caller makes to that array show up in these criteria.
        return this.specs;
    }
    
    /**
     * Sets the NetworkNodeSpecifications.
     * 
     * @param specs
     *            specifications for the search.
     */
    @Override
    public void setNetworkNodeSpecs(final NetworkNodeSpecification[] specs)
    {
        // Keeps the caller's array itself rather than a copy, and accepts null or an empty array
        // without checks.
        this.specs = specs;
    }

    @Override
    public NetworkNodeEnabled getNetworkNodeEnabled() {
        // Returns the field as last set, or null if it was never set.
        return networkNodeEnabled;
    }

    @Override
    public void setNetworkNodeEnabled(NetworkNodeEnabled networkNodeEnable) {
        // Null is stored as given here, with no IllegalArgumentException check, unlike the
        // criteria setters.
        this.networkNodeEnabled  = networkNodeEnable;

    }
	
}
//end NetworkNodeSearchCriteriaImpl
