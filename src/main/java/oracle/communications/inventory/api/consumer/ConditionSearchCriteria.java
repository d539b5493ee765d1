/*
 * Declares paired getters and setters for seven condition attributes: reason, description, type,
 * start date, end date, resource and resource class. Each is held as a CriteriaItem rather than a
 * raw value.
 */
package oracle.communications.inventory.api.consumer;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Search criteria for Conditions.
 *
 */
public interface ConditionSearchCriteria extends InventorySearchCriteria {

  CriteriaItem getReason();

  void setReason(CriteriaItem reason);

  CriteriaItem getDescription();

  void setDescription(CriteriaItem description);

  CriteriaItem getType();

  void setType(CriteriaItem type);

  CriteriaItem getStartDate();

  void setStartDate(CriteriaItem startDate);

  CriteriaItem getEndDate();

  void setEndDate(CriteriaItem endDate);

  CriteriaItem getResource();

  void setResource(CriteriaItem resource);

  /**
   * The resource class is held as a CriteriaItem here, not as a Class as in the assignment search
   * criteria.
   */
  CriteriaItem getResourceClass();

  void setResourceClass(CriteriaItem resourceClass);
}
