package oracle.communications.inventory.api.configuration.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.configuration.BaseConfigurationManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationItem;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.xmlbeans.BusinessInteractionItemType;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Adds business interaction context checks, request policy checks and reattachment of detached
 * versions on top of the inherited configuration transitions.
 */
public abstract class BaseConfigurationManagerImpl
        extends ConfigurationTransitionManagerImpl implements BaseConfigurationManager, TaggableEntityHandler {
    @Override
	public <E extends InventoryConfigurationItem> void unallocateInventoryConfigurationItems(Collection<E> invConfigurationItems) throws ValidationException {
		BusinessInteraction currentBI = null;
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		try{
	    	// Captured before validation so the business interaction that was current on entry can
	    	// be put back afterward.
	    	currentBI = (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();

			validateUnallocateInventoryConfigurationItems(invConfigurationItems);
			// Any error recorded during validation stops the method before anything is
			// unallocated. The caller reads the feedback rather than catching an exception.
			if(FeedbackProviderImpl.hasErrors()){
				return; // skip the rest and return to the Business layer to handle
			}

			//proceed as everything must be good
			unallocateEntityConfigurationItems(invConfigurationItems);
		}finally{
			// Restores the entry context whether the method returns early, completes or throws.
			// Skipped when no business interaction was current.
			if(currentBI != null){
				biMgr.switchContext(currentBI, null); //re-apply the original BI context.
			}
			// Runs on every exit path, including the early return on validation errors.
			RequestPolicyHelper.checkPolicy();
		}
    }

    @Override
    public List<InventoryConfigurationVersion> validateInventoryConfiguration(
            Collection<InventoryConfigurationVersion> entityConfigurationsVersions) throws ValidationException {
        try {
            List<InventoryConfigurationVersion> returnedEntityConfigurationVersions = new ArrayList<>();
            // Keeps only versions that pass validation, in input order. An empty collection yields
            // an empty list.
            for (InventoryConfigurationVersion entityConfigurationVersion : entityConfigurationsVersions) {
                boolean configurationOK = validateEntityConfiguration(entityConfigurationVersion);
                if (configurationOK) {
                    returnedEntityConfigurationVersions.add(entityConfigurationVersion);
                }
            }
            return returnedEntityConfigurationVersions;
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public void autoAllocateInvConfiguration(InventoryConfigurationVersion inventoryConfigurationVersion) {
        // No automatic allocation by default.
    }
    
    /**
     * By default the given version is returned unchanged and the item type is ignored.
     */
    public InventoryConfigurationVersion automateConfiguration(InventoryConfigurationVersion inventoryConfigurationVersion, BusinessInteractionItemType biItemType) {        

        return inventoryConfigurationVersion;
    }
    
    @Override
    public boolean approveConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion)
                                                                            throws ValidationException 
    {
        
        // A detached version is reattached first, and the connected instance is the one validated
        // and passed to the superclass.
        if (isDetached(inventoryConfigurationVersion)){
            inventoryConfigurationVersion = (InventoryConfigurationVersion) connect(inventoryConfigurationVersion);  
        }
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        // Validate the BI context only when the business interaction
        // is neither approving nor completing.
        boolean isBusinessInteractionApproving = env.isBusinessInteractionApproving();
        if (!isBusinessInteractionApproving) {
          boolean isBusinessInteractionCompleting = env.isBusinessInteractionCompleting();
          if (!isBusinessInteractionCompleting) {
            this.validateBIContext(inventoryConfigurationVersion);
          }
        }
        // The approval transition runs in every case; only the context check is skipped.
        return super.approveConfigurationVersion(inventoryConfigurationVersion);
    }

    @Override
    public boolean issueConfigurationVersion(InventoryConfigurationVersion inventoryConfigurationVersion) 
                                                                            throws ValidationException 
    {
        
        // Reattached for the same reason as in approval.
        if (isDetached(inventoryConfigurationVersion)){
            inventoryConfigurationVersion = (InventoryConfigurationVersion) connect(inventoryConfigurationVersion);  
        }
        
        UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
        // Validate the BI context only when the business interaction
        // is neither issuing nor completing.
        boolean isBusinessInteractionIssuing = env.isBusinessInteractionIssuing();
        if (!isBusinessInteractionIssuing) {
          boolean isBusinessInteractionCompleting = env.isBusinessInteractionCompleting();
          if (!isBusinessInteractionCompleting) {
            this.validateBIContext(inventoryConfigurationVersion);
          }
        }
        // The issue transition runs in every case; only the context check is skipped.
        return super.issueConfigurationVersion(inventoryConfigurationVersion);
    }


}
