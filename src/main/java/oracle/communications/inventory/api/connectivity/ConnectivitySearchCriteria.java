package oracle.communications.inventory.api.connectivity;

import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.TransmissionSignalType;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Interface definition to allow network Connectivity to create its' specific
 * search criteria.
 *
 * 
 */
public interface ConnectivitySearchCriteria extends InventorySearchCriteria {
    /**
     * Set one or more String-based criteria on the identifier attribute.
     *
     * @param name - the name to search for
     */
    public void setConnectivityIdentifier(CriteriaItem name);

    /**
     * Return the criteria-enabled Connectivity Name.
     *
     * @return the criteria enabled name item
     */
    public CriteriaItem getConnectivityIdentifier();

    /**
     * Get the CriteriaItem used to capture search criteria on
     * Connectivity Classification
     * @return the CriteriaItem for the connectivity classification
     */
    public CriteriaItem getConnectivityClassification();

    /**
     * Set the CriteriaItem used to capture search criteria on connectivity
     * classification
     *
     * @param criteriaItem - the classification String to search for
     */
    public void setConnectivityClassification(CriteriaItem criteriaItem);

    /**
     * Return the criteria-enabled Service Location1 attribute.
     *
     * @return the serviceLocation1
     */
    public CriteriaItem getServiceLocation1();

    /**
     * Set one or more String-based criteria on the service location 1 attribute.
     *
     * @param criteriaItem - the service location criteria to search for
     */
    public void setServiceLocation1(CriteriaItem criteriaItem);

    /**
     * Return the criteria-enabled Service Location2 attribute.
     *
     * @return the ServiceLocation2.
     */
    public CriteriaItem getServiceLocation2();

    /**
     * Set one or more String-based criteria on the service location 2 attribute.
     *
     * @param criteriaItem - the String to search for
     */
    public void setServiceLocation2(CriteriaItem criteriaItem);

    /**
     * Set one or more Property Location entity code-based criteria on the
     * attribute.
     *
     * @param criteriaItem - the NetworkLocationEntityCode to search for
     */
    public void setNetworkLocationEntityCode1(CriteriaItem criteriaItem);

    /**
     * Get the Criteria item for the network location entity Code
     */
    public CriteriaItem getNetworkLocationEntityCode1();

    /**
     * Set one or more Property Location entity code-based criteria on the attribute.
     *
     * @param criteriaItem - the NetworkLocationEntityCode to search for
     */
    public void setNetworkLocationEntityCode2(CriteriaItem criteriaItem);

    /**
     * Get the Criteria item for the network location entity Code
     */
    public CriteriaItem getNetworkLocationEntityCode2();

    /**
     * Set one or more String-based criteria on the description attribute.
     *
     * @param criteriaItem - the description to search for
     */
    public void setDescription(CriteriaItem criteriaItem);

    /**
     * Return the criteria-enabled Description attribute.
     */
    public CriteriaItem getDescription();

    /**
     * Set the adminState criteria.
     *
     * @param as - the enum state to search on
     */
    public void setAdminState(InventoryState as);

    /**
     * Return the AdminState criteria.
     */
    public InventoryState getAdminState();

    /**
     * Set one or more String-based criteria on the Serial Number attribute.
     *
     * @param sn - the serial number to search on
     */
    public void setSerialNumber(CriteriaItem sn);

    /**
     * Return the criteria-enabled SerialNumber attribute.
     *
     * @return the CriteriaItem for SN-based search
     */
    public CriteriaItem getSerialNumber();

    /**
     * Set one or more String-based criteria on the technology attribute.
     *
     * @param ci - the technology to search for
     */
    public void setTechnology(CriteriaItem ci);

    /**
     * Return the criteria-enabled Technology attribute.
     *
     * @return the CriteriaItem
     */
    public CriteriaItem getTechnology();

    /**
     * Set the rateCode search criteria on the search.
     *
     * @param ci - the rate code to search for
     */
    public void setRateCode(CriteriaItem ci);

    /**
     * Return the criteria-enabled RateCode attribute.
     *
     * @return the CriteriaItem
     */
    public CriteriaItem getRateCode();

    /**
     * Set one or more String-based criteria on the connectivity function attribute.
     *
     * @param connectivityFunction
     */
    public void setConnectivityFunction(CriteriaItem connectivityFunction);

    /**
     * Return the criteria-enabled connectivity function attribute.
     */
    public CriteriaItem getConnectivityFunction();

    /**
     * Adds specific Signal Type search criteria.
     *
     * @param signalType
     */
    public void setTransmissionSignalType(TransmissionSignalType signalType);

    /**
     * Gets Signal Type search criteria.
     *
     * @return the TransmissionSignalType
     */
    public TransmissionSignalType getTransmissionSignalType();

    /**
     * Set the NetworkName Criteria item on the search.
     *
     * @param criteriaItem - the network Name to search for
     */
    public void setNetworkName(CriteriaItem criteriaItem);

    /**
     * Return the criteria-enabled Network Name attribute.
     */
    public CriteriaItem getNetworkName();

    /**
     * Set the NetworkEdgeName Criteria item on the search.
     *
     * @param criteriaItem - the network edge name to search for
     */
    public void setNetworkEdgeName(CriteriaItem criteriaItem);

    /**
     * Return the criteria-enabled Network Edge Name attribute.
     */
    public CriteriaItem getNetworkEdgeName();

    /**
     * Set the LogicalDeviceSearchCriteria
     *
     * @param logicalDeviceSearchCriteria
     */
    public void setLogicalDeviceSearchCriteria(LogicalDeviceSearchCriteria logicalDeviceSearchCriteria);

    /**
     * Return the criteria-enabled LogicalDeviceSearchCriteria attribute.
     *
     * @return An instance of LogicalDeviceSearchCriteria
     */
    public LogicalDeviceSearchCriteria getLogicalDeviceSearchCriteria();
    
     /**
     * Return the search criteria used to search by ChannelCapacity.
     *
     * @return the ChannelCapacityCriteria.
     */
    public ChannelCapacityCriteria getChannelCapacityCriteria();

    /**
     * Allow a search on a ChannelCapacityCriteria.
     *
     * @param criteria the ChannelCapacityCriteria to search on.
     */
    public void setChannelCapacityCriteria(ChannelCapacityCriteria criteria);
}
