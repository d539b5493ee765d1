package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

/**
 * The network of a network service: one per connectivity function, told apart by a serial number.
 */
@Entity
public class ServiceNetwork extends Network {

    @ManyToOne
    @JoinColumn(name = "CONNECTIVITYFUNCTION")
    private ConnectivityFunction connectivityFunction;

    private int serial;

    public ConnectivityFunction getConnectivityFunction() {
        return connectivityFunction;
    }

    public void setConnectivityFunction(ConnectivityFunction connectivityFunction) {
        this.connectivityFunction = connectivityFunction;
    }

    public int getSerial() {
        return serial;
    }

    public void setSerial(int serial) {
        this.serial = serial;
    }
}
