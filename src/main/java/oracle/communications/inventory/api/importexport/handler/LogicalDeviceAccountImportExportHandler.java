/*
 * Moves logical device accounts between inventory and spreadsheet rows. Export turns each account
 * into an EntityImportExportModel of "key=value" strings and writes them as rows of one HSSF
 * sheet. Import runs validateEntityModels first, which caches each specification in ldaSpecs,
 * picks the row's BULKMODEL and splits characteristics into singleCharMap and rangeCharMap.
 * populateEntityFromModel and PopulateEntitiesFromModel then read those results to build unsaved
 * accounts, and processCreateEntities saves them in flushed batches. findEntities turns a row into
 * a criteria search or a native SQL query, with at most one range per row.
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
import oracle.communications.inventory.api.entity.LDAccountCharacteristic;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.inventory.api.importexport.EntityImportExportModel.BULKMODEL;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountManager;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.util.Utils;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

/**
 * The ldaSpecs map of specifications keyed by name is shared across calls on one instance, so a
 * specification looked up once is reused by later rows and by the populate methods.
 */
public class LogicalDeviceAccountImportExportHandler extends BaseEntityImportExportHandler {

  public static final Log log = LogFactory.getLog(LogicalDeviceAccountImportExportHandler.class);
  /**
   * Each flag is read once when the class loads and defaults to false, so partition, owner and
   * permissions are left out of exported attributes unless the matching system property is true.
   */
  public static final boolean EXPORT_PARTITION = SystemConfig.getInstance().getBooleanProperty("lda.export.partition", false); //$NON-NLS-1$
  public static final boolean EXPORT_OWNER = SystemConfig.getInstance().getBooleanProperty("lda.export.owner", false); //$NON-NLS-1$
  public static final boolean EXPORT_PERMISSIONS = SystemConfig.getInstance().getBooleanProperty("lda.export.permissions", false); //$NON-NLS-1$

  /**
   * Writes the accounts below the sheet's last row, creating the sheet and its header row when the
   * workbook has no sheet of that name. An empty collection writes nothing.
   */
  public void exportEntityToWorkSheet(Collection<LogicalDeviceAccount> logicalDeviceAccounts, HSSFWorkbook workbook) {
    if (!Utils.isEmpty(logicalDeviceAccounts)) {
      Collection<EntityImportExportModel> ldaModels = convertEntityToModel(logicalDeviceAccounts);

      // The longest attribute and characteristic lists in this batch size the header, so each
      // row's values fit under header cells. Example: models with 1 and 3 characteristics give
      // charSize 3.
      int attributeSize = 0;
      int charSize = 0;
      for (EntityImportExportModel ldaModel : ldaModels) {
        int i = ldaModel.getAttributes().size();
        if (i > attributeSize) {
          attributeSize = i;
        }
        int c = ldaModel.getCharacteristics().size();
        if (c > charSize) {
          charSize = c;
        }
      }

      // Check if the workbook contains the Sheet
      // If the Workbook doesn't have Sheet, create one and write the headers as well
      HSSFSheet worksheet;
      // Columns 0 to 5 hold serial number, type, ID, name, specification and description, so
      // attributes start at column 6. When the sheet already exists this stays 6.
      int attributeStartLocation = 6;
      int charStartLocation = 0;
      int charEndLocation = 0;
      worksheet = workbook.getSheet(LDA_SHEET_NAME);
      if (worksheet == null) {
        worksheet = workbook.createSheet(LDA_SHEET_NAME);

        // Write Headers
        // Write Sno.
        HSSFRow header = worksheet.createRow(0);
        int CellNum = 0;
        HSSFCell headerSerialNo = header.createCell(CellNum);
        headerSerialNo.setCellValue(EXPORT_SNO);

        // Write Entity Type
        CellNum++;
        HSSFCell headerEntityType = header.createCell(CellNum);
        headerEntityType.setCellValue(EXPORT_ENTITYTYPE);

        // Write ID
        CellNum++;
        HSSFCell headerID = header.createCell(CellNum);
        headerID.setCellValue(EXPORT_ID);

        // Write name
        CellNum++;
        HSSFCell headerName = header.createCell(CellNum);
        headerName.setCellValue(EXPORT_NAME);

        // Write specification
        CellNum++;
        HSSFCell headerSpecification = header.createCell(CellNum);
        headerSpecification.setCellValue(EXPORT_SPEC);

        // Write description
        CellNum++;
        HSSFCell headerDescription = header.createCell(CellNum);
        headerDescription.setCellValue(EXPORT_DESC);

        CellNum++;
        attributeStartLocation = CellNum;
        // With no attributes the loop below does not run and characteristics also start at column
        // 6. Example: attributeSize 2 and charSize 3 give attribute headers in columns 6 and 7 and
        // characteristic headers in 8, 9 and 10.
        charStartLocation = attributeStartLocation;

        // Write attribute header
        for (int i = CellNum; i < (CellNum + attributeSize); i++) {
          HSSFCell attribute = header.createCell(i);
          attribute.setCellValue(EXPORT_ATTR);
          charStartLocation = i + 1;
        }

        // Write Characteristic header
        for (int i = charStartLocation; i < (charStartLocation + charSize); i++) {
          HSSFCell attribute = header.createCell(i);
          attribute.setCellValue(EXPORT_CHAR);
        }
      } else {
        // The sheet already exists: characteristics go under its first characteristic header.
        charStartLocation = findCharStartLocation(worksheet.getRow(0), attributeStartLocation);
      }

      // WriteData
      int currRowNum = worksheet.getLastRowNum() + 1;

      // Rows follow the sheet's last row; on a new sheet the header is row 0, so data starts at
      // row 1. A sheet that already holds rows keeps counting from its end.
      for (EntityImportExportModel lda : ldaModels) {
        HSSFRow row = worksheet.createRow(currRowNum);

        // Write Sno.
        int cellNumData = 0;
        HSSFCell sNo = row.createCell(cellNumData);
        // The serial number is the row index as text, so on an existing sheet it continues from
        // earlier rows rather than restarting for this batch.
        sNo.setCellValue("" + currRowNum); //$NON-NLS-1$

        // Write Entity Type
        cellNumData++;
        HSSFCell cellEntityType = row.createCell(cellNumData);
        cellEntityType.setCellValue(lda.getEntityType());

        // Write ID
        cellNumData++;
        HSSFCell id = row.createCell(cellNumData);
        id.setCellValue(lda.getId());

        // Write name
        cellNumData++;
        HSSFCell cellName = row.createCell(cellNumData);
        cellName.setCellValue(lda.getName());

        // Write specification
        cellNumData++;
        HSSFCell SpecCell = row.createCell(cellNumData);
        SpecCell.setCellValue(lda.getSpecification());

        // Write description
        cellNumData++;
        HSSFCell descripCell = row.createCell(cellNumData);
        descripCell.setCellValue(lda.getDescription());

        // Write attributes
        cellNumData++;
        Collection<String> atts = lda.getAttributes();
        // Attributes and characteristics are placed by their position in the list, not by name, so
        // one characteristic may fall in different columns on different rows.
        int attIndex = attributeStartLocation;
        for (String s : atts) {
          HSSFCell attCell = row.createCell(attIndex);
          attCell.setCellValue(s);
          attIndex++;
        }

        // Write characteristics
        attIndex = charStartLocation;
        // Characteristics always restart at charStartLocation whatever this row's attribute count,
        // leaving empty cells when a row has fewer attributes than the header.
        atts = lda.getCharacteristics();
        for (String s : atts) {
          HSSFCell attCell = row.createCell(attIndex);
          attCell.setCellValue(s);
          attIndex++;
        }
        // Increase row number
        currRowNum++;
      }
    }
  }

  /**
   * Builds one model per account, in the collection's order. Each account must have a
   * specification, since its name is read with no check. Values are stored as "key=value" text,
   * the same form validateEntityModels later splits on the first "=".
   */
  public Collection<EntityImportExportModel> convertEntityToModel(Collection<LogicalDeviceAccount> logicalDeviceAccounts) {
    Collection<EntityImportExportModel> ldaModels = new ArrayList<EntityImportExportModel>(logicalDeviceAccounts.size());

    for (LogicalDeviceAccount logicalDeviceAccount : logicalDeviceAccounts) {
      EntityImportExportModel ldaModel = new EntityImportExportModel();
      // This type string is the one validateEntityModels compares each imported row against.
      ldaModel.setEntityType("LogicalDeviceAccount"); //$NON-NLS-1$
      ldaModel.setId(logicalDeviceAccount.getId());
      ldaModel.setName(logicalDeviceAccount.getName());
      ldaModel.setSpecification(logicalDeviceAccount.getSpecification().getName());
      ldaModel.setDescription(logicalDeviceAccount.getDescription());
      Collection<String> attributes = new ArrayList<String>();
      // Each extra attribute is added only when its flag is on and its value is not empty; the
      // order is partition, owner, then permissions.
      if (EXPORT_PARTITION) {
        if (!Utils.isEmpty(logicalDeviceAccount.getPartition())) {
          attributes.add("partition=" + logicalDeviceAccount.getPartition());//$NON-NLS-1$
        }
      }
      if (EXPORT_OWNER) {
        if (!Utils.isEmpty(logicalDeviceAccount.getOwner())) {
          attributes.add("owner=" + logicalDeviceAccount.getOwner());//$NON-NLS-1$
        }
      }
      if (EXPORT_PERMISSIONS) {
        if (!Utils.isEmpty(logicalDeviceAccount.getPermissions())) {
          attributes.add("permissions=" + logicalDeviceAccount.getPermissions());//$NON-NLS-1$
        }
      }
      ldaModel.setAttributes(attributes);

      Collection<String> characteristics = new ArrayList<String>();
      Set<LDAccountCharacteristic> ldChars = logicalDeviceAccount.getCharacteristics();
      // Characteristic order follows the iteration order of the account's set.
      for (LDAccountCharacteristic ldCharacteristic : ldChars) {
        characteristics.add(ldCharacteristic.getName() + "=" + ldCharacteristic.getValue()); //$NON-NLS-1$
      }
      ldaModel.setCharacteristics(characteristics);
      ldaModels.add(ldaModel);
    }

    return ldaModels;
  }

  /**
   * Stops at the first failing row and returns false; rows before it may already have been
   * changed. Besides checking, it writes state later steps depend on: it caches each specification
   * in ldaSpecs, sets the row's bulk model and fills singleCharMap and rangeCharMap, so it must
   * run before either populate method.
   */
  @Override
  public boolean validateEntityModels(List<EntityImportExportModel> dataModels) {
    // Only LDA allowed in the EntityType
    // If action is missing, the process fails
    // If the Specification is not mentioned or not found, process fails
    // ID is not mentioned and enterIDManual is enabled in Spec. process fails
    // Range to ID or Range To Name is mentioned, process fails
    // Quantity less than one, process fails

    for (EntityImportExportModel ldaModel : dataModels) {
      // Check if the EntityModel Is Correct for LDA
      if (!(ldaModel.getEntityType().equals("LogicalDeviceAccount"))) { //$NON-NLS-1$
        log.error("", "Not a LogicalDeviceAccountModel in row with rowNumber ", ldaModel.getRowNum());
        return false;
      }

      // Action cannot be null
      if (Utils.isEmpty(ldaModel.getAction().getValue())) {
        log.error("", "Action not defined in row with rowNumber ", ldaModel.getRowNum());
        return false;
      }

      if (Utils.isEmpty(ldaModel.getSpecification())) {
        log.error("", "Specification not defined for row with rowNumber ", ldaModel.getRowNum());
        return false;
      }

      // Get the spec from the spec Map
      LogicalDeviceAccountSpecification ldaSpec = null;
      // The cache is checked first; a specification found through EntityUtils is added so later
      // rows naming it skip the lookup. An unknown name fails the row and nothing is cached.
      if (!Utils.isEmpty(ldaSpecs.keySet()) && ldaSpecs.keySet().contains(ldaModel.getSpecification())) {
        ldaSpec = ldaSpecs.get(ldaModel.getSpecification());
      } else {
        ldaSpec = EntityUtils.getSpecification(LogicalDeviceAccountSpecification.class, ldaModel.getSpecification());
        if (ldaSpec == null) {
          log.error("", "Specification mentioned in row with rowNumber ", ldaModel.getRowNum(), " not found in Inventory"); //$NON-NLS-3$
          return false;
        }
        ldaSpecs.put(ldaModel.getSpecification(), ldaSpec); // Add the Spec in the map
      }

      // Quantity If present, cannot be 0 or less than 0
      if (ldaModel.getQuantity() < 1) {
        log.error("", "Quantity cannot be zero or less than zero in row with rowNumber ", ldaModel.getRowNum());
        return false;
      }

      // RangeToID or RangeToName is not allowed, throws error else Quantity will have no meaning
      if (!Utils.isEmpty(ldaModel.getRangeToId()) || !Utils.isEmpty(ldaModel.getRangeToName())) {
        log.error("", "LogicalDeviceAccount Model do not require rangeToID or rangeToName in row with rowNumber ", ldaModel.getRowNum());
        return false;
      }

      // Id supported in certain cases of Spec, check if spec is based on manual ID, if it is, then ID or rangeFrom should be present
      // If Spec is not manual, ID and rangeFromID will be overriden by the system, so it is a useless input
      if (ldaSpec.getEnterIdManually()) {
        // Manual-ID specs need either one explicit ID for a single account, or a numeric
        // rangeFromId with a quantity above 1 for a BULK run. Quantity 1 with rangeFromId is
        // rejected, since quantity below 1 was already ruled out.
        if (Utils.isEmpty(ldaModel.getId())) {
          if (Utils.isEmpty(ldaModel.getRangeFromId())) {
            log.error("", "LogicalDeviceAccount Spec needs manual ID in row with rowNumber ", ldaModel.getRowNum());
            return false;
          }
          // Quantity is mandatory if using RangeFromID
          if (ldaModel.getQuantity() == 1) {
            log.error("", "Quantity needs to be set with rangeFromID in row with rowNumber ", ldaModel.getRowNum());
            return false;
          }
          // check if rangeFromId is a valid input(LONG) as Spec will be based on Long ID
          try {
            // Parsed only as a test; a value beyond the long range also fails here, which lets
            // PopulateEntitiesFromModel parse it as a long later.
            Long.valueOf(ldaModel.getRangeFromId());
          } catch (NumberFormatException nfe) {
            log.error("", "rangeFromID is not number in row with rowNumber ", ldaModel.getRowNum());
            return false;
          }
          // Set bulk action as will not happen one
          ldaModel.setBulkModel(BULKMODEL.BULK);
        } else {
          // An explicit ID names exactly one account, so a quantity above 1 or any rangeFromId
          // rejects the row, and the bulk model is left as it was.
          if (ldaModel.getQuantity() > 1) {
            log.error("", "ID and quantity cannot be set together in row with rowNumber ", ldaModel.getRowNum());
            return false;
          }
          if (!Utils.isEmpty(ldaModel.getRangeFromId())) {
            log.error("", "ID and rangeFromID cannot be set together in row with rowNumber ", ldaModel.getRowNum());
            return false;
          }
        }
      } else {
        // Check if ID or rangeFromID is provided although not required to give, system will overide this, so inputting either will have no meaning
        if (!Utils.isEmpty(ldaModel.getId()) || !Utils.isEmpty(ldaModel.getRangeFromId())) {
          log.error("", "ID or rangeFromID cannot be provided for autogenerated ID specs in row with rowNumber ", ldaModel.getRowNum());
          return false;
        }
        // An auto-ID row with quantity above 1 becomes BULK; quantity 1 leaves the bulk model
        // unchanged.
        if (ldaModel.getQuantity() > 1) {
          // AutoGeneratedIDs in bulk
          ldaModel.setBulkModel(BULKMODEL.BULK);
        }
      }

      // Either Name or RangeFromName need to be givem, not both
      if (!Utils.isEmpty(ldaModel.getName()) && !Utils.isEmpty(ldaModel.getRangeFromName())) {
        log.error("", "Name and RangeFromName cannot be provided together in row with rowNumber ", ldaModel.getRowNum());
        return false;
      } else if (Utils.isEmpty(ldaModel.getName()) && Utils.isEmpty(ldaModel.getRangeFromName())) {
        log.error("", "Name and RangeFromName both cannot be left blank in row with rowNumber ", ldaModel.getRowNum());
        return false;
      }

      // Quantity and rangeFromName mismatch
      if (ldaModel.getBulkModel() != BULKMODEL.SINGLE) {
        if (!Utils.isEmpty(ldaModel.getRangeFromName())) {
          try {
            // The parsed value is unused; only the exception matters. A leading sign such as "+5"
            // or "-5" also parses.
            BigInteger nameValue = new BigInteger(ldaModel.getRangeFromName());
          } catch (NumberFormatException nfe) {
            log.error("", "rangeFromName is not number in row with rowNumber ", ldaModel.getRowNum());
            return false;
          }
          ldaModel.setBulkModel(BULKMODEL.BULK_SINGLE);
        }
      }

      // Attributes cannot be set for LDA, throw error
      List<String> attributes = (List<String>) ldaModel.getAttributes();
      if (!Utils.isEmpty(attributes)) {
        log.error("", "Attributes cannot be set for LogicalDeviceAccount. rowNumber ", ldaModel.getRowNum());
        return false;
      }

      // Check Characteristics, Put characteristic to a map.
      List<String> characteristics = (List<String>) ldaModel.getCharacteristics();
      for (String chars : characteristics) {
        if (!Utils.isEmpty(chars)) {
          // Each non-empty entry must contain "=", or the row is rejected. Only the first "="
          // splits, so the value may hold more of them.
          if (chars.indexOf("=") < 0) {
            log.error("", "Characteristic must be given as name=value. rowNumber : ", ldaModel.getRowNum());
            return false;
          }
          // Example: "speed=10=fast" gives the name "speed" and the value "10=fast".
          String charName = chars.substring(0, chars.indexOf("="));//$NON-NLS-1$
          String charValue = chars.substring(chars.indexOf("=") + 1, chars.length());//$NON-NLS-1$

          // A name such as "speed.rangeFrom" marks a counted characteristic, and the part before
          // the first "." is stored. Example: "speed.rangeFrom=0010" puts speed with "0010" into
          // rangeCharMap and makes the row BULK_SINGLE. Any name containing ".rangeFrom" anywhere
          // takes this path.
          if (charName.contains(".rangeFrom")) {//$NON-NLS-1$
            if (ldaModel.getBulkModel() != BULKMODEL.SINGLE) {
              charName = charName.substring(0, charName.indexOf("."));//$NON-NLS-1$
              try {
                BigInteger charStartValue = new BigInteger(charValue); // If characteristic range from value is not number, (including sign), throw error
              } catch (NumberFormatException nfe) {
                log.error("", "rangeFromCharacteristic cannot be alphanumeric. rowNumber : ", ldaModel.getRowNum());//$NON-NLS-2$
                return false;
              }
              ldaModel.rangeCharMap.put(charName, charValue);
              ldaModel.setBulkModel(BULKMODEL.BULK_SINGLE);
            } else {
              log.error("", "rangeFrom Characteristic is not supported for single Entity creation. rowNumber : ", ldaModel.getRowNum());//$NON-NLS-2$
              return false;
            }
          } else {
            // Plain characteristics go to singleCharMap; a repeated name keeps the last value.
            ldaModel.singleCharMap.put(charName, charValue);
          }
        }
      }

      // Check if all CharName supplied are available in specification
      HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
      // The specification's characteristic names form the allowed set; an unknown name in either
      // map fails the row.
      charSpecs = CharacteristicHelper.getCharacteristicSpecifications(ldaSpec);
      Map<String, CharacteristicSpecification> charMap = new HashMap<String, CharacteristicSpecification>();
      for (CharacteristicSpecification charSpec : charSpecs) {
        charMap.put(charSpec.getName(), charSpec);
      }
      if (ldaModel.singleCharMap.size() > 0) {
        for (String characteristic : ldaModel.singleCharMap.keySet()) {
          if (!charMap.keySet().contains(characteristic)) {
            log.error("", "wrong characteristic provided. rowNumber : ", ldaModel.getRowNum());//$NON-NLS-2$
            return false;
          }
        }
      }
      for (String characteristic : ldaModel.rangeCharMap.keySet()) {
        if (!charMap.keySet().contains(characteristic)) {
          log.error("", "wrong characteristic provided. rowNumber : ", ldaModel.getRowNum());//$NON-NLS-2$
          return false;
        } else {
          // A range on a non-text characteristic rejects the row.
          if (charMap.get(characteristic).getControlType() != ControlType.TEXT_FIELD) {
            log.error("", "rangeFrom is provided for non-text field type of characteristic. rowNumber : ", ldaModel.getRowNum());//$NON-NLS-2$
            return false;
          }
        }
      }
    }
    // Reached only when every row passed; an empty list returns true.
    return true;
  }

  /**
   * Fills one unsaved account from a validated row. The specification comes from ldaSpecs, so the
   * row must have passed validateEntityModels on this instance. The name falls back to
   * rangeFromName when name is empty, and the ID is copied only for manual-ID specs. Only
   * singleCharMap values become characteristics; rangeCharMap is not read here. Always returns 1.
   */
  public int populateEntityFromModel(EntityImportExportModel dataModel, LogicalDeviceAccount entity) {
    LogicalDeviceAccountSpecification ldaSpec = ldaSpecs.get(dataModel.getSpecification());
    // A cached specification may be detached between calls; the instance returned by connect is
    // the one set on the entity.
    if (ldaSpec.isDetached()) {
      ldaSpec = (LogicalDeviceAccountSpecification) ldaSpec.connect();
    }
    entity.setSpecification(ldaSpec);
    entity.setName(Utils.isEmpty(dataModel.getName()) ? dataModel.getRangeFromName() : dataModel.getName());
    if (ldaSpec.getEnterIdManually()) {
      entity.setId(dataModel.getId());
    }
    entity.setDescription(dataModel.getDescription());

    LDAccountCharacteristic ldaChar = null;
    Set<LDAccountCharacteristic> ldaChars = new HashSet<LDAccountCharacteristic>();
    HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
    charSpecs = CharacteristicHelper.getCharacteristicSpecifications(ldaSpec);
    // Iterating the specification's characteristics rather than the map means any map name not in
    // the spec is skipped; values are set as the text given.
    for (CharacteristicSpecification charSpec : charSpecs) {
      if (dataModel.singleCharMap.get(charSpec.getName()) != null) {
        ldaChar = entity.makeCharacteristicInstance();
        ldaChar.setName(charSpec.getName());
        ldaChar.setValue(dataModel.singleCharMap.get(charSpec.getName()));
        ldaChar.setCharacteristicSpecification(charSpec);
        ldaChars.add(ldaChar);
      }
    }
    entity.setCharacteristics(ldaChars);
    return 1;
  }

  /**
   * Builds quantity unsaved accounts from one validated row and appends them to ldas, which the
   * caller supplies. Name, ID and each range characteristic count up from their start values by
   * the loop index while keeping their zero padding. A quantity of 0 adds nothing. Always returns
   * true.
   */
  public boolean PopulateEntitiesFromModel(EntityImportExportModel ldaDataModel, List<LogicalDeviceAccount> ldas) {
    LogicalDeviceAccountManager ldaManager = PersistenceHelper.makeLogicalDeviceAccountManager();

    LogicalDeviceAccountSpecification ldaSpec = ldaSpecs.get(ldaDataModel.getSpecification());
    if (ldaSpec.isDetached()) {
      ldaSpec = (LogicalDeviceAccountSpecification) ldaSpec.connect();
    }
    for (int count = 0; count < ldaDataModel.getQuantity(); count++) {
      LogicalDeviceAccount lda = ldaManager.makeLogicalDeviceAccount();

      lda.setSpecification(ldaSpec);
      // Without rangeFromName every account gets the same name.
      lda.setName(ldaDataModel.getName());

      // Check if the system is range name compatible and increase by rangeFrom
      if (!Utils.isEmpty(ldaDataModel.getRangeFromName())) {
        String nameLeadingZeroes = "";
        BigInteger startName = new BigInteger(ldaDataModel.getRangeFromName());
        // Leading zeros are counted but never the last character, so "0000" keeps three zeros in
        // front of the value 0 and a start of "0" gets no prefix.
        for (int i = 0; i < ldaDataModel.getRangeFromName().length() - 1 && ldaDataModel.getRangeFromName().charAt(i) == '0'; i++) {
          nameLeadingZeroes = nameLeadingZeroes + "0";
        }
        // One zero is dropped for each digit the sum has gained over the start, which keeps the width.
        // Example "0098": count 0 gives "0098" and count 1 gives "0099". At count 2 the sum 100 is
        // one digit longer than 98, so the prefix shrinks to "0" and the name is "0100".
        int nameGrown = startName.add(BigInteger.valueOf(count)).toString().length() - startName.toString().length();
        if (nameGrown > 0 && nameLeadingZeroes.length() > 0) {
          nameLeadingZeroes = nameLeadingZeroes.substring(Math.min(nameGrown, nameLeadingZeroes.length()));
        }
        lda.setName(nameLeadingZeroes + (startName.add(new BigInteger(Integer.valueOf(count).toString()))).toString());
      }
      // Manual-ID specs take their IDs from rangeFromId, which validation checked parses as a
      // long. Example: "007" with count 3 gives 7+3=10, one digit more than 7, so the prefix "00"
      // becomes "0" and the ID is "010".
      if (ldaSpec.getEnterIdManually()) {

        String idLeadingZeroes = "";
        long startID = Long.valueOf(ldaDataModel.getRangeFromId());
        // Check if idLongValue is a number, i.e, base of ID in spec will always be LONG
        for (int i = 0; i < ldaDataModel.getRangeFromId().length() - 1 && ldaDataModel.getRangeFromId().charAt(i) == '0'; i++) {
          idLeadingZeroes = idLeadingZeroes + "0";
        }
        int idGrown = Long.valueOf(startID + count).toString().length() - Long.valueOf(startID).toString().length();
        if (idGrown > 0 && idLeadingZeroes.length() > 0) {
          idLeadingZeroes = idLeadingZeroes.substring(Math.min(idGrown, idLeadingZeroes.length()));
        }
        startID = startID + count;
        lda.setId(idLeadingZeroes + Long.valueOf(startID).toString());
      }

      lda.setDescription(ldaDataModel.getDescription());

      LDAccountCharacteristic ldaChar = null;
      Set<LDAccountCharacteristic> ldaChars = new HashSet<LDAccountCharacteristic>();
      HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
      charSpecs = CharacteristicHelper.getCharacteristicSpecifications(ldaSpec);
      // A name present in singleCharMap wins over the same name in rangeCharMap and keeps one
      // fixed value for every account.
      for (CharacteristicSpecification charSpec : charSpecs) {
        if (ldaDataModel.singleCharMap.get(charSpec.getName()) != null) {
          ldaChar = lda.makeCharacteristicInstance();
          ldaChar.setName(charSpec.getName());
          ldaChar.setValue(ldaDataModel.singleCharMap.get(charSpec.getName()));
          ldaChar.setCharacteristicSpecification(charSpec);
          ldaChars.add(ldaChar);
        } else if (ldaDataModel.rangeCharMap.get(charSpec.getName()) != null) {
          // Get the value and increase it
          String charValue = ldaDataModel.rangeCharMap.get(charSpec.getName());
          // The same padding rule as the name applies. Example: start "0010" with count 5 gives
          // "0015"; at count 90 the sum 100 has one digit more than 10, so "00" becomes "0" and
          // the value is "0100".
          String charLeadingZeroes = ""; //$NON-NLS-1$
          BigInteger charStartValue = new BigInteger(charValue);
          for (int i = 0; i < charValue.length() - 1 && charValue.charAt(i) == '0'; i++) {
            charLeadingZeroes = charLeadingZeroes + "0"; //$NON-NLS-1$
          }
          int charGrown = charStartValue.add(BigInteger.valueOf(count)).toString().length() - charStartValue.toString().length();
          if (charGrown > 0 && charLeadingZeroes.length() > 0) {
            charLeadingZeroes = charLeadingZeroes.substring(Math.min(charGrown, charLeadingZeroes.length()));
          }
          charValue = charLeadingZeroes + (charStartValue.add(new BigInteger(Integer.valueOf(count).toString()))).toString();
          ldaChar = lda.makeCharacteristicInstance();
          ldaChar.setName(charSpec.getName());
          ldaChar.setValue(charValue);
          ldaChar.setCharacteristicSpecification(charSpec);
          ldaChars.add(ldaChar);
        }
      }
      lda.setCharacteristics(ldaChars);
      ldas.add(lda);
    }
    return true;
  }

  /**
   * Searches active accounts matching a row. It returns an empty list, after logging, when a
   * second range is given, range values are not numeric or out of order, or a range spans more
   * than 1000. Any exception is logged and the list as it stands is returned. Plain
   * characteristics are also stored in the row's singleCharMap as a side effect.
   */
  @Override
  public List<LogicalDeviceAccount> findEntities(EntityImportExportModel ldaModel) {
    // Search by name, id, specification and characteristics; at most one range (id, name or characteristic) per row
    // Initialize Variables
    boolean attrRange = false;
    boolean charRange = false;
    String rangeChar = null;
    String startValue = null;
    String lastValue = null;
    List<LogicalDeviceAccount> ldas = new ArrayList<LogicalDeviceAccount>();
    try {
      LogicalDeviceAccountManager ldaManager = PersistenceHelper.makeLogicalDeviceAccountManager();
      LogicalDeviceAccountSearchCriteria ldaCriteria = ldaManager.makeLogicalDeviceAccountSearchCriteria();

      // An unknown specification name leaves ldaSpec null; it is not cached and null is set on the
      // criteria.
      if (!Utils.isEmpty(ldaModel.getSpecification())) {
        LogicalDeviceAccountSpecification ldaSpec = null;
        if (!Utils.isEmpty(ldaSpecs.keySet()) && ldaSpecs.keySet().contains(ldaModel.getSpecification())) {
          ldaSpec = ldaSpecs.get(ldaModel.getSpecification());
        } else {
          ldaSpec = EntityUtils.getSpecification(LogicalDeviceAccountSpecification.class, ldaModel.getSpecification());
          if (ldaSpec != null) {
            ldaSpecs.put(ldaModel.getSpecification(), ldaSpec);
          }
        }
        ldaCriteria.setSpec(ldaSpec);
      }

      if (!Utils.isEmpty(ldaModel.getId())) {
        CriteriaItem idItem = ldaCriteria.makeCriteriaItem();
        idItem.setName("id"); //$NON-NLS-1$
        idItem.setOperator(CriteriaOperator.EQUALS);
        idItem.setValue(ldaModel.getId());
        ldaCriteria.setId(idItem);
      }
      // An ID range needs both ends; it goes on the criteria with step 1 and counts as the row's
      // one range. With only one end given, no ID range is applied.
      if (!Utils.isEmpty(ldaModel.getRangeFromId()) && !Utils.isEmpty(ldaModel.getRangeToId())) {
        CriteriaItem fromID = ldaCriteria.makeCriteriaItem();
        fromID.setValue(ldaModel.getRangeFromId());
        CriteriaItem toID = ldaCriteria.makeCriteriaItem();
        toID.setValue(ldaModel.getRangeToId());
        ldaCriteria.setStartRange(fromID);
        ldaCriteria.setEndRange(toID);
        ldaCriteria.setIncrementValue(1);
        attrRange = true;
      }

      if (!Utils.isEmpty(ldaModel.getName())) {
        CriteriaItem nameItem = ldaCriteria.makeCriteriaItem();
        nameItem.setName("name"); //$NON-NLS-1$
        nameItem.setOperator(CriteriaOperator.EQUALS);
        nameItem.setValue(ldaModel.getName());
        ldaCriteria.setName(nameItem);
      }

      // A name range is only flagged here; its search is built further down, once characteristics
      // have been read.
      if (!Utils.isEmpty(ldaModel.getRangeFromName()) && !Utils.isEmpty(ldaModel.getRangeToName())) {
        if (attrRange) {
          log.error("", "Only one search by range is allowed per row. rowNumber : ", ldaModel.getRowNum());
          return ldas;
        } else {
          attrRange = true;
        }
      }

      // Check Characteristics.
      List<String> characteristics = (List<String>) ldaModel.getCharacteristics();
      if (!Utils.isEmpty(characteristics)) {
        for (String chars : characteristics) {
          if (!Utils.isEmpty(chars)) {
            // Each entry must contain "=": without it substring throws and the outer catch returns
            // the empty list. A name containing ".range" is a range search, written
            // "name.range=start,end" and split at the first comma, which must also be present.
            String charName = chars.substring(0, chars.indexOf("="));//$NON-NLS-1$
            if (charName.contains(".range")) {//$NON-NLS-1$
              if (attrRange || charRange) {
                log.error("", "Only one search by range is allowed per row. rowNumber : ", ldaModel.getRowNum());
                return ldas;
              } else {
                String charValue = chars.substring(chars.indexOf("=") + 1, chars.length());//$NON-NLS-1$
                startValue = charValue.substring(0, charValue.indexOf(","));//$NON-NLS-1$
                lastValue = charValue.substring(charValue.indexOf(",") + 1, charValue.length());//$NON-NLS-1$
                // Make sure that the range values are numeric and in order
                try {
                  BigInteger longStartValue = new BigInteger(startValue);
                  BigInteger longLastValue = new BigInteger(lastValue);
                  if (longLastValue.compareTo(longStartValue) < 0) {
                    log.error("", "range to cannot be lesser that range from value");
                    return ldas;
                  }
                } catch (NumberFormatException nfe) {
                  log.error("", "Provided range values are not numeric.");//$NON-NLS-1$
                  return ldas;
                }
                // rangeChar keeps the name before the first ".", matched later against the NAME
                // column of LDACCOUNT_CHAR.
                charRange = true;
                rangeChar = charName.substring(0, charName.indexOf("."));//$NON-NLS-1$
              }
            } else {
              String charValue = chars.substring(chars.indexOf("=") + 1, chars.length());//$NON-NLS-1$
              ldaModel.singleCharMap.put(charName, charValue);
            }
          }
        }
      }

      // Name range: every name from start to end is listed explicitly and compared in lower case,
      // not compared numerically in the database.
      if (!Utils.isEmpty(ldaModel.getRangeFromName()) && !Utils.isEmpty(ldaModel.getRangeToName())) {
        // Do find indexWise
        try {
          int diff = 0;
          BigInteger startName = new BigInteger(ldaModel.getRangeFromName());
          BigInteger endName = new BigInteger(ldaModel.getRangeToName());
          // A span above 1000 is refused, which also keeps diff within int. The loop builds diff
          // names, from start up to end minus one; the end name is added separately below.
          if ((endName.subtract(startName)).compareTo(new BigInteger("1000")) <= 0) { //$NON-NLS-1$
            diff = ((endName.subtract(startName)).intValue());
          } else {
            log.error("", "Range Search can be performed for max of 1000 difference.");//$NON-NLS-1$
            return ldas;
          }
          String nameLeadingZeroes = "";
          List<String> rangeNames = new ArrayList<String>();
          for (int i = 0; i < ldaModel.getRangeFromName().length() - 1 && ldaModel.getRangeFromName().charAt(i) == '0'; i++) {
            nameLeadingZeroes = nameLeadingZeroes + "0";
          }
          // A zero is dropped when the value gains a digit over the one before it. Example: "0098"
          // to "0101" lists "0098", "0099" and, as 100 is longer than 99, "0100".
          for (int count = 0; count < diff; count++) {
            if ((startName.add(new BigInteger(Integer.toString(count))).toString().length()) > (startName.add(new BigInteger(Integer.toString(count - 1))).toString().length())
                && nameLeadingZeroes.length() > 0) {
              nameLeadingZeroes = nameLeadingZeroes.substring(1);
            }
            String nameValue = nameLeadingZeroes + (startName.add(new BigInteger(Integer.toString(count)))).toString();
            rangeNames.add(nameValue.toLowerCase());
          }
          // The end name loses one more zero when it gains a digit over the name before it.
          if (diff > 0 && endName.toString().length() > startName.add(BigInteger.valueOf(diff - 1)).toString().length() && nameLeadingZeroes.length() > 0) {
            nameLeadingZeroes = nameLeadingZeroes.substring(1);
          }
          // Without characteristics the search is one native SQL query over active accounts; the
          // specification is matched by its entity ID, and ID and names are compared in lower
          // case.
          if (Utils.isEmpty(characteristics)) {
            // Write query
            String entityQuery = "SELECT * FROM LOGICALDEVICEACCOUNT WHERE ENTITYID IS NOT NULL AND OBJECTSTATE LIKE 'ACTIVE'"; //$NON-NLS-1$
            if (!Utils.isEmpty(ldaModel.getSpecification())) {
              LogicalDeviceAccountSpecification ldaSpec = EntityUtils.getSpecification(LogicalDeviceAccountSpecification.class, ldaModel.getSpecification());
              entityQuery = entityQuery + " AND SPECIFICATION LIKE '" + ldaSpec.getEntityId() + "'"; //$NON-NLS-1$
            }
            if (!Utils.isEmpty(ldaModel.getId())) {
              // Single quotes in the ID are doubled so the value stays one SQL string literal.
              entityQuery = entityQuery + " AND LOWER(ID) LIKE '" + (ldaModel.getId()).toLowerCase().replace("'", "''") + "'"; //$NON-NLS-1$
            }
            entityQuery = entityQuery + " AND LOWER(NAME) IN ("; //$NON-NLS-1$
            for (String nameValue : rangeNames) {
              entityQuery = entityQuery + "'" + nameValue + "',";//$NON-NLS-1$//$NON-NLS-2$
            }
            // The IN list always ends with the end name, so it is never empty even when diff is 0.
            entityQuery = entityQuery + "'" + nameLeadingZeroes + (endName).toString().toLowerCase() + "')";
            Finder finder = PersistenceHelper.makeFinder();
            try {
              ldas = (List) finder.findByNativeSQL(LogicalDeviceAccount.class, entityQuery);
            } finally {
              finder.close();
            }
          } else {
            // With characteristics the criteria search runs first and its results are narrowed in
            // Java to the listed names, with the end name added to the list for this check.
            populateCharacteristicCriteria(ldaCriteria, ldaModel);
            List<LogicalDeviceAccount> allLDAs = null;
            allLDAs = ldaManager.findLogicalDeviceAccounts(ldaCriteria);
            rangeNames.add((nameLeadingZeroes + endName.toString()).toLowerCase());
            for (LogicalDeviceAccount lda : allLDAs) {
              if (rangeNames.contains(lda.getName().toLowerCase())) {
                ldas.add(lda);
              }
            }
          }
        } catch (NumberFormatException nfe) {
          log.error("", "Provided Name range values are not numeric");//$NON-NLS-1$
          return ldas;
        }
      } else if (charRange) {

        // Main Query
        String entityQuery = "SELECT * FROM LOGICALDEVICEACCOUNT WHERE ENTITYID IS NOT NULL AND OBJECTSTATE LIKE 'ACTIVE'"; //$NON-NLS-1$
        // Characteristic range: the query keeps accounts owning a characteristic named rangeChar
        // whose lower-case value is one of the listed values, together with any given
        // specification, ID and name.
        if (!Utils.isEmpty(ldaModel.getSpecification())) {
          LogicalDeviceAccountSpecification ldaSpec = EntityUtils.getSpecification(LogicalDeviceAccountSpecification.class, ldaModel.getSpecification());
          entityQuery = entityQuery + " AND SPECIFICATION LIKE '" + ldaSpec.getEntityId() + "'"; //$NON-NLS-1$
        }
        if (!Utils.isEmpty(ldaModel.getId())) {
          entityQuery = entityQuery + " AND LOWER(ID) LIKE '" + (ldaModel.getId()).toLowerCase().replace("'", "''") + "'"; //$NON-NLS-1$
        }
        if (!Utils.isEmpty(ldaModel.getName())) {
          entityQuery = entityQuery + " AND LOWER(NAME) LIKE '" + (ldaModel.getName()).toLowerCase().replace("'", "''") + "'"; //$NON-NLS-1$
        }
        // Characteristic query
        entityQuery = entityQuery + " AND ENTITYID IN ( SELECT CHAROWNER FROM LDACCOUNT_CHAR WHERE NAME LIKE '" + rangeChar.replace("'", "''") + "' AND LOWER(VALUE) IN ("; //$NON-NLS-1$
        // Both ends parse because the characteristic loop already checked them and their order, so
        // diff is never negative here; the 1000 limit matches the name range.
        BigInteger startRangeValue = new BigInteger(startValue); // We have already checked that these are range values
        BigInteger endRangeValue = new BigInteger(lastValue);
        int diff = 0;
        if ((endRangeValue.subtract(startRangeValue)).compareTo(new BigInteger("1000")) > 0) { //$NON-NLS-1$
          log.error("", "Range Search can be performed for max of thousand difference.");
          return ldas;
        } else {
          diff = ((endRangeValue.subtract(startRangeValue)).intValue());
        }
        String charLeadingZeroes = "";
        for (int i = 0; i < startValue.length() - 1 && startValue.charAt(i) == '0'; i++) {
          charLeadingZeroes = charLeadingZeroes + "0";
        }
        // Values use the same padding rule as the name range. Example: "008,011" lists "008",
        // "009", "010" and then the end "011".
        for (int count = 0; count < diff; count++) {
          if ((startRangeValue.add(new BigInteger(Integer.toString(count))).toString().length()) > (startRangeValue.add(new BigInteger(Integer.toString(count - 1))).toString().length())
              && charLeadingZeroes.length() > 0) {
            charLeadingZeroes = charLeadingZeroes.substring(1);
          }
          String charValue = charLeadingZeroes + (startRangeValue.add(new BigInteger(Integer.toString(count)))).toString();
          entityQuery = entityQuery + "'" + charValue.toLowerCase() + "',";//$NON-NLS-1$//$NON-NLS-2$
        }
        if (diff > 0 && endRangeValue.toString().length() > startRangeValue.add(BigInteger.valueOf(diff - 1)).toString().length() && charLeadingZeroes.length() > 0) {
          charLeadingZeroes = charLeadingZeroes.substring(1);
        }
        entityQuery = entityQuery + "'" + charLeadingZeroes + (endRangeValue).toString().toLowerCase() + "'))";//$NON-NLS-1$
        Finder finder = PersistenceHelper.makeFinder();
        List<LogicalDeviceAccount> allLDAs;
        try {
          allLDAs = (List) finder.findByNativeSQL(LogicalDeviceAccount.class, entityQuery);
        } finally {
          finder.close();
        }
        // When plain characteristics are also given, an account is kept only if all of them
        // match, ignoring case. Each account is added once.
        if (ldaModel.singleCharMap.size() > 0) {
          for (LogicalDeviceAccount lda : allLDAs) {
            Set<String> matchedNames = new HashSet<String>();
            for (LDAccountCharacteristic characteristic : lda.getCharacteristics()) {
              String charName = characteristic.getName();
              if (ldaModel.singleCharMap.containsKey(characteristic.getName()) && characteristic.getValue().equalsIgnoreCase(ldaModel.singleCharMap.get(charName))) {
                matchedNames.add(charName);
              }
            }
            if (matchedNames.size() == ldaModel.singleCharMap.size() && !ldas.contains(lda)) {
              ldas.add(lda);
            }
          }
        } else {
          ldas.addAll(allLDAs);
        }
      } else {
        // normal query
        populateCharacteristicCriteria(ldaCriteria, ldaModel);
        // Without a name or characteristic range, the criteria carry the specification, ID, ID
        // range and name set above, plus whatever populateCharacteristicCriteria adds from the
        // row.
        ldas = ldaManager.findLogicalDeviceAccounts(ldaCriteria);
      }
    } catch (Exception e) {
      // Any exception ends the search here, and ldas is returned as it stands.
      log.error("", "Anonymous error : ", e);//$NON-NLS-1$//$NON-NLS-2$
    }
    return ldas;
  }

  /**
   * Validates the whole list first and returns 0 if any row fails. Otherwise it returns 1, or 0
   * when an exception is logged during creation. Batches flushed before an exception are not
   * undone by this method.
   */
  public int processCreateEntities(List<EntityImportExportModel> creationModels) {
    // The whole list is validated before anything is created, so one bad row stops every row;
    // validation also sets the bulk models and maps the switches below read.
    if (!validateEntityModels(creationModels)) {
      log.error("", "Validation failed"); //$NON-NLS-1$
      return 0;
    }
    LogicalDeviceAccountManager ldaManager = PersistenceHelper.makeLogicalDeviceAccountManager();
    // Buffer for accounts from unassociated rows, created and flushed each time it reaches
    // FLUSH_BUFFER_SIZE and once more after the loop.
    Collection<LogicalDeviceAccount> singleLDAModels = new ArrayList<LogicalDeviceAccount>();
    try {
      for (EntityImportExportModel ldaDataModel : creationModels) {
        // getAssociateRowNum must be non-null. Rows with an association are created and flushed at
        // once so processAssociation receives the saved accounts; buffered rows listed earlier may
        // therefore be created after them.
        if (ldaDataModel.getAssociateRowNum().intValue() != 0) {
          List<LogicalDeviceAccount> ldas = new ArrayList<LogicalDeviceAccount>();
          switch (ldaDataModel.getBulkModel()) {
            case SINGLE:
              LogicalDeviceAccount lda = ldaManager.makeLogicalDeviceAccount();
              populateEntityFromModel(ldaDataModel, lda);
              ldas.add(lda);
              break;
            // In associated rows BULK is built account by account, like BULK_SINGLE, rather than
            // through the manager's range call used for unassociated rows.
            case BULK:
              ldas.clear();
              PopulateEntitiesFromModel(ldaDataModel, ldas);
              break;
            case BULK_SINGLE:
              PopulateEntitiesFromModel(ldaDataModel, ldas);
              break;
          }
          // The list returned by the manager, not the one built above, is passed to
          // processAssociation.
          ldas = ldaManager.createLogicalDeviceAccounts(ldas);
          processAssociation(ldaDataModel, ldas);
          ldaManager.flushTransaction(true);
        } else {
          switch (ldaDataModel.getBulkModel()) {
            case SINGLE:
              LogicalDeviceAccount lda = ldaManager.makeLogicalDeviceAccount();
              populateEntityFromModel(ldaDataModel, lda);
              singleLDAModels.add(lda);
              if (singleLDAModels.size() >= FLUSH_BUFFER_SIZE) { // Flush at every flush buffer size
                ldaManager.createLogicalDeviceAccounts(singleLDAModels);
                ldaManager.flushTransaction(true);
                singleLDAModels.clear();
              }
              break;
            case BULK:
              // For BULK the populated account serves as a template and the manager gets
              // rangeFromId and quantity; rangeFromId is empty for auto-ID specs, as validation
              // requires. This account is not added to the buffer.
              lda = ldaManager.makeLogicalDeviceAccount();
              populateEntityFromModel(ldaDataModel, lda);
              ldaManager.createLogicalDeviceAccounts(ldaDataModel.getRangeFromId(), ldaDataModel.getQuantity(), lda, null);
              break;
            case BULK_SINGLE:
              // Each generated account joins the buffer separately, so one row's accounts may be
              // split across flushes.
              List<LogicalDeviceAccount> ldas = new ArrayList<LogicalDeviceAccount>();
              PopulateEntitiesFromModel(ldaDataModel, ldas);
              for (LogicalDeviceAccount tempLDA : ldas) {
                singleLDAModels.add(tempLDA);
                if (singleLDAModels.size() >= FLUSH_BUFFER_SIZE) { // Flush at every flush buffer size
                  ldaManager.createLogicalDeviceAccounts(singleLDAModels);
                  ldaManager.flushTransaction(true);
                  singleLDAModels.clear();
                }
              }
          }
        }
      }
      // Creates and flushes whatever is left in the buffer after the last row.
      if (!Utils.isEmpty(singleLDAModels)) {
        ldaManager.createLogicalDeviceAccounts(singleLDAModels);
        ldaManager.flushTransaction(true);
      }
    } catch (Exception e) {
      log.error("", e);
      return 0;
    }
    return 1;
  }
}
