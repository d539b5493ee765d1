package oracle.communications.inventory.api;

import java.util.ArrayList;

/**
 * Type registry data of one configurable entity type (keyed by its interface in the
 * configuration map): its configuration version and item classes, the version's attribute that
 * holds the configurable entity, and the resource types that can be assigned in its
 * configurations.
 */
public class ConfigurationData {

    private final Class versionClass;
    private final Class itemClass;
    private final String attribute;
    private final ArrayList<Class> assignmentList;

    /**
     * Instantiates the data of one configurable entity type.
     *
     * @param versionClass the configuration version entity class
     * @param itemClass the configuration item entity class
     * @param attribute the version's attribute holding the configurable entity, e.g. "service"
     * @param assignmentList the assignable resource interfaces; the list is kept and may grow
     */
    public ConfigurationData(Class versionClass, Class itemClass, String attribute, ArrayList<Class> assignmentList) {
        this.versionClass = versionClass;
        this.itemClass = itemClass;
        this.attribute = attribute;
        this.assignmentList = assignmentList;
    }

    public Class getVersionClass() {
        return versionClass;
    }

    public Class getItemClass() {
        return itemClass;
    }

    public String getAttribute() {
        return attribute;
    }

    public ArrayList<Class> getAssignmentList() {
        return assignmentList;
    }
}
