/*
 * Navigates the signal specification graph and the instance hierarchy of termination points and
 * processing signals for multiplexed connectivity. Specification methods read child links from
 * getRelatedSpecs and parent links from getFromSpecs, and build maps keyed by the related spec
 * with its relation as the value. Compatibility and supported-by lookups resolve a rate code to
 * one termination point spec, then read rate codes and minimum cardinalities from its SUPPORTS and
 * CHILDREQUIRES relations. Path finding walks parent links breadth-first from a destination spec,
 * growing one stack per branch, and keeps the stacks whose top is the chosen source; the SONET and
 * SDH variants first pick that source and destination. Instance methods gather child CTPs and
 * processing signals level by level, and rate code lookup converts a capacity to Mbps before
 * querying. Nothing is stored between calls.
 */
package oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.capacity.RateCodeSearchCriteria;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.ConnectivityClassificationType;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ProcessingSignal;
import oracle.communications.inventory.api.entity.ProcessingSignalSpecification;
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
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.signalterminationpoint.impl.SignalTerminationPointHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Stateless helper; every member is static except getPossibleRelTypes, which needs an instance to
 * be called.
 */
public class TechnologyHelper {

    /**
     * Technology names. Only SDH_TECHNOLOGY and SONET_TECHNOLOGY are read in this class, by the
     * private getAllPaths, which compares them with Technology.getName().
     */
    public static final String SONET_TECHNOLOGY = "SONET";
    public static final String SDH_TECHNOLOGY = "SDH";
    public final static String J_TECHNOLOGY = "J-Carrier";
    public final static String E_TECHNOLOGY = "E-Carrier";
    public final static String T_TECHNOLOGY = "T-Carrier";
    public final static String DWDM_TECHNOLOGY = "WDM";
    public final static String OTN_TECHNOLOGY = "OTN";
    public static final String ETHERNET_TECHNOLOGY = "Ethernet";
    public final static String ATM_TECHNOLOGY = "ATM";
    public final static String MPLS_TECHNOLOGY = "MPLS";

    /**
     * Maps each child of stpSpec's related-spec relations to the relation that reaches it. If two
     * relations lead to the same child, the one seen later in set iteration replaces the earlier,
     * so each child keeps one relation. A fresh mutable HashMap is returned, which
     * getCompatibleRateCodesAndQuantity relies on when it merges a second result into the first.
     */
    public static Map<Specification, SpecificationRel> getChildSignalSpecifications(Specification stpSpec, SignalRelType relType) {
        Set<SpecificationRel> specList = stpSpec.getRelatedSpecs();
        Map<Specification, SpecificationRel> specRelTypeMap = new HashMap<>();
        for (SpecificationRel specRel : specList) {
            Specification childSpec = specRel.getChild();
            // A null relType means no filter: every related child is kept whatever its relation
            // type.
            if (relType == null) {
                specRelTypeMap.put(childSpec, specRel);
            } else {
                if (relType.equals(specRel.getSignalSpecRelType())) {
                    specRelTypeMap.put(childSpec, specRel);
                }
            }
        }
        return specRelTypeMap;
    }

    /**
     * Lists the relation types allowed between a parent and a child artifact class. Classes are
     * compared by identity with ==, so a subtype's Class object matches none of the four cases and
     * yields an empty list. The cases are mutually exclusive, so at most three types come back;
     * for example a ProcessingSignal parent with a SignalTerminationPoint child gives
     * [MULTIPLEXES, MAPS].
     */
    public List<SignalRelType> getPossibleRelTypes(Class parentClass, Class childClass) {
        List<SignalRelType> relTypes = new ArrayList<SignalRelType>();
        if (ProcessingSignal.class == parentClass && SignalTerminationPoint.class == childClass) {
            relTypes.add(SignalRelType.MULTIPLEXES);
            relTypes.add(SignalRelType.MAPS);
        }
        if (ProcessingSignal.class == parentClass && ProcessingSignal.class == childClass) {
            relTypes.add(SignalRelType.MULTIPLEXES);
            relTypes.add(SignalRelType.ALIGNS);
        }
        if (SignalTerminationPoint.class == parentClass && ProcessingSignal.class == childClass) {
            relTypes.add(SignalRelType.MULTIPLEXES);
            relTypes.add(SignalRelType.ALIGNS);
            relTypes.add(SignalRelType.MAPS);
        }
        if (SignalTerminationPoint.class == parentClass && SignalTerminationPoint.class == childClass) {
            relTypes.add(SignalRelType.MULTIPLEXES);
            relTypes.add(SignalRelType.ALIGNS);
            relTypes.add(SignalRelType.MAPS);
        }
        return relTypes;
    }

    /**
     * Replaces each relation in the map by its parents-to-child maximum, so a spec mapped to a
     * relation with maximum 3 becomes that spec mapped to 3. A null map gives the immutable
     * Collections.emptyMap(); any other input gives a new mutable HashMap.
     */
    public static Map<ProcessingSignalSpecification, Integer> getProcessingSignalCardinalityMap(
            Map<ProcessingSignalSpecification, SpecificationRel> processingSignalRelMap) {
        if (processingSignalRelMap != null) {
            Map<ProcessingSignalSpecification, Integer> pss_cardinalityMap = new HashMap<>();
            Set<ProcessingSignalSpecification> specSet = processingSignalRelMap.keySet();
            for (ProcessingSignalSpecification pss : specSet) {
                SpecificationRel rel = processingSignalRelMap.get(pss);
                Integer cardinality = rel.getParentsToChildMax();
                pss_cardinalityMap.put(pss, cardinality);
            }
            return pss_cardinalityMap;
        } else {
            return Collections.emptyMap();
        }
    }

    /**
     * Termination point counterpart of getProcessingSignalCardinalityMap: each relation becomes
     * its parents-to-child maximum, a null map gives an immutable empty map, and any other map
     * gives a new mutable one.
     */
    public static Map<SignalTerminationPointSpecification, Integer> getTerminationPointSignalCardinalityMap(
            Map<SignalTerminationPointSpecification, SpecificationRel> signalTPSpecRelMap) {
        if (signalTPSpecRelMap != null) {
            Map<SignalTerminationPointSpecification, Integer> pss_cardinalityMap = new HashMap<>();
            Set<SignalTerminationPointSpecification> specSet = signalTPSpecRelMap.keySet();
            for (SignalTerminationPointSpecification stpSpec : specSet) {
                SpecificationRel rel = signalTPSpecRelMap.get(stpSpec);
                Integer cardinality = rel.getParentsToChildMax();
                pss_cardinalityMap.put(stpSpec, cardinality);
            }
            return pss_cardinalityMap;
        } else {
            return Collections.emptyMap();
        }
    }
    /**
     * This will return map of child PS specification if any, filtered by type when a type is given
     */
    public static Map<ProcessingSignalSpecification, SpecificationRel> getChildProcessingSignalSpecification(Specification parentSpec,
            ProcessingSignalType type) {
        // Starts from the unfiltered child map, then keeps only processing signal specs; with a
        // type given, only those whose type is identical (==) to it.
        Map<ProcessingSignalSpecification, SpecificationRel> sameLevelps = new HashMap<>();
        Map<Specification, SpecificationRel> childSpecMap = getChildSignalSpecifications(parentSpec, null);
        Set<Specification> childSpecSet = childSpecMap.keySet();
        for (Specification childSpec : childSpecSet) {
            if (childSpec instanceof ProcessingSignalSpecification) {
                if (type != null) {
                    if (((ProcessingSignalSpecification) childSpec).getProcessingSignalType() == type) {
                        sameLevelps.put((ProcessingSignalSpecification) childSpec, childSpecMap.get(childSpec));
                        continue;
                    }
                } else if (type == null) {
                    sameLevelps.put((ProcessingSignalSpecification) childSpec, childSpecMap.get(childSpec));
                }
            }
        }
        return sameLevelps;
    }

    public static Map<SignalTerminationPointSpecification, SpecificationRel> getChildSignalTerminationPointSpec(Specification parentSpec,
            TerminationPointSignalType type) {
        // Same selection as getChildProcessingSignalSpecification, but keeps termination point
        // specs and matches on their termination point signal type.
        Map<SignalTerminationPointSpecification, SpecificationRel> sameLevelps = new HashMap<>();
        Map<Specification, SpecificationRel> childSpecMap = getChildSignalSpecifications(parentSpec, null);
        Set<Specification> childSpecSet = childSpecMap.keySet();
        for (Specification childSpec : childSpecSet) {
            if (childSpec instanceof SignalTerminationPointSpecification) {
                if (type != null) {
                    if (((SignalTerminationPointSpecification) childSpec).getTerminationPointSignalType() == type) {
                        sameLevelps.put((SignalTerminationPointSpecification) childSpec, childSpecMap.get(childSpec));
                        continue;
                    }
                } else if (type == null) {
                    sameLevelps.put((SignalTerminationPointSpecification) childSpec, childSpecMap.get(childSpec));
                }
            }
        }
        return sameLevelps;
    }

    /**
     * Looks up the termination point specs of the rate code with a fixed name argument and returns
     * the first one, in collection iteration order, that is valid for a facility. Returns null
     * when the collection is empty or none is valid for a facility.
     */
    public static SignalTerminationPointSpecification getTTPSpecification(RateCode rateCode) {
        Collection<SignalTerminationPointSpecification> collection = SignalTerminationPointHelper.getSignalTerminationPointSpecification(rateCode,
                "(Oracle Generated)", true);
        if (!collection.isEmpty()) {
            for (SignalTerminationPointSpecification spec : collection) {
                if (spec.getIsValidForFacility()) {
                    return spec;
                }
            }
        }
        return null;
    }

    public static HashSet<PipeTerminationPoint> getPipeTerminationPoints(Pipe pipe) {
        // swapContexts(true) reports whether it actually swapped; only in that case is the context
        // swapped back at the end, so an already swapped context is left as it was.
        boolean isSwapped = ConnectivityUtils.swapContexts(true);
        // A HashSet, so a termination point reached through several pipe relations appears once
        // and the result has no order.
        HashSet<PipeTerminationPoint> tps = new HashSet<PipeTerminationPoint>();
        List<PipePipeTPRel> pipeTPs = new ArrayList<PipePipeTPRel>();
        pipeTPs = pipe.getPipeTerminationPoints();
        if (pipeTPs != null) {
            for (PipePipeTPRel rel : pipeTPs) {
                PipeTerminationPoint tp = rel.getPipeTerminationPoint();
                tps.add(tp);
            }
        }
        if (isSwapped) {
            ConnectivityUtils.swapContexts(false);
        }

        return tps;
    }

    /**
     * Picks the first termination point spec of the rate code whose signal type is one of five
     * payload-level types, then returns one entry per termination point child related to it by
     * SUPPORTS or CHILDREQUIRES. Each entry holds the child's rate code and the relation's
     * parents-to-child minimum as quantity; for example a SUPPORTS child with minimum 2 gives
     * (child rate code, 2). The list is empty when no spec has one of those types.
     */
    public static List<RateCodeAndQuantity> getCompatibleRateCodesAndQuantity(RateCode rateCode) {
        List<RateCodeAndQuantity> compRateCodesAndQuantity = new ArrayList<>();
        Collection<SignalTerminationPointSpecification> collection = SignalTerminationPointHelper.getSignalTerminationPointSpecification(rateCode,
                "(Oracle Generated)", true);
        if (!collection.isEmpty()) {
            SignalTerminationPointSpecification stpSpec = null;
            for (SignalTerminationPointSpecification stpSpecification : collection) {
                if (stpSpecification.getTerminationPointSignalType() != null
                        && (stpSpecification.getTerminationPointSignalType().equals(TerminationPointSignalType.CONTAINER)
                        || stpSpecification.getTerminationPointSignalType().equals(TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE)
                        || stpSpecification.getTerminationPointSignalType().equals(TerminationPointSignalType.OPTICAL_WAVE)
                        || stpSpecification.getTerminationPointSignalType().equals(TerminationPointSignalType.PDH_SIGNAL)
                        || stpSpecification.getTerminationPointSignalType().equals(TerminationPointSignalType.OPTICAL_CHANNEL_DATA_UNIT))) {
                    // The first qualifying spec in collection iteration order wins.
                    stpSpec = stpSpecification;
                    break;
                }
            }
            if (stpSpec != null) {
                /*  For PDH, if multiple STP specs exist for the same RC and the chosen one is concatenated ("C-" in the name),
                 use the first spec without "C-" instead, if any. */
                if (stpSpec.getTerminationPointSignalType().equals(TerminationPointSignalType.PDH_SIGNAL) && collection.size() > 1
                        && stpSpec.getName().contains("C-")) {
                    for (SignalTerminationPointSpecification stpSpecification : collection) {
                        if (!stpSpecification.getName().contains("C-")) {
                            stpSpec = stpSpecification;
                            break;
                        }
                    }
                }
                //Get all child specs where relation type is "supported by"
                Map<Specification, SpecificationRel> stpSpecsWithRel = getChildSignalSpecifications(stpSpec, SignalRelType.SUPPORTS);
                // consider both SUPPORTS and childREQUIRES associations
                Map<Specification, SpecificationRel> stpSpecsWithRel2 = getChildSignalSpecifications(stpSpec, SignalRelType.CHILDREQUIRES);
                // A child linked by both relation types keeps its CHILDREQUIRES relation, because
                // that map is merged last, so its minimum becomes the quantity.
                stpSpecsWithRel.putAll(stpSpecsWithRel2);
                Set<Specification> allCompatibleSpecs = stpSpecsWithRel.keySet();
                if (allCompatibleSpecs != null && !allCompatibleSpecs.isEmpty()) {
                    for (Specification spec : allCompatibleSpecs) {
                        // Only termination point children carry a rate code; processing signal
                        // children are skipped.
                        if (spec instanceof SignalTerminationPointSpecification) {
                            RateCodeAndQuantity rateCodeAndQuantity = new RateCodeAndQuantity();
                            rateCodeAndQuantity.setRateCode(((SignalTerminationPointSpecification) spec).getRateCode());
                            SpecificationRel rel = stpSpecsWithRel.get(spec);
                            rateCodeAndQuantity.setQuantity(rel.getParentsToChildMin());
                            compRateCodesAndQuantity.add(rateCodeAndQuantity);
                        }
                    }
                }
            }
        }       
        return compRateCodesAndQuantity;
    }
    
    
    /**
     * True when ctpRateCode equals one of the rate codes of the termination point children that
     * getCompatibleRateCodes finds for requiredRateCode. The direction matters: the required rate
     * code's spec is the parent whose children are searched.
     */
    public static boolean compatibilityExists(RateCode requiredRateCode, RateCode ctpRateCode) {
        List<RateCode> supportedRateCodes = getCompatibleRateCodes(requiredRateCode);
        return supportedRateCodes.contains(ctpRateCode);
    }
    
    /**
     * Returns the direct children of an artifact: child CTPs then child processing signals for a
     * processing signal, connection TPs then child processing signals for a TTP, sub-CTPs then
     * child processing signals for a CTP. Any other object, including null, gives an empty list.
     * The context is swapped for the reads and swapped back only when this call did the swap.
     */
    public static List<Object> getChildObjects (Object signalArtifact) {
        boolean isSwapped = ConnectivityUtils.swapContexts(true);
        List <Object> signalArtifacts = new ArrayList <Object> ();
        if (signalArtifact instanceof ProcessingSignal ) {
            signalArtifacts.addAll(((ProcessingSignal) signalArtifact).getChildCTPs());
            signalArtifacts.addAll(((ProcessingSignal) signalArtifact).getChildProcessingSignals());
        } else if (signalArtifact instanceof SignalTerminationPoint) {
            if(signalArtifact instanceof TrailTerminationPoint ){
                signalArtifacts.addAll(((TrailTerminationPoint) signalArtifact).getConnectionTPs());
                signalArtifacts.addAll(((TrailTerminationPoint) signalArtifact).getChildProcessingSignals());
            } else if (signalArtifact instanceof ConnectionTerminationPoint){
               signalArtifacts.addAll(((ConnectionTerminationPoint) signalArtifact).getSubCTPs());
               signalArtifacts.addAll(((ConnectionTerminationPoint) signalArtifact).getChildProcessingSignals());
            } 
        }
        if(isSwapped){
            ConnectivityUtils.swapContexts(false);
        }
        return signalArtifacts;
    }
    
    /**
     * Gets the next level CTPs of the TTP, walking its processing signal hierarchy level by level.
     */
    public static List<ConnectionTerminationPoint> getNextLevelCTPs(TrailTerminationPoint ttp, boolean filterNotConfigured){
        
        // Direct CTPs of the TTP come first; CTPs found under its processing signals follow, one
        // level of the signal hierarchy at a time.
        final List<ConnectionTerminationPoint>nextLevelCTPs = new ArrayList<>();
        
        List<ConnectionTerminationPoint>directCTPs = ttp.getConnectionTPs();
        if(!Utils.isEmpty(directCTPs)){
            filterNotConfiguredAndAdd(nextLevelCTPs, directCTPs, filterNotConfigured);
        }
        // The signals are copied so that the clear() below never empties the TTP's own collection.
        List<ProcessingSignal>childProSignals = new ArrayList<>(ttp.getChildProcessingSignals());
        
        while(!Utils.isEmpty(childProSignals)){
            childProSignals = new ArrayList<>(childProSignals);
            List<ProcessingSignal>childChildProSignals = new ArrayList<>();
            for(ProcessingSignal childProSignal : childProSignals ){
                List<ConnectionTerminationPoint>childChildCTPs = childProSignal.getChildCTPs();
                if(!Utils.isEmpty(childProSignal.getChildProcessingSignals())){
                    childChildProSignals.addAll(childProSignal.getChildProcessingSignals());
                }
                if(!Utils.isEmpty(childChildCTPs)){
                    filterNotConfiguredAndAdd(nextLevelCTPs, childChildCTPs, filterNotConfigured);
                }
            }
            // Clearing, and then replacing only when the next level is non-empty, is what ends the
            // loop: after a level with no child signals the list stays empty.
            childProSignals.clear();
            if(!Utils.isEmpty(childChildProSignals)){
                childProSignals = childChildProSignals;
            }
        }

        return nextLevelCTPs;
    }

    /**
     * Appends the CTPs that pass to nextLevelCTPs in place. With filterNotConfigured,
     * NOT_CONFIGURED_FOR_USE is dropped, AVAILABLE and MAPPED are kept, UNAVAILABLE is kept only
     * if it has child processing signals or sub-CTPs, and any other mode is dropped. Without it,
     * every CTP is kept except an UNAVAILABLE one with no children. For [AVAILABLE, childless
     * UNAVAILABLE, NOT_CONFIGURED_FOR_USE] the result is the first CTP with filtering and the
     * first and third without.
     */
    private static void filterNotConfiguredAndAdd(List<ConnectionTerminationPoint> nextLevelCTPs,
            List<ConnectionTerminationPoint> childCTPs, final boolean filterNotConfigured) {
        if(filterNotConfigured){
            for(ConnectionTerminationPoint directCTP : childCTPs){
                if(directCTP.getMappingMode() != MappingMode.NOT_CONFIGURED_FOR_USE){
                    if(directCTP.getMappingMode() == MappingMode.AVAILABLE || directCTP.getMappingMode() == MappingMode.MAPPED){
                        nextLevelCTPs.add(directCTP);
                    }else if(directCTP.getMappingMode() == MappingMode.UNAVAILABLE && ( !Utils.isEmpty(directCTP.getChildProcessingSignals()) || !Utils.isEmpty(directCTP.getSubCTPs()))){
                        nextLevelCTPs.add(directCTP);
                    }
                }
            }   
        }else{
            for(ConnectionTerminationPoint directCTP : childCTPs){
                if(directCTP.getMappingMode() == MappingMode.UNAVAILABLE){
                    if((!Utils.isEmpty(directCTP.getChildProcessingSignals()) || !Utils.isEmpty(directCTP.getSubCTPs()))){
                        nextLevelCTPs.add(directCTP);
                    }
                }else{
                    nextLevelCTPs.add(directCTP);
                }
            }   
        }
    }

    /**
     * Gets the sub CTPs of the CTP, or if there are none, the CTPs found level by level
     * under its child processing signals.
     */
    public static List<ConnectionTerminationPoint> getNextLevelCTPs(ConnectionTerminationPoint ctp, boolean filterNotConfigured){
        // Sub-CTPs and processing signal descendants are alternatives: the signal hierarchy is
        // searched only when Utils.isEmpty reports no sub-CTPs.
        List<ConnectionTerminationPoint>nextLevelCTPs = new ArrayList<>();
        List<ConnectionTerminationPoint>subCTPs = ctp.getSubCTPs();
        if(!Utils.isEmpty(subCTPs)){
            filterNotConfiguredAndAdd(nextLevelCTPs, subCTPs, filterNotConfigured);
        }else{
            // Copied so the clear() in the loop works on a local list, not on the CTP's own
            // collection; the loop ends the same way as in the TTP variant.
            List<ProcessingSignal>childProSignals = new ArrayList<>(ctp.getChildProcessingSignals());
            while(!Utils.isEmpty(childProSignals)){
                List<ProcessingSignal>childChildProSignals = new ArrayList<>();
                for(ProcessingSignal childProSignal : childProSignals ){
                    List<ConnectionTerminationPoint>childChildCTPs = childProSignal.getChildCTPs();
                    if(!Utils.isEmpty(childChildCTPs)){
                        filterNotConfiguredAndAdd(nextLevelCTPs, childChildCTPs, filterNotConfigured);
                    }
                    if(!Utils.isEmpty(childProSignal.getChildProcessingSignals())){
                        childChildProSignals.addAll(childProSignal.getChildProcessingSignals());
                    }
                }
                childProSignals.clear();
                if(!Utils.isEmpty(childChildProSignals)){
                    childProSignals = childChildProSignals;
                }
            }
        }
        return nextLevelCTPs;
    }

    /**
     * Resolves each rate code to one termination point spec, looked up by the rate code's own
     * name, and delegates to the spec-level getAllPaths. The result is empty when either lookup
     * returns nothing.
     */
    public static List<Stack<Specification>> getAllPaths(RateCode sourceRateCode, RateCode destinitionRateCode) {
        List<Stack<Specification>> pathList = null;
        pathList = new ArrayList<Stack<Specification>>();
        SignalTerminationPointSpecification sourceStpSpec = null;
        SignalTerminationPointSpecification destinitionStpSpec = null;
        Collection<SignalTerminationPointSpecification> collectionSource = SignalTerminationPointHelper.getSignalTerminationPointSpecification(sourceRateCode, sourceRateCode.getName(), true);
        Collection<SignalTerminationPointSpecification> collectionDestinition = SignalTerminationPointHelper.getSignalTerminationPointSpecification(destinitionRateCode, destinitionRateCode.getName(), true);
        if (collectionSource.isEmpty() || collectionDestinition.isEmpty()) {
            return Collections.emptyList();
        }
        Iterator iteratorSrc = collectionSource.iterator();
        sourceStpSpec = iteratorSrc.hasNext() ? (SignalTerminationPointSpecification) iteratorSrc.next() : null;
        Iterator iteratorDst = collectionDestinition.iterator();
        destinitionStpSpec = iteratorDst.hasNext() ? (SignalTerminationPointSpecification) iteratorDst.next() : null;
        //prefer the first source STPSpec without "C-" in its name
        for (SignalTerminationPointSpecification stpSpecSource : collectionSource) {
            if (!stpSpecSource.getName().contains("C-")) {
                sourceStpSpec = stpSpecSource;
                break;
            }
        }
        // For the destination, when both rate codes have the same name, the first "C-" spec stops
        // the scan; otherwise the last spec without "C-" wins. With the same names and specs [X,
        // C-X] the result is C-X; with different names and [A, B, C-A] it is B.
        for (SignalTerminationPointSpecification stpSpecDestinition : collectionDestinition) {
            //in case both source and destination rate codes are same and having "C-" STPSpec
            if (stpSpecDestinition.getName().contains("C-") && sourceRateCode.getName().equals(destinitionRateCode.getName())) {
                destinitionStpSpec = stpSpecDestinition;
                break;
            } else if (!stpSpecDestinition.getName().contains("C-")) {
                destinitionStpSpec = stpSpecDestinition;
            }
        }
        // Delegates only when both choices are non-null; otherwise the result is an empty list.
        if (sourceStpSpec != null && destinitionStpSpec != null) {
            pathList = getAllPaths(sourceStpSpec, destinitionStpSpec);
        } else {
            return Collections.emptyList();
        }
        return pathList;
    }

    /**
     * This will only give the valid path (tree) in case of SONET<br>
     * Starts from the SynchronousTransportSignal above the source and ends at the
     * SynchronuosPayloadEnvelope of the destination<br>
     *
     * @param considerEnvelopeAsSource
     * : if true then the source will be the SynchronuosPayloadEnvelope spec of the source rate code,
     * if false the last spec found for the source rate code.
     */
    public static List<Stack<Specification>> getAllPathsForSONET(RateCode sourceRateCode, RateCode destinitionRateCode, boolean considerEnvelopeAsSource) {
        // Both lookups use each rate code's own name; if either returns nothing, no path exists.
        Collection<SignalTerminationPointSpecification> collectionSource = SignalTerminationPointHelper.getSignalTerminationPointSpecification(sourceRateCode, sourceRateCode.getName(), true);
        Collection<SignalTerminationPointSpecification> collectionDestinition = SignalTerminationPointHelper.getSignalTerminationPointSpecification(destinitionRateCode, destinitionRateCode.getName(), true);
        if (collectionSource.isEmpty() || collectionDestinition.isEmpty()) {
            return Collections.emptyList();
        }
        Specification sourceStpSpec = null;
        Specification destinitionStpSpec = null;

        // With considerEnvelopeAsSource the last synchronous payload envelope spec is kept,
        // otherwise simply the last spec in iteration order; either way a later match overwrites
        // an earlier one.
        for (SignalTerminationPointSpecification stpSpecSource : collectionSource) {
            if (considerEnvelopeAsSource) {
                if (stpSpecSource.getTerminationPointSignalType().equals(TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE)) {
                    sourceStpSpec = stpSpecSource;
                }
            } else {
                sourceStpSpec = stpSpecSource;
            }
        }
        // The destination is the last synchronous payload envelope spec; if there is none, the
        // method returns an empty list.
        for (SignalTerminationPointSpecification stpSpecDestinition : collectionDestinition) {
            if (stpSpecDestinition.getTerminationPointSignalType().equals(TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE)) {
                destinitionStpSpec = stpSpecDestinition;
            }
        }
        if (sourceStpSpec != null && destinitionStpSpec != null) {
            ProcessingSignalSpecification sts = null;
            ProcessingSignalSpecification parentSTSSpec = null;
            // For an optical carrier or optical wave source, the root is the first synchronous
            // transport signal child whose parents-to-child maximum is 1, or null if none has
            // maximum 1.
            if (((SignalTerminationPointSpecification) sourceStpSpec).getTerminationPointSignalType().
                    equals(TerminationPointSignalType.OPTICAL_CARRIER) || ((SignalTerminationPointSpecification) sourceStpSpec).getTerminationPointSignalType().
                    equals(TerminationPointSignalType.OPTICAL_WAVE)) {
                Map<ProcessingSignalSpecification, SpecificationRel> childMap = getChildProcessingSignalSpecification(sourceStpSpec, ProcessingSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL);
                ProcessingSignalSpecification sameLevelSTS = null;
                for (ProcessingSignalSpecification psSpec : childMap.keySet()) {
                    SpecificationRel rel = childMap.get(psSpec);
                    int cardinality = rel.getParentsToChildMax();
                    if (cardinality == 1) {
                        sameLevelSTS = psSpec;
                        break;
                    }
                }
                parentSTSSpec = sameLevelSTS;
            } else if (((SignalTerminationPointSpecification) sourceStpSpec).getTerminationPointSignalType().
                    equals(TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE)) {
                // For an envelope source the root is taken from its parents: the scan stops at the
                // first synchronous transport signal parent, but if there is none, the last
                // processing signal parent visited stays as the root.
                Map<Specification, SpecificationRel> parentSpecMap = getParentSpecifications(sourceStpSpec);
                for (Specification parent : parentSpecMap.keySet()) {
                    if (parent instanceof ProcessingSignalSpecification) {
                        parentSTSSpec = (ProcessingSignalSpecification) parent;
                        if (parentSTSSpec.getProcessingSignalType().equals(ProcessingSignalType.SYNCHRONOUS_TRANSPORT_SIGNAL)) {
                            break;
                        }
                    }
                }
            }
            // A null root, as for any other source type, matches no stack top in the final filter,
            // so the result is then empty.
            return getAllPaths(parentSTSSpec, destinitionStpSpec);
        }
        return Collections.emptyList();
    }

    /**
     * This will only give the valid path (tree) in case of SDH<br>
     * Ends at the Container spec of the destination rate code<br>
     *
     * @param isAugPresentInPath
     * : if true then root will be Aug level, if false root will be Au level.
     */
    public static List<Stack<Specification>> getAllPathsForSDH(SignalTerminationPoint sourceSTP, RateCode destinitionRateCode, boolean isAugPresentInPath) {
        // The destination is the last container spec of the destination rate code, looked up by
        // its own name.
        Collection<SignalTerminationPointSpecification> collectionDestinition = SignalTerminationPointHelper.getSignalTerminationPointSpecification(destinitionRateCode, destinitionRateCode.getName(), true);
        if (collectionDestinition.isEmpty()) {
            return Collections.emptyList();
        }
        Specification sourceStpSpec = null;
        Specification destinitionStpSpec = null;

        // Unlike the other path methods, the source spec comes from an existing termination point,
        // not from a rate code.
        sourceStpSpec = sourceSTP.getSpecification();
        for (SignalTerminationPointSpecification stpSpecDestinition : collectionDestinition) {
            if (stpSpecDestinition.getTerminationPointSignalType().equals(TerminationPointSignalType.CONTAINER)) {
                destinitionStpSpec = stpSpecDestinition;
            }
        }
        if (sourceStpSpec != null && destinitionStpSpec != null) {
            ProcessingSignalSpecification aug = null;
            ProcessingSignalSpecification au = null;
            if (sourceStpSpec instanceof SignalTerminationPointSpecification) {
                // For a container source the root is found by climbing parents: container to
                // virtual container, then to administrative unit, then to the group above it. Each
                // step keeps the last match seen, and the method returns an empty list if the
                // virtual container or the administrative unit is missing.
                if (((SignalTerminationPointSpecification) sourceStpSpec).getTerminationPointSignalType().equals(TerminationPointSignalType.CONTAINER)) {
                    Map<Specification, SpecificationRel> parentMap = null;
                    parentMap = getParentSpecifications(sourceStpSpec);
                    if (parentMap != null && parentMap.isEmpty()) {
                    }
                    // get VC and then AU
                    ProcessingSignalSpecification vc = null;
                    for (Specification spec : parentMap.keySet()) {
                        if (spec instanceof ProcessingSignalSpecification) {
                            if (((ProcessingSignalSpecification) spec).getProcessingSignalType().equals(ProcessingSignalType.VIRTUAL_CONTAINER)) {
                                vc = (ProcessingSignalSpecification) spec;
                            }
                        }
                    }
                    // get AU
                    if (vc == null) {
                        return Collections.emptyList();
                    }
                    parentMap = getParentSpecifications(vc);
                    for (Specification spec : parentMap.keySet()) {
                        if (spec instanceof ProcessingSignalSpecification) {
                            if (((ProcessingSignalSpecification) spec).getProcessingSignalType().equals(ProcessingSignalType.ADMINISTRATIVE_UNIT)) {
                                au = (ProcessingSignalSpecification) spec;
                            }
                        }
                    }
                    // get AU parent i.e AUG
                    if (au == null) {
                        return Collections.emptyList();
                    }
                    parentMap = getParentSpecifications(au);
                    for (Specification spec : parentMap.keySet()) {
                        // Every parent that is not a termination point spec is cast to a
                        // processing signal spec; the last one visited becomes the group.
                        if (!(spec instanceof SignalTerminationPointSpecification)) {
                            aug = (ProcessingSignalSpecification) spec;
                        }
                    }
                } else if (((SignalTerminationPointSpecification) sourceStpSpec).getTerminationPointSignalType().equals(TerminationPointSignalType.SYNCHRONOUS_TRANSPORT_MODULE)) {
                    //get AUG
                    Map<ProcessingSignalSpecification, SpecificationRel> childMap = null;
                    // For a synchronous transport module source, the group is the last
                    // administrative unit group child in iteration order; the administrative unit
                    // stays null here.
                    childMap = getChildProcessingSignalSpecification(sourceStpSpec, ProcessingSignalType.ADMINISTRATIVE_UNIT_GROUP);
                    for (Specification spec : childMap.keySet()) {
                        aug = (ProcessingSignalSpecification) spec;
                    }
                }
            }
            // With isAugPresentInPath the group is the root, and it may be null if neither source
            // branch found one, which leads to an empty result.
            if (isAugPresentInPath) {
                sourceStpSpec = aug;
            } else {
                if (au == null) {
                    // When no administrative unit was found, as for a transport module source, the
                    // last processing signal child of the source spec in set iteration order is
                    // used instead.
                    Set<SpecificationRel> rels = sourceStpSpec.getRelatedSpecs();
                    for (SpecificationRel rel : rels) {
                        if (rel.getChild() instanceof ProcessingSignalSpecification) {
                            au = (ProcessingSignalSpecification) rel.getChild();
                        }
                    }
                }
                sourceStpSpec = au;
            }
            //if augusmentation is present then consider AUG as root otherwise AU will be root
            return getAllPaths(sourceStpSpec, destinitionStpSpec);
        }
        return Collections.emptyList();
    }

    /**
     * Keeps the stacks whose top equals stackTop, in list order, skipping null and empty stacks.
     * The same stack objects are returned, not copies, so pushing onto a returned stack also
     * changes the stack held in pathList.
     */
    private static List<Stack<Specification>> getStackWithTop(Specification stackTop, List<Stack<Specification>> pathList) {
        List<Stack<Specification>> filteredPaths = new ArrayList<Stack<Specification>>();
        for (Stack<Specification> stack : pathList) {
            if (stack != null && !stack.isEmpty()) {
                if (stack.peek().equals(stackTop)) {
                    filteredPaths.add(stack);
                }
            }
        }
        return filteredPaths;
    }

    /**
     * Builds every upward path from the destination to the source. Each stack has the destination
     * at the bottom and grows by one parent per step. A queue holds the specs still to expand; a
     * spec with two kept parents splits its stack into two. For destination D with parents P1 and
     * P2, the stacks become [D, P1] and [D, P2] and the queue becomes [P1, P2]. Finally only the
     * stacks topped by the source are returned, so branches ending at any other root are dropped.
     */
    private static List<Stack<Specification>> getAllPaths(Specification sourceSpec, Specification destinitionStpSpec) {
        List<Stack<Specification>> allPathList = new ArrayList<Stack<Specification>>();
        Queue<Specification> parentQ = new LinkedBlockingQueue<Specification>();
        parentQ.add(destinitionStpSpec);

        Stack<Specification> stack = new Stack<Specification>();
        stack.push(destinitionStpSpec);
        // The destination must be a termination point spec; its rate code's technologies are read
        // once and decide the SDH and SONET filter for every parent in the walk.
        Set<Technology> technologySet = ((SignalTerminationPointSpecification) destinitionStpSpec).getRateCode().getTechnologies();
        allPathList.add(stack);
        while (!parentQ.isEmpty()) {
            Specification currentSpec = parentQ.remove();
            // The source is never expanded, so every path ends at it rather than climbing past it.
            if (currentSpec.equals(sourceSpec)) {
                continue;
            }
            List<Stack<Specification>> stackListIntoConsideration = getStackWithTop(currentSpec, allPathList);
            if (stackListIntoConsideration == null || stackListIntoConsideration.isEmpty()) {
                continue;
            }
            // Only the first stack whose top is the current spec is extended at this step.
            Stack<Specification> stackUnderConsideration = stackListIntoConsideration.get(0);
            Map<Specification, SpecificationRel> allParentSpecs = getParentSpecifications(currentSpec);
            if (allParentSpecs == null || allParentSpecs.isEmpty()) {
                continue;
            }
            int i = 0;
            for (Specification parentSpec : allParentSpecs.keySet()) {
                SpecificationRel rel = allParentSpecs.get(parentSpec);
                //dont consider if relation type is "supported by"
                if (rel.getSignalSpecRelType().equals(SignalRelType.SUPPORTS) || rel.getSignalSpecRelType().equals(SignalRelType.CHILDREQUIRES)) {
                    continue;
                }
                boolean continueFlag = false;
                // For SDH or SONET destinations, a termination point parent is allowed only if it
                // is a synchronous payload envelope; processing signal parents always pass.
                for (Technology technology : technologySet) {
                    if (technology.getName().equals(SDH_TECHNOLOGY) || technology.getName().equals(SONET_TECHNOLOGY)) {
                        if (parentSpec instanceof SignalTerminationPointSpecification) {
                            if (!((SignalTerminationPointSpecification) parentSpec).getTerminationPointSignalType().equals(TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE)) {
                                continueFlag = true;
                                break;
                            }
                        }
                    }
                }
                if (continueFlag) {
                    continue;
                }
                parentQ.add(parentSpec);
                if (i > 0) {
                    // Vector.clone gives a shallow copy. Popping removes the first kept parent,
                    // which was pushed onto the original stack, so the clone forks at the current
                    // spec and ends with this alternative parent instead.
                    Stack<Specification> clonedStack = (Stack<Specification>) stackUnderConsideration.clone();
                    clonedStack.pop();
                    clonedStack.add(parentSpec);
                    allPathList.add(clonedStack);
                } else {
                    stackUnderConsideration.add(parentSpec);
                }
                // Counts kept parents only, so skipped relations do not cause branching.
                i++;
            }
        }
        return getStackWithTop(sourceSpec, allPathList);
    }

    /**
     * All child signal artifact specifications
     */
    public static List<Specification> getChildObjectSpecifications(Specification signalArtifactSpec) {
        // Termination point children come first, then processing signal children, each taken from
        // the unfiltered related-spec relations.
        List<Specification> signalArtifactSpecifications = new ArrayList<Specification>();
        final Set<SignalTerminationPointSpecification>childStpSpecs = getChildSignalTerminationPointSpec(signalArtifactSpec, null).keySet();
        final Set<ProcessingSignalSpecification>childPSSpecs = getChildProcessingSignalSpecification(signalArtifactSpec, null).keySet();
        if(!Utils.isEmpty(childStpSpecs)){
            signalArtifactSpecifications.addAll(childStpSpecs);
        }
        if(!Utils.isEmpty(childPSSpecs)){
            signalArtifactSpecifications.addAll(childPSSpecs);
        }

        return signalArtifactSpecifications;

    }

    /**
     * All parent signal artifact specification
     */
    public static Map<Specification, SpecificationRel> getParentSpecifications(Specification signalSpecArtifact) {
        // Maps each parent of the spec's incoming relations to the relation that reaches it;
        // relations without a parent are skipped. A parent linked twice keeps only the relation
        // seen last in set iteration.
        Set<SpecificationRel> specList = signalSpecArtifact.getFromSpecs();
        Map<Specification, SpecificationRel> specRelTypeMap = new HashMap<>();
        for (SpecificationRel specRel : specList) {
            Specification parent = specRel.getParent();
            if (parent != null) {
                specRelTypeMap.put(parent, specRel);
            }
        }
        return specRelTypeMap;
    }

    /**
     * This method finds supported rate code where capacity unit amount, uom and technology matches
     *
     * @return RateCode if any otherwise null
     * @throws ValidationException
     */
    public static RateCode findRateCode(BigDecimal capacityUnitAmount, UnitOfMeasure uom, Technology technology) throws ValidationException {
        // Returns the first rate code in the list order of findRateCodes, or null when none
        // matches.
        RateCode rateCode = null;
        List<RateCode> rateCodes = findRateCodes(capacityUnitAmount, uom, technology);
        if(!Utils.isEmpty(rateCodes)){
            rateCode = rateCodes.get(0);
        }
        return rateCode;
    }

    public static List<RateCode> findRateCodes(BigDecimal capacityUnitAmount, UnitOfMeasure uom, Technology technology) throws ValidationException {
        // The Mbps unit is loaded by id through a Finder that is closed in the finally block even
        // if the lookup fails. uom must be non-null because equals is called on it.
        CapacityManager capacityManager = PersistenceHelper.makeCapacityManager();
        List<RateCode> rateCodeList;
        Finder finder = null;
        UnitOfMeasure UOM_Mbps = null;
        try {
            finder = PersistenceHelper.makeFinder();
            UOM_Mbps = (finder.findById(UnitOfMeasure.class, "Mbps")).iterator().next();
        } finally {
            if (finder != null) {
                finder.close();
            }
        }

        // When uom already equals the Mbps unit, the amount is passed on unchanged.
        if (!uom.equals(UOM_Mbps)) {
            capacityUnitAmount = capacityManager.convertUnitAmountToNewUOM(capacityUnitAmount, uom, UOM_Mbps);
        }

        RateCodeSearchCriteria rateCodeSC = capacityManager.makeRateCodeSearchCriteria();

        CriteriaItem bitRateItem = rateCodeSC.makeCriteriaItem();
        bitRateItem.setName("nominalBitRate");
        bitRateItem.setOperator(CriteriaOperator.EQUALS);
        // The bit rate is matched with EQUALS, so only rate codes whose nominal bit rate equals
        // the converted amount, in Mbps and for this technology, are returned.
        bitRateItem.setValue(capacityUnitAmount);
        rateCodeSC.setNominalBitRate(bitRateItem);
        rateCodeSC.setNominalBitRateUOM(UOM_Mbps);
        rateCodeSC.setTechnology(technology);
        rateCodeList = capacityManager.findRateCode(rateCodeSC);

        return rateCodeList;
    }

    /**
     * Builds a new mutable list of nine types on each call: the five used by
     * getCompatibleRateCodesAndQuantity plus optical carrier, synchronous transport module,
     * optical channel transport unit and packet.
     */
    public static List<TerminationPointSignalType> getValidSignalTypes() {
        List<TerminationPointSignalType> validSignalTypes = new ArrayList<TerminationPointSignalType>();
        validSignalTypes.add(TerminationPointSignalType.CONTAINER);
        validSignalTypes.add(TerminationPointSignalType.SYNCHRONOUS_PAYLOAD_ENVELOPE);
        validSignalTypes.add(TerminationPointSignalType.OPTICAL_WAVE);
        validSignalTypes.add(TerminationPointSignalType.PDH_SIGNAL);
        validSignalTypes.add(TerminationPointSignalType.OPTICAL_CARRIER);
        validSignalTypes.add(TerminationPointSignalType.SYNCHRONOUS_TRANSPORT_MODULE);
        validSignalTypes.add(TerminationPointSignalType.OPTICAL_CHANNEL_TRANSPORT_UNIT);
        validSignalTypes.add(TerminationPointSignalType.OPTICAL_CHANNEL_DATA_UNIT);
        validSignalTypes.add(TerminationPointSignalType.PACKET);
        return validSignalTypes;
    }

    /**
     * The reverse of getCompatibleRateCodesAndQuantity: returns the rate codes of termination
     * point parents, each paired with its relation's minimum. Parents linked by CHILDREQUIRES come
     * first, then those linked by SUPPORTS.
     */
    public static List<RateCodeAndQuantity> getSupportedByRateCodeAndQuantity(RateCode rateCode) {
        List<RateCodeAndQuantity> returnList = new ArrayList<RateCodeAndQuantity>();

        Collection<SignalTerminationPointSpecification> collection = SignalTerminationPointHelper.getSignalTerminationPointSpecification(rateCode, "(Oracle Generated)", true);

        if (!collection.isEmpty()) {
            SignalTerminationPointSpecification stpSpec = null;
            // we need specification which has appropriate termination point signal types
            for (SignalTerminationPointSpecification stpSpecification : collection) {
                List<TerminationPointSignalType> signalTypes = getValidSignalTypes();
                if (stpSpecification.getTerminationPointSignalType() != null && signalTypes.contains(stpSpecification.getTerminationPointSignalType())) {
                    stpSpec = stpSpecification;
                    break;
                }
            }
            // Without a spec of a valid type the list has no parent entries, but the self entry
            // below can still be added.
            if (stpSpec != null) {
                //Get all parent specs where relation type is "childRequires"
                returnList = getSupportedByRateCodeAndQuantity(stpSpec, SignalRelType.CHILDREQUIRES);

                // consider both SUPPORTS and childREQUIRES associations
                returnList.addAll(getSupportedByRateCodeAndQuantity(stpSpec, SignalRelType.SUPPORTS));
            }
        }

        if (doesRateCodeSupportMultiplexedConnectivities(rateCode)) {
            RateCodeAndQuantity rateCodeAndQuantity = new RateCodeAndQuantity();
            rateCodeAndQuantity.setQuantity(1); // to fit in one rate code, only one instance of this rate code will be sufficient
            rateCodeAndQuantity.setRateCode(rateCode); // adding same rate code to the returned list so the same rate code will get matched with  similar required rate codes specs
            returnList.add(rateCodeAndQuantity);
        }
        return returnList;
    }

    /**
     * True as soon as any pipe specification of any of the rate code's technologies is classified
     * MULTIPLEXED; false when none is, including when the sets are empty. The constant is on the
     * left of equals, so a null classification simply does not match.
     */
    public static boolean doesRateCodeSupportMultiplexedConnectivities(RateCode rateCode) {
        final Set<Technology> technologies = rateCode.getTechnologies();
        for (Technology technology : technologies) {
            final Set<PipeSpecification> pipeSpecifications = technology.getPipeSpecifications();
            for (PipeSpecification pipeSpecification : pipeSpecifications) {
                if (ConnectivityClassificationType.MULTIPLEXED.equals(pipeSpecification.getConnectivityClassification()))
                    return true;
            }
        }
        return false;
    }

    /**
     * Lists one entry per incoming relation whose parent is a termination point spec and whose
     * type matches relType, or any type when relType is null. Each entry holds the parent's rate
     * code and the relation's minimum, so two relations from parents with the same rate code give
     * two entries for it.
     */
    public static List<RateCodeAndQuantity> getSupportedByRateCodeAndQuantity(Specification stpSpec, SignalRelType relType) {
        Set<SpecificationRel> specList = stpSpec.getFromSpecs();
        List<RateCodeAndQuantity> returnList = new ArrayList<RateCodeAndQuantity>();
        for (SpecificationRel specRel : specList) {
            Specification parentSpec = specRel.getParent();
            int quantity = specRel.getParentsToChildMin();
            if (relType != null && !relType.equals(specRel.getSignalSpecRelType())) {
                continue;
            }
            if (parentSpec instanceof SignalTerminationPointSpecification) {
                RateCodeAndQuantity rateCodeAndQuantity = new RateCodeAndQuantity();
                rateCodeAndQuantity.setQuantity(quantity);
                rateCodeAndQuantity.setRateCode(((SignalTerminationPointSpecification) parentSpec).getRateCode());
                returnList.add(rateCodeAndQuantity);
            }
        }
        return returnList;
    }

    /**
     * Drops the quantities and keeps the order of getCompatibleRateCodesAndQuantity; two child
     * specs sharing a rate code give that rate code twice.
     */
    public static List<RateCode> getCompatibleRateCodes(RateCode rateCode) {
        List<RateCode> compatibleRateCodes = new ArrayList<RateCode>();
        List<RateCodeAndQuantity> compRateCodesAndQuantity = getCompatibleRateCodesAndQuantity(rateCode);
        for (RateCodeAndQuantity rateCodeAndQuantity : compRateCodesAndQuantity) {
            compatibleRateCodes.add(rateCodeAndQuantity.getRateCode());
        }
        return compatibleRateCodes;
    }
}
