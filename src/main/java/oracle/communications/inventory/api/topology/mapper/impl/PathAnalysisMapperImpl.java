/*
 * Looks up the topology node for a business object and normalises path-analysis values: technology
 * and status strings pass through unchanged, and positive bit rates are converted to the Mbps
 * unit. The topology and capacity managers are created once in the constructor and shared by all
 * calls. The float bit-rate overload wraps its value in a BigDecimal and delegates to the
 * BigDecimal overload, so both follow the same conversion rules.
 */
package oracle.communications.inventory.api.topology.mapper.impl;

import java.math.BigDecimal;

import oracle.communications.inventory.api.capacity.CapacityManager;
import oracle.communications.inventory.api.capacity.impl.CapacityUtilities;
import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.Equipment;
import oracle.communications.inventory.api.entity.GeographicPlace;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.Network;
import oracle.communications.inventory.api.entity.NetworkEntityCode;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.entity.PhysicalDevice;
import oracle.communications.inventory.api.entity.PropertyLocation;
import oracle.communications.inventory.api.entity.TopologyNode;
import oracle.communications.inventory.api.entity.UnitOfMeasure;
import oracle.communications.inventory.api.entity.common.TopologyObject;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.topology.BusinessObjectType;
import oracle.communications.inventory.api.topology.TopologyManager;
import oracle.communications.inventory.api.topology.mapper.PathAnalysisMapper;
import oracle.communications.platform.persistence.PersistenceHelper;

/**
 * An implementation of the PathAnalysisMapper class.
 * 
 */
public class PathAnalysisMapperImpl extends BaseInvManager implements PathAnalysisMapper {

	/**
	 * Used only by getTopologyNode, to find a node by entity id and business object type.
	 */
	private TopologyManager manager = null;
	private CapacityManager capMgr = null;

	public PathAnalysisMapperImpl() {
		manager = PersistenceHelper.makeTopologyManager();
		capMgr = PersistenceHelper.makeCapacityManager();
	}

	@Override
	public TopologyNode getTopologyNode(TopologyObject node) throws ValidationException {
		// Stays null if the object matches none of the checked types.
		TopologyNode topNode = null;

		// Order is important here: later matches override earlier ones
		if (node instanceof LogicalDevice) {
			topNode = manager.findTopologyNodeByReference(node.getEntityId(),
					BusinessObjectType.LogicalDeviceDao.getValue());
		}
		// GeographicPlace is looked up only when the object is not a PropertyLocation, so a
		// PropertyLocation never falls through to the GeographicPlace lookup.
		if (node instanceof PropertyLocation) {
			topNode = manager.findTopologyNodeByReference(node.getEntityId(),
					BusinessObjectType.PropertyLocationDao.getValue());
		} else if (node instanceof GeographicPlace) {
			topNode = manager.findTopologyNodeByReference(node.getEntityId(),
					BusinessObjectType.GeographicPlaceDao.getValue());
		}

		if (node instanceof NetworkEntityCode) {
			topNode = manager.findTopologyNodeByReference(node.getEntityId(),
					BusinessObjectType.NetworkEntityCodeDao.getValue());
		}

		if (node instanceof PhysicalDevice) {
			topNode = manager.findTopologyNodeByReference(node.getEntityId(),
					BusinessObjectType.PhysicalDeviceDao.getValue());
		}

		if (node instanceof Equipment) {
			topNode = manager.findTopologyNodeByReference(node.getEntityId(),
					BusinessObjectType.EquipmentDao.getValue());
		}

		if (node instanceof Network) {
			topNode = manager.findTopologyNodeByReference(node.getEntityId(),
					BusinessObjectType.NetworkDao.getValue());
		}

		// Each matching type issues its own lookup. For an object that is both a LogicalDevice and
		// a NetworkNode, two lookups run and the NetworkNode result is returned.
		if (node instanceof NetworkNode) {
			topNode = manager.findTopologyNodeByReference(node.getEntityId(),
					BusinessObjectType.NetworkNodeDao.getValue());			
		}

		return topNode;

	}

	/**
	 * Returns the supplied technology unchanged.
	 */
	@Override
	public String convertTechnology(String inputTechnology) {
		return inputTechnology;
	}

	/**
	 * Returns the supplied status unchanged.
	 */
	@Override
	public String convertInventoryStatus(String inputStatus) {
		return inputStatus;
	}

	@Override
	public BigDecimal convertServiceBitRate(BigDecimal inputBitRate, UnitOfMeasure unitOfMeasure) throws ValidationException {
		// Null, zero and negative rates skip conversion and come back as given.
		if (!(inputBitRate == null || inputBitRate.floatValue() <= 0)) {
			CapacityUtilities util = new CapacityUtilities();
			// Positive bit rates are converted to Mbps
			UnitOfMeasure mbpsUOM = util.getBandwidthMbpsUOM();
			
			// If no Mbps unit is configured, the rate is returned in its original unit.
			if(mbpsUOM == null) {
				return inputBitRate;
			}
			
			// Converts from the caller's unit to Mbps, so the input unit must be one the capacity
			// manager can convert from.
			return capMgr.convertUnitAmountToNewUOM(inputBitRate, unitOfMeasure, mbpsUOM);
		}
		return inputBitRate;
	}

	@Override
	public float convertServiceBitRate(float inputBitRate, UnitOfMeasure unitOfMeasure) throws ValidationException {
		// The float is widened to its exact double value, so 0.1f enters as 0.100000001490116…,
		// not 0.1.
		BigDecimal result = convertServiceBitRate(new BigDecimal(inputBitRate), unitOfMeasure);
		// A null result from the conversion is reported as 0.
		if (result != null) { return result.floatValue(); }
		return 0;
	}

}
