package oracle.communications.inventory.api.connectivity;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Container class for reporting results of Groom/Rehome operations
 * 
 */
public class GroomRehomeResponse implements Serializable {
    
    /**
     * Fields are package-private, so classes in this package can read and write them without the
     * accessors.
     */
    List<ImpactedConnectivity> impactedConnectivities;
    boolean success = false;
    boolean fromGroomProcess;
     
    /**
     * Default constructor.
     * Initializes collection
     */
    public GroomRehomeResponse(){
        // Only this constructor creates a list. The other constructors and the setter store the
        // list they are given as-is, without copying it, and a null list stays null.
        impactedConnectivities = new ArrayList<ImpactedConnectivity>();
    }
        
    public GroomRehomeResponse(List<ImpactedConnectivity> impactedConnectivities, boolean success){
        this.impactedConnectivities = impactedConnectivities;
        this.success = success;
    }
    
    /**
     * Unlike the two-argument constructor, this one sets fromGroomProcess. Otherwise that flag
     * stays false.
     */
    public GroomRehomeResponse(List<ImpactedConnectivity> impactedConnectivities, boolean success, boolean fromGroomProcess){
        this.impactedConnectivities = impactedConnectivities;
        this.success = success;
        this.fromGroomProcess = fromGroomProcess;
    }
    
    
    /**
     * @param impactedConnectivities the impactedConnectivities to set
     */
    public void setImpactedConnectivities(List<ImpactedConnectivity> impactedConnectivities) {
        this.impactedConnectivities = impactedConnectivities;
    }

    /**
     * @return the impactedConnectivities
     */
    public List<ImpactedConnectivity> getImpactedConnectivities() {
        return impactedConnectivities;
    }

    /**
     * @param success the success to set
     */
    public void setSuccess(boolean success) {
        this.success = success;
    }

    /**
     * @return the success
     */
    public boolean isSuccess() {
        return success;
    }
    
    /**
     * @param fromGroomProcess the fromGroomProcess to set
     */
    public void setFromGroomProcess(boolean fromGroomProcess) {
        this.fromGroomProcess = fromGroomProcess;
    }

    /**
     * @return the fromGroomProcess
     */
    public boolean isFromGroomProcess() {
        return fromGroomProcess;
    }
}
