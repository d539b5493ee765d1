/*
 * Maps a custom object row with its state, validity period, current assignment, characteristics,
 * roles, groups, hierarchy links, its links to parties, places, network nodes and edges, and its
 * version rows. getVersionObject looks up the version for the business interaction in context from
 * the versions set, unless ignoreVersion is set, and caches it in biVersion. The current and
 * non-transient lookups build on that method, and setVersionRemoved clears the cache. Whether the
 * object may be shared as a consumable follows its specification.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.BusinessInteractionEnabled;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.Version;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.FileAttachmentEnabled;
import oracle.communications.inventory.api.entity.common.GroupEnabled;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.entity.impl.VersionDAO;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A custom object: a resource of a kind its specification defines, assigned to services and
 * reserved like other consumable resources. Custom objects form a hierarchy through
 * CustomObjectCustomObjectRel (a parent's toCustomObjects, a child's fromCustomObjects).
 */
@Entity
@Table(name = "CUSTOMOBJECT")
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class CustomObject extends PersistentImpl implements LogicalResource, ConsumableResource,
        ConfigurationReferenceEnabled, RoleEnabled, GroupEnabled, TopologyObject, LifeCycleManaged,
        FileAttachmentEnabled, CharacteristicExtensible<CustomObjectCharacteristic>, BusinessInteractionEnabled {

    /**
     * A named reference to the fromCustomObjects property, for code that refers to the parent
     * relation by field.
     */
    public static final EntityField _fromCustomObjects = new EntityField("fromCustomObjects");

    private String id;

    private String name;

    /**
     * The column holds up to 4000 characters of description.
     */
    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private CustomObjectSpecification specification;

    /**
     * Stored by constant name; setAdminState accepts only InventoryState values.
     */
    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Starts non-null. A provider may still leave an embedded value null, for example when all its
     * columns are null, so getValidFor recreates it on read.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    /**
     * The current assignment as a CustomObjectAssignment row, joined through CURRENTASSIGNMENT;
     * setCurrentAssignment casts to that type.
     */
    @ManyToOne
    @JoinColumn(name = "CURRENTASSIGNMENT")
    private CustomObjectAssignment currentAssignment;

    /**
     * With ALL cascade and orphan removal, values follow the object on save and delete, and a
     * value removed from the set is deleted.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<CustomObjectCharacteristic> characteristics = new InvHashSet<CustomObjectCharacteristic>();

    /**
     * Roles point back through roleEnabled. ALL cascade saves and deletes them together with the
     * object.
     */
    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<CustomObjectRole> invRoles = new InvHashSet<CustomObjectRole>();

    @OneToMany(mappedBy = "customObject")
    private Set<InvGroupRef> groups = new InvHashSet<InvGroupRef>();

    /**
     * Relations in which this object is the child; the REMOVE cascade deletes them with the
     * object.
     */
    @OneToMany(mappedBy = "toCustomObject", cascade = CascadeType.REMOVE)
    private Set<CustomObjectCustomObjectRel> fromCustomObjects = new InvHashSet<CustomObjectCustomObjectRel>();

    /**
     * Relations in which this object is the parent; no cascade, so deleting the parent leaves
     * these rows.
     */
    @OneToMany(mappedBy = "fromCustomObject")
    private Set<CustomObjectCustomObjectRel> toCustomObjects = new InvHashSet<CustomObjectCustomObjectRel>();

    @OneToMany(mappedBy = "customObject")
    private Set<PartyCustomObjectRel> party = new InvHashSet<PartyCustomObjectRel>();

    @OneToMany(mappedBy = "customObject")
    private Set<PlaceCustomObjectRel> place = new InvHashSet<PlaceCustomObjectRel>();

    @OneToMany(mappedBy = "customObject")
    private Set<NetNodeCustomObjectRel> networkNodes = new InvHashSet<NetNodeCustomObjectRel>();

    @OneToMany(mappedBy = "customObject")
    private Set<NetEdgeCustomObjectRel> networkEdges = new InvHashSet<NetEdgeCustomObjectRel>();

    /**
     * Version rows pointing back through masterVersion; the REMOVE cascade deletes them with the
     * master object.
     */
    @OneToMany(mappedBy = "masterVersion", cascade = CascadeType.REMOVE)
    private Set<CustomObjectVersion> versions = new InvHashSet<CustomObjectVersion>();

    /** The version of the business interaction in context, once looked up. */
    @Transient
    private CustomObjectVersion biVersion;

    /**
     * Kept in memory only. While it is true, getVersionObject and everything built on it return
     * null.
     */
    @Transient
    private boolean ignoreVersion;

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
     * Returns the id followed by the name, whichever of them is set.
     */
    public String getDisplayInfo() {
        // Example: id "CO-1" and name "Rack" give "CO-1 Rack"; a null id gives the name alone; a
        // null name gives the id alone; both null give null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public CustomObjectSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(CustomObjectSpecification specification) {
        this.specification = specification;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    /**
     * The cast means that any AdminStateEnum that is not an InventoryState throws
     * ClassCastException.
     */
    public void setAdminState(AdminStateEnum adminState) {
        this.adminState = (InventoryState) adminState;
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
     * Recreates the period when it is null, so callers never receive null.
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

    public CustomObjectAssignment getCurrentAssignment() {
        return currentAssignment;
    }

    /**
     * The assignment must be a CustomObjectAssignment, or the cast throws ClassCastException.
     */
    public void setCurrentAssignment(Assignment assignment) {
        currentAssignment = (CustomObjectAssignment) assignment;
    }

    /**
     * The custom object may be consumed by several consumers at once when its specification
     * allows its consumable to be shared.
     */
    public boolean isConsumableEntitySharable() {
        // False when there is no specification; otherwise the specification's consumable-sharing
        // flag decides.
        return specification != null && specification.getConsumableMayBeShared();
    }

    /**
     * Example: "Custom Object CO-1 Rack". With both id and name null, string concatenation gives
     * "Custom Object null".
     */
    public String getEntityDescription() {
        return "Custom Object " + getDisplayInfo();
    }

    public Set<CustomObjectCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<CustomObjectCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * The new characteristic belongs to this object only after it is added to getCharacteristics,
     * which writes CHAROWNER.
     */
    public CustomObjectCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(CustomObjectCharacteristic.class);
    }

    /**
     * Returns the roles of the custom object: a set of CustomObjectRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        // Stores the given set itself through a raw cast, so its elements are not checked to be
        // CustomObjectRole at this point.
        this.invRoles = (Set) invRoles;
    }

    /**
     * Creates a role through PersistenceHelper. It joins the object once it is added to the role
     * set and its roleEnabled side is set.
     */
    public CustomObjectRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(CustomObjectRole.class);
    }

    public Set<InvGroupRef> getGroups() {
        return groups;
    }

    /**
     * Returns the relations to the parent of the custom object (at most one).
     */
    public Set<CustomObjectCustomObjectRel> getFromCustomObjects() {
        return fromCustomObjects;
    }

    public void setFromCustomObjects(Set<CustomObjectCustomObjectRel> fromCustomObjects) {
        this.fromCustomObjects = fromCustomObjects;
    }

    /**
     * Returns the relations to the children of the custom object.
     */
    public Set<CustomObjectCustomObjectRel> getToCustomObjects() {
        return toCustomObjects;
    }

    public Set<PartyCustomObjectRel> getParty() {
        return party;
    }

    public Set<PlaceCustomObjectRel> getPlace() {
        return place;
    }

    public Set<NetNodeCustomObjectRel> getNetworkNodes() {
        return networkNodes;
    }

    public Set<NetEdgeCustomObjectRel> getNetworkEdges() {
        return networkEdges;
    }

    /**
     * While ignoreVersion is set, returns null without a lookup. Otherwise it passes the cached
     * version and the versions set to VersionDAO.ofContext and caches the result, so the next call
     * starts from that result.
     */
    public Version getVersionObject() {
        if (ignoreVersion) {
            return null;
        }
        biVersion = (CustomObjectVersion) VersionDAO.ofContext(biVersion, versions);
        return biVersion;
    }

    /**
     * Replaces the cached context version directly; the argument must be a CustomObjectVersion.
     */
    public void setVersionObject(Version version) {
        this.biVersion = (CustomObjectVersion) version;
    }

    /**
     * Same result as getVersionObject.
     */
    public Version getCurrentVersionObject() {
        return getVersionObject();
    }

    /**
     * Returns the context version only when it reports itself as not transient, and null
     * otherwise, including when ignoreVersion is set. The version must be Persistent for the cast
     * to succeed.
     */
    public Version getNonTransientVersionObject() {
        Version v = getVersionObject();
        return v != null && !((Persistent) v).isTransient() ? v : null;
    }

    public Set<CustomObjectVersion> getVersions() {
        return versions;
    }

    public boolean isIgnoreVersion() {
        return ignoreVersion;
    }

    public void setIgnoreVersion(boolean ignoreVersion) {
        this.ignoreVersion = ignoreVersion;
    }

    /**
     * True drops the cache, so the next getVersionObject calls VersionDAO.ofContext with null.
     * False leaves the cache as it is.
     */
    public void setVersionRemoved(boolean versionRemoved) {
        if (versionRemoved) {
            biVersion = null;
        }
    }

    /**
     * The version copies the fields itself, reading from this master; it must be a
     * CustomObjectVersion.
     */
    public void copyToVersionObject(Version version) {
        ((CustomObjectVersion) version).copyFromMaster(this);
    }
}
