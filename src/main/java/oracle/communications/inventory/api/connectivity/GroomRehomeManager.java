package oracle.communications.inventory.api.connectivity;

import java.util.List;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.Pipe;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Operations come in analyze and process pairs for groom and for rehome. Only the analyze methods
 * take stopAtFirstGap. For groom, sourceConnectivities lists the old pipes and targetConnectivities the new ones. For rehome,
 * sourceIface is the current interface and newSourceIface the replacement.
 */
public interface GroomRehomeManager extends InventoryManager {
    
    //GROOM METHODS

    /**
    * Method used to analyze the impact /results of grooming the pipe.
    * @param pipe - the pipe to groom
    * @param sourceConnectivities - List of pipes (old)
    * @param targetConnectivities - List of pipes (new)
    * @param stopAtFirstGap - whether the analysis stops at the first gap it finds
    * @return AnalysisResults - results of the analysis
    * @throws ValidationException 
    */
    public AnalysisResults analyzeGroom(Pipe pipe, List<Pipe> sourceConnectivities, List<Pipe> targetConnectivities, boolean stopAtFirstGap) throws ValidationException;

    /**
     * Method used to process the groom of the pipe.
     *
     * @param pipe - the pipe to groom
     * @param sourceConnectivities - old pipes (list)
     * @param targetConnectivities - new pipes (list)
     * @return GroomRehomeResponse
     * @throws ValidationException
     */
    public GroomRehomeResponse processGroom(Pipe pipe, List<Pipe> sourceConnectivities, List<Pipe> targetConnectivities)throws ValidationException;
    
    
    
    //REHOME METHODS
    
    
    /**
    * Method used to analyze the impact /results when trying to rehome an inter-connection
    * @param pipe - the pipe to rehome
    * @param sourceIface - the current interface to rehome
    * @param newSourceIface - the new interface to point to
    * @param stopAtFirstGap - whether the analysis stops at the first gap it finds
    * @return AnalysisResults - results of the analysis
    * @throws ValidationException 
    */
    public AnalysisResults analyzeRehome(Pipe pipe, DeviceInterface sourceIface, DeviceInterface newSourceIface, boolean stopAtFirstGap) throws ValidationException;

    /**
     * Method used to rehome an inter-connection
     * @param pipe - the pipe to rehome
     * @param sourceIface - the current interface to rehome
     * @param newSourceIface - the new interface to point to
     * @return GroomRehomeResponse
     * @throws ValidationException
     */
    public GroomRehomeResponse processRehome(Pipe pipe, DeviceInterface sourceIface, DeviceInterface newSourceIface)throws ValidationException;


                

}
