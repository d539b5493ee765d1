/*
 * Exercises RowLockManager's lock and releaseLock, and the expiry timer, against custom objects
 * the tests persist themselves. Each test creates and commits its own objects under a distinct id
 * prefix through createObjects. It then calls the shared manager with a LockPolicy whose
 * numberOfResources caps how many objects one call may lock. The tests expect lock to return only
 * objects not already held, in list order. Releasing a lock, or letting the timer delete an
 * expired one, should make that object lockable again.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.common.impl.RowLockExpiryTimerListener;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.framework.policy.LockPolicy;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of RowLockManager and its expiry timer, run as a caller runs them: custom objects locked. */
class RowLockManagerJobsTest extends JobTestSupport {

    private final RowLockManager manager = PersistenceHelper.makeRowLockManager();

    /**
     * Builds count objects whose id and name are prefix-1 up to prefix-count, under a new
     * specification named after the prefix, and creates them in one call. It then checks that no
     * errors were reported and commits, so later locks apply to stored rows. For example, prefix
     * RLJ-L with count 3 gives RLJ-L-1, RLJ-L-2 and RLJ-L-3.
     */
    private List<CustomObject> createObjects(String prefix, int count) throws Exception {
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObjectSpecification spec = createSpecification(CustomObjectSpecification.class, "RLJ-spec-" + prefix);
        List<CustomObject> created = new ArrayList<CustomObject>();
        for (int i = 1; i <= count; i++) {
            CustomObject object = objects.makeCustomObject();
            object.setId(prefix + "-" + i);
            object.setName(prefix + "-" + i);
            object.setSpecification(spec);
            created.add(object);
        }
        objects.createCustomObjects(created);
        assertNoErrors();
        commitAndBegin();
        return created;
    }

    /**
     * Only the resource count is set; every other policy field keeps the value of the policy as
     * made.
     */
    private static LockPolicy policy(long numberOfResources) {
        LockPolicy policy = PersistenceHelper.makeLockPolicy();
        policy.setNumberOfResources(numberOfResources);
        return policy;
    }

    @Test
    void locksUpToTheNumberAskedAndSkipsLockedObjects() throws Exception {
        List<CustomObject> objects = createObjects("RLJ-L", 3);
        // With three objects and a cap of 2, the first call is expected to lock the first two in
        // list order. The second call locks only the third, and the third call locks nothing
        // because all three are held.
        assertEquals(objects.subList(0, 2), new ArrayList<CustomObject>(manager.lock(objects, policy(2))));
        assertEquals(objects.subList(2, 3), new ArrayList<CustomObject>(manager.lock(objects, policy(2))));
        assertTrue(manager.lock(objects, policy(2)).isEmpty());
        assertNoErrors();
    }

    @Test
    void releasedLocksCanBeTakenAgain() throws Exception {
        List<CustomObject> objects = createObjects("RLJ-R", 2);
        manager.lock(objects, policy(2));
        // Releasing only the first object leaves the second held, so relocking both with a cap of
        // 2 gives back just the first.
        manager.releaseLock(objects.subList(0, 1));
        assertEquals(objects.subList(0, 1), new ArrayList<CustomObject>(manager.lock(objects, policy(2))));
        assertNoErrors();
    }

    @Test
    void theExpiryTimerDeletesExpiredLocksOnly() throws Exception {
        List<CustomObject> objects = createObjects("RLJ-X", 2);
        // Only the expiration timestamp is overridden, to one minute in the past, so the lock
        // taken with this policy is already expired while the lock taken with a plain policy is
        // not.
        LockPolicy expired = new LockPolicy() {
            @Override
            public Date getExpirationTimeStamp() {
                return new Date(System.currentTimeMillis() - 60000);
            }
        };
        expired.setNumberOfResources(1);
        manager.lock(objects.subList(0, 1), expired);
        manager.lock(objects.subList(1, 2), policy(1));
        // Committing stores both locks before the timer runs on another thread.
        commitAndBegin();
        // The timer is called with null on a thread of its own, as a timer service would call it,
        // and join waits until it has finished.
        Thread timer = new Thread(() -> new RowLockExpiryTimerListener().timerExpired(null));
        timer.start();
        timer.join();
        Collection<CustomObject> relocked = manager.lock(objects, policy(2));
        // Only the expired lock is expected to be deleted, so relocking both objects returns just
        // the first.
        assertEquals(objects.subList(0, 1), new ArrayList<CustomObject>(relocked));
    }
}
