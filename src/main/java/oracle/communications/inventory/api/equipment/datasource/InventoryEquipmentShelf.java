/*
 * Holds a parsed shelf: its spec name, slot count, child id strings, and an x,y position taken
 * from the IlpPoint position attribute.
 */
package oracle.communications.inventory.api.equipment.datasource;

import java.util.ArrayList;

public class InventoryEquipmentShelf extends InventoryEquipmentObject implements InventoryEquipmentChildren{

    //specName
    private String specName;

    //slotCount
    private int slotCount;
    
    /**
     * A primitive float, so it reads 0.0 until set. IlogDataSource always sets both coordinates
     * when it builds a shelf, or throws before storing it.
     */
    private float x;
    
    private float y;

    //children
    private ArrayList<String> children;

    public void setX(float x) {
        this.x = x;
    }

    public float getX() {
        return x;
    }

    public void setY(float y) {
        this.y = y;
    }

    public float getY() {
        return y;
    }

    public InventoryEquipmentShelf() {
    }

    @Override
    public void setSpecName(String specName) {
        this.specName = specName;
    }

    @Override
    public String getSpecName() {
        return specName;
    }

    @Override
    public void setSlotCount(int slotCount) {
        this.slotCount = slotCount;
    }

    @Override
    public int getSlotCount() {
        return slotCount;
    }

    @Override
    public void setChildren(ArrayList<String> children) {
        this.children = children;
    }

    /**
     * The list holds child id strings, not objects, and is null when the element had no children
     * element. IlogDataSource.getChildren turns the ids into objects.
     */
    @Override
    public ArrayList getChildren() {
        return children;
    }
}
