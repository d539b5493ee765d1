/*
 * Base entity of every place kind, mapped single-table so each subclass is a row of
 * GEOGRAPHICPLACE. It holds identifying text (id, name, formatted identifier), coordinates kept as
 * strings, a validity period, a specification, characteristics, parent and child links through
 * PlaceRel rows, roles, versioned configurations, and relationship rows to networks, nodes,
 * equipment and devices. Cascades differ by collection: characteristics are fully owned, place
 * links cascade only persist and merge, roles cascade everything, and the remaining relationship
 * sets have no cascade. Relationship getters hand out copies, while the other collections are
 * returned as the live fields.
 */
package oracle.communications.inventory.api.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Table;
import javax.persistence.Temporal;
import javax.persistence.TemporalType;

import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.Place;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A geographic place: the root of the places (locations, sites, addresses, address ranges,
 * property locations and property addresses). All places are rows of the one table
 * GEOGRAPHICPLACE, as the native SQL of the location search reads location and address columns
 * from it.
 */
@Entity
@Table(name = "GEOGRAPHICPLACE")
@Inheritance(strategy = InheritanceType.SINGLE_TABLE)
public abstract class GeographicPlace extends PersistentImpl implements Place, TopologyObject, RoleEnabled,
        Configurable, ConfigurationReferenceEnabled, CharacteristicExtensible<PlaceCharacteristic> {

    /**
     * These constants carry the attribute names as strings, which must match the field names
     * below, so renaming latitude or longitude means changing them too.
     */
    public static final EntityField _latitude = new EntityField("latitude");
    public static final EntityField _longitude = new EntityField("longitude");

    private String id;

    private String name;

    /**
     * Description is mapped to a 4000-character column. Longer text fails when written rather than
     * being cut here.
     */
    @Column(length = 4000)
    private String description;

    private String formattedIdentifier;

    /**
     * Coordinates are free text, and nothing in this class parses or range-checks them.
     */
    private String latitude;

    private String longitude;

    private String vertical;

    private String horizontal;

    /**
     * TIMESTAMP keeps the time of day as well as the date.
     */
    @Temporal(TemporalType.TIMESTAMP)
    private Date lastModifiedDate;

    /**
     * Initialised so a new place starts with an empty period. setValidFor can still store null,
     * which getValidFor repairs.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private PlaceSpecification specification;

    /**
     * Owned one-way through the CHAROWNER column on the characteristic rows: every operation
     * cascades, and orphanRemoval deletes a characteristic as soon as it leaves this set.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<PlaceCharacteristic> characteristics = new InvHashSet<PlaceCharacteristic>();

    /**
     * PlaceRel rows whose child is this place. Only persist and merge cascade, so removing a place
     * does not remove these rows; they must be deleted on their own.
     */
    @OneToMany(mappedBy = "child", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private Set<PlaceRel> parentPlaces = new InvHashSet<PlaceRel>();

    /**
     * PlaceRel rows whose parent is this place, with the same persist-and-merge-only cascade as
     * parentPlaces.
     */
    @OneToMany(mappedBy = "parent", cascade = { CascadeType.PERSIST, CascadeType.MERGE })
    private Set<PlaceRel> childPlaces = new InvHashSet<PlaceRel>();

    /**
     * Every operation cascades, so removing the place removes its roles. There is no
     * orphanRemoval, so dropping a role from the set does not by itself delete it.
     */
    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<PlaceRole> invRoles = new InvHashSet<PlaceRole>();

    /**
     * Loaded in ascending versionNumber order. sortConfigurations reverses this in memory.
     */
    @OneToMany(mappedBy = "place")
    @OrderBy("versionNumber")
    private List<PlaceConfigurationVersion> configurations = new InvArrayList<PlaceConfigurationVersion>();

    /**
     * No cascade on this set or the four below. Relationship rows are persisted and removed
     * through themselves, not through the place.
     */
    @OneToMany(mappedBy = "geographicPlace")
    private Set<PlaceNetworkNodeRel> networkNodeRels = new InvHashSet<PlaceNetworkNodeRel>();

    @OneToMany(mappedBy = "geographicPlace")
    private Set<PlaceNetworkRel> networkRels = new InvHashSet<PlaceNetworkRel>();

    @OneToMany(mappedBy = "geographicPlace")
    private Set<PlaceEquipmentRel> placeEquipmentRels = new InvHashSet<PlaceEquipmentRel>();

    @OneToMany(mappedBy = "geographicPlace")
    private Set<PlaceLogicalDeviceRel> placeLogicalDeviceRels = new InvHashSet<PlaceLogicalDeviceRel>();

    @OneToMany(mappedBy = "geographicPlace")
    private Set<PlacePhysicalDeviceRel> placePhysicalDeviceRels = new InvHashSet<PlacePhysicalDeviceRel>();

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
        // For id "P1" and name "Main" this gives "P1 Main". With only one of them set it gives
        // that one, and with neither it gives null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public String getFormattedIdentifier() {
        return formattedIdentifier;
    }

    public void setFormattedIdentifier(String formattedIdentifier) {
        this.formattedIdentifier = formattedIdentifier;
    }

    public String getLatitude() {
        return latitude;
    }

    public void setLatitude(String latitude) {
        this.latitude = latitude;
    }

    public String getLongitude() {
        return longitude;
    }

    public void setLongitude(String longitude) {
        this.longitude = longitude;
    }

    public String getVertical() {
        return vertical;
    }

    public void setVertical(String vertical) {
        this.vertical = vertical;
    }

    public String getHorizontal() {
        return horizontal;
    }

    public void setHorizontal(String horizontal) {
        this.horizontal = horizontal;
    }

    public Date getLastModifiedDate() {
        return lastModifiedDate;
    }

    public void setLastModifiedDate(Date lastModifiedDate) {
        this.lastModifiedDate = lastModifiedDate;
    }

    public TimePeriod getValidFor() {
        // Rebuilds an empty period when the field is null and keeps it on the place, so callers
        // can set dates on the result without a null check.
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public PlaceSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(PlaceSpecification specification) {
        this.specification = specification;
    }

    public Set<PlaceCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<PlaceCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    /**
     * The new characteristic is only created, not added. The caller must put it into
     * getCharacteristics() itself.
     */
    public PlaceCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(PlaceCharacteristic.class);
    }

    /**
     * Returns the relationships to the parents of the place.
     */
    public Set<PlaceRel> getParentPlaces() {
        return parentPlaces;
    }

    public void setParentPlaces(Set<PlaceRel> parentPlaces) {
        this.parentPlaces = parentPlaces;
    }

    /**
     * Returns the relationships to the children of the place.
     */
    public Set<PlaceRel> getChildPlaces() {
        return childPlaces;
    }

    public void setChildPlaces(Set<PlaceRel> childPlaces) {
        this.childPlaces = childPlaces;
    }

    /**
     * Returns the roles of the place: a set of PlaceRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        // The raw cast does not check elements, so an element that is not a PlaceRole fails only
        // later, when it is read as one.
        this.invRoles = (Set) invRoles;
    }

    /**
     * As with characteristics, the role is only created; linking it to this place is left to the
     * caller.
     */
    public PlaceRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(PlaceRole.class);
    }

    /**
     * Returns the configuration versions of the place, by version number, as an ArrayList
     * (the list type its readers cast to, also once read from the store).
     */
    public List<PlaceConfigurationVersion> getConfigurations() {
        // The field is replaced once by an ArrayList copy of the same elements, and later calls
        // return that same list without copying again.
        if (!(configurations instanceof ArrayList)) {
            configurations = new ArrayList<PlaceConfigurationVersion>(configurations);
        }
        return configurations;
    }

    public void sortConfigurations() {
        // Sorts the field in place with the highest version first, so versions 1, 2, 3 become 3,
        // 2, 1. Called before getConfigurations, it sorts the list as loaded rather than the
        // ArrayList copy.
        Collections.sort(configurations, Comparator.comparingInt(PlaceConfigurationVersion::getVersionNumber).reversed());
    }

    /**
     * A place may consume resources that other consumers consume as well.
     */
    public boolean doesConsumerAllowSharedConsumption() {
        return true;
    }

    /*
     * The relationships of the place with other entities are owned by the relationship rows; the
     * getters below return a copy of them as a HashSet, which is what their readers cast to.
     */

    public Set<PlaceNetworkNodeRel> getNetworkNodeRels() {
        // Adding to or removing from the returned set leaves the place unchanged; create or delete
        // the relationship row instead.
        return new HashSet<PlaceNetworkNodeRel>(networkNodeRels);
    }

    public Set<PlaceNetworkRel> getNetworkRels() {
        return new HashSet<PlaceNetworkRel>(networkRels);
    }

    public Set<PlaceEquipmentRel> getPlaceEquipmentRels() {
        return new HashSet<PlaceEquipmentRel>(placeEquipmentRels);
    }

    public Set<PlaceLogicalDeviceRel> getPlaceLogicalDeviceRels() {
        return new HashSet<PlaceLogicalDeviceRel>(placeLogicalDeviceRels);
    }

    public Set<PlacePhysicalDeviceRel> getPlacePhysicalDeviceRels() {
        return new HashSet<PlacePhysicalDeviceRel>(placePhysicalDeviceRels);
    }
}
