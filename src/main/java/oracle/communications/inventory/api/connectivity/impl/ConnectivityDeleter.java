package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.common.ActionType;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.consumer.ConsumerUtils;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.TrailTerminationPointDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.eclipse.persistence.internal.jpa.EntityManagerFactoryDelegate;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.sessions.IdentityMapAccessor;
import org.eclipse.persistence.jpa.JpaHelper;

/**
 * Contains the business logic to delete connectivity
 */
@SuppressWarnings({"unchecked", "rawtypes"})
class ConnectivityDeleter<E extends Connectivity> extends BaseInvManager {

    // Logs under the ConnectivityManager category, so delete messages appear with that manager's
    // output.
    private final Log log = LogFactory.getLog(ConnectivityManager.class);
    
    /**
     *  The deleteConnectivity(...) deletes a connectivity (and all its dependents) if there is no error. It also
     *  invalidates the cached trail termination points in the IdentityMap.
	 * @param connectivity connectivity to delete
     * @throws ValidationException is thrown is report validation errors
     */
	public void deleteConnectivity(final E connectivity) throws ValidationException {
        // A null connectivity is a no-op, with no error recorded.
        if (connectivity == null)
            return;

        // Check if the Pipe exists
        E pipe = null;
        try{
        	pipe = connectivity;
             if (pipe.isDeleted() || pipe.isDetached()){
                      // A deleted or detached instance is re-read through connect; if that throws,
                      // the error is only logged and pipe keeps the passed-in instance.
                      pipe = connect(pipe);   // Check for existence in the Database, in case of cache inconsistency
             }
        } catch (Exception e){
        	// Trail with the name doesn't exist. Either there is an cache inconsistency or invalid trail name.
        	log.error ("connectivityDoesNotExist", connectivity.getConnectivityIdentifier());
        }    

      // Deletion runs only when no errors have been recorded in the feedback provider, which also
      // covers errors logged before this call.
      if(!FeedbackProviderImpl.hasErrors()) {
    	// Gap assignments are removed and flushed first, so the capacity, end point and pipe
    	// deletions below run after those rows are gone.
    	deleteDefaultGapItemAssignment(pipe);
       flushTransaction();
       deleteCapacityRelations(pipe);
       // Invalidation clears every cached TrailTerminationPointDAO in the session's identity map,
       // not only this pipe's, so later reads go back to the database.
       EntityManagerImpl jpaEm = (EntityManagerImpl) JpaHelper.getEntityManager(getPersistenceManager());
       IdentityMapAccessor accessor = (IdentityMapAccessor) ((EntityManagerFactoryDelegate)jpaEm.getEntityManagerFactory()).getDatabaseSession().getIdentityMapAccessor();
       accessor.invalidateClass(TrailTerminationPointDAO.class);
       deletePipeTerminationPoints(pipe);
       
       // When an in-progress design version exists, an ASSOC_TO_CONFIG item linking it to the
       // current business interaction is removed along with the pipe.
       PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(pipe);
       if (!Utils.checkNull(pcv)){
	       BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
	       final BusinessInteraction triggeringBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
	       // The lookup of the item depends on the triggering business interaction being the
	       // current context.
	       biMgr.switchContext(triggeringBI, null);
	       BusinessInteractionItem assocItem = biMgr.getBusinessInteractionItem(pcv, triggeringBI);
	       if (!Utils.checkNull(assocItem) && assocItem.getAction().equals(BusinessInteractionItemAction.ASSOC_TO_CONFIG))
	    	   deleteEntity(assocItem); 
       }
       final BusinessInteraction primary = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
       final BusinessInteraction secondary = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
       // The pipe itself is deleted last, after its dependents, and the flush makes the deletes
       // happen now.
       deleteEntity( pipe);
       flushTransaction();
      } else
    	 log.error("connectivity.deleteError", pipe.getConnectivityIdentifier());
	}
	
    /**
     * Validates if the connectivity can be deleted
     * 
     * @param connectivity connectivity to delete
     * @throws ValidationException if validation fails
     */
    private void validateDeleteConnectivity( E connectivity ) throws ValidationException 
    {
        // Each check records a validation error instead of returning a result; they run in this
        // order.
        isValidContext(connectivity);
       //ensure that it does not have any service assignments
        validateConnectivityAssignmentsToService(connectivity);
        
        //ensure that it does not have an active configuration references
        //(i.e. used within implemented services, trails, or configurations)
        validateActiveConfigurationReferences(connectivity);           
        
        //ensure that there is one configuration in the in-progress state
        validateConfigurations(connectivity);
        
        //ensure that there are no assigned resources to the trail
        //needed for logical connector that are not associated to a configuration
        validateResourceTerminations(connectivity);

        //ensure that there are no assigned connectivity to the connectivity
        validateConnectivityAssignments(connectivity);
        
        //ensure that there aren't associated network edges
        validateNetworkEdges(connectivity);
    }
    
    /**
     * Validates each connectivity in order to be deleted.
     * 
     * @param conns connectivities to be validated
     * @throws ValidationException is thrown when validation fails
     */
    protected void validateDeleteConnectivity(Collection<E> conns) throws ValidationException {
        // Each connectivity is checked on its own; errors are recorded per connectivity.
        for(E conn:conns)
        	validateDeleteConnectivity(conn);
    }
    
    // Any NetEdgePipeRel that points at the pipe blocks deletion; the finder is closed even when
    // the query fails.
    public void validateNetworkEdges(final Pipe connectivity) throws ValidationException {
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.addParameter("pPipe", connectivity);
            final Collection<NetEdgePipeRel> result = finder.findByJPQL("select o from NetEdgePipeRel o where o.pipe =:pPipe");
            if(!Utils.isEmpty(result))
                log.validationError("connectivity.associatedToNetworkEdge", connectivity.getDisplayInfo());
        } finally {
            if(finder != null)
                finder.close();
        }
    }
    
    /**
     * Checks if the pipe has only one configuration (in the inProgress State) so it is safe to delete the pipe
     * @param connectivity pipe entity
     */
    private void validateConfigurations(E connectivity) throws ValidationException {
        // Null or no configurations passes. Exactly one configuration in IN_PROGRESS passes; two
        // configurations, or one completed, records an error.
        if(connectivity == null) return;
        final List<PipeConfigurationVersion> configs = connectivity.getConfigurations();
        if(Utils.isEmpty(configs)) return;
        if(configs.size() == 1){
            final ConfigurationStatus state = configs.iterator().next().getConfigState();
            if(ConfigurationStatus.IN_PROGRESS.equals(state))
                return;
        }
        log.validationError("connectivity.deleteError.completedConfigs", connectivity.getConnectivityIdentifier());
    }
    
    /**
     * If the Connectivity has any resource reference within the design configuration, deletion fails
     * @param connectivity trail entity 
     */
    private void validateResourceTerminations(E connectivity) throws ValidationException {
        if (connectivity == null) 
            return;

        // The A end is checked first; if it has terminations one error is recorded and the Z end
        // is skipped, so at most one error results.
        final ConnectivityManager manager = PersistenceHelper.makeConnectivityManager(null);
        final PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity); 
        final Collection<ConsumableResource> aAssignments = manager.getResourceTerminations(connectivity, pcv, ConnectivityEndpoint.A_ENDPOINT);
        if (!Utils.isEmpty(aAssignments)) {
            log.validationError("connectivity.deleteError.interfaceAssignments", connectivity.getConnectivityIdentifier());        
            return;
        }   
        final Collection<ConsumableResource> zAssignments = manager.getResourceTerminations(connectivity, pcv, ConnectivityEndpoint.Z_ENDPOINT);
        if (!Utils.isEmpty(zAssignments)) {
            log.validationError("connectivity.deleteError.interfaceAssignments", connectivity.getConnectivityIdentifier());
        }   
    }
    
    /**
     * Fails to delete for any Connectivity Assignments exists and other than deleted Connectivity
     * @param connectivity trail entity
     * @throws ValidationException fails to delete
     */
    private void validateConnectivityAssignments(E connectivity) throws ValidationException {
    	// The trail check always runs, whichever branch follows.
    	isConnectivityEnablingTrails(connectivity);
    	final PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
    	// For service-configuration-controlled connectivity with a single configuration and an
    	// in-progress version, the path is deleted instead of being reported as an enablement.
    	if(ConnectivityUtils.isServiceConfigurationControlledServiceConnectivity(connectivity) && connectivity.getConfigurations().size() == 1 && pcv != null){
    		final ConnectivityManager manager = PersistenceHelper.makeConnectivityManager(null);
    		if(!Utils.isEmpty(pcv.getConfigItems())){
                // Only the first top item and its first child group are removed.
                final PipeConfigurationItem topItem = pcv.getConfigItems().get(0); 
	            final List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
	            if(!Utils.isEmpty(groupItems)){
	               manager.deleteConnectivityPath(connectivity, groupItems.get(0));
	            }
    		}
    	} else {
    		isConnectivityEnabledByOtherConnectvities(connectivity);
    	}
    }
    
    /**
     * No delete is allowed when connectivity is assigned to any services
     * @param connectivity Connectivity entity
     * @throws ValidationException 
     */
    private void validateConnectivityAssignmentsToService(E connectivity) throws ValidationException {
        if (connectivity != null && ConsumerUtils.hasActiveConsumers(connectivity)) {
            log.validationError("connectivity.cannotDeleteActiveConsumers", connectivity.getConnectivityIdentifier()); // can't be deleted if it is active
        }
    }
    
    /**
     * Checks if the connectivity is referenced by any configurations which are implemented or completed
     * @param connectivity configuration reference entity
     * @throws ValidationException is thrown if the configuration is actively referenced by other entities.
     */
    private void validateActiveConfigurationReferences(final E connectivity) throws ValidationException{
        if (connectivity != null) {
            // Wrapped in a one-element list to reuse the collection overload with the DELETE
            // action.
            final Collection<ConfigurationReferenceEnabled> list = new ArrayList<ConfigurationReferenceEnabled>(1);
            list.add(connectivity);
            validateActiveConfigurationReferences(ActionType.DELETE, list);
        }
    }
    
    /**
     * Is connectivity enabling trails
     * @param connectivity connectivity entity
     * @throws ValidationException is thrown when trails are enabled with the connectivity
     */
    private void isConnectivityEnablingTrails(final E connectivity) throws ValidationException{
        if(connectivity != null){
        final ConnectivityManager manager = PersistenceHelper.makeConnectivityManager(null);
        final Collection<Pipe> pipes = manager.getTrails(connectivity);
        if(!Utils.isEmpty(pipes))
          log.validationError("connectivity.deleteError.hasTrails", connectivity.getConnectivityIdentifier());
        }
    }
    
    /**
     * Is the connectivity enabled by other connectives which are not gaps.
     * @param connectivity
     * @throws ValidationException 
     */
    private void isConnectivityEnabledByOtherConnectvities(final E connectivity) throws ValidationException{
    	// Everything thrown here, including Errors, is caught and logged, so a failure while
    	// checking never reaches the caller.
    	try {
	    	if(connectivity != null && !Utils.isEmpty(connectivity.getConfigurations())){
	    		// Only the first configuration's transport items are examined.
	    		final Collection groupItems = PipeHelper.getAllTransportItems(connectivity.getConfigurations().iterator().next()); 
	            
	            if(!Utils.isEmpty(groupItems)){
	                final Iterator ite = groupItems.iterator();
	                while (ite.hasNext()) {
	                    final PipeConfigurationItem item = (PipeConfigurationItem) ite.next();
	                    final List<PipeConfigurationItem> childItems = item.getChildConfigItems();
	                    // One child assigned to a non-gap pipe logs an error and stops the scan;
	                    // more than one child logs an error and the scan goes on, so several
	                    // errors can be logged.
	                    if(childItems.size() == 1){
	                    	final PipeConfigurationItem childItem = childItems.iterator().next();
	                    	if(childItem.getToEntity() instanceof PipeAssignmentToPipe){
                               final PipeAssignmentToPipe toEntity = (PipeAssignmentToPipe)childItem.getToEntity();
                               if(!(toEntity.getPipe() instanceof ConnectivityGap)){
                            	   log.error("connectivity.deleteError.hasEnablement", connectivity.getConnectivityIdentifier());
	                    		   return;
                               }
	                    	}
	                    } else if(childItems.size() > 1) {
	                	   log.error("connectivity.deleteError.hasEnablement", connectivity.getConnectivityIdentifier());
	                    }
	                }
	            }
	    	}
    	} catch (Throwable t){
    	  log.error("", t);	
    	}
    }
    
    /**
     * Deletes all connectivity end points
     * @param connectivity trail to delete 
     */
    protected void deletePipeTerminationPoints(final E connectivity) {
        if (connectivity != null) {
            // Each end point is refreshed first so the delete acts on its current persistent
            // state.
            final List<PipeTerminationPoint> tps = ConnectivityUtils.getEndPoints(connectivity);
            for (final PipeTerminationPoint ptp: tps)
                deleteEntity(refresh(ptp));
        }
    }
 
    /**
     * Deletes all capacities provided and required by pipe.
     * 
     * @param connectivity pipe to delete
     * @throws ValidationException 
     */
    private void deleteCapacityRelations(E connectivity) throws ValidationException {
        if (connectivity != null) {
            // Provided capacity is removed before required capacity, both for this pipe only.
            final Collection pipes = new ArrayList(1);
            pipes.add(connectivity);
            final CapacityManager capManager = PersistenceHelper.makeCapacityManager();
            capManager.deleteCapacityProvided(pipes);
            capManager.deleteCapacityRequired(pipes);
        }
    }
    
    /**
     * deletes the default gap item assignment to the pipe.
     * 
     * @param connectivity
     * @throws ValidationException 
     */
    private void deleteDefaultGapItemAssignment(E connectivity) throws ValidationException {    	
        // Null connectivity, or no in-progress design version, leaves everything as is.
        if(connectivity == null) 
            return;
        final PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
        if(pcv == null)
            return;
    	final BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
    	Collection<Assignment> toDelete = new ArrayList<Assignment>();
        Collection<ConnectivityGap> gapsToBeDeleted = new ArrayList<ConnectivityGap>();
            // Gaps are gathered from the first configuration's transport items.
            final Collection groupItems = PipeHelper.getAllTransportItems(connectivity.getConfigurations().iterator().next()); 
            
            if(!Utils.isEmpty(groupItems)){
                final Iterator ite = groupItems.iterator();
                while (ite.hasNext()) {
                    final PipeConfigurationItem item = (PipeConfigurationItem) ite.next();
                    checkForGaps(toDelete, gapsToBeDeleted, item);
                }
            }
    	// A business interaction that is not a configuration version is saved as the secondary one
    	// so it can be restored at the end.
    	if(!(currentBI instanceof InventoryConfigurationVersion)){
    		UserEnvironmentFactory.setSecondaryBusinessInteraction(currentBI);
    	} 
        // Reconnecting and deleting happen inside the design version's context.
        ConnectivityUtils.switchContext(pcv);
        // The collected assignments are reconnected so the deletes act on instances of the
        // switched context.
        toDelete = connect(toDelete);
        ConnectivityManager cm = PersistenceHelper.makeConnectivityManager();
        for(ConnectivityGap gap: gapsToBeDeleted)
           cm.deleteConnectivityGap(connectivity, gap);
        deleteEntity(toDelete);
        // Context is set to the design version again before the flush.
        ConnectivityUtils.switchContext(pcv);
        flushTransaction();
        // Restores whatever business interaction is stored as the secondary one.
        ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction()); 
    }
    
    // Follows single-child chains down: at the first child whose target is a PipeAssignmentToPipe
    // it stops, recording the assignment and its gap only when the assigned pipe is a
    // ConnectivityGap. Items with zero or several children stop the search; for item, then child,
    // then grandchild assigned to a gap, the grandchild's assignment is recorded.
    private void checkForGaps(Collection<Assignment> toDelete, Collection<ConnectivityGap> gapsToBeDeleted, PipeConfigurationItem item) {
        final List<PipeConfigurationItem> childItems = item.getChildConfigItems();
        if(!Utils.isEmpty(childItems) && childItems.size() == 1 ){
        	 final PipeConfigurationItem childItem = childItems.iterator().next();
        	 if(childItem.getToEntity() instanceof PipeAssignmentToPipe){
                  final PipeAssignmentToPipe toEntity = (PipeAssignmentToPipe)childItem.getToEntity();
                  if(toEntity.getPipe() instanceof ConnectivityGap) {
                	 gapsToBeDeleted.add((ConnectivityGap)toEntity.getResource());
                     toDelete.add(toEntity);
                  }
        	 } else
        		 checkForGaps(toDelete, gapsToBeDeleted, childItem);
        }
	}
    
}
