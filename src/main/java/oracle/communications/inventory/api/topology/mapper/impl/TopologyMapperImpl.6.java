package oracle.communications.inventory.api.topology.mapper.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.GeographicSite;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PhysicalConnector;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.container.BusinessObjectData;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.RebuildTopologyMapper;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {
    /**
     * The logger.
     */
    protected static Log log;

    /**
     * Debug flag that is true if <code>log</code> has DEBUG level messages turned on.
     */
    private final boolean debugEnabled = log.isDebugEnabled();

    private TopologyManager manager = null;

    private HashMap<String,TopologyObject> newObjects = null;

    /**
     * flag indicating whether in Rebuild Topology state.
     */
    private static boolean rebuildTopology = false;

   
    @Override
    public BusinessObjectData getBusinessObject(long referenceId, long typeId) {        
        BusinessObjectData data  = new BusinessObjectData();
        // Each type id is tested in its own if block, so an id that matches no BusinessObjectType
        // value returns an empty BusinessObjectData with neither type nor object set. For
        // TopologyOnly the type is set and the business object stays null.
        if(typeId == BusinessObjectType.TopologyOnly.getValue()){
            data.setObjectType(BusinessObjectType.TopologyOnly);
            data.setBusinessObject(null);
        }
        if(typeId == BusinessObjectType.LogicalDeviceDao.getValue()){
            LogicalDevice ld  = (LogicalDevice) getObjectById(LogicalDevice.class, referenceId);
            data.setObjectType(BusinessObjectType.LogicalDeviceDao);
            data.setBusinessObject(ld);
        }
      
        if(typeId == BusinessObjectType.NetworkEdgeDao.getValue()){
            NetworkEdge nEdge  = (NetworkEdge) getObjectById(NetworkEdge.class, referenceId);
            data.setObjectType(BusinessObjectType.NetworkEdgeDao);
            data.setBusinessObject(nEdge);
        }
        
        if(typeId == BusinessObjectType.NetworkDao.getValue()){
            Network network  = (Network) getObjectById(Network.class, referenceId);  
            data.setObjectType(BusinessObjectType.NetworkDao);
            data.setBusinessObject(network);
        }
        
        if(typeId == BusinessObjectType.NetworkNodeDao.getValue()){
            NetworkNode node  = (NetworkNode) getObjectById(NetworkNode.class, referenceId);  
            data.setObjectType(BusinessObjectType.NetworkNodeDao);
            data.setBusinessObject(node);
        }
        
        if(typeId == BusinessObjectType.PhysicalDeviceDao.getValue()){
            PhysicalDevice node  = (PhysicalDevice) getObjectById(PhysicalDevice.class, referenceId);  
            data.setObjectType(BusinessObjectType.PhysicalDeviceDao);
            data.setBusinessObject(node);
        }
       
        if(typeId == BusinessObjectType.TDMFacilityDao.getValue() ){
            TDMFacility conn  = (TDMFacility) getObjectById(TDMFacility.class, referenceId);  
            data.setObjectType(BusinessObjectType.TDMFacilityDao);
            data.setBusinessObject(conn);
        }
        
        // The else-if pairs PacketConnectivity with Pipe, so at most one of the two is loaded in a
        // single call.
        if(typeId == BusinessObjectType.PacketConnectivityDao.getValue()){
            Connectivity conn  = (Connectivity) getObjectById(Connectivity.class, referenceId);  
            data.setObjectType(BusinessObjectType.PacketConnectivityDao);
            data.setBusinessObject(conn);
        }else if(typeId == BusinessObjectType.PipeDao.getValue()){
            Pipe conn  = (Pipe) getObjectById(Pipe.class, referenceId);
            data.setObjectType(BusinessObjectType.PipeDao);
            data.setBusinessObject(conn);
        }
        
        // The else-if pairs PropertyLocation with GeographicPlace, so at most one of the two is
        // loaded in a single call.
        if(typeId == BusinessObjectType.PropertyLocationDao.getValue()){
            PropertyLocation node  = (PropertyLocation) getObjectById(PropertyLocation.class, referenceId);  
            data.setObjectType(BusinessObjectType.PropertyLocationDao);
            data.setBusinessObject(node);
        }else if(typeId == BusinessObjectType.GeographicPlaceDao.getValue()){
            GeographicPlace node  = (GeographicPlace) getObjectById(GeographicPlace.class, referenceId);  
            data.setObjectType(BusinessObjectType.GeographicPlaceDao);
            data.setBusinessObject(node);
        }
        
        if(typeId == BusinessObjectType.EquipmentDao.getValue()){
            Equipment node  = (Equipment) getObjectById(Equipment.class, referenceId);  
            data.setObjectType(BusinessObjectType.EquipmentDao);
            data.setBusinessObject(node);
        }
       
        if(typeId == BusinessObjectType.PhysicalConnectorDao.getValue()){
            // The entity is loaded by its own class but held as Equipment, so the loaded object
            // must also be an Equipment or the cast throws ClassCastException. The same holds for
            // the port and holder branches below.
            Equipment node  = (Equipment) getObjectById(PhysicalConnector.class, referenceId);  
            data.setObjectType(BusinessObjectType.PhysicalConnectorDao);
            data.setBusinessObject(node);
        }
      
        if(typeId == BusinessObjectType.PhysicalPortDao.getValue()){
            Equipment node  = (Equipment) getObjectById(PhysicalPort.class, referenceId);  
            data.setObjectType(BusinessObjectType.PhysicalPortDao);
            data.setBusinessObject(node);
        }
       
        if(typeId == BusinessObjectType.EquipmentHolderDao.getValue()){
            Equipment node  = (Equipment) getObjectById(EquipmentHolder.class, referenceId);  
            data.setObjectType(BusinessObjectType.EquipmentHolderDao);
            data.setBusinessObject(node);
        }
        
        if(typeId == BusinessObjectType.CustomObjectDao.getValue()){
            CustomObject node  = (CustomObject) getObjectById(CustomObject.class, referenceId);  
            data.setObjectType(BusinessObjectType.CustomObjectDao);
            data.setBusinessObject(node);
        }
       
        if(typeId == BusinessObjectType.GeographicSiteDao.getValue()){
            GeographicSite node  = (GeographicSite) getObjectById(GeographicSite.class, referenceId);  
            data.setObjectType(BusinessObjectType.GeographicSiteDao);
            data.setBusinessObject(node);
        }
        
        if(typeId == BusinessObjectType.NetworkEntityCodeDao.getValue()){
            NetworkEntityCode node  = (NetworkEntityCode) getObjectById(NetworkEntityCode.class, referenceId);  
            data.setObjectType(BusinessObjectType.NetworkEntityCodeDao);
            data.setBusinessObject(node);
        }
        
        return data;
    }
    
    /**
     * Returns the oid of the first parent termination point the set's iterator yields, or null
     * when the child has no parent relations. With several parents, which oid comes back depends
     * on the set's iteration order.
     */
    private String getParentTerminationPoint(PipeTerminationPoint childTp) {
        String returnTp = null;
        childTp.getParentPipeTerminationPoints();
        Set<PipeTPPipeTPRel> tpRels = childTp.getParentPipeTerminationPoints();
        for(Iterator iterator = tpRels.iterator(); iterator.hasNext();) {
            PipeTPPipeTPRel tpRel = (PipeTPPipeTPRel)iterator.next();
            PipeTerminationPoint parentTp = tpRel.getParentPipeTerminationPoint();
            return parentTp.getOid();
        }
        return returnTp;
    }
    /**
     * Brings the topology edge of a pipe in line with the pipe's current state, creating the edge
     * when none exists. A null pipe is reported as a validation error, and checkPolicy runs before
     * the early return. In the other paths checkPolicy runs from finally, even on an exception.
     */
    private void processUpdatePipe(Pipe pipe) throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing processUpdatePipe");
        }                 
        if (pipe == null) {
            log.validationError("topology.topologyObjectIsNull");
            RequestPolicyHelper.checkPolicy();
            return;
        }
        // Gap pipes, ConnectivityGap and InterConnection never get a topology edge, so updates to
        // them are ignored.
        if(pipe.getGapPipe() || pipe instanceof ConnectivityGap || pipe instanceof InterConnection){
            return;
        }

        TopologyEdge topEdge = null;
        boolean topEdgeExists = false;

        // Special handling for cable pair - need to handle case where one pair of the cable has been updated and we need to match the one edge:
        // get all edges for this cable, and then figure out which one to use
        if (PipeHelper.isCablePair(pipe)) {
            TopologyRetriever retriever = new TopologyRetriever();
            //Setting the reference id as the parent cable id.
            List<TopologyEdge> topoEdges = retriever.findTopologyEdgeByReference(pipe.getParentPipe().getParentPipe().getEntityId(),Long.valueOf(BusinessObjectType.PipeDao.getValue()));
            topEdge = findTopologyEdgeMatchingCablePair(pipe, topoEdges, null);
        } else {
            topEdge = findEdge(pipe);
        }

        // With no existing edge, the update becomes an add of the pipe through processAdds.
        if (topEdge == null) {
            // This local list hides the newObjects field, which this method does not touch.
            Collection<TopologyObject> newObjects = new ArrayList<TopologyObject>();
            newObjects.add(pipe);
            processAdds(newObjects);
            return;
        }
        topEdgeExists = true;

        // The setters below act on the object returned by attach, not on the one returned by the
        // lookup.
        topEdge = (TopologyEdge)attach(topEdge);

        boolean isDirty = false;
        try {
            TopologyEdge updatedEdge = processPipe(pipe, true);
           
            // A null result means the pipe no longer yields an edge. The existing edge is kept but
            // both of its ends and their data are cleared. topEdgeExists is always true by this
            // point.
            if (updatedEdge == null) {
                 if (topEdgeExists) {
                    topEdge.setFromNode(null);
                    topEdge.setFromNodeData(null);
                    topEdge.setToNode(null);
                    topEdge.setToNodeData(null);
                    // clear both ends of the existing edge
                    List<TopologyObject> edges = new ArrayList<TopologyObject>();
                    ((List) edges).add(topEdge);
                    manager.updateTopologyEdge(edges);
                }
                return;
            }

            // Each field is copied only when it differs, and isDirty gates the single
            // updateTopologyEdge call, so an unchanged pipe causes no write. Name and edge
            // direction are compared with equals, so the existing edge must have both non-null.
            if (!topEdge.getName().equals(updatedEdge.getName())) {
                topEdge.setName(updatedEdge.getName());
                isDirty = true;
            }

            // Objects.equals is used for the ends because either side may be null, for example
            // after the clearing branch above.
            if (!Objects.equals(topEdge.getFromNode(), updatedEdge.getFromNode())) {
                topEdge.setFromNode(updatedEdge.getFromNode());
                isDirty = true;
            }

            if (!Objects.equals(topEdge.getFromNodeData(), updatedEdge.getFromNodeData())) {
                topEdge.setFromNodeData(updatedEdge.getFromNodeData());
                isDirty = true;
            }

            if (!Objects.equals(topEdge.getToNode(), updatedEdge.getToNode())) {
                topEdge.setToNode(updatedEdge.getToNode());
                isDirty = true;
            }

            if (!Objects.equals(topEdge.getToNodeData(), updatedEdge.getToNodeData())) {
                topEdge.setToNodeData(updatedEdge.getToNodeData());
                isDirty = true;
            }

            if (!topEdge.getEdgeDirection().equals(updatedEdge.getEdgeDirection())) {
                topEdge.setEdgeDirection(updatedEdge.getEdgeDirection());
                isDirty = true;
            }

            // updating top edge capacity
            List<TopEdgeAvailableCapacity> currentCap = topEdge.getAvailableCapacity();
            List<TopEdgeAvailableCapacity> newCap = updatedEdge.getAvailableCapacity();
            boolean updateNeeded = false;
            
            // Capacities are compared by position: entry i of the new list against entry i of the
            // current list. Example: current [A, B] and new [A, B'] where B' differs only in max
            // bandwidth gives a replace. Current [A] and new [A, B] gives a replace on size alone.
            // If either list is null nothing is replaced, and index pairs where either entry is
            // null are skipped.
            if (currentCap != null && newCap != null) {
                if (currentCap.size() == newCap.size()) {
                    int i = 0;
                    for (TopEdgeAvailableCapacity capacity : newCap) {
                        TopEdgeAvailableCapacity current = currentCap.get(i);
                        if (current!=null && capacity!=null) {
                            if (capacity.getIsCapacityAvailable() != current.getIsCapacityAvailable()) {
                                updateNeeded = true;
                                break;
                            }
                            if (capacity.getUnitBitRate()!= current.getUnitBitRate()) {
                                updateNeeded = true;
                                break;
                            }
                            if (capacity.getMaxBandwidth()!= current.getMaxBandwidth()) {
                                updateNeeded = true;
                                break;
                            }
                            if (capacity.getMaxContiguousChannels()!= current.getMaxContiguousChannels()) {
                                updateNeeded = true;
                                break;
                            }
                        }
                        i++;
                    }
                } else {
                    updateNeeded = true;
                }
            }
            if (updateNeeded) {
                // The old capacity rows are deleted before the new list is set, so the edge never
                // holds both sets.
                deleteEntity(currentCap);
                topEdge.setAvailableCapacity(newCap);
                isDirty = true;
            }
           
            if (isDirty) {
                Collection<TopologyObject> edges = new ArrayList<TopologyObject>();
                ((Collection) edges).add(topEdge);
                manager.updateTopologyEdge(edges);
            }

        } finally {
            // checkPolicy always runs, including after the early return in the clearing branch and
            // when an exception is thrown.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Same pattern as processUpdatePipe for a network edge, but only the name and the two end
     * nodes are synchronised. A missing edge is handled as an add.
     */
    private void processUpdateNetworkEdge(NetworkEdge networkEdge) throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing processUpdateNetworkEdge");
        }

        if (networkEdge == null) {
            log.validationError("topology.topologyObjectIsNull");
            RequestPolicyHelper.checkPolicy();
            return;
        }

        TopologyEdge topEdge = findEdge(networkEdge);

        if (topEdge == null) {
            Collection<TopologyObject> newObjects = new ArrayList<TopologyObject>();
            newObjects.add(networkEdge);
            processAdds(newObjects);
            return;
        }

        topEdge = (TopologyEdge)attach(topEdge);

        boolean isDirty = false;
        try {

            TopologyEdge updatedEdge = processNetworkEdge(networkEdge);

            if (topEdge.getName() != updatedEdge.getName()) {
                topEdge.setName(updatedEdge.getName());
                isDirty = true;
            }

            if (topEdge.getFromNode() != updatedEdge.getFromNode()) {
                topEdge.setFromNode(updatedEdge.getFromNode());
                isDirty = true;
            }

            if (topEdge.getToNode() != updatedEdge.getToNode()) {
                topEdge.setToNode(updatedEdge.getToNode());
                isDirty = true;
            }
          
            if (isDirty) {
                Collection<TopologyObject> edges = new ArrayList<TopologyObject>();
                ((Collection) edges).add(topEdge);
                manager.updateTopologyEdge(edges);
            }

        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public void deleteTopology() throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing deleteTopology");           
        }
        try {
            // Edges go before nodes so that no edge is left holding a from or to node that has
            // already been deleted.
            deleteAllTopologyEdges();
            deleteAllTopologyNodes();
            
        } finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Exceptions are printed and swallowed, so callers see no failure from here. The commit or
     * rollback in finally follows FeedbackProviderImpl.hasErrors.
     */
    private void deleteAllTopologyNodes()throws ValidationException{
        if (debugEnabled) {
            log.debug("", "Executing deleteTopologyNodes");           
        }
        Finder f = null;    
        String txToken = null;
        UserEnvironment env = null;
        try {
            f = PersistenceHelper.makeFinder();
            List<TopologyObject> nodes = new ArrayList<TopologyObject>();
            nodes.addAll(f.find(TopologyNode.class,""));            
            if(nodes != null && nodes.size() > 0) {
                TopologyManager mgr = PersistenceHelper.makeTopologyManager();
                mgr.deleteTopologyNode(nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finally {
            if(f != null){
                f.close();
            }
            if( ! FeedbackProviderImpl.hasErrors()) {
                commitTransaction(txToken);
            } else {
                rollbackTransaction(txToken);
            }
            Utils.endUserEnvironment(env);
            RequestPolicyHelper.checkPolicy();            
        }

    }
    /**
     * The user environment and transaction are opened only when there is at least one edge, and
     * they are committed or rolled back inside the try. A swallowed exception returns normally, so
     * deleteTopology still goes on to delete the nodes.
     */
    private void deleteAllTopologyEdges()throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing deleteTopologyEdges");           
        }
        Finder f = null;    
        String txToken = null;
        UserEnvironment env = null;
        try {
            f = PersistenceHelper.makeFinder();
            List<TopologyObject> edges = new ArrayList<TopologyObject>();
            edges.addAll(f.find(TopologyEdge.class,""));            
            if(edges != null && edges.size() > 0) {
                env = Utils.startUserEnvironment();
                txToken = beginTransaction();
                TopologyManager mgr = PersistenceHelper.makeTopologyManager();
                mgr.deleteTopologyEdge(edges);
                if( ! FeedbackProviderImpl.hasErrors()) {
                    commitTransaction(txToken);
                } else {
                    rollbackTransaction(txToken);
                }
                Utils.endUserEnvironment(env);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finally {
            if(f != null){
                f.close();
            }           
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * rebuildTopology is static, so while the rebuild runs the flag is seen by every
     * TopologyMapperImpl instance, not just this one.
     */
    @Override
    public void reBuildTopology(int transactionTimeout) throws ValidationException {
        rebuildTopology = true;
        if (debugEnabled) {
            log.debug("", "Executing reBuildTopology: rebuildTopology Flag & skipChildren Flag are ON");           
        }
        RebuildTopologyMapper rTMpr = new RebuildTopologyMapperImpl();
        rTMpr.reBuildTopology();
        rebuildTopology = false;
        if (debugEnabled) {
            log.debug("", "Completed Rebuild Topology: rebuildTopology Flag & skipChildren flag are OFF");           
        }
    }
    
    /**
     * Loads logical devices through the finder and hands them to processAdds as one batch. An
     * empty result skips processAdds. Exceptions are printed and swallowed, and the finder is
     * closed and checkPolicy run in every case.
     */
    private void buildTopologyForLogicalDevices() throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing buildTopologyForLogicalDevices");           
        }
        Finder f = null;    
        try {
            f = PersistenceHelper.makeFinder();
            List<TopologyObject> nodes = new ArrayList<TopologyObject>();
            nodes.addAll(f.find(LogicalDevice.class,""));            
            if(nodes != null && nodes.size() > 0) {
                processAdds(nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finally {
            if(f != null){
                f.close();
            }      
            RequestPolicyHelper.checkPolicy();
        }
    }
    /**
     * Same flow as buildTopologyForLogicalDevices, applied to physical devices.
     */
    private void buildTopologyForPhysicalDevices()throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing buildTopologyForPhysicalDevices");           
        }
        Finder f = null;    
        try {
            f = PersistenceHelper.makeFinder();
            List<TopologyObject> nodes = new ArrayList<TopologyObject>();
            nodes.addAll(f.find(PhysicalDevice.class,""));            
            if(nodes != null && nodes.size() > 0) {
                processAdds(nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finally {
            if(f != null){
                f.close();
            }
            RequestPolicyHelper.checkPolicy();
        }
    }
    
    /**
     * Same flow as buildTopologyForLogicalDevices, applied to networks.
     */
    private void buildTopologyForNetworks()throws ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing buildTopologyForNetworks");           
        }
        Finder f = null;    
        try {
            f = PersistenceHelper.makeFinder();
            List<TopologyObject> nodes = new ArrayList<TopologyObject>();
            nodes.addAll(f.find(Network.class,""));            
            if(nodes != null && nodes.size() > 0) {
                processAdds(nodes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        finally {
            if(f != null){
                f.close();
            }      
            RequestPolicyHelper.checkPolicy();
        }
    }
}
