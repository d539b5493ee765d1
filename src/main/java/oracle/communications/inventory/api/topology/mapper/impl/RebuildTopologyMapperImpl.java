/*
 * Rebuilds the whole topology graph from inventory data. It empties the topology tables through a
 * stored procedure, then recreates nodes, containment edges and service profile links class by
 * class in a fixed order of phases driven by reBuildTopology. Some phases schedule one
 * RebuildTopologyWork per class on a commonj WorkManager and wait for all of them; the others run
 * in the calling thread. Rows are read in chunks of at most chunkSize, and a node or edge chunk is
 * written in one transaction; on feedback errors it is rolled back and retried object by object,
 * and objects that still fail go into a shared static list. reBuildTopology replays that list at
 * the end and then marks the rebuild COMPLETED in a cluster cache entry; the name lists, type maps
 * and chunk size are static state set once when the class loads.
 */
package oracle.communications.inventory.api.topology.mapper.impl;

import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkManager;

import java.lang.reflect.Method;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Stack;
import java.util.StringTokenizer;

import javax.naming.NamingException;

import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.EquipmentEquipmentRel;
import oracle.communications.inventory.api.entity.EquipmentHolder;
import oracle.communications.inventory.api.entity.EquipmentHolderEquipmentRel;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDevicePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PlaceEquipmentRel;
import oracle.communications.inventory.api.entity.PlaceLogicalDeviceRel;
import oracle.communications.inventory.api.entity.PlaceNetworkNodeRel;
import oracle.communications.inventory.api.entity.PlaceNetworkRel;
import oracle.communications.inventory.api.entity.PlacePhysicalDeviceRel;
import oracle.communications.inventory.api.entity.PlaceRel;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.RebuildRequestState;
import oracle.communications.inventory.api.entity.TopologyEdge;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.TopologyProfileEdge;
import oracle.communications.inventory.api.entity.TopologyProfileNode;
import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.cache.impl.CacheManagerImpl;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.place.PlaceHelper;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.impl.TopologyRetriever;
import oracle.communications.inventory.api.topology.mapper.RebuildTopologyMapper;
import oracle.communications.inventory.api.topology.utils.RebuildTopologyWork;
import oracle.communications.inventory.api.util.AppServerPortUtil;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.TypeRegistry;

/**
 * RebuildTopologyMapperImpl will be used to update data in the topology tables
 * for all the inventory entities that are defined to be synchronized with the
 * Topology Graph.
 */
public class RebuildTopologyMapperImpl
    extends TopologyMapperImpl
    implements RebuildTopologyMapper {
    /**
     * The logger is keyed to the RebuildTopologyMapper interface rather than to this class. It is
     * shared by the static setup code, the static cache methods and every instance, including
     * instances created for scheduled work.
     */
    protected static Log log = LogFactory.getLog(RebuildTopologyMapper.class);
    /**
     * Captured once per instance when it is constructed. Instance methods test this field, while
     * the static methods call log.isDebugEnabled() each time they run.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    /**
     * Singleton configuration, read by setUpRebuildTopology for the topology.rebuildChunkSize
     * property.
     */
    private static SystemConfig config = SystemConfig.getInstance();

    /**
     * These six name lists are assigned only in setUpRebuildTopology, which the static block runs
     * once at class load. After that every instance and every scheduled work item reads the same
     * lists. A list whose block was not reached because setup threw first stays null.
     */
    private static List<String> threadedEntityList = null;
    private static List<String> nonThreadedEntityList = null;
    private static List<String> placeRelList = null;
    private static List<String> netNodeRelList = null;
    private static List<String> parentChildRelsList = null;
    private static List<String> networkLocationEntityCodeList = null;

    /**
     * Maps from simple names, such as "LogicalDevice" or "PlaceLogicalDeviceRel", to the classes
     * that the type registry marks as topology-enabled. A name with no entry yields null, and
     * reBuildTopology then skips that name without failing.
     */
    private static Map<String, Class> topoMap = null;
    private static Map<String, Class> topoRelsMap = null;

    /**
     * Becomes true only as the last statement of a setup that threw nothing. While it is false,
     * reBuildTopology returns before deleting or building anything.
     */
    private static boolean setUpSuccessful = false;

    /**
     * Caches the registry found by reflection so the lookup normally runs once. If the lookup
     * failed, the field stays null and the next call to getTypeRegistry tries again.
     */
    private static Object typeRegistry = null;

    /**
     * Looked up lazily on the first scheduling in reBuildTopology. Because the field is static,
     * the same manager then serves every later phase and every later rebuild.
     */
    private static WorkManager workMgr = null;
    /**
     * Name passed to AppServerPortUtil.getWorkManagerInstance to find the work manager.
     */
    private static final String WORK_MANAGER_FILENAME = "topologyProcess";
    /**
     * Set to true by setup. When true, reBuildTopology relinks the TopologyProfileNode and
     * TopologyProfileEdge rows as its last phase.
     */
    private static boolean rebuildServiceTopology;

    /**
     * Holds objects that failed even the one-by-one retry. The retry methods of every instance,
     * including instances handed to scheduled work, append to this one static list, and the
     * synchronized wrapper guards each call. reBuildTopology clears it at the start and replays
     * its contents at the end.
     */
    private static List<Persistent> troubleMakerEntityListForRetry = null;
    /**
     * Rows fetched per chunk. It starts at 500 and is replaced by the configured value; the
     * finally block of setup then sets it to MAX_CHUNK_SIZE when that value is above 500 or equal
     * to 0.
     */
    private static int chunkSize = 500;
    private static final int MAX_CHUNK_SIZE = 500;

    static {
        if (log.isDebugEnabled()) {
            log.debug("",
                      new Object[] { "Inside the RebuildTopologyMapperImpl Static Block" });
        }
        // Runs when the class loads, so the static state is in place before any instance exists. A
        // setup failure is only logged, so the class still loads, but setUpSuccessful then stays
        // false.
        setUpRebuildTopology();
    }

    /**
     * Fills the static name lists, reads the chunk size and fetches the topology-enabled type
     * maps. Exceptions are caught and logged rather than thrown. Only a run that gets through
     * every step sets setUpSuccessful.
     */
    private static void setUpRebuildTopology() {

        try {
            if (log.isDebugEnabled()) {
                log.debug("", new Object[] { "Getting Data from the property file" });
            }
            threadedEntityList = null;
            nonThreadedEntityList = null;
            placeRelList = null;
            netNodeRelList = null;
            parentChildRelsList = null;
            networkLocationEntityCodeList = null;

            rebuildServiceTopology = true;
            if (log.isDebugEnabled()) {
                log.debug("topology.rebuildServiceTopologyFlag",
                          new Object[] { rebuildServiceTopology });
            }

            // Created before the chunk size is read, so the trouble list exists even when that
            // read throws.
            troubleMakerEntityListForRetry = Collections.synchronizedList(new ArrayList<Persistent>(1));
            // If this read throws, chunkSize keeps its earlier value, which is 500 at class load.
            // The catch blocks below log the failure, and setUpSuccessful stays false because its
            // assignment at the end is never reached.
            chunkSize = config.getIntProperty("topology.rebuildChunkSize");
            log.info("topology.chunkSizeValue", false,
                     new Object[] { chunkSize });

            // threaded Entity List for Topology Rebuild
            if (log.isDebugEnabled()) {
                log.debug("topology.readingThreadedEntityList",
                          new Object[] {  });
            }
            // Threaded entities. reBuildTopology schedules one parallel work item per class in
            // this order, and orderTopologyEntities puts objects of these types in its first
            // group.
            String entities =
                "PropertyLocation,NetworkEntityCode,LogicalDevice,PhysicalDevice,Equipment,GeographicPlace";
            StringTokenizer entityTokens =
                new StringTokenizer(entities, ",");
            threadedEntityList = new ArrayList<String>(entityTokens.countTokens());
            while (entityTokens.hasMoreTokens()) {
                String entity = entityTokens.nextToken();
                threadedEntityList.add(entity);
            }

            // non threaded Entity List for Topology Rebuild
            if (log.isDebugEnabled()) {
                log.debug("topology.readingNonThreadedEntityList",
                          new Object[] {  });
            }
            // Non-threaded entities. reBuildTopology builds these one after another in this order
            // in its own thread: both network kinds, then network nodes, pipes and network edges.
            entities = "Network,PacketVirtualNetwork,NetworkNode,Pipe,NetworkEdge";
            entityTokens = new StringTokenizer(entities, ",");
            nonThreadedEntityList =
                    new ArrayList<String>(entityTokens.countTokens());
            while (entityTokens.hasMoreTokens()) {
                String entity = entityTokens.nextToken();
                nonThreadedEntityList.add(entity);
            }

            if (log.isDebugEnabled()) {
                log.debug("topology.readingPlaceRelEntityList",
                          new Object[] {  });
            }
            // place Relation List for Topology Rebuild
            // PlaceXxxRel (XXX = LogicalDevice,PhysicalDevice,Equipment,NetworkNode,Network,GeographicPlace)
            String rels = "LogicalDevice,PhysicalDevice,Equipment,NetworkNode,Network,GeographicPlace";
            // Each name X here is looked up in topoRelsMap as "Place" + X + "Rel", for example
            // "PlaceEquipmentRel". The exception is GeographicPlace, which maps to "PlaceRel".
            // orderTopologyRelEntities compares against these same names after stripping "Place"
            // and "Rel" from class names.
            StringTokenizer relTokens = new StringTokenizer(rels, ",");
            placeRelList = new ArrayList<String>(relTokens.countTokens());
            while (relTokens.hasMoreTokens()) {
                placeRelList.add(relTokens.nextToken());
            }


            if (log.isDebugEnabled()) {
                log.debug("topology.readingNetNodeRelEntityList",
                          new Object[] {  });
            }

            // Net Node Relation List for Topology Rebuild
            // NetNodeXxxRel (XXX = LogicalDevice,PhysicalDevice,Equipment,Network)
            rels = "LogicalDevice,PhysicalDevice,Equipment,Network";
            // Each name X is looked up as "NetNode" + X + "Rel", for example
            // "NetNodeEquipmentRel". reBuildTopology rebuilds these relation classes as parallel
            // work items after the parent-child relations.
            relTokens = new StringTokenizer(rels, ",");
            netNodeRelList = new ArrayList<String>(relTokens.countTokens());
            while (relTokens.hasMoreTokens()) {
                netNodeRelList.add(relTokens.nextToken());
            }

            if (log.isDebugEnabled()) {
                log.debug("topology.locationRelList",
                          new Object[] {  });
            }
            // Location Relation List for Topology Rebuild
            // (LogicalDevice,PhysicalDevice,Equipment)
            rels = "LogicalDevice,PhysicalDevice,Equipment";
            // These three classes get containment edges from their location codes.
            // buildTopologyRelForEntities hands them to the LogicalDevice, PhysicalDevice and
            // Equipment branches of rebuildTopologyEdge.
            relTokens = new StringTokenizer(rels, ",");
            networkLocationEntityCodeList = new ArrayList<String>(relTokens.countTokens());
            while (relTokens.hasMoreTokens()) {
                networkLocationEntityCodeList.add(relTokens.nextToken());
            }

            // Parent-Child Relation List for Topology Rebuild
            parentChildRelsList = new ArrayList<String>(1);
            // A parent-child relation class is added only when its entity appears in
            // threadedEntityList. With the fixed list above, all three are added. The names are
            // the exact simple names used as topoRelsMap keys and matched whole in
            // orderTopologyRelEntities.
            if (!threadedEntityList.isEmpty() && threadedEntityList.contains("LogicalDevice")) {
                parentChildRelsList.add("LogicalDeviceLogicalDeviceRel");
            }
            if (!threadedEntityList.isEmpty() && threadedEntityList.contains("PhysicalDevice")) {
                parentChildRelsList.add("PhysicalDevicePhysicalDeviceRel");
            }
            if (!threadedEntityList.isEmpty() && threadedEntityList.contains("Equipment")) {
                parentChildRelsList.add("EquipmentEquipmentRel");
            }

            if (log.isDebugEnabled()) {
                log.debug("",
                          new Object[] { "threadedEntityList -" +
                          threadedEntityList });
                log.debug("",
                          new Object[] { "nonThreadedEntityList -" +
                          nonThreadedEntityList });
                log.debug("",
                          new Object[] { "placeRelList -" + placeRelList });
                log.debug("",
                          new Object[] { "netNodeRelList -" + netNodeRelList });
                log.debug("",
                          new Object[] { "parentChildRelsList -" +
                          parentChildRelsList });
                log.debug("",
                          new Object[] { "networkLocationEntityCodeList -" +
                          networkLocationEntityCodeList });

            }

            // getTypeRegistry returns null when reflection fails. The next statement then throws a
            // NullPointerException, which the generic catch below logs, and setUpSuccessful stays
            // false.
            TypeRegistry typeRegistry =
                (TypeRegistry)getTypeRegistry();
            topoMap = typeRegistry.getTopologyEnabledMap();
            topoRelsMap = typeRegistry.getTopologyEnabledRelsMap();
            setUpSuccessful = true;
        } catch (NumberFormatException e) {
            // Logged only at debug level. Like any other failure here, it leaves setUpSuccessful
            // false, so reBuildTopology will not run.
            if (log.isDebugEnabled()) {
                log.debug("topology.invalidChunkSize",
                          new Object[] { e.getMessage() });
            }
        } catch (Exception ve) {
            // Any other setup failure, such as a registry lookup failure, is logged as an error
            // and not rethrown, so class loading is not interrupted.
            log.error("topology.rebuildPropertyLoadError", false,
                      new Object[] { ve.getMessage() });
        } finally {
            // Runs whether setup succeeded or not. For example, a configured 2000 becomes 500, 0
            // becomes 500, and 250 is kept. This is why the chunk-count divisions in the build
            // methods never divide by 0.
            if ((chunkSize > MAX_CHUNK_SIZE) || (chunkSize == 0)) {
                chunkSize = MAX_CHUNK_SIZE;
            }
        }
    }

    /*
     * Get the TypeRegistryBean instance.
     */
    protected static Object getTypeRegistry() {
        // Loads TypeRegistryBean by name and invokes its getInstance method through reflection,
        // then caches the result in the static field. On any failure it logs the message and
        // returns null. The field is still null after a failure, so the next call repeats the
        // attempt.
        if (typeRegistry == null) {
            try {
                Class tClass = Class.forName("oracle.communications.platform.persistence.impl.TypeRegistryBean");
                Method getInstanceMethod = tClass.getMethod("getInstance");
                typeRegistry =
                        (TypeRegistry)getInstanceMethod.invoke(tClass);
            } catch (Exception e) {
                log.error("topology.typeRegistryError", false,
                          new Object[] { e.getMessage() });
            }
        }
        return typeRegistry;
    }


    /**
     * Order the entities in the order of the threadedEntityList and 
     * nonThreadedEntityList
     * @param entities - Entity List that is passed from RebuildTopology work item
     * @return Collection<TopologyObject> - Collection of TopologyObjects arranged
     * in the order as per threadedEntityList and nonThreadedEntityList.
     */
    @Override
    public Collection<TopologyObject> orderTopologyEntities(Collection<TopologyObject> entities) {
        // Sorts entities into five groups and concatenates them: threaded-entity types first, then
        // networks, network nodes, pipes and network edges. Input order is kept within each group.
        // An object whose type is in neither list is left out of the result.
        Collection<TopologyObject> newEntityList = new ArrayList<TopologyObject>();
        List<TopologyObject> entityList = new ArrayList<TopologyObject>(1);
        List<TopologyObject> networkList = new ArrayList<TopologyObject>(1);
        List<TopologyObject> networkNodeList = new ArrayList<TopologyObject>(1);
        List<TopologyObject> pipeList = new ArrayList<TopologyObject>(1);
        List<TopologyObject> networkEdgeList = new ArrayList<TopologyObject>(1);

        for (TopologyObject entity : entities) {
            // Persistence classes carry a DAO suffix, so it is removed to get the entity name;
            // "LogicalDeviceDAO" becomes "LogicalDevice". BaseDAO is tested first because removing
            // only "DAO" from, say, "NetworkBaseDAO" would leave "NetworkBase", which matches no
            // list.
            String className = entity.getClass().getSimpleName();
            if (className.contains("BaseDAO")) {
                className = className.replace("BaseDAO", "");
            } else if (className.contains("DAO")) {
                className = className.replace("DAO", "");
            }

            // threadedEntityList is checked first with else-if, so only names missing from it can
            // reach the network groups.
            if (threadedEntityList.contains(className)) {
                entityList.add(entity);
            } else if (nonThreadedEntityList.contains(className)) {
                // Network and PacketVirtualNetwork share one group, so both kinds come before
                // every network node in the result.
                if ("Network".equals(className) || "PacketVirtualNetwork".equals(className)) {
                    networkList.add(entity);
                }
                if ("NetworkNode".equals(className)) {
                    networkNodeList.add(entity);
                }
                if ("Pipe".equals(className)) {
                    pipeList.add(entity);
                }
                if ("NetworkEdge".equals(className)) {
                    networkEdgeList.add(entity);
                }
            }
        }

        // The concatenation order fixes the result. For example, the input [Pipe p, LogicalDevice
        // d, NetworkNode n, Network w] comes out as [d, w, n, p].
        newEntityList.addAll(entityList);
        newEntityList.addAll(networkList);
        newEntityList.addAll(networkNodeList);
        newEntityList.addAll(pipeList);
        newEntityList.addAll(networkEdgeList);

        entityList = null;
        networkList = null;
        networkNodeList = null;
        pipeList = null;
        networkEdgeList = null;

        return newEntityList;
    }
    /**
     * Order the Relationships in the order of the placeRelList,
     * netNodeRelList and parentChildRelsList
     * @param relEntities - Relationships List that is passed from RebuildTopology work item
     * @return Collection<Persistent> - Collection of Rels arranged in the order as
     * per placeRelList, netNodeRelList and parentChildRelsList.
     */
    @Override
    public Collection<Persistent> orderTopologyRelEntities(Collection<Persistent> relEntities) {
        // Groups relationship objects into place relations, net-node relations and parent-child
        // relations, and returns them in that order. Input order is kept within each group, and
        // objects that match no group are left out of the result.
        Collection<Persistent> newEntityList = new ArrayList<Persistent>();
        List<Persistent> placeRelationshipList = new ArrayList<Persistent>(1);
        List<Persistent> netNodeRelationshipList = new ArrayList<Persistent>(1);
        List<Persistent> parentChildRelationshipList = new ArrayList<Persistent>(1);

        for (Persistent entity : relEntities) {
            // Uses the same DAO suffix stripping as orderTopologyEntities, so
            // "PlaceEquipmentRelDAO" becomes "PlaceEquipmentRel".
            String className = entity.getClass().getSimpleName();
            if (className.contains("BaseDAO")) {
                className = className.replace("BaseDAO", "");
            } else if (className.contains("DAO")) {
                className = className.replace("DAO", "");
            }

            // Removing every "Place" and then every "Rel" reduces a place relation to the related
            // entity name. For example, "PlaceEquipmentRel" becomes "EquipmentRel" and then
            // "Equipment", which is in placeRelList.
            String temp = className.replace("Place", "");
            temp = temp.replace("Rel", "");
            if (placeRelList.contains(temp)) {
                placeRelationshipList.add(entity);
            }

            // The same reduction is done with "NetNode", so "NetNodeEquipmentRel" gives
            // "Equipment". A place relation fails this test because its "Place" prefix survives:
            // "PlaceEquipmentRel" becomes "PlaceEquipment".
            temp = className.replace("NetNode", "");
            temp = temp.replace("Rel", "");
            if (netNodeRelList.contains(temp)) {
                netNodeRelationshipList.add(entity);
            }

            // Parent-child relations match by full name, for example
            // "LogicalDeviceLogicalDeviceRel". The two prefix tests above reduce that name to
            // "LogicalDeviceLogicalDevice", which is in neither list. The three tests are separate
            // ifs, so a name that passed more than one would be added once per matching group.
            if (parentChildRelsList.contains(className)) {
                parentChildRelationshipList.add(entity);
            }
        }

        newEntityList.addAll(placeRelationshipList);
        newEntityList.addAll(netNodeRelationshipList);
        newEntityList.addAll(parentChildRelationshipList);

        placeRelationshipList = null;
        netNodeRelationshipList = null;
        parentChildRelationshipList = null;


        return newEntityList;

    }

    /**
     * Rebuilds the whole topology.
     * @throws ValidationException
     */
    @Override
    public void reBuildTopology() throws ValidationException {
        // The start hook runs before the setup check, so it runs even when setup failed. The
        // matching end hook is called from the inner finally below.
        startRebuildTopology();
        log.info("topology.rebuildStarted", false, new Object[] {  });
        // The list is static and outlives a rebuild, so what an earlier rebuild left in it is
        // dropped here. The final retry below gets only what failed in this rebuild.
        if (troubleMakerEntityListForRetry != null) {
            troubleMakerEntityListForRetry.clear();
        }
        try {
            // Returning here still runs the finally blocks below. They check the trouble list, set
            // the cached status to COMPLETED, and call endRebuildTopology and the policy check,
            // even though nothing was rebuilt.
            if (!setUpSuccessful) {
                if (debugEnabled) {
                    log.debug("topology.setUpNotSuccessful",
                              new Object[] {  });
                }
                setUpSuccessful = false;
                return;
            }

            log.info("topology.deletingTables", false, new Object[] {  });
            // The build phases below recreate topology rows, and the existing ones are removed
            // first. A ValidationException thrown here is caught by the generic catch below, which
            // skips every build phase.
            deleteTopologyTables();
            log.info("topology.deletedTables", false, new Object[] {  });

            // Work items for the threaded entities. waitForAll below blocks on exactly this list.
            ArrayList<WorkItem> wiArray = new ArrayList<WorkItem>(1);

            log.info("topology.rebuildStartedFor", false, new Object[] {"threadedEntityList"});
            //Build for threadedEntityList
            for (String entity : threadedEntityList) {
                // A name the type registry does not mark as topology-enabled has no class and is
                // skipped.
                Class entityClass = topoMap.get(entity);
                if (entityClass != null) {
                    try {
                        // The work manager is looked up by name on first use and kept in the
                        // static field for the later parallel phases and later rebuilds.
                        if (workMgr == null) {
                            workMgr =
                                AppServerPortUtil.getWorkManagerInstance(WORK_MANAGER_FILENAME);
                        }
                        // Each work item gets its own mapper instance, so per-instance state such
                        // as debugEnabled belongs to that item. The static lists, chunk size and
                        // trouble list are shared by all items.
                        RebuildTopologyWork work =
                            new RebuildTopologyWork(entityClass,
                                                    new RebuildTopologyMapperImpl());
                        wiArray.add(workMgr.schedule(work));

                    } catch (IllegalArgumentException e) {
                        // A failed schedule is logged, and that class is left out of this phase;
                        // the other classes are still scheduled.
                        log.error("", false, new Object[] { e.getMessage() });
                    } catch (WorkException e) {
                        log.error("", false, new Object[] { e.getMessage() });
                    }
                }
            }
            try {
                // Blocks until every scheduled item completes or the timeout passes, so the next
                // phase starts only after the threaded node builds are over. An interrupt is
                // logged and the rebuild carries on.
                workMgr.waitForAll(wiArray, 9999999999L);
            } catch (InterruptedException e) {
                log.error("", false, new Object[] { e.getMessage() });
            }

            // Equipment-to-card containment edges come from EquipmentHolder rows. Each edge links
            // the holder's equipment to the equipment in the holder's child relation. This phase
            // runs in this thread after the wait above.
            log.info("topology.rebuildEquipmentCards", false, new Object[] {  });
            //equipment with cards from the equipment holders
            buildTopologyRelForEntities(EquipmentHolder.class);


            log.info("topology.rebuildStartedFor", false, new Object[] {"nonThreadedEntityList"});
            //Building for nonThreadedEntityList
            for (String entity : nonThreadedEntityList) {
                // Built in this thread, one class after another in list order, each finished
                // before the next. buildTopologyForEntity has no catch, so an exception here ends
                // the remaining phases through the generic catch below.
                Class entityClass = topoMap.get(entity);
                if (entityClass != null) {
                    buildTopologyForEntity(entityClass);
                }
            }

            log.info("topology.rebuildStartedFor", false, new Object[] {"propLocNetEntityCodeLDList"});
            //for propertyLocationNetworkEntityCodeList
            for (String entity : networkLocationEntityCodeList) {
                // Location-code edges for LogicalDevice, PhysicalDevice and Equipment.
                // buildTopologyRelForEntities catches its own exceptions, so one failing class
                // does not stop the others.
                Class entityClass = topoMap.get(entity);
                if (entityClass != null) {
                    buildTopologyRelForEntities(entityClass);
                }
            }

             //Building for placeRelList
            log.info("topology.rebuildStartedFor", false, new Object[] {"placeRelList"});
            for (String placeRel : placeRelList) {
                Class entityClass = null;
                // Containment between geographic places is stored in PlaceRel, so that name does
                // not follow the "Place" + X + "Rel" pattern used for the others. For example,
                // "Equipment" looks up "PlaceEquipmentRel".
                if ("GeographicPlace".equals(placeRel)){
                    entityClass = topoRelsMap.get("PlaceRel");
                } else {
                    entityClass =  topoRelsMap.get("Place" +placeRel +
                                                               "Rel");
                }
                
                if (entityClass != null) {
                    buildTopologyRelForEntities(entityClass);
                }
            }

            //Building for parentChildRelsList
            log.info("topology.rebuildStartedFor", false, new Object[] {"parentChildRelsList"});
            // Parent-child relation classes run as parallel work items, like the threaded
            // entities, with their own item list and their own wait.
            ArrayList<WorkItem> wiArrayParentChildRel = new ArrayList<WorkItem>(1);
            for (String parentChildRel : parentChildRelsList) {
                Class entityClass = topoRelsMap.get(parentChildRel);
                if (entityClass != null) {
                    try {
                        if (workMgr == null) {
                            workMgr =
                                AppServerPortUtil.getWorkManagerInstance(WORK_MANAGER_FILENAME);
                        }
                        RebuildTopologyWork work =
                            new RebuildTopologyWork(entityClass,
                                                    new RebuildTopologyMapperImpl());
                        wiArrayParentChildRel.add(workMgr.schedule(work));

                    } catch (IllegalArgumentException e) {
                        log.error("", false, new Object[] { e.getMessage() });
                    } catch (WorkException e) {
                        log.error("", false, new Object[] { e.getMessage() });
                    }
                }
            }

            try {
                // Waits for the parent-child relation work before any net-node relation work is
                // scheduled.
                workMgr.waitForAll(wiArrayParentChildRel, 9999999999L);
            } catch (InterruptedException e) {
                log.error("", false, new Object[] { e.getMessage() });
            }


            log.info("topology.rebuildStartedFor", false, new Object[] {"netNodeRelList"});
            ArrayList<WorkItem> wiArrayNetNodeRel = new ArrayList<WorkItem>(1);
            for (String netNodeRel : netNodeRelList) {
                log.info("topology.rebuildStartedFor", false, new Object[] {"net node relation" ,  netNodeRel});   
                // For example, "Network" looks up "NetNodeNetworkRel"; a missing key skips that
                // relation class.
                Class entityClass =
                    topoRelsMap.get("NetNode" + netNodeRel + "Rel");
                if (entityClass != null) {
                    try {
                        if (workMgr == null) {
                            workMgr =
                                    AppServerPortUtil.getWorkManagerInstance(WORK_MANAGER_FILENAME);
                        }
                        RebuildTopologyWork work =
                            new RebuildTopologyWork(entityClass,
                                                    new RebuildTopologyMapperImpl());
                        wiArrayNetNodeRel.add(workMgr.schedule(work));

                    } catch (IllegalArgumentException e) {
                        log.error("", false, new Object[] { e.getMessage() });
                    } catch (WorkException e) {
                        log.error("", false, new Object[] { e.getMessage() });
                    }
                }
            }
            try {
                // Last wait. Profile relinking below starts only after the net-node relation work
                // is over.
                workMgr.waitForAll(wiArrayNetNodeRel, 9999999999L);
            } catch (InterruptedException e) {
                log.error("", false, new Object[] { e.getMessage() });
            }


            // Profiles are matched to the recreated topology nodes and edges by reference id and
            // business object type, so this phase comes after every node and edge phase. Nodes are
            // relinked before edges.
            if (rebuildServiceTopology) {
                log.info("topology.rebuildServiceTopology", false, new Object[] {  });
                rebuildTopologyProfile(TopologyProfileNode.class);
                rebuildTopologyProfile(TopologyProfileEdge.class);
            }

        } catch (Exception e) {

            // Any exception from the phases above ends the rebuild early and is logged only at
            // debug level. The finally block still runs.
            if (debugEnabled) {
                log.debug("", new Object[] { e.getMessage() });
            }
        } finally {
            // process & reload the troublemaker list
          
            try {
                // The last attempt for objects that failed both their chunk transaction and the
                // one-by-one retry during this rebuild.
                if (troubleMakerEntityListForRetry != null && 
                    !troubleMakerEntityListForRetry.isEmpty()) {
                    log.info("topology.retryRebuildTopology", false, new Object[] {  });
                    retryRebuildTopology(troubleMakerEntityListForRetry);
                }
            } catch (Exception e){
                if (debugEnabled) {
                    log.debug("", new Object[] { e.getMessage() });
                }
            } finally {
                log.info("topology.rebuildEnded", false, new Object[] {  });
                if (debugEnabled) {
                    log.debug("topology.rebuildTopologyUpdate", new Object[] { "" });
                }
                RebuildRequestState rebuildRequest =
                    (RebuildRequestState)getClusterAwareRebuildTopologyRequest("RebuildStatus");
                // The shared cache entry is marked COMPLETED on every path: success, early return
                // or exception.
                updateClusterAwareRebuildTopologyRequest(RebuildRequestState.COMPLETED);
                if (debugEnabled) {
                    log.debug("topology.rebuildState", new Object[] { "completed" });
                }
                endRebuildTopology();
              
             }
            
            // Runs after the status update and the end hook, as the last step on every path.
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Will be called at the beginning of a Rebuild Topology business method. Hook method,
     * does nothing here.
     */
    public void startRebuildTopology() {
    }

    /**
     * Will be called at the end of a Rebuild Topology business method. Hook method,
     * does nothing here.
     */
    public void endRebuildTopology() {
    }


    /**
     * Invokes the procedure for deleting topology tables content.
     * @throws ValidationException
     */
    private void deleteTopologyTables() throws ValidationException {
        if (debugEnabled) {
            log.debug("",
                      new Object[] { "Inside deleteTopologyTables() " });
        }
        // Empties the topology tables by calling the sp_delete_topology_data stored procedure.
        // What the procedure deletes is defined in the database.
        Connection conn = null;
        CallableStatement stmt = null;
        ResultSet rs = null;
        try {
            // Obtains a JDBC connection from Utils; a NamingException from the data source lookup
            // is handled below.
            conn = Utils.getConnection(true, false);

            stmt =
                    conn.prepareCall("{ CALL sp_delete_topology_data()} ");
            rs = stmt.executeQuery();

        } catch (NamingException ne) {
            // Both failure kinds are logged as fatal and rethrown as ValidationException carrying
            // the cause. reBuildTopology catches that exception and skips every build phase.
            log.fatal("topology.errorWhileGettingDataSource", new Object[] {  });
            throw new ValidationException("topology.errorWhileGettingDataSource",
                                          ne);
        } catch (SQLException sqle) {
            log.fatal("topology.errorExecutionStoredProcedure",
                      new Object[] {  });
            throw new ValidationException("topology.errorExecutionStoredProcedure",
                                          sqle);
        } finally {
            // The statement is closed before the connection. A failure while closing is logged at
            // debug level and not rethrown, so it does not replace the outcome of the call.
            try {
                if (stmt != null) {
                    stmt.close();
                }
                if (conn != null) {
                    conn.close();
                }


            } catch (SQLException sqle) {
                if (debugEnabled) {
                    log.debug("",
                              new Object[] { sqle.getMessage() });
                }
            }
        }
    }

    /**
     * The rebuild method for TopologyProfile entities.
     * @param entityClass
     * @throws ValidationException
     */
    private void rebuildTopologyProfile(Class entityClass) throws ValidationException {
        if (debugEnabled) {
            log.debug("topology.rebuildTopologyProfile",
                      new Object[] {  });
        }
        // Both counts start at 0. If an exception escapes before errCount_end is read, the finally
        // block compares 0 with errCount_begin.
        int errCount_begin = 0;
        int errCount_end = 0;

        // One transaction covers every chunk of the class, so the profiles are committed or rolled
        // back together. The node and edge builds, by contrast, use one transaction per chunk.
        String txToken = beginTransaction();

        long startTime = System.currentTimeMillis();
        Finder f = null;


        try {
            log.info("topology.rebuildTopologyProfileStarted", false,
                     new Object[] {  });
            errCount_begin =
                    FeedbackProviderImpl.getFeedbackProvider().getErrors().size();

            f = PersistenceHelper.makeFinder();
            f.setResultClass(entityClass);
            // Counts all rows of the class to size the loop. With chunkSize 500: 1200 rows give
            // 1200 / 500 = 2 with remainder 200, so 3 chunks; exactly 1000 rows give 2 chunks; 300
            // rows give 0 plus 1 = 1 chunk; 0 rows give 0 chunks, and the loop is skipped.
            int entitySize = f.findMatches().size();

            int noOfChunks = entitySize / chunkSize;
            if (((entitySize > 0) && (noOfChunks == 0)) ||
                (entitySize % chunkSize > 0)) {
                noOfChunks += 1;
            }
            log.info("topology.noOfChunks", false,
                     new Object[] { entityClass.getSimpleName(), noOfChunks });
            for (int index = 0; index < noOfChunks; index++) {
                f = PersistenceHelper.makeFinder();
                List<Persistent> nodes = new ArrayList<Persistent>(1);

                // Ordering by id keeps the row order the same from one range query to the next, so
                // consecutive chunks follow each other. For index 2 with chunkSize 500, setRange
                // is passed 1000 and 1499.
                f.addAscendingOrdering(new String[] { "id" });
                f.setRange(chunkSize * index,
                           chunkSize * index + chunkSize - 1);
                f.setResultClass(entityClass);
                nodes.addAll(f.findMatches());

                log.info("topology.nodesFetchedInChunk", false,
                         new Object[] { nodes.size(), index + 1 });

                for (Persistent tpNode : nodes) {

                    // A new retriever is made for each row to look up the topology node or edge
                    // recreated earlier in this rebuild.
                    TopologyRetriever tRetriever = new TopologyRetriever();
                    // The class name decides the cast. A TopologyProfileNode goes through this
                    // branch, and every other class is cast to TopologyProfileEdge.
                    if ("TopologyProfileNode".equals(entityClass.getSimpleName())) {

                        TopologyProfileNode topoProfileNode =
                            (TopologyProfileNode)tpNode;
                        long referenceId = topoProfileNode.getReferenceId();
                        long typeId = topoProfileNode.getBusinessObjectTypeId();
                        TopologyNode tNode =
                            tRetriever.findTopologyNodeByReference(referenceId,
                                                                   typeId);
                        topoProfileNode.attach();
                        topoProfileNode.setTopologyNode(tNode);
                        updateEntity(topoProfileNode);

                    } else {

                        TopologyProfileEdge topoProfileEdge =
                            (TopologyProfileEdge)tpNode;
                        long referenceId = topoProfileEdge.getReferenceId();
                        long typeId = topoProfileEdge.getBusinessObjectTypeId();
                        List<TopologyEdge> tEdges =
                            tRetriever.findTopologyEdgeByReference(referenceId,
                                                                   typeId);
                        // An edge profile is linked only when the reference matches exactly one
                        // topology edge. With zero or several matches, the profile is left
                        // unchanged, and no feedback error is added here.
                        if (tEdges != null && tEdges.size() == 1) {
                            topoProfileEdge.attach();
                            topoProfileEdge.setTopologyEdge(tEdges.get(0));
                            updateEntity(topoProfileEdge);
                        }
                    }

                }
            }

           
            errCount_end =
                    FeedbackProviderImpl.getFeedbackProvider().getErrors().size();
            // Failure is judged by the feedback errors added since this call began, not by
            // hasErrors. Errors left over from earlier rebuild steps therefore do not count. The
            // profiles are committed only when there are none.
            if ((errCount_end - errCount_begin) != 0) {
                rollbackTransaction(txToken);
                if (debugEnabled) {
                    log.debug("topology.transactionRolledBack",
                              new Object[] { });
                }
            } else {
                commitTransaction(txToken);
            }


        } finally {
            if (f != null) {
                f.close();
            }
            long endTime = System.currentTimeMillis();
            if (debugEnabled) {
                log.debug("topology.rebuildTopologyUpdate",
                          new Object[] { entityClass.getSimpleName() });
            }
            log.info("topology.rebuildCompletedFor", false,
                     new Object[] { "", entityClass.getSimpleName(),
                                    (endTime - startTime) });

            // Also evaluated when the loop threw. In that case errCount_end still holds 0, so the
            // difference is non-zero only if errCount_begin was non-zero.
            if ((errCount_end - errCount_begin) != 0) {
                log.error("topology.rebuildProfileFailed", false,
                          new Object[] { "Service Topology" });
                rollbackTransaction(txToken);
                if (debugEnabled) {
                    log.debug("topology.transactionRolledBack",
                              new Object[] {  });
                }
            }
        }
    }


    /**
     * Final replay of the trouble list. Each object is handled by type in its own transaction:
     * nodes are rebuilt, and for devices and equipment their location-code edges are rebuilt too.
     * A failure here is rolled back and logged only at debug level, and this method adds nothing
     * back to the list. The instanceof chain uses the first matching branch, and an object that
     * matches no branch is passed over.
     */
    private void retryRebuildTopology(List<Persistent> retrierList) throws ValidationException{
        if (debugEnabled) {
            log.debug("topology.retryRebuildTopologyEdge", new Object[] {});
        }
        for (Persistent topObj : retrierList) {
            if (topObj instanceof LogicalDevice) {
                LogicalDevice device = (LogicalDevice)topObj;
                String txToken = null;

                try {
                    txToken =  beginTransaction();
                    // The device node is recreated first, in the same transaction as the location
                    // edges below.
                    processLogicalDevice(device);
                    TopologyObject parentObject = null;
                    TopologyObject childObject = null;

                    LogicalDevice ld = device;
                    PropertyLocation pl_parentCode = ld.getPropertyLocation();
                    NetworkEntityCode nw_parentCode =
                        ld.getNetworkEntityCode();

                    // Location edges depend on which codes are set. With only a PropertyLocation,
                    // the edge runs from the PropertyLocation to the device. With a
                    // NetworkEntityCode, the edge runs from that code to the device. When both are
                    // set, an extra PropertyLocation to NetworkEntityCode edge is added, giving PL
                    // -> NEC -> device and no direct PL -> device edge.
                    if(pl_parentCode != null && nw_parentCode == null) {
                        parentObject = pl_parentCode;
                        childObject = ld;
                        if (parentObject != null &&
                            childObject != null) {
                            addContainmentEdge(parentObject,
                                               childObject);
                            if (debugEnabled) {
                                log.debug("topology.topoEntityCreated",
                                          new Object[] { "NetworkLocationEntityCode_LogicalDevice",
                                                         ld.getOid() });
                            }
                        }
                    }

                     if (nw_parentCode != null)  {
                        parentObject = nw_parentCode;
                        childObject = ld;
                        if (parentObject != null &&
                            childObject != null) {
                            addContainmentEdge(parentObject,
                                               childObject);
                            if (debugEnabled) {
                                log.debug("topology.topoEntityCreated",
                                          new Object[] { "NetworkLocationEntityCode_LogicalDevice",
                                                         ld.getOid() });
                            }
                        }
                    }

                    if(pl_parentCode != null && nw_parentCode != null){
                             addContainmentEdge(pl_parentCode, nw_parentCode);

                             if (debugEnabled) {
                                 log.debug("topology.topoEntityCreated",
                                           new Object[] { "PropertyLocation_NetworkEntityCode",
                                                          ld.getOid() });
                             }
                    }
                    // Commits only when no feedback errors are present. Otherwise the node and its
                    // edges are rolled back together.
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "LogicalDevice",
                                                     (device.getName() ==
                                                      null) ?
                                                     device.getId() :
                                                     device.getName() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed", new Object[] {
                                      false, "LogicalDevice",
                                      device.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    // An exception undoes this object only, and the loop continues with the next
                    // trouble maker. txToken is still null if beginTransaction itself threw.
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed", new Object[] {
                                  false, "LogicalDevice",
                                  device.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }

            } else if (topObj instanceof PhysicalDevice) {
                PhysicalDevice device = (PhysicalDevice)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    // Physical devices have only a PropertyLocation parent, so at most one
                    // location edge is added after the node is recreated.
                    processPhysicalDevice(device);

                    TopologyObject parentObject = null;
                    TopologyObject childObject = null;

                    PhysicalDevice pd = device;
                    PropertyLocation pl_parentCode =
                        pd.getPropertyLocation();
                    if (pl_parentCode != null) {
                        parentObject = pl_parentCode;
                        childObject = pd;
                        if (parentObject != null &&
                            childObject != null) {
                            addContainmentEdge(parentObject,
                                               childObject);
                            if (debugEnabled) {
                                log.debug("topology.topoEntityCreated",
                                          new Object[] { "NetworkLocationCode_PhysicalDevice",
                                                         pd.getOid() });
                            }
                        }
                    }

                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "PhysicalDevice",
                                                     (device.getName() ==
                                                      null) ?
                                                     device.getId() :
                                                     device.getName() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false,
                                                     "PhysicalDevice",
                                                     device.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false, "PhysicalDevice",
                                                 device.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }

            } else if (topObj instanceof Equipment) {
                Equipment equipment = (Equipment)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    processEquipment(equipment);

                    TopologyObject parentObject = null;
                    TopologyObject childObject = null;

                    Equipment eq = equipment;
                    PropertyLocation pl_parentCode =
                        eq.getPropertyLocation();
                    if (pl_parentCode != null) {
                        parentObject = pl_parentCode;
                        childObject = eq;
                        if (parentObject != null &&
                            childObject != null) {
                            addContainmentEdge(parentObject,
                                               childObject);
                            if (debugEnabled) {
                                log.debug("topology.topoEntityCreated",
                                          new Object[] { "NetworkLocationCode_Equipment",
                                                         eq.getOid() });
                            }
                        }
                    }
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "Equipment",
                                                     (equipment.getName() ==
                                                      null) ?
                                                     equipment.getId() :
                                                     equipment.getName() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false, "Equipment",
                                                     equipment.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false, "Equipment",
                                                 equipment.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }

            } else if (topObj instanceof GeographicPlace) {
                GeographicPlace place = (GeographicPlace)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    // Places, network nodes and network edges are only reprocessed; this method
                    // adds no containment edges for them.
                    processPlace(place);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "GeographicPlace",
                                                     (place.getName() ==
                                                      null) ?
                                                     place.getId() :
                                                     place.getName() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false,
                                                     "GeographicPlace",
                                                     place.getEntityId() });
                        }
                        rollbackTransaction(txToken);

                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false, "GeographicPlace",
                                                 place.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObj instanceof NetworkNode) {
                NetworkNode netNode = (NetworkNode)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    processNetworkNode(netNode);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "NetworkNode",
                                                     (netNode.getName() ==
                                                      null) ?
                                                     netNode.getId() :
                                                     netNode.getName() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false, "NetworkNode",
                                                     netNode.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false, "NetworkNode",
                                                 netNode.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }

            } else if (topObj instanceof NetworkEdge) {
                NetworkEdge netEdge = (NetworkEdge)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    processNetworkEdge(netEdge);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "NetworkEdge",
                                                     (netEdge.getName() ==
                                                      null) ?
                                                     netEdge.getId() :
                                                     netEdge.getName() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false, "NetworkEdge",
                                                     netEdge.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false, "NetworkEdge",
                                                 netEdge.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }

            } else if (topObj instanceof Pipe) {
                Pipe pipe = (Pipe)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction(); 
                    // processPipe builds the edge object, and createEdges stores it inside this
                    // transaction.
                    TopologyEdge newEdge = processPipe(pipe, false);
                    if (pipe != null) {
                        List<TopologyObject> edgeList =
                            new ArrayList<TopologyObject>(1);
                        edgeList.add(newEdge);
                        createEdges(edgeList);
                    }
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "Pipe",
                                                     (pipe.getName() ==
                                                      null) ?
                                                     pipe.getId() :
                                                     pipe.getName() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false, "Pipe",
                                                     pipe.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false, "Pipe",
                                                 pipe.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }

            } else if (topObj instanceof Involvement) {
                Involvement involvement = (Involvement)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    TopologyObject parentObject = null;
                    TopologyObject childObject = null;
                    // Relationship objects need only one containment edge, from the from-end or
                    // parent to the to-end or child. Both ends are passed to addContainmentEdge as
                    // they are.
                    parentObject =
                            (TopologyObject)involvement.getFromEntity();
                    childObject = (TopologyObject)involvement.getToEntity();

                    addContainmentEdge(parentObject, childObject);

                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "Involvement",
                                                     involvement.getOid() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false, "Involvement",
                                                     involvement.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false, "Involvement",
                                                 involvement.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }

            } else if (topObj instanceof PlaceRel) {
                PlaceRel rel = (PlaceRel)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    TopologyObject parentObject = null;
                    TopologyObject childObject = null;
                    parentObject =
                            (TopologyObject)rel.getParent();
                    childObject = (TopologyObject)rel.getChild();

                    addContainmentEdge(parentObject, childObject);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "PlaceRel",
                                                     rel.getOid() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false, "PlaceRel",
                                                     rel.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false, "PlaceRel",
                                                 rel.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObj instanceof LogicalDeviceLogicalDeviceRel) {
                LogicalDeviceLogicalDeviceRel rel =
                    (LogicalDeviceLogicalDeviceRel)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    TopologyObject parentObject = null;
                    TopologyObject childObject = null;

                    parentObject =
                            (TopologyObject)rel.getParentLogicalDevice();
                    childObject =
                            (TopologyObject)rel.getChildLogicalDevice();

                    addContainmentEdge(parentObject, childObject);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "LogicalDeviceLogicalDeviceRel",
                                                     rel.getOid() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false,
                                                     "LogicalDeviceLogicalDeviceRel",
                                                     rel.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false,"LogicalDeviceLogicalDeviceRel",
                                                 rel.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObj instanceof PhysicalDevicePhysicalDeviceRel) {
                PhysicalDevicePhysicalDeviceRel rel =
                    (PhysicalDevicePhysicalDeviceRel)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    TopologyObject parentObject = null;
                    TopologyObject childObject = null;

                    parentObject =
                            (TopologyObject)rel.getParentPhysicalDevice();
                    childObject =
                            (TopologyObject)rel.getChildPhysicalDevice();

                    addContainmentEdge(parentObject, childObject);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "PhysicalDevicePhysicalDeviceRel",
                                                     rel.getOid() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false,
                                                     "PhysicalDevicePhysicalDeviceRel",
                                                     rel.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false,"PhysicalDevicePhysicalDeviceRel",
                                                 rel.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObj instanceof EquipmentEquipmentRel) {
                EquipmentEquipmentRel rel =
                    (EquipmentEquipmentRel)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    TopologyObject parentObject = null;
                    TopologyObject childObject = null;

                    parentObject =
                            (TopologyObject)rel.getParentEquipment();
                    childObject =
                            (TopologyObject)rel.getChildEquipment();

                    addContainmentEdge(parentObject, childObject);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "EquipmentEquipmentRel",
                                                     rel.getOid() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false,
                                                     "EquipmentEquipmentRel",
                                                     rel.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false,"EquipmentEquipmentRel",
                                                 rel.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObj instanceof EquipmentHolder) {
                EquipmentHolder rel = (EquipmentHolder)topObj;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    TopologyObject parentObject = null;
                    TopologyObject childObject = null;

                    // A holder with no child equipment relation leaves childObject null. In that
                    // case no edge is added, and the transaction still commits when no feedback
                    // errors exist.
                    parentObject = (TopologyObject)rel.getEquipment();
                    if(rel.getChildEquipment() != null){
                    	childObject = (TopologyObject)rel.getChildEquipment().getEquipment();
                    }
                    

                    if (parentObject != null && childObject != null){                    	
                        addContainmentEdge(parentObject, childObject);
                    }                    
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "EquipmentHolder",
                                                     rel.getOid() });
                        }
                    } else {
                        if (debugEnabled) {
                            log.debug("topology.rebuildFailed",
                                      new Object[] { false,
                                                     "EquipmentHolder",
                                                     rel.getEntityId() });
                        }
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                        log.debug("topology.rebuildFailed",
                                  new Object[] { false,"EquipmentHolder",
                                                 rel.getEntityId() });
                    }
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            }
        }
    }


   /**
    * Processes the Topology Building logic for the entity.
    * @param entityClass
    * @throws ValidationException
    */
    @Override
    public void buildTopologyForEntity(Class entityClass) throws ValidationException {
        long startTime = System.currentTimeMillis();
        if (debugEnabled) {
            log.debug("topology.buildTopologyForEntity",
                      new Object[] { entityClass.getSimpleName() });
        }

        // Builds nodes for one entity class chunk by chunk, passing each chunk to
        // processRebuildAdds, which uses one transaction per chunk. There is no catch here, so an
        // exception reaches the caller after the finally block has run the policy check and logged
        // the timing.
        Finder f = null;
        int entitySize = 0;
        try {
            f = PersistenceHelper.makeFinder();
            f.setResultClass(entityClass);
            // Counts every row of the class to get the chunk count. For example, 1200 rows with
            // chunkSize 500 give 3 chunks.
            entitySize = f.findMatches().size();

            int noOfChunks = entitySize / chunkSize;
            if (((entitySize > 0) && (noOfChunks == 0)) ||
                (entitySize % chunkSize > 0)) {
                noOfChunks += 1;
            }
            log.info("topology.noOfChunks", false,
                     new Object[] { entityClass.getSimpleName(), noOfChunks });

            // The finder is closed and reset after counting and then reused for every chunk query.
            // It is reset again at the end of each chunk.
            if (f != null) {
                f.close();
            }

            if (f != null) {
                f.reset();
            }

            log.info("topology.rebuildStartedFor", false, new Object[] {entityClass.getSimpleName()});
            for (int index = 0; index < noOfChunks; index++) {
                List<Persistent> nodes = new ArrayList<Persistent>(1);
                // PropertyLocation rows come from a JPQL query for the distinct geographic places
                // that some logical device names as its propertyLocation. The chunk count still
                // comes from the unfiltered count above, so later chunks may come back empty.
                if ("PropertyLocation".equalsIgnoreCase(entityClass.getSimpleName())) {
                    StringBuilder sqlString =new StringBuilder("select distinct o from ");
                                 sqlString.append("LogicalDevice l, GeographicPlace o");
                                 sqlString.append(" where l.propertyLocation= o");
                    f.setRange(chunkSize * index, chunkSize * index + chunkSize - 1);
                    f.setResultClass(entityClass);
                    nodes.addAll(f.findByJPQL(sqlString.toString()));
                } else {
                    // NetworkEntityCode rows are limited to codes that have a logical device and
                    // are ordered by networkLocationEntityCode. All other classes are ordered by
                    // id, so each chunk continues where the previous one stopped.
                    if (entityClass.getSimpleName().equals("NetworkEntityCode")) {
                        f.setJPQLFilter("o.logicalDevice is not null");
                        f.addAscendingOrdering(new String[] { "networkLocationEntityCode" });
                    } else {
                        f.addAscendingOrdering(new String[] { "id" });
                    }

                    // For index 1 with chunkSize 500, this passes 500 and 999.
                    f.setRange(chunkSize * index, chunkSize * index + chunkSize - 1);
                    f.setResultClass(entityClass);
                    nodes.addAll(f.findMatches());
                }
                // entitySize now holds this chunk's row count. The completion log in finally
                // prints the last value it held.
                entitySize = nodes.size();
                if (debugEnabled) {
                    log.debug("topology.nodesFetchedInChunk", new Object[] {
                              false, nodes.size(), index + 1 });
                }
                // An empty chunk is skipped, and processRebuildAdds is not called for it.
                if (nodes != null && nodes.size() > 0) {

                    String entityType = entityClass.getSimpleName();
                    // Special Case for GeographicPlace: only places related to
                    // devices, equipment or networks, plus their hierarchies
                    if ("GeographicPlace".equalsIgnoreCase(entityType)) {
                        // Only places tied to other objects are kept. A place enters geoNodes when
                        // the first non-empty relation set, checked in the order logical devices,
                        // equipment, physical devices, network nodes, networks, has entries. A
                        // place with none of these is not built in this pass.
                        List<Persistent> geoNodes = new ArrayList<Persistent>(1);
                        for (Persistent persistent : nodes) {
                            GeographicPlace geoPlace =
                                (GeographicPlace)persistent;
                            HashSet<Persistent> allPlaceRels =
                                new HashSet<Persistent>();
                            HashSet<PlaceNetworkNodeRel> placeNetworkNodeRels =
                                (HashSet<PlaceNetworkNodeRel>)geoPlace.getNetworkNodeRels();
                            HashSet<PlaceLogicalDeviceRel> placeLogicalDeviceRels =
                                (HashSet<PlaceLogicalDeviceRel>)geoPlace.getPlaceLogicalDeviceRels();
                            // Each relation getter's result is cast to HashSet, and Utils.isEmpty
                            // decides whether the set counts.
                            if (!Utils.isEmpty(placeLogicalDeviceRels)) {
                                if (debugEnabled) {
                                    log.debug("topology.placeAssociatedToEntity",
                                              new Object[] { persistent.getEntityType().getSimpleName() });
                                }
                                allPlaceRels.addAll(placeLogicalDeviceRels);
                                if (!geoNodes.contains(persistent)) {
                                    geoNodes.add(persistent);
                                }
                            } else {
                                HashSet<PlaceEquipmentRel> placeEquipmentRels =
                                    (HashSet<PlaceEquipmentRel>)geoPlace.getPlaceEquipmentRels();
                                if (!Utils.isEmpty(placeEquipmentRels)) {
                                    if (debugEnabled) {
                                        log.debug("topology.placeAssociatedToEntity",
                                                  new Object[] { persistent.getEntityType().getSimpleName() });
                                    }
                                    allPlaceRels.addAll(placeEquipmentRels);
                                    if (!geoNodes.contains(persistent)) {
                                        geoNodes.add(persistent);
                                    }
                                } else {
                                    HashSet<PlacePhysicalDeviceRel> placePhysicalDeviceRels =
                                        (HashSet<PlacePhysicalDeviceRel>)geoPlace.getPlacePhysicalDeviceRels();
                                    if (!Utils.isEmpty(placePhysicalDeviceRels)) {
                                        if (debugEnabled) {
                                            log.debug("topology.placeAssociatedToEntity",
                                                      new Object[] { persistent.getEntityType().getSimpleName() });
                                        }
                                        allPlaceRels.addAll(placePhysicalDeviceRels);
                                        if (!geoNodes.contains(persistent)) {
                                            geoNodes.add(persistent);
                                        }
                                    } else if (!Utils.isEmpty(placeNetworkNodeRels)) {
                                        if (debugEnabled) {
                                            log.debug("topology.placeAssociatedToEntity",
                                                      new Object[] { persistent.getEntityType().getSimpleName() });
                                        }
                                        allPlaceRels.addAll(placeNetworkNodeRels);
                                        if (!geoNodes.contains(persistent)) {
                                            geoNodes.add(persistent);
                                        }
                                    } else {
                                        HashSet<PlaceNetworkRel> placeNetworkRels =
                                            (HashSet<PlaceNetworkRel>)geoPlace.getNetworkRels();
                                        if (!Utils.isEmpty(placeNetworkRels)) {
                                            if (debugEnabled) {
                                                log.debug("topology.placeAssociatedToEntity",
                                                          new Object[] { persistent.getEntityType().getSimpleName() });
                                            }
                                            allPlaceRels.addAll(placeNetworkRels);
                                            if (!geoNodes.contains(persistent)) {
                                                 geoNodes.add(persistent);
                                            }
                                        }
                                    }
                                }
                            }
                        }

                        // The second pass pulls in whole hierarchies. If any place in a chunk
                        // place's hierarchy is already in geoNodes, every place of that hierarchy
                        // is added. For example, in a country, city, building hierarchy where only
                        // the building has a logical device, the country and city are added too. A
                        // hierarchy with one entry or none is skipped.
                        for (Persistent persistent : nodes) {
                            Stack<GeographicPlace> hierarchy =
                                PlaceHelper.getPlaceHierarchy((GeographicPlace)persistent);
                            boolean buildHierarchy = false;
                            if (!Utils.isEmpty(hierarchy) &&
                                hierarchy.size() > 1) {
                                Enumeration<GeographicPlace> placeEnum =
                                    hierarchy.elements();
                                List<GeographicPlace> places =
                                    new ArrayList<GeographicPlace>(1);
                                while (placeEnum.hasMoreElements()) {
                                    GeographicPlace place =
                                        placeEnum.nextElement();
                                    // geoNodes grows as this loop runs, so a place added from an
                                    // earlier hierarchy can make a later hierarchy qualify.
                                    if (geoNodes.contains(place)) {
                                        buildHierarchy = true;
                                    }
                                    places.add(place);
                                }
                                if (buildHierarchy && !Utils.isEmpty(places)) {
                                    for (GeographicPlace place : places) {
                                        if (!geoNodes.contains(place)) {
                                            geoNodes.add(place);
                                        }
                                    }
                                }
                            }
                        }
                        // Places pulled in through a hierarchy may lie outside this chunk's range;
                        // they are processed together with this chunk in one call.
                        if (!geoNodes.isEmpty()) {
                            processRebuildAdds(geoNodes, entityClass);
                        }
                        geoNodes.clear();
                    } else {
                        processRebuildAdds(nodes, entityClass);
                    }
                }
                nodes.clear();
                if (f != null) {
                    f.reset();
                }
            }
            if (f != null) {
                f.close();
            }
        } finally {
            // The policy check and the timing log run both on success and when an exception is on
            // its way to the caller.
            RequestPolicyHelper.checkPolicy();
            if (f != null) {
                f.close();
            }
            long endTime = System.currentTimeMillis();
            if (debugEnabled) {
                log.debug("topology.rebuildTopologyUpdate",
                          new Object[] { entityClass.getSimpleName() });
            }
            log.info("topology.rebuildCompletedFor",
                     false, new Object[] { entitySize, entityClass.getSimpleName(), (endTime - startTime) });
          }
    }


    /**
    * Processes the Topology Building logic for containment edges of the entity.
    * @param entityClass
    * @throws ValidationException
    */
    @Override
    public void buildTopologyRelForEntities(Class entityClass) throws ValidationException {
        long startTime = System.currentTimeMillis();
        if (debugEnabled) {
            log.debug("topology.buildTopologyRelForEntities", new Object[] { false,
                      entityClass.getSimpleName() });
        }

        // Adds containment edges for every row of one class, chunk by chunk, passing each chunk to
        // rebuildTopologyEdge, which uses one transaction per chunk. Unlike
        // buildTopologyForEntity, it catches every exception and logs it at debug level, so the
        // caller goes on with its next class.
        Finder f = null;
        int entitySize = 0;
        String entityName = entityClass.getSimpleName();

        try {
            f = PersistenceHelper.makeFinder();
            f.setResultClass(entityClass);
            entitySize = f.findMatches().size();

            int noOfChunks = entitySize / chunkSize;

            // For the three location-code classes, entityName becomes a label used in the logs and
            // passed to rebuildTopologyEdge as entityType. It does not change what is queried.
            if(entityClass.getSimpleName().equalsIgnoreCase("LogicalDevice")) {
                entityName = "NetworkLocationEntityCode_LogicalDevice";
            }

            if(entityClass.getSimpleName().equalsIgnoreCase("PhysicalDevice")) {
                entityName = "NetworkLocationCode_PhysicalDevice";
            }

            if(entityClass.getSimpleName().equalsIgnoreCase("Equipment")) {
                entityName = "NetworkLocationCode_Equipment";
            }

            if (((entitySize > 0) && (noOfChunks == 0)) ||
                (entitySize % chunkSize > 0)) {
                noOfChunks += 1;
            }
            log.info("topology.noOfChunks", false,
                     new Object[] { entityName, noOfChunks });

            if (f != null) {
                f.close();
            }
       
            if (f != null) {
                f.reset();
            }
            
            log.info("topology.rebuildStartedFor", false, new Object[] {entityName});
            for (int index = 0; index < noOfChunks; index++) {

                // The range for chunk index 2 with chunkSize 500 is 1000 to 1499.
                f.setRange(chunkSize * index, chunkSize * index + chunkSize - 1);
                f.setResultClass(entityClass);
                String type = entityClass.getSimpleName();
                
                Collection edges = f.findMatches();
                if (debugEnabled) {
                    log.debug("topology.nodesFetchedInChunk",
                              new Object[] { false, edges.size(), index + 1 });
                }
                // The rows are copied into a list because rebuildTopologyEdge takes a List. The
                // finder's collection is then cleared after the call.
                List<Persistent> relEdges = new ArrayList<Persistent>(1);
                relEdges.addAll(edges);

                if (edges != null && edges.size() > 0) {
                    rebuildTopologyEdge(relEdges, entityName);
                }
                edges.clear();
                if (f != null) {
                    f.reset();
                }
            }
            if (f != null) {
                f.close();
            }
        } catch (Exception e) {

            if (debugEnabled) {
                log.debug("",
                          new Object[] { e.getMessage() });
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
            if (f != null) {
                f.close();
            }
           
            long endTime = System.currentTimeMillis();
            if (debugEnabled) {
                log.debug("topology.rebuildTopologyUpdate",
                          new Object[] { entityName });
            }
            log.info("topology.rebuildCompletedFor", false, new Object[] {entitySize,
                                    entityName,(endTime - startTime)});
        }
    }

    /**
     * Process the topology nodes for the Entities
     * @param nodes
     * @param entityClass
     * @throws ValidationException
     */
    @Override
    public void processRebuildAdds(Collection<Persistent> nodes, Class entityClass) throws ValidationException{
        if (debugEnabled) {
            log.debug("topology.processRebuildAdds",
                      new Object[] { entityClass.getSimpleName() });
        }
        // A null or empty chunk is reported as a validation error, and nothing is written.
        if (nodes == null || nodes.isEmpty()) {
            log.validationError("topology.topologyObjectListIsNull", new Object[] {});
            return;
        }
        String txToken =  null;
        boolean retried = false;
        try {
            // The whole chunk is written in one transaction. On any feedback error the chunk is
            // rolled back, and each object is retried alone, so one failing row does not undo the
            // others.
            txToken =  beginTransaction();
            processEntity(nodes, entityClass.getSimpleName());
            if (!FeedbackProviderImpl.hasErrors()) {
                commitTransaction(txToken);
            } else {
                rollbackTransaction(txToken);
                if (debugEnabled) {
                    log.debug("topology.transactionRolledBack",
                              new Object[] {  });
                }
                // retried stops the finally block from rolling back and retrying the same chunk a
                // second time.
                retried = true;
                retryProcessRebuildAdds(nodes);
             }
        } catch (Exception e) {
            if (debugEnabled) {
                log.debug("",
                          new Object[] { e.getMessage() });
            }
            // After an exception the rollback happens here. The one-by-one retry is then left to
            // the finally block, which runs it only while feedback errors are present.
            rollbackTransaction(txToken);
            if (debugEnabled) {
                log.debug("topology.transactionRolledBack",
                          new Object[] {  });
            }
        } finally {
            RequestPolicyHelper.checkPolicy();
            // This covers the exception path. While feedback errors remain, the rollback and the
            // per-object retry are done here, unless the else branch above has done them.
            if (!retried && FeedbackProviderImpl.hasErrors()) {
                rollbackTransaction(txToken);
                if (debugEnabled) {
                    log.debug("topology.transactionRolledBack",
                              new Object[] {  });
                }
                retryProcessRebuildAdds(nodes);
            }


        }
    }



    /**
     * Process the topology nodes for the Entities
     * @param entityObjects
     * @param entityType
     * @throws ValidationException
     */
    private void processEntity(Collection<Persistent> entityObjects,
                                 String entityType) throws ValidationException {

        if (debugEnabled) {
            log.debug("topology.processEntity",
                      new Object[] { entityType });
        }



        // The branch is chosen from entityType, not from each object's class, so every object in
        // the collection is cast to that one type. A mismatch throws ClassCastException, which
        // processRebuildAdds catches. A type name that matches no branch does nothing.
        for (Persistent topoObject : entityObjects) {

            if ("PropertyLocation".equalsIgnoreCase(entityType)) {
                List<TopologyObject> nodes =
                    new ArrayList<TopologyObject>();
                PropertyLocation propertyLocation =
                    (PropertyLocation)topoObject;
                // Property locations and network entity codes use dedicated builders, and the
                // resulting node is stored through createNode.
                TopologyNode topologyNode =
                    createPropertyLocation(propertyLocation);
                nodes.add(topologyNode);
                createNode(nodes);
                if (debugEnabled) {
                    log.debug("topology.topoEntityCreated",
                              new Object[] { entityType,
                                             (topologyNode.getName() ==
                                              null) ?
                                             topologyNode.getId() :
                                             topologyNode.getName() });
                }
            } else if ("NetworkEntityCode".equalsIgnoreCase(entityType)) {

                List<TopologyObject> nodes =
                    new ArrayList<TopologyObject>();
                NetworkEntityCode nec =
                    (NetworkEntityCode)topoObject;
                TopologyNode topologyNode =
                    createNetworkEntityCode(nec);
                nodes.add(topologyNode);
                createNode(nodes);
                if (debugEnabled) {
                    log.debug("topology.topoEntityCreated",
                              new Object[] { entityType,
                                             (topologyNode.getName() ==
                                              null) ?
                                             topologyNode.getId() :
                                             topologyNode.getName() });
                }
            } else if ("LogicalDevice".equalsIgnoreCase(entityType)) {

                LogicalDevice logicalDevice =
                    (LogicalDevice)topoObject;
                // The node name falls back to the id when the device has no name. For example, a
                // device with no name and id "LD-7" gets the node name "LD-7".
                String name = logicalDevice.getName();
                if (name == null) {
                    name = logicalDevice.getId();
                }

                // A generic node is built from the name, the logical device business object type
                // value and the entity id. The detail setter returns the node it fills, and
                // doProcessLogicalDevice runs before the node is stored.
                TopologyNode topologyNode =
                    buildNodeGeneral(name, BusinessObjectType.LogicalDeviceDao.getValue(),
                                     logicalDevice.getEntityId());

                topologyNode =
                        setLogicalDeviceDetail(topologyNode, logicalDevice);

                doProcessLogicalDevice(topologyNode, logicalDevice);
                List<TopologyObject> nodes =
                    new ArrayList<TopologyObject>();
                nodes.add(topologyNode);

                createNode(nodes);
                if (debugEnabled) {
                    log.debug("topology.topoEntityCreated",
                              new Object[] { entityType,
                                             (topologyNode.getName() ==
                                              null) ?
                                             topologyNode.getId() :
                                             topologyNode.getName() });
                }


            } else if ("PhysicalDevice".equalsIgnoreCase(entityType)) {
                PhysicalDevice physicalDevice =
                    (PhysicalDevice)topoObject;
                String name = physicalDevice.getName();
                if (name == null) {
                    name = physicalDevice.getId();
                }

                TopologyNode topologyNode =
                    buildNodeGeneral(name, BusinessObjectType.PhysicalDeviceDao.getValue(),
                                     physicalDevice.getEntityId());
                topologyNode =
                        setPhysicalDeviceDetail(topologyNode, physicalDevice);
                doProcessPhysicalDevice(topologyNode, physicalDevice);
                List<TopologyObject> nodes =
                    new ArrayList<TopologyObject>();
                nodes.add(topologyNode);
                createNode(nodes);
                if (debugEnabled) {
                    log.debug("topology.topoEntityCreated",
                              new Object[] { entityType,
                                             (topologyNode.getName() ==
                                              null) ?
                                             topologyNode.getId() :
                                             topologyNode.getName() });
                }
            } else if ("Equipment".equalsIgnoreCase(entityType)) {

                Equipment equipment = (Equipment)topoObject;
                String name = equipment.getName();
                if (name == null) {
                    name = equipment.getId();
                }
                TopologyNode topologyNode =
                    buildNodeGeneral(name, BusinessObjectType.EquipmentDao.getValue(),
                                     equipment.getEntityId());
                topologyNode =
                        setEquipmentDetail(topologyNode, equipment);
                doProcessEquipment(topologyNode, equipment);
                List<TopologyObject> nodes =
                    new ArrayList<TopologyObject>();
                nodes.add(topologyNode);
                createNode(nodes);
                if (debugEnabled) {
                    log.debug("topology.topoEntityCreated",
                              new Object[] { entityType,
                                             (topologyNode.getName() ==
                                              null) ?
                                             topologyNode.getId() :
                                             topologyNode.getName() });
                }

            } else if ("GeographicPlace".equalsIgnoreCase(entityType)) {
                GeographicPlace geographicPlace =
                    (GeographicPlace)topoObject;
                String name = geographicPlace.getName();
                if (name == null) {
                    name = geographicPlace.getId();
                }

                TopologyNode topologyNode =
                    buildNodeGeneral(name, BusinessObjectType.GeographicPlaceDao.getValue(),
                                     geographicPlace.getEntityId());

                // Place nodes are flagged as place nodes and marked available before they are
                // stored.
                topologyNode.setPlaceNode(true);
                topologyNode.setNodeAvailable(true);
                List<TopologyObject> nodes =
                    new ArrayList<TopologyObject>();
                nodes.add(topologyNode);
                createNode(nodes);
                if (debugEnabled) {
                    log.debug("topology.topoEntityCreated",
                              new Object[] { entityType,
                                             (topologyNode.getName() ==
                                              null) ?
                                             topologyNode.getId() :
                                             topologyNode.getName() });
                }

            } else if ("Network".equalsIgnoreCase(entityType)) {
                Network network = (Network)topoObject;
                String name = (network.getName() != null) ?
                    network.getName() : network.getId();

                // Networks flagged as workspace networks are skipped. The node and edge branches
                // below also skip objects whose network is a workspace network.
                if (!network.getIsWorkspaceNetwork()){
                    processNetwork(network);
                    if (debugEnabled) {
                        log.debug("topology.topoEntityCreated",
                                  new Object[] { name });
                    }
                }

            } else if ("NetworkNode".equalsIgnoreCase(entityType)) {
                NetworkNode networkNode =
                    (NetworkNode)topoObject;
                String name =
                    (networkNode.getName() == null) ? networkNode.getId() :
                    networkNode.getName();
                if (!networkNode.getNetwork().getIsWorkspaceNetwork()){
                    processNetworkNode(networkNode);
                    if (debugEnabled) {
                        log.debug("topology.topoEntityCreated",
                                  new Object[] { entityType, name });
                    }
                }
            } else if ("NetworkEdge".equalsIgnoreCase(entityType)) {
                NetworkEdge networkEdge =
                    (NetworkEdge)topoObject;
                String name = (networkEdge.getName() == null) ?
                    networkEdge.getId() : networkEdge.getName();
                if (!networkEdge.getNetwork().getIsWorkspaceNetwork()){
                    // processNetworkEdge builds the edge object, and createEdges stores it.
                    TopologyEdge newEdge = processNetworkEdge(networkEdge);
                    if (networkEdge != null) {
                        List<TopologyObject> edgeList = new ArrayList<TopologyObject>(1);
                        edgeList.add(newEdge);
                        createEdges(edgeList);
                    }
                    if (debugEnabled) {
                        log.debug("topology.topoEntityCreated",
                                  new Object[] { entityType, name });
                    }
                }
            } else if ("Pipe".equalsIgnoreCase(entityType)) {
                Pipe pipe = (Pipe)topoObject;
                 TopologyEdge newEdge = processPipe(pipe,false);
                 // When processPipe returns null, the pipe gets no edge and no log entry.
                 if (newEdge != null) {
                     List<TopologyObject> edgeList =
                         new ArrayList<TopologyObject>(1);
                     edgeList.add(newEdge);
                     createEdges(edgeList);
                     if (debugEnabled) {
                         log.debug("topology.topoEntityCreated",
                                   new Object[] { entityType,
                                                  (pipe.getName() ==
                                                   null) ? pipe.getId() :
                                                  pipe.getName() });
                     }
                 }
            }
        }
        // The policy check runs once, after the whole chunk.
        RequestPolicyHelper.checkPolicy();
    }


    /**
     * Retries the topology objects one by one, each in its own transaction;
     * failures are added to the trouble maker list.
     * @param topologyObjects
     * @throws ValidationException
     */
    private void retryProcessRebuildAdds(Collection<Persistent> topologyObjects) throws ValidationException{
        if (debugEnabled) {
            log.debug("topology.retryProcessRebuildAdds", new Object[] {});
        }
        // A null or empty input is reported as a validation error, and nothing is retried.
        if (topologyObjects == null || topologyObjects.isEmpty()) {
            log.validationError("topology.topologyObjectListIsNull", new Object[] {});
            return;
        }

        // Each object gets its own transaction, so a failure affects only that object. The object
        // is rolled back and added to troubleMakerEntityListForRetry for the final replay in
        // reBuildTopology. The instanceof chain uses the first matching branch, and an object that
        // matches no branch is skipped without being recorded.
        for (Persistent topObject : topologyObjects) {
            if (topObject instanceof PropertyLocation) {
                PropertyLocation loc = (PropertyLocation)topObject;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    createPropertyLocation(loc);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { loc.getOid() });
                        // The object is recorded before the rollback, on both the feedback-error
                        // path and the exception path.
                        troubleMakerEntityListForRetry.add(topObject);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                    }
                    log.info("topology.addToTroubleMakerList", false, 
                             new Object[] { loc.getOid() });
                    troubleMakerEntityListForRetry.add(topObject);
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObject instanceof NetworkEntityCode) {
                NetworkEntityCode nec =
                    (NetworkEntityCode)topObject;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    createNetworkEntityCode(nec);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { nec.getOid() });
                        troubleMakerEntityListForRetry.add(topObject);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                    }
                    log.info("topology.addToTroubleMakerList", false, 
                             new Object[] { nec.getOid() });
                    troubleMakerEntityListForRetry.add(topObject);
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObject instanceof LogicalDevice) {
                LogicalDevice device =
                    (LogicalDevice)topObject;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    processLogicalDevice(device);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { device.getOid() });
                        troubleMakerEntityListForRetry.add(topObject);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                    }
                    log.info("topology.addToTroubleMakerList", false, 
                             new Object[] { device.getOid() });
                    troubleMakerEntityListForRetry.add(topObject);
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObject instanceof PhysicalDevice) {
                PhysicalDevice device =
                    (PhysicalDevice)topObject;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    processPhysicalDevice(device);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { device.getOid() });
                        troubleMakerEntityListForRetry.add(topObject);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                    }
                    log.info("topology.addToTroubleMakerList", false, 
                             new Object[] { device.getOid() });
                    troubleMakerEntityListForRetry.add(topObject);
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObject instanceof Equipment) {
                Equipment equipment =
                    (Equipment)topObject;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    processEquipment(equipment);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { equipment.getOid() });
                        troubleMakerEntityListForRetry.add(topObject);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                    }
                    log.info("topology.addToTroubleMakerList", false, 
                             new Object[] { equipment.getOid() });
                    troubleMakerEntityListForRetry.add(topObject);
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObject instanceof Network) {
                Network network =
                    (Network)topObject;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    processNetwork(network);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { network.getOid() });
                        troubleMakerEntityListForRetry.add(topObject);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                    }
                    log.info("topology.addToTroubleMakerList", false, 
                             new Object[] { network.getOid() });
                    troubleMakerEntityListForRetry.add(topObject);
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObject instanceof NetworkNode) {
                NetworkNode networkNode =
                    (NetworkNode)topObject;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    processNetworkNode(networkNode);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { networkNode.getOid() });
                        troubleMakerEntityListForRetry.add(topObject);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                    }
                    log.info("topology.addToTroubleMakerList", false, 
                             new Object[] { networkNode.getOid() });
                    troubleMakerEntityListForRetry.add(topObject);
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObject instanceof Pipe) {
                Pipe pipe =
                    (Pipe)topObject;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    TopologyEdge newEdge = processPipe(pipe,false);
                    List<TopologyEdge> edgeCreated = null;
                    if (newEdge != null) {
                        List<TopologyObject> edgeList =
                            new ArrayList<TopologyObject>(1);
                        edgeList.add(newEdge);
                        edgeCreated = createEdges(edgeList);
                    }
                    // For pipes and network edges, success also requires createEdges to return a
                    // non-null first element. For example, when processPipe returns null,
                    // edgeCreated stays null, so the pipe is recorded as a trouble maker and
                    // rolled back even without feedback errors.
                    if ((edgeCreated != null) &&
                        (edgeCreated.get(0) != null) &&
                        !FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { pipe.getOid() });
                        troubleMakerEntityListForRetry.add(topObject);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                    }
                    log.info("topology.addToTroubleMakerList", false, 
                             new Object[] { pipe.getOid() });
                    troubleMakerEntityListForRetry.add(topObject);
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObject instanceof NetworkEdge) {
                NetworkEdge netEdge =
                    (NetworkEdge)topObject;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    TopologyEdge newEdge = processNetworkEdge(netEdge);
                    List<TopologyEdge> edgeCreated = null;
                    if (newEdge != null) {
                        List<TopologyObject> edgeList =
                            new ArrayList<TopologyObject>(1);
                        edgeList.add(newEdge);
                        edgeCreated = createEdges(edgeList);
                    }
                    if ((edgeCreated != null) &&
                        (edgeCreated.get(0) != null) &&
                        !FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { netEdge.getOid() });
                        troubleMakerEntityListForRetry.add(topObject);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                    }
                    log.info("topology.addToTroubleMakerList", false, 
                             new Object[] { netEdge.getOid() });
                    troubleMakerEntityListForRetry.add(topObject);
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            } else if (topObject instanceof GeographicPlace) {
                GeographicPlace place =
                    (GeographicPlace)topObject;
                String txToken =  null;
                try {
                    txToken = beginTransaction();
                    processPlace(place);
                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { place.getOid() });
                        troubleMakerEntityListForRetry.add(topObject);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }
                } catch (Exception e) {
                    if (debugEnabled) {
                        log.debug("",
                                  new Object[] { e.getMessage() });
                    }
                    log.info("topology.addToTroubleMakerList", false, 
                             new Object[] { place.getOid() });
                    troubleMakerEntityListForRetry.add(topObject);
                    rollbackTransaction(txToken);
                    if (debugEnabled) {
                        log.debug("topology.transactionRolledBack",
                                  new Object[] {  });
                    }
                }
            }
        }
        RequestPolicyHelper.checkPolicy();
    }

    /**
     * Adds the containment edges for the given relationships in one transaction;
     * on errors the edges are retried one by one.
     * @param edges
     * @param entityType
     * @throws ValidationException
     */
    @Override
    public void rebuildTopologyEdge(List<Persistent> edges,
                                          String entityType) throws ValidationException {
        // The whole chunk is handled in one transaction, with the relation type chosen per object
        // by instanceof. Relations with a null end are skipped without any error.
        String txToken =  null;
        boolean retried = false;
        try {
            if (debugEnabled) {
                log.debug("topology.rebuildTopologyEdge",
                          new Object[] { entityType });
            }
            // A null or empty chunk returns before any transaction starts. The finally block still
            // runs its feedback-error check.
            if (edges == null || edges.isEmpty()) {
                if (debugEnabled) {
                    log.debug("topology.topologyObjectListIsNull",
                              new Object[] {  });
                }
                return;
            }

            // The transaction is begun before the loop; every edge is added into it, and all are
            // committed or rolled back together after the loop.
            txToken =  beginTransaction();
            for (Object edge : edges) {
                TopologyObject parentObject = null;
                TopologyObject childObject = null;


                if (edge instanceof Involvement) {

                    Involvement involvement = (Involvement)edge;
                    Persistent fromEntity = involvement.getFromEntity();
                    Persistent toEntity =  involvement.getToEntity();
                    if (fromEntity != null) {
                        parentObject = (TopologyObject)fromEntity;
                    }
                    if(toEntity != null) {
                        childObject =  (TopologyObject)toEntity;
                    }

                    // Involvements from a node or edge of a workspace network, or to a workspace
                    // network, are skipped with continue. That also skips the debug log below.
                    if (parentObject != null && childObject != null) {
                       // skip involvements of workspace networks
                       if (((fromEntity instanceof NetworkNode) &&
                                (((NetworkNode)fromEntity).getNetwork() != null) &&
                                (((NetworkNode)fromEntity).getNetwork().getIsWorkspaceNetwork())) ||
                               ((fromEntity instanceof NetworkEdge) &&
                                (((NetworkEdge)fromEntity).getNetwork() != null) &&
                                (((NetworkEdge)fromEntity).getNetwork().getIsWorkspaceNetwork())) ||
                                ((toEntity instanceof Network) &&
                                 (((Network)toEntity).getIsWorkspaceNetwork()))) { 
                           continue;
                       }
                       addContainmentEdge(parentObject,
                                          childObject);
                    }

                    if (debugEnabled) {
                        log.debug("topology.topoEntityCreated",
                                  new Object[] { entityType,
                                                 involvement.getOid() });
                    }
                } else if (edge instanceof PlaceRel) {
                    PlaceRel rel = (PlaceRel)edge;
                    Persistent fromEntity = rel.getParent();
                    Persistent toEntity =  rel.getChild();
                    if (fromEntity != null) {
                        parentObject = (TopologyObject)fromEntity;
                    }
                    if(toEntity != null) {
                        childObject =  (TopologyObject)toEntity;
                    }

                    if (parentObject != null && childObject != null) {
                        addContainmentEdge(parentObject,
                                           childObject);
                    }

                    if (debugEnabled) {
                        log.debug("topology.topoEntityCreated",
                                  new Object[] { entityType,
                                                 rel.getOid() });
                    }
                } else if (edge instanceof LogicalDeviceLogicalDeviceRel) {
                    LogicalDeviceLogicalDeviceRel rel = (LogicalDeviceLogicalDeviceRel)edge;
                    LogicalDevice parentLd = rel.getParentLogicalDevice();
                    LogicalDevice childLd =  rel.getChildLogicalDevice();
                    if (parentLd  != null) {
                        parentObject = (TopologyObject)parentLd;
                    }
                    if( childLd != null) {
                        childObject =  (TopologyObject)childLd;
                    }

                    if (parentObject != null && childObject != null) {
                        addContainmentEdge(parentObject,
                                           childObject);
                    }

                    if (debugEnabled) {
                        log.debug("topology.topoEntityCreated",
                                  new Object[] { entityType,
                                                 rel.getOid() });
                    }
                } else if (edge instanceof PhysicalDevicePhysicalDeviceRel) {
                    PhysicalDevicePhysicalDeviceRel rel = (PhysicalDevicePhysicalDeviceRel)edge;
                    PhysicalDevice parentPd = rel.getParentPhysicalDevice();
                    PhysicalDevice childPd =  rel.getChildPhysicalDevice();
                    if (parentPd  != null) {
                        parentObject = (TopologyObject)parentPd;
                    }
                    if( childPd != null) {
                        childObject =  (TopologyObject)childPd;
                    }

                    if (parentObject != null && childObject != null) {
                        addContainmentEdge(parentObject,
                                           childObject);
                    }

                    if (debugEnabled) {
                        log.debug("topology.topoEntityCreated",
                                  new Object[] { entityType,
                                                 rel.getOid() });
                    }
                } else if (edge instanceof EquipmentEquipmentRel) {
                    EquipmentEquipmentRel rel = (EquipmentEquipmentRel)edge;
                    Equipment parentEq = rel.getParentEquipment();
                    Equipment childEq =  rel.getChildEquipment();
                    if (parentEq  != null) {
                        parentObject = (TopologyObject)parentEq;
                    }
                    if( childEq != null) {
                        childObject =  (TopologyObject)childEq;
                    }

                    if (parentObject != null && childObject != null) {
                        addContainmentEdge(parentObject,
                                           childObject);
                    }

                    if (debugEnabled) {
                        log.debug("topology.topoEntityCreated",
                                  new Object[] { entityType,
                                                 rel.getOid() });
                    }
                } else if (edge instanceof EquipmentHolder) {
                    // For an equipment holder, the edge runs from the holder's equipment to the
                    // equipment in its child relation, and the transaction is flushed after each
                    // such edge.
                    EquipmentHolder rel = (EquipmentHolder)edge;
                    Equipment parentEq = rel.getEquipment();
                    if (parentEq  != null) {
                        parentObject = (TopologyObject)parentEq;
                    }
                    EquipmentHolderEquipmentRel  EqHolderEqRel = rel.getChildEquipment();
                    if( EqHolderEqRel != null) {
                            childObject =  (TopologyObject)EqHolderEqRel.getEquipment();
                    }


                    if (parentObject != null && childObject != null) {
                        addContainmentEdge(parentObject,
                                           childObject);
                        flushTransaction();
                    }

                    if (debugEnabled) {
                        log.debug("topology.topoEntityCreated",
                                  new Object[] { entityType,
                                                 rel.getOid() });
                    }
                } else if (edge instanceof LogicalDevice) {

                    // LogicalDevice as the child of its location codes
                    LogicalDevice ld = (LogicalDevice)edge;
                    // Location edges follow the same cases as in retryRebuildTopology. With only a
                    // PropertyLocation, the edge is PL -> LD. With a NetworkEntityCode, the edge
                    // is NEC -> LD, plus PL -> NEC when both codes exist. Each edge is flushed
                    // right after it is added.
                    PropertyLocation pl_parentCode = ld.getPropertyLocation();
                    NetworkEntityCode nw_parentCode = ld.getNetworkEntityCode();

                    if (pl_parentCode != null && nw_parentCode == null) {
                        parentObject = pl_parentCode;
                        childObject = ld;
                        if (parentObject != null &&
                            childObject != null) {
                            addContainmentEdge(parentObject, childObject);
                            flushTransaction();
                            if (debugEnabled) {
                                log.debug("topology.topoEntityCreated",
                                          new Object[] { "NetworkLocationEntityCode_LogicalDevice",
                                                         ld.getOid() });
                            }
                        }
                    }
                    if (nw_parentCode != null) {
                        parentObject = nw_parentCode;
                        childObject = ld;
                        if (parentObject != null &&
                            childObject != null) {
                            addContainmentEdge(parentObject, childObject);
                            flushTransaction();
                            if (debugEnabled) {
                                log.debug("topology.topoEntityCreated",
                                          new Object[] { "NetworkLocationEntityCode_LogicalDevice",
                                                         ld.getOid() });
                            }
                        }
                    }
                    if(pl_parentCode != null &&
                       nw_parentCode != null){
                        addContainmentEdge(pl_parentCode, nw_parentCode);
                        flushTransaction();
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { "PropertyLocation_NetworkEntityCode",
                                                     ld.getOid() });
                        }
                    }


                } else if (edge instanceof PhysicalDevice) {

                    // Physical devices, like equipment below, have only a PropertyLocation parent.
                    PhysicalDevice pd = (PhysicalDevice)edge;
                    PropertyLocation pl_parentCode =
                        pd.getPropertyLocation();

                    if (pl_parentCode != null)  {
                        parentObject = pl_parentCode;
                        childObject = pd;
                        if (parentObject != null &&
                            childObject != null) {
                            addContainmentEdge(parentObject, childObject);
                            flushTransaction();
                            if (debugEnabled) {
                                log.debug("topology.topoEntityCreated",
                                          new Object[] { "NetworkLocationCode_PhysicalDevice",
                                                         pd.getOid() });
                            }
                        }
                    }
                } else if (edge instanceof Equipment) {

                    Equipment eq = (Equipment)edge;
                    PropertyLocation pl_parentCode =
                        eq.getPropertyLocation();
                    if (pl_parentCode != null)  {
                        parentObject = pl_parentCode;
                        childObject = eq;
                        if (parentObject != null &&
                            childObject != null) {
                            addContainmentEdge(parentObject, childObject);
                            flushTransaction();
                            if (debugEnabled) {
                                log.debug("topology.topoEntityCreated",
                                          new Object[] { "NetworkLocationCode_Equipment",
                                                         eq.getOid() });
                            }
                        }
                    }
                }
            }

            // The edges are committed as one batch. Any feedback error discards the whole chunk
            // and hands it to the one-by-one retry.
            if (!FeedbackProviderImpl.hasErrors()) {
                commitTransaction(txToken);
            } else {
                rollbackTransaction(txToken);
                log.info("topology.retryRebuildTopologyEdge", false, 
                         new Object[] { entityType });
                if (debugEnabled) {
                    log.debug("topology.transactionRolledBack",
                              new Object[] {  });
                }
                retried = true;
                retryRebuildTopologyEdge(edges);
            }
        } catch (Exception e) {
            if (debugEnabled) {
                log.debug("",
                          new Object[] { false, e.getMessage() });
            }
            // After an exception the chunk is rolled back here. The one-by-one retry is left to
            // the finally block, which runs it only while feedback errors remain.
            rollbackTransaction(txToken);
            if (debugEnabled) {
                log.debug("topology.transactionRolledBack",
                          new Object[] {  });
            }
        } finally {
            // While feedback errors remain, the rollback and retry are done here, unless the else
            // branch above has done them. This covers an exception thrown inside the loop.
            if (!retried && FeedbackProviderImpl.hasErrors()) {
                rollbackTransaction(txToken);
                if (debugEnabled) {
                    log.debug("topology.transactionRolledBack",
                              new Object[] {  });
                }
                retryRebuildTopologyEdge(edges);
             }
            

        }
    }


    /**
     * Retries the containment edges one by one, each in its own transaction;
     * failures are added to the trouble maker list.
     * @param edges
     * @throws ValidationException
     */
    private void retryRebuildTopologyEdge(List<Persistent> edges) throws ValidationException{
        if (debugEnabled) {
            log.debug("topology.retryRebuildTopologyEdge", new Object[] {});
        }
        // A null or empty list is reported as a validation error, and nothing is retried.
        if (edges == null || edges.isEmpty()) {
            log.validationError("topology.topologyObjectListIsNull", new Object[] {});
            return;
        }
        

        // Each relation gets its own transaction, and failures are added to
        // troubleMakerEntityListForRetry. A relation with a missing end is only logged and is not
        // recorded. An object that matches no branch leaves both ends null and goes to that log as
        // well.
        for (Persistent relObj : edges) {

            TopologyObject parentObject = null;
            TopologyObject childObject = null;
            String txToken =  null;

            try {
                if (relObj instanceof Involvement) {
                    Involvement involvement = (Involvement)relObj;
                    parentObject =
                            (TopologyObject)involvement.getFromEntity();
                    childObject =
                            (TopologyObject)involvement.getToEntity();
                } else if (relObj instanceof PlaceRel) {
                    PlaceRel rel = (PlaceRel)relObj;
                    parentObject =
                            (TopologyObject)rel.getParent();
                    childObject = (TopologyObject)rel.getChild();
                } else if (relObj instanceof LogicalDeviceLogicalDeviceRel) {
                    LogicalDeviceLogicalDeviceRel rel =
                        (LogicalDeviceLogicalDeviceRel)relObj;
                    parentObject =
                            (TopologyObject)rel.getParentLogicalDevice();
                    childObject =
                            (TopologyObject)rel.getChildLogicalDevice();
                } else if (relObj instanceof PhysicalDevicePhysicalDeviceRel) {
                    PhysicalDevicePhysicalDeviceRel rel =
                        (PhysicalDevicePhysicalDeviceRel)relObj;
                    parentObject =
                            (TopologyObject)rel.getParentPhysicalDevice();
                    childObject =
                            (TopologyObject)rel.getChildPhysicalDevice();
                } else if (relObj instanceof EquipmentEquipmentRel) {
                    EquipmentEquipmentRel rel =
                        (EquipmentEquipmentRel)relObj;
                    parentObject =
                            (TopologyObject)rel.getParentEquipment();
                    childObject =
                            (TopologyObject)rel.getChildEquipment();
                } else if (relObj instanceof EquipmentHolder) {
                    EquipmentHolder rel = (EquipmentHolder)relObj;
                    parentObject = (TopologyObject)rel.getEquipment();
                    if(rel.getChildEquipment() != null){
                    	childObject = (TopologyObject)rel.getChildEquipment().getEquipment();
                    }
                } else if (relObj instanceof LogicalDevice) {

                    // LogicalDevice as the child of its location codes
                    LogicalDevice ld = (LogicalDevice)relObj;
                     // Parent choice: the PropertyLocation when it is the only code, otherwise the
                     // NetworkEntityCode, which may itself be null. When both codes are set, the
                     // PL -> NEC edge is added here, before the transaction below is begun.
                     childObject = ld;
                    PropertyLocation pl_parentCode = ld.getPropertyLocation();
                    NetworkEntityCode nw_parentCode = ld.getNetworkEntityCode();

                    if (pl_parentCode != null && nw_parentCode == null) {
                        parentObject = pl_parentCode;

                    } else {
                        parentObject = nw_parentCode;
                        if(pl_parentCode != null &&
                           nw_parentCode != null){
                                  addContainmentEdge(pl_parentCode, nw_parentCode);
                        }
                    }
                        

                } 


                // A transaction is begun only when both ends are known; otherwise txToken stays
                // null.
                if (parentObject != null && childObject != null) {
                     txToken =  beginTransaction();
                    addContainmentEdge(parentObject, childObject);

                    if (!FeedbackProviderImpl.hasErrors()) {
                        commitTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.topoEntityCreated",
                                      new Object[] { relObj.getEntityType().getSimpleName(),
                                                     relObj.getOid() });
                        }
                    } else {
                        log.info("topology.addToTroubleMakerList", false, 
                                 new Object[] { relObj.getOid() });
                        troubleMakerEntityListForRetry.add(relObj);
                        rollbackTransaction(txToken);
                        if (debugEnabled) {
                            log.debug("topology.transactionRolledBack",
                                      new Object[] {  });
                        }
                    }                    
                } else {
                    if (debugEnabled) {
                        log.debug("topology.topologyEdgeNotCreated",
                                  new Object[] {  });
                    }
                }            
            } catch (Exception e) {
                // An exception records the relation as a trouble maker. txToken is null if the
                // exception was thrown before the transaction began.
                if (debugEnabled) {
                    log.debug("",
                              new Object[] { e.getMessage() });
                }
                log.info("topology.addToTroubleMakerList", false, 
                         new Object[] { relObj.getOid() });
                troubleMakerEntityListForRetry.add(relObj);
                rollbackTransaction(txToken);
                if (debugEnabled) {
                    log.debug("topology.transactionRolledBack",
                              new Object[] {  });
                }
            }
        }
        RequestPolicyHelper.checkPolicy();
    }

    /**
     * From cache get the rebuild status - Completed or RUNNING
     * @param key
     * @return - Value of the key
     */
   public static Object getClusterAwareRebuildTopologyRequest(String key) {
        if (log.isDebugEnabled()) {
            log.debug("topology.getClusterAwareRebuildTopologyRequest",
                      new Object[] {  });
        }
        // Reads one value from the framework cache entry whose ID is built from
        // "/RebuildTopology". The add and update methods below use the same cache name and ID, so
        // all three share one entry. reBuildTopology reads its "RebuildStatus" key.
        CacheManagerImpl cm = new CacheManagerImpl();
        String cacheName = cm.getFrameworkCacheName();
        String cacheID = cm.buildCacheID(new String[] { "/RebuildTopology" });

        return cm.get(cacheName, cacheID, key);
    }

    /**
     * Stores a status in the shared rebuild entry. For RUNNING it also records RebuildStartTime
     * from the current date and time; any other state overwrites only RebuildStatus. The cache
     * manager it used is returned to the caller.
     */
    public static CacheManagerImpl addClusterAwareRebuildTopologyRequest(RebuildRequestState status) {
        if (log.isDebugEnabled()) {
            log.debug("topology.addClusterAwareRebuildTopologyRequest",
                      new Object[] {  });
        }
        CacheManagerImpl cm = new CacheManagerImpl();
        String rebuildName = cm.getFrameworkCacheName();
        String rebuildID =
            cm.buildCacheID(new String[] { "/RebuildTopology" });
        if (status.equals(RebuildRequestState.RUNNING)) {
            cm.add(rebuildName, rebuildID, "RebuildStatus", status);
            cm.add(rebuildName, rebuildID, "RebuildStartTime",
                   Utils.getCurrentDateTime());
        } else {
            cm.add(rebuildName, rebuildID, "RebuildStatus", status);
        }
        return cm;
    }

    /**
     * Update the rebuild status.
     * @param currentState
     */
    public static void updateClusterAwareRebuildTopologyRequest(RebuildRequestState currentState) {
        // Overwrites only RebuildStatus and leaves any stored start time in place. reBuildTopology
        // sets COMPLETED through this method at the end of every rebuild.
        if (log.isDebugEnabled()) {
            log.debug("topology.updateClusterAwareRebuildTopologyRequest",
                      new Object[] {  });
        }
        CacheManagerImpl cm = new CacheManagerImpl();
        String cacheName = cm.getFrameworkCacheName();
        String cacheID = cm.buildCacheID(new String[] { "/RebuildTopology" });
        cm.add(cacheName, cacheID, "RebuildStatus", currentState);
    }


}
