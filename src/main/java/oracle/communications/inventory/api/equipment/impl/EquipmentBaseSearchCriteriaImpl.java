/*
 * Holds search criteria for equipment-style resources. Five text-style criteria (id, name,
 * description, serial number, network location code) are kept as CriteriaItem objects in the
 * inherited criteria store, each under its own key constant. Each setter renames the given item to
 * its key and then hands it to setCriteriaItem, and the matching getter asks getCriteriaItem for
 * that same key. Admin and assignment state are held in plain fields instead.
 */
package oracle.communications.inventory.api.equipment.impl;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.equipment.EquipmentBaseSearchCriteria;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

public class EquipmentBaseSearchCriteriaImpl extends InventorySearchCriteriaImpl implements EquipmentBaseSearchCriteria {

    /**
     * Each key string is used both to rename an item in a setter and to look it up in the getter,
     * so a getter and setter pair must share one constant.
     */
    private static final String ID = "id";

    private static final String NAME = "name";

    private static final String DESCRIPTION = "description";

    private static final String SERIALNUMBER = "serialNumber";

    /**
     * Not stored as a criteria item, so getCriteriaItem never sees it; null is accepted and just
     * clears the value.
     */
    private InventoryState adminState;

    private AssignmentState assignmentState;

    private static final String NETWORKLOCATIONCODE = "networkLocationCode";

    @Override
    public CriteriaItem getId() {
        return getCriteriaItem(ID);
    }

    @Override
    public void setId(CriteriaItem criteriaItem) {
        // A null item is rejected here, before setName would be called on it.
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // Overwrites whatever name the caller gave, changing the caller's own object: an item
        // named "x" passed to setId ends up named "id".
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
    public CriteriaItem getDescription() {
        return getCriteriaItem(DESCRIPTION);
    }

    @Override
    public void setDescription(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(DESCRIPTION);
        setCriteriaItem(criteriaItem);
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
    public CriteriaItem getSerialNumber() {
        return getCriteriaItem(SERIALNUMBER);
    }

    @Override
    public void setSerialNumber(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(SERIALNUMBER);
        setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getNetworkLocationCode() {
        return getCriteriaItem(NETWORKLOCATIONCODE);
    }

    @Override
    public void setNetworkLocationCode(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        criteriaItem.setName(NETWORKLOCATIONCODE);
        setCriteriaItem(criteriaItem);
    }

}
