/*
 * Holds the filters for a business interaction query. Each filter is a CriteriaItem that its
 * setter stamps with a fixed field name before passing it to the inherited setCriteriaItem, and
 * the matching getter asks getCriteriaItem for that same name. A business interaction
 * specification, a parent business interaction and an only-active flag are kept beside these as
 * plain fields with no name.
 */
package oracle.communications.inventory.api.businessinteraction.impl;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionSearchCriteria;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionSpec;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

public class BusinessInteractionSearchCriteriaImpl extends
		InventorySearchCriteriaImpl implements
		BusinessInteractionSearchCriteria {
	
	private final static long serialVersionUID = 1L;

	/**
	 * Each constant is both the name a setter writes onto its CriteriaItem and the key its getter
	 * reads back, so each getter and setter pair must keep using the same constant.
	 */
	private final static String NAME = "name";
	private final static String DESCRIPTION = "description";
	private final static String EFFDATE = "effDate";
	private final static String SPEC = "spec";
	private final static String ID = "id";
	private final static String ADMINSTATE = "adminState";

	/**
	 * Kept as direct references rather than named criteria items; both start null, and their
	 * setters accept null.
	 */
	private BusinessInteractionSpec biSpecification = null;
	private BusinessInteraction parentBusinessInteraction = null;
	private final static String EXTOBJID = "externalObjectId";
    private final static String EXTNAME = "externalName";
    private final static String EXTMGMTDOMAIN = "externalManagementDomain";
    
    /**
     * Starts false and changes only through setOnlyActiveBusinessInteractions.
     */
    private boolean OnlyActiveBusinessInteractions = false;
    private final static String WORKFLOWTEMPLATE = "workflowTemplate";
    private final static String CREATEDDATE = "createdDate";
    private final static String LASTMODIFIEDDATE = "lastModifiedDate";
	
	@Override
	public CriteriaItem getId() {
		return getCriteriaItem(ID);
	}

	/**
	 * The CriteriaItem setters, apart from setAdminState, share these steps: reject null with
	 * IllegalArgumentException, stamp the field name on the item, then pass it to the inherited
	 * setCriteriaItem.
	 */
	@Override
	public void setId(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		// The caller's own item is renamed, so one CriteriaItem object passed to two setters ends
		// up carrying the name given by the second call.
		criteriaItem.setName(ID);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getName() {
		return getCriteriaItem(NAME);
	}

	/**
	 * Filters on the interaction's name; the setName call inside only labels the criteria item and
	 * is unrelated to this setter.
	 */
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
	public CriteriaItem getSpec() {
		return getCriteriaItem(SPEC);
	}

	@Override
	public void setSpec(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(SPEC);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getEffDate() {
		return getCriteriaItem(EFFDATE);
	}

	@Override
	public void setEffDate(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(EFFDATE);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getAdminState() {
		return getCriteriaItem(ADMINSTATE);
	}

	/**
	 * No null check here: a null adminState fails with NullPointerException from the setName call
	 * instead of IllegalArgumentException.
	 */
	@Override
	public void setAdminState(CriteriaItem adminState) {
		adminState.setName(ADMINSTATE);
		setCriteriaItem(adminState);
	}

	@Override
	public BusinessInteractionSpec getBusinessInteractionSpecification() {
		return biSpecification;
	}

	/**
	 * Stored as given, with no check, so passing null clears it.
	 */
	@Override
	public void setBusinessInteractionSpecification(
			BusinessInteractionSpec specification) {
		biSpecification = specification;
	}

	@Override
	public BusinessInteraction getParentBusinessInteraction() {
		return parentBusinessInteraction;
	}

	@Override
	public void setParentBusinessInteraction(
			BusinessInteraction parentBusinessInteraction) {
		this.parentBusinessInteraction = parentBusinessInteraction;

	}

	@Override
	public CriteriaItem getExternalObjectId() {
		return getCriteriaItem(EXTOBJID);
	}

	@Override
	public void setExternalObjectId(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(EXTOBJID);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getExternalName() {
		return getCriteriaItem(EXTNAME);
	}

	@Override
	public void setExternalName(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(EXTNAME);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getExternalManagementDomain() {
		return getCriteriaItem(EXTMGMTDOMAIN);
	}

	@Override
	public void setExternalManagementDomain(CriteriaItem criteriaItem) {
		if (criteriaItem == null) {
			throw new IllegalArgumentException();
		}
		criteriaItem.setName(EXTMGMTDOMAIN);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public boolean isOnlyActiveBusinessInteractions() {
		
		return OnlyActiveBusinessInteractions;
	}
	
	/**
	 * A plain flag beside the named filters; setting it does not touch the inherited criteria
	 * store.
	 */
	@Override
	public void setOnlyActiveBusinessInteractions(boolean onlyActiveBI) {
		
		OnlyActiveBusinessInteractions = onlyActiveBI;
		
	}

    /**
     * The workflow template, created date and last modified date filters close the set, each
     * rejecting null and keyed by its own constant like the setters above.
     */
    @Override
    public CriteriaItem getWorkflowTemplate() {
        return getCriteriaItem(WORKFLOWTEMPLATE);
    }

    @Override
    public void setWorkflowTemplate(CriteriaItem criteriaItem) {

        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(WORKFLOWTEMPLATE);
        setCriteriaItem(criteriaItem);
        
    }

    @Override
    public CriteriaItem getCreatedDate() {
        return getCriteriaItem(CREATEDDATE);
    }

    @Override
    public void setCreatedDate(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(CREATEDDATE);
        setCriteriaItem(criteriaItem);
    }

    @Override
    public CriteriaItem getLastModifiedDate() {
        return getCriteriaItem(LASTMODIFIEDDATE);
    }

    @Override
    public void setLastModifiedDate(CriteriaItem criteriaItem) {
        if (criteriaItem == null) {
            throw new IllegalArgumentException();
        }

        criteriaItem.setName(LASTMODIFIEDDATE);
        setCriteriaItem(criteriaItem);
    }


}
