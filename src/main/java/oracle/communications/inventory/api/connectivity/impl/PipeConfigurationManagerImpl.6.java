package oracle.communications.inventory.api.connectivity.impl;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.ConfigurationItemAction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TrailPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelTrailPathRel;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Pipe configuration manager that rebuilds a trail's paths and trail pipe relationships when a
 * configuration completes, and assigns or unassigns resources on pipe termination points within a
 * configuration version.
 */
public class PipeConfigurationManagerImpl extends BaseConfigurationManagerImpl implements PipeConfigurationManager {

    private static final Log log;

    /*
     * Validates the minimum number of paths, then rebuilds the trail paths and
     * trail pipe relationships of the trail from the transport items.
     */
    @SuppressWarnings("unchecked")
    private void afterCompleteConfiguration(PipeConfigurationVersion configuration) throws ValidationException {

        // flush current object for pipeConfigurationVersion
        flushTransaction();
        // Reconnect objects
        List<PipeConfigurationItem> its = configuration.getConfigItems();
        // The transaction was just flushed, so the items and the configuration are connected again
        // and the connected instances are used from here on.
        its = (List<PipeConfigurationItem>) connect(its);
        configuration = (PipeConfigurationVersion) connect(configuration);

        ConnectivityUtils.switchContext(null);

        if (PipeHelper.isPCVEnabled(configuration)) {
            final PipeManager pipeManager = PersistenceHelper.makePipeManager();
            Pipe trail = configuration.getPipe();
            boolean isConnectivity = trail instanceof Connectivity;
            validateMinPaths(configuration);

            List<PipeConfigurationItem> transportItems = PipeHelper.getAllTransportItems(configuration);
            if (!Utils.isEmpty(transportItems)) {

            	// Iterate through transportItems to create Paths for each transport
                List<TrailPipeRel> existingTrailPipeRels = trail.getPipes();
                List<TrailPath> trailPaths = trail.getTrailPaths();

                // Index existing trailPipeRels by facility id or by the id string of their child pipes
                Map<String, TrailPipeRel> trailPipeRelMap = new HashMap<String, TrailPipeRel>();
                // Relationships without child pipes are keyed by their facility id and the rest by
                // the id string of their child pipes. A relationship whose id string is blank is
                // left out, so it is never reused, and if two relationships share a key the later
                // one wins.
                for (TrailPipeRel trailPipeRel : existingTrailPipeRels) {
                    Pipe facility = trailPipeRel.getPipe();
                    if (facility != null && Utils.isEmpty(trailPipeRel.getChildPipes())) {
                    	// trailPipeRel is representing a physical pipe or PJ, no child pipes
                        trailPipeRelMap.put(facility.getId(), trailPipeRel);
                    } else {
                        List<TrailPipeRelPipeRel> childPipeRels = trailPipeRel.getChildPipes();
	                    String id = ConnectivityUtils.generateIdString(childPipeRels);
	                    if (!Utils.isBlank(id)) {
	                        trailPipeRelMap.put(id, trailPipeRel);
	                    }
                    }
                }

                // Existing trail paths are reused by position. For example, with 3 existing paths
                // and 2 transport items that have assigned children, paths 0 and 1 are rebuilt and
                // path 2 is deleted below.
                int pathIndex = 0;
                int noOfExistingTrailPaths = 0;
                if (!Utils.isEmpty(trailPaths)) {
                	noOfExistingTrailPaths = trailPaths.size();
                }

                for (PipeConfigurationItem transportItem : transportItems) {

                    // Only items that are not pending unassign or unassigned take part in the
                    // path, and a transport item left with none does not use up a path index.
                    List<PipeConfigurationItem> assignedItems = ConnectivityUtils.filterPendingUnassignAndUnassigned(transportItem.getChildConfigItems());

                    if (!Utils.isEmpty(assignedItems)) {
                	// Order the trailPipeRels within this TrailPath as per the item sequence within the transportItem
                    List<TrailPipeRel> orderedTrailPipeRels = new ArrayList<TrailPipeRel>();
                    TrailPath trailPath = null;

				// Reuse existing TrailPaths or create one as needed
                    if (pathIndex <= noOfExistingTrailPaths - 1) {
					trailPath = trailPaths.get(pathIndex);
				} else {
					// If none of the existing TrailPaths can be reused then create a new TP
                        trailPath = pipeManager.makeTrailPath();
                        trailPath = (TrailPath) createEntity(trailPath);
                        // tie the path back to the trail
                        trailPath.setTrail(trail);
                    }
                    // The index only advances for transport items that produced a path, which
                    // keeps the reused paths contiguous from 0.
                    pathIndex++;

                        // Iterate through assigned items to create trailPipeRels
			for (PipeConfigurationItem facilityItem : assignedItems) {
                            Persistent toEntity = facilityItem.getToEntity();
                            // Case strategy for final pipe/PJ facility relationship
                            if (toEntity instanceof PipeAssignmentToPipe) {
                                Pipe facility = ((PipeAssignmentToPipe) toEntity).getPipe();
						// On a Connectivity trail only physical jumpers are keyed by facility id.
						// Other facilities get a relationship with no pipe, keyed by the item's id
						// string, with the facility as its one child pipe.
						if (isConnectivity) {
				                    if (facility instanceof PhysicalJumper) {
							TrailPipeRel trailPipeRel = createTrailPipeRel(trail, facility, trailPipeRelMap, pipeManager);
							orderedTrailPipeRels.add(trailPipeRel);
				                    } else {
							TrailPipeRel trailPipeRel = createTrailPipeRelAndChannelRelsForGapOrCC(trail, facility, facilityItem, trailPipeRelMap, pipeManager);
							orderedTrailPipeRels.add(trailPipeRel);
						}
					} else {
							TrailPipeRel trailPipeRel = createTrailPipeRel(trail, facility, trailPipeRelMap, pipeManager);
							orderedTrailPipeRels.add(trailPipeRel);
						}
			    // Case strategy for GAP/IC facility relationship
                            } else if (toEntity == null) {
                                // Get GAP/IC from config item and the channels
					TrailPipeRel trailPipeRel = createTrailPipeRelAndChannelRelsForGapOrCC(trail, facilityItem, trailPipeRelMap, pipeManager);
	                            orderedTrailPipeRels.add(trailPipeRel);
                            // Case strategy for parent pipe facility relationship
                            } else if (toEntity instanceof Pipe) {
                                Pipe facility = (Pipe) toEntity;
					TrailPipeRel trailPipeRel = createTrailPipeRelAndChannelRels(trail, facility, facilityItem, trailPipeRelMap, pipeManager);
	                            orderedTrailPipeRels.add(trailPipeRel);
                            }
                        }

				// Clear any existing path2TrailPipeRel mappings
                        List<TrailPipeRelTrailPathRel> pipeSegments = trailPath.getPipeSegments();
				if (!Utils.isEmpty(pipeSegments)) {
					for (TrailPipeRelTrailPathRel pipeSegment : pipeSegments) {
						if (!Utils.isEmpty(pipeSegment.getTrailPipeRel().getTrailPaths())) {
							pipeSegment.getTrailPipeRel().getTrailPaths().remove(pipeSegment);
                            }
                        }
                    }
				pipeSegments.clear();

                        // model trailPath2TrailPipeRel mapping
				if (!Utils.isEmpty(orderedTrailPipeRels)) {
					// One segment is made per entry, in item order. When two items resolve to the
					// same relationship key, that relationship is linked twice to this path.
					for (TrailPipeRel trailPipeRel : orderedTrailPipeRels) {
						TrailPipeRelTrailPathRel pathToTrailPipeRel = pipeManager.makeTrailPipeRelTrailPathRel();
						pathToTrailPipeRel = (TrailPipeRelTrailPathRel) createEntity(pathToTrailPipeRel);
						pathToTrailPipeRel.setTrailPipeRel(trailPipeRel);
						pathToTrailPipeRel.setTrailPath(trailPath);
                            }
                        }
                        // Each path is flushed before the next transport item is processed.
                        flushTransaction();
                    }
                }

				// If number of newly generated TrailPaths are fewer than the
				// number of existing TrailPaths then delete all the remaining additional TrailPaths 
				if (pathIndex < noOfExistingTrailPaths) {
				List<TrailPath> toDeleteTrailPaths = new ArrayList<TrailPath>();
				for (; pathIndex < noOfExistingTrailPaths; pathIndex++) {
					TrailPath trailPath = trailPaths.get(pathIndex);
					toDeleteTrailPaths.add(trailPath);
                    }
                    if (!Utils.isEmpty(toDeleteTrailPaths)) {
					deleteEntity(toDeleteTrailPaths);
					flushTransaction();
                }
                }
                // This runs only when there were transport items, after every path has been
                // relinked, so relationships left without any path are dropped.
                cleanupTrailPipeRels(trail);
            }
        }
    }

    /**
     * Create a trailpiperel record for the facility. If one already exists, then reuse that
     * 
     * @param trail
     * @param facility
     * @param trailPipeRelMap
     * @param pipeManager
     * @return
     */
    private TrailPipeRel createTrailPipeRel(Pipe trail, Pipe facility, Map<String, TrailPipeRel> trailPipeRelMap,
		    final PipeManager pipeManager) {
        // The new relationship is put in the map, so a facility that appears again later in the
        // same rebuild reuses it rather than creating a second one.
        TrailPipeRel trailPipeRel = (TrailPipeRel) trailPipeRelMap.get(facility.getId());
        if (trailPipeRel == null) {
            trailPipeRel = pipeManager.makeTrailPipeRel();
            trailPipeRel = (TrailPipeRel) createEntity(trailPipeRel);
            trailPipeRel.setPipe(facility);
            trailPipeRel.setTrail(trail);
            trailPipeRelMap.put(facility.getId(), trailPipeRel);
        }
        return trailPipeRel;
    }

    /**
     * Create a trailpiperel record for the facility and channels. If one already exists, then reuse that
     * 
     * @param trail
     * @param facility
     * @param facilityItem
     * @param trailPipeRelMap
     * @param pipeManager
     * @return
     * @throws ValidationException
     */
    private TrailPipeRel createTrailPipeRelAndChannelRels(Pipe trail, Pipe facility,
		    PipeConfigurationItem facilityItem, Map<String, TrailPipeRel> trailPipeRelMap, final PipeManager pipeManager)
		    throws ValidationException {
        // Reuse existing trailpiperel based on facility and all its ordered channels
        String id = ConnectivityUtils.generateIdStringForItems(facilityItem.getChildConfigItems());
        // The key is built from the item's child items. A stored relationship is only reused when
        // this string equals the one built from its child pipes while the map was indexed.
        TrailPipeRel trailPipeRel = (TrailPipeRel) trailPipeRelMap.get(id);
        if (trailPipeRel == null) {
            trailPipeRel = pipeManager.makeTrailPipeRel();
            trailPipeRel = (TrailPipeRel) createEntity(trailPipeRel);
            trailPipeRel.setPipe(facility);
            trailPipeRel.setTrail(trail);
            trailPipeRelMap.put(id, trailPipeRel);
            // Add final channels to the trail pipe rel
		List<Pipe> childPipeList = getAssignedPipes(facilityItem);
            // Channel links are created only together with a new relationship, and a reused
            // relationship keeps the channels it already has.
            for (Pipe channel : childPipeList) {
                TrailPipeRelPipeRel channelRel = pipeManager.makeTrailPipeRelPipeRel();
                channelRel = (TrailPipeRelPipeRel) createEntity(channelRel);
                channelRel.setTrailPipeRel(trailPipeRel);
                channelRel.setChildPipe(channel);
            }
        }
		return trailPipeRel;
        }

    /**
     * Create a trailpiperel record for the gap or connector. If one already exists, then reuse
     * that
     * 
     * @param trail
     * @param facility
     * @param facilityItem
     * @param trailPipeRelMap
     * @param pipeManager
     * @return
     */
    private TrailPipeRel createTrailPipeRelAndChannelRelsForGapOrCC(Pipe trail, Pipe facility,
		    PipeConfigurationItem facilityItem, Map<String, TrailPipeRel> trailPipeRelMap, final PipeManager pipeManager) {
        // Reuse or create new trailpiperel for the gap or connector
        String id = ConnectivityUtils.generateIdString(facilityItem);
        // The key comes from the item itself rather than from its children.
        TrailPipeRel trailPipeRel = (TrailPipeRel) trailPipeRelMap.get(id);
        if (trailPipeRel == null) {
            trailPipeRel = pipeManager.makeTrailPipeRel();
            trailPipeRel = (TrailPipeRel) createEntity(trailPipeRel);
		trailPipeRel.setPipe(null); // Gap/IC are not Pipes, so can't set this
						// attribute
            trailPipeRel.setTrail(trail);
            trailPipeRelMap.put(id, trailPipeRel);
            // Create a trailPipeRelPipeRel for direct assignment between master trail and the facility
            TrailPipeRelPipeRel gapOrICRel = pipeManager.makeTrailPipeRelPipeRel();
            gapOrICRel = (TrailPipeRelPipeRel) createEntity(gapOrICRel);
            gapOrICRel.setTrailPipeRel(trailPipeRel);
		gapOrICRel.setChildPipe(facility); // Connector may be representing a
							// Gap
        }
        return trailPipeRel;
    }

    /**
     * Create a trailpiperel record for the gap or connector and all its channels. If one already exists, then reuse
     * that
     * 
     * @param trail
     * @param facilityItem
     * @param trailPipeRelMap
     * @param pipeManager
     * @return
     * @throws ValidationException
     */
    private TrailPipeRel createTrailPipeRelAndChannelRelsForGapOrCC(Pipe trail, PipeConfigurationItem facilityItem,
		    Map<String, TrailPipeRel> trailPipeRelMap, final PipeManager pipeManager) throws ValidationException {
        // reuse or create new trailpiperel based on gap and it's resources, which are its channel
        String id = ConnectivityUtils.generateIdStringForItems(facilityItem.getChildConfigItems());
        // The pipe stays null and the gap or connector resources become child pipes, keyed by the
        // id string of the item's children.
        TrailPipeRel trailPipeRel = (TrailPipeRel) trailPipeRelMap.get(id);
        if (trailPipeRel == null) {
            trailPipeRel = pipeManager.makeTrailPipeRel();
            trailPipeRel = (TrailPipeRel) createEntity(trailPipeRel);
            trailPipeRel.setPipe(null);
            trailPipeRel.setTrail(trail);
            trailPipeRelMap.put(id, trailPipeRel);

            // Add final channels to the trail pipe rel
		List<Pipe> childPipeList = getAssignedPipes(facilityItem);
            for (Pipe gapOrIC : childPipeList) {
                TrailPipeRelPipeRel gapOrICRel = pipeManager.makeTrailPipeRelPipeRel();
                gapOrICRel = (TrailPipeRelPipeRel)createEntity(gapOrICRel);
                gapOrICRel.setTrailPipeRel(trailPipeRel);
                gapOrICRel.setChildPipe(gapOrIC);
            }
        }
		return trailPipeRel;
        }

    /**
     * Remove trailpiperels for the trail which are not longer used by any TrailPaths
     * 
     * @param rider
     *            trail
     * @throws ValidationException
     */
    private void cleanupTrailPipeRels(Pipe rider) throws ValidationException {
        // This depends on the caller having already removed stale segments from each
        // relationship's path list, and every relationship with an empty list is deleted.
        List<TrailPipeRel> trailPipeRels = rider.getPipes();
        List<TrailPipeRel> toDeleteTPRels = new ArrayList<TrailPipeRel>();
        if (!Utils.isEmpty(trailPipeRels)) {
            for (TrailPipeRel trailPipeRel : trailPipeRels) {
                if (Utils.isEmpty(trailPipeRel.getTrailPaths())) {
                    toDeleteTPRels.add(trailPipeRel);
                }
            }
        }
        if (!Utils.isEmpty(toDeleteTPRels)) {
            deleteEntity(toDeleteTPRels);
            flushTransaction();
        }
    }

    /**
     * Validate number of min paths
     * 
     * @param pcv
     * @throws ValidationException
     */
    private void validateMinPaths(PipeConfigurationVersion pcv) throws ValidationException {
        // The flush makes pending item changes visible to the transport item lookup.
        flushTransaction();
        List<PipeConfigurationItem> allTransportGroups = PipeHelper.getAllNonEmptyTransportItems(pcv);
        // Fewer non-empty transport groups than the trail's minimum path count is reported as
        // pipeConfig.minPaths, with the pipe oid as argument.
        if (allTransportGroups.size() < pcv.getPipe().getMinTrailPaths()) {
            log.validationException("pipeConfig.minPaths", new IllegalArgumentException(), new Object[] {pcv.getPipe().getOid()});
        } else {
            // Any returned group that has no child items is deleted before the flush.
            for (PipeConfigurationItem transportItem : allTransportGroups) {
                if (Utils.isEmpty((transportItem.getChildConfigItems()))) {
                    List<PipeConfigurationItem> list = new ArrayList<PipeConfigurationItem>();
                    list.add(transportItem);
                    deleteEntity(list);
                }
            }
            flushTransaction();
        }
    }

    @Override
    public PipeTerminationPoint assignResourceToTerminationPoint(PipeConfigurationVersion pcv,
		    PipeTerminationPoint ptp, List<ConsumableResource> resources,
		    boolean isOriginatingTP, String reservedFor, String reservedForType) throws ValidationException {
        try {
            pcv = (PipeConfigurationVersion) connect(pcv);
            //Making sure business interaction is secondary one during assignment.
            switchBI(pcv);
            // throw validation exception if status of configuration is cancelled or complete
            validateConfigStatus(pcv);
            // The first config item is taken as the top item, so the version must already have at
            // least one.
            PipeConfigurationItem topItem = (PipeConfigurationItem) pcv.getConfigItems().get(0);
            AssignmentManager assignmentManager =  PersistenceHelper.makeAssignmentManager();
            PipeConfigurationItem configItem = null;
            // The following piece of code determines if the TP belongs to an Originating TP group or a Terminating one.
            // Then creates a new PCI in that appropriate group to represent this assignment
            List<PipeConfigurationItem> groupItems = topItem.getChildConfigItems();
            if (Utils.isEmpty(groupItems)) {
                log.validationException("pipeConfig.transportMissing", new IllegalArgumentException(), new Object[0]);
            }
            PipeConfigurationItem terminationGroupItem = null;

            // Group names are matched exactly. If no group has the expected name,
            // terminationGroupItem stays null and is passed on as null.
            for (PipeConfigurationItem item : groupItems) {
	        if (isOriginatingTP) {
                    if (item.getName().equals("Termination(Originating)")) {
                        terminationGroupItem = item;
                        break;
                    }
                } else {
                    if (item.getName().equals("Termination(Terminating)")) {
                        terminationGroupItem = item;
                        break;
                    }
                }
            }

            // Resource specs are checked against the termination group only for trails that are
            // not Connectivity.
            if (!(pcv.getConfigurable() instanceof Connectivity)) {
	        // A trail pipe's termination point can only be assigned to logical services 
	        // Resource is valid only if the child or sibling of the item defines it as a valid type
	        validateResourceSpecs(terminationGroupItem, resources);
            }
            // Call the entity assignment method and get the assignment objects which are created 
            List<Assignment> assignmentList = new ArrayList<Assignment>();
            assignmentList = assignmentManager.assignResourceToTerminationPoint(pcv, ptp, resources, reservedFor, reservedForType);
            // For each assignment created, create a pipeConfigurationItem 
            if (!Utils.isEmpty(assignmentList)) {
                // The configuration is connected again after the assignment manager call, before
                // items are created on it.
                pcv = (PipeConfigurationVersion) connect(pcv);
                for (Assignment assignment : assignmentList) {
                  //Making sure business interaction is secondary one during assignment for each configuration item.
                    switchBI(pcv);
                    // Each assignment created gets its own config item under the termination
                    // group, pointing at that assignment.
                    configItem = createPipeConfigItem(true, false, pcv, terminationGroupItem, false, isOriginatingTP);
					configItem.setToEntity(assignment);
                }
            }
            return ptp;
        } catch (Throwable t) {
            log.error("", t, new Object[0]);
        } finally {
            // The flush has its own try, so a failure in it cannot skip restoring the secondary
            // business interaction.
            try {
                flushTransaction();
            } catch (Throwable t) {
                log.error("", t, new Object[0]);
            }
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
        }
        return ptp;
    }

    @Override
    public PipeTerminationPoint unassignResourceToTerminationPoint(PipeConfigurationVersion pcv,
    		PipeTerminationPoint ptp, List<ConsumableResource> resources) throws ValidationException {

        try {
        pcv = (PipeConfigurationVersion) connect(pcv);
        validateConfigStatus(pcv);
	    //Making sure business interaction is secondary one during unassignment.
        switchBI(pcv);

        //get the assignment for each resource and assignable
        AssignmentManager assignmentManager = PersistenceHelper.makeAssignmentManager();
        
		// Null or empty resources unassign nothing. Only assignments in ASSIGNED or PENDING_ASSIGN
		// state are fetched.
		if (!Utils.isEmpty(resources)) {
        	List<Assignment> assignments = assignmentManager.getAssignments(ptp, resources, new AssignmentState[] {
				AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN });
        	ptp = unassignAssignments(pcv, ptp, assignments);
        } 
        return ptp;
        } finally {
        // Unlike the assign path, exceptions here reach the caller. The flush, context restore and
        // policy check still run first, in that order.
        flushTransaction();
	        //switching the bi back to secondary interaction
	        BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
	        biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
            
	        RequestPolicyHelper.checkPolicy();
        }
    }
       
    /**
     * Unassign assignments and set the status of the pipeConfigurationItem to UNASSIGN
     * 
     * @param pcv
     * @param ptp
     * @param assignments
     * @return ptp
     */
	private PipeTerminationPoint unassignAssignments(PipeConfigurationVersion pcv, PipeTerminationPoint ptp,
                Collection<Assignment> assignments) throws ValidationException {
        try {
            pcv = (PipeConfigurationVersion) connect(pcv);
            ptp = (PipeTerminationPoint) connect(ptp);
		for (Assignment assignment : assignments) {
			// Null assignments and assignments that no longer exist are skipped.
			if (assignment == null || !validateEntityExists(assignment)) {
                        continue;
			}
			List<PipeConfigurationItem> configurationItems = getPipeConfigurationItems(pcv, assignment);
			validateConfigStatus(pcv);
			switchBI(pcv);

			// A pending assignment is removed outright along with its items. An ASSIGNED one is
			// transitioned instead, and its items are kept but marked UNASSIGN with CHANGE.
			if (assignment.getAdminState() == AssignmentState.PENDING_ASSIGN) {
				assignment = (Assignment) connect(assignment);
				changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
				// a pending assignment is deleted together with its configuration items
				assignment.setConsumer(null);
				// Consumer and resource are cleared before the delete, so the assignment is no
				// longer attached to either when it is removed.
				assignment.setResource(null);
				deleteEntity(assignment);
				deleteEntity(configurationItems);
				flushTransaction();
			} else if (assignment.getAdminState() == AssignmentState.ASSIGNED) {
				changeCurrentAssignmentOnConsumableResource(assignment, AssignmentAction.DESIGN);
                PersistenceHelper.makeTransitionManager().transition(assignment,
                        AssignmentAction.DESIGN);
				for (PipeConfigurationItem configItem : configurationItems) {
					configItem.setConfigAction(ConfigurationItemAction.UNASSIGN);
					configItem.setAction(BusinessInteractionItemAction.CHANGE);
                    }
                }
            }

        } catch (Exception e) {
            log.error("", e, new Object[0]);
        } finally {
            flushTransaction();
            BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
            biMgr.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction(), null);
        }

        return ptp;
    }

    /**
     * Get's the pipeConfigurationItems that refer to a particular assignment
     * 
     * @param pcv
     * @param assignment
     * @return configItems
     * 
     */
    @SuppressWarnings("unchecked")
    public List<PipeConfigurationItem> getPipeConfigurationItems(PipeConfigurationVersion pcv, Assignment assignment) throws ValidationException{
        List<PipeConfigurationItem> configItems = new ArrayList<PipeConfigurationItem>();
        Finder f = PersistenceHelper.makeFinder();
        try {
	    // Items are matched by the runtime class simple name and the entity id of their target.
	    // With a null pcv the search covers every configuration.
	    String filter = "o.toEntityClass  IS NOT NULL AND o.toEntityRef  IS NOT NULL ";
            filter += " AND o.toEntityClass  = :param_class";
            filter += " AND o.toEntityRef  = :param_ref";
            String[] params = { "param_class", "param_ref" };
            Object[] values = {assignment.getClass().getSimpleName(), assignment.getEntityId()};
            if(pcv!=null){
                filter += " AND o.configuration = :param_configuration";
                params = new String[]{"param_class","param_ref", "param_configuration"};
                values = new Object[] {assignment.getClass().getSimpleName(), assignment.getEntityId(), pcv};
            }

            f.setResultClass(PipeConfigurationItem.class);
            f.setJPQLFilter(filter);
            f.setParameters(params, values);
            configItems = (List<PipeConfigurationItem>) f.findMatches();
            
        } finally {
            if (f != null) {
                f.close();
            }
        }
        return configItems;
    }
    
    /**
     * Get's the pipeConfigurationItem that refer to a particular pipe
     * 
     * @param pcv
     * @param pipe
     * @return pipeConfigItem
     * @throws ValidationException 
     * 
     */
    @SuppressWarnings("unchecked")
    private PipeConfigurationItem getPipeConfigurationItems(PipeConfigurationVersion pcv, Pipe pipe) throws ValidationException{
        List<PipeConfigurationItem> configItems = new ArrayList<PipeConfigurationItem>();
        Finder f = PersistenceHelper.makeFinder();
        try {
			String filter = "o.toEntityClass  IS NOT NULL AND o.toEntityRef  IS NOT NULL ";
			filter += " AND o.toEntityClass  = :param_class";
			filter += " AND o.toEntityRef  = :param_ref";
			String[] params = { "param_class", "param_ref" };
			Object[] values = { pipe.getClass().getSimpleName(), pipe.getEntityId() };
            if(pcv!=null){
                filter += " AND o.configuration = :param_configuration";
                params = new String[]{"param_class","param_ref", "param_configuration"};
                values = new Object[] {pipe.getClass().getSimpleName(), pipe.getEntityId(), pcv};
            }

            f.setResultClass(PipeConfigurationItem.class);
            f.setJPQLFilter(filter);
            f.setParameters(params, values);
            Collection<PipeConfigurationItem> col = f.findMatches();
            if(!Utils.isEmpty(col)){
                configItems.addAll(col);
            }
            
        } finally {
            if (f != null) {
                f.close();
            }
        }
        if(!Utils.isEmpty(configItems)){
            return configItems.get(0);
        }
        return null;
    }
    
    /**
     * This method gets the assignment type that will be used for a particular resource class on a pipe termination point.
     * It returns null if no such type is defined for pipe termination points.
     * @param resClass
     * @return
     */
    private Class getAssignmentClassFor(Class resClass)
    {
        final TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        Class interfaceClass = typeRegistry.interfaceFor(resClass);

        // The map is looked up by the resource's interface class. The result is null when no
        // assignment type is registered for PipeTerminationPoint.
        HashMap<Class, Class> assignmentMap = ((ConsumerData) typeRegistry.getConsumerMap().get(interfaceClass))
                .getAssignmentClassMap();

        return assignmentMap.get(PipeTerminationPoint.class);
    }
    
    /**
     * This method gets the consumer attribute or role name which is used for the specified consumer
     * class.
     * @param resClass
     * @return
     */
    private String getConsumerAttributeName(Class resClass)
    {
        final TypeRegistry typeRegistry = PersistenceHelper.getTypeRegistry();
        Class interfaceClass = typeRegistry.interfaceFor(resClass);

        // The attribute name is looked up by the resource's interface class in the consumer map.
        return ((ConsumerData) typeRegistry.getConsumerMap().get(interfaceClass)).getAttribute();
    }

}
