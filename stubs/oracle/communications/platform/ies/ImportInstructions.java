/* Stand-in for oracle.communications.platform.ies.ImportInstructions of the platform's import/export stage framework. */
package oracle.communications.platform.ies;

/**
 * How an import treats an entity that is already stored: "Error" reports it, "Ignore" keeps the
 * stored one, "New" stores the imported one as a new entity, and "Update" (the default) writes the
 * imported values onto the stored one.
 */
public class ImportInstructions {

    public static final String DUPLICATE_ERROR = "Error";
    public static final String DUPLICATE_IGNORE = "Ignore";
    public static final String DUPLICATE_NEW = "New";

    private String duplicateAction = "Update";

    public String getDuplicateAction() {
        return duplicateAction;
    }

    public void setDuplicateAction(String duplicateAction) {
        this.duplicateAction = duplicateAction;
    }
}
