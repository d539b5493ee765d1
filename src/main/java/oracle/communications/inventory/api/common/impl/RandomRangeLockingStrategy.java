/*
 * Locks a requested number of search results by repeatedly choosing a random window of the result
 * set, fetching that window and passing the matches to the row lock manager. Locked rows
 * accumulate across attempts until enough are held or the retry limit is passed. The total count
 * is read once, sort properties are cleared, and the finder gets a fresh row-limit hint and range
 * on each attempt.
 */
package oracle.communications.inventory.api.common.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.concurrent.ThreadLocalRandom;

import oracle.communications.inventory.api.common.RowLockManager;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventoryFinder;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.framework.persistence.impl.InventoryFinderImpl;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.inventory.api.framework.policy.LockStrategy;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * Locking strategy that locks resources from randomly chosen ranges of the search results.
 */
public class RandomRangeLockingStrategy implements LockStrategy {
	 /**
	  * Hint key under which the FIRST_ROWS paging hint is added to the finder.
	  */
	 private static final String POMS_PAGING_QUERY_HINT = "poms.paging.queryHint";
	
	private static Log log  = LogFactory.getLog(RandomRangeLockingStrategy.class);;
	@SuppressWarnings("rawtypes")
	public Collection lockResources(InventorySearchCriteria criteria, InventoryFinder finder,LockPolicy lockPolicy) {
		 boolean isDebugEnabled = log.isDebugEnabled();
		if(isDebugEnabled){
			log.debug("'", new Object[]{"processRandomRangeLocking()<-"});
		}
        int retryCount = 0;
        // The total match count is read once, before the loop, and every random window is computed
        // from it.
        Long count = finder.findTotalCounts();
        String globalTextSearch = criteria.getGlobalSearchCriteria();

        //Maximum number of retries, configurable through the system configuration
        int maxRetryCount = SystemConfig.getInstance().getIntProperty("lockpolicy.maxretries", 5);
        Collection results = new ArrayList();
        Collection lockedResults = new ArrayList();
        RowLockManager rowLockManager = PersistenceHelper.makeRowLockManager();
        ((InventoryFinderImpl)finder).clearSortPropertiesList();
        // The original target is kept here because the policy's resource count is lowered inside
        // the loop.
        long requiredNumberOfLocks  = lockPolicy.getNumberOfResources();
        // Retry counts start at 0 and run up to maxRetryCount inclusive, so the default of 5
        // allows six attempts.
        while (retryCount <= maxRetryCount) {
            long startRange = 0;
            long possibleMaxStartIndex = ((long) count- lockPolicy.getNumberOfResources());
            ThreadLocalRandom random = ThreadLocalRandom.current();
			// nextLong excludes its upper bound. With a count of 100 and 10 needed, the start
			// falls in 0 to 89 and the end is start + 9. When the count does not exceed the number
			// needed, the window starts at 0.
			startRange = possibleMaxStartIndex > 0 ? random.nextLong(0, possibleMaxStartIndex) : 0;
            long endRange = startRange + (lockPolicy.getNumberOfResources() -1);
			String pagingHint =	"FIRST_ROWS(" + lockPolicy.getNumberOfResources() +  ")";
			finder.addHint(POMS_PAGING_QUERY_HINT,pagingHint);
			if(isDebugEnabled){
				 log.debug("'", new Object[]{ "Setting the range to Start Range ::" + startRange  + ":: endRange ::" +endRange} );
			}
            if(isDebugEnabled){
            	 log.debug("'", new Object[]{ "Retry Count" + retryCount  } );
           }
            ((InventoryFinderImpl)finder).setRange(startRange,endRange);
            if (Utils.isBlank(globalTextSearch)) {
                results = finder.findMatches();
            } else {
                results = finder.findMatches(globalTextSearch);
                
            }
            if (!Utils.isEmpty(results)) {
                try {
                	// Only request the locks that are still required
                	long locksStillRequired = requiredNumberOfLocks - lockedResults.size();
                	// The policy is changed in place: needing 10 with 7 already locked sets it to
                	// 3. Later attempts then size their window and their FIRST_ROWS hint from this
                	// reduced count.
                	lockPolicy.setNumberOfResources( locksStillRequired);
                	results = rowLockManager.lock(results, lockPolicy);
                } catch (ValidationException e) {
                }
         }
         	// This attempt's results are added to the running total, and the loop stops once the
         	// total reaches the original target.
         	lockedResults.addAll(results);
            if( lockedResults.size()  >= requiredNumberOfLocks) {
        		break;
            }else{
              ++retryCount;
            }
            
        }
        if(isDebugEnabled){
        	  log.debug("", new Object[]{ "Size of locked entities" +lockedResults.size() } );
 		     log.debug("'", new Object[]{"processRandomRangeLocking()->"});
        }
        return lockedResults;
	}

}
