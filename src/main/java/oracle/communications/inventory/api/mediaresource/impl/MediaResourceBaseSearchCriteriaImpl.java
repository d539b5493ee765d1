/*
 * Holds search criteria for media resources. The id, name and description filters are kept as
 * named CriteriaItems in the inherited criteria store. The administrative and assignment states
 * are kept as plain fields. Each CriteriaItem setter rejects null, stamps the item with its fixed
 * key and then stores it, so the matching getter can find it under that key.
 */
package oracle.communications.inventory.api.mediaresource.impl;

import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.mediaresource.MediaResourceBaseSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This is entity only for MediaResource Search Criteria
 * 
 */
public class MediaResourceBaseSearchCriteriaImpl extends
        InventorySearchCriteriaImpl implements
        MediaResourceBaseSearchCriteria {

    /**
     * These are the keys under which criteria items are stored and looked up. A setter overwrites
     * whatever name the supplied item already had with one of these.
     */
    private static final String ID = "id";
    private static final String NAME = "name";
    private static final String DESCRIPTION = "description";

    /**
     * The two states live in fields, not in the inherited criteria store, and their setters accept
     * null without complaint.
     */
    private InventoryState adminState;
    private AssignmentState assignmentState;

    @Override
    public CriteriaItem getId() {
        return getCriteriaItem(ID);
    }

    @Override
    public void setId(CriteriaItem id) {
        if (id == null) {
            throw new IllegalArgumentException();
        }
        // The item is renamed before it is stored because getId looks it up only under ID; without
        // this line the getter would not find it.
        id.setName(ID);
        setCriteriaItem(id);
    }

    @Override
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }

    @Override
    public void setName(CriteriaItem name) {
        if (name == null) {
            throw new IllegalArgumentException();
        }
        name.setName(NAME);
        setCriteriaItem(name);
    }

    @Override
    public CriteriaItem getDescription() {
        return getCriteriaItem(DESCRIPTION);
    }

    @Override
    public void setDescription(CriteriaItem description) {
        if (description == null) {
            throw new IllegalArgumentException();
        }
        description.setName(DESCRIPTION);
        setCriteriaItem(description);
    }

    @Override
    public InventoryState getAdminState() {
        return adminState;
    }

    @Override
    public void setAdminState(InventoryState state) {
        this.adminState = state;
    }

    @Override
    public AssignmentState getAssignmentState() {
        return assignmentState;
    }

    @Override
    public void setAssignmentState(AssignmentState state) {
        this.assignmentState = state;
    }

}
