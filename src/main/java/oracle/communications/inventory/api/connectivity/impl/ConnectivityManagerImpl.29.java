package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Set;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.consumer.ConsumerManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowIdentifierAssignmentToPipe;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Consumer;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.network.VirtualNetworkManager;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import org.eclipse.persistence.internal.jpa.EntityManagerFactoryDelegate;
import org.eclipse.persistence.internal.jpa.EntityManagerImpl;
import org.eclipse.persistence.internal.sessions.IdentityMapAccessor;
import org.eclipse.persistence.jpa.JpaHelper;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
		extends BaseInvManager implements ConnectivityManager<E, P, N> {

	private final Log log = LogFactory.getLog(ConnectivityManager.class);
	
	/**
	 * Each channel's parent relation and termination points are deleted before the channel itself,
	 * so the channel is not removed while they still refer to it. After that, the MAPPED child
	 * relations under the facility's A and Z termination points are removed.
	 */
	private void processDeleteChannels(MultiplexedFacility facility) throws ValidationException{
		MultiplexedConnectivityManager manager = (MultiplexedConnectivityManager) PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
		
		List<MultiplexedChannel> channels = manager.getMultiplexedChannels((MultiplexedConnectivity)facility);
		ConnectivityDeleter cd = new ConnectivityDeleter();
		
		for (MultiplexedChannel channel: channels){
			PipeRel parentPipeRel = ((Pipe)channel).getParentPipe();
			
    		if (parentPipeRel != null){
    			deleteEntity(parentPipeRel);
    		}
    		cd.deletePipeTerminationPoints((Connectivity)channel);
    		deleteEntity(channel);
		}

		PipeManager pipeMgr = PersistenceHelper.makePipeManager();
		PipeTerminationPoint aTP = ConnectivityUtils.getAEndPoint((P) facility);
		PipeTerminationPoint zTP = ConnectivityUtils.getZEndPoint((P) facility);

		ChildPipeTerminationPointSearchCriteria criteria = null;
		criteria = pipeMgr.makeChildPipeTerminationPointSearchCriteria();
		criteria.setParentPipeTerminationPoint(aTP);
		criteria.setPipeTPRelType(PipeTPRelType.MAPPED);
		List<PipeTPPipeTPRel> aSidePipeTPRels = pipeMgr.findChildPipeTerminationPoints(criteria);

		// deleteEntity is called only when the search returned something.
		if (!Utils.isEmpty(aSidePipeTPRels)) {
			deleteEntity(aSidePipeTPRels);
		}

		criteria = pipeMgr.makeChildPipeTerminationPointSearchCriteria();
		criteria.setParentPipeTerminationPoint(zTP);
		criteria.setPipeTPRelType(PipeTPRelType.MAPPED);
		List<PipeTPPipeTPRel> zSidePipeTPRels = pipeMgr.findChildPipeTerminationPoints(criteria);

		if (!Utils.isEmpty(zSidePipeTPRels)) {
			deleteEntity(zSidePipeTPRels);
		}	
	}
	
	/**
	 * A null connectivity does nothing. Only a TrailTerminationPoint is deleted; other signal
	 * termination point kinds are left in place.
	 */
	private void deleteTrailTerminationPoint(Connectivity connectivity) throws ValidationException {
		if (connectivity != null) {
			SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();
			SignalTerminationPoint stp = stpManager.getSignalTerminationPoint(connectivity);
			
			if (stp instanceof TrailTerminationPoint) {
				TrailTerminationPoint ttp = (TrailTerminationPoint) stp;
				if (ttp != null) {
					// The manager deletes a collection, so the single point is wrapped in a
					// one-element list.
					Collection<TrailTerminationPoint> ttps = new ArrayList<TrailTerminationPoint>(1);
					ttps.add(ttp);
					stpManager.deleteTrailTerminationPoints(ttps);
				}
			}
		}
	}
	
	private void processDeleteMultiplexing(Collection<MultiplexedFacility> facilities) throws ValidationException {
		// The flush size comes from configuration and defaults to 25; -1 turns flushing off.
		// Because the counter is pre-incremented from 0, a value of 0 or any other negative value
		// never matches, so it also never flushes. With 60 facilities and size 25, flushes happen
		// after the 25th and 50th facility, and the last 10 stay pending for the caller's
		// transaction.
		int flushSize = SystemConfig.getInstance().getIntProperty("connectivity.deleteFlushSize", 25);	
		int counter = 0;
		
		for (MultiplexedFacility fac: facilities){
			processDeleteChannels(fac);
			deleteTrailTerminationPoint((Connectivity) fac);

			// The counter resets after each flush, so a flush happens after every flushSize
			// facilities rather than once.
			if (flushSize != -1 && ++counter == flushSize) {
				flushTransaction();
				counter = 0;
			}
		}
	}
		
	/**
	 * Returns true if seviceConn has an assignment consumer.
	 */
	private boolean isServiceConnectivityOnServiceConsumerHistory( Connectivity seviceConn )
	throws ValidationException
	{
		ConsumerManager manager = PersistenceHelper.makeConsumerManager();
		Collection<Consumer> consumers = manager.getConsumers(seviceConn );

	    // Returns false when there are no consumers or none of them is an Assignment.
	    for (Consumer consumer : consumers){

	    	if (consumer instanceof Assignment){

	    		if ( ((Assignment) consumer).getAdminState() != AssignmentState.PENDING_ASSIGN ||
	    			 ((Assignment) consumer).getAdminState() != AssignmentState.PENDING_UNASSIGN) {
	    			return true;
	    		}
	    	}
	    }
	    return false;
	}
	
	/**
	 * This marks obj invalid in the shared EclipseLink session identity map, so the next read
	 * reloads it from the database. The casts require the EclipseLink JPA implementation and throw
	 * ClassCastException with any other.
	 */
	public void invalidateObject(Object obj) {
		EntityManagerImpl jpaEm = (EntityManagerImpl) JpaHelper.getEntityManager(getPersistenceManager());
		IdentityMapAccessor accessor = (IdentityMapAccessor) ((EntityManagerFactoryDelegate) jpaEm
				.getEntityManagerFactory()).getDatabaseSession()
				.getIdentityMapAccessor();
		accessor.invalidateObject(obj);
	}
		
	/**
	 * @see ConnectivityManager#assignFlowIdentifierToConnectivityConfig(PipeConfigurationItem,
	 *      FlowIdentifier)
	 */
	@Override
	public void assignFlowIdentifierToConnectivityConfig(
			PipeConfigurationItem pipeConfigurationItem,
			FlowIdentifier flowIdentifier)
			throws ValidationException {
		
		// The current business interaction is captured so the finally block can restore it after
		// the assignment switches context to the design version.
		BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			pipeConfigurationItem = (PipeConfigurationItem) connect(pipeConfigurationItem);
			flowIdentifier = (FlowIdentifier) connect(flowIdentifier);
			PipeConfigurationVersion pcv = pipeConfigurationItem.getConfiguration();
			// The connectivity is the item's design segment pipe. Only packet connectivity accepts
			// flow identifiers.
			Connectivity connectivity = (Connectivity) pipeConfigurationItem.getDesignSegmentPipe();
			
			if (!(connectivity instanceof PacketConnectivity)) {
				log.validationException("connectivity.notSupportflowIdentifierAssignment", new IllegalStateException(), new Object[] {connectivity.getConnectivityIdentifier()});
			}
			assignFlowIdentifierToConnectivity(connectivity, pcv, pipeConfigurationItem, flowIdentifier, null);
			
		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}
	}

	/**
	 * @see ConnectivityManager#assignFlowIdentifierToConnectivity(Connectivity,
	 *      FlowIdentifier)
	 */
	@Override
	public void assignFlowIdentifierToConnectivity(Connectivity connectivity,
			FlowIdentifier flowIdentifier) throws ValidationException {	
			PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
			assignFlowIdentifierToConnectivity(connectivity, pcv, null, flowIdentifier, null);
	}

	@Override
	public void assignFlowIdentifierToConnectivity(Connectivity connectivity,
			FlowIdentifier flowIdentifier, ConnectivityEndpoint endPoint)
			throws ValidationException {
			PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
			assignFlowIdentifierToConnectivity(connectivity, pcv, null, flowIdentifier, endPoint);
	}	
	
	/**
	 * @see ConnectivityManager#assignFlowIdentifierToConnectivity(Connectivity,
	 *      FlowIdentifier, String, Object)
	 */
	@Override
	public void assignFlowIdentifierToConnectivity(Connectivity connectivity,
			FlowIdentifier flowIdentifier,String reservedFor, Object reservedForType) throws ValidationException {	
			PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
			assignFlowIdentifierToConnectivity(connectivity, pcv, null, flowIdentifier, null,reservedFor,reservedForType);
	}

	@Override
	public void assignFlowIdentifierToConnectivity(Connectivity connectivity,
			FlowIdentifier flowIdentifier, ConnectivityEndpoint endPoint, String reservedFor, Object reservedForType)
			throws ValidationException {	
			PipeConfigurationVersion pcv = ConnectivityUtils.getInProgressDesignVersion(connectivity);
			assignFlowIdentifierToConnectivity(connectivity, pcv, null, flowIdentifier, endPoint,reservedFor,reservedForType);
	}	
		
	/**
	 * A non-null parentPipeConfigItem means the assignment targets a design segment. The endpoint
	 * limits which end's configuration items receive the flow identifier, and null means both
	 * ends.
	 */
	private void assignFlowIdentifierToConnectivity(Connectivity connectivity, PipeConfigurationVersion pcv, PipeConfigurationItem parentPipeConfigItem, FlowIdentifier flowIdentifier, ConnectivityEndpoint endPoint) throws ValidationException {

		BusinessInteraction currentBI = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		try {
			if (!(connectivity instanceof PacketConnectivity)) {
				log.validationException("connectivity.notSupportflowIdentifierAssignment", new IllegalStateException(), new Object[] {connectivity.getConnectivityIdentifier()});
			}
			
			boolean assigningToSegment = false;
			if (parentPipeConfigItem != null) {
				assigningToSegment = true;
			}
	
			// With no in-progress design version, an error is logged and nothing is assigned.
			if (pcv == null) {
				log.error("connectivity.noInProgressError", new Object[] { connectivity.getConnectivityIdentifier()});
				return;
			}
			// Configuration items are read and created in the design version's context. The
			// finally block switches back to the original business interaction.
			ConnectivityUtils.switchContext(pcv);
	
			Persistent persistent = null;
			// When an endpoint is given, the code looks for an ASSIGNED or PENDING_ASSIGN
			// assignment of the same flow identifier on the opposite end's configuration item. If
			// one is found, it is reused, so both ends share one assignment instead of creating a
			// second one.
			if (null != endPoint) {
				Set<FlowIdentifier> epFis = ConnectivityUtils
						.getFlowIdentifiers(connectivity, pcv, endPoint);
				if (epFis.contains(flowIdentifier)) {
					log.validationException("connectivity.alreadyHasflowIdentifierAssignment", new IllegalStateException(), new Object[] {connectivity.getConnectivityIdentifier(), flowIdentifier.getDisplayInfo()});
				} else {
					// Z maps to A; any other endpoint value maps to Z.
					ConnectivityEndpoint otherEnd =  null; 
					if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
						otherEnd = ConnectivityEndpoint.Z_ENDPOINT;
					} else {
						otherEnd = ConnectivityEndpoint.A_ENDPOINT;
					}
					PipeConfigurationItem configItem = null;
					PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, otherEnd);
					List<PipeConfigurationItem> items = new ArrayList<PipeConfigurationItem>();
					// a failed lookup of the other end is only logged
					try {
						items = PersistenceHelper.makePipeConfigurationManager().getEnabledByTerminationConfigItems(
								pcv, ptp, true);
					} catch (ValidationException e) {
						log.error("", e, new Object[]{});
					}
									
					if (!Utils.isEmpty(items)) {
						// Only the first enabled configuration item is examined.
						configItem = items.get(0);
					}					
					

					if (configItem != null	&& !Utils.isEmpty(configItem.getChildConfigItems())) {
						for (PipeConfigurationItem childConfigItem: configItem.getChildConfigItems()) {
							if ("Flow Identifier".equals(childConfigItem.getName())) {
								FlowIdentifierAssignmentToPipe fiassignment = (FlowIdentifierAssignmentToPipe) childConfigItem.getToEntity();
								if (fiassignment != null && (fiassignment
											.getAdminState().equals(
													AssignmentState.ASSIGNED)
											|| fiassignment.getAdminState()
													.equals(AssignmentState.PENDING_ASSIGN))
									&& flowIdentifier
											.equals(fiassignment.getFlowIdentifier())) {
									persistent = fiassignment;
								}
							}
						}
					}
				}
			}
			
			// A new assignment is made only when none was found to reuse.
			if(persistent == null){
				persistent = PersistenceHelper.makeAssignmentManager().assignResource(
						connectivity, flowIdentifier, null, null, null);
			}
	
			// start from connectivity config path item to design segments.
			List<PipeConfigurationItem> parentConfigItems = new ArrayList<PipeConfigurationItem>();
			// The segment item is used together with the matching segments on the connectivity's
			// other paths, so every path gets the flow identifier.
			if (parentPipeConfigItem != null) {
				parentConfigItems.add(parentPipeConfigItem);
						
				PipeConfigurationItem connectivityPath= ConnectivityUtils.getConnectivityPathForConfigurationItem(parentPipeConfigItem);
		         Set<PipeConfigurationItem> designSegmentItems = ConnectivityUtils.getConnectivitySegmentsFromOtherPaths(pcv, 
		        		 connectivity, connectivityPath);
		         if (!Utils.isEmpty(designSegmentItems)) {
		        	 parentConfigItems.addAll(designSegmentItems);
		         }
			} else {
				// The A end passes true and the Z end passes false to the lookup. Only the first
				// item is used, and an empty result throws IndexOutOfBoundsException.
				if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
					PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
					List<PipeConfigurationItem> items = (PersistenceHelper.makePipeConfigurationManager()
							.getEnabledByTerminationConfigItems(
									pcv, ptp, true));
					parentConfigItems.add(items.get(0));

				} else if (ConnectivityEndpoint.Z_ENDPOINT.equals(endPoint)) {
					PipeTerminationPoint ptp = ConnectivityUtils.getEndPoint(connectivity, endPoint);
					List<PipeConfigurationItem> items = (PersistenceHelper.makePipeConfigurationManager()
							.getEnabledByTerminationConfigItems(
									pcv, ptp, false));
					parentConfigItems.add(items.get(0));

				} else {
					//add both endpoints.
					PipeTerminationPoint aPtp = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
					List<PipeConfigurationItem> items = (PersistenceHelper.makePipeConfigurationManager()
							.getEnabledByTerminationConfigItems(
									pcv, aPtp, true));
					parentConfigItems.add(items.get(0));
					
					PipeTerminationPoint zPtp = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
					items = (PersistenceHelper.makePipeConfigurationManager()
							.getEnabledByTerminationConfigItems(
									pcv, zPtp, false));
					parentConfigItems.add(items.get(0));
				}			
			}
			
			// One flow identifier configuration item is created per parent item, and every one
			// points to the same assignment.
			if (persistent != null) {
				pcv = (PipeConfigurationVersion) connect(pcv);
				ConnectivityUtils.switchContext(pcv);
	       
				for (PipeConfigurationItem parentConfigItem: parentConfigItems) {
					PipeConfigurationItem item = new PipeConfigurationManagerImpl().createFlowIdentifierPipeConfigItem(true, false, pcv,  parentConfigItem); 
					item.setToEntity(persistent);
				}
			}
	        		
	       // The flush writes the new items before errors are checked and flow interfaces are
	       // updated.
	       flushTransaction();
	 
			// Flow interfaces are updated only when no errors were recorded during the assignment.
			if (!FeedbackProviderImpl.hasErrors()) {

				VirtualNetworkManager virtualNetworkManager = PersistenceHelper
						.makeVirtualNetworkManager();
	
				if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)) {
					PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
	
					DeviceInterface parentInterfaceA = ConnectivityUtils
							.getTerminatedToDeviceInterface(A_PTP);
	
					if (parentInterfaceA != null && parentInterfaceA instanceof FlowInterface) {
						virtualNetworkManager
								.referenceFlowIdentifierToFlowInterfaceConfiguration(
										flowIdentifier,
										(FlowInterface) parentInterfaceA);
	
					}
				}
	
				if (ConnectivityEndpoint.Z_ENDPOINT.equals(endPoint)) {
					PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
					DeviceInterface parentInterfaceZ = ConnectivityUtils
							.getTerminatedToDeviceInterface(Z_PTP);
	
					if (parentInterfaceZ != null
							&& parentInterfaceZ instanceof FlowInterface) {
						virtualNetworkManager
								.referenceFlowIdentifierToFlowInterfaceConfiguration(
										flowIdentifier,
										(FlowInterface) parentInterfaceZ);
	
					}
				}
	
				// For each end, the flow interface that supports the connectivity design is
				// preferred. The terminated device interface is used directly only when it is
				// itself a FlowInterface and the assignment does not target a segment.
				if (endPoint == null) {
					PipeTerminationPoint A_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.A_ENDPOINT);
					DeviceInterface parentInterfaceA = ConnectivityUtils
							.getTerminatedToDeviceInterface(A_PTP);
	
					FlowInterface aFlowInterface = ConnectivityUtils
								.getFlowInterfaceSupportingConnectivityDesign(pcv,
										parentInterfaceA);
						if (aFlowInterface != null) {
							virtualNetworkManager
									.referenceFlowIdentifierToFlowInterfaceConfiguration(
											flowIdentifier,
											aFlowInterface);
						} else if (!assigningToSegment
								&& parentInterfaceA instanceof FlowInterface) {
							virtualNetworkManager
									.referenceFlowIdentifierToFlowInterfaceConfiguration(
											flowIdentifier,
											(FlowInterface) parentInterfaceA);
	
						}
					PipeTerminationPoint Z_PTP = ConnectivityUtils.getEndPoint(connectivity, ConnectivityEndpoint.Z_ENDPOINT);
					DeviceInterface parentInterfaceZ = ConnectivityUtils
							.getTerminatedToDeviceInterface(Z_PTP);
	
					FlowInterface zFlowInterface = ConnectivityUtils
							.getFlowInterfaceSupportingConnectivityDesign(pcv,
									parentInterfaceZ);
	
					if (zFlowInterface != null) {
						virtualNetworkManager
								.referenceFlowIdentifierToFlowInterfaceConfiguration(
										flowIdentifier,
										zFlowInterface);
						return;
					} else if (!assigningToSegment
							&& parentInterfaceZ instanceof FlowInterface) {
						virtualNetworkManager
								.referenceFlowIdentifierToFlowInterfaceConfiguration(
										flowIdentifier,
										(FlowInterface) parentInterfaceZ);
	
					}
				}
			}
			
		} finally {
			ConnectivityUtils.switchContext(currentBI);
		}
	
	}

}
