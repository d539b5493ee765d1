/*
 * Holds a network's own data (identity, specification, states, validity period, protection, ring
 * and topology kinds) and links it to its characteristics, roles, configuration versions, nodes,
 * edges, places and the node links that nest it in other networks. Characteristics and roles are
 * saved with the network, configuration versions are only deleted with it, and nodes, edges,
 * places and nesting links are stored from their own side through their network field. The current
 * assignment is kept as a stored entity id plus an unstored cached object. getCurrentAssignment
 * reloads that object through the type registry when it is missing or stale, and
 * setCurrentAssignment keeps the two in step.
 */
package oracle.communications.inventory.api.entity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Column;
import javax.persistence.DiscriminatorColumn;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.Inheritance;
import javax.persistence.InheritanceType;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;
import javax.persistence.Transient;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.ConsumerData;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.Assignment;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.ConfigurationReferenceEnabled;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.LogicalResource;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.PersistenceManagerInternal;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A network: its nodes and edges, its configurations and its protection and topology kinds. Root
 * of the networks (service networks, virtual networks), each with its own table.
 */
@Entity
@Inheritance(strategy = InheritanceType.JOINED)
@DiscriminatorColumn(length = 64)
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class Network extends PersistentImpl implements LogicalResource, ConsumableResource, Configurable,
        ConfigurationReferenceEnabled, RoleEnabled, TopologyObject, LifeCycleManaged,
        CharacteristicExtensible<NetworkCharacteristic> {

    /**
     * EntityField handles that name the mapped fields networkNodes and networkEdges.
     */
    public static final EntityField _networkNodes = new EntityField("networkNodes");
    public static final EntityField _networkEdges = new EntityField("networkEdges");

    private String id;

    private String name;

    @Column(length = 4000)
    private String description;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private NetworkSpecification specification;

    /**
     * Set when the network is kept without a specification. Nothing in this class checks it
     * against the specification field.
     */
    private boolean noSpec;

    /**
     * Stored by constant name. setAdminState only accepts InventoryState values.
     */
    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Starts as an empty period. getValidFor recreates it if it was set to null, so that getter
     * never returns null.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    private boolean isWorkspaceNetwork;

    private boolean enforceSameChannelAssignment;

    @Enumerated(EnumType.STRING)
    private ProtectionType protectionType;

    @Enumerated(EnumType.STRING)
    private RingType ringType;

    @Enumerated(EnumType.STRING)
    private NetworkTopology networkTopology;

    /** The entity id of the current assignment; its class is the type registry's assignment class for networks. */
    private Long currentAssignment;

    /**
     * Unstored cache of the object whose id is in currentAssignment. It is not saved, nor kept
     * through Java serialization, and getCurrentAssignment rebuilds it on demand.
     */
    @Transient
    private transient Assignment currentAssignmentObject;

    /**
     * Owned outright: characteristics are saved and removed with the network, and one taken out of
     * this set is deleted by orphan removal.
     */
    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<NetworkCharacteristic> characteristics = new InvHashSet<NetworkCharacteristic>();

    /**
     * Mapped by the role's roleEnabled field, so a role is only stored here if it refers to this
     * network. Every operation cascades, but taking a role out of the set does not delete it.
     */
    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<NetworkRole> invRoles = new InvHashSet<NetworkRole>();

    /**
     * Only removal cascades. Deleting the network deletes its versions, but a new version is
     * persisted on its own and must set its network field. Versions load in ascending version
     * order.
     */
    @OneToMany(mappedBy = "network", cascade = CascadeType.REMOVE)
    @OrderBy("versionNumber")
    private List<NetworkConfigurationVersion> configurations = new InvArrayList<NetworkConfigurationVersion>();

    /**
     * Not cascaded and mapped by the node's network field. Adding a node to this set in memory is
     * only stored if the node's own network is set.
     */
    @OneToMany(mappedBy = "network")
    private Set<NetworkNode> networkNodes = new InvHashSet<NetworkNode>();

    /**
     * The same holds for edges, places and nesting links below: each is stored only through its
     * own network field.
     */
    @OneToMany(mappedBy = "network")
    private List<NetworkEdge> networkEdges = new InvArrayList<NetworkEdge>();

    @OneToMany(mappedBy = "network")
    private Set<PlaceNetworkRel> place = new InvHashSet<PlaceNetworkRel>();

    @OneToMany(mappedBy = "network")
    private Set<NetNodeNetworkRel> networkNetNodes = new InvHashSet<NetNodeNetworkRel>();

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
        // For example, id "N1" and name "Core" give "N1 Core", id only gives "N1", name only gives
        // "Core", and neither gives null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public NetworkSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(NetworkSpecification specification) {
        this.specification = specification;
    }

    public boolean getNoSpec() {
        return noSpec;
    }

    public void setNoSpec(boolean noSpec) {
        this.noSpec = noSpec;
    }

    public InventoryState getAdminState() {
        return adminState;
    }

    public void setAdminState(AdminStateEnum adminState) {
        // The cast fails with ClassCastException for any AdminStateEnum that is not an
        // InventoryState. Null is accepted.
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

    public TimePeriod getValidFor() {
        if (validFor == null) {
            validFor = new TimePeriod();
        }
        return validFor;
    }

    public void setValidFor(TimePeriod validFor) {
        this.validFor = validFor;
    }

    public boolean getIsWorkspaceNetwork() {
        return isWorkspaceNetwork;
    }

    public void setIsWorkspaceNetwork(boolean isWorkspaceNetwork) {
        this.isWorkspaceNetwork = isWorkspaceNetwork;
    }

    public boolean getEnforceSameChannelAssignment() {
        return enforceSameChannelAssignment;
    }

    public void setEnforceSameChannelAssignment(boolean enforceSameChannelAssignment) {
        this.enforceSameChannelAssignment = enforceSameChannelAssignment;
    }

    public ProtectionType getProtectionType() {
        return protectionType;
    }

    public void setProtectionType(ProtectionType protectionType) {
        this.protectionType = protectionType;
    }

    public RingType getRingType() {
        return ringType;
    }

    public void setRingType(RingType ringType) {
        this.ringType = ringType;
    }

    public NetworkTopology getNetworkTopology() {
        return networkTopology;
    }

    public void setNetworkTopology(NetworkTopology networkTopology) {
        this.networkTopology = networkTopology;
    }

    public Assignment getCurrentAssignment() {
        // The assignment is reloaded only when an id is stored and the cache is empty or stale.
        // With id 42 and a cached object of id 42, the cache is returned. With a cached id of 41,
        // the cache is dropped and the object is looked up again. With no id stored, the cache is
        // returned as is, including an assignment that was set before it had an entity id.
        if (currentAssignment != null && (currentAssignmentObject == null
                || !currentAssignment.equals(currentAssignmentObject.getEntityId()))) {
            currentAssignmentObject = null;
            // The assignment class for networks comes from the consumer map entry for
            // Network.class. If there is no entry, the method returns null even though an id is
            // stored.
            ConsumerData data = (ConsumerData) PersistenceHelper.getTypeRegistry().getConsumerMap().get(Network.class);
            if (data != null) {
                // The lookup uses the class and id through the persistence manager that
                // PersistenceHelper makes.
                currentAssignmentObject = (Assignment) ((PersistenceManagerInternal) PersistenceHelper
                        .makePersistenceManager()).getObjectById(data.getAssignmentClass(), currentAssignment);
            }
        }
        return currentAssignmentObject;
    }

    public void setCurrentAssignment(Assignment assignment) {
        currentAssignmentObject = assignment;
        // Storing the entity id lets the link outlive the cached object. A null assignment clears
        // both fields.
        currentAssignment = assignment == null ? null : assignment.getEntityId();
    }

    /**
     * The network may be consumed by several consumers at once when its specification allows
     * its consumable to be shared.
     */
    public boolean isConsumableEntitySharable() {
        // A null specification, or a flag that is null or false, gives false.
        return specification != null && Boolean.TRUE.equals(specification.getConsumableMayBeShared());
    }

    public String getEntityDescription() {
        return "Network " + getDisplayInfo();
    }

    /**
     * A network may consume resources that other consumers consume as well.
     */
    public boolean doesConsumerAllowSharedConsumption() {
        return true;
    }

    public Set<NetworkCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<NetworkCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public NetworkCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(NetworkCharacteristic.class);
    }

    /**
     * Returns the roles of the network: a set of NetworkRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        // Unchecked cast. The set is stored as the role set, whose mapping holds NetworkRole
        // objects.
        this.invRoles = (Set) invRoles;
    }

    public NetworkRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(NetworkRole.class);
    }

    /**
     * Returns the configuration versions of the network, by version number, as an ArrayList
     * (the list type its readers cast to, also once read from the store).
     */
    public List<NetworkConfigurationVersion> getConfigurations() {
        // Any other list type is replaced by an ArrayList copy with the same elements in the same
        // order. The copy stays in the field, so later calls return it directly.
        if (!(configurations instanceof ArrayList)) {
            configurations = new ArrayList<NetworkConfigurationVersion>(configurations);
        }
        return configurations;
    }

    public void sortConfigurations() {
        // Sorts in place with the highest version number first. For example, versions 1, 3, 2
        // become 3, 2, 1, the reverse of the load order set by OrderBy.
        Collections.sort(configurations, Comparator.comparingInt(NetworkConfigurationVersion::getVersionNumber).reversed());
    }

    public Set<NetworkNode> getNetworkNodes() {
        return networkNodes;
    }

    public void setNetworkNodes(Set<NetworkNode> networkNodes) {
        this.networkNodes = networkNodes;
    }

    public List<NetworkEdge> getNetworkEdges() {
        return networkEdges;
    }

    public void setNetworkEdges(List<NetworkEdge> networkEdges) {
        this.networkEdges = networkEdges;
    }

    /**
     * Returns the relationships of the network with places.
     */
    public Set<PlaceNetworkRel> getPlace() {
        return place;
    }

    /**
     * Returns the relationships that make this network a node of other networks.
     */
    public Set<NetNodeNetworkRel> getNetworkNetNodes() {
        // Mapped by the network field of NetNodeNetworkRel. Each entry links this network to a
        // node that stands for it inside another network.
        return networkNetNodes;
    }
}
