/* Stand-in for oracle.communications.platform.ies.StageHandlerContext of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * What the steps of an import share: the helpers under their {@link MetadataKeys}, the entities
 * made from stage objects under their stage keys, the import instructions and the validators.
 */
public class StageHandlerContext {

    private final Map<String, Object> values = new HashMap<String, Object>();
    private ImportInstructions importInstructions = new ImportInstructions();
    private List<ImportValidator> importValidators = new ArrayList<ImportValidator>();

    public void set(String key, Object value) {
        values.put(key, value);
    }

    public Object get(String key) {
        return values.get(key);
    }

    public ImportInstructions getImportInstructions() {
        return importInstructions;
    }

    public void setImportInstructions(ImportInstructions importInstructions) {
        this.importInstructions = importInstructions;
    }

    public List<ImportValidator> getImportValidators() {
        return importValidators;
    }

    public void setImportValidators(List<ImportValidator> importValidators) {
        this.importValidators = importValidators;
    }
}
