package oracle.communications.inventory.api.entity;

import javax.persistence.DiscriminatorColumn;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;

import oracle.communications.platform.entity.impl.BusinessInteractionItemDAO;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * An item of a business interaction: an entity it adds, changes or deletes, or a configuration
 * version or activity associated with it. It is the root of the item hierarchy (configuration
 * items are business interaction items too, each class its own table).
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public class BusinessInteractionItem extends BusinessInteractionItemDAO {

    public static final EntityField _businessInteraction = new EntityField("businessInteraction");
}
