package oracle.communications.inventory.api.network.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierConfigurationReference;
import oracle.communications.inventory.api.entity.FlowIdentifierSpecification;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryConfigurationSpec;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.TerminationType;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.annotation.ExtensionPoint;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

public class VirtualNetworkManagerImpl extends NetworkManagerImpl implements VirtualNetworkManager {

	private static Log log;
    private final boolean debugEnabled = log.isDebugEnabled();

    @Override
    public boolean isFlowIdentifierReferenced(final FlowInterface flowInterface, final FlowIdentifier flowIdentifier) {
        // True only when a child item of the identifier's parent item references this exact flow
        // identifier with a pending or referenced admin state. No design version, no matching
        // config spec or no parent item all give false.
        boolean alreadyReferenced = false;
        final FlowIdentifierSpecification flowIdentifierSpec = flowIdentifier.getSpecification();
        final DeviceInterfaceConfigurationVersion dcv = ConnectivityUtils.getLatestCompletedOrInprogressDesignVersion(flowInterface);
        if (dcv != null) {
            final InventoryConfigurationSpec childConfigSpec = getConfigSpecByResourceSpec(flowIdentifierSpec,
                    dcv.getConfigSpec());
            if (childConfigSpec != null) {
                final InventoryConfigurationSpec parentConfigSpec = getParentConfigSpec(childConfigSpec);
                DeviceInterfaceConfigurationItem parentItem = null;
                try {
                    // A ValidationException here means no parent item could be resolved, which is
                    // reported as not referenced.
                    parentItem = getIdentifierParentConfigItem(dcv, parentConfigSpec.getName());
                } catch (ValidationException e) {
                    //no-op just return false
                }
                if (parentItem != null) {
                    List<DeviceInterfaceConfigurationItem> childItems = parentItem.getChildConfigItems();
                    for (final DeviceInterfaceConfigurationItem item : childItems) {
                        Persistent ps = item.getToEntity();
                        if (ps != null && ps instanceof FlowIdentifierConfigurationReference) {
                            if (((FlowIdentifierConfigurationReference) ps).getReferencedFlowIdentifier().equals(flowIdentifier)) {
                                if (ConfigurationReferenceState.PENDING_REFERENCE.equals(((FlowIdentifierConfigurationReference) ps)
                                        .getAdminState())
                                        || ConfigurationReferenceState.REFERENCED.equals(((FlowIdentifierConfigurationReference) ps)
                                                .getAdminState())) {
                                    alreadyReferenced = true;
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }

        return alreadyReferenced;
    }

    /**
     * Returns the first interface whose spec has the given termination type, or null if none does.
     * Every element must be a FlowInterface, or the cast fails.
     */
    private DeviceInterface getFlowInterfaceOfType(final TerminationType type, final List<DeviceInterface> flowInterfaces) {
        for (final DeviceInterface fi : flowInterfaces) {
            if (((FlowInterface) fi).getSpecification().getTerminationType().equals(type)) {
                return fi;
            }
        }
        return null;
    }

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.network.VirtualNetworkManager#addFederatedConnectivity(java.util.List)
	 */
	@Override
	public List<Pipe> addFederatedConnectivity(List<Pipe> connectivities)
			throws ValidationException {
		List<Pipe> fedConnectivity = new ArrayList<Pipe>();
		List<Pipe> updatedConnectivity = new ArrayList<Pipe>(); 
		for (Pipe connectivity : connectivities) {
			// A pipe with no id but an external object id is treated as federated and still needs
			// federation data; every other pipe passes through unchanged.
			if (connectivity.getId() == null && connectivity.getExternalObjectId() != null)
				fedConnectivity.add(connectivity);
			else
				updatedConnectivity.add(connectivity);
		}
		if (fedConnectivity != null && fedConnectivity.size() > 0) {
			connectivities = new ArrayList<Pipe>();
	        FederationManager fm = PersistenceHelper.makeFederationManager();
	        // The result lists the pass-through pipes first, then the pipes returned by the
	        // federation manager, so input order is not kept.
	        updatedConnectivity.addAll(fm.createFederationData(fedConnectivity));
		}
		return updatedConnectivity;
	}
	
	@ExtensionPoint
	@Override
	public List createNetwork(Collection networks, Collection ntwkNodes, Collection ntwkEdges)
	    throws ValidationException
	{
	    if (debugEnabled)
	    {
	        log.debug("", new Object[]{"Executing createNetwork"});
	    }
	    List newNetworks = super.createNetwork(networks, ntwkNodes, ntwkEdges);
        // Null, not an empty list, signals that network creation reported errors.
        if (FeedbackProviderImpl.hasErrors())
        {
            return null;
        }
	    //Create inventory configuration
	    final BusinessInteraction currentBI =
	        (BusinessInteraction)UserEnvironmentFactory.getBusinessInteraction();
        final BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
	    try
	    {
	        if (currentBI != null)
	        {
	            // Flushing first makes the networks just created visible before their
	            // configuration versions are built under a different context.
	            flushTransaction();
	        }
            for (Network network : (List<Network>)newNetworks){
                Configurable configurableResource = network;
                InventoryConfigurationSpec configSpec = getNewNetworkConfigurationSpec(network);
                if(configSpec != null){
                    InventoryConfigurationVersion configuration = makeConfigurationVersion(configurableResource);
                    configuration.setEffDate(Utils.getCurrentDate());
                    createConfigurationVersion(configurableResource, configuration, configSpec);
                    String liveContext = null;
                    // A null context switches to live after each configuration version; the
                    // finally block restores the caller's business interaction afterwards.
                    biMgr.switchContext(liveContext, null);
                }else {
                    // A network with no configuration spec stops the loop: the error is logged and
                    // all new networks are returned, but those after it get no configuration
                    // version.
                    log.validationError("network.configurationRequired", new Object []{network.getName()});
                    return newNetworks;
                }
            }
	    }
	    finally
	    {
	        if (currentBI != null)
	        {
	            biMgr.switchContext(currentBI, null);
	        }
	    }
	    return newNetworks;
	}	
	
    @ExtensionPoint(workflowStateArgument = "configVersion")
    public boolean completeConfigurationVersion(InventoryConfigurationVersion configVersion)
        throws ValidationException
    {
        // Validation is skipped for a version pending cancel, so a cancel can complete even when
        // the network would fail validation; false is returned only when that validation fails.
        if (!ConfigurationStatus.PENDING_CANCEL.equals(configVersion.getConfigState()) &&
                !(VirtualNetworkValidator.validateVirtualNetwork((NetworkConfigurationVersion)configVersion)))
        {
            return false;
        }
        final List interfaces = NetworkUtils.getAssignedFlowInterfaces((NetworkConfigurationVersion)configVersion);
        completeFlowInterfaceConfigurations(interfaces);
        try
        {
            ConfigurationStatus curState = configVersion.getConfigState();
            //Pending cancel: run the cancel operations and complete the version
            if (curState == ConfigurationStatus.PENDING_CANCEL)
            {
                preCancelOperations(((NetworkConfigurationVersion) configVersion).getNetwork(),(NetworkConfigurationVersion) configVersion, ConfigAction.COMPLETE);
                super.completeConfigurationVersion(configVersion);
                flushTransaction();
            }
            
            // Each flush and connect re-reads the version, so the state checks below see the
            // result of the previous step rather than a stale copy.
            configVersion = (InventoryConfigurationVersion) configVersion.connect();
            curState = configVersion.getConfigState();
            // The version is stepped forward one state at a time: IN_PROGRESS is approved to
            // DESIGNED, DESIGNED is issued to ISSUED, and only ISSUED is completed. A version
            // already past a step simply skips it.
            if (ConfigurationStatus.IN_PROGRESS.equals(curState))
            {
                transition(configVersion, ConfigAction.APPROVE);
                flushTransaction();
                configVersion = (InventoryConfigurationVersion) configVersion.connect();
            }
            curState = configVersion.getConfigState();
            if (ConfigurationStatus.DESIGNED.equals(curState))
            {
                transition(configVersion, ConfigAction.ISSUE);
                flushTransaction();
                configVersion = (InventoryConfigurationVersion) configVersion.connect();
            }
            curState = configVersion.getConfigState();
            if (ConfigurationStatus.ISSUED.equals(curState))
            {
                super.completeConfigurationVersion(configVersion);
            }
        }
        catch (Exception ex)
        {
            // Any failure, including from a transition, reaches the caller as a
            // ValidationException.
            throw new ValidationException(ex);
        }
        return true;
    }
}
