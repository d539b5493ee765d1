/*
 * Mutable holder that passes a pipe, a list of pipes, a matched termination point and an integer
 * level between callers. Each accessor reads or writes one field with no checks, and the list is
 * stored by reference as given.
 */
package oracle.communications.inventory.api.connectivity.internal.container;

import java.util.List;

import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.entity.PipeTerminationPoint;

public class ConnectivityGapResolvationData {

    
    private Pipe pipe = null;
    private List <Pipe> pipes =null;
    private PipeTerminationPoint matchedPTP =null;
    /**
     * Package-private, so code in this package can read or change it directly without the setter.
     * It starts at 0 until setLevelMatched is called.
     */
    int levelMatch = 0;
    
    
    public Pipe getPipe() {
        return pipe;
    }
    
    public List <Pipe> getPipes() {
        return pipes;
    }

    
    public void setPipe(Pipe pipe) {
        this.pipe = pipe;
    }
    
    public void setPipes(List <Pipe> pipes) {
        this.pipes = pipes;
    }
    
    public PipeTerminationPoint getMatchedPTP() {
        return matchedPTP;
    }

    
    public void setMatchedPTP(PipeTerminationPoint ptp) {
        this.matchedPTP = ptp;
    }

    
    public int getLevelMatched() {
        return levelMatch;
    }

    
    public void setLevelMatched(int level) {
        this.levelMatch = level;
    }
}
