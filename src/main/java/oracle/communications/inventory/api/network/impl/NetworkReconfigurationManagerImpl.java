/*
 * Inserts a logical device as a new node into a TDM network edge, or removes such a node,
 * rebuilding the connectivities underneath. Insert splits the edge's connectivity into two new
 * ones that pass through the device. Remove merges the two connectivities meeting at the node into
 * one. Both operations validate first and return without changes when the static
 * FeedbackProviderImpl has errors. Otherwise they read the old endpoint interfaces, unterminate
 * the old connectivities, create and terminate the new ones, groom the old onto the new, and
 * finally replace the network edges, with InsertRemoveNodeUtil doing most of the work.
 */
package oracle.communications.inventory.api.network.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.TDMConnectivityManager;
import oracle.communications.inventory.api.connectivity.impl.TDMConnectivityManagerImpl;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetNodeNetEdgeRel;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.common.TDMConnectivity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.network.InsertNodeValidator;
import oracle.communications.inventory.api.network.InsertRemoveNodeUtil;
import oracle.communications.inventory.api.network.NetworkManager;
import oracle.communications.inventory.api.network.NetworkReconfigurationManager;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Implementation of <code>Network Reconfiguration Manager</code> interface.
 *
 */
public class NetworkReconfigurationManagerImpl extends BaseInvManager implements
		NetworkReconfigurationManager {
	protected static final Log log = LogFactory.getLog(PipeManager.class);
	/**
	 * The debug level is read once, when this manager is constructed, so later changes to the log
	 * level do not affect an existing instance.
	 */
	private final boolean debugEnabled = log.isDebugEnabled(); 

	@Override
	public void insertNetworkNode(NetworkEdge sourceEdge, LogicalDevice logicalDevice, DeviceInterface nodeInterfaceOne, DeviceInterface nodeInterfaceTwo) throws ValidationException {
		if (debugEnabled) {
            log.debug("",
                "Executing insertNetworkNode");
        }
		
		InsertRemoveNodeUtil util = new InsertRemoveNodeUtil();
		NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
		Connectivity sourceConnectivity = null;
		
		// Validation reports problems through the shared feedback provider rather than by
		// throwing, so the hasErrors check below is what stops the insert.
		validateNodeInsert(sourceEdge, logicalDevice, nodeInterfaceOne, nodeInterfaceTwo);
		if(FeedbackProviderImpl.hasErrors())
		{
			return;
		}
		
		// Only the first pipe mapped to the edge becomes the source; get(0) throws
		// IndexOutOfBoundsException if the edge maps to none.
		sourceConnectivity = (Connectivity)netMgr.getAssociatedPipesWithNetEdge(sourceEdge).get(0);
		
		util.insertDevice(logicalDevice, sourceEdge.getNetwork());
		util.insertNode(logicalDevice, sourceEdge);
		
		// Both end interfaces are read before the source is unterminated at the next step, because
		// the two new connectivities are terminated on them afterwards.
		DeviceInterface aSideInterface = util.getDeviceInterfaceForConnectivity(sourceConnectivity,
				ConnectivityEndpoint.A_ENDPOINT);
		DeviceInterface zSideInterface = util.getDeviceInterfaceForConnectivity(sourceConnectivity,
				ConnectivityEndpoint.Z_ENDPOINT);
		
		util.unterminateConnectivityWithRiders(sourceConnectivity);
		
		// The first target runs from the source's A location to the device's location, and the
		// second from the device's location to the source's Z location.
		List<Pipe> targetConnectivities = createTargetConnectivitiesForInsertNode(logicalDevice, sourceConnectivity);
		
		//Complete DesignVersion
		ConnectivityManager conMgr = PersistenceHelper.makeConnectivityManager();
		conMgr.completeDesignVersion(sourceConnectivity);
		
		if((Connectivity)targetConnectivities.get(0)!= null) {
			// The first target is terminated from the old A interface to nodeInterfaceOne and the
			// second from nodeInterfaceTwo to the old Z interface. For example, X–Y becomes
			// X–D(one) and D(two)–Y.
			util.terminateConnectivity(((Connectivity)targetConnectivities.get(0)), aSideInterface, nodeInterfaceOne);
		}
		
		if((Connectivity)targetConnectivities.get(1)!= null) {
		    util.terminateConnectivity(((Connectivity)targetConnectivities.get(1)), nodeInterfaceTwo, zSideInterface);
		}
		
		List<Pipe> targetList = new ArrayList<Pipe>();
		targetList.add((Connectivity)targetConnectivities.get(0));
		targetList.add((Connectivity)targetConnectivities.get(1));
		
		// The list keeps the target order [A-side, Z-side], which is the order the grooming
		// receives them.
		util.perform1ToNGrooming(sourceConnectivity, targetList);
		
		// The source edge is replaced using the two new connectivities and the inserted device;
		// the two middle arguments are passed as null.
		util.replaceEdgeForNodeInsert(sourceEdge, (NetworkConnectivity) targetConnectivities.get(0), (NetworkConnectivity)targetConnectivities.get(1), null, null, logicalDevice);
		
		if (debugEnabled) {
            log.debug("",
                "Exiting insertNetworkNode");
        }
	}
	
	/**
	 * Creates the two target connectivities for a node insert. This method is meant only for the TDM flow.
	 * 
	 * @param logicalDevice
	 * @param sourceConnectivity
	 * @return (List<Pipe>) List of the created target connectivities.
	 * @throws ValidationException
	 */
	private List<Pipe> createTargetConnectivitiesForInsertNode(LogicalDevice logicalDevice, Connectivity sourceConnectivity) throws ValidationException{
		InsertRemoveNodeUtil util = new InsertRemoveNodeUtil();
		List<Pipe> targetConnectivities = new ArrayList<Pipe>();
		
		// The source must be both a MultiplexedConnectivity and a NetworkConnectivity, or these
		// casts throw ClassCastException.
		RateCode sourceRateCode = ((MultiplexedConnectivity)sourceConnectivity).getRateCode();
		String deviceNetworkLocationEntityCode = logicalDevice.getNetworkLocationEntityCode();
		TDMConnectivityManager tdmMgr = (TDMConnectivityManager)PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
		String aNetworkLocationEntityCode = ((NetworkConnectivity)sourceConnectivity).getANetworkLocationEntityCode();
		String zNetworkLocationEntityCode = ((NetworkConnectivity)sourceConnectivity).getZNetworkLocationEntityCode();
		
		//Create connectivity
		NetworkConnectivity con1 = tdmMgr.makeTDMFacility(sourceConnectivity.getSpecification());
		con1.setRateCode(sourceRateCode);
		con1.setTechnology(sourceConnectivity.getTechnology());
		con1.setConnectivityFunction(((NetworkConnectivity)sourceConnectivity).getConnectivityFunction());
		con1.setIdentifierFormat(sourceConnectivity.getIdentifierFormat());
		con1.setAdminState(InventoryState.INSTALLED);
		
		NetworkConnectivity con2 = tdmMgr.makeTDMFacility(sourceConnectivity.getSpecification());
		con2.setRateCode(sourceRateCode);
		con2.setTechnology(sourceConnectivity.getTechnology());
		con2.setConnectivityFunction(((NetworkConnectivity)sourceConnectivity).getConnectivityFunction());
		con2.setIdentifierFormat(sourceConnectivity.getIdentifierFormat());
		con2.setAdminState(InventoryState.INSTALLED);
		
		// Each call asks for one connectivity and keeps only the first result; its capacity
		// configuration is copied from the source below, not made anew.
		NetworkConnectivity target1Con = ((NetworkConnectivity)((TDMConnectivityManagerImpl) tdmMgr).createConnectivity(con1, aNetworkLocationEntityCode, deviceNetworkLocationEntityCode, 1, true, false).get(0));
		NetworkConnectivity target2Con = ((NetworkConnectivity)((TDMConnectivityManagerImpl) tdmMgr).createConnectivity(con2, deviceNetworkLocationEntityCode, zNetworkLocationEntityCode, 1, true, false).get(0));
		
		targetConnectivities.add(target1Con);
		targetConnectivities.add(target2Con);
		
		//copy capacity configuration from source
		util.copyCapacityConfiguration(sourceConnectivity, (Connectivity)targetConnectivities.get(0));
		util.copyCapacityConfiguration(sourceConnectivity, (Connectivity)targetConnectivities.get(1));
		
		return targetConnectivities;
	}

	
	@Override
	public void removeNetworkNode(NetworkNode nodeToBeRemoved) throws ValidationException{
		InsertRemoveNodeUtil util = new InsertRemoveNodeUtil();
		NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
		validateNodeRemove(nodeToBeRemoved);
		
		if(FeedbackProviderImpl.hasErrors()){
			return;
		}
		
		// The node must have at least two edge relations, or next() throws NoSuchElementException.
		// The set's iteration order decides which edge becomes source1, and source1 supplies the A
		// side and the attributes of the merged connectivity.
		Set<NetNodeNetEdgeRel> rels = nodeToBeRemoved.getNetworkEdges();
		
		NetworkEdge source1Edge = null;
		NetworkEdge source2Edge = null;
		Iterator relsItr = rels.iterator();
		source1Edge = ((NetNodeNetEdgeRel)relsItr.next()).getNetworkEdge();
		source2Edge = ((NetNodeNetEdgeRel)relsItr.next()).getNetworkEdge();
		
		// As with insert, only the first pipe of each edge is used.
		Pipe source1Pipe = netMgr.getAssociatedPipesWithNetEdge(source1Edge).get(0);
		Pipe source2Pipe = netMgr.getAssociatedPipesWithNetEdge(source2Edge).get(0);
		
		// All four end interfaces are read before both sources are unterminated, because the new
		// connectivity is terminated on two of them.
		DeviceInterface aSideInterface1 = util.getDeviceInterfaceForConnectivity((Connectivity)source1Pipe, ConnectivityEndpoint.A_ENDPOINT);
		DeviceInterface zSideInterface1 = util.getDeviceInterfaceForConnectivity((Connectivity)source1Pipe, ConnectivityEndpoint.Z_ENDPOINT);		
		DeviceInterface aSideInterface2 = util.getDeviceInterfaceForConnectivity((Connectivity)source2Pipe, ConnectivityEndpoint.A_ENDPOINT);
		DeviceInterface zSideInterface2 = util.getDeviceInterfaceForConnectivity((Connectivity)source2Pipe, ConnectivityEndpoint.Z_ENDPOINT);
		
		util.unterminateConnectivityWithRiders((Connectivity)source1Pipe);
		util.unterminateConnectivityWithRiders((Connectivity)source2Pipe);
		
		// The first logical device of the node is treated as the device being removed from the
		// path.
		LogicalDevice commonDevice = netMgr.getAssociatedLogicalDevicesWithNetNode(nodeToBeRemoved).get(0);
		
		DeviceInterface newSourceASideDI = null;
		DeviceInterface newSourceZSideDI = null;
		
		// The A side of the merged connectivity is whichever end of source1 is not on the removed
		// device. For example, if source1 runs X→D, its A side is on D, so its Z end is taken
		// instead.
		if(aSideInterface1.getLogicalDevice().equals(commonDevice)){
			newSourceASideDI = zSideInterface1;
		}
		else{
			newSourceASideDI = aSideInterface1;
		}
		
		// Likewise, the Z side is whichever end of source2 is not on the removed device. With
		// source2 running D→Y, its A side is on D, so the Y end is taken, giving a merged X–Y.
		if(aSideInterface2.getLogicalDevice().equals(commonDevice)){
			newSourceZSideDI = zSideInterface2;
		}
		else{
			newSourceZSideDI = aSideInterface2;
		}
		
		TDMConnectivityManager tdmMgr = (TDMConnectivityManager)PersistenceHelper.makeConnectivityManager(TDMConnectivity.class);
		// The merged connectivity copies its specification, rate code, technology, function and
		// identifier format from source1 only.
		NetworkConnectivity con1 = tdmMgr.makeTDMFacility(((Connectivity)source1Pipe).getSpecification());
		RateCode sourceRateCode = ((MultiplexedConnectivity)source1Pipe).getRateCode();
		
		con1.setRateCode(sourceRateCode);
		con1.setTechnology(((MultiplexedConnectivity)source1Pipe).getTechnology());
		con1.setConnectivityFunction(((NetworkConnectivity)source1Pipe).getConnectivityFunction());
		con1.setIdentifierFormat(((Connectivity)source1Pipe).getIdentifierFormat());
		con1.setAdminState(InventoryState.INSTALLED);
		
		// The new connectivity spans the network locations of the two surviving devices chosen
		// above.
		NetworkConnectivity target1Con = ((NetworkConnectivity)((TDMConnectivityManagerImpl) tdmMgr).createConnectivity(con1, newSourceASideDI.getLogicalDevice().getNetworkLocationEntityCode(), newSourceZSideDI.getLogicalDevice().getNetworkLocationEntityCode(), 1, true, false).get(0));
		
		//copy capacity configuration from source
		util.copyCapacityConfiguration((Connectivity)source1Pipe, target1Con);
		
		if(target1Con != null){
		    util.terminateConnectivity(target1Con, newSourceASideDI, newSourceZSideDI);
		}
		
		// Both old connectivities are groomed into the single target, in the order source1,
		// source2.
		List<Pipe> sourceList = new ArrayList<Pipe>();
		sourceList.add(source1Pipe);
		sourceList.add(source2Pipe);
		
		util.performNTo1Grooming(sourceList, target1Con);
		// The two edges meeting at the removed node are replaced by one edge for the merged
		// connectivity.
		util.replaceEdgeForNodeRemove(source1Edge, source2Edge, target1Con, null);
	}
	
	/**
	 * The node must represent one logical device and join two edges whose connectivities can be
	 * merged; the device and connectivity checks run as well.
	 */
	@Override
	public void validateNodeRemove(NetworkNode nodeToBeRemoved) throws ValidationException {
		new InsertRemoveNodeUtil().validateRemoveNode(nodeToBeRemoved, true);
	}
	
	/**
	 * Finds the connectivity mapped to the source edge, then validates the insert against every
	 * network edge that connectivity is associated with. The device and connectivity checks run
	 * only on the first edge: with three edges, the flag passed is true, false, false. An empty
	 * edge list means nothing is validated.
	 */
	@Override
	public void validateNodeInsert(NetworkEdge sourceEdge,LogicalDevice deviceToBeInserted, DeviceInterface nodeInterfaceOne, DeviceInterface nodeInterfaceTwo) throws ValidationException{
		InsertNodeValidator validator = new InsertNodeValidator();
		InsertRemoveNodeUtil  util = new InsertRemoveNodeUtil();
		Pipe pipe = validator.getMappedConnectivity(sourceEdge);
		NetworkManager netMgr = PersistenceHelper.makeNetworkManager();
		List<NetworkEdge> edges = netMgr.getAssociatedNetworkEdgesForAPipe(pipe);
		boolean deviceAndConnectivityValidationPerformed = false;
		for(NetworkEdge impactedEdge : edges){
		    util.validateNodeInsert(impactedEdge, deviceToBeInserted, nodeInterfaceOne, nodeInterfaceTwo, !deviceAndConnectivityValidationPerformed, false);
		    deviceAndConnectivityValidationPerformed = true;
		}
	}

    @Override
    public void flushTransaction(final boolean clear) {
    }

    @Override
    public void flushTransaction() {
    }
}
