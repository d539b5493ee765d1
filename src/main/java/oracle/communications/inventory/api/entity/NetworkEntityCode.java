/*
 * Persists a network entity code with its name, description, full network location entity code,
 * property location and optional logical device, and declares the named queries that look codes
 * up. The queries find codes by full code, optionally only at service locations, count codes with
 * a given name at a property location, and count the logical devices or pipe termination points
 * tied to codes. getId and getDisplayInfo both rest on the network location entity code, so a code
 * without one has no id.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Column;
import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.NamedQueries;
import javax.persistence.NamedQuery;

import oracle.communications.inventory.api.entity.common.NetworkEntityLocation;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A network entity code: a code, unique within its property location, that names a network entity
 * (a logical device, pipe termination points) at that location. Its network location entity code
 * is the full code by which it is found.
 */
@Entity
@NamedQueries({
    // Parameter names such as :ipName and :apropertyLocation must match what callers bind; each
    // COUNT query returns a Long, and a name count of 0 means no code of that name exists at that
    // property location.
    @NamedQuery(name = "NetworkEntityCode.findByNetworkLocationEntityCode",
            query = "SELECT o FROM NetworkEntityCode o WHERE o.networkLocationEntityCode = :ipName"),
    @NamedQuery(name = "NetworkEntityCode.findServiceLocationByNetworkLocationEntityCode",
            query = "SELECT o FROM NetworkEntityCode o WHERE o.propertyLocation.isServiceLocation = TRUE"
                    + " AND o.networkLocationEntityCode = :ipName"),
    @NamedQuery(name = "NetworkEntityCode.isNetworkEntityCodeUniqueForPlCount",
            query = "SELECT COUNT(o) FROM NetworkEntityCode o WHERE o.name = :anetworkEntityName"
                    + " AND o.propertyLocation = :apropertyLocation"),
    @NamedQuery(name = "NetworkEntityCode.logicaldeviceAssociatedToNetworkEntityCodeForPlCount",
            query = "SELECT COUNT(o) FROM NetworkEntityCode o WHERE o.propertyLocation = :apropertyLocation"
                    + " AND o.logicalDevice IS NOT NULL"),
    @NamedQuery(name = "NetworkEntityCode.pipeTerminationPointsAssociatedToNetworkEntityCodeForPlCount",
            query = "SELECT COUNT(o) FROM PipeTerminationPoint o WHERE o.networkEntityCode.propertyLocation = :apropertyLocation"),
    @NamedQuery(name = "NetworkEntityCode.pipeTerminationPointsAssociatedToNetworkEntityCodeCount",
            query = "SELECT COUNT(o) FROM PipeTerminationPoint o WHERE o.networkEntityCode = :anetworkEntityCode")
})
public class NetworkEntityCode extends PersistentImpl implements NetworkEntityLocation, TopologyObject {

    // Name the name and description attributes as EntityFields, so code can refer to them by
    // field.
    public static final EntityField _name = new EntityField("name");
    public static final EntityField _description = new EntityField("description");

    private String name;

    // The description column holds up to 4000 characters.
    @Column(length = 4000)
    private String description;

    // The full code; the two find queries match on it exactly, and getId returns it.
    private String networkLocationEntityCode;

    // Many codes may share one property location; the count queries filter on this column.
    @ManyToOne
    @JoinColumn(name = "PROPERTYLOCATION")
    private PropertyLocation propertyLocation;

    // Optional; the logical-device count query counts only codes where this is not null.
    @ManyToOne
    @JoinColumn(name = "LOGICALDEVICE")
    private LogicalDevice logicalDevice;

    /**
     * The code has no id of its own: its network location entity code identifies it.
     */
    public String getId() {
        // Null until setNetworkLocationEntityCode is called.
        return networkLocationEntityCode;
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

    public String getNetworkLocationEntityCode() {
        return networkLocationEntityCode;
    }

    public void setNetworkLocationEntityCode(String networkLocationEntityCode) {
        this.networkLocationEntityCode = networkLocationEntityCode;
    }

    /**
     * Returns the network location entity code, or the name when that is not set.
     */
    public String getDisplayInfo() {
        // With code "ABC" and name "X" this gives "ABC"; with the code null it gives "X", and with
        // both null it gives null.
        return networkLocationEntityCode != null ? networkLocationEntityCode : name;
    }

    public PropertyLocation getPropertyLocation() {
        return propertyLocation;
    }

    public void setPropertyLocation(PropertyLocation propertyLocation) {
        this.propertyLocation = propertyLocation;
    }

    public LogicalDevice getLogicalDevice() {
        return logicalDevice;
    }

    public void setLogicalDevice(LogicalDevice logicalDevice) {
        this.logicalDevice = logicalDevice;
    }
}
