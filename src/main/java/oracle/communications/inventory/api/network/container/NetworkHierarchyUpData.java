/*
 * Holds one row of the network up view: a network's id, persistence id and name, paired with the
 * same three values for its parent network. Each field has a plain getter and setter with no
 * checks, so nulls and zero ids pass straight through.
 */
package oracle.communications.inventory.api.network.container;

/**
 * NetworkHierarchyUpData class to hold single up data for network up view
 */
public class NetworkHierarchyUpData {

    private String networkId;
    private String parentNetworkId;
	/**
	 * The two persistence ids are primitive longs, so an id that was never set reads as 0, not
	 * null.
	 */
	private long networkJdoId;
    private long  parentNetworkJdoId;
	private String networkName;
    private String parentNetworkName;

	public String getNetworkId() {
		return networkId;
	}
	public void setNetworkId(String networkId) {
		this.networkId = networkId;
	}
	public String getParentNetworkId() {
		return parentNetworkId;
	}
	public void setParentNetworkId(String networkId) {
		this.parentNetworkId = networkId;
	}
    public long getNetworkJdoId() {
        return networkJdoId;
    }
    public void setNetworkJdoId(long jdoId) {
        this.networkJdoId = jdoId;
    }
	
   public long getParentNetworkJdoId() {
        return parentNetworkJdoId;
    }
    public void setParentNetworkJdoId(long jdoId) {
        this.parentNetworkJdoId = jdoId;
    }
    public String getNetworkName() {
        return networkName;
    }
    public void setNetworkName(String networkName) {
        this.networkName = networkName;
    }
    public String getParentNetworkName() {
        return parentNetworkName;
    }
    public void setParentNetworkName(String networkName) {
        this.parentNetworkName = networkName;
    }
}
