package oracle.communications.inventory.api.businessinteraction.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;

import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.ConfigAction;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class BusinessInteractionApproverIssuer extends BusinessInteractionBase
{
	/**
	 * Approve a collection of BusinessInteractions.
	 * <br>
	 * The associated Configuration Versions in IN_PROGRESS are transitioned with APPROVE.
	 * Connectivity configurations are skipped. Configuration Versions in ISSUED or PENDING_CANCEL
	 * are reported as invalid transitions.
	 *
	 * @param biList The collection of BusinessInteractions to approve.
	 * @param cascade Applies approve to active Child Business Interactions.
	 * @throws ValidationException
	 */
	public void approveBusinessInteractions(Collection<BusinessInteraction> biList, boolean cascade)
		throws ValidationException
	{
		UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
		env.addUserData("BI_APPROVING_INPROGRESS", Boolean.TRUE);

		BusinessInteraction initialBi = (BusinessInteraction) env.getBusinessInteraction();
		boolean switched = false;
		
		//only switch if we're in a BI context
		if (initialBi != null)
		{
			// Validation and the transitions run in the live context, not inside the caller's BI.
			// The caller's BI is restored in finally.
			switchContext((String) null, null);
			switched = true;
		}
		
		try 
		{
			List<InventoryConfigurationVersion> icvList = validateApproveBusinessInteractions(biList, cascade);
			// An empty list means nothing passed validation, or validation logged errors. No
			// transition is attempted.
			if (Utils.isEmpty(icvList))
			{
				return;	
			}
			processCommon(icvList, ConfigAction.APPROVE);
		}
		finally 
		{
			// The flag is removed on every exit, including the early return when there is nothing
			// to approve.
			env.deleteUserData("BI_APPROVING_INPROGRESS");

			if (switched)
			{
				//switch back in
				switchContext(initialBi, null);
			}
		}
	}

	/**
	 * Collects the Configuration Versions that can be approved.
	 *
	 * @param biList
	 * @param cascade
	 * @throws ValidationException
	 */
	private List<InventoryConfigurationVersion>
		validateApproveBusinessInteractions(Collection<BusinessInteraction> biList, boolean cascade)
		throws ValidationException
	{
		List<InventoryConfigurationVersion> icvList = new ArrayList<InventoryConfigurationVersion>();
		List<InventoryConfigurationVersion> candidateIcvList = validateCommon(biList, cascade);
		if (Utils.isEmpty(candidateIcvList))
		{
			return icvList;
		}

		//validate associated Configuration Versions
		for (InventoryConfigurationVersion icv : candidateIcvList)
		{
			// Connectivity versions are neither approved nor reported. Versions in states not
			// listed below are silently left out.
			if (icv.getConfigurable() instanceof Connectivity)
			{
				continue;
			}
			else if (icv.getConfigState() == ConfigurationStatus.IN_PROGRESS)
			{
				icvList.add(icv);
			}
			else if ((icv.getConfigState() == ConfigurationStatus.ISSUED) ||
				(icv.getConfigState() == ConfigurationStatus.PENDING_CANCEL))
			{
				log.validationError("configuration.InvalidTransition2", ConfigAction.APPROVE,
					icv.getDisplayInfo(), icv.getVersionNumber(), icv.getConfigState());
				
				//make sure list is clear for processCommon.
				icvList.clear();
				return icvList;
			}
		}
		return icvList;
	}

	/**
	 * Issue a collection of BusinessInteractions.
	 * <br>
	 * The associated Configuration Versions in DESIGNED are transitioned with ISSUE.
	 * Connectivity configurations are skipped. Configuration Versions in IN_PROGRESS or PENDING_CANCEL
	 * are reported as invalid transitions.
	 *
	 * @param biList The collection of BusinessInteractions to issue.
	 * @param cascade Applies issue to active Child Business Interactions.
	 * @throws ValidationException
	 */
	public void issueBusinessInteractions(Collection<BusinessInteraction> biList, boolean cascade)
		throws ValidationException
	{
		UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();
		env.addUserData("BI_ISSSUING_INPROGRESS", Boolean.TRUE);

		BusinessInteraction initialBi = (BusinessInteraction) env.getBusinessInteraction();
		boolean switched = false;
		
		//only switch if we're in a BI context
		if (initialBi != null)
		{
			// Issuing also runs in the live context, and the caller's BI is restored in finally.
			switchContext((String) null, null);
			switched = true;
		}
		
		try 
		{
			List<InventoryConfigurationVersion> icvList = validateIssueBusinessInteractions(biList, cascade);
			if (Utils.isEmpty(icvList))
			{
				return;	
			}
			processCommon(icvList, ConfigAction.ISSUE);
		}
		finally 
		{
			// The flag name must stay identical to the one added above, or it is left behind in
			// the user environment.
			env.deleteUserData("BI_ISSSUING_INPROGRESS");
			if (switched)
			{
				//switch back in
				switchContext(initialBi, null);
			}
		}
	}

	private List<InventoryConfigurationVersion>
		validateIssueBusinessInteractions(Collection<BusinessInteraction> biList, boolean cascade)
		throws ValidationException
	{
		List<InventoryConfigurationVersion> icvList = new ArrayList<InventoryConfigurationVersion>();
		List<InventoryConfigurationVersion> candidateIcvList = validateCommon(biList, cascade);
		if (Utils.isEmpty(candidateIcvList))
		{
			return icvList;
		}

		for (InventoryConfigurationVersion icv : candidateIcvList)
		{
			// Connectivity versions are skipped. Only DESIGNED versions are issued; states not
			// listed here are left out without an error.
			if (icv.getConfigurable() instanceof Connectivity)
			{
				continue;
			}
			else if (icv.getConfigState() == ConfigurationStatus.DESIGNED)
			{
				icvList.add(icv);
			}
			else if ((icv.getConfigState() == ConfigurationStatus.IN_PROGRESS) ||
				(icv.getConfigState() == ConfigurationStatus.PENDING_CANCEL))
			{
				log.validationError("configuration.InvalidTransition2", ConfigAction.ISSUE,
					icv.getDisplayInfo(), icv.getVersionNumber(), icv.getConfigState());

				//make sure list is clear for processCommon.
				icvList.clear();
				return icvList;
			}
		}
		return icvList;
	}

	/**
	 * Validate BIs and collect their associated Configuration Versions.
	 *
	 * @param biList
	 * @param cascade
	 * @throws ValidationException
	 */
	private List<InventoryConfigurationVersion>
		validateCommon(Collection<BusinessInteraction> biList, boolean cascade)
		throws ValidationException
	{
		// Every early return hands back a new empty list, so callers can test for emptiness
		// without checking for null.
		List<InventoryConfigurationVersion> emptyList = new ArrayList<InventoryConfigurationVersion>();
		if (Utils.isEmpty(biList))
		{
			log.validationError("businessInteraction.biListEmpty");
			return emptyList;
		}

		Collection<BusinessInteraction> tempBiList = new HashSet<BusinessInteraction>();
		List<InventoryConfigurationVersion> icvList = new ArrayList<InventoryConfigurationVersion>();
		
		//refresh before either get's called
		biList = refresh(biList);
		biList = filterDuplicates(biList);
		
		for (BusinessInteraction bi : biList)
		{
			if (!isBusinessInteractionActive(bi))
			{
				// A single missing or inactive BI discards the whole batch. Only the reasons for
				// that BI are logged; later BIs are not checked.
				return emptyList;
			}
			
			tempBiList.add(bi);
			
			if (cascade)
			{
				// The child set includes grandchildren and deeper descendants. Only ACTIVE ones
				// are added, and the set keeps a BI that is both listed and a child from being
				// processed twice.
				Collection<BusinessInteraction> childBiList = getChildBusinessInteractions(bi);
				for (BusinessInteraction childBi : childBiList)
				{
					if (ObjectState.ACTIVE.equals(childBi.getObjectState()))
					{
						tempBiList.add(childBi);
					}
				}
			}
		}
		
		for (BusinessInteraction bi : tempBiList)
		{
			icvList.addAll(getAssociatedConfigurationVersions(bi));
		}
		
		return icvList;
	}

	/**
	 * Process validated Configurations.
	 * @param icvList
	 * @param action
	 */
	private void processCommon(List<InventoryConfigurationVersion> icvList, ConfigAction action)
	{
		for (InventoryConfigurationVersion icv : icvList)
		{
			// Each version gets its own TransitionManager. Versions are transitioned one at a
			// time, in the order they were collected.
			TransitionManager tranMgr = PersistenceHelper.makeTransitionManager(icv);
			tranMgr.transition(icv, action);
		}
	}
}
