package oracle.communications.inventory.api.bom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;

/**
 * One entry of a bill of material: its sequence number, name, and the activity or resource it
 * lists, written as a BillOfMaterialActivity or BillOfMaterialResource element.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BillOfMaterialItem {

    @XmlElement(name = "sequenceNumber")
    private int sequenceNumber;
    @XmlElement(name = "name")
    private String name;
    @XmlElements({
        @XmlElement(name = "BillOfMaterialActivity", type = BillOfMaterialActivity.class),
        @XmlElement(name = "BillOfMaterialResource", type = BillOfMaterialResource.class)})
    private BillOfMaterialItemData billOfMaterialItemData;

    public void setSequenceNumber(int sequenceNumber) {
        this.sequenceNumber = sequenceNumber;
    }

    public void setName(String name) {
        this.name = name;
    }

    public BillOfMaterialItemData getBillOfMaterialItemData() {
        return billOfMaterialItemData;
    }

    public void setBillOfMaterialItemData(BillOfMaterialItemData billOfMaterialItemData) {
        this.billOfMaterialItemData = billOfMaterialItemData;
    }
}
