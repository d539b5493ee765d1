package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.CustomObject;

/**
 * The persistent class of a custom object, as the type registry gives it for CustomObject: the
 * entities are made, stored and recognised under this class name.
 */
@Entity
public class CustomObjectDAO extends CustomObject {
}
