/*
 * Builds and changes an in-memory tree of SignalCapacityInfoNode objects for the STS and VT levels
 * of a SONET/SDH facility, using the carrier loading and node-making logic of its JET parent
 * class. Loading starts at traverseTreeAndUpdadteConfiguration, which turns the root trail TP's
 * STS signals into nodes on the caller's stack. It then walks saved STS and VT levels through
 * loadAndDisplaySavedSubtree, loadSTSWithVTHierarchy and loadVTHierarchy, setting signal addresses
 * such as "2-1-3" along the way. Expressing a rate code runs through expressNewConfiguration,
 * which either channelizes existing nodes or picks the shortest specification path and hands it to
 * performConfigurationForPath; there processSTSPoppingAndMapping pops STS levels and
 * createNextLevelForGivenSTS reuses existing signals or creates them from the specification. The
 * rate-code queries walk specification relations recursively into a map supplied by the caller.
 */
package oracle.communications.inventory.api.technologies.multiplexedtechnologies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.RateCodeSearchCriteria;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.impl.TDMConnectivityManagerImpl;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.ProcessingSignal;
import oracle.communications.inventory.api.entity.ProcessingSignalSpecification;
import oracle.communications.inventory.api.entity.ProcessingSignalType;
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
import oracle.communications.inventory.api.signalterminationpoint.impl.SignalTerminationPointManagerImpl;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.MultiplexedFacilityCapacityConfiguration;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.SignalCapacityInfoNode;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This Class is a utility/helper file which is used for managing and configuration of capacities on the STS or in other words Electrical Section
 * of any SONET/SDH Equipment.
 * The carrier configuration and its tree is used to populate this tree and Expressed Configuration logics.
 */
public class SONETCapacityConfigurationUtil extends JETCapacityConfigurationUtil {
	/**
	 * Log entries from this class go under the logger of TDMConnectivityManagerImpl, not of this
	 * class, so any filtering by logger name must use that name.
	 */
	private final Log log = LogFactory.getLog(TDMConnectivityManagerImpl.class);
	/**
	 * Read once when the instance is built, so a later change of the log level does not switch the
	 * debug calls on or off for an existing instance.
	 */
	private final boolean isDebugEnabled = log.isDebugEnabled();

	/**
	 * Only logs and delegates to the inherited loadJETCarrierConfiguration, returning its result
	 * unchanged.
	 */
	public MultiplexedFacilityCapacityConfiguration loadSONETCapacityConfiguration(MultiplexedFacility facility, SignalTerminationPoint stp)
			throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.loadSONETCapacityConfiguration()");
		}
		return loadJETCarrierConfiguration(facility, stp);

	}

	/**
	 * This method loads the Configuration Tree starting from the Optical Carrier signal termination point.
	 * 
	 */
	@Override
	public void traverseTreeAndUpdadteConfiguration(Stack<SignalCapacityInfoNode> parentNodesStack, MultiplexedFacility facility)
			throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.traverseTreeAndUpdadteConfiguration()");
		}
		// The top of the stack must be the root node and must map a TrailTerminationPoint, or the
		// cast throws ClassCastException; the popped root is not pushed back, only the nodes built
		// under it are.
		SignalCapacityInfoNode capcityRootNode = parentNodesStack.pop();
		TrailTerminationPoint ttp = (TrailTerminationPoint) capcityRootNode.getMappedSTP();

		// Holds the CTPs handed to makeInfoNodesAndCTPs; in the OC branch with no STS signals it
		// stays empty, so no existing CTP is given there.
		List<SignalTerminationPoint> allCtps = new ArrayList<>();

		// Only optical carrier and STS trail TPs are expanded; for any other signal type nothing
		// is pushed, and the subtree walk below sees only what was already left on the stack.
		if (ttp.getTerminationPointSignalType().equals(TerminationPointSignalType.OPTICAL_CARRIER)) {
			if (isDebugEnabled) {
				log.debug("", "Created TTP capacity node " + ttp.getName());

			}

			List<ProcessingSignal> stsList = ttp.getChildProcessingSignals();
			List<ProcessingSignal> stsToBeConsidered = new ArrayList<>();
			SignalTerminationPointSpecification specToBeConsidered = null;
			// With a single STS this filtering is skipped and that STS is used as it is in the
			// loop further down.
			if (stsList.size() > 1) // multiplexed sts in carrier model.
			{
				// The chosen CTP spec is that of the last STS in list order whose first CTP is
				// AVAILABLE, UNAVAILABLE or MAPPED, because the loop never breaks; example:
				// first-CTP modes MAPPED, NOT_CONFIGURED_FOR_USE, AVAILABLE with specs A, B, C
				// give spec C.
				for (ProcessingSignal sts : stsList) {
					List<ConnectionTerminationPoint> stsEnvelopes = sts.getChildCTPs();
					if (!Utils.isEmpty(stsEnvelopes)) {
						ConnectionTerminationPoint ctp = stsEnvelopes.get(0);
						if (ctp.getMappingMode().equals(MappingMode.AVAILABLE) || ctp.getMappingMode().equals(MappingMode.UNAVAILABLE)
								|| ctp.getMappingMode().equals(MappingMode.MAPPED)) {
							specToBeConsidered = ctp.getSpecification();
						}
					}
				}

				// Keeps each STS whose first CTP has the chosen spec; NOT_CONFIGURED_FOR_USE is
				// accepted here although it cannot set the spec, so unused STS of the same kind
				// still appear in the tree.
				for (ProcessingSignal sts : stsList) {
					List<ConnectionTerminationPoint> stsEnvelopes = sts.getChildCTPs();
					if (!Utils.isEmpty(stsEnvelopes)) {
						ConnectionTerminationPoint ctp = stsEnvelopes.get(0);
						if (ctp.getSpecification().equals(specToBeConsidered)
								&& (ctp.getMappingMode().equals(MappingMode.AVAILABLE)
										|| ctp.getMappingMode().equals(MappingMode.UNAVAILABLE) || ctp.getMappingMode().equals(MappingMode.MAPPED)
										|| ctp.getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE))) {
							stsToBeConsidered.add(sts);
						}
					}
				}
				// Reached when no STS had a usable first CTP, so the spec stayed null and nothing
				// matched; the method then returns without pushing nodes or loading any subtree.
				if (Utils.isEmpty(stsToBeConsidered)) {
					return;
				}
			}

			// No STS instances yet: one STS is created in memory from the child spec whose
			// parents-to-child maximum is 1, and one envelope node is built for it.
			if (stsList == null || stsList.size() <= 0) {
				Map<ProcessingSignalSpecification, SpecificationRel> stsSpecs = TechnologyHelper
						.getChildProcessingSignalSpecification(ttp.getSpecification(), ProcessingSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL);

				ProcessingSignalSpecification sameLevelSTSSpec = null;
				for (ProcessingSignalSpecification pss : stsSpecs.keySet()) {
					SpecificationRel rel = stsSpecs.get(pss);
					// The first spec with maximum 1 in map iteration order wins; if none has it,
					// sameLevelSTSSpec stays null and is passed on as null.
					if (rel.getParentsToChildMax() == 1) {
						sameLevelSTSSpec = pss;
						break;
					}
				}

				ProcessingSignal sameLevelSTS = makeAndAssociateProcessingSignal(sameLevelSTSSpec, ttp);
				Map<SignalTerminationPointSpecification, SpecificationRel> childSignalTerminationPointSpec = TechnologyHelper
						.getChildSignalTerminationPointSpec(sameLevelSTSSpec, TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE);

				SignalTerminationPointSpecification spe = null;
				for (SignalTerminationPointSpecification stpSpec : childSignalTerminationPointSpec.keySet()) {
					SpecificationRel rel = childSignalTerminationPointSpec.get(stpSpec);
					if (rel.getParentsToChildMax() == 1) {
						spe = stpSpec;
						break;
					}
				}

				// Count 1 and index -1 ask for a single node; only the first returned node is
				// pushed as a parent for the subtree walk.
				List<SignalCapacityInfoNode> signalInfoNodes = makeInfoNodesAndCTPs(capcityRootNode, spe, allCtps, 1,
						capcityRootNode.getConfiguration(), sameLevelSTS, "", -1);
				if (isDebugEnabled) {
					log.debug("", "Created CTP capacity node " + signalInfoNodes.get(0).getMappedSTP().getName());
				}
				parentNodesStack.push(signalInfoNodes.get(0));
			} else {

				// j numbers the STS signals 1, 2, 3 in list order and becomes each STS signal
				// address, overwriting any earlier address.
				int j = 1;

				// Uses the filtered list when filtering ran, otherwise the full list, which in
				// that case holds exactly one STS.
				for (ProcessingSignal sts : stsToBeConsidered.size() > 0 ? stsToBeConsidered : stsList) {

					sts.setSignalAddress("" + j);
					List<ConnectionTerminationPoint> stsEnvelopes = sts.getChildCTPs();
					allCtps.addAll(stsEnvelopes);
					List<SignalTerminationPoint> stps = new ArrayList<>();
					stps.addAll(stsEnvelopes);
					// Each STS needs at least one child CTP, since the spec is read from the
					// first; all its CTPs are passed in and one node per STS is pushed.
					List<SignalCapacityInfoNode> signalInfoNodes = makeInfoNodesAndCTPs(capcityRootNode, stsEnvelopes.get(0).getSpecification(),
							stps, 1, capcityRootNode.getConfiguration(), sts, "", -1);
					if (isDebugEnabled) {
						log.debug("", "Created CTP capacity node " + signalInfoNodes.get(0).getMappedSTP().getName());
					}
					parentNodesStack.push(signalInfoNodes.get(0));
					j++;

				}
			}

		} else if (ttp.getTerminationPointSignalType().equals(TerminationPointSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL)) {

			// An STS trail TP holds its envelopes directly as connection TPs, so null is passed as
			// the processing signal and the SPE spec with maximum 1 under the trail TP spec is
			// used.
			List<ConnectionTerminationPoint> childCTPs = ttp.getConnectionTPs();
			Map<SignalTerminationPointSpecification, SpecificationRel> childSignalTerminationPointSpec = TechnologyHelper
					.getChildSignalTerminationPointSpec(ttp.getSpecification(), TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE);

			SignalTerminationPointSpecification spe = null;
			for (SignalTerminationPointSpecification stpSpec : childSignalTerminationPointSpec.keySet()) {
				SpecificationRel rel = childSignalTerminationPointSpec.get(stpSpec);
				if (rel.getParentsToChildMax() == 1) {
					spe = stpSpec;
					break;
				}
			}

			if (!Utils.isEmpty(childCTPs)) {
				allCtps.addAll(childCTPs);

			}
			List<SignalCapacityInfoNode> signalInfoNodes = makeInfoNodesAndCTPs(capcityRootNode, spe, allCtps, 1,
					capcityRootNode.getConfiguration(), null, "", -1);

			// Nothing is pushed when no node comes back.
			if (!Utils.isEmpty(signalInfoNodes)) {
				parentNodesStack.push(signalInfoNodes.get(0));
			}

		}

		// The queue takes the stack in its iteration order, which for java.util.Stack runs bottom
		// to top, so the first pushed node is handled first.
		Queue<SignalCapacityInfoNode> parentQ = new LinkedBlockingQueue<SignalCapacityInfoNode>();

		// An empty stack or a null on top leaves the queue empty, and loadAndDisplaySavedSubtree
		// then returns at once.
		if (parentNodesStack != null && !parentNodesStack.isEmpty() && parentNodesStack.peek() != null) {
			parentQ.addAll(parentNodesStack);
		}

		loadAndDisplaySavedSubtree(parentQ);
		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.traverseTreeAndUpdadteConfiguration()");
		}

	}

	/**
	 * This method is used to get the next CTP mapping modes other than available and pre-initialize it with the VTG in memory.
	 * 
	 * @param parentQ
	 * @throws ValidationException
	 */
	private void loadAndDisplaySavedSubtree(Queue<SignalCapacityInfoNode> parentQ) throws ValidationException {
		if (parentQ == null || parentQ.isEmpty()) {
			return;
		}

		// With more than one node the whole queue goes to loadSTSWithVTHierarchy; only a single
		// node takes the branches below.
		if (parentQ.size() > 1) {
			loadSTSWithVTHierarchy(parentQ);
			return;
		} else {

			List<SignalCapacityInfoNode> nodes = new ArrayList<>();
			nodes.addAll(parentQ);

			int j = 1;

			SignalCapacityInfoNode probableSTS = nodes.get(0);
			// The single node must map a ConnectionTerminationPoint; a node mapping a trail TP
			// would fail this cast.
			ConnectionTerminationPoint probableStsEnvelope = (ConnectionTerminationPoint) probableSTS.getMappedSTP();
			ProcessingSignal probableSTS1ps = probableStsEnvelope.getParentProcessingSignal();

			// A null parent signal is what the STS branch of traverseTreeAndUpdadteConfiguration
			// produces, where the envelope hangs directly off the trail TP.
			if (probableSTS1ps == null) {
				// no parent STS signal: walk the STS signals of the trail TP and their VT hierarchy.

				TrailTerminationPoint ttp = ((ConnectionTerminationPoint) probableSTS.getMappedSTP()).getTrailTP();

				// j numbers the STS signals, and each STS and each of its CTPs get address j;
				// example: two CTPs of the third STS both get "3".
				List<ProcessingSignal> stsPss = ttp.getChildProcessingSignals();
				if (!Utils.isEmpty(stsPss)) {
					for (ProcessingSignal sts : stsPss) {

						sts.setSignalAddress("" + j);

						List<ConnectionTerminationPoint> cTPs = sts.getChildCTPs();
						for (ConnectionTerminationPoint ctp : cTPs) {
							List<SignalTerminationPoint> ctps = new ArrayList<>();
							ctp.setSignalAddress("" + j);
							ctps.add(ctp);
							List<SignalCapacityInfoNode> createdNodes = new ArrayList<>();
							createdNodes.addAll(
									makeInfoNodesAndCTPs(probableSTS, ctp.getSpecification(), ctps, 1, probableSTS.getConfiguration(), sts, "", -1));
							// Only UNAVAILABLE and NOT_CONFIGURED_FOR_USE CTPs are added to
							// parentQ, while VT levels are loaded for every CTP on the next line.
							if (ctp.getMappingMode().equals(MappingMode.UNAVAILABLE)
									|| ctp.getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE)) {
								parentQ.addAll(createdNodes);
							}
							loadVTHierarchy(ctp, createdNodes, j);
						}
						j++;

					}
				}

				else {
					// With no STS signals on the trail TP, the VT groups are read straight from
					// the node's own CTP with STS number 1.
					loadVTHierarchy((ConnectionTerminationPoint) probableSTS.getMappedSTP(), nodes, j);
				}

				return;
			} else {

				// we have multiplexed STS top level, we need to traverse all of them as well.
				List<ConnectionTerminationPoint> cTPs = probableSTS1ps.getChildCTPs();
				// The VT nodes found under each CTP of the parent STS all hang under the single
				// node in nodes, and each call starts from STS number 1 unless that node's address
				// carries a number before a dash.
				j = 1;
				for (ConnectionTerminationPoint ctp : cTPs) {

					loadVTHierarchy(ctp, nodes, j);

				}

				if (nodes.size() > 1) {return;}
				// The single node is still in parentQ, so loadSTSWithVTHierarchy then walks the
				// child STS of its parent signal level by level.
				loadSTSWithVTHierarchy(parentQ);

				if (isDebugEnabled) {
					log.debug("", "Exiting SONETCapacityConfigurationUtil.getNextLevelForSTSFromDefinition()");
				}
			}

		}
	}

	/**
	 * This method will be executed when the trail TP has sts signals directly as ctps and not the higher oc with multiplexed STs.
	 * 
	 * @param parentQ
	 * @throws ValidationException
	 */
	private void loadSTSWithVTHierarchy(Queue<SignalCapacityInfoNode> parentQ) throws ValidationException {
		// STS BY DIRECT TTP CTPS
		int i = 1;
		// Works as a breadth-first walk: each removed node may enqueue new child nodes, and the
		// loop ends once a round adds none. Every queued node must map a CTP whose parent
		// processing signal is set.
		while (!parentQ.isEmpty()) {

			SignalCapacityInfoNode parentNode = parentQ.remove();
			ConnectionTerminationPoint stsEnvelope = (ConnectionTerminationPoint) parentNode.getMappedSTP();

			// The children looked up are those of the STS that carries this envelope.
			ProcessingSignal sameLevelSTS = stsEnvelope.getParentProcessingSignal();

			List<SignalCapacityInfoNode> leafNodes = new ArrayList<>();

			leafNodes.add(parentNode);

			List<ProcessingSignal> childSTSs = sameLevelSTS.getChildProcessingSignals();
			// j numbers the matching child STS under this parent and restarts at 1 for every
			// removed node, while i counts only parents that have no child STS.
			int j = 1;
			if (childSTSs != null && childSTSs.size() > 0) {

				// childSTSs.size() > 1 so do previous iteration, assuming sts order as a static model.
				if (!Utils.isEmpty(childSTSs)) {

					boolean levelToBeLoaded = false;
					SignalTerminationPointSpecification specToBeConsidered = null;
					ProcessingSignalSpecification psSpecToBeConsidered = null;
					// Finds the first child STS holding any CTP other than NOT_CONFIGURED_FOR_USE;
					// its STS spec decides which children are shown, and if every CTP is not
					// configured this level is skipped.
					for (ProcessingSignal sts : childSTSs) {

						List<ConnectionTerminationPoint> cTPs = sts.getChildCTPs();

						for (ConnectionTerminationPoint ctp : cTPs) {
							if (!ctp.getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE)) {
								levelToBeLoaded = true;
								specToBeConsidered = ctp.getSpecification();
								psSpecToBeConsidered = sts.getSpecification();
								break;
							}
						}

						if (levelToBeLoaded) {break;}
					}

					if (levelToBeLoaded) {

						for (ProcessingSignal sts : childSTSs) {
							// Only children of the chosen STS spec are walked, so a parent
							// carrying mixed STS kinds shows just one kind.
							if (!(sts.getSpecification().equals(psSpecToBeConsidered))) {
								continue;
							}

							// An address already holding a dash, for example "2-1", is kept; plain
							// or missing addresses become j.
							if (sts.getSignalAddress() == null || !sts.getSignalAddress().contains("-")) {
								sts.setSignalAddress("" + j);
							}

							List<ConnectionTerminationPoint> cTPs = sts.getChildCTPs();

							for (ConnectionTerminationPoint ctp : cTPs) {

								List<SignalTerminationPoint> ctps = new ArrayList<>();
								ctps.add(ctp);
								if (ctp.getSignalAddress() == null || !ctp.getSignalAddress().contains("-")) {
									ctp.setSignalAddress("" + j);
								}

								List<SignalCapacityInfoNode> createdNodes = new ArrayList<>();
								createdNodes.addAll(
										makeInfoNodesAndCTPs(parentNode, ctp.getSpecification(), ctps, 1, parentNode.getConfiguration(), sts, "", -1));
								// UNAVAILABLE and NOT_CONFIGURED_FOR_USE CTPs are queued so their
								// own child STS are walked on a later round, while VT levels are
								// loaded for every CTP now.
								if (ctp.getMappingMode().equals(MappingMode.UNAVAILABLE)
										|| ctp.getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE)) {
									parentQ.addAll(createdNodes);
								}

								loadVTHierarchy(ctp, createdNodes, j);

							}
							j++;

						}
					}
				}

			} // childSTSs are null so we have a static model now.
			else {
				// A leaf STS gets VT nodes only if its node has no children yet, which keeps a
				// node reached twice from getting VT nodes twice.
				boolean vtAlreadyLoaded = false;
				if (!Utils.isEmpty(leafNodes)) {
					SignalCapacityInfoNode node = leafNodes.get(0);
					if (!Utils.isEmpty(node.getChildCapacityNodes())) {
						vtAlreadyLoaded = true;
					}
				}
				if (!vtAlreadyLoaded) {
					// Passes i, the count of leaf parents so far, as the STS number;
					// prefixSignalAddressForVTGroup may replace it with the number before a dash
					// in the node's address.
					loadVTHierarchy(stsEnvelope, leafNodes, i);
				}
				i++;
			}

		}

	}

	/**
	 * This method loads the VT Hierarchy on the given CTP if they are not already loaded.
	 * 
	 * @param ctp
	 * @param createdNodes
	 * @param stsId
	 * @throws ValidationException
	 */
	private void loadVTHierarchy(ConnectionTerminationPoint ctp, List<SignalCapacityInfoNode> createdNodes, int stsId) throws ValidationException {
		// createdNodes must not be empty; every VT node is attached to its first entry, and that
		// entry's address prefix may replace stsId.
		stsId = prefixSignalAddressForVTGroup(createdNodes.get(0), stsId);
		List<ProcessingSignal> vtgs = ctp.getChildProcessingSignals();
		if (!Utils.isEmpty(vtgs)) {

			int vtgId = 1;
			// The first pass picks the spec of the VT CTPs to show: that of the last CTP across
			// all groups that is AVAILABLE, UNAVAILABLE or MAPPED. If none qualifies no VT node is
			// made, so a CTP whose VTs are all NOT_CONFIGURED_FOR_USE shows no VT level.
			SignalTerminationPointSpecification stpSpecToBeShown = null;

			for (ProcessingSignal vtg : vtgs) { // all VTG iteration.
				List<ProcessingSignal> vts = vtg.getChildProcessingSignals();

				for (ProcessingSignal vt : vts) {
					List<ConnectionTerminationPoint> childCTPs = vt.getChildCTPs();

					for (ConnectionTerminationPoint ctpvtEnvelope : childCTPs) {
						if (ctpvtEnvelope.getMappingMode().equals(MappingMode.AVAILABLE)
								|| ctpvtEnvelope.getMappingMode().equals(MappingMode.UNAVAILABLE)
								|| ctpvtEnvelope.getMappingMode().equals(MappingMode.MAPPED)) {
							stpSpecToBeShown = ctpvtEnvelope.getSpecification();
						}
					}
				}
			}
			if (stpSpecToBeShown == null) {return;}
			for (ProcessingSignal vtg : vtgs) { // all VTG iteration.

				// VT group addresses are stsId-vtgId with vtgId counting every group; example:
				// stsId 2 and the third group give "2-3".
				vtg.setSignalAddress("" + stsId + "-" + vtgId);
				List<ProcessingSignal> vts = vtg.getChildProcessingSignals();
				int vtId = 1;
				for (ProcessingSignal vt : vts) {

					List<ConnectionTerminationPoint> childCTPs = vt.getChildCTPs();
					// Each VT gets stsId-vtgId-vtId before its CTPs are checked; vtId grows per
					// CTP that gets a node, not per VT, so a VT with no matching CTP shares its
					// number with the next one. Example: stsId 2, group 1, after two matched CTPs
					// gives "2-1-3".
					vt.setSignalAddress("" + stsId + "-" + vtgId + "-" + vtId);
					for (ConnectionTerminationPoint ctpvtEnvelope : childCTPs) {

						// Specs are compared by reference with ==, not equals, so a CTP matches
						// only if it holds the same spec object as the one picked in the first
						// pass.
						if (stpSpecToBeShown == ctpvtEnvelope.getSpecification()) {

							List<SignalTerminationPoint> allctps = new ArrayList<>();
							ctpvtEnvelope.setSignalAddress("" + stsId + "-" + vtgId + "-" + vtId);
							allctps.add(ctpvtEnvelope);
							makeInfoNodesAndCTPs(createdNodes.get(0), ctpvtEnvelope.getSpecification(), allctps, 1, createdNodes.get(0).getConfiguration(),
									vt, "", -1);

							vtId++;
						}

					}
				}

				vtgId++;
			}
		}
	}

	/**
	 * Prefers STS that already exist under sameLevelSTS; only when none qualifies is the level
	 * built from the specification, which may create new processing signals.
	 */
	private List<SignalCapacityInfoNode> createNextLevelForGivenSTS(ProcessingSignal sameLevelSTS, SignalCapacityInfoNode currentNode,
			ProcessingSignalSpecification nextLevelSTSSpecification, Stack<Specification> pathStack) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.createNextLevelForGivenSTS()");
		}
		List<SignalCapacityInfoNode> nodeList = getNextLevelForSTSFromInstance(sameLevelSTS, currentNode, nextLevelSTSSpecification, pathStack);
		if (nodeList == null || nodeList.isEmpty()) {
			nodeList = getNextLevelForSTSFromDefinition(sameLevelSTS, currentNode, nextLevelSTSSpecification, pathStack);
		}
		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.createNextLevelForGivenSTS()");
		}
		return nodeList;
	}

	/**
	 * This method is used to get the next STS on the same level by matching the next level specification.
	 * 
	 * @param sameLevelSTS
	 * @param currentNode
	 * @param nextLevelSTSSpecification
	 * @param pathStack
	 * @return
	 * @throws ValidationException
	 */
	private List<SignalCapacityInfoNode> getNextLevelForSTSFromInstance(ProcessingSignal sameLevelSTS, SignalCapacityInfoNode currentNode,
			ProcessingSignalSpecification nextLevelSTSSpecification, Stack<Specification> pathStack) throws ValidationException {

		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.getNextLevelForSTSFromInstance()");
		}
		// Only ProcessingSignal entries of type STS in this child list are used; other objects are
		// ignored.
		List allSTSObjects = TechnologyHelper.getChildObjects(sameLevelSTS);
		List<SignalCapacityInfoNode> capacityInfoNodesCreated = new ArrayList<>();
		ProcessingSignalSpecification specInUse = null;

		// Pick the specification of the last STS whose CTP is configured for use.
		if (nextLevelSTSSpecification == null) {

			// If no STS child is configured, specInUse stays null, the loop below matches nothing,
			// and the empty result makes createNextLevelForGivenSTS fall back to the definition.
			for (Object stsObject : allSTSObjects) {
				if (stsObject instanceof ProcessingSignal) {
					ProcessingSignal sts = (ProcessingSignal) stsObject;
					if (sts.getProcessingSignalType().equals(ProcessingSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL)) {

						List<ConnectionTerminationPoint> alignedCTPs = sts.getChildCTPs();
						// Each STS child needs at least one CTP, because only the first is read,
						// both for its mode and for the node.
						ConnectionTerminationPoint alignedCTP = alignedCTPs.get(0);
						if (!alignedCTP.getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE)) {
							specInUse = sts.getSpecification();
						}
					}
				}
			}

		} else {
			specInUse = nextLevelSTSSpecification;
		}

		for (Object stsObject : allSTSObjects) {

			if (stsObject instanceof ProcessingSignal) {
				ProcessingSignal sts = (ProcessingSignal) stsObject;
				if (sts.getProcessingSignalType().equals(ProcessingSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL)) {
					List<ConnectionTerminationPoint> alignedCTPs = sts.getChildCTPs();
					ConnectionTerminationPoint alignedCTP = alignedCTPs.get(0);
					if (sts.getSpecification().equals(specInUse)) {
						List<SignalTerminationPoint> ctpList = new ArrayList<>();
						// NOT_CONFIGURED_FOR_USE STS are skipped even when their spec matches, so
						// the result lists only configured signals of that kind.
						if (alignedCTP.getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE)) {
							continue;
						}

						ctpList.add(alignedCTP);
						// One node per STS, mapped to its first CTP and attached under
						// currentNode.
						SignalCapacityInfoNode stsNodeCreated = makeInfoNodesAndCTPs(currentNode, alignedCTP.getSpecification(), ctpList, 1,
								currentNode.getConfiguration(), sts, "", -1).get(0);

						capacityInfoNodesCreated.add(stsNodeCreated);

					}

				}

			}
		}

		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.getNextLevelForSTSFromInstance()");
		}
		return capacityInfoNodesCreated;
	}

	/**
	 * This method is used to create the next level STS by following the predefined specification path on and from the given STS.
	 * Remember the flow is from top to bottom .
	 * 
	 * @param sameLevelSTS
	 * @param currentNode
	 * @param stsSpec
	 * @param pathStack
	 * @return
	 * @throws ValidationException
	 */
	private List<SignalCapacityInfoNode> getNextLevelForSTSFromDefinition(ProcessingSignal sameLevelSTS, SignalCapacityInfoNode currentNode,
			ProcessingSignalSpecification stsSpec, Stack<Specification> pathStack) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.getNextLevelForSTSFromDefinition()");
		}
		List<SignalCapacityInfoNode> newChildren = new ArrayList<>();
		List<SignalCapacityInfoNode> createdNodes = new ArrayList<>();
		Specification specToBeConsidered = null;
		TrailTerminationPoint trailTP = null;

		// The parent whose child STS specs are searched is sameLevelSTS when given; otherwise the
		// trail TP of an envelope node, or the node's own trail TP. For any other node type both
		// stay null.
		if (sameLevelSTS != null) {
			specToBeConsidered = sameLevelSTS.getSpecification();
		} else {
			// no parent STS is given, so the trail TP of the node is used as the parent
			if (currentNode.getMappedSTP().getTerminationPointSignalType().equals(TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE)) {
				SignalTerminationPoint parentSTP = ((ConnectionTerminationPoint) currentNode.getMappedSTP()).getTrailTP();
				trailTP = (TrailTerminationPoint) parentSTP;
				specToBeConsidered = parentSTP.getSpecification();
			} else if (currentNode.getMappedSTP() instanceof TrailTerminationPoint) {
				specToBeConsidered = currentNode.getMappedSTP().getSpecification();
				trailTP = (TrailTerminationPoint) currentNode.getMappedSTP();
			}

		}

		Map<ProcessingSignalSpecification, SpecificationRel> childSTSMap = TechnologyHelper.getChildProcessingSignalSpecification(specToBeConsidered,
				ProcessingSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL);

		// lowestCardinality becomes the smallest parents-to-child maximum among the child STS
		// specs; example: maxima 3 and 1 give 1. With no child specs it stays Integer.MAX_VALUE
		// and no STS is made or mapped.
		int lowestCardinality = Integer.MAX_VALUE;

		for (ProcessingSignalSpecification pss : childSTSMap.keySet()) {
			SpecificationRel rel = childSTSMap.get(pss);
			if (rel.getParentsToChildMax() < lowestCardinality) {
				lowestCardinality = rel.getParentsToChildMax();
			}
		}
		ProcessingSignalSpecification lowestCardinalitySTS = null;

		// Without a requested spec, the first spec in map order with that smallest maximum is
		// taken; with one, its own maximum replaces the smallest, so the requested spec must be a
		// key of the map.
		if (stsSpec == null) { // no tree is there on hand.

			for (ProcessingSignalSpecification pss : childSTSMap.keySet()) {

				SpecificationRel rel = childSTSMap.get(pss);
				if (rel.getParentsToChildMax() == lowestCardinality) {
					lowestCardinalitySTS = pss;
					break;
				}

			}
		} else {
			lowestCardinalitySTS = stsSpec;
			SpecificationRel rel = childSTSMap.get(lowestCardinalitySTS);
			lowestCardinality = rel.getParentsToChildMax();

		}

		// Existing children of that spec are reused, taken from the STS or, when none is given,
		// from the trail TP, which must then be set.
		List<ProcessingSignal> existingSTS = new ArrayList<>();
		if (sameLevelSTS != null) {
			for (ProcessingSignal ps : sameLevelSTS.getChildProcessingSignals()) {
				if (ps.getSpecification().equals(lowestCardinalitySTS)) {
					existingSTS.add(ps);
				}
			}
		} else {
			for (ProcessingSignal ps : trailTP.getChildProcessingSignals()) {

				if (ps.getSpecification().equals(lowestCardinalitySTS)) {
					existingSTS.add(ps);
				}
			}
		}

		// New STS are created only when none of that spec exist, and then exactly
		// lowestCardinality of them, each linked to the STS or trail TP parent.
		if (existingSTS.isEmpty() && lowestCardinality < Integer.MAX_VALUE) {
			for (int i = 0; i < lowestCardinality; i++) {
				existingSTS.add(makeAndAssociateProcessingSignal(lowestCardinalitySTS, sameLevelSTS == null ? trailTP : sameLevelSTS));
			}
		}

		if (lowestCardinality < Integer.MAX_VALUE) {
			// One node per STS up to the cardinality, with index i + 1, so existingSTS must hold
			// at least that many; example: cardinality 3 uses entries 0, 1 and 2 with indexes 1, 2
			// and 3.
			for (int i = 0; i < lowestCardinality; i++) {
				ProcessingSignal nextLevelSTS = existingSTS.get(i);

				Map<SignalTerminationPointSpecification, SpecificationRel> childSignalTerminationPointSpec = TechnologyHelper
						.getChildSignalTerminationPointSpec(lowestCardinalitySTS, TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE);

				SignalTerminationPointSpecification spe = null;
				for (SignalTerminationPointSpecification stpSpec : childSignalTerminationPointSpec.keySet()) {
					SpecificationRel rel = childSignalTerminationPointSpec.get(stpSpec);
					if (rel.getParentsToChildMax() == 1) {
						spe = stpSpec;
						break;
					}
				}

				List<SignalTerminationPoint> existingCTP = new ArrayList<>();
				existingCTP.addAll(nextLevelSTS.getChildCTPs());
				createdNodes.addAll(makeInfoNodesAndCTPs(currentNode, spe, existingCTP, 1, currentNode.getConfiguration(), nextLevelSTS, "", i + 1));

			}
		}

		// The VT part runs only when the path holds more than two specifications, enough for
		// envelope, VT group and VT; if no STS node was made, currentNode itself serves as the
		// envelope parent.
		if (!Utils.isEmpty(pathStack) && pathStack.size() > 2) {

			if (createdNodes.isEmpty()) {
				createdNodes.add(currentNode);
			}

			// Working on a clone keeps the caller's pathStack unchanged, so the pops here do not
			// affect processSTSPoppingAndMapping.
			@SuppressWarnings("unchecked") Stack<Specification> pathStackNew = (Stack<Specification>) pathStack.clone();
			if (pathStackNew.peek() instanceof ProcessingSignalSpecification) {
				// drop the STS level on top of the path
				pathStackNew.pop();
			}

			Specification nextSpec = pathStackNew.peek();

			// From the top the path must read envelope, VT group, VT at this point; the casts
			// throw ClassCastException for any other order.
			if (nextSpec instanceof SignalTerminationPointSpecification) {
				SignalTerminationPointSpecification stsEnvelopeSpec = (SignalTerminationPointSpecification) pathStackNew.pop();
				ProcessingSignalSpecification vtGroup = (ProcessingSignalSpecification) pathStackNew.pop();
				ProcessingSignalSpecification vtSpec = (ProcessingSignalSpecification) pathStackNew.pop();

				if (!Utils.isEmpty(pathStack)) {
					for (SignalCapacityInfoNode capacityNode : createdNodes) {

						// Only a VIRTUAL_TRIBUTARY_GROUP spec leads to VT nodes; for any other
						// type the STS nodes are returned without VT children.
						if (vtGroup.getProcessingSignalType().equals(ProcessingSignalType.VIRTUAL_TRIBUTARY_GROUP)) {
							Map<ProcessingSignalSpecification, SpecificationRel> vtgChildMap = TechnologyHelper
									.getChildProcessingSignalSpecification(stsEnvelopeSpec, ProcessingSignalType.VIRTUAL_TRIBUTARY_GROUP);
							SpecificationRel rel = vtgChildMap.get(vtGroup);
							int vtgCardinality = rel.getParentsToChildMax();

							List<ProcessingSignal> existingVTGs = capacityNode.getMappedSTP().getChildProcessingSignals();

							// Existing VT groups on the envelope are reused by position and the
							// rest created up to vtgCardinality; example: cardinality 7 with 2
							// existing reuses entries 0 and 1 and creates 5.
							for (int i = 0; i < vtgCardinality; i++) {
								ProcessingSignal vtg = null;
								if (!Utils.isEmpty(existingVTGs) && existingVTGs.size() > i) {
									vtg = existingVTGs.get(i);
								} else {
									vtg = makeAndAssociateProcessingSignal(vtGroup, capacityNode.getMappedSTP());
								}

								Map<ProcessingSignalSpecification, SpecificationRel> vtChildMap = TechnologyHelper
										.getChildProcessingSignalSpecification(vtGroup, ProcessingSignalType.VIRTUAL_TRIBUTARY);
								SpecificationRel vtRel = vtChildMap.get(vtSpec);
								int vtCardinality = vtRel.getParentsToChildMax();
								List<ProcessingSignal> existingAllVTs = vtg.getChildProcessingSignals();

								List<ProcessingSignal> existingMatchingVTs = new ArrayList<>();

								for (ProcessingSignal virtualT : existingAllVTs) {
									if (virtualT.getSpecification().equals(vtSpec)) {
										existingMatchingVTs.add(virtualT);
									}
								}

								ProcessingSignal vt = null;
								// VTs are reused by position in the same way, counting only VTs of
								// the chosen spec; VTs of other specs in the group are ignored.
								for (int j = 0; j < vtCardinality; j++) {
									if (!Utils.isEmpty(existingMatchingVTs) && existingMatchingVTs.size() > j) {
										vt = existingMatchingVTs.get(j);
									} else {
										vt = makeAndAssociateProcessingSignal(vtSpec, vtg);
									}

									Map<SignalTerminationPointSpecification, SpecificationRel> childSignalTerminationPointSpec = TechnologyHelper
											.getChildSignalTerminationPointSpec(vtSpec, TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE);

									SignalTerminationPointSpecification spe = null;
									for (SignalTerminationPointSpecification stpSpec : childSignalTerminationPointSpec.keySet()) {
										SpecificationRel relSpe = childSignalTerminationPointSpec.get(stpSpec);
										if (relSpe.getParentsToChildMax() == 1) {
											spe = stpSpec;
											break;
										}
									}
									List<SignalTerminationPoint> stpList = new ArrayList<>();
									stpList.addAll(vt.getChildCTPs());
									// VT nodes hang under their envelope node but take the
									// configuration of currentNode.
									newChildren.addAll(makeInfoNodesAndCTPs(capacityNode, spe, stpList, 1, currentNode.getConfiguration(), vt, "", -1));
								}

							}

						}

					}
				}

			}
		}

		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.getNextLevelForSTSFromDefinition()");
		}
		// When any VT nodes were made they replace the STS nodes as the result, so the caller
		// channelizes the deepest level reached.
		if (!Utils.isEmpty(newChildren)) {
			return newChildren;
		}
		return createdNodes;
	}

	/**
	 * This is used to create an TMF entity for STS.
	 * 
	 * @param pss
	 * @param parent
	 * @return
	 */
	private ProcessingSignal makeAndAssociateProcessingSignal(ProcessingSignalSpecification pss, Object parent) {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.makeAndAssociateProcessingSignal()");
		}
		ProcessingSignal ps = getStpManager().makeProcessingSignal();
		// The id comes from the ProcessingSignal sequence before any persisting, so a signal gets
		// an id even if it stays in memory only.
		ps.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(ProcessingSignal.class))));
		ps.setSpecification(pss);
		// createEntity() decides whether the signal is persisted; the returned instance replaces
		// ps, and the parent link and attributes are set on that instance afterwards.
		if (createEntity()) {
			ps = new SignalTerminationPointManagerImpl().createEntity(ps);
		}

		// A ProcessingSignal parent sets the parent signal and a SignalTerminationPoint parent
		// sets the parent signal TP; any other object, including null, leaves both unset.
		if (parent instanceof ProcessingSignal) {
			ps.setParentProcessingSignal(((ProcessingSignal) parent));
		}

		if (parent instanceof SignalTerminationPoint) {
			ps.setParentSignalTP((SignalTerminationPoint) parent);
		}

		ps.setProcessingSignalType(pss.getProcessingSignalType());
		ps.setName(pss.getName());
		ps.setRateCode(pss.getRateCode());
		ps.setProcessingSignalType(pss.getProcessingSignalType());
		// Every signal made here gets child relation type MULTIPLEXES.
		ps.setChildSignalRelType(SignalRelType.MULTIPLEXES);

		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.makeAndAssociateProcessingSignal()");
		}
		return ps;
	}

	/**
	 * This method is used to express the configuration at the capacity node(channelizing the parents and in memory creatin of its direct childs)
	 * on the expressed configuration on the node for specification
	 * 
	 */
	@Override
	public void expressNewConfiguration(SignalCapacityInfoNode expressedConfOnNode, MultiplexedFacility facility) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.expressNewConfiguration()");

		}
		// Nodes that are already channelized are left as they are.
		if (expressedConfOnNode.isIsNodeChannelized()) {return;}
		String expRcString = expressedConfOnNode.getExpressedRateCode();

		if (isDebugEnabled) {
			log.debug("", "Expressed Configuration on node " + expressedConfOnNode.getMappedSTP().getName() + " for rate code "
					+ expressedConfOnNode.getExpressedRateCode());
		}
		// "NONE" removes the node's configuration; a null rate code means nothing was expressed,
		// so nothing changes.
		if (expRcString != null && expRcString.equals("NONE")) {
			removeConfigurationFromThisNode(expressedConfOnNode, facility);
			return;
		} else if (expRcString == null) {
			return;
		}
		// The expressed rate code is looked up by an exact name match, and only the first match is
		// used.
		CapacityManager capMgr = PersistenceHelper.makeCapacityManager();
		RateCodeSearchCriteria rcCriteria = capMgr.makeRateCodeSearchCriteria();
		CriteriaItem crItem = rcCriteria.makeCriteriaItem();
		crItem.setName("name");
		crItem.setValue(expressedConfOnNode.getExpressedRateCode());
		crItem.setOperator(CriteriaOperator.EQUALS);
		rcCriteria.setCriteriaItem(crItem);
		List<RateCode> rcs = null;
		// A failed lookup is passed on to the caller.
		try {
			rcs = capMgr.findRateCode(rcCriteria);
		} catch (ValidationException e) {
			throw e;
		}

		// If no rate code matches the name, the method ends without any change.
		if (rcs != null && !rcs.isEmpty()) {
			RateCode destinitionCode = rcs.get(0);
			// Three cases in order: the node's own rate equals the target, so the node itself is
			// channelized; the first child already has the target rate, so each channelizable
			// child not yet channelized is channelized; otherwise a path down to the target is
			// worked out below.
			if (expressedConfOnNode.getMappedSTP().getRateCode().equals(destinitionCode)) {
				channelizeANode(expressedConfOnNode, facility);

				return;
			} else if (!Utils.isEmpty(expressedConfOnNode.getChildCapacityNodes())) {
				SignalCapacityInfoNode childNode = expressedConfOnNode.getChildCapacityNodes().get(0);
				if (childNode.getMappedSTP().getRateCode().equals(destinitionCode)) {

					for (SignalCapacityInfoNode node : expressedConfOnNode.getChildCapacityNodes()) {
						if (!node.isIsNodeChannelized() && node.isIsThisNodeChannelizable()) {
							channelizeANode(node, facility);
						}
					}

					return;
				}
			}

			SignalTerminationPoint sourceStp = expressedConfOnNode.getMappedSTP();

			// An optical carrier drops its child nodes and is configured through its STS signals;
			// any other trail TP is replaced by its first child node, which must exist.
			if (sourceStp instanceof TrailTerminationPoint) {

				if (sourceStp.getTerminationPointSignalType().equals(TerminationPointSignalType.OPTICAL_CARRIER)) {
					expressedConfOnNode.getChildCapacityNodes().clear();
					expressConfigurationDirectlyToGivenSTS(expressedConfOnNode, destinitionCode, facility);
					return;
				} else {
					expressedConfOnNode = expressedConfOnNode.getChildCapacityNodes().get(0);
				}
			}

			sourceStp = expressedConfOnNode.getMappedSTP();

			validateDeviceTerminations(destinitionCode, facility);
			List<Stack<Specification>> allPaths;
			// The last argument tells the path search whether the source node maps a CTP.
			allPaths = TechnologyHelper.getAllPathsForSONET(sourceStp.getRateCode(), destinitionCode,
					(expressedConfOnNode.getMappedSTP() instanceof ConnectionTerminationPoint) ? true : false);

			// Of all paths from the source rate to the target, the shortest is applied; the child
			// nodes are cleared first so the new ones replace them.
			Stack<Specification> pathStack = getPathToBeConsidered(allPaths);
			expressedConfOnNode.getChildCapacityNodes().clear();
			performConfigurationForPath(expressedConfOnNode, pathStack, facility);

			if (isDebugEnabled) {
				log.debug("", "Exiting SONETCapacityConfigurationUtil.expressNewConfiguration()");
			}
		}

	}

	/**
	 * This is used to express the configuration on the STS signals directly below the given optical carrier node.
	 * 
	 * @param parentOCNode
	 * @param destinitionCode
	 * @param facility
	 * @throws ValidationException
	 */
	public void expressConfigurationDirectlyToGivenSTS(SignalCapacityInfoNode parentOCNode, RateCode destinitionCode, MultiplexedFacility facility)
			throws ValidationException {

		SignalTerminationPoint oc = parentOCNode.getMappedSTP();
		List<SignalCapacityInfoNode> returnedNodes = new ArrayList<>();

		Map<ProcessingSignalSpecification, SpecificationRel> childMap = TechnologyHelper.getChildProcessingSignalSpecification(oc.getSpecification(),
				ProcessingSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL);

		// Walks the carrier's child STS specs once, tracking both the spec with the lowest nominal
		// bit rate and a spec whose rate code equals the target; if several match, the last in map
		// order wins.
		int stsCardinality = 0;
		ProcessingSignalSpecification psSpecToBeConsidered = null;
		ProcessingSignalSpecification lowestRateCodeStsSpec = null;

		for (ProcessingSignalSpecification psSpec : childMap.keySet()) {

			if (lowestRateCodeStsSpec == null) {
				lowestRateCodeStsSpec = psSpec;
			}

			if (psSpec.getRateCode().getNominalBitRate().doubleValue() < lowestRateCodeStsSpec.getRateCode().getNominalBitRate().doubleValue()) {
				lowestRateCodeStsSpec = psSpec;
			}

			if (psSpec.getRateCode().equals(destinitionCode)) {
				psSpecToBeConsidered = psSpec;
				SpecificationRel rel = childMap.get(psSpec);
				stsCardinality = rel.getParentsToChildMax();
			}
		}
		RateCode intermediateDestinitionCode = destinitionCode;
		// When no STS spec has the target rate, the lowest bit rate STS is used while its nodes
		// still carry the original target, so the recursive call below continues down from there.
		if (psSpecToBeConsidered == null) {
			psSpecToBeConsidered = lowestRateCodeStsSpec;
			stsCardinality = childMap.get(psSpecToBeConsidered).getParentsToChildMax();
		}

		List<ProcessingSignal> allProcessingSignals = oc.getChildProcessingSignals();

		List<ProcessingSignal> processingSignalToBeConsidered = new ArrayList<>();

		// Existing STS on the carrier with the chosen rate are reused; only when there are none
		// are stsCardinality new ones created.
		for (ProcessingSignal ps : allProcessingSignals) {
			if (ps.getRateCode().equals(psSpecToBeConsidered.getRateCode())) {
				processingSignalToBeConsidered.add(ps);

			}
		}

		if (Utils.isEmpty(processingSignalToBeConsidered)) {

			for (int i = 0; i < stsCardinality; i++) {
				processingSignalToBeConsidered.add(makeAndAssociateProcessingSignal(psSpecToBeConsidered, oc));
			}

		}

		Map<SignalTerminationPointSpecification, SpecificationRel> childStpMap = TechnologyHelper
				.getChildSignalTerminationPointSpec(psSpecToBeConsidered, TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE);
		SignalTerminationPointSpecification childStpSpec = null;

		// The envelope spec is whatever key the map iterates last; with a single child spec it is
		// simply that one.
		for (SignalTerminationPointSpecification stpSpec : childStpMap.keySet()) {
			childStpSpec = stpSpec;
		}

		int i = 1;
		// Nodes get indexes 1, 2, 3 in signal order and the carrier's signal address as prefix
		// text.
		for (ProcessingSignal ps : processingSignalToBeConsidered) {
			List<ConnectionTerminationPoint> childCtps = ps.getChildCTPs();
			List<SignalTerminationPoint> stpList = new ArrayList<>();
			stpList.addAll(childCtps);

			returnedNodes.addAll(
					makeInfoNodesAndCTPs(parentOCNode, childStpSpec, stpList, 1, parentOCNode.getConfiguration(), ps, parentOCNode.getMappedSTP().getSignalAddress(), i));
			i++;
		}

		// Each new STS node is given the target rate name and expressed again, so a node whose
		// rate already equals the target is channelized and the others are configured down a path.
		for (SignalCapacityInfoNode capNode : returnedNodes) {
			capNode.setExpressedRateCode(destinitionCode.getName());

			expressNewConfiguration(capNode, facility);
		}

	}

	/**
	 * this is used to apply, the shortest path to configure the node, this method makes the call to down stream configurations.
	 * 
	 * @param expressedConfOnNode
	 * @param pathStack
	 * @param facility
	 * @throws ValidationException
	 */
	private void performConfigurationForPath(SignalCapacityInfoNode expressedConfOnNode, Stack<Specification> pathStack, MultiplexedFacility facility)
			throws ValidationException {

		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.performConfigurationForPath()");
		}

		// Children are cleared before the mode check, so even the early return leaves the node
		// with no child nodes.
		expressedConfOnNode.getChildCapacityNodes().clear();

		SignalTerminationPoint stp = expressedConfOnNode.getMappedSTP();

		// a CTP that is already configured for use is left as it is
		if (stp instanceof ConnectionTerminationPoint
				&& !((ConnectionTerminationPoint) stp).getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE)) {
			return;
		}

		// Gets the deepest nodes created along the path and channelizes each in order; an empty
		// result channelizes nothing.
		List<SignalCapacityInfoNode> nodesToBeChannelized = processSTSPoppingAndMapping(pathStack, expressedConfOnNode);

		for (SignalCapacityInfoNode node : nodesToBeChannelized) {

			channelizeANode(node, facility);

		}

		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.performConfigurationForPath()");
		}
	}

	/**
	 * This is used to get one shortest path for applying configuration.
	 * 
	 * @param allPaths
	 * @return
	 */
	private Stack<Specification> getPathToBeConsidered(List<Stack<Specification>> allPaths) {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.getPathToBeConsidered()");
		}

		// selecting the shortest path; the first one wins on equal length.
		Stack<Specification> sesPath = null;
		// An empty list gives null; example: path sizes 5, 3, 3 select the first path of size 3.
		for (Stack<Specification> path : allPaths) {
			if (sesPath == null || sesPath.size() > path.size()) {

				sesPath = path;
			}
		}

		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.getPathToBeConsidered()");
		}

		return sesPath;
	}

	/**
	 * This is used to remove the in-memory (TMF) instance dependent references from a node.
	 * 
	 * @param nodeToBeChannelized
	 */
	@Override public void removeInMemoryAssociationAndClearChildList(SignalCapacityInfoNode nodeToBeChannelized) {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.removeInMemoryAssociationAndClearChildList()");
		}
		// Only the child list is cleared; the STP mapped to the node and its signals are not
		// touched.
		nodeToBeChannelized.getChildCapacityNodes().clear();

		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.removeInMemoryAssociationAndClearChildList()");
		}
	}

	/**
	 * This method is used to get the available rate codes from the node for expressed configuration, by doing a complete nested search on all children.
	 * 
	 * @param expressedConfOnNode
	 * @return
	 * @throws ValidationException
	 */
	@Override public Map<RateCode, Integer> getAllAvailableRateCodesFromNode(SignalCapacityInfoNode expressedConfOnNode) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
		// A fresh map is filled by the overload below, starting with a parent cardinality of 1.
		Map<RateCode, Integer> rateCodesWithStatus = new HashMap<>();
		this.getAllAvailableRateCodesFromNode(expressedConfOnNode.getMappedSTP(), rateCodesWithStatus, 1);
		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
		return rateCodesWithStatus;
	}

	/**
	 * This is a helper method which is used by the api getAllAvailableRateCodesFromNode to return total response list.
	 * 
	 * @param stp
	 * @param rateCodesWithStatus
	 * @param parentCardinality
	 */
	public void getAllAvailableRateCodesFromNode(SignalTerminationPoint stp, Map<RateCode, Integer> rateCodesWithStatus, int parentCardinality) {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
		Specification sameLevelSTSSpec = null;
		// The starting spec depends on the node: for an OC trail TP the child STS spec with
		// maximum 1, the last one if several have it; for an STS trail TP its own spec; for a CTP
		// the spec of its parent signal, or else of its trail TP.
		if (stp instanceof TrailTerminationPoint) {
			if (stp.getTerminationPointSignalType().equals(TerminationPointSignalType.OPTICAL_CARRIER)) {
				Map<ProcessingSignalSpecification, SpecificationRel> childMap = TechnologyHelper.getChildProcessingSignalSpecification(
						stp.getSpecification(), ProcessingSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL);
				for (ProcessingSignalSpecification pss : childMap.keySet()) {
					SpecificationRel rel = childMap.get(pss);
					if (rel.getParentsToChildMax() == 1) {
						sameLevelSTSSpec = pss;
					}
				}
			} else if (stp.getTerminationPointSignalType().equals(TerminationPointSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL)) {
				sameLevelSTSSpec = stp.getSpecification();
			}
		} else {
			// Any STP that is not a trail TP is cast to ConnectionTerminationPoint.
			ProcessingSignal parentProcessingSignal = ((ConnectionTerminationPoint) stp).getParentProcessingSignal();
			if (parentProcessingSignal != null) {
				sameLevelSTSSpec = parentProcessingSignal.getSpecification();
			} else {
				SignalTerminationPoint trailTP = ((ConnectionTerminationPoint) stp).getTrailTP();
				if (trailTP != null) {
					sameLevelSTSSpec = trailTP.getSpecification();
				}
			}

		}

		// Without a starting spec the map is left as it was.
		if (sameLevelSTSSpec == null) {return;}

		this.getAllAvailableRateCodesFromNodeForSONET(sameLevelSTSSpec, rateCodesWithStatus, parentCardinality);
		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
		}
	}

	/**
	 * Currently only puts the given parent node into a new queue; no sub-tree is created.
	 * 
	 * @param actualParentNode
	 * @param specPath
	 * @param channelize
	 * @param facility
	 * @throws ValidationException
	 */
	@Override public void createSubTreeFromSpecificationTillAmbiguity(SignalCapacityInfoNode actualParentNode, Stack<Specification> specPath,
			boolean channelize, MultiplexedFacility facility) throws ValidationException {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.createSubTreeFromSpecificationTillAmbiguity()");
		}
		Queue<SignalCapacityInfoNode> parentQ = new LinkedBlockingQueue<SignalCapacityInfoNode>();

		parentQ.add(actualParentNode);

		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.createSubTreeFromSpecificationTillAmbiguity()");
		}

	}

	/*
	 * This utility is used to get all the available rate codes on the given node expressed configuration by invoking all the child specifications
	 * recursively and hence the furthest search. The Map is filled in, once the search is over.
	 */
	public void getAllAvailableRateCodesFromNodeForSONET(Specification specification, Map<RateCode, Integer> rateCodesWithStatus, int parentCardinality) {
		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.getAllAvailableRateCodesFromNodeForSONET()");
		}
		RateCode rc = null;
		// Only STP and processing signal specs give a rate code; for any other spec type rc stays
		// null and null becomes a map key.
		if (specification instanceof SignalTerminationPointSpecification) {
			rc = ((SignalTerminationPointSpecification) specification).getRateCode();
		} else if (specification instanceof ProcessingSignalSpecification) {
			rc = ((ProcessingSignalSpecification) specification).getRateCode();
		}

		Integer currentCardinality = rateCodesWithStatus.get(rc);

		// A first visit of a rate code stores parentCardinality * 0, which is 0; a later visit
		// stores the stored value times the new parentCardinality. Example: visits with 3 then 7
		// store 0, then 0 * 7 = 0.
		if (currentCardinality == null) {
			rateCodesWithStatus.put(rc, new Integer(parentCardinality * 0));
		} else {
			rateCodesWithStatus.put(rc, new Integer(currentCardinality.intValue() * parentCardinality));
		}

		// All child signal specs are fetched with no type filter; SUPPORTS and CHILDREQUIRES
		// relations are skipped, and each other relation's maximum becomes the child's
		// parentCardinality in the recursive call.
		Map<Specification, SpecificationRel> childSpecMap = TechnologyHelper.getChildSignalSpecifications(specification, null);

		Set<Specification> specSet = childSpecMap.keySet();
		for (Specification stpSpec : specSet) {

			SpecificationRel rel = childSpecMap.get(stpSpec);
			if (rel.getSignalSpecRelType().equals(SignalRelType.SUPPORTS) || rel.getSignalSpecRelType().equals(SignalRelType.CHILDREQUIRES)) {
				continue;
			}
			int cardinality = rel.getParentsToChildMax();
			getAllAvailableRateCodesFromNodeForSONET(stpSpec, rateCodesWithStatus, cardinality);
		}

		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.getAllAvailableRateCodesFromNodeForSONET()");
		}
	}

	/**
	 * this api is used to pop the shortest path and configure the parents as required.
	 * 
	 * @param pathStack
	 * @param expressedConfOnNode
	 * 
	 * @throws ValidationException
	 */
	private List<SignalCapacityInfoNode> processSTSPoppingAndMapping(Stack<Specification> pathStack, SignalCapacityInfoNode expressedConfOnNode)
			throws ValidationException {

		if (isDebugEnabled) {
			log.debug("", "Entered SONETCapacityConfigurationUtil.processSTSPoppingAndMapping()");
		}

		// The current level starts as the expressed node; each round over consecutive STS specs on
		// top of the path replaces it with the nodes made one level lower.
		List<SignalCapacityInfoNode> parentNodeListQ = new ArrayList<>();
		parentNodeListQ.add(expressedConfOnNode);
		expressedConfOnNode.getChildCapacityNodes().clear();

		// A null or empty path, or one whose top is not an STS spec, skips the loop and returns an
		// empty list.
		Specification pathStackSpec = pathStack != null && !pathStack.isEmpty() ? pathStack.peek() : null;

		boolean isThisSTSSpec = (pathStackSpec instanceof ProcessingSignalSpecification
				&& ((ProcessingSignalSpecification) pathStackSpec).getProcessingSignalType().equals(ProcessingSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL));

		List<SignalCapacityInfoNode> newParentsQ = null;
		// Example: path from the top STS-A, STS-B, SPE, VTG, VT. Round one pops STS-A, sees STS-B
		// next and builds STS-B nodes under the expressed node; round two pops STS-B, sees SPE and
		// takes the last-level branch.
		while (isThisSTSSpec) {
			// Pops from the caller's stack itself, so pathStack is consumed as the levels are
			// handled.
			ProcessingSignalSpecification currentSTSSpec = (ProcessingSignalSpecification) pathStack.pop();
			Specification nextLevel = pathStack.isEmpty() ? null : pathStack.peek();
			ProcessingSignalSpecification nextLevelSpec = null;
			if (nextLevel instanceof ProcessingSignalSpecification) {
				nextLevelSpec = ((ProcessingSignalSpecification) nextLevel);
			}

			// True only if another STS spec follows, which decides between the last-level branch
			// and another round.
			isThisSTSSpec = nextLevelSpec instanceof ProcessingSignalSpecification
					&& nextLevelSpec.getProcessingSignalType().equals(ProcessingSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL);

			// Last STS level: the expressed node itself, not the nodes of earlier rounds, is
			// compared with the popped spec's rate. On a match the next level is built from its
			// parent signal, null for a non-CTP, with the rest of the path, which lets the
			// definition step add VT levels; without a match newParentsQ keeps its earlier value.
			if (!isThisSTSSpec) {

				SignalTerminationPoint stp = expressedConfOnNode.getMappedSTP();
				if (stp.getRateCode().equals(currentSTSSpec.getRateCode())) {
					ProcessingSignal sts = null;
					if (stp instanceof ConnectionTerminationPoint) {
						sts = ((ConnectionTerminationPoint) stp).getParentProcessingSignal();
					}

					newParentsQ = new ArrayList<>();
					newParentsQ.addAll(createNextLevelForGivenSTS(sts, expressedConfOnNode, null, pathStack));

				}
				// The loop ends here, since isThisSTSSpec is false.
				continue;
			}

			// Another STS level follows: each node of the current level gets children of exactly
			// nextLevelSpec, and their union becomes the next level. Each node must map a CTP.
			newParentsQ = new ArrayList<>();
			for (SignalCapacityInfoNode capacityInfoNode : parentNodeListQ) {
				ProcessingSignal parentSTS = ((ConnectionTerminationPoint) capacityInfoNode.getMappedSTP()).getParentProcessingSignal();
				newParentsQ.addAll(createNextLevelForGivenSTS(parentSTS, capacityInfoNode, nextLevelSpec, pathStack));

			}
			parentNodeListQ = newParentsQ;
		}

		List<SignalCapacityInfoNode> nodesToBeReturned = new ArrayList<>();
		if (newParentsQ != null && !newParentsQ.isEmpty()) {
			nodesToBeReturned.addAll(newParentsQ);
		}

		if (isDebugEnabled) {
			log.debug("", "Exiting SONETCapacityConfigurationUtil.processSTSPoppingAndMapping()");
		}
		return nodesToBeReturned;
	}

	/**
	 * Returns the number before the first dash in the node's STP address, otherwise the given
	 * stsId; example: "4-2" gives 4, while "3" keeps stsId. A dash at index 0 is ignored; the
	 * address must not be null, and a non-numeric prefix makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private int prefixSignalAddressForVTGroup(SignalCapacityInfoNode stsNode, int stsId) {
		String stsSignalAddress = stsNode.getMappedSTP().getSignalAddress();

		int indexOfStartingNumber = stsSignalAddress.indexOf("-");
		if (indexOfStartingNumber > 0) {
			String parentSignalStartingNumber = stsSignalAddress.substring(0, indexOfStartingNumber);
			if (!Utils.checkBlank(parentSignalStartingNumber)) {
				int parentNbr = Integer.parseInt(parentSignalStartingNumber);
				stsId = parentNbr;
			}
		}

		return stsId;
	}

}
