/*
 * Extends pipe search criteria with two terminating-place criteria, a network criterion and a
 * logical device criterion. Each setter stores its criterion and calls makeDirty only when the
 * given criterion is itself dirty, so setting a clean criterion leaves this object's dirty state
 * as it was.
 */
package oracle.communications.inventory.api.connectivity.impl;

import oracle.communications.inventory.api.connectivity.ExtendedPipeSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.network.NetworkSearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;

/**
 * Search criteria for pipes and connectivities
 */
public class ExtendedPipeSearchCriteriaImpl extends PipeSearchCriteriaImpl implements ExtendedPipeSearchCriteria{
  private RelPlaceSearchCriteria terminatingPlace1;
  private RelPlaceSearchCriteria terminatingPlace2;
  private NetworkSearchCriteria networkSearchCriteria;
  private LogicalDeviceSearchCriteria logicalDeviceSearchCriteria;

  public RelPlaceSearchCriteria getTerminatingPlace1() {
    return terminatingPlace1;
  }

  /**
   * The argument must not be null: isDirty is called on it after it is stored, so null throws a
   * NullPointerException with the field already set. The same holds for the other three setters.
   */
  public void setTerminatingPlace1(RelPlaceSearchCriteria terminatingPlace1) {
    this.terminatingPlace1 = terminatingPlace1;
    if (terminatingPlace1.isDirty()) {
      makeDirty();
    }    
  }

  public RelPlaceSearchCriteria getTerminatingPlace2() {
    return terminatingPlace2;
  }

  public void setTerminatingPlace2(RelPlaceSearchCriteria terminatingPlace2) {
    this.terminatingPlace2 = terminatingPlace2;
    if (terminatingPlace2.isDirty()) {
      makeDirty();
    }    
  }

  public NetworkSearchCriteria getNetworkSearchCriteria() {
    return networkSearchCriteria;
  }

  public void setNetworkSearchCriteria(NetworkSearchCriteria networkSearchCriteria) {
    this.networkSearchCriteria = networkSearchCriteria;
    if (networkSearchCriteria.isDirty()) {
      makeDirty();
    }    
  }

  public LogicalDeviceSearchCriteria getLogicalDeviceSearchCriteria() {
    return logicalDeviceSearchCriteria;
  }

  public void setLogicalDeviceSearchCriteria(LogicalDeviceSearchCriteria logicalDeviceSearchCriteria) {
    this.logicalDeviceSearchCriteria = logicalDeviceSearchCriteria;
    if (logicalDeviceSearchCriteria.isDirty()) {
      makeDirty();
    } 
  }
}
