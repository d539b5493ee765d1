/*
 * Declares one operation that imports entities from a named input stream and returns an int.
 */
package oracle.communications.inventory.api.importexport;

import java.io.InputStream;

public interface EntityImportExportManager {
		   public int importEntities(String fileName, InputStream inputStream);
		}
