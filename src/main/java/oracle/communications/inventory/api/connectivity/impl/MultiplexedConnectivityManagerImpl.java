/*
 * Manages multiplexed facilities and the channel pipes built from their connection termination
 * point (CTP) tree. Facilities are created through the parent connectivity manager, given a
 * capacity configuration, and then get one channel per available CTP; each channel is linked to
 * the facility by a PipeRel and mapped to its CTP. Terminating a facility endpoint on a device
 * interface walks the CTP tree alongside the interface's sub-interface tree. Along the way it
 * creates missing channels and records one device interface per channel endpoint in maps keyed by
 * pipe termination point, which processDIAssignmentMaps turns into assignments. Removal paths move
 * channel assignments to pending-unassign or delete pending ones. The configuration field holds
 * the capacity tree loaded by initCapacityConfigurationMap and must be loaded before the private
 * getNextLevelCTPs or getInterfaceIndex run; several public methods switch the business
 * interaction context and reset it in a finally block.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.communications.inventory.api.common.FederationManager;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.impl.AssignmentManagerImpl;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityFunction;
import oracle.communications.inventory.api.entity.ConnectivityIdentifierFormat;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ProcessingSignal;
import oracle.communications.inventory.api.entity.ProcessingSignalType;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.TDMChannel;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.AssignmentAction;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.SequenceNotFoundException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.MultiplexedTechnologiesConfigurationUtil;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.MultiplexedFacilityCapacityConfiguration;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.SignalCapacityInfoNode;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.inventory.extensibility.extension.annotation.Ruleable;
import oracle.communications.platform.entity.impl.DeviceInterfaceAssignmentToPipeTerminationPointDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.eclipse.persistence.descriptors.ClassDescriptor;
import org.eclipse.persistence.jpa.JpaEntityManager;
import org.eclipse.persistence.jpa.JpaHelper;
import org.eclipse.persistence.sessions.UnitOfWork;

/**
 * This is implementation class for <code>MultiplexedConnectivityManager</code>
 * interface. One can use this class to use different behavior methods that can be
 * applicable to Multiplexed Connectivity.
 *
 */
public class MultiplexedConnectivityManagerImpl<E extends Connectivity, P extends Pipe, M extends MultiplexedConnectivity, N extends NetworkConnectivity> extends ConnectivityManagerImpl implements MultiplexedConnectivityManager<M> {
	
	private final Log log = LogFactory.getLog(MultiplexedConnectivityManagerImpl.class);
	/**
	 * Read once when the instance is created, so the debug messages it guards follow the log level
	 * at that moment; unassignDeviceInterface asks the log directly instead.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();
	/**
	 * Capacity tree of the facility being processed, replaced by every
	 * initCapacityConfigurationMap call. The private getNextLevelCTPs and getInterfaceIndex read
	 * it, so it is per-instance state shared between calls and always reflects whichever facility
	 * was loaded last.
	 */
	private MultiplexedFacilityCapacityConfiguration configuration;
	
	/**
	 * Interface entry point; delegates with autoCreateCapConf set to true so the capacity
	 * configuration is always requested.
	 */
	@Override
	@Ruleable(extensionPoint = "Connectivity.createConnectivity")
	public List<N> createConnectivity(NetworkConnectivity connectivity, String aNetworkLocationEntityCode, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation)
			throws ValidationException {
		return createConnectivity(connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation, true);
	}

	// autoCreateCapConf is passed on to the automatic creation of the capacity configuration
	public List<N> createConnectivity(NetworkConnectivity connectivity, String aNetworkLocationEntityCode, String zNetworkLocationEntityCode, int quantity, boolean contiguousSerialAllocation,
			boolean autoCreateCapConf)
			throws ValidationException {
		
		List<N> createdConnectivities = null;
		if (isDebugEnabled) {
			log.debug("", "Entered MultiplexedConnectivityManager.createConnectivity()");
		}
		
		if (Utils.checkNull(connectivity)) {
			log.validationError("connectivity.null");
		}
		if (!(connectivity instanceof MultiplexedConnectivity)) {
			log.validationError("connectivity.MC.notMultiplexedConnectivity");
		}
		// early out on null or not a multiplexed connectivity
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}

		// The parent manager creates quantity connectivities from the given specification; they
		// are attached to the persistence context before any channel work starts.
		createdConnectivities = (List<N>) super.createConnectivity(connectivity, aNetworkLocationEntityCode, zNetworkLocationEntityCode, quantity, contiguousSerialAllocation);

		//attach createdConnectivities to backend
		createdConnectivities = connect(createdConnectivities);
		
		// One signal termination point manager serves every connectivity in the loop below.
		SignalTerminationPointManager stpMgr = PersistenceHelper.makeSignalTerminationPointManager();
		
		//now do the channelized specific work for each conn
		for (MultiplexedConnectivity mc : (List<MultiplexedConnectivity>) (List) createdConnectivities) {
			
			// Sets up the facility's capacity configuration, passing autoCreateCapConf through.
			// The returned entity replaces mc and may be detached, which is why it is reconnected
			// before processChannels reads its CTP tree.
			mc = (MultiplexedConnectivity) stpMgr.autoCreateCapacityConfiguration((MultiplexedFacility) mc, autoCreateCapConf);
			
			if (mc.isDetached()) {
				mc = connect(mc);
			}
			
			//channels
			processChannels((MultiplexedFacility) mc);
		}
		
		// persist the topology
		if (!Utils.isEmpty(createdConnectivities) && !FeedbackProviderImpl.hasErrors()) {
			// Topology is written only when something was created and no error was recorded, so an
			// error anywhere in channel creation leaves the whole batch without topology records.
			List<TopologyObject> topologyObjects = new ArrayList<TopologyObject>(createdConnectivities); 
			TopologyMsgHandler.createTopology(topologyObjects);
		}

		if (isDebugEnabled) {
			log.debug("", "Leaving MultiplexedConnectivityManager.createConnectivity()");
		}
		
		return createdConnectivities;
	}
	
	/**
	 * Breadth-first walk of the CTP tree under the facility's trail termination point. AVAILABLE
	 * CTPs without a channel get a new one; UNAVAILABLE and NOT_CONFIGURED_FOR_USE CTPs have any
	 * existing channel marked not configured for use. Children of CTPs in these three modes are
	 * queued for the next level; CTPs in any other mapping mode are neither changed nor descended
	 * into. The context stays switched to the secondary business interaction after return.
	 */
	@Override
	@Ruleable(extensionPoint = "Connectivity.createChannels")
	public List<MultiplexedChannel> createChannels(M facility) throws ValidationException {
		
		if (isDebugEnabled) {
			log.debug("", "Entered MultiplexedConnectivityManager.createChannels()");
		}
		
		List<MultiplexedChannel> createdChannels = null;
		try {
			
			// Create Channel pipes in the outer context
			ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
			
			// Walk the CTP tree level by level below the TTP, creating channels on available CTPs
			int channelOrder = ConnectivityUtils.getCurrentChannelCount(facility) + 1;
			TrailTerminationPoint ttp = getTrailTerminationPoint(facility);
			// The first level is the TTP's direct children; each pass of the loop replaces
			// currentLevelCTPs with the children gathered from the level just processed.
			List<ConnectionTerminationPoint> currentLevelCTPs = TechnologyHelper.getNextLevelCTPs(ttp, false);
			createdChannels = new ArrayList<MultiplexedChannel>();
			while(!Utils.isEmpty(currentLevelCTPs)) {
				List<ConnectionTerminationPoint> nextLevelCTPs = new ArrayList<ConnectionTerminationPoint>(); 
				for(ConnectionTerminationPoint currentCTP: currentLevelCTPs) {
					if(currentCTP.getMappingMode() == MappingMode.AVAILABLE) {
						//create a channel
						MultiplexedChannel multiplexedChannel = ConnectivityUtils.getMultiplexedChannelForCTP(currentCTP);
						// An existing channel on an AVAILABLE CTP is kept and not added to the
						// result, so repeated calls return only channels created by that call.
						if (multiplexedChannel == null) {
							multiplexedChannel = createChannel(facility, currentCTP, channelOrder);
							createdChannels.add(multiplexedChannel);
							channelOrder++;
						}
						List<ConnectionTerminationPoint> nextLevelCTPsFrmCurrentCTP = TechnologyHelper.getNextLevelCTPs(currentCTP, false);
						if (!Utils.isEmpty(nextLevelCTPsFrmCurrentCTP)) {
							nextLevelCTPs.addAll(nextLevelCTPsFrmCurrentCTP);
						}
					}else if(currentCTP.getMappingMode() == MappingMode.UNAVAILABLE) {
						// No channel is created for an UNAVAILABLE CTP; an existing one is only
						// switched off, and its children are still walked since they may carry
						// their own mapping modes.
						MultiplexedChannel multiplexedChannel = ConnectivityUtils.getMultiplexedChannelForCTP(currentCTP);
						MultiplexedConnectivity multiplexedConnectivity = (MultiplexedConnectivity) multiplexedChannel;
						if (multiplexedConnectivity != null && multiplexedConnectivity.getIsConfiguredForUse()) {
							multiplexedConnectivity.setIsConfiguredForUse(false);
						}
						List<ConnectionTerminationPoint> nextLevelCTPsFrmCurrentCTP = TechnologyHelper.getNextLevelCTPs(currentCTP, false);
						if (!Utils.isEmpty(nextLevelCTPsFrmCurrentCTP)) {
							nextLevelCTPs.addAll(nextLevelCTPsFrmCurrentCTP);
						}
					}
					else if(currentCTP.getMappingMode() == MappingMode.NOT_CONFIGURED_FOR_USE) {
						// Same handling as UNAVAILABLE: the channel, if any, is switched off and
						// the subtree is still visited.
						MultiplexedChannel multiplexedChannel = ConnectivityUtils.getMultiplexedChannelForCTP(currentCTP);
						MultiplexedConnectivity multiplexedConnectivity = (MultiplexedConnectivity) multiplexedChannel;

						if (multiplexedConnectivity != null) {
							if(multiplexedConnectivity.getIsConfiguredForUse()) {
								multiplexedConnectivity.setIsConfiguredForUse(false);
							}
						}
						List<ConnectionTerminationPoint> nextLevelCTPsFrmCurrentCTP = TechnologyHelper.getNextLevelCTPs(currentCTP, false);
						if (!Utils.isEmpty(nextLevelCTPsFrmCurrentCTP)) {
							nextLevelCTPs.addAll(nextLevelCTPsFrmCurrentCTP);
						}
					}
				}
				// The list is cleared and refilled in place; the loop ends when a level yields no
				// children.
				currentLevelCTPs.clear();
				if(!Utils.isEmpty(nextLevelCTPs)) {
					currentLevelCTPs.addAll(nextLevelCTPs);
				}
			}
			
			//flush the created channels to the backend
			flushTransaction();

		}finally{
			// Runs whether the walk succeeded or threw.
			RequestPolicyHelper.checkPolicy();
			if (isDebugEnabled) {
				log.debug("", "Leaving MultiplexedConnectivityManager.createChannels()");
			}
		}
		
		// Holds only channels created by this call, in creation order.
		return createdChannels;
	}
	
	/**
	 * Creates one channel pipe for ctp under facility and wires it into the model. This covers the
	 * entity and id, capacity and signal attributes copied from the CTP, identity attributes
	 * copied from the facility, and the endpoints. It also covers the PipeRel to the facility with
	 * the given order and the termination point mappings to both the facility and the CTP. A blank
	 * signal address is reported as a validation error and leaves the unit unset.
	 */
	private MultiplexedChannel createChannel(M facility, ConnectionTerminationPoint ctp, int channelOrder) throws ValidationException {

		SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
		
		PipeManagerImpl pipeManager = new PipeManagerImpl();
		
		// Id generator for getting connectivity identifiers
		ConnectivityIDGenerator cidGenerator = new ConnectivityIDGenerator();

		// Create the channel pipe for the multiplexed facility
		NetworkConnectivity mFacility = (NetworkConnectivity) facility;
		// The channel class comes from the facility type; for a TDMFacility this is TDMChannel.
		MultiplexedChannel channel = makeMultiplexedChannel(facility);
		channel = createEntity(channel);
		NetworkConnectivity nc = (NetworkConnectivity)channel;
		
		// get next available sequence value to generate pipe id for logical pipe
		SequenceHelper sequenceHelper = new SequenceHelper();
		// The id comes from the sequence named for the channel's entity type; if that sequence is
		// not found the exception is only logged and no id is set here.
		String sequenceName = SequenceHelper.getSequenceName(channel);
		try {
			nc.setId(String.valueOf(sequenceHelper.getNextValue(sequenceName)));
		} catch (SequenceNotFoundException snfe) {
			log.error("", snfe);
		}
		// Capacity amount and unit come straight from the CTP, and the channel is flagged as a
		// capacity unit.
		nc.setCapacityUnitAmount(ctp.getCapacityUnitAmount());
		nc.setCapacityUnitOfMeasure(ctp.getCapacityUnitOfMeasure());
		nc.setIsCapacityUnit(true);
		
		nc.setTransmissionSignalType(ctp.getTransmissionSignalType());
		nc.setTechnology(mFacility.getTechnology());
		// Use the serial of multiplexed pipe on pipe
		nc.setSerial(mFacility.getSerial());

		// The CTP's signal address becomes the channel's unit.
		if (Utils.checkBlank(ctp.getSignalAddress())) {
			log.validationError("connectivity.noSignalAddress", ctp.getDisplayInfo());
		} else {
			nc.setUnit(ctp.getSignalAddress());
		}
		
		nc.setANetworkLocationEntityCode(facility.getANetworkLocationEntityCode());
		nc.setZNetworkLocationEntityCode(facility.getZNetworkLocationEntityCode());

		// The facility's rate code and function are set only so the location-based identifier two
		// lines down is generated from them; both are replaced with the CTP's values right after.
		nc.setRateCode(mFacility.getRateCode());
		nc.setConnectivityFunction(mFacility.getConnectivityFunction());
		nc.setConnectivityIdentifier(cidGenerator.getConnectivityIdentifier(nc, ConnectivityIdentifierFormat.LOCATION_BASED));
		
		nc.setRateCode(ctp.getRateCode());
		ConnectivityFunction channelFunction = null;
		
		// The channel's function is the first connectivity function of the CTP's rate code in that
		// collection's iteration order; with no rate code or no functions it is set to null.
		if (ctp.getRateCode() != null && !Utils.isEmpty(ctp.getRateCode().getConnectivityFunctions())) {
			channelFunction = ctp.getRateCode().getConnectivityFunctions().iterator().next();
			channelFunction = connect(channelFunction);
		}
		nc.setConnectivityFunction(channelFunction);
		
		((MultiplexedConnectivity) nc).setIsConfiguredForUse(true);
		
		// The channel's endpoints are created first and then updated from the facility.
		ConnectivityUtils.createEndpoints(nc);
		
		ConnectivityUtils.updateChannelEndPoints((MultiplexedFacility)mFacility, (MultiplexedChannel)nc);
		
		// Create pipe rel for pipe with multiplexed pipe as parent
		PipeRel pipeRel = PersistenceHelper.makeEntity(PipeRel.class);
		pipeRel = createEntity(pipeRel);
		pipeRel.setChildPipe(nc);
		pipeRel.setParentPipe(mFacility);
		pipeRel.setChildPipes_order(channelOrder);

		// Map the channel's pipe termination points to the facility's and to the CTP
		pipeManager.mapPipeTerminationPoints(facility, nc);
		// Maps the channel's termination points to the facility's, then maps the channel's
		// termination point to the CTP.
		signalMgr.mapPipeTerminationPointToSignalTerminationPoint(nc, ctp);
		
		// Same object as nc, typed as a channel.
		return channel;
	}
	
	/**
	 * Finds channels by querying for pipes whose parent PipeRel has the facility as its parent
	 * pipe. A null facility gives null; any failure during connect or the query is logged and
	 * yields an empty list rather than an exception.
	 */
	@Override
	public List<MultiplexedChannel> getMultiplexedChannels(M facility) {
		
		List<MultiplexedChannel> channels = new ArrayList<MultiplexedChannel>();
		Finder finder = null;
		
		if (facility == null) {
			return null;
		}
		
		try {
			if (isDetached(facility)) {
				facility = connect(facility);
			}
			
			finder = PersistenceHelper.makeFinder();
			finder.addParameter("parentPipeParam", facility);
			Collection results = finder
					.findByJPQL(" select o from Pipe o where o.parentPipe.parentPipe = :parentPipeParam");
			channels = (List) results;
		} catch (Throwable t) {
			log.error("", t);
		}
		
		return channels;
	}
	
	/**
	 * Follows the channel's parent PipeRel to the facility. Returns null for a null channel, for a
	 * channel without a parent relation, or when an error is caught and logged.
	 */
	@Override
	public MultiplexedFacility getMultiplexedFacility(MultiplexedChannel channel) {
		
		MultiplexedFacility facility = null;
		
		if (channel == null) {
			return null;
		}
		
		try {
			if (isDetached(channel)) {
				channel = connect(channel);
			}
			
			PipeRel rel = ((Pipe) channel).getParentPipe();
			if (rel != null) {
				facility = (MultiplexedFacility) rel.getParentPipe();
			}
			
		} catch (Throwable t) {
			log.error("", t);
		}
		
		return facility;
	}

	/**
	 * Instantiates the channel entity for the facility type through PersistenceHelper.makeEntity;
	 * createChannel then passes it to createEntity.
	 */
	@Override
	public MultiplexedChannel makeMultiplexedChannel(M facility) {
		return (MultiplexedChannel) PersistenceHelper.makeEntity(getChannelClassForFacility(facility));
	}
	
	/**
	 * Only TDM facilities have a channel class; every other facility type gives null.
	 */
	private Class getChannelClassForFacility(M facility) {
		if (facility instanceof TDMFacility) {
			return TDMChannel.class;
		}
		return null;
	}

	/**
	 * Adapter used by createConnectivity to run createChannels on a new facility held as
	 * MultiplexedFacility.
	 */
	private void processChannels(MultiplexedFacility mc) throws ValidationException {
		createChannels((M)mc);
	}

	/**
	 * Removes the channel terminations on both ends of the given multiplexed facility.
	 * Fails when the facility carries riders or has no in-progress design version.
	 */
	@Override
	public void removeChannelTerminations(M multiplexedFacility) throws ValidationException {
		
		removeChannelTerminations(multiplexedFacility, false);
	}
	
	/**
	 * Removes channel terminations on both facility ends. Riders (trails found by getTrails) are
	 * reported unless ignoreRiders is true. When neither end has an assigned or pending-assign
	 * device interface nothing is done; otherwise an in-progress design version is required and
	 * each terminated side is processed, A first.
	 */
	public void removeChannelTerminations(M multiplexedFacility, boolean ignoreRiders) throws ValidationException {
		
		if (isDebugEnabled) {
			log.debug("", "Entered ConnectivityManager.removeChannelTerminations(multiplexedFacility)");
		}
		
		// Captured before any context switch so the finally block can put it back.
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		
		try {
			
			if (multiplexedFacility == null) {
				log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
			}
			
			if (isDetached(multiplexedFacility)) {
				multiplexedFacility = connect(multiplexedFacility);
			}
			
			Collection<Pipe> pipes = getTrails((E) multiplexedFacility);		
			if( !Utils.isEmpty(pipes) && !ignoreRiders ) {
				log.validationException("connectivity.foundRiders", new IllegalArgumentException(), multiplexedFacility.getDisplayInfo());
			}
			
			// The facility's termination points are read with contexts swapped; swapContexts(true)
			// reports whether it actually swapped, so only a real swap is undone. Index 0 is the A
			// end and index 1 the Z end, as throughout this class.
			boolean isSwapped = ConnectivityUtils.swapContexts(true);
			PipeTerminationPoint aEndPoint = multiplexedFacility.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
			PipeTerminationPoint zEndPoint = multiplexedFacility.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
			if (isSwapped) {
				ConnectivityUtils.swapContexts(false);
			}
			
			List<DeviceInterface> facilityASideDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			List<DeviceInterface> facilityZSideDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			// Only ASSIGNED and PENDING_ASSIGN terminations count; a facility end that is only
			// pending-unassign is treated as not terminated.
			if (Utils.isEmpty(facilityASideDIs) && Utils.isEmpty(facilityZSideDIs)) {
				log.debug("", "Facility itself is not terminated");
				return;
			}
			
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(multiplexedFacility);
			if (designVersion == null) {
				log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), multiplexedFacility.getDisplayInfo());
			}
			
			// Process A-Side first
			if (!Utils.isEmpty(facilityASideDIs)) {
				removeChannelTerminations(multiplexedFacility, designVersion, ConnectivityEndpoint.A_ENDPOINT);
			}
			
			// Process Z-Side
			if (!Utils.isEmpty(facilityZSideDIs)) {
				removeChannelTerminations(multiplexedFacility, designVersion, ConnectivityEndpoint.Z_ENDPOINT);
			}
		}
		finally {
			// Restores the context captured on entry, undoing the switch to the secondary business
			// interaction made while the sides were processed.
			ConnectivityUtils.switchContext(context);
			RequestPolicyHelper.checkPolicy();
		
			if (isDebugEnabled) {
				log.debug("", "Leaving ConnectivityManager.removeChannelTerminations(multiplexedFacility)");
			}	
		}	
	}

	@Override
	@Ruleable(extensionPoint = "Connectivity.removeChannelTerminations")
	public void removeChannelTerminations(M multiplexedFacility,ConnectivityEndpoint endPoint) throws ValidationException {
		
		removeChannelTerminations(multiplexedFacility, endPoint, false);
	}	
	
	/**
	 * Single-endpoint form of the method above: same rider check, context handling and design
	 * version requirement, but only the terminations on endPoint are inspected and removed.
	 */
	public void removeChannelTerminations(M multiplexedFacility, ConnectivityEndpoint endPoint, boolean ignoreRiders) throws ValidationException {
		
		if (isDebugEnabled) {
			log.debug("", "Entered ConnectivityManager.removeChannelTerminations(multiplexedFacility, endPoint)");
		}
		
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		
		try {
			
			if (multiplexedFacility == null || endPoint == null) {
				log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
			}
			
			if (isDetached(multiplexedFacility)) {
				multiplexedFacility = connect(multiplexedFacility);
			}
			
			Collection<Pipe> pipes = getTrails((E) multiplexedFacility);		
			if( !Utils.isEmpty(pipes) && !ignoreRiders ) {
				log.validationException("connectivity.foundRiders", new IllegalArgumentException(), multiplexedFacility.getDisplayInfo());
			}

			List<DeviceInterface> facilityDIs = null;
			boolean isSwapped = ConnectivityUtils.swapContexts(true);
			PipeTerminationPoint aEndPoint = multiplexedFacility.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
			PipeTerminationPoint zEndPoint = multiplexedFacility.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
			if (isSwapped) {
				ConnectivityUtils.swapContexts(false);
			}
			// Any value other than A_ENDPOINT selects the Z end.
			if (endPoint == ConnectivityEndpoint.A_ENDPOINT) {
				facilityDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			}else {
				facilityDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			}
			
			if (Utils.isEmpty(facilityDIs)) {
				log.debug("", "Facility not terminated");
				return;
			}
			
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(multiplexedFacility);
			if (designVersion == null) {
				log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), multiplexedFacility.getDisplayInfo());
			}
			
			// Process endPoint
			removeChannelTerminations(multiplexedFacility, designVersion, endPoint);
		}
		finally {
			ConnectivityUtils.switchContext(context);
			RequestPolicyHelper.checkPolicy();
		
			if (isDebugEnabled) {
				log.debug("", "Leaving ConnectivityManager.removeChannelTerminations(multiplexedFacility, endPoint)");
			}	
		}	
	}

	/**
	 * Unterminates endPoint on every channel of the facility that is configured for use; other
	 * channels are skipped. The channel list is fetched and pending changes flushed before
	 * switching to the secondary business interaction, in which the assignment changes are made
	 * and flushed.
	 */
	private void removeChannelTerminations(M multiplexedFacility, PipeConfigurationVersion designVersion, ConnectivityEndpoint endPoint) throws ValidationException {
		
		List<MultiplexedChannel> allMultiplexedChannels = getMultiplexedChannels(multiplexedFacility);
		flushTransaction();
		ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
		for (MultiplexedChannel multiplexedChannel : allMultiplexedChannels) {
			MultiplexedConnectivity connectivity = (MultiplexedConnectivity) multiplexedChannel;
			if (connectivity.getIsConfiguredForUse()){
			       unterminateChannel(connectivity, endPoint);
			}
		}
		flushTransaction();
	}
	
	/**
	 * Releases the channel's device interface assignments at one end. An ASSIGNED assignment is
	 * only moved to PENDING_UNASSIGN. A PENDING_ASSIGN one is first reverted on its consumable
	 * resource with the DESIGN action and then deleted. Deletions are collected and made in one
	 * call after the loop, so the iteration only reads the assignments.
	 */
	private void unterminateChannel(Pipe channelPipe, ConnectivityEndpoint endPoint) throws ValidationException {

		if (endPoint == ConnectivityEndpoint.A_ENDPOINT) {
			PipeTerminationPoint aEndPoint = channelPipe.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
			List<Assignment> aSideDIAssignments = ConnectivityUtils.getEndPointAssignments(aEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			List<Assignment> toBeDeletedAssignments = new ArrayList<Assignment>();
			if (!Utils.isEmpty(aSideDIAssignments)) {
				for (Assignment aSideDIAssignment : aSideDIAssignments) {
					if (aSideDIAssignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
						aSideDIAssignment.setAdminState(AssignmentState.PENDING_UNASSIGN);
					} else if (aSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) {
						changeCurrentAssignmentOnConsumableResource(aSideDIAssignment, AssignmentAction.DESIGN);
						toBeDeletedAssignments.add(aSideDIAssignment);
					}
				}
			}

			deleteEntity(toBeDeletedAssignments);
		} else {
			PipeTerminationPoint zEndPoint = channelPipe.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
			List<Assignment> zSideDIAssignments = ConnectivityUtils.getEndPointAssignments(zEndPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);

			List<Assignment> toBeDeletedAssignments = new ArrayList<Assignment>();
			if (!Utils.isEmpty(zSideDIAssignments)) {
				for (Assignment zSideDIAssignment : zSideDIAssignments) {
					if (zSideDIAssignment.getAdminState().equals(AssignmentState.ASSIGNED)) {
						zSideDIAssignment.setAdminState(AssignmentState.PENDING_UNASSIGN);
					} else if (zSideDIAssignment.getAdminState().equals(AssignmentState.PENDING_ASSIGN)) {
						changeCurrentAssignmentOnConsumableResource(zSideDIAssignment, AssignmentAction.DESIGN);
						toBeDeletedAssignments.add(zSideDIAssignment);
					}
				}
			}
			deleteEntity(toBeDeletedAssignments);
		}

	}
	
	/**
	 * Collects both ends' channel terminations into fresh maps without reusing MAPPED CTPs, then
	 * creates the assignments with ignoreAllValidations true, so they are built directly by
	 * makeTerminationPointAssignment rather than through assignResourceToTerminationPoint.
	 */
	@Override
	public void createAndAutoTerminateChannels(M multiplexedFacility, boolean doValidation) throws ValidationException {
		
		Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentAssignedMap = new HashMap<PipeTerminationPoint,List<DeviceInterface>>();
		Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingAssignedMap = new HashMap<PipeTerminationPoint,List<DeviceInterface>>();
		Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingUnAssignedMap = new HashMap<PipeTerminationPoint,List<DeviceInterface>>();
			
		createAndAutoTerminateChannels(multiplexedFacility, doValidation, false, diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
		
		processDIAssignmentMaps(diAssignmentAssignedMap,diAssignmentPendingAssignedMap,diAssignmentPendingUnAssignedMap, true);
	}

	/*
	 * Internal use: collects the channel DI terminations of both endpoints into the given maps.
	*/
	public void createAndAutoTerminateChannels(M multiplexedFacility, boolean doValidation, boolean considerMappedCTPs, 
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingUnAssignedMap) 
			throws ValidationException {
		
		if (isDebugEnabled) {
			log.debug("", "Entered ConnectivityManager.createAndAutoTerminateChannels(multiplexedFacility, doValidation)");
		}
		
		long startTime = System.currentTimeMillis();
		
		// Captured so the finally block can restore the caller's business interaction after the
		// design version switch further down.
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		
		try {
			
			if (multiplexedFacility == null) {
				log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
			}
			
			if (multiplexedFacility.isDetached()) {
				multiplexedFacility = connect(multiplexedFacility);
			}
			
		 	// The A end is the facility's first pipe termination point and the Z end its second;
		 	// each is queried once per assignment state so the three states can be told apart
		 	// below.
		 	PipeTerminationPoint aside = multiplexedFacility.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
		 	
		 	List<DeviceInterface> aSideAssignedDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aside, AssignmentState.ASSIGNED);
		 	List<DeviceInterface> aSidePendingAssignDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aside, AssignmentState.PENDING_ASSIGN);
		 	List<DeviceInterface> aSidePendingUnassignDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aside, AssignmentState.PENDING_UNASSIGN);

			PipeTerminationPoint zside = multiplexedFacility.getPipeTerminationPoints().get(1).getPipeTerminationPoint();

			List<DeviceInterface> zSideAssignedDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zside, AssignmentState.ASSIGNED);
		 	List<DeviceInterface> zSidePendingAssignDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zside, AssignmentState.PENDING_ASSIGN);
		 	List<DeviceInterface> zSidePendingUnassignDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zside, AssignmentState.PENDING_UNASSIGN);
		 	
		 	//both sides are not terminated. create channels
		 	if (Utils.isEmpty(aSideAssignedDIs) && Utils.isEmpty(zSideAssignedDIs)
		 			&& Utils.isEmpty(aSidePendingAssignDIs) && Utils.isEmpty(zSidePendingAssignDIs)
		 			&& Utils.isEmpty(aSidePendingUnassignDIs) && Utils.isEmpty(zSidePendingUnassignDIs)) {
		 		// With no termination in any state on either end there is nothing to terminate, so
		 		// channels are only created and the maps stay empty.
		 		createChannels(multiplexedFacility);
		 		return;
		 	}

		 	// Stays true only when validation finds no pending termination; when doValidation is
		 	// false it is never cleared, so the design version check below is left to the
		 	// per-endpoint calls.
		 	boolean isFacilityTerminationAssigned = true;

		 	//if validation is needed verify some basics
		 	if (doValidation) {

		 		//validate against the first terminated DI on each side
		 		DeviceInterface aSideDI = null;
		 		// Each side contributes one DI to validation: its first assigned DI, otherwise its
		 		// first pending-assign DI, which also marks the facility termination as not
		 		// assigned.
		 		if ( !Utils.isEmpty(aSideAssignedDIs) ) {
		 			aSideDI = aSideAssignedDIs.get(0);
		 		}else if( !Utils.isEmpty(aSidePendingAssignDIs) ) { 
		 			aSideDI = aSidePendingAssignDIs.get(0);
		 			isFacilityTerminationAssigned = false;
		 		}

		 		DeviceInterface zSideDI = null;
				if ( !Utils.isEmpty(zSideAssignedDIs) ) { 
					zSideDI = zSideAssignedDIs.get(0);
				}else if ( !Utils.isEmpty(zSidePendingAssignDIs) ) { 
					zSideDI = zSidePendingAssignDIs.get(0);
					isFacilityTerminationAssigned = false;
				}
		 		
		 		//now validate
		 		if (aSideDI != null || zSideDI != null) {
		 			validateChannelAutoTerminations(multiplexedFacility, aSideDI, zSideDI);
		 		}
		 		
		 		// The second validation pass uses only pending-unassign DIs, so a side with both
		 		// an assigned and a pending-unassign termination is validated once for each.
		 		zSideDI = aSideDI = null;
		 		
		 		//in the event the aSide is terminated to pending-unassign
		 		if (!Utils.isEmpty(aSidePendingUnassignDIs)) {
		 			aSideDI = aSidePendingUnassignDIs.get(0);
		 			isFacilityTerminationAssigned = false;
		 		}
		 		
		 		if ( !Utils.isEmpty(zSidePendingUnassignDIs) ) {
		 			zSideDI = zSidePendingUnassignDIs.get(0);
		 			isFacilityTerminationAssigned = false;
		 		}
		 		
		 		//now validate
		 		if (aSideDI != null || zSideDI != null) {
		 			validateChannelAutoTerminations(multiplexedFacility, aSideDI, zSideDI);
		 		}
		 	}
		 	
			// A design version is demanded here only when validation saw a pending termination;
			// the per-endpoint calls check again for their own pending states.
			PipeConfigurationVersion designVersion = ConnectivityUtils.getInProgressDesignVersion(multiplexedFacility);
			if (!isFacilityTerminationAssigned && designVersion == null) {
				log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), multiplexedFacility.getDisplayInfo());
			}
			
			// Process A-Side first
			createAndAutoTerminateChannels(multiplexedFacility, ConnectivityEndpoint.A_ENDPOINT, false, 
					considerMappedCTPs, diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
			
			// Process Z-Side
			if (FeedbackProviderImpl.hasErrors()) { 
				// An error on the A side stops before the Z side is touched, and the maps keep
				// only what the A side recorded.
				return;
			}
			// Validation already ran above, so each endpoint call gets doValidation false; both
			// calls write into the same three maps.
			createAndAutoTerminateChannels(multiplexedFacility, ConnectivityEndpoint.Z_ENDPOINT, false,
					considerMappedCTPs, diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
			
			if (FeedbackProviderImpl.hasErrors()) { 
				return;
			}

			// Pending changes are flushed under the design version before the finally block
			// restores the caller's context.
			ConnectivityUtils.switchContext(designVersion);
			flushTransaction();
		}
		finally {
			
			ConnectivityUtils.switchContext(context);
			RequestPolicyHelper.checkPolicy();
			if (isDebugEnabled) {
				long endTime = System.currentTimeMillis();
				log.debug("", "----------Total time spent in createAndAutoTerminateChannels(multiplexedFacility, doValidation) API: " + (endTime-startTime) + " ms");
				log.debug("", "Leaving ConnectivityManager.createAndAutoTerminateChannels(multiplexedFacility, doValidation)");
			}
		}
	}

	/**
	 * Public single-endpoint entry point: collects into local maps with considerMappedCTPs false;
	 * the maps are not passed on after the call.
	 */
	@Override
	@Ruleable(extensionPoint = "Connectivity.createAndAutoTerminateChannels")
	public void createAndAutoTerminateChannels(M multiplexedFacility, ConnectivityEndpoint endPoint, boolean doValidation) throws ValidationException {
		
		Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentAssignedMap = new HashMap<PipeTerminationPoint,List<DeviceInterface>>();
		Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingAssignedMap = new HashMap<PipeTerminationPoint,List<DeviceInterface>>();
		Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingUnAssignedMap = new HashMap<PipeTerminationPoint,List<DeviceInterface>>();
		
		createAndAutoTerminateChannels(multiplexedFacility, endPoint, doValidation, false, diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
	}

	/** 
	 * Internal use: collects the channel DI terminations of the given endpoint into the given maps.
	 */
	public void createAndAutoTerminateChannels(M multiplexedFacility, ConnectivityEndpoint endPoint, boolean doValidation, boolean considerMappedCTPs, 
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingUnAssignedMap) 
					throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered ConnectivityManager.createAndAutoTerminateChannels(multiplexedFacility, endPoint, doValidation)");
		}
		
		long startTime = System.currentTimeMillis();
		
		BusinessInteraction context = (BusinessInteraction) UserEnvironmentFactory.getUserEnvironment().getBusinessInteraction();
		
		try {
			
			if (multiplexedFacility == null || endPoint == null) {
				log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
			}
			
			// connect to db
			if (multiplexedFacility.isDetached()) {
				multiplexedFacility = connect(multiplexedFacility);
			}
			
			// A facility without first-level CTPs under its TTP has nothing to terminate and
			// returns silently.
			if (!isFacilityCTPsConfigured(multiplexedFacility)) {
				return;
			}
			
			PipeTerminationPoint connectivityEndPoint = null;
		 	if (ConnectivityEndpoint.A_ENDPOINT == endPoint){
		 		// Index 0 is the A end; any other endpoint value uses index 1.
		 		connectivityEndPoint = multiplexedFacility.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
			}
			else {
				connectivityEndPoint = multiplexedFacility.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
			}
		 	
		 	DeviceInterface terminatedDI = null;
		 	DeviceInterface terminatedPendingUnassignDI = null;
		 	boolean isAssigned = false, isPendingAssign = false, isPendingUnassign = false;
		 	// Assigned terminations take precedence: a pending-assign DI is used only when no
		 	// assigned one exists. The pending-unassign DI is looked up independently, so both can
		 	// be set at once.
		 	List<DeviceInterface> terminatedAssignedDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(connectivityEndPoint, AssignmentState.ASSIGNED);
		 	List<DeviceInterface> terminatedPendingAssignDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(connectivityEndPoint, AssignmentState.PENDING_ASSIGN);
		 	if (!Utils.isEmpty(terminatedAssignedDIs) ) {
		 		terminatedDI = terminatedAssignedDIs.get(0);
		 		isAssigned = true;
		 	}else if( !Utils.isEmpty(terminatedPendingAssignDIs) ) { 
		 		terminatedDI = terminatedPendingAssignDIs.get(0);
		 		isPendingAssign = true;
		 	}
		 	
		 	List<DeviceInterface> terminatedPendingUnassignDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(connectivityEndPoint, AssignmentState.PENDING_UNASSIGN);
		 	if (!Utils.isEmpty(terminatedPendingUnassignDIs)) {
		 		terminatedPendingUnassignDI = terminatedPendingUnassignDIs.get(0);
		 		isPendingUnassign = true;
		 	}
		 	
		 	// Return if the endpoint is not assigned to device
		 	if (terminatedDI == null && terminatedPendingUnassignDI == null) {
		 		return;
		 	}
		 	
		 	//validate terminations
		 	if (doValidation) {
		 		// Each terminated DI is validated on its own against the facility, passed as the A
		 		// side with no Z side.
		 		if (terminatedDI != null) {
		 			validateChannelAutoTerminations(multiplexedFacility, terminatedDI, null);
		 		}if (terminatedPendingUnassignDI != null) {
		 			validateChannelAutoTerminations(multiplexedFacility, terminatedPendingUnassignDI, null);
		 		}
		 	}
			
		 	DeviceInterface assignedDI = null;
			DeviceInterface pendingAssignDI = null;
			DeviceInterface pendingUnassignDI = null;
			
			//The priority is first setting assigned terminations for the endpoints and next coming to pending assign and pending unassign
			if(isAssigned) {
				// With an assigned termination, only the assigned DI is passed on and
				// pendingUnassignDI stays null, while isPendingUnassign is still passed as found.
				assignedDI = terminatedDI;
			}else {
				if(isPendingAssign) {
					pendingAssignDI = terminatedDI;
				}if(isPendingUnassign) {
					pendingUnassignDI = terminatedPendingUnassignDI;
				}
			}
			
			PipeConfigurationVersion designVersion = null;
			// A design version is looked up only for pending states; for a purely assigned
			// endpoint it stays null and is passed on as null.
			if(isPendingAssign || isPendingUnassign) {
				designVersion = ConnectivityUtils.getInProgressDesignVersion(multiplexedFacility);
				if (designVersion == null) {
					log.validationException("connectivity.noInProgressDesignVersion", new IllegalArgumentException(), multiplexedFacility.getDisplayInfo());
				}
			}

			//Process channels
			if(isAssigned) {
				autoTerminateChannels(multiplexedFacility, assignedDI, pendingUnassignDI, endPoint, designVersion, isAssigned, isPendingAssign, isPendingUnassign, 
						considerMappedCTPs, diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
			}else {
				autoTerminateChannels(multiplexedFacility, pendingAssignDI, pendingUnassignDI, endPoint, designVersion, isAssigned, isPendingAssign, isPendingUnassign,
						considerMappedCTPs, diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
			}
			
			// Switches to designVersion, null in the assigned-only case, for the flush; the
			// finally block then restores the captured context.
			ConnectivityUtils.switchContext(designVersion);			
			flushTransaction();
		}
		finally {
			ConnectivityUtils.switchContext(context);
			RequestPolicyHelper.checkPolicy();
			if (isDebugEnabled) {
				long endTime = System.currentTimeMillis();
				log.debug("", "----------Total time spent in createAndAutoTerminateChannels(multiplexedFacility, endPoint, doValidation) API: " + (endTime-startTime) + " ms");
				log.debug("", "Leaving ConnectivityManager.createAndAutoTerminateChannels(multiplexedFacility, endPoint, doValidation)");
			}
		}
	}
	
	/**
	 * True when the TTP has at least one first-level CTP, read from TechnologyHelper rather than
	 * from the capacity configuration.
	 */
	private boolean isFacilityCTPsConfigured(M multiplexedFacility) {
	 	// Get the first level CTPs
		return !(Utils.isEmpty(TechnologyHelper.getNextLevelCTPs(getTrailTerminationPoint(multiplexedFacility), false)));
	}
	
	/**
	 * Prepares one endpoint for autoTerminateChannelsOnDIs. The capacity configuration is loaded
	 * into the shared field, then every level of the CTP tree is scanned to clear terminations
	 * under NOT_CONFIGURED_FOR_USE CTPs. Matching then starts from the first-level CTPs the
	 * configuration gives.
	 */
	private void autoTerminateChannels(M facility, DeviceInterface assignedOrPendingAssignDI, DeviceInterface pendingUnassignDI, ConnectivityEndpoint endPoint, PipeConfigurationVersion designVersion,
			boolean isAssigned, boolean isPendingAssign, boolean isPendingUnassign,boolean considerMappedCTPs, 
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingUnAssignedMap) throws ValidationException {
		
		// By default the next DI level is each DI's sub-interfaces; a null DI gives a null list,
		// which filterMatchingDIs treats as empty.
		List<DeviceInterface> assignedOrPendingAssignDIs = assignedOrPendingAssignDI != null ? assignedOrPendingAssignDI.getSubInterfaces() : null;
		List<DeviceInterface> pendingUnassignDIs = pendingUnassignDI != null ? pendingUnassignDI.getSubInterfaces() : null;
		
		TrailTerminationPoint ttp = getTrailTerminationPoint(facility);
		
		initCapacityConfigurationMap(facility);
		
	 	// Get the first level CTPs
	 	List<ConnectionTerminationPoint> ctps = TechnologyHelper.getNextLevelCTPs(ttp, false);
		// Level-by-level scan of the whole tree through TechnologyHelper; each pass collects all
		// children of the current level, whatever their mapping mode.
		while(!Utils.isEmpty(ctps)) {
			List<ConnectionTerminationPoint> ctps1 = new ArrayList<ConnectionTerminationPoint>();
			handleNotConfiguredCTPs(ctps);
			for (ConnectionTerminationPoint ctp : ctps) {
				ctps1.addAll(TechnologyHelper.getNextLevelCTPs(ctp, false));
			}
			ctps.clear();
			ctps = ctps1;
		}
		
		// Reads the configuration loaded above, so initCapacityConfigurationMap must run first;
		// unavailable higher-rate CTPs are already replaced by their children in this list.
		ctps = getNextLevelCTPs(ttp);
		if(!Utils.isEmpty(ctps)) {
			boolean isVirtualTermination = false;
			// When the facility and its first-level CTP share the same RateCode instance (compared
			// by reference), the DI itself, not its sub-interfaces, is matched to the CTPs: each
			// non-null DI is wrapped in a one-element list.
			if (facility.getRateCode() == ctps.get(0).getRateCode()) {
				isVirtualTermination = true;
				if (assignedOrPendingAssignDI != null) {
					assignedOrPendingAssignDIs = new ArrayList<DeviceInterface>();
					assignedOrPendingAssignDIs.add(assignedOrPendingAssignDI);
				}
				
				if (pendingUnassignDI != null) {
					pendingUnassignDIs = new ArrayList<DeviceInterface>();
					pendingUnassignDIs.add(pendingUnassignDI);
				}
			}
			
			autoTerminateChannelsOnDIs(facility, ctps, assignedOrPendingAssignDIs, pendingUnassignDIs, endPoint, 
					designVersion, isAssigned, isPendingAssign, isPendingUnassign, considerMappedCTPs,
					diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
		}
	}

	/**
	 * Returns the facility's signal termination point from the signal termination point manager,
	 * cast to a TTP; any other type raises ClassCastException.
	 */
	public TrailTerminationPoint getTrailTerminationPoint(MultiplexedConnectivity facility) {
		SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
		SignalTerminationPoint stp = signalMgr.getSignalTerminationPoint(facility);
		return (TrailTerminationPoint) stp;
	}
	
	/**
	 * Loads the facility's capacity configuration and stores it in the configuration field; the
	 * local variable shadows the field only inside this method.
	 */
	private void initCapacityConfigurationMap(M facility) throws ValidationException {
		MultiplexedTechnologiesConfigurationUtil util = new MultiplexedTechnologiesConfigurationUtil();
		MultiplexedFacilityCapacityConfiguration configuration = util.loadCapacityConfiguration((MultiplexedFacility) facility);
		this.configuration = configuration;
	}
	
	
	/**
	 * Returns the CTPs one level below stp according to the loaded capacity tree. Children that
	 * pass isRateCodeHigherThanVC4 and are UNAVAILABLE are left out, and their own next-level
	 * CTPs, gathered recursively, are appended after all direct children. Example: children C1
	 * available, C2 higher-rate unavailable, C3 give C1, C3, then C2's children.
	 */
	private List<ConnectionTerminationPoint> getNextLevelCTPs(SignalTerminationPoint stp) {
		List<ConnectionTerminationPoint> results = new ArrayList<ConnectionTerminationPoint>();
		SignalCapacityInfoNode signalNode = configuration.getSignalNode(stp);
		List<SignalCapacityInfoNode> childNodes = signalNode.getChildCapacityNodes();
		if (!Utils.isEmpty(childNodes)) {
			for (SignalCapacityInfoNode node : childNodes) {
				ConnectionTerminationPoint nextCTP = (ConnectionTerminationPoint)node.getMappedSTP();
				if(isRateCodeHigherThanVC4(nextCTP)) {
					if (MappingMode.UNAVAILABLE.equals(nextCTP.getMappingMode())) {//dont add the CTP
						continue;
					} else {
						results.add(nextCTP);
					}
				}else {
					results.add(nextCTP);			
				}
			}
			
			// Second pass, so flattened grandchildren always follow every direct child in the
			// result.
			for(SignalCapacityInfoNode node: childNodes) {
				boolean includeNextLevel = false;
				ConnectionTerminationPoint nextCTP = (ConnectionTerminationPoint)node.getMappedSTP();
				if(isRateCodeHigherThanVC4(nextCTP)) {//For higher rate code CTPs check the mapping mode.  If UNAVAILABLE, then include its child CTPs
					if (MappingMode.UNAVAILABLE.equals(nextCTP.getMappingMode())) {
						includeNextLevel = true;
					}	
				}
				if (includeNextLevel){
					List<ConnectionTerminationPoint> nextLevelCTPs = getNextLevelCTPs(nextCTP);
					results.addAll(nextLevelCTPs);
				}
			}
		}
		return results;
	}
	
	/**
	 * Position used to pick the DI for ctp from the matching list: its zero-based index among its
	 * parent node's children, plus four times the parent's own index when the parent CTP passes
	 * isRateCodeHigherThanVC4. Example: the second child (1) of a parent that is itself the third
	 * child (2) gives 1 + 2 * 4 = 9. A node without a parent gives -1, and a negative parent index
	 * counts as 0.
	 */
	private int getInterfaceIndex(ConnectionTerminationPoint ctp) {
		int index = -1;
		SignalCapacityInfoNode signalNode = configuration.getSignalNode(ctp);
		SignalCapacityInfoNode parentNode = signalNode.getParentNode();
		if (parentNode != null) {
			List<SignalCapacityInfoNode> childNodes = parentNode.getChildCapacityNodes();
			index = childNodes.indexOf(signalNode);
			SignalTerminationPoint parentSTP = parentNode.getMappedSTP();
			if (parentSTP instanceof ConnectionTerminationPoint) {
				ConnectionTerminationPoint parentCTP = (ConnectionTerminationPoint) parentSTP;
				if(isRateCodeHigherThanVC4(parentCTP)) {
					int parentOffset = getInterfaceIndex(parentCTP);
					if (parentOffset < 0) {
						parentOffset = 0;
					}
					index = index + (parentOffset * 4);
				}
			}
		}
		return index;
	}
	
	/**
	 * True when ctp's parent processing signal is a VIRTUAL_CONTAINER whose rate code belongs to a
	 * technology named SDH and whose rate code name starts with VC4-. A null ctp or no parent
	 * processing signal gives false.
	 */
	private boolean isRateCodeHigherThanVC4(ConnectionTerminationPoint ctp) {
		if (ctp != null) {
			ProcessingSignal parentPS = ctp.getParentProcessingSignal();
			if (parentPS != null) {
				Set<Technology> technologiesSet = parentPS.getRateCode().getTechnologies();
				for (Technology technology : technologiesSet) {
					if (parentPS != null && "SDH".equals(technology.getName()) 
							&& ProcessingSignalType.VIRTUAL_CONTAINER.equals(parentPS.getProcessingSignalType()) 
							&& parentPS.getRateCode().getName().startsWith("VC4-")) {
						return true;
					}
				}
			}
		}
		return false;
	}
	
	/**
	 * True when any CTP's rate code differs, by equals, from the first one's; a null or empty list
	 * gives false. Example: rate codes A, A, B give true.
	 */
	private boolean ctpHasMixRateCodes(List<ConnectionTerminationPoint> ctps) {
		boolean ctpHasMixRateCodes = false;
		if (!Utils.isEmpty(ctps)) {
			for (ConnectionTerminationPoint ctp : ctps) {
				if (!ctp.getRateCode().equals(ctps.get(0).getRateCode())) {
					ctpHasMixRateCodes = true;
					break;
				}
			}
		}
		return ctpHasMixRateCodes;
	}
	
	/**
	 * Matches one level of CTPs to one level of DIs and recurses. NOT_CONFIGURED_FOR_USE CTPs and
	 * unavailable higher-rate CTPs are dropped; the DIs are filtered to the remaining rate codes
	 * and must be at least as many as the CTPs. Each CTP takes the DI at its getInterfaceIndex
	 * position. UNAVAILABLE CTPs have their channel terminations deleted; AVAILABLE ones, and
	 * MAPPED ones when considerMappedCTPs, get a channel created if needed and terminated. In both
	 * cases the next CTP level is processed against the chosen DI's sub-interfaces.
	 */
	private void autoTerminateChannelsOnDIs(M facility, List<ConnectionTerminationPoint> ctps, List<DeviceInterface> assignedOrPendingAssignDIs, List<DeviceInterface> pendingUnassignDIs, ConnectivityEndpoint endPoint, 
			PipeConfigurationVersion designVersion, boolean isAssigned, boolean isPendingAssign, boolean isPendingUnassign, boolean considerMappedCTPs, 
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingUnAssignedMap)
					throws ValidationException{
		
		List<ConnectionTerminationPoint> configuredCTPs = filterNotConfiguredCTPs(ctps);
		configuredCTPs = filterUnavailableHigherRateSDHCTPs(configuredCTPs);
		
		if(Utils.isEmpty(configuredCTPs)) {
			return;
		}
		
		// Filter assignedOrPendingAssignDIs and pendingUnassignDIs based on matching rate codes of configuredCTPs array.
		
		List<DeviceInterface> matchingAssignedOrPendingAssignDIs = filterMatchingDIs(assignedOrPendingAssignDIs, configuredCTPs);
		List<DeviceInterface> matchingPendingUnassignDIs = filterMatchingDIs(pendingUnassignDIs, configuredCTPs);
		// Check whether enough DIs exists
		if ((isAssigned || isPendingAssign) &&  matchingAssignedOrPendingAssignDIs.size() < configuredCTPs.size()) {
			log.validationException("connectivity.notEnoughDIsAvailable", new IllegalArgumentException(), configuredCTPs.get(0).getRateCode().getName());
		}
		// check if removal is possible
		else if (isPendingUnassign && matchingPendingUnassignDIs.size() < configuredCTPs.size()) {
			log.validationException("connectivity.notEnoughDIsAvailable", new IllegalArgumentException(), configuredCTPs.get(0).getRateCode().getName());
		}
		else {
			// Process channels
			int size = configuredCTPs.size();
			// With mixed rate codes, each CTP looks its index up in a copy narrowed to DIs
			// matching its own rate code.
			boolean ctpHasMixRateCodes = ctpHasMixRateCodes(configuredCTPs);
			for (int i = 0; i < size; i++) {
				ConnectionTerminationPoint ctp = configuredCTPs.get(i);
				
				// Reads the capacity configuration loaded by autoTerminateChannels.
				int interfaceIndex = getInterfaceIndex(ctp);
				DeviceInterface assignedOrPendingAssignDI = null;
				DeviceInterface pendingUnassignDI = null;
				if (isAssigned || isPendingAssign) {
					List<DeviceInterface> matchingDIs = new ArrayList<DeviceInterface>();
					matchingDIs.addAll(matchingAssignedOrPendingAssignDIs);
					if (ctpHasMixRateCodes) {// order will break when same rate codes CTPs follows different rate code CTPs
						List<ConnectionTerminationPoint> tempList = new ArrayList<ConnectionTerminationPoint>();
						tempList.add(ctp);
						matchingDIs = filterMatchingDIs(matchingDIs, tempList);
					}
					// Index is zero based whereas size is one based.
					if (interfaceIndex + 1 > matchingDIs.size()) {
						log.validationException("connectivity.notEnoughDIsAvailable", new IllegalArgumentException(), ctp.getRateCode().getName());
					}
					// Example: interfaceIndex 2 with three matching DIs picks the third; with only
					// two the notEnoughDIsAvailable error is reported just above.
					assignedOrPendingAssignDI = matchingDIs.get(interfaceIndex);
				}
				if (isPendingUnassign) {
					List<DeviceInterface> matchingDIs = new ArrayList<DeviceInterface>();
					matchingDIs.addAll(matchingPendingUnassignDIs);
					if (ctpHasMixRateCodes) {
						List<ConnectionTerminationPoint> tempList = new ArrayList<ConnectionTerminationPoint>();
						tempList.add(ctp);
						matchingDIs = filterMatchingDIs(matchingDIs, tempList);
					}
					if(interfaceIndex + 1 > matchingDIs.size()) {
						log.validationException("connectivity.notEnoughDIsAvailable", new IllegalArgumentException(), ctp.getRateCode().getName());
					}
					pendingUnassignDI = matchingDIs.get(interfaceIndex);
				}
				
				List<DeviceInterface> subAssignedOrPendingAssignDIs = null;
				List<DeviceInterface> subPendingUnassignDIs = null;
				List<ConnectionTerminationPoint> nextLevelCtps = null;
				
				// An UNAVAILABLE CTP keeps no channel termination: an existing channel must have
				// no riders, its terminations are deleted, and only the subtree below it is
				// terminated.
				if (ctp.getMappingMode() == MappingMode.UNAVAILABLE) {
					MultiplexedChannel multiplexedChannel = ConnectivityUtils.getMultiplexedChannelForCTP(ctp);
					if (multiplexedChannel != null) {
						Collection<Pipe> pipes = getTrails((E) multiplexedChannel);		
						if( !Utils.isEmpty(pipes) ) {
							log.validationException("connectivity.foundRiders", new IllegalArgumentException(), ((Connectivity)multiplexedChannel).getDisplayInfo());
						}
						deleteChannelTerminations(multiplexedChannel);
					}
					
					if (assignedOrPendingAssignDI != null) {
						subAssignedOrPendingAssignDIs = assignedOrPendingAssignDI.getSubInterfaces();
					}
					
					if (pendingUnassignDI != null) {
						subPendingUnassignDIs = pendingUnassignDI.getSubInterfaces();
					}
					// for higher rate code CTPs, the child mapping mode needs to be considered, so the methods 
					// processes higher rate code CTPs differently
					if (!isRateCodeHigherThanVC4(ctp)) {//else wise next level ctps filtered out
						nextLevelCtps = getNextLevelCTPs(ctp);
					}
				}//for configured CTPs (available or mapped if choosing mapped CTPs), create pipe for CTPs 
				else if(ctp.getMappingMode() == MappingMode.AVAILABLE || ( ctp.getMappingMode() == MappingMode.MAPPED && considerMappedCTPs)) {
					MultiplexedChannel multiplexedChannel = ConnectivityUtils.getMultiplexedChannelForCTP(ctp);
					if (multiplexedChannel == null) {
						// The order is recomputed from the current channel count for each
						// creation, so each channel created here is numbered after all existing
						// ones.
						int channelOrder = ConnectivityUtils.getCurrentChannelCount(facility) + 1;
						multiplexedChannel = createChannel(facility, ctp, channelOrder);
					}
					// call the terminate on each channel
					// Return if any assignments were not made
					terminateChannelOnDI(multiplexedChannel, endPoint, assignedOrPendingAssignDI, pendingUnassignDI, designVersion, isAssigned, isPendingAssign, isPendingUnassign, 
							diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);

					// Stops at the first recorded error, leaving the rest of this level and all
					// deeper levels unprocessed.
					if (FeedbackProviderImpl.hasErrors()) {
						return;
					}
					
					if (assignedOrPendingAssignDI != null) {
						subAssignedOrPendingAssignDIs = assignedOrPendingAssignDI.getSubInterfaces();
					}
					
					if (pendingUnassignDI != null) {
						subPendingUnassignDIs = pendingUnassignDI.getSubInterfaces();
					}
					if (!isRateCodeHigherThanVC4(ctp)) {
						nextLevelCtps = getNextLevelCTPs(ctp);
					}
				}
				
				// Recursion pairs the CTP's children with the sub-interfaces of the DI chosen for
				// this CTP, so the DI hierarchy has to mirror the CTP hierarchy level by level.
				if(!Utils.isEmpty(nextLevelCtps)) {
					autoTerminateChannelsOnDIs(facility, nextLevelCtps, subAssignedOrPendingAssignDIs, subPendingUnassignDIs, endPoint, designVersion, isAssigned, isPendingAssign, isPendingUnassign,
							considerMappedCTPs, diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
				}
			}
		}
	}
	
	/**
	 * Clears terminations for every NOT_CONFIGURED_FOR_USE CTP in the list and, recursively, for
	 * all CTPs beneath it regardless of their own mode.
	 */
	private void handleNotConfiguredCTPs(List<ConnectionTerminationPoint> ctps) throws ValidationException {
		
		if(!Utils.isEmpty(ctps)) {
			for (ConnectionTerminationPoint ctp : ctps) {
				if(ctp.getMappingMode() == MappingMode.NOT_CONFIGURED_FOR_USE) {
					deleteNotConfiguredChannelTerminations(ctp);
				}
			}
		}
	}
	
	private void deleteNotConfiguredChannelTerminations(ConnectionTerminationPoint ctp) throws ValidationException {
		MultiplexedChannel multiplexedChannel = ConnectivityUtils.getMultiplexedChannelForCTP(ctp);
		if(multiplexedChannel != null) {
			deleteChannelTerminations(multiplexedChannel);
		}
		
		// Descends through TechnologyHelper's tree, not the capacity configuration, so it does not
		// depend on initCapacityConfigurationMap.
		List<ConnectionTerminationPoint> childCTPs = TechnologyHelper.getNextLevelCTPs(ctp, false);
		if(!Utils.isEmpty(childCTPs)) {
			for (ConnectionTerminationPoint childCTP : childCTPs) {
				deleteNotConfiguredChannelTerminations(childCTP);
			}
		}
	}
	
	/**
	 * Turns a channel off and releases its device interface assignments at both ends through the
	 * assignment manager, working in the secondary business interaction after flushing pending
	 * changes. Assigned and pending-assign assignments are unassigned one resource at a time.
	 * Meeting a PENDING_UNASSIGN assignment returns at once, skipping the remaining assignments,
	 * the Z end when met on the A end, and the closing flush.
	 */
	private void deleteChannelTerminations(MultiplexedChannel channelPipe) throws ValidationException {
		
		flushTransaction();
		ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
		
		MultiplexedConnectivity multiplexedConnectivity = (MultiplexedConnectivity) channelPipe;
		if (multiplexedConnectivity.getIsConfiguredForUse()) {
			multiplexedConnectivity.setIsConfiguredForUse(false);
		}
		PipeTerminationPoint aPoint = multiplexedConnectivity.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
		PipeTerminationPoint zPoint = multiplexedConnectivity.getPipeTerminationPoints().get(1).getPipeTerminationPoint();		
		
		List<Assignment> aDeviceAssignments = ConnectivityUtils.getEndPointAssignments(aPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
		List<Assignment> zDeviceAssignments = ConnectivityUtils.getEndPointAssignments(zPoint, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN, AssignmentState.PENDING_UNASSIGN);
		
		AssignmentManager assignmentManager = PersistenceHelper.makeAssignmentManager();
		if(!Utils.isEmpty(aDeviceAssignments)) {
			for (Assignment aDeviceAssignment : aDeviceAssignments) {
				List<ConsumableResource> aSideConsumableRes = new ArrayList<ConsumableResource>();
				aSideConsumableRes.add(aDeviceAssignment.getResource());
				
				if (aDeviceAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
					return;
				} else {//assigned or pending assign
					assignmentManager.unassignResourceFromTerminationPoint(aPoint, aSideConsumableRes);
				}
			}
		}
		
		if (!Utils.isEmpty(zDeviceAssignments)) {
			for (Assignment zDeviceAssignment : zDeviceAssignments) {
				List<ConsumableResource> zSideConsumableRes = new ArrayList<ConsumableResource>();
				zSideConsumableRes.add(zDeviceAssignment.getResource());
				if (zDeviceAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)) {
					return;
				} else {//assigned or pending assign
					assignmentManager.unassignResourceFromTerminationPoint(zPoint, zSideConsumableRes);
				}
			}
		}
		
		flushTransaction();
	}
	
	/**
	 * Returns, in DI order, the DIs whose rate code equals a counted CTP rate code, or is
	 * compatible with one when the connectivity.termination.apply.compatibility setting is true. A
	 * demand per rate code is built from the CTPs, and each matched DI lowers it by one; any
	 * demand left above zero is reported as notEnoughDIsAvailable. Surplus DIs are still returned,
	 * and a null or empty DI list returns an empty list without any check.
	 */
	private List<DeviceInterface> filterMatchingDIs(List<DeviceInterface> dis, List<ConnectionTerminationPoint> ctps) throws ValidationException {
		List<DeviceInterface> matchingDIs = new ArrayList<DeviceInterface>();
		if(!Utils.isEmpty(dis)) {
			Set<RateCode> ctpRateCodes = new HashSet<RateCode>();
			Map<RateCode, List<RateCode>> compatibliRateCodeMap = new HashMap<RateCode, List<RateCode>>();
			Map<RateCode, Integer> ctpCount =new HashMap<RateCode, Integer>();
			boolean checkCompatibility = SystemConfig.getInstance().getBooleanProperty("connectivity.termination.apply.compatibility", false);
			// rateCodeCounter is the length of the current run of consecutive CTPs with the same
			// rate code; it restarts at 1 whenever the rate code changes.
			int rateCodeCounter = 0;
			ConnectionTerminationPoint previousCtp = null;
			for (ConnectionTerminationPoint ctp : ctps) {
				if (previousCtp != null && !previousCtp.getRateCode().equals(ctp.getRateCode())){
					rateCodeCounter = 1;
				}else {
					rateCodeCounter++;
				}
				RateCode ctpRateCode = ctp.getRateCode();
				// CTPs that pass isRateCodeHigherThanVC4 but are UNAVAILABLE or
				// NOT_CONFIGURED_FOR_USE add no demand of their own.
				if(!isRateCodeHigherThanVC4(ctp) || 
						(!MappingMode.UNAVAILABLE.equals(ctp.getMappingMode())
								&& !MappingMode.NOT_CONFIGURED_FOR_USE.equals(ctp.getMappingMode()))) {
					ctpRateCodes.add(ctpRateCode);
					if (checkCompatibility) {
						List <RateCode> compatibleRateCodes =TechnologyHelper.getCompatibleRateCodes(ctpRateCode);
						compatibliRateCodeMap.put(ctpRateCode, compatibleRateCodes);
					}
					Integer count = ctpCount.get(ctpRateCode);
					if(count == null) {
						count = 0;
					}
					count++;
					// Demand for a rate code is the number of counted CTPs with it, raised to the
					// current run length if that is larger. Example: rate codes A, A, B, A give
					// runs 1, 2, 1, 1, so A ends at 3 and B at 1.
					if (count < rateCodeCounter) {
						count = rateCodeCounter;
					}
					ctpCount.put(ctpRateCode, count);
				}
				// Runs for every CTP, counted or not: an uncounted CTP whose rate code already has
				// demand can still raise that demand to the run length.
				Integer count = ctpCount.get(ctpRateCode);
				if (count != null) {
					if (count < rateCodeCounter) {
						count = rateCodeCounter;
						ctpCount.put(ctpRateCode, count);
					}
				}
				previousCtp = ctp;
			}
			
			// Each DI lowers at most one rate code's demand, and an exact match is always tried
			// before compatibility.
			for (DeviceInterface di : dis) {
				RateCode diRateCode = di.getRateCode();
				if (ctpRateCodes.contains(diRateCode)) {
					matchingDIs.add(di);
					Integer count = ctpCount.get(diRateCode);
					if(count == null) {
						count = 0;
					}
					count--;
					ctpCount.put(diRateCode, count);
				}
				else if (checkCompatibility) {
					// A compatible DI lowers the demand of the first entry found whose compatible
					// list contains its rate code; when several match, HashMap iteration order
					// decides which.
					for (Map.Entry<RateCode, List<RateCode>> entry : compatibliRateCodeMap.entrySet()) {
						if (entry.getValue().contains(diRateCode)) {
							RateCode ctpRateCode = entry.getKey();
							matchingDIs.add(di);
							Integer count = ctpCount.get(ctpRateCode);
							if(count == null) {
								count = 0;
							}
							count--;
							ctpCount.put(ctpRateCode, count);
							break;
						}
					}
				}
			}
			
			// Negative values mean more DIs than needed and pass; each rate code still short gets
			// its own error.
			for (Map.Entry<RateCode, Integer> entry : ctpCount.entrySet()) {
				if (entry.getValue() > 0) {
					RateCode ctpRateCode = entry.getKey();
					log.validationException("connectivity.notEnoughDIsAvailable", new IllegalArgumentException(), ctpRateCode.getName());
				}
			}
		}
		return matchingDIs;
	}
	
	/**
	 * Drops only NOT_CONFIGURED_FOR_USE CTPs and keeps the order; null or empty input gives an
	 * empty list.
	 */
	private List<ConnectionTerminationPoint> filterNotConfiguredCTPs(List<ConnectionTerminationPoint> ctps) {

		List<ConnectionTerminationPoint> configuredCTPs = new ArrayList<ConnectionTerminationPoint>();
		if(!Utils.isEmpty(ctps)) {
			for (ConnectionTerminationPoint ctp : ctps) {
				// Filter only NOT_CONFIGURED_FOR_USE CTPs. UNAVAILABLE & AVAILABLE ones are the one that can be configured.
				if(ctp.getMappingMode() != MappingMode.NOT_CONFIGURED_FOR_USE) {
					configuredCTPs.add(ctp);
				}
			}
		}
		return configuredCTPs;
	}
	
	/**
	 * Drops UNAVAILABLE CTPs that pass isRateCodeHigherThanVC4, keeping unavailable lower-rate
	 * ones and every other mode, in order.
	 */
	private List<ConnectionTerminationPoint> filterUnavailableHigherRateSDHCTPs(List<ConnectionTerminationPoint> ctps) {

		List<ConnectionTerminationPoint> configuredCTPs = new ArrayList<ConnectionTerminationPoint>();
		
		if(!Utils.isEmpty(ctps)) {
			for (ConnectionTerminationPoint ctp : ctps) {
				// Filter VC4 & higher rate codes CTPs for required mapping mode.
				if(ctp.getMappingMode() != MappingMode.UNAVAILABLE) {
					configuredCTPs.add(ctp);
				} else {
					if (!isRateCodeHigherThanVC4(ctp)){
						configuredCTPs.add(ctp);
					}
				}
			}
		}
		return configuredCTPs;
	}
	
	/**
	 * Marks the channel configured for use and records the DI for its endPoint termination point.
	 * For assigned or pending-assign, the DI is recorded only when that end has no termination in
	 * the same state yet. Pending-unassign is handled the same way, independently, afterwards.
	 */
	private void terminateChannelOnDI(MultiplexedChannel multiplexedChannel, ConnectivityEndpoint endPoint, DeviceInterface assignedOrPendingAssignDI, DeviceInterface pendingUnassignDI, PipeConfigurationVersion designVersion,
			boolean isAssigned, boolean isPendingAssign, boolean isPendingUnassign, 
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingUnAssignedMap) 
					throws ValidationException{
		
		DeviceInterface terminatedDI = null;
		
		MultiplexedConnectivity connectivity = (MultiplexedConnectivity)multiplexedChannel;
		if (!connectivity.getIsConfiguredForUse()){
			connectivity.setIsConfiguredForUse(true);
		}
		PipeTerminationPoint connectivityEndPoint = null;
	 	if (ConnectivityEndpoint.A_ENDPOINT.equals(endPoint)){
	 		connectivityEndPoint = connectivity.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
		}
		else {
			connectivityEndPoint =connectivity.getPipeTerminationPoints().get(1).getPipeTerminationPoint();
		}
		
		if(isAssigned || isPendingAssign) {
			if(isAssigned) {
				List<DeviceInterface> terminatedDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(connectivityEndPoint, AssignmentState.ASSIGNED);
				if (!Utils.isEmpty(terminatedDIs)) {
					terminatedDI =  terminatedDIs.get(0);
				}
			}else if(isPendingAssign){
				List<DeviceInterface> terminatedDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(connectivityEndPoint, AssignmentState.PENDING_ASSIGN);
				if (!Utils.isEmpty(terminatedDIs)) {
					terminatedDI =  terminatedDIs.get(0);
				}
			}
			if(terminatedDI == null) {
				terminateChannelOnDI(connectivityEndPoint, assignedOrPendingAssignDI, designVersion, isAssigned, isPendingAssign, isPendingUnassign, diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
			}
		}
		
		terminatedDI = null;
		if(isPendingUnassign) {
			List<DeviceInterface> terminatedDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(connectivityEndPoint, AssignmentState.PENDING_UNASSIGN);
			if (!Utils.isEmpty(terminatedDIs) ) {
				terminatedDI =  terminatedDIs.get(0);
			}
			if(terminatedDI == null) {
				terminateChannelOnDI(connectivityEndPoint, pendingUnassignDI, designVersion, isAssigned, isPendingAssign, isPendingUnassign, diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
			}

		}
	}

	/**
	 * Records di as the only DI for connectivityEndPoint in the map chosen by the first true flag,
	 * in the order assigned, pending assign, pending unassign. A later record for the same
	 * termination point replaces the earlier one, and pending changes are flushed after each
	 * record.
	 */
	private void terminateChannelOnDI(PipeTerminationPoint connectivityEndPoint, DeviceInterface di, PipeConfigurationVersion designVersion,
			boolean isAssigned, boolean isPendingAssign, boolean isPendingUnassign,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingUnAssignedMap) 
					throws ValidationException {
			
		if (isAssigned) {
			List<DeviceInterface> diList = new ArrayList<DeviceInterface>(1);
			diList.add(di);
			diAssignmentAssignedMap.put(connectivityEndPoint, diList);
		}else if(isPendingAssign) {
			List<DeviceInterface> diList = new ArrayList<DeviceInterface>(1);
			diList.add(di);
			diAssignmentPendingAssignedMap.put(connectivityEndPoint, diList);
		}else if(isPendingUnassign) {
			List<DeviceInterface> diList = new ArrayList<DeviceInterface>(1);
			diList.add(di);
			diAssignmentPendingUnAssignedMap.put(connectivityEndPoint, diList);
		}
		flushTransaction();
	}
	
	/**
	 * Checks, without making any assignment, that the given DIs can carry the facility's channels:
	 * the capacity configuration is loaded, the first-level CTPs are taken from it, and each
	 * non-null side is validated against them. A null facility, or both sides null, is reported as
	 * invalid input.
	 */
	@Override
	@Ruleable(extensionPoint = "Connectivity.validateChannelAutoTerminations")
	public void validateChannelAutoTerminations(M multiplexedFacility, DeviceInterface aSide, DeviceInterface zSide) throws ValidationException {		
		
		if (multiplexedFacility == null || (aSide == null && zSide == null)) {
			log.validationException("connectivity.invalidInputParameters", new IllegalArgumentException());
			return;
		}
		
		if (multiplexedFacility.isDetached()) {
			multiplexedFacility = connect(multiplexedFacility);
		}
		
		// DIs are reattached too, before their sub-interfaces are read below.
		if (aSide != null && aSide.isDetached()) {
			aSide= connect(aSide);
		}
		if (zSide != null && zSide.isDetached()){
			zSide = connect(zSide);
		}
		
		TrailTerminationPoint ttp = getTrailTerminationPoint(multiplexedFacility);
		initCapacityConfigurationMap(multiplexedFacility);
		List<ConnectionTerminationPoint> firstLevelCTPs = getNextLevelCTPs(ttp);
		if (!Utils.isEmpty(firstLevelCTPs)) {
			boolean isVirtualTermination = false;
			List<DeviceInterface> aSideDIs = null, zSideDIs = null;
			// Same RateCode instance test as in autoTerminateChannels: when it holds, the DI
			// itself stands for the first level instead of its sub-interfaces.
			if (multiplexedFacility.getRateCode() == firstLevelCTPs.get(0).getRateCode()) {
				isVirtualTermination = true;
				if (aSide != null) {
					aSideDIs = new ArrayList<DeviceInterface>();
					aSideDIs.add(aSide);
				}
				if (zSide != null) {
					zSideDIs = new ArrayList<DeviceInterface>();
					zSideDIs.add(zSide);
				}
			}
			if (aSide != null) {
				validateChannelTerminationOnDIs(firstLevelCTPs, isVirtualTermination ? aSideDIs :aSide.getSubInterfaces());
			}
			if (zSide != null) {
				validateChannelTerminationOnDIs(firstLevelCTPs, isVirtualTermination ? zSideDIs : zSide.getSubInterfaces());
			}
		}
	}
	
	/**
	 * Recursive dry run of the matching in autoTerminateChannelsOnDIs. When fewer DIs match than
	 * there are CTPs, it fails only if some CTP is neither UNAVAILABLE nor NOT_CONFIGURED_FOR_USE,
	 * naming the first CTP's rate code; otherwise it stops without looking deeper. An out-of-range
	 * index is tolerated only for unavailable or not configured higher-rate CTPs, and descent
	 * happens only below UNAVAILABLE lower-rate CTPs.
	 */
	private void validateChannelTerminationOnDIs(List<ConnectionTerminationPoint> ctps, List<DeviceInterface> dis) throws ValidationException {
		
		// Filter the DIs based on matching rate codes of ctps array.
		List<DeviceInterface> filteredDIs = filterMatchingDIs(dis, ctps);
		// Check whether enough DIs exists; only unavailable or not configured CTPs may lack a DI
		if(filteredDIs.size() < ctps.size()) {
			for (ConnectionTerminationPoint ctp : ctps) {
				if (!MappingMode.UNAVAILABLE.equals(ctp.getMappingMode()) && !MappingMode.NOT_CONFIGURED_FOR_USE.equals(ctp.getMappingMode())) {
					log.validationException("connectivity.notEnoughDIsAvailable", new IllegalArgumentException(), ctps.get(0).getRateCode().getName());
					return;
				}
			}
			return;
		}
		// Process channels
		int size = ctps.size();
		boolean ctpHasMixRateCodes = ctpHasMixRateCodes(ctps);
		for (int i = 0; i < size; i++) {
			ConnectionTerminationPoint ctp = ctps.get(i);
			int interfaceIndex = getInterfaceIndex(ctp);
			List<DeviceInterface> matchingDIs = new ArrayList<DeviceInterface>();
			matchingDIs.addAll(filteredDIs);
			if (ctpHasMixRateCodes) {
				List<ConnectionTerminationPoint> tempList = new ArrayList<ConnectionTerminationPoint>();
				tempList.add(ctp);
				matchingDIs = filterMatchingDIs(matchingDIs, tempList);
			}
			if (interfaceIndex + 1 > matchingDIs.size()) {
				if (isRateCodeHigherThanVC4(ctp) && (MappingMode.UNAVAILABLE.equals(ctp.getMappingMode())
						|| MappingMode.NOT_CONFIGURED_FOR_USE.equals(ctp.getMappingMode()))) {
					continue;
				}
				log.validationException("connectivity.notEnoughDIsAvailable", new IllegalArgumentException(), ctp.getRateCode().getName());
			}
			DeviceInterface subDI = matchingDIs.get(interfaceIndex);
			List<DeviceInterface> subDIs = subDI.getSubInterfaces();
			List<ConnectionTerminationPoint> nextLevelCtps = null; 
			if (ctp.getMappingMode() == MappingMode.UNAVAILABLE) {
				if (!isRateCodeHigherThanVC4(ctp)) {
					nextLevelCtps = getNextLevelCTPs(ctp);
				}
			}
			if(!Utils.isEmpty(nextLevelCtps)) {
				validateChannelTerminationOnDIs(nextLevelCtps, subDIs);
			}
		}	
	}
	
	
	/**
	 * Delegates with ignoreAllValidations false, so validations run and MAPPED CTPs are not
	 * reused.
	 */
	@Override
	@Ruleable(extensionPoint = "Connectivity.assignDeviceInterface")
	public E assignDeviceInterface(Connectivity connectivity, DeviceInterface di,
			ConnectivityEndpoint endPoint) throws ValidationException {
		return assignDeviceInterface(connectivity, di, endPoint, false);
	}
	
	/**
	 * Assigns the device interface to the multiplexed connectivity endpoint and
	 * terminates the multiplexed channels to its sub interfaces.
	 * 
	 * returns : connectivity entity being passed in 
	 * 
	 */
	@Override
	public E assignDeviceInterface(Connectivity connectivity, DeviceInterface di,
			ConnectivityEndpoint endPoint, boolean ignoreAllValidations) throws ValidationException {
		
		if (isDebugEnabled) {
			log.debug("", "Entered MultiplexedConnectivityManager.assignDeviceInterface()");
		}
		
		//Validate if API is invoked within BI
		ConnectivityUtils.validateBusinessInteraction(connectivity);
		
		//do not continue execution as there are no BI	
		if (FeedbackProviderImpl.hasErrors()){
			return null;
		}
		
		try {
			
			// The parent manager assigns di to the facility endpoint first; the channel
			// terminations are then derived from the facility endpoint's terminations.
			super.assignDeviceInterface((E)connectivity, di, endPoint, ignoreAllValidations);
			
			//attach connectivity to backend
			if (connectivity.isDetached()){
				connectivity = connect(connectivity);
			}
			
				// ignoreAllValidations does triple duty: it lets MAPPED CTPs receive terminations,
				// turns off termination validation, and makes processDIAssignmentMaps build
				// assignments directly.
				boolean considerMappedCTPS = ignoreAllValidations;
				Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentAssignedMap = new HashMap<PipeTerminationPoint,List<DeviceInterface>>();
				Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingAssignedMap = new HashMap<PipeTerminationPoint,List<DeviceInterface>>();
				Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingUnAssignedMap = new HashMap<PipeTerminationPoint,List<DeviceInterface>>();
				
				//creates and also terminates multiplexed channels to device interface
				createAndAutoTerminateChannels((M) connectivity, endPoint, !ignoreAllValidations, considerMappedCTPS, diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap);
				
				//creates device interface assignments for multiplexed channels and its associated pipe termination points
				processDIAssignmentMaps(diAssignmentAssignedMap, diAssignmentPendingAssignedMap, diAssignmentPendingUnAssignedMap, considerMappedCTPS);
			
			flushTransaction();
			
			if (isDebugEnabled) {
				log.debug("", "Leaving MultiplexedConnectivityManager.assignDeviceInterface()");
			}
		}
		catch (ValidationException ve) {
			throw ve;
		}
		catch (Throwable t) {
			// Validation failures propagate; any other failure is logged with the connectivity
			// identifier and DI id, and the connectivity is still returned.
			log.error("connectivity.tpAssignmentError", connectivity.getConnectivityIdentifier(), di.getId());
			log.error("", t);
			return (E) connectivity;
		}
		finally{
			// Leaves the secondary business interaction active on every exit, rather than the
			// caller's context.
			ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
			RequestPolicyHelper.checkPolicy();
		}
		
		return (E) connectivity;
	}
	
	/**
	 * Breadth-first search from the facility's TTP for CTPs that can carry requiredRc. A match is
	 * AVAILABLE, not consumed in the business interaction, has an equal or compatible rate code
	 * and, when signalAddresses is given, a listed signal address, and already has a channel.
	 * UNAVAILABLE CTPs are descended into; other modes are neither returned nor searched. The
	 * search stops once the result holds quantity CTPs; a negative quantity searches the whole
	 * tree.
	 */
	@Override
	@Ruleable(extensionPoint = "Connectivity.findBestMatch")
	public List<ConnectionTerminationPoint> findBestMatch(M facility,
			RateCode requiredRc, int quantity, List<String> signalAddresses)
			throws ValidationException {
		// Contexts are swapped for the traversal and swapped back afterwards only if a swap took
		// place.
		boolean swapped = ConnectivityUtils.swapContexts(true);
		Queue treeTraversalQueue = new LinkedBlockingQueue<Object>();
		List returnedCTPList = new ArrayList<Object>();
		// The search starts at the signal termination point of the facility's first pipe
		// termination point.
		TrailTerminationPoint ttp = (TrailTerminationPoint) TechnologyHelper.getPipeTerminationPoints(facility).iterator().next().getSignalTerminationPoint();
		treeTraversalQueue.add(ttp);
		boolean requirementMet = false;
		while (!treeTraversalQueue.isEmpty() && !requirementMet) {
			Object queueObj = treeTraversalQueue.remove();
			List signalArtifacts = TechnologyHelper.getChildObjects(queueObj);
			if (signalArtifacts != null && !signalArtifacts.isEmpty()) {
				// Only the first child's type is checked: a list starting with a signal
				// termination point is examined member by member, and any other list is queued
				// whole so the walk passes through intermediate signal objects.
				if (signalArtifacts.get(0) instanceof SignalTerminationPoint) {
					for (Object stp : signalArtifacts) {
						if (stp instanceof ConnectionTerminationPoint) {
							ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) stp;
							
							if (ctp.getMappingMode() == MappingMode.AVAILABLE && !PipeHelper.isCTPConsumedInBI(ctp)) {
								boolean rateCodeMatched = false;
								if (ctp.getRateCode().equals(requiredRc)) {
									rateCodeMatched = true;
								} else {
									rateCodeMatched = TechnologyHelper.compatibilityExists(ctp.getRateCode(), requiredRc);
								}
								if (rateCodeMatched == true) {
									if (signalAddresses != null && !signalAddresses.isEmpty()) {
										// With signal addresses given, a CTP whose address is not
										// listed is skipped even if it otherwise matches.
										if (signalAddresses.contains(ctp.getSignalAddress())) {
											// add CTP only if there is a channel
											MultiplexedChannel channel = ConnectivityUtils
													.getMultiplexedChannelForCTP(ctp);
											if (channel != null) {
												returnedCTPList.add(ctp);
											}
										}
									} else {
										MultiplexedChannel channel = ConnectivityUtils.getMultiplexedChannelForCTP(ctp);
										
										if (channel != null) {
											returnedCTPList.add(ctp);
										}
									}
								}
								
							}
							else if (ctp.getMappingMode() == MappingMode.UNAVAILABLE) {
								treeTraversalQueue.add(stp);
							}
							
						} else {
							treeTraversalQueue.add(stp);
						}
						// The quantity check runs after every examined child, not only after
						// additions.
						if (returnedCTPList.size() == quantity) {
							requirementMet = true;
							break;
						}
					}
				} else {
					treeTraversalQueue.addAll(signalArtifacts);
				}

			}

		}
		if (swapped) {
			ConnectivityUtils.swapContexts(false);
		}
		return returnedCTPList;
	}	
	
	/**
	 * Removes the channel terminations on the endpoint, then unassigns the facility's DI through
	 * the parent manager. Validation failures propagate; any other failure is logged and the
	 * connectivity is still returned. The secondary business interaction is left active on every
	 * exit.
	 */
	@Override
	public E unassignDeviceInterface(Connectivity connectivity, DeviceInterface di, ConnectivityEndpoint endpoint, boolean ignoreRiders) throws ValidationException {
		
		if (log.isDebugEnabled()){
			String cid = null;
			if (connectivity != null) {
				cid = connectivity.getConnectivityIdentifier();
			}
			log.debug("", "entered MultiplexedConnectivityManager.unassignDeviceInterface for connectivity" + cid);
		}
		
		//Validate if API is invoked within BI
		ConnectivityUtils.validateBusinessInteraction(connectivity);
		
		//do not continue execution as there are no BI	
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		
		try
		{
			// Channels go first because removeChannelTerminations returns early when the facility
			// end has no assigned or pending-assign DI, which the later parent unassignment may
			// change.
			removeChannelTerminations((M)connectivity,endpoint, ignoreRiders);
			
			connectivity=super.unassignDeviceInterface((E)connectivity,di,endpoint, ignoreRiders);
			
			if (log.isDebugEnabled()){
				log.debug("", "leaving MultiplexedConnectivityManager.unassignDeviceInterface for connectivity" );
			}
		}
		catch (ValidationException ve)
		{
			throw ve;
		}
		catch (Throwable t){
			log.error("", t);
			return (E)connectivity;
		}
		finally{
			ConnectivityUtils.switchContext((BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction());
			RequestPolicyHelper.checkPolicy();
		}
		
		return (E)connectivity;
	}
	
	/**
	 * creates device interface assignments for multiplexed channels and its associated pipe termination points
	 * 
	 * @param diAssignmentAssignedMap
	 * @param diAssignmentPendingAssignedMap
	 * @param diAssignmentPendingUnAssignedMap
	 * @param ignoreAllValidations
	 * @throws ValidationException
	 */
	private void processDIAssignmentMaps(
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingAssignedMap,
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentPendingUnAssignedMap,
			boolean ignoreAllValidations)throws ValidationException{

		// Pending changes are flushed before the business interactions are read; with neither a
		// primary nor a secondary one, the context is explicitly switched to none.
		flushTransaction();
		
		BusinessInteraction primaryBI = ((BusinessInteraction) UserEnvironmentFactory
				.getBusinessInteraction());

		BusinessInteraction secondaryBI = ((BusinessInteraction) UserEnvironmentFactory
				.getSecondaryBusinessInteraction());

		if (primaryBI == null && secondaryBI == null){
			ConnectivityUtils.switchContext(null);
		}
		
		// DIs from all three maps are gathered so federation data is assigned once for all of
		// them; an error there stops before any assignment is made.
		List<DeviceInterface> resources = new ArrayList<>();
		
		for (PipeTerminationPoint terminationPoint : diAssignmentAssignedMap.keySet()){
			List<DeviceInterface> dis = diAssignmentAssignedMap.get(terminationPoint);
			if (dis != null && !dis.isEmpty())
				resources.addAll(dis);
		}
		
		for (PipeTerminationPoint terminationPoint : diAssignmentPendingAssignedMap.keySet()){
			List<DeviceInterface> dis = diAssignmentPendingAssignedMap.get(terminationPoint);
			if (dis != null && !dis.isEmpty())
				resources.addAll(dis);
		}
		
		for (PipeTerminationPoint terminationPoint : diAssignmentPendingUnAssignedMap.keySet()){
			List<DeviceInterface> dis = diAssignmentPendingUnAssignedMap.get(terminationPoint);
			if (dis != null && !dis.isEmpty())
				resources.addAll(dis);
		}
		
		FederationManager fm = PersistenceHelper.makeFederationManager();
		fm.assignFederationData(resources);
		
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		
		// The maps are turned into assignments in a fixed order: assigned, pending assign, pending
		// unassign.
		processDIAssignmentMap(diAssignmentAssignedMap, AssignmentState.ASSIGNED, ignoreAllValidations);
		
		processDIAssignmentMap(diAssignmentPendingAssignedMap, AssignmentState.PENDING_ASSIGN, ignoreAllValidations);
		
		processDIAssignmentMap(diAssignmentPendingUnAssignedMap, AssignmentState.PENDING_UNASSIGN, ignoreAllValidations);
		
		//turn off the multiple table constraint dependency for this flush and restore the old value afterwards
		JpaEntityManager jpaEM = JpaHelper.getEntityManager(this.getPersistenceManager());
		UnitOfWork uow = jpaEM.getUnitOfWork();
		ClassDescriptor classDescriptor = uow.getDescriptor(DeviceInterfaceAssignmentToPipeTerminationPointDAO.class);
		// The current flag is read first so the finally block restores it even if the flush fails.
		boolean constraintDep = classDescriptor.hasMultipleTableConstraintDependecy();
		
		try{
			classDescriptor.setHasMultipleTableConstraintDependecy(false);
			flushTransaction();
			
		}
		finally{
			classDescriptor.setHasMultipleTableConstraintDependecy(constraintDep);
		}
		
		if (ignoreAllValidations) {
			processConsumerTerminationPoints(diAssignmentAssignedMap);
			processConsumerTerminationPoints(diAssignmentPendingAssignedMap);
			processConsumerTerminationPoints(diAssignmentPendingUnAssignedMap);
		}
	}
	
	/**
	 * Creates the assignments for one map and stamps them with state when there is no business
	 * interaction or it is a pipe configuration version; under any other business interaction the
	 * admin state is left as the creating code set it.
	 */
	private List<Assignment> processDIAssignmentMap(
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentMap, AssignmentState state, 
			boolean ignoreAllValidations) 
					throws ValidationException{
		List<Assignment> assignments = new ArrayList<Assignment>();
		
		BusinessInteraction bi = ((BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction());
		
		if (ignoreAllValidations) {//create the termination point assignments directly
			assignments = assignDIsToPipeTP(diAssignmentMap);
		}else{
			//assign through the assignment manager, skipping the effective date validation
			AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();	
			for (PipeTerminationPoint pipeTP : diAssignmentMap.keySet()){
				List<DeviceInterface> diList = diAssignmentMap.get(pipeTP);

				// The skip flag is added to the user environment before each assignment call.
				UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
				if (env !=null){
					env.addUserData("SKIP_EFFECTIVE_DATE_VALIDATION", "true");
				}
				
				assignments.addAll(assignMgr.assignResourceToTerminationPoint(pipeTP, diList, null, null));
			}
		}
		
		if (bi == null || (bi != null && bi instanceof PipeConfigurationVersion)) {
			for (Assignment assignment : assignments) {
				assignment.setAdminState(state);
			}
		}
		return assignments;
	}
	
	/**
	 * Builds each termination point's assignment directly through
	 * AssignmentManagerImpl.makeTerminationPointAssignment using only the first DI of its list;
	 * lists recorded by terminateChannelOnDI hold exactly one.
	 */
	private <E extends Assignment> List<E> assignDIsToPipeTP(
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentMap) 
					throws ValidationException{
		List<E> assignments = new ArrayList<E>();
		AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();	
		for (PipeTerminationPoint terminationPoint : diAssignmentMap.keySet()) {
			List<DeviceInterface> dis = diAssignmentMap.get(terminationPoint);
			DeviceInterface di = dis.get(0);//Map should only have one device interface for the given endpoint
			E assignment = (E)((AssignmentManagerImpl)assignMgr).makeTerminationPointAssignment(di, terminationPoint, true, false);
			assignments.add(assignment);
		}
		
		return assignments;
	}

	private void processConsumerTerminationPoints(
			Map<PipeTerminationPoint,List<DeviceInterface>> diAssignmentMap) 
					throws ValidationException{		
		for (PipeTerminationPoint terminationPoint : diAssignmentMap.keySet()) {
			List<DeviceInterface> dis = diAssignmentMap.get(terminationPoint);
			DeviceInterface di = dis.get(0);//Map should only have one device interface for the given endpoint
	   }
	}

}
