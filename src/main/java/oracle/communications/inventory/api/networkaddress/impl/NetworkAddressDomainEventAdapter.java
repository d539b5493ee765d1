package oracle.communications.inventory.api.networkaddress.impl;

import oracle.communications.inventory.api.common.BaseInvManager;
import oracle.communications.inventory.api.entity.NetworkAddressDomain;
import oracle.communications.inventory.api.exception.ValidationException;
import oracle.communications.inventory.api.framework.logging.Log;
import oracle.communications.inventory.api.framework.logging.LogFactory;
import oracle.communications.inventory.api.networkaddress.NetworkAddressDomainEventListener;

/**
 * Default listener for network address domain events. Each hook only writes a debug message and
 * returns, so mapping an address type to this class adds no checks. Custom behaviour goes where
 * the "Write custom code" markers are.
 */
public class NetworkAddressDomainEventAdapter extends BaseInvManager implements NetworkAddressDomainEventListener {
    /**
     * getClass() makes a subclass log under its own class name, not under this one.
     */
    protected final Log log = LogFactory.getLog(getClass());

    /**
     * This must stay a public no-argument constructor. The maintainer creates listeners by class
     * name through Class.newInstance.
     */
    public NetworkAddressDomainEventAdapter() {
        super();
    }

    /**
     * Event triggered prior to creating each new NetworkAddressDomain
     * whose NetworkAddressDomainSpec's NetworkAddressType is mapped to this event adapter
     *
     * @param domain new Network Address Domain to check
     * @throws ValidationException exception thrown while checking the new Network Address Domains
     */

    public void preCreateNetworkAddressDomain(NetworkAddressDomain domain) throws ValidationException {
        // Exceptions thrown from any hook are caught and logged by processForReferencedEntities. A
        // ValidationException here does not reach the caller of the create, update or delete
        // operation.
        if (log.isDebugEnabled())
            log.debug("", new Object[]{"IN Network Address Domain Event Adapter preCreateNetworkAddressDomain"});
        //Write custom code
    }

    /**
     * Event triggered after creating each new NetworkAddressDomain
     * whose NetworkAddressDomainSpec's NetworkAddressType is mapped to this event adapter
     *
     * @param domain Newly created Network Address Domain to check
     * @throws ValidationException exception thrown while checking the newly created Network Address Domains
     */
    public void postCreateNetworkAddressDomain(NetworkAddressDomain domain)
            throws ValidationException {

        // A post hook runs only if the dispatcher reaches it. An earlier failure in the same batch
        // stops all remaining dispatch.
        if (log.isDebugEnabled())
            log.debug("", new Object[]{"IN Network Address Domain Event Adapter postCreateNetworkAddressDomain"});

        //Write custom code
    }

    /**
     * Event triggered prior to updating each existing NetworkAddressDomain
     * whose NetworkAddressDomainSpec's NetworkAddressType is mapped to this event adapter
     *
     * @param domain existing Network Address Domain to check
     * @throws ValidationException exception thrown while checking the existing Network Address Domains
     */

    public void preUpdateNetworkAddressDomain(NetworkAddressDomain domain) throws ValidationException {
        // Called before an update with the domain as passed in by the caller.
        if (log.isDebugEnabled())
            log.debug("", new Object[]{"IN Network Address Domain Event Adapter preUpdateNetworkAddressDomain"});
        //Write custom code

    }

    /**
     * Event triggered after updating each existing NetworkAddressDomain
     * whose NetworkAddressDomainSpec's NetworkAddressType is mapped to this event adapter
     *
     * @param domain Updated Network Address Domain to check
     * @throws ValidationException exception thrown while checking the updated Network Address Domains
     */
    public void postUpdateNetworkAddressDomain(NetworkAddressDomain domain)
            throws ValidationException {

        if (log.isDebugEnabled())
            log.debug("", new Object[]{"IN Network Address Domain Event Adapter postUpdateNetworkAddressDomain"});

        //Write custom code
    }


    /**
     * Event triggered prior to deleting each existing NetworkAddressDomain
     * whose NetworkAddressDomainSpec's NetworkAddressType is mapped to this event adapter
     *
     * @param domain existing Network Address Domain to check
     * @throws ValidationException exception thrown while checking the existing Network Address Domains
     */

    public void preDeleteNetworkAddressDomain(NetworkAddressDomain domain) throws ValidationException {
        // Called before a delete. The domain still exists at this point.
        if (log.isDebugEnabled())
            log.debug("", new Object[]{"IN Network Address Domain Event Adapter preDeleteNetworkAddressDomain"});
        //Write custom code
    }

    /**
     * Event triggered after deleting each existing NetworkAddressDomain
     * whose NetworkAddressDomainSpec's NetworkAddressType is mapped to this event adapter
     *
     * @param domain deleted Network Address Domain to check
     * @throws ValidationException exception thrown while checking the newly deleted Network Address Domains
     */
    public void postDeleteNetworkAddressDomain(NetworkAddressDomain domain) throws ValidationException {
        // Called after a delete. Do not rely on the domain being retrievable from persistence
        // here.
        if (log.isDebugEnabled())
            log.debug("", new Object[]{"IN Network Address Domain Event Adapter postDeleteNetworkAddressDomain"});
        //Write custom code
    }

}
