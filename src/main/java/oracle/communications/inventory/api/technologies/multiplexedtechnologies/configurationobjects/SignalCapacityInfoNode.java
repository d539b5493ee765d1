/*
 * Represents one signal in a facility's capacity tree. It holds its parent and child nodes, the
 * termination point and specification it stands for, flags on channelization and express
 * configuration, the rate codes reachable for express configuration, and per-rate-code counts of
 * configured and available capacity. A node enters its configuration's lookup index once both its
 * configuration and its mapped point are set, in either order, because setConfiguration and
 * setMappedSTP each call addSignalNode. Collections are held by reference, so setters share the
 * caller's lists and maps and getters expose the live ones.
 */
package oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;

public class SignalCapacityInfoNode {
            
    /**
     * Only records the parent. The node is not added to the parent's child list, so the caller
     * must also call addCapacityNode on the parent.
     */
    public SignalCapacityInfoNode(SignalCapacityInfoNode parentNode) {
        super();
        setParentNode(parentNode);
    }
    
    private List<SignalCapacityInfoNode> childCapacityNodes =  new ArrayList<SignalCapacityInfoNode>();
    /**
     * Defaults: configurationBeExpressed, isThisNodeChannelizable and nodeUnchannelizable start
     * true, and isNodeChannelized starts false.
     */
    private boolean configurationBeExpressed =  true;
    private String expressedRateCode = null;
    private boolean isThisNodeChannelizable = true;
    private RateCode selectedExpressConfiguration = null;
    private SignalCapacityInfoNode parentNode = null;
    /**
     * Back reference to the owning configuration, set through setConfiguration so that the node is
     * also indexed there.
     */
    private MultiplexedFacilityCapacityConfiguration configuration = null;
    private SignalTerminationPointSpecification mappedSTPSpec = null;
    private SignalTerminationPoint mappedSTP = null;
    private boolean isNodeChannelized = false;
    private boolean nodeUnchannelizable = true;
    private List<RateCode> listOfReachableRateCodesForExpressConf = new ArrayList<RateCode>();
    /**
     * Both maps start empty rather than null, so callers can read and fill them before any counts
     * are set.
     */
    private Map<RateCode,Integer> rateCodeConfiguredMap = new HashMap<RateCode,Integer> ();
    private Map<RateCode,Integer> rateCodeAvailableMap = new HashMap<RateCode,Integer>();
    /**
     * Intended to be used for setting a list of constructed child capacity nodes to a parent capacity node
     * @param childCapacityNodes
     */
    public void setChildCapacityNodes(List<SignalCapacityInfoNode> childCapacityNodes) {
        // Stores the given list itself. Passing null makes later addCapacityNode and
        // removeCapacityNode calls throw NullPointerException.
        this.childCapacityNodes = childCapacityNodes;
    }
    /**
     * Intended to be used for retrieving back all the children of a given SignalCapacityInfoNode
     * @return child capacity nodes
     */
    public List<SignalCapacityInfoNode> getChildCapacityNodes() {
        return childCapacityNodes;
    }
    /**
     * Capacity configuration in which this Signal node exists; the node registers itself with it
     * @param configuration
     */
    public void setConfiguration(MultiplexedFacilityCapacityConfiguration configuration) {
        this.configuration = configuration;
        // If no point is mapped yet, addSignalNode skips the node, and setMappedSTP registers it
        // later.
        if (this.configuration != null)
            this.configuration.addSignalNode(this);
    }
    /**
     * Intended to be used for returning the holding configuration object of a given Signal Node
     * @return holding configuration
     */
    public MultiplexedFacilityCapacityConfiguration getConfiguration() {
        return configuration;
    }
    
    /**
     * Spec of signaltermination point to which this node is mapped 
     * @param mappedSTPSpec
     */
    public void setMappedSTPSpec(SignalTerminationPointSpecification mappedSTPSpec) {
        this.mappedSTPSpec = mappedSTPSpec;
    }
    /**
     * Spec of signaltermination point to which this node is mapped
     * @return mapped specification
     */
    public SignalTerminationPointSpecification getMappedSTPSpec() {
        return mappedSTPSpec;
    }
    /**
     * Stores the stp to which this configuration node is linked, so that later the signaltermination point this node refers to can be looked up
     * @param mappedSTP
     */
    public void setMappedSTP(SignalTerminationPoint mappedSTP) {
        this.mappedSTP = mappedSTP;
        // Registers the node under the new point. An entry under a previously mapped point stays
        // in the index.
        if(this.configuration != null)
            this.configuration.addSignalNode(this);
    }
    public SignalTerminationPoint getMappedSTP() {
        return mappedSTP;
    }
    public void setIsNodeChannelized(boolean isNodeChannelized) {
        this.isNodeChannelized = isNodeChannelized;
    }
    public boolean isIsNodeChannelized() {
        return isNodeChannelized;
    }
    
    public void addCapacityNode(SignalCapacityInfoNode capacityNode) {
        // Does not set the child's parent link, and the same node can be added twice.
        this.childCapacityNodes.add(capacityNode);
    }
    
    public void addCapacityNodes(List<SignalCapacityInfoNode> capacityNodes) {
        this.childCapacityNodes.addAll(capacityNodes);
    }
    
    public void removeCapacityNode(SignalCapacityInfoNode capacityNode) {
        // Removes only the first equal occurrence, whereas removeCapacityNodes removes every
        // occurrence of each listed node.
        this.childCapacityNodes.remove(capacityNode);
    }
    
    public void removeCapacityNodes(List<SignalCapacityInfoNode> capacityNodes) {
        this.childCapacityNodes.removeAll(capacityNodes);
    }
    
    public void addReachableRateCodeForExpressConf(RateCode rateCode) {
        // Duplicates are kept, because the list is not checked for a rate code already present.
        this.listOfReachableRateCodesForExpressConf.add(rateCode);
    }
    
    public List<RateCode> getListOfReachableRateCodesForExpressConf(){
        return this.listOfReachableRateCodesForExpressConf;
    }
    
    public void addAllReachableRateCodeForExpressConf(List<RateCode> reachableRateCodes) {
        this.listOfReachableRateCodesForExpressConf.addAll(reachableRateCodes);
    }
    
    public void setSelectedExpressConfiguration(RateCode selectedExpressConfiguration) {
        this.selectedExpressConfiguration = selectedExpressConfiguration;
    }
    public RateCode getSelectedExpressConfiguration() {
        return selectedExpressConfiguration;
    }
    public void setIsThisNodeChannelizable(boolean isThisNodeChannelizable) {
        this.isThisNodeChannelizable = isThisNodeChannelizable;
    }
    public boolean isIsThisNodeChannelizable() {
        return isThisNodeChannelizable;
    }
    public void setParentNode(SignalCapacityInfoNode parentNode) {
        this.parentNode = parentNode;
    }
    public SignalCapacityInfoNode getParentNode() {
        return parentNode;
    }
    public void setListOfReachableRateCodesForExpressConf(List<RateCode> listOfReachableRateCodesForExpressConf) {
        // Replaces the list reference, so later addReachableRateCodeForExpressConf calls write
        // into the caller's list.
        this.listOfReachableRateCodesForExpressConf = listOfReachableRateCodesForExpressConf;
    }
    public void setExpressedRateCode(String expressedRateCode) {
        this.expressedRateCode = expressedRateCode;
    }
    public String getExpressedRateCode() {
        return expressedRateCode;
    }
    /**
     * Replaces the whole map rather than merging the counts into the existing one.
     */
    public void setRateCodeConfiguredMap(Map<RateCode,Integer> rateCodeConfiguredMap) {
        this.rateCodeConfiguredMap = rateCodeConfiguredMap;
    }
    public Map<RateCode,Integer> getRateCodeConfiguredMap() {
        return rateCodeConfiguredMap;
    }
    public void setRateCodeAvailableMap(Map<RateCode,Integer> rateCodeAvailableMap) {
        this.rateCodeAvailableMap = rateCodeAvailableMap;
    }
    public Map<RateCode,Integer> getRateCodeAvailableMap() {
        return rateCodeAvailableMap;
    }
    
    public void setCanConfigurationBeExpressed(boolean canConfigurationBeExpressed) {
        this.configurationBeExpressed = canConfigurationBeExpressed;
    }
    public boolean isCanConfigurationBeExpressed() {
        return this.configurationBeExpressed;
    }
    /**
     * Independent of isThisNodeChannelizable: each flag is set and read on its own, and nothing
     * checks that they agree.
     */
    public void setNodeUnchannelizable(boolean nodeUnchannelizable) {
        this.nodeUnchannelizable = nodeUnchannelizable;
    }
    public boolean isNodeUnchannelizable() {
        return nodeUnchannelizable;
    }
        
}
