package oracle.communications.inventory.api.businessinteraction;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Extends Serializable, so every field an implementation keeps must itself be serializable,
 * including the entity references held for spec and parent.
 */
public interface BusinessInteractionSearchCriteria extends InventorySearchCriteria, Serializable {

    /**
     * Scalar filters are CriteriaItem values. The spec and parent relations below take entity
     * objects instead.
     */
    CriteriaItem getId();

    void setId(CriteriaItem id);

    CriteriaItem getName();

    void setName(CriteriaItem name);

    CriteriaItem getDescription();

    void setDescription(CriteriaItem description);

    CriteriaItem getSpec();

    void setSpec(CriteriaItem spec);

    CriteriaItem getEffDate();

    void setEffDate(CriteriaItem effDate);

    CriteriaItem getAdminState();

    void setAdminState(CriteriaItem adminState);

    /**
     * Retrieves the <tt>BusinessInteractionSpec</tt> relation for this criteria.
     * Use this to search for BusinessInteraction objects of a certain Specification.
     *
     * @return the related BusinessInteractionSpec object
     */
    BusinessInteractionSpec getBusinessInteractionSpecification();

    /**
     * Sets the <tt>BusinessInteractionSpec</tt> relation for this criteria.
     * Use this to search for BusinessInteraction objects of a certain spec.
     *
     * @param businessInteractionSpecification the BusinessInteractionSpecification
     */
    void setBusinessInteractionSpecification(BusinessInteractionSpec businessInteractionSpecification);

    /**
     * Retrieves the parent <tt>BusinessInteraction</tt> relation for this criteria.
     * Use this to search for BusinessInteraction objects of a certain parent.
     *
     * @return the related BusinessInteraction object
     */

    BusinessInteraction getParentBusinessInteraction();

    /**
     * Sets the parent <tt>BusinessInteraction</tt> relation for this criteria.
     * Use this to search for BusinessInteraction objects of a certain parent.
     *
     * @param parentBusinessInteraction the parent BusinessInteraction
     */
    void setParentBusinessInteraction(BusinessInteraction parentBusinessInteraction);

    /**
     * The setter parameter is named externalId, but it sets the value read by getExternalObjectId.
     */
    CriteriaItem getExternalObjectId();

    void setExternalObjectId(CriteriaItem externalId);

    CriteriaItem getExternalName();

    void setExternalName(CriteriaItem externalName);

    CriteriaItem getExternalManagementDomain();

    void setExternalManagementDomain(CriteriaItem externalManagementDomain);

    /**
     * Determine whether to select BusinessInteraction objects on the basis of whether they are active.
     *
     * @return true if the BusinessInteraction must be active, false otherwise
     */
    boolean isOnlyActiveBusinessInteractions();

    /**
     * Set whether to select BusinessInteraction objects on the basis of whether they are active.
     *
     * @param onlyActiveBusinessInteractions true if the BusinessInteraction only is active, false otherwise
     */
    void setOnlyActiveBusinessInteractions(boolean onlyActiveBusinessInteractions);

    /**
     * Workflow template filter; it is the same kind of name that
     * WorkflowManager.getActivityDTOFromTemplate accepts as a String.
     */
    CriteriaItem getWorkflowTemplate();

    void setWorkflowTemplate(CriteriaItem workflowTemplate);
    /**
     * Retrieves the created date for this criteria.
     *
     * @return the created date
     */
    public CriteriaItem getCreatedDate();

    /**
     * Sets the created date for this criteria.
     *
     * @param createdDate the created date
     */
    public void setCreatedDate(CriteriaItem createdDate);
    /**
     * Retrieves the last-modified date for this criteria.
     *
     * @return the last modified date
     */
    public CriteriaItem getLastModifiedDate();

    /**
     * Sets the lastModifiedDate for this criteria.
     *
     * @param lastModifiedDate the last modified date
     */
    public void setLastModifiedDate(CriteriaItem lastModifiedDate);

}
