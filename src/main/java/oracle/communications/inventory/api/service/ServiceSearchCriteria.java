package oracle.communications.inventory.api.service;

import java.util.List;

import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Interface for service search criteria. Specifies the values on which to search.
 * 
 */
public interface ServiceSearchCriteria extends InventorySearchCriteria {

  /**
   * Get the name to search on.
   * 
   * @return name to search on.
   */
  public CriteriaItem getName();

  /**
   * Set the name to search on.
   * 
   * @param name to be searched.
   */
  public void setName(CriteriaItem name);

  /**
   * Get the id to search on.
   * 
   * @return id to search on.
   */
  public CriteriaItem getId();

  /**
   * Set the id to search on.
   * 
   * @param id to search on.
   */
  public void setId(CriteriaItem id);

  /**
   * Get the administrative state to search on.
   * 
   * @return administrative state to search on.
   */
  public CriteriaItem getAdminState();

  /**
   * Set the administrative state to search on.
   * 
   * @param adminState to search
   */
  public void setAdminState(CriteriaItem adminState);

  /**
   * Get whether the service is suspended to search on.
   * 
   * @return true if the service is suspended to search on.
   */
  public Boolean getSuspended();

  /**
   * Set whether the service is suspended to search on.
   * 
   * @param suspended to search on.
   */
  public void setSuspended(Boolean suspended);

  /**
   * Get service specification name to search on.
   *
   * @return serviceSpecName to search on.
   */
  public CriteriaItem getServiceSpecName();
  
  /**
   * Set service specification name to search on.
   *
   * @param serviceSpecName to search on.
   */
  public void setServiceSpecName(CriteriaItem serviceSpecName);
  
  /**
   * Get description to search on.
   * 
   * @return description
   */
  public CriteriaItem getDescription();

  /**
   * Set description to search on.
   * 
   * @param description
   */
  public void setDescription(CriteriaItem description);

  /**
   * @return the List of ServiceOIDs to take part in the find
   */
  public List<String> getServiceOIDs();

  /**
   * @param serviceOIDs the ServiceOIDs to search for
   */
  public void setServiceOIDs(List<String> serviceOIDs);
  
  /**
   * @return the partyRoleServiceSearchCriterias
   */
  public List<PartyRoleServiceSearchCriteria> getPartyRoleServiceSearchCriterias();

  /**
   * @param partyRoleServiceSearchCriterias the partyRoleServiceSearchCriterias to set
   */
  public void setPartyRoleServiceSearchCriterias(List<PartyRoleServiceSearchCriteria> partyRoleServiceSearchCriterias);
  
  /**
   * Get the resource to search on.
   * 
   * @return resource
   */
  public ConsumableResource getResource();

  /**
   * Set the resource to search on.
   * 
   * @param resource
   */
  public void setResource(ConsumableResource resource);
  
  /**
   * Get the specification to search on.
   * 
   * @return specification
   */
  public ServiceSpecification getServiceSpecification();

  /**
   * Set the specification to search on.
   * 
   * @param serviceSpecification 
   */
  public void setServiceSpecification (ServiceSpecification serviceSpecification);
  
  /**
   * Get the external object id to search on
   * @return externalObjectId
   */  
  public CriteriaItem getExternalObjectId();

  /**
   * Set the external object id to search on
   * @param externalObjectId
   */
  public void setExternalObjectId(CriteriaItem externalObjectId);

  /**
   * Get the external name to search on
   * @return the externalName
   */
  public CriteriaItem getExternalName();

  /**
   * Set the external name to search on
   * @param externalName
   */
  public void setExternalName(CriteriaItem externalName);
  
  /**
   * Get the External Management Domain field to use for the search.
   * @return externalManagementDomain
   */
  public CriteriaItem getExternalManagementDomain();

  /**
   * This setter is used to set the External Management Domain
   * to use when searching for service.
   * @param externalManagementDomain
   */
  public void setExternalManagementDomain(CriteriaItem externalManagementDomain);
  
  /**
   * Get the relPlaceSearchCriteria to search.
   * @return RelPlaceSearchCriteria 
   */
  public RelPlaceSearchCriteria getRelPlaceSearchCriteria();
  
  /**
   * Set the relPlaceSearchCriteria while searching services
   * @param relPlaceSearchCriteria
   */
  public void setRelPlaceSearchCriteria(RelPlaceSearchCriteria relPlaceSearchCriteria);
    
}
