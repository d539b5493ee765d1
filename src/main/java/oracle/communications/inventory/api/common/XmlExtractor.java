package oracle.communications.inventory.api.common;

import oracle.communications.inventory.api.common.container.ImportInventoryContainer;
import oracle.communications.inventory.api.common.container.ImportInventoryResult;

/**
 * Export counterpart of XmlIngestor. Both take an ImportInventoryContainer and return an
 * ImportInventoryResult.
 */
public interface XmlExtractor {
    
    public static final String EXPORT_FOLDER = "export";
    
    public static final String EXPORT_BUNDLE = "xmlexport.zip";

    /**
     * Method to perform export
     * 
     * @param container the container holding property/value pairs to be resolved.
     * @return operation status
     */    
    public ImportInventoryResult performExport(final ImportInventoryContainer container);
}
