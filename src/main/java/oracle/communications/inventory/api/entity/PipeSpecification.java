package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.EnumType;
import javax.persistence.Enumerated;

/**
 * The specification of pipes and connectivities: how the connectivity is classified and whether
 * its design is controlled by a service configuration.
 */
@Entity
public class PipeSpecification extends Specification {

    @Enumerated(EnumType.STRING)
    private ConnectivityClassificationType connectivityClassification;

    private boolean serviceConfigurationControlled;

    public ConnectivityClassificationType getConnectivityClassification() {
        return connectivityClassification;
    }

    public void setConnectivityClassification(ConnectivityClassificationType connectivityClassification) {
        this.connectivityClassification = connectivityClassification;
    }

    public boolean getServiceConfigurationControlled() {
        return serviceConfigurationControlled;
    }

    public void setServiceConfigurationControlled(boolean serviceConfigurationControlled) {
        this.serviceConfigurationControlled = serviceConfigurationControlled;
    }
}
