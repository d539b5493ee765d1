package oracle.communications.inventory.api.connectivity.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import oracle.communications.inventory.api.entity.ActivityItem;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.util.Utils;

/**
 * The PipeConfigurationVersionCreator class is a manager class to distribute a
 * list of pipes to different PipeConfigurationVersionWorkers that will create a
 * designversion using the following flow.
 * 
 * Loop on the number of workers needed to process the list of Pipes
 *  Set the start and end index of the list of pipes for a PipeConfigurationVersionWorker
 *  Create a PipeConfigurationVersionWorker for that range
 *  End the loop
 * Run all workers on a fixed thread pool
 */

public class PipeConfigurationVersionCreator {

	/**
	 * Overwritten in the constructor from configuration, which defaults to 20.
	 */
	private int numberOfPipesPerWorker = 5; // pipes processed by one worker/thread
	/**
	 * Read once in the constructor. The pool size is fixed from then on, and setParams does not
	 * change it.
	 */
	private int maxNumberOfThreads = 50; // That much threads will do the work simultaneously.
	
	private List<Pipe> pipes = new ArrayList<Pipe>();
	private ActivityItem parentActivityItem = null;
	private List<ActivityItem> activityItems = null;
	private boolean createImpactItems = true;
	private ExecutorService executor = null;
	
	public PipeConfigurationVersionCreator()
	{		
		SystemConfig config = SystemConfig.getInstance();
		this.numberOfPipesPerWorker = config.getIntProperty("connectivityVersion.items.per.thread", 20);
		this.maxNumberOfThreads = config.getIntProperty("connectivityVersion.maxthreads", 50);

		// Each instance owns its own pool, and only shutdown() stops it. Call shutdown() after the
		// last createVersions.
		executor = Executors.newFixedThreadPool(maxNumberOfThreads);		
	}
	
	public void setParams(List<Pipe> allPipes,ActivityItem parentActivityItem,boolean createImpactItems)
	{
		this.pipes = allPipes;
		this.parentActivityItem = parentActivityItem;
		this.createImpactItems = createImpactItems;
	}
	
	public void setParams(List<Pipe> allPipes,ActivityItem parentActivityItem, int numberOfPipesPerWorker,boolean createImpactItems)
	{
		this.pipes = allPipes;
		this.parentActivityItem = parentActivityItem;
		this.createImpactItems = createImpactItems;
		this.numberOfPipesPerWorker = numberOfPipesPerWorker;
	}
	

	public void setParams(List<ActivityItem> activityItems, int numberOfPipesPerWorker) {
		this.activityItems = activityItems;
		this.numberOfPipesPerWorker = numberOfPipesPerWorker;
	}

	/**
	 * Splits the pipes, or the activity items if there are no pipes, into slices of
	 * numberOfPipesPerWorker. The slice size must be positive so the cursor advances. Example: 45
	 * pipes at 20 per worker gives [0,20), [20,40) and [40,45), which means three workers.
	 */
	public void createVersions() 
	{	
		int cursor = 0;	
		List<Future<List<Pipe>>> results = null;
		Collection<Callable<List<Pipe>>> workers = new ArrayList<Callable<List<Pipe>>>();

		if (!Utils.isEmpty(pipes)) {
			while(cursor < pipes.size())
			{	
				int firstIndex = cursor;
				int lastIndex = cursor + numberOfPipesPerWorker;

				if (lastIndex >= pipes.size()) {
					lastIndex = pipes.size();
				}
				cursor = lastIndex;

				// subList is a view backed by the caller's list, so that list must not be
				// structurally changed while the workers run.
				Callable<List<Pipe>> callable = new PipeConfigurationVersionWorker(pipes.subList(firstIndex, lastIndex), 
																				   this.createImpactItems ? this.parentActivityItem : null);
				workers.add(callable);

			}
		}
		else {
			if (!Utils.isEmpty(activityItems)) {
				while(cursor < activityItems.size()) {	
					int firstIndex = cursor;
					int lastIndex = cursor + numberOfPipesPerWorker;

					if (lastIndex >= activityItems.size()) {
						lastIndex = activityItems.size();
					}					
					cursor = lastIndex;

					Callable<List<Pipe>> callable = new PipeConfigurationVersionWorker(activityItems.subList(firstIndex, lastIndex));
					workers.add(callable);
				}
			}			
		}

		// This will be a blocking call, executes all workers as per the executor threadpool 
		try {
			results = executor.invokeAll(workers);			
		} 
		catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			throw new RuntimeException(e);
		}

		// get() is called only to surface worker failures. The first one is rethrown, and the pipe lists
		// the workers return are ignored.
		for (Future result : results) {
			try {
				result.get();
			} 
			catch (InterruptedException e) {
				e.printStackTrace();
			} 
			catch (ExecutionException e) {
				throw new RuntimeException(e.getCause());
			}
		}
	}
	
	public void shutdown() {
		executor.shutdown();
	}
}
