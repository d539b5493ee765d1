package oracle.communications.inventory.api.network;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.common.NetworkEdgeEnabled;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * A {@code NetworkEdgeSearchCriteria} represents the search criteria used to search for {@link NetworkEdge}s.
 */
public interface NetworkEdgeSearchCriteria extends InventorySearchCriteria, Serializable{

	/**
	 * Gets the search criteria for the picked {@link NetworkEdge}'s ID.
	 *
	 * @return {@link CriteriaItem}
	 */
	public CriteriaItem getId();

	/**
	 * Sets the search criteria for the picked {@link NetworkEdge}'s ID.
	 *
	 * @param id {@link CriteriaItem}
	 */
	public void setId(CriteriaItem id);

	/**
	 * Gets the search criteria for the picked {@link NetworkEdge}'s name.
	 *
	 * @return {@link CriteriaItem}
	 */
	public CriteriaItem getName();

	/**
	 * Sets the search criteria for the picked {@link NetworkEdge}'s name.
	 *
	 * @param name {@link CriteriaItem}
	 */
	public void setName(CriteriaItem name);

	/**
	 * Gets the search criteria for the picked {@link NetworkEdge}'s description.
	 *
	 * @return {@link CriteriaItem}
	 */
	public CriteriaItem getDescription();

	/**
	 * Sets the search criteria for the picked {@link NetworkEdge}'s description.
	 *
	 * @param description {@link CriteriaItem}
	 */
	public void setDescription(CriteriaItem description);

	/**
	 * Gets the search criteria for the picked {@link NetworkEdge}'s specification.
	 *
	 * @return {@link CriteriaItem}
	 */
	public CriteriaItem getSpec();

	/**
	 * Sets the search criteria for the picked {@link NetworkEdge}'s specification.
	 *
	 * @param spec {@link CriteriaItem}
	 */
	public void setSpec(CriteriaItem spec);

	/**
	 * Gets the search criteria for the picked {@link NetworkEdge}'s start date.
	 *
	 * @return {@link CriteriaItem}
	 */
	public CriteriaItem getStartDate();

	/**
	 * Sets the search criteria for the picked {@link NetworkEdge}'s start date.
	 *
	 * @param startDate {@link CriteriaItem}
	 */
	public void setStartDate(CriteriaItem startDate);

	/**
	 * Gets the search criteria for the picked {@link NetworkEdge}'s end date.
	 *
	 * @return {@link CriteriaItem}
	 */
	public CriteriaItem getEndDate();

	/**
	 * Sets the search criteria for the picked {@link NetworkEdge}'s end date.
	 *
	 * @param endDate {@link CriteriaItem}
	 */
	public void setEndDate(CriteriaItem endDate);

	/**
	 * Gets the search criteria for the picked {@link NetworkEdge}'s associated {@link Network}.
	 *
	 * @return {@link CriteriaItem}
	 */
	public CriteriaItem getNetwork();
	
	/**
	 * Sets the search criteria for the picked {@link NetworkEdge}'s associated {@link Network} 
	 * @param network  {@link CriteriaItem}
	 */
	public void setNetwork(CriteriaItem network);

	/**
	 * Gets the search criteria for the picked {@link NetworkEdge}'s associated {@link Network} ID.
	 *
	 * @return {@link CriteriaItem}
	 */
	public CriteriaItem getNetworkId();

	/**
	 * Sets the search criteria for the picked {@link NetworkEdge}'s associated {@link Network} ID.
	 *
	 * @param networkId {@link CriteriaItem}
	 */
	public void setNetworkId(CriteriaItem networkId);

	/**
	 * Gets the search criteria for the picked {@link NetworkEdge}'s associated {@link Network}'s name.
	 *
	 * @return {@link CriteriaItem}
	 */
	public CriteriaItem getNetworkName();

	/**
	 * Sets the search criteria for the picked {@link NetworkEdge}'s associated {@link Network}'s name.
	 *
	 * @param networkName {@link CriteriaItem}
	 */
	public void setNetworkName(CriteriaItem networkName);

	/**
	 * @return CriteriaItem the networkSpec
	 */
	public CriteriaItem getNetworkSpec();

	/**
	 * Sets the search criteria for the specification of the picked NetworkEdge's associated
	 * Network. This is the value returned by getNetworkSpec, and it is kept separate from setSpec,
	 * which applies to the edge's own specification.
	 */
	public void setNetworkSpec(CriteriaItem networkSpec);
	/**
	 * Gets the search criteria for the picked {@link NetworkEdge}'s roleSpec .
	 *
	 * @return {@link CriteriaItem}
	 */
	public CriteriaItem getRoleSpec();

	/**
	 * Sets the search criteria for the picked NetworkEdge's role specification. This is the value
	 * returned by getRoleSpec.
	 */
	public void setRoleSpec(CriteriaItem roleSpec);
	
	/**
	 * @return {@link NetworkEdgeEnabled}
	 */
	public NetworkEdgeEnabled getNetworkEdgeEnabled();

	/**
	 * Sets the NetworkEdgeEnabled value used by the search, the same one getNetworkEdgeEnabled
	 * returns. Unlike the other properties of this criteria it is a NetworkEdgeEnabled rather than
	 * a CriteriaItem, so it carries no criteria operator of its own.
	 */
	public void setNetworkEdgeEnabled(NetworkEdgeEnabled networkEdgeEnabled);

}
