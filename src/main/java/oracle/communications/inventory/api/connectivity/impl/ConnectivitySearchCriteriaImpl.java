/*
 * Holds search criteria for connectivities on top of the inherited inventory criteria. Most
 * properties are CriteriaItems: each setter renames the given item in place to a fixed key and
 * registers it with setCriteriaItem, and the matching getter reads it back with getCriteriaItem
 * under the same key. Admin state, transmission signal type, channel capacity criteria and logical
 * device criteria are kept in plain fields instead. Because the item passed in is renamed, using
 * one item for two properties leaves it carrying the name of whichever setter ran last.
 */
package oracle.communications.inventory.api.connectivity.impl;

import oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria;
import oracle.communications.inventory.api.connectivity.ConnectivitySearchCriteria;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.TransmissionSignalType;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/*
 * The class extends InventorySearchCriteriaImpl
 * @see InventorySearchCriteriaImpl
 */

public class ConnectivitySearchCriteriaImpl extends InventorySearchCriteriaImpl implements ConnectivitySearchCriteria {

  /**
   * Each constant is shared by one setter and its getter, so both must use the same one or the
   * getter will not find what the setter stored; the classification key is a dotted path through
   * the specification.
   */
  private static final String CONNECTIVITY_IDENTIFIER = "connectivityIdentifier";
  private static final String NET_LOC_ENTITY_CODE1 = "networkLocationEntityCode1";
  private static final String NET_LOC_ENTITY_CODE2 = "networkLocationEntityCode2";
  private static final String SERIAL = "serial";
  private static final String NETWORK_NAME = "networkName";
  private static final String NETWORK_EDGE_NAME = "networkEdgeName";
  private static final String DESCRIPTION = "description";
  private static final String TECHNOLOGY = "technology";
  private static final String RATECODE = "ratecode";
  private static final String CONNECTIVITY_FUNCTION = "function";
  private static final String CONNECTIVITY_CLASSIFICATION = "specification.connectivityClassification";
  private static final String SERVICE_LOCATION1 =  "serviceLocation1";
  private static final String SERVICE_LOCATION2 =  "serviceLocation2";
	
    
  /**
   * These properties are not CriteriaItems; null means the criterion was never set.
   */
  private ChannelCapacityCriteria channelCriteria = null;
  private InventoryState adminState = null;
  private TransmissionSignalType transmissionSignalType = null;
  private LogicalDeviceSearchCriteria ldCriteria = null;

  @Override
  public void setConnectivityClassification(final CriteriaItem criteriaItem) {
	// The name is set before registering, and the getter looks the item up by this same name; a
	// null item throws NullPointerException here.
	criteriaItem.setName(CONNECTIVITY_CLASSIFICATION);
	setCriteriaItem(criteriaItem);	
  }

  @Override
  public CriteriaItem getConnectivityClassification() {
	return getCriteriaItem(CONNECTIVITY_CLASSIFICATION );	
  }
	
  public void setConnectivityIdentifier(final CriteriaItem criteriaItem) {
  	criteriaItem.setName(CONNECTIVITY_IDENTIFIER);
	setCriteriaItem(criteriaItem);
  }
	
  public CriteriaItem getConnectivityIdentifier() {
	return getCriteriaItem(CONNECTIVITY_IDENTIFIER);
  }
	
  public void setNetworkLocationEntityCode1(final CriteriaItem criteriaItem) {
  	criteriaItem.setName(NET_LOC_ENTITY_CODE1);
  	setCriteriaItem(criteriaItem);
  }
	
  public CriteriaItem getNetworkLocationEntityCode1() {
  	return getCriteriaItem(NET_LOC_ENTITY_CODE1);
  }

  public void setNetworkLocationEntityCode2(final CriteriaItem criteriaItem) {
  	criteriaItem.setName(NET_LOC_ENTITY_CODE2);
  	setCriteriaItem(criteriaItem);
  }
	
  public CriteriaItem getNetworkLocationEntityCode2() {
  	return getCriteriaItem(NET_LOC_ENTITY_CODE2);
  }

  public void setDescription(final CriteriaItem criteriaItem) {
	criteriaItem.setName(DESCRIPTION);
	setCriteriaItem(criteriaItem);	
  }

  public CriteriaItem getDescription() {
	return getCriteriaItem(DESCRIPTION);	
  }

  /**
   * Stored directly, with no CriteriaItem; passing null clears it.
   */
  public void setAdminState(final InventoryState adminState) {
	this.adminState = adminState;	
  }

  public InventoryState getAdminState() {
	return adminState;	
  }

  /**
   * Stored under the key "serial", not "serialNumber", so getSerialNumber must keep using SERIAL.
   */
  public void setSerialNumber(final CriteriaItem criteriaItem) {
	criteriaItem.setName(SERIAL);
	setCriteriaItem(criteriaItem);	
  }

  public CriteriaItem getSerialNumber() {
	return getCriteriaItem(SERIAL);
  }

  public void setTechnology(final CriteriaItem criteriaItem) {
  	criteriaItem.setName(TECHNOLOGY);
  	setCriteriaItem(criteriaItem);
  }
	
  public CriteriaItem getTechnology() {
	return getCriteriaItem(TECHNOLOGY);
  }

  public void setRateCode(final CriteriaItem criteriaItem) {
  	criteriaItem.setName(RATECODE);
  	setCriteriaItem(criteriaItem);
  }
	
  public CriteriaItem getRateCode() {
  	return getCriteriaItem(RATECODE);
  }

  public void setConnectivityFunction(final CriteriaItem criteriaItem) {
  	criteriaItem.setName(CONNECTIVITY_FUNCTION);
  	setCriteriaItem(criteriaItem);
  }
	
  public CriteriaItem getConnectivityFunction() {
  	return getCriteriaItem(CONNECTIVITY_FUNCTION);
  }

  @Override
  public void setTransmissionSignalType(final TransmissionSignalType transmissionSignalType) {
	this.transmissionSignalType = transmissionSignalType;	
  }

  @Override
  public TransmissionSignalType getTransmissionSignalType() {
	return transmissionSignalType;	
  }

  @Override
  public void setNetworkName(final CriteriaItem criteriaItem) {
	criteriaItem.setName(NETWORK_NAME);
	setCriteriaItem(criteriaItem);	
  }

  @Override
  public CriteriaItem getNetworkName() {
	return getCriteriaItem(NETWORK_NAME);	
  }

  public void setNetworkEdgeName(final CriteriaItem criteriaItem) {
	criteriaItem.setName(NETWORK_EDGE_NAME);
	setCriteriaItem(criteriaItem);	
  }

  public CriteriaItem getNetworkEdgeName() {
	return getCriteriaItem(NETWORK_EDGE_NAME);
  }

  public void setLogicalDeviceSearchCriteria(LogicalDeviceSearchCriteria ldCriteria) {
	// The given criteria is marked with makeDirty before it is stored; a null argument throws
	// NullPointerException here, so this setter cannot clear the field.
	ldCriteria.makeDirty();
	this.ldCriteria = ldCriteria;
  }
  
  public LogicalDeviceSearchCriteria getLogicalDeviceSearchCriteria() {	  
	  return ldCriteria;	  
	}

@Override
public CriteriaItem getServiceLocation1() {
	return getCriteriaItem(SERVICE_LOCATION1);
}

/**
 * Service location 1 and 2 use separate keys, so each side can be set on its own.
 */
@Override
public void setServiceLocation1(CriteriaItem criteriaItem) {
	criteriaItem.setName(SERVICE_LOCATION1);
	setCriteriaItem(criteriaItem);		
}

@Override
public ChannelCapacityCriteria getChannelCapacityCriteria() {
	return channelCriteria;
}

@Override
public void setChannelCapacityCriteria(ChannelCapacityCriteria channelCriteria) {
	// Kept as given, by reference; null clears it.
	this.channelCriteria = channelCriteria;	
}

@Override
public CriteriaItem getServiceLocation2() {
	return getCriteriaItem(SERVICE_LOCATION2);
}

@Override
public void setServiceLocation2(CriteriaItem criteriaItem) {
	criteriaItem.setName(SERVICE_LOCATION2);
	setCriteriaItem(criteriaItem);		
}

}
