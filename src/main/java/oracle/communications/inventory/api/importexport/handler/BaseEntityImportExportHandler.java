/*
 * Turns parsed import rows, each an EntityImportExportModel keyed by its row number, into
 * inventory entities and the links between them. processModels sorts CREATE rows into lists by
 * entity type. A CREATE row whose partner row is also CREATE is created together with that partner
 * through processCreatePairs. Type handlers then create unlinked rows before linked ones, and
 * every non-CREATE row goes last to processAssociationEntities. getPairingType chooses, from the
 * two entity types, one of four link kinds: custom involvement, inventory group membership,
 * logical device to account, or logical device to physical device. Per-type validation, population
 * and lookup go to handler objects that getEntityImportExportHandler builds fresh on each call,
 * while the static infoEntities map supplies partner rows for association-only work.
 */
package oracle.communications.inventory.api.importexport.handler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.poi.hssf.usermodel.HSSFRow;

import oracle.communications.inventory.api.common.AttachmentManager;
import oracle.communications.inventory.api.common.TransactionManager;
import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.InventoryGroupSpecification;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.LogicalDeviceAccount;
import oracle.communications.inventory.api.entity.LogicalDeviceAccountSpecification;
import oracle.communications.inventory.api.entity.LogicalDeviceSpecification;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PhysicalDeviceSpecification;
import oracle.communications.inventory.api.entity.TelephoneNumber;
import oracle.communications.inventory.api.entity.TelephoneNumberSpecification;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.inventory.api.entity.common.CustomInvolvement;
import oracle.communications.inventory.api.equipment.EquipmentManager;
import oracle.communications.inventory.api.exception.DeletedObjectException;
import oracle.communications.inventory.api.exception.TransientObjectException;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.config.SystemConfig;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.group.InventoryGroupManager;
import oracle.communications.inventory.api.importexport.EntityImportAction;
import oracle.communications.inventory.api.importexport.EntityImportExportManager;
import oracle.communications.inventory.api.importexport.EntityImportExportModel;
import oracle.communications.inventory.api.logicaldevice.LogicalDeviceManager;
import oracle.communications.inventory.api.logicaldevice.account.LogicalDeviceAccountManager;
import oracle.communications.inventory.api.number.TelephoneNumberManager;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.CriteriaOperator;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;

/**
 * Base type of every handler that getEntityImportExportHandler returns. Callers cast those
 * handlers to their concrete types and call their validateEntityModels, populate and findEntities
 * methods, while this class holds the cross-type routing and the code that creates links.
 */
public class BaseEntityImportExportHandler {
    /**
     * Logs under the EntityImportExportManager category, so messages from all handlers share the
     * manager's logger.
     */
    public static final Log log = LogFactory.getLog(EntityImportExportManager.class);
    /**
     * Entity type names, always compared case-insensitively against
     * EntityImportExportModel.getEntityType(). For example, a row typed "logicaldevice" still
     * selects the LD branches, handler and lists.
     */
    public static final String TN = "TelephoneNumber";
    public static final String TN_CHAR = "TNCharacteristic";
    public static final String IP = "IPAddress";
    public static final String IP_NETWORK = "IP_Network";
    public static final String IPV6 = "IPv6_Address";
    public static final String IPV6_NETWORK = "IPv6_Network";
    public static final String LD = "LogicalDevice";
    public static final String LD_CHAR = "LogicalDeviceCharacteristic";
    public static final String LD_ACCOUNT = "LogicalDeviceAccount";
    public static final String LD_ACCOUNT_CHAR = "LDAccountCharacteristic";
    public static final String PD = "PhysicalDevice";
    public static final String PD_CHAR = "PhysicalDeviceCharacteristic";
    public static final String EQ = "Equipment";
    public static final String IG = "InventoryGroup";
    public static final String IG_CHAR = "InventoryGroupCharacteristic";
    public static final String GL = "GeographicLocation";
    public static final String GL_CHAR = "PlaceCharacteristic";
    /**
     * Plain field-name strings, as opposed to the configurable EXPORT_ column headings below.
     */
    public static final String SPECIFICATION = "specification";
    public static final String ID = "id";
    public static final String NAME = "name";
    public static final String DESCRIPTION = "description";
	
	/**
	 * Link kind returned by getPairingType for two rows. Every caller that receives
	 * INVALID_ASSOCIATION stops handling that row or pair and returns 0.
	 */
	public enum ASSOCIATION_TYPE { 
    	INVALID_ASSOCIATION,
    	/**
    	 * Generic link made by createPairing, used for a telephone number with a logical or
    	 * physical device: the n-th entity of one row is joined to the n-th entity of the other.
    	 */
    	CUSTOM_INVOLVEMENT,
    	/**
    	 * Logical device to physical device, made through
    	 * LogicalDeviceManager.associateLogicalDevice with exactly one logical device.
    	 */
    	LD_PD_ASSOCIATION,
    	/**
    	 * Membership of any LD, PD, TN or account entities in inventory groups, made by
    	 * createIGAssociation.
    	 */
    	IG_ASSOCIATION,
    	/**
    	 * Logical device to accounts, made through LogicalDeviceAccountManager with exactly one
    	 * logical device.
    	 */
    	LD_LDA_ASSOCIATION }
	
    /**
     * Export column headings, read from SystemConfig once when the class initialises, each falling
     * back to the shown default. For example, EXPORT_ID is "ID" unless the export.id property is
     * set. A later change to a property is not seen by the already loaded class.
     */
    public static final String EXPORT_SNO = SystemConfig.getInstance().getProperty("export.slNo", "serialNumber");
    public static final String EXPORT_ENTITYTYPE = SystemConfig.getInstance().getProperty("export.entityType", "entityType");
    public static final String EXPORT_ID = SystemConfig.getInstance().getProperty("export.id", "ID");
    public static final String EXPORT_NAME = SystemConfig.getInstance().getProperty("export.name", "name");
    public static final String EXPORT_SPEC = SystemConfig.getInstance().getProperty("export.specification", "specification");
    public static final String EXPORT_DESC = SystemConfig.getInstance().getProperty("export.description", "description");
    public static final String EXPORT_ATTR = SystemConfig.getInstance().getProperty("export.attribute", "attribute");
    public static final String EXPORT_CHAR = SystemConfig.getInstance().getProperty("export.characteristic", "characteristic");
    /**
     * Sheet name per entity type for export workbooks, configurable in the same way as the column
     * headings.
     */
    public static final String TN_SHEET_NAME = SystemConfig.getInstance().getProperty("export.sheet.telephoneNumber", "TelephoneNumber");
    public static final String LD_SHEET_NAME = SystemConfig.getInstance().getProperty("export.sheet.logicalDevice", "LogicalDevice");
    public static final String LDA_SHEET_NAME = SystemConfig.getInstance().getProperty("export.sheet.logicalDeviceAccount", "LogicalDeviceAccount");
    public static final String PD_SHEET_NAME = SystemConfig.getInstance().getProperty("export.sheet.physicalDevice", "PhysicalDevice");

    /**
     * The column of the first characteristic header at or after the given column of an existing
     * sheet's header row, or the column after the header's last cell when it has none.
     */
    protected static int findCharStartLocation(HSSFRow header, int from) {
        // In POI getLastCellNum is one past the last cell index, so the loop covers every cell
        // from the start column. Each header cell in that range must exist and hold text, because
        // getCell returns null for an undefined cell.
        for (int i = from; i < header.getLastCellNum(); i++) {
            if (EXPORT_CHAR.equals(header.getCell(i).getStringCellValue())) {
                return i;
            }
        }
        return header.getLastCellNum();
    }

	/**
	 * Models by row number, shared statically by all handler instances. processAssociation and
	 * processAssociationEntities look up a row's partner here through getAssociateRowNum(). A
	 * partner row must be put in this map before it is referenced, or the referring row is
	 * rejected with an error.
	 */
	public static final Map<Integer, EntityImportExportModel> infoEntities = new HashMap<Integer, EntityImportExportModel>();
    /**
     * Batch size from uim.entity.flushTriggerBufferSize, default 1000. It is a mutable static, so
     * any assignment applies to every handler.
     */
    protected static int FLUSH_BUFFER_SIZE = SystemConfig.getInstance().getIntProperty("uim.entity.flushTriggerBufferSize", 1000);
    
	/**
	 * Specification caches keyed by string. Being static, they are shared by every handler
	 * instance and every import run in the same class loader, and entries remain until removed.
	 */
	protected static Map<String, TelephoneNumberSpecification> tnSpecs = new HashMap<String, TelephoneNumberSpecification>();
	protected static Map<String, LogicalDeviceSpecification> ldSpecs = new HashMap<String, LogicalDeviceSpecification>();
	protected static Map<String, LogicalDeviceAccountSpecification> ldaSpecs = new HashMap<String, LogicalDeviceAccountSpecification>();	
	protected static Map<String, PhysicalDeviceSpecification> pdSpecs = new HashMap<String, PhysicalDeviceSpecification>();
	protected static Map<String, InventoryGroupSpecification> igSpecs = new HashMap<String, InventoryGroupSpecification>();
    
    /**
     * Creates the entities of two CREATE rows that name each other, then links them by the kind
     * getPairingType picks. Each step that fails logs and returns early, and any exception is
     * caught and logged. The result is 0 on every path, so success shows only in the log and the
     * stored data. Entities created for one row before a later check fails stay flushed.
     */
    public int processCreatePairs(EntityImportExportModel model1, EntityImportExportModel model2) {
    	try {
			List<EntityImportExportModel> models = new ArrayList<EntityImportExportModel>();
			models.add(model1);
			models.add(model2);
			// Each model is validated by its own type handler before anything is created, so a bad
			// row stops the pair with nothing persisted.
			if (!validateEntityModels(models))
				return 0;
			
			// Rejects the pair unless model2 points back to model1's row and the two types form a
			// compatible pair. getPairingType logs the incompatible case itself.
			if (!validateCreationPairs(model1, model2))
				return 0;
			
			// Called a second time here (validateCreationPairs already called it) only to branch.
			// Since the pair was already checked, the result is never INVALID_ASSOCIATION at this
			// point.
			ASSOCIATION_TYPE assoType = getPairingType(model1, model2);
			if (assoType == ASSOCIATION_TYPE.CUSTOM_INVOLVEMENT) {
				// Both rows are created and flushed before any size check. If the counts then
				// differ, both rows' entities exist unlinked.
				List<Persistent> firstList = (List<Persistent>)createPairingEntitiesFromModel(model1);
				List<Persistent> secondList = (List<Persistent>)createPairingEntitiesFromModel(model2);

				if (Utils.isEmpty(firstList)) {
					log.error("", "Entities found from rowNumber ",  model1.getRowNum(), " is zero. Cannot create a valid association with entity/ies provided in ", model2.getRowNum());
					return 0;
				}
				if (Utils.isEmpty(secondList)) {
					log.error("", "Entities found from rowNumber ", model2.getRowNum(), " is zero. Cannot create a valid association with entity/ies provided in ", model1.getRowNum());
					return 0;
				}
				
				// Custom involvements are one-to-one by position. For example, a bulk LD row
				// making 3 devices paired with a TN row making 3 numbers gives 3 links, but 3
				// against 2 is refused.
				if (firstList.size() != secondList.size()) {
					log.error("", "List of entities found from rowNumber ", model1.getRowNum(), " and ", model2.getRowNum(), " doesn't match.");
					return 0;
				}
				// Links firstList[i] to secondList[i] for each i, with model1's entities as the
				// "from" side.
				createPairing(firstList, secondList);
			}			
			else if (assoType == ASSOCIATION_TYPE.IG_ASSOCIATION) {
				// Either row may be the group row. The branch only swaps which model supplies the
				// groups and which supplies the members; every member is added to every group.
				if (model1.getEntityType().equalsIgnoreCase(IG)) {
					List<InventoryGroup> iGroups = (List<InventoryGroup>)createPairingEntitiesFromModel(model1);
					List<Persistent> entities  = (List<Persistent>)createPairingEntitiesFromModel(model2);
					createIGAssociation(entities, iGroups);					
				}
				else {
					List<InventoryGroup> iGroups = (List<InventoryGroup>)createPairingEntitiesFromModel(model2);
					List<Persistent> entities  = (List<Persistent>)createPairingEntitiesFromModel(model1);
					createIGAssociation(entities, iGroups);					
				}
			}
			else if (assoType == ASSOCIATION_TYPE.LD_LDA_ASSOCIATION) {
				// The logical device row is created first. The account row is created only when
				// exactly one device resulted, so a bulk LD row yields no accounts at all.
				if (model1.getEntityType().equalsIgnoreCase(LD)) {
					List<LogicalDevice> lds = (List<LogicalDevice>)createPairingEntitiesFromModel(model1);
					if (lds.size() == 1) {
						List<LogicalDeviceAccount> ldas = (List<LogicalDeviceAccount>)createPairingEntitiesFromModel(model2);
						createLD_LDAAssociation(lds.get(0), ldas);
					}
					else {
						log.error("", "Only one LogicalDevice can be associated to LogicalDeviceAccount in row with rowNumber ", model1.getRowNum(), " and ", model2.getRowNum());
						return 0;
					}
				}
				else {
					List<LogicalDevice> lds = (List<LogicalDevice>)createPairingEntitiesFromModel(model2);
					if (lds.size() == 1) {
						List<LogicalDeviceAccount> ldas = (List<LogicalDeviceAccount>)createPairingEntitiesFromModel(model1);
						createLD_LDAAssociation(lds.get(0), ldas);
					} else {
						log.error("", "Only one LogicalDevice can be associated to LogicalDeviceAccount in row with rowNumber ", model1.getRowNum(), " and ", model2.getRowNum());
						return 0;
					}
				}
			}
			else if (assoType == ASSOCIATION_TYPE.LD_PD_ASSOCIATION) {
				// Same shape as the account case: one logical device, any number of physical
				// devices. The PD row is not created when the LD row produced more or fewer than
				// one device.
				if (model1.getEntityType().equalsIgnoreCase(LD)) {
					List<LogicalDevice> lds = (List<LogicalDevice>)createPairingEntitiesFromModel(model1);
					if (lds.size() == 1) {
						List<PhysicalDevice> pds = (List<PhysicalDevice>)createPairingEntitiesFromModel(model2);
						createLD_PDAssociation(lds.get(0), pds);
					}
					else {
						log.error("", "Only one LogicalDevice can be associated to PhysicalDevice in row with rowNumber ", model1.getRowNum(), " and ", model2.getRowNum());
						return 0;
					}
				}
				else {
					List<LogicalDevice> lds = (List<LogicalDevice>)createPairingEntitiesFromModel(model2);
					if (lds.size() == 1) {
						List<PhysicalDevice> pds = (List<PhysicalDevice>)createPairingEntitiesFromModel(model1);
						createLD_PDAssociation(lds.get(0), pds);
					} else {
						log.error("", "Only one LogicalDevice can be associated to PhysicalDevice in row with rowNumber ", model1.getRowNum(), " and ", model2.getRowNum());
						return 0;
					}
				}
			}
			
			// Reached after every association kind, successful or not.
			return 0;
    	} catch (Exception e) {
    		log.error("", e, new Object[0]);
    		return 0;
    	}
    }
	
    /**
     * Splits the import rows and runs them in a fixed order. First come CREATE rows with no
     * partner, then CREATE rows that name a non-CREATE partner, then all non-CREATE rows as
     * associations. CREATE rows whose partner is also CREATE are handled at once in pairs. Rows of
     * a CREATE type outside the nine listed types are skipped without a message. The result is
     * always 0; exceptions from the handlers propagate.
     */
    public int processModels(Map<Integer, EntityImportExportModel> importModels) throws Exception {
		List<EntityImportExportModel> pdCreationDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> pdCreateAssociateDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ldCreationDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ldCreateAssociateDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ldaCreationDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ldaCreateAssociateDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> tnCreationDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> tnCreateAssociateDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> igCreationDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> igCreateAssociateDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> associationModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ipCreationDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ipCreateAssociateDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ipNetworkCreationDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ipNetworkCreateAssociateDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ipv6CreationDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ipv6CreateAssociateDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ipv6NetworkCreationDataModels = new ArrayList<EntityImportExportModel>();
		List<EntityImportExportModel> ipv6NetworkCreateAssociateDataModels = new ArrayList<EntityImportExportModel>();

		// Visiting order is that of the caller's map, so pairs may be handled in any row order.
		Set<Integer> keySet =  importModels.keySet();
		for (Integer key : keySet) {
			EntityImportExportModel dataModel = importModels.get(key);
			// Only CREATE rows are sorted here; every other action goes to associationModels.
			if (dataModel.getAction() == EntityImportAction.CREATE) {
				// The processed flag is set only on the partner of a pair, so a partner met later
				// in the loop is not created a second time.
				if (!dataModel.isProcessed()) {
					// True only when the named partner row exists in the map and is also CREATE.
					if (isPairingOnCreationRows(dataModel, importModels)) {
						EntityImportExportModel model2 = importModels.get(dataModel.getAssociateRowNum());
						// The partner is marked before processCreatePairs runs, so even when
						// validation rejects the pair the partner row is never created on its own.
						model2.setProcessed(true);
						processCreatePairs(dataModel, model2);
					}
					else {
						// associateRowNum 0 means no partner row. For example, a PD row with
						// partner 0 is created in the first phase, while a PD row pointing at an
						// existing non-CREATE row waits for the second phase.
						if (dataModel.getEntityType().equalsIgnoreCase(PD)) {
							if(dataModel.getAssociateRowNum() == 0) {
								pdCreationDataModels.add(dataModel);
							}
							else {
								pdCreateAssociateDataModels.add(dataModel);					
							}
						}
						else if(dataModel.getEntityType().equalsIgnoreCase(LD)) {
							if(dataModel.getAssociateRowNum() == 0) {
								ldCreationDataModels.add(dataModel);
							}
							else {
								ldCreateAssociateDataModels.add(dataModel);
							}
						}
						else if(dataModel.getEntityType().equalsIgnoreCase(LD_ACCOUNT)) {
							if(dataModel.getAssociateRowNum() == 0) {
								ldaCreationDataModels.add(dataModel);
							}
							else {
								ldaCreateAssociateDataModels.add(dataModel);
							}
						}
						else if(dataModel.getEntityType().equalsIgnoreCase(TN)) {
							if(dataModel.getAssociateRowNum() == 0) {
								tnCreationDataModels.add(dataModel);
							}
							else {
								tnCreateAssociateDataModels.add(dataModel);
							}
						}
						else if(dataModel.getEntityType().equalsIgnoreCase(IG)) {
							if(dataModel.getAssociateRowNum() == 0) {
								igCreationDataModels.add(dataModel);
							}
							else {
								igCreateAssociateDataModels.add(dataModel);
							}
						} else if (dataModel.getEntityType().equalsIgnoreCase(IP)) {
							if (dataModel.getAssociateRowNum() == 0) {
								ipCreationDataModels.add(dataModel);
							}
							else {
								ipCreateAssociateDataModels.add(dataModel);
							}
						} else if (dataModel.getEntityType().equalsIgnoreCase(IPV6)) {
							if (dataModel.getAssociateRowNum() == 0) {
								ipv6CreationDataModels.add(dataModel);
							}
							else {
								ipv6CreateAssociateDataModels.add(dataModel);
							}
						} else if (dataModel.getEntityType().equalsIgnoreCase(IP_NETWORK)) {
							if (dataModel.getAssociateRowNum() == 0) {
								ipNetworkCreationDataModels.add(dataModel);
							}
							else {
								ipNetworkCreateAssociateDataModels.add(dataModel);
							}
						} else if (dataModel.getEntityType().equalsIgnoreCase(IPV6_NETWORK)) {
							if (dataModel.getAssociateRowNum() == 0) {
								ipv6NetworkCreationDataModels.add(dataModel);
							}
							else {
								ipv6NetworkCreateAssociateDataModels.add(dataModel);
							}
						}
					}
				}
			}
			else {
				// Non-CREATE rows are collected whatever their entity type and are resolved after
				// all creations.
				associationModels.add(dataModel);
			}
		}
			
	    // Partner-free creations run in this order: TN, LD, LDA, PD, IG, IPv4 network, IPv4
	    // address, IPv6 network, IPv6 address. Networks are created before their addresses. Each
	    // handler is built once and reused for the second phase.
	    TelephoneNumberImportExportHandler tnHandler = (TelephoneNumberImportExportHandler)getEntityImportExportHandler(TN);
		if (tnHandler != null && !Utils.isEmpty(tnCreationDataModels)) {
			tnHandler.processCreateEntities(tnCreationDataModels);			
		}

		LogicalDeviceImportExportHandler ldHandler = (LogicalDeviceImportExportHandler)getEntityImportExportHandler(LD);
		if (ldHandler != null && !Utils.isEmpty(ldCreationDataModels)) {
			ldHandler.processCreateEntities(ldCreationDataModels);
		}
		
		LogicalDeviceAccountImportExportHandler ldaHandler = (LogicalDeviceAccountImportExportHandler)getEntityImportExportHandler(LD_ACCOUNT);
		if (ldaHandler != null && !Utils.isEmpty(ldaCreationDataModels)) {
			ldaHandler.processCreateEntities(ldaCreationDataModels);
		}
		
		PhysicalDeviceImportExportHandler pdHandler = (PhysicalDeviceImportExportHandler)getEntityImportExportHandler(PD);
		if (pdHandler != null && !Utils.isEmpty(pdCreationDataModels)) {
			pdHandler.processCreateEntities(pdCreationDataModels);
		}
	
		InventoryGroupImportExportHandler igHandler = (InventoryGroupImportExportHandler)getEntityImportExportHandler(IG);
		if (igHandler != null && !Utils.isEmpty(igCreationDataModels)) {
			igHandler.processCreateEntities(igCreationDataModels);
		}
		
		IPv4NetworkImportExportHandler ipNetworkHandler = (IPv4NetworkImportExportHandler)getEntityImportExportHandler(IP_NETWORK);
		if (ipNetworkHandler != null && !Utils.isEmpty(ipNetworkCreationDataModels)) {
			ipNetworkHandler.processCreateEntities(ipNetworkCreationDataModels);
		}
		
		IPv4AddressImportExportHandler ipHandler = (IPv4AddressImportExportHandler)getEntityImportExportHandler(IP);
		if (ipHandler != null && !Utils.isEmpty(ipCreationDataModels)) {
			ipHandler.processCreateEntities(ipCreationDataModels);
		}

		IPv6NetworkImportExportHandler ipv6NetworkHandler = (IPv6NetworkImportExportHandler)getEntityImportExportHandler(IPV6_NETWORK);
		if (ipv6NetworkHandler != null && !Utils.isEmpty(ipv6NetworkCreationDataModels)) {
			ipv6NetworkHandler.processCreateEntities(ipv6NetworkCreationDataModels);
		}
		
		IPv6AddressImportExportHandler ipv6Handler = (IPv6AddressImportExportHandler)getEntityImportExportHandler(IPV6);
		if (ipv6Handler != null && !Utils.isEmpty(ipv6CreationDataModels)) {
			ipv6Handler.processCreateEntities(ipv6CreationDataModels);
		}

		// The second phase runs the lists of rows that name a partner, in the same type order. By
		// then every partner-free entity from this import exists.
		if (tnHandler != null && !Utils.isEmpty(tnCreateAssociateDataModels)) {
			tnHandler.processCreateEntities(tnCreateAssociateDataModels);			
		}

		if (ldHandler != null && !Utils.isEmpty(ldCreateAssociateDataModels)) {
			ldHandler.processCreateEntities(ldCreateAssociateDataModels);
		}
		
		if (ldaHandler != null && !Utils.isEmpty(ldaCreateAssociateDataModels)) {
			ldaHandler.processCreateEntities(ldaCreateAssociateDataModels);
		}
		
		if (pdHandler != null && !Utils.isEmpty(pdCreateAssociateDataModels)) {
			pdHandler.processCreateEntities(pdCreateAssociateDataModels);
		}
	
		if (igHandler != null && !Utils.isEmpty(igCreateAssociateDataModels)) {
			igHandler.processCreateEntities(igCreateAssociateDataModels);
		}
		if (ipNetworkHandler != null && !Utils.isEmpty(ipNetworkCreateAssociateDataModels)) {
			ipNetworkHandler.processCreateEntities(ipNetworkCreateAssociateDataModels);
		}
		if (ipHandler != null && !Utils.isEmpty(ipCreateAssociateDataModels)) {
			ipHandler.processCreateEntities(ipCreateAssociateDataModels);
		}
		if (ipv6NetworkHandler != null && !Utils.isEmpty(ipv6NetworkCreateAssociateDataModels)) {
			ipv6NetworkHandler.processCreateEntities(ipv6NetworkCreateAssociateDataModels);
		}
		if (ipv6Handler != null && !Utils.isEmpty(ipv6CreateAssociateDataModels)) {
			ipv6Handler.processCreateEntities(ipv6CreateAssociateDataModels);
		}
		// Association rows run last so that they can find entities created in both earlier phases.
		// Its return value is not used.
		processAssociationEntities(associationModels);
					
		return 0;
    }
	
    /**
     * Builds a new handler on every call; no instance is cached or shared. Matching is
     * case-insensitive over the nine listed types. Any other type, including the characteristic,
     * equipment and geographic location names, gets null, and a null entityType throws
     * NullPointerException.
     */
    public BaseEntityImportExportHandler getEntityImportExportHandler(String entityType) {
        if (entityType.equalsIgnoreCase(PD)) {
        	return new PhysicalDeviceImportExportHandler();
        } else if (entityType.equalsIgnoreCase(LD)) {
        	return new LogicalDeviceImportExportHandler();
        } else if (entityType.equalsIgnoreCase(LD_ACCOUNT)) {
        	return new LogicalDeviceAccountImportExportHandler();
        } else if (entityType.equalsIgnoreCase(TN)) {
        	return new TelephoneNumberImportExportHandler();
        } else if (entityType.equalsIgnoreCase(IG)) {
        	return new InventoryGroupImportExportHandler();
        } else if (entityType.equalsIgnoreCase(IP)) {
        	return new IPv4AddressImportExportHandler();
        } else if (entityType.equalsIgnoreCase(IPV6)) {
        	return new IPv6AddressImportExportHandler();
        } else if (entityType.equalsIgnoreCase(IP_NETWORK)) {
        	return new IPv4NetworkImportExportHandler();
        } else if (entityType.equalsIgnoreCase(IPV6_NETWORK)) {
        	return new IPv6NetworkImportExportHandler();
        }
        return null;
    }
    
    /**
     * Checks only the back-reference from model2 to model1. The forward reference from model1 to
     * model2 is already how processModels found model2.
     */
    private boolean validateCreationPairs(EntityImportExportModel model1, EntityImportExportModel model2) {
    	// For example, row 4 naming row 9 while row 9 names row 6 is refused, even though row 9
    	// exists.
    	if (model2.getAssociateRowNum() != model1.getRowNum()) {
    		log.error("", "Pairing Information for row " + model1.getRowNum() + " and " + model2.getRowNum() + " doesn't match.");
    		return false;
		}
		ASSOCIATION_TYPE type = getPairingType(model1, model2);
    	if (type == ASSOCIATION_TYPE.INVALID_ASSOCIATION)
    		return false;

    	return true;
    }
    
    /**
     * Maps two entity types to a link kind, case-insensitively: LD–TN, TN–PD and their reverses
     * give CUSTOM_INVOLVEMENT; LD–PD gives LD_PD_ASSOCIATION; LD–LDA gives LD_LDA_ASSOCIATION; IG
     * with LD, PD, TN or LDA gives IG_ASSOCIATION. The table is symmetric, so argument order
     * affects only the log text. Every other combination, such as LD–LD, LDA–TN or any IP type,
     * logs an error and returns INVALID_ASSOCIATION.
     */
    public ASSOCIATION_TYPE getPairingType(EntityImportExportModel model1, EntityImportExportModel model2) {
    	if (model1.getEntityType().equalsIgnoreCase(LD)) {
    		if (model2.getEntityType().equalsIgnoreCase(TN))
    			return ASSOCIATION_TYPE.CUSTOM_INVOLVEMENT;
    		else if (model2.getEntityType().equalsIgnoreCase(PD))
    			return ASSOCIATION_TYPE.LD_PD_ASSOCIATION;
    		else if (model2.getEntityType().equalsIgnoreCase(LD_ACCOUNT))
    			return ASSOCIATION_TYPE.LD_LDA_ASSOCIATION;
    		else if (model2.getEntityType().equalsIgnoreCase(IG))
    			return ASSOCIATION_TYPE.IG_ASSOCIATION;
    		else {
    			log.error("", "Not a compatible pair between ", model1.getRowNum(), " and ", model2.getRowNum());
    			return ASSOCIATION_TYPE.INVALID_ASSOCIATION;
    		}
    	}
    	
    	else if (model1.getEntityType().equalsIgnoreCase(TN)) {
    		// A telephone number can carry a custom involvement to either kind of device but not
    		// to an account.
    		if (model2.getEntityType().equalsIgnoreCase(LD) || model2.getEntityType().equalsIgnoreCase(PD))
    			return ASSOCIATION_TYPE.CUSTOM_INVOLVEMENT;
    		else if (model2.getEntityType().equalsIgnoreCase(IG))
    			return ASSOCIATION_TYPE.IG_ASSOCIATION;
    		else {
    			log.error("", "Not a compatible pair between ", model1.getRowNum(), " and ", model2.getRowNum());
    			return ASSOCIATION_TYPE.INVALID_ASSOCIATION;
    		}
    	}
    	
    	else if (model1.getEntityType().equalsIgnoreCase(PD)) {
    		if (model2.getEntityType().equalsIgnoreCase(LD))
    			return ASSOCIATION_TYPE.LD_PD_ASSOCIATION;
    		else if (model2.getEntityType().equalsIgnoreCase(TN))
    			return ASSOCIATION_TYPE.CUSTOM_INVOLVEMENT;
    		else if (model2.getEntityType().equalsIgnoreCase(IG))
    			return ASSOCIATION_TYPE.IG_ASSOCIATION;
    		else {
    			log.error("", "Not a compatible pair between ", model1.getRowNum(), " and ", model2.getRowNum());
    			return ASSOCIATION_TYPE.INVALID_ASSOCIATION;
    		}
    	}
    	
    	else if (model1.getEntityType().equalsIgnoreCase(LD_ACCOUNT)) {
    		if (model2.getEntityType().equalsIgnoreCase(LD))
    			return ASSOCIATION_TYPE.LD_LDA_ASSOCIATION;
    		else if (model2.getEntityType().equalsIgnoreCase(IG))
    			return ASSOCIATION_TYPE.IG_ASSOCIATION;
    		else {
    			log.error("", "Not a compatible pair between ", model1.getRowNum(), " and ", model2.getRowNum());
    			return ASSOCIATION_TYPE.INVALID_ASSOCIATION;
    		}
    	}
    	else if (model1.getEntityType().equalsIgnoreCase(IG)) {
    		// A group can hold the four entity types that have handlers here other than another
    		// group.
    		if (model2.getEntityType().equalsIgnoreCase(LD) || model2.getEntityType().equalsIgnoreCase(PD) || 
    				model2.getEntityType().equalsIgnoreCase(TN) || model2.getEntityType().equalsIgnoreCase(LD_ACCOUNT))
    			return ASSOCIATION_TYPE.IG_ASSOCIATION;
    		else {
    			log.error("", "Not a compatible pair between ", model1.getRowNum(), " and ", model2.getRowNum());
    			return ASSOCIATION_TYPE.INVALID_ASSOCIATION;
    		}
    	}
    	else {
    		log.error("", "Not a compatible pair between ", model1.getRowNum(), " and ", model2.getRowNum());
    		return ASSOCIATION_TYPE.INVALID_ASSOCIATION;
    	}
    }
    
    /**
     * True only when this row is CREATE, names a non-zero partner row, and that row is present in
     * importModels with action CREATE. A missing partner makes the row a plain
     * create-and-associate row.
     */
    private boolean isPairingOnCreationRows(EntityImportExportModel dataModel, Map<Integer, EntityImportExportModel> importModels) {
    	if (dataModel.getAction() == EntityImportAction.CREATE && dataModel.getAssociateRowNum() != 0) {
			EntityImportExportModel model2 = importModels.get(dataModel.getAssociateRowNum());
			if (model2 != null && model2.getAction() == EntityImportAction.CREATE)
				return true;
		}
    	return false;
    }
        
    /**
     * Validates each model in turn with the handler for its type, wrapped as a one-element list,
     * and returns false at the first failure. Models of any other type are not checked and leave
     * the previous result unchanged; an empty list returns true.
     */
    public boolean validateEntityModels(List<EntityImportExportModel> dataModels) throws ValidationException {
    	LogicalDeviceImportExportHandler ldHandler = (LogicalDeviceImportExportHandler)getEntityImportExportHandler(LD);
    	TelephoneNumberImportExportHandler tnHandler = (TelephoneNumberImportExportHandler)getEntityImportExportHandler(TN);
    	LogicalDeviceAccountImportExportHandler ldaHandler = (LogicalDeviceAccountImportExportHandler)getEntityImportExportHandler(LD_ACCOUNT);
    	PhysicalDeviceImportExportHandler pdHandler = (PhysicalDeviceImportExportHandler)getEntityImportExportHandler(PD);
    	InventoryGroupImportExportHandler igHandler = (InventoryGroupImportExportHandler)getEntityImportExportHandler(IG);
   
    	boolean validate = true;
    	EntityImportExportModel dataModel;

    	// The five handlers are needed whatever the mix of types in the list, so failure to build
    	// any of them rejects the whole list.
    	if (ldHandler == null || tnHandler == null || ldaHandler == null || pdHandler == null || igHandler == null) {
        	log.error("", "Error initializing Handlers");
    		return false;
    	}

    	// A fresh single-model list is made on every pass, so each handler call sees only the
    	// current model.
    	for (Iterator<EntityImportExportModel> iter = dataModels.iterator(); iter.hasNext();) {
    		dataModel = iter.next();
      		List<EntityImportExportModel> models = new ArrayList<EntityImportExportModel>();
    		if (dataModel.getEntityType().equalsIgnoreCase(LD)) {
	    		models.add(dataModel);
	    		validate = ldHandler.validateEntityModels(models);
    		}
    		else if (dataModel.getEntityType().equalsIgnoreCase(PD)) {
	    		models.add(dataModel);
	    		validate = pdHandler.validateEntityModels(models);
    		}
    		else if (dataModel.getEntityType().equalsIgnoreCase(LD_ACCOUNT)) {
	    		models.add(dataModel);
		   		validate = ldaHandler.validateEntityModels(models);
    		}
    		else if (dataModel.getEntityType().equalsIgnoreCase(TN)) {
    				models.add(dataModel);
    		   		validate = tnHandler.validateEntityModels(models);
        		}
    		else if (dataModel.getEntityType().equalsIgnoreCase(IG)) {
				models.add(dataModel);
		   		validate = igHandler.validateEntityModels(models);
			}
    		
    		// Stops at the first invalid model; later models are not validated.
    		if (!validate)
    			return validate;
        }
		return validate;
    }

	/**
	 * Creates and persists the entities described by one row, then returns them. A SINGLE row is
	 * populated into one entity made by the type manager. Any other bulk model lets the type
	 * handler fill a list. The list is saved through the manager, the transaction is flushed, and
	 * the list the manager returns is given back. Inventory groups accept only SINGLE rows. Types
	 * without a branch, and a null handler, give null.
	 */
	public List<? extends Persistent> createPairingEntitiesFromModel(EntityImportExportModel dataModel) throws ValidationException, InstantiationException, IllegalAccessException {
    	// One transaction manager serves whichever branch runs; each branch flushes it after
    	// saving.
    	TransactionManager txnMgr = PersistenceHelper.makeTransactionManager();
    	if (dataModel.getEntityType().equalsIgnoreCase(LD)) {
	    	LogicalDeviceManager ldManager = PersistenceHelper.makeLogicalDeviceManager();
	    	LogicalDeviceImportExportHandler ldHandler = (LogicalDeviceImportExportHandler)getEntityImportExportHandler(LD);
	    	if (ldHandler != null) {
	    		List<LogicalDevice> lds = new ArrayList<LogicalDevice>();	    		
				// A non-SINGLE row can describe several entities, such as a range, and the handler
				// expands it into the list.
				if (dataModel.getBulkModel() != EntityImportExportModel.BULKMODEL.SINGLE) {
	    			lds.clear();
					ldHandler.PopulateEntitiesFromModel(dataModel, lds);
	    		}
	    		else {
	    			LogicalDevice ld = ldManager.makeLogicalDevice();
		    		ldHandler.populateEntityFromModel(dataModel, ld);
		    		lds.clear();
		    		lds.add(ld);
	    		}
	    		
	    		// The manager's returned list replaces the local one, so callers link the entities
	    		// as the manager created them.
	    		lds = ldManager.createLogicalDevice(lds);
	    		// Flush sends the pending inserts to the database before any link to these
	    		// entities is made.
	    		txnMgr.flush();
	    		return lds;
	    	}
    	} else if (dataModel.getEntityType().equalsIgnoreCase(TN)) {
	    	TelephoneNumberImportExportHandler tnHandler = (TelephoneNumberImportExportHandler)getEntityImportExportHandler(TN);
	    	TelephoneNumberManager tnManager = PersistenceHelper.makeTelephoneNumberManager();
	    	if (tnHandler != null) {
	    		List<TelephoneNumber> tns = new ArrayList<TelephoneNumber>();
	    		// Unlike the other branches, both telephone number paths call
	    		// createTelephoneNumbers inside their own branch.
	    		if (dataModel.getBulkModel() != EntityImportExportModel.BULKMODEL.SINGLE) {
	    			tnHandler.populateEntitiesFromModel(dataModel, tns);
	    			tns = tnManager.createTelephoneNumbers(tns);
	    		}
	    		else {
	    			TelephoneNumber tn = tnManager.makeTelephoneNumber();
		    		tnHandler.populateEntityFromModel(dataModel, tn);
		    		tns.add(tn);
		    		tns = tnManager.createTelephoneNumbers(tns);
	    		}

	    		txnMgr.flush();
	    		return tns;
	    	}    		
    	}
    	else if (dataModel.getEntityType().equalsIgnoreCase(PD)) {
	    	EquipmentManager pdManager = PersistenceHelper.makeEquipmentManager();
	    	PhysicalDeviceImportExportHandler pdHandler = (PhysicalDeviceImportExportHandler)getEntityImportExportHandler(PD);
	    	if (pdHandler != null) {
	    		List<PhysicalDevice> pds = new ArrayList<PhysicalDevice>();
	    		if (dataModel.getBulkModel() != EntityImportExportModel.BULKMODEL.SINGLE) {
	    			pds.clear();
	    			pdHandler.PopulateEntitiesFromModel(dataModel, pds);
	    		}
	    		else {
			    	PhysicalDevice pd = pdManager.makePhysicalDevice();
			        pdHandler.populateEntityFromModel(dataModel, pd);
	    			pds.clear();
	    			pds.add(pd);
	    		}

	    		pds = pdManager.createPhysicalDevices(pds);
	    		txnMgr.flush();
	    		return pds;
	    	}
    	}
    	else if (dataModel.getEntityType().equalsIgnoreCase(LD_ACCOUNT)) {
	    	LogicalDeviceAccountManager ldaManager = PersistenceHelper.makeLogicalDeviceAccountManager();
	    	LogicalDeviceAccountImportExportHandler ldaHandler = (LogicalDeviceAccountImportExportHandler)getEntityImportExportHandler(LD_ACCOUNT);
	    	if (ldaHandler != null) {
	    		List<LogicalDeviceAccount> ldas = new ArrayList<LogicalDeviceAccount>();
	    		if (dataModel.getBulkModel() != EntityImportExportModel.BULKMODEL.SINGLE) {
	    			ldas.clear();
	    			ldaHandler.PopulateEntitiesFromModel(dataModel, ldas);
	    		}
	    		else {
	        		LogicalDeviceAccount lda = ldaManager.makeLogicalDeviceAccount();
	        		ldaHandler.populateEntityFromModel(dataModel, lda);
	    			ldas.clear();
	    			ldas.add(lda);
	    		}
	
	    		ldas = ldaManager.createLogicalDeviceAccounts(ldas);
	    		txnMgr.flush();
	    		return ldas;
	    	}    		
    	}
    	else if (dataModel.getEntityType().equalsIgnoreCase(IG)) {
	    	InventoryGroupManager igManager = PersistenceHelper.makeInventoryGroupManager();
	    	InventoryGroupImportExportHandler igHandler = (InventoryGroupImportExportHandler)getEntityImportExportHandler(dataModel.getEntityType());
	    	if (igHandler != null) {
	    		List<InventoryGroup> igs = new ArrayList<InventoryGroup>();
	    		// A bulk group row only logs; the empty list is still flushed and returned, so
	    		// callers see zero groups rather than null.
	    		if (dataModel.getBulkModel() != EntityImportExportModel.BULKMODEL.SINGLE) {
	    			 log.error("","Bulk Model not supported for InventoryGroup in row with rowNum ", dataModel.getRowNum());
	    		}
	    		else {
		    		InventoryGroup ig = igManager.makeInventoryGroup();
		    		igHandler.populateEntityFromModel(dataModel, ig);
					ig = igManager.createInventoryGroup(ig);
		    		igs.add(ig);
	    		}
		    	// The group branch flushes and returns even when no group was created.
		    	txnMgr.flush();
				return igs;
	    	}
    	}

     // Reached for entity types with no branch here, such as the IP types, and callers casting or
     // sizing this result must allow for null.
     return null;

    }

    /**
     * Links entities already resolved for dataModel to the entities of its partner row, taken from
     * infoEntities by getAssociateRowNum(). The partner's entities are loaded with its type
     * handler's findEntities. Returns 1 when the link is made, and 0 when the partner is missing,
     * the pair is invalid, or a size rule fails.
     */
    public int processAssociation(EntityImportExportModel dataModel, List<? extends Persistent> entities) throws Exception {
    	int assoRowSlNum = dataModel.getAssociateRowNum();
    	// Row number 0 or an unknown row gives null here, which ends in the final else branch.
    	EntityImportExportModel assoModel = infoEntities.get(assoRowSlNum);
    	if (assoModel != null) {
    		ASSOCIATION_TYPE assoType = getPairingType(dataModel, assoModel);
    		if (assoType == ASSOCIATION_TYPE.INVALID_ASSOCIATION) {
    			log.error("", "Invalid Association");
    			return 0;
    		}
    		else if (assoType == ASSOCIATION_TYPE.IG_ASSOCIATION) {
    			if (dataModel.getEntityType().equalsIgnoreCase(IG)) {
    				// For a group row, the groups are the supplied entities and the partner row
    				// supplies the members; otherwise the roles are swapped.
    				List<Persistent> pEntities = (List<Persistent>)(getEntityImportExportHandler(assoModel.getEntityType())).findEntities(assoModel);
    				createIGAssociation(pEntities, (List<InventoryGroup>)entities);
    			}
    			else {
    				List<InventoryGroup> iGroups = (List<InventoryGroup>)(getEntityImportExportHandler(assoModel.getEntityType())).findEntities(assoModel);
    				createIGAssociation((List<Persistent>)entities, iGroups);
    			}
    		}
    		else if (assoType == ASSOCIATION_TYPE.CUSTOM_INVOLVEMENT) {
    			// Both sides must be non-empty and the same length, because createPairing joins
    			// them by position, with dataModel's entities as the "from" side.
    			List<Persistent> entityList = (List<Persistent>)(getEntityImportExportHandler(assoModel.getEntityType())).findEntities(assoModel);

    			if (Utils.isEmpty(entities)) {
    				log.error("", "Entities found from rowNumber ",  dataModel.getRowNum(), " is zero. Cannot create a valid association with entity/ies provided in ", assoModel.getRowNum());
    				return 0;
    			}
    			if (Utils.isEmpty(entityList)) {
    				log.error("", "Entities found from rowNumber ", assoModel.getRowNum(), " is zero. Cannot create a valid association with entity/ies provided in ", dataModel.getRowNum());
					return 0;
    			}
    			if (entities.size() != entityList.size()) {
					log.error("", "List of entities found from rowNumber ", dataModel.getRowNum(), " and ", assoModel.getRowNum(), " doesn't match.");
    				return 0;
    			}
    			createPairing((List<Persistent>)entities, entityList);
    		}    		
    		else if (assoType == ASSOCIATION_TYPE.LD_LDA_ASSOCIATION) {
    			// The single-device rule applies to whichever side holds logical devices, be it
    			// the supplied list or the partner's found list.
    			if (dataModel.getEntityType().equalsIgnoreCase(LD)) { 
    				List<LogicalDeviceAccount> ldas = (List<LogicalDeviceAccount>)(getEntityImportExportHandler(assoModel.getEntityType())).findEntities(assoModel);
    				if (entities.size() == 1) {
    					createLD_LDAAssociation((LogicalDevice)entities.get(0), ldas);
    				}
    				else {
    					log.error("", "Only one LogicalDevice can be associated to LogicalDeviceAccount in row with rowNumber ", dataModel.getRowNum(), " and ", assoModel.getRowNum());
    					return 0;
    				}    					
    			}
    			else {
    				List<LogicalDevice> lds = (List<LogicalDevice>)(getEntityImportExportHandler(assoModel.getEntityType())).findEntities(assoModel);
    				if (lds.size() == 1) {
    					createLD_LDAAssociation(lds.get(0), (List<LogicalDeviceAccount>)entities);
    				}
    				else {
    					log.error("", "Only one LogicalDevice can be associated to LogicalDeviceAccount in row with rowNumber ", dataModel.getRowNum(), " and ", assoModel.getRowNum());
    					return 0;
    				}    					
    			}
    		}
    		else if (assoType == ASSOCIATION_TYPE.LD_PD_ASSOCIATION) {
    			if (dataModel.getEntityType().equalsIgnoreCase(LD)) { 
    				List<PhysicalDevice> pds = (List<PhysicalDevice>)(getEntityImportExportHandler(assoModel.getEntityType())).findEntities(assoModel);
    				if (entities.size() == 1) {
    					createLD_PDAssociation((LogicalDevice)entities.get(0), pds);
    				}
    				else {
    					log.error("", "Only one LogicalDevice can be associated to PhysicalDevice in row with rowNumber ", dataModel.getRowNum(), " and ", assoModel.getRowNum());
    					return 0;
    				}    					
    			}
    			else {
    				List<LogicalDevice> lds = (List<LogicalDevice>)(getEntityImportExportHandler(assoModel.getEntityType())).findEntities(assoModel);
    				if (lds.size() == 1) {
    					createLD_PDAssociation(lds.get(0), (List<PhysicalDevice>)entities);
    				}
    				else {
    					log.error("", "Only one LogicalDevice can be associated to PhysicalDevice in row with rowNumber ", dataModel.getRowNum(), " and ", assoModel.getRowNum());
    					return 0;
    				}    					
    			}
    			
    		}
    	}
    	else {
			log.error("", "Association model not found for row with rowNum ", dataModel.getRowNum());
    		return 0;
    	}
    	
    	// Reached after the link for any of the four valid kinds.
    	return 1;
    }
    
    /**
     * Adds the whole entity list to each group in turn; an empty group list creates nothing. For
     * example, 2 groups and 3 devices give 2 manager calls of 3 entities each.
     */
    public void createIGAssociation(List<Persistent> entities, List<InventoryGroup> iGroups) {
    	InventoryGroupManager igManager = PersistenceHelper.makeInventoryGroupManager();
    	for (InventoryGroup group : iGroups) {
    		igManager.associatePersistentToInventoryGroup(group, entities);
    	}
    }
    
    /**
     * Builds one custom involvement per index and saves them all in a single
     * createCustomInvolvement call. For example, firstList [a, b] and secondList [x, y] give a→x
     * and b→y, both of attachment type PRECONFIGURED.
     */
    public void createPairing(List<Persistent> firstList, List<Persistent> secondList) throws Exception {
		List<CustomInvolvement> customInvolvements = new ArrayList<CustomInvolvement>();
		AttachmentManager attachmentMgr = PersistenceHelper.makeAttachmentManager();
		
		// Checked again here because this method is public; a mismatch logs and returns without
		// saving anything.
		if (firstList.size() != secondList.size()) {
			log.error("", "Number of Entities passed don't match");
			return;
		}
		
		for (int count = 0; count < firstList.size(); count++) {
			CustomInvolvement customInvolvement = attachmentMgr.makeCustomInvolvement();
			customInvolvement.setFromEntity(firstList.get(count));
			customInvolvement.setToEntity(secondList.get(count));
			((Attachment) customInvolvement).setAttachmentType(AttachmentType.PRECONFIGURED);
			customInvolvements.add(customInvolvement);
		}
		
		// All involvements are handed to the manager together, after the loop has built the full
		// list.
		attachmentMgr.createCustomInvolvement(customInvolvements);
    }

    /**
     * Joins every given account to the one logical device through the account manager.
     */
    public void createLD_LDAAssociation(LogicalDevice ld, List<LogicalDeviceAccount> ldas) throws ValidationException {
    	LogicalDeviceAccountManager ldaManager = PersistenceHelper.makeLogicalDeviceAccountManager();
    	ldaManager.associateToLogicalDevice(ldas, ld);
    }
 
    /**
     * Joins the one logical device to every given physical device through the logical device
     * manager.
     */
    public void createLD_PDAssociation( LogicalDevice ld, List<PhysicalDevice> pds) throws TransientObjectException, DeletedObjectException,  ValidationException {
    	LogicalDeviceManager ldManager = PersistenceHelper.makeLogicalDeviceManager();
    	ldManager.associateLogicalDevice(ld, pds);
    }
    
	/**
	 * Base lookup of the entities a row refers to; it always returns a new empty list. Callers
	 * always call findEntities on the handler for the row's type from
	 * getEntityImportExportHandler, so the lookup used is that handler's own.
	 */
	public List<? extends Persistent> findEntities(EntityImportExportModel dataModel) {
		List<Persistent> entities = new ArrayList<Persistent>();
		return entities;
	}
	
    /**
     * Links each association row to its partner taken from infoEntities, loading both sides with
     * their type handlers' findEntities. Rows whose partner number is 0 are skipped. The first
     * failing row returns 0, and later rows are not handled. Only ValidationException is caught;
     * any other exception propagates. An empty list or full success returns 1.
     */
    public int processAssociationEntities(List<EntityImportExportModel> associationModels) throws Exception {
		try {
		for (EntityImportExportModel dataModel: associationModels) {
			if (dataModel.getAssociateRowNum() != 0) {
				// The partner must already be in the shared infoEntities map, not only in the map
				// given to processModels.
				EntityImportExportModel pairModel = infoEntities.get(dataModel.getAssociateRowNum());
				if (pairModel == null) {
					log.error("", "relatedRow doesn't have information as action for row with rowNum ",  dataModel.getRowNum());
					return 0;
				}
				
				ASSOCIATION_TYPE assoType = getPairingType(dataModel, pairModel);
				// getPairingType has already logged the incompatible types, so this returns
				// without a further message.
				if (assoType == ASSOCIATION_TYPE.INVALID_ASSOCIATION)
					return 0;
				
				else if (assoType == ASSOCIATION_TYPE.CUSTOM_INVOLVEMENT) {
					// Both rows are looked up, not created, so each must match existing entities;
					// matching is done by each type handler's findEntities.
					List<Persistent> firstList = (List<Persistent>)(getEntityImportExportHandler(dataModel.getEntityType())).findEntities(dataModel);
					List<Persistent> secondList = (List<Persistent>)(getEntityImportExportHandler(pairModel.getEntityType())).findEntities(pairModel);

					if (Utils.isEmpty(firstList)) {
						log.error("", "Entities found from rowNumber ",  dataModel.getRowNum(), " is zero. Cannot create a valid association with entity/ies provided in ", pairModel.getRowNum());
						return 0;
					}
					if (Utils.isEmpty(secondList)) {
						log.error("", "Entities found from rowNumber ", pairModel.getRowNum(), " is zero. Cannot create a valid association with entity/ies provided in ", dataModel.getRowNum());
						return 0;
					}
					if (firstList.size() != secondList.size()) {
						log.error("", "List of entities found from rowNumber ", dataModel.getRowNum(), " and ", pairModel.getRowNum(), " doesn't match.");
						return 0;
					}

					createPairing(firstList, secondList);
				}
				else if (assoType == ASSOCIATION_TYPE.IG_ASSOCIATION) {
					// For a group row, the row's own entities are the groups and the partner's are
					// the members; otherwise the partner holds the groups.
					if (dataModel.getEntityType().equalsIgnoreCase(IG)) {
						List<InventoryGroup> igs = (List<InventoryGroup>)getEntityImportExportHandler(dataModel.getEntityType()).findEntities(dataModel);
						List<Persistent> entities = (List<Persistent>)getEntityImportExportHandler(pairModel.getEntityType()).findEntities(pairModel);
						createIGAssociation(entities, igs);
					}
					else {
						List<InventoryGroup> igs = (List<InventoryGroup>)getEntityImportExportHandler(pairModel.getEntityType()).findEntities(pairModel);
						List<Persistent> entities = (List<Persistent>)getEntityImportExportHandler(dataModel.getEntityType()).findEntities(dataModel);
						createIGAssociation(entities, igs);
					}
				}
		    	else if (assoType == ASSOCIATION_TYPE.LD_LDA_ASSOCIATION) {
		    		if (dataModel.getEntityType().equalsIgnoreCase(LD)) {
		    			List<LogicalDevice> lds = (List<LogicalDevice>)getEntityImportExportHandler(dataModel.getEntityType()).findEntities(dataModel);
		    			List<LogicalDeviceAccount> ldas = (List<LogicalDeviceAccount>)getEntityImportExportHandler(pairModel.getEntityType()).findEntities(pairModel);
		    			// Exactly one device must be found. Zero or several matches log an error
		    			// and stop the whole batch.
		    			if (lds.size() == 1) {
		    				createLD_LDAAssociation(lds.get(0), ldas);
		    			}
		    			else {
		    				log.error("", "Only one LogicalDevice can be associated to LogicalDeviceAccount in row with rowNumber ", dataModel.getRowNum(), " and ", pairModel.getRowNum());
							return 0;
		    			}
		    		}
		    		else {
		    			List<LogicalDevice> lds = (List<LogicalDevice>)getEntityImportExportHandler(pairModel.getEntityType()).findEntities(pairModel);
		    			List<LogicalDeviceAccount> ldas = (List<LogicalDeviceAccount>)getEntityImportExportHandler(dataModel.getEntityType()).findEntities(dataModel);
		    			if (lds.size() == 1) {
		    				createLD_LDAAssociation(lds.get(0), ldas);
		    			}
		    			else {
		    				log.error("", "Only one LogicalDevice can be associated to LogicalDeviceAccount in row with rowNumber ", dataModel.getRowNum(), " and ", pairModel.getRowNum());
							return 0;
		    			}
		    		}
		    	}
				else if (assoType == ASSOCIATION_TYPE.LD_PD_ASSOCIATION) {
		    		if (dataModel.getEntityType().equalsIgnoreCase(LD)) {
		    			List<LogicalDevice> lds = (List<LogicalDevice>)getEntityImportExportHandler(dataModel.getEntityType()).findEntities(dataModel);
		    			List<PhysicalDevice> pds = (List<PhysicalDevice>)getEntityImportExportHandler(pairModel.getEntityType()).findEntities(pairModel);
		    			if (lds.size() == 1) {
		    				createLD_PDAssociation(lds.get(0), pds);
		    			}
		    			else {
		    				log.error("", "Only one LogicalDevice can be associated to PhysicalDevice in row with rowNumber ", dataModel.getRowNum(), " and ", pairModel.getRowNum());
							return 0;
		    			}
		    		}
		    		else {
		    			List<LogicalDevice> lds = (List<LogicalDevice>)getEntityImportExportHandler(pairModel.getEntityType()).findEntities(pairModel);
		    			List<PhysicalDevice> pds = (List<PhysicalDevice>)getEntityImportExportHandler(dataModel.getEntityType()).findEntities(dataModel);
		    			if (lds.size() == 1) {
		    				createLD_PDAssociation(lds.get(0), pds);
		    			}
		    			else {
		    				log.error("", "Only one LogicalDevice can be associated to PhysicalDevice in row with rowNumber ", dataModel.getRowNum(), " and ", pairModel.getRowNum());
							return 0;
		    			}
		    		}
				}
			}
		}
		} catch (ValidationException e) {
			log.error("", e, new Object[0]);
			return 0;
		}
		// Returned when every row with a partner was linked or the list had none.
		return 1;
    }
    /**
     * Adds one case-insensitive equality criterion per characteristic string, in the form
     * name=value, split at the first '='. For example, "color=Red=Dark" gives name "color" and
     * value "Red=Dark". Every non-empty entry must contain '=', since indexOf returns -1 otherwise
     * and substring then throws. An empty or null list leaves the criteria untouched.
     */
    public void populateCharacteristicCriteria(InventorySearchCriteria criteria, EntityImportExportModel model) {
        // getCharacteristics() is treated as a raw List, so its elements must be Strings for the
        // loop below to run.
        List<String> characteristics = (List) model.getCharacteristics();
		if (!Utils.isEmpty(characteristics)) {
			List<CriteriaItem> charItems = new ArrayList<CriteriaItem>();
			for (String chars : characteristics) {
				// Empty entries are skipped, so a blank characteristic adds no criterion.
				if (!Utils.isEmpty(chars)) {
					String charName = chars.substring(0, chars.indexOf("="));
					String charValue = chars.substring(chars.indexOf("=")+1, chars.length());
			        CriteriaItem charCriteriaItem = criteria.makeCriteriaItem();
			        charCriteriaItem.setName(charName);
			        charCriteriaItem.setValue(charValue);
			        // Matching ignores case on values, so "RED" found in the data matches a row
			        // value of "red".
			        charCriteriaItem.setOperator(CriteriaOperator.EQUALS_IGNORE_CASE);
			        charItems.add(charCriteriaItem);
				}
			}
			// All items from the model are added in one call, after the loop.
			criteria.addCharacteristicData(charItems);
		}
    }

}
