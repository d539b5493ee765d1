/*
 * Checks whether a node can be inserted into a network edge by testing the edge, the connectivity
 * behind it and a logical device. Each check that fails calls the shared log's validationException
 * with an insertNode message key and the name or display info of the entity that failed. Lookups
 * of pipes, edges and nodes go through the NetworkManager built in the constructor. Endpoint
 * interfaces and impacted networks come from a new InsertRemoveNodeUtil made on each call. The
 * only state kept between calls is that manager, so the checks can run in any order, and
 * getMappedConnectivity supplies the pipe that most of the other checks take.
 */
package oracle.communications.inventory.api.network;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.MultiplexedConnectivityManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignment;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class InsertNodeValidator {
	/**
	 * Built once per validator in the constructor and used by every edge, pipe and node lookup
	 * below.
	 */
	private NetworkManager netMgr;
	protected static final Log log = LogFactory.getLog(InsertNodeValidator.class);

	public InsertNodeValidator(){
		netMgr = PersistenceHelper.makeNetworkManager();
	}

	/**
	 * Finds the one connectivity behind an edge: of the pipes mapped to the edge, only
	 * Connectivity instances count, and there must be exactly one.
	 */
	public Pipe getMappedConnectivity(NetworkEdge sourceEdge) throws ValidationException{
		List<Pipe> pipes =netMgr.getAssociatedPipesWithNetEdge(sourceEdge);
		if(Utils.isEmpty(pipes)){
			log.validationException("insertNode.edgeNotMappedToAnyConnectivity", new IllegalArgumentException(), sourceEdge.getName(), sourceEdge.getNetwork().getDisplayInfo());
		}
		// Pipes that are not Connectivity are dropped here, so an edge mapped only to such pipes
		// is reported the same way as an edge with no mapping.
		List<Connectivity> connectivities = new ArrayList<Connectivity>();
		for(Pipe p:pipes){
			if (p instanceof Connectivity){
				connectivities.add((Connectivity)p);
			}
		}
		if(!Utils.isEmpty(connectivities)){
			if(connectivities.size() > 1){
				log.validationException("insertNode.mappedmultipleConnectivities", new IllegalArgumentException(), sourceEdge.getName(), sourceEdge.getNetwork().getDisplayInfo());
			}
		}else{
			log.validationException("insertNode.edgeNotMappedToAnyConnectivity", new IllegalArgumentException(), sourceEdge.getName(), sourceEdge.getNetwork().getDisplayInfo());
		}
		// The chosen connectivity must also be TDM, and isSourceATDMConnectivity reports it when
		// it is not.
		Pipe connectivity=connectivities.get(0);
		isSourceATDMConnectivity(connectivity );
		return connectivity;
	}

	/**
	 * Returns true when two edges mapped to the pipe are in the same network. For example, edges
	 * in networks N1, N2 and N1 match on the third edge, while edges each in a different network
	 * give false.
	 */
	public boolean doesThisConnectivityRepresentsMultipleEdges(Pipe pipe)throws ValidationException{
		List<NetworkEdge> networkEdges = netMgr.getAssociatedNetworkEdgesForAPipe(pipe);
		HashSet<Network> networkSet = new HashSet<>();
		for(NetworkEdge edge: networkEdges){
			if(networkSet.contains(edge.getNetwork())) {
				log.validationException("insertNode.connRepresentingMultipleEdges", new IllegalArgumentException(), pipe.getDisplayInfo());
				return true;
			}else{
				networkSet.add(edge.getNetwork());
			}

		}
		return false;
	}

	/**
	 * A null target rate code skips the check. Otherwise both interfaces must have a rate code
	 * equal to the target. An interface with no rate code counts as a mismatch and is reported
	 * with a null name.
	 */
	public void validateDIRateCodes(RateCode targetConnectivityRateCode,DeviceInterface nodeInterfaceOne,DeviceInterface nodeInterfaceTwo) throws ValidationException{
		if((targetConnectivityRateCode!=null) && (!targetConnectivityRateCode.equals(nodeInterfaceOne.getRateCode()) || !targetConnectivityRateCode.equals(nodeInterfaceTwo.getRateCode()))){
			log.validationException("insertNode.facilityDIRateCodeMatchFail", new IllegalArgumentException(), nodeInterfaceOne.getRateCode() != null ? nodeInterfaceOne.getRateCode().getName() : null, nodeInterfaceTwo.getRateCode() != null ? nodeInterfaceTwo.getRateCode().getName() : null, targetConnectivityRateCode.getName());
		}
	}

	public void validateDIHierarchy(Pipe sourcePipe,DeviceInterface nodeInterfaceOne,DeviceInterface nodeInterfaceTwo ) throws ValidationException{
		// sourcePipe must be a MultiplexedConnectivity, since the cast below throws
		// ClassCastException for any other pipe; the manager then applies its channel
		// auto-termination rules to the two interfaces.
		MultiplexedConnectivityManager manager = (MultiplexedConnectivityManager) PersistenceHelper.makeConnectivityManager(MultiplexedConnectivity.class);
		manager.validateChannelAutoTerminations((MultiplexedConnectivity)sourcePipe,nodeInterfaceOne,nodeInterfaceTwo);
	}

	public boolean isSourceATDMConnectivity(Pipe pipe) throws ValidationException{
		if (!(pipe instanceof TDMConnectivity)){
			log.validationException("insertNode.facilityNotTDM", new IllegalArgumentException(),pipe.getDisplayInfo());
		}
		return true;
	}

	public void validateDeviceNetworkLocation(LogicalDevice device) throws ValidationException{
		if(Utils.isBlank(device.getNetworkLocationEntityCode())){
			log.validationException("insertNode.invalidDeviceEntityLocation", new IllegalArgumentException(), device.getName());
		}
	}

	/**
	 * Both the A and Z endpoints must resolve to a device interface. The pipe is cast to
	 * Connectivity, so any other pipe type fails with ClassCastException.
	 */
	public boolean isConnectivityTerminatedToLDs(Pipe pipe) throws ValidationException{
		InsertRemoveNodeUtil util = new InsertRemoveNodeUtil();
		DeviceInterface aSideMediaInterface = util.getDeviceInterfaceForConnectivity((Connectivity)pipe, ConnectivityEndpoint.A_ENDPOINT);
		DeviceInterface zSideMediaInterface = util.getDeviceInterfaceForConnectivity((Connectivity)pipe, ConnectivityEndpoint.Z_ENDPOINT);
		if(aSideMediaInterface == null || zSideMediaInterface == null){
			log.validationException("insertNode.sourceConnNotTerminated", new IllegalArgumentException(),pipe.getDisplayInfo());
		}
		return true;
	}

	/**
	 * Calls ConnectivityUtils to decide whether the pipe is a rider facility, and reports it and
	 * returns true when it is.
	 */
	public boolean isThisARiderFacility(Pipe pipe) throws ValidationException{
		if (ConnectivityUtils.isThisARiderFacility(pipe)) {
			log.validationException("insertNode.ConnectivityIsRider", new IllegalArgumentException(),pipe.getDisplayInfo());
			return true;
		}
		return false;
	}

	/**
	 * Compares the networks that hold the device's nodes with every network the edge impacts, as
	 * returned by InsertRemoveNodeUtil. Returns true on the first match; List.contains relies on
	 * each network's equals.
	 */
	public boolean isThisDeviceAlreadyPartOfSameOrImpactedNetworks(LogicalDevice device,NetworkEdge edge)throws ValidationException{
		InsertRemoveNodeUtil util = new InsertRemoveNodeUtil();
		List<Network> impactedNetworks=util.getAllImpactedNetworks(edge);
		List<NetworkNode> networkNodes =netMgr.getAssociatedNetworkNodesForALogicalDevice(device);
		for(NetworkNode node :networkNodes){
			if(impactedNetworks.contains(node.getNetwork())){
				log.validationException("insertNode.devicePartOfImpactedNetwork", new IllegalArgumentException(),device.getName());
				return true;
			}
		}
		return false;
	}

	public boolean doesThisConnectivityHavePendingUnassignedChannels(Pipe sourcePipe) throws ValidationException{
		boolean eval=true;
		// Only a MultiplexedConnectivity goes through the query; any other pipe is reported as not
		// TDM.
		if(sourcePipe instanceof MultiplexedConnectivity){
			MultiplexedConnectivity tdm =(MultiplexedConnectivity)sourcePipe;
			Finder f = PersistenceHelper.makeFinder();
			try {
				// Selects consumers of the child pipes that PipeRel links to this pipe as parent,
				// where the consumer's admin state is PENDING_UNASSIGN. Any such consumer means a
				// channel is still being released.
				String jpql = "select o from PipeConsumer o where o.pipe.entityId in (select rel.childPipe.entityId from PipeRel rel where rel.parentPipe=:pPipe) and o.adminState=:pUnassign";
				f.addParameter("pPipe", sourcePipe);
				f.addParameter("pUnassign", AssignmentState.PENDING_UNASSIGN);
				Collection channelsInUnassign= f.findByJPQL(jpql);
				if (!Utils.isEmpty(channelsInUnassign)) {
					log.validationException("insertNode.sourceChannelPendingUnassign", new IllegalArgumentException(),sourcePipe.getDisplayInfo());
				}
			} finally {
				if (f!=null){
					f.close();
				}
			}
		}else{
			log.validationException("insertNode.facilityNotTDM", new ValidationException(),sourcePipe.getDisplayInfo());
		}
		return eval;

	}

	/**
	 * Reads the current assignment of the interface at each end of the connectivity. A missing
	 * interface or assignment on either side is reported with the same message as a pending
	 * unassign. When both assignments exist, either one being PENDING_UNASSIGN is reported.
	 */
	public boolean isAnyOfTheDIInPendingUnassignState(Pipe sourcePipe) throws ValidationException{

		InsertRemoveNodeUtil util = new InsertRemoveNodeUtil();
		DeviceInterface aSideInterface = util.getDeviceInterfaceForConnectivity((Connectivity)sourcePipe, ConnectivityEndpoint.A_ENDPOINT);
		DeviceInterface zSideInterface = util.getDeviceInterfaceForConnectivity((Connectivity)sourcePipe, ConnectivityEndpoint.Z_ENDPOINT);
		DeviceInterfaceAssignment aSideAssignment = aSideInterface != null ? aSideInterface.getCurrentAssignment() : null;
		DeviceInterfaceAssignment zSideAssignment = zSideInterface != null ? zSideInterface.getCurrentAssignment() : null;
		if(aSideAssignment !=null && zSideAssignment !=null){
			if(aSideAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN) || zSideAssignment.getAdminState().equals(AssignmentState.PENDING_UNASSIGN)){
				log.validationException("insertNode.DIinPendingUnassignedState", new IllegalArgumentException(),sourcePipe.getDisplayInfo());
			}
		}else {
			log.validationException("insertNode.DIinPendingUnassignedState", new IllegalArgumentException(),sourcePipe.getDisplayInfo());
		}
		return false;
	}
}
