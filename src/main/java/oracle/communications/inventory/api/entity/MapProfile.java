/*
 * Holds how a network is shown on a map: the base map, the centre point and the zoom level. It
 * points to its network through the NETWORK column. The class only holds these values and checks
 * none of them.
 */
package oracle.communications.inventory.api.entity;

import javax.persistence.Entity;
import javax.persistence.JoinColumn;
import javax.persistence.ManyToOne;

import oracle.communications.platform.persistence.impl.PersistentImpl;

/**
 * The map configuration of a network: the base map, the centre of the map (latitude and longitude
 * as text) and the zoom level.
 */
@Entity
public class MapProfile extends PersistentImpl {

    private String baseMap;

    /**
     * Latitude and longitude are kept as text and never parsed here, so malformed coordinates are
     * stored as given.
     */
    private String centerMapLatitude;

    private String centerMapLongitude;

    /**
     * The zoom level is a primitive int, so an unset level reads as 0.
     */
    private int zoomLevel;

    /**
     * This is a many-to-one link, so several profiles may refer to the same network.
     */
    @ManyToOne
    @JoinColumn(name = "NETWORK")
    private Network network;

    public String getBaseMap() {
        return baseMap;
    }

    public void setBaseMap(String baseMap) {
        this.baseMap = baseMap;
    }

    public String getCenterMapLatitude() {
        return centerMapLatitude;
    }

    public void setCenterMapLatitude(String centerMapLatitude) {
        this.centerMapLatitude = centerMapLatitude;
    }

    public String getCenterMapLongitude() {
        return centerMapLongitude;
    }

    public void setCenterMapLongitude(String centerMapLongitude) {
        this.centerMapLongitude = centerMapLongitude;
    }

    public int getZoomLevel() {
        return zoomLevel;
    }

    public void setZoomLevel(int zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public Network getNetwork() {
        return network;
    }

    public void setNetwork(Network network) {
        this.network = network;
    }
}
