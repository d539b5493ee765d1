/*
 * Records that an extension point is enabled for a class, by pairing the class name with the
 * ExtensionPoint entity. The link to that entity is held in the EXTENSIONPOINT column.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An extension point enabled for a class (className, the full name of an entity interface).
 */
@Entity
public class EnabledExtensionPoint extends PersistentImpl {

    /**
     * A plain string, not checked against any class here, so renaming the class leaves stored rows
     * naming the old one.
     */
    private String className;

    @ManyToOne
    @JoinColumn(name = "EXTENSIONPOINT")
    private ExtensionPoint extensionPoint;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public ExtensionPoint getExtensionPoint() {
        return extensionPoint;
    }

    public void setExtensionPoint(ExtensionPoint extensionPoint) {
        this.extensionPoint = extensionPoint;
    }
}
