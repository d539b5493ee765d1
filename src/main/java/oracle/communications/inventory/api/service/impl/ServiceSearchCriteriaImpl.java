package oracle.communications.inventory.api.service.impl;

import java.util.List;

import oracle.communications.inventory.api.entity.ServiceSpecification;
import oracle.communications.inventory.api.entity.common.ConsumableResource;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.place.RelPlaceSearchCriteria;
import oracle.communications.inventory.api.service.PartyRoleServiceSearchCriteria;
import oracle.communications.inventory.api.service.ServiceSearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * Implementation of Service Search Criteria
 */
public class ServiceSearchCriteriaImpl extends InventorySearchCriteriaImpl implements ServiceSearchCriteria {

  /**
   * NAME attribute
   */
  private static final String NAME = "name";

  /**
   * ID attribute
   */
  private static final String ID = "id";

  /**
   * ADMIN_STATE attribute
   */
  private static final String ADMIN_STATE = "adminState";

  /**
   * SERVICESPECNAME attribute
   */
  private static final String SERVICESPECNAME = "serviceSpecName";

  /**
   * DESCRIPTION attribute
   */
  private static final String DESCRIPTION = "description";

  /**
   * serviceSpecification attribute
   */
  private ServiceSpecification serviceSpecification;
  
  /**
   * suspended attribute
   */
  private Boolean suspended;
  
  /**
   * oids attribute
   */
  private List<String> oids;
  
  /**
   * partyRoleServiceSearchCriterias attribute
   */
  private List<PartyRoleServiceSearchCriteria> partyRoleServiceSearchCriterias;
  
  /**
   * resource attribute
   */
  private ConsumableResource resource;
  
  /**
   * EXTOBJID attribute
   */
  private static final String EXTOBJID = "externalObjectId";
  
  /**
   * EXTNAME attribute
   */
  private static final String EXTNAME = "externalName";
  
  /**
   * EXTMGMTDOMAIN attribute
   */
  private static final String EXTMGMTDOMAIN = "externalManagementDomain";
  
  /**
   * relPlaceSearchCriteria
   */
  private RelPlaceSearchCriteria relPlaceSearchCriteria;

  /**
   * get the name
   *
   * @return CriteriaItem name
   */
  public CriteriaItem getName() {
    return this.getCriteriaItem(NAME);
  }

  /**
   * Set Name Criteria
   *
   * @param name CriteriaItem name
   */
  public void setName(CriteriaItem name) {
    // The null check comes first because the setter writes a name into the item it is given; null
    // input gets IllegalArgumentException, not NullPointerException.
    if (name == null) {
      throw new IllegalArgumentException();
    }

    // This overwrites whatever name the caller put on the item. NAME is the key getName passes to
    // getCriteriaItem, so the item must carry it to be found again. The caller's object is changed
    // in place.
    name.setName(NAME);
    this.setCriteriaItem(name);
  }

  /**
   * get ID
   *
   * @return CriteriaItem id
   */
  public CriteriaItem getId() {
    return this.getCriteriaItem(ID);
  }

  /**
   * Set id search criteria
   *
   * @param id CriteriaItem id
   */
  public void setId(CriteriaItem id) {
    // Same rule as setName: null is rejected before the item's name is forced to ID.
    if (id == null) {
      throw new IllegalArgumentException();
    }

    id.setName(ID);
    this.setCriteriaItem(id);
  }

  /**
   * get service admin state
   *
   * @return CriteriaItem admin state
   */
  public CriteriaItem getAdminState() {
    return this.getCriteriaItem(ADMIN_STATE);
  }

  /**
   * Set state of Service
   *
   * @param adminState CriteriaItem
   */
  public void setAdminState(CriteriaItem adminState) {
    // Same rule as setName: null is rejected before the item's name is forced to ADMIN_STATE.
    if (adminState == null) {
      throw new IllegalArgumentException();
    }

    adminState.setName(ADMIN_STATE);
    this.setCriteriaItem(adminState);
  }

  /**
   * Gets the suspended flag to the Service Object
   *
   * @return Boolean suspended
   */
  public Boolean getSuspended() {
    return suspended;
  }

  /**
   * Sets the service suspended flag
   *
   * @param suspended Boolean
   */
  public void setSuspended(Boolean suspended) {
    // Unlike the CriteriaItem setters, this is a plain field. It accepts null and does not call
    // makeDirty.
    this.suspended = suspended;
  }

  /**
   * Gets Service Spec Search Criteria
   *
   * @return CriteriaItem serviceSpecName
   */
  public CriteriaItem getServiceSpecName() {
    return this.getCriteriaItem(SERVICESPECNAME);
  }

  /**
   * Set Service Spec Name Search
   *
   * @param serviceSpecName CriteriaItem
   */
  public void setServiceSpecName(CriteriaItem serviceSpecName) {
    // Same rule as setName: null is rejected before the item's name is forced to SERVICESPECNAME.
    if (serviceSpecName == null) {
      throw new IllegalArgumentException();
    }

    serviceSpecName.setName(SERVICESPECNAME);
    this.setCriteriaItem(serviceSpecName);
  }

  /**
   * Get Description Search
   *
   * @return CriteriaItem description
   */
  public CriteriaItem getDescription() {
    return this.getCriteriaItem(DESCRIPTION);
  }

  /**
   * Set Description Search
   *
   * @param description CriteriaItem
   */
  public void setDescription(CriteriaItem description) {
    // Same rule as setName: null is rejected before the item's name is forced to DESCRIPTION.
    if (description == null) {
      throw new IllegalArgumentException();
    }

    description.setName(DESCRIPTION);
    this.setCriteriaItem(description);
  }

  /**
   * Gets a list of alternative Service Oids
   *
   * @return List<String> oids
   */
  public List<String> getServiceOIDs() {
    return oids;
  }

  /**
   * Sets a list of alternative Service Oids
   *
   * @param oids List<String>
   */
  public void setServiceOIDs(List<String> oids) {
    // The list is stored by reference, so later changes by the caller show through getServiceOIDs.
    // Null is accepted.
    this.oids = oids;
  }

  /**
   * Gets a list of PartyRoleServiceSearchCriteria objects
   *
   * @return List<PartyRoleServiceSearchCriteria> partyRoleServiceSearchCriterias
   */
  public List<PartyRoleServiceSearchCriteria> getPartyRoleServiceSearchCriterias() {
    return partyRoleServiceSearchCriterias;
  }

  /**
   * Set a list of PartyRoleServiceSearchCriteria objects
   *
   * @param criteriaList List<PartyRoleServiceSearchCriteria>
   */
  public void setPartyRoleServiceSearchCriterias(
      List<PartyRoleServiceSearchCriteria> criteriaList) {
    // The list is stored by reference, and null is accepted.
    this.partyRoleServiceSearchCriterias = criteriaList;
  }

  /**
   * Gets a consumable resource associated to the service
   *
   * @return ConsumableResource resource
   */
  public ConsumableResource getResource() {
    return resource;
  }

  /**
   * Sets the consumable resource associated to the service
   *
   * @param resource ConsumableResource
   */
  public void setResource(ConsumableResource resource) {
    this.resource = resource;
  }

  /**
   * Get Service Specification
   *
   * @return ServiceSpecification serviceSpecification
   */
  public ServiceSpecification getServiceSpecification() {
    return serviceSpecification;
  }

  /**
   * Sets Service Specification to the service
   * @param specification ServiceSpecification
   */
  public void setServiceSpecification(ServiceSpecification specification) {
    this.serviceSpecification = specification;
  }
  
  /**
   * Gets the externalObjectId search criteria.
   *
   * @return externalObjectId criteria
   */
  public CriteriaItem getExternalObjectId() {
    return this.getCriteriaItem(EXTOBJID);
  }

  /**
   * Sets the externalObjectId search criteria.
   *
   * @param externalObjectId criteria
   */
  public void setExternalObjectId(CriteriaItem externalObjectId) {
    // Same rule as setName: null is rejected before the item's name is forced to EXTOBJID.
    if (externalObjectId == null)
      throw new IllegalArgumentException();
    externalObjectId.setName(EXTOBJID);
    this.setCriteriaItem(externalObjectId);
  }

  /**
   * Gets the external name search criteria.
   *
   * @return externalName criteria
   */
  public CriteriaItem getExternalName() {
    return this.getCriteriaItem(EXTNAME);
  }

  /**
   * Sets the external name search criteria.
   *
   * @param externalName criteria
   */
  public void setExternalName(CriteriaItem externalName) {
    // Same rule as setName: null is rejected before the item's name is forced to EXTNAME.
    if (externalName == null)
      throw new IllegalArgumentException();
    externalName.setName(EXTNAME);
    this.setCriteriaItem(externalName);
  }

  /**
   * Gets the externalManagementDomain search criteria.
   *
   * @return externalManagementDomain criteria
   */
  public CriteriaItem getExternalManagementDomain() {
    return this.getCriteriaItem(EXTMGMTDOMAIN);
  }

  /**
   * Sets the externalManagementDomain search criteria.
   *
   * @param externalManagementDomain criteria
   */
  public void setExternalManagementDomain(CriteriaItem externalManagementDomain) {
    // Same rule as setName: null is rejected before the item's name is forced to EXTMGMTDOMAIN.
    if (externalManagementDomain == null)
      throw new IllegalArgumentException();
    externalManagementDomain.setName(EXTMGMTDOMAIN);
    this.setCriteriaItem(externalManagementDomain);
  }
  
  /**
   * Sets the related place search criteria
   *
   * @param relPlaceSearchCriteria RelPlaceSearchCriteria
   */
  public void setRelPlaceSearchCriteria(RelPlaceSearchCriteria relPlaceSearchCriteria) {
    // A null argument is stored and then throws NullPointerException on the isDirty call. Only a
    // dirty nested criteria marks this one dirty; a clean one leaves this object's state as it
    // was.
    this.relPlaceSearchCriteria = relPlaceSearchCriteria;
    if (relPlaceSearchCriteria.isDirty()) {
      makeDirty();
    }
  }

  /**
   * Gets the related place search criteria
   *
   * @return RelPlaceSearchCriteria
   */
  public RelPlaceSearchCriteria getRelPlaceSearchCriteria() {
    return relPlaceSearchCriteria;
  }
}
