package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.connectivity.PipeManager;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.ResourceAction;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * This class handles the activate and deactivate pipe actions.
 */
public class PipeActivatorDeactivator extends BaseInvManager {

	protected static Log log = LogFactory.getLog(PipeManager.class);



	/**
	 * Activates existing pipes.
	 * 
	 * @param pipes
	 *            Collection of pipes to be processed.
	 * @return The List of processed pipes, or null if validation fails.
	 * @throws ValidationException
	 *             when the pipes cannot be processed.
	 */
	public List<Pipe> activatePipes(Collection<Pipe> pipes)
			throws ValidationException {
		// A null or empty input leaves an empty list. validatePipes then logs
		// "pipe.pipeListIsNull" and activation stops with null.
		List<Pipe> pipeList = new ArrayList();

		if (!Utils.isEmpty(pipes)) {
			pipeList = new ArrayList(attach(pipes));
		}

		pipeList = validateActivatePipes(pipeList);

		// Validation failures are collected in FeedbackProviderImpl, not thrown. The caller gets
		// null instead of a list.
		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}

		processActivatePipes(pipeList);//activates the pipes together with their child pipes
		return pipeList;
	}



	/**
	 * Deactivates existing pipes.
	 * 
	 * @param pipes
	 *            Collection of pipes to be deactivated.
	 * @return The List of deactivated pipes, or null if validation fails.
	 * @throws ValidationException
	 *             when the pipes cannot be processed.
	 */
	public List<Pipe> deactivatePipes(Collection<Pipe> pipes)
			throws ValidationException {
		List<Pipe> pipeList = new ArrayList();
		pipeList = validateDeactivatePipes(pipes == null ? new ArrayList() : new ArrayList(pipes));

		if (FeedbackProviderImpl.hasErrors()) {
			return null;
		}

		// pipeList here already includes the provide-child pipes added by validateDeactivatePipes.
		super.processDeactivate(pipeList);
		return pipeList;
	}

	private List<Pipe> validateActivatePipes(List<Pipe> pipeList)
			throws ValidationException {
		pipeList = validatePipes(pipeList, ResourceAction.ACTIVATE);

		PipeManager pipeMgr = PersistenceHelper
				.makePipeManager();

		if (FeedbackProviderImpl.hasErrors()) {
			return pipeList;
		}

		super.validateActivate(pipeList);

		if (FeedbackProviderImpl.hasErrors()) {
			return pipeList;
		}

		// Parents that are in the same request have already had their children removed by
		// removeChildPipes. So this only checks parents outside the request, which must already be
		// active.
		for (Pipe pipe : pipeList) {
			if (pipeMgr.getParentPipe(pipe) != null) {
				Pipe parentPipe = pipeMgr.getParentPipe(pipe);
				// The parent pipe must be activated before the child pipe.
				if (!super.isActivated(parentPipe)) {
					log.error("equipment.activateProhibited",
							new Object[] { pipe.getDisplayInfo(),
									parentPipe.getDisplayInfo() });
				}
			}
		}
		return pipeList;
	}

	public List<Pipe> validateDeactivatePipes(List<Pipe> pipeList)
			throws ValidationException {
		pipeList = validatePipes(pipeList, ResourceAction.DEACTIVATE);

		if (FeedbackProviderImpl.hasErrors()) {
			return pipeList;
		}

		super.validateDeactivate(pipeList, false);

		if (FeedbackProviderImpl.hasErrors()) {
			return pipeList;
		}

		// Each requested pipe is followed by its provide-child pipes, so children are validated
		// and deactivated with their parent.
		List<Pipe> allPipeList = new ArrayList();

		for (Pipe pipe : pipeList) {
			allPipeList.add(pipe);

			List<Pipe> childPipeList = PersistenceHelper
					.makePipeManager().getProvideChildPipes(pipe);
			if (!Utils.isEmpty(childPipeList)) {
				allPipeList.addAll(childPipeList);
			}
		}
		PipeManagerImpl pipeMgr = new PipeManagerImpl();

		// A second validation pass runs over the expanded list, child pipes included.
		pipeMgr.validateDeactivatePipes(allPipeList);
		return allPipeList;
	}

	private List<Pipe> validatePipes(List<Pipe> pipeList,
			ResourceAction action) throws ValidationException {
		if (Utils.isEmpty(pipeList)) {
			log.error("pipe.pipeListIsNull");
			return pipeList;
		}

		return removeChildPipes(pipeList);
	}

	private void processActivatePipes(List<Pipe> pipeList)
			throws ValidationException {
		// Each pipe is listed before its provide-child pipes, so one processActivate call covers
		// both.
		List<Pipe> allPipeList = new ArrayList();
		for (Pipe pipe : pipeList) {
			allPipeList.add(pipe);
			Collection<Pipe> pipeChildList = PersistenceHelper
					.makePipeManager().getProvideChildPipes(pipe);

			if (!Utils.isEmpty(pipeChildList)) {
				allPipeList.addAll(pipeChildList);
			}
		}
		super.processActivate(allPipeList);
	}

	/**
	 * This method checks whether a pipe's parent pipe is also in the pipe
	 * list. If so, the pipe will be removed from the pipe list; else, it will
	 * stay in the pipe list. This is necessary since the req and prov channels
	 * will be activated via cascading along with it's parent fac.
	 * 
	 * @param pipeList
	 *            A list of pipes passed in as input parameter
	 * @return pipeList A list of pipes after child pipes are being removed.
	 * @throws ValidationException
	 */
	private List<Pipe> removeChildPipes(List<Pipe> pipeList)
			throws ValidationException {
		// A single pipe is returned unchanged.
		if (pipeList.size() == 1) {
			return pipeList;
		}

		// The result is built from a HashSet, so input order is lost and duplicates collapse. Only
		// the direct parent is checked. For example, [F, C1, C2], where C1 and C2 have parent F,
		// becomes [F].
		HashSet<Pipe> pipeSet = new HashSet();
		pipeSet.addAll(pipeList);

		Pipe upPipeList;
		for (Pipe pipe : pipeList) {
			upPipeList = PersistenceHelper
					.makePipeManager().getParentPipe(pipe);

			if ((upPipeList != null) && (pipeSet.contains(upPipeList))) {
				pipeSet.remove(pipe);
			}
		}

		return new ArrayList(pipeSet);
	}
}
