package oracle.communications.inventory.api.topology.mapper.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;

import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.entity.common.capacity.CapacityUnit;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.signalterminationpoint.impl.SignalTerminationPointHelper;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper {

	private TopologyManager manager = null;
	
	/**
	 * 
	 * @param pipe a facility pipe or a cable pair; for a cable pair the capacity of its grandparent pipe is used.
	 * @param compatibleCapacitiesRequired whether compatible capacities of the CTPs are added as well
	 */
	@Override
	public List<TopEdgeAvailableCapacity> getPipeCapacity(Pipe pipe,
			UnitOfMeasure uom, boolean compatibleCapacitiesRequired) throws ValidationException{
		// Returns one entry per rate or level found. An empty list means no usable capacity was
		// found. Null is returned only in two cases: a pipe whose provided capacity yields no
		// amount, and a pipe that cannot be shared and already carries a trail.
		List<TopEdgeAvailableCapacity> topEdgeCapList = new ArrayList<TopEdgeAvailableCapacity>();
		Map<Object, TopEdgeAvailableCapacity> compatibleCapacities = new HashMap<Object, TopEdgeAvailableCapacity>();
		PipeManager pipeMgr = PersistenceHelper.makePipeManager();
		flushTransaction();
		Pipe cablePair = null;
		// A cable pair is measured on its grandparent pipe. The pair itself is kept so
		// findMaxCablePairs can count from it. The pair must have both a parent and a grandparent.
		if (PipeHelper.isCablePair(pipe)) {
			cablePair = pipe;		
			pipe = cablePair.getParentPipe().getParentPipe();
		}

		try {
			pipe = (Pipe) connect(pipe);
			uom = (UnitOfMeasure) connect(uom);
			
			// Multiplexed facilities are totalled per rate code from their CTPs, before any
			// termination point is looked up.
			if(pipe instanceof MultiplexedFacility) {
				return getTopEdgeAvailableCapacityForTDM((MultiplexedFacility) pipe, uom);				
			}
			
			HashSet<PipeTerminationPoint> tps = pipeMgr.getPipeTerminationPoints(pipe);
			// Only the first termination point's signal point is read. HashSet order is
			// unspecified, so either end may be the one used. An empty set makes next() throw
			// NoSuchElementException.
			SignalTerminationPoint stp = tps.iterator().next().getSignalTerminationPoint();
			CapacityManager capMgr = PersistenceHelper.makeCapacityManager();
			if(stp != null) {
				if(stp instanceof TrailTerminationPoint) {
					TrailTerminationPoint ttp = (TrailTerminationPoint) stp;
					List<ConnectionTerminationPoint> ctps = new ArrayList<ConnectionTerminationPoint>();
					ctps = ttp.getConnectionTPs();
					if(!Utils.isEmpty(ctps)) {
						getCTPCapacity(ttp, topEdgeCapList, uom, compatibleCapacitiesRequired);
					}
				}

				// A signal point that is not a TTP, or a TTP without CTPs, yields an empty list
				// rather than null.
				return topEdgeCapList;
			} else {
				TopologyManager manager = PersistenceHelper.makeTopologyManager();
				//pipe does not have a stp - case 1: child pipes exist
				//the capacity is taken from the first child pipe
				List<Pipe> childPipes = new ArrayList<Pipe>(); 
				childPipes = pipeMgr.getProvideChildPipes(pipe);
				if (childPipes != null && childPipes.size() > 0) {
					Collection<CapacityUnit> units = new ArrayList<CapacityUnit>();
					//collect the child pipes up to the first cable pair
					for (Pipe p: childPipes) {
						if (PipeHelper.isCablePair(p)) {
							break;
						} else {
							units.add(p);
						}
					}
					// i counts consumed units among the children before the first cable pair. j is
					// the free count out of all child pipes. Example: 10 children with 3 consumed
					// give j = 7.
					int i = capMgr.countConsumed(pipe, units);
					int j = childPipes.size() - i;
					// With no free child pipe, the empty list is returned.
					if (j>0) {
						TopEdgeAvailableCapacity topEdgeCap = manager.makeTopEdgeAvailableCapacity();
						// The first child's unit amount and UoM stand for every child. Example: 64
						// kbps per child with j = 7 gives a maximum of 448 kbps.
						if(childPipes.iterator().next().getCapacityUnitOfMeasure() != null) {  						
							BigDecimal unitAmount = capMgr.convertUnitAmountToNewUOM(childPipes.iterator().next().getCapacityUnitAmount(), childPipes.iterator().next().getCapacityUnitOfMeasure(), uom);
							topEdgeCap.setUnitBitRate(unitAmount);
							// A conversion that yields null still reports the capacity as
							// available, with a maximum of 0.
							if(unitAmount != null) {
								topEdgeCap.setMaxBandwidth(unitAmount.multiply(new BigDecimal(j)));
							}else {
								topEdgeCap.setMaxBandwidth(new BigDecimal(0));
							}
							topEdgeCap.setIsCapacityAvailable(true);
							topEdgeCapList.add(topEdgeCap);
							return topEdgeCapList;
						} else {
							// The children carry no UoM. If the pipe already carries trails,
							// availability depends on whether a preconfigured pipe can still be
							// found.
							if(pipe.getTrailPipeRels().size() > 0 || pipe.getTrails().size() > 0){
								topEdgeCap.setUnitBitRate(new BigDecimal(0));
								List<Pipe> childCablePipes = null; 
								BigDecimal value = new BigDecimal(0);
								childCablePipes = PipeHelper.findAvaliblePreconfiguredPipes(pipe, value, null, 1, null);
								if(childCablePipes == null) {
									topEdgeCap.setIsCapacityAvailable(false);
								} else {
									if (childCablePipes != null && childCablePipes.size() == 0) {
										topEdgeCap.setIsCapacityAvailable(false);
									} else {
										topEdgeCap.setIsCapacityAvailable(true);
										if (cablePair != null) {
											topEdgeCap.setMaxBandwidth(findMaxCablePairs(childPipes, cablePair, true));
											// A cable-pair maximum of zero or less marks the
											// capacity unavailable.
											if(compareAmounts(topEdgeCap.getMaxBandwidth(), new BigDecimal(0)) == -1 || 
													compareAmounts(topEdgeCap.getMaxBandwidth(), new BigDecimal(0)) == 0) {
												topEdgeCap.setIsCapacityAvailable(false);
											} else {
												topEdgeCap.setIsCapacityAvailable(true);
											}
										} else {
											// If the input was not a cable pair, the capacity is
											// reported as available with a maximum of 0.
											topEdgeCap.setMaxBandwidth(new BigDecimal(0));
										}																			
									}								
								}	
								topEdgeCapList.add(topEdgeCap);
							}else {
								topEdgeCap = manager.makeTopEdgeAvailableCapacity();
								topEdgeCap.setUnitBitRate(new BigDecimal(0));
								// Without trails, the capacity is reported as available whatever
								// count findMaxCablePairs returns. cablePair may be null here.
								topEdgeCap.setMaxBandwidth(findMaxCablePairs(childPipes, cablePair, true));
								topEdgeCap.setIsCapacityAvailable(true);
								topEdgeCapList.add(topEdgeCap);
							}														
						}
					}
					return topEdgeCapList;
				} else {
					// pipe does not have a stp - case 2: no child pipes, but capacity is provided
					Set<PipeCapacityProvided> set = pipe.getCapacityProvided();
					if (set != null && set.size() > 0) {
						// Only the first provided capacity type is checked. A null amount returns
						// null, so callers must handle null as well as an empty list.
						CapacityAmount capAmount = capMgr.getCapacityAvailable(pipe, pipe.getCapacityProvided().iterator().next().getCapacityType(),uom);
						if(capAmount != null) {
							BigDecimal capValue = capAmount.getValue();
							TopEdgeAvailableCapacity topEdgeCap = manager.makeTopEdgeAvailableCapacity();
							topEdgeCap.setUnitBitRate(new BigDecimal(0));
							topEdgeCap.setMaxBandwidth(capValue);
							// compareTo ignores scale, so 0.00 also counts as no capacity.
							if(capValue.compareTo(new BigDecimal(0)) == 0 ) {
								topEdgeCap.setIsCapacityAvailable(false);
							}else {
								topEdgeCap.setIsCapacityAvailable(true);
							}
							topEdgeCapList.add(topEdgeCap);
							return topEdgeCapList;
						}	else {
							return null;
						}					
					} else {	// case 3: pipe has no stp, no child pipes and no capacity provided
						boolean bearerMayBeShared = pipe.getSpecification().getConsumableMayBeShared();						
						// A bearer that cannot be shared and already carries a trail returns null.
						// Otherwise a zero-rate entry marked available is returned.
						if((pipe.getTrailPipeRels().size() > 0 || pipe.getTrails().size() > 0) && !bearerMayBeShared) { 
							return null;
						}						
						else {
							TopEdgeAvailableCapacity topEdgeCap = manager.makeTopEdgeAvailableCapacity();
							topEdgeCap.setUnitBitRate(new BigDecimal(0));
							topEdgeCap.setMaxBandwidth(new BigDecimal(0));
							topEdgeCap.setIsCapacityAvailable(true);
							topEdgeCapList.add(topEdgeCap);
							return topEdgeCapList;
						}
						
					}
				}
			}
		} 
		finally {
			// The policy check runs on every return and on every exception.
			RequestPolicyHelper.checkPolicy();
		}
	}

	private void buildLocationHeirarchy(PropertyLocation propertyLocation, TopologyNode fromNeworkEntityCode) throws ValidationException{ 
		Collection<TopologyObject> newList = new ArrayList<TopologyObject>();			
		TopologyNode toParentNode = manager.findTopologyNode(propertyLocation);
		if(toParentNode == null) {
			//Parent location node not found, so create it.
			if(toParentNode == null) {
				toParentNode = createPropertyLocation(propertyLocation);
				newList.add(toParentNode);
			}
			if(newList.size() > 0) {
				this.createNode(newList);
			}
		}          
		// This runs whether or not a location node was created above.
		flushTransaction();			
		//create the containment edge now
		Collection<TopologyObject> newEdges = new ArrayList<TopologyObject>();
		// The containment edge runs from the given node to the location node, whether that node
		// was found or just created.
		TopologyEdge newEdge = addFictionalEdge(fromNeworkEntityCode,toParentNode, EdgeType.CONTAINMENT);
		newEdges.add(newEdge);
		createEdges(newEdges);
	}

	private List<TopEdgeAvailableCapacity> getTopEdgeAvailableCapacityForTDM(MultiplexedFacility tdmFacility, UnitOfMeasure uom) throws ValidationException {		
		//Collects the available CTPs below the TTP (descending through unavailable ones) and groups them by rate code.
		//calculate max channels based on rate code for individual and compatible rate codes
		
		SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();		
		List<TopEdgeAvailableCapacity> topoEdgeCapacity = new ArrayList<TopEdgeAvailableCapacity>();		
		TrailTerminationPoint ttp = (TrailTerminationPoint) stpManager.getSignalTerminationPoint((Pipe)tdmFacility);
		Map<RateCode, List<ConnectionTerminationPoint>> rateCodeAndCTPMap = new HashMap<RateCode, List<ConnectionTerminationPoint>>();
		List<ConnectionTerminationPoint> nextLevelCTPs = TechnologyHelper.getNextLevelCTPs(ttp, true);
		
		while(!Utils.isEmpty(nextLevelCTPs)) {
			List<ConnectionTerminationPoint> nextNextLevelCTPs = new ArrayList<>();
			for(ConnectionTerminationPoint nextLevelCTP : nextLevelCTPs) {
				// AVAILABLE CTPs are counted and not descended. UNAVAILABLE ones are replaced by
				// their children. Any other mode is neither counted nor descended.
				if(nextLevelCTP.getMappingMode() == MappingMode.AVAILABLE) {
					List<ConnectionTerminationPoint> collectedCTPs = rateCodeAndCTPMap.get(nextLevelCTP.getRateCode());
					if(collectedCTPs == null) {
						collectedCTPs = new ArrayList<>();
						rateCodeAndCTPMap.put(nextLevelCTP.getRateCode(), collectedCTPs);
					}
					collectedCTPs.add(nextLevelCTP);
				} else if(nextLevelCTP.getMappingMode() == MappingMode.UNAVAILABLE) {
					List<ConnectionTerminationPoint> temNextLevelCTPs = TechnologyHelper.getNextLevelCTPs(nextLevelCTP, true);
					if(!Utils.isEmpty(temNextLevelCTPs)) {
						nextNextLevelCTPs.addAll(temNextLevelCTPs);
					}
				} 
			}
			
			// The list returned by getNextLevelCTPs is reused in place as the next-level buffer,
			// so it must be mutable. The walk ends when a level has no UNAVAILABLE CTP with
			// children.
			nextLevelCTPs.clear();
			if(!Utils.isEmpty(nextNextLevelCTPs)) {
				nextLevelCTPs.addAll(nextNextLevelCTPs);
			}
		}
		
		Set<RateCode> rateCodes = rateCodeAndCTPMap.keySet();
		if(!Utils.isEmpty(rateCodes)) {
			TopologyManager topoManager = PersistenceHelper.makeTopologyManager();
			CapacityManager capacityManager = PersistenceHelper.makeCapacityManager();
			// HashMap key order is unspecified, so the order of rate codes in the result is not
			// fixed.
			for(RateCode rc : rateCodes) {
				List<ConnectionTerminationPoint> ctps = rateCodeAndCTPMap.get(rc);
				if(!Utils.isEmpty(ctps)) {
					int ctpCount = ctps.size();
					int maxContiguousChannels = 0;
					InventoryState adminState = ((Connectivity) tdmFacility).getAdminState();
					InventoryState objectState = ((Connectivity) tdmFacility).getObjectState();
					// Contiguous channels are computed only for multiplexed connectivity that is
					// not disconnected. Otherwise they stay 0.
					if(ConnectivityUtils.isMultiplexedConnectivity((Connectivity) tdmFacility) && !adminState.equals(InventoryState.DISCONNECTED)) {
						// calculate max contiguous channels only for multiplexed connectivity that is not disconnected
						maxContiguousChannels = calculateMaxContiguousChannels(ctps);
					}
					// Example: a 64 kbps rate code with 24 available CTPs gives a maximum of 1536
					// kbps in the requested UoM.
					BigDecimal unitBitRate = capacityManager.convertUnitAmountToNewUOM(rc.getNominalBitRate(), rc.getNominalBitRateUoM(), uom);
					BigDecimal maxBandwidth = unitBitRate.multiply(new BigDecimal(ctpCount));					
					TopEdgeAvailableCapacity topEdgeCap =  topoManager.makeTopEdgeAvailableCapacity();
					topEdgeCap = createEntity(topEdgeCap);
					topEdgeCap.setUnitBitRate(unitBitRate);
					topEdgeCap.setMaxBandwidth(maxBandwidth);
					topEdgeCap.setIsCapacityAvailable(true);
					topEdgeCap.setMaxContiguousChannels(maxContiguousChannels);
					topoEdgeCapacity.add(topEdgeCap);
					
					//find compatible RC
					List<RateCodeAndQuantity> compatibleRateCodes = TechnologyHelper.getCompatibleRateCodesAndQuantity(rc);
					for(RateCodeAndQuantity rateCodeAndQuantity : compatibleRateCodes) {
						RateCode comptRC = rateCodeAndQuantity.getRateCode();
						int quantity = rateCodeAndQuantity.getQuantity();
						unitBitRate = capacityManager.convertUnitAmountToNewUOM(comptRC.getNominalBitRate(), comptRC.getNominalBitRateUoM(), uom);
						// Integer division floors the count. Example: 24 CTPs with a quantity of 5
						// give 4 compatible units. A quantity of 0 throws ArithmeticException.
						maxBandwidth = unitBitRate.multiply(new BigDecimal(ctpCount/quantity));			
						TopEdgeAvailableCapacity comptTopEdgeCap =  topoManager.makeTopEdgeAvailableCapacity();
						comptTopEdgeCap = createEntity(comptTopEdgeCap);
						comptTopEdgeCap.setUnitBitRate(unitBitRate);
						comptTopEdgeCap.setMaxBandwidth(maxBandwidth);
						comptTopEdgeCap.setIsCapacityAvailable(true);
						topoEdgeCapacity.add(comptTopEdgeCap);
					}
				}
			}
		}
		
		return topoEdgeCapacity;
	}
	
	
	private void getCTPCapacity(TrailTerminationPoint ttp, List<TopEdgeAvailableCapacity> topEdgeCapList, UnitOfMeasure uom, 
			boolean compatibleCapacitiesRequired) throws ValidationException {
		
		Stack<SignalTerminationPoint> stackPrevLevel = new Stack<SignalTerminationPoint>();
		Stack<ConnectionTerminationPoint> stackNextLevel = new Stack<ConnectionTerminationPoint>();
		if (stackPrevLevel.isEmpty()) {
			stackPrevLevel.push(ttp);
		}

		while (!stackPrevLevel.isEmpty()) {								
			SignalTerminationPoint signalTP = stackPrevLevel.pop();
			List<ConnectionTerminationPoint> ctps = null;		
			if(signalTP instanceof TrailTerminationPoint) {
				// Only the TTP itself is ever pushed as a TTP, so reading ttp here matches
				// signalTP.
				ctps = ttp.getConnectionTPs();
			} 
			if(signalTP instanceof ConnectionTerminationPoint) {
				ctps = ((ConnectionTerminationPoint) signalTP).getSubCTPs();
			}
			if(!Utils.isEmpty(ctps)) {
				for(ConnectionTerminationPoint ctp : ctps) {
					stackNextLevel.push(ctp);						
				}
			}				
			// The current level is exhausted, so the children gathered from it are totalled as one
			// level. Every CTP pushed back except MAPPED ones is walked one level further down.
			if(stackPrevLevel.isEmpty() && !stackNextLevel.isEmpty()) {
				BigDecimal maxBandwidth = new BigDecimal(0);
				List<TopEdgeAvailableCapacity> compatibleCapacities = new ArrayList<>();
				BigDecimal tempBitRate2;
				BigDecimal unitBitRate = new BigDecimal(0);
				ConnectionTerminationPoint ctp = null;
				int availableCTPCount = 0;
				CapacityManager capMgr = PersistenceHelper.makeCapacityManager();				
				while(!stackNextLevel.isEmpty()) {
					ctp = stackNextLevel.pop();
					// The unit rate ends up taken from the last CTP popped, so all CTPs in a level
					// are assumed to share one capacity. Example: 4 CTPs at 2 Mbps with 3
					// AVAILABLE give a maximum of 6 Mbps.
					unitBitRate = ctp.getCapacityAmount().getValue();
					unitBitRate = capMgr.convertUnitAmountToNewUOM(unitBitRate, ctp.getCapacityUnitOfMeasure(), uom);	
					if(MappingMode.AVAILABLE == ctp.getMappingMode()) {
						availableCTPCount++;
					}	
					if(MappingMode.MAPPED != ctp.getMappingMode()) {
						stackPrevLevel.push(ctp);	
					}						
				}
				tempBitRate2 = new BigDecimal(availableCTPCount);
				BigDecimal tempBitRate = unitBitRate.multiply(tempBitRate2);
				maxBandwidth = maxBandwidth.add(tempBitRate);
				TopEdgeAvailableCapacity topEdgeCap =  PersistenceHelper.makeTopologyManager().makeTopEdgeAvailableCapacity();
				topEdgeCap = createEntity(topEdgeCap);
				topEdgeCap.setUnitBitRate(unitBitRate);
				topEdgeCap.setMaxBandwidth(maxBandwidth);
				topEdgeCap.setIsCapacityAvailable(true);
				// Each level adds one entry, even when none of its CTPs is AVAILABLE, in which
				// case the maximum is 0.
				topEdgeCapList.add(topEdgeCap);
				if(compatibleCapacitiesRequired) {
					// Compatible capacities are derived from the last CTP popped and its level's
					// available count.
					populateCompatibleEdges(topEdgeCapList, ctp, availableCTPCount);					
				}				
				topEdgeCapList.addAll(compatibleCapacities);
			}
		}

	}
	
	//Adds an edge capacity for each supported STP spec whose capacity differs from the CTP's.
	private void populateCompatibleEdges(List<TopEdgeAvailableCapacity> topEdgeCapList, ConnectionTerminationPoint ctp, int availableCTPCount) throws ValidationException {
		SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
		List<SignalTerminationPointSpecification> relatedSpecs = signalMgr.getAllSupportedSTPSpecs(ctp.getSpecification());
		for(SignalTerminationPointSpecification relatedSpec: relatedSpecs) {
			UnitOfMeasure relUOM = SignalTerminationPointHelper.getUOMForCapacityAmount(relatedSpec);			
			BigDecimal relCapUnitAmt = SignalTerminationPointHelper.getCapacityAmount(relatedSpec);
			//convert the spec amount to the CTP UoM
			if(relUOM.getConversionFactor() != ctp.getCapacityUnitOfMeasure().getConversionFactor()) {
				try {
					relCapUnitAmt = PersistenceHelper.makeCapacityManager().convertUnitAmountToNewUOM(relCapUnitAmt, relUOM, ctp.getCapacityUnitOfMeasure());
				} catch (ValidationException e) {
					e.printStackTrace();
				}
			}
			// A spec whose capacity equals the CTP's own is skipped, because that capacity is
			// already listed. Example: a 64 kbps spec under 2048 kbps CTPs with 3 available adds
			// 192 kbps.
			if(compareAmounts(relCapUnitAmt, ctp.getCapacityAmount().getValue()) != 0) {
				TopEdgeAvailableCapacity topEdgeCap =  PersistenceHelper.makeTopologyManager().makeTopEdgeAvailableCapacity();
				topEdgeCap.setUnitBitRate(relCapUnitAmt);
				BigDecimal maxBandWidth = relCapUnitAmt.multiply(new BigDecimal(availableCTPCount));
				topEdgeCap.setMaxBandwidth(maxBandWidth);
				topEdgeCap.setIsCapacityAvailable(true);
				topEdgeCapList.add(topEdgeCap);
			}
		}
	}		
}
