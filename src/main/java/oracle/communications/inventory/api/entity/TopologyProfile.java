/*
 * Names one entity by a class name and a reference string, and collects the profile nodes and
 * profile edges drawn for it. Both sets are inverse sides, owned by the topologyProfile field of
 * each child. Persisting, merging or removing the profile cascades to the children.
 */
package oracle.communications.inventory.api.entity;

import java.util.Set;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.OneToMany;

import oracle.communications.inventory.api.entity.common.InvHashSet;
import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * A topology profile: the nodes and edges of the topology drawn for one entity (its to entity,
 * named by class and object id).
 */
@Entity
public class TopologyProfile extends PersistentImpl {

    private String name;

    /**
     * Class and reference are plain strings rather than a mapped relation, so nothing here checks
     * that the named entity exists.
     */
    private String toEntityClass;

    private String toEntityRef;

    /**
     * There is no orphanRemoval, so dropping a node from this set does not delete the node. The
     * child owns the link, so an added node is linked only if its topologyProfile is also set.
     */
    @OneToMany(mappedBy = "topologyProfile", cascade = CascadeType.ALL)
    private Set<TopologyProfileNode> topologyProfileNodes = new InvHashSet<TopologyProfileNode>();

    /**
     * Edges follow the same rules, and TopologyProfileEdge.topologyProfile holds the
     * TOPOLOGYPROFILE column.
     */
    @OneToMany(mappedBy = "topologyProfile", cascade = CascadeType.ALL)
    private Set<TopologyProfileEdge> topologyProfileEdges = new InvHashSet<TopologyProfileEdge>();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getToEntityClass() {
        return toEntityClass;
    }

    public void setToEntityClass(String toEntityClass) {
        this.toEntityClass = toEntityClass;
    }

    public String getToEntityRef() {
        return toEntityRef;
    }

    public void setToEntityRef(String toEntityRef) {
        this.toEntityRef = toEntityRef;
    }

    public Set<TopologyProfileNode> getTopologyProfileNodes() {
        return topologyProfileNodes;
    }

    public Set<TopologyProfileEdge> getTopologyProfileEdges() {
        return topologyProfileEdges;
    }
}
