package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a place. Its row, in PLACE_CHAR as the native SQL of the location
 * search reads it, refers to its place through the column CHAROWNER.
 */
@Entity
@Table(name = "PLACE_CHAR")
public class PlaceCharacteristic extends CharacteristicDAO {
}
