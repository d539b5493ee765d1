/*
 * Finds routes between a source and a target topology node, optionally through an intermediate
 * node, and can rework found routes into child pipes joined by hard-wired physical jumpers. A
 * search runs preProcessor, which builds a parameterised filter and fetches communication and
 * containment edges; then callEngine and buildTopologyGraph, which load those edges into an
 * LMGImpl graph keyed by each edge's list position; then processPaths, which maps returned index
 * lists back to oriented PathSegment objects. findSecondaryPaths feeds protection-derived edges
 * into the same pipeline, and findJumpers passes results through findPathInPipes. Per-search state
 * sits in instance fields that each search overwrites, and lmg must be null before callEngine to
 * get a fresh graph.
 */
package oracle.communications.inventory.api.topology.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Stack;
import java.util.TreeMap;

import oracle.communications.inventory.api.capacity.RateCodeAndQuantity;
import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.ConnectivityEndpoint;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.connectivity.impl.PipeManagerImpl;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.ConnectivityGap;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.EdgeDirection;
import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.InterConnection;
import oracle.communications.inventory.api.entity.InterConnectionLifeCycleBinding;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.NetEdgePipeRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.PhysicalJumperPhysicalPortRel;
import oracle.communications.inventory.api.entity.PhysicalPort;
import oracle.communications.inventory.api.entity.PhysicalPortAssignmentToPipeTerminationPoint;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.ProtectionType;
import oracle.communications.inventory.api.entity.TDMFacility;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Mappable;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.PathAnalysisCriteria;
import oracle.communications.inventory.api.topology.PathAnalysisManager;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.inventory.api.topology.PathSegment;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.container.BusinessObjectData;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.topology.paths.impl.LMGImpl;
import oracle.communications.inventory.api.topology.paths.impl.Path;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Keeps the state of the running search in its fields: the engine, the exclusion maps and the
 * communicationOnly, networkLocationSearch and intermediateSourceNode flags are read and written
 * across several private methods during one call.
 */
public class PathAnalysisManagerImpl extends BaseInvManager implements PathAnalysisManager {
	
	protected static Log log = LogFactory.getLog(PathAnalysisManager.class);
	
	/**
	 * Read once when the instance is built; the debug guards below use this cached value, while
	 * the segment printing in processPaths asks the logger again each time.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	
    private TopologyManager manager = null;
	
	/**
	 * Nodes, keyed to themselves, that buildTopologyGraph leaves out when called with
	 * excludeNodes; the first leg of an intermediate-node search fills it with the target node
	 * only.
	 */
	protected HashMap excludeNodeList;
	
	/**
	 * Edges, keyed to themselves, that buildTopologyGraph leaves out when called with
	 * excludeSegments; processPaths and excludeSourceToTargetEdges fill it during the first leg of
	 * an intermediate-node search so the second leg cannot reuse those edges.
	 */
	protected HashMap excludeEdgesList;
	
	protected ArrayList excludePipesList;
	
	protected ArrayList<TopologyEdge> edgesInPath = null;
	
	/**
	 * Set by preProcessor when containment edges are added around the end nodes; processPaths then
	 * keeps only communication edges in each path's segments, so those containment edges shape the
	 * route without appearing in the result. findPaths and findSecondaryPaths reset it first.
	 */
	protected boolean communicationOnly = false;
	
	protected boolean networkOnly = false;
	
	protected boolean nonNetworkOnly = false;
	
	/**
	 * Engine paths from the latest processPaths call, each a list of indices into the edge list
	 * the graph was built from.
	 */
	protected ArrayList<Path> lmgPaths = null;
	
	/**
	 * Graph engine for the current search; callEngine builds a new graph only while this is null,
	 * so callers set it to null whenever the graph must be built from a different edge list or
	 * with different exclusions.
	 */
	protected LMGImpl lmg = null;
	
	/**
	 * Percentage copied from the criteria by processPaths; above zero it adds a second engine pass
	 * with edge removal.
	 */
	protected Integer customTuning = 0;
	
	/**
	 * Non-null only during the second leg of an intermediate-node search, where it replaces the
	 * criteria source as the starting node for direction filtering and segment orientation.
	 */
	private TopologyNode intermediateSourceNode = null;
	
	private TopologyRetriever retriever = null;
	
	/**
	 * True when a source, intermediate or target node is a property location or network entity
	 * code. Shared by preProcessor and processPaths and only ever set to true in this class, so
	 * once set it stays set for later searches on the same instance.
	 */
	private boolean networkLocationSearch = false;
	
	/**
	 * Creates the TopologyRetriever used for every edge, node and containment lookup in this
	 * class.
	 */
	public PathAnalysisManagerImpl() {
		manager = PersistenceHelper.makeTopologyManager();
		retriever = new TopologyRetriever();
	}
	
	/**
	 * Also used by processMSP1Plus1NWProcess to build criteria for its sub-searches.
	 */
	public PathAnalysisCriteria makePathAnalysisCriteria() {
		if(debugEnabled) {
			log.debug("", "Executing makePathAnalysisCriteria");
		}
		return new PathAnalysisCriteria();
	}
	
	public List<PathResultSet> findPaths(PipeSpecification enabledPipe, PathAnalysisCriteria criteria) 
			throws ValidationException {
		return findPaths(criteria);
	}
	
	/**
	 * Returns null, not an empty list, when criteria are missing, no edge passes the filters, or
	 * errors have been recorded with FeedbackProviderImpl by this point; otherwise the list from
	 * findPathsWithEdges.
	 */
	public List<PathResultSet> findPaths(PathAnalysisCriteria criteria) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing findPaths");
		}
		if(criteria == null) {
			return null;
		}
		// Reset before preProcessor, which sets it again if it adds containment edges for the end
		// nodes.
		communicationOnly = false;
		List<TopologyEdge> edges = preProcessor(criteria, null);
		if(edges == null || edges.size() == 0) {
			log.info("topology.pathAnalysisNoEdges", new Object[0]);
			return null;
		}
		if(!FeedbackProviderImpl.hasErrors()) {
			return findPathsWithEdges(criteria, edges);
		}
		log.info("topology.pathAnalysisNoPaths", new Object[0]);
		return null;
	}
	
	/**
	 * Splits a search through an intermediate node into two legs over the same edge list. Leg one
	 * runs source to intermediate on a graph without the target node; every edge it uses, except
	 * containment edges kept for the intermediate node, and every direct source-target edge then
	 * go into excludeEdgesList, and leg two runs intermediate to target on a graph without them,
	 * so the legs share no edge. Returns null if any of the three nodes cannot be resolved.
	 */
	private List<PathResultSet> processIntermediatePaths(PathAnalysisCriteria criteria, List<TopologyEdge> edges) 
			throws ValidationException { 
		
		TopologyNode sourceNode = getSourceNode(criteria);
		if(sourceNode == null) {
			return null;
		}
		TopologyNode intermediateNode = getIntermediateNode(criteria);
		if(intermediateNode == null) {
			return null;
		}
		TopologyNode targetNode = getTargetNode(criteria);
		if(targetNode == null) {
			return null;
		}
		
		// A fresh map per call, so exclusions from an earlier search do not carry over; leaving
		// the target out of leg one stops any source-to-intermediate path from passing through it.
		excludeNodeList = new HashMap();
		excludeNodeList.put(targetNode, targetNode);
		
		// The engine is dropped so the graph is rebuilt from these edges; the second leg resets it
		// below to force another rebuild.
		lmg = null;
		callEngine(true, false, edges);	
		lmg.setSource(sourceNode.getEntityId());
		lmg.setTarget(intermediateNode.getEntityId());
		if(debugEnabled) {
			log.debug("", "Intermediate Node, Source to Intermediate");
		}
		// Created before leg one so processPaths, called with buildExcludeList true, can record
		// every edge it turns into a segment.
		excludeEdgesList = new HashMap();
		boolean buildExcludeList = true;
		List<PathResultSet> sourcePaths = processPaths(criteria, edges, buildExcludeList);
		if(sourcePaths == null || sourcePaths.size() == 0) {
			log.info("topology.pathAnalysisNoPaths", new Object[0]);
		}
		lmg = null;
		// Edges joining the source and target directly, in either direction, are also barred from
		// leg two.
		excludeSourceToTargetEdges(sourceNode.getEntityId(), targetNode.getEntityId(), edges);
		callEngine(false, true, edges);	
		lmg.setSource(intermediateNode.getEntityId());
		lmg.setTarget(targetNode.getEntityId());
		// Set before processPaths so its direction filter and segment orientation start at the
		// intermediate node, and cleared right after so the next search starts from the criteria
		// source again.
		intermediateSourceNode = intermediateNode;
		if(debugEnabled) {
			log.debug("", "Intermediate Node, Intermediate to Target");
		}
		buildExcludeList = false;
		List<PathResultSet> targetPaths = processPaths(criteria, edges, buildExcludeList);
		intermediateSourceNode = null;
		if(targetPaths == null || targetPaths.size() == 0) {
			log.info("topology.pathAnalysisNoPaths", new Object[0]);
		}
		return mergePaths(sourcePaths, targetPaths);
	}
	
	/**
	 * Adds to excludeEdgesList each edge whose ends are the two given ids in either order;
	 * excludeEdgesList must already exist when this runs.
	 */
	private void excludeSourceToTargetEdges(long sourceNodeId, long targetNodeId, 
			List<TopologyEdge> edges) {
		for(TopologyEdge edge : edges) {
			long fromNode = edge.getFromNode().getEntityId();
			long toNode = edge.getToNode().getEntityId();
			if(fromNode == sourceNodeId && toNode == targetNodeId) {
				excludeEdgesList.put(edge, edge);
			} else if(toNode == sourceNodeId && fromNode == targetNodeId) {
				excludeEdgesList.put(edge, edge);
			}
		}
	}
	
	/**
	 * Builds every combination of a first-leg path followed by a second-leg path, copying rate,
	 * unit and channel settings from the first-leg path, and returns at most 100 combinations
	 * ordered by hop count. Example: 3 first-leg and 4 second-leg paths give 12 combinations.
	 */
	private List<PathResultSet> mergePaths(List<PathResultSet> sourcePaths, 
			List<PathResultSet> targetPaths) throws ValidationException {
		TreeMap<Float, PathResultSet> completePaths = new TreeMap<Float, PathResultSet>();
		float i = 1;
		for(PathResultSet sourcePath : sourcePaths) {
			ArrayList<PathSegment> sourceSegments = 
				sourcePath.getPathSegments();
			for(PathResultSet targetPath : targetPaths) {
				PathResultSet completePath = new PathResultSet();
				ArrayList<PathSegment> pathSegments = new ArrayList<PathSegment>();
				completePath.setBitRateQuantity(sourcePath.getBitRateQuantity());
				completePath.setServiceBitRate(sourcePath.getServiceBitRate());
				completePath.setUnitOfMeasure(sourcePath.getUnitOfMeasure());
				completePath.setRateCodeAndQuantity(sourcePath.getRateCodeAndQuantity());
				completePath.setContiguousChannelsRequired(sourcePath.isContiguousChannelsRequired());
				completePath.setPathSegments(pathSegments);
				completePath.appendSegments(sourceSegments);
				ArrayList<PathSegment> targetSegments = 
					targetPath.getPathSegments();
				completePath.appendSegments(targetSegments);
				
				// The key is hop count plus a small term from the pair's running number, so fewer
				// hops sort first and equal hop counts keep build order. Example: the third pair
				// with 5 hops gets 5 + 3/10000 = 5.0003, after any 4-hop pair and before the
				// fourth pair at 5.0004 if it also has 5 hops.
				float weight = completePath.getNumberOfHops() + i/10000;
				completePath.setSource(sourcePath.getSource());
				completePath.setTarget(targetPath.getTarget());
				
				completePaths.put(weight, completePath);
				i++;
			}
		}
		
		Collection c = completePaths.values();
		List<PathResultSet> returnPaths = new ArrayList<PathResultSet>();
		Iterator itr = c.iterator();
		while(itr.hasNext()) {
			returnPaths.add((PathResultSet) itr.next());
			// The TreeMap iterates in ascending key order, so this cut keeps the 100 combinations
			// with the fewest hops.
			if(returnPaths.size() >= 100) {
				break;
			}
		}
		return returnPaths;
	}
	
	/**
	 * Runs the engine prepared by callEngine, whose source and target must already be set, and
	 * turns each returned path into PathSegment objects. edges must be the same list, in the same
	 * order, as the graph was built from, because each link name is an index into it. Paths
	 * without a communication edge are dropped, and with buildExcludeList true every edge seen is
	 * recorded for leg two of an intermediate search.
	 */
	private List<PathResultSet> processPaths(PathAnalysisCriteria criteria, 
			List<TopologyEdge> edges, boolean buildExcludeList) throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "Executing processPaths");
		}
		
		customTuning = criteria.getCustomTuning();		
		
		// First pass: edge splitting on, shortest paths initialised, and the paths from
		// getPaths(0) taken as the base set.
		lmg.setEdgeSplitting(true);
		lmg.initializeShortestPaths();
		
		ArrayList<Path> origPaths = lmg.getPaths(0);
		
		// A positive tuning percentage adds a pass with edge removal, stepping by the size from
		// getCustomTuningStepSize, whose paths are merged with the base set; a step size of zero
		// or less keeps the base set alone.
		if(customTuning != null && customTuning.intValue() > 0) {
			int stepSize = getCustomTuningStepSize(customTuning, lmg.getNoOfEdges());				
			if(stepSize <= 0) {
				lmgPaths = origPaths;
			} else {
				lmg.setEdgeRemovalToBeDone(true);
				lmg.setStepSizeForEdgeRemoval(stepSize);
				lmg.initializeShortestPaths();
				ArrayList<Path> newPaths = lmg.getPaths(0);
				lmgPaths = lmg.mergePaths(origPaths, newPaths, false);
			}
		} else {
			lmgPaths = origPaths;
		}
		
		// With direction enforced, paths that cross a one-way edge against its direction are
		// dropped; in leg two the walk starts at the intermediate node.
		if(criteria.getEnforceDirection() && lmgPaths != null && lmgPaths.size() > 0) {
			TopologyNode sourceNode = criteria.getTopologySourceNode();
			if(intermediateSourceNode != null) {
				sourceNode = intermediateSourceNode;
			}
			lmgPaths = filterByDirection(sourceNode, lmgPaths, edges);
		}
		TopologyObject fromNode;
		TopologyObject toNode;
		LinkedList<Long> edgeList;
		ArrayList<PathResultSet> returnPaths = new ArrayList<PathResultSet>();
		
		int k = 0;
		for(Path nextPath : lmgPaths) {
			k++;
			if(debugEnabled) {
				log.debug("", "Path #" + String.valueOf(k));
			}
			PathResultSet returnPath = new PathResultSet();			
			fromNode = criteria.getSourceNode();
			toNode = criteria.getTargetNode();
			// Source and target resources are attached to a result only when neither endpoint
			// object is a NetworkNode.
			if(!(fromNode instanceof NetworkNode) && !(toNode instanceof NetworkNode)) {
				if(fromNode instanceof Resource) {
					returnPath.setSource((Resource) fromNode);
				}
				if(toNode instanceof Resource) {
					returnPath.setTarget((Resource) toNode);
				}
			}
			edgeList = nextPath.getLinkNames();	
			ArrayList<PathSegment> pathSet = new ArrayList<PathSegment>();
			// Tracks the node reached so far, starting at the source, or the intermediate node in
			// leg two; it decides whether each stored edge is read forwards or backwards.
			String lastNodeId = criteria.getTopologySourceNode().getOid();
			if(intermediateSourceNode != null) {
				lastNodeId = intermediateSourceNode.getOid();
			}
			
			TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
			boolean containCommEdge = false; 
			
			// Marks a network-location search when an endpoint is a property location or network
			// entity code; the flag feeds the containment check below and stays on the instance
			// afterwards.
			if(fromNode instanceof PropertyLocation || intermediateSourceNode instanceof PropertyLocation 
					|| toNode instanceof PropertyLocation || fromNode instanceof NetworkEntityCode 
					|| intermediateSourceNode instanceof NetworkEntityCode || toNode instanceof NetworkEntityCode) {
				networkLocationSearch = true;
			}
			for(Long index : edgeList) {
				int i = index.intValue();
				TopologyEdge edge = edges.get(i);
				// In leg one every edge of every path is recorded for exclusion, except
				// containment edges when includeContainmentHeirarchy accepts the intermediate
				// node; that test looks at the intermediate node rather than at the edge, so it
				// keeps either all containment edges or none.
				if(buildExcludeList) {
					boolean ibKeep = false;
					if(edge.getEdgeType().equals(EdgeType.CONTAINMENT)) {
						boolean networkLocationEnabledSearch = (criteria.isGapAnalysis() 
								|| criteria.isPipeAnalysis() || networkLocationSearch);
						if(includeContainmentHeirarchy(criteria.getTopologyIntermediateNode(), networkLocationEnabledSearch)) {
							ibKeep = true;
						}						
					}
					if(!ibKeep) {
						excludeEdgesList.put(edge, edge);
					}
				}
				PathSegment segment = new PathSegment();
				if(edge.getEdgeType().equals(EdgeType.COMMUNICATION)) {
					containCommEdge = true;
				}
				// TopologyOnly edges have no business object, so their segment carries a null
				// object and the TopologyOnly type.
				if(edge.getBusinessObjectTypeId() != BusinessObjectType.TopologyOnly.getValue()) {
					BusinessObjectData segmentValue = 
						mapper.getBusinessObject(edge.getBusinessObject().getReferenceId(), 
								edge.getBusinessObjectTypeId());
					segment.setSegment(segmentValue.getBusinessObject());
					segment.setSegmentTypeId(segmentValue.getObjectType());
				} else {
					segment.setSegment(null);
					segment.setSegmentTypeId(BusinessObjectType.TopologyOnly);
				}
				BusinessObjectData fromValue = 
					mapper.getBusinessObject(edge.getFromNode().getBusinessObject().getReferenceId(), 
							edge.getFromNode().getBusinessObjectTypeId());
				BusinessObjectType fromType = fromValue.getObjectType();
				TopologyObject fromObject = fromValue.getBusinessObject();
				BusinessObjectData toValue = 
					mapper.getBusinessObject(edge.getToNode().getBusinessObject().getReferenceId(), 
							edge.getToNode().getBusinessObjectTypeId());
				BusinessObjectType toType = toValue.getObjectType();
				TopologyObject toObject = toValue.getBusinessObject();
				// Orients the segment along the walk. Example: walking from A across an edge
				// stored from B to A, the from node B does not match A, so the segment runs A to
				// B, taking the edge's to-node data as its from data, and the walk continues from
				// B.
				if(lastNodeId.equals(edge.getFromNode().getOid())) {
					segment.setFromNode(fromObject);
					segment.setFromNodeTypeId(fromType);
					segment.setFromNodeData(edge.getFromNodeData());
					segment.setToNode(toObject);
					segment.setToNodeTypeId(toType);
					segment.setToNodeData(edge.getToNodeData());
					lastNodeId = edge.getToNode().getOid();
				} else {
					segment.setFromNode(toObject);
					segment.setFromNodeTypeId(toType);
					segment.setFromNodeData(edge.getToNodeData());
					segment.setToNode(fromObject);
					segment.setToNodeTypeId(fromType);
					segment.setToNodeData(edge.getFromNodeData());
					lastNodeId = edge.getFromNode().getOid();
				}
				// update network edge information if we are looking for pipes
				segment = updateNetwotkInformation(segment);
				// Containment edges added only to reach the end nodes help form the route but are
				// left out of the returned segments.
				if(communicationOnly) {
					if(edge.getEdgeType().equals(EdgeType.COMMUNICATION)) {	
						pathSet.add(segment);
						if(log.isDebugEnabled()) {
							printSegment(segment);
						}
					} 
				} else {
					pathSet.add(segment);
					if(log.isDebugEnabled()) {
						printSegment(segment);
					}
				}
			}
			
			// A path made only of containment edges is skipped, although its segments were built
			// and, in leg one, its edges were already recorded for exclusion.
			if(!containCommEdge) {
				continue;
			}
			
			returnPath.setBitRateQuantity(criteria.getbitRateQuantity());
			returnPath.setServiceBitRate(criteria.getServiceBitRate());
			// A rate code and quantity are attached only when both are given; the quantity is
			// narrowed to int.
			if(criteria.getRateCode() != null && criteria.getbitRateQuantity() != null) {
				RateCodeAndQuantity rateCodeAndQuantity = new RateCodeAndQuantity(criteria.getRateCode(), 
						criteria.getbitRateQuantity().intValue());
				returnPath.setRateCodeAndQuantity(rateCodeAndQuantity);
			}
			returnPath.setContiguousChannelsRequired(criteria.isContiguousChannels());
			
			UnitOfMeasure uom = criteria.getUnitOfMeasure();
			// Without a unit in the criteria, results use the Mbps bandwidth unit from
			// CapacityUtilities.
			if(uom == null) {
				CapacityUtilities utils = new CapacityUtilities();
				uom = utils.getBandwidthMbpsUOM();
			}
			returnPath.setUnitOfMeasure(uom);
			returnPath.setPathSegments(pathSet);
			returnPaths.add(returnPath);			
		}		
		RequestPolicyHelper.checkPolicy();
		return returnPaths;
	}

	/**
	 * Creates and fills a new LMGImpl graph only when lmg is null and returns 1; an existing lmg
	 * is reused untouched. When node exclusion is asked for with an empty exclusion map it returns
	 * 0 without building anything, leaving lmg as it was.
	 */
	protected int callEngine(boolean excludeNodes, boolean excludeSegments, List<TopologyEdge> edges) {

		if(excludeNodes && excludeNodeList.isEmpty()) {
			return 0;
		}
		
		if(debugEnabled) {
			log.debug("", "Multiple Optimal Loopless Paths Enabled.");
		}

		if(lmg == null) {
			lmg = new LMGImpl();
			buildTopologyGraph(excludeNodes, excludeSegments, edges);
		} 
		
		return 1;
	}

	/**
	 * Adds each edge to the engine as a link from its to-node id to its from-node id, with the
	 * edge's list position as link id. Excluded edges are skipped but the counter still advances,
	 * so ids keep matching list positions, which processPaths and filterByDirection rely on.
	 */
	protected void buildTopologyGraph(boolean excludeNodes, boolean excludeSegments, 
			List<TopologyEdge> edges) {
		int i = 0;
		for(TopologyEdge edge : edges) {
			// Communication edges cost 1 and every other type 1,000,000, so a route of 50
			// communication edges still weighs far less than one using a single containment edge,
			// and other edge types are used mainly to reach nodes that communication edges alone
			// do not join.
			double edgeCost = 1.0;
			if(!edge.getEdgeType().equals(EdgeType.COMMUNICATION)) {
				edgeCost = 1000000.0;
			}
			
			TopologyNode parentNode = edge.getToNode();
            TopologyNode childNode = edge.getFromNode();
            
            boolean found = false;
            // Node exclusion drops any edge touching an excluded node; edge exclusion is applied
            // only when node exclusion is off.
            if(excludeNodes) {
	            if(excludeNodeList.containsKey(parentNode)) {
	            	found = true;
	            }
	            if(excludeNodeList.containsKey(childNode)) {
	        		found = true;
	            }
	        } else if(excludeSegments) {          	
	        	if(excludeEdgesList.containsKey(edge)) {
	            	found = true;
	            }
	        }
            if(lmg != null && !found) {
				// Entity ids are narrowed to int for the engine.
				lmg.addNodesAndEdge((int) parentNode.getEntityId(), (int) childNode.getEntityId(), i, edgeCost);
            }
			i++;
		}
	}
	
	protected void printPathsUtility(ArrayList paths, List<TopologyEdge> edges) {
		int j = 1;
    	for(TopologyObject edge : (List<TopologyObject>) (List) edges) {
    		j++;
    	}
		if(paths == null) {
			return;
		}
		int size = paths.size();
		for(int i = 0; i < size; i++) {		
			Path nextPath = (Path)paths.get(i);
			nextPath.getLinkNames();
			nextPath.getNodesInPath();
		}
	}
	
	/**
	 * Sums 1 + 2 + ... + numberOfEdges, capped at 1000, and takes percent of it, truncated.
	 * Examples: 10 edges at 20 percent give 55 * 0.2 = 11; 50 edges pass 1000 at 45 (sum 1035), so
	 * the cap applies and 10 percent gives 100; 3 edges at 1 percent give 0.06, truncated to 0,
	 * which keeps only the base pass.
	 */
	protected int getCustomTuningStepSize(int percent, int numberOfEdges) {
		// Arithmetic progression
		double stepSize = 0;
		for(int i = 1; i <= numberOfEdges ; i++) {
			stepSize = stepSize + i;
			if(stepSize > 1000) {
				stepSize = 1000;
				break;
			}
		}	
		
		double value = stepSize * (percent/100f);
		return (int) value;
	}
	
	/**
	 * Logs both ends and, for segments with an object, the segment name; does nothing unless debug
	 * was enabled when the instance was built.
	 */
	private void printSegment(PathSegment segment) {
		if(debugEnabled) {
			log.debug("", "Node : " + segment.getFromNode().getName());
			if(segment.getSegment() != null)
			log.debug("", "    Edge : " + segment.getSegment().getName());				
			log.debug("", "Node : " + segment.getToNode().getName());
		}
	}
	
	/**
	 * Builds a filter string with named parameters and fetches edges through TopologyRetriever:
	 * first the communication edges passing availability, network, analysis-type, exclusion,
	 * specification, capacity and appended filters, then containment edges added to that list.
	 * params and values are parallel lists, so each name must be added with its value at the same
	 * position. A non-empty candidates list limits the fetch to those edges and turns off simple
	 * linear mode and the specification subquery.
	 */
	private List<TopologyEdge> preProcessor(PathAnalysisCriteria criteria, 
			List<TopologyEdge> candidates) throws ValidationException {
		
		List<String> params = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		StringBuilder filterStr = new StringBuilder();
		List<String> addTables = new ArrayList<String>();
		
		// Both end nodes of an edge must be available.
		filterStr.append(" o.fromNode.nodeAvailable = :pFromNodeAvailable AND ");
		params.add("pFromNodeAvailable");
		values.add(true);
		
		filterStr.append(" o.toNode.nodeAvailable = :pToNodeAvailable ");
		params.add("pToNodeAvailable");
		values.add(true);		

		// networkOnly keeps only network edges and nonNetworkOnly excludes them; networkOnly wins
		// if both are set.
		int networkEdgeValue = BusinessObjectType.NetworkEdgeDao.getValue();
		if(criteria.getNetworkOnly()) {
			filterStr.append(" AND o.businessObjectTypeId = :pNetworkEdgeValue ");
			params.add("pNetworkEdgeValue");
			values.add(networkEdgeValue);
		} else if(criteria.getNonNetworkOnly()) {
			filterStr.append(" AND o.businessObjectTypeId <> :pNetworkEdgeValue ");
			params.add("pNetworkEdgeValue");
			values.add(networkEdgeValue);
		}
		
		TopologyNode source = getSourceNode(criteria);
		TopologyNode target = getTargetNode(criteria);
		TopologyNode intNode = getIntermediateNode(criteria);
		
		// Any end node that is a property location or network entity code marks a network-location
		// search, which narrows pipe analysis and changes how containment edges are fetched below.
		if((source != null && (source.getBusinessObjectTypeId() == BusinessObjectType.PropertyLocationDao.getValue() 
				|| source.getBusinessObjectTypeId() == BusinessObjectType.NetworkEntityCodeDao.getValue())
					|| (intNode != null && (intNode.getBusinessObjectTypeId() == BusinessObjectType.PropertyLocationDao.getValue()
							|| intNode.getBusinessObjectTypeId() == BusinessObjectType.NetworkEntityCodeDao.getValue()))
						|| (target != null && (target.getBusinessObjectTypeId() == BusinessObjectType.PropertyLocationDao.getValue()
								|| target.getBusinessObjectTypeId() == BusinessObjectType.NetworkEntityCodeDao.getValue())))) {
			networkLocationSearch = true;
		}
		
		int tdmFacilityValue = BusinessObjectType.TDMFacilityDao.getValue();
		int pipeValue = BusinessObjectType.PipeDao.getValue();
		int packetConnValue = BusinessObjectType.PacketConnectivityDao.getValue();
		
		// Gap analysis keeps TDM facility and packet connectivity edges; pipe analysis keeps pipe
		// edges, and in a network-location search only those with isPipeInterfaceTerminated = 1.
		// Gap analysis wins if both are set.
		if(criteria.isGapAnalysis()) {
			filterStr.append(" AND ( o.businessObjectTypeId = :tdmFacilityValue ");
			params.add("tdmFacilityValue");
			values.add(tdmFacilityValue);
			filterStr.append(" OR o.businessObjectTypeId = :packetConnValue ) ");
			params.add("packetConnValue");
			values.add(packetConnValue);
		} else if(criteria.isPipeAnalysis()) {
			filterStr.append(" AND o.businessObjectTypeId = :pipeValue ");
			params.add("pipeValue");
			values.add(pipeValue);
			if(networkLocationSearch) {
				filterStr.append(" AND o.isPipeInterfaceTerminated = 1 ");
			}
		}
		
		ArrayList excludePipes = criteria.getExcludePipes();
		ArrayList<TopologyEdge> excludePipeEdges = new ArrayList<TopologyEdge>();
		TopologyObject topObject;
		TopologyEdge edge;
		// Each excluded object is mapped to its topology edge; objects without one are ignored,
		// and if none has one no clause is written.
		if(excludePipes != null && excludePipes.size() > 0) {
			for(int i = 0 ; i < excludePipes.size() ; i++) {					
				topObject = (TopologyObject) excludePipes.get(i);
				edge = retriever.findTopologyEdge(topObject);
				if(edge != null) {
					excludePipeEdges.add(edge);
				}
			}
			if(excludePipeEdges.size() > 0) {
				setExcludeEdges(params, values, filterStr, excludePipeEdges, 0);
			}
		}
		
		ArrayList includeSpecifications = criteria.getIncludeSpecifications();
		// Keeps only edges whose object is a Pipe with one of the listed specifications, through
		// an EXISTS subquery with one parameter per specification. Example with two: AND EXISTS
		// (SELECT p FROM Pipe p WHERE p.entityId = o.businessObject.referenceId AND ((
		// p.specification = :pSpecification0 ) OR ( p.specification = :pSpecification1 ) )).
		if(includeSpecifications != null && includeSpecifications.size() > 0 && Utils.isEmpty(candidates)) {
			if(filterStr.length() > 0) {
				filterStr.append(" AND EXISTS (SELECT p FROM Pipe p");
				filterStr.append(" WHERE p.entityId = o.businessObject.referenceId AND (");
			}
			StringBuilder paramBuilder = null;
			for(int i = 0 ; i < includeSpecifications.size() ; i++) {
				paramBuilder = new StringBuilder("pSpecification");
				paramBuilder.append(i);

				filterStr.append("( p.specification = :");
				filterStr.append(paramBuilder);
				params.add(paramBuilder.toString());
				values.add(includeSpecifications.get(i));
				filterStr.append(" ) ");
				
				if(i != includeSpecifications.size() - 1) {
						filterStr.append(" OR ");
				}
			}
			filterStr.append(" )) ");
		}
		
		Integer quantity = criteria.getbitRateQuantity();
		// A missing or non-positive quantity counts as 1.
		if(quantity == null || quantity.intValue() <= 0) { 
			quantity = 1;
		}
		BigDecimal unitBitRate = criteria.getTopologyBitRate();
		BigDecimal requestedBitRate = unitBitRate;
		
		// The requested rate is unit rate times quantity. Example: unit rate 1.544 with quantity 4
		// asks for 6.176; with quantity 1 the unit rate is used as is.
		if(unitBitRate != null && unitBitRate.floatValue() > 0 && quantity.intValue() > 1) {
			requestedBitRate = unitBitRate.multiply(new BigDecimal(quantity.intValue()));
		} 	
		
		// Joins each edge's availableCapacity as vCapacity for the capacity clauses below.
		addTables.add("o.availableCapacity vCapacity");
		if(filterStr.length() > 0) {
			filterStr.append(" AND ");
		}
		// With a positive rate an edge passes if it has that unit rate and enough bandwidth, or no
		// unit rate and enough bandwidth, or neither but is flagged as having capacity; without a
		// rate only the capacity flag is checked.
		if(requestedBitRate != null && requestedBitRate.floatValue() > 0) { 			
			filterStr.append(" " +
					"(( vCapacity.unitBitRate = :pUnitBitRate " +
			 		"AND vCapacity.maxBandwidth >= :pMaxBandwidth ) " +
			         "OR ( vCapacity.unitBitRate = 0 " +
			         "AND vCapacity.maxBandwidth >= :pMaxBandwidth )  " +
			         "OR ( vCapacity.unitBitRate = 0 " +
			         "AND vCapacity.maxBandwidth = 0 " +
					 "AND vCapacity.isCapacityAvailable = true )) ");
			params.add("pUnitBitRate");
			values.add(unitBitRate);
			params.add("pMaxBandwidth");
			values.add(requestedBitRate);
		} else { 
			filterStr.append(" (vCapacity.isCapacityAvailable = true ) "); 
		}

		// Requires at least quantity contiguous channels, using the quantity after defaulting to
		// 1.
		if(criteria.isContiguousChannels()) { 
			if(filterStr.length() > 0) {
				filterStr.append(" AND ");
			}
			filterStr.append(" (vCapacity.maxContiguousChannels >= :pMaxContiguousChannels ) ");
			params.add("pMaxContiguousChannels");
			values.add(quantity);
		}
				
		List<String> appendTableJoins = criteria.getAppendEdgeTableJoins();
		if(appendTableJoins != null && appendTableJoins.size() > 0) {
			addTables.addAll(appendTableJoins);
		}

		retriever.setTableJoins(addTables);
		// Caller-supplied filter text is appended last with AND; its params and values are added
		// in order and must line up with each other.
		if(criteria.getAppendFilterStr() != null) {
			params.addAll(criteria.getAppendParams());
			values.addAll(criteria.getAppendValues());
			filterStr.append(" AND ");
			filterStr.append(criteria.getAppendFilterStr());
		}
		
		List<TopologyEdge> edges = null;
		// Simple linear mode grows the edge set outward from both ends instead of fetching every
		// matching edge, and is used only when no candidates were given.
		if(criteria.getSimpleLinearMode() && (candidates == null || candidates.size() <= 0)) { 
			edges = processSimpleLinearMode(criteria, params, values, filterStr);
		} else {
			edges = retriever.getPathAnalysisEdges(params, values, filterStr, candidates);
		}
		if(debugEnabled) {
			log.debug("", "Communication Edge Count: " + String.valueOf(edges.size()));
		}
		
		// Unless only communication edges were asked for, every containment edge between available
		// nodes, limited to candidates when given, is added without any of the capacity or type
		// filters.
		if(!criteria.getCommunicationEdgesOnly()) {
			params = new ArrayList<String>();
			values = new ArrayList<Object>();
			filterStr = new StringBuilder();
			filterStr.append("o.edgeType = :pEdgeType AND ");
			params.add("pEdgeType");
			values.add(EdgeType.CONTAINMENT);
			
			filterStr.append(" o.fromNode.nodeAvailable = :pFromNodeAvailable AND ");
			params.add("pFromNodeAvailable");
			values.add(true);
			
			filterStr.append(" o.toNode.nodeAvailable = :pToNodeAvailable ");
			params.add("pToNodeAvailable");
			values.add(true);
			List<TopologyEdge> containmentEdges = retriever.getPathAnalysisEdges(params, values, filterStr, candidates);
			if(debugEnabled) {
				log.debug("", "Containment Edge Count: " + String.valueOf(containmentEdges.size()));
			}
			if(containmentEdges != null && containmentEdges.size() > 0) {
				edges.addAll(containmentEdges);
			}					
		} else {
			// With communication edges only, containment edges are still added around each end
			// node that includeContainmentHeirarchy accepts: just that node's own containment
			// edges in a network-location, gap or pipe search, otherwise its whole containment
			// hierarchy. Adding any sets communicationOnly so processPaths keeps them out of the
			// segments.
			boolean networkLocationEnabledSearch = (criteria.isGapAnalysis() 
					|| criteria.isPipeAnalysis() || networkLocationSearch);
			if(source != null && includeContainmentHeirarchy(source, networkLocationEnabledSearch)) {	
				List<TopologyEdge> sourceEdges = new ArrayList<TopologyEdge>();
				if(networkLocationEnabledSearch) {
					sourceEdges = retriever.getContainmentEdgesByNode(source);
				} else {
					sourceEdges = retriever.getContainmentHeirarchy(source);
				}
				if(sourceEdges != null && sourceEdges.size() > 0) {
					communicationOnly = true;
					edges.addAll(sourceEdges);
				}
			}
			if(target != null && includeContainmentHeirarchy(target, networkLocationEnabledSearch)) {
				List<TopologyEdge> targetEdges = new ArrayList<TopologyEdge>();
				if(networkLocationEnabledSearch) {
					targetEdges = retriever.getContainmentEdgesByNode(target);
				} else {
					targetEdges = retriever.getContainmentHeirarchy(target);
				}
				if(targetEdges != null && targetEdges.size() > 0) {
					communicationOnly = true;
					edges.addAll(targetEdges);
				}
			}
			
			if(intNode != null && includeContainmentHeirarchy(intNode, networkLocationEnabledSearch)) {
				List<TopologyEdge> intEdges = new ArrayList<TopologyEdge>();
				if(networkLocationEnabledSearch) {
					intEdges = retriever.getContainmentEdgesByNode(intNode);
				} else {
					intEdges = retriever.getContainmentHeirarchy(intNode);
				}
				if(intEdges != null && intEdges.size() > 0) {
					communicationOnly = true;
					edges.addAll(intEdges);
				}
			}
		}		
		RequestPolicyHelper.checkPolicy();
		return edges;
	}
	
	/**
	 * Returns the resolved topology source node; when it is absent, logs a validation error naming
	 * the object's id (display info for a network entity code) if a source object was given, or a
	 * required-source error if not, and returns null.
	 */
	private TopologyNode getSourceNode(PathAnalysisCriteria criteria) throws ValidationException {
		TopologyNode sourceNode = criteria.getTopologySourceNode();
		if(sourceNode == null) {
			TopologyObject node = criteria.getSourceNode();
			if(node == null) {
				log.validationError("topology.topologyCriteriaSourceRequired", new Object[0]);
			} else {
				String displayInfo = node.getId();
				if(node instanceof NetworkEntityCode) {
					displayInfo = ((NetworkEntityCode) node).getDisplayInfo();
				}
				log.validationError("topology.topologySourceNodeNotFound", new Object[] {displayInfo});
			}
			return null;
		} else {
			return sourceNode;
		}
	}
	
	/**
	 * Same as getSourceNode for the intermediate node, except that no error is logged when no
	 * intermediate object was given at all.
	 */
	private TopologyNode getIntermediateNode(PathAnalysisCriteria criteria) throws ValidationException {
		TopologyNode intermediateNode = criteria.getTopologyIntermediateNode();
		if(intermediateNode == null) {
			TopologyObject node = criteria.getIntermediateNode();
			if(node != null) {
				String displayInfo = node.getId();
				if(node instanceof NetworkEntityCode) {
					displayInfo = ((NetworkEntityCode) node).getDisplayInfo();
				}
				log.validationError("topology.topologyIntermediateNodeNotFound", new Object[] {displayInfo});
			}
			return null;
		} else {
			return intermediateNode;
		}
	}
	
	/**
	 * Same as getSourceNode for the target node.
	 */
	private TopologyNode getTargetNode(PathAnalysisCriteria criteria) throws ValidationException {
		TopologyNode targetNode = criteria.getTopologyTargetNode();
		if(targetNode == null) {
			TopologyObject node = criteria.getTargetNode();
			if(node == null) {
				log.validationError("topology.topologyCriteriaTargetRequired", new Object[0]);
			} else {
				String displayInfo = node.getId();
				if(node instanceof NetworkEntityCode) {
					displayInfo = ((NetworkEntityCode) node).getDisplayInfo();
				}
				log.validationError("topology.topologyTargetNodeNotFound", new Object[] {displayInfo});
			}
			return null;
		} else {
			return targetNode;
		}
	}
	
	/**
	 * Keeps only paths that can be walked from sourceNode honouring each edge's direction.
	 * Bidirectional edges are crossed from either end, FROMNODETONODE edges must be entered at
	 * their from node, and any other direction value at the to node. Example: starting at A, a
	 * FROMNODETONODE edge stored from B to A is entered at A, not its from node, so that path is
	 * dropped.
	 */
	private ArrayList<Path> filterByDirection(TopologyNode sourceNode, ArrayList<Path> origPaths, 
			List<TopologyEdge> edges) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing filterByDirection");
		}
		ArrayList<Path> validPaths = new ArrayList<Path>();
		LinkedList<Long> edgeList;
		TopologyEdge edge;
		for(Path nextPath : origPaths) {
			TopologyNode lastNode = sourceNode;
			edgeList = nextPath.getLinkNames();
			boolean pathIsGood = true;
			for(Long index : edgeList) {
				int i = index.intValue();
				edge = edges.get(i);
				if(EdgeDirection.BIDIRECTIONAL.equals(edge.getEdgeDirection())) {
					if(edge.getFromNode().equals(lastNode)) {
						lastNode = edge.getToNode();
					} else {
						lastNode = edge.getFromNode();
					}
				} else if (EdgeDirection.FROMNODETONODE.equals(edge.getEdgeDirection())) {
					if(edge.getFromNode().equals(lastNode)) {
						lastNode = edge.getToNode();
					} else {
						pathIsGood = false;
						break;
					}
				} else {
					if(edge.getToNode().equals(lastNode)) {
						lastNode = edge.getFromNode();
					} else {
						pathIsGood = false;
						break;
					}
				}
			}
			if(pathIsGood) {
				validPaths.add(nextPath);
			}
		}
		return validPaths;
	}
	
	/*
	 * Grows the edge set alternately from the source node and the target node 
	 * until both sides meet or the cycle limit is reached.
	 */
	private List<TopologyEdge> processSimpleLinearMode(PathAnalysisCriteria criteria, 
			List<String> params, List<Object> values, StringBuilder filterStr)
			throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing processSimpleLinearMode");
		}
		List<TopologyEdge> returnEmptyList = new ArrayList<TopologyEdge>();
		Set<TopologyNode> sourceNodes = new HashSet<TopologyNode>();
		sourceNodes.add(criteria.getTopologySourceNode());
		List<TopologyEdge> sourceEdges = new ArrayList<TopologyEdge>();
		List<TopologyEdge> newSourceEdges = new ArrayList<TopologyEdge>();
		
		HashMap<Long, TopologyNode> processedSourceNodes = 
			new HashMap<Long, TopologyNode>();
		
		// Prime the pump
		sourceEdges = getSimpleLinearEdges(sourceNodes, params, values, filterStr);
		if(sourceEdges.isEmpty()) {
			return returnEmptyList;
		}
		// The far ends of the first edges become the next frontier of nodes to expand.
		sourceNodes = getNeighborNodes(sourceEdges, sourceNodes, processedSourceNodes);
		
		Set<TopologyNode> targetNodes = new HashSet<TopologyNode>();
		List<TopologyEdge> targetEdges = new ArrayList<TopologyEdge>();
		List<TopologyEdge> newTargetEdges = new ArrayList<TopologyEdge>();
		targetNodes.add(criteria.getTopologyTargetNode());
		newTargetEdges = 
			getSimpleLinearEdges(targetNodes, params, values, filterStr);
		if(newTargetEdges.isEmpty()) {
			return returnEmptyList;
		}

		HashMap<Long, TopologyNode> processedTargetNodes = 
			new HashMap<Long, TopologyNode>();
		targetNodes = getNeighborNodes(newTargetEdges, targetNodes, processedTargetNodes);
		
		boolean overlap;
		// Moves the target's first edges into targetEdges so both sides start with their first
		// ring of edges.
		overlap = simpleLinearProcessComplete(newTargetEdges, targetEdges, sourceEdges);

		// The loop runs maxCycles - 1 times, so a limit of 1 returns only the first ring from each
		// end. Within a cycle each side keeps expanding while its frontier is a single node,
		// following a linear chain until it branches or ends.
		int maxCycles = criteria.getSimpleLinearModeMaxCycles();
		for(int i = 1 ; i < maxCycles ; i++) {
			overlap = false;
			do {
				newSourceEdges = 
					getSimpleLinearEdges(sourceNodes, params, values, filterStr);
				// Overlap means an edge reached from this side was already reached from the other,
				// so the two searches have met; an empty fetch also ends the search, returning the
				// edges gathered so far.
				overlap = simpleLinearProcessComplete(newSourceEdges, sourceEdges, 
						targetEdges);
				if(overlap) {
					sourceEdges.addAll(targetEdges);
					return sourceEdges;
				} 
				sourceNodes = getNeighborNodes(newSourceEdges, sourceNodes, processedSourceNodes);
			} while(sourceNodes.size() == 1);
			do {
				newTargetEdges = 
					getSimpleLinearEdges(targetNodes, params, values, filterStr);
				overlap = simpleLinearProcessComplete(newTargetEdges, targetEdges, sourceEdges);
				if(overlap) {
					sourceEdges.addAll(targetEdges);
					return sourceEdges;
				} 
				targetNodes = getNeighborNodes(newTargetEdges, targetNodes, processedTargetNodes);
			} while(targetNodes.size() == 1);
		}		
		// Reached when the cycle limit runs out; both sides' edges are returned even if they never
		// met.
		sourceEdges.addAll(targetEdges);
		return sourceEdges;
	}
	
	/**
	 * Fetches edges touching any frontier node under the shared filter, copying the shared params,
	 * values and filter first so node clauses do not pile up across calls. Example for frontier
	 * {5, 9}: AND ( o.fromNode.entityId IN (:fromNodeId0, :fromNodeId1) OR o.toNode.entityId IN
	 * (:toNodeId0, :toNodeId1) ). An empty frontier returns an empty list without a query.
	 */
	private List<TopologyEdge> getSimpleLinearEdges(Set<TopologyNode> nodeValues, 
			List<String> params, List<Object> values, StringBuilder filterStr) 
			throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing getSimpleLinearEdges");
		}
		List<TopologyEdge> newEdges = new ArrayList<TopologyEdge>();
		if(nodeValues.isEmpty()) {
			return newEdges;
		}
		List<String> lParams = new ArrayList<String>();
		List<Object> lValues = new ArrayList<Object>();		
		StringBuilder lFilterStr = new StringBuilder();
		for(int i = 0 ; i < params.size() ; i++) {
			lParams.add(i, params.get(i));
		}
		for(int j = 0 ; j < values.size() ; j++) {
			lValues.add(j, values.get(j));
		}
		lFilterStr.append(filterStr);
		
		// A single node is bound once as pNodeId and matched at either end of the edge.
		if(nodeValues.size() == 1) {
			Iterator itr = nodeValues.iterator();
			if(itr.hasNext()) {
				TopologyNode node = (TopologyNode) itr.next();
				if(node != null) {
					lFilterStr.append(" AND (o.fromNode = :pNodeId OR o.toNode = :pNodeId) ");
					lParams.add("pNodeId");
					lValues.add(node);
				}
			}
		} else {
			if(nodeValues.size() > 0) {
				setIncludeNodes(lParams, lValues, lFilterStr, nodeValues, true);
				setIncludeNodes(lParams, lValues, lFilterStr, nodeValues, false);
				lFilterStr.append(" ) ");
			}
		}

		newEdges = retriever.getPathAnalysisEdges(lParams, lValues, lFilterStr, null);	 	
		return newEdges;
	}
	
	/**
	 * Returns the ends of the new edges that are in neither the current frontier nor
	 * processedNodes, then replaces processedNodes with the current frontier, so it holds only the
	 * frontier one step back. Example: frontier {A} with edges A-B and A-C gives {B, C} and
	 * processed {A}; then from {B, C}, edge B-A is skipped because A is processed, and B-D gives
	 * {D}.
	 */
	private Set<TopologyNode> getNeighborNodes(List<TopologyEdge> newEdges, 
			Set<TopologyNode> currentNodes, HashMap<Long, TopologyNode> processedNodes) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "Executing getNeighborNodes");
		}
		Set<TopologyNode> newNodes = new HashSet<TopologyNode>();
		HashMap<Long, TopologyNode> sourceMap = new HashMap<Long, TopologyNode>();
		TopologyNode node;
		
		Iterator iterator = currentNodes.iterator();
		while(iterator.hasNext()) {
			node = (TopologyNode) iterator.next();
			if(node != null) {
				sourceMap.put(node.getEntityId(), node);
			}
		}
		
		TopologyEdge edge;
		for(int j = 0 ; j < newEdges.size() ; j++) {
			edge = newEdges.get(j);
			if(!sourceMap.containsKey(edge.getToNode().getEntityId()) && 
					!processedNodes.containsKey(edge.getToNode().getEntityId())) {
				// Recorded during the scan too, so an end shared by two new edges is only taken
				// once.
				processedNodes.put(edge.getToNode().getEntityId(), edge.getToNode());
				newNodes.add(edge.getToNode());
			}
			if(!sourceMap.containsKey(edge.getFromNode().getEntityId()) && 
					!processedNodes.containsKey(edge.getFromNode().getEntityId())) {
				processedNodes.put(edge.getFromNode().getEntityId(), edge.getFromNode());
				newNodes.add(edge.getFromNode());
			}
		}
		processedNodes.clear();
		processedNodes.putAll(sourceMap);
		
		return newNodes;
	}
	
	/**
	 * Appends to currentEndEdges each new edge it does not already hold, returning true at the
	 * first new edge the other end already holds; an empty batch returns true so callers stop
	 * expanding. Membership uses TopologyEdge equality through List.contains.
	 */
	private boolean simpleLinearProcessComplete(List<TopologyEdge> newEdges, 
			List<TopologyEdge> currentEndEdges, List<TopologyEdge> otherEndEdges) {
		boolean overlap = false;
		if(debugEnabled) {
			log.debug("", "Executing simpleLinearProcessComplete");
		}
		if(newEdges.isEmpty()) {
			return true;
		}
		for(TopologyEdge newEdge : newEdges) {
			if(currentEndEdges.contains(newEdge)) {
				continue;
			} 
			if(otherEndEdges.contains(newEdge)) {
				overlap = true;
				break;
			} 
			currentEndEdges.add(newEdge);
		}
		return overlap;
	}
	
	/**
	 * Appends a NOT IN clause with one positional parameter per edge id. Example for two edges:
	 * AND o.entityId NOT IN (:edgeEntityId0, :edgeEntityId1).
	 */
	private void setExcludeEdges(List<String> params, List<Object> values, 
			StringBuilder filterStr, List<TopologyEdge> excludeEdges, int nextValue) {
		
		filterStr.append(" AND o.entityId NOT IN (");
			
		TopologyEdge edge;
		for(int i = 0 ; i < excludeEdges.size() ; i++) {
			if(i > 0) {
				filterStr.append(", ");
			}
			String paramEntityId = "edgeEntityId" + i;
			filterStr.append(":" + paramEntityId);		
		
			edge = excludeEdges.get(i);
			long value = edge.getEntityId();
			params.add(paramEntityId);
			values.add(value);
		}
		filterStr.append(") ");
	}

	/**
	 * Writes one half of the frontier clause: with fromNode true it opens AND (
	 * o.fromNode.entityId IN (, otherwise OR o.toNode.entityId IN (, then one parameter per
	 * non-null node numbered from 0. The caller closes the outer parenthesis after both halves;
	 * the IN list is closed only if at least one node was written.
	 */
	private void setIncludeNodes(List<String> params, List<Object> values, 
			StringBuilder filterStr, Set<TopologyNode> includeNodes, boolean fromNode) {

		if(fromNode) {
			filterStr.append(" AND ( o.fromNode.entityId IN (");
		} else {
			filterStr.append(" OR o.toNode.entityId IN (");
		}
		
		Iterator itr = includeNodes.iterator();
		TopologyNode node;
		int i = 0;
		while(itr.hasNext()) {
			node = (TopologyNode) itr.next();
			if(node != null) {
				if(i > 0) {
					filterStr.append(", ");
				}
				String paramEntityId;
				if(fromNode) {
					paramEntityId = "fromNodeId" + i;
				} else {
					paramEntityId = "toNodeId" + i;
				}
				filterStr.append(":" + paramEntityId);		
			
				long value = node.getEntityId();
				params.add(paramEntityId);
				values.add(value);
				i++;
			}
		}
		
		if(i > 0) {
			filterStr.append(") ");
		}
	}
	
	/**
	 * Runs the search over an already fetched edge list: the two-leg route when an intermediate
	 * object is named, otherwise a single graph without exclusions from source to target. It may
	 * retry once without simple linear mode, and when jumper search is requested it replaces
	 * non-empty results with the output of findJumpers.
	 */
	private List<PathResultSet> findPathsWithEdges(PathAnalysisCriteria criteria, 
			List<TopologyEdge> edges) throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "Executing findPathsWithEdges");
		}
		List<PathResultSet> results = null;
		// The branch is chosen on the intermediate object, not on the resolved topology node.
		if(criteria.getIntermediateNode() != null) {
			results = processIntermediatePaths(criteria, edges);
		} else {
			boolean buildExcludeList = false; 
			lmg = null;
			// The same false value turns off both node and edge exclusion, so the graph holds
			// every edge.
			callEngine(buildExcludeList, buildExcludeList, edges);
			
			TopologyNode sourceNode = getSourceNode(criteria);
			if(sourceNode == null) {
				return null;
			}
			lmg.setSource(sourceNode.getEntityId());
			TopologyNode targetNode = getTargetNode(criteria);
			if(targetNode == null) {
				return null;
			}
			lmg.setTarget(targetNode.getEntityId());
			
			results = processPaths(criteria, edges, buildExcludeList);
			
			// Simple linear mode fetches only edges reached from both ends within the cycle limit,
			// so when it yields nothing and the criteria allow, the mode is switched off on the
			// caller's criteria object and findPaths restarts the whole search over all matching
			// edges.
			if(Utils.isEmpty(results) && criteria.getSimpleLinearMode() 
					&& criteria.getContinueProcessingIndicator()) {
				// no path found in simple linear mode, so search again without it
				lmg = null;
				criteria.setSimpleLinearMode(false);
				results = findPaths(criteria); // will restart everything
			} 
			if(results == null || results.size() == 0) {
				log.info("topology.pathAnalysisNoPaths", new Object[0]);
			}
		}
		if(!Utils.isEmpty(results) && criteria.isSearchJumpers()) {
			return findJumpers(results);
		}
		
		return results;
	}
	
	/**
	 * Finds routes that protect a set of primary pipes. Criteria need a source, a target, at least
	 * one primary pipe and the non-network-only setting; otherwise an empty list is returned.
	 * Edges are gathered from the primary pipes according to the protection type of their
	 * networks, the search runs over those edges only, and postProcessFindSecondaryPaths then
	 * bridges MSP1+1 subnetworks.
	 */
	public List<PathResultSet> findSecondaryPaths(PipeSpecification pipeSpec, PathAnalysisCriteria criteria) throws ValidationException {
		if(debugEnabled) {
			log.debug("", "executing findSecondaryPaths method");
		}
		boolean isProtectionFound = false; // to validate if apart from SNCP/UPSR we have prot info
		boolean isSNCPEdgeFound = false;
		// A set, so a pipe reached through several network edges adds its topology edge once.
		Set edges = new HashSet();
		communicationOnly = false;
		
		// Check for null criteria
		if(null == criteria 
				|| ((null == criteria.getSourceNode() && null == criteria.getTopologySourceNode())
						|| (null == criteria.getTargetNode() && null == criteria.getTopologyTargetNode()))) {
			if(debugEnabled) {
				log.debug("", "executing findSecondaryPaths method: invalid criteria");
			}
			log.error("topology.pathAnalysisNoEdges", new Object[0]);
			return Collections.EMPTY_LIST;
		}
		
		// check for null/empty pipes
		if(null == criteria.getPrimaryPipes() || criteria.getPrimaryPipes().size() <= 0) {
			if(debugEnabled) {
				log.debug("", "executing findSecondaryPaths method: invalid criteria");
			}
			log.error("topology.pathAnalysisNoEdges", new Object[0]);
			return Collections.EMPTY_LIST;
		}
		
		// only non-network searches are supported here
		if(!criteria.getNonNetworkOnly()) {
			if(debugEnabled) {
				log.debug("", "executing findSecondaryPaths method: invalid criteria");
			}
			
			log.error("topology.pathAnalysisNoEdges", new Object[0]);
			return Collections.EMPTY_LIST;
		}
		
		List secondaryPaths = new ArrayList();
		List nwList = new ArrayList();
		List edgeEntityIdList = new ArrayList();
		
		preProcessFindSecondaryPaths(pipeSpec, criteria, secondaryPaths);
		NetworkEdge networkEdge = null;
		Network network = null;
		String protectionType = null;
		if(debugEnabled) {
			log.debug("", "executing findSecondaryPaths: Iterate the list of pipes");
		}
		// For each network edge of a pipe: SNCP and UPSR record the network and edge id for
		// getNetworkTopologyEdges; any other case adds the pipe's own topology edge, and MS-SPRING
		// or BLSR protection (2 or 4) marks protection as found. A pipe with no network edges adds
		// its own edge without marking protection.
		for (Pipe pipe : criteria.getPrimaryPipes()) { 
			try {
				// connect is applied before the network edges are read; any exception in this loop
				// ends the search with an empty list.
				pipe = connect(pipe);
				if(!Utils.isEmpty(pipe.getNetworkEdges())) {
					for(NetEdgePipeRel edgePipeRel : pipe.getNetworkEdges()) { 
						networkEdge = edgePipeRel.getNetworkEdge();
						network = networkEdge.getNetwork();
						
						protectionType = null;
						if(null!=network.getProtectionType()) {
							protectionType = network.getProtectionType().getValue();
						}
						
						// MSP1+1
						if(null!=protectionType && protectionType.equals(ProtectionType.MSP1_1.getValue())
								&& pipe.getNetworkEdges().size()!=1) {
							// skip MSP1+1 pipes that span more than one network edge
							continue;
						} else if(null!=protectionType && (protectionType.equals(ProtectionType.SNCP.getValue())
								|| protectionType.equals(ProtectionType.UPSR.getValue()))) {
							if(!nwList.contains(network)) { 
								nwList.add(network);
							}
							edgeEntityIdList.add(networkEdge.getEntityId());
							isSNCPEdgeFound = true;
						} else {							
							if(!isProtectionFound && (null!=protectionType && 
									(protectionType.equals(ProtectionType.MS_SPRING_2.getValue()) 
											|| protectionType.equals(ProtectionType.MS_SPRING_4.getValue())
											|| protectionType.equals(ProtectionType.BLSR_2.getValue())
											|| protectionType.equals(ProtectionType.BLSR_4.getValue())))){ 
								isProtectionFound = true;
							}
							TopologyEdge edge = retriever.findTopologyEdge(pipe);
							if(edge != null) {
								edges.add(edge);
							}
						} 
					}
				} else{
					TopologyEdge edge = retriever.findTopologyEdge(pipe);
					if(edge != null) {
						edges.add(edge);
					}
				}
			} catch (Exception exp) {
				log.error("topology.pathAnalysisNoEdges", new Object[0]);
				return Collections.EMPTY_LIST;
			}
		}
		if(debugEnabled) {
			log.debug("", "executing findSecondaryPaths: Iterateing the list of pipes is completed");
		}
		List tempEdges = null;
		// SNCP and UPSR networks add the topology edges of their other network edges' pipes,
		// filtered by preProcessor; finding any also counts as protection.
		if(isSNCPEdgeFound) {
			tempEdges = getNetworkTopologyEdges(nwList, edgeEntityIdList, criteria);
		}

		if(!Utils.isEmpty(tempEdges)) {
			edges.addAll(tempEdges);
			isProtectionFound = true;
		}  

		// Without recognised protection no search runs.
		if(isProtectionFound) {
			// Goes straight to findPathsWithEdges, so the primary pipes' own edges are searched
			// without passing through preProcessor; only the SNCP and UPSR edges were filtered.
			secondaryPaths = findPathsWithEdges(criteria, new ArrayList(edges));
			if(debugEnabled) {
				log.debug("", "executing findSecondaryPaths method: secondary paths found");
			}
			
			if(!Utils.isEmpty(secondaryPaths)) {
				// The hook may change the list in place; this same list is returned.
				postProcessFindSecondaryPaths(pipeSpec, criteria, secondaryPaths);
			}

			return secondaryPaths;
		} else {
			log.info("topology.pathAnalysisNoPaths", new Object[0]);
			return Collections.EMPTY_LIST;
		}
		
	}
	
	/**
	 * For each secondary path, finds the segments on MSP1+1 networks that a primary pipe reaches
	 * through exactly one network edge, searches each such network for a parallel route between
	 * its first segment's start and last segment's end, splices the first route found into the
	 * path, then drops segments on the primary pipes' MSP1+1 network edges. Paths are edited in
	 * place and the same list returned, or an empty list when any network yields no route.
	 */
	private List<PathResultSet> processMSP1Plus1NWProcess(PipeSpecification pipeSpec, 
			PathAnalysisCriteria criteria, List<PathResultSet> paths) throws ValidationException {
		
		if(debugEnabled) {
			log.debug("", "executing processMSP1Plus1NWProcess method");
		}
		if(Utils.isEmpty(paths)) {
			return Collections.EMPTY_LIST;
		}

		Map<Network, List<PathSegment>> msp11Map = null;
		Map<Network, List<Long>> msp11NWEdgeIdMap = null;
		List<Network> nwList = null;
		List<PathSegment> segmentList = null;
		List<TopologyEdge> tempEdges = null;
		PathAnalysisCriteria mspCriteria = null;
		List<PathResultSet> msp11paths = null;
		TopologyNode fromNode = null;
		TopologyNode toNode = null;
		NetworkEdge networkEdge = null;
		Network network = null;
		ProtectionType protectionType = null;
		PathSegment pathSegment = null;
		// Ids of every MSP1+1 network edge used by a primary pipe, whatever its edge count;
		// segments on these are removed at the end.
		List<Long> msp11PrimaryNWEdgeIdRemoveSet = new ArrayList<Long>();
		// Ids of MSP1+1 networks reached by a primary pipe with exactly one network edge; only
		// these networks are bridged.
		List<Long> msp11PrimaryNWIdSet = new ArrayList<Long>();
		
		// get primary pipes and networks for msp1+1 type
		for (Pipe pipe : criteria.getPrimaryPipes()) { 
			pipe = connect(pipe);
			if(!Utils.isEmpty(pipe.getNetworkEdges())) {
				for(NetEdgePipeRel edgePipeRel : pipe.getNetworkEdges()) {
					networkEdge = edgePipeRel.getNetworkEdge(); 
					network = networkEdge.getNetwork();
					if(null != network.getProtectionType()) {
						protectionType = network.getProtectionType();
						if(protectionType != null && protectionType.equals(ProtectionType.MSP1_1)) {
							if(pipe.getNetworkEdges().size() == 1) {
								msp11PrimaryNWIdSet.add(Long.valueOf(network.getEntityId()));
							}
							// add removal set
							msp11PrimaryNWEdgeIdRemoveSet.add(Long.valueOf(networkEdge.getEntityId()));
						}
					}
				}
			}
		}
		if(debugEnabled) {
			log.debug("", "executing processMSP1Plus1NWProcess method: msp11PrimaryNWJDOIdSet prepared");
		}
		
		msp11Map = new HashMap<Network, List<PathSegment>>();
		msp11NWEdgeIdMap = new HashMap<Network, List<Long>>();

		for (PathResultSet secondaryPath : paths) {
			// Both maps are cleared per path so each path is grouped on its own.
			msp11Map.clear();
			msp11NWEdgeIdMap.clear();
			for(PathSegment pathSeg : secondaryPath.getPathSegments()) {
				// Groups the path's segments by MSP1+1 network, in segment order, with the network
				// edge ids each uses; a segment on two such edges is listed twice.
				if(!Utils.isEmpty(pathSeg.getNetworkEdges())) {
					for(NetworkEdge nwEdge : pathSeg.getNetworkEdges())  {
						// compare by network entity id
						if(nwEdge.getNetwork().getProtectionType() != null 
								&& msp11PrimaryNWIdSet.contains(nwEdge.getNetwork().getEntityId())  
								&& nwEdge.getNetwork().getProtectionType().getValue()
									.equals(ProtectionType.MSP1_1.getValue())) {
							network = nwEdge.getNetwork();
							segmentList = msp11Map.get(network);
							if(segmentList == null) {
								segmentList = new ArrayList<PathSegment>();
							}
							segmentList.add(pathSeg);
							msp11Map.put(network, segmentList);
							
							List<Long> edgeIdList = msp11NWEdgeIdMap.get(network);
							if(edgeIdList == null) {
								edgeIdList = new ArrayList<Long>();
							}
							edgeIdList.add(nwEdge.getEntityId());
							msp11NWEdgeIdMap.put(network, edgeIdList);
						} 
					}
				}
			}
			
			for(Network nw : msp11Map.keySet()) {
				nwList = new ArrayList<Network>();
				nwList.add(nw);
				segmentList = msp11Map.get(nw);
				if(!Utils.isEmpty(segmentList)) {
					
					// The bridge runs from the from node of the network's first segment to the to
					// node of its last, each looked up as a topology node.
					if(segmentList.get(0).getFromNode() != null) {
						fromNode = retriever.findTopologyNode(segmentList.get(0).getFromNode());
					}
					if(segmentList.get(segmentList.size()-1).getToNode() != null) {
						toNode = retriever.findTopologyNode(segmentList.get(segmentList.size()-1).getToNode());
					}
					if(fromNode != null && toNode != null ) {
						// The network's edges already used by this path are excluded, so the route
						// found runs over its remaining edges.
						tempEdges = getNetworkTopologyEdges(nwList, msp11NWEdgeIdMap.get(nw), criteria);

						// A fresh criteria object holding only the two end nodes set here.
						mspCriteria = makePathAnalysisCriteria();
						mspCriteria.setTopologySourceNode(fromNode);
						mspCriteria.setTopologyTargetNode(toNode);
						msp11paths = findPathsWithEdges(mspCriteria, tempEdges);
						// If any network cannot be bridged, the whole result is discarded.
						if(Utils.isEmpty(msp11paths)) {
							log.error("topology.pathAnalysisNoEdges", new Object[0]);
							paths = null;
							return Collections.EMPTY_LIST;
						}
					}
					if(!Utils.isEmpty(tempEdges) && !Utils.isEmpty(msp11paths)) { 
						// Only the first route found is spliced in, right after the segment that
						// carries the network.
						secondaryPath = addPathSegments(secondaryPath, msp11paths.get(0));
					}
				}
			}	
			
			if(debugEnabled) {
				log.debug("", "executing processMSP1Plus1NWProcess method: processing to remove duplicates");
			}
			// remove segments that use the removed primary network edges
			if(tempEdges != null && tempEdges.size() > 0 && !Utils.isEmpty(msp11PrimaryNWEdgeIdRemoveSet)) {
				Iterator<PathSegment> itr = secondaryPath.getPathSegments().iterator();
				while(itr.hasNext()) {
					pathSegment = itr.next();
					if(!Utils.isEmpty(pathSegment.getNetworkEdges())) {
						for(NetworkEdge edge : pathSegment.getNetworkEdges()) {
							if(msp11PrimaryNWEdgeIdRemoveSet.contains(edge.getEntityId())) {
								itr.remove();
								break;
							}
						}
					}
				}
			}
		}

		return paths;
	}

	/**
	 * Takes the first MSP1+1 network in the child path's segments and inserts all child segments
	 * right after the first parent segment with a network edge in that network. Example: parent
	 * [S0, S1, S2] with S1 on that network and child [C0, C1] give [S0, S1, C0, C1, S2]. Without a
	 * match, or when the child has no MSP1+1 edge (id -1), the parent is returned unchanged.
	 */
	private PathResultSet addPathSegments(PathResultSet parentPath, PathResultSet childPath) {
		if(debugEnabled) {
			log.debug("", "executing addPathSegments method");
		}
		Long nwId = -1L;
		boolean isNWIdFound = false;
		if(!Utils.isEmpty(childPath.getPathSegments())) { 
			for(PathSegment pathSegment : childPath.getPathSegments()) {
				if(!Utils.isEmpty(pathSegment.getNetworkEdges())) {
					for(NetworkEdge nwEdge : pathSegment.getNetworkEdges())  {
						if(ProtectionType.MSP1_1.equals(nwEdge.getNetwork().getProtectionType())) {
							nwId = nwEdge.getNetwork().getEntityId();
							isNWIdFound =true;
							break;
						}
					}
				}
				if(isNWIdFound) {
					break;
				}
			}
		}
		PathSegment pathSegment = null;
		if(!Utils.isEmpty(parentPath.getPathSegments())) {
			for(int i=0;i<parentPath.getPathSegments().size();i++) {
				boolean checked = false;
				pathSegment = parentPath.getPathSegments().get(i);
				if(!Utils.isEmpty(pathSegment.getNetworkEdges())) {
					for(NetworkEdge nwEdge : pathSegment.getNetworkEdges()) {
						if(nwEdge.getNetwork().getEntityId() == nwId.longValue()) {
							checked = true;
						}
						if(checked) {
							List<PathSegment> tempSegmentsList = parentPath.getPathSegments();
							// The parent's own segment list is changed, then replaced by a copy of
							// it.
							tempSegmentsList.addAll(i+1,childPath.getPathSegments());
							parentPath.setPathSegments(new ArrayList<PathSegment>(tempSegmentsList));
							return parentPath;
						}
					}
				}
			}
		}

		return parentPath;
	}

	/**
	 * Collects the topology edges of the pipes on each network's network edges, skipping network
	 * edges whose ids are listed and, when the criteria list specifications, pipes with other
	 * specifications. The result goes to preProcessor as candidates so the criteria's availability
	 * and capacity filters apply; with nothing collected an empty list returns without a query.
	 */
	private List<TopologyEdge> getNetworkTopologyEdges(List<Network> networks, List<Long> edgeEntityIdList, PathAnalysisCriteria criteria) 
		throws ValidationException {
		if(debugEnabled) {
			log.debug("", "executing getNetworkTopologyEdges method");
		}
		List<TopologyEdge> edges = new ArrayList<TopologyEdge>();
		
		for(Network network : networks) { 
			// refresh and connect are applied before the relationships are read.
			network = refresh(network);
			for(NetworkEdge edge : network.getNetworkEdges()) {
				if(edgeEntityIdList.contains(edge.getEntityId())) {
					continue;
				}
				edge = connect(edge);
				for(NetEdgePipeRel rel: edge.getPipe()) {
					rel = connect(rel);
					Pipe pipe = rel.getPipe();

					if(!Utils.isEmpty(criteria.getIncludeSpecifications())) { 
						if(criteria.getIncludeSpecifications().contains(pipe.getSpecification())) {
							TopologyEdge topologyEdge = retriever.findTopologyEdge(pipe);
							if(topologyEdge != null) {
								edges.add(topologyEdge);
							}
						} 
					} else {
						TopologyEdge topologyEdge = retriever.findTopologyEdge(pipe);
						if(topologyEdge != null) {
							edges.add(topologyEdge);
						}
					}
				}
			}
		}
		
		if(!Utils.isEmpty(edges)) {
			if(debugEnabled) {
				log.debug("", "executing getNetworkTopologyEdges method: edges is null");
			}
			edges = preProcessor(criteria, edges);
			
			return edges;
		} else {
			return Collections.<TopologyEdge>emptyList();
		}
		
	}

	public void preProcessFindSecondaryPaths(PipeSpecification pipeSpec, PathAnalysisCriteria criteria, 
			List<PathResultSet> paths) throws ValidationException {
		// extension point, no default processing
	}
	
	public void postProcessFindSecondaryPaths(PipeSpecification pipeSpec, PathAnalysisCriteria criteria, 
			List<PathResultSet> paths) throws ValidationException {
		
		/*
		 * MSP1+1 process for the subnetwork is handles as following:
		 * 
		 * - get a copy of the source and target node for the secondary paths
		 * - use the source and target node as path end points and do another 
		 *   path computation to get only subnetwork path in parallel
		 *   
		 */
		if(Boolean.valueOf(SystemConfig.getInstance().getProperty("isMSP1Plus1NWProcessRequired", "true"))) {
			// Controlled by the isMSP1Plus1NWProcessRequired setting, on by default. Its changes
			// reach the caller through the path objects and the list it edits in place.
			List<PathResultSet> bridgedPaths = processMSP1Plus1NWProcess(pipeSpec, criteria, paths);
			// processMSP1Plus1NWProcess returns either this same list, edited in place, or a new
			// empty list; in the second case the caller's list is emptied here.
			if(bridgedPaths != paths) {
				paths.clear();
				paths.addAll(bridgedPaths);
			}
		}
	}
	
	/**
	 * For a pipe segment, refreshes the pipe and stores its non-null network edges on the segment;
	 * other segments, and pipes without network edges, come back unchanged.
	 * processMSP1Plus1NWProcess and addPathSegments read these lists.
	 */
	private PathSegment updateNetwotkInformation(PathSegment pathSegment) {
		if(pathSegment.getSegment() != null && pathSegment.getSegment() instanceof Pipe) {
			List<NetworkEdge> tempNWEdgeList = null;
			Pipe pipe = (Pipe) pathSegment.getSegment();
			pipe = pipe.refresh();
			if(!Utils.isEmpty(pipe.getNetworkEdges())) {
				tempNWEdgeList = new ArrayList<NetworkEdge>();
				for(NetEdgePipeRel edgePipeRel : pipe.getNetworkEdges()) {
					if(edgePipeRel.getNetworkEdge() != null) {
						tempNWEdgeList.add(edgePipeRel.getNetworkEdge());
					}
				}
				pathSegment.setNetworkEdges(tempNWEdgeList);
			}
		}
		return pathSegment;
	}
	
	/**
	 * Builds a path from edges in the given order without any graph search; unlike processPaths
	 * each segment keeps its edge's stored from and to orientation, and no source, target or rate
	 * values are set.
	 */
	public PathResultSet makePathWithPipes(List<TopologyEdge> edgeList) {
		if(debugEnabled) {
			log.debug("", "executing makePathWithPipes method");
		}
		PathSegment segment;
		PathResultSet path = new PathResultSet();
		List<PathSegment> pathSegmentsList = new ArrayList<PathSegment>();

		for(TopologyEdge edge : edgeList) {
			TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
			segment = new PathSegment();
			
			if(edge.getBusinessObjectTypeId() != BusinessObjectType.TopologyOnly.getValue()) {
				BusinessObjectData segmentValue = 
					mapper.getBusinessObject(edge.getBusinessObject().getReferenceId(), 
							edge.getBusinessObjectTypeId());
				segment.setSegment(segmentValue.getBusinessObject());
				segment.setSegmentTypeId(segmentValue.getObjectType());
			} else {
				segment.setSegment(null);
				segment.setSegmentTypeId(BusinessObjectType.TopologyOnly);
			}
			BusinessObjectData fromValue = 
				mapper.getBusinessObject(edge.getFromNode().getBusinessObject().getReferenceId(), 
						edge.getFromNode().getBusinessObjectTypeId());
			BusinessObjectType fromType = fromValue.getObjectType();
			TopologyObject fromObject = fromValue.getBusinessObject();
			BusinessObjectData toValue = 
				mapper.getBusinessObject(edge.getToNode().getBusinessObject().getReferenceId(), 
						edge.getToNode().getBusinessObjectTypeId());
			BusinessObjectType toType = toValue.getObjectType();
			TopologyObject toObject = toValue.getBusinessObject();
			segment.setFromNode(fromObject);
			segment.setFromNodeTypeId(fromType);
			segment.setFromNodeData(edge.getFromNodeData());
			segment.setToNode(toObject);
			segment.setToNodeTypeId(toType);
			segment.setToNodeData(edge.getToNodeData());
			

			// update network edge information if we are looking for pipes
			segment = updateNetwotkInformation(segment);
				
			pathSegmentsList.add(segment);
		}
			
		path.setPathSegments(new ArrayList<PathSegment> (pathSegmentsList));
		
		return path;
		
	}
	
	/**
	 * True when the node is a place node, a property location or a network entity code, or a
	 * logical device while the flag is true. Example: a logical device that is not a place node
	 * gives false with the flag false and true with it true; any other non-place node gives false.
	 */
	private boolean includeContainmentHeirarchy(TopologyNode node, boolean isTdmAnalysis) {
		if(!node.getPlaceNode() 
				&& node.getBusinessObjectTypeId() != BusinessObjectType.PropertyLocationDao.getValue() 
				&& node.getBusinessObjectTypeId() != BusinessObjectType.NetworkEntityCodeDao.getValue() 
				&& (node.getBusinessObjectTypeId() != BusinessObjectType.LogicalDeviceDao.getValue() || !isTdmAnalysis)) {
			return false;
		}
		return true;
	}



	/**
	 * Clones each result and runs findPathInPipes on the clone, keeping those that come back
	 * non-null. An exception stops the loop and returns the paths finished so far.
	 */
	public List<PathResultSet> findJumpers(List<PathResultSet> result) {
		List<PathResultSet> resultPaths = null;
		List<PathResultSet> finalPaths = null;
		Map<PathSegment, List<PathSegment>> results = new LinkedHashMap<PathSegment, List<PathSegment>>();
		
		try {
			resultPaths = new ArrayList<PathResultSet>();
			finalPaths = new ArrayList<PathResultSet>();
			copyResults(resultPaths, result);
			int pathCount = 0;
			for(PathResultSet pathResult: resultPaths) {
				PathResultSet newPath = (PathResultSet)pathResult.clone(); 
				newPath = findPathInPipes(newPath);
				if(newPath != null) {
					finalPaths.add(newPath);
				}
			}
		} catch (Exception ve) {
			// nothing to do here
		}
		return finalPaths;
	}
	
	/**
	 * For two consecutive segments, finds where the first pipe ends and the second begins, lists
	 * candidate child pipes or child termination points on each side, and passes them to a
	 * filterPipes overload that fills jumperedPipes, unJumperedPipes, pipesPair and pipeToPj. A
	 * ValidationException ends the call with those collections as filled so far.
	 */
	public void getJumperBetweenPipes(PathSegment segment1, PathSegment segment2, Deque<Pipe> jumperedPipes, 
			Deque<Pipe> unJumperedPipes, Map<Long, Pipe> pipesPair, 
			Map<String, JumperData> pipeToPj) {
		PipeTerminationPoint ptp1 = null;
		PipeTerminationPoint ptp2 = null;
		PipeManagerImpl pm = new PipeManagerImpl();
		Map<Long, Mappable> result = new HashMap<Long, Mappable>();
		try {
			Pipe pipe1 = (Pipe)segment1.getSegment();
			Pipe pipe2 = (Pipe)segment2.getSegment();
			RootEntity segmentToNode = (RootEntity)segment1.getToNode();
			RootEntity segmentFromNode = (RootEntity)segment2.getFromNode();
			
			Mappable toSide = null;
			PipeTerminationPoint toSidePTP = null;
			boolean toSideChildPtpFound = false;
			boolean fromSideChildPtpFound = false;
			
			// A TDM facility's Z end is used directly; otherwise the segment's to-node data is
			// read as a termination point id, falling back to getTerminatedSideOfPTP when that
			// yields nothing.
			if(pipe1 instanceof TDMFacility) {
				toSidePTP = ConnectivityUtils.getEndPoint((TDMFacility)pipe1, ConnectivityEndpoint.Z_ENDPOINT);
			} else {
				String toNode = segment1.getToNodeData();
				if(toNode!=null) {
					toSidePTP = (PipeTerminationPoint)pm.getObjectById(toNode);
				}
				if(toSidePTP == null) {
					toSidePTP = getTerminatedSideOfPTP(pipe1, segmentToNode);
				} else {
					toSideChildPtpFound = true;
				}
			}
			
			PipeTerminationPoint fromSidePTP = null;
			
			// The same for the second pipe's A end.
			if(pipe2 instanceof TDMFacility) {
				fromSidePTP = ConnectivityUtils.getEndPoint((TDMFacility)pipe2, ConnectivityEndpoint.A_ENDPOINT);
			} else {
				String fromNode = segment2.getFromNodeData();
				if(fromNode != null) {
					fromSidePTP = (PipeTerminationPoint)pm.getObjectById(fromNode);
				}				
				if(fromSidePTP == null) {
					fromSidePTP = getTerminatedSideOfPTP(pipe2, segmentFromNode);
				} else {
					fromSideChildPtpFound = true;
				}
			}
			
			List<PipeTerminationPoint> ptpZList = null;  
			List<PipeTerminationPoint> ptpAList = null;
			// Only when both pipes are cable pairs do both sides take the child-pipe branch.
			boolean isCablePair = PipeHelper.isCablePair(pipe1) && PipeHelper.isCablePair(pipe2);
			List<Pipe> childZPipes = null;
			
			if(pipe1 instanceof TDMFacility) {
				ptpZList = new LinkedList<PipeTerminationPoint>();
				ptpZList.add(toSidePTP);
			} else {
				//get only mapped child pipe termination points
				if(isCablePair) {
					childZPipes = pm.getSortedChildPipes(pipe1, null);
				} else {
					// Without mapped child termination points, the end itself is used together
					// with its siblings under its first parent, as in getProperTerminations.
					ptpZList = pm.getChildPipeTerminationPoints(toSidePTP, PipeTPRelType.MAPPED);
					if(ptpZList == null || ptpZList.size() == 0) {
						ptpZList = new LinkedList<PipeTerminationPoint>();
						ptpZList.add(toSidePTP);
						List<PipeTerminationPoint> parentPtps = pm.getParentTerminationPoints(toSidePTP);
						if(parentPtps != null && parentPtps.size() > 0) {
							List<PipeTerminationPoint> childPtps = pm.getChildPipeTerminationPoints(parentPtps.get(0), PipeTPRelType.MAPPED);
							if(childPtps != null && childPtps.remove(toSidePTP)) {
								ptpZList.addAll(childPtps);
							}
						}				
					}
				}
			}
			
			List<Pipe> childAPipes = null;
			
			if(pipe2 instanceof TDMFacility) {
				ptpAList = new LinkedList<PipeTerminationPoint>();
				ptpAList.add(fromSidePTP);
			} else {
				//get only mapped child pipe termination points
				if(isCablePair) {
					childAPipes = pm.getSortedChildPipes(pipe2, null);
				} else {
					ptpAList = pm.getChildPipeTerminationPoints(fromSidePTP, PipeTPRelType.MAPPED);
					if(ptpAList == null || ptpAList.size() == 0) {
						ptpAList = new LinkedList<PipeTerminationPoint>();
						ptpAList.add(fromSidePTP);
						List<PipeTerminationPoint> parentPtps = pm.getParentTerminationPoints(fromSidePTP);
						if(parentPtps != null && parentPtps.size() > 0) {
							List<PipeTerminationPoint> childPtps = pm.getChildPipeTerminationPoints(parentPtps.get(0), PipeTPRelType.MAPPED);
							if(childPtps != null && childPtps.remove(fromSidePTP)) {
								ptpAList.addAll(childPtps);
							}
						}				
					}
				}
			}
			
			// Cable pairs are matched pipe by pipe, other pipes termination point by termination
			// point.
			if(isCablePair) {
				filterPipes(childZPipes, segmentToNode, segmentFromNode, jumperedPipes,unJumperedPipes,pipesPair,childAPipes,pipeToPj);
			} else {
				filterPipes(ptpZList, ptpAList, jumperedPipes,unJumperedPipes,pipesPair,pipeToPj);	
			}
		} catch (ValidationException ve) {
			//nothing to do
		}
	}

    /**
     * Returns the pipe's termination point assigned, or pending assignment, to the given node,
     * checking logical devices, then physical devices, then equipment for each point. If none
     * matches, the last termination point examined is returned, or null when the pipe has none.
     */
    private PipeTerminationPoint getTerminatedSideOfPTP(Pipe pipe1, RootEntity segmentToNode) throws ValidationException {
		PipeTerminationPoint toSidePTP = null;
		boolean deviceFound = false;
		for (PipePipeTPRel pipePipeTPRel : pipe1.getPipeTerminationPoints()) {
			toSidePTP = pipePipeTPRel.getPipeTerminationPoint();
			List<Assignment> assignmentList = null;
			assignmentList = ConnectivityUtils.getTPAssignments(toSidePTP, 
			        LogicalDevice.class, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
			if(assignmentList == null || assignmentList.size() == 0) { 
				assignmentList = ConnectivityUtils.getTPAssignments(toSidePTP, 
						PhysicalDevice.class, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
				if (assignmentList == null || assignmentList.size() == 0) {
					assignmentList = ConnectivityUtils.getTPAssignments(toSidePTP, 
							Equipment.class, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
				}
			}
			if(assignmentList != null && assignmentList.size() > 0) { 								
				RootEntity toDevice = null;
				for (Assignment assignment : assignmentList) {
					if(assignment instanceof LogicalDeviceAssignmentToPipeTerminationPoint) { 
						toDevice = ((LogicalDeviceAssignmentToPipeTerminationPoint) assignment).getLogicalDevice();
						if(segmentToNode.equals(toDevice)) { 
							deviceFound = true;
							break;
						}
					} else if (assignment instanceof PhysicalDeviceAssignmentToPipeTerminationPoint) { 
						toDevice = ((PhysicalDeviceAssignmentToPipeTerminationPoint) assignment).getPhysicalDevice();
						if(segmentToNode.equals(toDevice)) { 
							deviceFound = true;
							break;
						}
					} else if (assignment instanceof EquipmentAssignmentToPipeTerminationPoint) { 
						toDevice = ((EquipmentAssignmentToPipeTerminationPoint) assignment).getEquipment();
						if(segmentToNode.equals(toDevice)) { 
							deviceFound = true;
							break;
						}
					}							
				}
			}
			if (deviceFound) {
				break;
			}
		}
		return toSidePTP;
	}
	
	/**
	 * Matches cable-pair child pipes, and only when the two node arguments are equal, that is when
	 * the segments meet at one node. Each unassigned child pipe is tried at its first end and, if
	 * not jumpered there, at its second: a terminated device interface counts only when its parent
	 * logical device is that node, while a physical port is always passed to isJumperPipeFound. A
	 * pipe whose second end has no terminated interface or port goes to unJumperedPipes.
	 */
	private void filterPipes(List<Pipe> childPipes, RootEntity segmentFromNode, RootEntity segmentToNode,
		    Deque<Pipe> jumperedPipes, 
			Deque<Pipe> unJumperedPipes, 
			Map<Long, Pipe> pipesPair, List<Pipe> otherSideChildPipes, Map<String, JumperData> pipeToPj) throws ValidationException {
		
		PipeManager pm = PersistenceHelper.makePipeManager();
		
		// collects pipes rejected during jumper matching
		List<Pipe> removedPipes = new LinkedList<Pipe>();
		
		if (segmentFromNode != null && 
		    segmentToNode != null   && 
			segmentFromNode.equals(segmentToNode))
		{
			for (Pipe childZ : childPipes) {
				if(childZ.getCurrentAssignment() != null)
					continue;
				// The first two termination point relations are taken as the pipe's two ends.
				Iterator<PipePipeTPRel> it = childZ.getPipeTerminationPoints().iterator();
				PipeTerminationPoint ptp1 = it.next().getPipeTerminationPoint();
				PipeTerminationPoint ptp2 = it.next().getPipeTerminationPoint();
				Mappable aside = getTerminatedMIPPtoPTP(ptp1);

				boolean isJumper = false;
				if(aside != null) {
					if(aside instanceof DeviceInterface
						&& ((DeviceInterface)aside).getParentLogicalDevice().equals(segmentFromNode)) {
					    isJumper = isJumperPipeFound(jumperedPipes, pipesPair, otherSideChildPipes, pipeToPj, removedPipes, childZ, aside, segmentFromNode, unJumperedPipes);
					} else if(aside instanceof PhysicalPort) {
						isJumper = isJumperPipeFound(jumperedPipes, pipesPair, otherSideChildPipes, pipeToPj, removedPipes, childZ, aside, segmentFromNode, unJumperedPipes);
					} 
				} 
				
				if(!isJumper) {
					Mappable zside = getTerminatedMIPPtoPTP(ptp2);

					if(zside != null) {
						if(zside instanceof DeviceInterface 
								&& ((DeviceInterface)zside).getParentLogicalDevice().equals(segmentFromNode)) {
						    isJumper = isJumperPipeFound(jumperedPipes, pipesPair, otherSideChildPipes, pipeToPj, removedPipes, childZ, zside, segmentFromNode, unJumperedPipes);
						} else if(zside instanceof PhysicalPort) {
							isJumper = isJumperPipeFound(jumperedPipes, pipesPair, otherSideChildPipes, pipeToPj, removedPipes, childZ, zside, segmentFromNode, unJumperedPipes);
						} 				
					} else {
						unJumperedPipes.add(childZ);
					}
				} 
			}	
		}
	}

	/**
	 * Checks whether the interface or port at one end of childZ is hard-wired by a physical jumper
	 * to an interface or port whose assigned termination point carries one of otherSideChildPipes.
	 * With both pipes unassigned it adds childZ to jumperedPipes, pairs it with that pipe in
	 * pipesPair, stores the jumper under zId_aId (pipes 101 and 202 give 101_202) and returns
	 * true.
	 */
	private boolean isJumperPipeFound(Deque<Pipe> jumperedPipes,
			Map<Long, Pipe> pipesPair, List<Pipe> otherSideChildPipes,
			Map<String, JumperData> pipeToPj, List<Pipe> removedPipes,
			Pipe childZ, Mappable aside, RootEntity segmentFromNode,
			Deque<Pipe> unJumperedPipes)  throws ValidationException {
		boolean jumperFound = false;
		PipeManager pm = PersistenceHelper.makePipeManager();
		if(aside instanceof DeviceInterface) {
			DeviceInterface di = (DeviceInterface)aside;
			for(InterConnection ic: di.getInterConnections()) {
				// Only HARDWIRED physical jumpers count; the far interface is whichever of the
				// jumper's interfaces is not this one.
				if(ic instanceof PhysicalJumper
						&& ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)) {
					PhysicalJumper pj = (PhysicalJumper)ic;
					Iterator<DeviceInterface> diIt = pj.getDeviceInterfaces().iterator();
					DeviceInterface otherside = diIt.next();
					otherside = otherside.equals(di) ? diIt.next():otherside;
					List<Assignment> assignments = ConnectivityUtils.getResourceAssignments(otherside, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
					for(Assignment assignment: assignments) {
						if(assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
							PipeTerminationPoint ptpA = ((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getConsumer();
							// The first pipe on the assigned termination point is taken as the far
							// side's pipe.
							Pipe pipeA = pm.getPipes(ptpA).iterator().next();
							if(otherSideChildPipes.contains(pipeA)) {
								if(childZ.getCurrentAssignment() == null && pipeA.getCurrentAssignment() == null) {
									JumperData jumperdata = new JumperData(di, pj, otherside);
									jumperedPipes.add(childZ);
									pipesPair.put(childZ.getEntityId(), pipeA);
									pipeToPj.put(childZ.getEntityId()+"_"+pipeA.getEntityId(), jumperdata);
									jumperFound = true;
									break;
								} else {
									removedPipes.add(childZ);
								}
							} else {
							    removedPipes.add(childZ);
							}
						}
					}
				}
			}
		} else if(aside instanceof PhysicalPort) {
			PhysicalPort pp = (PhysicalPort) aside;
			// A port is matched only when its physical device or equipment is the node; such a
			// port without a jumper makes childZ unjumpered.
			boolean parentPD = segmentFromNode.equals(pp.getPhysicalDevice());
			boolean parentEQ = segmentFromNode.equals(pp.getEquipment());
			PhysicalJumper pj = null;
			PhysicalJumperPhysicalPortRel pjrel = pp.getPhysicalJumper();
			if((parentPD || parentEQ) && pjrel != null) {
				pj = pjrel.getPhysicalJumper();
			}
			if(pj != null) {
				Iterator<PhysicalJumperPhysicalPortRel> pjrels = pj.getPhysicalPorts().iterator();
				PhysicalPort otherside = pjrels.next().getPhysicalPort();
				otherside = otherside.equals(pp) ? pjrels.next().getPhysicalPort():otherside;
				List<Assignment> assignments = ConnectivityUtils.getResourceAssignments(otherside, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
				for(Assignment assignment: assignments) {
					if(assignment instanceof PhysicalPortAssignmentToPipeTerminationPoint) {
						PipeTerminationPoint ptpA = ((PhysicalPortAssignmentToPipeTerminationPoint)assignment).getConsumer();
						Pipe pipeA = pm.getPipes(ptpA).iterator().next();
						if(otherSideChildPipes.contains(pipeA)) {
							if(childZ.getCurrentAssignment() == null && pipeA.getCurrentAssignment() == null) {
								JumperData jumperdata = new JumperData(pp, pj, otherside);
								jumperedPipes.add(childZ);
								pipesPair.put(childZ.getEntityId(), pipeA);
								pipeToPj.put(childZ.getEntityId()+"_"+pipeA.getEntityId(), jumperdata);
								jumperFound = true;
								break;
							} else {
								removedPipes.add(childZ);
							}
						} else {
						    removedPipes.add(childZ);
						}
					}
				}
			} else if(parentPD ||  parentEQ) {
				unJumperedPipes.add(childZ);
			}
		}
		return jumperFound;
	}

	/**
	 * Appends a clone of each source path to dest; a CloneNotSupportedException stops copying,
	 * keeping the clones already made.
	 */
	private void copyResults(List<PathResultSet> dest, List<PathResultSet> src) {
		try {
			if(src!=null && src.size()>0) {
				for(PathResultSet path: src) {
					dest.add((PathResultSet)path.clone());
				}
			}
		} catch (CloneNotSupportedException e) {
		}
		
	}
	
	/**
	 * For each termination point, adds the terminated device interface or physical port to
	 * terminatedDIPPs when a hard-wired physical jumper is attached, mapping it back to the point
	 * in mapDIPtp. An interface is added once per hard-wired jumper among its interconnections;
	 * one with a null interconnection list is checked through its mapped port, where the map entry
	 * is made even for a jumper that is not hard-wired. Any exception stops the scan.
	 */
	public void getTerminatedMIPPtoPTP(List<PipeTerminationPoint> ptps, List<Mappable> terminatedDIPPs
			, Map<Mappable, PipeTerminationPoint> mapDIPtp) {
		try {
			for(PipeTerminationPoint ptp: ptps) {
				
				DeviceInterface di = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
				
				if(di!=null) {
					if(di.getInterConnections() != null)
					{
						for(InterConnection ic: di.getInterConnections()) {
							if(ic instanceof PhysicalJumper 
									&& ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)) {
								terminatedDIPPs.add(di);
								mapDIPtp.put(di, ptp);
							}
						}
					} else {
					  PhysicalPort pp = di.getMappedPhysicalPort();
					  if(pp != null) {
					      PhysicalJumperPhysicalPortRel pjRel = pp.getPhysicalJumper();
					      if(pjRel != null) {
					          PhysicalJumper pj = pjRel.getPhysicalJumper();
					          if(pj.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)) {
					              terminatedDIPPs.add(di);
					          }
					          mapDIPtp.put(di, ptp);
					      }
					    }
					} 
				} else {
    				PhysicalPort pp = ConnectivityUtils.getTerminatedToPhysicalPort(ptp);
    				if(pp != null) {
    					PhysicalJumperPhysicalPortRel pjRel = pp.getPhysicalJumper();
    					if(pjRel != null) {
    						PhysicalJumper pj = pjRel.getPhysicalJumper();
    						if(pj.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)) {
    							terminatedDIPPs.add(pp);
    							mapDIPtp.put(pp, ptp);
    						}
    					}
    				} 
    			}
				
			}
		} catch (Exception ve) {
			//nothing to do
		}		
	}
	
	/*
	 * Used by the findJumpers method
	 */
	public Mappable getTerminatedMIPPtoPTP(PipeTerminationPoint ptp) {
		// Prefers the terminated device interface, then the terminated physical port; returns null
		// when neither exists or a lookup throws.
		Mappable mappable = null;
		try{
			DeviceInterface di = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
			if(di!=null) {
				mappable = di;
			} else {
				PhysicalPort pp = ConnectivityUtils.getTerminatedToPhysicalPort(ptp);
				if(pp != null) {
					mappable = pp;
				} 
			}
		} catch (Exception ve) {
			//nothing to do here
		}
		return mappable;
	}
	
	/**
	 * Treats the two lists as pairs by position and runs only when both are non-empty and of equal
	 * size. For each pair it takes the first pipe on each side's mapped termination point, adding
	 * unassigned pipes to pipeZside or pipeAside and noting positions of assigned ones, which are
	 * then removed from that side's list.
	 */
	public void getInBetweenPipesOfMappables(List<Mappable> zSidelist,
			List<Mappable> aSidelist, Map<Mappable, PipeTerminationPoint> mapDIPtpt, 
					List<Pipe> pipeZside, List<Pipe> pipeAside) {
		PipeManager pm = PersistenceHelper.makePipeManager();
		
		List<Integer> removeItemsZ = new ArrayList<Integer>();
		List<Integer> removeItemsA = new ArrayList<Integer>();
		
		if(zSidelist != null && aSidelist != null && zSidelist.size()>0 
				&&  zSidelist.size() == aSidelist.size()) {
			int i = 0;
			for(Mappable mappable: zSidelist) {
				PipeTerminationPoint ptpZ = mapDIPtpt.get(mappable);
				Pipe pipeZ = pm.getPipes(ptpZ).iterator().next();
				if(pipeZ.getCurrentAssignment() == null) {
					pipeZside.add(pipeZ);
				} else {
					removeItemsZ.add(i);
				}
				PipeTerminationPoint ptpA = mapDIPtpt.get(aSidelist.get(i));
				Pipe pipeA = pm.getPipes(ptpA).iterator().next();
				if(pipeA.getCurrentAssignment() == null) {
					pipeAside.add(pipeA);
				} else {
					removeItemsA.add(i);
				}
				i++;
				
			}
			
			// Removal runs from the highest position down so lower positions stay valid, and
			// intValue selects remove(int) rather than remove(Object). Example: positions [1, 3]
			// remove 3 first, then 1.
			for(int index = removeItemsZ.size() - 1; index >= 0; index--) {
				zSidelist.remove(removeItemsZ.get(index).intValue());
			}
			for(int index1 = removeItemsA.size() - 1; index1 >= 0; index1--) {
				aSidelist.remove(removeItemsA.get(index1).intValue());
			}
				
		}
	}
	
	/*
	 * Used by the findJumpers method
	 */
	public void filterPipes(List<PipeTerminationPoint> ptpZList, List<PipeTerminationPoint> ptpAList
			, Deque<Pipe> jumperedPipes, 
			Deque<Pipe> unJumperedPipes, 
			Map<Long, Pipe> pipesPair, Map<String, JumperData> pipeToPj) {
		// For each Z-side termination point, getTerminatedMappable finds a hard-wired jumper and
		// the far end's assigned termination points are checked against ptpAList. On a match each
		// non-gap pipe on the Z point is tried with the first non-gap pipe on the A point and,
		// when both are unassigned, recorded in jumperedPipes, pipesPair and pipeToPj. A far-end
		// assignment outside ptpAList, or no jumper, puts the first non-gap unassigned Z pipe in
		// unJumperedPipes; ConnectivityGap pipes are always skipped.
		PipeManager pm = PersistenceHelper.makePipeManager();
		try {
			List<PipeTerminationPoint> removedPtps = new LinkedList<PipeTerminationPoint>();
			for(PipeTerminationPoint ptpZ: ptpZList) {
				JumperData jumperdata = getTerminatedMappable(ptpZ);
				if(jumperdata != null) {
					Mappable fromSide = jumperdata.getFromSide();
					
					if(fromSide instanceof DeviceInterface) {
						List<Assignment> assignments = ConnectivityUtils.getResourceAssignments(
                                (DeviceInterface)fromSide, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
						for (Assignment assignment : assignments) {
							if (assignment instanceof DeviceInterfaceAssignmentToPipeTerminationPoint) {
						       PipeTerminationPoint ptpA = ((DeviceInterfaceAssignmentToPipeTerminationPoint) 
						                   assignment).getConsumer();
						
						        if (ptpAList.contains(ptpA)) {
						       
						            for (Pipe pipeZ : pm.getPipes(ptpZ)) {
						                if (pipeZ instanceof ConnectivityGap) {								
						                    continue;
						                } 
						                for (Pipe pipeA : pm.getPipes(ptpA)) {
						                    if (pipeA instanceof ConnectivityGap) {								
						                        continue;
						                    }
					                        if(pipeZ.getCurrentAssignment() == null 
							                   && pipeA.getCurrentAssignment() == null ) {
							                   jumperedPipes.add(pipeZ);
							                   pipesPair.put(pipeZ.getEntityId(), pipeA);
							                   pipeToPj.put(pipeZ.getEntityId()+"_"+pipeA.getEntityId(), jumperdata);
							                break;
						                    } else {
							                   removedPtps.add(ptpZ);
						                        break;
						                   }
					                    }
						             }
						        } else {
						            for(Pipe pipeZ: pm.getPipes(ptpZ)) {
						                if(pipeZ instanceof ConnectivityGap) {
								
							                continue;
						                } else if(pipeZ.getCurrentAssignment() == null) {
						                    unJumperedPipes.add(pipeZ);	
						                    break;
						                }else {
						                    removedPtps.add(ptpZ);
						                    break;
						                }
						            }
						        }
							}
						}
					} else if(fromSide instanceof PhysicalPort) {
						List<Assignment> assignments = ConnectivityUtils.getResourceAssignments(
                                (PhysicalPort)fromSide, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
						for (Assignment assignment : assignments) {
							if (assignment instanceof PhysicalPortAssignmentToPipeTerminationPoint) {
						
                                PipeTerminationPoint ptpA = ((PhysicalPortAssignmentToPipeTerminationPoint) 
                                        assignment).getConsumer();
                       
                                if (ptpAList.contains(ptpA)) {
                              
						            for (Pipe pipeZ : pm.getPipes(ptpZ)) {
						                if (pipeZ instanceof ConnectivityGap) {								
						                    continue;
						                } 
						                for (Pipe pipeA : pm.getPipes(ptpA)) {
						                    if (pipeA instanceof ConnectivityGap) {								
						                        continue;
						                    }
						                    if(pipeZ.getCurrentAssignment() == null 
						                            && pipeA.getCurrentAssignment() == null) {
								               jumperedPipes.add(pipeZ);
								               pipesPair.put(pipeZ.getEntityId(), pipeA);
								               pipeToPj.put(pipeZ.getEntityId()+"_"+pipeA.getEntityId(), jumperdata);
								               break;
						                    } else {
						                       removedPtps.add(ptpZ);
							                   break;
						                    }
						                }
                                   }
								} else {
								   for(Pipe pipeZ: pm.getPipes(ptpZ)) {
									if(pipeZ instanceof ConnectivityGap) {
								
										continue;
									} else if(pipeZ.getCurrentAssignment() == null) {
									   unJumperedPipes.add(pipeZ);
									   break;
									}else {
								           removedPtps.add(ptpZ);
									   break;
									}
								   }
								}
						    }
                        }
					}
				} else {
					for(Pipe pipeZ: pm.getPipes(ptpZ)) {
						if(pipeZ instanceof ConnectivityGap) {
							continue;
						} else if(pipeZ.getCurrentAssignment() == null) {
							unJumperedPipes.add(pipeZ);
							break;
						}else {
							removedPtps.add(ptpZ);
							break;
						}
					}
				}
			}
		} catch(ValidationException ve) {
			ve.printStackTrace();
		}
	}
	
	/**
	 * Builds JumperData for the hard-wired jumper at a termination point, with the near interface
	 * or port as toSide and the far one as fromSide. For a terminated device interface the last
	 * hard-wired jumper among its interconnections wins; with no interconnections its mapped port
	 * is used and the far side is the interface mapped to the jumper's other port. Otherwise the
	 * terminated port's jumper is used. Returns null without such a jumper or when a lookup
	 * throws.
	 */
	public JumperData getTerminatedMappable(PipeTerminationPoint ptp) {
		JumperData jumperdata = null;
		try {
			DeviceInterface di = ConnectivityUtils.getTerminatedToDeviceInterface(ptp);
			boolean checkMappedPort = true;
			if(di!=null) {
				if(di.getInterConnections()!=null && di.getInterConnections().size()>0) {
					for(InterConnection ic: di.getInterConnections()) {
						if(ic instanceof PhysicalJumper 
								&& ic.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)) {
							
							Iterator<DeviceInterface> it = ic.getDeviceInterfaces().iterator();
							DeviceInterface otherside = it.next();
							jumperdata = new JumperData(di, (PhysicalJumper)ic, otherside.equals(di)?it.next():otherside);
							checkMappedPort = false;
						}
					}
				} else if(checkMappedPort) {
					PhysicalPort pp = di.getMappedPhysicalPort();
					if(pp != null) {
						PhysicalJumperPhysicalPortRel pjRel = pp.getPhysicalJumper();
						if(pjRel != null) {
							PhysicalJumper pj = pjRel.getPhysicalJumper();
							if(pj.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)) {
								Iterator<PhysicalJumperPhysicalPortRel> pjrels = pj.getPhysicalPorts().iterator();
								PhysicalPort otherside = pjrels.next().getPhysicalPort();
								jumperdata = new JumperData(di, pj, 
											otherside.equals(pp) ? pjrels.next().getPhysicalPort().getMappedDeviceInterface():otherside.getMappedDeviceInterface());
							}
						}
					} 
				}
			} else {
				PhysicalPort pp = ConnectivityUtils.getTerminatedToPhysicalPort(ptp);
				if(pp != null) {
					PhysicalJumperPhysicalPortRel pjRel = pp.getPhysicalJumper();
					if(pjRel != null) {
						PhysicalJumper pj = pjRel.getPhysicalJumper();
						if(pj.getLifeCycleBinding().equals(InterConnectionLifeCycleBinding.HARDWIRED)) {
							Iterator<PhysicalJumperPhysicalPortRel> pjrels = pj.getPhysicalPorts().iterator();
							PhysicalPort otherside = pjrels.next().getPhysicalPort();
							jumperdata = new JumperData(pp, pj, otherside.equals(pp) ? pjrels.next().getPhysicalPort():otherside);
						}
					}
				} 
			}
		} catch (Exception ve) {
			ve.printStackTrace();
		}
		return jumperdata;
	}
	
	/*
	 * Walks the path segment by segment and, where possible, replaces each pipe 
	 * with a child pipe that is joined by a hard-wired physical jumper to a child 
	 * pipe of the next segment, backtracking when no usable pair is found. 
	 * A jumper segment is inserted between every pair of joined segments.
	 * Returns null when no usable sequence of pipes exists.
	 */
	public PathResultSet findPathInPipes(PathResultSet path) {
		List<PathSegment> segments = path.getPathSegments();
		int index = 0;
		int pathSize = segments.size();
		Map<Long, Deque<Pipe>> jumperedPipesMap = new HashMap<Long, Deque<Pipe>>();
		Map<Long, Deque<Pipe>> unJumperedPipesMap = new HashMap<Long, Deque<Pipe>>();
		List<Pipe> pipepath = new ArrayList<Pipe>();
		// jumperPresent[i] true means segment i's chosen pipe is joined to segment i+1's by a
		// jumper; it decides where jumper segments are inserted at the end.
		boolean[] jumperPresent = new boolean[pathSize];
		// Chosen Z pipe id to its paired A pipe, filled by getJumperBetweenPipes.
		Map<Long, Pipe> pipesPair = new HashMap<Long, Pipe>();
		PipeManagerImpl pm = new PipeManagerImpl();
		// Jumper details keyed by Z pipe id and A pipe id joined with an underscore.
		Map<String, JumperData> pipeToPj = new HashMap<String, JumperData>();
		boolean invalidPath = false;
		
		try {
			if(pathSize > 1) {
				while(index != pathSize) {
					boolean findAllSegments = false;
					Pipe pipe = (Pipe)segments.get(index).getSegment();
					// Candidates are worked out for this segment unless the previous segment took
					// a substituted child pipe, in which case this segment must take the pipe
					// paired with it.
					if(pipepath.size() == 0) {
						findAllSegments = true;
					} else if (index == 0){
						findAllSegments = true;
					} else if(pipepath.get(index-1).equals((Pipe)segments.get(index-1).getSegment())) {
						findAllSegments = true;
					}
					Deque<Pipe> jumperedPipes = null;
					Deque<Pipe> unJumperedPipes = null;
					if(findAllSegments) {
						jumperedPipes = new LinkedList<Pipe>();
						unJumperedPipes = new LinkedList<Pipe>();
						if(index != (pathSize-1)) {
							// Candidate deques are cached per segment pipe id, so on backtracking
							// the next candidate comes from the same deque instead of being
							// recomputed.
							if(jumperedPipesMap.get(segments.get(index).getSegment().getEntityId()) == null){
								getJumperBetweenPipes(
									segments.get(index), segments.get(index+1), jumperedPipes, unJumperedPipes, pipesPair, pipeToPj);
								jumperedPipesMap.put(pipe.getEntityId(), jumperedPipes);
								unJumperedPipesMap.put(pipe.getEntityId(), unJumperedPipes);
							} else {
								jumperedPipes = jumperedPipesMap.get(pipe.getEntityId());
								unJumperedPipes = unJumperedPipesMap.get(pipe.getEntityId());
							}						
						} else if(pipe instanceof TDMFacility) {
						    if(jumperPresent[index-1]) {
						        jumperedPipes.add(pipe);
						    } else {
								JumperData jd = getTerminatedMappable(
										ConnectivityUtils.getEndPoint((TDMFacility)pipe, ConnectivityEndpoint.A_ENDPOINT));
						        if(jd != null) {
						            invalidPath = true;
						            break;
						        }
						        unJumperedPipes.add(pipe);
						    }
						} else {
							// For any other final pipe, its unassigned child pipes are the
							// fallback candidates.
							List<Pipe> childZPipes = pm.getSortedChildPipes(pipe, null);
							List<Pipe> unassignedPipes = new LinkedList<Pipe>();
							for(Pipe p: childZPipes) {
								if(p.getCurrentAssignment() == null) {
									unassignedPipes.add(p);
								}
							}
							unJumperedPipes.addAll(unassignedPipes);
						}
					} else {
						jumperedPipes = jumperedPipesMap.get(pipepath.get(index-1).getEntityId());
						unJumperedPipes = unJumperedPipesMap.get(pipepath.get(index-1).getEntityId());
					}
					
					// The first jumpered candidate is preferred; failing that the segment keeps
					// its own pipe; with neither the path is invalid.
					if(findAllSegments) { 
						if(jumperedPipes.size()>0) {
							Pipe jumperedPipe = jumperedPipes.removeFirst();
							if(pipepath.size()>index) {
								pipepath.set(index, jumperedPipe);
							} else {
								pipepath.add(jumperedPipe);
							}
							jumperPresent[index] = true;
						} else if(unJumperedPipes.size()>0) {
							if(pipepath.size()>index) {
								pipepath.set(index, pipe);
							} else {
								pipepath.add(pipe);
							 }
							jumperPresent[index] = false;
						} else {
							invalidPath = true;
							break;
						}
					} else {
						// find the jumpered pipe for the last added pipe
						Pipe jumperedPipe = pipesPair.get(pipepath.get(index-1).getEntityId());
						// No recorded pair: the jumper is looked up at the termination point of
						// the previous chosen pipe on the previous segment's to end.
						if(jumperedPipe==null) { 
							PipeTerminationPoint ptpZ = (PipeTerminationPoint)pm.getObjectById(segments.get(index-1).getToNodeData());
							List<PipeTerminationPoint> ptpZList = getProperTerminations(ptpZ);
							
							HashSet<PipeTerminationPoint> hashSet = pm.getPipeTerminationPoints(pipepath.get(index-1));
							JumperData jumperdata = null;
							
							for(PipeTerminationPoint ptp: ptpZList) {
								if(hashSet.contains(ptp)){
									jumperdata = getTerminatedMappable(ptp);
									ptpZ = ptp;
									break;
								}
							}
							
							if(jumperdata != null) {
								Mappable toside = jumperdata.getFromSide();
								boolean backtrack = false;
								boolean stillJumperPresent = false;
								List<Assignment> assignments = null;
								boolean isDI = toside instanceof DeviceInterface;
								
								if(isDI) {
									assignments = ConnectivityUtils.getResourceAssignments(
                                            (DeviceInterface)toside, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
								} else {
									assignments = ConnectivityUtils.getResourceAssignments(
                                            (PhysicalPort)toside, AssignmentState.ASSIGNED, AssignmentState.PENDING_ASSIGN);
								}
								
								PipeTerminationPoint ptpA = (PipeTerminationPoint)pm.getObjectById(
										segments.get(index).getFromNodeData());
								List<PipeTerminationPoint> ptpAList = getProperTerminations(ptpA);
								
								// The first far-end assignment whose termination point is among
								// this segment's from-side terminations decides: both pipes
								// unassigned takes the A pipe, otherwise backtrack; when no
								// assignment matches, backtrack stays true.
								for(Assignment assignment: assignments) {
									backtrack = false;
									if(isDI) {
										ptpA = ((DeviceInterfaceAssignmentToPipeTerminationPoint)assignment).getConsumer();
									} else {
										ptpA = ((PhysicalPortAssignmentToPipeTerminationPoint)assignment).getConsumer();
									}
									if(ptpAList.contains(ptpA)) {
										Pipe pipeZ = pm.getPipes(ptpZ).iterator().next();
										Pipe pipeA = pm.getPipes(ptpA).iterator().next();
										
										if(pipeZ.getCurrentAssignment() == null 
												&& pipeA.getCurrentAssignment() == null) {
											if(pipepath.size()>index) {
												pipepath.set(index, pipeA);
											} else {
												pipepath.add(pipeA);
											}
											jumperPresent[index-1] = true;
											pipeToPj.put(pipeZ.getEntityId()+"_"+pipeA.getEntityId(), jumperdata);
											
										} else {
											backtrack = true;
											break;
										}
									} else {
										backtrack = true;
										continue;
									}
									break;
								}
								
								if(backtrack) {
									if(index>=2) {
										//index decremented 1 time for the current position
										index-=2;
									}
									// Walks back over segments joined by jumpers, clearing their
									// flags, to the nearest segment without one or to segment 0,
									// whose cached candidates are then tried again.
									for(int i=index; i>=0; i--){
										index = i;
										if(jumperPresent[i]) {
											jumperPresent[i] = false;
										} else {
											break;
										}
									}
									jumperedPipes = jumperedPipesMap.get(segments.get(index).getSegment().getEntityId());
									unJumperedPipes = unJumperedPipesMap.get(segments.get(index).getSegment().getEntityId());
									
									if(jumperedPipes == null && unJumperedPipes == null) {
										jumperedPipes = new LinkedList<Pipe>();
										unJumperedPipes = new LinkedList<Pipe>();
										getJumperBetweenPipes(
												segments.get(index), segments.get(index+1), jumperedPipes, unJumperedPipes, pipesPair, pipeToPj);
										jumperedPipesMap.put(segments.get(index).getSegment().getEntityId(), jumperedPipes);
										unJumperedPipesMap.put(segments.get(index).getSegment().getEntityId(), unJumperedPipes);
									}
									
									// Takes that segment's next jumpered candidate if any remain,
									// otherwise its own pipe.
									if(jumperedPipes != null && jumperedPipes.size()>0) {
										jumperedPipe = jumperedPipes.removeFirst();
										stillJumperPresent = true;
										if(pipepath.size()>index) {
											pipepath.set(index, jumperedPipe);
										} else {
											pipepath.add(jumperedPipe);
										}
										jumperPresent[index] = true;
									} else if(unJumperedPipes != null && unJumperedPipes.size()>0) {
										if(pipepath.size()>index) {
											pipepath.set(index, (Pipe)segments.get(index).getSegment());
										} else {
											pipepath.add((Pipe)segments.get(index).getSegment());
										}
										jumperPresent[index] = false;
									} else {
										invalidPath = true;
										break;
									}
								} 
								if(!backtrack) {
									jumperPresent[index-1] = true;
								} else {
									// After falling back to an unjumpered pipe the loop restarts
									// at that segment without advancing.
									if(!stillJumperPresent) {
										continue;
									}
								}
							} else {
								// No jumper at the previous pipe's end: this segment keeps its own
								// pipe and the previous segment is marked as not jumpered.
								if(pipepath.size()>index) {
									pipepath.set(index, pipe);
								} else {
									pipepath.add(pipe);
								}
								jumperPresent[index-1] = false;
							}
						} else {
							// A recorded pair: this segment takes the paired pipe.
							if(pipepath.size()>index) {
								pipepath.set(index, jumperedPipe);
							} else {
								pipepath.add(jumperedPipe);
							}
						}
					}
					index++;
				}
			}
			if(invalidPath) {
				path = null;
			} else if(pipepath.size() == pathSize){
				Stack<PathSegment> jumperSegments = new Stack<PathSegment>();
				for(int j=0; j<segments.size(); j++) {
					PathSegment segment = segments.get(j);
					Pipe segmentPipe = pipepath.get(j);
					if(segment.getSegment().equals(segmentPipe)) {
						// unchanged pipe keeps its node data
					} else {
						segment.setSegment(segmentPipe);
						// For a substituted child pipe, the segment's node data is reset to the
						// child's ends: the old from-side point stays the from end when it is one
						// of the child's ends or the first parent of its first end, with the other
						// end as to end; otherwise the child's second end becomes the from end and
						// the old point the to end.
						if(!(segmentPipe instanceof TDMFacility) && !(segmentPipe instanceof InterConnection)) {
							PipeTerminationPoint aside = pm.getPipeTerminationPoint(segment.getFromNodeData());
							Iterator<PipeTerminationPoint> itPtps = pm.getPipeTerminationPoints(segmentPipe).iterator();
							PipeTerminationPoint chAside = itPtps.next();
							PipeTerminationPoint chZside = itPtps.next(); 
							if(chAside.equals(aside)) {
								segment.setFromNodeData(aside.getOid());
								segment.setToNodeData(chZside.getOid());
							} else if(chZside.equals(aside)) {
								segment.setFromNodeData(aside.getOid());
								segment.setToNodeData(chAside.getOid());
							} else if(pm.getParentTerminationPoints(chAside).get(0).equals(aside)) {
								segment.setFromNodeData(aside.getOid());
								segment.setToNodeData(chZside.getOid());
							} else {
								segment.setFromNodeData(chZside.getOid());
								segment.setToNodeData(aside.getOid());
							}
						}
						
					}
					if(jumperPresent[j]) {
						
						if(j != (pathSize - 1)) {
							// A jumper segment is a clone of this segment with the jumper as its
							// object, running from this segment's to node to the next segment's
							// from node, with the display info of the jumper's two ends as node
							// data; the last segment never gets one.
							PathSegment jumperSegment = (PathSegment)segment.clone();
							
							JumperData jd = pipeToPj.get(pipepath.get(j).getEntityId()+"_"+pipepath.get(j+1).getEntityId());
							jumperSegment.setFromNode(segment.getToNode());
							jumperSegment.setFromNodeData(((RootEntity)jd.getToSide()).getDisplayInfo());
							jumperSegment.setSegment(jd.getPj());
							jumperSegment.setToNodeData(((RootEntity)jd.getFromSide()).getDisplayInfo());
							jumperSegment.setToNode(segments.get(j+1).getFromNode());
							jumperSegments.push(jumperSegment);
						}
					}
				}
				//insert jumper segments in reverse order in path
				int jumperCount = 0;
				// The stack holds jumper segments by ascending position, so walking positions
				// downward pops them in matching order, and inserting from the end keeps lower
				// positions valid. Example with four segments and jumpers after 0 and 2: J2 goes
				// in at 3, then J0 at 1, giving S0 J0 S1 S2 J2 S3 and a jumper count of 2.
				for(int j=jumperPresent.length-2; j>=0; j--) {
					if(jumperPresent[j]) {
						segments.add(j+1, jumperSegments.pop());
						jumperCount++;
					}
				}
				if(jumperCount > 0) {
					path.setJumperCount(jumperCount);
				}
			}
		} catch(ValidationException ve) {
			ve.printStackTrace();
		}catch(Exception e) {
			
			e.printStackTrace();
		}
		
		return path;		
	}

	/**
	 * Returns the termination point's mapped children; when it has none, the point itself followed
	 * by the other mapped children of its first parent. Example: point P without children, under
	 * parent Q whose mapped children are P, R and S, gives [P, R, S].
	 */
	private List<PipeTerminationPoint> getProperTerminations(
			PipeTerminationPoint ptpZ) throws ValidationException {
		PipeManagerImpl pm = new PipeManagerImpl();
		List<PipeTerminationPoint> ptpZList = pm.getChildPipeTerminationPoints(ptpZ, PipeTPRelType.MAPPED);
		if(ptpZList == null || ptpZList.size() == 0) {
			ptpZList = new LinkedList<PipeTerminationPoint>();
			ptpZList.add(ptpZ);
			List<PipeTerminationPoint> parentPtps = pm.getParentTerminationPoints(ptpZ);
			if(parentPtps != null && parentPtps.size() > 0) {
				List<PipeTerminationPoint> childPtps = pm.getChildPipeTerminationPoints(parentPtps.get(0), PipeTPRelType.MAPPED);
				if(childPtps != null && childPtps.remove(ptpZ)) {
					ptpZList.addAll(childPtps);
				}
			}				
		}
		return ptpZList;
	}
	/**
	 * Holds one hard-wired jumper and its two ends. getTerminatedMappable and isJumperPipeFound
	 * store the end at the pipe being examined as toSide and the far end as fromSide; the
	 * constructor takes toSide, then the jumper, then fromSide. findPathInPipes shows toSide as a
	 * jumper segment's from data and fromSide as its to data.
	 */
	class JumperData{
		Mappable toSide;
		
		Mappable fromSide;
		
		PhysicalJumper pj;
		
		public JumperData(Mappable toSide, PhysicalJumper pj,
				Mappable fromSide) {
			super();
			this.toSide = toSide;
			this.fromSide = fromSide;
			this.pj = pj;
		}

		public void setToSide(Mappable toSide) {
			this.toSide = toSide;
		}

		public Mappable getToSide() {
			return toSide;
		}

		public void setFromSide(Mappable fromSide) {
			this.fromSide = fromSide;
		}

		public Mappable getFromSide() {
			return fromSide;
		}

		
		public void setPj(PhysicalJumper pj) {
			this.pj = pj;
		}

		public PhysicalJumper getPj() {
			return pj;
		}
	}
}
