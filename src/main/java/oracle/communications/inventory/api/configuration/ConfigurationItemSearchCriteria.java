package oracle.communications.inventory.api.configuration;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.ConfigurationType;
import oracle.communications.inventory.api.framework.persistence.InventorySearchCriteria;
import oracle.communications.platform.persistence.CriteriaItem;

/**
 *   Search criteria for {@link oracle.communications.inventory.api.entity.common.InventoryConfigurationItem}
 */
public interface ConfigurationItemSearchCriteria extends InventorySearchCriteria,Serializable {
    /**
     * get the name
     * @return get the configurationItemName CriteriaItem. may be null
     */
    public CriteriaItem getConfigurationItemName();

    /**
     * set the configurationItemName
     * @param name the configurationItemName CriteriaItem
     */
    public void setConfigurationItemName(CriteriaItem name);

    /**
     * get the {@link oracle.communications.inventory.api.entity.ConfigurationType} in which the Configuration Item is related
     * @return get the ConfigurationType. may be null.
     */
    public ConfigurationType getConfigurationType();

    /**
     * set the {@link oracle.communications.inventory.api.entity.ConfigurationType} in which the Configuration Item is related
     * @param configurationType set the ConfigurationType. may be null.
     */
    public void setConfigurationType(ConfigurationType configurationType);

    /**
     * get the label
     * @return get the configurationItemLabel CriteriaItem. may be null
     */
    public CriteriaItem getConfigurationItemLabel();

    /**
     * set the label
     * @param nameLabel the configurationItemLabel CriteriaItem. may be null
     */
    public void setConfigurationItemLabel(CriteriaItem nameLabel);

    /**
     * set the version number the configuration items belong to.
     * @param configurationVersionNumber
     */
    public void setConfigurationVersionNumber(CriteriaItem configurationVersionNumber);

    /**
     * get the version number the configuration items belong to.
     * @return configurationVersionNumber
     */
    public CriteriaItem getConfigurationVersionNumber();

    /**
     * set criteria to find a parent item of a given configuration Item.
     * @param parentConfigurationItem
     */
    public void setParentConfigurationItem(CriteriaItem parentConfigurationItem);

    /**
     * get criteria to find a parent item of a given configuration Item.
     * @return
     */
    public CriteriaItem getParentConfigurationItem();

    /**
     * Sets the concrete class to resolve the search.
     * @param configurationItemClass the class of the instance derived from
     *                               {@link InventoryConfigurationItem}
     */
    public void setConfigurationItemClass(Class configurationItemClass);

    /**
     * Gets the concrete class to be used to resolve the search.
     * @return the class to limit the search. may be {@link InventoryConfigurationItem}
     *         or a class derived from it.
     */
    public Class getConfigurationItemClass();
}
