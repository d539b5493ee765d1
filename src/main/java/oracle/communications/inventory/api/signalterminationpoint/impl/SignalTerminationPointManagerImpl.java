/*
 * Manages signal termination points: trail termination points (TTPs) and the trees of connection
 * termination points (CTPs) below them, plus their links to pipes, pipe termination points and
 * device interfaces. Creation starts from specifications. A TTP is built and given capacity
 * through the capacity manager, then filled with default CTPs derived recursively from composite
 * specification relationships; updateMappingMode later keeps CTP mapping modes consistent up and
 * down that tree. Deletion runs in reverse: pipe termination points are unmapped and child pipes
 * removed, then CTPs are deleted children-first. Multiplexed facilities get a default TTP and a
 * per-technology capacity configuration, persisted by walking the TTP's child objects.
 */
package oracle.communications.inventory.api.signalterminationpoint.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.Stack;
import java.util.concurrent.LinkedBlockingQueue;

import oracle.communications.inventory.api.Versioned;
import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.impl.ConnectivityUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeHelper;
import oracle.communications.inventory.api.connectivity.impl.PipeManagerImpl;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.MappingMode;
import oracle.communications.inventory.api.entity.MultiplexedConnectivity;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeCapacityProvided;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.ProcessingSignal;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.entity.SignalTerminationPoint;
import oracle.communications.inventory.api.entity.SignalTerminationPointCharacteristic;
import oracle.communications.inventory.api.entity.SignalTerminationPointSpecification;
import oracle.communications.inventory.api.entity.SpecRelationshipType;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.Technology;
import oracle.communications.inventory.api.entity.TerminationPointSignalType;
import oracle.communications.inventory.api.entity.TrailTerminationPoint;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.MultiplexedChannel;
import oracle.communications.inventory.api.entity.common.MultiplexedFacility;
import oracle.communications.inventory.api.entity.common.capacity.CapacityProvider;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.inventory.api.exception.ReadOnlyEntityException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.DuplicateEntityException;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.signalterminationpoint.ConnectionTerminationPointSearchCriteria;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointSearchCriteria;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.MultiplexedTechnologiesConfigurationUtil;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.MultiplexedFacilityCapacityConfiguration;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.configurationobjects.SignalCapacityInfoNode;
import oracle.communications.inventory.api.technologies.multiplexedtechnologies.helpers.TechnologyHelper;
import oracle.communications.inventory.api.topology.TopologyMsgHandler;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.ConnectionTerminationPointDAO;
import oracle.communications.platform.entity.impl.TrailTerminationPointDAO;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Default implementation of the SignalTerminationPointManager interface.
 *
 */
public class SignalTerminationPointManagerImpl extends BaseInvManager implements SignalTerminationPointManager {

    /**
     * The logger is obtained for the manager interface rather than for this implementation class,
     * so logging configuration applies under the interface's name.
     */
    private static final Log log = LogFactory.getLog(SignalTerminationPointManager.class);
    /**
     * Read once when the manager is constructed; a log level changed afterwards is not reflected
     * in the debug checks of this instance.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    private TechnologyHelper techHelper = new TechnologyHelper();

    @Override
    public SignalTerminationPointSearchCriteria makeSignalTerminationPointSearchCriteria() {
        return new SignalTerminationPointSearchCriteriaImpl();
    }

    @Override
    public ConnectionTerminationPointSearchCriteria makeConnectionTerminationPointSearchCriteria() {
        return new ConnectionTerminationPointSearchCriteriaImpl();
    }

    @Override
    public SignalTerminationPointCharacteristic makeSignalTerminationPointCharacteristic() {
        return makeEntity(SignalTerminationPointCharacteristic.class);
    }

    @Override
    public SignalTerminationPoint makeSignalTerminationPoint() {
        return makeEntity(SignalTerminationPoint.class);
    }

    @Override
    public TrailTerminationPoint makeTrailTerminationPoint() {
        return makeEntity(TrailTerminationPoint.class);
    }

    @Override
    public ConnectionTerminationPoint makeConnectionTerminationPoint() {
        return makeEntity(ConnectionTerminationPoint.class);
    }

    /**
     * This method returns all the signal termination points based on the search
     * criteria passed.
     *
     * @param criteria The search criteria to find a SignalTerminationPoint
     * @return The collection of matching SignalTerminationPoint instances.
     * @throws ValidationException When the criteria is bad in some way
     */
    @Override
    public List<SignalTerminationPoint> findSignalTerminationPoints(final SignalTerminationPointSearchCriteria criteria)
            throws ValidationException {
        // Matches are copied into this fresh list before the finally block closes the finder, so
        // the caller receives a list built here rather than the finder's own collection.
        List<SignalTerminationPoint> result = new ArrayList<SignalTerminationPoint>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(SignalTerminationPoint.class);
            // Each QueryHelper builder appends its clause to filterStr and adds a parameter name
            // and value to params and values together, so the two lists stay index-aligned for
            // setParameters. With a null criteria nothing is appended and the query matches every
            // signal termination point.
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();

            // Process the criteria
            if (criteria != null) {
                // Process the criteria item filters
                QueryHelper.buildCriteriaItemFilter(criteria.getName(), filterStr, params, values);
                QueryHelper.buildCriteriaItemFilter(criteria.getDescription(), filterStr, params, values);
                QueryHelper.buildCriteriaItemFilter(criteria.getId(), filterStr, params, values);
                QueryHelper.buildSpecificationFilter(criteria.getSignalTerminationPointSpecification(), filterStr, params, values);
                QueryHelper.buildSpecsFilter(criteria.getSignalTerminationPointSpecifications(), filterStr, params, values);
                QueryHelper.buildAdminStateFilter(criteria.getAdminState(), filterStr, params, values);
                // buildRange receives the finder itself, so the criteria's range limits are
                // applied to the query object rather than written into the filter text.
                QueryHelper.buildRange(criteria, finder);
            }

            // Append the order by
            finder.addAscendingOrdering(new String[]{"id"});

            // Process the results
            finder.setJPQLFilter(filterStr.toString());
            // Parameters are bound only when at least one builder added one; the filter string is
            // set even when it is empty.
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }
            // The finder result is ordered by id ascending, as requested just above, and that
            // order is kept in the returned list.
            Collection<SignalTerminationPoint> pSignalTP = finder.findMatches();
            result.addAll(pSignalTP);
        } finally {
            // Finder and transaction clean-up
            RequestPolicyHelper.checkPolicy();
            // checkPolicy runs before the finder is closed, on normal return and when the query
            // throws.
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    /**
     * Returns a trail termination point.
     *
     * @param oid The ID of the termination point to get
     * @return the termination point
     */
    @Override
    public TrailTerminationPoint getTrailTerminationPoint(final String oid) {
        // The finder is closed in the finally block after get has produced the return value, on
        // every exit path.
        Finder finder = PersistenceHelper.makeFinder();
        try {
            return finder.get(TrailTerminationPoint.class, oid);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Returns a connection termination point.
     *
     * @param oid The ID of the termination point to get
     * @return The connection termination point
     */
    @Override
    public ConnectionTerminationPoint getConnectionTerminationPoint(final String oid) {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            return finder.get(ConnectionTerminationPoint.class, oid);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    /**
     * Given a pipe, this method returns the SignalTerminationPoint having an
     * end-to-end channeled structure to the given pipe.
     *
     * @param p Pipe
     * @return returns an instance of Trail Termination point
     */
    @Override
    public SignalTerminationPoint getSignalTerminationPoint(final Pipe p) {
        // The empty set created here is replaced at once by the pipe manager's result, which the
        // next check allows to be null.
        Set<PipeTerminationPoint> pTPs = new HashSet<PipeTerminationPoint>();
        pTPs = PersistenceHelper.makePipeManager().getPipeTerminationPoints(p);

        SignalTerminationPoint stp = null;
        // Only the first pipe termination point in set iteration order is read.
        // associatePipeToSignalStructure and mapPipeTerminationPointToSignalTerminationPoint put
        // one signal termination point on every termination point of a pipe, so for pipes mapped
        // that way any element gives the same answer. A null or empty set returns null.
        if ((pTPs != null) && (pTPs.size() > 0)) {
            stp = pTPs.iterator().next().getSignalTerminationPoint();
        }
        return stp;
    }

    /**
     * Retrieve all signal termination point specifications
     *
     * @return The collection of SignalTerminationPointSpecification objects
     */
    @Override
    public List<SignalTerminationPointSpecification> getAllSignalTerminationPointSpecifications() {
        if (debugEnabled) {
            log.debug("", "Executing getAllSignalTPSpecs");
        }

        List<SignalTerminationPointSpecification> result = new ArrayList<SignalTerminationPointSpecification>();
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(SignalTerminationPointSpecification.class);
            // Specifications come back sorted by name ascending. No filter is set, so every stored
            // specification is returned.
            finder.addAscendingOrdering(new String[]{"name"});
            Collection<SignalTerminationPointSpecification> signalTPSpec = finder.findMatches();
            result.addAll(signalTPSpec);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
        return result;
    }

    /**
     * Returns specReltionship from the parent signal TP spec to the child
     * nodes.
     */
    private Collection<SpecificationRel> findRelatedConnectionTerminationPointSpecs(final SignalTerminationPointSpecification signalTPSpec) {
        // A fresh HashSet is returned in every case, empty when the specification is null or has
        // no qualifying relationships, so callers can iterate it directly.
        Collection<SpecificationRel> ctpSpecRels = new HashSet<SpecificationRel>();
        if (signalTPSpec == null) {
            return ctpSpecRels;
        }
        Collection<SpecificationRel> specRels = signalTPSpec.getRelatedSpecs();
        for (SpecificationRel specRel : specRels) {
            // Only COMPOSITE relationships whose child is itself a signal termination point
            // specification qualify. SIGNALSUPPORTSSIGNAL relationships are read separately by
            // getAllSupportedSTPSpecs and getAllSupportingSTPSpecs.
            if (specRel.getRelationshipType().equals(SpecRelationshipType.COMPOSITE)
                    && (specRel.getChild() instanceof SignalTerminationPointSpecification)) {
                Class entityClass = null;
                // The child's instance type is resolved to an entity class through the spec
                // manager's instance-type map. A blank type, or one absent from the map, leaves
                // entityClass null, and the relationship is then skipped.
                String instanceType = ((SignalTerminationPointSpecification) specRel.getChild()).getInstanceType();
                if (!(Utils.isBlank(instanceType))) {
                    Map<String, Class> entityClassMap = PersistenceHelper.makeSpecManager().getInstanceTypeClassMap();
                    entityClass = entityClassMap.get(instanceType);
                }
                // The relationship is kept only when the resolved class is
                // ConnectionTerminationPointDAO or a subclass of it, so trail-level children never
                // become default CTPs.
                if (entityClass != null && ConnectionTerminationPointDAO.class.isAssignableFrom(entityClass)) {
                    ctpSpecRels.add(specRel);
                }
            }
        }
        return ctpSpecRels;
    }

    /**
     * Creates the default trail and child ConnectionTerminationPoints for a
     * given instance of TrailTerminationPoint.
     *
     * @param specs the SignalTerminationPointSpecification(s)
     * @return The created SignalTerminationPoint
     * @throws DuplicateEntityException
     * @throws ValidationException
     */
    @Override
    public List<SignalTerminationPoint> createSignalTerminationPoints(final Collection<SignalTerminationPointSpecification> specs)
            throws DuplicateEntityException, ValidationException {
        if (debugEnabled) {
            log.debug("", "Executing createSignalTerminationPoint");
        }
        try {
            List<SignalTerminationPoint> stps = new ArrayList<SignalTerminationPoint>();

            // One new signal termination point is made per specification, in the collection's
            // iteration order; an empty collection yields an empty list.
            for (SignalTerminationPointSpecification spec : specs) {

                Class entityClass = null;
                String instanceType = spec.getInstanceType();

                // The instance type chooses the entity kind. A class assignable to
                // TrailTerminationPointDAO produces a trail termination point with default
                // children. Any other outcome, including a blank or unmapped type, produces a
                // single connection termination point.
                if (!(Utils.isBlank(instanceType))) {
                    Map<String, Class> entityClassMap = PersistenceHelper.makeSpecManager().getInstanceTypeClassMap();
                    entityClass = entityClassMap.get(instanceType);
                }

                if (entityClass != null && TrailTerminationPointDAO.class.isAssignableFrom(entityClass)) {
                    TrailTerminationPoint ttp = makeTrailTerminationPoint();

                    //To generate entityid before persisting entity
                    ttp = createEntity(ttp);

                    // The visible id comes from the SignalTerminationPoint sequence, which serves
                    // trail and connection points alike. It is assigned after createEntity has
                    // produced the entity id.
                    ttp.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(SignalTerminationPoint.class))));
                    ttp.setSpecification(spec);
                    stps.add(this.createTrailTerminationPoint(ttp));
                } else {
                    ConnectionTerminationPoint ctp = makeConnectionTerminationPoint();

                    //To generate entityid before persisting entity
                    ctp = createEntity(ctp);

                    ctp.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(SignalTerminationPoint.class))));
                    ctp.setSpecification(spec);
                    // createConnectionTerminationPoint sets the capacity unit amount and unit of
                    // measure again from the specification; the capacity-unit flag is set only
                    // here.
                    ctp.setCapacityUnitAmount(spec.getCapacityUnitAmount());
                    ctp.setCapacityUnitOfMeasure(spec.getCapacityUnitOfMeasure());
                    ctp.setIsCapacityUnit(spec.getIsCapacityUnit());
                    stps.add(this.createConnectionTerminationPoint(ctp));
                }
            }

            return stps;
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Creates the trail termination point.
     *
     * @param trailTerminationPoint the TrailTerminationPoint
     * @return The TrailTerminationPoint
     * @throws DuplicateEntityException
     * @throws ValidationException
     */
    private TrailTerminationPoint createTrailTerminationPoint(TrailTerminationPoint trailTerminationPoint)
            throws DuplicateEntityException, ValidationException {
        try {
            // The specification is connected before processing.
            // processCreateSignalTerminationPoint connects it once more and passes it to the
            // capacity manager.
            if ((trailTerminationPoint.getSpecification()) != null) {
                trailTerminationPoint.setSpecification(connect(trailTerminationPoint.getSpecification()));
            }

            //Create trail termination point
            trailTerminationPoint = (TrailTerminationPoint) this.processCreateSignalTerminationPoint(trailTerminationPoint);
            // The order matters. Processing attaches capacity provided and characteristic
            // specifications, createEntity persists the trail point, and only then are default
            // children built, because each first-level child is linked to this persisted trail
            // point through setTrailTP.
            trailTerminationPoint = createEntity(trailTerminationPoint);
            //Create default children
            createDafaultConnectionTerminationPoints(trailTerminationPoint);
            return trailTerminationPoint;
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Handles the creation of children connection termination points for the
     * created trail termination point.
     *
     * @param ttp
     * @throws DuplicateEntityException
     * @throws ValidationException
     */
    private void createDafaultConnectionTerminationPoints(TrailTerminationPoint ttp)
            throws DuplicateEntityException, ValidationException {
        try {
            // Each composite CTP relationship of the trail specification contributes
            // getParentsToChildMin children. For example, a minimum of 4 creates 4 CTPs and a
            // minimum of 0 creates none.
            Collection<SpecificationRel> ctpSpecs = this.findRelatedConnectionTerminationPointSpecs(ttp.getSpecification());
            if (ctpSpecs == null) {
                return;
            }
            // This one map is passed to every nextId call under this trail point, across all of
            // its relationships, together with the trail point itself.
            Map<String, String> childIDs = new HashMap<String, String>();
            SignalTerminationPointSpecification ctpSpec;
            for (SpecificationRel ctpSpecRel : ctpSpecs) {
                ctpSpec = (SignalTerminationPointSpecification) ctpSpecRel.getChild();
                // count is reset for each relationship, so the flush below happens only when a
                // single relationship produces more than 50 children in a row.
                int count = 0;
                for (int i = 0; i < ctpSpecRel.getParentsToChildMin(); i++) {
                    ConnectionTerminationPoint ctp = makeConnectionTerminationPoint();

                    //To generate entityid before persisting entity
                    ctp = createEntity(ctp);

                    //create children
                    if (isDetached(ctpSpec)) {
                        // A detached specification is connected once, and the connected instance
                        // is reused for the remaining children of the same relationship.
                        ctpSpec = connect(ctpSpec);
                    }
                    ctp.setSpecification(ctpSpec);
                    // Child ids come from nextId on the parent trail point and the childIDs map,
                    // not from the global SignalTerminationPoint sequence used for trail points.
                    ctp.setId(getSequenceGenerator().nextId(ttp, childIDs));
                    ctp.setCapacityUnitAmount(ctpSpec.getCapacityUnitAmount());
                    // On this path the unit of measure is connected to the current context before
                    // it is set; the sub-CTP path sets it as read.
                    ctp.setCapacityUnitOfMeasure(connect(ctpSpec.getCapacityUnitOfMeasure()));
                    ctp.setIsCapacityUnit(ctpSpec.getIsCapacityUnit());
                    // New children start AVAILABLE. updateMappingMode later moves CTPs between
                    // MAPPED, UNAVAILABLE and AVAILABLE.
                    ctp.setMappingMode(MappingMode.AVAILABLE);
                    ctp.setTrailTP(ttp);
                    // Characteristics are initialised from the child specification before
                    // recursion, so each CTP has them before its own children are built.
                    getCharacteristicManager().init(ctp, ctpSpec);
                    // The whole subtree below this CTP is built before the next sibling is made,
                    // so the flush counter counts only first-level children, not their
                    // descendants.
                    this.createDefaultSubConnectionTerminationPoints(ctp);
                    count++;
                    // Periodic flush of the transaction
                    if (count > 50) {
                        // Example: with a minimum of 120, count reaches 51 at the 51st child, the
                        // transaction is flushed and count resets; the next flush comes at the
                        // 102nd child.
                        flushTransaction(false);
                        // After the flush the trail point is reconnected, so later children link
                        // to an instance in the current context.
                        ttp = connect(ttp);
                        count = 0;
                    }
                }
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Creates the default sub connection termination points based on the
     * specifications in the parent connection termination point
     *
     * @param parentCTP CTP entity for the created sub termination points
     */
    private void createDefaultSubConnectionTerminationPoints(ConnectionTerminationPoint parentCTP)
            throws DuplicateEntityException, ValidationException {
        try {
            // This uses the same derivation as the trail level, applied to this CTP's own
            // specification, so nesting depth follows the composite relationships in the
            // specification hierarchy. A specification without composite CTP children ends the
            // recursion.
            Collection<SpecificationRel> ctpSpecs = this.findRelatedConnectionTerminationPointSpecs(parentCTP.getSpecification());
            if (ctpSpecs == null) {
                return;
            }
            // This map is local to one parent CTP, so ids handed out under one parent are not in
            // the map used when numbering another parent's children.
            Map<String, String> childIDs = new HashMap<String, String>();
            SignalTerminationPointSpecification ctpSpec;
            for (SpecificationRel ctpSpecRel : ctpSpecs) {
                ctpSpec = (SignalTerminationPointSpecification) ctpSpecRel.getChild();
                for (int i = 0; i < ctpSpecRel.getParentsToChildMin(); i++) {
                    ConnectionTerminationPoint ctp = makeConnectionTerminationPoint();

                    //To generate entityid before persisting entity
                    ctp = createEntity(ctp);

                    //create children
                    if (isDetached(ctpSpec)) {
                        ctpSpec = connect(ctpSpec);
                    }
                    ctp.setSpecification(ctpSpec);
                    ctp.setId(getSequenceGenerator().nextId(parentCTP, childIDs));
                    this.getCharacteristicManager().init(ctp, ctpSpec);
                    ctp.setCapacityUnitAmount(ctpSpec.getCapacityUnitAmount());
                    // Here the unit of measure is set exactly as read from the specification,
                    // without a connect call.
                    ctp.setCapacityUnitOfMeasure(ctpSpec.getCapacityUnitOfMeasure());
                    ctp.setIsCapacityUnit(ctpSpec.getIsCapacityUnit());
                    // Sub CTPs are linked only through setParentCTP and never receive setTrailTP,
                    // so only first-level CTPs refer to the trail point directly.
                    ctp.setParentCTP(parentCTP);
                    ctp.setMappingMode(MappingMode.AVAILABLE);
                    // This level has no periodic flush. All descendants are created inside
                    // whatever flush window the enclosing trail-level loop has open.
                    this.createDefaultSubConnectionTerminationPoints(ctp);
                }
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }


    /**
     * Creates the trail termination points for a collection of
     * TrailTerminationPoint instances.
     *
     * @param trailTerminationPoints A collection of TrailTerminationPoint
     * @return new TrailTerminationPoints
     * @throws DuplicateEntityException
     * @throws ValidationException
     */
    @Override
    public List<TrailTerminationPoint> createTrailTerminationPoints(final Collection<TrailTerminationPoint> trailTerminationPoints)
            throws DuplicateEntityException, ValidationException {
        try {
            // The list is presized to the input count. It holds the persisted instances returned
            // by createTrailTerminationPoint, in input order.
            List<TrailTerminationPoint> newTTPs = new ArrayList<TrailTerminationPoint>(trailTerminationPoints.size());
            int loopCount = 0;
            for (TrailTerminationPoint ttp : trailTerminationPoints) {

                // The loop variable is reassigned so that the returned list holds what creation
                // returned, not the caller's object.
                ttp = createTrailTerminationPoint(ttp);
                newTTPs.add(ttp);

                // Periodic flush of the transaction
                if (++loopCount > 50) {
                    // The pre-increment makes the flush happen right after the 51st point is
                    // created and then after every further 51. For example, 120 points flush after
                    // the 51st and the 102nd.
                    flushTransaction();
                    loopCount = 0;
                }
            }
            return newTTPs;
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Creates the connection termination point.
     *
     * @param connectionTerminationPoint the ConnectionTerminationPoint
     * @return The ConnectionTerminationPoint
     * @throws DuplicateEntityException
     * @throws ValidationException
     */
    private ConnectionTerminationPoint createConnectionTerminationPoint(ConnectionTerminationPoint connectionTerminationPoint)
            throws DuplicateEntityException, ValidationException {
        // The specification is refreshed here, whereas the trail path connects it;
        // processCreateSignalTerminationPoint connects it again afterwards.
        if ((connectionTerminationPoint.getSpecification()) != null) {
            connectionTerminationPoint.setSpecification(refresh(connectionTerminationPoint.getSpecification()));
        }
        // Validate connection termiation point
        this.validateCreateSignalTerminationPoint(connectionTerminationPoint);
        // Validation records errors through the feedback provider instead of throwing. This check
        // reports any recorded error through log.validationException with signal.createError,
        // before processing or persistence starts.
        if (FeedbackProviderImpl.hasErrors()) {

            log.validationException("signal.createError", new IllegalArgumentException(), new Object[0]);
        }

        // Create connection termination point
        connectionTerminationPoint = (ConnectionTerminationPoint) this.processCreateSignalTerminationPoint(connectionTerminationPoint);
        //Set MappingMode & Capacity values
        connectionTerminationPoint.setMappingMode(MappingMode.AVAILABLE);
        // Capacity values are copied from the specification after processing, so they replace
        // whatever amount and unit the caller had set on the CTP.
        connectionTerminationPoint.setCapacityUnitAmount(connectionTerminationPoint.getSpecification().getCapacityUnitAmount());
        connectionTerminationPoint.setCapacityUnitOfMeasure(connectionTerminationPoint.getSpecification().getCapacityUnitOfMeasure());
        // createEntity runs last, and its return value replaces the local reference and becomes
        // the method's result.
        connectionTerminationPoint = createEntity(connectionTerminationPoint);
        return connectionTerminationPoint;
    }

    /**
     * Creates the connection termination points for a collection of
     * ConnectionTerminationPoint instances.
     *
     * @param connectionTerminationPoints A collection of
     * ConnectionTerminationPoint
     * @return The ConnectionTerminationPoint
     * @throws DuplicateEntityException
     * @throws ValidationException
     */
    @Override
    public List<ConnectionTerminationPoint> createConnectionTerminationPoints(final Collection<ConnectionTerminationPoint> connectionTerminationPoints)
            throws DuplicateEntityException, ValidationException {
        try {
            List<ConnectionTerminationPoint> newCTPs = new ArrayList<ConnectionTerminationPoint>(connectionTerminationPoints.size());
            int loopCount = 0;
            for (ConnectionTerminationPoint ctp : connectionTerminationPoints) {

                // Each element is validated, processed and persisted on its own; the returned list
                // holds the persisted instances in input order.
                ctp = createConnectionTerminationPoint(ctp);
                newCTPs.add(ctp);

                // Periodic flush of the transaction
                if (++loopCount > 50) {
                    // This uses the same batching as createTrailTerminationPoints: a flush after
                    // every 51 created points.
                    flushTransaction();
                    loopCount = 0;
                }
            }
            return newCTPs;
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Helps to remove the mapping of a ConnectionTerminationPoint to any
     * channel
     *
     * @param pipeList is list of pipes
     */
    @Override
    public void deleteMapSignalTPtoPipeTPs(final Collection<Pipe> pipeList) throws ValidationException {
        try {
            // List of pipe
            for (Pipe pipe : pipeList) {
                List<PipePipeTPRel> ptpRels = pipe.getPipeTerminationPoints();

                // A pipe without termination points is passed over. Each termination point is
                // handled independently.
                if (!ptpRels.isEmpty()) {
                    // Pipe Termination Point
                    for (PipePipeTPRel ptp : ptpRels) {
                        PipeTerminationPoint tp = ptp.getPipeTerminationPoint();
                        SignalTerminationPoint stp = tp.getSignalTerminationPoint();

                        // Only termination points that carry a signal termination point are
                        // touched. For each one, the capacity provided by the whole pipe is
                        // deleted before the link is cleared, so a duplex pipe with two mapped
                        // termination points passes the same pipe to deleteCapacityProvided twice.
                        if (stp != null) {
                            List<CapacityProvider> capProviders = new ArrayList<CapacityProvider>();
                            capProviders.add(pipe);
                            PersistenceHelper.makeCapacityManager().deleteCapacityProvided(capProviders);
                            // Only the link from the pipe termination point is cleared. The signal
                            // termination point itself remains, and deleteSignalTerminationPoints
                            // skips it while any pipe termination point still references it.
                            tp.setSignalTerminationPoint(null);
                        }
                    }
                }
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Delete the Multiplexed Facility Removes the Mapping of signal tp of the
     * facility, to the pipe tps, Removes Signal Tps and related CTPS, removes
     * any child Signal pipes of signal structure mapped to the facility
     *
     * @param pipeList is list of pipes
     */
    @Override
    public void deleteSignalStructureFromPipes(final Collection<Pipe> pipeList) throws ValidationException {
        // Pipes that complete every stage are collected here, so topology capacity is updated once
        // for all of them after the loop.
        List<Pipe> updatedPipes = new ArrayList<Pipe>();
        try {
            // List of pipe
            for (Pipe pipe : pipeList) {


                //Connect to current context
                pipe = this.connect(pipe);
                // A pipe pending install that is not valid in the current context is treated as
                // read-only. The error names the pipe and the installing business interaction's
                // id, and the method returns. That pipe and every later pipe are left untouched,
                // and the topology update and flush are skipped.
                InventoryState inventoryState = pipe.getAdminState();
                if (inventoryState != null && inventoryState.equals(InventoryState.PENDING_INSTALL)) {
                    if (!isValidContext(pipe, false)) {
                        BusinessInteraction installingBI = BusinessInteractionUtils.getAssociatedBusinessInteraction(pipe);
                        log.exception("businessInteraction.updateOnReadOnly", new ReadOnlyEntityException(), new Object[]{EntityUtils.getEntityDisplayInfo(pipe), installingBI.getId()});
                        return;
                    }
                }

                // A pipe without a signal termination point carries no signal structure and is
                // skipped without error.
                SignalTerminationPoint signalTP = getSignalTerminationPoint(pipe);

                if (signalTP == null) {
                    //Not a facility
                    continue;
                }

                Collection<SignalTerminationPoint> stps;
                List<Pipe> pipes = new ArrayList<Pipe>();
                List<Pipe> pipeDeleteList = new ArrayList<Pipe>();
                //Handle child pipes
                pipes = PersistenceHelper.makePipeManager().getProvideChildPipes(pipe);
                // The rider check on the parent pipe is computed once. For each child pipe,
                // signal.deletePipeError is reported with that child's id when either the child
                // has trail pipe relationships or the parent has riders. A parent with riders but
                // no child pipes raises nothing here.
                boolean pipeHasRiders = ConnectivityUtils.checkifPipehasRiders(pipe);
                for (Pipe p : pipes) {
                    //Get riders on this pipe
                    if (!Utils.isEmpty(p.getTrailPipeRels()) || pipeHasRiders) {
                        log.validationException("signal.deletePipeError", new IllegalArgumentException(), new Object[]{p.getId()});
                    }
                    // Only child pipes that carry their own signal termination point are queued
                    // for deletion; the others are left in place.
                    SignalTerminationPoint stp = getSignalTerminationPoint(p);
                    if (stp != null) {
                        pipeDeleteList.add(p);
                    }
                }
                //Unmap signal tp to pipe tp
                Collection<Pipe> mappedPipes = new ArrayList<Pipe>();
                // Unmapping must come before deletion. deleteSignalTerminationPoints skips any
                // point still referenced by a pipe termination point, so without this step the
                // facility's signal structure would remain.
                mappedPipes.add(pipe);
                deleteMapSignalTPtoPipeTPs(mappedPipes);
                // Feedback errors are checked after each of the three stages (unmapping, child
                // pipe deletion, signal structure deletion), so an error recorded by one stage is
                // reported before the next stage runs.
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationException("signal.deleteError", new IllegalArgumentException(), new Object[0]);
                }
                //delete the pipe
                if (pipeDeleteList != null && (pipeDeleteList.size() > 0)) {
                    // The queued child pipes of one parent are deleted in a single call to the
                    // pipe manager.
                    PersistenceHelper.makePipeManager().deletePipes(pipeDeleteList);
                }
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationException("signal.deleteError", new IllegalArgumentException(), new Object[0]);
                }
                // Delete the signal structure related to the facility (this will delete the tps)
                stps = new ArrayList<SignalTerminationPoint>();
                stps.add(signalTP);
                // Deleting the trail point removes its CTPs children-first through
                // deleteSignalTerminationPoint.
                deleteSignalTerminationPoints(stps);
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationException("signal.deleteError", new IllegalArgumentException(), new Object[0]);
                }
                updatedPipes.add(pipe);
            }
            if (!Utils.isEmpty(updatedPipes)) {
                // Topology capacity is updated once for all processed pipes. When every pipe was
                // skipped, no update is sent.
                TopologyMsgHandler.updatePipeCapacity(updatedPipes);
            }

            flushTransaction(false);
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Delete signal termination point(s).
     *
     * @param signalTerminationPoints The collection of signalTerminationPoint
     * @throws ValidationException
     *
     */
    @Override
    public void deleteSignalTerminationPoints(final Collection<SignalTerminationPoint> signalTerminationPoints)
            throws ValidationException {
        try {
            for (SignalTerminationPoint signalTerminationPoint : signalTerminationPoints) {


                // A detached point is connected so that its device interface and pipe termination
                // point links can be read in the current context.
                if (isDetached(signalTerminationPoint)) {
                    signalTerminationPoint = this.connect(signalTerminationPoint);
                }

                //This STP is mapped ot a multiplexedFacilty so skip it as we cannot delete the STP from the facilty.
                Set<DeviceInterface> diList = new HashSet<DeviceInterface>();
                // A point still linked to any device interface is skipped silently, without
                // recording an error. The empty set created above is replaced by the entity's own
                // set.
                diList = signalTerminationPoint.getDeviceInterfaces();
                if (diList != null && (diList.size() > 0)) {
                    continue;
                }

                // This STP is still mapped to pipe termination points, so it is not deleted
                Set<PipeTerminationPoint> ptList = new HashSet<PipeTerminationPoint>();
                // Likewise, a point still referenced by a pipe termination point is skipped.
                // Callers must unmap first, as deleteSignalStructureFromPipes does.
                ptList = signalTerminationPoint.getPipeTerminationPoints();
                if (ptList != null && (ptList.size() > 0)) {
                    continue;
                }

                this.deleteSignalTerminationPoint(signalTerminationPoint);
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Deletes the signal termination point.
     *
     * @param signalTerminationPoint SignalTerminationPoint
     * @throws ValidationException
     */
    private void deleteSignalTerminationPoint(SignalTerminationPoint signalTerminationPoint)
            throws ValidationException {
        try {
            // connect is applied unconditionally, including when the caller has already connected
            // the point.
            signalTerminationPoint = this.connect(signalTerminationPoint);
            // Deletion is depth-first and children-first: a trail point deletes its connection
            // points, each connection point deletes its sub CTPs, and each entity is removed only
            // after all its descendants. For example, a TTP holding C1, which holds C1a, removes
            // C1a, then C1, then the TTP.
            if (signalTerminationPoint instanceof TrailTerminationPoint) {

                TrailTerminationPoint ttp = ((TrailTerminationPoint) signalTerminationPoint);
                this.deleteConnectionTerminationPoints(ttp.getConnectionTPs());

                this.deleteEntity(ttp);
            } else {

                // Any point that is not a trail point is cast to a connection point; no other
                // subtype has a branch here.
                ConnectionTerminationPoint ctp = ((ConnectionTerminationPoint) signalTerminationPoint);
                List<ConnectionTerminationPoint> ctps = new ArrayList<ConnectionTerminationPoint>();
                ctps = ctp.getSubCTPs();
                this.deleteConnectionTerminationPoints(ctps);

                this.deleteEntity(ctp);
            }

        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public void deleteConnectionTerminationPoints(Collection<ConnectionTerminationPoint> connectionTerminationPointList)
            throws ValidationException {
        try {
            // A null list does nothing. Each element goes through the recursive single delete,
            // without the device-interface and pipe-termination-point checks that
            // deleteSignalTerminationPoints applies.
            if (connectionTerminationPointList != null) {
                for (ConnectionTerminationPoint connectionTerminationPoint : connectionTerminationPointList) {
                    this.deleteSignalTerminationPoint(connectionTerminationPoint);
                }
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public void deleteTrailTerminationPoints(Collection<TrailTerminationPoint> trailTerminationPointList)
            throws ValidationException {
        try {
            // This mirrors deleteConnectionTerminationPoints: a null list does nothing, and every
            // trail point is deleted with all of its CTPs, whatever its links.
            if (trailTerminationPointList != null) {
                for (TrailTerminationPoint trailTerminationPoint : trailTerminationPointList) {
                    this.deleteSignalTerminationPoint(trailTerminationPoint);
                }
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Updates all trail termination point(s).
     *
     * @param trailTerminationPoints Trail Termination Points to be updated
     * @return Trail Termination Points updated
     * @throws ValidationException
     */
    public Collection<TrailTerminationPoint> updateTrailTerminationPoints(final Collection<TrailTerminationPoint> trailTerminationPoints)
            throws ValidationException {
        try {
            Collection<TrailTerminationPoint> trailTerminationPointList = new ArrayList<TrailTerminationPoint>();
            if (trailTerminationPoints != null) {
                for (TrailTerminationPoint trailTerminationPoint : trailTerminationPoints) {
                    // Detached points are attached before validation and update, and the returned
                    // list holds the attached instances.
                    if (isDetached(trailTerminationPoint)) {
                        trailTerminationPoint = this.attach(trailTerminationPoint);
                    }
                    this.validateUpdateSignalTerminationPoint(trailTerminationPoint);
                    this.updateEntity(trailTerminationPoint);
                    trailTerminationPointList.add(trailTerminationPoint);
                }
            }
            // Errors are checked once, after all points have been updated, so every point is
            // passed to updateEntity even when an earlier one recorded an error.
            if (FeedbackProviderImpl.hasErrors()) {
                log.validationException("signal.updateError", new IllegalArgumentException(), new Object[0]);
            }
            return trailTerminationPointList;
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * This method updates the MappingMode of a CTP
     *
     * @param connectionTerminationPoint
     * @param removeMapping
     */
    @Override
    public void updateMappingMode(ConnectionTerminationPoint connectionTerminationPoint, boolean removeMapping)
            throws ValidationException {
        // Records whether this call swapped the context, so that the finally block swaps back only
        // what this call changed.
        boolean isSwapped = false;
        try {
            if (connectionTerminationPoint == null) {
                return;
            }

            // When a secondary business interaction is active, pending changes are flushed before
            // the context is swapped.
            BusinessInteraction secondaryBi = (BusinessInteraction) UserEnvironmentFactory.getSecondaryBusinessInteraction();
            if (secondaryBi != null) {
                flushTransaction();
            }

            // The CTP is attached, and its channel looked up, inside the swapped context.
            isSwapped = ConnectivityUtils.swapContexts(true);
            if (isDetached(connectionTerminationPoint)) {
                connectionTerminationPoint = this.attach(connectionTerminationPoint);
            }

            // When the CTP has no channel, nothing changes and its mapping mode is left as it was.
            Pipe channel = PipeHelper.getChannelForCTP(connectionTerminationPoint);

            if (channel != null) {
                // A MultiplexedChannel changes only this CTP's own mode. Its ancestors and
                // descendants are left alone, and no explicit update is issued.
                if (channel instanceof MultiplexedChannel) {
                    if (removeMapping) {
                        connectionTerminationPoint.setMappingMode(MappingMode.AVAILABLE);
                    } else {
                        connectionTerminationPoint.setMappingMode(MappingMode.MAPPED);
                    }
                } else {
                    // For any other channel, the change spreads through the tree. Removal makes
                    // this CTP AVAILABLE and saves it, releases each ancestor whose sub CTPs are
                    // all available, and sets every descendant AVAILABLE. Mapping makes this CTP
                    // MAPPED and marks ancestors and descendants UNAVAILABLE; in this branch the
                    // CTP itself is not passed to updateEntity.
                    if (removeMapping) {
                        connectionTerminationPoint.setMappingMode(MappingMode.AVAILABLE);
                        this.updateEntity(connectionTerminationPoint);
                        updateParentConnectionTerminationPoint(connectionTerminationPoint, true);
                        updateChildrenConnectionTerminationPoint(connectionTerminationPoint, true);
                    } else {
                        connectionTerminationPoint.setMappingMode(MappingMode.MAPPED);
                        updateParentConnectionTerminationPoint(connectionTerminationPoint, false);
                        updateChildrenConnectionTerminationPoint(connectionTerminationPoint, false);
                    }
                }
            }
            // Changes are flushed while still in the swapped context, before the finally block
            // restores the original one.
            if (isSwapped) {
                flushTransaction();
            }
        }finally {
            if (isSwapped) {
                ConnectivityUtils.swapContexts(false);
            }
            RequestPolicyHelper.checkPolicy();
        }
    }

    private void updateChildrenConnectionTerminationPoint(ConnectionTerminationPoint CTP, boolean removeMapping)
            throws ValidationException {
        try {
            // The walk runs in two passes. The first sets and saves the mode of every direct
            // child; the second recurses into children that have sub CTPs, so a whole level is
            // saved before the next level below it. Removal forces AVAILABLE on every descendant.
            // Mapping forces UNAVAILABLE, skipping the assignment where it already holds but still
            // calling updateEntity.
            List<ConnectionTerminationPoint> childCTPs = CTP.getSubCTPs();

            if (childCTPs != null && childCTPs.size() > 0) {

                for (ConnectionTerminationPoint childCTP : childCTPs) {
                    if (removeMapping) {
                        childCTP.setMappingMode(MappingMode.AVAILABLE);
                    } else if (childCTP.getMappingMode() != MappingMode.UNAVAILABLE) {
                        childCTP.setMappingMode(MappingMode.UNAVAILABLE);
                    }
                    this.updateEntity(childCTP);

                }
                // Recursion reads each child's sub CTPs again and carries the same removeMapping
                // flag to every level.
                for (ConnectionTerminationPoint childCTP : childCTPs) {
                    if (childCTP.getSubCTPs() != null && childCTP.getSubCTPs().size() > 0) {
                        updateChildrenConnectionTerminationPoint(childCTP, removeMapping);
                    }
                }
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }

    }

    private void updateParentConnectionTerminationPoint(ConnectionTerminationPoint childCTP, boolean removeMapping)
            throws ValidationException {
        try {
            // The walk goes up through getParentCTP and stops at a CTP without a parent. For trees
            // built in this class, that is a first-level CTP linked to the trail point.
            ConnectionTerminationPoint parentCTP = childCTP.getParentCTP();
            if (parentCTP != null) {
                // On removal, the parent becomes AVAILABLE only if every one of its sub CTPs is
                // AVAILABLE, including the one just released. The first sibling found in another
                // mode ends the whole upward walk, and this parent is not updated. For example, a
                // parent with A just released and B still MAPPED stays unchanged.
                if (removeMapping) {
                    List<ConnectionTerminationPoint> ctpList = parentCTP.getSubCTPs();
                    for (ConnectionTerminationPoint ctp : ctpList) {
                        // Version checking is turned off for each sibling while its mode is read,
                        // and turned back on once the sibling is seen to be AVAILABLE.
                        if (ctp instanceof Versioned) {
                            ((Versioned) ctp).setIgnoreVersion(true);
                        }
                        if (ctp.getMappingMode() != MappingMode.AVAILABLE) {
                            return;
                        }
                        if (ctp instanceof Versioned) {
                            ((Versioned) ctp).setIgnoreVersion(false);
                        }
                    }
                    parentCTP.setMappingMode(MappingMode.AVAILABLE);
                } else if (parentCTP.getMappingMode() != MappingMode.UNAVAILABLE) {
                    // On mapping, each ancestor becomes UNAVAILABLE; an ancestor already
                    // UNAVAILABLE keeps its mode but is still saved below.
                    parentCTP.setMappingMode(MappingMode.UNAVAILABLE);
                }
                // The parent is saved, and the walk continues to its own parent with the same
                // flag.
                this.updateEntity(parentCTP);
                updateParentConnectionTerminationPoint(parentCTP, removeMapping);

            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Method will validate the SignalTerminationPoint object that is being
     * created.
     *
     * @param signalTP
     * @throws ValidationException
     */
    private void validateCreateSignalTerminationPoint(SignalTerminationPoint signalTP)
            throws ValidationException {
        try {
            SignalTerminationPointSearchCriteria stp;
            // The duplicate check searches by id with a case-insensitive match. For example, a new
            // id "ab" counts as a duplicate of an existing "AB".
            stp = this.makeSignalTerminationPointSearchCriteria();
            CriteriaItem ci = stp.makeCriteriaItem();
            ci.setName("id");
            ci.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
            ci.setValue(signalTP.getId());
            stp.setId(ci);


            // The search goes through findSignalTerminationPoints, which sorts by id and runs its
            // own checkPolicy.
            Collection<SignalTerminationPoint> signalTPs = this.findSignalTerminationPoints(stp);
            // A point already stored to get its entity id is not a duplicate of itself.
            signalTPs.remove(signalTP);
            // A remaining match records a validation error rather than throwing.
            // createConnectionTerminationPoint checks the feedback provider right after this call.
            if (signalTPs != null && signalTPs.size() > 0) {
                log.validationError("signalTerminationPointDuplicate", new Object[]{signalTP.getId()});
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Method will validate the SignalTerminationPoint object that is being
     * updated.
     *
     * @param stp
     * @throws ValidationException
     */
    private void validateUpdateSignalTerminationPoint(SignalTerminationPoint stp)
            throws ValidationException {
    }

    /**
     * Method will process the SignalTerminationPoint object that is being
     * created.
     *
     * @param stp
     * @return
     * @throws ValidationException
     */
    private SignalTerminationPoint processCreateSignalTerminationPoint(SignalTerminationPoint stp)
            throws ValidationException {
        try {
            if (stp.getSpecification() != null) {
                // The specification is connected to the current context and written back before
                // capacity and characteristics are handled.
                SignalTerminationPointSpecification spec = this.connect(stp.getSpecification());
                stp.setSpecification(spec);
            }


            // Only trail points receive capacity provided. The capacity manager's return value
            // replaces stp, and any recorded feedback error is reported as signal.createError
            // before characteristics are touched.
            if (stp instanceof TrailTerminationPoint) {
                CapacityManager capMgr = PersistenceHelper.makeCapacityManager();
                stp = capMgr.createCapacityProvided((TrailTerminationPoint) stp, stp.getSpecification());
                if (FeedbackProviderImpl.hasErrors()) {
                    log.validationException("signal.createError", new IllegalArgumentException(), new Object[0]);
                }
            }


            // Each characteristic's specification is attached and set back, so persisted
            // characteristics reference attached specifications. A null characteristic collection
            // is skipped.
            if (stp.getCharacteristics() != null) {
                CharacteristicSpecification charSpec;
                for (SignalTerminationPointCharacteristic stpChar : stp.getCharacteristics()) {
                    charSpec = this.attach(stpChar.getCharacteristicSpecification());
                    stpChar.setCharacteristicSpecification(charSpec);
                }
            }
            return stp;
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * This is used in creation of mapping between pipe termination points and a
     * signal termination point directly without creating a signal pipe.
     *
     * @param pipe the pipe
     * @param signalTP the signal termination point
     *
     */
    @Override
    public void mapPipeTerminationPointToSignalTerminationPoint(final Pipe pipe, SignalTerminationPoint signalTP)
            throws ValidationException {
        try {
            // The pipe parameter is final, so a local copy receives the connected pipe while the
            // parameter stays as passed.
            Pipe pipeObj = pipe;
            if (isDetached(pipeObj)) {
                pipeObj = connect(pipe);
            }
            if (isDetached(signalTP)) {
                signalTP = connect(signalTP);
            }
            // Every termination point of the pipe, including both ends of a duplex pipe, gets the
            // same signal termination point, and any previous link is overwritten. A null or empty
            // list changes nothing.
            List<PipePipeTPRel> ptpRels = pipeObj.getPipeTerminationPoints();

            if (ptpRels != null && ptpRels.size() > 0) {
                for (PipePipeTPRel ptp : ptpRels) {
                    PipeTerminationPoint tp = ptp.getPipeTerminationPoint();
                    tp.setSignalTerminationPoint(signalTP);
                }
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * This is used in mapping multiplexed Facility endpoint to the signal
     * structure.
     *
     * @param dis the dis
     * @param signalTP the signal termination point
     *
     */
    @Override
    public void mapDeviceInterfacesToSignalTerminationPoint(Collection<DeviceInterface> dis, SignalTerminationPoint signalTP)
            throws ValidationException {
        try {
            // Only a transient point is reworked. It is attached, and when it has a specification,
            // a new point is created from that specification through
            // createSignalTerminationPoints, with default children, and used in its place. A
            // persistent point is mapped exactly as given.
            if (isTransient(signalTP)) {
                signalTP = attach(signalTP);
                //attach the spec
                SignalTerminationPointSpecification spec = signalTP.getSpecification();
                if (spec != null) {
                    spec = attach(spec);
                    signalTP.setSpecification(spec);
                    Collection<SignalTerminationPointSpecification> specs = new ArrayList<SignalTerminationPointSpecification>();
                    specs.add(spec);

                    signalTP = this.createSignalTerminationPoints(specs).iterator().next();
                }

            }
            // Every interface in dis is set to the same point, overwriting any earlier link.
            for (DeviceInterface di : dis) {
                di.setSignalTerminationPoint(signalTP);
            }


        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    /**
     * Associates a signal structure to pipes or device interfaces. Pipes
     * that have a parent pipe are reported as validation errors. If the
     * capacity provided by a pipe is already consumed, an error is logged and
     * no further resources are associated.
     *
     * @param logicalResources
     * @param signalTPSpec
     * @throws ValidationException
     */
    @Override
    public void associateLogicalResourcesToSignalStructure(Collection<LogicalResource> logicalResources, SignalTerminationPointSpecification signalTPSpec)
            throws ValidationException {
        try {
            Collection<Pipe> pipes = new ArrayList<Pipe>();
            Collection<DeviceInterface> dis = new ArrayList<DeviceInterface>();

            // Validation records an error for each pipe that has a parent pipe. If any error is
            // recorded, the method returns before anything is associated.
            this.validateAssociateLogicalResourcesToSignalStructure(logicalResources, signalTPSpec);
            if (FeedbackProviderImpl.hasErrors()) {
                return;
            }
            // This loop only collects pipes and device interfaces; association happens after it.
            // An early return here therefore leaves every resource unassociated. Other
            // LogicalResource kinds are ignored.
            for (LogicalResource resource : logicalResources) {
                //For each pipe, check whether its provided capacity is already consumed
                if (resource instanceof Pipe) {
                    Set<PipeCapacityProvided> providedSet = ((Pipe) resource).getCapacityProvided();
                    for (PipeCapacityProvided capProv : providedSet) {
                        // A single provided capacity of any pipe that already has consumptions
                        // stops the whole call with signal.bandwidthalreadyconsumedbychild, naming
                        // that pipe's id.
                        if (capProv.getCapacityConsumptions() != null && capProv.getCapacityConsumptions().size() > 0) {
                            log.error("signal.bandwidthalreadyconsumedbychild", new Object[]{resource.getId()});
                            return;
                        }
                    }
                    pipes.add((Pipe) resource);
                } else if (resource instanceof DeviceInterface) {
                    dis.add((DeviceInterface) resource);
                }
            }
            // Pipes are associated before device interfaces; an empty group is skipped.
            if (!Utils.isEmpty(pipes)) {
                associatePipeToSignalStructure(pipes, signalTPSpec);
            }
            if (!Utils.isEmpty(dis)) {
                associateDeviceInterfaceToSignalStructure(dis, signalTPSpec);
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }


    /**
     * Associates signal structure to Pipes or Facilities. This will included
     * creation of capacity provided pipes if Facility is of expressable
     * technology.
     *
     * @param pipes
     * @param signalTPSpec
     */
    private void associatePipeToSignalStructure(Collection<Pipe> pipes, SignalTerminationPointSpecification signalTPSpec)
            throws ValidationException {
        // Collects each processed pipe so that topology capacity is updated once, after the loop.
        List<Pipe> updatedPipes = new ArrayList<Pipe>();
        // The specification is connected once and reused for every pipe.
        signalTPSpec = connect(signalTPSpec);
        Collection<SignalTerminationPointSpecification> specs;
        List<Pipe> childPipes = new ArrayList<Pipe>();
        List<ConnectionTerminationPoint> ctps = new ArrayList<ConnectionTerminationPoint>();

        for (Pipe pipe : pipes) {
            pipe = connect(pipe);
            try {
                specs = new ArrayList<SignalTerminationPointSpecification>();
                specs.add(signalTPSpec);
                // Each pipe gets its own newly created signal point, with default children; pipes
                // never share one.
                SignalTerminationPoint signalTP = this.createSignalTerminationPoints(specs).iterator().next();
                // The new point is put on every termination point of the pipe before capacity
                // provided is created for it.
                List<PipePipeTPRel> ptpRels = pipe.getPipeTerminationPoints();
                //Pipe can have more than one pipetp if it is duplex
                if (ptpRels != null && ptpRels.size() > 0) {
                    for (PipePipeTPRel ptp : ptpRels) {
                        PipeTerminationPoint tp = ptp.getPipeTerminationPoint();
                        tp.setSignalTerminationPoint(signalTP);
                    }
                }

                //create the facility if the technology and the STP are suitable to express capacity otherwise
                //dont express & treat as an end-to-end strand instead. This takes care of pipe as well.
                //Capacity manager takes care of that.
                pipe = PersistenceHelper.makeCapacityManager().createCapacityProvided(pipe, signalTPSpec);

                //Fetch child pipes
                childPipes = PersistenceHelper.makePipeManager().getProvideChildPipes(pipe);


                // When the capacity manager produced no provided child pipes, channel pipes are
                // created for the first-level CTPs instead. getFirstLevelCTPs returns null when
                // the first CTP it checks has sub CTPs, and then no channel pipes are made here.
                if (Utils.isEmpty(childPipes)) {
                    ctps = this.getFirstLevelCTPs(signalTP);

                    if (!Utils.isEmpty(ctps)) {
                        // Create pipes with capacity to stitch all the First Level CTPs
                        new PipeManagerImpl().createChannelPipes(pipe, ctps, null);
                    }
                }

            } finally {
                // checkPolicy runs once per pipe, inside the loop, including when that pipe's
                // association throws.
                RequestPolicyHelper.checkPolicy();
            }


            updatedPipes.add(pipe);
        }
        // After the loop, the topology capacity update receives every pipe that was processed.
        if (!Utils.isEmpty(updatedPipes)) {
            TopologyMsgHandler.updatePipeCapacity(updatedPipes);
        }


    }


    /*
     * Creates a signal termination point from the specification for each device interface and maps it to
     * the device interface.
     */
    private void associateDeviceInterfaceToSignalStructure(Collection<DeviceInterface> dis, SignalTerminationPointSpecification signalTPSpec)
            throws ValidationException {
        Collection<SignalTerminationPointSpecification> specs;
        // The specification is attached once before the loop, and each interface is attached
        // before it is given its own newly created point.
        signalTPSpec = this.attach(signalTPSpec);
        try {
            for (DeviceInterface di : dis) {
                di = attach(di);

                specs = new ArrayList<SignalTerminationPointSpecification>();
                specs.add(signalTPSpec);
                // Every interface gets a separate signal point created from the same
                // specification, replacing any earlier link.
                SignalTerminationPoint signalTP = this.createSignalTerminationPoints(specs).iterator().next();
                di.setSignalTerminationPoint(signalTP);
            }
        }finally {
            RequestPolicyHelper.checkPolicy();
        }
    }

    @Override
    public List<ConnectionTerminationPoint> getConnectionTerminationPoints(Pipe pipe) {
        // The pipe is refreshed before its signal point is read.
        pipe = refresh(pipe);
        List<ConnectionTerminationPoint> ctpList = new ArrayList<ConnectionTerminationPoint>();
        SignalTerminationPoint stp = getSignalTerminationPoint(pipe);

        // Only a trail point gives results. A pipe with no signal point, or with a connection
        // point, returns an empty list.
        if (stp instanceof TrailTerminationPoint) {
            List<ConnectionTerminationPoint> ctps;
            TrailTerminationPoint ttp = (TrailTerminationPoint) stp;
            ctps = ttp.getConnectionTPs();
            if (ctps != null && ctps.size() > 0) {
                ctpList.addAll(ctps);

                // First-level CTPs come first, then each one's subtree in turn. For example, C1
                // (with C1a and C1b) and C2 give [C1, C2, C1a, C1b]. Reassigning ctps inside the
                // loop does not affect the iteration, which continues over the list it started
                // with.
                for (ConnectionTerminationPoint ctp : ctps) {

                    ctps = getSubConnectionCTPs(ctp);

                    if (!Utils.isEmpty(ctps)) {
                        ctpList.addAll(ctps);
                    }

                }
            }
        }
        return ctpList;
    }

    /**
     * Each call returns the CTP's direct children followed, child by child, by their subtrees; the
     * CTP itself is not included. For example, C1 with C1a (holding X) and C1b returns [C1a, C1b,
     * X].
     */
    private List<ConnectionTerminationPoint> getSubConnectionCTPs(ConnectionTerminationPoint ctp) {
        List<ConnectionTerminationPoint> ctpList = new ArrayList<ConnectionTerminationPoint>();
        List<ConnectionTerminationPoint> ctps;

        ctps = ctp.getSubCTPs();
        if (ctps != null && ctps.size() > 0) {

            ctpList.addAll(ctps);
            for (ConnectionTerminationPoint c : ctps) {
                List<ConnectionTerminationPoint> cList = getSubConnectionCTPs(c);
                if (!Utils.isEmpty(cList)) {
                    ctpList.addAll(cList);
                }

            }
        }
        return ctpList;
    }

    public List<ConnectionTerminationPoint> getFirstLevelCTPs(SignalTerminationPoint stp) {

        // A null point returns null before any context swap is attempted.
        if (stp == null) {
            return null;
        }

        // The context is swapped for the read and restored in the finally block only if this call
        // performed the swap.
        boolean isSwapped = ConnectivityUtils.swapContexts(true);

        try {

            List<ConnectionTerminationPoint> ctpList = new ArrayList<ConnectionTerminationPoint>();
            List<ConnectionTerminationPoint> ctps;

            // A non-trail point, or a trail point without CTPs, returns an empty list. Otherwise
            // the result is decided by the first CTP in the list: null if it has sub CTPs, else
            // the list of first-level CTPs.
            if (stp instanceof TrailTerminationPoint) {
                TrailTerminationPoint ttp = (TrailTerminationPoint) stp;
                ctps = ttp.getConnectionTPs();
                if (ctps != null && ctps.size() > 0) {

                    ctpList.addAll(ctps);

                    //check if has more levels again
                    for (ConnectionTerminationPoint ctp : ctps) {

                        ctps = getSubConnectionCTPs(ctp);

                        if (!Utils.isEmpty(ctps)) {
                            return null;
                        } else {
                            return ctpList;
                        }

                    }
                }
            }
            return ctpList;
        } finally {
            if (isSwapped) {
                ConnectivityUtils.swapContexts(false);
            }

        }
    }

    /**
     * This service returns all supported STP specs from specs relationships
     * whose quantities has been aggregated
     *
     * @param stpSpec STP Specification
     * @return
     * @throws ValidationException
     */
    @Override
    public List<SignalTerminationPointSpecification> getAllSupportedSTPSpecs(final SignalTerminationPointSpecification stpSpec)
            throws ValidationException {
        CapacityManager capManager = PersistenceHelper.makeCapacityManager();
        Set<SpecificationRel> relatedSpecsRels = stpSpec.getRelatedSpecs();
        List<SignalTerminationPointSpecification> relatedSpecs = new ArrayList<SignalTerminationPointSpecification>();
        SignalTerminationPointSpecification relatedSpec;
        // Only SIGNALSUPPORTSSIGNAL relationships in which stpSpec is the parent are read. Each
        // child specification is kept when compareUnitAmounts, given stpSpec's amount and unit
        // first, returns 1 or 0. Amounts and units come from SignalTerminationPointHelper.
        for (SpecificationRel specRel : relatedSpecsRels) {
            if (specRel.getRelationshipType().equals(SpecRelationshipType.SIGNALSUPPORTSSIGNAL)) {
                relatedSpec = (SignalTerminationPointSpecification) specRel.getChild();
                int compareResult = capManager.compareUnitAmounts(SignalTerminationPointHelper.getCapacityAmount(stpSpec), SignalTerminationPointHelper.getUOMForCapacityAmount(stpSpec), SignalTerminationPointHelper.getCapacityAmount(relatedSpec), SignalTerminationPointHelper.getUOMForCapacityAmount(relatedSpec));
                if (compareResult == 1 || compareResult == 0) {
                    relatedSpecs.add(relatedSpec);
                }

            }
        }
        return relatedSpecs;
    }

    /**
     * This service returns all supporting STP specs from specs relationships
     * whose quantities has been aggregated
     *
     * @param stpSpec STP Specification
     * @return
     * @throws ValidationException
     */
    @Override
    public List<SignalTerminationPointSpecification> getAllSupportingSTPSpecs(final SignalTerminationPointSpecification stpSpec)
            throws ValidationException {
        CapacityManager capManager = PersistenceHelper.makeCapacityManager();
        Set<SpecificationRel> relatedSpecsRels = stpSpec.getFromSpecs();
        List<SignalTerminationPointSpecification> relatedSpecs = new ArrayList<SignalTerminationPointSpecification>();
        SignalTerminationPointSpecification relatedSpec;
        // This mirrors getAllSupportedSTPSpecs from the other side. getFromSpecs gives the
        // relationships in which stpSpec is the child, and each parent specification is kept when
        // the same comparison returns -1 or 0.
        for (SpecificationRel specRel : relatedSpecsRels) {
            if (specRel.getRelationshipType().equals(SpecRelationshipType.SIGNALSUPPORTSSIGNAL)) {
                relatedSpec = (SignalTerminationPointSpecification) specRel.getParent();
                int compareResult = capManager.compareUnitAmounts(SignalTerminationPointHelper.getCapacityAmount(stpSpec), SignalTerminationPointHelper.getUOMForCapacityAmount(stpSpec), SignalTerminationPointHelper.getCapacityAmount(relatedSpec), SignalTerminationPointHelper.getUOMForCapacityAmount(relatedSpec));
                if (compareResult == -1 || compareResult == 0) {
                    relatedSpecs.add(relatedSpec);
                }

            }
        }
        return relatedSpecs;
    }

    @Override
    public Collection<ConnectionTerminationPoint> findConnectionTerminationPoints(ConnectionTerminationPointSearchCriteria criteria) {
        Collection<ConnectionTerminationPoint> ctps = null;
        TrailTerminationPoint ttp = criteria.getTrailTerminationPoint();
        ConnectionTerminationPoint parentCTP = criteria.getParentCTP();
        // Without a trail point or a parent CTP in the criteria, the method returns null and runs
        // no query.
        if (ttp == null && parentCTP == null) {
            return ctps;
        }
        Finder finder = null;
        try {
            finder = PersistenceHelper.makeFinder();
            finder.setResultClass(ConnectionTerminationPoint.class);
            StringBuilder filterStr = new StringBuilder();
            List<String> params = new ArrayList<String>();
            List<Object> values = new ArrayList<Object>();

            // Example: with both set, the filter reads " o.trailTP = :pTrailTPParam  AND
            // o.parentCTP = :pParentCTPParam " and two parameters are bound in that order. With
            // only the parent set, AND is omitted because params is still empty.
            if (ttp != null) {
                filterStr.append(" o.trailTP = :pTrailTPParam ");
                params.add("pTrailTPParam");
                values.add(ttp);
            }
            if (parentCTP != null) {
                if (params.size() > 0) {
                    filterStr.append(" AND ");
                }
                filterStr.append(" o.parentCTP = :pParentCTPParam ");
                params.add("pParentCTPParam");
                values.add(parentCTP);
            }

            // Process the results
            finder.setJPQLFilter(filterStr.toString());
            if (!params.isEmpty()) {
                finder.setParameters(params.toArray(new String[params.size()]), values.toArray(new Object[values.size()]));
            }

            // Results are ordered by entity id and limited by the criteria's range. findMatches
            // receives the finder, cast to InventoryFinder, together with the criteria.
            finder.addAscendingOrdering(new String[]{"entityId"});
            QueryHelper.buildRange(criteria, finder);
            ctps = findMatches((InventoryFinder) finder, criteria);

        } catch (java.lang.Throwable t) {
            // Any failure is logged and not rethrown. The method then returns whatever ctps held,
            // which is null if findMatches did not complete.
            log.error("", t);
        }

        return ctps;

    }

    @Override
    public void validateAssociateLogicalResourcesToSignalStructure(Collection<LogicalResource> resources, SignalTerminationPointSpecification signalTPSpec)
            throws ValidationException {
        if (Utils.isEmpty(resources)) {
            return;
        }

        // Only pipes are checked, and signalTPSpec is not inspected; device interfaces and other
        // resources always pass.
        for (LogicalResource resource : resources) {
            if (resource instanceof Pipe) {
                // Each pipe that has a parent pipe records signal.associateSignalStructureError
                // with its id. Errors are recorded rather than thrown, so callers test the
                // feedback provider afterwards.
                if (((Pipe) resource).getParentPipe() != null) {
                    log.validationError("signal.associateSignalStructureError", new Object[]{resource.getId()});
                }
            }
        }
    }

    /**
     * Writes a CTP mapping mode directly with native SQL instead of through entity objects.
     */
    public static void updateCTPMappingMode(long entityId, String mappingMode) {
        Finder finder = PersistenceHelper.makeFinder();
        try {
            // The update is limited to rows whose masterVersion equals entityId and whose
            // businessinteraction equals the current business interaction's entity id. Both are
            // long values, so only digits enter those parts of the statement.
            long bi = UserEnvironmentFactory.getBusinessInteraction().getEntityId();
            // Escape quotes so the value stays inside the SQL string literal
            String safeMappingMode = mappingMode == null ? null : mappingMode.replace("'", "''");
            // Example: entityId 42, business interaction 7 and mode AVAILABLE give "update
            // connectionterminationpoint set mappingmode = 'AVAILABLE' where (masterVersion=42 and
            // businessinteraction=7)". A null mode concatenates as the text null inside the
            // quotes.
            String sql = "update connectionterminationpoint set mappingmode = '" + safeMappingMode + "' where (masterVersion=" + entityId + " and businessinteraction=" + bi + ")";
            finder.executeUpdateNativeSQL(sql);
        } catch (Exception e) {
            // Any failure is logged and rethrown wrapped in IllegalStateException; the finder is
            // closed on every path.
            log.error("", e);
            throw new IllegalStateException(e);
        } finally {
            if (finder != null) {
                finder.close();
            }
        }
    }

    @Override
    public ProcessingSignal makeProcessingSignal() {
        return makeEntity(ProcessingSignal.class);
    }

    @Override
    public MultiplexedFacility autoCreateCapacityConfiguration(MultiplexedFacility muxFacility, boolean autoCreateChildCTPs)
            throws ValidationException {

        MultiplexedConnectivity muxConnectivity = null;
        if (muxFacility instanceof MultiplexedConnectivity) {
            muxConnectivity = (MultiplexedConnectivity) muxFacility;
        }
        // The technology name picks the handler through exact, case-sensitive comparisons. Every
        // handler first ensures a default trail point exists. WDM goes to the DWDM handler, which
        // shares the child-node channelization used for E-, J- and T-Carrier. SONET only gets the
        // trail point, and OTN's second step only loads the configuration. A name matching none of
        // these still reaches the flush below.
        Technology technology = muxConnectivity.getTechnology();
        if (technology.getName().equals("J-Carrier")) {
            handleJCarrierAutoCreate(muxConnectivity, autoCreateChildCTPs);
        }
        if (technology.getName().equals("E-Carrier")) {
            handleECarrierAutoCreate(muxConnectivity, autoCreateChildCTPs);
        }
        if (technology.getName().equals("T-Carrier")) {
            handleTCarrierAutoCreate(muxConnectivity, autoCreateChildCTPs);
        }
        if (technology.getName().equals("SDH")) {
            handleSDHCarrierAutoCreate(muxConnectivity, autoCreateChildCTPs);
        }
        if (technology.getName().equals("WDM")) {
            handleDWDMCarrierAutoCreate(muxConnectivity, autoCreateChildCTPs);
        }
        if (technology.getName().equals("SONET")) {
            createAndAssociateDefaultTTP(muxConnectivity);
        }
        if (technology.getName().equals("OTN")) {
            handleOTNAutoCreate(muxConnectivity, autoCreateChildCTPs);
        }
        // A single flush after the handler writes the created trail point and CTPs before the
        // facility is returned.
        flushTransaction();
        return (MultiplexedFacility) muxConnectivity;
    }

    private void handleOTNAutoCreate(MultiplexedConnectivity muxConnectivity, boolean autoCreateChildCTPs)
            throws ValidationException {
        // The trail point is created and mapped first, because the capacity configuration loaded
        // next is read from the facility.
        createAndAssociateDefaultTTP(muxConnectivity);
        this.handleOTNPathAutoCreateCTPsAndChannelizeThem(muxConnectivity, autoCreateChildCTPs);
    }

    private void handleSDHCarrierAutoCreate(MultiplexedConnectivity muxConnectivity, boolean autoCreateChildCTPs)
            throws ValidationException {
        createAndAssociateDefaultTTP(muxConnectivity);
        this.handleSDHPathAutoCreateCTPsAndChannelizeThem(muxConnectivity, autoCreateChildCTPs);
    }

    private void handleJCarrierAutoCreate(MultiplexedConnectivity muxConnectivity, boolean autoCreateChildCTPs)
            throws ValidationException {
        createAndAssociateDefaultTTP(muxConnectivity);
        this.handleJETAutoCreateCTPsAndChannelizeThem(muxConnectivity, autoCreateChildCTPs);
    }

    private void handleECarrierAutoCreate(MultiplexedConnectivity muxConnectivity, boolean autoCreateChildCTPs)
            throws ValidationException {
        createAndAssociateDefaultTTP(muxConnectivity);
        this.handleJETAutoCreateCTPsAndChannelizeThem(muxConnectivity, autoCreateChildCTPs);
    }

    private void handleTCarrierAutoCreate(MultiplexedConnectivity muxConnectivity, boolean autoCreateChildCTPs)
            throws ValidationException {
        createAndAssociateDefaultTTP(muxConnectivity);
        this.handleJETAutoCreateCTPsAndChannelizeThem(muxConnectivity, autoCreateChildCTPs);
    }

    private void handleDWDMCarrierAutoCreate(MultiplexedConnectivity muxConnectivity, boolean autoCreateChildCTPs)
            throws ValidationException {
        createAndAssociateDefaultTTP(muxConnectivity);
        this.handleJETAutoCreateCTPsAndChannelizeThem(muxConnectivity, autoCreateChildCTPs);
    }

    private void handleJETAutoCreateCTPsAndChannelizeThem(MultiplexedConnectivity muxConnectivity, boolean autoCreateChildCTPs)
            throws ValidationException {
        // With autoCreateChildCTPs false, nothing happens. Otherwise the capacity configuration is
        // loaded, and only the direct children of its root node are passed to channelizeANode for
        // this facility.
        if (autoCreateChildCTPs) {
            MultiplexedTechnologiesConfigurationUtil jetUtil = new MultiplexedTechnologiesConfigurationUtil();
            MultiplexedFacilityCapacityConfiguration configuration = jetUtil.loadCapacityConfiguration((MultiplexedFacility) muxConnectivity);
            SignalCapacityInfoNode node = configuration.getParentNode();
            List<SignalCapacityInfoNode> childNodes = node.getChildCapacityNodes();
            if (!Utils.isEmpty(childNodes)) {
                for (SignalCapacityInfoNode child : childNodes) {
                    jetUtil.channelizeANode(child, muxConnectivity);
                }
            }
        }
    }

    private void handleSDHPathAutoCreateCTPsAndChannelizeThem(MultiplexedConnectivity muxConnectivity, boolean autoCreateChildCTPs)
            throws ValidationException {
        if (autoCreateChildCTPs) {
            MultiplexedTechnologiesConfigurationUtil sdhUtil = new MultiplexedTechnologiesConfigurationUtil();
            MultiplexedFacilityCapacityConfiguration configuration = sdhUtil.loadCapacityConfiguration((MultiplexedFacility) muxConnectivity);
            SignalCapacityInfoNode node = configuration.getParentNode();
            // The root node's mapped point is cast to a trail point. Child nodes are channelized
            // only when it is a virtual container whose rate code name contains VC11, VC12 or VC2
            // as a substring; any other trail point gets no automatic children.
            TrailTerminationPoint ttp = (TrailTerminationPoint) node.getMappedSTP();
            if (ttp.getTerminationPointSignalType().equals(TerminationPointSignalType.VIRTUAL_CONTAINER)
                && (ttp.getRateCode().getName().contains("VC11") || ttp.getRateCode().getName().contains("VC12") || ttp.getRateCode().getName().contains("VC2"))) {
                List<SignalCapacityInfoNode> childNodes = node.getChildCapacityNodes();
                if (!Utils.isEmpty(childNodes)) {
                    for (SignalCapacityInfoNode child : childNodes) {
                        sdhUtil.channelizeANode(child, muxConnectivity);
                    }
                }
            }
        }
    }

    private void handleOTNPathAutoCreateCTPsAndChannelizeThem(MultiplexedConnectivity muxConnectivity, boolean autoCreateChildCTPs)
            throws ValidationException {
        if (autoCreateChildCTPs) {
            MultiplexedTechnologiesConfigurationUtil sdhUtil = new MultiplexedTechnologiesConfigurationUtil();
            // For OTN the configuration is loaded, but no child nodes are channelized here.
            sdhUtil.loadCapacityConfiguration((MultiplexedFacility) muxConnectivity);
        }
    }

    @SuppressWarnings("unused")
    private void handleDWDMAutoCreateCTPsAndChannelizeThem(MultiplexedConnectivity muxConnectivity, boolean autoCreateChildCTPs)
            throws ValidationException {
        if (autoCreateChildCTPs) {
            MultiplexedTechnologiesConfigurationUtil dwdmUtil = new MultiplexedTechnologiesConfigurationUtil();
            MultiplexedFacilityCapacityConfiguration configuration = dwdmUtil.loadCapacityConfiguration((MultiplexedFacility) muxConnectivity);
            SignalCapacityInfoNode node = configuration.getParentNode();
            List<SignalCapacityInfoNode> childNodes = node.getChildCapacityNodes();
            if (!Utils.isEmpty(childNodes)) {
                for (SignalCapacityInfoNode child : childNodes) {
                    dwdmUtil.channelizeANode(child, muxConnectivity);
                }
            }
        }
    }

    private void createAndAssociateDefaultTTP(MultiplexedConnectivity muxConnectivity)
            throws ValidationException {
        // Only the first pipe termination point of the facility is checked for an existing signal
        // point; if one is found, nothing is created. A facility without termination points makes
        // iterator().next() throw NoSuchElementException.
        SignalTerminationPoint stp = getPipeTerminationPoints(muxConnectivity).iterator().next().getSignalTerminationPoint();
        if (stp == null) {
            TrailTerminationPoint ttp = makeTrailTerminationPoint();
            // The specification is looked up from the facility's rate code and must be marked
            // valid for facilities; otherwise a bare ValidationException is thrown before anything
            // is persisted.
            SignalTerminationPointSpecification ttpSpec = TechnologyHelper.getTTPSpecification(muxConnectivity.getRateCode());
            if (!ttpSpec.getIsValidForFacility()) {
                throw new ValidationException();
            }
            ttp.setSpecification(ttpSpec);
            if (ttpSpec.getName() != null) {
                // The name is the specification name up to its first "(", trimmed; for example,
                // "ABC (x)" gives "ABC". A name with no "(", or one starting with "(", is used
                // whole.
                int index = ttpSpec.getName().indexOf("(");
                if (index > 0) {
                    String stpName = ttpSpec.getName().substring(0, index);
                    if (!Utils.isEmpty(stpName)) {
                        ttp.setName(stpName.trim());
                    }
                } else {
                    ttp.setName(ttpSpec.getName());
                }
            }
            ttp.setTransmissionSignalType(ttpSpec.getTransmissionSignalType());

            ttp.setTerminationPointSignalType(ttpSpec.getTerminationPointSignalType());

            ttp.setRateCode(muxConnectivity.getRateCode());

            // The default trail point always gets signal address "1".
            ttp.setSignalAddress("1");

            // The id comes from the SignalTerminationPoint sequence before createEntity. Unlike
            // createSignalTerminationPoints, no default CTPs are built here.
            ttp.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(SignalTerminationPoint.class))));
            ttp = createEntity(ttp);
            // The persisted trail point is linked to every termination point of the facility.
            mapPipeTerminationPointToSignalTerminationPoint(muxConnectivity, ttp);
        }

    }

    private HashSet<PipeTerminationPoint> getPipeTerminationPoints(final Pipe pipe) {
        HashSet<PipeTerminationPoint> tps = new HashSet<PipeTerminationPoint>();

        List<PipePipeTPRel> pipeTPs = new ArrayList<PipePipeTPRel>();
        // The HashSet drops duplicate termination points. The empty list is replaced by the pipe's
        // own list, and a null list yields an empty set.
        pipeTPs = pipe.getPipeTerminationPoints();
        if (pipeTPs != null) {
            for (PipePipeTPRel rel : pipeTPs) {
                PipeTerminationPoint tp = rel.getPipeTerminationPoint();
                tps.add(tp);
            }
        }
        return tps;
    }


    @Override
    public boolean applyCapacityConfiguration(MultiplexedFacility connectivity, List<RateCode> orderedRateCodes, String signalAddress)
            throws ValidationException {


        //check if this connectivity belongs to current or next context
        boolean validContext = isValidContext((Versioned) connectivity);

        // A facility outside the valid context returns false unchanged. So does one without a rate
        // code, including any facility that is not a MultiplexedConnectivity.
        if (!validContext) {
            return false;
        }

        RateCode connecRateCode = null;
        if (connectivity instanceof MultiplexedConnectivity) {
            connecRateCode = ((MultiplexedConnectivity) connectivity).getRateCode();
        }


        if (connecRateCode == null) {
            return false;
        }

        // Pending-disconnect and disconnected facilities are rejected by comparing localized
        // admin-state values. The message carries the state's string form.
        if (((Connectivity) connectivity).getAdminState().getLocalizedValue().equals(InventoryState.PENDING_DISCONNECT.getLocalizedValue())
            || ((Connectivity) connectivity).getAdminState().getLocalizedValue().equals(InventoryState.DISCONNECTED.getLocalizedValue())) {

            log.validationException("connectivity.disconnect.capacityCannotBeExpressed", new IllegalArgumentException(), new Object[]{((Connectivity) connectivity).getAdminState().toString()});
        }


        Technology technology = null;
        if (connectivity instanceof MultiplexedConnectivity) {
            technology = ((MultiplexedConnectivity) connectivity).getTechnology();
        }


        String techName = technology.getName();

        /**
         * Applies the configuration according to the technology of the facility
         */
        if (orderedRateCodes != null && !orderedRateCodes.isEmpty()) {
            // With ordered rate codes, one node is given a new expressed rate code before the
            // structure is persisted; without them, the existing configuration is persisted as it
            // is. E-, J- and T-Carrier share one path, and WDM uses the SONET path in both
            // branches. An unmatched technology name applies no configuration but still flushes
            // and reports capacity.
            if (techName.equals("E-Carrier") || techName.equals("J-Carrier") || techName.equals("T-Carrier")) {
                this.applyConfigurationForJET(connectivity, orderedRateCodes, signalAddress);

            } else if (techName.equals("SDH")) {
                this.applyConfigurationForSDH(connectivity, orderedRateCodes, signalAddress);

            } else if (techName.equals("SONET")) {
                this.applyConfigurationForSONET(connectivity, orderedRateCodes, signalAddress);

            } else if (techName.equals("WDM")) {
                this.applyConfigurationForSONET(connectivity, orderedRateCodes, signalAddress);


            } else if (techName.equals("OTN")) {
                this.applyConfigurationForOTN(connectivity, orderedRateCodes, signalAddress);

            }
        } else {
            if (techName.equals("E-Carrier") || techName.equals("J-Carrier") || techName.equals("T-Carrier")) {
                this.applyConfigurationForJET(connectivity);

            } else if (techName.equals("SDH")) {
                this.applyConfigurationForSDH(connectivity);

            } else if (techName.equals("SONET")) {
                this.applyConfigurationForSONET(connectivity);

            } else if (techName.equals("WDM")) {
                this.applyConfigurationForSONET(connectivity);


            } else if (techName.equals("OTN")) {
                this.applyConfigurationForOTN(connectivity);

            }
        }


        // The flush comes before the topology capacity update, which receives this facility as the
        // only pipe in its list.
        flushTransaction();

        List<Pipe> facilityList = new ArrayList<Pipe>();
        facilityList.add((Pipe) connectivity);

        TopologyMsgHandler.updatePipeCapacity(facilityList);

        // true is returned whenever these steps complete, including when no technology branch
        // matched.
        return true;
    }


    /**
     * All four technology wrappers delegate to applyConfiguration without any technology-specific
     * step.
     */
    private boolean applyConfigurationForSONET(MultiplexedFacility connectivity) {
        return this.applyConfiguration(connectivity);
    }

    private boolean applyConfigurationForJET(MultiplexedFacility connectivity) {
        return this.applyConfiguration(connectivity);
    }

    private boolean applyConfigurationForSDH(MultiplexedFacility connectivity) {
        return this.applyConfiguration(connectivity);

    }

    private boolean applyConfigurationForOTN(MultiplexedFacility connectivity) {
        return this.applyConfiguration(connectivity);
    }

    private boolean applyConfiguration(MultiplexedFacility connectivity) {
        // The walk starts from the signal point on the facility's first pipe termination point,
        // which is cast to a trail point and attached.
        Collection<PipeTerminationPoint> pipeTPs = getPipeTerminationPoints((Pipe) connectivity);
        TrailTerminationPoint ttp = (TrailTerminationPoint) pipeTPs.iterator().next().getSignalTerminationPoint();

        ttp = attach(ttp);
        // The walk is depth-first with a stack. When an object is popped, each of its children
        // from TechnologyHelper.getChildObjects is created if persistent and new, or updated if
        // dirty, and then all children are pushed. Each object is saved before its own children
        // are visited, and the last child pushed is visited first. For example, children A and B
        // are saved, then B's children before A's.
        Stack instanceStack = new Stack();
        instanceStack.push(ttp);
        while (!instanceStack.isEmpty()) {
            Object obj = instanceStack.pop();

            //get children & push them onto the stack
            List<Object> childObjects = TechnologyHelper.getChildObjects(obj);
            // Only ProcessingSignal and ConnectionTerminationPoint children are saved; children of
            // other types are still pushed and walked.
            for (Object object : childObjects) {
                if (object instanceof ProcessingSignal) {
                    // verify which operation need to be performed.
                    ProcessingSignal ps = (ProcessingSignal) object;
                    // Persistent new objects are created and existing dirty ones updated; objects
                    // that are neither are left as they are but still walked.
                    if (ps.isPersistent() && ps.isNew()) {
                        ps = createEntity(ps);
                    } else if (ps.isDirty()) {
                        this.updateEntity(ps);
                    }
                } else if (object instanceof ConnectionTerminationPoint) {
                    ConnectionTerminationPoint childCtp = (ConnectionTerminationPoint) object;
                    if (childCtp.isPersistent() && childCtp.isNew()) {
                        childCtp = createEntity(childCtp);
                    } else if (childCtp.isDirty()) {
                        this.updateEntity(childCtp);
                    }
                }
            }
            if (childObjects != null && !childObjects.isEmpty()) {
                for (Object object : childObjects) {
                    instanceStack.push(object);
                }
            }
        }
        // The result is always true; the boolean is not used by the wrappers' callers here.
        return true;
    }


    @SuppressWarnings("unchecked")
    private boolean applyConfigurationForJET(MultiplexedFacility connectivity, List<RateCode> orderedRateCodes, String signalAddress)
            throws ValidationException {
        // The first rate code in the list is the source and the last is the target. For example,
        // [R1, R2, R3] makes R1 the source and R3 the target, and a single-entry list makes one
        // rate code both; middle entries are not read.
        RateCode sourceRateCode = orderedRateCodes != null && !orderedRateCodes.isEmpty() ? orderedRateCodes.get(0) : null;
        RateCode targetRateCode = orderedRateCodes != null && !orderedRateCodes.isEmpty() ? orderedRateCodes.get(orderedRateCodes.size() - 1) : null;
        if (sourceRateCode != null || targetRateCode != null) {
            //Load the capacity configuration structure from the multiplexed technology facility object.
            MultiplexedTechnologiesConfigurationUtil configurationUtil = new MultiplexedTechnologiesConfigurationUtil();
            MultiplexedFacilityCapacityConfiguration configuration = configurationUtil.loadCapacityConfiguration(connectivity);
            //Find the node with the source rate code (and the signal address, if given).
            SignalCapacityInfoNode capNode = this.getTheNodeOnWhichConfigurationIsToBeExpressed(configuration, sourceRateCode, signalAddress);
            // The located node takes the target rate code's name as its expressed rate code.
            // configurationUtil then expresses the change on the facility, and the no-argument
            // overload persists the resulting object tree.
            capNode.setExpressedRateCode(targetRateCode.getName());

            configurationUtil.expressNewConfiguration(capNode, (MultiplexedConnectivity) connectivity);
            this.applyConfigurationForJET(connectivity);

            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean applyConfigurationForSDH(MultiplexedFacility connectivity, List<RateCode> orderedRateCodes, String signalAddress)
            throws ValidationException {
        RateCode sourceRateCode = (orderedRateCodes != null && !orderedRateCodes.isEmpty()) ? orderedRateCodes.get(0) : null;
        RateCode targetRateCode = (orderedRateCodes != null && !orderedRateCodes.isEmpty()) ? orderedRateCodes.get(orderedRateCodes.size() - 1) : null;
        if (sourceRateCode != null || targetRateCode != null) {
            //Load the capacity configuration structure from the multiplexed technology facility object.
            MultiplexedTechnologiesConfigurationUtil configurationUtil = new MultiplexedTechnologiesConfigurationUtil();
            MultiplexedFacilityCapacityConfiguration configuration = configurationUtil.loadCapacityConfiguration(connectivity);
            //Find the node with the source rate code (and the signal address, if given).
            SignalCapacityInfoNode capNode = this.getTheNodeOnWhichConfigurationIsToBeExpressed(configuration, sourceRateCode, signalAddress);
            // This follows the same steps as the JET path; only the persisting wrapper differs,
            // and every wrapper calls applyConfiguration.
            capNode.setExpressedRateCode(targetRateCode.getName());

            configurationUtil.expressNewConfiguration(capNode, (MultiplexedConnectivity) connectivity);
            this.applyConfigurationForSDH(connectivity);
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean applyConfigurationForSONET(MultiplexedFacility connectivity, List<RateCode> orderedRateCodes, String signalAddress) throws ValidationException {
        RateCode sourceRateCode = orderedRateCodes != null && !orderedRateCodes.isEmpty() ? orderedRateCodes.get(0) : null;
        RateCode targetRateCode = orderedRateCodes != null && !orderedRateCodes.isEmpty() ? orderedRateCodes.get(orderedRateCodes.size() - 1) : null;
        if (sourceRateCode != null || targetRateCode != null) {
            //Load the capacity configuration structure from the multiplexed technology facility object.
            MultiplexedTechnologiesConfigurationUtil configurationUtil = new MultiplexedTechnologiesConfigurationUtil();
            MultiplexedFacilityCapacityConfiguration configuration = configurationUtil.loadCapacityConfiguration(connectivity);
            //Find the node with the source rate code (and the signal address, if given).
            SignalCapacityInfoNode capNode = this.getTheNodeOnWhichConfigurationIsToBeExpressed(configuration, sourceRateCode, signalAddress);
            // This path also serves WDM facilities, as dispatched by applyCapacityConfiguration.
            capNode.setExpressedRateCode(targetRateCode.getName());

            configurationUtil.expressNewConfiguration(capNode, (MultiplexedConnectivity) connectivity);
            this.applyConfigurationForSONET(connectivity);
            return true;
        }
        return false;
    }

    @SuppressWarnings("unchecked")
    private boolean applyConfigurationForOTN(MultiplexedFacility connectivity, List<RateCode> orderedRateCodes, String signalAddress) throws ValidationException {
        RateCode sourceRateCode = orderedRateCodes != null && !orderedRateCodes.isEmpty() ? orderedRateCodes.get(0) : null;
        RateCode targetRateCode = orderedRateCodes != null && !orderedRateCodes.isEmpty() ? orderedRateCodes.get(orderedRateCodes.size() - 1) : null;
        // Unlike the other three paths, OTN requires both the source and the target to be
        // non-null; a list whose first or last element is null returns false.
        if (sourceRateCode != null && targetRateCode != null) {
            //Load the capacity configuration structure from the multiplexed technology facility object.
            MultiplexedTechnologiesConfigurationUtil configurationUtil = new MultiplexedTechnologiesConfigurationUtil();
            MultiplexedFacilityCapacityConfiguration configuration = configurationUtil.loadCapacityConfiguration(connectivity);
            //Find the node with the source rate code (and the signal address, if given).
            SignalCapacityInfoNode capNode = this.getTheNodeOnWhichConfigurationIsToBeExpressed(configuration, sourceRateCode, signalAddress);
            capNode.setExpressedRateCode(targetRateCode.getName());

            configurationUtil.expressNewConfiguration(capNode, (MultiplexedConnectivity) connectivity);
            this.applyConfigurationForOTN(connectivity);
            return true;
        }
        return false;
    }


    private SignalCapacityInfoNode getTheNodeOnWhichConfigurationIsToBeExpressed(MultiplexedFacilityCapacityConfiguration configuration, RateCode sourceRateCode, String signalAddress)
            throws ValidationException {

        // The search is breadth-first from the root node, so the match nearest the root wins,
        // taking children in their listed order at each level. When nothing matches, a bare
        // ValidationException is thrown.
        Queue<SignalCapacityInfoNode> capacityQueue = new LinkedBlockingQueue<SignalCapacityInfoNode>();
        capacityQueue.add(configuration.getParentNode());
        while (!capacityQueue.isEmpty()) {
            SignalCapacityInfoNode signalCapacityInfoNode = capacityQueue.remove();
            SignalTerminationPoint stp = signalCapacityInfoNode.getMappedSTP();
            // A connection point matches on rate code, plus signal address when one is given. For
            // example, with source R and address "2", children at addresses "1" and "2" both of
            // rate R skip the first and return the second; a skipped node's children are still
            // searched.
            if (stp instanceof ConnectionTerminationPoint && ((ConnectionTerminationPoint) stp).getRateCode().equals(sourceRateCode)) {
                if (signalAddress == null) {
                    return signalCapacityInfoNode;
                } else if (((ConnectionTerminationPoint) stp).getSignalAddress().equals(signalAddress)) {
                    return signalCapacityInfoNode;
                }
            }
            // A trail point matches on rate code alone; signalAddress is not compared for it.
            if (stp instanceof TrailTerminationPoint && ((TrailTerminationPoint) stp).getRateCode().equals(sourceRateCode)) {
                return signalCapacityInfoNode;
            }

            // Children are queued only for nodes that did not match, since a match returns
            // immediately.
            capacityQueue.addAll(signalCapacityInfoNode.getChildCapacityNodes());
        }
        // No node matches the source rate code (and the signal address, if given).
        throw new ValidationException();
    }

}
