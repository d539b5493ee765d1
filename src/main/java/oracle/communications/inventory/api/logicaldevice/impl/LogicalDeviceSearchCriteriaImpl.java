/*
 * Holds search criteria for logical devices in two forms: named CriteriaItem entries stored
 * through the inherited setCriteriaItem and getCriteriaItem, and plain fields for specifications,
 * states, role data, an ID range and reservations. Each CriteriaItem setter rejects null with
 * IllegalArgumentException, then renames the caller's item to a fixed key before storing it, so
 * whatever name the item had is overwritten. The matching getter reads the entry back by that same
 * key. The network location and device identifier filter methods use the same key strings as their
 * plain counterparts, so each pair addresses one entry.
 */
package oracle.communications.inventory.api.logicaldevice.impl;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.RoleType;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Default implementation of LogicalDeviceSearchCriteria
 * 
 *
 */
public class LogicalDeviceSearchCriteriaImpl extends InventorySearchCriteriaImpl implements LogicalDeviceSearchCriteria, Serializable {

    /**
     * Kept fixed so the Serializable contract does not change with recompilation.
     */
    private static final long serialVersionUID = 1L;
    /**
     * Keys under which each CriteriaItem is stored and looked up; a getter finds only items set
     * under exactly its key string.
     */
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String VENDOR = "vendor";
    private static final String DEVICEIDENTIFIER = "deviceIdentifier";
    private static final String PARENTLD = "parentld";
    private static final String NETWORKLOCATIONENTITYCODE = "networkLocationEntityCode";
    private static final String SERVICELOCATION = "serviceLocation";
    private static final String NETWORK = "network";

    /**
     * These hold the same strings as NETWORKLOCATIONENTITYCODE and DEVICEIDENTIFIER, so the filter
     * accessors and the plain accessors share one stored entry each.
     */
    private static final String LD_NLECODE_FILTER = "networkLocationEntityCode";
    private static final String LD_DEVICEiDENTIFIER_FILTER = "deviceIdentifier";

    /**
     * Plain fields, unlike the keyed entries, accept null and are returned exactly as stored.
     */
    private LogicalDeviceSpecification[] specs;
    private LogicalDeviceSpecification logicalDeviceSpecification;
    private InventoryState adminState;
    private AssignmentState assignmentState;
    /**
     * Kept as a field rather than a keyed entry, so its name is left unchanged and null is
     * allowed.
     */
    private CriteriaItem roleSpec;
    private RoleType roleType;
    /**
     * Both bounds stay null until setIDRange sets them together.
     */
    private String rangeFromID = null;
    private String rangeToID = null;
    /**
     * Starts as an empty list, so getReservations returns non-null until setReservations replaces
     * it.
     */
    private List<Reservation> reservations = new ArrayList<Reservation>();
    
    public LogicalDeviceSearchCriteriaImpl() {

    }

    @Override
    public CriteriaItem getId() {
	return getCriteriaItem(ID);
    }

    @Override
    public void setId(CriteriaItem criteriaItem) {
	// This is the pattern every keyed setter follows: null is refused, then the caller's item is
	// renamed in place to the key, so it keeps that name after the call.
	if (criteriaItem == null) {
	    throw new IllegalArgumentException();
	}
	criteriaItem.setName(ID);
	setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getName() {
	return getCriteriaItem(NAME);
    }

    @Override
    public void setName(CriteriaItem criteriaItem) {
	if (criteriaItem == null) {
	    throw new IllegalArgumentException();
	}
	criteriaItem.setName(NAME);
	setCriteriaItem(criteriaItem);
    }

    @Override
    public LogicalDeviceSpecification getLogicalDeviceSpecification() {
	return logicalDeviceSpecification;
    }

    @Override
    public void setLogicalDeviceSpecification(LogicalDeviceSpecification specification) {
	this.logicalDeviceSpecification = specification;
    }

    @Override
    public CriteriaItem getDeviceIdentifier() {
	return getCriteriaItem(DEVICEIDENTIFIER);
    }

    @Override
    public void setDeviceIdentifier(CriteriaItem criteriaItem) {
	if (criteriaItem == null) {
	    throw new IllegalArgumentException();
	}
	criteriaItem.setName(DEVICEIDENTIFIER);
	setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getNetworkLocationEntityCode() {
	return getCriteriaItem(NETWORKLOCATIONENTITYCODE);
    }

    @Override
    public void setNetworkLocationEntityCode(CriteriaItem criteriaItem) {
	if (criteriaItem == null) {
	    throw new IllegalArgumentException();
	}
	criteriaItem.setName(NETWORKLOCATIONENTITYCODE);
	setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getVendor() {
	return getCriteriaItem(VENDOR);
    }

    @Override
    public void setVendor(CriteriaItem criteriaItem) {
	if (criteriaItem == null) {
	    throw new IllegalArgumentException();
	}
	criteriaItem.setName(VENDOR);
	setCriteriaItem(criteriaItem);
    }

    @Override
    public LogicalDeviceSpecification[] getLogicalDeviceSpecs() {
	// Returns the stored array itself, so later changes made through it show up in these criteria.
	return specs;
    }

    @Override
    public void setLogicalDeviceSpecs(LogicalDeviceSpecification[] specs) {
	this.specs = specs;
    }

    @Override
    public InventoryState getAdminState() {
	return adminState;
    }

    @Override
    public void setAdminState(InventoryState adminState) {
	this.adminState = adminState;
    }

    @Override
    public AssignmentState getAssignmentState() {
	return assignmentState;
    }

    @Override
    public void setAssignmentState(AssignmentState assignmentState) {
	this.assignmentState = assignmentState;
    }

    @Override
    public CriteriaItem getRoleSpec() {
	return this.roleSpec;
    }

    @Override
    public void setRoleSpec(CriteriaItem roleSpec) {
	this.roleSpec = roleSpec;
    }

    @Override
    public CriteriaItem getParentLogicalDevice() {
	return this.getCriteriaItem(PARENTLD);
    }

    @Override
    public void setParentLogicalDevice(CriteriaItem parentLD) {
	// Stored under the parentld key, which getParentLogicalDevice reads back.
	if (parentLD == null) {
	    throw new IllegalArgumentException();
	}

	parentLD.setName(PARENTLD);
	setCriteriaItem(parentLD);
    }

    @Override
    public void addNetworkLocationEntityCodeFilter(CriteriaItem networkLocationEntityCode) {
	if (networkLocationEntityCode == null) {
	    throw new IllegalArgumentException();
	}

	networkLocationEntityCode.setName(LD_NLECODE_FILTER);
	this.setCriteriaItem(networkLocationEntityCode);
    }

    @Override
    public CriteriaItem getNetworkLocationEntityCodeFilter() {
	return getCriteriaItem(LD_NLECODE_FILTER);
    }

    @Override
    public void setNetworkLocationEntityCodeFilter(CriteriaItem networkLocationEntityCode) {
	if (networkLocationEntityCode == null) {
	    throw new IllegalArgumentException();
	}
	networkLocationEntityCode.setName(LD_NLECODE_FILTER);
	setCriteriaItem(networkLocationEntityCode);
    }

    @Override
    public void addDeviceIdentifierFilter(CriteriaItem deviceIdentifier) {
	if (deviceIdentifier == null) {
	    throw new IllegalArgumentException();
	}

	deviceIdentifier.setName(LD_DEVICEiDENTIFIER_FILTER);
	setCriteriaItem(deviceIdentifier);
    }

    @Override
    public CriteriaItem getDeviceIdentifierFilter() {
	return getCriteriaItem(LD_DEVICEiDENTIFIER_FILTER);
    }

    @Override
    public void setDeviceIdentifierFilter(CriteriaItem deviceIdentifier) {
	if (deviceIdentifier == null) {
	    throw new IllegalArgumentException();
	}
	deviceIdentifier.setName(LD_DEVICEiDENTIFIER_FILTER);
	setCriteriaItem(deviceIdentifier);
    }

    @Override
    public RoleType getRoleType() {

	return roleType;
    }

    @Override
    public void setRoleType(RoleType inputRoleType) {

	roleType = inputRoleType;
    }
    

    @Override
    public CriteriaItem getServiceLocation() {
	return this.getCriteriaItem(SERVICELOCATION);
    }

    @Override
    public void setServiceLocation(CriteriaItem criteriaItem) {
	if (criteriaItem == null) {
	    throw new IllegalArgumentException();
	}
	criteriaItem.setName(SERVICELOCATION);
	setCriteriaItem(criteriaItem);
    }

    @Override
    public void setNetworkName(CriteriaItem criteriaItem) {
	if (criteriaItem == null) {
	    throw new IllegalArgumentException();
	}
	criteriaItem.setName(NETWORK);
	setCriteriaItem(criteriaItem);

    }

    @Override
    public CriteriaItem getNetworkName() {
	return this.getCriteriaItem(NETWORK);
    }
    
    @Override
    public String getRangeFromID() {
	return rangeFromID;
    }

    @Override
    public String getRangeToID() {
	return rangeToID;
    }

    @Override
    public void setIDRange(String rangeFromID, String rangeToID) {
	
	// Both bounds are required and are checked before either field changes, so a failed call
	// leaves an earlier range intact. No order between the bounds is checked, so a range from "B"
	// to "A" is accepted.
	if (Utils.isEmpty(rangeFromID) || Utils.isEmpty(rangeToID)) {
	    throw new IllegalArgumentException();
	}
	this.rangeFromID = rangeFromID;
	this.rangeToID = rangeToID;
	
    }
    

    @Override
    public void setReservations(List<Reservation> reservations) {
        // Stores the caller's list itself; null is accepted, after which getReservations returns
        // null.
        this.reservations = reservations;
    }
    
    @Override
    public List<Reservation> getReservations() {
        return reservations;
    }
}
