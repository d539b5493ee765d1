package oracle.communications.inventory.api;

import java.util.ArrayList;

/**
 * Type registry data of one configurable entity type (keyed by its interface in the
 * configuration map): its configuration version and item classes, the version's attribute that
 * holds the configurable entity, and the resource types that can be assigned in its
 * configurations.
 */
public class ConfigurationData {

    private Class versionClass;
    private Class itemClass;
    private String attribute;
    private ArrayList<Class> assignmentList;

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

    public void setVersionClass(Class versionClass) {
        this.versionClass = versionClass;
    }

    public void setItemClass(Class itemClass) {
        this.itemClass = itemClass;
    }

    public void setAttribute(String attribute) {
        this.attribute = attribute;
    }

    public void setAssignmentList(ArrayList<Class> assignmentList) {
        this.assignmentList = assignmentList;
    }
}
