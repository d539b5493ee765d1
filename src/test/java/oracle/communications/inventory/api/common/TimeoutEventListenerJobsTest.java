/*
 * Tests that TimeoutEventListener.timerExpired(null), called on a fresh thread as the timer
 * service would call it, runs the rule sets registered on the timerExpired() extension point. The
 * first test registers an AFTER Groovy rule that records each expiry as a custom object. Two
 * expiries are expected to leave records numbered 1 and 2, which holds only if each expiry's work
 * is committed before the next one counts. The second test registers an INSTEAD and an AFTER rule
 * set and expects the listener's own timerExpired() body never to run. It then deletes and commits
 * away both registrations.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.custom.CustomObjectSearchCriteria;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSet;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.extensibility.rules.ExtensionPointManager;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/**
 * The timer listener base: each expiry runs the timerExpired() extension point in a user
 * environment and a transaction of its own, with the rule set a project registers there.
 */
class TimeoutEventListenerJobsTest extends JobTestSupport {

    /** Groovy rules that record an expiry as a custom object numbered after those recorded before. */
    private static final String RECORD_EXPIRY = "import oracle.communications.platform.persistence.PersistenceHelper\n"
        + "import oracle.communications.inventory.api.entity.CustomObjectSpecification\n"
        + "def objects = PersistenceHelper.makeCustomObjectManager()\n"
        + "def criteria = objects.makeCustomObjectSearchCriteria()\n"
        + "criteria.setCustomObjectSpecification(PersistenceHelper.makeSpecManager().findSpecification(CustomObjectSpecification, 'TEL-spec'))\n"
        + "def expiry = objects.makeCustomObject()\n"
        + "expiry.setSpecification(criteria.getCustomObjectSpecification())\n"
        + "expiry.setName('TEL expiry ' + (objects.findCustomObjects(criteria).size() + 1))\n"
        + "objects.createCustomObjects([expiry])\n";

    /**
     * join makes each expiry finish before the next starts or the query runs, so the second
     * expiry's count includes the first expiry's record.
     */
    private static void expire() throws InterruptedException {
        // as the timer service calls it: on a thread of its own, without a user environment
        Thread timer = new Thread(() -> new TimeoutEventListener().timerExpired(null));
        timer.start();
        timer.join();
    }

    @Test
    void eachExpiryRunsTheRulesOfTheExtensionPointInATransactionOfItsOwn() throws Exception {
        createSpecification(CustomObjectSpecification.class, "TEL-spec");
        // The signature string must match the no-argument timerExpired() exactly for the rule to
        // be attached to that extension point.
        registerRule("TEL-record-expiry", "public void oracle.communications.inventory.api.common.TimeoutEventListener.timerExpired()",
                null, ExtensionPointRuleSetType.AFTER, RECORD_EXPIRY);
        assertNoErrors();
        // Committing makes the specification and the rule visible to the timer thread, which works
        // outside this test's transaction.
        commitAndBegin();

        expire();
        expire();
        CustomObjectManager objects = PersistenceHelper.makeCustomObjectManager();
        CustomObjectSearchCriteria criteria = objects.makeCustomObjectSearchCriteria();
        criteria.setCustomObjectSpecification(PersistenceHelper.makeSpecManager().findSpecification(CustomObjectSpecification.class, "TEL-spec"));
        List<String> names = new ArrayList<String>();
        for (CustomObject expiry : objects.findCustomObjects(criteria)) {
            names.add(expiry.getName());
        }
        // Sorting makes the assertion independent of the order the finder returns. As strings, TEL
        // expiry 1 sorts before TEL expiry 2.
        names.sort(null);
        // Getting 1 twice would mean the second expiry did not see the first expiry's record.
        assertEquals(List.of("TEL expiry 1", "TEL expiry 2"), names);
    }

    @Test
    void anInsteadRuleSetReplacesTheListenersWorkAlsoWhenAnAfterRuleSetFollows() throws Exception {
        String signature = "public void oracle.communications.inventory.api.common.TimeoutEventListener.timerExpired()";
        // Both rule sets have the body null, so neither does any work of its own.
        ExtensionPointRuleSet instead = registerRule("TEL-instead", signature, null, ExtensionPointRuleSetType.INSTEAD, "null");
        ExtensionPointRuleSet after = registerRule("TEL-after", signature, null, ExtensionPointRuleSetType.AFTER, "null");
        assertNoErrors();
        commitAndBegin();

        AtomicInteger worked = new AtomicInteger();
        // The anonymous subclass overrides only the no-argument timerExpired to count calls. The
        // timer thread enters through timerExpired(null).
        Thread timer = new Thread(() -> new TimeoutEventListener() {
            @Override
            public void timerExpired() {
                worked.incrementAndGet();
            }
        }.timerExpired(null));
        timer.start();
        timer.join();
        ExtensionPointManager points = PersistenceHelper.makeExtensionPointManager();
        // These registrations were committed, so they are deleted and the deletion committed.
        points.deleteExtensionPointRuleSet(instead);
        points.deleteExtensionPointRuleSet(after);
        commitAndBegin();
        // Zero means the INSTEAD rule set took the place of the overridden body, even with an
        // AFTER rule set registered as well.
        assertEquals(0, worked.get());
    }
}
