/*
 * Grooms a rider pipe off a set of source channels onto target channels, or only predicts whether
 * doing so would leave a gap. analyzeGroom and processGroom both check the arguments first.
 * processGroom then connects the entities and hands the rider to one of three routines by kind:
 * groomConnectivity rebuilds Connectivity design paths and repairs new gaps through
 * resolveGapItems, groomPCV rebuilds versioned pipes through redesignPCVPath, and groomPipe
 * rebuilds the trail paths of other pipes. Every route finds the paths the source channels enable,
 * works out the A and Z ends of the span they cover with a figureOutAandZdevice overload, and
 * chains the target facilities in that direction through the inner Segment class. In analyzeGroom
 * and groomPipe, source assignments pending in a business interaction make the work run in that
 * interaction's context, which is switched back to none afterwards.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.AnalysisResults;
import oracle.communications.inventory.api.connectivity.GroomRehomeResponse;
import oracle.communications.inventory.api.connectivity.ImpactedConnectivity;
import oracle.communications.inventory.api.connectivity.PipeConfigurationManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.CrossConnect;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.GeographicLocation;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PacketConnectivity;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipe;
import oracle.communications.inventory.api.entity.PipeAssignmentToPipeVersion;
import oracle.communications.inventory.api.entity.PipeCapacityRequired;
import oracle.communications.inventory.api.entity.PipeConfigurationItem;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TrailPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelTrailPathRel;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * This class contains validations and business rules and internal methods applicable to Groom operation
 * 
 **/

public class GroomProcessor extends BaseInvManager{
	
	private final Log log = LogFactory.getLog(GroomProcessor.class);

	/**
	 * Read once when the instance is built, so a later change of the log level does not affect
	 * this instance's debug output.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();
	
	/**
	 * Checks the rider and both channel lists, then predicts whether grooming would leave a gap;
	 * the gap flag is the only value this method sets on the returned results.
	 */
	public AnalysisResults analyzeGroom(Pipe connectivity, List<Pipe> sourceConnectivities, List<Pipe> targetConnectivities, boolean stopAtFirstGap)throws ValidationException{
		if(isDebugEnabled){
			log.debug("",new Object[]{"Entered GroomRehomeManager.analyzeGroom()"});
		}
		
		// Each argument check reports its own message key, and the rider itself may not be a
		// packet connectivity.
		if(connectivity == null){
			log.validationException("connectivity.groom.emptyConnectivity",
					new IllegalArgumentException(),new Object[]{});
		}
		if(Utils.isEmpty(sourceConnectivities)){
			log.validationException("connectivity.groom.emptySourceConnectivities",
					new IllegalArgumentException(),new Object[]{});
		}
		if(Utils.isEmpty(targetConnectivities)){
			log.validationException("connectivity.groom.emptyTargetConnectivities",
					new IllegalArgumentException(),new Object[]{});
		}
		if(connectivity instanceof PacketConnectivity){
			log.validationException("connectivity.groom.notSupportedRiders",
					new IllegalArgumentException(),new Object[]{});
		}
		
		// Packet connectivities are not accepted as target channels either.
		for(Pipe targetPipe : targetConnectivities){
			if(targetPipe instanceof PacketConnectivity){
				log.validationException("connectivity.groom.notSupported",
						new IllegalArgumentException(),new Object[]{});
			}
		}
		
		// Source and target validation run on a separate instance, while the assignment checks and
		// the gap analysis below run on this one.
		GroomProcessor groomProcessor = new GroomProcessor();
		AnalysisResults analysisResults = new AnalysisResults();
		
		BusinessInteraction bi = null;
		
		try{
			// Gets the business interaction that holds pending-assign source assignments, or null.
			// While it is set, the validations and analysis run in its context, and the finally
			// block switches back to no context on every exit, including failures.
			bi = validateSourceConnectivitiesAssignmentState(connectivity, sourceConnectivities);
			if(bi != null){
				ConnectivityUtils.switchContext(bi);
			}
			
			// The returned object is a map from design path to its ordered source facility items
			// for Connectivity and versioned riders, and a list of trail paths otherwise;
			// groomResultsInGap casts it using the same two tests, so both methods must branch the
			// same way.
			Object paths = groomProcessor.validateSourceConnectivities(connectivity,sourceConnectivities);
			groomProcessor.validateTargetConnectivities(connectivity,targetConnectivities);
			
			// A channel may not appear in both the source and the target list.
			for(Pipe sourceConnectivity : sourceConnectivities){
				if(targetConnectivities.contains(sourceConnectivity)){
					log.validationException("connectivity.groom.commonChannel",
							new IllegalArgumentException(),new Object []{});
				}
	    	}
			
			analysisResults.setResultsInGap(groomResultsInGap(connectivity, sourceConnectivities, targetConnectivities, paths));
		}finally{
			if(bi != null){
				ConnectivityUtils.switchContext(null);
			}
		}
		
		return analysisResults;
	}
	
/**
 * Checks each path enabled by the sources in turn: works out the A and Z ends of the span being
 * groomed, chains the target facilities in that direction and stops at the first path whose chain
 * does not reach both span ends. Paths from a map come in hash order, which changes only which
 * path is checked first, not the returned boolean.
 */
private boolean groomResultsInGap(Pipe connectivity, List<Pipe> sourceConnectivities, List<Pipe> targetConnectivities,Object paths)throws ValidationException{
		
		boolean resultsInGap = false;
		
		Segment segment = null;
		
		List<Segment> orderedSegments = null;
		
		if(connectivity instanceof Connectivity){
			Map<PipeConfigurationItem, List<PipeConfigurationItem>> connectivityPathFacilityItemsMap = (Map<PipeConfigurationItem, List<PipeConfigurationItem>>)paths;
			Set<PipeConfigurationItem> connectivityPaths = connectivityPathFacilityItemsMap.keySet();
			Iterator iterator = connectivityPaths.iterator();
			
			while(iterator.hasNext()){
				PipeConfigurationItem connectivityPath = (PipeConfigurationItem)iterator.next();
				List<PipeConfigurationItem> orderedFacilityItems = connectivityPathFacilityItemsMap.get(connectivityPath);
	
				segment = figureOutAandZdevice(connectivity,connectivityPath.getConfiguration(),connectivityPath,orderedFacilityItems);
				// The target facility list is rebuilt for each path. For a single target facility
				// reArrangeToFacilitySegments returns null, which the overload below treats as no
				// gap.
				List<Pipe> toFacilities = GroomRehomeUtils.prepareFacilityList(targetConnectivities);
				orderedSegments = reArrangeToFacilitySegments(toFacilities, segment);
				resultsInGap = groomResultsInGap(segment,orderedSegments);
				
				if(resultsInGap){
					break;
				}
			}
		}else{
			// Versioned non-Connectivity riders use the same design path map as Connectivity
			// riders.
			boolean isPipeVersioned = connectivity.getVersioned();
			if(isPipeVersioned){
				Map<PipeConfigurationItem, List<PipeConfigurationItem>> connectivityPathFacilityItemsMap = (Map<PipeConfigurationItem, List<PipeConfigurationItem>>)paths;
				Set<PipeConfigurationItem> connectivityPaths = connectivityPathFacilityItemsMap.keySet();
				Iterator iterator = connectivityPaths.iterator();
				
				while(iterator.hasNext()){
					PipeConfigurationItem connectivityPath = (PipeConfigurationItem)iterator.next();
					List<PipeConfigurationItem> orderedFacilityItems = connectivityPathFacilityItemsMap.get(connectivityPath);
		
					segment = figureOutAandZdevice(connectivity,connectivityPath.getConfiguration(),connectivityPath,orderedFacilityItems);
					List<Pipe> toFacilities = GroomRehomeUtils.prepareFacilityList(targetConnectivities);
					orderedSegments = reArrangeToFacilitySegments(toFacilities, segment);
					resultsInGap = groomResultsInGap(segment,orderedSegments);
					
					if(resultsInGap){
						break;
					}
				}
			}else{
				// Non-versioned riders are analysed per trail path, and the source facilities are
				// passed so the groomed span can be located inside each path.
				List<TrailPath> enablingPaths = (List<TrailPath>)paths;
				List<Pipe> fromFacilityList = GroomRehomeUtils.prepareFacilityList(sourceConnectivities);
				
				for(TrailPath trailPath : enablingPaths){
					segment = figureOutAandZdevice(connectivity,trailPath, fromFacilityList);
					List<Pipe> toFacilities = GroomRehomeUtils.prepareFacilityList(targetConnectivities);
					orderedSegments = reArrangeToFacilitySegments(toFacilities, segment);
					resultsInGap = groomResultsInGap(segment,orderedSegments);
					
					if(resultsInGap){
						break;
					}
				}
			}
		}
			
		return resultsInGap;
	}
	
	/**
	 * Compares the span's end devices with the end devices of the ordered target chain. An empty
	 * or null chain gives false.
	 */
	private boolean groomResultsInGap(Segment segment, List<Segment> orderedSegments){
		
		boolean resultsInGap = false;
		
		if(Utils.isEmpty(orderedSegments)){
			return resultsInGap;
		}
		
		
		LogicalDevice fromADevice = segment.aDevice;
		LogicalDevice fromZDevice = segment.zDevice;
		
		LogicalDevice firstSegmentADevice = orderedSegments.get(0).aDevice;
		LogicalDevice firstSegmentZDevice = orderedSegments.get(0).zDevice;
		
		LogicalDevice lastSegmentADevice = orderedSegments.get(orderedSegments.size()-1).aDevice;
		LogicalDevice lastSegmentZDevice = orderedSegments.get(orderedSegments.size()-1).zDevice;
		
		// Any unknown end device, on the span or on the chain's first or last facility, counts as
		// a gap.
		if(fromADevice == null || fromZDevice == null ||
				firstSegmentADevice == null || firstSegmentZDevice == null ||
						lastSegmentADevice == null || lastSegmentZDevice == null){
			resultsInGap = true;
		}else if(!fromADevice.equals(firstSegmentADevice) && !fromADevice.equals(firstSegmentZDevice)){
			resultsInGap = true;
		}else if(!fromZDevice.equals(lastSegmentADevice) && !fromZDevice.equals(lastSegmentZDevice)){
			resultsInGap = true;
		}
		
		return resultsInGap;
	}
	
	/**
	 * Checks that a source channel carries the rider in a state that can be groomed, and returns
	 * the business interaction of a pending-assign assignment on it, or null.
	 */
	private BusinessInteraction validateConnectivityAssignmentState(Pipe rider, Pipe channel)throws ValidationException{
		
		BusinessInteraction BI = null;
		
		// Only assigned, pending-assign and pending-unassign assignments are fetched, so a channel
		// with none of these is reported as not carrying the rider.
		List<PipeAssignmentToPipe> pipeAssignments = ConnectivityUtils.getConnectivityAssignments(channel,
				AssignmentState.ASSIGNED,AssignmentState.PENDING_ASSIGN,AssignmentState.PENDING_UNASSIGN);
		
		//channel must have assignment
		if(Utils.isEmpty(pipeAssignments)){
			log.validationException("connectivity.groom.invalidSourceConnectivity",
					new IllegalArgumentException(),new Object[]{channel.getDisplayInfo(),rider.getDisplayInfo()});
		}else{
			
			boolean hasAssigned = false, hasPendingAssign = false, hasPendingUnAssign = false;
		
			for(PipeAssignmentToPipe pipeAssignment : pipeAssignments){
				
				//channel and rider assignment should be same
				if(!pipeAssignment.getConsumer().equals(rider)){
					log.validationException("connectivity.groom.invalidSourceConnectivity",
							new IllegalArgumentException(),new Object[]{channel.getDisplayInfo(),rider.getDisplayInfo()});
				}
				
				if(pipeAssignment.getAdminState() == AssignmentState.ASSIGNED){
					hasAssigned = true;
				}else if(pipeAssignment.getAdminState() == AssignmentState.PENDING_ASSIGN){
					hasPendingAssign = true;
					
					// The business interaction comes from the first element of the assignment's
					// version set; when several assignments are pending assign, the last one seen
					// in the loop decides the returned value.
					Set versions = pipeAssignment.getVersions();
					
					if(!Utils.isEmpty(versions)){
						PipeAssignmentToPipeVersion versionObj = (PipeAssignmentToPipeVersion)versions.iterator().next();
						
						if(versionObj != null){
							BI = versionObj.getBusinessInteraction();
						}
					}
					
				}else if(pipeAssignment.getAdminState() == AssignmentState.PENDING_UNASSIGN){
					hasPendingUnAssign = true;
				}
			}
			
			//assignment must not be in pending unassign state for all assignments
			if(hasPendingUnAssign){
				log.validationException("connectivity.groom.sourceConnectivity.invalidState",
						new IllegalArgumentException(),new Object[]{channel.getDisplayInfo()});
			}
			
			// For a non-versioned, non-Connectivity rider a channel may not mix an assigned and a
			// pending-assign assignment; Connectivity and versioned riders skip this check.
			if(!(rider instanceof Connectivity)){
				boolean isPipeVersioned = rider.getVersioned();
				
				if(!isPipeVersioned && hasAssigned && hasPendingAssign){
					log.validationException("connectivity.groom.sourceConnectivity.invalidEnablement",
							new IllegalArgumentException(),new Object[]{channel.getDisplayInfo(),rider.getDisplayInfo()});
				}
			}
			
		}
		
		return BI;
	}

	/**
	 * All sources must agree on their pending business interaction, which is returned. A source
	 * without one is rejected only when an earlier source already supplied one. Example: sources
	 * C1 with BI1 and C2 with none report invalidEnablement at C2, while C1 with none and C2 with
	 * BI1 return BI1.
	 */
	private BusinessInteraction validateSourceConnectivitiesAssignmentState(Pipe connectivity, List<Pipe> sourceConnectivities)throws ValidationException{

		BusinessInteraction bi = null;
		for(Pipe sourceConnectivity : sourceConnectivities){
			BusinessInteraction tempBI = validateConnectivityAssignmentState(connectivity,sourceConnectivity);
			
			if(tempBI != null){
				if(bi == null){
					bi = tempBI;
				}else if(!tempBI.equals(bi)){
					log.validationException("connectivity.groom.sourceConnectivity.invalidEnablement",
							new IllegalArgumentException(),new Object[]{sourceConnectivity.getDisplayInfo(),connectivity.getDisplayInfo()});
				}
			}else{
				if(bi != null){
					log.validationException("connectivity.groom.sourceConnectivity.invalidEnablement",
							new IllegalArgumentException(),new Object[]{sourceConnectivity.getDisplayInfo(),connectivity.getDisplayInfo()});
				}
			}
		}
		
		return bi;
	}
	
	/**
	 * To do business rules and validation
	 * @param connectivity
	 * @param sourceConnectivities
	 * @throws ValidationException 
	 */
	public Object validateSourceConnectivities(Pipe connectivity, List<Pipe> sourceConnectivities) throws ValidationException{
		// Picks the same rider kinds as processGroom and groomResultsInGap. An empty result is
		// reported as notEnabling, and the empty map or list is still returned.
		Object paths = null;
		
		if(connectivity instanceof Connectivity){
			
			Map<PipeConfigurationItem, List<PipeConfigurationItem>> connectivityPathFacilityItemsMap = 
					findPathsEnabledByFromChannels(connectivity, sourceConnectivities);
			
			if(Utils.isEmpty(connectivityPathFacilityItemsMap.keySet())){
				log.validationException("connectivity.groom.sourceConnectivities.notEnabling",
						new IllegalArgumentException(),new Object[]{connectivity.getDisplayInfo()});
			}
			
			paths = connectivityPathFacilityItemsMap;
			
		}else{	
			boolean isPipeVersioned = connectivity.getVersioned();

			if(isPipeVersioned){
				Map<PipeConfigurationItem, List<PipeConfigurationItem>> connectivityPathFacilityItemsMap = 
						findPathsEnabledByFromChannels(connectivity, sourceConnectivities);
				
				if(Utils.isEmpty(connectivityPathFacilityItemsMap.keySet())){
					log.validationException("connectivity.groom.sourceConnectivities.notEnabling",
							new IllegalArgumentException(),new Object[]{connectivity.getDisplayInfo()});
				}
				
				paths = connectivityPathFacilityItemsMap;
			}else{
				List<TrailPath> enablingPaths = findTrailPathsEnabledByChannels(connectivity,sourceConnectivities);
				
				if(Utils.isEmpty(enablingPaths)){
					log.validationException("connectivity.groom.sourceConnectivities.notEnabling",
							new IllegalArgumentException(),new Object[]{connectivity.getDisplayInfo()});
				}
				
				paths = enablingPaths;
			}
		}
		
		return paths;
    }
	
	/**
	 * Checks that each multiplexed target channel's rate code suits the rider, either by the
	 * rider's own rate code or by rate codes derived from its required capacity.
	 */
	private void validateTargetConnectivityRateCode(Pipe connectivity, List<Pipe> targetConnectivities)throws ValidationException{
		//validate rate code
		boolean isConnectivity = false;
        RateCode riderRC = null;
        // Used when a non-multiplexed rider has no capacity requirement: an amount of zero with no
        // unit of measure.
        BigDecimal requiredUnitAmount = BigDecimal.valueOf(0);
        UnitOfMeasure uom = null;
        
        if(connectivity instanceof MultiplexedConnectivity){
        	isConnectivity = true;
        	riderRC = ((MultiplexedConnectivity)connectivity).getRateCode();
        }else{
        	// Only the first capacity requirement from the set's iterator is used; its amount and
        	// unit drive the rate code lookup below.
        	Set<PipeCapacityRequired> capReqs = connectivity.getCapacityRequired();
            if(!Utils.isEmpty(capReqs)){
                requiredUnitAmount = capReqs.iterator().next().getAmountRequired();
                uom = capReqs.iterator().next().getUnitOfMeasure();
            }
        }

        for(Pipe targetConnectivity : targetConnectivities){
        	
        	RateCode channelRC = null;
            
            // Targets that are not MultiplexedConnectivity have no rate code and are not checked.
            if(targetConnectivity instanceof MultiplexedConnectivity){
                channelRC = ((MultiplexedConnectivity)targetConnectivity).getRateCode();
            }else{
            	continue;
            }
            
            if(isConnectivity){
            	// The rate codes must be equal, or TechnologyHelper must report the channel's code
            	// compatible with the rider's; the channel's code is passed first.
            	if(!riderRC.equals(channelRC) && 
                		!TechnologyHelper.compatibilityExists(channelRC, riderRC)){
                    log.validationException("connectivity.groom.invalidChannelSelection", 
                            new IllegalArgumentException(), 
                            new Object[]{targetConnectivity.getDisplayInfo(), connectivity.getDisplayInfo()});
                }
            }else{
                // Candidate rider rate codes are looked up from the required amount and unit for
                // each target. A target passes if any candidate equals its rate code or is
                // compatible with it, and an empty candidate list rejects the target.
                List<RateCode> riderRCs = TechnologyHelper.findRateCodes(requiredUnitAmount, uom, null);
                
                if(!Utils.isEmpty(riderRCs)){
                	boolean rateCodeMatched = false;
                	for(RateCode pipeRiderRC : riderRCs){
                		if(pipeRiderRC.equals(channelRC) ||
                        		TechnologyHelper.compatibilityExists(channelRC, pipeRiderRC)){
                			rateCodeMatched = true;
                			break;
                        }
                	}
                    
                    if(!rateCodeMatched){
                    	log.validationException("connectivity.groom.invalidChannelSelection", 
                                new IllegalArgumentException(), 
                                new Object[]{targetConnectivity.getDisplayInfo(), connectivity.getDisplayInfo()});
                    }
                }else{
                    log.validationException("connectivity.groom.invalidChannelSelection", 
                            new IllegalArgumentException(), 
                            new Object[]{targetConnectivity.getDisplayInfo(), connectivity.getDisplayInfo()});
                }
            }
        }
	}
	
	/**
	 * Each target must pass the rate code check, be terminated at both ends on device interfaces,
	 * and have no current assignment to a consumer other than this rider; a target with no
	 * assignments, or already carrying the rider, passes.
	 */
	public void validateTargetConnectivities(Pipe connectivity, List<Pipe> targetConnectivities)throws ValidationException{
		
		validateTargetConnectivityRateCode(connectivity, targetConnectivities);
		
		for(Pipe targetConnectivity : targetConnectivities){
			DeviceInterface aDI = ConnectivityUtils.getTerminatedToDeviceInterface(ConnectivityUtils.getAEndPoint(targetConnectivity));
			DeviceInterface zDI = ConnectivityUtils.getTerminatedToDeviceInterface(ConnectivityUtils.getZEndPoint(targetConnectivity));
			
			if(aDI == null || zDI == null){
				log.validationException("connectivity.groom.targetConnectivity.notTerminated",
						new IllegalArgumentException(),new Object[]{targetConnectivity.getDisplayInfo()});
			}
			
			List<PipeAssignmentToPipe> pipeAssignments = ConnectivityUtils.getConnectivityAssignments(targetConnectivity,
					AssignmentState.ASSIGNED,AssignmentState.PENDING_ASSIGN,AssignmentState.PENDING_UNASSIGN);
			
			if(!Utils.isEmpty(pipeAssignments)){
				for(PipeAssignmentToPipe pipeAssignment : pipeAssignments){
					if(!pipeAssignment.getConsumer().equals(connectivity)){
						log.validationException("connectivity.groom.targetConnectivity.invalid",
								new IllegalArgumentException(),new Object[]{targetConnectivity.getDisplayInfo()});
					}
				}
			}
		}
	}
	
	/**
	 * Each element must implement MultiplexedChannel; the reported key carries no argument naming
	 * the offending element.
	 */
	private void validateConnectivityInstance(List<Pipe> connectivities) throws ValidationException{
		for(Pipe connectivity : connectivities){
			if(!(connectivity instanceof MultiplexedChannel)){
				log.validationException("connectivity.groom.invalid",
						new IllegalArgumentException(),new Object[]{});
			}
		}
		
	}
	
	/**
	 * Validates the input, connects the objects and grooms the rider according to its kind:
	 * a connectivity design, a versioned pipe configuration or the trail paths of a pipe.
	 */
	public GroomRehomeResponse processGroom(Pipe connectivity, List<Pipe> sourceConnectivities, 
			List<Pipe> targetConnectivities)throws ValidationException{

		GroomRehomeResponse response = null;
		if(isDebugEnabled){
			log.debug("",new Object[]{"Entered GroomRehomeManager.processGroom()"});
		}
		// Every return and exception leaves through the finally block, which resets the business
		// interaction context that groomPipe may have switched to and then runs the request policy
		// check.
		try{
			//Validate source connectivities
			
			if(Utils.isEmpty(sourceConnectivities)){
				log.validationException("connectivity.groom.emptySourceConnectivities",
									new IllegalArgumentException(),new Object[]{});
            }else{
            	validateConnectivityInstance(sourceConnectivities);
            }
			
            //Validate target connectivities
			
            if(Utils.isEmpty(targetConnectivities)){
            	log.validationException("connectivity.groom.emptyTargetConnectivities",
						new IllegalArgumentException(),new Object[]{});
            }else{
            	validateConnectivityInstance(targetConnectivities);
            }
            
            if(connectivity == null){
            	log.validationException("connectivity.groom.emptyConnectivity",
						new IllegalArgumentException(),new Object[]{});
            }
            
            //check for errors
            if(FeedbackProviderImpl.hasErrors()){
            	return null;
            }
            
        	//CONNECT the objects.
        	connectivity = connect(connectivity);
        	sourceConnectivities = connect(sourceConnectivities);
        	targetConnectivities = connect(targetConnectivities);
        	
        	for(Pipe sourceConnectivity : sourceConnectivities){
        		if(targetConnectivities.contains(sourceConnectivity)){
					log.validationException("connectivity.groom.commonChannel",
							new IllegalArgumentException(),new Object []{});
				}
        	}

			// Connectivity riders are groomed through their design paths, versioned pipes through
			// their configuration version, and other pipes through their trail paths.
			if(connectivity instanceof Connectivity){
				response = groomConnectivity((Connectivity)connectivity, sourceConnectivities, targetConnectivities);
			}else {
				boolean isPipeVersioned = connectivity.getVersioned();
				if(isPipeVersioned){
					response = groomPCV(connectivity,sourceConnectivities, targetConnectivities);
				}else{
					response = groomPipe(connectivity, sourceConnectivities, targetConnectivities);
				}
			}
			
			if(isDebugEnabled){
				log.debug("",new Object[]{"Leaving GroomRehomeManager.processGroom()"});
			}

		}finally{
			ConnectivityUtils.switchContext(null);
			RequestPolicyHelper.checkPolicy();
		}

		return response;
	}

	/**
	 * 
	 * @param connectivityTrail 
	 * @param fromChannels
	 * @param toChannels
	 * @throws ValidationException
	 */
	private GroomRehomeResponse groomConnectivity(Connectivity connectivityTrail, 
			List<Pipe> fromChannels, List<Pipe> toChannels) throws ValidationException{
		
		boolean newDesignVersionCreated = false;
		PipeConfigurationVersion designVersion = null;
		
		//2. check if new design version is required
		newDesignVersionCreated = GroomRehomeUtils.createNewDesignVersionIfRequired(connectivityTrail);
		
		//3. find enabling configurationItems 
		Map<PipeConfigurationItem, List<PipeConfigurationItem>> connectivityPathFacilityItemsMap = 
												findPathsEnabledByFromChannels(connectivityTrail, fromChannels);
		// The matched paths come from a HashMap key set, so they are groomed in hash order.
		Set<PipeConfigurationItem> matchedConnectivityPaths = connectivityPathFacilityItemsMap.keySet();
		ConnectivityManagerImpl connManagerImpl = new ConnectivityManagerImpl();
	
		boolean gapsCreatedAndResolved = true;
			
		if(Utils.isEmpty(matchedConnectivityPaths)){
			log.validationException("connectivity.groom.sourceConnectivities.notEnabling",
					new IllegalArgumentException(),new Object[]{connectivityTrail.getDisplayInfo()});
		}
		else {
			//this will be used in impacted connectivity
			designVersion = GroomRehomeUtils.getLatestDesignVersion(connectivityTrail);

			//4. for each matched connectivity path, rearrange toChannelIDs based on OrderedChannel (to create rider)
			//to create a new logical trail
			for(PipeConfigurationItem connectivityPath : matchedConnectivityPaths ){
					// deleteSegmentsFromConnectivityPath fills this list, and its first entry is
					// used below as an index into the path's child items to find where the new
					// segments go.
					List<Integer> gapCreatedPositions = new ArrayList<Integer>();
					List<PipeConfigurationItem> orderedFromFacilityItems = connectivityPathFacilityItemsMap.get(connectivityPath);
				
				// The target channels are ordered before the source segments are deleted, and the
				// ordering reads the span's A and Z ends from the source items.
				List<Pipe> reOrderedTochannelPipes = reOrderToChannels(connectivityTrail, toChannels, connectivityPath, orderedFromFacilityItems);
  
				//4.1 delete segments from the connectivity path
				connectivityTrail = connManagerImpl.deleteSegmentsFromConnectivityPath(connectivityTrail, connectivityPath, orderedFromFacilityItems,
																						gapCreatedPositions);

				// Both objects are reconnected after the deletion and before their child items are
				// read.
				connectivityTrail = connect(connectivityTrail);
				connectivityPath = connect(connectivityPath);

				PipeConfigurationItem gapItem = null;
				if(!Utils.isEmpty(gapCreatedPositions) ){
					// Only the first recorded gap position is used; with none recorded, the new
					// segments are added with a null anchor.
					gapItem = connectivityPath.getChildConfigItems().get(gapCreatedPositions.get(0));
				}
				
				//Filled with the gap items created while adding the new segments.
				List<PipeConfigurationItem> newlyCreatedGapItems = new ArrayList<PipeConfigurationItem>();
				//4.2 addSegments to the connectivity path
				//need to change this to support multiple pipes per segment.
				
				List<List<Pipe>> listOfChannels = new ArrayList<List<Pipe>>();
				// Each target channel becomes its own one-channel segment, in the order chosen
				// above.
				for(Pipe orderedChannel : reOrderedTochannelPipes){
					List<Pipe> channelList = new ArrayList<Pipe>();
					channelList.add(orderedChannel);
					listOfChannels.add(channelList);
				}
				
				connectivityTrail = connManagerImpl.addSegmentsToConnectivityDesignPath(
						connectivityTrail,connectivityPath, gapItem, listOfChannels, newlyCreatedGapItems);
				
	
				// Gap resolution runs only when adding the segments left new gap items, and it
				// works on freshly connected instances.
				if(!Utils.isEmpty(newlyCreatedGapItems)){
					
					connectivityTrail = connect(connectivityTrail);
					newlyCreatedGapItems = connect(newlyCreatedGapItems);
					connectivityPath = connect(connectivityPath);
					// gapsCreatedAndResolved stays false once any path leaves a gap unresolved. The
					// response reports its negation as unresolved gaps.
					boolean pathGapsResolved = 
							resolveGapItems(connectivityTrail, connectivityPath, newlyCreatedGapItems,connManagerImpl);
					gapsCreatedAndResolved = gapsCreatedAndResolved && pathGapsResolved;
				}
			}
		} 
			
		// designVersion remains null when no path matched.
		ImpactedConnectivity impactedConnectivity = new ImpactedConnectivity(connectivityTrail,
				designVersion, !gapsCreatedAndResolved,newDesignVersionCreated);
		List<ImpactedConnectivity> impactedConnectivities = new ArrayList<ImpactedConnectivity>();
		impactedConnectivities.add(impactedConnectivity);
		return new GroomRehomeResponse(impactedConnectivities, true,true);
	}

	/**
	 * Orders the target channels by the order of their facilities along the path being groomed.
	 * If the facilities cannot be ordered, the target channels are returned as given.
	 * 
	 * @param trail
	 * @param toChannels
	 * @param connectivityPath
	 * @param facilityItems
	 * @return
	 */
	public List<Pipe> reOrderToChannels(Pipe trail, List<Pipe> toChannels, 
			PipeConfigurationItem connectivityPath,List<PipeConfigurationItem> facilityItems)throws ValidationException{
		
		List<Pipe> orderedToChannels = new ArrayList<Pipe>();
		List<Pipe> toFacilities = GroomRehomeUtils.prepareFacilityList(toChannels);
		List<Pipe> orderedToFacilities = reArrangeToFacilities(trail, connectivityPath, facilityItems, toFacilities);
		
		if(Utils.isEmpty(orderedToFacilities)){
			// Returns the caller's own list, not a copy, when the facilities cannot be ordered or
			// there is a single target facility.
			orderedToChannels = toChannels;
		}else{
			// Expands each ordered facility into its channels. Example: channel c1 on F2 and c2 on
			// F1 with facilities ordered F1, F2 give c2, c1.
			Map<Pipe,List<Pipe>> facilityChannelMap = GroomRehomeUtils.prepareFacilityChannelMap(toChannels);
			for(Pipe pipe : orderedToFacilities){
				orderedToChannels.addAll(facilityChannelMap.get(pipe));
			}
		}
		
		return orderedToChannels;
	}
	
	/**
	 * Each child item's to-entity is read as a PipeAssignmentToPipe and its resource taken as the
	 * channel; an item without children gives null, which isEquals treats as no match.
	 */
	private List<Pipe> getEnablingChannels(PipeConfigurationItem pcvItem){
		List<Pipe> enablingChannels = null;
		
		List<PipeConfigurationItem> channelItems = pcvItem.getChildConfigItems();
		
		if(!Utils.isEmpty(channelItems)){
			enablingChannels = new ArrayList<Pipe>(channelItems.size());
			
			for(PipeConfigurationItem channelItem : channelItems){
				PipeAssignmentToPipe pap = (PipeAssignmentToPipe)channelItem.getToEntity();
				enablingChannels.add(pap.getResource());
			}
		}
		
		return enablingChannels;
	}
	
	/**
	 * Compares as collections of members: same size and each element of the first found in the
	 * second. Null or empty on either side gives false. With duplicates the test can pass on
	 * differing lists, for example a, a, b against a, b, b.
	 */
	private boolean isEquals(List<Pipe> firstList, List<Pipe> secondList){
		
		boolean isEquals = true;
		
		if(Utils.isEmpty(firstList) || Utils.isEmpty(secondList) || firstList.size() != secondList.size()){
			isEquals = false;
		}else{
			for(Pipe first : firstList){
				if(!secondList.contains(first)){
					isEquals = false;
					break;
				}
			}
		}
		
		return isEquals;
	}
	
	/**
	 * 
	 * @param connectivityTrail
	 * @param connectivityPath
	 * @param newlyCreatedGapItems
	 * @param connManagerImpl
	 * @return - true if all gaps are reesolved, false otherwise
	 */
	public boolean resolveGapItems(Connectivity connectivityTrail, 
			PipeConfigurationItem connectivityPath, List<PipeConfigurationItem> newlyCreatedGapItems,
			ConnectivityManagerImpl connManagerImpl)throws ValidationException{
		//Each new gap is resolved by deleting it at the ends of the path, by re-jumpering
		//around a trail bound jumper next to it, or by bridging it with a cross connect
		//when both sides of the gap are on the same device.
		
		boolean retVal = true;
		
		// Each gap item is handled against the current state of the path, which earlier iterations
		// may have changed and flushed.
		for(PipeConfigurationItem parentGapItem : newlyCreatedGapItems){
			if(isDetached(connectivityPath)){
				connectivityPath = connect(connectivityPath);
			}
			
			// Positions below are indexes among the path's assigned and pending-assign items only.
			List<PipeConfigurationItem> allSegments = connectivityPath.getChildConfigItems();
			List<PipeConfigurationItem> assignedOrPendingAssignItems = 
					ConnectivityUtils.filterPendingUnassignAndUnassigned(allSegments);
			
			if(isDetached(parentGapItem)){
				parentGapItem = connect(parentGapItem);
			}
			PipeConfigurationItem childGapItem = null;
			
			// Device interfaces are read from the gap's first child item when it has one,
			// otherwise from the gap item itself.
			if(!Utils.isEmpty(parentGapItem.getChildConfigItems())){
				childGapItem = parentGapItem.getChildConfigItems().iterator().next();
			}else{
				childGapItem = parentGapItem;
			}
			
			boolean gapResolved = false;
			
			//delete segment is the simplest way.
			int indexOfGapItem = assignedOrPendingAssignItems.indexOf(parentGapItem);
			
			//gap already moved as part of above logic
			if(indexOfGapItem < 0){
				gapResolved = true;
			}
			
			//first segment
			if(indexOfGapItem == 0){
				//check if designated facility on RHS is enabled by connectivity AEP
				DeviceInterface gapZDI = childGapItem.getZDeviceInterface();
				DeviceInterface connectivityTrailADI = 
						ConnectivityUtils.getTerminatedToDeviceInterface(ConnectivityUtils.getAEndPoint(connectivityTrail));
				
				// A leading gap is deleted only when its Z interface is the same interface the
				// trail's A end point terminates on.
				if(gapZDI != null && gapZDI.equals(connectivityTrailADI)){
					//delete gap segment as facility already exists in enablement
					List<PipeConfigurationItem> pathSegments = new ArrayList<PipeConfigurationItem>();
					pathSegments.add(parentGapItem);
					connManagerImpl.deleteSegmentsFromConnectivityPath(connectivityTrail,
							GroomRehomeUtils.getLatestDesignVersion(connectivityTrail), connectivityPath, true, pathSegments);
					gapResolved = true;
				}
			}
			//last segment.
			else if(indexOfGapItem == assignedOrPendingAssignItems.size()-1){
				//check if designated facility on LHS is enabled by connectivity ZEP
				DeviceInterface gapADI = childGapItem.getADeviceInterface();
				DeviceInterface connectivityTrailZDI = ConnectivityUtils.getTerminatedToDeviceInterface(ConnectivityUtils.getZEndPoint(connectivityTrail));
				
				// A trailing gap is deleted only when its A interface is the same interface the
				// trail's Z end point terminates on.
				if(gapADI != null && gapADI.equals(connectivityTrailZDI)){
					//delete gap segment as facility already exists in enablement
					List<PipeConfigurationItem> pathSegments = new ArrayList<PipeConfigurationItem>();
					pathSegments.add(parentGapItem);
					
					connManagerImpl.deleteSegmentsFromConnectivityPath(connectivityTrail,
							GroomRehomeUtils.getLatestDesignVersion(connectivityTrail), connectivityPath, pathSegments);
					gapResolved = true;
				}
			}
			
			// Re-jumpering: a trail bound jumper next to the gap is replaced by a new jumper that
			// reaches the far side of the gap through an existing interface bound interconnection.
			if(!gapResolved){
				PipeConfigurationItem jumperBeforeGap = null;
				PipeConfigurationItem jumperAfterGap = null;
				
				if(indexOfGapItem > 0 ){
					PipeConfigurationItem itemBeforeGap = assignedOrPendingAssignItems.get(indexOfGapItem -1);
					if(itemBeforeGap.getDesignSegmentPipe() instanceof PhysicalJumper){
						jumperBeforeGap = itemBeforeGap;
					}
				}
				if(indexOfGapItem < (assignedOrPendingAssignItems.size() - 1)){
					PipeConfigurationItem itemAfterGap = assignedOrPendingAssignItems.get(indexOfGapItem +1);
					if(itemAfterGap.getDesignSegmentPipe() instanceof PhysicalJumper){
						jumperAfterGap = itemAfterGap;
					}
				}

				
				// Example: the jumper before the gap starts at interface J, and the gap's Z
				// interface G has an interface bound interconnection to interface O. A trail bound
				// jumper from J to O is created, the old jumper is removed, and the new jumper
				// followed by the interconnection between O and G are inserted after the item
				// before the gap.
				if(jumperBeforeGap != null && 
						InterConnectionLifeCycleBinding.TRAIL_BOUND.equals(
								((InterConnection)jumperBeforeGap.getDesignSegmentPipe()).getLifeCycleBinding())){
					
					DeviceInterface gapZDI = childGapItem.getZDeviceInterface();
					InterConnection interfaceBoundCC = null;
					DeviceInterface otherSideDI = null;
					
					if(gapZDI != null){
						interfaceBoundCC = findInterConnection(gapZDI, InterConnectionLifeCycleBinding.INTERFACE_BOUND);
					}
					
					if(interfaceBoundCC != null){
						otherSideDI = findOtherDeviceInterface(interfaceBoundCC,gapZDI);
					}
					
					DeviceInterface jumperADI = jumperBeforeGap.getADeviceInterface();
					PhysicalJumper newJumper = null;
					
					//create Jumper from jumper ADI to other side DI, if
					//both are media interfaces at the same location
					//and no hardwired jumper exists on the other side DI
					if(jumperADI != null && otherSideDI != null &&
							isMediaInterface(jumperADI) && isMediaInterface(otherSideDI)	&&
								(jumperADI.getParentLogicalDevice().getPropertyLocation() ==
									otherSideDI.getParentLogicalDevice().getPropertyLocation()) &&
									!ConnectivityUtils.isHardwiredJumperExists(otherSideDI)){
						List<DeviceInterface> diFromList = new ArrayList<DeviceInterface>();
						diFromList.add(jumperADI);
						
						List<DeviceInterface> diToList = new ArrayList<DeviceInterface>();
						diToList.add(otherSideDI);
						
						List<PhysicalJumper> jumpers = connManagerImpl.createPhysicalJumpers(diFromList,
								diToList, InterConnectionLifeCycleBinding.TRAIL_BOUND, true);
						
						if(!Utils.isEmpty(jumpers)){
							newJumper = jumpers.get(0);
						}
					}
					
					if(newJumper != null && interfaceBoundCC != null){
						
						connectivityTrail = connManagerImpl.removeInterConnection(
								connectivityTrail, connectivityPath, jumperBeforeGap);
						
						// The removal is flushed before reconnecting, and the insertion anchor is
						// then read from the reconnected path's child items at the position before
						// the gap.
						flushTransaction();
						
						connectivityTrail = connect(connectivityTrail);
						connectivityPath = connect(connectivityPath);
						
						List<List<Pipe>> interConnections = new ArrayList<List<Pipe>>();
						
						List<Pipe> interConnection = new ArrayList<Pipe>(1);
						interConnection.add(connect(newJumper));
						interConnections.add(interConnection);
						
						interConnection = new ArrayList<Pipe>(1);
						interConnection.add(connect(interfaceBoundCC));
						interConnections.add(interConnection);
						
						connManagerImpl.addSegmentsToConnectivityDesignPath(
												connectivityTrail, connectivityPath,
												connectivityPath.getChildConfigItems().get(indexOfGapItem-1), interConnections);
						gapResolved = true;
					}
				}
				
				// Mirror case: the gap's A interface leads through its interface bound
				// interconnection to interface O, a new jumper from O to the old jumper's Z
				// interface is created, and the interconnection followed by the new jumper are
				// inserted at the gap's position.
				if(jumperAfterGap != null && 
						InterConnectionLifeCycleBinding.TRAIL_BOUND.equals(
								((InterConnection)jumperAfterGap.getDesignSegmentPipe()).getLifeCycleBinding())){
					
					DeviceInterface gapADI = childGapItem.getADeviceInterface();
					InterConnection interfaceBoundCC = null;
					DeviceInterface otherSideDI = null;
					
					if(gapADI != null){
						interfaceBoundCC = findInterConnection(gapADI, InterConnectionLifeCycleBinding.INTERFACE_BOUND);
					}
					
					if(interfaceBoundCC != null){
						otherSideDI = findOtherDeviceInterface(interfaceBoundCC, gapADI);
					}
					
					DeviceInterface jumperZDI = jumperAfterGap.getZDeviceInterface();
					PhysicalJumper newJumper = null;
					
					//create Jumper from other side DI to jumper ZDI, if
					//both are media interfaces at the same location
					//and no hardwired jumper exists on the other side DI
					if(jumperZDI != null && otherSideDI != null &&
									isMediaInterface(jumperZDI) && isMediaInterface(otherSideDI) &&
									(jumperZDI.getParentLogicalDevice().getPropertyLocation() ==
									otherSideDI.getParentLogicalDevice().getPropertyLocation()) &&
									!ConnectivityUtils.isHardwiredJumperExists(otherSideDI)){
						List<DeviceInterface> diFromList = new ArrayList<DeviceInterface>();
						diFromList.add(otherSideDI);
						
						List<DeviceInterface> diToList = new ArrayList<DeviceInterface>();
						diToList.add(jumperZDI);
						
						List<PhysicalJumper> jumpers = connManagerImpl.createPhysicalJumpers(
								diFromList, diToList, InterConnectionLifeCycleBinding.TRAIL_BOUND,true);
						
						if(!Utils.isEmpty(jumpers)){
							newJumper = jumpers.get(0);
						}
					}
					
					if(newJumper != null && interfaceBoundCC != null){
						
						//delete trail bound jumper
						connectivityTrail = connManagerImpl.removeInterConnection(
								connectivityTrail, connectivityPath, jumperAfterGap);
						
						flushTransaction();
						
						connectivityTrail = connect(connectivityTrail);
						connectivityPath = connect(connectivityPath);
						
						List<List<Pipe>> interConnections = new ArrayList<List<Pipe>>();
						
						List<Pipe> interConnection = new ArrayList<Pipe>(1);
						interConnection.add(connect(interfaceBoundCC));
						interConnections.add(interConnection);
						
						interConnection = new ArrayList<Pipe>(1);
						interConnection.add(connect(newJumper));
						interConnections.add(interConnection);
						
						connManagerImpl.addSegmentsToConnectivityDesignPath(
								connectivityTrail, connectivityPath, 
								connectivityPath.getChildConfigItems().get(indexOfGapItem), interConnections);
						
						gapResolved = true;
					}
				}
			}
			
			// Last strategy: when both ends of the gap lie on one logical device, an existing
			// interconnection between the two interfaces is reused, or a trail bound cross connect
			// is created, and it is inserted at the gap's position.
			if(!gapResolved){
				DeviceInterface gapADI = childGapItem.getADeviceInterface();
				DeviceInterface gapZDI = childGapItem.getZDeviceInterface();
				
				LogicalDevice aLD = null;
				LogicalDevice zLD = null;
				
				if(gapADI != null){
					aLD = gapADI.getParentLogicalDevice();
				}
				
				if(gapZDI != null){
					zLD = gapZDI.getParentLogicalDevice();
				}
				
				// A null device on either side fails this test, so gaps with an unknown end never
				// get a cross connect.
				if(aLD != null && aLD.equals(zLD)){
					//find an interconnection between gapADI and gapZDI, if none exists
					//create a trail bound cross connect between them
					InterConnection interfaceBoundCC = connManagerImpl.findInterConnection(gapADI, gapZDI);
					
					if(interfaceBoundCC == null){
						interfaceBoundCC = connManagerImpl.createTrailBoundCrossConnect(gapADI, gapZDI);
					}
					
					if(interfaceBoundCC != null){
						List<List<Pipe>> interConnections = new ArrayList<List<Pipe>>();
						
						List<Pipe> interConnection = new ArrayList<Pipe>(1);
						interConnection.add(connect(interfaceBoundCC));
						interConnections.add(interConnection);
						
						connManagerImpl.addSegmentsToConnectivityDesignPath(
												connectivityTrail, connectivityPath,
												connectivityPath.getChildConfigItems().get(indexOfGapItem), interConnections);
						
						gapResolved = true;
					}
				}
			}
				
			// An unresolved gap makes the result false, but the remaining gaps are still
			// processed.
			if(!gapResolved){
				retVal = false;
			}
		}
		return retVal;
	}
	
	/**
	 * An interface counts as a media interface when it has no parent interface.
	 */
	private boolean isMediaInterface(DeviceInterface di){
		if(di.getParentInterface() == null){
			return true;
		}
		return false;
	}
	
	/**
	 * Only the first interconnection returned by the set's iterator is examined; if its binding is
	 * not the requested one, null is returned even when another member would match.
	 */
	private InterConnection findInterConnection(DeviceInterface di, InterConnectionLifeCycleBinding type){
		
		Set<InterConnection> interConnections = di.getInterConnections();
		
		if(!Utils.isEmpty(interConnections)){
			InterConnection interConnection = interConnections.iterator().next();
			
			if(interConnection.getLifeCycleBinding() == type){
				return interConnection;
			}
		}
		return null;
	}
	
	/**
	 * Returns the first interface of the interconnection that is not the given one, or null when
	 * there is none.
	 */
	private DeviceInterface findOtherDeviceInterface(InterConnection interConnection, 
			DeviceInterface oneSideDI){
		
		DeviceInterface otherSideDI = null;
		
		Set<DeviceInterface> dis = interConnection.getDeviceInterfaces();
		
		if(!Utils.isEmpty(dis)){
			for(DeviceInterface di : dis){
				if(!oneSideDI.equals(di)){
					otherSideDI = di;
					break;
				}
			}
		}
		
		return otherSideDI;
	}
	
	/**
	 * 
	 * @param pipe
	 * @return
	 * @throws ValidationException
	 */
	private List<PipeTerminationPoint> getPipeTerminationPoints(Pipe pipe)throws ValidationException{
		
		// Returns the two end points used to compare a pipe with its neighbours in a path.
		List<PipeTerminationPoint> pipeTPs = null;

		PipeManager pipeManager = PersistenceHelper.makePipeManager();

		if(pipe instanceof ConnectivityGap){
			pipeTPs = new ArrayList<PipeTerminationPoint>();
			PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(pipe);
			PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(pipe);
			
			// Each gap end point is replaced by its mapped parent termination point when one
			// exists, so the contains tests in figureOutOtherSideTP compare against the parent
			// level.
			PipeTerminationPoint parentTP = pipeManager.getMappedParentTerminationPoint(aEndPoint);
			
			if(parentTP != null){
				aEndPoint = parentTP;
			}
			
			parentTP = pipeManager.getMappedParentTerminationPoint(zEndPoint);
			
			if(parentTP != null){
				zEndPoint = parentTP;
			}
			
			pipeTPs.add(aEndPoint);
			pipeTPs.add(zEndPoint);
		}else if(pipe instanceof InterConnection){
			pipeTPs = new ArrayList<PipeTerminationPoint>();
			List<PipeTerminationPoint> ccPTPs = 
					ConnectivityUtils.getPipeTerminationsForInterConnection((CrossConnect)pipe);
			
			if(!Utils.isEmpty(ccPTPs) && ccPTPs.size() == 2){
				
				PipeTerminationPoint aEndPoint = ccPTPs.get(0);
				PipeTerminationPoint zEndPoint = ccPTPs.get(1);
				
				PipeTerminationPoint parentTP = pipeManager.getMappedParentTerminationPoint(aEndPoint);
				
				if(parentTP != null){
					aEndPoint = parentTP;
				}
				
				parentTP = pipeManager.getMappedParentTerminationPoint(zEndPoint);
				
				if(parentTP != null){
					zEndPoint = parentTP;
				}
				
				pipeTPs.add(aEndPoint);
				pipeTPs.add(zEndPoint);
			}
		}else{
			// Any other pipe is read as a Connectivity and its own end points are returned.
			pipeTPs = ConnectivityUtils.getEndPoints((Connectivity)pipe);
		}
		
		return pipeTPs;
	}
	
	/**
	 * Returns the end point of the facility that is not shared with its gap or interconnection
	 * neighbour, whichever argument that neighbour is. Two connectors, or two facilities, give
	 * null. Example: facility points T1 and T2 next to a cross connect with points T2 and T9 give
	 * T1.
	 */
	private PipeTerminationPoint figureOutOtherSideTP(Pipe pipe1, Pipe pipe2)throws ValidationException{
		PipeTerminationPoint otherSideTP = null;
		
		if(ConnectivityUtils.isGapOrInterConnection(pipe1) && ConnectivityUtils.isGapOrInterConnection(pipe2)){
			return null;
		}
		
		List<PipeTerminationPoint> connectiivtyTPs = null;
		List<PipeTerminationPoint> gapOrCCTPs = null;
		
		if(ConnectivityUtils.isGapOrInterConnection(pipe1)){
			connectiivtyTPs = getPipeTerminationPoints(pipe2);
			gapOrCCTPs = getPipeTerminationPoints(pipe1); 
		}else if(ConnectivityUtils.isGapOrInterConnection(pipe2)){
			connectiivtyTPs = getPipeTerminationPoints(pipe1);
			gapOrCCTPs = getPipeTerminationPoints(pipe2);
		}
		
		if(!Utils.isEmpty(connectiivtyTPs) && !Utils.isEmpty(gapOrCCTPs)){
			PipeTerminationPoint connectivityTP1 = connectiivtyTPs.get(0);
			PipeTerminationPoint connectivityTP2 = connectiivtyTPs.get(1);
			
			if(gapOrCCTPs.contains(connectivityTP1)){
				otherSideTP = connectivityTP2;
			}else if(gapOrCCTPs.contains(connectivityTP2)){
				otherSideTP = connectivityTP1;
			}
		}
		
		return otherSideTP;
	}
	
	/**
	 * Collects the given facilities in the order of the trail path, each one preceded by
	 * the gap or interconnection linking it to the previously collected facility.
	 */
	private List<Pipe> getFromFacilitiesInEnablingOrder(TrailPath enablingPath, List<Pipe> fromFacilities){
		List<TrailPipeRelTrailPathRel> pipeSegments = enablingPath.getPipeSegments();
		int noOfSegments = pipeSegments.size();
		List<Pipe> enablingPipes = new ArrayList<Pipe>();
		TrailPipeRelTrailPathRel previousSegment = null;
		
		// Facilities sit at even positions and the gaps or interconnections between them at odd
		// positions. Example: segments F1, X1, F2, X2, F3 with sources F2 and F3 give F2, X2, F3;
		// F1 is skipped and nothing is placed before the first collected facility.
		for(int index = 0; index < noOfSegments; index += 2){
			TrailPipeRelTrailPathRel pipeSegment = pipeSegments.get(index);
			Pipe enablingPipe = pipeSegment.getTrailPipeRel().getPipe();
			
			if(!Utils.isEmpty(enablingPipes)){
				previousSegment = pipeSegments.get(index-1);
			}
			
			if(fromFacilities.contains(enablingPipe)){
				if(previousSegment != null){
					TrailPipeRel gapOrInterConnectionTPRel = previousSegment.getTrailPipeRel();
					Pipe gapOrInterConnection = gapOrInterConnectionTPRel.getPipe();
					
					// A connector relation without a pipe contributes its first child pipe
					// instead.
					if(gapOrInterConnection == null){
						List<TrailPipeRelPipeRel> channelRels = gapOrInterConnectionTPRel.getChildPipes();
						
						if(!Utils.isEmpty(channelRels)){
							enablingPipes.add(channelRels.get(0).getChildPipe());
						}
					}else{
						enablingPipes.add(gapOrInterConnection);
					}
				}
				
				enablingPipes.add(enablingPipe);
			}
		}
		
		return enablingPipes;
	}
	
	/**
	 * Works out the span of a trail path covered by the source facilities and returns a Segment
	 * with its A and Z devices, locations and network entity codes.
	 */
	private Segment figureOutAandZdevice(Pipe trail, TrailPath enablingPath, List<Pipe> fromFacilities)throws ValidationException{
		
		Segment segment = null;
		LogicalDevice aDevice = null;
		LogicalDevice zDevice = null;
		GeographicLocation aLocation = null;
		GeographicLocation zLocation = null;
		NetworkEntityCode aNEC = null;
		NetworkEntityCode zNEC = null;
		PipeTerminationPoint aEndPoint = null;
		PipeTerminationPoint zEndPoint = null;
		
		PipeManager pipeMgr = PersistenceHelper.makePipeManager();
		List<Pipe> enablingFacilityPipes = pipeMgr.getEnabledByChildPipes(trail, enablingPath);
		List<PipeTerminationPoint> otpTTP = pipeMgr.getOriginatingTerminatingTPs(trail, enablingPath);
		
		// A path with a single enabling pipe is groomed end to end, so the path's originating and
		// terminating points are the span ends.
		if(enablingFacilityPipes.size() == 1){
			aEndPoint = otpTTP.get(0);
			zEndPoint = otpTTP.get(1);
		}else{
			List<Pipe> enablingPipes = getFromFacilitiesInEnablingOrder(enablingPath, fromFacilities);
			
			// With two or more collected pipes the span ends are the outer points of the first and
			// last source facilities; in the F2, X2, F3 example the A end is F2's point not shared
			// with X2 and the Z end is F3's point not shared with X2.
			if(enablingPipes.size() > 1){
				aEndPoint = figureOutOtherSideTP(enablingPipes.get(0), enablingPipes.get(1));
				zEndPoint = figureOutOtherSideTP(enablingPipes.get(enablingPipes.size()-2), 
						enablingPipes.get(enablingPipes.size()-1));
			}else{
				// With at most one collected pipe, the first source facility is taken as the
				// facility being groomed.
				Pipe fromFacility = fromFacilities.get(0);
				
				// Source facility first in the path: the A end is the path's originating point and
				// the Z end is the facility's other end.
				if(enablingFacilityPipes.get(0).equals(fromFacility)){
					aEndPoint = otpTTP.get(0);
					
					if(ConnectivityUtils.getAEndPoint(fromFacility).equals(aEndPoint)){
						zEndPoint = ConnectivityUtils.getZEndPoint(fromFacility);
					}else{
						zEndPoint = ConnectivityUtils.getAEndPoint(fromFacility);
					}
				}else if(!enablingFacilityPipes.get(enablingFacilityPipes.size()-1).equals(fromFacility)){
					
					Pipe previous = null, middle = null, next = null;
					
					for(Pipe enablingFacilityPipe : enablingFacilityPipes){
						if(enablingFacilityPipe.equals(fromFacility)){
							middle = enablingFacilityPipe;
						}else if(middle == null){
							previous = enablingFacilityPipe;
						}else if(middle != null){
							next = enablingFacilityPipe;
							break;
						}
					}
					
					aEndPoint = figureOutOtherSideTP(middle, next);
					zEndPoint = figureOutOtherSideTP(previous, middle);
				}else{
					// Source facility last in the path: the Z end is the path's terminating point
					// and the A end is the facility's other end.
					zEndPoint = otpTTP.get(1);
					
					if(ConnectivityUtils.getZEndPoint(fromFacility).equals(zEndPoint)){
						aEndPoint = ConnectivityUtils.getAEndPoint(fromFacility);
					}else{
						aEndPoint = ConnectivityUtils.getZEndPoint(fromFacility);
					}
				}
				
				// Only this single-facility branch checks for a missing end.
				if(aEndPoint == null || zEndPoint == null){
					log.validationException("connectivity.groom.invalidOperation",
							new IllegalArgumentException(), new Object[]{trail.getDisplayInfo()});
				}
			}
		}
		
		// A device stays null when its end point does not terminate on a device interface, while
		// location and network entity code are read from the end points themselves.
		DeviceInterface aDI = ConnectivityUtils.getTerminatedToDeviceInterface(aEndPoint);
		
		if(aDI != null){
			aDevice = aDI.getParentLogicalDevice();
		}
		
		DeviceInterface zDI = ConnectivityUtils.getTerminatedToDeviceInterface(zEndPoint);
		
		if(zDI != null){
			zDevice = zDI.getParentLogicalDevice();
		}
		aLocation = aEndPoint.getPropertyLocation();
		aNEC = aEndPoint.getNetworkEntityCode();
		
		zLocation = zEndPoint.getPropertyLocation();
		zNEC = zEndPoint.getNetworkEntityCode();
		
		segment = new Segment(null, aDevice, aLocation, aNEC, zDevice, 
				zLocation, zNEC, null, null);
		
		return segment;
	}
	
	/**
	 * Grooms the trail paths of a non versioned pipe: each path enabled by the source channels
	 * is rebuilt with the target facilities and channels in place of the source facilities.
	 */
	private GroomRehomeResponse groomPipe(Pipe rider, List<Pipe> fromChannels, List<Pipe> toChannels)throws ValidationException{
		
		// The context switch here is not inside a finally block; processGroom's finally block
		// resets the context when this method does not return normally.
		BusinessInteraction bi = validateSourceConnectivitiesAssignmentState(rider, fromChannels);
		
		if(bi != null){
			ConnectivityUtils.switchContext(bi);
		}
		
		// Target channels grouped by facility, plus the facility list that is ordered per path.
		Map<Pipe, List<Pipe>> toFacilityChannelMap = GroomRehomeUtils.prepareFacilityChannelMap(toChannels);
		List<Pipe> toFacilities = GroomRehomeUtils.prepareFacilityList(toChannels);
		
		List<Pipe> fromFacilityList = GroomRehomeUtils.prepareFacilityList(fromChannels);
		List<TrailPath> enabledPaths = findTrailPathsEnabledByChannels(rider, fromChannels);
		
		boolean newGapsCreated = false;
		//find enabling configurationItems 
		if(Utils.isEmpty(enabledPaths)){
			log.validationException("connectivity.groom.sourceConnectivities.notEnabling",
					new IllegalArgumentException(),new Object[]{rider.getDisplayInfo()});
		}
		else {
			// Both points are reassigned for every path before that path is updated.
			PipeTerminationPoint originatingTP = null;
			PipeTerminationPoint terminatingTP = null;
			//do reverse of top to down, createtrailpipe uses up to down strategy. aDEvice to ZDevice
			for(TrailPath enabledPath : enabledPaths ){
				
				PipeManagerImpl pipeManager = new PipeManagerImpl();
				List<Pipe> enablingPipes = pipeManager.getEnabledByChildPipes(rider, enabledPath);
				
				Segment segment = figureOutAandZdevice(rider, enabledPath, fromFacilityList);
				List<Segment> orderedSegments = reArrangeToFacilitySegments(toFacilities, segment);
				List<Pipe> orderedToFacilityList = null;
				
				// When the targets cannot be chained, or there is only one, they are used in the
				// order given.
				if(!Utils.isEmpty(orderedSegments)){
					orderedToFacilityList = getPipes(orderedSegments);
				}else{
					orderedToFacilityList = toFacilities;
				}
				
				List<Pipe> facilities = new ArrayList<Pipe>();
				List<Pipe> channels = new ArrayList<Pipe>();
				
				Pipe firstPipeInDesign = enablingPipes.get(0);
				List<PipeTerminationPoint> otpAndTtp = pipeManager.getOriginatingTerminatingTPs(rider, enabledPath);
				
				// If the path does not start with a source facility its originating point is kept;
				// otherwise the point comes from the new first target facility.
				if(!fromFacilityList.contains(firstPipeInDesign)){
					originatingTP = otpAndTtp.get(0);
				}else if(!Utils.isEmpty(orderedSegments)){
					originatingTP = orderedSegments.get(0).startingOrEndingEndPoint;
				}else{
					// Picks the end of the first target facility that matches the span's A side,
					// trying device, then network entity code, then location, and otherwise the A
					// end point. Example: a facility running from D2 to D1 with span A device D1
					// gets its Z end point.
					Pipe firstPipe = orderedToFacilityList.get(0);
					PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(firstPipe);
					PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(firstPipe);
					
					LogicalDevice aDevice = ConnectivityUtils.getTerminatedToDeviceInterface(aEndPoint).getParentLogicalDevice();
					LogicalDevice zDevice = ConnectivityUtils.getTerminatedToDeviceInterface(zEndPoint).getParentLogicalDevice();
					
					if(aDevice.equals(segment.aDevice)){
						originatingTP = aEndPoint;
					}else if(zDevice.equals(segment.aDevice)){
						originatingTP = zEndPoint;
					}else if(aEndPoint.getNetworkEntityCode() != null && 
							aEndPoint.getNetworkEntityCode().equals(segment.aNEC)){
						originatingTP = aEndPoint;
					}else if(zEndPoint.getNetworkEntityCode() != null &&
							zEndPoint.getNetworkEntityCode().equals(segment.aNEC)){
						originatingTP = zEndPoint;
					}else if(aEndPoint.getPropertyLocation().equals(segment.aLocation)){
						originatingTP = aEndPoint;
					}else if(zEndPoint.getPropertyLocation().equals(segment.aLocation)){
						originatingTP = zEndPoint;
					}else{
						originatingTP = aEndPoint;
					}
				}
				
				Pipe lastPipeInDesign = enablingPipes.get(enablingPipes.size()-1);
				
				// Same choice for the terminating point against the span's Z side, with the Z end
				// point of the last target facility as the default.
				if(!fromFacilityList.contains(lastPipeInDesign)){
					terminatingTP = otpAndTtp.get(1);
				}else if(!Utils.isEmpty(orderedSegments)){
					terminatingTP = orderedSegments.get(orderedSegments.size()-1).startingOrEndingEndPoint;
				}else{
					Pipe lastPipe = orderedToFacilityList.get(orderedToFacilityList.size()-1);
					PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(lastPipe);
					PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(lastPipe);
					
					LogicalDevice aDevice = ConnectivityUtils.getTerminatedToDeviceInterface(aEndPoint).getParentLogicalDevice();
					LogicalDevice zDevice = ConnectivityUtils.getTerminatedToDeviceInterface(zEndPoint).getParentLogicalDevice();
					
					if(aDevice.equals(segment.zDevice)){
						terminatingTP = aEndPoint;
					}else if(zDevice.equals(segment.zDevice)){
						terminatingTP = zEndPoint;
					}else if(aEndPoint.getNetworkEntityCode() != null && 
							aEndPoint.getNetworkEntityCode().equals(segment.zNEC)){
						terminatingTP = aEndPoint;
					}else if(zEndPoint.getNetworkEntityCode() != null &&
							zEndPoint.getNetworkEntityCode().equals(segment.zNEC)){
						terminatingTP = zEndPoint;
					}else if(aEndPoint.getPropertyLocation().equals(segment.zLocation)){
						terminatingTP = aEndPoint;
					}else if(zEndPoint.getPropertyLocation().equals(segment.zLocation)){
						terminatingTP = zEndPoint;
					}else{
						terminatingTP = zEndPoint;
					}
				}
				
				// Rebuilds the facility and channel lists: gaps and interconnections are skipped,
				// pipes outside the source run are kept, and the source run is replaced by the
				// ordered targets placed just before the first kept pipe after the run. Example:
				// pipes F1, F2, F3, F4 with sources F2 and F3 and targets T1, T2 give F1, T1, T2,
				// F4.
				boolean enablingPipeInFromList = false;
				boolean addedToFacilities = false;
				
				for(Pipe enablingPipe : enablingPipes){
					
					if(ConnectivityUtils.isGapOrInterConnection(enablingPipe)){
						continue;
					}
					
					if(fromFacilityList.contains(enablingPipe)){
						enablingPipeInFromList = true; 
					}else if(enablingPipeInFromList){
						
						facilities.addAll(orderedToFacilityList);
						
						for(Pipe toFacility : orderedToFacilityList){
							channels.addAll(toFacilityChannelMap.get(toFacility));
						}
						
						facilities.add(enablingPipe);
						
						// A packet pipe is listed as its own channel; other kept pipes take their
						// channels from the target map or, when absent there, from the channels
						// that currently enable them in this path.
						boolean isPacketPipe = ConnectivityUtils.isPacketPipe(enablingPipe);
						
						if(isPacketPipe){
							channels.add(enablingPipe);
						}else{
							List<Pipe> newChanenls = toFacilityChannelMap.get(enablingPipe);
							
							if(Utils.isEmpty(newChanenls)){
								newChanenls = pipeManager.getEnabledByChannelPipes(rider, enablingPipe, enabledPath);
							}
							
							channels.addAll(newChanenls);
						}
						
						enablingPipeInFromList = false; //reset the flag
						addedToFacilities = true;
					}else if(!enablingPipeInFromList){
						facilities.add(enablingPipe);
						
						boolean isPacketPipe = ConnectivityUtils.isPacketPipe(enablingPipe);
						
						if(isPacketPipe){
							channels.add(enablingPipe);
						}else{
							List<Pipe> newChanenls = toFacilityChannelMap.get(enablingPipe);
							
							if(Utils.isEmpty(newChanenls)){
								newChanenls = pipeManager.getEnabledByChannelPipes(rider, enablingPipe, enabledPath);
							}
							
							channels.addAll(newChanenls);
						}
					}
				}
				
				// When the source run ends the path, no kept pipe follows it, so the targets are
				// appended after all kept pipes.
				if(!addedToFacilities){
					facilities.addAll(orderedToFacilityList);
					
					for(Pipe toFacility : orderedToFacilityList){
						channels.addAll(toFacilityChannelMap.get(toFacility));
					}
				}
				
				boolean retVal = pipeManager.updateTrailPipe(rider, facilities, channels, 
						originatingTP,terminatingTP,enabledPath);
				
				// Once any path's update returns true, newGapsCreated stays true.
				if(!newGapsCreated){
					newGapsCreated = retVal;
				}
			}
		} 
		
		ImpactedConnectivity impactedConnectivity = new ImpactedConnectivity(rider,
				bi, newGapsCreated,false);
		List<ImpactedConnectivity> impactedConnectivities = new ArrayList<ImpactedConnectivity>();
		impactedConnectivities.add(impactedConnectivity);
		GroomRehomeResponse response = new GroomRehomeResponse(impactedConnectivities, true);
		// The flush happens while the business interaction context is still switched on.
		flushTransaction();
		
		if(bi != null){
			ConnectivityUtils.switchContext(null);
		}
		return response;
	}
	
	/**
	 * Finds the rider's active or queued relation to a facility by JPQL and returns the first
	 * result, or null.
	 */
	private TrailPipeRel findEnablingTPRel(Pipe trail, Pipe facility){
		TrailPipeRel tpRel = null;
		
		Finder finder = null;
		try{
			finder = PersistenceHelper.makeFinder();
			finder.addParameter("trail", trail);
			finder.addParameter("facility", facility);
			finder.addParameter("pObjectState1", ObjectState.ACTIVE);
			finder.addParameter("pObjectState2", ObjectState.QUEUED);
			String query = " select o from TrailPipeRel o where o.trail = :trail and o.pipe = :facility" +
					" AND (o.objectState = :pObjectState1 OR o.objectState = :pObjectState2)";
			Collection results = finder.findByJPQL(query);
			if(!Utils.isEmpty(results)){
				tpRel = (TrailPipeRel)results.iterator().next();
				
			}
		}catch(Throwable t){
			// Any failure of the query is logged and treated as no relation found; the finder is
			// closed on every exit.
			log.error("",t);
		}finally{
			if(finder != null){
				finder.close();
			}
		}
		
		return tpRel;
	}
	
	/**
	 * Collects the child channel pipes of the relation in order, or returns null when it has none.
	 */
	private List<Pipe> getEnablingChannels(TrailPipeRel tpRel){
		List<Pipe> enablingChannelPipes = null;
		
		List<TrailPipeRelPipeRel> enablingRels = tpRel.getChildPipes();
		
		if(!Utils.isEmpty(enablingRels)){
			enablingChannelPipes = new ArrayList<Pipe>();
			
			for(TrailPipeRelPipeRel enablingRel : enablingRels){
				enablingChannelPipes.add(enablingRel.getChildPipe());
			}
		}
		
		return enablingChannelPipes;
	}
	
	/**
	 * Returns the rider's trail paths that contain, in order, the relations of every source
	 * facility.
	 */
	private List<TrailPath> findTrailPathsEnabledByChannels(Pipe rider, List<Pipe> fromChannels)throws ValidationException{
		
		Map<Pipe, List<Pipe>> fromFacilityChannelMap = GroomRehomeUtils.prepareFacilityChannelMap(fromChannels);
		
		List<TrailPath> enabledPaths = new ArrayList<TrailPath>();

        List<TrailPipeRel> trailPipeRels = new ArrayList<TrailPipeRel>();
        List<TrailPath> trailPaths = rider.getTrailPaths();
        
        Set<Pipe> fromFacilities = fromFacilityChannelMap.keySet();
        Iterator<Pipe> facilityIte = fromFacilities.iterator();
        while(facilityIte.hasNext()){
            Pipe facility = facilityIte.next();
            // Each source facility needs an active or queued relation to the rider whose child
            // channels match exactly the source channels on that facility; otherwise notEnabling
            // is reported.
            TrailPipeRel trailPipeRel = findEnablingTPRel(rider, facility);
            if(trailPipeRel != null){
            	 List<Pipe> enablingChannelPipes = getEnablingChannels(trailPipeRel);
            	 if(isEquals(enablingChannelPipes, fromFacilityChannelMap.get(facility))){
            		 trailPipeRels.add(trailPipeRel);
            	 }else{
            		 log.validationException("connectivity.groom.sourceConnectivities.notEnabling",
         					new IllegalArgumentException(),new Object[]{rider.getDisplayInfo()});	 
            	 }
			}else{
				log.validationException("connectivity.groom.sourceConnectivities.notEnabling",
     					new IllegalArgumentException(),new Object[]{rider.getDisplayInfo()});
			}
		}
        
        if(!Utils.isEmpty(trailPaths) && !Utils.isEmpty(trailPipeRels)){
            for ( TrailPath trailPath : trailPaths)
            {
                List<TrailPipeRel> enablingTrailPipeRels = new ArrayList<TrailPipeRel>();
                List<TrailPipeRelTrailPathRel> pipeSegments = trailPath.getPipeSegments();
                // A path qualifies when it holds all these relations at positions two apart.
                // Example: relations at indexes 2 and 4 are both taken, the second because 2 + 2 =
                // 4. The marker value 0 also means no match yet, so after a first match at index 0
                // the next match is accepted at any index.
                int previouslyMatchedSegmentIndex = 0;
                int segmentIndex = -1;
                if(!Utils.isEmpty(pipeSegments)){
                	for(TrailPipeRelTrailPathRel pipeSegment : pipeSegments){
                		segmentIndex++;
                		TrailPipeRel tpRel = pipeSegment.getTrailPipeRel();
                		if(trailPipeRels.contains(tpRel)){
                			if(previouslyMatchedSegmentIndex == 0 || (previouslyMatchedSegmentIndex + 2 == segmentIndex)){
                				enablingTrailPipeRels.add(tpRel);
                            	previouslyMatchedSegmentIndex = segmentIndex;
                			}
                		}
                		// Stops scanning the path as soon as every relation is matched.
                		if(trailPipeRels.size() == enablingTrailPipeRels.size()){
                			break;
                		}
                	}
                }
                
                if(trailPipeRels.size() == enablingTrailPipeRels.size()){
                     enabledPaths.add(trailPath);
                }	
            }
        }
        
		return enabledPaths;
	}

	/**
	 * This method finds the paths enabled by given fromfacilities, if multiple given for a path
	 * it finds the item closest to old Y nodes and creates a map and sort the list
	 * so that it can be used in redesign
	 * 
	 * @param connectivityTrail
	 * @param fromChannels
	 * @return
	 */
	private Map<PipeConfigurationItem, List<PipeConfigurationItem>> findPathsEnabledByFromChannels(
			Pipe connectivityTrail, List<Pipe> fromChannels) {
		
		// Paths are read from the latest completed or in-progress design version of the rider.
		PipeConfigurationVersion designVersion = GroomRehomeUtils.getLatestCompletedOrInprogressDesignVersion(connectivityTrail);
		Map<Pipe, List<Pipe>> fromFacilityChannelMap = GroomRehomeUtils.prepareFacilityChannelMap(fromChannels);
		Set<Pipe> fromFacilities = fromFacilityChannelMap.keySet();
		//From given CT, find the connectivity paths which are enabled by fromFacility list.
		
		List<PipeConfigurationItem> connectivityPaths = PipeHelper.getAllTransportItems(designVersion);
		
		Map<PipeConfigurationItem, List<PipeConfigurationItem>> connectivityPathFacilityItemsMap = 
										new HashMap<PipeConfigurationItem, List<PipeConfigurationItem>>();
		
		if(!Utils.isEmpty(connectivityPaths)){
			// for each connectivity path, find ordered facility items
			for(PipeConfigurationItem connectivityPath : connectivityPaths){
				
				//for all pipes enabled by from channels, find the best enabling items
				List<PipeConfigurationItem> orderedFromFacilityItems = findOrderedEnablingItems(connectivityPath,fromFacilities, fromFacilityChannelMap);
				
				// A path is kept only when the number of matched items equals the number of
				// distinct source facilities.
				if(fromFacilities.size() == orderedFromFacilityItems.size()){
					connectivityPathFacilityItemsMap.put(connectivityPath, orderedFromFacilityItems);
				}
			}
		}
		
		return connectivityPathFacilityItemsMap;
	}
	
	/**
	 * Walks the path's assigned and pending-assign items and collects, in path order, those that
	 * carry a source facility with exactly its source channels and that keep the required spacing
	 * from the previous match.
	 */
	public List<PipeConfigurationItem> findOrderedEnablingItems(PipeConfigurationItem connectivityPath, 
			Set<Pipe> fromFacilities, Map<Pipe, List<Pipe>> fromFacilityChannelMap){
		
		List<PipeConfigurationItem> orderedFromFacilityItems = new ArrayList<PipeConfigurationItem>();
		List<PipeConfigurationItem> pathSegments = connectivityPath.getChildConfigItems();
		List<PipeConfigurationItem> pendingAssignAndAssignedItems = ConnectivityUtils.
				filterPendingUnassignAndUnassigned(pathSegments);
		
		int itemIndex = 0, previousItemIndex = 0;
		
		// Example: design-segment items for sources F1 and F3 at positions 1 and 3 are both taken,
		// since 1 follows no match and 3 − 1 = 2; an item at position 6 after a match at 3 is
		// skipped.
		for(PipeConfigurationItem pathItem : pendingAssignAndAssignedItems){
			if(pathItem.getDesignSegmentPipe() != null){
				
				if(fromFacilities.contains(pathItem.getDesignSegmentPipe())){
					
					// indexOf gives the first position of the item in the filtered list.
					itemIndex = pendingAssignAndAssignedItems.indexOf(pathItem);

					List<Pipe> facilityFromChannels = fromFacilityChannelMap.get(pathItem.getDesignSegmentPipe());
					boolean isEquals = false;
					
					List<Pipe> enablingChannels = getEnablingChannels(pathItem);
					isEquals = isEquals(facilityFromChannels, enablingChannels);
					
					//check if difference between two item is 2
					//0 -> pcv, 2-> pcv
					//no channel cases - 4 - pcv_1, 6 - pcv_1
					if(isEquals && (previousItemIndex == 0 || (itemIndex - previousItemIndex) == 2)){
						orderedFromFacilityItems.add(pathItem);
						previousItemIndex = itemIndex;
					}
				}
			}else{
				// Items without a design segment pipe are matched by their to-entity and may
				// follow the previous match by one or two positions.
				Pipe facilityOrGap = (Pipe)pathItem.getToEntity();
				
				if(fromFacilities.contains(facilityOrGap)){
					itemIndex = pendingAssignAndAssignedItems.indexOf(pathItem);

					List<Pipe> facilityFromChannels = fromFacilityChannelMap.get(facilityOrGap);
					boolean isEquals = false;
					
					List<Pipe> enablingChannels = getEnablingChannels(pathItem);
					isEquals = isEquals(facilityFromChannels, enablingChannels);
					
					//check if difference between two item is 1 or 2
					if(isEquals && 
							(previousItemIndex == 0 || (itemIndex - previousItemIndex) == 1 
							|| (itemIndex - previousItemIndex) == 2)){
						orderedFromFacilityItems.add(pathItem);
						previousItemIndex = itemIndex;
					}
				}
			}
		}
		
		return orderedFromFacilityItems;
	}
	
	/**
	 * Reads the assignment from the item's first child, or from the item itself when it has none.
	 * Assigned gives true, pending assign gives false, and any other state reports
	 * invalidOperation.
	 */
	private boolean isAssignedItem(PipeConfigurationItem item)throws ValidationException{
		boolean isAssigned = false;
		Persistent ps = null;
		
		if(!Utils.isEmpty(item.getChildConfigItems())){
			ps = item.getChildConfigItems().get(0).getToEntity();
		}else{
			ps = item.getToEntity();
		}

		// A to-entity that is not an assignment gives false, so redesignPCVPath handles the item
		// as pending assign.
		if(ps != null && ps instanceof PipeAssignmentToPipe){
			PipeAssignmentToPipe patp = (PipeAssignmentToPipe) ps;

			if(patp.getAdminState() == AssignmentState.ASSIGNED){
				isAssigned = true;
			}else if(patp.getAdminState() == AssignmentState.PENDING_ASSIGN){
				isAssigned = false;
			}else{
				log.validationException("connectivity.groom.invalidOperation", 
						new IllegalArgumentException(), new Object[]{});
			}
		}
		
		return isAssigned;
	}
	
	/**
	 * Orders the target facilities along the span of the given items, returning null when they
	 * cannot be chained.
	 */
	private List<Pipe> reArrangeToFacilities(Pipe trail, PipeConfigurationItem connectivityPath, 
			List<PipeConfigurationItem> parentConfigItems,List<Pipe> toFacilities)throws ValidationException{
		
		List<Pipe> orderedToFacilities = null;
		
		Segment segment = figureOutAandZdevice(trail, connectivityPath.getConfiguration(), connectivityPath, parentConfigItems);
        orderedToFacilities = reArrangePipes(toFacilities, segment);
		
		return orderedToFacilities;
	}
	
	/**
	 * 
	 * @param trail
	 * @param pcv
	 * @param connectivityPath
	 * @param parentConfigItems
	 * @return
	 */
	private Segment figureOutAandZdevice(Pipe trail, PipeConfigurationVersion pcv, 
			PipeConfigurationItem connectivityPath,
			List<PipeConfigurationItem> parentConfigItems)throws ValidationException{
	
		Segment segment = null;
		LogicalDevice aDevice = null;
		LogicalDevice zDevice = null;
		GeographicLocation aLocation = null;
		GeographicLocation zLocation = null;
		NetworkEntityCode aNEC = null;
		NetworkEntityCode zNEC = null;
		
		// For a Connectivity, the values are read straight from the first item's A side and the
		// last item's Z side.
		if(trail instanceof Connectivity){
			PipeConfigurationItem firstSegment = parentConfigItems.get(0);
			aDevice = firstSegment.getALogicalDevice();
			aLocation = firstSegment.getAGeographicLocation();
			aNEC = firstSegment.getANetworkEntityCode();
			
			PipeConfigurationItem lastSegment = parentConfigItems.get(parentConfigItems.size() -1);
			zDevice = lastSegment.getZLogicalDevice();
			zLocation = lastSegment.getZGeographicLocation();
			zNEC = lastSegment.getZNetworkEntityCode();
			
			segment = new Segment(null, aDevice, aLocation, aNEC, zDevice, 
					zLocation, zNEC, null, null);
			
		}else{
			PipeConfigurationManager pipeConfigMgr = PersistenceHelper.makePipeConfigurationManager();
			// The path's active enabling items and its originating and terminating points in this
			// version.
			List<PipeConfigurationItem> enablingItems = pipeConfigMgr.getEnabledByConfigItems(pcv, connectivityPath);
			enablingItems = ConnectivityUtils.filterPendingUnassignAndUnassigned(enablingItems);
			List<PipeTerminationPoint> otpTTP = pipeConfigMgr.getEnabledByPipeTPsForConfig(pcv, connectivityPath);
			
			PipeTerminationPoint aEndPoint = null;
			PipeTerminationPoint zEndPoint = null;
			
			// A single enabling item means the whole path is groomed, so its originating and
			// terminating points are the span ends.
			if(enablingItems.size() == 1){
				aEndPoint = otpTTP.get(0);
				zEndPoint = otpTTP.get(1);
			}else{
				PipeConfigurationItem firstItemToGroom = parentConfigItems.get(0);
				PipeConfigurationItem lastItemToGroom = parentConfigItems.get(parentConfigItems.size()-1);
				
				List<PipeConfigurationItem> pendingAssignAndAssignedItems = 
						ConnectivityUtils.filterPendingUnassignAndUnassigned(connectivityPath.getChildConfigItems());
				
				int firstSegmentIndex = pendingAssignAndAssignedItems.indexOf(firstItemToGroom);
				int lastSegmentIndex = pendingAssignAndAssignedItems.indexOf(lastItemToGroom);
				
				// Example: active items F0, G1, F2, C3, F4 with groomed items F2 and F4 give the
				// sublist F2, C3, F4, so the A end is F2's point not shared with C3 and the Z end
				// F4's point not shared with C3.
				List<PipeConfigurationItem> completeEnablingItems = pendingAssignAndAssignedItems.
								subList(firstSegmentIndex, lastSegmentIndex+1);
				List<Pipe> enablingPipes = getFromFacilitiesInEnablingOrder(completeEnablingItems);
				
				if(enablingPipes.size() > 1 ){
					aEndPoint = figureOutOtherSideTP(enablingPipes.get(0), enablingPipes.get(1));
					 zEndPoint  = figureOutOtherSideTP(enablingPipes.get(enablingPipes.size()-2), 
							enablingPipes.get(enablingPipes.size()-1));
				}else if(enablingItems.get(0).equals(firstItemToGroom)){
					Pipe fromFacility = (Pipe)firstItemToGroom.getToEntity();
					aEndPoint = otpTTP.get(0);
					
					if(ConnectivityUtils.getAEndPoint(fromFacility).equals(aEndPoint)){
						zEndPoint = ConnectivityUtils.getZEndPoint(fromFacility);
					}else{
						zEndPoint = ConnectivityUtils.getAEndPoint(fromFacility);
					}
				}else if(!enablingItems.get(enablingItems.size()-1).equals(lastItemToGroom)){
					
					PipeConfigurationItem previous = null, middle = null, next = null;
					
					for(PipeConfigurationItem enablingItem : enablingItems){
						if(enablingItem.equals(firstItemToGroom)){
							middle = enablingItem;
						}else if(middle == null){
							previous = enablingItem;
						}else if(middle != null){
							next = enablingItem;
							break;
						}
					}

					//get the complex one, if to pipes are enabled by x, 
					//pick other side as aEnd or ZEnd, which is having net segment or not facility
					
					Pipe pipe1 = (Pipe)middle.getToEntity();
					
					if(pipe1 == null){
						PipeAssignmentToPipe pap = (PipeAssignmentToPipe)middle.getChildConfigItems().get(0).getToEntity();
						pipe1 = pap.getResource();
					}
					
					Pipe pipe2 = (Pipe)next.getToEntity();
					
					if(pipe2 == null){
						PipeAssignmentToPipe pap = (PipeAssignmentToPipe)next.getChildConfigItems().get(0).getToEntity();
						pipe2 = pap.getResource();
					}
					
					if(pipe1 != null && pipe2 != null){
						aEndPoint = figureOutOtherSideTP(pipe1, pipe2);
					}
					
					pipe1 = (Pipe)previous.getToEntity();
					
					if(pipe1 == null){
						PipeAssignmentToPipe pap = (PipeAssignmentToPipe)previous.getChildConfigItems().get(0).getToEntity();
						pipe1 = pap.getResource();
					}

					pipe2 = (Pipe)middle.getToEntity();
					
					if(pipe2 == null){
						PipeAssignmentToPipe pap = (PipeAssignmentToPipe)middle.getChildConfigItems().get(0).getToEntity();
						pipe2 = pap.getResource();
					}
									
					if(pipe1 != null && pipe2 != null){
						zEndPoint = figureOutOtherSideTP(pipe1, pipe2);
					}
				}else {
					// A single groomed item last among the enabling items: the Z end is the
					// terminating point and the A end the facility's other end.
					Pipe fromFacility = (Pipe)lastItemToGroom.getToEntity();
					zEndPoint = otpTTP.get(1);
					
					if(ConnectivityUtils.getZEndPoint(fromFacility).equals(zEndPoint)){
						aEndPoint = ConnectivityUtils.getAEndPoint(fromFacility);
					}else{
						aEndPoint = ConnectivityUtils.getZEndPoint(fromFacility);
					} 
				}
					
				// Missing ends fall back to the A end of the first collected pipe and the Z end of
				// the last.
				if(aEndPoint == null){
					aEndPoint = ConnectivityUtils.getAEndPoint(enablingPipes.get(0));
				}
				
				if(zEndPoint == null){
					zEndPoint = ConnectivityUtils.getZEndPoint(enablingPipes.get(enablingPipes.size()-1));
				}
			}
				
			DeviceInterface aDI = ConnectivityUtils.getTerminatedToDeviceInterface(aEndPoint);
			
			if(aDI != null){
				aDevice = aDI.getParentLogicalDevice();
			}
			
			DeviceInterface zDI = ConnectivityUtils.getTerminatedToDeviceInterface(zEndPoint);
			
			if(zDI != null){
				zDevice = zDI.getParentLogicalDevice();
			}
			aLocation = aEndPoint.getPropertyLocation();
			aNEC = aEndPoint.getNetworkEntityCode();
			
			zLocation = zEndPoint.getPropertyLocation();
			zNEC = zEndPoint.getNetworkEntityCode();	

			segment = new Segment(null, aDevice, aLocation, aNEC, zDevice, 
					zLocation, zNEC, null, null);
		}
		
		return segment;
	}
	
	/**
	 * Describes one facility, or with a null pipe a groomed span, by its end devices, locations,
	 * network entity codes and end points. During ordering the previous and next links chain the
	 * target facilities, and the starting-or-ending fields are set only on a chain's outer ends.
	 */
	class Segment{
		Pipe segment;
		LogicalDevice aDevice;
		LogicalDevice zDevice;
		
		LogicalDevice startingOrEndingDevice;
		
		GeographicLocation aLocation;
		GeographicLocation zLocation;
		/**
		 * Taken from the end device's property location, not from the end point.
		 */
		GeographicLocation startingOrEndingLocation;
		
		NetworkEntityCode aNEC;
		NetworkEntityCode zNEC;

		PipeTerminationPoint aEndPoint;
		PipeTerminationPoint zEndPoint;
		PipeTerminationPoint startingOrEndingEndPoint;
		
		Segment previousSegment;
		Segment nextSegment;
		
		/**
		 * The links and starting-or-ending fields start null and are set only by arrangeSegments.
		 */
		Segment(Pipe segment, LogicalDevice aDevice, GeographicLocation aLocation,
				NetworkEntityCode aNEC,
				LogicalDevice zDevice, GeographicLocation zLocation, NetworkEntityCode zNEC, 
				PipeTerminationPoint aEndPoint, PipeTerminationPoint zEndPoint){
			this.segment = segment;
			this.aDevice = aDevice;
			this.aLocation = aLocation;
			this.aNEC = aNEC;
			this.aEndPoint = aEndPoint;
			
			this.zDevice = zDevice;
			this.zLocation = zLocation;
			this.zNEC = zNEC;
			this.zEndPoint = zEndPoint;
		}
	}
	
	/**
	 * Returns the segment's device at the opposite end from the given one, or null when the given
	 * device is at neither end.
	 */
	private LogicalDevice getOtherSideDevice(Segment segment, LogicalDevice device){
		LogicalDevice otherSideDevice = null;
		
		if(segment.aDevice.equals(device)){
			otherSideDevice = segment.zDevice;
		}else if(segment.zDevice.equals(device)){
			otherSideDevice = segment.aDevice;
		}
		
		return otherSideDevice;
	}
	
	/**
	 * Walks outward from a segment through shared devices, linking neighbours and marking the
	 * chain's outer end. Example: T1 D1–D2, T2 D2–D3, T3 D3–D4, starting at T2 on the A side: D2
	 * is shared with T1, so T1 becomes T2's previous and the walk moves to D1, which only T1
	 * touches, so D1 is recorded as T1's outer device.
	 */
	private void arrangeSegments(Segment segment, 
			Map<LogicalDevice, List<Segment>> devicePipeMap, boolean aSide,List<Segment>processedSegments){
		
		LogicalDevice device = null;
		
		if(aSide){
			device = segment.aDevice;
		}else{
			device = segment.zDevice;
		}
		
		while(device != null){
			
			List<Segment> otherSideSegments= devicePipeMap.get(device);
			Segment otherSideSegment = null;
			
			// A device touched by only this segment is the chain's outer end; the end matching it
			// is recorded and the walk stops.
			if(otherSideSegments.size() == 1){
				
				if(segment.aDevice.equals(device)){
					segment.startingOrEndingDevice = segment.aDevice; 
					segment.startingOrEndingLocation = segment.aDevice.getPropertyLocation();
					segment.startingOrEndingEndPoint = segment.aEndPoint;
				}else if(segment.zDevice.equals(device)){
					segment.startingOrEndingDevice = segment.zDevice; 
					segment.startingOrEndingLocation = segment.zDevice.getPropertyLocation();
					segment.startingOrEndingEndPoint = segment.zEndPoint;
				}
				//fall out
				device = null;
				continue;
			}else if(otherSideSegments.size() == 2){
				Segment firstSegment = otherSideSegments.get(0);
				Segment secondSegment = otherSideSegments.get(1);
				
				if(!firstSegment.equals(segment)){
					otherSideSegment = firstSegment;
				}else{
					otherSideSegment = secondSegment;
				}
				
				if(aSide){
					segment.previousSegment = otherSideSegment;
					otherSideSegment.nextSegment = segment;
				}else{
					segment.nextSegment = otherSideSegment;
					otherSideSegment.previousSegment = segment;
				}
				
				// Each link traversed adds one entry, so a fully linked chain of n facilities ends
				// with 1 + (n − 1) = n entries, counting the first segment the caller added.
				processedSegments.add(segment);
				segment = otherSideSegment;
				device = getOtherSideDevice(segment, device);
			}
		}
	}
	
	/**
	 * Chains the target facilities by shared devices and orients the chain to match the span,
	 * returning null when there is one facility, the facilities do not form one chain, or no end
	 * matches the span.
	 */
	private List<Segment> reArrangeToFacilitySegments(List<Pipe> toFacilities, Segment tempSegment)throws ValidationException{
		
		if(toFacilities.size() == 1){
			return null;
		}
		
		Map<LogicalDevice, List<Segment>> devicePipeMap = new HashMap<LogicalDevice, List<Segment>>();
		List<Segment> segments = new ArrayList<Segment>();
		
		LogicalDevice aDevice = null;
		LogicalDevice zDevice = null;
		GeographicLocation aLocation = null;
		GeographicLocation zLocation = null;
		NetworkEntityCode aNEC = null;
		NetworkEntityCode zNEC = null;
		DeviceInterface aDI = null;
		DeviceInterface zDI = null;
		
		for(Pipe toFacility : toFacilities){
			PipeTerminationPoint aTP = ConnectivityUtils.getAEndPoint(toFacility);
			PipeTerminationPoint zTP = ConnectivityUtils.getZEndPoint(toFacility);
			
			aDI = ConnectivityUtils.getTerminatedToDeviceInterface(aTP);
			zDI = ConnectivityUtils.getTerminatedToDeviceInterface(zTP);
			
			if(aDI == null || zDI == null){
				log.validationException("connectivity.groom.targetConnectivity.notTerminated",
						new IllegalArgumentException(), new Object[]{toFacility.getDisplayInfo()});
			}
			
			aDevice = aDI.getParentLogicalDevice();
			aLocation = aTP.getPropertyLocation();
			aNEC = aTP.getNetworkEntityCode();
			
			zDevice = zDI.getParentLogicalDevice();
			zLocation = zTP.getPropertyLocation();
			zNEC = zTP.getNetworkEntityCode();
			
			Segment segment = new Segment(toFacility, aDevice, aLocation, aNEC, zDevice, zLocation, zNEC, aTP, zTP);
			segments.add(segment);
			
			// Each device maps to the facilities ending on it; a device in the middle of a chain
			// maps to exactly two.
			List<Segment> aSidePipes = devicePipeMap.get(aDevice);
			
			if(aSidePipes == null){
				aSidePipes = new ArrayList<Segment>();
				aSidePipes.add(segment);
				devicePipeMap.put(aDevice, aSidePipes);
			}else{
				aSidePipes.add(segment);
			}
			
			List<Segment> zSidePipes = devicePipeMap.get(zDevice);
			
			if(zSidePipes == null){
				zSidePipes = new ArrayList<Segment>();
				zSidePipes.add(segment);
				devicePipeMap.put(zDevice, zSidePipes);
			}else{
				zSidePipes.add(segment);
			}
		}
		
		List<Segment> processedSegments = new ArrayList<Segment>();
		
		Segment firstSegment = segments.get(0);
		processedSegments.add(firstSegment);
		//link the segments on the a side, then on the z side of the first segment.
		arrangeSegments(firstSegment, devicePipeMap, true, processedSegments);
		arrangeSegments(firstSegment, devicePipeMap, false,processedSegments);
		
		List<Segment> returnSgments = null;
		
		// If the walks did not reach every facility, for example T1 D1–D2 and T2 D3–D4 with no
		// shared device, null is returned.
		if(processedSegments.size() == segments.size()){
		 	List<Segment> orderedSegments = reOrderSegments(segments); 
		 	firstSegment = orderedSegments.get(0);		//new first segment after order
		 	Segment lastSegment = orderedSegments.get(orderedSegments.size()-1);
		 	
			// The chain is oriented by the span's A device, then its Z device, then its A
			// location, then its Z location; the first test that matches an end decides. Example:
			// chain T1, T2, T3 from D1 to D4 with span A device D4 is reversed to T3, T2, T1.
			if(tempSegment.aDevice != null){
				if(tempSegment.aDevice.equals(firstSegment.startingOrEndingDevice)){
					returnSgments = orderedSegments;
				}else if(tempSegment.aDevice.equals(lastSegment.startingOrEndingDevice)){
					Collections.reverse(orderedSegments);
					returnSgments = orderedSegments;
				}
				
				if(!Utils.isEmpty(returnSgments)){
		 			return returnSgments;
		 		}
			}
			
			if(tempSegment.zDevice != null){
				if(tempSegment.zDevice.equals(firstSegment.startingOrEndingDevice)){
					Collections.reverse(orderedSegments);
					returnSgments = orderedSegments;
				}else if(tempSegment.zDevice.equals(lastSegment.startingOrEndingDevice)){
					returnSgments = orderedSegments;
				}
				
				if(!Utils.isEmpty(returnSgments)){
		 			return returnSgments;
		 		}
			}
			
			if(tempSegment.aLocation != null){
				if(tempSegment.aLocation.equals(firstSegment.startingOrEndingLocation)){
					returnSgments = orderedSegments;
				}else if(tempSegment.aLocation.equals(lastSegment.startingOrEndingLocation)){
					Collections.reverse(orderedSegments);
					returnSgments = orderedSegments;
				}
				
				if(!Utils.isEmpty(returnSgments)){
		 			return returnSgments;
		 		}
			}
			
			if(tempSegment.zLocation != null){
				if(tempSegment.zLocation.equals(firstSegment.startingOrEndingLocation)){
					Collections.reverse(orderedSegments);
					returnSgments = orderedSegments;
				}else if(tempSegment.zLocation.equals(lastSegment.startingOrEndingLocation)){
					returnSgments = orderedSegments;
				}
				
				if(!Utils.isEmpty(returnSgments)){
		 			return returnSgments;
				}
			}
		}

		return returnSgments;
	}
	
	/**
	 * Returns the ordered facility pipes, or null when the facilities cannot be ordered.
	 */
	private List<Pipe> reArrangePipes(List<Pipe> toFacilities, Segment tempSegment)throws ValidationException{
		List<Segment> orderedSegments = reArrangeToFacilitySegments(toFacilities, tempSegment);
		
		List<Pipe> orderedToFacilities = null;
		
		if(!Utils.isEmpty(orderedSegments)){
			orderedToFacilities = getPipes(orderedSegments);
		}
		
		return orderedToFacilities;
	}
	
	/**
	 * Collects each segment's facility pipe in list order.
	 */
	private List<Pipe> getPipes(List<Segment> segments){
		List<Pipe> pipes = new ArrayList<Pipe>();
		
		for(Segment segment : segments){
			 pipes.add(segment.segment);
		 }
		
		return pipes;
	}
	
	/**
	 * Finds the first segment in the list with no previous link, or with no next link, and follows
	 * the links from it. Example: T2, T1, T3 linked T1, T2, T3 give T1, T2, T3 because T2 has both
	 * links and T1 has no previous. Starting from a tail, the collected list is reversed at the
	 * end.
	 */
	private List<Segment> reOrderSegments(List<Segment> segments){
		
		List<Segment> orderedSegments = new ArrayList<Segment>();
		
		Segment firstSegment = null;
		Segment lastSegment = null;
		
		for(Segment segment : segments){
			 if(segment.previousSegment == null){
				 firstSegment = segment;
				 break;
			 }else if(segment.nextSegment == null){
				 lastSegment = segment;
				 break;
			 }
		 }
		
		if(firstSegment != null){
			orderedSegments.add(firstSegment);
			Segment temp = firstSegment;
			
			while(temp.nextSegment != null){
				 orderedSegments.add(temp.nextSegment);
				 temp = temp.nextSegment;
			 }
		}else if(lastSegment != null){
			orderedSegments.add(lastSegment);
			Segment temp = lastSegment;
			
			while(temp.previousSegment != null){
				 orderedSegments.add(temp.previousSegment);
				 temp = temp.previousSegment;
			 }
			
			Collections.reverse(orderedSegments);
		}
		
		return orderedSegments;
	}
	
	/**
	 * Each item contributes its own to-entity when that is a pipe, otherwise the resource of its
	 * first child's assignment; items with neither contribute nothing.
	 */
	private List<Pipe> getFromFacilitiesInEnablingOrder(List<PipeConfigurationItem> enablingItems){
		List<Pipe> pipeList = new ArrayList<Pipe>();
		
		for(PipeConfigurationItem item : enablingItems){
			Persistent ps = item.getToEntity();
			
			if(ps == null && !Utils.isEmpty(item.getChildConfigItems())){
				ps = item.getChildConfigItems().get(0).getToEntity();
				
				if(ps instanceof PipeAssignmentToPipe){
					pipeList.add(((PipeAssignmentToPipe)ps).getResource());
				}
			}
			
			if(ps instanceof Pipe){
				pipeList.add((Pipe)ps);	
			}
		}
		
		return pipeList;
	}

	/**
	 * Replaces the given enabling items of a path with the target facilities:
	 * works out the new originating and terminating TPs when the path is continuous,
	 * deletes pending assigned items, unassigns assigned items, adds the target facilities
	 * in place of the removed items and updates the pipe configuration version.
	 * 
	 * @return true if new gaps were created
	 */
	private boolean redesignPCVPath(PipeConfigurationItem enablingPath, List<PipeConfigurationItem> enablingItems,
							List<Pipe> toFacilities, Map<Pipe, List<Pipe>> toFacilityChannelMap)throws ValidationException{
		
		PipeConfigurationManagerImpl impl = new PipeConfigurationManagerImpl();
		
		PipeConfigurationItem firstItemToGroom = enablingItems.get(0);
		PipeConfigurationItem lastItemToGroom = enablingItems.get(enablingItems.size()-1);
		
		List<PipeConfigurationItem> assignedItems = new ArrayList<PipeConfigurationItem>();
		List<PipeConfigurationItem> pendingAssignedItems = new ArrayList<PipeConfigurationItem>();
		
		List<PipeConfigurationItem> pendingAssignAndAssignedItems = 
				ConnectivityUtils.filterPendingUnassignAndUnassigned(enablingPath.getChildConfigItems());
		// Both indexes are positions among the path's assigned and pending-assign items.
		int firstSegmentIndex = pendingAssignAndAssignedItems.indexOf(firstItemToGroom);
		int lastSegmentIndex = pendingAssignAndAssignedItems.indexOf(lastItemToGroom);
		boolean updatedPath = true;
		try{
			// A failed continuity check only clears the feedback and sets updatedPath false; the
			// new end points are then not worked out and the configuration version is not updated,
			// but the items are still replaced.
			impl.validatePathContinuity(enablingPath);
		}catch(ValidationException ve){
			updatedPath = false;
			//reset the validation errors.
			FeedbackProviderImpl.getFeedbackProvider().reset();
		}
		
		Segment segment = figureOutAandZdevice(enablingPath.getConfiguration().getPipe(), enablingPath.getConfiguration(), enablingPath, enablingItems);
		List<Segment> orderedSegments = reArrangeToFacilitySegments(toFacilities, segment);
		List<Pipe> orderedToFacilityList = null;
		
		if(!Utils.isEmpty(orderedSegments)){
			orderedToFacilityList = getPipes(orderedSegments);
		}else{
			orderedToFacilityList = toFacilities;
		}
		
		List<PipeTerminationPoint> otpTtp = impl.getEnabledByPipeTPsForConfig(enablingPath.getConfiguration(), enablingPath);
		PipeTerminationPoint originatingTP = null;
		PipeTerminationPoint terminatingTP = null;
		
		if(updatedPath){
			// The groomed run starts the path, so the new originating point comes from the first
			// target facility, chosen by device, then network entity code, then location.
			if(firstSegmentIndex == 0){
				if(!Utils.isEmpty(orderedSegments)){
					originatingTP = orderedSegments.get(0).startingOrEndingEndPoint;
				}else{
					Pipe firstPipe = orderedToFacilityList.get(0);
					PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(firstPipe);
					PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(firstPipe);
					
					LogicalDevice aDevice = ConnectivityUtils.getTerminatedToDeviceInterface(aEndPoint).getParentLogicalDevice();
					LogicalDevice zDevice = ConnectivityUtils.getTerminatedToDeviceInterface(zEndPoint).getParentLogicalDevice();
					
					if(aDevice.equals(segment.aDevice)){
						originatingTP = aEndPoint;
					}else if(zDevice.equals(segment.aDevice)){
						originatingTP = zEndPoint;
					}else if(aEndPoint.getNetworkEntityCode() != null && 
							aEndPoint.getNetworkEntityCode().equals(segment.aNEC)){
						originatingTP = aEndPoint;
					}else if(zEndPoint.getNetworkEntityCode() != null && 
							zEndPoint.getNetworkEntityCode().equals(segment.aNEC)){
						originatingTP = zEndPoint;
					}else if(aEndPoint.getPropertyLocation().equals(segment.aLocation)){
						originatingTP = aEndPoint;
					}else if(zEndPoint.getPropertyLocation().equals(segment.aLocation)){
						originatingTP = zEndPoint;
					}else{
						originatingTP = aEndPoint;
					}
				}
			}else{
				// Otherwise the path keeps its originating point, and the insertion index moves
				// back by one.
				originatingTP = otpTtp.get(0);
				firstSegmentIndex--;
			}
			
			// The same choice for the terminating point when the run ends the path; otherwise the
			// path keeps its terminating point.
			if(lastSegmentIndex == pendingAssignAndAssignedItems.size()-1){
				if(!Utils.isEmpty(orderedSegments)){
					terminatingTP = orderedSegments.get(orderedSegments.size()-1).startingOrEndingEndPoint;
				}else{
					Pipe lastPipe = orderedToFacilityList.get(orderedToFacilityList.size()-1);
					PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint(lastPipe);
					PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint(lastPipe);
					
					LogicalDevice aDevice = ConnectivityUtils.getTerminatedToDeviceInterface(aEndPoint).getParentLogicalDevice();
					LogicalDevice zDevice = ConnectivityUtils.getTerminatedToDeviceInterface(zEndPoint).getParentLogicalDevice();
					
					if(aDevice.equals(segment.zDevice)){
						terminatingTP = aEndPoint;
					}else if(zDevice.equals(segment.zDevice)){
						terminatingTP = zEndPoint;
					}else if(aEndPoint.getNetworkEntityCode() != null && 
							aEndPoint.getNetworkEntityCode().equals(segment.zNEC)){
						terminatingTP = aEndPoint;
					}else if(zEndPoint.getNetworkEntityCode() != null && 
							zEndPoint.getNetworkEntityCode().equals(segment.zNEC)){
						terminatingTP = zEndPoint;
					}else if(aEndPoint.getPropertyLocation().equals(segment.zLocation)){
						terminatingTP = aEndPoint;
					}else if(zEndPoint.getPropertyLocation().equals(segment.zLocation)){
						terminatingTP = zEndPoint;
					}else{
						terminatingTP = zEndPoint;
					}
				}
			}else{
				terminatingTP = otpTtp.get(1);
			}
			
		}
		
		//find all assigned items and delete other items, even if they are pending assign as
		//we are changing the design with new path.
		for(PipeConfigurationItem enablingItem : enablingItems){
			// Assigned items are unassigned below, and every other groomed item is deleted.
			if(isAssignedItem(enablingItem)){
				assignedItems.add(enablingItem);
			}else{
				pendingAssignedItems.add(enablingItem);
			}
		}
		
		// Pending items are deleted and flushed before the assigned items are unassigned and
		// flushed.
		if(!Utils.isEmpty(pendingAssignedItems)){
			impl.deleteEnablement(enablingPath.getConfiguration(), pendingAssignedItems, enablingPath);
			flushTransaction();
		}
		
		if(!Utils.isEmpty(assignedItems)){
			impl.unassignEnablementConfigItems(enablingPath.getConfiguration(), enablingPath, assignedItems);
			flushTransaction();
		}
		
		//add toChannels orderedToChannels.
		List<PipeConfigurationItem> newlyCreatedFacilityItems = impl.addSegmentsToPath(enablingPath, 
				orderedToFacilityList, toFacilityChannelMap, null, null);
		
		//change the order of items to have any newly created facility items before old items.
		List<PipeConfigurationItem> allChildConfigItems = enablingPath.getChildConfigItems();
		List<PipeConfigurationItem> newChildConfigItems = new ArrayList<PipeConfigurationItem>(allChildConfigItems.size());
		
		// Moves the new facility items to just before the child at the insertion index and drops
		// them from their old place. Example: children A, B, C, N1, N2 with new items N1, N2 and
		// index 1 become A, N1, N2, B, C.
		for(PipeConfigurationItem childItem : allChildConfigItems){
			int childIndex = allChildConfigItems.indexOf(childItem);
		
			if(firstSegmentIndex == childIndex){
				newChildConfigItems.addAll(newlyCreatedFacilityItems);
				newChildConfigItems.add(childItem);
			}else if(!newlyCreatedFacilityItems.contains(childItem)){
				newChildConfigItems.add(childItem);
			}
		}
		
		// The path's own child list is rewritten in place.
		allChildConfigItems.clear();
		allChildConfigItems.addAll(newChildConfigItems);
		
		//flush before the design version is updated.
		flushTransaction();
		
		boolean newGapsCreated = false;
		
		// The version is updated only when the continuity check passed, and its result is returned
		// as whether new gaps were created.
		if(updatedPath){
			newGapsCreated = impl.updatePipeConfigurationVersion(
				enablingPath.getConfiguration(), enablingPath.getConfiguration().getPipe(),originatingTP,terminatingTP,enablingPath);	
		}
		
		return newGapsCreated;
	}
	
	/**
	 * 
	 * @param rider
	 * @param fromChannels
	 * @param toChannels
	 * @throws ValidationException
	 */
	private GroomRehomeResponse groomPCV(Pipe rider, List<Pipe> fromChannels, 
			List<Pipe> toChannels)throws ValidationException{
		
		// Same flow as groomConnectivity for versioned pipes: a design version is created if
		// required, and each path enabled by the sources is rebuilt with the target facilities by
		// redesignPCVPath.
		boolean newDesignVersionCreated = false;
		PipeConfigurationVersion designVersion = null;
		
		Map<Pipe, List<Pipe>> toFacilityChannelMap = GroomRehomeUtils.prepareFacilityChannelMap(toChannels);
		//2. check if new design version is required
		newDesignVersionCreated = GroomRehomeUtils.createNewDesignVersionIfRequired(rider);
		
		Map<PipeConfigurationItem, List<PipeConfigurationItem>> connectivityPathFacilityItemsMap = 
				findPathsEnabledByFromChannels(rider, fromChannels);
		Set<PipeConfigurationItem> matchedConnectivityPaths = connectivityPathFacilityItemsMap.keySet();
		boolean newGapsCreated = false;
			
		if(Utils.isEmpty(matchedConnectivityPaths)){
			log.validationException("connectivity.groom.sourceConnectivities.notEnabling",
					new IllegalArgumentException(),new Object[]{rider.getDisplayInfo()});
		}
		else {
			//this will be used in impacted connectivity
			designVersion = GroomRehomeUtils.getLatestDesignVersion(rider);

			// Paths come from a HashMap key set, so they are redesigned in hash order.
			Iterator<PipeConfigurationItem> paths = connectivityPathFacilityItemsMap.keySet().iterator();
			
			while(paths.hasNext()){
				PipeConfigurationItem enablingPath = paths.next();
				List<PipeConfigurationItem> enablingItems = connectivityPathFacilityItemsMap.get(enablingPath);
				// The target facility list is rebuilt for each path.
				boolean retVal = redesignPCVPath(enablingPath, enablingItems,GroomRehomeUtils.prepareFacilityList(toChannels), toFacilityChannelMap);
				
				// newGapsCreated stays true once any path reports new gaps.
				if(retVal){
					newGapsCreated = true;
				}
			}
		} 
			
		ImpactedConnectivity impactedConnectivity = new ImpactedConnectivity(rider,
				designVersion, newGapsCreated,newDesignVersionCreated);
		List<ImpactedConnectivity> impactedConnectivities = new ArrayList<ImpactedConnectivity>();
		impactedConnectivities.add(impactedConnectivity);
		return new GroomRehomeResponse(impactedConnectivities, true);
	}
}
