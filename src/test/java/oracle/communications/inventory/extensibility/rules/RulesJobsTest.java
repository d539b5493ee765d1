/*
 * Tests the rules administrator's create, search, rename, update and delete of rule sets, and the
 * Drools and Groovy executors that run them by name. Each test creates rule sets through create,
 * calls commitAndBegin from JobTestSupport, and only then searches for them or runs them. Each
 * test uses its own name prefix (RJA-, RJE-, RJG-, RJC-, RJN-, RJR-), so the prefix search in
 * names sees only that test's rule sets. drl builds one Drools rule that appends a given suffix,
 * so the suffix in the output shows which version of a rule set ran.
 */
package oracle.communications.inventory.extensibility.rules;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.entity.ExtensionLanguageType;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** The jobs of the rules administrator, the rules executor and the Groovy rules executor. */
class RulesJobsTest extends JobTestSupport {

    /**
     * JUnit Jupiter makes a new test instance for each test method by default, so each test gets
     * its own administrator.
     */
    private final RulesAdministrator admin = PersistenceHelper.makeRulesAdministrator();

    /** Rules that append the suffix to every non-empty StringBuilder of the working memory. */
    private static String drl(String suffix) {
        // The rule skips empty builders and builders whose text already ends with the suffix: with
        // "!", "a" becomes "a!" and "" stays "".
        return "package rj\n"
            + "global oracle.communications.inventory.api.framework.logging.Log log;\n"
            + "rule \"mark\" when $s : StringBuilder(length > 0, toString() not matches \".*" + suffix + "\") "
            + "then $s.append(\"" + suffix + "\"); end\n";
    }

    /**
     * The DRL is stored even when it is null; the Groovy content and the GROOVY run language are
     * set only when groovy is given.
     */
    private RuleSetEntity create(String name, String drl, String groovy) {
        RuleSetEntity ruleSet = admin.makeRuleSetEntity();
        ruleSet.setName(name);
        ruleSet.setXml(drl);
        if (groovy != null) {
            ruleSet.setRunExtensionLanguage(ExtensionLanguageType.GROOVY);
            ruleSet.setExtensionContent(groovy);
        }
        admin.create(ruleSet);
        return ruleSet;
    }

    /**
     * Names come back in the order findRuleSetEntities returns them, and the tests compare them as
     * lists, so they depend on that order.
     */
    private List<String> names(String prefix) throws Exception {
        RulesSearchCriteria criteria = admin.makeRulesSearchCriteria();
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue(prefix);
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        criteria.setName(name);
        List<String> names = new ArrayList<String>();
        for (RuleSetEntity ruleSet : admin.findRuleSetEntities(criteria)) {
            names.add(ruleSet.getName());
        }
        return names;
    }

    @Test
    void administersRuleSets() throws Exception {
        RuleSetEntity drools = create("RJA-drools", drl("!"), null);
        create("RJA-groovy", null, "ruleParameters.size()");
        commitAndBegin();
        assertEquals(Arrays.asList("RJA-drools", "RJA-groovy"), names("RJA-"));
        RuleSetEntity stored = admin.getRuleSetEntity(drools.getOid());
        assertEquals("RJA-drools", stored.getName());
        stored.setName("RJA-renamed");
        stored.setXml(drl("?"));
        admin.update(stored);
        commitAndBegin();
        // The lookup uses "rja-RENAMED" yet finds "RJA-renamed", so findRuleSetEntity matches
        // names whatever their case.
        assertEquals(drl("?"), admin.findRuleSetEntity("rja-RENAMED").getXml());
        admin.delete(admin.findRuleSetEntity("RJA-groovy"));
        commitAndBegin();
        assertEquals(Arrays.asList("RJA-renamed"), names("RJA-"));
    }

    @Test
    void executesDroolsRuleSets() throws Exception {
        RuleSetEntity ruleSet = create("RJE-drools", drl("!"), null);
        commitAndBegin();
        RulesExecutor executor = PersistenceHelper.makeRulesExecutor();
        // The String is not a StringBuilder, so it is left out of the result; the empty builder
        // comes back unchanged. The results are compared as sets so that their order does not
        // matter.
        List<StringBuilder> marked = executor.execute("RJE-drools", StringBuilder.class,
            new StringBuilder("a"), new StringBuilder(""), "not a builder");
        assertEquals(new HashSet<String>(Arrays.asList("a!", "")), new HashSet<String>(Arrays.asList(marked.get(0).toString(), marked.get(1).toString())));
        // The "#" version is loaded from an entity that is never saved, and the result "b#" shows
        // that the loaded rules replaced the stored "!" ones.
        executor.unload("RJE-drools");
        ruleSet.setXml(drl("#"));
        executor.compileRules(ruleSet).dispose();
        executor.load(ruleSet);
        List<StringBuilder> again = executor.execute("RJE-drools", StringBuilder.class, Arrays.asList(new StringBuilder("b")));
        assertEquals("b#", again.get(0).toString());
        // An unknown rule set name gives an empty list rather than an exception.
        assertTrue(executor.execute("RJE-missing", null, new StringBuilder("c")).isEmpty());
        // The rule inserts one result holding the attachment's length, which execute returns for a
        // container, so "abcd" gives 4.
        create("RJE-import", "package rje\n"
            + "import oracle.communications.inventory.api.common.container.*;\n"
            + "global oracle.communications.inventory.api.framework.logging.Log log;\n"
            + "rule \"count\" when $c : ImportInventoryContainer() then ImportInventoryResult r = new ImportInventoryResult();"
            + " r.setImportedCount($c.getAttachment().length()); insert(r); end\n", null);
        commitAndBegin();
        ImportInventoryContainer container = new ImportInventoryContainer();
        container.setAttachment("abcd".getBytes());
        assertEquals(4, executor.execute("RJE-import", container).getImportedCount());
        // FINE logging on the executor's logger runs the call with debug logging switched on; the
        // finally block sets the level back to null so that the logger inherits its level again.
        Logger logger = Logger.getLogger(RulesExecutor.class.getName());
        logger.setLevel(Level.FINE);
        try {
            // an import rule set that makes no result gives null, with debug logging on as off
            assertNull(PersistenceHelper.makeRulesExecutor().execute("RJE-drools", container));
        } finally {
            logger.setLevel(null);
        }
        // An empty serxml on an unsaved entity still loads working rules, as the result "d%"
        // shows.
        RuleSetEntity unsaved = admin.makeRuleSetEntity();
        unsaved.setName("RJE-empty-serxml");
        unsaved.setXml(drl("%"));
        unsaved.setSerxml("");
        executor.load(unsaved);
        List<StringBuilder> built = executor.execute("RJE-empty-serxml", StringBuilder.class, new StringBuilder("d"));
        assertEquals("d%", built.get(0).toString());
    }

    @Test
    void executesGroovyRuleSets() throws Exception {
        // The script gets the trailing arguments as ruleParameters, the globals as variables, and
        // the list argument as collection. Here [2, 3] times 10 plus [7] gives [20, 30, 7], which
        // is the first element of the result.
        create("RJG-groovy", null, "ruleParameters.collect { it * factor } + (binding.hasVariable('collection') ? collection : [])");
        commitAndBegin();
        GroovyRulesExecutor executor = PersistenceHelper.makeGroovyRulesExecutor();
        Map<String, Object> globals = new HashMap<String, Object>();
        globals.put("factor", 10);
        List<Object> result = executor.execute("RJG-groovy", List.class, globals, Arrays.asList(7), 2, 3);
        assertEquals(Arrays.asList(20, 30, 7), result.get(0));
        RuleSetEntity stored = admin.findRuleSetEntity("RJG-groovy");
        // The result 5 × 10 = 50 after the commit shows that the executor runs the changed script,
        // not the earlier one.
        stored.setExtensionContent("ruleParameters.sum() * factor");
        admin.update(stored);
        commitAndBegin();
        assertEquals(50, executor.execute("RJG-groovy", Integer.class, globals, 2, 3).get(0));
        // The container is bound as importInventoryContainer; "a,b,c" splits into 3 parts.
        create("RJG-import", null, "def result = new oracle.communications.inventory.api.common.container.ImportInventoryResult();"
            + " result.setImportedCount(importInventoryContainer.getAttachment().split(',').length); result");
        commitAndBegin();
        ImportInventoryContainer container = new ImportInventoryContainer();
        container.setAttachment("a,b,c".getBytes());
        assertEquals(3, executor.execute("RJG-import", container).getImportedCount());
        // compileGroovyScript compiles an entity that was never saved; running it gives 6 × 7 =
        // 42.
        RuleSetEntity ruleSet = admin.makeRuleSetEntity();
        ruleSet.setName("RJG-compiled");
        ruleSet.setExtensionContent("6 * 7");
        assertEquals(42, executor.compileGroovyScript(ruleSet).run());
    }

    @Test
    void runsOneGroovyRuleSetForTwoCallersAtOnceEachWithItsOwnVariables() throws Exception {
        // The script reads gate into a local and waits on it, then returns factor. The first
        // caller returns 1 only if the second caller, which runs in the meantime, did not replace
        // its variables.
        create("RJC-groovy", null, "def go = gate; started.countDown(); go.await(); factor");
        commitAndBegin();
        GroovyRulesExecutor executor = PersistenceHelper.makeGroovyRulesExecutor();
        CountDownLatch started = new CountDownLatch(1);
        CountDownLatch gate = new CountDownLatch(1);
        Map<String, Object> first = new HashMap<String, Object>();
        first.put("factor", 1);
        first.put("started", started);
        first.put("gate", gate);
        Map<String, Object> second = new HashMap<String, Object>();
        second.put("factor", 2);
        second.put("started", new CountDownLatch(1));
        // A latch of zero lets the second caller pass await at once.
        second.put("gate", new CountDownLatch(0));
        List<Object> firstResult = new ArrayList<Object>();
        // firstResult is read only after join, which makes the thread's writes visible to this
        // thread.
        Thread firstCaller = new Thread(() -> firstResult.addAll(executor.execute("RJC-groovy", Integer.class, first, 0)));
        firstCaller.start();
        // Waits up to 30 seconds until the first caller is inside the script and blocked on its
        // gate.
        assertTrue(started.await(30, TimeUnit.SECONDS));
        // the second caller runs the rule set while the first is still inside it
        assertEquals(2, executor.execute("RJC-groovy", Integer.class, second, 0).get(0));
        gate.countDown();
        firstCaller.join();
        assertEquals(1, firstResult.get(0));
    }

    @Test
    void runsGroovyRuleSetsWhoseNamesDifferOnlyInPunctuationEachWithItsOwnScript() throws Exception {
        // The names differ only in a space versus a hyphen; the results 1 and 2 show that each
        // name runs its own script.
        create("RJN-a b", null, "1");
        create("RJN-a-b", null, "2");
        commitAndBegin();
        GroovyRulesExecutor executor = PersistenceHelper.makeGroovyRulesExecutor();
        assertEquals(1, executor.execute("RJN-a b", Integer.class, 0).get(0));
        assertEquals(2, executor.execute("RJN-a-b", Integer.class, 0).get(0));
    }

    @Test
    void rejectsDuplicateNamesAndRulesThatDoNotCompile() throws Exception {
        // None of these calls throws. After the commit the case-only duplicate and both rule sets
        // that do not compile are absent, and RJR-first keeps its "!" rules.
        create("RJR-first", drl("!"), null);
        create("rjr-FIRST", drl("?"), null);
        create("RJR-bad-drools", "rule \"broken\" when then", null);
        create("RJR-bad-groovy", null, "def (");
        commitAndBegin();
        assertEquals(Arrays.asList("RJR-first"), names("RJR-"));
        assertEquals(drl("!"), admin.findRuleSetEntity("RJR-first").getXml());
    }
}
