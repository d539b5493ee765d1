package oracle.communications.inventory.api.entity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.FetchType;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;
import javax.persistence.PreUpdate;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ExternalEnabled;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.RootEntity;
import oracle.communications.inventory.api.entity.utils.BusinessInteractionUtils;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A business interaction: a request (order, change) under which entities are planned as versions
 * until it completes. It is the root of a hierarchy: the configuration versions are business
 * interactions too (each class its own table). Its items are BusinessInteractionItem rows that
 * refer to it.
 */
@Entity
@Table(name = "BUSINESSINTERACTION")
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
public class BusinessInteraction extends PersistentImpl
        implements RootEntity, ConfigurationReferenceEnabled, LifeCycleManaged, ExternalEnabled, CharacteristicExtensible<BusinessInteractionChar> {

    public static final EntityField _effDate = new EntityField("effDate");

    private String id;

    private String name;

    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private BusinessInteractionSpec specification;

    @Enumerated(EnumType.STRING)
    private BusinessInteractionState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /** The end date of validFor once more, read only, for JPQL (o.endDate). */
    @Column(name = "ENDDATE", insertable = false, updatable = false)
    @Temporal(TemporalType.TIMESTAMP)
    private Date endDate;

    @Temporal(TemporalType.TIMESTAMP)
    private Date effDate;

    private String workflowTemplate;

    @Enumerated(EnumType.STRING)
    private ExternalArrangementType externalArrangement;

    private String externalManagementDomain;

    private String externalName;

    private String externalObjectId;

    @ManyToOne
    @JoinColumn(name = "PARENTBUSINESSINTERACTION")
    private BusinessInteraction parentBusinessInteraction;

    @OneToMany(mappedBy = "parentBusinessInteraction", cascade = CascadeType.PERSIST)
    private Set<BusinessInteraction> childBusinessInteractions = new InvHashSet<BusinessInteraction>();

    @ManyToOne
    @JoinColumn(name = "PROJECT")
    private Project project;

    @OneToMany(mappedBy = "businessInteraction")
    private List<BusinessInteractionAttachment> attachments = new InvArrayList<BusinessInteractionAttachment>();

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true, fetch = FetchType.EAGER)
    @JoinColumn(name = "CHAROWNER")
    private Set<BusinessInteractionChar> characteristics = new InvHashSet<BusinessInteractionChar>();

    @Temporal(TemporalType.TIMESTAMP)
    private Date createdDate;

    private String createdUser;

    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModifiedDate;

    private String lastModifiedUser;

    /**
     * Records who created and last changed the business interaction, and when.
     */
    @PrePersist
    @PreUpdate
    void stampModification() {
        lastModifiedDate = new Date();
        lastModifiedUser = BusinessInteractionUtils.getUserName();
        if (createdDate == null) {
            createdDate = lastModifiedDate;
            createdUser = lastModifiedUser;
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    /**
     * Returns the id followed by the name (either alone when the other is not set).
     */
    public String getDisplayInfo() {
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public BusinessInteractionSpec getSpecification() {
        return specification;
    }

    public void setSpecification(BusinessInteractionSpec specification) {
        this.specification = specification;
    }

    public BusinessInteractionState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        this.adminState = (BusinessInteractionState) adminState;
    }

    public ObjectState getObjectState() {
        return objectState;
    }

    public void setObjectState(ObjectState objectState) {
        this.objectState = objectState;
    }

    public Activity getActivity() {
        return activity;
    }

    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * Returns the live validity period (a stored one whose dates are both empty is read back as
     * none, so a new one is made).
     */
    public TimePeriod getValidFor() {
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public Date getEffDate() {
        return effDate;
    }

    public void setEffDate(Date effDate) {
        this.effDate = effDate;
    }

    public String getWorkflowTemplate() {
        return workflowTemplate;
    }

    public void setWorkflowTemplate(String workflowTemplate) {
        this.workflowTemplate = workflowTemplate;
    }

    public ExternalArrangementType getExternalArrangement() {
        return externalArrangement;
    }

    public void setExternalArrangement(ExternalArrangementType externalArrangement) {
        this.externalArrangement = externalArrangement;
    }

    public String getExternalManagementDomain() {
        return externalManagementDomain;
    }

    public void setExternalManagementDomain(String externalManagementDomain) {
        this.externalManagementDomain = externalManagementDomain;
    }

    public String getExternalName() {
        return externalName;
    }

    public void setExternalName(String externalName) {
        this.externalName = externalName;
    }

    public String getExternalObjectId() {
        return externalObjectId;
    }

    public void setExternalObjectId(String externalObjectId) {
        this.externalObjectId = externalObjectId;
    }

    public boolean isFederated() {
        return externalArrangement == ExternalArrangementType.FEDERATED;
    }

    /**
     * Nothing to clear: entity ids are given only when an entity is stored, so a business
     * interaction never holds a temporary one.
     */
    public void unsetTemporaryEntityId() {
    }

    public BusinessInteraction getParentBusinessInteraction() {
        return parentBusinessInteraction;
    }

    /**
     * Sets the parent; the children of the old and the new parent follow.
     */
    public void setParentBusinessInteraction(BusinessInteraction parentBusinessInteraction) {
        if (this.parentBusinessInteraction != null) {
            this.parentBusinessInteraction.childBusinessInteractions.remove(this);
        }
        this.parentBusinessInteraction = parentBusinessInteraction;
        if (parentBusinessInteraction != null) {
            parentBusinessInteraction.childBusinessInteractions.add(this);
        }
    }

    /**
     * Returns a copy of the child business interactions that is both a list and a set, as the
     * callers read it either way.
     */
    public Children getChildBusinessInteractions() {
        return new Children(childBusinessInteractions);
    }

    public Project getProject() {
        return project;
    }

    /**
     * Sets the project; the business interactions of the old and the new project follow.
     */
    public void setProject(Project project) {
        if (this.project != null) {
            this.project.getBusinessInteractions().remove(this);
        }
        this.project = project;
        if (project != null) {
            project.getBusinessInteractions().add(this);
        }
    }

    public List<BusinessInteractionAttachment> getAttachments() {
        return attachments;
    }

    public Set<BusinessInteractionChar> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<BusinessInteractionChar> characteristics) {
        this.characteristics = characteristics;
    }

    public BusinessInteractionChar makeCharacteristicInstance() {
        return new BusinessInteractionChar();
    }

    /**
     * Checks whether the named field (of this class or a superclass, or of the validity period
     * for startDate and endDate) holds a value.
     */
    public boolean isPopulated(String fieldName) {
        Object owner = this;
        if ("startDate".equals(fieldName) || "endDate".equals(fieldName)) {
            owner = getValidFor();
        }
        for (Class<?> c = owner.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Field field = c.getDeclaredField(fieldName);
                field.setAccessible(true);
                Object value = field.get(owner);
                return value instanceof Collection ? !((Collection<?>) value).isEmpty() : value != null;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        return false;
    }

    /**
     * The child business interactions as both a list and a set.
     */
    public static class Children extends ArrayList<BusinessInteraction> implements Set<BusinessInteraction> {

        private static final long serialVersionUID = 1L;

        Children(Collection<BusinessInteraction> children) {
            super(children);
        }
    }
}
