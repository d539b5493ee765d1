/*
 * Holds the filter values for a pipe search. Id, name, inventory group and the three external
 * filters are CriteriaItem objects kept in the inherited criteria storage: each setter stamps a
 * fixed key onto the item as its name before storing it, and the matching getter fetches it back
 * by that same key. Every other filter is a plain field set and read directly: administrative and
 * assignment states, medium, signal type, direction and directionality, one or several
 * specifications, a parent pipe, a role-spec item, an external arrangement and two inclusion
 * flags.
 */
package oracle.communications.inventory.api.connectivity.impl;

import oracle.communications.inventory.api.connectivity.PipeSearchCriteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.DirectionalityType;
import oracle.communications.inventory.api.entity.ExternalArrangementType;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Medium;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeDirection;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.TransmissionSignalType;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

public class PipeSearchCriteriaImpl extends InventorySearchCriteriaImpl implements PipeSearchCriteria
{
    /**
     * Key under which the id criteria item is stored and looked up; setId writes it into the
     * item's name, so getId finds the item again only through this key.
     */
    private static final String ID = "id";
    private static final String NAME = "name";
    /**
     * Plain filter held directly rather than as a keyed criteria item; it stays null until
     * setAdminState is called.
     */
    private InventoryState adminState;
    /**
     * Array form of the specification filter, kept alongside the single pipeSpecification field
     * below; the two are set and read independently.
     */
    private PipeSpecification[] pipeSpecifications;
    private PipeSpecification pipeSpecification;
    private AssignmentState assignmentState;

    /**
     * Key for the inventory group criteria item, used by both setInventoryGroupName and
     * getInventoryGroupName.
     */
    private static final String INVENTORY_GROUP = "inventoryGroup";

    /**
     * Starts true, so gap pipes are part of the result unless a caller turns the flag off.
     */
    private boolean includeGapPipes = true;

    // externalObjectId, externalName, externalManagementDomain
    private static final String EXTOBJID = "externalObjectId";
    private static final String EXTNAME = "externalName";
    private static final String EXTMGMTDOMAIN = "externalManagementDomain";
    /**
     * Starts null, meaning no external arrangement has been chosen as a filter.
     */
    private ExternalArrangementType arrangement = null;

    /**
     * Held as a plain field, not in the keyed criteria storage, so setRoleSpec leaves the item's
     * name as the caller gave it.
     */
    CriteriaItem roleSpec;

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria#getInventoryGroupName()
     */
    public CriteriaItem getInventoryGroupName()
    {
        return getCriteriaItem(INVENTORY_GROUP);
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria#setInventoryGroupName(oracle.communications.platform.persistence.CriteriaItem)
     */
    public void setInventoryGroupName(final CriteriaItem criteriaItem)
    {
        // Rejecting null here gives an IllegalArgumentException before the setName call below
        // would fail on a null reference.
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }

        // The caller's item is changed in place: whatever name it carried is replaced by the
        // inventory group key, so one item object cannot serve two keyed filters at once.
        criteriaItem.setName(INVENTORY_GROUP);
        setCriteriaItem(criteriaItem);
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria#getId()
     */
    public CriteriaItem getId()
    {
        return getCriteriaItem(ID);
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria#setId(oracle.communications.platform.persistence.CriteriaItem)
     */
    public void setId(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }
        // Same pattern as the inventory group setter: the item's own name is overwritten with the
        // id key before it is stored.
        criteriaItem.setName(ID);
        setCriteriaItem(criteriaItem);
    }

    public PipeSpecification getPipeSpecification()
    {
        return pipeSpecification;
    }

    public void setPipeSpecification(final PipeSpecification pipeSpecification)
    {
        // No null check, so passing null clears the single-specification filter.
        this.pipeSpecification = pipeSpecification;
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria#getName()
     */
    public CriteriaItem getName()
    {
        return getCriteriaItem(NAME);
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria#setName(oracle.communications.platform.persistence.CriteriaItem)
     */
    public void setName(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }

        // After this the item answers to the name key, which is what getName looks up.
        criteriaItem.setName(NAME);
        setCriteriaItem(criteriaItem);
    }

    public InventoryState getAdminState()
    {
        return adminState;
    }

    public void setAdminState(final InventoryState adminState)
    {
        // Null is accepted and leaves the administrative state unfiltered.
        this.adminState = adminState;
    }

    public AssignmentState getAssignmentState()
    {
        return assignmentState;
    }

    public void setAssignmentState(final AssignmentState assignmentState)
    {
        // Null is accepted, as with the administrative state.
        this.assignmentState = assignmentState;
    }

    /**
     * @return Returns the pipeSpecifications.
     */
    public PipeSpecification[] getPipeSpecifications()
    {
        return pipeSpecifications;
    }

    /**
     * @param pipeSpecifications
     *            The pipeSpecifications to set.
     */
    public void setPipeSpecifications(final PipeSpecification[] pipeSpecifications)
    {
        // The caller's array reference is stored as is, so later changes to that array's elements
        // are seen through getPipeSpecifications.
        this.pipeSpecifications = pipeSpecifications;
    }

    /**
     * By default, gap pipes are included in the search results.
     * Use the setIncludeGapPipes method with a value of false to exclude them.
     *
     * @return whether gap pipes are included in the search
     */
    public boolean getIncludeGapPipes()
    {
        return includeGapPipes;
    }

    /**
     * By default, gap pipes are included in the search results.
     * Use the setIncludeGapPipes method with a value of false to exclude them.
     *
     * @param includeGapPipes
     *            set whether gap pipes should be included in the search results.
     */
    public void setIncludeGapPipes(final boolean includeGapPipes)
    {
        // Passing false removes gap pipes from the results; the flag starts as true.
        this.includeGapPipes = includeGapPipes;
    }

    /**
     * Plain filter fields declared mid-class; each is null until its setter is called.
     */
    private Medium medium;
    private TransmissionSignalType transmissionSignalType;

    private PipeDirection pipeDirection;
    private DirectionalityType directionalityType;

    /**
     * @return medium
     */
    public Medium getMedium()
    {
        return medium;
    }

    /**
     * @return transmissionSignalType
     */
    public TransmissionSignalType getTransmissionSignalType()
    {
        return transmissionSignalType;
    }

    /**
     * @param medium
     *            set the medium type
     */
    public void setMedium(final Medium medium)
    {
        this.medium = medium;
    }

    /**
     * @param transmissionSignalType
     *            set the transmission signal type
     */
    public void setTransmissionSignalType(final TransmissionSignalType transmissionSignalType)
    {
        this.transmissionSignalType = transmissionSignalType;
    }

    /**
     * @return directionalityType
     */
    public DirectionalityType getDirectionalityType()
    {
        return directionalityType;
    }

    /**
     * @return pipeDirection
     */
    public PipeDirection getPipeDirection()
    {
        return pipeDirection;
    }

    /**
     * @param directionalityType
     *            set the directionality type
     */
    public void setDirectionalityType(final DirectionalityType directionalityType)
    {
        this.directionalityType = directionalityType;
    }

    /**
     * @param pipeDirection
     *            set the pipe direction
     */
    public void setPipeDirection(final PipeDirection pipeDirection)
    {
        this.pipeDirection = pipeDirection;
    }

    /**
     * @return roleSpec
     */
    public CriteriaItem getRoleSpec()
    {
        return roleSpec;
    }

    /**
     * @param roleSpec
     *            set the role specification criteria
     */
    public void setRoleSpec(final CriteriaItem roleSpec)
    {
        // Unlike the keyed setters, null is accepted and the item is stored without being renamed.
        this.roleSpec = roleSpec;
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria#getExternalObjectId()
     */
    public CriteriaItem getExternalObjectId()
    {
        return getCriteriaItem(EXTOBJID);
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria#setExternalObjectId(oracle.communications.platform.persistence.CriteriaItem)
     */
    public void setExternalObjectId(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }

        // The item is renamed to the external object id key, so getExternalObjectId fetches it
        // back by that key.
        criteriaItem.setName(EXTOBJID);
        setCriteriaItem(criteriaItem);
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria#getExternalName()
     */
    public CriteriaItem getExternalName()
    {
        return getCriteriaItem(EXTNAME);
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria#setExternalName(oracle.communications.platform.persistence.CriteriaItem)
     */
    public void setExternalName(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }

        // The item is renamed to the external name key before storing, as in the other keyed
        // setters.
        criteriaItem.setName(EXTNAME);
        setCriteriaItem(criteriaItem);
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria
     *      #getExternalManagementDomain()
     */
    public CriteriaItem getExternalManagementDomain()
    {
        return getCriteriaItem(EXTMGMTDOMAIN);
    }

    /**
     * @see oracle.communications.inventory.api.common.InventorySearchCriteria
     *      #setExternalManagementDomain(oracle.communications.platform.persistence.
     *      CriteriaItem)
     */
    public void setExternalManagementDomain(final CriteriaItem criteriaItem)
    {
        if (criteriaItem == null)
        {
            throw new IllegalArgumentException();
        }

        // The item is renamed to the external management domain key before it is stored.
        criteriaItem.setName(EXTMGMTDOMAIN);
        setCriteriaItem(criteriaItem);
    }

    /**
     * @see oracle.communications.inventory.api.connectivity.PipeSearchCriteria#getExternalArrangement
     */
    public ExternalArrangementType getExternalArrangement()
    {
        return (this.arrangement);
    }

    /**
     * @see oracle.communications.inventory.api.connectivity.PipeSearchCriteria#setExternalArrangement
     */
    public void setExternalArrangement(final ExternalArrangementType arrangement)
    {
        // Null is accepted and restores the initial state of no arrangement filter.
        this.arrangement = arrangement;
    }

    /**
     * @param parentPipe
     * @see oracle.communications.inventory.api.connectivity.PipeSearchCriteria#setParentPipe(Pipe)
     */
    public void setParentPipe(final Pipe parentPipe)
    {
        // Assigns the field declared further down; no null check, so null clears the parent
        // filter.
        this.parentPipe = parentPipe;
    }

    /**
     * @see oracle.communications.inventory.api.connectivity.PipeSearchCriteria#getParentPipe()
     */
    public Pipe getParentPipe()
    {
        return this.parentPipe;
    }

    private Pipe parentPipe;

    /**
     * Starts false, so network connectivities are left out of the find query unless a caller
     * enables them.
     */
    private boolean includeNetworkConnectivities = false;

    /**
     * @param includeNetworkConnectivities
     *            - flag to include Network Connectivities (implemented as pipes) to perform find query
     */
    public void setIncludeNetworkConnectivities(final boolean includeNetworkConnectivities)
    {
        this.includeNetworkConnectivities = includeNetworkConnectivities;
    }

    /**
     * @return - flag which indicates whether to include Network Connectivities(implemented as pipes) to perform
     *         find query
     */
    public boolean getIncludeNetworkConnectivities()
    {
        return this.includeNetworkConnectivities;
    }

}
