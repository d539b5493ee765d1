/*
 * Describes one resource in a bill of material, adding a list of property addresses to the item
 * data inherited from BillOfMaterialItemData, and renders itself as text for logging.
 */
package oracle.communications.inventory.api.bom;

import java.util.List;

import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlRootElement;

@XmlRootElement(name = "BillOfMaterialResource")
public class BillOfMaterialResource extends BillOfMaterialItemData {


    /**
     * Has no initializer, so it stays null until the setter is called, and toString then prints
     * null for it.
     */
    @XmlElement(name = "propertyAddresss")
    List<String> propertyAddresss;

    public void setPropertyAddresss(List<String> propertyAddresss) {
        this.propertyAddresss = propertyAddresss;
    }

    public List<String> getPropertyAddresss() {
        return this.propertyAddresss;
    }

  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("\nBOM Resource ID : " + this.getId());
    sb.append("\nBOM Resource Name : " + this.getName());
    sb.append("\nBOM Resource Spec Name : " +  this.getSpecificationName());
    sb.append("\nBOM Resource Entity Type : " +  this.getEntityType());
    sb.append("\nBOM Property Address  " +  this.getPropertyAddresss());
    // The cost line is left out when no cost is attached.
    if (this.getCost() != null) {
    sb.append("\nBOM Cost  " +  this.getCost().getCostId());
    }
    return sb.toString();
  }


}
