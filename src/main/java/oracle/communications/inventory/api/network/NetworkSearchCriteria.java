/*
 * Holds the filters for a network query. NetworkManager.makeNetworkSearchCriteria hands out an
 * instance, the caller sets the fields it needs, and NetworkManager.findNetwork returns the
 * matching Network list. One findNetworkEdge overload also accepts this type. Besides the
 * network's own id, name, description, spec and dates, it carries filters named for member nodes
 * and edges, plus typed filters for topology, ring type and protection type.
 */
package oracle.communications.inventory.api.network;

import oracle.communications.inventory.api.entity.NetworkSpecification;
import oracle.communications.inventory.api.entity.NetworkTopology;
import oracle.communications.inventory.api.entity.ProtectionType;
import oracle.communications.inventory.api.entity.RingType;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Unlike NetworkNodeSearchCriteria, this interface does not itself extend Serializable.
 */
public interface NetworkSearchCriteria extends InventorySearchCriteria {

    public CriteriaItem getId();

    public void setId(final CriteriaItem id);

    public CriteriaItem getName();

    public void setName(final CriteriaItem name);

    public CriteriaItem getDescription();

    public void setDescription(final CriteriaItem description);

    public CriteriaItem getSpec();

    public void setSpec(final CriteriaItem spec);

    public CriteriaItem getStartDate();

    public void setStartDate(final CriteriaItem startDate);

    public CriteriaItem getEndDate();

    public void setEndDate(final CriteriaItem endDate);

    public CriteriaItem getNode();

    public void setNode(final CriteriaItem node);

    public CriteriaItem getEdge();

    public void setEdge(final CriteriaItem edge);

    public CriteriaItem getNetworkNodeId();

    public void setNetworkNodeId(final CriteriaItem networkNodeId);

    public CriteriaItem getNetworkNodeName();

    public void setNetworkNodeName(CriteriaItem criteriaItem);

    public CriteriaItem getNetworkNodeSpec();

    public void setNetworkNodeSpec(CriteriaItem criteriaItem);

    public CriteriaItem getNetworkEdgeId();

    public void setNetworkEdgeId(final CriteriaItem networkEdgeId);

    public CriteriaItem getNetworkEdgeName();

    public void setNetworkEdgeName(CriteriaItem criteriaItem);

    public CriteriaItem getNetworkEdgeSpec();

    public void setNetworkEdgeSpec(CriteriaItem criteriaItem);

    public CriteriaItem getRoleSpec();

    public void setRoleSpec(final CriteriaItem roleSpec);

    /**
     * These three filters take typed values rather than CriteriaItem, so each is set directly as a
     * NetworkTopology, RingType or ProtectionType.
     */
    public NetworkTopology getNetworkTopology();

    public void setNetworkTopology(final NetworkTopology networkTopology);

    public RingType getRingType();

    public void setRingType(final RingType ringType);

    public ProtectionType getProtectionType();

    public void setProtectionType(final ProtectionType protectionType);

    /**
     * Specifications can be given in three forms: the CriteriaItem from getSpec, this array, and
     * the single NetworkSpecification below.
     */
    public NetworkSpecification[] getNetworkSpecs();

    public void setNetworkSpecs(final NetworkSpecification[] networkSpecs);

    public NetworkSpecification getNetworkSpecification();

    public void setNetworkSpecification(NetworkSpecification networkSpecification);
}
