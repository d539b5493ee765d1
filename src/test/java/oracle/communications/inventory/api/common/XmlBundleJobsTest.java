/*
 * Tests exporting custom objects into a zip bundle and importing bundles back, using small helpers
 * that turn config text into an export, hand a file to the importer, unpack a zip into a
 * name-to-text map and pack such a map into a temporary zip. A typical test extracts, reads the
 * zip, edits the map, zips it again and ingests it. It then calls commitAndBegin before re-reading
 * what was stored. Failed imports are checked both by the thrown exception and by
 * FeedbackProviderImpl.hasErrors(). Names carry per-test prefixes such as XB-, XBR- and XBC- so
 * data from one test does not match another's queries.
 */
package oracle.communications.inventory.api.common;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipOutputStream;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;
import oracle.communications.inventory.api.common.impl.XmlExtractorImpl;
import oracle.communications.inventory.api.common.impl.XmlIngestorImpl;
import oracle.communications.inventory.api.custom.CustomObjectManager;
import oracle.communications.inventory.api.custom.CustomObjectSearchCriteria;
import oracle.communications.inventory.api.entity.CustomObject;
import oracle.communications.inventory.api.entity.CustomObjectSpecification;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.DeviceInterfaceSpecification;
import oracle.communications.inventory.api.entity.RateCode;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.extensibility.rules.RulesAdministrator;
import oracle.communications.platform.persistence.PersistenceHelper;
import org.junit.jupiter.api.Test;

/** Extracting inventory into an XML bundle and ingesting a bundle, as a cartridge deployment does. */
class XmlBundleJobsTest extends JobTestSupport {

    /**
     * Serves twice: with ".xml" appended it names the bundle file, and bare it is the extent's
     * class attribute inside that file.
     */
    private static final String RULE_SET = "oracle.communications.inventory.api.entity.RuleSetEntity";

    /**
     * Shared by find and the custom object test, so objects looked up by find come from the same
     * manager that updates them.
     */
    private final CustomObjectManager manager = PersistenceHelper.makeCustomObjectManager();

    private static ImportInventoryResult extract(String config) {
        // The config text goes in as the attachment's bytes, encoded with the platform default
        // charset; each line is either a key=value setting or a class name optionally followed by
        // '#' and a query condition, as the tests build it.
        ImportInventoryContainer container = new ImportInventoryContainer();
        container.setAttachment(config.getBytes());
        return new XmlExtractorImpl().performExport(container);
    }

    /**
     * Ingest failures surface as exceptions from performImport, which the failure tests catch with
     * assertThrows.
     */
    private static ImportInventoryResult ingest(File bundle) throws Exception {
        ImportInventoryContainer container = new ImportInventoryContainer();
        container.setFile(bundle);
        return new XmlIngestorImpl().performImport(container, true);
    }

    private static Map<String, String> read(String zip) throws Exception {
        // LinkedHashMap keeps the zip's entry order, so a map read here and zipped again writes
        // its entries back in the same order.
        Map<String, String> files = new LinkedHashMap<String, String>();
        try (ZipFile file = new ZipFile(zip)) {
            for (ZipEntry entry : Collections.list(file.entries())) {
                // Every entry, including a directory entry such as "data/", becomes a UTF-8
                // string; a directory gives an empty string.
                files.put(entry.getName(), new String(file.getInputStream(entry).readAllBytes(), "UTF-8"));
            }
        }
        return files;
    }

    private static File zip(Map<String, String> files) throws Exception {
        // Entries are written in the map's iteration order, so callers build LinkedHashMaps to put
        // config.txt first; a key ending in "/" becomes a directory entry.
        File bundle = File.createTempFile("bundle", ".zip");
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(bundle))) {
            for (Map.Entry<String, String> file : files.entrySet()) {
                out.putNextEntry(new ZipEntry(file.getKey()));
                out.write(file.getValue().getBytes("UTF-8"));
            }
        }
        return bundle;
    }

    /**
     * Scans every custom object from an empty search criteria and returns the first whose id
     * equals the given one, or null when none does; callers dereference the result directly, so
     * the id must exist.
     */
    private CustomObject find(String id) throws Exception {
        for (CustomObject object : manager.findCustomObjects(manager.makeCustomObjectSearchCriteria())) {
            if (id.equals(object.getId())) {
                return object;
            }
        }
        return null;
    }

    @Test
    void extractsAndIngestsInventory() throws Exception {
        CustomObjectSpecification spec = createSpecification(CustomObjectSpecification.class, "XB-spec");
        for (String id : new String[] {"XB-1", "XB-2"}) {
            CustomObject object = manager.makeCustomObject();
            object.setId(id);
            object.setName("name of " + id);
            object.setSpecification(spec);
            // Each object is created in its own call with a one-element list.
            manager.createCustomObjects(Arrays.asList(object));
        }
        // The commit makes both objects visible to the extractor, which queries the stored data.
        commitAndBegin();
        // One setting line and one query line; the like pattern 'XB-%' matches exactly the two
        // objects made above, so the export count must be 2.
        String config = "relationshipsToInclude=None\noracle.communications.inventory.api.entity.CustomObject#o.id like 'XB-%'\n";
        ImportInventoryResult extracted = extract(config);
        assertEquals(2, extracted.getImportedCount());
        Map<String, String> bundle = read(extracted.getOutputFilePath());
        // The bundle carries the config text back verbatim under config.txt.
        assertEquals(config, bundle.get("config.txt"));
        // The XML file is named after the runtime class of a custom object, not the interface, and
        // the name is stored as element text, hence the surrounding '>' and '<'.
        assertTrue(bundle.get(manager.makeCustomObject().getClass().getName() + ".xml").contains(">name of XB-2<"));

        // custom objects pair by name and specification: a changed description is restored, a
        // renamed object stays and the bundle's one is stored anew with a generated id
        CustomObject changed = find("XB-1");
        changed.setDescription("changed");
        CustomObject renamed = find("XB-2");
        renamed.setName("renamed");
        manager.updateCustomObjects(Arrays.asList(changed, renamed));
        commitAndBegin();
        // Both bundle objects count as imported: XB-1 matches the stored one and is overwritten,
        // while the bundle's XB-2 matches nothing after the rename.
        assertEquals(2, ingest(new File(extracted.getOutputFilePath())).getImportedCount());
        assertNoErrors();
        commitAndBegin();
        // The bundle's XB-1 had no description, so the update clears the one set above.
        assertNull(find("XB-1").getDescription());
        assertEquals("renamed", find("XB-2").getName());
        CustomObjectSearchCriteria criteria = manager.makeCustomObjectSearchCriteria();
        criteria.setName(criteria.makeCriteriaItem());
        criteria.getName().setValue("name of XB-2");
        // Exactly one object is named "name of XB-2" now, the newly stored copy, because the
        // original was renamed; get(0) relies on that.
        String generated = manager.findCustomObjects(criteria).get(0).getId();
        // Passing the id as the message shows the generated value if it is not all digits.
        assertTrue(generated.matches("\\d+"), generated);
    }

    @Test
    void ingestsRuleSetsCompilingThem() throws Exception {
        // Hand-built bundle of two rule sets: one given as a rule text in the xml field, one given
        // as Groovy through runExtensionLanguage and extensionContent.
        Map<String, String> bundle = new LinkedHashMap<String, String>();
        // duplicateAction=Update lets a rerun against an existing database replace the rule sets
        // of the same names.
        bundle.put("config.txt", "duplicateAction=Update\n");
        // The rule matches any empty StringBuilder and appends "marked"; the global line declares
        // a log variable for the package.
        bundle.put(RULE_SET + ".xml", "<extent class=\"" + RULE_SET + "\">"
            + "<object seq=\"0\" id=\"1\"><field name=\"name\">XBR-drools</field><field name=\"xml\">package xbr\n"
            + "global oracle.communications.inventory.api.framework.logging.Log log;\n"
            + "rule \"mark\" when $s : StringBuilder(length == 0) then $s.append(\"marked\"); end</field></object>"
            + "<object seq=\"1\" id=\"2\"><field name=\"name\">XBR-groovy</field><field name=\"runExtensionLanguage\">GROOVY</field>"
            + "<field name=\"extensionContent\">ruleParameters.sum()</field></object></extent>");
        assertEquals(2, ingest(zip(bundle)).getImportedCount());
        commitAndBegin();
        RulesAdministrator admin = PersistenceHelper.makeRulesAdministrator();
        // A non-empty serxml shows the rule text was compiled at ingest rather than on first use.
        assertTrue(admin.findRuleSetEntity("XBR-drools").getSerxml().length() > 0);
        // A fresh, empty StringBuilder satisfies length == 0, so the rule fires once and the
        // returned list holds that same builder, now "marked".
        List<StringBuilder> marked = PersistenceHelper.makeRulesExecutor().execute("XBR-drools", StringBuilder.class, new StringBuilder());
        assertEquals("marked", marked.get(0).toString());
        // The Groovy body sums its parameters: 4 + 5 gives 9, returned as the list's first
        // element.
        List<Object> sum = PersistenceHelper.makeGroovyRulesExecutor().execute("XBR-groovy", Integer.class, 4, 5);
        assertEquals(9, sum.get(0));
    }

    private static final String ENTITY = "oracle.communications.inventory.api.entity.";

    /**
     * Takes the first specification with that name; iterator().next() throws
     * NoSuchElementException when there is none.
     */
    private static DeviceInterfaceSpecification interfaceSpec(String name) {
        return PersistenceHelper.makeFinder().findByName(DeviceInterfaceSpecification.class, name).iterator().next();
    }

    /** The bundle of the specifications, extracted, with their rate code turned to the one named rateCode. */
    private static File rateCodeChanged(String specNames, String rateCode) throws Exception {
        // specNames is a comma-separated list of quoted names for the in clause, for example
        // "'XBC-unused'".
        Map<String, String> bundle = read(extract("relationshipsToInclude=None\n" + ENTITY
            + "DeviceInterfaceSpecification#o.name in (" + specNames + ")\n").getOutputFilePath());
        // The stored entity id of the named rate code, which the exported XML uses for references.
        long id = PersistenceHelper.makeFinder().findByName(RateCode.class, rateCode).iterator().next().getEntityId();
        String specs = ENTITY + "DeviceInterfaceSpecification.xml";
        // Rewrites the id of every rateCode reference in the exported specification XML:
        // 'name="rateCode" class="…RateCode" id="1"' keeps its prefix through $1 and gets the
        // entity id of the requested rate code in place of 1.
        bundle.put(specs, bundle.get(specs).replaceAll("(name=\"rateCode\" class=\"[^\"]*\" id=\")\\d+", "$1" + id));
        return zip(bundle);
    }

    @Test
    void validatesCartridgeDeployments() throws Exception {
        Map<String, String> cartridge = new LinkedHashMap<String, String>();
        cartridge.put("config.txt", "duplicateAction=Update\n");
        // The file names need not match class names; the extent's class attribute tells the
        // ingestor the type, and reference id="1" in Specs.xml points at object id 1 here,
        // XBC-DS1.
        cartridge.put("RateCode.xml", "<extent class=\"" + ENTITY + "RateCode\"><object seq=\"0\" id=\"1\"><field name=\"name\">XBC-DS1</field></object>"
            + "<object seq=\"1\" id=\"2\"><field name=\"name\">XBC-DS3</field></object></extent>");
        cartridge.put("Specs.xml", "<extent class=\"" + ENTITY + "DeviceInterfaceSpecification\">"
            + "<object seq=\"2\" id=\"3\"><field name=\"name\">XBC-used</field><reference name=\"rateCode\" class=\"" + ENTITY + "RateCode\" id=\"1\"/></object>"
            + "<object seq=\"3\" id=\"4\"><field name=\"name\">XBC-unused</field><reference name=\"rateCode\" class=\"" + ENTITY + "RateCode\" id=\"1\"/></object></extent>");
        // Two rate codes plus two specifications make four imported objects.
        assertEquals(4, ingest(zip(cartridge)).getImportedCount());
        commitAndBegin();
        // an interface of the first specification, stored directly: devices are not made yet on H2
        DeviceInterface deviceInterface = PersistenceHelper.makeEntity(DeviceInterface.class);
        deviceInterface.setId("XBC-interface");
        deviceInterface.setName("XBC-interface");
        deviceInterface.setSpecification(interfaceSpec("XBC-used"));
        PersistenceHelper.makePersistenceManager().createEntity(deviceInterface);
        commitAndBegin();

        // This bundle changes the rate code of XBC-used, which now has an interface, so the ingest
        // is refused with a recorded error.
        File changesUsed = rateCodeChanged("'XBC-used', 'XBC-unused'", "XBC-DS3");
        assertThrows(Exception.class, () -> ingest(changesUsed));
        assertTrue(FeedbackProviderImpl.hasErrors());
        // Changing only the unused specification is accepted.
        ingest(rateCodeChanged("'XBC-unused'", "XBC-DS3"));
        commitAndBegin();
        // The refused ingest left XBC-used on its original rate code.
        assertEquals("XBC-DS1", interfaceSpec("XBC-used").getRateCode().getName());
        assertEquals("XBC-DS3", interfaceSpec("XBC-unused").getRateCode().getName());
    }

    @Test
    void ingestsABundleWithFoldersAgain() throws Exception {
        Map<String, String> bundle = new LinkedHashMap<String, String>();
        bundle.put("config.txt", "duplicateAction=Update\n");
        // A bare directory entry before a file inside it.
        bundle.put("data/", "");
        bundle.put("data/RateCode.xml", "<extent class=\"" + ENTITY + "RateCode\"><object seq=\"0\" id=\"1\"><field name=\"name\">XBD-DS1</field></object></extent>");
        assertEquals(1, ingest(zip(bundle)).getImportedCount());
        commitAndBegin();
        // With duplicateAction=Update the second ingest updates the rate code from the first and
        // still counts one import.
        assertEquals(1, ingest(zip(bundle)).getImportedCount());
    }

    @Test
    void refusesBundlesItCannotUse() throws Exception {
        Map<String, String> bundle = new LinkedHashMap<String, String>();
        bundle.put("config.txt", "duplicateAction=Update\n");
        // The rule text has no consequence and no end, so compiling it at ingest fails.
        bundle.put(RULE_SET + ".xml", "<extent class=\"" + RULE_SET + "\"><object seq=\"0\" id=\"1\">"
            + "<field name=\"name\">XBF-broken</field><field name=\"xml\">rule \"broken\" when then</field></object></extent>");
        assertThrows(Exception.class, () -> ingest(zip(bundle)));
        assertTrue(FeedbackProviderImpl.hasErrors());
        // The failed compile stores nothing under that name.
        assertNull(PersistenceHelper.makeRulesAdministrator().findRuleSetEntity("XBF-broken"));

        // A class that does not exist yields an export with no download rather than an exception.
        assertFalse(extract("oracle.communications.inventory.api.entity.NoSuchEntity\n").isDownloadAvailable());
        // An empty temporary file is not a valid zip, so ingest throws.
        assertThrows(Exception.class, () -> ingest(File.createTempFile("not-a-bundle", ".zip")));
    }
}
