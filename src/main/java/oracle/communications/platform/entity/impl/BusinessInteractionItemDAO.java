package oracle.communications.platform.entity.impl;

import java.util.List;

import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.MappedSuperclass;
import javax.persistence.OneToMany;
import javax.persistence.Transient;

import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.BusinessInteractionItem;
import oracle.communications.inventory.api.entity.BusinessInteractionItemAction;
import oracle.communications.inventory.api.entity.BusinessInteractionItemStatus;
import oracle.communications.inventory.api.entity.BusinessInteractionItemVisibility;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The persistent state of a business interaction item: what the item does (action, status) to
 * which entity in its business interaction. The entity is any persistent one, so it is kept as
 * its class name (TOENTITYCLASS) and entity id (TOENTITYREF).
 */
@MappedSuperclass
public abstract class BusinessInteractionItemDAO extends PersistentImpl {

    /** The stored class name of service configuration versions, as the code looks them up. */
    private static final String SERVICE_CONFIGURATION_VERSION = "ServiceConfigurationVersionDAO";

    @ManyToOne
    @JoinColumn(name = "BUSINESSINTERACTION")
    private BusinessInteraction businessInteraction;

    @Enumerated(EnumType.STRING)
    private BusinessInteractionItemAction action;

    @Enumerated(EnumType.STRING)
    private BusinessInteractionItemStatus status;

    @Enumerated(EnumType.STRING)
    private BusinessInteractionItemVisibility visibilityLevel;

    private String toEntityClass;

    private long toEntityRef;

    @Transient
    private transient Persistent toEntity;

    private String participatingEntityId;

    private String participatingEntityName;

    private String participatingEntitySpecName;

    @ManyToOne
    @JoinColumn(name = "PARENT")
    private BusinessInteractionItem parent;

    @OneToMany(mappedBy = "parent")
    private List<BusinessInteractionItem> children = new InvArrayList<BusinessInteractionItem>();

    /**
     * Returns the class name under which an entity is referred to: its simple class name, except
     * for service configuration versions, which are referred to as ServiceConfigurationVersionDAO.
     */
    public static String toEntityClassName(Persistent entity) {
        return SERVICE_CONFIGURATION_VERSION.equals(entity.getEntityClass()) ? SERVICE_CONFIGURATION_VERSION
                : entity.getClass().getSimpleName();
    }

    /**
     * Reads the entity of a class name (simple or stored name) and entity id, or null.
     */
    static Persistent findEntity(String className, long entityId) {
        Class type = className == null ? null : PersistenceHelper.getTypeRegistry().classForDiscriminator(className);
        return type == null ? null
                : (Persistent) PersistenceHelper.makePersistenceManager().getPersistenceManager().find(type, entityId);
    }

    public BusinessInteraction getBusinessInteraction() {
        return businessInteraction;
    }

    public void setBusinessInteraction(BusinessInteraction businessInteraction) {
        this.businessInteraction = businessInteraction;
    }

    public BusinessInteractionItemAction getAction() {
        return action;
    }

    public void setAction(BusinessInteractionItemAction action) {
        this.action = action;
    }

    public BusinessInteractionItemStatus getStatus() {
        return status;
    }

    public void setStatus(BusinessInteractionItemStatus status) {
        this.status = status;
    }

    public BusinessInteractionItemVisibility getVisibilityLevel() {
        return visibilityLevel;
    }

    public void setVisibilityLevel(BusinessInteractionItemVisibility visibilityLevel) {
        this.visibilityLevel = visibilityLevel;
    }

    public Persistent getToEntity() {
        return getToEntity(false);
    }

    /**
     * Returns the entity the item is about, read by its class name and id the first time.
     *
     * @param connect true to have the entity of the current persistence context when the one
     *        held was read in an earlier transaction
     */
    public Persistent getToEntity(boolean connect) {
        if (toEntity == null) {
            toEntity = findEntity(toEntityClass, toEntityRef);
        } else if (connect) {
            toEntity = toEntity.connect();
        }
        return toEntity;
    }

    public void setToEntity(Persistent toEntity) {
        this.toEntity = toEntity;
        this.toEntityClass = toEntity == null ? null : toEntityClassName(toEntity);
        this.toEntityRef = toEntity == null ? 0 : toEntity.getEntityId();
    }

    public String getParticipatingEntityId() {
        return participatingEntityId;
    }

    public void setParticipatingEntityId(String participatingEntityId) {
        this.participatingEntityId = participatingEntityId;
    }

    public String getParticipatingEntityName() {
        return participatingEntityName;
    }

    public void setParticipatingEntityName(String participatingEntityName) {
        this.participatingEntityName = participatingEntityName;
    }

    public String getParticipatingEntitySpecName() {
        return participatingEntitySpecName;
    }

    public void setParticipatingEntitySpecName(String participatingEntitySpecName) {
        this.participatingEntitySpecName = participatingEntitySpecName;
    }

    /**
     * Returns the child items (raw, so that configuration items can narrow it).
     */
    public List getChildren() {
        return children;
    }
}
