package oracle.communications.inventory.api.configuration.impl;

import oracle.communications.inventory.api.configuration.ConfigurationItemSearchCriteria;
import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.framework.persistence.impl.InventorySearchCriteriaImpl;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 * This class implements the interface ConfigurationItemSearchCriteria. <p>
 * There are two types of search criteria for ConfigurationItem: 
 * <ul>
 *  
 * <li>Basic search criteria that includes the basic attributes of the ConfigurationItem. These are 
 * "Configuration Item Name", "Configuration Item Label", "Configuration Version Number", 
 * "Configuration Type" and "Parent Configuration Item".   
 *   
 * <li>Extended search criteria which allows the user to use the system-provided 
 * search fields to search for the ConfigurationItem and use other searchable 
 * fields defined by the user.    
 * </ul>
 * 
 * @see ConfigurationItemSearchCriteria
 */
public class ConfigurationItemSearchCriteriaImpl extends InventorySearchCriteriaImpl implements ConfigurationItemSearchCriteria{
   /**
    * Fixed serialVersionUID; keep it unchanged while serialized forms of this class must still be
    * readable.
    */
   private static final long serialVersionUID = 1L;

   /**
    * Each constant is both the name a setter writes onto the item and the key the matching getter
    * reads back, so a getter and its setter must use the same constant.
    */
   private static final String CONFIGITEMLABEL = "label";
   private static final String CONFIGITEMNAME = "name";
   /**
    * This name is a dotted path through the configuration rather than a plain attribute of the
    * item.
    */
   private static final String CONFIGVERSIONNUM = "configuration.versionNumber";
   private static final String PARENTCONFIGITEM = "parentConfigItem";
   
   /**
    * Type and class are held as plain fields rather than as named criteria items, so they are not
    * renamed and may be null.
    */
   private ConfigurationType configurationType = null;
   private Class klass = null;
   
   @Override
   public CriteriaItem getConfigurationItemName() {
      return this.getCriteriaItem(CONFIGITEMNAME);
   }

   @Override
   public void setConfigurationItemName(CriteriaItem criteriaItem) {
      // Null is refused up front because the next step renames the item.
      if( criteriaItem == null )
         throw new IllegalArgumentException();
      
      // Any name the caller put on the item is replaced, so the item is always stored under this
      // attribute.
      criteriaItem.setName(CONFIGITEMNAME);
      this.setCriteriaItem(criteriaItem);
   }

   @Override
   public ConfigurationType getConfigurationType() {
      return configurationType;
   }
   
  
   @Override
   public void setConfigurationType(ConfigurationType configType) {
      this.configurationType = configType;
   }
   
   @Override
   public CriteriaItem getConfigurationItemLabel() {
      return getCriteriaItem(CONFIGITEMLABEL);
   }

   @Override
   public void setConfigurationItemLabel(CriteriaItem configItemLabel) {
      if(configItemLabel == null) 
        throw new IllegalArgumentException();
 
      configItemLabel.setName(CONFIGITEMLABEL);
      this.setCriteriaItem(configItemLabel);
   }

   @Override
   public CriteriaItem getConfigurationVersionNumber() {
      return getCriteriaItem(CONFIGVERSIONNUM);
   }

   @Override
   public void setConfigurationVersionNumber(CriteriaItem configVersionNumber) {
      if(configVersionNumber == null)
         throw new IllegalArgumentException();
      
      configVersionNumber.setName(CONFIGVERSIONNUM);
      this.setCriteriaItem(configVersionNumber);
   }

   @Override
   public CriteriaItem getParentConfigurationItem() {
      return getCriteriaItem(PARENTCONFIGITEM);
   }

   @Override
   public void setParentConfigurationItem(CriteriaItem parentConfigItem) {
      if(parentConfigItem == null)
         throw new IllegalArgumentException();
      
      parentConfigItem.setName(PARENTCONFIGITEM);
      this.setCriteriaItem(parentConfigItem);
   }

   @Override
   public Class getConfigurationItemClass() {
      return this.klass;
   }

   @Override
   public void setConfigurationItemClass(Class klass) {
      // Any Class is accepted here, including null; nothing checks it against a configuration item
      // type.
      this.klass = klass;
   }
}
