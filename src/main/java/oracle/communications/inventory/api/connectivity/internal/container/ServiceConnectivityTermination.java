package oracle.communications.inventory.api.connectivity.internal.container;

import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.PacketVirtualNetwork;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ServiceConnectivity;

/**
 * ServiceConnectivityTermination - This container would hold relevant info on service connectivity termination.
 */
public class ServiceConnectivityTermination {

  /**
   * Every field can be replaced through its setter after construction, so anyone holding this
   * object may see its values change.
   */
  private ServiceConnectivity connectivity;
  private PropertyLocation serviceLocation;
  private PacketVirtualNetwork packetVirtualNetwork;
  private FlowInterface accessInterface;


  /**
   * @param connectivity
   * @param serviceLocation
   * @param pvn
   * @param accessInterface
   */
  public ServiceConnectivityTermination(ServiceConnectivity connectivity, PropertyLocation serviceLocation,
      PacketVirtualNetwork pvn, FlowInterface accessInterface) {
    // None of the arguments are checked, so any of them may be null. The pvn argument is stored as
    // packetVirtualNetwork.
    this.connectivity = connectivity;
    this.serviceLocation = serviceLocation;
    this.packetVirtualNetwork = pvn;
    this.accessInterface = accessInterface;
  }

  /**
   * @param serviceLocation the serviceLocation to set
   */
  public void setServiceLocation(PropertyLocation serviceLocation) {
    this.serviceLocation = serviceLocation;
  }

  /**
   * @return the serviceLocation
   */
  public PropertyLocation getServiceLocation() {
    return this.serviceLocation;
  }

  /**
   * @param packetVirtualNetwork the packetVirtualNetwork to set
   */
  public void setPacketVirtualNetwork(PacketVirtualNetwork packetVirtualNetwork) {
    this.packetVirtualNetwork = packetVirtualNetwork;
  }

  /**
   * @return the packetVirtualNetwork
   */
  public PacketVirtualNetwork getPacketVirtualNetwork() {
    return this.packetVirtualNetwork;
  }

  /**
   * @param accessInterface the accessInterface to set
   */
  public void setAccessInterface(FlowInterface accessInterface) {
    this.accessInterface = accessInterface;
  }

  /**
   * @return the accessInterface
   */
  public FlowInterface getAccessInterface() {
    return this.accessInterface;
  }

  /**
   * @param connectivity the connectivity to set
   */
  public void setConnectivity(ServiceConnectivity connectivity) {
    this.connectivity = connectivity;
  }

  /**
   * @return the connectivity
   */
  public ServiceConnectivity getConnectivity() {
    return this.connectivity;
  }
}
