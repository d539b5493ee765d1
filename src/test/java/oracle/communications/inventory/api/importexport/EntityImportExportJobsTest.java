/*
 * Tests that build spreadsheets in memory with Apache POI, feed them to
 * EntityImportExportManagerImpl, and read the inventory back through finders and search criteria
 * to check what the import created or linked. Most tests create the specifications they need and
 * call commitAndBegin so the import can see them. They then check that importEntities returns 1
 * for an accepted workbook or 0 for a refused one, and check the feedback errors, before
 * committing again and querying. Export tests pass search criteria to exportEntityData and reopen
 * the returned bytes as a workbook to compare rows cell by cell. Each test's names carry their own
 * prefix (EIE, EIX, EIR, EIG, EID, EIP, EIW, EIS), so filters on name or specification match only
 * that test's data.
 */
package oracle.communications.inventory.api.importexport;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import oracle.communications.inventory.JobTestSupport;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.IPAddress;
import oracle.communications.inventory.api.entity.IPAddressSpecification;
import oracle.communications.inventory.api.entity.IPv4Address;
import oracle.communications.inventory.api.entity.IPv6Address;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.ip.IPNetworkManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.number.TelephoneNumberSearchCriteria;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.IPSubnet;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.entity.NetworkAddressDomainSpec;
import oracle.communications.inventory.api.entity.NetworkAddressType;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.framework.logging.impl.FeedbackProviderImpl;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.importexport.impl.EntityImportExportManagerImpl;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountManager;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountSearchCriteria;
import oracle.communications.inventory.api.networkaddress.NetworkAddressDomainManager;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.junit.jupiter.api.Test;

/** Importing entity data from a spreadsheet in the importer's layout, and exporting it to one. */
class EntityImportExportJobsTest extends JobTestSupport {

    /**
     * Column names in the order sheet(Object[]...) writes them, so index i of a row array lands
     * under HEADER[i]: index 12 is relatedRow, 13 to 16 are the IP network columns, and 17 is
     * characteristic. A row array may be shorter than the header; its trailing columns are then
     * simply absent.
     */
    private static final String[] HEADER = {"rowNumber", "action", "entityType", "id", "rangeFromID", "rangeToID",
        "quantity", "name", "rangeFromName", "rangeToName", "specification", "description", "relatedRow",
        "IPAddressDomainName", "AddressFrom", "PrefixLength", "IPv6AddressType", "characteristic"};

    /**
     * JUnit 5 builds a new test instance for each test method, so each test gets its own manager;
     * within a test, successive imports and exports go through this one instance.
     */
    private final EntityImportExportManagerImpl manager = new EntityImportExportManagerImpl();

    /**
     * Used to build account search criteria and to find accounts when checking import results.
     */
    private final LogicalDeviceAccountManager accounts = PersistenceHelper.makeLogicalDeviceAccountManager();

    /** A workbook of the header and the rows, cell by cell in the header's order. */
    private static InputStream sheet(Object[]... rows) throws Exception {
        // Uses the full importer header; see the two-argument form for how cells are written.
        return sheet(HEADER, rows);
    }

    /** A workbook of the given header and the rows, cell by cell; a null header cell is left out. */
    private static InputStream sheet(String[] header, Object[]... rows) throws Exception {
        HSSFWorkbook workbook = new HSSFWorkbook();
        HSSFSheet sheet = workbook.createSheet("import");
        // The header becomes sheet row 0 and the data rows become rows 1 to n, so a row's sheet
        // index is one more than its position in rows.
        Object[][] all = new Object[rows.length + 1][];
        all[0] = header;
        System.arraycopy(rows, 0, all, 1, rows.length);
        for (int r = 0; r < all.length; r++) {
            HSSFRow row = sheet.createRow(r);
            for (int c = 0; c < all[r].length; c++) {
                // Numbers become numeric cells (for example rowNumber 1 is stored as 1.0), so
                // rowNumber, quantity, relatedRow and PrefixLength reach the importer as numbers,
                // not text.
                if (all[r][c] instanceof Number) {
                    row.createCell(c).setCellValue(((Number) all[r][c]).doubleValue());
                } else if (all[r][c] != null) {
                    // Every other non-null value is cast to String, so a value that is neither a
                    // Number nor a String throws ClassCastException. Null values create no cell,
                    // which leaves a gap in the row rather than an empty string.
                    row.createCell(c).setCellValue((String) all[r][c]);
                }
            }
        }
        // The workbook is written in the binary .xls (HSSF) format and handed back as a fresh
        // stream positioned at its first byte, ready for importEntities to read.
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        workbook.write(out);
        return new ByteArrayInputStream(out.toByteArray());
    }

    /** A specification of accounts whose ids are entered, named name. */
    private static void accountSpecification(String name) throws Exception {
        // With manual ids, the id or rangeFromID column supplies account ids instead of generated
        // ones; the range checks for 7100 and 0098 depend on this.
        createSpecification(LogicalDeviceAccountSpecification.class, name).setEnterIdManually(true);
    }

    /**
     * Returns the ids of every account of the named specification, sorted so the assertion does
     * not depend on query order. The specification lookup takes the first match and throws
     * NoSuchElementException if none exists.
     */
    private List<String> accountIds(String specName) throws Exception {
        LogicalDeviceAccountSearchCriteria criteria = accounts.makeLogicalDeviceAccountSearchCriteria();
        criteria.setSpec(PersistenceHelper.makeFinder()
            .findByName(LogicalDeviceAccountSpecification.class, specName).iterator().next());
        List<String> ids = new ArrayList<String>();
        for (LogicalDeviceAccount account : accounts.findLogicalDeviceAccounts(criteria)) {
            ids.add(account.getId());
        }
        // Ids are sorted as strings, so digits come before capital letters: "7102" sorts ahead of
        // "EIE-A1".
        Collections.sort(ids);
        return ids;
    }

    /**
     * Finds the one account whose id equals accountId and returns the names of the inventory
     * groups that hold it. get(0) throws if no account has that id.
     */
    private List<String> groupsOf(String accountId) throws Exception {
        LogicalDeviceAccountSearchCriteria criteria = accounts.makeLogicalDeviceAccountSearchCriteria();
        CriteriaItem id = criteria.makeCriteriaItem();
        id.setValue(accountId);
        id.setOperator(CriteriaOperator.EQUALS);
        criteria.setId(id);
        List<String> names = new ArrayList<String>();
        for (InventoryGroup group : PersistenceHelper.makeInventoryGroupManager()
                .getInventoryGroupsForResource(accounts.findLogicalDeviceAccounts(criteria).get(0))) {
            names.add(group.getName());
        }
        return names;
    }

    @Test
    void importsASpreadsheetOfEntities() throws Exception {
        accountSpecification("EIE-account");
        createSpecification(InventoryGroupSpecification.class, "EIE-group");
        NetworkAddressDomainSpec domainSpec = createSpecification(NetworkAddressDomainSpec.class, "EIE-domain");
        domainSpec.setNetworkAddressType(NetworkAddressType.IP_ADDRESS);
        // The manager class is looked up from the entity type and instantiated through its
        // no-argument constructor.
        NetworkAddressDomainManager domains = (NetworkAddressDomainManager) PersistenceHelper
            .getManagerType(NetworkAddressDomain.class).getDeclaredConstructor().newInstance();
        NetworkAddressDomain domain = domains.makeNetworkAddressDomain();
        domain.setName("EIE-domain");
        domain.setSpecification(domainSpec);
        domains.createNetworkAddressDomains(Arrays.asList(domain));
        // Commits the specifications and domain so that the import, which finds them by name, can
        // see them.
        commitAndBegin();

        // Row 2 has no id but a range start of 7100 and a quantity of 3, which gives 7100, 7101
        // and 7102. Rows 3 and 4 point at each other through relatedRow, which places account
        // EIE-A2 in the new group. Rows 6 and 7 give the domain, start address and prefix length
        // of a v4 and a v6 network.
        assertEquals(1, manager.importEntities("accounts.xls", sheet(
            new Object[] {1, "create", "LogicalDeviceAccount", "EIE-A1", null, null, null, "first", null, null, "EIE-account"},
            new Object[] {2, "create", "LogicalDeviceAccount", null, "7100", null, 3, "ranged", null, null, "EIE-account"},
            new Object[] {3, "create", "LogicalDeviceAccount", "EIE-A2", null, null, null, "paired", null, null, "EIE-account", null, 4},
            new Object[] {4, "create", "InventoryGroup", null, null, null, null, "EIE new group", null, null, "EIE-group", null, 3},
            new Object[] {5, "create", "InventoryGroup", null, null, null, null, "EIE group", null, null, "EIE-group"},
            new Object[] {6, "create", "IP_Network", null, null, null, null, "EIE v4", null, null, null, null, null, "EIE-domain", "10.77.0.0", 24},
            new Object[] {7, "create", "IPv6_Network", null, null, null, null, "EIE v6", null, null, null, null, null, "EIE-domain", "2001:db8:77::", 48, "GLOBAL_UNICAST"})));
        assertNoErrors();
        // An "information" row creates nothing; it names the stored account "first" so that row 2
        // can refer to it. The "associate" row then puts that account (relatedRow 1) into the
        // group "EIE group" created by the first import.
        assertEquals(1, manager.importEntities("groups.xls", sheet(
            new Object[] {1, "information", "LogicalDeviceAccount", null, null, null, null, "first", null, null, "EIE-account"},
            new Object[] {2, "associate", "InventoryGroup", null, null, null, null, "EIE group", null, null, "EIE-group", null, 1})));
        assertNoErrors();
        commitAndBegin();

        // The three ranged ids follow from 7100 with a quantity of 3; the sort places them ahead
        // of the entered ids.
        assertEquals(Arrays.asList("7100", "7101", "7102", "EIE-A1", "EIE-A2"), accountIds("EIE-account"));
        assertEquals(Arrays.asList("EIE new group"), groupsOf("EIE-A2"));
        assertEquals(Arrays.asList("EIE group"), groupsOf("EIE-A1"));
        List<String> networks = new ArrayList<String>();
        // The filter is a query condition on alias o, following the path from subnet to domain
        // name.
        for (Object network : PersistenceHelper.makeFinder().find(IPSubnet.class, "o.ipAddressDomain.name = 'EIE-domain'")) {
            networks.add(((IPSubnet) network).getName() + " " + ((IPSubnet) network).getPrefix());
        }
        Collections.sort(networks);
        // The v6 prefix is written with every group shown and leading zeros dropped
        // (2001:db8:77:0:0:0:0:0/48), not in the "::" form used in the sheet.
        assertEquals(Arrays.asList("EIE v4 10.77.0.0/24", "EIE v6 2001:db8:77:0:0:0:0:0/48"), networks);
    }

    @Test
    void exportsEntitiesToASpreadsheet() throws Exception {
        accountSpecification("EIX-account");
        // From 7200 with a quantity of 2, this creates accounts 7200 and 7201, both named
        // "exported".
        manager.importEntities("accounts.xls", sheet(
            new Object[] {1, "create", "LogicalDeviceAccount", null, "7200", null, 2, "exported", null, null, "EIX-account"}));
        commitAndBegin();
        LogicalDeviceAccountSearchCriteria criteria = accounts.makeLogicalDeviceAccountSearchCriteria();
        criteria.setSpec(PersistenceHelper.makeFinder()
            .findByName(LogicalDeviceAccountSpecification.class, "EIX-account").iterator().next());
        // A single search batch selects every account of the EIX specification.
        List<String> rows = exportedRows(Arrays.<InventorySearchCriteria>asList(criteria));
        // The header row is followed by one row per account, numbered from 1. The empty
        // description shows as nothing between two bars, so the export writes an empty cell there;
        // a missing cell would be skipped by the row iterator.
        assertEquals(Arrays.asList("serialNumber|entityType|ID|name|specification|description|",
            "1|LogicalDeviceAccount|7200|exported|EIX-account||", "2|LogicalDeviceAccount|7201|exported|EIX-account||"), rows);
    }

    /** The cells of each row of the exported account sheet, joined by '|'. */
    private List<String> exportedRows(List<InventorySearchCriteria> batches) throws Exception {
        // The cast holds only while exportEntityData returns a ByteArrayOutputStream; its bytes
        // are reopened below as a workbook.
        ByteArrayOutputStream out = (ByteArrayOutputStream) manager.exportEntityData(batches);
        List<String> rows = new ArrayList<String>();
        // The export puts accounts on a sheet named after the entity type. getSheet returns null
        // if no such sheet exists, and the loop would then fail with NullPointerException.
        for (Row row : new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray())).getSheet("LogicalDeviceAccount")) {
            StringBuilder cells = new StringBuilder();
            for (Cell cell : row) {
                // getStringCellValue is read from every cell, including the serial number, so the
                // expected "1" also shows that serial numbers are written as text; a numeric cell
                // would make POI throw IllegalStateException here.
                cells.append(cell.getStringCellValue()).append('|');
            }
            rows.add(cells.toString());
        }
        return rows;
    }

    @Test
    void refusesSheetsItCannotRead() throws Exception {
        accountSpecification("EIR-account");
        // Both rows claim rowNumber 1, and the duplicate row number makes the import refuse the
        // sheet and return 0.
        assertEquals(0, manager.importEntities("accounts.xls", sheet(
            new Object[] {1, "create", "LogicalDeviceAccount", "EIR-A1", null, null, null, "first", null, null, "EIR-account"},
            new Object[] {1, "create", "LogicalDeviceAccount", "EIR-A2", null, null, null, "second", null, null, "EIR-account"})));
        assertTrue(FeedbackProviderImpl.hasErrors());
        // The content is still an .xls workbook, but the name ends in .csv; the import is refused.
        assertEquals(0, manager.importEntities("accounts.csv", sheet(
            new Object[] {1, "create", "LogicalDeviceAccount", "EIR-A3", null, null, null, "third", null, null, "EIR-account"})));
        // The file type is decided from the name's extension alone.
        assertEquals(EntityImportExportManagerImpl.INPUT_FILE_TYPE.CSV, manager.getFileType("accounts.csv"));
        // No accounts exist, not even EIR-A1 from the otherwise valid first row of the refused
        // sheet, so a refusal rejects the whole sheet.
        assertEquals(Collections.emptyList(), accountIds("EIR-account"));
    }

    @Test
    void readsTheColumnsOfAHeaderWithAnEmptyCell() throws Exception {
        accountSpecification("EIG-account");
        commitAndBegin();
        // The null in position 1 leaves that header cell empty, which shifts every later column
        // one place to the right; the header also ends at description.
        String[] header = {"rowNumber", null, "action", "entityType", "id", "rangeFromID", "rangeToID",
            "quantity", "name", "rangeFromName", "rangeToName", "specification", "description"};
        // Success here shows that the importer finds each column by its header name rather than by
        // its position in HEADER.
        assertEquals(1, manager.importEntities("accounts.xls", sheet(header,
            new Object[] {1, null, "create", "LogicalDeviceAccount", "EIG-A1", null, null, null, "gap", null, null, "EIG-account"})));
        assertNoErrors();
        commitAndBegin();
        assertEquals(Arrays.asList("EIG-A1 gap"), names(LogicalDeviceAccount.class, "o.specification.name = 'EIG-account'"));
    }

    @Test
    void refusesAFileThatIsNotAWorkbook() throws Exception {
        // Plain comma-separated bytes under an .xls name are not a workbook, and importEntities
        // returns 0 instead of throwing.
        assertEquals(0, manager.importEntities("accounts.xls", new ByteArrayInputStream("rowNumber,action".getBytes())));
    }

    /**
     * Each entity becomes "id name", or just the address string for IP addresses, and the results
     * are sorted so the order is fixed.
     */
    private static List<String> names(Class<?> type, String filter) throws Exception {
        List<String> names = new ArrayList<String>();
        for (Object entity : PersistenceHelper.makeFinder().find(type, filter)) {
            names.add(entity instanceof IPAddress ? ((IPAddress) entity).getAddress() : ((RootEntity) entity).getId() + " " + ((RootEntity) entity).getName());
        }
        Collections.sort(names);
        return names;
    }

    /**
     * Makes a BEGINS_WITH item on the prefix; criteria only supplies the item, and the caller sets
     * it as the name condition.
     */
    private static CriteriaItem named(InventorySearchCriteria criteria, String prefix) {
        CriteriaItem name = criteria.makeCriteriaItem();
        name.setValue(prefix);
        name.setOperator(CriteriaOperator.BEGINS_WITH);
        return name;
    }

    @Test
    void importsAndExportsNumbersDevicesAndAddresses() throws Exception {
        TelephoneNumberSpecification numberSpec = createSpecification(TelephoneNumberSpecification.class, "EID-tn");
        // Manual ids let the rows' EID-LD1 and EID-LD2 become the device ids. The physical device
        // specification does not set this, so that device's id is generated and read back at the
        // export check.
        createSpecification(LogicalDeviceSpecification.class, "EID-ld").setEnterIdManually(true);
        createSpecification(PhysicalDeviceSpecification.class, "EID-pd");
        CharacteristicSpecification colour = PersistenceHelper.makeCharacteristicManager().makeCharacteristicSpecification();
        colour.setName("EID colour");
        colour.setControlType(ControlType.TEXT_FIELD);
        colour.setValueType(CharacteristicSpecification.ValueType.ALPHANUMERIC);
        // The validity starts a minute in the past, so the characteristic is already in effect at
        // the current time when the rows use it.
        colour.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        PersistenceHelper.makeCharacteristicManager().createCharacteristicSpecification(Arrays.asList(colour));
        // A specification for each of the two names is created only when findByName finds none.
        // Either way, a usage is added that links the colour characteristic to that specification,
        // and the characteristic column of the address rows sets values for it.
        for (String name : new String[] {"IPv4Address", "IPv6Address"}) {
            if (PersistenceHelper.makeFinder().findByName(IPAddressSpecification.class, name).isEmpty()) {
                createSpecification(IPAddressSpecification.class, name);
            }
            CharacteristicSpecUsage usage = PersistenceHelper.makeSpecManager().makeCharacteristicSpecUsage();
            usage.setSpecification(PersistenceHelper.makeFinder().findByName(IPAddressSpecification.class, name).iterator().next());
            usage.setCharacteristicSpecification(colour);
            PersistenceHelper.makePersistenceManager().createEntity(usage);
        }
        NetworkAddressDomainSpec domainSpec = createSpecification(NetworkAddressDomainSpec.class, "EID-domain");
        domainSpec.setNetworkAddressType(NetworkAddressType.IP_ADDRESS);
        NetworkAddressDomain domain = PersistenceHelper.makeEntity(NetworkAddressDomain.class);
        domain.setName("EID-domain");
        domain.setSpecification(domainSpec);
        ((NetworkAddressDomainManager) PersistenceHelper.getManagerType(NetworkAddressDomain.class).getDeclaredConstructor().newInstance())
            .createNetworkAddressDomains(Arrays.asList(domain));
        commitAndBegin();
        // Row 1 has no id; its rangeFromName and rangeToName give the numbers 5557740001 and
        // 5557740002. Row 3 relates the physical device to logical device row 4, which the
        // mapped-device check expects.
        assertEquals(1, manager.importEntities("inventory.xls", sheet(
            new Object[] {1, "create", "TelephoneNumber", null, null, null, null, null, "5557740001", "5557740002", "EID-tn"},
            new Object[] {2, "create", "LogicalDevice", "EID-LD1", null, null, null, "EID ld one", null, null, "EID-ld"},
            new Object[] {3, "create", "PhysicalDevice", null, null, null, null, "EID pd", null, null, "EID-pd", null, 4},
            new Object[] {4, "create", "LogicalDevice", "EID-LD2", null, null, null, "EID ld two", null, null, "EID-ld", null, 3},
            new Object[] {5, "create", "IP_Network", null, null, null, null, "EID v4", null, null, null, null, null, "EID-domain", "10.78.0.0", 24},
            new Object[] {6, "create", "IPv6_Network", null, null, null, null, "EID v6", null, null, null, null, null, "EID-domain", "2001:db8:78::", 48, "GLOBAL_UNICAST"})));
        assertNoErrors();
        // numbers are named, not given ids: the sheet is refused
        assertEquals(0, manager.importEntities("numbers.xls", sheet(
            new Object[] {1, "create", "TelephoneNumber", "5557740009", null, null, null, null, "5557740009", null, "EID-tn"})));
        assertTrue(FeedbackProviderImpl.hasErrors());
        // Clears the expected errors so that the next assertNoErrors sees only errors from the
        // address import.
        FeedbackProviderImpl.getFeedbackProvider().reset();
        commitAndBegin();
        // addresses go into the subnets of the networks
        IPNetworkManager networks = PersistenceHelper.makeIPNetworkManager();
        // The like filter matches both networks. The v4 /24 is split into /25 subnets and the v6
        // /48 into /64 subnets, and each result gets an id of the network name plus a running
        // index, such as "EID v4 0".
        for (Object network : PersistenceHelper.makeFinder().find(IPSubnet.class, "o.name like 'EID v%'")) {
            int n = 0;
            for (IPSubnet subnet : networks.partition((IPSubnet) network, ((IPSubnet) network).getName().endsWith("v4") ? 25 : 64, 2)) {
                subnet.setId(((IPSubnet) network).getName() + " " + n++);
            }
        }
        commitAndBegin();
        assertEquals(1, manager.importEntities("addresses.xls", sheet(
            new Object[] {1, "create", "IPAddress", null, null, null, null, "EID address", "10.78.0.130", "10.78.0.131", null, null, null, "EID-domain", "10.78.0.128", null, null, "EID colour=red"},
            new Object[] {2, "create", "IPv6_Address", null, null, null, null, "EID address", "2001:db8:78:1::5", "2001:db8:78:1::6", null, null, null, "EID-domain", "2001:db8:78:1:0:0:0:0", null, "GLOBAL_UNICAST", "EID colour=blue"})));
        assertNoErrors();
        commitAndBegin();

        // Each number's name equals its id.
        assertEquals(Arrays.asList("5557740001 5557740001", "5557740002 5557740002"), names(TelephoneNumber.class, "o.id like '555774%'"));
        assertEquals(Arrays.asList("EID-LD1 EID ld one", "EID-LD2 EID ld two"), names(LogicalDevice.class, "o.name like 'EID ld%'"));
        PhysicalDevice physical = PersistenceHelper.makeFinder().findByName(PhysicalDevice.class, "EID pd").iterator().next();
        assertEquals("EID-LD2", physical.getMappedLogicalDevice().getId());
        assertEquals(Arrays.asList("10.78.0.130", "10.78.0.131"), names(IPv4Address.class, "o.name = 'EID address'"));
        // Stored v6 addresses are fully expanded, with four hex digits in every group, unlike the
        // subnet prefix format checked in the EIE test.
        assertEquals(Arrays.asList("2001:0db8:0078:0001:0000:0000:0000:0005", "2001:0db8:0078:0001:0000:0000:0000:0006"), names(IPv6Address.class, "o.name = 'EID address'"));
        for (Object address : PersistenceHelper.makeFinder().find(IPAddress.class, "o.name = 'EID address'")) {
            // The first characteristic of each address carries its sheet value: red for the v4
            // address and blue for the v6 one.
            assertEquals(address instanceof IPv4Address ? "red" : "blue", ((IPAddress) address).getCharacteristics().iterator().next().getValue());
        }

        // Three batches select the numbers by specification and the logical and physical devices
        // by name prefix.
        TelephoneNumberSearchCriteria numbers = PersistenceHelper.makeTelephoneNumberManager().makeTelephoneNumberSearchCriteria();
        numbers.setTelephoneNumberSpecification(numberSpec);
        LogicalDeviceSearchCriteria logical = PersistenceHelper.makeLogicalDeviceManager().makeLogicalDeviceSearchCriteria();
        logical.setName(named(logical, "EID ld"));
        PhysicalDeviceSearchCriteria physicalCriteria = PersistenceHelper.makeEquipmentManager().makePhysicalDeviceSearchCriteria();
        physicalCriteria.setName(named(physicalCriteria, "EID pd"));
        ByteArrayOutputStream out = (ByteArrayOutputStream) manager.exportEntityData(Arrays.<InventorySearchCriteria>asList(numbers, logical, physicalCriteria));
        List<String> rows = new ArrayList<String>();
        // Sheets are read in workbook order and row 0 of each, the header, is skipped. Cells 1 to
        // 3 are entityType, ID and name, as in the export header checked by the EIX test.
        for (Sheet sheet : new HSSFWorkbook(new ByteArrayInputStream(out.toByteArray()))) {
            for (Row row : sheet) {
                if (row.getRowNum() > 0) {
                    rows.add(row.getCell(1).getStringCellValue() + " " + row.getCell(2).getStringCellValue() + " " + row.getCell(3).getStringCellValue());
                }
            }
        }
        // The expected order gives numbers, then logical devices, then the physical device,
        // matching the order of the three batches.
        assertEquals(Arrays.asList("TelephoneNumber 5557740001 5557740001", "TelephoneNumber 5557740002 5557740002",
            "LogicalDevice EID-LD1 EID ld one", "LogicalDevice EID-LD2 EID ld two", "PhysicalDevice " + physical.getId() + " EID pd"), rows);

        // a stored number tied to a stored device
        assertEquals(1, manager.importEntities("involvements.xls", sheet(
            new Object[] {1, "information", "LogicalDevice", null, null, null, null, "EID ld one", null, null, "EID-ld"},
            new Object[] {2, "associate", "TelephoneNumber", null, null, null, null, "5557740001", null, null, "EID-tn", null, 1})));
        assertNoErrors();
        commitAndBegin();
        List<String> involvements = new ArrayList<String>();
        // Attachment entities are read as CustomInvolvement and kept only when they come from one
        // of this test's numbers. Exactly one, from 5557740001 to EID-LD1, is expected.
        for (Object involvement : PersistenceHelper.makeFinder().findByJPQL("select o from Attachment o")) {
            Persistent from = ((CustomInvolvement) involvement).getFromEntity();
            Persistent to = ((CustomInvolvement) involvement).getToEntity();
            if (from instanceof TelephoneNumber && ((TelephoneNumber) from).getId().startsWith("555774")) {
                involvements.add(((TelephoneNumber) from).getId() + " " + ((RootEntity) to).getId());
            }
        }
        assertEquals(Arrays.asList("5557740001 EID-LD1"), involvements);
    }

    @Test
    void importsPhysicalDevicesWhoseIdsAreGenerated() throws Exception {
        createSpecification(PhysicalDeviceSpecification.class, "EIP-device");
        commitAndBegin();
        // Row 1 creates one device and row 2 creates two through its quantity of 2, all with
        // generated ids because the specification leaves ids to the system. That gives three
        // devices, two of them named "EIP switch".
        assertEquals(1, manager.importEntities("devices.xls", sheet(
            new Object[] {1, "create", "PhysicalDevice", null, null, null, null, "EIP router", null, null, "EIP-device"},
            new Object[] {2, "create", "PhysicalDevice", null, null, null, 2, "EIP switch", null, null, "EIP-device"})));
        assertNoErrors();
        commitAndBegin();
        List<String> names = new ArrayList<String>();
        for (Object device : PersistenceHelper.makeFinder().find(PhysicalDevice.class, "o.specification.name = 'EIP-device'")) {
            assertTrue(((PhysicalDevice) device).getId() != null);
            names.add(((PhysicalDevice) device).getName());
        }
        Collections.sort(names);
        assertEquals(Arrays.asList("EIP router", "EIP switch", "EIP switch"), names);
    }

    @Test
    void keepsTheWidthOfPaddedRangesPastANewDigit() throws Exception {
        accountSpecification("EIW-account");
        commitAndBegin();
        // The range starts at "0098" for both id and name, with a quantity of 4.
        assertEquals(1, manager.importEntities("accounts.xls", sheet(
            new Object[] {1, "create", "LogicalDeviceAccount", null, "0098", null, 4, null, "0098", null, "EIW-account"})));
        assertNoErrors();
        commitAndBegin();
        // The four-digit, zero-padded width carries on after 0099 becomes 0100, which gains a
        // digit.
        assertEquals(Arrays.asList("0098 0098", "0099 0099", "0100 0100", "0101 0101"),
            names(LogicalDeviceAccount.class, "o.specification.name = 'EIW-account'"));
    }

    @Test
    void exportsASecondBatchUnderTheSameColumns() throws Exception {
        CharacteristicSpecification colour = PersistenceHelper.makeCharacteristicManager().makeCharacteristicSpecification();
        colour.setName("EIS colour");
        colour.setControlType(ControlType.TEXT_FIELD);
        colour.setValueType(CharacteristicSpecification.ValueType.ALPHANUMERIC);
        colour.getValidFor().setStartDate(new Date(System.currentTimeMillis() - 60000));
        PersistenceHelper.makeCharacteristicManager().createCharacteristicSpecification(Arrays.asList(colour));
        accountSpecification("EIS-account");
        CharacteristicSpecUsage usage = PersistenceHelper.makeSpecManager().makeCharacteristicSpecUsage();
        usage.setSpecification(PersistenceHelper.makeFinder().findByName(LogicalDeviceAccountSpecification.class, "EIS-account").iterator().next());
        usage.setCharacteristicSpecification(colour);
        // The usage allows the accounts of this specification to carry the colour characteristic
        // that the rows set.
        PersistenceHelper.makePersistenceManager().createEntity(usage);
        commitAndBegin();
        assertEquals(1, manager.importEntities("accounts.xls", sheet(
            new Object[] {1, "create", "LogicalDeviceAccount", "EIS-1", null, null, null, "EIS one", null, null, "EIS-account", null, null, null, null, null, null, "EIS colour=red"},
            new Object[] {2, "create", "LogicalDeviceAccount", "EIS-2", null, null, null, "EIS two", null, null, "EIS-account", null, null, null, null, null, null, "EIS colour=blue"})));
        assertNoErrors();
        commitAndBegin();
        // Each account is exported by its own batch, matched by a name prefix.
        List<InventorySearchCriteria> batches = new ArrayList<InventorySearchCriteria>();
        for (String name : new String[] {"EIS one", "EIS two"}) {
            LogicalDeviceAccountSearchCriteria criteria = accounts.makeLogicalDeviceAccountSearchCriteria();
            criteria.setName(named(criteria, name));
            batches.add(criteria);
        }
        List<String> rows = exportedRows(batches);
        // The two batches share one sheet and one header, and that header includes the
        // characteristic column. Serial numbers run on from 1 to 2 across the batches instead of
        // restarting at 1.
        assertEquals(Arrays.asList("serialNumber|entityType|ID|name|specification|description|characteristic|",
            "1|LogicalDeviceAccount|EIS-1|EIS one|EIS-account||EIS colour=red|", "2|LogicalDeviceAccount|EIS-2|EIS two|EIS-account||EIS colour=blue|"), rows);
    }
}
