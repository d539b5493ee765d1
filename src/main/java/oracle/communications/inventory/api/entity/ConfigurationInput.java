/*
 * A persistent input record tied to one service configuration version through column
 * CONFIGURATION. It holds only that reference.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The design input captured for a service configuration version.
 */
@Entity
public class ConfigurationInput extends PersistentImpl {

    /**
     * Many inputs may point to the same version. A null value leaves the column empty.
     */
    @ManyToOne
    @JoinColumn(name = "CONFIGURATION")
    private ServiceConfigurationVersion configuration;

    public ServiceConfigurationVersion getConfiguration() {
        return configuration;
    }

    public void setConfiguration(ServiceConfigurationVersion configuration) {
        this.configuration = configuration;
    }
}
