/*
 * Base type of the parsed equipment classes. IlogDataSource sets the identifier to the element's
 * id string and uses that string as the map key.
 */
package oracle.communications.inventory.api.equipment.datasource;

public class InventoryEquipmentObject {
    
    //Object ID
    private Object identifier;
    
    public void setIdentifier(Object identifier){
        this.identifier = identifier;
    }
    
    public Object getIdentifier(){
        return identifier;
    }
        

    
}
