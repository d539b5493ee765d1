package oracle.communications.inventory.api.work;

import java.util.ArrayList;
import java.util.List;

import oracle.communications.inventory.api.common.TransitionManager;
import oracle.communications.inventory.api.connectivity.impl.GroomRehomeUtils;
import oracle.communications.inventory.api.connectivity.impl.PipeConfigurationVersionCreator;
import oracle.communications.inventory.api.entity.Activity;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityItemLifeCycleAction;
import oracle.communications.inventory.api.entity.ActivityType;
import oracle.communications.inventory.api.entity.ConfigurationStatus;
import oracle.communications.inventory.api.entity.Connectivity;
import oracle.communications.inventory.api.entity.ConnectivityChangeItem;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.project.activity.impl.ActivityUtils;
import oracle.communications.inventory.api.project.activity.impl.GroomActivityItemHelper;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

public class GroomActivityItemWorker extends ActivityItemWorker {

	public GroomActivityItemWorker(Activity activity) {
		super(activity);
	}
	
	public GroomActivityItemWorker(ActivityType actType) {
		super(actType);
	}
	
	@Override
	protected void initializeWorker() {
		super.initializeWorker();

		// Slice size for processGroomItems, read from configuration with a default of 5.
		setNumberOfItemsPerTransaction(SystemConfig.getInstance().getIntProperty(
				"groomrehome.items.per.transaction", 5));
	}

	/**
	 * Here we are validating change items which implies grooming scope:
	 * <ul>
	 * <li>each change item must be ConnectivityChangeItem with "GROOM" action and pipe's
	 * entity
	 * <li>each change item is consuming one or more resources
	 * </ul>
	 */
	@Override
	public void validateActivityItems() throws ValidationException {

		if (Utils.isEmpty(getActivityItems())) {
			this.log.validationException("connectivity.groom.worker.emptyItems",
					new IllegalArgumentException(), new Object[] { getActivity().getName() });
		}

		// check activity items satisfies grooming scope
		for (ActivityItem activityItem : getActivityItems()) {
			// The action name must be exactly "GROOM" (case-sensitive) and the changed entity a
			// Pipe.
			if (!(activityItem instanceof ConnectivityChangeItem) || activityItem.getAction() == null ||
					!activityItem.getAction().getName().equals("GROOM") ||
					!(activityItem.getChangedEntity() instanceof Pipe)) {
				this.log.validationException("connectivity.groom.worker.invalidChangeItem",
						new IllegalArgumentException(), new Object[] { getActivity().getName() });
			}
			
			ConnectivityChangeItem changeItem = (ConnectivityChangeItem)activityItem;
			List<ConnectivityChangeItem> srcPipes = changeItem.getSourceChildItems();
			List<ConnectivityChangeItem> trgPipes = changeItem.getTargetChildItems();
			
			// Grooming needs both a source and a target side; an empty list on either fails
			// validation.
			if (Utils.isEmpty(srcPipes) || Utils.isEmpty(trgPipes)) {			
				this.log.validationException("connectivity.groom.worker.invalidChangeItem",
						new IllegalArgumentException(), new Object[] { getActivity().getName() });
			}
			
			for (ConnectivityChangeItem srcPipe : srcPipes) {
				if (!(srcPipe.getChangedEntity() instanceof Pipe)) {
					this.log.validationException("connectivity.groom.worker.invalidChangeItem",
							new IllegalArgumentException(), new Object[] { getActivity().getName() });
				}	
			}
			
			for (ConnectivityChangeItem trgPipe : trgPipes) {
				if (!(trgPipe.getChangedEntity() instanceof Pipe)) {
					this.log.validationException("connectivity.groom.worker.invalidChangeItem",
							new IllegalArgumentException(), new Object[] { getActivity().getName() });
				}	
			}
		}
	}
	
	@Override
	public void processActivityItems() throws ValidationException {
		
		List<ActivityItem> activityItemsHasCompletedPCV = new ArrayList<>();
		List<ActivityItem> virtualConnectivityRidersHasCompletedPCV = new ArrayList<>();
		
		GroomActivityItemHelper groomHelper = new GroomActivityItemHelper();
		
		// PCV-VC association which completed in design is to be moved to target version
		// Move items(PCV-VC association) to submitted LC+ if associated design version is completed,
		// for VCs which are riding sub-pipes.
		// For virtual conn riders, update their (VC) top level state as submitted.
		
		for(ActivityItem activityItem : getActivityItems()){
			
			Pipe connectivity = (Pipe) activityItem.getChangedEntity();
			
			// get the latest design version on VC
			if(connectivity instanceof Connectivity){
				PipeConfigurationVersion designVersion = GroomRehomeUtils.getLatestDesignVersion(connectivity);
									
				// Only items whose latest design version is COMPLETED or CANCELLED go on; any
				// other state leaves the item untouched by this run.
				if(designVersion.getConfigState() != ConfigurationStatus.COMPLETED 
						&& designVersion.getConfigState() != ConfigurationStatus.CANCELLED)
					continue;
				
				if(groomHelper.isGroomingVirtualRider((ConnectivityChangeItem) activityItem)){
					// collect riding VC for change item state update as submitted
					virtualConnectivityRidersHasCompletedPCV.add(activityItem);
				}else{
					// collect VC which carry the change
					activityItemsHasCompletedPCV.add(activityItem);
				}
				
			}else{
				// collect physical link which carry the change
				if(connectivity.getVersioned()){
					PipeConfigurationVersion designVersion = GroomRehomeUtils.getLatestDesignVersion(connectivity);
					if(designVersion.getConfigState() != ConfigurationStatus.COMPLETED 
							&& designVersion.getConfigState() != ConfigurationStatus.CANCELLED)
						continue;
					activityItemsHasCompletedPCV.add(activityItem);
				}
			}
		}
		
		if(Utils.isEmpty(activityItemsHasCompletedPCV) && Utils.isEmpty(virtualConnectivityRidersHasCompletedPCV)){
			//nothing more to do
			return;
		}
		
		String txToken = null;
		
		try{
		
			TransitionManager transitionManager = PersistenceHelper.makeTransitionManager();
			
			if(!Utils.isEmpty(activityItemsHasCompletedPCV)){
				txToken = getTransactionManager().begin();
				// the life cycle for VCs to be submitted for processing;
				for (ActivityItem activityItemToBeProcressed : activityItemsHasCompletedPCV) {
					activityItemToBeProcressed = activityItemToBeProcressed.connect();
					transitionManager.transition(activityItemToBeProcressed, ActivityItemLifeCycleAction.SUBMIT);
				}
				getTransactionManager().commit(txToken);
			}

			if(!Utils.isEmpty(virtualConnectivityRidersHasCompletedPCV)){
				txToken = getTransactionManager().begin();
				// the life cycle for VCs riding the VVCs 
				for (ActivityItem activityItemToBeProcressed : virtualConnectivityRidersHasCompletedPCV) {
					activityItemToBeProcressed = activityItemToBeProcressed.connect();
					transitionManager.transition(activityItemToBeProcressed, ActivityItemLifeCycleAction.SUBMIT);
				}
				getTransactionManager().commit(txToken);
			}
		}catch(Exception ex){
			// The token is the one from the most recent begin, so if the rider transaction fails
			// only it is rolled back; the submitted group committed above stays committed.
			getTransactionManager().rollback(txToken);
			// Any exception, checked or not, is rethrown as a ValidationException carrying only
			// its message.
			throw new ValidationException(ex.getMessage());
		}
		
		// Versions are created after the submit transitions are committed and before any grooming,
		// for both the groomed links and the virtual riders.
		createVersionsInParallel(activityItemsHasCompletedPCV,virtualConnectivityRidersHasCompletedPCV);
				
		/* create groom elements based on v-v associations:
		* Read associations Collect VE, VCs and explode into physical links
		* expand to split link if links parts has links consuming resources
		* push data to Activity_Item_Entity and VC's vcToPlanChangeItems
		* submit either state if single-sided grooming 
		* commit
		*/
		
		int startInd = 0;
		int currentInd;

		while (startInd < activityItemsHasCompletedPCV.size()) {
			// Walk the list in slices of the configured size, each in its own transaction; with 12
			// items and 5 per transaction the slices are [0,5), [5,10) and [10,12).
			currentInd = startInd + super.getNumberOfItemsPerTransaction();
			if (currentInd >= activityItemsHasCompletedPCV.size()) currentInd = activityItemsHasCompletedPCV.size();
			// process items, from startInd to currentInd
			List<ActivityItem> tempItems = activityItemsHasCompletedPCV.subList(startInd, currentInd);
			
			processGroomItems(tempItems);
			
			startInd = currentInd;
			
			// Progress is updated after each committed slice, so it advances per slice rather than
			// per item.
			ActivityUtils.updatePercentComplete(getActivity());
		}
		
		// Virtual riders are groomed one at a time after all slices, without a transaction begun
		// in this method.
		if(!Utils.isEmpty(virtualConnectivityRidersHasCompletedPCV)){
			for(ActivityItem changeItem : virtualConnectivityRidersHasCompletedPCV){
				groomHelper.groomVirtualConnectivity((ConnectivityChangeItem) changeItem);
			}
		}
	}

	/**
	 * The purpose of this method is to create processed versions of affected links have been touched in design
	 * (That is PCV in completed state) related to grooming, either for links in the groom scope or
	 * riding links of grooming V-V
	 * 
	 * @param activityItemsHasCompletedPCV
	 * @param virtualConnectivityRidersHasCompletedPCV
	 */
	private void createVersionsInParallel(
			List<ActivityItem> activityItemsHasCompletedPCV,List<ActivityItem> virtualConnectivityRidersHasCompletedPCV) {
		
		PipeConfigurationVersionCreator versionCreator = new PipeConfigurationVersionCreator();

		try {
			
			//Iterate Design versions and create processed versions in parallel
			boolean createVersionsInParallel = SystemConfig.getInstance()
					.getBooleanProperty("groom.enable.parallel.version.creation", true);
			int versionsPerThread = SystemConfig.getInstance()
					.getIntProperty("groom.parallel.versions.per.thread", 20);

			// When parallel creation is disabled no versions are created here; the creator is
			// still shut down in the finally block.
			if (createVersionsInParallel) {

				List<ActivityItem> activityItemsForLLVersionCreation = new ArrayList<ActivityItem>();
				activityItemsForLLVersionCreation.addAll(activityItemsHasCompletedPCV);
				activityItemsForLLVersionCreation.addAll(virtualConnectivityRidersHasCompletedPCV);

				versionCreator.setParams(activityItemsForLLVersionCreation, versionsPerThread);
				versionCreator.createVersions();

			} 
			
		} finally {
			versionCreator.shutdown();
		}
		
	}
	
	private void processGroomItems(List<ActivityItem> activityItemsToBeProcressed) throws ValidationException {
		String txToken = null;
		
		try {
			// processing activity items by create groom elements based on v-v associations
			txToken = getTransactionManager().begin();
			// The activity state is checked both before and after grooming, so a state change
			// during the slice fails it inside the open transaction.
			validateActivityState();
			
			GroomActivityItemHelper groomHelper = new GroomActivityItemHelper();
			
			groomHelper.processGroomActivityItems(activityItemsToBeProcressed);
			
			validateActivityState();
			getTransactionManager().commit(txToken);
		
		}catch(ValidationException e){
			getTransactionManager().rollback(txToken);
			throw e;
		}catch(RuntimeException e){
			getTransactionManager().rollback(txToken);
			throw e;
		}
		
	}

	@Override
	public void close() {

	}

	@Override
	public ActivityRollbackListener getRollbackListener() {
		// A new listener is returned on each call, so each one holds its own transaction token.
		return new GroomRehomeActivityRollbackListener();
	}

	@Override
	public void handleCompensationFailure(){
		super.handleCompensationFailure();
		try{
			GroomRehomeUtils.markAllImpactedDesignsAsCancellable(getActivity());
		}catch(ValidationException ex){
			this.log.error("activity.failToMarkCancellable", new IllegalArgumentException(),
					new Object[] {});
		}
	}
}
