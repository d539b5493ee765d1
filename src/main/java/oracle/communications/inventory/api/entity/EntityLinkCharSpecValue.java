package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;

/**
 * The entities a characteristic that refers to an entity may name, given by a query (querySource)
 * on the entity's table.
 */
@Entity
public class EntityLinkCharSpecValue extends CharacteristicSpecValue {

    @Column(length = 4000)
    private String querySource;

    public String getQuerySource() {
        return querySource;
    }

    public void setQuerySource(String querySource) {
        this.querySource = querySource;
    }
}
