package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;

import oracle.communications.platform.entity.impl.RuleSetEntityDAO;

/**
 * A rule set: rules or a script that extension points run before, after or instead of a method.
 */
@Entity
public class RuleSetEntity extends RuleSetEntityDAO {
}
