package oracle.communications.inventory.extensibility.rules.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.extensibility.rules.ExtensionPointSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * SearchCriteria object for Extension point objects.
 */
public class ExtensionPointSearchCriteriaImpl extends InventorySearchCriteriaImpl implements ExtensionPointSearchCriteria {
  /**
   * Each setter overwrites the item's name with one of these keys, so the matching getter finds it
   * under the same key.
   */
  private static final String NAME = "name";
  private static final String DESCRIPTION = "description";
  private static final String SIGNATURE = "signature";

  /**
   * Gets the search criteria item for name
   *
   * @return CriteriaItem
   */
  @Override
  public CriteriaItem getName() {
    return getCriteriaItem(NAME);
  }

  /**
   * Sets the search criteria item for name
   *
   * @param criteriaItem name
   */
  @Override
  public void setName(CriteriaItem criteriaItem) {
    // A null item is rejected with an IllegalArgumentException that carries no message.
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    // The caller's item is changed in place; any name it already had is replaced by the key.
    criteriaItem.setName(NAME);
    setCriteriaItem(criteriaItem);
  }

  /**
   * Gets the search criteria item for description
   *
   * @return CriteriaItem
   */
  @Override
  public CriteriaItem getDescription() {
    return getCriteriaItem(DESCRIPTION);
  }

  /**
   * Sets the search criteria item for description
   *
   * @param criteriaItem description
   */
  @Override
  public void setDescription(CriteriaItem criteriaItem) {
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    criteriaItem.setName(DESCRIPTION);
    setCriteriaItem(criteriaItem);
  }
  
  /**
   * Gets the search criteria item for signature
   *
   * @return CriteriaItem
   */
  @Override
  public CriteriaItem getSignature() {
    return getCriteriaItem(SIGNATURE);
  }

  /**
   * Sets the search criteria item for signature
   *
   * @param criteriaItem signature
   */
  @Override
  public void setSignature(CriteriaItem criteriaItem) {
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    criteriaItem.setName(SIGNATURE);
    setCriteriaItem(criteriaItem);
  }
}
