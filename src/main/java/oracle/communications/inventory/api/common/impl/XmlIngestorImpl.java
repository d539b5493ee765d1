/*
 * Imports an inventory bundle from a zip file. performImport checks that the supplied path is a
 * regular file, extracts it into a working directory and reads its config.txt into the inherited
 * howTo settings. It then stages and stores the bundle's entities, refreshes the media cache, and
 * clears the isolated and config spec caches. Inside ingestMaterials, the entities are loaded into
 * a Stage, preProcessStageObjects scans them and gathers rulesets, compileRules compiles those
 * rulesets inline or on a work manager, and POMSStoreFromStageSH then persists the stage. The
 * ruleObjects list and the refreshExtPtCache flag are instance state shared between these methods,
 * and both performImport overloads are synchronized on the instance.
 */
package oracle.communications.inventory.api.common.impl;

import com.opencsv.CSVReader;
import com.thoughtworks.xstream.XStream;

import commonj.work.Work;
import commonj.work.WorkException;
import commonj.work.WorkItem;
import commonj.work.WorkManager;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.EventObject;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import javax.naming.NamingException;
import javax.transaction.NotSupportedException;
import javax.transaction.SystemException;

import oracle.communications.inventory.api.common.CartridgeDeployValidator;
import oracle.communications.inventory.api.common.XmlIngestor;
import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;
import oracle.communications.inventory.api.configuration.impl.BaseConfigurationManagerImpl;
import oracle.communications.inventory.api.entity.ExtensionPoint;
import oracle.communications.inventory.api.entity.RuleSetEntity;
import oracle.communications.inventory.api.exception.ImportExportException;
import oracle.communications.inventory.api.framework.cache.CacheManager;
import oracle.communications.inventory.api.framework.cache.impl.CacheManagerImpl;
import oracle.communications.inventory.api.media.MediaManager;
import oracle.communications.inventory.api.util.AppServerPortUtil;
import oracle.communications.inventory.extensibility.rules.GroovyCompiler;
import oracle.communications.inventory.extensibility.rules.RuleCompiler;
import oracle.communications.inventory.extensibility.rules.RuleCompilerFactory;
import oracle.communications.inventory.extensibility.rules.RulesExecutor;
import oracle.communications.inventory.extensibility.rules.impl.ExtensionPointManagerImpl;
import oracle.communications.inventory.extensibility.rules.impl.RulesExecutorImpl;
import oracle.communications.platform.entity.impl.RuleSetEntityDAO;
import oracle.communications.platform.ies.FieldValue;
import oracle.communications.platform.ies.FundamentalFieldValue;
import oracle.communications.platform.ies.ImportValidator;
import oracle.communications.platform.ies.MetadataKeys;
import oracle.communications.platform.ies.ReflectionUtil;
import oracle.communications.platform.ies.Stage;
import oracle.communications.platform.ies.StageHandler;
import oracle.communications.platform.ies.StageHandlerContext;
import oracle.communications.platform.ies.StageObject;
import oracle.communications.platform.ies.StageProcessingEventListener;
import oracle.communications.platform.ies.exceptions.IesPersistenceException;
import oracle.communications.platform.ies.poms.DuplicateEntityEvent;
import oracle.communications.platform.ies.poms.POMSExternalReferenceResolver;
import oracle.communications.platform.ies.poms.POMSObjectFinder;
import oracle.communications.platform.ies.poms.POMSStoreFromStageSH;
import oracle.communications.platform.ies.xfile.ExtentFilesToStageSH;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.PersistentImpl;

import org.kie.internal.runtime.StatefulKnowledgeSession;

public class XmlIngestorImpl extends XmlManagerImpl implements XmlIngestor {

    /**
     * Read once when the instance is built, so a later change to the log level does not affect
     * this instance's debug output.
     */
    private final boolean debugEnabled = log.isDebugEnabled();
    /**
     * Persistence unit handed to both the external reference resolver and the store handler in
     * ingestMaterials.
     */
    private String persistenceUnitName = "default";
    /**
     * Set to true by preProcessStageObjects when a staged object is an ExtensionPoint; this class
     * only sets it and never clears it.
     */
    protected boolean refreshExtPtCache = false;
    /**
     * Rulesets gathered by preProcessStageObjects for compileRules. It is an instance field and is
     * cleared at the start of each preProcessStageObjects call.
     */
    protected ArrayList<StageObject> ruleObjects = new ArrayList<StageObject>();

    /**
     * Delegates with reportFailures false, so the delegate catches and logs failures itself; null
     * is returned only if the delegate still throws.
     */
    @Override
    public synchronized ImportInventoryResult performImport(
            ImportInventoryContainer container) {

        try {
            return performImport(container, false);
        } catch (Exception ignored) {
            // if not throwing exceptions, then ignore
        }
        return null;
    }

    /**
     * Returns a result whose imported count is the number of staged objects. If the container has
     * no file, an empty result comes back without any extraction. Failures are logged; they are
     * rethrown only when reportFailures is true, otherwise the returned result keeps its count
     * unset.
     */
    @Override
    public synchronized ImportInventoryResult performImport(
            ImportInventoryContainer container, boolean reportFailures)
            throws Exception {

        ImportInventoryResult invResult = new ImportInventoryResult();

        try {
            // The working directory is prepared before the null-file check, so it is created even
            // when there is nothing to import.
            File workingDir = prepareWorkingDir("import");

            File inputZip = container.getFile();

            if (null == inputZip) {
                return invResult;
            }

            // A directory or a path that does not exist fails this check and is reported as a
            // wrong file type.
            if (!inputZip.isFile()) {
                ImportExportException iee = new ImportExportException(
                        "The file supplied for import is not a valid file type.");
                log.error(
                        "import.fileTypeError",
                        new Object[] {});
                throw iee;
            }

            // Extraction must come first, because getConfigAsString reads config.txt from the
            // working directory.
            unzipBundle(workingDir, inputZip);

            // Fills howTo; ingestMaterials reads howTo's duplicate action, so this call must come
            // before it.
            getConfigAsString(workingDir);
            int total = 0;
            try {
                // The zip file itself, not the extracted directory, is handed to the staging
                // handler.
                total = ingestMaterials(persistenceUnitName, inputZip);
                invResult.setImportedCount(total);
            } catch (RuntimeException rex) {
                throw new Exception(rex.getMessage());
            } 
            // Need to refresh the Media cache
            MediaManager manager = PersistenceHelper.makeMediaManager();
            try {
                manager.refreshLocalMedia();
            } catch (Exception e) {
                throw new ImportExportException(e);
            }

            // The isolated cache and the config spec cache are cleared only when every earlier
            // step succeeded.
            cleanContentsFromIsolatedCache();
            BaseConfigurationManagerImpl.clearConfigSpecCache();
        } catch (Exception e) {
        	// The log message is chosen by searching the exception's text for FileNotFound; any
        	// other failure gets a stack trace and the general error message.
        	if(e.toString().contains("FileNotFound")){
        		log.error("", new Object[] { "Please select a valid zip file " });
        	}else{
        		e.printStackTrace();
        		log.error("import.generalError", new Object[] { e.getMessage() });
        	}
            // Without reportFailures the error is swallowed, and the partly filled result is
            // returned.
            if (reportFailures) {
                throw e;
            }
        }
        return invResult;
    }

    /**
     * Empties the whole isolated cache whose name is reported by a new CacheManagerImpl.
     */
    private void cleanContentsFromIsolatedCache() {

        if (debugEnabled) {
            log.debug("",
                  new Object[] { "Cleaning contents from Isolated Cache" });
        }

        CacheManagerImpl cm = new CacheManagerImpl();
        cm.removeAll(cm.getInvIsolatedCacheName());
    }

    /**
     *
     * @param persistenceUnitName
     * @param materials
     *            - a location of a file or directory containing the materials
     * @throws ImportExportException
     * @throws SystemException
     * @throws NamingException
     * @throws NotSupportedException
     * @throws IesPersistenceException
     */

    protected int ingestMaterials(String persistenceUnitName, File materials)
            throws ImportExportException, IesPersistenceException,
            SystemException, NamingException, NotSupportedException, Exception {

        log.info("Started Internalize " + materials, new Object[0]);

        // The pipeline runs in a fixed order: load the bundle into the stage, preprocess and
        // compile rulesets, store the stage, then process sequences. A compile failure therefore
        // stops the import before anything is stored.
        Stage stage = new Stage();
        StageHandler stageHandler = new ExtentFilesToStageSH(materials);
        POMSExternalReferenceResolver resolver = new POMSExternalReferenceResolver(
                persistenceUnitName);

        oracle.communications.platform.ies.ImportInstructions impInstr = new oracle.communications.platform.ies.ImportInstructions();
        // The duplicate action comes from howTo, which getConfigAsString filled from config.txt.
        impInstr.setDuplicateAction(howTo.getDuplicateAction());

        POMSStoreFromStageSH uimStoreStageHandler = new POMSStoreFromStageSH(
                persistenceUnitName);
        // The store handler owns the context that the resolver, import instructions, validators
        // and object finder are attached to below.
        uimStoreStageHandler.setPomsHandler(new POMSExportImportUIMHandler());
        StageHandlerContext context = uimStoreStageHandler.getContext();
        context.set(MetadataKeys.EXTERNAL_REFERENCE_RESOLVER_KEY, resolver);
        context.setImportInstructions(impInstr); // tell the context to walk the
        // instructions
        List<ImportValidator> importValidators = new ArrayList<ImportValidator>();
        // CartridgeDeployValidator is the only validator registered for the store step.
        ImportValidator importValidator = new CartridgeDeployValidator();
        importValidators.add(importValidator);
        context.setImportValidators(importValidators);

        POMSObjectFinder finder = new POMSObjectFinder();
        context.set(MetadataKeys.OBJECT_FINDER_KEY, finder);

        // Turns every error and every warning into a RuntimeException that carries only the
        // message, which aborts stage processing. Duplicate-entity events are cast to
        // DuplicateEntityEvent and only logged, so those entities are skipped without failing.
        StageProcessingEventListener elistener = new StageProcessingEventListener() {
            @Override
            public void exceptionOccurred(Throwable exception) {
                exception.printStackTrace();
                throw new RuntimeException(exception.getMessage());
            }

            @Override
            public void warningExceptionOccurred(Throwable exception) {
                exception.printStackTrace();
                throw new RuntimeException(exception.getMessage());
            }

            @Override
            public void eventOccured(EventObject anObject) {
                log.info("entity being ignored : "
                        + ((DuplicateEntityEvent) anObject).getEntity(),
                        new Object[0]);
            }
        };
        stageHandler.processStage(stage, elistener);
        // The count is the number of staged objects of every type, not just rulesets.
        int count = preProcessStageObjects(stage, context);
        uimStoreStageHandler.processStage(stage, elistener);
        SequenceHelper helper = new SequenceHelper();
        // Sequences are processed only after the stage has been stored.
        helper.processSequences(context, stage);
        return count;
    }

    /**
     * Instantiates each staged object's class to learn its type. It flags extension points,
     * gathers rulesets into ruleObjects and compiles them, then returns the total number of staged
     * objects.
     */
    protected int preProcessStageObjects(Stage stage,
                                         StageHandlerContext context)
            throws ImportExportException {
        Collection<StageObject> stageObjects = stage.getStageObjects();
        // Cleared on each call so that rulesets from an earlier import on this instance are not
        // compiled again.
        ruleObjects.clear();

        WorkManager workManager = null;
        for (StageObject stageObject : stageObjects) {

            PersistentImpl persistent;
            try {
                // The instance serves only for the type checks below. The class must have a
                // no-argument constructor and be a PersistentImpl; otherwise the failure is
                // wrapped as an ImportExportException.
                Class<?> clazz = Class.forName(stageObject.getClassName());
                persistent = (PersistentImpl) clazz.newInstance();
            } catch (Exception e) {
                throw new ImportExportException(e);
            }
            if (persistent instanceof ExtensionPoint) {
                refreshExtPtCache = true;
            } else if (persistent instanceof RuleSetEntity) {

                // The ruleProcess work manager is looked up lazily on the first ruleset, so an
                // import with no rulesets does not need it configured.
                if (workManager == null) {
                    workManager = AppServerPortUtil
                            .getWorkManagerInstance("ruleProcess");
                    if (workManager == null) {
                        ImportExportException iee = new ImportExportException(
                                "Work manager not configured. Please contact your system administrator");
                        log.error("import.generalError",
                                new Object[] { iee.getMessage() });
                        iee.setFootPrinted(true);
                        throw iee;
                    }
                }

                ruleObjects.add(stageObject);
                
            }
        }
        // compileRules runs only when at least one ruleset was found, so workManager is non-null
        // whenever it is called.
        if (ruleObjects.size() > 0) {
            compileRules(workManager, context);
        }
        return stageObjects.size();
    }

    /**
     * Compiles the gathered rulesets according to the system property
     * fromCartridgeinstallListener. With "true", the rulesets are compiled inline on this thread.
     * With null or "false", they are scheduled on the work manager. Any other value compiles
     * nothing. Messages from every failure are gathered and thrown together at the end.
     */
    protected void compileRules(WorkManager workManager,
                                StageHandlerContext context)
            throws ImportExportException {

        StringBuilder errorMessage = new StringBuilder();
        if (debugEnabled) {
            log.debug("",
                            new Object[] { "Entered XmlIngestor.compileRules method" });
        }

        String fromCartridgeInstallListener =System.getProperty("fromCartridgeinstallListener");
        
        
        if (fromCartridgeInstallListener !=null && !"false".equals(fromCartridgeInstallListener)) {
        	
        	

            if ("true".equals(fromCartridgeInstallListener))
            {
            	// The property is reset before compiling, so the next call in this JVM, from any
            	// thread, takes the work manager path.
            	System.setProperty("fromCartridgeinstallListener","false");
                for (StageObject stageObject : ruleObjects) {
                	

                    RuleSetEntity ruleset = null;
                    try {
                        // The staged ruleset is turned into an entity so its XML content can be
                        // compiled.
                        ruleset = (RuleSetEntity) stageObject
                                .instantiateStageObject(context);
                    } catch (IOException ioe) {
                        log.error(
                                "IOException occurred attempting to compile cartridge rules.",
                                new Object[] {});
                        throw new ImportExportException(ioe);
                    }
                    // A missing or empty ruleset is recorded as an error and the loop moves on; a
                    // null ruleset contributes an empty name to the message.
                    if(ruleset==null||ruleset.getXml()==null||ruleset.getXml().length()<= 0){
                    	errorMessage = errorMessage.append((ruleset != null ? ruleset.getName() : "")+"  The content of the Ruleset is null");
                    }else
                    
                    if (ruleset.getXml() != null && ruleset.getXml().length() > 0) {
                        if (debugEnabled) {
                            log.debug("",new Object[] { "The RS currently being loaded is"+ruleset.getName() });
                        }
                        
                        
                        

                        RulesExecutor re = new RulesExecutorImpl();
                        StatefulKnowledgeSession wm = null;
                        try {

                            // The compiled session's knowledge base is serialized with XStream.
                            // The result is set on the entity and also written into the stage
                            // object's serxml field, so the store step persists it.
                            wm = re.compileRules(ruleset);
                            
                            XStream xs = new XStream();
                            String serXml = xs.toXML(wm.getKieBase());
                            ruleset.setSerxml(serXml);

                            RuleCompiler
                                    .setStageObjectFieldValue(stageObject,
                                            "serxml",serXml);

                        } catch (Exception e) {
                            errorMessage = errorMessage.append("The ruleset "
                                    + ruleset.getName() + " cannot be compiled because of this error        "
                                    + e.getMessage());
                            // Moves on to the next ruleset after recording the error; the finally
                            // block still runs first and disposes the session.
                            continue;
                        } finally {
                            // The session is disposed whether compilation succeeded or failed.
                            if (wm != null) {
                        		if (debugEnabled) {
                                    log.debug("",new Object[] { "XmlIngestorImpl dispose() is called for compile." });
                                }
                                wm.dispose();
                                wm = null;
                            }
                        }
                    }
                }
            }

        } else {
            // wiArray holds the scheduled handles used for waiting. mapforChk keeps the Work
            // objects in the same order so their errors can be read once all have finished.
            ArrayList<WorkItem> wiArray = new ArrayList<WorkItem>();
            ArrayList<Work> mapforChk = new ArrayList<Work>();

            for (StageObject stageObject : ruleObjects) {
                // The factory is tried first. If it returns null, the compiler is chosen from the
                // runExtensionLanguage field value: GROOVY selects GroovyCompiler and DROOLS
                // selects RuleCompiler.
                Work ruleCompiler = RuleCompilerFactory.getRuleCompiler(
                        stageObject, context);
                if(ruleCompiler==null){

                    FundamentalFieldValue value = (FundamentalFieldValue)stageObject.getFieldValue("runExtensionLanguage");
                    if(value.getValue().equals("GROOVY")){
                        ruleCompiler= new GroovyCompiler(
                                stageObject, context);
                    }
                    if(value.getValue().equals("DROOLS")){
                    	 ruleCompiler = new RuleCompiler(
                                 stageObject, context);

                    }
                }
             
                // The name is read before scheduling only so that it can appear in the error logs
                // below.
                String ruleSetName = getRuleName(stageObject);
                try {

                    // The first scheduling failure aborts compilation at once; work that was
                    // already scheduled is not waited for.
                    wiArray.add(workManager.schedule(ruleCompiler));
                    mapforChk.add(ruleCompiler);
                } catch (IllegalArgumentException e) {
                    log.error("",
                            new Object[] { ruleSetName + "       " + e });

                    ImportExportException iee = new ImportExportException(
                            "IllegalArgumentException in Scheduling Work for Work manager. Please contact your system administrator");
                    log.error("import.generalError",
                            new Object[] { iee.getMessage() });
                    iee.setFootPrinted(true);
                    throw iee;
                } catch (WorkException e) {
                    log.error("",
                            new Object[] { ruleSetName + "       " + e });

                    ImportExportException iee = new ImportExportException(
                            "WorkException in Scheduling Work for Work manager. Please contact your system administrator");
                    log.error("import.generalError",
                            new Object[] { iee.getMessage() });
                    iee.setFootPrinted(true);
                    throw iee;
                }
            }

            try {
                // The timeout comes from the ruleProcess resource bundle key timeOutSec, in
                // seconds. For example, a value of 300 makes waitForAll wait 300000 ms.
                ResourceBundle resources = ResourceBundle.getBundle("ruleProcess");
                Long timeOutsec = Long.valueOf(resources.getString("timeOutSec"));
                // A timeout is recorded as an error instead of thrown, so errors from compilers
                // that did finish are still collected below.
                if (!workManager.waitForAll(wiArray, timeOutsec * 1000)) {
                    errorMessage = errorMessage.append("The ruleset(s) compilation did not complete within "
                            + timeOutsec + " seconds.");
                }
            } catch (IllegalArgumentException e) {
                ImportExportException iee = new ImportExportException(
                        "IllegalArgumentException in Scheduling Work for Work manager. Please contact your system administrator");
                log.error("import.generalError",
                        new Object[] { iee.getMessage() });
                iee.setFootPrinted(true);
                throw iee;
            } catch (InterruptedException e) {
                ImportExportException iee = new ImportExportException(
                        "WorkException in Scheduling Work for Work manager. Please contact your system administrator");
                log.error("import.generalError",
                        new Object[] { iee.getMessage() });
                iee.setFootPrinted(true);
                throw iee;
            }
            // Makes sure the header line is logged only once, however many compilers failed.
            boolean displayOnce = true;
            for (Work ruleCompiler : mapforChk) {
                // getE returns the exception a compiler captured while running; null means that
                // ruleset compiled.
                if(ruleCompiler instanceof RuleCompiler){
                    Exception rulecompileError = ((RuleCompiler) ruleCompiler).getE();
                    if (rulecompileError != null) {

                        if (displayOnce) {
                            log.error(
                                    "import.generalError",
                                    new Object[] { "The ruleset(s) cannot be compiled because of following errors:" });
                            displayOnce = false;
                        }

                        errorMessage = errorMessage.append("The ruleset :\"" + ((RuleCompiler) ruleCompiler)
                                .getRsEntity().getName() + " \" DROOLS content cannot be compiled because of this error        "
                                + rulecompileError.getMessage()
                        );
                    }
                }
                // Groovy compilers are checked the same way, and their messages name Groovy
                // content.
                if(ruleCompiler instanceof GroovyCompiler){
                    Exception rulecompileError = ((GroovyCompiler) ruleCompiler).getE();
                    if (rulecompileError != null) {

                        if (displayOnce) {
                            log.error(
                                    "import.generalError",
                                    new Object[] { "The ruleset(s) cannot be compiled because of following errors:" });
                            displayOnce = false;
                        }

                        errorMessage = errorMessage.append("The ruleset :\"" + ((GroovyCompiler) ruleCompiler)
                                .getRsEntity().getName() + " \" Groovy content cannot be compiled because of this error        "
                                + rulecompileError.getMessage()
                        );
                    }
                    
                    
                }
            }

            
        } 

        // All gathered messages are thrown as one exception, which ends ingestMaterials before the
        // stage is stored.
        if(errorMessage.length()>0){
        	ImportExportException iee = new ImportExportException(errorMessage.toString());
        	log.error(""+errorMessage.toString()+""+ "", new Object[] {});
        	
        	iee.setFootPrinted(true);
        	throw iee;
        }
        if (debugEnabled) {
            log.debug(
                    "",
                    new Object[] { "Completed XmlIngestor.compileRules; completed compiling rulesets in cartridge" });
        }
    }

    /**
     * Reads the staged ruleset's name field value through a new empty context. The declared
     * generic type of RuleSetEntityDAO's xml field is passed as the target type. An IOException is
     * logged and wrapped.
     */
    protected String getRuleName(StageObject stageObject)
            throws ImportExportException {
        String ruleName = "";
        StageHandlerContext context = new StageHandlerContext();;
        Map<String, FieldValue> fieldValues = stageObject.getFieldValues();
        FieldValue nameFieldValue = fieldValues.get("name");
        Field field = ReflectionUtil.getField(RuleSetEntityDAO.class, "xml");

        try {
            ruleName = (String) nameFieldValue.getValue(context, null,field.getGenericType());
        } catch (IOException e) {
            log.error(
                    "",
                    new Object[] { "Rule compile failed: a ruleset name could not be obtained from the XML." });
            throw new ImportExportException(e);
        }
        return ruleName;

    }

    /**
     * Clears the isolated cache of the extension point manager.
     */
    protected void refreshExtensionPointCache() {

        ExtensionPointManagerImpl epm = (ExtensionPointManagerImpl) PersistenceHelper
                .makeExtensionPointManager();
        // The cache name comes from the extension point manager, but removal goes through a new
        // CacheManagerImpl.
        CacheManager cacheManager = new CacheManagerImpl();
        cacheManager.removeAll(epm.getInvIsolatedCacheName());
    }

    /**
     * Extracts every entry of the zip into the working directory. Directories are created as
     * needed, and any entry that would resolve outside the directory is rejected.
     */
    protected void unzipBundle(File workingDir, File inputZip)
            throws ImportExportException {

        // One 1 KB buffer is reused for every entry.
        byte[] buffer = new byte[1024];

        String inputName = null;

        ZipInputStream zipInStream = null;
        try {
            inputName = inputZip.getAbsolutePath();
            zipInStream = new ZipInputStream(new FileInputStream(inputName));
            ZipEntry zipEntry = zipInStream.getNextEntry();

            // Entries are extracted in zip order; a directory entry only creates its directory.
            while (null != zipEntry) {
                String entryName = zipEntry.getName();
                File extractFile = new File(workingDir, entryName);
                // Reject entries that would be written outside the working directory
                String workingPath = workingDir.getCanonicalPath() + File.separator;
                // The trailing separator stops a sibling directory from matching. For example,
                // with working directory /tmp/import, an entry named ../import2/x resolves to
                // /tmp/import2/x. That path does not start with /tmp/import/ and is rejected.
                if (!extractFile.getCanonicalPath().startsWith(workingPath)) {
                    throw new IOException("Zip entry is outside of the target directory: " + entryName);
                }
                if (zipEntry.isDirectory()) {
                    extractFile.mkdirs();
                    zipInStream.closeEntry();
                    zipEntry = zipInStream.getNextEntry();
                    continue;
                }
                // Parent directories are created here as needed under the working directory.
                extractFile.getParentFile().mkdirs();
                FileOutputStream fileOutStream = new FileOutputStream(
                        extractFile);
                try {
                    int n;
                    // read returns -1 at the end of the current entry, which ends the copy for
                    // that file.
                    while ((n = zipInStream.read(buffer, 0, 1024)) > -1) {
                        fileOutStream.write(buffer, 0, n);
                    }
                } finally {
                    // The output file is closed even when reading or writing fails part way.
                    fileOutStream.close();
                }
                zipInStream.closeEntry();
                zipEntry = zipInStream.getNextEntry();
            }

        } catch (FileNotFoundException e) {
            ImportExportException iee = new ImportExportException(e);
            iee.setFootPrinted(true);
            throw iee;
        } catch (Exception e) {
            ImportExportException iee = new ImportExportException(e);
            log.error(
                    "import.saveError",
                    new Object[] { iee.getMessage() });
            iee.setFootPrinted(true);
            throw iee;
        } finally {
            // Errors while closing the zip stream are ignored, so they cannot hide an earlier
            // exception.
            try {
                if (null != zipInStream) {
                    zipInStream.close();
                }
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Reads config.txt from the working directory as key=value lines and sets commitSize,
     * duplicateAction and relationshipsToInclude on howTo. Keys match regardless of case, and
     * unknown keys are ignored. A missing file or any read error is logged as import.readError and
     * rethrown.
     */
    protected void getConfigAsString(File workingDir)
            throws ImportExportException {

        StringBuilder contents = new StringBuilder();
        String tempStr;

        File configFile = new File(workingDir, "config.txt");

        try {
            BufferedReader config = new BufferedReader(
                    new FileReader(configFile));

            // The lines are joined again with CRLF, so the CSV reader below sees one record per
            // line.
            while ((tempStr = config.readLine()) != null) {
                contents.append(tempStr);
                contents.append("\r\n");
            }
            config.close();

            // '=' is the field separator. For example, commitSize=500 becomes ["commitSize",
            // "500"], and commitSize is set to 500. Only the first two fields of a row are used.
            CSVReader csv = new CSVReader(new StringReader(
                    contents.toString()), '=');

            List<?> records = csv.readAll();

            for (int i = 0; i < records.size(); i++) {
                String[] propRow = (String[]) records.get(i);
                // Rows are processed in file order, so a key that appears twice keeps its last
                // value.
                if (null != propRow[0]) {

                    if (propRow[0].equalsIgnoreCase("commitSize")) {
                        howTo.setCommitSize(Integer.parseInt(propRow[1]));

                    } else if (propRow[0].equalsIgnoreCase("duplicateAction")) {
                        howTo.setDuplicateAction(propRow[1]);

                    } else if (propRow[0]
                            .equalsIgnoreCase("relationshipsToInclude")) {
                        howTo.setRelationshipsToInclude(propRow[1]);
                    }
                }
            }
            csv.close();

        } catch (IOException e) {
            ImportExportException iee = new ImportExportException(e);
            log.error(
                    "import.readError",
                    new Object[] { configFile.getAbsolutePath() });
            iee.setFootPrinted(true);
            throw iee;
        }
    }
}
