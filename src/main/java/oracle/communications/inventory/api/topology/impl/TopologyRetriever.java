package oracle.communications.inventory.api.topology.impl;

import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import oracle.communications.inventory.api.entity.EdgeType;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.TopologyProfile;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.GeoCodeData;
import oracle.communications.inventory.api.topology.TopologyEdgeSearchCriteria;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.TopologyNodeSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * Instances are not interchangeable once used: tableJoins and nodeExpansionList persist between
 * calls, so the results of findTopologyEdge, getPathAnalysisEdges and getTopologyNodesForExpansion
 * depend on what earlier calls on the same instance did.
 */
public class TopologyRetriever {

	 protected static Log log = LogFactory
				.getLog(TopologyRetriever.class);
	 
	 /**
	  * Read once when the instance is created, so a log level changed later does not switch the
	  * debug messages of an existing instance on or off.
	  */
	 private final boolean debugEnabled = log.isDebugEnabled();
	 
	  
	 /**
	  * Null means no extra joins. Otherwise every entry is added as a JPQL join in
	  * findTopologyEdge and getPathAnalysisEdges, and because many helpers here go through
	  * findTopologyEdge, the joins also apply to their queries until setTableJoins replaces the
	  * list.
	  */
	 private List<String> tableJoins = null;
	 /**
	  * Accumulator for getTopologyNodesForExpansion, which returns this same list object. Nothing
	  * in this class clears it, so a second expansion on the same instance starts with the nodes
	  * found by the first.
	  */
	 private List<TopologyNode> nodeExpansionList = new ArrayList<TopologyNode>();

	 /**
	 * Mapping of Business Object Type name to the corresponding Type ID value.
	 */
	static protected Map<String, Long> businessTypeIdMap = new HashMap();

	static {
		// Fills businessTypeIdMap from the type registry, reached by reflection: the registry bean
		// class is loaded by name and its getInstance method is invoked with the class object as
		// receiver, which Java ignores for a static method. If any step fails the error is logged
		// and the map stays the empty HashMap, so lookups return null and the TopologyObject
		// lookups fall back to matching on reference id alone.
		try {
			Class tClass = null;
			Method getInstanceMethod = null;

			Object registryObject = null;
			tClass = Class.forName("oracle.communications.platform.persistence.impl.TypeRegistryBean");
			getInstanceMethod = tClass.getMethod("getInstance");
			registryObject = getInstanceMethod.invoke(tClass);

			TypeRegistry typeRegistry = (TypeRegistry) registryObject;
			// Lookups into this map use the simple class name of the object passed to
			// findTopologyEdge or findTopologyNode, obtained with getClass().getSimpleName().
			businessTypeIdMap = typeRegistry.getBusinessObjectTypeMap();
		} catch (Exception e) {
			log.error("topology.typeRegistryError",false,e.getMessage());
		}
	} 
	
		
	/**
	 * Get the Topology Edges for the Specified TopologyNode.
	 * @param topologyNode
	 * */
	public List<TopologyEdge> findTopologyEdgesForTopologyNode (TopologyNode topologyNode){
		if (debugEnabled) {
			log.debug("","Executing findTopologyEdgesForTopologyNode");
		}

            Finder finder = null;
		List<TopologyEdge> topologyEdges = new ArrayList<TopologyEdge>();
		
        try{
		  finder = PersistenceHelper.makeFinder();
		  finder.setResultClass(TopologyEdge.class);
		  List<String> params = new ArrayList<String>();
          List<Object> values = new ArrayList<Object>();
          StringBuilder filterStr = new StringBuilder();
		  // The single named parameter pNodeId appears on both sides of the OR, so one binding
		  // returns every edge, of any edge type, that starts or ends at topologyNode.
		  filterStr.append(" o.fromNode = :pNodeId OR o.toNode = :pNodeId ");
          params.add("pNodeId");
          values.add(topologyNode);
          finder.setJPQLFilter(filterStr.toString());
		  // params always holds pNodeId here, so the parameters are always set.
		  if (!params.isEmpty()) {
	          finder.setParameters(params.toArray(new String[params.size()]),
	          values.toArray(new Object[values.size()]));
          }
		   // If the query throws, the error is only logged and the method returns the empty list
		   // created above, so callers cannot tell a failure from a node without edges.
		   topologyEdges = (List<TopologyEdge>) finder.findMatches();
        	
		  }catch (Exception e){
			 log.error("topology.topologyEdgeFindError", e);
        } finally {
            if(finder!=null) {
                finder.close();
                }
            }
		return topologyEdges;
    }

	/**
	 * Returns Edges with FromNode, ToNode as specified. 
	 */
	public List<TopologyEdge> getEdges(TopologyNode fromNode,
			TopologyNode toNode) {

		if (debugEnabled) {
			log.debug("","Executing getEdges");
		}

		Finder finder = null;
		List<TopologyEdge> topologyEdges = new ArrayList<TopologyEdge>();

		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(TopologyEdge.class);
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			StringBuilder filterStr = new StringBuilder();

			// Only containment edges are returned. With fromNode alone the filter selects edges
			// leaving fromNode, whose toNode values are its parents; with toNode alone it selects
			// edges entering toNode, whose fromNode values are its children; with both it selects
			// the edge from one to the other.
			if (fromNode != null) {
				filterStr
						.append(" o.fromNode = :pFromNode AND o.edgeType = :pEdgetype2 ");
				params.add("pFromNode");
				values.add(fromNode);
				params.add("pEdgetype2");
				values.add(EdgeType.CONTAINMENT);

			}
			if (toNode != null) {
				if (filterStr.length() > 0) {
					filterStr.append(" AND ");
				}
				filterStr
						.append(" o.toNode = :pToNode ");
				params.add("pToNode");
				values.add(toNode);
				// The edge-type condition and pEdgetype2 are added only when the fromNode branch
				// did not add them, so the parameter is bound once. Example: getEdges(null, B)
				// builds " o.toNode = :pToNode  AND o.edgeType = :pEdgetype2 " with two
				// parameters.
				if (fromNode == null) {
					filterStr.append(" AND o.edgeType = :pEdgetype2 ");
					params.add("pEdgetype2");
					values.add(EdgeType.CONTAINMENT);
				}
			}
			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}
			topologyEdges = (List<TopologyEdge>) finder.findMatches();

		} catch (Exception e) {
			log.error("topology.topologyEdgeFindError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return topologyEdges;
	}

	/**
	 * Return the communication edges that start or end at the given node.
	 * */
	public List<TopologyEdge> getCommunicationEdgesForNode (TopologyNode node) {

		if (debugEnabled) {
			log.debug("","Executing getCommunicationEdgesForNode");
		}

		Finder finder = null;
		List<TopologyEdge> topologyEdges = new ArrayList<TopologyEdge>();
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(TopologyEdge.class);
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			StringBuilder filterStr = new StringBuilder();

			// The parentheses make the edge-type test apply to both directions; without them AND
			// binds tighter than OR, and edges leaving node would be returned whatever their type.
			filterStr
					.append(" (o.fromNode =  :pNode OR o.toNode = :pNode)  AND o.edgeType = :pEdgetype ");
			params.add("pNode");
			values.add(node);

			params.add("pEdgetype");
			values.add(EdgeType.COMMUNICATION);

			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}
			topologyEdges = (List<TopologyEdge>) finder.findMatches();
		} catch (Exception e) {
			log.error("topology.topologyEdgeFindError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return topologyEdges;
	}

	 /* 
     *   Returns a Collection of TopologyEdge business objects 
     *   matching the provided search criteria.
     */
	public Collection<TopologyEdge> findEdges(TopologyEdgeSearchCriteria criteria) throws ValidationException {
		if (debugEnabled) {
			log.debug("","Executing findEdges");
		}
		CriteriaItem id = null;
		CriteriaItem name = null;
		CriteriaItem description = null;
		CriteriaItem edgeType = null;
		CriteriaItem isCapacityAvailable = null;
		CriteriaItem maxBandwidth = null;
		CriteriaItem unitBitRate = null;
		
		// Returned empty only when the query fails and log.validationError does not throw; a
		// successful search returns from inside the try.
		Collection<TopologyEdge> result = new ArrayList<TopologyEdge>();
		String expression = null;
		// A null criteria leaves every item and the global expression null, so no filter clause is
		// built.
		if (criteria != null) {
			id  = criteria.getId();
			name = criteria.getName();
			description = criteria.getDescription();
			edgeType = criteria.getEdgeType();
			isCapacityAvailable = criteria.getIsCapacityAvailable();
			maxBandwidth = criteria.getMaxBandwidth();
			unitBitRate = criteria.getUnitBitRate();
			expression = criteria.getGlobalSearchCriteria();
		}
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(TopologyEdge.class);

			StringBuilder filterStr = new StringBuilder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();

			boolean capacityTableAdded = false;

			// Name, id and description go through CriteriaItem.extractCriteria, which is handed
			// the shared params, values and builder and returns the builder to keep appending to;
			// items without a value set are skipped.
			if (name != null && name.isValueSet()) {
				filterStr = name.extractCriteria(params, values,  filterStr);
			}
			if (id != null && id.isValueSet()) {
				filterStr = id.extractCriteria(params, values,  filterStr);
			}
			if (description != null && description.isValueSet()) {
				filterStr = description.extractCriteria(params, values,  filterStr);
			}
			if (edgeType != null && edgeType.isValueSet()) {
				// The " AND " separator is needed because any earlier item may already have
				// written a clause; the first clause written gets no leading AND.
				if (filterStr.length() > 0) {
					filterStr.append(" AND ");
				}
				filterStr.append("o.edgeType = :pEdgeType");
				params.add("pEdgeType");
				values.add(edgeType.getValue());
			}
			if (isCapacityAvailable != null && isCapacityAvailable.isValueSet()) {
				if (filterStr.length() > 0) {
					filterStr.append(" AND ");
				}
				// The availableCapacity join introduces the alias capacity used by this condition
				// and the next two. capacityTableAdded makes sure the join is added once even when
				// all three capacity criteria are set.
				finder.addJPQLJoin("availableCapacity capacity");
				capacityTableAdded = true;
				params.add("pIsCapacityAvailable");
				values.add(isCapacityAvailable.getValue());
				filterStr.append("capacity.isCapacityAvailable = :pIsCapacityAvailable");
			}
			if (maxBandwidth != null && maxBandwidth.isValueSet()) {
				if (filterStr.length() > 0) {
					filterStr.append(" AND ");
				}
				if (!capacityTableAdded) {
					finder.addJPQLJoin("availableCapacity capacity");
					capacityTableAdded = true;
				}
				params.add("pMaxBandwidth");
				values.add(maxBandwidth.getValue());
				filterStr.append(" capacity.maxBandwidth = :pMaxBandwidth ");
			}
			if (unitBitRate != null && unitBitRate.isValueSet()) {
				if (filterStr.length() > 0) {
					filterStr.append(" AND ");
				}
				if (!capacityTableAdded) {
					finder.addJPQLJoin("availableCapacity capacity");
					capacityTableAdded = true;
				}
				params.add("pUnitBitRate");
				values.add(unitBitRate.getValue());
				filterStr.append("capacity.unitBitRate = :pUnitBitRate ");
			}
			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}
			// Results are ordered by id ascending, so repeated searches with the same criteria
			// return the same order.
			finder.addAscendingOrdering(new String[] {"id"});
			// The global search expression from the criteria is passed to findMatches alongside
			// the JPQL filter; it is null when criteria is null.
			return finder.findMatches(expression);
		} catch (Exception e) {
			log.validationError("topology.topologyEdgeFindError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
			// Runs after the finder is closed, whether the search succeeded, failed or returned
			// from inside the try.
			RequestPolicyHelper.checkPolicy();
		}
		return result;
	}

    /*
     * Returns a Collection of TopologyNode business objects 
     * matching the provided search criteria.
     */ 
	public Collection<TopologyNode> findNodes(TopologyNodeSearchCriteria criteria) throws ValidationException {
		if (debugEnabled) {
			log.debug("","Executing findNodes");
		}
		// Same structure as findEdges, limited to name, id and description; there are no edge-type
		// or capacity conditions and no extra joins.
		Collection<TopologyNode> result = new ArrayList<TopologyNode>();

		CriteriaItem id = null;
		CriteriaItem name  = null;
		CriteriaItem description = null;

		String expression = null;
		if (criteria != null) {
			id  = criteria.getId();
			name = criteria.getName();
			description = criteria.getDescription();
			expression = criteria.getGlobalSearchCriteria();
		}

		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(TopologyNode.class);

			StringBuilder filterStr = new StringBuilder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();

			if (name != null && name.isValueSet()) {
				filterStr = name.extractCriteria(params, values,  filterStr);
			}
			if (id != null && id.isValueSet()) {
				filterStr = id.extractCriteria(params, values,  filterStr);
			}
			if (description != null && description.isValueSet()) {
				filterStr = description.extractCriteria(params, values,  filterStr);
			}
			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}
			finder.addAscendingOrdering(new String[] {"id"});
			result = finder.findMatches(expression);
			return result;
		} catch (Exception e) {
			// A failure is passed to log.validationError; if that returns, the empty list created
			// above is returned.
			log.validationError("topology.topologyNodeFindError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
			RequestPolicyHelper.checkPolicy();
		}

		return result;
	}
	
	    /**
	     * Return the persisted TopologyEdge business object representing the given
	     * TopologyObject.
	     *
	     * A TopologyEdge is matched by the reference id and business object type id
	     * of its business object; without a business object it is matched by its
	     * to node, from node and edge type. Any other TopologyObject is matched by
	     * its entity id as reference id and, when known, its business object type id.
	     * 
	     * Returns null if no business object is found. If more than one business
	     * object is found, the first one is returned.
	     * 
	     */
	 
	    public TopologyEdge findTopologyEdge(TopologyObject edge) throws ValidationException{
	    	if (debugEnabled) {
				log.debug("","Executing findTopologyEdge");
			}
			try {	
		    	if(edge == null){
		    		// Null input is reported through log.validationException, with a new
		    		// IllegalArgumentException as the exception passed along.
		    		log.validationException("topologyEdge.topologyObjectIsNull", new IllegalArgumentException());
		    	 }
		    	 List<TopologyEdge> edges  = new ArrayList<TopologyEdge>();
		    	 if (edge instanceof TopologyEdge) {
			    	 TopologyEdge topEdge = (TopologyEdge) edge;
					if (topEdge.getBusinessObject() != null) {
					   edges = findTopologyEdgeByReference(topEdge.getBusinessObject().getReferenceId(), topEdge.getBusinessObjectTypeId());
					} else {
						// checkForDuplicateTopologyEdge matches direction as well, so an edge
						// stored as B→A is not found for an unsaved A→B with the same type.
						edges = checkForDuplicateTopologyEdge(topEdge);
					}
			    
				} else {
					// Zero stands for an unknown type: when the object's simple class name has no
					// entry in businessTypeIdMap the type condition is left out, so any edge whose
					// business object has the same reference id matches.
					long typeId = 0;
					Long typeIdObj = businessTypeIdMap.get(edge.getClass()
							.getSimpleName());
					if (typeIdObj != null) {
						typeId = (long) typeIdObj;
					}
					List<String> params = new ArrayList<String>();
					List<Object> values = new ArrayList<Object>();
					StringBuilder filterStr = new StringBuilder();
					filterStr.append("o.businessObject.referenceId = :pReferenceId ");
					params.add("pReferenceId");
					// The object's own entity id is the value matched against
					// businessObject.referenceId.
					values.add(edge.getEntityId());


					if (typeId != 0) {
						// The preceding clause ends in a space, which keeps "AND" apart from the
						// parameter name when this text is appended.
						filterStr.append("AND o.businessObject.businessObjectTypeId = :pTypeId");
						params.add("pTypeId");
						values.add(typeId);
				           }  
					edges = findTopologyEdge(params,values, filterStr);
			       }	
		    	 // No ordering is set on these queries, so when several edges match, which one
		    	 // comes first depends on the persistence layer.
		    	 if((edges !=null) && (edges.size() >0)) {
		    		   return edges.get(0);
		    	 }else{
		    		 return null;
		    	 }	 
			} finally {
			// Runs on every exit, including the null-input path and exceptions.
			RequestPolicyHelper.checkPolicy();
			}
	    }
	
	    /**
	     * Returns the first TopologyNode whose business object has the given
	     * reference id and business object type id, or null if there is none.
	     * 
	     * @param referenceId
	     * @param typeId
	     */
	    public TopologyNode findTopologyNodeByReference(long referenceId,
				long typeId) {

			// Both conditions are always applied, so a typeId of 0 is matched as a value rather
			// than dropped as in findTopologyNode(TopologyObject). Unlike most public lookups,
			// this one neither logs at debug level nor calls RequestPolicyHelper.checkPolicy.
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			StringBuilder filterStr = new StringBuilder();
			filterStr.append("o.businessObject.referenceId = :pReferenceId AND ");
			params.add("pReferenceId");
			values.add(referenceId);
			filterStr.append("o.businessObject.businessObjectTypeId = :pTypeId");
			params.add("pTypeId");
			values.add(typeId);
			List<TopologyNode> nodes = findTopologyNode(params, values,
					filterStr);
			if (nodes != null && !nodes.isEmpty()) {
				return nodes.get(0);
			} else {
				return null;
			}
		}
	    
	    
	    
	/**
	 * Returns the persisted TopologyNode representing the given TopologyObject.
	 * A TopologyNode is looked up by its id; any other TopologyObject by its
	 * entity id as reference id and, when known, its business object type id.
	 * Returns null if no node is found.
	 */
	public TopologyNode findTopologyNode(TopologyObject node)
			throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Executing findTopologyNode");
		}
		// Created before the try so the finally can close it; it serves only the findById branch,
		// while the reference-id branch runs on its own finder inside the private
		// findTopologyNode.
		Finder finder = PersistenceHelper.makeFinder();
		try {
			if (node == null) {
				log.validationException("topologyNode.topologyObjectIsNull",
						new IllegalArgumentException());
			}
			List<TopologyNode> nodes = new ArrayList<TopologyNode>();
			if (node instanceof TopologyNode) {
				// A TopologyNode is looked up by its own id rather than by business object; the
				// result collection is copied into a list so both branches end with the same type.
				nodes = new ArrayList<TopologyNode>(finder.findById(
						TopologyNode.class, node.getId()));


				} else {
				long typeId = 0;
				Long typeIdObj = businessTypeIdMap.get(node.getClass()
						.getSimpleName());
				if (typeIdObj != null) {
					typeId = (long) typeIdObj;
				}
				List<String> params = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				StringBuilder filterStr = new StringBuilder();
				// The leading and trailing spaces keep this clause apart from the optional type
				// condition appended next.
				filterStr.append(" o.businessObject.referenceId = :pReferenceId ");
				params.add("pReferenceId");
				values.add(node.getEntityId());
				if (typeId != 0) {
					filterStr
							.append("AND o.businessObject.businessObjectTypeId = :pTypeId");
					params.add("pTypeId");
					values.add(typeId);
				}
				// Resolves to the private overload taking params, values and filter, which logs
				// failures and returns an empty list, so this method returns null rather than
				// throwing when that query fails.
				nodes = findTopologyNode(params, values, filterStr);
				}
			if (nodes != null && nodes.size() > 0) {
				return nodes.get(0);
			} else {
				return null;
			}
			} finally {
			if (finder != null) {
				finder.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/**
	 * Returns List of TopologyEdges with the given filter Str, params and values.
	 * */
	public List<TopologyEdge> findTopologyEdge(List<String> params , List<Object> values, StringBuilder filterStr){
		// Shared executor for most edge queries in this class. params and values are parallel
		// lists, the value at index i binds the name at index i, so callers must add them in
		// matching order. The filter text is used as given, and the joins from tableJoins are
		// added first so the filter can refer to their aliases. Failures are logged and give the
		// empty list.
		if (debugEnabled) {
            	log.debug("","Executing findTopologyEdge");
    }

	Finder finder = null;
	List<TopologyEdge> topologyEdges = new ArrayList<TopologyEdge>();

	try{
		finder = PersistenceHelper.makeFinder();
		finder.setResultClass(TopologyEdge.class);
		if (tableJoins != null) {
			for (int i = 0; i < tableJoins.size(); i++) {
				finder.addJPQLJoin(false, tableJoins.get(i));
			}
		}

		finder.setJPQLFilter(filterStr.toString());
		if (!params.isEmpty()) {
	       finder.setParameters(params.toArray(new String[params.size()]),
          values.toArray(new Object[values.size()]));
         	}
		topologyEdges = (List<TopologyEdge>) finder.findMatches();
	}catch (Exception e){
			log.error("topology.topologyEdgeFindError", e);
    }finally{
        if(finder!=null) {
            finder.close();
            }
        }
	return topologyEdges;
    }

	/**
	 * Like findTopologyEdge, but can also restrict the results to a caller-supplied candidate
	 * list. The caller's filterStr is changed in place when candidates are given, so reusing that
	 * builder for another query carries the candidate clause along.
	 */
	public List<TopologyEdge> getPathAnalysisEdges(List<String> params,
			List<Object> values, StringBuilder filterStr,
			List<TopologyEdge> candidates) {
		if (debugEnabled) {
			log.debug("", "Executing findTopologyEdge");
		}

		Finder finder = null;
		List<TopologyEdge> topologyEdges = new ArrayList<TopologyEdge>();

		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(TopologyEdge.class);

			if (tableJoins != null) {
				for (int i = 0; i < tableJoins.size(); i++) {
					finder.addJPQLJoin(false, tableJoins.get(i));
				}
			}
			// The candidate restriction is read as JPQL text from the finder after setCandidates
			// and appended after "AND ". The caller's filter must be non-empty and end with a
			// space: for example, "o.edgeType = :pType " becomes "o.edgeType = :pType AND "
			// followed by the candidate filter.
			if (candidates != null && candidates.size() > 0) {
				finder.setCandidates(candidates);
				// The cast expects makeFinder to return an InventoryFinder; a ClassCastException
				// is caught below, logged, and the empty list is returned.
				String candidatesFilter = ((InventoryFinder) finder)
						.getCandidatesFilter();
				filterStr.append("AND " + candidatesFilter);
			}
			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}
			topologyEdges = (List<TopologyEdge>) finder.findMatches();
		} catch (Exception e) {
			log.error("topology.topologyEdgeFindError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return topologyEdges;
	}
	 
	 
	/**
	 * Return the TopologyNodes which are Place Nodes and Top Level Nodes.  
	 */
	public List<TopologyNode> findHighestPlaceTopologyNodes() throws ValidationException{
		if (debugEnabled) {
			log.debug("", "Executing findHighestPlaceTopologyNodes");
		}

		Finder finder = null;
		List<TopologyNode> topologyNodes = new ArrayList<TopologyNode>();
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(TopologyNode.class);

			StringBuilder filterStr = new StringBuilder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();

			// A node qualifies only when both isTopLevelNode and placeNode are true.
			// getTopLevelEdges uses this set both as the nodes to start from and as the
			// visible-node list for createFictionalEdge.
			filterStr
					.append(" o.isTopLevelNode = :pTopLevelNode AND o.placeNode = :pPlaceNode ");
			params.add("pTopLevelNode");
			values.add(true);
			params.add("pPlaceNode");
			values.add(true);

			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}

			topologyNodes = (List<TopologyNode>) finder.findMatches();
		} catch (Exception e) {
			log.validationError("topology.topologyNodeFindError", e);
             } finally {
			if (finder != null) {
				finder.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
		return topologyNodes;
	    }
	
	    /**
	     * Return the List of parent TopologyNodes for the specified node
	     * based on the containment edges.
	     *
	     * @return List<TopologyNode> all the parent TopologyNodes matching the specified criteria
	     * @throws ValidationException 
	     */
	
	public List<TopologyNode> findParentNodes(String childNodeId)
			throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Executing findParentNodes");
		}
		List<TopologyNode> topologyNodes = new ArrayList<TopologyNode>();
		try {
			// An unknown id gives a null node and an empty result without querying edges.
			TopologyNode topNode = getTopologyNode(childNodeId);
			if (topNode == null) {
				return topologyNodes;
			}
			StringBuilder filterStr = new StringBuilder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();

			// The child is the fromNode of a containment edge, so parents are read from toNode
			// below. A parent reached by two edges is added twice, because nothing removes
			// repeats.
			filterStr
					.append(" o.fromNode = :pFromNode AND o.edgeType = :pEdgeType ");
			params.add("pFromNode");
			values.add(topNode);

			params.add("pEdgeType");
			values.add(EdgeType.CONTAINMENT);

			List<TopologyEdge> topologyEdges = findTopologyEdge(params, values,
					filterStr);

			if (topologyEdges != null && topologyEdges.size() > 0) {
				for (TopologyEdge edge : topologyEdges)
					topologyNodes.add(edge.getToNode());
			}

		} finally {
			RequestPolicyHelper.checkPolicy();
		}
		return topologyNodes;
	    }
	
	    /**
	     * Return the List of child TopologyNodes for the specified node
	     * based on the containment edges.
	     *  
	     * @return List<TopologyNode> all the child TopologyNodes matching the specified criteria.
	     * @throws ValidationException 
	     */
	
	
	public List<TopologyNode> findChildNodes(String topNodeId)
			throws ValidationException {

		if (debugEnabled) {
			log.debug("", "Executing findChildNodes");
		}
		TopologyNode topNode = getTopologyNode(topNodeId);
	
		Finder finder = null;
		List<TopologyEdge> topologyEdges = new ArrayList<TopologyEdge>();
		List<TopologyNode> topologyNodes = new ArrayList<TopologyNode>();
		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(TopologyEdge.class);
			StringBuilder filterStr = new StringBuilder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();

			if (filterStr.length() > 0) {
				filterStr.append(" AND ");
			}
			// Children are the fromNode ends of containment edges that point into topNode. The
			// query runs on its own finder rather than through findTopologyEdge, so tableJoins
			// does not apply here.
			filterStr
					.append(" o.toNode = :pToNode AND o.edgeType = :pEdgeType ");
			params.add("pToNode");
			values.add(topNode);
			params.add("pEdgeType");
			values.add(EdgeType.CONTAINMENT);

			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}

			topologyEdges = (List<TopologyEdge>) finder.findMatches();
			if (topologyEdges != null && topologyEdges.size() > 0) {
				for (TopologyEdge edge : topologyEdges)
					topologyNodes.add(edge.getFromNode());
			}

		} catch (Exception e) {
			log.validationError("topology.topologyEdgeFindError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
		return topologyNodes;
	}
	
	
	
	/**
	 * Builds the edges for the outermost map view, in which only top-level place nodes are drawn.
	 * Each such node takes over its own communication edges and those of its direct children.
	 * Example: top-level A contains a1, a1 has a communication edge to b1, and b1 is contained in
	 * top-level B. processCommunicationEdge returns b1 and B. createFictionalEdge(A, b1) finds no
	 * stored A–b1 communication edge, and createFictionalEdge(A, B) adds an unsaved A→B edge if no
	 * stored edge joins A and B.
	 */
	public List<TopologyEdge> getTopLevelEdges() throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Executing getTopLevelEdges");
		}

		try {
			List<TopologyNode> topLevelNodes = findHighestPlaceTopologyNodes();
			List<TopologyEdge> outputEdges = new ArrayList<TopologyEdge>();
			List<TopologyEdge> edgesToNode = null;
			List<TopologyEdge> communicationEdges = null;
			TopologyNode headNode = null;
			if (topLevelNodes != null && topLevelNodes.size() > 0) {
				for (TopologyNode topLevelNode : topLevelNodes) {
	
					communicationEdges = getCommunicationEdgesForNode(topLevelNode);
					if (communicationEdges != null
							&& communicationEdges.size() > 0) {
						List<TopologyNode> nodesFromComm = processCommunicationEdge(
								communicationEdges, topLevelNode);
						if (nodesFromComm != null && nodesFromComm.size() > 0) {
							for (TopologyNode toNode : nodesFromComm) {
								createFictionalEdge(topLevelNode, toNode,
										outputEdges, topLevelNodes);
							}
						}
					}
	
					//get child node
					edgesToNode = getEdges(null, topLevelNode);
					// getEdges(null, node) returns containment edges entering the node, so each
					// fromNode is a direct child. Grandchildren are not visited, so their
					// communication edges do not reach this view.
					if (edgesToNode != null && edgesToNode.size() != 0) {
						for (TopologyEdge edgeToNode : edgesToNode) {
	
							headNode = edgeToNode.getFromNode();
	
							//get edges for child nodes
							communicationEdges = getCommunicationEdgesForNode(headNode);
	
							//create fictional edges
							if (communicationEdges != null
									&& communicationEdges.size() != 0) {
								List<TopologyNode> nodesFromComm = processCommunicationEdge(
										communicationEdges, headNode);
								if (nodesFromComm != null
										&& nodesFromComm.size() > 0) {
									for (TopologyNode toNode : nodesFromComm) {
										// The top-level node, not the child, is passed as the
										// source, so the resulting edge is attached to the
										// container that is visible.
										createFictionalEdge(topLevelNode,
												toNode, outputEdges,
												topLevelNodes);
									}
								}
	
							}
	
						}
	
					}
	
				}
	
			}
	
			return outputEdges;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/*
	Returns the Top Level Edges for the expanded node.
	*/
	public List<TopologyEdge> getEdgesForExpandedNode(String expandedNodeId,
			List<String> nonExpandedNodeIds) throws ValidationException {

		if (debugEnabled) {
			log.debug("", "Executing getEdgesForExpandedNode");
		}

		try {
			// nonExpandedNodeIds must be non-null; an id with no matching node adds null to the
			// visible list.
			List<TopologyNode> nonExpandedNodes = new ArrayList<TopologyNode>();
			
			for (String id : nonExpandedNodeIds) {
				nonExpandedNodes.add(getTopologyNode(id));
			}
			
			List<TopologyNode> childNodes = findChildNodes(expandedNodeId);
			
			// No children means there is nothing to expand; this is signalled by null rather than
			// an empty list.
			if (childNodes == null || childNodes.size() == 0) {
				return null;
			}

			// The visible nodes for this view are the ones left unexpanded plus the expanded
			// node's children; the expanded node itself is not added.
			nonExpandedNodes.addAll(childNodes);

			// Fewer than two visible nodes, for example one child and an empty nonExpandedNodeIds,
			// gives null, since no edge can join two visible nodes.
			if (nonExpandedNodes == null || nonExpandedNodes.size() < 2) {
				return null;
			}

			List<TopologyEdge> outputEdges = new ArrayList<TopologyEdge>();
			List<TopologyEdge> edgesToNode = null;
			List<TopologyEdge> communicationEdges = null;
			TopologyNode headNode = null;

			// Same lifting as getTopLevelEdges, one level lower: each child of the expanded node
			// is the source for its own communication edges and for those of its direct children.
			for (TopologyNode childNode : childNodes) {

				//get edges for child nodes
				communicationEdges = getCommunicationEdgesForNode(childNode);

				//create fictional edges
				if (communicationEdges != null
						&& communicationEdges.size() > 0) {
					List<TopologyNode> nodesFromComm = processCommunicationEdge(
							communicationEdges, childNode);
					if (nodesFromComm != null && nodesFromComm.size() > 0) {
						for (TopologyNode toNode : nodesFromComm) {
							createFictionalEdge(childNode, toNode, outputEdges,
									nonExpandedNodes);
						}
					}

				}

				//get child Node
				edgesToNode = getEdges(null, childNode);
				if (edgesToNode != null && edgesToNode.size() != 0) {
					for (TopologyEdge edgeToNode : edgesToNode) {

						headNode = edgeToNode.getFromNode();

						//get edges for child nodes
						communicationEdges = getCommunicationEdgesForNode(headNode);

						//create fictional edges
						if (communicationEdges != null
								&& communicationEdges.size() != 0) {
							List<TopologyNode> nodesFromComm = processCommunicationEdge(
									communicationEdges, headNode);
							if (nodesFromComm != null && nodesFromComm.size() > 0) {
								for (TopologyNode toNode : nodesFromComm) {
									createFictionalEdge(childNode, toNode,
											outputEdges, nonExpandedNodes);
								}
							}

						}

					}

				}
			}
			return outputEdges;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}
	
	/* Returns the top level edges for the collapsed node.
	*/
	public List<TopologyEdge> getEdgesForCollapsedNode(
			String collapsedNodeId, List<String> nonExpandedNodeIds)
			throws ValidationException {

		if (debugEnabled) {
			log.debug("", "Executing getEdgesForExpandedNode");
		}

		try {
			// An unknown collapsedNodeId leaves collapsedNode null, and the method returns an
			// empty list rather than the null that getEdgesForExpandedNode gives for no children.
			TopologyNode collapsedNode = getTopologyNode(collapsedNodeId);
			List<TopologyNode> nonExpandedNodes = new ArrayList<TopologyNode>();
			for (String id : nonExpandedNodeIds) {
				nonExpandedNodes.add(getTopologyNode(id));
			}
			List<TopologyEdge> outputEdges = new ArrayList<TopologyEdge>();
	
			List<TopologyEdge> edgesToNode = null;
			List<TopologyEdge> communicationEdges = null;
			TopologyNode headNode = null;
	
			// The collapsed node takes over its own communication edges and those of its direct
			// children, with nonExpandedNodes as the visible set. It is in that set only if its id
			// is among nonExpandedNodeIds, which decides which branch createFictionalEdge takes
			// for it.
			if (collapsedNode != null) {
				
				//get edges for parent node
				communicationEdges = getCommunicationEdgesForNode(collapsedNode);
	
				//create fictional edges
				if (communicationEdges != null && communicationEdges.size() > 0) {
					List<TopologyNode> nodesFromComm = processCommunicationEdge(
							communicationEdges, collapsedNode);
					if (nodesFromComm != null && nodesFromComm.size() > 0) {
						for (TopologyNode toNode : nodesFromComm) {
							createFictionalEdge(collapsedNode, toNode,
									outputEdges, nonExpandedNodes);
						}
					}
	
				}
	
				//get edges for child nodes
				edgesToNode = getEdges(null, collapsedNode);
	
				if (edgesToNode != null && edgesToNode.size() > 0) {
					for (TopologyEdge edgeToNode : edgesToNode) {
						headNode = edgeToNode.getFromNode();
	
						communicationEdges = getCommunicationEdgesForNode(headNode);
	
						//create fictional edges
						if (communicationEdges != null
								&& communicationEdges.size() != 0) {
							List<TopologyNode> nodesFromComm = processCommunicationEdge(
									communicationEdges, headNode);
							if (nodesFromComm != null && nodesFromComm.size() > 0) {
								for (TopologyNode toNode : nodesFromComm) {
									createFictionalEdge(collapsedNode, toNode,
											outputEdges, nonExpandedNodes);
								}
							}
						}
	
					}
	
				}
	
			}
	
			return outputEdges;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Collects the ancestors of a node: getEdges(topNode, null) returns containment edges leaving
	 * topNode, whose toNode is a parent, and each new parent is recursed into. Results go into the
	 * shared nodeExpansionList, which is also the returned list. Example: edges C→B and B→A give
	 * [B, A] for C on a fresh instance.
	 */
	public List<TopologyNode> getTopologyNodesForExpansion(String topNodeId)
			throws ValidationException {

		if (debugEnabled) {
			log.debug("", "Executing getTopologyNodesForExpansion");
		}

		try {

			TopologyNode topNode = getTopologyNode(topNodeId);
			List<TopologyEdge> edges = getEdges(topNode, null);
			if (edges != null && edges.size() > 0) {
				for (TopologyEdge edge : edges) {
					TopologyNode node = edge.getToNode();
					if (node != null) {
						// When a parent is already in the list, break ends the scan of this node's
						// remaining edges, not just this one edge; it also stops the recursion
						// from revisiting nodes on cyclic containment.
						if (nodeExpansionList.contains(node)) {
							break;
						} else {
							nodeExpansionList.add(node);
							// Each recursive call also runs checkPolicy in its own finally block.
							getTopologyNodesForExpansion(node.getId());
						}
					}
				}
	
			}
	
			return nodeExpansionList;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	 /**
	  * Return the TopologyNode object for the specified nodeId
	  *
	  * @return TopologyNode object matching specified nodeId
	  *
	  */
	 public TopologyNode getTopologyNode(String id){
		 if (debugEnabled) {
			 	log.debug("","Executing getTopologyNode");
		 }
		 
		 Collection<TopologyNode> nodes = null;
	     // Lookup by primary id, returning the first element of the result or null for no match.
	     // Unlike getTopologyEdge, this method does not call RequestPolicyHelper.checkPolicy.
	     Finder finder = PersistenceHelper.makeFinder();
        try {
        	 nodes =finder.findById(TopologyNode.class, id);
        	if (nodes != null && nodes.iterator().hasNext()) {
				return nodes.iterator().next();
        	}else {
				return null;
			}
		 } finally {
	            if(finder!=null){
	               finder.close();
	               }
	              }
	    }
	 
	 /**
	  * Return the TopologyEdge object for the specified edgeId
	  *
	  * @return TopologyEdge object matching specified edgeId
	  * @throws ValidationException 
	  *
	  */
	 public TopologyEdge getTopologyEdge(String id) throws ValidationException{
		 
		 if (debugEnabled) {
			 	log.debug("","Executing getTopologyEdge");
		  }
		 // Same lookup as getTopologyNode, for edges, but checkPolicy runs after the finder is
		 // closed.
		 Finder finder = PersistenceHelper.makeFinder();
		 try {
			 Collection<TopologyEdge> edges = null;
			 edges = finder.findById(TopologyEdge.class, id);
			 if (edges != null && edges.iterator().hasNext()) {
				 return edges.iterator().next();
			 } else {
				 return null;
			       }
		 } finally {
	            if(finder!=null){
	               finder.close();
	               }
	              
	    RequestPolicyHelper.checkPolicy();
		 }
	 }
	
	 
	/**
	 * The caller's list itself is kept, so later changes to it show up in the next query; passing
	 * null removes all extra joins.
	 */
	public void setTableJoins(List<String> tableJoins){
		this.tableJoins = tableJoins;
	}
	 
	
	/**
	 * Check for the duplicate edge.
	 * @param TopologyEdge edge
	 * */
	public List<TopologyEdge> checkForDuplicateTopologyEdge(TopologyEdge edge) {
		if (debugEnabled) {
			log.debug("", "Executing checkForDuplicateTopologyEdge");
		}

		Finder finder = null;
		List<TopologyEdge> topologyEdges = new ArrayList<TopologyEdge>();

		try {
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			StringBuilder filterStr = new StringBuilder();
			// All three conditions follow direction, so an existing edge B→A of the same type is
			// not reported for A→B. edge must be non-null, because its getters are called without
			// a check.
			filterStr
					.append("o.toNode = :pToNode AND o.fromNode = :pFromNode AND o.edgeType = :pEdgeType");

			params.add("pToNode");
			values.add(edge.getToNode());

			params.add("pFromNode");
			values.add(edge.getFromNode());

			params.add("pEdgeType");
			values.add(edge.getEdgeType());

		
			// The query runs through findTopologyEdge, which opens and closes its own finder,
			// applies tableJoins and already catches query errors; the catch here only sees
			// failures while the parameters are built.
			topologyEdges = findTopologyEdge(params, values, filterStr);

		} catch (Exception e) {
			log.error("topology.topologyEdgeFindError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return topologyEdges;
	}
     
	
	/**
	 * Returns the TopologyNodes for the given filter Str, params and values.
	 * */
	private List<TopologyNode> findTopologyNode(List<String> params,
			List<Object> values, StringBuilder filterStr) {
		// Node counterpart of findTopologyEdge(params, values, filterStr), without tableJoins;
		// errors are logged and give an empty list.
		if (debugEnabled) {
			log.debug("", "Executing findTopologyNode");
		}

		Finder finder = null;
		List<TopologyNode> topologyNodes = new ArrayList<TopologyNode>();

		try {
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(TopologyNode.class);

			finder.setJPQLFilter(filterStr.toString());
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]),
						values.toArray(new Object[values.size()]));
			}

			topologyNodes = (List<TopologyNode>) finder.findMatches();
		} catch (Exception e) {
			log.error("topology.topologyNodeFindError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
		return topologyNodes;
	}
   
	/**
	 * Returns TopologyEdges by reference Id and business object Type id.
	 * 
	 * @param referenceId
	 * @param typeId
	 * */
	public List<TopologyEdge> findTopologyEdgeByReference(long referenceId, long typeId) {
		if (debugEnabled) {
			log.debug("","Executing findTopologyEdgeByReference");
		}
		// Both conditions are always applied; findTopologyEdge(TopologyObject) calls this with the
		// edge's own business object type id, whatever its value.
		List<String> params = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		StringBuilder filterStr = new StringBuilder();
		filterStr.append("o.businessObject.referenceId = :pReferenceId AND ");
		params.add("pReferenceId");
		values.add(referenceId);
		filterStr.append("o.businessObject.businessObjectTypeId = :pTypeId");
		params.add("pTypeId");
		values.add(typeId);
		return findTopologyEdge( params, values, filterStr);
	}

	/**
	 * Returns, for the given node, the far end of each of its communication edges plus that far
	 * end's parents. Example: node a1 with edges a1→b1 and c1→a1, where b1 is contained in B,
	 * gives [b1, B, c1] followed by c1's parents. The list can contain repeats, and the callers
	 * run createFictionalEdge once per entry.
	 */
	private List<TopologyNode> processCommunicationEdge(
			List<TopologyEdge> communicationEdges, TopologyNode node)
			throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Executing processCommunicationEdge");
		}

		try {
			TopologyNode tailNode = node;
			TopologyNode headNode = null;
			List<TopologyNode> nodes = new ArrayList<TopologyNode>();
	
			for (TopologyEdge communicationEdge : communicationEdges) {
	
				// The comparisons use != on references, so an end is treated as node only when it
				// is the same object as node.
				if (communicationEdge.getToNode() != tailNode) {
					headNode = communicationEdge.getToNode();
				}
				if (communicationEdge.getFromNode() != tailNode) {
					headNode = communicationEdge.getFromNode();
				}
	
				if (headNode != null) {
					nodes.add(headNode);
	
					// getEdges(headNode, null) gives containment edges leaving headNode, so
					// toNodeHead is a parent; only one level up is added.
					List<TopologyEdge> edgesFromNode = getEdges(headNode,null);
					if (edgesFromNode != null && edgesFromNode.size() != 0) {
						for (TopologyEdge edgeFromNode : edgesFromNode) {
							TopologyNode toNodeHead = edgeFromNode.getToNode();
							nodes.add(toNodeHead);
		
						}
					}
				}
	
			}
			return nodes;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Adds to outputEdges the edges that connect fromNode to toNode in the current view. When
	 * toNode is not visible, or is fromNode itself, stored communication edges between the two in
	 * either direction are added as found. When toNode is visible and different, stored
	 * communication edges between them are added unless already present. If there are none, an
	 * unsaved fromNode→toNode edge is added, provided no matching edge is listed and no
	 * containment edge joins the two.
	 */
	private void createFictionalEdge(TopologyNode fromNode, TopologyNode toNode,
			List<TopologyEdge> outputEdges, List<TopologyNode> nodeList)
			throws ValidationException {
		if (debugEnabled) {
			log.debug("", "Executing createFictionalEdge");
		}

		try {
			// Edges found on this branch are added without the check used in the else branch, so
			// the same stored edge can be added more than once across calls.
			if ((!nodeList.contains(toNode)) || toNode == fromNode) {
	
				List<TopologyEdge> edges = new ArrayList<TopologyEdge>();
				List<String> params = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				StringBuilder filterStr = new StringBuilder();
				filterStr
						.append(" ((o.fromNode = :pFromNodeId AND o.toNode = :pToNodeId) OR (o.fromNode = :pToNodeId AND o.toNode = :pFromNodeId))");
				filterStr.append("AND o.edgeType = :pEdgeType");
				params.add("pFromNodeId");
				values.add(fromNode);
				params.add("pToNodeId");
				values.add(toNode);
				params.add("pEdgeType");
				values.add(EdgeType.COMMUNICATION);
				edges = findTopologyEdge(params, values, filterStr);
	
				if (edges != null && edges.size() > 0) {
					outputEdges.addAll(edges);
				}
			} else {
				// The TopologyManager is used only to create an edge object; only its endpoints
				// are set here, and this method does not save it.
				TopologyManager mgr = PersistenceHelper.makeTopologyManager();
	
				TopologyEdge outputEdge = mgr.makeTopologyEdge();
				outputEdge.setFromNode(fromNode);
				outputEdge.setToNode(toNode);
	
				// validateCommunicationEdge returns stored communication edges in either direction
				// between the two nodes. When there are any, they are added in place of the new
				// edge, each only if validateEdgeExistInList does not already find it.
				List<TopologyEdge> communicationLinks = validateCommunicationEdge(outputEdge);
				if (communicationLinks != null && communicationLinks.size() > 0) {
					for (TopologyEdge newEdge : communicationLinks) {
						if (!validateEdgeExistInList(outputEdges, newEdge)) {
							outputEdges.add(newEdge);
						}
	
					}
				} else if (!validateEdgeExistInList(outputEdges, outputEdge)) {
					// A containment edge between the two nodes means one contains the other, and
					// then no connecting edge is added.
					List<TopologyEdge> containmentLinks = validateContainmentEdge(outputEdge);
					if (containmentLinks != null && containmentLinks.size() > 0) {
						// containmentLinks exists do nothing
	
					} else {
						outputEdges.add(outputEdge);
					}
	
				}
	
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
    }
	}

	private List<TopologyEdge> validateContainmentEdge(TopologyEdge edge) {

		if (debugEnabled) {
			log.debug("", "Executing validateCommunicationEdge");
		}
		Finder finder = null;

		try {

			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			StringBuilder filterStr = new StringBuilder();
			// Each endpoint may be either node, so the filter matches A→B and B→A, and also
			// self-edges A→A and B→B. The method returns null, not an empty list, when nothing
			// matches or the query fails.
			filterStr
					.append("(o.fromNode = :pFromNode OR o.fromNode = :pToNode) AND (o.toNode = :pToNode OR o.toNode = :pFromNode) AND o.edgeType = :pEdgeType");

			params.add("pToNode");
			values.add(edge.getToNode());
			params.add("pFromNode");
			values.add(edge.getFromNode());
			params.add("pEdgeType");
			values.add(EdgeType.CONTAINMENT);

			List<TopologyEdge> edges = findTopologyEdge(params, values,
					filterStr);

			if (edges != null && edges.size() > 0) {
				return edges;
			} else {
				return null;
			}
		} catch (Exception e) {
			log.error("topology.topologyEdgeFindError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}

		return null;
	}

	private List<TopologyEdge> validateCommunicationEdge(TopologyEdge edge) {

		if (debugEnabled) {
			log.debug("", "Executing validateCommunicationEdge");
		}
		Finder finder = null;

		try {

			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			StringBuilder filterStr = new StringBuilder();
			// Same either-direction filter as validateContainmentEdge, limited to communication
			// edges; createFictionalEdge adds any result it gets as the edges between the two
			// nodes.
			filterStr
					.append("(o.fromNode = :pFromNode OR o.fromNode = :pToNode) AND (o.toNode = :pToNode OR o.toNode = :pFromNode) AND o.edgeType = :pEdgeType");

			params.add("pToNode");
			values.add(edge.getToNode());
			params.add("pFromNode");
			values.add(edge.getFromNode());
			params.add("pEdgeType");
			values.add(EdgeType.COMMUNICATION);

			List<TopologyEdge> edges = findTopologyEdge(params, values,
					filterStr);

			if (edges != null && edges.size() > 0) {
				return edges;
			} else {
				return null;
			}
		} catch (Exception e) {
			log.error("topology.topologyEdgeFindError", e);
		} finally {
			if (finder != null) {
				finder.close();
			}
		}

		return null;
	}

	private boolean validateEdgeExistInList(List<TopologyEdge> edgeList,
			TopologyEdge newEdge) {

		if (debugEnabled) {
			log.debug("", "Executing validateEdgeExistInList");
		}

		// One of two rules is chosen for each list element. When both edges have an edge type,
		// they match only if the types are == and the ids are equal, with two null ids counting as
		// equal. Otherwise they match when both ends of newEdge are among the ends of the listed
		// edge, so A→B matches B→A.
		for (TopologyEdge edge : edgeList) {
			if (edge.getEdgeType() != null && newEdge.getEdgeType() != null) {
				if (newEdge.getEdgeType() == edge.getEdgeType() && (newEdge.getId() == null ? edge.getId() == null : newEdge.getId().equals(edge.getId()))) {
					return true;
				}
			} else if (newEdge.getToNode() == edge.getToNode()
					|| newEdge.getToNode() == edge.getFromNode()) {
				// Example: newEdge A→A matches a listed A→B, since both of its ends are A and A is
				// one end of the listed edge.
				if (newEdge.getFromNode() == edge.getToNode()
						|| newEdge.getFromNode() == edge.getFromNode()) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Lists the entries of the MDSYS.ALL_SDO_CACHED_MAPS view as OWNER.NAME strings, sorted by
	 * owner then name. The query has no parameters, and the raw result collection is cast to List
	 * without conversion.
	 */
	public List<String> findBaseMaps() {
		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			String sqlString = " SELECT OWNER || '.' || NAME FROM MDSYS.ALL_SDO_CACHED_MAPS ORDER BY OWNER, NAME ";
			Collection result = finder.findByNativeSQL(sqlString);
			return (List<String>) result;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
	}

	public List<String> getDefaultMapSettings() {
	
	    List<String> returnList = new ArrayList<String>();
	    
	    try {
	        String baseMap = SystemConfig.getInstance().getProperty("defaultBaseMap");
	        returnList.add(baseMap);
	        
	        String datasource = SystemConfig.getInstance().getProperty("defaultApplicationDatasource");
	        returnList.add(datasource);
	        
	        String tileServer = SystemConfig.getInstance().getProperty("defaultMapTileServerUrl");
	        returnList.add(tileServer);
	        
	        String copyright = SystemConfig.getInstance().getProperty("defaultMapCopyright");
	        returnList.add(copyright);
	        
	    } catch (Exception e) {
	        // Any failure while reading the configuration gives null, not a partial list.
	        return null;
	    }
	    
	    return returnList;
	}

	public List<GeoCodeData> geoCodeAddress(String geoCodeSchema, String matchMode, String countryCode, String formattedAddress) throws ValidationException {

		Finder finder = null;
		try {
			finder = PersistenceHelper.makeFinder();
			// The native query calls the geocoding table function. The ? placeholders are bound by
			// position in the order schema, address (as the single keyword of a keyword array),
			// country code, match mode, which differs from the order of the method's parameters.
			StringBuilder sql = new StringBuilder();
			sql.append("SELECT MATCHCODE, MATCHMODE, LONGITUDE, LATITUDE ");
			sql.append("FROM TABLE(MDSYS.SDO_GCDR.GEOCODE_ALL");
			sql.append("(?, SDO_KEYWORDARRAY(?),?,?))");

			finder.addParameter(Integer.valueOf(1), geoCodeSchema);
			finder.addParameter(Integer.valueOf(2), formattedAddress);
			finder.addParameter(Integer.valueOf(3), countryCode);
			finder.addParameter(Integer.valueOf(4), matchMode);
			
			Collection result = finder.findByNativeSQL(sql.toString());
			// Export the results
			Iterator itr = result.iterator();
			List<GeoCodeData> newResult = new ArrayList<GeoCodeData>();
			while (itr.hasNext()) {
			    // Each row is expected as a Vector whose elements follow the SELECT list: match
			    // code, match mode, longitude, latitude, with the numbers as BigDecimal. Any other
			    // row type makes the cast fail, and the exception leaves the method after the
			    // finder is closed.
			    Vector geoData = (Vector)itr.next();
			    BigDecimal matchCode = (BigDecimal)geoData.get(0);
			    String mode = (String)geoData.get(1);
			    BigDecimal longitude = (BigDecimal)geoData.get(2);
			    BigDecimal latitude = (BigDecimal)geoData.get(3);
			    
			    GeoCodeData newData = new GeoCodeData();
			    newData.setMatchCode(matchCode);
			    newData.setLatitide(latitude);
			    newData.setLongitude(longitude);
			    
			    newResult.add(newData);
			}
			
			return newResult;
		} finally {
			if (finder != null) {
				finder.close();
			}
		}
	}
	
    public TopologyProfile getTopologyProfileForConfiguration(Long referenceid) {
        if (debugEnabled) {
            log.debug("", "Executing getTopologyProfileForConfiguration");
        }
        // referenceid must be non-null; it is turned into a string because toEntityRef is compared
        // with a string value.
        String oid = referenceid.toString();
        List<TopologyProfile> topologyProfiles = new ArrayList<TopologyProfile>();
        List<String> params = new ArrayList<String>();
        List<Object> values = new ArrayList<Object>();
        StringBuilder filterStr = new StringBuilder();

        filterStr.append("o.toEntityRef = :pOid");
        params.add("pOid");
        values.add(oid);

        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(TopologyProfile.class);

            finder.setJPQLFilter(filterStr.toString());
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]),
                                     values.toArray(new Object[values.size()]));
            }
            topologyProfiles = (List<TopologyProfile>)finder.findMatches();
        } catch (Exception e) {
            log.error("topology.topologyProfileFindError", e);
            // A failed query returns null, the same as no match, and skips the first-element step
            // below.
            return null;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        
        // Several profiles may match; only the first is returned, and no ordering is set.
        if (topologyProfiles != null && !topologyProfiles.isEmpty()){
            return topologyProfiles.get(0);
        }else{
            return null;
        }
    }

    /**
     * Returns Edges with FromNode and ToNode as specified. 
     */
    public List<TopologyEdge> getContainmentEdges(TopologyNode fromNode,
                                                  TopologyNode toNode) {

        if (debugEnabled) {
            log.debug("", "Executing getContainmentEdges");
        }

        Finder finder = null;
        List<TopologyEdge> topologyEdges = new ArrayList<TopologyEdge>();

        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(TopologyEdge.class);
            // Both nodes are required: a null node returns null, and the finder already created is
            // still closed by the finally block.
            if (fromNode == null || toNode == null) {
                return null;
            }
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();
            StringBuilder filterStr = new StringBuilder();

            if (fromNode != null && toNode != null) {
                // Matches a containment edge in either direction between the two nodes, so it does
                // not matter which argument is the parent. A query failure returns null, where
                // getEdges returns an empty list.
                filterStr.append(" ((o.fromNode =  :pFromNode AND o.toNode = :pToNode) OR ");
                filterStr.append(" (o.toNode =  :pFromNode AND o.fromNode = :pToNode)) AND o.edgeType = :pEdgetype ");
                params.add("pFromNode");
                values.add(fromNode);

                params.add("pEdgetype");
                values.add(EdgeType.CONTAINMENT);
                params.add("pToNode");
                values.add(toNode);
            }
            finder.setJPQLFilter(filterStr.toString());
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]),
                                     values.toArray(new Object[values.size()]));
            }
            topologyEdges = (List<TopologyEdge>)finder.findMatches();

        } catch (Exception e) {
            log.error("topology.topologyEdgeFindError", e);
            return null;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return topologyEdges;
    }
    
    public int getMapEdgeCount(String edgeType, long networkEntityId) {
        Finder finder = null;
        
        try {
            finder = PersistenceHelper.makeFinder();
            // Counts topology edges that have a geometry and are linked, through the edge
            // association table, to network edges of the given association type in the given
            // network. The business object type id is a literal in the SQL text. The binds are 1
            // for edgeType and 2 for the network entity id.
            StringBuilder sqlString = new StringBuilder();
            sqlString.append("SELECT COUNT(*), 'X' FROM TOPOLOGYEDGE TE, TOPEDGEASSOCIATION TEA, NETWORKEDGE NE ");
            sqlString.append("WHERE TE.BUSINESSOBJECTTYPEID = '7' AND TEA.TOPOLOGYEDGE = TE.ENTITYID AND ");
            sqlString.append("TEA.REFERENCEID = NE.ENTITYID AND TE.GEOMETRY IS NOT NULL ");
            sqlString.append("AND NE.EDGEASSOCTYPE = ? AND NE.NETWORK = ? ");
            
            //set bind parameters
            finder.addParameter(Integer.valueOf(1), edgeType);
            finder.addParameter(Integer.valueOf(2), Long.valueOf(networkEntityId));
            
            Collection result = finder.findByNativeSQL(sqlString.toString());
            // Export the results
            Iterator itr = result.iterator();
            if (itr.hasNext()) {
                // The single row is read as an Object[] whose first element is the COUNT as a
                // BigDecimal; if no row comes back the method returns 0.
                Object[] data = (Object[])itr.next();
                BigDecimal dec = (BigDecimal)data[0];
                return dec.intValue();
            }
            return 0;
            
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }
    
    public int getMapNodeCount(String edgeType, long networkEntityId) {
        Finder finder = null;
        
        try {
            finder = PersistenceHelper.makeFinder();
            // Counts topology nodes with a geometry that are linked to network nodes of the given
            // node type in the given network. The edgeType argument is bound to NN.NODETYPE and
            // also picks the relationship table and resource table joined as NNREL and RES.
            StringBuilder sqlString = new StringBuilder();
            sqlString.append("SELECT COUNT(*), 'X' FROM TOPOLOGYNODE T, TOPNODEASSOCIATION TNA, NETWORKNODE NN, ");
            sqlString.append("NETWORK N, PLACE_NETWORKNODEREL PLREL, GEOGRAPHICPLACE PL ");
                
            // This chain and the one after the WHERE clause must stay in step, because a table
            // pair added to FROM without its join conditions would be cross-joined and multiply
            // the count. Example: "PARTY" adds PARTY_NETWORKNODEREL and PARTY here and joins them
            // on NETWORKNODE and PARTY below. A type not listed adds neither part.
            if (edgeType.equals("LOGICAL_DEVICE")) {
                sqlString.append(",NETNODE_LOGDEVREL NNREL, LOGICALDEVICE RES ");
            } else if (edgeType.equals("PHYSICAL_DEVICE")) {
                sqlString.append(" ,NETNODE_PHYDEVREL NNREL, PHYSICALDEVICE RES ");
            } else if (edgeType.equals("EQUIPMENT")) {
                sqlString.append(" ,NETNODE_EQUIPREL NNREL, EQUIPMENT RES ");
            } else if (edgeType.equals("NETWORK")) {
                sqlString.append(" ,NETNODE_NETWORKREL NNREL, NETWORK RES ");
            } else if (edgeType.equals("CUSTOM_OBJECT")) {
                sqlString.append(",NETNODE_CUSTOBJREL NNREL, CUSTOMOBJECT RES ");
            } else if (edgeType.equals("CUSTOM_NETWORK_ADDRESS")) {
                sqlString.append(",NETNODE_CUSTNETWORKADDRESSREL NNREL, CUSTOMNETWORKADDRESS RES ");
            } else if (edgeType.equals("PHYSICAL_PORT")) {
                sqlString.append(",NETNODE_PHYPORTREL NNREL, PHYSICALPORT RES ");
            } else if (edgeType.equals("PARTY")) {
                sqlString.append(",PARTY_NETWORKNODEREL NNREL, PARTY RES ");
            } else if (edgeType.equals("DEVICE_INTERFACE")) {
                sqlString.append(",NETNODE_DEVINTREL NNREL, DEVICEINTERFACE RES ");
            }
            
            sqlString.append("WHERE T.BUSINESSOBJECTTYPEID = '6' AND TNA.TOPOLOGYNODE = T.ENTITYID AND ");
            sqlString.append("TNA.REFERENCEID = NN.ENTITYID AND NN.NETWORK = N.ENTITYID AND ");
            // The (+) marks make the place relation and the place outer joins, so network nodes
            // without a geographic place are still counted.
            sqlString.append("PLREL.NETWORKNODE(+) = NN.ENTITYID AND PLREL.GEOGRAPHICPLACE = PL.ENTITYID(+) AND ");
            sqlString.append("T.GEOMETRY IS NOT NULL AND NN.NODETYPE = ? AND NN.NETWORK = ? ");
    
            if (edgeType.equals("LOGICAL_DEVICE")) {
                sqlString.append("AND NNREL.NETWORKNODE = NN.ENTITYID AND NNREL.LOGICALDEVICE = RES.ENTITYID ");
            } else if (edgeType.equals("PHYSICAL_DEVICE")) {
                sqlString.append("AND NNREL.NETWORKNODE = NN.ENTITYID AND NNREL.PHYSICALDEVICE = RES.ENTITYID ");
            } else if (edgeType.equals("EQUIPMENT")) {
                sqlString.append("AND NNREL.NETWORKNODE = NN.ENTITYID AND NNREL.EQUIPMENT = RES.ENTITYID ");
            } else if (edgeType.equals("NETWORK")) {
                sqlString.append("AND NNREL.NETWORKNODE = NN.ENTITYID AND NNREL.NETWORK = RES.ENTITYID ");
            } else if (edgeType.equals("CUSTOM_OBJECT")) {
                sqlString.append("AND NNREL.NETWORKNODE = NN.ENTITYID AND NNREL.CUSTOMOBJECT = RES.ENTITYID ");
            } else if (edgeType.equals("CUSTOM_NETWORK_ADDRESS")) {
                sqlString.append("AND NNREL.NETWORKNODE = NN.ENTITYID AND NNREL.CUSTOMNETWORKADDRESS = RES.ENTITYID");
            } else if (edgeType.equals("PHYSICAL_PORT")) {
                sqlString.append("AND NNREL.NETWORKNODE = NN.ENTITYID AND NNREL.PHYSICALPORT = RES.ENTITYID ");
            } else if (edgeType.equals("PARTY")) {
                sqlString.append("AND NNREL.NETWORKNODE = NN.ENTITYID AND NNREL.PARTY = RES.ENTITYID ");
            } else if (edgeType.equals("DEVICE_INTERFACE")) {
                sqlString.append("AND NNREL.NETWORKNODE = NN.ENTITYID AND NNREL.DEVICEINTERFACE = RES.ENTITYID ");
            }
            
            //set bind parameters
            finder.addParameter(Integer.valueOf(1), edgeType);
            finder.addParameter(Integer.valueOf(2), Long.valueOf(networkEntityId));
            
            Collection result = finder.findByNativeSQL(sqlString.toString());
            Iterator itr = result.iterator();
            if (itr.hasNext()) {
                Object[] data = (Object[])itr.next();
                BigDecimal dec = (BigDecimal)data[0];
                return dec.intValue();
            } 
            return 0;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Oracle hierarchical query. It starts at the edges pointing into parentNode and repeatedly
     * takes edges whose TONODE is the previous edge's FROMNODE, which gives all descendants.
     * NOCYCLE stops on loops, and ORDER BY LEVEL returns direct children first. Example: edges
     * B->A and C->B with parent A give B->A at level 1, then C->B at level 2. The EDGETYPE
     * condition is part of START WITH and CONNECT BY, so only containment edges are walked.
     * parentNode must be non-null.
     */
    public List<TopologyEdge> getContainmentHeirarchy(TopologyNode parentNode) {
        
        Finder finder = null;
        
        try {
            List<TopologyEdge> edges = new ArrayList<TopologyEdge>();
            finder = PersistenceHelper.makeFinder();
            StringBuilder sqlString = new StringBuilder();
            sqlString.append("SELECT * FROM TOPOLOGYEDGE ");
            sqlString.append("START WITH TONODE = ? AND EDGETYPE = 'CONTAINMENT' CONNECT BY NOCYCLE PRIOR FROMNODE = TONODE AND EDGETYPE = 'CONTAINMENT' ");
            sqlString.append("ORDER BY LEVEL ASC");
            // The node's entity id is the only bind value, matched against TONODE in START WITH.
            finder.addParameter(Integer.valueOf(1), parentNode.getEntityId());
            
            Collection result = finder.findByNativeSQL(TopologyEdge.class, sqlString.toString());
            
            Iterator itr = result.iterator();

            while (itr.hasNext()) {
                TopologyEdge edge = (TopologyEdge)itr.next();
                edges.add(edge);
            }
            // Within one LEVEL no further ordering is given, so edges on the same level come back
            // in whatever order the database returns them.
            return edges;
            
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }
    
    
    /**
     * Returns Edges with FromNode or ToNode as specified. 
     */
    public List<TopologyEdge> getContainmentEdgesByNode(TopologyNode inputNode) {

        if (debugEnabled) {
            log.debug("", "Executing getContainmentEdges");
        }

        Finder finder = null;
        List<TopologyEdge> topologyEdges = new ArrayList<TopologyEdge>();

        try {
            // Null input returns null; query failures below also return null.
            if (inputNode == null) {
                return null;
            }
            
            // For a node whose business object type is PropertyLocationDao, only edges pointing
            // into it are returned, two levels deep. For any other node, containment edges in
            // which it is either end are returned, one level deep.
            if (inputNode.getBusinessObjectTypeId() == BusinessObjectType.PropertyLocationDao.getValue()) {
                
                finder = PersistenceHelper.makeFinder();
                finder.setResultClass(TopologyEdge.class);
                List<String> params = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                StringBuilder filterStr = new StringBuilder();

                filterStr.append("(o.toNode = :pInputNode )");
                filterStr.append(" AND o.edgeType = :pEdgetype ");
                params.add("pInputNode");
                values.add(inputNode);
                params.add("pEdgetype");
                values.add(EdgeType.CONTAINMENT);
                
                finder.setJPQLFilter(filterStr.toString());
                if (!params.isEmpty()) {
                    finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
                }
                
                // First level: containment edges into inputNode, whose fromNode values are its
                // children.
                topologyEdges = (List<TopologyEdge>)finder.findMatches();
                
                if(!Utils.isEmpty(topologyEdges) ){
                    
                    // The same finder is reset and reused for the second query, and the result
                    // class is set again after the reset.
                    finder.reset();
                    finder.setResultClass(TopologyEdge.class);
    
                    finder.addParameter("pToNode", inputNode);
                    finder.addParameter("pEdgeType1", EdgeType.CONTAINMENT);
                    finder.addParameter("pEdgeType2", EdgeType.CONTAINMENT);
                    // Second level: p is a containment edge into inputNode and o a containment
                    // edge into p's fromNode, so o runs from a grandchild to a child. Example:
                    // edges c→b and b→a with input a give [b→a, c→b]. Two edge-type parameters are
                    // bound to the same value because each alias has its own condition.
                    List<TopologyEdge> containmentEdges = (List<TopologyEdge>)finder.findByJPQL("" +
                                                                                                "select o from TopologyEdge o, TopologyEdge p " +
                                                                                                "where o.toNode = p.fromNode AND p.toNode=:pToNode AND p.edgeType=:pEdgeType1  and o.edgeType = :pEdgeType2");
                    
                    if(!Utils.isEmpty(containmentEdges)){
                        topologyEdges.addAll(containmentEdges);
                    }
                    
                }
            } else {
    
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(TopologyEdge.class);
                List<String> params = new ArrayList<String>();
                List<Object> values = new ArrayList<Object>();
                StringBuilder filterStr = new StringBuilder();
    
                // Other node types get the containment edges in which the node is either the child
                // or the parent.
                filterStr.append("(o.fromNode = :pInputNode OR o.toNode = :pInputNode )");
                filterStr.append(" AND o.edgeType = :pEdgetype ");
                params.add("pInputNode");
                values.add(inputNode);
                params.add("pEdgetype");
                values.add(EdgeType.CONTAINMENT);
    
            finder.setJPQLFilter(filterStr.toString());
            if (!params.isEmpty()) {
                    finder.setParameters(params.toArray(new String[params.size()]),
                                     values.toArray(new Object[values.size()]));
            }
            topologyEdges = (List<TopologyEdge>)finder.findMatches();
            }
        } catch (Exception e) {
            log.error("topology.topologyEdgeFindError", e);
            return null;
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return topologyEdges;
    }
    
}
