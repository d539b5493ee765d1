package oracle.communications.inventory.api.entity;

import java.util.List;

import javax.persistence.CascadeType;
import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;
import javax.persistence.OneToMany;
import javax.persistence.OrderBy;

import oracle.communications.inventory.api.entity.common.Configurable;
import oracle.communications.inventory.api.entity.common.InvArrayList;
import oracle.communications.inventory.api.entity.common.InventoryConfigurationVersion;

/**
 * A configuration version of a service: the items that assign and reference the resources the
 * service uses, as one business interaction. It holds its service (field "service", as the type
 * registry's configuration data and the searches name it), items, state and place in the sequence
 * of versions. Versions are made and stored as ServiceConfigurationVersionDAO, the class the type
 * registry gives for this one.
 */
@Entity
public class ServiceConfigurationVersion extends InventoryConfigurationVersion {

    @ManyToOne
    @JoinColumn(name = "SERVICE")
    private Service service;

    @Enumerated(EnumType.STRING)
    private ConfigurationStatus configState;

    @Enumerated(EnumType.STRING)
    private ConfigurationAction action;

    @ManyToOne
    @JoinColumn(name = "CONFIGSPEC")
    private InventoryConfigurationSpec configSpec;

    @OneToMany(mappedBy = "configuration", cascade = CascadeType.ALL)
    @OrderBy("entityId")
    private List<ServiceConfigurationItem> configItems = new InvArrayList<ServiceConfigurationItem>();

    @ManyToOne
    @JoinColumn(name = "PREVIOUSCONFIGURATION")
    private ServiceConfigurationVersion previousConfiguration;

    private int versionNumber;

    private String versionId;

    public Service getService() {
        return service;
    }

    public void setService(Service service) {
        this.service = service;
    }

    public Configurable getConfigurable() {
        return service;
    }

    public void setConfigurable(Configurable configurable) {
        service = (Service) configurable;
    }

    public ConfigurationStatus getConfigState() {
        return configState;
    }

    public void setConfigState(ConfigurationStatus configState) {
        this.configState = configState;
    }

    /**
     * Sets the configuration state (the status of a service configuration).
     */
    public void setAdminState(ConfigurationStatus configState) {
        this.configState = configState;
    }

    public ConfigurationAction getAction() {
        return action;
    }

    public void setAction(ConfigurationAction action) {
        this.action = action;
    }

    public InventoryConfigurationSpec getConfigSpec() {
        return configSpec;
    }

    public void setConfigSpec(InventoryConfigurationSpec configSpec) {
        this.configSpec = configSpec;
    }

    public List<ServiceConfigurationItem> getConfigItems() {
        return configItems;
    }

    public void setConfigItems(List<ServiceConfigurationItem> configItems) {
        this.configItems = configItems;
    }

    /**
     * Returns the item of configuration type CONFIG, or null.
     */
    public ServiceConfigurationItem getConfigItemTypeConfig() {
        for (ServiceConfigurationItem item : configItems) {
            if (item.getConfigType() == ConfigurationType.CONFIG) {
                return item;
            }
        }
        return null;
    }

    public ServiceConfigurationVersion getPreviousConfiguration() {
        return previousConfiguration;
    }

    public void setPreviousConfiguration(InventoryConfigurationVersion previousConfiguration) {
        this.previousConfiguration = (ServiceConfigurationVersion) previousConfiguration;
    }

    public int getVersionNumber() {
        return versionNumber;
    }

    public void setVersionNumber(int versionNumber) {
        this.versionNumber = versionNumber;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }
}
