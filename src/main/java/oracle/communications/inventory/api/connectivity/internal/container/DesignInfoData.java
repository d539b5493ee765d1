/*
 * Mutable holder for design-related inventory entities: a location, two networks, a logical
 * device, a connectivity, a cross-connect, two flow identifier lists and two flow interfaces. Each
 * setter stores its argument by reference, and each getter returns it unchanged. There are no
 * checks, defaults or derived values, so every field stays null until it is set.
 */
package oracle.communications.inventory.api.connectivity.internal.container;

import java.util.List;

import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.PropertyLocation;

public class DesignInfoData {

  /**
   * Read back through getServiceLocationA, which is the only getter for the value set by
   * setServiceLocation.
   */
  private PropertyLocation serviceLocation;
  /**
   * Kept apart from serviceNetwork: the two are set and read through different accessor pairs and
   * may hold different networks.
   */
  private Network network;
  private LogicalDevice logicalDevice;
  private Connectivity connectivity;
  private CrossConnect crossconnect;
  /**
   * Both lists are stored as given, so a caller that changes its list after setting it also
   * changes what later getters return.
   */
  private List<FlowIdentifier> level1FlowIdentifiers = null;
  private List<FlowIdentifier> highestOrderFlowIdentifiers = null;
  /**
   * The access and trunk interfaces share a type, so only the accessor used tells them apart.
   */
  private FlowInterface accessFlowinterface;
  private FlowInterface trunkFlowinterface;
  private Network serviceNetwork;


  public PropertyLocation getServiceLocationA() {
    return serviceLocation;
  }

  public void setServiceLocation (PropertyLocation serviceLocation) {
    this.serviceLocation = serviceLocation;
  }
  
  public Network getNetwork() {
    return network;
  }

  public void setNetwork(Network network) {
    this.network = network;
  }
  
  public LogicalDevice getLogicalDevice() {
    return logicalDevice;
  }

  public void setLogicalDevice(LogicalDevice logicalDevice) {
    this.logicalDevice = logicalDevice;
  }
  
  public Connectivity getConnectivity() {
    return connectivity;
  }

  public void setConnectivity(Connectivity connectivity) {
    this.connectivity = connectivity;
  }
  
  public CrossConnect getCrossConnect() {
    return crossconnect;
  }

  /**
   * This setter is spelled with a lowercase c, unlike its getter getCrossConnect; both use the
   * crossconnect field.
   */
  public void setCrossconnect(CrossConnect crossconnect) {
    this.crossconnect = crossconnect;
  }

  public List<FlowIdentifier> getLevel1FlowIdentifiers() {
    return level1FlowIdentifiers;
  }

  public void setLevel1FlowIdentifiers(List<FlowIdentifier> level1FlowIdentifiers) {
    this.level1FlowIdentifiers = level1FlowIdentifiers;
  }

  public List<FlowIdentifier> getHighestOrderFlowIdentifiers() {
    return highestOrderFlowIdentifiers;
  }

  public void setHighestOrderFlowIdentifiers(List<FlowIdentifier> highestOrderFlowIdentifiers) {
    this.highestOrderFlowIdentifiers = highestOrderFlowIdentifiers;
  }


  public FlowInterface getAccessFlowInterface() {
    return accessFlowinterface;
  }

  public void setAccessFlowInterface(FlowInterface accessFlowinterface) {
    this.accessFlowinterface = accessFlowinterface;
  }


  public FlowInterface getTrunkFlowInterface() {
    return trunkFlowinterface;
  }

  public void setTrunkFlowInterface(FlowInterface trunkFlowinterface) {
    this.trunkFlowinterface = trunkFlowinterface;
  }
  
  public Network getServiceNetwork() {
    return serviceNetwork;
  }

  public void setServiceNetwork(Network serviceNetwork) {
    this.serviceNetwork = serviceNetwork;
  }
}
