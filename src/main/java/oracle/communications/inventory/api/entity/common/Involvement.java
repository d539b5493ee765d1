package oracle.communications.inventory.api.entity.common;

import oracle.communications.platform.persistence.Persistent;

/**
 * A relationship that involves two entities, each in an optional role.
 */
public interface Involvement extends Persistent {

    /**
     * Returns the entity the relationship starts from.
     */
    Persistent getFromEntity();

    /**
     * Sets the entity the relationship starts from.
     */
    void setFromEntity(Persistent fromEntity);

    /**
     * Returns the entity the relationship goes to.
     */
    Persistent getToEntity();

    /**
     * Sets the entity the relationship goes to.
     */
    void setToEntity(Persistent toEntity);

    /**
     * Returns the object id of the role the from entity plays, or null.
     */
    String getFromEntityRoleKey();

    /**
     * Sets the object id of the role the from entity plays.
     */
    void setFromEntityRoleKey(String fromEntityRoleKey);

    /**
     * Returns the object id of the role the to entity plays, or null.
     */
    String getToEntityRoleKey();
}
