/*
 * Indexes the signal nodes of one facility's capacity tree by the signal termination point each is
 * mapped to, and keeps the tree's top node and a modified flag alongside. SignalCapacityInfoNode
 * fills the index itself through addSignalNode whenever its configuration or mapped point is set,
 * and getSignalNode reads it back.
 */
package oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects;

import java.util.HashMap;
import java.util.Map;

import oracle.communications.inventory.api.entity.SignalTerminationPoint;

public class MultiplexedFacilityCapacityConfiguration {
    private boolean isConfigurationModified  = false;
    private SignalCapacityInfoNode parentNode = null;
    private final Map<SignalTerminationPoint,SignalCapacityInfoNode> capacityMap = new HashMap<>();

    /**
     * Constructor will be supplied with parent node of a facility
     * @param parentNode top signal node of the facility
     */
    public MultiplexedFacilityCapacityConfiguration(SignalCapacityInfoNode parentNode) {
        super();
        this.parentNode = parentNode;
    }
    
    public void setConfigurationModified(boolean status){
        this.isConfigurationModified = status;
    }
    public boolean isConfigurationModified(){
        return this.isConfigurationModified;
    }
    
    public void setParentNode(SignalCapacityInfoNode parentNode) {
        this.parentNode = parentNode;
    }

    public SignalCapacityInfoNode getParentNode() {
        return parentNode;
    }
    
    public void addSignalNode(SignalCapacityInfoNode node) {
       // Nodes with no mapped point are skipped. A second node mapped to the same point replaces
       // the first, and a null point passed to getSignalNode yields null.
       if(node != null && node.getMappedSTP() != null)
           capacityMap.put(node.getMappedSTP(), node);
    }
    
    public SignalCapacityInfoNode getSignalNode(SignalTerminationPoint stp) {
        SignalCapacityInfoNode node = null;
        if(stp != null)
            node = capacityMap.get(stp);
        return node;
     }
    
}
