package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.common.EntityIdGenerator;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipePipeTPRel;
import oracle.communications.inventory.api.entity.PipeRel;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.policy.RequestPolicyHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Assists in copying pipe and/or provided pipes
 * 
 */
public class PipeCopier extends BaseInvManager {
	protected static Log log = LogFactory.getLog(PipeManager.class);

	/**
	 * Joins a base id to a number: source id "P1" with sequence value 42 gives "P1-42", and the
	 * second child of a copy "P1-42" gets "P1-42-2".
	 */
	protected static final String ID_DELIMITER = "-";

	/**
	 * 
	 * @param sourcePipes pipes to be copied
	 * @param quantity number of copies per pipe
	 * @return List<Pipe> created pipes, or null if validation reported errors
	 * @throws ValidationException
	 */
	public List<Pipe> copyPipes(final Collection<Pipe> sourcePipes, final int quantity) throws ValidationException {

		Collection<Pipe> mSourcePipes = sourcePipes;

		// Refresh if necessary
		mSourcePipes = (Collection<Pipe>) refresh(mSourcePipes);
		// Validation failures are logged as errors, and the feedback check below is what stops the
		// copy.
		validateCopyPipes(mSourcePipes);

		// When the feedback provider holds errors, this returns null rather than throwing.
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}

		// A null id lets each top-level copy get a generated or derived id.
		return processCopyPipes(mSourcePipes, quantity, null);
	}

	/**
	 * Validate Copy Pipe(s) request.
	 * 
	 * @param sourcePipes
	 * @throws ValidationException
	 */
	private boolean validateCopyPipes(final Collection<Pipe> sourcePipes) throws ValidationException {
		// An empty collection is logged as "pipe.isNull" and nothing further is checked.
		if (Utils.isEmpty(sourcePipes)) {
			log.error("pipe.isNull", new Object[] { "Pipe" });
			return false;
		}
		Finder f = null;
		// One finder serves every lookup and is closed in the finally block, even on an early
		// return or an exception.
		try {
			f = PersistenceHelper.makeFinder();
			// Checking stops at the first pipe without an id or not found by id, so at most one
			// error is logged per call.
			for (Pipe sourcePipe : sourcePipes) {
				// Validate the source pipe
				if (Utils.isEmpty(sourcePipe.getId())) {
					log.error("pipe.idRequired", new Object[] { "Pipe" });
					return false;
				}
				Collection<Pipe> pipeList = f.findById(Pipe.class, sourcePipe.getId());
				if (Utils.isEmpty(pipeList)) {
					log.error("pipe.notFoundById", new Object[] { sourcePipe.getId() });
					return false;
				}
			}
		} finally {
			if (f != null) {
				f.close();
			}
		}

		return true;
	}

	/**
	 * Process Pipe Copy request.
	 * 
	 * @param sourcePipes
	 * @param quantity
	 * @param id
	 * @return List<Pipe> copied pipes
	 */
	private List<Pipe> processCopyPipes(final Collection<Pipe> sourcePipes, final int quantity, String id)
			throws ValidationException {

		// Parent and Child map
		Map<Pipe, List<Pipe>> parentChildMap = new HashMap<Pipe, List<Pipe>>();
		PipeManager pipeMgr = PersistenceHelper.makePipeManager();
		PipeManagerImpl pipeMgrImpl = new PipeManagerImpl();

		// Provide pipe list of source and created pipes.
		List<Pipe> childSourcePipes = new ArrayList<Pipe>();
		List<Pipe> copiedPipes = new ArrayList<Pipe>();
		List<Pipe> childCopiedPipes = new ArrayList<Pipe>();
		// Collects every pipe created in this call, and is what the caller receives.
		List<Pipe> totalList = new ArrayList<Pipe>();

		// Iterate thru sourcePipe collection based on parent and child pipes
		for (Pipe sourcePipe : sourcePipes) {

			// process copy for each pipe
			copiedPipes = processCopyPipe(sourcePipe, quantity, id);
			totalList.addAll(copiedPipes);

			// Build the list of the source pipes
			childSourcePipes = pipeMgrImpl.getProvideChildPipes(sourcePipe, null);

			for (Pipe copiedParentPipe : copiedPipes) {
				childCopiedPipes = new ArrayList<Pipe>();
				// Child copies are numbered from 1 in the order getProvideChildPipes returns them.
				int index = 1;
				// Child ids derive from the id of the parent copy they belong to.
				for (Pipe childSourcePipe : childSourcePipes) {
					// Make copy for each child pipe
					childCopiedPipes
							.addAll(processCopyPipe(childSourcePipe, 1, copiedParentPipe.getId() + ID_DELIMITER + index));
					index++;
				}
				totalList.addAll(childCopiedPipes);
				// map the parent pipe with its child pipes
				parentChildMap.put(copiedParentPipe, childCopiedPipes);
			}
		}

		// Pipe copy performed for both Pipe and its children, Starting associating
		// parent and its children
		for (Pipe copiedPipe : parentChildMap.keySet()) {
			// check with the mapped childpipes
			if (parentChildMap.get(copiedPipe) != null) {
				// Generate and populate Pipe rel entity
				for (Pipe copiedChildPipe : parentChildMap.get(copiedPipe)) {
					PipeRel pipeRel = createEntity(pipeMgr.makePipeRel());
					pipeRel.setParentPipe(copiedPipe);
					pipeRel.setChildPipe(copiedChildPipe);
					// Map the PTPs from parent to its child
					pipeMgrImpl.mapPipeTerminationPoints(copiedPipe, copiedChildPipe);
				}
			}
		}

		return totalList;
	}

	/*
	 * If id is !null, then id is set to objects. else the id is generated, or
	 * derived from the source id and a sequence number
	 */
	private List<Pipe> processCopyPipe(final Pipe sourcePipe, final int quantity, String id) throws ValidationException {

		PipeManager pipeMgr = PersistenceHelper.makePipeManager();
		List<Pipe> copiedPipes = new ArrayList<Pipe>();
		try {

			// Creating copies.
			int remainingQuantity = quantity;
			// A quantity of zero or less creates nothing and returns an empty list.
			while (remainingQuantity > 0) {

				Pipe copiedPipe = pipeMgr.makePipe();

				// Copy specification
				copiedPipe.setSpecification(sourcePipe.getSpecification());

				// Copy id
				if (id != null) {
					// A supplied id is set on every copy made in this call, before validatePipeID
					// checks it.
					copiedPipe.setId(id);
				} else {
					// Derived id: the source id, "-" and the next sequence value, used when there
					// is no specification or ids are entered manually. Otherwise the entity id
					// generator assigns it.
					if ((copiedPipe == null) || (!Utils.isEmpty(copiedPipe.getId())) || (copiedPipe.getSpecification() == null)
							|| (copiedPipe.getSpecification().getEnterIdManually())) {
						// Copy id
						copiedPipe.setId(sourcePipe.getId() + ID_DELIMITER + String.valueOf(getSequenceGenerator().next()));
					} else {
						EntityIdGenerator idGenerator = PersistenceHelper.makeEntityIdGenerator();
						copiedPipe.setId(idGenerator.getId(copiedPipe));
					}
				}

				// Validate id
				PipeHelper.validatePipeID(copiedPipe);

				// For optional string fields, copy value only if not null, otherwise
				// null is retained, which should be default value.
				copiedPipe.setName((sourcePipe.getName() != null) ? sourcePipe.getName() : null);
				copiedPipe.setDescription((sourcePipe.getDescription() != null) ? sourcePipe.getDescription() : null);
				copiedPipe.setNoSpec(sourcePipe.getNoSpec());
				copiedPipe.setPartition((sourcePipe.getPartition() != null) ? sourcePipe.getPartition() : null);
				copiedPipe.setOwner((sourcePipe.getOwner() != null) ? sourcePipe.getOwner() : null);
				copiedPipe.setPermissions((sourcePipe.getPermissions() != null) ? sourcePipe.getPermissions() : null);

				// Copy fields
				copiedPipe.setMedium(sourcePipe.getMedium());
				copiedPipe.setTransmissionSignalType(sourcePipe.getTransmissionSignalType());
				// Copies always start INSTALLED, whatever the source's admin state.
				copiedPipe.setAdminState(InventoryState.INSTALLED);;
				copiedPipe.setGapPipe(sourcePipe.getGapPipe());
				copiedPipe.setCapacityUnitAmount(sourcePipe.getCapacityUnitAmount());
				copiedPipe.setCapacityUnitOfMeasure(sourcePipe.getCapacityUnitOfMeasure());

				// Creating capacity requirements if specification is present
				if (copiedPipe.getSpecification() != null) {
					// Creating capacity requirements if required.
					CapacityManager capMgr = PersistenceHelper.makeCapacityManager();
					// Both capacity calls return the pipe, and later steps use that returned pipe.
					copiedPipe = capMgr.createCapacityProvided(copiedPipe, copiedPipe.getSpecification());
					copiedPipe = capMgr.createCapacityRequired(copiedPipe, copiedPipe.getSpecification());
				}

				// Process characteristics
				processCopyCharacteristics((CharacteristicExtensible) sourcePipe, (CharacteristicExtensible) copiedPipe);

				// Process TPs
				processCopyTerminationPoints(sourcePipe, copiedPipe);

				// Create
				Pipe pipe = createEntity(copiedPipe);

				// Process Roles
				createAutoGeneratedRolesForCopy(sourcePipe, pipe);

				remainingQuantity--;
				copiedPipes.add(pipe);
			}
		} finally {
			// Runs in finally, so the policy check happens even when a copy fails partway. Copies
			// already created are not removed here.
			RequestPolicyHelper.checkPolicy();
		}

		return copiedPipes;
	}

	private void processCopyCharacteristics(final CharacteristicExtensible source, final CharacteristicExtensible target)
			throws ValidationException {
		// A source without characteristics leaves the target's characteristics untouched.
		if (Utils.isEmpty(source.getCharacteristics())) {
			return;
		}

		CharacteristicHelper.copyCharacteristics(source, target);
	}

	/**
	 * Process Copy TP's request.
	 * 
	 * 
	 * @param sourcePipe
	 * @param copiedPipe
	 * @throws ValidationException
	 */
	private void processCopyTerminationPoints(final Pipe sourcePipe, final Pipe copiedPipe) throws ValidationException {

		PipeManager pipeMgr = PersistenceHelper.makePipeManager();
		new PipeManagerImpl();
		// Copy all termination points
		if (sourcePipe.getPipeTerminationPoints() != null) {
			List<PipePipeTPRel> pipePipeTerminationPointRels = sourcePipe.getPipeTerminationPoints();
			List<PipePipeTPRel> copiedPipePipeTerminationPointRels = new ArrayList<PipePipeTPRel>();
			for (PipePipeTPRel pipePipeTerminationPointRel : pipePipeTerminationPointRels) {
				PipeTerminationPoint sourceTp = pipePipeTerminationPointRel.getPipeTerminationPoint();

				PipeTerminationPoint copiedTp = pipeMgr.makePipeTerminationPoint();

				// Termination-point ids come from the sequence alone, with no pipe id prefix. Only
				// noSpec and the relation type are carried over.
				copiedTp.setId(String.valueOf(getSequenceGenerator().next()));
				copiedTp.setNoSpec(sourceTp.getNoSpec());
				copiedTp = createEntity(copiedTp);

				PipePipeTPRel rel = pipeMgr.makePipePipeTPRel();
				rel.setPipe(copiedPipe);
				rel.setPipeTerminationPoint(copiedTp);
				rel.setPipePipeTPRelType(pipePipeTerminationPointRel.getPipePipeTPRelType());

				copiedPipePipeTerminationPointRels.add(rel);
			}

			// Replaces the copy's whole termination-point relation list.
			copiedPipe.setPipeTerminationPoints(copiedPipePipeTerminationPointRels);
		}
	}

}
