package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.inventory.api.entity.CustomObject;

/**
 * The persistent class of a custom object, as the type registry gives it for CustomObject: the
 * entities are made, stored and recognised under this class name. It names the table of
 * CustomObject, which code that maps stored class names to tables reads from it.
 */
@Entity
@Table(name = "CUSTOMOBJECT")
public class CustomObjectDAO extends CustomObject {
}
