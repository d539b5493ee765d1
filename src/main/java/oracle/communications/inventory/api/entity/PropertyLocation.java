/*
 * Maps a property location row with its identifiers, network location code, flags, owned property
 * addresses and current assignment. The addresses hang on a one-way one-to-many whose join column
 * PROPERTYLOCATION lives in the address rows, and their lifecycle follows the location's. The
 * current assignment is kept as a stored entity id plus a transient cached object.
 * getCurrentAssignment resolves the id on demand through the type registry, and
 * setCurrentAssignment keeps the two in step. Whether the location may be shared as a consumable
 * comes from its specification.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;
import javax.persistence.OneToMany;
import javax.persistence.Table;
import javax.persistence.Transient;

import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManagerInternal;

/**
 * A property location: a geographic location given by its property addresses, which can be a
 * service location and, with a network location code, a network location. Its row is in
 * GEOGRAPHICPLACE, where the native SQL of the location search reads it (NAME, NETWORKLOCATIONCODE,
 * ISSERVICELOCATION, ...). The named queries are those the location manager runs.
 */
@Entity
@Table(name = "GEOGRAPHICPLACE")
@NamedQueries({
    // Each query's named parameter must be bound under exactly that name. The count queries return
    // numbers that callers compare themselves. The last four report how many logical devices,
    // equipment, physical devices or pipe termination points still point at a given location.
    @NamedQuery(name = "PropertyLocation.findByNetworkLocationCode",
            query = "SELECT o FROM PropertyLocation o WHERE o.networkLocationCode = :ipName"),
    @NamedQuery(name = "PropertyLocation.findServiceLocationByName",
            query = "SELECT o FROM PropertyLocation o WHERE o.isServiceLocation = TRUE AND o.name = :ipName"),
    @NamedQuery(name = "PropertyLocation.networkLocationCodeUniqueCount",
            query = "SELECT COUNT(o) FROM PropertyLocation o WHERE o.networkLocationCode = :alocationCodeName"),
    @NamedQuery(name = "PropertyLocation.propertyLocationIdentifierUniqueCount",
            query = "SELECT COUNT(o) FROM PropertyLocation o WHERE o.propertyLocationIdentifier = :apropertyLocIdentifier"),
    @NamedQuery(name = "PropertyLocation.isServiceLocationUnique",
            query = "SELECT COUNT(o) FROM PropertyLocation o WHERE o.isServiceLocation = TRUE AND o.name = :aPropLocName"),
    @NamedQuery(name = "PropertyLocation.logicaldeviceAssociatedToNetworkLocationCount",
            query = "SELECT COUNT(o) FROM LogicalDevice o WHERE o.propertyLocation = :apropertyLocation"),
    @NamedQuery(name = "PropertyLocation.equipmentAssociatedToNetworkLocationCount",
            query = "SELECT COUNT(o) FROM Equipment o WHERE o.propertyLocation = :apropertyLocation"),
    @NamedQuery(name = "PropertyLocation.physicalDeviceAssociatedToNetworkLocationCount",
            query = "SELECT COUNT(o) FROM PhysicalDevice o WHERE o.propertyLocation = :apropertyLocation"),
    @NamedQuery(name = "PropertyLocation.pipeTerminationPointsAssociatedToNetworkLocationCount",
            query = "SELECT COUNT(o) FROM PipeTerminationPoint o WHERE o.propertyLocation = :apropertyLocation")
})
public class PropertyLocation extends GeographicLocation implements NetworkEntityLocation, ConsumableResource {

    private String propertyLocationIdentifier;

    // Only null marks a location as not a network location; isNetworkLocation treats an empty
    // string as a code.
    private String networkLocationCode;

    private boolean isServiceLocation;

    private boolean isUserNamed;

    private boolean isNetworkLocationNamed;

    private boolean areGeocoordinatesLocked;

    private boolean hasNonValidatedAddress;

    private boolean hasNonAcceptedAddress;

    // Cascade ALL and orphan removal mean that persisting or removing the location does the same
    // to its addresses, and dropping an address from this set deletes its row.
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "PROPERTYLOCATION")
    private Set<PropertyAddress> propertyAddresses = new InvHashSet<PropertyAddress>();

    /**
     * The entity id of the current assignment, in GL_CURRENTASSIGNMENT: the column the managers'
     * native SQL writes for a geographic location. Its class is the assignment class that the type
     * registry's consumer data gives for property locations.
     */
    @Column(name = "GL_CURRENTASSIGNMENT")
    private Long currentAssignment;

    // Caches the object for currentAssignment. It is transient, so it is neither stored nor
    // serialized, and it is checked against the id before use.
    @Transient
    private transient Assignment currentAssignmentObject;

    public String getPropertyLocationIdentifier() {
        return propertyLocationIdentifier;
    }

    public void setPropertyLocationIdentifier(String propertyLocationIdentifier) {
        this.propertyLocationIdentifier = propertyLocationIdentifier;
    }

    public String getNetworkLocationCode() {
        return networkLocationCode;
    }

    public void setNetworkLocationCode(String networkLocationCode) {
        this.networkLocationCode = networkLocationCode;
    }

    /**
     * A location with a network location code is a network location.
     */
    public boolean isNetworkLocation() {
        return networkLocationCode != null;
    }

    public boolean getIsServiceLocation() {
        return isServiceLocation;
    }

    public void setIsServiceLocation(boolean isServiceLocation) {
        this.isServiceLocation = isServiceLocation;
    }

    public boolean getIsUserNamed() {
        return isUserNamed;
    }

    public void setIsUserNamed(boolean isUserNamed) {
        this.isUserNamed = isUserNamed;
    }

    public boolean getIsNetworkLocationNamed() {
        return isNetworkLocationNamed;
    }

    public void setIsNetworkLocationNamed(boolean isNetworkLocationNamed) {
        this.isNetworkLocationNamed = isNetworkLocationNamed;
    }

    public boolean getAreGeocoordinatesLocked() {
        return areGeocoordinatesLocked;
    }

    public void setAreGeocoordinatesLocked(boolean areGeocoordinatesLocked) {
        this.areGeocoordinatesLocked = areGeocoordinatesLocked;
    }

    public boolean getHasNonValidatedAddress() {
        return hasNonValidatedAddress;
    }

    public void setHasNonValidatedAddress(boolean hasNonValidatedAddress) {
        this.hasNonValidatedAddress = hasNonValidatedAddress;
    }

    public boolean getHasNonAcceptedAddress() {
        return hasNonAcceptedAddress;
    }

    public void setHasNonAcceptedAddress(boolean hasNonAcceptedAddress) {
        this.hasNonAcceptedAddress = hasNonAcceptedAddress;
    }

    public Set<PropertyAddress> getPropertyAddresses() {
        return propertyAddresses;
    }

    public void setPropertyAddresses(Set<PropertyAddress> propertyAddresses) {
        this.propertyAddresses = propertyAddresses;
    }

    /**
     * Returns the relationships of the location with network nodes.
     */
    public Set<PlaceNetworkNodeRel> getNetworkNodes() {
        // Returns the same set as getNetworkNodeRels; only the name differs.
        return getNetworkNodeRels();
    }

    public Assignment getCurrentAssignment() {
        // The cache is reloaded when an id is stored and either nothing is cached or the cached id
        // differs. Example: the column holds 42 while the cache still holds assignment 17. With a
        // null id, the cache is returned as it stands.
        if (currentAssignment != null && (currentAssignmentObject == null
                || !currentAssignment.equals(currentAssignmentObject.getEntityId()))) {
            // The cache is cleared first so that, when no consumer data is registered, the method
            // returns null rather than a stale assignment.
            currentAssignmentObject = null;
            // The lookup happens on each reload, keyed by PropertyLocation.class, so instances of
            // any subclass use the same registry entry.
            ConsumerData data = (ConsumerData) PersistenceHelper.getTypeRegistry().getConsumerMap()
                    .get(PropertyLocation.class);
            if (data != null) {
                // The registered assignment class must implement Assignment, or this cast throws
                // ClassCastException.
                currentAssignmentObject = (Assignment) ((PersistenceManagerInternal) PersistenceHelper
                        .makePersistenceManager()).getObjectById(data.getAssignmentClass(), currentAssignment);
            }
        }
        return currentAssignmentObject;
    }

    public void setCurrentAssignment(Assignment assignment) {
        // The method sets the object and its id together, so the next getCurrentAssignment finds
        // them matching and does no lookup. Passing null clears both.
        currentAssignmentObject = assignment;
        currentAssignment = assignment == null ? null : assignment.getEntityId();
    }

    /**
     * The location may be consumed by several consumers at once when its specification allows
     * its consumable to be shared.
     */
    public boolean isConsumableEntitySharable() {
        // A location without a specification is not sharable, and Boolean.TRUE.equals counts a
        // null flag as false, so only an explicit true makes it sharable.
        return getSpecification() != null && Boolean.TRUE.equals(getSpecification().getConsumableMayBeShared());
    }

    public String getEntityDescription() {
        // Example: with display info "Main St Depot", this returns "PropertyLocation Main St
        // Depot".
        return "PropertyLocation " + getDisplayInfo();
    }
}
