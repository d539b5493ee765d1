package oracle.communications.inventory.api.common;

import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;

public interface XmlIngestor {
    
    public static final String IMPORT_FOLDER = "import";

    /**
     * Method to perform import
     * 
     * @param container the container holding property/value pairs to be resolved.
     * @return operation status
     */    
    public ImportInventoryResult performImport(final ImportInventoryContainer container);
    
    /**
     * Unlike the single-argument overload, this one declares a checked Exception that callers must
     * handle.
     */
    public ImportInventoryResult performImport(final ImportInventoryContainer container, boolean reportFailures) throws Exception;
}
