package oracle.communications.inventory.api.networkaddress;

import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.exception.ValidationException;

/**
 * The Interface NetworkAddressDomainEventListener.
 * Callbacks invoked around the create, update and delete of a
 * NetworkAddressDomain.
 */
public interface NetworkAddressDomainEventListener {
    
    /**
     * Invoked before creating NetworkAddressDomain.
     *
     * @param resource
     *          NetworkAddressDomain
     * @throws ValidationException
     *           Throws ValidationException
     */
    public void preCreateNetworkAddressDomain(final NetworkAddressDomain resource)
            throws ValidationException;
    
    /**
     * Invoked after creating NetworkAddressDomain.
     *
     * @param resource
     *          NetworkAddressDomain
     * @throws ValidationException
     *           Throws ValidationException
     */
    public void postCreateNetworkAddressDomain(final NetworkAddressDomain resource)
            throws ValidationException;
    
    /**
     * Invoked before updating NetworkAddressDomain.
     *
     * @param resource
     *          NetworkAddressDomain
     * @throws ValidationException
     *           Throws ValidationException
     */
    public void preUpdateNetworkAddressDomain(final NetworkAddressDomain resource)
            throws ValidationException;
    
    /**
     * Invoked after updating NetworkAddressDomain.
     *
     * @param resource
     *          NetworkAddressDomain
     * @throws ValidationException
     *           Throws ValidationException
     */
    public void postUpdateNetworkAddressDomain(final NetworkAddressDomain resource)
            throws ValidationException;
    
    /**
     * Invoked before deleting NetworkAddressDomain.
     *
     * @param resource
     *          NetworkAddressDomain
     * @throws ValidationException
     *           Throws ValidationException
     */
    public void preDeleteNetworkAddressDomain(final NetworkAddressDomain resource)
            throws ValidationException;
    
    /**
     * Invoked after deleting NetworkAddressDomain.
     *
     * @param resource
     *          NetworkAddressDomain
     * @throws ValidationException
     *           Throws ValidationException
     */
    public void postDeleteNetworkAddressDomain(final NetworkAddressDomain resource)
            throws ValidationException;

}
