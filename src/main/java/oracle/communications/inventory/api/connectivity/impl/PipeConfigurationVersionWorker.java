/*
 * Runs as one pool task that creates new pipe design versions where needed and records impact
 * items for them, all inside one transaction. It works in one of two modes. In the first it takes
 * a list of pipes, optionally tied to a single parent activity item; in the second it takes a list
 * of activity items whose changed entities may be pipes. call begins a transaction sized by the
 * item count, handles whichever list applies, and ends the transaction and the user environment in
 * a finally block.
 */
package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.ActivityState;
import oracle.communications.inventory.api.entity.ImpactItem;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeConfigurationVersion;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.project.activity.ActivityManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * The PipeConfigurationVersionWorker class is a worker class implementing
 * the <Callable> interface, and starts and runs in a separate thread, 
 * creating designversion of an assigned number of pipe.
 * 
 */

public class PipeConfigurationVersionWorker implements Callable {
	
	protected static final Log log = LogFactory.getLog(PipeConfigurationVersionWorker.class);
	private List<Pipe> pipes = new ArrayList<Pipe>();
	
	private ActivityItem parentActivityItem = null;
	private List<ActivityItem> activityItems = null;
	
	public PipeConfigurationVersionWorker(List<Pipe> pipes,
										  ActivityItem parentActivityItem)
	{
		this.pipes = pipes;
		this.parentActivityItem = parentActivityItem;
	}
	
	public PipeConfigurationVersionWorker(List<ActivityItem> activityItems) {
		this.activityItems = activityItems;
	}

	public List<Pipe> call()
	{
		UserEnvironment env = null; 
		TransactionManager txnMgr = PersistenceHelper.makeTransactionManager();
		List<Pipe> returnPipes = new ArrayList<Pipe>();
		int noOfItems = !Utils.isEmpty(pipes) ? pipes.size()
				: (Utils.isEmpty(activityItems) ? 0 : activityItems.size());
		// The transaction timeout scales with the batch: 5 pipes at the default factor of 4 gives
		// 20.
		String versionCreation = txnMgr.begin(noOfItems
				* SystemConfig.getInstance().getIntProperty("create.design.version.time", 4));
		try {
			env = Utils.startUserEnvironment();
			// A non-empty pipe list takes precedence; activity items are processed only when there
			// are no pipes.
			if (!Utils.isEmpty(pipes)) {
				for(Pipe pipe: pipes){
					pipe = pipe.connect();
					GroomRehomeUtils.createNewDesignVersionIfRequired(pipe);
					// Every pipe gets an impact item against the parent, whether or not a new
					// version was made; a null parent means impact items were not requested.
					if (parentActivityItem != null ) {
						createImpactItem(pipe,  parentActivityItem);
					}					
				}
				// All pipes are returned, but only after the loop, so a ValidationException
				// partway through leaves the result empty.
				returnPipes.addAll(pipes);
				
			} else {
				if (!Utils.isEmpty(activityItems)) {
					for(ActivityItem activityItem : activityItems) {
						Persistent persistent = activityItem.getChangedEntity();
						if(persistent instanceof Pipe) {
							Pipe pipe = (Pipe)persistent;
							// In this mode only pipes that actually got a new version are recorded
							// as impacted and returned; other changed entities are skipped.
							boolean newVersionCreated = GroomRehomeUtils.createNewDesignVersionIfRequired(pipe);
							if (newVersionCreated) {
								createImpactItem(pipe,  activityItem);
								returnPipes.add(pipe);
							}
						}
					}
				}
			}			
		} catch (ValidationException e) {
			// Only ValidationException is absorbed; other exceptions propagate after the finally
			// block and surface through the caller's Future.
			log.warn("", e, "Create parallel designversion failed");
		} finally {			
			txnMgr.end(versionCreation);
			env.end();			
		}	
		return returnPipes;
	}
	
	/**
	 * Creates an impact item under the given activity item for the pipe's latest design version
	 * and marks it pending processing.
	 */
	private void createImpactItem(Pipe pipe, ActivityItem parentActivityItem) throws ValidationException {		
		pipe = pipe.connect();
		parentActivityItem = parentActivityItem.connect();

		ActivityManager actMgr = PersistenceHelper.makeActivityManager();
		
		ImpactItem impactedItem =  actMgr.makeActivityItem(ImpactItem.class);
		
		PipeConfigurationVersion latestVersion = GroomRehomeUtils.getLatestDesignVersion(pipe);
		impactedItem = actMgr.createImpactedItem(parentActivityItem, impactedItem, latestVersion);		
 		impactedItem.setAdminState(ActivityState.PENDING_PROCESS);
	}
}
