/*
 * Looks up the items that tie a device interface configuration version or a network configuration
 * version to other entities, and unwraps the referenced or assigned entities from them. Each
 * lookup passes through one of the two overloaded getConfigurationReferences methods. These query
 * business interaction items by version and referred class, reverse the result and keep only the
 * matching item type. The public getters then read each item's assignment resource or reference
 * target. The two validate methods check pending-install states only when no business interaction
 * is current, and the class holds no state beyond its logger.
 */
package oracle.communications.inventory.api.network.impl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionItemSearchCriteria;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.ConfigurationReferenceState;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationItem;
import oracle.communications.inventory.api.entity.DeviceInterfaceConfigurationVersion;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPacketVirtualNetwork;
import oracle.communications.inventory.api.entity.FlowIdentifierConfigurationReference;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.NetworkConfigurationItem;
import oracle.communications.inventory.api.entity.NetworkConfigurationVersion;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.PropertyLocationConfigurationReference;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConfigurationReference;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;

public class NetworkUtils {

	/**
	 * Written to only by getCompleteFlowIdentifiersList, when its lookup throws.
	 */
	private static final Log log = LogFactory.getLog(NetworkUtils.class);

	/**
	 * Queries the business interaction manager for items whose business interaction equals the
	 * given version and whose referred class equals entityClass. If either argument is null, no
	 * query runs and an empty list is returned, never null.
	 */
	protected static  List<DeviceInterfaceConfigurationItem> getConfigurationReferences(
			DeviceInterfaceConfigurationVersion dcv, Class entityClass) throws ValidationException {

        List<BusinessInteractionItem> items = null;
        if (dcv != null && entityClass != null){
            BusinessInteractionManager manager = PersistenceHelper.makeBusinessInteractionManager();
            BusinessInteractionItemSearchCriteria criteria = manager.makeBusinessInteractionItemSearchCriteria();

            CriteriaItem biCriteria = criteria.makeCriteriaItem();
            biCriteria.setValue(dcv);
            biCriteria.setOperator(CriteriaOperator.EQUALS);
            criteria.setBusinessInteraction(biCriteria);

            CriteriaItem referredClass = criteria.makeCriteriaItem();
            referredClass.setValue(entityClass);
            referredClass.setOperator(CriteriaOperator.EQUALS);
            criteria.setReferredClass(referredClass);
            items = manager.findBusinessInteractionItem(criteria);
        }
        if (items != null) {
            // Reverses the manager's list in place, so callers see the items in the opposite of
            // the order the query returned.
            Collections.reverse(items);
        }
        List<DeviceInterfaceConfigurationItem> dcvItems = new ArrayList<DeviceInterfaceConfigurationItem>();
        if (!Utils.isEmpty(items)) {
            for (BusinessInteractionItem item : items) {
                // Items of any other type are dropped without notice, so the result can be shorter
                // than the query result.
                if (item instanceof DeviceInterfaceConfigurationItem){
                	dcvItems.add((DeviceInterfaceConfigurationItem) item);
                }
            }
        }
		return dcvItems;
	}

	/**
	 * @param dcv
	 * @return List of DeviceInterfaceConfigurationItems
	 * @throws ValidationException
	 */


	public static  List<DeviceInterfaceConfigurationItem> findReferencedFlowIdentifierItems(
			DeviceInterfaceConfigurationVersion dcv) throws ValidationException {
		// Flow identifier references are selected by passing FlowIdentifierConfigurationReference
		// as the referred class.
		return getConfigurationReferences(dcv, FlowIdentifierConfigurationReference.class);
	}

	/**
	 * Same query and filtering as the device interface overload, but it matches a network
	 * configuration version and keeps only NetworkConfigurationItem results. Null arguments give
	 * an empty list.
	 */
	protected static  List<NetworkConfigurationItem> getConfigurationReferences(
			NetworkConfigurationVersion ncv, Class entityClass) throws ValidationException {
        List<BusinessInteractionItem> items = null;
        if (ncv != null && entityClass != null){
            BusinessInteractionManager manager = PersistenceHelper.makeBusinessInteractionManager();
            BusinessInteractionItemSearchCriteria criteria = manager.makeBusinessInteractionItemSearchCriteria();

            CriteriaItem biCriteria = criteria.makeCriteriaItem();
            biCriteria.setValue(ncv);
            biCriteria.setOperator(CriteriaOperator.EQUALS);
            criteria.setBusinessInteraction(biCriteria);

            CriteriaItem referredClass = criteria.makeCriteriaItem();
            referredClass.setValue(entityClass);
            referredClass.setOperator(CriteriaOperator.EQUALS);
            criteria.setReferredClass(referredClass);
            items = manager.findBusinessInteractionItem(criteria);
        }
        if (items != null) {
            Collections.reverse(items);
        }
        List<NetworkConfigurationItem> ncvItems = new ArrayList<NetworkConfigurationItem>();
        if (!Utils.isEmpty(items)) {
            for (BusinessInteractionItem item : items) {
                if (item instanceof NetworkConfigurationItem){
                	ncvItems.add((NetworkConfigurationItem) item);
                }
            }
        }
		return ncvItems;
	}

	/**
	 * @param ncv
	 * @return List of NetworkConfigurationItems
	 * @throws ValidationException
	 */

	public static  List<NetworkConfigurationItem> findAssignedFlowInterfaceItems(
			NetworkConfigurationVersion ncv) throws ValidationException {
		// Uses the device-interface-to-packet-virtual-network assignment class, so the returned
		// items carry assignments rather than references.
		return getConfigurationReferences(ncv, DeviceInterfaceAssignmentToPacketVirtualNetwork.class);
	}

	/**
	 * @param ncv
	 * @return List of Assigned FlowInterface
	 * @throws ValidationException
	 */

	public static List<FlowInterface> getAssignedFlowInterfaces(NetworkConfigurationVersion ncv)
			throws ValidationException {
		List<NetworkConfigurationItem> flowInterfaceItems = NetworkUtils
				.findAssignedFlowInterfaceItems(ncv);
		List<FlowInterface> assignedInterfaces = new ArrayList<FlowInterface>();
		for (NetworkConfigurationItem fin : flowInterfaceItems) {
			// Each assignment's resource is cast to FlowInterface. A resource of another type
			// would throw ClassCastException here.
			FlowInterface fi = (FlowInterface) fin.getAssignment()
					.getResource();
			// Items whose assignment has no resource are skipped, so the result can be shorter
			// than the item list.
			if (fi != null) {
				assignedInterfaces.add(fi);
			}
		}
		return assignedInterfaces;
	}

	/**
	 * @param ncv
	 * @return List of PropertyLocation
	 * @throws ValidationException
	 */

	public static  List<PropertyLocation> getReferencedPropertyLocations(NetworkConfigurationVersion ncv) throws ValidationException {
		List<NetworkConfigurationItem> serviceLocationItems = getConfigurationReferences(ncv, PropertyLocationConfigurationReference.class);
		List<PropertyLocation> locations = new ArrayList<PropertyLocation>();
		for(NetworkConfigurationItem nItem:serviceLocationItems){
            // Reads the reference target rather than an assignment resource, because these items
            // are configuration references.
            PropertyLocation currLocation = (PropertyLocation)nItem.getReference().getReferenced();
			// Only locations flagged as service locations are returned. A property location
			// referenced but not flagged is left out.
			if(currLocation.getIsServiceLocation()){
				locations.add(currLocation);
			}
		}	
		return locations;
	}
	
	/**
	 * @param ncv
	 * @return List of AssignedFlowIdentifiers
	 * @throws ValidationException
	 */

	public static List<FlowIdentifier> getAssignedFlowIdentfiers(NetworkConfigurationVersion ncv)
			throws ValidationException {
		// Follows the same pattern as getAssignedFlowInterfaces, but selects flow identifier
		// assignments and casts each resource to FlowIdentifier.
		List<NetworkConfigurationItem> flowIdentifiers = NetworkUtils
				.getConfigurationReferences(ncv, FlowIdentifierAssignmentToPacketVirtualNetwork.class);
		List<FlowIdentifier> assignedfids = new ArrayList<FlowIdentifier>();
		for (NetworkConfigurationItem fin : flowIdentifiers) {
			FlowIdentifier fi = (FlowIdentifier) fin.getAssignment()
					.getResource();
			if (fi != null) {
				assignedfids.add(fi);
			}
		}
		return assignedfids;
	}
	
	/**
	 * Returns false only when no business interaction is current, the entity is LifeCycleManaged,
	 * and either the edge or the entity is PENDING_INSTALL. For example, with no business
	 * interaction, an INSTALLED edge and a PENDING_INSTALL entity, the result is false. Inside a
	 * business interaction, or for an entity that is not LifeCycleManaged, the result is always
	 * true.
	 */
	public static boolean validateEdgeAssociation(NetworkEdge edge, RootEntity entity){
        boolean validAssociation = true;
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        if(bi == null){
            if(entity instanceof LifeCycleManaged){
                LifeCycleManaged lEntity = (LifeCycleManaged) entity;
                // Outside a business interaction, pending-install entities cannot be associated
                if(edge.getAdminState().equals(InventoryState.PENDING_INSTALL) || lEntity.getAdminState().equals(InventoryState.PENDING_INSTALL)){
                    validAssociation = false;
                    
                }
            }
        }
        return validAssociation;
    }
	
	/**
	 * Applies the same rule as validateEdgeAssociation, with the node's admin state in place of
	 * the edge's.
	 */
	public static boolean validateNodeAssociation(NetworkNode node, RootEntity entity){
        boolean validAssociation = true;
        BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
        if(bi == null){
            if(entity instanceof LifeCycleManaged){
                LifeCycleManaged lEntity = (LifeCycleManaged) entity;
                // Outside a business interaction, pending-install entities cannot be associated
                if(node.getAdminState().equals(InventoryState.PENDING_INSTALL) || lEntity.getAdminState().equals(InventoryState.PENDING_INSTALL)){
                    validAssociation = false;
                    
                }
            }
        }
        return validAssociation;
    }
	/**
	 * @param flowInterface
	 * @return List of FlowIdentifiers
	 */
	public static List<FlowIdentifier> getCompleteFlowIdentifiersList(FlowInterface flowInterface) {
		// Only the last configuration version in this list is examined. With three versions, index
		// 2 is used and the earlier two are ignored.
		List<DeviceInterfaceConfigurationVersion>  dcvList = flowInterface.getConfigurations();
		List<FlowIdentifier> flowIdentifierList = new ArrayList<FlowIdentifier>();
		// A null or empty configuration list gives an empty result rather than an exception.
		if ( null != dcvList && !dcvList.isEmpty() ) {
			int size = dcvList.size();
			DeviceInterfaceConfigurationVersion latestDcv = dcvList.get(size - 1);
			
			if ( null != latestDcv ) {
				try {
					// Throws only before anything has been added, so a failure here leaves
					// flowIdentifierList empty.
					List<DeviceInterfaceConfigurationItem> flowIdentifierItemlist = findReferencedFlowIdentifierItems(latestDcv);
					List<FlowIdentifier> fis = new ArrayList<FlowIdentifier>();

					if (!Utils.isEmpty(flowIdentifierItemlist)) {
						for (DeviceInterfaceConfigurationItem item : flowIdentifierItemlist) {
							// Each item's reference is cast to ConfigurationReference to read its
							// admin state.
							ConfigurationReferenceState referenceState = ((ConfigurationReference)item.getReference()).getAdminState();
							// Keeps both pending and completed references. References in any other
							// state are excluded from the list.
							if((ConfigurationReferenceState.PENDING_REFERENCE.equals(referenceState)) || (ConfigurationReferenceState.REFERENCED.equals(referenceState))){
								FlowIdentifier fi = (FlowIdentifier) ((ConfigurationReference) item.getReference()).getReferenced();
								if(null != fi){
									flowIdentifierList.add(fi);
								}
							}
						}	
					}

				} catch (ValidationException e) {
					// The exception is logged with only its message and is not rethrown, so
					// callers get an empty list and cannot tell a failed lookup from an empty one.
					log.error("", new Object[]{e.getMessage()});
				}

			}
		}
		// Never null. The list holds flow identifiers from the latest configuration version, in
		// the reversed query order.
		return flowIdentifierList;
		
	}

}
