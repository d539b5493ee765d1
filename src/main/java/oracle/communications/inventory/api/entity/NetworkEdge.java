/*
 * Persists an edge of a network topology: id, name, specification, states, validity period, its
 * network, and the relationship entities that tie it to nodes, pipes and custom objects. The
 * relationship sets and lists are mapped by the relationship entities' networkEdge field, so they
 * fill from those entities and are not cascaded, while roles cascade every operation. Two
 * lifecycle callbacks keep the network's in-memory edge collection in step: the edge joins it just
 * before it is persisted and leaves it just before it is removed.
 */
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
import javax.persistence.PreRemove;

import org.eclipse.persistence.annotations.Customizer;

import oracle.communications.inventory.api.Activity;
import oracle.communications.inventory.api.LifeCycleManaged;
import oracle.communications.inventory.api.ObjectState;
import oracle.communications.inventory.api.TimePeriod;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.inventory.api.entity.common.RoleEnabled;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.platform.persistence.AdminStateEnum;
import oracle.communications.platform.persistence.PersistenceHelper;
import oracle.communications.platform.persistence.impl.EntityField;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * An edge of a network between two of its nodes (through NetNodeNetEdgeRel), standing for pipes,
 * connectivities or custom objects; its association type says which.
 */
@Entity
@Customizer(InventoryGroup.ValidForQueryKeys.class)
public class NetworkEdge extends PersistentImpl implements RoleEnabled, TopologyObject, LifeCycleManaged {

    /**
     * Names the network attribute as an EntityField, so code can refer to it by field rather than
     * by a literal string.
     */
    public static final EntityField _network = new EntityField("network");

    private String id;

    private String name;

    @ManyToOne
    @JoinColumn(name = "SPECIFICATION")
    private NetworkEdgeSpecification specification;

    /**
     * A primitive boolean, so it is false until set.
     */
    private boolean noSpec;

    /**
     * Stored by constant name; setAdminState casts its argument to InventoryState.
     */
    @Enumerated(EnumType.STRING)
    private InventoryState adminState;

    @Enumerated(EnumType.STRING)
    private ObjectState objectState;

    @Enumerated(EnumType.STRING)
    private Activity activity;

    /**
     * Starts as an empty period; getValidFor rebuilds it if it was set to null.
     */
    @Embedded
    private TimePeriod validFor = new TimePeriod();

    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    @Enumerated(EnumType.STRING)
    private EdgeAssocType edgeAssocType;

    /**
     * Cascade ALL: persisting, merging or removing the edge does the same to its roles, whose
     * roleEnabled column owns the link.
     */
    @OneToMany(mappedBy = "roleEnabled", cascade = CascadeType.ALL)
    private Set<NetworkEdgeRole> invRoles = new InvHashSet<NetworkEdgeRole>();

    /**
     * Not cascaded: each NetNodeNetEdgeRel is persisted and removed on its own, and its
     * networkEdge field decides membership.
     */
    @OneToMany(mappedBy = "networkEdge")
    private Set<NetNodeNetEdgeRel> networkNodes = new InvHashSet<NetNodeNetEdgeRel>();

    /**
     * Filled from NetEdgePipeRel rows whose networkEdge is this edge.
     */
    @OneToMany(mappedBy = "networkEdge")
    private List<NetEdgePipeRel> pipe = new InvArrayList<NetEdgePipeRel>();

    @OneToMany(mappedBy = "networkEdge")
    private List<NetEdgeCustomObjectRel> customObject = new InvArrayList<NetEdgeCustomObjectRel>();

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
        // With id "E1" and name "Link" this gives "E1 Link"; a null id gives the name, a null name
        // gives the id, and both null give null.
        return id == null ? name : name == null ? id : id + " " + name;
    }

    public NetworkEdgeSpecification getSpecification() {
        return specification;
    }

    public void setSpecification(NetworkEdgeSpecification specification) {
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
        // Any AdminStateEnum other than an InventoryState fails with a ClassCastException; null
        // clears the state.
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
        // Keeps getValidFor from returning null after setValidFor(null).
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
     * Returns the roles: a set of NetworkEdgeRole.
     */
    @SuppressWarnings("rawtypes")
    public Set getInvRoles() {
        return invRoles;
    }

    @SuppressWarnings({ "unchecked", "rawtypes" })
    public void setInvRoles(Set<InventoryRole> invRoles) {
        // The raw cast checks no elements, so a set holding other InventoryRole types is taken as
        // is.
        this.invRoles = (Set) invRoles;
    }

    public NetworkEdgeRole makeInvRoleInstance() {
        // Returns a new role without tying it to this edge; setRoleEnabled must be called on it
        // for the roleEnabled column to point here.
        return PersistenceHelper.makeEntity(NetworkEdgeRole.class);
    }

    public EdgeAssocType getEdgeAssocType() {
        return edgeAssocType;
    }

    public void setEdgeAssocType(EdgeAssocType edgeAssocType) {
        this.edgeAssocType = edgeAssocType;
    }

    /**
     * Returns the relationships of the edge with its two nodes.
     */
    public Set<NetNodeNetEdgeRel> getNetworkNodes() {
        return networkNodes;
    }

    public void setNetworkNodes(Set<NetNodeNetEdgeRel> networkNodes) {
        this.networkNodes = networkNodes;
    }

    /**
     * Returns the relationships of the edge with the pipes it stands for.
     */
    public List<NetEdgePipeRel> getPipe() {
        return pipe;
    }

    /**
     * Returns the relationships of the edge with the custom objects it stands for.
     */
    public List<NetEdgeCustomObjectRel> getCustomObject() {
        return customObject;
    }

    /** A stored edge joins the edges of its network. */
    @PrePersist
    void joinNetwork() {
        // Runs when persist reaches this edge; the contains check stops a second add when the edge
        // is already listed, and an edge with no network is skipped.
        if (network != null && !network.getNetworkEdges().contains(this)) {
            network.getNetworkEdges().add(this);
        }
    }

    /** A removed edge leaves the edges of its network. */
    @PreRemove
    void leaveNetwork() {
        if (network != null) {
            // Changes only the network's collection in memory; the edge's own removal goes ahead
            // either way.
            network.getNetworkEdges().remove(this);
        }
    }
}
