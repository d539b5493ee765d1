package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.CharacteristicDAO;

/**
 * A characteristic value of a business interaction (also used by activities). A business
 * interaction refers to its values through their column CHAROWNER, an activity through a join table.
 */
@Entity
public class BusinessInteractionChar extends CharacteristicDAO {
}
