package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;

import oracle.communications.inventory.api.entity.BusinessInteraction;

/**
 * The persistent class of a business interaction, as the type registry gives it for
 * BusinessInteraction: interactions are made, stored and recognised under this class name (the
 * completer hands their items to the managers only in such an interaction), unlike the
 * configuration versions, the other business interactions.
 */
@Entity
public class BusinessInteractionDAO extends BusinessInteraction {
}
