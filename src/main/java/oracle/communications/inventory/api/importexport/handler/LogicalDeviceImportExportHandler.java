/*
 * Moves logical devices between inventory and spreadsheet rows, and finds existing devices from
 * row data. Export turns each device into a flat model (fixed columns plus "name=value" attribute
 * and characteristic strings) and writes it to an HSSF sheet. Import first runs
 * validateEntityModels, which fills the inherited ldSpecs cache, each model's singleCharMap and
 * rangeCharMap, and its bulk mode; processCreateEntities then reads that mode to pick how devices
 * are built and created through the logical device manager, so validation must come first. Search
 * turns a row model into manager criteria or a native SQL query, depending on which ranges the row
 * gives. Only the two attribute names held in attrMap are recognised on import and search,
 * compared in lower case.
 */
package oracle.communications.inventory.api.importexport.handler;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceCharacteristic;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.inventory.api.location.LocationManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.util.Utils;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class LogicalDeviceImportExportHandler extends BaseEntityImportExportHandler {

    /**
     * Export switches, read once when the class loads, each defaulting to false; an attribute is
     * written only when its switch is on and the device has a non-empty value for it.
     */
    public static final boolean EXPORT_PARTITION = SystemConfig.getInstance().getBooleanProperty(
            "ld.export.partition", false);
    public static final boolean EXPORT_OWNER = SystemConfig.getInstance().getBooleanProperty(
            "ld.export.owner", false);
    public static final boolean EXPORT_PERMISSIONS = SystemConfig.getInstance().getBooleanProperty(
            "ld.export.permissions", false);
    public static final boolean EXPORT_NEC = SystemConfig.getInstance().getBooleanProperty(
            "ld.export.networkLocationEntityCode", false);
    /**
     * The value of the second, differently spelled key is passed as the default for the first key.
     */
    public static final boolean EXPORT_DEVICEIDENTIFIER = SystemConfig.getInstance().getBooleanProperty(
            "ld.export.deviceIdentifier", SystemConfig.getInstance().getBooleanProperty(
            "ld.export.deviceIdentitfier", false));

    // Attributes which needs special handling during import and export and each
    // of them have some fixed name.
    private static final Integer DEVICEIDENTIFIER = 1;
    /**
     * Attribute lookups compare attrMap results with == against these constants; this matches
     * because the map holds these exact boxed instances, and an unknown name gives null, which
     * matches neither.
     */
    private static final Integer NEC = 2;

    /**
     * Keys are lower-case attribute names; callers lower-case the text before '=' before looking
     * it up. Any other attribute name makes validateEntityModels reject the row.
     */
    private static final Map<String, Integer> attrMap = new HashMap<String, Integer>();

    static {
        attrMap.put("deviceidentifier", DEVICEIDENTIFIER);
        attrMap.put("networklocationentitycode", NEC);

    }


    public static final Log log = LogFactory.getLog(LogicalDeviceImportExportHandler.class);

    /**
     * This method creates the LogicalDevice sheet if it does not exist yet and
     * populates it with the given LogicalDevices.
     *
     * @param logicalDevices Collection<LogicalDevice> logical device entities
     * @param workbook sheet collects LogicalDevice sheet
     */

    public void exportEntityToWorkSheet(final Collection<LogicalDevice> logicalDevices, final HSSFWorkbook workbook) {
        // An empty collection leaves the workbook untouched; no sheet is created.
        if (!Utils.isEmpty(logicalDevices)) {
            Collection<EntityImportExportModel> ldModels = convertEntityToModel(logicalDevices);

            int attributeSize = 0, charSize = 0;

            // The longest attribute list and the longest characteristic list across all models
            // decide how many header cells each block gets; for example, models with 1 and 3
            // attributes give 3 attribute headers.
            for(EntityImportExportModel ldModel : ldModels) {
                int i = ldModel.getAttributes().size();
                if(i > attributeSize)
                    attributeSize = i;

                int c = ldModel.getCharacteristics().size();
                if(c > charSize)
                    charSize = c;
            }

            int attributeStartLocation = 0, charStartLocation = 0;

            // The sheet is looked up by the inherited sheet name, so repeated calls on one
            // workbook append to the same sheet.
            HSSFSheet worksheet = workbook.getSheet(LD_SHEET_NAME);

            // The header is written only when the sheet is created in this call.
            if(worksheet == null) {
                worksheet = workbook.createSheet(LD_SHEET_NAME);
                HSSFRow header = worksheet.createRow(0);

                int cellNum = 0;
                HSSFCell headerSerialNo = header.createCell(cellNum++);
                headerSerialNo.setCellValue(BaseEntityImportExportHandler.EXPORT_SNO);

                HSSFCell headerEntityType = header.createCell(cellNum++);
                headerEntityType.setCellValue(BaseEntityImportExportHandler.EXPORT_ENTITYTYPE);

                HSSFCell headerID = header.createCell(cellNum++);
                headerID.setCellValue(BaseEntityImportExportHandler.EXPORT_ID);

                HSSFCell headerName = header.createCell(cellNum++);
                headerName.setCellValue(BaseEntityImportExportHandler.EXPORT_NAME);

                HSSFCell headerSpecification = header.createCell(cellNum++);
                headerSpecification.setCellValue(BaseEntityImportExportHandler.EXPORT_SPEC);

                HSSFCell headerDescription = header.createCell(cellNum++);
                headerDescription.setCellValue(BaseEntityImportExportHandler.EXPORT_DESC);

                // Example: with attributeSize 2 the attribute headers go in cells 6 and 7 and
                // charStartLocation becomes 8; with attributeSize 0 the loop does not run and
                // characteristics start at cell 6.
                attributeStartLocation = cellNum;
                charStartLocation = attributeStartLocation;

                for(int i = attributeStartLocation; i < (attributeStartLocation + attributeSize); i++) {
                    HSSFCell attribute = header.createCell(i);
                    attribute.setCellValue(BaseEntityImportExportHandler.EXPORT_ATTR);
                    charStartLocation = i+1;
                }

                for(int i = charStartLocation; i < (charStartLocation + charSize); i++) {
                    HSSFCell attribute = header.createCell(i);
                    attribute.setCellValue(BaseEntityImportExportHandler.EXPORT_CHAR);
                }

            } else {
                // The sheet already exists: attributes follow the six fixed columns 0 to 5, and
                // characteristics go under the sheet's first characteristic header.
                attributeStartLocation = 6;
                charStartLocation = findCharStartLocation(worksheet.getRow(0), attributeStartLocation);
            }

            // Rows are appended after the last existing row; on a freshly created sheet that is
            // row 1, just below the header.
            int currRowNum = worksheet.getLastRowNum() + 1;

            for(EntityImportExportModel ld : ldModels) {
                HSSFRow row1 = worksheet.createRow(currRowNum);
                int dataCellNum = 0;
                HSSFCell sNo = row1.createCell(dataCellNum++);
                // The serial number column holds the row index as text, so the first data row of a
                // new sheet shows "1".
                sNo.setCellValue(""+currRowNum);

                HSSFCell entityType = row1.createCell(dataCellNum++);
                entityType.setCellValue(ld.getEntityType());

                HSSFCell id = row1.createCell(dataCellNum++);
                id.setCellValue(ld.getId());

                HSSFCell cellName = row1.createCell(dataCellNum++);
                cellName.setCellValue(ld.getName());

                HSSFCell SpecCell = row1.createCell(dataCellNum++);
                SpecCell.setCellValue(ld.getSpecification());

                HSSFCell descripCell = row1.createCell(dataCellNum++);
                descripCell.setCellValue(ld.getDescription());

                // Attributes fill consecutive cells from attributeStartLocation, and
                // characteristics restart at charStartLocation, so each block lines up under its
                // own headers even when a device has fewer entries than the widest one.
                Collection<String> atts = ld.getAttributes();
                int attIndex = attributeStartLocation;
                for(String s : atts) {
                    HSSFCell attCell = row1.createCell(attIndex);
                    attCell.setCellValue(s);
                    attIndex++;
                }

                attIndex = charStartLocation;
                atts = ld.getCharacteristics();
                for(String s : atts) {
                    HSSFCell attCell = row1.createCell(attIndex);
                    attCell.setCellValue(s);
                    attIndex++;
                }

                currRowNum++;
            }
        }

    }

    /**
     * Builds one model per device, in iteration order, with "key=value" strings that import and
     * search later split at the first '='.
     */
    public Collection<EntityImportExportModel> convertEntityToModel(final Collection<LogicalDevice> logicalDevices) {
        Collection<EntityImportExportModel> ldModels = new ArrayList<EntityImportExportModel>(logicalDevices.size());
        for(LogicalDevice logicalDevice : logicalDevices) {
            EntityImportExportModel ldModel = new EntityImportExportModel();
            ldModel.setEntityType("LogicalDevice");
            ldModel.setId(logicalDevice.getId());
            ldModel.setName(logicalDevice.getName());
            // The model stores the specification's name, which import later resolves back to a
            // specification through ldSpecs.
            ldModel.setSpecification(logicalDevice.getSpecification().getName());
            ldModel.setDescription(logicalDevice.getDescription());

            Collection<String> attributes = new ArrayList<String>();
            // Partition, owner and permissions are written when enabled, but they are not keys in
            // attrMap, so the validator rejects a row that carries them.
            if (EXPORT_PARTITION && !Utils.isEmpty(logicalDevice.getPartition())) {
                attributes.add("partition=" + logicalDevice.getPartition());
            }
            if (EXPORT_OWNER && !Utils.isEmpty(logicalDevice.getOwner())) {
                attributes.add("owner=" + logicalDevice.getOwner());
            }
            if (EXPORT_PERMISSIONS && !Utils.isEmpty(logicalDevice.getPermissions())) {
                attributes.add("permissions=" + logicalDevice.getPermissions());
            }
            if (EXPORT_NEC && !Utils.isEmpty(logicalDevice.getNetworkLocationEntityCode())) {
                attributes.add("networkLocationEntityCode=" + logicalDevice.getNetworkLocationEntityCode());
            }
            if (EXPORT_DEVICEIDENTIFIER && !Utils.isEmpty(logicalDevice.getDeviceIdentifier())) {
                attributes.add("deviceIdentifier=" + logicalDevice.getDeviceIdentifier());
            }
            ldModel.setAttributes(attributes);

            Collection<String> characteristics = new ArrayList<String>();
            Set<LogicalDeviceCharacteristic> ldChars = logicalDevice.getCharacteristics();
            // Characteristics with an empty value are left out, so the exported list can be
            // shorter than the device's characteristic set.
            for(LogicalDeviceCharacteristic ldCharacteristic : ldChars) {
                if (!Utils.isEmpty(ldCharacteristic.getValue())) {
                    characteristics.add(ldCharacteristic.getName() + "=" + ldCharacteristic.getValue());
                }
            }

            ldModel.setCharacteristics(characteristics);

            ldModels.add(ldModel);
        }
        return ldModels;

    }

    /**
     * Validates the whole batch, then creates devices row by row. A failed check or a
     * ValidationException stops the batch before anything is created; the method returns 0 on
     * every path.
     */
    public int processCreateEntities(List<EntityImportExportModel> creationDataModels) {
        try {
            // Validation also sets each model's bulk mode and characteristic maps, which the
            // creation switch below and the populate methods read.
            if(!validateEntityModels(creationDataModels)) {
                log.error("", new Object[]{"Validation failed"});
                return 0;
            }
        } catch (ValidationException ve) {
            log.error("", new Object[]{"Validation failed"});
            return 0;
        }

        // singleLDModels buffers devices from rows without an associated row, across rows, so they
        // are created and committed in batches rather than one by one.
        LogicalDeviceManager ldManager = PersistenceHelper.makeLogicalDeviceManager();
        Collection<LogicalDevice> singleLDModels = new ArrayList<LogicalDevice>();

        try {
            for(EntityImportExportModel ldDataModel : creationDataModels) {
                // A row tied to another row is created and committed at once, so
                // processAssociation receives the created devices from this row alone. SINGLE
                // builds one device; BULK and BULK_SINGLE expand to quantity devices through
                // PopulateEntitiesFromModel.
                if(ldDataModel.getAssociateRowNum() != 0) {

                    List<LogicalDevice> lds = new ArrayList<LogicalDevice>();

                    switch(ldDataModel.getBulkModel()) {
                    case SINGLE:
                        LogicalDevice ld = ldManager.makeLogicalDevice();
                        populateEntityFromModel(ldDataModel, ld);
                        lds.add(ld);
                        break;

                    case BULK:
                        lds.clear();
                        PopulateEntitiesFromModel(ldDataModel, lds);
                        break;

                    case BULK_SINGLE:
                        PopulateEntitiesFromModel(ldDataModel, lds);
                        break;
                    }

                    // The list returned by the manager, not the built one, is what gets
                    // associated.
                    lds = ldManager.createLogicalDevice(lds);
                    processAssociation(ldDataModel, lds);
                    //Commit current transaction
                    ldManager.flushTransaction(true);

                } else {
                    switch (ldDataModel.getBulkModel()) {
                    case SINGLE:
                        LogicalDevice ld = ldManager.makeLogicalDevice();
                        populateEntityFromModel(ldDataModel, ld);
                        singleLDModels.add(ld);
                        // When the buffer reaches FLUSH_BUFFER_SIZE it is created and committed,
                        // then cleared so the next device starts a new batch.
                        if(singleLDModels.size() >= FLUSH_BUFFER_SIZE) {
                            ldManager.createLogicalDevice(singleLDModels);
                            //Commit current transaction
                            ldManager.flushTransaction(true);
                            singleLDModels.clear();
                        }
                        break;

                    // BULK builds one template device and lets the manager create quantity devices
                    // starting at rangeFromId; for specs with generated IDs the validator
                    // guarantees rangeFromId is empty here.
                    case BULK:
                        ld = ldManager.makeLogicalDevice();
                        populateEntityFromModel(ldDataModel, ld);
                        ldManager.createLogicalDevices(ldDataModel.getRangeFromId(), ldDataModel.getQuantity(), ld);
                        break;

                    // BULK_SINGLE devices each carry their own incremented name, ID or
                    // characteristic values, and share the batching buffer with SINGLE rows.
                    case BULK_SINGLE:
                        List<LogicalDevice> lds = new ArrayList<LogicalDevice>();
                        PopulateEntitiesFromModel(ldDataModel, lds);
                        for(LogicalDevice tempLD : lds) {
                            singleLDModels.add(tempLD);
                            if(singleLDModels.size() >= FLUSH_BUFFER_SIZE) {
                                ldManager.createLogicalDevice(singleLDModels);
                                //Commit current transaction
                                ldManager.flushTransaction(true);
                                singleLDModels.clear();
                            }
                        }
                        break;
                    }
                }
            }
            // Creates and commits whatever is left in the buffer after the last row, when fewer
            // than FLUSH_BUFFER_SIZE devices remain.
            if(!Utils.isEmpty(singleLDModels)) {
                ldManager.createLogicalDevice(singleLDModels);
                //Commit current transaction
                ldManager.flushTransaction(true);
            }
        } catch (Exception e) {
            // Any exception ends processing of the remaining rows; batches already committed by
            // flushTransaction stay in place.
            log.error("", e, new Object[]{});
        }

        return 0;
    }

    /**
     * Fills one device from a validated SINGLE or BULK row. The specification comes from the
     * ldSpecs cache filled during validation and is reconnected when detached before use. Returns
     * 1.
     */
    public int populateEntityFromModel(EntityImportExportModel dataModel, LogicalDevice ld) {
        LogicalDeviceSpecification ldSpec = ldSpecs.get(dataModel.getSpecification());
        if(ldSpec.isDetached()) {
            ldSpec = (LogicalDeviceSpecification) ldSpec.connect();
        }

        ld.setSpecification(ldSpec);
        // When the name column is empty the rangeFromName text is used as the name unchanged; for
        // a SINGLE row the validator does not require it to be numeric.
        ld.setName(Utils.isEmpty(dataModel.getName()) ? dataModel.getRangeFromName() : dataModel.getName());
        // The ID is copied only for specs that take manual IDs; otherwise it is left for the
        // system to generate.
        if(ldSpec.getEnterIdManually()) {
            ld.setId(dataModel.getId());
        }
        ld.setDescription(dataModel.getDescription());

        List<String> attributes = (List<String>)dataModel.getAttributes();

        for(String attribute : attributes) {
            if(!Utils.isEmpty(attribute)) {
                // The attribute name is the text before the first '=' and the value the text after
                // it.
                String attr = attribute.substring(0, attribute.indexOf("="));
                // The location found by name decides the fields: a PropertyLocation is set
                // directly with no network entity code, while any other result is cast to
                // NetworkEntityCode and its property location is copied too.
                if (attrMap.get(attr.toLowerCase()) == NEC) {
                    // Retrieve NEC or PropertyLocation by name
                    String necValue = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                    LocationManager locationManager = PersistenceHelper.makeLocationManager();
                    NetworkEntityLocation networkEntityLocation = null;
                    if (!Utils.isEmpty(necValue)) {
                        try {
                            networkEntityLocation = locationManager.findNetworkEntityLocation(necValue);
                        } catch (ValidationException e) {
                            log.error("", new Object[]{
                                "Exception in finding network location"});
                        }

                        if (networkEntityLocation instanceof PropertyLocation) {
                            ld.setNetworkEntityCode(null);
                            ld.setPropertyLocation((PropertyLocation) networkEntityLocation);
                        } else {
                            ld.setNetworkEntityCode((NetworkEntityCode) networkEntityLocation);
                            ld.setPropertyLocation(((NetworkEntityCode)networkEntityLocation).getPropertyLocation());
                        }
                    }
                } else if (attrMap.get(attr.toLowerCase()) == DEVICEIDENTIFIER) {
                    String deviceIdentifier = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                    ld.setDeviceIdentifier(deviceIdentifier);
                }
            }
        }

        LogicalDeviceCharacteristic ldChar = null;
        // Characteristics are built only for names that the spec defines and that validation
        // stored in singleCharMap; the new set replaces any the device held.
        Set<LogicalDeviceCharacteristic> ldChars = new HashSet<LogicalDeviceCharacteristic>();

        HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
        charSpecs = CharacteristicHelper.getCharacteristicSpecifications(ldSpec);

        for(CharacteristicSpecification charSpec : charSpecs) {
            if(dataModel.singleCharMap.get(charSpec.getName()) != null) {
                ldChar = ld.makeCharacteristicInstance();
                ldChar.setName(charSpec.getName());
                ldChar.setValue(dataModel.singleCharMap.get(charSpec.getName()));
                ldChar.setCharacteristicSpecification(charSpec);

                ldChars.add(ldChar);
            }
        }

        ld.setCharacteristics(ldChars);

        return 1;
    }

    @Override
    public boolean validateEntityModels(List<EntityImportExportModel> dataModels) throws ValidationException {
        for(EntityImportExportModel ldModel : dataModels) {
            if(!ldModel.getEntityType().equals("LogicalDevice")) {
                log.error("", new Object[]{
                    "Not a LogicalDeviceModel from rowNumber ", ldModel.getRowNum()});
                return false;
            }

            // Every row must carry an action; the model's action object itself must not be null.
            if(Utils.isEmpty(ldModel.getAction().getValue())) {
                log.error("", new Object[]{
                    "Action not defined for row with rowNumber ", ldModel.getRowNum()});
                return false;
            }

            if(Utils.isEmpty(ldModel.getSpecification())) {
                log.error("", new Object[]{
                    "Specification not defined for row with rowNumber ", ldModel.getRowNum()});
                return false;
            }

            LogicalDeviceSpecification ldSpec = null;
            // A cache hit avoids a lookup; on a miss the spec is fetched by name and cached for
            // the populate methods, and an unknown spec fails the row.
            if(!Utils.isEmpty(ldSpecs.keySet()) && (ldSpecs.keySet().contains(ldModel.getSpecification()))) {
                ldSpec = ldSpecs.get(ldModel.getSpecification());
            } else {
                ldSpec = EntityUtils.getSpecification(LogicalDeviceSpecification.class, ldModel.getSpecification());
                if(ldSpec == null) {
                    log.error("", new Object[]{
                        "Specification mentioned in row with rowNumber ", ldModel.getRowNum(), " not found in Inventory."});
                    return false;
                } else {
                    ldSpecs.put(ldModel.getSpecification(), ldSpec);
                }
            }

            // Quantity must be at least 1; it is also the number of devices a bulk row expands to.
            if(ldModel.getQuantity() < 1) {
                log.error("", new Object[]{
                    "Quantity cannot be zero or less than zero in row with rowNumber ", ldModel.getRowNum()});
                return false;
            }

            // Range-to values are used only by search; a creation row that gives them is rejected.
            if(!Utils.isEmpty(ldModel.getRangeToId()) || !Utils.isEmpty(ldModel.getRangeToName())) {
                log.error("", new Object[]{
                    "LogicalDevice Model do not require rangeToID or rangeToName in row with rowNumber ", ldModel.getRowNum()});
                return false;
            }

            // Quantity && ID handling
            if(ldSpec.getEnterIdManually()) {
                // User has to provide the ID of the LD
                if(Utils.isEmpty(ldModel.getId())) {
                    // one of the rangeFromID is supposed to be present
                    if(Utils.isEmpty(ldModel.getRangeFromId())) {
                        // Rules for manual-ID specs: with an ID, quantity must be 1 and
                        // rangeFromId empty; without an ID, rangeFromId is required, quantity must
                        // exceed 1, and rangeFromId must parse as a long.
                        log.error("", new Object[]{
                            "LogicalDevice Spec needs manual ID in row with rowNumber ", ldModel.getRowNum()});
                        return false;
                    } else {
                        // Quantity must be more than one. This will
                        // lead to Bulk LD creation
                        if(ldModel.getQuantity() == 1) {
                            log.error("", new Object[]{
                                "Quantity needs to be set with rangeFromID in row with rowNumber ", ldModel.getRowNum()});
                            return false;
                        } else {
                            try {
                                // The parsed value is discarded; this only checks that the text is
                                // numeric, so "0042" passes and keeps its leading zeros for
                                // PopulateEntitiesFromModel.
                                Long.valueOf(ldModel.getRangeFromId()).longValue();
                            } catch(NumberFormatException nfe) {
                                log.error("", new Object[]{
                                    "rangeFromID is not number in row with rowNumber ", ldModel.getRowNum()});
                                return false;
                            }
                        }
                        // Example: a manual-ID spec with rangeFromId "0042" and quantity 3 becomes
                        // BULK, giving IDs 0042, 0043 and 0044.
                        ldModel.setBulkModel(EntityImportExportModel.BULKMODEL.BULK);
                    }
                } else {
                    if(ldModel.getQuantity() > 1) {
                        log.error("", new Object[]{
                            "ID and quantity cannot be set together in row with rowNumber ", ldModel.getRowNum()});
                        return false;
                    } else if(!Utils.isEmpty(ldModel.getRangeFromId())) {
                        log.error("", new Object[]{
                            "ID and rangeFromID cannot be set together in row with rowNumber ", ldModel.getRowNum()});
                        return false;
                    }
                }
            } else {
                // ID to be auto generated
                if(!(Utils.isEmpty(ldModel.getId()) && Utils.isEmpty(ldModel.getRangeFromId()))) {
                    // Specs with generated IDs accept neither an ID nor rangeFromId; quantity
                    // above 1 makes the row BULK.
                    log.error("", new Object[]{
                        "ID or rangeFromID cannot be provided for autogenerated ID specs in row with rowNumber ", ldModel.getRowNum()});
                    return false;
                }
                if(ldModel.getQuantity() > 1) {
                    // Bulk LD creation
                    ldModel.setBulkModel(EntityImportExportModel.BULKMODEL.BULK);
                }
            }

            // Exactly one of name and rangeFromName must be given.
            if(!Utils.isEmpty(ldModel.getName()) && !Utils.isEmpty(ldModel.getRangeFromName())) {
                log.error("", new Object[]{
                    "Name and RangeFromName cannot be provided together in row with rowNumber ", ldModel.getRowNum()});
                return false;
            } else if (Utils.isEmpty(ldModel.getName()) && Utils.isEmpty(ldModel.getRangeFromName())) {
                // Both cannot be null
                log.error("", new Object[]{
                    "Name and RangeFromName both cannot be left blank in row with rowNumber ", ldModel.getRowNum()});
                return false;
            } else if(ldModel.getBulkModel() != EntityImportExportModel.BULKMODEL.SINGLE && !Utils.isEmpty(ldModel.getRangeFromName())) {
                // A multi-device row with rangeFromName needs an integer start and becomes
                // BULK_SINGLE, so each device gets its own name; for example "0099" with quantity
                // 3 gives 0099, 0100 and 0101. BULK remains only when a plain name is shared by
                // all devices.
                try {
                    new BigInteger(ldModel.getRangeFromName());
                } catch(NumberFormatException nfe) {
                    log.error("", new Object[]{
                        "rangeFromName is not number in row with rowNumber ", ldModel.getRowNum()});
                    return false;
                }

                ldModel.setBulkModel(EntityImportExportModel.BULKMODEL.BULK_SINGLE);
            }

            // Attributes are checked after the bulk mode is settled because the network entity
            // code rule below depends on it.
            List<String> attributes = (List<String>)ldModel.getAttributes();
            String attrValue = null;
            if(!Utils.isEmpty(attributes)) {
                for(String attribute : attributes) {
                    if(!Utils.isEmpty(attribute)) {
                        // The name is the text before the first '='; an attribute with no '='
                        // makes this substring throw.
                        String attr = attribute.substring(0, attribute.indexOf("="));
                        if(!attrMap.containsKey(attr.toLowerCase())) {
                            log.error("", new Object[]{
                                attr, " Attribute not found for LogicalDevice in row with rowNumber ", ldModel.getRowNum()});
                            return false;
                        } else if(attrMap.get(attr.toLowerCase()) == NEC) {
                            attrValue = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                            LocationManager locationManager = PersistenceHelper.makeLocationManager();
                            NetworkEntityLocation networkEntityLocation = null;
                            if(!Utils.isEmpty(attrValue)) {
                                // The location must exist in inventory; a network entity code, as
                                // opposed to a property location, is allowed only on rows that
                                // create one device.
                                networkEntityLocation = locationManager.findNetworkEntityLocation(attrValue);
                                if (networkEntityLocation == null) {
                                    log.error("", new Object[]{
                                        "NetworkEntityLocation mentioned in row with rowNumber ", ldModel.getRowNum(), " not found in Inventory"});
                                    return false;
                                } else {
                                    if (networkEntityLocation instanceof NetworkEntityCode
                                            && (ldModel.getBulkModel() != EntityImportExportModel.BULKMODEL.SINGLE)) {
                                        log.error("", new Object[]{
                                            attrValue, " NetworkEntityCode cannot be provided when more than one LogicalDevices are getting created in row with rowNumber ", ldModel.getRowNum()});
                                        return false;
                                    }
                                }
                            }

                        } else if (attrMap.get(attr.toLowerCase()) == DEVICEIDENTIFIER) {
                            if(ldModel.getBulkModel() != EntityImportExportModel.BULKMODEL.SINGLE) {
                                log.error("", new Object[]{
                                    "Same DeviceIndentifier cannot be set for more than one LD. rowNumber : ", ldModel.getRowNum()});
                            }
                        }
                    }

                }
            }

            List<String> characteristics = (List<String>)ldModel.getCharacteristics();

            String charName = null, charValue = null;
            for(String chars : characteristics) {
                if(!Utils.isEmpty(chars)) {
                    // Splits at the first '=', so a value may itself contain '='. An entry with no
                    // '=' rejects the row.
                    if(chars.indexOf("=") < 0) {
                        log.error("", new Object[]{
                            "Characteristic must be given as name=value. rowNumber : ", ldModel.getRowNum()});
                        return false;
                    }
                    charName = chars.substring(0, chars.indexOf("="));
                    charValue = chars.substring(chars.indexOf("=") + 1, chars.length());

                    // A name such as "port.rangeFrom=007" is cut at its first '.', stored as port
                    // -> "007" in rangeCharMap, and makes the row BULK_SINGLE so each device gets
                    // the next value.
                    if(charName.contains(".rangeFrom")) {
                        // rangeFrom characteristic: the value is incremented for
                        // each LogicalDevice created from this row
                        if(ldModel.getBulkModel() != EntityImportExportModel.BULKMODEL.SINGLE) {
                            charName = charName.substring(0, charName.indexOf("."));
                            try {
                                new BigInteger(charValue);
                            } catch(NumberFormatException nfe) {
                                log.error("", new Object[]{
                                    "rangeFromCharacteristic cannot be alphanumeric. rowNumber : ",ldModel.getRowNum()});
                                return false;
                            }

                            ldModel.rangeCharMap.put(charName, charValue);
                            ldModel.setBulkModel(EntityImportExportModel.BULKMODEL.BULK_SINGLE);
                        } else {
                            log.error("", new Object[]{
                                "rangeFrom Characteristic is not supported for single Entity creation. rowNumber : ",ldModel.getRowNum()});
                            return false;
                        }
                    } else {
                        // Plain characteristics go to singleCharMap; a repeated name keeps the
                        // last value given.
                        ldModel.singleCharMap.put(charName, charValue);
                    }

                }
            }

            // Spec characteristics are indexed by name so both maps can be checked: every name
            // must belong to the spec, and range names must also be text fields.
            HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
            charSpecs = CharacteristicHelper.getCharacteristicSpecifications(ldSpec);
            Map<String, CharacteristicSpecification> charMap = new HashMap<String, CharacteristicSpecification>();

            for(CharacteristicSpecification charSpec : charSpecs) {
                charMap.put(charSpec.getName(), charSpec);
            }

            if(ldModel.singleCharMap.size() > 0) {
                for(String characteristic : ldModel.singleCharMap.keySet()) {
                    if(!charMap.keySet().contains(characteristic)) {
                        log.error("", new Object[]{
                            "wrong characteristic provided. rowNumber : ", ldModel.getRowNum()});
                        return false;
                    }
                }
            }

            for(String characteristic : ldModel.rangeCharMap.keySet()) {
                if(!charMap.keySet().contains(characteristic)) {
                    log.error("", new Object[]{
                        "wrong characteristic provided. rowNumber : ", ldModel.getRowNum()});
                    return false;
                } else if(charMap.get(characteristic).getControlType() != ControlType.TEXT_FIELD) {
                    log.error("", new Object[]{
                        "rangeFrom is provided for non-text field type of characteristic. rowNumber : ", ldModel.getRowNum()});
                    return false;
                }
            }
        }

        return true;
    }

    /**
     * Builds quantity unsaved devices for one validated row and appends them to the caller's list;
     * the caller creates them. Names, manual IDs and rangeFrom characteristics are numbered from
     * their start values, keeping leading zeros.
     */
    public boolean PopulateEntitiesFromModel(EntityImportExportModel ldDataModel, List<LogicalDevice> lds) {
        // Gets called during Bulk creation
        LogicalDeviceManager ldManager = PersistenceHelper.makeLogicalDeviceManager();
        LogicalDeviceSpecification ldSpec = ldSpecs.get(ldDataModel.getSpecification());
        if(ldSpec.isDetached()) {
            ldSpec = (LogicalDeviceSpecification) ldSpec.connect();
        }

        for(int count = 0; count < ldDataModel.getQuantity(); count++) {
            LogicalDevice ld = ldManager.makeLogicalDevice();
            ld.setSpecification(ldSpec);
            ld.setName(ldDataModel.getName());
            if(!Utils.isEmpty(ldDataModel.getRangeFromName())) {
                String nameLeadingZeroes = "";
                // Counts leading '0' characters but never the last character, so "000" gives two
                // zeros and "0" gives none.
                for(int i=0;i<ldDataModel.getRangeFromName().length()-1&&ldDataModel.getRangeFromName().charAt(i)=='0';i++) {
                    nameLeadingZeroes += "0";
                }

                BigInteger rangeStartName = new BigInteger(ldDataModel.getRangeFromName());
                // Keeps the start value's leading zeros but drops one for each digit the number
                // has gained over the start value. For example, with rangeFromName "0099" the step
                // count=1 gives 100, which is longer than 99, so the name is "0" + "100" = "0100".
                int nameGrowth = rangeStartName.add(new BigInteger(Integer.toString(count))).toString().length() - rangeStartName.toString().length();
                if(nameGrowth > 0) {
                    nameLeadingZeroes = nameLeadingZeroes.substring(Math.min(nameGrowth, nameLeadingZeroes.length()));
                }

                // The device name is the padded start value plus count, so devices are numbered in
                // build order.
                rangeStartName = rangeStartName.add(new BigInteger(Integer.toString(count)));
                ld.setName(nameLeadingZeroes+rangeStartName.toString());
            }
            // Only reached for BULK rows of manual-ID specs, where validation guarantees
            // rangeFromId is set and parses as a long.
            if(ldSpec.getEnterIdManually()) {
                // Start from the rangeFromID value and create LDs with
                // continuous digits
                String idLeadingZeroes = "";
                long startID = Long.valueOf(ldDataModel.getRangeFromId());
                for(int i=0;i<ldDataModel.getRangeFromId().length()-1&&ldDataModel.getRangeFromId().charAt(i)=='0';i++) {
                    idLeadingZeroes+="0";
                }

                // Same padding rule as names: "0042" with count 2 gives "0044", and "0099" with
                // count 1 gives 100, one digit longer, so "0100".
                int idGrowth = Long.valueOf(startID + count).toString().length() - Long.valueOf(startID).toString().length();
                if(idGrowth > 0) {
                    idLeadingZeroes = idLeadingZeroes.substring(Math.min(idGrowth, idLeadingZeroes.length()));
                }

                startID+=count;
                ld.setId(idLeadingZeroes+Long.valueOf(startID).toString());
            }
            ld.setDescription(ldDataModel.getDescription());

            List<String> attributes = (List<String>)ldDataModel.getAttributes();
            String attrValue = null, attr = null;

            // Each device receives the same network location and device identifier taken from the
            // row.
            for(String attribute : attributes) {
                if(!Utils.isEmpty(attribute)) {
                    attr = attribute.substring(0, attribute.indexOf("="));
                    if(attrMap.get(attr.toLowerCase()) == NEC) {
                        // Retrieve NEC by name
                        attrValue = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                        LocationManager locationManager = PersistenceHelper.makeLocationManager();
                        NetworkEntityLocation networkEntityLocation = null;
                        if(!Utils.isEmpty(attrValue)) {
                            try {
                                networkEntityLocation = locationManager.findNetworkEntityLocation(attrValue);
                            } catch (ValidationException e) {
                                log.error("", new Object[]{
                                    "Exception in finding network location"});
                            }
                            if (networkEntityLocation instanceof PropertyLocation) {
                                ld.setNetworkEntityCode(null);
                                ld.setPropertyLocation((PropertyLocation) networkEntityLocation);
                            } else {
                                ld.setNetworkEntityCode((NetworkEntityCode) networkEntityLocation);
                                ld.setPropertyLocation(((NetworkEntityCode)networkEntityLocation).getPropertyLocation());
                            }
                        }
                    } else if (attrMap.get(attr.toLowerCase()) == DEVICEIDENTIFIER) {
                        attrValue = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                        ld.setDeviceIdentifier(attrValue);
                    }
                }
            }

            LogicalDeviceCharacteristic ldChar = null;
            Set<LogicalDeviceCharacteristic> ldChars = new HashSet<LogicalDeviceCharacteristic>();

            HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
            charSpecs = CharacteristicHelper.getCharacteristicSpecifications(ldSpec);

            // A spec characteristic found in singleCharMap takes its fixed value; otherwise a
            // rangeCharMap entry is incremented per device.
            for(CharacteristicSpecification charSpec : charSpecs) {
                if(ldDataModel.singleCharMap.get(charSpec.getName()) != null) {
                    ldChar = ld.makeCharacteristicInstance();
                    ldChar.setName(charSpec.getName());
                    ldChar.setValue(ldDataModel.singleCharMap.get(charSpec.getName()));
                    ldChar.setCharacteristicSpecification(charSpec);

                    ldChars.add(ldChar);

                } else if (ldDataModel.rangeCharMap.get(charSpec.getName()) != null) {
                    String charValue = ldDataModel.rangeCharMap.get(charSpec.getName());
                    String charLeadingZeroes = "";
                    for(int i=0;i<charValue.length()-1&&charValue.charAt(i)=='0';i++) {
                        charLeadingZeroes += "0";
                    }
                    BigInteger charStartValue = new BigInteger(charValue);
                    // Example: start "007" keeps "00"; at count 3 the value is 10, one digit
                    // longer than 7, so one zero is dropped and the result is "010".
                    int charGrowth = charStartValue.add(new BigInteger(Integer.toString(count))).toString().length() - charStartValue.toString().length();
                    if(charGrowth > 0) {
                        charLeadingZeroes = charLeadingZeroes.substring(Math.min(charGrowth, charLeadingZeroes.length()));
                    }

                    charStartValue = charStartValue.add(new BigInteger(Integer.toString(count)));
                    charValue = charLeadingZeroes+charStartValue.toString();

                    ldChar = ld.makeCharacteristicInstance();
                    ldChar.setName(charSpec.getName());
                    ldChar.setValue(charValue);
                    ldChar.setCharacteristicSpecification(charSpec);

                    ldChars.add(ldChar);
                }
            }

            ld.setCharacteristics(ldChars);
            lds.add(ld);
        }

        return true;
    }

    @Override
    public List<LogicalDevice> findEntities(EntityImportExportModel ldModel) {
        List<LogicalDevice> lds = new ArrayList<LogicalDevice>();

        boolean attrRange = false, charRange = false;
        String rangeChar = null, startValue = null, lastValue = null;

        try {
            LogicalDeviceManager ldManager = PersistenceHelper.makeLogicalDeviceManager();
            LogicalDeviceSearchCriteria ldCriteria = ldManager.makeLogicalDeviceSearchCriteria();

            if (!Utils.isEmpty(ldModel.getSpecification())) {
                CriteriaItem specItem = ldCriteria.makeCriteriaItem();
                specItem.setName("specification");
                specItem.setOperator(CriteriaOperator.EQUALS);
                specItem.setValue(ldModel.getSpecification());

                LogicalDeviceSpecification ldSpec = null;
                // Shares the ldSpecs cache with validation; a spec name that is not found leaves a
                // null spec on the criteria.
                if(!Utils.isEmpty(ldSpecs.keySet()) && ldSpecs.keySet().contains(ldModel.getSpecification())) {
                    ldSpec = ldSpecs.get(ldModel.getSpecification());
                } else {
                    ldSpec = EntityUtils.getSpecification(LogicalDeviceSpecification.class, ldModel.getSpecification());
                    if(ldSpec != null) {
                        ldSpecs.put(ldModel.getSpecification(), ldSpec);
                    }
                }

                ldCriteria.setLogicalDeviceSpecification(ldSpec);
            }

            if (!Utils.isEmpty(ldModel.getId())) {
                CriteriaItem idItem = ldCriteria.makeCriteriaItem();
                idItem.setName("id");
                idItem.setOperator(CriteriaOperator.EQUALS);
                idItem.setValue(ldModel.getId());
                ldCriteria.setId(idItem);
            }

            // An ID range needs both ends; a single end is ignored.
            if(!(Utils.isEmpty(ldModel.getRangeFromId()) || Utils.isEmpty(ldModel.getRangeToId()))) {
                ldCriteria.setIDRange(ldModel.getRangeFromId(), ldModel.getRangeToId());
                attrRange = true;
            }

            if (!Utils.isEmpty(ldModel.getName())) {
                 CriteriaItem nameItem = ldCriteria.makeCriteriaItem();
                 nameItem.setName("name");
                 nameItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                 nameItem.setValue(ldModel.getName());
                 ldCriteria.setName(nameItem);
            }
            // A name range needs both ends and counts as the row's one allowed range, together
            // with an ID range or a characteristic range.
            if(!(Utils.isEmpty(ldModel.getRangeFromName()) || Utils.isEmpty(ldModel.getRangeToName()))) {
                if(attrRange) {
                    log.error("", new Object[]{
                            "Only one search by range is allowed per row. rowNumber : ", ldModel.getRowNum()});
                    return lds;
                }
                attrRange = true;
            }
            List<String> attributes = (List<String>)ldModel.getAttributes();
            String attrValue = null, attr = null;

            if(!Utils.isEmpty(attributes)) {
                for(String attribute : attributes) {
                    if(!Utils.isEmpty(attribute)) {
                        attr = attribute.substring(0, attribute.indexOf("="));
                        // Network entity code and device identifier become case-insensitive
                        // criteria; empty values add no criterion.
                        if(attrMap.get(attr.toLowerCase()) == NEC) {
                            attrValue = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                            if(!Utils.isEmpty(attrValue)) {
                                CriteriaItem necItem = ldCriteria.makeCriteriaItem();
                                necItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                                necItem.setValue(attrValue);
                                ldCriteria.setNetworkLocationEntityCode(necItem);
                            }
                        } else if (attrMap.get(attr.toLowerCase()) == DEVICEIDENTIFIER) {
                            attrValue = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                            if(!Utils.isEmpty(attrValue)) {
                                CriteriaItem diItem = ldCriteria.makeCriteriaItem();
                                diItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
                                diItem.setValue(attrValue);
                                ldCriteria.setDeviceIdentifier(diItem);
                            }
                        }
                    }
                }
            }

            List<String> characteristics = (List<String>)ldModel.getCharacteristics();

            String charName = null, charValue = null;
            if(!Utils.isEmpty(characteristics)) {
                for(String chars : characteristics) {
                    if(!Utils.isEmpty(chars)) {
                        charName = chars.substring(0, chars.indexOf("="));

                        // The value is "from,to", for example "port.range=007,010". Both ends must
                        // be integers with to not below from; a value without a comma throws, and
                        // the outer catch logs it.
                        if(charName.contains(".range")) {
                            // Range search on this characteristic; the value is
                            // given as "from,to"
                            if(!(attrRange || charRange)) {
                                charValue = chars.substring(chars.indexOf("=") + 1, chars.length());
                                startValue = charValue.substring(0, charValue.indexOf(","));
                                lastValue = charValue.substring(charValue.indexOf(",")+1, charValue.length());

                                try {
                                    BigInteger longStartValue = new BigInteger(startValue);
                                    BigInteger longLastValue = new BigInteger(lastValue);

                                    if(longLastValue.compareTo(longStartValue) < 0) {
                                        log.error("", new Object[]{
                                                "range to cannot be lesser that range from value"});
                                                return lds;
                                    }
                                } catch(NumberFormatException nfe) {
                                    log.error("", new Object[]{
                                            "Provided range values are not numeric."});
                                            return lds;
                                }

                                // The characteristic name is the part before the first '.', as
                                // with rangeFrom on import.
                                charRange = true;
                                rangeChar = charName.substring(0, charName.indexOf("."));
                            } else {
                                log.error("", new Object[]{
                                        "Only one search by range is allowed per row. rowNumber : ", ldModel.getRowNum()});
                                return lds;
                            }
                        } else {
                            // Plain characteristics are collected into singleCharMap for the
                            // criteria search or for the in-memory filter after a native query.
                            charValue = chars.substring(chars.indexOf("=") + 1, chars.length());
                            ldModel.singleCharMap.put(charName, charValue);
                        }
                    }
                }
            }

            // No name range: either a characteristic range through native SQL, or a plain criteria
            // search.
            if(Utils.isEmpty(ldModel.getRangeFromName()) || Utils.isEmpty(ldModel.getRangeToName())) {
                if(charRange) {
                    // This is case of characteristic range
                    String entityQuery = "SELECT * FROM LOGICALDEVICE WHERE ENTITYID IS NOT NULL AND OBJECTSTATE LIKE 'ACTIVE'";

                    // Filters use LOWER and LIKE, so matching ignores case, and '%' or '_' inside
                    // a value act as SQL wildcards.
                    if(!Utils.isEmpty(ldModel.getSpecification())) {
                        LogicalDeviceSpecification ldSpec = EntityUtils.getSpecification(
                            LogicalDeviceSpecification.class, ldModel.getSpecification());
                        entityQuery += " AND SPECIFICATION LIKE '" + ldSpec.getEntityId() + "'";
                    }

                    if(!Utils.isEmpty(ldModel.getId())) {
                        entityQuery += " AND LOWER(ID) LIKE '" + escapeSqlLiteral(ldModel.getId().toLowerCase()) + "'";
                    }

                    if(!Utils.isEmpty(ldModel.getName())) {
                        entityQuery += " AND LOWER(NAME) LIKE '" + escapeSqlLiteral(ldModel.getName().toLowerCase()) + "'";
                    }

                    if(!Utils.isEmpty(attributes)) {
                        for(String attribute : attributes) {
                            if(!Utils.isEmpty(attribute)) {
                                attr = attribute.substring(0, attribute.indexOf("="));
                                if(attrMap.get(attr.toLowerCase()) == NEC) {
                                    attrValue = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                                    entityQuery += " AND LOWER(NETWORKLOCATIONENTITYCODE) LIKE '" + escapeSqlLiteral(attrValue.toLowerCase())+"'";
                                } else if (attrMap.get(attr.toLowerCase()) == DEVICEIDENTIFIER) {
                                    attrValue = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                                    entityQuery += " AND LOWER(DEVICEIDENTIFIER) LIKE '" + escapeSqlLiteral(attrValue.toLowerCase())+"'";
                                }
                            }
                        }
                    }
                    // The subquery matches devices owning a characteristic with this name whose
                    // lower-cased value is in the list built next.
                    entityQuery += " AND ENTITYID IN ( SELECT CHAROWNER FROM LOGICALDEVICE_CHAR WHERE NAME LIKE '"+escapeSqlLiteral(rangeChar)+"' AND LOWER(VALUE) IN (";

                    BigInteger startRangeValue = new BigInteger(startValue), endRangeValue = new BigInteger(lastValue);
                    int diff = 0;
                    // At most 1000 steps apart: 1 to 1001 is allowed and yields 1001 values, while
                    // 1 to 1002 is rejected.
                    if(endRangeValue.subtract(startRangeValue).compareTo(new BigInteger("1000")) > 0) {
                        log.error("", new Object[]{
                                "Range Search can be performed for max of thousand difference."});
                            return lds;
                    } else {
                        diff = endRangeValue.subtract(startRangeValue).intValue();
                        String charLeadingZeroes = "";
                        for(int i = 0; i < startValue.length() - 1 && startValue.charAt(i) == '0'; i++) {
                            charLeadingZeroes += "0";
                        }

                        // Generates start through end minus one, dropping one leading zero when a
                        // value gains a digit over the one before. Example "098" to "101": 098,
                        // 099, then 100, which is longer than 99, so the zero is dropped.
                        for(int count = 0; count < diff; count++) {
                            if((startRangeValue.add(new BigInteger(Integer.toString(count))).toString().length() > startRangeValue.add(new BigInteger(Integer.toString(count-1))).toString().length()) && (charLeadingZeroes.length() > 0)) {
                                charLeadingZeroes = charLeadingZeroes.substring(1);
                            }
                            charValue = charLeadingZeroes + startRangeValue.add(new BigInteger(Integer.toString(count))).toString();
                            entityQuery += "\'"+charValue.toLowerCase()+"\',";
                        }
                        // The end value is appended here with the padding left by the loop, less one
                        // zero when the end itself gains a digit, so the IN list covers start
                        // through end inclusive: diff values from the loop plus this one.
                        if(diff > 0 && endRangeValue.toString().length() > startRangeValue.add(new BigInteger(Integer.toString(diff-1))).toString().length() && (charLeadingZeroes.length() > 0)) {
                            charLeadingZeroes = charLeadingZeroes.substring(1);
                        }
                        entityQuery += "\'"+charLeadingZeroes+endRangeValue.toString().toLowerCase()+"\'))";
                    }

                    // The finder is closed in finally, even when the query fails.
                    Finder finder = PersistenceHelper.makeFinder();
                    List<LogicalDevice> allLDs;
                    try {
                        allLDs = (List<LogicalDevice>) finder.findByNativeSQL(LogicalDevice.class,entityQuery);
                    } finally {
                        finder.close();
                    }

                    // Plain characteristics were not put in the SQL, so they are matched here in
                    // memory, case-insensitively. A device is added only when all of them match,
                    // and the contains check keeps it from being added twice.
                    if(ldModel.singleCharMap.size() > 0) {
                        for (LogicalDevice ld : allLDs) {
                            Set<String> matchedNames = new HashSet<String>();
                            for (LogicalDeviceCharacteristic characteristic : ld.getCharacteristics()) {
                                charName = characteristic.getName();
                                if (ldModel.singleCharMap.containsKey(characteristic.getName())
                                       && (characteristic.getValue().equalsIgnoreCase(ldModel.singleCharMap.get(charName)))) {
                                    matchedNames.add(charName);
                                 }
                            }
                            // All plain characteristics must match, counted by distinct names
                            // found on the device.
                            if (matchedNames.size() == ldModel.singleCharMap.size() && !lds.contains(ld)) {
                               lds.add(ld);
                            }
                        }
                    } else {
                        lds.addAll(allLDs);
                    }

                    return lds;

                } else {

                    // Without Name Range search
                    populateCharacteristicCriteria(ldCriteria, ldModel);

                    // Plain search: characteristic criteria come from singleCharMap and the
                    // manager runs the query.
                    lds = ldManager.findLogicalDevice(ldCriteria);
                    return lds;
                }
            } else {
                try {
                    int diff = 0;
                    BigInteger startName = new BigInteger(ldModel.getRangeFromName());
                    BigInteger endName = new BigInteger(ldModel.getRangeToName());
                    // The same 1000-step limit applies to name ranges; non-numeric names fall to
                    // the NumberFormatException handler below.
                    if(endName.subtract(startName).compareTo(new BigInteger("1000")) > 0) {
                        log.error("", new Object[] {
                                "Range Search can be performed for max of thousand difference."});
                        return lds;
                    } else {
                        diff = endName.subtract(startName).intValue();
                    }

                    String nameLeadingZeroes = "";
                    List<String> rangeNames = new ArrayList<String>();
                    for(int i = 0; i < ldModel.getRangeFromName().length() - 1 && ldModel.getRangeFromName().charAt(i) == '0'; i++) {
                        nameLeadingZeroes += "0";
                    }

                    // rangeNames holds start through end minus one, lower-cased and padded as for
                    // characteristic ranges; the end name is added separately below.
                    for(int count = 0; count < diff; count++) {
                        if((startName.add(new BigInteger(Integer.toString(count))).toString().length() > startName.add(new BigInteger(Integer.toString(count-1))).toString().length()) && (nameLeadingZeroes.length() > 0)) {
                            nameLeadingZeroes = nameLeadingZeroes.substring(1);
                        }

                        String nameValue = nameLeadingZeroes + startName.add(new BigInteger(Integer.toString(count))).toString();
                        rangeNames.add(nameValue.toLowerCase());
                    }
                    // The end name loses one more zero when it gains a digit over the name before it.
                    if(diff > 0 && endName.toString().length() > startName.add(new BigInteger(Integer.toString(diff-1))).toString().length() && (nameLeadingZeroes.length() > 0)) {
                        nameLeadingZeroes = nameLeadingZeroes.substring(1);
                    }

                    // Without characteristics the name list goes straight into native SQL; with
                    // them, the criteria search runs first and names are filtered in memory.
                    if(Utils.isEmpty(characteristics)) {
                        String entityQuery = "SELECT * FROM LOGICALDEVICE WHERE ENTITYID IS NOT NULL AND OBJECTSTATE LIKE 'ACTIVE'";

                        if(!Utils.isEmpty(ldModel.getSpecification())) {
                            LogicalDeviceSpecification ldSpec = EntityUtils.getSpecification(
                                LogicalDeviceSpecification.class, ldModel.getSpecification());
                            entityQuery += " AND SPECIFICATION LIKE '" + ldSpec.getEntityId() + "'";
                        }

                        if(!Utils.isEmpty(ldModel.getId())) {
                            entityQuery += " AND LOWER(ID) LIKE '" + escapeSqlLiteral(ldModel.getId().toLowerCase()) + "'";
                        }

                        if(!Utils.isEmpty(attributes)) {
                            for(String attribute : attributes) {
                                if(!Utils.isEmpty(attribute)) {
                                    attr = attribute.substring(0, attribute.indexOf("="));
                                    if(attrMap.get(attr.toLowerCase()) == NEC) {
                                        attrValue = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                                        entityQuery += " AND LOWER(NETWORKLOCATIONENTITYCODE) LIKE '" + escapeSqlLiteral(attrValue.toLowerCase())+"'";
                                    } else if (attrMap.get(attr.toLowerCase()) == DEVICEIDENTIFIER) {
                                        attrValue = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
                                        entityQuery += " AND LOWER(DEVICEIDENTIFIER) LIKE '" + escapeSqlLiteral(attrValue.toLowerCase())+"'";
                                    }
                                }
                            }
                        }

                        entityQuery += " AND LOWER(NAME) IN (";
                        for(String nameValue : rangeNames) {
                            entityQuery += "\'"+nameValue+"\',";
                        }
                        // Closes the IN list with the padded end name, so the range is inclusive
                        // at both ends.
                        entityQuery += "\'"+nameLeadingZeroes+endName.toString().toLowerCase()+"\')";

                        Finder finder = PersistenceHelper.makeFinder();
                        try {
                            lds = (List<LogicalDevice>) finder.findByNativeSQL(LogicalDevice.class,entityQuery);
                        } finally {
                            finder.close();
                        }
                        return lds;
                    } else {
                        populateCharacteristicCriteria(ldCriteria, ldModel);
                        List<LogicalDevice> allLDs = ldManager.findLogicalDevice(ldCriteria);
                        // The end name is added to the list here because the filter below runs in
                        // memory.
                        rangeNames.add((nameLeadingZeroes + endName.toString()).toLowerCase());
                        for(LogicalDevice ld : allLDs) {
                            if(rangeNames.contains(ld.getName().toLowerCase())) {
                                lds.add(ld);
                            }
                        }
                        return lds;
                    }
                } catch (NumberFormatException nfe) {
                    log.error("", new Object[]{
                            "Provided Name range values are not numeric"});
                    return lds;
                }
            }

        } catch (Exception e) {
            // Any other exception is logged, and the list built so far is returned.
            log.error("", new Object[]{
                    "Anonymous error : ", e});
        }

        return lds;
    }

    // Doubles single quotes so the value stays inside a SQL string literal
    private static String escapeSqlLiteral(String value) {
        // Example: a'b becomes a''b, so the value cannot end the literal early; LIKE wildcards are
        // left as they are.
        return value.replace("'", "''");
    }
}
