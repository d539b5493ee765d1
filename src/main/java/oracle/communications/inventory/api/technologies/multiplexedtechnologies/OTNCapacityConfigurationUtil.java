package oracle.communications.inventory.api.technologies.multiplexedtechnologies;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.RateCodeSearchCriteria;
import oracle.communications.inventory.api.connectivity.impl.TDMConnectivityManagerImpl;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalRelType;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.TerminationPointSignalType;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.MultiplexedFacilityCapacityConfiguration;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.SignalCapacityInfoNode;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;

public class OTNCapacityConfigurationUtil extends JETCapacityConfigurationUtil {
	private final Log log = LogFactory.getLog(TDMConnectivityManagerImpl.class);
	/**
	 * The debug flag is read once at construction, so later log level changes are not seen by this
	 * instance.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();

	// Initialize constants
	private static final String ODU = "ODU";
	private static final String ODU0 = "ODU0";
	private static final String ODU2e = "ODU2e";
	private static final String C_ODU = "C-ODU";

	// PUBLIC API's
	public MultiplexedFacilityCapacityConfiguration loadOTNCapacityConfiguration(MultiplexedFacility facility,
	    SignalTerminationPoint stp) throws ValidationException {
		MultiplexedFacilityCapacityConfiguration configuration = loadJETCarrierConfiguration(facility, stp);
		if (Utils.isEmpty(configuration.getParentNode().getChildCapacityNodes())) {
			TrailTerminationPoint ttp = (TrailTerminationPoint) configuration.getParentNode().getMappedSTP();
			// A subtree is built only when the loaded tree has no children and the mapped trail
			// TP's name has no "ODU". The mapped STP must be a TrailTerminationPoint.
			if (!ttp.getName().contains(ODU)) {
				configuration = createSubTree(configuration.getParentNode(), facility);
			}
		}
		return configuration;
	}

	public MultiplexedFacilityCapacityConfiguration createSubTree(SignalCapacityInfoNode actualParentNode,
	    MultiplexedFacility facility) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered OTNCapacityConfigurationUtil.createSubTree()");
		}
		// Retrieve the MFCC
		MultiplexedFacilityCapacityConfiguration configuration = actualParentNode.getConfiguration();
		Specification sameLevelSpec = null;
		// mapped STP of parent node would be the OTU
		TrailTerminationPoint ttp = (TrailTerminationPoint) actualParentNode.getMappedSTP();
		// For an OTU, start from the parent spec multiplexed one to one
		if (ttp.getName().contains("OTU")) {
			Map<Specification, SpecificationRel> stsSpecs = TechnologyHelper.getParentSpecifications(ttp
			    .getSpecification());
			for (Specification pss : stsSpecs.keySet()) {
				SpecificationRel rel = stsSpecs.get(pss);
				// This picks the first parent spec that multiplexes the OTU exactly one-to-one;
				// the map's iteration order decides among several. If none matches, sameLevelSpec
				// stays null.
				if (rel.getParentsToChildMax() == 1
				    && SignalRelType.MULTIPLEXES.equals(rel.getSignalSpecRelType())) {
					sameLevelSpec = pss;
					break;
				}
			}
		} else {
			// If the mapped stp is not an OTU then it will be the container
			// on the trail tp
			sameLevelSpec = ttp.getSpecification();
		}
		List<SignalCapacityInfoNode> capacityInfoNodes = makeInfoNodesAndCTPs(actualParentNode,
		    (SignalTerminationPointSpecification) sameLevelSpec, null, 1, actualParentNode.getConfiguration(), null,
		    "", -1);
		// Only the first node returned is added to the configuration.
		configuration.addSignalNode(capacityInfoNodes.get(0));
		if (isDebugEnabled) {
			log.debug("", "Exiting OTNCapacityConfigurationUtil.createSubTree()");
		}
		return configuration;
	}

	@Override
	public Map<RateCode, Integer> getAllAvailableRateCodesFromNode(SignalCapacityInfoNode expressedConfOnNode)
	    throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered OTNCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
		try {
			// Get the specification of node
			SignalTerminationPointSpecification stpSpec = expressedConfOnNode.getMappedSTP().getSpecification();
			Map<RateCode, Integer> rateCodesWithStatus = new HashMap<>();

			if (stpSpec.getName().contains(C_ODU)) {
				// The mapped STP of a C-ODU node must be a ConnectionTerminationPoint for this
				// cast.
				TrailTerminationPoint ttp = ((ConnectionTerminationPoint) expressedConfOnNode.getMappedSTP())
				    .getTrailTP();
				Map<SignalTerminationPointSpecification, SpecificationRel> childSpecMap = TechnologyHelper
				    .getChildSignalTerminationPointSpec(ttp.getSpecification(),
				        TerminationPointSignalType.OPTICAL_CHANNEL_DATA_UNIT);
				// For a C-ODU connection TP, rate codes come from the ODU children of its trail
				// TP's spec, each added with cardinality 1.
				for (Iterator<SignalTerminationPointSpecification> childSpecIter = childSpecMap.keySet().iterator(); childSpecIter
				    .hasNext();) {
					SignalTerminationPointSpecification childStpSpec = childSpecIter.next();
					getAllAvailableRateCodesFromNode(childStpSpec, rateCodesWithStatus, 1);
				}
			} else {
				// Using the specification send it to the hierarchy
				// function to get rateCode details in hierarchy below it
				getAllAvailableRateCodesFromNode(stpSpec, rateCodesWithStatus, 1);
			}
			return rateCodesWithStatus;
		} catch (Exception e) {
			log.validationError("connectivity.getAllAvailableRateCodesFromNode");
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}

		if (isDebugEnabled) {
			log.debug("", "Exited OTNCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
		// This is reached only after a non-validation exception was swallowed, because the try
		// block returns on success.
		return Collections.emptyMap();
	}

	// Get all available rate codes below a given specification
	private void getAllAvailableRateCodesFromNode(SignalTerminationPointSpecification stpSpecification,
	    Map<RateCode, Integer> rateCodesWithStatus, int parentCardinality) {
		if (isDebugEnabled) {
			log.debug("", "Entering OTNCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
		// Findout the specification hierarchy for the given stp spec
		Map<SignalTerminationPointSpecification, SpecificationRel> childSpecMap = TechnologyHelper
		    .getChildSignalTerminationPointSpec(stpSpecification,
		        TerminationPointSignalType.OPTICAL_CHANNEL_DATA_UNIT);
		// The spec's own rate code is stored with the parent cardinality, replacing any earlier
		// value for that rate code.
		rateCodesWithStatus.put(stpSpecification.getRateCode(), new Integer(parentCardinality));
		// If size is 0 then we are at Leaf Container and nothing more is added
		Set<SignalTerminationPointSpecification> specSet = childSpecMap.keySet();
		// Record the rate codes of the children
		for (Iterator<SignalTerminationPointSpecification> iterator = specSet.iterator(); iterator.hasNext();) {
			SignalTerminationPointSpecification stpSpec = iterator.next();
			// Get Rate Code to be expresed on this child
			RateCode rc = stpSpec.getRateCode();
			// Get the cardinality already recorded for this rate code
			Integer currentCardinality = rateCodesWithStatus.get(rc);
			// The relation's maximum times the parent cardinality is added to the entry of the
			// rate code. The child is then descended into with that cardinality, which stores it
			// for the child's rate code in place of the sum, so a rate code reached along several
			// paths keeps the product of the maximums along the last one.
			int childCardinality = childSpecMap.get(stpSpec).getParentsToChildMax() * parentCardinality;
			if (currentCardinality == null) { // Rate Code is not in the map
				rateCodesWithStatus.put(rc, new Integer(childCardinality));
			} else { // If found then add the child cardinality to it
				rateCodesWithStatus.put(rc, new Integer(currentCardinality.intValue() + childCardinality));
			}
			getAllAvailableRateCodesFromNode(stpSpec, rateCodesWithStatus, childCardinality);
		}
		if (isDebugEnabled) {
			log.debug("", "Entering OTNCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
	}

	/**
	 * This method would expresses the expressedrateCode on the node passed into
	 * the method. First of all the descendents of the node need to wiped off
	 * from MultiplexedFacilityCapacityConfiguration, if they exists. Secondly,
	 * the next thing needs to be done is finding the possible rate codes which
	 * can be expressed on this rate code. Depending upon the specAddressing
	 * scheme each rate code can have only one possible path and then path would
	 * depend upon the source and destination information. Hence, traversing the
	 * graph resolved all rate code and containers which ultimately would be
	 * carrier of the rate code mentioned in the expressedRateCode will be
	 * addressed.
	 * 
	 * @param expressedConfOnNode
	 * @throws ValidationException
	 */
	@Override
	public void expressNewConfiguration(
	    SignalCapacityInfoNode expressedConfOnNode,
	    MultiplexedFacility facility) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered OTNCapacityConfigurationUtil.expressNewConfiguration()");
		}

		try {
			// A channelized node is left as it is.
			if (expressedConfOnNode.isIsNodeChannelized()) {
				return;
			}
			SignalTerminationPoint sourceStp = expressedConfOnNode.getMappedSTP();
			String expRcString = expressedConfOnNode.getExpressedRateCode();
			// A null rate code or "NONE" removes the node's configuration instead of expressing
			// one.
			if (expRcString == null || expRcString.equals("NONE")) {
				if (isDebugEnabled) {
					log.debug("", "Removing Configuration From Node "
					  + expressedConfOnNode.getMappedSTP().getName());
				}
				this.removeConfigurationFromThisNode(expressedConfOnNode, facility);
				return;
			}
			// Children are cleared before the rate code lookup. If the rate code is not found, the
			// method returns with the node left childless.
			expressedConfOnNode.getChildCapacityNodes().clear();
			List<RateCode> rcs = null;
			CapacityManager capMgr = PersistenceHelper.makeCapacityManager();
			RateCodeSearchCriteria rcCriteria = capMgr.makeRateCodeSearchCriteria();
			CriteriaItem crItem = rcCriteria.makeCriteriaItem();
			crItem.setName("name");
			crItem.setValue(expressedConfOnNode.getExpressedRateCode());
			crItem.setOperator(CriteriaOperator.EQUALS);
			rcCriteria.setCriteriaItem(crItem);
			// A ValidationException from the lookup is printed and treated as no match. When
			// several rate codes match, the first is used.
			try {
				rcs = capMgr.findRateCode(rcCriteria);
			} catch (ValidationException e) {
				e.printStackTrace();
			}
			// if rc = null or rcs is empty then no need to perform any kind
			// of
			// configuration. Hence, return back.
			if (rcs == null || rcs.isEmpty()) {
				return;
			}
			RateCode destinitionCode = rcs.get(0);
			// For source, STP spec needs to be calculated
			SignalTerminationPointSpecification sourceStpSpec = sourceStp.getSpecification();
			// method should return a list of all the paths, starting from
			// source
			// rate code till destination rate code.
			if (isDebugEnabled) {
				log.debug("", "Finding Paths Between "
				  + sourceStpSpec.getRateCode().getName() + " And " + destinitionCode.getName());
			}
			// Here first of all a very basic check needs to be done, i.e.
			// check whether enough device termination points are available to
			// provision the
			// rate code
			validateDeviceTerminations(destinitionCode, facility);
			if (sourceStp instanceof TrailTerminationPoint) {
				TerminationPointSignalType stpSpecSignal = sourceStpSpec.getTerminationPointSignalType();
				// An ODU trail TP whose name differs from the requested rate code first gets a
				// container child built over all its CTPs. That container node then replaces
				// expressedConfOnNode as the start of path configuration, while the path itself is
				// still computed from the trail TP's rate code. next() requires at least one
				// CONTAINER child spec.
				if (stpSpecSignal.equals(TerminationPointSignalType.OPTICAL_CHANNEL_DATA_UNIT)) {
					// Make ODU Container Node and then start configuration
					if (!sourceStp.getName().equals(expressedConfOnNode.getExpressedRateCode())) {
						// Make child Node
						// Get the container spec

						SignalTerminationPointSpecification childContainerSpec = TechnologyHelper
						  .getChildSignalTerminationPointSpec(sourceStpSpec,
						   TerminationPointSignalType.CONTAINER).keySet().iterator().next();
						List<SignalTerminationPoint> signalTPs = new ArrayList<SignalTerminationPoint>();
						List<ConnectionTerminationPoint> ctps = new ArrayList<ConnectionTerminationPoint>();
						ctps = ((TrailTerminationPoint) sourceStp).getConnectionTPs();
						for(ConnectionTerminationPoint ctp : ctps){
							signalTPs.add(ctp);
						}
						// Make Container signal information capacity node
						expressedConfOnNode = makeInfoNodesAndCTPs(expressedConfOnNode, childContainerSpec, signalTPs, 1,
						    expressedConfOnNode.getConfiguration(), null, sourceStp.getSignalAddress(), -1).get(0);
					}
				}
			}
			List<Stack<Specification>> allPaths = TechnologyHelper.getAllPaths(sourceStpSpec.getRateCode(),
			    destinitionCode);
			// If paths are more than one then pick the shortest path
			Stack<Specification> pathStack = this.getPathToBeConsidered(allPaths);
			if (isDebugEnabled) {
				for (Iterator pathStackItr = pathStack.iterator(); pathStackItr.hasNext();) {
					Specification element = (Specification) pathStackItr.next();
					log.debug("", " ==> " + element.getName());
				}
			}
			// prior to configuring remove all configuration
			expressedConfOnNode.getChildCapacityNodes().clear();
			// Once a path is selected then start performing configuration
			// on
			// this path.
			performConfigurationForPath(expressedConfOnNode, pathStack, facility);

		} catch (Exception e) {
			log.validationError("connectivity.expressNewConfiguration");
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			}
		} finally {
			// checkPolicy runs on every exit, including the early returns for channelized nodes,
			// removal and unknown rate codes.
			RequestPolicyHelper.checkPolicy();
		}

		if (isDebugEnabled) {
			log.debug("", "Exited OTNCapacityConfigurationUtil.expressNewConfiguration()");
		}
	}

	private Stack<Specification> getPathToBeConsidered(List<Stack<Specification>> allPaths) {
		if (isDebugEnabled) {
			log.debug("", "Entering OTNCapacityConfigurationUtil.getPathToBeConsidered()");
		}
		Stack<Specification> shortestPath = null;
		for (Stack<Specification> path : allPaths) {
			// Only a strictly shorter path replaces the current one, so among equal lengths the
			// first in the list wins. Sizes 4, 3, 3 pick the first path of size 3, and an empty
			// list yields null.
			if (shortestPath != null && shortestPath.size() <= path.size()) {
				continue;
			} else {
				shortestPath = path;
			}
		}
		if (isDebugEnabled) {
			log.debug("", "Exiting OTNCapacityConfigurationUtil.getPathToBeConsidered()");
		}
		return shortestPath;
	}

	private void performConfigurationForPath(
	    SignalCapacityInfoNode expressedConfOnNode,
	    Stack<Specification> pathStack, MultiplexedFacility facility) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entering OTNCapacityConfigurationUtil.performConfigurationForPath()");
		}
		// create a tree from the spec till you reach ambiguity
		createSubTreeFromSpecificationTillAmbiguity(expressedConfOnNode, pathStack, true, facility);
		if (isDebugEnabled) {
			log.debug("", "Exiting OTNCapacityConfigurationUtil.performConfigurationForPath()");
		}
	}

	/**
	 * @param actualParentNode
	 * @param specPath
	 * @param channelize
	 * @param facility
	 * 
	 * @see oracle
	 *      .communications.inventory.api.technologies.multiplexedtechnologies.JETCapacityConfigurationUtil#createSubTreeFromSpecificationTillAmbiguity
	 *      (oracle.communications
	 *      .inventory.api.technologies.multiplexedtechnologies.configurationobjects
	 *      .SignalCapacityInfoNode, java.util.Stack, boolean,
	 *      oracle.communications.inventory.api.entity.common.MultiplexedFacility)
	 */
	@Override
	public void createSubTreeFromSpecificationTillAmbiguity(
	    SignalCapacityInfoNode actualParentNode,
	    Stack<Specification> specPath, boolean channelize,
	    MultiplexedFacility facility) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered OTNCapacityConfigurationUtil.createSubTreeFromSpecificationTillAmbiguity()");
		}
		try {
			SignalTerminationPointSpecification specAtWhichChannelizationRequired = null;
			if (isDebugEnabled) {
				log.debug("", "Breadth First Traversal With Parent As :: "
				  + actualParentNode.getMappedSTP().getName());
			}
			Queue<SignalCapacityInfoNode> queue = new LinkedBlockingQueue<>();
			// Only a single-entry path whose spec equals the parent's own spec is channelized
			// directly. Any other path, or no path at all, goes through the tree building below.
			if (specPath == null || specPath.isEmpty()
				    || !actualParentNode.getMappedSTP().getSpecification().equals(specPath.peek())
						|| specPath.size() > 1) {
				//Add the parent node to the queue and process it through it
				queue.add(actualParentNode);
			} else {
				// checkPolicy in the finally block still runs after this return.
				channelizeANode(actualParentNode, facility);
				return;
			}

			Specification stackTop_currentLevel = null;
			boolean isLevelChanged = false;
			while (!queue.isEmpty()) {
				SignalCapacityInfoNode parentNode = queue.remove();
				SignalTerminationPointSpecification stpSpec = parentNode.getMappedSTPSpec();
				if (isDebugEnabled) {
					log.debug("", "Processing Node :: " + actualParentNode.getMappedSTP().getName()
					  + " :: From Queue");
				}
				if (!stpSpec.equals(stackTop_currentLevel)) {
					isLevelChanged = true;
					stackTop_currentLevel = stpSpec;
				} else {
					isLevelChanged = false;
				}
				if (specPath != null && !specPath.isEmpty() && isLevelChanged) {
					// The path stack is consumed here. Because stackTop_currentLevel starts null,
					// the first node always pops once, discarding the caller's top entry before
					// child resolution. After that, one more entry is popped each time the node's
					// spec differs from the previous one, so callers must not reuse the stack
					// afterwards.
					specPath.pop();
				}
				if(stpSpec.getTerminationPointSignalType().equals(TerminationPointSignalType.OPTICAL_CHANNEL_TRANSPORT_UNIT)) {
					Map<Specification, SpecificationRel> parentSpecMap;
					parentSpecMap = TechnologyHelper.getParentSpecifications(stpSpec);


					Specification sameLevelSpec = null;
					for(Specification pss : parentSpecMap.keySet()) {
						SpecificationRel rel = parentSpecMap.get(pss);
						if(rel.getParentsToChildMax() == 1
						    && SignalRelType.MULTIPLEXES.equals(rel.getSignalSpecRelType())) {
							sameLevelSpec = pss;
							break;
						}
					}
					// The same-level node is made under actualParentNode, and its spec is then
					// used for the child lookup below. If no parent spec matched, sameLevelSpec is
					// null here.
					makeInfoNodesAndCTPs(actualParentNode,
					    (SignalTerminationPointSpecification) sameLevelSpec,
					    null, 1, actualParentNode.getConfiguration(), null, "", -1);
					stpSpec = (SignalTerminationPointSpecification) sameLevelSpec;
				} else if (stpSpec.getTerminationPointSignalType().equals(
				    TerminationPointSignalType.OPTICAL_CHANNEL_DATA_UNIT) ) {
					Specification sameLevelSpec = null;
					//This special case is required as ODU0 and ODU2e can be supported on DUs
					//hence if actual STP of parent is trail tp then simply set to true
					if ( actualParentNode.getMappedSTP().getName().contains(ODU)
					    && (actualParentNode.getExpressedRateCode() == null || actualParentNode.getMappedSTP()
					        .getRateCode().getName().equals(actualParentNode.getExpressedRateCode()))) {
						// With a path, the ODU parent gets a same-level node of the path's current
						// top spec, except for a C-ODU spec under a CTP, which is left as a leaf.
						// Without a path, only ODU0 and ODU2e trail TPs are marked as able to
						// express configuration.
						if (specPath != null) {
							sameLevelSpec = specPath.peek();
							//Exclude CODU from the check and simply create Leaf Node
							if ( sameLevelSpec.getName().contains(C_ODU) && actualParentNode.getMappedSTP() instanceof ConnectionTerminationPoint) { 
								sameLevelSpec = null;
							}
						}
						else {
							//if actual STP is trail tp and the specification is ODU0 or ODU2E
							//then set can expresed configuration to true
							if(actualParentNode.getMappedSTP() instanceof TrailTerminationPoint &&
							  (actualParentNode.getMappedSTP().getName().equals(ODU0) || actualParentNode.getMappedSTP().getName().equals(ODU2e))){
								actualParentNode.setCanConfigurationBeExpressed(true);
							}
						}
					}
					if(sameLevelSpec != null){
						makeInfoNodesAndCTPs(actualParentNode,
						    (SignalTerminationPointSpecification) sameLevelSpec,
						    null, 1, actualParentNode.getConfiguration(), null, "", -1);
					}
				}

				//C-ODU is resolvable only through Connection Termination Point
				if (stpSpec.getName().contains(C_ODU)) {
					// Children are looked up from the parent node's spec, so parentNode must
					// itself have a parent node.
					stpSpec = parentNode.getParentNode().getMappedSTP().getSpecification();
				}
				// Make child ctps now
				Map<SignalTerminationPointSpecification, SpecificationRel> childSpecMap = TechnologyHelper
				    .getChildSignalTerminationPointSpec(stpSpec,
				        TerminationPointSignalType.OPTICAL_CHANNEL_DATA_UNIT);

				SignalTerminationPointSpecification childSpecToBeConsidered = null;
				int cardinalityToBeConsidered = 0;
				// Check the path specification to identify the signal that needs to be picked
				SignalTerminationPointSpecification resolvedSpec = null;
				if (specPath != null && !specPath.isEmpty()) {
					resolvedSpec = (SignalTerminationPointSpecification) specPath.peek();
					// When exactly one spec remains on the path, it is the level channelized after
					// the tree is built.
					if (specPath.size() == 1) {
						specAtWhichChannelizationRequired = resolvedSpec;
					}
				}
				// Without a resolved spec, skip when more than one child exists or the parent is a trail tp

				if (resolvedSpec == null && (childSpecMap.size() > 1 || actualParentNode.getMappedSTP() instanceof TrailTerminationPoint)) {
					continue;
				}

				for (Iterator<SignalTerminationPointSpecification> iterator = childSpecMap.keySet().iterator(); iterator
				    .hasNext();) {
					SignalTerminationPointSpecification onlyPossibleSpecChild = iterator.next();
					if (isDebugEnabled) {
						log.debug("", "Only Possible Child Spec Is :: " + onlyPossibleSpecChild.getName());
					}
					// if no other option is available then need to consider
					// this oly
					if (resolvedSpec == null) {
						SpecificationRel rel = childSpecMap.get(onlyPossibleSpecChild);
						cardinalityToBeConsidered = rel.getParentsToChildMax();
						childSpecToBeConsidered = onlyPossibleSpecChild;
					} else if (onlyPossibleSpecChild.equals(resolvedSpec)) {
						SpecificationRel rel = childSpecMap.get(onlyPossibleSpecChild);
						cardinalityToBeConsidered = rel.getParentsToChildMax();
						childSpecToBeConsidered = onlyPossibleSpecChild;
					}
				}
				if (isDebugEnabled) {

					if (childSpecToBeConsidered != null) {
						log.debug("", "Child Specification To Be Considered Is :: "
						  + childSpecToBeConsidered.getName());
					}
					log.debug("", "CardinalityToBeConsidered To Be Considered Is :: "
					  + cardinalityToBeConsidered);
				}
				//Get the child CTP of this STP and create Capacity Info Node on top of them.
				// Take child CTPs of this parent ctps
				SignalTerminationPoint parentStp = parentNode.getMappedSTP();
				List<SignalTerminationPoint> childCtps = new ArrayList<SignalTerminationPoint>();
				if (parentStp instanceof TrailTerminationPoint) {
					childCtps.addAll(((TrailTerminationPoint) parentStp).getConnectionTPs());
				} else if (parentStp instanceof ConnectionTerminationPoint) {
					childCtps.addAll(((ConnectionTerminationPoint) parentStp).getSubCTPs());
				}

				List<SignalTerminationPoint> ctpListToBeConsidered = new ArrayList<SignalTerminationPoint>();
				for (SignalTerminationPoint ctp : childCtps) {
					// A CTP is kept only when its spec equals the chosen child spec; none match
					// when no spec was chosen.
					if (ctp.getSpecification().equals(childSpecToBeConsidered)) {
						ctpListToBeConsidered.add(ctp);
					}
				}
				if (isDebugEnabled) {
					if (childSpecToBeConsidered != null) {
						log.debug("", "Creating " + cardinalityToBeConsidered + " Nodes for "
						  + childSpecToBeConsidered.getName());
					}
				}
				queue.addAll(makeInfoNodesAndCTPs(parentNode,
				    childSpecToBeConsidered, ctpListToBeConsidered, cardinalityToBeConsidered,
				    parentNode.getConfiguration(), null, parentNode.getMappedSTP().getSignalAddress(), -1));
			}
			if (channelize && specAtWhichChannelizationRequired != null) {
				if (isDebugEnabled) {
					log.debug("", "Now Channelizing All the Nodes With Specification "
					  + specAtWhichChannelizationRequired.getName());
				}
				queue.add(actualParentNode);
				while (!queue.isEmpty()) {
					SignalCapacityInfoNode parentNode = queue.remove();
					List<SignalCapacityInfoNode> childNodes = parentNode.getChildCapacityNodes();
					if (childNodes == null || childNodes.isEmpty()) {
						continue;
					}
					// Only the first child's spec is checked. When it matches, every child at that
					// level is channelized and nothing below it is visited. This runs only when
					// channelize is true, which the calls from traverseTreeAndUpdadteConfiguration
					// never pass.
					if (childNodes.get(0).getMappedSTP().getSpecification()
					    .equals(specAtWhichChannelizationRequired)) {
						for (SignalCapacityInfoNode childNode : childNodes) {
							if (isDebugEnabled) {
								log.debug("", "Now Channelizing Node "
								  + parentNode.getMappedSTP().getName());
							}
							channelizeANode(childNode, facility);
						}
					} else {
						queue.addAll(childNodes);
					}
				}
			}
		} catch (Exception e) {
			log.validationError("connectivity.createSubTreeFromSpecificationTillAmbiguity");
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
		if (isDebugEnabled) {
			log.debug("", "Exited OTNCapacityConfigurationUtil.createSubTreeFromSpecificationTillAmbiguity()");
		}
	}

	@Override
	public void traverseTreeAndUpdadteConfiguration(Stack<SignalCapacityInfoNode> parentNodesStack,
	    MultiplexedFacility facility)  throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered OTNCapacityConfigurationUtil.traverseTreeAndUpdadteConfiguration()");
		}

		log.debug("", "Start Traversing Tree Using Breadth First Traversal");
		MultiplexedFacilityCapacityConfiguration configuration = null;
		try {
			while (!parentNodesStack.isEmpty()) {
				SignalCapacityInfoNode parentNode = parentNodesStack.pop();
				if (isDebugEnabled) {
					log.debug("", "Node Removed From Queue ::: " + parentNode.getMappedSTP().getName());
				}
				// Now take configuration out
				configuration = parentNode.getConfiguration();
				// Now find out child capacity nodes
				List<ConnectionTerminationPoint> childCtps = null;
				SignalTerminationPoint stp = parentNode.getMappedSTP();
				if (stp instanceof TrailTerminationPoint) {
					childCtps = ((TrailTerminationPoint) stp).getConnectionTPs();
				} else if (stp instanceof ConnectionTerminationPoint) {
					childCtps = ((ConnectionTerminationPoint) stp).getSubCTPs();
				}
				// The || makes the trail TP test stand on its own: every STP that is not a trail
				// TP enters this branch, while a trail TP enters only when it has at least one
				// CTP.
				if (childCtps != null && !childCtps.isEmpty() || !(stp instanceof TrailTerminationPoint)) {
					List<SignalCapacityInfoNode> childCapNodes = new ArrayList<SignalCapacityInfoNode>();
					SignalTerminationPointSpecification stpSpecAvail_UnAvail = null;
					SignalTerminationPointSpecification prevNotConfiguredSpec = null;
					// Loop through CTPs now

					// Get AVAIL_UNAVAIL Spec
					int i = 1;
					for (Iterator<ConnectionTerminationPoint> ctpIterator = childCtps.iterator(); ctpIterator
					    .hasNext();) {
						ConnectionTerminationPoint ctp = ctpIterator.next();
						// The spec of the last AVAILABLE, UNAVAILABLE or MAPPED CTP becomes the
						// spec whose nodes receive channelization flags below.
						if (ctp.getMappingMode() == MappingMode.AVAILABLE
						    || ctp.getMappingMode() == MappingMode.UNAVAILABLE
						    || ctp.getMappingMode() == MappingMode.MAPPED) {
							stpSpecAvail_UnAvail = ctp.getSpecification();
						}
					}

					for (Iterator<ConnectionTerminationPoint> ctpIterator = childCtps.iterator(); ctpIterator
					    .hasNext();) {
						ConnectionTerminationPoint ctp = ctpIterator.next();
						// DONOT Do anything for WIP state
						if (!(ctp.getMappingMode().equals(MappingMode.AVAILABLE)
						    || ctp.getMappingMode().equals(MappingMode.UNAVAILABLE)
						    || ctp.getMappingMode().equals(MappingMode.MAPPED) || ctp.getMappingMode().equals(
						    MappingMode.NOT_CONFIGURED_FOR_USE))) {
							// The counter also advances for skipped CTPs, so i stays the 1-based
							// position in the full CTP list. For a WIP CTP followed by an
							// AVAILABLE one, the second gets 2.
							i++;
							continue;
						}
						List<SignalTerminationPoint> stpList = new ArrayList<SignalTerminationPoint>();
						stpList.add(ctp);
						// Create infonodes and Add to infoNodes lists
						List<SignalCapacityInfoNode> capacityInfoNodes = makeInfoNodesAndCTPs(parentNode,
						    ctp.getSpecification(), stpList, 1, configuration,
						    null, parentNode.getMappedSTP().getSignalAddress(), i);
						SignalCapacityInfoNode infoNode = capacityInfoNodes.get(0);

						if (stpSpecAvail_UnAvail != null && ctp.getSpecification().equals(stpSpecAvail_UnAvail)) {
							if (ctp.getMappingMode() == MappingMode.AVAILABLE) {
								infoNode.setIsNodeChannelized(true);
							}
							if (ctp.getMappingMode() == MappingMode.UNAVAILABLE) {
								infoNode.setIsNodeChannelized(false);
								infoNode.setIsThisNodeChannelizable(false);
								// An UNAVAILABLE node is pushed so its own CTPs are expanded in a
								// later iteration. Nodes come off the stack last-in first-out.
								parentNodesStack.push(infoNode);
							}
						}
						//Build the subtree below CTPs that are not configured for use
						if (ctp.getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE)) {
							if (isDebugEnabled) {
								log.debug("", "Creating Subtree For ::: "
								  + infoNode.getMappedSTP().getName());
							}
							//Perform this case only when sub CTPs list is not empty
							if (!(ctp.getSubCTPs().isEmpty())) {
								// Subtrees for NOT_CONFIGURED_FOR_USE CTPs are built without
								// channelizing, and only when the CTP has sub CTPs.
								createSubTreeFromSpecificationTillAmbiguity(infoNode, null, false, facility);
							}
						}
						i++;
					}// end of OUTER CTP for loop
				} else {
					// Now make children of this parentNode
					if (isDebugEnabled) {
						log.debug("", "Creating Subtree For ::: " + parentNode.getMappedSTP().getName());
					}
					createSubTreeFromSpecificationTillAmbiguity(parentNode, null, false, facility);
					// This break ends the whole traversal, so any nodes still on the stack are
					// left unprocessed.
					break;
				}
			}
		} catch (Exception e) {
			log.validationError("connectivity.traverseTreeAndUpdadteConfiguration");
			if (e instanceof ValidationException) {
				throw (ValidationException) e;
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}

		if (isDebugEnabled) {
			log.debug("", "Exited OTNCapacityConfigurationUtil.traverseTreeAndUpdadteConfiguration()");
		}
	}

}
