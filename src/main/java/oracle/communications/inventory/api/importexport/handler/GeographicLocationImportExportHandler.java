/*
 * Declares a handler for geographic locations that adds nothing to its base class except a logger
 * of its own.
 */
package oracle.communications.inventory.api.importexport.handler;

import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;

public class GeographicLocationImportExportHandler extends BaseEntityImportExportHandler {

	public static final Log log = LogFactory.getLog(GeographicLocationImportExportHandler.class);
}
