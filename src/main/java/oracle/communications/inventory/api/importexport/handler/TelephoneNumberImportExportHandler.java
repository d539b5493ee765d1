/*
 * Moves telephone numbers between inventory and spreadsheet rows, in both directions. On export,
 * convertEntityToModel turns each number into a model holding its attributes and characteristics
 * as name=value strings, and exportEntityToWorkSheet writes those models as rows under a header
 * that it either builds or reads. On import, validateEntityModels checks each row and also fills
 * in derived state: quantity, bulk mode, the two characteristic maps and the tnSpecs specification
 * cache. processCreateEntities and the populate methods read that state, so validation must run
 * before creation. findEntities turns a model into a search, using either manager criteria or
 * native SQL when a characteristic range is given.
 */
package oracle.communications.inventory.api.importexport.handler;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import oracle.communications.inventory.api.characteristic.impl.CharacteristicHelper;
import oracle.communications.inventory.api.common.EntityUtils;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.ControlType;
import oracle.communications.inventory.api.entity.TNCharacteristic;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.inventory.api.number.TelephoneNumberManager;
import oracle.communications.inventory.api.number.TelephoneNumberSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.Finder;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.util.Utils;

import org.apache.poi.hssf.usermodel.HSSFCell;
import org.apache.poi.hssf.usermodel.HSSFRow;
import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;

public class TelephoneNumberImportExportHandler extends BaseEntityImportExportHandler {

	public static final Log log = LogFactory.getLog(TelephoneNumberImportExportHandler.class);
	
	/**
	 * Each flag is read once, when the class loads, and defaults to false, so partition, owner and
	 * permissions are exported only when the matching property turns them on.
	 */
	public static final boolean EXPORT_PARTITION = SystemConfig.getInstance().getBooleanProperty("tn.export.partition", false);
	public static final boolean EXPORT_OWNER = SystemConfig.getInstance().getBooleanProperty("tn.export.owner", false);
	public static final boolean EXPORT_PERMISSION = SystemConfig.getInstance().getBooleanProperty("tn.export.permissions", false);

	
	/**
	 * Builds one model per number, in iteration order. The specification name is read without a
	 * null check, so every number must have a specification.
	 */
	public Collection<EntityImportExportModel> convertEntityToModel(Collection<TelephoneNumber> telephoneNumbers)
	{
		Collection<EntityImportExportModel> models = new ArrayList<EntityImportExportModel>(telephoneNumbers.size());

		for (TelephoneNumber telephoneNumber : telephoneNumbers) 
		{
			EntityImportExportModel model = new EntityImportExportModel();
			model.setEntityType("TelephoneNumber");
			model.setId(telephoneNumber.getId());
			model.setName(telephoneNumber.getName());
			model.setSpecification(telephoneNumber.getSpecification().getName());
			model.setDescription(telephoneNumber.getDescription());
			
			//Attributes
			Collection<String> attributes = new ArrayList<>();
			// Each attribute is written as a single "key=value" string and is skipped when its
			// value is empty, so two models can carry different numbers of attributes.
			if (EXPORT_PARTITION && !Utils.isEmpty(telephoneNumber.getPartition()))
				attributes.add("partition=" + telephoneNumber.getPartition());

			if (EXPORT_OWNER && !Utils.isEmpty(telephoneNumber.getOwner()))
				attributes.add("owner=" + telephoneNumber.getOwner());
			
			if (EXPORT_PERMISSION && !Utils.isEmpty(telephoneNumber.getPermissions()))
				attributes.add("permissions=" + telephoneNumber.getPermissions());
			
			model.setAttributes(attributes);

			//Characteristics
			Collection<String> characteristics = new ArrayList<>();
			Set<TNCharacteristic> tnChars = telephoneNumber.getCharacteristics();
			Iterator<TNCharacteristic> itrChars = tnChars.iterator();
			while(itrChars.hasNext())
			{
				TNCharacteristic tnCharacteristic = itrChars.next();
				// Characteristics with an empty value are left out, so an exported row lists only
				// the characteristics that carry data.
				if (!Utils.isEmpty(tnCharacteristic.getValue())) 
				{
					characteristics.add(tnCharacteristic.getName() + "=" + tnCharacteristic.getValue());
				}

			}
			model.setCharacteristics(characteristics);

			
			models.add(model);
		}

		return models;

	}
	
	
	/**
	 * Does nothing for an empty collection. Otherwise it appends one row per model to the
	 * telephone-number sheet, creating that sheet and its header on first use. When the sheet
	 * already exists, its header row decides where the attribute and characteristic columns begin.
	 */
	public void exportEntityToWorkSheet(Collection<TelephoneNumber> telephoneNumbers, HSSFWorkbook workbook)
	{

		if (!Utils.isEmpty(telephoneNumbers))
		{
			Collection<EntityImportExportModel> models = convertEntityToModel(telephoneNumbers);

			int attributeSize = 0;
			int charSize = 0;

			// The widest attribute list and the widest characteristic list across all models
			// decide how many header columns each group gets. Example: models with 1 and 2
			// attributes and with 3 and 0 characteristics give 2 attribute columns and 3
			// characteristic columns.
			for (EntityImportExportModel model : models)
			{

				int i = model.getAttributes().size();
				if (i > attributeSize)
					attributeSize = i;

				int c = model.getCharacteristics().size();
				if (c > charSize)
					charSize = c;
			}

			int attributeStartLocation = 0;
			int charStartLocation = 0;

			HSSFSheet worksheet = workbook.getSheet(TN_SHEET_NAME);

			if (worksheet == null)
			{
				worksheet =	workbook.createSheet(TN_SHEET_NAME);

				//Header
				HSSFRow header = worksheet.createRow(0);
				
				// The six fixed columns take cells 0 to 5, so the variable columns start at cell
				// 6.
				int cellNum = 0;
				HSSFCell headerSerialNo = header.createCell(cellNum++);
				headerSerialNo.setCellValue(EXPORT_SNO);

				HSSFCell headerEntityType = header.createCell(cellNum++);
				headerEntityType.setCellValue(EXPORT_ENTITYTYPE);

				HSSFCell headerID = header.createCell(cellNum++);
				headerID.setCellValue(EXPORT_ID); // ID

				HSSFCell headerName = header.createCell(cellNum++);
				headerName.setCellValue(EXPORT_NAME); // Name

				HSSFCell headerSpecification = header.createCell(cellNum++);
				headerSpecification.setCellValue(EXPORT_SPEC); // Specification

				HSSFCell headerDescription = header.createCell(cellNum++);
				headerDescription.setCellValue(EXPORT_DESC); // Description

				//Creating a dynamic header based on the max parameters value from all models
				attributeStartLocation = cellNum;
				// With no attribute columns the characteristic block starts right after
				// Description. With 2 attribute columns at 6 and 7, the loop leaves
				// charStartLocation at 8, and characteristic columns follow at 8, 9 and 10.
				charStartLocation =  attributeStartLocation;
				for(int i = attributeStartLocation; i< attributeStartLocation + attributeSize; i++)
				{
					HSSFCell attribute = header.createCell(i);
					attribute.setCellValue(EXPORT_ATTR);
					charStartLocation = i + 1;

				}

				for(int i = charStartLocation; i< charStartLocation + charSize; i++)
				{
					HSSFCell attribute = header.createCell(i);
					attribute.setCellValue(EXPORT_CHAR);
				}
			}
			else
			{
				HSSFRow header = worksheet.getRow(0);
				// This defaults to one past the last header cell, so an existing header with no
				// characteristic column puts characteristics after every current column.
				// Attributes start just after the Description column, and the scan stops at the
				// first characteristic column.
				charStartLocation = header.getLastCellNum();
				for (int i = 0; i < header.getLastCellNum(); i++)
				{
					String headerValue = header.getCell(i).getStringCellValue();
					if (EXPORT_DESC.equals(headerValue))
						attributeStartLocation = i + 1;
					else if (EXPORT_CHAR.equals(headerValue))
					{
						charStartLocation = i;
						break;
					}
				}
			}

			//Creating data row
			int currRowNum = worksheet.getLastRowNum() + 1;
			
			// Data rows are appended below the last existing row. On a new sheet that row is the
			// header, so the first data row is 1, and its serial number is that row index written
			// as text.
			for(EntityImportExportModel tn : models)
			{
				HSSFRow row = worksheet.createRow(currRowNum);
				int dataCellNum = 0;
								
				HSSFCell sNo = row.createCell(dataCellNum++);
				sNo.setCellValue(""+currRowNum);

				HSSFCell entityType = row.createCell(dataCellNum++);
				entityType.setCellValue(tn.getEntityType());

				HSSFCell id = row.createCell(dataCellNum++);
				id.setCellValue(tn.getId());
				
				HSSFCell cellName = row.createCell(dataCellNum++);
				cellName.setCellValue(tn.getName());

				HSSFCell SpecCell = row.createCell(dataCellNum++);
				SpecCell.setCellValue(tn.getSpecification());

				HSSFCell descripCell = row.createCell(dataCellNum++);
				descripCell.setCellValue(tn.getDescription());

				Collection<String> atts = tn.getAttributes();
				int attIndex = attributeStartLocation;
				// Attributes and characteristics fill their blocks left to right with no gaps,
				// whatever their names, so a cell's position does not identify which attribute it
				// holds.
				for(String s : atts)
				{
					HSSFCell attCell = row.createCell(attIndex);
					attCell.setCellValue(s);
					attIndex++;
				}

				attIndex = charStartLocation;
				atts = tn.getCharacteristics();
				for(String s : atts)
				{
					HSSFCell attCell = row.createCell(attIndex);
					attCell.setCellValue(s);
					attIndex++;
				}

				currRowNum++;
			}
		}

	}


	/**
	 * Checks the models in order and returns false at the first failing row, after logging its row
	 * number. A model that passes may be changed along the way: its quantity and bulk mode are
	 * set, its characteristic maps are filled and its specification is cached in tnSpecs. The
	 * creation methods depend on all of these.
	 */
	@Override
	public boolean validateEntityModels(List<EntityImportExportModel> dataModels) 
	{
		Iterator<EntityImportExportModel> itr = dataModels.iterator();

		while (itr.hasNext())
		{
			TelephoneNumberSpecification tnSpec = null;
			EntityImportExportModel tnModel = itr.next();			
			
			//Check 1: EntityType value is Correct
			if (!tnModel.getEntityType().equals("TelephoneNumber"))
			{
				// The entity type is compared as a string, so a null entity type would throw
				// rather than fail the check.
				log.error("",new Object[]{"Not a TelephoneNumberModel for row with rowNumber ", tnModel.getRowNum()});
				return false;
			}

			//Check 2 : Action is set
			if (Utils.isEmpty(tnModel.getAction().getValue()))
			{
				log.error("",new Object[]{"Action not defined for row with rowNumber ", tnModel.getRowNum()});
				return false;
			}
			
			//Check 3 : Specification is set
			if (Utils.isEmpty(tnModel.getSpecification()))
			{
				log.error("",new Object[]{"Specification not defined for row with rowNumber ", tnModel.getRowNum()});
				return false;
			}
			
			
			//Check 4 : Specification mentioned in the model is available
			if (!Utils.isEmpty(tnSpecs.keySet()) && tnSpecs.keySet().contains(tnModel.getSpecification()))
				tnSpec = tnSpecs.get(tnModel.getSpecification());
			else
			{
				// The specification is looked up in inventory only on a cache miss. A successful
				// lookup is stored under its name so later rows with the same specification reuse
				// it.
				tnSpec = EntityUtils.getSpecification(TelephoneNumberSpecification.class, tnModel.getSpecification());
				if (tnSpec == null)
				{
					log.error("",new Object[]{"Specification mentioned in row with rowNumber ", tnModel.getRowNum(), " not found in Inventory"});
					return false;
				}
				else
				{
					tnSpecs.put(tnModel.getSpecification(), tnSpec);
				}
			}
				
			
			//Check 5: TN model must not populate Id, rangeFrom Id, RangeTo Id and quantity must be 1
			if (!Utils.isEmpty(tnModel.getId()) || !Utils.isEmpty(tnModel.getRangeFromId()) || !Utils.isEmpty(tnModel.getRangeToId()) || !(tnModel.getQuantity() == 1))
			{
				// Rows from the sheet must come in with quantity 1. For name ranges the real
				// quantity is worked out below from the range and overwrites this value.
				log.error("",new Object[]{"ID, rangeFromID, ranegToID or quanity cannot be populated for TelephoneNumber in row with rowNumber ", tnModel.getRowNum()});
				return false;
			}			

			
			//Check 6: TN model must populate name or rangeFromName but not both
			if (Utils.isEmpty(tnModel.getName()) && Utils.isEmpty(tnModel.getRangeFromName()))
			{
				// A row is either a single number, given by name, or a range, given by both range
				// names. A name mixed with either range field is rejected, and so is a from-name
				// without a to-name.
				log.error("",new Object[]{"Name and RangeFromName both cannot be left blank in row with rowNumber ", tnModel.getRowNum()});
				return false;
			}
			else if (!Utils.isEmpty(tnModel.getName()) && (!Utils.isEmpty(tnModel.getRangeFromName()) || !Utils.isEmpty(tnModel.getRangeToName())))
			{
				log.error("",new Object[]{"name and RangeFromName or RangeToName cannot be provided together in row with rowNumber ", tnModel.getRowNum()});
				return false;
			}
			else if (!Utils.isEmpty(tnModel.getRangeFromName()))
			{
				if (Utils.isEmpty(tnModel.getRangeToName()))
				{
					log.error("",new Object[]{"rangeToName cannot be empty for bulk creation in row with rowNumber ", tnModel.getRowNum()});
					return false;
				}
				else
				{
					try
					{
						// Both range ends must parse as long. The quantity includes both ends, for
						// example "5550100" to "5550104" gives 5, and the model becomes BULK.
						long longStartName = Long.valueOf(tnModel.getRangeFromName());
						long longEndName =  Long.valueOf(tnModel.getRangeToName());
					
						if (longEndName < longStartName)
						{
							log.error("",new Object[]{"RangeToName cannot be lesser than RangeFromName. rowNumber : ", tnModel.getRowNum()});
							return false;
						}
					
						Long qty = longEndName - longStartName + 1;
						tnModel.setQuantity(qty.intValue());
						tnModel.setBulkModel(EntityImportExportModel.BULKMODEL.BULK);
					}
					catch(NumberFormatException nfe)
					{
						log.error("",new Object[]{"RangeFromName or RangeToName is not numeric. rowNumber : ", tnModel.getRowNum()});
						return false;
					}
				}
			}
			
			
			//Check 7: Attributes are not set
			List<String> attributes = (List<String>) tnModel.getAttributes();
			
			// Attributes are export-only for numbers; any attribute in an import row fails
			// validation.
			if (!Utils.isEmpty(attributes))
			{
				log.error("",new Object[]{"Attributes cannot be set for TelephoneNumber in row with rowNumber ", tnModel.getRowNum()});
				return false;
			}		
			
			//Check 8: Characteristics are correct & rangeFrom is only used for bulk creation.
			List<String> characteristics = (List<String>) tnModel.getCharacteristics();
			
			// Each non-empty entry is split at its first '=', so "color=a=b" gives the name
			// "color" and the value "a=b".
			for(String chars : characteristics)
			{
				if (!Utils.isEmpty(chars))
				{
					if (chars.indexOf("=") < 0)
					{
						log.error("",new Object[]{"Characteristic is not in name=value form. rowNumber : ", tnModel.getRowNum()});
						return false;
					}
					String charName = chars.substring(0,chars.indexOf("="));
					String charValue = chars.substring(chars.indexOf("=") + 1,chars.length());
					
					// A name such as "port.rangeFrom" becomes the base name "port" and stores a
					// starting value that must parse as a BigInteger. The model becomes
					// BULK_SINGLE, which means one number per quantity with that characteristic
					// counting up. A model still in SINGLE mode rejects this.
					if (charName.contains(".rangeFrom"))
					{
						if (tnModel.getBulkModel() != EntityImportExportModel.BULKMODEL.SINGLE)
						{
							charName = charName.substring(0,charName.indexOf("."));
							try
							{
								new BigInteger(charValue);
							}
							catch(NumberFormatException nfe)
							{
								log.error("",new Object[]{"rangeFromCharacteristic cannot be alphanumeric. rowNumber : ", tnModel.getRowNum()});
								return false;
							}
							tnModel.rangeCharMap.put(charName, charValue);
							tnModel.setBulkModel(EntityImportExportModel.BULKMODEL.BULK_SINGLE);
						}
						else
						{
							log.error("",new Object[]{"rangeFrom Characteristic is not supported for single Entity creation. rowNumber : ", tnModel.getRowNum()});
							return false;
						}
					}
					else
					{
						// Plain characteristics go into singleCharMap. If a name repeats, the
						// later value replaces the earlier one.
						tnModel.singleCharMap.put(charName, charValue);
					}
				}					
			}
			
			Set<CharacteristicSpecification> charSpecs = new HashSet<>();
			// Builds a lookup of the characteristic names the specification allows. Every plain
			// and every range characteristic on the row must appear in it.
			charSpecs = CharacteristicHelper.getCharacteristicSpecifications(tnSpec);
			Map<String, CharacteristicSpecification> charMap = new HashMap<>();
			
			Iterator<CharacteristicSpecification> itrChar = charSpecs.iterator();
			while(itrChar.hasNext())
			{
				CharacteristicSpecification charSpec = itrChar.next();
				charMap.put(charSpec.getName(), charSpec);
			}

			if (tnModel.singleCharMap.size() > 0)
			{				
				for (String characteristic : tnModel.singleCharMap.keySet())
				{
					if (!charMap.keySet().contains(characteristic))
					{
						log.error("",new Object[]{"wrong characteristic provided. rowNumber : ",tnModel.getRowNum()});
						return false;
					}
				}
			}
			
			for (String characteristic : tnModel.rangeCharMap.keySet())
			{
				if (!charMap.keySet().contains(characteristic))
				{					
					log.error("",new Object[]{"wrong characteristic provided. rowNumber : ",tnModel.getRowNum()});
					return false;
				}
				else
				{
					// Only text-field characteristics may be given as a range, because each
					// generated number receives a computed numeric string as its value.
					if (charMap.get(characteristic).getControlType() != ControlType.TEXT_FIELD)
					{
						log.error("",new Object[]{"rangeFrom is provided for non-text field type of characteristic. rowNumber : ",tnModel.getRowNum()});
						return false;
					}
				}
			}
		}
		
		return true;
	}


	/**
	 * Validates the whole list first and creates nothing if any row fails. Each model is then
	 * created according to its bulk mode. A failure during creation is logged and stops the
	 * remaining rows.
	 */
	public int processCreateEntities(List<EntityImportExportModel> creationModels) 
	{
		if (!validateEntityModels(creationModels))
		{
			log.error("",new Object[]{"Validation Failed"});
			return 0;
		}
		
		TelephoneNumberManager tnManager = PersistenceHelper.makeTelephoneNumberManager();
		Collection<TelephoneNumber> singleTNModels = new ArrayList<>();
		List<TelephoneNumber> tns = new ArrayList<>();
		
		try
		{
			Iterator<EntityImportExportModel> itr = creationModels.iterator();	
			
			while(itr.hasNext())
			{
				EntityImportExportModel tnDataModel = itr.next();
				
				// Rows linked to another row are created and flushed one at a time, so
				// processAssociation receives exactly the numbers made from that row.
				if (tnDataModel.getAssociateRowNum() != 0)
				{
					switch(tnDataModel.getBulkModel())
					{
						case SINGLE:
							
							tns.clear();							
							TelephoneNumber tn = tnManager.makeTelephoneNumber();
							populateEntityFromModel(tnDataModel, tn);
							tns.add(tn);
							
							tns = tnManager.createTelephoneNumbers(tns);
							break;
							
						case BULK:
							
							tns.clear();
							TelephoneNumber bulkTN = tnManager.makeTelephoneNumber();
							populateEntityFromModel(tnDataModel,bulkTN);
							
							// BULK hands the range and a template number, which carries the
							// specification, description and plain characteristics, to the
							// manager, and the manager creates every number in the range.
							tns = tnManager.createTelephoneNumbers(tnDataModel.getRangeFromName(), tnDataModel.getRangeToName(), bulkTN);
							
							break;
							
						case BULK_SINGLE:
							
							tns.clear();
							
							tnManager.makeTelephoneNumber();
							// For BULK_SINGLE, populateEntitiesFromModel builds quantity numbers,
							// each with its own name and counted characteristic values, and they
							// are created together.
							populateEntitiesFromModel(tnDataModel, tns);
							
							tns = tnManager.createTelephoneNumbers(tns);
							break;

						default:
							break;
					}
					
					processAssociation(tnDataModel, tns);
					tnManager.flushTransaction(true);
				}
				else
				{				
					switch(tnDataModel.getBulkModel())
					{
						case SINGLE:
							
							tns.clear();
							TelephoneNumber tn = tnManager.makeTelephoneNumber();
							populateEntityFromModel(tnDataModel, tn);
							
							// Unlinked single numbers are gathered in singleTNModels and created
							// and flushed in batches of FLUSH_BUFFER_SIZE, which keeps each
							// transaction bounded.
							singleTNModels.add(tn);							
							
							if (singleTNModels.size() >= FLUSH_BUFFER_SIZE)
							{							
								tnManager.createTelephoneNumbers(singleTNModels);
								tnManager.flushTransaction(true);
								singleTNModels.clear();	
							}
							break;
							
						case BULK:
							
							tns.clear();
							TelephoneNumber bulkTN = tnManager.makeTelephoneNumber();
							populateEntityFromModel(tnDataModel, bulkTN);
							tns = tnManager.createTelephoneNumbers(tnDataModel.getRangeFromName(), tnDataModel.getRangeToName(), bulkTN);
							tnManager.flushTransaction(true);
							break;
							
						case BULK_SINGLE:
							
							tns.clear();
							
							tnManager.makeTelephoneNumber();
							populateEntitiesFromModel(tnDataModel, tns);
							
							Iterator<TelephoneNumber> anotherItr = tns.iterator();
							
							// Each generated number joins the same shared buffer as the single
							// rows, so a batch can mix numbers from several rows.
							while(anotherItr.hasNext())
							{
								TelephoneNumber tempTN = anotherItr.next();
								singleTNModels.add(tempTN);
								
								if (singleTNModels.size() >= FLUSH_BUFFER_SIZE)
								{							
									tnManager.createTelephoneNumbers(singleTNModels);
									tnManager.flushTransaction(true);
									singleTNModels.clear();	
								}
							}
							break;

						default:
							break;
					}	
				}
			}
			
			// Creates and flushes whatever is left in the buffer after the last full batch.
			if(!Utils.isEmpty(singleTNModels))
			{
				tnManager.createTelephoneNumbers(singleTNModels);				
				tnManager.flushTransaction(true);
			}
		}
		catch(Exception e)
		{
			log.error("", e, new Object[0]);
		}


		return 0;
	}
	
	/**
	 * Copies the model onto a new number, using the name as the ID too. The specification is read
	 * from tnSpecs, so validateEntityModels must already have cached it, or the call fails with a
	 * null specification.
	 */
	public int populateEntityFromModel(EntityImportExportModel tnDataModel, TelephoneNumber tn)
	{		
		TelephoneNumberSpecification tnSpec = tnSpecs.get(tnDataModel.getSpecification());
		
		// A cached specification may have been detached from the persistence context since it was
		// looked up, so it is reconnected before the number refers to it.
		if ( tnSpec.isDetached() )
			tnSpec = (TelephoneNumberSpecification) tnSpec.connect();
		
		tn.setSpecification(tnSpec);            		//Specification
		tn.setName(tnDataModel.getName());      		//Name
		tn.setId(tnDataModel.getName());        		//Id
		tn.setDescription(tnDataModel.getDescription());//Description
		
		TNCharacteristic tnChar = null;			
		
		Set<TNCharacteristic> tnChars = new HashSet<>();
		Set<CharacteristicSpecification> charSpecs = new HashSet<>();
		charSpecs = CharacteristicHelper.getCharacteristicSpecifications(tnSpec);
		
		// Only characteristics that both the specification defines and the row supplies are set.
		// Characteristics the specification defines but the row omits stay unset.
		for(CharacteristicSpecification charSpec : charSpecs)
        {
            if(tnDataModel.singleCharMap.get(charSpec.getName())!=null)
            {
	            tnChar = tn.makeCharacteristicInstance(); 
	            tnChar.setName(charSpec.getName());           
	            tnChar.setValue(tnDataModel.singleCharMap.get(charSpec.getName()));
	            tnChar.setCharacteristicSpecification(charSpec);
	            tnChars.add(tnChar);
            }
        }
		tn.setCharacteristics(tnChars);
		
		return 1;
	}
	
	/**
	 * Adds quantity new numbers to tns. When a from-name is given, the names count up from it and
	 * keep its width. Characteristics from rangeCharMap count up the same way, while those from
	 * singleCharMap are copied unchanged onto every number.
	 */
	public int populateEntitiesFromModel(EntityImportExportModel tnDataModel, List<TelephoneNumber> tns)
	{
		TelephoneNumberManager tnManager = PersistenceHelper.makeTelephoneNumberManager();
		
		TelephoneNumberSpecification tnSpec = tnSpecs.get(tnDataModel.getSpecification());
		if ( tnSpec.isDetached() )
			tnSpec = (TelephoneNumberSpecification) tnSpec.connect();
		
		for (int count = 0; count < tnDataModel.getQuantity(); count++)
		{
			TelephoneNumber tn = tnManager.makeTelephoneNumber();
			tn.setSpecification(tnSpec);            				//Specification
			
			if (!Utils.isEmpty(tnDataModel.getRangeFromName()))
			{
				String nameLeadingZeroes = "";
				long startName = Long.valueOf(tnDataModel.getRangeFromName());
				
				// Counts leading zeros but never includes the last character, so "0" counts as the
				// value 0 with no padding. For example "0099" gives the padding "00".
				for (int i = 0; i < tnDataModel.getRangeFromName().length()-1; i++)
				{
					if (tnDataModel.getRangeFromName().charAt(i) == '0')
						nameLeadingZeroes += "0";
					else
						break;
				}

				// Padding is recomputed from scratch for each number and shrinks by one zero for
				// each extra digit the counter has gained. With "0099", count 0 gives "0099", and
				// count 1 reaches 100, which has 1 extra digit, so the name becomes "0100".
				int nameGrowth = Long.valueOf(count + startName).toString().length() - Long.valueOf(startName).toString().length();
				if (nameGrowth > 0)
				{
					if (nameLeadingZeroes.length() > 0)
						nameLeadingZeroes = nameLeadingZeroes.substring(Math.min(nameGrowth, nameLeadingZeroes.length()));
				}
				
				startName = startName + count;
				tn.setName(nameLeadingZeroes + Long.valueOf(startName).toString());	//Name
				tn.setId(nameLeadingZeroes + Long.valueOf(startName).toString());		//Id
			}

			tn.setDescription(tnDataModel.getDescription());	//Description
			
			TNCharacteristic tnChar = null;			
			
			Set<TNCharacteristic> tnChars = new HashSet<>();
			Set<CharacteristicSpecification> charSpecs = new HashSet<>();
			charSpecs = CharacteristicHelper.getCharacteristicSpecifications(tnSpec);
			
			for(CharacteristicSpecification charSpec : charSpecs)
	        {
	            // A plain value takes precedence: a name found in singleCharMap is never also
	            // counted from rangeCharMap.
	            if(tnDataModel.singleCharMap.get(charSpec.getName())!=null)
	            {		            
		            tnChar = tn.makeCharacteristicInstance(); 
		            tnChar.setName(charSpec.getName());           
		            tnChar.setValue(tnDataModel.singleCharMap.get(charSpec.getName()));
		            tnChar.setCharacteristicSpecification(charSpec);
		            tnChars.add(tnChar);
	            }
	            else if(tnDataModel.rangeCharMap.get(charSpec.getName())!=null)
	            {	            	
	            	String charValue = tnDataModel.rangeCharMap.get(charSpec.getName());
	            	String charLeadingZeroes = "";
	            	BigInteger charStartValue = new BigInteger(charValue);
	            	
	            	for (int i = 0; i < charValue.length()-1; i++)
					{
						if (charValue.charAt(i) == '0')
							charLeadingZeroes += "0";
						else
							break;
					}
	            	
	            	// Uses the same width-keeping rule as names, but with BigInteger, so very long
	            	// values still count correctly. For example, start "0998" with count 2 gives
	            	// 1000, the single zero is dropped, and the value becomes "1000".
	            	int charGrowth = charStartValue.add(new BigInteger(Integer.valueOf(count).toString())).toString().length() - charStartValue.toString().length();
	            	if (charGrowth > 0)
	            	{
	            		if (charLeadingZeroes.length() > 0)
	            			charLeadingZeroes = charLeadingZeroes.substring(Math.min(charGrowth, charLeadingZeroes.length()));
					}
	            			
	            	charValue = charLeadingZeroes + charStartValue.add(new BigInteger(Integer.valueOf(count).toString())).toString();
	            	
	            	tnChar = tn.makeCharacteristicInstance(); 
	            	tnChar.setName(charSpec.getName());
	            	tnChar.setValue(charValue);
	            	tnChar.setCharacteristicSpecification(charSpec);
	            	tnChars.add(tnChar);
	            }
	        }
			tn.setCharacteristics(tnChars);	
			tns.add(tn);
		}
		return 1;
	}

	/**
	 * Translates one model into a search and returns the matching numbers. When a characteristic
	 * range is present the result comes from native SQL and is then filtered; otherwise it comes
	 * from the manager's criteria search. Errors are logged and the list built so far is returned.
	 */
	@Override
	public List<TelephoneNumber> findEntities(EntityImportExportModel tnModel) 
	{

		List<TelephoneNumber> tns = new ArrayList<>();
		
		boolean attrRange = false, charRange = false;
		String rangeChar = null;
		String startValue = null;
		String lastValue = null;
		
		try
		{
			//Fetching the manager instance
			TelephoneNumberManager tnManager = PersistenceHelper.makeTelephoneNumberManager();
			
			//Fetching the SearchCriteria instance
			TelephoneNumberSearchCriteria tnCriteria = tnManager.makeTelephoneNumberSearchCriteria();
	
			//Fetching specification object and setting it in the search criteria
			if(!Utils.isEmpty(tnModel.getSpecification()))
			{
				// Only the specification object is applied to the criteria. A specification name
				// not found in inventory sets a null specification and is not cached.
				CriteriaItem specItem = tnCriteria.makeCriteriaItem();
				specItem.setName("specification");
				specItem.setOperator(CriteriaOperator.EQUALS);
				specItem.setValue(tnModel.getSpecification());
			
				TelephoneNumberSpecification tnSpec = null;
				
				if (!Utils.isEmpty(tnSpecs.keySet()) && tnSpecs.keySet().contains(tnModel.getSpecification()))
					tnSpec = tnSpecs.get(tnModel.getSpecification());
				else
				{
					tnSpec = EntityUtils.getSpecification(TelephoneNumberSpecification.class, tnModel.getSpecification());
					
					if (tnSpec != null)
					{
						tnSpecs.put(tnModel.getSpecification(), tnSpec);
					}
				}
				
				tnCriteria.setTelephoneNumberSpecification(tnSpec);
			}
			
			if(!Utils.isEmpty(tnModel.getId()) || !Utils.isEmpty(tnModel.getRangeFromId()) || !Utils.isEmpty(tnModel.getRangeToId()))
			{
				// ID fields are only logged as unsupported and do not stop the search.
				log.error("",new Object[]{"ID is not a supported field for TelephoneNumber."});
			}
			if(!Utils.isEmpty(tnModel.getName()))
			{
				CriteriaItem nameItem = tnCriteria.makeCriteriaItem();
				nameItem.setName("name");
				nameItem.setOperator(CriteriaOperator.EQUALS);
				nameItem.setValue(tnModel.getName());
				
				tnCriteria.setName(nameItem);			
			}
			if(!Utils.isEmpty(tnModel.getRangeFromName()) && !Utils.isEmpty(tnModel.getRangeToName()))
			{
				try
				{
					// Name ranges must be numeric and become an inclusive pair of bounds on the
					// name; a non-numeric bound ends the search with an empty result.
					long longStartName = Long.valueOf(tnModel.getRangeFromName());
					long longEndName = Long.valueOf(tnModel.getRangeToName());
					
					CriteriaItem fromName = tnCriteria.makeCriteriaItem();
					fromName.setName("name");
					fromName.setOperator(CriteriaOperator.GREATER_THAN_EQUAL);
					fromName.setValue(longStartName);
					
					CriteriaItem toName = tnCriteria.makeCriteriaItem();
					toName.setName("name");
					toName.setOperator(CriteriaOperator.LESS_THAN_EQUAL);
					toName.setValue(longEndName);
					
					tnCriteria.setRangeFrom(fromName);
					tnCriteria.setRangeTo(toName);
					
					attrRange = true;
				}
				catch(NumberFormatException nfe)
				{		
					log.error("",new Object[]{"RangeFromName or RangeToName is non numeric. rowNumber", tnModel.getRowNum()});
					return tns;
				}
			}
			
			List<String> characteristics = (List<String>) tnModel.getCharacteristics();
			
			if (!Utils.isEmpty(characteristics))
			{
				for(String chars : characteristics)
				{
					if (!Utils.isEmpty(chars))
					{				
						String charName = chars.substring(0,chars.indexOf("="));
						
						// A range characteristic is written as "name.range...=start,end" and split
						// at the first comma. Only one range per row is allowed, whether on the
						// name or on a characteristic, and its end must not be below its start.
						if(charName.contains(".range"))
						{
							if (!attrRange && !charRange)
							{
								String charValue = chars.substring(chars.indexOf("=") + 1,chars.length());
								startValue = charValue.substring(0, charValue.indexOf(","));
								lastValue = charValue.substring(charValue.indexOf(",") + 1, charValue.length());
								
								try
								{									
									BigInteger longStartValue = new BigInteger(startValue);
									BigInteger longLastValue = new BigInteger(lastValue);
									
									if (longLastValue.compareTo(longStartValue) < 0)
									{
										log.error("",new Object[]{"range to cannot be lesser that range from value"});
										return tns; 
									}
								}
								catch(NumberFormatException nfe)
								{		
									log.error("",new Object[]{"Provided range values are not numeric."});									
									return tns;	
								}
								
								charRange = true;
								rangeChar = charName.substring(0,charName.indexOf("."));
							}
							else
							{
								log.error("",new Object[]{"Only one search by range is allowed per row. rowNumber : ", tnModel.getRowNum()});
								return tns;
							}
						}
						else
						{
							// Plain characteristics are stored on the model itself. They either
							// filter the SQL results below or are passed to
							// populateCharacteristicCriteria.
							String charValue = chars.substring(chars.indexOf("=") + 1,chars.length());						
							tnModel.singleCharMap.put(charName, charValue);
						}
					}
				}
			}			
			
			if(charRange)
			{
				String entityQuery = "SELECT * FROM TELEPHONENUMBER WHERE ENTITYID IS NOT NULL AND OBJECTSTATE LIKE 'ACTIVE'";					
				
				if(!Utils.isEmpty(tnModel.getSpecification()))
				{
					TelephoneNumberSpecification tnSpec = EntityUtils.getSpecification(TelephoneNumberSpecification.class, tnModel.getSpecification());
					entityQuery += " AND SPECIFICATION LIKE '"+tnSpec.getEntityId()+"'";					
				}
				if(!Utils.isEmpty(tnModel.getName()))
				{
					// quotes are doubled so the value stays a single SQL literal
					entityQuery += " AND NAME LIKE '"+tnModel.getName().replace("'", "''")+"'";
				}
				
				entityQuery += " AND ENTITYID IN ( SELECT CHAROWNER FROM TN_CHAR WHERE NAME LIKE '"+rangeChar.replace("'", "''")+"' AND LOWER(VALUE) IN (";
				
				BigInteger startRangeValue = new BigInteger(startValue);
				BigInteger endRangeValue = new BigInteger(lastValue);
				
				int diff = 0;
				
				// The range is capped at a difference of 1000, which keeps the IN list at no more
				// than 1001 values.
				if (endRangeValue.subtract(startRangeValue).compareTo(new BigInteger("1000")) > 0)
				{
					log.error("",new Object[]{"Range Search can be performed for max of thousand difference."});	
					return tns;
				}
				else
				{
					diff = endRangeValue.subtract(startRangeValue).intValue();					
				}
				
				String charLeadingZeroes = "";
				// The same padding rule is applied here: leading zeros except the last digit, and
				// one zero is dropped each time the counter gains a digit.
				for (int i = 0; i < startValue.length()-1; i++)
				{
					if (startValue.charAt(i) == '0')
						charLeadingZeroes += "0";
					else
						break;
				}
				
				for (int count = 0; count < diff; count++)
				{
	            	
	            	// Comparing the value with the one just before it finds the step where a digit
	            	// is added. Example: start "098" and end "101" give 098, 099 and 100 from the
	            	// loop, then 101 is appended after it, and 101 gains no digit over 100.
	            	if (startRangeValue.add(new BigInteger(Integer.toString(count))).toString().length() > startRangeValue.add(new BigInteger(Integer.toString(count-1))).toString().length())
	            	{
	            		if (charLeadingZeroes.length() > 0)
	            			charLeadingZeroes = charLeadingZeroes.substring(1);
					}
	            			
	            	String charValue = charLeadingZeroes + startRangeValue.add(new BigInteger(Integer.toString(count))).toString();
	            	entityQuery += "'"+ charValue.toLowerCase()+"',";
				}
				
				// The loop stops before the end value, so the end is added separately, with one
				// more zero dropped if it is longer than the last generated value. When start
				// equals end, the list holds only the end value.
				if (diff > 0 && endRangeValue.toString().length() > startRangeValue.add(new BigInteger(Integer.toString(diff-1))).toString().length())
				{
					if (charLeadingZeroes.length() > 0)
						charLeadingZeroes = charLeadingZeroes.substring(1);
				}
				entityQuery += "'" + charLeadingZeroes + endRangeValue.toString().toLowerCase()+"'))";
				
				// util to fetch resultset or any criteria fetched results
				Finder finder = PersistenceHelper.makeFinder(); 
				// The finder is closed in finally so it is released even when the query throws.
				List<TelephoneNumber> allTNs;
				try
				{
					allTNs = (List<TelephoneNumber>)finder.findByNativeSQL(TelephoneNumber.class, entityQuery);
				}
				finally
				{
					finder.close();
				}
				
				// When plain characteristics are also given, a number is kept only if every one of
				// them matches, ignoring case, and each number is added once.
				if (tnModel.singleCharMap.size() > 0)
				{
					Iterator<TelephoneNumber> itr = allTNs.iterator();
					
					while(itr.hasNext())
					{
						TelephoneNumber tn = itr.next();
						Iterator<TNCharacteristic> charItr = tn.getCharacteristics().iterator();
						int matched = 0;
						
						while (charItr.hasNext())
						{
							TNCharacteristic characteristic = charItr.next();
							String charName = characteristic.getName();
							
							if (tnModel.singleCharMap.containsKey(characteristic.getName()) && (characteristic.getValue().equalsIgnoreCase(tnModel.singleCharMap.get(charName))))
							{
								matched++;
							}
						}

						if (matched == tnModel.singleCharMap.size() && !tns.contains(tn))
							tns.add(tn);
					}
					
					return tns;
				}
				else
				{ 
					tns.addAll(allTNs);
					return tns; 
				}
				
			}
			
			populateCharacteristicCriteria(tnCriteria, tnModel);
			
	        //Calling Find method in the manager through telephone number Criteria here
	        tns = tnManager.findTelephoneNumbers(tnCriteria);            

	        // Without a characteristic range, the plain characteristics are added to the criteria
	        // and the manager runs the search.
	        return tns;
		}
		catch(Exception e)
		{
			log.error("",new Object[]{"Anonymous Error : ", e});
		}
		return tns;
	}
	
}
