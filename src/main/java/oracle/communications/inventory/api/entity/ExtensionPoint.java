/*
 * Maps an extension point with a name, a description and a method signature, the last two in
 * 4000-character columns. It also holds two inverse sets: where the point is enabled and which
 * rule sets are bound to it. The extensionPoint field of the other entity owns each set, so only
 * that field decides what is stored.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An extension point: a method (by its signature) whose calls can run rule sets, the classes it is
 * enabled for and the rule sets bound to it.
 */
@Entity
public class ExtensionPoint extends PersistentImpl {

    /**
     * Field-name constants for the two sets, for code that refers to them by name. Each string
     * equals its field's name, so a rename must change both.
     */
    public static final EntityField _enabledExtensionPoints = new EntityField("enabledExtensionPoints");
    public static final EntityField _extensionPointRuleSets = new EntityField("extensionPointRuleSets");

    private String name;

    @Column(length = 4000)
    private String description;

    @Column(length = 4000)
    private String signature;

    /**
     * No cascade here: persisting or removing the extension point leaves these rows alone, and
     * adding to this set by itself stores no link.
     */
    @OneToMany(mappedBy = "extensionPoint")
    private Set<EnabledExtensionPoint> enabledExtensionPoints = new InvHashSet<EnabledExtensionPoint>();

    /**
     * Same rule as the enabled set: the binding is stored only through
     * ExtensionPointRuleSet.extensionPoint.
     */
    @OneToMany(mappedBy = "extensionPoint")
    private Set<ExtensionPointRuleSet> extensionPointRuleSets = new InvHashSet<ExtensionPointRuleSet>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getSignature() {
        return signature;
    }

    public void setSignature(String signature) {
        this.signature = signature;
    }

    public Set<EnabledExtensionPoint> getEnabledExtensionPoints() {
        return enabledExtensionPoints;
    }

    public void setEnabledExtensionPoints(Set<EnabledExtensionPoint> enabledExtensionPoints) {
        this.enabledExtensionPoints = enabledExtensionPoints;
    }

    public Set<ExtensionPointRuleSet> getExtensionPointRuleSets() {
        return extensionPointRuleSets;
    }

    public void setExtensionPointRuleSets(Set<ExtensionPointRuleSet> extensionPointRuleSets) {
        this.extensionPointRuleSets = extensionPointRuleSets;
    }
}
