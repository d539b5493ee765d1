package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.common.Involvement;
import oracle.communications.platform.entity.impl.PartyProductRelDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * The involvement of a party with a product, in an optional role.
 */
@Entity
public class PartyProductRel extends PartyProductRelDAO implements Involvement {

    public static final EntityField _party = new EntityField("party");
    public static final EntityField _product = new EntityField("product");
}
