/*
 * Wraps a cost identifier that JAXB writes as a cost element.
 */
package oracle.communications.inventory.api.bom;

import javax.xml.bind.annotation.XmlElement;

public class BillOfMaterialCost {

  @XmlElement(name = "cost")
  private String costId;

    public String getCostId() {
        return costId;
    }

    public void setCostId(String costId) {
        this.costId = costId;
    }
}
