/*
 * Implements a lock strategy that applies no range to the search. It clears the finder's range,
 * asks for a single result and runs the query through an EclipseLink cursor that skips the cache.
 * The cursor's initial size is the number of resources in the lock policy times a configured
 * multiplier. The cursor is then passed to the row lock manager, which locks rows according to the
 * policy. The locked entities are returned, or the raw query result when there is no policy or it
 * asks for no resources.
 */
package oracle.communications.inventory.api.common.impl;

import java.util.ArrayList;
import java.util.Collection;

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

import org.eclipse.persistence.queries.Cursor;

public class NoRangeLockingStrategy implements LockStrategy
{

   /**
    * Log output from this class appears under the RandomRangeLockingStrategy logger.
    */
   private static Log log = LogFactory.getLog(RandomRangeLockingStrategy.class);

   @Override
   public Collection lockResources(InventorySearchCriteria criteria, InventoryFinder finder, LockPolicy lockPolicy)
   {
      boolean isDebugEnabled = log.isDebugEnabled();

      if (isDebugEnabled)
      {
         log.debug("'", "processNoRangeLocking()<-");
      }

      ((InventoryFinderImpl) finder).resetRange();

      String globalTextSearch = criteria.getGlobalSearchCriteria();
      ((InventoryFinderImpl) finder).setSingleResult(true);

      // The multiplier comes from system configuration and defaults to 10. A policy for 5
      // resources gives an initial cursor size of 50.
      int rangeMultiplier = SystemConfig.getInstance().getIntProperty("extended.range.multiplier", 10);

      // A null policy yields 0, and the initial-size hint below is then not added.
      long cursorInitialSize = lockPolicy == null ? 0 : lockPolicy.getNumberOfResources() * rangeMultiplier;

      // fetch the results through a cursor, bypassing the cache
      finder.addHint("eclipselink.cursor", true);
      if (lockPolicy != null)
      {
         finder.addHint("eclipselink.cursor.initial-size", cursorInitialSize);
      }
      // This hint makes the query read from the database instead of the shared cache, so the rows
      // about to be locked reflect current data.
      finder.addHint("eclipselink.cache-usage", "DoNotCheckCache");

      Collection results = new ArrayList<>();

      // A blank global text search runs the finder's own filter; otherwise the text is passed to
      // findMatches.
      if (Utils.isBlank(globalTextSearch))
      {
         results = finder.findMatches();
      }
      else
      {
         results = finder.findMatches(globalTextSearch);
      }

      // With the cursor hint and single-result mode, the first element of the result is the cursor
      // itself, which is what the lock manager consumes.
      Cursor cursor = (Cursor)results.iterator().next();

      // When there is no policy or it asks for zero or fewer resources, nothing is locked, and the
      // collection holding the cursor is returned.
      if (Utils.isEmpty(results) || lockPolicy == null || lockPolicy.getNumberOfResources() <= 0)
      {
         // no entity present for lock
      }
      else
      {
         RowLockManager rowLockManager = PersistenceHelper.makeRowLockManager();
         try
         {
            // On success, the return value becomes the collection produced by the lock manager
            // instead of the cursor's wrapper.
            results = rowLockManager.lock(cursor, lockPolicy);
         }
         catch (ValidationException e)
         {

         }
      }

      if (isDebugEnabled)
      {
         // The logged size is that of whichever collection is returned: the locked entities or the
         // unlocked query result.
         log.debug("", "Size of locked entities" + results.size());
         log.debug("'", "processNoRangeLocking()->");
      }

      return results;
   }
}
