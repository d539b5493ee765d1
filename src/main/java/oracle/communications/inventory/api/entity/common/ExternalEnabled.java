package oracle.communications.inventory.api.entity.common;

import oracle.communications.inventory.api.entity.ExternalArrangementType;
import oracle.communications.platform.persistence.Persistent;

/**
 * An entity managed outside the inventory (federated, leased or shared) that the inventory knows.
 */
public interface ExternalEnabled extends Persistent {

    /**
     * Returns how the entity is arranged with its external owner.
     */
    ExternalArrangementType getExternalArrangement();

    /**
     * Returns the domain that manages the entity outside the inventory.
     */
    String getExternalManagementDomain();

    /**
     * Returns the name of the entity in its external domain.
     */
    String getExternalName();

    /**
     * Returns the id of the entity in its external domain.
     */
    String getExternalObjectId();

    /**
     * True when the entity is federated: it lives in its external domain.
     */
    boolean isFederated();

    /**
     * Drops the temporary entity id a federated entity holds before it is persisted.
     */
    void unsetTemporaryEntityId();
}
