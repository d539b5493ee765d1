/*
 * Exports inventory data to a zip file described by the container's attachment text, which serves
 * as the configuration. performExport calls the inherited parseInstructions on that text before
 * extractMaterials, which reads the inherited howTo and metaClasses fields. extractMaterials runs
 * POMS stage handlers to stage the selected entities and, for some modes, their attachments, then
 * writes the stage to a temporary zip. performExport copies that temporary zip into xmlexport.zip
 * in an export working directory, appends the configuration as config.txt, and records the outcome
 * in the shared invResult field.
 */
package oracle.communications.inventory.api.common.impl;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import oracle.communications.inventory.api.common.XmlExtractor;
import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;
import oracle.communications.inventory.api.exception.ImportExportException;
import oracle.communications.platform.ies.FundamentalFieldValue;
import oracle.communications.platform.ies.Stage;
import oracle.communications.platform.ies.StageHandler;
import oracle.communications.platform.ies.StageObject;
import oracle.communications.platform.ies.StageProcessingListener;
import oracle.communications.platform.ies.exceptions.IesPersistenceException;
import oracle.communications.platform.ies.poms.POMSStoreToStageSH;
import oracle.communications.platform.ies.xfile.ExtentFilesFromStageSH;

/**
 * This class performs Export operation and it is, also, responsible for creating the zip file which is going to contain both the
 * results and the configuration file.
 */
public class XmlExtractorImpl extends XmlManagerImpl implements XmlExtractor {
    /**
     * Replaced on every performExport call and returned to the caller; performExport is
     * synchronized so that two concurrent exports cannot overwrite each other's result.
     */
    private ImportInventoryResult invResult = null;

    /**
     * @param container the container object
     * @return a result object for the inventory export
     */
    @Override
    public synchronized ImportInventoryResult performExport(final ImportInventoryContainer container) {
        int count = 0;
        File outputDir = null;
        File outFile = null;
        invResult = new ImportInventoryResult();
        String config = container.getAttachment();

        // A missing attachment returns a fresh result with no download flag, count or path set,
        // and no files are created.
        if (null == config) {
            return this.invResult;
        }

        // Copy the exported entries into the final zip and append the configuration file
        ZipOutputStream out = null;
        ZipInputStream in = null;
        try {
            outputDir = prepareWorkingDir("export");
            // outputFile is the final archive handed back to the caller, while outFile is a
            // temporary file that receives the raw extractor output and is deleted in the finally
            // block.
            File outputFile = new File(outputDir + System.getProperty("file.separator") + "xmlexport.zip");
            outFile = File.createTempFile("xmlexport", ".zip");
            parseInstructions(config);
            count = extractMaterials(outFile);
            out = new ZipOutputStream(new FileOutputStream(outputFile));
            in = new ZipInputStream(new FileInputStream(outFile));
            // Copies every entry of the temporary zip except config.txt, so the only config.txt in
            // the final archive is the one appended below; a second entry with the same name would
            // make ZipOutputStream throw.
            boolean flag = true;
            while (flag) {
                ZipEntry ze = in.getNextEntry();
                if (ze != null) {
                    if (ze.getName().equalsIgnoreCase("config.txt")) {
                        continue;
                    }
                    out.putNextEntry(ze);
                    byte[] buffer = new byte[1024];
                    while (true) {
                        // read returns -1 at the end of the current entry rather than at the end
                        // of the archive, which is when the matching output entry is closed.
                        int length = in.read(buffer);
                        if (length < 0) {
                            out.closeEntry();
                            break;
                        }
                        out.write(buffer, 0, length);
                    }
                } else {
                    flag = false;
                }
            }
            ZipEntry ze = new ZipEntry("config.txt");
            out.putNextEntry(ze);
            // The writer is only flushed, not closed, so the underlying zip stream stays open;
            // closing out in the finally block finishes this entry and the archive.
            OutputStreamWriter dout = new OutputStreamWriter(out, "UTF-8");
            dout.write(config);
            dout.flush();

            // With zero exported objects the zip is still written, but the result reports no
            // download and carries no path.
            if (count > 0) {
                this.invResult.setDownloadAvailable(true);
                this.invResult.setImportedCount(count);
                this.invResult.setOutputFilePath(outputFile.getAbsolutePath());
            }
        } catch (ImportExportException iee) {
            // Exceptions already logged by extractMaterials are marked footprinted and skipped
            // here. Otherwise the message is logged with the top stack frame of the wrapper and of
            // its cause, or with a single frame when there is no cause.
            if (!iee.isFootPrinted()) {
                Throwable error = iee.getCause();
                StringBuilder partialStack = new StringBuilder();
                if (null == error) {
                    error = iee;
                } else {
                    partialStack.append(" " + iee.getStackTrace()[0].toString());
                }
                partialStack.append(" " + error.getStackTrace()[0].toString());
                log.error("import.generalError", error.getMessage() + partialStack.toString());
            }
        } catch (Exception e) {
            // Any other failure is logged and swallowed, so the caller receives the result with
            // whatever fields were set before the error.
            log.error("import.generalError", e.getMessage());
            e.printStackTrace();
        } finally {
            // Close errors are ignored so that the temporary file is still deleted below.
            try {
                if (out != null) {
                    out.close();
                }
                if (in != null) {
                    in.close();
                }
            } catch (Exception e) {
                // do nothing
            }
            if (outFile != null) {
                outFile.delete();
            }
        }
        return this.invResult;
    }

    /**
     * The method performing the export activities.
     * 
     * @param outputFile the intended result name
     * @return the number of exported entities
     */
    protected int extractMaterials(final File outputFile) throws Exception {
        // Returns the number of staged objects written to outputFile. IllegalArgumentException and
        // IesPersistenceException are rethrown as footprinted ImportExportException, so
        // performExport does not log them twice.
        int count = 0;
        try {
            log.info("Started Externalize ");
            Stage stage = new Stage();
            StageHandler stageHandler = null;
            // Call the externalize stage handler to create the stage, dump objects and attributes
            // from the inventory into the stage.

            POMSStoreToStageSH pomsStageHandlerExport = null;
            java.util.Map<String, java.util.Map<String, String>> jpqlQueries = new HashMap<>();
            java.util.List<String> entityList = new ArrayList<String>();

            // Class names from metaClasses form the entity list that the include and exclude modes
            // below filter on.
            for (Class classes : metaClasses) {
                if (classes.getName() != null) {
                    entityList.add(classes.getName());
                }
            }

            // Each non-null query becomes a key with a null value, so duplicate queries collapse
            // into one entry.
            for (String query : howTo.getQueries()) {
                if (query != null) {
                    jpqlQueries.put(query, null);
                }
            }

            pomsStageHandlerExport = new POMSStoreToStageSH("default", jpqlQueries);

            StageProcessingListener listener = new StageProcessingListener() {

                @Override
                public void exceptionOccurred(final Throwable exception) {
                    exception.printStackTrace();

                }

                @Override
                public void warningExceptionOccurred(final Throwable exception) {
                    exception.printStackTrace();
                }
            };
            // Apply filtering based on the selected relationships to include.
            if (howTo.getRelationshipsToInclude() != null) {
                // All: exclude mode with no list. Meta: include only the metaClasses names. Data:
                // exclude those names. None: include mode with no list. Any other value keeps the
                // handler's own defaults.
                if ("All".equals(howTo.getRelationshipsToInclude())) {
                    pomsStageHandlerExport.setExportMode("exclude");
                    pomsStageHandlerExport.setEntityList(null);
                } else if ("Meta".equals(howTo.getRelationshipsToInclude())) {
                    pomsStageHandlerExport.setExportMode("include");
                    pomsStageHandlerExport.setEntityList(entityList);
                } else if ("Data".equals(howTo.getRelationshipsToInclude())) {
                    pomsStageHandlerExport.setExportMode("exclude");
                    pomsStageHandlerExport.setEntityList(entityList);
                } else if ("None".equals(howTo.getRelationshipsToInclude())) {
                    pomsStageHandlerExport.setExportMode("include");
                    pomsStageHandlerExport.setEntityList(null);
                }
            }
            pomsStageHandlerExport.processStage(stage, listener);

            // If the selected criteria is 'All' or 'Data', also export the attachments
            // of the staged objects before writing the data out.
            if ("All".equals(howTo.getRelationshipsToInclude()) || "Data".equals(howTo.getRelationshipsToInclude())) {
                // One attachment query is built for each staged object that has both an id and an
                // entityClass field, matching attachments on either the from side or the to side.
                java.util.Collection<StageObject> stageObjects = stage.getStageObjects();
                if (stageObjects != null) {
                    java.util.Map<String, java.util.Map<String, String>> attachmentJpqlQueries = new HashMap<>();
                    for (StageObject stageObject : stageObjects) {
                        FundamentalFieldValue id = (FundamentalFieldValue) stageObject.getFieldValue("id");
                        FundamentalFieldValue entityClass = (FundamentalFieldValue) stageObject.getFieldValue("entityClass");
                        if (id != null && entityClass != null) {
                            // Quotes are doubled so the values stay inside the JPQL string literals
                            String idValue = String.valueOf(id.getValue()).replace("'", "''");
                            String entityClassValue = String.valueOf(entityClass.getValue()).replace("'", "''");
                            String attachmentJPQL = "select o from Attachment o where " + "(o.fromEntityId ='" + idValue
                                    + "' and o.fromEntityClass ='" + entityClassValue + "')" + " or (o.toEntityId ='"
                                    + idValue + "' and o.toEntityClass ='" + entityClassValue + "')";
                            attachmentJpqlQueries.put(attachmentJPQL, null);
                        }
                    }
                    // The second handler repeats the All or Data filtering and adds the
                    // attachments to the same stage, so they are written out together with the
                    // first pass.
                    if (attachmentJpqlQueries.size() > 0) {
                        pomsStageHandlerExport = new POMSStoreToStageSH("default", attachmentJpqlQueries);
                        if ("All".equals(howTo.getRelationshipsToInclude())) {
                            pomsStageHandlerExport.setExportMode("exclude");
                            pomsStageHandlerExport.setEntityList(null);
                        } else if ("Data".equals(howTo.getRelationshipsToInclude())) {
                            pomsStageHandlerExport.setExportMode("exclude");
                            pomsStageHandlerExport.setEntityList(entityList);
                        }
                        pomsStageHandlerExport.processStage(stage, listener);
                    }
                }
            }

            // Write the staged objects to the output file
            stageHandler = new ExtentFilesFromStageSH(outputFile, null);
            // A persistence failure while writing is logged under the query error key and marked
            // footprinted before it is rethrown.
            try {
                stageHandler.processStage(stage, listener);

            } catch (IesPersistenceException e) {
                ImportExportException iee = new ImportExportException(e);
                log.error("import.queryError", e.getMessage());
                iee.setFootPrinted(true);
                throw iee;
            }
            // The count covers every staged object, including attachments added by the second
            // pass.
            count = stage.getStageObjects().size();
            log.info("Exported inventory data to " + outputFile.getAbsolutePath());
            log.info("End Externalize process ");

            return count;
        } catch (IllegalArgumentException iae) {
            // Invalid arguments raised by the stage handlers get the same log-and-mark treatment
            // before being rethrown.
            ImportExportException iee = new ImportExportException(iae);
            log.error("import.queryError", iae.getMessage());
            // The exception is marked as already logged before it is thrown.
            iee.setFootPrinted(true);
            throw iee;
        }
    }
}
