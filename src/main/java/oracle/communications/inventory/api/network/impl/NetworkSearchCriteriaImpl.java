package oracle.communications.inventory.api.network.impl;

import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.NetworkTopology;
import oracle.communications.inventory.api.entity.ProtectionType;
import oracle.communications.inventory.api.entity.RingType;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.network.NetworkSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Implementation of  <code>NetworkSearchCriteria</code>  interface.
 * 
 * Provides search filter for the Network search. Takes in the Criteria items
 * of Network search.
 *
 */
public class NetworkSearchCriteriaImpl extends InventorySearchCriteriaImpl
		implements NetworkSearchCriteria {

    /**
     * The Identifier for the id field.
     */
    private static final String ID = "id";

    /**
     * The Identifier for the name field.
     */
    private static final String NAME = "name";

    /**
     * The Identifier for the description field.
     */
    private static final String DESCRIPTION = "description";

    /**
     * The Identifier for the start date field.
     */
    private static final String STARTDATE = "startDate";

    /**
     * The Identifier for the end date field.
     */
    private static final String ENDDATE = "endDate";

    /**
     * The Identifier for the node field
     */
    private static final String NODE = "node";

    /**
     * The Identifier for the edge field
     */
    private static final String EDGE = "edge";

    /**
     * The Identifier for the network specification field
     */
    private static final String SPEC = "spec";

    /**
     * The Identifier for the network node specification field 
     */
    private static final String NETWORKNODESPEC = "networkNodeSpec";

    /**
     * The Identifier for the network node Id  field
     */
    private static final String NETWORKNODEID = "networkNodeId";
    
    /**
     * The Identifier for the network node Name  field
     */
    private static final String NETWORKNODENAME = "networkNodeName";

    /**
     * The Identifier for the network Edge specification field 
     */
    private static final String NETWORKEDGESPEC = "networkEdgeSpec";

    /**
     * The Identifier for the network edge Id  field
     */
    private static final String NETWORKEDGEID = "networkEdgeId";
    
    /**
     * The Identifier for the network edge Name  field
     */
    private static final String NETWORKEDGENAME = "networkEdgeName";

    /**
     * The Identifier for the network role specification field 
     */
    private static final String ROLESPEC = "roleSpec";    
    
    
    /**
     * The fields below are held directly on this object, not as named criteria items. The getters
     * return them as set, with no lookup by key.
     */
    private NetworkTopology networkTopology = null;
    private RingType ringType = null; 
    private ProtectionType protectionType = null;
    /**
     * The array is stored and returned by reference, so a caller that changes it after setting it
     * changes these criteria.
     */
    private NetworkSpecification[] specs; 
    private ConnectivityFunction  connectivityFunction = null;
    private NetworkSpecification specification = null;
    
    /**
     * Obtains the Criteria Item of Network ID
     *
     * @return <code>CriteriaItem</code> - Criteria Item of Network ID
     */
    @Override
    public CriteriaItem getId() {
        // Looks the item up under the same key the matching setter assigns. The getters and
        // setters must keep using the same constant.
        return getCriteriaItem(ID);
    }

    /**
     * Sets the Criteria Item for Network ID
     *
     * @param criteriaItem the Criteria Item of Network ID
     */
    @Override
    public void setId(final CriteriaItem criteriaItem) {
        // Every criteria-item setter rejects null with IllegalArgumentException, so an item cannot
        // be cleared by passing null.
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // Overwrites any name the caller gave the item. Passing one item object to two setters
        // renames it to the key of the last setter called.
        criteriaItem.setName(ID);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Obtains the Criteria Item of Network Name
     *
     * @return <code>CriteriaItem</code> - Criteria Item  Network Name
     */
    @Override
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }

    /**
     * Sets the Criteria Item for Network Name
     *
     * @param criteriaItem the Criteria Item of Network Name
     */
    @Override
    public void setName(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Obtains the Criteria Item of Network Description
     *
     * @return <code>CriteriaItem</code> - Criteria Item of Network Description
     */
    @Override
    public CriteriaItem getDescription() {
        return getCriteriaItem(DESCRIPTION);
    }

    /**
     * Sets the Criteria Item for Network Description
     *
     * @param criteriaItem the Criteria Item of Network description
     */
    @Override
    public void setDescription(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(DESCRIPTION);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Obtains the Criteria Item of Network specification
     *
     * @return <code>CriteriaItem</code> - Criteria Item of Network specification
     */
    @Override
    public CriteriaItem getSpec() {
        return getCriteriaItem(SPEC);
    }

    /**
     * Sets the Criteria Item for Network specification
     *
     * @param criteriaItem the Criteria Item of Network specification
     */
    @Override
    public void setSpec(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(SPEC);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Obtains the Start Date  Criteria Item of Network 
     *
     * @return <code>CriteriaItem</code> - Criteria Item of Network StartDate
     */
    @Override
    public CriteriaItem getStartDate() {
        return getCriteriaItem(STARTDATE);
    }

    /**
     * Sets the Criteria Item for Network Start Date
     *
     * @param criteriaItem the Criteria Item of Network Start Date
     */
    @Override
    public void setStartDate(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(STARTDATE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Obtains the End Date Criteria Item of Network
     *
     * @return <code>CriteriaItem</code> - Criteria Item of Network End Date
     */
    @Override
    public CriteriaItem getEndDate() {
        return getCriteriaItem(ENDDATE);
    }

    /**
     * Sets the Criteria Item for Network End Date 
     *
     * @param criteriaItem the Criteria Item of Network End Date
     */
    @Override
    public void setEndDate(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(ENDDATE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Obtains the Criteria Item of Network node
     *
     * @return <code>CriteriaItem</code> - Criteria Item of Network node
     */
    @Override
    public CriteriaItem getNode() {
        return getCriteriaItem(NODE);
    }

    /**
     * Sets the Criteria Item for Network node
     *
     * @param criteriaItem the Criteria Item of Network node
     */
    @Override
    public void setNode(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NODE);
        setCriteriaItem(criteriaItem);
    }


    /**
     * Obtains the Criteria Item of Network edge
     *
     * @return <code>CriteriaItem</code> - Criteria Item of Network edge
     */
    @Override
    public CriteriaItem getEdge() {
        return getCriteriaItem(EDGE);
    }

    /**
     * Sets the Criteria Item for Network edge
     *
     * @param criteriaItem the Criteria Item of network edge
     */
    @Override
    public void setEdge(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(EDGE);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Returns the Criteria Item for Network Node Id.
     *
     * @return <code>CriteriaItem</code> - Criteria Item for Network Node
     */
    @Override
    public CriteriaItem getNetworkNodeId() {
        // Node id, name and spec each have a key of their own, separate from ID, NAME and SPEC, so
        // a network field and a node field can be filtered at the same time.
        return getCriteriaItem(NETWORKNODEID);
    }

    /**
     * Sets the Criteria Item for Network Node Id.
     *
     * @param criteriaItem the Criteria Item of Network Node 
     */
    @Override
    public void setNetworkNodeId(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORKNODEID);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Returns the Criteria Item for Network Node Name.
     *
     * @return <code>CriteriaItem</code> - Criteria Item for Network Node 
     */
    @Override
    public CriteriaItem getNetworkNodeName() {
        return getCriteriaItem(NETWORKNODENAME);
    }

    /**
     * Sets the Criteria Item for Network Node Name.
     *
     * @param criteriaItem the Criteria Item of Network Node 
     */
    @Override
    public void setNetworkNodeName(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORKNODENAME);
        setCriteriaItem(criteriaItem);
    }
    
    /**
     * Returns the Criteria Item for a Network Node Specification .
     *
     * @return <code>CriteriaItem</code> - Criteria Item for a network node specification
     */
    @Override
    public CriteriaItem getNetworkNodeSpec() {
        return getCriteriaItem(NETWORKNODESPEC);
    }

    /**
     * Sets the Criteria Item for a Network Node Specification.
     *
     * @param criteriaItem the Criteria Item of Network Node Specification
     */
    @Override
    public void setNetworkNodeSpec(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORKNODESPEC);
        setCriteriaItem(criteriaItem);
    }    

    /**
     * Returns the Criteria Item for Network Edge Id.
     *
     * @return <code>CriteriaItem</code> - Criteria Item for Network Edge 
     */
    @Override
    public CriteriaItem getNetworkEdgeId() {
        // Edge id, name and spec likewise use keys distinct from both the network and the node
        // keys.
        return getCriteriaItem(NETWORKEDGEID);
    }

    /**
     * Sets the Criteria Item for Network Edge Id.
     *
     * @param criteriaItem the Criteria Item of Network Edge 
     */
    @Override
    public void setNetworkEdgeId(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORKEDGEID);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Returns the Criteria Item for Network Edge Name.
     *
     * @return <code>CriteriaItem</code> - Criteria Item for Network Edge 
     */
    @Override
    public CriteriaItem getNetworkEdgeName() {
        return getCriteriaItem(NETWORKEDGENAME);
    }

    /**
     * Sets the Criteria Item for Network Edge Name.
     *
     * @param criteriaItem the Criteria Item of Network Edge 
     */
    @Override
    public void setNetworkEdgeName(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORKEDGENAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * Returns the Criteria Item for a Network Edge Specification .
     *
     * @return <code>CriteriaItem</code> - Criteria Item for a network Edge specification
     */
    @Override
    public CriteriaItem getNetworkEdgeSpec() {
        return getCriteriaItem(NETWORKEDGESPEC);
    }

    /**
     * Sets the Criteria Item for a Network Edge Specification.
     *
     * @param criteriaItem the Criteria Item of Network Edge Specification
     */
    @Override
    public void setNetworkEdgeSpec(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORKEDGESPEC);
        setCriteriaItem(criteriaItem);
    }    

    
    /**
     * Returns the Criteria Item for a Network Role Specification .
     *
     * @return <code>CriteriaItem</code> - Criteria Item for a network Role specification
     */
    @Override
    public CriteriaItem getRoleSpec() {
        // The role spec item is kept under its own key, independent of the network, node and edge
        // spec items.
        return getCriteriaItem(ROLESPEC);
    }

    /**
     * Sets the Criteria Item for a Network Role Specification.
     *
     * @param criteriaItem the Criteria Item of Network Role Specification
     */
    @Override
    public void setRoleSpec(final CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(ROLESPEC);
        setCriteriaItem(criteriaItem);
    }    


    /**
     * Obtains the network specs as array of network specifications.
     *
     * @return <code>NetworkSpecification[]</code>  
     */
    @Override
    public NetworkSpecification[] getNetworkSpecs() {
        // May be null when setNetworkSpecs was never called. This array and the single
        // specification field are independent, and setting one does not change the other.
        return specs;
    }

    /**
     * Sets network specs as array of network specifications.
     *
     * @param specs  - network specs as array of network specifications.
     */
    @Override
    public void setNetworkSpecs(NetworkSpecification[] specs) {
        this.specs = specs;
    }
    

    /**
     * Returns the Network Specification. 
     *
     * @return <code>NetworkSpecification</code> -  The Network specification define 
     * for a particular network
     */
    @Override
    public NetworkSpecification getNetworkSpecification() {
        // Independent of the specs array and of the SPEC criteria item. Setting any one of the
        // three leaves the other two unchanged.
        return specification;
    }


    /**
     * Sets the Network Specification. 
     *
     * @param specification is instance of  <code>NetworkSpecification</code> The
     * Network Specification define for a particular network  
     */
    @Override
    public void setNetworkSpecification(NetworkSpecification specification) {
        this.specification = specification;
    }


    /**
     * Returns the type of topology for a Network that is being created.
     *
     * @return <code>NetworkTopology</code> - Returns the Network Topology Type
     */
    @Override
    public NetworkTopology getNetworkTopology() {
        return networkTopology;
    }

    /**
     * Sets the Network Topology Type.
     *
     * @param networkTopology is instance of  <code>NetworkTopology</code> 
     */
    @Override
    public void setNetworkTopology(NetworkTopology networkTopology) {
        this.networkTopology = networkTopology;
    }

    /**
     * Obtains the <code>RingType</code> 
     * 
     * @return <code>RingType</code> - Ring Type
     */
    @Override
    public RingType getRingType() {
        return ringType;
    }

    /**
     * Sets the Ring Type
     *
     * @param ringType the Ring of Type
     */
    @Override
    public void setRingType(final RingType ringType) {
        this.ringType = ringType;
    }

    /**
     * Obtains the <code>ProtectionType</code>
     *
     * @return <code>ProtectionType</code> - Protection Type
     */
    @Override
    public ProtectionType getProtectionType() {
        return protectionType;
    }

    /**
     * Sets the Protection Type
     *
     * @param protectionType the Protection of Type
     */
    @Override
    public void setProtectionType(final ProtectionType protectionType) {
        this.protectionType = protectionType;
    }

    public void setConnectivityFunction(ConnectivityFunction connectivityFunction) {
      this.connectivityFunction = connectivityFunction;
      
    }
    public ConnectivityFunction getConnectivityFunction(){
      return this.connectivityFunction;
    }

}
