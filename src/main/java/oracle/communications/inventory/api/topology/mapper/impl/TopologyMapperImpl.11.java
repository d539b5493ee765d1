package oracle.communications.inventory.api.topology.mapper.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.TopologyAction;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.topology.utils.TopologyMessage;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.EquipmentEquipmentRelDAO;
import oracle.communications.platform.entity.impl.LogicalDeviceLogicalDeviceRelBaseDAO;
import oracle.communications.platform.entity.impl.LogicalDeviceLogicalDeviceRelDAO;
import oracle.communications.platform.entity.impl.PhysicalDevicePhysicalDeviceRelDAO;
import oracle.communications.platform.entity.impl.PlaceRelDAO;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManager;

/**
 * Turns inventory entities and their relationships into topology nodes and edges, and applies
 * queued topology messages to the stored topology.
 */
public class TopologyMapperImpl extends BaseMapperManager implements TopologyMapper{

	protected static Log log;
	/**
	 * Read once when the instance is created, so log must be assigned before any instance exists,
	 * and later changes to the log level are not seen by this instance.
	 */
	private final boolean debugEnabled = log.isDebugEnabled();
	
	/**
	 * Compares the input.
	 *
	 * @param amt1 the amt1
	 * @param amt2 the amt2
	 * @return the int
	 */
	public static int compareAmounts(BigDecimal amt1, BigDecimal amt2) {
		// A null amount counts as zero, and two nulls are equal. For example, compareAmounts(null,
		// 5) compares 0 with 5 and returns a negative number.
		if (amt1 == null && amt2 == null) {
			return 0;
		} else if (amt1 == null) {
			amt1 =  new BigDecimal(0);
		} else if (amt2== null) {
			amt2= new BigDecimal(0);
		}
		return amt1.compareTo(amt2);
	}

	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.topology.mapper.TopologyMapper#processTopoObjects(java.util.ArrayList)
	 */
	@Override
	public void processTopoObjects(ArrayList<TopologyMessage> msgObj) {
		long starttime = 0;
		if (debugEnabled){
			log.debug("", "Entering processTopoObjects () method");
			starttime = System.currentTimeMillis();
		}
		if (!Utils.isEmpty(msgObj)){
			Finder finder = null;
			// Created once per batch and never cleared, so entities loaded for one create or
			// update message are still present for later messages.
			Collection<TopologyObject> entities = new ArrayList<TopologyObject>();
			UserEnvironment env = null;
			try {
				finder = PersistenceHelper.makeFinder();
				for (TopologyMessage topoAsyncMessageObject : msgObj) {
					if(topoAsyncMessageObject != null){
						Map<String, String> idType = topoAsyncMessageObject.getidType();
						Set<String> ids = idType.keySet();
						if (debugEnabled) {
							Iterator<String> itr = ids.iterator();
							while (itr.hasNext()) {
								log.debug("", "Id passed -" + itr.next());
							}
						}
						// DELETE and RELADD are handled per id by processDeletesAndRelAdds. RELDEL
						// removes edges for each entry. Any other action loads the entities and
						// then creates or updates their topology.
						if (!TopologyAction.DELETE.toString().equals(topoAsyncMessageObject.getAction()) && 
								!TopologyAction.RELADD.toString().equals(topoAsyncMessageObject.getAction())){
							if (TopologyAction.RELDEL.toString().equals(topoAsyncMessageObject.getAction())){
								for (Iterator<String> iter = ids.iterator(); iter.hasNext();)
								{
									String txToken = null;
									try {
										String idObj = iter.next();
										Map<String, String> idObjType = topoAsyncMessageObject.getidType();
										String type = idObjType.get(idObj);
										// For RELDEL, both the key and its value have the form
										// "className+oid": the key is the from side and the value
										// is the to side. For example, "a.B+123" gives class a.B
										// and oid "123". A part with no "+" makes substring throw,
										// and the per-entry catch skips that entry.
										Class fromEntityType = Class.forName(idObj.substring(0,idObj.indexOf("+")));
										Class toEntityType = Class.forName(type.substring(0,type.indexOf("+")));
										String fromObjOid = idObj.substring(idObj.indexOf("+")+1);
										String toObjOid = type.substring(type.indexOf("+")+1);
										if (debugEnabled) {
											log.debug("", "fromObjOid - " + fromObjOid);
											log.debug("", "toObjOid - " + toObjOid);
											log.debug("", "fromEntityType - " + fromEntityType);
											log.debug("", "toEntityType - " + toEntityType);
										}
										TopologyObject fromEntity = (TopologyObject) finder.get(fromEntityType, fromObjOid);
										TopologyObject toEntity = (TopologyObject) finder.get(toEntityType, toObjOid);
										env = Utils.startUserEnvironment(topoAsyncMessageObject.getSubject());
										// When both ends exist, only the containment edge between
										// them is removed. Otherwise every edge found by the from
										// entity's reference is deleted.
										if (fromEntity != null && toEntity != null) {
											txToken = beginTransaction();
											removeContainmentEdge(fromEntity, toEntity);
										}
										else {
											TopologyRetriever topologyRetriever = new TopologyRetriever();
											List<TopologyEdge> relEdges = topologyRetriever.findTopologyEdgeByReference(fromEntity.getEntityId(), 9999l);
											txToken = beginTransaction();
											if (relEdges != null && !relEdges.isEmpty()){
												TopologyManager mgr = PersistenceHelper.makeTopologyManager();
												mgr.deleteTopologyEdge(relEdges);
											}
										}
									}
									catch (Exception e) {
										if(FeedbackProviderImpl.hasErrors()){
											rollbackTransaction(txToken);
										}
										if (debugEnabled)
											log.debug("", topoAsyncMessageObject.getAction()+"ERROR:"+e.getMessage());
									}
									finally{
										if (finder!= null){
											finder.close();
										}
										// Commit or rollback depends only on
										// FeedbackProviderImpl's error state, not on whether an
										// exception was thrown. An exception with no reported
										// feedback errors still commits.
										if(!FeedbackProviderImpl.hasErrors()){  commitTransaction(txToken);}
										else{	rollbackTransaction(txToken);}
										Utils.endUserEnvironment(env);
									}
								}
							}
							else {
								String txToken = null;
								try {
									env = Utils.startUserEnvironment(topoAsyncMessageObject.getSubject());
									Iterator iterator = ids.iterator();
									while (iterator.hasNext()) {
										Object id = iterator.next();
										// For create and update, the key is the oid and the value
										// is a fully qualified class name. String.valueOf turns a
										// missing value into "null", Class.forName then fails, and
										// the whole message is skipped.
										String type = String.valueOf(idType.get(id));
										Class candidateType = Class.forName(type);
		
										entities.add((TopologyObject) finder.get(candidateType, id.toString()));
									}
									// The transaction starts only after every lookup, so the
									// lookups run outside it.
									txToken = beginTransaction();
									if (entities != null && entities.size() > 0){
										if (TopologyAction.CREATE.toString().equals(topoAsyncMessageObject.getAction()))
										{
											for(TopologyObject topObj : entities){
												createTopology(topObj, false);
											}
										}
										else if (TopologyAction.UPDATE.toString().equals(topoAsyncMessageObject.getAction()))
										{
											for(TopologyObject topObj : entities){
												updateTopology(topObj, false);
											}
										}
									}
								}
								catch (Exception e) {
									if(FeedbackProviderImpl.hasErrors()){
										rollbackTransaction(txToken);
									}
									if (debugEnabled)
										log.debug("", topoAsyncMessageObject.getAction()+"ERROR:"+e.getMessage());
								}
								finally{
									if (finder!= null){
										finder.close();
									}
									if(!FeedbackProviderImpl.hasErrors()) {  commitTransaction(txToken);}
									else	{	rollbackTransaction(txToken);}
									Utils.endUserEnvironment(env);
								}
							}
						}
						else {
							Iterator<String> itDel = ids.iterator();
							while(itDel.hasNext()){
								String id = itDel.next();
								processDeletesAndRelAdds (finder, id, topoAsyncMessageObject);
							}
						}
					}
				}
			}
			catch (Exception e) {
				if (debugEnabled)
					log.debug("", "ERROR:"+e.getMessage());
			}
			finally{
				if (finder!= null){
					finder.close();
				}
			}
			if (debugEnabled){
			    long endTime = System.currentTimeMillis()-starttime;
			    log.debug("", "Time taken to execute processAsyncTopoObjects method in sec "+ endTime/1000);
			}

		} //if (!Utils.isEmpty(msgObj))
	}
	
	/**
	 * Process the delete and relationship add actions.
	 *
	 * @param finder the finder
	 * @param id the id
	 * @param topoAsyncMessageObject the object
	 */
	private void processDeletesAndRelAdds(Finder finder, String id, TopologyMessage topoAsyncMessageObject) {
		if (finder != null){
			finder.reset();
		}
		String txToken = null;
		try {
			UserEnvironment env = null;
			Map<String, String> idType = topoAsyncMessageObject.getidType();
			String type = idType.get(id);
			TopologyManager mgr = PersistenceHelper.makeTopologyManager();
			if (topoAsyncMessageObject.getAction().equals(TopologyAction.RELADD.toString())) {
				TopologyObject fromObj = null;
				TopologyObject toObj =null;
				try {
					env = Utils.startUserEnvironment(topoAsyncMessageObject.getSubject());
					PersistenceManager persistentMgr = PersistenceHelper.makePersistenceManager();
					// For RELADD, the id is the object id of a relationship. Its concrete type
					// decides how the from and to entities are read.
					Object persistent = persistentMgr.getObjectById(id);
					if (persistent != null){
						if (persistent instanceof Involvement) {
							Involvement involvement = (Involvement) persistent;
							fromObj = (TopologyObject) involvement.getFromEntity();
							toObj = (TopologyObject) involvement.getToEntity();
						}
						else if (persistent instanceof PlaceRel) {
							finder = PersistenceHelper.makeFinder();
							PlaceRelDAO placeRelDAO = new PlaceRelDAO();
							placeRelDAO = (PlaceRelDAO) finder.get(PlaceRelDAO.class, id);
							if(placeRelDAO != null){
								fromObj = (TopologyObject) placeRelDAO.getParent();
								toObj = (TopologyObject) placeRelDAO.getChild();
							}
						}
						else if (persistent instanceof LogicalDeviceLogicalDeviceRelBaseDAO) {
							finder = PersistenceHelper.makeFinder();
							LogicalDeviceLogicalDeviceRelDAO ldLdRelDAO = new LogicalDeviceLogicalDeviceRelDAO();
							ldLdRelDAO = (LogicalDeviceLogicalDeviceRelDAO) finder.get(LogicalDeviceLogicalDeviceRelDAO.class, id);
							if(ldLdRelDAO != null){
								fromObj = (TopologyObject) ldLdRelDAO.getParentLogicalDevice();
								toObj = (TopologyObject) ldLdRelDAO.getChildLogicalDevice();
							}
						}
						else if (persistent instanceof PhysicalDevicePhysicalDeviceRelDAO) {
							finder = PersistenceHelper.makeFinder();
							PhysicalDevicePhysicalDeviceRelDAO pdPdRelDAO = new PhysicalDevicePhysicalDeviceRelDAO();
							pdPdRelDAO = (PhysicalDevicePhysicalDeviceRelDAO) finder.get(PhysicalDevicePhysicalDeviceRelDAO.class, id);
							if(pdPdRelDAO != null){
								fromObj = (TopologyObject) pdPdRelDAO.getParentPhysicalDevice();
								toObj = (TopologyObject) pdPdRelDAO.getChildPhysicalDevice();
							}
						}
						else if (persistent instanceof EquipmentEquipmentRelDAO) {
							finder = PersistenceHelper.makeFinder();
							EquipmentEquipmentRelDAO eqEqRelDAO = new EquipmentEquipmentRelDAO();
							eqEqRelDAO = (EquipmentEquipmentRelDAO) finder.get(EquipmentEquipmentRelDAO.class, id);
							if(eqEqRelDAO != null){
								fromObj = (TopologyObject) eqEqRelDAO.getParentEquipment();
								toObj = (TopologyObject) eqEqRelDAO.getChildEquipment();
							}
						}
						else if (persistent instanceof EquipmentHolderEquipmentRel) {
							EquipmentHolderEquipmentRel eqHEqRel = (EquipmentHolderEquipmentRel) persistent;
							if(eqHEqRel != null){
								fromObj = (TopologyObject) eqHEqRel.getEquipment();
								// The from side is the contained equipment. The to side is the
								// equipment that owns the holder.
								toObj = (TopologyObject) eqHEqRel.getEquipmentHolder().getEquipment();
							}
						}
					}
					txToken = beginTransaction();
					// If either end could not be resolved, no edge is added, but the transaction
					// is still committed or rolled back in the finally block.
					if (fromObj != null && toObj != null) {
						addContainmentEdge(fromObj, toObj);
					}
				}
				catch (Exception e) {
					if(FeedbackProviderImpl.hasErrors()){
						rollbackTransaction(txToken);
					}
					if (debugEnabled)
						log.debug("", "ERROR:"+e.getMessage());
				}
				finally{
					if (finder!= null){
						finder.close();
					}
					if(!FeedbackProviderImpl.hasErrors()){  commitTransaction(txToken);}
					else	{	rollbackTransaction(txToken);}
					Utils.endUserEnvironment(env);
				}
			}
			else if (TopologyAction.DELETE.toString().equals(topoAsyncMessageObject.getAction()))
			{
				if (finder != null){
					finder.reset();
				}
				finder = PersistenceHelper.makeFinder();
				List<String> params = new ArrayList<String>();
				List<Object> values = new ArrayList<Object>();
				StringBuilder filterStr = new StringBuilder();
				filterStr.append("o.businessObject.referenceId = :pReferenceId ");
				params.add("pReferenceId");	

				try {
					// The reference id is the second "-"-separated part of the id. For example,
					// "X-42" gives 42, and "a-42-7" also gives 42. An id with no "-" or a
					// non-numeric part throws, and the catch below ends the delete for that id.
					values.add(Long.parseLong(id.split("-")[1]));
					finder.setJPQLFilter(filterStr.toString());
					if (!params.isEmpty()){
						finder.setParameters(params.toArray(new String[params.size()]),
								values.toArray(new Object[values.size()]));
					}

					env = Utils.startUserEnvironment(topoAsyncMessageObject.getSubject());
					String entityType = type;
					// This is a substring match. Any type name containing "Pipe" or "NetworkEdge"
					// deletes matching edges, and every other type deletes a node.
					if (entityType.contains("Pipe") || entityType.contains("NetworkEdge")){
						List<TopologyEdge> topologyEdge = new ArrayList<TopologyEdge>();
						finder.setResultClass(TopologyEdge.class);
						topologyEdge.addAll(finder.findMatches());
						txToken = beginTransaction();
						if (topologyEdge != null && !topologyEdge.isEmpty()){
							mgr.deleteTopologyEdge(topologyEdge);
						}
					}
					else {
						List<TopologyNode> topologyNodes = new ArrayList<TopologyNode>();
						finder.setResultClass(TopologyNode.class);
						topologyNodes.addAll(finder.findMatches());
						TopologyNode node = null;
						if (topologyNodes != null && !topologyNodes.isEmpty())
							node = topologyNodes.get(0);
						if ( node != null){
							TopologyRetriever topologyRetriever = new TopologyRetriever();
							Collection<TopologyEdge> topEdges = topologyRetriever.findTopologyEdgesForTopologyNode(node);
							// Edges are deleted before their node within the same transaction, so
							// no remaining edge points at the removed node.
							txToken = beginTransaction();
							if (topEdges != null && !topEdges.isEmpty()){
								mgr.deleteTopologyEdge(topEdges);
							}
							Collection<TopologyObject> coll = new ArrayList<TopologyObject>();
							coll.add(node);
							mgr.deleteTopologyNode(coll);
						}
					}
				}
				catch (Exception e) {
					if(FeedbackProviderImpl.hasErrors()){
						rollbackTransaction(txToken);
					}
					if (debugEnabled)
						log.debug("", "ERROR:"+e.getMessage());
				}
				finally{
					if (finder!= null){
						finder.close();
					}
					if(!FeedbackProviderImpl.hasErrors()){  commitTransaction(txToken);}
					else	{	rollbackTransaction(txToken);}
					Utils.endUserEnvironment(env);
				}
			}
		}
		catch(Exception e){
			if (debugEnabled)
				log.debug("", "ERROR:"+e.getMessage());
		}
		finally{
			if (finder!= null){
				finder.close();
			}
		}
	}

	
	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.topology.mapper.TopologyMapper#getNodeInformation(oracle.communications.inventory.api.entity.PipeTerminationPoint)
	 */
	@Override
	public TopologyNode getNodeInformation(PipeTerminationPoint tp)
			throws ValidationException {
		// A null termination point returns null. The policy check in finally still runs for that
		// early return.
		TopologyNode node = null;
		try{
			if (debugEnabled)
				log.debug("", "Executing getNodeInformation");
			if (tp == null)
				return null;
			// The point is reattached before its node is resolved.
			tp = (PipeTerminationPoint)tp.attach();

			node  = processTerminationPoint(tp, false);
		} catch (Exception e) {
			// Any failure is reported as a validation exception under the key
			// "topology.termPointProcessingError".
			log.validationException("topology.termPointProcessingError", e);
		}
		finally{
			RequestPolicyHelper.checkPolicy();
		}
		return node;
	}

	/**
	 * Find topology edge matching the cable.
	 *
	 * @param cablePair the pipe
	 * @param topoEdges the topology edges
	 * @param resource the resource used for a missing end point
	 * @return the matching topology edge, or null
	 * @throws ValidationException 
	 */
	private TopologyEdge findTopologyEdgeMatchingCablePair(Pipe cablePair, List<TopologyEdge> topoEdges, ConsumableResource resource) throws ValidationException{
		// The first termination point gives the from node. Each later one overwrites the to node,
		// so with more than two points the last one wins. The resource fills whichever end is
		// still missing, the from end first. Returns null when cablePair is null or no edge
		// matches. topoEdges must be non-null whenever cablePair is non-null.
		TopologyEdge topEdge =null;
		boolean foundCable = false;
		TopologyNode cablePairFromNode = null;
		TopologyNode cablePairToNode = null;
		if(cablePair != null){
			for (PipePipeTPRel pipePipeTPRel : cablePair.getPipeTerminationPoints()) {
				if (cablePairFromNode == null){
					// the first termination point gives the from node
					cablePairFromNode = processTerminationPoint(pipePipeTPRel.getPipeTerminationPoint(), true);
				}
				else { // if cablePairFromNode has already been assigned, then get the next endpoint
					cablePairToNode = processTerminationPoint(pipePipeTPRel.getPipeTerminationPoint(), true);
				}
			}
			// get the matching resource
			if(resource != null) {
				if(cablePairFromNode == null)
					cablePairFromNode = getTopologyNode(resource);
				else if(cablePairToNode == null)
					cablePairToNode = getTopologyNode(resource);
			}
			//loop through the topology edges
			// match their end points against the endpoints calculated earlier
			for (TopologyEdge topoEdge : topoEdges) {
				// topEdge holds the last edge examined, so it is cleared below when nothing
				// matched.
				topEdge = topoEdge;
				if (cablePairFromNode != null && cablePairToNode != null &&
						// check if the edge connects the two nodes in either direction
						(cablePairFromNode.equals(topoEdge.getFromNode()) && cablePairToNode.equals(topoEdge.getToNode())
								|| cablePairToNode.equals(topoEdge.getFromNode()) && cablePairFromNode.equals(topoEdge.getToNode()))){
					foundCable = true;
					break;
				}
			}
			if (!foundCable)
				topEdge = null;
		}
		
		return topEdge;

	}

	/**
	 * Find the maximum cable pairs between the end points of the cable pair.
	 * 
	 *
	 * @param childPipes the child pipes
	 * @param cablePair the cable pair
	 * @param checkAvailability whether to check availability
	 * @return the big decimal
	 */
	private BigDecimal findMaxCablePairs(List<Pipe> childPipes, Pipe cablePair, boolean checkAvailability){
		// Returns 0 when cablePair is null, when fewer than two ends resolve to nodes, or when an
		// exception occurs; the exception is logged at error level. Otherwise it delegates to the
		// overload that takes both nodes.
		TopologyNode fromNode = null;
		TopologyNode toNode = null;
		BigDecimal maxBandWidth = new BigDecimal(0);
		try {
			if(cablePair != null){
				for (PipePipeTPRel pipeTPRel : cablePair.getPipeTerminationPoints()) {
					if (fromNode == null){
						fromNode = processTerminationPoint(pipeTPRel.getPipeTerminationPoint(), true);
					}
					else {
						toNode = processTerminationPoint(pipeTPRel.getPipeTerminationPoint(), true);
					}
				}

				if (fromNode != null && toNode != null){
					maxBandWidth = findMaxCablePairs(childPipes, fromNode, toNode, checkAvailability);
				}
			}
		}
		catch (Exception e) {
			log.error("", e.getMessage());
		}
		return maxBandWidth;
	}

}
