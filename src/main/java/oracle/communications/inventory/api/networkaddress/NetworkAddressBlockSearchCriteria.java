package oracle.communications.inventory.api.networkaddress;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This interface defines the search methods available with the Network Address
 * Block Inventory Manager. Each method accepts some defined set of criteria.
 * Results are presented based upon the defined search criteria.
 * 
 *
 */
public interface NetworkAddressBlockSearchCriteria extends
    InventorySearchCriteria {

  /**
   * @return the lowerValue
   */
  CriteriaItem getLowerValue();

  /**
   * @param lowerValue the lowerValue to set
   */
  void setLowerValue(CriteriaItem lowerValue);

  /**
   * @return the upperValue
   */
  CriteriaItem getUpperValue();

  /**
   * @param upperValue the upperValue to set
   */
  void setUpperValue(CriteriaItem upperValue);

  /**
   * @return the prefixLengthFrom
   */
  CriteriaItem getPrefixLengthFrom();

  /**
   * @param prefixLengthFrom the prefixLengthFrom to set
   */
  void setPrefixLengthFrom(CriteriaItem prefixLengthFrom);

  /**
   * @return the prefixLengthTo
   */
  CriteriaItem getPrefixLengthTo();

  /**
   * @param prefixLengthTo the prefixLengthTo to set
   */
  void setPrefixLengthTo(CriteriaItem prefixLengthTo);

  /**
   * @return the name
   */
  CriteriaItem getName();

  /**
   * @param name the name to set
   */
  void setName(CriteriaItem name);

  /**
   * @return the description
   */
  CriteriaItem getDescription();

  /**
   * @param description the description to set
   */
  void setDescription(CriteriaItem description);

  /**
   * @return the parentBlock
   */
  CriteriaItem getParentBlock();

  /**
   * @param parentBlock the parentBlock to set
   */
  void setParentBlock(CriteriaItem parentBlock);
}
