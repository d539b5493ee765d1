/*
 * Holds the criteria for searching attachments between a from-side entity and a to-side entity.
 * The id, name and spec-name filters for each side are CriteriaItems kept in the criteria storage
 * inherited from InventorySearchCriteriaImpl, keyed by the constants below. The other filters are
 * plain fields: classes, ref ids, entities, role keys, attachment types, CI spec names, the
 * direction flag, the duplicate-check flag and the eager-fetch fields. Each getter returns what
 * was stored, or null or false when nothing was set.
 */
package oracle.communications.inventory.api.common.impl;

import java.util.ArrayList;
import java.util.Collection;

import oracle.communications.inventory.api.common.AttachmentSearchCriteria;
import oracle.communications.inventory.api.entity.AttachmentType;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.inventory.api.util.Utils;
import oracle.communications.platform.persistence.CriteriaItem;
import oracle.communications.platform.persistence.Persistent;
import oracle.communications.platform.persistence.impl.EntityField;

public class AttachmentSearchCriteriaImpl extends InventorySearchCriteriaImpl implements AttachmentSearchCriteria {

  /**
   * These are the keys under which the side filters are stored and looked up. Each setter renames
   * its item to the matching key, so the getter that uses the same key returns that item.
   */
  private static final String FROM_ENTITY_ID = "fromEntityId";
  private static final String FROM_ENTITY_NAME = "fromEntityName";
  private static final String FROM_ENTITY_SPECNAME = "fromEntitySpecName";
  private static final String TO_ENTITY_ID = "toEntityId";
  private static final String TO_ENTITY_NAME = "toEntityName";
  private static final String TO_ENTITY_SPECNAME = "toEntitySpecName";

  private Class<? extends Persistent> fromClass;
  private String fromRefId;
  private Persistent fromEntity;
  private String fromEntityRoleKey;

  private Class<? extends Persistent> toClass;

  private String toRefId;
  private Persistent toEntity;
  private String toEntityRoleKey;

  private boolean bidirectional;
  private boolean isSearchForDuplicateCheck;
  /**
   * Stays null until addEagerFetchFields is first called, so getEagerFetchFields returns null
   * before then.
   */
  private Collection<EntityField> entityFields = null;

  private AttachmentType[] attachmentType;
  private String[] cISpecName;

  @Override
  public AttachmentType[] getAttachmentType() {
    return attachmentType;
  }

  @Override
  public void setAttachmentType(AttachmentType... ait) {
    attachmentType = ait;
  }

  @Override
  public Class<? extends Persistent> getFromClass() {
    return fromClass;
  }

  @Override
  public void setFromClass(Class<? extends Persistent> fromClass) {
    this.fromClass = fromClass;
  }

  @Override
  public Persistent getFromEntity() {
    return fromEntity;
  }

  @Override
  public void setFromEntity(Persistent p) {
    fromEntity = p;
  }

  @Override
  public String getFromRefId() {
    return fromRefId;
  }

  @Override
  public void setFromRefId(String fromRefId) {
    this.fromRefId = fromRefId;
  }

  @Override
  public Class<? extends Persistent> getToClass() {
    return toClass;
  }

  @Override
  public void setToClass(Class<? extends Persistent> toClass) {
    this.toClass = toClass;
  }

  @Override
  public Persistent getToEntity() {
    return toEntity;
  }

  @Override
  public void setToEntity(Persistent p) {
    toEntity = p;
  }

  @Override
  public String getToRefId() {
    return toRefId;
  }

  @Override
  public void setToRefId(String toRefId) {
    this.toRefId = toRefId;
  }

  @Override
  public boolean isBidirectional() {
    return bidirectional;
  }

  @Override
  public void setBidirectional(boolean birectional) {
    bidirectional = birectional;
  }

  @Override
  public void addEagerFetchFields(EntityField ... effs) {
    // A new list is made whenever Utils.isEmpty reports the current collection empty, which covers
    // the first call. On later calls the fields are appended to the same list.
    if(Utils.isEmpty(entityFields)) {
      entityFields = new ArrayList<>();
    }
    // A null array adds nothing but still leaves a list in place. Duplicates are appended again
    // rather than merged, and null elements inside the array are added as they are.
    if (effs != null) {
      for(EntityField eff : effs) {
        entityFields.add(eff);
      }
    }
  }

  @Override
  public Collection<EntityField> getEagerFetchFields() {
    return entityFields;
  }

  @Override
  public String[] getCISpecName() {
    return cISpecName;
  }

  @Override
  public void setCISpecName(String ... cis) {
    cISpecName = cis;
  }

  @Override
  public String getDefaultCISpecName() {
    // Returns a fixed spec name, whatever setCISpecName stored.
    return "PreconfigureSpec";
  }

  @Override
  public CriteriaItem getFromEntityId() {
    return getCriteriaItem(FROM_ENTITY_ID);
  }

  @Override
  public void setFromEntityId(CriteriaItem fromEntityId) {
    // A null item is rejected with IllegalArgumentException. The caller's own item is renamed to
    // the fromEntityId key before it is stored, so whatever name the caller gave it is
    // overwritten. The other five side setters follow the same pattern with their own keys.
    if (fromEntityId == null) {
      throw new IllegalArgumentException();
    }
    fromEntityId.setName(FROM_ENTITY_ID);
    setCriteriaItem(fromEntityId);
  }

  @Override
  public CriteriaItem getFromEntityName() {
    return getCriteriaItem(FROM_ENTITY_NAME);
  }


  @Override
  public void setFromEntityName(CriteriaItem fromEntityName) {
    if (fromEntityName == null) {
      throw new IllegalArgumentException();
    }
    fromEntityName.setName(FROM_ENTITY_NAME);
    setCriteriaItem(fromEntityName);

  }

  @Override
  public CriteriaItem getFromEntitySpecName() {
    return getCriteriaItem(FROM_ENTITY_SPECNAME);
  }


  @Override
  public void setFromEntitySpecName(CriteriaItem fromEntitySpecName) {
    if (fromEntitySpecName == null) {
      throw new IllegalArgumentException();
    }
    fromEntitySpecName.setName(FROM_ENTITY_SPECNAME);
    setCriteriaItem(fromEntitySpecName);
  }

  /**
   * Role keys are plain fields, not criteria items. CustomInvolvementSearchCriteriaImpl overrides
   * both role-key accessors and uses its own fields instead.
   */
  @Override
  public String getFromEntityRoleKey() {
    return fromEntityRoleKey;
  }

  @Override
  public void setFromEntityRoleKey(String enRoleKey) {
    fromEntityRoleKey = enRoleKey;
  }

  @Override
  public CriteriaItem getToEntityId() {
    return getCriteriaItem(TO_ENTITY_ID);
  }


  @Override
  public void setToEntityId(CriteriaItem toEntityId) {
    if (toEntityId == null) {
      throw new IllegalArgumentException();
    }
    toEntityId.setName(TO_ENTITY_ID);
    setCriteriaItem(toEntityId);
  }


  @Override
  public CriteriaItem getToEntityName() {
    return getCriteriaItem(TO_ENTITY_NAME);
  }

  @Override
  public void setToEntityName(CriteriaItem toEntityName) {
    if (toEntityName == null) {
      throw new IllegalArgumentException();
    }
    toEntityName.setName(TO_ENTITY_NAME);
    setCriteriaItem(toEntityName);
  }

  @Override
  public CriteriaItem getToEntitySpecName() {
    return getCriteriaItem(TO_ENTITY_SPECNAME);
  }

  @Override
  public void setToEntitySpecName(CriteriaItem toEntitySpecName) {
    if (toEntitySpecName == null) {
      throw new IllegalArgumentException();
    }
    toEntitySpecName.setName(TO_ENTITY_SPECNAME);
    setCriteriaItem(toEntitySpecName);
  }

  @Override
  public String getToEntityRoleKey() {
    return toEntityRoleKey;
  }

  @Override
  public void setToEntityRoleKey(String enRole) {
    toEntityRoleKey = enRole;
  }

  /**
   * Only stores the flag; nothing in this class reads it.
   */
  @Override
  public void setSearchForDuplicateCheck(boolean isDuplicateCheck) {
    isSearchForDuplicateCheck = isDuplicateCheck;
  }

  @Override
  public boolean isSearchForDuplicateCheck() {
    return isSearchForDuplicateCheck;
  }

  @Override
  public String getDefaultCITargetSpecName() {
    // Returns a fixed target spec name, whatever else has been set.
    return "Manages (Oracle Provided)";
  }

}
