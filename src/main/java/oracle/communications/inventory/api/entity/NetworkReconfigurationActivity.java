package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A network reconfiguration activity: it changes the nodes and connectivities of a network, worked
 * out in a source network workspace (and a target network where it has one).
 */
@Entity
public class NetworkReconfigurationActivity extends Activity {

    @ManyToOne
    @JoinColumn(name = "SOURCENETWORK")
    private Network sourceNetwork;

    @ManyToOne
    @JoinColumn(name = "TARGETNETWORK")
    private Network targetNetwork;

    public Network getSourceNetwork() {
        return sourceNetwork;
    }

    public void setSourceNetwork(Network sourceNetwork) {
        this.sourceNetwork = sourceNetwork;
    }

    public Network getTargetNetwork() {
        return targetNetwork;
    }

    public void setTargetNetwork(Network targetNetwork) {
        this.targetNetwork = targetNetwork;
    }
}
