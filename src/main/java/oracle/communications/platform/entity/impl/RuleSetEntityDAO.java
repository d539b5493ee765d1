package oracle.communications.platform.entity.impl;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Lob;
import javax.persistence.MappedSuperclass;

import oracle.communications.inventory.api.entity.ExtensionLanguageType;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent fields of a rule set: its rules as XML (xml), the compiled rule base serialized
 * as XML (serxml), the script run instead (extensionContent) and the language it is run in.
 */
@MappedSuperclass
public abstract class RuleSetEntityDAO extends PersistentImpl {

    private String name;

    @Lob
    private String xml;

    @Lob
    private String serxml;

    @Lob
    private String extensionContent;

    @Enumerated(EnumType.STRING)
    private ExtensionLanguageType runExtensionLanguage;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }

    public String getSerxml() {
        return serxml;
    }

    public void setSerxml(String serxml) {
        this.serxml = serxml;
    }

    public String getExtensionContent() {
        return extensionContent;
    }

    public void setExtensionContent(String extensionContent) {
        this.extensionContent = extensionContent;
    }

    public ExtensionLanguageType getRunExtensionLanguage() {
        return runExtensionLanguage;
    }

    public void setRunExtensionLanguage(ExtensionLanguageType runExtensionLanguage) {
        this.runExtensionLanguage = runExtensionLanguage;
    }
}
