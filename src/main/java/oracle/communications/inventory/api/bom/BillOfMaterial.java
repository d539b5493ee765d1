/*
 * Holds one bill of material as a JAXB-bound tree, where each node carries an id, name, type, a
 * running numeric cost and lists of child bills and items, and toXML marshals the node with
 * everything below it. Costs arrive as strings through addCost and are summed into costValue.
 * getTotalCost turns that sum into a display string with a configured currency prefix.
 */
package oracle.communications.inventory.api.bom;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Marshaller;
import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

import oracle.communications.inventory.api.framework.config.SystemConfig;

@XmlRootElement(name = "BillOfMaterial")
@XmlAccessorType(XmlAccessType.FIELD)
public class BillOfMaterial {

  @XmlElement(name = "id")
  private String id;
  @XmlElement(name = "name")
  private String name;
  @XmlElement(name = "type")
  private String type;
  @XmlElement(name = "totalCost")
  private String totalCost;
  @XmlElement(name = "BillOfMaterial")
  private List<BillOfMaterial> billOfMaterials = new ArrayList<>();
  @XmlElement(name = "BillOfMaterialItem")
  private List<BillOfMaterialItem> billOfMaterialItems = new ArrayList<>();
  /**
   * Holds the running total fed by addCost; with field access JAXB also binds this field even
   * though it has no annotation.
   */
  private double costValue;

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

  public String getType() {
    return type;
  }

  public void setType(String type) {
    this.type = type;
  }

  public List<BillOfMaterialItem> getBillOfMaterialItems() {
    return billOfMaterialItems;
  }

  public void setBillOfMaterialItems(List<BillOfMaterialItem> arlBillOfMaterialItems) {
    this.billOfMaterialItems = arlBillOfMaterialItems;
  }

  public void addBillOfMaterialItem(BillOfMaterialItem billOfMaterialItem){
    this.billOfMaterialItems.add(billOfMaterialItem);
  }

  public void setBillOfMaterial(List<BillOfMaterial> billOfMaterials) {
    this.billOfMaterials = billOfMaterials;
  }

  public List<BillOfMaterial> getBillOfMaterial() {
    return billOfMaterials;
  }

  public void addBillOfMaterial(BillOfMaterial bom) {
    this.billOfMaterials.add(bom);
  }

  public void setTotalCost(String totalCost) {
    this.totalCost = totalCost;
  }

  /**
   * Rebuilds totalCost from costValue on every call, so a value from setTotalCost is replaced;
   * with no configured currency and costValue 12.5 it returns "$ 12.5". Marshalling reads the
   * field, so the XML shows whatever the last call stored.
   */
  public String getTotalCost() {
    String bomCurrency = SystemConfig.getInstance().getProperty("billofmaterial.currency", "$");
    this.totalCost = bomCurrency + " " + costValue;
    return totalCost;
  }

  public String toXML() {
    ByteArrayOutputStream bos = new ByteArrayOutputStream();
    try {
      JAXBContext jaxbContext = JAXBContext.newInstance(BillOfMaterial.class);
      Marshaller jaxbMarshaller = jaxbContext.createMarshaller();

      jaxbMarshaller.setProperty(Marshaller.JAXB_FORMATTED_OUTPUT, true);
      jaxbMarshaller.marshal(this, bos);
    } catch (JAXBException e) {
      e.printStackTrace();
    }
    return bos.toString();

  }

  /**
   * Text that does not parse as a double adds zero, so addCost("10") followed by addCost("abc")
   * leaves costValue at 10.0.
   */
  public void addCost(String cost) {
    double costDouble = 0;
    try {
      costDouble += Double.parseDouble(cost);
    } catch (NumberFormatException e) {
    }
    costValue += costDouble;
  }

  public void setCostValue(double costValue) {
    this.costValue = costValue;
  }

  public double getCostValue() {
    return costValue;
  }

}
