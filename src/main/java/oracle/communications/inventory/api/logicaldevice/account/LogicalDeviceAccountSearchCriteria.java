package oracle.communications.inventory.api.logicaldevice.account;

import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This interface exposes operations for Searching the CTs for LogicalDeviceAccount-
 */
public interface LogicalDeviceAccountSearchCriteria extends InventorySearchCriteria {
    /**get ID search value
     * @return ID search value
     */
    public CriteriaItem getId();

    /**set ID search value
     * @param id
     * @throws Exception
     */
    public void setId(CriteriaItem id) throws Exception;


    /**get name search value
     * @return name search value
     */
    public CriteriaItem getName();

    /**set name search value
     * @param name
     */
    public void setName(CriteriaItem name);


    /**get NE to which the LDA has associated
     * @return NE object
     */
    public LogicalDevice getLogicalDevice();

    /**set NE object for search
     * @param ne
     */
    public void setLogicalDevice(LogicalDevice ne);


    /**is associated to NE search value
     * @return search value
     */
    public Boolean isAssociatedToLogicalDevice();

    /**set associated to NE search value
     * @param associated
     */
    public void setAssociatedToLogicalDevice(Boolean associated);


    /**get admin state search value
     * @return search value
     */
    public CriteriaItem getAdminState();

    /**set admin state search value
     * @param adminState
     */
    public void setAdminState(CriteriaItem adminState);

    /** get assignment state search value
     * @return search value
     */
    public AssignmentState getAssignmentState();

    /** set assignment state value
     * @param assignmentState
     */
    public void setAssignmentState(AssignmentState assignmentState);


    /**get LDAS object
     * @return LDAS object
     */
    public LogicalDeviceAccountSpecification getSpecification();

    /**set LDAS object
     * @param specification
     */
    public void setSpec(LogicalDeviceAccountSpecification specification);


    /**get LDASpec array
     * @return array of LDASpecs
     */
    public LogicalDeviceAccountSpecification[] getLogicalDeviceAccountSpecs();

    /**set LDASpec array
     * @param specs
     */
    public void setLogicalDeviceAccountSpecs(LogicalDeviceAccountSpecification[] specs);

    /**get start range for LDA search
     * @return criteriaItem
     */
    public CriteriaItem getStartRange();

    /**set start range for LDA search
     * @param start_range
     */
    public void setStartRange(CriteriaItem start_range);

    /**get end range for LDA search
     * @return criteriaItem
     */
    public CriteriaItem getEndRange();

    /**set end range for LDA search
     * @param end_range
     */
    public void setEndRange(CriteriaItem end_range);

    /**get increment value for LDA search
     * @return increment value
     */
    public int getIncrementValue();

    /**set increment value
     * @param incrementValue
     */
    public void setIncrementValue(int incrementValue);

    /**set reservations
     * @param reservations
     */
    public void setReservations(List<Reservation> reservations);

    /**get reservations
     * @return reservations list
     */
    public List<Reservation> getReservations();
}
