package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * A groom or rehome activity: it moves channels or interfaces of connectivities from a source network
 * workspace to a target network workspace.
 */
@Entity
public class GroomRehomeActivity extends Activity {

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
