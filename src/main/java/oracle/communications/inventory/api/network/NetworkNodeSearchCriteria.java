/*
 * Holds the filters for a network-node query. NetworkManager.makeNetworkNodeSearchCriteria hands
 * out an instance, and the caller sets only the getter/setter pairs it needs.
 * NetworkManager.findNetworkNode then takes the instance back and returns the matching NetworkNode
 * list. Most filters are CriteriaItem values, but node specifications can also be given as an
 * array, and node enablement as a NetworkNodeEnabled value.
 */
package oracle.communications.inventory.api.network;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.NetworkNodeSpecification;
import oracle.communications.inventory.api.entity.common.NetworkNodeEnabled;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Unlike NetworkSearchCriteria, this interface extends Serializable, so an implementation's field
 * values must themselves be serializable for an instance to be serialized.
 */
public interface NetworkNodeSearchCriteria extends InventorySearchCriteria, Serializable {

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

    public CriteriaItem getNetwork();

    public void setNetwork(final CriteriaItem network);

    public CriteriaItem getNetworkId();

    public void setNetworkId(final CriteriaItem networkId);

    public CriteriaItem getNetworkName();

    public void setNetworkName(final CriteriaItem networkName);

    public CriteriaItem getNetworkSpec();

    public void setNetworkSpec(final CriteriaItem networkSpec);

    public CriteriaItem getRoleSpec();

    public void setRoleSpec(final CriteriaItem roleSpec);

    /**
     * The spec filter here is an array of NetworkNodeSpecification objects, in addition to the
     * CriteriaItem form returned by getSpec.
     */
    public NetworkNodeSpecification[] getNetworkNodeSpecs();

    public void setNetworkNodeSpecs(final NetworkNodeSpecification[] networkNodeSpecs);

    public NetworkNodeEnabled getNetworkNodeEnabled();

    public void setNetworkNodeEnabled(final NetworkNodeEnabled networkNodeEnabled);
}
