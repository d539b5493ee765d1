/*
 * Holds the filter values for a custom network address search, which the retriever reads through
 * the getters to build its query. Name, id and description are not fields but criteria items kept
 * by the inherited item store, keyed by fixed names. The remaining filters are plain fields whose
 * setters store the given reference.
 */
package oracle.communications.inventory.api.custom.impl;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.custom.CustomNetworkAddressSearchCriteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.CustNetAddrSpecification;
import oracle.communications.inventory.api.entity.CustomNetworkAddress;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Reservation;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Container for Custom Network Address search filter criteria.
 *
 */
public class CustomNetworkAddressSearchCriteriaImpl extends InventorySearchCriteriaImpl
        implements CustomNetworkAddressSearchCriteria {

    /**
     * Keys under which the name, id and description items are stored and looked up; each setter
     * stamps its key onto the item so the matching getter finds it.
     */
    private static final String ID = "id"; //NON-NLS-1$
    private static final String NAME = "name"; //NON-NLS-1$
    private static final String DESCRIPTION = "description"; //NON-NLS-1$

    private InventoryState adminState;
    private AssignmentState assignmentState;
    /**
     * The single specification and the specs array are separate filters; the retriever passes each
     * to its own helper.
     */
    private oracle.communications.inventory.api.entity.CustNetAddrSpecification custNetAddrSpecification;
    private oracle.communications.inventory.api.entity.CustNetAddrSpecification[] coSpecs;
    /**
     * When set, the retriever joins through fromCustomNetworkAddresses and keeps only addresses
     * whose relationship has this parent as its from address.
     */
    private CustomNetworkAddress parentCustomNetworkAddress;
    /**
     * The lists start empty, so their getters return an empty list rather than null until a setter
     * replaces them, possibly with null.
     */
    private List<InventoryGroup> inventoryGroups = new ArrayList<InventoryGroup>();
    private List<CriteriaItem> criteriaItems = new ArrayList<CriteriaItem>();
    private List<Reservation> reservations = new ArrayList<Reservation>();

    /**
     * {@inheritDoc}
     */
    @Override
    public InventoryState getAdminState() {
        return adminState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public AssignmentState getAssignmentState() {
        return assignmentState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CustNetAddrSpecification getCustomNetworkAddressSpecification() {
        return custNetAddrSpecification;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CustNetAddrSpecification[] getCustomNetworkAddressSpecs() {
        return coSpecs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CriteriaItem getDescription() {
        return getCriteriaItem(DESCRIPTION);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CriteriaItem getId() {
        return getCriteriaItem(ID);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CriteriaItem getName() {
        return getCriteriaItem(NAME);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdminState(InventoryState adminState) {
        this.adminState = adminState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAssignmentState(AssignmentState assignmentState) {
        this.assignmentState = assignmentState;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCustomNetworkAddressSpecification(CustNetAddrSpecification custAddrSpec) {
        custNetAddrSpecification = custAddrSpec;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setCustomNetworkAddressSpecs(CustNetAddrSpecification... specs) {
        // Stores the varargs array itself; calling with no arguments stores an empty array, not
        // null.
        coSpecs = specs;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setDescription(CriteriaItem criteriaItem) {
        // A null item is rejected before use, since its name must be set.
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // Overwrites whatever name the item carried: an item named foo passed here is renamed
        // description, so a later getDescription returns it. The caller's item is changed in
        // place.
        criteriaItem.setName(DESCRIPTION);
        setCriteriaItem(criteriaItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setId(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // Same renaming as setDescription, under the key id.
        criteriaItem.setName(ID);
        setCriteriaItem(criteriaItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setName(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }
        // Same renaming, under the key name.
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public CustomNetworkAddress getParentCustomNetworkAddress() {
        return parentCustomNetworkAddress;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setParentCustomNetworkAddress(CustomNetworkAddress parentCustomNeworkAddress) {
        this.parentCustomNetworkAddress = parentCustomNeworkAddress;

    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setInventoryGroup(List<InventoryGroup> inventoryGroups) {
        // A null list is accepted; the retriever checks for null before adding the group filter.
        this.inventoryGroups = inventoryGroups;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<InventoryGroup> getInventoryGroup() {
        return inventoryGroups;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void setAdditionalCriteria(List<CriteriaItem> criteriaItems) {
        this.criteriaItems = criteriaItems;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public List<CriteriaItem> getAdditionalCriteria() {
        return criteriaItems;
    }

    @Override
    public void setReservations(List<Reservation> reservations){
        // Null is accepted here too; the retriever skips the reservation filter for null or empty
        // lists.
        this.reservations = reservations;
    }
    @Override
    public List<Reservation> getReservations(){
        return reservations;
    }

}
