package oracle.communications.inventory.api.connectivity;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowIdentifier;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Mappable;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.topology.PathResultSet;

/**
 * Base Connectivity/Pipe Manager.
 */
public interface ConnectivityManager<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends InventoryManager, Serializable {

    /**
     * Interface fields are implicitly public, static and final. Serialization reads
     * serialVersionUID only from the serialized class's own declaration, so an implementing class
     * that needs a fixed stream version must declare its own.
     */
    public static final long serialVersionUID = 1L;

    /**
     * Create a new network connectivity.
     *
     * @param connectivity - the Connectivity to persist.
     * @param aNetworkLocationEntityCode - the network location entity code of the A end of each created connectivity.
     * @param zNetworkLocationEntityCode - the network location entity code of the Z end of each created connectivity.
     * @param quantity - the number of instances of this connectivity to create.
     * @param contiguousSerialAllocation - if true, the serial numbers of the created instances are contiguous.
     * @return the persisted Connectivities.
     * @throws ValidationException - if a problem occurs validating the information that is passed to this manager.
     */
    public <N extends NetworkConnectivity> List<N> createConnectivity(N connectivity,
            String aNetworkLocationEntityCode,
            String zNetworkLocationEntityCode,
            int quantity,
            boolean contiguousSerialAllocation) throws ValidationException;

    /**
     * Create a new network connectivity.
     *
     * @param connectivity - the Connectivity to persist.
     * @param aNetworkLocationEntityCode - the network location entity code of the A end of each created connectivity.
     * @param zNetworkLocationEntityCode - the network location entity code of the Z end of each created connectivity.
     * @param quantity - the number of instances of this connectivity to create.
     * @param contiguousSerialAllocation - if true, the serial numbers of the created instances are contiguous.
     * @param consumablePercent - the consumable percentage of the provided capacity
     * @return the persisted Connectivities.
     * @throws ValidationException - if a problem occurs validating the information that is passed to this manager.
     */
    public <N extends NetworkConnectivity> List<N> createConnectivity(N connectivity,
            String aNetworkLocationEntityCode,
            String zNetworkLocationEntityCode,
            int quantity,
            boolean contiguousSerialAllocation,
            int consumablePercent) throws ValidationException;

    /**
     * Update existing connectivity.
     *
     * @param connectivities - the connectivities to update
     * @return the updated connectivities
     * @throws ValidationException - if the update fails
     */
    public List<E> updateConnectivity(Collection<E> connectivities) throws ValidationException;

    /**
     * Delete this connectivity.
     *
     * @param connectivities - one or more Connectivity entities to delete
     */
    public void deleteConnectivity(Collection<E> connectivities) throws ValidationException;

    /**
     * Execute a search for connectivities that match the given criteria record.
     *
     * @param criteria - the search criteria
     * @return a list with 0 or more matching instances of this Connectivity.
     */
    public List<E> findConnectivities(ConnectivitySearchCriteria criteria) throws ValidationException;

    /**
     * Execute a 'fast-search' for connectivities that match the given
     * criteria record.
     *
     * @param criteria - the search criteria
     * @return a list with 0 or more matching instances of this Connectivity.
     */
    public List<E> findNetworkConnectivities(ConnectivitySearchCriteria criteria) throws ValidationException;

    /**
     * Get the connectivity assignments of the connectivity for the specified pipe configuration.
     *
     * @param pipeConfigurationItem - a PipeConfigurationItem.
     * @return a List holding 0 or more PipeAssignment instances.
     */
    public List<P> getConnectivityAssignments(PipeConfigurationItem pipeConfigurationItem) throws ValidationException;

    /**
     * Assign the specified Interface to the connectivity endpoint.
     *
     * @param connectivity - a Connectivity
     * @param deviceInterface - the interface to assign to this connectivity
     * @param endpoint - the endpoint to assign this interface to
     * @return the Connectivity.
     * @throws ValidationException if a validation error occurs
     */
    public E assignDeviceInterface(E connectivity,
            DeviceInterface deviceInterface,
            ConnectivityEndpoint endpoint) throws ValidationException;

    /**
     * Unassign the specified Interface from the connectivity endpoint.
     *
     * @param connectivity - a Connectivity
     * @param deviceInterface - the interface to unassign from this connectivity
     * @param endpoint - the endpoint to unassign this interface from
     * @return the Connectivity.
     * @throws ValidationException if a validation error occurs
     */
    public E unassignDeviceInterface(E connectivity,
            DeviceInterface deviceInterface,
            ConnectivityEndpoint endpoint) throws ValidationException;

    /**
     * Create a Connectivity path for the specified connectivity to associate it
     * with the given network path
     *
     * @param connectivity - the pipe to create the path for
     * @param pipes - the order set of Pipes making up the path.
     * @return the newly-created PipeConfigurationItem
     * @throws ValidationException if a validation error occurs -- e.g., connectivity already has a Path
     */
    public PipeConfigurationItem createConnectivityPath(E connectivity,
            List<Pipe> pipes) throws ValidationException;

    /**
     * Duplicate a Connectivity path for the specified connectivity.
     *
     * @param connectivity - the pipe to create the path for
     * @param fromItem - the PipeConfigurationItem to duplicate
     * @return the newly-created duplicate PipeConfigurationItem
     * @throws ValidationException if a validation error occurs -- e.g., no
     * existing path exist
     */
    public PipeConfigurationItem duplicateConnectivityPath(E connectivity,
            PipeConfigurationItem fromItem) throws ValidationException;

    /**
     * Delete a Connectivity path from the specified connectivity.
     *
     * @param connectivity - the pipe to delete the path for
     * @param deleteItem - the PipeConfigurationItem to delete
     * @return the pipe
     * @throws ValidationException if a validation error occurs -- primarily in
     * case where no path exists on the connectivity
     */
    public E deleteConnectivityPath(E connectivity,
            PipeConfigurationItem deleteItem) throws ValidationException;

    /**
     * Insert one or more Segments at the specified point in the specified path.
     *
     * @param connectivity - the Pipe owning the path
     * @param configurationItem - the path to add to
     * @param gapItem - the gap item in the path at which the segments are inserted
     * @param facilityPathSegments - the Pipes to insert as new segments
     * @return the updated connectivity.
     * @throws ValidationException if a validation error occurs
     *
     */
    public E addSegmentsToConnectivityPath(E connectivity,
            PipeConfigurationItem configurationItem,
            PipeConfigurationItem gapItem,
            List<Pipe> facilityPathSegments) throws ValidationException;

    /**
     * Overload of the List<Pipe> form above. Here the segments to insert come as a PathResultSet
     * from the topology API rather than as an ordered list of Pipes. The connectivity and the two
     * configuration-item arguments have the same roles as in that form.
     */
    public E addSegmentsToConnectivityPath(E connectivity, PipeConfigurationItem configurationItem,
            PipeConfigurationItem gapItem, PathResultSet pathResultSet) throws ValidationException;

    /**
     * Remove the specified PipeConfigurationItem from the Connectivity path.
     *
     * @param connectivity - the pipe to remove the path from
     * @param parentItem - the parent PipeConfigurationItem
     * @param items - the segments to delete
     * @return the updated pipe
     * @throws ValidationException if a validation error occurs
     *
     */
    public E deleteSegmentsFromConnectivityPath(E connectivity,
            PipeConfigurationItem parentItem,
            List<PipeConfigurationItem> items) throws ValidationException;

    /**
     * Clear any child segments off of the specified configuration item.
     *
     * @param connectivity - the pipe to clear the child path from
     * @param configurationItem - the child pipe configuration item to clear the child path from
     *
     * @return the pipe
     * @throws ValidationException if a validation error occurs
     *
     */
    public E clearConnectivityPath(E connectivity,
            PipeConfigurationItem configurationItem) throws ValidationException;

    /**
     * Remove the InterConnection from the specified child segment in the
     * Connectivity path.
     *
     * @param connectivity - the pipe to remove the InterConnection from
     * @param connectivityPath - the path PipeConfigurationItem
     * @param interConnectionItem - the item associated with the interconnection. must not be null.
     * @return the updated pipe
     * @throws ValidationException if a validation error occurs
     */
    public E removeInterConnection(E connectivity,
            PipeConfigurationItem connectivityPath,
            PipeConfigurationItem interConnectionItem) throws ValidationException;

    /**
     * Flip the orientation of any one or more PipeConfigurationItems in a path.
     *
     * @param connectivity - the pipe containing the path
     * @param parentItem - the parent PipeConfigurationItem
     * @param items - The pipe child items to flip
     * @return a possibly revised Connectivity.
     * @throws ValidationException if a validation error occurs
     */
    public E reverseSegmentsOrientation(E connectivity,
            PipeConfigurationItem parentItem,
            List<PipeConfigurationItem> items) throws ValidationException;

    /**
     * Validate that the referenced Endpoints Location are still connected
     * through the differentiating architecture from their source.
     *
     * @param connectivity - the connectivity to check
     * @param configurationItem
     * @return - the updated connectivity after this operation
     * @throws ValidationException - if an exception occurs
     */
    public E checkLocationIntegrity(E connectivity,
            PipeConfigurationItem configurationItem) throws ValidationException;

    /**
     * Deactivate all of the referenced Connectivities.
     *
     * @param connectivities
     * @return the updated list
     * @throws ValidationException
     */
    public List<E> deactivateConnectivities(Collection<E> connectivities) throws ValidationException;

    /**
     * Activate a collection of connectivities
     *
     * @param connectivities the connectivities to activate
     * @return the updated connectivities
     * @throws ValidationException
     */
    public List<E> activateConnectivities(Collection<E> connectivities) throws ValidationException;

    /**
     * Build a connectivity long (detailed) string for the specified connectivity
     * including network paths
     *
     * @param connectivity the network connectivity in question
     * @return the display string
     * @throws ValidationException
     */
    public String getConnectivityDisplayInfo(E connectivity) throws ValidationException;

    /**
     * Return a List of physical resources terminated by a given ConsumableResources on the given version of the connectivity network
     * design. 
     *
     * @param connectivity - the connectivity
     * @param version - version to search on
     * @param endpoint - possibly null
     * @return list of resources terminated
     * @throws ValidationException - if search fails
     */
    public List<ConsumableResource> getResourceTerminations(E connectivity,
            PipeConfigurationVersion version,
            ConnectivityEndpoint endpoint) throws ValidationException;

    /**
     * Get the Trails associated with a Connectivity. Typically for a given
     * connectivity in a design, the trails in context of that design are
     * returned
     *
     * @param pipe
     * @return all trails that use this pipe
     */
    public List<P> getTrails(E pipe);

    /**
     * Return the property locations of the pipe
     *
     * @param pipe
     */
    public List<PropertyLocation> getLocations(E pipe) throws ValidationException;

    /**
     * 
     * @param connectivity the connectivity to validate the trail for
     * @throws ValidationException is a validation error occurs
     */
    public void validateTrail(E connectivity) throws ValidationException;

    /**
     * Instantiate a fresh instance in a new or changed Connectivity.
     *
     * @return a Connectivity.
     */
    public Connectivity makeConnectivity();

    /**
     * Create a new design version of the Connectivity.
     *
     * @param connectivity - the connectivity to create the design version for
     * @return the connectivity in the new design version
     *
     * @throws ValidationException if an unsolicited exception occurs.
     *
     */
    public E createDesignVersion(E connectivity) throws ValidationException;

    /**
     * Marks the design version of the given connectivity as COMPLETE.
     *
     * @param connectivity - connectivity whose version is executed against
     * @return true is such is complete
     * @throws ValidationException if validation fails on the design version
     */
    public boolean completeDesignVersion(E connectivity) throws ValidationException;

    /**
     * Cancel the design version of the specified connectivity.
     *
     * @param connectivity - the Connectivity having the version to cancel
     * @return true if successful.
     * @throws ValidationException if an unsolicited exception occurs
     */
    public boolean cancelDesignVersion(E connectivity) throws ValidationException;

    /**
     * Validate and return with no exception is this version is eligible for
     * cancellation
     * @param designVersion the design version to cancel
     * @throws ValidationException 
     */
    public void validateCancelDesignVersion(PipeConfigurationVersion designVersion) throws ValidationException;

    /**
    Validate and return with no exception is this version eligible for completion
     * @param version the version to validate
     * @throws ValidationException 
     */
    public void validateCompleteDesignVersion(PipeConfigurationVersion version) throws ValidationException;

    /**
     * Creates inter-connections between the source and target interfaces.
     *
     * @param sourceInterfaces - An non-empty array of equal length
     * target-interfaces
     * @param targetInterfaces - An non-empty array of equal length
     * source-interfaces
     * @param binding - The lifecycle binding for the inter-Connections being created
     * @return a list of InterConnections
     * @throws ValidationException - if an exception occurs
     */
    public List<InterConnection> createInterConnections(List<DeviceInterface> sourceInterfaces,
            List<DeviceInterface> targetInterfaces, InterConnectionLifeCycleBinding binding) throws ValidationException;

    /**
     * Creates cross-connects between the source and target interfaces.
     *
     * @param sourceInterfaces - An non-empty array of equal length
     * target-interfaces
     * @param targetInterfaces - An non-empty array of equal length
     * source-interfaces
     * @param binding - The lifecycle binding for the inter-Connections being created
     * @return a list of CrossConnects
     * @throws ValidationException - if an exception occurs
     */
    public List<CrossConnect> createCrossConnects(List<DeviceInterface> sourceInterfaces,
            List<DeviceInterface> targetInterfaces, InterConnectionLifeCycleBinding binding) throws ValidationException;

    /**
     * Creates physical interconnection (Jumpers). Each device interface in the source array
     * is going to be interconnected with the corresponding device interface
     * from the target array.
     *
     * @param sourceInterfaces the source interfaces to be mapped to the target
     * interfaces
     * @param targetInterfaces the target interfaces to which source should be
     * interconnected
     * @param binding The InterConnectionLifeCycleBinding
     * @return New physical Jumper entities for the specified interfaces
     * @throws ValidationException
     */
    public List<PhysicalJumper> createPhysicalJumpers(List<DeviceInterface> sourceInterfaces, List<DeviceInterface> targetInterfaces, InterConnectionLifeCycleBinding binding) throws ValidationException;

    /**
     *
     * @param sourceInterface - the source Mappable to interconnect to a target mappable
     * @param targetInterface - the target mappable
     * @param binding - the InterConnectionLifeCycleBinding
     * @return A physical jumper entity
     * @throws ValidationException if an unanticipated error occurs.
     */
    public PhysicalJumper createPhysicalJumper(Mappable sourceInterface, Mappable targetInterface, InterConnectionLifeCycleBinding binding) throws ValidationException;

    /*
     * Interconnection resolution operations.
     */
    /**
     * Find the InterConnection if any between these two
     * DeviceInterfaces.
     *
     * @param source
     * @param target
     * @return an InterConnection or null
     * @throws ValidationException if this method fails
     */
    public InterConnection findInterConnection(DeviceInterface source,
            DeviceInterface target) throws ValidationException;

    /**
     * Find an InterConnection between the two specified Mappables.
     *
     * @param anySourceMappable
     * @param anyTargetMappable
     * @return the InterConnection that satisfies this query or null
     * @throws ValidationException
     */
    public InterConnection findInterConnection(Mappable anySourceMappable,
            Mappable anyTargetMappable) throws ValidationException;

    /**
     * Accept the termination of target part of an Inter-Connection in the
     * specified gap.
     *
     * @param gap - the gap to accept the termination for
     * @param reason - the reason; the gap is renamed to "Gap - " followed by it.
     * @return a (possibly revised) gap.
     * @throws ValidationException is a problem occurs on the resolution
     */
    public ConnectivityGap acceptGap(ConnectivityGap gap,
            String reason) throws ValidationException;

    /**
     * Reverse the acceptance of an Inter-Connection target termination.
     *
     * @param gap - the gap to revise
     * @return the revised gap
     * @throws ValidationException
     */
    public ConnectivityGap reverseAcceptedGap(ConnectivityGap gap) throws ValidationException;

    /**
     * Creates a connectivity gap between the two termination points of the
     * specified connectivity.
     *
     * @param connectivity - the Connectivity to create the gap in
     * @param fromPTP - the termination point the gap starts at
     * @param toPTP - the termination point the gap ends at
     * @return the created gap
     * @throws ValidationException if a problem occurs
     */
    public ConnectivityGap createConnectivityGap(Pipe connectivity,
            PipeTerminationPoint fromPTP,
            PipeTerminationPoint toPTP) throws ValidationException;

    /**
     * @param connectivity
     * @param connectivityGap
     * @throws oracle.communications.inventory.api.exception.ValidationException
     */
    public void deleteConnectivityGap(Pipe connectivity,
            ConnectivityGap connectivityGap) throws ValidationException;

    /**
     * Instantiate a fresh instance in a new or changed
     * ConnectivityGap.
     * @return a ConnectivityGap.
     */
    public ConnectivityGap makeConnectivityGap();

    /**
     * Instantiate a fresh instance in a new or changed CrossConnect.
     *
     * @return a CrossConnect.
     */
    public CrossConnect makeCrossConnect();

    /**
     * Instantiate a fresh instance in a new or changed physical jumper.
     *
     * @return a PhysicalJumper.
     */
    public PhysicalJumper makePhysicalJumper();

    /**
     * Delete the specified inter-connections.
     *
     * @param interConnectionList A set containing existing inter-connections
     * @throws ValidationException - if an exception occurs
     *
     */
    public void deleteInterConnections(List<InterConnection> interConnectionList) throws ValidationException;

    /**
     * Delete an InterConnection that is bound to the trail of the specified pipe.
     *
     * @param pipe - the connectivity/network having the trail
     * @param interConnection - the InterConnection to delete
     * @throws ValidationException
     */
    public void deleteTrailBoundInterConnection(Pipe pipe, InterConnection interConnection) throws ValidationException;

    /**
     * Create an InterConnection to connect the gaps source and target interfaces, creating any new connectivities that make up the path
     * to provision this InterConnection.
     *
     * @param context - The context to create the path along
     * @param gap - the ConnectivityGap to attempt to Resolve
     * @param sourceInterface - the source interface to connect to the target
     * @param targetInterface - the target interface
     * @param buildInterConnectionOnGapASide - true to build the InterConnection on the A side of the gap, false for the Z side
     * @return List of pipes created to establish the InterConnection
     * @throws ValidationException In case of a method failure
     */
    public List<Pipe> createInterConnectionToResolveGap(Pipe context,
            ConnectivityGap gap, DeviceInterface sourceInterface, 
            DeviceInterface targetInterface, boolean buildInterConnectionOnGapASide) throws ValidationException;

    /**
     * Instantiate a fresh instance in a new or changed ConnectivitySearchCriteria
     *
     * @return a ConnectivitySearchCriteria.
     */
    public ConnectivitySearchCriteria makeConnectivitySearchCriteria();

    /**
     * Create InterConnection for all source and target pairs in lists that match
     * Similar to createInterConnectionToResolveGap but bulk here
     *
     * @param context - The context to create the path along
     * @param pathToRepair - the items to fix up
     * @param sourceInterfaces - list of source interfaces
     * @param targetInterfaces - list of target interfaces
     * @param buildInterConnectionOnGapASide - true to build the InterConnections on the A side of the gap, false for the Z side
     *
     * @return List of pipes created to establish the InterConnection
     * @throws ValidationException In case of a method failure
     */
    public List<List<Pipe>> createInterConnectionsToResolveGap(Pipe context,
            PipeConfigurationItem pathToRepair, List<DeviceInterface> sourceInterfaces, List<DeviceInterface> targetInterfaces, boolean buildInterConnectionOnGapASide)
            throws ValidationException;

    /**
     * Method used to create and add Segments to a Connectivity using a path that was set
     * up as designable
     *
     * @param pipe the connectivity to use
     * @param fromItem the from PipeConfigurationItem to use to search from
     * @param insertAt the located PipeConfigurationItem to define the search
     * @param currentConnectivities a list of 1 or more Connectivities that will
     * form the segments which are to be added
     * @return the updated connectivity
     * @throws oracle.communications.inventory.api.exception.ValidationException
     * @see #createInterConnectionsToResolveGap
     */
    public E addSegmentsToConnectivityDesignPath(E pipe,
            PipeConfigurationItem fromItem,
            PipeConfigurationItem insertAt,
            List<List<Pipe>> currentConnectivities) throws ValidationException;

    /**
     * Reverse the acceptance of an Inter-Connection target termination.
     *
     * @param configurationItem - the PipeConfigurationItem containing the gap to revise
     * @throws ValidationException
     */
    public void reverseAcceptedGap(PipeConfigurationItem configurationItem) throws ValidationException;

    /**
     * Accept the termination of target part of an Inter-Connection of the gap.
     *
     * @param pipeConfigurationItem - the PipeConfigurationItem to change
     * @param reason - the reason; each accepted gap is renamed to "Gap - " followed by it.
     * @throws ValidationException
     */
    public void acceptGap(PipeConfigurationItem pipeConfigurationItem,
        String reason) throws ValidationException;

    /**
     * Generate a customized specification value for the connectivity
     * 
     * @param connectivity - the connectivity requiring a custom specification value
     * @return value - the customized specification value
     * @throws ValidationException
     */
    public String generateCustomConnectivityIdentifier(Connectivity connectivity) throws ValidationException;

    /**
     * Provide context info for the generateCustomConnectivityIdentifier API. This context data is
     * in the form of JSON for parsing by the caller.
     * @param connectivity - the connectivity for which to get the context
     * @return context - a possibly JSON containing information useful to callers
     * of the generateCustomConnectivityIdentifier API.
     * @throws ValidationException
     */    
    public String getCustomConnectivityIdentifierContext(Connectivity connectivity) throws ValidationException; 
    
    /**
     * Overload of the no-argument makeConnectivity. Unlike that form it declares
     * ValidationException, so the given spec can be refused. It returns Connectivity rather than
     * E, so callers that need the manager's own type must cast.
     */
    public Connectivity makeConnectivity(PipeSpecification spec)throws ValidationException;

    
    /**
     * Takes the design version itself rather than the owning connectivity, like
     * validateCancelDesignVersion and validateCompleteDesignVersion.
     */
    public void deleteDesignVersion(PipeConfigurationVersion designVersion) throws ValidationException;
    
    /**
     * Accepts Collection<Connectivity> rather than Collection<E>, unlike deleteConnectivity and
     * the activate and deactivate methods. Any Connectivity can be passed, whatever the manager's
     * E is.
     */
    public void disconnectConnectivity(Collection<Connectivity> connectivities) throws ValidationException;
    
    /**
     * Has the same argument shape as assignDeviceInterface: a DeviceInterface plus the endpoint,
     * returning the connectivity.
     */
    public E autoCreateAndAssignFlowInterface(E connectivity, DeviceInterface deviceInterface, ConnectivityEndpoint endpoint) throws ValidationException;

    /**
     * Counterpart of autoCreateAndAssignFlowInterface. It takes the FlowInterface rather than the
     * DeviceInterface, so a caller undoing an assignment must already hold the flow interface
     * object.
     */
    public E unassignAndDeleteFlowInterface(E connectivity, FlowInterface flowInterface,  ConnectivityEndpoint endpoint)  throws ValidationException;
    
    /**
     * Works on a single PipeConfigurationItem instead of the whole connectivity. Undone by
     * unassignFlowIdentifierFromConnectivityConfig.
     */
    public void assignFlowIdentifierToConnectivityConfig(PipeConfigurationItem configuration, FlowIdentifier flowIdentifier)throws ValidationException;    
    
    /**
     * Shortest form: no endpoint and no reservedFor. The overloads below add an endpoint, a
     * reservedFor with its type, or both.
     */
    public void assignFlowIdentifierToConnectivity(Connectivity connectivity, FlowIdentifier flowIdentifier) throws ValidationException;
    
    public void assignFlowIdentifierToConnectivity(Connectivity connectivity, FlowIdentifier flowIdentifier, ConnectivityEndpoint endpoint) throws ValidationException;
   
    /**
     * reservedForType is typed Object and passed on as its String value, so nothing at compile time
     * ties it to the reservedFor string. The two must be kept consistent by the caller.
     */
    public void assignFlowIdentifierToConnectivity(Connectivity connectivity, FlowIdentifier flowIdentifier, String reservedFor, Object reservedForType) throws ValidationException;
    
    /**
     * The fullest assign form: endpoint, reservedFor and its type together.
     */
    public void assignFlowIdentifierToConnectivity(Connectivity connectivity, FlowIdentifier flowIdentifier, ConnectivityEndpoint endpoint, String reservedFor, Object reservedForType) throws ValidationException;
    
    
    
    /**
     * Reverses assignFlowIdentifierToConnectivityConfig for the same configuration item and
     * identifier.
     */
    public void unassignFlowIdentifierFromConnectivityConfig(PipeConfigurationItem configuration, FlowIdentifier flowIdentifier) throws ValidationException;
  
    /**
     * The only single-identifier unassign on a connectivity, and it always takes an endpoint.
     * There is no form taking a reservedFor, so the reservedFor given at assignment is not needed to
     * remove it.
     */
    public void unassignFlowIdentifierFromConnectivity(Connectivity connectivity, FlowIdentifier flowIdentifier, ConnectivityEndpoint endpoint) throws ValidationException;
    
    /**
     * Removes every flow identifier without naming any. Use it when the caller does not hold the
     * individual FlowIdentifier objects.
     */
    public void unassignAllFlowIdentifiersFromConnectivity(Connectivity connectivity) throws ValidationException;
   

}
