/*
 * Imports inventory entities from an Excel (.xls) workbook and exports search results to a new
 * one. importEntities checks the file extension, sends only Excel files to importEntityData, and
 * closes the stream whatever happens. importEntityData maps header labels to column indexes from
 * the first row of the first sheet and turns each later row into an EntityImportExportModel.
 * CREATE and ASSOCIATE rows are collected in row order for
 * BaseEntityImportExportHandler.processModels, which runs inside a transaction; INFORMATION rows
 * go into that handler class's static infoEntities map. exportEntityData runs each search
 * criterion against its matching manager and has the matching handler write the results into one
 * shared workbook.
 */
package oracle.communications.inventory.api.importexport.impl;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.activation.MimetypesFileTypeMap;

import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.framework.security.impl.UserEnvironmentFactory;
import oracle.communications.inventory.api.importexport.EntityImportAction;
import oracle.communications.inventory.api.importexport.EntityImportExportManager;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.inventory.api.importexport.handler.BaseEntityImportExportHandler;
import oracle.communications.inventory.api.importexport.handler.LogicalDeviceAccountImportExportHandler;
import oracle.communications.inventory.api.importexport.handler.LogicalDeviceImportExportHandler;
import oracle.communications.inventory.api.importexport.handler.PhysicalDeviceImportExportHandler;
import oracle.communications.inventory.api.importexport.handler.TelephoneNumberImportExportHandler;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountManager;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountSearchCriteria;
import oracle.communications.inventory.api.number.TelephoneNumberManager;
import oracle.communications.inventory.api.number.TelephoneNumberSearchCriteria;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.PersistenceHelper;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.poifs.filesystem.POIFSFileSystem;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;

public class EntityImportExportManagerImpl implements EntityImportExportManager {
    
    /**
     * The log category is the interface class, not this implementation class, so messages from
     * here appear under the interface's name.
     */
    public static final Log log = LogFactory.getLog(EntityImportExportManager.class);
    
    /**
     * These are public, non-final statics, so assigning a new value to one changes what both
     * getFileType methods recognize; the values must stay in step with the addMimeTypes lines.
     */
    public static String EXCEL_MIME_TYPE = "application/vnd.ms-excel";
    public static String ZIP_MIME_TYPE = "application/zip";
    public static String CSV_MIME_TYPE = "text/csv";
    public static String TXT_MIME_TYPE = "text/plain";
    
    public static String METADATA_FILENAME = "UIMImportExport.properties";
    
    /**
     * Each header label is read once, when the class is loaded, from SystemConfig, with the shown
     * default as fallback. importEntityData compares header cells to these values ignoring case,
     * so changing a property renames the column the import expects.
     */
    public static final String IMPORT_ROWNUMBER = SystemConfig.getInstance().getProperty("import.rowNumber", "rowNumber");
    public static final String IMPORT_ACTION = SystemConfig.getInstance().getProperty("import.action", "action");
    public static final String IMPORT_ENTITYTYPE = SystemConfig.getInstance().getProperty("import.entityType", "entityType");
    public static final String IMPORT_ID = SystemConfig.getInstance().getProperty("import.id", "id");
    public static final String IMPORT_RANGEFROMID = SystemConfig.getInstance().getProperty("import.rangeFromID", "rangeFromID");
    public static final String IMPORT_RANGETOID = SystemConfig.getInstance().getProperty("import.rangeToID", "rangeToID");
    public static final String IMPORT_QUANTITY = SystemConfig.getInstance().getProperty("import.quantity", "quantity");
    public static final String IMPORT_NAME = SystemConfig.getInstance().getProperty("import.name", "name");
    public static final String IMPORT_RANGEFROMNAME = SystemConfig.getInstance().getProperty("import.rangeFromName", "rangeFromName");
    public static final String IMPORT_RANGETONAME = SystemConfig.getInstance().getProperty("import.rangeToName", "rangeToName");
    public static final String IMPORT_SPECIFICATION = SystemConfig.getInstance().getProperty("import.specification", "specification");
    public static final String IMPORT_DESCRIPTION = SystemConfig.getInstance().getProperty("import.description", "description");
    public static final String IMPORT_ATTRIBUTE = SystemConfig.getInstance().getProperty("import.attribute", "attribute");
    public static final String IMPORT_CHARACTERISTIC = SystemConfig.getInstance().getProperty("import.characteristic", "characteristic");
    public static final String IMPORT_RELATEDROW = SystemConfig.getInstance().getProperty("import.relatedRow", "relatedRow");
    public static final String IMPORT_IPADDRESSDOMAIN = SystemConfig.getInstance().getProperty("import.IPAddressDomainName", "IPAddressDomainName");
    public static final String IMPORT_ADDRESSFORM = SystemConfig.getInstance().getProperty("import.AddressFrom", "AddressFrom");
    public static final String IMPORT_PREFIXLENGTH = SystemConfig.getInstance().getProperty("import.PrefixLength", "PrefixLength");
    public static final String IMPORT_IPV6ADDREESTYPE = SystemConfig.getInstance().getProperty("import.IPv6AddressType", "IPv6AddressType");
    
    /**
     * Only these four types are recognized; both getFileType methods return null for anything
     * else, and importEntities processes only EXCEL.
     */
    public enum INPUT_FILE_TYPE {
        EXCEL, 
        ZIP, 
        CSV, 
        TXT
    }
    
    /**
     * Combines two guesses, the content type reported by a file URL connection and the MIME type
     * from the extension table below, and accepts a type if either guess matches. Types are tried
     * in the order Excel, zip, CSV, text, so the first match wins. For example, "sites.xls" maps
     * to application/vnd.ms-excel and returns EXCEL. An unknown extension gets the map's default
     * application/octet-stream, so the result is null unless the connection reported one of the
     * four types. A null file returns null without touching the disk.
     */
    public INPUT_FILE_TYPE getFileType(File inputFile) {            
        
        String mimeType = null; 
        String mimeTypeAlt = null;
        if (inputFile != null) {
            try {   
                // The connection is opened only to read its content type, and its input stream is
                // closed at once. Any IOException leaves mimeTypeAlt null, so the extension table
                // decides alone.
                URLConnection fileURLConection = inputFile.toURI().toURL().openConnection();
                fileURLConection.connect();
                mimeTypeAlt = fileURLConection.getContentType();
                fileURLConection.getInputStream().close();
            } catch (IOException ioe) {
                // ignore
            }
            
            // The table is built anew on each call and lists all-lowercase and all-uppercase
            // extensions.
            MimetypesFileTypeMap typeMap = new MimetypesFileTypeMap();
            typeMap.addMimeTypes("application/vnd.ms-excel xls XLS");
            typeMap.addMimeTypes("application/zip zip ZIP");
            typeMap.addMimeTypes("text/csv csv CSV");
            typeMap.addMimeTypes("text/plain txt TXT");

            mimeType = typeMap.getContentType(inputFile);
            if (EXCEL_MIME_TYPE.equals(mimeType)  || EXCEL_MIME_TYPE.equals(mimeTypeAlt)) {
                return INPUT_FILE_TYPE.EXCEL;
            }
            if (ZIP_MIME_TYPE.equals(mimeType) || ZIP_MIME_TYPE.equals(mimeTypeAlt) ) {
                return INPUT_FILE_TYPE.ZIP;
            }
            if (CSV_MIME_TYPE.equals(mimeType) || CSV_MIME_TYPE.equals(mimeTypeAlt)) {
                return INPUT_FILE_TYPE.CSV;
            }
            if (TXT_MIME_TYPE.equals(mimeType) || TXT_MIME_TYPE.equals(mimeTypeAlt)) {
                return INPUT_FILE_TYPE.TXT;
            }
        }

        return null;
    }
    
    /**
     * Works from the name alone: no file is opened, so only the extension decides. importEntities
     * uses this variant because it receives a stream, not a File.
     */
    public INPUT_FILE_TYPE getFileType(String filename) {
        
        String mimeType = null; 
        if (filename != null) {
            MimetypesFileTypeMap typeMap = new MimetypesFileTypeMap();
            typeMap.addMimeTypes("application/vnd.ms-excel xls XLS");
            typeMap.addMimeTypes("application/zip zip ZIP");
            typeMap.addMimeTypes("text/csv csv CSV");
            typeMap.addMimeTypes("text/plain txt TXT");

            mimeType = typeMap.getContentType(filename);
            if (EXCEL_MIME_TYPE.equals(mimeType)) {
                return INPUT_FILE_TYPE.EXCEL;
            }
            if (ZIP_MIME_TYPE.equals(mimeType)) {
                return INPUT_FILE_TYPE.ZIP;
            }
            if (CSV_MIME_TYPE.equals(mimeType)) {
                return INPUT_FILE_TYPE.CSV;
            }
            if (TXT_MIME_TYPE.equals(mimeType)) {
                return INPUT_FILE_TYPE.TXT;
            }
        }

        return null;
    }
    
    @Override
    public int importEntities(String filename, InputStream stream) {
       
        log.debug("", "****************** EntityImportManager.importEntities BEGIN ******************");

        int count = 0;
        try {
            if (!Utils.isEmpty(filename) && stream != null) {
                try {
                    // For a name with an unrecognized extension, getFileType returns null, and
                    // switching on null throws NullPointerException; the Throwable catch below
                    // logs it and returns 0.
                    switch (getFileType(filename)) {
                    case EXCEL:  
                        count = importEntityData(stream);
                        break;                    
                    default:
                        // CSV, zip and text files are recognized but end up here: the error is
                        // logged and count stays 0.
                        log.error("", "File type not supported " + filename);  
                    }
                } finally {
                    // The stream is closed here and again in the outer finally, so it is closed
                    // even if the type check throws or the filename is empty.
                    forceClose(stream);
                }
            }
        
        } catch (Throwable t) {
            log.error("", t, "EntityImportManager.importEntities Error");
            count = 0;
        } finally {
            forceClose(stream);
            // Any error recorded in the current user environment turns a 1 from importEntityData
            // into 0, so callers see failure even when parsing and the transaction finished.
            if (UserEnvironmentFactory.getUserEnvironment().hasErrors()) {
                count = 0;
            }            
        }       
        return count;
    }

    /**
     * The criteria are handled in iteration order, and each one is sent to the manager and handler
     * for its runtime type; criteria of any other type are skipped silently. All handlers write
     * into the same workbook, so one call can produce output for several entity kinds. The result
     * is a ByteArrayOutputStream declared as OutputStream, so callers must cast it to read the
     * bytes. Any exception, including a null collection, prints the stack trace and returns null,
     * so a failure in any one criterion discards the whole export.
     */
    public OutputStream exportEntityData(Collection<InventorySearchCriteria> searchCriteria){
        try {
            
        ByteArrayOutputStream outPutStream = new ByteArrayOutputStream();

        HSSFWorkbook workbook = new HSSFWorkbook();

        for(InventorySearchCriteria criteria: searchCriteria){
            // Telephone numbers are found with TelephoneNumberManager and written by
            // TelephoneNumberImportExportHandler.
            if(criteria instanceof TelephoneNumberSearchCriteria){
                TelephoneNumberManager manager =
                    PersistenceHelper.makeTelephoneNumberManager();
                TelephoneNumberSearchCriteria telephoneNumberSearchCriteria= (TelephoneNumberSearchCriteria) criteria;
                Collection<TelephoneNumber> telephoneNumbers =
                    manager.findTelephoneNumbers(telephoneNumberSearchCriteria);
                TelephoneNumberImportExportHandler tnHandler = new TelephoneNumberImportExportHandler();
                tnHandler.exportEntityToWorkSheet(telephoneNumbers, workbook);
            }
            else if(criteria instanceof LogicalDeviceSearchCriteria){
                // Logical devices are found with LogicalDeviceManager and written by their own
                // handler.
                LogicalDeviceManager ldManager =  PersistenceHelper.makeLogicalDeviceManager();
                LogicalDeviceSearchCriteria ldSearchCriteria =(LogicalDeviceSearchCriteria) criteria;
                Collection<LogicalDevice> logicalDevices = ldManager.findLogicalDevice(ldSearchCriteria);
                LogicalDeviceImportExportHandler ldHandler = new  LogicalDeviceImportExportHandler();
                ldHandler.exportEntityToWorkSheet(logicalDevices, workbook);
             }
            else if(criteria instanceof LogicalDeviceAccountSearchCriteria){
                // Logical device accounts are found with LogicalDeviceAccountManager and written
                // by their own handler.
                LogicalDeviceAccountManager ldaManager =  PersistenceHelper.makeLogicalDeviceAccountManager();
                LogicalDeviceAccountSearchCriteria ldaSearchCriteria =(LogicalDeviceAccountSearchCriteria) criteria;
               Collection<LogicalDeviceAccount> ldas = ldaManager.findLogicalDeviceAccounts(ldaSearchCriteria);
                LogicalDeviceAccountImportExportHandler ldaHandler = new  LogicalDeviceAccountImportExportHandler();
                ldaHandler.exportEntityToWorkSheet(ldas, workbook);
            }
            else if(criteria instanceof PhysicalDeviceSearchCriteria){
                // Physical devices are found through EquipmentManager and written by
                // PhysicalDeviceImportExportHandler.
                EquipmentManager pdManager =  PersistenceHelper.makeEquipmentManager();
                PhysicalDeviceSearchCriteria pdSearchCriteria =(PhysicalDeviceSearchCriteria) criteria;
                Collection<PhysicalDevice> physicalDevices = pdManager.findPhysicalDevices(pdSearchCriteria);
                PhysicalDeviceImportExportHandler pdHandler = new  PhysicalDeviceImportExportHandler();
                pdHandler.exportEntityToWorkSheet(physicalDevices, workbook);
            }
        }
        // The workbook is serialized only after every criterion has been processed. Closing a
        // ByteArrayOutputStream has no effect, so its bytes can still be read afterwards.
        workbook.write(outPutStream);
        outPutStream.close();

        return outPutStream;
        
        } catch (Exception e) { 
            e.printStackTrace();
        }
        return null;
    }
    
    /**
     * Closes an InputStream, ignoring any IOException.
     * @param stream
     */
    protected void forceClose(InputStream stream) {
        // A null stream is accepted, and an IOException from close is swallowed, so importEntities
        // can call this from both of its finally blocks.
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            // Ignore
        }

    }
    
    /**
     * Reads only the first sheet. Its first non-empty row is the header, and each later row
     * becomes one model. Returns 0 when a required column is missing, when a row number is zero,
     * negative or repeated, or when more than 10000 rows carry a row number. It also returns 0
     * when parsing hits an IOException or anything else throws. Otherwise it returns 1.
     */
    public int importEntityData(InputStream wrappedStream) {
        try{
            // LinkedHashMap keeps the models in the order their rows appear in the sheet, each
            // keyed by its rowNumber value.
            Map<Integer, EntityImportExportModel> importDataModels =  new LinkedHashMap<Integer, EntityImportExportModel>();
            // Set by an invalid row number. The loop then stops, and the flag is checked after
            // parsing, so the transaction never starts.
            boolean fault = false;
            try {
                // HSSF with POIFSFileSystem reads only the binary .xls format.
                HSSFWorkbook workbook = new HSSFWorkbook(new POIFSFileSystem(wrappedStream));
                // Only sheet index 0 is read; any other sheets are ignored.
                Sheet sheet1 = workbook.getSheetAt(0);
                boolean header  = false;
                Map<String, Integer> headerDataMap = new HashMap<String, Integer>();
                List<Integer> rowNumbers = new ArrayList<Integer>();
                // cellNum is set to the column index of each header cell the iterator yields, and
                // row.getCell later treats it as a column index.
                int cellNum = 0;
                // Attribute and characteristic headers can repeat. Each occurrence gets a numbered
                // key, and these counters record how many there are. For example, headers
                // "attribute", "attribute", "characteristic" in columns 5, 6 and 7 give attr0→5,
                // attr1→6, char0→7, with numAttributes 2 and numChars 1.
                int numAttributes = 0;
                int numChars = 0;
                for (Row row : sheet1) {
                    if(header == false) {
                        for (Cell cell : row) {
                            cellNum = cell.getColumnIndex();
                            // Header cells must be text. Reading a numeric cell as a string throws
                            // in POI, and the outer catch then returns 0.
                            String value = cell.getStringCellValue();
                            
                            // Header labels that match no known value are ignored. If a
                            // single-valued label appears twice, the later column replaces the
                            // earlier one in the map.
                            if(value.equalsIgnoreCase(IMPORT_ROWNUMBER)) {
                                headerDataMap.put("rowNum", cellNum);
                            } else if(value.equalsIgnoreCase(IMPORT_ACTION)) {
                                headerDataMap.put("action", cellNum);
                            } else if(value.equalsIgnoreCase(IMPORT_ENTITYTYPE))  {
                                headerDataMap.put("entityType", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_ID)) {
                                headerDataMap.put("id", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_RANGEFROMID)) {
                                headerDataMap.put("rangeFromID", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_RANGETOID)) {
                                headerDataMap.put("rangeToID", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_QUANTITY)) {
                                headerDataMap.put("quantity", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_NAME)) {
                                headerDataMap.put("name", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_RANGEFROMNAME)) {
                                headerDataMap.put("rangeFromName", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_RANGETONAME)) {
                                headerDataMap.put("rangeToName", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_SPECIFICATION)) {
                                headerDataMap.put("spec", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_DESCRIPTION)) {
                                headerDataMap.put("desc", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_ATTRIBUTE)) {
                                headerDataMap.put(new String("attr" + numAttributes), cellNum);
                                numAttributes++;
                            } else if (value.equalsIgnoreCase(IMPORT_CHARACTERISTIC)) {
                                headerDataMap.put(new String("char" + numChars), cellNum);
                                numChars++;
                            } else if (value.equalsIgnoreCase(IMPORT_RELATEDROW)) {
                                headerDataMap.put("relatedRow", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_IPADDRESSDOMAIN)) {
                                headerDataMap.put("IPAddressDomainName", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_ADDRESSFORM)) {
                                headerDataMap.put("AddressFrom", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_PREFIXLENGTH)) {
                                headerDataMap.put("PrefixLength", cellNum);
                            } else if (value.equalsIgnoreCase(IMPORT_IPV6ADDREESTYPE)) {
                                headerDataMap.put("IPv6AddressType", cellNum);
                            }
                        }
                        
                        // The flag is set only after the whole first row has been scanned, so
                        // every later row is treated as data.
                        header = true;
                    } else {
                        EntityImportExportModel dataModel = new EntityImportExportModel();

                        // Required columns are checked only when a data row is reached. A sheet
                        // with nothing but a header row passes every check, builds no models, and
                        // still returns 1.
                        if(headerDataMap.containsKey("rowNum") == false) {
                            log.error("", IMPORT_ROWNUMBER, " column not found in excel");
                             return 0;
                        }

                        
                        // row.getCell returns null for a cell that was never defined. Such a row
                        // number, or a blank one, skips the whole row: no model is built, and the
                        // row does not count toward the 10000 limit.
                        Cell rowNumCell = row.getCell(headerDataMap.get("rowNum").intValue());
                        if(rowNumCell != null && rowNumCell.getCellType() != Cell.CELL_TYPE_BLANK) {
                            int rowNum = 0;
                            // Only numeric cells give a row number, and the fraction is dropped,
                            // so 2.7 becomes 2. A text cell such as "5" leaves rowNum at 0, which
                            // then counts as a fault.
                            if(rowNumCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                rowNum = (int)rowNumCell.getNumericCellValue();
                            }
                            // A number already used by an earlier row is a duplicate. For example,
                            // two rows both numbered 3 set fault, and parsing stops at the second
                            // one.
                            if(rowNum <= 0 || rowNumbers.contains(rowNum)) {
                                fault = true;
                                break;
                            }
                            dataModel.setRowNum(rowNum);
                            rowNumbers.add(rowNum);

                            // The required columns are checked in a fixed order: action,
                            // entityType, id, rangeFromID, rangeToID, quantity, name,
                            // rangeFromName, rangeToName, specification, description. Only the
                            // first missing one is logged before returning 0.
                            if(headerDataMap.containsKey("action") == false) {
                                log.error("", IMPORT_ACTION, " column not found in excel!");
                                return 0;
                            }
                            Cell actionCell = row.getCell(headerDataMap.get("action").intValue());
                            if(actionCell != null) {
                                // The action cell is read as a string, so a numeric action cell
                                // throws and the outer catch returns 0. Text other than the three
                                // known words sets no action.
                                String action = actionCell.getStringCellValue();
                                if(action.equalsIgnoreCase("create")) {
                                    dataModel.setAction(EntityImportAction.CREATE);
                                } else if(action.equalsIgnoreCase("associate")) {
                                    dataModel.setAction(EntityImportAction.ASSOCIATE);
                                } else if(action.equalsIgnoreCase("information")) {
                                    dataModel.setAction(EntityImportAction.INFORMATION);
                                }
                            }



                            if(headerDataMap.containsKey("entityType") == false) {
                                log.error("", IMPORT_ENTITYTYPE, " column not found in excel!");
                                return 0;
                            }
                            Cell entityTypeCell = row.getCell(headerDataMap.get("entityType").intValue());
                            if(entityTypeCell != null) {
                                // Entity type is read as a string; a numeric cell throws here, and
                                // the outer catch returns 0.
                                String entityType = entityTypeCell.getStringCellValue();
                                dataModel.setEntityType(entityType);
                            }

                            if(headerDataMap.containsKey("id") == false) {
                                log.error("", IMPORT_ID, " column not found in excel!");
                                return 0;
                            }
                            int idNum = headerDataMap.get("id").intValue();
                            Cell idCell = row.getCell(headerDataMap.get("id").intValue());
                            String ID = null;
                            if(idCell != null) {
                                // Numeric cells are cast to long before conversion, so 12345.0
                                // becomes "12345" and 1.5 becomes "1". Cell types other than
                                // numeric and string leave the value null. The range, name and
                                // optional text columns below use the same rule.
                                if(idCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                    ID = String.valueOf((long)idCell.getNumericCellValue());
                                } else if(idCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                    ID = idCell.getStringCellValue();
                                }
                            }
                            dataModel.setId(ID);
                            
                            if(headerDataMap.containsKey("rangeFromID") == false) {
                                log.error("", IMPORT_RANGEFROMID, " column not found in excel");
                                return 0;
                            }
                            Cell startIDCell = row.getCell(headerDataMap.get("rangeFromID").intValue());
                            String startID = null;
                            if(startIDCell != null) {
                                if(startIDCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                    startID = String.valueOf((long)startIDCell.getNumericCellValue());
                                } else if(startIDCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                    startID = startIDCell.getStringCellValue();
                                }
                            }
                            dataModel.setRangeFromId(startID);
                            
                            if(headerDataMap.containsKey("rangeToID") == false) {
                                log.error("", IMPORT_RANGETOID, " column not found in excel");
                                return 0;
                            }
                            Cell endIDCell = row.getCell(headerDataMap.get("rangeToID").intValue());
                            String endID = null;
                            if(endIDCell != null) {
                                if(endIDCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                    endID = String.valueOf((long)endIDCell.getNumericCellValue());
                                } else if(endIDCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                    endID = endIDCell.getStringCellValue();
                                }
                            }
                            dataModel.setRangeToId(endID);

                            if(headerDataMap.containsKey("quantity") == false) {
                                log.error("", IMPORT_QUANTITY, " column not found in excel");
                                return 0;
                            }
                            Cell quantityCell = row.getCell(headerDataMap.get("quantity").intValue());
                            // Quantity defaults to 1 when the cell is missing, blank or not
                            // numeric; a numeric value is truncated to an int.
                            int quantity = 1;
                            if(quantityCell != null && quantityCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                quantity = (int)quantityCell.getNumericCellValue();
                            }
                            dataModel.setQuantity(quantity);

                            if(headerDataMap.containsKey("name") == false) {
                                log.error("", IMPORT_NAME, " column not found in excel");
                                return 0;
                            }
                            Cell nameCell = row.getCell(headerDataMap.get("name").intValue());
                            String name = null;
                            if(nameCell != null) {
                                if(nameCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                    name = String.valueOf((long)nameCell.getNumericCellValue());
                                } else if(nameCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                    name = nameCell.getStringCellValue();
                                }
                            }
                            dataModel.setName(name);

                            if(headerDataMap.containsKey("rangeFromName") == false) {
                                log.error("", IMPORT_RANGEFROMNAME, " column not found in excel");
                                return 0;
                            }
                            Cell rangeFromNameCell = row.getCell(headerDataMap.get("rangeFromName").intValue());
                            String rangeFromName = null;
                            if(rangeFromNameCell != null) {
                                if(rangeFromNameCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                    rangeFromName = String.valueOf((long)rangeFromNameCell.getNumericCellValue());
                                } else if(rangeFromNameCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                    rangeFromName = rangeFromNameCell.getStringCellValue();
                                }
                            }
                            dataModel.setRangeFromName(rangeFromName);
                            
                            if(headerDataMap.containsKey("rangeToName") == false) {
                                log.error("", IMPORT_RANGETONAME, " column not found in excel");
                                return 0;
                            }
                            Cell rangeToNameCell = row.getCell(headerDataMap.get("rangeToName").intValue());
                            String rangeToName = null;
                            if(rangeToNameCell != null) {
                                if(rangeToNameCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                    rangeToName = String.valueOf((long)rangeToNameCell.getNumericCellValue());
                                } else if(rangeToNameCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                    rangeToName = rangeToNameCell.getStringCellValue();
                                }
                            }
                            dataModel.setRangeToName(rangeToName);
                            
                            
                            if(headerDataMap.containsKey("spec") == false) {
                                log.error("", IMPORT_SPECIFICATION, " column not found in excel");
                                return 0;
                            }
                            Cell specCell = row.getCell(headerDataMap.get("spec").intValue());
                            if(specCell != null) {
                                // Specification is read as a string only, so a numeric
                                // specification cell throws and the outer catch returns 0.
                                String spec = specCell.getStringCellValue();
                                dataModel.setSpecification(spec);
                            }

                            if(headerDataMap.containsKey("desc") == false) {
                                log.error("", IMPORT_DESCRIPTION, " column not found in excel");
                                return 0;
                            }
                            Cell descriptionCell = row.getCell(headerDataMap.get("desc").intValue());
                            // The description setter runs only when the cell exists, so a missing
                            // cell leaves the model's own default in place.
                            if(descriptionCell != null) {
                                String desc = null;
                                if(descriptionCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                    desc = String.valueOf((long)descriptionCell.getNumericCellValue());
                                } else if(descriptionCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                    desc = descriptionCell.getStringCellValue();
                                }
                                dataModel.setDescription(desc);
                            }
                            
                            // IP address columns are optional
                            if(headerDataMap.containsKey("IPAddressDomainName") == true) {
                                Cell domainCell = row.getCell(headerDataMap.get("IPAddressDomainName").intValue());
                                String ipAddressDomainName = null;
                                if(domainCell != null) {                                
                                    if(domainCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                        ipAddressDomainName = String.valueOf((long)domainCell.getNumericCellValue());
                                    } else if(domainCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                        ipAddressDomainName = domainCell.getStringCellValue();
                                    }                                
                                } 
                                dataModel.setIpAddressDomainName(ipAddressDomainName);
                            }
                            
                            if(headerDataMap.containsKey("AddressFrom") == true) {
                                Cell addressFromCell = row.getCell(headerDataMap.get("AddressFrom").intValue());
                                String addressFrom = null;
                                if(addressFromCell != null) {
                                    if(addressFromCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                        addressFrom = String.valueOf((long)addressFromCell.getNumericCellValue());
                                    } else if(addressFromCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                        addressFrom = addressFromCell.getStringCellValue();
                                    }
                                }
                                dataModel.setAddressFrom(addressFrom);
                            }
                            
                            if(headerDataMap.containsKey("IPv6AddressType") == true) {
                                Cell addressTypeCell = row.getCell(headerDataMap.get("IPv6AddressType").intValue());
                                String addressType = null;
                                if(addressTypeCell != null) {
                                    if(addressTypeCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                        addressType = String.valueOf((long)addressTypeCell.getNumericCellValue());
                                    } else if(addressTypeCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                        addressType = addressTypeCell.getStringCellValue();
                                    }
                                }
                                dataModel.setIpv6AddressType(addressType);
                            }
                            
                            if(headerDataMap.containsKey("PrefixLength") == true) {
                                Cell prefixLengthCell = row.getCell(headerDataMap.get("PrefixLength").intValue());
                                // A present prefix-length column with a blank or non-numeric cell
                                // gives 0.
                                int prefixLength = 0;
                                if(prefixLengthCell != null && prefixLengthCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                    prefixLength = (int)prefixLengthCell.getNumericCellValue();
                                }
                                dataModel.setPrefixLength(prefixLength);
                            }
                            
                            

                            // Cells that are missing or empty are skipped, so list positions need
                            // not match column positions. For example, attribute cells "a", blank,
                            // "c" give ["a", "c"].
                            Collection<String> attributes = new ArrayList<String>(numAttributes);
                            for(int attrCount = 0; attrCount < numAttributes; attrCount++) {
                                Cell attributeCell = row.getCell(headerDataMap.get("attr" + attrCount).intValue());
                                if(attributeCell != null) {
                                    String attribute = null;
                                    if(attributeCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                        attribute = String.valueOf((long)attributeCell.getNumericCellValue());
                                    } else if(attributeCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                        attribute = attributeCell.getStringCellValue();
                                    }
                                    if(Utils.isEmpty(attribute) == false) {
                                        attributes.add(attribute);
                                    }
                                }
                            }

                            dataModel.setAttributes(attributes);

                            // Characteristics follow the same rule as attributes: each numbered
                            // char key is read in header order, and empty values are dropped.
                            Collection<String> characteristics = new ArrayList<String>(numChars);
                            for(int charCount = 0; charCount < numChars; charCount++) {
                                Cell characterCell = row.getCell(headerDataMap.get("char" + charCount).intValue());
                                if(characterCell != null) {
                                    String character = null;
                                    if(characterCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                        character = String.valueOf((long)characterCell.getNumericCellValue());
                                    } else if(characterCell.getCellType() == Cell.CELL_TYPE_STRING) {
                                        character = characterCell.getStringCellValue();
                                    }
                                    if(Utils.isEmpty(character) == false) {
                                        characteristics.add(character);
                                    }
                                }
                            }

                            dataModel.setCharacteristics(characteristics);

                            // The related row number is stored as written; it is not checked
                            // against the row numbers in the sheet here. A non-numeric cell stores
                            // 0.
                            if(headerDataMap.containsKey("relatedRow") == true) {
                                int pairCellNum = headerDataMap.get("relatedRow").intValue();
                                Cell pairCell = row.getCell(pairCellNum);
                                if(pairCell != null) {
                                    int pairRowNum = 0;
                                    if(pairCell.getCellType() == Cell.CELL_TYPE_NUMERIC) {
                                        pairRowNum = (int)pairCell.getNumericCellValue();
                                    }
                                    dataModel.setAssociateRowNum(pairRowNum);
                                }
                            }

                            
                            // Only CREATE and ASSOCIATE rows are passed to processModels.
                            // INFORMATION rows go into the static infoEntities map on the handler
                            // class, which is shared rather than local to this call. A row with
                            // any other action lands in neither map.
                            if(dataModel.getAction() == EntityImportAction.CREATE || dataModel.getAction() == EntityImportAction.ASSOCIATE) {
                                importDataModels.put(dataModel.getRowNum(), dataModel);
                            } else if(dataModel.getAction() == EntityImportAction.INFORMATION) {
                                BaseEntityImportExportHandler.infoEntities.put(dataModel.getRowNum(), dataModel);
                            }
                            
                        }
                    }
                }
                
                
                // The limit is checked only after the whole sheet has been parsed, and counts only
                // rows with a valid row number: 10000 rows pass, 10001 return 0.
                if(rowNumbers.size() > 10000) {
                    log.error("", "Excel sheet has more than 10000 rows. Cannot process");
                    return 0;
                }

            } catch (IOException ioe) {
                // Only an IOException from reading the workbook ends up here; other exceptions
                // reach the outer catch.
                log.error("", ioe);
                return 0;
            }

            // Checked after the try so that a break on a bad row number also leads here; the rows
            // after that row have not been read.
            if(fault == true) {
                log.error("", "Zero or less than zero or duplicate row numbers provided");
                return 0;
            }

            // The transaction starts even when no CREATE or ASSOCIATE models were found. end runs
            // in finally, so it is called on both success and failure of processModels.
            TransactionManager txnMgr = PersistenceHelper.makeTransactionManager();
            String txToken = null;
            txToken = txnMgr.begin();
            try {
                if(importDataModels.size() != 0) {
                    BaseEntityImportExportHandler impHandler = new BaseEntityImportExportHandler();
                    if(impHandler != null) {
                        // processModels receives all the models at once within this single
                        // transaction; any exception from it is logged and gives 0.
                        impHandler.processModels(importDataModels);
                    }
                }
            } catch(Exception e) {
                log.error("", e);
                return 0;
            } finally {
                txnMgr.end(txToken);
            }
        } catch(Exception e) {
            log.error("", e);
            return 0;
        }
         // 1 means parsing and model processing finished without an exception; it is not a count
         // of entities. importEntities may still report 0 if errors were recorded in the user
         // environment.
         return 1;
    }

}
