/*
 * Implements edge search filters on top of the inherited criteria store. Each setter rejects a
 * null item, stamps the item with one fixed field key and hands it to setCriteriaItem, and each
 * getter reads it back by that same key. The seven keys cover id, name, description, edge type,
 * the capacity flag, maximum bandwidth and unit bit rate.
 */
package oracle.communications.inventory.api.topology.impl;

import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.topology.TopologyEdgeSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * 
 * TopologyEdge search criteria
 *
 */
public class TopologyEdgeSearchCriteriaImpl extends InventorySearchCriteriaImpl implements TopologyEdgeSearchCriteria {
	/**
	 * These strings are the only link between a getter and its setter, so any change here must
	 * leave both sides using the same constant.
	 */
	private static final String ID = "id";
	private static final String NAME = "name";
	private static final String DESCRIPTION = "description";
	private static final String EDGETYPE = "edgeType";
	private static final String ISCAPACITYAVAILABLE = "isCapacityAvailable";
	private static final String MAXBANDWIDTH = "maxBandwidth";
	private static final String UNITBITRATE = "unitBitRate";


	@Override
	public CriteriaItem getDescription() {
		return getCriteriaItem(DESCRIPTION);
	}

	@Override
	public CriteriaItem getId() {
		return getCriteriaItem(ID);
	}

	@Override
	public CriteriaItem getName() {
		return getCriteriaItem(NAME);
	}

	@Override
	public void setDescription(CriteriaItem criteriaItem) throws ValidationException {
		// A null item fails as a ValidationException wrapping an IllegalArgumentException, before
		// anything is named or stored.
		if (criteriaItem == null) {
			throw new ValidationException (new IllegalArgumentException());
		}
		// The key is written onto the item itself, replacing any name the caller gave it, so
		// getDescription later finds the item under this key.
		criteriaItem.setName(DESCRIPTION);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public void setId(CriteriaItem criteriaItem) throws ValidationException {
		if (criteriaItem == null) {
			throw new ValidationException (new IllegalArgumentException());
		}
		criteriaItem.setName(ID);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public void setName(CriteriaItem criteriaItem) throws ValidationException {
		if (criteriaItem == null) {
			throw new ValidationException (new IllegalArgumentException());
		}
		criteriaItem.setName(NAME);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public CriteriaItem getEdgeType() {
		return getCriteriaItem(EDGETYPE);
	}

	@Override
	public void setEdgeType(CriteriaItem criteriaItem) throws ValidationException {
		if (criteriaItem == null) {
			throw new ValidationException (new IllegalArgumentException());
		}
		criteriaItem.setName(EDGETYPE);
		setCriteriaItem(criteriaItem);
	}

	/**
	 * Reads back whatever item setIsCapacityAvailable stored under the same key.
	 */
	@Override
	public CriteriaItem getIsCapacityAvailable() {
		return getCriteriaItem(ISCAPACITYAVAILABLE);
	}

	@Override
	public CriteriaItem getMaxBandwidth() {
		return getCriteriaItem(MAXBANDWIDTH);
	}

	@Override
	public CriteriaItem getUnitBitRate() {
		return getCriteriaItem(UNITBITRATE);
	}

	/**
	 * Uses the same null check and renaming as the other setters; only the key differs.
	 */
	@Override
	public void setIsCapacityAvailable(CriteriaItem criteriaItem) throws ValidationException {
		if (criteriaItem == null) {
			throw new ValidationException (new IllegalArgumentException());
		}
		criteriaItem.setName(ISCAPACITYAVAILABLE);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public void setMaxBandwidth(CriteriaItem criteriaItem) throws ValidationException {
		if (criteriaItem == null) {
			throw new ValidationException (new IllegalArgumentException());
		}
		criteriaItem.setName(MAXBANDWIDTH);
		setCriteriaItem(criteriaItem);
	}

	@Override
	public void setUnitBitRate(CriteriaItem criteriaItem) throws ValidationException {
		if (criteriaItem == null) {
			throw new ValidationException (new IllegalArgumentException());
		}
		criteriaItem.setName(UNITBITRATE);
		setCriteriaItem(criteriaItem);
	}
}
