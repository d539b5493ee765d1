package oracle.communications.inventory.api.common;

import java.util.Collection;

import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;

/**
 * Interface for search criteria for Attachment Entity.
 */
public interface AttachmentSearchCriteria extends InventorySearchCriteria {

  /**
   * Get attachmentType.
   * @return AttachmentType
   */
  AttachmentType[] getAttachmentType();
  
  /**
   * Set attachmentType.
   * @param attachmentType attachmentType
   */
  void setAttachmentType(AttachmentType... attachmentType);

  /**
   * Get fromClass.
   * @return Class<? extends Persistent>
   */
  Class<? extends Persistent> getFromClass();

  /**
   * Set fromClass.
   * @param fromClass fromClass
   */
    void setFromClass(Class<? extends Persistent> fromClass);
    
    /**
     * Gets the CustomInvolvement specification names.
     * 
     * @return The CustomInvolvement specification names.
     */
    String[] getCISpecName();
    
    /**
     * Sets the CustomInvolvement specification names.
     * 
     * @param ciSpecNames Collection of CustomInvolvement specification names
     */
    void setCISpecName(String... ciSpecNames);
    
    /**
     * Gets the default CustomInvolvement spec name.
     * 
     * @return the default CustomInvolvement spec name.
     */
    String getDefaultCISpecName();
    
    /**
     * Gets the default "to" CustomInvolvement spec name.
     * 
     * @return the default "to" CustomInvolvement spec name.
     */
    String getDefaultCITargetSpecName();

    /**
     * Get fromEntity.
     * @return Persistent
     */
    Persistent getFromEntity();

    /**
     * Set fromEntity.
     * @param fromEntity fromEntity
     */
    void setFromEntity(Persistent fromEntity);

    /**
     * Returns the refId for the from entity or null if the from entity is not set.
     * @return the refId for the from entity or null if the from entity is not set
     */
    String getFromRefId();

    /**
     * Set from refId.
     * @param fromRefId fromRefId
     */
    void setFromRefId(String fromRefId);

    /**
     * Get toClass.
     * @return Class<? extends Persistent>
     */
    Class<? extends Persistent> getToClass();

    /**
     * Set toCLass.
     * @param toClass toCLass
     */
    void setToClass(Class<? extends Persistent> toClass);

    /**
     * Get ToEntity.
     * @return Persistent
     */
    Persistent getToEntity();

    /**
     * Set to entity.
     * @param toEntity toEntity
     */
    void setToEntity(Persistent toEntity);

    /**
     * Returns the refId for the to Entity or null if the to entity is not set.
     * @return the refId for the to Entity or null if the to entity is not set
     */
    String getToRefId();

    /**
     * Set to refId.
     * @param toRefId toRefId
     */
    void setToRefId(String toRefId);

    /**
     * Returns true if the criteria should find rels in both directions.
     * @return true if the criteria should find rels in both directions
     */
    boolean isBidirectional();

    /**
     * Set criteria to find rels in both directions.
     * @param bidirectional bidirectional
     */
    void setBidirectional(boolean bidirectional);

    /**
     * Add fetch fields.
     * @param fields fields
     */
    void addEagerFetchFields(final EntityField... fields);

    /**
     * Return the list of fetch fields.
     * @return the list of fetch fields
     */
    Collection<EntityField> getEagerFetchFields();
    
    /**
     * Get From Entity Id.
     * @return CriteriaItem
     */
    CriteriaItem getFromEntityId();

    /**
     * Set From Entity Id.
     * @param entityId entityId
     */
    void setFromEntityId(CriteriaItem entityId);
    
    /**
     * Get From Entity Name.
     * @return CriteriaItem
     */
    CriteriaItem getFromEntityName();

    /**
     * Set From Entity Name.
     * @param entityName entityName
     */
    void setFromEntityName(CriteriaItem entityName);

    /**
     * Get From Entity Spec Name.
     * @return CriteriaItem
     */
    CriteriaItem getFromEntitySpecName();

    /**
     * Set From Entity Spec Name.
     * @param entitySpecName entitySpecName
     */
    void setFromEntitySpecName(CriteriaItem entitySpecName);
    
    /**
     * Returns the From ENTITY_ROLE_KEY of a ENTITYROLERELSHIP.
     * @return the From ENTITY_ROLE_KEY of a ENTITYROLERELSHIP
     */
    String getFromEntityRoleKey();
    
    /**
     * Set the ENTITY_ROLE_KEY on ENTITYROLERELSHIP of the From side of an Attachment.
     * @param fromEntityRoleKey fromEntityRoleKey
     */
    void setFromEntityRoleKey(String fromEntityRoleKey);
    
    /**
     * Get To Entity Id.
     * @return CriteriaItem
     */
    CriteriaItem getToEntityId();

    /**
     * Set To Entity Id.
     * @param entityId entityId
     */
    void setToEntityId(CriteriaItem entityId);
    
    /**
     * Get To Entity Name.
     * @return CriteriaItem
     */
    CriteriaItem getToEntityName();

    /**
     * Set To Entity Name.
     * @param entityName entityName
     */
    void setToEntityName(CriteriaItem entityName);

    /**
     * Get To Entity Spec Name.
     * @return CriteriaItem
     */
    CriteriaItem getToEntitySpecName();

    /**
     * Set To Entity Spec Name.
     * @param entitySpecName entitySpecName
     */
    void setToEntitySpecName(CriteriaItem entitySpecName);
    
    /**
     * Returns the To ENTITY_ROLE_KEY of a ENTITYROLERELSHIP.
     * @return the To ENTITY_ROLE_KEY of a ENTITYROLERELSHIP
     */
    String getToEntityRoleKey();
    
    /**
     * Set the ENTITY_ROLE_KEY on ENTITYROLERELSHIP of the To side of an Attachment.
     * @param toEntityRoleKey toEntityRoleKey
     */
    void setToEntityRoleKey(String toEntityRoleKey);
    
    /**
     * @param checkForDuplicateCI is true, when diff restriction CI is added to Attachment. 
     */
    void setSearchForDuplicateCheck(boolean checkForDuplicateCI);
    
    /**
    * @return is true, when diff restriction CI is --NOT-- added to Attachment.
    */
    boolean isSearchForDuplicateCheck();

}
