package oracle.communications.inventory.api.network;

import java.io.Serializable;

import oracle.communications.inventory.api.common.InventoryManager;
import oracle.communications.inventory.api.entity.DeviceInterface;
import oracle.communications.inventory.api.entity.LogicalDevice;
import oracle.communications.inventory.api.entity.NetworkEdge;
import oracle.communications.inventory.api.entity.NetworkNode;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * Changes the node sequence along an existing edge. Each change has a validate* method with the
 * same arguments, so a caller can check an insertion or removal before running it. The interface
 * is Serializable, so implementations must keep serializable state.
 */
public interface NetworkReconfigurationManager extends InventoryManager, Serializable {

    /**
     * To insert LogicalDevice to existing NetworkEdge.
     *
     * @param networkEdge         existing NetworkEdge
     * @param logicalDevice       LogicalDevice to be inserted
     * @param sourceInterface     the source interface
     * @param targetInterface     the target interface
     * @throws ValidationException if an error occurs.
     */
    public void insertNetworkNode(NetworkEdge networkEdge,
                                  LogicalDevice logicalDevice,
                                  DeviceInterface sourceInterface,
                                  DeviceInterface targetInterface)
            throws ValidationException;


    /**
     * To remove NetworkNode from existing NetworkEdge.
     *
     * @param networkNode  existing NetworkNode
     * @throws ValidationException if an error occurs.
     */
    public void removeNetworkNode(NetworkNode networkNode)
            throws ValidationException;


    /**
     * To validate NetworkNode remove.
     *
     * @param networkNode existing NetworkNode
     * @throws ValidationException if an error occurs.
     */
    public void validateNodeRemove(NetworkNode networkNode)
            throws ValidationException;

    /**
     * To validate NetworkNode insertion.
     *
     * @param networkEdge         NetworkEdge which will be split
     * @param logicalDevice       LogicalDevice which will be inserted
     * @param sourceInterface     the source interface
     * @param targetInterface     the target interface
     * @throws ValidationException if an error occurs.
     */
    public void validateNodeInsert(NetworkEdge networkEdge,
                                   LogicalDevice logicalDevice,
                                   DeviceInterface sourceInterface,
                                   DeviceInterface targetInterface) throws ValidationException;


}
