/*
 * Manages pipes, their termination points, provided child pipes (channels) and trail paths as
 * persisted entities, working through PersistenceHelper factories and finders and the
 * BaseInvManager create, update and delete calls. Most public methods log input problems with
 * log.validationError, then test FeedbackProviderImpl.hasErrors() and return early (an empty list,
 * null or nothing) instead of throwing. Most writing methods run inside try/finally so
 * RequestPolicyHelper.checkPolicy() runs even on an early return or an exception. Trail paths are
 * built by addTrailPath and removed by deletePipeEnablement and deleteTrailPipeRel, which keep the
 * trail, pipe and path sides of each relation in step. JPQL lookups go through addFilter and
 * runQuery, which keep parameter names and values in parallel lists.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.businessinteraction.BusinessInteractionManager;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.QueryHelper;
import oracle.communications.inventory.api.common.impl.SequenceHelper;
import oracle.communications.inventory.api.connectivity.ChildPipeSearchCriteria;
import oracle.communications.inventory.api.connectivity.ChildPipeTerminationPointSearchCriteria;
import oracle.communications.inventory.api.connectivity.ExtendedPipeSearchCriteria;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.connectivity.PipeSearchCriteria;
import oracle.communications.inventory.api.consumer.AssignmentManager;
import oracle.communications.inventory.api.consumer.AssignmentSearchCrteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConnectionTerminationPoint;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.PhysicalJumper;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeCharacteristic;
import oracle.communications.inventory.api.entity.PipeDirectionality;
import oracle.communications.inventory.api.entity.PipeDirectionalityPipePipeTPRelRel;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipePipeTPRelType;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.PipeSpecification;
import oracle.communications.inventory.api.entity.PipeTPPipeTPRel;
import oracle.communications.inventory.api.entity.PipeTPRelType;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.PipeTerminationPointCharacteristic;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.entity.TopEdgeAvailableCapacity;
import oracle.communications.inventory.api.entity.TrailPath;
import oracle.communications.inventory.api.entity.TrailPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelPipeRel;
import oracle.communications.inventory.api.entity.TrailPipeRelTrailPathRel;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.Resource;
import oracle.communications.inventory.api.exception.BusinessInteractionCompleteException;
import oracle.communications.inventory.api.exception.BusinessInteractionDisassociationException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.DuplicateEntityException;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.signalterminationpoint.SignalTerminationPointManager;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.PathResultSet;
import oracle.communications.inventory.api.topology.PathSegment;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * This is the implementation class for the <code>PipeManager</code> interface: pipes, their
 * termination points, the parent/child (provides) pipes and channels, and trails with the paths
 * of pipes that enable them.
 *
 * A pipe's own A and Z termination points are its first and second termination relations. A
 * trail's termination point is related to the termination point of the enabling pipe it starts or
 * ends on by an ENABLED PipeTPPipeTPRel (trail side parent); a channel's termination point is
 * related to its facility's by a MAPPED one (facility side parent).
 */
public class PipeManagerImpl extends BaseInvManager implements PipeManager {

	/**
	 * Used for entry traces and for the validation messages that the methods later detect through
	 * FeedbackProviderImpl.hasErrors() to decide whether to go on.
	 */
	private final Log log = LogFactory.getLog(PipeManagerImpl.class);

	// ---- factories

	@Override
	public Pipe makePipe() {
		// The entity comes from PersistenceHelper and is persisted only when a caller passes it to
		// createEntity, as createPipeTerminationPoints and makeChannel do with the pipes and
		// termination points they make.
		return PersistenceHelper.makeEntity(Pipe.class);
	}

	@Override
	public TrailPipeRelPipeRel makeTrailPipeRelPipeRel() {
		return PersistenceHelper.makeEntity(TrailPipeRelPipeRel.class);
	}

	@Override
	public PipeTerminationPoint makePipeTerminationPoint() {
		return PersistenceHelper.makeEntity(PipeTerminationPoint.class);
	}

	@Override
	public TrailPipeRel makeTrailPipeRel() {
		return PersistenceHelper.makeEntity(TrailPipeRel.class);
	}

	@Override
	public TrailPath makeTrailPath() {
		return PersistenceHelper.makeEntity(TrailPath.class);
	}

	@Override
	public TrailPipeRelTrailPathRel makeTrailPipeRelTrailPathRel() {
		return PersistenceHelper.makeEntity(TrailPipeRelTrailPathRel.class);
	}

	@Override
	public PipeRel makePipeRel() {
		return PersistenceHelper.makeEntity(PipeRel.class);
	}

	@Override
	public PipePipeTPRel makePipePipeTPRel() {
		return PersistenceHelper.makeEntity(PipePipeTPRel.class);
	}

	@Override
	public PipeTPPipeTPRel makePipeTPPipeTPRel() {
		return PersistenceHelper.makeEntity(PipeTPPipeTPRel.class);
	}

	@Override
	public PipeSearchCriteria makePipeSearchCriteria() {
		// Search criteria are plain objects built with new rather than persistence entities; they
		// carry the filter values that findPipes and findChildPipeTerminationPoints turn into
		// JPQL.
		return new PipeSearchCriteriaImpl();
	}

	@Override
	public ChildPipeSearchCriteria makeChildPipeSearchCriteria() {
		return new ChildPipeSearchCriteriaImpl();
	}

	@Override
	public ChildPipeTerminationPointSearchCriteria makeChildPipeTerminationPointSearchCriteria() {
		return new ChildPipeTerminationPointSearchCriteriaImpl();
	}

	@Override
	public ExtendedPipeSearchCriteria makeExtendedPipeSearchCriteria() {
		return new ExtendedPipeSearchCriteriaImpl();
	}

	@Override
	public PipeCharacteristic makePipeCharacteristic() {
		return PersistenceHelper.makeEntity(PipeCharacteristic.class);
	}

	@Override
	public PipeTerminationPointCharacteristic makePipeTerminationPointCharacteristic() {
		return PersistenceHelper.makeEntity(PipeTerminationPointCharacteristic.class);
	}

	@Override
	public PipeDirectionality makePipeDirectionality() {
		return PersistenceHelper.makeEntity(PipeDirectionality.class);
	}

	@Override
	public PipeDirectionalityPipePipeTPRelRel makePipeDirectionalityPipePipeTPRelRel() {
		return PersistenceHelper.makeEntity(PipeDirectionalityPipePipeTPRelRel.class);
	}

	// ---- pipes

	/**
	 * Each pipe gets a checked id and is persisted; one with no termination points gets its A and
	 * Z ends.
	 */
	@Override
	public List<Pipe> createPipes(Collection<Pipe> pipeList) throws DuplicateEntityException, ValidationException {
		log.debug("", "Entered PipeManager.createPipes()");
		List<Pipe> created = new ArrayList<Pipe>();
		try {
			// An empty or null list returns an empty result, not null, so callers such as
			// createProvidesPipes can iterate it directly.
			if (Utils.isEmpty(pipeList)) {
				log.validationError("pipe.pipeListIsNull");
				return created;
			}
			for (Pipe pipe : pipeList) {
				// Validation runs pipe by pipe, so on the first bad id the method returns the
				// pipes created so far; those earlier pipes stay created.
				PipeHelper.validatePipeID(pipe);
				if (FeedbackProviderImpl.hasErrors()) {
					return created;
				}
				// The managed instance returned by createEntity replaces the loop variable so the
				// termination point relations made next attach to the persisted pipe.
				pipe = createEntity(pipe);
				// Two termination points are made in order, the first becoming the A end and the
				// second the Z end, which is how ConnectivityUtils later reads the ends.
				if (Utils.isEmpty(pipe.getPipeTerminationPoints())) {
					createPipeTerminationPoints(pipe, 2);
				}
				created.add(pipe);
			}
		} finally {
			// Runs on every exit, including the early returns above and any thrown exception.
			RequestPolicyHelper.checkPolicy();
		}
		return created;
	}

	/**
	 * The pipes are created, then each becomes a provided child of the given parent pipe, in
	 * order after the children it already has.
	 */
	@Override
	public List<Pipe> createProvidesPipes(Pipe parentPipe, Collection<Pipe> byPipes) throws DuplicateEntityException, ValidationException {
		if (parentPipe == null) {
			log.validationError("pipe.isNull", "parentPipe");
			// Unlike createPipes, a missing parent returns null rather than an empty list.
			return null;
		}
		List<Pipe> created = createPipes(byPipes);
		// Child order continues after the existing children: with 3 children already under the
		// parent, the new pipes get order 4, 5 and so on, because of the pre-increment below.
		int order = getProvideChildPipes(parentPipe).size();
		for (Pipe child : created) {
			relateChildPipe(parentPipe, child, ++order);
			// Mapping needs the child's own A and Z ends, which createPipes has just made for any
			// child that had none.
			mapPipeTerminationPoints(parentPipe, child);
		}
		return created;
	}

	/**
	 * The pipes are created with the defaults: an id from the sequence for a pipe that has none,
	 * and A and Z termination points.
	 */
	@Override
	public List<Pipe> createDefaultedPipes(Collection<Pipe> byPipes) throws DuplicateEntityException, ValidationException {
		if (Utils.isEmpty(byPipes)) {
			log.validationError("pipe.pipeListIsNull");
			// Returns null here, while createPipes would return an empty list for the same input.
			return null;
		}
		for (Pipe pipe : byPipes) {
			// Only pipes with an empty id draw one from the Pipe sequence; null entries are
			// skipped here and passed on unchanged to createPipes.
			if (pipe != null && Utils.isEmpty(pipe.getId())) {
				pipe.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(Pipe.class))));
			}
		}
		return createPipes(byPipes);
	}

	@Override
	public List<Pipe> updatePipes(Collection<Pipe> pipeList) throws ValidationException {
		List<Pipe> updated = new ArrayList<Pipe>();
		try {
			// Only the pipes that passed the checks come back, but any logged error stops the
			// whole update, so a single bad pipe leaves every pipe in the batch unchanged.
			List<Pipe> pipes = validatePreUpdatePipes(pipeList);
			if (FeedbackProviderImpl.hasErrors()) {
				return updated;
			}
			for (Pipe pipe : pipes) {
				updated.add(updateEntity(pipe));
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
		return updated;
	}

	/**
	 * Each pipe must be given and must exist (not deleted); the managed instances are returned.
	 */
	@Override
	public List<Pipe> validatePreUpdatePipes(Collection<Pipe> pipes) throws ValidationException {
		List<Pipe> valid = new ArrayList<Pipe>();
		if (Utils.isEmpty(pipes)) {
			log.validationError("pipe.pipeListIsNull");
			return valid;
		}
		// The loop keeps going after an error so that every null or deleted pipe in the batch is
		// reported, not just the first.
		for (Pipe pipe : pipes) {
			if (pipe == null) {
				log.validationError("pipe.isNull", "pipe");
			} else if (isDeleted(pipe)) {
				log.validationError("pipe.notFoundById", pipe.getId());
			} else {
				valid.add(pipe);
			}
		}
		return valid;
	}

	@Override
	public List<PipeTerminationPoint> updatePipeTerminationPoints(Collection<PipeTerminationPoint> pipeTPs) throws ValidationException {
		List<PipeTerminationPoint> updated = new ArrayList<PipeTerminationPoint>();
		try {
			// The termination points are updated as given, without the existence checks that
			// updatePipes applies to pipes.
			if (Utils.isEmpty(pipeTPs)) {
				log.validationError("pipe.pipeListIsNull");
				return updated;
			}
			for (PipeTerminationPoint tp : pipeTPs) {
				updated.add(updateEntity(tp));
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
		return updated;
	}

	/**
	 * A pipe still consumed by another cannot be deleted. Otherwise its provided child pipes go
	 * first, then its enablement, its parent relation, its termination points and the pipe.
	 */
	@Override
	public void deletePipes(Collection<Pipe> pipeList) throws ValidationException {
		log.debug("", "Entered PipeManager.deletePipes()");
		try {
			if (Utils.isEmpty(pipeList)) {
				log.validationError("pipe.pipeListIsNull");
				return;
			}
			// The consumer check covers the whole batch before anything is deleted, so one
			// consumed pipe blocks every deletion in the call; the list is copied into an
			// ArrayList for the helper.
			PipeHelper.validatePipeConsumers(new ArrayList<Pipe>(pipeList));
			if (FeedbackProviderImpl.hasErrors()) {
				return;
			}
			for (Pipe pipe : pipeList) {
				// Children are deleted first by a recursive call, which also runs the consumer
				// check on them and goes down through their own children.
				List<Pipe> children = getProvideChildPipes(pipe);
				if (!children.isEmpty()) {
					deletePipes(children);
				}
				// Removes every trail path of the pipe and its trail relations before the pipe's
				// own rows go.
				deletePipeEnablement(pipe);
				if (pipe.getParentPipe() != null) {
					deleteEntity(pipe.getParentPipe());
				}
				// Iterates over a copy because deleting the relations changes the pipe's
				// termination point list.
				for (PipePipeTPRel rel : new ArrayList<PipePipeTPRel>(pipe.getPipeTerminationPoints())) {
					PipeTerminationPoint tp = rel.getPipeTerminationPoint();
					deleteEntity(rel);
					// An ATTACHES end belongs to another pipe (see attachPipeTerminationPoint), so
					// only the relation is dropped; a provided end is deleted together with its
					// relations to parent termination points.
					if (rel.getPipePipeTPRelType() != PipePipeTPRelType.ATTACHES && tp != null) {
						for (PipeTPPipeTPRel tpRel : new ArrayList<PipeTPPipeTPRel>(tp.getParentPipeTerminationPoints())) {
							deleteEntity(tpRel);
						}
						deleteEntity(tp);
					}
				}
				deleteEntity(pipe);
			}
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * Pipes by id, name, admin state, specification(s), parent pipe, medium and signal type; gap
	 * pipes only when asked for.
	 */
	@Override
	public List<Pipe> findPipes(PipeSearchCriteria criteria) throws ValidationException {
		Finder finder = null;
		List<Pipe> results = new ArrayList<Pipe>();
		try {
			if (criteria == null) {
				log.validationError("pipe.isNull", "searchCriteria");
				return results;
			}
			finder = PersistenceHelper.makeFinder();
			finder.setResultClass(Pipe.class);
			StringBuilder filter = new StringBuilder();
			List<String> params = new ArrayList<String>();
			List<Object> values = new ArrayList<Object>();
			// QueryHelper appends the id, name and admin-state conditions straight into the same
			// filter, parameter and value lists that addFilter uses.
			QueryHelper.buildCriteriaItemFilter(criteria.getId(), filter, params, values);
			QueryHelper.buildCriteriaItemFilter(criteria.getName(), filter, params, values);
			QueryHelper.buildAdminStateFilter(criteria.getAdminState(), filter, params, values);
			// addFilter skips null values, so each criterion narrows the search only when it is
			// set.
			addFilter(filter, params, values, "o.specification = :pSpec", "pSpec", criteria.getPipeSpecification());
			// The specification array is added as an IN condition only when it has entries; an
			// empty array adds no condition.
			if (criteria.getPipeSpecifications() != null && criteria.getPipeSpecifications().length > 0) {
				addFilter(filter, params, values, "o.specification IN :pSpecs", "pSpecs", Arrays.asList(criteria.getPipeSpecifications()));
			}
			// The parent is matched through the child's PipeRel, the same path that
			// getSortedChildPipes queries.
			addFilter(filter, params, values, "o.parentPipe.parentPipe = :pParent", "pParent", criteria.getParentPipe());
			addFilter(filter, params, values, "o.medium = :pMedium", "pMedium", criteria.getMedium());
			addFilter(filter, params, values, "o.transmissionSignalType = :pSignal", "pSignal", criteria.getTransmissionSignalType());
			// Gap pipes are filtered out unless the criteria ask for them.
			if (!criteria.getIncludeGapPipes()) {
				addFilter(filter, params, values, "o.gapPipe = :pGap", "pGap", Boolean.FALSE);
			}
			// With no criteria set no filter is applied, so every pipe matches, limited only by
			// the range below.
			if (filter.length() > 0) {
				finder.setJPQLFilter(filter.toString());
			}
			if (!params.isEmpty()) {
				finder.setParameters(params.toArray(new String[params.size()]), values.toArray());
			}
			// Sorting by id before the range is applied keeps paged results stable from call to
			// call.
			finder.addAscendingOrdering(new String[] { "id" });
			QueryHelper.buildRange(criteria, finder);
			results.addAll(findMatches((InventoryFinder) finder, criteria));
		} finally {
			if (finder != null) {
				finder.close();
			}
			RequestPolicyHelper.checkPolicy();
		}
		return results;
	}

	/**
	 * Appends one condition joined with AND and records its parameter and value at the same index;
	 * for example, a specification and a medium give "o.specification = :pSpec AND o.medium =
	 * :pMedium" with params [pSpec, pMedium].
	 */
	private static void addFilter(StringBuilder filter, List<String> params, List<Object> values, String clause, String param, Object value) {
		if (value == null) {
			return;
		}
		if (filter.length() > 0) {
			filter.append(" AND ");
		}
		filter.append(clause);
		params.add(param);
		values.add(value);
	}

	@Override
	public List<PipeSpecification> getAllPipeSpecs() {
		// Runs without parameters and returns every pipe specification.
		return (List<PipeSpecification>) runQuery("select o from PipeSpecification o", null, null);
	}

	@Override
	public List<Pipe> copyPipes(Collection<Pipe> pipes, int count) throws ValidationException {
		return new PipeCopier().copyPipes(pipes, count);
	}

	@Override
	public List<Pipe> activatePipes(Collection<Pipe> entities) throws ValidationException {
		return new PipeActivatorDeactivator().activatePipes(entities);
	}

	@Override
	public List<Pipe> deactivatePipes(Collection<Pipe> entities) throws ValidationException {
		return new PipeActivatorDeactivator().deactivatePipes(entities);
	}

	/**
	 * The check PipeActivatorDeactivator runs over the pipes with their child pipes: none of them
	 * may still be consumed.
	 */
	public List<Pipe> validateDeactivatePipes(List<Pipe> pipes) throws ValidationException {
		// Only the consumer check is made; the same list is returned unchanged so the caller can
		// go on with it.
		PipeHelper.validatePipeConsumers(pipes);
		return pipes;
	}

	/**
	 * Each pipe goes to the disconnected state: a connectivity through the connectivity manager,
	 * with its paths and termination points, any other pipe by its own transition.
	 */
	@Override
	public void disconnectPipes(Collection<Pipe> pipes) throws ValidationException {
		if (Utils.isEmpty(pipes)) {
			log.validationError("pipe.pipeListIsNull");
			return;
		}
		ConnectivityManagerImpl connMgr = new ConnectivityManagerImpl();
		for (Pipe pipe : pipes) {
			// Connectivities take the connectivity manager's disconnect path, which also handles
			// their paths and termination points; other pipes move by a plain DISCONNECT
			// transition.
			if (pipe instanceof Connectivity) {
				connMgr.transitionPipetoDisconnect((Connectivity) pipe, this);
			} else {
				transition(pipe, ResourceAction.DISCONNECT);
			}
		}
	}

	/**
	 * The completion of a pending delete, create or update is checked outside the business
	 * interaction, as the request would be checked now: a pipe still in use cannot go, a new
	 * pipe's id must be free, an activation or deactivation must be allowed (a deactivated pipe
	 * not consumed) and an updated pipe must exist.
	 */
	@Override
	public void completeDelete(Pipe pipe) throws BusinessInteractionCompleteException, ValidationException {
		// The current business interaction is saved so the finally block can restore it after the
		// checks run with no business interaction set.
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		try {
			biMgr.switchContext((String) null, null);
			// The single pipe is wrapped in a mutable list for the consumer check.
			PipeHelper.validatePipeConsumers(new ArrayList<Pipe>(Arrays.asList(pipe)));
			validateActiveConsumers(pipe);
		} finally {
			// Restoring in finally puts the caller's context back even when a check throws.
			biMgr.switchContext(bi, null);
		}
	}

	@Override
	public void completeCreate(Pipe pipe) throws BusinessInteractionCompleteException, ValidationException {
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		try {
			biMgr.switchContext((String) null, null);
			// Checks that the pipe's id is still free outside the business interaction, as
			// createPipes does at creation time.
			PipeHelper.validatePipeID(pipe);
		} finally {
			biMgr.switchContext(bi, null);
		}
	}

	@Override
	public void completeCreate(PhysicalJumper pipe) throws BusinessInteractionCompleteException, ValidationException {
		// A physical jumper is completed exactly like any other pipe.
		completeCreate((Pipe) pipe);
	}

	@Override
	public void completeUpdate(Pipe pipe) throws BusinessInteractionCompleteException, ValidationException {
		BusinessInteraction bi = (BusinessInteraction) UserEnvironmentFactory.getBusinessInteraction();
		BusinessInteractionManager biMgr = PersistenceHelper.makeBusinessInteractionManager();
		try {
			biMgr.switchContext((String) null, null);
			List<Pipe> pipes = new ArrayList<Pipe>(Arrays.asList(pipe));
			// The pending activity picks the check: deactivation, activation, or else the
			// existence check used by updatePipes.
			if (pipe.getActivity() == Activity.DEACTIVATE) {
				validateDeactivate(pipes, true);
			} else if (pipe.getActivity() == Activity.ACTIVATE) {
				validateActivate(pipes);
			} else {
				validatePreUpdatePipes(pipes);
			}
		} finally {
			biMgr.switchContext(bi, null);
		}
	}

	@Override
	public void validateDisassociation(Pipe pipe, Collection<String> currentReferences) throws BusinessInteractionDisassociationException {
		// The cast picks the base manager's version that takes a Persistent entity.
		super.validateDisassociation((Persistent) pipe, currentReferences);
	}

	@Override
	public void validateTransfer(Pipe pipe, Collection<String> currentReferences) throws BusinessInteractionDisassociationException {
		super.validateTransfer((Persistent) pipe, currentReferences);
	}

	@Override
	public String getPipeDisplayInfo(Pipe pipe) throws ValidationException {
		// A null pipe gives null rather than an error.
		return pipe == null ? null : pipe.getDisplayInfo();
	}

	@Override
	public String getTerminationPointDisplayInfo(PipeTerminationPoint pipeTP) throws ValidationException {
		return pipeTP == null ? null : pipeTP.getDisplayInfo();
	}

	// ---- termination points

	/**
	 * count new termination points, each with an id from the sequence, provided by the pipe.
	 */
	@Override
	public HashSet<PipeTerminationPoint> createPipeTerminationPoints(Pipe pipe, int count) throws ValidationException {
		HashSet<PipeTerminationPoint> created = new HashSet<PipeTerminationPoint>();
		// A null pipe returns an empty set; a count of zero or less also creates nothing.
		if (pipe == null) {
			log.validationError("pipe.isNull", "pipe");
			return created;
		}
		for (int i = 0; i < count; i++) {
			PipeTerminationPoint tp = makePipeTerminationPoint();
			// Each termination point draws its id from the termination point sequence before it is
			// persisted.
			tp.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(PipeTerminationPoint.class))));
			tp = createEntity(tp);
			// Relations are made in loop order, so the first point made is the A end and the
			// second the Z end, even though the returned HashSet has no order.
			relatePipeTerminationPoint(pipe, tp, PipePipeTPRelType.PROVIDES);
			created.add(tp);
		}
		return created;
	}

	private PipePipeTPRel relatePipeTerminationPoint(Pipe pipe, PipeTerminationPoint tp, PipePipeTPRelType type) {
		// The relation is persisted first and then linked to both sides.
		PipePipeTPRel rel = createEntity(makePipePipeTPRel());
		rel.setPipe(pipe);
		rel.setPipeTerminationPoint(tp);
		rel.setPipePipeTPRelType(type);
		// Only the termination point's side is added to here, so getPipes sees the new pipe at
		// once.
		tp.getPipes().add(rel);
		return rel;
	}

	@Override
	public HashSet<PipeTerminationPoint> getPipeTerminationPoints(Pipe pipe) {
		// The copy into a HashSet drops the A/Z order of the ConnectivityUtils list.
		return new HashSet<PipeTerminationPoint>(ConnectivityUtils.getPipeTerminationPoints(pipe));
	}

	public PipeTerminationPoint getPipeTerminationPoint(String id) {
		return PipeHelper.getExistingTPById(id);
	}

	@Override
	public HashSet<Pipe> getPipes(PipeTerminationPoint pipeTP) {
		HashSet<Pipe> pipes = new HashSet<Pipe>();
		// Collects the pipes related by any relation type, attached or provided.
		for (PipePipeTPRel rel : pipeTP.getPipes()) {
			pipes.add(rel.getPipe());
		}
		return pipes;
	}

	/**
	 * The given termination points become the pipe's A and Z ends (attached, not provided).
	 */
	@Override
	public void attachPipeTerminationPoint(Pipe pipe, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws ValidationException {
		if (pipe == null) {
			log.validationError("pipe.isNull", "pipe");
			return;
		}
		// Both points are checked before any relation is made, so a bad point leaves the pipe
		// unchanged.
		validateAssociatePipeTerminationPoint(originatingTP);
		validateAssociatePipeTerminationPoint(terminatingTP);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		// The originating point is related first and the terminating point second.
		relatePipeTerminationPoint(pipe, originatingTP, PipePipeTPRelType.ATTACHES);
		relatePipeTerminationPoint(pipe, terminatingTP, PipePipeTPRelType.ATTACHES);
	}

	/**
	 * The pipe's own A and Z ends become enabled by the given termination points (of the pipes
	 * that start and end its path). A pipe without ends gets them first.
	 */
	@Override
	public void associatePipeTerminationPoint(Pipe pipe, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws ValidationException {
		if (pipe == null) {
			log.validationError("pipe.isNull", "pipe");
			return;
		}
		validateAssociatePipeTerminationPoint(originatingTP);
		validateAssociatePipeTerminationPoint(terminatingTP);
		if (FeedbackProviderImpl.hasErrors()) {
			return;
		}
		// A trail without ends gets its A and Z ends first so the enablement below has parents to
		// hang on.
		if (Utils.isEmpty(pipe.getPipeTerminationPoints())) {
			createPipeTerminationPoints(pipe, 2);
		}
		// The trail's A end becomes the parent and the given originating point the ENABLED child;
		// the Z end is related to the terminating point the same way.
		relateTerminationPoints(ConnectivityUtils.getAEndPoint(pipe), originatingTP, PipeTPRelType.ENABLED);
		relateTerminationPoints(ConnectivityUtils.getZEndPoint(pipe), terminatingTP, PipeTPRelType.ENABLED);
	}

	private void relateTerminationPoints(PipeTerminationPoint parent, PipeTerminationPoint child, PipeTPRelType type) {
		// Skips creating a relation that already exists with the same parent (same instance) and
		// type, so repeated calls leave a single relation.
		for (PipeTPPipeTPRel rel : child.getParentPipeTerminationPoints()) {
			if (rel.getParentPipeTerminationPoint() == parent && rel.getRelType() == type) {
				return;
			}
		}
		PipeTPPipeTPRel rel = createEntity(makePipeTPPipeTPRel());
		rel.setParentPipeTerminationPoint(parent);
		rel.setChildPipeTerminationPoint(child);
		rel.setRelType(type);
	}

	@Override
	public void validateAssociatePipeTerminationPoint(PipeTerminationPoint associate) throws ValidationException {
		// Logs a problem without throwing; callers check FeedbackProviderImpl.hasErrors()
		// afterwards.
		if (associate == null) {
			log.validationError("pipe.isNull", "pipeTerminationPoint");
		} else if (isDeleted(associate)) {
			log.validationError("pipe.notFoundById", associate.getId());
		}
	}

	/**
	 * The child pipe's A and Z ends are mapped to the parent pipe's A and Z ends.
	 */
	public void mapPipeTerminationPoints(Pipe parentPipe, Pipe childPipe) {
		List<PipePipeTPRel> parentTPs = parentPipe.getPipeTerminationPoints();
		List<PipePipeTPRel> childTPs = childPipe.getPipeTerminationPoints();
		// Ends are paired by position and the loop stops at the shorter list: with two ends on
		// each pipe, the parent's A maps to the child's A and Z to Z.
		for (int i = 0; i < parentTPs.size() && i < childTPs.size(); i++) {
			relateTerminationPoints(parentTPs.get(i).getPipeTerminationPoint(), childTPs.get(i).getPipeTerminationPoint(), PipeTPRelType.MAPPED);
		}
	}

	@Override
	public List<PipeTPPipeTPRel> findChildPipeTerminationPoints(ChildPipeTerminationPointSearchCriteria criteria) throws ValidationException {
		StringBuilder filter = new StringBuilder();
		List<String> params = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		addFilter(filter, params, values, "o.parentPipeTerminationPoint = :pParent", "pParent", criteria.getParentPipeTerminationPoint());
		addFilter(filter, params, values, "o.childPipeTerminationPoint = :pChild", "pChild", criteria.getChildPipeTerminationPoint());
		addFilter(filter, params, values, "o.relType = :pType", "pType", criteria.getPipeTPRelType());
		// With no criteria set the query has no where clause and returns every termination point
		// relation.
		String jpql = "select o from PipeTPPipeTPRel o" + (filter.length() > 0 ? " where " + filter : "");
		return (List<PipeTPPipeTPRel>) runQuery(jpql, params, values);
	}

	public List<PipeTerminationPoint> getChildPipeTerminationPoints(PipeTerminationPoint parentTP, PipeTPRelType relType) throws ValidationException {
		ChildPipeTerminationPointSearchCriteria criteria = makeChildPipeTerminationPointSearchCriteria();
		criteria.setParentPipeTerminationPoint(parentTP);
		criteria.setPipeTPRelType(relType);
		List<PipeTerminationPoint> children = new ArrayList<PipeTerminationPoint>();
		// Each matching relation yields its child point, in query order.
		for (PipeTPPipeTPRel rel : findChildPipeTerminationPoints(criteria)) {
			children.add(rel.getChildPipeTerminationPoint());
		}
		return children;
	}

	@Override
	public List<PipeTerminationPoint> getParentTerminationPoints(PipeTerminationPoint pipeTP) {
		List<PipeTerminationPoint> parents = new ArrayList<PipeTerminationPoint>();
		// Parents of every relation type are collected, ENABLED and MAPPED alike.
		for (PipeTPPipeTPRel rel : pipeTP.getParentPipeTerminationPoints()) {
			parents.add(rel.getParentPipeTerminationPoint());
		}
		return parents;
	}

	@Override
	public PipeTerminationPoint getMappedParentTerminationPoint(PipeTerminationPoint pipeTP) {
		// Returns the first MAPPED parent found, or null when the point is not mapped.
		for (PipeTPPipeTPRel rel : pipeTP.getParentPipeTerminationPoints()) {
			if (rel.getRelType() == PipeTPRelType.MAPPED) {
				return rel.getParentPipeTerminationPoint();
			}
		}
		return null;
	}

	/**
	 * For each channel, its termination point mapped to the given one; the given one itself for a
	 * pipe that is not its channel.
	 */
	public List<PipeTerminationPoint> getEndingPoints(PipeTerminationPoint tp, List<Pipe> channels) {
		List<PipeTerminationPoint> endings = new ArrayList<PipeTerminationPoint>();
		// The result has one entry per channel in the same order: for channels [c1, p2] where c1
		// has an end mapped to tp and p2 has none, the result is [c1's end, tp].
		for (Pipe channel : channels) {
			PipeTerminationPoint mapped = getChannelTerminationPoint(tp, channel);
			endings.add(mapped != null ? mapped : tp);
		}
		return endings;
	}

	private PipeTerminationPoint getChannelTerminationPoint(PipeTerminationPoint tp, Pipe channel) {
		for (PipePipeTPRel rel : channel.getPipeTerminationPoints()) {
			PipeTerminationPoint channelTP = rel.getPipeTerminationPoint();
			// A channel end matches when it is the given point itself or is mapped to it.
			if (channelTP == tp || getMappedParentTerminationPoint(channelTP) == tp) {
				return channelTP;
			}
		}
		return null;
	}

	/**
	 * The assignments of resources of the class (assignmentType, e.g. DeviceInterface) to the
	 * termination point, in the given states (all states when none are given).
	 */
	@Override
	public List<Assignment> getTerminationPointAssignments(Class assignmentType, PipeTerminationPoint pipeTP, AssignmentState... ignore) throws ValidationException {
		AssignmentManager assignMgr = PersistenceHelper.makeAssignmentManager();
		AssignmentSearchCrteria criteria = assignMgr.makeAssignmentSearchCrteria();
		criteria.setResourceClass(assignmentType);
		criteria.setConsumer(pipeTP);
		// The values passed as ignore become the assignment states to match; with none given, no
		// state condition is set.
		if (ignore != null && ignore.length > 0) {
			criteria.setAssignmentStates(Arrays.asList(ignore));
		}
		List<Assignment> assignments = new ArrayList<Assignment>();
		Collection<Assignment> found = assignMgr.findAssignment(criteria);
		// A null result from the assignment manager becomes an empty list.
		if (found != null) {
			assignments.addAll(found);
		}
		return assignments;
	}

	/**
	 * The node a termination point ends on: its device interface, else its physical port, else the
	 * place of the pipe in the trail.
	 */
	@Override
	public Resource getPipeTerminatedToNode(Pipe pipeThatTerminatesAssignment, Pipe trail, PipeTerminationPoint assignedTerminationPoint) throws ValidationException {
		List<Resource> resources = getPipeTerminatedToResources(pipeThatTerminatesAssignment, trail, assignedTerminationPoint);
		// The resources come ordered device interface, physical port, then place, so the first
		// present one wins.
		return resources.isEmpty() ? null : resources.get(0);
	}

	/**
	 * The node the termination point ends on, read on the channel's termination point mapped to
	 * it when a channel is given.
	 */
	public Resource getPipeTerminatedToNode(PipeTerminationPoint tp, Pipe channel) throws ValidationException {
		// With no channel, or no channel end tied to tp, the lookup goes straight to tp.
		PipeTerminationPoint channelTP = channel == null ? null : getChannelTerminationPoint(tp, channel);
		if (channelTP != null) {
			// The channel's own end is tried first; only when it gives no node is the given point
			// read instead.
			Resource node = getPipeTerminatedToNode(channel, null, channelTP);
			if (node != null) {
				return node;
			}
		}
		return getPipeTerminatedToNode(channel, null, tp);
	}

	@Override
	public List<Resource> getPipeTerminatedToResources(Pipe pipeThatTerminatesAssignment, Pipe trail, PipeTerminationPoint assignedTerminationPoint) throws ValidationException {
		List<Resource> resources = new ArrayList<Resource>();
		// A null termination point gives an empty list rather than an error.
		if (assignedTerminationPoint == null) {
			return resources;
		}
		Resource di = ConnectivityUtils.getTerminatedToDeviceInterface(assignedTerminationPoint);
		if (di != null) {
			resources.add(di);
		}
		Resource port = ConnectivityUtils.getTerminatedToPhysicalPort(assignedTerminationPoint);
		if (port != null) {
			resources.add(port);
		}
		// The place is read in the context of the trail and the pipe, and it is added after the
		// device interface and port.
		Resource place = PipeHelper.getPipeTerminatedToPlace(trail, pipeThatTerminatesAssignment, assignedTerminationPoint);
		if (place != null) {
			resources.add(place);
		}
		return resources;
	}

	/**
	 * A pipe's topmost provider, going up its parent pipes; any other resource is its own top.
	 */
	@Override
	public Resource getTopProviderNode(Resource resource) throws Exception {
		if (resource instanceof Pipe) {
			Pipe pipe = (Pipe) resource;
			// Climbs parent pipes until a pipe without a PipeRel: for channel c under facility f
			// under g, the result is g.
			while (getParentPipe(pipe) != null) {
				pipe = getParentPipe(pipe);
			}
			return pipe;
		}
		return resource;
	}

	// ---- provides (parent / child) pipes and channels

	@Override
	public Pipe getParentPipe(Pipe pipe) {
		PipeRel rel = pipe.getParentPipe();
		// A pipe without a PipeRel has no parent.
		return rel == null ? null : rel.getParentPipe();
	}

	@Override
	public List<Pipe> getProvideChildPipes(Pipe parent, EntityField... fields) throws ValidationException {
		return getSortedChildPipes(parent, fields);
	}

	/**
	 * The child pipes of the parent, in their order under it.
	 */
	public List<Pipe> getSortedChildPipes(Pipe parent, EntityField... fields) {
		List<String> params = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		params.add("pParent");
		values.add(parent);
		// Children are ordered by the childPipes_order stored on their PipeRel, the order that
		// relateChildPipe assigns.
		return (List<Pipe>) runQuery("select o from Pipe o where o.parentPipe.parentPipe = :pParent order by o.parentPipe.childPipes_order", params, values);
	}

	private void relateChildPipe(Pipe parent, Pipe child, int order) {
		PipeRel rel = createEntity(makePipeRel());
		rel.setChildPipe(child);
		rel.setParentPipe(parent);
		// The order value is what getSortedChildPipes sorts on.
		rel.setChildPipes_order(order);
		// The child gets its PipeRel; children are later found by querying that relation.
		child.setParentPipe(rel);
	}

	@Override
	public List<Pipe> buildChannelPipes(Pipe parentPipe, Pipe pipe, BigDecimal unitsPerPipe, UnitOfMeasure uom, int pipeCount) throws ValidationException {
		return buildChannelPipes(parentPipe, pipe, unitsPerPipe, uom, pipeCount, null);
	}

	@Override
	public List<Pipe> buildChannelPipes(Pipe parentPipe, Pipe pipe, float unitsPerPipe, UnitOfMeasure uom, int pipeCount) throws ValidationException {
		// The float goes through its decimal text so 0.1f becomes exactly 0.1, where new
		// BigDecimal(0.1f) would give 0.100000001490116119384765625.
		return buildChannelPipes(parentPipe, pipe, new BigDecimal(Float.toString(unitsPerPipe)), uom, pipeCount, null);
	}

	/**
	 * pipeCount channels of the pipe (the facility) for the rider parentPipe: its free channels of
	 * that capacity first, then new ones made under it, which take the named characteristics of
	 * the facility.
	 */
	@Override
	public List<Pipe> buildChannelPipes(Pipe parentPipe, Pipe pipe, BigDecimal unitsPerPipe, UnitOfMeasure uom, int pipeCount, Set<String> copyCharacteristicNames) throws ValidationException {
		List<Pipe> channels = new ArrayList<Pipe>();
		if (pipe == null) {
			log.validationError("pipe.isNull", "pipe");
			return channels;
		}
		// Free preconfigured channels of the requested capacity come first; the loop below only
		// adds new ones while fewer than pipeCount are held, and never removes any.
		List<Pipe> available = PipeHelper.findAvaliblePreconfiguredPipes(pipe, unitsPerPipe, uom, pipeCount, null);
		if (available != null) {
			channels.addAll(available);
		}
		// New channel orders continue after existing children: with 2 children, 1 free channel and
		// pipeCount 4, three channels are made with orders 3, 4 and 5.
		int order = getProvideChildPipes(pipe).size();
		while (channels.size() < pipeCount) {
			Pipe channel = makeChannel(pipe, copyCharacteristicNames);
			// The capacity is set on the new channel after makeChannel has persisted it.
			channel.setCapacityUnitAmount(unitsPerPipe);
			channel.setCapacityUnitOfMeasure(uom);
			relateChildPipe(pipe, channel, ++order);
			mapPipeTerminationPoints(pipe, channel);
			channels.add(channel);
		}
		return channels;
	}

	/**
	 * One channel pipe under the pipe for each CTP, with the CTP's capacity and signal type, its
	 * ends mapped to the pipe's and to the CTP.
	 */
	public List<Pipe> createChannelPipes(Pipe pipe, List<ConnectionTerminationPoint> ctps, Set<String> copyCharacteristicNames) throws ValidationException {
		SignalTerminationPointManager signalMgr = PersistenceHelper.makeSignalTerminationPointManager();
		List<Pipe> channels = new ArrayList<Pipe>();
		// Orders continue after existing children, as in buildChannelPipes.
		int order = getProvideChildPipes(pipe).size();
		for (ConnectionTerminationPoint ctp : ctps) {
			Pipe channel = makeChannel(pipe, copyCharacteristicNames);
			// Capacity and signal type come from the CTP rather than the facility.
			channel.setCapacityUnitAmount(ctp.getCapacityUnitAmount());
			channel.setCapacityUnitOfMeasure(ctp.getCapacityUnitOfMeasure());
			channel.setTransmissionSignalType(ctp.getTransmissionSignalType());
			relateChildPipe(pipe, channel, ++order);
			mapPipeTerminationPoints(pipe, channel);
			// The CTP mapping is made after the channel's ends exist and are mapped to the
			// facility's ends.
			signalMgr.mapPipeTerminationPointToSignalTerminationPoint(channel, ctp);
			channels.add(channel);
		}
		return channels;
	}

	private Pipe makeChannel(Pipe pipe, Set<String> copyCharacteristicNames) {
		Pipe channel = makePipe();
		// A new id is drawn from the Pipe sequence; the name and medium are copied from the
		// facility.
		channel.setId(String.valueOf(PersistenceHelper.makeSequenceGenerator().next(SequenceHelper.getSequenceName(Pipe.class))));
		channel.setName(pipe.getName());
		channel.setMedium(pipe.getMedium());
		channel = createEntity(channel);
		// The channel gets its own A and Z ends so that mapPipeTerminationPoints has ends to pair.
		createPipeTerminationPoints(channel, 2);
		// A null set copies no characteristics; otherwise each facility characteristic whose name
		// is in the set is copied by name and value.
		if (copyCharacteristicNames != null) {
			for (PipeCharacteristic ch : pipe.getCharacteristics()) {
				if (copyCharacteristicNames.contains(ch.getName())) {
					PipeCharacteristic copy = channel.makeCharacteristicInstance();
					copy.setName(ch.getName());
					copy.setValue(ch.getValue());
					channel.getCharacteristics().add(copy);
				}
			}
		}
		return channel;
	}

	@Override
	public List<TopEdgeAvailableCapacity> getPipeCapacity(Pipe pipe, UnitOfMeasure uom) throws ValidationException {
		List<String> params = new ArrayList<String>();
		List<Object> values = new ArrayList<Object>();
		params.add("pId");
		// Capacity rows are found through the topology edge whose business object refers to the
		// pipe's entity id; the uom argument is not part of the query.
		values.add(pipe.getEntityId());
		return (List<TopEdgeAvailableCapacity>) runQuery(
				"select tc from TopEdgeAvailableCapacity tc join tc.topologyEdge te join te.businessObject ta where ta.referenceId = :pId", params, values);
	}

	// ---- trails

	@Override
	public List<Pipe> getTrails(Pipe pipe) {
		List<Pipe> trails = new ArrayList<Pipe>();
		for (TrailPipeRel rel : pipe.getTrails()) {
			// A trail reached through several relations is listed once, in first-seen order.
			if (!trails.contains(rel.getTrail())) {
				trails.add(rel.getTrail());
			}
		}
		return trails;
	}

	/**
	 * The pipes that enable the trail, in path order.
	 */
	@Override
	public List<Pipe> getEnabledByChildPipes(Pipe pipe) {
		List<Pipe> pipes = new ArrayList<Pipe>();
		// Reads every trail relation of the trail, so a pipe on several paths is listed once, in
		// the order first met.
		for (TrailPipeRel rel : pipe.getPipes()) {
			if (!pipes.contains(rel.getPipe())) {
				pipes.add(rel.getPipe());
			}
		}
		return pipes;
	}

	@Override
	public List<Pipe> getEnabledByChildPipes(Pipe trail, TrailPath trailPath) throws ValidationException {
		if (trailPath == null) {
			return getEnabledByChildPipes(trail);
		}
		List<Pipe> pipes = new ArrayList<Pipe>();
		// With a path given, pipes follow its segment order, without the de-duplication done
		// above.
		for (TrailPipeRelTrailPathRel segment : trailPath.getPipeSegments()) {
			pipes.add(segment.getTrailPipeRel().getPipe());
		}
		return pipes;
	}

	/**
	 * The channels of the enabling pipe parentPipe that the trail rides.
	 */
	@Override
	public List<Pipe> getEnabledByChannelPipes(Pipe pipe, Pipe parentPipe) {
		List<Pipe> channels = new ArrayList<Pipe>();
		for (TrailPipeRel rel : pipe.getPipes()) {
			// Channels are gathered from every trail relation whose pipe is that enabling pipe.
			if (rel.getPipe() == parentPipe) {
				addChannels(rel, channels);
			}
		}
		return channels;
	}

	@Override
	public List<Pipe> getEnabledByChannelPipes(Pipe pipe, Pipe parentPipe, TrailPath trailPath) throws ValidationException {
		if (trailPath == null) {
			return getEnabledByChannelPipes(pipe, parentPipe);
		}
		List<Pipe> channels = new ArrayList<Pipe>();
		for (TrailPipeRelTrailPathRel segment : trailPath.getPipeSegments()) {
			if (segment.getTrailPipeRel().getPipe() == parentPipe) {
				addChannels(segment.getTrailPipeRel(), channels);
			}
		}
		return channels;
	}

	private static void addChannels(TrailPipeRel rel, List<Pipe> channels) {
		// Each channel relation under the trail relation contributes its channel pipe.
		for (TrailPipeRelPipeRel channelRel : rel.getChildPipes()) {
			channels.add(channelRel.getChildPipe());
		}
	}

	/**
	 * The termination points the trail's A and Z ends are enabled by: of its first path when no
	 * path is given.
	 */
	@Override
	public List<PipeTerminationPoint> getOriginatingTerminatingTPs(Pipe pipe) throws ValidationException {
		return getOriginatingTerminatingTPs(pipe, null);
	}

	@Override
	public List<PipeTerminationPoint> getOriginatingTerminatingTPs(Pipe pipe, TrailPath trailPath) throws ValidationException {
		List<PipeTerminationPoint> tps = new ArrayList<PipeTerminationPoint>();
		List<Pipe> pipes = getEnabledByChildPipes(pipe, trailPath);
		// A trail without ends, or without enabling pipes, gives an empty list.
		if (Utils.isEmpty(pipe.getPipeTerminationPoints()) || pipes.isEmpty()) {
			return tps;
		}
		// For a path [p1, p2, p3], the A end's enabling point is looked up on p1 and the Z end's
		// on p3.
		tps.add(getEnablingTP(ConnectivityUtils.getAEndPoint(pipe), pipes.get(0)));
		tps.add(getEnablingTP(ConnectivityUtils.getZEndPoint(pipe), pipes.get(pipes.size() - 1)));
		return tps;
	}

	private PipeTerminationPoint getEnablingTP(PipeTerminationPoint trailTP, Pipe enablingPipe) throws ValidationException {
		PipeTerminationPoint first = null;
		// Prefers the ENABLED child that belongs to the enabling pipe; otherwise falls back to the
		// first ENABLED child, or null when there is none.
		for (PipeTerminationPoint child : getChildPipeTerminationPoints(trailTP, PipeTPRelType.ENABLED)) {
			if (getPipes(child).contains(enablingPipe)) {
				return child;
			}
			if (first == null) {
				first = child;
			}
		}
		return first;
	}

	@Override
	public List<PipeTerminationPoint> getEnabledByPipeTerminationPoints(Pipe pipe) throws ValidationException {
		return getEnabledByPipeTerminationPoints(pipe, null);
	}

	/**
	 * The termination points of the pipes that enable the trail, in path order.
	 */
	@Override
	public List<PipeTerminationPoint> getEnabledByPipeTerminationPoints(Pipe pipe, TrailPath trailPath) throws ValidationException {
		List<PipeTerminationPoint> tps = new ArrayList<PipeTerminationPoint>();
		for (Pipe enabling : getEnabledByChildPipes(pipe, trailPath)) {
			// Adds each enabling pipe's ends in path order, so two-ended pipes give A1, Z1, A2, Z2
			// and so on.
			tps.addAll(ConnectivityUtils.getPipeTerminationPoints(enabling));
		}
		return tps;
	}

	@Override
	public List<PipeTerminationPoint> getFirstEnabledByPipeTPs(Pipe pipe) throws ValidationException {
		List<Pipe> pipes = getEnabledByChildPipes(pipe);
		// Only the first enabling pipe's ends are returned, or an empty list when the trail has
		// none.
		return pipes.isEmpty() ? new ArrayList<PipeTerminationPoint>() : ConnectivityUtils.getPipeTerminationPoints(pipes.get(0));
	}

	/**
	 * The trail, the pipes and the ends must be given; a pipe may appear once, the trail not among
	 * its own pipes, and channel groups (when given) one per pipe.
	 */
	@Override
	public void validateTrail(Pipe trail, List<Pipe> considerChildren, List<List<Pipe>> considerChannelGroups, PipeTerminationPoint considerOriginatingTP,
			PipeTerminationPoint considerTerminatingTP) throws ValidationException {
		if (trail == null) {
			log.validationError("pipe.isNull", "trail");
			return;
		}
		// A null trail or an empty pipe list stops at once; every later problem is logged and
		// checking goes on.
		if (Utils.isEmpty(considerChildren)) {
			log.validationError("pipe.pipeListIsNull");
			return;
		}
		Set<Pipe> seen = new HashSet<Pipe>();
		for (Pipe child : considerChildren) {
			// The trail among its own pipes and any repeated pipe are each reported, so all
			// duplicates show up in one pass.
			if (child == trail) {
				log.validationError("pipe.duplicateTrail", trail.getId());
			} else if (!seen.add(child)) {
				log.validationError("pipe.duplicateInputPipe", child.getId());
			}
		}
		// Channel groups, when given, must match the pipes one for one: 3 pipes with 2 groups logs
		// wrongItemOrder.
		if (considerChannelGroups != null && considerChannelGroups.size() != considerChildren.size()) {
			log.validationError("pipe.wrongItemOrder");
		}
		validateAssociatePipeTerminationPoint(considerOriginatingTP);
		validateAssociatePipeTerminationPoint(considerTerminatingTP);
	}

	/**
	 * A new trail path of the pipes, from originatingTP to terminatingTP; the trail is created
	 * first when it is new.
	 */
	@Override
	public Pipe createTrailPipe(Pipe trailPipe, List<Pipe> children, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP)
			throws DuplicateEntityException, ValidationException {
		log.debug("", "Entered PipeManager.createTrailPipe()");
		try {
			// Channel groups are not checked here (null is passed).
			validateTrail(trailPipe, children, null, originatingTP, terminatingTP);
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			// An entity id of 0 marks a trail not yet persisted; it is created with a sequence id
			// and A and Z ends when it lacks them.
			if (trailPipe.getEntityId() == 0) {
				List<Pipe> created = createDefaultedPipes(Arrays.asList(trailPipe));
				if (Utils.isEmpty(created)) {
					return null;
				}
				trailPipe = created.get(0);
			} else if (isDetached(trailPipe)) {
				trailPipe = connect(trailPipe);
			}
			addTrailPath(trailPipe, children, null, originatingTP, terminatingTP);
			return trailPipe;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	private TrailPath addTrailPath(Pipe trail, List<Pipe> children, List<Pipe> channels, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP)
			throws ValidationException {
		// The path is persisted and added to the trail's path list before its segments are built.
		TrailPath path = createEntity(makeTrailPath());
		path.setTrail(trail);
		trail.getTrailPaths().add(path);
		for (Pipe child : children) {
			// One TrailPipeRel per pipe is shared by every path of the trail; a new one is made
			// and linked on both sides only when the pipe has none.
			TrailPipeRel rel = PipeHelper.getExistingTrailPipeRel(child, trail.getPipes());
			if (rel == null) {
				rel = createEntity(makeTrailPipeRel());
				rel.setTrail(trail);
				rel.setPipe(child);
				trail.getPipes().add(rel);
				child.getTrails().add(rel);
			}
			if (channels != null) {
				// Only channels whose parent is this pipe are tied to its trail relation.
				for (Pipe channel : channels) {
					if (getParentPipe(channel) == child) {
						TrailPipeRelPipeRel channelRel = createEntity(makeTrailPipeRelPipeRel());
						channelRel.setTrailPipeRel(rel);
						channelRel.setChildPipe(channel);
						rel.getChildPipes().add(channelRel);
					}
				}
			}
			// Each pipe gets its own segment on this path, linked from both the trail relation and
			// the path, which keeps the pipe order.
			TrailPipeRelTrailPathRel segment = createEntity(makeTrailPipeRelTrailPathRel());
			segment.setTrailPipeRel(rel);
			segment.setTrailPath(path);
			rel.getTrailPaths().add(segment);
			path.getPipeSegments().add(segment);
		}
		// The trail's ends are enabled last, after all segments exist.
		associatePipeTerminationPoint(trail, originatingTP, terminatingTP);
		return path;
	}

	@Override
	public Pipe updateTrailPipe(Pipe trailPipe, List<Pipe> children, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws ValidationException, Exception {
		return updateTrailPipe(trailPipe, children, originatingTP, terminatingTP, null);
	}

	/**
	 * The old path (every path when none is given) is replaced by a path of the pipes.
	 */
	@Override
	public Pipe updateTrailPipe(Pipe trailPipe, List<Pipe> children, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP, TrailPath oldTrailPath)
			throws ValidationException, Exception {
		log.debug("", "Entered PipeManager.updateTrailPipe()");
		try {
			validateTrail(trailPipe, children, null, originatingTP, terminatingTP);
			if (FeedbackProviderImpl.hasErrors()) {
				return null;
			}
			// The old path, or every path when none is given, is removed before the new one is
			// added so the two never exist side by side.
			deletePipeEnablement(trailPipe, oldTrailPath);
			addTrailPath(trailPipe, children, null, originatingTP, terminatingTP);
			return trailPipe;
		} finally {
			RequestPolicyHelper.checkPolicy();
		}
	}

	/**
	 * The path is rebuilt on the facilities and the rider's channels on them. Adjacent facilities
	 * whose facing ends terminate on different nodes get a gap or interconnection between them;
	 * true when one was made.
	 */
	public boolean updateTrailPipe(Pipe trail, List<Pipe> facilities, List<Pipe> channels, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP,
			TrailPath trailPath) throws ValidationException {
		validateTrail(trail, facilities, null, originatingTP, terminatingTP);
		if (FeedbackProviderImpl.hasErrors()) {
			return false;
		}
		// The old enablement goes before the gap checks run.
		deletePipeEnablement(trail, trailPath);
		List<Pipe> path = new ArrayList<Pipe>();
		boolean gapsCreated = false;
		for (int i = 0; i < facilities.size(); i++) {
			if (i > 0) {
				// Each facility is compared with the previous one: the previous facility's Z end
				// and this facility's A end.
				PipeTerminationPoint from = ConnectivityUtils.getZEndPoint(facilities.get(i - 1));
				PipeTerminationPoint to = ConnectivityUtils.getAEndPoint(facilities.get(i));
				Resource fromNode = getPipeTerminatedToNode(facilities.get(i - 1), trail, from);
				Resource toNode = getPipeTerminatedToNode(facilities.get(i), trail, to);
				// A gap is made only when both nodes are known and differ by identity: f1 ending
				// on node N1 and f2 starting on N2 gives the path [f1, gap, f2]; a null node on
				// either side adds nothing.
				if (fromNode != null && toNode != null && fromNode != toNode) {
					Pipe gap = createGapPipe(trail, from, to);
					if (gap != null) {
						path.add(gap);
						gapsCreated = true;
					}
				}
			}
			path.add(facilities.get(i));
		}
		// The path includes any gaps made, and channels are tied only to facilities that are their
		// parents.
		addTrailPath(trail, path, channels, originatingTP, terminatingTP);
		return gapsCreated;
	}

	/**
	 * As above, with the channels of each facility taken from the time slots the map gives it.
	 */
	public void updateTrailPipe(Pipe trail, List<Pipe> facilities, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP, TrailPath trailPath,
			Map<Pipe, Set<String>> mapOfPipeAndTimeSlots) throws ValidationException {
		List<Pipe> channels = new ArrayList<Pipe>();
		if (mapOfPipeAndTimeSlots != null) {
			for (Pipe facility : facilities) {
				// A facility without an entry in the map contributes no channels.
				Set<String> timeSlots = mapOfPipeAndTimeSlots.get(facility);
				if (timeSlots == null) {
					continue;
				}
				for (Pipe channel : getProvideChildPipes(facility)) {
					// Among the facility's children, only channels that match the required time
					// slots are kept.
					if (SameChannelHandler.matchesRequiredTimeSlot(channel, timeSlots)) {
						channels.add(channel);
					}
				}
			}
		}
		updateTrailPipe(trail, facilities, channels, originatingTP, terminatingTP, trailPath);
	}

	/**
	 * The path follows the pipe segments of the path found, after its capacity is checked against
	 * the trail's; it runs from the first pipe's A end to the last pipe's Z end (the segments' end
	 * nodes are topology nodes, not termination points).
	 */
	@Override
	public Pipe updateTrailPipeSegments(Pipe trailPipe, PathResultSet pathSet) throws ValidationException {
		// The capacity check runs first; if it logs an error, nothing changes and null is
		// returned.
		PipeHelper.validatePipeCapacity(trailPipe, pathSet);
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}
		List<Pipe> children = new ArrayList<Pipe>();
		PipeTerminationPoint originatingTP = null;
		PipeTerminationPoint terminatingTP = null;
		for (PathSegment segment : pathSet.getPathSegments()) {
			// Only segments that are pipes become path members; other segment objects are skipped.
			if (segment.getSegment() instanceof Pipe) {
				children.add((Pipe) segment.getSegment());
			}
		}
		// With no pipe segments the ends stay null and validateTrail reports the empty pipe list.
		if (!children.isEmpty()) {
			originatingTP = ConnectivityUtils.getAEndPoint(children.get(0));
			terminatingTP = ConnectivityUtils.getZEndPoint(children.get(children.size() - 1));
		}
		try {
			return updateTrailPipe(trailPipe, children, originatingTP, terminatingTP, null);
		} catch (ValidationException e) {
			// Validation exceptions pass through; any other exception is logged and turned into a
			// validation error with a null result.
			throw e;
		} catch (Exception e) {
			log.error("", e);
			log.validationError("pipe.pipeUpdateFailed");
			return null;
		}
	}

	/**
	 * A trail with no path yet gets one; otherwise its paths are replaced.
	 */
	@Override
	public Pipe autoConfigure(Pipe trailPipe, List<Pipe> childPipes, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws ValidationException {
		try {
			// An existing trail that already has paths has all of them replaced; a new trail, or a
			// persisted one without paths, goes through createTrailPipe.
			if (trailPipe != null && trailPipe.getEntityId() != 0 && !Utils.isEmpty(trailPipe.getTrailPaths())) {
				return updateTrailPipe(trailPipe, childPipes, originatingTP, terminatingTP);
			}
			return createTrailPipe(trailPipe, childPipes, originatingTP, terminatingTP);
		} catch (ValidationException e) {
			throw e;
		} catch (Exception e) {
			log.error("", e);
			log.validationError("pipe.enablePipeError");
			return null;
		}
	}

	/**
	 * The pipes no longer enable the trail, on any of its paths.
	 */
	@Override
	public void disassociatePipeFromTrail(Pipe trail, Collection<Pipe> children) throws ValidationException {
		if (trail == null || children == null) {
			log.validationError("pipe.isNull", "trail");
			return;
		}
		// Iterates over a copy because deleteTrailPipeRel removes the relation from the trail's
		// list.
		for (TrailPipeRel rel : new ArrayList<TrailPipeRel>(trail.getPipes())) {
			if (children.contains(rel.getPipe())) {
				deleteTrailPipeRel(rel);
			}
		}
	}

	private void deleteTrailPipeRel(TrailPipeRel rel) {
		for (TrailPipeRelTrailPathRel segment : new ArrayList<TrailPipeRelTrailPathRel>(rel.getTrailPaths())) {
			// Segments that are already deleted, for example by deletePipeEnablement, are skipped.
			if (!isDeleted(segment)) {
				deleteEntity(segment);
			}
		}
		for (TrailPipeRelPipeRel channelRel : new ArrayList<TrailPipeRelPipeRel>(rel.getChildPipes())) {
			deleteEntity(channelRel);
		}
		// The relation is deleted after its segments and channel relations, then unlinked from
		// both the trail and the pipe so the in-memory lists match.
		deleteEntity(rel);
		rel.getTrail().getPipes().remove(rel);
		rel.getPipe().getTrails().remove(rel);
	}

	@Override
	public void deletePipeEnablement(Pipe trailPipe) throws ValidationException {
		deletePipeEnablement(trailPipe, null);
	}

	/**
	 * The path goes (every path when none is given), with the trail pipe relations no other path
	 * uses, and the trail ends' enablement when no path is left.
	 */
	@Override
	public void deletePipeEnablement(Pipe trailPipe, TrailPath trailPath) throws ValidationException {
		// Either the given path or a copy of all paths is processed; the copy is needed because
		// paths are removed from the trail as the loop runs.
		List<TrailPath> paths = trailPath != null ? Arrays.asList(trailPath) : new ArrayList<TrailPath>(trailPipe.getTrailPaths());
		// Decided before any removal: true when all paths go or when the trail has at most one
		// path; deleting one of two paths leaves the ends enabled.
		boolean lastPath = trailPath == null || trailPipe.getTrailPaths().size() <= 1;
		for (TrailPath path : paths) {
			for (TrailPipeRelTrailPathRel segment : new ArrayList<TrailPipeRelTrailPathRel>(path.getPipeSegments())) {
				TrailPipeRel rel = segment.getTrailPipeRel();
				// Measured before this segment is removed: a relation used by paths P1 and P2 has
				// size 2 while P1 is deleted, so it survives for P2.
				boolean onlyPath = rel.getTrailPaths().size() <= 1;
				deleteEntity(segment);
				rel.getTrailPaths().remove(segment);
				if (onlyPath) {
					deleteTrailPipeRel(rel);
				}
			}
			deleteEntity(path);
			trailPipe.getTrailPaths().remove(path);
		}
		// Once no path is left, any remaining trail relations go, as do the ENABLED relations
		// where the trail's ends are the parents.
		if (lastPath) {
			for (TrailPipeRel rel : new ArrayList<TrailPipeRel>(trailPipe.getPipes())) {
				deleteTrailPipeRel(rel);
			}
			for (PipeTerminationPoint tp : ConnectivityUtils.getPipeTerminationPoints(trailPipe)) {
				ChildPipeTerminationPointSearchCriteria criteria = makeChildPipeTerminationPointSearchCriteria();
				criteria.setParentPipeTerminationPoint(tp);
				criteria.setPipeTPRelType(PipeTPRelType.ENABLED);
				for (PipeTPPipeTPRel rel : findChildPipeTerminationPoints(criteria)) {
					deleteEntity(rel);
				}
			}
		}
	}

	/**
	 * A gap (or interconnection) between the two termination points in the parent trail.
	 */
	@Override
	public Pipe createGapPipe(Pipe parentPipe, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP) throws DuplicateEntityException, ValidationException {
		return ConnectivityUtils.createGapOrInterConnection(parentPipe, originatingTP, terminatingTP);
	}

	/**
	 * One gap for each pair of channels on either side, between the channels' termination points
	 * mapped to originatingTP and terminatingTP. The object type is not needed for that.
	 */
	@Override
	public List<Pipe> createGapPipeForChildPipes(Pipe trail, BusinessObjectType bot, PipeTerminationPoint originatingTP, PipeTerminationPoint terminatingTP,
			List<Pipe> considerChildren, List<Pipe> considerTrails) throws ValidationException {
		List<Pipe> gaps = new ArrayList<Pipe>();
		// Pairs channels by position up to the shorter list: for i = 0, the end of
		// considerChildren[0] tied to originatingTP faces the end of considerTrails[0] tied to
		// terminatingTP, each falling back to the given point itself.
		for (int i = 0; i < considerChildren.size() && i < considerTrails.size(); i++) {
			PipeTerminationPoint from = getEndingPoints(originatingTP, considerChildren.subList(i, i + 1)).get(0);
			PipeTerminationPoint to = getEndingPoints(terminatingTP, considerTrails.subList(i, i + 1)).get(0);
			gaps.add(ConnectivityUtils.createGapOrInterConnection(trail, from, to));
		}
		return gaps;
	}

	// ---- directionality

	@Override
	public PipeDirectionality createPipeDirectionality(PipeDirectionality pipeDirectionality, Pipe pipe) throws DuplicateEntityException, ValidationException {
		// A null directionality or pipe returns null after logging.
		if (pipeDirectionality == null || pipe == null) {
			log.validationError("pipe.isNull", "pipeDirectionality");
			return null;
		}
		pipeDirectionality.setPipe(pipe);
		return createEntity(pipeDirectionality);
	}

	@Override
	public HashSet<PipeDirectionalityPipePipeTPRelRel> createPipeDirectionalityPipePipeTPRelRel(HashSet<PipeDirectionalityPipePipeTPRelRel> rels, PipeDirectionality pipeDirectionality)
			throws ValidationException {
		HashSet<PipeDirectionalityPipePipeTPRelRel> created = new HashSet<PipeDirectionalityPipePipeTPRelRel>();
		for (PipeDirectionalityPipePipeTPRelRel rel : rels) {
			// Each relation is tied to the directionality before it is persisted.
			rel.setPipeDirectionality(pipeDirectionality);
			created.add(createEntity(rel));
		}
		return created;
	}

	@Override
	public void deletePipeDirectionalities(Pipe pipe, List<PipeDirectionality> directionalities) throws ValidationException {
		for (PipeDirectionality directionality : directionalities) {
			// A directionality belonging to another pipe is reported and skipped, and the rest are
			// still deleted.
			if (directionality.getPipe() != pipe) {
				log.validationError("pipe.notFoundById", pipe.getId());
				continue;
			}
			// The directionality's relations are deleted before it is.
			for (PipeDirectionalityPipePipeTPRelRel rel : new ArrayList<PipeDirectionalityPipePipeTPRelRel>(directionality.getPipePipeTPRels())) {
				deleteEntity(rel);
			}
			deleteEntity(directionality);
		}
	}

	@Override
	public PipeDirectionality updatePipeDirectionality(PipeDirectionality pipeDirectionality, Pipe pipe) throws ValidationException {
		// The pipe is set on the directionality before the update.
		pipeDirectionality.setPipe(pipe);
		return updateEntity(pipeDirectionality);
	}

	// ---- queries

	private List runQuery(String jpql, List<String> params, List<Object> values) {
		Finder finder = null;
		List results = new ArrayList();
		try {
			finder = PersistenceHelper.makeFinder();
			// Names and values are read by the same index, so the two lists must stay parallel, as
			// addFilter keeps them; null names mean a query without parameters.
			if (params != null) {
				for (int i = 0; i < params.size(); i++) {
					finder.addParameter(params.get(i), values.get(i));
				}
			}
			Collection found = finder.findByJPQL(jpql);
			// A null finder result becomes an empty list.
			if (found != null) {
				results.addAll(found);
			}
		} finally {
			// The finder is closed even when the query throws.
			if (finder != null) {
				finder.close();
			}
		}
		return results;
	}
}
