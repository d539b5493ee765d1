package oracle.communications.inventory.api.entity;

import java.util.List;
import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Embedded;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.PrePersist;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.CharacteristicExtensible;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A node of a network: its kind and the entities it stands for (devices, equipment, interfaces,
 * ports, networks, custom objects, ...), related through one relationship entity per kind.
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class NetworkNode extends PersistentImpl implements RoleEnabled, TopologyObject, LifeCycleManaged,
        CharacteristicExtensible<NetworkNodeCharacteristic> {

    public static final EntityField _network = new EntityField("network");

    private String id;

    private String name;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private NetworkNodeSpecification specification;

    private boolean noSpec;

    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    @Embedded
    private TimePeriod validFor = new TimePeriod();

    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    @Enumerated(EnumType.STRING)
    private NodeType nodeType;

    @OneToMany(cascade = CascadeType.ALL, orphanRemoval = true)
    @JoinColumn(name = "CHAROWNER")
    private Set<NetworkNodeCharacteristic> characteristics = new InvHashSet<NetworkNodeCharacteristic>();

    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<NetworkNodeRole> invRoles = new InvHashSet<NetworkNodeRole>();

    @OneToMany(mappedBy = "networkNode")
    private Set<NetNodeNetEdgeRel> networkEdges = new InvHashSet<NetNodeNetEdgeRel>();

    @OneToMany(mappedBy = "networkNode", cascade = CascadeType.REMOVE)
    private Set<PlaceNetworkNodeRel> place = new InvHashSet<PlaceNetworkNodeRel>();

    @OneToMany(mappedBy = "networkNode", cascade = CascadeType.REMOVE)
    private List<PartyNetworkNodeRel> party = new InvArrayList<PartyNetworkNodeRel>();

    @OneToMany(mappedBy = "networkNode", cascade = CascadeType.REMOVE)
    private List<NetNodeNetworkRel> netNodeNetwork = new InvArrayList<NetNodeNetworkRel>();

    @OneToMany(mappedBy = "networkNode", cascade = CascadeType.REMOVE)
    private List<NetNodeLogicalDeviceRel> logicalDevice = new InvArrayList<NetNodeLogicalDeviceRel>();

    @OneToMany(mappedBy = "networkNode", cascade = CascadeType.REMOVE)
    private List<NetNodePhysicalDeviceRel> physicalDevice = new InvArrayList<NetNodePhysicalDeviceRel>();

    @OneToMany(mappedBy = "networkNode", cascade = CascadeType.REMOVE)
    private List<NetNodeEquipmentRel> equipment = new InvArrayList<NetNodeEquipmentRel>();

    @OneToMany(mappedBy = "networkNode", cascade = CascadeType.REMOVE)
    private List<NetNodeDeviceInterfaceRel> deviceInterface = new InvArrayList<NetNodeDeviceInterfaceRel>();

    @OneToMany(mappedBy = "networkNode", cascade = CascadeType.REMOVE)
    private List<NetNodePhysicalPortRel> physicalPort = new InvArrayList<NetNodePhysicalPortRel>();

    @OneToMany(mappedBy = "networkNode", cascade = CascadeType.REMOVE)
    private List<NetNodeCustomObjectRel> customObject = new InvArrayList<NetNodeCustomObjectRel>();

    @OneToMany(mappedBy = "networkNode", cascade = CascadeType.REMOVE)
    private List<NetNodeCustomNetworkAddressRel> customNetworkAddress = new InvArrayList<NetNodeCustomNetworkAddressRel>();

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

    /**
     * Returns the id followed by the name, whichever of them is set.
     */
    public String getDisplayInfo() {
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public NetworkNodeSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(NetworkNodeSpecification specification) {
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

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }

    /**
     * Returns the roles: a set of NetworkNodeRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        this.invRoles = (Set) invRoles;
    }

    public NetworkNodeRole makeInvRoleInstance() {
        return PersistenceHelper.makeEntity(NetworkNodeRole.class);
    }

    public NodeType getNodeType() {
        return nodeType;
    }

    public void setNodeType(NodeType nodeType) {
        this.nodeType = nodeType;
    }

    public Set<NetworkNodeCharacteristic> getCharacteristics() {
        return characteristics;
    }

    public void setCharacteristics(Set<NetworkNodeCharacteristic> characteristics) {
        this.characteristics = characteristics;
    }

    public NetworkNodeCharacteristic makeCharacteristicInstance() {
        return PersistenceHelper.makeEntity(NetworkNodeCharacteristic.class);
    }

    /**
     * Returns the relationships of the node with the edges that end at it.
     */
    public Set<NetNodeNetEdgeRel> getNetworkEdges() {
        return networkEdges;
    }

    /**
     * Returns the relationships of the node with places.
     */
    public Set<PlaceNetworkNodeRel> getPlace() {
        return place;
    }

    /**
     * Returns the relationships of the node with parties.
     */
    public List<PartyNetworkNodeRel> getParty() {
        return party;
    }

    /**
     * Returns the relationships of the node with the networks it stands for.
     */
    public List<NetNodeNetworkRel> getNetNodeNetwork() {
        return netNodeNetwork;
    }

    /**
     * Returns the relationships of the node with the logical devices it stands for.
     */
    public List<NetNodeLogicalDeviceRel> getLogicalDevice() {
        return logicalDevice;
    }

    /**
     * Returns the relationships of the node with the physical devices it stands for.
     */
    public List<NetNodePhysicalDeviceRel> getPhysicalDevice() {
        return physicalDevice;
    }

    /**
     * Returns the relationships of the node with the equipment it stands for.
     */
    public List<NetNodeEquipmentRel> getEquipment() {
        return equipment;
    }

    /**
     * Returns the relationships of the node with the device interfaces it stands for.
     */
    public List<NetNodeDeviceInterfaceRel> getDeviceInterface() {
        return deviceInterface;
    }

    /**
     * Returns the relationships of the node with the physical ports it stands for.
     */
    public List<NetNodePhysicalPortRel> getPhysicalPort() {
        return physicalPort;
    }

    /**
     * Returns the relationships of the node with the custom objects it stands for.
     */
    public List<NetNodeCustomObjectRel> getCustomObject() {
        return customObject;
    }

    /**
     * Returns the relationships of the node with the custom network addresses it stands for.
     */
    public List<NetNodeCustomNetworkAddressRel> getCustomNetworkAddress() {
        return customNetworkAddress;
    }

    /** A new node joins the nodes of its network. */
    @PrePersist
    void addToNetwork() {
        if (network != null && !network.getNetworkNodes().contains(this)) {
            network.getNetworkNodes().add(this);
        }
    }
}
