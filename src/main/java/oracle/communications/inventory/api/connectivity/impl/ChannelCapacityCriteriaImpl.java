/*
 * Collects filters for a channel capacity search. Channel count, rate code, contiguous channels
 * and supported-by are criteria items. Each setter renames the given item to a fixed key and
 * passes it to the inherited setCriteriaItem, and the matching getter asks getCriteriaItem for
 * that same key. The channel assignment state is kept in a plain field instead. Setters and
 * getters can be called in any order.
 */
package oracle.communications.inventory.api.connectivity.impl;

import oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria;
import oracle.communications.inventory.api.entity.AssignmentState;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Channel capacity search criteria.
 */
public class ChannelCapacityCriteriaImpl extends InventorySearchCriteriaImpl
		implements ChannelCapacityCriteria {
	
	/**
	 * Not a criteria item; it stays null until setChannelAssignmentState is called, and passing
	 * null there clears it.
	 */
	private AssignmentState assignmentState = null;
	
	/**
	 * Each key both names the item in a setter and finds it in the matching getter, so changing a
	 * string here changes both sides together.
	 */
	private static final String CHANNEL_COUNT = "channelCount";
	private static final String RATECODE = "ratecode";
	private static final String CONTIGUOUSCHANNELS = "contiguousChannels";
	private static final String SUPPORTEDBY = "supportedBy";
	

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria#getChannelCount()
	 */
	@Override
	public CriteriaItem getChannelCount() {
		return getCriteriaItem(CHANNEL_COUNT);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria#setChannelCount(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setChannelCount(CriteriaItem criteriaItem) {
		// Overwrites any name the caller gave the item, so it is always stored under the channel
		// count key; a null item fails here with a NullPointerException.
		criteriaItem.setName(CHANNEL_COUNT);
		setCriteriaItem(criteriaItem);
	}
	/*
	 * (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria#getChannelAssignmentState()
	 */
	@Override
	public AssignmentState getChannelAssignmentState() {
		return assignmentState;
	}

	/*
	 * (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria#setChannelAssignmentState(oracle.communications.inventory.api.entity.AssignmentState)
	 */
	@Override
	public void setChannelAssignmentState(AssignmentState assignmentState) {
		this.assignmentState = assignmentState;
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria#getRateCode()
	 */
	@Override
	public CriteriaItem getRateCode() {
		return getCriteriaItem(RATECODE);
	}

	/* (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria#setRateCode(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setRateCode(CriteriaItem criteriaItem) {
		criteriaItem.setName(RATECODE);
		setCriteriaItem(criteriaItem);
	}

	/* 
	 * (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria#setContiguousChannels(oracle.communications.platform.persistence.CriteriaItem)
	 */
	@Override
	public void setContiguousChannels(CriteriaItem criteriaItem) {
		criteriaItem.setName(CONTIGUOUSCHANNELS);
		setCriteriaItem(criteriaItem);
	}

	/*
	 * (non-Javadoc)
	 * @see oracle.communications.inventory.api.connectivity.ChannelCapacityCriteria#getContiguousChannels()
	 */
	@Override
	public CriteriaItem getContiguousChannels() {
		return getCriteriaItem(CONTIGUOUSCHANNELS);
	}

	/**
	 * The supported-by pair follows the same rename-then-store pattern as the other criteria
	 * items.
	 */
	@Override
	public void setSupportedBy(CriteriaItem criteriaItem) {
		criteriaItem.setName(SUPPORTEDBY);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getSupportedBy() {
		return getCriteriaItem(SUPPORTEDBY);
	}

}
