/*
 * Locks up to the requested number of rows from a search by fetching a window larger than needed
 * and locking members of it. lockResources sizes the window from the lock policy and a configured
 * multiplier, then runs the finder with or without the global text. It then either tries rows at
 * random, one at a time, until enough are locked or every row has been tried, or hands the whole
 * result to the row lock manager at once. Rows that fail to lock are left out, so the returned
 * collection can be smaller than requested, or empty.
 */
package oracle.communications.inventory.api.common.impl;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Vector;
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
import oracle.communications.platform.persistence.Persistent;

public class ExtendedRangeLockingStrategy implements LockStrategy {

	private static Log log = LogFactory
			.getLog(ExtendedRangeLockingStrategy.class);

	private static final String POMS_PAGING_QUERY_HINT = "poms.paging.queryHint";

	@Override
	public Collection lockResources(
			InventorySearchCriteria inventorySearchCriteria,
			InventoryFinder inventoryFinder, LockPolicy lockPolicy) {

		boolean isDebugEnabled = log.isDebugEnabled();

		if (isDebugEnabled)
			log.debug("'", new Object[] { "processExtendedRangeLocking()<-" });

		String globalTextSearch = inventorySearchCriteria
				.getGlobalSearchCriteria();
		// The multiplier (default 10) and the random-selection switch (default on) are read from
		// system configuration on every call.
		int intRangeMultiplier = SystemConfig.getInstance().getIntProperty(
				"extended.range.multiplier", 10);
		boolean bIsRandomRequired = SystemConfig.getInstance()
				.getBooleanProperty("extended.range.random.required", true);

		// Clear the sort properties if abide by order is false
		if (!SystemConfig.getInstance().getBooleanProperty(
				"lockpolicy.order.required", false)) {
			((InventoryFinderImpl) inventoryFinder).clearSortPropertiesList();
		}

		long startRange = 0;
		// lockPolicy is dereferenced here, so it must not be null; with 5 resources and the
		// default multiplier 10, endRange is 50, giving the hint FIRST_ROWS(50) and the range 0 to
		// 50.
		long endRange = lockPolicy.getNumberOfResources()
				* intRangeMultiplier;

		// Setting the FIRST_ROWS paging hint on the finder.
		String paginationHint = "FIRST_ROWS(" + endRange + ")";
		inventoryFinder.addHint(POMS_PAGING_QUERY_HINT, paginationHint);

		Collection lockedEntities = new ArrayList();

		Collection results = new ArrayList();

		if (isDebugEnabled)
			log.debug(
					"'",
					new Object[] { "Setting the range to Start Range ::"
							+ startRange + ":: endRange ::" + endRange });

		inventoryFinder.setRange(startRange, endRange);

		// A blank global search text runs the finder with its own criteria only.
		if (Utils.isBlank(globalTextSearch)) {
			results = inventoryFinder.findMatches();
		} else {
			results = inventoryFinder.findMatches(globalTextSearch);
		}

		if (isDebugEnabled)
			log.debug("'", new Object[] { "Results Size" + results.size() });
		if (isDebugEnabled)
			log.debug("'",
					new Object[] { "is Random" + bIsRandomRequired });

		if (results.size() > 0) {
			// A single result skips the random flow and goes to the bulk lock below, as does
			// random selection being switched off.
			if (bIsRandomRequired && (results.size() != 1)) {
				if (isDebugEnabled)
					log.debug("",
							new Object[] { "In Random flow" });

				int noOfLockedResources = 0;

				List<Integer> arlVisitedList = new ArrayList<Integer>();

				RowLockManager rowLockManager = PersistenceHelper
						.makeRowLockManager();

				ThreadLocalRandom ran = ThreadLocalRandom.current();

				while (noOfLockedResources < lockPolicy
						.getNumberOfResources()) {

					// Indexes drawn before are skipped and redrawn, so each row gets at most one
					// lock attempt.
					int randomIndex = ran.nextInt(results.size());

					if (isDebugEnabled)
						log.debug("",
								new Object[] { "Random Index ::" + randomIndex });

					if (arlVisitedList.contains(randomIndex)) {
						if (isDebugEnabled)
							log.debug(
									"",
									new Object[] { "Random Index exists so continuing"
											+ randomIndex });
						continue;
					}

					// The positional get relies on findMatches having returned a Vector.
					Persistent persistent = (Persistent) ((Vector) results)
							.get(randomIndex);

					boolean flag = false;

					try {
						// Any exception from the lock leaves flag false, so the row counts as not
						// locked; it is still marked visited below and is not tried again.
						flag = ((RowLockManagerImpl) rowLockManager).lock(
								persistent, lockPolicy, persistent.getClass()
										.getSimpleName());
					} catch (Exception ex) {
						// do nothing...
					}
					arlVisitedList.add(randomIndex);
					if (flag) {
						lockedEntities.add(persistent);
						noOfLockedResources++;
					}
					if (isDebugEnabled) {
						log.debug(
								"",
								new Object[] { "LockedEntities size"
										+ lockedEntities.size() });
						log.debug("",
								new Object[] { "arlVisitedList size"
										+ arlVisitedList.size() });
						log.debug("",
								new Object[] { "results size" + results.size() });
					}
					// Stops once the locked count reaches the requested number or every index has
					// been tried, which ends the loop even when too few rows can be locked.
					if (!(lockedEntities.size() != lockPolicy
							.getNumberOfResources())
							|| arlVisitedList.size() == results.size())
						break;
				}
			} else if (!Utils.isEmpty(results) && lockPolicy != null
					&& lockPolicy.getNumberOfResources() > 0) {

				RowLockManager rowLockManager = PersistenceHelper
						.makeRowLockManager();

				try {

					// Locks the whole result set in one call; on a ValidationException nothing is
					// added, so the method returns an empty collection.
					results = rowLockManager.lock(results, lockPolicy);

					lockedEntities.addAll(results);

					if (isDebugEnabled)
						log.debug("",
								new Object[] { "Size of locked entities"
										+ lockedEntities.size() });

				} catch (ValidationException ve) {
					if (isDebugEnabled)
						log.debug("'",
								new Object[] { "Exception..." + ve.getMessage() });
				}
			}
		}

		if (isDebugEnabled)
			log.debug("",
					new Object[] { "Size of locked entities"
							+ lockedEntities.size() });

		if (isDebugEnabled)
			log.debug("'", new Object[] { "processExtendedRangeLocking()->" });

		return lockedEntities;

	}
}
