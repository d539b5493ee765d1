/*
 * Prepares the directory and the parsed instructions used for XML import and export. The
 * constructor lists the metadata entity classes, maps three DAO classes to the owner field
 * "toEntity", and looks up the persistence type registry. prepareWorkingDir builds a per-user
 * folder under the system temp directory and either empties it or creates it. parseInstructions
 * splits a '#'-separated config text into rows. Each row becomes a setting (commit size, duplicate
 * action, relationships to include) or a JPQL select query, and the queries are stored in howTo
 * once every row has parsed.
 */
package oracle.communications.inventory.api.common.impl;

import com.opencsv.CSVReader;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Properties;

import oracle.communications.inventory.api.entity.CapacityType;
import oracle.communications.inventory.api.entity.CharInventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.CharacteristicSpecRel;
import oracle.communications.inventory.api.entity.CharacteristicSpecUsage;
import oracle.communications.inventory.api.entity.CharacteristicSpecValue;
import oracle.communications.inventory.api.entity.CharacteristicSpecification;
import oracle.communications.inventory.api.entity.DiscreteCharSpecValue;
import oracle.communications.inventory.api.entity.EnabledExtensionPoint;
import oracle.communications.inventory.api.entity.EquipmentSpecificationIlogData;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.entity.ExtensionPointRuleSet;
import oracle.communications.inventory.api.entity.InvGroupRef;
import oracle.communications.inventory.api.entity.InvGroupRel;
import oracle.communications.inventory.api.entity.InventoryConfigSpecOption;
import oracle.communications.inventory.api.entity.InventoryGroup;
import oracle.communications.inventory.api.entity.Media;
import oracle.communications.inventory.api.entity.RangeCharSpecValue;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.entity.Specification;
import oracle.communications.inventory.api.entity.SpecificationMediaRel;
import oracle.communications.inventory.api.entity.SpecificationRel;
import oracle.communications.inventory.api.entity.SpecificationType;
import oracle.communications.inventory.api.entity.TypeOfMeasurement;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.exception.ImportExportException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.framework.security.UserEnvironment;
import oracle.communications.inventory.api.framework.security.UserEnvironmentFactory;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.entity.impl.AttachmentDAO;
import oracle.communications.platform.entity.impl.BusinessInteractionItemDAO;
import oracle.communications.platform.entity.impl.ServiceConfigurationItemDAO;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.TypeRegistry;

public class XmlManagerImpl {
    private File workingDir=null;
    private Properties xmlProperties=null;
    public static final String XML_DATA = "xmldata";
    public static final String EXPORT_CONFIG = "config.txt";

	/**
	 * Receives settings as each instruction row is read, but receives the query list only after
	 * the whole config has parsed without error.
	 */
	protected ImportInstructions howTo = new ImportInstructions();
    protected TypeRegistry typeRegistry = null;
    protected HashSet<Class> metaClasses =new HashSet<Class>();
    /**
     * Maps each listed DAO class to the name of its owning-entity field; all three entries use
     * "toEntity".
     */
    protected HashMap<Class, String> weakOwners =new HashMap<Class, String>();
    protected HashMap<Object, ArrayList> needsResolving =new HashMap<Object, ArrayList>();

    protected static Log log = LogFactory
            .getLog(XmlManagerImpl.class);

    public XmlManagerImpl() {
		metaClasses.add(Specification.class);
		metaClasses.add(SpecificationRel.class);
		metaClasses.add(SpecificationType.class);
		metaClasses.add(RuleSetEntity.class);
		metaClasses.add(InvGroupRef.class);
		metaClasses.add(InvGroupRel.class);
		metaClasses.add(InventoryGroup.class);
		metaClasses.add(InventoryConfigSpecOption.class);
		metaClasses.add(ExtensionPoint.class);
		metaClasses.add(EnabledExtensionPoint.class);
		metaClasses.add(ExtensionPointRuleSet.class);
		
		metaClasses.add(DiscreteCharSpecValue.class);
		metaClasses.add(RangeCharSpecValue.class);
		metaClasses.add(CharacteristicSpecRel.class);
		metaClasses.add(CharacteristicSpecValue.class);
		metaClasses.add(CharacteristicSpecUsage.class);
		metaClasses.add(CharacteristicSpecification.class);
		metaClasses.add(CharInventoryConfigSpecOption.class);
		metaClasses.add(EquipmentSpecificationIlogData.class);

		metaClasses.add(Media.class);
		metaClasses.add(SpecificationMediaRel.class);
		metaClasses.add(UnitOfMeasure.class);
		metaClasses.add(TypeOfMeasurement.class);
		metaClasses.add(CapacityType.class);

        weakOwners.put(AttachmentDAO.class, "toEntity");
        weakOwners.put(ServiceConfigurationItemDAO.class, "toEntity");
        weakOwners.put(BusinessInteractionItemDAO.class, "toEntity");

        initTypeRegistry();
	}

    /**
     * Any failure is swallowed, so typeRegistry stays null and callers must allow for that.
     */
    protected void initTypeRegistry() {
        Class tClass = null;
        try{
             typeRegistry = PersistenceHelper.getTypeRegistry();
        }
        catch(Exception e)
        {}
        return;
     }
    
	/**
	 * returns a java.io.File object of the temporary export directory It
	 * creates the directory if it does not exist. For each invocation, a new
	 * user specified subdirectory will be added. For instance, user jdoe
	 * working on services then /tmp/xmldata/jdoe/services.
	 * 
	 * @return java.io.File temporary export directory
	 * @throws SecurityException
	 *             thrown for unfriendly file systems
	 * @throws ImportExportException
	 * 
	 */

	public File prepareWorkingDir(String lastNode)
			throws SecurityException, ImportExportException {

		String tempDir = System.getProperty("java.io.tmpdir");
		String fileSeparator = System.getProperty("file.separator");

		UserEnvironment env = UserEnvironmentFactory.getUserEnvironment();

		String user = null;
		// A missing environment, a null user name or "<anonymous>" in any letter case all map to
		// the folder name "anonymous".
		if (null != env && null != env.getUserName() 
    				&&	!"<anonymous>".equalsIgnoreCase(env.getUserName())) {
			user = env.getUserName();
		}else{
			user = "anonymous";
		}
		StringBuilder path = new StringBuilder();
		// The separator is added only when missing. For example, tmpdir "/tmp", user jdoe and
		// lastNode "services" give "/tmp/xmldata/jdoe/services/". With no tmpdir the path is
		// relative.
		if (null != tempDir) {
			path.append(tempDir);
			if (!tempDir.endsWith(fileSeparator)) {
				path.append(fileSeparator);
			}
		}
		path.append(XML_DATA);
		path.append(fileSeparator);
		path.append(user);
		path.append(fileSeparator);
		path.append(lastNode);
		path.append(fileSeparator);

		// The field is replaced on every call, so it always names the most recently prepared
		// directory.
		workingDir = new File(path.toString());
		// An existing directory is reused after its contents are removed; if any entry cannot be
		// deleted, the call fails with "import.deleteError".
		if (workingDir.exists()) {
			boolean cleaned = this.cleanWorkingDir(workingDir);
			if(!cleaned){
				ImportExportException iee = new ImportExportException("import.deleteError");
				log.error("import.deleteError", new Object[]{workingDir.getAbsolutePath()});
				iee.setFootPrinted(true);
				throw iee;
			}
		} else {
			try {
			// mkdirs also creates missing parents; a false result means nothing usable was made,
			// reported as "import.writeError".
			boolean created = workingDir.mkdirs();
				if(!created){
					ImportExportException iee = new ImportExportException("import.writeError");
					log.error("import.writeError", new Object[]{workingDir.getAbsolutePath()});
					iee.setFootPrinted(true);
					throw iee;
				}
			} catch (SecurityException se) {
				ImportExportException iee = new ImportExportException(se);
				log.error("import.writeError", new Object[]{workingDir.getAbsolutePath()});
				iee.setFootPrinted(true);
				throw iee;
			}
		}
		return workingDir;
	}

	/**
	 * Deletes the directory's contents depth-first but keeps the directory itself. Each
	 * subdirectory is emptied before its own delete, because deleting a non-empty directory fails.
	 * Work continues after a failure, and the &= makes the result false if any single delete
	 * failed. An empty or unreadable listing counts as success.
	 */
	protected boolean cleanWorkingDir(File directory){
		boolean cleaned = true;
		File[] oldFiles = directory.listFiles();
		if(Utils.isEmpty(oldFiles)){
			return cleaned;
		}
		for( File f : oldFiles){
			if (f.isDirectory()) {
				cleaned &= cleanWorkingDir(f);
			}
			cleaned &=f.delete();
		}
		return cleaned;
	}
	
	/**
	 * Created lazily on first use and then returned unchanged, starting empty.
	 */
	protected Properties getXmlStoreProperties(){
		if(null != xmlProperties){
			return xmlProperties;
		}
		xmlProperties = new Properties();
		return xmlProperties;
	}
	
	public void parseInstructions(String config) throws ImportExportException {
		List<String> queries = new ArrayList<String>();
		String jpqlQueary = null;
		CSVReader csv = null;
		try {
			// '#' is the field separator, so a row is "entity class#condition", a "key=value"
			// instruction, or a bare class name.
			csv = new CSVReader(new StringReader(config), '#');
			List<String[]> records = csv.readAll();
			for (String[] row : records) {
				jpqlQueary = null;

				// A single field holding "=" is a setting; a blank line is skipped; anything else
				// is a class name queried without a WHERE clause.
				if (row.length < 2) {
					if (row[0].contains("=")) {
						setImportInstructions(row[0]);
					} else if (row[0].trim().equals("")) {
						continue;
					} else {
						jpqlQueary = buildJPQLQuery(row[0], null);
					}
				} else {
					// Extra fields mean the condition itself contained '#', so fields from the
					// third on are rejoined. For example, "a.B#name='x#1'" splits into ["a.B",
					// "name='x", "1'"], and row[1] becomes "name='x#1'".
					if (row.length > 2) {
						StringBuilder conditionString = new StringBuilder();
						int count = 0;
						for (String token : row) {
							if (count > 1) {
								conditionString.append("#" + token);
							}
							count++;
						}
						row[1] = row[1] + conditionString.toString();
					}
					jpqlQueary = buildJPQLQuery(row[0], row[1]);
				}
				if (jpqlQueary != null) {
					queries.add(jpqlQueary);
				}
			}
			howTo.setQueries(queries);
		} catch (NullPointerException e) {
			ImportExportException iee = new ImportExportException(e);
			log.error("import.dataNullError", new Object[]{});
			iee.setFootPrinted(true);
			e.printStackTrace();
			throw iee;
		} catch (Exception e) {
			ImportExportException iee = new ImportExportException(e);
			log.error("import.queryError", new Object[]{e.getMessage()});
			iee.setFootPrinted(true);
			throw iee;
		}
		finally {
			// Close errors are ignored, since the whole input is already in memory.
			if (csv != null)
				try {
					csv.close();
				} catch (IOException e) {
				}
		}
	}

	/**
	 * The key is matched case-insensitively. Text after a second '=' is dropped:
	 * "duplicateAction=a=b" yields "a". "commitSize=" splits into one element and is ignored
	 * silently. A non-numeric commitSize throws NumberFormatException, which the caller reports as
	 * a query error. Unknown keys are rejected.
	 */
	private void setImportInstructions(String instructionStr)
			throws ImportExportException {
		String[] instruction = instructionStr.split("=");
		if (instruction.length > 1 && instruction[0] != null && instruction[1] != null) {
			if (instruction[0].equalsIgnoreCase("commitSize")) {
				howTo.setCommitSize(Integer.parseInt(instruction[1]));
			} else if (instruction[0].equalsIgnoreCase("duplicateAction")) {
				howTo.setDuplicateAction(instruction[1]);
			} else if (instruction[0]
					.equalsIgnoreCase("relationshipsToInclude")) {
				howTo.setRelationshipsToInclude(instruction[1]);
			} else {
				ImportExportException exception = new ImportExportException(
						"Invalid Instruction " + instructionStr
								+ " specified in config file");
				throw exception;
			}
		}
	}
        
	/**
	 * The name must be a loadable fully qualified class, and it is reduced to its simple name. For
	 * example, "x.y.Specification" with condition "name='a'" gives "select o from Specification o
	 * WHERE name='a'". The condition text is appended exactly as written.
	 */
	private String buildJPQLQuery(String entityClass, String queryString)
			throws ImportExportException {
        
		StringBuilder jpqlQueary = new StringBuilder();
		try {                     
			if (entityClass != null)
				entityClass = Class.forName(entityClass).getSimpleName();
		} catch (ClassNotFoundException e) {                         
			ImportExportException exception = new ImportExportException(
					"Invalid " + entityClass + " specified in config file");
			throw exception;
		}
		jpqlQueary.append("select o from " + entityClass + " o ");

		if (queryString != null) {
			jpqlQueary.append(" WHERE " + queryString);
		}

		return jpqlQueary.toString();
	}
}
