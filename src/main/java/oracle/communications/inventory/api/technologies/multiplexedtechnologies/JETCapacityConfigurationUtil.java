/*
 * Builds and edits an in-memory tree of SignalCapacityInfoNode objects that mirrors how the signal
 * termination point of a multiplexed facility is split into child connection termination points
 * (CTPs), and writes node choices back to those CTPs as mapping modes. loadJETCarrierConfiguration
 * makes the root node and calls traverseTreeAndUpdadteConfiguration. That method either turns
 * existing CTPs into nodes or builds levels from specifications through
 * createSubTreeFromSpecificationTillAmbiguity. Later edits (expressing a rate code, channelizing,
 * unchannelizing, removing configuration) change node flags and CTP modes and rebuild child lists,
 * and updateConfiguredAvailableCapacity recounts configured and available rate codes bottom-up.
 * All nodes are created in makeInfoNodesAndCTPs, which also makes any missing CTPs. Most entry
 * points end by calling RequestPolicyHelper.checkPolicy in a finally block.
 */
package oracle.communications.inventory.api.technologies.multiplexedtechnologies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

import javax.naming.NamingException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.UserTransaction;

import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.RateCodeSearchCriteria;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.TDMConnectivityManagerImpl;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ProcessingSignal;
import oracle.communications.inventory.api.entity.ProcessingSignalType;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalRelType;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TerminationPointSignalType;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.capacity.CapacityAmount;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.resource.MessageResource;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.signalterminationpoint.impl.SignalTerminationPointManagerImpl;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.MultiplexedFacilityCapacityConfiguration;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.SignalCapacityInfoNode;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;

public class JETCapacityConfigurationUtil {
	
	/**
	 * Entries are written under the logger of TDMConnectivityManagerImpl, not this class, so the
	 * logging configuration for that name controls them.
	 */
	private final Log log = LogFactory.getLog(TDMConnectivityManagerImpl.class);
	
	/**
	 * Read once per instance. A change to the log level after construction does not affect the
	 * guarded debug calls, while the few unguarded log.debug calls below always run.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();
	
	/**
	 * Creates the new CTPs in makeInfoNodesAndCTPs when a node has no existing termination point;
	 * can be replaced through setStpManager.
	 */
	private SignalTerminationPointManager stpManager = PersistenceHelper.makeSignalTerminationPointManager();
	
	public JETCapacityConfigurationUtil() {
		
	}

	/**
	 * The stp argument is not read; it is replaced below. The facility must be a Pipe whose first
	 * pipe termination point carries the root signal termination point. Any failure other than a
	 * ValidationException is printed and logged, and null is returned, so callers must handle a
	 * null configuration.
	 */
	MultiplexedFacilityCapacityConfiguration loadJETCarrierConfiguration(MultiplexedFacility facility, SignalTerminationPoint stp) throws ValidationException {
		
		if(isDebugEnabled){
			log.debug("" , "Entered JETCapacityConfigurationUtil.loadJETCarrierConfiguration()");
		}
		try {
			// An empty set of pipe termination points makes next() throw, which ends in the null
			// return below.
			stp = TechnologyHelper.getPipeTerminationPoints((Pipe)facility).iterator().next().getSignalTerminationPoint();
			SignalTerminationPointSpecification ttpSpec = stp.getSpecification();
			RateCode rateCode = ttpSpec.getRateCode();
			List<SignalTerminationPoint> ttpList = new ArrayList<SignalTerminationPoint>();

			ttpList.add(stp);
			int signalAddress = 1;
			// The list holds one existing point, so makeInfoNodesAndCTPs creates exactly one node
			// for it (diff becomes 1) with no parent and no configuration, and makes no new CTP.
			SignalCapacityInfoNode parentNode = this.makeInfoNodesAndCTPs(null, stp.getSpecification(), ttpList, 1, null,null, ""+signalAddress,-1).get(0);

			// Only the direct child specifications of the root are counted. With zero or one
			// distinct child rate code there is nothing to choose between, so expressing a
			// configuration is switched off on the root.
			Map<RateCode, Integer> rcMap = getAllAvailableRateCodesFromNode(parentNode);
			if (rcMap != null && rcMap.size() <= 1) {
				parentNode.setCanConfigurationBeExpressed(false);
			}
			if(isDebugEnabled){
				log.debug("" , "TrailTerminationPoint Capacity Node Create With Mapped TTP ::: " + parentNode.getMappedSTP().getName());
			}
			// A trail termination point root is never itself channelized or channelizable; only
			// CTP nodes below it take part in channelization.
			if(stp instanceof TrailTerminationPoint) {
			    parentNode.setIsThisNodeChannelizable(false);
                parentNode.setIsNodeChannelized(false);
			}
			
			// The configuration and the root refer to each other, and later calls to
			// makeInfoNodesAndCTPs copy the configuration into each new child from
			// parentNode.getConfiguration().
			MultiplexedFacilityCapacityConfiguration configuration = new MultiplexedFacilityCapacityConfiguration(parentNode);
			parentNode.setConfiguration(configuration);
			Stack<SignalCapacityInfoNode> parentNodesStack = new Stack<SignalCapacityInfoNode>();
			parentNodesStack.push(parentNode);

			if(isDebugEnabled){
				log.debug("" , "Start Traversing Instance And Definition And Update Configuration");
			}
			// The stack starts with just the root; traversal pushes further nodes as it finds
			// them.
			traverseTreeAndUpdadteConfiguration(parentNodesStack,facility);
			if(isDebugEnabled){
				log.debug("" , "Exiting JETCapacityConfigurationUtil.loadJETCarrierConfiguration()");
			}
			return configuration;
		} catch (Exception e) {
			e.printStackTrace();
			this.log.validationError("connectivity.loadjetconfigurationerror", new Object[0]);
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			} 
			return null;
		}
		finally{
			RequestPolicyHelper.checkPolicy();
		}

	}

	/**
	 * Pops nodes from a stack, so the order is depth-first even though the log text says
	 * breadth-first. Each child CTP of a popped node is handled by its mapping mode. AVAILABLE and
	 * MAPPED children become channelized leaf nodes that are not descended into. UNAVAILABLE
	 * children become nodes that are pushed so their own sub-CTPs are visited.
	 * NOT_CONFIGURED_FOR_USE children get no node at all. Exceptions other than
	 * ValidationException are logged and the method returns normally.
	 */
	public void traverseTreeAndUpdadteConfiguration(
			Stack<SignalCapacityInfoNode> parentNodesStack, MultiplexedFacility facility) throws ValidationException {
		if(isDebugEnabled){
			log.debug("" , "Entered JETCapacityConfigurationUtil.traverseTreeAndUpdadteConfiguration()");
		}
		log.debug("" , "Start Traversing Tree Using Breadth First Traversal");
		MultiplexedFacilityCapacityConfiguration configuration = null;
		try {
			while(!parentNodesStack.isEmpty()){
				SignalCapacityInfoNode parentNode = parentNodesStack.pop();
				if(isDebugEnabled){
					log.debug("" , "Node Removed From Queue ::: " +parentNode.getMappedSTP().getName());
				}
				configuration = parentNode.getConfiguration();
				List<ConnectionTerminationPoint> childCtps = null;

				SignalTerminationPoint stp = parentNode.getMappedSTP();

				// A trail termination point lists its direct children as connection TPs, while a
				// CTP lists them as sub-CTPs; other point types leave childCtps null.
				if(stp instanceof TrailTerminationPoint){
					childCtps = ((TrailTerminationPoint)stp).getConnectionTPs();
				}else if(stp instanceof ConnectionTerminationPoint){
					childCtps = ((ConnectionTerminationPoint)stp).getSubCTPs();
				}
				// A trail termination point without CTPs has never been configured, so its levels
				// are built from specifications instead. The break then leaves the while loop, and
				// any nodes still on the stack are not processed.
				if((childCtps == null || childCtps.isEmpty()) && stp instanceof TrailTerminationPoint){
					// Build the subtree from the specifications
					if(isDebugEnabled){
						log.debug("" , "Creating Subtree For ::: " +parentNode.getMappedSTP().getName());
					}
					this.createSubTreeFromSpecificationTillAmbiguity(parentNode, null,false, facility);
					break;
				}else{
					List<ConnectionTerminationPoint>notConfiguredCTPs = new ArrayList<ConnectionTerminationPoint>();
					SignalTerminationPointSpecification stpSpecAvail_UnAvail = null;

					SignalTerminationPointSpecification prevNotConfiguredSpec = null;
					boolean multipleNotConfigured = false;

					// i is the 1-based position among all children, including
					// NOT_CONFIGURED_FOR_USE ones, and is passed as currentCounter. A transient
					// child without an address then gets its position, e.g. "3" for the third
					// entry.
					int i = 1;
					for(ConnectionTerminationPoint ctp : childCtps){
						if(ctp.getMappingMode() == MappingMode.AVAILABLE || ctp.getMappingMode() == MappingMode.MAPPED){
							if(isDebugEnabled){
								log.debug("" , "Child CTP  " + ctp.getName() + " Is In Available State"); 
							}
							List<SignalTerminationPoint> stpList = new ArrayList<SignalTerminationPoint>();
							stpList.add(ctp);
							// A single-element list makes makeInfoNodesAndCTPs create one node
							// that maps this existing CTP. If the mode is AVAILABLE, UNAVAILABLE
							// or MAPPED, it also sets a CTP parent to UNAVAILABLE.
							List<SignalCapacityInfoNode> capacityInfoNodes = this.makeInfoNodesAndCTPs(parentNode, ctp.getSpecification(), stpList, 1, configuration,null, parentNode.getMappedSTP().getSignalAddress(),i);
							SignalCapacityInfoNode infoNode = capacityInfoNodes.get(0);
							infoNode.setIsNodeChannelized(true);
							stpSpecAvail_UnAvail = ctp.getSpecification();
						}

						if(ctp.getMappingMode() == MappingMode.UNAVAILABLE){
							if(isDebugEnabled){
								log.debug("" , "Child CTP  " + ctp.getName() + " Is In UnAvailable State"); 
							}
							List<SignalTerminationPoint> stpList = new ArrayList<SignalTerminationPoint>();
							stpList.add(ctp);
							List<SignalCapacityInfoNode> createdNodes = this.makeInfoNodesAndCTPs(parentNode, ctp.getSpecification(), stpList, 1, configuration,null, parentNode.getMappedSTP().getSignalAddress(),i);
							SignalCapacityInfoNode createdNode = createdNodes.get(0);
							createdNode.setIsNodeChannelized(false);
							createdNode.setIsThisNodeChannelizable(false);
							// Pushed so that the next iteration of the while loop expands this
							// CTP's sub-CTPs.
							parentNodesStack.push(createdNode);
							stpSpecAvail_UnAvail = ctp.getSpecification();
						}

						// These CTPs are only collected, so they do not appear as nodes in the
						// tree built here.
						if(ctp.getMappingMode() == MappingMode.NOT_CONFIGURED_FOR_USE){
							if(isDebugEnabled){
								log.debug("" , "Child CTP  " + ctp.getName() + " Is In Not Configured State");
							}
							notConfiguredCTPs.add(ctp);
							if(prevNotConfiguredSpec != null && !ctp.getSpecification().equals(prevNotConfiguredSpec)){
								multipleNotConfigured = true;
							}
						}
						i++;
					}
				}
			}
		} catch (Exception e) {
			this.log.validationError("connectivity.traverseTreeAndUpdadteConfiguration", new Object[0]);
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			} 
		}finally{
			RequestPolicyHelper.checkPolicy();
		}

		if(isDebugEnabled){
			log.debug("" , "Exited JETCapacityConfigurationUtil.traverseTreeAndUpdadteConfiguration()");
		}
	}

	/*
	 * Builds the subtree below the given parent node from the specifications
	 * until a level with more than one possible child specification is reached.
	 * 
	 * When channelize is set, the nodes with the last specification of the
	 * path are channelized as well.
	 */

	public void createSubTreeFromSpecificationTillAmbiguity(SignalCapacityInfoNode actualParentNode,
			Stack<Specification> specPath, boolean channelize, MultiplexedFacility facility) throws ValidationException {
		if(isDebugEnabled){
			log.debug("" , "Entered JETCapacityConfigurationUtil.createSubTreeFromSpecificationTillAmbiguity()");
		}
		try {
			// Set only when the remaining path holds exactly one entry; after the build loop, the
			// nodes with this specification are the ones channelized.
			SignalTerminationPointSpecification specAtWhichChannelizationRequired = null;
			if(isDebugEnabled){
				log.debug("" , "Breadth First Traversal With Parent As :: " +actualParentNode.getMappedSTP().getName());
			}
			// Used as a plain FIFO, so nodes are dequeued level by level and each level is built
			// from one child specification.
			Queue<SignalCapacityInfoNode> queue = new LinkedBlockingQueue<SignalCapacityInfoNode>();
			// A path whose only entry is the parent's own specification targets the parent itself,
			// so it is channelized directly and no subtree is built.
			if(specPath != null && !specPath.isEmpty() && actualParentNode.getMappedSTP().getSpecification().equals(specPath.peek()) && specPath.size()<=1){
			    channelizeANode(actualParentNode, facility);
			    return;
			}
			queue.add(actualParentNode);
			Specification stackTop_currentLevel = null;
			boolean isLevelChanged = false; 
			while(!queue.isEmpty()){
				SignalCapacityInfoNode parentNode = queue.remove();
				SignalTerminationPointSpecification stpSpec = parentNode.getMappedSTPSpec();
				if(isDebugEnabled){
					log.debug("" , "Processing Node :: " +actualParentNode.getMappedSTP().getName()+" :: From Queue");
				}
				// Nodes of one level share a specification, so a change of specification between
				// consecutive dequeued nodes marks a new level. The first node always counts as a
				// change because the previous value is null.
				if(!stpSpec.equals(stackTop_currentLevel)){
					isLevelChanged = true;
					stackTop_currentLevel = stpSpec;
				}else{
					isLevelChanged = false;
				}

				// One path entry is popped per level. With entries P, Q, R from the top: dequeuing
				// the start node pops P and resolves Q. The first Q node pops Q, leaves only R and
				// marks R for channelization. Later Q nodes see no level change and keep resolving
				// R.
				if(specPath!=null && !specPath.isEmpty() && isLevelChanged){
					specPath.pop();
				}
				Map<SignalTerminationPointSpecification, SpecificationRel> childSpecMap = TechnologyHelper.getChildSignalTerminationPointSpec(stpSpec, TerminationPointSignalType.PDH_SIGNAL);
				SignalTerminationPointSpecification childSpecToBeConsidered  = null;
				int cardinalityToBeConsidered = 0;
				SignalTerminationPointSpecification resolvedSpec = null;

				if(specPath != null && !specPath.isEmpty()){
					resolvedSpec = (SignalTerminationPointSpecification) specPath.peek();
					if(specPath.size()==1){
						specAtWhichChannelizationRequired = resolvedSpec;
					}
				}

				// A level is built only when the path names the child specification or the
				// specification has at most one child. Two or more children with no path entry
				// leave the node as a leaf, which is where the build stops.
				if(resolvedSpec != null || childSpecMap.size()<=1){
					// With a resolved path entry, only the child equal to it is taken. If none
					// matches, the chosen specification stays null with cardinality 0, and no
					// children are created for this node.
					for(SignalTerminationPointSpecification onlyPossibleSpecChild : childSpecMap.keySet()){
						if(isDebugEnabled){
							log.debug("" , "Only Possible Child Spec Is :: " + onlyPossibleSpecChild.getName());
						}
						if(resolvedSpec == null){
							SpecificationRel rel = childSpecMap.get(onlyPossibleSpecChild);
							// The relationship's parents-to-child maximum gives how many children
							// to create when no CTPs of that specification exist yet.
							cardinalityToBeConsidered = rel.getParentsToChildMax();
							childSpecToBeConsidered = onlyPossibleSpecChild;
						}else if(onlyPossibleSpecChild.equals(resolvedSpec)){
							SpecificationRel rel = childSpecMap.get(onlyPossibleSpecChild);
							cardinalityToBeConsidered = rel.getParentsToChildMax();
							childSpecToBeConsidered = onlyPossibleSpecChild;
						}
					}
					if(isDebugEnabled){
						log.debug("" , "Child Specification To Be Considered Is :: " + childSpecToBeConsidered.getName());
						log.debug("" , "CardinalityToBeConsidered To Be Considered Is :: " + cardinalityToBeConsidered);
					}
					SignalTerminationPoint parentStp = parentNode.getMappedSTP();
					List<SignalTerminationPoint> childCtps = new ArrayList<SignalTerminationPoint>();

					if(parentStp instanceof TrailTerminationPoint){
						childCtps.addAll(((TrailTerminationPoint)parentStp).getConnectionTPs());
					}else if(parentStp instanceof ConnectionTerminationPoint){
						childCtps.addAll(((ConnectionTerminationPoint)parentStp).getSubCTPs());
					}

					// Existing CTPs of the chosen specification are reused. When there are any,
					// makeInfoNodesAndCTPs uses their count in place of the cardinality, e.g. a
					// maximum of 4 with 2 existing CTPs gives 2 nodes.
					List<SignalTerminationPoint> ctpListToBeConsidered = new ArrayList<SignalTerminationPoint>();
					for(SignalTerminationPoint ctp : childCtps){
						if(ctp.getSpecification().equals(childSpecToBeConsidered)){
							ctpListToBeConsidered.add(ctp);
						}
					}
					if(isDebugEnabled){
						log.debug("" , "Creating " + cardinalityToBeConsidered +" Nodes for " + childSpecToBeConsidered.getName());
					}
					// A counter of -1 makes new CTPs take addresses 1..n by their position in this
					// call.
					List<SignalCapacityInfoNode> capacityInfoNodes = this.makeInfoNodesAndCTPs(parentNode, childSpecToBeConsidered, ctpListToBeConsidered, cardinalityToBeConsidered, parentNode.getConfiguration(),null, parentNode.getMappedSTP().getSignalAddress(),-1);         
					queue.addAll(capacityInfoNodes);
				}
			}

			// A second breadth-first pass from the start node descends until it reaches a level
			// whose first child has the target specification, then channelizes every child at that
			// level. Only the first child's specification is compared.
			if(channelize){
				if(specAtWhichChannelizationRequired != null){
					if(isDebugEnabled){
						log.debug("" , "Now Channelizing All the Nodes With Specification " + specAtWhichChannelizationRequired.getName());
					}
					queue.add(actualParentNode);
					while(!queue.isEmpty()){
						SignalCapacityInfoNode parentNode = queue.remove();
						List<SignalCapacityInfoNode> childNodes = parentNode.getChildCapacityNodes();
						if(childNodes != null && !childNodes.isEmpty()){
							if(childNodes.get(0).getMappedSTP().getSpecification().equals(specAtWhichChannelizationRequired)){
								for(SignalCapacityInfoNode childNode : childNodes){
									if(isDebugEnabled){
										log.debug("" , "Now Channelizing Node " + parentNode.getMappedSTP().getName());
									}
									channelizeANode(childNode, facility);
								}
							}else{
								queue.addAll(childNodes);	
							}
						}
					}
				}
			}
		} catch (Exception e) {
			this.log.validationError("connectivity.createSubTreeFromSpecificationTillAmbiguity", new Object[0]);
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			} 
		}
		finally{
			RequestPolicyHelper.checkPolicy();
		}
		if(isDebugEnabled){
			log.debug("" , "Exited JETCapacityConfigurationUtil.createSubTreeFromSpecificationTillAmbiguity()");
		}
	}
	/*
	 * Responsible For Expressing New Configuration
	 * This is only valid for the nodes which are not channelized.
	 * 
	 * An expressed rate code of NONE removes the configuration from the node,
	 * otherwise the shortest path to the expressed rate code is configured.
	 */

	public void expressNewConfiguration(
			SignalCapacityInfoNode expressedConfOnNode, MultiplexedFacility facility) throws ValidationException {
		if(isDebugEnabled){
			log.debug("" , "Entered JETCapacityConfigurationUtil.expressNewConfiguration()");
		}
		try {
			// A channelized node already carries its configuration, so it is left unchanged.
			if(expressedConfOnNode.isIsNodeChannelized()){
				return;
			}
			String expRcString = expressedConfOnNode.getExpressedRateCode();
			// A null or "NONE" expressed rate code means no configuration, so the channelized
			// nodes below are unchannelized and the child list is cleared.
			if(expRcString == null || expRcString.equals("NONE")){
				if(isDebugEnabled){
					log.debug("" , "Removing Configuration From Node " + expressedConfOnNode.getMappedSTP().getName());
				}
				this.removeConfigurationFromThisNode(expressedConfOnNode, facility);
				return;
			}
			// The children are cleared before the lookup, so a name that matches no rate code
			// leaves the node with an empty child list when the method returns below.
			expressedConfOnNode.getChildCapacityNodes().clear();
			CapacityManager capMgr = PersistenceHelper.makeCapacityManager();
			// Looks up the rate code by exact name; if several match, the first in the result list
			// is used.
			RateCodeSearchCriteria rcCriteria =  capMgr.makeRateCodeSearchCriteria();
			CriteriaItem crItem = rcCriteria.makeCriteriaItem();
			crItem.setName("name");
			crItem.setValue(expressedConfOnNode.getExpressedRateCode());
			crItem.setOperator(CriteriaOperator.EQUALS);
			rcCriteria.setCriteriaItem(crItem);
			List<RateCode> rcs = null;
			try {
				// A lookup failure is passed on to the caller.
				rcs = capMgr.findRateCode(rcCriteria);
			} catch (ValidationException e1) {
				throw e1;
			}
			if (rcs == null || rcs.isEmpty()) {
				return;
			}

			RateCode destinitionCode = rcs.get(0);
			SignalTerminationPoint sourceStp = expressedConfOnNode.getMappedSTP();
			SignalTerminationPointSpecification sourceStpSpec = sourceStp.getSpecification();
			if(isDebugEnabled){
				log.debug("" , "Finding Paths Between "  + sourceStpSpec.getRateCode().getName() + " And " +destinitionCode.getName());
			}
			// Throws before any tree change if a terminated device interface at either end of the
			// facility cannot carry the destination rate code.
			this.validateDeviceTerminations(destinitionCode, facility);
			// Of all specification paths from the node's rate code to the destination, the one
			// with the fewest entries is used.
			List<Stack<Specification>> allPaths = TechnologyHelper.getAllPaths(sourceStpSpec.getRateCode(), destinitionCode);
			Stack<Specification> pathStack = this.getPathToBeConsidered(allPaths);
			if(isDebugEnabled){
				Iterator pathStackItr = pathStack.iterator();

				while(pathStackItr.hasNext()){
					log.debug("" , " ==> " +((Specification)pathStackItr.next()).getName());
				}
			}

			expressedConfOnNode.getChildCapacityNodes().clear();
			// The path stack is consumed: createSubTreeFromSpecificationTillAmbiguity pops one
			// entry per built level and channelizes the nodes of the last one.
			performConfigurationForPath(expressedConfOnNode, pathStack, facility);

		} catch (Exception e) {
			this.log.validationError("connectivity.expressNewConfiguration", new Object[0]);
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			} 
		}
		finally{
			RequestPolicyHelper.checkPolicy();
		}
		if(isDebugEnabled){
			log.debug("" , "Exited JETCapacityConfigurationUtil.expressNewConfiguration()");
		}
	}

	/**
	 * The device check runs first, so an unsupported rate code throws even when the node is not
	 * channelizable. The node's mapped point is cast to ConnectionTerminationPoint, so only CTP
	 * nodes can be channelized. The node's CTP becomes AVAILABLE, its descendants become
	 * UNAVAILABLE and its child list is cleared. Each ancestor then becomes non-channelizable, and
	 * CTP ancestors are set to UNAVAILABLE, since part of their capacity is now in use.
	 */
	public void channelizeANode(SignalCapacityInfoNode nodeToBeChannelized, MultiplexedFacility facility) throws ValidationException {
		if(isDebugEnabled){
			log.debug("" , "Entered JETCapacityConfigurationUtil.channelizeANode()");
		}
		try {
          	this.validateDeviceTerminations(nodeToBeChannelized.getMappedSTP().getRateCode(), facility);
			if(!nodeToBeChannelized.isIsThisNodeChannelizable()){
				return;
			}
			
			//setNode As Available.
			SignalTerminationPoint newRoot = nodeToBeChannelized.getMappedSTP();
			// The descendants are marked before the child list is cleared, so their CTP objects
			// keep the UNAVAILABLE mode after they leave the tree.
			if(isDebugEnabled){
				log.debug("" , "Marking All Nodes For " + nodeToBeChannelized.getMappedSTP().getName() + " As UnAvailable");
			}
			((ConnectionTerminationPoint)newRoot).setMappingMode(MappingMode.AVAILABLE);
			// Mark all subtree nodes as unavailable.
			this.markAllSubtreeNodesAs(nodeToBeChannelized, MappingMode.UNAVAILABLE);
			
			nodeToBeChannelized.setIsNodeChannelized(true);
			// A channelized node cannot take an expressed configuration until it is unchannelized.
			nodeToBeChannelized.setCanConfigurationBeExpressed(false);
			this.removeInMemoryAssociationAndClearChildList(nodeToBeChannelized);

			// Update status to all parent nodes
			SignalCapacityInfoNode parentNode = nodeToBeChannelized.getParentNode();
			log.debug("" , "Backtracking And Marking Parent(s) Tree Status As UnAvailable");


			// Walks up to the root; a trail termination point root loses its channelizable flag
			// but keeps its own mode.
			while(parentNode!=null){
				parentNode.setIsThisNodeChannelizable(false);
				SignalTerminationPoint stp = parentNode.getMappedSTP();
				if(stp instanceof ConnectionTerminationPoint){
					((ConnectionTerminationPoint) stp).setMappingMode(MappingMode.UNAVAILABLE);
				}
				parentNode = parentNode.getParentNode();
			}
		} catch (Exception e) {
			this.log.validationError("connectivity.channelizeANode", new Object[0]);
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			}
		}
		finally{
			RequestPolicyHelper.checkPolicy();
		}
		if(isDebugEnabled){
			log.debug("" , "Exited JETCapacityConfigurationUtil.channelizeANode()");
		}
	}

	/**
	 * A MAPPED CTP is left unchanged. Otherwise the node becomes NOT_CONFIGURED_FOR_USE and
	 * channelizable, and its subtree is rebuilt and reset. Ancestors are reset upward only while
	 * no other child at the visited level still holds capacity. The node must have a parent node,
	 * and its mapped point must be a CTP.
	 */
	public void unChannelizeANode(SignalCapacityInfoNode nodeToBeUnChannelized, MultiplexedFacility facility) throws ValidationException {
		if(isDebugEnabled){
			log.debug("" , "Entered JETCapacityConfigurationUtil.unChannelizeANode()");
		}
		try {
			if(((ConnectionTerminationPoint)nodeToBeUnChannelized.getMappedSTP()).getMappingMode().equals(MappingMode.MAPPED)) {
			    return;
			}
			boolean channelizedPeerFound = false;
			SignalCapacityInfoNode capacityInfoNode = nodeToBeUnChannelized.getParentNode();
			String techName = ((Connectivity)facility).getTechnology().getName();
			List<SignalCapacityInfoNode> childNodes = capacityInfoNode.getChildCapacityNodes();
			int channelizedCount = 0;

			// The count includes the node itself when it is channelized. For example, the node
			// plus one other channelized sibling gives 2, so a peer is found and the ancestors
			// keep their state.
			for(SignalCapacityInfoNode infoNode :childNodes){
				if(infoNode.isIsNodeChannelized() || !infoNode.isIsThisNodeChannelizable()){
					channelizedCount++;
				}
			}
			channelizedPeerFound = channelizedCount > 1 ; 

			nodeToBeUnChannelized.setIsNodeChannelized(false);
			nodeToBeUnChannelized.setIsThisNodeChannelizable(true);
			// Expressing a configuration is re-enabled only for these four technologies; for
			// others, such as E-Carrier, the flag is left as it was.
			if(techName.equals("SDH") || techName.equals("SONET") || techName.equals("WDM") || techName.equals("OTN")) {
                nodeToBeUnChannelized.setCanConfigurationBeExpressed(true);
            }
			//Need to refresh status of all nodes from below. As we are not maintaining the tree in memory here.
			((ConnectionTerminationPoint)nodeToBeUnChannelized.getMappedSTP()).setMappingMode(MappingMode.NOT_CONFIGURED_FOR_USE);

			if(isDebugEnabled){
				log.debug("" , "Marking  SubTree Status As NOT_CONFIGURED_FOR_USE");
			}
			
			if(isDebugEnabled){
				log.debug("" , "Creating Subtree For :: " +nodeToBeUnChannelized.getMappedSTP().getName());
			}
			Connectivity connectivity = (Connectivity)facility;
			// The first pipe termination point supplies the facility's own signal termination
			// point. For SDH it must be a trail termination point, because its signal type is read
			// in the condition below.
			PipeTerminationPoint pipeTP = connectivity.getPipeTerminationPoints().get(0).getPipeTerminationPoint();
			SignalTerminationPoint facilityStp = pipeTP.getSignalTerminationPoint();
			TrailTerminationPoint facilityTTP = null;
			if (facilityStp instanceof TrailTerminationPoint) {
			    facilityTTP = (TrailTerminationPoint) facilityStp;
			}
            // The subtree is rebuilt from specifications only for SONET, WDM and OTN, or SDH whose
            // trail termination point is not a virtual container. Otherwise the node stays without
            // rebuilt children.
            if ((techName.equals("SDH") &&
                    !facilityTTP.getTerminationPointSignalType().equals(TerminationPointSignalType.VIRTUAL_CONTAINER))
                    || techName.equals("SONET") || techName.equals("WDM") || techName.equals("OTN")) {
                this.createSubTreeFromSpecificationTillAmbiguity(nodeToBeUnChannelized, null, false, facility);
            }
			
			// Runs after the rebuild, so the freshly built children also become
			// NOT_CONFIGURED_FOR_USE, unchannelized and channelizable.
			this.markAllSubtreeNodesAs(nodeToBeUnChannelized, MappingMode.NOT_CONFIGURED_FOR_USE);

			SignalCapacityInfoNode parentNode = nodeToBeUnChannelized.getParentNode();

			if(!channelizedPeerFound){

				// Stops at the trail termination point root, which keeps its mode.
				while(!channelizedPeerFound && parentNode != null && !(parentNode.getMappedSTP() instanceof TrailTerminationPoint)){
					if(isDebugEnabled){
						log.debug("" , "Parent Node Is :: " +parentNode.getMappedSTP().getName());
					}
					parentNode.setIsThisNodeChannelizable(true);
					parentNode.setIsNodeChannelized(false);
					SignalTerminationPoint stp = parentNode.getMappedSTP();
					if(stp instanceof ConnectionTerminationPoint){
						((ConnectionTerminationPoint) stp).setMappingMode(MappingMode.NOT_CONFIGURED_FOR_USE);
					}
					//Need to refresh status of all nodes from below. As we are not maintaining the tree in memory here.
					parentNode.getChildCapacityNodes().clear();
					// The child list was cleared just above, so it is rebuilt for the same
					// technologies as the node itself. The first parent visited held the node
					// passed in, so that node is replaced by fresh nodes, and for other
					// technologies the parent is left with no children.
					if ((techName.equals("SDH") && !facilityTTP.getTerminationPointSignalType()
					        .equals(TerminationPointSignalType.VIRTUAL_CONTAINER)) || techName.equals("SONET") ||
					        techName.equals("WDM") || techName.equals("OTN")) {
					    this.createSubTreeFromSpecificationTillAmbiguity(parentNode, null, false, facility);
					}
					// channelizedCount is not reset between levels. The count carried up (at least
					// 1 when the node itself was counted) plus one counted child at the next level
					// makes it exceed 1, which ends the walk.
					parentNode = parentNode.getParentNode();
					if(parentNode != null){
						log.debug("" , "Parent's Parent Node Is :: " +parentNode.getMappedSTP().getName());
						childNodes = parentNode.getChildCapacityNodes();
						for(SignalCapacityInfoNode infoNode :childNodes){
							// For WDM, a child in any mode other than NOT_CONFIGURED_FOR_USE also
							// counts as holding capacity; this casts each child's point to a CTP.
							boolean dwdmnNotConfigured = techName.equals("WDM") ? !((ConnectionTerminationPoint)infoNode.getMappedSTP()).getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE) : false;  
							if(!infoNode.isIsThisNodeChannelizable() || dwdmnNotConfigured){
								channelizedCount++;
							}
						}
						channelizedPeerFound = channelizedCount > 1 ;
						if(isDebugEnabled){
							log.debug("" , "channelizedPeerFound :: " + channelizedPeerFound);
						}
					}
				}
			}
		} catch (Exception e) {
			this.log.validationError("connectivity.unChannelizeANode", new Object[0]);
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			} 
		}
		finally{
			RequestPolicyHelper.checkPolicy();
		}
		if(isDebugEnabled){
			log.debug("" , "Exited JETCapacityConfigurationUtil.unChannelizeANode()");
		}
	}

	/**
	 * Creates the child nodes of parentNode for one specification, attaches them to it and returns
	 * them in order. Existing CTPs are reused, and their count replaces diff; with none, diff new
	 * NOT_CONFIGURED_FOR_USE CTPs are made. Flags come from each CTP's mapping mode, and the
	 * parent's mode is updated when any child holds capacity. parentNode may be null only for a
	 * root mapped to an existing non-CTP or non-transient point. Exceptions other than
	 * ValidationException are logged and an empty list is returned.
	 */
	public List<SignalCapacityInfoNode> makeInfoNodesAndCTPs(
			SignalCapacityInfoNode parentNode,
			SignalTerminationPointSpecification childCtpSpec,
			List<SignalTerminationPoint> childCTPs, int diff,
			MultiplexedFacilityCapacityConfiguration configuration,ProcessingSignal parentProcessingSignal, String signalAddress,int currentCounter) throws ValidationException {
		if(isDebugEnabled){
			log.debug("" , "Entered JETCapacityConfigurationUtil.makeInfoNodesAndCTPs()");
		}
		try {
			// No level is created when the child specification has the same rate code and signal
			// type as the parent's point, unless the parent is a PDH signal. This keeps a level
			// from repeating its parent.
			if(parentNode != null && childCtpSpec != null && !TerminationPointSignalType.PDH_SIGNAL.equals(parentNode.getMappedSTP().getTerminationPointSignalType()) && parentNode.getMappedSTP().getRateCode().equals(childCtpSpec.getRateCode()) && parentNode.getMappedSTP().getTerminationPointSignalType().equals(childCtpSpec.getTerminationPointSignalType())){

				return Collections.emptyList();
			}
			List<SignalCapacityInfoNode> capacityInfoNodesAdded = new ArrayList<SignalCapacityInfoNode>();
			boolean ctpExists = false;
			boolean areCTPSTransient = false;
			
			// Whether the first CTP is transient decides, for the whole list, if parent links and
			// addresses are assigned below.
			if(childCTPs != null && !childCTPs.isEmpty()){
				ctpExists = true;
				diff = childCTPs.size();
				areCTPSTransient = childCTPs.get(0).isTransient();
			}

			boolean updateParentStatus = false;

			for(int i = 0; i <diff;i++){
				SignalCapacityInfoNode infoNode = new SignalCapacityInfoNode(parentNode);
				if(parentNode != null){
					parentNode.addCapacityNode(infoNode);
				}
				infoNode.setMappedSTPSpec(childCtpSpec);
				infoNode.setConfiguration(configuration);
				// With existing CTPs the i-th one is mapped; the loop runs childCTPs.size() times,
				// so the index stays in range.
				infoNode.setMappedSTP(ctpExists ? childCTPs.get(i) : null);
				if(isDebugEnabled){
					log.debug("" , "Making Info Node For " + childCtpSpec.getName());
				}
				ConnectionTerminationPoint ctp = null;

				SignalTerminationPoint childCTP = infoNode.getMappedSTP();
				if(childCTP instanceof ConnectionTerminationPoint){
					ConnectionTerminationPoint connTP = (ConnectionTerminationPoint)childCTP;
					// An AVAILABLE CTP is already channelized and cannot take an expressed
					// configuration. For E-, J- and T-Carrier or WDM rate codes it is passed to
					// setNodeUnchannelizable(false), and the first matching technology ends the
					// loop.
					if(MappingMode.AVAILABLE.equals(connTP.getMappingMode())){
						infoNode.setIsNodeChannelized(true);
						updateParentStatus = true;
						infoNode.setCanConfigurationBeExpressed(false);
						Set<Technology> technologies = connTP.getRateCode().getTechnologies();
						for (Technology technology : technologies) {
							if(technology.getName().equals("E-Carrier") || technology.getName().equals("J-Carrier") ||
									technology.getName().equals("T-Carrier") || technology.getName().equals("WDM")){
								infoNode.setNodeUnchannelizable(false);
								break;
							}	
						}
						
					}
					if(MappingMode.UNAVAILABLE.equals(connTP.getMappingMode())){
						infoNode.setIsNodeChannelized(false);
						infoNode.setIsThisNodeChannelizable(false);
						updateParentStatus = true;
					}
					if(MappingMode.NOT_CONFIGURED_FOR_USE.equals(connTP.getMappingMode())){
						infoNode.setIsNodeChannelized(false);
						infoNode.setIsThisNodeChannelizable(true);
					}
					// A MAPPED CTP locks expression on its node. If the direct parent is
					// expressible, every ancestor up to the root is locked too; if the parent is
					// already locked, higher ancestors are left as they are.
					if(MappingMode.MAPPED.equals(connTP.getMappingMode())){
						infoNode.setNodeUnchannelizable(false);
						infoNode.setCanConfigurationBeExpressed(false);
						SignalCapacityInfoNode tempNode = parentNode;
						if(tempNode != null && tempNode.isCanConfigurationBeExpressed()){
							while(tempNode != null){
								tempNode.setCanConfigurationBeExpressed(false);
								tempNode = tempNode.getParentNode();
							}
						}
						updateParentStatus = true;
					}
				}
				if(isDebugEnabled){
					log.debug("" , "Made  Info Node Status is  (isIsNodeChannelized)" + infoNode.isIsNodeChannelized());
					log.debug("" , "Made  Info Node Status is  (isIsThisNodeChannelizable)" + infoNode.isIsThisNodeChannelizable());
				}
				if(infoNode.getMappedSTP() == null){
					// A new CTP takes its id from the signal termination point sequence. It is
					// passed to createEntity only inside an active transaction, which means its
					// remaining fields are set on the returned instance afterwards.
					ctp = this.stpManager.makeConnectionTerminationPoint();
					ctp.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(SignalTerminationPoint.class))));
					ctp.setSpecification(childCtpSpec);
					if(createEntity()){
                        ctp = new SignalTerminationPointManagerImpl().createEntity(ctp);
					}
					ctp.setTransmissionSignalType(childCtpSpec.getTransmissionSignalType());
					ctp.setTerminationPointSignalType(childCtpSpec.getTerminationPointSignalType());
					ctp.setRateCode(childCtpSpec.getRateCode());
					ctp.setIsCapacityUnit(true);
                    if (childCtpSpec.getName() != null) {
                        // The name is the specification name cut before the first "(" and trimmed,
                        // e.g. "Foo (bar)" gives "Foo". A "(" at index 0 or no "(" keeps the full
                        // name.
                        int index = childCtpSpec.getName().indexOf("(");
                        if (index > 0) {
                            String ctpName = childCtpSpec.getName().substring(0, index);
                            if (!Utils.isEmpty(ctpName)) {
                                ctp.setName(ctpName.trim());
                            }
                        } else {
                            ctp.setName(childCtpSpec.getName());
                        }
                    }
					// The capacity of a new CTP is the nominal bit rate of the specification's
					// rate code, in that rate code's unit.
					CapacityAmount amt = new CapacityAmount(childCtpSpec.getRateCode().getNominalBitRate(), childCtpSpec.getRateCode().getNominalBitRateUoM());
					ctp.setCapacityAmount(amt);
					ctp.setMappingMode(MappingMode.NOT_CONFIGURED_FOR_USE);
					infoNode.setMappedSTP(ctp);
				}
				// Re-read from the mapped point, so for reused CTPs the node's specification is
				// the CTP's own and not the one passed in.
				infoNode.setMappedSTPSpec(infoNode.getMappedSTP().getSpecification());
				SignalTerminationPoint mappedCTP =  infoNode.getMappedSTP();

				// Only new or transient CTPs get parent links and addresses; persisted existing
				// CTPs keep theirs.
				if (mappedCTP instanceof ConnectionTerminationPoint && (!ctpExists || areCTPSTransient)) {
					if (parentProcessingSignal != null) {
						((ConnectionTerminationPoint) mappedCTP)
								.setParentProcessingSignal(parentProcessingSignal);
						// Under a processing signal, the child relation type follows the first
						// matching technology: MAPS for SDH, ALIGNS for SONET. Other technologies
						// leave it unset.
						Set<Technology> technologies = mappedCTP.getRateCode().getTechnologies();
						for (Technology technology : technologies) {
							if (technology.getName().equals("SDH")) {
								((ConnectionTerminationPoint) mappedCTP)
										.setChildSignalRelType(SignalRelType.MAPS);
								break;
							} else if (technology.getName().equals("SONET")) {
								((ConnectionTerminationPoint) mappedCTP)
										.setChildSignalRelType(SignalRelType.ALIGNS);
								break;
							}
						}
					} else {
						// Without a processing signal the CTP is linked to the parent node's
						// point, so parentNode must be non-null on this path.
						SignalTerminationPoint parentSTP = parentNode
								.getMappedSTP();
						if (parentSTP instanceof TrailTerminationPoint) {
							((ConnectionTerminationPoint) mappedCTP)
									.setTrailTP((TrailTerminationPoint) parentSTP);
						} else {
							((ConnectionTerminationPoint) mappedCTP)
									.setParentCTP((ConnectionTerminationPoint) parentNode
											.getMappedSTP());
						}
					}
					// An address already present is kept. Otherwise -1 gives the position, e.g.
					// "3" for the third node made in this call, and any other counter is used as
					// is.
					if(((ConnectionTerminationPoint)infoNode.getMappedSTP()).getSignalAddress()==null)
					{
						if(currentCounter==-1)
							infoNode.getMappedSTP().setSignalAddress((i+1)+"");
						else
							infoNode.getMappedSTP().setSignalAddress(""+currentCounter);
					}	

				}
				capacityInfoNodesAdded.add(infoNode);
			}

			// Any child in AVAILABLE, UNAVAILABLE or MAPPED mode makes a CTP parent UNAVAILABLE,
			// not channelized but still channelizable. A trail termination point parent is not
			// changed.
			if(updateParentStatus){
				if(parentNode != null){
					SignalTerminationPoint parentSTP = parentNode.getMappedSTP();
					if(parentSTP instanceof ConnectionTerminationPoint){
						((ConnectionTerminationPoint) parentSTP).setMappingMode(MappingMode.UNAVAILABLE);
						parentNode.setIsNodeChannelized(false);
						parentNode.setIsThisNodeChannelizable(true);
					}
				}
			}
			
			// Children of a virtual tributary processing signal, or of one whose name contains
			// "VC-2", "VC-12" or "VC-11", are locked against expression and passed to
			// setNodeUnchannelizable(false).
			for (SignalCapacityInfoNode node : capacityInfoNodesAdded) {
				if (parentProcessingSignal != null && (parentProcessingSignal.getProcessingSignalType()
                        .equals(ProcessingSignalType.VIRTUAL_TRIBUTARY)
                        || parentProcessingSignal.getName().contains("VC-2")
                        || parentProcessingSignal.getName().contains("VC-12")
                        || parentProcessingSignal.getName().contains("VC-11"))) {
					node.setCanConfigurationBeExpressed(false);
					node.setNodeUnchannelizable(false);
				}
			}
			
			// Only new or transient CTPs have their plain-number addresses rewritten into SONET
			// form.
			if(!ctpExists || areCTPSTransient){
				appendSonetSignalAddress(capacityInfoNodesAdded,parentProcessingSignal);
			}
			
			return capacityInfoNodesAdded;
		} catch (Exception e) {
			this.log.validationError("connectivity.makeInfoNodesAndCTPs", new Object[0]);
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			} 
		}
		finally{
			RequestPolicyHelper.checkPolicy();
		}

		if(isDebugEnabled){
			log.debug("" , "Exited JETCapacityConfigurationUtil.makeInfoNodesAndCTPs()");
		}
		return Collections.emptyList();
	}
	
	/**
	 * Acts only when the first node's rate code has the SONET technology. Plain numeric addresses
	 * are offset by the parent's position, and a zero suffix is appended. Example: parent address
	 * "2-0-0-0" with a MULTIPLEXES maximum of 3 gives startingCount 3, so a child "1" with rate
	 * code STS1 becomes "4-0-0". A parent starting "1-" gives 0, so "1" becomes "1-0-0". A
	 * non-numeric part makes Integer.parseInt throw, which is not caught here.
	 */
	public void appendSonetSignalAddress(List<SignalCapacityInfoNode> capacityInfoNodesAdded, ProcessingSignal parentProcessingSignal) {
		if (!Utils.isEmpty(capacityInfoNodesAdded)) {
			RateCode rateCode = capacityInfoNodesAdded.get(0).getMappedSTP()
					.getRateCode();
			SignalCapacityInfoNode parentSignalCapacityInfoNode =capacityInfoNodesAdded.get(0).getParentNode();
			SignalTerminationPoint parentMappedSTP = null;
			// A root node without a parent uses its own address as the base.
			if (parentSignalCapacityInfoNode == null) {
				parentSignalCapacityInfoNode = capacityInfoNodesAdded.get(0);
			}
			int startingCount = 1;
			Set<Technology> technologiesSet = rateCode.getTechnologies();
			for (Technology technology : technologiesSet) {
				if (parentSignalCapacityInfoNode != null && technology.getName().equals("SONET")) {
					parentMappedSTP = parentSignalCapacityInfoNode
							.getMappedSTP();
					String parentSignalAddress = parentMappedSTP.getSignalAddress();
					if (!Utils.checkBlank(parentSignalAddress)) {
						
						int indexOfStartingNumber = parentSignalAddress.indexOf("-");
						// The offset is computed only when the parent's address has a "-" after at
						// least one character; otherwise startingCount stays 1.
						if(indexOfStartingNumber > 0) {
							String parentSignalStartingNumber = parentSignalAddress.substring(0,
									indexOfStartingNumber);
							if (!Utils.checkBlank(parentSignalStartingNumber)) {
								int parentNbr = Integer.parseInt(parentSignalStartingNumber);
								int noOfChildren = 0;
								Map <Specification,SpecificationRel>  multiplexesSpecRelMap = new HashMap<Specification, SpecificationRel>();
								Specification parentSpecification = null;
								// The MULTIPLEXES relations are read from the parent trail
								// termination point's specification. For a CTP parent they come
								// from its processing signal's specification when it has one,
								// otherwise from the CTP's own.
								if (parentMappedSTP instanceof TrailTerminationPoint) {
									parentSpecification = ((TrailTerminationPoint)parentMappedSTP).getSpecification();
								}else {
									if(((ConnectionTerminationPoint)parentMappedSTP).getParentProcessingSignal()!=null){
										parentSpecification =((ConnectionTerminationPoint)parentMappedSTP).getParentProcessingSignal().getSpecification();
									}else{
										parentSpecification =((ConnectionTerminationPoint)parentMappedSTP).getSpecification();
									}
								}
								multiplexesSpecRelMap = TechnologyHelper.getChildSignalSpecifications(parentSpecification,
										SignalRelType.MULTIPLEXES);
								// noOfChildren stays 0, which gives startingCount 0, when no
								// relation exists or the first node has no processing signal.
								if (multiplexesSpecRelMap != null && multiplexesSpecRelMap.size() > 0
										&& ((ConnectionTerminationPoint)capacityInfoNodesAdded.get(0).getMappedSTP()).getParentProcessingSignal() != null) {
									SpecificationRel specRel = multiplexesSpecRelMap
											.get(((ConnectionTerminationPoint)capacityInfoNodesAdded.get(0).getMappedSTP()).getParentProcessingSignal()
													.getSpecification());

									if (specRel != null) {
										noOfChildren = specRel.getParentsToChildMax();
									}

								}
								startingCount = (parentNbr - 1) * noOfChildren;
							}
						}
					}
					// Addresses already containing "-" were rewritten earlier and are skipped, so
					// repeated calls do not shift them again.
					for (SignalCapacityInfoNode signalCapacityInfoNode : capacityInfoNodesAdded) {
						String currentSignalAddress = signalCapacityInfoNode
								.getMappedSTP().getSignalAddress();
						int currentSignalValue = 0;
						if (!currentSignalAddress.contains("-")) {
							currentSignalValue = Integer
									.parseInt(currentSignalAddress);
							// A startingCount of 0 or 1 leaves the plain number as it is and only
							// appends the suffix. startingCount stays the same for every
							// rewritten node.
							if (startingCount > 1) {
								signalCapacityInfoNode
										.getMappedSTP()
										.setSignalAddress(
												startingCount
														+ currentSignalValue
														+ getSonectSignalAddress(
																signalCapacityInfoNode
																		.getMappedSTPSpec(),
																currentSignalAddress));
							} else {
								signalCapacityInfoNode
										.getMappedSTP()
										.setSignalAddress(
												currentSignalValue
														+ getSonectSignalAddress(
																signalCapacityInfoNode
																		.getMappedSTPSpec(),
																currentSignalAddress));
							}
							// The processing signal is overwritten for every rewritten node, so it
							// ends with the last node's address.
							if (parentProcessingSignal != null) {
								parentProcessingSignal.setSignalAddress(signalCapacityInfoNode.getMappedSTP().getSignalAddress());
							}
						}
					}
				}
			}
		}
	}
	/**
	 * Returns one more "-0" group for each rate step from STS1 (two groups) up to STS3072 (eight
	 * groups), e.g. STS3 gives "-0-0-0". Other rate code names give "", and an address that
	 * already contains the suffix also gives "", so it is not appended twice.
	 */
	private String getSonectSignalAddress(SignalTerminationPointSpecification sts, String currentSignalAddress) {
		String sonetSignalAddress = "";
		String stsRateCode = sts.getRateCode().getName();
		if (stsRateCode.equals("STS1")) {
			sonetSignalAddress = "-0-0";
		} else if (stsRateCode.equals("STS3")) {
			sonetSignalAddress = "-0-0-0";
		} else if (stsRateCode.equals("STS12")) {
			sonetSignalAddress = "-0-0-0-0";
		} else if (stsRateCode.equals("STS48")) {
			sonetSignalAddress = "-0-0-0-0-0";
		} else if (stsRateCode.equals("STS192")) {
			sonetSignalAddress = "-0-0-0-0-0-0";
		} else if (stsRateCode.equals("STS768")) {
			sonetSignalAddress = "-0-0-0-0-0-0-0";
		} else if (stsRateCode.equals("STS3072")) {
			sonetSignalAddress = "-0-0-0-0-0-0-0-0";
		}
		if (currentSignalAddress.contains(sonetSignalAddress)) {
			sonetSignalAddress = "";
		}
		return sonetSignalAddress;
	}

	
	/*
	 * Returns the rate codes of the child specifications of the node's
	 * specification, together with their weights.
	 */

	public Map<RateCode,Integer> getAllAvailableRateCodesFromNode(
			SignalCapacityInfoNode expressedConfOnNode) throws ValidationException {
		if(isDebugEnabled){
			log.debug("" , "Entered JETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
		try {
			SignalTerminationPointSpecification stpSpec = expressedConfOnNode.getMappedSTP().getSpecification();
			Map<RateCode,Integer> rateCodesWithStatus = new HashMap<RateCode,Integer>();
			getAllAvailableRateCodesFromNode(stpSpec,rateCodesWithStatus,1);
			return rateCodesWithStatus;
		} catch (Exception e) {
			this.log.validationError("connectivity.getAllAvailableRateCodesFromNode", new Object[0]);
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			} 
		}
		finally{
			RequestPolicyHelper.checkPolicy();
		}
		if(isDebugEnabled){
			log.debug("" , "Exited JETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
		return Collections.emptyMap();
	}

	/*
	 * Clears the child list of the node.
	 * 	
	 *  Rate code configured/available should be refreshed once new configuration is expressed on this object.  
	 */


	public void removeInMemoryAssociationAndClearChildList( SignalCapacityInfoNode nodeToBeChannelized){
		if(isDebugEnabled){
			log.debug("" , "Entered JETCapacityConfigurationUtil.removeInMemoryAssociationAndClearChildList()");
		}
		nodeToBeChannelized.getChildCapacityNodes().clear();
		if(isDebugEnabled){
			log.debug("" , "Exited JETCapacityConfigurationUtil.removeInMemoryAssociationAndClearChildList()");
		}
	}


	/*
	 * Removes all the configuration the specified node has: every channelized
	 * node below it gets unchannelized and its child list is cleared.
	 */

	public void removeConfigurationFromThisNode(
			SignalCapacityInfoNode expressedConfOnNode, MultiplexedFacility facility) throws ValidationException {
		if(isDebugEnabled){
			log.debug("" , "Entered JETCapacityConfigurationUtil.removeConfigurationFromThisNode()");
		}
		try {
			Queue<SignalCapacityInfoNode> queue = new LinkedBlockingQueue<SignalCapacityInfoNode>();
			queue.add(expressedConfOnNode);
			while(!queue.isEmpty()){
				SignalCapacityInfoNode node = queue.remove();
				if(!node.isIsNodeChannelized()){
					List<SignalCapacityInfoNode> childNodes = node.getChildCapacityNodes();
					queue.addAll(childNodes);	
				}else{
					this.unChannelizeANode(node,facility);
				}
			}
			expressedConfOnNode.getChildCapacityNodes().clear();
		} catch (Exception e) {
			this.log.validationError("connectivity.removeConfigurationFromThisNode", new Object[0]);
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			} 
		}
		finally{
			RequestPolicyHelper.checkPolicy();
		}
		if(isDebugEnabled){
			log.debug("" , "Exited JETCapacityConfigurationUtil.removeConfigurationFromThisNode()");
		}
	}

	public void setStpManager(SignalTerminationPointManager stpManager) {
		this.stpManager = stpManager;
	}

	public SignalTerminationPointManager getStpManager() {
		return stpManager;
	}

	/**
	 * Delegates to createSubTreeFromSpecificationTillAmbiguity with channelization on, so the
	 * nodes with the path's last specification end up channelized.
	 */
	private void performConfigurationForPath(
			SignalCapacityInfoNode expressedConfOnNode,
			Stack<Specification> pathStack, MultiplexedFacility facility) throws ValidationException {

		if(isDebugEnabled){
			log.debug("" , "Entering JETCapacityConfigurationUtil.performConfigurationForPath()");
		}
		this.createSubTreeFromSpecificationTillAmbiguity(expressedConfOnNode, pathStack, true, facility);
		if(isDebugEnabled){
			log.debug("" , "Exiting JETCapacityConfigurationUtil.performConfigurationForPath()");
		}
	}

	/**
	 * Returns the path with the fewest entries. On a tie the earliest one wins because the
	 * comparison is strict, and an empty list gives null.
	 */
	private Stack<Specification> getPathToBeConsidered(
			List<Stack<Specification>> allPaths) {
		if(isDebugEnabled){
			log.debug("" , "Entering JETCapacityConfigurationUtil.getPathToBeConsidered()");
		}
		Stack<Specification> shortestPath = null;
		for(Stack<Specification> path : allPaths){
			if(shortestPath == null || shortestPath.size()>path.size()){
				shortestPath = path;
			}
		}
		if(isDebugEnabled){
			log.debug("" , "Exiting JETCapacityConfigurationUtil.getPathToBeConsidered()");
		}
		return shortestPath;
	}

	/**
	 * Adds one level of child rate codes into the map. parentCardinality scales each child
	 * maximum, and its only caller passes 1, so the weights are the plain maxima.
	 */
	private void getAllAvailableRateCodesFromNode(
			SignalTerminationPointSpecification stpSpecification, Map<RateCode,Integer> rateCodesWithStatus,int parentCardinality) {
		if(isDebugEnabled){
			log.debug("" , "Entering JETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
		Map<SignalTerminationPointSpecification, SpecificationRel> childSpecMap = TechnologyHelper.getChildSignalTerminationPointSpec(stpSpecification, TerminationPointSignalType.PDH_SIGNAL);
		Set<SignalTerminationPointSpecification> specSet = childSpecMap.keySet();
		for(SignalTerminationPointSpecification stpSpec : specSet){
			RateCode rc = stpSpec.getRateCode();
			Integer currentCardinality = rateCodesWithStatus.get(rc);
			int childCardinality = childSpecMap.get(stpSpec).getParentsToChildMax() * parentCardinality;
			if(currentCardinality == null){
				rateCodesWithStatus.put(rc, new Integer(childCardinality));
			}else{
				rateCodesWithStatus.put(rc, new Integer(currentCardinality + childCardinality));
			}
		}
		if(isDebugEnabled){
			log.debug("" , "Entering JETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
	}

	/**
	 * Recursive depth-first pass that leaves the root unchanged. Each CTP below it takes the mode,
	 * and the flags follow it: NOT_CONFIGURED_FOR_USE means channelizable, AVAILABLE means
	 * channelized, and UNAVAILABLE means neither. MAPPED changes no flags. Nodes mapped to non-CTP
	 * points keep their mode, but their children are still visited.
	 */
	private void markAllSubtreeNodesAs(SignalCapacityInfoNode newRootNode, MappingMode mode) {
		if(isDebugEnabled){
			log.debug("" , "Entering JETCapacityConfigurationUtil.markAllSubtreeNodesAs()");
		}
		List<SignalCapacityInfoNode> capacityInfoNodes = newRootNode.getChildCapacityNodes();
		for(SignalCapacityInfoNode childCapacityNode : capacityInfoNodes){
			SignalTerminationPoint stp = childCapacityNode.getMappedSTP();
			if(stp instanceof ConnectionTerminationPoint){
				((ConnectionTerminationPoint)stp).setMappingMode(mode);
				if(MappingMode.NOT_CONFIGURED_FOR_USE.equals(mode)){
					childCapacityNode.setIsNodeChannelized(false);
					childCapacityNode.setIsThisNodeChannelizable(true);
				}
				if(MappingMode.AVAILABLE.equals(mode)){
					childCapacityNode.setIsNodeChannelized(true);
					childCapacityNode.setIsThisNodeChannelizable(false);
				}
				if(MappingMode.UNAVAILABLE.equals(mode)){
					childCapacityNode.setIsNodeChannelized(false);
					childCapacityNode.setIsThisNodeChannelizable(false);
				}
			}
			this.markAllSubtreeNodesAs(childCapacityNode, mode);
		}
		if(isDebugEnabled){
			log.debug("" , "Exiting JETCapacityConfigurationUtil.markAllSubtreeNodesAs()");
		}
	}
	
	   /*
     * refresh all configured and available rate code associated with configuration parent node.
     */
	
	public void updateConfiguredAvailableCapacity(MultiplexedFacilityCapacityConfiguration configuration) {
	    configuration.getParentNode().getRateCodeAvailableMap().clear();
	    configuration.getParentNode().getRateCodeConfiguredMap().clear();
	    updateCapacityInformation(configuration.getParentNode());
	}
	
	
	/**
	 * Post-order: each child's maps are cleared and filled from its own children before the child
	 * pushes its totals to this node. A parent therefore has every child's contribution before it
	 * propagates upward. The root returns from propagation because it has no parent.
	 */
	private void updateCapacityInformation(SignalCapacityInfoNode parentNode) {
	    List<SignalCapacityInfoNode> childList =  parentNode.getChildCapacityNodes();
	    
	    if(!Utils.isEmpty(childList)) {
	        for(SignalCapacityInfoNode childNode : childList) {
	            childNode.getRateCodeConfiguredMap().clear();
	            childNode.getRateCodeAvailableMap().clear();
	            this.updateCapacityInformation(childNode);
	        }
	    }
	    this.propogateThisNodeCapacityToItsParent(parentNode);
	}

    /**
     * The first child to report into an empty parent map copies its whole map, and later children
     * add per rate code, so the copy is not counted twice. The child's own CTP then adds 1
     * configured when it is AVAILABLE or MAPPED, and 1 available when AVAILABLE. Example: children
     * X (AVAILABLE) and Y (NOT_CONFIGURED_FOR_USE), both rate R, with empty maps, give configured
     * R=1 and available R=1. The child's mapped point must be a CTP.
     */
    private void propogateThisNodeCapacityToItsParent(SignalCapacityInfoNode childNode) {
        SignalCapacityInfoNode parentCapacityInfoNode = childNode.getParentNode();
        if (parentCapacityInfoNode == null) {
            return;
        }
        if (parentCapacityInfoNode.equals(childNode)) {
            return;
        }
        boolean configuredWeightTransferedToParent = false;
        boolean availableWeightTransferendToParent = false;
        if (parentCapacityInfoNode.getRateCodeConfiguredMap().isEmpty()) {
            parentCapacityInfoNode.getRateCodeConfiguredMap().putAll(childNode.getRateCodeConfiguredMap());
            configuredWeightTransferedToParent = true;
        }
        if (parentCapacityInfoNode.getRateCodeAvailableMap().isEmpty()) {
            parentCapacityInfoNode.getRateCodeAvailableMap().putAll(childNode.getRateCodeAvailableMap());
            availableWeightTransferendToParent = true;
        }
        ConnectionTerminationPoint ctp = (ConnectionTerminationPoint) childNode.getMappedSTP();
        RateCode ctpRC = ctp.getRateCode();
        Map<RateCode, Integer> allConfiguredRCs = parentCapacityInfoNode.getRateCodeConfiguredMap();
        Map<RateCode, Integer> allAvailableRCs = parentCapacityInfoNode.getRateCodeAvailableMap();
        // Every child rate code gets an entry, even at 0, so the configured map lists all rate
        // codes present below the parent.
        if(allConfiguredRCs.get(ctpRC)==null){
            allConfiguredRCs.put(ctpRC, new Integer(0));
        }
        if (!ctp.getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE) && !ctp.getMappingMode().equals(MappingMode.UNAVAILABLE)) {
            Integer configured = allConfiguredRCs.get(ctpRC);
            allConfiguredRCs.put(ctpRC, new Integer(configured.intValue() + 1));
            if (ctp.getMappingMode().equals(MappingMode.AVAILABLE)) {
                if(allAvailableRCs.get(ctpRC)==null){
                    allAvailableRCs.put(ctpRC,  new Integer(0));
                }
                Integer available = allAvailableRCs.get(ctpRC);
                allAvailableRCs.put(ctpRC, new Integer(available.intValue()+ 1));
            }
        }
        Map<RateCode, Integer> allLeafConfiguredRCs = childNode.getRateCodeConfiguredMap();
        Map<RateCode, Integer> allLeafAvailableRCs = childNode.getRateCodeAvailableMap();
        if(!configuredWeightTransferedToParent){
        for (RateCode confRC : allLeafConfiguredRCs.keySet()) {
            Integer leafConfigured = allLeafConfiguredRCs.get(confRC);
            Integer parentConfigured = allConfiguredRCs.get(confRC);
                allConfiguredRCs.put(confRC, new Integer((leafConfigured != null ? leafConfigured.intValue() : 0)
                    + (parentConfigured != null ? parentConfigured.intValue() : 0)));
            }
        }
        if(!availableWeightTransferendToParent) {
        for (RateCode availableRC : allLeafAvailableRCs.keySet()) {
            Integer leafavailable = allLeafAvailableRCs.get(availableRC);
            Integer parentAvailable = allAvailableRCs.get(availableRC);
                allAvailableRCs.put(availableRC, new Integer((leafavailable != null ? leafavailable.intValue() : 0)
                    + (parentAvailable != null ? parentAvailable.intValue() : 0)));
            }
        }
        // A child with any available capacity below it is marked neither channelized nor
        // channelizable, because part of its subtree is already in use.
        for (RateCode availableRC : allLeafAvailableRCs.keySet()) {
            Integer leafavailable = allLeafAvailableRCs.get(availableRC);
            if (leafavailable != null && leafavailable.intValue() > 0) {
                childNode.setIsNodeChannelized(false);
                childNode.setIsThisNodeChannelizable(false);
            }
        }
    }
    
    /**
     * Uses the first device interface at each end in ASSIGNED or PENDING_ASSIGN state. An end
     * without one passes; an end with one passes only if that interface or some sub-interface has
     * the rate code. A failure throws a ValidationException naming the rate code, in the user's
     * locale when a user environment is set.
     */
    public void validateDeviceTerminations(RateCode destinitionCode, MultiplexedFacility facility)
            throws ValidationException {
        PipeTerminationPoint aEndPoint = ConnectivityUtils.getAEndPoint((Connectivity) facility);
        PipeTerminationPoint zEndPoint = ConnectivityUtils.getZEndPoint((Connectivity) facility);
        List<DeviceInterface> aSideterminatedDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(aEndPoint,
                AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        List<DeviceInterface> zSideterminatedDIs = ConnectivityUtils.getTerminatedToDeviceInterfaces(zEndPoint,
                AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
        DeviceInterface aSideTermination = Utils.isEmpty(aSideterminatedDIs) ? null :aSideterminatedDIs.get(0);
        DeviceInterface zSideTermination = Utils.isEmpty(zSideterminatedDIs) ? null : zSideterminatedDIs.get(0);
        boolean valid = true;
        if(aSideTermination != null ) {
            if( !validateDeviceTerminations(destinitionCode, aSideTermination)){
                valid =false;
            }
        }
        if(zSideTermination != null){
            if(!validateDeviceTerminations(destinitionCode, zSideTermination)){
                valid = false;
            }
                
        }
        
        if(!valid){
            UserEnvironment userEnv = UserEnvironmentFactory.getUserEnvironment();
            Locale locale = null;
            // Check for null in the case that UserEnvironment not set
            if (userEnv != null) {
                locale = userEnv.getLocale();
            }
            throw new ValidationException(MessageResource.getMessage(
                    "connectivity.expressNewConfigurationDeviceValidation", locale, Boolean.FALSE, new Object[] {destinitionCode.getName()}));
        }
    }

    /**
     * Breadth-first over the interface and its sub-interfaces, returning true at the first
     * interface whose rate code equals the destination and false when the tree is exhausted.
     */
    private boolean validateDeviceTerminations(RateCode destinitionCode, DeviceInterface di) {
        Queue queue = new LinkedBlockingQueue<DeviceInterface>();
        queue.add(di);
        while (!queue.isEmpty()) {
            DeviceInterface tempDI = (DeviceInterface)queue.remove();
            if(tempDI.getRateCode().equals(destinitionCode)){
                return true;
            }
            queue.addAll(tempDI.getSubInterfaces());            
        }     
        return false;
    }

    /**
     * True only when a transaction can be obtained and its status is STATUS_ACTIVE. Lookup
     * failures leave txn null and give false, so new CTPs then stay in memory only.
     */
    protected boolean createEntity() {
        UserTransaction txn = null;
        try {
            txn = new SignalTerminationPointManagerImpl().getTransaction();
        } catch (SystemException e) {
        } catch (NamingException e2) {
        }
        if (txn != null) {
            try {
                if (txn.getStatus() != Status.STATUS_ACTIVE) {
                    return false;
                }
                return true;
            } catch (SystemException e) {
                return false;
            }
        }
        return false;
    }
	
}
