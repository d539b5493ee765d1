package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Lob;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The stored layout of an equipment specification: an XML document that describes its holders,
 * ports and connectors and where they sit.
 */
@Entity
public class EquipmentSpecificationIlogData extends PersistentImpl {

    @Lob
    private String xml;

    public String getXml() {
        return xml;
    }

    public void setXml(String xml) {
        this.xml = xml;
    }
}
