/*
 * Builds an in-memory tree of SignalCapacityInfoNode objects that mirrors the SDH hierarchy (AUG,
 * AU, VC, TUG, TU and container CTPs) below a multiplexed facility's termination point. It reuses
 * existing processing signals and makes missing ones from the specifications. Loading starts at
 * traverseTreeAndUpdadteConfiguration, which picks the starting level and then walks nodes
 * breadth-first in createSubTreeFromThisNode. expressNewConfiguration applies a chosen rate code,
 * either as a direct VC-level mapping or by popping one specification path level by level (AUG,
 * AU, VC, TUG) and then channelizing the leaf nodes. Signal addresses are four hyphen-separated
 * numbers, and the first field, J, is parsed from parent addresses to number children.
 */
package oracle.communications.inventory.api.technologies.multiplexedtechnologies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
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
import oracle.communications.platform.persistence.Persistent;

/**
 * SDH subclass of JETCapacityConfigurationUtil that overrides the tree-loading, child-clearing,
 * configuration and rate-code hooks. Helpers it calls but does not define, such as
 * makeInfoNodesAndCTPs, channelizeANode, removeConfigurationFromThisNode,
 * validateDeviceTerminations, getStpManager and createEntity, come from the superclass chain.
 */
public class SDHCapacityConfigurationUtil extends JETCapacityConfigurationUtil
{

    /**
     * Instance logger; every debug line below is guarded by the cached flag rather than by asking
     * the logger each time.
     */
    private final Log log = LogFactory.getLog(TDMConnectivityManagerImpl.class);
    /**
     * Read once when the object is constructed, so a log level changed afterwards does not switch
     * this instance's debug output on or off.
     */
    private final boolean isDebugEnabled = log.isDebugEnabled();

    /**
     * Adds only a guarded debug line and returns whatever the inherited
     * loadJETCarrierConfiguration builds for the facility and termination point; a
     * ValidationException passes through unchanged.
     */
    public MultiplexedFacilityCapacityConfiguration loadSDHCapacityConfiguration(MultiplexedFacility facility, SignalTerminationPoint stp) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.loadJETCarrierConfiguration()");
        }
        return loadJETCarrierConfiguration(facility, stp);
    }

    /**
     * Pops the root node, grows its first level, then hands off to the breadth-first walk. A
     * VC-type root is finished by loadConfigurationForVirtualPath. A trail with child signals is
     * rebuilt from instances: it counts as augmented when the chosen signal is an AU, and the VC's
     * container CTP then becomes the start node; otherwise it counts as concatenated and the root
     * is pushed back. A trail with no child signals is built from its specification, through
     * nested AUGs or directly through an AU. The node left on top of the stack seeds
     * createSubTreeFromThisNode.
     */
    @Override
    public void traverseTreeAndUpdadteConfiguration(Stack<SignalCapacityInfoNode> parentNodesStack, MultiplexedFacility facility) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.traverseTreeAndUpdadteConfiguration()");
        }
        // The stack must hold the root on top; on an empty stack pop throws EmptyStackException.
        SignalCapacityInfoNode capcityRootNode = parentNodesStack.pop();

        // Virtual-container roots return here, so no subtree walk runs for them.
        if (capcityRootNode.getMappedSTP().getTerminationPointSignalType().equals(TerminationPointSignalType.VIRTUAL_CONTAINER))
        {
            loadConfigurationForVirtualPath(capcityRootNode);
            return;
        }

        // check if facility is augmented
        TrailTerminationPoint ttp = (TrailTerminationPoint)capcityRootNode.getMappedSTP();
        // Every other root is cast to TrailTerminationPoint on the line above, so a different
        // termination point kind throws ClassCastException. Existing child processing signals mean
        // the trail was configured before, and the tree is rebuilt from those instances.
        List<ProcessingSignal> childProcessingSignals = ttp.getChildProcessingSignals();
        if (childProcessingSignals != null && childProcessingSignals.size() > 0)
        {
            // The first child signal is treated as the AUG.
            ProcessingSignal aug = childProcessingSignals.get(0);

            // find the AU with cardinality 1 under the AUG
            Map<ProcessingSignalSpecification, SpecificationRel> childAUMap = TechnologyHelper.getChildProcessingSignalSpecification(aug.getSpecification(), ProcessingSignalType.ADMINISTRATIVE_UNIT);

            // Looks for the AU specification whose parent-to-child maximum under the AUG
            // specification is 1. The loop stops at the first such entry in map order and leaves
            // null when no entry has that maximum.
            ProcessingSignalSpecification cardinality1Spec = null;
            for (ProcessingSignalSpecification psSpec : childAUMap.keySet())
            {
                SpecificationRel rel = childAUMap.get(psSpec);
                if (rel.getParentsToChildMax() == 1)
                {
                    cardinality1Spec = psSpec;
                    break;
                }
            }

            ProcessingSignal au = null;

            // Finds the instance AU of that specification under the AUG; a null specification
            // matches nothing.
            for (ProcessingSignal auToBeConsidered : aug.getChildProcessingSignals())
            {
                if (auToBeConsidered.getSpecification().equals(cardinality1Spec))
                {
                    au = auToBeConsidered;
                    break;
                }
            }

            // Falls back to the trail's first child, which is the same signal taken as the AUG
            // above. When that signal is an AUG, the type check below fails and the concatenated
            // branch pushes the root back.
            if (au == null)
            {
                au = ttp.getChildProcessingSignals().get(0);
            }
            // Augmented case: the first VC under the AU and that VC's first CTP give a single
            // child node, which is pushed so the walk starts from it. An AU with no VC, or a VC
            // with no CTP, makes get(0) throw IndexOutOfBoundsException.
            if (au != null && au.getProcessingSignalType().equals(ProcessingSignalType.ADMINISTRATIVE_UNIT))
            {
                // we are augmented

                List<ProcessingSignal> vcs = au.getChildProcessingSignals();
                ProcessingSignal vc = vcs.get(0);

                List<ConnectionTerminationPoint> cTPs = vc.getChildCTPs();
                ConnectionTerminationPoint sameLevelCTP = cTPs.get(0);
                List<SignalTerminationPoint> stps = new ArrayList<SignalTerminationPoint>();
                stps.add(sameLevelCTP);

                if (isDebugEnabled)
                {
                    log.debug("", "Creating Capacity Node for ConnectionTerminationPoint for Specification (From Instance)" + sameLevelCTP.getSpecification().getName());
                }

                // One node is made from that single existing CTP, with the VC as its parent
                // signal, a count of 1 and an empty address.
                List<SignalCapacityInfoNode> signalInfoNodes =
                          makeInfoNodesAndCTPs(capcityRootNode, sameLevelCTP.getSpecification(),
                                               stps, 1, capcityRootNode.getConfiguration(), vc, "",-1);

                // Only the first returned node is kept as the walk's starting point.
                SignalCapacityInfoNode childNode = signalInfoNodes.get(0);
                parentNodesStack.push(childNode);
            }
            else
            {
                // we are concatenated
                parentNodesStack.push(capcityRootNode);
            }
        }
        else
        {
            // check augmented and add to loading queue

                //check AUGs for thisFacility
                List<ProcessingSignalSpecification> allAugSpecs = getChildProcessingSignalSpecification(ttp.getSpecification(), ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);
                // With no instances yet, the definition decides: the first AUG specification
                // allowed under the trail specification, or null when there is none.
                ProcessingSignalSpecification augSpec = allAugSpecs != null && allAugSpecs.size() > 0? allAugSpecs.get(0) : null;
                if (isDebugEnabled)
                {
                    log.debug("", "Processing AUG for AUG Specification" + (augSpec != null ? augSpec.getName() : null));
                }
                Map<ProcessingSignalSpecification, SpecificationRel> augChildRelMap = null;
                // A further AUG level under the AUG specification is what selects the nested-AUG
                // branch below.
                if (augSpec != null)
                {
                    //if augmented add further AUGs to the loading queue
                    augChildRelMap = TechnologyHelper.getChildProcessingSignalSpecification(augSpec, ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);

                }
                // Without nested AUGs, including when there is no AUG specification at all, only
                // AU specifications hung directly on the trail specification are tried. If there
                // are none, nothing is pushed and the walk below has no new start node.
                if (augChildRelMap == null || augChildRelMap.keySet().isEmpty())
                {
                    //check AUs instead of AUGs
                    Map<ProcessingSignalSpecification, SpecificationRel> childAUMap = TechnologyHelper.getChildProcessingSignalSpecification(ttp.getSpecification(), ProcessingSignalType.ADMINISTRATIVE_UNIT);

                    if (childAUMap != null && childAUMap.size() > 0)
                    {
                        ProcessingSignalSpecification auSpec = null;

                        // Keeps the last key in the map's iteration order.
                        for (ProcessingSignalSpecification pss : childAUMap.keySet())
                        {
                            auSpec = pss;
                        }

                        List<SignalCapacityInfoNode> signalInfoNodes = new ArrayList<SignalCapacityInfoNode>();
                        int j = 0;
                        // aug is null and J is 0, so a new AU is made directly under the trail
                        // with address "0-0-0-0". Its VC and container node follow with the same
                        // address.
                        makeThisLevelCapacityNodeFromAU(capcityRootNode, signalInfoNodes, null, auSpec, 1, j);
                        SignalCapacityInfoNode childNode = signalInfoNodes.get(0);
                        parentNodesStack.push(childNode);

                    }
                }
                else
                {
                    // make this Level 0 nodes
                    List<SignalCapacityInfoNode> signalInfoNodes = makeThisLevelCapacityNodeFromAUG(capcityRootNode, augSpec, 1, ttp, 0);
                    // Nested AUGs: one AUG is made under the trail, numbered with the trail
                    // address's J, and its AU, VC and container node follow. Existing AUGs are
                    // only searched under a processing-signal parent, so none are reused here. The
                    // first container node becomes the walk's start.
                    SignalCapacityInfoNode childNode = signalInfoNodes.get(0);
                    parentNodesStack.push(childNode);
                }
        }

        // LinkedBlockingQueue serves as a plain FIFO here, giving a level-by-level walk.
        Queue<SignalCapacityInfoNode> parentQ = new LinkedBlockingQueue<SignalCapacityInfoNode>();
        // Only the top node is taken. When the branches above pushed nothing, the top is whatever
        // the caller left below the root, or the stack is empty and no walk runs.
        if (!parentNodesStack.isEmpty())
        {
            parentQ.add(parentNodesStack.pop());
            createSubTreeFromThisNode(parentQ);
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.traverseTreeAndUpdadteConfiguration()");
        }
    }

    /**
     * Seeds the breadth-first instance walk of createSubTreeFromThisNode with the given node
     * alone.
     */
    @Override
    public void createSubTreeFromSpecificationTillAmbiguity(SignalCapacityInfoNode actualParentNode, Stack<Specification> specPath, boolean channelize, MultiplexedFacility facility) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.createSubTreeFromSpecificationTillAmbiguity()");
        }
        Queue<SignalCapacityInfoNode> parentQ = new LinkedBlockingQueue<SignalCapacityInfoNode>();
        parentQ.add(actualParentNode);
        if (isDebugEnabled)
        {
            log.debug("", "Creating Subtree for " + actualParentNode.getMappedSTP().getSpecification().getName());
        }
        createSubTreeFromThisNode(parentQ);
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.createSubTreeFromSpecificationTillAmbiguity()");
        }
    }

    /**
     * Call to fetch List of Childs for the SignalCapacityInfoNodes in the given queue
     *
     * @param parentQ queue of SignalCapacityInfoNodes for which further level children needs to be fetched
     *
     * @throws ValidationException
     */
    private void createSubTreeFromThisNode(Queue<SignalCapacityInfoNode> parentQ) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.createSubTreeFromThisNode()");
        }

        // Shared across the whole queue run. Once any node has had its AU level built from
        // instances (a trail node, or an AUG holding several AUs), later nodes whose AU fills its
        // AUG no longer descend into nested AUGs through createNextLevelForGivenAUG.
        boolean augsLevelOver = false;

        while(!parentQ.isEmpty())
        {
            // Nodes leave in FIFO order, and children found for single-AU AUGs are appended at the
            // back, so each level is finished before the next starts.
            SignalCapacityInfoNode currentNode = parentQ.remove();
            if (isDebugEnabled)
            {
                log.debug("", "Processing Node with Specification "+currentNode.getMappedSTP().getSpecification().getName());
            }
            // Check if current node is the instance of TrailTerminationPoint
            // if TP : Process TrailTerminationPoint and it's childs else leaf node will be VC always
            SignalTerminationPoint mappedSTP = currentNode.getMappedSTP();
            // Both stay null for a CTP whose VC has no reachable AUG; a null AUG sends the node
            // down the AU-only branch at the end.
            ProcessingSignal sameLevelAUG = null;
            ProcessingSignal au = null;
            boolean isThisLevelFurtherMultiplexedDownOrNotConfigured = false;

            // if current node is ctp (i.e. VC leaf node)
            if (mappedSTP instanceof ConnectionTerminationPoint)
            {
                // A CTP node stands for a container under a VC. The flag is true unless the CTP's
                // mapping mode is AVAILABLE, so an AVAILABLE CTP is skipped at the relation check
                // below and stays a leaf. au is the VC's parent: an AU for a higher-order VC, a TU
                // for a VC inside a TUG.
                ConnectionTerminationPoint mappedCTP = (ConnectionTerminationPoint) currentNode.getMappedSTP();

                // Check current status of processing signal of ctp
                // if available perform next level creation else leave it as it is
                isThisLevelFurtherMultiplexedDownOrNotConfigured = !(mappedCTP.getMappingMode().equals(MappingMode.AVAILABLE));
                
                // this will give same level
                au = mappedCTP.getParentProcessingSignal().getParentProcessingSignal();
                // Climbs from the VC through any TU, TUG and VC chain to the AUG above it, or
                // gives null when no AUG is reached.
                sameLevelAUG = getDirectlyReachableAUGToThisVirtualContainer(mappedCTP.getParentProcessingSignal());
                
            }
            // if current node is ttp
            else if (mappedSTP instanceof TrailTerminationPoint)
            {
                // A trail node has its first child signal taken as the AUG, and its AU level is
                // built straight from instances. The flag is then set and the rest of the loop
                // body is skipped; a trail with no child signals makes get(0) throw.
                isThisLevelFurtherMultiplexedDownOrNotConfigured = true;
                sameLevelAUG = mappedSTP.getChildProcessingSignals().get(0);
                getSameLevelForAUsFromInstance(sameLevelAUG,currentNode);
                augsLevelOver = true;
                continue;
            }

            if (sameLevelAUG != null )
            {
                // fetch AU presence from this AUG for this AU relation which is asked to process
                Map<ProcessingSignalSpecification, SpecificationRel> childAUMap =
                    TechnologyHelper.getChildProcessingSignalSpecification(sameLevelAUG.getSpecification(),
                                                                           ProcessingSignalType.ADMINISTRATIVE_UNIT);
                // The relation is looked up by the AU's own specification. When au is really a TU,
                // or an AU type the AUG specification does not list, the result is null and the
                // node is skipped. Nodes whose flag is false are skipped too.
                SpecificationRel auRel = childAUMap.get(au.getSpecification());
                if (auRel == null || !(isThisLevelFurtherMultiplexedDownOrNotConfigured)) continue;
                List<SignalCapacityInfoNode> childCapacityInfoNodes = new ArrayList<SignalCapacityInfoNode>();
                // A maximum of 1 means a single AU fills the AUG, so any finer split lies in
                // nested AUGs. createNextLevelForGivenAUG returns one node per nested AUG, and
                // those nodes are queued for their own pass.
                if (auRel.getParentsToChildMax() == 1)
                {
                    // we are already channelized upto the last level via expressed configuration so create extra tree here

                    if (!augsLevelOver)
                    {
                        // Once augsLevelOver is set the list stays empty, so no nested level is
                        // queued.
                        childCapacityInfoNodes = createNextLevelForGivenAUG(sameLevelAUG,currentNode);
                    }
                    parentQ.addAll(childCapacityInfoNodes);
                }
                else
                {
                    // A maximum above 1 means the AUG holds several AUs of this type. Their nodes
                    // are built from instances in one step, and the AUG level is marked done.
                    getSameLevelForAUsFromInstance(sameLevelAUG,currentNode);
                    augsLevelOver = true;
                }
            }
            else
            {
                // No AUG lies above the VC, so nodes come from the AU itself.
                getSameLevelForAUsFromInstance(au,currentNode);
            }
            if(isDebugEnabled)
            {
                log.debug("", "Is AUG levels Over "+augsLevelOver);
            }
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.createSubTreeFromThisNode()");
        }
    }

    /**
     * Call to create/fetch type of processing signal (augSpec) to for specified level of current tree under the parent element (Persistent Object)
     *
     * @param parentNode SignalCapacityInfoNode for which mapped processing signal (augSpec) needs to be created/fetched
     * @param augSpec Processing Signal Specification of AUG type
     * @param augCardinality Number of AUG needed under the given parent element (Persistent Object)
     * @param parent Parent(ProcessingSignal)
     * @param jOffset a negative value forces the J value of the created AUGs to 0
     *
     * @return List<SignalCapacityInfoNode> List of capacity Nodes created for Given AUGS
     *
     * @throws ValidationException
     */
    private List<SignalCapacityInfoNode> makeThisLevelCapacityNodeFromAUG(SignalCapacityInfoNode parentNode, ProcessingSignalSpecification augSpec, int augCardinality, Object parent, int jOffset) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.makeThisLevelCapacityNodeFromAUG()");
        }
        List<SignalCapacityInfoNode> returnedSignalInfoNodes = new ArrayList<SignalCapacityInfoNode>();
        List<ProcessingSignal> existingAugs = new ArrayList<ProcessingSignal>();
        // Existing AUGs are gathered only when the parent is a processing signal. For a trail
        // parent the list stays empty and every AUG is made new.
        if (parent instanceof ProcessingSignal)
        {
            List<ProcessingSignal> childProcessingSignals = ((ProcessingSignal)parent).getChildProcessingSignals();
            //find the existing AUGs under this parent
            for (ProcessingSignal processingSignal : childProcessingSignals)
            {
                if (processingSignal.getSpecification().equals(augSpec))
                {
                    existingAugs.add(processingSignal);
                }
            }

        }
        // parentJ is the number before the first hyphen of the parent node's address. It defaults
        // to 1 when the address is null or has no hyphen after its first character. For "3-0-0-0"
        // it is 3; a non-numeric prefix throws NumberFormatException.
        int parentJ = 1;
        String signalAddress = parentNode.getMappedSTP().getSignalAddress();
        if (signalAddress != null && signalAddress.indexOf("-") > 0)
        {
            parentJ = Integer.parseInt(signalAddress.substring(0, signalAddress.indexOf("-")));
        }

        // With several AUGs per parent, they are numbered consecutively inside the parent's block:
        // parentJ 2 and cardinality 4 give J values 5, 6, 7 and 8. A single AUG takes the parent's
        // J unchanged.
        for (int i=0; i < augCardinality; i++)
        {
            int jValue = 0;
            if (augCardinality > 1) {
                jValue = (((parentJ-1)*augCardinality) + i + 1);
            }
            else {
                jValue = parentJ;
            }
            
            // Callers pass 0 or (parentJ-1)*cardinality. That product is negative when the
            // parent's J is below 1: for example J 0 with cardinality 4 gives -4, which zeroes
            // every J here.
            if (jOffset < 0)
            {
                jValue = 0;
            }
            ProcessingSignal aug = null;
            // Existing AUGs are reused by list position only when there are at least as many as
            // needed. With fewer, every AUG in this call is made new.
            if (existingAugs.size() >= augCardinality)
            {
                aug = existingAugs.get(i);
            }

            if (aug == null)
            {
                // New AUGs get the address "J-0-0-0" and are attached to the given parent.
                aug = makeAndAssociateProcessingSignal(augSpec, parent, (jValue+"-0-0-0"));
            }
            ProcessingSignalSpecification auSpec = null;
            // Picks the AU specification whose maximum under the AUG specification is 1, the first
            // such in map order; it is the same for every AUG in the loop.
            Map<ProcessingSignalSpecification, SpecificationRel> auSpecRel = TechnologyHelper.getChildProcessingSignalSpecification(augSpec, ProcessingSignalType.ADMINISTRATIVE_UNIT);
            int j=1;
            for (ProcessingSignalSpecification au : auSpecRel.keySet())
            {
                SpecificationRel rel = auSpecRel.get(au);
                if (rel.getParentsToChildMax() == 1)
                {
                    {
                        auSpec = au;
                        break;
                    }
                }
            }
            if (isDebugEnabled)
            {
                log.debug("", "Processing aug "+aug.getName());
            }
            // Each AUG adds its AU, VC and container node to the shared result list, with one AU
            // per AUG carrying the AUG's J.
            makeThisLevelCapacityNodeFromAU(parentNode, returnedSignalInfoNodes, aug, auSpec, 1, jValue);
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.makeThisLevelCapacityNodeFromAUG()");
        }
        return returnedSignalInfoNodes;
    }

    /**
     * Call to make AU type processing signal under the given AUG(aug)
     *
     * @param parentNode SignalCapacityInfoNode for which mapped processing signal (auSpec) needs to be created/fetched
     * @param returnedSignalInfoNodes list receiving the capacity nodes created
     * @param aug parent AUG, or null when the AU hangs directly under the mapped STP
     * @param auSpec Processing Signal Specification of AU type
     * @param cardinalityRequired Number of AU needed under the given parent element
     * @param j J value used in the signal address of created signals
     *
     * @throws ValidationException
     */
    private void makeThisLevelCapacityNodeFromAU(SignalCapacityInfoNode parentNode, List<SignalCapacityInfoNode> returnedSignalInfoNodes, ProcessingSignal aug, ProcessingSignalSpecification auSpec, int cardinalityRequired, int j) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.makeThisLevelCapacityNodeFromAU()");
        }

        //Create AUS under this AUG
        List<ProcessingSignal> existingAus = new ArrayList<ProcessingSignal>();
        // The instanceof test is false only for a null AUG.
        if (aug instanceof ProcessingSignal)
        {
            List<ProcessingSignal> childProcessingSignals = aug.getChildProcessingSignals();
            //find the existing AUs under this parent
            for (ProcessingSignal processingSignal : childProcessingSignals)
            {
                if (processingSignal.getSpecification().equals(auSpec))
                {
                    existingAus.add(processingSignal);
                }
            }

        }
        else
        {
            // With no AUG and a CTP parent, the AU above that CTP's VC counts as the existing AU.
            // For a trail parent nothing is found, so a new AU is made.
            SignalTerminationPoint stp = parentNode.getMappedSTP();
            if (stp instanceof ConnectionTerminationPoint)
            {
                ProcessingSignal vc = ((ConnectionTerminationPoint)stp).getParentProcessingSignal();
                ProcessingSignal thisAu = vc.getParentProcessingSignal();
                existingAus.add(thisAu);
            }
        }
        
        for (int i=0; i < cardinalityRequired; i++)
        {
            ProcessingSignal au = null;
            // Existing AUs are reused by position only when enough are present.
            if (existingAus.size() >= cardinalityRequired)
            {
                au = existingAus.get(i);
            }

            if (au == null)
            {
                // A new AU hangs on the AUG when there is one, otherwise directly on the parent's
                // mapped termination point, with address "j-0-0-0".
                au = makeAndAssociateProcessingSignal(auSpec, (aug != null ? aug : parentNode.getMappedSTP()), (j+"-0-0-0"));
            }
            
            //Get VC Spec for this AU
            ProcessingSignalSpecification vcSpec = getChildProcessingSignalSpecification(auSpec, ProcessingSignalType.VIRTUAL_CONTAINER).get(0);
            
            if (isDebugEnabled)
            {
                log.debug("", "Processing for VC Specification "+vcSpec.getName());
            }

            // The VC specification is the first VC child of the AU specification (get(0) throws
            // when there is none). Every AU in this call shares the same j.
            makeThisLevelCapacityNodeFromVC(parentNode, returnedSignalInfoNodes, au, vcSpec, j);
        }

        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.makeThisLevelCapacityNodeFromAU()");
        }
    }
    
    /**
     * Adds the container node for one VC to returnedSignalInfoNodes. When vcSpec is a termination
     * point specification, as when expressConfigurationAtSameLevel passes a trail's own
     * specification, the node is made straight from the trail's CTPs, and nothing is added for a
     * non-trail parent. Otherwise the VC under auOrTu is reused, or made with address
     * "jValue-0-0-0", and its container is handled by makeThisLevelCapacityNodeFromContainer.
     */
    private void makeThisLevelCapacityNodeFromVC(SignalCapacityInfoNode parentNode, List<SignalCapacityInfoNode> returnedSignalInfoNodes, ProcessingSignal auOrTu, Specification vcSpec, int jValue) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.makeThisLevelCapacityNodeFromVC()");
        }

        if (vcSpec instanceof SignalTerminationPointSpecification)
        {
            //Get Container spec for the given VCSpec
            SignalTerminationPointSpecification containerSpec = getChildSignalTerminationPointSpecification(vcSpec, TerminationPointSignalType.CONTAINER);
            SignalTerminationPoint rootSTP = parentNode.getMappedSTP();
            if (rootSTP instanceof TrailTerminationPoint)
            {
                List <ConnectionTerminationPoint> childCTPs = ((TrailTerminationPoint)rootSTP).getConnectionTPs();
                List<SignalTerminationPoint> childStps = new ArrayList<SignalTerminationPoint>(childCTPs);

                // The count is the number of existing CTPs, or 1 when there are none, and the
                // trail's own address is passed on.
                List<SignalCapacityInfoNode> childNodes =
                                               makeInfoNodesAndCTPs(parentNode, containerSpec,
                                                                    childStps, (childStps.size() == 0 ? 1 : childStps.size()),
                                                                    parentNode.getConfiguration(), null, parentNode.getMappedSTP().getSignalAddress(), -1);
                returnedSignalInfoNodes.addAll(childNodes);
            }
            return;
        }

        // The last child VC of the matching specification wins, since the loop does not stop at
        // the first.
        ProcessingSignal existingVC = null;
        if (auOrTu instanceof ProcessingSignal)
        {
            List<ProcessingSignal> childProcessingSignals = auOrTu.getChildProcessingSignals();
            //find the existing VCs under this parent
            for (ProcessingSignal processingSignal : childProcessingSignals)
            {
                if (processingSignal.getSpecification().equals(vcSpec))
                {
                    existingVC = processingSignal;
                }
            }
        }
        ProcessingSignal vc = null;
        if (existingVC != null)
        {
            vc = existingVC;
        }
        else
        {
            // The cast holds because termination point specifications already returned above.
            vc = makeAndAssociateProcessingSignal((ProcessingSignalSpecification)vcSpec, auOrTu, (jValue+"-0-0-0"));    
        }
        
        //Get Container spec for the given VCSpec
        SignalTerminationPointSpecification containerSpec = getChildSignalTerminationPointSpecification(vcSpec, TerminationPointSignalType.CONTAINER);
        if (isDebugEnabled)
        {
            log.debug("", "Creating Capacity Node for Specification "+containerSpec.getName());
        }
        
        makeThisLevelCapacityNodeFromContainer(parentNode, returnedSignalInfoNodes, vc, containerSpec, jValue);

        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.makeThisLevelCapacityNodeFromVC()");
        }
    }
    
    /**
     * Makes the container node for a VC, offering its CTPs of that container specification for
     * reuse, and rewrites every returned node's address to "jValue-0-0-0". The first new node is
     * added to the result. When none came back the parent node itself is added, so callers that
     * read get(0) still find an entry.
     */
    private void makeThisLevelCapacityNodeFromContainer(SignalCapacityInfoNode parentNode, List<SignalCapacityInfoNode> returnedSignalInfoNodes, ProcessingSignal vc, SignalTerminationPointSpecification containerSpec, int jValue) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.makeThisLevelCapacityNodeFromContainer()");
        }
        List<SignalTerminationPoint> existingCTPs = new ArrayList<SignalTerminationPoint>();
        if (vc instanceof ProcessingSignal)
        {
            List<ConnectionTerminationPoint> childCTPs = vc.getChildCTPs();
            for (ConnectionTerminationPoint ctp:childCTPs)
            {
                if (ctp.getSpecification().equals(containerSpec))
                {
                    existingCTPs.add(ctp);
                }
            }
        }
        List<SignalCapacityInfoNode> newNodes = makeInfoNodesAndCTPs(parentNode, containerSpec, existingCTPs, 1, parentNode.getConfiguration(), vc,"", -1);
        //set address for the same
        for (SignalCapacityInfoNode node : newNodes)
        {
            node.getMappedSTP().setSignalAddress(""+jValue+"-"+0+"-"+0+"-"+0);
        }
        SignalCapacityInfoNode newNode = (newNodes.isEmpty() ? null : newNodes.get(0));
        if (isDebugEnabled)
        {
            if (newNode != null)
            {
                log.debug("", "Created New Node : "+newNode.getMappedSTP().getName());
            }
            log.debug("", "Exiting SDHCapacityConfigurationUtil.makeThisLevelCapacityNodeFromContainer()");
        }

        if (newNode != null)
        {
            returnedSignalInfoNodes.add(newNode);
        }
        else
        {
            returnedSignalInfoNodes.add(parentNode);
        }
    }

    /**
     * Call to create an extra capacityNode for expressed level of the tree
     *
     * @param sameLevelAUG Already Mapped ProcessingSignal (AUG) by which above-current level of the tree is created
     * @param currentNode SignalCapacityInfoNode for which further level node needs to be created
     * @return List of SignalCapacityInfoNodes for next level
     *
     * @throws ValidationException
     */
    private List<SignalCapacityInfoNode> createNextLevelForGivenAUG(ProcessingSignal sameLevelAUG, SignalCapacityInfoNode currentNode) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.createNextLevelForGivenAUG()");
        }
        //Get next level from instance
        List<SignalCapacityInfoNode> nodeList = getNextLevelForAUGFromInstance(sameLevelAUG,currentNode);

        // Tracks whether the AUG's specification allows a further AUG level below it.
        boolean furtherAugPresent = false;
        Map<ProcessingSignalSpecification, SpecificationRel> childMap = TechnologyHelper.getChildProcessingSignalSpecification(sameLevelAUG.getSpecification(), ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);

        furtherAugPresent = childMap != null && childMap.keySet().size() > 0;
        if(isDebugEnabled)
        {
            log.debug("", "Further AUGs Present : " + furtherAugPresent);
        }
        //If this above-current level is not channelized and there are no AUGs on same level of instance
        //search for same level in definition
        if (furtherAugPresent && (nodeList == null || nodeList.isEmpty()))
        {
            // The definition is consulted only when nested AUGs are allowed and the instance pass
            // returned nothing. getNextLevelForAUGFromInstance returns an empty list, not null,
            // when it finds one nested AUG or none.
            nodeList = getNextLevelForAUGFromDefinition(sameLevelAUG,currentNode);
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.createNextLevelForGivenAUG()");
        }
        return nodeList;
    }

    /**
     * Call to Get next level for the current level of the tree using instance information
     *
     * @param sameLevelAUG Already Mapped ProcessingSignal (AUG) by which above-current level of the tree is created
     * @param currentNode SignalCapacityInfoNode for which further level node needs to be created
     * @return List of SignalCapacityInfoNodes for next level
     *
     * @throws ValidationException
     */
    private List<SignalCapacityInfoNode> getNextLevelForAUGFromInstance(ProcessingSignal sameLevelAUG, SignalCapacityInfoNode currentNode) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getNextLevelForAUGFromInstance()");
        }
        List<ProcessingSignal> allAugChildren = sameLevelAUG.getChildProcessingSignals();
        List<ProcessingSignal> childAugs = new ArrayList<ProcessingSignal>();
        // Only children typed as AUG count; AUs under the same AUG are ignored here.
        for (ProcessingSignal ps : allAugChildren)
        {
            if (ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP.equals(ps.getProcessingSignalType()))
            {
                childAugs.add(ps);
            }
        }
        //Make next level for all AUGs present in instance
        List<SignalCapacityInfoNode> capacityInfoNodesCreated = new ArrayList<SignalCapacityInfoNode>();
        // With two or more nested AUGs, the first nested AUG supplies the AU whose rate code
        // matches that AUG's rate code. Every nested AUG then gets one node, through processVC,
        // from its first AU with that rate code.
        if (childAugs.size() > 1)
        {
            // Channelize the childs according to first AU under first AUG
            ProcessingSignal childAUG = childAugs.get(0);
            List<ProcessingSignal> childAUs = childAUG.getChildProcessingSignals();
            ProcessingSignal auOfSameRateCodeAsAUG = null;
            for (ProcessingSignal au : childAUs)
            {
                if (childAUG.getRateCode().equals(au.getRateCode()))
                {
                    auOfSameRateCodeAsAUG = au;
                    break;
                }
            }
            for (ProcessingSignal aug : childAugs)
            {
                List<ProcessingSignal> aus = aug.getChildProcessingSignals();
                ProcessingSignal auToBeConsidered = null;
                for (ProcessingSignal au : aus)
                {
                    if (auOfSameRateCodeAsAUG.getRateCode().equals(au.getRateCode()))
                    {
                        auToBeConsidered = au;
                        break;
                    }
                }
                SignalCapacityInfoNode capacityNode = processVC(currentNode, auToBeConsidered);
                capacityInfoNodesCreated.add(capacityNode);
            }
        }
        else
        {
            //Create same level for AUs instead of this AUG
            if (isDebugEnabled)
            {
                log.debug("", "Multiple AUs found, processing AUG "+sameLevelAUG.getName());
            }
            // With one nested AUG or none, the AU level under this AUG is built directly from
            // instances. The list returned stays empty, which lets createNextLevelForGivenAUG fall
            // back to the definition.
            getSameLevelForAUsFromInstance(sameLevelAUG, currentNode);
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.getNextLevelForAUGFromInstance()");
        }
        return capacityInfoNodesCreated;
    }

    /**
     * Builds nodes for the AU level beneath currentNode from existing signals. The argument may be
     * an AU, handled alone, or an AUG, whose AUs are split into one same-level AU and the AUs of
     * another rate code. An AU gets nodes only along a path ending at an AVAILABLE or MAPPED CTP.
     * That path comes from getConfiguredPathForThisAU and is inverted so its first element is on
     * top.
     */
    private void getSameLevelForAUsFromInstance(ProcessingSignal sameLevelAUG, SignalCapacityInfoNode currentNode) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getSameLevelForAUsFromInstance()");
        }
        Stack<Specification> pathStack = null;
        // An AU with no such path gets no nodes.
        if (sameLevelAUG != null && sameLevelAUG.getProcessingSignalType().equals(ProcessingSignalType.ADMINISTRATIVE_UNIT))
        {
            pathStack = getConfiguredPathForThisAU(sameLevelAUG);
            if (pathStack.isEmpty())
            {
                return;
            }
            createNodesForThisAU(invertStackPath(pathStack), currentNode, sameLevelAUG);
            return;
        }

        List<ProcessingSignal> aus = sameLevelAUG.getChildProcessingSignals();
        ProcessingSignal sameLevelAU = null;

        ProcessingSignalSpecification OtherLevelAUSpec = null;
        // OtherLevelAUSpec is the first AU specification in map order whose rate code differs from
        // the AUG's rate code. AUs of that specification are the other-level ones; any remaining
        // child is kept as sameLevelAU, the last one winning.
        Map<ProcessingSignalSpecification, SpecificationRel> allAUSpecs = TechnologyHelper.getChildProcessingSignalSpecification(sameLevelAUG.getSpecification(),ProcessingSignalType.ADMINISTRATIVE_UNIT);
        for (ProcessingSignalSpecification pss : allAUSpecs.keySet())
        {
            if (!(pss.getRateCode().equals(sameLevelAUG.getRateCode())))
            {
                OtherLevelAUSpec = pss;
                break;
            }
        }
        List<ProcessingSignal> otherLevelAUs = new ArrayList<ProcessingSignal>();
        for (ProcessingSignal au : aus)
        {
            if (au.getSpecification().equals(OtherLevelAUSpec))
            {
                otherLevelAUs.add(au);
            }
            else
            {
                sameLevelAU = au;
            }
        }

        // A configured same-level AU takes precedence: only its path is built, and the other-level
        // AUs are left as they are.
        if (sameLevelAU != null)
        {
            pathStack = getConfiguredPathForThisAU(sameLevelAU);
        }

        if (!Utils.isEmpty(pathStack))
        {
            createNodesForThisAU(invertStackPath(pathStack), currentNode, sameLevelAU);
        }
        else
        {
            // Otherwise each other-level AU with a configured path gets its own nodes, and the
            // ones without a path are collected.
            List<ProcessingSignal> pathLessAUs = new ArrayList<ProcessingSignal>();
            for (ProcessingSignal au : otherLevelAUs)
            {
                Stack<Specification> pathStack1 = getConfiguredPathForThisAU(au);
                if (!(pathStack1.isEmpty()))
                {
                    createNodesForThisAU(invertStackPath(pathStack1), currentNode, au);
                }
                else
                {
                    pathLessAUs.add(au);
                }
            }
            // Path-less AUs get a bare VC node only when some of their siblings had paths. With
            // three AUs of which one is configured, the other two get VC nodes; with none
            // configured, no nodes are made.
            if (!Utils.isEmpty(pathLessAUs) && pathLessAUs.size() != otherLevelAUs.size())
            {
                for (ProcessingSignal au : pathLessAUs)
                {
                    processVC(currentNode, au);
                }
            }
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.getSameLevelForAUsFromInstance()");
        }
    }

    /**
     * Turns one AU's configured path into nodes below currentVCNode. The path arrives top-first:
     * the AU's VC specification, then optionally TUG, second TUG, TU and VC; the first pop
     * discards that VC entry. An AU that is not alone under its parent first gets its own node for
     * its first VC's first CTP, and that node parents everything made after. TU-level nodes are
     * made for every TU of every TUG under the VC. For sub-TUGs, the TU and VC specifications come
     * from getPathForLastLevelTUGToBeConsidered.
     */
    private void createNodesForThisAU(Stack<Specification> pathStack, SignalCapacityInfoNode currentVCNode, ProcessingSignal au) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.createNodesForThisAU()");
        }
        // pop AUG
        pathStack.pop();
        // check if AU is multiple or single instance
        ProcessingSignal parentPs = au.getParentProcessingSignal();
        Map<Specification, SpecificationRel> auParentMap = TechnologyHelper.getParentSpecifications(au.getSpecification());
        SpecificationRel specRel = null;
        if (auParentMap != null && !auParentMap.isEmpty() && parentPs != null)
        {
            specRel = auParentMap.get(parentPs.getSpecification());
        }
        // Without a parent signal, or without a matching relation from the parent's specification,
        // the AU is taken as single, with cardinality 1.
        int specRelCardinality = 0;
        if (specRel == null)
        {
            specRelCardinality = 1;
        }
        else
        {
            specRelCardinality = specRel.getParentsToChildMax();
        }
        ProcessingSignal vc = null;
        // if not 1-1 make a node for the first VC of the AU
        if (specRelCardinality != 1)
        {
            // Several AUs share the parent, so one VC node is added for this AU and deeper nodes
            // hang from it; the first VC and its first CTP are used.
            List<ProcessingSignal> immidiateVCs = au.getChildProcessingSignals();
            vc = immidiateVCs.get(0);
            ConnectionTerminationPoint ctp = vc.getChildCTPs().get(0);
            List<SignalTerminationPoint> ctpList = new ArrayList<SignalTerminationPoint>();
            ctpList.add(ctp);
            currentVCNode = makeInfoNodesAndCTPs(currentVCNode, ctp.getSpecification(), ctpList, 1, currentVCNode.getConfiguration(), vc, "", -1).get(0);
        }

        // A path holding only the VC entry is complete once that node exists.
        if (Utils.isEmpty(pathStack))
        {
            return;
        }

        // Only a TUG entry leads further; any other top entry ends the method without more nodes.
        Object pathStackObj = pathStack.peek();
        // tug for the au
        if (pathStackObj instanceof ProcessingSignalSpecification)
        {
            ProcessingSignalSpecification tugSpec = (ProcessingSignalSpecification)pathStackObj;
            if (tugSpec.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
            {
                pathStack.pop();

                if (vc == null)
                {
                    vc = au.getChildProcessingSignals().get(0);
                }
                // Every child of the VC is kept, whatever its type.
                List<ProcessingSignal> allTugs = vc.getChildProcessingSignals();
                List<ProcessingSignal> matchingTUGs = new ArrayList<ProcessingSignal>();
                for (ProcessingSignal tug : allTugs)
                {
                    matchingTUGs.add(tug);
                }

                ProcessingSignalSpecification anotherTUG = null;
                // A second TUG entry directly below the first is popped here, so that the next pop
                // yields the TU specification.
                pathStackObj = pathStack.peek();

                if (pathStackObj instanceof ProcessingSignalSpecification)
                {
                    ProcessingSignalSpecification tugOrtu = (ProcessingSignalSpecification)pathStackObj;
                    if (tugOrtu.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
                    {
                        anotherTUG = (ProcessingSignalSpecification)pathStack.peek();
                    }
                }

                if (anotherTUG != null)
                {
                    pathStack.pop();
                    List<ProcessingSignal> childTUGs = new ArrayList<ProcessingSignal>();
                    for (ProcessingSignal tug : matchingTUGs)
                    {
                        for (ProcessingSignal subTug : tug.getChildProcessingSignals())
                        {
                            if (subTug.getSpecification().equals(anotherTUG))
                            {
                                childTUGs.add(subTug);
                            }
                        }
                    }
                }

                // we will get only tu
                ProcessingSignalSpecification tuSpec = (ProcessingSignalSpecification)pathStack.pop();

                // These two pops consume the TU and VC entries, leaving a TUG-TU-VC path empty; a
                // shorter path throws EmptyStackException.
                ProcessingSignalSpecification vcSpecToConsider = (ProcessingSignalSpecification)pathStack.pop();

                SignalCapacityInfoNode subVcNode = null;
                // subVcNode ends up as the node of the last TU processed for the TUG and becomes
                // the parent for any sub-TUG nodes.
                for (ProcessingSignal tug : matchingTUGs)
                {
                    List<ProcessingSignal> tuToProcess = new ArrayList<ProcessingSignal>();
                    List<ProcessingSignal> allTUs = tug.getChildProcessingSignals();
                    List<ProcessingSignal> subTugs = new ArrayList<ProcessingSignal>();
                    
                    // Children that are not TUs are treated as sub-TUGs.
                    for (ProcessingSignal tu : allTUs)
                    {
                        if (tu.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT))
                        {
                            tuToProcess.add(tu);
                        }
                        else
                        {
                            subTugs.add(tu);
                        }
                    }

                    // For each TU, the last VC child is used and a node is made for that VC's
                    // first CTP under currentVCNode.
                    for (ProcessingSignal tu : tuToProcess)
                    {
                        List<ProcessingSignal> vcPs = tu.getChildProcessingSignals();
                        ProcessingSignal vcToConsider = null;
                        for (ProcessingSignal tempVC : vcPs)
                        {
                            vcToConsider = tempVC;
                        }
                        ConnectionTerminationPoint ctp = vcToConsider.getChildCTPs().get(0);
                        List<SignalTerminationPoint> ctpList = new ArrayList<SignalTerminationPoint>();
                        ctpList.add(ctp);
                        subVcNode = makeInfoNodesAndCTPs(currentVCNode, ctp.getSpecification(), ctpList, 1, currentVCNode.getConfiguration(), vcToConsider, "", -1).get(0);
                    }

                    if (subTugs.size() > 0)
                    {
                        ProcessingSignal tempTug = subTugs.get(0);
                        // The sub-TUG path is taken from the first sub-TUG only and then applied
                        // to all of them. When no CTP under it is AVAILABLE or MAPPED, the
                        // sub-TUGs are skipped.
                        Stack<ProcessingSignalSpecification> tugPath = getPathForLastLevelTUGToBeConsidered(tempTug);
                        if (tugPath.isEmpty())
                        {
                            continue;
                        }
                        // The stack top is the TU specification of the last match, with its VC
                        // specification beneath it.
                        ProcessingSignalSpecification subTUToBeConsidered = tugPath.pop();
                        ProcessingSignalSpecification subVCToBeConsidered = tugPath.pop();

                        // Every TU of that specification under each sub-TUG gets a node hung from
                        // subVcNode, made for the first CTP of the TU's last VC matching the
                        // specification.
                        for (ProcessingSignal subTug : subTugs)
                        {
                            List<ProcessingSignal> allSubTugTus = subTug.getChildProcessingSignals();
                            List<ProcessingSignal> subTuToProcess = new ArrayList<ProcessingSignal>();
                            for (ProcessingSignal tu : allSubTugTus)
                            {
                                if (tu.getSpecification().equals(subTUToBeConsidered))
                                {
                                    subTuToProcess.add(tu);
                                }
                            }
                            for (ProcessingSignal tu : subTuToProcess)
                            {
                                List<ProcessingSignal> vcPs = tu.getChildProcessingSignals();
                                ProcessingSignal vcToConsider = null;
                                for (ProcessingSignal tempVC : vcPs)
                                {
                                    if (tempVC.getSpecification().equals(subVCToBeConsidered))
                                    {
                                        vcToConsider = tempVC;
                                    }
                                }
                                ConnectionTerminationPoint ctp = vcToConsider.getChildCTPs().get(0);
                                List<SignalTerminationPoint> ctpList = new ArrayList<SignalTerminationPoint>();
                                ctpList.add(ctp);
                                makeInfoNodesAndCTPs(subVcNode, ctp.getSpecification(), ctpList, 1, currentVCNode.getConfiguration(), vcToConsider, "", -1).get(0);
                            }
                        }
                    }
                }
            }
        }

        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.createNodesForThisAU()");
        }
    }

    /**
     * Pushes a VC-then-TU specification pair for every AVAILABLE or MAPPED CTP under the TUG's
     * TUs, in child order, so the top pair belongs to the last such CTP. A VC with two such CTPs
     * pushes its pair twice, and no match gives an empty stack. Example: TU t1 with an AVAILABLE
     * CTP and TU t2 with a MAPPED one yield, bottom to top, v1, t1, v2, t2.
     */
    private Stack<ProcessingSignalSpecification > getPathForLastLevelTUGToBeConsidered(ProcessingSignal tug)
    {
        Stack<ProcessingSignalSpecification> pathStack = new Stack<ProcessingSignalSpecification>();
        List<ProcessingSignal> tus = tug.getChildProcessingSignals();
        for (ProcessingSignal tu : tus)
        {
            List<ProcessingSignal> vcs = tu.getChildProcessingSignals();
            for (ProcessingSignal vc : vcs)
            {
                List<ConnectionTerminationPoint> childCTPs = vc.getChildCTPs();
                for (ConnectionTerminationPoint ctp : childCTPs)
                {
                    if (ctp.getMappingMode().equals(MappingMode.AVAILABLE)  || ctp.getMappingMode().equals(MappingMode.MAPPED))
                    {
                        pathStack.push(vc.getSpecification());
                        pathStack.push(tu.getSpecification());
                    }

                }
            }
        }
        return pathStack;
    }

    /**
     * Makes the node for the first VC of the given AU, offering all that VC's CTPs so existing
     * ones are reused. It returns the first node made, or null when the VC has no CTPs or nothing
     * came back. An AU with no child signals makes get(0) throw.
     */
    private SignalCapacityInfoNode processVC(SignalCapacityInfoNode currentNode, ProcessingSignal auOfSameRateCodeAsAUG) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.processVC()");
        }
        ProcessingSignal vc = auOfSameRateCodeAsAUG.getChildProcessingSignals().get(0);
        List<ConnectionTerminationPoint> ctps = vc.getChildCTPs();
        List<SignalTerminationPoint> stpList = new ArrayList<SignalTerminationPoint>();
        stpList.addAll(ctps);
        SignalCapacityInfoNode capNode = null;
        if (!Utils.isEmpty(ctps))
        {
            List<SignalCapacityInfoNode> capacityNodes =
                          makeInfoNodesAndCTPs(currentNode, ctps.get(0).getSpecification(), stpList, 1,
                                               currentNode.getConfiguration(), vc, "",-1);
            if (!Utils.isEmpty(capacityNodes))
            {
                capNode = capacityNodes.get(0);
            }
        }
        if (isDebugEnabled)
        {
            if (capNode != null)
            {
                log.debug("", "Created capacity node "+capNode.getMappedSTP().getName());
            }
            log.debug("", "Exiting SDHCapacityConfigurationUtil.processVC()");
        }
        return capNode;
    }

    /**
     * Call to Get next level for the current level of the tree using Definition information
     *
     * @param sameLevelAUG Already Mapped ProcessingSignal (AUG) by which above-current level of the tree is created
     * @param currentNode SignalCapacityInfoNode for which further level node needs to be created
     * @return List of SignalCapacityInfoNodes for next level
     *
     * @throws ValidationException
     */
    private List<SignalCapacityInfoNode> getNextLevelForAUGFromDefinition(ProcessingSignal sameLevelAUG, SignalCapacityInfoNode currentNode) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getNextLevelForAUGFromDefinition()");
        }
        ProcessingSignalSpecification currentLevelAugSpec = sameLevelAUG.getSpecification();
        Map<ProcessingSignalSpecification, SpecificationRel> childRelMap = TechnologyHelper.getChildProcessingSignalSpecification(currentLevelAugSpec, ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);
        Set<ProcessingSignalSpecification> childAugs = childRelMap.keySet();
        // Uses the first nested AUG specification in map order, and its parent-to-child maximum as
        // the number of AUGs to place.
        if (childAugs != null && childAugs.size() >= 1)
        {
            // we have to mux down
            ProcessingSignalSpecification levelDownAUGSpec = null;
            int augSpecCardinality = 0;
            for (ProcessingSignalSpecification pss : childAugs)
            {
                levelDownAUGSpec = pss;
                SpecificationRel specRel = childRelMap.get(pss);
                augSpecCardinality = specRel.getParentsToChildMax();
                break;
            }
            if (levelDownAUGSpec != null)
            {
                // check for further augmentation
                Map<ProcessingSignalSpecification, SpecificationRel> augChildRelMap = TechnologyHelper.getChildProcessingSignalSpecification(levelDownAUGSpec, ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);

                // Nodes are made only when that nested specification allows yet another AUG level.
                // With jOffset 0 the new AUGs are numbered from the current node's J, and existing
                // ones under sameLevelAUG are reused when enough exist. Otherwise an empty
                // immutable list is returned.
                if (!augChildRelMap.keySet().isEmpty())
                {
                    return makeThisLevelCapacityNodeFromAUG(currentNode, levelDownAUGSpec, augSpecCardinality, sameLevelAUG, 0);
                }
            }
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.getNextLevelForAUGFromDefinition()");
        }
        return Collections.<SignalCapacityInfoNode>emptyList();
    }

    /**
     * Climbs from a VC to the AUG above it. A VC under an AU yields that AU's parent. A VC under a
     * TU climbs to the TU's TUG and then to the TUG's parent: a VC there is climbed again, and a
     * TUG there (nested TUGs) has its own parent VC climbed. Example: VC, TU, TUG, TUG, VC, AU,
     * AUG returns the AUG. A null or non-VC argument gives null, as does a chain that leads to
     * none of these.
     */
    private ProcessingSignal getDirectlyReachableAUGToThisVirtualContainer(ProcessingSignal vc)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getDirectlyReachableAUGToThisVirtualContainer()");
        }
        if (vc != null && vc.getProcessingSignalType().equals(ProcessingSignalType.VIRTUAL_CONTAINER))
        {
            ProcessingSignal vcParent = vc.getParentProcessingSignal();
            if (vcParent.getProcessingSignalType().equals(ProcessingSignalType.ADMINISTRATIVE_UNIT))
            {
                return vcParent.getParentProcessingSignal();
            }
            else if (vcParent.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT))
            {
                ProcessingSignal tug = vcParent.getParentProcessingSignal();
                ProcessingSignal nextReachableVC = tug.getParentProcessingSignal();
                if (nextReachableVC.getProcessingSignalType().equals(ProcessingSignalType.VIRTUAL_CONTAINER))
                {
                    return getDirectlyReachableAUGToThisVirtualContainer(nextReachableVC);
                }
                if (nextReachableVC.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
                {
                   return getDirectlyReachableAUGToThisVirtualContainer(nextReachableVC.getParentProcessingSignal());
                }
            }
            if (isDebugEnabled)
            {
                log.debug("", "Exiting SDHCapacityConfigurationUtil.getDirectlyReachableAUGToThisVirtualContainer()");
            }
            return null;
        }
        else
        {
            return null;
        }
    }

    /**
     * Call to Make instance of ProcessingSignal of given type(pss) and associate to the given parent (Persistent)
     *
     * @param pss specification of the processing signal to be made
     * @param parent parent ProcessingSignal or SignalTerminationPoint
     * @param signalAddress signal address for the new processing signal
     *
     * @return ProcessingSignal the processing signal made
     */
    private ProcessingSignal makeAndAssociateProcessingSignal(ProcessingSignalSpecification pss, Object parent, String signalAddress)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.makeAndAssociateProcessingSignal()");
        }
        // The signal comes from the inherited STP manager, and its id from the sequence named for
        // ProcessingSignal.
        ProcessingSignal ps = getStpManager().makeProcessingSignal();
        ps.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(ProcessingSignal.class))));
        ps.setSpecification(pss);
        // Persisted through a new SignalTerminationPointManagerImpl only when the inherited
        // createEntity() says so. The returned instance replaces the local one before any parent
        // or attribute is set.
        if (createEntity())
        {
            ps = new SignalTerminationPointManagerImpl().createEntity(ps);
        }
        // A processing-signal parent sets the parent signal and a termination point parent sets
        // the parent termination point; any other object leaves both unset.
        if (parent instanceof ProcessingSignal)
        {
            ps.setParentProcessingSignal((ProcessingSignal)parent);
        }
        if (parent instanceof SignalTerminationPoint)
        {
            ps.setParentSignalTP((SignalTerminationPoint)parent);
        }

        // Type, name, rate code and transmission type are copied from the specification.
        ps.setProcessingSignalType(pss.getProcessingSignalType());
        ps.setName(pss.getName());
        ps.setRateCode(pss.getRateCode());
        ps.setTransmissionSignalType(pss.getTransmissionSignalType());
        // The relation type follows the parent: MULTIPLEXES below a trail, AUG, VC or TUG, and
        // ALIGNS below an AU or TU; other parents leave it unset.
        if (parent instanceof TrailTerminationPoint)
        {
            ps.setChildSignalRelType(SignalRelType.MULTIPLEXES);
        }
        if (parent instanceof ProcessingSignal)
        {
            ProcessingSignal parentSignal = (ProcessingSignal)parent;
            ProcessingSignalType parentProcessingSignalType = parentSignal.getProcessingSignalType();
            if (parentProcessingSignalType.equals(ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP)
                || parentProcessingSignalType.equals(ProcessingSignalType.VIRTUAL_CONTAINER)
                || parentProcessingSignalType.equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
            {
                ps.setChildSignalRelType(SignalRelType.MULTIPLEXES);
            }
            if (parentProcessingSignalType.equals(ProcessingSignalType.ADMINISTRATIVE_UNIT)
                || parentProcessingSignalType.equals(ProcessingSignalType.TRIBUTARY_UNIT))
            {
                ps.setChildSignalRelType(SignalRelType.ALIGNS);
            }
        }

        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.makeAndAssociateProcessingSignal()");
        }
        // The address is set last, after any persistence call above.
        ps.setSignalAddress(signalAddress);
        return ps;
    }

    /**
     * Call to get all possible specifications of specified Processing signal type associated with given parent specification
     *
     * @param spec Parent Specification for which resultSet of specification needs to be fetched
     * @param psType ProcessingSignalType
     *
     * @return List<ProcessingSignalSpecification>
     */
    private List<ProcessingSignalSpecification> getChildProcessingSignalSpecification(Specification spec, ProcessingSignalType psType)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getChildProcessingSignalSpecification()");
        }
        // Returns every child specification of the requested type as a list in the map's iteration
        // order. Callers that take get(0) therefore get the first key, and an empty map gives an
        // empty list.
        Map<ProcessingSignalSpecification, SpecificationRel> specMap = TechnologyHelper.getChildProcessingSignalSpecification(spec, psType);
        Set<ProcessingSignalSpecification> pssKey = specMap.keySet();
        ProcessingSignalSpecification resultPss = null;
        for (ProcessingSignalSpecification pss : pssKey)
        {
            resultPss = pss;
            break;
        }

        List<ProcessingSignalSpecification> pssList = new ArrayList<ProcessingSignalSpecification>();
        pssList.addAll(specMap.keySet());
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.getChildProcessingSignalSpecification()");
        }
        return pssList;
    }

    /**
     * Call to get the first specification of specified signalTermination point type associated with given parent specification
     *
     * @param spec Parent Specification for which SignalTerminationPointSpecification needs to be fetched
     * @param stpType TerminationPointSignalType
     *
     * @return SignalTerminationPointSpecification, or null if none
     */
    private SignalTerminationPointSpecification getChildSignalTerminationPointSpecification(Specification spec, TerminationPointSignalType stpType)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getChildSignalTerminationPointSpecification()");
        }
        // Returns the first key in the map's iteration order, or null when the map is empty.
        Map<SignalTerminationPointSpecification, SpecificationRel> specMap = TechnologyHelper.getChildSignalTerminationPointSpec(spec, stpType);
        Set<SignalTerminationPointSpecification> pssKey = specMap.keySet();
        SignalTerminationPointSpecification resultstpss = null;
        for (SignalTerminationPointSpecification stps : pssKey)
        {
            resultstpss = stps;
            break;
        }

        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.getChildSignalTerminationPointSpecification()");
        }
        return resultstpss;
    }

    /**
     * Call to express the rate code selected on the given node as new configuration of the given MultiplexedFacility facility
     *
     * @param expressedConfOnNode SignalCapacityInfoNode on which configuration needs to be expressed
     * @param facility MultiplexedFacility in which configuration needs to be done
     *
     * @throws ValidationException
     */
    @Override
    public void expressNewConfiguration(SignalCapacityInfoNode expressedConfOnNode, MultiplexedFacility facility) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.expressNewConfiguration()");
        }
        // An already channelized node is left untouched.
        if (expressedConfOnNode.isIsNodeChannelized())
        {
            return;
        }
        if (isDebugEnabled)
        {
            log.debug("", "Expressing Configuration on node "+expressedConfOnNode.getMappedSTP().getName()+" at new rate code "+expressedConfOnNode.getExpressedRateCode());
        }
        String expRcString = expressedConfOnNode.getExpressedRateCode();
        // A null expressed rate code, or the literal "NONE", removes the node's configuration
        // instead of adding one.
        if (expRcString == null || expRcString.equals("NONE"))
        {
            removeConfigurationFromThisNode(expressedConfOnNode, facility);
            return;
        }
        // The direct attempt channelizes and returns true when the expressed rate equals the VC
        // rate reachable at this level; only a false result goes on to the path search.
        boolean isDirectConfiguration = expressConfigurationAtSameLevel(expressedConfOnNode, facility);
        if (isDirectConfiguration)
        {
            return;
        }
        // Rate codes are looked up by exact name through the capacity manager.
        CapacityManager capMgr = PersistenceHelper.makeCapacityManager();
        // fetch rate code instance from server
        RateCodeSearchCriteria rcCriteria = capMgr.makeRateCodeSearchCriteria();
        CriteriaItem crItem = rcCriteria.makeCriteriaItem();
        crItem.setName("name");
        crItem.setValue(expressedConfOnNode.getExpressedRateCode());
        crItem.setOperator(CriteriaOperator.EQUALS);
        rcCriteria.setCriteriaItem(crItem);

        List<RateCode> rcs = null;
        try
        {
            rcs = capMgr.findRateCode(rcCriteria);
        }
        catch(ValidationException e)
        {
            // Rethrown unchanged.
            throw e;
        }
        // When the lookup finds no rate code of that name, nothing changes; otherwise the first
        // match is used.
        if (rcs == null || rcs.isEmpty()) return;
        RateCode destinitionCode = rcs.get(0);
        // Assumed true until the source termination point shows no AUG level.
        boolean isAugPresentInPath = true;
        SignalTerminationPoint sourceStp = expressedConfOnNode.getMappedSTP();
        // For a trail, a node that already has children is swapped for its first child. The path
        // is then applied below that child, while the path search still starts from the trail.
        // Whether an AUG level exists is answered from the trail specification.
        if (sourceStp instanceof TrailTerminationPoint)
        {
            if (!Utils.isEmpty(expressedConfOnNode.getChildCapacityNodes()))
            {
                expressedConfOnNode = expressedConfOnNode.getChildCapacityNodes().get(0);
            }
            // Are you augmented check
            Map<ProcessingSignalSpecification, SpecificationRel> childMap = TechnologyHelper.getChildProcessingSignalSpecification(sourceStp.getSpecification(), ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);

            if (childMap.isEmpty())
            {
                isAugPresentInPath = false;
            }
        }
        else if (sourceStp instanceof ConnectionTerminationPoint)
        {
            // For a CTP under a VC, the AUG is the AU's parent; a null there means there is no AUG
            // level.
            ProcessingSignal vc = ((ConnectionTerminationPoint)sourceStp).getParentProcessingSignal();
            if (vc != null)
            {
                ProcessingSignal au = vc.getParentProcessingSignal();
                ProcessingSignal aug = au.getParentProcessingSignal();
                if (aug == null)
                {
                    isAugPresentInPath = false;
                }
            }
            else
            {
                // A CTP with no parent signal passes its expressed rate code and selected
                // configuration up to its parent node, and the whole method then runs again for
                // that parent.
                SignalCapacityInfoNode parentNode = expressedConfOnNode.getParentNode();
                parentNode.setExpressedRateCode(expressedConfOnNode.getExpressedRateCode());
                parentNode.setSelectedExpressConfiguration(expressedConfOnNode.getSelectedExpressConfiguration());
                expressNewConfiguration(expressedConfOnNode.getParentNode(), facility);
                return;
            }
        }
        // Device terminations are validated for the destination rate before any path is chosen or
        // any children are cleared.
        validateDeviceTerminations(destinitionCode, facility);

        //Get all paths from the source to the destination rate code
        List<Stack<Specification>> allPaths = TechnologyHelper.getAllPathsForSDH(sourceStp, destinitionCode, isAugPresentInPath);

        // When there is no path to the destination, the tree is left unchanged.
        if (Utils.isEmpty(allPaths))
        {
            return;
        }
        // The chosen path replaces the node's existing children.
        Stack<Specification> pathStack = getPathToBeConsidered(allPaths);
        expressedConfOnNode.getChildCapacityNodes().clear();
        performConfigurationForPath(expressedConfOnNode, pathStack, facility);
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.expressNewConfiguration()");
        }
    }

    /**
     * Call to channelize unselected leftovers of the given node on which virtual Path is selected
     *
     * @param expressedConfOnNode Node iteself is parent of the tree on which configuration is expressed
     * @param pathStack Stack<Specification>
     * @param facility MultiplexedFacility on which channelization needs to be done
     *
     * @throws ValidationException
     */
    private void performConfigurationForPath(SignalCapacityInfoNode expressedConfOnNode, Stack<Specification> pathStack, MultiplexedFacility facility) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.performConfigurationForPath()");
        }
        // Children are cleared again so this method always starts from an empty level.
        expressedConfOnNode.getChildCapacityNodes().clear();

        SignalTerminationPoint stp = expressedConfOnNode.getMappedSTP();

        // A CTP already in any mode other than NOT_CONFIGURED_FOR_USE is not reconfigured.
        if (stp instanceof ConnectionTerminationPoint && !((ConnectionTerminationPoint)stp).getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE))
        {
            return;
        }
        List<SignalCapacityInfoNode> parentList = null;
        // Each stage peeks at the path top, consumes its own levels and hands its nodes to the
        // next stage as parents, in the order AUG, AU, VC, TUG; a stage whose level is absent is
        // skipped. A peek on an exhausted path throws EmptyStackException.
        Specification topSpec = pathStack.peek();
        boolean isAugPresentInPath = false;
        if (topSpec instanceof ProcessingSignalSpecification && ((ProcessingSignalSpecification)topSpec).getProcessingSignalType().equals(ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP))
        {
            isAugPresentInPath = true;
            parentList = processAUGPoppingAndMapping(pathStack, expressedConfOnNode);
        }
        // With no AUG stage, the expressed node is the only parent.
        if (parentList == null)
        {
            parentList = new ArrayList<SignalCapacityInfoNode>();
            parentList.add(expressedConfOnNode);
        }
        topSpec = pathStack.peek();
        if (topSpec instanceof ProcessingSignalSpecification && ((ProcessingSignalSpecification)topSpec).getProcessingSignalType().equals(ProcessingSignalType.ADMINISTRATIVE_UNIT))
        {
            parentList = processAUPoppingAndMapping(pathStack, parentList, isAugPresentInPath);
        }

        topSpec = pathStack.peek();
        if (topSpec instanceof ProcessingSignalSpecification && ((ProcessingSignalSpecification)topSpec).getProcessingSignalType().equals(ProcessingSignalType.VIRTUAL_CONTAINER))
        {
            parentList = processVCPoppingAndMapping(pathStack, parentList);
        }

        topSpec = pathStack.peek();
        if (topSpec instanceof ProcessingSignalSpecification && ((ProcessingSignalSpecification)topSpec).getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
        {
            parentList = processTUGPoppingAndMapping(pathStack, parentList);
        }

        // Every node left after the last stage is channelized.
        for (SignalCapacityInfoNode capNode : parentList)
        {
            channelizeANode(capNode, facility);
        }

        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.performConfigurationForPath()");
        }
    }

    /**
     * Consumes the leading AUG entries of the path. Each pass pops an AUG and peeks at the next
     * entry; if that entry is the AUG's single AU (maximum 1), the AU and its VC are popped too.
     * When the peeked entry was another AUG, a set of nested AUG nodes is made under every current
     * parent. Example with AUG-A, AUG-B, AU, VC: the first pass pops A and builds B's nodes; the
     * second pops B, the AU and the VC, stops, and returns B's nodes.
     */
    private List<SignalCapacityInfoNode> processAUGPoppingAndMapping(Stack<Specification> pathStack, SignalCapacityInfoNode expressedConfOnNode) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.processAUGPoppingAndMapping()");
        }
        List<SignalCapacityInfoNode> parentNodeListQ = new ArrayList<SignalCapacityInfoNode>();
        parentNodeListQ.add(expressedConfOnNode);

        Specification pathStackSpec = pathStack.peek();

        boolean isThisAUGSpec = pathStackSpec instanceof ProcessingSignalSpecification &&
                                ((ProcessingSignalSpecification)pathStackSpec).getProcessingSignalType().equals
                                (ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);

        while(isThisAUGSpec)
        {
            ProcessingSignalSpecification currentAugSpec = (ProcessingSignalSpecification)pathStack.pop();
            // The cast expects the entry after an AUG to be a processing signal specification.
            ProcessingSignalSpecification nextLevelSpec = (ProcessingSignalSpecification)pathStack.peek();
            ProcessingSignalSpecification sameLevelAugSpec = currentAugSpec;
            //get AU from currentAugSpec with Cardinality = 1
            Map<ProcessingSignalSpecification, SpecificationRel> auMap = TechnologyHelper.getChildProcessingSignalSpecification(sameLevelAugSpec, ProcessingSignalType.ADMINISTRATIVE_UNIT);
            // Takes the AU specification with maximum 1 under this AUG specification, the first in
            // map order.
            ProcessingSignalSpecification thisLevelAUSpec = null;
            for (ProcessingSignalSpecification auSpec : auMap.keySet())
            {
                SpecificationRel rel1 = auMap.get(auSpec);
                if (rel1.getParentsToChildMax() == 1)
                {
                    thisLevelAUSpec = auSpec;
                    break;
                }
            }

            if (!(pathStack == null || pathStack.isEmpty()) && pathStack.peek().equals(thisLevelAUSpec))
            {
                pathStack.pop();
                ProcessingSignalSpecification vcSpec = null;
                Map<ProcessingSignalSpecification, SpecificationRel> vcMap = TechnologyHelper.getChildProcessingSignalSpecification(thisLevelAUSpec, ProcessingSignalType.VIRTUAL_CONTAINER);
                if (!vcMap.keySet().isEmpty())
                {
                    // The VC specification is the last VC key of the AU specification, and it is
                    // popped only when it is the next path entry.
                    for (ProcessingSignalSpecification vcs : vcMap.keySet())
                    {
                        vcSpec = vcs;
                    }
                    if (!(pathStack == null || pathStack.isEmpty()) && pathStack.peek().equals(vcSpec))
                    {
                        pathStack.pop();
                    }
                }
            }
            // Uses the entry peeked before the AU and VC pops, so popping them always ends the
            // loop.
            isThisAUGSpec = nextLevelSpec instanceof ProcessingSignalSpecification &&
                    nextLevelSpec.getProcessingSignalType().equals
                    (ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);
            if (isThisAUGSpec)
            {
                parentNodeListQ = createCapacityNodesForThisLevel(parentNodeListQ, currentAugSpec, nextLevelSpec);
            }
            else
            {
                break;
            }
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.processAUGPoppingAndMapping()");
        }
        return parentNodeListQ;
    }

    /**
     * Makes the nested AUG level for every parent node. The number of AUGs per parent is the
     * maximum on the relation from currentAugSpec to nextLevelSpec. Existing AUGs are looked for
     * under the AUG above each parent, and all container nodes made are returned in parent order.
     */
    private List<SignalCapacityInfoNode> createCapacityNodesForThisLevel(List<SignalCapacityInfoNode> parentNodeListQ, ProcessingSignalSpecification currentAugSpec, ProcessingSignalSpecification nextLevelSpec) throws ValidationException
    {
        Map<ProcessingSignalSpecification, SpecificationRel> childMap = TechnologyHelper.getChildProcessingSignalSpecification(currentAugSpec, ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);
        ProcessingSignal sameLevelAug  = null;
        SpecificationRel rel = childMap.get(nextLevelSpec);
        int augCardinality = rel.getParentsToChildMax();
        List<SignalCapacityInfoNode> newParentNodeListQ = new ArrayList<SignalCapacityInfoNode>();
        int j = 0;
        for (SignalCapacityInfoNode parentNode : parentNodeListQ)
        {
            // parentJ is the number before the first hyphen of the parent's address, or 0 when the
            // address is null.
            int parentJ = 0;
            String signalAddress = parentNode.getMappedSTP().getSignalAddress();
            if (signalAddress != null)
            {
                parentJ = Integer.parseInt(signalAddress.substring(0, signalAddress.indexOf("-")));
            }

            // Only the sign of this offset matters to makeThisLevelCapacityNodeFromAUG. With
            // parentJ 0 and 4 AUGs it is -4, forcing J to 0; with parentJ 1 it is 0, and numbering
            // proceeds normally.
            j = (parentJ-1)* augCardinality;
            SignalTerminationPoint parentStp = parentNode.getMappedSTP();
            // The AUG searched for existing nested AUGs is a trail's first child signal, or the
            // AUG reachable from a CTP's VC. sameLevelAug is declared outside the loop, so a trail
            // with no child signals keeps the previous parent's value.
            if (parentStp instanceof TrailTerminationPoint)
            {
                List<ProcessingSignal> childAug = parentStp.getChildProcessingSignals();
                if (childAug !=null && !childAug.isEmpty())
                {
                    sameLevelAug = childAug.get(0);
                }
            }
            else
            {
                sameLevelAug = getDirectlyReachableAUGToThisVirtualContainer(((ConnectionTerminationPoint)parentNode.getMappedSTP()).getParentProcessingSignal());
            }
            newParentNodeListQ.addAll(makeThisLevelCapacityNodeFromAUG(parentNode, nextLevelSpec, augCardinality, sameLevelAug, j));
        }
        parentNodeListQ = newParentNodeListQ;
        return parentNodeListQ;
    }

    /**
     * Pops the AU entry and makes AU, VC and container nodes for each parent. The AUG
     * specification comes from the first parent: the AUG above its VC for a CTP, or the last AUG
     * key of the trail specification. With an AUG in the path, the number of AUs per parent is the
     * maximum on the relation from that AUG specification; without one it is 1. J is always 0
     * here, so new AUs, VCs and containers get "0-0-0-0". All results collect in one list, which
     * is returned.
     */
    private List<SignalCapacityInfoNode> processAUPoppingAndMapping(Stack<Specification> pathStack, List<SignalCapacityInfoNode> expressedConfOnNodes, boolean isAugPresentInPath) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.processAUPoppingAndMapping()");
        }
        SignalCapacityInfoNode parentNode = expressedConfOnNodes.get(0);
        SignalTerminationPoint stp = parentNode.getMappedSTP();

        ProcessingSignal thisLevelAug = null;
        Specification thisLevelAugSpec = null;
        if (stp instanceof ConnectionTerminationPoint)
        {
            ProcessingSignal vc = ((ConnectionTerminationPoint)stp).getParentProcessingSignal();
            thisLevelAug = getDirectlyReachableAUGToThisVirtualContainer(vc);
        }
        else if (stp instanceof TrailTerminationPoint)
        {
            Map<ProcessingSignalSpecification, SpecificationRel> childRel =
                TechnologyHelper.getChildProcessingSignalSpecification(stp.getSpecification(),
                                                                       ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);
            if (childRel != null && !childRel.isEmpty())
            {
                for (ProcessingSignalSpecification pss : childRel.keySet())
                {
                    thisLevelAugSpec = pss;
                }
            }
        }

        // Falls back to the instance AUG's specification when the trail specification did not
        // supply one.
        if (thisLevelAugSpec == null && thisLevelAug != null)
        {
            thisLevelAugSpec = thisLevelAug.getSpecification();
        }


        ProcessingSignalSpecification auPSSpec = (ProcessingSignalSpecification)pathStack.pop();
        int auCardinality = 0;
        // When no relation matches, the count stays at 0 and no AU nodes are made.
        if (isAugPresentInPath)
        {
            Map<Specification, SpecificationRel> parentRels = TechnologyHelper.getParentSpecifications(auPSSpec);

            for(Specification spec : parentRels.keySet())
            {
                if (spec.equals(thisLevelAugSpec))
                {
                    SpecificationRel rel = parentRels.get(spec);
                    auCardinality = rel.getParentsToChildMax();
                }
            }
        }
        else
        {
            auCardinality = 1;
        }

        List<SignalCapacityInfoNode> newParentsForNextLevel = new ArrayList<SignalCapacityInfoNode>();
        List<SignalCapacityInfoNode> returnedNodes = new ArrayList<SignalCapacityInfoNode>();
        ProcessingSignal sameLevelAug = null;
        for (SignalCapacityInfoNode node : expressedConfOnNodes)
        {
            SignalTerminationPoint parentStp = node.getMappedSTP();
            // A trail parent uses its first child signal as the AUG, or gets a new one addressed
            // "1-0-0-0" when none is known yet. A CTP parent uses the AUG above its VC.
            if (parentStp instanceof TrailTerminationPoint)
            {
                List<ProcessingSignal> childAug = parentStp.getChildProcessingSignals();
                if (childAug != null && !childAug.isEmpty())
                {
                    sameLevelAug = childAug.get(0);
                }
                if (sameLevelAug == null)
                {
                    sameLevelAug = makeAndAssociateProcessingSignal(((ProcessingSignalSpecification)thisLevelAugSpec), parentStp, ("1-0-0-0"));
                }
            }
            else
            {
                sameLevelAug = getDirectlyReachableAUGToThisVirtualContainer(((ConnectionTerminationPoint)node.getMappedSTP()).getParentProcessingSignal());
            }
            int j = 0;
            makeThisLevelCapacityNodeFromAU(node, returnedNodes, sameLevelAug, auPSSpec, auCardinality, j);
            newParentsForNextLevel.addAll(returnedNodes);
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.processAUPoppingAndMapping()");
        }
        return returnedNodes;
    }

    /**
     * Pops the VC entry and passes the parents through unchanged. The peek afterwards throws
     * EmptyStackException when the VC was the last entry.
     */
    private List<SignalCapacityInfoNode> processVCPoppingAndMapping(Stack<Specification> pathStack, List<SignalCapacityInfoNode> parentList)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.processVCPoppingAndMapping()");
        }
        pathStack.pop();
        Specification topSpec = pathStack.peek();
        if (topSpec instanceof SignalTerminationPointSpecification)
        {
            return parentList;
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.processVCPoppingAndMapping()");
        }
        return parentList;
    }

    /**
     * Pops one or two TUG entries and the TU entry, leaving the VC specification on top for the
     * TU-level calls. For each parent it then finds or makes the TUGs under its VC and builds
     * TU-level nodes through generateSameLevelForThisTUG. With two TUG levels, each first-level
     * TUG also gets its own TU, a node for that TU's VC, and its sub-TUGs. Addresses are J-K-L-M,
     * where K numbers first-level TUGs and L numbers second-level ones.
     */
    private List<SignalCapacityInfoNode> processTUGPoppingAndMapping(Stack<Specification> pathStack, List<SignalCapacityInfoNode> parentList) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.processTUGPoppingAndMapping()");
        }

        boolean isThisACaseOfMultipleTugs = false;
        ProcessingSignalSpecification firstTUGSpec = (ProcessingSignalSpecification)pathStack.pop();
        ProcessingSignalSpecification secondTUGSpec = null;
        if (!Utils.isEmpty(pathStack) && pathStack.peek() instanceof ProcessingSignalSpecification &&
                ((ProcessingSignalSpecification)pathStack.peek()).getProcessingSignalType().
                equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP) )
        {
            secondTUGSpec = (ProcessingSignalSpecification)pathStack.pop();
        }
        isThisACaseOfMultipleTugs = (secondTUGSpec != null);

        ProcessingSignalSpecification tributaryUnitSpec = (ProcessingSignalSpecification)pathStack.pop();
        List<SignalCapacityInfoNode> returnedSignalInfoNodes = new ArrayList<SignalCapacityInfoNode>();
        // j starts at 1 and may be refined from the single parent's address before the loop.
        int j = 1;

        //get j from current path

        if (parentList.size() == 1)
        {
            // With one parent, a VC trail (the parent itself, or the CTP's trail) starts j at 0,
            // and a hyphenated address overrides that with its leading number. An unparsable
            // number keeps the previous value. Example: a VC trail addressed "2-0-0-0" gives j 2.
            SignalTerminationPoint stp = parentList.get(0).getMappedSTP();
            TrailTerminationPoint ttp = null;

            if (stp instanceof TrailTerminationPoint)
            {
                 ttp = ((TrailTerminationPoint)stp);
            }
            if (stp instanceof ConnectionTerminationPoint)
            {
                ttp = (((ConnectionTerminationPoint)stp).getTrailTP());
            }

            if (ttp != null && ttp.getTerminationPointSignalType().equals(TerminationPointSignalType.VIRTUAL_CONTAINER))
            {
                j = 0;
            }
            String signalAddress = stp.getSignalAddress();
            int hyphenIndex = (signalAddress != null ? signalAddress.indexOf("-") : -1);
            if (hyphenIndex > -1)
            {
                String jValStr = signalAddress.substring(0, hyphenIndex);
                try
                {
                    j = Integer.parseInt(jValStr);
                }
                catch (NumberFormatException e)
                {
                }
            }
        }

        for (SignalCapacityInfoNode parentNode : parentList)
        {
            SignalTerminationPoint stp = parentNode.getMappedSTP();
            // Per parent, a non-zero j is replaced by the parent's leading address number, or 1 by
            // default. A j of 0 is kept for that parent, and the increment at the end of the loop
            // lets the next parent take its own number.
            int parentJ = 1;
            String sigAddr = parentNode.getMappedSTP().getSignalAddress();
            if (sigAddr != null && sigAddr.indexOf("-") > 0)
            {
                parentJ = Integer.parseInt(sigAddr.substring(0, sigAddr.indexOf("-")));
            }
            if (j != 0)
            {
                j = parentJ;
            }
            // A trail with no child signals first gets an AUG, AU, VC and container chain built
            // from its last AUG specification key, so the descent below can find a VC; the nodes
            // made there are not returned.
            if (stp instanceof TrailTerminationPoint && stp.getChildProcessingSignals().isEmpty())
            {
                  // get the augSpec from Trail
                  Map<ProcessingSignalSpecification, SpecificationRel> childMap = TechnologyHelper.getChildProcessingSignalSpecification(stp.getSpecification(), ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);
                  ProcessingSignalSpecification augSpec = null;
                  for (ProcessingSignalSpecification psSpec : childMap.keySet())
                  {
                     augSpec = psSpec;
                  }
                if (augSpec != null)
                {
                    makeThisLevelCapacityNodeFromAUG(parentNode, augSpec, 1, stp, 0);
                }
            }
            Persistent vc = null;
            SignalTerminationPoint vc_stp = null;
            Specification parentVcSpec = null;

            // For a CTP, the VC is its parent signal, or its trail when it has no parent signal.
            if (stp instanceof ConnectionTerminationPoint)
            {
                vc = ((ConnectionTerminationPoint)stp).getParentProcessingSignal();
                if (vc == null)
                {
                    vc = ((ConnectionTerminationPoint)stp).getTrailTP();
                }
            }
            else if (!(stp.getTerminationPointSignalType().equals(TerminationPointSignalType.VIRTUAL_CONTAINER)))
            {
                // For a non-VC trail, the VC is reached as the first child of the first child of
                // the first child: AUG, then AU, then VC.
                vc = (Persistent)stp.getChildProcessingSignals().get(0).
                                       getChildProcessingSignals().get(0).
                                       getChildProcessingSignals().get(0);
            }
            else
            {
                // For a VC trail, the trail itself plays the VC. A container node is made from its
                // CTPs with the first container specification, and that node becomes the parent of
                // the TU-level nodes.
                vc = stp;
                //now we know that it is required to have only single container
                SignalTerminationPointSpecification childContainerSpec = TechnologyHelper.getChildSignalTerminationPointSpec(((SignalTerminationPoint)vc).getSpecification(), TerminationPointSignalType.CONTAINER).keySet().iterator().next();
                List<SignalTerminationPoint> signalTPs = new ArrayList<SignalTerminationPoint>();
                List<ConnectionTerminationPoint> ctps = new ArrayList<ConnectionTerminationPoint>();
                ctps = ((TrailTerminationPoint)parentNode.getMappedSTP()).getConnectionTPs();
                for (ConnectionTerminationPoint ctp : ctps)
                {
                    signalTPs.add(ctp);
                }
                parentNode = makeInfoNodesAndCTPs(parentNode, childContainerSpec, signalTPs, 1, parentNode.getConfiguration(), null, parentNode.getMappedSTP().getSignalAddress(), -1).get(0);
                parentVcSpec = stp.getSpecification();
            }
            // The VC's specification is needed to read how many first-level TUGs it may hold.
            if (vc instanceof SignalTerminationPoint)
            {
                parentVcSpec = ((SignalTerminationPoint)vc).getSpecification();
            }
            else
            {
                parentVcSpec = ((ProcessingSignal)vc).getSpecification();
            }

            boolean firstTugToBeConsidered = true;

            ProcessingSignal currentTug = null;
            ProcessingSignal parentForVc = null;
            if (vc instanceof SignalTerminationPoint)
            {
                parentForVc = null;
            }
            else
            {
                parentForVc = ((ProcessingSignal)vc).getParentProcessingSignal();
            }
            // When the VC sits under a TU, the existing TUG above it is the only TUG processed; no
            // TUG count is read, so no TUGs are made.
            if (parentForVc != null && parentForVc.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT))
            {
                ProcessingSignal tug = parentForVc.getParentProcessingSignal();
                if (tug.getParentProcessingSignal() != null)
                {
                    parentVcSpec = tug.getParentProcessingSignal().getSpecification();
                }
                else
                {
                    parentVcSpec = tug.getParentSignalTP().getSpecification();
                }

                currentTug = parentForVc.getParentProcessingSignal();
                firstTugToBeConsidered = false;
            }

            int firstTUGCardinality = 0;
                // The TUG count is the maximum on the relation from the VC specification to the
                // first TUG specification, with the last match winning, or 0 when there is none.
                if (firstTUGSpec != null && firstTugToBeConsidered)
                {
                    Map<Specification, SpecificationRel> parentRels = TechnologyHelper.getParentSpecifications(firstTUGSpec);

                    for(Specification spec : parentRels.keySet())
                    {
                        if (spec.equals(parentVcSpec))
                        {
                            SpecificationRel rel = parentRels.get(spec);
                            firstTUGCardinality = rel.getParentsToChildMax();
                        }
                    }
                }

            List<ProcessingSignal> allTugsUnderVC = new ArrayList<ProcessingSignal>();
            if (currentTug != null)
            {
                allTugsUnderVC.add(currentTug);
            }
            else
            {
                for (ProcessingSignal tug : vc instanceof ProcessingSignal? ((ProcessingSignal)vc).getChildProcessingSignals() :
                                  ((SignalTerminationPoint)vc).getChildProcessingSignals())
                {
                    if (tug.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
                    {
                        allTugsUnderVC.add(tug);
                    }
                }
            }

            // TUGs are made only when the VC has none: with j 2 and a count of 3 they are
            // addressed "2-1-0-0", "2-2-0-0" and "2-3-0-0".
            if (Utils.isEmpty(allTugsUnderVC))
            {
                for (int i=0;i<firstTUGCardinality; i++)
                {
                    allTugsUnderVC.add(makeAndAssociateProcessingSignal(firstTUGSpec, vc, (j+"-"+(i+1)+"-0-0")));
                }
            }

            // The sub-TUG count is the maximum on the last TUG child relation of the first TUG
            // specification.
            int secondTUGCardinality = 0;
            if (secondTUGSpec != null)
            {
                Map<ProcessingSignalSpecification, SpecificationRel> childRels = TechnologyHelper.getChildProcessingSignalSpecification(firstTUGSpec, ProcessingSignalType.TRIBUTARY_UNIT_GROUP);
                for(Specification spec : childRels.keySet())
                {
                    SpecificationRel rel = childRels.get(spec);
                    secondTUGCardinality = rel.getParentsToChildMax();
                }
            }
            if (isThisACaseOfMultipleTugs)
            {
                int kValue = -1;
                // When exactly one TUG is present, K starts from the second field of its address,
                // e.g. "2-3-0-0" gives 3. Otherwise K starts at 1 and rises by one per TUG.
                if (allTugsUnderVC.size() == 1)
                {
                    ProcessingSignal tug = allTugsUnderVC.get(0);
                    String signalAddress = tug.getSignalAddress();
                    if (signalAddress != null && signalAddress.length() > 0)
                    {
                        int hyphenIndex = signalAddress.indexOf("-");
                        if (hyphenIndex > -1)
                        {
                            String klm = signalAddress.substring(hyphenIndex + 1, signalAddress.length());
                            if (klm != null && klm.length() > 1)
                            {
                                int secondHyphenIndex = klm.indexOf("-");
                                if (secondHyphenIndex > -1)
                                {
                                    String kValStr = klm.substring(0, secondHyphenIndex);
                                    try
                                    {
                                        kValue = Integer.parseInt(kValStr);
                                    }
                                    catch (NumberFormatException e)
                                    {
                                    }
                                }
                            }
                        }
                    }
                }


                List<ProcessingSignal> childPss = null;
                int k = kValue > -1 ? kValue : 1;
                for (ProcessingSignal tug : allTugsUnderVC)
                {
                    childPss = tug.getChildProcessingSignals();

                    List<ProcessingSignal> subTugs = new ArrayList<ProcessingSignal>();
                    ProcessingSignal existingTU = null;

                    // Children of the second TUG specification are this TUG's sub-TUGs; the last
                    // TU child, if any, is the TUG's own TU.
                    for (ProcessingSignal childPs : childPss)
                    {
                        if (childPs.getSpecification().equals(secondTUGSpec))
                        {
                            subTugs.add(childPs);
                        }
                        if (childPs.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT))
                        {
                            existingTU = childPs;
                        }
                    }
                    // A missing TU is made from the last TU specification key with an empty
                    // address, and a missing VC under it is made the same way. Otherwise the first
                    // existing VC is used.
                    if (existingTU == null)
                    {
                        Map<ProcessingSignalSpecification, SpecificationRel> childSpecMap = TechnologyHelper.getChildProcessingSignalSpecification(tug.getSpecification(), ProcessingSignalType.TRIBUTARY_UNIT);
                        ProcessingSignalSpecification childTUSpec = null;
                        for (ProcessingSignalSpecification ps : childSpecMap.keySet())
                        {
                            childTUSpec = ps;
                        }
                        existingTU = makeAndAssociateProcessingSignal(childTUSpec, tug, "");
                    }
                    List<ProcessingSignal> vcs = existingTU.getChildProcessingSignals();
                    ProcessingSignal alignedVC = null;
                    if (Utils.isEmpty(vcs))
                    {
                        Map<ProcessingSignalSpecification, SpecificationRel> childSpecMap = TechnologyHelper.getChildProcessingSignalSpecification(existingTU.getSpecification(), ProcessingSignalType.VIRTUAL_CONTAINER);
                        ProcessingSignalSpecification childVCSpec = null;
                        for (ProcessingSignalSpecification ps : childSpecMap.keySet())
                        {
                            childVCSpec = ps;
                        }
                        alignedVC = makeAndAssociateProcessingSignal(childVCSpec, existingTU, "");
                    }
                    else
                    {
                        // pick first
                        alignedVC = vcs.get(0);
                    }
                    SignalCapacityInfoNode vcParentNode = null;
                    if (alignedVC != null)
                    {
                        ConnectionTerminationPoint mappedSTP = null;

                        List<ConnectionTerminationPoint> mappedCTP = alignedVC.getChildCTPs();

                        List<SignalTerminationPoint> stpList = new ArrayList<SignalTerminationPoint>();
                        stpList.addAll(mappedCTP);

                        // The container specification is the last CONTAINER key of the VC
                        // specification. The first node made is readdressed "j-k-0-0" and becomes
                        // the parent of the sub-TUG nodes; when none was made, parentNode is used.
                        Map<SignalTerminationPointSpecification, SpecificationRel> childMap = TechnologyHelper.getChildSignalTerminationPointSpec(alignedVC.getSpecification(), TerminationPointSignalType.CONTAINER);
                        SignalTerminationPointSpecification ctpSpec =   null;
                        for (SignalTerminationPointSpecification ctpSpecificaton : childMap.keySet())
                        {
                            ctpSpec = ctpSpecificaton;
                        }

                        List<SignalCapacityInfoNode> vcNodes =
                                  makeInfoNodesAndCTPs(parentNode, ctpSpec, stpList, 1,
                                                       parentNode.getConfiguration(), alignedVC,"",-1);

                        if (!Utils.isEmpty(vcNodes))
                        {
                            SignalCapacityInfoNode node = vcNodes.get(0);
                            node.getMappedSTP().setSignalAddress("" + j + "-" + k + "-" + 0+ "-" + 0);
                        }

                        vcParentNode = Utils.isEmpty(vcNodes)? parentNode : vcNodes.get(0);
                    }

                    // Sub-TUGs are made only when none exist, numbered by L from 1: with j 1, k 2
                    // and a count of 3 they are "1-2-1-0", "1-2-2-0" and "1-2-3-0".
                    if (Utils.isEmpty(subTugs))
                    {
                        int lps = 1;
                        for (int i=0;i<secondTUGCardinality; i++)
                        {
                            subTugs.add(makeAndAssociateProcessingSignal(secondTUGSpec, tug, (j+"-"+k+"-"+lps+"-0")));
                            lps++;
                        }


                    }

                    // Each sub-TUG gets its TU-level nodes with L set to its position from 1 and
                    // with the current K.
                    int l = 1;
                    for (ProcessingSignal subTug : subTugs)
                    {
                        returnedSignalInfoNodes.addAll(generateSameLevelForThisTUG(vcParentNode, subTug, tributaryUnitSpec, ((ProcessingSignalSpecification)pathStack.peek()), j,l,k));
                        l++;
                    }
                    k++;
                }
            }
            else
            {
                // One TUG level: if the first TUG's name contains "-2", the TUG position goes into
                // L with K 0; otherwise it goes into K with L 0. With three TUGs and j 1,
                // addresses start "1-0-1", "1-0-2", "1-0-3" in the first case and "1-1-0",
                // "1-2-0", "1-3-0" in the second.
                int l = 1;

                boolean swapKandL = false;
                ProcessingSignal tugTemp = allTugsUnderVC.get(0);
                if (tugTemp.getName().contains("-2"))
                {
                    swapKandL = true;
                }
                for (ProcessingSignal tug : allTugsUnderVC)
                {
                    if (!swapKandL)
                        returnedSignalInfoNodes.addAll(generateSameLevelForThisTUG(parentNode, tug, tributaryUnitSpec, ((ProcessingSignalSpecification)pathStack.peek()), j,0,l));
                    else
                        returnedSignalInfoNodes.addAll(generateSameLevelForThisTUG(parentNode, tug, tributaryUnitSpec, ((ProcessingSignalSpecification)pathStack.peek()), j,l,0));
                    l++;
                }
            }
            // Each parent moves j on by one, though a non-zero j is reset from the next parent's
            // address.
            j++;
        }
        return returnedSignalInfoNodes;
    }


    /**
     * Builds the TU level under one TUG. The TU count is the maximum on the relation from the TUG
     * specification to tributaryUnitSpec, or 0 when there is none. Existing TUs of that
     * specification are used; if there are none, that many are made, all addressed "J-K-L-0". For
     * each TU, its VCs of vcSpec are collected, one is made when there are none, and a single node
     * is made from all their CTPs with the first VC as parent signal. Node addresses are then
     * rewritten to "J-K-L-M".
     */
    private Collection<? extends SignalCapacityInfoNode> generateSameLevelForThisTUG(SignalCapacityInfoNode parentNode, ProcessingSignal tug, ProcessingSignalSpecification tributaryUnitSpec, ProcessingSignalSpecification vcSpec, int aug_no_J, int tug_no_L, int tug_no_K) throws ValidationException
    {
        int thisTu2SpecCardinality = 0;
        List<SignalCapacityInfoNode> returnList = new ArrayList<SignalCapacityInfoNode>();
        Map<Specification, SpecificationRel> parentRelsForTU = TechnologyHelper.getParentSpecifications(tributaryUnitSpec);
        for(Specification spec : parentRelsForTU.keySet())
        {
            if (spec.equals(tug.getSpecification()))
            {
                SpecificationRel rel = parentRelsForTU.get(spec);
                thisTu2SpecCardinality = rel.getParentsToChildMax();
            }
        }
        List<ProcessingSignal> existingTUs = new ArrayList<ProcessingSignal>();
        for (ProcessingSignal tu : tug.getChildProcessingSignals())
        {
            if (tu.getSpecification().equals(tributaryUnitSpec))
            {
                existingTUs.add(tu);
            }
        }
        if (Utils.isEmpty(existingTUs))
        {
            for (int i=0;i<thisTu2SpecCardinality; i++)
            {
                existingTUs.add(makeAndAssociateProcessingSignal(tributaryUnitSpec, tug, (aug_no_J+"-"+tug_no_K+"-"+tug_no_L+"-0")));
            }
        }

        if (!Utils.isEmpty(existingTUs))
        {
            // M counts TUs from 1, but a TU whose name contains "-3" resets it to 0 before use,
            // and the count goes on from 1 after it. Example: with J 1, K 2 and L 0, the third TU
            // of an ordinary list gets "1-2-0-3".
            int m = 1;
            for (ProcessingSignal tu : existingTUs)
            {
                if(tu.getName().contains("-3"))
                {
                    m = 0;
                }
                List<ProcessingSignal> existingVcs = new ArrayList<ProcessingSignal>();
                for (ProcessingSignal vc : tu.getChildProcessingSignals())
                {
                    if (vc.getSpecification().equals(vcSpec))
                    {
                        existingVcs.add(vc);
                    }
                }
                if (Utils.isEmpty(existingVcs))
                {
                    existingVcs.add(makeAndAssociateProcessingSignal(vcSpec, tu, (aug_no_J+"-"+tug_no_K+"-"+tug_no_L+"-"+m)));
                }
                // The container specification comes from the first CTP of a VC that has CTPs, or
                // from the last CONTAINER key of a VC without CTPs. With several VCs, the last one
                // examined decides.
                SignalTerminationPointSpecification stpSpec = null;
                List<SignalTerminationPoint> childCTPs = new ArrayList<SignalTerminationPoint>();
                if (!Utils.isEmpty(existingVcs))
                {
                    for (ProcessingSignal vc : existingVcs)
                    {
                        List<ConnectionTerminationPoint> stpList = vc.getChildCTPs();
                        childCTPs.addAll(stpList);

                        if (Utils.isEmpty(stpList))
                        {
                            Map<SignalTerminationPointSpecification, SpecificationRel> stpMap = TechnologyHelper.getChildSignalTerminationPointSpec(vc.getSpecification(), TerminationPointSignalType.CONTAINER);
                            if (!stpMap.isEmpty())
                            {
                                Set<SignalTerminationPointSpecification> specSet = stpMap.keySet();
                                for (SignalTerminationPointSpecification spec : specSet)
                                {
                                    stpSpec = spec;
                                }
                            }
                        }
                        else
                        {
                            stpSpec = stpList.get(0).getSpecification();
                        }
                    }
                }
                // Every CTP of every matching VC is offered, but only the first VC is passed as
                // the parent signal.
                List<SignalCapacityInfoNode> nodesCreated = makeInfoNodesAndCTPs(parentNode, stpSpec, childCTPs, 1, parentNode.getConfiguration(), existingVcs.get(0),parentNode.getMappedSTP().getSignalAddress(),-1);
                for (SignalCapacityInfoNode node : nodesCreated)
                {
                    // The computed address overwrites whatever address the node's termination
                    // point had.
                    node.getMappedSTP().setSignalAddress(aug_no_J+"-"+tug_no_K+"-"+tug_no_L+"-"+m);
                }
                returnList.addAll(nodesCreated);
                m++;
            }
        }
        return returnList;
    }

    /**
     * Picks one path. If no path contains a specification named "TU-11", "TU-12" or "TU-2", the
     * longest path wins, the first among equals. Otherwise a "TU-11" path is preferred, then a
     * "TU-12" or "TU-2" path, but only one in which a "TUG-3" specification sits directly above a
     * TUG-type specification. Failing that, the longest path is returned. Paths are read bottom to
     * top, which is the iteration order of Stack.
     */
    private Stack<Specification> getPathToBeConsidered(List<Stack<Specification>> allPaths)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getPathToBeConsidered()");
        }
        List<Stack<Specification>> allPathsContainingTU = new ArrayList<Stack<Specification>>();
        List<Stack<Specification>> allPathsContainingTU11 = new ArrayList<Stack<Specification>>();
        // A path is added once per matching name it contains, so it can appear more than once;
        // that only repeats the checks below.
        for (Stack<Specification> path : allPaths)
        {
            for (Specification spec : path)
            {
                if (spec.getName().equals("TU-11"))
                {
                    allPathsContainingTU11.add(path);
                }
                if (spec.getName().equals("TU-12") || spec.getName().equals("TU-2"))
                {
                    allPathsContainingTU.add(path);
                }
            }
        }
        if (allPathsContainingTU11.isEmpty() && allPathsContainingTU.isEmpty())
        {
            Stack<Specification> longestPath = null;
            for (Stack<Specification> path : allPaths)
            {
                if (longestPath == null || longestPath.size() < path.size())
                {
                    longestPath = path;
                }
            }
            return longestPath;
        }
        for (Stack<Specification> path : allPathsContainingTU11)
        {
            Specification prevSpec = null;
            for (Specification spec : path)
            {
                // prevSpec is the entry just below "TUG-3". A non-processing-signal entry there,
                // or no entry at all, abandons this path, while any other non-TUG entry lets the
                // scan continue.
                if (spec.getName().equals("TUG-3"))
                {
                    if (!(prevSpec instanceof ProcessingSignalSpecification))
                    {
                        break;
                    }
                    if(((ProcessingSignalSpecification)prevSpec).getProcessingSignalType().equals
                      (ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
                    {
                        return path;
                    }
                }
                prevSpec = spec;
            }
        }
        for (Stack<Specification> path : allPathsContainingTU)
        {
            Specification prevSpec = null;
            for (Specification spec : path)
            {
                if (spec.getName().equals("TUG-3"))
                {
                    if (!(prevSpec instanceof ProcessingSignalSpecification))
                    {
                        break;
                    }
                    if(((ProcessingSignalSpecification)prevSpec).getProcessingSignalType().equals
                      (ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
                    {
                        return path;
                    }
                }
                prevSpec = spec;
            }
        }
        Stack<Specification> longestPath = null;
        for (Stack<Specification> path : allPaths)
        {
            if (longestPath == null || longestPath.size() < path.size())
            {
                longestPath = path;
            }
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.getPathToBeConsidered()");
        }
        return longestPath;
    }


    /**
     * Only the in-memory child list is emptied; no processing signals are touched here.
     */
    @Override
    public void removeInMemoryAssociationAndClearChildList (SignalCapacityInfoNode nodeToBeChannelized)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.removeInMemoryAssociationAndClearChildList()");
        }
        nodeToBeChannelized.getChildCapacityNodes().clear();
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.removeInMemoryAssociationAndClearChildList()");
        }
    }

    /**
     * Starts the specification walk at the node's mapped termination point with a multiplier of 1.
     */
    @Override
    public Map<RateCode, Integer> getAllAvailableRateCodesFromNode(SignalCapacityInfoNode expressedConfOnNode) throws ValidationException
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
        }
        Map<RateCode, Integer> rateCodesWithStatus = new HashMap<RateCode, Integer>();
        getAllAvailableRateCodesFromNode(expressedConfOnNode.getMappedSTP(), rateCodesWithStatus, 1);
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
        }
        return rateCodesWithStatus;
    }

    /**
     * Chooses the specification to start the rate-code walk from and hands it to
     * getAllAvailableRateCodesFromNodeForSDH. A trail uses its last AUG specification key, or its
     * own specification. A CTP with a TUG three levels up is walked from that TUG only when the
     * TUG's name contains "-3"; otherwise nothing is added. A CTP with no parent signal is judged
     * through its trail in the same way. Other CTPs use the AUG above their VC, or the AU directly
     * above the VC when there is no AUG.
     */
    public void getAllAvailableRateCodesFromNode(SignalTerminationPoint stp, Map<RateCode, Integer> rateCodesWithStatus, int parentCardinality)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
        }
        ProcessingSignalSpecification sameLevelAugSpec = null;
        if (stp instanceof TrailTerminationPoint)
        {
            Map<ProcessingSignalSpecification, SpecificationRel> childMap = TechnologyHelper.getChildProcessingSignalSpecification(stp.getSpecification(), ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);
            for (ProcessingSignalSpecification pss : childMap.keySet())
            {
                sameLevelAugSpec = pss;
            }
            getAllAvailableRateCodesFromNodeForSDH((sameLevelAugSpec != null ? sameLevelAugSpec : stp.getSpecification()), rateCodesWithStatus, parentCardinality);
            return;
        }

        else if (((ConnectionTerminationPoint)stp).getParentProcessingSignal() != null)
        {
            // Looks three levels up: the VC, then the AU or TU, then that signal's parent.
            ProcessingSignal tug = ((ConnectionTerminationPoint)stp).getParentProcessingSignal().getParentProcessingSignal().getParentProcessingSignal();
            if (tug != null && tug.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
            {
                if(tug.getName().contains("-3"))
                {
                    getAllAvailableRateCodesFromNodeForSDH(tug.getSpecification(), rateCodesWithStatus, parentCardinality);
                    return;
                }
                return;
            }
        }
        else
        {
            TrailTerminationPoint ttp = ((ConnectionTerminationPoint)stp).getTrailTP();
            List<ProcessingSignal> childSignals = ttp.getChildProcessingSignals();
            // A trail with no child signals is walked from its own specification.
            if (Utils.isEmpty(childSignals))
            {
                getAllAvailableRateCodesFromNodeForSDH(ttp.getSpecification(), rateCodesWithStatus, parentCardinality);
                return;
            }
            // Otherwise the trail's first child decides: a TUG whose name contains "-3" is walked,
            // any other TUG adds nothing, and anything else falls through.
            ProcessingSignal tug = childSignals.get(0);
            if (tug != null && tug.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
            {
                if(tug.getName().contains("-3"))
                {
                    getAllAvailableRateCodesFromNodeForSDH(tug.getSpecification(), rateCodesWithStatus, parentCardinality);
                    return;
                }
                return;
            }
        }

    	// Reached for CTPs with no TUG three levels up: the AUG above the VC is preferred, with
    	// the AU directly above the VC as the fallback.
    	ProcessingSignal sameLevelAug = getDirectlyReachableAUGToThisVirtualContainer(((ConnectionTerminationPoint)stp).getParentProcessingSignal());
    	ProcessingSignal au = null;
    	if (sameLevelAug == null)
    	{
    		if (stp instanceof TrailTerminationPoint)
                {
                    au = stp.getChildProcessingSignals().get(0);
                }
                else if (stp instanceof ConnectionTerminationPoint)
                {
                    // already tug is checked and determined that we are not tug so vc will get
                    ProcessingSignal vc = ((ConnectionTerminationPoint)stp).getParentProcessingSignal();
                    au = vc.getParentProcessingSignal();
                }
        }
	    Specification spec = (sameLevelAug != null? sameLevelAug.getSpecification() : au.getSpecification());
    	getAllAvailableRateCodesFromNodeForSDH(spec, rateCodesWithStatus, parentCardinality);
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.getAllAvailableRateCodesFromNode()");
        }
        return;
    }
    /**
     * Records the rate code of the given specification, then recurses into every child signal
     * specification except those linked by SUPPORTS or CHILDREQUIRES. Each relation's
     * parent-to-child maximum is passed as the next multiplier. A specification of neither kind
     * records a null rate code key.
     */
    public void getAllAvailableRateCodesFromNodeForSDH(Specification specification, Map<RateCode, Integer> rateCodesWithStatus, int parentCardinality)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getAllAvailableRateCodesFromNodeForSDH()");
        }
        //rate code with its available and total cardinality
        RateCode rc = null;
        if (specification instanceof SignalTerminationPointSpecification)
        {
            rc = ((SignalTerminationPointSpecification)specification).getRateCode();
        }
        else if(specification instanceof ProcessingSignalSpecification)
        {
            rc = ((ProcessingSignalSpecification)specification).getRateCode();
        }
        // A rate code seen for the first time is stored as parentCardinality times 0; one already
        // present has its stored value multiplied by parentCardinality.
        Integer currentCardinality = rateCodesWithStatus.get(rc);
        if (currentCardinality == null)
        {
            rateCodesWithStatus.put(rc, new Integer(parentCardinality*0));
        }
        else
        {
            rateCodesWithStatus.put(rc, new Integer(currentCardinality.intValue()*parentCardinality));
        }
        Map<Specification, SpecificationRel> childSpecMap = TechnologyHelper.getChildSignalSpecifications(specification, null);
        Set<Specification> specSet = childSpecMap.keySet();
        for (Specification stpSpec : specSet)
        {
            SpecificationRel rel = childSpecMap.get(stpSpec);
            if (rel.getSignalSpecRelType().equals(SignalRelType.SUPPORTS) || rel.getSignalSpecRelType().equals(SignalRelType.CHILDREQUIRES))
            {
                continue;
            }
            int cardinality = rel.getParentsToChildMax();
            getAllAvailableRateCodesFromNodeForSDH(stpSpec, rateCodesWithStatus, cardinality);
        }
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.getAllAvailableRateCodesFromNodeForSDH()");
        }
    }

    /**
     * Finds, below the AU's first VC, a chain ending at an AVAILABLE or MAPPED CTP. It returns
     * that chain's specifications pushed in order from the AU's VC downwards, so the deepest entry
     * is on top, and callers invert it. A CTP directly under the VC gives just that VC; otherwise
     * TUG, TU and VC entries are added, and failing that a sub-TUG level between TUG and TU is
     * tried. A non-AU argument, or no match, gives an empty stack.
     */
    public Stack<Specification> getConfiguredPathForThisAU(ProcessingSignal au)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.getConfiguredPathForThisAU()");
        }
    	List<Specification> path = new ArrayList<Specification>();
    	Stack<Specification> pathStack = new Stack<Specification>();
    	if(!(au.getProcessingSignalType().equals(ProcessingSignalType.ADMINISTRATIVE_UNIT)))
    	{
            return pathStack;
    	}
    	boolean pathFound =false;
    	// The AU must have at least one child signal; otherwise get(0) throws.
    	ProcessingSignal parentVc = au.getChildProcessingSignals().get(0);
    	path.add(parentVc.getSpecification());
    	List<ConnectionTerminationPoint> ctps = parentVc.getChildCTPs();
    	for (ConnectionTerminationPoint ctp : ctps)
    	{
            if (ctp.getMappingMode().equals(MappingMode.AVAILABLE) || ctp.getMappingMode().equals(MappingMode.MAPPED))
            {
                pathFound = true;
                break;
            }
    	}
    	if (pathFound)
    	{
            for (Specification spec : path)
            {
                pathStack.push(spec);
            }
            return pathStack;
    	}
    	//path not found at vc
    	//iterate through all tugs
    	List<ProcessingSignal> tugs = parentVc.getChildProcessingSignals();
    	ProcessingSignalSpecification firstTugSpec =  null;
    	// First pass: TUs directly under each TUG.
    	for (ProcessingSignal tug : tugs)
    	{
            firstTugSpec = tug.getSpecification();

    		// for tug get all children
    		List<ProcessingSignal> allChildren = tug.getChildProcessingSignals();
    		List<ProcessingSignal> allTUs = new ArrayList<ProcessingSignal>();
    		List<ProcessingSignal> allTUgs = new ArrayList<ProcessingSignal>();
    		for (ProcessingSignal child : allChildren)
    		{
                if (child.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT))
                {
                    allTUs.add(child);
                }
                if (child.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
                {
                    allTUgs.add(child);
                }
            }
            for (ProcessingSignal tu : allTUs)
            {
                List<ProcessingSignal> vcs = tu.getChildProcessingSignals();
                for (ProcessingSignal vc : vcs)
                {
                    List<ConnectionTerminationPoint> allctps = vc.getChildCTPs();
                    for (ConnectionTerminationPoint ctp : allctps)
                    {
                        if (ctp.getMappingMode().equals(MappingMode.AVAILABLE) || ctp.getMappingMode().equals(MappingMode.MAPPED))
                        {
                            pathFound = true;
                            path.add(tug.getSpecification());
                            path.add(tu.getSpecification());
                            path.add(vc.getSpecification());
                            break;
                        }
                    }
                    if (pathFound)
                    {
                        break;
                    }
                }
                if (pathFound)
                {
                    break;
                }
            }
		}

    	// Second pass, run only when the first found nothing. The TU search repeats, and children
    	// of sub-TUGs are checked too, recording the TUG, sub-TUG, child and VC specifications.
    	if (!pathFound)
    	{
    		for (ProcessingSignal tug : tugs)
    		{
                firstTugSpec = tug.getSpecification();

    	    	// for tug get all children
    	    	List<ProcessingSignal> allChildren = tug.getChildProcessingSignals();
    	    	List<ProcessingSignal> allTUs = new ArrayList<ProcessingSignal>();
    	    	List<ProcessingSignal> allTUgs = new ArrayList<ProcessingSignal>();
                for (ProcessingSignal child : allChildren)
                {
                    if (child.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT))
                    {
                        allTUs.add(child);
                    }
                    if (child.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
                    {
                        allTUgs.add(child);
                    }
                }
                for (ProcessingSignal tu : allTUs)
                {
                    List<ProcessingSignal> vcs = tu.getChildProcessingSignals();
                    for (ProcessingSignal vc : vcs)
                    {
                        List<ConnectionTerminationPoint> allctps = vc.getChildCTPs();
                        for (ConnectionTerminationPoint ctp : allctps)
                        {
                            if (ctp.getMappingMode().equals(MappingMode.AVAILABLE) || ctp.getMappingMode().equals(MappingMode.MAPPED))
                            {
                                //path found
                                pathFound = true;
                                path.add(tug.getSpecification());
                                path.add(tu.getSpecification());
                                path.add(vc.getSpecification());
                                break;
                            }
                        }
                        if (pathFound)
                        {
                            break;
                        }
                    }
                    if (pathFound)
                    {
                        break;
                    }
                }
                // Children of a sub-TUG are treated as TUs without a type check.
                for (ProcessingSignal tug2 : allTUgs)
                {
                    //check whether got tus underneath
                    List<ProcessingSignal> allChildren1 = tug2.getChildProcessingSignals();
                    for (ProcessingSignal tu : allChildren1)
                    {
                        List<ProcessingSignal> vcs = tu.getChildProcessingSignals();
                        for (ProcessingSignal vc : vcs)
                        {
                            List<ConnectionTerminationPoint> allctps = vc.getChildCTPs();
                            for (ConnectionTerminationPoint ctp : allctps)
                            {
                                if (ctp.getMappingMode().equals(MappingMode.AVAILABLE) || ctp.getMappingMode().equals(MappingMode.MAPPED))
                                {
                                    //path found
                                    pathFound = true;
                                    path.add(firstTugSpec);
                                    path.add(tug2.getSpecification());
                                    path.add(tu.getSpecification());
                                    path.add(vc.getSpecification());
                                    break;
                                }
                            }
                            if (pathFound)
                            {
                                break;
                            }
                        }
                        if (pathFound)
                        {
                            break;
                        }
                    }
                    if (pathFound)
                    {
                        break;
                    }
                }
                if (pathFound)
                {
                    break;
                }
            }
    	}
    	if (pathFound)
    	{
            for (Specification spec : path)
            {
                pathStack.push(spec);
            }
            return pathStack;
    	}
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.getConfiguredPathForThisAU()");
        }
        return pathStack;
    }

    /**
     * Reverses the stack by popping, so the argument is left empty and the result has the old
     * bottom on top.
     */
    private Stack<Specification> invertStackPath(Stack<Specification> stack)
    {
        if (isDebugEnabled)
        {
            log.debug("", "Entered SDHCapacityConfigurationUtil.invertStackPath()");
        }
    	Stack<Specification> invertedStack = new Stack<Specification>();
    	while(!stack.isEmpty())
        {
    		invertedStack.push(stack.pop());
    	}
        if (isDebugEnabled)
        {
            log.debug("", "Exiting SDHCapacityConfigurationUtil.invertStackPath()");
        }
    	return invertedStack;
    }

    /**
     * Tries to serve the expressed rate code at the VC of this level, and returns true only when
     * it did so and channelization succeeded. It applies to trails only. It resolves the AUG, AU
     * and VC specifications and returns false when the VC rate code name differs from the
     * expressed one. It then reuses the first existing AUG, AU and VC, or makes each with address
     * "1-0-0-0", and channelizes the container node built under them.
     */
    private boolean expressConfigurationAtSameLevel(SignalCapacityInfoNode expressedConfOnNode, MultiplexedFacility facility) throws ValidationException
    {
        // A VC-type termination point whose own rate code name differs from the expressed one
        // cannot be served at this level.
        if (expressedConfOnNode.getMappedSTP().getTerminationPointSignalType().equals(TerminationPointSignalType.VIRTUAL_CONTAINER) && !expressedConfOnNode.getMappedSTP().getRateCode().getName().equals(expressedConfOnNode.getExpressedRateCode()))
        {
            return false;
        }
        SignalTerminationPoint stp = expressedConfOnNode.getMappedSTP();
        if (stp instanceof TrailTerminationPoint )
        {
            ProcessingSignalSpecification augSpec = null;
            ProcessingSignalSpecification auSpec = null;
            ProcessingSignalSpecification vcSpec = null;
            Map<ProcessingSignalSpecification, SpecificationRel> augMap = TechnologyHelper.getChildProcessingSignalSpecification(expressedConfOnNode.getMappedSTPSpec(), ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);
            // Takes the last AUG key of the trail specification, or, when there is none, the last
            // AU key.
            if (!augMap.isEmpty())
            {
                for (ProcessingSignalSpecification pss : augMap.keySet())
                {
                    augSpec = pss;
                }
            }
            else
            {
                Map<ProcessingSignalSpecification, SpecificationRel> auMap = TechnologyHelper.getChildProcessingSignalSpecification(expressedConfOnNode.getMappedSTPSpec(), ProcessingSignalType.ADMINISTRATIVE_UNIT);
                for (ProcessingSignalSpecification pss : auMap.keySet())
                {
                    auSpec = pss;
                }
            }
            // Under an AUG specification, the AU is the last one with maximum 1.
            if (auSpec == null && augSpec != null)
            {
                Map<ProcessingSignalSpecification, SpecificationRel> auMap = TechnologyHelper.getChildProcessingSignalSpecification(augSpec, ProcessingSignalType.ADMINISTRATIVE_UNIT);
                for (ProcessingSignalSpecification pss : auMap.keySet())
                {
                    SpecificationRel rel = auMap.get(pss);
                    if (rel.getParentsToChildMax() == 1)
                    {
                        auSpec = pss;
                    }
                }
              }
            
            else if (expressedConfOnNode.getChildCapacityNodes().size() == 0 && expressedConfOnNode.getMappedSTP().getChildProcessingSignals().size() > 0)
            {
                // Otherwise, a node with no child nodes over a trail that has child signals takes
                // the first child signal's specification as the AU specification.
                auSpec = expressedConfOnNode.getMappedSTP().getChildProcessingSignals().get(0).getSpecification();
            }
            if (auSpec != null)
            {
                Map<ProcessingSignalSpecification, SpecificationRel> vcMap = TechnologyHelper.getChildProcessingSignalSpecification(auSpec, ProcessingSignalType.VIRTUAL_CONTAINER);
                for (ProcessingSignalSpecification pss : vcMap.keySet())
                {
                    vcSpec = pss;
                }
                // The expressed rate must equal the rate of the VC under the AU, taken as the last
                // VC key. A different rate changes nothing here and sends the caller on to the
                // path search.
                if (!vcSpec.getRateCode().getName().equals(expressedConfOnNode.getExpressedRateCode()))
                {
                    return false;
                }
            }

            //Make processing signals

            ProcessingSignal aug = null;
            if (augSpec != null)
            {
                List<ProcessingSignal> augs = expressedConfOnNode.getMappedSTP().getChildProcessingSignals();
                if (Utils.isEmpty(augs))
                {
                    aug = makeAndAssociateProcessingSignal(augSpec, expressedConfOnNode.getMappedSTP(), ("1-0-0-0"));
                }
                else
                {
                    aug = augs.get(0);
                }
            }

            ProcessingSignal au = null;
            if (auSpec != null)
            {
                List<ProcessingSignal> aus = null;
                if (augSpec != null)
                {
                    aus = aug.getChildProcessingSignals();
                }
                else
                {
                    aus = expressedConfOnNode.getMappedSTP().getChildProcessingSignals();
                }
                if (Utils.isEmpty(aus))
                {
                    au = makeAndAssociateProcessingSignal(auSpec, (aug != null ? aug : expressedConfOnNode.getMappedSTP()), ("1-0-0-0"));
                }
                else
                {
                    au = aus.get(0);
                }
            }

            ProcessingSignal vc = null;
            if (vcSpec != null)
            {
                List<ProcessingSignal> vcs = au.getChildProcessingSignals();
                if (Utils.isEmpty(vcs))
                {
                    vc = makeAndAssociateProcessingSignal(vcSpec, au, ("1-0-0-0"));
                }
                else
                {
                    vc = vcs.get(0);
                }
            }

            List<SignalCapacityInfoNode> returnedSignalInfoNodes = new ArrayList<SignalCapacityInfoNode>();
            // Without a VC, the trail's own specification is passed, and
            // makeThisLevelCapacityNodeFromVC then builds the container node straight from the
            // trail's CTPs.
            makeThisLevelCapacityNodeFromVC(expressedConfOnNode, returnedSignalInfoNodes, au, ( vc != null? vc.getSpecification() : stp.getSpecification()), 1);
            try
            {
                channelizeANode(returnedSignalInfoNodes.get(0), facility);
                return true;
            }
            catch(ValidationException ve)
            {
                // On failure, the new node is removed from the expressed node before the exception
                // is rethrown.
                expressedConfOnNode.removeCapacityNode(returnedSignalInfoNodes.get(0));
                throw ve;
            }
        }
        // Non-trail termination points always return false.
        return false;
    }

    /**
     * Builds the first levels for a VC trail. A trail specification with a single child
     * specification gets one container node from the trail's CTPs. With several child
     * specifications, a node is made from the existing CTPs and then each child TUG is examined. A
     * TUG with an AVAILABLE or MAPPED CTP beneath it gets nodes along that CTP's path. A TUG
     * without one gets a node for its unconfigured CTP only when a CTP of the same specification
     * elsewhere is configured. Nothing is done when the trail has no CTPs.
     */
    private void loadConfigurationForVirtualPath(SignalCapacityInfoNode capacityRootNode) throws ValidationException
    {
        TrailTerminationPoint ttp = (TrailTerminationPoint)capacityRootNode.getMappedSTP();
        if (ttp.getTerminationPointSignalType().equals(TerminationPointSignalType.VIRTUAL_CONTAINER))
        {
        	SignalTerminationPointSpecification ttpSpec = capacityRootNode.getMappedSTP().getSpecification();
            //if child count is 1 create 1 ctp for 1:1 relation
            List<Specification> childSpecs = TechnologyHelper.getChildObjectSpecifications(ttpSpec);
            if (childSpecs.size() == 1)
            {
                SignalTerminationPointSpecification containerSpec = (SignalTerminationPointSpecification) childSpecs.get(0);
                List<SignalTerminationPoint> childCTPs = new ArrayList<SignalTerminationPoint>();
                if (ttp instanceof TrailTerminationPoint)
                {
                    childCTPs.addAll(ttp.getConnectionTPs());
                }
                SignalCapacityInfoNode childNode =
                  makeInfoNodesAndCTPs(capacityRootNode, containerSpec,
                                       childCTPs, 1, capacityRootNode.getConfiguration(), null, capacityRootNode.getMappedSTP().getSignalAddress(), -1).get(0);
                // The new container node is marked as not unchannelizable.
                childNode.setNodeUnchannelizable(false);
    		}
            else if (childSpecs.size() > 1)
            {
                List<ConnectionTerminationPoint> thisLevelCTPs = ttp.getConnectionTPs();

                List<SignalTerminationPoint> stps = new ArrayList<SignalTerminationPoint>(thisLevelCTPs);
                if (stps.isEmpty())
                {
                	return;
                }
                SignalCapacityInfoNode parentChannelNode =
                   makeInfoNodesAndCTPs(capacityRootNode, stps.get(0).getSpecification(),
                                        stps, 1, capacityRootNode.getConfiguration(), null,capacityRootNode.getMappedSTP().getSignalAddress(),-1).get(0);
                RateCode ttpRateCode = ttp.getRateCode();
                ConnectionTerminationPoint singleLevelCTP = ttp.getConnectionTPs().get(0);
                RateCode ctpRateCode = singleLevelCTP.getRateCode();

                List<ProcessingSignal> tugs = (ttp).getChildProcessingSignals();
                HashMap<String, Boolean> showNotConfiguredNodes = new HashMap<String, Boolean>();

                if (tugs != null && tugs.size() > 0)
                {
                    for (ProcessingSignal tug3 : tugs)
                    {
                        // When the trail and its first CTP share a rate code and that CTP is
                        // AVAILABLE, every TUG is skipped, leaving only the trail-level node.
                        if (ttpRateCode.equals(ctpRateCode) && singleLevelCTP.getMappingMode().equals(MappingMode.AVAILABLE))
                        {
                            continue;
                        }
                        // The CTPs of the first VC under the TUG's first child, used when no
                        // AVAILABLE or MAPPED CTP exists below.
                        List<ConnectionTerminationPoint> c3ChildCTPS = tug3.getChildProcessingSignals().get(0).getChildProcessingSignals().get(0).getChildCTPs();
                        List<ConnectionTerminationPoint> destinitionCTPList = new ArrayList<ConnectionTerminationPoint>();
                        // Depth-first search for the first AVAILABLE or MAPPED CTP below the TUG.
                        getAvailableOrMappedCTP(destinitionCTPList,tug3);
                        if (destinitionCTPList.size() > 0)
                        {
                            // The path is, bottom to top, VC, TU, TUG and, when the CTP's TUG is
                            // not of this TUG's specification, that TUG's parent; the first pop
                            // removes the top TUG entry.
                            Stack<ProcessingSignalSpecification> pathStack = getPathForVirtualPath(tug3.getSpecification(), destinitionCTPList.get(0));
                            pathStack.pop();
                            ProcessingSignalSpecification tugOrTUSpec = pathStack.pop();
                            // The next entry tells whether a sub-TUG level lies between this TUG
                            // and the TU.
                            if (tugOrTUSpec.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
                            {
                                ProcessingSignalSpecification tug2TuSpec = pathStack.pop();
                                ProcessingSignalSpecification tug2VcSpec = pathStack.pop();
                                SignalCapacityInfoNode newParent = null;
                                List<ProcessingSignal> childPs = tug3.getChildProcessingSignals();
                                ProcessingSignal tu = null;
                                List<ProcessingSignal> tug2s = new ArrayList<ProcessingSignal>();
                                // The last TU child is this TUG's own TU, and every other child is
                                // a sub-TUG; a TUG without a TU is skipped.
                                for (ProcessingSignal child : childPs)
                                {
                                    if (child.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT))
                                    {
                                        tu = child;
                                    }
                                    else
                                    {
                                        tug2s.add(child);
                                    }
                                }
                                if (tu == null)
                                {
                                    continue;
                                }
                                // The node for the TUG's own VC becomes the parent for the nodes
                                // of sub-TUG TUs matching the path's TU specification. Each of
                                // those TUs is resolved to its VC of the path's VC specification.
                                newParent = getNodeCorrespondingToThisVC(parentChannelNode, tu, null);
                                for (ProcessingSignal tug2 : tug2s)
                                {
                                    List<ProcessingSignal> tug2Children = tug2.getChildProcessingSignals();
                                    ProcessingSignal tug2TuToBeConsidered = null;
                                    for (ProcessingSignal tug2Tu : tug2Children)
                                    {
                                        if (tug2Tu.getSpecification().equals(tug2TuSpec))
                                        {
                                            // find and associate VC
                                            getNodeCorrespondingToThisVC(newParent, tug2Tu, tug2VcSpec);
                                        }
                                    }
                                }
                            }

                            else // its TU
                            {
                                // Direct TU case: the VC entry is popped to empty the path.
                                ProcessingSignalSpecification tug2VcSpec = pathStack.pop();
                                List<ProcessingSignal> tug2Children = tug3.getChildProcessingSignals();
                                ConnectionTerminationPoint childCTP = null;
                                for (ProcessingSignal tug2Tu : tug2Children)
                                {
                                    childCTP = destinitionCTPList.get(0);
                                    // The display flag is keyed by the destination CTP's
                                    // specification OID and computed once over the TUG's children.
                                    // Only children whose specification equals the path's TU get a
                                    // node, and only when the flag is TRUE.
                                    Boolean checkNodeDisplay = showNotConfiguredNodes.get(childCTP.getSpecification().getOid());
                                    if (checkNodeDisplay == null)
                                    {
                                        getAllNodesMappedStatus(tug2Children, showNotConfiguredNodes);
                                        checkNodeDisplay = showNotConfiguredNodes.get(destinitionCTPList.get(0).getSpecification().getOid());
                                    }
                                    if (checkNodeDisplay != null && checkNodeDisplay == true && tugOrTUSpec.equals(tug2Tu.getSpecification()))
                                    {
                                        List<SignalTerminationPoint> csSTP = new ArrayList<SignalTerminationPoint>(tug2Tu.getChildProcessingSignals().get(0).getChildCTPs());
                                        childCTP = tug2Tu.getChildProcessingSignals().get(0).getChildCTPs().get(0);
                                        makeInfoNodesAndCTPs(parentChannelNode, childCTP.getSpecification(), csSTP, 1, parentChannelNode.getConfiguration(), childCTP.getParentProcessingSignal(),childCTP.getSignalAddress(),-1);
                                    }
                                }
                            }
                        }
                        else
                        {
                            // No configured CTP below: a NOT_CONFIGURED_FOR_USE CTP still gets a
                            // node when the flag for its specification is TRUE. A
                            // ValidationException from node creation is logged, and the loop moves
                            // on to the next TUG.
                            if (c3ChildCTPS.size() > 0 && c3ChildCTPS.get(0).getMappingMode().
                                equals(MappingMode.NOT_CONFIGURED_FOR_USE))
                            {
                                try
                                {
                                    Boolean checkNodeDisplay = showNotConfiguredNodes.get(c3ChildCTPS.get(0).getSpecification().getOid());
                                    if (checkNodeDisplay == null)
                                    {
                                        getAllNodesMappedStatus(tugs, showNotConfiguredNodes);
                                        checkNodeDisplay = showNotConfiguredNodes.get(c3ChildCTPS.get(0).getSpecification().getOid());
                                    }
                                    if (checkNodeDisplay != null && checkNodeDisplay == true)
                                    {
                                        ConnectionTerminationPoint childCTP = c3ChildCTPS.get(0);
                                        List<SignalTerminationPoint> c3sSTP = new ArrayList<SignalTerminationPoint>(c3ChildCTPS);
                                        makeInfoNodesAndCTPs(parentChannelNode, childCTP.getSpecification(), c3sSTP, 1, parentChannelNode.getConfiguration(), childCTP.getParentProcessingSignal(), childCTP.getSignalAddress(), -1);
                                    }
                                }
                                catch (ValidationException ve)
                                {
                                    log.error("", ve.getMessage());
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Makes the node for a TU's VC, using the last child matching vcSpec, or the TU's first child
     * when vcSpec is null or unmatched. The node uses all the VC's CTPs and the first CTP's
     * address, so the VC must have at least one CTP.
     */
    private SignalCapacityInfoNode getNodeCorrespondingToThisVC(SignalCapacityInfoNode parentChannelNode, ProcessingSignal tu, ProcessingSignalSpecification vcSpec) throws ValidationException
    {
        SignalCapacityInfoNode newParent = null;
        ProcessingSignal vc = null;
        if (vcSpec != null)
        {
            for (ProcessingSignal childVC : tu.getChildProcessingSignals())
            {
                if (childVC.getSpecification().equals(vcSpec))
                {
                    vc = childVC;
                }
            }
        }

        if (vc == null)
        {
            vc = tu.getChildProcessingSignals().get(0);
        }

        if (vc != null)
        {
            List<ConnectionTerminationPoint> c3s = vc.getChildCTPs();
            List<SignalTerminationPoint> c3sSTP = new ArrayList<SignalTerminationPoint>(c3s);
            newParent = makeInfoNodesAndCTPs(parentChannelNode, c3s.get(0).getSpecification(), c3sSTP, 1,parentChannelNode.getConfiguration(), vc, c3s.get(0).getSignalAddress(), -1).get(0);
        }
        return newParent;
    }
    /**
     * For each TUG, makes one node from the first VC under its first TU child, carrying the parent
     * node's address, and returns the nodes in TUG order; TUGs without a TU are skipped.
     */
    private List<SignalCapacityInfoNode> createNodesForThisTugListLevel (List<ProcessingSignal> tugList, Stack<ProcessingSignalSpecification> pathStack, SignalCapacityInfoNode parentNode) throws ValidationException

    {
        List<SignalCapacityInfoNode> nodeList = new ArrayList<SignalCapacityInfoNode>();
        for (ProcessingSignal tug : tugList)
        {
            List<ProcessingSignal> childProcessingSignals = tug.getChildProcessingSignals();
            ProcessingSignal tu = null;
            for (ProcessingSignal tus : childProcessingSignals)
            {
                if (tus.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT))
                {
                    tu = tus;
                    break;
                }
            }
            if (tu != null)
            {
                ProcessingSignal vc = tu.getChildProcessingSignals().get(0);
                List<SignalTerminationPoint> childCtps = new ArrayList<SignalTerminationPoint>(vc.getChildCTPs());
                nodeList.add(makeInfoNodesAndCTPs(parentNode, childCtps.get(0).getSpecification(), childCtps, 1, parentNode.getConfiguration(), vc, parentNode.getMappedSTP().getSignalAddress(), -1).get(0));
            }
        }
        return nodeList;
    }

    /**
     * Collects AVAILABLE or MAPPED CTPs in depth-first pre-order under an object. A call entered
     * with a non-empty list returns at once, so later branches are not searched, though siblings
     * in the loop already running can still be added. Callers use the first entry, which is the
     * earliest match.
     */
    private void getAvailableOrMappedCTP(List<ConnectionTerminationPoint> ctpList, Object ttp)
    {
        if (!ctpList.isEmpty())
        {
            return;
        }
        for (Object signalArtifact : (TechnologyHelper.getChildObjects(ttp)))
        {
            if  (signalArtifact instanceof ConnectionTerminationPoint)
            {
                if (((ConnectionTerminationPoint)signalArtifact).getMappingMode().equals(MappingMode.AVAILABLE)
                   || ((ConnectionTerminationPoint)signalArtifact).getMappingMode().equals(MappingMode.MAPPED))
                {
                ctpList.add(((ConnectionTerminationPoint)signalArtifact));
                }
            }
            getAvailableOrMappedCTP(ctpList, signalArtifact);
        }
    }


    /**
     * Records, bottom to top, the CTP's VC, TU and TUG specifications. When the TUG is not of the
     * source specification, its parent's specification is pushed as well, so a TUG level is on top
     * either way.
     */
    private Stack<ProcessingSignalSpecification> getPathForVirtualPath(ProcessingSignalSpecification tugSpecSource, ConnectionTerminationPoint ctp)
    {
        Stack<ProcessingSignalSpecification> stack = new Stack<ProcessingSignalSpecification>();
        ProcessingSignal vc = ctp.getParentProcessingSignal();
        ProcessingSignalSpecification vcSpec = vc.getSpecification();

        stack.push(vcSpec);
        ProcessingSignal tu = vc.getParentProcessingSignal();
        ProcessingSignalSpecification tuSpec = tu.getSpecification();
        stack.push(tuSpec);

        ProcessingSignal tug = tu.getParentProcessingSignal();
        ProcessingSignalSpecification tugSpec = tug.getSpecification();

        stack.push(tugSpec);

        if (tugSpec.equals(tugSpecSource))
        {
            return stack;
        }
        ProcessingSignal parentTug = tug.getParentProcessingSignal();
        ProcessingSignalSpecification tugSpecParent = parentTug.getSpecification();
        stack.push(tugSpecParent);
        return stack;
    }
    /**
     * Fills a map from CTP specification OID to whether nodes of that specification should be
     * shown. For a TUG the sampled CTP sits under its first child's first child; for a TU, under
     * its first child. TRUE is stored when that CTP is in any mode other than
     * NOT_CONFIGURED_FOR_USE, FALSE otherwise. A FALSE entry turns TRUE once a later CTP of the
     * same specification is configured, and TRUE never reverts. Example: two TUGs sharing a
     * specification, the first unconfigured and the second mapped, end with TRUE.
     */
    private void getAllNodesMappedStatus(List<ProcessingSignal> tugs, HashMap<String, Boolean> showNotConfiguredNodes)
    {
        for (ProcessingSignal tug : tugs)
        {
            ConnectionTerminationPoint cxChildCTP = null;
            if (tug.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT_GROUP))
            {
                cxChildCTP = tug.getChildProcessingSignals().get(0).getChildProcessingSignals().get(0).getChildCTPs().get(0);
            }

            else if (tug.getProcessingSignalType().equals(ProcessingSignalType.TRIBUTARY_UNIT))
            {
                cxChildCTP = (tug.getChildProcessingSignals()).get(0).getChildCTPs().get(0);
            }
            if (cxChildCTP != null)
            {
                SignalTerminationPointSpecification siganlSpec = cxChildCTP.getSpecification();
                Boolean showNode = showNotConfiguredNodes.get(siganlSpec.getOid());
                if (showNode == null)
                {
                    if (!cxChildCTP.getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE))
                    {
                        showNotConfiguredNodes.put(siganlSpec.getOid(), Boolean.TRUE);
                    }
                    else
                    {
                        showNotConfiguredNodes.put(siganlSpec.getOid(), Boolean.FALSE);
                    }
                }
                // check for double entry false
                else
                {
                    if (showNode.equals(Boolean.FALSE) &&  !cxChildCTP.getMappingMode().equals(MappingMode.NOT_CONFIGURED_FOR_USE))
                    {
                        showNotConfiguredNodes.put(siganlSpec.getOid(), Boolean.TRUE);
                    }
                }
            }
        }
    }

}
