/*
 * Links two entities of any kind, each end held both as a transient object and as a stored class
 * name and id. Setting an end derives its class name and id from the entity; reading an end
 * resolves the stored pair through BusinessInteractionItemDAO.findEntity on first use and keeps
 * the result. validate relies on those reads, so it may touch the database. fromEntityReferences
 * runs a query to find another stored attachment between the same two ends. The id, name and
 * specification-name copies of each end are separate fields that the end setters leave untouched.
 */
package oracle.communications.platform.entity.impl;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.Table;
import javax.persistence.Transient;

import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.entity.CustomInvolvementSpecification;
import oracle.communications.inventory.api.entity.InventoryState;
import oracle.communications.inventory.api.entity.common.Attachment;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An attachment (custom involvement) between two entities of any kind, each in an optional role.
 * Each end is kept as its simple class name and entity id (FROMENTITYCLASS, FROMENTITYREF,
 * TOENTITYCLASS, TOENTITYREF), with copies of its id, name and specification name.
 */
@Entity(name = "Attachment")
@Table(name = "ATTACHMENT")
public class AttachmentDAO extends PersistentImpl implements Attachment {

    /**
     * getSpecification returns this same field, so setting it here changes both getters.
     */
    @ManyToOne
    @JoinColumn(name = "CUSTOMINVOLVEMENTSPECIFICATION")
    private CustomInvolvementSpecification customInvolvementSpecification;

    @Enumerated(EnumType.STRING)
    private AttachmentType attachmentType;

    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    /**
     * The plain simple class name of the entity; unlike BusinessInteractionItemDAO.setToEntity, no
     * special name is used for service configuration versions.
     */
    private String fromEntityClass;

    /**
     * 0 when no from entity is set.
     */
    private long fromEntityRef;

    /**
     * Not persisted, so it is null on each loaded attachment until getFromEntity reads it.
     */
    @Transient
    private transient Persistent fromEntity;

    /**
     * Optional role of the from end; nothing here checks it.
     */
    private String fromEntityRoleKey;

    /**
     * This and the next two copies are not filled by setFromEntity and must be set on their own.
     */
    private String fromEntityId;

    private String fromEntityName;

    private String fromEntitySpecName;

    /**
     * Stored the same way as the from end: simple class name, and 0 for the ref when none is set.
     */
    private String toEntityClass;

    private long toEntityRef;

    @Transient
    private transient Persistent toEntity;

    private String toEntityRoleKey;

    private String toEntityId;

    private String toEntityName;

    private String toEntitySpecName;

    public CustomInvolvementSpecification getCustomInvolvementSpecification() {
        return customInvolvementSpecification;
    }

    public void setCustomInvolvementSpecification(CustomInvolvementSpecification customInvolvementSpecification) {
        this.customInvolvementSpecification = customInvolvementSpecification;
    }

    /**
     * Returns the same field as getCustomInvolvementSpecification; there is no separate setter.
     */
    public CustomInvolvementSpecification getSpecification() {
        return customInvolvementSpecification;
    }

    public AttachmentType getAttachmentType() {
        return attachmentType;
    }

    public void setAttachmentType(AttachmentType attachmentType) {
        this.attachmentType = attachmentType;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // The cast rejects any state that is not an InventoryState with a ClassCastException; null
        // clears it.
        this.adminState = (InventoryState) adminState;
    }

    /**
     * Returns the entity the attachment starts from, read by its class name and id the first time.
     */
    public Persistent getFromEntity() {
        // A null result is not cached, so while the entity cannot be found each call queries
        // again.
        if (fromEntity == null) {
            // findEntity gives null when the class name is null or unknown to the type registry;
            // otherwise it finds by entity id.
            fromEntity = BusinessInteractionItemDAO.findEntity(fromEntityClass, fromEntityRef);
        }
        return fromEntity;
    }

    public void setFromEntity(Persistent fromEntity) {
        // Passing null clears the class name to null and the ref to 0, so a later getFromEntity
        // returns null.
        this.fromEntity = fromEntity;
        this.fromEntityClass = fromEntity == null ? null : fromEntity.getClass().getSimpleName();
        // The id is taken at this call, so the entity should already carry its entity id.
        this.fromEntityRef = fromEntity == null ? 0 : fromEntity.getEntityId();
    }

    /**
     * Returns the entity the attachment goes to, read by its class name and id the first time.
     */
    public Persistent getToEntity() {
        if (toEntity == null) {
            // Same lookup as the from end, with the same repeated query while nothing is found.
            toEntity = BusinessInteractionItemDAO.findEntity(toEntityClass, toEntityRef);
        }
        return toEntity;
    }

    public void setToEntity(Persistent toEntity) {
        this.toEntity = toEntity;
        // Class name and ref are derived just as for the from end, using the simple class name.
        this.toEntityClass = toEntity == null ? null : toEntity.getClass().getSimpleName();
        this.toEntityRef = toEntity == null ? 0 : toEntity.getEntityId();
    }

    public String getFromEntityRoleKey() {
        return fromEntityRoleKey;
    }

    public void setFromEntityRoleKey(String fromEntityRoleKey) {
        this.fromEntityRoleKey = fromEntityRoleKey;
    }

    public String getToEntityRoleKey() {
        return toEntityRoleKey;
    }

    public void setToEntityRoleKey(String toEntityRoleKey) {
        this.toEntityRoleKey = toEntityRoleKey;
    }

    public String getFromEntityId() {
        return fromEntityId;
    }

    public void setFromEntityId(String fromEntityId) {
        this.fromEntityId = fromEntityId;
    }

    public String getFromEntityName() {
        return fromEntityName;
    }

    public void setFromEntityName(String fromEntityName) {
        this.fromEntityName = fromEntityName;
    }

    public String getFromEntitySpecName() {
        return fromEntitySpecName;
    }

    public void setFromEntitySpecName(String fromEntitySpecName) {
        this.fromEntitySpecName = fromEntitySpecName;
    }

    public String getToEntityId() {
        return toEntityId;
    }

    public void setToEntityId(String toEntityId) {
        this.toEntityId = toEntityId;
    }

    public String getToEntityName() {
        return toEntityName;
    }

    public void setToEntityName(String toEntityName) {
        this.toEntityName = toEntityName;
    }

    public String getToEntitySpecName() {
        return toEntitySpecName;
    }

    public void setToEntitySpecName(String toEntitySpecName) {
        this.toEntitySpecName = toEntitySpecName;
    }

    /**
     * Checks that both ends are set.
     *
     * @throws IllegalStateException if an end is missing
     */
    public void validate() {
        // Either end fails here if its class name is unset, unknown to the registry, or its row is
        // gone.
        if (getFromEntity() == null || getToEntity() == null) {
            throw new IllegalStateException("An attachment needs both a from and a to entity: " + getOid());
        }
    }

    /**
     * Checks whether the from entity already has another stored attachment to the given entity.
     */
    public boolean fromEntityReferences(Persistent toEntity) {
        // Without a from class there is no stored end to match, so no query runs.
        if (toEntity == null || fromEntityClass == null) {
            return false;
        }
        // True when some other attachment has the same from class and ref and the given to class
        // and ref; the own entity id is excluded. For example, attachment 5 from Pipe 10 to Site
        // 20 returns true if attachment 7 links the same pair, and false if only 5 does.
        // setMaxResults(1) fetches at most one row.
        return !PersistenceHelper.makePersistenceManager().getPersistenceManager()
                .createQuery("SELECT o.entityId FROM Attachment o WHERE o.fromEntityClass = :fc AND o.fromEntityRef = :fr"
                        + " AND o.toEntityClass = :tc AND o.toEntityRef = :tr AND o.entityId <> :self")
                .setParameter("fc", fromEntityClass).setParameter("fr", fromEntityRef)
                .setParameter("tc", toEntity.getClass().getSimpleName()).setParameter("tr", toEntity.getEntityId())
                .setParameter("self", getEntityId()).setMaxResults(1).getResultList().isEmpty();
    }
}
