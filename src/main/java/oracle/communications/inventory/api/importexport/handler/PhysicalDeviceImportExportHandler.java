/*
 * Moves physical devices between the inventory and a spreadsheet and finds existing devices that
 * match a spreadsheet row. On export, devices are turned into row models that hold "key=value"
 * strings and are then written under a header row in the device sheet. On import,
 * validateEntityModels must run first, because it fills the pdSpecs cache, the model's
 * singleCharMap and rangeCharMap, and the bulk model that processCreateEntities and both populate
 * methods read. findEntities turns one row into either a criteria search or a native SQL query,
 * and a row may use at most one numeric range: over ids, names or a characteristic. All attribute
 * handling goes through the static attrMap, which maps lower-cased attribute keys to the four
 * integer codes below.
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
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceCharacteristic;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.equipment.PhysicalDeviceSearchCriteria;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.inventory.api.importexport.EntityImportExportModel.BULKMODEL;
import oracle.communications.inventory.api.location.LocationManager;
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
 * This class extends the BaseEntityImportExportHandler to provide PhysicalDevice
 * related methods and behavior for importing and exporting PhysicalDevices.
 *
 */

public class PhysicalDeviceImportExportHandler extends
		BaseEntityImportExportHandler {

	/**
	 * The partition of the entity to export.
	 */
	public static final boolean EXPORT_PARTITION = SystemConfig.getInstance()
			.getBooleanProperty("pd.export.partition", false);

	/**
	 * The owner of the entity to export.
	 */
	public static final boolean EXPORT_OWNER = SystemConfig.getInstance()
			.getBooleanProperty("pd.export.owner", false);

	/**
	 * The permissions of the entity to export.
	 */
	public static final boolean EXPORT_PERMISSIONS = SystemConfig.getInstance()
			.getBooleanProperty("pd.export.permissions", false);

	/**
	 * The network location code of the entity to export.
	 */
	public static final boolean EXPORT_NL = SystemConfig.getInstance()
			.getBooleanProperty("pd.export.networkLocation", false);

	/**
	 * The Physical location of the entity to export.
	 */
	public static final boolean EXPORT_PHYSICALLOCATION = SystemConfig
			.getInstance().getBooleanProperty("pd.export.physicalLocation",
					false);

	/**
	 * The Physical Address of the entity to export.
	 */
	public static final boolean EXPORT_PHYSICALADDR = SystemConfig
			.getInstance()
			.getBooleanProperty("pd.export.physicalAddress", false);

	/**
	 * The SerialNumber of the entity to export.
	 */
	public static final boolean EXPORT_PD_SNO = SystemConfig.getInstance()
			.getBooleanProperty("pd.export.serialNumber", false);

	/**
	 * The four codes are the values of attrMap, and every handler compares a lookup result to them
	 * with ==, which works because the map holds these same Integer objects; a key missing from
	 * the map gives null and so matches none of the codes.
	 */
	private static final Integer NL = 1;

	private static final Integer physicalAddr = 2;

	private static final Integer slNum = 3;

	private static final Integer physicalLoc = 4;

	/**
	 * The keys are lower-case, and every lookup lower-cases the text before the first '=', so
	 * "SerialNumber=X" and "serialnumber=X" both resolve to 3. It is written only in the static
	 * block below.
	 */
	private static Map<String, Integer> attrMap = new HashMap<String, Integer>();

	public static final Log log = LogFactory
			.getLog(PhysicalDeviceImportExportHandler.class);

	static {
		// Only these four keys are accepted on import, so the partition, owner and permissions
		// entries that export can write make validateEntityModels reject the row.
		attrMap.put("networklocation", NL);
		attrMap.put("physicaladdress", physicalAddr);
		attrMap.put("serialnumber", slNum);
		attrMap.put("physicallocation", physicalLoc);
	}

	/**
	 * Escapes single quotes so the value can be placed inside an SQL string literal.
	 */
	private static String escapeSqlLiteral(String value) {
		if (value == null) {
			return null;
		}
		// Each quote is doubled, for example O'Neil becomes O''Neil, so the value cannot end the
		// quoted literal early.
		return value.replace("'", "''");
	}

	/**
	 * Drops one leading zero for each digit that value has gained over base.
	 */
	private static String dropGrownZeroes(String zeroes, BigInteger base, BigInteger value) {
		// Example: base 98 from "0098" has zeroes "00"; for value 100 grown is 1 and "0" is kept,
		// so "0"+"100" stays four wide. Math.min stops substring from overrunning when the value
		// gains more digits than there are zeroes, and a value no longer than base keeps every
		// zero.
		int grown = value.toString().length() - base.toString().length();
		return grown > 0 ? zeroes.substring(Math.min(grown, zeroes.length())) : zeroes;
	}

	/**
	 * Writes nothing for an empty collection. It first scans all models for the largest number of
	 * attributes and of characteristics, which sizes the header row when the sheet is new.
	 */
	public void exportEntityToWorkSheet(Collection<PhysicalDevice> physicalDevices,
			HSSFWorkbook workbook) {

		if (!Utils.isEmpty(physicalDevices)) {
			Collection<EntityImportExportModel> pdModels = convertEntityToModel(physicalDevices);
			int attributeSize = 0;
			int charSize = 0;
			for (EntityImportExportModel pdModel : pdModels) {
				int i = pdModel.getAttributes().size();
				if (i > attributeSize) {
					attributeSize = i;
				}
				int c = pdModel.getCharacteristics().size();
				if (c > charSize) {
					charSize = c;
				}
			}

			// Six is the number of fixed columns written below, so attributes start right after
			// the description column; when the sheet already exists this value is kept and no
			// header is written.
			int attributeStartLocation = 6;
			int charStartLocation = 0;
			HSSFSheet worksheet = workbook.getSheet(PD_SHEET_NAME);
			// A header is written only when the sheet is created, so its attribute and
			// characteristic columns are sized by the first batch exported into it.
			if (worksheet == null) {
				worksheet = workbook.createSheet(PD_SHEET_NAME);
				HSSFRow header = worksheet.createRow(0);
				int cellNum = 0;
				HSSFCell headerSerialNo = header.createCell(cellNum++);
				headerSerialNo.setCellValue(EXPORT_SNO);
				HSSFCell headerEntityType = header.createCell(cellNum++);
				headerEntityType.setCellValue(EXPORT_ENTITYTYPE);
				HSSFCell headerID = header.createCell(cellNum++);
				headerID.setCellValue(EXPORT_ID);
				HSSFCell headerName = header.createCell(cellNum++);
				headerName.setCellValue(EXPORT_NAME);
				HSSFCell headerSpecification = header.createCell(cellNum++);
				headerSpecification.setCellValue(EXPORT_SPEC);
				HSSFCell headerDescription = header.createCell(cellNum++);
				headerDescription.setCellValue(EXPORT_DESC);

				// Characteristics start one past the last attribute column. With attributeSize 2,
				// attributes fill columns 6 and 7 and characteristics start at 8; with
				// attributeSize 0 the loop never runs and they start at 6.
				attributeStartLocation = cellNum;
				charStartLocation = attributeStartLocation;
				for (int i = attributeStartLocation; i < attributeStartLocation
						+ attributeSize; i++) {
					HSSFCell attribute = header.createCell(i);
					attribute.setCellValue(EXPORT_ATTR);
					charStartLocation = i + 1;
				}

				for (int i = charStartLocation; i < charStartLocation
						+ charSize; i++) {
					HSSFCell attribute = header.createCell(i);
					attribute.setCellValue(EXPORT_CHAR);
				}
			} else {
				// The sheet already exists: characteristics go under its first characteristic
				// header.
				charStartLocation = findCharStartLocation(worksheet.getRow(0), attributeStartLocation);
			}

			// New rows go after the last used row: on a fresh sheet that is row 1, right under the
			// header, and later calls append below earlier data.
			int currRowNum = worksheet.getLastRowNum() + 1;
			for (EntityImportExportModel pd : pdModels) {
				HSSFRow row1 = worksheet.createRow(currRowNum);
				int dataCellNum = 0;

				HSSFCell sNo = row1.createCell(dataCellNum++);
				// The serial-number cell holds the sheet row number as text, so numbering
				// continues across calls that append to the same sheet.
				sNo.setCellValue("" + currRowNum);
				HSSFCell entityType = row1.createCell(dataCellNum++);
				entityType.setCellValue(pd.getEntityType());
				HSSFCell id = row1.createCell(dataCellNum++);
				id.setCellValue(pd.getId());
				HSSFCell cellName = row1.createCell(dataCellNum++);
				cellName.setCellValue(pd.getName());

				HSSFCell SpecCell = row1.createCell(dataCellNum++);
				SpecCell.setCellValue(pd.getSpecification());

				HSSFCell descripCell = row1.createCell(dataCellNum++);
				descripCell.setCellValue(pd.getDescription());

				// Attributes are written into consecutive cells in list order, so columns are not
				// aligned by key: a device with no owner puts its next attribute in the owner's
				// column.
				Collection<String> atts = pd.getAttributes();
				int attIndex = attributeStartLocation;
				for (String s : atts) {
					HSSFCell attCell = row1.createCell(attIndex);
					attCell.setCellValue(s);
					attIndex++;
				}

				attIndex = charStartLocation;
				atts = pd.getCharacteristics();
				for (String s : atts) {
					HSSFCell attCell = row1.createCell(attIndex);
					attCell.setCellValue(s);
					attIndex++;
				}
				currRowNum++;
			}

		}
	}

	/**
	 * Each device becomes one model carrying its id, name, specification name and description, and
	 * also attribute and characteristic strings of the form "key=value". The device must have a
	 * specification, since its name is read without a null check.
	 */
	public Collection<EntityImportExportModel> convertEntityToModel(
			Collection<PhysicalDevice> physicalDevices) {
		Collection<EntityImportExportModel> pdModels = new ArrayList<EntityImportExportModel>(
				physicalDevices.size());
		for (PhysicalDevice physicalDevice : physicalDevices) {
			EntityImportExportModel pdModel = new EntityImportExportModel();

			pdModel.setEntityType("PhysicalDevice");
			pdModel.setId(physicalDevice.getId());
			pdModel.setName(physicalDevice.getName());
			pdModel.setSpecification(physicalDevice.getSpecification().getName());
			pdModel.setDescription(physicalDevice.getDescription());

			Collection<String> attributes = new ArrayList<String>();
			// The export flags are static and read once from configuration with a default of
			// false, so by default the attribute list stays empty. An attribute is written only
			// when its flag is set and its value is not empty.
			if (EXPORT_PARTITION && !Utils.isEmpty(physicalDevice.getPartition())) {
				attributes.add("partition=" + physicalDevice.getPartition());
			}

			if (EXPORT_OWNER && !Utils.isEmpty(physicalDevice.getOwner())) {
				attributes.add("owner=" + physicalDevice.getOwner());
			}

			if (EXPORT_PERMISSIONS && !Utils.isEmpty(physicalDevice.getPermissions())) {
				attributes.add("permissions=" + physicalDevice.getPermissions());
			}

			if (EXPORT_NL && !Utils.isEmpty(physicalDevice.getNetworkLocationCode())) {
				attributes.add("networkLocation="
						+ physicalDevice.getNetworkLocationCode());
			}

			if (EXPORT_PHYSICALLOCATION
					&& !Utils.isEmpty(physicalDevice.getPhysicalLocation())) {
				attributes.add("physicalLocation="
						+ physicalDevice.getPhysicalLocation());
			}

			if (EXPORT_PHYSICALADDR && !Utils.isEmpty(physicalDevice.getPhysicalAddress())) {
				attributes.add("physicalAddress="
						+ physicalDevice.getPhysicalAddress());
			}

			if (EXPORT_PD_SNO && !Utils.isEmpty(physicalDevice.getSerialNumber())) {
				attributes.add("serialNumber=" + physicalDevice.getSerialNumber());
			}

			pdModel.setAttributes(attributes);

			// Characteristics with empty values are skipped. The rest are emitted as name=value in
			// the set's iteration order.
			Collection<String> characteristics = new ArrayList<String>();
			Set<PhysicalDeviceCharacteristic> ldChars = physicalDevice
					.getCharacteristics();
			for (PhysicalDeviceCharacteristic ldCharacteristic : ldChars) {
				if (!Utils.isEmpty(ldCharacteristic.getValue())) {
					characteristics.add(ldCharacteristic.getName() + "="
							+ ldCharacteristic.getValue());
				}
			}
			pdModel.setCharacteristics(characteristics);
			pdModels.add(pdModel);
		}
		return pdModels;

	}

	/**
	 * Validation must run first, because it fills the specification cache, the characteristic maps
	 * and the bulk model used below. Returns 0 when validation fails or throws. Errors during creation
	 * are only logged, 1 is still returned, and batches flushed before the error are not undone
	 * here.
	 */
	public int processCreateEntities(List<EntityImportExportModel> creationModels) {

		// A false result and a thrown ValidationException are handled the same way, and nothing is
		// created in either case.
		try {
			if (!validateEntityModels(creationModels)) {
				log.error("", new Object[] { "Validation Failed" });
				return 0;
			}
		} catch (ValidationException ve) {
			log.error("", new Object[] { "Validation Failed" });
			return 0;
		}

		// singlePDModels is a buffer shared across all rows that have no association, so one
		// flushed batch can hold devices from several rows.
		EquipmentManager pdManager = PersistenceHelper.makeEquipmentManager();
		List<PhysicalDevice> singlePDModels = new ArrayList<PhysicalDevice>();

		try {
			for (EntityImportExportModel pdDataModel : creationModels) {
				// A row tied to an association row is created and flushed on its own, so that
				// processAssociation receives the devices as returned by createPhysicalDevices.
				if (pdDataModel.getAssociateRowNum() != 0) {
					// Bulk and association is combined
					List<PhysicalDevice> pds = new ArrayList<PhysicalDevice>();
					// Both BULK and BULK_SINGLE take this branch: the row is expanded into its
					// full quantity of devices before creation.
					if (pdDataModel.getBulkModel() != BULKMODEL.SINGLE) {
						PopulateEntitiesFromModel(pdDataModel, pds);
						pds = pdManager.createPhysicalDevices(pds);
					} else {
						PhysicalDevice pd = pdManager
								.makePhysicalDevice();
						populateEntityFromModel(pdDataModel, pd);
						pds.clear();
						pds.add(pd);
						pds = pdManager.createPhysicalDevices(pds);
					}
					processAssociation(pdDataModel, pds);
					pdManager.flushTransaction(true);
				} else if (pdDataModel.getBulkModel() != BULKMODEL.SINGLE) {
					// Bulk rows are expanded and each device is added to the shared buffer, which
					// is created and flushed as soon as it reaches FLUSH_BUFFER_SIZE, even partway
					// through a row.
					List<PhysicalDevice> pds = new ArrayList<PhysicalDevice>();
					PopulateEntitiesFromModel(pdDataModel, pds);
					for (PhysicalDevice tempPD : pds) {
						singlePDModels.add(tempPD);
						if (singlePDModels.size() >= FLUSH_BUFFER_SIZE) {
							pdManager.createPhysicalDevices(singlePDModels);
							pdManager.flushTransaction(true);
							singlePDModels.clear();
						}
					}
				} else {
					// A single row adds one device to the same buffer under the same flush rule.
					PhysicalDevice pd = pdManager.makePhysicalDevice();
					populateEntityFromModel(pdDataModel, pd);
					singlePDModels.add(pd);
					if (singlePDModels.size() >= FLUSH_BUFFER_SIZE) {
						pdManager.createPhysicalDevices(singlePDModels);
						pdManager.flushTransaction(true);
						singlePDModels.clear();
					}
				}
			}

			// Devices left over after the last full batch are created in one final call.
			if (!Utils.isEmpty(singlePDModels)) {
				pdManager.createPhysicalDevices(singlePDModels);
				pdManager.flushTransaction(true);
			}
		} catch (Exception e) {
			// The exception is only logged, so devices still in the buffer are not created, while
			// earlier flushed batches remain.
			log.error("", e, new Object[] {});
		}
		return 1;
	}

	/**
	 * Checks the rows in order and stops at the first bad row, logging its row number and
	 * returning false. Rows checked before it may already have had their bulk model and character
	 * maps changed. A ValidationException from the network-location lookup propagates to the
	 * caller.
	 */
	@Override
	public boolean validateEntityModels(List<EntityImportExportModel> dataModels)
			throws ValidationException {
		for (EntityImportExportModel pdModel : dataModels) {
			if (!pdModel.getEntityType().equals("PhysicalDevice")) {
				log.error("", new Object[] { "Not a PhysicalDeviceModel in row with rowNumber ", pdModel.getRowNum() });
				return false;
			}

			if (Utils.isEmpty(pdModel.getAction().getValue())) {
				log.error("", new Object[] { "Action not defined in row with rowNumber ", pdModel.getRowNum() });
				return false;
			}

			if (Utils.isEmpty(pdModel.getSpecification())) {
				log.error("", new Object[] { "Specification not defined in row with rowNumber ", pdModel.getRowNum() });
				return false;
			} else {
				PhysicalDeviceSpecification pdSpec = null;
				// Specifications are cached by name in pdSpecs, so each distinct name is looked up
				// at most once across rows and later calls. The populate methods read this cache
				// without a null check.
				if (!Utils.isEmpty(pdSpecs.keySet()) && pdSpecs.keySet().contains(pdModel.getSpecification())) {
					pdSpec = pdSpecs.get(pdModel.getSpecification());
				} else {
					pdSpec = EntityUtils.getSpecification(
							PhysicalDeviceSpecification.class,
							pdModel.getSpecification());
					if (pdSpec == null) {
						log.error("", new Object[] {"Specification mentioned in row with rowNumber ", pdModel.getRowNum(), " not found" });
						return false;
					}
					pdSpecs.put(pdModel.getSpecification(), pdSpec);
				}

				// Quantity must be at least 1, which is also the loop bound in
				// PopulateEntitiesFromModel.
				if (pdModel.getQuantity() < 1) {
					log.error("", new Object[] { "Quanity cannot be zero or less than zero in row with rowNumber ", pdModel.getRowNum() });
					return false;
				}

				// The rangeTo fields belong to searches only, so a creation row carrying either
				// one is rejected.
				if (!Utils.isEmpty(pdModel.getRangeToId()) || !Utils.isEmpty(pdModel.getRangeToName())) {
					log.error("", new Object[] { "PhysicalDevice Model do not require rangeToID or rangeToName in row with rowNumber ",pdModel.getRowNum() });
					return false;
				}

				// With manual ids, a row either gives an id for exactly one device, or gives a
				// numeric rangeFromId with quantity above 1. For example, rangeFromId "0042" with
				// quantity 3 is marked BULK and later yields ids 0042, 0043 and 0044.
				if (pdSpec.getEnterIdManually()) {
					if (Utils.isEmpty(pdModel.getId())) {
						if (Utils.isEmpty(pdModel.getRangeFromId())) {
							log.error("", new Object[] { "PhysicalDevice Spec needs manual ID in row with rowNumber ", pdModel.getRowNum() });
							return false;
						}
						if (pdModel.getQuantity() == 1) {
							log.error("", new Object[] { "Quantity needs to be set with rangeFromID in row with rowNumber ", pdModel.getRowNum() });
							return false;
						}
						try {
							// The value is parsed only to prove it is numeric; leading zeros are
							// lost in the parse and are put back when ids are generated.
							Long.valueOf(pdModel.getRangeFromId())
									.longValue();
						} catch (NumberFormatException nfe) {
							log.error("", new Object[] { "rangeFromID is not number in row with rowNumber ",	pdModel.getRowNum() });
							return false;
						}
						pdModel.setBulkModel(BULKMODEL.BULK);
					} else {
						if (pdModel.getQuantity() > 1) {
							log.error("", new Object[] { "ID and quantity cannot be set together in row with rowNumber ", pdModel.getRowNum() });
							return false;
						}
						if (!Utils.isEmpty(pdModel.getRangeFromId())) {
							log.error("", new Object[] { "ID and rangeFromID cannot be set together in row with rowNumber ", pdModel.getRowNum() });
							return false;
						}
					}

				} else {
					// With generated ids no id input is allowed, and a quantity above 1 alone
					// makes the row BULK.
					if (!Utils.isEmpty(pdModel.getId())
							|| !Utils.isEmpty(pdModel.getRangeFromId())) {
						log.error("", new Object[] {"ID or rangeFromID cannot be provided for autogenerated ID specs in row with rowNumber ",
										pdModel.getRowNum() });
						return false;
					}
					if (pdModel.getQuantity() > 1) {
						pdModel.setBulkModel(BULKMODEL.BULK);
					}
				}

				// A row names its device either with a fixed name or with a rangeFromName, never
				// both and never neither.
				if (!Utils.isEmpty(pdModel.getName())
						&& !Utils.isEmpty(pdModel.getRangeFromName())) {
					log.error("", new Object[] { "Name and RangeFromName cannot be provided together in row with rowNumber ", pdModel.getRowNum() });
					return false;
				}

				if (Utils.isEmpty(pdModel.getName())
						&& Utils.isEmpty(pdModel.getRangeFromName())) {
					log.error("", new Object[] {"Name and RangeFromName both cannot be left blank in row with rowNumber ", pdModel.getRowNum() });
					return false;
				}

				// A numeric rangeFromName only matters on a bulk row, which it turns into
				// BULK_SINGLE. On a quantity-1 row it is not parsed and is later used as the name
				// unchanged.
				if (pdModel.getBulkModel() != BULKMODEL.SINGLE) {
					if (!Utils.isEmpty(pdModel.getRangeFromName())) {
						try {
							new BigInteger(pdModel.getRangeFromName());
						} catch (NumberFormatException nfe) {
							log.error("", new Object[] { "rangeFromName is not number in row with rowNumber ",pdModel.getRowNum() });
							return false;
						}
						pdModel.setBulkModel(BULKMODEL.BULK_SINGLE);
					}
				}

				// Every attribute key must be one of the four attrMap keys. Only a networklocation
				// value is checked against inventory here.
				List<String> attributes = (List<String>) pdModel.getAttributes();
				if (!Utils.isEmpty(attributes)) {
					for (String attribute : attributes) {
						if (!Utils.isEmpty(attribute)) {
							String attr = attribute.substring(0,
									attribute.indexOf("="));
							if (!attrMap.containsKey(attr.toLowerCase())) {
								log.error("",	new Object[] { attr, " Attribute not found for PhysicalDevice in row with rowNumber ", pdModel.getRowNum() });
								return false;
							} else if (attrMap.get(attr.toLowerCase()) == NL) {
								String attrValue = attribute.substring(
										attribute.indexOf("=") + 1,
										attribute.length());
								LocationManager locationManager = PersistenceHelper
										.makeLocationManager();
								NetworkEntityLocation networkEntityLocation = null;
								if (!Utils.isEmpty(attrValue)) {
									// A blank value skips the lookup. A lookup failure throws
									// ValidationException out of this method, which
									// processCreateEntities turns into a return of 0.
									networkEntityLocation = locationManager
											.findNetworkEntityLocation(attrValue);
									if (networkEntityLocation == null) {
										log.error("", new Object[] {"NetworkEntityLocation mentioned in ", pdModel.getRowNum(), " not found in Inventory"});
										return false;
									} else if (networkEntityLocation instanceof NetworkEntityCode) {
										log.error("",new Object[] {attrValue,
														" NetworkEntityCode cannot be provided for PhysicalDevice. rowNumber ",
														pdModel.getRowNum() });
										return false;
									}

								}
							}
						}
					}
				}

				// Each entry is split at its first '='. A name containing ".rangeFrom" marks a
				// counting start: "port.rangeFrom=0100" stores port→0100 in rangeCharMap, using
				// the text before the first dot as the name, and makes the row BULK_SINGLE. Any
				// other entry goes into singleCharMap.
				List<String> characteristics = (List<String>) pdModel
						.getCharacteristics();
				for (String chars : characteristics) {
					if (!Utils.isEmpty(chars)) {
						// An entry without '=' rejects the row.
						if (chars.indexOf("=") < 0) {
							log.error("", new Object[] { "Characteristic must be given as name=value. rowNumber : ", pdModel.getRowNum() });
							return false;
						}
						String charName = chars.substring(0,
								chars.indexOf("="));
						String charValue = chars.substring(
								chars.indexOf("=") + 1, chars.length());

						if (charName.contains(".rangeFrom")) {
							if (pdModel.getBulkModel() != BULKMODEL.SINGLE) {
								charName = charName.substring(0,
										charName.indexOf("."));
								try {
									new BigInteger(charValue);
								} catch (NumberFormatException nfe) {
									log.error("", new Object[] { "rangeFromCharacteristic cannot be alphanumeric. rowNumber : ",pdModel.getRowNum() });
									return false;
								}
								pdModel.rangeCharMap.put(charName, charValue);
								pdModel.setBulkModel(BULKMODEL.BULK_SINGLE);
							} else {
								log.error("",new Object[] {"rangeFrom Characteristic is not supported for single Entity creation. rowNumber : ", pdModel.getRowNum() });
								return false;
							}
						} else {
							pdModel.singleCharMap.put(charName, charValue);
						}
					}
				}

				// Add cases where rangeFrom characteristic is provided which is
				// non-text field
				HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
				// Every name in both maps must match a characteristic specification of the
				// device's specification, compared by exact, case-sensitive name.
				charSpecs = CharacteristicHelper
						.getCharacteristicSpecifications(pdSpec);
				Map<String, CharacteristicSpecification> charMap = new HashMap<String, CharacteristicSpecification>();
				for (CharacteristicSpecification charSpec : charSpecs) {
					charMap.put(charSpec.getName(), charSpec);
				}
				if (pdModel.singleCharMap.size() > 0) {
					for (String characteristic : pdModel.singleCharMap.keySet()) {
						if (!charMap.keySet().contains(
								characteristic)) {
							log.error("", new Object[] { "wrong characteristic provided. rowNumber : ",
											pdModel.getRowNum() });
							return false;
						}
					}
				}
				// Range characteristics are also limited to text-field controls, because generated
				// values are digit strings with any leading zeros kept.
				for (String characteristic : pdModel.rangeCharMap.keySet()) {
					if (!charMap.keySet().contains(
							characteristic)) {
						log.error("", new Object[] {"wrong characteristic provided. rowNumber : ",	pdModel.getRowNum() });
						return false;
					}
					// A rangeFrom on a characteristic that is not a text field rejects the row.
					if (charMap.get(characteristic).getControlType() != ControlType.TEXT_FIELD) {
						log.error("", new Object[] {"rangeFrom is provided for non-text field type of characteristic. rowNumber : ", 	pdModel.getRowNum() });
						return false;
					}
				}
			}
		}
		// Reached only when every row has passed every check.
		return true;
	}

	/**
	 * An internal method that populates the given PhysicalDevice from the
	 * given model.
	 *
	 * @param dataModel
	 *            {@link EntityImportExportModel} model from which the
	 *            PhysicalDevice is to be built.
	 * @param pd
	 *            {@link PhysicalDevice} the pd to be built.
	 * @return int state with success/fail.
	 */
	public int populateEntityFromModel(EntityImportExportModel dataModel,
			PhysicalDevice pd) {
		// The specification comes from the cache filled by validateEntityModels. A detached
		// instance is reconnected before it is set on the device.
		PhysicalDeviceSpecification pdSpec = pdSpecs.get(dataModel.getSpecification());
		if (pdSpec.isDetached())
		{
			pdSpec = (PhysicalDeviceSpecification) pdSpec.connect();
		}
		pd.setSpecification(pdSpec);
		// A single row named by rangeFromName uses that text as it is, without counting.
		pd.setName(Utils.isEmpty(dataModel.getName()) ? dataModel.getRangeFromName() : dataModel.getName());
		// The model id is copied only for manual-id specifications; otherwise the device's id is
		// left unset here.
		if (pdSpec.getEnterIdManually()) {
			pd.setId(dataModel.getId());
		}

		pd.setDescription(dataModel.getDescription());

		List<String> attributes = (List<String>) dataModel.getAttributes();
		for (String attribute : attributes) {
			if (!Utils.isEmpty(attribute)) {
				String attr = attribute.substring(0, attribute.indexOf("="));
				// Keys are matched through attrMap, so keys it does not hold are skipped silently,
				// since validation has already rejected them.
				if (attrMap.get(attr.toLowerCase()) == NL) {
					String necValue = attribute.substring(
							attribute.indexOf("=") + 1, attribute.length());

					LocationManager locationManager = PersistenceHelper
							.makeLocationManager();
					NetworkEntityLocation networkEntityLocation = null;
					if (!Utils.isEmpty(necValue)) {
						// If the lookup throws, the error is logged and the device still gets a
						// null property location.
						try {
							networkEntityLocation = locationManager
									.findNetworkEntityLocation(necValue);
						} catch (ValidationException e) {
							log.error("", new Object[] { "Exception in finding network location"	});
						}
						pd.setPropertyLocation((PropertyLocation) networkEntityLocation);
					}
				} else if (attrMap.get(attr.toLowerCase()) == physicalAddr) {
					String phyAddr = attribute.substring(
							attribute.indexOf("=") + 1, attribute.length());
					pd.setPhysicalAddress(phyAddr);
				} else if (attrMap.get(attr.toLowerCase()) == physicalLoc) {
					String phyLoc = attribute.substring(
							attribute.indexOf("=") + 1, attribute.length());
					pd.setPhysicalLocation(phyLoc);
				} else if (attrMap.get(attr.toLowerCase()) == slNum) {
					String slNo = attribute.substring(
							attribute.indexOf("=") + 1, attribute.length());
					pd.setSerialNumber(slNo);
				}
			}
		}

		PhysicalDeviceCharacteristic pdChar = null;
		Set<PhysicalDeviceCharacteristic> pdChars = new HashSet<PhysicalDeviceCharacteristic>();
		HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
		// One characteristic is made for each specification characteristic that has a value in
		// singleCharMap. rangeCharMap is not read here, because validation refuses range
		// characteristics on single rows. The new set replaces the device's characteristics.
		charSpecs = CharacteristicHelper.getCharacteristicSpecifications(pdSpec);
		for (CharacteristicSpecification charSpec : charSpecs) {
			if (dataModel.singleCharMap.get(charSpec.getName()) != null) {
				pdChar = pd.makeCharacteristicInstance();
				pdChar.setName(charSpec.getName());
				pdChar.setValue(dataModel.singleCharMap.get(charSpec.getName()));
				pdChar.setCharacteristicSpecification(charSpec);
				pdChars.add(pdChar);
			}
		}

		pd.setCharacteristics(pdChars);
		// Always returns 1, even when the location lookup failed.
		return 1;
	}

	/**
	 * Appends quantity new devices to pds. Device number count (from 0) gets rangeFromName+count
	 * as its name, rangeFromId+count as its id for manual-id specifications, and each range
	 * characteristic start+count, with each start's leading zeros kept to its width where
	 * possible. Always returns true.
	 */
	public boolean PopulateEntitiesFromModel(EntityImportExportModel pdDataModel,
			List<PhysicalDevice> pds) {
		EquipmentManager pdManager = PersistenceHelper
				.makeEquipmentManager();
		PhysicalDeviceSpecification pdSpec = pdSpecs.get(pdDataModel
				.getSpecification());
		if (pdSpec.isDetached()) {
			pdSpec = (PhysicalDeviceSpecification) pdSpec.connect();
		}
		int count = 0;
		// count starts at 0, so the first device uses the start values themselves.
		for (; count < pdDataModel.getQuantity(); count++) {
			PhysicalDevice pd = pdManager.makePhysicalDevice();

			pd.setSpecification(pdSpec);
			// The fixed name is set first and is replaced when the row counts names.
			pd.setName(pdDataModel.getName());

			if (!Utils.isEmpty(pdDataModel.getRangeFromName())) {
				// Zeros are counted up to the second-to-last character, so "000" gives "00" plus
				// the number 0. Example with "0098" and quantity 3: zeroes "00" gives 0098 and
				// 0099, then 100 has grown a digit, one zero is dropped, and the name is 0100.
				String nameLeadingZeroes = "";
				BigInteger startName = new BigInteger(pdDataModel.getRangeFromName());
				for (int i = 0; i < pdDataModel.getRangeFromName().length() - 1
						&& pdDataModel.getRangeFromName().charAt(i) == '0'; i++) {
					nameLeadingZeroes += "0";
				}

				nameLeadingZeroes = dropGrownZeroes(nameLeadingZeroes, startName,
						startName.add(BigInteger.valueOf(count)));
				pd.setName(nameLeadingZeroes
						+ startName
								.add(
										new BigInteger(
												Integer.valueOf(count)
														.toString()))
								.toString());
			}
			// Bulk rows of manual-id specifications always carry a numeric rangeFromId after
			// validation, so this parse is expected to succeed.
			if (pdSpec.getEnterIdManually()) {
				String idLeadingZeroes = "";
				long startID = Long.valueOf(pdDataModel.getRangeFromId())
						.longValue();

				for (int i = 0; i < pdDataModel.getRangeFromId().length() - 1
						&& pdDataModel.getRangeFromId().charAt(i) == '0'; i++) {
					idLeadingZeroes += "0";
				}
				// The same width rule applies: "0099" with count 1 gives 100, loses one zero and
				// becomes "0100".
				idLeadingZeroes = dropGrownZeroes(idLeadingZeroes, BigInteger.valueOf(startID),
						BigInteger.valueOf(startID + count));
				startID += count;
				pd.setId(idLeadingZeroes
						+ Long.valueOf(startID).toString());
			}
			pd.setDescription(pdDataModel.getDescription());

			// Attributes are applied to every device in the row in the same way as in
			// populateEntityFromModel.
			List<String> attributes = (List<String>) pdDataModel.getAttributes();
			for (String attribute : attributes) {
				if (!Utils.isEmpty(attribute)) {
					String attr = attribute.substring(0, attribute.indexOf("="));
					if (attrMap.get(attr.toLowerCase()) == NL) {
						String necValue = attribute.substring(attribute.indexOf("=") + 1, 
								attribute.length());

						LocationManager locationManager = PersistenceHelper.makeLocationManager();
						NetworkEntityLocation networkEntityLocation = null;
						if (!Utils.isEmpty(necValue)) {
							try {
								networkEntityLocation = locationManager.findNetworkEntityLocation(necValue);
							} catch (ValidationException e) {
								log.error("", new Object[] { "Exception in finding network location"	});
							}
							pd.setPropertyLocation((PropertyLocation) networkEntityLocation);
						}
					} else if (attrMap.get(attr.toLowerCase()) == physicalAddr) {
						String phyAddr = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
						pd.setPhysicalAddress(phyAddr);
					} else if (attrMap.get(attr.toLowerCase()) == physicalLoc) {
						String phyLoc = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
						pd.setPhysicalLocation(phyLoc);
					} else if (attrMap.get(attr.toLowerCase()) == slNum) {
						String slNo = attribute.substring(attribute.indexOf("=") + 1, attribute.length());
						pd.setSerialNumber(slNo);
					}
				}
			}

			PhysicalDeviceCharacteristic pdChar = null;
			Set<PhysicalDeviceCharacteristic> pdChars = new HashSet<PhysicalDeviceCharacteristic>();
			HashSet<CharacteristicSpecification> charSpecs = new HashSet<CharacteristicSpecification>();
			charSpecs = CharacteristicHelper.getCharacteristicSpecifications(pdSpec);
			// A fixed characteristic value is copied to every device. A range characteristic
			// advances with count, so "09" gives "09", then "10", and for count 1 the zero is
			// dropped because 10 has one more digit than 9.
			for (CharacteristicSpecification charSpec : charSpecs) {
				if (pdDataModel.singleCharMap.get(charSpec.getName()) != null) {
					pdChar = pd.makeCharacteristicInstance();
					pdChar.setName(charSpec.getName());
					pdChar.setValue(pdDataModel.singleCharMap.get(charSpec.getName()));
					pdChar.setCharacteristicSpecification(charSpec);
					pdChars.add(pdChar);
				} else if (pdDataModel.rangeCharMap.get(charSpec.getName()) != null) {
					String charValue = pdDataModel.rangeCharMap.get(charSpec.getName());
					String charLeadingZeroes = "";
					BigInteger charStartValue = new BigInteger(charValue);

					for (int i = 0; i < charValue.length() - 1
							&& charValue.charAt(i) == '0'; i++) {
						charLeadingZeroes += "0";
					}
					charLeadingZeroes = dropGrownZeroes(charLeadingZeroes, charStartValue,
							charStartValue.add(BigInteger.valueOf(count)));
					charValue = charLeadingZeroes
							+ charStartValue.add(
									new BigInteger(Integer.valueOf(count)
											.toString())).toString();

					pdChar = pd.makeCharacteristicInstance();
					pdChar.setName(charSpec.getName());
					pdChar.setValue(charValue);
					pdChar.setCharacteristicSpecification(charSpec);
					pdChars.add(pdChar);
				}
			}
			pd.setCharacteristics(pdChars);
			pds.add(pd);
		}
		return true;
	}

	/**
	 * Finds devices matching one row without changing inventory, though it does add the row's
	 * exact characteristics to its singleCharMap. Without a complete name range it searches by
	 * criteria, or by native SQL when a characteristic range is given. With a name range it builds
	 * the list of names in the range. Any rejected input is logged and returns the list as it
	 * stands, and any exception is caught at the end.
	 */
	@Override
	public List<PhysicalDevice> findEntities(EntityImportExportModel pdModel) {
		boolean attrRange = false;
		boolean charRange = false;
		String rangeChar = null;
		String startValue = null;
		String lastValue = null;
		List<PhysicalDevice> pds = new ArrayList<PhysicalDevice>();
		try {
			
			EquipmentManager pdManager = PersistenceHelper
					.makeEquipmentManager();
			PhysicalDeviceSearchCriteria pdCriteria = pdManager
					.makePhysicalDeviceSearchCriteria();
			
			// The specification is resolved through the same pdSpecs cache as validation. Only a
			// successful lookup is cached; a miss passes null to the criteria.
			if (!Utils.isEmpty(pdModel.getSpecification())) {
				CriteriaItem specItem = pdCriteria
						.makeCriteriaItem();
				specItem.setName("specification");
				specItem.setOperator(CriteriaOperator.EQUALS);
				specItem.setValue(pdModel.getSpecification());
				PhysicalDeviceSpecification pdSpec = null;
				if (!Utils.isEmpty(pdSpecs.keySet())
						&& pdSpecs.keySet().contains(pdModel.getSpecification())) {
					pdSpec = pdSpecs.get(pdModel.getSpecification());
				} else {
					pdSpec = EntityUtils.getSpecification(PhysicalDeviceSpecification.class, pdModel.getSpecification());
					if (pdSpec != null) {
						pdSpecs.put(pdModel.getSpecification(),
								pdSpec);
					}
				}
				pdCriteria.setPhysicalDeviceSpecification(pdSpec);
			}

			if (!Utils.isEmpty(pdModel.getId())) {

				CriteriaItem idItem = pdCriteria
						.makeCriteriaItem();
				idItem.setName("id");
				idItem.setOperator(CriteriaOperator.EQUALS);
				idItem.setValue(pdModel.getId());

				pdCriteria.setId(idItem);
			}
			// An id range needs both ends. It sets attrRange so that a name range or a
			// characteristic range on the same row is refused.
			if (!Utils.isEmpty(pdModel.getRangeFromId())
					&& !Utils.isEmpty(pdModel.getRangeToId())) {
				pdCriteria.setIDRange(pdModel.getRangeFromId(),
						pdModel.getRangeToId());
				attrRange = true;
			}

			if (!Utils.isEmpty(pdModel.getName())) {

				CriteriaItem nameItem = pdCriteria
						.makeCriteriaItem();
				nameItem.setName("name");
				nameItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
				nameItem.setValue(pdModel.getName());

				pdCriteria.setName(nameItem);
			}

			// Only the conflict is checked here; the name range itself is handled further down.
			if (!Utils.isEmpty(pdModel.getRangeFromName())
					&& !Utils.isEmpty(pdModel.getRangeToName())) {
				if (attrRange) {
					log.error("", new Object[] {"Only one search by range is allowed per row. rowNumber : ", pdModel.getRowNum() });
					return pds;
				} else {
					attrRange = true;
				}
			}
			// Each known attribute with a non-blank value becomes a case-insensitive equality
			// criterion; unknown keys and blank values are ignored.
			List<String> attributes = (List<String>) pdModel.getAttributes();
			if (!Utils.isEmpty(attributes)) {
				for (String attribute : attributes) {
					if (!Utils.isEmpty(attribute)) {
						String attr = attribute.substring(0,
								attribute.indexOf("="));
						if (attrMap.get(attr.toLowerCase()) == NL) {
							String nlValue = attribute.substring(
									attribute.indexOf("=") + 1,
									attribute.length());
							if (!Utils.isEmpty(nlValue)) {
								CriteriaItem nlItem = pdCriteria
										.makeCriteriaItem();
								nlItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
								nlItem.setValue(nlValue);
								pdCriteria.setNetworkLocationCode(nlItem);
							}
						} else if (attrMap.get(attr.toLowerCase()) == 
											PhysicalDeviceImportExportHandler.physicalAddr) {
							String physicalAddr = attribute.substring(
									attribute.indexOf("=") + 1,
									attribute.length());
							if (!Utils.isEmpty(physicalAddr)) {
								CriteriaItem phyAddrItem = pdCriteria
										.makeCriteriaItem();
								phyAddrItem
										.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
								phyAddrItem.setValue(physicalAddr);
								pdCriteria.setPhysicalAddress(phyAddrItem);
							}
						} else if (attrMap.get(attr.toLowerCase()) == slNum) {
							String serialnumber = attribute.substring(
									attribute.indexOf("=") + 1,
									attribute.length());
							if (!Utils.isEmpty(serialnumber)) {
								CriteriaItem slNoItem = pdCriteria
										.makeCriteriaItem();
								slNoItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
								slNoItem.setValue(serialnumber);
								pdCriteria.setSerialNumber(slNoItem);
							}
						} else if (attrMap.get(attr.toLowerCase()) == physicalLoc) {
							String phyLoc = attribute.substring(
									attribute.indexOf("=") + 1,
									attribute.length());
							if (!Utils.isEmpty(phyLoc)) {
								CriteriaItem phyLocItem = pdCriteria
										.makeCriteriaItem();
								phyLocItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
								phyLocItem.setValue(phyLoc);
								pdCriteria.setPhysicalLocation(phyLocItem);
							}
						}
					}
				}
			}

			// A name containing ".range" asks for a numeric range search with the value
			// "start,end", for example "port.range=0010,0020". It is accepted only when no other
			// range is active and end is not below start. Other entries are added to the model's
			// singleCharMap as exact matches.
			List<String> characteristics = (List<String>) pdModel.getCharacteristics();
			if (!Utils.isEmpty(characteristics)) {
				for (String chars : characteristics) {
					if (!Utils.isEmpty(chars)) {
						String charName = chars.substring(0,
								chars.indexOf("="));
						if (charName.contains(".range")) {
							if ((!attrRange) && (!charRange)) {
								String charValue = chars.substring(
										chars.indexOf("=") + 1, chars.length());
								startValue = charValue.substring(0,
										charValue.indexOf(","));
								lastValue = charValue.substring(
										charValue.indexOf(",") + 1,
										charValue.length());
								try {
									BigInteger longStartValue = new BigInteger(
											startValue);

									BigInteger longLastValue = new BigInteger(
											lastValue);
									if (longLastValue
											.compareTo(longStartValue) < 0) {
										log.error("",	new Object[] { "range to cannot be lesser that range from value" });
										return pds;
									}
								} catch (NumberFormatException nfe) {
									log.error("", new Object[] { "Provided range values are not numeric."	});
									return pds;
								}

								charRange = true;
								rangeChar = charName.substring(0,
										charName.indexOf("."));
							} else {
								log.error("", new Object[] { "Only one search by range is allowed per row. rowNumber : ", pdModel.getRowNum()	});
								return pds;
							}
						} else {
							String charValue = chars.substring(
									chars.indexOf("=") + 1, chars.length());
							pdModel.singleCharMap.put(charName, charValue);
						}
					}
				}
			}

			// Without both ends of a name range, the search is either a characteristic-range SQL
			// query or a plain criteria search.
			if (Utils.isEmpty(pdModel.getRangeFromName())
					|| Utils.isEmpty(pdModel.getRangeToName())) {
				if (charRange) {
					// The native query returns only ACTIVE devices and matches each filter
					// case-insensitively; every user value is escaped before being placed inside
					// quotes.
					String entityQuery = "SELECT * FROM PHYSICALDEVICE WHERE ENTITYID IS NOT NULL AND OBJECTSTATE LIKE 'ACTIVE'";

					if (!Utils.isEmpty(pdModel.getSpecification())) {
						// This lookup bypasses pdSpecs, and the specification's entity id is
						// compared, not its name.
						PhysicalDeviceSpecification pdSpec = EntityUtils.getSpecification(
								PhysicalDeviceSpecification.class,
								pdModel.getSpecification());
						entityQuery += " AND SPECIFICATION LIKE '"
								+ pdSpec.getEntityId() + "'";
					}
					if (!Utils.isEmpty(pdModel.getId())) {
						entityQuery += " AND LOWER(ID) LIKE '"
								+ escapeSqlLiteral(pdModel.getId().toLowerCase()) + "'";
					}
					if (!Utils.isEmpty(pdModel.getName())) {
						entityQuery += " AND LOWER(NAME) LIKE '"
								+ escapeSqlLiteral(pdModel.getName().toLowerCase()) + "'";
					}
					if (!Utils.isEmpty(attributes)) {
						for (String attribute : attributes) {
							if (!Utils.isEmpty(attribute)) {
								String attr = attribute.substring(0,
										attribute.indexOf("="));
								if (attrMap.get(attr.toLowerCase()) == NL) {
									String nlValue = attribute
											.substring(attribute.indexOf("=") + 1,
													attribute.length());
									entityQuery += " AND LOWER(NETWORKLOCATIONCODE) LIKE '"
											+ escapeSqlLiteral(nlValue.toLowerCase()) + "'";
								} else if (attrMap.get(attr.toLowerCase()) == 
											PhysicalDeviceImportExportHandler.physicalAddr) {
									String phyAddr = attribute
											.substring(attribute.indexOf("=") + 1,
													attribute.length());
									entityQuery += " AND LOWER(PHYSICALADDRESS) LIKE '"
											+ escapeSqlLiteral(phyAddr.toLowerCase()) + "'";
								} else if (attrMap.get(attr.toLowerCase()) == slNum) {
									String serialNo = attribute
											.substring(attribute.indexOf("=") + 1,
													attribute.length());
									entityQuery += " AND LOWER(SERIALNUMBER) LIKE '"
											+ escapeSqlLiteral(serialNo.toLowerCase()) + "'";
								} else if (attrMap.get(attr.toLowerCase()) == physicalLoc) {
									String phyLoc = attribute
											.substring(attribute.indexOf("=") + 1,
													attribute.length());
									entityQuery += " AND LOWER(PHYSICALLOCATION) LIKE '"
											+ escapeSqlLiteral(phyLoc.toLowerCase()) + "'";
								}
							}
						}
					}

					// The subquery keeps devices that own a characteristic with the range name
					// whose lower-cased value is in the list built below.
					entityQuery += " AND ENTITYID IN ( SELECT CHAROWNER FROM PHYSICALDEVICE_CHAR WHERE NAME LIKE '"
							+ escapeSqlLiteral(rangeChar) + "' AND LOWER(VALUE) IN (";

					BigInteger startRangeValue = new BigInteger(startValue);
					BigInteger endRangeValue = new BigInteger(lastValue);
					int diff = 0;
					// A span above 1000 is rejected, so at most 1001 values go into the IN list.
					if (endRangeValue.subtract(startRangeValue).compareTo(
							new BigInteger("1000")) > 0) {
						log.error("", new Object[] { "Range Search can be performed for max of thousand difference." });
						return pds;
					}
					// The loop emits start through end-1, and end is appended after it. Example
					// with start "0098" and end "0101": diff 3 gives 0098, 0099 and 0100, and then
					// 0101.
					diff = endRangeValue.subtract(startRangeValue).intValue();
					String charLeadingZeroes = "";
					for (int i = 0; i < startValue.length() - 1
							&& startValue.charAt(i) == '0'; i++) {
						charLeadingZeroes += "0";
					}

					// Each value is compared with the one before it, and a zero is dropped when
					// the value gains a digit, as at 0099 to 0100 in the example above.
					for (int count = 0; count < diff; count++) {
						if (startRangeValue
								.add(
										new BigInteger(Integer.toString(count)))
								.toString().length() > startRangeValue
								.add(
										new BigInteger(Integer
												.toString(count - 1)))
								.toString().length()
								&& charLeadingZeroes.length() > 0) {
							charLeadingZeroes = charLeadingZeroes.substring(1);
						}
						String charValue = charLeadingZeroes
								+ startRangeValue.add(
										new BigInteger(Integer.toString(count)))
										.toString();
						entityQuery += "'" + charValue.toLowerCase() + "',";
					}
					// The end is compared with the last loop value (start itself when diff is 0),
					// so it loses one more zero only if it gains a digit: 100 to 101 keeps "0",
					// giving "0101", and the IN list is then closed.
					entityQuery += "'" + dropGrownZeroes(charLeadingZeroes,
							startRangeValue.add(BigInteger.valueOf(diff > 0 ? diff - 1 : 0)), endRangeValue)
							+ endRangeValue.toString().toLowerCase() + "'))";

					// The finder is closed in finally, so it is released even if the query fails.
					Finder finder = PersistenceHelper
							.makeFinder();
					List<PhysicalDevice> allPDs;
					try {
						allPDs = (List<PhysicalDevice>) finder
								.findByNativeSQL(PhysicalDevice.class,
										entityQuery);
					} finally {
						finder.close();
					}

					// Exact characteristics are then checked in memory, ignoring case. A device is
					// kept only when all of them match, and it is added only once.
					if (pdModel.singleCharMap.size() > 0) {
						// matchedNames holds distinct names, so its size equals the map's size
						// only when every required characteristic matched. The contains check
						// keeps a device from being listed twice.
						for (PhysicalDevice pd : allPDs) {
							Set<String> matchedNames = new HashSet<String>();
							for (PhysicalDeviceCharacteristic characteristic : pd
									.getCharacteristics()) {
								String charName = characteristic.getName();
								if (pdModel.singleCharMap
										.containsKey(characteristic.getName())) {
									if (characteristic
											.getValue()
											.equalsIgnoreCase(
													pdModel.singleCharMap.get(charName))) {
										matchedNames.add(charName);
									}
								}
							}
							if (matchedNames.size() == pdModel.singleCharMap.size()
									&& !pds.contains(pd)) {
								pds.add(pd);
							}
						}
					}
					else
					{
						// With no exact characteristics, every row the SQL query returns is kept.
						pds.addAll(allPDs);
					}
				} 
				else {
					// Without any range, characteristic filters are added to the criteria and the
					// equipment manager runs the search.
					populateCharacteristicCriteria(pdCriteria, pdModel);
					pds = pdManager.findPhysicalDevices(pdCriteria);
				}
				return pds;
			} else {
				// A NumberFormatException while parsing the name range is caught below and gives
				// an empty result.
				try {
					int diff = 0;
					BigInteger startName = new BigInteger(
							pdModel.getRangeFromName());
					BigInteger endName = new BigInteger(
							pdModel.getRangeToName());
					// The name span follows the same limit of 1000; a larger span is logged and
					// returns empty.
					if (endName.subtract(startName).compareTo(
							new BigInteger("1000")) <= 0) {
						diff = endName.subtract(startName).intValue();
						String nameLeadingZeroes = "";
						List<String> rangeNames = new ArrayList<String>();
						for (int i = 0; i < pdModel
								.getRangeFromName().length() - 1
								&& pdModel
										.getRangeFromName()
										.charAt(i) == '0'; i++) {
							nameLeadingZeroes += "0";
						}

						// Names from start to end-1 are built with the same zero-dropping rule as
						// the characteristic range and stored lower-cased; the end name is added
						// separately depending on the path.
						for (int count = 0; count < diff; count++) {

							if (startName
									.add(
											new BigInteger(Integer
													.toString(count)))
									.toString().length() > startName
									.add(
											new BigInteger(Integer
													.toString(count - 1)))
									.toString().length()
									&& nameLeadingZeroes.length() > 0) {
								nameLeadingZeroes = nameLeadingZeroes
										.substring(1);
							}
							String nameValue = nameLeadingZeroes
									+ startName.add(
											new BigInteger(Integer
													.toString(count))).toString();
							rangeNames.add(nameValue.toLowerCase());
						}
						// With no characteristics the names go into a native SQL IN list. The
						// row's fixed name is not used as a filter on this path.
						if (Utils.isEmpty(characteristics)) {
							String entityQuery = "SELECT * FROM PHYSICALDEVICE WHERE ENTITYID IS NOT NULL AND OBJECTSTATE LIKE 'ACTIVE'";

							if (!Utils.isEmpty(pdModel.getSpecification())) {
								PhysicalDeviceSpecification pdSpec = EntityUtils.getSpecification(
										PhysicalDeviceSpecification.class,
										pdModel.getSpecification());
								entityQuery += " AND SPECIFICATION LIKE '"
										+ pdSpec.getEntityId() + "'";
							}
							if (!Utils.isEmpty(pdModel.getId())) {
								entityQuery += " AND LOWER(ID) LIKE '"
										+ escapeSqlLiteral(pdModel.getId().toLowerCase()) + "'";
							}
							if (!Utils.isEmpty(attributes)) {
								for (String attribute : attributes) {
									if (!Utils.isEmpty(attribute)) {
										String attr = attribute.substring(
												0, attribute.indexOf("="));
										if (attrMap.get(attr.toLowerCase()) == NL) {
											String nlValue = attribute
													.substring(
															attribute.indexOf("=") + 1,
															attribute.length());
											entityQuery += " AND LOWER(NETWORKLOCATIONCODE) LIKE '"
													+ escapeSqlLiteral(nlValue.toLowerCase()) + "'";
										} else if (attrMap.get(attr.toLowerCase()) == 
													PhysicalDeviceImportExportHandler.physicalAddr) {
											String phyAddr = attribute
													.substring(
															attribute.indexOf("=") + 1,
															attribute.length());
											entityQuery += " AND LOWER(PHYSICALADDRESS) LIKE '"
													+ escapeSqlLiteral(phyAddr.toLowerCase()) + "'";
										} else if (attrMap.get(attr.toLowerCase()) == slNum) {
											String serialNo = attribute
													.substring(
															attribute.indexOf("=") + 1,
															attribute.length());
											entityQuery += " AND LOWER(SERIALNUMBER) LIKE '"
													+ escapeSqlLiteral(serialNo.toLowerCase()) + "'";
										} else if (attrMap.get(attr.toLowerCase()) == physicalLoc) {
											String phyLoc = attribute
													.substring(
															attribute.indexOf("=") + 1,
															attribute.length());
											entityQuery += " AND LOWER(PHYSICALLOCATION) LIKE '"
													+ escapeSqlLiteral(phyLoc.toLowerCase()) + "'";
										}
									}
								}
							}
							// The lower-cased range names are matched against LOWER(NAME), and the
							// end name is appended when the list is closed.
							entityQuery += " AND LOWER(NAME) IN (";
							for (String nameValue : rangeNames) {
								entityQuery += "'" + nameValue + "',";
							}
							entityQuery += "'" + dropGrownZeroes(nameLeadingZeroes,
									startName.add(BigInteger.valueOf(diff > 0 ? diff - 1 : 0)), endName)
									+ endName.toString().toLowerCase() + "')";

							Finder finder = PersistenceHelper
									.makeFinder();
							try {
								pds = (List<PhysicalDevice>) finder
										.findByNativeSQL(
												PhysicalDevice.class,
												entityQuery);
							} finally {
								finder.close();
							}
						} else {
							// With characteristics, the criteria search runs first. Its results
							// are then filtered in memory by lower-cased name, after the end name
							// has been added to the list.
							populateCharacteristicCriteria(pdCriteria, pdModel);
							List<PhysicalDevice> allPDs = pdManager
									.findPhysicalDevices(pdCriteria);
							rangeNames.add((dropGrownZeroes(nameLeadingZeroes,
									startName.add(BigInteger.valueOf(diff > 0 ? diff - 1 : 0)), endName)
									+ endName.toString()).toLowerCase());
							for (PhysicalDevice pd : allPDs) {
								if (rangeNames.contains(pd.getName()
										.toLowerCase())) {
									pds.add(pd);
								}
							}
						}
					} else {
						log.error("", new Object[] { "Range Search can be performed for max of 1000 difference." });
						return pds;
					}
				} catch (NumberFormatException nfe) {
					log.error("", new Object[] { "Provided Name range values are not numeric"	});
					return pds;
				}
			}
		} catch (Exception e) {
			// Any exception is logged. The method then returns pds as it stands, which is empty
			// unless a search had already filled it.
			log.error("", new Object[] { "Anonymous error : ", e });
		}
		return pds;
	}
}
