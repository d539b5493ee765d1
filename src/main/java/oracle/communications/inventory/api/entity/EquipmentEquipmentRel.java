package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.EquipmentEquipmentRelDAO;

/**
 * The containment of a child equipment in a parent equipment, with the child's position in the
 * parent (positionX, positionY).
 */
@Entity
public class EquipmentEquipmentRel extends EquipmentEquipmentRelDAO {

    private int positionX;

    private int positionY;

    public int getPositionX() {
        return positionX;
    }

    public void setPositionX(int positionX) {
        this.positionX = positionX;
    }

    public int getPositionY() {
        return positionY;
    }

    public void setPositionY(int positionY) {
        this.positionY = positionY;
    }
}
