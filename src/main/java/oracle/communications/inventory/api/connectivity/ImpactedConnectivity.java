/*
 * Records how one pipe is affected by a groom or rehome: the pipe, the business interaction that
 * is its design context, and three flags. The flags say whether the change leaves a gap, whether a
 * new design version was created and whether the other end was rehomed. GroomRehomeResponse keeps
 * a list of these as its impacted connectivities. The class is a plain serializable holder, and
 * its setters accept any value without checks.
 */
package oracle.communications.inventory.api.connectivity;

import java.io.Serializable;

import oracle.communications.inventory.api.entity.BusinessInteraction;
import oracle.communications.inventory.api.entity.Pipe;

public class ImpactedConnectivity implements Serializable{

    private Pipe connectivity;
    private boolean resultsInGap;
    private BusinessInteraction designContext;
    private boolean newDesignVersionCreated;
    /**
     * Starts as false, and no constructor sets it, so only setOtherEndRehomed can change it.
     */
    private boolean otherEndRehomed = false;
    
    /**
     * Leaves the pipe and design context null and every flag false until setters fill them in.
     */
    public ImpactedConnectivity(){
        
    }
    
    /**
     * The parameter order is pipe, design context, resultsInGap, then newDesignVersionCreated,
     * which is not the field order. Swapping the two booleans still compiles, so callers must keep
     * them apart. otherEndRehomed is not set here and stays false.
     */
    public ImpactedConnectivity(Pipe connectivity, BusinessInteraction designContext, boolean resultsInGap, boolean newDesignVersionCreated ){
        this.connectivity = connectivity;
        this.resultsInGap = resultsInGap;
        this.designContext = designContext;
        this.newDesignVersionCreated = newDesignVersionCreated;
    }

    /**
     * @param connectivity the connectivity to set
     */
    public void setConnectivity(Pipe connectivity) {
        this.connectivity = connectivity;
    }

    /**
     * @return the connectivity
     */
    public Pipe getConnectivity() {
        return connectivity;
    }

    /**
     * @param resultsInGap the resultsInGap to set
     */
    public void setResultsInGap(boolean resultsInGap) {
        this.resultsInGap = resultsInGap;
    }

    /**
     * @return the resultsInGap
     */
    public boolean isResultsInGap() {
        return resultsInGap;
    }

    /**
     * @param designContext the designContext to set
     */
    public void setDesignContext(BusinessInteraction designContext) {
        this.designContext = designContext;
    }

    /**
     * @return the designContext
     */
    public BusinessInteraction getDesignContext() {
        return designContext;
    }
    
    /**
     * @param newDesignVersionCreated the newDesignVersionCreated to set
     */
    public void setNewDesignVersionCreated(boolean newDesignVersionCreated) {
        this.newDesignVersionCreated = newDesignVersionCreated;
    }

    /**
     * @return the newDesignVersionCreated
     */
    public boolean isNewDesignVersionCreated() {
        return newDesignVersionCreated;
    }

    /**
     * @param otherEndRehomed the otherEndRehomed to set
     */
    public void setOtherEndRehomed(boolean otherEndRehomed) {
        this.otherEndRehomed = otherEndRehomed;
    }

    /**
     * @return the otherEndRehomed
     */
    public boolean isOtherEndRehomed() {
        return otherEndRehomed;
    }
}
