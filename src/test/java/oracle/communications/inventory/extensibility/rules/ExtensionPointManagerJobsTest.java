/*
 * Exercises the extension point manager as a caller runs it. Extension points are created, found
 * by name prefix, updated and deleted. They are looked up by signature through the data store and
 * a cache, enabled for a class, and tied to rule sets of type BEFORE or AFTER. Private helpers
 * build the fixtures, and each test commits with commitAndBegin before reading back what it wrote.
 * Names start with EPJ so the searches match only this test's rows.
 */
package oracle.communications.inventory.extensibility.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.EnabledExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSet;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSetType;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the extension point manager, run as a caller runs them. */
class ExtensionPointManagerJobsTest extends JobTestSupport {

    private final ExtensionPointManager manager = PersistenceHelper.makeExtensionPointManager();

    /**
     * Creates and returns the stored point. Its signature is derived from its name, and the
     * signature lookups below rely on that.
     */
    private ExtensionPoint createExtensionPoint(String name) throws Exception {
        ExtensionPoint point = manager.makeExtensionPoint();
        point.setName(name);
        point.setSignature("signature of " + name);
        return manager.createExtensionPoint(point).get(0);
    }

    private RuleSetEntity createRuleSet(String name) throws Exception {
        RuleSetEntity ruleSet = manager.makeRuleSetEntity();
        ruleSet.setName(name);
        // The rule set is stored through the general persistence manager; the extension point
        // manager only makes the object.
        return PersistenceHelper.makePersistenceManager().createEntity(ruleSet);
    }

    private List<ExtensionPoint> findByName(String prefix) throws Exception {
        ExtensionPointSearchCriteria criteria = manager.makeExtensionPointSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue(prefix);
        // BEGINS_WITH treats the value as a prefix, so "EPJ-1" finds both "EPJ-1 a" and "EPJ-1 b".
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setName(name);
        return manager.findExtensionPoints(criteria);
    }

    @Test
    void createsFindsUpdatesAndDeletesExtensionPoints() throws Exception {
        createExtensionPoint("EPJ-1 b");
        createExtensionPoint("EPJ-1 a");
        commitAndBegin();
        List<ExtensionPoint> found = findByName("EPJ-1");
        // "EPJ-1 a" comes first although it was created second, so the results are ordered by
        // name. The update and delete below therefore hit "EPJ-1 a" and "EPJ-1 b" in that order.
        assertEquals("EPJ-1 a", found.get(0).getName());
        assertEquals(2, found.size());
        found.get(0).setDescription("updated");
        manager.updateExtensionPoint(found.get(0));
        manager.deleteExtensionPoint(found.get(1));
        commitAndBegin();
        found = findByName("EPJ-1");
        assertEquals(1, found.size());
        assertEquals("updated", found.get(0).getDescription());
    }

    @Test
    void findsAndCachesExtensionPointsBySignature() throws Exception {
        createExtensionPoint("EPJ-2");
        commitAndBegin();
        // Nothing is cached before the data-store lookup runs. After it, the same signature is
        // served from the cache.
        assertNull(manager.findExtensionPointFromCache("signature of EPJ-2"));
        assertEquals("EPJ-2", manager.findExtensionPointFromDataStore("signature of EPJ-2").getName());
        assertEquals("EPJ-2", manager.findExtensionPointFromCache("signature of EPJ-2").getName());
        ExtensionPoint unmapped = manager.findExtensionPointFromDataStore("signature of no EPJ");
        // An unknown signature yields a point that has a name but is not persistent, rather than
        // null.
        assertTrue(unmapped.getName() != null && !unmapped.isPersistent());
    }

    @Test
    void enablesExtensionPointsForAClass() throws Exception {
        EnabledExtensionPoint enabled = manager.makeEnabledExtensionPoint();
        enabled.setClassName(CustomObject.class.getName());
        enabled.setExtensionPoint(createExtensionPoint("EPJ-3"));
        manager.createEnabledExtensionPoint(enabled);
        commitAndBegin();
        List<EnabledExtensionPoint> found = manager.findEnabledExtensionPoints(CustomObject.class);
        assertTrue(found.stream().anyMatch(e -> "EPJ-3".equals(e.getExtensionPoint().getName())));
        // Only the EPJ-3 entries are deleted, so points enabled for CustomObject by other work
        // stay.
        manager.deleteEnabledExtensionPoint(found.stream().filter(e -> "EPJ-3".equals(e.getExtensionPoint().getName())).toArray(EnabledExtensionPoint[]::new));
        commitAndBegin();
        assertTrue(manager.findEnabledExtensionPoints(CustomObject.class).stream().noneMatch(e -> "EPJ-3".equals(e.getExtensionPoint().getName())));
    }

    @Test
    void tiesRuleSetsToExtensionPoints() throws Exception {
        createExtensionPoint("EPJ-4");
        RuleSetEntity ruleSet = createRuleSet("EPJ-4 rules");
        // Links the point and the rule set by their names, with type BEFORE and sequence 2. The
        // null and true arguments are passed through unchanged.
        ExtensionPointRuleSet link = manager.createExtensionPointRuleSet("EPJ-4", "EPJ-4 rules", ExtensionPointRuleSetType.BEFORE, 2, null, true);
        assertNoErrors();
        assertEquals("EPJ-4 rules", link.getRuleSetEntity().getName());
        ExtensionPointRuleSet after = manager.makeExtensionPointRuleSet();
        after.setExtensionPoint(createExtensionPoint("EPJ-4 after"));
        after.setRuleSetEntity(ruleSet);
        after.setType(ExtensionPointRuleSetType.AFTER);
        // Creating from a link object returns the links that were stored; here there is one.
        assertEquals(1, manager.createExtensionPointRuleSet(after).size());
        commitAndBegin();
        // The lookup goes by the point's name and the rule set's name. The single link found is
        // the BEFORE link created by names above.
        List<ExtensionPointRuleSet> found = manager.findExtensionPointRuleSet("EPJ-4", "EPJ-4 rules", null);
        assertEquals(ExtensionPointRuleSetType.BEFORE, found.get(0).getType());
        found.get(0).setSequence(5);
        manager.updateExtensionPointRuleSet(found.get(0));
        commitAndBegin();
        assertEquals(5, manager.findExtensionPointRuleSet("EPJ-4", "EPJ-4 rules", null).get(0).getSequence());
        // The AFTER link is found through its own point's name and deleted, which leaves the
        // BEFORE link in place.
        manager.deleteExtensionPointRuleSet(manager.findExtensionPointRuleSet("EPJ-4 after", "EPJ-4 rules", null).get(0));
        commitAndBegin();
        assertTrue(manager.findExtensionPointRuleSet("EPJ-4 after", "EPJ-4 rules", null).isEmpty());
    }
}
