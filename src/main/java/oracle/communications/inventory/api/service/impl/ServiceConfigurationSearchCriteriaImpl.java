/*
 * Search criteria with five filters: name, service id, service specification name, version number
 * and id. Every setter rejects null with IllegalArgumentException, renames the given item to its
 * fixed key and stores it through the inherited setCriteriaItem, and the matching getter reads it
 * back by that same key.
 */
package oracle.communications.inventory.api.service.impl;

import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.service.ServiceConfigurationSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

public class ServiceConfigurationSearchCriteriaImpl extends InventorySearchCriteriaImpl implements ServiceConfigurationSearchCriteria {

  private static final String NAME = "name"; // NON-NLS-1   
  /**
   * The dotted keys are used unchanged as item names, so service.id and service.specification.name
   * reach the search layer as written.
   */
  private static final String SERVICE_ID = "service.id"; // NON-NLS-1
  private static final String SERVICE_SPEC_NAME = "service.specification.name"; // NON-NLS-1
  private static final String VERSION_NUMBER = "versionNumber"; // NON-NLS-1
  /**
   * The version id filter uses the plain key id, not a name containing version, and it is separate
   * from the versionNumber key.
   */
  private static final String VERSION_ID = "id"; // NON-NLS-1

  @Override
  public CriteriaItem getName() {
    return getCriteriaItem(NAME);
  }

  @Override
  public void setName(CriteriaItem criteriaItem) {
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    // Renaming happens before storing, so the item reaches setCriteriaItem already named NAME,
    // whatever name the caller gave it.
    criteriaItem.setName(NAME);
    setCriteriaItem(criteriaItem);
  }

  @Override
  public CriteriaItem getServiceId() {
    return getCriteriaItem(SERVICE_ID);
  }

  @Override
  public void setServiceId(CriteriaItem criteriaItem) {
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    criteriaItem.setName(SERVICE_ID);
    setCriteriaItem(criteriaItem);
  }

  @Override
  public CriteriaItem getServiceSpecName() {
    return getCriteriaItem(SERVICE_SPEC_NAME);
  }

  @Override
  public void setServiceSpecName(CriteriaItem criteriaItem) {
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    criteriaItem.setName(SERVICE_SPEC_NAME);
    setCriteriaItem(criteriaItem);
  }

  @Override
  public CriteriaItem getVersionNumber() {
    return getCriteriaItem(VERSION_NUMBER);
  }

  @Override
  public void setVersionNumber(CriteriaItem criteriaItem) {
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    criteriaItem.setName(VERSION_NUMBER);
    setCriteriaItem(criteriaItem);
  }
  
  @Override
  public CriteriaItem getVersionId() {
    return getCriteriaItem(VERSION_ID);
  }

  @Override
  public void setVersionId(CriteriaItem criteriaItem) {
    if (criteriaItem == null) {
      throw new IllegalArgumentException();
    }
    criteriaItem.setName(VERSION_ID);
    setCriteriaItem(criteriaItem);
  }

}
