package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.ServiceConnectivity;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;

public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity>
        extends BaseInvManager implements ConnectivityManager<E, P, N> {

    /**
     * The logger is named after the ConnectivityManager interface, not this implementation class.
     */
    private final Log log = LogFactory.getLog(ConnectivityManager.class);
	
    
    // --- Methods for design version -------------------------------
    
    


    @Override
    public void validateCancelDesignVersion(PipeConfigurationVersion designVersion) throws ValidationException {

        try {
            // The pipe is read from the argument before designVersion is replaced by the result of
            // connect().
            E connectivity = (E) designVersion.getPipe();
            designVersion = (PipeConfigurationVersion) designVersion.connect();
            
            if (!designVersion.getIsCancellable()) {
                log.validationException("connectivity.versionnotcancellable", new IllegalArgumentException(),
                                        new Object[] { connectivity.getDisplayInfo() });
            }
            
            // Cancellation is blocked only when the connectivity has trails and it also has
            // pending terminations as a bearer.
            if (!Utils.isEmpty(getTrails(connectivity))
                && isBearerHavingPendingTerminations(connectivity)) {
                log.validationException("connectivity.foundRiders", new IllegalArgumentException(),
                                        new Object[] { connectivity.getDisplayInfo() });
            }
        } catch (ValidationException ve) {
            // Validation failures are logged here and rethrown.
            log.error("", new Object[] { ve.getMessage() });
            throw ve;
        }
    }

    public void validateCompleteDesignVersion(PipeConfigurationVersion designVersion)
        throws ValidationException {
        E connectivityTrail = (E) designVersion.getPipe();
        checkLocationIntegrity(connectivityTrail, null);
        Pipe pipe = designVersion.getPipe();
        // Flow interface assignment is validated only for service and packet connectivity pipes.
        if( pipe instanceof ServiceConnectivity ||  pipe instanceof PacketConnectivity) {
            validateFlowInterfaceAssignment(pipe);
        }
    }
        
    
	@Override
	public List<InterConnection> createInterConnections(List<DeviceInterface> deviceInterfaceFromList,
															              List<DeviceInterface> deviceInterfaceToList,
                                                                          InterConnectionLifeCycleBinding lifeCycleBound) throws ValidationException {
        
        // A null or empty list on either side is rejected before the sizes are compared.
        if (Utils.isEmpty(deviceInterfaceFromList) || Utils.isEmpty(deviceInterfaceToList)) {
            log.validationException("connectivity.createInterConnection.deviceInterfaceListIsNull",
                                    new IllegalArgumentException(), new Object[] {});
        }
        
        if( deviceInterfaceFromList.size() != deviceInterfaceToList.size()) {
            log.validationException("connectivity.createInterConnection.deviceInterfaceListSizesNotEqual",
                                            new IllegalArgumentException(), new Object[] {});
        }
        
        if (lifeCycleBound == null) {
            log.validationException("connectivity.createInterConnection.lifeCycleBoundIsNull",
                                    new IllegalArgumentException(), new Object[] {});
        }

        List<InterConnection> ics = new ArrayList<InterConnection>();
        
        try {
            DeviceInterface fromDi = null;
            DeviceInterface toDi = null;
            Iterator<DeviceInterface> icToIterator = deviceInterfaceToList.iterator();
            InterConnection ic = null;
            // The two lists are paired by position. The equal-size check above is what keeps
            // icToIterator.next() from running past the end of the to-list.
            for (DeviceInterface icFromIterator : deviceInterfaceFromList) {
            	toDi = icToIterator.next();
                fromDi = connect(icFromIterator);
                toDi = connect(toDi);
                if (fromDi == null || toDi == null) {
                    log.validationException("connectivity.createInterConnection.deviceInterfaceIsNull",
                                            new IllegalArgumentException(), new Object[] {});
                }
                
                // An interconnection from an interface to itself is rejected, and so is a pair
                // that is already connected.
                if (fromDi.equals(toDi)) {
                    log.validationException("connectivity.createInterConnection.sameDeviceInterfaceError",
                                            new IllegalArgumentException(), new Object[] { fromDi.getId() });
                }
                
                if(findInterConnection(fromDi, toDi) != null) {
                    log.validationException("connectivity.interConnectionAlreadyExists",
                                            new IllegalArgumentException(), new Object[] { fromDi.getId(), toDi.getId() });
                }
                
                // This condition does not depend on the pair, so it fires on the first pair, after
                // that pair's checks and before anything is created. The caller then gets null
                // rather than an empty list.
                if ( lifeCycleBound.equals(InterConnectionLifeCycleBinding.INTERFACE_BOUND) && 
                        inBiContext() ) {
                    return null;
                }
                
                ic = null;
                ic = processCreateInterconnection(fromDi, toDi, lifeCycleBound);
                // Pairs for which no interconnection is produced are skipped, so the returned list
                // can be shorter than the input lists.
                if (ic != null) {
                    ics.add(ic);
                }
              
            }
                    
            return ics;
     
        } finally {
            // The request policy is checked on every exit, including validation failures and the
            // early null return.
            RequestPolicyHelper.checkPolicy();
        }
	}

    public List<InterConnection> createPhysicalJumpers(List<DeviceInterface> deviceInterfaceFromList,
                                                        List<DeviceInterface> deviceInterfaceToList,
                                                        InterConnectionLifeCycleBinding
                                                        lifeCycleBound) throws ValidationException {
        // Delegates with the extra flag set to false.
        return createPhysicalJumpers(deviceInterfaceFromList, deviceInterfaceToList, lifeCycleBound, false);
    }

    
	public void deleteInterConnections(List<InterConnection> interConnections) throws ValidationException {
        
        if (Utils.isEmpty(interConnections)) {
            log.validationException("connectivity.interConnectionListIsNull",
                                    new IllegalArgumentException(), new Object[] {});
        }
        
        try {  
            
            // The whole list is validated before any deletion starts, so a failing entry stops the
            // request before anything is removed.
            validateDeleteInterConnections(interConnections);
            processDeleteInterConnections(interConnections);
            
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
        
	}
}
