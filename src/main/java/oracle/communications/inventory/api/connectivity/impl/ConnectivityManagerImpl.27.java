package oracle.communications.inventory.api.connectivity.impl;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.FlowInterface;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.logicaldevice.impl.DeviceUtils;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Manager for connectivity pipes; builds the orientation of path segments across levels.
 */
public class ConnectivityManagerImpl<E extends Connectivity, P extends Pipe, N extends NetworkConnectivity> extends BaseInvManager
        implements ConnectivityManager<E, P, N> {

    /**
     * Prepare map with keys - segments, values - Oriented segments From input array of segments
     * Assume pathSegments are ordered in following way: List<<Pipe_1, Pipe_N, Pipe_NPipe,...>, <Pipe_1, Pipe_N,..>> Assume each pipe inside level has
     * two adjacent pipes (including termination points) Assume to levels are connecting each other through termination points
     *
     * @param pathSegments the path segments, one list of pipes per level
     * @return map of each pipe (and its facility) to its oriented segment
     */
    private Map<Pipe, OrientedSegment> prepareSegmentOrientationMap(List<List<Pipe>> pathSegments) throws ValidationException {
        // Needs at least two levels, each with a first pipe; otherwise the get calls below throw
        // IndexOutOfBoundsException. Capacity is the level count, not the pipe count; the map
        // grows as entries are added.
        Map<Pipe, OrientedSegment> orientedSegmentsMap = new HashMap<Pipe, OrientedSegment>(pathSegments.size());
        DeviceInterface aDeviceInterface = null;
        DeviceInterface zDeviceInterface = null;
        PipeManager pipeManager = PersistenceHelper.makePipeManager();

        //begining device interface
       DeviceInterface aBegining_DI = null;
       PipeTerminationPoint aBegining_PTP = null;

       //1st segment in same level(left side)
       PipeTerminationPoint aEndPoint_1st = null;
       PipeTerminationPoint zEndPoint_1st = null;
       //2nd segment in same level(right side)
       PipeTerminationPoint aEndPoint_2nd = null;
       PipeTerminationPoint zEndPoint_2nd = null;

        DeviceInterface aDeviceInterface_1st = null;
        DeviceInterface zDeviceInterface_1st = null;

        //2 segments get from path segments array
        DeviceInterface aDeviceInterface_2nd = null;
        DeviceInterface zDeviceInterface_2nd = null;
        PipeTerminationPoint aEndPoint = null;
        PipeTerminationPoint zEndPoint = null;
        PropertyLocation aPropertyLocation = null;
        PropertyLocation zPropertyLocation = null;
        NetworkEntityCode aNetworkEntityCode = null;
        NetworkEntityCode zNetworkEntityCode = null;
        LogicalDevice aLogicalDevice = null;
        LogicalDevice zLogicalDevice = null;
        Pipe facility = null;
        // These are declared outside the loops. A value left unassigned by a branch carries over
        // into later segments of the same and following levels.
        OrientedSegment parentOrientedSegment = null;
        DeviceInterface parentADeviceInterface = null;
        DeviceInterface parentZDeviceInterface = null;
        OrientedSegment orientedSegment = null;

        //First path segment's first pipe
        Pipe pipe1st = pathSegments.get(0).get(0);
        
        //Second Path segment  first pipe (take another level to identify begging side)
        Pipe pipe2nd = pathSegments.get(1).get(0);

        //compare 2 level to identify begging side
        if (!(pipe1st instanceof InterConnection) && !(pipe2nd instanceof InterConnection)) {
        	
            // Non-interconnection pipes are read as having element 0 on the A side and element 1
            // on the Z side.
            aEndPoint_1st = ((PipePipeTPRel) pipe1st.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
            zEndPoint_1st = ((PipePipeTPRel) pipe1st.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();
            aEndPoint_2nd = ((PipePipeTPRel) pipe2nd.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
            zEndPoint_2nd = ((PipePipeTPRel) pipe2nd.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();

            // if a of  1st connect with a or z of 2nd , zEndPoint which is different to aEndPoint_1st should be begining termination point
            if (aEndPoint_1st.equals(aEndPoint_2nd) || aEndPoint_1st.equals(zEndPoint_2nd))
            {
                // If the first pipe's A end is shared with the second level's first pipe, the
                // levels meet at that A end, so the path starts at the Z end. For example, first
                // pipe T1-T2 and second pipe T3-T1 give T2 as the beginning.
                aBegining_PTP = zEndPoint_1st;
            }
            else
            {
                aBegining_PTP = aEndPoint_1st;
            }

        }
        else
        {
		    // Interconnections carry device interfaces, not termination points. The Set's
		    // iteration order decides which is A and which is Z. A non-empty set with one element
		    // makes the second next() throw NoSuchElementException.
		    if (pipe1st instanceof InterConnection) {
	            Set<DeviceInterface> deviceInterfaces = ((InterConnection) pipe1st).getDeviceInterfaces();
	            
	            if (!Utils.isEmpty(deviceInterfaces)) {
	                Iterator<DeviceInterface> diIterator = deviceInterfaces.iterator();
	                aDeviceInterface_1st = diIterator.next();
	                zDeviceInterface_1st = diIterator.next();
	            }
	
	        } else {
	            aEndPoint_1st = ((PipePipeTPRel) pipe1st.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
	            zEndPoint_1st = ((PipePipeTPRel) pipe1st.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();
	
	            //device interfaces terminated to the end points
	            List<DeviceInterface> aChannelDIs = ConnectivityUtils
		    		.getTerminatedToDeviceInterfaces(aEndPoint_1st, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
		    	
	            // Only the first interface terminated at the end point, assigned or pending
	            // assignment, is used; an empty result leaves it null.
	            if (!Utils.isEmpty(aChannelDIs)) {
	            	aDeviceInterface_1st = aChannelDIs.get(0);
		        }
	            
		        List<DeviceInterface> zChannelDIs = ConnectivityUtils
			    	.getTerminatedToDeviceInterfaces(zEndPoint_1st, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
				    		    	
		        if (!Utils.isEmpty(zChannelDIs)) {
		        	zDeviceInterface_1st = zChannelDIs.get(0);
		        }
	        }

	        if (pipe2nd instanceof InterConnection) {
	            Set<DeviceInterface> deviceInterfaces = ((InterConnection) pipe2nd).getDeviceInterfaces();
	            if (!Utils.isEmpty(deviceInterfaces)) {
	                Iterator<DeviceInterface> diIterator = deviceInterfaces.iterator();
	                aDeviceInterface_2nd = diIterator.next();
	                zDeviceInterface_2nd = diIterator.next();
	            }
	        } else {
	            aEndPoint_2nd = ((PipePipeTPRel) pipe2nd.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
	            zEndPoint_2nd = ((PipePipeTPRel) pipe2nd.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();

	            //device interfaces terminated to the end points
	            List<DeviceInterface> aChannelDIs = ConnectivityUtils
	                    .getTerminatedToDeviceInterfaces(aEndPoint_2nd, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
	            
	            if (!Utils.isEmpty(aChannelDIs)) {
	                aDeviceInterface_2nd = aChannelDIs.get(0);
	            }
	            
	            List<DeviceInterface> zChannelDIs = ConnectivityUtils
	                    .getTerminatedToDeviceInterfaces(zEndPoint_2nd, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
	            if (!Utils.isEmpty(zChannelDIs)) {
	            	zDeviceInterface_2nd = zChannelDIs.get(0);
	            }
	        }
	        
	        // In each of the first four branches, the first pipe's A side touches the second
	        // level. The contact may be direct or through the media interface of a flow interface.
	        // The path therefore begins at the first pipe's Z side; only the final else begins at
	        // its A side.
	        if (aDeviceInterface_1st instanceof FlowInterface
                    && aDeviceInterface_2nd instanceof FlowInterface == false
                    && (DeviceUtils.getMediaInterface(
                            (FlowInterface) aDeviceInterface_1st).equals(
                                    aDeviceInterface_2nd) || DeviceUtils
                            .getMediaInterface(
                                    (FlowInterface) aDeviceInterface_1st)
                            .equals(zDeviceInterface_2nd))) {
	            aBegining_DI = zDeviceInterface_1st;
	            aBegining_PTP = zEndPoint_1st;
	        } else if (aDeviceInterface_2nd instanceof FlowInterface
	                && aDeviceInterface_1st instanceof FlowInterface == false
	                && aDeviceInterface_1st != null
	                && (aDeviceInterface_1st
	                        .equals(DeviceUtils
	                                .getMediaInterface(
	                                        (FlowInterface) aDeviceInterface_2nd)) || aDeviceInterface_1st
	                        .equals(zDeviceInterface_2nd))) {
	            aBegining_DI = zDeviceInterface_1st;
	            aBegining_PTP = zEndPoint_1st;
	        } else if (aDeviceInterface_1st instanceof FlowInterface
	                && aDeviceInterface_2nd instanceof FlowInterface
	                && (DeviceUtils
	                        .getMediaInterface(
	                                (FlowInterface) aDeviceInterface_1st)
	                        .equals(DeviceUtils
	                                .getMediaInterface((FlowInterface) aDeviceInterface_2nd)) || DeviceUtils
	                        .getMediaInterface(
	                                (FlowInterface) aDeviceInterface_1st)
	                        .equals(DeviceUtils
	                                .getMediaInterface((FlowInterface) zDeviceInterface_2nd)))) {
	            aBegining_DI = zDeviceInterface_1st;
	            aBegining_PTP = zEndPoint_1st;
	        } else if (
	        		(aDeviceInterface_1st != null) && 
	        		(
	            		aDeviceInterface_1st.equals(aDeviceInterface_2nd) ||
	            		aDeviceInterface_1st.equals(zDeviceInterface_2nd)
	            	)
	        	) {
	            aBegining_DI = zDeviceInterface_1st;
	            aBegining_PTP = zEndPoint_1st;
	        } else {
	            // When the first pipe is an interconnection, aEndPoint_1st is still null here. The
	            // first level is then oriented by device interface alone.
	            aBegining_DI = aDeviceInterface_1st;
	            aBegining_PTP = aEndPoint_1st;
	        }
        }
        
        // Holds the Z interface of a level's first interconnection; it becomes the beginning
        // interface of the next level.
        DeviceInterface recordDI;
        // Set only on an interconnection's first row when a beginning interface exists. Otherwise
        // it keeps the value from an earlier level.
        DeviceInterface parentDeviceInterface = null;
        
        for (List<Pipe> segmentList : pathSegments) {
        	int row = 0;
            // aFirst is decided only on the first pipe of a level and then applied to every later
            // pipe in that level, so all non-interconnection pipes of one level are kept forward
            // or all reversed together. It resets to false for each level.
            boolean aFirst = false;
            // in one level,remember the previous row 's DI(the next row's begining DI ) 
            recordDI = null;
            for (Pipe pipe : segmentList) {
                row++;
                
                //processor interconnect segments
                if (pipe instanceof InterConnection) {
                    InterConnection interConnection = (InterConnection) pipe;
                    Set<DeviceInterface> deviceInterfaces = interConnection.getDeviceInterfaces();
                    DeviceInterface aDeviceInterface_temp = null;
                    DeviceInterface zDeviceInterface_temp = null;
                	if (!Utils.isEmpty(deviceInterfaces)) {
                		 Iterator<DeviceInterface> diIterator = deviceInterfaces.iterator();
                		 aDeviceInterface_temp = diIterator.next();
                		 zDeviceInterface_temp = diIterator.next();
                	}
                	//first seg in the segmentslist
                	if (row == 1 && aBegining_DI != null) {
                		// A flow interface's parent is its media interface; any other interface
                		// uses its parent interface.
                		if (aBegining_DI instanceof FlowInterface) {
	                		parentDeviceInterface = DeviceUtils.getMediaInterface((FlowInterface) aBegining_DI);
	                	} else {
	                		parentDeviceInterface = aBegining_DI.getParentInterface();
	                	}
                	}
                	// With no parent to compare against, the interconnection is forward when its
                	// first interface matches the beginning interface. The match may be direct or
                	// through either side's media interface; anything else is swapped.
                	if (parentDeviceInterface == null) {
                		if (aDeviceInterface_temp instanceof FlowInterface || aBegining_DI instanceof FlowInterface) {
                			if (aDeviceInterface_temp instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface)aDeviceInterface_temp).equals(aBegining_DI)) {
                				aDeviceInterface = aDeviceInterface_temp;
                				zDeviceInterface = zDeviceInterface_temp;
                			} else if (aBegining_DI instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface)aBegining_DI).equals(aDeviceInterface_temp)) {
                				aDeviceInterface = aDeviceInterface_temp;
                				zDeviceInterface = zDeviceInterface_temp;
                			} else if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(aBegining_DI)) {
                				aDeviceInterface = aDeviceInterface_temp;
                				zDeviceInterface = zDeviceInterface_temp;
                			} else {
                				aDeviceInterface = zDeviceInterface_temp;
                				zDeviceInterface = aDeviceInterface_temp;
	                		}
	                	} else if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(aBegining_DI)) {
	                		aDeviceInterface = aDeviceInterface_temp;
	                		zDeviceInterface = zDeviceInterface_temp;
	                	} else {
	                		aDeviceInterface = zDeviceInterface_temp;
	                		zDeviceInterface = aDeviceInterface_temp;
	                	}
                	} else {
                		// With a parent known, the interconnection is forward when its first
                		// interface belongs to that parent, as its media interface or its parent
                		// interface.
                		if (aDeviceInterface_temp instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface)aDeviceInterface_temp).equals(parentDeviceInterface)) {
            				aDeviceInterface = aDeviceInterface_temp;
            				zDeviceInterface = zDeviceInterface_temp;
            			} else if (aDeviceInterface_temp.getParentInterface() != null && (aDeviceInterface_temp.getParentInterface()).equals(parentDeviceInterface)) {
            				aDeviceInterface = aDeviceInterface_temp;
            				zDeviceInterface = zDeviceInterface_temp;
            			} else {
            				aDeviceInterface = zDeviceInterface_temp;
            				zDeviceInterface = aDeviceInterface_temp;
            			} 
                	}	

                	//first seg in the segmentslist
                	if (row == 1) {
                		// Devices and locations are read only on the first row. Later
                		// interconnections in the level reuse the row 1 values.
                		if ( aDeviceInterface != null) {
		                    aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
		                    aPropertyLocation = aLogicalDevice.getPropertyLocation();
		                    aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();
                		}
	                    
                		if (zDeviceInterface != null) {
	                    	zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
	                    	zPropertyLocation = zLogicalDevice.getPropertyLocation();
	                    	zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
		                }
                		recordDI = zDeviceInterface;
                	}
	                // On the last interconnection of a level, the next level starts from the Z
	                // interface of the first interconnection. The beginning termination point is
	                // cleared so the next level's first pipe is matched by device interface rather
	                // than by end point. A one-pipe level passes both the row 1 and the last-row
	                // checks on the same pipe.
	                if (row == segmentList.size()) {
	                	aBegining_DI = recordDI;
	                	aBegining_PTP = null;
	                }
                    //processor common Pipes which are physical connections, and packconnection
                } else {
                    PipeTerminationPoint aEndPoint_temp = ((PipePipeTPRel) pipe.getPipeTerminationPoints().get(0)).getPipeTerminationPoint();
                    PipeTerminationPoint zEndPoint_temp = ((PipePipeTPRel) pipe.getPipeTerminationPoints().get(1)).getPipeTerminationPoint();
                    List<DeviceInterface> aChannelDIs = ConnectivityUtils
                            .getTerminatedToDeviceInterfaces(aEndPoint_temp, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                    DeviceInterface aDeviceInterface_temp = null;
                    DeviceInterface zDeviceInterface_temp = null;
                    if (!Utils.isEmpty(aChannelDIs)) {
                        aDeviceInterface_temp = aChannelDIs.get(0);
                    }
                    
                    List<DeviceInterface> zChannelDIs = ConnectivityUtils
                            .getTerminatedToDeviceInterfaces(zEndPoint_temp, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
                    if (!Utils.isEmpty(zChannelDIs)) {
                    	zDeviceInterface_temp = zChannelDIs.get(0);
                    }
                    
                    //first seg in the segmentslist
                    if (row == 1) {
                    	// With a known beginning termination point, the pipe is forward only when
                    	// its A end is that point. Any other case, including no match at all,
                    	// reverses it.
                    	if (aBegining_PTP != null) {
                    		if (aBegining_PTP.equals(aEndPoint_temp)) {
		                        aFirst = true;
                    		}
                    	} else {
	                        
	                        if (aDeviceInterface_temp instanceof FlowInterface
	                                || aBegining_DI instanceof FlowInterface) {
	                        	if (aDeviceInterface_temp instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface) aDeviceInterface_temp).equals(aBegining_DI)) {
	                                aFirst = true;
	                        	} else if (aBegining_DI instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface) aBegining_DI).equals(aDeviceInterface_temp)) {
		                            aFirst = true;
	                        	} else if (aDeviceInterface_temp instanceof FlowInterface && aBegining_DI instanceof FlowInterface && DeviceUtils.getMediaInterface((FlowInterface) aBegining_DI).equals(DeviceUtils.getMediaInterface((FlowInterface) aDeviceInterface_temp))) {
		                            aFirst = true;
	                        	} else if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(aBegining_DI)) {
	                                aFirst = true;
	                        	}
	                        } else if (aDeviceInterface_temp != null && aDeviceInterface_temp.equals(aBegining_DI)) {
	                            aFirst = true;
	                        }
                    	}
                        //Continue processing facility(physical connection)
                        facility = pipeManager.getParentPipe(pipe);
                    }
                    // Reversal swaps both the end points and the interfaces so A and Z stay
                    // paired.
                    if (aFirst) {
                    	aEndPoint = aEndPoint_temp;
                    	zEndPoint = zEndPoint_temp;
                    	aDeviceInterface = aDeviceInterface_temp;
                        zDeviceInterface = zDeviceInterface_temp;
                    } else {
                    	aEndPoint = zEndPoint_temp;
                    	zEndPoint = aEndPoint_temp;
                    	aDeviceInterface = zDeviceInterface_temp;
                        zDeviceInterface = aDeviceInterface_temp;
                    }
                    //first seg in the segmentslist
                    if (row == 1 ) {
                    	//remember first seg in level zDI
                    	aBegining_DI = zDeviceInterface;
                    	//remember first seg in level zPTP
                    	aBegining_PTP = zEndPoint;
                    	// The two assignments above make the Z end of this level's first pipe the
                    	// point the next level's first pipe is oriented against.
                    	if (pipe instanceof NetworkConnectivity) 
                    	{
                    		// Packet connectivity uses its own end points as parents and
                    		// multiplexed channels use the mapped parent points. Any other network
                    		// connectivity leaves both null.
                    		PipeTerminationPoint parentTpA = null;
                        	PipeTerminationPoint parentTpZ = null;
	                        // this part is for finding the topLevel
	                        if (pipe instanceof PacketConnectivity) 
	                        {
	                        	parentTpA = aEndPoint;
	                        	parentTpZ = zEndPoint;
	                        }
	                        else if (pipe instanceof MultiplexedChannel) 
	                        {
	                        	parentTpA = pipeManager.getMappedParentTerminationPoint(aEndPoint);
	                        	parentTpZ = pipeManager.getMappedParentTerminationPoint(zEndPoint);
	                        }
	                        
	                        // The logical device of the interface is preferred. Without an
	                        // interface, the parent point's location and code are used; if that is
	                        // also null, earlier values stay.
	                        if ( aDeviceInterface != null) {
			                    aLogicalDevice = aDeviceInterface
			                            .getParentLogicalDevice();
			                    aPropertyLocation = aLogicalDevice
			                            .getPropertyLocation();
			                    aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();
	                		}  
	                		else 
	                		{
	                			if (parentTpA != null) 
	                			{
	                				aPropertyLocation = parentTpA.getPropertyLocation();
	    		                    aNetworkEntityCode = parentTpA.getNetworkEntityCode();
	    		                }
	                		}
	                    
	                		if (zDeviceInterface != null) {
		                    	zLogicalDevice = zDeviceInterface
		                            .getParentLogicalDevice();
		                    	zPropertyLocation = zLogicalDevice
		                            .getPropertyLocation();
		                    	zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
			                }
	                		else 
	                		{
	                			if (parentTpZ != null) 
	                			{
	                				zPropertyLocation = parentTpZ.getPropertyLocation();
	                				zNetworkEntityCode = parentTpZ.getNetworkEntityCode();
	    		                }
	                		}
                    
                    		// The parent interfaces are used only for the facility segment built
                    		// after the level's last pipe.
                    		if (parentTpA != null) 
	                        {
			                    final List<DeviceInterface> parentADeviceInterfaces_tempList = ConnectivityUtils
			                            .getTerminatedToDeviceInterfaces(parentTpA, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			                    if (!Utils.isEmpty(parentADeviceInterfaces_tempList)) 
			                    {
			                    	parentADeviceInterface = parentADeviceInterfaces_tempList.get(0);
			                    }
	                		}
	                        
	                        if (parentTpZ != null) 
	                        {
			                    final List<DeviceInterface> parentZDeviceInterfaces_tempList = ConnectivityUtils
			                            .getTerminatedToDeviceInterfaces(parentTpZ, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			                    if (!Utils.isEmpty(parentZDeviceInterfaces_tempList)) 
			                    {
			                    	parentZDeviceInterface = parentZDeviceInterfaces_tempList.get(0);
			                    }                        	
	                		}
                    	}
                    	else
                    	{
                    		/*
                    		 * Find parent device interface when connectivity gap doesn't have device interface.
                    		 */
                    		if (aDeviceInterface != null) 
                    		{
			                    aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
			                    aPropertyLocation = aLogicalDevice.getPropertyLocation();
			                    aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();	                		
                    		}
                    		else
                    		{                    			
                    			// A gap end point with no mapped parent falls back to itself, so
                    			// the lookup always has a point to read.
                    			if (pipe instanceof ConnectivityGap)
                    			{
                    	    		//walk up the connectivity gap tree.
                    	        	PipeTerminationPoint parentTpA = pipeManager.getMappedParentTerminationPoint(aEndPoint);
                    	        	if(parentTpA == null)
                    	        	{
                    	        		parentTpA = aEndPoint;
                    	        	}
                    	        	
                    	        	if (parentTpA != null) 
      	                			{
                    	        		aPropertyLocation = parentTpA.getPropertyLocation();
                    	        		aNetworkEntityCode = parentTpA.getNetworkEntityCode();
      	    		                }
                    	        	
                    	        	//if still none found, do final search checking associated DI
	                    	        if (aPropertyLocation == null && parentTpA != null) 
	                    	        {
	                    	        	//walk up the tree and get device interface.
	            	                    final List<DeviceInterface> aDeviceInterface_tempList = ConnectivityUtils
	            	                            .getTerminatedToDeviceInterfaces(parentTpA, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
	            	                    // Only when the point has no location does the first
	            	                    // interface terminated at it supply the device and
	            	                    // location.
	            	                    if (!Utils.isEmpty(aDeviceInterface_tempList)) 
	            	                    {
	            	                    	aDeviceInterface = aDeviceInterface_tempList.get(0);
	            	                		aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
	            	                		aPropertyLocation = aLogicalDevice.getPropertyLocation();
	            		                    aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();
	            	                    }
	            	                }
                    	        }
                    	        else
                    	        {
                    	        	// using PipeHelper to find the terminated network device interface.
                    	        	aDeviceInterface = PipeHelper.getTerminatedNetworkDI(aEndPoint);
	    	                        // When the end point has no terminated network interface, its
	    	                        // mapped parent is tried. A result found there is also
	    	                        // recorded as the facility's interface.
	    	                        if (aDeviceInterface == null) 
	    	                        {
	    	                        	final PipeTerminationPoint parentTp = pipeManager.getMappedParentTerminationPoint(aEndPoint);
	    	                        	if (parentTp != null) 
	    	                        	{
    	                                    aDeviceInterface = PipeHelper.getTerminatedNetworkDI(parentTp);
    	                                    parentADeviceInterface = aDeviceInterface;
	    	                        	}
	                    	           }
	
	    	                        if ( aDeviceInterface != null)
	    	                        {
	    			                    aLogicalDevice = aDeviceInterface.getParentLogicalDevice();
	    			                    aPropertyLocation = aLogicalDevice.getPropertyLocation();
	    			                    aNetworkEntityCode = aLogicalDevice.getNetworkEntityCode();	                		
	    	                        }                      	        	
                    	        }
                    		}
                    		
	                        // Mirrors the A side handling for the Z end.
	                        if (zDeviceInterface != null) 
	                        {
		                    	zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
		                    	zPropertyLocation = zLogicalDevice.getPropertyLocation();
		                    	zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
			                }
                    		else 
                    		{
                    			if (pipe instanceof ConnectivityGap)
                    			{
                    	        	PipeTerminationPoint parentTpZ = pipeManager.getMappedParentTerminationPoint(zEndPoint);
                    	        	if(parentTpZ == null)
                    	        	{
                    	        		parentTpZ = zEndPoint;
                    	        	}
                    	        	
                    	        	if (parentTpZ != null) 
      	                			{
                    	        		zPropertyLocation = parentTpZ.getPropertyLocation();
                    	        		zNetworkEntityCode = parentTpZ.getNetworkEntityCode();
      	    		                }
                    	        	
	                    	        if (zPropertyLocation == null && parentTpZ != null) 
	                    	        {
	                    	        	//walk up the tree and get device interface.
	            	                    final List<DeviceInterface> zDeviceInterface_templist = ConnectivityUtils
	            	                            .getTerminatedToDeviceInterfaces(parentTpZ, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
	            	                    if (!Utils.isEmpty(zDeviceInterface_templist)) 
	            	                    {
	            	                    	zDeviceInterface = zDeviceInterface_templist.get(0);
	            	                		zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
	            	                		zPropertyLocation = zLogicalDevice.getPropertyLocation();
	            		                    zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
	            	                    }
	            	                }
                    	        }
                    	        else
                    	        {
                    	        	// using PipeHelper to find the terminated network device interface.
                    	        	zDeviceInterface = PipeHelper.getTerminatedNetworkDI(zEndPoint);
	    	                        if (zDeviceInterface == null) 
	    	                        {
	    	                        	final PipeTerminationPoint parentTp = pipeManager.getMappedParentTerminationPoint(zEndPoint);
	    	                        	if (parentTp != null) 
	    	                        	{
    	                                    zDeviceInterface = PipeHelper.getTerminatedNetworkDI(parentTp);
    	                                    parentZDeviceInterface = zDeviceInterface;
    	                                    
	    	                        	}
	                    	           }
	    	                        
	    	                        if ( zDeviceInterface != null)
	    	                        {
			                    		zLogicalDevice = zDeviceInterface.getParentLogicalDevice();
			                    		zPropertyLocation = zLogicalDevice.getPropertyLocation();
				                    	zNetworkEntityCode = zLogicalDevice.getNetworkEntityCode();
	    	                        }
                    	        }
                    		}
                    	}
                    }
                }
                            
				// create OrientedSegment object
                orientedSegment = new OrientedSegment(pipe, aDeviceInterface, zDeviceInterface,
                		aLogicalDevice, zLogicalDevice,
                        aNetworkEntityCode, zNetworkEntityCode,
                        aPropertyLocation, zPropertyLocation);
                // Keyed by pipe, so a pipe appearing twice keeps the later orientation.
                orientedSegmentsMap.put(pipe, orientedSegment);
				//If have facility and the pipe is at the end of the same level segmentslist, add facility in map
                if (facility != null && row == segmentList.size()) {
                	// The facility takes the parent interfaces but the devices and locations
                	// current after the level's last pipe.
                	parentOrientedSegment = new OrientedSegment(facility, parentADeviceInterface, parentZDeviceInterface,
                			aLogicalDevice, zLogicalDevice,
                			aNetworkEntityCode, zNetworkEntityCode,
                			aPropertyLocation, zPropertyLocation);
                	if (parentOrientedSegment != null) {
                       orientedSegmentsMap.put(facility, parentOrientedSegment);
                    }
                    // Cleared so the facility is added once and not repeated in the next level.
                    facility = null;
                }
            }
        }
        return orientedSegmentsMap;
	}
}
