package oracle.communications.inventory.api.bom;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;

/**
 * The values common to the activities and resources of a bill of material: id, name,
 * specification name, entity type, whether it is billable, and its cost. Fields are written to
 * XML directly, in this class and its subclasses.
 */
@XmlAccessorType(XmlAccessType.FIELD)
public class BillOfMaterialItemData {

    @XmlElement(name = "id")
    private String id;
    @XmlElement(name = "name")
    private String name;
    @XmlElement(name = "specificationName")
    private String specificationName;
    @XmlElement(name = "entityType")
    private String entityType;
    @XmlElement(name = "billable")
    private boolean billable;
    @XmlElement(name = "cost")
    private BillOfMaterialCost cost;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getSpecificationName() {
        return specificationName;
    }

    public void setSpecificationName(String specificationName) {
        this.specificationName = specificationName;
    }

    public String getEntityType() {
        return entityType;
    }

    public void setEntityType(String entityType) {
        this.entityType = entityType;
    }

    public void setBillable(boolean billable) {
        this.billable = billable;
    }

    public BillOfMaterialCost getCost() {
        return cost;
    }

    public void setCost(BillOfMaterialCost cost) {
        this.cost = cost;
    }
}
