package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.Table;

import oracle.communications.platform.entity.impl.EntityIdentificationSpecificationDAO;

/**
 * The specification of how the ids of the entities of its child specifications are generated
 * (table ENTITYIDSPECIFICATION, as native SQL names it).
 */
@Entity
@Table(name = "ENTITYIDSPECIFICATION")
public class EntityIdentificationSpecification extends EntityIdentificationSpecificationDAO {
}
