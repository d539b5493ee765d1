package oracle.communications.inventory.api.service;

import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Interface for service configuration search criteria. Specifies the values on which to search.
 * 
 * 
 */
public interface ServiceConfigurationSearchCriteria extends InventorySearchCriteria {

  /**
   * Get the name to search on.
   * 
   * @return name
   */
  public CriteriaItem getName();

  /**
   * Set the name to search on.
   * 
   * @param name
   */
  public void setName(CriteriaItem name);

  /**
   * Set the serviceId to search on.
   * 
   * @param serviceId
   */
  public void setServiceId(CriteriaItem serviceId);

  /**
   * Get the service id to search on.
   * 
   * @return service id
   */
  public CriteriaItem getServiceId();

  /**
   * Set the service specification name.
   * 
   * @param serviceSpecName
   */
  public void setServiceSpecName(CriteriaItem serviceSpecName); 

  /**
   * Get the service specification name.
   * 
   * @return service spec name
   */
  public CriteriaItem getServiceSpecName();

  /**
   * Set the versionNumber to search on.
   * @param versionNumber
   */
  public void setVersionNumber(CriteriaItem versionNumber);

  /**
   * Get the versionNumber to search on.
   * @return versionNumber
   */
  public CriteriaItem getVersionNumber();

  /**
   * Get the version id.
   * 
   * @return CriteriaItem for version id.
   */
  public CriteriaItem getVersionId();

  /**
   * Set the version id to search upon.
   * @param versionId
   */
  public void setVersionId(CriteriaItem versionId);
}
