package oracle.communications.inventory.api.topology;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.ObjectMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueSender;
import javax.jms.QueueSession;
import javax.naming.InitialContext;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionState;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.entity.PipeDirectionality;
import oracle.communications.inventory.api.entity.PipeDirectionalityPipePipeTPRelRel;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.TopologyAction;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.topology.mapper.TopologyMapper;
import oracle.communications.inventory.api.topology.utils.TopologyMessage;
import oracle.communications.inventory.api.util.AppServerPortUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Entry point for topology create, update and delete events. Each public method first re-reads the
 * system configuration. It returns early when topology is disabled or the current business
 * interaction context says to skip. Otherwise it either calls the TopologyMapper directly or posts
 * a TopologyMessage to the topology JMS queue.
 */
public class TopologyMsgHandler {
	
	private static Log log = LogFactory
			.getLog(TopologyMsgHandler.class);
	private static final String TOPOLOGY_PROPERTIES = "topologyProcess";
	/**
	 * Starts as true, so nothing is replicated until setupTopology has read the "disableTopology"
	 * property.
	 */
	private static boolean disableTopology = true;
	private static boolean processSynch = false;
	private static final String CONNECTION_FACTORY = "inventoryTPQueueCF";
	private static QueueConnectionFactory queueConnectionFactory = null;
	private static Queue queue = null;
	/**
	 * Set only after both JNDI lookups succeed with topology enabled. queueMsgPostUtil clears it
	 * on a send failure, so the next post repeats the lookups.
	 */
	private static boolean queueInitialized = false;
	private static AppServerPortUtil appServerUtil = AppServerPortUtil
			.getInstance();

	
	/**
	 * Looks up the connection factory and queue once and reuses them for later posts. If topology
	 * is disabled, the lookups are skipped and the flag stays false, so a later call retries.
	 */
	private static void initJMS() {
		if (queueInitialized) {
			return;
		}
		try {
			setupTopology();
			if (!disableTopology) {
				InitialContext initialContext = new InitialContext();
				queueConnectionFactory = (QueueConnectionFactory) initialContext
						.lookup(CONNECTION_FACTORY);
				queue = (Queue) initialContext.lookup("inventoryTPQueue");
				queueInitialized = true;			
			}
		} catch (Exception e) {
			String message = getErrorMessage(e.getStackTrace(),
					"Topology exception: ", e.toString());
			if (log.isDebugEnabled()) {
				log.debug("",message);
				}
			throw new RuntimeException(
					"Topology exception: JMS Setup for asynchronous topology process"
							+ " is not initialized properly."
							+ "Please check the log file for details.");
		}

	}

    /**
     * createTopology This method creates a topology object and if
     * disableTopology property of  is true it just return else it replicates
     * the requested CUD.
     *
     * @param entities a Collection of TopologyObjects
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *
     */

	public static void createTopology(Collection<TopologyObject> entities)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.createTopology");
		}
		// The configuration is read on every call, so changes to "disableTopology" or
		// "processSynchronous" apply on the next event.
		setupTopology();

		if (disableTopology) {
			return;
		}
		// A true result means the caller must not touch the topology in this context (see
		// isActiveBI).
		if (isActiveBI()) {
			return;
		}
		if (processSynch) { // process CUD subscription synchronously instead of posting a Queue
			TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
			mapper.handleEvent(entities, "ADD");// published CUD subscription event
		} else {
			// The two-argument overload runs setupTopology and the disabled and context checks
			// again before posting to the queue.
			createTopology(entities, true);
		}

		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.createTopology");
		}
	}

    /**
     * createTopology This method creates a topology object and if a
	 * parameter passed is "false" then process synchronously or else add msg to queue
     *
     * @param entities a Collection of TopologyObjects
	 * @param asyncMode true to post the change to the topology queue
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *
     */

	public static void createTopology(Collection<TopologyObject> entities, boolean asyncMode)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.createTopology");
		}
		setupTopology();

		if (disableTopology) {
			return;
		}
		if (isActiveBI()) {
			return;
		}
		// Here the caller chooses the mode. The "processSynchronous" property only matters in the
		// single-argument overload.
		if (!asyncMode) {
			TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
			mapper.handleEvent(entities, "ADD");// published CUD subscription event
		}
		else {
		initJMS();
		TopologyMessage createObject = null;
		Map<String, String> idType = new HashMap<String, String>();
		// Entries are keyed by oid, so entities sharing an oid collapse to one entry. An empty
		// collection still posts a message, with an empty map.
		for (TopologyObject topologyObject : entities) {
			idType.put(topologyObject.getOid(), topologyObject.getClass()
					.getCanonicalName());
		}
		createObject = new TopologyMessage(idType,
				TopologyAction.CREATE.toString(),
				appServerUtil.getCurrentSubject());
		// The message body is always a list holding exactly one TopologyMessage.
		ArrayList<TopologyMessage> msgObject = new ArrayList<TopologyMessage>();
		msgObject.add(createObject);
		queueMsgPostUtil(msgObject);
		}

		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.createTopology");
		}
	}
	
	
	/**
	 * updateTopology This method updates a topology object and if
	 * disableTopology property is true it just return else it replicates
	 * the requested CUD.
	 *
	 * @param entities a Collection of TopologyObjects
	 * @throws oracle.communications.inventory.api.exception.ValidationException
	 *
	 */

	public static void updateTopology(Collection<TopologyObject> entities)

			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.updateTopology");
		}
		setupTopology();

		if (disableTopology) {
			return;
		}
		if (isActiveBI()) {
			return;
		}
		if (processSynch) { // process CUD subscription synchronously instead of posting a Queue
			TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
			mapper.handleEvent(entities, "UPDATE");// published CUD subscription event
		} else {
			initJMS();
			TopologyMessage updateObject = null;
			Map<String, String> idType = new HashMap<String, String>();
			for (TopologyObject topologyObject : entities) {
				idType.put(topologyObject.getOid(), topologyObject.getClass()
						.getCanonicalName());
			}
			updateObject = new TopologyMessage(idType,
					TopologyAction.UPDATE.toString(),
					appServerUtil.getCurrentSubject());
			ArrayList<TopologyMessage> msgObject = new ArrayList<TopologyMessage>();
			msgObject.add(updateObject);
			queueMsgPostUtil(msgObject);
		}

		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.updateTopology");
		}
	}


	/**
	 * deleteTopology This method removes a topology object and if
	 * disableTopology is true it just return else it replicates
	 * the requested CUD.
	 *
	 * @param entities a Collection of TopologyObjects
	 * @throws oracle.communications.inventory.api.exception.ValidationException
	 *
	 */
	public static void deleteTopology(Collection<TopologyObject> entities)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.deleteTopology");
		}
		// discard delete triggered on partial CUD success
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		
		setupTopology();
		
		if (disableTopology) {
			return;
		}
		if (isActiveBI()) {
			return;
		}
		if (processSynch) { // process CUD subscription synchronously instead of posting a Queue
			TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
			mapper.handleEvent(entities, "DELETE");// published CUD subscription event
		} else {
			initJMS();
			TopologyMessage createObject = null;
			Map<String, String> idType = new HashMap<String, String>();
			for (TopologyObject topologyObject : entities) {
				idType.put(String.valueOf(topologyObject.getOid()), topologyObject.getClass()
						.getCanonicalName());
			}
			createObject = new TopologyMessage(idType,
					TopologyAction.DELETE.toString(),
					appServerUtil.getCurrentSubject());
			ArrayList<TopologyMessage> msgObject = new ArrayList<TopologyMessage>();
			msgObject.add(createObject);
			queueMsgPostUtil(msgObject);
		}

		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.deleteTopology");
		}
	}

	
	/**
	 * addContainmentEdges This method adds edges that represent the involvement
	 * of an entity inside the containment edge
	 *
	 * @param fromObject a From object of TopologyObjects
	 * @param toObjects a Collection of To objects of TopologyObjects
	 * @param involvements a Involvement edge representing from and to entity
	 * @throws oracle.communications.inventory.api.exception.ValidationException
	 *
	 */
	public static void addContainmentEdges(TopologyObject fromObject,
			Collection<TopologyObject> toObjects,
			Persistent... involvements) throws ValidationException {

		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.addContainmentEdges");
		}
		// The involvements are matched by position to toObjects. When any are given, there must be
		// at least as many as toObjects, or indexing past the end throws. When none are given, no
		// edge is added.
		int index = 0;

		for (TopologyObject toObject : toObjects) {
			if (involvements.length != 0) {
				addContainmentEdge(fromObject, toObject, involvements[index]);
			}
			index++;
		}
		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.addContainmentEdges");
		}
	}
	
	
	/**
	 * addContainmentEdge This method adds a edge that represent the involvement of an entity
	 * inside the containment edge or if
	 * disableTopology is true it just return else it replicates
	 * the requested CUD.
	 *
	 * @param fromObject a From object of TopologyObjects
	 * @param toObject a To object of TopologyObjects
	 * @param involvement a Involvement edge representing from and to entity
	 * @throws oracle.communications.inventory.api.exception.ValidationException
	 *
	 */
	public static void addContainmentEdge(TopologyObject fromObject,
			TopologyObject toObject, Persistent... involvement)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.addContainmentEdge");
		}
		setupTopology();
		if (disableTopology) {
			return;
		}
		if (isActiveBI()) {
			return;
		}
		// In synchronous mode the mapper gets only the two endpoints. The involvement objects are
		// used only for queued messages.
		if (processSynch) { // process CUD subscription synchronously instead of posting a Queue
			TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
			mapper.addContainmentEdge(fromObject, toObject);
		} else {
			initJMS();
			// Edges touching a Pipe or CustomObject are skipped only on the queued path. The
			// synchronous branch above still passes them to the mapper.
			if (fromObject instanceof Pipe || toObject instanceof Pipe
					|| fromObject instanceof CustomObject
					|| toObject instanceof CustomObject) {
				return;
			}
			TopologyMessage relObject = null;
			// A fresh map is created for each involvement, so each posted message carries only
			// the current one.
			Map<String, String> idType = new HashMap<String, String>();
			if (involvement != null) {

				for (Persistent rel : involvement) {
					idType = new HashMap<String, String>();
					idType.put(rel.getOid(), rel.getClass().getCanonicalName());
					relObject = new TopologyMessage(idType,
							TopologyAction.RELADD.toString(),
							appServerUtil.getCurrentSubject());
					ArrayList<TopologyMessage> msgObject = new ArrayList<TopologyMessage>();
					msgObject.add(relObject);
					queueMsgPostUtil(msgObject);
				}
			}
			
		}

		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.addContainmentEdge");
		}

	}
    
/**
 * removeInvolvement This method removes a edge (from the involvement) that represent inside of an entity
 * inside the containment edge or if disableTopology is true it just return else it replicates
 * the requested CUD.
 *
 * @param rel Involvement (which has to be removed) representing from and to entity
 * @throws oracle.communications.inventory.api.exception.ValidationException
 *
 */
    public static void removeInvolvement(Involvement rel)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.removeInvolvement");
		}

		Persistent fromEntity = rel.getFromEntity();
		Persistent toEntity = rel.getToEntity();
		// Only involvements whose two ends are both TopologyObjects have a containment edge.
		// Anything else is ignored without error.
		if (fromEntity instanceof TopologyObject
				&& toEntity instanceof TopologyObject) {
			removeContainmentEdge((TopologyObject) fromEntity,
					(TopologyObject) toEntity);
		}

		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.removeInvolvement");
		}
	}

    
    /**
     * removeContainmentEdge This method removes a edge (from the involvement) that represent inside of an entity
     * inside the containment edge or if disableTopology is true it just return else it replicates
     * the requested CUD.
     *
     * @param fromObject a From object of TopologyObjects
     * @param toObject a To object of TopologyObjects
     * @throws oracle.communications.inventory.api.exception.ValidationException
     *
     */
	public static void removeContainmentEdge(TopologyObject fromObject,
			TopologyObject toObject) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.removeContainmentEdge");
		}
		setupTopology();
		if (disableTopology) {
			return;
		}
		if (isActiveBI()) {
			return;
		}
		if (processSynch) { // process CUD subscription synchronously instead of posting a Queue
			TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
			mapper.removeContainmentEdge(fromObject, toObject);
		} else {
			initJMS();
			TopologyMessage relObject = null;
			Map<String, String> idType = new HashMap<String, String>();
			// A single entry maps "<from canonical class>+<from oid>" to "<to canonical class>+<to
			// oid>". An example is "...entity.Pipe+7" -> "...entity.PipeTerminationPoint+9". The
			// receiver has to split on "+" to recover the two ends.
			idType.put(fromObject.getClass().getCanonicalName() + "+"
					+ fromObject.getOid(), toObject.getClass()
					.getCanonicalName()
					+ "+" + toObject.getOid());
			relObject = new TopologyMessage(idType,
					TopologyAction.RELDEL.toString(),
					appServerUtil.getCurrentSubject());
			ArrayList<TopologyMessage> msgObject = new ArrayList<TopologyMessage>();
			msgObject.add(relObject);
			queueMsgPostUtil(msgObject);
		}

		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.removeContainmentEdge");
		}
	}
	
   /**
    * removeContainmentEdges This method removes edges (from the involvement) that represent inside of an entity
    * inside the containment edge or if disableTopology is false it replicates
    * the requested CUD.
    *
    * @param fromObject a From object of TopologyObjects
    * @param toObjects a Collection of To objects of TopologyObjects
    * @throws oracle.communications.inventory.api.exception.ValidationException
    *
    */

	public static void removeContainmentEdges(TopologyObject fromObject,
			Collection<TopologyObject> toObjects) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.removeContainmentEdges");
		}
		// Each edge is posted or mapped separately, and the configuration and context checks run
		// once per edge.
		for (TopologyObject toObject : toObjects) {
			removeContainmentEdge(fromObject, toObject);
		}
		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.removeContainmentEdges");
		}
	}

  
  /**
   * processConsumerTerminationPoint This method map hosts relation to the edge network entity or
   * delete hosts relation to the edge network entity based on the action passed, if disableTopology is
   * true it just return else it replicates the requested CUD.
   *
   * @param resource a From ConsumableResource of TopologyObjects
   * @param tp a To TerminationPoint of TopologyObjects
   * @param action "ASSIGN" to add the relation, any other value removes it
   * @throws oracle.communications.inventory.api.exception.ValidationException
   *
   */
public static void processConsumerTerminationPoint(
			ConsumableResource resource, PipeTerminationPoint tp, 
			String action)
			throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.processConsumerTerminationPoint");
		}
		setupTopology();
		if (disableTopology) {
			return;
		}
		if (isActiveBI()) {
			return;
		}
		
		// Always synchronous: "processSynchronous" is not consulted here, or in the pipe
		// direction, capacity, geometry and trail methods below.
		TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
		// The termination point is reloaded so the mapper works on its current persisted state
		// rather than the caller's copy.
		tp = tp.refresh();
		// The match is exact and case-sensitive. Any value other than "ASSIGN", including
		// misspellings, removes the relation. A null action throws.
		if(action.equals("ASSIGN")){
			mapper.addConsumerTerminationPoint(resource, tp);
		} else {
			mapper.removeConsumerTerminationPoint(resource, tp);
		}
		
		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.processConsumerTerminationPoint");
		}
	}

/**
 * Passes the direction relations straight to the mapper after the configuration and context
 * checks.
 */
public static void updatePipeDirection(HashSet<PipeDirectionalityPipePipeTPRelRel> pipeTPRels)
		throws ValidationException {
	if (log.isDebugEnabled()) {
		log.debug("",
				"Entering TopologyMsgHandler.updatePipeDirection");
	}
	setupTopology();
	if (disableTopology) {
		return;
	}
	if (isActiveBI()) {
		return;
	}
	
	TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
	mapper.updatePipeDirection(pipeTPRels);

	
	if (log.isDebugEnabled()) {
		log.debug("",
				"Exiting TopologyMsgHandler.updatePipeDirection");
	}
}

/**
 * Passes the pipe and its directionalities straight to the mapper after the configuration and
 * context checks.
 */
public static void deletePipeDirection(Pipe pipe,
		List<PipeDirectionality> pipeDirectionalities )
throws ValidationException {
if (log.isDebugEnabled()) {
  log.debug("",
		  "Entering TopologyMsgHandler.deletePipeDirection");
}
setupTopology();
if (disableTopology) {
  return;
}
if (isActiveBI()) {
  return;
}

TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
mapper.deletePipeDirection(pipe, pipeDirectionalities );


if (log.isDebugEnabled()) {
  log.debug("",
		  "Exiting TopologyMsgHandler.deletePipeDirection");
}
}
  /**
   * updateNetworkEdgeGeometry This method maps updated geometry of the edge network entities (pipe)
   * or it replicates the requested CUD if disableTopology is false of TopologyAction.
   *
   * @param edges a Collection of edge TopologyObjects
   * @throws oracle.communications.inventory.api.exception.ValidationException
   *
   */
@Deprecated
  public static void updateNetworkEdgeGeometry(Collection<TopologyObject> edges)
          throws ValidationException {
      if (log.isDebugEnabled()) {
          log.debug("",
                  "Entering TopologyMsgHandler.updateNetworkEdgeGeometry");
      }
      setupTopology();
      if (disableTopology) {
          return;
      }
      if (isActiveBI()) {
          return;
      }

      TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
      mapper.updateNetworkEdgeGeometry(edges);


      if (log.isDebugEnabled()) {
          log.debug("",
                  "Exiting TopologyMsgHandler.updateNetworkEdgeGeometry");
      }
  }
  
  /**
   * processTrailPipeEdge - This method maps network edge visual relation as Trail Pipe relation or
   * Delete Trail Pipe relation based on the action passed.
   *
   * @param pipe  - Trail Pipe
   * @param originatingTPs - Originating Pipe TPs
   * @param terminatingTPs - Terminating Pipe TPs of Trail Pipe
   * @param createEdge - Action of TopologyAction - Create or delete edge
   * @throws oracle.communications.inventory.api.exception.ValidationException
   */
  public static void processTrailPipeEdge(Pipe pipe,
		  List<PipeTerminationPoint> originatingTPs, 
		  List<PipeTerminationPoint> terminatingTPs, boolean createEdge)
		  throws ValidationException {
	  if (log.isDebugEnabled()) {
		  log.debug("",
				  "Entering TopologyMsgHandler.addTrailPipeEdge");
	  }
	  setupTopology();
	  if (disableTopology) {
		  return;
	  }
	  if (isActiveBI()) {
		  return;
	  }
	  TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
	  // A null trail path is passed. The overload below supplies one.
	  mapper.processTrailPipeEdge(pipe, originatingTPs, terminatingTPs, createEdge,null);
	  if (log.isDebugEnabled()) {
		  log.debug("",
				  "Exiting TopologyMsgHandler.addTrailPipeEdge");
	  }
  }

  
  public static void processTrailPipeEdge(Pipe pipe,
		  List<PipeTerminationPoint> originatingTPs, 
		  List<PipeTerminationPoint> terminatingTPs, boolean createEdge,
		  TrailPath path)
		  throws ValidationException {
	  if (log.isDebugEnabled()) {
		  log.debug("",
				  "Entering TopologyMsgHandler.addTrailPipeEdge");
	  }
	  setupTopology();
	  if (disableTopology) {
		  return;
	  }
	  if (isActiveBI()) {
		  return;
	  }
	  TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
	  mapper.processTrailPipeEdge(pipe, originatingTPs, terminatingTPs, createEdge,path);
	  if (log.isDebugEnabled()) {
		  log.debug("",
				  "Exiting TopologyMsgHandler.addTrailPipeEdge");
	  }
  }
  
  /**
   * completeTrailPipeConfiguration - This method maps visual relation as Terminating Pipe relation or
   * Delete Terminating Pipe relation based on the action passed.
   *
   * @param pipe - Pipe
   * @param pcv - Pipe configuration of Pipe
   * @param createEdge - Action of TopologyAction - Create or delete edge
   * @param enabledByPipes - Pipes enabling the Pipe
   * @throws oracle.communications.inventory.api.exception.ValidationException
   */
	public static void completeTrailPipeConfiguration(Pipe pipe,
			PipeConfigurationVersion pcv, boolean createEdge,
			List<Pipe> enabledByPipes) throws ValidationException {
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.completPipeConfiguration");
		}
		setupTopology();
		if (disableTopology) {
			return;
		}
		if (isActiveBI()) {
			return;
		}

		TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
		mapper.completeTrailPipeConfiguration(pipe, pcv,
				createEdge, enabledByPipes);

		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.completPipeConfiguration");
		}
	}
  
	/**
	 * updatePipeCapacity - This method maps capacity of trail pipe on edge if total capacity of enabled by pipes is
	 * changed.
	 *
	 * @param pipes - Enabling Trail Pipes
	 * @throws oracle.communications.inventory.api.exception.ValidationException
	 */
	public static void updatePipeCapacity(List<Pipe> pipes)
			throws ValidationException {
		
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.updatePipeCapacity");
		}
		setupTopology();
		if (disableTopology) {
			return;
		}
		if (isActiveBI()) {
			return;
		}
		TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
		mapper.updateEdgeCapacity(pipes);
		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.updatePipeCapacity");
		}
	}
	
	/**
	 * This overwrites shared static flags on every call, so the last caller's reading is what
	 * every thread sees.
	 */
	private static void setupTopology() {
		
		disableTopology = SystemConfig.getInstance().getBooleanProperty("disableTopology");
		processSynch = SystemConfig.getInstance().getBooleanProperty("processSynchronous");
	}

	
	/**
	 * updatePipeCapacityForCablePairs - This method maps capacity of pipes if total capacity of enabled by pipes/ services
	 * are changed for pre-assigned/unassigned cable pairs.
	 *
	 * @param pipes - Enabling Trail Pipes
	 * @throws oracle.communications.inventory.api.exception.ValidationException
	 */
	public static void updatePipeCapacityForCablePairs(List<Pipe> pipes)
			throws ValidationException {
		
		if (log.isDebugEnabled()) {
			log.debug("",
					"Entering TopologyMsgHandler.updatePipeCapacity");
		}
		setupTopology();
		if (disableTopology) {
			return;
		}
		if (isActiveBI()) {
			return;
		}
		TopologyMapper mapper = PersistenceHelper.makeTopologyMapper();
		mapper.updateEdgeCapacityForCablePairs(pipes);
		if (log.isDebugEnabled()) {
			log.debug("",
					"Exiting TopologyMsgHandler.updatePipeCapacity");
		}
	}
	
	
	/**
	 * Builds the prefix and exception text, then one stack frame per line using the platform line
	 * separator. A null stack yields just the first line.
	 */
	private static String getErrorMessage(StackTraceElement[] stack,
			String prefix, String exception) {

		String ls = System.getProperty("line.separator");
		StringBuilder message = new StringBuilder();
		message.append(prefix);
		message.append(exception).append(ls);
		if (stack != null) {
			for (int i = 0; i < stack.length; i++) {
				message.append(stack[i].toString()).append(ls);
			}
		}
		return message.toString();
	}
	
	/**
	 * Returns true, meaning skip topology work, in three cases. The first is when there is no user
	 * environment. The second is when the current interaction is an InventoryConfigurationVersion.
	 * The third is when an interaction is present but is not both INACTIVE and COMPLETED. It
	 * returns false when there is no current interaction, or when that interaction is INACTIVE and
	 * COMPLETED.
	 */
	private static boolean isActiveBI() {
		boolean status = true;
		UserEnvironment userEnvironment = UserEnvironmentFactory
				.getUserEnvironment();
		if (userEnvironment != null) {
			BusinessInteraction currentBI = (BusinessInteraction) userEnvironment
					.getBusinessInteraction();
			if (currentBI != null) {
				if (currentBI instanceof InventoryConfigurationVersion ) {
					return true;
				}else if(ObjectState.INACTIVE.equals(currentBI.getObjectState()) &&
						BusinessInteractionState.COMPLETED.equals(currentBI.getAdminState())) {
					if (log.isDebugEnabled()) {
						log.debug("","No CUD on topology as current context is in BI");
						}
					status = false;
				}
			} else
				status = false;
		}
		return status;
	}
   /**
    * Needs initJMS to have run first, because it uses the static connection factory and queue. A
    * new connection is opened and closed for every post.
    */
   static void queueMsgPostUtil(ArrayList<TopologyMessage> msgObject)
    {
        if(log.isDebugEnabled()){
        	log.debug("","Entered static method queueMsgPostUtil");
        }
        QueueConnection queueConnection = null;
        QueueSender qSender = null;
            try {
                queueConnection = queueConnectionFactory.createQueueConnection();
                queueConnection.start();
                // A non-transacted session, so the send does not wait for the caller's
                // transaction. Auto-acknowledge applies only on the consuming side.
                QueueSession queueSession = queueConnection.createQueueSession(false, QueueSession.AUTO_ACKNOWLEDGE);
                qSender = queueSession.createSender(queue);
                ObjectMessage objMsg = queueSession.createObjectMessage(msgObject);
                qSender.send(objMsg);

            } catch (JMSException e) {
                if(log.isDebugEnabled()){
                	log.debug("","Topo Async Invocation exception: ", e.getMessage());
                }
            		// Forces the next initJMS to repeat the JNDI lookups, in case the cached
            		// factory or queue has gone stale.
            		queueInitialized = false;
                throw new RuntimeException("Topology exception: This may be because of un-initialized JMS Setup for asynchronous topology process. Please check the error log for more details.");

            } finally {
                // Closing the connection also closes the session it created, as JMS requires. A
                // failure while closing is only logged at debug level and does not mask the result
                // of the send.
                try {
                    if (qSender != null) {
                        qSender.close();
                    }
                    if (queueConnection != null) {
                        queueConnection.close();
                    }
                } catch (JMSException e) {
                	if(log.isDebugEnabled()){
                    	log.debug("","Topo Async Invocation exception - Unable to close connection: ", e.getMessage());
                    }
                }
            }
      if(log.isDebugEnabled()){
    	  log.debug("","Exit static method queueMsgPostUtil");
      }
    }
	
	/**
	 * Maps a consumer relation on a pipe termination point when the involvement is created, and
	 * removes it when the involvement is deleted. Any other action does nothing.
	 */
	public  static void handleCommunicationEdgeforPtp(Involvement involvement, String action) 
			 throws ValidationException {
		 
		 if (log.isDebugEnabled()) {
				log.debug("",
						"Entering TopologyMsgHandler.handleCommunicationEdgeforPtp");
		 }
	 setupTopology();
	 if (disableTopology) {
		return;
	 }
	if (isActiveBI()) {
		return;
	 }
		 
		 Persistent fromEntity = involvement.getFromEntity();
		 Persistent toEntity = involvement.getToEntity();
		 ConsumableResource resource = null;
		 PipeTerminationPoint ptp = null;
		 Collection<TopologyObject> topObject = new ArrayList<TopologyObject>();
		 
		// Whichever end is a PipeTerminationPoint is taken as the termination point. The other end
		// must then be a ConsumableResource, or the cast throws. If neither end is one, nothing
		// happens.
		if(fromEntity instanceof PipeTerminationPoint){
			ptp = (PipeTerminationPoint) fromEntity;
			resource = (ConsumableResource) toEntity;
		} else if(toEntity instanceof PipeTerminationPoint){
			ptp = (PipeTerminationPoint) toEntity;
			resource = (ConsumableResource) fromEntity;
		}
		if (ptp != null) {
			// The pipes are collected only to test that the termination point carries at least
			// one. A termination point without pipes gets no consumer relation.
			HashSet<PipePipeTPRel> pipeTpRel = (HashSet) ptp.getPipes();
			for (PipePipeTPRel pipePipeTPRel : pipeTpRel) {
				topObject.add(pipePipeTPRel.getPipe());
			}
		}
		if (!Utils.isEmpty(topObject)) {
			// Action matching here ignores case, unlike processConsumerTerminationPoint.
			if ("CREATE".equalsIgnoreCase(action)) {
				processConsumerTerminationPoint(resource, ptp, "ASSIGN");
			} else if ("DELETE".equalsIgnoreCase(action)) {
				// Any value other than "ASSIGN" takes the remove path, so this string only has to
				// differ from "ASSIGN".
				processConsumerTerminationPoint(resource, ptp, "UNSSIGN");
			}
		}
	 }

	/**
	 * Unlike the other entry points, this one does not read the configuration or check the
	 * business interaction context. It always calls the mapper.
	 */
	public static void deleteTopologyForCablePairs(List<TopologyObject> fromNodes, List<TopologyObject> toNodes, List<TopologyObject> cables) {
		TopologyMapper mapper = PersistenceHelper
				.makeTopologyMapper();
		mapper.deleteTopologyForCablePairs(fromNodes, toNodes, cables);
	}
}
